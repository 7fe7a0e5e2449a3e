/*
 * Shows one decoded image file through the display matrix of m_cObjData, drawing the bitmap itself
 * in onDraw, and lets one finger drag it within the view while zoomIn and zoomOut change the
 * scale. Every matrix change goes through updateImageMatrix, which hands the matrix to the
 * ImageView and refreshes m_cObjCurrentRect. Subclasses read that rect and the m_cMovedX/Y deltas
 * to keep their own content in step. setImageBitmapResetBase has to run before anything is drawn.
 * If it runs before layout, onLayout recomputes the zoom limit once the view has a size.
 */
package com.CyvoVex.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/************************************************
 * 
 * An image view that shows one image file through the
 * matrices of CustomImageData and lets the user drag
 * and zoom it. m_cObjData.m_cObjCurrentRect always
 * holds where the image is drawn, in view coordinates.
 * 
 ************************************************/

public class CustomImageViewBase extends ImageView
{

	/** While dragging, at least this much of the image (or all of it, if smaller) stays in the view */
	private static final int MIN_VISIBLE_PIXELS = 10;

	/** The zoom limit used until the view has a size, the same as maxZoom gives for an image that fills the view */
	private static final float MAX_ZOOM_WITHOUT_VIEW_SIZE = 40F;

	/** The data layer: image path, matrices, current rect and moved deltas */
	public CustomImageData m_cObjData;

	/** The decoded image; null when no image is shown */
	private Bitmap m_cObjBitmap;

	/**
	 * Bitmap filtering smooths the image when the matrix scales it.
	 */
	private Paint m_cObjPaint;

	//------------touch-----------//
	private float m_cDownX;
	private float m_cDownY;
	/**
	 * System touch slop in pixels; a touch whose up point stays within it of the down point counts
	 * as a click.
	 */
	private int m_cTouchSlop;


	public CustomImageViewBase(Context pContext)
	{
		super(pContext);
		initialize(pContext);
	}

	public CustomImageViewBase(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
		initialize(pContext);
	}

	private void initialize(Context pContext)
	{
		// The MATRIX scale type makes the ImageView follow setImageMatrix instead of fitting the
		// image itself.
		setScaleType(ImageView.ScaleType.MATRIX);
		m_cObjData = new CustomImageData();
		// Subclasses read the rect before any image is set, so it is never left null.
		m_cObjData.m_cObjCurrentRect = new Rect();
		m_cObjPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		m_cObjBitmap = null;
		m_cTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
	}//---end of initialize



	/**
	 * Loads the image file at pImagePath and shows it at its pixel size with its top-left at the
	 * view origin (the base matrix comes from CustomImageData.getProperBaseMatrix). A null path,
	 * or a file that cannot be decoded, clears the image. With pResetSupp the zoom and panning are
	 * dropped, otherwise the current supp matrix is kept and applied to the new image.
	 */
	public void setImageBitmapResetBase(String pImagePath, boolean pResetSupp)
	{
		if(m_cObjData == null)
		{
			return;
		}
		Bitmap lObjOldBitmap = m_cObjBitmap;
		Bitmap lObjNewBitmap = null;
		if(pImagePath != null)
		{
			// decodeFile gives null for a missing or unreadable file, which takes the clearing
			// branch below.
			lObjNewBitmap = BitmapFactory.decodeFile(pImagePath);
		}

		if(lObjNewBitmap != null)
		{
			// No density scaling anywhere: one image pixel is one view pixel at zoom 1.
			lObjNewBitmap.setDensity(Bitmap.DENSITY_NONE);
			m_cObjBitmap = lObjNewBitmap;
			m_cObjData.m_cObjBitmapDisplayed = pImagePath;
			super.setImageBitmap(lObjNewBitmap);
		}
		else
		{
			m_cObjBitmap = null;
			m_cObjData.m_cObjBitmapDisplayed = null;
			super.setImageDrawable(null);
		}

		// The old image is no longer referenced by the drawable, so its memory can go now.
		if((lObjOldBitmap != null) && (lObjOldBitmap != m_cObjBitmap) && !lObjOldBitmap.isRecycled())
		{
			lObjOldBitmap.recycle();
		}

		// The base matrix is rebuilt for the new image before updateImageMatrix, so
		// m_cObjCurrentRect is mapped from the new bitmap size.
		m_cObjData.getProperBaseMatrix(m_cObjData.m_cObjBaseMatrix);
		if(pResetSupp)
		{
			m_cObjData.m_cObjSuppMatrix.reset();
		}
		updateImageMatrix();

		if((getWidth() > 0) && (getHeight() > 0))
		{
			m_cObjData.m_cThisWidth = getWidth();
			m_cObjData.m_cThisHeight = getHeight();
			// The view already has a size, so no deferred recompute is needed and any pending one
			// is dropped.
			m_cObjData.m_cObjOnLayoutRunnable = null;
		}
		else
		{
			// Not laid out yet: the zoom limit is computed again once the view size is known.
			m_cObjData.m_cObjOnLayoutRunnable = new Runnable()
			{
				public void run()
				{
					updateMaxZoom();
				}
			};
		}
		// Runs in both branches; while the data holds no view size, a shown image gets
		// MAX_ZOOM_WITHOUT_VIEW_SIZE until the deferred runnable recomputes the limit in onLayout.
		updateMaxZoom();
		invalidate();
	}//---end of setImageBitmapResetBase



