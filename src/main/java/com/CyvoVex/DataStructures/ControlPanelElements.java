package com.CyvoVex.DataStructures;

import android.content.Context;

import java.util.HashMap;

/*
 * Contains information about the actions possible on a image.
 * e.g. Desaturate, Enhance, Flip , Rotate, etc.
 */
public final class ControlPanelElements extends HashMap<String, String>{
	
	private static final long serialVersionUID = -9103076648966348460L;
	public int	m_cControlID; // a unique id associated with a control.
	public static String CONTROL_PANEL_IMAGE_ID = "IMAGE_ID"; 
	public static String CONTROL_PANEL_STRING_ID = "STRING_ID";
	
		/**
		 * Stores the image resource id and, when given, the resolved string for a control.
		 */
		public ControlPanelElements(int _cObjControlImage, int _cObjControlString,Context _cObjContext, int _cControlID){
			m_cControlID = _cControlID;
			// The image resource id is kept as its decimal text.
			put(CONTROL_PANEL_IMAGE_ID, String.valueOf(_cObjControlImage));
			// Resource ids are positive, so zero or less means no label: STRING_ID is then never
			// stored and get(CONTROL_PANEL_STRING_ID) returns null.
			if (_cObjControlString > 0)
				put(CONTROL_PANEL_STRING_ID, _cObjContext.getResources().getString(_cObjControlString));
		}
}
