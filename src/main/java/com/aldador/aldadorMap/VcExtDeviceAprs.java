/*
 * Serializable record: id, lpFnd with its count nFnd, an auto-report interval in minutes, and
 * lpThis.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcExtDeviceAprs implements Serializable
{
	private static final long serialVersionUID = 3531779727417986202L;

	long id;
	long lpFnd;
	int nFnd;
	int iPosAutoReportIntervalMin;
	long lpThis;
};
