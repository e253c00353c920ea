/*
 * Holds one device-add request; UnitAddActivity fills it and passes it to
 * JNIOMapLib.SendAddUnitCmd.
 */
package com.aldador.aldadorMap;

/*
 * 类似于c语言的结构体，只让它有个name，相当于一个struct
 */
class UnitAdd {
	long idUnit;
	int iType;
	byte[] strUname;
	byte[] strBindTel;
}
