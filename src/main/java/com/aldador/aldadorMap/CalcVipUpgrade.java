/*
 * Plain holder of three int fields, a type code and two values, with no behaviour.
 */
package com.aldador.aldadorMap;

class CalcVipUpgrade {
    int iVipType;
    int iNeedValue;
    int iMyValue;
}
