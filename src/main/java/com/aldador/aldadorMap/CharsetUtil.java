package com.aldador.aldadorMap;

/**
 * Text decoding under the name the main screen uses.
 */
public abstract class CharsetUtil {
	/**
	 * The UTF-8 text before the first zero byte; null gives "".
	 */
	public static String decode(byte[] value) {
		return DataUtils.bytesToString(value);
	}
}
