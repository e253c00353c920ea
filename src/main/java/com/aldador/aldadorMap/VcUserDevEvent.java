package com.aldador.aldadorMap;

/**
 * Holds user and device ids, iEvent, altitude, two times, speed, a lat/lng pair, the bGcj02 byte
 * and strInfo bytes.
 */
class VcUserDevEvent {
	
	long idUser;
	long idDev;
	int iEvent;
	int iAlt;
	int tmLl;
	int tmCreate;
	int iSpeed;
	double dLat;
	double dLng;
	byte bGcj02;
	byte strInfo[];
};
