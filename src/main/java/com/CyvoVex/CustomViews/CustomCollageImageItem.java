package com.CyvoVex.CustomViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.CyvoVex.UI.Screens.KoeCollageScreen;

/**
 * This class represents an image (actually an image and its attributes)
 *
 */
public final class CustomCollageImageItem
{
	
	/** The minimum width and height an item can be resized to */
	public final static int MIN_PERMISSIBLE_DIM = 60;
	
	/**
	 * Various action types that can be performed on the collage image
	 */
	private final static int ACTION_TYPE_MOVE   = 101;
	private final static int ACTION_TYPE_ROTATE = 102;
	private final static int ACTION_TYPE_DELETE = 103;
	private final static int ACTION_TYPE_RESIZE = 104;
	
	/** The minimum size of the corner regions that trigger an action */
	private final static int TOUCH_BUTTON_INSET = 20;
	
	/**
	 * Various stored preference keys in order to recreate the item
	 */
	private static String DRAWABLE_RECT_LEFT_KEY     = "DRAWABLE_RECT_LEFT_%d";
	private static String DRAWABLE_RECT_TOP_KEY      = "DRAWABLE_RECT_TOP_%d";
	private static String DRAWABLE_RECT_RIGHT_KEY    = "DRAWABLE_RECT_RIGHT_%d";
	private static String DRAWABLE_RECT_BOTTOM_KEY   = "DRAWABLE_RECT_BOTTOM_%d";
	private static String RESOURCE_IMAGE_ID_KEY      = "RESOURCE_IMAGE_ID_%d";
	private static String IMAGE_ROTATION_KEY         = "IMAGE_ROTATION_%d";
	private static String BOUNDS_RECT_LEFT_KEY       = "BOUNDS_RECT_LEFT_%d";
	private static String BOUNDS_RECT_TOP_KEY        = "BOUNDS_RECT_TOP_%d";
	private static String BOUNDS_RECT_RIGHT_KEY      = "BOUNDS_RECT_RIGHT_%d";
	private static String BOUNDS_RECT_BOTTOM_KEY     = "BOUNDS_RECT_BOTTOM_%d";
	
	/**
	 * The data (matrices etc) for the current drawable
	 */
	private CustomImageData m_cObjData;
	
	/**
	 * Reference to the background on which it is drawn
	 */
	public CustomCollageBackgroundImage m_cObjCustomImageBack;
	
	/**
	 * This is not part of variable data set as it needs to be manipulated by actions
	 */
	private Rect m_cObjDrawableRect;
	
	/**
	 * The drawable that is used to render the image data.
	 */
	private BitmapDrawable m_cObjBMPDrawable;
	
	/**
	 * The variables that govern the action on the media
	 */
	private int     m_cActionType;
	/**
	 * This is true from the first move event until the finger lifts. drawImage passes its negation
	 * to the focus rectangle.
	 */
	private boolean m_cActionStillValid;
	
	public boolean m_cHasFocus;
	
	/*
	 * The resource id and the resources used to load the drawable
	 */
	private int m_cObjBitmapResId;
	private Resources m_cObjResources;
	
	/*
	 * The application context of this class 
	 */
	private Context m_cObjContext;
	
	/**
	 * The last rotation value, needs to preserved
	 */
	private int m_cRotation;
	
	/**
	 * Simple constructor, assigns the context and the default text attributes.
	 * 
	 * @param pObjContext - The application context
	 */
	public CustomCollageImageItem( final Context pObjContext )
	{
		// The background is still null here, so the setters below skip setEdited.
		m_cObjContext = pObjContext;
		m_cObjData    = new CustomImageData();
		m_cRotation   = 0;
		
		this.m_cHasFocus = false;
		
		this.setTextColor( Color.BLACK );
		this.setAlignment( CustomImageData.TEXT_ALIGNMENT_LEFT );
		this.setTextSize( CustomImageData.COLLAGE_INITIAL_TEXT_SIZE );
		this.setTextTypeFace ( CustomImageData.COLLAGE_INITIAL_TEXT_FONT, -1 );
	}
	
	/**
	 * Creates a copy of another item, reloading its drawable. The background
	 * is shared with the other item, not cloned.
	 * 
	 * @param pObjContext    - The application context
	 * @param pObjOtherItem  - The item to be cloned
	 */
	public CustomCollageImageItem( final Context pObjContext, final CustomCollageImageItem pObjOtherItem )
	{
		m_cObjContext = pObjContext;
		m_cRotation = pObjOtherItem.m_cRotation;
		
		// The data and the drawable rect must be copied before setImageBitmap is called. The
		// copied path there offsets these existing rects instead of creating them, and it never
		// touches the background.
		m_cObjData = new CustomImageData(pObjOtherItem.m_cObjData);
		m_cObjCustomImageBack = pObjOtherItem.m_cObjCustomImageBack;		
		m_cObjDrawableRect = new Rect( pObjOtherItem.m_cObjDrawableRect );
		m_cHasFocus = false;
		
		m_cObjBitmapResId = pObjOtherItem.m_cObjBitmapResId;
		m_cObjResources   = pObjOtherItem.m_cObjResources;
		
		// A file path takes precedence over the resource id whenever one was recorded. The same
		// rule applies in readCurrentState.
		if ( null != m_cObjData.m_cObjBitmapDisplayed )
		{
			this.setImageBitmap( m_cObjData.m_cObjBitmapDisplayed, false, true );
		}
		else
		{
			this.setImageBitmap( m_cObjBitmapResId, m_cObjResources, false, true );
		}
		
		// The copied rotation is applied around the centre of the drawable rect.
		m_cObjData.m_cObjBaseMatrix.postRotate( m_cRotation, m_cObjDrawableRect.width()/2, m_cObjDrawableRect.height()/2 );
		
		// Later resizes scale against this size, so the copy treats its current size as the
		// original.
		m_cObjData.m_cThisWidth  = m_cObjDrawableRect.width();
		m_cObjData.m_cThisHeight = m_cObjDrawableRect.height();
	}
	
