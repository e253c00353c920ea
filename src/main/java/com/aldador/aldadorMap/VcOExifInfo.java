/*
 * Holds photo EXIF values as plain fields: a load flag, path and name bytes, times, size and
 * orientation, and camera make and model. It also holds exposure settings, coordinates, comment
 * and XP tag strings.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcOExifInfo {
	int iLoadOK;
	byte[] strPath;
	byte[] strFullPath;
	byte[] strName;
	int dwCTime;
	int dwMTime;
	int iAlt;
	int nWidth;
	int nHeight;
	int bOrientation;
	int dwDateTime;
	byte[] strMake;
	byte[] strModel;
	float fApertureFNumber;
	float fExposureTime;
	int nISOequivalent;
	int nFocalLength;
	double dLng;
	double dLat;
	int szOfComent;
	byte[] pStrComent;
	byte[] strXpTitle;
	byte[] strXpAuthor;
	byte[] strXpSubject;
	byte[] strXpKeyword;
	int nbKeyword;
	int nFocalplaneXRes;
	int nFocalplaneYRes;
	float fSize;
}
//ANDROID_ERASE_END
