/*
 * Edits a coordinate origin held in a VcOvCoordCenter: longitude, latitude, a unit in metres, and
 * integer X/Y offsets. The origin comes from the "oOvCoordCenter" extra, or else from
 * JNIOMapSrv.GetAldadorCoordCenter. Each numeric row opens an input dialog through editValue,
 * whose callback parses the text, writes the field and refreshes that row. The tag row launches
 * MapObjSelActivity, and onActivityResult copies the picked sign's position and encoded offsets.
 * Confirm returns the origin under the same extra key, first converting latitude and longitude
 * with RealLlToGoogleL when plainLatLng is false.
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
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class OvCoordCenterActivity extends ImmersiveBaseActivity implements 
View.OnClickListener, AdapterView.OnItemClickListener,
SlipButton.OnSlipChangedListener
{
	TextView titleView;
	Button backButton;
	Button confirmButton;
	ListView listView;
	
	VcOvCoordCenter coord;
	/**
	 * When false, confirm converts the latitude and longitude; set by the switch listener and by a
	 * picked sign's bRealLl.
	 */
	boolean plainLatLng = true; 
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;
	
	final int codeLat = 12;
	final int codeLng = 13;
	final int codeUnused14 = 14;
	final int codeUnit = 15;
	final int codeOffX = 16;
	final int codeOffY = 17;
	final int codeTag = 21;

    @Override
	public void onSlipChanged(View view, boolean status) {
		// Maps the switch back to its row; a view with no row is ignored.
		TreeNode info = TreeNode.fromSwitchView(view);
        if (info == null) return;
        info.selected = status;
        plainLatLng = status;
        adapter.notifyDataSetChanged();
	}

	boolean readCoordExtra()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// Without extras the activity still runs; coord stays null and onCreate loads the default
		// origin.
		if (bundle == null) return true;
		
		Object o = DataUtils.getSerializable(bundle, "oOvCoordCenter", VcOvCoordCenter.class);
		coord = (VcOvCoordCenter)o;

		return true;
	}

	void setTitles()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("奥维坐标原点"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("完成"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
        int rv = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (rv < 0) {
            Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (null == bundle) return;
			// result of the map object picker
			if (requestCode == 21104) {
				// Exactly one selected object is required; zero or several picks leave the origin
				// unchanged.
				if (MapObjSelActivity.selectedIds == null || MapObjSelActivity.selectedIds.length != 1) {
					return;
				}
				int idMapSign = MapObjSelActivity.selectedIds[0];
				VcMapSign sign = JNIOMapSrv.GetObjMapSign(idMapSign, true);
				if (sign != null) {
					coord.cLat = sign.mp.lat;
					coord.cLng = sign.mp.lng;
					// A sign whose bRealLl is 0 sets plainLatLng true, so confirm will not convert
					// its coordinates.
					plainLatLng = sign.bRealLl == 0;
					
					// When the sign's comment decodes to two numbers they become the offsets,
					// truncated to int, e.g. 12.7 becomes 12.
					double a2f[] = JNIOCommon.DecodeTwoDouble(sign.pstrComment);
					if (a2f != null) {
						coord.iOffX = (int)a2f[0];
						coord.iOffY = (int)a2f[1];
					}
				}
				rebuildItems();
			}
        }
	}

	@Override
	public void onClick(View v) {

		if (v == backButton) {
			finish();
		}
		else if (v == confirmButton) {
			// 先把坐标原点转换为火星坐标系
			VcOvCoordCenter ccc = coord;
			// The converted values are written into the object returned by CopyOvCoordCenter, not
			// assigned to coord's fields directly.
			if (!plainLatLng) {
				VcLatLng ll = new VcLatLng();
				ll.lat = ccc.cLat; ll.lng = ccc.cLng;
				// RealLlToGoogleL updates ll in place; its lat and lng are read back right after.
				JNIOCommon.RealLlToGoogleL(ll);
				ccc = JNIOCommon.CopyOvCoordCenter(ccc);
				ccc.cLat = ll.lat; ccc.cLng = ll.lng;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("oOvCoordCenter", ccc);
			UiHelper.finishOkWithExtras(this, bundle);
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
        if (!readCoordExtra()) {
			finish(); return;
		}

		setContentView(LayoutIds.titleList);
		titleView = (TextView)findViewById(ViewIds.titleText);
		backButton = (Button)findViewById(ViewIds.leftButton);
		confirmButton = (Button)findViewById(ViewIds.rightButton);
		listView = (ListView)findViewById(ViewIds.listView);

		setTitles();
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Falls back to the stored origin when no usable extra was passed.
		if (coord == null) {
			coord = JNIOMapSrv.GetAldadorCoordCenter();
		}
		// The adapter must exist before rebuildItems, which notifies it.
		adapter = new ToggleListAdapter(this, items); 
		listView.setAdapter(adapter);
		rebuildItems();
    }

    @Override
    protected void onDestroy() {
    	// selectedIds is static, so it is cleared here to keep a later screen from reading this
    	// screen's pick.
    	if (MapObjSelActivity.selectedIds != null) { MapObjSelActivity.selectedIds = null; }
    	super.onDestroy();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    if (parent == listView) {
	    	TreeNode info = (TreeNode)items.get(position);
	        if (info == null) return;

	        // 111: switch row
	        if (info.index == 111) {
	        	info.slipListener.onSlipChanged(info.switchButton, !info.selected);
	        }

	        int code = info.code;
	        LangUtil.discard(code);
	        // The tag row returns right after launching the picker; its result arrives in
	        // onActivityResult.
	        if (code == codeTag) {
	        	MapObjSelActivity.launch(this, 0);
				return;
	        }
	        
	        // Every numeric row edits through the same dialog, and the code decides which field is
	        // written.
	        if (code == codeLat 
        			|| code == codeLng
        			|| code == codeUnit
        			|| code == codeOffX
        			|| code == codeOffY) {
	        	editValue(info);
	        }
	    }
	}
	
	public void rebuildItems() {
		items.clear();
		TreeNode info;
	
		// The first row is a tip label; code -1 matches no handler.
		String strTip = LangUtil.translate("坐标单位表示每个单位对应的米数, 默认为1");
		info = new TreeNode(strTip, -1);
		items.add(info);

		// Each row's syncValue reads coord when called, so editValue can refresh one row after
		// writing its field.
		info = new TreeNode(LangUtil.translate("经度"), codeLng) {
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(coord.cLng);
			}
		};
		info.index = 112;
		info.syncValue();
		items.add(info);
		
		info = new TreeNode(LangUtil.translate("纬度"), codeLat) {
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(coord.cLat);
			}
		};
		info.index = 112;
		info.syncValue();
		items.add(info);

		info = new TreeNode(LangUtil.format("%s(m)", LangUtil.translate("坐标单位")), codeUnit) {
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(coord.fUnit);
			}
		};
		info.index = 112;
		info.syncValue();
		items.add(info);

		info = new TreeNode(LangUtil.format("%s X", LangUtil.translate("原点坐标")), codeOffX) {
			@Override
			public void syncValue() {
				value = LangUtil.format("%d", coord.iOffX);
			}
		};
		info.index = 112;
		info.syncValue();
		items.add(info);

		info = new TreeNode(LangUtil.format("%s Y", LangUtil.translate("原点坐标")), codeOffY) {
			@Override
			public void syncValue() {
				value = LangUtil.format("%d", coord.iOffY);
			}
		};
		info.index = 112;
		info.syncValue();
		items.add(info);

		// Blank spacer row between the numeric fields and the tag picker.
		info = new TreeNode("", -1);
		items.add(info);

		info = new TreeNode(LangUtil.translate("选择标签"), codeTag);
		info.index = 112;
		items.add(info);
		
		adapter.notifyDataSetChanged();
	}

	//
	// 编辑值
	//

    void editValue(final TreeNode info)
	{
		final int code = info.code;
		String v = info.value;
		// The row's current display text pre-fills the dialog.
		final String value = v;
	
		final StringCallback cb
			= s -> {
				// Empty input leaves the field unchanged.
				if (s.isEmpty()) return;
				byte[] buf = DataUtils.utf8Bytes(s);
				if (code == codeLat || code == codeLng || code == codeUnit) 
				{
					// Latitude, longitude and unit are parsed as doubles from the UTF-8 bytes;
					// offsets below are parsed as ints.
					final double fValue = JNIOCommon.batof(buf);

					if (code == codeLat) {
						coord.cLat = fValue;
					}
					else if (code == codeLng) {
						coord.cLng = fValue;
					}
					else {
						// The unit must be positive: 0 or -1 shows an alert and returns before the
						// row refresh, keeping the old unit.
						if (fValue <= 0) {
							oFun.showAlertDialog(this, LangUtil.translate("坐标单位必须大于0"));
							return;
						}
						else 
							coord.fUnit = fValue;
					}
				}
				if (code == codeOffX || code == codeOffY)
				{
					final int iValue = JNIOCommon.batoi(buf);

					if (code == codeOffX) {
						coord.iOffX = iValue;
					}
					else {
						coord.iOffY = iValue;
					}
				}
				
				// Recomputes this row's text from coord and redraws the list.
				info.syncValue();
				adapter.notifyDataSetChanged();
			};
			
		// Offset rows request keyboard type 4; latitude, longitude and unit request type 2.
		final int keyboardType = (code == codeOffX || code == codeOffY) ? 4 : 2;
		InputDialogHelper.showSimpleInputDialog(
				this, cb, info.title,
			LangUtil.format("%s:", LangUtil.translate("请输入")),
			value, null, null, keyboardType);
	}		
}
