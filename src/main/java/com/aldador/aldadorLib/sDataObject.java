/*
 * Serializable holder of one int, long, boolean and String. The factory sets only the int and the
 * boolean, leaving lData at 0 and sData null. The fixed serialVersionUID keeps serialized forms
 * readable while the fields stay the same.
 */
package com.aldador.aldadorLib;

import java.io.Serializable;

public class sDataObject implements Serializable {
	private static final long serialVersionUID = 4653763663552565260L;
	public int iData;
	public long lData;
	public boolean bData;
	public String sData;
	public static sDataObject dataObjectWithIb(int iData,boolean bData) {
		sDataObject dataObject = new sDataObject();
		dataObject.iData = iData;
		dataObject.bData = bData;		
		return dataObject;
	}
}
