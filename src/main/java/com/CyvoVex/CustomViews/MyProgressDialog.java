/*
 * A dialog with no title whose whole content is the customprogresscontrol layout; the feature must
 * be requested before setContentView.
 */
package com.CyvoVex.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.CyvoVex.R;

/**
 * A title-less dialog holding only the spinning progress bar, shown while an image is worked on.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context pObjContext) 
	{
		super(pObjContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customprogresscontrol);
	}

}
