/*
 * Robolectric tests that open the edit screen on a 12x12 grey image with one brighter pixel and
 * run three drawer effects on it, checking fixed grey values around that pixel in the preview, in
 * the main view after Use, and again after Undo. Further tests check that a blur on a path with no
 * image leaves no uncaught error on any thread, and that Event wakes a blocked waiter, keeps a
 * signal set before a wait, and times out once that signal is used. The static helpers editScreen,
 * shown and shownChange are also imported by CropImageTest. An effect's result shows up only after
 * main-looper work has run, so shownChange sleeps and idles the looper in turn.
 */
package com.CyvoVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.CyvoVex.UI.FrameWork.OperationManager;
import com.CyvoVex.UI.Screens.CyvoVexEditImageScreen;
import com.alberio.Library.ImageProcessing.convolution.BlurEffect;
import com.alberio.Library.Utilities.Event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvolutionEffectsTest
{
	/** Opens the edit screen on pPath with a fresh operation manager. */
	static Activity editScreen(String pPath)
	{
		// Shutting down comes before the activity is built, so the new screen's setup never sees a
		// manager left over from an earlier screen or test.
		OperationManager.getInstance(RuntimeEnvironment.getApplication()).shutDown();
		Intent lObjIntent = new Intent(RuntimeEnvironment.getApplication(), CyvoVexEditImageScreen.class).putExtra("SELECTED_IMAGE_PATH", pPath);
		// setup() drives the activity through create, start and resume, so its views exist and can
		// be found when this returns.
		return Robolectric.buildActivity(CyvoVexEditImageScreen.class, lObjIntent).setup().get();
	}

	/** Idles the main looper until the view shows another image than pOld; @return that image */
	static Bitmap shownChange(Activity pScreen, int pViewId, Bitmap pOld) throws InterruptedException
	{
		// Gives up after 1500 rounds of 10 ms, about 15 s, and returns whatever is shown then, so
		// a timeout surfaces as a mismatch in the caller's assertion rather than a hang; the test
		// is by reference, so any new bitmap counts as a change even if its pixels match.
		for (int i = 0; i < 1500 && shown(pScreen, pViewId) == pOld; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown(pScreen, pViewId);
	}

	static int grey(Bitmap pImage, int x, int y)
	{
		int lPixel = pImage.getPixel(x, y);
		// A grey pixel has equal channels, so red against blue catches a colour shift before the
		// value is used; green is not compared.
		assertEquals(Color.red(lPixel), Color.blue(lPixel));
		return Color.red(lPixel);
	}

	static Bitmap shown(Activity pScreen, int pViewId)
	{
		// The view must hold a BitmapDrawable; anything else fails here with a ClassCastException.
		return ((BitmapDrawable) ((ImageView) pScreen.findViewById(pViewId)).getDrawable()).getBitmap();
	}

	/** The values at (5,5), (6,6), (4,4), (6,5) and a flat (2,2) */
	private static String values(Bitmap pImage)
	{
		return grey(pImage, 5, 5) + "," + grey(pImage, 6, 6) + "," + grey(pImage, 4, 4) + "," + grey(pImage, 6, 5) + "," + grey(pImage, 2, 2);
	}

	private static String expected(int[] pCase)
	{
		// Index 0, the drawer position, is skipped so the string lines up with values(): {10, 100,
		// 97, 97, 98, 96} gives "100,97,97,98,96".
		return pCase[1] + "," + pCase[2] + "," + pCase[3] + "," + pCase[4] + "," + pCase[5];
	}

	@Test
	public void blurEngraveMeanRemovalPreviewAndUse() throws Exception
	{
		// grey 96 with one pixel 16 brighter at (5, 5): each result shows its kernel around it
		String lPath = TestMedia.image("impulse.png", 12, 12, (x, y) -> x == 5 && y == 5 ? Color.rgb(112, 112, 112) : Color.rgb(96, 96, 96));
		Activity lObjScreen = editScreen(lPath);
		// drawer position, then the values at (5,5), (6,6), (4,4), (6,5) and a flat (2,2)
		int[][] lObjCases = { { 10, 100, 97, 97, 98, 96 }, { 12, 159, 95, 127, 127, 127 }, { 13, 240, 80, 80, 80, 96 } };
		for (int[] lCase : lObjCases)
		{
			GridView lObjGrid = lObjScreen.findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
			lObjGrid.performItemClick(lObjGrid.getChildAt(lCase[0]), lCase[0], lCase[0]);
			// The baseline is read right after the click and compared by reference, so the loop
			// waits for the bitmap this click puts into the preview.
			Bitmap lObjImage = shownChange(lObjScreen, R.id.IMAGEVIEW_APPLY_EFFECT, shown(lObjScreen, R.id.IMAGEVIEW_APPLY_EFFECT));
			assertEquals(expected(lCase), values(lObjImage));
			// Use commits the preview: the main view shows it, and undo brings the original back
			lObjScreen.findViewById(R.id.IMAGEVIEW_EDITTITLE_USE).performClick();
			assertEquals(expected(lCase), values(shown(lObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN)));
			lObjScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).performClick();
			// 112 is the value drawn into the bright pixel, so each loop round starts again from
			// the unedited picture.
			assertEquals(112, grey(shown(lObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN), 5, 5));
		}
	}

	@Test
	public void effectOnAMissingImageEndsWithoutAnError() throws Exception
	{
		// The handler may add from a worker thread while the test thread reads, so a list made for
		// concurrent access is used.
		List<Throwable> lObjErrors = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler lObjOld = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler receives uncaught exceptions from any thread without a handler of
		// its own, so a failing worker is recorded here.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> lObjErrors.add(e));
		try
		{
			new BlurEffect().setInformation(null, "/missing.png").ProcessImage();
			// Waits at most 50 rounds of 10 ms, about 0.5 s, and stops at the first recorded
			// error.
			for (int i = 0; i < 50 && lObjErrors.isEmpty(); i++)
				Thread.sleep(10);
			// Comparing the printed list puts any caught exceptions into the failure message.
			assertEquals("[]", lObjErrors.toString());
		}
		finally
		{
			// Restored in finally so later tests get the previous handler back even when the
			// assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(lObjOld);
		}
	}

	@Test
	public void eventWakesWaiterKeepsEarlySignalAndTimesOut() throws Exception
	{
		Event lObjEvent = new Event();
		Thread lObjWaiter = new Thread(() -> lObjEvent.WaitForSingleObject());
		lObjWaiter.start();
		// Waits up to about 1 s for the waiter to block, so the SetEvent below tests waking a
		// blocked thread rather than the early-signal case.
		for (int i = 0; i < 1000 && lObjWaiter.getState() != Thread.State.WAITING; i++)
			Thread.sleep(1);
		lObjEvent.SetEvent();
		lObjWaiter.join(5000);
		// join gives up after 5 s; a waiter still alive then was never woken.
		assertFalse(lObjWaiter.isAlive());
		// a signal set before the wait is kept for it, and is then used up
		lObjEvent.SetEvent();
		assertEquals(Event.WAIT_OBJECT_0, lObjEvent.WaitForSingleObject(1000));
		// The first timed wait took the early signal, so this one has nothing left and returns the
		// timeout code after 50 ms.
		assertEquals(Event.WAIT_OBJECT_TIMEOUT, lObjEvent.WaitForSingleObject(50));
	}
}
