package com.aldador.aldadorMap;

/**
 * The byte, string and bitmap conversions of DataUtils under the name some screens use.
 */
public abstract class ByteUtil extends DataUtils {
}
