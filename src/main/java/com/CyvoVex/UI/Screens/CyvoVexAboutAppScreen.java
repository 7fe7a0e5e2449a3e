/*
 * Shows a full-screen about page whose buttons hand the user off to other apps: an SMS invite and
 * an email invite, each sent through a chooser with invite text from string resources, and a view
 * of the link in TEXT_FACEBOOK_LINK. onCreate sets the window flags, inflates the layout, then
 * registers this activity as the click listener of all three buttons, and onClick routes each
 * click by view ID.
 */
package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.CyvoVex.R;

/**************************************************************
 * Displays about screen informtion to users. Info consists of 
 * invitation and facebook.
 *
 */
public class CyvoVexAboutAppScreen extends Activity implements View.OnClickListener
{
	/*************************************************************
	 * @see #onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	

		// Window features must be requested before setContentView adds content, or Android throws
		// an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Remove notification bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.aboutscreen);

		// Runs after setContentView, because findViewById only finds the buttons once the layout
		// is inflated.
		initializeView(); 
	}

	/*************************************************************
	 * Registers click handling for the SMS, email and facebook buttons.
	 */
	private void initializeView()
	{
		findViewById(R.id.HOME_ABOUT_TELFRND_SMS).setOnClickListener(this);

		findViewById(R.id.HOME_ABOUT_TELFRND_EMAIL).setOnClickListener(this);

		findViewById(R.id.ABOUT_JOIN_FACEBOOK).setOnClickListener(this); 
	}

	/*************************************************************
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View pView) 
	{
		switch(pView.getId())
		{
		case R.id.HOME_ABOUT_TELFRND_SMS:
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// An sms: URI with no recipient; the invite text goes in the sms_body extra.
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", getString(R.string.TEXT_INVITE_BODY));
			sendIntent.putExtra("exit_on_sent", true);
			// The chooser also answers when no installed app handles the intent, as on a tablet.
			startActivity(Intent.createChooser(sendIntent, getString(R.string.TEXT_INVITE_FRIENDS)));
			break; 

		case R.id.HOME_ABOUT_TELFRND_EMAIL:
			Intent lObjEmailIntent = new Intent(android.content.Intent.ACTION_SEND);

			lObjEmailIntent.setType("plain/text");

			lObjEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.TEXT_INVITE_SUBJECT)); 

			lObjEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.TEXT_INVITE_BODY));

			startActivity(Intent.createChooser(lObjEmailIntent, getString(R.string.TEXT_INVITE_FRIENDS)));
			
			break; 

		case R.id.ABOUT_JOIN_FACEBOOK: 

			Uri lFacebookUri = Uri.parse(getString(R.string.TEXT_FACEBOOK_LINK));

			Intent lFacebookIntent = new Intent(Intent.ACTION_VIEW, lFacebookUri);
			// Started without a chooser, so if no app can handle the URI, startActivity throws
			// ActivityNotFoundException.
			startActivity(lFacebookIntent); 

			break; 
		default:
			break; 
		}  
	}
}
