/*
 * Projection parameters: a name bytes field plus two doubles, a and rf.
 */
package com.aldador.aldadorMap;

class VcProjArgs
{
	byte[] name;
	double a;	// 第一个参数
	double rf;	// 第二个参数或倒扁率	
}
