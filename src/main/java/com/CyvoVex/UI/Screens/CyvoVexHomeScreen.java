/*
 * Runs the home menu, which opens the about or settings screen, the collage settings or a gallery
 * pick for editing. A picked image's file path is looked up through MediaStore and its dimensions
 * are read through OperationManager.getImageSize. If its pixel area is over
 * ACCEPTABLE_MAX_IMAGE_SIZE, a background thread writes a smaller copy while a progress dialog
 * shows. The thread then posts DISPLAY_RESIZED_IMAGE so the UI thread can close the dialog and
 * open the edit screen. m_cObjSelectedImagePath is shared by onActivityResult, that thread and
 * showEditScreen.
 */
package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.CyvoVex.CustomViews.MyProgressDialog;
import com.CyvoVex.CustomViews.ResizeImageDialog;
import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.OperationManager;

public class CyvoVexHomeScreen extends Activity implements View.OnClickListener, ResizeImageDialog.onClickListner {
	
	
	/**
	 * Message code sent by the resize thread when the resized copy is ready.
	 */
	private static final int DISPLAY_RESIZED_IMAGE 				= 5;

	/**
	 * Request code used when picking an image to edit
	 */
	private static final int PICK_IMAGE_FOR_EDIT 				= 201;

	private AlertDialog m_cObjDialog;
	
	private MyProgressDialog m_cObjProgressDlg;

	private int m_cDialogID;
	
	public static final int ACCEPTABLE_MAX_IMAGE_WIDTH = 1250;
	
	public static final int ACCEPTABLE_MAX_IMAGE_HEIGHT = 938;
	
	/**
	 * 1250 * 938 = 1,172,500 pixels, compared against width times height rather than against each
	 * side.
	 */
	public static final long ACCEPTABLE_MAX_IMAGE_SIZE = (ACCEPTABLE_MAX_IMAGE_WIDTH) * (ACCEPTABLE_MAX_IMAGE_HEIGHT);
	
	/**
	 * To store destination image width
	 */
	private int m_cDstImageWidth;

	/**
	 * To store destination image height
	 */
	private int m_cDstImageHeight;

	/**
	 * final Handler object
	 */
	private final Handler m_cObjHandler = new Handler()
	{
		// The handler is built with the activity on the main thread, so this runs there and may
		// touch dialogs and start activities.
		@Override
		public void handleMessage(Message pObjMessage) 
		{
			switch(pObjMessage.what)
			{
			case DISPLAY_RESIZED_IMAGE:
				
				hideDialog();
				showEditScreen();
			}
		}
	};			
	
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate (Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
				
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		m_cObjProgressDlg = null;
		m_cObjDialog = null;
		m_cDialogID = 0;
		
		// Called on every creation of this screen, before any layout is set.
		OperationManager.getInstance(getBaseContext()).shutDown();
		
		setContentView (R.layout.home_screen);
		
		Initialize_views ();
		
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume ()
	{
		super.onResume ();			
	}
	
	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause ()
	{
		super.onPause ();
	}
	
	@Override
	protected Dialog onCreateDialog(int pDlgID)
	{
		
		m_cDialogID = pDlgID;
		
		// Hands back the alert dialog if one is set, otherwise the progress dialog, and records
		// the id so hideDialog can remove it.
		return null == m_cObjDialog ? m_cObjProgressDlg : m_cObjDialog;
	}
	
	/**
	 * Initialize views
	 */
	private void Initialize_views ()
	{
		findViewById(R.id.HOME_BUTTON_ABOUT_APP).setOnClickListener(this);
		findViewById(R.id.HOME_BUTTON_SETTINGS).setOnClickListener(this);
		findViewById(R.id.HOME_BUTTON_EDIT_IMAGE).setOnClickListener(this);
		findViewById(R.id.HOME_BUTTON_COLLAGE).setOnClickListener(this);

	}
	
	private void ShowScreen (Class<?> pObjclassname)
	{
		Intent lobjIntent = new Intent ();
	    lobjIntent.setClass (this, pObjclassname);
	    startActivity (lobjIntent);		
	}
	
	private void startEditing()
	{
		Intent lObjIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The choice comes back through onActivityResult under PICK_IMAGE_FOR_EDIT.
        startActivityForResult(lObjIntent, PICK_IMAGE_FOR_EDIT);
	}
	
	private void startCollage()
	{
		Intent lIntentCollage = new Intent (this,KoeCollageSettingsScreen.class);
		startActivity(lIntentCollage);
		// Finishing takes the home screen off the back stack.
		finish();
	}
	
	/**
	 * String to store selected image path
	 */
	private String m_cObjSelectedImagePath;
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) 
	{
		super.onActivityResult(requestCode, resultCode, pIntent);
		// A cancelled pick or any other result code is ignored.
		if (Activity.RESULT_OK == resultCode) 
		{
			
			switch(requestCode)
			{				
			case PICK_IMAGE_FOR_EDIT:
				
				Uri lObjFile = pIntent.getData();
				String[] lObjProjection = { MediaStore.Images.Media.DATA };
				
				// Only the DATA column, the file path, is requested, and the first row is taken as
				// the picked image.
				Cursor lObjCursor = managedQuery(lObjFile, lObjProjection, null, null, null);
				int lColIndex = lObjCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				lObjCursor.moveToFirst();
				m_cObjSelectedImagePath = lObjCursor.getString(lColIndex);
				
				Rect lObjImgSize = new Rect();
				OperationManager.getImageSize(m_cObjSelectedImagePath, lObjImgSize);
			
				// A width or height of zero or less counts as an unreadable image and only shows a
				// toast.
				if (lObjImgSize.right > 0 && lObjImgSize.bottom > 0)
				{
					long lImageSize = lObjImgSize.right * lObjImgSize.bottom;
				
					if (lImageSize > ACCEPTABLE_MAX_IMAGE_SIZE )
					{
						
						// Each side is halved, then capped. For 4000x3000 (12,000,000 > 1,172,500)
						// the target is 1250x938. For 2000x1000 it is 1000x500.
						onResizeOKClicked(Math.min((lObjImgSize.right/2), ACCEPTABLE_MAX_IMAGE_WIDTH),Math.min((lObjImgSize.bottom/2), ACCEPTABLE_MAX_IMAGE_HEIGHT));
						
					} else 
					{
						showEditScreen();
					}					
				
				} 
				else 
				{			
					Toast.makeText(getBaseContext(), R.string.INVALID_IMAGE, Toast.LENGTH_SHORT).show();
				}				
			}
		}
	}
	
