/*
 * Serializable display settings. The constructor turns shape loading and text on and sets font
 * size 24 and alpha 50.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcOsmConfig implements Serializable
{
	private static final long serialVersionUID = -4897334844893049570L;
	boolean bLoadShape;
	int iFontSize;
	int iAlpha;
	boolean bShowTxt;
	VcOsmConfig()
	{
		super();
		this.bLoadShape = true;
		this.iFontSize = 24;
		this.iAlpha = 50;
		this.bShowTxt = true;
	}
}
