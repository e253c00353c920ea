package com.aldador.aldadorLib;

/**
 * Another name for ObjectCallback.
 */
public interface ObjCallback extends ObjectCallback {
}
