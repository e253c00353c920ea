package com.aldador.aldadorLib;

/**
 * Another name for NamedCallbackList: the entries of a menu.
 */
public class MenuList extends NamedCallbackList {
}
