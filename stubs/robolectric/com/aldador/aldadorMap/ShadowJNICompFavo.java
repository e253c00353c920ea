package com.aldador.aldadorMap;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNICompFavo, the company favourites.
 * Every method keeps Robolectric's default answer (0, false, null): no company server is logged
 * in and no company tree is loaded, so the folder screens work on the local favourites.
 */
@Implements(JNICompFavo.class)
public class ShadowJNICompFavo {
}
