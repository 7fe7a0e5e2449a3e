/*
 * Runs the home screen through its full start-up in Robolectric and saves a PNG of its drawn
 * window, so the layout can be looked at away from a device. It has no asserts and fails only when
 * an exception is thrown.
 */
package com.CyvoVex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.CyvoVex.UI.Screens.CyvoVexHomeScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: launches the home screen in Robolectric as Android starts the app, with external
 * storage mounted, and writes a picture of its window to target/home-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity lObjHome = Robolectric.buildActivity(CyvoVexHomeScreen.class).setup().get();
		// Idling runs the tasks posted during start-up, so the window is laid out before it is
		// measured and drawn.
		shadowOf(lObjHome.getMainLooper()).idle();
		View lObjWindow = lObjHome.getWindow().getDecorView();
		// createBitmap throws when the width or height is 0, so the decor view must have been laid
		// out by this point.
		Bitmap lObjPicture = Bitmap.createBitmap(lObjWindow.getWidth(), lObjWindow.getHeight(), Bitmap.Config.ARGB_8888);
		lObjWindow.draw(new Canvas(lObjPicture));
		// The path is relative to the working directory, and FileOutputStream throws if no target
		// folder exists there.
		File lObjFile = new File("target/home-screen.png");
		try (FileOutputStream lObjOut = new FileOutputStream(lObjFile))
		{
			lObjPicture.compress(Bitmap.CompressFormat.PNG, 100, lObjOut);
		}
		System.out.println("Home screen picture: " + lObjFile.getAbsolutePath());
	}
}
