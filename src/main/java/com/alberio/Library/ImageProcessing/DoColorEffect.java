/*
 * Rotates the hue of each pixel by a set angle while keeping its luma. setInformation turns the
 * degrees into fixed-point sine and cosine, and DoImageProcessing splits a pixel into luma and two
 * colour-difference terms, rotates those terms and rebuilds RGB.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.Color;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class DoColorEffect extends ImageProcessingBaseClass 
{
	private double	m_cAngle;
	/**
	 * Sine and cosine are scaled by 256 so the per-pixel maths stays in integers; 90 degrees gives
	 * sin 256 and cos 0.
	 */
	private int		m_cCos;
	private int		m_cSin;
	
	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, 
													String pObjImage, 
													int pDegree)
	{
		super.setInformation(pObjListner, pObjImage);
		
		m_cAngle = Math.toRadians(pDegree);
		m_cSin = (int) (256*Math.sin(m_cAngle));
		m_cCos = (int) (256*Math.cos(m_cAngle));
		
		return this;
	}
	
	public void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
		
		int lAlpha = Color.alpha(pPixelValue);					
		
		int lRed   = Color.red(pPixelValue);
		int lGreen = Color.green(pPixelValue);
		int lBlue  = Color.blue(pPixelValue); 
		
		int lRY, lBY, lY;
		
		 lRY = ( 70 * lRed - 59 * lGreen - 11 * lBlue ) / 100;
		 lBY = (-30 * lRed - 59 * lGreen + 89 * lBlue ) / 100;
		 lY  = ( 30 * lRed + 59 * lGreen + 11 * lBlue ) / 100;
		 
		 // At 0 degrees the terms pass through, giving back the input up to truncation. At 90
		 // degrees the red difference becomes B−Y and the blue difference becomes −(R−Y).
		 int lTempR = ( m_cSin * lBY + m_cCos * lRY ) / 256;
		 int lTempB = ( m_cCos * lBY - m_cSin * lRY ) / 256;
		 
		 // The luma weights tie the three differences together, and −0.30/0.59 ≈ −0.51 and
		 // −0.11/0.59 ≈ −0.19.
		 int lTempG = (-51 * lTempR - 19 * lTempB ) / 100;
		 
		 lRed 	= lY + lTempR;
		 lGreen = lY + lTempG;
		 lBlue 	= lY + lTempB;
		
		setImagePixel(pPixelNum, lAlpha, lRed, lGreen, lBlue);
	}

	public void ProcessImageInternal() 
	{
		startImageProcessing();
	}
};