	/**
	 * Beware, this may be null.
	 * 
	 * @return The current drawable 
	 */
	public BitmapDrawable getDrawable()
	{
		// This is null before any image is set and after shutDown.
		return m_cObjBMPDrawable;
	}
	
	/**
	 * One of the major methods that parses the the action and performs the possible
	 * action on the media. 
	 * <p>
	 * The action may be rotation, resize, move, or delete. Whatever be the action
	 * we will decide the appropriate one according to the touched location a
	 * modified accordingly.
	 * 
	 * @param pObjEvent - The event that encapsulates the (x,y) location of touch
	 */
	public void handleTouchEvent( final MotionEvent pObjEvent )
	{
		float lXmove, lYmove;
		// The corner zone is a quarter of the smaller side, but never less than
		// TOUCH_BUTTON_INSET. For example, a 200x120 item gets 30 and a 60x60 item gets 20.
		float lTouchableArea;
		
		/* Determine the rectangle which we can touch */
		lTouchableArea = Math.max( TOUCH_BUTTON_INSET, Math.min( m_cObjData.m_cObjCurrentRect.right, m_cObjData.m_cObjCurrentRect.bottom )/4 );
		
		/* Derive the touched x, y locations relative to the background */
		float lTouchedAtX = pObjEvent.getX() - m_cObjCustomImageBack.m_cObjData.m_cObjCurrentRect.left;
		float lTouchedAtY = pObjEvent.getY() - m_cObjCustomImageBack.m_cObjData.m_cObjCurrentRect.top;
				
		switch( pObjEvent.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				// In m_cObjCurrentRect, left and top hold the position, while right and bottom
				// hold the width and height. The corners are top-left for rotate, bottom-right for
				// resize (left+right, top+bottom) and top-right for delete. Rotate is tested
				// first, so it wins wherever the corner zones overlap on a small item.
				m_cObjData.m_cLastX = lTouchedAtX;
				m_cObjData.m_cLastY = lTouchedAtY;
				
				if (   Math.abs( (int) m_cObjData.m_cLastX - m_cObjData.m_cObjCurrentRect.left ) <= lTouchableArea 
					&& Math.abs( (int) m_cObjData.m_cLastY - m_cObjData.m_cObjCurrentRect.top ) <= lTouchableArea )
				{
					/* Rotation */
					m_cActionType   = ACTION_TYPE_ROTATE;
				}
				else if ( Math.abs( m_cObjData.m_cObjCurrentRect.left + m_cObjData.m_cObjCurrentRect.right - 
								    (int) m_cObjData.m_cLastX ) <= lTouchableArea 
					   && Math.abs( m_cObjData.m_cObjCurrentRect.top + m_cObjData.m_cObjCurrentRect.bottom -
									(int)m_cObjData.m_cLastY ) <= lTouchableArea )
				{
					/* Resize */
					m_cActionType   = ACTION_TYPE_RESIZE;
				}
				else if ( Math.abs( m_cObjData.m_cObjCurrentRect.left + m_cObjData.m_cObjCurrentRect.right - 
									(int) m_cObjData.m_cLastX ) <= lTouchableArea 
					   && Math.abs( (int)m_cObjData.m_cLastY - m_cObjData.m_cObjCurrentRect.top ) <= lTouchableArea )
				{
					/* Remove */
					m_cActionType   = ACTION_TYPE_DELETE;
				}
				else
				{
					/* Move Handler */
					m_cActionType   = ACTION_TYPE_MOVE;
				}
			break;

			case MotionEvent.ACTION_UP:
				m_cObjData.m_cLastX = lTouchedAtX;
				m_cObjData.m_cLastY = lTouchedAtY;
				
				// A delete happens only if the press started in the delete corner, is lifted still
				// inside it, and the screen is not in edit mode. Otherwise, lifting just ends the
				// action.
				if ( ( false == KoeCollageScreen.m_cIsEditMode ) && ( ACTION_TYPE_DELETE == m_cActionType ) &&
					 ( Math.abs ( m_cObjData.m_cObjCurrentRect.left + m_cObjData.m_cObjCurrentRect.right - (int) m_cObjData.m_cLastX ) <= lTouchableArea  ) &&
					 ( Math.abs ( (int) m_cObjData.m_cLastY - m_cObjData.m_cObjCurrentRect.top ) <= lTouchableArea ) )
				{
					m_cObjCustomImageBack.removeChild ( this );
					m_cObjCustomImageBack.setEdited();
				}
				
				// Every gesture ends back in move mode, so the next press starts fresh.
				m_cActionStillValid = false;
				m_cActionType = ACTION_TYPE_MOVE;
				m_cObjCustomImageBack.invalidate();
	 		break;
	 		
			case MotionEvent.ACTION_MOVE:
				m_cActionStillValid = true;
				
				// The deltas are measured from the previous event, not from the press, because the
				// last position is updated after every move.
				lXmove = lTouchedAtX - m_cObjData.m_cLastX;
				lYmove = lTouchedAtY - m_cObjData.m_cLastY;
				
				if ( ACTION_TYPE_RESIZE == m_cActionType )
				{
					resizeImage( (int) lXmove, (int) lYmove );
					m_cObjCustomImageBack.invalidate();
				}
				else if ( ACTION_TYPE_MOVE == m_cActionType )
				{
					moveControl( lXmove, lYmove );
				}
				else if ( ACTION_TYPE_ROTATE == m_cActionType )
				{
					// Rotation turns by one degree per move event, whatever the distance. Moving
					// down or left turns it by -1.
					int lRotation = 1;

					if ( lYmove > 0 || lXmove < 0 )
					{
						lRotation = -1;
					}

					m_cRotation += lRotation;
					m_cObjData.m_cObjBaseMatrix.postRotate( lRotation, m_cObjDrawableRect.width()/2, m_cObjDrawableRect.height()/2 );
					m_cObjCustomImageBack.invalidate();
				}

				// Moves and resizes step by whole pixels: the last position advances by the step, so
				// the fraction carries over to the next move. It advances even when a move was
				// clamped, so blocked motion is discarded rather than accumulated.
				m_cObjData.m_cLastX += (int) lXmove;
				m_cObjData.m_cLastY += (int) lYmove;
				
				m_cObjCustomImageBack.setEdited();
			break;

			default:
		}
	}
	
