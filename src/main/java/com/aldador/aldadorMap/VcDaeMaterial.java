/*
 * Serializable record of four VcDaeFloat4 values, fShininess, the float array fret, two int ids
 * and one byte flag.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcDaeMaterial implements Serializable {
	VcDaeFloat4 f4Ambient;
	VcDaeFloat4 f4Diffuse;
	VcDaeFloat4 f4Specular;
	VcDaeFloat4 f4Emission;
	float fShininess;
	float fret[];
	int idTex; //纹理ID
	int idMaterial; //对应的材质ID
	byte bUseDefaultClrFlag;
}
