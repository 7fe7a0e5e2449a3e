/*
 * Mirrors the image top to bottom. ProcessImageInternal copies the source into a mutable ARGB_8888
 * bitmap, recycles and clears the source, builds m_cObjResultbitmap from the copy through a
 * mirroring matrix, then notifies any listener.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;

public final class FlipVertically extends ImageProcessingBaseClass 
{
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
	}
	
	public void ProcessImageInternal() 
	{
		Bitmap lOriginalCopy = m_cObjSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		m_cObjSourceBitmap.recycle();
		// From here the source field is null, so nothing later in the pass may read it.
		m_cObjSourceBitmap = null;
		
		Matrix lObjMatrix = new Matrix();
		
		lObjMatrix.setTranslate(10.0f, m_cBitmapHeight*2+10+m_cBitmapWidth);
		// With preScale, the y-mirror is applied before the translation.
		lObjMatrix.preScale(1.0f, -1f);
		
		m_cObjResultbitmap = Bitmap.createBitmap(lOriginalCopy, 0, 0, m_cBitmapWidth, m_cBitmapHeight, lObjMatrix, true);
		
		m_cObjCanvas = new Canvas(lOriginalCopy);
		m_cObjCanvas.drawBitmap(m_cObjResultbitmap, 0, 0, m_cObjPaint);
		
		lOriginalCopy.recycle();
		
		if(null != m_cObjImageProcessListner)
		{
			m_cObjImageProcessListner.ImageProcessingDone(this);
		}
	}
};
