/*
 * Holds the save format, the signature-use choice and the signature file path as one shared object
 * backed by a private SharedPreferences file. getInstance creates it on first use, and the
 * constructor sets defaults before readSettings replaces them with any stored values. Callers
 * change the public fields and call saveSettings to write them back, while resetSignature deletes
 * the signature file and saves the cleared path.
 */
package com.CyvoVex.UI.FrameWork;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public final class CyvoVexSettings 
{
	/**
	 * Holds SAVE_FORMAT_JPG or SAVE_FORMAT_PNG, with JPG as the default.
	 */
	public	int		m_cSaveImageFormat; //Jpg or Png
	/**
	 * One of the USE_SIGN_ constants, with USE_SIGN_NEVER as the default.
	 */
	public	int		m_cUseSignatureCond; // When to use the sign ?? Never, in all images, Ask at every image
	public	String	m_cSignaturePath;
	
	private Context m_cObjContext;
	
	private static String SETTINGS_PREFERENCE_NAME = "com.CyvoVex.Standard.Settings";
	public  static String SETTINGS_PREFERENCE_SIGNATURE_NAME = "SIGNATURE";
	public  static String SETTINGS_PREFERENCE_SAVE_IMAGE_AS = "SAVE_FORMAT";
	public  static String SETTINGS_PREFERENCE_USE_SIGNATURE = "USE_SIGNATURE";
	
	public static final int SAVE_FORMAT_JPG = 1;
	public static final int SAVE_FORMAT_PNG = 2;
	
	public static final int USE_SIGN_IN_ALL_IMAGES = 1;
	public static final int USE_SIGN_NEVER = 2;
	public static final int USE_SIGN_ASK = 3;
	
	/**
	 * Created once; the Context of the first getInstance call is the one kept.
	 */
	private static CyvoVexSettings m_cTheInstance = null;
	
	private  CyvoVexSettings(Context _cObjContext)
	{
		m_cObjContext = _cObjContext;
		// These match the defaults readSettings falls back to, so a first run with no stored file
		// gives JPG, never sign and no path.
		m_cSaveImageFormat = SAVE_FORMAT_JPG;
		m_cUseSignatureCond = USE_SIGN_NEVER;
		m_cSignaturePath = null;
		
		//Read the current settings.
		readSettings();
	}
	
	/*
	 * Returns the single shared instance, creating it on first use.
	 */
	public static CyvoVexSettings getInstance(Context _cObjContext)
	{
		if (null == m_cTheInstance)
		{
			m_cTheInstance = new CyvoVexSettings(_cObjContext);
		}
		
		return m_cTheInstance;
	}

	/**
	 * Every field is replaced from the file or its default, so any unsaved changes to the fields
	 * are lost.
	 */
	public void readSettings()
	{
		SharedPreferences lObjPreference = m_cObjContext.getSharedPreferences(SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		m_cSaveImageFormat = lObjPreference.getInt(SETTINGS_PREFERENCE_SAVE_IMAGE_AS, SAVE_FORMAT_JPG);
		m_cUseSignatureCond = lObjPreference.getInt(SETTINGS_PREFERENCE_USE_SIGNATURE, USE_SIGN_NEVER);
		m_cSignaturePath = lObjPreference.getString(SETTINGS_PREFERENCE_SIGNATURE_NAME, null);
		
	}
	
	public void saveSettings()
	{
		SharedPreferences lObjPreference = m_cObjContext.getSharedPreferences(SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor lPreferenceEditor = lObjPreference.edit();
		
		lPreferenceEditor.putInt(SETTINGS_PREFERENCE_SAVE_IMAGE_AS, m_cSaveImageFormat);
		lPreferenceEditor.putInt(SETTINGS_PREFERENCE_USE_SIGNATURE, m_cUseSignatureCond);
		// A null path removes the key from the file, so a later read returns null.
		lPreferenceEditor.putString(SETTINGS_PREFERENCE_SIGNATURE_NAME, m_cSignaturePath);
		
		lPreferenceEditor.commit();
	}
	
	/**
	 * Deletes the stored signature file, if any, and clears its saved path.
	 */
	public void resetSignature()
	{
		// With no path set, nothing is deleted but the settings are still saved.
		if (null != m_cSignaturePath)
		{
			File lObjSignatureFile = new File(m_cSignaturePath);
			if (lObjSignatureFile.exists())
			{
				lObjSignatureFile.delete();
			}
		}
		m_cSignaturePath = null;
		// Saving here also writes the other two fields as they stand in memory.
		saveSettings(); 
	}
}
