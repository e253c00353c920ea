package com.aldador.aldadorMap;

/**
 * The search options of the object search screen, passed to the native search as
 * VcSrhObjItemOpt.iSrhOpt. NAME is 0, as the plain name search of the selection screen passes.
 */
abstract class SrhObjOpt {
	static final int NAME = 0;
	static final int COMMENT = 1;
	static final int SHOW_STYLE = 2;
	static final int ICON_ID = 3;
	static final int ATTA_ID = 4;
	static final int ATTA_COUNT = 5;
	static final int ATTA_ERR = 6;
	static final int LINE_TYPE = 7;
	static final int TRACK_STYLE = 8;
	static final int TRACK_DISTANCE = 9;
	static final int TRACK_ATTR = 10;
	static final int TRACK_CLASS = 11;
	static final int TRACK_CLASS_STYLE0 = 12;
	static final int SHAPE_ATTR = 13;
	static final int AREA = 14;
	static final int EMPTY_GROUP = 15;
	static final int LOCKED_GROUP = 16;
	static final int NO_CLICK_GROUP = 17;
	static final int SAME_ITEM = 18;
}
