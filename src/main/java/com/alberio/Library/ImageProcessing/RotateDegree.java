/*
 * Rotates the image by the angle in degrees given to setInformation. ProcessImageInternal builds a
 * filtered, rotated copy as m_cObjResultbitmap, leaves the source bitmap as it is and notifies any
 * listener.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class RotateDegree extends ImageProcessingBaseClass 
{
	private float m_cRotationDegree;
	
	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, 
												   String pObjImage,
												   float pDegree)
	{
		super.setInformation(pObjListner, pObjImage);
		
		m_cRotationDegree = pDegree;
		
		return this;
	}
	
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
	}
	
	public void ProcessImageInternal() 
	{
		Matrix lObjMatrix = new Matrix();
		
		// A scale of 1 by 1 keeps the size, so only the rotation affects the result.
		lObjMatrix.postScale(1.0f, 1.0f);
		lObjMatrix.postRotate(m_cRotationDegree);
		
		// The result's size is the bounding box of the rotated image, so 90 degrees turns a
		// 400×300 bitmap into 300×400.
		m_cObjResultbitmap = Bitmap.createBitmap(m_cObjSourceBitmap, 0, 0, m_cBitmapWidth, m_cBitmapHeight, lObjMatrix, true);
		
		if(null != m_cObjImageProcessListner)
		{
			m_cObjImageProcessListner.ImageProcessingDone(this);
		}
	}
};
