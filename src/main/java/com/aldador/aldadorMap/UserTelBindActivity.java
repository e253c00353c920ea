/*
 * Runs a screen that binds or unbinds a phone number for the signed-in account through a
 * verification code. The user requests a code, the native client sends command 444, and the 444
 * reply starts a 60-second wait that a one-second timer shows on the code button. The user then
 * submits the phone number and a six-digit code, and the 446 reply stores the result or shows an
 * error. isBound and lastRequestTime are shared by the click handlers, the tick handler and the
 * reply handler.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer;

import java.util.regex.Pattern;

public class UserTelBindActivity extends ImmersiveBaseActivity implements View.OnClickListener, Timer.TimerListener, ResultCallback {
	TopBarViews titleBar;
	Button getCodeButton;
	Button logoutButton;
	EditText phoneEdit;
	EditText codeEdit;
	LinearLayout verifyLayout;
	LinearLayout phoneLayout;
	TextView noticeText;
	/**
	 * Read from the "login" extra. When true, onCreate forces both input rows visible and fills
	 * the notice text.
	 */
	boolean loginMode;
	/**
	 * True only when the stored binding has non-empty tel bytes. It sets the title, locks the
	 * phone field, picks request mode 2 over 1, and inverts the flag passed to SetUserBindTel.
	 */
	boolean isBound = false;
	Timer countdown = new Timer(this);
	/**
	 * The htime value taken when a code request was acknowledged. Zero means no wait is running,
	 * so onTick does nothing.
	 */
	int lastRequestTime;
	
	void refreshCodeButton() {
		// The result is written back so an expired window resets the field to 0. This stops
		// further refreshes from onTick.
		lastRequestTime = updateCodeButton(lastRequestTime, getCodeButton);
	}

	@Override
	public void onTick(Timer timer) {
		if (lastRequestTime != 0) {
			refreshCodeButton();
		}
	}

	// Shows the remaining wait of the 60-second window after a code request; returns 0 once it has passed.
	static int updateCodeButton(int lastRequestTime, Button button) {
		String buttonText = null;
		if (lastRequestTime != 0) {
			int secondsPassed = JNIOCommon.htime() - lastRequestTime;
			// A negative difference counts as expired as well as 60 or more. Example: request at
			// 1000 and now 1015 gives 15 passed, so the label shows 45. At 1060 the wait resets
			// and the button returns to its default label.
			if (secondsPassed < 0 || secondsPassed >= 60) {
				lastRequestTime = 0;
			} else {
				int remainSeconds = 60 - secondsPassed;
				buttonText = LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("\u7b49\u5f85%1\u79d2", remainSeconds),
						remainSeconds);
			}
		}
		// The label and the enabled state both follow the possibly reset value, so the button is
		// clickable only while no wait remains.
		UiHelper.setTextIfChanged(button,
				lastRequestTime == 0 ? LangUtil.translate("\u83b7\u53d6\u9a8c\u8bc1\u7801") : buttonText);
		UiHelper.setEnabledIfChanged(button, lastRequestTime == 0);
		return lastRequestTime;
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			this.finish();
		} else if (v == titleBar.rightButton) {
			String phoneNumber = UiHelper.getEditTextText(phoneEdit);
			String verificationCode = UiHelper.getEditTextText(codeEdit);
			byte[] phoneBytes = DataUtils.utf8Bytes(phoneNumber);
			// Input shorter than 5 UTF-8 bytes is rejected before the native number check runs.
			// The code-request branch applies the same check.
			if (phoneBytes.length < 5 || !JNIOMapLib.IsTelNumber(phoneBytes)) {
				oFun.showTip(this, LangUtil.translate("\u624b\u673a\u53f7\u975e\u6cd5\u6216\u8005\u957f\u5ea6\u4e0d\u5bf9"));
				return;
			}

			boolean isSixDigitCode = Pattern.compile("\\d{6}").matcher(verificationCode).matches();
			int codeNumber = JNIOCommon.batoi(DataUtils.utf8Bytes(verificationCode));
			if (isSixDigitCode == false) {
				oFun.showTip(this, LangUtil.translate("\u9a8c\u8bc1\u7801\u5fc5\u987b\u662f6\u4f4d\u6570\u5b57"));
				return;
			}

			// Stays disabled until a 446 reply arrives; onResult re-enables it whether the reply
			// succeeded or failed.
			UiHelper.setEnabledIfChanged(titleBar.rightButton, false);
			JNIOmClient.SendUserBindTelSn(phoneNumber, codeNumber, null, null);

		} else if (v == getCodeButton) {
			if (!oFun.isNetworkConnected(this)) {
				oFun.showMessageDialog(this, null, LangUtil.translate("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38"));
				return;
			}

			String phoneNumber = UiHelper.getEditTextText(phoneEdit);
			byte[] phoneBytes = DataUtils.utf8Bytes(phoneNumber);
			if (phoneBytes.length < 5 || !JNIOMapLib.IsTelNumber(phoneBytes)) {
				oFun.showTip(this, LangUtil.translate("\u624b\u673a\u53f7\u975e\u6cd5\u6216\u8005\u957f\u5ea6\u4e0d\u5bf9"));
				return;
			}

			// Re-enabled by a failing 444 reply or by the delayed connection check below.
			// Otherwise it stays disabled while the countdown runs.
			UiHelper.setEnabledIfChanged(getCodeButton, false);

			// Mode is 2 when a number is already bound and 1 otherwise.
			JNIOmClient.SendUserBindTel(phoneNumber, this.isBound ? 2 : 1, 0L);

			final UserTelBindActivity context = this;
			// After 150 ms, if the client reports no connection, shows the network dialog and
			// makes the button usable again.
			new Handler().postDelayed(() -> {
				if (!JNIOmClient.IsConnect()) {
					oFun.showMessageDialog(context, null, LangUtil.translate("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38"));
					UiHelper.setEnabledIfChanged(getCodeButton, true);
				}
			}, 150);

		} else if (v == logoutButton) {
			// Logs out through the main activity only if one is held, then closes this screen
			// either way.
			aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
			if (mainActivity != null) {
				mainActivity.logout(true);
			}

			this.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.user_tel_bind);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			loginMode = extras.getBoolean("login");
		}

		titleBar = new TopBarViews(this);
		getCodeButton = (Button)findViewById(ViewIds.btn_get_code);
		verifyLayout = (LinearLayout)findViewById(ViewIds.linearLayout_verify);
		phoneLayout = (LinearLayout)findViewById(ViewIds.linearLayout_phone);
		logoutButton = (Button)findViewById(ViewIds.btn_logout);
		noticeText = (TextView)findViewById(ViewIds.textView_notice);
		phoneEdit = (EditText)findViewById(ViewIds.edit_phone);
		codeEdit = (EditText)findViewById(ViewIds.edit_code);

		applyTexts();
		if (loginMode) {
			phoneLayout.setVisibility(View.VISIBLE);
			verifyLayout.setVisibility(View.VISIBLE);
			UiHelper.setTextIfChanged(noticeText,
					LangUtil.translate("\u5e94\u4e2d\u56fd\u6cd5\u5f8b\u8981\u6c42\uff0c\u4f7f\u7528\u4e92\u8054\u7f51\u670d\u52a1\u9700\u8fdb\u884c\u8d26\u53f7\u5b9e\u540d\u3002\u4e3a\u4fdd\u969c\u5965\u7ef4\u8d26\u53f7\u7684\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u5c3d\u5feb\u5b8c\u6210\u624b\u673a\u53f7\u9a8c\u8bc1\uff0c\u611f\u8c22\u60a8\u7684\u7406\u89e3\u548c\u652f\u6301\u3002"));
		}

		titleBar.setClickListeners(this, true);
		getCodeButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		// Pre-fills the phone field from the stored binding.
		VcUserBindTel bindTelInfo = JNIOmClient.GetUserBindTel();
		if (bindTelInfo != null) {
			UiHelper.setTextIfChanged(phoneEdit, DataUtils.bytesToString(bindTelInfo.strTel));
			if (bindTelInfo.strTel.length > 0) {
				isBound = true;
			}
		}

		// Replaces the placeholder title that applyTexts set just above.
		UiHelper.setTextIfChanged(titleBar.titleText,
				LangUtil.translate(isBound ? "\u89e3\u7ed1" : "\u7ed1\u5b9a"));
		if (isBound) {
			UiHelper.setEnabledIfChanged(phoneEdit, false);
		}

		// Its ticks call onTick to refresh the countdown label; onDestroy stops it.
		countdown.start(1000, 1000);
		// Subscribes to replies for commands 444 and 446. onDestroy removes the same two ids
		// before the activity goes away.
		OmCmdCallback.SetCmdCallback(444, true, 0, this);
		OmCmdCallback.SetCmdCallback(446, true, 0, this);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(444, false, 0, this);
		OmCmdCallback.SetCmdCallback(446, false, 0, this);
		countdown.stop();
		super.onDestroy();
	}

	void applyTexts() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("\u6807\u9898"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("\u786e\u5b9a"));
		phoneEdit.setHint(LangUtil.translate("\u624b\u673a\u53f7"));
		codeEdit.setHint(LangUtil.translate("\u9a8c\u8bc1\u7801"));
		UiHelper.setTextIfChanged(getCodeButton, LangUtil.translate("\u83b7\u53d6\u9a8c\u8bc1\u7801"));
		UiHelper.setTextIfChanged(logoutButton, LangUtil.translate("\u9000\u51fa\u767b\u5f55"));
	}

	@Override
	public void onResult(NativeHandle payload) {
		// The group tells which command replied, and kind carries its error code, where 0 is
		// success.
		int mode = payload.group;
		int errorCode = payload.kind;

		if (mode == 444) {
			boolean requestSent;
			String notice = null;
			if (errorCode == 0) {
				notice = LangUtil.translate("\u670d\u52a1\u5668\u5df2\u5c06\u9a8c\u8bc1\u7801\u53d1\u5230\u60a8\u7684\u624b\u673a\u4e0a\uff0c\u8bf7\u6536\u5230\u540e\u8f93\u5165\u9a8c\u8bc1\u7801\u9a8c\u8bc1\uff08\u82e51\u5206\u949f\u5185\u672a\u6536\u5230\u53ef\u518d\u6b21\u7533\u8bf7\u9a8c\u8bc1\u7801\uff09");
				requestSent = true;
			} else {
				notice = JNIOMultiLang.GetReqTelSnText(errorCode);
				requestSent = false;
			}

			oFun.showMessageDialog(this, null, notice);
			// Success and error -4 both start the 60-second wait. Any other error re-enables the
			// button at once so the user can retry.
			if (requestSent != false || errorCode == -4) {
				lastRequestTime = JNIOCommon.htime();
				refreshCodeButton();
			} else {
				UiHelper.setEnabledIfChanged(getCodeButton, true);
			}

		} else if (mode == 446) {
			UiHelper.setEnabledIfChanged(titleBar.rightButton, true);

			if (errorCode == 0) {
				// Stores the decoded tel with a flag that is true after binding and false after
				// unbinding.
				JNIOmClient.SetUserBindTel(JNIODeco.decodetagUserBindTelReqTel(payload.nativePtr, payload.slotCount, errorCode), isBound ? false : true);

				String successText = LangUtil.translate(isBound ? "\u89e3\u9664\u7ed1\u5b9a\u6210\u529f" : "\u7ed1\u5b9a\u6210\u529f");
				final UserTelBindActivity context = this;
				// Confirming the dialog closes the screen with an OK result.
				oFun.showConfirmDialog(this, null, successText, (dialog, which) -> {
					UiHelper.finishWithOkExtras(context, null);
				}, LangUtil.translate("\u786e\u5b9a"));

			} else {
				// On failure the screen stays open with a native-provided message, and the submit
				// button is already re-enabled.
				oFun.showTip(this, JNIOMultiLang.GetBindTelText(errorCode));
			}
		}
	}
}
