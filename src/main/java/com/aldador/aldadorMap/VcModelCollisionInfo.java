/*
 * Collision settings: check box size vector, skip height, an on/off flag and a gravity value.
 */
package com.aldador.aldadorMap;

class VcModelCollisionInfo
{
	VcRVector rvCheckBoxSize;
	double dSkipCollisionHeight;//限制最大可进入的碰撞物高度，值为海拔高度
	boolean bCollisionCheck;
	double dGravityValue;

}
