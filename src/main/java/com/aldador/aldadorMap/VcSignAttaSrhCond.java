package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Holds a type, name bytes, tmBegin/tmEnd and two arrays whose counts nList and nAtta are
 * separate, unchecked fields.
 */
class VcSignAttaSrhCond implements Serializable{

	int iType;
	byte strName[];
	int tmBegin;
	int tmEnd;
	int nList;
	int pdwList[];
	int nAtta;
	long pidAtta[];
};
