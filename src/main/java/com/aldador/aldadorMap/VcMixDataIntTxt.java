/*
 * Serializable pair of one int and one string.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMixDataIntTxt implements Serializable
{
	private static final long serialVersionUID = -272116855054888039L;
	int iData;
	String strData;
}
