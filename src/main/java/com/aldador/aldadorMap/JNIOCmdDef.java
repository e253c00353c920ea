package com.aldador.aldadorMap;

/**
 * Error codes that a server command reply carries.
 */
public class JNIOCmdDef {
	public static final int E_NO_ACCOUNT = 1;
	public static final int E_NEED_BIND = 2;
	public static final int E_COIN_NOT_ENOUGH = 3;
	public static final int E_NOB_NOT_EN = 4;
}
