/*
 * Holds the crop frame in image pixels and maps it through m_cObjMatrix only for drawing and hit
 * tests; the matrix fits the bitmap, centred, into the padded view. A touch down picks resize when
 * it lands near a frame edge, move when it lands inside, and nothing otherwise. Each move rebuilds
 * the frame from the copy taken at touch down plus the whole drag divided by m_cScale, so every
 * step is clamped to the image from the same start. getCropRect rounds the frame into a Rect that
 * CropImage can cut directly.
 */
package com.alberio.Library.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. A drag inside the frame moves
 * it, a drag near an edge or corner resizes it. The frame is kept in image pixels.
 */
public class CropImageView extends View
{
	// touch modes
	private static final int MODE_NONE=0, MODE_MOVE=1, MODE_RESIZE=2;
	// edges taken by a resize
	private static final int EDGE_LEFT=1, EDGE_TOP=2, EDGE_RIGHT=4, EDGE_BOTTOM=8;
	// touch reach of an edge, smallest frame side, handle radius and frame stroke, in dip
	private static final float EDGE_TOUCH_DIP=24f, MIN_FRAME_DIP=32f, HANDLE_DIP=5f, STROKE_DIP=2f;
	// share of the image the first frame covers
	private static final float FIRST_FRAME_RATIO=0.8f;
	// dimming outside the frame
	private static final int DIM_COLOR=0x99000000;

	private Bitmap m_cObjBitmap;
	private boolean m_cIsSquare;
	private boolean m_cIsCircle;
	// frame in image pixels
	private final RectF m_cObjFrame=new RectF();
	// image to view mapping
	private final Matrix m_cObjMatrix=new Matrix();
	/**
	 * View pixels per image pixel, set by updateMatrix; touch deltas are divided by it to get
	 * image pixels.
	 */
	private float m_cScale=1f;
	// touch state
	private int m_cMode=MODE_NONE;
	/**
	 * Bitmask of EDGE_ values; a corner sets two bits, for example EDGE_LEFT|EDGE_TOP = 3.
	 */
	private int m_cEdges;
	private float m_cDownX, m_cDownY;
	/**
	 * The frame at touch down; move and resize always start from it, so drag steps never add up.
	 */
	private final RectF m_cObjDownFrame=new RectF();

	private final Paint m_cObjBitmapPaint=new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint m_cObjDimPaint=new Paint();
	private final Paint m_cObjFramePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_cObjHandlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path m_cObjPath=new Path();

	public CropImageView(Context pObjContext)
	{
		super(pObjContext);
		init();
	}

	public CropImageView(Context pObjContext, AttributeSet pObjAttrs)
	{
		super(pObjContext, pObjAttrs);
		init();
	}

	public CropImageView(Context pObjContext, AttributeSet pObjAttrs, int pDefStyle)
	{
		super(pObjContext, pObjAttrs, pDefStyle);
		init();
	}

	private void init()
	{
		// DIM_COLOR is black at alpha 0x99, about 60% opaque.
		m_cObjDimPaint.setColor(DIM_COLOR);
		m_cObjFramePaint.setStyle(Paint.Style.STROKE);
		m_cObjFramePaint.setStrokeWidth(dip(STROKE_DIP));
		m_cObjFramePaint.setColor(Color.WHITE);
		m_cObjHandlePaint.setColor(Color.WHITE);
	}

	/**
	 * Sets the image and puts a centred first frame on it.
	 * @param pObjBitmap image to crop
	 * @param pIsSquare frame kept square
	 * @param pIsCircle frame drawn as a circle (always square)
	 */
	public void setImage(Bitmap pObjBitmap, boolean pIsSquare, boolean pIsCircle)
	{
		m_cObjBitmap=pObjBitmap;
		m_cIsCircle=pIsCircle;
		m_cIsSquare=pIsSquare || pIsCircle;
		m_cMode=MODE_NONE;
		if( m_cObjBitmap!=null )
		{
			float lWidth=m_cObjBitmap.getWidth();
			float lHeight=m_cObjBitmap.getHeight();
			float lFrameW=lWidth*FIRST_FRAME_RATIO;
			float lFrameH=lHeight*FIRST_FRAME_RATIO;
			if( m_cIsSquare )
				lFrameW=lFrameH=Math.min(lWidth, lHeight)*FIRST_FRAME_RATIO;
			m_cObjFrame.set((lWidth-lFrameW)/2f, (lHeight-lFrameH)/2f, (lWidth+lFrameW)/2f, (lHeight+lFrameH)/2f);
		}
		// Before layout the view has no size, so updateMatrix leaves an identity matrix and
		// onSizeChanged fits the image later.
		updateMatrix();
		invalidate();
	}

