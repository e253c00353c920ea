/*
 * Edits the display attributes of one sign picture passed in the extras as "oPicInfo": colour,
 * scale, opacity, alignment and number. buildItems turns the picture's fields into list rows.
 * Tapping the colour row opens a colour picker whose callback writes straight into the picture.
 * Other rows open a single-choice screen, and onActivityResult writes the chosen index back to the
 * picture and the row. The number row also has an action that opens MapPicNumActivity for number
 * placement. OK returns the edited picture under the same key.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

import java.util.ArrayList;

public class MapPicAttrActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {
	VcSignPic signPic;
	TextView titleView;
	Button backButton, okButton;
	ListView listView;

	/**
	 * Request code for the number-placement screen; it is kept apart from the row codes 11 to 15,
	 * which serve as request codes for single-choice results.
	 */
	final int requestCodePicNum = 1001;

	ArrayList items = new ArrayList();
	@SuppressWarnings("rawtypes")
	ItemListAdapter4 adapter = null;
	@SuppressWarnings("unchecked")
	@Override
	public void onItemAction(ArrayAdapter aAdapter, int pos, View v, TreeNode node, Object data) {
		switch(node.code) {
			case itemColor:
				pickColor(); return;
			case itemNumber: {
				MapPicNumActivity.start(this, requestCodePicNum, signPic);
				return;
			}
			default: break;
		}
	}
	/**
	 * Fails if there are no extras or if "oPicInfo" does not cast to VcSignPic; onCreate then
	 * finishes at once.
	 */
	boolean initBundleData() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		
		if(null == b) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		VcSignPic pPicInfo = DataUtils.castObject(b.getSerializable("oPicInfo"), VcSignPic.class);

		signPic = pPicInfo;
		if(null == signPic) {
			AppLog.logDetail(this, "InitBundleData mSignPic == null");
			return false;
		}
		
		return true;
	}
	void refreshTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("图标属性"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that UiHelper handles itself, or that carry no extras, stop here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle b = UiHelper.getResultExtras(resultCode, data);
		if(b == null) return;

	    if(requestCode == requestCodePicNum)
		{
			VcSignPic pPicInfo = DataUtils.castObject(b.getSerializable("oPicInfo"), VcSignPic.class);
		if(null == pPicInfo) return;
		signPic.iSignPicNumOffx = pPicInfo.iSignPicNumOffx;
		signPic.iSignPicNumOffy = pPicInfo.iSignPicNumOffy;
		signPic.iSignPicNumClr = pPicInfo.iSignPicNumClr;
		signPic.iSignPicNumSize = pPicInfo.iSignPicNumSize;
		return;
	    }
		// "nSelect" is the chosen list index and "iData" is the row position given to
		// launchFromItem. The result applies only if that row still has the code used as request
		// code.
		int v = b.getInt("nSelect");
		int iParam = b.getInt("iData");
		TreeNode node = (TreeNode)items.get(iParam);
		if(null == node) return;
		if(requestCode != node.code) return;
		
		switch(node.code) {
		case itemScale:
			signPic.iPicScale = v;
			break;
		case itemOpacity:
			// Opacity rows run from 1% at index 0 to 100%. The index is converted with offset 1
			// here and with -1 when buildItems reads the value.
			signPic.iPicOpy = JNIODef.VALUE_PERCENT_TO_BYTE(v, 1);
			break;
		case itemAlign:
			signPic.iSignAlignFlag = v;
			break;
		case itemNumber:
			signPic.iSignPicNum = v;
			// Changing the number rebuilds all rows so the number row's flag matches the new
			// value; rebuilding already sets its index, so the method returns early.
			buildItems(); return;
		default: break;
		}

		// syncValue refreshes the row's shown value from the new index.
		node.valueIndex = v;
		node.syncValue();
		adapter.notifyDataSetChanged();
	}
	@Override 
	public void onClick(View v) {
		if(v == backButton) this.finish();
		else if(v == okButton) {
			// Returns the edited picture, not a copy of the one received, under the key the caller
			// passed it in.
			Bundle b = new Bundle();
			b.putSerializable("oPicInfo", signPic);
			UiHelper.finishOkWithExtras(this, b);
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(false == initBundleData()) { finish(); return; }
		setContentView(LayoutIds.titleBarList);

		titleView = (TextView)this.findViewById(ViewIds.tv_title);
		backButton = (Button)this.findViewById(ViewIds.btn_titleLeft);
		okButton = (Button)this.findViewById(ViewIds.btn_titleRight);
		listView = (ListView)this.findViewById(ViewIds.listView_content);
		refreshTexts();
		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		buildItems();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> aView, View v, int pos, long id) {
		TreeNode node;
		if(aView == listView) {
			node = (TreeNode)items.get(pos);
			if(null == node) return;
			int nCode = node.code;

			LangUtil.discard(nCode);
			if(nCode == itemColor) { pickColor(); return; }
			// Non-colour rows open a single-choice screen, and its result comes back through
			// onActivityResult.
			SingleCheckActivity.launchFromItem(this, pos, node);
			return;
		}
	}
	/**
	 * Row codes used to find rows, to match results and to branch in the click handlers.
	 */
	final int itemColor = 11, itemScale = 12, itemOpacity = 13, itemAlign = 14, itemNumber = 15;

	public static void start(Activity activity, int requestCode, VcSignPic signPic) {
		Bundle b = new Bundle();
		b.putSerializable("oPicInfo", signPic);
		UiHelper.startActivityForResultWithExtras(activity, MapPicAttrActivity.class, requestCode, b);
	}

	@SuppressWarnings("unchecked")
	public void buildItems() {
		String strTxt;

		items.clear();

		TreeNode node = new TreeNode(LangUtil.translate("颜色"), itemColor);
		node.index = 16;
		node.kind = DataUtils.withAlpha(signPic.iPicClr, true);
		node.holder = this;
		items.add(node);

		ArrayList lst = new ArrayList();
		double v = 0;
		strTxt = LangUtil.translate("默认");
		lst.add(strTxt);
		// Index 0 is "default" and indices 1 to 20 read 0.1 to 2.0, so iPicScale 10 shows "1.0".
		for(int i = 1; i <= 20; i++) {
			v = i / 10.0;
			strTxt = LangUtil.format("%.1f", v);
			lst.add(strTxt);
		}
		node = new TreeNode(LangUtil.translate("比例"), itemScale);
		node.index = 32768;
		node.names = lst;
		node.valueIndex = signPic.iPicScale;
		node.syncValue();
		items.add(node);

		lst = new ArrayList();
		for(int i = 1; i <= 100; i++) {
			strTxt = LangUtil.format("%d%%", i);
			lst.add(strTxt);
		}
		node = new TreeNode(LangUtil.translate("不透明度"), itemOpacity);
		node.index = 32768;
		node.names = lst;
		node.valueIndex = JNIODef.VALUE_BYTE_TO_PERCENT(signPic.iPicOpy, -1);
		node.syncValue();
		items.add(node);

		lst = new ArrayList();
		strTxt = LangUtil.translate("默认");
		lst.add(strTxt);
		strTxt = LangUtil.translate("正中");
		lst.add(strTxt);
		strTxt = LangUtil.translate("下中");
		lst.add(strTxt);
		strTxt = LangUtil.translate("上中");
		lst.add(strTxt);

		node = new TreeNode(LangUtil.translate("对齐"), itemAlign);
		node.index = 32768;
		node.names = lst;
		node.valueIndex = signPic.iSignAlignFlag;
		node.syncValue();
		items.add(node);

		lst = new ArrayList();
		// There are 152 number entries, at indices 0 to 151, with their text taken from
		// JNIOCommon.
		for(int i = 0; i <= 151; i++) {
			strTxt = JNIOCommon.GetSignPicNumTxt(i);
			lst.add(strTxt);
		}
		node = new TreeNode(LangUtil.translate("数字"), itemNumber);
		node.index = 32768;
		node.names = lst;
		node.valueIndex = signPic.iSignPicNum;
		// A nonzero number adds bit 0x20 to the 0x8000 flag that the other choice rows carry.
		if(node.valueIndex > 0) node.index = 0x8000 | 0x20;
		node.holder = this;
		node.tip = LangUtil.translate("设置");
		node.syncValue();
		items.add(node);

		adapter.notifyDataSetChanged();
	}

	void pickColor() {
		ObjectCallback callback = new ObjectCallback() {
	        @Override
	        public void onObject(Object object) {
				// The row is looked up by code because buildItems may have replaced the row
				// objects since the picker opened.
				TreeNode node = TreeNode.findByCode(items, itemColor);
				if(null == node) return;
				signPic.iPicClr = (Integer)object;
				node.kind = DataUtils.withAlpha(signPic.iPicClr, true);
				adapter.notifyDataSetChanged();
	        }
	    };
		oFun.showColorPicker(this, signPic.iPicClr, callback);
	}
}
