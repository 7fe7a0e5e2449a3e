/*
 * Blurs with a 3x3 kernel of ones whose centre weight is the caller's value, producing a weighted
 * mean of each neighbourhood.
 */
package com.alberio.Library.ImageProcessing.convolution;

import com.alberio.Library.ImageProcessingBase.ConvolutionBase;
import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class SmoothEffect extends ConvolutionBase {

	private static final double[][] m_cSmoothConfig = new double[][] { { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 } };

	private double m_cSmoothPerc;

	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, String pObjImage, double pPerc) {

		super.setInformation(pObjListner, pObjImage);
		m_cSmoothPerc = pPerc;

		return this;
	}

	@Override
	public void ProcessImageInternal() {
		m_cSmoothConfig[1][1] = m_cSmoothPerc;
		m_cObjConvMatrix = m_cSmoothConfig;
		// The factor equals the kernel sum (8 ones plus the centre), so a value of 1 divides by 9
		// and gives a plain box average.
		m_cFactor = m_cSmoothPerc + 8;
		m_cOffset = 1.0;
		startImageProcessing();
	}

}
