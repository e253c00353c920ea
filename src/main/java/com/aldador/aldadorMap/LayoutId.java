package com.aldador.aldadorMap;

/**
 * Layout ids by name. Plain static fields, not final, like the other id classes.
 */
public abstract class LayoutId {
	// Names the code reads, pointing at the resources in R.
	public static int BIND_3RD_ACCOUNT = R.layout.bind_3_rd_account;
	public static int PRJ_SHOW_WKT = R.layout.prj_show_wkt;
	public static int map_obj_font_set = R.layout.map_obj_font_set;
	public static int prj_details = R.layout.prj_details;
	public static int prj_new_coord = R.layout.prj_new_coord;
	public static int prj_set_param = R.layout.prj_set_param;
}
