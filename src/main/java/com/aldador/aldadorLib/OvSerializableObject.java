/*
 * Stores any object in a Bundle by wrapping it in a Serializable holder. It can be read back
 * untyped or checked against a requested class.
 */
package com.aldador.aldadorLib;

import android.os.Bundle;

import java.io.Serializable;

public class OvSerializableObject implements Serializable {
	private static final long serialVersionUID =449035127804093749L;//long类型
	
	public OvSerializableObject(Object DataArray){
		this.oData=DataArray;
	}
	public Object oData;
	public Serializable saData;
	
	static public Object getSerializableData(Bundle bn,String key)
	{
		Serializable SL=bn.getSerializable(key);
    	if(SL!=null && SL instanceof OvSerializableObject)
    	{
    		return((OvSerializableObject)SL).oData;
    	}
    	return null;
	}
	static public void putSerializableData(Bundle bn,String key,Object DataArray)
	{
		bn.putSerializable(key,new OvSerializableObject(DataArray));
	}
	
	static public <T> T getSerializableData(Bundle bn,String key,Class<T> clazz)
	{
		// Null comes back when the key is absent, holds no wrapper, or wraps an object that is not
		// an instance of clazz, so the cast below cannot throw.
		Object o = getSerializableData(bn,key);
    	if( o == null )return null;
    	if( !clazz.isInstance(o) )return null;
    	return clazz.cast(o);
	}
}
