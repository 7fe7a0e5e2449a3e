/*
 * Drives KoeCollageSettingsScreen under Robolectric. Tests open it with or without an intent,
 * click its radio buttons and buttons by id, and check the size fields, the alerts shown and the
 * background bitmap it stores. Dialogs are taken from ShadowDialog.getLatestDialog and closed
 * through a button, with the main looper idled after. The save helper polls with real sleeps
 * because the background is written off the main thread before the collage screen starts. The
 * stored background is then read back through the CUSOMIMAGE_PATH entry in the collage settings
 * preferences.
 */
package com.CyvoVex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CyvoVex.CustomViews.MyProgressDialog;
import com.CyvoVex.UI.FrameWork.CollageSettings;
import com.CyvoVex.UI.Screens.CyvoVexHomeScreen;
import com.CyvoVex.UI.Screens.KoeCollageScreen;
import com.CyvoVex.UI.Screens.KoeCollageSettingsScreen;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The collage settings screen: size, background, save and help. */
@RunWith(RobolectricTestRunner.class)
public class CollageSettingsScreenTest
{
	/**
	 * Set before every test by TestMedia.install; its pick(path) builds the result intent a
	 * gallery pick returns.
	 */
	private TestMedia m_cMedia;
	private Activity m_cScreen;

	@Before
	public void start() throws Exception
	{
		m_cMedia = TestMedia.install();
	}

	private void open(Intent pIntent)
	{
		// setup runs to resumed; several tests pass null, which the screen accepts.
		m_cScreen = Robolectric.buildActivity(KoeCollageSettingsScreen.class, pIntent).setup().get();
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int pId)
	{
		m_cScreen.findViewById(pId).performClick();
	}

	private boolean checked(int pId)
	{
		return ((RadioButton) m_cScreen.findViewById(pId)).isChecked();
	}

	private String size()
	{
		// Joins the two custom size fields as "WxH", so a preset button is checked by what it
		// writes into them.
		return ((TextView) m_cScreen.findViewById(R.id.EDITTEXT_CUSTOMSIZE_WIDTH)).getText() + "x"
				+ ((TextView) m_cScreen.findViewById(R.id.EDITTEXT_CUSTOMSIZE_HEIGHT)).getText();
	}

	private void type(String pWidth, String pHeight)
	{
		((TextView) m_cScreen.findViewById(R.id.EDITTEXT_CUSTOMSIZE_WIDTH)).setText(pWidth);
		((TextView) m_cScreen.findViewById(R.id.EDITTEXT_CUSTOMSIZE_HEIGHT)).setText(pHeight);
	}

	/** Asserts the latest dialog shows the given message, then closes it with its OK button. */
	private void alert(int pMessage, int pButton)
	{
		// The latest dialog must be an AlertDialog; pButton picks which button closes it, and pro
		// alerts use the negative one.
		AlertDialog lObjDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(lObjDialog.isShowing());
		assertEquals(m_cScreen.getString(pMessage), shadowOf(lObjDialog).getMessage().toString());
		lObjDialog.getButton(pButton).performClick();
		idle();
		// The dialog must be gone after its button, or the test fails.
		assertFalse(lObjDialog.isShowing());
	}

	/** @return the colour drawn in the middle of the view */
	private static int centre(View pView)
	{
		// The whole view is drawn and its centre read, so a frame drawn around its edges does not
		// change the result.
		Bitmap lObjShot = Bitmap.createBitmap(pView.getWidth(), pView.getHeight(), Bitmap.Config.ARGB_8888);
		pView.draw(new Canvas(lObjShot));
		return lObjShot.getPixel(pView.getWidth() / 2, pView.getHeight() / 2);
	}

