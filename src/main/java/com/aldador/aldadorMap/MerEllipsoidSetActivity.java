/*
 * Edits the parameters of a reference ellipsoid passed in by the caller and returns them on
 * confirm. readIntentData fills the shared RateEstimator from the extras fLongHalfAxis,
 * fOblatenessInv and fElev, and onCreate must succeed at that before building any view. A change
 * can come from a preset picked in onActivityResult or from typed input in editItemValue. Either
 * way it writes the estimator, calls its update, and then loadEllipsoidItems rebuilds every row
 * from the estimator. The right button checks the axis and inverse flattening and sends the same
 * three keys back.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MerEllipsoidSetActivity extends ImmersiveBaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Holds every value the rows display. The list only copies text from these fields, so each
	 * edit writes here first and the list is rebuilt afterwards.
	 */
	RateEstimator ellipsoid = new RateEstimator();

	TopBarViews buttonBar;
	ListView listView;
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter = null;

	/**
	 * Row codes stored in TreeNode.code. onActivityResult also treats a request code equal to
	 * typePreset as the preset picker's reply.
	 */
	final int typePreset = 11;
	final int typeLongHalfAxis = 21;
	final int typeShortHalfAxis = 22;
	final int typeFlattening = 23;
	final int typeElevation = 24;

	/**
	 * Returns false only when there are no extras, which makes onCreate finish at once. Missing
	 * keys are not checked and read as 0.0 from Bundle.getDouble.
	 */
	boolean readIntentData() {
		final Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		ellipsoid.value = bundle.getDouble("fLongHalfAxis");
		ellipsoid.ratio = bundle.getDouble("fOblatenessInv");
		ellipsoid.diff = bundle.getDouble("fElev");
		return true;
	}

	void setLabels() {
		UiHelper.setTextIfChanged(buttonBar.titleText, LangUtil.loadStringResource("\u692d\u7403\u4f53\u53c2\u6570")); //椭球体参数
		UiHelper.setTextIfChanged(buttonBar.rightButton, LangUtil.loadStringResource("\u786e\u5b9a")); //确定
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the helper already consumed this result, so nothing else
		// runs.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		final BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null)
			return;

		// iData is used as a list position to find the preset row again. nSelect indexes that
		// row's name list, whose int value is the ellipsoid code passed to GetProjArgs.
		if (requestCode == typePreset) {
			int nSelect, iData;
			nSelect = bundle.getInt("nSelect");
			iData = bundle.getInt("iData");
			TreeNode tNode = (TreeNode)items.get(iData);
			if (tNode == null)
				return;
			VcProjArgs vpa = JNIOCommon.GetProjArgs(tNode.getIntValue(nSelect));
			if (vpa == null) {
				oFun.showMessage(this, LangUtil.loadStringResource("\u672a\u77e5\u9519\u8bef")); //未知错误
				return;
			}
			// Only the semi-major axis and inverse flattening come from the preset; the elevation
			// keeps its current value.
			ellipsoid.value = vpa.a;
			ellipsoid.ratio = vpa.rf;
			ellipsoid.update(true);
			loadEllipsoidItems();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == buttonBar.leftButton) {
			finish();
		}
		else if (v == buttonBar.rightButton) {
			// Only these two fields are checked before returning. The short axis is not sent back
			// and the elevation may be any value.
			if (ellipsoid.value <= 0) {
				oFun.showMessage(this, LangUtil.loadStringResource("\u957f\u534a\u8f74\u5fc5\u987b\u5927\u4e8e0")); //长半轴必须大于0
				return;
			}
			if (ellipsoid.ratio <= 0) {
				oFun.showMessage(this, LangUtil.loadStringResource("\u6241\u7387\u5012\u6570\u5fc5\u987b\u5927\u4e8e0")); //扁率倒数必须大于0
				return;
			}
			final Bundle bundle = new Bundle();
			bundle.putDouble("fLongHalfAxis", ellipsoid.value);
			bundle.putDouble("fOblatenessInv", ellipsoid.ratio);
			bundle.putDouble("fElev", ellipsoid.diff);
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
		if (!readIntentData()) {
			finish();
			return;
		}
		
		setContentView(ResourceIds3.layoutEllipsoidSet);
		listView = findViewById(ViewIds.listView);
		buttonBar = new TopBarViews(this);
		setLabels();
		listView.setOnItemClickListener(this);
		buttonBar.setClickListeners(this, true);
		adapter = new ToggleListAdapter(this, items);
		listView.setAdapter(adapter);
		
		// update runs once on the incoming values before the first build, the same call made after
		// the long axis or inverse flattening change.
		ellipsoid.update(true);
		loadEllipsoidItems();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			// Positions follow the order built in loadEllipsoidItems: 0 is the preset, 1 is a
			// blank spacer, and 2 to 5 are the four values.
			final TreeNode tNode = (TreeNode)items.get(position);
			if (tNode == null)
				return;
			final int nCode = tNode.code;
			LangUtil.discard(nCode);
			if (nCode == typePreset) {
				SingleCheckActivity.launchFromItem(this, position, tNode);
				return;
			}
			editItemValue(tNode);
			return;
		}
	}
	
	public void loadEllipsoidItems() {
		// Rebuilds every row from scratch on each call, so callers only change the estimator and
		// never patch rows. valueIndex on the preset row is reset to -1 on every rebuild.
		items.clear();

		final NameList nameList = new NameList();
		nameList.addNamedValue(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_WGS84), JNIODef.ELLPS_WGS84);
		nameList.addNamedValue(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_KRASS), JNIODef.ELLPS_KRASS);
		nameList.addNamedValue(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_IAG75), JNIODef.ELLPS_IAG75);
		nameList.addNamedValue(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_GRS80), JNIODef.ELLPS_GRS80);

		TreeNode tNode = new TreeNode(LangUtil.loadStringResource("\u9884\u7f6e\u692d\u7403\u4f53"), typePreset); //预置椭球体
		tNode.index = 112;
		tNode.bindIntNameData(nameList);
		tNode.valueIndex = -1;
		items.add(tNode);
		tNode = new TreeNode("", -1);
		items.add(tNode);

		// Each value row overrides syncValue to format one estimator field. syncValue is called
		// right after creation, so the text reflects the estimator at rebuild time.
		tNode = new TreeNode(LangUtil.loadStringResource("\u692d\u7403\u4f53\u957f\u534a\u8f74"), typeLongHalfAxis) //椭球体长半轴
		{
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(ellipsoid.value);
			}
		};
		tNode.index = 112;
		tNode.syncValue();
		items.add(tNode);

		tNode = new TreeNode(LangUtil.loadStringResource("\u692d\u7403\u4f53\u77ed\u534a\u8f74"), typeShortHalfAxis) //椭球体短半轴
		{
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(ellipsoid.level);
			}
		};
		tNode.index = 112;
		tNode.syncValue();
		items.add(tNode);

		// This row shows ratio, the field read from and returned under fOblatenessInv, and its
		// error text refers to the inverse flattening.
		tNode = new TreeNode(LangUtil.loadStringResource("\u692d\u7403\u6241\u7387"), typeFlattening) //椭球扁率
		{
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(ellipsoid.ratio);
			}
		};
		tNode.index = 112;
		tNode.syncValue();
		items.add(tNode);

		tNode = new TreeNode(LangUtil.loadStringResource("\u6295\u5f71\u9ad8\u5ea6"), typeElevation) //投影高度
		{
			@Override
			public void syncValue() {
				value = JNIOCommon.FormatFloatTextD(ellipsoid.diff);
			}
		};
		tNode.index = 112;
		tNode.syncValue();
		items.add(tNode);

		adapter.notifyDataSetChanged();
	}
	
	void editItemValue(final TreeNode tNode) {
		final int nCode = tNode.code;
		final String strValue = tNode.value;

		// The callback ignores empty input. For the two axes and the inverse flattening it also
		// ignores values within 0.000001 of the current one, so typing 6378137.0000001 over
		// 6378137 leaves the list untouched.
		DialogUtils.showSimpleInputDialog(this, (text) -> {
			if (text.isEmpty())
				return;
			// The typed text is parsed by native batof from its UTF-8 bytes.
			final double value = JNIOCommon.batof(DataUtils.utf8Bytes(text));
			if (nCode == typeLongHalfAxis) {
				if (Math.abs(value - ellipsoid.value) < 0.000001)
					return;
				if (value <= 0) {
					oFun.showMessage(this, LangUtil.loadStringResource("\u957f\u534a\u8f74\u5fc5\u987b\u5927\u4e8e0")); //长半轴必须大于0
					return;
				}
				ellipsoid.value = value;
				ellipsoid.update(true);
			} else if (nCode == typeShortHalfAxis) {
				if (Math.abs(value - ellipsoid.level) < 0.000001)
					return;
				if (value <= 0) {
					oFun.showMessage(this, LangUtil.loadStringResource("\u77ed\u534a\u8f74\u5fc5\u987b\u5927\u4e8e0")); //短半轴必须大于0
					return;
				}
				ellipsoid.level = value;
				// update gets false only after the short axis changes; the long axis and inverse
				// flattening pass true.
				ellipsoid.update(false);
			} else if (nCode == typeFlattening) {
				if (Math.abs(value - ellipsoid.ratio) < 0.000001)
					return;
				if (value <= 0) {
					oFun.showMessage(this, LangUtil.loadStringResource("\u6241\u7387\u5012\u6570\u5fc5\u987b\u5927\u4e8e0")); //扁率倒数必须大于0
					return;
				}
				ellipsoid.ratio = value;
				ellipsoid.update(true);
			} else if (nCode == typeElevation) {
				// Elevation takes any parsed value, zero or negative included, with no change
				// check, so the list is rebuilt even when the value is unchanged.
				ellipsoid.diff = value;
			}
			loadEllipsoidItems();
		}, tNode.title, LangUtil.format("%s:", LangUtil.loadStringResource("\u8bf7\u8f93\u5165")), //请输入
		strValue, null, null, 2);
	}
}
