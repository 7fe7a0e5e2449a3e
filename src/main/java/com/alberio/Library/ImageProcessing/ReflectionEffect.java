package com.alberio.Library.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.io.File;

import com.CyvoVex.UI.FrameWork.OperationManager;
import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;

public final class ReflectionEffect extends ImageProcessingBaseClass 
{
	private final int REFLECTION_GAP = 4;
	
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
	}
	
	/**
	 * Shrinks the image to two thirds through OperationManager, for example 300x600 to 200x400. It
	 * returns a mutable ARGB_8888 copy and updates the stored size from that copy.
	 */
	private Bitmap getResizedImage()
	{
		// The full-size source is freed before the resized file is decoded, so both are not held
		// at once.
		m_cObjSourceBitmap.recycle();
		m_cObjSourceBitmap = null;
		System.gc();
		
		float lBitmapHeight = (float) (m_cBitmapHeight*2.0/3.0);
		float lBitmapWidth  = (float) (m_cBitmapWidth*2.0/3.0);
		
		OperationManager lObjManager = OperationManager.getInstance(null);
		
		// The resized image goes to a temporary file of its own, so the undo and redo stacks stay
		// as they were.
		String lResizedPath = lObjManager.resizeImage(lBitmapWidth, lBitmapHeight, lObjManager.getLastImage(),
				"ReflectionImage", OperationManager.EDIT_IMAGE_TEMP_FOLDER_NAME);
		
		m_cObjSourceBitmap = BitmapFactory.decodeFile(lResizedPath);
		
		Bitmap lOriginalCopy = m_cObjSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

		// The size is taken from the decoded copy rather than the requested floats, since the
		// resize may round.
		m_cBitmapWidth  = lOriginalCopy.getWidth();
		m_cBitmapHeight = lOriginalCopy.getHeight();
		
		m_cObjSourceBitmap.recycle();
		m_cObjSourceBitmap = null;
		System.gc();
		
		// The resized file is only an intermediate, so it is removed once copied.
		new File(lResizedPath).delete();
		
		return lOriginalCopy;
	}
		
	public void ProcessImageInternal() 
	{
		Bitmap lOriginalCopy = getResizedImage();
		
	    // Setup a canvas to hold the original plus room for the reflection  
	    m_cObjResultbitmap =   
	        Bitmap.createBitmap(m_cBitmapWidth,   
	        					m_cBitmapHeight + REFLECTION_GAP + m_cBitmapHeight/2,   
	        					Bitmap.Config.ARGB_8888);  
	    
	    m_cObjCanvas = new Canvas(m_cObjResultbitmap);  
	    
	    // Draw the original image on the upper part of the canvas  
	    m_cObjCanvas.drawBitmap(lOriginalCopy, 0, 0, null);  
	    
	    // Draw the gap between the image and its reflection  
	    m_cObjCanvas.drawRect(0, m_cBitmapHeight, m_cBitmapWidth, m_cBitmapHeight + REFLECTION_GAP, m_cObjPaint);    
	    
	    // Flipped bottom half of the image, drawn below the gap
	    Matrix m = new Matrix();  
	    m.preScale(1, -1);  
	    // Takes the bottom half, rows h/2 to h, and flips it so the image's bottom edge sits next
	    // to the gap.
	    Bitmap lReflectionImage = Bitmap.createBitmap(lOriginalCopy, 0,  
	              m_cBitmapHeight/2, m_cBitmapWidth, m_cBitmapHeight/2, m, false);  
	    m_cObjCanvas.drawBitmap(lReflectionImage, 0, m_cBitmapHeight + REFLECTION_GAP, null);  
	    
	    // Fade the reflection out towards the bottom
	    LinearGradient shader = new LinearGradient(0,  
	        lOriginalCopy.getHeight(), 0,   
	        m_cObjResultbitmap.getHeight()+ REFLECTION_GAP,   
	        0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);  
	    
	    m_cObjPaint.setShader(shader);  
	    
	    // DST_IN keeps the existing pixels, scaled by the gradient's alpha, which fades the
	    // reflection.
	    m_cObjPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
	    
	    m_cObjCanvas.drawRect(0, m_cBitmapHeight, m_cBitmapWidth,   
	          m_cObjResultbitmap.getHeight()+ REFLECTION_GAP, m_cObjPaint);  
	    
	    // Both temporaries are recycled only after every draw that uses them.
	    lOriginalCopy.recycle();
	    lReflectionImage.recycle();
		
		if(null != m_cObjImageProcessListner)
		{
			m_cObjImageProcessListner.ImageProcessingDone(this);
		}
	}
};
