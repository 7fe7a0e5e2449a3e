/*
 * Callback invoked on a worker thread after all blocks finish uncancelled.
 */
package com.alberio.Library.ImageProcessingBase;

public interface ImageProcessingListner {
	public void ImageProcessingDone(ImageProcessingBaseClass processor);
}
