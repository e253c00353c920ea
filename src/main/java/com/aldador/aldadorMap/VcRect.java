/*
 * Integer rectangle given by its left, top, right and bottom edges.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcRect
{
    int left;
    int top;
    int right;
    int bottom;
}

//ANDROID_ERASE_END
