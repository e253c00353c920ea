/*
 * Collects OSM import options for a file path passed in under "strPath" and returns them together
 * with the path. The list is made of TreeNode rows rebuilt from four fields: skip-shape and
 * show-text switches, plus alpha and font-size numbers. Switches update their fields through
 * onSlipChanged. The numeric rows open TextInfoActivity with the row code as request code, and
 * onActivityResult parses the returned text back in. The confirm button validates the numbers,
 * copies them into a VcOsmConfig and finishes with the path and config serialized under
 * "oOsmConfig".
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class OsmImportOptActivity extends ImmersiveBaseActivity 
	implements AdapterView.OnItemClickListener, View.OnClickListener, 
	SlipButton.OnSlipChangedListener, 
	ItemActionListener 
{
	TopBarViews topBar;
	ListView listView;
	ItemListAdapter4 adapter;
	
	ArrayList items = new ArrayList();
	String path = null;
	
	final int codeUnused10 = 10;
	/**
	 * Row codes also serve as request codes for the numeric editors, which onActivityResult
	 * matches against.
	 */
	final int codeSkipShape = 11;
	final int codeAlpha = 12;
	final int codeShowText = 13;
	final int codeFontSize = 14;
	final int codeUnused1 = 1;
	
	/**
	 * Working copies of the options; rebuildItems reads them to draw rows, and the confirm button
	 * copies them into osmConfig.
	 */
	boolean bSkipShape, bShowText;
	int iAlpha;
	int iFontSize;
	VcOsmConfig osmConfig;

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View v, TreeNode info, Object context)
	{
		final int code = info.code;
	}
	
	@Override
	public void onSlipChanged(View view, boolean status) {

		// Each switch's tag is the TreeNode of its row.
		TreeNode info = (TreeNode)((SlipButton)view).tag;
		// Keeps the row's selected state in step with the switch, so the redraw triggered below
		// shows it.
		info.selected = status;
		int code = info.code;
		
		if (code == codeSkipShape) {
			bSkipShape = status;
		}
		else if (code == codeShowText) {
			bShowText = status;
		}
		
		adapter.notifyDataSetChanged();
	}
	
	boolean readBundleData()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// Missing extras end the activity, because onCreate finishes when this returns false.
		if (bundle == null)
		{
			DebugLog.logDetail(this,"InitBundleData bundle == null");
			return false;
		}

		// A missing "strPath" key yields an empty path rather than null.
		path = bundle.getString("strPath", "");
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        int rv = UiHelper.handleActivityResult(this, requestCode, resultCode, intent);
        if (rv < 0) {
            Bundle bundle = UiHelper.getResultExtras(resultCode, intent);
			if (null == bundle) return;

			String strTemp = null;
			// Only the two numeric editors return their text under "strTxtInfo".
			if (requestCode == codeFontSize ||
				requestCode == codeAlpha)
			{
				strTemp = bundle.getString("strTxtInfo");
			}
			if (requestCode == codeFontSize) {
				// Parsed with atoi and not range-checked here; onClick validates the value before
				// confirming.
				iFontSize = JNIOCommon.atoi(strTemp);
				rebuildItems();
			}
			else if (requestCode == codeAlpha) {
				iAlpha = JNIOCommon.atoi(strTemp);
				rebuildItems();
			}
        }
    }

	@Override
	public void onClick(View v) {
		if (v == topBar.leftButton) {
			finish();
		}
		else if (v == topBar.rightButton) {

			// Alpha must be 0–100. An out-of-range value shows a dialog whose OK resets it to 50
			// and redraws, and the return keeps the activity open until the user confirms again.
			if (iAlpha < 0 || iAlpha > 100) {		
				oFun.showConfirmDialog(this, null,
					LangUtil.fillPlaceholders(LangUtil.translate("不透明度范围必须在(%1 - %2)之间"), 0, 100),
					(DialogInterface.OnClickListener) (d, w) -> {
					iAlpha = 50;
					rebuildItems();
				});
				return;
			}
			// Font size must be 12–48, reset to 24 the same way; e.g. 60 is rejected.
			if (iFontSize < 12 || iFontSize > 48) {		
				oFun.showConfirmDialog(this, null,
					LangUtil.fillPlaceholders(LangUtil.translate("字体大小范围必须在(%1 - %2)之间"), 12, 48),
					(DialogInterface.OnClickListener) (d, w) -> {
					iFontSize = 24;
					rebuildItems();
				});
				return;
			}
			// The switch means skip shapes, so its state is stored inverted as bLoadShape.
			osmConfig.bLoadShape = !bSkipShape;
			osmConfig.bShowTxt = bShowText;
			osmConfig.iAlpha = iAlpha;
			// Font size is written only when text is shown; otherwise osmConfig keeps the value it
			// was constructed with.
			if (osmConfig.bShowTxt) {
				osmConfig.iFontSize = iFontSize;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("strPath", path);
			bundle.putSerializable("oOsmConfig", osmConfig);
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
		
        // Stops before setContentView when no extras were passed.
        if (!readBundleData()) {
			finish();
			return;
		}

		setContentView(LayoutIds.titleList);
		listView = (ListView)findViewById(ViewIds.listView);
		topBar = new TopBarViews(this);
		setTitles();
        listView.setOnItemClickListener(this);
		
		topBar.setClickListeners(this, true);

		// The adapter has to exist before rebuildItems runs, since rebuildItems ends by notifying
		// it.
		adapter = new ItemListAdapter4(this, items);
		
		listView.setAdapter(adapter);
		
		// 初始化转换结构
		bShowText = true;
		// Defaults for all four fields come from a freshly constructed VcOsmConfig.
		osmConfig = new VcOsmConfig();
		bSkipShape = !osmConfig.bLoadShape;
		iFontSize = osmConfig.iFontSize;
		iAlpha = osmConfig.iAlpha;
		bShowText = osmConfig.bShowTxt;
		rebuildItems();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    if (parent == listView) {
	    	TreeNode info = (TreeNode)items.get(position);
	        if (info == null) return;
	        // 2: switch row
	        if (info.index == 2) {
	        	// Tapping anywhere on a switch row toggles it through the same listener as sliding
	        	// the switch.
	        	info.slipListener.onSlipChanged(info.switchButton, !info.selected);
	        }
	        
	        int code = info.code;
	        LangUtil.discard(code);
	        // Editors open only once checkAppReady passes; the switch toggle above happens
	        // regardless.
	        if (!ActivityHolder.checkAppReady(this)) return;
	        if (code == codeFontSize || code == codeAlpha) {
		        Bundle bundle = new Bundle();
		        bundle.putString("sTitle", info.title);
		        // Pre-fills the editor with the current value of whichever field this row edits.
		        String txt = LangUtil.format("%d", code == codeFontSize ? iFontSize : iAlpha);
		        if (txt == null) txt = "";
		        bundle.putString("strTxtInfo", txt);
		        bundle.putBoolean("bEditable", true);
		        bundle.putBoolean("bSingleLine", true);
		        // The request code is the row code, so the result handler knows which field to
		        // update.
		        UiHelper.startActivityForResultWithExtras(this, TextInfoActivity.class, code, bundle);
	        }
	    }
	}

	void setTitles() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.format("Osm%s", LangUtil.translate("导入参数")));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
	}

	public void rebuildItems() {
		// Rebuilt from scratch each time, so every row reflects the current field values.
		items.clear();
		TreeNode info;
		
		// Rows with code -1 match no handler and act only as spacers or labels.
		info = new TreeNode("", -1);
		items.add(info);
		info = new TreeNode(LangUtil.translate("只加载图形轮廓"), codeSkipShape);
		info.index = 2;
		info.slipListener = this;
		info.selected = bSkipShape;
		items.add(info);
		// Anonymous subclass whose syncValue reads iAlpha at call time; it is called right after
		// so the row shows the current value.
		info = new TreeNode(LangUtil.translate("轨迹和图形的不透明度"), codeAlpha) {
			@Override
			public void syncValue() {
				value = LangUtil.format("%d", iAlpha);
			}
		};
		info.index = 32768;
		info.syncValue();
		items.add(info);
		
		info = new TreeNode(LangUtil.translate("标签设置"), -1);
		items.add(info);
		info = new TreeNode(LangUtil.translate("加载文字"), codeShowText);
		info.index = 2;
		info.slipListener = this;
		info.selected = bShowText;
		items.add(info);
		info = new TreeNode(LangUtil.translate("字体大小"), codeFontSize) {
			@Override
			public void syncValue() {
				value = LangUtil.format("%d", iFontSize);
			}
		};
		info.index = 32768;
		info.syncValue();
		items.add(info);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {}

}