	/**
	 * Moves the image by the given deltas in view pixels, without any limit, and updates the
	 * current rect. m_cMovedX/Y are left to the caller.
	 */
	public void moveImageByDelta(float pDeltaX, float pDeltaY)
	{
		if(m_cObjData == null)
		{
			return;
		}
		// No clamping here; onTouchEvent limits the delta with getAllowedDelta before calling
		// this.
		m_cObjData.postTranslate(pDeltaX, pDeltaY);
		updateImageMatrix();
		invalidate();
	}//---end of moveImageByDelta



	/** Zooms in by CustomImageData.SCALE_RATE around the view centre, up to the data's zoom limit */
	public void zoomIn()
	{
		if(m_cObjData == null)
		{
			return;
		}
		// Only a non-null result from the data layer refreshes the matrix and redraws.
		if(m_cObjData.zoomIn(CustomImageData.SCALE_RATE, getWidth(), getHeight()) != null)
		{
			updateImageMatrix();
			invalidate();
		}
	}//---end of zoomIn



	/** Zooms out by CustomImageData.SCALE_RATE around the view centre, never below 1x */
	public void zoomOut()
	{
		if(m_cObjData == null)
		{
			return;
		}
		if(m_cObjData.zoomOut(CustomImageData.SCALE_RATE, getWidth(), getHeight()) != null)
		{
			updateImageMatrix();
			invalidate();
		}
	}//---end of zoomOut



	/** @return the pixel width of the loaded image, 0 when there is none */
	public int getImageWidth()
	{
		return (m_cObjBitmap != null) ? m_cObjBitmap.getWidth() : 0;
	}

	/** @return the pixel height of the loaded image, 0 when there is none */
	public int getImageHeight()
	{
		return (m_cObjBitmap != null) ? m_cObjBitmap.getHeight() : 0;
	}



