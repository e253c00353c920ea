/*
 * Serializable record of four float fields, with no explicit serialVersionUID.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeFloat4 implements Serializable {
	float r;
	float g;
	float b;
	float a;
}
