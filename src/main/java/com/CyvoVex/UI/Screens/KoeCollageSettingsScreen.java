/*
 * Lets the user pick a collage's output size and background, then renders that background to a
 * file and opens KoeCollageScreen. Clicks and radio changes update the views and fields.
 * saveSettings checks the size and the background choice and shows a progress dialog. A worker
 * thread then runs createBackgroundImage, which writes into the shared CollageSettings instance
 * and saves it, and posts SAVED_SETTINGS to m_cObjHandler, which starts the collage screen. Every
 * dialog follows one pattern: store it in m_cObjAlertdialog, call showDialog(id), let
 * onCreateDialog return it and record the id, and close it with hideDialog. In the free version
 * some options are replaced by a pro alert and a banner ad is shown.
 */
package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.CyvoVex.CustomViews.ColorPickerDialog;
import com.CyvoVex.CustomViews.CustomPickerDialog;
import com.CyvoVex.CustomViews.MyProgressDialog;
import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.CollageSettings;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Vector;

public class KoeCollageSettingsScreen extends Activity implements View.OnClickListener, 
																  ColorPickerDialog.ColorPickerDlgListner,
																  RadioGroup.OnCheckedChangeListener,
																  DialogInterface.OnClickListener
{
	/**
	 * Id of the dialog most recently handed out by onCreateDialog. hideDialog passes it to
	 * removeDialog, and the DialogInterface onClick reads it to tell which list dialog was tapped.
	 */
	private int 		m_cDialogid;
	/**
	 * Progress dialog shown directly by ShowProgress rather than through showDialog; hideDialog
	 * dismisses it and clears this field.
	 */
	private MyProgressDialog    m_cObjProgressDlg;							  
	/**
	 * When true the image-size section is hidden and saveSettings keeps the width and height
	 * already held in CollageSettings.
	 */
	private boolean 	m_cFromCollageScren;
	private boolean		m_cIsSelectedColor;
	/**
	 * Holds a gallery file path, or, when m_cIsBGImageFromResource is true, a drawable resource id
	 * written as a decimal string that is later read back with Integer.parseInt.
	 */
	private String		m_cSelectedImagePath;
	private AlertDialog m_cObjAlertdialog;
	private EditText 	m_cObjEditTextWidth;
	private EditText 	m_cObjEditTextHeight;				
	/**
	 * Shared settings object that the worker thread fills with the background path and
	 * transparency flag before saving it.
	 */
	private CollageSettings m_cObjCollageSettings;
	private int			m_cSelectedColor;
	/**
	 * Swatch view that previews the chosen color; choosing the image background resets it to
	 * transparent.
	 */
	private View    	m_cObjImageBackColor;					
	private boolean     m_cIsBGImageFromResource;
	private AdView  	m_cObjAdView;
	
	/**
	 * Clip-art backgrounds; the position of each entry is the row index the clip-art list reports
	 * in pWhich.
	 */
	private final int[] m_cObjBgs = {
		R.drawable.bg_4,
		R.drawable.bg_5,
		R.drawable.bg_6,
		R.drawable.bg_7,
		R.drawable.bg_8
	};
	
	/**
	 * Preference key marking that IS_FROM_COLLAGE_SCREEN has already been stored for this activity
	 * instance.
	 */
	private static String IS_VALID_KEY = "ISVALID";
	public static String IS_FROM_COLLAGE_SCREEN = "FROMCOLAGE";
	/**
	 * Handler message codes. The dialog ids DIALOG_ID_PROVERSION and
	 * DIALOG_ID_SELECT_BACKGROUND_SOURCE_CLIPART are also sent as message codes, and they do not
	 * clash with 1 or 2.
	 */
	private static final int RESIZED_SELECTED_IMAGE = 1;
	private static final int SAVED_SETTINGS			= 2;
	private static final int PICK_IMAGE_FOR_BACKGROUND = 101;
	private static final int DIALOG_ERROR_ENTER_IMAGE_SIZE = 201,
							 DIALOG_ERROR_IMAGESIZE_LARGE = 202,
							 DIALOG_ERROR_SELECT_COLOR = 203,
							 DIALOG_ERROR_SELECT_IMAGE = 204,
							 DIALOG_SELECT_COLOR 	= 205,
							 DIALOG_ID_PROVERSION = 206,
							 DIALOG_ID_SELECT_BACKGROUND_SOURCE = 207,
							 DIALOG_ID_SELECT_BACKGROUND_SOURCE_CLIPART = 208,
							 DIALOG_ID_NOT_ENOUGH_MEMORY = 209;
	/**
	 * Row positions in the background-source picker, compared against pWhich in the
	 * DialogInterface onClick.
	 */
	private static final int BACKGROUND_OPTION_GALLERY = 0;
	private static final int BACKGROUND_OPTION_CLIP_ART = 1; 							 
	/**
	 * Background options whose mutual exclusion is enforced by hand in handleRadioClickEvent
	 * rather than by a RadioGroup.
	 */
	private static final int[]       	 RADIO_BUTTON_IDS =  {
		R.id.RADIOBTN_BACKOPTION_TRANSPARENT,
		R.id.RADIOBTN_BACKOPTION_WHITE,
		R.id.RADIOBTN_BACKOPTION_BLACK,
		R.id.RADIOBTN_COLLAGE_BACKOPTION_IMAGE,
		R.id.RADIOBTN_BACKOPTION_COLOR
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.collage_settings_screen);
		m_cIsBGImageFromResource = false;
		
		if (OperationManager.m_cIsFreeVersion)
		{
			displayAd();
		}
		/*
		 * If the FromCollage is not found;
		 * It should be stored in temp, whether the Settings Screen is invoked through Collage or through Home
		 */
		SharedPreferences lObjPreference 	= getPreferences(MODE_PRIVATE);
		// On the first create the flag comes from the launching intent and is written to the
		// activity's private preferences. A later create of the same screen reads the stored value
		// instead, until onDestroy clears the preferences.
		if (lObjPreference.getBoolean(IS_VALID_KEY, false))
		{
			m_cFromCollageScren = lObjPreference.getBoolean(IS_FROM_COLLAGE_SCREEN, false);
		}
		else
		{
			m_cFromCollageScren = getIntent().getBooleanExtra(IS_FROM_COLLAGE_SCREEN, false);
			SharedPreferences.Editor	lObjEditor = lObjPreference.edit();
			lObjEditor.putBoolean(IS_FROM_COLLAGE_SCREEN, m_cFromCollageScren);
			lObjEditor.putBoolean(IS_VALID_KEY, true);
			lObjEditor.commit();
		}
		
		/*
		 * Initialize the variables
		 */
		m_cSelectedImagePath    = null;
		m_cIsSelectedColor		= false;
		m_cObjAlertdialog		= null;
		m_cObjProgressDlg		= null;
		m_cSelectedColor		= 0;
		// The edit-text fields are looked up before initializeView because setImageSize, which it
		// calls, writes into them.
		m_cObjCollageSettings   = CollageSettings.getInstance(getBaseContext());
		((RadioButton)findViewById(R.id.RADIOBTN_BACKOPTION_TRANSPARENT)).setChecked(true);
		m_cObjEditTextHeight = (EditText)findViewById(R.id.EDITTEXT_CUSTOMSIZE_HEIGHT);
		m_cObjEditTextWidth = (EditText)findViewById(R.id.EDITTEXT_CUSTOMSIZE_WIDTH);
		initializeView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Closes any open dialog when the screen leaves the foreground, so none is left attached
		// to a paused window.
		hideDialog();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_cObjAdView != null)
		{
			m_cObjAdView.destroy();
		}
		SharedPreferences lObjPreference 	= getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor	lObjEditor = lObjPreference.edit();
		// Clears every preference of this activity, including IS_VALID_KEY, so the next fresh
		// launch takes IS_FROM_COLLAGE_SCREEN from its intent again.
		lObjEditor.clear();
		lObjEditor.commit();
	}
	
	@Override
	protected Dialog onCreateDialog(int pDlgID)
	{
		// Returns the prepared alert if there is one, otherwise the progress dialog, and records
		// the requested id. Because hideDialog calls removeDialog, the next showDialog with the
		// same id calls this again and picks up the newly stored dialog.
		Dialog lRetVal;
		lRetVal = m_cObjAlertdialog;
		
		if (null == lRetVal)
		{
			lRetVal = m_cObjProgressDlg;
		}
		
		m_cDialogid = pDlgID;
		return lRetVal;
	}
	
	/**
	 * Builds a banner for the free version, requests a test ad on the emulator and adds it to the
	 * ad parent layout. Any earlier banner is destroyed first.
	 */
	private void displayAd()
	{
		/*
		 * Remove Old Ad View
		 */
		if (m_cObjAdView != null)
		{
			m_cObjAdView.destroy();
			m_cObjAdView = null;
		}
		
		if (null == m_cObjAdView)
		{
			// Create an ad.
			m_cObjAdView = new AdView(this, AdSize.BANNER, OperationManager.MY_AD_UNIT_ID);
		
			// Create an ad request. Check logcat output for the hashed device ID to
			// get test ads on a physical device.
			AdRequest lObjReq = new AdRequest();
			lObjReq.addTestDevice(AdRequest.TEST_EMULATOR);
			
			// Start loading the ad.
			m_cObjAdView.loadAd(lObjReq);
			
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.LINEAR_LAYOUT_COLLAGE_SETTINGS_SCREEN_AD_PARENT);
		layout.addView(m_cObjAdView);
	}
	
	/**
	 * Dismisses whichever dialog is stored, removes it under the last recorded id, then resets
	 * both fields and the id to their empty state.
	 */
	private void hideDialog()
	{
		if (null != m_cObjAlertdialog)
		{
			m_cObjAlertdialog.dismiss();
			removeDialog(m_cDialogid);
		}
		
		if (null != m_cObjProgressDlg)
		{
			m_cObjProgressDlg.dismiss();
			removeDialog(m_cDialogid);
		}
		m_cObjAlertdialog = null;
		m_cObjProgressDlg = null;
		m_cDialogid = 0;
	}
	
	public void ShowProgress()
	{
		
		m_cObjProgressDlg = new MyProgressDialog(this);
		m_cObjProgressDlg.show();
	}
	
	@SuppressWarnings("deprecation")
	private void DialogEnterImageSize()
	{
		// The four error alerts below share one shape: each builds a one-button warning, stores it
		// for onCreateDialog and shows it under its own id. OK only calls hideDialog.
		m_cObjAlertdialog = new AlertDialog.Builder(this).create();					
		m_cObjAlertdialog.setIcon(R.drawable.warning);
		m_cObjAlertdialog.setTitle(getResources().getString(R.string.TEXT_COLLAGE));
		m_cObjAlertdialog.setMessage(getResources().getString(R.string.TEXT_COLLAGE_ERROR_ENTER_IMAGE_SIZE));
		m_cObjAlertdialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				hideDialog();
			}
        });
		showDialog(DIALOG_ERROR_ENTER_IMAGE_SIZE);
	}
	
	@SuppressWarnings("deprecation")
	private void DialogImageSizeLarge()
	{ 
		m_cObjAlertdialog = new AlertDialog.Builder(this).create();					
		m_cObjAlertdialog.setIcon(R.drawable.warning);
		m_cObjAlertdialog.setTitle(getResources().getString(R.string.TEXT_COLLAGE));
		m_cObjAlertdialog.setMessage(getResources().getString(R.string.TEXT_COLLAGE_ERROR_IMAGE_SIZE_LARGE));
		m_cObjAlertdialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				hideDialog();
			}
        });
		showDialog(DIALOG_ERROR_IMAGESIZE_LARGE);
	}
	
	@SuppressWarnings("deprecation")
	private void DialogSelectColor()
	{
		m_cObjAlertdialog = new AlertDialog.Builder(this).create();					
		m_cObjAlertdialog.setIcon(R.drawable.warning);
		m_cObjAlertdialog.setTitle(getResources().getString(R.string.TEXT_COLLAGE));
		m_cObjAlertdialog.setMessage(getResources().getString(R.string.TEXT_COLLAGE_ERROR_SELECT_COLOR));
		m_cObjAlertdialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				hideDialog();
			}
        });
		showDialog(DIALOG_ERROR_SELECT_COLOR);
	}
	
	@SuppressWarnings("deprecation")
	private void DialogSelectImage()
	{
		m_cObjAlertdialog = new AlertDialog.Builder(this).create();					
		m_cObjAlertdialog.setIcon(R.drawable.warning);
		m_cObjAlertdialog.setTitle(getResources().getString(R.string.TEXT_COLLAGE));
		m_cObjAlertdialog.setMessage(getResources().getString(R.string.TEXT_COLLAGE_ERROR_SELECT_IMAGE));
		m_cObjAlertdialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				hideDialog();
			}
        });
		showDialog(DIALOG_ERROR_SELECT_IMAGE);
	}

	/**
	 * Wires the background radios and buttons and picks an initial output size. The size-group
	 * listener is attached only when the size section is visible.
	 */
	private void initializeView()
	{
		/*
		 * Set the Button Listeners
		 */
		for (int lItr=0; lItr<RADIO_BUTTON_IDS.length; lItr++)
		{
			findViewById(RADIO_BUTTON_IDS[lItr]).setOnClickListener(this);
		}
		
		Display lObjDisplay = getWindowManager().getDefaultDisplay();
		// The screen-size choice is offered only when the display area is below the same
		// ACCEPTABLE_MAX_IMAGE_SIZE pixel limit used for saving. Width takes the shorter side and
		// height the longer one, so a 800x480 display is listed as "480 x 800 Pixel".
		if ((lObjDisplay.getWidth() * lObjDisplay.getHeight()) < CyvoVexHomeScreen.ACCEPTABLE_MAX_IMAGE_SIZE)
		{
			/* Show the Screen Size Option */
			findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE).setVisibility(View.VISIBLE);
			int lWidth = Math.min(lObjDisplay.getWidth(), lObjDisplay.getHeight());
			int lHeight = Math.max(lObjDisplay.getWidth(), lObjDisplay.getHeight());
			((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE)).setText(lWidth + " x " + lHeight + " Pixel");
			((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE)).setChecked(true);
			setImageSize(lWidth, lHeight);
		}
		else
		{
			((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_1)).setChecked(true);
			// Fallback size when the display itself is too large to offer as a choice.
			setImageSize(800,480);
		}
		
		findViewById(R.id.BUTTON_COLLAGE_SAVE_SETTINGS).setOnClickListener(this);
		findViewById(R.id.BUTTON_COLLAGE_BACKGROUND_PIC_COLOR).setOnClickListener(this);
		findViewById(R.id.BUTTON_COLLAGE_BACKGROUND_SELECT_IMAGE).setOnClickListener(this);
		findViewById(R.id.BUTTON_COLLAGE_HELP).setOnClickListener(this);
		
		// Coming from the collage screen, the size controls are hidden and the size listener is
		// not attached, so the size stays as already stored.
		if (m_cFromCollageScren)
		{
			findViewById(R.id.TEXT_COLLAGE_IMAGE_SIZE).setVisibility(View.GONE);
			findViewById(R.id.LAYOUT_COLLAGE_SETTINGS_IMAGE_SIZE).setVisibility(View.GONE);
		}
		else
		{
			((RadioGroup)findViewById(R.id.RADIOGROUP_COLLAGE_IMAGE_SIZE)).setOnCheckedChangeListener(this);
			m_cObjEditTextHeight = (EditText)findViewById(R.id.EDITTEXT_CUSTOMSIZE_HEIGHT);
			m_cObjEditTextWidth = (EditText)findViewById(R.id.EDITTEXT_CUSTOMSIZE_WIDTH);
			
		}
		
		((RadioGroup)findViewById(R.id.RADIOGROUP_COLLAGE_IMAGE_MODE)).setOnCheckedChangeListener(this);
		m_cObjImageBackColor = findViewById(R.id.IMAGEVIEW_COLLAGE_BACKGROUND_COLOR);
		
	}
	
	/**
	 * Unchecks every other background radio, then sets which controls apply. Only the image option
	 * shows the mode group, enables image selection and resets the mode to stretch. Only the color
	 * option enables the color button.
	 */
	private void handleRadioClickEvent(int pClickedRadioID)
	{
		for (int lItr=0; lItr<RADIO_BUTTON_IDS.length; lItr++)
		{
			if (RADIO_BUTTON_IDS[lItr] != pClickedRadioID)
			{
				((RadioButton)findViewById(RADIO_BUTTON_IDS[lItr])).setChecked(false);
			}
		}
		
		if (R.id.RADIOBTN_COLLAGE_BACKOPTION_IMAGE == pClickedRadioID)
		{
			m_cObjImageBackColor.setBackgroundColor(Color.TRANSPARENT);
			findViewById(R.id.RADIOGROUP_COLLAGE_IMAGE_MODE).setVisibility(View.VISIBLE);
			findViewById(R.id.BUTTON_COLLAGE_BACKGROUND_SELECT_IMAGE).setEnabled(true);
			((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_MODE_STREACH)).setChecked(true);
		}
		else
		{
			findViewById(R.id.RADIOGROUP_COLLAGE_IMAGE_MODE).setVisibility(View.GONE);
			findViewById(R.id.BUTTON_COLLAGE_BACKGROUND_SELECT_IMAGE).setEnabled(false);
		}
		
		if (R.id.RADIOBTN_BACKOPTION_COLOR == pClickedRadioID)
		{
			findViewById(R.id.BUTTON_COLLAGE_BACKGROUND_PIC_COLOR).setEnabled(true);
		}
		else
		{
			findViewById(R.id.BUTTON_COLLAGE_BACKGROUND_PIC_COLOR).setEnabled(false);
		}
		
		
	}
	
	public void onClick(View pView) 
	{
		switch(pView.getId())
		{
			case R.id.BUTTON_COLLAGE_BACKGROUND_PIC_COLOR:
				// The picker starts from the last chosen color, 0 before any choice; its callbacks
				// are onColorSelected and cancelledColorPicker.
				m_cObjAlertdialog = new ColorPickerDialog(this,this,m_cSelectedColor);
				showDialog(DIALOG_SELECT_COLOR);
				break;

			case R.id.BUTTON_COLLAGE_BACKGROUND_SELECT_IMAGE:
			{
				picBackgroundImage();
			}
			break;

			case R.id.BUTTON_COLLAGE_SAVE_SETTINGS:
			{
				saveSettings();
			}
			break;
			
			case R.id.BUTTON_COLLAGE_HELP:
			{
				Uri lHelpUri = Uri.parse(getString(R.string.TEXT_HELP_LINK));
				Intent lHelpIntent = new Intent(Intent.ACTION_VIEW, lHelpUri);
				startActivity(lHelpIntent);
			}	
			break;
			
			default:
				// Every other registered view is one of the RADIO_BUTTON_IDS background options.
				handleRadioClickEvent(pView.getId());
				break;
		}
	}
	
	private void picBackgroundImage()
	{
		// The returned picker reports its choice to this activity's DialogInterface onClick, where
		// pWhich 0 means gallery and 1 means clip art.
		m_cObjAlertdialog = (AlertDialog)new CustomPickerDialog().getDialog(3, this, this);
		showDialog(DIALOG_ID_SELECT_BACKGROUND_SOURCE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pIntent)
	{
		super.onActivityResult(requestCode, resultCode, pIntent);
		// Only a successful gallery pick is handled; a cancelled pick leaves the previous
		// selection unchanged.
		if ((resultCode == RESULT_OK) && (requestCode == PICK_IMAGE_FOR_BACKGROUND))
		{
			// Resolves the picked content URI to a file path through the DATA column of the first
			// row.
			String[] lObjProjection = { MediaStore.Images.ImageColumns.DATA };
			Cursor  lObjCursor = managedQuery(pIntent.getData(), lObjProjection, null, null,null);
			int lColIndex = lObjCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA); 
			lObjCursor.moveToFirst();
			m_cSelectedImagePath = lObjCursor.getString(lColIndex);
			ShowProgress();
			// Shrinking a large image runs off the UI thread behind the progress dialog.
			// RESIZED_SELECTED_IMAGE then shows the preview and closes the progress dialog on the
			// handler's thread.
			new Thread()
			{
				public void run()
				{
					resizeImage(CyvoVexHomeScreen.ACCEPTABLE_MAX_IMAGE_WIDTH, CyvoVexHomeScreen.ACCEPTABLE_MAX_IMAGE_HEIGHT);
					m_cObjHandler.sendEmptyMessage(RESIZED_SELECTED_IMAGE);
				}
			}.start();
		}
	}
	
	public void onColorSelected(int pColor) 
	{
		// Marks a color as chosen so saveSettings no longer asks for one, then paints the preview
		// swatch.
		m_cIsSelectedColor = true;
		m_cSelectedColor = pColor ;
		m_cObjImageBackColor.setBackgroundColor(m_cSelectedColor);
		hideDialog();
	}
	
	public void cancelledColorPicker() 
	{
		hideDialog();
	}

	/**
	 * Serves both the size group and the image-mode group. In the free version, the pro-only sizes
	 * fall back to SIZE_3 and the tile and center modes fall back to stretch, each followed by the
	 * pro alert. The fallback check fires this method again, so SIZE_3 still sets 1024 x 768.
	 */
	public void onCheckedChanged(RadioGroup pRadioGroup, int pCheckedId) 
	{
		switch(pCheckedId)
		{
			case R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_SCREEN_SIZE:
			{
				Display lObjDisplay = getWindowManager().getDefaultDisplay();
				// Same portrait ordering as initializeView: the shorter side is the width.
				int lWidth = Math.min(lObjDisplay.getWidth(), lObjDisplay.getHeight());
				int lHeight = Math.max(lObjDisplay.getWidth(), lObjDisplay.getHeight());
				setImageSize(lWidth, lHeight);
			}
			break;
			case R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_1:
				setImageSize(800,480);
				break;

			case R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_2:
				setImageSize(800,600);
				break;

			case R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_3:
				setImageSize(1024,768);
				break;
			case R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_4:
				if (OperationManager.m_cIsFreeVersion)
				{
					((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_3)).setChecked(true);
					displayProAlert();
				}
				else
				{
					setImageSize(1280,768);
				}
				break;

			case R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_5:
				if (OperationManager.m_cIsFreeVersion)
				{
					((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_3)).setChecked(true);
					displayProAlert();
				}
				else
				{
					setImageSize(1366,768);
				}
				break;
				
			case R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_CUSTOM:
				if (OperationManager.m_cIsFreeVersion)
				{
					((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_SIZE_3)).setChecked(true);
					displayProAlert();
				}
				else
				{
					findViewById(R.id.LAYOUT_COLLAGE_SETTINGS_IMAGE_SIZE_CUSTOM).setVisibility(View.VISIBLE);
					// The fields are emptied so the user must type both values; saveSettings
					// rejects a blank field with the enter-size dialog.
					m_cObjEditTextWidth.setText("");
					m_cObjEditTextHeight.setText("");
				}
				break;
				
			case R.id.RADIOBTN_COLLAGE_IMAGE_MODE_TILE:
				if (OperationManager.m_cIsFreeVersion)
				{
					((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_MODE_STREACH)).setChecked(true);
					displayProAlert();
				}
				break;
			case R.id.RADIOBTN_COLLAGE_IMAGE_MODE_CENTER:
				if (OperationManager.m_cIsFreeVersion)
				{
					((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_MODE_STREACH)).setChecked(true);
					displayProAlert();
				}			
				break;
			default : 
				break;
		}
	}
	
	/**
	 * Writes the chosen size into the edit texts, which saveSettings reads back, and hides the
	 * custom-size inputs.
	 */
	private void setImageSize(int pWidth, int pHeight)
	{
		m_cObjEditTextWidth.setText(String.valueOf(pWidth));
		m_cObjEditTextHeight.setText(String.valueOf(pHeight));
		findViewById(R.id.LAYOUT_COLLAGE_SETTINGS_IMAGE_SIZE_CUSTOM).setVisibility(View.GONE);
	}
	
	private void displayCollage()
	{
		// Renders the background off the UI thread. Settings are saved and the screen is left only
		// when rendering succeeds; on failure the memory alert is the only result.
		new Thread()
		{
			public void run()
			{
				if (createBackgroundImage(m_cObjCollageSettings.m_cWidth, m_cObjCollageSettings.m_cHeight))
				{
					m_cObjCollageSettings.saveCollageSettings();
					m_cObjHandler.sendEmptyMessage(SAVED_SETTINGS);
				}
			}
		}.start();
	}
	
	/**
	 * Checks the size, when it is shown, and then the background choice. Only when both pass does
	 * it store the size, show progress and start rendering; it then returns true. Each failure
	 * shows one error dialog and returns false.
	 */
	private boolean saveSettings()
	{
		int     lWidth=0,lHeight=0;
		boolean lRetVal=false;
		
		if (!m_cFromCollageScren)
		{
			/* Validate that the requested image does not exceed the maximum pixel count */ 
			if (m_cObjEditTextWidth.getText().toString().trim().length() > 0)
			{
				// Example: width "1024" with an empty height shows the enter-size dialog and moves
				// focus to the height field.
				lWidth  = Integer.parseInt(m_cObjEditTextWidth.getText().toString().trim());
				if (m_cObjEditTextHeight.getText().toString().trim().length() > 0)
				{
					lHeight = Integer.parseInt(m_cObjEditTextHeight.getText().toString().trim());
					// ACCEPTABLE_MAX_IMAGE_SIZE (1172500) is the maximum pixel count for the collage.
					// For example, 1366 x 768 = 1049088 is accepted, while 1280 x 960 = 1228800
					// shows the too-large dialog.
					if (((long)lWidth*lHeight) > CyvoVexHomeScreen.ACCEPTABLE_MAX_IMAGE_SIZE)
					{
						DialogImageSizeLarge();
					}
					else
					{
						lRetVal = true;
					}
				}
				else
				{
					DialogEnterImageSize();
					m_cObjEditTextHeight.requestFocus();
				}
			}
			else
			{
				DialogEnterImageSize();
				m_cObjEditTextWidth.requestFocus();
			}
		}
		else
		{
			lRetVal = true; 
		}
		
		if (lRetVal)
		{
				// Reset so the flag now reports whether rendering was started, not only whether
				// the size passed.
				lRetVal = false;
				if (((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_BACKOPTION_IMAGE)).isChecked() && (null == m_cSelectedImagePath))
				{
					DialogSelectImage();
				}
				else	if (((RadioButton)findViewById(R.id.RADIOBTN_BACKOPTION_COLOR)).isChecked() && !m_cIsSelectedColor)
				{
					DialogSelectColor();
				}
				else
				{
					ShowProgress();
					if (!m_cFromCollageScren)
					{
						// The size is copied into the shared settings only here, after every check
						// has passed.
						m_cObjCollageSettings.m_cWidth = lWidth;
						m_cObjCollageSettings.m_cHeight = lHeight;
					}
			
					displayCollage();
					lRetVal = true;
				}
		}
		
		return lRetVal;
	}
	/**
	 * Replaces m_cSelectedImagePath with a resized copy only when the image's pixel count, from
	 * the bounds getImageSize fills in, exceeds the maximum. Otherwise the path is left unchanged.
	 */
	private void resizeImage(int pWidth, int pHeight)
	{
		/* Resize the Image*/
		Rect lSize = new Rect(); 
		OperationManager.getImageSize(m_cSelectedImagePath,lSize);
		if ((lSize.right * lSize.bottom) > CyvoVexHomeScreen.ACCEPTABLE_MAX_IMAGE_SIZE)
		{
			OperationManager lObjManager = OperationManager.getInstance(getBaseContext());
			m_cSelectedImagePath = lObjManager.LoadResizedImageFromPath(m_cSelectedImagePath,pWidth,pHeight,"ResizedSrc",OperationManager.COLLAGE_IMAGE_TEMP_FOLDER_NAME);
		}
	}
	
	/**
	 * Fills a bitmap of the target size with one color, saves it as the collage background file
	 * and records the path. The bitmap is recycled only after the save.
	 */
	private void setImageBkColor(int pWidth, int pHeight, int pColor)
	{
		Bitmap lObjImage = 	Bitmap.createBitmap(pWidth, pHeight, Config.ARGB_8888);
		lObjImage.setDensity(150);
		lObjImage.eraseColor(pColor);								
		m_cObjCollageSettings.m_cBackgroundImagePath = OperationManager.getInstance(getBaseContext()).SaveBitmapFile(lObjImage,"CollageBack",OperationManager.COLLAGE_IMAGE_TEMP_FOLDER_NAME);
		lObjImage.recycle();
		
	}
	
	/**
	 * Runs on a worker thread and reads the current radio states to decide which background file
	 * to write into CollageSettings. m_cIsBGTransparent is reset first, so only the transparent
	 * option leaves it true. Any exception or lack of memory ends in the not-enough-memory alert,
	 * shown on the UI thread, and no path is stored; it then returns false.
	 */
	private boolean createBackgroundImage(int pWidth, int pHeight)
	{
		System.gc();
		try
		{
			// The checks below go in the order image, color, black, white, transparent. If none is
			// checked, no path is written and the method still returns true.
			m_cObjCollageSettings.m_cIsBGTransparent = false;
			if (((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_BACKOPTION_IMAGE)).isChecked())
			{
				// Stretch is left to OperationManager.resizeImage, which scales the resource or
				// the file straight to the target size.
				if (((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_MODE_STREACH)).isChecked())
				{
					if (m_cIsBGImageFromResource)
					{
						m_cObjCollageSettings.m_cBackgroundImagePath = OperationManager.getInstance(getBaseContext()).resizeImage(pWidth,pHeight,getResources(),Integer.parseInt(m_cSelectedImagePath),"CollageBack",OperationManager.COLLAGE_IMAGE_TEMP_FOLDER_NAME);
					}
					else
					{
						m_cObjCollageSettings.m_cBackgroundImagePath = OperationManager.getInstance(getBaseContext()).resizeImage(pWidth,pHeight,m_cSelectedImagePath,"CollageBack",OperationManager.COLLAGE_IMAGE_TEMP_FOLDER_NAME);
					}
				}
				else
				{
					// The tile and center modes draw onto a transparent canvas of the target size,
					// so any area the image does not cover stays transparent.
					Bitmap lObjImage = 	Bitmap.createBitmap(pWidth, pHeight, Config.ARGB_8888);
					lObjImage.eraseColor(Color.TRANSPARENT);								
					Canvas lObjCanvas = new Canvas(lObjImage);
					lObjCanvas.setDensity(150);
							
					resizeImage(pWidth, pHeight);
					BitmapDrawable	lObjBmpDrawable;
					
					if (m_cIsBGImageFromResource)
					{
						lObjBmpDrawable = (BitmapDrawable)getResources().getDrawable(Integer.parseInt(m_cSelectedImagePath));
					}
					else
					{
						lObjBmpDrawable = new BitmapDrawable(m_cSelectedImagePath);
					}
					lObjBmpDrawable.setBounds(new Rect(0,0,pWidth,pHeight));
					lObjImage.setDensity(150);
					if (((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_MODE_TILE)).isChecked())
					{
						// Repeat mode fills the whole bounds with copies of the image at its own
						// size.
						lObjBmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					}
					else if (((RadioButton)findViewById(R.id.RADIOBTN_COLLAGE_IMAGE_MODE_CENTER)).isChecked())
					{
						// Centering draws the image once at its own size in the middle of the
						// bounds.
						lObjBmpDrawable.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					}	
			
					lObjBmpDrawable.draw(lObjCanvas);
					m_cObjCollageSettings.m_cBackgroundImagePath = OperationManager.getInstance(getBaseContext()).SaveBitmapFile(lObjImage,"CollageBack",OperationManager.COLLAGE_IMAGE_TEMP_FOLDER_NAME);
					lObjImage.recycle();
					System.gc();
				}
			}
			else if (((RadioButton)findViewById(R.id.RADIOBTN_BACKOPTION_COLOR)).isChecked())
			{
				setImageBkColor(pWidth, pHeight, m_cSelectedColor);
				
			}
			else if (((RadioButton)findViewById(R.id.RADIOBTN_BACKOPTION_BLACK)).isChecked())
			{
				setImageBkColor(pWidth, pHeight, Color.BLACK);
			}
			else if (((RadioButton)findViewById(R.id.RADIOBTN_BACKOPTION_WHITE)).isChecked())
			{
				setImageBkColor(pWidth, pHeight, Color.WHITE);
			}
			else if (((RadioButton)findViewById(R.id.RADIOBTN_BACKOPTION_TRANSPARENT)).isChecked())
			{
				m_cObjCollageSettings.m_cIsBGTransparent = true;
				setImageBkColor(pWidth, pHeight, Color.TRANSPARENT);
			}
		}
		catch (OutOfMemoryError | Exception e) 
		{
			// Not enough memory to display Collage
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					displayNotEnoughMemoryAlert();
				}
			});
			return false;
		}
		return true;
	}
	
	/**
	 * Created as a field while the activity is being constructed, so messages from the worker
	 * threads are handled on the UI thread, where the views and dialogs are touched.
	 */
	private final Handler	 m_cObjHandler = new Handler()
	{
		public void handleMessage(Message pObjMessage)
		{
			switch (pObjMessage.what)
			{
				case RESIZED_SELECTED_IMAGE:
					if (!m_cIsBGImageFromResource)
					{
						((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_BACKGROUND_IMAGE)).setImageURI(Uri.parse(m_cSelectedImagePath));
					}
					else
					{
						((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_BACKGROUND_IMAGE)).setImageResource(Integer.parseInt(m_cSelectedImagePath));	
					}
					hideDialog();
					break;
				case SAVED_SETTINGS:
				{
						// Reports success to any caller and brings an existing collage screen
						// forward instead of stacking a new one, then closes this screen.
						setResult(Activity.RESULT_OK);
						Intent lIntent = new Intent(getBaseContext(),KoeCollageScreen.class);
						lIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(lIntent);
						finish();	
				}	
				break;
				case DIALOG_ID_PROVERSION:
				{
					displayProAlert();
				}
				break;
				case DIALOG_ID_SELECT_BACKGROUND_SOURCE_CLIPART:
					displayBGClipartAlert();
					break;
			}
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// From the home path, Back opens the home screen and finishes this one. The key is still
		// passed to super, so the default Back handling runs as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (!m_cFromCollageScren)
			{
				displayHomeScreen();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void displayHomeScreen()
	{
		Intent lObjIntent = new Intent(getBaseContext(),CyvoVexHomeScreen.class);
		startActivity(lObjIntent);
		finish();
	}
	
	/**
	 * Offers a download of the pro version through its URL, or OK to just close. Both buttons have
	 * their own listeners, so the activity's DialogInterface onClick is not called for them.
	 */
	private void displayProAlert()
	{
		AlertDialog.Builder lObjBuilder = new AlertDialog.Builder(this);
		lObjBuilder.setTitle(R.string.app_name);
		lObjBuilder.setMessage(R.string.TEXT_AVAILABLE_IN_PRO);
		lObjBuilder.setPositiveButton(getString(R.string.TEXT_DOWNLOAD), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				hideDialog();
				Intent lObjIntent = new Intent(Intent.ACTION_VIEW,
					   Uri.parse(getString(com.CyvoVex.R.string.TEXT_PROVERSION_URL)));
					   startActivity(lObjIntent);
			}
		});
		
		lObjBuilder.setNegativeButton(getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				hideDialog();
			}
		});

		m_cObjAlertdialog = lObjBuilder.create();
		showDialog(DIALOG_ID_PROVERSION);
	}
	
	/**
	 * Shown from the worker thread's failure path through runOnUiThread, under its own id.
	 */
	private void displayNotEnoughMemoryAlert()
	{
		m_cObjAlertdialog = new AlertDialog.Builder(this).create();					
		m_cObjAlertdialog.setIcon(R.drawable.warning);
		m_cObjAlertdialog.setTitle(getResources().getString(R.string.TEXT_COLLAGE));
		m_cObjAlertdialog.setMessage(getResources().getString(R.string.TEXT_ERROR_IMAGESIZE_TOO_LARGE));
		m_cObjAlertdialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				hideDialog();
			}
        });
		showDialog(DIALOG_ID_NOT_ENOUGH_MEMORY);
	}

	/**
	 * Handles the background-source picker and the clip-art list. Both post their follow-up work
	 * to the handler, so it runs after the hideDialog call that ends this method.
	 */
	public void onClick(DialogInterface pObjDialog, int pWhich) 
	{
		if (DIALOG_ID_SELECT_BACKGROUND_SOURCE == m_cDialogid)
		{
			if (pWhich == BACKGROUND_OPTION_GALLERY)
			{
				m_cIsBGImageFromResource = false;
				Intent lObjIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(lObjIntent, PICK_IMAGE_FOR_BACKGROUND);
			}
			else if (BACKGROUND_OPTION_CLIP_ART == pWhich)
			{
				if (OperationManager.m_cIsFreeVersion)
				{
					// Free version: the pro alert is shown in place of the clip-art list.
					m_cObjHandler.sendEmptyMessageDelayed(DIALOG_ID_PROVERSION,500);
				}
				else
				{
					m_cObjHandler.sendEmptyMessageDelayed(DIALOG_ID_SELECT_BACKGROUND_SOURCE_CLIPART,500);
				}
			}
		}
		else if (DIALOG_ID_PROVERSION == m_cDialogid)
		{
			// The clip-art list is shown under DIALOG_ID_PROVERSION, so this branch reads pWhich
			// as an index into m_cObjBgs. The resource id is stored as a string and the preview is
			// refreshed through the handler.
			m_cIsBGImageFromResource = true;
			m_cSelectedImagePath = String.valueOf(m_cObjBgs[pWhich]);
			m_cObjHandler.sendEmptyMessage(RESIZED_SELECTED_IMAGE);
		}
		hideDialog();
	}
	
	/**
	 * Lists the clip-art backgrounds, each row carrying its drawable id as a string. Tapping a row
	 * calls this activity's onClick with the row index. The list cannot be dismissed with Back,
	 * and Cancel only hides it.
	 */
	private void displayBGClipartAlert()
	{
		AlertDialog.Builder lObjBuilder = new AlertDialog.Builder(this);
		lObjBuilder.setTitle(R.string.app_name);
		
		Vector<HashMap<String, String>> lObjAdapterData = new Vector<HashMap<String,String>>();
		HashMap<String, String>	   		lObjItem;
		
		final String BG_OPTION_KEY 		= 	"BG_OPTION_KEY";
		
		int	lCnt	=	m_cObjBgs.length;
		for (int lItr=0; lItr<lCnt; lItr++)
		{
			lObjItem = new HashMap<String,String>();
			lObjItem.put(BG_OPTION_KEY, String.valueOf(m_cObjBgs[lItr]));
			lObjAdapterData.addElement(lObjItem);
		}

		SimpleAdapter	lObjAdapter = new SimpleAdapter(this, lObjAdapterData, R.layout.bgcliparts,
							              new String[] 
							              {
								            BG_OPTION_KEY,
							              },    	
							              new int[] 
							              {
    								        R.id.BG_SELECTION_ITEM
							              }
    					);
		lObjBuilder.setAdapter(lObjAdapter, this);
		lObjBuilder.setCancelable(false);
		lObjBuilder.setPositiveButton(getString(R.string.TEXT_BUTTON_CANCEL), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				hideDialog();
			}
		});
		
		
		m_cObjAlertdialog = lObjBuilder.create();
		// Shown under the pro dialog id, which is the id onClick uses to recognise a clip-art row
		// tap.
		showDialog(DIALOG_ID_PROVERSION);
	}
}
