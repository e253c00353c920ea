package com.aldador.aldadorMap;

/**
 * The input, choice and file dialogs of InputDialogHelper under the name many screens use.
 */
public abstract class DialogUtils extends InputDialogHelper {
}
