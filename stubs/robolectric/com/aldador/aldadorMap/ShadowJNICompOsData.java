package com.aldador.aldadorMap;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNICompOsData, the company shared data
 * downloaded to this device. Nothing can be downloaded from a company server here, so every method
 * keeps Robolectric's default answer (0, false, null): no downloaded data.
 */
@Implements(JNICompOsData.class)
public class ShadowJNICompOsData {
}
