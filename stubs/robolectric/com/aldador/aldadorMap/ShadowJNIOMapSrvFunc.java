package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOMapSrvFunc. The show-level check
 * and the shown state of objects in the object store get bodies; the rest keeps Robolectric's
 * default answers.
 */
@Implements(JNIOMapSrvFunc.class)
public class ShadowJNIOMapSrvFunc {

	/** Called as (minimum level, maximum level): the maximum may not lie below the minimum. */
	@Implementation
	public static boolean CheckObjShowLevel(int min, int max) {
		return max >= min;
	}

	/**
	 * With state -1 reports an object's shown state: 0 hidden, 1 shown, 3 a folder partly shown.
	 * Any other state sets it (0 and 2 hide, others show) and is returned.
	 */
	@Implementation
	public static int SetMapObjBufShowState(long buf, int type, int state) {
		EngineStore.Obj o = EngineStore.byHandle(buf, EngineStore.BUF);
		if (o == null) {
			return 0;
		}
		if (state >= 0) {
			ShadowJNIOMapSrv.hide(o, state == 0 || state == 2, true);
			return state;
		}
		return shown(o);
	}

	/**
	 * The count of failed core starts kept under a data path: OPT_GET reads it, OPT_INC and OPT_DEC
	 * change it by one, OPT_DEL clears it; the count after the operation is returned.
	 */
	@Implementation
	public static int HandleCorePanicTimes(String key, int opt) {
		String name = "CorePanicTimes:" + key;
		int n = EngineStore.intSetting(name, 0);
		if (opt == ShadowJNIODef.PANIC_INC) {
			n++;
		} else if (opt == ShadowJNIODef.PANIC_DEC) {
			n = Math.max(0, n - 1);
		} else if (opt == ShadowJNIODef.PANIC_DEL) {
			n = 0;
		}
		EngineStore.setSetting(name, n);
		return n;
	}

	private static int shown(EngineStore.Obj o) {
		if (o.hidden) {
			return 0;
		}
		for (Integer c : o.children) {
			EngineStore.Obj child = EngineStore.get(c);
			if (child != null && shown(child) != 1) {
				return 3;
			}
		}
		return 1;
	}
}
