/*
 * Runs a pixel effect over an image file on background threads and reports the finished bitmap
 * through an ImageProcessingListner. ProcessImage decodes the file on a new thread; the subclass's
 * ProcessImageInternal then sets its parameters and calls startImageProcessing. That method copies
 * the pixels into m_cPixels, splits the image into a grid of rectangles and starts one
 * ImageBlockProcessor thread per rectangle, each calling DoImageProcessing on every pixel of its
 * block. A shared AtomicInteger lets the last thread to finish either publish the result or, if
 * cancelled, release the bitmaps.
 */
package com.alberio.Library.ImageProcessingBase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageProcessingBaseClass {

	protected final static int MIN_DIVIDE_CNT = 4;
	protected final static int MAX_DIVIDE_CNT = 4;

	protected int m_cMaxDivCount;
	protected int m_cMinDivCount;

	protected int m_cBitmapWidth;
	protected int m_cBitmapHeight;
	protected int m_cBlocksCnt;

	/**
	 * Written by cancelProcess from any thread and polled by every block thread.
	 */
	protected volatile boolean m_cCancelProcess;

	protected Canvas m_cObjCanvas;
	protected Paint m_cObjPaint;
	protected Bitmap.Config m_cObjConfig;
	protected Rect[] m_cObjImageBlocks;
	protected AtomicInteger m_cBalanceBlockCount;
	protected int[] m_cPixels;

	protected boolean m_cIsUsingConvolution;

	protected Bitmap m_cObjSourceBitmap;
	public Bitmap m_cObjResultbitmap;

	protected ImageProcessingListner m_cObjImageProcessListner;
	protected String m_cObjSourcePath;

	public ImageProcessingBaseClass() {
		DoInitialization();
	}

	private void DoInitialization() {

		m_cObjPaint = new Paint();
		m_cIsUsingConvolution = false;

		m_cMaxDivCount = MAX_DIVIDE_CNT;
		m_cMinDivCount = MIN_DIVIDE_CNT;
		// 4 x 4 gives 16 blocks, and 16 worker threads.
		m_cBlocksCnt = m_cMaxDivCount * m_cMinDivCount;

		m_cCancelProcess = false;

	}

	public void shutDown() {

		if (m_cObjSourceBitmap != null)
			m_cObjSourceBitmap.recycle();
		m_cObjSourceBitmap = null;

		if (m_cObjResultbitmap != null)
			m_cObjResultbitmap.recycle();
		m_cObjResultbitmap = null;

		m_cPixels = null;
		System.gc();
	}

	public ImageProcessingBaseClass setInformation(ImageProcessingListner pObjListner, String pObjImage) {

		m_cObjImageProcessListner = pObjListner;
		m_cObjSourcePath = pObjImage;
		return this;
	}

	protected void startImageProcessing() {

		int xCount, yCount;
		if (m_cBitmapWidth > m_cBitmapHeight) {
			xCount = m_cMaxDivCount;
			yCount = m_cMinDivCount;
		} else {
			xCount = m_cMinDivCount;
			yCount = m_cMaxDivCount;
		}

		m_cObjImageBlocks = new Rect[m_cBlocksCnt];
		int lRectIndex = 0;

		// Integer division leaves a remainder, which the last column or row takes; a width of 1003
		// gives blocks 250 wide, the last spanning 750 to 1003.
		int lWdthBlock = m_cBitmapWidth / xCount;
		int lHghtBlock = m_cBitmapHeight / yCount;

		for (int j = 0; j < yCount; j++) {

			for (int i = 0; i < xCount; i++) {

				m_cObjImageBlocks[lRectIndex] = new Rect();

				/* Left */
				m_cObjImageBlocks[lRectIndex].left = lWdthBlock * i;

				/* Right */
				if (i < xCount - 1) {
					m_cObjImageBlocks[lRectIndex].right = m_cObjImageBlocks[lRectIndex].left + lWdthBlock;
				} else {
					m_cObjImageBlocks[lRectIndex].right = m_cBitmapWidth;
				}

				/* Top */
				m_cObjImageBlocks[lRectIndex].top = lHghtBlock * j;

				/* Bottom */
				if (j < yCount - 1) {
					m_cObjImageBlocks[lRectIndex].bottom = m_cObjImageBlocks[lRectIndex].top + lHghtBlock;
				} else {
					m_cObjImageBlocks[lRectIndex].bottom = m_cBitmapHeight;
				}

				if (m_cIsUsingConvolution) {
					if (i == xCount - 1) {
						// Two pixels are the kernel size minus one, so that x + 2 and y + 2 stay
						// inside the image.
						m_cObjImageBlocks[lRectIndex].right -= (3 - 1);
					}

					if (j == yCount - 1) {
						m_cObjImageBlocks[lRectIndex].bottom -= (3 - 1);
					}
				}

				lRectIndex++;

			}
		}

		// Block threads read only this copy, so the source bitmap can be recycled here.
		m_cPixels = new int[m_cBitmapWidth * m_cBitmapHeight];
		m_cObjSourceBitmap.getPixels(m_cPixels, 0, m_cBitmapWidth, 0, 0, m_cBitmapWidth, m_cBitmapHeight);

		m_cObjSourceBitmap.recycle();
		m_cObjSourceBitmap = null;
		System.gc();

		// Each block thread decrements this once when it exits.
		m_cBalanceBlockCount = new AtomicInteger(m_cBlocksCnt);
		for (int i = 0; i < m_cBlocksCnt; i++) {

			ImageBlockProcessor lObjProc = new ImageBlockProcessor();
			lObjProc.m_cBlockIndex = i;
			lObjProc.start();
		}

	}

	public final void ProcessImage() {

		m_cCancelProcess = false;
		new Thread() {
			public void run() {

				System.gc();
				m_cObjSourceBitmap = BitmapFactory.decodeFile(m_cObjSourcePath);
				// A missing or undecodable source leaves nothing to process.
				if (m_cObjSourceBitmap == null)
					return;

				m_cBitmapWidth = m_cObjSourceBitmap.getWidth();
				m_cBitmapHeight = m_cObjSourceBitmap.getHeight();
				m_cObjConfig = m_cObjSourceBitmap.getConfig();

				// Convolution writes straight into this bitmap, and getPixel reads the untouched
				// m_cPixels, so neighbour reads never see results already written.
				if (m_cIsUsingConvolution) {
					m_cObjResultbitmap = Bitmap.createBitmap(m_cBitmapWidth, m_cBitmapHeight, m_cObjConfig);
				}

				ProcessImageInternal();

			};
		}.start();

	}

	protected void CreateMutableBitmap() {

		m_cObjResultbitmap = Bitmap.createBitmap(m_cBitmapWidth, m_cBitmapHeight, m_cObjConfig);
		m_cObjCanvas = new Canvas(m_cObjResultbitmap);

	}

	/**
	 * Writes into m_cPixels; the result bitmap is filled from that array once every block is done.
	 */
	protected void setImagePixel(int pPixelNum, int pAlpha, int pRed, int pGreen, int pBlue) {

		if (pRed < 0) {
			pRed = 0;
		}
		else if (pRed > 255) {
			pRed = 255;
		}

		if (pGreen < 0) {
			pGreen = 0;
		}
		else if (pGreen > 255) {
			pGreen = 255;
		}

		if (pBlue < 0) {
			pBlue = 0;
		}
		else if (pBlue > 255) {
			pBlue = 255;
		}

		m_cPixels[pPixelNum] = Color.argb(pAlpha, pRed, pGreen, pBlue);
	}

	/**
	 * Synchronized because all block threads write into the same result bitmap.
	 */
	protected synchronized void setImagePixel(int pPixelX, int pPixelY, int pAlpha, int pRed, int pGreen, int pBlue) {
		if (pRed < 0) {
			pRed = 0;
		}
		else if (pRed > 255) {
			pRed = 255;
		}

		if (pGreen < 0) {
			pGreen = 0;
		}
		else if (pGreen > 255) {
			pGreen = 255;
		}

		if (pBlue < 0) {
			pBlue = 0;
		}
		else if (pBlue > 255) {
			pBlue = 255;
		}

		m_cObjResultbitmap.setPixel(pPixelX, pPixelY, Color.argb(pAlpha, pRed, pGreen, pBlue));
	}

	protected int getPixel(final int pX, final int pY) {
		return m_cPixels[(m_cBitmapWidth * pY) + pX];
	}

	public void cancelProcess() {
		m_cCancelProcess = true;
	}

	protected abstract void ProcessImageInternal();

	protected abstract void DoImageProcessing(int pPixelX, int pPixelY, int pPixelNum, int pPixelValue);

	private final class ImageBlockProcessor extends Thread {

		int m_cBlockIndex;

		@Override
		public void run() {

			int lLeft = m_cObjImageBlocks[m_cBlockIndex].left;
			int lTop = m_cObjImageBlocks[m_cBlockIndex].top;
			int lRight = m_cObjImageBlocks[m_cBlockIndex].right;
			int lBottom = m_cObjImageBlocks[m_cBlockIndex].bottom;

			int lPixelX = 0;
			int lPixelY = 0;
			int lPixelNum = 0;
			int lPixelValue = 0;

			for (lPixelY = lTop; lPixelY < lBottom && !m_cCancelProcess; lPixelY++) {

				for (lPixelX = lLeft; lPixelX < lRight; lPixelX++) {

					lPixelNum = (m_cBitmapWidth * lPixelY) + lPixelX;

					lPixelValue = m_cPixels[lPixelNum];
					DoImageProcessing(lPixelX, lPixelY, lPixelNum, lPixelValue);

					// Checked after each pixel; the row loop stops on it too.
					if (m_cCancelProcess)
						break;
				}

			}

			// Only the thread that brings the count to zero runs this, after every block has
			// finished.
			if (m_cBalanceBlockCount.decrementAndGet() == 0) {

				if (!m_cCancelProcess) {
					
					if (!m_cIsUsingConvolution) {
						if (m_cObjResultbitmap == null)
							m_cObjResultbitmap = Bitmap.createBitmap(m_cBitmapWidth, m_cBitmapHeight, m_cObjConfig);

						m_cObjResultbitmap.setPixels(m_cPixels, 0, m_cBitmapWidth, 0, 0, m_cBitmapWidth, m_cBitmapHeight);
					}

					if (m_cObjImageProcessListner != null) {
						m_cObjImageProcessListner.ImageProcessingDone(ImageProcessingBaseClass.this);
					}
				} else {
					// A cancelled run frees both bitmaps, so no result is delivered.
					shutDown();
				}

			}

		}

	}

}
