/*
 * Builds the photographic negative of an image one pixel at a time.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.Color;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;

public final class InvertEffect extends ImageProcessingBaseClass 
{
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
		int lAlpha = Color.alpha(pPixelValue);
						
		// Each channel is subtracted from 255, so 200 becomes 55 and 0 becomes 255; alpha is
		// copied unchanged.
		int lRed   = 255 - Color.red(pPixelValue);
		int lGreen = 255 - Color.green(pPixelValue);
		int lBlue  = 255 - Color.blue(pPixelValue); 
				
		setImagePixel(pPixelNum, lAlpha, lRed, lGreen, lBlue);
	}
	
	public void ProcessImageInternal() 
	{
		startImageProcessing();
	}
};
