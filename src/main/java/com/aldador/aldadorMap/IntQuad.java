/*
 * Holds four int edges of a box and compares instances by value; the no-argument constructor
 * leaves every edge at -1.
 */
package com.aldador.aldadorMap;

class IntQuad {

    /**
     * Default for all four edges, so a quad built with no arguments equals only another whose
     * edges are all -1.
     */
    final int marker = -1;
    int left = marker;
    int top = marker;
    int right = marker;
    int bottom = marker;

    public IntQuad() {
    }

    public IntQuad(int left, int top, int right, int bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IntQuad)) {
            return false;
        }

        IntQuad rect = (IntQuad) obj;

        return rect.left == left && rect.top == top && rect.right == right
                && rect.bottom == bottom;
    }

    @Override
    public int hashCode() {
        // Folds the edges in the order left, top, right, bottom with multiplier 31, e.g. (1,2,3,4)
        // gives ((1*31+2)*31+3)*31+4 = 31810; equal quads always hash alike.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }
}