	/**
	 * Does a hit test on the (x,y) points given.
	 * @param pX - The x location of touch
	 * @param pY - The y location of touch
	 * @return True means the object is hit, false otherwise
	 */
	public boolean hitTest( final float pX, final float pY )
	{
		boolean lRetVal = false;
		
		// The right and bottom edges are left+width and top+height, and all four edges are
		// inclusive.
		if ( ( pX >= m_cObjData.m_cObjCurrentRect.left ) && ( pY >= m_cObjData.m_cObjCurrentRect.top ) &&
			 ( pX <= m_cObjData.m_cObjCurrentRect.left + m_cObjData.m_cObjCurrentRect.right ) && 
			 ( pY <= m_cObjData.m_cObjCurrentRect.top + m_cObjData.m_cObjCurrentRect.bottom ) )
		{
			lRetVal = true;
		}
		
		return lRetVal;
	}
	
	/**
	 * Moves the drawable rectangle of this item by the given deltas.
	 * 
	 * @param pXDelta - The change in X dimension
	 * @param pYDelta - The change in Y dimension
	 */
	public void BGMoved( final int pXDelta, final int pYDelta )
	{
		// This moves only the drawing rectangle. The hit-test rectangle is left unchanged.
		m_cObjDrawableRect.left   += pXDelta;
		m_cObjDrawableRect.top    += pYDelta;
		m_cObjDrawableRect.right  += pXDelta;
		m_cObjDrawableRect.bottom += pYDelta;
	}
	
