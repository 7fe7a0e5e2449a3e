/*
 * Maps a dialog type to an AlertDialog: type 1 lists the font names, type 2 lists the border
 * styles with their images through BorderStyleAdapter, and type 3 lists the background sources.
 * The same listener gets the tapped index, which callers use to index m_cObjFonts or the style
 * arrays.
 */
package com.CyvoVex.CustomViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyvoVex.R;

/**
 * Builds the list dialogs of the collage screens. A tap on an item reaches the given listener
 * with the item's index.
 */
public class CustomPickerDialog {

	/** Asset paths of the fonts, in the order of ARRAY_TEXT_FONT_NAME. */
	public static String[] m_cObjFonts = {
		"fonts/DejaVuSans.ttf",
		"fonts/DejaVuSans-Bold.ttf",
		"fonts/DejaVuSans-Oblique.ttf",
		"fonts/DejaVuSerif.ttf",
		"fonts/DejaVuSerif-Bold.ttf",
		"fonts/DejaVuSerif-Italic.ttf",
		"fonts/DejaVuSansMono.ttf",
		"fonts/DejaVuSansCondensed.ttf" };

	/** Border style images, in the order of ARRAY_BORDER_STYLE. */
	private static final int[] BORDER_STYLE_IMAGES = {
		R.drawable.borderstyle_1, R.drawable.borderstyle_2, R.drawable.borderstyle_3, R.drawable.borderstyle_4,
		R.drawable.borderstyle_5, R.drawable.borderstyle_6, R.drawable.borderstyle_7, R.drawable.borderstyle_8 };

	/**
	 * Any other type returns a dialog with neither a title nor items.
	 */
	public Dialog getDialog(int pType, Context pObjContext, DialogInterface.OnClickListener pObjListner)
	{
		AlertDialog.Builder lObjBuilder = new AlertDialog.Builder(pObjContext);
		switch (pType)
		{
		case 1: // text fonts
			lObjBuilder.setTitle(R.string.TEXT_SELECT_FONT);
			// setItems dismisses the dialog after a tap and passes the row index as the which
			// argument.
			lObjBuilder.setItems(R.array.ARRAY_TEXT_FONT_NAME, pObjListner);
			break;
		case 2: // border styles
			lObjBuilder.setTitle(R.string.TEXT_DLG_COLLAGE_BORDER_STYLE);
			lObjBuilder.setAdapter(new BorderStyleAdapter(pObjContext), pObjListner);
			break;
		case 3: // background source: 0 gallery, 1 clip art
			lObjBuilder.setTitle(R.string.TEXT_BACKGROUND_SOURCE);
			lObjBuilder.setItems(R.array.ARRAY_BACKGROUND_OPTIONS, pObjListner);
			break;
		}
		return lObjBuilder.create();
	}

	/** Rows of the border style list: the style's name beside its image. */
	private static final class BorderStyleAdapter extends ArrayAdapter<CharSequence> {

		BorderStyleAdapter(Context pObjContext)
		{
			// The names come from ARRAY_BORDER_STYLE and go into TEXTVIEW_BORDER_STYLE of each
			// row.
			super(pObjContext, R.layout.collage_border_list_item, R.id.TEXTVIEW_BORDER_STYLE,
					pObjContext.getResources().getTextArray(R.array.ARRAY_BORDER_STYLE));
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent)
		{
			// super fills in the name and reuses pConvertView, so the image is set every time; a
			// reused row would otherwise still show the image of its old position.
			// BORDER_STYLE_IMAGES needs an entry for every name.
			View lObjRow = super.getView(pPosition, pConvertView, pParent);
			((ImageView) lObjRow.findViewById(R.id.IMAGEVIEW_BORDER_STYLE)).setImageResource(BORDER_STYLE_IMAGES[pPosition]);
			return lObjRow;
		}
	}
}
