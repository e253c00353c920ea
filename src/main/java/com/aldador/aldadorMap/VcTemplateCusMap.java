package com.aldador.aldadorMap;

/**
 * Holds an exist flag that starts false, name bytes and an int id.
 */
class VcTemplateCusMap{
	boolean exist;
	byte name[];
	int id;
}
