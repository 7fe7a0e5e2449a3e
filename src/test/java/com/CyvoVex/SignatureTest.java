/*
 * Robolectric tests of the settings screen and the signature screens: saving the format and
 * signature option, drawing and saving a signature on the gesture overlay, cancelling, and picking
 * a signature from the grid. All state passes through the app's private storage: the preferences
 * file read in setUp, the gesture store named by OperationManager.SIGNATURE_STORE_NAME, and the
 * Sign folder of PNG files. Tests seed that storage directly with sign or preference edits, drive
 * the screens with start, stroke and clicks, and then read the same storage back to see what the
 * screens wrote.
 */
package com.CyvoVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.CyvoVex.UI.FrameWork.OperationManager;
import com.CyvoVex.UI.Screens.CyvoVexAddSignatureScreen;
import com.CyvoVex.UI.Screens.CyvoVexGetSignaturesScreen;
import com.CyvoVex.UI.Screens.CyvoVexSettingsScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and drawing and picking a signature. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest
{
	private Application m_cApp;

	private SharedPreferences m_cPrefs;

	@Before
	public void setUp() throws Exception
	{
		// install clears the app's singletons, so they are made again with this test's
		// application.
		TestMedia.install();
		m_cApp = RuntimeEnvironment.getApplication();
		// This is the preferences file the screens read and write. Mode 0 is MODE_PRIVATE.
		m_cPrefs = m_cApp.getSharedPreferences("com.CyvoVex.Standard.Settings", 0);
	}

	private static <T extends Activity> T start(Class<T> pClass)
	{
		// setup() takes the activity to resumed, so its views are laid out and clickable.
		return Robolectric.buildActivity(pClass).setup().get();
	}

	private static String next(Activity pActivity)
	{
		// This throws a NullPointerException when the last action started no activity.
		return shadowOf(pActivity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void stroke(View pView)
	{
		// All events share lT as their down time. The ten moves go 20 px right and 10 px down at
		// 10 ms apart, from (20, 20) to (220, 120), and the up lands at that same point at 110 ms.
		long lT = SystemClock.uptimeMillis();
		pView.dispatchTouchEvent(MotionEvent.obtain(lT, lT, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i <= 10; i++)
			pView.dispatchTouchEvent(MotionEvent.obtain(lT, lT + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 20, 20 + i * 10, 0));
		pView.dispatchTouchEvent(MotionEvent.obtain(lT, lT + 110, MotionEvent.ACTION_UP, 220, 120, 0));
	}

	private File sign(String pName, int pColour) throws Exception
	{
		// Sign sits under the app's files folder, where the signature screens list and write their
		// PNGs.
		File lFile = new File(m_cApp.getFileStreamPath("Sign"), pName);
		lFile.getParentFile().mkdirs();
		// Each file is a single colour, so a test can tell from one pixel which file a screen
		// shows.
		Bitmap lImage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		lImage.eraseColor(pColour);
		try (FileOutputStream lOut = new FileOutputStream(lFile))
		{
			lImage.compress(Bitmap.CompressFormat.PNG, 100, lOut);
		}
		return lFile;
	}

	@Test
	public void settingsShowSaveAndCheckTheSignature()
	{
		// Stored values are the spinner position plus one: 2 shows PNG and Never. Saving position
		// 0 below stores 1, which then reads back as JPG.
		m_cPrefs.edit().putInt("SAVE_FORMAT", 2).putInt("USE_SIGNATURE", 2).commit();
		CyvoVexSettingsScreen lScreen = start(CyvoVexSettingsScreen.class);
		Spinner lFormat = lScreen.findViewById(R.id.SPINNER_SETTINGS_IMAGE_FORMAT);
		Spinner lUse = lScreen.findViewById(R.id.SPINER_SETTINGS_SIGNATUREOPTION);
		assertEquals("PNG", lFormat.getSelectedItem());
		assertEquals("Never", lUse.getSelectedItem());
		lFormat.setSelection(0);
		lScreen.findViewById(R.id.BUTTON_SETTINGS_SAVE).performClick();
		assertTrue(lScreen.isFinishing());
		assertEquals(1, m_cPrefs.getInt("SAVE_FORMAT", 0));

		lScreen = start(CyvoVexSettingsScreen.class);
		lFormat = lScreen.findViewById(R.id.SPINNER_SETTINGS_IMAGE_FORMAT);
		lUse = lScreen.findViewById(R.id.SPINER_SETTINGS_SIGNATUREOPTION);
		assertEquals("JPG", lFormat.getSelectedItem());
		lUse.setSelection(0);
		lScreen.findViewById(R.id.BUTTON_SETTINGS_SAVE).performClick();
		// Position 0 of the use spinner turns the signature on, but no signature exists yet. The
		// save is refused, the screen stays open, an alert shows the error and USE_SIGNATURE keeps
		// 2.
		assertFalse(lScreen.isFinishing());
		assertEquals(lScreen.getString(R.string.TEXT_SELECT_SIGNATURE_ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, m_cPrefs.getInt("USE_SIGNATURE", 0));

		lScreen.findViewById(R.id.SETTINGS_BTN_CHANGE_SIGNATURE).performClick();
		assertEquals(CyvoVexGetSignaturesScreen.class.getName(), next(lScreen));
	}

	@Test
	public void drawAndSaveASignature() throws Exception
	{
		// This time bounds the milliseconds written into the saved file's name.
		long lBefore = System.currentTimeMillis();
		Activity lScreen = start(CyvoVexAddSignatureScreen.class);
		View lDone = lScreen.findViewById(R.id.BUTTON_DONE);
		// Done stays disabled until a stroke has been drawn.
		assertFalse(lDone.isEnabled());
		stroke(lScreen.findViewById(R.id.GESTURES_OVERLAY));
		assertTrue(lDone.isEnabled());

		EditText lName = lScreen.findViewById(R.id.gesture_name);
		lDone.performClick();
		// An empty name sets an error on the field, and the screen does not finish.
		assertEquals(lScreen.getString(R.string.TEXT_ERROR_MISING_NAME), lName.getError().toString());
		assertFalse(lScreen.isFinishing());

		lName.setText("Mine");
		lDone.performClick();
		assertTrue(lScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lScreen).getResultCode());
		GestureLibrary lStore = GestureLibraries.fromPrivateFile(m_cApp, OperationManager.SIGNATURE_STORE_NAME);
		assertTrue(lStore.load());
		assertEquals(1, lStore.getGestures("Mine").size());

		String[] lFiles = m_cApp.getFileStreamPath("Sign").list((d, n) -> n.startsWith("Mine_"));
		assertEquals(1, lFiles.length);
		// The file is named Mine_<millis>.png. The regex keeps the digits, and they must fall
		// between the test's start and now.
		long lMillis = Long.parseLong(lFiles[0].replaceAll("^Mine_(\\d+)\\.png$", "$1"));
		assertTrue(lMillis >= lBefore && lMillis <= System.currentTimeMillis());
		Bitmap lThumb = BitmapFactory.decodeFile(new File(m_cApp.getFileStreamPath("Sign"), lFiles[0]).getPath());
		assertEquals(64, lThumb.getWidth());
		boolean lInked = false;
		// The loop scans the first 64 rows of the 64-wide thumbnail for the gesture colour, to
		// prove the stroke was drawn into it.
		for (int i = 0; i < 64 * 64; i++)
			lInked |= lThumb.getPixel(i % 64, i / 64) == lScreen.getColor(R.color.gesture_color);
		assertTrue(lInked);
		String lCurrent = m_cPrefs.getString("SIGNATURE", null);
		// The current signature is a copy named KoeSignature.png. The SIGNATURE preference holds
		// its path, and sameAs checks its pixels against the thumbnail.
		assertEquals(new File(m_cApp.getFileStreamPath("Sign"), "KoeSignature.png").getPath(), lCurrent);
		assertTrue(lThumb.sameAs(BitmapFactory.decodeFile(lCurrent)));

		// a second signature joins the first in the store
		lScreen = start(CyvoVexAddSignatureScreen.class);
		stroke(lScreen.findViewById(R.id.GESTURES_OVERLAY));
		((EditText) lScreen.findViewById(R.id.gesture_name)).setText("Yours");
		lScreen.findViewById(R.id.BUTTON_DONE).performClick();
		lStore = GestureLibraries.fromPrivateFile(m_cApp, OperationManager.SIGNATURE_STORE_NAME);
		assertTrue(lStore.load());
		// Saving under a new name keeps the earlier entry in the same store.
		assertEquals(Set.of("Mine", "Yours"), lStore.getGestureEntries());
	}

	@Test
	public void cancelSavesNothing()
	{
		Activity lScreen = start(CyvoVexAddSignatureScreen.class);
		stroke(lScreen.findViewById(R.id.GESTURES_OVERLAY));
		((EditText) lScreen.findViewById(R.id.gesture_name)).setText("Mine");
		lScreen.findViewById(R.id.BUTTON_DISCARD).performClick();
		assertTrue(lScreen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lScreen).getResultCode());
		// Discard writes nothing: no store file, no Sign folder and no SIGNATURE preference.
		assertFalse(m_cApp.getFileStreamPath(OperationManager.SIGNATURE_STORE_NAME).exists());
		assertFalse(m_cApp.getFileStreamPath("Sign").exists());
		assertNull(m_cPrefs.getString("SIGNATURE", null));
	}

	@Test
	public void noSignatureShowsTheAddImage()
	{
		Activity lScreen = start(CyvoVexGetSignaturesScreen.class);
		TextView lText = lScreen.findViewById(R.id.TEXTVIEW_PICKSIGNATURE_SCREEN_NO_SIGNATURE);
		String lMessage = lScreen.getString(R.string.TEXT_NO_SIGNATURE);
		assertTrue(lText.isShown());
		assertEquals(lMessage, lText.getText().toString());
		Spanned lSpanned = (Spanned) lText.getText();
		ImageSpan lImage = lSpanned.getSpans(0, lMessage.length(), ImageSpan.class)[0];
		assertEquals(lMessage.indexOf("[IMAGE]"), lSpanned.getSpanStart(lImage));
		// The placeholder "[IMAGE]" is 7 characters long, and the ImageSpan covers exactly it. The
		// text itself still holds the placeholder.
		assertEquals(lMessage.indexOf("[IMAGE]") + 7, lSpanned.getSpanEnd(lImage));
		// The grid is hidden when there are no signatures.
		assertEquals(View.GONE, lScreen.findViewById(R.id.GRID_PICK_SIGNATURE).getVisibility());

		lScreen.findViewById(R.id.BUTTON_PICK_SIGNATURE_ADD_NEW).performClick();
		assertEquals(CyvoVexAddSignatureScreen.class.getName(), next(lScreen));
		assertTrue(lScreen.isFinishing());
	}

	@Test
	public void pickASignatureAndSettingsShowIt() throws Exception
	{
		sign("Mine_1.png", 0xFFFF0000);
		sign("Yours_2.png", 0xFF0000FF);
		// KoeSignature.png is seeded green, and the grid must not list it. Only Mine and Yours
		// come back.
		sign("KoeSignature.png", 0xFF00FF00);
		Activity lScreen = start(CyvoVexGetSignaturesScreen.class);
		GridView lGrid = lScreen.findViewById(R.id.GRID_PICK_SIGNATURE);
		assertTrue(lGrid.isShown());
		Set<Object> lNames = new HashSet<>();
		int lYours = 0;
		for (int i = 0; i < lGrid.getCount(); i++)
		{
			// Each grid item is a map that holds the display name under SIGNAME.
			Object lName = ((HashMap<?, ?>) lGrid.getItemAtPosition(i)).get("SIGNAME");
			lNames.add(lName);
			// lYours stays 0 if Yours is missing, but the set check below fails first in that
			// case.
			lYours = "Yours".equals(lName) ? i : lYours;
		}
		assertEquals(Set.of("Mine", "Yours"), lNames);
		lGrid.performItemClick(lGrid.getChildAt(lYours), lYours, lYours);
		assertTrue(lScreen.isFinishing());

		CyvoVexSettingsScreen lSettings = start(CyvoVexSettingsScreen.class);
		ImageView lShown = lSettings.findViewById(R.id.SETTINGS_IMAGEVIEW_MYSIGNATURE);
		// Settings now shows blue, the colour of Yours, and not the green seeded as
		// KoeSignature.png.
		assertEquals(0xFF0000FF, ((BitmapDrawable) lShown.getDrawable()).getBitmap().getPixel(4, 4));
		((Spinner) lSettings.findViewById(R.id.SPINER_SETTINGS_SIGNATUREOPTION)).setSelection(0);
		lSettings.findViewById(R.id.BUTTON_SETTINGS_SAVE).performClick();
		assertTrue(lSettings.isFinishing());
		// Now that a signature is chosen, the same position 0 that was refused earlier is saved as
		// 1 and the screen finishes.
		assertEquals(1, m_cPrefs.getInt("USE_SIGNATURE", 0));
	}
}
