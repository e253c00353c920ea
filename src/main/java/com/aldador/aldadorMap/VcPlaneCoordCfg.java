/*
 * Serializable plane coordinate setup that combines a VcOvCoordCenter origin, a coordinate type
 * and mercator arguments. Its hemisphere, UTM zone and projection name fields each apply only to
 * the coordinate type noted on them.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

//ANDROID_ERASE_BEGIN

class VcPlaneCoordCfg implements Serializable
{
	VcOvCoordCenter ovCoordCenter;
	int iCoordType;
	VcMercatorArgv maCfg;
	int iHemisphere;	// 0-北半球，1-南半球(iCoordType=2时有用)
	int iUtmZone;		// 0-自动，1-60（iCoordType=2时有用）
	byte[] strOvRelProjName;	// 储的是lpThis对应的Name (iCoordType=3时有用)
}

//ANDROID_ERASE_END
