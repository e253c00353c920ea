package com.aldador.aldadorMap;

/**
 * Menu kinds of the map menus (the high half of a menu id, see MapUtils.getMenuType) and the
 * coordinate type of a map that uses a custom coordinate system.
 */
public abstract class MapConst {
	public static final int MENU_TYPE_VIEW = 1;
	public static final int MENU_TYPE_CFG = 2;
	public static final int COORD_TYPE_CUSTOM = 3;
}
