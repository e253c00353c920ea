/*
 * Lets the user edit the list of track classes for one custom style slot, chosen by the index
 * passed to launch. onCreate loads that slot's entries from the native map service into
 * trackClasses, which the list adapter displays. Adding or editing an entry either opens
 * MapTrackClassLinkActivity, whose reply comes back through onActivityResult, or opens a simple
 * name dialog. Save writes the list back natively and closes the screen; Default empties the list;
 * Apply counts the matching tracks natively and, after the user confirms, applies the class
 * attributes to them. Every change to trackClasses must be followed by refreshList so the list
 * view shows it.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class MapTrackClassMgrActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, TrackItemListener
{
	TextView titleText;
	TrackInfoAdapter adapter;

	Button cancelButton;
	Button saveButton;
	ListView classListView;
	LinearLayout bottomLayout;
	Button addButton;
	Button defaultButton;
	Button applyButton;
	
	/**
	 * Raw list of VcTrackClass, handed to the adapter in onCreate and changed by the add, edit,
	 * delete and default handlers.
	 */
	ArrayList/*<VcTrackClass>*/ trackClasses = new ArrayList();
	
	/**
	 * Tags editor launches so onActivityResult can recognise their replies; the parameter there
	 * has the same name, so that method reads this field as this.requestCode.
	 */
	final int requestCode = 1002;
	/**
	 * Selects the style slot to edit; onCreate and the apply handler only handle values 0 to 4,
	 * and any other value loads nothing and counts as a disabled slot.
	 */
	int classIdx = 0;
	/**
	 * Set to true in onCreate before any view work, so the detail editor path and the apply button
	 * are the ones in use.
	 */
	boolean vipEnabled = false;

	/**
	 * Stores the slot under the key "iClassIdx", which is the same key readIntentData reads.
	 */
	public static void launch(Activity activity, int classIdx) {
        Bundle extras = new Bundle();
        extras.putInt("iClassIdx", classIdx);
        UiHelper.startActivityWithExtras(activity, MapTrackClassMgrActivity.class, extras);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * With no extras, classIdx stays 0. The method returns true on every path, so onCreate always
	 * goes on past its check.
	 */
	public boolean readIntentData() {
		Bundle extras = getIntent().getExtras();
		if(null == extras)
			return true;
		classIdx = extras.getInt("iClassIdx");
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(false == readIntentData())
			return;
		vipEnabled = true;
		setContentView(ResourceIds3.map_track_class_mgr);
		
		titleText = (TextView) findViewById(ViewIds.textView_title);
		cancelButton = (Button) findViewById(ViewIds.btn_titleLeft);
		saveButton = (Button) findViewById(ViewIds.btn_titleRight);
		{
			// The shared layout's generic content area is hidden and the list view is shown in its
			// place.
			UiHelper.setVisibilityIfChanged(findViewById(ViewIds.layout_content), View.GONE);
			classListView = (ListView) findViewById(ViewIds.listView_content);
			UiHelper.setVisibilityIfChanged(classListView, View.VISIBLE);
			bottomLayout = (LinearLayout) findViewById(ViewIds.linearLayout_bottom);
			addButton = (Button) findViewById(ViewIds.btn_bottom1);
			// btn_bottom3 is the default button and btn_bottom2 is the apply button.
			defaultButton = (Button) findViewById(ViewIds.btn_bottom3);
			applyButton = (Button) findViewById(ViewIds.btn_bottom2);
		}

		updateTexts();
		
		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		classListView.setOnItemClickListener(this);
		UiHelper.setVisibilityIfChanged(defaultButton, View.VISIBLE);
		if (vipEnabled) {
			UiHelper.setVisibilityIfChanged(applyButton, View.VISIBLE);
		}
		addButton.setOnClickListener(this);
		defaultButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		adapter = new TrackInfoAdapter(this, trackClasses);
		adapter.listener = this;
		adapter.showDetails = vipEnabled;
		classListView.setAdapter(adapter);
		
		// A handle of 0 means no attributes are available, and the list then starts empty.
		long hMapTrackAdvAttr = JNIOMapSrv.GetMapTrackAdvAttrP(false);
		VcTrackClass ttcArr[] = null;
		if(hMapTrackAdvAttr != 0)
		{
			VcMapTrackAdvAttr oMapTrackAdvAttr = JNIOConvObj.GetMapTrackAdvAttrObj(hMapTrackAdvAttr);
			// Each slot has its own pointer and count pair, converted into a Java array of track
			// classes.
			if(classIdx == 0) ttcArr = JNIOConvObj.GetTrackClassObjArr(oMapTrackAdvAttr.pTrackStyle0, oMapTrackAdvAttr.nCntStyle0);
			else if(classIdx == 1) ttcArr = JNIOConvObj.GetTrackClassObjArr(oMapTrackAdvAttr.pTrackStyle1, oMapTrackAdvAttr.nCntStyle1);
			else if(classIdx == 2) ttcArr = JNIOConvObj.GetTrackClassObjArr(oMapTrackAdvAttr.pTrackStyle2, oMapTrackAdvAttr.nCntStyle2);
			else if(classIdx == 3) ttcArr = JNIOConvObj.GetTrackClassObjArr(oMapTrackAdvAttr.pTrackStyle3, oMapTrackAdvAttr.nCntStyle3);
			else if(classIdx == 4) ttcArr = JNIOConvObj.GetTrackClassObjArr(oMapTrackAdvAttr.pTrackStyle4, oMapTrackAdvAttr.nCntStyle4);
		}
		
		if(ttcArr != null) {
			// Only the first nCount elements, as counted by DataUtils.arrayLength, are added;
			// subList throws if that count exceeds the array length.
			int nCount = DataUtils.arrayLength(ttcArr);
			trackClasses.addAll(Arrays.asList(ttcArr).subList(0, nCount));
			refreshList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent ittData)
	{
		super.onActivityResult(requestCode, resultCode, ittData);
		// A result value of 0 or more means UiHelper has already consumed the result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, ittData) >= 0) {
			return;
		}
		Bundle ext = UiHelper.getResultExtras(resultCode, ittData);
		if(ext == null) return;
		if(requestCode == this.requestCode)
		{
			// An idx below 0 marks a new entry, as sent by editClass(-1), which is appended. An
			// idx inside the list replaces that entry. An out-of-range idx, or a null cls, changes
			// nothing.
			int idx = ext.getInt("iClassIdx");
			VcTrackClass cls = DataUtils.getSerializable(ext, "oClassInfo", VcTrackClass.class);

			if (cls != null) {
				if (idx < 0) {
					trackClasses.add(cls);
				} else if (idx < trackClasses.size()) {
					trackClasses.set(idx, cls);
				}
				refreshList();
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		if(v == cancelButton)
		{
			finish();
		}
		else if(v == this.saveButton)
		{
			// Only Save writes the list to native storage; Cancel drops every unsaved edit.
			applyToTracks();
			finish();
		}
		else if(v == this.addButton)
		{
			editClass(-1);
		}
		else if(v == this.defaultButton)
		{
			// Clears only the in-memory list; the native data is unchanged until Save.
			DialogInterface.OnClickListener click = (DialogInterface dialog, int which) -> {
				trackClasses.clear();
				refreshList();
			};
			oFun.showConfirmDialog(this, null, LangUtil.format("%s\n%s: %s"
					, LangUtil.translate("您确定要使用默认的轨迹类别吗？")
					, LangUtil.translate("注意")
					, LangUtil.translate("这将会清空自定义的轨迹类别数据")), click);
		}
		else if(v == this.applyButton && vipEnabled)
		{
			String sFunName = LangUtil.translate("轨迹属性设置");
			// Continues only if the VIP permission check passes.
			if(oFun.checkVipPermission(this
					, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), sFunName), 1)) {
				long hMapTrackAdvAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
				if(hMapTrackAdvAttr == 0) {
					oFun.showToast(this, LangUtil.translate("未知错误")); return;
				}
				VcMapTrackAdvAttr tAdvAttr = JNIOConvObj.GetMapTrackAdvAttrObj(hMapTrackAdvAttr);
				if(tAdvAttr == null) {
					oFun.showToast(this, LangUtil.translate("未知错误")); return;
				}
				// A flag of 0 means custom classes are off for this slot; a toast then names the
				// slot and nothing is applied.
				byte bUseStyle[] = {0};
				if(classIdx == 0) bUseStyle[0] = tAdvAttr.bUseStyle0;
				else if(classIdx == 1) bUseStyle[0] = tAdvAttr.bUseStyle1;
				else if(classIdx == 2) bUseStyle[0] = tAdvAttr.bUseStyle2;
				else if(classIdx == 3) bUseStyle[0] = tAdvAttr.bUseStyle3;
				else if(classIdx == 4) bUseStyle[0] = tAdvAttr.bUseStyle4;
				if(bUseStyle[0] == 0) {
					oFun.showToast(this
							, LangUtil.format("%s%d"
							, LangUtil.translate("未启用自定义轨迹类别"), classIdx)); return;
				}
				// Uses the current in-memory list, including edits that have not been saved yet.
				VcTrackClass tmpAry[] = (VcTrackClass[]) trackClasses.toArray(new VcTrackClass[0]);
				int size = tmpAry.length;
				if(size <= 0) {
					oFun.showToast(this, LangUtil.translate("没有任何条目")); return;
				}
				// Builds a native copy of the array. Each branch below releases it with OmFree:
				// both dialog buttons, or the toast path.
				long trackInfoArrP = JNIOConvObj.NewTrackClassObjArrP(tmpAry);
				if(trackInfoArrP == 0) {
					oFun.showToast(this, LangUtil.translate("未知错误")); return;
				}
				boolean isTrackStyle0 = (classIdx == 0);
				// count unset
				int[] outCountSet = new int[1];
				// With false, the call only counts the tracks: countSet gets the linked tracks and
				// outCountSet[0] gets the unset ones. For example, 5 and 2 lead to a confirmation
				// dialog that names both numbers, while 5 and 0 skip the dialog and toast that all
				// 5 are already set.
				int countSet = JNIOMapSrv.ApplyMapTrackClassAttr(classIdx, trackInfoArrP, tmpAry.length, isTrackStyle0 ? 1 : 0, false, outCountSet);
				if(countSet>0 && outCountSet[0] != 0){
					String countNotSetText = LangUtil.fillPlaceholders(LangUtil.translateCount("%1条未设置", outCountSet[0]), outCountSet[0]);
					String msg = LangUtil.fillPlaceholders(LangUtil.translateCount("确定要将所有分类属性应用于相关联的%1条(%2)轨迹上？", countSet), countSet, countNotSetText);
					oFun.showChoiceDialog(this, null, msg, (dialog, which) -> {
						// apply now
						int count = JNIOMapSrv.ApplyMapTrackClassAttr(classIdx, trackInfoArrP, size, isTrackStyle0 ? 1 : 0, true, null);
						JNIOmShare.OmFree(trackInfoArrP);
						if (count > 0) {
							oFun.showToast(this, LangUtil.translate("操作成功"));
							return;
						}
						oFun.showToast(this, LangUtil.translate("操作失败"));
					}, null, (dialog, which) -> JNIOmShare.OmFree(trackInfoArrP), null);
					return;
				}
				JNIOmShare.OmFree(trackInfoArrP);
				// A negative count reports an error, 0 reports that no linked tracks were found,
				// and a positive count reports that they are already set.
				oFun.showToast(this, (countSet<0)
                    ? LangUtil.translate("未知错误")
					: (countSet==0) ? LangUtil.translate("没有找到与所有分类属性相关联的轨迹")
					: LangUtil.fillPlaceholders(LangUtil.translateCount("所有分类关联的%1条轨迹已经设置过", countSet), countSet));
			}
		}
		
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Clicks from any other AdapterView are ignored.
		if (parent != classListView) return;
		
		editClass(position);
	}
	
	//////////////////////
	void updateTexts() {
		// The title shows the slot number.
		UiHelper.setTextIfChanged(titleText, LangUtil.fillPlaceholders(LangUtil.translate("自定义轨迹类别%1"), classIdx));
		String saveText = LangUtil.translate("保存");
		UiHelper.setTextIfChanged(saveButton, saveText);
		UiHelper.setTextIfChanged(addButton, LangUtil.translate("添加"));
		UiHelper.setTextIfChanged(defaultButton, LangUtil.translate("默认"));
		UiHelper.setTextIfChanged(applyButton, LangUtil.translate("应用"));
	}
	
	/**
	 * A position of -1 means add, so cls is null. In the vipEnabled case, the result comes back
	 * through onActivityResult with the same position.
	 */
	void editClass(int position) {
		VcTrackClass cls = (position >= 0) ?
				(VcTrackClass)trackClasses.get(position) : null;
		if (vipEnabled) {
			MapTrackClassLinkActivity.start(this, this.requestCode, position, cls);
			return;
		}
		
		StringCallback sc = (String text) -> {
			VcTrackClass info = null;
			// A new entry is created and appended only inside the callback, not when the dialog
			// opens.
			if (position < 0) {
				info = new VcTrackClass();
				trackClasses.add(info);
			} else {
				info = (VcTrackClass) trackClasses.get(position);
			}
			
			// The name is stored as UTF-8 bytes, matching how cls.strClassName is read back with
			// bytesToString.
			info.strClassName = DataUtils.utf8Bytes(text);
			
			refreshList();
		};
		InputDialogHelper.showSimpleInputDialog(this, sc, LangUtil.translate(position >= 0 ? "修改" : "添加")
			, LangUtil.translate("轨迹类别")
			, cls != null ? DataUtils.bytesToString(cls.strClassName) : null, null, null, 0);
	}

	public void refreshList() {
	    adapter.notifyDataSetChanged();
	}
	
	void applyToTracks() {
		// Passes the whole list for classIdx, which replaces what the slot held before.
		JNIOMapSrv.SetMapTrackAdvAttrClass(
				(VcTrackClass[]) trackClasses.toArray(new VcTrackClass[0]), classIdx, true);
	}

	@Override
	public void onItemButtonClick(ArrayAdapter sender, int position, View view, VcTrackClass cls) {

		String name = DataUtils.bytesToString(cls.strClassName);
		DialogInterface.OnClickListener click = (dlg, idx) -> {
			// Removes by object rather than by position, so the first element equal to cls is the
			// one deleted.
			trackClasses.remove(cls);
			refreshList();
		};
        oFun.showConfirmDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("确定要删除轨迹类别[%1]吗？"), name), click);

	}
}
