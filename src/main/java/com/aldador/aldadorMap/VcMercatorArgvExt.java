/*
 * Attaches a byte-array name to one VcMercatorArgv parameter set.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMercatorArgvExt implements Serializable
{
	private static final long serialVersionUID = 8222676378085421425L;
	byte []strName;
	VcMercatorArgv argv;
}
