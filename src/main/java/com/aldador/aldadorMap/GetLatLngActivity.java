/*
 * An activity that lets the user enter a coordinate and returns it to the caller. The coordinate
 * can be longitude/latitude in one of three formats, or UTM X/Y with a zone. onCreate reads the
 * intent extras, picks a start position from saved settings or the current location, and builds
 * three selector rows. refreshItems then rebuilds the list from the activity's fields. Row clicks
 * open input or wheel dialogs, or a SingleCheckActivity whose reply lands in onActivityResult, and
 * each path writes back to the fields and calls refreshItems. The right top-bar button, or the
 * map-search row, converts the entry and finishes with a result bundle.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class GetLatLngActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener, ItemActionListener {

	/**
	 * When set, the UTM format and the locate/search rows are left out, a preview row is shown,
	 * useOffset starts false, and the result carries only lat/lng.
	 */
	boolean customGrid = false;
	/**
	 * A value of -1 means not supplied; onCreate replaces anything outside 0..2 with the map
	 * service's display format.
	 */
	int latLngFormat = -1;
	double lng = 0.0, lat = 0.0;
	/**
	 * onSlipChanged sets this to the inverse of the switch state, and the result stores it
	 * inverted again as "bOffset".
	 */
	boolean useOffset = true;
	double utmX = 0.0, utmY = 0.0;
	/**
	 * These come from the intent extras; when customGrid is off they are overwritten from the
	 * "fLastLng"/"fLastLat" settings.
	 */
	double savedLng = 0.0, savedLat = 0.0;

	TopBarViews viewHolder;
	ListView listView;

	ArrayList<TreeNode> items = new ArrayList<>();
	ItemListAdapter4 adapter = null;
	/**
	 * The three selector nodes are built once in onCreate and reused by every refreshItems call,
	 * so their valueIndex keeps the user's choice across rebuilds.
	 */
	TreeNode formatItem = null;
	TreeNode utmZoneItem = null;
	TreeNode inputModeItem = null;

	/**
	 * The same codes serve as TreeNode codes for rows, and onActivityResult matches its request
	 * code against them.
	 */
	final int ID_FORMAT = 10;
	final int ID_INPUT_MODE = 11;

	final int ID_LNG = 21, ID_LAT = 22;
	final int ID_OFFSET = 23, ID_LOCATE = 24, ID_UTM_LOCATE = 25, ID_MAP_SEARCH = 26;
	final int ID_UTM_X = 31, ID_UTM_Y = 32, ID_UTM_ZONE = 33;

	@Override
	public void onClick(View v) {
	    if(v == viewHolder.leftButton) {
	        finish();
	        return;
	    }
	    if(v == viewHolder.rightButton) {
	    	// These copies are what gets returned; only the UTM branch replaces them with
	    	// converted values.
	    	double tmpLng = lng, tmpLat = lat;
	    	boolean offset = useOffset;
	    	// The check uses the lat/lng fields even in UTM mode, where the returned point comes
	    	// from utmX/utmY instead.
	    	if (!oFun.isLatLngValid(this, tmpLat, tmpLng)) {
	    		return;
			}
	    	Bundle bundle = new Bundle();
	    	String sNum = "";
	    	if(customGrid) {
	    		// The conversion writes back into the lng/lat fields, so both the returned values
	    		// and any later use see the converted point.
	    		if(offset) {
					VcLatLng loc = new VcLatLng();
					loc.lat = lat;
					loc.lng = lng;
					JNIOCommon.RealLlToGoogleL(loc);
					lng = loc.lng;
					lat = loc.lat;
				}
	    		bundle.putDouble("lat", lat);
	    		bundle.putDouble("lng", lng);
			} else {
				int txtType = formatItem.valueIndex;
				if (txtType == 3) {
					int utmZone = utmZoneItem.valueIndex;
					// This local lat shadows the field: northing is passed as lat and easting as
					// lon.
					double lon = utmX, lat = utmY;
					VcLatLng loc = JNIOMapSrv.Utm2LatLng(lat, lon, utmZone, true);
					if (loc == null) {
						oFun.showMessage(this, LangUtil.translate("未知错误"));
						return;
					}
					tmpLng = loc.lng;
					tmpLat = loc.lat;
					// Forcing offset to true makes "bOffset" false for every UTM result.
					offset = true;
					// For example utmX 500000, utmY 4649776.2 and zone 31 give the comment
					// "500000.00,4649776.20,31".
					sNum = LangUtil.format("%.2f,%.2f,%d", utmX, utmY, utmZone);
				} else {
					// A leading "g" marks a lat/lng comment whose offset switch was turned off.
					if (!offset) sNum += "g";
					sNum += MapUtils.formatLatLngNumber(lng, txtType)
							+ "," + MapUtils.formatLatLngNumber(lat, txtType);
				}
				// Both values are saved in format 0 so onCreate can read them back with
				// Double.parseDouble; in UTM mode the fields saved are the lat/lng ones.
				AppSettings.saveString(this, "fLastLng", MapUtils.formatLatLngNumber(lng, 0));
				AppSettings.saveString(this, "fLastLat", MapUtils.formatLatLngNumber(lat, 0));
				bundle.putDouble("lng", tmpLng);
				bundle.putDouble("lat", tmpLat);
				bundle.putBoolean("bOffset", !offset);
				bundle.putString("sComment", sNum);
			}
			UiHelper.finishOkWithExtras(this, bundle);
	    	return;
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result of 0 or more means the helper consumed this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) {
			return;
		}

		switch (requestCode) {
		case ID_FORMAT:
		case ID_UTM_ZONE:
		case ID_INPUT_MODE: {
			// "iData" is the list position handed to launchFromItem, so it indexes the items list
			// as it stood when the chooser opened.
			int nSel = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode item = items.get(iData);
			if (item == null) break;
			item.valueIndex = nSel;
			refreshItems(false);
			break;
		}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!loadExtras()) {
			finish();
			return;
		}
		// A format of 3 (UTM) from the extras is also replaced here.
		if(latLngFormat < 0 || latLngFormat > 2) latLngFormat = JNIOMapSrv.GetShowLatlangFmt();
		int utmZone = JNIOMapSrv.GetFixUtmZone();
		VcLatLng curLoc;
		if(!customGrid) {
			savedLng = Double.parseDouble(AppSettings.loadString(this, "fLastLng", "0"));
			savedLat = Double.parseDouble(AppSettings.loadString(this, "fLastLat", "0"));
			// The last station fix is preferred; without one, the centre of the main map is
			// converted from pixels.
			curLoc = JNIOMapSrv.GetLastStaL(0, 0);
			if(curLoc == null && null != AppUtils.mainActivity) {
				curLoc = JNIOMapSrv.MapPixelToLngLat(AppUtils.mainActivity.getMapX(), AppUtils.mainActivity.getMapY(),
						AppUtils.mainActivity.getMapLevel(), AppUtils.mainActivity.getMapType());
			}
			// The saved point wins only if both parts are nonzero; saved lng 0 with lat 30 falls
			// back to the current location.
			if (savedLng != 0.0 && savedLat != 0.0) {
				lng = savedLng;
				lat = savedLat;
			} else if (null != curLoc) {
			    // The location is converted in place before being copied into lng/lat.
			    JNIOCommon.GoogleLlToRealL(curLoc);
			    lng = curLoc.lng;
			    lat = curLoc.lat;
			}
		} else {
			// In custom-grid mode the point comes straight from the extras, with no settings or
			// location lookup.
			lng = savedLng;
			lat = savedLat;
			useOffset = false;
		}
		// Initial UTM values derive from the start point and the fixed zone; if conversion fails
		// they stay 0.0.
		VcCoordTrans cords = JNIOMapSrv.LatLng2Utm(lat, lng, true, utmZone);
		if (null != cords) {
			utmX = cords.x_lng;
			utmY = cords.y_lat;
		}

		setContentView(ResourceIds3.activityGetLatLng);
		viewHolder = new TopBarViews(this);
		listView = findViewById(ViewIds.listViewLatLng);

		setupButtons();

	    listView.setOnItemClickListener(this);
	    viewHolder.setClickListeners(this, true);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		NameList data = new NameList();
		data.addName(LangUtil.translateWithArg("经纬度单位", "度"));
		data.addName(LangUtil.translateWithArg("经纬度单位", "度分"));
		data.addName(LangUtil.translateWithArg("经纬度单位", "度分秒"));
		// Option index 3 (UTM) only exists here, so format 3 can only be chosen when customGrid is
		// off.
		if (!customGrid) {
			data.addName(LangUtil.translate("UTM坐标"));
		}
		formatItem = new TreeNode(LangUtil.translate("经纬度格式"), ID_FORMAT);
		formatItem.index = 32768;
		formatItem.bindIntNameData(data);
		formatItem.valueIndex = latLngFormat;
		formatItem.syncValue();
		data.reset();

		data = new NameList();
		data.addName(LangUtil.translate("输入框"));
		data.addName(LangUtil.translate("滚轮"));
		inputModeItem = new TreeNode(LangUtil.translate("输入方式"), ID_INPUT_MODE);
		inputModeItem.index = 32768;
		inputModeItem.bindIntNameData(data);
		inputModeItem.valueIndex = 0;
		inputModeItem.syncValue();
		data.reset();

		// The list is reused after reset(): entry 0 comes first and entry i is added for zone i,
		// so valueIndex equals the zone number, e.g. zone 33 selects index 33.
		data.addName(LangUtil.translate("不锁定"));
		for (int i = 1; i <= 60; i++) {
			data.addName(LangUtil.fillPlaceholders(LangUtil.translate("锁定为%1"), i));
		}
		utmZoneItem = new TreeNode(LangUtil.translate("UTM区号"), ID_UTM_ZONE);
		utmZoneItem.index = 32768;
		utmZoneItem.bindIntNameData(data);
		utmZoneItem.valueIndex = utmZone;
		utmZoneItem.syncValue();

		// The true flag makes the lat/lng rows use formatLatLngNumber on the first build.
		refreshItems(true);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (av != listView) {
			return;
		}

		TreeNode item = items.get(position);
		if (item == null) {
			return;
		}

		// switch rows toggle their slip button on click
		if (item.index == 2) {
			item.slipListener.onSlipChanged(item.switchButton, !item.selected);
		}

		// The row's code, not its position, chooses the action, because positions shift when
		// refreshItems adds or drops rows.
		int iId = item.code;
		LangUtil.checkId(iId);
		switch (iId) {
		case ID_FORMAT:
		case ID_INPUT_MODE:
		case ID_UTM_ZONE: {
			SingleCheckActivity.launchFromItem(this, position, item);
			break;
		}
		case ID_LNG:
		case ID_LAT: {
			int fmt = formatItem.valueIndex;
			// Format 0 uses a free-text dialog, and DecodeMixFmtLl parses the text. The new value
			// is checked together with the other coordinate before either field changes.
			if(fmt == 0) {
				int finalId = iId;
				StringCallback cb = s -> {
					double value = JNIOCommon.DecodeMixFmtLl(s);
					double newLat = lat;
					double newLng = lng;
					if (finalId == ID_LAT) {
						newLat = value;
					} else
						newLng = value;
					if (!oFun.isLatLngValid(this, newLat, newLng)) {
						return;
					}
					if (finalId == ID_LNG) {
						lng = value;
					} else {
						lat = value;
					}
					refreshItems(false);
                };
				String title;
				String initVal;
				if (iId == ID_LNG) {
					title = LangUtil.translate("经度");
					initVal = MapUtils.formatLatLngNumber(lng, formatItem.valueIndex);
				} else {
					title = LangUtil.translate("纬度");
					initVal = MapUtils.formatLatLngNumber(lat, formatItem.valueIndex);
				}
				DialogUtils.showSimpleInputDialog(this, cb, title, null, initVal, null, null, 0);
				return;
			}
			// Formats 1 and 2 use a wheel dialog, whose callback stores the value without the
			// validity check used by the text path.
			if(iId == ID_LNG) {
				ObjectCallback callback = (value) -> {
					lng = (Double) value;
					refreshItems(false);
				};
				String val = MapUtils.formatLatLngNumber(lng, fmt);
				oFun.showWheelDialog(this, val, 80, fmt, lng, 179, callback);
			} else {
				ObjectCallback callback = (value) -> {
					lat = (Double) value;
					refreshItems(false);
				};
				String val = MapUtils.formatLatLngNumber(lat, fmt);
				oFun.showWheelDialog(this, val, 80, fmt, lat, 84, callback);
			}
			break;
		}
		case ID_UTM_X:
		case ID_UTM_Y: {
			// Input mode 0 is the text box; any other mode opens a wheel. UTM values are not
			// validated in either path.
			if(inputModeItem.valueIndex == 0) {
				int finalId2 = iId;
				StringCallback cb = s -> {
					double num = JNIOCommon.batof(DataUtils.utf8Bytes(s));
					if (finalId2 == ID_UTM_X) {
						utmX = num;
					} else {
						utmY = num;
					}
					refreshItems(false);
                };
				String title;
				String initVal;
				if (iId == ID_UTM_X) {
					title = LangUtil.format("X %s", LangUtil.translate("坐标"));
					initVal = LangUtil.format("%.2f", utmX);
				} else {
					title = LangUtil.format("Y %s", LangUtil.translate("坐标"));
					initVal = LangUtil.format("%.2f", utmY);
				}
				DialogUtils.showSimpleInputDialog(this, cb, title, null, initVal, null, null, 2);
				return;
			}
			if(iId == ID_UTM_X) {
				ObjectCallback callback = (value) -> {
					utmX = (Double) value;
					refreshItems(false);
				};
				oFun.showWheelDialog(this, "X", 80, 3, utmX, 0, callback);
			} else {
				ObjectCallback callback = (value) -> {
					utmY = (Double) value;
					refreshItems(false);
				};
				oFun.showWheelDialog(this, "Y", 80, 3, utmY, 0, callback);
			}
			break;
		}
		}
	}

	@Override
	public void onSlipChanged(View v, boolean bChecked) {
		TreeNode item = TreeNode.fromSwitchView(v);
		if (item == null) {
			return;
		}

		int iId = item.code;
		LangUtil.checkId(iId);
		// The node's state is stored before the switch so the adapter redraws the new position.
		item.selected = bChecked;

		switch (iId) {
		case ID_OFFSET:
			useOffset = !bChecked;
			break;
		}
		// Only custom-grid mode shows the preview, which depends on useOffset, so only it needs a
		// full rebuild.
		if (customGrid) {
			refreshItems(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View view, TreeNode item, Object tag) {
		int code = item.code;
		// The map-search row does exactly what the confirm button does.
		if (code == ID_MAP_SEARCH) {
			viewHolder.rightButton.performClick();
			return;
		}

		// This uses the same location fallback as onCreate; without any location the row does
		// nothing.
		VcLatLng loc = JNIOMapSrv.GetLastStaL(0, 0);
		if(loc == null && null != AppUtils.mainActivity) {
			loc = JNIOMapSrv.MapPixelToLngLat(AppUtils.mainActivity.getMapX(), AppUtils.mainActivity.getMapY(),
					AppUtils.mainActivity.getMapLevel(), AppUtils.mainActivity.getMapType());
		}
		if(loc == null) return;
		JNIOCommon.GoogleLlToRealL(loc);
		lng = loc.lng;
		lat = loc.lat;
		if (code == ID_LOCATE) {
			useOffset = true;
		} else if (code == ID_UTM_LOCATE) {
			int zone = JNIOMapSrv.GetFixUtmZone();
			VcCoordTrans cords = JNIOMapSrv.LatLng2Utm(lat, lng, true, zone);
			if (null != cords) {
				utmX = cords.x_lng;
				utmY = cords.y_lat;
				utmZoneItem.valueIndex = zone;
				utmZoneItem.syncValue();
			}
		}
		refreshItems(true);
	}

	/**
	 * This always returns true. With no extras, every field keeps its default and "nLlFmt" stays
	 * -1.
	 */
	boolean loadExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) return true;

		latLngFormat = bundle.getInt("nLlFmt", -1);
		customGrid = bundle.getBoolean("bCustomGrid");
		savedLng = bundle.getDouble("lng", 0);
		savedLat = bundle.getDouble("lat", 0);
		return true;
	}

	void setupButtons() {
		UiHelper.setTextIfChanged(viewHolder.titleText, LangUtil.translate("经纬度"));
		UiHelper.setTextIfChanged(viewHolder.rightButton, LangUtil.translate("确定"));
	}

	public String buildPreviewText() {
		String sGoogle = "";
		// The "g" marker is shown only when the offset is off and the point passes
		// MapUtils.isWithinBounds.
		if (!useOffset && MapUtils.isWithinBounds(lng, lat)) {
			sGoogle = "g";
		}
		// This yields a title line followed by the same point in formats 0, 1 and 2.
		return LangUtil.format("%s\n%s%s,%s\n%s%s,%s\n%s%s,%s",
				LangUtil.translate("预览"),
				sGoogle, MapUtils.formatLatLngNumber(lng, 0), MapUtils.formatLatLngNumber(lat, 0),
				sGoogle, MapUtils.formatLatLngNumber(lng, 1), MapUtils.formatLatLngNumber(lat, 1),
				sGoogle, MapUtils.formatLatLngNumber(lng, 2), MapUtils.formatLatLngNumber(lat, 2)
		);
	}

	public void refreshItems(boolean bUpdateContent) {
		// The list is rebuilt from scratch on every call; only the three selector nodes persist
		// between calls.
		items.clear();
		int fmt;
		String text;
		TreeNode node;
		if (customGrid) {
			text = LangUtil.translate("经纬度格式选择度时, 输入框也会自动解析复杂格式的经纬度");
			node = new TreeNode(text, -1);
			items.add(node);
		}

		// syncValue refreshes the node's displayed value from valueIndex after a chooser or locate
		// action changed it.
		formatItem.syncValue();
		fmt = formatItem.valueIndex;
		items.add(formatItem);
		if (fmt == 3) {
			inputModeItem.syncValue();
			items.add(inputModeItem);
			text = LangUtil.format("X %s", LangUtil.translate("坐标"));
			node = new TreeNode(text, ID_UTM_X);
			node.index = 32768;
			node.value = LangUtil.format("%.2f", utmX);
			items.add(node);
			text = LangUtil.format("Y %s", LangUtil.translate("坐标"));
			node = new TreeNode(text, ID_UTM_Y);
			node.index = 32768;
			node.value = LangUtil.format("%.2f", utmY);
			items.add(node);
			utmZoneItem.syncValue();
			items.add(utmZoneItem);

			// Nodes with code -1 are inert rows, such as spacers, notes or the preview, that fall
			// through every switch in onItemClick.
			node = new TreeNode("", -1);
			items.add(node);
			String title = LangUtil.translate("当前位置");
			node = new TreeNode(title, ID_UTM_LOCATE);
			node.tip = LangUtil.translate("当前位置");
			node.index = 64;
			node.holder = this;
			items.add(node);
		} else {
			text = LangUtil.translate("经度");
			node = new TreeNode(text, ID_LNG);
			node.index = 32768;
			// bUpdateContent only switches between formatLatLngNumber and formatLatLngText for the
			// displayed value.
			node.value = bUpdateContent ? MapUtils.formatLatLngNumber(lng, fmt)
					: MapUtils.formatLatLngText(lng, fmt);
			items.add(node);

			text = LangUtil.translate("纬度");
			node = new TreeNode(text, ID_LAT);
			node.index = 32768;
			node.value = bUpdateContent ? MapUtils.formatLatLngNumber(lat, fmt)
					: MapUtils.formatLatLngText(lat, fmt);
			items.add(node);
			if (!customGrid) {
				node = new TreeNode("", -1);
				items.add(node);
				String title = LangUtil.translate("获取当前位置");
				node = new TreeNode(title, ID_LOCATE);
				node.tip = LangUtil.translate("获取当前位置");
				node.index = 64;
				node.holder = this;
				items.add(node);

				node = new TreeNode("", -1);
				items.add(node);
				title = LangUtil.translate("在地图上搜索");
				node = new TreeNode(title, ID_MAP_SEARCH);
				node.tip = LangUtil.translate("在地图上搜索");
				node.index = 64;
				node.holder = this;
				items.add(node);
			}
			if(customGrid) {
				text = buildPreviewText();
				node = new TreeNode(text, -1);
				items.add(node);
			}
		}
		// The adapter holds the same items list, so notifying it is enough to show the rebuilt
		// rows.
		adapter.notifyDataSetChanged();
	}
}
