/*
 * Finds the highest and lowest altitude points inside the area object whose id arrives in the
 * launching intent. onCreate starts a background thread that hands the object to the native
 * service. A Timer2 ticker then polls the native thread flag and writes progress, a running
 * counter, the final coordinates or a failure message into the result box. The fetch button reruns
 * the native job only after a different altitude method is chosen. The two tag buttons insert a
 * sign at the stored highest or lowest point, and onDestroy stops the ticker and signals a running
 * native job before teardown.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

public class GetAreaHighestAltActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, Timer2.TimerListener, View.OnLongClickListener {
	TopBarViews titleBar;
	LinearLayout panelHigh;
	LinearLayout panelLow;
	TextView modeLabel;
	Button methodButton;
	Button fetchButton;
	Button highTagButton;
	Button lowTagButton;
	EditText resultEdit;
	int idObj;
	int dataIndex;
	/**
	 * Last state read from native: 1 reports a percentage, 2 a running counter, 3 completion and
	 * -1 failure; onClick starts a new job only while it is 0.
	 */
	int threadFlag;
	int altDataCount;
	byte[] objItemName;
	final int defaultFlag = 1;

	String[] methodNames = new String[] { LangUtil.translate("从高程数据获取海拔"),
			LangUtil.translate("优先从3D模型获取海拔") };
	/**
	 * Index into methodNames chosen in the dialog; lastMethodIndex is the one passed to the native
	 * job, and the fetch button compares the two.
	 */
	int methodIndex = 1;
	int lastMethodIndex = 1;

	/**
	 * Filled by GetHighestAndLowest when the job ends and read later by addTagAtPoint.
	 */
	VcLatLngAlt highestPoint = new VcLatLngAlt();
	VcLatLngAlt lowestPoint = new VcLatLngAlt();

	/**
	 * Incremented once per tick while the flag is 2, and reset on completion or failure.
	 */
	int calcProgress = 0;
	Timer2 ticker = new Timer2();

	@Override
	public void onTick(Timer2 t) {
		threadFlag = JNIOMapSrv.GetAreaHighestAltThreadFlag();
		String text = "";
		altDataCount = JNIOMapSrv.GetAreaHighestAltAltData();
		// The altDataCount check avoids dividing by zero before the native side reports a data
		// count. Example: index 37 of 200 gives 3700 / 200 = 18 percent, with integer division
		// truncating.
		if (threadFlag == 1 && altDataCount != 0) {
			dataIndex = JNIOMapSrv.GetAreaHighestAltIndex();
			int progressPercent = dataIndex * 100 / altDataCount;
			text = LangUtil.fillPlaceholders(LangUtil.translate("高程数据已下载%1%%"),
					progressPercent);
		} else if (threadFlag == 2) {
			calcProgress++;
			// The shown value is half the tick count, so after 7 ticks it reads 3.
			text = LangUtil.fillPlaceholders(LangUtil.translate("正在计算海拔[%1]"),
					calcProgress / 2);
		} else if (threadFlag == 3) // 计算完成
		{
			JNIOMapSrv.GetHighestAndLowest(highestPoint, lowestPoint);
			text = LangUtil.format("%s:\n%s,%s,%.02f\n%s:\n%s,%s,%.02f",
					LangUtil.translate("最高点位置"),
					MapUtils.formatLatLngNumber(highestPoint.lng, 0),
					MapUtils.formatLatLngNumber(highestPoint.lat, 0),
					highestPoint.alt, LangUtil.translate("最低点位置"),
					MapUtils.formatLatLngNumber(lowestPoint.lng, 0),
					MapUtils.formatLatLngNumber(lowestPoint.lat, 0),
					lowestPoint.alt);
			// Resetting the flag lets a later fetch start a thread, and stopping the ticker keeps
			// the finished result from being re-read every tick.
			setButtonsEnabled(true);
			threadFlag = 0;
			calcProgress = 0;
			ticker.stop();
		} else if (threadFlag == -1) {
			// 计算失败
			text = LangUtil.translate("操作失败");
			JNIOMapSrv.GetHighestAndLowest(highestPoint, lowestPoint);
			// On failure only the fetch and method buttons come back; the tag buttons stay
			// disabled.
			UiHelper.setButtonEnabled(fetchButton, true);
			UiHelper.setButtonEnabled(methodButton, true);
			calcProgress = 0;
			threadFlag = 0;
			ticker.stop();
		}
		// Runs every tick; a flag of 0 or any unhandled value leaves text empty, which clears the
		// box.
		UiHelper.setTextIfChanged(resultEdit, text);
	}

	boolean initBundleData() {
		Bundle extras = getIntent().getExtras();
		if (null == extras) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// A missing key gives 0 from getInt rather than failing.
		idObj = extras.getInt("idObj");
		return true;
	}

	void refreshLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText,
				LangUtil.translate("获取海拔最高/最低点"));
		UiHelper.setTextIfChanged(titleBar.rightButton,
				LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(modeLabel,
				LangUtil.translate("海拔获取方式"));
		UiHelper.setTextIfChanged(fetchButton,
				LangUtil.translate("获取海拔"));
		UiHelper.setTextIfChanged(highTagButton,
				LangUtil.translate("在最高点处插入标签"));
		UiHelper.setTextIfChanged(lowTagButton,
				LangUtil.translate("在最低点处插入标签"));
		UiHelper.setTextIfChanged(resultEdit, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0) {
			return;
		}

		UiHelper.getResultExtras(resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == methodButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				methodIndex = which;
				UiHelper.setTextIfChanged(methodButton, methodNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, methodNames, null, 0x11, methodIndex, listener,
					null);
		} else if (v == fetchButton) {
			// When methodIndex equals lastMethodIndex the press does nothing, so after onCreate's
			// automatic run the user must pick another method first. For example, starting at 1,
			// choosing 0 and pressing fetch runs method 0 once.
			if (methodIndex != lastMethodIndex) {
				lastMethodIndex = methodIndex;

				// threadFlag only returns to 0 in onTick after completion or failure, so a press
				// during a running job is ignored even though lastMethodIndex was already updated.
				if (threadFlag == 0) {
					setButtonsEnabled(false);
					new Thread() {
						@Override
						public void run() {
							fetchShapeAltitude();
						}
					}.start();
					ticker.setListener(this);
					ticker.start(100, 100);
				}
			}
		} else if (v == highTagButton) {
			addTagAtPoint(true);
		} else if (v == lowTagButton) {
			addTagAtPoint(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initBundleData()) {
			finish();
			return;
		}
		setContentView(LayoutIds.layoutGetAreaHighestAlt);

		titleBar = new TopBarViews(this);

		panelHigh = (LinearLayout) this.findViewById(ViewIds.layoutPanelHigh);
		panelLow = (LinearLayout) this.findViewById(ViewIds.layoutPanelLow);
		modeLabel = (TextView) this.findViewById(ViewIds.textModeLabel);
		methodButton = (Button) this.findViewById(ViewIds.btnMethod);
		fetchButton = (Button) this.findViewById(ViewIds.btnFetch);
		highTagButton = (Button) this.findViewById(ViewIds.btnHighTag);
		lowTagButton = (Button) this.findViewById(ViewIds.btnLowTag);
		resultEdit = (EditText) this.findViewById(ViewIds.editResult);

		dataIndex = 0;
		threadFlag = 0;
		altDataCount = 0;

		refreshLabels();

		// Outside 3D full mode both indices are forced to 0, so the first run and the button label
		// use the first method.
		if (JNIOMapSrv.Is3DFullMode()) {
			UiHelper.setVisibilityIfChanged(panelHigh, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(panelLow, View.VISIBLE);
		} else {
			methodIndex = 0;
			lastMethodIndex = 0;
		}

		objItemName = JNIOMapSrv.GetObjItemNameFromTree(idObj);

		UiHelper.setTextIfChanged(methodButton, methodNames[methodIndex]);

		// The first run begins immediately, and the buttons stay disabled until onTick sees
		// completion or failure.
		new Thread() {
			@Override
			public void run() {
				fetchShapeAltitude();
			}
		}.start();
		setButtonsEnabled(false);
		ticker.setListener(this);
		ticker.start(100, 100);

		titleBar.setClickListeners(this, false);
		resultEdit.setOnLongClickListener(this);
		methodButton.setOnClickListener(this);
		fetchButton.setOnClickListener(this);
		highTagButton.setOnClickListener(this);
		lowTagButton.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		ticker.stop();

		// threadFlag is read fresh from the native side, not taken from the last tick.
		threadFlag = JNIOMapSrv.GetAreaHighestAltThreadFlag();
		if (threadFlag == 1 || threadFlag == 2) {
			// ask the native worker to stop, then wait until its flag changes
			JNIOMapSrv.SetAreaHighestAltThreadFlag(0);
			while (JNIOMapSrv.GetAreaHighestAltThreadFlag() == 0) {
				try {
					// Polls every 50 ms; an interrupt is rethrown unchecked, which leaves
					// onDestroy before super.onDestroy runs.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}

		super.onDestroy();

	}

	@Override
	public boolean onLongClick(View v) {
		String text = UiHelper.getEditTextText(resultEdit);
		// A long press copies the result text unless it shows the failure text; returning false
		// leaves the event unconsumed.
		if (text.equals(LangUtil.translate("操作失败"))) {
			return false;
		}
		oFun.copyTextAndToast(this, text, LangUtil.translate("复制操作成功"));
		return false;
	}

	public void addTagAtPoint(boolean isHigh) {
		// The point passed holds whatever the last GetHighestAndLowest call filled in. The native
		// boolean picks the success or failure text, and the map is redrawn either way.
		String resultText = LangUtil.translate(JNIOMapSrv.addSignByAreaHighLow(
				isHigh, objItemName, isHigh ? highestPoint : lowestPoint) ? "操作成功" : "操作失败");
		JNIOmClient.RedrawAllMap();
		oFun.showMessageDialog(this, resultText, null, false);
	}

	public void fetchShapeAltitude() {
		aldadorMapActivity app = AppUtils.mainActivity;
		// Without the main activity the native job is never started, so the flag the ticker polls
		// comes only from the native side.
		if (null == app) {
			return;
		}
		int pubFlag = app.getPubFlag();
		// lastMethodIndex, not methodIndex, selects the method, matching the value onClick just
		// recorded.
		JNIOMapSrv.GetShapeAreaHighestAlt(idObj, pubFlag, lastMethodIndex);
	}

	public void setButtonsEnabled(boolean enabled) {
		UiHelper.setButtonEnabled(fetchButton, enabled);
		UiHelper.setButtonEnabled(methodButton, enabled);
		UiHelper.setButtonEnabled(highTagButton, enabled);
		UiHelper.setButtonEnabled(lowTagButton, enabled);
	}
}
