/*
 * Lets a user set a new password, using a FgPwdObj that the launching intent carries in its
 * extras; if it is missing, the activity finishes in onCreate. The confirm button checks that the
 * two password fields match and are non-empty. It then sends one of three native reset requests,
 * chosen by iMethod, and shows a wait dialog keyed to that request's group. For iMethod 2 the
 * activity also registers for group 444 results and runs a one-second timer that refreshes the
 * get-code button from sendTime. onResult handles replies, clears the wait dialog, and on success
 * shows a message whose button resets temporary state and closes the screen.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.regex.Pattern;

/**
 * Acts as its own click listener, result callback, dialog handler and timer listener, so every
 * event reaches the methods below.
 */
public class FgPwdResetActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, ResultCallback, DialogHandler, Timer2.TimerListener {

    /**
     * Stays null until InitBundleData succeeds; onClick dereferences it, and onClick can only run
     * after onCreate passed that check.
     */
    FgPwdObj pwdObj = null;
    TextView titleView;
    Button backButton;
    Button confirmButton;
    EditText newPwdEdit;
    EditText confirmPwdEdit;
    EditText verifyCodeEdit;
    Button getCodeButton;

    /**
     * Zero means no countdown is running; it is set from JNIOCommon.htime() once a code is sent,
     * then replaced by whatever updateCodeButton returns.
     */
    int sendTime;

    Timer2 timer;
    /**
     * Non-null while a request awaits its reply; cleared either by handleDialog or by onResult.
     */
    CommandProgressDialog waitDialog;

    public FgPwdResetActivity() {
        // Created here but started only for iMethod 2 in onCreate.
        timer = new Timer2(this);
        waitDialog = null;
        pwdObj = null;
    }

    @Override
    public void onTick(Timer2 timer) {
        // Skipping at zero leaves the button untouched until a code request has succeeded.
        if (sendTime != 0) {
            updateCountdown();
        }
    }

    @Override
    public boolean handleDialog(AlertDialog dialog) {
        // Claims the dialog only when it is the current wait dialog, and drops the reference so
        // that later results don't try to finish it again.
        if (waitDialog == dialog) {
            waitDialog = null;
            return true;
        }
        return false;
    }

