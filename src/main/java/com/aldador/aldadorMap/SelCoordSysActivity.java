/*
 * Lets the user pick how map coordinates are shown: five system rows from native text, one checked
 * to match selectedType, plus at most one settings row for the chosen type. Tapping a system row
 * writes it to native state at once and rebuilds the list. Tapping a settings row opens a child
 * activity under a request code. onActivityResult writes the returned value to native state and
 * refreshes. items backs the adapter, so loadItems must only run after onCreate has built the
 * adapter.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SelCoordSysActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;

	ItemListAdapter4 adapter;

	/**
	 * Backs the adapter directly; every rebuild clears and refills this same list, then notifies
	 * the adapter.
	 */
	ArrayList items = new ArrayList();

	/**
	 * Index of the chosen coordinate system, in the same numbering as the native show flag and the
	 * five system rows' dataIndex.
	 */
	int selectedType;

	/**
	 * Row codes compared against TreeNode.code in onItemClick; rows with code -1 match none and
	 * ignore taps.
	 */
	public final int coordSysItemType = 51;
	public final int aldadorCenterItemType = 52;
	public final int relateItemType = 53;
	public final int utmZoneItemType = 54;
	public final int mercatorItemType = 55;
	public final int unusedItemType = 56;

	final int latLngRequestCode = 1002;
	final int customCoordRequestCode = 1003;
	final int mercatorRequestCode = 1004;
	final int aldadorCenterRequestCode = 1005;

	public SelCoordSysActivity() {
		this.adapter = null;
		this.selectedType = 0;
	}

	void setLabels() {
		UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("坐标系"));
		UiHelper.setTextIfChanged(this.confirmButton, LangUtil.translate("确定"));
	}

	public void loadItems() {
		TreeNode item;

		// The whole list is rebuilt on each call, so a previously shown settings row disappears
		// when the type changes.
		this.items.clear();

		for(int i=0; i<5; i++) {
			String mapCoordTxt = JNIOMultiLang.GetCoordSysTypeTxt(i);

			item = new TreeNode(mapCoordTxt, this.coordSysItemType);
			item.index = 4096;
			item.dataIndex = i;
			// Only the row whose index equals selectedType is checked, giving single-choice
			// behaviour.
			item.checked = i == this.selectedType;

			items.add(item);
		}

		if (this.selectedType != 2) {
			items.add(new TreeNode("", -1));
		}

		if (this.selectedType == JNIODef.SYS_COORD_SET_TYPE_ALDADOR) {
			item = new TreeNode(LangUtil.format(" %s", LangUtil.translate("奥维坐标中心点")), this.aldadorCenterItemType);
			item.index = 32768;

			VcOvCoordCenter _center = JNIOMapSrv.GetAldadorCoordCenter();
			
			// Lng, lat and unit are rounded to whole numbers, e.g. cLng 116.4 shows as 116, and a
			// "g" prefix is added when DateUtil.isWithinBounds accepts the point.
			item.value = LangUtil.format("%s%.0f,%.0f,%.0f,%d,%d", DateUtil.isWithinBounds(_center.cLng, _center.cLat)?"g":"",
					_center.cLng, _center.cLat, _center.fUnit, _center.iOffX, _center.iOffY);
			items.add(item);
		}
		else if (this.selectedType == JNIODef.SYS_COORD_SET_TYPE_UTM) {
			ArrayList zoneArr = new ArrayList();

			// Entry 0 is the unlocked choice and entry i (1..60) locks zone i, so valueIndex can
			// take the native zone value directly; e.g. 33 selects the zone-33 label.
			zoneArr.add(LangUtil.translate("不锁定"));
			for(int i=1; i<=60; i++) {
				zoneArr.add(LangUtil.fillPlaceholders(LangUtil.translate("锁定为%1"), i));
			}

			item = new TreeNode(LangUtil.format(" %s", LangUtil.translate("UTM区号")), this.utmZoneItemType);
			item.index = 32768;
			item.names = zoneArr;
			item.valueIndex = JNIOMapSrv.GetFixUtmZone();

			// Converts valueIndex into the row's displayed text using names.
			item.refreshDetail();

			items.add(item);
		}
		else if (this.selectedType == JNIODef.SYS_COORD_SET_TYPE_RELATE) {
			item = new TreeNode(LangUtil.format(" %s", LangUtil.translate("关联点转换坐标")), this.relateItemType);
			item.index = 32768;
			item.value = LangUtil.translate("点击设置");

			items.add(item);
		}
		else if (this.selectedType == JNIODef.SYS_COORD_SET_TYPE_MERC) {
			item = new TreeNode(LangUtil.format(" %s", LangUtil.translate("横轴墨卡托投影坐标")), this.mercatorItemType);
			item.index = 32768;
			item.value = LangUtil.translate("点击设置");

			items.add(item);
		}

		this.adapter.notifyDataSetChanged();
	}

	void openAldadorCoordCenter() {
		UiHelper.startActivityForResultWithExtras(this, OvCoordCenterActivity.class, this.aldadorCenterRequestCode, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means the shared helper consumed this result; only negative
		// results reach this screen's own request codes.
		int result = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (result >= 0) {
			return;
		}
		Bundle b = UiHelper.getResultExtras(resultCode, data);
		if (null == b) return;

		// Both branches produce a lat/lng; 21104 takes it from the single object selected in
		// MapObjSelActivity, the other from extras.
		if (requestCode == 21104	|| requestCode == this.latLngRequestCode) {
			VcLatLng ll = null;
			if (requestCode == 21104) {
				int[] _ids = MapObjSelActivity.selectedIds;
				if (_ids == null || _ids.length != 1) return;
				VcMapSign _sign = JNIOMapSrv.GetObjMapSign(_ids[0], true);
				if (_sign == null) return;
				// A sign at exactly 0,0 is treated as having no position, and the user is told
				// instead of proceeding.
				if (_sign.mp.lat == 0 && _sign.mp.lng == 0) {
					oFun.showTip(this, LangUtil.translate("获取不到位置信息"));
					return;
				}
				ll = new VcLatLng(_sign.mp.lat, _sign.mp.lng);
				// Only signs flagged as holding real coordinates are converted; others are used as
				// stored.
				if (_sign.bRealLl != 0) {
					JNIOCommon.RealLlToGoogleL(ll);
				}
			} else {
				ll = new VcLatLng();
				ll.lat = b.getDouble("lat");
				ll.lng = b.getDouble("lng");
				// Converted only when the caller reports the point as not already offset.
				if (!b.getBoolean("bOffset")) {
					JNIOCommon.RealLlToGoogleL(ll);
				}
			}

			LangUtil.discard(ll.lat, ll.lng);

			this.loadItems();
		}
		else if (requestCode == this.mercatorRequestCode) {
			VcMercatorArgv _oMerArgv = ByteUtil.getSerializable(b, "oMerArgv", VcMercatorArgv.class);
			// No reload follows because the Mercator row always shows the same prompt text.
			JNIOMapSrv.SetMercatorArgv(_oMerArgv);
		}
		else if (requestCode == this.aldadorCenterRequestCode) {
			VcOvCoordCenter _oOvCoordCenter = ByteUtil.getSerializable(b, "oOvCoordCenter", VcOvCoordCenter.class);
			// A missing center leaves native state and the list unchanged.
			if (_oOvCoordCenter == null) return;
			
			JNIOMapSrv.SetAldadorCoordCenter(_oOvCoordCenter);
			this.loadItems();
		}
		else {
			// Result of a single-choice picker: nSelect is the chosen index and iData the list
			// position of the row that launched it.
			int nSel = b.getInt("nSelect");
			int iData = b.getInt("iData");

			TreeNode item = (TreeNode)this.items.get(iData);
			if (item == null) return;

			// Only the UTM zone choice is persisted natively; other codes just update the row's
			// display.
			if (requestCode == this.utmZoneItemType) {
				JNIOMapSrv.SetFixUtmZone(nSel);
			}

			item.valueIndex = nSel;

			item.refreshDetail();

			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.backButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.title_list);

		this.titleView = (TextView)this.findViewById(ViewIds.title_text);
		this.backButton = (Button)this.findViewById(ViewIds.btn_back);
		this.confirmButton = (Button)this.findViewById(ViewIds.btn_ok);
		this.listView = (ListView)this.findViewById(ViewIds.list_view);

		this.setLabels();

		this.backButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);

		this.adapter = new ItemListAdapter4(this, this.items);
		this.adapter.textStyle = android.R.style.TextAppearance_Small;

		this.listView.setAdapter(this.adapter);

		// Read after the adapter exists so loadItems can notify it.
		this.selectedType = JNIOMapSrv.GetMapCoordShowFlag();
		this.loadItems();
	}

	@Override
	protected void onDestroy() {

		// selectedIds is static and read in onActivityResult, so clearing it here stops a later
		// screen from seeing this screen's selection.
		if (MapObjSelActivity.selectedIds!=null) {
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreeNode item;
		if (parent == this.listView) {
			item = (TreeNode)this.items.get(position);
			if (item == null) return;

			int itemType = item.code;
			LangUtil.discard(itemType);
			if (itemType==this.aldadorCenterItemType) {
				this.openAldadorCoordCenter();
			}
			else if (itemType==this.relateItemType) {
				UiHelper.startActivityForResultWithExtras(this, CustomCoordSetActivity.class, this.customCoordRequestCode, null);
			}
			else if (itemType==this.mercatorItemType) {
				VcMercatorArgv _oMerArgv = JNIOMapSrv.GetMercatorArgv();

				Bundle b = new Bundle();
				b.putSerializable("oMerArgv", _oMerArgv);
				UiHelper.startActivityForResultWithExtras(this, MercatorCoordActivity.class, this.mercatorRequestCode, b);
			}
			else if (itemType==this.utmZoneItemType) {
				// Passes the list position so the result can find this row again via iData.
				SingleCheckActivity.launchFromItem(this, position, item);
			}
			else if (itemType==this.coordSysItemType) {
				// Applied immediately without the confirm button; the rebuild swaps the settings
				// row to match the new type.
				this.selectedType = item.dataIndex;
				JNIOMapSrv.SetMapCoordShowFlag(this.selectedType);
				loadItems();
			}
		}
	}
}
