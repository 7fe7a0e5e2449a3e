/*
 * Turns an image grey by drawing the source through a colour matrix whose saturation is zero,
 * which puts each pixel's luminance into all three channels and keeps alpha. ProcessImageInternal
 * does the whole job and notifies any listener, so DoImageProcessing stays empty.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;

public final class GrayScaleEffect extends ImageProcessingBaseClass
{
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
	}
	
	public void ProcessImageInternal() 
	{
		CreateMutableBitmap();
	    
	    ColorMatrix 				lObjColorMatrix 				= null;    
	    ColorMatrixColorFilter 		lObjColorMatrixColorFilter 	= null;
	    
	    lObjColorMatrix = new ColorMatrix();
	    lObjColorMatrix.setSaturation(0.0f);
	   
	    lObjColorMatrixColorFilter = new ColorMatrixColorFilter(lObjColorMatrix);
	    m_cObjPaint.setColorFilter(lObjColorMatrixColorFilter);
	    m_cObjCanvas.drawBitmap(m_cObjSourceBitmap, 0, 0, m_cObjPaint);
	    
	    if(null != m_cObjImageProcessListner)
	    {
	    	m_cObjImageProcessListner.ImageProcessingDone(this);
	    }
	}
};
