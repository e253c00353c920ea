/*
 * Declares static native getters, setters and Zero calls, and the class has no fields, so every
 * value read or written here lives on the native side and is shared by all Java callers. Paired
 * calls use matching types, such as SetProgressImpex taking a double and GetProgressImpex
 * returning one, or SetRepairResult and GetRepairResult on an int.
 */
package com.aldador.aldadorMap;

public abstract class JNIOVar {
	public static native VcMapManagerArg GetMapManagerArg();
	public static native int GetStepCnt();
	public static native int GetLoadObjStep();
	public static native int GetRepairResult();
	public static native int GetMmArgThreadFun();
	public static native void ZeroMmArg();
	public static native void DbCfgVacuum();	
	public static native VcCfgdbVacuumStatus GetCfgVacuum();	
	public static native void SetMmArgExitFlag(int nValue);	
	public static native void SetDownloadStep(int nValue);
	/**
	 * Returns void, so a result can reach Java through this call only if native code writes into
	 * the fields of pMapDownStatu.
	 */
	public static native void GetDownloadStatu(MapDownStatus pMapDownStatu);
	public static native void SetProgressImpex(double ProgressImpex);
	public static native void SetCntAddImpex(int cntAddImpex);	
	public static native void SetRepairResult(int ret);
	public static native int GetExitFlagImpex();
	public static native void SetExitFlagImpex(int ExitFlagImpex);
	public static native void SetMmArgThreadFun(int i);
	public static native int GetCntAddImpex();
	public static native double GetProgressImpex();
	public static native int GetDdrArgThreadFun();
	public static native void SetMapManagerArg(int nMapType, int nState);
	public static native VcGpsHwInfo GetGpsHwInfo();
	public static native void SetDdrArgThreadFun(int i);	
	public static native void SetDdrArgMapType(int nMapType);
	public static native void SetDdrArgMode(int wMode);	
	public static native void ZeroDdrArg();
	public static native float GetfStepPer( );	
	public static native VcDbDataReductionArg GetDbDataReductionArg();
	public static native void ZeroGpsHwInfo(); 	
	public static native long GetUpgradeLen();	
	public static native void ZeroCfgdbVacuum();
}
