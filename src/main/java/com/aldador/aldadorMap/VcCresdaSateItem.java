/*
 * Holds a byte-array strSate with the ints iSateId and iLevel.
 */
package com.aldador.aldadorMap;

class VcCresdaSateItem {
	byte[] strSate;
	int iSateId;
	int iLevel; //从卫星列表获得层级
}
