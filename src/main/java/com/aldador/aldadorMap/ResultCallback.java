package com.aldador.aldadorMap;

/**
 * Receives the result of a native command. OmCmdCallback hands each finished command to the
 * context object registered for it when that object is a ResultCallback.
 */
public interface ResultCallback {
	void onResult(NativeHandle result);
}
