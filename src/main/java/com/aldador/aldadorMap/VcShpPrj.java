/*
 * Carries map projection parameters (false easting and northing, scale factor, latitude of origin,
 * central meridian, inverse flattening, semimajor axis, prime meridian, angular and linear units)
 * plus strPrjName bytes.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcShpPrj implements Serializable{
	private static final long serialVersionUID = 4891012832452749887L;

	int iType;
	double dFalse_Easting;
	double dFalse_Northing;
	double dScale_Factor;
	double dLatitude_Of_Origin;
	double dCentral_Meridian;
	double dInverse_Flattening;
	double dSemimajor_axis;
	double dPrime_Meridian;
	double dAngular_Unit;
	double dLinear_Unit;
	byte strPrjName[];
	
};
