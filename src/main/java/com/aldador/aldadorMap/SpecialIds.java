package com.aldador.aldadorMap;

/**
 * Ids with a fixed meaning in chats.
 */
public class SpecialIds {
	/** The super administrator of a group. */
	public static final int SUPER_ADMIN_ID = 1;
}
