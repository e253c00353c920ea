package com.aldador.aldadorMap;

class VcExtDeviceShowInfo
{
	long id;
	byte[] strName;
	int iSignIdx;
	/**
	 * Bits combine. For example, 3 means the device is shown from the track and also in the device
	 * list.
	 */
	int iShowFlag; //bit0:show from track bit1:show in Dev List
};
