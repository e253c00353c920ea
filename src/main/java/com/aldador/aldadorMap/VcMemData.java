/*
 * Serializable memory block described by an address value and its length, plus a string field.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMemData implements Serializable//内存数据块	
{
	private static final long serialVersionUID = 7837852801953106556L;
	long pData;
	int nDataLen;
	String sData;
}
