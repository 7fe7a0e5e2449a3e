/*
 * Robolectric tests that start the home and About activities, click their buttons and check the
 * intents those clicks start, and then check that the resource numbers in R match the numbers the
 * resources report by name. Every screen test goes through start and click. start resets the app's
 * singletons and mounts storage before it builds the activity. click asserts that the click was
 * handled and takes the next started intent off the activity's shadow, so each click must be
 * followed by reading exactly its own intent.
 */
package com.CyvoVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import com.CyvoVex.UI.Screens.CyvoVexAboutAppScreen;
import com.CyvoVex.UI.Screens.CyvoVexHomeScreen;
import com.CyvoVex.UI.Screens.CyvoVexSettingsScreen;
import com.CyvoVex.UI.Screens.KoeCollageSettingsScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home and About screens, and the resources pinned to R. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
	private static Activity start(Class<? extends Activity> pClass) throws Exception
	{
		// This call must come before the activity is built, so that the screen finds fresh
		// singletons and a registered media provider.
		TestMedia.install();
		// setup() drives the activity through create, start and resume, so its layout is inflated
		// and findViewById works on it.
		return Robolectric.buildActivity(pClass).setup().get();
	}

	/** Clicks the view and returns the intent the activity started. */
	private static Intent click(Activity pActivity, int pId)
	{
		// performClick returns true only when a click listener is attached, so this assert fails
		// for a button that was never wired up.
		assertTrue(pActivity.findViewById(pId).performClick());
		// This gives null when the click started nothing, and the caller's next getAction or
		// getComponent would then throw a NullPointerException.
		return shadowOf(pActivity).getNextStartedActivity();
	}

	@Test
	public void homeShowsItsFourButtons() throws Exception
	{
		Activity lHome = start(CyvoVexHomeScreen.class);
		// The ids and the labels pair up by index: lIds[i] must show lWords[i].
		int[] lIds = { R.id.HOME_BUTTON_ABOUT_APP, R.id.HOME_BUTTON_SETTINGS, R.id.HOME_BUTTON_EDIT_IMAGE, R.id.HOME_BUTTON_COLLAGE };
		String[] lWords = { "About", "Settings", "Edit image", "Collage" };
		for (int i = 0; i < lIds.length; i++)
		{
			Button lButton = lHome.findViewById(lIds[i]);
			assertTrue(lButton.isShown());
			assertEquals(lWords[i], lButton.getText().toString());
		}
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception
	{
		Activity lHome = start(CyvoVexHomeScreen.class);
		assertEquals(CyvoVexAboutAppScreen.class.getName(), click(lHome, R.id.HOME_BUTTON_ABOUT_APP).getComponent().getClassName());
		assertEquals(CyvoVexSettingsScreen.class.getName(), click(lHome, R.id.HOME_BUTTON_SETTINGS).getComponent().getClassName());
		// Edit image hands off to the system gallery's pick rather than to one of the app's
		// screens, so the test checks the action and the data instead of a component.
		Intent lPick = click(lHome, R.id.HOME_BUTTON_EDIT_IMAGE);
		assertEquals(Intent.ACTION_PICK, lPick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lPick.getData());
		// The pick leaves the home screen running, and only the Collage click finishes it, as the
		// next assert shows.
		assertTrue(!lHome.isFinishing());
		assertEquals(KoeCollageSettingsScreen.class.getName(), click(lHome, R.id.HOME_BUTTON_COLLAGE).getComponent().getClassName());
		assertTrue(lHome.isFinishing());
	}

	@Test
	public void aboutTellsFriendsAndOpensFacebook() throws Exception
	{
		Activity lAbout = start(CyvoVexAboutAppScreen.class);
		String lBody = lAbout.getString(R.string.TEXT_INVITE_BODY);
		// with no messaging app (a tablet), only Android's own chooser answers
		ComponentName lChooserScreen = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		IntentFilter lChooses = new IntentFilter(Intent.ACTION_CHOOSER);
		lChooses.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(lAbout.getPackageManager()).addActivityIfNotPresent(lChooserScreen);
		shadowOf(lAbout.getPackageManager()).addIntentFilterForActivity(lChooserScreen, lChooses);
		// With checking on, startActivity throws when no activity resolves the intent, so the SMS
		// click passes only because of the chooser registered above. Checking is turned off right
		// after, so the later clicks need no matching activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent lSmsChooser = click(lAbout, R.id.HOME_ABOUT_TELFRND_SMS);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals(Intent.ACTION_CHOOSER, lSmsChooser.getAction());
		// The SMS intent travels wrapped inside the chooser and is read back from EXTRA_INTENT.
		Intent lSms = lSmsChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, lSms.getAction());
		assertEquals(Uri.parse("sms:"), lSms.getData());
		assertEquals(lBody, lSms.getStringExtra("sms_body"));

		Intent lChooser = click(lAbout, R.id.HOME_ABOUT_TELFRND_EMAIL);
		assertEquals(Intent.ACTION_CHOOSER, lChooser.getAction());
		Intent lMail = lChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, lMail.getAction());
		assertEquals(lAbout.getString(R.string.TEXT_INVITE_SUBJECT), lMail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(lBody, lMail.getStringExtra(Intent.EXTRA_TEXT));

		Intent lFacebook = click(lAbout, R.id.ABOUT_JOIN_FACEBOOK);
		assertEquals(Intent.ACTION_VIEW, lFacebook.getAction());
		assertEquals(Uri.parse(lAbout.getString(R.string.TEXT_FACEBOOK_LINK)), lFacebook.getData());
	}

	/** Each R field whose resource exists has the number res/values/public.xml pins it to. */
	@Test
	public void resourcesArePinnedToR() throws Exception
	{
		Resources lRes = RuntimeEnvironment.getApplication().getResources();
		int lFound = 0;
		// The nested classes of R, such as id and string, have simple names that are the resource
		// type names getIdentifier expects.
		for (Class<?> lType : R.class.getClasses())
		{
			for (Field lField : lType.getFields())
			{
				int lValue = lField.getInt(null);
				int lByName = lRes.getIdentifier(lField.getName(), lType.getSimpleName(), "com.CyvoVex");
				// The top byte 0x7f marks the app's own package. For example, 0x7f0a0012 >>> 24
				// gives 0x7f, so framework ids are skipped. A by-name result of 0 means there is
				// no such resource, and that field is skipped too.
				if ((lValue >>> 24) == 0x7f && lByName != 0)
				{
					assertEquals(lType.getSimpleName() + "." + lField.getName(), lValue, lByName);
					lFound++;
				}
			}
		}
		// This lower bound keeps the test from passing when the filter above lets nothing through.
		assertTrue(lFound > 400);
	}
}
