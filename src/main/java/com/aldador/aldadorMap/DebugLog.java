package com.aldador.aldadorMap;

/**
 * The app's logging (AppLog) under the name some screens use.
 */
public abstract class DebugLog extends AppLog {
}
