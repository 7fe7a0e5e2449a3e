package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.OperationManager;

/**************************************************************
 * Provides users with gesture support for providing a 
 * signature that can be manipulated by the application. 
 *
 */
public final class CyvoVexAddSignatureScreen extends Activity
{	
	/*************************************************************************
	 * @see #onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Remove notification bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.newsignaturescreen);		

		m_cDoneButton = findViewById(R.id.BUTTON_DONE);

		GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.GESTURES_OVERLAY);

		// The stroke width is in pixels and applies to gestures drawn on this overlay.
		overlay.setGestureStrokeWidth(2.5f);

		overlay.addOnGestureListener(new GesturesProcessor());
	}

	/*************************************************************************
	 * Processes the user gestures performed on the overlay gestures view.
	 */
	private final class GesturesProcessor implements GestureOverlayView.OnGestureListener
	{
		/*********************************************************************
		 * @see GestureOverlayView$OnGestureListener#onGesture(GestureOverlayView, MotionEvent)
		 */
		public void onGesture(GestureOverlayView overlay, MotionEvent event) 
		{
			//Unused code. 
		}

		/*********************************************************************
		 * @see GestureOverlayView$OnGestureListener#onGestureStarted(GestureOverlayView, MotionEvent)
		 */
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) 
		{
			// A new stroke discards the previous gesture. Done stays disabled until this stroke
			// ends and a gesture exists.
			m_cDoneButton.setEnabled(false);
			m_cObjUsersGesture = null;
		}

		/*********************************************************************
		 * @see GestureOverlayView$OnGestureListener#onGestureEnded(GestureOverlayView, MotionEvent)
		 */
		public void onGestureEnded(GestureOverlayView pObjOverlay, MotionEvent event) 
		{
			// The gesture must be read before clear() below, which empties the overlay.
			m_cObjUsersGesture = pObjOverlay.getGesture();

			// Passing true fades the drawn stroke out rather than removing it at once.
			pObjOverlay.clear(true);

			m_cDoneButton.setEnabled(true);
		}

		/*********************************************************************
		 * @see GestureOverlayView$OnGestureListener#onGestureCancelled(GestureOverlayView, MotionEvent)
		 */
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) 
		{
			//Unused code
		}
	}

	/*************************************************************************
	 * @see Activity#onSaveInstanceState(Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		if (null != m_cObjUsersGesture )
		{
			// The "gesture" key must match the one read in onRestoreInstanceState. With nothing
			// drawn, nothing is stored.
			outState.putParcelable("gesture", m_cObjUsersGesture);
		}
	}

	/*************************************************************************
	 * @see Activity#onRestoreInstanceState(Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);

		// getParcelable yields null when no gesture was saved, which the check below handles.
		m_cObjUsersGesture = savedInstanceState.getParcelable("gesture");

		if (null != m_cObjUsersGesture )
		{
			final GestureOverlayView lObjGestureOverlay = (GestureOverlayView) findViewById(R.id.GESTURES_OVERLAY);

			// Posted to the overlay's queue, so setGesture runs after this restore callback has
			// returned.
			lObjGestureOverlay.post(new Runnable()
			{
				public void run() 
				{
					lObjGestureOverlay.setGesture(m_cObjUsersGesture);
				}
			});

			// A restored gesture counts as finished, so Done is usable without drawing again.
			m_cDoneButton.setEnabled(true);
		}
	}

	/*********************************************************************
	 * Invoked when the done button is pressed by the user. Retrieves
	 * signature, sets the signature in the operation manager, and
	 * returns back to the calling activity.
	 * 
	 * @param pObjView the pressed view
	 */
	public void Add_Signature(View pObjView)
	{	
		// With no gesture drawn, the caller gets RESULT_CANCELED and nothing is saved.
		if (null != m_cObjUsersGesture)
		{	
			TextView lObjinput = (TextView) findViewById(R.id.gesture_name);

			CharSequence lSignatureNme = lObjinput.getText();

			// An empty name keeps the screen open with an error on the field. This is the only
			// path that returns without calling finish().
			if (lSignatureNme.length() == 0)
			{
				lObjinput.setError(getString(R.string.TEXT_ERROR_MISING_NAME));
				return;
			}
			else
			{	
				// The private store is reopened and loaded on each save. addGesture adds the gesture
				// under the given name alongside any stored under the same name.
				m_cObjGestureStore = GestureLibraries.fromPrivateFile(getBaseContext(), OperationManager.SIGNATURE_STORE_NAME);
				m_cObjGestureStore.load();

				m_cObjGestureStore.addGesture(lSignatureNme.toString(), m_cObjUsersGesture);
				m_cObjGestureStore.save();

				Resources lObjResource = getResources();

				final int 	lSignatureColor   = lObjResource.getColor(R.color.gesture_color);

				final int 	lThumbnailInset   = (int) lObjResource.getDimension(R.dimen.gesture_thumbnail_inset);	

				final int 	lThumbnailSize    = (int) lObjResource.getDimension(R.dimen.gesture_thumbnail_size);

				// The thumbnail is square, with dimensions taken from resources.
				Bitmap 		lObjSign =  m_cObjUsersGesture.toBitmap(lThumbnailSize, lThumbnailSize,
						lThumbnailInset, lSignatureColor);

				OperationManager.getInstance(getBaseContext()).setSignature(lObjSign); 

				// The file name is the signature name plus the current milliseconds, e.g.
				// "Sign_12345". Repeated saves under one name therefore get distinct files.
				OperationManager.getInstance(getBaseContext()).SaveBitmapFile(lObjSign, String.format("%s_%d", lSignatureNme.toString(), System.currentTimeMillis()), 
						true, OperationManager.EDIT_IMAGE_TEMP_FOLDER_NAME);

				// The bitmap is recycled only after both OperationManager calls above have used
				// it.
				lObjSign.recycle();

				setResult(Activity.RESULT_OK);
			}	
		}
		else
		{
			setResult(Activity.RESULT_CANCELED);
		}	

		finish();	
	}

	/*************************************************************************
	 * Invoked when the cancel button is pressed by the user.
	 * 
	 */
	public void CancelSignature(View v) 
	{
		setResult(Activity.RESULT_CANCELED);
		finish(); 
	}

	/** The button used when a signture is created by the user. */
	private 	View 			m_cDoneButton; 

	/** The user's actual signature. */
	private 	Gesture 		m_cObjUsersGesture; 

	/** Stored when the user generates a signture. */
	private 	GestureLibrary 	m_cObjGestureStore;
}
