/*
 * Scales the red, green and blue channels of an image by one factor through an Android colour
 * matrix, keeping alpha. setInformation stores the factor before ProcessImageInternal draws the
 * source through the filtered paint and notifies any listener.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class ChangeContrast extends ImageProcessingBaseClass 
{
	private float	m_cContrast;
	
	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, 
													String pObjImage, 
													float pContrast)
	{
		super.setInformation(pObjListner, pObjImage);
		
		m_cContrast = pContrast;
		
		return this;
	}

	/**
	 * Empty, since the colour matrix applied during the draw covers every pixel.
	 */
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
	}
	
	public void ProcessImageInternal() 
	{
		CreateMutableBitmap();
	    
	    ColorMatrix 				lObjColorMatrix 				= null;    
	    ColorMatrixColorFilter 		lObjColorMatrixColorFilter 		= null;
	    
	    lObjColorMatrix = new ColorMatrix();
	    // The scaling is about zero rather than mid-grey, with no offset. A factor of 1.5 turns
	    // 100 into 150 and clamps 200 to 255, and a factor of 0 gives black pixels that keep their
	    // alpha.
	    lObjColorMatrix.set(new float[] { m_cContrast, 	0, 					0, 					0, 		0, 
	                       				0, 					m_cContrast, 	0, 					0, 		0, 
	                       				0,					0, 					m_cContrast, 		0, 		0, 
	                       				0, 					0, 					0, 					1, 		0});
	   
	    lObjColorMatrixColorFilter = new ColorMatrixColorFilter(lObjColorMatrix);
	    m_cObjPaint.setColorFilter(lObjColorMatrixColorFilter);
	    m_cObjCanvas.drawBitmap(m_cObjSourceBitmap, 0, 0, m_cObjPaint);
	    
	    if(null != m_cObjImageProcessListner)
	    {
	    	m_cObjImageProcessListner.ImageProcessingDone(this);
	    }
	}	
};