	/**
	 * Moves the media structures it the given deltas for (x,y) directions
	 * 
	 * @param pXDelta - The change in X dimension
	 * @param pYDelta - The change in Y dimension
	 */
	private void moveItemImage( final float pXDelta, final float pYDelta )
	{
		float lMaxWidth, lMyRight;
		float lMaxHeight, lMyBottom;
		
		final Rect lBgRect = m_cObjCustomImageBack.m_cObjData.m_cObjCurrentRect;
		
		/* Calculate the valid move region */
		m_cObjData.m_cMovedX = 0;
		m_cObjData.m_cMovedY = 0;
		// Both clamps keep at least 10 px of the item overlapping the background. The moved amount
		// is zeroed first, so a blocked axis reports 0 and the drawable rect is not shifted on it.
		if ( 0 > pXDelta )
		{
			m_cObjData.m_cMovedX = (int) Math.max( pXDelta, lBgRect.left - (m_cObjData.m_cObjCurrentRect.left + m_cObjData.m_cObjCurrentRect.right - 10) );
		}
		else if ( 0 < pXDelta )
		{
			// For example, with a background 400 wide and left at 380, lMyRight is 390, so the
			// item can move at most 10 more. Once left+10 reaches the width, it cannot move right
			// at all.
			lMyRight = m_cObjData.m_cObjCurrentRect.left + 10;
			lMaxWidth = lBgRect.right - lBgRect.left;
			
			if ( lMyRight < lMaxWidth )
			{
				m_cObjData.m_cMovedX = (int) Math.min( pXDelta, lMaxWidth - lMyRight );
			}
		}
		
		m_cObjData.m_cObjCurrentRect.left += m_cObjData.m_cMovedX;
		
		if ( 0 > pYDelta )
		{
			m_cObjData.m_cMovedY = (int) Math.max( pYDelta, lBgRect.top - (m_cObjData.m_cObjCurrentRect.top + m_cObjData.m_cObjCurrentRect.bottom - 10) );
		}
		else if ( 0 < pYDelta )
		{
			lMyBottom = m_cObjData.m_cObjCurrentRect.top + 10;
			lMaxHeight = lBgRect.bottom - lBgRect.top;
			
			if ( lMyBottom < lMaxHeight )
			{
				m_cObjData.m_cMovedY = (int) Math.min( pYDelta, lMaxHeight - lMyBottom );
			}
		}
		
		m_cObjData.m_cObjCurrentRect.top += m_cObjData.m_cMovedY;
		
		// The drawable rect is shifted by the clamped amount, not the requested one, so the drawn
		// image stays in step with m_cObjCurrentRect.
		if ( 0 != m_cObjData.m_cMovedX ||  0 != m_cObjData.m_cMovedY )
		{
			/* Move the drawable entirely by the given deltas */
			BGMoved ( (int)m_cObjData.m_cMovedX, (int)m_cObjData.m_cMovedY );
		}
	}
	
	/**
	 * Moves the item and redraws the background.
	 * 
	 * @param pXDelta - The change in X dimension
	 * @param pYDelta - The change in Y dimension
	 */
	private void moveControl( final float pXDelta, final float pYDelta )
	{
		moveItemImage( pXDelta, pYDelta );

	    /* Force a redraw */
		m_cObjCustomImageBack.invalidate();
	}
	
	/**
	 * The helper method to set a new drawable into our data structures
	 * @param pObjDrawable - The drawable to be set
	 * @param pIsReset     - Whether we use the base matrix again (see documentation of base and supplemental matrix in CustomImageData)
	 * @param pIsCopied    - Whether we have a reference actual objects or a replica
	 */
	private void setImage( final BitmapDrawable pObjDrawable, final boolean pIsReset, final boolean pIsCopied )
	{
		/* Reset the action variables */
		m_cActionType = ACTION_TYPE_MOVE;
		m_cActionStillValid = false;
		
		m_cObjBMPDrawable = pObjDrawable;
		
		// Only a fresh image rebuilds both rects. A copy keeps its rects and shifts them by 2 px.
		if ( ! pIsCopied )
		{
			/* Create the rectangle for the drawable */
			m_cObjDrawableRect  = new Rect( 0, 0, m_cObjBMPDrawable.getIntrinsicWidth(), m_cObjBMPDrawable.getIntrinsicHeight() );
			
			/* Set the rectangle to be the drawable rectangle */
			m_cObjData.m_cObjCurrentRect = new Rect();
			
			// The position starts at the negated background origin, and the size is the bitmap's
			// intrinsic size.
			m_cObjData.m_cObjCurrentRect.left = 0;
			m_cObjData.m_cObjCurrentRect.top  = 0;
			
			/* Offset it with respect to the background rectangle */
			m_cObjData.m_cObjCurrentRect.left -= m_cObjCustomImageBack.m_cObjData.m_cObjCurrentRect.left;
			m_cObjData.m_cObjCurrentRect.top  -= m_cObjCustomImageBack.m_cObjData.m_cObjCurrentRect.top;
			
			m_cObjData.m_cObjCurrentRect.right  = m_cObjBMPDrawable.getIntrinsicWidth();
			m_cObjData.m_cObjCurrentRect.bottom = m_cObjBMPDrawable.getIntrinsicHeight();
			
			// This size is the source for every later resize scale factor.
			m_cObjData.m_cThisWidth  =  m_cObjData.m_cObjCurrentRect.right;
			m_cObjData.m_cThisHeight  =  m_cObjData.m_cObjCurrentRect.bottom;
			
			m_cObjBMPDrawable.setBounds( m_cObjDrawableRect );
		}
		else
		{
			/* Lets offset it by 2 points so that you can see it outside the region */
			m_cObjData.m_cObjCurrentRect.left += 2;
			m_cObjData.m_cObjCurrentRect.top += 2;
			
			// The drawable rect moves with the current rect so that the copy is drawn where it is
			// hit-tested.
			m_cObjDrawableRect.left += 2;
			m_cObjDrawableRect.right += 2;
			m_cObjDrawableRect.top += 2;
			m_cObjDrawableRect.bottom += 2;
			
			// Bounds start at the origin because drawImage translates the canvas to the drawable
			// rect's top-left before drawing.
			m_cObjBMPDrawable.setBounds( new Rect( 0, 0, m_cObjDrawableRect.width(), m_cObjDrawableRect.height() ) );	
		}
		
		// With a reset, the base matrix is rebuilt and any supplemental zoom or pan is cleared.
		if ( pIsReset )
		{
			m_cObjData.getProperBaseMatrix( m_cObjData.m_cObjBaseMatrix );
			m_cObjData.m_cObjSuppMatrix.reset();
		}
		
		// The zoom limit is recomputed for every new drawable.
		m_cObjData.m_cMaxZoom = m_cObjData.maxZoom();
	}
	
