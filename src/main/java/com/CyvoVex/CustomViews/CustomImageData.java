/*
 * Holds the state of one collage element, either an item or the background: transform matrices,
 * the displayed image path, its rectangle, and its border and text settings. getImageViewMatrix
 * builds the drawn transform by applying the base matrix first and the supplementary matrix
 * second. zoomIn, zoomOut and postTranslate change only the supplementary matrix. saveCurrentState
 * and readCurrentState copy the fields to and from SharedPreferences. Item keys carry an index and
 * background keys are fixed. The drawing helpers paint the focus frame with its buttons, plain
 * borders and styled borders; after shutDown the matrix methods can no longer be called.
 */
package com.CyvoVex.CustomViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;

import com.CyvoVex.R;

/************************************************
 * 
 * This file is the data layer of collage image
 * 
 ************************************************/

public final class CustomImageData {

	//-------------------Const Values---------------------//
	//Border Style
	public static final int BORDER_STYLE_1 = 0;
	/**
	 * Style values run from 0 to 7 in steps of one, and drawSurroundingBorder switches on them. A
	 * value outside that range matches no case, so the border is drawn with the Paint's default
	 * color.
	 */
	public static final int BORDER_STYLE_2 = 1;
	public static final int BORDER_STYLE_3 = 2;
	public static final int BORDER_STYLE_4 = 3;
	public static final int BORDER_STYLE_5 = 4;
	public static final int BORDER_STYLE_6 = 5;
	public static final int BORDER_STYLE_7 = 6;
	public static final int BORDER_STYLE_8 = 7;
	
	//Text style ids
	public static final int TEXT_STYLE_BOLD = 201;
	public static final int TEXT_STYLE_ITALIC = 202;
	public static final int TEXT_STYLE_UNDERLINE = 203;
	
	//-----------------initial values-----------------//
	public static final int COLLAGE_INITIAL_TEXT_COLOR = Color.BLACK;
	/**
	 * readCurrentState falls back to this size when no text size was stored.
	 */
	public static final int COLLAGE_INITIAL_TEXT_SIZE = 15;
	public static final Typeface COLLAGE_INITIAL_TEXT_FONT = Typeface.SERIF;
	public static final float SCALE_RATE = 1.25f;
	
	
	//-------------------- Key Of Shared Preference ---------------//
	//Item Data
	private static String ITEM_SCALE_X_KEY = "ITEM_SCALE_X_%d";
	private static String ITEM_SCALE_Y_KEY = "ITEM_SCALE_Y_%d";
	private static String ITEM_IMAGE_PATH_KEY = "ITEM_IMAGE_PATH_%d";//m_cObjBitmapDisplayed
	private static String BG_IMAGE_PATH_KEY = "BG_IMAGE_PATH";
	private static String ITEM_CURRENT_RECT_LEFT_KEY = "ITEM_CURRENT_RECT_LEFT_%d";
	private static String ITEM_CURRENT_RECT_TOP_KEY = "ITEM_CURRENT_RECT_TOP_%d";
	private static String ITEM_CURRENT_RECT_RIGHT_KEY = "ITEM_CURRENT_RECT_RIGHT_%d";
	private static String ITEM_CURRENT_RECT_BOTTOM_KEY = "ITEM_CURRENT_RECT_BOTTOM_%d";	

	/**
	 * Background keys carry no index, so saving a second background overwrites the first.
	 */
	private static String BG_CURRENT_RECT_LEFT_KEY = "BG_CURRENT_RECT_LEFT";
	private static String BG_CURRENT_RECT_TOP_KEY = "BG_CURRENT_RECT_TOP";
	private static String BG_CURRENT_RECT_RIGHT_KEY = "BG_CURRENT_RECT_RIGHT";
	private static String BG_CURRENT_RECT_BOTTOM_KEY = "BG_CURRENT_RECT_BOTTOM";	
	
	private static String ITEM_THIS_WIDTH_KEY = "ITEM_THIS_WIDTH_%d";
	private static String ITEM_THIS_HEIGHT_KEY = "ITEM_THIS_HEIGHT_%d";
	private static String ITEM_MAX_ZOOM_KEY = "ITEM_MAX_ZOOM_%d";
	private static String ITEM_BORDER_COLOR_KEY = "ITEM_BORDER_COLOR_%d";
	private static String ITEM_BORDER_WIDTH_KEY = "ITEM_BORDER_WIDTH_%d";
	/**
	 * This key text follows a different pattern from its neighbours. Changing it would stop values
	 * already saved under the old text from being read.
	 */
	private static String ITEM_FONT_INDEX_KEY = "ITEM_FONT_INDEX_KEY_%d";
	/**
	 * Stores the alignment enum's name, and only items have it.
	 */
	private static String ITEM_TEXT_ALIGNMENT_KEY = "ITEM_TEXT_ALIGNMENT_%d";

