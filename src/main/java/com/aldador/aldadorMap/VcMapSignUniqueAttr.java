/*
 * Subset of sign attributes: event, click flag, distance, picture and text type settings.
 */
package com.aldador.aldadorMap;

class VcMapSignUniqueAttr
{
	VcMapSignEvent event;
	int bClickEvent;
	float fDist;
	VcSignPic signPic;
	int iTxtType;
	int iTxtShowStaSet;
}
