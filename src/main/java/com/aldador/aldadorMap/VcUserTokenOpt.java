package com.aldador.aldadorMap;

class VcUserTokenOpt{

	long idUser;
	int iOptFlag;
	byte strUser[];
	/**
	 * strToken is a plain mutable array; anyone holding it can change it.
	 */
	byte strToken[];
	long idMac;
	int iType;
	int tmValid;
	long idRnd;
};
