package com.alberio.Library.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;

public final class HighlightEffect  extends ImageProcessingBaseClass 
{
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
	}
	
	public void ProcessImageInternal() 
	{
		// The result is 96 pixels wider and taller than the source to leave room for the blurred
		// glow around it.
		m_cObjResultbitmap = Bitmap.createBitmap(m_cObjSourceBitmap.getWidth()+96, 
											     m_cObjSourceBitmap.getHeight()+96, 
												 m_cObjSourceBitmap.getConfig());
		
		m_cObjCanvas = new Canvas(m_cObjResultbitmap);
		// Clears the new bitmap so only the glow and the image end up visible.
		m_cObjCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// The image and its glow are centred, so the glow has 48 pixels on every side.
		m_cObjCanvas.translate(48, 48);
		
		// Blur radius 15. The blur reaches the image only through extractAlpha, which uses this
		// paint.
		m_cObjPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));  
		
		int[] lOffsetXY = new int[2];  
		
		// Blurred alpha mask of the image, drawn in white behind it as a glow
		Bitmap lBitmapAlpha = m_cObjSourceBitmap.extractAlpha(m_cObjPaint, lOffsetXY);  
		Paint lPTAlphaColor = new Paint();  
		lPTAlphaColor.setColor( Color.WHITE);  
		m_cObjCanvas.drawBitmap(lBitmapAlpha,  lOffsetXY[0],  lOffsetXY[1],  lPTAlphaColor);  

		// The original is drawn last so it sits on top of the glow.
		m_cObjCanvas.drawBitmap(m_cObjSourceBitmap, 0, 0, null);
		
		// The mask is only needed for the draw above.
		lBitmapAlpha.recycle();
		
		if(null != m_cObjImageProcessListner)
		{
			m_cObjImageProcessListner.ImageProcessingDone(this);
		}

		
	}	
};
