package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOVar. The map manager's progress
 * record and its database tidying record get a body: their worker state is set by the screen and
 * by its worker thread and read back, and each record is zeroed on request. So does the track
 * logger's hardware record, which an external device query fills (EngineExtDev), and the object
 * load step that the load panel waits for. Everything else keeps Robolectric's default answers.
 */
@Implements(JNIOVar.class)
public class ShadowJNIOVar {

	static VcMapManagerArg arg() {
		Object a = EngineStore.S().settings.get("MmArg");
		if (a == null) {
			a = new VcMapManagerArg();
			EngineStore.S().settings.put("MmArg", a);
		}
		return (VcMapManagerArg) a;
	}

	@Implementation
	public static synchronized void ZeroMmArg() {
		EngineStore.S().settings.put("MmArg", new VcMapManagerArg());
	}

	@Implementation
	public static void ZeroGpsHwInfo() {
		EngineExtDev.S().hw = new VcGpsHwInfo();
	}

	@Implementation
	public static VcGpsHwInfo GetGpsHwInfo() {
		return EngineStore.copyOf(EngineExtDev.S().hw);
	}

	@Implementation
	public static synchronized VcMapManagerArg GetMapManagerArg() {
		return EngineStore.copyOf(arg());
	}

	@Implementation
	public static synchronized void SetMmArgThreadFun(int state) {
		arg().bThreadRun = state;
	}

	@Implementation
	public static synchronized int GetMmArgThreadFun() {
		return arg().bThreadRun;
	}

	/** The map database tidying record (EngineMaps.reduce), kept as the map manager's is. */
	static VcDbDataReductionArg ddrArg() {
		return (VcDbDataReductionArg) EngineStore.S().settings.computeIfAbsent("DdrArg", k -> new VcDbDataReductionArg());
	}

	@Implementation
	public static synchronized void ZeroDdrArg() {
		EngineStore.S().settings.put("DdrArg", new VcDbDataReductionArg());
	}

	@Implementation
	public static synchronized VcDbDataReductionArg GetDbDataReductionArg() {
		return EngineStore.copyOf(ddrArg());
	}

	@Implementation
	public static synchronized void SetDdrArgThreadFun(int state) {
		ddrArg().bThreadRun = state;
	}

	@Implementation
	public static synchronized int GetDdrArgThreadFun() {
		return ddrArg().bThreadRun;
	}

	@Implementation
	public static void SetDdrArgMapType(int mapType) {
		EngineStore.setSetting("DdrMapType", mapType);
	}

	/**
	 * The object load step: the stand-in's object store lives in memory, so its objects are loaded
	 * (LOAD_STEP_DONE) once the engine has its data path; before that no step is reported.
	 */
	@Implementation
	public static int GetLoadObjStep() {
		return EngineStore.S().dataPath != null ? ErrorCodes.LOAD_STEP_DONE : 0;
	}

	/** The count of objects an import has read so far, raised by the file readers. */
	@Implementation
	public static void SetCntAddImpex(int n) {
		synchronized (EngineImpex.class) {
			EngineStore.setSetting("CntAddImpex", n);
		}
	}

	@Implementation
	public static int GetCntAddImpex() {
		synchronized (EngineImpex.class) {
			return EngineStore.intSetting("CntAddImpex", 0);
		}
	}

	@Implementation
	public static void SetExitFlagImpex(int flag) {
		EngineStore.setSetting("ExitFlagImpex", flag);
	}

	/**
	 * Compacting the configuration database: the stand-in's file is not rewritten, so its size
	 * before is its size after; a missing file is an error.
	 */
	@Implementation
	public static void DbCfgVacuum() {
		VcCfgdbVacuumStatus s = new VcCfgdbVacuumStatus();
		java.io.File f = new java.io.File(String.valueOf(EngineStore.S().dataPath), "ocfg.odb");
		s.nOldDbSize = s.nNewDbSize = f.length();
		s.iErrorFlag = f.isFile() ? 0 : 1;
		s.strErr = f.isFile() ? null : EngineStore.utf8(f.getPath());
		EngineStore.setSetting("CfgVacuum", s);
	}

	@Implementation
	public static void ZeroCfgdbVacuum() {
		EngineStore.setSetting("CfgVacuum", new VcCfgdbVacuumStatus());
	}

	@Implementation
	public static VcCfgdbVacuumStatus GetCfgVacuum() {
		return EngineStore.setting("CfgVacuum", VcCfgdbVacuumStatus.class);
	}

	@Implementation
	public static int GetExitFlagImpex() {
		return EngineStore.intSetting("ExitFlagImpex", 0);
	}

	// ---- map download progress (EngineMaps) ----

	@Implementation
	public static void GetDownloadStatu(MapDownStatus status) {
		EngineMaps.status(status);
	}

	@Implementation
	public static void SetDownloadStep(int step) {
		EngineMaps.setStep(step);
	}
}
