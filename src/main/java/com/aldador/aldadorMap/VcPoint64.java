/*
 * Pair of long x and y coordinates; both are zero unless set through the two-argument constructor.
 */
package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcPoint64
{
	long x;
	long y;
	public VcPoint64() {
		super();
	}
	public VcPoint64(long x, long y) {
		super();
		this.x = x;
		this.y = y;
	}
}

//ANDROID_ERASE_END
