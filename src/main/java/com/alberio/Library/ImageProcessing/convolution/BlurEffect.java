/*
 * Gives the inherited convolution a 3x3 kernel weighted towards the centre, a factor of 16 and no
 * offset, then starts processing with startImageProcessing.
 */
package com.alberio.Library.ImageProcessing.convolution;

import com.alberio.Library.ImageProcessingBase.ConvolutionBase;

public final class BlurEffect extends ConvolutionBase {

	private static final double[][] m_cBlurConfig = new double[][] { { 1, 2, 1 }, { 2, 4, 2 }, { 1, 2, 1 } };

	@Override
	public void ProcessImageInternal() {
		m_cObjConvMatrix = m_cBlurConfig;
		// The weights sum to 16, so the result is a mean weighted towards the centre.
		m_cFactor = 16;
		m_cOffset = 0;
		startImageProcessing();
	}

}
