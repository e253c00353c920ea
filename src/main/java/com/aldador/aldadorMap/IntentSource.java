package com.aldador.aldadorMap;

import android.content.Intent;

/**
 * Builds the sign-in Intent and reads the ID token from its result.
 */
public interface IntentSource {
	Intent createSignInIntent();
	String getIdToken2(Intent intent) throws Exception;
}
