package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * This class will be displayed a list of saved signatures to the user.
 * 	User can select a signature or create a new signature from this screen.
 * Class CyvoVexGetSignaturesScreen.
 *
 */
public final class CyvoVexGetSignaturesScreen extends Activity implements View.OnClickListener {

	/**
	 * Key used to get the signature name.
	 */
	private static String KEY_SIGNATURE_NAME 		= "SIGNAME";
	
	/**
	 * Key used to get the signature image. 
	 */
	private static String KEY_SIGNATURE_IMAGE 		= "SIGIMAGE";
	
	/**
	 * Adapter used to fill the list of signatures.
	 */
	private SimpleAdapter 						m_cObjAdaper;
	
	/**
	 * Vector containing the list of signatures.
	 */
	private Vector<HashMap<String, String>> 	m_cObjListOfSignatures;
	
	/**
	 * adview
	 */
	private AdView 					m_cObjAdView;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);	
		// Window features must be requested before setContentView, so this stays ahead of the
		// layout being set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.getsignaturescreen);
		
		if (OperationManager.m_cIsFreeVersion)
		{
			displayAd();			
		}
		
		findViewById(R.id.BUTTON_PICK_SIGNATURE_ADD_NEW).setOnClickListener(this);		
		//This code will load the list of previously saved signatures.
		m_cObjListOfSignatures = new Vector<HashMap<String, String>>();		
		// LoadSignature calls findViewById, so it must follow setContentView. It must also fill
		// the vector before the adapter wraps it, or the grid starts out empty.
		LoadSignature();
		
		GridView lObjGrid = (GridView)findViewById(R.id.GRID_PICK_SIGNATURE);		
		
		 m_cObjAdaper 	= new SimpleAdapter(
				this.getBaseContext(), 
				m_cObjListOfSignatures, 
				R.layout.slidingdrawer_grid_item, 
				new String[] { KEY_SIGNATURE_IMAGE, KEY_SIGNATURE_NAME }, 
				new int[] { R.id.IMAGE_CONTROLPANEL_GRID_ITEM, R.id.TEXT_CONTROLPANEL_GRID_ITEM } );
		 
		lObjGrid.setAdapter(m_cObjAdaper);
		lObjGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) 
			{
				// pPosition indexes the same vector the adapter shows, so the row clicked and the
				// path stored always match. Closing the screen afterwards returns to the caller
				// with the choice made.
				OperationManager
						.getInstance(
								CyvoVexGetSignaturesScreen.this	
									.getBaseContext())
						.setSignature(
								m_cObjListOfSignatures
									.elementAt(pPosition)
									.get(KEY_SIGNATURE_IMAGE));
				CyvoVexGetSignaturesScreen.this.finish();
			}			
		});
		
	}
	
	/**
	 * This method is used to load all the signature files from the folder
	 * and fill the adapter for the list view.
	 */
	private void LoadSignature()
	{
		String 		lFolderPath 					= this.getFileStreamPath("Sign").getAbsolutePath();
					// The trailing separator lets a bare file name be appended directly when
					// building each image path.
					lFolderPath						= lFolderPath + "/";
		String[] 	lObjFiles 						= null;
		File 		lObjFile						= new File(lFolderPath);		
					lObjFiles 						= lObjFile.list();
		/*
		 * list() returns null if the folder cannot be read.
		 */
		if(lObjFiles != null)
		{
			for(int i=0; i < lObjFiles.length; i++)
			{		
				// Only files whose names do not contain OperationManager.CYVOVEX_SIGNATURE_NAME
				// are listed as signatures.
				if(-1 == lObjFiles[i].indexOf(OperationManager.CYVOVEX_SIGNATURE_NAME))
				{
					String lFilePath =  lFolderPath + lObjFiles[i];					
					HashMap<String, String> lObjMap = new HashMap<String, String>();
					// The shown name is the text before the first '_' in the file name, e.g.
					// "Mine_1.png" gives "Mine".
					String lObjGestureName = lObjFiles[i].substring(0,lObjFiles[i].indexOf('_'));				
					
					lObjMap.put(KEY_SIGNATURE_NAME, lObjGestureName);
					lObjMap.put(KEY_SIGNATURE_IMAGE, lFilePath);
					m_cObjListOfSignatures.addElement(lObjMap);
				}
			}
		}
		// This branch also covers a missing or unreadable folder, since nothing is added when
		// list() returns null.
		if(m_cObjListOfSignatures.size() == 0)
		{			
			SpannableStringBuilder 	lObjString 			= 
									new SpannableStringBuilder(getString(R.string.TEXT_NO_SIGNATURE));
			String 					lReplaceableString	= "[IMAGE]";
			// The "[IMAGE]" placeholder in the string resource is drawn as the add-button icon.
			// The span covers exactly its 7 characters, e.g. placeholder at index 10 spans 10 to
			// 17.
			int 					lIndex				= getString(R.string.TEXT_NO_SIGNATURE).indexOf(lReplaceableString);
			ImageSpan 				lObjImgSpan 		= 
									new ImageSpan(this,R.drawable.add_green_button);
			lObjString.setSpan(lObjImgSpan , lIndex , lIndex + lReplaceableString.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView 	lObjView		= (TextView)findViewById(R.id.TEXTVIEW_PICKSIGNATURE_SCREEN_NO_SIGNATURE);
			lObjView.setText(lObjString);
			lObjView.setVisibility(View.VISIBLE);	
			findViewById(R.id.GRID_PICK_SIGNATURE).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.GRID_PICK_SIGNATURE).setVisibility(View.VISIBLE);
			findViewById(R.id.TEXTVIEW_PICKSIGNATURE_SCREEN_NO_SIGNATURE).setVisibility(View.GONE);
		}			
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
	}
	
	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		
	}	
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{		
		super.onDestroy();		
		// The ad view exists only in the free version, so it can be null here.
		if (m_cObjAdView != null) 
		{
			m_cObjAdView.destroy();
		}		
	}
	
	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View pObjView) 
	{
		switch(pObjView.getId())
		{
		case R.id.BUTTON_PICK_SIGNATURE_ADD_NEW:
			{		
				Intent lObjIntent = new Intent(this.getBaseContext(), CyvoVexAddSignatureScreen.class);
				startActivity(lObjIntent);
				// Closing this list means going back from the add screen skips a list that would
				// no longer be current.
				finish();
			}
			break;
		}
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
			lObjReq.addTestDevice (AdRequest.TEST_EMULATOR);
			
			m_cObjAdView.loadAd (lObjReq);
		}		
		// Add the adView to it
		LinearLayout layout = (LinearLayout)findViewById(R.id.LINEAR_LAYOUT_PICK_SIGNATURE_SCREEN_AD_PARENT);
		layout.addView(m_cObjAdView);
	}
}
