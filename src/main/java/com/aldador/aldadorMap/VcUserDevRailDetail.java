package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Gives a VcUserDevRail a name in strName bytes; both classes are Serializable, so they serialize
 * together.
 */
class VcUserDevRailDetail implements Serializable{
	private static final long serialVersionUID = -3479108120380046547L;
	byte strName[];
	VcUserDevRail udr;
};
