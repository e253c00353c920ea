/*
 * Maps readable names to Android resource ids from the generated R class, so callers pick a
 * background, icon or text colour by field name instead of naming R directly. Each field gets its
 * value once, when the class loads, and is then read directly. None is final, so an assignment to
 * any field changes the id that every later reader gets. Most fields hold drawable ids, and a few
 * hold text colour ids.
 */
package com.aldador.aldadorMap;

/**
 * Drawable and colour ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class DrawableIds {
	// Names the code reads, pointing at the resources in R.
	public static int bgButtonDay = R.drawable.bg_button_day;
	/**
	 * The names alone tell the day variant from the night variant, here and for the edit
	 * backgrounds below; nothing in this class switches between them.
	 */
	public static int bgButtonNight = R.drawable.bg_button_night;
	public static int bgEditDay = R.drawable.bg_edit_day;
	public static int bgEditNight = R.drawable.bg_edit_night;
	public static int bg_icon_pick = R.drawable.bg_icon_pick;
	public static int bg_obj_btn_primary = R.drawable.bg_obj_btn_primary;
	/**
	 * Each _web field is a separate resource beside its plain counterpart, so changing one leaves
	 * the other untouched.
	 */
	public static int bg_obj_btn_primary_web = R.drawable.bg_obj_btn_primary_web;
	public static int bg_obj_btn_secondary = R.drawable.bg_obj_btn_secondary;
	public static int bg_obj_btn_secondary_web = R.drawable.bg_obj_btn_secondary_web;
	public static int bg_obj_top = R.drawable.bg_obj_top;
	public static int bg_obj_top_web = R.drawable.bg_obj_top_web;
	public static int btn_icon_bg = R.drawable.btn_icon_bg;
	public static int defaultThumb = R.drawable.default_thumb;
	public static int dragGrip = R.drawable.drag_grip;
	public static int headerBg = R.drawable.header_bg;
	public static int headerBgAlt = R.drawable.header_bg_alt;
	public static int ic_obj_attachment = R.drawable.ic_obj_attachment;
	public static int ic_obj_copy_latlng = R.drawable.ic_obj_copy_latlng;
	public static int ic_obj_edit = R.drawable.ic_obj_edit;
	public static int ic_obj_edit_coord = R.drawable.ic_obj_edit_coord;
	public static int ic_obj_open = R.drawable.ic_obj_open;
	public static int ic_obj_options = R.drawable.ic_obj_options;
	public static int ic_obj_record = R.drawable.ic_obj_record;
	public static int ic_obj_search_pos = R.drawable.ic_obj_search_pos;
	public static int ic_obj_sign_detail = R.drawable.ic_obj_sign_detail;
	/**
	 * The item drawables come in top, middle, bottom and single variants, each with a Selected
	 * form; single also has a Normal form besides its plain one.
	 */
	public static int itemBottom = R.drawable.item_bottom;
	public static int itemBottomSelected = R.drawable.item_bottom_selected;
	public static int itemMiddle = R.drawable.item_middle;
	public static int itemMiddleSelected = R.drawable.item_middle_selected;
	public static int itemSingle = R.drawable.item_single;
	public static int itemSingleNormal = R.drawable.item_single_normal;
	public static int itemSingleSelected = R.drawable.item_single_selected;
	public static int itemTop = R.drawable.item_top;
	public static int itemTopSelected = R.drawable.item_top_selected;
	public static int listItemSel = R.drawable.list_item_sel;
	/**
	 * mapType has six variants: plain, Navi and Night, each with a Light form. The tool fields
	 * below repeat the same six-way set.
	 */
	public static int mapType = R.drawable.map_type;
	public static int mapTypeLight = R.drawable.map_type_light;
	public static int mapTypeNavi = R.drawable.map_type_navi;
	public static int mapTypeNaviLight = R.drawable.map_type_navi_light;
	public static int mapTypeNight = R.drawable.map_type_night;
	public static int mapTypeNightLight = R.drawable.map_type_night_light;
	public static int markBg = R.drawable.mark_bg;
	/**
	 * mode3d has four forms: plain and Light, each with an On form.
	 */
	public static int mode3d = R.drawable.mode3d;
	public static int mode3dLight = R.drawable.mode3d_light;
	public static int mode3dLightOn = R.drawable.mode3d_light_on;
	public static int mode3dOn = R.drawable.mode3d_on;
	public static int normalMapIcon = R.drawable.normal_map_icon;
	/**
	 * panoramaOff and panoramaOn, like track3dOff and track3dOn further down, are two-state icon
	 * pairs.
	 */
	public static int panoramaOff = R.drawable.panorama_off;
	public static int panoramaOn = R.drawable.panorama_on;
	public static int satelliteMapIcon = R.drawable.satellite_map_icon;
	public static int shareThumbnail = R.drawable.share_thumbnail;
	/**
	 * This is an R.color id, unlike the drawable fields around it, as are the three textColor
	 * fields below. It must be resolved with a colour lookup, not a drawable one.
	 */
	public static int subTextColor = R.color.subTextColor;
	public static int sunPlayIcon = R.drawable.sun_play_icon;
	public static int sunShadowIcon = R.drawable.sun_shadow_icon;
	public static int textColorAlt = R.color.textColorAlt;
	public static int textColorHeader = R.color.textColorHeader;
	public static int textColorItem = R.color.textColorItem;
	public static int tool = R.drawable.tool;
	public static int toolLight = R.drawable.tool_light;
	public static int toolNavi = R.drawable.tool_navi;
	public static int toolNaviLight = R.drawable.tool_navi_light;
	public static int toolNight = R.drawable.tool_night;
	public static int toolNightLight = R.drawable.tool_night_light;
	public static int track3dOff = R.drawable.track3d_off;
	public static int track3dOn = R.drawable.track3d_on;
}
