package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * No declared UID; changing the fields alters the computed one.
 */
@SuppressWarnings("serial")
class VcVectorFloat implements Serializable{
	float x,y,z;
};
