/*
 * Groups a VcSignPic with int display fields and a byte-array strComment.
 */
package com.aldador.aldadorMap;

class VcCameraSignAttr {
	VcSignPic pic;
	int iShowLevel;
	int iTxtType;
	byte[] strComment;
	int iOverlayIdx;
	int idGroup; //观测点的组id
}