	private static String BG_THIS_WIDTH_KEY = "BG_THIS_WIDTH";
	private static String BG_THIS_HEIGHT_KEY = "BG_THIS_HEIGHT";
	private static String BG_MAX_ZOOM_KEY = "BG_MAX_ZOOM";
	private static String BG_BORDER_COLOR_KEY = "BG_BORDER_COLOR";
	private static String BG_BORDER_WIDTH_KEY = "BG_BORDER_WIDTH";
		
	/**
	 * Despite its name, this key stores m_cBorderStyle.
	 */
	private static String ITEM_BORDER_STYLEWIDTH_KEY = "ITEM_BORDER_STYLEWIDTH_%d";
	private static String ITEM_BORDER_VALID_KEY = "ITEM_BORDER_VALID_%d";
	private static String ITEM_TEXT_COLOR_KEY = "ITEM_TEXT_COLOR_%d";
	private static String ITEM_TEXT_SIZE_KEY = "ITEM_TEXT_SIZE_%d";
	private static String ITEM_TEXT_KEY = "ITEM_TEXT_%d";
	private static String ITEM_TEXT_STYLE_KEY = "ITEM_TEXT_STYLE_%d";

	private static String BG_BORDER_STYLEWIDTH_KEY = "BG_BORDER_STYLEWIDTH";
	private static String BG_BORDER_VALID_KEY = "BG_BORDER_VALID";
	private static String BG_TEXT_COLOR_KEY = "BG_TEXT_COLOR";
	private static String BG_TEXT_SIZE_KEY = "BG_TEXT_SIZE";
	private static String BG_TEXT_KEY = "BG_TEXT";
	private static String BG_TEXT_STYLE_KEY = "BG_TEXT_STYLE";
	
	
	//---------------Basic Parameter-------------------//
	public Matrix m_cObjBaseMatrix = new Matrix();//record the base scale of the bitmap
	
	//the additional view matrix based on top of the base scale.
	//The whole view Matrix is decided by the base matrix multified by the SuppMatrix.
	//The total concat matrix would be the viewmatrix
	public Matrix m_cObjSuppMatrix = new Matrix();//the supporting matrix and not show
	/**
	 * Overwritten by every getImageViewMatrix call, which returns this same object each time.
	 */
	public Matrix m_cObjDisplayMatrix = new Matrix();//the concat matrix
	/**
	 * Stays 0 until assigned or read. While it is 0, zoomIn never zooms, because any non-negative
	 * scale passes its >= test.
	 */
	public float m_cMaxZoom;
	/**
	 * Image path. When null, both zoom methods return null and maxZoom returns 1.
	 */
	public String m_cObjBitmapDisplayed; 
	public Runnable m_cObjOnLayoutRunnable = null;
	/**
	 * Null after the default constructor until it is assigned or readCurrentState creates it.
	 * saveCurrentState and maxZoom dereference it.
	 */
	public Rect m_cObjCurrentRect;
	/**
	 * Scratch buffer that each getValue call overwrites.
	 */
	public float[] m_cMatrixValues = new float[9];
	/**
	 * A value of -1 marks the size as not known yet. readCurrentState falls back to 0 instead.
	 */
	public int m_cThisWidth = -1;
	public int m_cThisHeight = -1;
	
	//------------move-----------//
	public float m_cMovedY = 0;
	/**
	 * Reset to 0 by both constructors and by shutDown.
	 */
	public float m_cMovedX = 0;
	public float m_cLastY = 0;
	public float m_cLastX = 0;
	
	//------------Border-----------//
	public int m_cBorderColor;
	public int m_cBorderWidth;
	public int m_cBorderStyle;
	/**
	 * drawSurroundingBorder does not consult this flag, so callers must check it themselves.
	 */
	public boolean m_cBorderValid = false;
	
	//------------Text-----------//
	public String m_cText;
	public Typeface m_cTextFont;
	/**
	 * readCurrentState uses -1 when no index was stored.
	 */
	public int m_cTextFontIndex;
	public int m_cTextColor;
	public int m_cTextSize;
	public Layout.Alignment m_cAlignment;
	public int m_cTextStyle;
	
