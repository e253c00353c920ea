/*
 * NewUcObject returns a long that the per-object calls take back as pObjUc, next to type-indexed
 * queries. To Java that long is only a number, so the garbage collector never frees what it refers
 * to; DelUcObject takes the same long.
 */
package com.aldador.aldadorMap;

public abstract class JNIOUnitConv {
	public static native long NewUcObject(int nTypeValue);
	public static native void DelUcObject(long pObjUc);
	public static native int GetUcObjCnt(int nTypeValue);
	public static native String GetUcTypeName(int nType);
	public static native String GetUcObjName(int nTypeValue, int nIndex);
	public static native int GetDefautUcObjType(int nTypeValue);
	public static native String GetUcValueS(long pObjUc, int nTypeValue);
	public static native double GetUcValueF(long pObjUc, int nTypeValue);
	public static native boolean SetUcValueS(long pObjUc, int nTypeValue, String pName);
	public static native boolean SetUcValueF(long pObjUc, int nTypeValue, double fValue);

}