	/**
	 * Sets the saved bitmap in the file system as our current image...
	 * 
	 * @param pObjBitmapPath - The full path of the file in the file system
	 * @param pIsReset       - Whether we use the base matrix again (see documentation of base and supplemental matrix in CustomImageData)
	 * @param pIsCopied      - Whether we have a reference actual objects or a replica
	 */
	public void setImageBitmap( final String pObjBitmapPath, final boolean pIsReset, final boolean pIsCopied )
	{
		// The path is recorded before loading, so copies and restored state reload from the same
		// file.
		m_cObjData.m_cObjBitmapDisplayed = pObjBitmapPath;
		
		setImage( (BitmapDrawable)BitmapDrawable.createFromPath( pObjBitmapPath ), pIsReset, pIsCopied );
	}
	
	/**
	 * Sets the drawable files present in the resource as the drawable
	 * 
	 * @param pObjBitmapResId - The resource id
	 * @param pResources      - The resources to load the drawable from
	 * @param pIsReset        - Whether we use the base matrix again (see documentation of base and supplemental matrix in CustomImageData)
	 * @param pIsCopied       - Whether we have a reference actual objects or a replica
	 */
	public void setImageBitmap( final int pObjBitmapResId, final Resources pResources, final boolean pIsReset, final boolean pIsCopied )
	{
		// The id and resources are kept so that copies can reload the same drawable.
		m_cObjBitmapResId = pObjBitmapResId;
		m_cObjResources   = pResources;
		
		setImage( (BitmapDrawable)pResources.getDrawable( pObjBitmapResId ), pIsReset, pIsCopied );
	}
	
	/**
	 * Draw the text into the canvas given
	 * 
	 * @param pObjCanvas - The canvas on which to draw
	 */
	private void drawText( final Canvas pObjCanvas )
	{
		if ( null != m_cObjData.m_cText )
		{
			// Text is drawn in the same rotated frame as the border. It is clipped to the item's
			// width and height.
			int lSaveCount = m_cObjData.saveCanvaseWithRotate( pObjCanvas, m_cObjDrawableRect, m_cRotation );
			 
			pObjCanvas.clipRect( 0, 0, m_cObjData.m_cObjCurrentRect.right, m_cObjData.m_cObjCurrentRect.bottom );
			
		    Paint lObjPaint = new Paint();
		    lObjPaint.setAntiAlias( true );
		    lObjPaint.setColor( m_cObjData.m_cTextColor );
		    lObjPaint.setTextSize( m_cObjData.m_cTextSize );
		    lObjPaint.setTypeface( m_cObjData.m_cTextFont );
		    
		    TextPaint lObjTxtPaint = new TextPaint( lObjPaint );
		    
		    // Lines wrap at the item's width and use 1.3 line spacing.
		    StaticLayout lObjLayout = new StaticLayout( m_cObjData.m_cText, lObjTxtPaint, m_cObjData.m_cObjCurrentRect.right, m_cObjData.m_cAlignment, 1.3F, 0.0F, false );
		    lObjLayout.draw( pObjCanvas );
			
			pObjCanvas.restoreToCount( lSaveCount );
		}
	}
	
	/**
	 * Draws this item, its border, text and focus rectangle into the supplied canvas.
	 * 
	 * @param pObjCanvas - The canvas to draw into
	 */
	public void drawImage( final Canvas pObjCanvas )
	{
		Rect lObjBoderRect;
		
		// The count is read before save(), so restoring to it undoes both the translate and the
		// matrix concat.
		int lSaveCount = pObjCanvas.getSaveCount();
		pObjCanvas.save();
		
		pObjCanvas.translate( m_cObjDrawableRect.left, m_cObjDrawableRect.top );
		
		/* Apply the image view matrix */
		pObjCanvas.concat( m_cObjData.getImageViewMatrix() );
		
		/* Draw by this matrix */
		m_cObjBMPDrawable.draw( pObjCanvas );
		
		/* Revert */
		pObjCanvas.restoreToCount( lSaveCount );
		
		if ( m_cObjData.m_cBorderValid )
		{
			/* Rotate the border rectangle too */
			lSaveCount = m_cObjData.saveCanvaseWithRotate( pObjCanvas, m_cObjDrawableRect, m_cRotation );
			
			lObjBoderRect = new Rect( 0, 0, m_cObjDrawableRect.width(), m_cObjDrawableRect.height() ); 
			m_cObjData.drawSurroundingBorder( pObjCanvas, lObjBoderRect );
			
			pObjCanvas.restoreToCount( lSaveCount );
		}
		
		// Text is drawn after the image and border so that it sits on top. The focus rectangle is
		// drawn last.
		drawText( pObjCanvas );
		
   	    if ( m_cHasFocus )
   	    {	
   	    	// The flag passed here is true when no drag is in progress.
   	    	m_cObjData.DrawFocusRect( pObjCanvas, true, m_cObjDrawableRect , m_cObjContext, !m_cActionStillValid, KoeCollageScreen.m_cIsEditMode );
   	    }
	}
	
