/*
 * Plain holder of three byte-array fields and one int, with no behavior.
 */
package com.aldador.aldadorMap;

class TelecomProduct {
    byte[] strPid,strAppID,strAppKey;
    int ob;
}
