package com.aldador.aldadorMap;

/**
 * One registration of a command callback: the unique id handed to the native side, the command
 * type, the object that receives the result, and the sub type and parameter it was registered
 * with.
 */
class CmdContext {
	final long id;
	final int cmdType;
	final Object target;
	final int subType;
	final long param;

	CmdContext(long id, int cmdType, Object target, int subType, long param) {
		this.id = id;
		this.cmdType = cmdType;
		this.target = target;
		this.subType = subType;
		this.param = param;
	}
}
