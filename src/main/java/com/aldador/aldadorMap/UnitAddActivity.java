/*
 * Screen for adding a tracking device. onCreate registers result callbacks for commands 96 and 100
 * and sends command 99; a result with group 100 carries the device-type list that populateTypes
 * loads into the spinner. Save validates the IMEI, the optional phone and the chosen type, shows a
 * progress dialog and sends the add command. A group-96 result goes to handleBindResult, which
 * either offers to text a setup message to the device or reports that the device is already bound.
 * onDestroy removes both callbacks.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

public class UnitAddActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, DialogHandler, ResultCallback {
	/**
	 * Progress dialog for the add request in flight; it is cleared when handleDialog sees it or
	 * when finishCommand reports the command finished.
	 */
	CommandProgressDialog pendingRequest = null;

	@Override
	public boolean handleDialog(final AlertDialog dialog) {
		// Identity comparison: returns true only for this activity's own progress dialog, so other
		// dialogs are left for other handlers.
		if (pendingRequest == dialog) {
			pendingRequest = null;
			return true;
		}
		return false;
	}

	TextView hintView;
	EditText imeiInput;
	Spinner typeSpinner;
	EditText nameInput;
	EditText phoneInput;
	TopBarViews toolbar;
	TextView imeiLabel, modelLabel, nameLabel, phoneLabel;

	void initLabels() {
		UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("添加定位设备"));
		UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("保存"));
		
		UiHelper.setTextIfChanged(imeiLabel, LangUtil.translate("设备IMEI号"));
		UiHelper.setTextIfChanged(modelLabel, LangUtil.translate("设备型号"));
		UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(phoneLabel, LangUtil.translate("设备电话"));
		UiHelper.setTextIfChanged(hintView, LangUtil.translate("正在获取支持的车辆定位器的型号 ..."));
	}

	public void onClick(View v) {
		if (v == toolbar.rightButton) {
			String imeiStr = UiHelper.getEditTextText(imeiInput);
			String nameStr = UiHelper.getEditTextText(nameInput);
			String phoneStr = UiHelper.getEditTextText(phoneInput);
			long imei;
			try {
				// Parsing first rejects empty or non-numeric input before the length check.
				imei = Long.parseLong(imeiStr);
			} catch (Exception e) {
				oFun
						.showMessageDialog(
								UnitAddActivity.this,
								null,
								LangUtil.translate("无效的设备ID，设备ID必须为15位的数字"));
				return;
			}

			// Exactly 15 characters and a value of at least 10^14 means 15 digits with no leading
			// zero or sign. For example, "012345678901234" parses to 12345678901234, which is
			// below the bound and is rejected.
			if (imeiStr.length() != 15 || imei < 100000000000000l) {
				oFun.showMessageDialog(UnitAddActivity.this, null,
						LangUtil.translate("无效的设备ID，设备ID必须为15位的数字"));
				return;
			}

			UnitAdd stUnit = new UnitAdd();

			stUnit.idUnit = imei;
			stUnit.strUname = DataUtils.utf8Bytes(nameStr);
			stUnit.strBindTel = DataUtils.utf8Bytes(phoneStr);

			// The phone number is optional and is checked only when it is non-empty.
			if (stUnit.strBindTel != null
					&& stUnit.strBindTel.length > 0
					&& JNIOMapLib.IsTelNumber(stUnit.strBindTel) == false) {
				oFun.showTip(UnitAddActivity.this,
						LangUtil.translate("手机号非法或者长度不对"));
				return;
			}

			// The spinner reports position -1 while it has no items, which is the case until a
			// type list has been loaded.
			stUnit.iType = typeSpinner.getSelectedItemPosition();
			if (stUnit.iType < 0) {
				oFun
						.showTip(UnitAddActivity.this,
								LangUtil.translate("获取不到设备型号, 请检测网络是否可用"));
				return;
			}

			// The dialog is kept so that onResult or handleDialog can close it when a result
			// arrives.
			pendingRequest = oFun.showProgressDialog(
					UnitAddActivity.this,
					LangUtil.translate("正在提交数据到服务器，请稍候 ..."), 95, null, false);
			JNIOMapLib.SendAddUnitCmd(stUnit);
			return;
		} else if (v == toolbar.leftButton)
			finish();
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.unitAdd);

		hintView = (TextView) findViewById(ViewIds.unitAddHint);

		imeiLabel = (TextView) findViewById(ViewIds.unitAddImeiLabel);
		modelLabel = (TextView) findViewById(ViewIds.unitAddModelLabel);
		nameLabel = (TextView) findViewById(ViewIds.unitAddNameLabel);
		phoneLabel = (TextView) findViewById(ViewIds.unitAddPhoneLabel);

		imeiInput = (EditText) findViewById(ViewIds.unitAddImeiEdit);
		typeSpinner = (Spinner) findViewById(ViewIds.unitAddTypeSpinner);
		nameInput = (EditText) findViewById(ViewIds.unitAddNameEdit);
		phoneInput = (EditText) findViewById(ViewIds.unitAddPhoneEdit);

		toolbar = new TopBarViews(this);

		initLabels();
		toolbar.setClickListeners(this, false);

		// The handlers are registered before command 99 is sent, so they are already in place when
		// results arrive.
		OmCmdCallback.SetCmdCallback(96, true, 0, this);
		OmCmdCallback.SetCmdCallback(100, true, 0, this);
		JNIOmClient.SendCmdByte(99, 0, null);
	}

	@Override
	protected void onDestroy() {
		// Unregisters with the same ids so that no result reaches this activity after it is
		// destroyed.
		OmCmdCallback.SetCmdCallback(96, false, 0, this);
		OmCmdCallback.SetCmdCallback(100, false, 0, this);
		super.onDestroy();
	}

	/**
	 * Any positive result counts as success. The unit list is refreshed, and a confirm dialog
	 * either sends the setup SMS and closes or just closes. Zero or a negative value shows the
	 * already-bound message and keeps the screen open.
	 */
	public void handleBindResult(int result) {
		if (result > 0) {
			JNIOmClient.SendGetMyUnit();
			DialogInterface.OnClickListener okListener = (dialog, which) -> {
				// The phone field is read again at click time, so the SMS goes to whatever the
				// field holds then.
				String phoneStr = UiHelper.getEditTextText(phoneInput);
				oFun.sendSms(
						UnitAddActivity.this,
						phoneStr,
						"SERVER,666666, 1, server.tracker.example, 1618, 0#");
				finish();
			};
			DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
				finish();
			};

			oFun
					.showConfirmDialog(UnitAddActivity.this,
							LangUtil.translate("添加设备成功"),
							LangUtil.translate("请发送以下内容到您的定位设备手机号上:[SERVER,666666,1, server.tracker.example,1618,0#],内容不包含括号[ ]其中666666是定位设备默认的密码\n是否现在发送？"),
							okListener, null, cancelListener, null);
		} else {
			oFun
					.showMessageDialog(UnitAddActivity.this,
							null,
							LangUtil.translate("此设备已经被其他用户所绑定，请重新检查一下您的设备ID"));
		}
	}

	/**
	 * Null or empty data leaves the spinner empty, and save then reports that no type is
	 * available. The list is split on ", " exactly: "A1, B2" gives two entries, while "A1,B2"
	 * stays one. The selected index later becomes UnitAdd.iType.
	 */
	public void populateTypes(String typeData) {
		if (typeData == null || typeData.isEmpty())
			return;

		String hintText = LangUtil.translate("说明：目前版本仅支持添加车辆定位器%1系列的设备");
		UiHelper.setTextIfChanged(hintView,
				LangUtil.fillPlaceholders(hintText, typeData));

		String[] deviceTypes = typeData.split(", ");
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, deviceTypes);
		adapterSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.typeSpinner.setAdapter(adapterSpinner);
		this.typeSpinner.setSelection(0);
	}

	/**
	 * The group field identifies the command and kind carries its result code. The progress dialog
	 * gets a chance to finish for every result before the dispatch below.
	 */
	public void onResult(final NativeHandle result) {
		int cmdId = result.group;
		int reason = result.kind;

		if (pendingRequest != null) {
			if (pendingRequest.finishCommand(cmdId, null))
				pendingRequest = null;
		}

		if (cmdId == 96) {
			handleBindResult(reason);
		} else if (cmdId == 100) {
			// The group-100 payload is raw bytes, converted here to the comma-separated type list.
			byte[] data32 = (byte[]) result.extra;
			String typeData = DataUtils.bytesToString(data32);
			populateTypes(typeData);
		}
	}
}
