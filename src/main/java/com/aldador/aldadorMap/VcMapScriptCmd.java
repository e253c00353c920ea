/*
 * Serializable command entry that ties a command id and version to a track id, with its arguments
 * held both as a long address value and as a byte array.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMapScriptCmd implements Serializable
{
	int iCmdID;
	int iCmdVersion;	
	int bTmp;
	int bTmp2;
	int dwTrackID;
	long pCmdArgv;//命令参数数据的指针
	byte []sArgv;
	
}
