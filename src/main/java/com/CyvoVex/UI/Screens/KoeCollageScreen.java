package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.CyvoVex.CustomViews.ColorPickerDialog;
import com.CyvoVex.CustomViews.CustomCollageBackgroundImage;
import com.CyvoVex.CustomViews.CustomCollageImageItem;
import com.CyvoVex.CustomViews.CustomImageData;
import com.CyvoVex.CustomViews.CustomPickerDialog;
import com.CyvoVex.CustomViews.MyProgressDialog;
import com.CyvoVex.DataStructures.ControlPanelElements;
import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.CollageSettings;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Screen for composing a collage. Images, clip art and text items are placed on a
 * CustomCollageBackgroundImage, borders and text are edited in panels that replace the sliding
 * drawer, and the result is saved and can be set as wallpaper. Every dialog follows one pattern:
 * it is prepared in m_cObjDialog, shown by id and torn down by hideDialog.
 */
public class KoeCollageScreen extends Activity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
				CustomCollageBackgroundImage.SelectionChangedListner, ColorPickerDialog.ColorPickerDlgListner,
				android.content.DialogInterface.OnClickListener, MediaScannerConnection.MediaScannerConnectionClient
{
	/** member for slidingdrawer instance */
	private SlidingDrawer m_cObjDrawer;
	/** member for adapter instance for gridview */
	private SimpleAdapter m_cObjDrawerAdapter;
	/** member for holding control ids */
	private ArrayList<ControlPanelElements> m_cObjControlPanelIDS;
	/** member for custom colage screen instance */
	private CustomCollageBackgroundImage m_cObjBackView;
	/** member for holding collage settings object */
	private CollageSettings		m_cObjCollageSettings;
	/** member for holding progress dialog instance */
	private MyProgressDialog 	m_cObjProgressDlg;
	/** member for dialog id */
	private int 	m_cDialogId;
	/** member for holding saving image instance */
	public Bitmap 	m_cObjSavingImage;
	/** member indicating border or text editing is active */
	public static boolean m_cIsEditMode;
	private CheckBox 	m_cObjCheckBorder;
	private SeekBar 	m_cBorderseekbar;
	private AlertDialog m_cObjDialog;
	private View 		m_cSelectedColorForEditing;
	private View 		m_cObjBorderSettings;
	/** member for saved image path */
	private String 		m_cSavedImagePath;
	public static String COLLAGE_SECREEN_PREFERENCE_NAME = "com.CyvoVex.CollageScreen";
	/** resource id for collage ornaments image */
	public static String COLLAGE_ORNAMENTS_IMAGE = "CollageOrnamentImage";
	/** member that decides weather to set save collage as wallpaper */
	public boolean	m_cIsToSetWallPaper;
	// used to identify weather the current user selection is font color or background color
	private boolean m_cIsPickingFontColor;
	/**	member for saved image instance after copy */
	private CustomCollageImageItem m_cObjCopiedImage;
	/** member for custom image instance for inserting clip art or 
	 * entering text on them */
	private CustomCollageImageItem	m_cObjTextItem;
	/** member for holding layout attribute for edit or new text */
	private View m_cObjLayoutForEditOrNewText;
	/** member for edit text instance for entering text */
	private EditText m_cObjEdtTextInputText;
	/** member for media scanner connection instance */
	private MediaScannerConnection m_cObjMediaConnection;
	/** 
	 * decides whether to go to home screen after 
	 * finishing with the current task 
	 */
	public boolean m_cIsToClose;
	/** member for add ads to the screen */
	private AdView m_cObjAdView;

	/**
	 * Request codes for startActivityForResult; each must stay unique among the results that
	 * onActivityResult handles.
	 */
	private static final int ADD_IMAGES_FOR_COLLAGE = 101;
	private static final int ADD_LIBRARY_IMAGE_FOR_COLLAGE = 102;
	private static final int ADD_BACKGROUND_FOR_COLLAGE = 103;
	private static final int COLLAGE_DEFAULT_BORDER_COLOR = Color.BLACK;
	private static final boolean COLLAGE_DEFAULT_BORDER_VALID = true;
	/**
	 * Defaults that initializeBorder applies when a target has no border yet.
	 */
	private static final int COLLAGE_DEFAULT_BORDER_WIDTH = 2;
	// Dialog message numbers
	private static final int COLLAGE_MESSAGE_IMAGE_SAVED = 301;
	/**
	 * These handler codes share the what space with DIALOG_ID_PROVERSION, which is also sent to
	 * the handler, so they must stay distinct from it.
	 */
	private static final int COLLAGE_MESSAGE_SAVED_BEFORE_SET_WALLPAPER = 302;
	
	// Dialog id for collage activity
	private static final int DIALOG_COLLAGE_SET_AS_WALLPAPER_ID = 201;
	private static final int DIALOG_COLLAGE_SAVE_BEFORE_SET_WALLPAPER_ID = 202;
	private static final int DIALOG_COLLAGE_SELECT_TEXT_FONT_ID	= 203;
	private static final int DIALOG_COLLAGE_SELECT_BORDER_STYLE_ID = 205;
	private static final int DIALOG_COLLAGE_WANT_TO_SAVE_IMAGE_ID = 206;
	private static final int DIALOG_COLLAGE_ERROR_SELECT_IMAGE		= 207;
	private static final int DIALOG_SELECT_COLOR = 208;
	private static final int DIALOG_ID_PROVERSION = 209;
	
	/**
	 * Ids matched in onItemClick; their grid order is set in InitializeControlPanel.
	 */
	private static final int CONTROL_ID_COLLAGE_ADD_IMAGES = 1;
	private static final int CONTROL_ID_COLLAGE_ADD_CLIPARTS = 2;
	private static final int CONTROL_ID_COLLAGE_CHANGE_BACKGROUND = 3;
	private static final int CONTROL_ID_COLLAGE_SET_BORDER	= 4;
	private static final int CONTROL_ID_COLLAGE_ENTER_NEW_TEXT = 5;
	private static final int CONTROL_ID_COLLAGE_EDIT_TEXT = 6;
	private static final int CONTROL_ID_COLLAGE_SET_AS_WALLPAPER = 7;
	private static final int CONTROL_ID_GROUP_IMAGES	= 8;
	private static final int CONTROL_ID_BRING_TO_FRONT = 9;
	private static final int CONTROL_ID_SEND_TO_BACK	= 10;
	// collage default image path constant
	private static final int COLLAGE_BLANK_IMAGE_FOR_TEXT = R.drawable.blank_image;
    
    
    // message handlerss
	@SuppressWarnings("synthetic-access")
	private final Handler m_cObjHandler = new Handler(){
		public void handleMessage(Message pObjMessage) 
		{
			switch (pObjMessage.what) 
			{
				case COLLAGE_MESSAGE_IMAGE_SAVED:
				{
					// When the save is the first step of setting a wallpaper, the progress dialog
					// is left open. It is dismissed in the SAVED_BEFORE_SET_WALLPAPER case once
					// the media scan has completed.
					if(!m_cIsToSetWallPaper)
					{
						hideDialog();
					}
					// The scanner registers the new file. onScanCompleted then decides whether to
					// set the wallpaper or go to the home screen.
					m_cObjMediaConnection = new MediaScannerConnection(getBaseContext(), KoeCollageScreen.this);
					m_cObjMediaConnection.connect();
					
					Toast.makeText(getApplicationContext(), getString(R.string.TOAST_TEXT_SAVED_SUCCESFULLY), Toast.LENGTH_SHORT).show();
					checkSaveCopyStatus();
					break;
				}
				case COLLAGE_MESSAGE_SAVED_BEFORE_SET_WALLPAPER:
				{
					hideDialog();
					OperationManager lObjManager = OperationManager.getInstance(getBaseContext());
					// Uses the path that the save thread recorded.
					lObjManager.SetasWallPaper(m_cSavedImagePath);
					Toast.makeText(KoeCollageScreen.this,getString(R.string.TEXT_IMAGE_SETAS_WALLPAPER), 
					Toast.LENGTH_SHORT).show();
					break;
				}
				case DIALOG_ID_PROVERSION:
				{
					displayProAlert();
					break;
				}
			}
		}
	};

	@Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // make activity full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        // The layout must be set before initialize looks up its views. The settings read below
        // must also come before initialize, which loads the background from them.
        setContentView(R.layout.collage_screen);
        // display ad incase version is free
        if(OperationManager.m_cIsFreeVersion)
        {
        	displayAd();
        }
        // reset the saving image object
        m_cObjSavingImage = null;
        // reset the adapter object used by gridview in slidingdrawer for displaying images
        m_cObjDrawerAdapter = null;
        // reset controlpanel ids array list
        m_cObjControlPanelIDS = null;
        // initailize collage settings obect
        m_cObjCollageSettings = CollageSettings.getInstance(getBaseContext());
        // read collage settings
        m_cObjCollageSettings.readCollageSettings();
        // reset progress dialog
        m_cObjProgressDlg = null;
        // reset the dialog object
        m_cObjDialog = null;
		// reset copy image object
        m_cObjCopiedImage = null;
		// reset is edit mode object
        m_cIsEditMode = false;
		// reset set as wallpaper object --> used when using set as wallpaper option
        m_cIsToSetWallPaper = false;
        // reset the flag for going to home screen after saving
        m_cIsToClose = false;
        // initailize member variables
        initialize();
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// destroy the ad view, if any
		if(m_cObjAdView != null)
		{
			m_cObjAdView.destroy();
		}
		// destroy collage settings object
		m_cObjCollageSettings.clear();
		m_cObjBackView.shutDown();
		m_cObjBackView = null;
		// call destrot of base class
		super.onDestroy();
	}

	/**
	 * Every dialog is first built into m_cObjDialog (or the progress dialog) and then requested
	 * through showDialog. This method only hands back whichever one is prepared, with the alert
	 * taking precedence. The id is recorded here because hideDialog and the shared dialog click
	 * handler both route on it.
	 */
	@Override
	protected Dialog onCreateDialog(int pDialogID) 
	{
		Dialog lRetVal = null;
		if(m_cObjDialog != null)
		{
			lRetVal = m_cObjDialog;
		}
		else
		{
			lRetVal = m_cObjProgressDlg;
		}
		m_cDialogId = pDialogID;
		return lRetVal;
	}
	
	// all buttons clicks are handled in this function
	/*
	 * BUTTON_COLLAGE_SET_BORDER_CLOSE
	 * BUTTON_COLLAGE_PIC_BORDER_COLOR
	 * BUTTON_COLLAGE_BORDER_STYLE
	 * BUTTON_COLLAGE_TEXT_CLOSE
	 * IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_LEFT
	 * IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_CENTER
	 * IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_RIGHT
	 * IMAGEVIEW_COLLAGE_INPUT_TEXT_COLOR
	 * IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_DECREMENT
	 * IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_INCREMENT
	 * IMAGEVIEW_COLLAGE_INPUT_TEXT_FONT
	 * IMAGE_EDITIMAGESCREEN_SAVE_IMAGE
	 * IMAGE_EDITIMAGESCREEN_UNDO
	 * IMAGE_EDITIMAGESCREEN_REDO
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View pView) 
	{
		switch (pView.getId()) 
		{
			case R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE:
			{
				closeAnimation(R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE);
				break;
			}
			case R.id.BUTTON_COLLAGE_PIC_BORDER_COLOR:
			{
				int lColor = 0;
				CustomCollageImageItem lObjSelected = m_cObjBackView.getSelectedItemImage();
				if(lObjSelected != null)
				{
					lColor = lObjSelected.getBorderColor();
				}
				else
				{
					lColor = m_cObjBackView.getBorderColor();
				}
				m_cObjDialog = new ColorPickerDialog(this, this, lColor);
				showDialog(DIALOG_SELECT_COLOR);
				break;
			}
			case R.id.BUTTON_COLLAGE_BORDER_STYLE:
			{
				DialogBorderStyle();
				break;
			}
			case R.id.BUTTON_COLLAGE_TEXT_CLOSE:
			{
				closeAnimation(R.id.BUTTON_COLLAGE_TEXT_CLOSE);
				break;
			}
			case R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_LEFT:
			{
				m_cObjTextItem.setAlignment(CustomImageData.TEXT_ALIGNMENT_LEFT);
				m_cObjBackView.invalidate();
				// set the left align button highlighted to provide visual feedback to user
				setupAlignmentButtons();
				break;
			}
			case R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_CENTER:
			{
				m_cObjTextItem.setAlignment(CustomImageData.TEXT_ALIGNMENT_CENTER);
				m_cObjBackView.invalidate();
				// set the center align button highlighted to provide visual feedback to user
				setupAlignmentButtons();
				break;
			}
			case R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_RIGHT:
			{
				m_cObjTextItem.setAlignment(CustomImageData.TEXT_ALIGNMENT_RIGHT);
				m_cObjBackView.invalidate();
				// set the right align button highlighted to provide visual feedback to user
				setupAlignmentButtons();
				break;
			}
			case R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_COLOR:
			{
				// initailize to current color for font when showing for the first time
				m_cIsPickingFontColor = true;
			    {
					int lColor = 0;
					CustomCollageImageItem lObjSelected = m_cObjBackView.getSelectedItemImage();
					if(lObjSelected != null)
					{
						lColor = lObjSelected.getTextColor();
					}
					m_cObjDialog = new ColorPickerDialog(this, this, lColor);
					showDialog(DIALOG_SELECT_COLOR);
			    }
				break;
			}
			case R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_DECREMENT:
			{
				changeTextSize(false);
				break;
			}
			case R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_INCREMENT:
			{
				changeTextSize(true);
				break;
			}
			case R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_FONT:
			{
				DialogTextFontList();
				break;
			}
			case R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE:
			{
				saveImage();
				break;
			}
			// set the source image to copy area (i.e) copy clipart
			case R.id.IMAGE_EDITIMAGESCREEN_UNDO:
			{
				// show alert indicating to upgrade to paid version
				if(OperationManager.m_cIsFreeVersion)
				{
					// In the free version copy shows the pro alert. Otherwise this button copies:
					// it keeps the selected item in m_cObjCopiedImage and enables the paste
					// button.
					m_cObjHandler.sendEmptyMessageDelayed(DIALOG_ID_PROVERSION, 500L);
					break;
				}
				// get the selected item
				m_cObjCopiedImage = m_cObjBackView.getSelectedItemImage();
				if(m_cObjCopiedImage != null)
				{
					// set redo button enabled
					findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).setEnabled(true);
					// set the image
					((ImageView)findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO)).
											setImageDrawable(getResources().
															getDrawable(R.drawable.paste_enable));
					// set click listner
					findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).setOnClickListener(this);
				}
				break;
			}
			// paste copied clipart again (new object)
			case R.id.IMAGE_EDITIMAGESCREEN_REDO:
			{
				// show alert indicating to upgrade to paid version
				if(OperationManager.m_cIsFreeVersion)
				{
					m_cObjHandler.sendEmptyMessageDelayed(DIALOG_ID_PROVERSION, 500L);
					break;
				}
				// Paste builds a new item from the copied one each time, so one copy can be pasted
				// repeatedly. The new item is selected, and the path is cleared so the collage
				// counts as unsaved.
				CustomCollageImageItem lObjItem = new CustomCollageImageItem(this, m_cObjCopiedImage);
				lObjItem.m_cObjCustomImageBack = m_cObjBackView;
				m_cObjBackView.addChild(lObjItem);
				m_cObjBackView.setSelectedItem(lObjItem);
				m_cObjBackView.invalidate();
				m_cSavedImagePath = null;
				checkSaveCopyStatus();
				break;
			}
		}
	}
	/**
	 * function to change font size of the text being edited / created
	 * @param pIsIncrement - boolean indicating increment/decrement of size
	 */
	private void changeTextSize(boolean pIsIncrement) 
	{
		TextView lTextFontSize = (TextView)findViewById(R.id.TEXTVIEW_COLLAGE_INPUT_TEXT_SIZE);
		// The current size is read from the size label, which enterNewText and editExistingText
		// fill from the item; a non-numeric label throws NumberFormatException. Example: "12"
		// becomes 13 on increment and 11 on decrement.
		int lFontSize = Integer.parseInt(lTextFontSize.getText().toString());
		if(pIsIncrement)
		{
			lTextFontSize.setText(Integer.toString(lFontSize + 1));
			m_cObjTextItem.setTextSize(lFontSize + 1);
		}
		else
		{
			lTextFontSize.setText(Integer.toString(lFontSize - 1));
			m_cObjTextItem.setTextSize(lFontSize - 1);
		}
		m_cObjBackView.invalidate();
	}
	/**
	 * function to close a particular animation
	 * @param pId - id of the button for editing the animation state
	 */
	private void closeAnimation(int pId) 
	{
		Animation lObjAnimFadeOut = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
		switch(pId)
		{
			case R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE:
			{
				m_cIsEditMode = false;
				m_cObjBorderSettings.startAnimation(lObjAnimFadeOut);
				m_cObjBorderSettings.setVisibility(View.GONE);
				m_cObjDrawer.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.BUTTON_COLLAGE_TEXT_CLOSE:
			{
				// Clearing the text item here ends the selection lock in handleTextEditState.
				m_cObjTextItem = null;
				// reset edit mode
				m_cIsEditMode = false;
				m_cObjLayoutForEditOrNewText.startAnimation(lObjAnimFadeOut);
				m_cObjLayoutForEditOrNewText.setVisibility(View.GONE);
				m_cObjDrawer.setVisibility(View.VISIBLE);
				break;
			}
		}
		// update canvas with changes done
		m_cObjBackView.invalidate();
		{
			// hide keyboard from the screen
			if(m_cObjEdtTextInputText != null) 
			{
	            // The keyboard is hidden whenever the text input has been created, whichever panel
	            // is being closed.
	            InputMethodManager imm = (InputMethodManager)getSystemService(
	            													Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(m_cObjEdtTextInputText.getWindowToken(), 0);
			}
		}
	}
	/** 
	 * message handler for activity result of add image, clip art and background selection 
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) 
	{
		super.onActivityResult(pRequestCode, pResultCode, pIntent);
		// release the collected memory
		System.gc();
		// A cancelled picker or settings screen leaves the collage unchanged.
		if(pResultCode == RESULT_OK)
		{
			if(pRequestCode == ADD_IMAGES_FOR_COLLAGE)
			{
				if (pIntent != null) 
				{
					String[] lObjProjection = new String[] {MediaColumns.DATA};
					// Resolves the picked content URI to a file path through the DATA column;
					// getColumnIndexOrThrow throws if that column is absent.
					Cursor lObjCursor = managedQuery(pIntent.getData(), lObjProjection, null, null, null);
					int colindex = lObjCursor.getColumnIndexOrThrow(MediaColumns.DATA);
					if(lObjCursor.moveToFirst())
					{
						String lImagepath = lObjCursor.getString(colindex);
						if(lImagepath != null )
						{
							Rect lObjRect = new Rect();
							OperationManager.getImageSize(lImagepath, lObjRect);
							// check for image size 
							if(lObjRect.right > (m_cObjCollageSettings.m_cWidth / 2) ||
									lObjRect.bottom > (m_cObjCollageSettings.m_cHeight / 2))
							{
								lImagepath = OperationManager.getInstance(getBaseContext()).
												LoadResizedImageFromPath(lImagepath, 
																		(m_cObjCollageSettings.m_cWidth / 2),
																		(m_cObjCollageSettings.m_cHeight / 2),
																		String.format("ColageItem_%d", 
																						m_cObjCollageSettings.m_cImageNumber++), 
																				OperationManager.COLLAGE_IMAGE_TEMP_FOLDER_NAME);
								OperationManager.getImageSize(lImagepath, lObjRect);
							}
							// The drawable is decoded only to confirm that the file is a readable
							// image. The item then loads its bitmap from the path itself.
							BitmapDrawable lObjDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(
							        															lImagepath);
							if(lObjDrawable != null)
							{
								CustomCollageImageItem lObjItem = new CustomCollageImageItem(this);
								lObjItem.m_cObjCustomImageBack = m_cObjBackView;
								lObjItem.setImageBitmap(lImagepath, true, false);
								m_cObjBackView.addChild(lObjItem);
								// mark on back screen for unsaved image
								m_cSavedImagePath = null;
								checkSaveCopyStatus();
							}
						}
					}
				}
			}
			// set image from collage ornaments
			else if(pRequestCode == ADD_LIBRARY_IMAGE_FOR_COLLAGE)
			{
				// get intent for calling activity
				int lOrnamentImage = pIntent.getIntExtra(
																COLLAGE_ORNAMENTS_IMAGE, 0);
				// The clip art resource id arrives in the COLLAGE_ORNAMENTS_IMAGE extra, or 0 when
				// the extra is absent.
				CustomCollageImageItem lObjItem = new CustomCollageImageItem(this);
				lObjItem.m_cObjCustomImageBack = m_cObjBackView;
				lObjItem.setImageBitmap(lOrnamentImage,
	                    getResources(), true, false);
				m_cObjBackView.addChild(lObjItem);
				// mark on back screen for unsaved image
				m_cSavedImagePath = null;
				checkSaveCopyStatus();
			}
			else if(pRequestCode == ADD_BACKGROUND_FOR_COLLAGE)
			{
				// mark on back screen for unsaved image
				m_cSavedImagePath = null;
				// release unused memory
				System.gc();
				//call function to update background
				m_cObjBackView.updateBackgroundImage(m_cObjCollageSettings.m_cBackgroundImagePath);
				checkSaveCopyStatus();
			}
		}
		// release again
		System.gc();
	}
	/** 
	 * function to start image selection for add images
	 */
	private void picImageForCollage() {
		Intent lObjIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult (lObjIntent, ADD_IMAGES_FOR_COLLAGE);
	}

	/** handler function called when control panel is clicked */
	@SuppressWarnings("synthetic-access")
	@Override
	public void onItemClick(AdapterView<?> pObjAdapter, View pObjView, int pPosition, long pID) 
	{
		ControlPanelElements lObjElement = m_cObjControlPanelIDS.get(pPosition);
		// close the sliding drawer when item is selected
		if(m_cObjDrawer != null && m_cObjDrawer.isOpened())
		{
			m_cObjDrawer.close();
		}
		// hide other settings views
		m_cObjBorderSettings.setVisibility(View.GONE);
		// Both editing panels are hidden for any control-panel action, but m_cIsEditMode is not
		// reset here.
		m_cObjLayoutForEditOrNewText.setVisibility(View.GONE);
		Intent lObjIntent = new Intent();
		switch (lObjElement.m_cControlID)
		{
			case CONTROL_ID_COLLAGE_ADD_IMAGES:
			{
				picImageForCollage();
				break;
			}
			case CONTROL_ID_COLLAGE_ADD_CLIPARTS:
			{
				lObjIntent.setClass(this, KoeCollageAddImageLibrery.class);
				startActivityForResult(lObjIntent, ADD_LIBRARY_IMAGE_FOR_COLLAGE);
				break;
			}
			case CONTROL_ID_COLLAGE_CHANGE_BACKGROUND:
			{
				lObjIntent.setClass(getBaseContext(), KoeCollageSettingsScreen.class);
				// bring an existing settings screen to front
				lObjIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				lObjIntent.putExtra(KoeCollageSettingsScreen.IS_FROM_COLLAGE_SCREEN, true);
				startActivityForResult(lObjIntent, ADD_BACKGROUND_FOR_COLLAGE);
				break;
			}
			case CONTROL_ID_COLLAGE_SET_BORDER:
			{
				// update the edit mode for the activity
				m_cIsEditMode = true;
				setupBorder();
				break;
			}
			case CONTROL_ID_COLLAGE_ENTER_NEW_TEXT:
			{
				// update the edit mode for the activity
				m_cIsEditMode = true;
				enterNewText();
				break;
			}
			case CONTROL_ID_COLLAGE_EDIT_TEXT:
			{
				if(OperationManager.m_cIsFreeVersion)
				{
					m_cObjHandler.sendEmptyMessageDelayed(DIALOG_ID_PROVERSION, 500L);
					break;
				}
				// update the edit mode for the activity
				m_cIsEditMode = true;
				editExistingText();
				break;
			}
			case CONTROL_ID_COLLAGE_SET_AS_WALLPAPER:
			{
				// An edited collage is saved first, and the wallpaper is set after the media scan.
				// An empty collage cannot be used.
				if(m_cObjBackView.getIsEdited())
				{
					DialogSaveBeforeSetWallPaper();
				}
				else if(m_cObjBackView.getChildCount() ==  0)
				{
					Toast.makeText(getBaseContext(), getString(R.string.TOAST_TEXT_CANT_SAVE_EMPTY_COLLAGE), 
																Toast.LENGTH_SHORT).show();
				}
				else
				{
					DialogSetWallPaper();
				}
				break;
			}
			case CONTROL_ID_GROUP_IMAGES:
			{
				// check for images to group
				if((m_cObjBackView.m_cObjChildren != null) && (m_cObjBackView.m_cObjChildren.size() > 0))
				{
					// group / ungroup images
					m_cObjBackView.toggleGroupOption();
					// Assumes the group toggle is the first entry built in InitializeControlPanel;
					// reordering that list breaks this lookup.
					ControlPanelElements lObjEle = m_cObjControlPanelIDS.get(0);
					int lStrResID, lImageResID;
					if(m_cObjBackView.IsInGroupedState())
					{
						lStrResID = R.string.TEXT_UNGROUP_IMAGES;
						lImageResID = R.drawable.unpin_image;
					}
					else
					{
						lStrResID = R.string.TEXT_GROUP_IMAGES;
						lImageResID = R.drawable.pin_image;
					}
					// set the new text
					lObjEle.put(ControlPanelElements.CONTROL_PANEL_STRING_ID, getString(lStrResID));
					// SimpleAdapter binds a string to an ImageView by parsing it as a resource id,
					// so the drawable id is stored as text.
					lObjEle.put(ControlPanelElements.CONTROL_PANEL_IMAGE_ID, Integer.toString(lImageResID));
					m_cObjDrawerAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, getString(R.string.TEXT_INSUFFICIENT_IMAGES_TO_GROUP), 
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case CONTROL_ID_BRING_TO_FRONT:
			{
				if(!m_cObjBackView.bringImageToFront())
				{
					Toast.makeText(this, getString(R.string.TEXT_COLLAGE_ERROR_SELECT_AN_IMAGE), 
							Toast.LENGTH_SHORT).show();
				}
				m_cObjBackView.invalidate();
				break;
			}
			case CONTROL_ID_SEND_TO_BACK:
			{
				if(!m_cObjBackView.bringImageToBack())
				{
					Toast.makeText(this, getString(R.string.TEXT_COLLAGE_ERROR_SELECT_AN_IMAGE), 
							Toast.LENGTH_SHORT).show();
				}
				m_cObjBackView.invalidate();
				break;
			}
		}
	}
	private void setupBorder()
	{
		// close the sliding drawer so that it does not disturbe 
		// subsequent editing until user closes it
		m_cObjDrawer.setVisibility(View.GONE);
		m_cObjBorderSettings.setVisibility(View.VISIBLE);
		Animation lObjAnim = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in);
		m_cObjBorderSettings.startAnimation(lObjAnim);
		// register handlers
		findViewById(R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE).setOnClickListener(this);
		findViewById(R.id.BUTTON_COLLAGE_PIC_BORDER_COLOR).setOnClickListener(this);
		findViewById(R.id.BUTTON_COLLAGE_BORDER_STYLE).setOnClickListener(this);
		m_cObjCheckBorder.setOnCheckedChangeListener(this);
		m_cBorderseekbar.setOnSeekBarChangeListener(m_cObjBorderWidthSeekbarListener);
		//prepare initially for border editing
		initializeBorder();
		// update status for border color, width and enabled based on whether
		// any item is selected yet or not
		if(m_cObjBackView.getSelectedItemImage() != null)
		{
			m_cSelectedColorForEditing.setBackgroundColor(m_cObjBackView.getSelectedItemImage().getBorderColor());
			m_cObjCheckBorder.setChecked(m_cObjBackView.getSelectedItemImage().getBorderValid());
			m_cBorderseekbar.setProgress(m_cObjBackView.getSelectedItemImage().getBorderWidth());
		}
		else
		{
			m_cSelectedColorForEditing.setBackgroundColor(m_cObjBackView.getBorderColor());
			m_cObjCheckBorder.setChecked(m_cObjBackView.getBorderValid());
			m_cBorderseekbar.setProgress(m_cObjBackView.getBorderWidth());
		}
	}
	// apply the default border settings to the selected item or to the whole
	// collage when no border is enabled yet
	private void initializeBorder() 
	{
		if(m_cObjBackView.getSelectedItemImage() != null)
		{
			// setting initial defaults to selected controls
			if(!m_cObjBackView.getSelectedItemImage().getBorderValid())
			{
				m_cObjBackView.getSelectedItemImage().setBorderColor(COLLAGE_DEFAULT_BORDER_COLOR);
				m_cObjBackView.getSelectedItemImage().setBorderValid(COLLAGE_DEFAULT_BORDER_VALID);
				m_cObjBackView.getSelectedItemImage().setBorderWidth(COLLAGE_DEFAULT_BORDER_WIDTH);
			}
		}
		else
		{
			if(!m_cObjBackView.getBorderValid())
			{
				// setting initial defaults to all child unless not modified (i.e) default state
				m_cObjBackView.setBorderColor(COLLAGE_DEFAULT_BORDER_COLOR);
				m_cObjBackView.setBorderValid(COLLAGE_DEFAULT_BORDER_VALID);
				m_cObjBackView.setBorderWidth(COLLAGE_DEFAULT_BORDER_WIDTH);
			}
		}
	}
	private void setupTextEditControls()
	{
		m_cObjDrawer.setVisibility(View.GONE);
		m_cObjLayoutForEditOrNewText.setVisibility(View.VISIBLE);
		Animation lObjAnimFadeIn = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in);
		m_cObjLayoutForEditOrNewText.startAnimation(lObjAnimFadeIn);
		// register handlers
		findViewById(R.id.BUTTON_COLLAGE_TEXT_CLOSE).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_DECREMENT).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_SIZE_INCREMENT).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_LEFT).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_CENTER).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_RIGHT).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_COLOR).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_FONT).setOnClickListener(this);
		m_cObjEdtTextInputText = (EditText)findViewById(R.id.EDITTEXT_INPUT_COLLAGE_INPUT_TEXT);
		m_cObjEdtTextInputText.addTextChangedListener(new EditTextWatcher());
		// mark on back screen for unsaved image
		m_cSavedImagePath = null;
		checkSaveCopyStatus();
	}
	private void enterNewText()
	{
		// add new clip art to display for text
		m_cObjTextItem = new CustomCollageImageItem(this);
		m_cObjTextItem.m_cObjCustomImageBack = m_cObjBackView;
		m_cObjTextItem.setImageBitmap(COLLAGE_BLANK_IMAGE_FOR_TEXT, getResources(), true, false);
		// The item is assigned to m_cObjTextItem before it is selected, so handleTextEditState
		// sees it as the text item and keeps the selection.
		m_cObjBackView.addChild(m_cObjTextItem);
		m_cObjBackView.setSelectedItem(m_cObjTextItem);
		// setup text controls
		setupTextEditControls();
		// The text watcher is already attached, so clearing the field also sets the new item's
		// text to empty.
		m_cObjEdtTextInputText.setText("");
		setupAlignmentButtons();
		// update text size
		((TextView)findViewById(R.id.TEXTVIEW_COLLAGE_INPUT_TEXT_SIZE)).
										setText(Integer.toString(m_cObjTextItem.getTextSize()));
	}
	/**
	 * function for handling edit text
	 */
	private void editExistingText()
	{
		// get the selected item to edit the text of that item
		m_cObjTextItem = m_cObjBackView.getSelectedItemImage();
		// With nothing selected, edit text shows the select-an-image message and m_cObjTextItem
		// stays null.
		if(m_cObjTextItem == null)
		{
			DialogSelectImage();
		}
		else
		{
			setupTextEditControls();
			// set the text of the selected item
			m_cObjEdtTextInputText.setText(m_cObjTextItem.getText());
			// update text size
			((TextView)findViewById(R.id.TEXTVIEW_COLLAGE_INPUT_TEXT_SIZE)).
											setText(Integer.toString(m_cObjTextItem.getTextSize()));
			setupAlignmentButtons();
		}
	}
	/**
	 * function to update the selected alignment stat of clip art (text)
	 */
	public void setupAlignmentButtons()
	{
		// Only left and center are matched exactly; any other alignment lights the right button.
		Layout.Alignment lObjAlignment = m_cObjTextItem.getAlignment();
		if(CustomImageData.TEXT_ALIGNMENT_LEFT == lObjAlignment)
		{
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_LEFT)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_left_pressed));
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_CENTER)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_center));
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_RIGHT)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_right));
		}
		else if(CustomImageData.TEXT_ALIGNMENT_CENTER == lObjAlignment)
		{
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_LEFT)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_left));
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_CENTER)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_center_pressed));
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_RIGHT)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_right));
		}
		else
		{
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_LEFT)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_left));
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_CENTER)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_center));
			((ImageView)findViewById(R.id.IMAGEVIEW_COLLAGE_INPUT_TEXT_ALIGN_RIGHT)).
						setImageDrawable(getResources().getDrawable(R.drawable.align_right_pressed));
		}
		
	}
	/**
	 * Resopnse to border checkboxes states
	 * @param pButtonView -
	 * @param pIsChecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton pButtonView, boolean pIsChecked) 
	{
		// Applies to the selected item or, when none is selected, to the collage-wide border
		// setting. The colour and width handlers follow the same rule.
		if(pButtonView.isChecked())
		{
			if(m_cObjBackView.getSelectedItemImage() == null)
			{
				m_cObjBackView.setBorderValid(true);
			}
			else
			{
				m_cObjBackView.getSelectedItemImage().setBorderValid(true);
			}
		}
		else
		{
			if(m_cObjBackView.getSelectedItemImage() == null)
			{
				m_cObjBackView.setBorderValid(false);
			}
			else
			{
				m_cObjBackView.getSelectedItemImage().setBorderValid(false);
			}
		}
		// update the whole view
		m_cObjBackView.invalidate();
	}
	private void handleSelectedBorderState(CustomCollageImageItem pCollageImageItem)
	{
		// update the save and copy buttons
		checkSaveCopyStatus();
		if(pCollageImageItem != null)
		{
			// get the status of the current item and set it
			m_cSelectedColorForEditing.setBackgroundColor(pCollageImageItem.getBorderColor());
			m_cObjCheckBorder.setChecked(pCollageImageItem.getBorderValid());
			m_cBorderseekbar.setProgress(pCollageImageItem.getBorderWidth());
		}
		else if(m_cIsEditMode)
		{
			// get the status of the current changes and set it
			m_cSelectedColorForEditing.setBackgroundColor(m_cObjBackView.getBorderColor());
			m_cObjCheckBorder.setChecked(m_cObjBackView.getBorderValid());
			m_cBorderseekbar.setProgress(m_cObjBackView.getBorderWidth());
		}
	}
	
	private void handleTextEditState(CustomCollageImageItem pCollageImageItem)
	{
		// keep the text item selected while its text is being edited
		if(m_cObjTextItem != null && (m_cObjTextItem != pCollageImageItem))
		{
			m_cObjBackView.setSelectedItem(m_cObjTextItem);
			m_cObjBackView.invalidate();
		}
	}
	
	@Override
	public void onImageSelectionChanged(CustomCollageImageItem pCollageImageItem) 
	{
		handleSelectedBorderState(pCollageImageItem);
		handleTextEditState(pCollageImageItem);
	}
	/**
	 * Dismisses the shown dialog and the progress dialog
	 */
	private void hideDialog() 
	{
		// dismissDialog throws for an id that was never shown through showDialog, hence the
		// positive-id guard; 0 means no managed dialog is open. removeDialog makes the next
		// showDialog with the same id call onCreateDialog again, so the newly prepared dialog is
		// the one shown and its id is recorded afresh.
		if(m_cObjDialog != null && (m_cDialogId > 0))
		{
			dismissDialog(m_cDialogId);
			removeDialog(m_cDialogId);
		}
		// The progress dialog was shown with show(), so it is dismissed directly here.
		if(m_cObjProgressDlg != null)
		{
			m_cObjProgressDlg.dismiss();
			removeDialog(m_cDialogId);
		}
		m_cObjProgressDlg = null;
		m_cDialogId = 0;
		m_cObjDialog = null;
	}
        
    /** function to display the progreess dialog */
    @SuppressWarnings("synthetic-access")
	public void ShowProgress()
    {
    	// Shown directly rather than through showDialog; hideDialog dismisses it.
    	m_cObjProgressDlg = new MyProgressDialog(this);
    	m_cObjProgressDlg.show();
    }
    private void InitializeControlPanel()
    {
    	// The list is built only once. Its order gives the grid positions, and the group entry
    	// must stay at index 0 for onItemClick.
    	if(m_cObjControlPanelIDS == null)
    	{
	    	m_cObjControlPanelIDS = new ArrayList<ControlPanelElements>();
	    	//add control ids to array list
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.pin_image,
	    			R.string.TEXT_GROUP_IMAGES, getBaseContext(), CONTROL_ID_GROUP_IMAGES));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.bring_to_front,
	    			R.string.TEXT_BRING_TO_FRONT, getBaseContext(), CONTROL_ID_BRING_TO_FRONT));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.bring_to_back,
	    			R.string.TEXT_SEND_TO_BACK, getBaseContext(), CONTROL_ID_SEND_TO_BACK));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.add_image_collage,
	    			R.string.TEXT_ADD_IMAGE, getBaseContext(), CONTROL_ID_COLLAGE_ADD_IMAGES));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.add_library,
	    			R.string.TEXT_ADD_CLIP_ARTS, getBaseContext(), CONTROL_ID_COLLAGE_ADD_CLIPARTS));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.change_backgrund,
	    			R.string.TEXT_BACKGROUND_OPTION, getBaseContext(), CONTROL_ID_COLLAGE_CHANGE_BACKGROUND));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.edit_border,
	    			R.string.TEXT_SET_BORDER, getBaseContext(), CONTROL_ID_COLLAGE_SET_BORDER));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.new_text,
	    			R.string.TEXT_ENTER_TEXT, getBaseContext(), CONTROL_ID_COLLAGE_ENTER_NEW_TEXT));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.edit_text,
	    			R.string.TEXT_EDIT_TEXT, getBaseContext(), CONTROL_ID_COLLAGE_EDIT_TEXT));
	    	m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.ic_menu_set_as,
					R.string.TITLEBAR_TEXT_SET_WALLPAPER, getBaseContext(),	CONTROL_ID_COLLAGE_SET_AS_WALLPAPER));
    	}
    	GridView lObjGrid = (GridView)findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
    	// only for first time the adapter creation is done
    	if(m_cObjDrawerAdapter == null)
    	{
    		// The adapter maps each element's image and string keys onto the grid item's image and
    		// text views.
    		m_cObjDrawerAdapter = new SimpleAdapter(getBaseContext(), m_cObjControlPanelIDS, R.layout.slidingdrawer_grid_item,
        											new String[] { ControlPanelElements.CONTROL_PANEL_IMAGE_ID, 
        															ControlPanelElements.CONTROL_PANEL_STRING_ID },
        											new int[] { R.id.IMAGE_CONTROLPANEL_GRID_ITEM, R.id.TEXT_CONTROLPANEL_GRID_ITEM });
    	}
        lObjGrid.setAdapter(m_cObjDrawerAdapter);
        lObjGrid.setOnItemClickListener(this);
    }
	/** function for initialising members */
	private void initialize() 
	{
		m_cObjDrawer = (SlidingDrawer)findViewById(R.id.COLLAGE_SCREEN_SLIDINGDRAWER);
		m_cObjDrawerHandleButton = (Button)findViewById(R.id.EDITSCREEN_SLIDINGDRAWER_BTN_HANDLE);
		m_cObjBackView = (CustomCollageBackgroundImage)findViewById(R.id.IMAGEVIEW_COLLAGE_BACKVIEW);
		m_cObjBorderSettings = findViewById(R.id.COLLAGE_SCREEN_BORDER);
		m_cObjLayoutForEditOrNewText = findViewById(R.id.COLLAGE_SCREEN_INPUT_TEXT);
		m_cSelectedColorForEditing = findViewById(R.id.IMAGEVIEW_COLLAGE_BORDER_COLOR);
		m_cObjCheckBorder = (CheckBox)findViewById(R.id.CHECKBOX_SET_BORDER);
		m_cBorderseekbar = (SeekBar)findViewById(R.id.SEEKBAR_COLLAGE_BORDER_WIDTH);
		m_cObjDrawer.setOnDrawerOpenListener(editImageDrawerOpenListner);
		m_cObjDrawer.setOnDrawerCloseListener(editImageDrawerCloseListener);
		// This activity receives item selection changes, which keep the border panel, the save,
		// copy and paste buttons and the text-edit selection in step.
		m_cObjBackView.setSelectionChangedListner(this);
		// release collected unused memory
		System.gc();
		//call function to update background
		m_cObjBackView.setImageBitmapResetBase(m_cObjCollageSettings.m_cBackgroundImagePath, true);
		InitializeControlPanel();
		checkSaveCopyStatus();
	}
	/** function updates the status of Save button and Copy button bsaed on the background
	 * and selected status of the child items
	 */
	/*
	 * IMAGE_EDITIMAGESCREEN_SAVE_IMAGE
	 * IMAGE_EDITIMAGESCREEN_UNDO
	 * IMAGE_EDITIMAGESCREEN_REDO
	 */
	private void checkSaveCopyStatus()
	{
		// Save is enabled only when the collage has items and unsaved edits; copy needs a
		// selection, and paste needs a copied item. Listeners are set only on enabled buttons, and
		// a disabled view does not deliver clicks.
		if((m_cObjBackView.getChildCount() > 0) && m_cObjBackView.getIsEdited())
		{
			((ImageView)findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE)).
														setImageDrawable(getResources().
																		getDrawable(R.drawable.save));
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).
																setEnabled(true);
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).
									setOnClickListener(this);
		}
		else
		{
			((ImageView)findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE)).
														setImageDrawable(getResources().
																		getDrawable(R.drawable.saveempty));
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).
														setEnabled(false);
		}
		// check whether any item is selected and state 
		if(m_cObjBackView.getSelectedItemImage() != null)
		{
			((ImageView)findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO)).
														setImageDrawable(getResources().
																		getDrawable(R.drawable.copy_enabled));
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).
														setEnabled(true);
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).
									setOnClickListener(this);
		}
		else
		{
			((ImageView)findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO)).
														setImageDrawable(getResources().
																		getDrawable(R.drawable.copy_disabled));
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).
														setEnabled(false);
		}
		// check status of copied image object
		if(m_cObjCopiedImage != null)
		{
			((ImageView)findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO)).
														setImageDrawable(getResources().
																		getDrawable(R.drawable.paste_enable));
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).setEnabled(true);
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).
									setOnClickListener(this);
		}
		else
		{
			((ImageView)findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO)).
														setImageDrawable(getResources().
																		getDrawable(R.drawable.paste_disable));
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).
														setEnabled(false);
		}
	}
	/** function to display Ads*/
	private void displayAd() 
	{
		// Any earlier ad view is destroyed first, so only one is added to the layout.
		if(m_cObjAdView != null)
		{
			m_cObjAdView.destroy();
			m_cObjAdView = null;
		}
		if(m_cObjAdView == null)
		{
			// Create an ad.
			m_cObjAdView = new AdView(this, AdSize.BANNER, OperationManager.MY_AD_UNIT_ID);

			// Create an ad request with the emulator as test device.
			AdRequest lObjReq = new AdRequest();
			// Ads requested on the emulator are served as test ads.
			lObjReq.addTestDevice(AdRequest.TEST_EMULATOR);

			// Start loading the ad.
			m_cObjAdView.loadAd(lObjReq);
		}
		// Add the AdView to the view hierarchy.
		LinearLayout layout = (LinearLayout)findViewById(R.id.LINEAR_LAYOUT_COLLAGE_SCREEN_AD_PARENT);
		layout.addView(m_cObjAdView);
	}
	private void saveImage()
	{
		//close any provision for both end editing actions
		closeAnimation(R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE);
		closeAnimation(R.id.BUTTON_COLLAGE_TEXT_CLOSE);
		// display the progress dialog
		ShowProgress();
		// create new bitmap to save
		m_cObjSavingImage = Bitmap.createBitmap(m_cObjBackView.getImageWidth(),
				m_cObjBackView.getImageHeight(), Bitmap.Config.ARGB_8888);
		m_cObjSavingImage.setDensity(150);
		// create canvas to draw
		Canvas lObjCanvas = new Canvas(m_cObjSavingImage);
		lObjCanvas.setDensity(150);
		// draw image to canvas
		m_cObjBackView.saveImage(lObjCanvas);
		// draw the watermaark
		OperationManager.getInstance(getBaseContext()).addSignature(m_cObjBackView.getImageWidth(),
				m_cObjBackView.getImageHeight(), lObjCanvas);
		// start the thread for saving
		new Thread(){
			@SuppressWarnings("synthetic-access")
			public void run()
			{
				// save the image
				OperationManager lObjManager = OperationManager.getInstance(getBaseContext());
				lObjManager.saveFinalImage(m_cObjSavingImage, false, m_cObjCollageSettings.m_cIsBGTransparent);
				// save the image path in teh variable
				m_cSavedImagePath = OperationManager.m_cSavedImageFileName;
				// release the temporary object 
				m_cObjSavingImage.recycle();
				// release the temporary object
				m_cObjSavingImage = null;
				// display the message that image saved
				m_cObjHandler.sendEmptyMessage(COLLAGE_MESSAGE_IMAGE_SAVED);
			}
		}.start();	
	}
	private void DialogWantTOSaveImage()
	{
		m_cObjDialog = new AlertDialog.Builder(this).create();
		m_cObjDialog.setTitle(getString(R.string.app_name));
		m_cObjDialog.setMessage(getString(R.string.TEXT_DIALOG_WANT_TO_SAVE_YES_NO));
		m_cObjDialog.setButton(getString(R.string.TEXT_BUTTON_YES), new DialogInterface.OnClickListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void onClick(DialogInterface dialog, int which) 
			{
				// m_cIsToClose makes onScanCompleted go to the home screen once the save has
				// finished.
				m_cIsToClose = true;
				saveImage();
			}
			});
		m_cObjDialog.setButton2(getString(R.string.TEXT_BUTTON_CANCEL), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) 
		{
			hideDialog();
		}
		});
		m_cObjDialog.setButton3(getString(R.string.TEXT_BUTTON_NO), new DialogInterface.OnClickListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void onClick(DialogInterface dialog, int which) 
			{
				// No leaves without saving; Cancel keeps the user on this screen.
				hideDialog();
				displayHomeScreen();
			}
		});
		showDialog(DIALOG_COLLAGE_WANT_TO_SAVE_IMAGE_ID);
	}
	/** Function to display appropriate information message for collage activity */
	private void DialogSelectImage()
	{
		m_cObjDialog = new AlertDialog.Builder(this).create();
		m_cObjDialog.setIcon(R.drawable.warning);
		m_cObjDialog.setTitle(getResources().getString(R.string.TEXT_COLLAGE));
		m_cObjDialog.setMessage(getResources().getString(R.string.TEXT_COLLAGE_ERROR_SELECT_AN_IMAGE));
		m_cObjDialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();
			}
			});
		showDialog(DIALOG_COLLAGE_ERROR_SELECT_IMAGE);
	}
	/** Function to display appropriate information message for collage activity */
	private void DialogSaveBeforeSetWallPaper()
	{
		m_cObjDialog = new AlertDialog.Builder(this).create();
		m_cObjDialog.setTitle(getResources().getString(R.string.app_name));
		m_cObjDialog.setMessage(getResources().getString(R.string.DIALOG_TEXT_SAVE_BEFORE_SET_WALLPAPER));
		m_cObjDialog.setButton(getResources().getString(R.string.TEXT_BUTTON_YES), new DialogInterface.OnClickListener() {
		@Override
		@SuppressWarnings("synthetic-access")
		public void onClick(DialogInterface dialog, int which) {
			m_cIsToSetWallPaper = true;
			saveImage();
		}
		});
		m_cObjDialog.setButton2(getResources().getString(R.string.TEXT_BUTTON_NO), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			hideDialog();
		}
		});
		showDialog(DIALOG_COLLAGE_SAVE_BEFORE_SET_WALLPAPER_ID);
	}
	private void DialogSetWallPaper()
	{
		m_cObjDialog = new AlertDialog.Builder(this).create();
		m_cObjDialog.setTitle(getResources().getString(R.string.app_name));
		m_cObjDialog.setMessage(getResources().getString(R.string.TEXT_DIALOG_SET_WALLPAPER));
		m_cObjDialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK), new DialogInterface.OnClickListener() {
			@SuppressWarnings("synthetic-access")
			public void onClick(DialogInterface dialog, int which) {
				// Sets the wallpaper only from a file that is already saved; m_cSavedImagePath is
				// cleared whenever the collage changes.
				if(m_cSavedImagePath != null)
				{
					OperationManager lObjManager = OperationManager.getInstance(getBaseContext());
					lObjManager.SetasWallPaper(m_cSavedImagePath);
					hideDialog();
					Toast.makeText(KoeCollageScreen.this, getString(R.string.TEXT_IMAGE_SETAS_WALLPAPER), 
							Toast.LENGTH_SHORT).show();
				}
			}
			});
			m_cObjDialog.setButton2(getResources().getString(R.string.TEXT_BUTTON_CANCEL), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					hideDialog();
				}
				});
				showDialog(DIALOG_COLLAGE_SET_AS_WALLPAPER_ID);
	}
	/** Function to handle click events on alert dialogs */
	@Override
	public void onClick(DialogInterface pObjDialog, int pWhich) 
	{
		// Routes on the id recorded by onCreateDialog. That id is current for every dialog because
		// hideDialog always removes the previous one.
		switch(m_cDialogId)
		{
			case DIALOG_COLLAGE_SELECT_TEXT_FONT_ID:
			{
				hideDialog();
				// if it is free version or more than free fonts cannot be selected 
				if(OperationManager.m_cIsFreeVersion && (5 < pWhich))
				{
					// The pro alert is posted with a 500 ms delay instead of being shown directly.
					// This lets the trailing hideDialog at the end of this method run first, so it
					// cannot clear the alert that displayProAlert prepares.
					m_cObjHandler.sendEmptyMessageDelayed(DIALOG_ID_PROVERSION, 500L);
				}
				else
				{
					Typeface lObjTypeFaceFont = Typeface.createFromAsset(getBaseContext().getAssets(), 
							CustomPickerDialog.m_cObjFonts[pWhich]);
					m_cObjTextItem.setTextTypeFace(lObjTypeFaceFont, pWhich);
				}
				break;
			}
			case DIALOG_COLLAGE_SELECT_BORDER_STYLE_ID:
			{
				// if it is free version dashed and dotted border cannot be selected
				if(OperationManager.m_cIsFreeVersion) 
				{
					// The free version allows only border style 0; any other style shows the pro
					// alert.
					if(pWhich > 0)
					{
						m_cObjHandler.sendEmptyMessageDelayed(DIALOG_ID_PROVERSION, 500L);
					}
					else
					{
						if(m_cObjBackView.getSelectedItemImage() == null)
						{
							m_cObjBackView.setBorderStyle(pWhich);
						}
						else
						{
							m_cObjBackView.getSelectedItemImage().setBorderStyle(pWhich);
						}
					}
				}
				else
				{
					if(m_cObjBackView.getSelectedItemImage() == null)
					{
						m_cObjBackView.setBorderStyle(pWhich);
					}
					else
					{
						m_cObjBackView.getSelectedItemImage().setBorderStyle(pWhich);
					}
				}
			}
		}
		// update the whole view
		m_cObjBackView.invalidate();
		hideDialog();
	}
	/** function to display text fonts */
	private void DialogTextFontList()
	{
		// Type 1 is used here for the font list and 2 below for border styles. Both report clicks
		// to this activity's onClick(DialogInterface, int).
		m_cObjDialog =(AlertDialog)new CustomPickerDialog().getDialog(1, this, this);
		showDialog(DIALOG_COLLAGE_SELECT_TEXT_FONT_ID);
	}
	private void DialogBorderStyle()
	{
		m_cObjDialog =(AlertDialog)new CustomPickerDialog().getDialog(2, this, this);
		showDialog(DIALOG_COLLAGE_SELECT_BORDER_STYLE_ID);
	}
	// function to handle back press of hardware buttons
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// handle back key press
		if(keyCode == KeyEvent.KEYCODE_BACK  &&
				event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// check for edit control active state. 
			if(m_cIsEditMode)
			{
				// close the active controls
				closeAnimation(R.id.BUTTON_COLLAGE_SET_BORDER_CLOSE);
				// In edit mode, back closes the open panels instead of leaving the screen.
				closeAnimation(R.id.BUTTON_COLLAGE_TEXT_CLOSE);
			}
			else if((m_cObjBackView.getChildCount() > 0) && m_cObjBackView.getIsEdited())
			{
				// Unsaved items prompt for Yes, No or Cancel before leaving.
				DialogWantTOSaveImage();
			}
			else
			{
				displayHomeScreen();
			}
			// The back key is consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/** function for redirecting to home screen */
	private void displayHomeScreen() 
	{
		// Opens the home screen and finishes this activity, so back does not return here.
		Intent lObjIntent = new Intent(getBaseContext(), CyvoVexHomeScreen.class);
		startActivity(lObjIntent);
		// Finish the current activity
		finish();
	}
	/** listner for clien state for media scanner */
	@SuppressWarnings("synthetic-access")
	@Override
	public void onMediaScannerConnected() 
	{
		// The save thread writes this path before it posts the saved message, so it is already set
		// when the scanner connects.
		if(m_cSavedImagePath != null)
		{
			m_cObjMediaConnection.scanFile(m_cSavedImagePath, null);
		}
	}
	/** listner after scanning the specified path */
	@SuppressWarnings("synthetic-access")
	@Override
	public void onScanCompleted(String pPath, Uri pObjUri)
	{
		// disconnect the media scanner connection
		m_cObjMediaConnection.disconnect();
		// release the object 
		m_cObjMediaConnection = null;
		// Setting the wallpaper takes precedence over closing. The flag is cleared so later saves
		// behave normally.
		if(m_cIsToSetWallPaper)
		{
			// set the saved image as wallpaper
			m_cObjHandler.sendEmptyMessage(COLLAGE_MESSAGE_SAVED_BEFORE_SET_WALLPAPER);
			// register that from next time on wards it is normal case
			m_cIsToSetWallPaper = false;
		}
		else if(m_cIsToClose)
		{
			// go to the main screen
			displayHomeScreen();
		}
	}
	/** handler after selecting color from color picker */
	@Override
	public void onColorSelected(int pColor) 
	{
		// m_cIsPickingFontColor is set only by the text colour button and is cleared here after
		// use. Any other pick goes to the border.
		if(m_cIsPickingFontColor)
		{
			m_cObjTextItem.setTextColor(pColor);
			// reset to border color
			m_cIsPickingFontColor = false;
		}
		else
		{
			// show the selected color for border in the view
			m_cSelectedColorForEditing.setBackgroundColor(pColor);
			
			// set the border color of the selected item or of the whole collage
			if(m_cObjBackView.getSelectedItemImage() == null)
			{
				m_cObjBackView.setBorderColor(pColor);
			}
			else
			{
				m_cObjBackView.getSelectedItemImage().setBorderColor(pColor);
			}
		}
		hideDialog();
		m_cObjBackView.invalidate();
	}
	/** handler for cancellimg the colorpicker dialog */
	@Override
	public void cancelledColorPicker()
	{
		// A cancelled text colour pick leaves the next pick to the border.
		m_cIsPickingFontColor = false;
		hideDialog();
	}
	/**
	 * Shows the alert about features available in the pro version
	 */
	private void displayProAlert() {
		AlertDialog.Builder lObjBuilder = new AlertDialog.Builder(this);
		lObjBuilder.setTitle(R.string.app_name);
		lObjBuilder.setMessage(R.string.TEXT_AVAILABLE_IN_PRO);
		
		lObjBuilder.setPositiveButton(getString(R.string.TEXT_DOWNLOAD), new android.content.DialogInterface.OnClickListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();
				Intent lObjIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.TEXT_PROVERSION_URL)));
				startActivity(lObjIntent);
			}
		});
		lObjBuilder.setNegativeButton(getString(R.string.TEXT_BUTTON_OK), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();
			}
		});
		m_cObjDialog = lObjBuilder.create();
		showDialog(DIALOG_ID_PROVERSION);
	}
	private final class EditTextWatcher implements TextWatcher 
	{
		@SuppressWarnings("synthetic-access")
		@Override
		public void afterTextChanged(Editable pObjEditable) 
		{
			// Copies the whole text into the active text item after every change. It requires
			// m_cObjTextItem to be set while the input is visible.
			m_cObjTextItem.setText(pObjEditable.toString());
			m_cObjBackView.invalidate();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
	
	// -----------------------------------------------------------------
	/** widht seekbar listner*/
	// -----------------------------------------------------------------
	@SuppressWarnings("synthetic-access")
	SeekBar.OnSeekBarChangeListener m_cObjBorderWidthSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onProgressChanged(SeekBar seekBar,int pProgress, boolean fromUser) 
		{
			TextView lBorderWidth = (TextView)findViewById(R.id.TEXTVIEW_BORDER_WIDTH);
			lBorderWidth.setText(String.valueOf(pProgress));
			// apply the border width to selected area
			if(m_cObjBackView.getSelectedItemImage() == null)
			{
				m_cObjBackView.setBorderWidth(pProgress);
			}
			else
			{
				m_cObjBackView.getSelectedItemImage().setBorderWidth(pProgress);
			}
			m_cObjBackView.invalidate();
		}
	};
	// -----------------------------------------------------------------
	/** slidingdrawer open listner*/
	// -----------------------------------------------------------------
	private SlidingDrawer.OnDrawerOpenListener editImageDrawerOpenListner = new SlidingDrawer.OnDrawerOpenListener() {
		public void onDrawerOpened() 
		{
			m_cObjDrawerHandleButton.setBackgroundResource(R.drawable.openarrow);
		}
	};
	// -----------------------------------------------------------------
	/** slidingdrawer close listner*/
	// -----------------------------------------------------------------
	private SlidingDrawer.OnDrawerCloseListener editImageDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		public void onDrawerClosed() 
		{
			m_cObjDrawerHandleButton.setBackgroundResource(R.drawable.closearrow);
		}
	};
	/**
	 * Assigned in initialize; the drawer listeners use it only after that.
	 */
	private Button m_cObjDrawerHandleButton;
}
