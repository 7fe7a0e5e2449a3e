/*
 * Multiplies one colour channel of each pixel by (1 + percent) and keeps the other channels and
 * alpha. setInformation stores the factor and the channel, ProcessImageInternal starts the base
 * class pass, and DoImageProcessing turns one packed pixel into new values for setImagePixel.
 */
package com.alberio.Library.ImageProcessing;

import android.graphics.Color;

import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class BoostEffect extends ImageProcessingBaseClass 
{	
	public static final int BOOST_TYPE_RED		= 1;
	public static final int BOOST_TYPE_GREEN	= 2;
	public static final int BOOST_TYPE_BLUE		= 3;	
	
	private float 	m_cPercent;
	/**
	 * Holds one of the BOOST_TYPE constants; any other value writes each pixel back unchanged.
	 */
	private int		m_cType;
	
	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, 
													String pObjImage, 
													float pPercent, 
													int pType)
	{
		super.setInformation(pObjListner, pObjImage);
		
		m_cPercent 	= pPercent;
		m_cType		= pType;
		
		return this;
	}
	
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue)
	{
		int lAlpha = Color.alpha(pPixelValue);					
			
		int lRed   = Color.red(pPixelValue);
		int lGreen = Color.green(pPixelValue);
		int lBlue  = Color.blue(pPixelValue); 
		
		if( BOOST_TYPE_RED == m_cType )
		{
			// A percent of 0.5 gives a factor of 1.5, so red 100 becomes 150 and red 200 becomes
			// 300, which is above the 0–255 channel range; the cast truncates any fraction.
			lRed = (int)(lRed*(m_cPercent+1.0f));
		}	
		else if(BOOST_TYPE_GREEN == m_cType )
		{
			lGreen  = (int)(lGreen*(m_cPercent+1.0f));
		}
		else if(BOOST_TYPE_BLUE  == m_cType )
		{
			lBlue = (int)(lBlue*(m_cPercent+1.0f));
		}		
		
		setImagePixel(pPixelNum, lAlpha, lRed, lGreen, lBlue);
	}

	public void ProcessImageInternal() 
	{
		startImageProcessing();
	}
};
