/*
 * Wraps an array of Serializable values in one Serializable holder, so a whole array can be put
 * under a single Bundle key and read back with the matching getter.
 */
package com.aldador.aldadorLib;

import android.os.Bundle;

import java.io.Serializable;

public class OvSerializableArray implements Serializable {
	private static final long serialVersionUID =449035127804093749L;//long类型
	
	public OvSerializableArray(Serializable[] DataArray){
		this.sa=DataArray;
	}
	public Serializable[] sa;
	
	static public Serializable[] gettSerializableArray(Bundle bn,String key)
	{
		// A missing key or a value that is not this wrapper both give null rather than an
		// exception.
		Serializable SL=bn.getSerializable(key);
    	if(SL!=null && SL instanceof OvSerializableArray)
    	{
    		return((OvSerializableArray)SL).sa;
    	}
    	return null;
	}
	
	static public void putSerializableArray(Bundle bn,String key,Serializable[] DataArray)
	{
		bn.putSerializable(key,new OvSerializableArray(DataArray));
	}
}
