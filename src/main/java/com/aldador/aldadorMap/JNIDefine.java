package com.aldador.aldadorMap;

/**
 * The relation project file type (numbered as DefVal describes) and the results of a company
 * favourite action.
 */
public class JNIDefine {
	public static final int OKEXRELATE_PROJ_FILE = 6;

	public static final int Mobile_CMD_Action_FAILED = 1;
	public static final int Mobile_CMD_Action_SELF = 2;
	public static final int Mobile_CMD_GetActionInfoText = 3;
}
