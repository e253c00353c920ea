package com.aldador.aldadorMap;

import android.content.Intent;

/**
 * Builds an Intent and names the source of a given one.
 */
public interface IntentSource {
	Intent createIntent();
	String getSourceName(Intent intent);
}
