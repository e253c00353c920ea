/*
 * Serializable holder of eight float components, each 0.0 until assigned.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeVector implements Serializable
{
	float z;
    float s;
    float t;
    float x;
    float y;
    float fx;
    float fy;
    float fz;
};
