/*
 * Serializable holder of one int, one long and one byte value, with no behavior.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//ANDROID_ERASE_BEGIN

class VcMyMixData implements Serializable
{
	private static final long serialVersionUID = -4763167625625367968L;
	int iData;
	long llData;
	byte bData;
}

//ANDROID_ERASE_END
