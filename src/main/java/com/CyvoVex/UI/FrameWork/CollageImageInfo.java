package com.CyvoVex.UI.FrameWork;

/*
 * Data structure to hold information about the image being collaged.
 */
public final class CollageImageInfo
{
	public String	m_cObjImagePath; //Path of the image
	/**
	 * X and Y position of this image within the collage.
	 */
	public int		m_cXcordinate;
	public int		m_cYcordinate;
}
