package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.CyvoVexSettings;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * This class will display various setting, which can be set by app user.
 * Class CyvoVexSettingsScreen.
 *
 */
public class CyvoVexSettingsScreen extends Activity implements View.OnClickListener 
{
	
	/**
	 * Dialog ID, used when a signature has to be selected
	 * 	before the settings can be saved.
	 */
	private static final int SELECT_SIGNATURE = 1;
	
	/**
	 * dialog used for signature selection.
	 */
	private AlertDialog m_cObjDialog;
	
	/**
	 * It will hold ID of the currently displayed dialog.
	 * m_cDialogID = 0 : No dialog displayed.
	 */
	private int m_cDialogID;
	 /**
     * ad view
     */
    private AdView m_cObjAdView;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.settings_screen);
		
		if (OperationManager.m_cIsFreeVersion)
		{
			displayAd();			
		}		
		
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Views are refreshed on every resume, so a signature picked in the signature screen is
		// shown on return.
		initializeview();		
	}
	
	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		// Any open dialog is dismissed before the screen goes to the background.
		hideDialog();	
		
	}	
	
	/**
     * @see
     * android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() 
    {
        // The ad view exists only in the free version. It is destroyed before the activity's own
        // teardown.
        if (m_cObjAdView != null) 
        {
            m_cObjAdView.destroy();
        }
        super.onDestroy();
    }  
    
    private void displayAd()
	{
		if (m_cObjAdView != null) {
			m_cObjAdView.destroy();
			m_cObjAdView = null;
		}
		
		if (m_cObjAdView == null) {
			// Create the adView
			m_cObjAdView = new AdView(this, AdSize.BANNER, OperationManager.MY_AD_UNIT_ID);
			
			AdRequest lObjReq = new AdRequest();
			// Requests from the emulator are marked as test requests.
			lObjReq.addTestDevice (AdRequest.TEST_EMULATOR);
			
			m_cObjAdView.loadAd (lObjReq);
		}		
		// Add the adView to it
		LinearLayout layout = (LinearLayout)findViewById(R.id.LINEAR_LAYOUT_SETTINGS_SCREEN_AD_PARENT);
		layout.addView(m_cObjAdView);
	}
	
	private void initializeview()
	{
		
		/*
		 * set the last saved image format in spinner.
		 */
		Spinner lObjFormatSpinner = 
			(Spinner)findViewById(R.id.SPINNER_SETTINGS_IMAGE_FORMAT);
		// Stored settings are 1-based and spinner positions are 0-based, e.g. a stored 2 selects
		// position 1.
		lObjFormatSpinner.setSelection
				(CyvoVexSettings
					.getInstance(this.getBaseContext())
					.m_cSaveImageFormat - 1);
						
		/*
		 * set the last saved signature option in spinner.
		 */
		Spinner lObjSignOptionSpinner = 
			(Spinner)findViewById(R.id.SPINER_SETTINGS_SIGNATUREOPTION);
		lObjSignOptionSpinner.setSelection
			(CyvoVexSettings
				.getInstance(this.getBaseContext())
				.m_cUseSignatureCond - 1);
		
		Button lObjChangeSignBtn 	= 
			(Button)findViewById(R.id.SETTINGS_BTN_CHANGE_SIGNATURE);
		lObjChangeSignBtn.setOnClickListener(this);
		
		Button lObjSaveBtn = 
			(Button)findViewById(R.id.BUTTON_SETTINGS_SAVE);
		lObjSaveBtn.setOnClickListener(this);
		
		//find last saved signature path from setting file
		//	and if it is saved then set it as picture.
		String lCurSign 											= 
										CyvoVexSettings
											.getInstance(this.getBaseContext()).m_cSignaturePath;
		if(null != lCurSign)
		{
			ImageView lObjImageviewSignature 						= 
								(ImageView)findViewById(R.id.SETTINGS_IMAGEVIEW_MYSIGNATURE);
			// Clearing first makes the view reload the image even when the path is unchanged but
			// the file behind it was replaced.
			lObjImageviewSignature.setImageURI(null);
			lObjImageviewSignature.setImageURI(Uri.parse(lCurSign));
		}			
	}
	
	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	public Dialog onCreateDialog(int pDlgID)
	{
		
		m_cDialogID	= pDlgID;
		// Only SELECT_SIGNATURE builds a new dialog. Any other id returns whatever dialog is
		// currently held.
		if(SELECT_SIGNATURE == m_cDialogID)
		{
			m_cObjDialog	= new AlertDialog
									.Builder(this)
										.create();
			m_cObjDialog.setTitle(
					getString(R.string.app_name));
			m_cObjDialog.setMessage(
					getString(R.string.TEXT_SELECT_SIGNATURE_ERROR));		
			m_cObjDialog.setButton(
					getString(R.string.TEXT_BUTTON_OK), 
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(
								DialogInterface dialog, int which)
						{
							hideDialog();
						}						
					}
			);
						
		}
		return m_cObjDialog;
	}
	
	/**
	 * This method will hide the current diaplayed dialog if any.
	 */
	private void hideDialog()
	{		
		if(m_cObjDialog != null)
		{
			
			m_cObjDialog.dismiss();
			removeDialog(m_cDialogID);			
			
		}
		m_cObjDialog 	= null;
		m_cDialogID		= 0;	
		
	}
	
	/**
	 * This method will first validate for the signature, if the selected
	 * 	signature option needs one for saving image.
	 * If everything is ok then it will save settings.
	 * If validation fails then it will show the error message.
	 * @return
	 * 		<code>boolean</code>: true: if settings are saved successfully.
	 * 					False: otherwise.
	 */
	private boolean saveSettings()
	{
		boolean lRetVal	= true;
		
		CyvoVexSettings lObjSettings = 
			CyvoVexSettings
				.getInstance(null);
		Spinner		lObjSignOptionSpinner		= 
			(Spinner)findViewById(R.id.SPINER_SETTINGS_SIGNATUREOPTION);
		
		/*
		 * If signature path is not set and any option other than
		 * 	USE_SIGN_NEVER is selected, the user needs to set a signature
		 * 	before saving.
		 */
		if(lObjSettings.m_cSignaturePath == null && 
				CyvoVexSettings.USE_SIGN_NEVER != 
					(lObjSignOptionSpinner.getSelectedItemPosition() + 1))
		{
			showDialog(SELECT_SIGNATURE);
			lRetVal	= false;		
			
		}		
		else
		{
			// Spinner positions are saved 1-based, matching how initializeview reads them back.
			lObjSettings.m_cUseSignatureCond =  
				lObjSignOptionSpinner.getSelectedItemPosition() + 1;			
			
			Spinner lObjFormatSpinner = 
				(Spinner)findViewById(R.id.SPINNER_SETTINGS_IMAGE_FORMAT);
			lObjSettings.m_cSaveImageFormat = 
				lObjFormatSpinner.getSelectedItemPosition() + 1;	
			
			// Settings are persisted only after the signature check passes.
			lObjSettings.saveSettings();
		}
		return lRetVal;		
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View pView)
	{
		switch(pView.getId())
		{
		case R.id.SETTINGS_BTN_CHANGE_SIGNATURE:
			{
				Intent lObjPickSign = new Intent();
				lObjPickSign.setClass(this, 
						CyvoVexGetSignaturesScreen.class );
				startActivity(lObjPickSign);
			}			
			break;
		case R.id.BUTTON_SETTINGS_SAVE:
			// The screen stays open when the check fails, so the error dialog remains visible.
			if(this.saveSettings())
			{
				finish();
			}
			break;
		}
	}
}
