package com.aldador.aldadorMap;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the screens that host plug-in pages in a WebView. It keeps the activity
 * that shows the page; the screens override the console, alert and progress callbacks.
 */
public class OpenFileChromeClient extends WebChromeClient {
	final Activity activity;

	public OpenFileChromeClient(Activity activity) {
		this.activity = activity;
	}
}
