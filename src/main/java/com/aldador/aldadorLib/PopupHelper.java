package com.aldador.aldadorLib;

/**
 * Holder for one of the main screen's popup menus; the screen keeps two of them.
 */
public class PopupHelper {
}
