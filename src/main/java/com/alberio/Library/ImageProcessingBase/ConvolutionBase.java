/*
 * Computes each output pixel as a 3x3 weighted sum of source pixels, divided by m_cFactor and
 * shifted by m_cOffset, with subclasses supplying the kernel and constants.
 */
package com.alberio.Library.ImageProcessingBase;

import android.graphics.Color;

public abstract class ConvolutionBase extends ImageProcessingBaseClass {

	protected static final int SIZE = 3;

	protected double[][] m_cObjConvMatrix;

	protected double m_cFactor = 1;
	protected double m_cOffset = 1.0;

	public ConvolutionBase() {
		// Makes the base class create the result bitmap up front and trim the last block column
		// and row by two pixels, so that every 3x3 window stays in bounds.
		m_cIsUsingConvolution = true;
	}

	@Override
	protected void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue) {

		int lSumRed = 0;
		int lSumGreen = 0;
		int lSumBlue = 0;
		// (pPixelX, pPixelY) is the top-left corner of the window; the output goes to its centre,
		// so the outermost one-pixel border is never written.
		int lPixel = getPixel(pPixelX + 1, pPixelY + 1);
		int lAlpha = Color.alpha(lPixel);
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE; j++) {
				lPixel = getPixel(pPixelX + i, pPixelY + j);
				// i steps along x and j along y; every kernel used here is symmetric, so orientation
				// doesn't matter.
				lSumRed += Color.red(lPixel) * m_cObjConvMatrix[i][j];
				lSumGreen += Color.green(lPixel) * m_cObjConvMatrix[i][j];
				lSumBlue += Color.blue(lPixel) * m_cObjConvMatrix[i][j];
			}
		}

		// setImagePixel clamps each channel to 0..255 after this scaling.
		int lRed = (int) ((lSumRed / m_cFactor) + m_cOffset);
		int lGreen = (int) ((lSumGreen / m_cFactor) + m_cOffset);
		int lBlue = (int) ((lSumBlue / m_cFactor) + m_cOffset);
		setImagePixel(pPixelX + 1, pPixelY + 1, lAlpha, lRed, lGreen, lBlue);
	}

}
