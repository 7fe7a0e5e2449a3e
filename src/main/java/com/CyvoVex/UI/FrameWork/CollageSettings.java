/*
 * Keeps one shared set of collage settings in memory and copies it to and from a private
 * SharedPreferences file. getInstance builds the single object on first call and keeps that call's
 * Context. readCollageSettings fills the fields and a stack of placed images from stored keys, and
 * saveCollageSettings writes them back under the same keys. Each image is stored as indexed keys
 * Collage_X_n, Collage_Y_n and Collage_PATH_n, with their count under COLLAGES_CNT. addCollageInfo
 * and getCollageInfo push and peek that stack, so the last image added is the current one.
 */
package com.CyvoVex.UI.FrameWork;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Stack;

public final class CollageSettings 
{
	/**
	 * Placed images in the order they were added; the top is the one getCollageInfo returns.
	 */
	private Stack<CollageImageInfo>	m_cObjCollageImages; 
	public String 	m_cBackgroundImagePath; // path of the background image
	public boolean 	m_cIsBGTransparent; // if the background is transparent.
	
	public int		m_cWidth;
	public int		m_cHeight;
	public int		m_cImageNumber;
	public boolean m_cIsItemsValid;
	
	/**
	 * Shared instance; once it is set, later getInstance calls return it whatever Context they
	 * pass.
	 */
	private static CollageSettings m_cObjCollageSettings = null;
	private Context m_cObjContext; 
	
	public static String  COLLAGE_SETTINGS_PREFERENCE_NAME = "com.CyvoVex.Collage.Settings";
	
	/**
	 * Preference key for the background image path; the other keys are written inline in the read
	 * and save methods.
	 */
	private static String COLLAGE_BACKGROUND_IMAGE_PATH = "CUSOMIMAGE_PATH";
	
	/**
	 * Background choices; this class does not read or store them itself.
	 */
	public static final int COLLAGE_BACKGROUND_OPTION_TRANSPARENT = 1;
	public static final int COLLAGE_BACKGROUND_OPTION_WHITE = 2;
	public static final int COLLAGE_BACKGROUND_OPTION_BLACK = 3;
	public static final int COLLAGE_BACKGROUND_OPTION_CUSTOMCOLOR = 4;
	public static final int COLLAGE_BACKGROUND_OPTION_IMAGE = 5;
	
	/**
	 * Opaque ARGB colours, where the high byte 0xFF is full alpha.
	 */
	public static final int COLLAGE_BACKGROUND_COLOR_BLACK = 0xFF000000;
	public static final int COLLAGE_BACKGROUND_COLOR_WHITE = 0xFFE1E1E1;
	
	public static final int COLLAGE_IMAGE_TYPE_STREACH = 1;
	public static final int COLLAGE_IMAGE_TYPE_TILE = 2;
	public static final int COLLAGE_IMAGE_TYPE_CENTER = 3;
	
	//Prevent from building this object.
	private CollageSettings(Context _cObjContext)
	{
		m_cObjContext = _cObjContext;
		m_cBackgroundImagePath = null;
		m_cObjCollageImages = new Stack<CollageImageInfo>();
		m_cIsItemsValid = false;
	}
	
	public static CollageSettings getInstance(Context _cObjContext)
	{
		if (null == m_cObjCollageSettings)
		{
			m_cObjCollageSettings = new CollageSettings(_cObjContext);
		}
		
		return m_cObjCollageSettings;
	}
	
