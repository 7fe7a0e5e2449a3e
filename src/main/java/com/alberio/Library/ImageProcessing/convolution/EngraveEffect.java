/*
 * Gives the inherited convolution a 3x3 kernel that takes twice the top-left neighbour from twice
 * the centre, a factor of 1 and an offset of 127, then starts processing.
 */
package com.alberio.Library.ImageProcessing.convolution;

import com.alberio.Library.ImageProcessingBase.ConvolutionBase;

public final class EngraveEffect extends ConvolutionBase {

	private static final double[][] m_cEngraveConfig = new double[][] { { -2, 0, 0 }, { 0, 2, 0 }, { 0, 0, 0 } };

	@Override
	public void ProcessImageInternal() {
		m_cObjConvMatrix = m_cEngraveConfig;
		m_cFactor = 1;
		// The weights sum to zero along the diagonal, so flat areas give 0 and the offset lifts
		// them to mid grey.
		m_cOffset = 127;
		startImageProcessing();
	}

}
