package com.aldador.aldadorMap;

/**
 * Step taken before a notification is built on API 26 and up. The service creates its channels
 * in onCreate, so by then nothing is left to set up, and this does nothing.
 */
abstract class NotificationApiHelper {
	static void prepare() {
	}
}
