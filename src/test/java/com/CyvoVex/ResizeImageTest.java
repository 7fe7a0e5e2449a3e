/*
 * Robolectric tests of the Resize dialog that the edit screen opens from its drawer: committing a
 * new size, undoing it, rejecting bad sizes, keeping proportions and cancelling. openResize writes
 * a 40x20 red PNG and opens the edit screen on it through ConvolutionEffectsTest.editScreen.
 * showResize then clicks the drawer and caches the dialog and its two size fields in the fields,
 * so it must be called again after each dialog closes before a test reads the new one.
 */
package com.CyvoVex;

import static com.CyvoVex.ConvolutionEffectsTest.editScreen;
import static com.CyvoVex.ConvolutionEffectsTest.shown;
import static com.CyvoVex.ConvolutionEffectsTest.shownChange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.CyvoVex.CustomViews.MyProgressDialog;
import com.CyvoVex.CustomViews.ResizeImageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResizeImageTest
{
	private String m_cPath;
	private Activity m_cObjScreen;
	/**
	 * These fields are set by showResize and point at the most recently opened dialog.
	 */
	private ResizeImageDialog m_cObjDialog;
	private EditText m_cObjWidth, m_cObjHeight;

	/** Opens the edit screen on a 40x20 image and its Resize dialog from the drawer. */
	private void openResize() throws Exception
	{
		m_cPath = TestMedia.image("wide.png", 40, 20, (x, y) -> Color.RED);
		m_cObjScreen = editScreen(m_cPath);
		showResize();
	}

	private void showResize()
	{
		m_cObjDialog = clickResize();
		m_cObjWidth = m_cObjDialog.findViewById(R.id.RESIZE_EDTTEXT_WIDTH);
		m_cObjHeight = m_cObjDialog.findViewById(R.id.RESIZE_EDTTEXT_HEIGHT);
	}

	private ResizeImageDialog clickResize()
	{
		GridView lObjGrid = m_cObjScreen.findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
		// Position 18 of the drawer grid must be Resize. If the drawer order changes, another
		// entry opens and the cast below throws a ClassCastException.
		lObjGrid.performItemClick(lObjGrid.getChildAt(18), 18, 18);
		return (ResizeImageDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void resizeFromEditScreenCommitsAndUndoes() throws Exception
	{
		openResize();
		assertEquals("40x20", m_cObjWidth.getText() + "x" + m_cObjHeight.getText());
		Bitmap lObjOld = shown(m_cObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN);
		m_cObjWidth.setText("20");
		m_cObjDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog lObjProgress = ShadowDialog.getLatestDialog();
		// The positive button closes the dialog and shows a progress dialog while the resize runs.
		assertTrue(lObjProgress instanceof MyProgressDialog && lObjProgress.isShowing() && !m_cObjDialog.isShowing());
		Bitmap lObjNew = shownChange(m_cObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN, lObjOld);
		// Scale is on, so halving the width halves the height: 40x20 becomes 20x10.
		assertEquals("20x10", lObjNew.getWidth() + "x" + lObjNew.getHeight());
		assertFalse(lObjProgress.isShowing());
		// Back on the dialog, then Undo: Resize shows the image as it is now, not the left dialog
		showResize();
		m_cObjWidth.setText("5");
		m_cObjDialog.onBackPressed();
		// Idling the main looper lets the dismissal run, and the 5 typed above is dropped with the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		m_cObjScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).performClick();
		assertEquals(40, shown(m_cObjScreen, R.id.IMAGE_EDIT_SCREEN_MAIN).getWidth());
		showResize();
		// The reopened dialog reads the undone image, 40x20, and not the 5 left in the abandoned
		// dialog.
		assertEquals("40x20", m_cObjWidth.getText() + "x" + m_cObjHeight.getText());
	}

	@Test
	public void resizeDialogErrorsScaleAndCancel() throws Exception
	{
		openResize();
		TextView lObjError = m_cObjDialog.findViewById(R.id.DIALOG_RESIZE_TEXTVIEW_ERROR);
		// Use scale starts checked here: the other side follows in proportion
		m_cObjHeight.setText("30");
		// Height 20 to 30 is a factor of 1.5, so the width follows from 40 to 60.
		assertEquals("60", m_cObjWidth.getText().toString());
		// Each case pairs a width text with the error string it must show. The dialog must stay
		// open, and no new dialog may appear.
		Object[][] lObjCases = { { "", R.string.TEXT_IMAGE_SIZE_INVALID }, { "0", R.string.TEXT_IMAGE_SIZE_INVALID },
				{ "x", R.string.TEXT_IMAGE_SIZE_INVALID }, { "2000", R.string.TEXT_IMAGE_SIZE_LARGE } };
		for (Object[] lCase : lObjCases)
		{
			m_cObjWidth.setText((String) lCase[0]);
			m_cObjDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(m_cObjScreen.getString((Integer) lCase[1]), lObjError.getText().toString());
			assertTrue(m_cObjDialog.isShowing());
			assertSame(m_cObjDialog, ShadowDialog.getLatestDialog());
		}
		// The rejected width still moved the height. The last case, 2000, halves to 1000 because
		// the image is 40x20.
		assertEquals("1000", m_cObjHeight.getText().toString());
		m_cObjDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(m_cObjDialog.isShowing());
		// Undo stays unclickable, so cancelling committed nothing.
		assertFalse(m_cObjScreen.findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).isClickable());
		// the screen let the cancelled dialog go: Resize opens a new one
		assertNotSame(m_cObjDialog, clickResize());
		// with false, Use scale starts unchecked and the sides are free
		ResizeImageDialog lObjFree = new ResizeImageDialog(m_cObjScreen, (ResizeImageDialog.onClickListner) m_cObjScreen, m_cPath, false);
		lObjFree.show();
		((EditText) lObjFree.findViewById(R.id.RESIZE_EDTTEXT_WIDTH)).setText("10");
		// With scale off, width 10 leaves the height at 20.
		assertEquals("20", ((EditText) lObjFree.findViewById(R.id.RESIZE_EDTTEXT_HEIGHT)).getText().toString());
	}
}
