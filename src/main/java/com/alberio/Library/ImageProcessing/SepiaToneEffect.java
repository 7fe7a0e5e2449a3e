/*
 * Tints an image by reducing each pixel to grey with fixed luma weights, then adding depth times a
 * per-channel tint. setInformation stores the depth, the tint and an alpha that replaces each
 * pixel's own alpha.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.Color;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class SepiaToneEffect extends ImageProcessingBaseClass 
{
	/**
	 * The three weights sum to 1, so the grey level stays within 0–255.
	 */
	private static final double GS_RED   = 0.3;
	private static final double GS_GREEN = 0.59;
	private static final double GS_BLUE  = 0.11;
	
	private float	m_cDepth;
	private double	m_cRed;
	private double	m_cGreen;
	private double	m_cBlue;
	private double  m_cAlpha;
	
	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, 
													String pObjImage, 
													float pDepth,
													double pAlpha,
													double pRed,
													double pGreen,
													double pBlue)
	{
		super.setInformation(pObjListner, pObjImage);
		
		m_cDepth = pDepth;
		m_cGreen = pGreen;
		m_cRed	 = pRed;
		m_cBlue	 = pBlue;
		m_cAlpha = pAlpha;		
		
		return this;
	}
	
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
		int lRed   = Color.red(pPixelValue);
		int lGreen = Color.green(pPixelValue);
		int lBlue  = Color.blue(pPixelValue);
		
		// Gray level, then tinted per channel
		lRed   = (int) (GS_RED   * lRed + GS_GREEN * lGreen + GS_BLUE * lBlue);
		lGreen = lRed;
		lBlue  = lRed;
		
		// A pixel (100,150,50) gives grey 124. With depth 20 and tint 2, 1, −1, the result is
		// (164,144,104).
		lRed   = (int)(lRed 	+ (m_cDepth * m_cRed));
		lGreen = (int) (lGreen  + (m_cDepth * m_cGreen));
		lBlue  = (int) (lBlue	+ (m_cDepth * m_cBlue));
		
		setImagePixel(pPixelNum, (int)m_cAlpha, lRed, lGreen, lBlue);
	}

	public void ProcessImageInternal() 
	{
		startImageProcessing();
	}
};
