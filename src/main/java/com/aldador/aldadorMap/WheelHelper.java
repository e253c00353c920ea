package com.aldador.aldadorMap;

/**
 * Another name for WheelLib (its WheelAdapter and WheelListener).
 */
public class WheelHelper extends WheelLib {
}
