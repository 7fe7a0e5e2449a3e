/*
 * Robolectric tests of the edit screen from end to end: the gallery pick on the home screen,
 * downsizing, rotate and flip, brightness and contrast, the drawer effects, undo and redo, save
 * format and signature, the Back dialog and the wallpaper. Each test starts on a 24x30 image of
 * three flat colours, so a single pixel read shows where a transform moved it. The helpers act on
 * the UI and then call settle(), which idles the main looper until no progress dialog is showing,
 * so assertions run after the worker behind that dialog is done. Pixels are read by drawing a view
 * into a 60x60 transparent bitmap, so positions are view pixels from the top-left, and anything
 * the view leaves undrawn reads 0.
 */
package com.CyvoVex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;

import com.CyvoVex.CustomViews.ColorPickerDialog;
import com.CyvoVex.CustomViews.MyProgressDialog;
import com.CyvoVex.UI.FrameWork.CyvoVexSettings;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.CyvoVex.UI.Screens.CyvoVexEditImageScreen;
import com.CyvoVex.UI.Screens.CyvoVexHomeScreen;
import com.alberio.Library.crop.CropImage;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The edit screen's jobs, from the gallery pick on the home screen to save and wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class EditImageScreenTest
{
	static final int A = Color.rgb(200, 100, 50), B = Color.rgb(20, 40, 60), C = Color.rgb(0, 200, 100);
	static final int MAIN = R.id.IMAGE_EDIT_SCREEN_MAIN, EFFECT = R.id.IMAGEVIEW_APPLY_EFFECT, PREVIEW = R.id.IMAGEVIEW_ROTATION_FLIP;
	static final int USE = R.id.IMAGEVIEW_EDITTITLE_USE, DISCARD = R.id.IMAGEVIEW_EDITTITLE_DISCARD;
	static final int UNDO = R.id.IMAGE_EDITIMAGESCREEN_UNDO, REDO = R.id.IMAGE_EDITIMAGESCREEN_REDO, SAVE = R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE;
	/** Drawer positions */
	static final int ROTATE = 0, BRIGHTNESS = 1, CONTRAST = 2, BOOST = 3, COLOR = 4, GRAY = 5, HIGHLIGHT = 6, INVERT = 7,
			REFLECTION = 8, SEPIA = 9, EMBOSS = 11, SHARPEN = 14, SMOOTH = 15, CROP = 16, WALLPAPER = 17;
	/** Title-bar icon colours: undo and redo enabled, either disabled */
	static final int UNDO_ON = 0xFF4B6FD8, REDO_ON = 0xFF4BD8A2, OFF = 0xFF999999;

	/**
	 * Media set from TestMedia.install(), used to build the gallery's pick answers.
	 */
	TestMedia m_cMedia;
	/** 24x30: the left half A, the right half B above C */
	String m_cPath;

	@Before
	public void setUp() throws Exception
	{
		m_cMedia = TestMedia.install();
		m_cPath = TestMedia.image("pic.png", 24, 30, (x, y) -> x < 12 ? A : y < 15 ? B : C);
	}

	static void waitWhile(BooleanSupplier pBusy) throws InterruptedException
	{
		// Idles once before the first check, so work the triggering action posted runs even when
		// the condition is already false; after 3000 rounds of 10 ms, about 30 s, it returns
		// without failing and the next assertion fails instead.
		shadowOf(getMainLooper()).idle();
		for (int i = 0; i < 3000 && pBusy.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Waits for the worker behind the progress dialog */
	static void settle() throws InterruptedException
	{
		// Only a showing MyProgressDialog counts as busy; no dialog, any other dialog or a
		// dismissed one ends the wait.
		waitWhile(() -> ShadowDialog.getLatestDialog() instanceof MyProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	static int px(Activity pAct, int pId, int pX, int pY)
	{
		// A fresh transparent bitmap, so pixels outside the drawn image read 0, as at (24, 30).
		Bitmap lBmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		pAct.findViewById(pId).draw(new Canvas(lBmp));
		return lBmp.getPixel(pX, pY);
	}

	static int icon(Activity pAct, int pId)
	{
		// The icon's corner pixel tells its colour, to compare with UNDO_ON, REDO_ON or OFF.
		return ((BitmapDrawable) ((ImageView) pAct.findViewById(pId)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	static CyvoVexEditImageScreen open(String pPath)
	{
		// Unlike ConvolutionEffectsTest.editScreen, this does not shut the operation manager down
		// first.
		return Robolectric.buildActivity(CyvoVexEditImageScreen.class, new Intent().putExtra("SELECTED_IMAGE_PATH", pPath)).setup().get();
	}

	static void drawer(Activity pAct, int pPos) throws InterruptedException
	{
		((SlidingDrawer) pAct.findViewById(R.id.EDITSCREEN_SLIDINGDRAWER)).open();
		GridView lGrid = pAct.findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
		// getChildAt takes an index among laid-out children, so this matches the position only
		// while the grid shows its items from the first one on.
		lGrid.performItemClick(lGrid.getChildAt(pPos), pPos, pPos);
		settle();
	}

	static void click(Activity pAct, int pId) throws InterruptedException
	{
		pAct.findViewById(pId).performClick();
		settle();
	}

	static void seek(Activity pAct, int pId, int pProgress) throws InterruptedException
	{
		SeekBar lBar = pAct.findViewById(pId);
		lBar.setProgress(pProgress);
		// setProgress alone does not call the stop-tracking callback, so it is called by hand, as
		// lifting a finger from the bar would.
		shadowOf(lBar).getOnSeekBarChangeListener().onStopTrackingTouch(lBar);
		settle();
	}

	static void back(Activity pAct) throws InterruptedException
	{
		// Only a key-down event is sent; the screen's response to it is what the tests check.
		pAct.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	static AlertDialog answer(int pButton) throws InterruptedException
	{
		AlertDialog lDlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// Waits after the click so the dialog's work finishes; the dialog is returned so callers
		// can still check its other buttons.
		lDlg.getButton(pButton).performClick();
		settle();
		return lDlg;
	}

	/** JPEG keeps each channel within a few levels */
	static void near(int pExpected, int pActual)
	{
		// Shifts 0, 8 and 16 compare blue, green and red with a tolerance of 3, so an expected 55
		// accepts 52 to 58; alpha is not compared.
		for (int lShift = 0; lShift < 24; lShift += 8)
			assertEquals(pExpected >> lShift & 0xFF, pActual >> lShift & 0xFF, 3);
	}

	static File[] saved(String pExt)
	{
		File lDir = new File(Environment.getExternalStorageDirectory(), "CyvoVex");
		// Created first so listFiles returns an empty array rather than null before anything is
		// saved.
		lDir.mkdirs();
		return lDir.listFiles((d, n) -> n.endsWith(pExt));
	}

	@Test
	public void galleryPickOpensTheImage() throws Exception
	{
		CyvoVexHomeScreen lHome = Robolectric.buildActivity(CyvoVexHomeScreen.class).setup().get();
		lHome.findViewById(R.id.HOME_BUTTON_EDIT_IMAGE).performClick();
		Intent lPick = shadowOf(lHome).getNextStartedActivity();
		// The home screen gets a pick answer for the image and must then start the edit screen
		// with that file's path.
		shadowOf(lHome).receiveResult(lPick, Activity.RESULT_OK, m_cMedia.pick(m_cPath));
		Intent lEdit = shadowOf(lHome).getNextStartedActivity();
		assertEquals(m_cPath, lEdit.getStringExtra("SELECTED_IMAGE_PATH"));
		Activity lScreen = Robolectric.buildActivity(CyvoVexEditImageScreen.class, lEdit).setup().get();
		// at its pixel size from the top-left
		assertEquals(A, px(lScreen, MAIN, 11, 29));
		assertEquals(B, px(lScreen, MAIN, 12, 0));
		assertEquals(C, px(lScreen, MAIN, 23, 29));
		// One pixel past the bottom-right corner of the 24x30 image is transparent.
		assertEquals(0, px(lScreen, MAIN, 24, 30));
		// A freshly opened image has no history, so undo shows the disabled colour.
		assertEquals(OFF, icon(lScreen, UNDO));
		back(lScreen);
		// Back on an unchanged screen goes home with no question asked.
		assertEquals(CyvoVexHomeScreen.class.getName(), shadowOf(lScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noImageStaysHomeAndLargeImageIsDownsized() throws Exception
	{
		// A text file with an image extension, to check the home screen's handling of a file that
		// is not an image.
		File lText = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
		try (FileWriter lOut = new FileWriter(lText))
		{
			lOut.write("no image");
		}
		String lBig = TestMedia.image("big.png", 1300, 910, (x, y) -> A);
		CyvoVexHomeScreen lHome = Robolectric.buildActivity(CyvoVexHomeScreen.class).setup().get();
		lHome.findViewById(R.id.HOME_BUTTON_EDIT_IMAGE).performClick();
		Intent lPick = shadowOf(lHome).getNextStartedActivity();
		shadowOf(lHome).receiveResult(lPick, Activity.RESULT_OK, m_cMedia.pick(lText.getPath()));
		assertEquals(lHome.getString(R.string.INVALID_IMAGE), ShadowToast.getTextOfLatestToast());
		// Nothing is started and the home screen stays open.
		assertNull(shadowOf(lHome).getNextStartedActivity());
		assertFalse(lHome.isFinishing());

		shadowOf(lHome).receiveResult(lPick, Activity.RESULT_OK, m_cMedia.pick(lBig));
		// The large image is processed behind a progress dialog before the edit screen starts.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
		settle();
		String lPath = shadowOf(lHome).getNextStartedActivity().getStringExtra("SELECTED_IMAGE_PATH");
		Bitmap lImage = BitmapFactory.decodeFile(lPath);
		// 1300x910 comes back as 650x455, both sides halved, so the aspect ratio is kept.
		assertEquals(650, lImage.getWidth());
		assertEquals(455, lImage.getHeight());
		// The last pixel is still A, so the whole image was scaled, not cut.
		assertEquals(A, lImage.getPixel(649, 454));
		assertTrue(lHome.isFinishing());
	}

	@Test
	public void rotateAndFlipsAddUpUntilUseOrDiscard() throws Exception
	{
		Activity lScreen = open(m_cPath);
		drawer(lScreen, ROTATE);
		click(lScreen, R.id.ROTATION_BOTTOM_BUTTON_ROTATE_CW_90);
		// 30x24: A on top, C bottom-left, B bottom-right
		assertEquals(A, px(lScreen, PREVIEW, 29, 0));
		assertEquals(C, px(lScreen, PREVIEW, 0, 23));
		// The rotated image is 24 rows tall, so row 24 is empty.
		assertEquals(0, px(lScreen, PREVIEW, 0, 24));
		click(lScreen, R.id.ROTATION_BOTTOM_BUTTON_FLIP_R_L);
		// The left-right flip brings B, once bottom-right, to the bottom-left.
		assertEquals(B, px(lScreen, PREVIEW, 0, 23));
		click(lScreen, R.id.ROTATION_BOTTOM_BUTTON_FLIP_U_D);
		// The up-down flip then swaps top and bottom: B is top-left and A is on the bottom row.
		assertEquals(B, px(lScreen, PREVIEW, 0, 0));
		assertEquals(A, px(lScreen, PREVIEW, 0, 23));
		click(lScreen, USE);
		// Use commits all three steps at once; the main view shows the combined result.
		assertEquals(B, px(lScreen, MAIN, 0, 0));
		assertEquals(C, px(lScreen, MAIN, 29, 0));
		assertEquals(UNDO_ON, icon(lScreen, UNDO));

		drawer(lScreen, ROTATE);
		click(lScreen, R.id.ROTATION_BOTTOM_BUTTON_ROTATE_CW_90);
		click(lScreen, DISCARD);
		drawer(lScreen, ROTATE);
		click(lScreen, R.id.ROTATION_BOTTOM_BUTTON_FLIP_R_L);
		// Back with an open preview drops it and keeps the screen, as the asserts below show.
		back(lScreen);
		assertFalse(lScreen.isFinishing());
		assertEquals(B, px(lScreen, MAIN, 0, 0));
		assertEquals(C, px(lScreen, MAIN, 29, 0));
		// One undo disables undo, so the three steps committed together form a single history
		// entry.
		click(lScreen, UNDO);
		assertEquals(OFF, icon(lScreen, UNDO));
	}

	@Test
	public void brightnessAndContrastFollowTheBarAndButtons() throws Exception
	{
		Activity lScreen = open(m_cPath);
		drawer(lScreen, BRIGHTNESS);
		seek(lScreen, R.id.seekBar1, 80);
		// Bar 80 raises each channel of A = (200, 100, 50) by 30.
		assertEquals(Color.rgb(230, 130, 80), px(lScreen, PREVIEW, 0, 0));
		click(lScreen, R.id.IMAGE_BRIGHT_CONTRAST_INCREASE);
		// The increase button adds one more level per channel.
		assertEquals(Color.rgb(231, 131, 81), px(lScreen, PREVIEW, 0, 0));
		click(lScreen, DISCARD);
		drawer(lScreen, CONTRAST);
		seek(lScreen, R.id.seekBar1, 75);
		// Bar 75 gives A scaled by 1.5 (100 to 150, 50 to 75), with red clipped at 255.
		assertEquals(Color.rgb(255, 150, 75), px(lScreen, PREVIEW, 0, 0));
		click(lScreen, R.id.IMAGE_BRIGHT_CONTRAST_DECREASE);
		click(lScreen, R.id.IMAGE_BRIGHT_CONTRAST_DECREASE);
		// After two decrease clicks the factor is 1.46: 100 becomes 146 and 50 becomes 73.
		assertEquals(Color.rgb(255, 146, 73), px(lScreen, PREVIEW, 0, 0));
	}

	@Test
	public void drawerEffectsChangeThePixelsAndUseCommits() throws Exception
	{
		Activity lScreen = open(m_cPath);
		// position, x, y, expected: (11, 5) is A with B on its right
		int[][] lCases = {
				{ GRAY, 0, 0, Color.rgb(118, 118, 118) },
				{ INVERT, 0, 0, Color.rgb(55, 155, 205) },
				{ EMBOSS, 11, 5, Color.rgb(255, 247, 107) },
				{ SHARPEN, 11, 5, Color.rgb(209, 103, 50) },
				{ SMOOTH, 11, 5, Color.rgb(171, 91, 52) } };
		for (int[] lCase : lCases)
		{
			drawer(lScreen, lCase[0]);
			// The message names the drawer position, so a failing case can be told apart.
			assertEquals("effect " + lCase[0], lCase[3], px(lScreen, EFFECT, lCase[1], lCase[2]));
			click(lScreen, DISCARD);
		}

		// highlight: the image centred in a white glow that shows on its left too
		drawer(lScreen, HIGHLIGHT);
		assertEquals(A, px(lScreen, EFFECT, 48, 48));
		int lGlow = px(lScreen, EFFECT, 40, 50);
		// The glow pixel is pure white with some opacity.
		assertTrue(Color.alpha(lGlow) > 0 && (lGlow & 0xFFFFFF) == 0xFFFFFF);
		click(lScreen, DISCARD);
		// reflection: shrunk to 16x20, a fading mirror below it
		drawer(lScreen, REFLECTION);
		// The reflection shrinks 24x30 to 16x20, so (15, 0) is in the right half, B, and column 16
		// is beyond it.
		assertEquals(B, px(lScreen, EFFECT, 15, 0));
		assertEquals(0, px(lScreen, EFFECT, 16, 0));
		int lAlpha = Color.alpha(px(lScreen, EFFECT, 2, 26));
		// The mirrored band is partly transparent: alpha above 0 and below 0x70.
		assertTrue(lAlpha > 0 && lAlpha < 0x70);
		click(lScreen, DISCARD);

		drawer(lScreen, SEPIA);
		ColorPickerDialog lPicker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		((SeekBar) lPicker.findViewById(R.id.COLOR_PICKER_SEEKBAR_RED)).setProgress(40);
		answer(AlertDialog.BUTTON_POSITIVE);
		// The picker's red bar is set before OK, so the sepia result depends on it.
		assertEquals(Color.rgb(164, 124, 124), px(lScreen, EFFECT, 0, 0));
		click(lScreen, DISCARD);

		drawer(lScreen, COLOR);
		seek(lScreen, R.id.SEEKBAR_CHANGECOLOR, 6);
		// The reading point (0, 0) lies in A.
		assertEquals(Color.rgb(50, 175, 49), px(lScreen, EFFECT, 0, 0));
		click(lScreen, R.id.CHANGECOLOR_BUTTON_DECREASE_COLOR);
		assertEquals(Color.rgb(72, 167, 33), px(lScreen, EFFECT, 0, 0));
		click(lScreen, DISCARD);

		drawer(lScreen, BOOST);
		click(lScreen, R.id.BUTTON_BOOSTCOLOR_RED);
		assertEquals(Color.rgb(255, 40, 60), px(lScreen, EFFECT, 12, 0));
		click(lScreen, R.id.BUTTON_BOOSTCOLOR_GREEN);
		// Each boost starts from the unboosted B = (20, 40, 60): after the green boost, red is
		// back at 20, so the boosts do not stack.
		assertEquals(Color.rgb(20, 255, 60), px(lScreen, EFFECT, 12, 0));
		click(lScreen, R.id.BUTTON_BOOSTCOLOR_BLUE);
		assertEquals(Color.rgb(20, 40, 255), px(lScreen, EFFECT, 12, 0));
		click(lScreen, USE);
		// Use commits the last boost, blue, to the main view.
		assertEquals(Color.rgb(20, 40, 255), px(lScreen, MAIN, 12, 0));
		assertEquals(UNDO_ON, icon(lScreen, UNDO));
	}

	@Test
	public void undoAndRedoWalkTheCommittedImages() throws Exception
	{
		Activity lScreen = open(m_cPath);
		// lGray is the grey of the already inverted image, since the second commit applies to the
		// first.
		int lInverted = Color.rgb(55, 155, 205), lGray = Color.rgb(137, 137, 137);
		drawer(lScreen, INVERT);
		click(lScreen, USE);
		drawer(lScreen, GRAY);
		click(lScreen, USE);
		assertEquals(lGray, px(lScreen, MAIN, 0, 0));
		// Redo stays disabled until something has been undone.
		assertEquals(OFF, icon(lScreen, REDO));
		click(lScreen, UNDO);
		assertEquals(lInverted, px(lScreen, MAIN, 0, 0));
		assertEquals(UNDO_ON, icon(lScreen, UNDO));
		assertEquals(REDO_ON, icon(lScreen, REDO));
		// a reflection's preview, discarded, leaves both stacks as they were
		drawer(lScreen, REFLECTION);
		click(lScreen, DISCARD);
		click(lScreen, UNDO);
		// A second undo reaches the original, and undo is disabled again.
		assertEquals(A, px(lScreen, MAIN, 0, 0));
		assertEquals(OFF, icon(lScreen, UNDO));
		click(lScreen, REDO);
		assertEquals(lInverted, px(lScreen, MAIN, 0, 0));
		// Redo replays the commits in order, back to the grey image.
		click(lScreen, REDO);
		assertEquals(lGray, px(lScreen, MAIN, 0, 0));
		assertEquals(OFF, icon(lScreen, REDO));
	}

	@Test
	public void saveWritesTheSettingsFormatWithTheSignature() throws Exception
	{
		Activity lScreen = open(m_cPath);
		click(lScreen, SAVE);
		// Save with no committed change writes no file.
		assertEquals(0, saved(".jpg").length);
		drawer(lScreen, INVERT);
		click(lScreen, USE);
		click(lScreen, SAVE);
		// The static file name is cleared when saving is done; the test waits for that before
		// reading the file.
		waitWhile(() -> OperationManager.m_cSavedImageFileName != null);
		Bitmap lJpg = BitmapFactory.decodeFile(saved(".jpg")[0].getPath());
		// JPEG is lossy, so the inverted colour (255 minus each channel of A) is compared within a
		// tolerance.
		near(Color.rgb(55, 155, 205), lJpg.getPixel(2, 2));
		// After saving, the undo history is empty.
		assertEquals(OFF, icon(lScreen, UNDO));

		CyvoVexSettings lSettings = CyvoVexSettings.getInstance(lScreen);
		// The settings are changed on the shared instance, so the next save picks them up.
		lSettings.m_cSaveImageFormat = CyvoVexSettings.SAVE_FORMAT_PNG;
		lSettings.m_cUseSignatureCond = CyvoVexSettings.USE_SIGN_IN_ALL_IMAGES;
		lSettings.m_cSignaturePath = TestMedia.image("sign.png", 4, 4, (x, y) -> Color.GREEN);
		// A second inversion gives back the original colours, so the PNG holds A, B and C exactly.
		drawer(lScreen, INVERT);
		click(lScreen, USE);
		click(lScreen, SAVE);
		waitWhile(() -> OperationManager.m_cSavedImageFileName != null);
		Bitmap lPng = BitmapFactory.decodeFile(saved(".png")[0].getPath());
		assertEquals(A, lPng.getPixel(2, 2));
		assertEquals(C, lPng.getPixel(19, 29));
		// The 4x4 signature covers (20, 26) while (19, 29), just left of the bottom-right 4x4
		// block, stays C.
		assertEquals(Color.GREEN, lPng.getPixel(20, 26));
	}

	@Test
	public void backWithChangesAsksAndYesSavesThenGoesHome() throws Exception
	{
		Activity lScreen = open(m_cPath);
		drawer(lScreen, INVERT);
		click(lScreen, USE);
		back(lScreen);
		// The negative button leaves the screen open and saves nothing; the neutral one is the one
		// labelled "No".
		AlertDialog lDlg = answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("No", lDlg.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertFalse(lScreen.isFinishing());
		assertEquals(0, saved(".jpg").length);
		back(lScreen);
		// Yes saves the image and then goes to the home screen.
		answer(AlertDialog.BUTTON_POSITIVE);
		waitWhile(() -> OperationManager.m_cSavedImageFileName != null);
		near(Color.rgb(55, 155, 205), BitmapFactory.decodeFile(saved(".jpg")[0].getPath()).getPixel(2, 2));
		assertEquals(CyvoVexHomeScreen.class.getName(), shadowOf(lScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lScreen.isFinishing());
	}

	@Test
	@Config(shadows = TestMedia.Wallpaper.class)
	public void wallpaperHoldsTheImageAfterTheOfferToSave() throws Exception
	{
		Activity lScreen = open(m_cPath);
		drawer(lScreen, WALLPAPER);
		answer(AlertDialog.BUTTON_POSITIVE);
		// With no changes, the wallpaper is set at once from the image after one confirmation.
		assertEquals(A, TestMedia.Wallpaper.s_cImage.getPixel(2, 2));
		drawer(lScreen, INVERT);
		click(lScreen, USE);
		drawer(lScreen, WALLPAPER);
		// With a committed change, the dialog offers to save first.
		assertEquals(lScreen.getString(R.string.DIALOG_TEXT_SAVE_BEFORE_SET_WALLPAPER), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, saved(".jpg").length);
		// The file was saved and the wallpaper holds the inverted image.
		assertEquals(Color.rgb(55, 155, 205), TestMedia.Wallpaper.s_cImage.getPixel(2, 2));
		// the saved file is scanned, and a crop right after opens the crop screen
		waitWhile(() -> OperationManager.m_cSavedImageFileName != null);
		// Confirms the name was cleared, not that the wait ran out.
		assertNull(OperationManager.m_cSavedImageFileName);
		drawer(lScreen, CROP);
		// Item 2 is the rectangle crop.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		waitWhile(() -> shadowOf(lScreen).peekNextStartedActivity() == null);
		assertEquals(CropImage.class.getName(), shadowOf(lScreen).getNextStartedActivity().getComponent().getClassName());
	}
}
