/*
 * Shows data arriving from an external device as it comes in, in two scrolling text panes: one
 * with the bytes as text and one with their Base64 encoding. onCreate reads an optional device
 * name from the intent and, only when that name is non-empty, registers this activity with
 * OmCmdCallback for code 19. onDestroy always unregisters. Each matching notification in
 * onStateChanged pulls the buffer through JNIOCommon.GetDevData and passes it to appendDevData,
 * which adds a timestamped entry to both panes. The pause toggle and the clear button act only on
 * what is displayed, not on the device.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

/**
 * Receives device notifications through StateListener and handles button clicks itself.
 */
public class ExtDevDebugActivity extends ImmersiveBaseActivity implements View.OnClickListener,StateListener {


	TopBarViews titleBar;

	LinearLayout container;

	EditText rawView;
	EditText base64View;

	TextView textLabel;
	TextView base64Label;

	Button clearButton;
	Button toggleButton;
	Button closeButton;

	/**
	 * Taken from the KEY_S_DEV_NAME extra. When it is null or empty, no callback is registered and
	 * nothing is ever appended.
	 */
	String devName;
	/**
	 * When true, notifications are dropped instead of buffered, so data that arrives while paused
	 * is lost rather than shown later.
	 */
	boolean paused;

	@Override
	public void onStateChanged(int iState, NativeHandle handleRef) {
		// Only state 6 carries device data. The handle's state, nativePtr and slotCount fields are
		// then read as the callback code, the buffer pointer and its length.
		if (iState == 6) {
			int iCallback = handleRef.state;
			long lBuf = handleRef.nativePtr;
			int iBufLen = handleRef.slotCount;
			if (iCallback == 19 && !paused) {
				byte[] byBuf;
				byBuf = JNIOCommon.GetDevData(lBuf, iBufLen);
				appendDevData(System.currentTimeMillis(), byBuf, iBufLen);
			}
		}
	}

	/**
	 * Both paths return true. A missing extras bundle just leaves devName null, which onCreate
	 * treats as "do not subscribe".
	 */
	boolean readDevName() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return true;
		}

		devName = bundle.getString("KEY_S_DEV_NAME");
		return true;
	}

	void initViews() {
		UiHelper.setTextIfChanged(titleBar.titleText,LangUtil.translate("调试外围设备"));
		UiHelper.setTextIfChanged(textLabel,LangUtil.translate("文本字符串"));
		UiHelper.setTextIfChanged(base64Label,LangUtil.format("Base64%s", LangUtil.translate("字符串")));
		UiHelper.setTextIfChanged(titleBar.rightButton,LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(clearButton,LangUtil.translate("清空"));
		UiHelper.setTextIfChanged(toggleButton,LangUtil.translate("暂停"));
		UiHelper.setTextIfChanged(closeButton,LangUtil.translate("关闭"));
		UiHelper.setVisibilityIfChanged(toggleButton,View.VISIBLE);
		UiHelper.setVisibilityIfChanged(closeButton,View.VISIBLE);

		// Both panes are output only: long-press and focus are turned off so the user cannot edit
		// the log, but scrolling still works.
		rawView.setLongClickable(false);
		rawView.setVerticalScrollBarEnabled(true);
		UiHelper.setFocusableAll(rawView, false);

		base64View.setLongClickable(false);
		base64View.setVerticalScrollBarEnabled(true);
		UiHelper.setFocusableAll(base64View, false);

	}

	public void updateToggleText() {
		UiHelper.setTextIfChanged(toggleButton,LangUtil.translate(paused ? "开始" : "暂停"));
	}

	@Override
	public void onClick(View v) {
		// The top bar's left button and the bottom close button both finish the activity.
		if (v == titleBar.leftButton) {
			finish();
			return;
		}

		// Clearing only empties the panes; the subscription and the pause state stay as they are.
		if (v == clearButton) {
			UiHelper.setTextIfChanged(base64View,"");
			UiHelper.setTextIfChanged(rawView,"");
			return;
		}

		if (v == toggleButton) {
			paused = !paused;
			updateToggleText();
			return;
		}

		if (v == closeButton) {
			finish();
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle b) {

		super.onCreate(b);

		if (!readDevName()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.extDevDebugLayout);

		rawView = findViewById(ResourceIds.resTxtRaw);
		base64View = findViewById(ResourceIds.resTxtBase64);
		textLabel = findViewById(ResourceIds.resTxTextLable);
		base64Label = findViewById(ResourceIds.resTxBase64Label);

		titleBar = new TopBarViews(this);

		container = findViewById(ResourceIds.resLyContainer);
		clearButton = findViewById(ResourceIds.resBtnClear);
		toggleButton = findViewById(ResourceIds.resBtnToggle);
		closeButton = findViewById(ResourceIds.resBtnClose);
		
		initViews();

		// The registration with code 19 must be matched by the unregister call in onDestroy, which
		// passes the same code and false.
		if (devName != null && !devName.isEmpty()) {
			OmCmdCallback.SetNoCmdCallback(19, true, this);
		}

		paused = false;

		titleBar.setClickListeners(this,false);
		clearButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown, so no notification reaches views that are being
		// destroyed.
		OmCmdCallback.SetNoCmdCallback(19, false, this);
		super.onDestroy();
	}

	/**
	 * Each call adds one entry to each pane: a header line with the time and the byte count, then
	 * the data. The whole pane text is rebuilt by appending to the current contents.
	 */
	public void appendDevData(long ms, byte[] buf, int len) {
		// Splits epoch milliseconds into whole seconds for the date formatter plus a remainder.
		// For example, 1700000000123 gives 1700000000 seconds and 123 ms.
		long sTime = ms / 1000;
		int msOnly = (int) (ms % 1000);
		String timeStr = DateUtil.formatDateTime(sTime, "yyyy-mm-dd hh:mi:ss");
		// %03d pads the millisecond part to three digits, so a remainder of 7 prints as ".007" and
		// entries line up.
		String head = LangUtil.format("[%s: %s.%03d, %s: %d]", LangUtil.translate("时间"),timeStr, msOnly, LangUtil.translate("长度"), len);
		String rawAppend = LangUtil.format("%s\r\n%s\r\n", head, DataUtils.bytesToString(buf));
		String rawText = UiHelper.getEditTextText(rawView) + rawAppend;
		UiHelper.setTextIfChanged(rawView,rawText);
		rawView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Moves the caret to the end so the pane follows the newest entry.
		rawView.setSelection(rawView.getText().length(), rawView.getText().length());
		// The Base64 pane encodes the text form of the bytes, the same string shown in the raw
		// pane, not the raw buffer.
		String base64Append = LangUtil.format("%s\r\n%s\r\n", head,JNIOCommon.hBase64EncodeTxt2(DataUtils.bytesToString(buf)));
		String base64Text = UiHelper.getEditTextText(base64View) + base64Append;
		UiHelper.setTextIfChanged(base64View,base64Text);
		base64View.setMovementMethod(ScrollingMovementMethod.getInstance());
		base64View.setSelection(base64View.getText().length(), base64View.getText().length());

	}

}
