/*
 * Maps the names screens read to the view ids in R.id, one field per id. Each field is set once,
 * when the class is first initialized, from the R entry of the same name. Because the fields are
 * not final, reassigning one changes what later readers of that name get but leaves R unchanged.
 * For the same reason they are not compile-time constants, so they cannot serve as switch case
 * labels.
 */
package com.aldador.aldadorMap;

/**
 * View ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class ResId {
	// Names the code reads, pointing at the resources in R.
	public static int BIND_LIST = R.id.BIND_LIST;
	/**
	 * Upper-case names are kept exactly as in R, so each field and its R.id entry read alike.
	 */
	public static int COPY_BUTTON = R.id.COPY_BUTTON;
	public static int NAME_TEXT = R.id.NAME_TEXT;
	public static int WKT_EDIT = R.id.WKT_EDIT;
	/**
	 * The list is sorted in ASCII order, upper case first; a new id goes into its sorted place.
	 */
	public static int btn_create_mode = R.id.btn_create_mode;
	public static int btn_font_color = R.id.btn_font_color;
	public static int btn_save = R.id.btn_save;
	public static int btn_set_latlng = R.id.btn_set_latlng;
	public static int btn_set_param = R.id.btn_set_param;
	public static int btn_show_level = R.id.btn_show_level;
	public static int btn_show_pos = R.id.btn_show_pos;
	public static int btn_show_wkt = R.id.btn_show_wkt;
	public static int btn_verify = R.id.btn_verify;
	public static int edit_font_size = R.id.edit_font_size;
	/**
	 * These four_ edit fields pair with the text_four_ labels further down: dx, dy, rotate and
	 * scale.
	 */
	public static int edit_four_dx = R.id.edit_four_dx;
	public static int edit_four_dy = R.id.edit_four_dy;
	public static int edit_four_rotate = R.id.edit_four_rotate;
	public static int edit_four_scale = R.id.edit_four_scale;
	public static int edit_prj_name = R.id.edit_prj_name;
	public static int edit_prj_src = R.id.edit_prj_src;
	/**
	 * The seven_ edit fields likewise pair with text_seven_ labels: dx, dy, dz, rx, ry, rz and
	 * scale.
	 */
	public static int edit_seven_dx = R.id.edit_seven_dx;
	public static int edit_seven_dy = R.id.edit_seven_dy;
	public static int edit_seven_dz = R.id.edit_seven_dz;
	public static int edit_seven_rx = R.id.edit_seven_rx;
	public static int edit_seven_ry = R.id.edit_seven_ry;
	public static int edit_seven_rz = R.id.edit_seven_rz;
	public static int edit_seven_scale = R.id.edit_seven_scale;
	/**
	 * There are two pairs of four- and seven-parameter layouts, one pair with a coord_ prefix;
	 * each is its own R entry, not an alias of the other.
	 */
	public static int layout_coord_four_param = R.id.layout_coord_four_param;
	public static int layout_coord_seven_param = R.id.layout_coord_seven_param;
	public static int layout_custom_pos = R.id.layout_custom_pos;
	public static int layout_four_param = R.id.layout_four_param;
	public static int layout_seven_param = R.id.layout_seven_param;
	public static int layout_shape_only = R.id.layout_shape_only;
	public static int list_prj_details = R.id.list_prj_details;
	public static int radio_four_param = R.id.radio_four_param;
	public static int radio_group_param = R.id.radio_group_param;
	public static int radio_seven_param = R.id.radio_seven_param;
	public static int slip_hide_empty = R.id.slip_hide_empty;
	public static int slip_seven_param = R.id.slip_seven_param;
	/**
	 * Labels share their stems with the edit_ and btn_ ids above, so a control and its label end
	 * in the same suffix, such as four_dx or show_pos.
	 */
	public static int text_create_mode = R.id.text_create_mode;
	public static int text_font_color = R.id.text_font_color;
	public static int text_font_size = R.id.text_font_size;
	public static int text_four_dx = R.id.text_four_dx;
	public static int text_four_dy = R.id.text_four_dy;
	public static int text_four_rotate = R.id.text_four_rotate;
	public static int text_four_rotate_angle = R.id.text_four_rotate_angle;
	public static int text_four_scale = R.id.text_four_scale;
	public static int text_four_shift = R.id.text_four_shift;
	public static int text_hide_empty = R.id.text_hide_empty;
	public static int text_param_extra = R.id.text_param_extra;
	public static int text_prj_info = R.id.text_prj_info;
	public static int text_prj_name = R.id.text_prj_name;
	public static int text_seven_dx = R.id.text_seven_dx;
	public static int text_seven_dy = R.id.text_seven_dy;
	public static int text_seven_dz = R.id.text_seven_dz;
	public static int text_seven_param = R.id.text_seven_param;
	public static int text_seven_rotate = R.id.text_seven_rotate;
	public static int text_seven_rx = R.id.text_seven_rx;
	public static int text_seven_ry = R.id.text_seven_ry;
	public static int text_seven_rz = R.id.text_seven_rz;
	public static int text_show_level = R.id.text_show_level;
	public static int text_show_pos = R.id.text_show_pos;
}
