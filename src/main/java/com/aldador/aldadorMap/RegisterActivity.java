/*
 * Registration screen that collects a user name, nickname and password and, in phone mode, a phone
 * number with an SMS verification code, then registers through the native client and returns the
 * account details to the caller. Submitting is a chain: the finish button sends a word-filter
 * check, whose answer (group 652) calls submitRegistration, which validates the fields and sends
 * either a plain registration (answered on group 12) or a phone-bound one (group 446). onResult
 * dispatches every native answer by group number, including the user-name lookup (group 16)
 * started when the name field loses focus and the code request (group 444). Groups 652 and 444 are
 * registered in onCreate and the others just before their requests; all are unregistered in
 * onDestroy, where the countdown timer also stops.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.regex.Pattern;

public class RegisterActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener, DialogHandler, ResultCallback, Timer2.TimerListener {
    /**
     * Filled from the launching Intent, overwritten from the input on submit, and returned to the
     * caller by openResultDialog.
     */
    String phoneNumber = "";
    String userName = "";
    String nickName = "";
    /**
     * Kept from the last submit so openResultDialog and the deferred phone registration in
     * onResult can reuse the values.
     */
    String password = "";
    /**
     * Alternative name offered by the server when a lookup finds the name taken; cleared before
     * each lookup and appended to the name-in-use message when registration fails.
     */
    String suggestedUserName = null;
    /**
     * Verification code parsed to an int in phone mode and sent with the phone-bound registration.
     */
    int bindSn;
    /**
     * Countdown state for the code button: zero means no countdown, so onTick does nothing;
     * refreshCountdown replaces it with whatever the button update returns.
     */
    int remainSeconds;
    final String[] titleArray = {
            LangUtil.translate("使用手机号注册")
    };
    /**
     * Only 0 lets the code button send a request.
     */
    int registerMode = 0;
    /**
     * Chooses which sections onCreate shows and whether submit sends a plain (group 12) or
     * phone-bound (group 446) registration.
     */
    boolean usernameMode = true; // 直接显示用户名注册
    /**
     * Set when the name field gains focus and cleared on blur once a lookup is sent; while set,
     * submitRegistration runs a lookup instead of registering.
     */
    boolean usernameFocused;
    /**
     * Its ticks call onTick; started in onCreate and stopped in onDestroy.
     */
    Timer2 countdownTimer = new Timer2(this);
    /**
     * Wait dialog for the pending registration; cleared when it finishes the matching command in
     * onResult or when handleDialog reports it.
     */
    CommandProgressDialog progressDialog = null;

    StatusBarToolbar statusBarToolbar;
    LinearLayout phoneSection;
    RelativeLayout bindSection;
    LinearLayout verifySection;
    LinearLayout nextSection;
    EditText usernameInput;
    EditText nicknameInput;
    EditText phoneInput;
    EditText verifyCodeInput;
    EditText passwordInput;
    EditText passwordConfirmInput;
    Button getCodeButton;
    Button finishButton;
    CheckBox agreeCheckBox;
    TextView privacyLink;
    TextView agreementLink;

    TextView titleLabel;
    TextView requiredLabel;
    TextView nicknameLabel;
    TextView phoneLabel;
    TextView usernameLabel;
    TextView lengthHintLabel;
    TextView passwordLabel;
    TextView passwordConfirmLabel;
    TextView verifyCodeLabel;

    /**
     * Puts translated text on every label, hint and button; it reads all the view fields, so
     * onCreate calls it only after they are looked up. Input hints get a trailing "*" and the two
     * links are wrapped in 《》.
     */
    void initTexts() {
        UiHelper.setTextIfChanged(nicknameLabel, LangUtil.translate("昵称"));
        UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("注册"));
        UiHelper.setTextIfChanged(requiredLabel, LangUtil.translate("均为必填项"));
        UiHelper.setTextIfChanged(phoneLabel, LangUtil.translate("手机号"));
        UiHelper.setTextIfChanged(usernameLabel, LangUtil.translate("用户名"));
        UiHelper.setTextIfChanged(lengthHintLabel, LangUtil.translate("长度为5-30个字符"));
        UiHelper.setTextIfChanged(passwordLabel, LangUtil.translate("密码"));
        UiHelper.setTextIfChanged(passwordConfirmLabel, LangUtil.translate("密码确认"));
        UiHelper.setTextIfChanged(verifyCodeLabel, LangUtil.translate("验证码"));
        usernameInput.setHint(LangUtil.format("%s*", LangUtil.translate("用户名")));
        nicknameInput.setHint(LangUtil.format("%s*", LangUtil.translate("昵称")));
        phoneInput.setHint(LangUtil.format("%s*", LangUtil.translate("手机号")));
        passwordInput.setHint(LangUtil.format("%s*", LangUtil.translate("密码")));
        passwordConfirmInput.setHint(LangUtil.format("%s*", LangUtil.translate("密码确认")));
        verifyCodeInput.setHint(LangUtil.translate("验证码"));
        UiHelper.setTextIfChanged(privacyLink, LangUtil.format("《%s》", LangUtil.translate("隐私政策")));
        UiHelper.setTextIfChanged(agreementLink, LangUtil.format("《%s》", LangUtil.translate("用户服务协议")));
        UiHelper.setTextIfChanged(agreeCheckBox, LangUtil.translate("我已阅读并接受"));
        UiHelper.setTextIfChanged(getCodeButton, LangUtil.translate("获取验证码"));
        UiHelper.setTextIfChanged(finishButton, LangUtil.translate("完成"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a touch outside the window from closing the screen.
        CompatHelper.setFinishOnTouchOutsideCompat(this, false);
        setTitle(LangUtil.translate("注册"));
        setContentView(R.layout.op_register2);
        // Runs before the views exist; it only stores the number, which is copied into phoneInput
        // further down.
        readPhoneFromIntent();

        statusBarToolbar = findViewById(R.id.tb_title);
        phoneSection = findViewById(R.id.ll_uc2_phone_section);
        bindSection = findViewById(R.id.rl_uc2_bind_section);
        verifySection = findViewById(R.id.ll_uc2_verify_section);
        nextSection = findViewById(R.id.ll_uc2_next_section);
        // Username mode hides the phone, bind and verify sections and shows only the next section;
        // phone mode shows the reverse.
        UiHelper.setVisibilityIfChanged(phoneSection, usernameMode ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(bindSection, usernameMode ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(verifySection, usernameMode ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(nextSection, usernameMode ? View.VISIBLE : View.GONE);

        usernameInput = findViewById(R.id.et_uc2_username_input);
        nicknameInput = findViewById(R.id.et_uc2_nickname_input);
        phoneInput = findViewById(R.id.et_uc2_phone_input);
        verifyCodeInput = findViewById(R.id.et_uc2_verify_code);
        passwordInput = findViewById(R.id.et_uc2_password);
        passwordConfirmInput = findViewById(R.id.et_uc2_password_confirm);
        getCodeButton = findViewById(R.id.btn_uc2_get_verify_code);
        finishButton = findViewById(R.id.btn_uc2_finish);
        agreeCheckBox = findViewById(R.id.cb_uc2_agree_terms);

        nicknameLabel = findViewById(R.id.tv_uc2_label_nickname);
        titleLabel = findViewById(R.id.tv_uc2_title_text);
        requiredLabel = findViewById(R.id.tv_uc2_required_hint);
        phoneLabel = findViewById(R.id.tv_uc2_label_phone);
        usernameLabel = findViewById(R.id.tv_uc2_label_username);
        lengthHintLabel = findViewById(R.id.tv_uc2_username_hint);
        passwordLabel = findViewById(R.id.tv_uc2_label_password);
        passwordConfirmLabel = findViewById(R.id.tv_uc2_label_password_confirm);
        verifyCodeLabel = findViewById(R.id.tv_uc2_label_verify_code);
        privacyLink = findViewById(R.id.tv_uc2_privacy_policy);
        agreementLink = findViewById(R.id.tv_uc2_user_agreement);

        initTexts();

        // On leaving either password field, warn when both are filled but differ; an empty field
        // is not reported here.
        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                return;
            }
            String confirm01 = UiHelper.getEditTextText(passwordConfirmInput);
            String pwd01 = UiHelper.getEditTextText(passwordInput);
            if (!pwd01.isEmpty() && !confirm01.isEmpty() && !confirm01.equals(pwd01)) {
                oFun.showTip(this, LangUtil.translate("两次密码输入不一致"));
            }
        });
        passwordConfirmInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                return;
            }
            String confirm02 = UiHelper.getEditTextText(passwordConfirmInput);
            String pwd02 = UiHelper.getEditTextText(passwordInput);
            if (!pwd02.isEmpty() && !confirm02.isEmpty() && !pwd02.equals(confirm02)) {
                oFun.showTip(this, LangUtil.translate("两次密码输入不一致"));
            }
        });
        // The toolbar back arrow closes the screen without a result.
        statusBarToolbar.setNavigationOnClickListener(v -> finish());
        usernameInput.setOnFocusChangeListener(this);

        getCodeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        agreementLink.setOnClickListener(this);

        // Prefill only when the Intent supplied a number.
        if (!phoneNumber.isEmpty()) {
            UiHelper.setTextIfChanged(phoneInput, phoneNumber);
        }

        int gv = JNIOCommon.GetGIntL();
        if (gv == 1) {
            registerMode = 0;
        }

        // The timer runs for the whole life of the screen; its ticks only touch the button while
        // remainSeconds is non-zero.
        countdownTimer.start(1000L, 1000L);
        // 652 carries the word-filter answer and 444 the code-request answer, both of which can
        // arrive as soon as a button is pressed.
        OmCmdCallback.SetCmdCallback(652, true, 0, this);
        OmCmdCallback.SetCmdCallback(444, true, 0, this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters every group this screen may have registered, including 16, 12 and 446 that
        // are only registered on demand, so no answer reaches the destroyed activity.
        OmCmdCallback.SetCmdCallback(652, false, 0, this);
        OmCmdCallback.SetCmdCallback(16, false, 0, this);
        OmCmdCallback.SetCmdCallback(12, false, 0, this);
        OmCmdCallback.SetCmdCallback(444, false, 0, this);
        OmCmdCallback.SetCmdCallback(446, false, 0, this);
        countdownTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view != usernameInput) {
            return;
        }
        // On blur, check the name locally and, if it passes, ask the server whether it is free;
        // each error dialog's OK button puts focus back in the field.
        if (!hasFocus) {
            String name = UiHelper.getEditTextText(usernameInput);
            byte[] nameBytes = DataUtils.utf8Bytes(name);
            if (nameBytes == null) return;
            // A non-null result is the text describing why the name is invalid.
            String invalidMsg = JNIOMapLib.IsRegNameInvalid(nameBytes);
            if (invalidMsg != null) {
                oFun.showConfirmDialog(this, null,
                        LangUtil.format("%s%s", LangUtil.translate("用户名不能含有非法字符"), invalidMsg),
                        (dialog, which) -> oFun.focusEditText(this, usernameInput),
                        LangUtil.translate("确定"));
                return;
            }
            // An empty name skips the all-digits check.
            if (!name.isEmpty() && JNIOMapLib.IsAllNumber(nameBytes)) {
                oFun.showConfirmDialog(this, null, LangUtil.translate("用户名不能全部是数字"),
                        (dialog, which) -> oFun.focusEditText(this, usernameInput),
                        LangUtil.translate("确定"));
                return;
            }
            // Length is counted in UTF-8 bytes, not characters: a three-character Chinese name is
            // 9 bytes. Out-of-range names are ignored here and reported later by
            // submitRegistration.
            int len = nameBytes.length;
            if (len < JNIODef.MIN_LEN_USER_NAME || len > JNIODef.MAX_LEN_USER_NAME) {
                return;
            }
            // Clearing the old suggestion first keeps a stale one from being shown; the answer
            // arrives in onResult as group 16.
            suggestedUserName = null;
            OmCmdCallback.SetCmdCallback(16, true, 15, this);
            JNIOmClient.SendCmdByte(15, 0, nameBytes);
        }
        // Reached only on gaining focus or after a lookup was sent; the early returns above leave
        // the flag unchanged.
        this.usernameFocused = hasFocus;
    }

    /**
     * Same server lookup as the blur path but without the character checks; submitRegistration
     * uses it when the name field still has focus.
     */
    void checkUserNameAvailable() {
        byte[] bytes = DataUtils.utf8Bytes(UiHelper.getEditTextText(usernameInput));
        if (bytes == null)
            return;
        int len = bytes.length;
        if (len < JNIODef.MIN_LEN_USER_NAME || len > JNIODef.MAX_LEN_USER_NAME) {
            return;
        }
        suggestedUserName = null;
        OmCmdCallback.SetCmdCallback(16, true, 15, this);
        JNIOmClient.SendCmdByte(15, 0, bytes);
    }

    /**
     * Ends the screen with an OK result holding the name, phone and password from the last submit;
     * the flag tells the caller whether to open account security setup, as chosen in the success
     * dialog.
     */
    void openResultDialog(boolean openSecureSetup) {
        Bundle bundle = new Bundle();
        bundle.putString("strUserName", this.userName);
        bundle.putString("strPhoneNumber", this.phoneNumber);
        bundle.putString("strPassword", this.password);
        bundle.putBoolean("bSetSecure", openSecureSetup);
        UiHelper.finishOkWithExtras(this, bundle);
    }

    /**
     * Validates the inputs in order and stops at the first failure with a tip; it is reached from
     * the word-filter answer, not directly from the button.
     */
    void submitRegistration() {
        if (!this.agreeCheckBox.isChecked()) {
            oFun.showTip(this, LangUtil.translate("请先同意服务条款"));
            return;
        }
        // Only the user name is normalized; the stored fields are later reused by openResultDialog
        // and the deferred phone registration.
        userName = oFun.normalizeText(UiHelper.getEditTextText(usernameInput));
        nickName = UiHelper.getEditTextText(nicknameInput);
        phoneNumber = UiHelper.getEditTextText(phoneInput);
        password = UiHelper.getEditTextText(passwordInput);
        String passwordConfirm = UiHelper.getEditTextText(passwordConfirmInput);
        String verifyCode = UiHelper.getEditTextText(verifyCodeInput);
        byte[] nameBytes01 = DataUtils.utf8Bytes(userName);
        byte[] nicknameBytes = DataUtils.utf8Bytes(nickName);
        byte[] phoneBytes = DataUtils.utf8Bytes(phoneNumber);
        byte[] passwordBytes = DataUtils.utf8Bytes(password);
        byte[] verifyBytes = DataUtils.utf8Bytes(verifyCode);
        if (nameBytes01 == null || passwordBytes == null)
            return;
        // The answer group to wait for: 12 for plain registration, 446 for phone-bound.
        boolean isUsernameMode = this.usernameMode;
        int responseCmdId;
        if (isUsernameMode) {
            responseCmdId = 12;
        } else {
            responseCmdId = 446;
        }
        int nameBytesLen = nameBytes01.length;
        int nicknameBytesLen = nicknameBytes.length;
        int phoneBytesLen = phoneBytes.length;
        // Phone mode checks the phone and skips the nickname empty and length rules, which apply
        // only in username mode. Example: "1234" is 4 bytes and is rejected before IsTelNumber
        // runs.
        if (!isUsernameMode) {
            if (phoneBytesLen < 5
                    || !JNIOMapLib.IsTelNumber(phoneBytes)) {
                oFun.showTip(this, LangUtil.translate("手机号非法或者长度不对"));
                return;
            }
        } else if (nicknameBytesLen == 0) {
            oFun.showTip(this, LangUtil.translate("昵称不能为空"));
            return;
        } else if (nicknameBytesLen > JNIODef.MAX_LEN_USER_NAME) {
            oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translateWithLong("昵称最多%1个字符", JNIODef.MAX_LEN_USER_NAME), JNIODef.MAX_LEN_USER_NAME));
            return;
        }
        // The tip joins three translated parts, minimum, maximum and current count; a 3-byte name,
        // for example, reports its current count as 3 beside the limits.
        if (nameBytesLen < JNIODef.MIN_LEN_USER_NAME
                || nameBytesLen > JNIODef.MAX_LEN_USER_NAME) {
            oFun.showTip(this, LangUtil.fillPlaceholders("%1,%2,%3",
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("用户名至少%1个字符", JNIODef.MIN_LEN_USER_NAME), JNIODef.MIN_LEN_USER_NAME),
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("最多%1个字符", JNIODef.MAX_LEN_USER_NAME), JNIODef.MAX_LEN_USER_NAME),
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("当前为%1个字符", nameBytesLen), nameBytesLen)
            ));
            return;
        }
        if (JNIOMapLib.IsAllNumber(nameBytes01)) {
            oFun.showTip(this, LangUtil.translate("用户名不能全部是数字"));
            return;
        }
        // Name and nickname go through the same character check, in both modes.
        String invalidMsg01 = JNIOMapLib.IsRegNameInvalid(nameBytes01);
        if (invalidMsg01 != null) {
            oFun.showTip(this, LangUtil.format("%s%s", LangUtil.translate("用户名不能含有非法字符"), invalidMsg01));
            return;
        }
        String invalidMsg02 = JNIOMapLib.IsRegNameInvalid(nicknameBytes);
        if (invalidMsg02 != null) {
            oFun.showTip(this, LangUtil.format("%s%s", LangUtil.translate("昵称不能含有非法字符"), invalidMsg02));
            return;
        }
        if (password.isEmpty()) {
            oFun.showTip(this, LangUtil.translate("密码不能为空"));
            return;
        }
        // Exact string comparison, so any difference in the confirmation fails.
        if (!password.equals(passwordConfirm)) {
            oFun.showTip(this, LangUtil.translate("两次密码输入不一致"));
            return;
        }
        if (!this.usernameMode) {
            // "123456" passes while "12345" or "12a456" fail; bindSn is parsed before the check
            // but only sent once the code passes.
            boolean verifyCodeLengthMatch = Pattern.compile("\\d{6}").matcher(verifyCode).matches();
            this.bindSn = JNIOCommon.batoi(verifyBytes);
            if (!verifyCodeLengthMatch) {
                oFun.showTip(this, LangUtil.translate("验证码必须是6位数字"));
                return;
            }
        }
        // With the name field still focused its blur lookup has not run, so run it now and stop.
        // Username mode clears the flag so the next submit goes through; phone mode keeps it, and
        // a group 16 answer with kind 1 then sends the phone registration itself.
        if (this.usernameFocused) {
            checkUserNameAvailable();
            if (this.usernameMode) {
                this.usernameFocused = false;
            }
            return;
        }
        if (this.usernameMode) {
            OmCmdCallback.SetCmdCallback(12, true, 0, this);
            JNIOmClient.Register(userName, password, nickName, null);
        } else {
            JNIOmClient.SendUserBindTelSn(phoneNumber, bindSn, password, userName);
        }
        OmCmdCallback.SetCmdCallback(responseCmdId, true, 15, this);
        // The wait dialog is tied to responseCmdId so finishCommand in onResult closes it when
        // that answer arrives.
        progressDialog = oFun.showWaitDialog(this, LangUtil.translate("正在注册，请稍候 ..."), responseCmdId, null, true);
    }

    @Override
    public void onClick(View view) {
        // Finish does not register directly: it sends the normalized name to the server word
        // filter, and the group 652 answer calls submitRegistration.
        if (view == finishButton) {
            userName = UiHelper.getEditTextText(usernameInput);
            nickName = UiHelper.getEditTextText(nicknameInput);
            userName = oFun.normalizeText(userName);
            byte[] utf8Bytes = DataUtils.utf8Bytes(userName);
            if (utf8Bytes != null) {
                JNIOmClient.SendWordFilterCheck(utf8Bytes);
            }
        } else if (view == getCodeButton) {
            if (this.registerMode != 0) {
                return;
            }
            if (!oFun.isNetworkAvailable(this)) {
                oFun.showMessageDialog(this, null, LangUtil.translate("网络异常,请检查网络是否正常"));
                return;
            }
            String phone = UiHelper.getEditTextText(this.phoneInput);
            byte[] bytes = DataUtils.utf8Bytes(phone);
            if (bytes.length < 5 || !JNIOMapLib.IsTelNumber(bytes)) {
                oFun.showTip(this, LangUtil.translate("手机号非法或者长度不对"));
                return;
            }
            // The button is disabled before sending so it cannot be pressed twice; the 444 answer
            // re-enables it on most failures, and the delayed check does so after 150 ms if the
            // client is not connected.
            UiHelper.setEnabledIfChanged(getCodeButton, false);
            JNIOmClient.SendUserBindTel(phone, 3, 0L);
            new Handler().postDelayed(() -> {
                if (!JNIOmClient.IsConnect()) {
                    oFun.showMessageDialog(this, null, LangUtil.translate("网络异常,请检查网络是否正常"));
                    UiHelper.setEnabledIfChanged(getCodeButton, true);
                }
            }, 150L);
        } else if (view == privacyLink) {
            openPrivacyPolicy();
        } else if (view == agreementLink) {
            openUserAgreement();
        }
    }

    @Override
    public void onResult(NativeHandle nativeHandle) {
        // Every answer is first offered to the wait dialog so it closes when its own command
        // completes. For groups 16, 12 and 446 a non-zero subKind means a timeout, and kind
        // carries the result code.
        boolean sentCode = false;
        int callbackGroup = nativeHandle.group;
        int callbackSubKind = nativeHandle.subKind;
        int callbackKind = nativeHandle.kind;
        CommandProgressDialog commandProgressDialog = progressDialog;
        if (commandProgressDialog != null && commandProgressDialog.finishCommand(callbackGroup, this)) {
            progressDialog = null;
        }
        // user name availability check result
        if (callbackGroup == 16) {
            if (callbackSubKind != 0) {
                oFun.showTip(this, LangUtil.translate("网络超时"));
                return;
            }
            // A non-empty text with kind 0 is a suggested alternative, meaning the typed name is
            // taken.
            String msgStr = DataUtils.bytesToString((byte[]) nativeHandle.extra);
            if (msgStr != null && !msgStr.isEmpty() && callbackKind == 0) {
                suggestedUserName = msgStr;
                userName = UiHelper.getEditTextText(usernameInput);
                // Username mode only offers the suggestion; Yes puts it in the name field.
                if (this.usernameMode) {
                    oFun.showYesNoDialog(this, null,
                            LangUtil.fillPlaceholders(LangUtil.translate("用户名[%1]已被占用, 建议改用[%2]"), userName, msgStr),
                            (dialog, which) -> UiHelper.setTextIfChanged(usernameInput, msgStr),
                            LangUtil.translate("是"), null, LangUtil.translate("否"));
                    return;
                }
                // Phone mode adds a second choice: No replaces the name with "T" followed by the
                // phone number, but only if that number passes the same 5-byte and IsTelNumber
                // check.
                phoneNumber = UiHelper.getEditTextText(this.phoneInput);
                String msgStr2 = LangUtil.format("%s。\n%s",
                        LangUtil.fillPlaceholders(LangUtil.translate("用户名[%1]已被占用, 建议改用[%2]"), userName, msgStr),
                        LangUtil.fillPlaceholders(LangUtil.translate("若使用[%1],注册时将使用(T+手机号码)作为用户名"), userName));
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    if (phoneNumber.isEmpty())
                        return;
                    byte[] bytes = DataUtils.utf8Bytes(phoneNumber);
                    if (bytes.length >= 5 && JNIOMapLib.IsTelNumber(bytes)) {
                        UiHelper.setTextIfChanged(usernameInput, LangUtil.format("T%s", phoneNumber));
                    }
                };
                oFun.showYesNoDialog(this, null, msgStr2,
                        (dialog, which) -> UiHelper.setTextIfChanged(usernameInput, msgStr), LangUtil.translate("是"), listener, LangUtil.translate("否"));
                return;
            }
            if (this.usernameMode)
                return;
            // Kind 1 with no suggestion, in phone mode after submitRegistration deferred for a
            // focused name field, continues the phone-bound registration with the values saved at
            // submit; a wait dialog opens only if none is showing.
            if (this.usernameFocused && callbackKind == 1) {
                JNIOmClient.SendUserBindTelSn(phoneNumber, this.bindSn, this.password, this.userName);
                OmCmdCallback.SetCmdCallback(446, true, 15, this);
                if (this.progressDialog == null) {
                    progressDialog = oFun.showWaitDialog(this, LangUtil.translate("正在注册，请稍候 ..."), 446, null, true);
                    return;
                }
                return;
            }
            return;
        }
        String tipText;
        if (callbackGroup == 12) {
            if (callbackSubKind != 0) {
                oFun.showTip(this, LangUtil.translate("注册超时"));
                return;
            }
            // A negative kind means registration failed and is reported as name in use, followed
            // by the last suggestion if there is one.
            if (callbackKind < 0) {
                tipText = LangUtil.translate("该用户名已被使用");
                if (this.suggestedUserName != null) {
                    tipText = tipText + ", " +
                            LangUtil.fillPlaceholders(LangUtil.translate("推荐您使用'%1'"), this.suggestedUserName);
                }
                oFun.showMessageDialog(this, null, tipText);
                return;
            }
            // On success the user chooses whether to set up account security: Yes finishes with
            // bSetSecure true, No with false.
            DialogInterface.OnClickListener listener = (dialog, which) -> openResultDialog(false);
            DialogInterface.OnClickListener listener02 = (dialog, which) -> openResultDialog(true);
            tipText = LangUtil.translate("恭喜您, 已注册成功, 您要现在设置账户安全信息吗？");
            oFun.showYesNoDialog(this, null, tipText, listener02, null, listener, null);
            return;
        }
        if (callbackGroup == 444) {
            // Kind 0 means the code was sent; other kinds get their text from GetReqTelSnText.
            // Kind 0 and kind -4 start the countdown from htime, while any other result re-enables
            // the button at once.
            if (callbackKind == 0) {
                tipText = LangUtil.translate("服务器已将验证码发到您的手机上，请收到后输入验证码验证（若1分钟内未收到可再次申请验证码）");
                sentCode = true;
            } else {
                int reqStatus = callbackKind;
                tipText = JNIOMultiLang.GetReqTelSnText(reqStatus);
            }
            oFun.showMessageDialog(this, null, tipText);
            if (sentCode || callbackKind == -4) {
                this.remainSeconds = JNIOCommon.htime();
                refreshCountdown();
                return;
            }
            UiHelper.setEnabledIfChanged(getCodeButton, true);
            return;
        }
        // Phone-bound registration answer: success finishes without security setup, and failure
        // codes get their text from GetBindTelText.
        if (callbackGroup == 446) {
            if (callbackSubKind != 0) {
                oFun.showTip(this, LangUtil.translate("注册超时"));
                return;
            }
            if (callbackKind == 0) {
                oFun.showOkDialog(this, null, LangUtil.translate("注册成功"), (dialog, which) -> openResultDialog(false));
                return;
            }
            tipText = JNIOMultiLang.GetBindTelText(callbackKind);
            oFun.showTip(this, tipText);
            return;
        }
        // word filter check result
        if (callbackGroup == 652) {
            // Kind 0 passed the filter and starts validation; otherwise subKind tells a timeout
            // apart from a rejected word.
            if (callbackKind == 0) {
                submitRegistration();
            } else {
                tipText = callbackSubKind != 0 ? LangUtil.translate("网络超时") : LangUtil.translate("用户名含有敏感词不合规");
                oFun.showTip(this, tipText);
            }
        }
    }

    /**
     * Asks the native client for the link stored under the page id's ordinal and opens it.
     */
    void openPrivacyPolicy() {
        byte[] url01 = JNIOmClient.GetPageWebLink(oFun.PageId.Privacy.ordinal());
        String urlStr = DataUtils.bytesToString(url01);
        oFun.openWebLink(this, urlStr);
    }

    void openUserAgreement() {
        byte[] url02 = JNIOmClient.GetPageWebLink(oFun.PageId.Agreement.ordinal());
        String urlStr = DataUtils.bytesToString(url02);
        oFun.openWebLink(this, urlStr);
    }

    /**
     * updateCodeButton takes the current count and the button and returns the new count, which is
     * stored; once the stored count is 0, onTick stops calling this.
     */
    void refreshCountdown() {
        this.remainSeconds = UserTelBindActivity.updateCodeButton(this.remainSeconds, getCodeButton);
    }

    @Override
    public boolean handleDialog(AlertDialog dialog) {
        // Forgets the wait dialog when it is the one being handled so a later answer does not try
        // to finish it; always returns true.
        if (progressDialog == dialog) {
            progressDialog = null;
        }
        return true;
    }

    @Override
    public void onTick(Timer2 timer) {
        if (remainSeconds != 0) {
            refreshCountdown();
        }
    }

    /**
     * Without extras, or without the key, phoneNumber is left as, or set to, the empty string.
     */
    void readPhoneFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.phoneNumber = bundle.getString("strPhoneNumber", "");
        }
    }
}
