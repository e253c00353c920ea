/*
 * Serializable pair of one int and two strings, with no declared serialVersionUID.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMixDataInt1Txt2 implements Serializable
{
	int iData;
	String strData1;
	String strData2;
}
