/*
 * Reads the image's size from its file through OperationManager.getImageSize and fills both fields
 * with it. Each edit reaches afterTextChanged, which may write the other side in proportion and
 * then shows the size check. OK reads both fields again and calls onResizeOKClicked only when
 * checkSize accepts them. Cancel and back both end in onResizeCancelClicked.
 */
package com.CyvoVex.CustomViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.CyvoVex.UI.Screens.CyvoVexHomeScreen;

/**
 * Asks for the new width and height of an image. With "use scale" checked, a change to one side
 * changes the other in the image's proportion. OK reports a valid size; an invalid or too large
 * size is shown in the dialog, which then stays open.
 */
public class ResizeImageDialog extends AlertDialog implements TextWatcher {

	public interface onClickListner {
		public void onResizeOKClicked(int pWidth, int pHeight);
		public void onResizeCancelClicked();
	}

	private onClickListner m_cObjListner;
	private EditText m_cObjWidthText;
	private EditText m_cObjHeightText;
	private CheckBox m_cObjUseScale;
	private TextView m_cObjErrorText;
	private int m_cImageWidth;
	private int m_cImageHeight;
	// Set while one side is written from the other, so that write does not scale back.
	private boolean m_cIsScaling;

	public ResizeImageDialog(Context pObjContext, onClickListner pObjListner, String pImagePath, boolean pUseScale) 
	{
		super(pObjContext);
		m_cObjListner = pObjListner;

		Rect lObjSize = new Rect();
		OperationManager.getImageSize(pImagePath, lObjSize);
		// Only right and bottom are read, as the width and height of the image.
		m_cImageWidth = lObjSize.right;
		m_cImageHeight = lObjSize.bottom;

		View lObjView = LayoutInflater.from(pObjContext).inflate(R.layout.resizeimagedlg, null);
		setView(lObjView);
		m_cObjWidthText = (EditText) lObjView.findViewById(R.id.RESIZE_EDTTEXT_WIDTH);
		m_cObjHeightText = (EditText) lObjView.findViewById(R.id.RESIZE_EDTTEXT_HEIGHT);
		m_cObjUseScale = (CheckBox) lObjView.findViewById(R.id.RESIZE_CHKBOX_USE_SCALE);
		m_cObjErrorText = (TextView) lObjView.findViewById(R.id.DIALOG_RESIZE_TEXTVIEW_ERROR);

		m_cObjUseScale.setChecked(pUseScale);
		// The fields are filled before the watchers are attached, so the first values trigger no
		// scaling and no size message.
		m_cObjWidthText.setText(Integer.toString(m_cImageWidth));
		m_cObjHeightText.setText(Integer.toString(m_cImageHeight));
		m_cObjWidthText.addTextChangedListener(this);
		m_cObjHeightText.addTextChangedListener(this);

		setTitle(pObjContext.getString(R.string.TEXT_RESIZE_IMAGE));
		// The button is created here without a listener; onStart gives it its own click handler.
		setButton(BUTTON_POSITIVE, pObjContext.getText(R.string.TEXT_BUTTON_OK), (DialogInterface.OnClickListener) null);
		setButton(BUTTON_NEGATIVE, pObjContext.getText(R.string.TEXT_BUTTON_CANCEL), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface pDialog, int pWhich)
			{
				m_cObjListner.onResizeCancelClicked();
			}
		});
		// Back cancels the dialog: the screen is told as it is for Cancel, so it lets the dialog go.
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface pDialog)
			{
				m_cObjListner.onResizeCancelClicked();
			}
		});
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// OK is handled here rather than through setButton, so an invalid size keeps the dialog open.
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View pView)
			{
				int lWidth = readSide(m_cObjWidthText);
				int lHeight = readSide(m_cObjHeightText);
				if (checkSize(lWidth, lHeight))
				{
					m_cObjListner.onResizeOKClicked(lWidth, lHeight);
				}
			}
		});
	}

	/** @return the side typed in the field, or 0 when it is empty or not a number */
	private static int readSide(EditText pObjText)
	{
		try
		{
			// Example: " 120 " gives 120, "12a" or an empty field gives 0, and "-5" gives -5,
			// which checkSize rejects as invalid.
			return Integer.parseInt(pObjText.getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** Shows whether the size is fine, invalid or too large; @return true when it is fine */
	private boolean checkSize(int pWidth, int pHeight)
	{
		int lMessage = R.string.TEXT_IMAGE_SIZE_FINE;
		if (pWidth <= 0 || pHeight <= 0)
		{
			lMessage = R.string.TEXT_IMAGE_SIZE_INVALID;
		}
		else if ((long) pWidth * pHeight > CyvoVexHomeScreen.ACCEPTABLE_MAX_IMAGE_SIZE)
		{
			lMessage = R.string.TEXT_IMAGE_SIZE_LARGE;
		}
		m_cObjErrorText.setText(lMessage);
		return R.string.TEXT_IMAGE_SIZE_FINE == lMessage;
	}

	@Override
	public void afterTextChanged(Editable pText) 
	{
		if (m_cIsScaling)
		{
			return;
		}
		// Compares the Editable objects themselves to tell which field changed.
		boolean lIsWidth = (pText == m_cObjWidthText.getText());
		if (m_cObjUseScale.isChecked() && m_cImageWidth > 0 && m_cImageHeight > 0)
		{
			int lSide = readSide(lIsWidth ? m_cObjWidthText : m_cObjHeightText);
			m_cIsScaling = true;
			if (lIsWidth)
			{
				// Example: for a 400x300 image, setting the width to 200 gives a height of
				// round(200 * 300 / 400) = 150, and an empty width gives 0.
				m_cObjHeightText.setText(Integer.toString(Math.round((float) lSide * m_cImageHeight / m_cImageWidth)));
			}
			else
			{
				m_cObjWidthText.setText(Integer.toString(Math.round((float) lSide * m_cImageWidth / m_cImageHeight)));
			}
			m_cIsScaling = false;
		}
		// The message is refreshed on every edit, whether scaling is on or off.
		checkSize(readSide(m_cObjWidthText), readSide(m_cObjHeightText));
	}

	@Override
	public void beforeTextChanged(CharSequence pText, int pStart, int pCount, int pAfter) 
	{
	}

	@Override
	public void onTextChanged(CharSequence pText, int pStart, int pBefore, int pCount) 
	{
	}
}