    void updateCountdown() {
        // The helper takes the current send time and the button and returns the value to keep, so
        // the countdown state lives in this field across ticks.
        sendTime = UserTelBindActivity.updateCodeButton(sendTime,
                getCodeButton);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == confirmButton) {
            String strNewPwd = UiHelper.getEditTextText(newPwdEdit);
            String strConfirmPwd = UiHelper.getEditTextText(confirmPwdEdit);
            // The comparison runs first, so two empty fields pass it and are rejected by the next
            // check instead.
            if (strNewPwd.compareTo(strConfirmPwd) != 0) {
                oFun.showMessage(
                        this, LangUtil.translate("两次密码输入不一致"));
                return;
            }
            if (strNewPwd.isEmpty()) {
                oFun.showMessage(
                        this, LangUtil.translate("密码不能为空"));
                return;
            }
            // iMethod 2: reset with a verification code sent to the phone
            if (pwdObj.iMethod == 2) {
                String strTel = pwdObj.strTel;
                String strVerifyCode = UiHelper.getEditTextText(verifyCodeEdit);

                byte[] bTel = DataUtils.utf8Bytes(strTel);
                // Numbers shorter than five bytes fail before the native check is asked; "1234" is
                // 4 bytes and is rejected here.
                if (bTel.length < 5 || JNIOMapLib.IsTelNumber(bTel) == false) {
                    oFun.showMessage(
                            this, LangUtil.translate("手机号非法或者长度不对"));
                    return;
                }

                // Requires exactly six digits: "012345" matches, while "12345" and "12a456" do
                // not.
                Pattern p = Pattern.compile("\\d{6}");
                boolean b = p.matcher(strVerifyCode).matches();
                int iCheckCode = JNIOCommon
                        .batoi(DataUtils.utf8Bytes(strVerifyCode));
                if (b == false) {
                    oFun.showMessage(
                            this, LangUtil.translate("验证码必须是6位数字"));
                    return;
                }

                // The new password goes as a String here, while the other methods send UTF-8
                // bytes; the wait dialog uses 446, the group that onResult handles for this reply.
                JNIOmClient.SendUserBindTelSn(strTel, iCheckCode, strNewPwd,
                        null);
                waitDialog = oFun.showWaitDialog(this, 446,
                        null, true);
                return;
            }

            byte[] strPwd = DataUtils.utf8Bytes(strNewPwd);
            byte[] strMail = DataUtils.utf8Bytes(pwdObj.strMail);
            byte[] strUserName = DataUtils.utf8Bytes(pwdObj.strUserName);
            // Both remaining methods need a non-empty user name; the password test repeats the
            // earlier emptiness check on the byte form.
            if (DataUtils.byteLength(strPwd) == 0
                    || DataUtils.byteLength(strUserName) == 0) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            // Only the e-mail method needs an address; the security-question path accepts an empty
            // one.
            if (pwdObj.iMethod == 0 && DataUtils.byteLength(strMail) == 0) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            // iMethod 0: by e-mail auth code, iMethod 1: by security question
            if (pwdObj.iMethod == 0) {
                JNIOmClient.SendEmailVerifyResetPwd(strUserName, strMail,
                        pwdObj.iAuthCode, strPwd);
                waitDialog = oFun.showWaitDialog(this, 248,
                        null, true);
            } else if (pwdObj.iMethod == 1) {
                // idOldAns must hold at least three entries, since elements 0 to 2 are passed as
                // separate longs.
                long[] lOldAns = pwdObj.idOldAns;
                int iNewBirthday = pwdObj.iNewBirth;
                JNIOmClient.SendResetPwdBySecQuestion(strUserName, lOldAns[0],
                        lOldAns[1], lOldAns[2], iNewBirthday, strPwd);
                waitDialog = oFun.showWaitDialog(this,
                        246, null, true);
            }
        } else if (v == getCodeButton) {
            String strTel = pwdObj.strTel;
            byte[] bTel = DataUtils.utf8Bytes(strTel);
            if (bTel.length < 5 || JNIOMapLib.IsTelNumber(bTel) == false) {
                oFun.showMessage(
                        this, LangUtil.translate("手机号非法或者长度不对"));
                return;
            }
            // Disabled until the group 444 reply either re-enables it or starts the countdown, so
            // repeated taps send no extra requests.
            UiHelper.setEnabledIfChanged(getCodeButton, false);
            // The reply to this request comes back as group 444, the group registered in onCreate.
            JNIOmClient.SendUserBindTel(strTel, 4, pwdObj.idUser);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a FgPwdObj there is nothing to show, so the activity closes before inflating any
        // layout.
        if (InitBundleData() == false) {
            finish();
            return;
        }
        setContentView(R.layout.layout_fg_pwd_reset);
        titleView = (TextView) findViewById(R.id.rt_layout_title);
        backButton = (Button) findViewById(R.id.btn_top_back);
        confirmButton = (Button) findViewById(R.id.btn_top_ok);
        newPwdEdit = (EditText) findViewById(R.id.EditText001);
        confirmPwdEdit = (EditText) findViewById(R.id.EditText002);
        verifyCodeEdit = (EditText) findViewById(R.id.editText_bind_tel_verify_code);
        getCodeButton = (Button) findViewById(R.id.buttonBind1);
        // Must follow the lookups above, because applyTexts writes to every one of these views,
        // including the code field that may be hidden next.
        applyTexts();
        UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        if (pwdObj.iMethod == 2) {
            // Only the phone method listens for group 444 and ticks; the other methods hide the
            // code field and its button.
            OmCmdCallback.SetCmdCallback(444, true, 0, this);
            timer.start(1000L, 1000L);
        } else {
            UiHelper.setVisibilityIfChanged(verifyCodeEdit, View.GONE);
            UiHelper.setVisibilityIfChanged(getCodeButton, View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs for every method, so for methods other than 2 it unregisters and stops a timer that
        // were never set up.
        OmCmdCallback.SetCmdCallback(444, false, 0, this);
        timer.stop();
        super.onDestroy();
    }

    boolean InitBundleData() {
        Bundle localBundle = this.getIntent().getExtras(); // 获得Bundle对象
        if (localBundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        // A null result ends setup, and onCreate then finishes.
        pwdObj = DataUtils.getSerializable(localBundle,
                "FgPwdObj", FgPwdObj.class);
        if (pwdObj == null) {
            AppLog.logDetail(this, "InitBundleData fgPwdObj == null");
            return false;
        }
        return true;
    }

    void applyTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("重设密码"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(getCodeButton, LangUtil.translate(
                "获取验证码"));
        newPwdEdit.setHint(LangUtil.translate("新密码"));
        confirmPwdEdit.setHint(LangUtil.translate("确认密码"));
        verifyCodeEdit.setHint(LangUtil.translate("验证码"));
    }

    @Override
    public void onResult(NativeHandle result) {
        int group = result.group;
        int cmdID = result.kind;
        int wParam = result.subKind;
        // finishCommand decides from the result group whether this reply ends the wait; only then
        // is the reference dropped.
        if (waitDialog != null) {
            if (waitDialog.finishCommand(group, this)) {
                waitDialog = null;
            }
        }
        switch (group) {
            case 248:
            // The e-mail and security-question replies share one handler; the success message
            // appears only when showSecReplyErrInfo returns true.
            case 246: {
                boolean b = FgPwdObj.showSecReplyErrInfo(
                        this, wParam, cmdID);
                if (b) {
                    oFun.showMessageWithListener(this,
                            null,
                            LangUtil.translate("密码重置成功"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // Temporary state is reset and the activity finishes when the
                                    // user dismisses the message, not when it first appears.
                                    MapFunctions.resetTempState();
                                    finish();
                                }
                            });
                }
                break;
            }
            case 444:
            {
                boolean bMcc86 = false;
                String str = null;
                // Kind 0 shows the fixed sent-code message; any other kind takes its text from
                // JNIOMultiLang.
                if (cmdID == 0) {
                    str = LangUtil.translate("服务器已将验证码发到您的手机上，请收到后输入验证码验证（若1分钟内未收到可再次申请验证码）");
                    bMcc86 = true;
                } else {
                    str = JNIOMultiLang
                            .GetReqTelSnText(cmdID);
                }
                oFun.showTitledMessage(this, null, str);

                // Kinds 0 and -4 both start the countdown; every other kind re-enables the button.
                // So kind 0 counts down, kind -4 counts down, and kind 3 re-enables the button.
                if (!bMcc86 && cmdID != -4) {
                    UiHelper.setEnabledIfChanged(getCodeButton, true);
                } else {
                    sendTime = JNIOCommon.htime();
                    updateCountdown();
                }
                break;
            }
            case 446: {
                // Kind 0 is success; any other kind shows the text that GetBindTelText returns for
                // it.
                if (cmdID == 0) {
                    oFun.showMessageWithListener(
                            this,
                            null,
                            LangUtil.translate("密码重置成功"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    MapFunctions.resetTempState();
                                    finish();
                                }
                            });
                } else {
                    oFun
                            .showMessage(this, JNIOMultiLang.GetBindTelText(cmdID));
                }
                break;
            }
        }
    }
}
