package com.aldador.aldadorMap;

/**
 * Two-int pair cx and cy with no methods; both start at 0.
 */
class VcSize {
	int cx;

	int cy;
}
