/*
 * Quick favorite defaults: flags, group id, show level, overlay index, picture, comment and text
 * type.
 */
package com.aldador.aldadorMap;

class VcQuickFavAttr
{
	int iEmptyName;
	int iQuickEdit;
	int idGroup;
	int iShowLevel;
	int iOverlayIdx;
	VcSignPic pic;
	byte[] strComment;
	int iTxtType;
}
