/*
 * Lets the user pick an area range from seven fixed distances and a maximum node count from powers
 * of two, then returns both to the caller. onCreate binds the views, builds both option lists and
 * sets defaults. Tapping a row opens SingleCheckActivity with that row's request code, and
 * onActivityResult stores the chosen index and shows its text. The OK tap turns the two indexes
 * into fScope and nPt and finishes with RESULT_OK.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapAreaScopeActivity extends ImmersiveBaseActivity implements View.OnClickListener {

	TextView titleView;
	Button closeButton;
	Button okButton;
	LinearLayout scopeRow;
	LinearLayout nodeRow;
	TextView scopeValueView;
	TextView nodeValueView;
	TextView scopeHintView;
	TextView nodeLabel;
	TextView hintView;

	/**
	 * Display strings for the range picker. They are in the same order as the scopeValues arrays
	 * in onCreate and onClick, so an index means the same distance in all three places.
	 */
	ArrayList scopeOptions = new ArrayList();
	int scopeIndex = 0;
	/**
	 * Node counts as text, starting at 256 and doubling, so index i stands for 256 * 2^i.
	 */
	ArrayList nodeOptions = new ArrayList();
	int nodeIndex = 0;

	/**
	 * These request codes tell onActivityResult which picker returned the selection.
	 */
	final int scopeRequest = 1;
	final int nodeRequest = 2;

	void initTexts(){
		UiUtil.setText(titleView     , LangUtil.translate("自动生成区域设置"));
		UiUtil.setText(okButton      , LangUtil.translate("确定"));
		UiUtil.setText(scopeHintView , LangUtil.translate("请选择区域范围"));
		UiUtil.setText(nodeLabel     , LangUtil.translate("区域最大节点数"));
		UiUtil.setText(hintView      , LangUtil.translate("使用区域下载地图时, 更多节点数会使计算速度变慢"));

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data); 

		// A non-negative result from UiUtil.handleActivityResult ends handling here, before any
		// bundle is read.
		if(UiUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)return;

		BaseBundle bundle=UiUtil.getResultBundle(resultCode, data);
		if(bundle==null)return;
		// nSelect is the row picked in SingleCheckActivity. It is used directly as an index into
		// the option list that matches the request code.
		int pick = bundle.getInt("nSelect");
		if (requestCode == scopeRequest) {
			scopeIndex = pick;
			UiUtil.setText(scopeValueView, (String)scopeOptions.get(pick));
		} else if (requestCode == nodeRequest) {
			nodeIndex = pick;
			UiUtil.setText(nodeValueView, (String)nodeOptions.get(pick));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
			return;
		}
		if (v == okButton) {
			int[] scopeValues = {100, 200, 500, 1000, 2000, 5000, 10000};
			if (scopeIndex < 0 || scopeIndex >= scopeValues.length) return;
			double fScope = scopeValues[scopeIndex];
			if (nodeIndex < 0) return;
			// Turns the index back into a count one below its listed power of two: index 0 gives
			// 256 - 1 = 255, and index 2 gives 1024 - 1 = 1023.
			int nPt = (int)(256.0 * Math.pow(2.0, nodeIndex)) - 1;
			// A count at or above JNIODef.MaxMapDownloadPoint(), or below zero, is replaced by
			// that maximum minus one.
			if (nPt < 0 || nPt >= JNIODef.MaxMapDownloadPoint()) nPt = JNIODef.MaxMapDownloadPoint() - 1;

			Bundle bundle = new Bundle();
			bundle.putDouble("fScope", fScope);
			bundle.putInt("nPt", nPt);
			// The extras are added to the intent that started this activity, so the caller gets
			// its own extras back along with fScope and nPt.
			Intent intent = getIntent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		if (v == scopeRow) {
			SingleCheckActivity.launch(this, scopeRequest, LangUtil.translate("区域范围"), scopeOptions, scopeIndex, 0);
			return;
		}
		if (v == nodeRow) {
			SingleCheckActivity.launch(this, nodeRequest, LangUtil.translate("区域最大节点数"), nodeOptions, nodeIndex, 0);
			return;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.mapAreaScope);

		titleView      = (TextView)findViewById(ViewIds.titleView);
		closeButton    = (Button)findViewById(ViewIds.closeButton);
		okButton       = (Button)findViewById(ViewIds.okButton);
		scopeRow       = (LinearLayout)findViewById(ViewIds.scopeRow);
		scopeValueView = (TextView)findViewById(ViewIds.scopeValueView);
		scopeHintView  = (TextView)findViewById(ViewIds.scopeHintView);
		nodeLabel      = (TextView)findViewById(ViewIds.nodeLabel);
		hintView       = (TextView)findViewById(ViewIds.hintView);
		nodeRow        = (LinearLayout)findViewById(ViewIds.nodeRow);
		nodeValueView  = (TextView)findViewById(ViewIds.nodeValueView);

		initTexts();

		// 0 is the value of View.VISIBLE, so this shows the OK button.
		UiUtil.setViewVisibility(okButton, 0);
		closeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		scopeRow.setClickable(true);
		scopeRow.setOnClickListener(this);
		nodeRow.setClickable(true);
		nodeRow.setOnClickListener(this);

		// This must stay identical to the array in onClick, because only the index is stored and
		// onClick maps it back to a distance.
		int[] scopeValues = {100, 200, 500, 1000, 2000, 5000, 10000};
		for (int i = 0; i < 7; i++)
			scopeOptions.add(ActivityHolder.formatDistanceKm(scopeValues[i]));

		// Adds 256, 512, 1024 and so on while the value is at most JNIODef.MaxMapDownloadPoint().
		// Only the first entry carries the extra mode label.
		for (int i = 256; i <= JNIODef.MaxMapDownloadPoint(); i *= 2) {
			String text = String.valueOf(i);
			if (i == 256) text += LangUtil.format("(%s)", LangUtil.translate("兼容模式"));
			nodeOptions.add(text);
		}

		// Index 3 selects 1000 from scopeValues. The node count starts at the largest power of two
		// in the list.
		scopeIndex = 3;
		nodeIndex = nodeOptions.size() - 1;
		UiUtil.setText(scopeValueView, (String)scopeOptions.get(scopeIndex));
		UiUtil.setText(nodeValueView, (String)nodeOptions.get(nodeIndex));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