	/**
	 * Drags the image with one finger. Each move applies the whole-pixel part of the finger's
	 * travel, limited so that the image cannot leave the view, and leaves the applied delta in
	 * m_cMovedX/Y (subclasses shift their content by it). A touch that ends within the touch
	 * slop of where it started is reported as a click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent pObjEvent)
	{
		if(m_cObjData == null)
		{
			return false;
		}
		float lX = pObjEvent.getX();
		float lY = pObjEvent.getY();

		switch(pObjEvent.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// The last point is the base for whole-pixel steps; the down point is kept apart for
			// the click test.
			m_cObjData.m_cLastX = lX;
			m_cObjData.m_cLastY = lY;
			m_cObjData.m_cMovedX = 0;
			m_cObjData.m_cMovedY = 0;
			m_cDownX = lX;
			m_cDownY = lY;
			break;
		case MotionEvent.ACTION_MOVE:
		{
			// Whole pixels only, so subclasses moving content by (int) deltas stay in step. The
			// fraction is carried over to the next move, blocked motion is dropped.
			int lStepX = (int)(lX - m_cObjData.m_cLastX);
			// Example: last x 10.0 and finger at 13.7 give a step of 3 and a last x of 13.0, so
			// 0.7 waits for the next move; the cast rounds towards zero, so -2.7 gives -2.
			int lStepY = (int)(lY - m_cObjData.m_cLastY);
			m_cObjData.m_cLastX += lStepX;
			m_cObjData.m_cLastY += lStepY;

			Rect lObjRect = m_cObjData.m_cObjCurrentRect;
			// The clamp uses the rect from the previous update, which is where the image is drawn
			// now.
			m_cObjData.m_cMovedX = getAllowedDelta(lStepX, lObjRect.left, lObjRect.right, getWidth());
			m_cObjData.m_cMovedY = getAllowedDelta(lStepY, lObjRect.top, lObjRect.bottom, getHeight());
			if((m_cObjData.m_cMovedX != 0) || (m_cObjData.m_cMovedY != 0))
			{
				moveImageByDelta(m_cObjData.m_cMovedX, m_cObjData.m_cMovedY);
			}
		}
			break;
		case MotionEvent.ACTION_UP:
			// Only the down and up points are compared, so a drag that ends near its start is
			// reported as a click too.
			if((Math.abs(lX - m_cDownX) <= m_cTouchSlop) && (Math.abs(lY - m_cDownY) <= m_cTouchSlop))
			{
				performClick();
			}
			break;
		default:
			break;
		}
		// Returns true for every action, so the view keeps getting the rest of the gesture.
		return true;
	}//---end of onTouchEvent



	/** Draws the image only, through the display matrix (no padding, background or extras) */
	@Override
	protected void onDraw(Canvas pObjCanvas)
	{
		if((m_cObjData == null) || (m_cObjBitmap == null) || m_cObjBitmap.isRecycled())
		{
			return;
		}
		// super.onDraw is not called, so the ImageView's own drawable is not drawn a second time.
		pObjCanvas.drawBitmap(m_cObjBitmap, m_cObjData.getImageViewMatrix(), m_cObjPaint);
	}//---end of onDraw



	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom)
	{
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		if(m_cObjData == null)
		{
			return;
		}
		m_cObjData.m_cThisWidth = pRight - pLeft;
		m_cObjData.m_cThisHeight = pBottom - pTop;
		Runnable lObjRunnable = m_cObjData.m_cObjOnLayoutRunnable;
		// The runnable is cleared before it runs, so it runs once even if it leads to another
		// layout.
		if((lObjRunnable != null) && (m_cObjData.m_cThisWidth > 0) && (m_cObjData.m_cThisHeight > 0))
		{
			m_cObjData.m_cObjOnLayoutRunnable = null;
			lObjRunnable.run();
		}
	}//---end of onLayout



	//-------------support functions-------------------//

	/** Applies the display matrix to the ImageView and maps the image bounds into m_cObjCurrentRect */
	private void updateImageMatrix()
	{
		Matrix lObjMatrix = m_cObjData.getImageViewMatrix();
		setImageMatrix(lObjMatrix);

		if(m_cObjData.m_cObjCurrentRect == null)
		{
			m_cObjData.m_cObjCurrentRect = new Rect();
		}
		if(m_cObjBitmap == null)
		{
			m_cObjData.m_cObjCurrentRect.set(0, 0, 0, 0);
			return;
		}
		// The bitmap bounds are mapped through the display matrix and rounded to whole pixels; for
		// example, a 200x100 image scaled 2x and moved by (10, 5) gives (10, 5, 410, 205).
		RectF lObjRect = new RectF(0, 0, m_cObjBitmap.getWidth(), m_cObjBitmap.getHeight());
		lObjMatrix.mapRect(lObjRect);
		m_cObjData.m_cObjCurrentRect.set(Math.round(lObjRect.left), Math.round(lObjRect.top),
				Math.round(lObjRect.right), Math.round(lObjRect.bottom));
	}//---end of updateImageMatrix



	private void updateMaxZoom()
	{
		if(m_cObjData == null)
		{
			return;
		}
		// Without an image, the data's own maxZoom is used whatever the view size.
		if((m_cObjData.m_cObjBitmapDisplayed == null) ||
				((m_cObjData.m_cThisWidth > 0) && (m_cObjData.m_cThisHeight > 0)))
		{
			m_cObjData.m_cMaxZoom = m_cObjData.maxZoom();
		}
		else
		{
			m_cObjData.m_cMaxZoom = MAX_ZOOM_WITHOUT_VIEW_SIZE;
		}
	}//---end of updateMaxZoom



	/**
	 * Limits a drag on one axis so that at least MIN_VISIBLE_PIXELS of the image (all of it when
	 * smaller) stays inside [0, pViewSize]. A position already outside is never pushed further out.
	 */
	private static int getAllowedDelta(int pDelta, int pStart, int pEnd, int pViewSize)
	{
		int lImageSize = pEnd - pStart;
		// With no view size or an empty image there is nothing to keep in view, so the delta
		// passes unchanged.
		if((pViewSize <= 0) || (lImageSize <= 0))
		{
			return pDelta;
		}
		// Example: view 500 and rect 480..880 give lVisible 10, lMin -870 and lMax 10, so a delta
		// of 30 becomes 10 and leaves the left edge at 490. With a start of 495, lMax is 0, so the
		// image can move left but not further right.
		int lVisible = Math.min(MIN_VISIBLE_PIXELS, lImageSize);
		int lMin = Math.min(lVisible - pEnd, 0);
		int lMax = Math.max(pViewSize - lVisible - pStart, 0);
		return Math.max(lMin, Math.min(pDelta, lMax));
	}//---end of getAllowedDelta

}
