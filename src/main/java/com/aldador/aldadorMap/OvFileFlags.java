package com.aldador.aldadorMap;

/**
 * File types of shape fill patterns, a picture or a CAD pattern, in the numbering that DefVal
 * describes.
 */
public class OvFileFlags {
	public static final int eExtsShapeFillPic = 4;
	public static final int eExtsShapeFillCad = 5;
}
