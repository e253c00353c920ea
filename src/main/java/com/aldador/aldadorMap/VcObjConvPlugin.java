/*
 * Serializable plugin description: plugin and conversion types, a list of extension byte strings,
 * a name, script bytes, a mode and a parameter.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcObjConvPlugin implements Serializable
{
	private static final long serialVersionUID = -124054713541128659L;
	int iPluginType;
	int iConvType;
	byte[][] strExtType;
	byte[] strName;
	byte[] pstrScript;
	int iMode;
	int iParam;
}
