/*
 * Plain data holder with an integer type, a three-float vector and a label.
 */
package com.aldador.aldadorMap;

class ItemHolder {
    int type;
    float[] vector = new float[3];
    String label;
}
