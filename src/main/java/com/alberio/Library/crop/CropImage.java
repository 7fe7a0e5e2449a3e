/*
 * onCreate reads the extras, decodes the image of the data Uri and passes it to CropImageView with
 * the square and circle choices. An unreadable image ends the screen at once with RESULT_CANCELED.
 * Use takes the view's crop rect in image pixels, copies that part into a new bitmap, compresses
 * it to the output Uri and finishes with that Uri as the result data. A banner is added only when
 * OperationManager.m_cIsFreeVersion is set, and it is destroyed with the activity.
 */
package com.alberio.Library.crop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Crop screen. Shows the image of the intent's data Uri with a crop frame. Use writes the framed
 * part to the output Uri and returns RESULT_OK; Discard and back return RESULT_CANCELED.
 * Extras: circleCrop, aspectX/aspectY (equal = square frame), MediaStore.EXTRA_OUTPUT,
 * outputFormat (a Bitmap.CompressFormat name). The output is never scaled and no bitmap is
 * returned in the result.
 */
public class CropImage extends NoSearchActivity implements View.OnClickListener
{
	private static final String TAG="CropImage";
	// quality for the lossy output formats
	private static final int OUTPUT_QUALITY=100;

	private CropImageView m_cObjCropView;
	private Bitmap m_cObjBitmap;
	private Uri m_cObjSaveUri;
	// PNG by default, it keeps the transparency of a circle crop
	private Bitmap.CompressFormat m_cObjOutputFormat=Bitmap.CompressFormat.PNG;
	private boolean m_cIsCircleCrop;
	private AdView m_cObjAdView;

	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cropimage);

		Intent lObjIntent=getIntent();
		boolean lIsSquare=false;
		Bundle lObjExtras=lObjIntent.getExtras();
		if( lObjExtras!=null )
		{
			// circleCrop comes as any non false value
			Object lObjCircle=lObjExtras.get("circleCrop");
			// Example: a Boolean true or a String "true" turns the circle on; a missing extra or a
			// Boolean false leaves it off.
			m_cIsCircleCrop=lObjCircle!=null && !Boolean.FALSE.equals(lObjCircle);
			int lAspectX=lObjExtras.getInt("aspectX", 0);
			int lAspectY=lObjExtras.getInt("aspectY", 0);
			// Equal positive values such as 1 and 1 give a square frame; any other pair, such as
			// 16 and 9, or a missing value leaves the frame free.
			lIsSquare=lAspectX>0 && lAspectX==lAspectY;
			// Null when the extra is absent; saveBitmap then fails and Use returns
			// RESULT_CANCELED.
			m_cObjSaveUri=lObjExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
			String lFormat=lObjExtras.getString("outputFormat");
			if( lFormat!=null )
			{
				try
				{
					// valueOf needs the exact constant name, so "JPEG" works, while "jpeg" throws
					// and PNG stays.
					m_cObjOutputFormat=Bitmap.CompressFormat.valueOf(lFormat);
				}
				catch( IllegalArgumentException e )
				{
					Log.w(TAG, "unknown outputFormat "+lFormat);
				}
			}
		}

		m_cObjCropView=(CropImageView) findViewById(R.id.image);
		findViewById(R.id.IMAGEVIEW_EDITTITLE_USE).setOnClickListener(this);
		findViewById(R.id.IMAGEVIEW_EDITTITLE_DISCARD).setOnClickListener(this);
		if( OperationManager.m_cIsFreeVersion )
			displayAd();

		// Decoded at full size; the crop rect is taken in pixels of this bitmap.
		m_cObjBitmap=loadBitmap(lObjIntent.getData());
		if( m_cObjBitmap==null )
		{
			// nothing to crop
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		m_cObjCropView.setImage(m_cObjBitmap, lIsSquare, m_cIsCircleCrop);
	}

	/**
	 * Adds the banner to the ad parent of the layout.
	 */
	private void displayAd()
	{
		m_cObjAdView=new AdView(this, AdSize.BANNER, OperationManager.MY_AD_UNIT_ID);
		AdRequest lObjReq=new AdRequest();
		lObjReq.addTestDevice(AdRequest.TEST_EMULATOR);
		m_cObjAdView.loadAd(lObjReq);
		LinearLayout lObjLayout=(LinearLayout) findViewById(R.id.LINEAR_LAYOUT_EDIT_SCREEN_CROP_AD_PARENT);
		lObjLayout.addView(m_cObjAdView);
	}

	@Override
	public void onClick(View pView)
	{
		switch( pView.getId() )
		{
			case R.id.IMAGEVIEW_EDITTITLE_USE:
				onUse();
				break;
			case R.id.IMAGEVIEW_EDITTITLE_DISCARD:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		// The result is set before super.onBackPressed finishes the activity.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		if( m_cObjAdView!=null )
		{
			m_cObjAdView.destroy();
			m_cObjAdView=null;
		}
		super.onDestroy();
	}

	/**
	 * Writes the framed part to the output Uri and closes with the result.
	 */
	private void onUse()
	{
		// isFinishing stops a second tap once the first has already called finish.
		if( m_cObjBitmap==null || isFinishing() )
			return;
		Bitmap lObjCropped=cropBitmap(m_cObjCropView.getCropRect());
		boolean lIsSaved=saveBitmap(lObjCropped);
		// The cropped copy is only written out, so it is freed right after saving, whatever the
		// outcome.
		lObjCropped.recycle();
		if( lIsSaved )
			setResult(RESULT_OK, new Intent().setData(m_cObjSaveUri));
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * @param pObjRect part to cut, in image pixels
	 * @return the part at its own size; outside the circle transparent for a circle crop
	 */
	private Bitmap cropBitmap(Rect pObjRect)
	{
		int lWidth=pObjRect.width();
		int lHeight=pObjRect.height();
		// ARGB_8888 keeps an alpha channel, so the part outside a circle crop can stay
		// transparent.
		Bitmap lObjOut=Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
		Canvas lObjCanvas=new Canvas(lObjOut);
		if( m_cIsCircleCrop )
		{
			Path lObjPath=new Path();
			lObjPath.addOval(new RectF(0, 0, lWidth, lHeight), Path.Direction.CW);
			// The new bitmap starts transparent, and clipping before the draw leaves the corners
			// outside the oval untouched.
			lObjCanvas.clipPath(lObjPath);
		}
		// Source and target are the same size, so pixels are copied one to one.
		lObjCanvas.drawBitmap(m_cObjBitmap, pObjRect, new Rect(0, 0, lWidth, lHeight), null);
		return lObjOut;
	}

	/**
	 * @return the image of the Uri, or null when it can't be read
	 */
	private Bitmap loadBitmap(Uri pObjUri)
	{
		if( pObjUri==null )
			return null;
		InputStream lObjIn=null;
		try
		{
			lObjIn=getContentResolver().openInputStream(pObjUri);
			if( lObjIn==null )
				return null;
			// decodeStream returns null for data it cannot decode, which onCreate treats like a
			// missing image.
			return BitmapFactory.decodeStream(lObjIn);
		}
		catch( IOException | SecurityException e )
		{
			Log.e(TAG, "cannot read "+pObjUri, e);
			return null;
		}
		finally
		{
			// The finally block closes the stream on every path, the early returns included.
			close(lObjIn);
		}
	}

	/**
	 * @return true when the bitmap was written to the output Uri
	 */
	private boolean saveBitmap(Bitmap pObjBitmap)
	{
		if( m_cObjSaveUri==null )
			return false;
		OutputStream lObjOut=null;
		try
		{
			// "wt" truncates the old, larger content of the Uri
			lObjOut=getContentResolver().openOutputStream(m_cObjSaveUri, "wt");
			if( lObjOut==null )
				return false;
			// PNG is lossless and ignores the quality value.
			if( !pObjBitmap.compress(m_cObjOutputFormat, OUTPUT_QUALITY, lObjOut) )
				return false;
			lObjOut.flush();
			return true;
		}
		catch( IOException | SecurityException e )
		{
			Log.e(TAG, "cannot write "+m_cObjSaveUri, e);
			return false;
		}
		finally
		{
			close(lObjOut);
		}
	}

	private static void close(java.io.Closeable pObjStream)
	{
		if( pObjStream==null )
			return;
		try
		{
			pObjStream.close();
		}
		catch( IOException e )
		{
			// nothing to do
		}
	}
}
