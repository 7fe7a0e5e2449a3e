/*
 * Shows a modal dialog with red, green, blue and alpha seek bars that rebuild one ARGB color
 * whenever a bar moves, paint it into a rounded preview under a frame, and report it to a
 * listener. The constructor builds the view and the two buttons. onStart pushes the starting color
 * into the bars before wiring their shared change listener. onClick hands back the working color
 * or a cancel signal, then dismisses.
 */
package com.CyvoVex.CustomViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.CyvoVex.R;

public class ColorPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface ColorPickerDlgListner {
		public void onColorSelected(int pColor);
		public void cancelledColorPicker();
	}

	/**
	 * One listener serves all four bars. Only progress changes matter, and each one recomputes the
	 * color from every bar, not just the bar that moved.
	 */
	SeekBar.OnSeekBarChangeListener m_cObjColorBarChangeListener = 
		new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar pSeekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar pSeekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar pSeekBar, int pProgress,boolean fromUser) 
			{
				updateBackground();
			}
		};

		private View m_cObjPreview;
		private GradientDrawable mPreviewDrawable;
		private ColorPickerDlgListner m_cObjListner;
		/**
		 * Working color: updated live by updateBackground and passed to onColorSelected when the
		 * positive button is pressed.
		 */
		private int m_cCurrentColor;
		private SeekBar m_cObjRedSeekbar;
		private SeekBar m_cObjGreenSeekbar;
		private SeekBar m_cObjBlueSeekbar;
		private SeekBar m_cObjAlphaSeekbar;


		public ColorPickerDialog(Context pObjContext,ColorPickerDlgListner pObjListner,int pColor) 
		{
			super(pObjContext);
			m_cObjListner = pObjListner;
			m_cCurrentColor = pColor;
			// An argument of 0 is fully transparent black. Mapping it to opaque Color.BLACK makes
			// the alpha bar start at 255, so the preview is visible.
			if( m_cCurrentColor == 0){
				m_cCurrentColor = Color.BLACK;
			}
			View mView = LayoutInflater.from(pObjContext).inflate(R.layout.colorpickerdlg, null);
			setView(mView);
			m_cObjPreview = mView.findViewById(R.id.COLOR_PICKER_PRIVIEW);
			mPreviewDrawable = new GradientDrawable();
			mPreviewDrawable.setCornerRadius(7);
			Resources lObjRresource = pObjContext.getResources();
			// Layer 0 is the fill and is drawn first, so the frame resource sits on top of the
			// color.
			Drawable[] layers = new Drawable[2];
			layers[0] = mPreviewDrawable;
			layers[1] = lObjRresource.getDrawable(R.drawable.color_picker_frame);
			m_cObjPreview.setBackgroundDrawable(new LayerDrawable(layers));
			m_cObjRedSeekbar = (SeekBar)mView.findViewById(R.id.COLOR_PICKER_SEEKBAR_RED);
			m_cObjGreenSeekbar = (SeekBar)mView.findViewById(R.id.COLOR_PICKER_SEEKBAR_GREEN);
			m_cObjBlueSeekbar = (SeekBar)mView.findViewById(R.id.COLOR_PICKER_SEEKBAR_BLUE);
			m_cObjAlphaSeekbar = (SeekBar)mView.findViewById(R.id.COLOR_PICKER_SEEKBAR_ALPHA);

			setTitle(pObjContext.getString(R.string.TEXT_SELECT_COLOR));
			setButton(BUTTON_POSITIVE,lObjRresource.getText(android.R.string.yes),this);
			setButton(BUTTON_NEGATIVE,lObjRresource.getText(android.R.string.cancel),this);
			// With cancel disabled, back presses don't close the dialog, so the two buttons are
			// the way out.
			setCancelable(false);
		}

		@Override
		public void onStart() 
		{
			super.onStart();
			// Progress is set before the listeners are attached, so on the first start these calls
			// don't run updateBackground. The preview is filled directly at the end instead.
			m_cObjAlphaSeekbar.setProgress(Color.alpha(m_cCurrentColor));
			m_cObjRedSeekbar.setProgress(Color.red(m_cCurrentColor));
			m_cObjGreenSeekbar.setProgress(Color.green(m_cCurrentColor));
			m_cObjBlueSeekbar.setProgress(Color.blue(m_cCurrentColor));
			m_cObjRedSeekbar.setOnSeekBarChangeListener(m_cObjColorBarChangeListener);
			m_cObjGreenSeekbar.setOnSeekBarChangeListener(m_cObjColorBarChangeListener);
			m_cObjBlueSeekbar.setOnSeekBarChangeListener(m_cObjColorBarChangeListener);
			m_cObjAlphaSeekbar.setOnSeekBarChangeListener(m_cObjColorBarChangeListener);
			mPreviewDrawable.setColor(m_cCurrentColor);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			if(this.m_cObjListner != null)
			{
				if(which == DialogInterface.BUTTON_POSITIVE){
					// Reports whatever the bars last produced. For example, alpha 255, red 255,
					// green 0 and blue 0 give 0xFFFF0000.
					m_cObjListner.onColorSelected(m_cCurrentColor);	
				}
				else 
				if(DialogInterface.BUTTON_NEGATIVE == which){
					m_cObjListner.cancelledColorPicker();
				}
			}
			// The dialog is dismissed on either button, even when no listener is set.
			this.dismiss();
		}

		private void updateBackground(){
			int lRed = m_cObjRedSeekbar.getProgress();
			int lGreen = m_cObjGreenSeekbar.getProgress();
			int lBlue = m_cObjBlueSeekbar.getProgress();
			int lAlpha = m_cObjAlphaSeekbar.getProgress();
			// Color.argb packs the four channel values, alpha first, into one int.
			m_cCurrentColor = Color.argb(lAlpha, lRed, lGreen, lBlue);
			mPreviewDrawable.setColor(m_cCurrentColor);
			mPreviewDrawable.invalidateSelf();
		}

}