	/**
	 * @return the frame in image pixels, inside the image, at least one pixel, square when asked
	 */
	public Rect getCropRect()
	{
		if( m_cObjBitmap==null )
			return new Rect();
		int lImageW=m_cObjBitmap.getWidth();
		int lImageH=m_cObjBitmap.getHeight();
		// The sides are rounded and kept between one pixel and the image size first, so the left
		// and top clamps below have a valid range.
		int lWidth=clamp(Math.round(m_cObjFrame.width()), 1, lImageW);
		int lHeight=clamp(Math.round(m_cObjFrame.height()), 1, lImageH);
		if( m_cIsSquare )
			lWidth=lHeight=Math.min(lWidth, lHeight);
		// Example: on a 1000 pixel wide image, a frame at left 520.6 with width 480 gives width
		// 480 and left 521, clamped to 520, so the rect ends exactly at 1000.
		int lLeft=clamp(Math.round(m_cObjFrame.left), 0, lImageW-lWidth);
		int lTop=clamp(Math.round(m_cObjFrame.top), 0, lImageH-lHeight);
		return new Rect(lLeft, lTop, lLeft+lWidth, lTop+lHeight);
	}

	@Override
	protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight)
	{
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		// The fit depends on the view size, so the matrix is rebuilt each time the size changes.
		updateMatrix();
	}

	/**
	 * Fits the image into the view, centred.
	 */
	private void updateMatrix()
	{
		m_cObjMatrix.reset();
		int lViewW=getWidth()-getPaddingLeft()-getPaddingRight();
		int lViewH=getHeight()-getPaddingTop()-getPaddingBottom();
		if( m_cObjBitmap==null || lViewW<=0 || lViewH<=0 )
			return;
		int lImageW=m_cObjBitmap.getWidth();
		int lImageH=m_cObjBitmap.getHeight();
		// Example: a 1000x400 image in a 500x300 area gives scale min(0.5, 0.75) = 0.5, a 500x200
		// picture and a top offset of 50.
		m_cScale=Math.min((float) lViewW/lImageW, (float) lViewH/lImageH);
		m_cObjMatrix.setScale(m_cScale, m_cScale);
		m_cObjMatrix.postTranslate(getPaddingLeft()+(lViewW-lImageW*m_cScale)/2f, getPaddingTop()+(lViewH-lImageH*m_cScale)/2f);
	}

	@Override
	protected void onDraw(Canvas pObjCanvas)
	{
		super.onDraw(pObjCanvas);
		if( m_cObjBitmap==null )
			return;
		pObjCanvas.drawBitmap(m_cObjBitmap, m_cObjMatrix, m_cObjBitmapPaint);

		RectF lObjImage=new RectF(0, 0, m_cObjBitmap.getWidth(), m_cObjBitmap.getHeight());
		m_cObjMatrix.mapRect(lObjImage);
		RectF lObjFrame=new RectF(m_cObjFrame);
		m_cObjMatrix.mapRect(lObjFrame);

		m_cObjPath.reset();
		if( m_cIsCircle )
			m_cObjPath.addOval(lObjFrame, Path.Direction.CW);
		else
			m_cObjPath.addRect(lObjFrame, Path.Direction.CW);

		// dim the image outside the frame
		pObjCanvas.save();
		// DIFFERENCE leaves everything except the frame shape drawable, so only the image around
		// the frame is dimmed; restore drops the clip before the outline and handles are drawn.
		pObjCanvas.clipPath(m_cObjPath, Region.Op.DIFFERENCE);
		pObjCanvas.drawRect(lObjImage, m_cObjDimPaint);
		pObjCanvas.restore();

		pObjCanvas.drawPath(m_cObjPath, m_cObjFramePaint);

		// handles at the edge middles
		float lRadius=dip(HANDLE_DIP);
		pObjCanvas.drawCircle(lObjFrame.left, lObjFrame.centerY(), lRadius, m_cObjHandlePaint);
		pObjCanvas.drawCircle(lObjFrame.right, lObjFrame.centerY(), lRadius, m_cObjHandlePaint);
		pObjCanvas.drawCircle(lObjFrame.centerX(), lObjFrame.top, lRadius, m_cObjHandlePaint);
		pObjCanvas.drawCircle(lObjFrame.centerX(), lObjFrame.bottom, lRadius, m_cObjHandlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent pObjEvent)
	{
		// Also guards the divisions by m_cScale below.
		if( m_cObjBitmap==null || m_cScale<=0f )
			return false;
		switch( pObjEvent.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				m_cDownX=pObjEvent.getX();
				m_cDownY=pObjEvent.getY();
				m_cObjDownFrame.set(m_cObjFrame);
				m_cEdges=hitEdges(m_cDownX, m_cDownY);
				if( m_cEdges!=0 )
					m_cMode=MODE_RESIZE;
				else if( frameInView().contains(m_cDownX, m_cDownY) )
					m_cMode=MODE_MOVE;
				else
					m_cMode=MODE_NONE;
				// Stops a parent from taking over the gesture once a move or resize has begun.
				if( m_cMode!=MODE_NONE && getParent()!=null )
					getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false outside the frame means the rest of that gesture is not
				// delivered to this view.
				return m_cMode!=MODE_NONE;

			case MotionEvent.ACTION_MOVE:
				if( m_cMode==MODE_NONE )
					return false;
				// drag since touch down, in image pixels
				float lDx=(pObjEvent.getX()-m_cDownX)/m_cScale;
				float lDy=(pObjEvent.getY()-m_cDownY)/m_cScale;
				if( m_cMode==MODE_MOVE )
					moveFrame(lDx, lDy);
				else
					resizeFrame(lDx, lDy);
				invalidate();
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean lWasActive=m_cMode!=MODE_NONE;
				m_cMode=MODE_NONE;
				return lWasActive;
		}
		// Other actions, such as a second finger going down, are consumed while a drag is active.
		return m_cMode!=MODE_NONE;
	}

	/**
	 * @return the edges near the view point, the nearer one of each axis
	 */
	private int hitEdges(float pX, float pY)
	{
		RectF lObjFrame=frameInView();
		float lReach=dip(EDGE_TOUCH_DIP);
		// a small frame keeps its middle for moving
		float lReachX=Math.min(lReach, lObjFrame.width()/3f);
		float lReachY=Math.min(lReach, lObjFrame.height()/3f);
		int lEdges=0;
		// The bands use the full reach on the other axis, so a touch just beyond a corner still
		// hits both edges.
		if( pY>=lObjFrame.top-lReach && pY<=lObjFrame.bottom+lReach )
		{
			float lToLeft=Math.abs(pX-lObjFrame.left);
			float lToRight=Math.abs(pX-lObjFrame.right);
			if( Math.min(lToLeft, lToRight)<=lReachX )
				lEdges|=lToLeft<lToRight ? EDGE_LEFT : EDGE_RIGHT;
		}
		if( pX>=lObjFrame.left-lReach && pX<=lObjFrame.right+lReach )
		{
			float lToTop=Math.abs(pY-lObjFrame.top);
			float lToBottom=Math.abs(pY-lObjFrame.bottom);
			if( Math.min(lToTop, lToBottom)<=lReachY )
				lEdges|=lToTop<lToBottom ? EDGE_TOP : EDGE_BOTTOM;
		}
		return lEdges;
	}

	/**
	 * Moves the touch down frame by the drag, kept inside the image.
	 */
	private void moveFrame(float pDx, float pDy)
	{
		RectF lObjStart=m_cObjDownFrame;
		// Example: a start left of 100 with a drag of -150 image pixels clamps the drag to -100,
		// so the frame stops at the image's left edge with its size unchanged.
		float lDx=clamp(pDx, -lObjStart.left, m_cObjBitmap.getWidth()-lObjStart.right);
		float lDy=clamp(pDy, -lObjStart.top, m_cObjBitmap.getHeight()-lObjStart.bottom);
		m_cObjFrame.set(lObjStart);
		m_cObjFrame.offset(lDx, lDy);
	}

	/**
	 * Moves the touched edges of the touch down frame by the drag, kept inside the image, not
	 * below the minimum size and square when asked.
	 */
	private void resizeFrame(float pDx, float pDy)
	{
		RectF lObjStart=m_cObjDownFrame;
		float lImageW=m_cObjBitmap.getWidth();
		float lImageH=m_cObjBitmap.getHeight();
		// Minimum side in image pixels: 32 dip at density 2 is 64 view pixels, and at m_cScale 0.5
		// that is 128 image pixels.
		float lMin=dip(MIN_FRAME_DIP)/m_cScale;
		boolean lIsLeft=(m_cEdges&EDGE_LEFT)!=0, lIsRight=(m_cEdges&EDGE_RIGHT)!=0;
		boolean lIsTop=(m_cEdges&EDGE_TOP)!=0, lIsBottom=(m_cEdges&EDGE_BOTTOM)!=0;

		if( !m_cIsSquare )
		{
			// the minimum never exceeds the frame the touch started with
			float lMinW=Math.min(lMin, lObjStart.width());
			float lMinH=Math.min(lMin, lObjStart.height());
			m_cObjFrame.set(lObjStart);
			if( lIsLeft )
				m_cObjFrame.left=clamp(lObjStart.left+pDx, 0f, lObjStart.right-lMinW);
			if( lIsRight )
				m_cObjFrame.right=clamp(lObjStart.right+pDx, lObjStart.left+lMinW, lImageW);
			if( lIsTop )
				m_cObjFrame.top=clamp(lObjStart.top+pDy, 0f, lObjStart.bottom-lMinH);
			if( lIsBottom )
				m_cObjFrame.bottom=clamp(lObjStart.bottom+pDy, lObjStart.top+lMinH, lImageH);
			return;
		}

		// growth asked by each axis; a corner follows the larger one
		float lGrowX=lIsLeft ? -pDx : (lIsRight ? pDx : 0f);
		float lGrowY=lIsTop ? -pDy : (lIsBottom ? pDy : 0f);
		boolean lHasX=lIsLeft || lIsRight, lHasY=lIsTop || lIsBottom;
		float lGrow;
		if( lHasX && lHasY )
			lGrow=Math.abs(lGrowX)>Math.abs(lGrowY) ? lGrowX : lGrowY;
		else
			lGrow=lHasX ? lGrowX : lGrowY;

		// room from the fixed edge, or around the centre for an axis not touched
		float lRoomX=lIsLeft ? lObjStart.right : (lIsRight ? lImageW-lObjStart.left : 2f*Math.min(lObjStart.centerX(), lImageW-lObjStart.centerX()));
		float lRoomY=lIsTop ? lObjStart.bottom : (lIsBottom ? lImageH-lObjStart.top : 2f*Math.min(lObjStart.centerY(), lImageH-lObjStart.centerY()));
		// The side grows from the start width. Its lower bound never exceeds that width and its
		// upper bound fits both axes, so the frame stays square and inside the image.
		float lSide=clamp(lObjStart.width()+lGrow, Math.min(lMin, lObjStart.width()), Math.min(lRoomX, lRoomY));

		if( lIsLeft )
		{
			m_cObjFrame.right=lObjStart.right;
			m_cObjFrame.left=lObjStart.right-lSide;
		}
		else if( lIsRight )
		{
			m_cObjFrame.left=lObjStart.left;
			m_cObjFrame.right=lObjStart.left+lSide;
		}
		else
		{
			// Untouched axis: the frame stays centred on its start centre.
			m_cObjFrame.left=lObjStart.centerX()-lSide/2f;
			m_cObjFrame.right=m_cObjFrame.left+lSide;
		}
		if( lIsTop )
		{
			m_cObjFrame.bottom=lObjStart.bottom;
			m_cObjFrame.top=lObjStart.bottom-lSide;
		}
		else if( lIsBottom )
		{
			m_cObjFrame.top=lObjStart.top;
			m_cObjFrame.bottom=lObjStart.top+lSide;
		}
		else
		{
			m_cObjFrame.top=lObjStart.centerY()-lSide/2f;
			m_cObjFrame.bottom=m_cObjFrame.top+lSide;
		}
	}

	private RectF frameInView()
	{
		RectF lObjFrame=new RectF(m_cObjFrame);
		m_cObjMatrix.mapRect(lObjFrame);
		return lObjFrame;
	}

	private float dip(float pDip)
	{
		// Converts dip to pixels with the display density; for example, 24 dip at density 2 gives
		// 48.
		return pDip*getResources().getDisplayMetrics().density;
	}

	private static float clamp(float pValue, float pMin, float pMax)
	{
		return Math.max(pMin, Math.min(pValue, pMax));
	}

	private static int clamp(int pValue, int pMin, int pMax)
	{
		return Math.max(pMin, Math.min(pValue, pMax));
	}
}
