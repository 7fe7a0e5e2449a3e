package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.CyvoVex.CustomViews.ColorPickerDialog;
import com.CyvoVex.CustomViews.CustomImageViewBase;
import com.CyvoVex.CustomViews.MyProgressDialog;
import com.CyvoVex.CustomViews.ResizeImageDialog;
import com.CyvoVex.DataStructures.ControlPanelElements;
import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alberio.Library.ImageProcessing.BoostEffect;
import com.alberio.Library.ImageProcessing.ChangeBrightness;
import com.alberio.Library.ImageProcessing.ChangeContrast;
import com.alberio.Library.ImageProcessing.DoColorEffect;
import com.alberio.Library.ImageProcessing.FlipHorizontally;
import com.alberio.Library.ImageProcessing.FlipVertically;
import com.alberio.Library.ImageProcessing.GrayScaleEffect;
import com.alberio.Library.ImageProcessing.HighlightEffect;
import com.alberio.Library.ImageProcessing.InvertEffect;
import com.alberio.Library.ImageProcessing.ReflectionEffect;
import com.alberio.Library.ImageProcessing.RotateDegree;
import com.alberio.Library.ImageProcessing.SepiaToneEffect;
import com.alberio.Library.ImageProcessing.convolution.BlurEffect;
import com.alberio.Library.ImageProcessing.convolution.EmbossEffect;
import com.alberio.Library.ImageProcessing.convolution.EngraveEffect;
import com.alberio.Library.ImageProcessing.convolution.MeanRemovelEffect;
import com.alberio.Library.ImageProcessing.convolution.SharpenEffect;
import com.alberio.Library.ImageProcessing.convolution.SmoothEffect;
import com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass;
import com.alberio.Library.ImageProcessingBase.ImageProcessingListner;
import com.alberio.Library.crop.CropImage;

import java.io.File;
import java.util.ArrayList;

