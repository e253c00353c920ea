package com.aldador.aldadorMap;

/**
 * Holds idUser, iStatus and strTel bytes as plain fields.
 */
class VcUserBindTel{
	long idUser;
	int iStatus;
	byte strTel[];
};
