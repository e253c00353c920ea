package com.aldador.aldadorMap;

/**
 * The app's logging (AppLog) under another name that some screens use.
 */
public abstract class LogUtil extends AppLog {
}