	//-------------Other Fixed Value---------------//
	public static final Layout.Alignment TEXT_ALIGNMENT_LEFT = Layout.Alignment.ALIGN_NORMAL;
	public static final Layout.Alignment TEXT_ALIGNMENT_CENTER = Layout.Alignment.ALIGN_CENTER;
	public static final Layout.Alignment TEXT_ALIGNMENT_RIGHT = Layout.Alignment.ALIGN_OPPOSITE;
	
	
	//-----------------constructor----------------------//
	public CustomImageData()
	{
		// Re-creates objects the field initializers already made. The base matrix stays identity,
		// max zoom stays 0 and the rect stays null.
		m_cObjSuppMatrix = new Matrix();
		m_cObjDisplayMatrix = new Matrix();
		m_cObjOnLayoutRunnable = null;	
		m_cMatrixValues = new float[9];	
		m_cThisWidth = -1;
		m_cThisHeight = -1;	
		m_cBorderValid = false;
		m_cMovedY = 0.0f;
		m_cMovedX = 0.0f;
		m_cLastY = 0.0f;
		m_cLastX = 0.0f;
	}//-----end of constructor
	
	
	/**
	 * Copies the supplementary matrix and the rect into new objects, and copies the border, text
	 * and size fields by reference or value. The base matrix, max zoom, text style, font index and
	 * move state are not copied and keep their defaults.
	 */
	public CustomImageData(CustomImageData pObjOtherData){
		
		m_cMatrixValues = new float[9];		
		
		//-----------------Base data------------------//
		m_cObjSuppMatrix = new Matrix(pObjOtherData.m_cObjSuppMatrix );
		m_cObjDisplayMatrix = new Matrix();		
		m_cObjOnLayoutRunnable = null;		
		m_cObjBitmapDisplayed = pObjOtherData.m_cObjBitmapDisplayed;
		m_cMovedY = 0.0f;
		m_cMovedX = 0.0f;
		m_cLastY = 0.0f;
		m_cLastX = 0.0f;
		
		//------------Border-----------//
		m_cBorderColor = pObjOtherData.m_cBorderColor;
		m_cBorderWidth = pObjOtherData.m_cBorderWidth;
		m_cBorderValid = pObjOtherData.m_cBorderValid;
		m_cBorderStyle = pObjOtherData.m_cBorderStyle ;
		
		//------------Text-----------//
		m_cTextColor = pObjOtherData.m_cTextColor;
		m_cTextSize = pObjOtherData.m_cTextSize;
		m_cTextFont = pObjOtherData.m_cTextFont;
		m_cText = pObjOtherData.m_cText;
		m_cAlignment = pObjOtherData.m_cAlignment;
		
		//--------rect-------------//
		m_cObjCurrentRect = new Rect(pObjOtherData.m_cObjCurrentRect);
		m_cThisWidth = pObjOtherData.m_cThisWidth;
		m_cThisHeight = pObjOtherData.m_cThisHeight;
		
	};// ---end of construct function












	//-------------support functions-------------------//
	public float getValue(Matrix matrix, int whichValue) {
		// Index with the Matrix constants such as MSCALE_X. The shared buffer means the returned
		// float is read before any other getValue call can overwrite it.
		matrix.getValues(m_cMatrixValues);
		return m_cMatrixValues[whichValue];
	}//---end of getValue
	

	
	public float getScale(Matrix matrix) {
		// MSCALE_X equals the horizontal scale only while the matrix has no rotation or skew.
		return getValue(matrix, Matrix.MSCALE_X);
	}//---end of getScale
	
	
	public float getScale() {
		// Measures the supplementary scale alone and ignores the base matrix.
		return getScale(m_cObjSuppMatrix);
	}//---end of getScale
	
	



