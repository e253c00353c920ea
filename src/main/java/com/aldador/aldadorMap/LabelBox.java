/*
 * Holds the position, size, padding, text and display state of one drawn label as plain mutable
 * fields.
 */
package com.aldador.aldadorMap;

class LabelBox {
    float top;
    float left;
    float right;
    float bottom;
    float width;
    float height;
    float paddingLeft;
    float paddingTop;
    float scaleX;
    float scaleY;
    String text;
    int textColor;
    long timeStamp;
    boolean selected = false;
    int iconRes;
    int iconIndex;
    boolean enabled;
    int style;
    boolean visible;
    // Shortest span (end minus start) that ZFTimeLine lets a dragged item shrink to.
    float minDuration;
    public LabelBox(){

    }
    /**
     * The int width, height and padding arguments are stored as floats. Scale, timestamp, icon,
     * style and flag fields keep their Java defaults until set directly.
     */
    public LabelBox(float left, float top, float right, float bottom, int width,int height, int paddingLeft, int paddingTop,String str, int textColor) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.text = str;
        this.textColor = textColor;
    }
}
