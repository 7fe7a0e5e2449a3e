/*
 * Applies a fixed 3x3 emboss kernel whose weights sum to zero, so flat areas come out at the
 * offset 127, mid-grey.
 */
package com.alberio.Library.ImageProcessing.convolution;

import com.alberio.Library.ImageProcessingBase.ConvolutionBase;

public final class EmbossEffect extends ConvolutionBase {

	private static final double[][] m_cEmbossConfig = new double[][] { { -1, 0, -1 }, { 0, 4, 0 }, { -1, 0, -1 } };

	@Override
	public void ProcessImageInternal() {
		m_cObjConvMatrix = m_cEmbossConfig;
		m_cFactor = 1;
		m_cOffset = 127;
		startImageProcessing();
	}

}
