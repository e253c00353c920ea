/*
 * Holds eleven integer settings: alpha and color values for small, medium and large tiers, plus a
 * text color, a font size and three meter values.
 */
package com.aldador.aldadorMap;

class ALtLineShowFlag {
    int iAlphaAltSmall;
    int iAlphaAltMedium;
    int iAlphaAltLarge;
    int dwClrAltSmall;
    int dwClrAltMedium;
    int dwClrAltLarge;
    int dwClrAltTxt;
    int iAltFontSize;
    int iMeterSmall;
    int iMeterMedium;
    int iMeterLarge;
}
