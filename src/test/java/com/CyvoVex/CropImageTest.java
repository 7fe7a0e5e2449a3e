/*
 * Robolectric tests of the crop flow, run on a 40x20 image whose colour encodes each pixel's own
 * coordinates, so a pixel of the result tells where it came from. crop() picks the crop item and a
 * shape on the edit screen and waits until the edit screen has started the crop screen; the test
 * then builds CropImage from that intent, drives its frame with synthetic touches, presses Use or
 * Discard, and answer() hands the result back to the edit screen. Further tests cover saving with
 * no external storage, discard and Back, and the frame view's own rules: touches outside the
 * frame, the minimum size and an unreadable image.
 */
package com.CyvoVex;

import static com.CyvoVex.ConvolutionEffectsTest.editScreen;
import static com.CyvoVex.ConvolutionEffectsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alberio.Library.crop.CropImage;
import com.alberio.Library.crop.CropImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest
{
	/**
	 * The edit screen under test; openScreen sets it and crop and answer need it, so each test
	 * that uses them calls openScreen first.
	 */
	private Activity m_cObjScreen;

	/** Opens the edit screen on a 40x20 image whose pixel (x, y) is rgb(6x, 12y, 100). */
	private void openScreen() throws Exception
	{
		TestMedia.install();
		// Red 6x ends at 234 for x = 39 and green 12y at 228 for y = 19, so no channel clips;
		// pixel (10, 5), for example, is rgb(60, 60, 100).
		m_cObjScreen = editScreen(TestMedia.image("crop.png", 40, 20, (x, y) -> Color.rgb(6 * x, 12 * y, 100)));
	}

	/** Picks the crop shape from the drawer; @return the crop screen the edit screen started */
	private IntentForResult crop(int pShape) throws Exception
	{
		GridView lObjGrid = m_cObjScreen.findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
		// Position 16 is the crop item, the same as EditImageScreenTest's CROP.
		lObjGrid.performItemClick(lObjGrid.getChildAt(16), 16, 16);
		// The shape list's items 0, 1 and 2 are circle, square and rectangle, in the order the
		// case table below uses them.
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(pShape);
		IntentForResult lObjStarted = null;
		// the scanner answers on its own thread, which then starts the crop screen
		for (int i = 0; i < 1500 && (lObjStarted = shadowOf(m_cObjScreen).getNextStartedActivityForResult()) == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If nothing was started within about 15 s, lObjStarted is still null and this line fails
		// with a NullPointerException.
		assertEquals(CropImage.class.getName(), lObjStarted.intent.getComponent().getClassName());
		return lObjStarted;
	}

	private static void touch(View pView, int pAction, float x, float y)
	{
		// A single-pointer event with no meta state, sent straight to the view as if a finger
		// touched it.
		pView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), pAction, x, y, 0));
	}

	/** Gives the crop screen's result to the edit screen. */
	private void answer(IntentForResult pStarted, Activity pCrop)
	{
		// The original request intent goes back with the crop screen's result code and data, as
		// the system would return them; idling then runs the work the edit screen posts.
		shadowOf(m_cObjScreen).receiveResult(pStarted.intent, shadowOf(pCrop).getResultCode(), shadowOf(pCrop).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void circleSquareRectangleCropFramedPartAndCommit() throws Exception
	{
		openScreen();
		// shape, touch down at the frame centre plus this many image pixels in x, drag in view
		// pixels, then the crop's left, top, width and height in the image
		int[][] lObjCases = { { 0, 0, -1000, 0, 2, 16, 16 }, { 1, 8, 1000, 12, 0, 20, 20 }, { 2, -16, -1000, 0, 2, 36, 16 } };
		for (int[] lCase : lObjCases)
		{
			IntentForResult lObjStarted = crop(lCase[0]);
			Activity lObjCrop = Robolectric.buildActivity(CropImage.class, lObjStarted.intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			View lObjView = lObjCrop.findViewById(R.id.image);
			// View pixels per image pixel for an image fitted whole inside the view, hence the
			// smaller of the two ratios; a 400x400 view gives min(10, 20) = 10.
			float lScale = Math.min(lObjView.getWidth() / 40f, lObjView.getHeight() / 20f);
			// Image offsets are turned into view pixels; y stays at the view's centre, so only
			// horizontal edges or positions are touched.
			float x = lObjView.getWidth() / 2f + lCase[1] * lScale, y = lObjView.getHeight() / 2f;
			touch(lObjView, MotionEvent.ACTION_DOWN, x, y);
			touch(lObjView, MotionEvent.ACTION_MOVE, x + lCase[2], y);
			touch(lObjView, MotionEvent.ACTION_UP, x + lCase[2], y);
			lObjCrop.findViewById(R.id.IMAGEVIEW_EDITTITLE_USE).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(lObjCrop).getResultCode());
			answer(lObjStarted, lObjCrop);
			Bitmap lObjImage = shown(m_cObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN);
			int lW = lCase[5], lH = lCase[6];
			assertEquals(lW + "x" + lH, lObjImage.getWidth() + "x" + lObjImage.getHeight());
			int lCentreX = lCase[3] + lW / 2, lCentreY = lCase[4] + lH / 2;
			// The pixel's colour tells its source: the rectangle's centre, (18, 10) in the image,
			// must read rgb(108, 120, 100).
			assertEquals(Color.rgb(6 * lCentreX, 12 * lCentreY, 100), lObjImage.getPixel(lW / 2, lH / 2));
			// outside the circle is transparent; the other shapes keep their corner
			assertEquals(lCase[0] == 0 ? 0 : Color.rgb(6 * lCase[3], 12 * lCase[4], 100), lObjImage.getPixel(0, 0));
			// Undo restores the 40x20 image, so the next case crops the same picture.
			m_cObjScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).performClick();
		}
	}

	@Test
	public void cropAndSaveWithNoExternalStorage() throws Exception
	{
		openScreen();
		// no SD card: the crop and the saved picture use the app's own folder, whose path holds a dot
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		IntentForResult lObjStarted = crop(2);
		Activity lObjCrop = Robolectric.buildActivity(CropImage.class, lObjStarted.intent).setup().get();
		lObjCrop.findViewById(R.id.IMAGEVIEW_EDITTITLE_USE).performClick();
		answer(lObjStarted, lObjCrop);
		Bitmap lObjImage = shown(m_cObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN);
		// No touches were made, so the crop is the first frame, 32x16.
		assertEquals("32x16", lObjImage.getWidth() + "x" + lObjImage.getHeight());
		m_cObjScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).performClick();
		// Exactly one file is expected in the app's own folder; list() returns null if the folder
		// does not exist, which fails here.
		String[] lObjSaved = new File(m_cObjScreen.getFilesDir(), "CyvoVex").list();
		assertEquals(1, lObjSaved.length);
		// A width of 32 shows the saved file holds the cropped image rather than the 40-pixel
		// original.
		assertEquals(32, BitmapFactory.decodeFile(m_cObjScreen.getFilesDir() + "/CyvoVex/" + lObjSaved[0]).getWidth());
	}

	@Test
	public void discardAndBackLeaveTheImage() throws Exception
	{
		openScreen();
		Bitmap lObjImage = shown(m_cObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN);
		IntentForResult lObjStarted = crop(2);
		Activity lObjCrop = Robolectric.buildActivity(CropImage.class, lObjStarted.intent).setup().get();
		lObjCrop.findViewById(R.id.IMAGEVIEW_EDITTITLE_DISCARD).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lObjCrop).getResultCode());
		answer(lObjStarted, lObjCrop);
		// assertSame requires the very same bitmap object, so a cancelled crop must not put even
		// an identical copy into the view.
		assertSame(lObjImage, shown(m_cObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN));
		// Undo stays unclickable because a cancelled crop adds nothing to the history.
		assertFalse(m_cObjScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).isClickable());
		// A second crop screen is built from the same intent so Back is checked on its own.
		lObjCrop = Robolectric.buildActivity(CropImage.class, lObjStarted.intent).setup().get();
		lObjCrop.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lObjCrop).getResultCode());
	}

	@Test
	public void frameIgnoresTouchOutsideKeepsMinimumAndMissingImageCancels() throws Exception
	{
		TestMedia lObjMedia = TestMedia.install();
		// An all-red image is enough here, since only the frame's rectangle is checked.
		Intent lObjIntent = new Intent().setData(lObjMedia.add(TestMedia.image("min.png", 40, 20, (x, y) -> Color.RED)));
		Activity lObjCrop = Robolectric.buildActivity(CropImage.class, lObjIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CropImageView lObjView = lObjCrop.findViewById(R.id.image);
		float lScale = Math.min(lObjView.getWidth() / 40f, lObjView.getHeight() / 20f);
		// the first frame is 32x16 in the middle; a touch beside it is not taken
		float x = lObjView.getWidth() / 2f, y = lObjView.getHeight() / 2f;
		touch(lObjView, MotionEvent.ACTION_DOWN, 1, 1);
		touch(lObjView, MotionEvent.ACTION_MOVE, 1000, 1000);
		// The first frame 32x16 sits centred in the 40x20 image, with margins of 4 and 2, and the
		// touch at view pixel (1, 1) left it unchanged.
		assertEquals(new Rect(4, 2, 36, 18), lObjView.getCropRect());
		// the right edge dragged past the left one stops at the smallest frame, 32 dip
		touch(lObjView, MotionEvent.ACTION_DOWN, x + 16 * lScale, y);
		touch(lObjView, MotionEvent.ACTION_MOVE, -1000, y);
		// The minimum width in image pixels: 32 dip times density in view pixels, divided by the
		// scale and rounded; with density 1 and scale 10 this is 3, giving Rect(4, 2, 7, 18).
		int lMin = Math.round(32 * lObjCrop.getResources().getDisplayMetrics().density / lScale);
		assertEquals(new Rect(4, 2, 4 + lMin, 18), lObjView.getCropRect());
		// an image that can't be read closes the crop screen at once
		lObjIntent.setData(lObjMedia.add("/missing.png"));
		lObjCrop = Robolectric.buildActivity(CropImage.class, lObjIntent).setup().get();
		// The screen is finishing as soon as setup returns, with a cancelled result and no frame
		// shown.
		assertTrue(lObjCrop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lObjCrop).getResultCode());
	}
}
