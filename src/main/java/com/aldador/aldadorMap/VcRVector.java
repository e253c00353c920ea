package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * A vector of three doubles, such as a 3D model's origin, a direction or a box size.
 */
class VcRVector implements Serializable {
	double x, y, z;
}
