/*
 * Groups search fields with no behavior: counts, indices, a unit array, a byte array and a
 * position.
 */
package com.aldador.aldadorMap;

class SearchClass {
    int nClass;
    SearchClassUnit[] scu;

    int iCurrentGet;
    int iPageNo;

    int iLevel;
    int iTotalRec;
    int iSrhPid;
    int iNearDist;
    byte utf8Srh[];
    int bFirstGetLatLng;
    VcLatLngLv llSearch;
};
