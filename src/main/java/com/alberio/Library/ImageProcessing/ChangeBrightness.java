/*
 * Brightens or darkens an image by adding one offset to its red, green and blue channels through
 * an Android colour matrix, leaving alpha alone. setInformation stores the offset, then
 * ProcessImageInternal draws the source through the filtered paint and notifies any listener.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class ChangeBrightness extends ImageProcessingBaseClass
{
	private float 				m_cBrightness;
	
	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, 
													String pObjImage,
													float pBrightness)
	{
		super.setInformation(pObjListner, pObjImage);
		
		m_cBrightness = pBrightness;
		
		return this;
	}
	
	/**
	 * Left empty because the colour matrix does the per-pixel work during the draw.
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
	    // The fifth column is an offset on the 0–255 scale. With 40, red 200 becomes 240 and red
	    // 230 is clamped to 255, and a negative value darkens.
	    lObjColorMatrix.set(new float[] {1, 	0, 		0, 		0, 		m_cBrightness, 
	                       					0, 		1, 		0, 		0, 		m_cBrightness, 
	                       					0, 		0, 		1,		0, 		m_cBrightness, 
	                       					0, 		0, 		0, 		1, 		0});
	   
	    lObjColorMatrixColorFilter = new ColorMatrixColorFilter(lObjColorMatrix);
	    m_cObjPaint.setColorFilter(lObjColorMatrixColorFilter);
	    m_cObjCanvas.drawBitmap(m_cObjSourceBitmap, 0, 0, m_cObjPaint);
	    
	    if(null != m_cObjImageProcessListner)
	    {
	    	m_cObjImageProcessListner.ImageProcessingDone(this);
	    }
	}
};
