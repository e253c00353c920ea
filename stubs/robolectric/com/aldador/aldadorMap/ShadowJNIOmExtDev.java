package com.aldador.aldadorMap;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOmExtDev. Every method keeps Robolectric's
 * default answer (0, false, null), so the main screen runs with nothing connected or loaded.
 */
@Implements(JNIOmExtDev.class)
public class ShadowJNIOmExtDev {
}
