/*
 * Serializable projection and datum parameters: coordinate system, projection and band selectors,
 * conversion mode and type, ellipsoid long half axis and inverse flattening, projection scale,
 * base latitude and meridian, the fDx to fDk conversion values, unit and extra factors, and east
 * and north offsets.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMercatorArgv implements Serializable
{
	private static final long serialVersionUID = -6648296315946059565L;
	int iCoordType;//坐标系
	int iFixedProj;//投影方式	
	int iBandCode;	
	int iOffsetLl;
	int iConvMode;//内置还是扩展
	int iConvType;//是否转换参数
	boolean bUseOffset;//是否加假东/北
	double fLongHalfAxis;//长半轴
	/**
	 * Stored as the inverse, so a value of 298.257 gives a flattening of 1/298.257, about 0.00335.
	 */
	double fOblatenessInverse;//扁率倒数	
	double fPrjScale;
	double fLatBaseline;
	double fMeridian;
	double fDx;
	double fDy;
	double fDz;
	double fOffsetX;
	double fOffsetY;
	double fOffsetZ;
	double fRx;
	double fRy;
	double fRz;
	double fDk;
	
	double fToMeter;
	double fDt;
	double fKk;
	double fEastOffset;
	double fNorthOffset;
}
