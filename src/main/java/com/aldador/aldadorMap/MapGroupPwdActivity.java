/*
 * Lets the user turn a password on or off and type a new one. Any old password from the extras
 * starts the "set" checkbox checked. Both checkboxes route to `updateVisibility`, which masks or
 * reveals the text and shows the confirmation row only while the password is set and hidden.
 * Confirm validates the input and returns the old password, the new password and an `iCrypt` flag
 * of 1 or 0 through `UiHelper.finishOkWithExtras`.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class MapGroupPwdActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	TextView labelPassword;
	Button cancelButton;
	Button confirmButton;

	CheckBox setPasswordCheck;
	CheckBox showPasswordCheck;
	TextView inputHintText;
	TextView confirmHintText;
	EditText passwordInput;
	EditText confirmInput;
	LinearLayout passwordRow;
	LinearLayout confirmRow;

	/**
	 * Stays null when there are no extras; a non-empty value makes `setPasswordCheck` start
	 * checked.
	 */
	String oldPassword = null;

	/**
	 * Returns true on both paths.
	 */
	boolean loadOldPassword() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return true;
		}
		oldPassword = bundle.getString("strOldPwd");
		return true;
	}

	void setupLabels() {
		UiHelper.setTextIfChanged(labelPassword, LangUtil.translate("密码"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(setPasswordCheck, LangUtil.translate("设置密码"));
		UiHelper.setTextIfChanged(showPasswordCheck, LangUtil.translate("显示密码"));
		UiHelper.setTextIfChanged(inputHintText, LangUtil.translate("输入密码"));
		UiHelper.setTextIfChanged(confirmHintText, LangUtil.translate("请再次输入密码以确认"));
		passwordInput.setHint(LangUtil.translate("输入密码"));
		confirmInput.setHint(LangUtil.translate("确认密码"));
	}

	void updateVisibility() {
		boolean isSetPassword = setPasswordCheck.isChecked();
		boolean isShowPassword = showPasswordCheck.isChecked();
		// The confirmation row is needed only when a password is set and masked; for example, with
		// both boxes checked it is hidden.
		boolean isMatch = isSetPassword && !isShowPassword;
		if (!isShowPassword) {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// Unchecking "set" hides every password widget, including the show checkbox.
		int mainVisibility = isSetPassword ? View.VISIBLE : View.GONE;
		int matchVisibility = isMatch ? View.VISIBLE : View.GONE;
		UiHelper.setVisibilityIfChanged(showPasswordCheck, mainVisibility);
		UiHelper.setVisibilityIfChanged(inputHintText, mainVisibility);
		UiHelper.setVisibilityIfChanged(passwordRow, mainVisibility);
		UiHelper.setVisibilityIfChanged(confirmHintText, matchVisibility);
		UiHelper.setVisibilityIfChanged(confirmRow, matchVisibility);
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		updateVisibility();
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			this.finish();
		} else if (v == confirmButton) {
			int iCrypt = setPasswordCheck.isChecked() ? 1 : 0;
			boolean isShowPassword = showPasswordCheck.isChecked();
			// Stays null when the password is turned off, so the result carries a null new
			// password and `iCrypt` 0.
			String newPassword = null;

			if (iCrypt != 0) {
				newPassword = UiHelper.getEditTextText(passwordInput);
				// The confirmation field is compared only while text is masked, matching when its
				// row is visible.
				if (!isShowPassword) {
					String strTemp = UiHelper.getEditTextText(confirmInput);
					if (!newPassword.equals(strTemp)) {
						oFun.showAlert(this, null, LangUtil.translate("密码不匹配"));
						return;
					}
				}
				// Runs after the match check, so two empty fields match and are then rejected
				// here.
				if (newPassword.isEmpty()) {
					oFun.showAlert(this, null, LangUtil.translate("密码不能为空"));
					return;
				}
			}

			Bundle bundle = new Bundle();
			// The old password is returned unchanged alongside the new one.
			bundle.putString("strOldPwd", oldPassword);
			bundle.putString("strNewPwd", newPassword);
			bundle.putInt("iCrypt", iCrypt);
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
		if (!loadOldPassword()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.activityMapGroupPwd);

		labelPassword = (TextView) findViewById(ViewIds.textViewTitle);
		cancelButton = (Button) findViewById(ViewIds.buttonBack);
		confirmButton = (Button) findViewById(ViewIds.buttonOk);

		setPasswordCheck = (CheckBox) findViewById(ViewIds.checkBoxSetPwd);
		showPasswordCheck = (CheckBox) findViewById(ViewIds.checkBoxShowPwd);
		inputHintText = (TextView) findViewById(ViewIds.textViewInputPwd);
		confirmHintText = (TextView) findViewById(ViewIds.textViewConfirmPwd);
		passwordInput = (EditText) findViewById(ViewIds.editTextPwd);
		confirmInput = (EditText) findViewById(ViewIds.editTextConfirmPwd);
		passwordRow = (LinearLayout) findViewById(ViewIds.linearLayoutPwd);
		confirmRow = (LinearLayout) findViewById(ViewIds.linearLayoutConfirmPwd);

		setupLabels();

		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		setPasswordCheck.setOnCheckedChangeListener(this);
		showPasswordCheck.setOnCheckedChangeListener(this);

		// The listener is already attached, so `setChecked(true)` triggers `updateVisibility`.
		// `setChecked(false)` on the default unchecked box fires nothing, which is why
		// `updateVisibility` is called explicitly afterwards.
		boolean isHasPassword = (oldPassword != null && !oldPassword.isEmpty());
		setPasswordCheck.setChecked(isHasPassword);
		updateVisibility();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