	/**
	 * This operation is done on the respective base matrix entirely.
	 * <p>
	 * The resize is only applied if the new width and height stay above MIN_PERMISSIBLE_DIM
	 * and below the dimensions of the background. The base matrix is then rebuilt to scale
	 * the original size to the new size and to apply the current rotation.
	 * 
	 * @param pIncreaseInWidth  - The change in width of the rectangle containing the drawable
	 * @param pIncreaseInHeight - The change in height of the rectangle containing the drawable 
	 */
	public void resizeImage( final int pIncreaseInWidth, final int pIncreaseInHeight )
	{
		// A resize is applied only if every non-zero delta keeps its side strictly above
		// MIN_PERMISSIBLE_DIM and strictly below the background's matching side. A zero delta
		// always passes for its axis. If either axis fails, nothing changes at all, so a side can
		// shrink to 61 but never to 60.
		if ( ( pIncreaseInWidth == 0 || 
			   ( pIncreaseInWidth < 0 && (m_cObjData.m_cObjCurrentRect.right + pIncreaseInWidth) > MIN_PERMISSIBLE_DIM) || 
			   pIncreaseInWidth > 0 && (m_cObjData.m_cObjCurrentRect.right + pIncreaseInWidth) < m_cObjCustomImageBack.m_cObjData.m_cObjCurrentRect.width() ) &&
			 ( pIncreaseInHeight == 0 || 
			  ( pIncreaseInHeight < 0 && (m_cObjData.m_cObjCurrentRect.bottom + pIncreaseInHeight) > MIN_PERMISSIBLE_DIM) ||
			  pIncreaseInHeight > 0 && (m_cObjData.m_cObjCurrentRect.bottom + pIncreaseInHeight) < m_cObjCustomImageBack.m_cObjData.m_cObjCurrentRect.height() ) )
		{
			/* Just consider the base view matrix as we don't want any panning or zooming issues,
			 * and we wouldn't have to move the image after.
			 */
			m_cObjData.m_cObjBaseMatrix.reset();
			
			// The scale is taken against the size recorded when the image was set, not against the
			// previous size. For example, with a source width of 200, a current width of 200 and a
			// delta of +20, the factor is 1.1.
			float lSrcWidth  = m_cObjData.m_cThisWidth;
			float lSrcHeight = m_cObjData.m_cThisHeight;
			float lWidthScaleFactor  = ( m_cObjData.m_cObjCurrentRect.right + pIncreaseInWidth ) / lSrcWidth;
			float lHeightScaleFactor = ( m_cObjData.m_cObjCurrentRect.bottom + pIncreaseInHeight ) / lSrcHeight;
			
			/* Update the current rectangle's width and height */
			m_cObjData.m_cObjCurrentRect.right += pIncreaseInWidth;
			m_cObjData.m_cObjCurrentRect.bottom += pIncreaseInHeight;
			
			m_cObjDrawableRect.right += pIncreaseInWidth;
			m_cObjDrawableRect.bottom += pIncreaseInHeight;
			
	    	// The reset above dropped the earlier rotation, so it is applied again here. The pivot
	    	// is the centre of the already resized drawable rect.
	    	m_cObjData.m_cObjBaseMatrix.postScale( lWidthScaleFactor, lHeightScaleFactor );
	    	m_cObjData.m_cObjBaseMatrix.postRotate( m_cRotation, m_cObjDrawableRect.width()/2, m_cObjDrawableRect.height()/2 );
		}
	}
	
	/** 
	 * Zooms in by a factor of CustomImageData.SCALE_RATE (1.25)
	 */
	public void ZoomIn()
	{
		m_cObjData.zoomIn( CustomImageData.SCALE_RATE, m_cObjDrawableRect.width() , m_cObjDrawableRect.height() );
	}
	
	/** 
	 * Zooms out by a factor of CustomImageData.SCALE_RATE (1.25)
	 */
	public void ZoomOut()
	{
		m_cObjData.zoomOut( CustomImageData.SCALE_RATE, m_cObjDrawableRect.width() , m_cObjDrawableRect.height()  );
	}
	