	public Matrix zoomIn(float rate, float pViewWidth, float pViewHeight) {
		// The check runs before scaling, so the scale can pass the limit by one step. With a max
		// of 20, a scale of 19 and a rate of 1.25, the scale becomes 23.75.
		if (getScale() >= m_cMaxZoom) {
			return null;// Don't let the user zoom into the molecular level.
		}
		if (m_cObjBitmapDisplayed == null) {
			return null;
		}

		// Pivoting on the view centre keeps that point fixed: an 800x600 view pivots at 400,300.
		float cx = pViewWidth / 2F;
		float cy = pViewHeight / 2F;

		// postScale applies after the translations already in the matrix, so earlier panning is
		// scaled about the centre as well.
		m_cObjSuppMatrix.postScale(rate, rate, cx, cy);
		return getImageViewMatrix();
	}//---end of zoomIn

	
	
	
	public Matrix zoomOut(float rate, float pViewWidth, float pViewHeight) {
		if (m_cObjBitmapDisplayed == null) {
			return null;
		}

		float cx = pViewWidth / 2F;
		float cy = pViewHeight / 2F;

		// Zoom out to at most 1x.
		Matrix tmp = new Matrix(m_cObjSuppMatrix);
		tmp.postScale(1F / rate, 1F / rate, cx, cy);

		// setScale replaces the whole matrix and drops any pan. With a scale of 1.1 and a rate of
		// 1.25 the test gives 0.88, so the scale resets to exactly 1.
		if (getScale(tmp) < 1F) {
			m_cObjSuppMatrix.setScale(1F, 1F, cx, cy);
		} else {
			m_cObjSuppMatrix.postScale(1F / rate, 1F / rate, cx, cy);
		}
		return getImageViewMatrix();
	}//---end of zoomOut
	

	
	/**
	 * Draws nothing without focus. With focus it draws a dashed blue frame and, if asked, icons
	 * pinned to three of the rect's corners at their intrinsic size.
	 */
	public void DrawFocusRect(Canvas pObjCanvas, boolean pHasFocus , Rect pObjRect , Context pContext , boolean pDrawButons , boolean pHideDelete){
		if(pHasFocus == true){
			Paint lObjPaint = new Paint();
			lObjPaint.setAntiAlias(true);
			lObjPaint.setColor(Color.BLUE);
			lObjPaint.setStrokeWidth(2);
			// Five pixels on and five off, with a phase of 1.
			DashPathEffect lObjDashPath = new DashPathEffect(new float[] { 5, 5 }, 1);
			lObjPaint.setPathEffect(lObjDashPath);
			lObjPaint.setStyle(Paint.Style.STROKE);
			pObjCanvas.drawRect(pObjRect, lObjPaint);
			
			if(pDrawButons == true){
				
				Rect lObjRect = new Rect();
	
				//Rotate button
				Drawable lObjDrawable = pContext.getResources().getDrawable(R.drawable.rotate_collage);
				lObjRect.left = pObjRect.left;
				lObjRect.top = pObjRect.top;
				lObjRect.right = lObjRect.left + lObjDrawable.getIntrinsicWidth();
				lObjRect.bottom = lObjRect.top + lObjDrawable.getIntrinsicHeight();
				lObjDrawable.setBounds(lObjRect);
				lObjDrawable.draw(pObjCanvas);
				
				//Delete button
				if(pHideDelete == false){
					lObjDrawable = pContext.getResources().getDrawable(R.drawable.delete_image);
					lObjRect.left = pObjRect.left + pObjRect.width() - lObjDrawable.getIntrinsicWidth();
					lObjRect.top = pObjRect.top;
					lObjRect.right = lObjRect.left + lObjDrawable.getIntrinsicWidth();
					lObjRect.bottom = lObjRect.top + lObjDrawable.getIntrinsicHeight();
					lObjDrawable.setBounds(lObjRect);
					lObjDrawable.draw(pObjCanvas);
				}
				
				//Resize Button
				lObjDrawable = pContext.getResources().getDrawable(R.drawable.resize_collage);		
				lObjRect.left = pObjRect.left + pObjRect.width() - lObjDrawable.getIntrinsicWidth();
				lObjRect.top = pObjRect.top + pObjRect.height() - lObjDrawable.getIntrinsicHeight();
				lObjRect.right = lObjRect.left + lObjDrawable.getIntrinsicWidth();
				lObjRect.bottom = lObjRect.top + lObjDrawable.getIntrinsicHeight();
				lObjDrawable.setBounds(lObjRect);
				lObjDrawable.draw(pObjCanvas);
				
			}
			
			
		}
	}
	
	
	
	
	
	/**
	 * A stroke is centred on the rect edges, so with a width of 10 about 5 pixels fall outside the
	 * rect.
	 */
	public void DrawImageBorder(Canvas pObjCanvas , Rect pObjRect, int pBorderWidth , int pBorderColor){
		
		Paint lObjPaint = new Paint();
		lObjPaint.setAntiAlias(true);
		lObjPaint.setColor(pBorderColor);
		lObjPaint.setStrokeWidth(pBorderWidth);
		lObjPaint.setStyle(Paint.Style.STROKE);
		pObjCanvas.drawRect(pObjRect, lObjPaint);
		
	}//----end of DrawBorder	
	
	
	
	
	
	
	/**
	 * Post-translation works in screen space after any existing zoom, so the offset is not scaled
	 * by it.
	 */
	public void postTranslate(float pX, float pY) {
		
		
		m_cObjSuppMatrix.postTranslate(pX, pY);
		
		
		
	}//----end of postTranslate 
	
	
	
	
	
	
	/**
	 * The scale of 1 and translation of 0 leave the reset identity unchanged, so the result is
	 * always identity.
	 */
	public void getProperBaseMatrix(Matrix pObjMatrix) {
		
		
		
		pObjMatrix.reset();
		pObjMatrix.postScale(1.0f, 1.0f);
		
		pObjMatrix.postTranslate(0.0f, 0.0f);

	}//---end of getProperBaseMatrix    
	
	
	
