/*
 * Lets the user assign one of eleven map actions to each of ten key slots and persist the result.
 * Five slots sit in the single-click row and five in the double-click row. The ten keyIndex fields
 * hold the working selection. They start from the AppSettings defaults and change when a choice
 * dialog or the default button sets them. They reach AppSettings only through saveKeyMapping,
 * after the save branch's duplicate check. Each button's text names actionNames at its field's
 * index. Back and close leave without writing the selection, and the five volume and media keys
 * are consumed while the screen is shown.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SetBluetootKeyeventActivity extends ImmersiveBaseActivity implements View.OnClickListener{
	TextView titleLabel;
	Button backButton;
	Button closeButton;
	Button defaultButton;
	Button saveButton;
	TextView clickLabel;
	TextView doubleClickLabel;
	TextView volumeUpLabel;
	TextView volumeDownLabel;
	TextView pauseLabel;
	TextView prevLabel;
	TextView nextLabel;
	Button keyButton1;
	Button keyButton2;
	Button keyButton3;
	Button keyButton4;
	Button keyButton5;
	
	TextView volumeUpTextLabel;
	TextView volumeDownTextLabel;
	TextView pauseTextLabel;
	TextView prevTextLabel;
	TextView nextTextLabel;
	Button keyButton6;
	Button keyButton7;
	Button keyButton8;
	Button keyButton9;
	Button keyButton10;
	
	/**
	 * Choices offered for every key slot. A stored key index is a position in this array, so valid
	 * values run from 0 to 10. Reordering or inserting entries changes what previously saved
	 * indices mean.
	 */
	final String[] actionNames = new String[]{
			LangUtil.translate("快速收藏当前位置"),
			LangUtil.translate("地图向上滑动"),
			LangUtil.translate("地图向下滑动"),
			LangUtil.translate("地图向左滑动"),
			LangUtil.translate("地图向右滑动"),
			LangUtil.translate("快速切换地图"),
			LangUtil.translate("地图放大"),
			LangUtil.translate("地图缩小"),
			LangUtil.translate("全屏"),
			LangUtil.translate("录音"),
			LangUtil.translate("定位"),
			};
	
	/**
	 * Working selection per slot, seeded from the AppSettings defaults. keyIndexN belongs to
	 * keyButtonN. Every value must be a valid actionNames position, because the labels index the
	 * array directly and an out-of-range value throws ArrayIndexOutOfBoundsException.
	 */
	Integer keyIndex1 = AppSettings.defaultKeyIndex1;
	Integer keyIndex2 = AppSettings.defaultKeyIndex2;
	Integer keyIndex3 = AppSettings.defaultKeyIndex3;
	Integer keyIndex4 = AppSettings.defaultKeyIndex4;
	Integer keyIndex5 = AppSettings.defaultKeyIndex5;
	Integer keyIndex6 = AppSettings.defaultKeyIndex6;
	Integer keyIndex7 = AppSettings.defaultKeyIndex7;
	Integer keyIndex8 = AppSettings.defaultKeyIndex8;
	Integer keyIndex9 = AppSettings.defaultKeyIndex9;
	Integer keyIndex10 = AppSettings.defaultKeyIndex10;
	/**
	 * Labels the buttons from the AppSettings default indices. These are the same values the
	 * keyIndex fields are initialised with, so on the first display each button names its own
	 * field's action.
	 */
	private void updateKeyButtonLabels() {
		UiHelper.setTextIfChanged(keyButton1, actionNames[AppSettings.defaultKeyIndex1]);
		UiHelper.setTextIfChanged(keyButton2, actionNames[AppSettings.defaultKeyIndex2]);
		UiHelper.setTextIfChanged(keyButton3, actionNames[AppSettings.defaultKeyIndex3]);
		UiHelper.setTextIfChanged(keyButton4, actionNames[AppSettings.defaultKeyIndex4]);
		UiHelper.setTextIfChanged(keyButton5, actionNames[AppSettings.defaultKeyIndex5]);
		UiHelper.setTextIfChanged(keyButton6, actionNames[AppSettings.defaultKeyIndex6]);
		UiHelper.setTextIfChanged(keyButton7, actionNames[AppSettings.defaultKeyIndex7]);
		UiHelper.setTextIfChanged(keyButton8, actionNames[AppSettings.defaultKeyIndex8]);
		UiHelper.setTextIfChanged(keyButton9, actionNames[AppSettings.defaultKeyIndex9]);
		UiHelper.setTextIfChanged(keyButton10, actionNames[AppSettings.defaultKeyIndex10]);
	}
	
	/**
	 * Writes each working index through its matching AppSettings setter. It is called only from
	 * the save branch after the MapFunctions.hasUniqueValues check has passed.
	 */
	private void saveKeyMapping() {
		AppSettings.setKeyIndex2(keyIndex2);
		AppSettings.setKeyIndex5(keyIndex5);
		AppSettings.setKeyIndex3(keyIndex3);
		AppSettings.setKeyIndex4(keyIndex4);
		AppSettings.setKeyIndex1(keyIndex1);
		AppSettings.setKeyIndex7(keyIndex7);
		AppSettings.setKeyIndex10(keyIndex10);
		AppSettings.setKeyIndex8(keyIndex8);
		AppSettings.setKeyIndex9(keyIndex9);
		AppSettings.setKeyIndex6(keyIndex6);
	}
	
	/**
	 * Re-labels all ten buttons from the current keyIndex fields. The default button needs this
	 * because it overwrites every field at once, whereas each dialog listener updates only its own
	 * button.
	 */
	private void refreshKeyButtonLabels() {
		UiHelper.setTextIfChanged(keyButton1, actionNames[keyIndex1]);
		UiHelper.setTextIfChanged(keyButton2, actionNames[keyIndex2]);
		UiHelper.setTextIfChanged(keyButton3, actionNames[keyIndex3]);
		UiHelper.setTextIfChanged(keyButton4, actionNames[keyIndex4]);
		UiHelper.setTextIfChanged(keyButton5, actionNames[keyIndex5]);
		UiHelper.setTextIfChanged(keyButton6, actionNames[keyIndex6]);
		UiHelper.setTextIfChanged(keyButton7, actionNames[keyIndex7]);
		UiHelper.setTextIfChanged(keyButton8, actionNames[keyIndex8]);
		UiHelper.setTextIfChanged(keyButton9, actionNames[keyIndex9]);
		UiHelper.setTextIfChanged(keyButton10, actionNames[keyIndex10]);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The layout must be inflated before any findViewById call, or every lookup below would
		// return null.
		setContentView(ResourceIds3.layoutSetBluetoothKeyevent);
		titleLabel = (TextView)findViewById(ViewIds.textTitle);
		backButton = (Button)findViewById(ViewIds.btnBack);
		closeButton = (Button)findViewById(ViewIds.btnClose);
		defaultButton = (Button)findViewById(ViewIds.btnDefault);
		saveButton = (Button)findViewById(ViewIds.btnSave);
		clickLabel = (TextView)findViewById(ViewIds.textClick);
		doubleClickLabel = (TextView)findViewById(ViewIds.textDoubleClick);
		volumeUpLabel = (TextView)findViewById(ViewIds.textClickVolumeUp);
		volumeDownLabel = (TextView)findViewById(ViewIds.textClickVolumeDown);
		pauseLabel = (TextView)findViewById(ViewIds.textClickPause);
		prevLabel = (TextView)findViewById(ViewIds.textClickPrev);
		nextLabel = (TextView)findViewById(ViewIds.textClickNext);
		// Slots 1 to 5 bind to the single-click row and slots 6 to 10 bind to the double-click
		// row. Both rows follow the order volume up, volume down, pause, previous, next.
		keyButton1 = (Button)findViewById(ViewIds.btnClickVolumeUp);
		keyButton2 = (Button)findViewById(ViewIds.btnClickVolumeDown);
		keyButton3 = (Button)findViewById(ViewIds.btnClickPause);
		keyButton4 = (Button)findViewById(ViewIds.btnClickPrev);
		keyButton5 = (Button)findViewById(ViewIds.btnClickNext);
		
		volumeUpTextLabel = (TextView)findViewById(ViewIds.textDoubleClickVolumeUp);
		volumeDownTextLabel = (TextView)findViewById(ViewIds.textDoubleClickVolumeDown);
		pauseTextLabel = (TextView)findViewById(ViewIds.textDoubleClickPause);
		prevTextLabel = (TextView)findViewById(ViewIds.textDoubleClickPrev);
		nextTextLabel = (TextView)findViewById(ViewIds.textDoubleClickNext);
		keyButton6 = (Button)findViewById(ViewIds.btnDoubleClickVolumeUp);
		keyButton7 = (Button)findViewById(ViewIds.btnDoubleClickVolumeDown);
		keyButton8 = (Button)findViewById(ViewIds.btnDoubleClickPause);
		keyButton9 = (Button)findViewById(ViewIds.btnDoubleClickPrev);
		keyButton10 = (Button)findViewById(ViewIds.btnDoubleClickNext);
		// Runs only after every view lookup, because it writes text into those views.
		initLabels();
		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        keyButton1.setOnClickListener(this);
        keyButton2.setOnClickListener(this);
        keyButton3.setOnClickListener(this);
        keyButton4.setOnClickListener(this);
        keyButton5.setOnClickListener(this);
        keyButton6.setOnClickListener(this);
        keyButton7.setOnClickListener(this);
        keyButton8.setOnClickListener(this);
        keyButton9.setOnClickListener(this);
        keyButton10.setOnClickListener(this);
        // Runs last, once all ten key buttons have been found, since it sets text on each of them.
        updateKeyButtonLabels();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// swallow the keys that are mapped by this screen
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
		{
			// Returning true marks the event as handled. The base class and the window's default
			// volume and media handling then never see these five keys. Any other key falls
			// through to super.
			return true;
		}
		else return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onClick(View v) {
		
		if ( v == backButton ) {
			finish();
		} else if (v == closeButton) {
			// Close leaves through UiHelper.finishWithOkExtras with null extras. Like back, it
			// never calls saveKeyMapping.
			UiHelper.finishWithOkExtras(this, null);
		} else if (v == saveButton) {
			int[] keyIndices = new int[] {
					keyIndex3, keyIndex1, keyIndex2, keyIndex4, keyIndex5,
					keyIndex8, keyIndex6, keyIndex7, keyIndex9, keyIndex10
			};
			// When MapFunctions.hasUniqueValues rejects the ten values, a message is shown and the
			// method returns before saveKeyMapping. The screen stays open and nothing is
			// persisted.
			if (!MapFunctions.hasUniqueValues(keyIndices)) {
				oFun.showMessage(this, LangUtil.translate("请勿重复使用按键事件！"));
				return;
			}
			saveKeyMapping();
			finish();
		} else if (v == defaultButton) {
			// Literal values 0 to 9 are assigned in this order: keyIndex3 = 0, keyIndex1 = 1,
			// keyIndex2 = 2, then keyIndex4, keyIndex5, keyIndex8, keyIndex6, keyIndex7, keyIndex9
			// and keyIndex10 take 3 through 9. This leaves actionNames index 10 unassigned. The
			// values stay unsaved until save is pressed.
			keyIndex3 = 0;
			keyIndex1 = 1;
			keyIndex2 = 2;
			keyIndex4 = 3;
			keyIndex5 = 4;
			keyIndex8 = 5;
			keyIndex6 = 6;
			keyIndex7 = 7;
			keyIndex9 = 8;
			keyIndex10 = 9;
			refreshKeyButtonLabels();
		} else if (v == keyButton1) {
			// Each key button opens a single-choice list of actionNames with the slot's current
			// index preselected. The picked position goes only into the field and the button text,
			// not into AppSettings, until save succeeds. The nine branches below repeat this
			// pattern for their own slot.
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex1 = which;
				UiHelper.setTextIfChanged(activity.keyButton1, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex1, listener);
		} else if (v == keyButton2) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex2 = which;
				UiHelper.setTextIfChanged(activity.keyButton2, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex2, listener);
		} else if (v == keyButton3) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex3 = which;
				UiHelper.setTextIfChanged(activity.keyButton3, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex3, listener);
		} else if (v == keyButton4) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex4 = which;
				UiHelper.setTextIfChanged(activity.keyButton4, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex4, listener);
		} else if (v == keyButton5) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex5 = which;
				UiHelper.setTextIfChanged(activity.keyButton5, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex5, listener);
		} else if (v == keyButton6) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex6 = which;
				UiHelper.setTextIfChanged(activity.keyButton6, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex6, listener);
		} else if (v == keyButton7) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex7 = which;
				UiHelper.setTextIfChanged(activity.keyButton7, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex7, listener);
		} else if (v == keyButton8) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex8 = which;
				UiHelper.setTextIfChanged(activity.keyButton8, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex8, listener);
		} else if (v == keyButton9) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex9 = which;
				UiHelper.setTextIfChanged(activity.keyButton9, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex9, listener);
		} else if (v == keyButton10) {
			SetBluetootKeyeventActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.keyIndex10 = which;
				UiHelper.setTextIfChanged(activity.keyButton10, activity.actionNames[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, actionNames, null, keyIndex10, listener);
		}
	}
	
	/**
	 * Fills the static captions with translated text. The volume captions are the translated word
	 * followed by a plus or minus sign, built through the %s+ and %s- formats. Both rows receive
	 * the same five key captions.
	 */
	void initLabels()
	{
		UiHelper.setTextIfChanged(titleLabel,LangUtil.translate("蓝牙按键设置"));
		UiHelper.setTextIfChanged(closeButton,LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(saveButton,LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(defaultButton,LangUtil.translate("默认"));
		UiHelper.setTextIfChanged(clickLabel, LangUtil.translate("单击"));
		UiHelper.setTextIfChanged(doubleClickLabel, LangUtil.translate("双击"));
		UiHelper.setTextIfChanged(pauseLabel, LangUtil.translate("暂停"));
		UiHelper.setTextIfChanged(prevLabel, LangUtil.translate("上一个"));
		UiHelper.setTextIfChanged(nextLabel, LangUtil.translate("下一个"));
		UiHelper.setTextIfChanged(volumeUpLabel, LangUtil.format("%s+", LangUtil.translate("音量")));
		UiHelper.setTextIfChanged(volumeDownLabel, LangUtil.format("%s-", LangUtil.translate("音量")));
		
		UiHelper.setTextIfChanged(volumeUpTextLabel, LangUtil.format("%s+", LangUtil.translate("音量")));
		UiHelper.setTextIfChanged(volumeDownTextLabel, LangUtil.format("%s-", LangUtil.translate("音量")));
		UiHelper.setTextIfChanged(pauseTextLabel, LangUtil.translate("暂停"));
		UiHelper.setTextIfChanged(prevTextLabel, LangUtil.translate("上一个"));
		UiHelper.setTextIfChanged(nextTextLabel, LangUtil.translate("下一个"));
	}

}