	private void proAlert()
	{
		alert(R.string.TEXT_AVAILABLE_IN_PRO, DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void sizes() throws Exception
	{
		Activity lObjHome = Robolectric.buildActivity(CyvoVexHomeScreen.class).setup().get();
		// The home screen's collage button must lead here; its intent is the one used to open the
		// settings screen.
		lObjHome.findViewById(R.id.HOME_BUTTON_COLLAGE).performClick();
		Intent lObjIntent = shadowOf(lObjHome).getNextStartedActivity();
		assertEquals(KoeCollageSettingsScreen.class.getName(), lObjIntent.getComponent().getClassName());
		open(lObjIntent);
		// the default display, 320 x 470, is under the limit: its size is offered and chosen
		TextView lObjScreenSize = m_cScreen.findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE);
		assertEquals("320 x 470 Pixel", lObjScreenSize.getText().toString());
		assertTrue(lObjScreenSize.isShown() && checked(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE));
		assertEquals("320x470", size());
		click(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_1);
		assertEquals("800x480", size());
		click(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_2);
		assertEquals("800x600", size());
		click(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_3);
		assertEquals("1024x768", size());
		for (int lId : new int[] { R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_4, R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_5, R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_CUSTOM })
		{
			click(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_2);
			// After size 2, a pro size leaves size 3 checked with 1024x768 in the fields, and the
			// pro alert follows.
			click(lId);
			assertTrue(checked(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_3));
			assertEquals("1024x768", size());
			proAlert();
		}
		// 1251 x 938 is just over 1,172,500 pixels
		type("1251", "938");
		click(R.id.BUTTON_COLLAGE_SAVE_SETTINGS);
		alert(R.string.TEXT_COLLAGE_ERROR_IMAGE_SIZE_LARGE, DialogInterface.BUTTON_POSITIVE);
		// Either field left empty gives the enter-size alert instead of a save.
		type("", "600");
		click(R.id.BUTTON_COLLAGE_SAVE_SETTINGS);
		alert(R.string.TEXT_COLLAGE_ERROR_ENTER_IMAGE_SIZE, DialogInterface.BUTTON_POSITIVE);
		type("800", "");
		click(R.id.BUTTON_COLLAGE_SAVE_SETTINGS);
		alert(R.string.TEXT_COLLAGE_ERROR_ENTER_IMAGE_SIZE, DialogInterface.BUTTON_POSITIVE);
		// None of the refused saves started the collage screen.
		assertNull(shadowOf(m_cScreen).getNextStartedActivity());
		// the default background: transparent, at the screen size
		click(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE);
		Bitmap lObjBack = save();
		assertEquals(470, lObjBack.getHeight());
		// 160,235 is the centre of 320x470, and it reads transparent.
		assertEquals(Color.TRANSPARENT, lObjBack.getPixel(160, 235));
		assertTrue(m_cScreen.getSharedPreferences(CollageSettings.COLLAGE_SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("BGTRANSPARENT", false));
	}

	@Test
	@Config(qualifiers = "w1280dp-h1000dp")
	public void displayOverLimit()
	{
		open(null);
		// At 1280x1000 the display is over the limit, so its size is hidden and the first preset
		// is checked.
		assertFalse(m_cScreen.findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE).isShown());
		assertTrue(checked(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_1));
		assertEquals("800x480", size());
	}

	/** Saves, waits for the collage screen's start and returns the stored background. */
	private Bitmap save() throws InterruptedException
	{
		click(R.id.BUTTON_COLLAGE_SAVE_SETTINGS);
		Intent lObjIntent = null;
		// Up to 1000 rounds of 10 ms, idling each time, until the screen has started another
		// activity.
		for (int lTry = 0; lTry < 1000 && null == lObjIntent; lTry++)
		{
			Thread.sleep(10);
			idle();
			lObjIntent = shadowOf(m_cScreen).getNextStartedActivity();
		}
		assertEquals(KoeCollageScreen.class.getName(), lObjIntent.getComponent().getClassName());
		assertTrue(m_cScreen.isFinishing());
		// Decodes whatever file the saved preferences point to.
		return BitmapFactory.decodeFile(m_cScreen.getSharedPreferences(CollageSettings.COLLAGE_SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE).getString("CUSOMIMAGE_PATH", null));
	}

	private void source(int pWhich)
	{
		click(R.id.BUTTON_COLLAGE_BACKGROUND_SELECT_IMAGE);
		// Item 0 of the source dialog starts a gallery pick and item 1 is clip art.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(pWhich);
		idle();
	}

	@Test
	public void backgrounds() throws Exception
	{
		// Left half red and right half blue, split at x 550.
		String lPath = TestMedia.image("big.png", 1100, 1100, (x, y) -> x < 550 ? Color.RED : Color.BLUE);
		open(null);
		click(R.id.RADIOBTN_BACKOPTION_WHITE);
		// The background options are exclusive: checking one clears the one before.
		assertFalse(checked(R.id.RADIOBTN_BACKOPTION_TRANSPARENT));
		click(R.id.RADIOBTN_BACKOPTION_COLOR);
		assertFalse(checked(R.id.RADIOBTN_BACKOPTION_WHITE));
		click(R.id.BUTTON_COLLAGE_SAVE_SETTINGS);
		// The colour option with no colour picked yet is refused on save.
		alert(R.string.TEXT_COLLAGE_ERROR_SELECT_COLOR, DialogInterface.BUTTON_POSITIVE);
		click(R.id.RADIOBTN_COLLAGE_BACKOPTION_IMAGE);
		// The image option clears the colour option and disables its colour button.
		assertFalse(checked(R.id.RADIOBTN_BACKOPTION_COLOR) || m_cScreen.findViewById(R.id.BUTTON_COLLAGE_BACKGROUND_PIC_COLOR).isEnabled());
		for (int lId : new int[] { R.id.RADIOBTN_COLLAGE_IMAGE_MODE_TILE, R.id.RADIOBTN_COLLAGE_IMAGE_MODE_CENTER })
		{
			click(lId);
			// Tile and center are pro, so stretch stays checked after each.
			assertTrue(checked(R.id.RADIOBTN_COLLAGE_IMAGE_MODE_STREACH));
			proAlert();
		}
		click(R.id.BUTTON_COLLAGE_SAVE_SETTINGS);
		// The image option with no image picked is refused on save.
		alert(R.string.TEXT_COLLAGE_ERROR_SELECT_IMAGE, DialogInterface.BUTTON_POSITIVE);
		// a picked file that is no picture: the save ends in the alert, and the screen stays
		File lObjBroken = new File(Environment.getExternalStorageDirectory(), "broken.png");
		Files.writeString(lObjBroken.toPath(), "no picture");
		source(0);
		shadowOf(m_cScreen).receiveResult(shadowOf(m_cScreen).getNextStartedActivity(), Activity.RESULT_OK, m_cMedia.pick(lObjBroken.getPath()));
		click(R.id.BUTTON_COLLAGE_SAVE_SETTINGS);
		// Waits while the latest dialog is still the progress dialog, up to about ten seconds.
		for (int lTry = 0; lTry < 1000 && ShadowDialog.getLatestDialog() instanceof MyProgressDialog; lTry++)
		{
			Thread.sleep(10);
			idle();
		}
		alert(R.string.TEXT_ERROR_IMAGESIZE_TOO_LARGE, DialogInterface.BUTTON_POSITIVE);
		// The failed save started nothing, so the screen stays.
		assertNull(shadowOf(m_cScreen).getNextStartedActivity());
		// clip art: the pro alert comes 500 ms later
		source(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		proAlert();
		source(0);
		Intent lObjPick = shadowOf(m_cScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, lObjPick.getAction());
		shadowOf(m_cScreen).receiveResult(lObjPick, Activity.RESULT_OK, m_cMedia.pick(lPath));
		// The pick's processing shows a dialog; the loop waits, up to about ten seconds, for it to
		// close.
		for (int lTry = 0; lTry < 1000 && ShadowDialog.getLatestDialog().isShowing(); lTry++)
		{
			Thread.sleep(10);
			idle();
		}
		// over the limit: the picture is decoded at half size
		Bitmap lObjPicked = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/CyvoVex/CTemp/ResizedSrc.png");
		// 1100 halved is 550.
		assertEquals(550, lObjPicked.getWidth());
		click(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_1);
		Bitmap lObjBack = save();
		assertEquals(800, lObjBack.getWidth());
		assertEquals(480, lObjBack.getHeight());
		// Stretched to 800x480, the left edge shows the picture's red half and the right edge its
		// blue half.
		assertEquals(Color.RED, lObjBack.getPixel(10, 240));
		assertEquals(Color.BLUE, lObjBack.getPixel(790, 240));
	}

	@Test
	public void saveAndHelp() throws Exception
	{
		open(null);
		click(R.id.BUTTON_COLLAGE_HELP);
		Intent lObjHelp = shadowOf(m_cScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lObjHelp.getAction());
		// Help opens the link string from resources with ACTION_VIEW.
		assertEquals(m_cScreen.getString(R.string.TEXT_HELP_LINK), lObjHelp.getDataString());
		click(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_2);
		click(R.id.RADIOBTN_BACKOPTION_COLOR);
		click(R.id.BUTTON_COLLAGE_BACKGROUND_PIC_COLOR);
		AlertDialog lObjPicker = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) lObjPicker.findViewById(R.id.COLOR_PICKER_SEEKBAR_GREEN)).setProgress(128);
		idle();
		// the preview and then the swatch show the picked colour through their frame
		assertEquals(0xFF008000, centre(lObjPicker.findViewById(R.id.COLOR_PICKER_PRIVIEW)));
		lObjPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0xFF008000, centre(m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_BACKGROUND_COLOR)));
		Bitmap lObjBack = save();
		assertEquals(800, lObjBack.getWidth());
		assertEquals(600, lObjBack.getHeight());
		// The stored background is filled with the picked colour at the size 2 preset, 800x600.
		assertEquals(0xFF008000, lObjBack.getPixel(400, 300));
		SharedPreferences lObjSettings = m_cScreen.getSharedPreferences(CollageSettings.COLLAGE_SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE);
		assertEquals(800, lObjSettings.getInt("WIDTH", 0));
		assertEquals(600, lObjSettings.getInt("HEIGHT", 0));
		// A colour background stores BGTRANSPARENT as false, and the width and height keys hold
		// the chosen size.
		assertFalse(lObjSettings.getBoolean("BGTRANSPARENT", true));
	}
}