	private void showEditScreen()
	{
		Intent lObjIntent = new Intent();
		// The edit screen receives the path, which is the resized copy's path when a resize ran.
		lObjIntent.putExtra("SELECTED_IMAGE_PATH", m_cObjSelectedImagePath);
		lObjIntent.setClass(getBaseContext(), CyvoVexEditImageScreen.class);
		startActivity(lObjIntent);		
		finish();
	}
	
	/**
	 * Shows a progress dialog.
	 */
	public void ShowProgress()	
	{		
		m_cObjProgressDlg = new MyProgressDialog(this);
		m_cObjProgressDlg.show();	
	        
	}

	@Override
	public void onResizeOKClicked(int pWidth, int pHeight) 
	{
		// Any dialog still open is closed before the progress dialog replaces it.
		hideDialog();
			
		// Showing progress dialog till image is resized.
		ShowProgress();
		// Stored in fields so the worker thread can read them.
		m_cDstImageWidth = pWidth;
		m_cDstImageHeight = pHeight;
		
		// Starting a thread to resize image.
		new Thread()
		{
			public void run()
			{
				OperationManager lObjManager = 
						OperationManager.getInstance(getBaseContext());

				// The selected path is replaced by the path that LoadResizedImageFromPath returns,
				// so showEditScreen opens the resized file.
				m_cObjSelectedImagePath = 								
					lObjManager.LoadResizedImageFromPath(
							m_cObjSelectedImagePath,
							m_cDstImageWidth,
							m_cDstImageHeight,
							"ResizedSrc",
							OperationManager.EDIT_IMAGE_TEMP_FOLDER_NAME);
				// Control goes back to the UI thread through the handler, which hides the progress
				// dialog and opens the edit screen.
				m_cObjHandler.sendEmptyMessage(DISPLAY_RESIZED_IMAGE);			
			}
		}.start();
	}

	@Override
	public void onResizeCancelClicked() 
	{
		hideDialog();		
	}
	
	/**
	 * Cancel the existing dialogs
	 */
	private void hideDialog()
	{
		if (m_cObjDialog != null) 
		{
			m_cObjDialog.dismiss();
			removeDialog(m_cDialogID);
		}
		
		if (m_cObjProgressDlg != null) 
		{
			m_cObjProgressDlg.dismiss();
			removeDialog(m_cDialogID);
		}
		
		// Clears both dialog fields and sets the id back to 0, so later calls find nothing to
		// dismiss.
		m_cObjDialog 	= null;
		m_cObjProgressDlg = null;
		m_cDialogID = 0;
	}
	
	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			
		case R.id.HOME_BUTTON_ABOUT_APP:
			ShowScreen (CyvoVexAboutAppScreen.class);
			break;
		
		case R.id.HOME_BUTTON_SETTINGS:
			ShowScreen (CyvoVexSettingsScreen.class);
			break;
		case R.id.HOME_BUTTON_EDIT_IMAGE:
			startEditing();
			break;
		case R.id.HOME_BUTTON_COLLAGE:
			startCollage();
			break;
		
		}
		
	}
	

}
