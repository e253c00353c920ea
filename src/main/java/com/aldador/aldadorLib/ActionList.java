package com.aldador.aldadorLib;

/**
 * Another name for NamedCallbackList: actions offered to choose from.
 */
public class ActionList extends NamedCallbackList {
}