	public Matrix getImageViewMatrix() {
        // The final matrix is computed as the concatenation of the base matrix
        // and the supplementary matrix.
        m_cObjDisplayMatrix.set(m_cObjBaseMatrix);
        
        // postConcat maps points through the base matrix first and the supplementary matrix
        // second.
        m_cObjDisplayMatrix.postConcat(m_cObjSuppMatrix);
        
        return m_cObjDisplayMatrix;
    }//---end of Matrix getImageViewMatrix
	
	
		
	
	
	
	//---------------Zoom max multiply is restricted here------------//
	public float maxZoom() {
        // Only computes the limit. Callers must store it in m_cMaxZoom for zoomIn to use it.
        if (m_cObjBitmapDisplayed == null) {
            return 1F;
        }

        
        // Needs m_cObjCurrentRect set and m_cThisWidth and m_cThisHeight above zero. At 0 the
        // float division gives Infinity or NaN. Example: a 400x300 rect in an 800x600 view gives
        // 0.5 and 0.5, so the result is 20.
        float fw = (float) (m_cObjCurrentRect.right - m_cObjCurrentRect.left) / (float) m_cThisWidth;
        
        float fh = (float) (m_cObjCurrentRect.bottom - m_cObjCurrentRect.top) / (float) m_cThisHeight;
        
        // Multiplies the larger of the two fill ratios by 40.
        return Math.max(fw, fh) * 40;
    }//---endof function maxZoom
	
	





	
	
	/**
	 * Returns the save count from before save(), so the caller can pass it to restoreToCount to
	 * undo both the translation and the rotation.
	 */
	public int saveCanvaseWithRotate(Canvas pObjCanvas , Rect pObjRect , int pRotation){
		int lSaveCount = pObjCanvas.getSaveCount();
        pObjCanvas.save();
        // Moves the origin to the rect's corner, so the rotation pivot below is given in
        // rect-local coordinates.
        pObjCanvas.translate(pObjRect.left, pObjRect.top);
        
        Matrix lObjMatrix = new Matrix();
        getProperBaseMatrix(lObjMatrix);
        // Integer division: a width of 201 puts the pivot at x 100.
        lObjMatrix.postRotate(pRotation, (pObjRect.width()/2), (pObjRect.height()/2));
        pObjCanvas.concat(lObjMatrix);//applies the specified Matrix to the current CTM.
        return lSaveCount;
	}//----end of saveCanvaseWithRotate
	
	
	
	/**
	 * Builds a Paint from m_cBorderWidth, m_cBorderColor and m_cBorderStyle, then strokes pObjRect
	 * with it.
	 */
	public void drawSurroundingBorder(Canvas pObjCanvas , Rect pObjRect){
		//-----------------Get Pen----------------//

		Paint lObjPaint = new Paint();
		// The third style's tile, freed once the border is drawn
		Bitmap bm = null;
		lObjPaint.setAntiAlias(true);
		lObjPaint.setStrokeWidth(m_cBorderWidth);
		lObjPaint.setStyle(Paint.Style.STROKE);
		
		switch(m_cBorderStyle){
		case BORDER_STYLE_1:
			lObjPaint.setColor(m_cBorderColor);
			break;
		case BORDER_STYLE_2:{
			
			int[] colors = new int[4];   
			colors[0] = m_cBorderColor;
			colors[1] = Color.GREEN;
			colors[2] = m_cBorderColor;
			colors[3] = Color.RED;
			// The sweep centre is fixed at 150,25 in canvas coordinates, not at the rect centre.
			// With null positions the four colors are spaced evenly around the circle.
			Shader s1 = new SweepGradient(150, 25, colors, null);
			lObjPaint.setShader(s1);
			
		}
			break;
		case BORDER_STYLE_3:
		{
			final int[] colors = new int[4];
			colors[0] = m_cBorderColor;
			colors[1] = Color.GREEN;
			colors[2] = Color.BLUE;
			// colors[3] is never set and stays 0, so the fourth pixel of the 2x2 tile is fully
			// transparent.
			bm = Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.ARGB_8888);
		    // The 2x2 tile repeats horizontally and is mirrored vertically, which gives a small
		    // checker pattern.
		    Shader lObjShader = new BitmapShader(bm, Shader.TileMode.REPEAT,
		                                            Shader.TileMode.MIRROR);
		    lObjPaint.setShader(lObjShader);
		}
			break;
		case BORDER_STYLE_4:{
            
			int[] colors = new int[3];
			// The border color sits between two fixed opaque colors.
			colors[0] = 0xFFB1E23A;
			colors[1] = m_cBorderColor;
			colors[2] = 0xFF7941EA;
	        // The gradient runs along the diagonal from 0,0 to 50,50, and MIRROR reverses it every
	        // 50 units, so there are no hard seams.
	        Shader lObjShader = new LinearGradient(0, 0, 50, 50,
	                colors, null, Shader.TileMode.MIRROR);
	        lObjPaint.setShader(lObjShader);
			
		}
			break;
		case BORDER_STYLE_5:{
			int[] colors = new int[3];
			colors[0] = m_cBorderColor;
			colors[1] = Color.GREEN;
			colors[2] = Color.BLUE;
	        // REPEAT, unlike MIRROR, jumps from blue straight back to the border color at every
	        // tile edge.
	        Shader lObjShader = new LinearGradient(0, 0, 50, 50,
	                colors, null, Shader.TileMode.REPEAT);
	        lObjPaint.setShader(lObjShader);
	        
		}
		break;
		case BORDER_STYLE_6:{
	        
	        // The outer effect applies after the inner one, so the outline is first broken into
	        // jittered segments of about 10 pixels, offset by up to 4. The corners between them
	        // are then rounded with a radius of 4.
	        PathEffect	lObjEffectOne = new DiscretePathEffect(10, 4);//defines that ensure that each segment is within a maximum distance of the specified segmentLength away from the approximated path.
	        PathEffect	lObjEffectTwo = new CornerPathEffect(4);//It enables all corners of the path to be rounded by replacing sharp angles with curves
	        
	        //Set Color
	        lObjPaint.setColor(m_cBorderColor);
	        lObjPaint.setPathEffect(new ComposePathEffect(lObjEffectTwo, lObjEffectOne));
		}
		break;
		case BORDER_STYLE_7:
		{
			int[] colors = new int[4];
			colors[0] = m_cBorderColor;
			colors[1] = Color.GREEN;
			colors[2] = Color.BLUE;
			colors[3] = Color.RED;
			// Combines a sweep with red as its fourth color and the same jitter as style 6.
			Shader s1 = new SweepGradient(150, 25, colors, null);
			lObjPaint.setShader(s1);
				
			PathEffect	lObjEffectOne = new DiscretePathEffect(10, 4);
			PathEffect lObjEffectTwo = new CornerPathEffect(4);
			lObjPaint.setPathEffect(new ComposePathEffect(lObjEffectTwo, lObjEffectOne));
	        
		}
			break;
		case BORDER_STYLE_8:
		{
			 int[] colors = new int[3];
			 colors[0] = m_cBorderColor;
		     colors[1] = Color.GREEN;
		     colors[2] = Color.BLUE; 
		     Shader lObjShader = new LinearGradient(0, 0, 50, 50, colors, null, Shader.TileMode.MIRROR);
		     lObjPaint.setShader(lObjShader);
		  	        
		     // A deviation of 8 makes the edge twice as rough as styles 6 and 7.
		     PathEffect	lObjEffectOne = new DiscretePathEffect(10, 8);//defines that ensure that each segment is within a maximum distance of the specified segmentLength away from the approximated path.
		     PathEffect	lObjEffectTwo = new CornerPathEffect(4);//It enables all corners of the path to be rounded by replacing sharp angles with curves
		        
		     lObjPaint.setPathEffect(new ComposePathEffect(lObjEffectTwo, lObjEffectOne));
		  		
		}
		
		break;
		}//---end of switch
		