	public void readCollageSettings()
	{
		// The preference file is fetched by name on each call; no handle is kept between read,
		// save and clear.
		SharedPreferences lObjCollagePreference = m_cObjContext.getSharedPreferences(COLLAGE_SETTINGS_PREFERENCE_NAME
				, Context.MODE_PRIVATE);
		
		m_cBackgroundImagePath = lObjCollagePreference.getString(COLLAGE_BACKGROUND_IMAGE_PATH, null);
		// With no stored count the loop below runs zero times and the stack stays empty.
		int lCnt = lObjCollagePreference.getInt("COLLAGES_CNT", 0);
		// A second read replaces the items rather than adding them again.
		m_cObjCollageImages.clear();
		
		// Index 0 is pushed first, so the entry saved last ends on top; a count of 2 pushes item 0
		// then item 1, and getCollageInfo then returns item 1.
		for (int lIndex = 0; lIndex < lCnt; lIndex++)
		{
			CollageImageInfo lCollageInfo = new CollageImageInfo();
			lCollageInfo.m_cXcordinate = lObjCollagePreference.getInt(String.format("Collage_X_%d", lIndex), 0);
			lCollageInfo.m_cYcordinate = lObjCollagePreference.getInt(String.format("Collage_Y_%d", lIndex), 0);
			// A missing path comes back as an empty string, not null.
			lCollageInfo.m_cObjImagePath = lObjCollagePreference.getString(String.format("Collage_PATH_%d", lIndex), "");
			m_cObjCollageImages.push(lCollageInfo);
		}
		
		// Absent keys give 0 and false, so a first run with no stored file leaves every size and
		// flag at zero or false.
		m_cWidth = lObjCollagePreference.getInt("WIDTH", 0);
		m_cHeight = lObjCollagePreference.getInt("HEIGHT", 0);
		m_cImageNumber = lObjCollagePreference.getInt("NUMBER", 0);
		m_cIsBGTransparent = lObjCollagePreference.getBoolean("BGTRANSPARENT", false);
		m_cIsItemsValid = lObjCollagePreference.getBoolean("IS_ITEMS_VALID", false);
	}
	
	public void saveCollageSettings()
	{
		SharedPreferences lObjCollagePreference = m_cObjContext.getSharedPreferences(COLLAGE_SETTINGS_PREFERENCE_NAME
				, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor lObjEditor = lObjCollagePreference.edit();
		lObjEditor.putString(COLLAGE_BACKGROUND_IMAGE_PATH, m_cBackgroundImagePath);
		
		// With an empty stack the count and item keys are not written.
		if ((null != m_cObjCollageImages) && (!m_cObjCollageImages.isEmpty()))
		{
			lObjEditor.putInt("COLLAGES_CNT", m_cObjCollageImages.size());
			int lIndex = 0;
			// Stack iteration runs from bottom to top, so index 0 is the oldest item, which
			// matches the order readCollageSettings pushes them back.
			for (CollageImageInfo lCollageInfo : m_cObjCollageImages)
			{
				lObjEditor.putInt(String.format("Collage_X_%d", lIndex), lCollageInfo.m_cXcordinate);
				lObjEditor.putInt(String.format("Collage_Y_%d", lIndex), lCollageInfo.m_cYcordinate);
				// lIndex is incremented only here, after its third use, so all three keys of one
				// item share one index.
				lObjEditor.putString(String.format("Collage_PATH_%d", lIndex++), lCollageInfo.m_cObjImagePath);
			}
		}
		
		lObjEditor.putInt("WIDTH", m_cWidth);
		lObjEditor.putInt("HEIGHT", m_cHeight);
		lObjEditor.putInt("NUMBER", m_cImageNumber);
		lObjEditor.putBoolean("BGTRANSPARENT", m_cIsBGTransparent);
		lObjEditor.putBoolean("IS_ITEMS_VALID", m_cIsItemsValid);
		
		// commit writes synchronously, and its boolean result is not checked.
		lObjEditor.commit();
	}
	
	/**
	 * Adds an image on top of the stack in memory only; saveCollageSettings must be called to
	 * store it.
	 */
	public void addCollageInfo(String _cObjImagePath, int _cXcordinate, int _cYcordinate)
	{
		if (null != m_cObjCollageImages)
		{
			CollageImageInfo lCollageImageInfo = new CollageImageInfo();
			lCollageImageInfo.m_cObjImagePath = _cObjImagePath;
			lCollageImageInfo.m_cXcordinate = _cXcordinate;
			lCollageImageInfo.m_cYcordinate = _cYcordinate;
			m_cObjCollageImages.push(lCollageImageInfo);
		}
	}
	
	/**
	 * Returns the most recently added collage image, or null if there is none.
	 */
	public CollageImageInfo getCollageInfo()
	{
		CollageImageInfo lRetVal = null;
		if ((null != m_cObjCollageImages) && (!m_cObjCollageImages.isEmpty()))
		{
			lRetVal = m_cObjCollageImages.peek();
		}
		
		return lRetVal;
	}
	
	/**
	 * Removes every key from the stored file; the fields and stack in memory keep their values
	 * until the next readCollageSettings.
	 */
	public void clear()
	{
		SharedPreferences lObjCollagePreference = m_cObjContext.getSharedPreferences(COLLAGE_SETTINGS_PREFERENCE_NAME
				, Context.MODE_PRIVATE);
		SharedPreferences.Editor lObjEditor = lObjCollagePreference.edit();
		lObjEditor.clear();
		lObjEditor.commit();
	}
}
