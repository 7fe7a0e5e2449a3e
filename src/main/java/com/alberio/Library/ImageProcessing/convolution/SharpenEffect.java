/*
 * Sharpens with a 3x3 kernel whose centre weight is the caller's value and whose four edge weights
 * are -2.
 */
package com.alberio.Library.ImageProcessing.convolution;

import com.alberio.Library.ImageProcessingBase.ConvolutionBase;
import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;

public final class SharpenEffect extends ConvolutionBase {

	private static double[][] m_cSharphConfig = new double[][] { { 0, -2, 0 }, { -2, 50, -2 }, { 0, -2, 0 } };

	private double m_cSharpenPerc;

	/**
	 * Must run before ProcessImage, since ProcessImageInternal reads the stored value.
	 */
	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, String pObjImage, double pPerc) {

		super.setInformation(pObjListner, pObjImage);
		m_cSharpenPerc = pPerc;

		return this;
	}

	@Override
	public void ProcessImageInternal() {
		m_cSharphConfig[1][1] = m_cSharpenPerc;
		m_cObjConvMatrix = m_cSharphConfig;
		// The outer weights sum to -8, so the factor equals the kernel sum; with 50, a flat value
		// v gives 42v/42 = v before the offset is added.
		m_cFactor = m_cSharpenPerc - 8;
		startImageProcessing();
	}

}
