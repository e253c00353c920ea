package com.aldador.aldadorMap;

/**
 * Holds station marking settings: strHead bytes, text and line colors, mark distance, length and
 * text height, interval values, int b-flags, and begin and end distances stored as dDistBegin,
 * dDistEnd, m_dBegin2 and m_iBegin1.
 */
class VcTrackStationSet{
	byte strHead[];
	int dwTextClr;
	int dwLineClr;
	double dMarkDist;
	double dMarkLen;
	double dTextHei;
	int iSubStation;
	int iInterval;
	int bMarkSide;
	int bMarkType;
	int bMarkPosition;
    int bShowStaPreName;
    int bKmStation;
    int bShowAlt;
    int bGetFromModel;
    double dDistEnd;
    double m_dBegin2;
    int m_iBegin1;
    double dDistBegin;
    int bTextAlign;
};
