/*
 * Gathers resource identifiers into public static fields so code can name layouts, drawables, view
 * ids and theme attributes through this class. Every field except stringResId is copied from the
 * generated R class when the class initializes. The fields are not final, so each read returns
 * whatever value the field holds at that moment.
 */
package com.aldador.aldadorMap;

public abstract class ResourceIds {
	/**
	 * Unlike the fields below, this is a literal value rather than a reference taken from R.
	 */
	public static  int stringResId = 0x7F140009;

	// Names the code reads, pointing at the resources in R.
	public static int LV4_PICGENEMARKOPTACTIVITY = R.layout.lv4_picgenemarkoptactivity;
	public static int LW2_PITCHANDROLLACTIVITY = R.layout.lw2_pitchandrollactivity;
	public static int icon3dOff = R.drawable.icon3d_off;
	public static int icon3dOn = R.drawable.icon3d_on;
	public static int iconEditActive = R.drawable.icon_edit_active;
	public static int iconEditDefault = R.drawable.icon_edit_default;
	public static int iconEditNormal = R.drawable.icon_edit_normal;
	public static int map_route_set = R.layout.map_route_set;
	public static int map_shape_advance = R.layout.map_shape_advance;
	public static int map_shape_detail = R.layout.map_shape_detail;
	public static int resBtnBack = R.id.resBtnBack;
	public static int resBtnClear = R.id.resBtnClear;
	public static int resBtnClose = R.id.resBtnClose;
	public static int resBtnSave = R.id.resBtnSave;
	public static int resBtnToggle = R.id.resBtnToggle;
	public static int resLvList = R.id.resLvList;
	public static int resLyContainer = R.id.resLyContainer;
	public static int resTVTitle = R.id.resTVTitle;
	public static int resTxBase64Label = R.id.resTxBase64Label;
	public static int resTxTextLable = R.id.resTxTextLable;
	public static int resTxtBase64 = R.id.resTxtBase64;
	public static int resTxtRaw = R.id.resTxtRaw;
	/**
	 * These two are attribute ids, so they must be resolved against a theme to get an actual
	 * colour.
	 */
	public static int textColorHighlight = R.attr.textColorHighlight;
	public static int textColorNormal = R.attr.textColorNormal;
}
