/*
 * Plain record for one cell: its mcc, mnc, lac and cid, a radio type label, and an asu level that
 * counts only once signalValid is set.
 */
package com.aldador.locate;

class CellRecord {
    int mcc;
    int mnc;
    int lac;
    int cid;

    int asuLevel = 0; //# 信号强度 (asu).
    boolean signalValid = false;
    String radioType;

    public CellRecord(int mcc, int mnc, int lac, int cid, String radioType)
    {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.radioType = radioType;
    }
}
