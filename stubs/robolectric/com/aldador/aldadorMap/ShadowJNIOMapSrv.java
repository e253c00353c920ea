package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIOMapSrv.class)
public class ShadowJNIOMapSrv {
	@Implementation
	public static int DbGetCfgInt(byte[] szKey, int defVal) {
		return defVal + 1;
	}
}
