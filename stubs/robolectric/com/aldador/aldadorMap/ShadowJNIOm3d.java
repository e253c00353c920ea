package com.aldador.aldadorMap;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOm3d. Every method keeps Robolectric's
 * default answer (0, false, null), so the main screen runs with nothing connected or loaded.
 */
@Implements(JNIOm3d.class)
public class ShadowJNIOm3d {
}
