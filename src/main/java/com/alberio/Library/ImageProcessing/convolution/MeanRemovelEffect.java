/*
 * Gives the inherited convolution a 3x3 sharpening kernel, nine times the centre less the eight
 * neighbours, a factor of 1 and no offset, then starts processing.
 */
package com.alberio.Library.ImageProcessing.convolution;

import com.alberio.Library.ImageProcessingBase.ConvolutionBase;

public final class MeanRemovelEffect extends ConvolutionBase {

	private static final double[][] m_cMeanRemovalConfig = new double[][] { { -1, -1, -1 }, { -1, 9, -1 }, { -1, -1, -1 } };

	@Override
	public void ProcessImageInternal() {
		m_cObjConvMatrix = m_cMeanRemovalConfig;
		// The weights sum to 1, so flat areas keep their value while edges are lifted.
		m_cFactor = 1;
		m_cOffset = 0;
		startImageProcessing();
	}

}
