/*
 * install is static and returns the provider instance that Robolectric registered under the
 * authority "media". Tests call add or pick on that instance, and the app's queries, file opens
 * and scanner calls all land on the same map from Uri to path, so a Uri can be answered only after
 * add has been called for it. image writes its files to external storage, which install must have
 * mounted first.
 */
package com.CyvoVex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.app.WallpaperManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.CyvoVex.UI.FrameWork.CollageSettings;
import com.CyvoVex.UI.FrameWork.CyvoVexSettings;
import com.CyvoVex.UI.FrameWork.OperationManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Android's gallery, media store and media scanner in the tests: a "media" provider that
 * answers the _data column and opens the files behind its Uris, and indexes a file when the
 * scanner is asked to scan it. Also makes the test images, and plays the wallpaper service.
 */
public class TestMedia extends ContentProvider
{
	/**
	 * The map is read and written only through synchronized methods, apart from call, which goes
	 * through add.
	 */
	private final Map<Uri, String> m_cObjFiles = new HashMap<>();

	/**
	 * Mounts external storage and registers the media provider. The app's singletons keep the
	 * context they were made with, so each test's app starts them afresh.
	 */
	public static TestMedia install() throws IllegalAccessException
	{
		// This nulls every static field whose type is its own class, so the app makes new
		// instances with this test's context.
		for (Class<?> lClass : new Class<?>[] { OperationManager.class, CollageSettings.class, CyvoVexSettings.class })
			for (java.lang.reflect.Field lField : lClass.getDeclaredFields())
				if (lField.getType() == lClass)
				{
					lField.setAccessible(true);
					lField.set(null, null);
				}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric creates the provider, runs onCreate and registers it under "media", the
		// MediaStore authority.
		return Robolectric.setupContentProvider(TestMedia.class, "media");
	}

	/** @return the gallery Uri of the given file */
	public synchronized Uri add(String pPath)
	{
		// The id is the map size plus one, so files get 1, 2, 3 and so on. The map never shrinks,
		// so an id is never reused, and adding the same path twice gives two Uris.
		Uri lUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m_cObjFiles.size() + 1);
		m_cObjFiles.put(lUri, pPath);
		return lUri;
	}

	/** @return the gallery's answer to a pick of the given file */
	public Intent pick(String pPath)
	{
		// The pick result carries only the data Uri.
		return new Intent().setData(add(pPath));
	}

	/** Writes a PNG of the given size whose pixel (x, y) is pPixels.colour(x, y). */
	public static String image(String pName, int pWidth, int pHeight, Pixels pPixels) throws IOException
	{
		Bitmap lObjImage = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < pHeight; y++)
			for (int x = 0; x < pWidth; x++)
				lObjImage.setPixel(x, y, pPixels.colour(x, y));
		File lObjFile = new File(Environment.getExternalStorageDirectory(), pName);
		try (FileOutputStream lObjOut = new FileOutputStream(lObjFile))
		{
			lObjImage.compress(Bitmap.CompressFormat.PNG, 100, lObjOut);
		}
		return lObjFile.getAbsolutePath();
	}

	public interface Pixels
	{
		int colour(int x, int y);
	}

	/**
	 * The wallpaper service: keeps a copy of what it is given (the app recycles its bitmap right
	 * after). Robolectric's own shadow needs a class that SDK 35 lacks.
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper
	{
		public static Bitmap s_cImage;

		@Implementation
		protected int setBitmap(Bitmap pImage, Rect pHint, boolean pBackup, int pWhich)
		{
			// The copy outlives the recycling of the app's bitmap. The return value 1 is a
			// non-zero id, which Android's WallpaperManager returns on success and 0 on failure.
			s_cImage = pImage.copy(Bitmap.Config.ARGB_8888, false);
			return 1;
		}
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public synchronized Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pOrder)
	{
		// The provider returns one row with one _data column whatever the projection and selection
		// are. An unknown Uri gives a row whose path is null.
		MatrixCursor lObjCursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		lObjCursor.addRow(new Object[] { m_cObjFiles.get(pUri) });
		return lObjCursor;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri pUri, String pMode) throws FileNotFoundException
	{
		// An unknown Uri gives a null path, and new File(null) throws a NullPointerException
		// rather than a FileNotFoundException.
		return ParcelFileDescriptor.open(new File(m_cObjFiles.get(pUri)), ParcelFileDescriptor.parseMode(pMode));
	}

	/** The media scanner's scan of a file: indexes it and answers its Uri. */
	@Override
	public Bundle call(String pMethod, String pArg, Bundle pExtras)
	{
		Bundle lObjResult = new Bundle();
		// pArg is the scanned path, and its new Uri is returned under EXTRA_STREAM.
		lObjResult.putParcelable(Intent.EXTRA_STREAM, add(pArg));
		return lObjResult;
	}

	@Override
	public String getType(Uri pUri)
	{
		// Every Uri is reported as PNG, whatever file lies behind it.
		return "image/png";
	}

	@Override
	public Uri insert(Uri pUri, ContentValues pValues)
	{
		// insert, delete and update leave the map unchanged.
		return null;
	}

	@Override
	public int delete(Uri pUri, String pSelection, String[] pArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs)
	{
		return 0;
	}
}