public class CyvoVexEditImageScreen extends Activity implements View.OnClickListener,ImageProcessingListner,MediaScannerConnection.MediaScannerConnectionClient
,AdapterView.OnItemClickListener,ColorPickerDialog.ColorPickerDlgListner,ResizeImageDialog.onClickListner {
	private MyProgressDialog m_cObjProgressDlg;	
	private SlidingDrawer m_cObjDrawer;
	private Button m_cObjDrawerHandleButton;
	private ArrayList<ControlPanelElements> m_cObjControlPanelIDS;
	private SimpleAdapter m_cObjDrawerAdapter;
	private CustomImageViewBase m_cObjImageView,m_cObjEditedImageView;
	private boolean m_cIsInEditMode,m_cIsEditCompleted,m_cIsRotationBarVisible,m_cIsBrightness;
	private SeekBar Brightness_contrast_SeekBar,Color_Effect_SeekBar;
	private MediaScannerConnection m_cObjMediaConnection;
	private ImageProcessingBaseClass m_cCurrentProcessor;
	private Uri m_cObjCroppedImageURI;
	public boolean HasClickeCrop=false;
	private byte m_cCropOption;
	private int cotrast_bright,color_Effect;

	private int m_cDialogID;
	private AlertDialog m_cObjDialog;
	private int m_cDstImageWidth,m_cDstImageHeight;
	/**
	 * Handler message codes. They only need to differ from each other.
	 */
	private static final int DISPLAY_PROCESED_IMAGE = 4,
			DISPLAY_RESIZED_IMAGE = 5;
	/**
	 * onItemClick dispatches on these ids, so each must be unique.
	 */
	private static final int CONTROL_ID_ROTATE_AND_FLIP = 1,
			CONTROL_ID_CHANGE_BRIGHTNESS = 2, CONTROL_ID_CHANGE_CONTRAST = 3,
			CONTROL_ID_BOOST = 4, CONTROL_ID_COLOR_EFFECT = 5,
			CONTROL_ID_GRAY_SCALE = 6, CONTROL_ID_HIGHLIGHT = 7,
			CONTROL_ID_INVERT = 8, CONTROL_ID_ADD_REFLECTION = 9,
			CONTROL_ID_SEPIA = 10, CONTROL_ID_BLUR = 11, CONTROL_ID_EMBOSS = 12,
			CONTROL_ID_ENGRAVE = 13, CONTROL_ID_MEAN_REMOVAL = 14,
			CONTROL_ID_SHARP = 15, CONTROL_ID_SMOOTH = 16, CONTROL_ID_CROP = 17,
			CONTROL_ID_SET_WALLPAPER = 18, CONTROL_ID_RESIZE = 19;
	/**
	 * The id given to showDialog is kept in m_cDialogID and later passed to removeDialog.
	 */
	private static final int DIALOG_ID_SET_WALLPAPER = 1,
			DIALOG_ID_WANT_TO_SAVE_IMAGE = 2,
			DIALOG_ID_SAVE_BEFORE_SET_WALLPAPER = 4,DIALOG_ID_CROP_OPTIONS=5,
			DIALOG_ID_RESIZEIMAGE=3,DIALOG_SELECT_COLOR=6;
	private static final byte CROP_OPTION_CIRCLE=1, CROP_OPTION_SQUARE=2,CROP_OPTION_RECTANGULAR=3;
	private static final int REQUEST_CROP_IMAGE=100;
	private AdView m_cObjAdView;
	
	//Overrides
	/*
	 * (non-Javadoc)
	 * @see com.CyvoVex.CustomViews.ColorPickerDialog.ColorPickerDlgListner#onColorSelected(int)
	 */
	@Override
	public void onColorSelected(int pColor) {
		// The picked colour's alpha, red, green and blue, each 0 to 255, become the sepia tint.
		Sepia_tone_effect(Color.alpha(pColor), Color.red(pColor), Color.green(pColor), Color.blue(pColor));
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.CyvoVex.CustomViews.ColorPickerDialog.ColorPickerDlgListner#cancelledColorPicker()
	 */
	@Override
	public void cancelledColorPicker() {
		hideDialog();		
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored undo/redo stacks set the start state. Only when the undo stack is empty is the
		// intent's image path pushed as the base image, so a recreated screen keeps its history.
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, which happens later in
		// InitializeView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// remove references old dialogs list
		// close if any one opened.
		m_cObjDialog = null;
		m_cObjProgressDlg = null;
		m_cObjControlPanelIDS = null;
		m_cObjDrawerAdapter = null;
		m_cDialogID = 0;
		// Rectangular is the default crop shape. A choice made in displayCropOptions stays in
		// effect for later crops in this activity.
		m_cCropOption=CROP_OPTION_RECTANGULAR;
		// get singleton manager object.
		OperationManager lObjManager = OperationManager
				.getInstance(getBaseContext());
		//allocate memory if it is not already allocate the memory.
		lObjManager.allocateMemory();
		// read stored undo stack and redo stack.
		lObjManager.ReadStacks();
		//if it is new image do push it to stack
		if( !lObjManager.hasMoreUndo() )
		{			
			//get selected image path from intent
			String lSelectedImage =getIntent().getStringExtra("SELECTED_IMAGE_PATH");
			//add the image path to the stack
			lObjManager.AddToVector(lSelectedImage);
		}
		// initialize screen.
		InitializeView();
	}// end onCreate
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		OperationManager lObjManager = OperationManager.getInstance(getBaseContext());
		// Stacks are saved on every pause so that ReadStacks in onCreate can restore them if the
		// activity is recreated.
		lObjManager.saveStacks();
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		//destroy the ad view
		if( m_cObjAdView!=null )
			m_cObjAdView.destroy();
		super.onDestroy();
		//release resources.
		OperationManager.getInstance(getBaseContext()).shutDown();
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int pDlgID) {
		// get newly created dialoge.
		Dialog lRetVal = m_cObjDialog;
		// Every dialog here is built and stored in m_cObjDialog or m_cObjProgressDlg before
		// showDialog is called. This returns that object and records the id so hideDialog can
		// remove it.
		if( lRetVal==null )
			lRetVal=m_cObjProgressDlg;
		m_cDialogID=pDlgID;
		return lRetVal;
	}// endonCreateDialog


	//Self methods
	/**
	 * this method will hide current dialog if any.
	 */
	private void hideDialog()
	{
		if( m_cObjDialog !=null )
		{
			m_cObjDialog.dismiss();
			// removeDialog drops the cached dialog for this id. The next showDialog with the same
			// id then calls onCreateDialog again and gets the newly built dialog, not the old one.
			removeDialog(m_cDialogID);
		}
		if( m_cObjProgressDlg !=null )
		{
			m_cObjProgressDlg.dismiss();
			removeDialog(m_cDialogID);
		}
		m_cObjDialog=null;
		m_cObjProgressDlg=null;	
		// Zero means no dialog is open.
		m_cDialogID=0;
	}//end hideDialog
	
	//Overrides
	/**
	 * this method will initilize the mani view.
	 */
	private void InitializeControlPanel()
	{		
			// get all control ids.
			if( m_cObjControlPanelIDS == null )
			{
				// The list and adapter are built once and reused. Dispatch goes by m_cControlID,
				// so list order only sets each item's grid position.
				m_cObjControlPanelIDS=new ArrayList<ControlPanelElements>();
				//add rotate option.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.rotate,R.string.SUBMENU_EDIT_TEXT_ROTATIONFLIP,getBaseContext(),CONTROL_ID_ROTATE_AND_FLIP) );
				//add adjust brightness option.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.brightness,R.string.SUBMENU_EDIT_TEXT_BRIGHTNESS,getBaseContext(),CONTROL_ID_CHANGE_BRIGHTNESS) );
				//add adjust contrast option.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.contrast,R.string.SUBMENU_EDIT_TEXT_CONTRAST,getBaseContext(),CONTROL_ID_CHANGE_CONTRAST) );
				//add boost color option.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.boost,R.string.SUBMENU_EFFECT_TEXT_BOOST,getBaseContext(),CONTROL_ID_BOOST) );
				//add color effect.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.coloreffect,R.string.SUBMENU_EFFECT_TEXT_COLOR,getBaseContext(),CONTROL_ID_COLOR_EFFECT) );
				//add grayscale.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.grayscale,R.string.SUBMENU_EFFECT_TEXT_GRAYSCALE,getBaseContext(),CONTROL_ID_GRAY_SCALE) );			
				//add highlight.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.highlight,R.string.SUBMENU_EFFECT_TEXT_HIGHLIGHT,getBaseContext(),CONTROL_ID_HIGHLIGHT) );
				//add invert
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.invert,R.string.SUBMENU_EFFECT_TEXT_INVERT,getBaseContext(),CONTROL_ID_INVERT) );
				//add reflection.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.reflectioon,R.string.SUBMENU_EFFECT_TEXT_MIRROR,getBaseContext(),CONTROL_ID_ADD_REFLECTION) );
				//add sepia tone
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.sepia,R.string.SUBMENU_EFFECT_TEXT_SEPIA,getBaseContext(),CONTROL_ID_SEPIA) );
				//add blur.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.blur,R.string.SUBMENU_EFFECT_TEXT_BLUR,getBaseContext(),CONTROL_ID_BLUR) );
				//add emboss
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.emboss,R.string.SUBMENU_EFFECT_TEXT_EMBOSS,getBaseContext(),CONTROL_ID_EMBOSS) );
				//add engrave
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.engrave,R.string.SUBMENU_EFFECT_TEXT_ENGRAVE,getBaseContext(),CONTROL_ID_ENGRAVE) );
				//add mean removal
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.mean,R.string.SUBMENU_EFFECT_TEXT_MEAN,getBaseContext(),CONTROL_ID_MEAN_REMOVAL) );
				//add sharp
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.sharp,R.string.SUBMENU_EFFECT_TEXT_SHARP,getBaseContext(),CONTROL_ID_SHARP) );
				//add smooth
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.smooth,R.string.SUBMENU_EFFECT_TEXT_SMOOTH,getBaseContext(),CONTROL_ID_SMOOTH) );
				//add crop
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.crop,R.string.BUTTOMBAR_TEXT_CROP,getBaseContext(),CONTROL_ID_CROP) );
				//add set as wallpaper.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.ic_menu_set_as,R.string.TITLEBAR_TEXT_SET_WALLPAPER,getBaseContext(),CONTROL_ID_SET_WALLPAPER) );
				//add resize image.
				m_cObjControlPanelIDS.add(new ControlPanelElements(R.drawable.resize,R.string.TEXT_RESIZE_IMAGE,getBaseContext(),CONTROL_ID_RESIZE) );	
			}
			//get slidingdrawer's grid view.
			GridView lObjGrid=(GridView)findViewById(R.id.GRID_DRAWER_CONTROL_PANEL);
			// if not initialize then initialize the adapter.
			if( m_cObjDrawerAdapter == null )
				m_cObjDrawerAdapter = new SimpleAdapter(	getBaseContext(),
															m_cObjControlPanelIDS,
															R.layout.slidingdrawer_grid_item,
															new String[]{ControlPanelElements.CONTROL_PANEL_IMAGE_ID,ControlPanelElements.CONTROL_PANEL_STRING_ID},
															new int[]{R.id.IMAGE_CONTROLPANEL_GRID_ITEM,R.id.TEXT_CONTROLPANEL_GRID_ITEM});
			//set/refresh apadter.
			lObjGrid.setAdapter(m_cObjDrawerAdapter);
			//add OnItemClickListener
			lObjGrid.setOnItemClickListener(this);
		}//end InitializeControlPanel

	/**
	 * display advertisement under parent view,
	 * destroying any previously displayed ad first
	 * @param pParentID int id of parent layout
	 */
	private void displayAd(int pParentID)
	{
		// Each layout swap through setContentView discards the old parent. The previous ad is
		// destroyed and a new one is added to the parent in the current layout.
		if( m_cObjAdView!=null )
		{
			m_cObjAdView.destroy();
			m_cObjAdView=null;
		}
		//if ad does't exists, then create it and load it
		if( m_cObjAdView==null )
		{
			// Create the adView
			m_cObjAdView = new AdView(this, AdSize.BANNER,OperationManager.MY_AD_UNIT_ID);
			AdRequest lObjReq=new AdRequest();
			lObjReq.addTestDevice(AdRequest.TEST_EMULATOR);
			m_cObjAdView.loadAd(lObjReq);
		}
        // Lookup the parent LinearLayout
        LinearLayout layout = (LinearLayout)findViewById(pParentID);

        // Add the adView to it
        layout.addView(m_cObjAdView);		
	}
	
	/**
	 * this method initilize the main screen layout
	 */
	private void InitializeView()
	{
		// Requests a collection before the layout and its image are loaded again.
		System.gc();
		//setContentView the main application layout file
		setContentView(R.layout.edit_image_screen);
		// get sliding drawer control .
		m_cObjDrawer=(SlidingDrawer) findViewById(R.id.EDITSCREEN_SLIDINGDRAWER);
		// and initialize control panel
		InitializeControlPanel();
		m_cObjDrawerHandleButton=(Button) findViewById(R.id.EDITSCREEN_SLIDINGDRAWER_BTN_HANDLE);
		m_cObjDrawer.setOnDrawerOpenListener(editImageDrawerOpenListner);
		m_cObjDrawer.setOnDrawerCloseListener(editImageDrawerCloseListener);
		m_cObjImageView=(CustomImageViewBase) findViewById(R.id.IMAGE_EDIT_SCREEN_MAIN);
		m_cObjImageView.setOnClickListener(this);
		findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE).setOnClickListener(this);
		//not in edit mode
		m_cIsInEditMode=false;
		m_cIsEditCompleted=true;
		m_cIsRotationBarVisible=false;
		// The main view always shows the last committed image.
		populateScreenImage(OperationManager.getInstance(getBaseContext()).getLastImage());
		if( OperationManager.m_cIsFreeVersion )
			displayAd(R.id.LINEAR_LAYOUT_EDIT_SCREEN_AD_PARENT);
	}//end InitializeView	
	
	/**
	 * this will populates the screen image
	 * @param pImagePath String image file path
	 */
	private void populateScreenImage(String pImagePath)
	{
		// A null path keeps the current picture but still refreshes the undo, redo and save
		// buttons.
		if( pImagePath !=null )
			m_cObjImageView.setImageBitmapResetBase(pImagePath,true);
		checkUndoStatus();
	}//end populateScreenImage

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
		{				
			if( m_cIsInEditMode )
			{
				if( m_cIsEditCompleted )
				{
					// A finished edit is dropped on back, the same as pressing discard.
					onClick(findViewById(R.id.IMAGEVIEW_EDITTITLE_DISCARD));
					return true;
				}
				else
				{
					// A still-running effect is cancelled before its preview is discarded.
					if( m_cCurrentProcessor!=null )
						m_cCurrentProcessor.cancelProcess();
					m_cCurrentProcessor=null;
					m_cIsEditCompleted=true;
					onClick(findViewById(R.id.IMAGEVIEW_EDITTITLE_DISCARD));
				}
				return true;
			}
			else if( !m_cIsInEditMode )
			{
				// Anything left to undo counts as unsaved changes, so the user is asked before
				// leaving.
				if( OperationManager.getInstance(getBaseContext()).hasMoreUndo() )
				{
					DialogWantTOSaveImage();
					return true;
				}
				else
				{				
					// No unsaved changes, so go straight home.
					displayHomeScreen();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}//end onKeyDown
	
	/**
	 * this method will display Available Home screen
	 */
	private void displayHomeScreen()
	{
		// The home screen is started before this one finishes.
		Intent lObjIntent=new Intent(getBaseContext(),CyvoVexHomeScreen.class);
		startActivity(lObjIntent);
		finish();
	}// end displayHomeScreen
	
	/**
	 * display dialog and ask user that want to save or not
	 */
	private void DialogWantTOSaveImage()
	{
		// Yes saves and then goes home, No goes home without saving, and Cancel stays on this
		// screen.
		m_cObjDialog=new AlertDialog.Builder(this).create();
		//set title of the dialog 
		m_cObjDialog.setTitle(getString(R.string.app_name));
		m_cObjDialog.setMessage(getString(R.string.TEXT_DIALOG_WANT_TO_SAVE_YES_NO));
		m_cObjDialog.setButton(getString(R.string.TEXT_BUTTON_YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doSave();
				displayHomeScreen();
				finish();
			}
		});
		//Add cancel button to dialog
		m_cObjDialog.setButton2(getString(R.string.TEXT_BUTTON_CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();
			}
		});
		m_cObjDialog.setButton3(getString(R.string.TEXT_BUTTON_NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();	
				displayHomeScreen();
				finish();
			}
		});		
		showDialog(DIALOG_ID_WANT_TO_SAVE_IMAGE);
	}//end DialogWantTOSaveImage
	
	/**
	 * display resize image dialog
	 */
	private void DialogResizeImage()
	{
		m_cObjDialog = new ResizeImageDialog(	this, this,
												OperationManager.getInstance(getBaseContext()).getLastImage(),
												true);		
		showDialog(DIALOG_ID_RESIZEIMAGE);
	}// end DialogResizeImage
	
	/* (non-Javadoc)
	 * @see com.CyvoVex.CustomViews.ResizeImageDialog.onClickListner#onResizeOKClicked()
	 */
	@Override
	public void onResizeOKClicked(int pWidth, int pHeight) {
		// hideDialog must run before ShowProgress. It nulls m_cObjProgressDlg, so the reverse
		// order would close and lose the progress dialog that must stay up until the resize is
		// done.
		hideDialog();
		ShowProgress();
		// The worker thread reads the target size from these fields.
		m_cDstImageWidth=pWidth;
		m_cDstImageHeight=pHeight;
		// Resizing runs on a plain thread, and the views are updated only through m_cObjHandler.
		new Thread()
		{
			public void run()
			{
				OperationManager lObjManager=OperationManager.getInstance(getBaseContext());
				lObjManager.resizeImage(m_cDstImageWidth, m_cDstImageHeight);		
				m_cObjHandler.sendEmptyMessage(DISPLAY_RESIZED_IMAGE);
			}
		}.start();
	}// end onResizeOKClicked
	
	/* (non-Javadoc)
	 * @see com.CyvoVex.CustomViews.ResizeImageDialog.onClickListner#onResizeCancelClicked()
	 */
	@Override
	public void onResizeCancelClicked() {
		hideDialog();
	}// end onResizeCancelClicked
	
	/**
	 * displays dialog for asking user that whether he wants to set it 
	 * as a wall paper or not.
	 */
	private void DialogSetWallPaper()
	{
		m_cObjDialog=new AlertDialog.Builder(this).create();
		m_cObjDialog.setTitle(getResources().getString(R.string.app_name));
		m_cObjDialog.setMessage(getResources().getString(R.string.TEXT_DIALOG_SET_WALLPAPER));
		m_cObjDialog.setButton(getResources().getString(R.string.TEXT_BUTTON_OK),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				OperationManager lObjManager = OperationManager.getInstance(getBaseContext());
				lObjManager.SetasWallPaper(lObjManager.getLastImage());
				hideDialog();	
				Toast.makeText(CyvoVexEditImageScreen.this, getString(R.string.TEXT_IMAGE_SETAS_WALLPAPER), Toast.LENGTH_SHORT).show();
			}
		});			
		m_cObjDialog.setButton2(getResources().getString(R.string.TEXT_BUTTON_CANCEL),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();	
			}
		});
		
		showDialog(DIALOG_ID_SET_WALLPAPER);		
	}// end DialogSetWallPaper
	
	/**
	 * this method asks user to save before setting that selected image 
	 * as wall paper or not.
	 */
	private void DialogSaveBeforeSetWallPaper()
	{
		m_cObjDialog=new AlertDialog.Builder(this).create();
		m_cObjDialog.setTitle(getResources().getString(R.string.app_name));
		m_cObjDialog.setMessage(getResources().getString(R.string.DIALOG_TEXT_SAVE_BEFORE_SET_WALLPAPER));
		m_cObjDialog.setButton(getResources().getString(R.string.TEXT_BUTTON_YES),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				OperationManager lObjManager = OperationManager.getInstance(getBaseContext());
				// The newly saved file becomes the wallpaper. Choosing No sets nothing.
				lObjManager.SetasWallPaper(lObjManager.saveImage());
				// The saved file is handed to the media scanner as doSave does.
				m_cObjMediaConnection=new MediaScannerConnection(getBaseContext(), CyvoVexEditImageScreen.this);
				m_cObjMediaConnection.connect();
				checkUndoStatus();
				hideDialog();		
				//show toast that achieved succesfully.
				Toast.makeText(CyvoVexEditImageScreen.this, getString(R.string.TEXT_IMAGE_SETAS_WALLPAPER), Toast.LENGTH_SHORT).show();
			}
		});			
		m_cObjDialog.setButton2(getResources().getString(R.string.TEXT_BUTTON_NO),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();	
			}
		});
		showDialog(DIALOG_ID_SAVE_BEFORE_SET_WALLPAPER);
	}// end DialogSaveBeforeSetWallPaper
	
	/**
	 * check the undo status and set its use of view accordingly
	 */
	public void checkUndoStatus()
	{
		OperationManager lObjManager=OperationManager.getInstance(getBaseContext());
		// hasMoreUndo doubles as "has unsaved changes". The save icon shows full only then, and
		// the save button acts only then.
		if (lObjManager.hasMoreUndo()) {
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).setClickable(true);
			// The listener is attached only when enabled. Disabling relies on setClickable(false).
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).setOnClickListener(this);
			((ImageView) findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO))
					.setImageResource(R.drawable.undeoenabled);
			((ImageView) findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE))
					.setImageResource(R.drawable.save);

		} else {
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO).setClickable(false);
			((ImageView) findViewById(R.id.IMAGE_EDITIMAGESCREEN_UNDO))
					.setImageResource(R.drawable.undodisabled);
			((ImageView) findViewById(R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE))
					.setImageResource(R.drawable.saveempty);
		}

		if (lObjManager.hasMoreRedo()) {
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).setClickable(true);
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).setOnClickListener(this);
			((ImageView) findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO))
					.setImageResource(R.drawable.redoenabled);
		} else {
			findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO).setClickable(false);
			((ImageView) findViewById(R.id.IMAGE_EDITIMAGESCREEN_REDO))
					.setImageResource(R.drawable.redodisabled);
		}
	}// end checkUndoStatus
	
	private void doSave()
	{
		OperationManager.getInstance(getBaseContext()).saveImage();
		//scan file to media scanner
		checkUndoStatus();
		//initiate media scanning
		m_cObjMediaConnection=new MediaScannerConnection(getBaseContext(), this);
		//connect to media scanner
		m_cObjMediaConnection.connect();
		//show toast that achieved succesfully.
		Toast.makeText(CyvoVexEditImageScreen.this, getString(R.string.TOAST_TEXT_SAVED_SUCCESFULLY), Toast.LENGTH_SHORT).show();
	}//end doSave
	
	//Implementations of MediaScannerConnectionClient
	/*
	 * (non-Javadoc)
	 * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
	 */
	@Override
	public void onMediaScannerConnected() {		
		// One scanner client serves both save and crop. A non-null saved file name means doSave
		// opened the connection, and null means doCrop opened it.
		if( OperationManager.m_cSavedImageFileName!=null )
		{
			//just save for editing
			m_cObjMediaConnection.scanFile(OperationManager.m_cSavedImageFileName, null);
		}
		else
		{
			//get last image without changing memory cache.,etc...
			OperationManager lObjMngr = OperationManager.getInstance(getBaseContext());
			// The last image is copied to a fixed temp file and scanned. The media store then
			// gives it a content Uri that the crop activity can read from and write back to.
			File lObjFile=new File(lObjMngr.getLastImage());
			//get the edit temp directory
			File lObjDstFile=new File(lObjMngr.getFilePath(false, OperationManager.EDIT_IMAGE_TEMP_FOLDER_NAME),"CroppedImage.png");
			//copy it to temp destination for processing
			lObjMngr.copyFile(lObjFile, lObjDstFile);		
			//scan file
			m_cObjMediaConnection.scanFile(lObjDstFile.getAbsolutePath(),null);
		}
	}//end onMediaScannerConnected
	
	/*
	 * (non-Javadoc)
	 * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onScanCompleted(java.lang.String, android.net.Uri)
	 */
	@Override
	public void onScanCompleted(String pPath, Uri pObjUri) {	
		// Clearing the saved file name puts the shared callbacks back in crop mode for the next
		// connection.
		if( OperationManager.m_cSavedImageFileName!=null )
		{
			m_cObjMediaConnection.disconnect();
			m_cObjMediaConnection=null;
			OperationManager.m_cSavedImageFileName=null;
			
		}
		else
		{
			m_cObjCroppedImageURI=pObjUri;
			Intent lObjIntent=null;
			//use the bundled crop activity above SDK 4 (Donut), otherwise the system crop action
			if( Integer.parseInt(Build.VERSION.SDK)>Build.VERSION_CODES.DONUT )
			{
				lObjIntent=new Intent();
				lObjIntent.setClass(getBaseContext(), CropImage.class);		
			}
			else
				lObjIntent=new Intent("com.android.camera.action.CROP");
	
	        lObjIntent.setData(pObjUri);
	        lObjIntent.putExtra("image-path", pObjUri.getPath());
	
	        // Circle adds the circleCrop extra and square fixes a 1:1 aspect. Rectangular adds
	        // neither, so any rectangle can be chosen.
	        if( CROP_OPTION_CIRCLE==m_cCropOption )
	        	lObjIntent.putExtra("circleCrop", "circleCrop");
	        else if( CROP_OPTION_SQUARE==m_cCropOption )
	        {
	        	// aspectX aspectY will restrict cropping to a fixed size (e.g. 1:1)
	 	        lObjIntent.putExtra("aspectX", 1);
	 	        lObjIntent.putExtra("aspectY", 1);
	        }
	
	        // indicate whether the cropping activity is allowed to scale the
	        // cropping image
	        lObjIntent.putExtra("scale", false);
	        // With return-data false, the cropped image comes back only through the output Uri,
	        // not as a bitmap in the result intent.
	        lObjIntent.putExtra("return-data", false);
	        //set the output destination
	        lObjIntent.putExtra(MediaStore.EXTRA_OUTPUT, pObjUri);
	        // crop result is written as png
	        lObjIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
	
	        // Disconnected before leaving. onActivityResult also closes any connection still open.
	        m_cObjMediaConnection.disconnect();
	        m_cObjMediaConnection=null;
			startActivityForResult(lObjIntent, REQUEST_CROP_IMAGE);
		}//end else
		
	}//end onScanCompleted	
	//End Implementations of MediaScannerConnectionClient

	
	/**
	 * create MediaScanner Connection and register to scan connect with media scanner to scan file
	 */
	private void doCrop()
	{
		m_cObjMediaConnection = new MediaScannerConnection(getBaseContext(), this);
		m_cObjMediaConnection.connect();
	}//end doCrop

	/**
	 * this method initialize rotation and flip layout in place of tool bar.
	 */
	private void toggleRotateBrightnessBar(boolean pIsRotateBar,boolean pIsBrightness)
	{	
		// Clears the main view's image before the layout switch, leaving only the edited copy
		// loaded.
		m_cObjImageView.setImageBitmapResetBase(null,true);
		// check dose the rotation bar already visible.
		if( !m_cIsRotationBarVisible )
		{
			//set flag for edit mode
			m_cIsInEditMode=true;
			// Stays false until the processing handler reports a result. Until then, back cancels
			// the running processor.
			m_cIsEditCompleted=false;
			setContentView(R.layout.rotatimagescreen);
			// set rotation bar visibility flag
			m_cIsRotationBarVisible = true;
			// get edited image view.
			m_cObjEditedImageView=(CustomImageViewBase) findViewById(R.id.IMAGEVIEW_ROTATION_FLIP); 
			String lImagePath=OperationManager.getInstance(getBaseContext()).getLastImage();
			// set image path
			m_cObjEditedImageView.setImageBitmapResetBase(lImagePath,true);
			// register title use
			findViewById(R.id.IMAGEVIEW_EDITTITLE_USE).setOnClickListener(this);
			// register title discard
			findViewById(R.id.IMAGEVIEW_EDITTITLE_DISCARD).setOnClickListener(this);
			//if it is brightness layout
			if( !pIsRotateBar )
			{
				// hide rotation bar
				findViewById(R.id.rotate_image).setVisibility(View.GONE);
				//display brightness bar.
				findViewById(R.id.adjust_brightness).setVisibility(View.VISIBLE);
				//register onclick listner.
				findViewById(R.id.IMAGE_BRIGHT_CONTRAST_INCREASE).setOnClickListener(this);
				findViewById(R.id.IMAGE_BRIGHT_CONTRAST_DECREASE).setOnClickListener(this);
				//check it is brigtness or contrast
				m_cIsBrightness=pIsBrightness;
				//add onseekbar listener
				Brightness_contrast_SeekBar=(SeekBar) findViewById(R.id.seekBar1);
				Brightness_contrast_SeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
			}// end if pIsRotateBar
			else// if it is rotation layout
			{
				// register onclick listener
				findViewById(R.id.ROTATION_BOTTOM_BUTTON_FLIP_R_L).setOnClickListener(this);// flip r <--> l
				findViewById(R.id.ROTATION_BOTTOM_BUTTON_FLIP_U_D).setOnClickListener(this); // flip u <-->d
				findViewById(R.id.ROTATION_BOTTOM_BUTTON_ROTATE_CW_90).setOnClickListener(this); // rotate cw 90
			}//end else
			
			if( OperationManager.m_cIsFreeVersion )
				displayAd(R.id.LINEAR_LAYOUT_EDIT_ROTATE_SCREEN_AD_PARENT);
		} // end if
		else{
			// reset to false
			m_cIsRotationBarVisible = false;
			// go to main layout.
			InitializeView();
		} // end else
	}// toggleRotateBrightnessBar
	
	/**
	 * this method displays the effects layout, optionally with the color adjustment bar.
	 */
	private void displaEffectsLayout(boolean pDisplayColorBar)
	{
		m_cObjImageView.setImageBitmapResetBase(null,true);
		setContentView(R.layout.effectscreen);
		//set edit mode
		m_cIsInEditMode=true;
		m_cIsEditCompleted=false;
		// get edited image view.
		m_cObjEditedImageView=(CustomImageViewBase) findViewById(R.id.IMAGEVIEW_APPLY_EFFECT); 
		// get last image path from operation manger.
		String lImagePath=OperationManager.getInstance(getBaseContext()).getLastImage();
		// set image path
		m_cObjEditedImageView.setImageBitmapResetBase(lImagePath,true);
		// register title use
		findViewById(R.id.IMAGEVIEW_EDITTITLE_USE).setOnClickListener(this);
		// register title discard
		findViewById(R.id.IMAGEVIEW_EDITTITLE_DISCARD).setOnClickListener(this);

		// display color adjustment option.
		if( pDisplayColorBar )
		{
			findViewById(R.id.LAYOUT_SET_COLOR).setVisibility(View.VISIBLE);
			//add onclick listener
			findViewById(R.id.CHANGECOLOR_BUTTON_DECREASE_COLOR).setOnClickListener(this);
			findViewById(R.id.CHANGECOLOR_BUTTON_INCREASE_COLOR).setOnClickListener(this);
			// add seekbar for color effect
			Color_Effect_SeekBar=(SeekBar) findViewById(R.id.SEEKBAR_CHANGECOLOR);
			Color_Effect_SeekBar.setOnSeekBarChangeListener(ColorseekBarChangeListener);
		}//end if
		
		if( OperationManager.m_cIsFreeVersion )
			displayAd(R.id.LINEAR_LAYOUT_EDIT_SCREEN_EFFECTS_AD_PARENT);
	}// end displaEffectsLayout
	
	/**
	 * this method will display the progress dialog and prvent further processing
	 * untill its terminated
	 */
	public void ShowProgress() {
		// Replaces whatever m_cObjProgressDlg held. The handler or hideDialog dismisses it.
		m_cObjProgressDlg=new MyProgressDialog(this);		
		m_cObjProgressDlg.show();
	}//end ShowProgress
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View pView){
		//get manager
		OperationManager lObjManager=OperationManager.getInstance(getBaseContext());
		// close slide drawer if it is opened
		if( m_cObjDrawer != null  && m_cObjDrawer.isOpened())
			m_cObjDrawer.close();
		
		switch( pView.getId() )
		{
			case R.id.ROTATION_BOTTOM_BUTTON_ROTATE_CW_90:
				ShowProgress();
				m_cCurrentProcessor= new RotateDegree();
				// Rotation and flips build on the current preview when one exists, so they add up:
				// two 90 degree rotations before Use give 180.
				if( lObjManager.getLastOperatedImage()!=null )
					((RotateDegree)m_cCurrentProcessor).setInformation(this, lObjManager.getLastOperatedImage(),90).ProcessImage();
				else
					((RotateDegree)m_cCurrentProcessor).setInformation(this,lObjManager.getLastImage(),90).ProcessImage();
			break;
			case R.id.ROTATION_BOTTOM_BUTTON_FLIP_R_L:
				ShowProgress();				
				m_cCurrentProcessor=new FlipHorizontally();
				if( lObjManager.getLastOperatedImage()!=null )
					m_cCurrentProcessor.setInformation(this,lObjManager.getLastOperatedImage()).ProcessImage();
				else
					m_cCurrentProcessor.setInformation(this,lObjManager.getLastImage()).ProcessImage();
			break;			
			case R.id.ROTATION_BOTTOM_BUTTON_FLIP_U_D:
				ShowProgress();				
				m_cCurrentProcessor=new FlipVertically();
				if( lObjManager.getLastOperatedImage()!=null )
					m_cCurrentProcessor.setInformation(this,lObjManager.getLastOperatedImage()).ProcessImage();
				else
					m_cCurrentProcessor.setInformation(this,lObjManager.getLastImage()).ProcessImage();
			break;
			case R.id.IMAGE_BRIGHT_CONTRAST_INCREASE:
				// SeekBar clamps setProgress to its range. At either end the button applies the
				// same value again.
				Brightness_contrast_SeekBar.setProgress(Brightness_contrast_SeekBar.getProgress()+1);
				changeBrightnessContrast();					
			break;
			case R.id.IMAGE_BRIGHT_CONTRAST_DECREASE:
				Brightness_contrast_SeekBar.setProgress(Brightness_contrast_SeekBar.getProgress()-1);
				changeBrightnessContrast();				
			break;
			case R.id.BUTTON_BOOSTCOLOR_RED:
				// Each channel is boosted by 25.
				ShowProgress();
				m_cCurrentProcessor=new BoostEffect();
				((BoostEffect)m_cCurrentProcessor).setInformation(this, lObjManager.getLastImage(), 25.0F, BoostEffect.BOOST_TYPE_RED).ProcessImage();
			break;
			case R.id.BUTTON_BOOSTCOLOR_GREEN:
				ShowProgress();
				m_cCurrentProcessor=new BoostEffect();
				((BoostEffect)m_cCurrentProcessor).setInformation(this, lObjManager.getLastImage(), 25.0F, BoostEffect.BOOST_TYPE_GREEN).ProcessImage();
			break;
			case R.id.BUTTON_BOOSTCOLOR_BLUE:
				ShowProgress();
				m_cCurrentProcessor=new BoostEffect();
				((BoostEffect)m_cCurrentProcessor).setInformation(this, lObjManager.getLastImage(), 25.0F, BoostEffect.BOOST_TYPE_BLUE).ProcessImage();
			break;
			case R.id.CHANGECOLOR_BUTTON_DECREASE_COLOR:
				Color_Effect_SeekBar.setProgress(Color_Effect_SeekBar.getProgress()-1);
				coloreffect();
				break;
			case R.id.CHANGECOLOR_BUTTON_INCREASE_COLOR:				
				Color_Effect_SeekBar.setProgress(Color_Effect_SeekBar.getProgress()+1);
				coloreffect();
				break;
			case R.id.IMAGE_EDITIMAGESCREEN_SAVE_IMAGE:
				// Save acts only when there are unsaved changes. The progress dialog is closed
				// right after, because doSave returns once saveImage is done.
				if( OperationManager.getInstance(getBaseContext()).hasMoreUndo() )
				{
					ShowProgress();
					doSave();
					hideDialog();
				}
				break;
			case R.id.IMAGE_EDITIMAGESCREEN_UNDO:
				populateScreenImage(lObjManager.UndoOparation());
				break;
			case R.id.IMAGE_EDITIMAGESCREEN_REDO:
				populateScreenImage(lObjManager.RedoOparation());
				break;
			case R.id.IMAGEVIEW_EDITTITLE_USE:
				// Use commits only if an operation produced a result. Otherwise the edit layout
				// stays.
				if( OperationManager.getInstance(getBaseContext()).getLastOperatedImage()!=null )	
				{
					m_cObjEditedImageView.setImageBitmapResetBase(null,true);
					lObjManager.saveLastOperatedImage();
					m_cIsInEditMode=false;
					InitializeView();
				}
				break;
			case R.id.IMAGEVIEW_EDITTITLE_DISCARD:
				m_cObjEditedImageView.setImageBitmapResetBase(null,true);
				// Discard drops the preview, and the committed image is unchanged.
				lObjManager.cancelLastOperation();
				m_cIsInEditMode=false;
				InitializeView();
			break;
		}//end switch
	}//end onClick
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(	AdapterView<?> pObjAdapter, View pObjView,
								int pPosition, long pID) {
		//get manager
		OperationManager lObjManager=OperationManager.getInstance(getBaseContext());
		//get element at clicked position
		ControlPanelElements lObjElement=m_cObjControlPanelIDS.get(pPosition);
		
		// close slide drawer if it is opened
		if( m_cObjDrawer != null  && m_cObjDrawer.isOpened())
			m_cObjDrawer.close();
		
		//switch with control id
		switch( lObjElement.m_cControlID )
		{
			//rotate and flip
			case CONTROL_ID_ROTATE_AND_FLIP:
				// toggle rotation bar with set flag for rotation
				toggleRotateBrightnessBar(true, false);
			break;
			//change brightness
			case CONTROL_ID_CHANGE_BRIGHTNESS:
				// toggle rotation bar with set flag for brightness adjustment
				toggleRotateBrightnessBar(false, true);
			break;
			//change contrast
			case CONTROL_ID_CHANGE_CONTRAST:
				// toggle rotation bar with set flag for contrast adjustment
				toggleRotateBrightnessBar(false, false);
			break;
			//boost color
			case CONTROL_ID_BOOST:
				// displaEffectsLayout replaces the content view, so the boost buttons can only be
				// found and wired after it.
				displaEffectsLayout(false);
				findViewById(R.id.LAYOUT_SET_BOOST_COLOR).setVisibility(View.VISIBLE);
				findViewById(R.id.BUTTON_BOOSTCOLOR_RED).setOnClickListener(this);
				findViewById(R.id.BUTTON_BOOSTCOLOR_GREEN).setOnClickListener(this);
				findViewById(R.id.BUTTON_BOOSTCOLOR_BLUE).setOnClickListener(this);
			break;
			//adjust color
			case CONTROL_ID_COLOR_EFFECT:
				displaEffectsLayout(true);
			break;
			//gray scale
			case CONTROL_ID_GRAY_SCALE:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new GrayScaleEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//highlight
			case CONTROL_ID_HIGHLIGHT:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new HighlightEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//invert
			case CONTROL_ID_INVERT:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new InvertEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//reflection
			case CONTROL_ID_ADD_REFLECTION:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new ReflectionEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//sepia tone
			case CONTROL_ID_SEPIA:
				// Sepia first asks for a tint colour. The effect itself runs in onColorSelected.
				m_cObjDialog=new ColorPickerDialog(this, this, 0);
				showDialog(DIALOG_SELECT_COLOR);
			break;
			//blur
			case CONTROL_ID_BLUR:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new BlurEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//emboss
			case CONTROL_ID_EMBOSS:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new EmbossEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//engrave
			case CONTROL_ID_ENGRAVE:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new EngraveEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//mean removal
			case CONTROL_ID_MEAN_REMOVAL:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new MeanRemovelEffect();
				m_cCurrentProcessor.setInformation(this, lObjManager.getLastImage()).ProcessImage();
			break;
			//sharp
			case CONTROL_ID_SHARP:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new SharpenEffect();
				((SharpenEffect)m_cCurrentProcessor).setInformation(this, lObjManager.getLastImage(), 50.0).ProcessImage();
			break;
			//smooth
			case CONTROL_ID_SMOOTH:
				displaEffectsLayout(false);
				ShowProgress();
				m_cCurrentProcessor=new SmoothEffect();
				((SmoothEffect)m_cCurrentProcessor).setInformation(this, lObjManager.getLastImage(), 10.0).ProcessImage();
			break;
			//crop
			case CONTROL_ID_CROP:
				//get user preference for crop		
				displayCropOptions();
			break;
			//set as wall paper
			case CONTROL_ID_SET_WALLPAPER:
				// With unsaved edits, the user is offered a save first. Otherwise the committed
				// image is set directly.
				if( OperationManager.getInstance(getBaseContext()).hasMoreUndo() )
				{
					//display save before set as wallpaper dialog
					DialogSaveBeforeSetWallPaper();
				}
				else
				{
					//display set as wallpaper dialog
					DialogSetWallPaper();
				}
			break;
			case CONTROL_ID_RESIZE:				
				//show the resize dialog
				DialogResizeImage();
				break;
		}//end switch
	}//end onItemClick
	
	/**
	 * diaplays crop options dialog
	 */
	private void displayCropOptions()
	{
		AlertDialog.Builder lObjBuilder=new AlertDialog.Builder(this);
		lObjBuilder.setTitle(getString(R.string.TEXT_CROP_OPTIONS));
		lObjBuilder.setNegativeButton(R.string.TEXT_BUTTON_CANCEL, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideDialog();
			}
		});
		lObjBuilder.setItems(R.array.ARRAY_CROP_OPTIONS, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// which is the index in R.array.ARRAY_CROP_OPTIONS, so these cases must follow
				// that array's order. Any other index keeps the previous option.
				switch( which )
				{
					//circle selection
					case 0:
						m_cCropOption=CROP_OPTION_CIRCLE;
					break;
					case 1:
						m_cCropOption=CROP_OPTION_SQUARE;
					break;
					case 2:
						m_cCropOption=CROP_OPTION_RECTANGULAR;
					break;
				}
				 //hide dialog
				hideDialog();
				//call do crop internal library.
				doCrop();
			}
		});
		// Stored in m_cObjDialog so that onCreateDialog returns it.
		m_cObjDialog=lObjBuilder.create();
		// show dialog
		showDialog(DIALOG_ID_CROP_OPTIONS);
	}// end displayCropOptions
	
	/**
	 * method to call sepia tone effect
	 * @param pAlpha  int value between 0 to 255 where 0 indicates transparent
	 * @param pRed int value between 0 to 255 where 0 indicates no red.
	 * @param pGreen int value between 0 to 255 where 0 indicates no green.
	 * @param pBlue int value between 0 to 255 where 0 indicates no blue.
	 */
	public void Sepia_tone_effect(int pAlpha,int pRed,int pGreen,int pBlue)
	{
		displaEffectsLayout(false);
		ShowProgress();		
		m_cCurrentProcessor=new SepiaToneEffect();
		((SepiaToneEffect)m_cCurrentProcessor).setInformation(	this, OperationManager.getInstance(getBaseContext()).getLastImage(),
																1.0f, pAlpha, pRed, pGreen, pBlue).ProcessImage();		
	}// end Sepia_tone_effect
	
	/**
	 * change brightness and contrast effect
	 */
	public void changeBrightnessContrast(){
		ShowProgress();
		OperationManager lObjManager=OperationManager.getInstance(getBaseContext());
		// Brightness uses an offset and contrast a factor, both centred on progress 50. Progress
		// 75 gives brightness +25 or contrast 1.5. Progress 50 gives 0 and 1.0, and progress 0
		// gives -50 and 0.0.
		cotrast_bright = Brightness_contrast_SeekBar.getProgress();
		if(m_cIsBrightness){
			// Adjustments always start from the last committed image, not the current preview.
			// Each new value replaces the preview instead of stacking on it.
			m_cCurrentProcessor=new ChangeBrightness();
			((ChangeBrightness)m_cCurrentProcessor).setInformation(this, lObjManager.getLastImage(), cotrast_bright-50.0F).ProcessImage();			
		}
		else{
			m_cCurrentProcessor=new ChangeContrast();
			((ChangeContrast)m_cCurrentProcessor).setInformation(this, lObjManager.getLastImage(), cotrast_bright/50.0F).ProcessImage();				
		}
	}//end changeBrightnessContrast
	
	/**
	 * effect for coloe
	 */
	private void coloreffect(){		
		ShowProgress();
		 // Progress is scaled by 15, so progress 4 sends 60.
		 color_Effect= Color_Effect_SeekBar.getProgress();
		// Like brightness, the colour effect starts from the last committed image each time.
		m_cCurrentProcessor=new DoColorEffect();
		((DoColorEffect)m_cCurrentProcessor).setInformation(this, OperationManager.getInstance(getBaseContext()).getLastImage(), color_Effect*15).ProcessImage();
	}//end coloreffect
	
	//Implementations of ImageProcessingListner
	/*
	 * (non-Javadoc)
	 * @see com.alberio.Library.ImageProcessingBase.ImageProcessingListner#ImageProcessingDone(com.alberio.Library.ImageProcessingBase.ImageProcessingBaseClass)
	 */
	@Override
	public void ImageProcessingDone(ImageProcessingBaseClass pObjImageProcessor) {		
		// The result is handed to m_cObjHandler, which was created with the activity on the main
		// thread, so the image view is touched only there.
		OperationManager.getInstance(getBaseContext()).setLastOperatedImage(pObjImageProcessor.m_cObjResultbitmap);
		pObjImageProcessor.shutDown();
		m_cObjHandler.sendEmptyMessage(DISPLAY_PROCESED_IMAGE);
	}//end ImageProcessingDone
	//End Implementations of ImageProcessingListner
	
	@Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent){
		//in case media scanner is not completely connected ,then connection could not be closed 
		//close it here.
		if( m_cObjMediaConnection!=null && m_cObjMediaConnection.isConnected() )
		{
			m_cObjMediaConnection.disconnect();
			m_cObjMediaConnection=null;
		}		
        // A cancelled or failed crop leaves the image and the stacks unchanged.
        if (pResultCode == RESULT_OK) {
            switch (pRequestCode) {
	            case REQUEST_CROP_IMAGE: {
	            	//OverWrite previous image with now processed one
	            	//get manager
	            	OperationManager lObjManager=OperationManager.getInstance(getBaseContext());
	            	//get image URI
	            	String[] lObjProjection = { MediaStore.Images.Media.DATA };
	                // The media store DATA column turns the stored content Uri back into a file
	                // path.
	                Cursor lObjCursor = managedQuery(m_cObjCroppedImageURI, lObjProjection, null, null, null);
	                int lColIndex = lObjCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                lObjCursor.moveToFirst();
	                String lImagePath = lObjCursor.getString(lColIndex);
	                File lObjFile=new File(lImagePath);
	                //store cropped image and delete temp file.
	                if( lObjFile.exists() )
	                {
	                	// The cropped file is committed as a new step before the temp file is
	                	// deleted.
	                	lObjManager.setLastOperatedImage(lObjFile.getAbsolutePath());
	                	lObjManager.saveLastOperatedImage();
	                	lObjFile.delete();	 
	                }
	                //refresh the screen image
	                populateScreenImage(OperationManager.getInstance(getBaseContext()).getLastImage());	                
	            }//end CASE REQUEST_CROP_IMAGE
            }//end switch
        }	
    }// end onActivityResult
	
	//Handlers, Listners
	//Listners
	//SlidingDrawer related listeners
	/*
	 * add listener to control opening of the drawer.
	 */
	private SlidingDrawer.OnDrawerOpenListener editImageDrawerOpenListner =new SlidingDrawer.OnDrawerOpenListener()
	{		
		/*
		 * (non-Javadoc)
		 * @see android.widget.SlidingDrawer.OnDrawerOpenListener#onDrawerOpened()
		 */
		@Override
		public void onDrawerOpened() {
			m_cObjDrawerHandleButton.setBackgroundResource(R.drawable.openarrow);
		}//end onDrawerOpened		
	};// end editImageDrawerOpenListner
	
	/*
	 * add listener to control closing of the drawer.
	 */
	private SlidingDrawer.OnDrawerCloseListener editImageDrawerCloseListener=new SlidingDrawer.OnDrawerCloseListener(){		
		public void onDrawerClosed() {
			m_cObjDrawerHandleButton.setBackgroundResource(R.drawable.closearrow);
		}//end onDrawerClosed		
	};// end editImageDrawerCloseListener
	//End SlidingDrawer related listeners
	
	// brightness and contrast bar listners
	/* Listener for seekbars change*/
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Applied only when the drag ends, so one processing job runs per drag, not one per
			// progress step.
			changeBrightnessContrast();

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		}

	};
	
	//Effect color bar listener
	private SeekBar.OnSeekBarChangeListener ColorseekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			// Same rule as the brightness bar: one job per drag.
			coloreffect();		
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			
		}
				
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
				
		}
	};
	//End Listners
	
	/*
	 * initialize the handler to handle message from background thread.
	 */
	private final Handler m_cObjHandler=new Handler()
	{
		public void handleMessage(Message pObjMessage)
		{
			switch( pObjMessage.what )
			{
				case DISPLAY_PROCESED_IMAGE:
					// The result goes to the edit view, not the main view. It stays uncommitted
					// until Use is pressed.
					String lImagePath=OperationManager.getInstance(getBaseContext()).getLastOperatedImage();
					m_cObjEditedImageView.setImageBitmapResetBase(lImagePath,true);
					if( m_cObjProgressDlg!=null )
					{
						m_cObjProgressDlg.dismiss();
						m_cObjProgressDlg=null;
					}					
					// Marks the edit finished. From now on, back discards without cancelling.
					m_cIsEditCompleted=true;
				break;			
				case DISPLAY_RESIZED_IMAGE:
					//get manager
					OperationManager lObjManager=OperationManager.getInstance(getBaseContext());
					//set it to image view.
					m_cObjImageView.setImageBitmapResetBase(lObjManager.getLastImage(),true);
					//check undo status 
					checkUndoStatus();
					//hide dialogs
					hideDialog();	
				// hideDialog here closes the progress dialog opened in onResizeOKClicked.
				break;
			}//end switch
		}//end handleMessage	
	};// end m_cObjHandler
}//end CyvoVexEditImageScreen