	/**
	 * @param pIsValid - True if the border is drawn and false otherwise
	 */
	public void setBorderValid( final boolean pIsValid )
	{
		m_cObjData.m_cBorderValid = pIsValid;
		// Each setter checks for a null background because the constructor calls setters before
		// one is assigned.
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @param pBorderColor - The border color to be set
	 */
	public void setBorderColor( final int pBorderColor )
	{
		m_cObjData.m_cBorderColor = pBorderColor;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @param pBorderWidth - The width of the border to be drawn
	 */
	public void setBorderWidth( final int pBorderWidth )
	{
		m_cObjData.m_cBorderWidth = pBorderWidth;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @param pBorderStyle - The border style to be used
	 */
	public void setBorderStyle( final int pBorderStyle )
	{
		m_cObjData.m_cBorderStyle = pBorderStyle;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @return True if the border is drawn and false otherwise
	 */
	public boolean getBorderValid()
	{
		return m_cObjData.m_cBorderValid;
	}
	
	/**
	 * @return The border color
	 */
	public int getBorderColor()
	{
		return m_cObjData.m_cBorderColor;
	}
	
	/**
	 * @return The border width
	 */
	public int getBorderWidth()
	{
		return m_cObjData.m_cBorderWidth;
	}
	
	/**
	 * @return The border style
	 */
	public int getBorderStyle()
	{
		return m_cObjData.m_cBorderStyle;
	}
	
	/**
	 * @param pTextColor - The color of the text to be set
	 */
	public void setTextColor( final int pTextColor )
	{
		m_cObjData.m_cTextColor = pTextColor;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @return The text color
	 */
	public int getTextColor()
	{
		return m_cObjData.m_cTextColor;
	}
	
	/**
	 * @param pTextSize - The size of the text to be set 
	 */
	public void setTextSize( final int pTextSize )
	{
		m_cObjData.m_cTextSize = pTextSize;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @return The text size
	 */
	public int getTextSize()
	{
		return m_cObjData.m_cTextSize;
	}
	
	/**
	 * @param pTextTypeFace - The typeface to used for the text
	 * @param pIndex        - The index of the font, -1 for the initial font
	 */
	public void setTextTypeFace( final Typeface pTextTypeFace, final int pIndex )
	{
		m_cObjData.m_cTextFont = pTextTypeFace;
		// The index is stored alongside the typeface because a typeface cannot be saved.
		// readCurrentState rebuilds it from this index.
		m_cObjData.m_cTextFontIndex = pIndex;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @return The typeface used for the text
	 */
	public Typeface getTextTypeFace()
	{
		return m_cObjData.m_cTextFont;
	}
	
	/**
	 * @param pText - The text to be shown
	 */
	public void setText( final String pText )
	{
		m_cObjData.m_cText = pText;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @return The text to be shown
	 */
	public String getText()
	{
		return m_cObjData.m_cText;
	}
	
	/**
	 * @param pAlignment - The alignment (center, left, right) of text
	 */
	public void setAlignment( Layout.Alignment pAlignment )
	{
		m_cObjData.m_cAlignment = pAlignment;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @return The alignment (center, left, right) of text
	 */
	public Layout.Alignment getAlignment()
	{
		return m_cObjData.m_cAlignment;
	}
	
	/**
	 * @param pStyle - The text style (BOLD etc)
	 */
	public void setTextStyle( final int pStyle )
	{
		m_cObjData.m_cTextStyle = pStyle;
		if ( null != m_cObjCustomImageBack )
		{
			m_cObjCustomImageBack.setEdited();
		}
	}
	
	/**
	 * @return The text style (BOLD etc)
	 */
	public int getTextStyle()
	{
		return m_cObjData.m_cTextStyle;
	}
	
	/**
	 * A convenient method to store all preferences with a common identifier such that they can be restored easily.
	 * The resource ids for the drawable is also stored.
	 * 
	 * @param pIdentifier - The common identifier
	 * @param pObjEditor  - The SharedPreferenceEditor that is obtained from the context
	 */
	public void saveCurrentState( final int pIdentifier, final SharedPreferences.Editor pObjEditor )
	{
		// The data's own keys are written first under the same identifier. readCurrentState reads
		// them back in the same order.
		m_cObjData.saveCurrentState ( pIdentifier, true, pObjEditor );
		
		// Each key is formatted with the identifier, so saving and restoring must use the same
		// identifier.
		pObjEditor.putInt( String.format( DRAWABLE_RECT_LEFT_KEY,    pIdentifier ), m_cObjDrawableRect.left    );
		pObjEditor.putInt( String.format( DRAWABLE_RECT_TOP_KEY,     pIdentifier ), m_cObjDrawableRect.top     );
		pObjEditor.putInt( String.format( DRAWABLE_RECT_RIGHT_KEY,   pIdentifier ), m_cObjDrawableRect.right   );
		pObjEditor.putInt( String.format( DRAWABLE_RECT_BOTTOM_KEY,  pIdentifier ), m_cObjDrawableRect.bottom  );
		
		// The resource id is stored even when a file path is in use. On restore, the path still
		// wins.
		pObjEditor.putInt( String.format( RESOURCE_IMAGE_ID_KEY, pIdentifier ),     m_cObjBitmapResId );
		
		pObjEditor.putInt( String.format( IMAGE_ROTATION_KEY,    pIdentifier ),     m_cRotation );
		
		// The drawable's bounds are stored separately because, for copied items, they sit at the
		// origin rather than matching the drawable rect.
		Rect lObjBounds = m_cObjBMPDrawable.getBounds();
		
		pObjEditor.putInt( String.format( BOUNDS_RECT_LEFT_KEY,   pIdentifier ), lObjBounds.left    );
		pObjEditor.putInt( String.format( BOUNDS_RECT_TOP_KEY,    pIdentifier ), lObjBounds.top     );
		pObjEditor.putInt( String.format( BOUNDS_RECT_RIGHT_KEY,  pIdentifier ), lObjBounds.right   );
		pObjEditor.putInt( String.format( BOUNDS_RECT_BOTTOM_KEY, pIdentifier ), lObjBounds.bottom  );
	}
	
	/**
	 * A convenient method to restore all preferences with a common identifier.
	 * Be sure to set the identifier as the preference index so that common value always take preferences 0, 1, ... n 
	 * 
	 * @param pIdentifier   - The identifier used to restore the state
	 * @param pObjPreference - The shared preferences object
	 */
	public void readCurrentState( final int pIdentifier, final SharedPreferences pObjPreference )
	{
		m_cObjData.readCurrentState( pIdentifier, true, pObjPreference );
		
		m_cObjDrawableRect   = new Rect();
		
		// A missing key reads as 0, which gives an empty rect.
		m_cObjDrawableRect.left   = pObjPreference.getInt( String.format ( DRAWABLE_RECT_LEFT_KEY,    pIdentifier ), 0 );
		m_cObjDrawableRect.top    = pObjPreference.getInt( String.format ( DRAWABLE_RECT_TOP_KEY,     pIdentifier ), 0 );
		m_cObjDrawableRect.right  = pObjPreference.getInt( String.format ( DRAWABLE_RECT_RIGHT_KEY,   pIdentifier ), 0 );
		m_cObjDrawableRect.bottom = pObjPreference.getInt( String.format ( DRAWABLE_RECT_BOTTOM_KEY,  pIdentifier ), 0 );

		m_cObjBitmapResId = pObjPreference.getInt( String.format( RESOURCE_IMAGE_ID_KEY, pIdentifier ), 0 );
		
		m_cRotation       = pObjPreference.getInt( String.format( IMAGE_ROTATION_KEY,    pIdentifier ), 0 );
		
		// Resources come from this item's context, not from whatever was passed when the image was
		// first set.
		m_cObjResources = m_cObjContext.getResources();
		
		m_cActionType = ACTION_TYPE_MOVE;
		m_cActionStillValid = false;
		
		if ( null != m_cObjData.m_cObjBitmapDisplayed )
		{
			m_cObjBMPDrawable = (BitmapDrawable)BitmapDrawable.createFromPath( m_cObjData.m_cObjBitmapDisplayed );
		}
		else
		{
			m_cObjBMPDrawable = (BitmapDrawable)m_cObjResources.getDrawable( m_cObjBitmapResId );
		}
		
		// A picture whose file is gone or can't be read is restored empty, keeping its place.
		if ( null == m_cObjBMPDrawable )
		{
			m_cObjBMPDrawable = new BitmapDrawable( m_cObjResources, (Bitmap)null );
		}
		
		Rect lObjBounds = new Rect();
		
		lObjBounds.left   = pObjPreference.getInt( String.format ( BOUNDS_RECT_LEFT_KEY,    pIdentifier ), 0 );
		lObjBounds.top    = pObjPreference.getInt( String.format ( BOUNDS_RECT_TOP_KEY,     pIdentifier ), 0 );
		lObjBounds.right  = pObjPreference.getInt( String.format ( BOUNDS_RECT_RIGHT_KEY,   pIdentifier ), 0 );
		lObjBounds.bottom = pObjPreference.getInt( String.format ( BOUNDS_RECT_BOTTOM_KEY,  pIdentifier ), 0 );
	
		// The saved bounds are applied directly, without going through setImage, so the base
		// matrix and zoom limit come only from the restored data.
		m_cObjBMPDrawable.setBounds( lObjBounds );
		
    	/* Apply the saved rotation */
    	m_cObjData.m_cObjBaseMatrix.postRotate( m_cRotation, m_cObjDrawableRect.width()/2, m_cObjDrawableRect.height()/2 );
    	
    	/* Copy the Typeface */
    	if ( -1 == m_cObjData.m_cTextFontIndex )
    	{
    		// A font index of -1 means the initial font. Any other index is loaded from assets
    		// through CustomPickerDialog.m_cObjFonts.
    		m_cObjData.m_cTextFont = CustomImageData.COLLAGE_INITIAL_TEXT_FONT;
    	}
    	else
    	{
    		m_cObjData.m_cTextFont = Typeface.createFromAsset( m_cObjResources.getAssets(), CustomPickerDialog.m_cObjFonts[ m_cObjData.m_cTextFontIndex ] );
    	}
	}
	
	/**
	 * Releases the resources held by this item.
	 */
	public void shutDown()
	{
		// After this call, the item holds no data, drawable, rects or background. Any further
		// draw, touch or save would dereference null.
		m_cObjData.shutDown();
		m_cObjData = null;
		
		m_cObjBMPDrawable = null;
		m_cObjDrawableRect = null;
		
		m_cObjContext = null;
		m_cObjCustomImageBack = null;
		m_cObjResources = null;
	}
}
