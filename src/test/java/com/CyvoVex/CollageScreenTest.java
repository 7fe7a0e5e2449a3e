/*
 * Drives KoeCollageScreen under Robolectric. Each test first writes a 200x150 background into the
 * collage settings preferences and opens the screen. It then acts through the control panel grid,
 * delivered gallery results and touch events sent straight to the background view. Outcomes are
 * checked by drawing that view into a bitmap and reading pixels. The helpers share m_cScreen and
 * m_cBack, which open sets, so open must run before any other helper. Dialog helpers take the
 * latest AlertDialog and idle the main looper so posted work runs, and waitFor polls with real
 * sleeps for saving that finishes off the main thread.
 */
package com.CyvoVex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CyvoVex.CustomViews.CustomCollageBackgroundImage;
import com.CyvoVex.CustomViews.CustomCollageImageItem;
import com.CyvoVex.CustomViews.CustomImageData;
import com.CyvoVex.UI.FrameWork.CollageSettings;
import com.CyvoVex.UI.FrameWork.CyvoVexSettings;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.CyvoVex.UI.Screens.CyvoVexHomeScreen;
import com.CyvoVex.UI.Screens.KoeCollageAddImageLibrery;
import com.CyvoVex.UI.Screens.KoeCollageScreen;
import com.CyvoVex.UI.Screens.KoeCollageSettingsScreen;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The collage screen's jobs, on the 200x150 collage that the settings screen leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class CollageScreenTest
{
	/**
	 * Opaque ARGB values, so they compare directly with getPixel results; a colour of 0 given to
	 * open means a transparent background instead.
	 */
	private static final int BLUE = 0xFF0000FF, RED = 0xFFFF0000, GREEN = 0xFF00FF00;
	/**
	 * Set before every test by TestMedia.install; its pick(path) builds the result intent that a
	 * gallery pick hands back to an activity.
	 */
	private TestMedia m_cMedia;
	private KoeCollageScreen m_cScreen;
	/**
	 * The view that every touch goes to and that pixel draws; coordinates in all checks are in its
	 * own space.
	 */
	private CustomCollageBackgroundImage m_cBack;

	@Before
	public void setUp() throws Exception
	{
		m_cMedia = TestMedia.install();
	}

	/** Stores a 200x150 background as KoeCollageSettingsScreen's save does and opens the collage. */
	private void open(int pColour) throws Exception
	{
		// Every pixel of the stored file gets pColour, since the lambda ignores the x and y it
		// receives.
		String lBack = TestMedia.image("back.png", 200, 150, (x, y) -> pColour);
		// The keys are the ones the collage screen reads when it starts; BGTRANSPARENT is true
		// only when pColour is 0, which the save and wallpaper tests use.
		RuntimeEnvironment.getApplication().getSharedPreferences(CollageSettings.COLLAGE_SETTINGS_PREFERENCE_NAME, 0).edit()
			.putString("CUSOMIMAGE_PATH", lBack).putInt("WIDTH", 200).putInt("HEIGHT", 150)
			.putBoolean("BGTRANSPARENT", pColour == 0).commit();
		// setup runs the activity up to resumed, so the view tree exists when the background view
		// is looked up next.
		m_cScreen = Robolectric.buildActivity(KoeCollageScreen.class).setup().get();
		m_cBack = m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_BACKVIEW);
	}

	/** Taps the control panel's entry at pPosition: 0 group, 1 front, 2 back, 3 image, 4 clip art, 5 background, 6 border, 7 text, 8 edit text, 9 wallpaper. */
	private void control(int pPosition)
	{
		GridView lGrid = m_cScreen.findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
		// getChildAt indexes laid-out children, so it matches the adapter position only while the
		// grid shows its entries from the first one.
		lGrid.performItemClick(lGrid.getChildAt(pPosition), pPosition, pPosition);
	}

	/** Adds a gallery image of one colour. */
	private void add(int pColour, int pWidth, int pHeight) throws Exception
	{
		// The file name joins colour and width, so adds that differ in either get separate files;
		// arrangesItems rebuilds this name to delete the red 60-wide file.
		String lImage = TestMedia.image("i" + pColour + pWidth + ".png", pWidth, pHeight, (x, y) -> pColour);
		control(3);
		// getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
		// only activities started after this one.
		Intent lPick = shadowOf(m_cScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, lPick.getAction());
		// The pick is delivered as if the gallery had returned RESULT_OK, reaching the screen's
		// onActivityResult before add returns.
		shadowOf(m_cScreen).receiveResult(lPick, Activity.RESULT_OK, m_cMedia.pick(lImage));
	}

	private void touch(int pAction, float pX, float pY)
	{
		// Down time and event time are both 0 for every event; being dispatched to the background
		// view itself, x and y are in its coordinates.
		m_cBack.dispatchTouchEvent(MotionEvent.obtain(0, 0, pAction, pX, pY, 0));
	}

	/** Presses at the first point, moves through the others and lifts at the last. */
	private void drag(float... pXY)
	{
		// With a single pair, as in drag(30, 30), the loop runs no move and the press is a tap;
		// drag(91, 91, 81, 81) gives DOWN at 91,91, MOVE to 81,81 and UP at 81,81.
		touch(MotionEvent.ACTION_DOWN, pXY[0], pXY[1]);
		for (int i = 2; i < pXY.length; i += 2)
			touch(MotionEvent.ACTION_MOVE, pXY[i], pXY[i + 1]);
		touch(MotionEvent.ACTION_UP, pXY[pXY.length - 2], pXY[pXY.length - 1]);
	}

	private int pixel(int pX, int pY)
	{
		// A new bitmap the size of the view is drawn on every call, so each read reflects the
		// state after the last touch or click.
		Bitmap lObjShot = Bitmap.createBitmap(m_cBack.getWidth(), m_cBack.getHeight(), Bitmap.Config.ARGB_8888);
		m_cBack.draw(new Canvas(lObjShot));
		return lObjShot.getPixel(pX, pY);
	}

	private CustomCollageImageItem item(int pIndex)
	{
		// Reads the view's child list directly; in arrangesItems the second image added is at
		// index 1 and is the one a touch selects on top.
		return m_cBack.m_cObjChildren.get(pIndex);
	}

	private boolean saveEnabled()
	{
		return m_cScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).isEnabled();
	}

	/** @return whether the "available in pro" alert came up (500 ms later); closes it */
	private boolean proAlert()
	{
		// Advances the looper clock by 500 ms so that an alert posted with that delay is on screen
		// before it is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing alert with the pro text counts; any other latest dialog gives false and
		// is left as it is.
		boolean lShown = lDialog != null && lDialog.isShowing()
				&& m_cScreen.getString(R.string.TEXT_AVAILABLE_IN_PRO).equals(shadowOf(lDialog).getMessage());
		if (lShown)
			press(lDialog, DialogInterface.BUTTON_NEGATIVE);
		return lShown;
	}

	/** Picks pColour in the colour picker that is showing. */
	private void pickColour(int pColour)
	{
		// The picker must be the latest alert dialog, so this is called right after the click that
		// opens it.
		AlertDialog lPicker = ShadowAlertDialog.getLatestAlertDialog();
		int[] lBars = { R.id.COLOR_PICKER_SEEKBAR_RED, R.id.COLOR_PICKER_SEEKBAR_GREEN, R.id.COLOR_PICKER_SEEKBAR_BLUE };
		int[] lValues = { Color.red(pColour), Color.green(pColour), Color.blue(pColour) };
		// Each bar takes one channel from 0 to 255; GREEN sets red 0, green 255 and blue 0 before
		// OK applies the pick.
		for (int i = 0; i < 3; i++)
			((SeekBar) lPicker.findViewById(lBars[i])).setProgress(lValues[i]);
		press(lPicker, DialogInterface.BUTTON_POSITIVE);
	}

	private static void press(AlertDialog pDialog, int pWhich)
	{
		pDialog.getButton(pWhich).performClick();
		// Idling after the click lets the dialog's posted dismissal and callbacks run before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier pCondition) throws InterruptedException
	{
		// At most 1000 rounds of 10 ms, about ten seconds; idling between sleeps runs whatever a
		// background thread posted back, and the assert below fails the test if the condition
		// never held.
		for (int i = 0; i < 1000 && !pCondition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pCondition.getAsBoolean());
	}

	@Test
	public void addsGalleryImageDownsizedAndClipArtFromLibrary() throws Exception
	{
		open(BLUE);
		// With no item on the collage there is nothing to save, so the save button starts
		// disabled.
		assertFalse(saveEnabled());
		// 150x100 is over half of 200x150: it comes in at 75x50
		add(RED, 150, 100);
		assertEquals(1, m_cBack.getChildCount());
		// Red at x 60 and blue at x 80 put the image's right edge between them, as a 75-wide image
		// at the left edge would.
		assertEquals(RED, pixel(60, 10));
		assertEquals(BLUE, pixel(80, 10));
		assertTrue(saveEnabled());

		control(4);
		Intent lToLibrary = shadowOf(m_cScreen).getNextStartedActivity();
		// The library is built from the very intent the collage screen started, so it gets the
		// extras the screen sent.
		KoeCollageAddImageLibrery lLibrary = Robolectric.buildActivity(KoeCollageAddImageLibrery.class, lToLibrary).setup().get();
		ExpandableListView lGroups = lLibrary.findViewById(R.id.androidlist);
		// expand Hats: its last row is in sight whole; tap its last item, the twelfth
		lGroups.performItemClick(lGroups.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Once Hats is expanded, the list's child 2 is that group's grid of clip art.
		GridView lHats = (GridView) lGroups.getChildAt(2);
		View lLast = lHats.getChildAt(11);
		// The item must lie wholly inside the grid so the click lands on a laid-out view.
		assertTrue(lLast.getBottom() <= lHats.getHeight());
		lHats.performItemClick(lLast, 11, 11);
		assertTrue(lLibrary.isFinishing());
		Intent lResult = shadowOf(lLibrary).getResultIntent();
		assertEquals(R.drawable.hat_7, lResult.getIntExtra(KoeCollageScreen.COLLAGE_ORNAMENTS_IMAGE, 0));
		// The library's own result code and intent are passed back, as Android would on its
		// finish.
		shadowOf(m_cScreen).receiveResult(lToLibrary, shadowOf(lLibrary).getResultCode(), lResult);
		assertEquals(2, m_cBack.getChildCount());
		// The resource's pixel at 0,0 serves as the clip art's colour; the checks expect that same
		// value at points inside the placed clip art.
		int lHat = BitmapFactory.decodeResource(m_cScreen.getResources(), R.drawable.hat_7).getPixel(0, 0);
		assertEquals(lHat, pixel(30, 30));
		// selected, the 96x96 clip art still shows between its handles; its corner shrinks it to 86x86
		drag(48, 48);
		assertEquals(lHat, pixel(48, 48));
		// 91,91 is on the bottom-right handle and the move is -10 in each direction; the tap at
		// 150,140 then deselects, so x 84 is still clip art and x 90 shows the blue background.
		drag(91, 91, 81, 81);
		drag(150, 140);
		assertEquals(lHat, pixel(84, 84));
		assertEquals(BLUE, pixel(90, 90));
	}

	@Test
	@Config(qualifiers = "h320dp")
	public void libraryTakesTapsAfterAnUnseenGroupAndATurn() throws Exception
	{
		// Built with no intent, which the library accepts as well.
		ActivityController<KoeCollageAddImageLibrery> lLibrary = Robolectric.buildActivity(KoeCollageAddImageLibrery.class).setup();
		ExpandableListView lGroups = lLibrary.get().findViewById(R.id.androidlist);
		// on a short screen Smilies, the last group, opens below the list's end, so its grid is never built; Hats closes it
		lGroups.expandGroup(8);
		shadowOf(Looper.getMainLooper()).idle();
		// Nine group rows are the only children: Smilies is expanded but adds no grid row.
		assertEquals(9, lGroups.getChildCount());
		lGroups.performItemClick(lGroups.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lGroups.isGroupExpanded(8));
		// turned with Hats open, the list opens it again by itself: a tap on its last item picks hat_7
		lLibrary.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		lGroups = lLibrary.get().findViewById(R.id.androidlist);
		// Child 2 is again the Hats grid, which shows the recreated list expanded Hats without a
		// tap.
		GridView lHats = (GridView) lGroups.getChildAt(2);
		lHats.performItemClick(lHats.getChildAt(11), 11, 11);
		assertEquals(R.drawable.hat_7, shadowOf(lLibrary.get()).getResultIntent().getIntExtra(KoeCollageScreen.COLLAGE_ORNAMENTS_IMAGE, 0));
	}

	@Test
	public void arrangesItems() throws Exception
	{
		open(BLUE);
		// Both images are 60x60 at the collage's top-left; green comes second and is drawn over
		// red.
		add(RED, 60, 60);
		add(GREEN, 60, 60);
		// a touch selects the top one, a drag moves it (a tap on the background deselects: no handles)
		drag(30, 30);
		assertSame(item(1), m_cBack.getSelectedItemImage());
		// a slow drag moves it as far as the finger went: 20 moves of (1.5, 0.75)
		float[] lSlow = new float[42];
		// Points run from 30,30 to 60,45 in steps of 1.5 and 0.75, so the image ends 30 right and
		// 15 down, covering 30 to 90 by 15 to 75, and its last pixel 89,74 is green.
		for (int i = 0; i < 42; i += 2)
		{
			lSlow[i] = 30 + 0.75f * i;
			lSlow[i + 1] = 30 + 0.375f * i;
		}
		drag(lSlow);
		// A tap on the background away from both images clears the selection.
		drag(5, 145);
		assertEquals(GREEN, pixel(89, 74));
		drag(60, 45);
		// The tap selects green, the drag moves it by 70,45 to 100..160 by 60..120, uncovering red
		// at 30,30.
		drag(60, 45, 130, 90);
		drag(5, 145);
		assertNull(m_cBack.getSelectedItemImage());
		assertEquals(RED, pixel(30, 30));
		assertEquals(GREEN, pixel(130, 90));
		// its bottom right corner resizes it to 80x70
		drag(155, 115, 175, 125);
		drag(5, 145);
		assertEquals(GREEN, pixel(175, 125));
		// its top left corner rotates it, a degree a move: 45 moves take its corner away
		float[] lTurn = new float[92];
		for (int i = 0; i < 92; i += 2)
		{
			// x runs from 102 to 147 at y 62, which is just inside green's top-left corner at
			// 100,60; 140,95 is green's centre and stays green after the turn.
			lTurn[i] = 102 + i / 2;
			lTurn[i + 1] = 62;
		}
		assertEquals(GREEN, pixel(102, 62));
		drag(lTurn);
		drag(5, 145);
		assertEquals(BLUE, pixel(102, 62));
		assertEquals(GREEN, pixel(140, 95));
		// the red one under the green one's middle: to the front, to the back
		drag(30, 30, 120, 100);
		control(1);
		drag(5, 145);
		assertEquals(RED, pixel(140, 95));
		drag(120, 100);
		control(2);
		drag(5, 145);
		assertEquals(GREEN, pixel(140, 95));
		// the green one's top right corner deletes it
		drag(175, 65);
		assertEquals(1, m_cBack.getChildCount());
		assertEquals(BLUE, pixel(170, 100));
		// the state, saved and read back after the red picture's file is gone: one item, none selected
		SharedPreferences lState = m_cScreen.getSharedPreferences(KoeCollageScreen.COLLAGE_SECREEN_PREFERENCE_NAME, 0);
		SharedPreferences.Editor lEditor = lState.edit();
		m_cBack.saveCurrentState(lEditor);
		lEditor.commit();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "i" + RED + "60.png").delete());
		// The state is read into a new view, so m_cBack is left as it was for the grouping checks
		// below.
		CustomCollageBackgroundImage lRestored = new CustomCollageBackgroundImage(m_cScreen);
		lRestored.readCurrentState(lState, m_cScreen);
		assertEquals(1, lRestored.getChildCount());
		assertNull(lRestored.getSelectedItemImage());

		// grouped, a drag on the item pans the background with it
		control(0);
		// Idling lets the grid redraw, so its first entry now reads as ungroup.
		shadowOf(Looper.getMainLooper()).idle();
		GridView lGrid = m_cScreen.findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
		assertEquals(m_cScreen.getString(R.string.TEXT_UNGROUP_IMAGES),
				((TextView) lGrid.getChildAt(0).findViewById(R.id.TEXT_CONTROLPANEL_GRID_ITEM)).getText().toString());
		// Red spans 90..150 by 70..130; moving it by 20,20 moves the background too, which now
		// covers 20..220 by 20..170, so 215,165 is still blue.
		drag(120, 100, 140, 120);
		assertNull(m_cBack.getSelectedItemImage());
		assertEquals(RED, pixel(160, 140));
		assertEquals(BLUE, pixel(215, 165));
		// ungrouped, it is free again; a drag on the background still pans both
		control(0);
		drag(160, 140);
		// With one image left it is child 0, and the tap at 160,140 selects it.
		assertSame(item(0), m_cBack.getSelectedItemImage());
		// 30,30 is background; the drag by -10,-10 pans both, so red covers 150,135 and the
		// background's 10..210 range no longer reaches 215, which reads fully transparent.
		drag(30, 30, 20, 20);
		assertEquals(RED, pixel(150, 135));
		assertEquals(0, Color.alpha(pixel(215, 165)));
	}

	@Test
	public void bordersSelectedItemThenCollage() throws Exception
	{
		open(BLUE);
		// 100x75 is not over half of the collage, so the image keeps that size at the top-left and
		// the tap at 50,60 selects it.
		add(RED, 100, 75);
		drag(50, 60);
		control(6);
		assertEquals(View.VISIBLE, m_cScreen.findViewById(R.id.COLLAGE_SCREEN_BORDER).getVisibility());
		// the item's right edge at x 100: its border, 10 wide, reaches x 105
		((SeekBar) m_cScreen.findViewById(R.id.SEEKBAR_COLLAGE_BORDER_WIDTH)).setProgress(10);
		assertEquals("10", ((TextView) m_cScreen.findViewById(R.id.TEXTVIEW_BORDER_WIDTH)).getText().toString());
		// Black is the border colour before any pick.
		assertEquals(Color.BLACK, pixel(103, 60));
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_PIC_BORDER_COLOR).performClick();
		pickColour(GREEN);
		assertEquals(GREEN, pixel(103, 60));
		// The checkbox turns the border off and then on again, and the width and colour come back
		// unchanged.
		m_cScreen.findViewById(R.id.CHECKBOX_SET_BORDER).performClick();
		assertEquals(BLUE, pixel(103, 60));
		m_cScreen.findViewById(R.id.CHECKBOX_SET_BORDER).performClick();
		assertEquals(GREEN, pixel(103, 60));
		// style 1 applies, the others are pro
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_BORDER_STYLE).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(proAlert());
		// The pro pick of item 3 leaves the green border as it was, and so does the free style at
		// item 0 below.
		assertEquals(GREEN, pixel(103, 60));
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_BORDER_STYLE).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(proAlert());
		assertEquals(GREEN, pixel(103, 60));

		// nothing selected: the border is the collage's
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE).performClick();
		assertEquals(View.GONE, m_cScreen.findViewById(R.id.COLLAGE_SCREEN_BORDER).getVisibility());
		// 150,120 lies outside the image, so the tap clears the selection before the border panel
		// opens again.
		drag(150, 120);
		assertEquals(BLUE, pixel(199, 100));
		control(6);
		// With nothing selected, opening the panel alone draws a black border on the collage's
		// right edge; width 10 then reaches x 196, while the image's green border is unchanged.
		assertEquals(Color.BLACK, pixel(199, 100));
		((SeekBar) m_cScreen.findViewById(R.id.SEEKBAR_COLLAGE_BORDER_WIDTH)).setProgress(10);
		assertEquals(Color.BLACK, pixel(196, 100));
		assertEquals(GREEN, pixel(103, 60));
	}

	@Test
	public void refusesWhatCannotBeDone() throws Exception
	{
		open(BLUE);
		control(0);
		// Grouping needs images, so an empty collage only gets a toast.
		assertEquals(m_cScreen.getString(R.string.TEXT_INSUFFICIENT_IMAGES_TO_GROUP), ShadowToast.getTextOfLatestToast());
		control(3);
		// A cancelled pick with no data adds nothing to the collage.
		shadowOf(m_cScreen).receiveResult(shadowOf(m_cScreen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(0, m_cBack.getChildCount());
		add(RED, 60, 60);
		control(1);
		// Front and back act on the selected image; with none selected the screen shows a toast
		// instead.
		assertEquals(m_cScreen.getString(R.string.TEXT_COLLAGE_ERROR_SELECT_AN_IMAGE), ShadowToast.getTextOfLatestToast());
		// no side goes down to 60: a resize to 50x50 is refused
		drag(55, 55, 45, 45);
		drag(150, 120);
		// Red still at 55,55 shows the image kept its 60x60 size at the top-left.
		assertEquals(RED, pixel(55, 55));
		// while the border is edited, the delete corner deletes nothing
		drag(30, 30);
		control(6);
		// 55,5 is next to the image's top-right corner at 60,0.
		drag(55, 5);
		assertEquals(1, m_cBack.getChildCount());
	}

	@Test
	public void writesText() throws Exception
	{
		open(BLUE);
		// control(7) adds a text item, selects it and shows the text panel.
		control(7);
		View lPanel = m_cScreen.findViewById(R.id.COLLAGE_SCREEN_INPUT_TEXT);
		assertEquals(View.VISIBLE, lPanel.getVisibility());
		// the panel leaves the new 200x80 text item at the collage's top-left in sight
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lPanel.getTop() >= m_cBack.m_cObjData.m_cObjCurrentRect.top + 80);
		CustomCollageImageItem lText = item(0);
		assertSame(lText, m_cBack.getSelectedItemImage());
		((EditText) m_cScreen.findViewById(R.id.EDITTEXT_INPUT_COLLAGE_INPUT_TEXT)).setText("Hi");
		assertEquals("Hi", lText.getText());
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_RIGHT).performClick();
		assertEquals(CustomImageData.TEXT_ALIGNMENT_RIGHT, lText.getAlignment());
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_CENTER).performClick();
		assertEquals(CustomImageData.TEXT_ALIGNMENT_CENTER, lText.getAlignment());
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_LEFT).performClick();
		assertEquals(CustomImageData.TEXT_ALIGNMENT_LEFT, lText.getAlignment());
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_COLOR).performClick();
		pickColour(GREEN);
		assertEquals(GREEN, lText.getTextColor());
		// a cancelled pick changes nothing, and leaves the next pick to the border
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_COLOR).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(GREEN, lText.getTextColor());
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_DECREMENT).performClick();
		// One decrement gives 14, so the text size starts at 15; two increments then give 16,
		// which the size label also shows.
		assertEquals(14, lText.getTextSize());
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_INCREMENT).performClick();
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_INCREMENT).performClick();
		assertEquals(16, lText.getTextSize());
		assertEquals("16", ((TextView) m_cScreen.findViewById(R.id.TEXTVIEW_COLLAGE_INPUT_TEXT_SIZE)).getText().toString());
		// the first six fonts are free, the others pro
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_FONT).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertFalse(proAlert());
		// Item 5, the sixth font, is free, so no pro alert comes and the item's typeface changes
		// from the initial one.
		assertNotSame(CustomImageData.COLLAGE_INITIAL_TEXT_FONT, lText.getTextTypeFace());
		m_cScreen.findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_FONT).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		assertTrue(proAlert());
		// edit text is pro
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_TEXT_CLOSE).performClick();
		control(8);
		assertTrue(proAlert());
		// The 200x80 text item sits at the top-left, so the tap at 100,40 selects it again.
		drag(100, 40);
		control(6);
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_PIC_BORDER_COLOR).performClick();
		pickColour(RED);
		// The red pick lands on the text item's border while its text keeps green, since the
		// cancelled text colour pick set nothing.
		assertEquals(RED, lText.getBorderColor());
		assertEquals(GREEN, lText.getTextColor());
	}

	@Test
	public void copyAndPasteArePro() throws Exception
	{
		open(BLUE);
		add(RED, 60, 60);
		// The view with the undo id acts as copy here; it stays disabled until an image is
		// selected.
		View lCopy = m_cScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO);
		assertFalse(lCopy.isEnabled());
		drag(30, 30);
		assertTrue(lCopy.isEnabled());
		lCopy.performClick();
		assertTrue(proAlert());
		// Paste, the view with the redo id, stays disabled because the copy was refused.
		assertFalse(m_cScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).isEnabled());
	}

	@Test
	public void savesEverythingAsPngOfCollageSize() throws Exception
	{
		String lSign = TestMedia.image("sign.png", 20, 10, (x, y) -> 0xFFFFFF00);
		// The signature file and the choice to sign every saved image go in the standard settings
		// preferences, which the save reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.CyvoVex.Standard.Settings", 0).edit()
			.putString(CyvoVexSettings.SETTINGS_PREFERENCE_SIGNATURE_NAME, lSign)
			.putInt(CyvoVexSettings.SETTINGS_PREFERENCE_USE_SIGNATURE, CyvoVexSettings.USE_SIGN_IN_ALL_IMAGES).commit();
		open(0);
		add(RED, 60, 60);
		// The red image moves by 20,80 to 20..80 by 80..140, and gets a 6-wide black border.
		drag(30, 30, 50, 110);
		control(6);
		((SeekBar) m_cScreen.findViewById(R.id.SEEKBAR_COLLAGE_BORDER_WIDTH)).setProgress(6);
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE).performClick();
		// With nothing selected, opening and closing the border panel gives the collage its own
		// black border, checked at 199,100 below.
		drag(150, 120);
		control(6);
		m_cScreen.findViewById(R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE).performClick();
		control(7);
		((EditText) m_cScreen.findViewById(R.id.EDITTEXT_INPUT_COLLAGE_INPUT_TEXT)).setText("Happy birthday");
		m_cScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).performClick();
		// The save finishes off the main thread, so the test waits for the success toast.
		waitFor(() -> m_cScreen.getString(R.string.TOAST_TEXT_SAVED_SUCCESFULLY).equals(ShadowToast.getTextOfLatestToast()));
		// A save leaves nothing unsaved, so the save button turns disabled again.
		assertFalse(saveEnabled());

		// OperationManager keeps the path of the last saved file in this static field.
		File lFile = new File(OperationManager.m_cSavedImageFileName);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "CyvoVex"), lFile.getParentFile());
		assertTrue(lFile.getName().endsWith(".png"));
		Bitmap lSaved = BitmapFactory.decodeFile(lFile.getPath());
		assertEquals(200, lSaved.getWidth());
		assertEquals(150, lSaved.getHeight());
		// No item covers 150,100 and the background is transparent, so that pixel is 0.
		assertEquals(0, lSaved.getPixel(150, 100));
		assertEquals(RED, lSaved.getPixel(60, 120));
		// x 21 is within 6 of the image's left edge at 20, where the black border is drawn.
		assertEquals(Color.BLACK, lSaved.getPixel(21, 120));
		// the 20x10 signature at full size, flush in the bottom-right corner
		assertEquals(0xFFFFFF00, lSaved.getPixel(180, 140));
		assertEquals(0xFFFFFF00, lSaved.getPixel(199, 149));
		assertEquals(Color.BLACK, lSaved.getPixel(199, 100));
		// the text item: the blank image with the black line on it, whole, past x 60 on its first line
		int lBlank = BitmapFactory.decodeResource(m_cScreen.getResources(), R.drawable.blank_image).getPixel(0, 0);
		assertEquals(lBlank, lSaved.getPixel(150, 70));
		// Pixels differing from the blank image are counted at x 60..179 and y 0..19; more than 20
		// show text drawn on the text item's first line.
		int lInk = 0;
		for (int x = 60; x < 180; x++)
			for (int y = 0; y < 20; y++)
				if (lSaved.getPixel(x, y) != lBlank)
					lInk++;
		assertTrue(lInk > 20);
	}

	@Test
	public void backAsksToSaveUnsavedItems() throws Exception
	{
		open(BLUE);
		KeyEvent lBack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		add(RED, 60, 60);
		// other keys, such as volume, are left to Android
		assertFalse(m_cScreen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		m_cScreen.onKeyDown(KeyEvent.KEYCODE_BACK, lBack);
		AlertDialog lAsk = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m_cScreen.getString(R.string.TEXT_DIALOG_WANT_TO_SAVE_YES_NO), shadowOf(lAsk).getMessage());
		// The negative button keeps the screen open and starts nothing.
		press(lAsk, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(m_cScreen.isFinishing());
		assertNull(shadowOf(m_cScreen).getNextStartedActivity());
		m_cScreen.onKeyDown(KeyEvent.KEYCODE_BACK, lBack);
		// The neutral button finishes the screen and starts the home screen.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(m_cScreen.isFinishing());
		assertEquals(CyvoVexHomeScreen.class.getName(), shadowOf(m_cScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backSavesOnYesThenGoesHome() throws Exception
	{
		open(BLUE);
		add(RED, 60, 60);
		m_cScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The save runs off the main thread and the screen finishes after it, so the test waits
		// for finishing.
		waitFor(() -> m_cScreen.isFinishing());
		assertTrue(new File(OperationManager.m_cSavedImageFileName).isFile());
		assertEquals(CyvoVexHomeScreen.class.getName(), shadowOf(m_cScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = TestMedia.Wallpaper.class)
	public void setsWallpaperSavingFirstWhenEdited() throws Exception
	{
		// The static image outlives a test, so it is cleared before the checks rely on it being
		// null.
		TestMedia.Wallpaper.s_cImage = null;
		open(0);
		control(9);
		assertEquals(m_cScreen.getString(R.string.TOAST_TEXT_CANT_SAVE_EMPTY_COLLAGE), ShadowToast.getTextOfLatestToast());
		add(RED, 60, 60);
		control(9);
		AlertDialog lAsk = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m_cScreen.getString(R.string.DIALOG_TEXT_SAVE_BEFORE_SET_WALLPAPER), shadowOf(lAsk).getMessage());
		// Positive saves first and only then sets the wallpaper, so the test waits for the image.
		press(lAsk, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> TestMedia.Wallpaper.s_cImage != null);
		assertEquals(RED, TestMedia.Wallpaper.s_cImage.getPixel(30, 30));
		assertTrue(new File(OperationManager.m_cSavedImageFileName).isFile());
		// The last dialog, shown while saving, is closed by the time the wallpaper is set.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// saved and unchanged: it is set at once
		TestMedia.Wallpaper.s_cImage = null;
		control(9);
		// Here the wallpaper is set without waiting after the press.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(RED, TestMedia.Wallpaper.s_cImage.getPixel(30, 30));
	}

	@Test
	public void changesBackgroundThroughSettingsScreen() throws Exception
	{
		open(BLUE);
		add(RED, 60, 60);
		m_cScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).performClick();
		// Saving first disables the save button, so its re-enabling below shows the background
		// change counts as an edit.
		waitFor(() -> !saveEnabled());
		control(5);
		Intent lToSettings = shadowOf(m_cScreen).getNextStartedActivity();
		assertEquals(KoeCollageSettingsScreen.class.getName(), lToSettings.getComponent().getClassName());
		assertTrue(lToSettings.getBooleanExtra(KoeCollageSettingsScreen.IS_FROM_COLLAGE_SCREEN, false));
		// the settings screen makes the new background and returns
		CollageSettings.getInstance(m_cScreen).m_cBackgroundImagePath = TestMedia.image("green.png", 200, 150, (x, y) -> GREEN);
		// RESULT_OK with no data is enough: the screen reloads its background and keeps its items,
		// red still at 30,30.
		shadowOf(m_cScreen).receiveResult(lToSettings, Activity.RESULT_OK, null);
		assertEquals(GREEN, pixel(150, 100));
		assertEquals(RED, pixel(30, 30));
		assertTrue(saveEnabled());
	}
}
