/*
 * Receives the text of both rows of an InputDialog when OK is pressed.
 */
package com.aldador.aldadorMap;

interface DualInputCallback {
    void onInput(String input1, String input2);
}
