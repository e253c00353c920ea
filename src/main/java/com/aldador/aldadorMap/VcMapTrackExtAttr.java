/*
 * Groups a track's custom ints, extra strings and show-type settings into one object.
 */
package com.aldador.aldadorMap;

class VcMapTrackExtAttr
{
	VcMapTrackCustomAttr cusAttr;
	VcMapTrackExtStr extStr;
	VcMapTrackShowTypeAttr showAttr;
}