		//------------Draw the border-------------//
		pObjCanvas.drawRect(pObjRect, lObjPaint);
		// The tile is freed only after drawRect has used the shader.
		if(bm != null)
		    bm.recycle();
		
	}//----end of drawSurroundingBorder
	
	
	
	
	/**
	 * Only writes into the editor, so the caller must commit or apply it. m_cObjCurrentRect must
	 * be non-null, and for items m_cAlignment must be too.
	 */
	public void saveCurrentState(int pIndex , boolean pIsItem,  SharedPreferences.Editor pObjEditor){
		
		if(pIsItem == true){
			// Only the base matrix's scale is written.
			pObjEditor.putFloat(String.format(ITEM_SCALE_X_KEY, pIndex), getValue(m_cObjBaseMatrix , Matrix.MSCALE_X));
			pObjEditor.putFloat(String.format(ITEM_SCALE_Y_KEY, pIndex), getValue(m_cObjBaseMatrix , Matrix.MSCALE_Y));
			
			
			pObjEditor.putString(String.format(ITEM_IMAGE_PATH_KEY, pIndex), m_cObjBitmapDisplayed);
			
			pObjEditor.putInt(String.format(ITEM_CURRENT_RECT_LEFT_KEY, pIndex), m_cObjCurrentRect.left);
			pObjEditor.putInt(String.format(ITEM_CURRENT_RECT_TOP_KEY, pIndex), m_cObjCurrentRect.top);
			pObjEditor.putInt(String.format(ITEM_CURRENT_RECT_RIGHT_KEY, pIndex), m_cObjCurrentRect.right);
			pObjEditor.putInt(String.format(ITEM_CURRENT_RECT_BOTTOM_KEY, pIndex), m_cObjCurrentRect.bottom);
			pObjEditor.putInt(String.format(ITEM_THIS_WIDTH_KEY, pIndex), m_cThisWidth);
			pObjEditor.putInt(String.format(ITEM_THIS_HEIGHT_KEY, pIndex), m_cThisHeight);
			
			pObjEditor.putFloat(String.format(ITEM_MAX_ZOOM_KEY, pIndex), m_cMaxZoom);
			pObjEditor.putInt(String.format(ITEM_BORDER_COLOR_KEY, pIndex), m_cBorderColor);
			pObjEditor.putInt(String.format(ITEM_BORDER_WIDTH_KEY, pIndex), m_cBorderWidth);
			
			pObjEditor.putInt(String.format(ITEM_BORDER_STYLEWIDTH_KEY, pIndex), m_cBorderStyle);
			pObjEditor.putBoolean(String.format(ITEM_BORDER_VALID_KEY, pIndex), m_cBorderValid);
			pObjEditor.putInt(String.format(ITEM_TEXT_COLOR_KEY, pIndex), m_cTextColor);
			pObjEditor.putInt(String.format(ITEM_TEXT_SIZE_KEY, pIndex), m_cTextSize);
			pObjEditor.putString(String.format(ITEM_TEXT_KEY, pIndex), m_cText);
			pObjEditor.putInt(String.format(ITEM_TEXT_STYLE_KEY, pIndex), m_cTextStyle);
			pObjEditor.putInt(String.format(ITEM_FONT_INDEX_KEY, pIndex), m_cTextFontIndex);
			// The enum name round-trips through valueOf in readCurrentState.
			pObjEditor.putString(String.format(ITEM_TEXT_ALIGNMENT_KEY, pIndex), m_cAlignment.toString());
			
		}else{
			// The background saves no scale, font index or alignment.
			pObjEditor.putString(BG_IMAGE_PATH_KEY, m_cObjBitmapDisplayed);
			
			pObjEditor.putInt(BG_CURRENT_RECT_LEFT_KEY, m_cObjCurrentRect.left);
			pObjEditor.putInt(BG_CURRENT_RECT_TOP_KEY, m_cObjCurrentRect.top);
			pObjEditor.putInt(BG_CURRENT_RECT_RIGHT_KEY, m_cObjCurrentRect.right);
			pObjEditor.putInt(BG_CURRENT_RECT_BOTTOM_KEY, m_cObjCurrentRect.bottom);
			pObjEditor.putInt(BG_THIS_WIDTH_KEY, m_cThisWidth);
			pObjEditor.putInt(BG_THIS_HEIGHT_KEY, m_cThisHeight);
			
			pObjEditor.putFloat(BG_MAX_ZOOM_KEY, m_cMaxZoom);
			pObjEditor.putInt(BG_BORDER_COLOR_KEY, m_cBorderColor);
			pObjEditor.putInt(BG_BORDER_WIDTH_KEY, m_cBorderWidth);
			
			pObjEditor.putInt(BG_BORDER_STYLEWIDTH_KEY, m_cBorderStyle);
			pObjEditor.putBoolean(BG_BORDER_VALID_KEY, m_cBorderValid);
			pObjEditor.putInt(BG_TEXT_COLOR_KEY, m_cTextColor);
			pObjEditor.putInt(BG_TEXT_SIZE_KEY, m_cTextSize);
			pObjEditor.putString(BG_TEXT_KEY, m_cText);
			pObjEditor.putInt(BG_TEXT_STYLE_KEY, m_cTextStyle);
		}//---end of else
		
		
	}//----end of saveCurrentState
	
	
	/**
	 * Always replaces the rect with a new one. Missing keys fall back to the defaults given in
	 * each call.
	 */
	public void readCurrentState(int pIndex , boolean pIsItem, SharedPreferences pObjPreference){
		
		m_cObjCurrentRect = new Rect();	
		
		if(pIsItem == true){
			float lScaleX = pObjPreference.getFloat(String.format(ITEM_SCALE_X_KEY, pIndex), 1.0f);
			float lScaleY = pObjPreference.getFloat(String.format(ITEM_SCALE_Y_KEY, pIndex), 1.0f);
			// Rebuilds the base matrix as a pure scale, so any earlier base transform is lost.
			getProperBaseMatrix(m_cObjBaseMatrix);
			m_cObjBaseMatrix.postScale(lScaleX, lScaleY);			
			
			// The current path is the fallback, so a missing key keeps the path already held.
			m_cObjBitmapDisplayed = pObjPreference.getString(String.format(ITEM_IMAGE_PATH_KEY, pIndex), m_cObjBitmapDisplayed);
			
			m_cObjCurrentRect.left = pObjPreference.getInt(String.format(ITEM_CURRENT_RECT_LEFT_KEY, pIndex), 0);
			m_cObjCurrentRect.top = pObjPreference.getInt(String.format(ITEM_CURRENT_RECT_TOP_KEY,pIndex), 0);
			m_cObjCurrentRect.right = pObjPreference.getInt(String.format(ITEM_CURRENT_RECT_RIGHT_KEY, pIndex), 0);
			m_cObjCurrentRect.bottom = pObjPreference.getInt(String.format(ITEM_CURRENT_RECT_BOTTOM_KEY, pIndex), 0);
			m_cThisWidth = pObjPreference.getInt(String.format(ITEM_THIS_WIDTH_KEY, pIndex), 0);
			m_cThisHeight = pObjPreference.getInt(String.format(ITEM_THIS_HEIGHT_KEY, pIndex), 0);
			
			// A stored max of 0, or a missing one, blocks zoomIn.
			m_cMaxZoom = pObjPreference.getFloat(String.format(ITEM_MAX_ZOOM_KEY, pIndex), 0.0f);
			m_cBorderColor = pObjPreference.getInt(String.format(ITEM_BORDER_COLOR_KEY, pIndex), 0);
			m_cBorderWidth = pObjPreference.getInt(String.format(ITEM_BORDER_WIDTH_KEY, pIndex), 0);

			m_cBorderStyle = pObjPreference.getInt(String.format(ITEM_BORDER_STYLEWIDTH_KEY, pIndex), 0);
			m_cBorderValid = pObjPreference.getBoolean(String.format(ITEM_BORDER_VALID_KEY, pIndex), false);
			m_cTextColor = pObjPreference.getInt(String.format(ITEM_TEXT_COLOR_KEY, pIndex),0);
			m_cTextSize = pObjPreference.getInt(String.format(ITEM_TEXT_SIZE_KEY, pIndex), COLLAGE_INITIAL_TEXT_SIZE);
			m_cText = pObjPreference.getString(String.format(ITEM_TEXT_KEY, pIndex), null);
			m_cTextStyle = pObjPreference.getInt(String.format(ITEM_TEXT_STYLE_KEY, pIndex), 0);
			m_cTextFontIndex = pObjPreference.getInt(String.format(ITEM_FONT_INDEX_KEY, pIndex), -1);
			
			String lAlignmentName = pObjPreference.getString(String.format(ITEM_TEXT_ALIGNMENT_KEY, pIndex), null);
			if(lAlignmentName == null){
				m_cAlignment = Layout.Alignment.ALIGN_NORMAL;
			}else{
				// valueOf throws IllegalArgumentException for a name that is not an Alignment
				// constant.
				m_cAlignment = Layout.Alignment.valueOf(lAlignmentName);
			}
			
			
		}else{
			

			// The background branch leaves the base matrix, font index and alignment as they were.
			m_cObjBitmapDisplayed = pObjPreference.getString(BG_IMAGE_PATH_KEY, m_cObjBitmapDisplayed);
			m_cObjCurrentRect.left = pObjPreference.getInt(BG_CURRENT_RECT_LEFT_KEY, 0);
			m_cObjCurrentRect.top = pObjPreference.getInt(BG_CURRENT_RECT_TOP_KEY,0);
			m_cObjCurrentRect.right = pObjPreference.getInt(BG_CURRENT_RECT_RIGHT_KEY, 0);
			m_cObjCurrentRect.bottom = pObjPreference.getInt(BG_CURRENT_RECT_BOTTOM_KEY, 0);

			m_cThisWidth = pObjPreference.getInt(BG_THIS_WIDTH_KEY, 0);
			m_cThisHeight = pObjPreference.getInt(BG_THIS_HEIGHT_KEY, 0);
			
			m_cMaxZoom = pObjPreference.getFloat(BG_MAX_ZOOM_KEY, 0.0f);
			m_cBorderColor = pObjPreference.getInt(BG_BORDER_COLOR_KEY, 0);
			m_cBorderWidth = pObjPreference.getInt(BG_BORDER_WIDTH_KEY, 0);
					
			m_cBorderStyle = pObjPreference.getInt(BG_BORDER_STYLEWIDTH_KEY,0);
			m_cBorderValid = pObjPreference.getBoolean(BG_BORDER_VALID_KEY, false);
			m_cTextColor = pObjPreference.getInt(BG_TEXT_COLOR_KEY, 0);
			m_cTextSize = pObjPreference.getInt(BG_TEXT_SIZE_KEY, COLLAGE_INITIAL_TEXT_SIZE);
			m_cText = pObjPreference.getString(BG_TEXT_KEY, null);
			m_cTextStyle = pObjPreference.getInt(BG_TEXT_STYLE_KEY, 0);
			
			
		}//----end of if
		
	}//----end of readCurrentState
	
	
	
	/**
	 * Nulls the matrices and the scratch buffer, so getValue, both zoom methods and
	 * getImageViewMatrix throw NullPointerException afterwards. The path, rect and text fields are
	 * left as they were.
	 */
	public void shutDown(){
		m_cObjBaseMatrix = null;
		m_cObjSuppMatrix = null;
		m_cObjDisplayMatrix = null;
		m_cObjOnLayoutRunnable = null;
		m_cMatrixValues = null;
		m_cThisWidth = -1;
		m_cThisHeight = -1;	
		m_cBorderValid = false;
		m_cMovedY = 0.0f;
		m_cMovedX = 0.0f;
		m_cLastY = 0.0f;
		m_cLastX = 0.0f;
		
	}
	
	
	
	
}
