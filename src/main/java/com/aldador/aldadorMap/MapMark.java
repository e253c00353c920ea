/*
 * Holds one named map mark: a position, an optional bitmap icon, a remark that defaults to an
 * empty string, and an integer style, with one constructor for each combination of fields callers
 * set.
 */
package com.aldador.aldadorMap;

import android.graphics.Bitmap;

class MapMark {
    int posX, posY;
    Bitmap icon;
    String name, remark = "";
    int style;

    /**
     * Only this constructor gives style a default, 23; the position stays at 0,0 and the icon
     * stays null.
     */
    MapMark(String name) {
        this.name = name;
        style = 23;
    }

    MapMark(String name, int style) {
        this.name = name;
        this.style = style;
    }

    MapMark(String name, String remark, int style) {
        this.name = name;
        this.remark = remark;
        this.style = style;
    }

    MapMark(int posX, int posY, String name, int style) {
        this.posX = posX;
        this.posY = posY;
        this.name = name;
        this.style = style;
    }

    MapMark(int posX, int posY, String name, Bitmap icon, int style) {
        this.posX = posX;
        this.posY = posY;
        this.name = name;
        this.icon = icon;
        this.style = style;
    }
}
