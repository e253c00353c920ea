/*
 * Single-method interface; onShake takes no arguments and returns nothing, so a lambda can
 * implement it.
 */
package com.aldador.aldadorMap;

interface ShakeCallback {
	abstract void onShake();
}
