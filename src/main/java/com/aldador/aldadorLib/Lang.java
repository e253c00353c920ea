package com.aldador.aldadorLib;

/**
 * Another name for LangUtil.
 */
public abstract class Lang extends LangUtil {
}
