package com.aldador.aldadorMap;

//ANDROID_ERASE_BEGIN

class VcPoint
{
	/**
	 * Int fields that default to 0; VcPoint64 is the long-valued variant.
	 */
	int x;
	int y;
}

//ANDROID_ERASE_END
