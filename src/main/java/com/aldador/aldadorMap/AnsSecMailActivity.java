/*
 * Checks a rescue e-mail address for the account, either by a mailed authorization code or, in
 * setup mode, by storing a new address. The FgPwdObj from the launch extras sets the mode through
 * bSetSec, bSetMail and bSecOk. On success it is passed on to the next screen. onClick validates
 * the input, sends a native request and opens a wait dialog keyed to a command number. onResult
 * takes the reply for that number, closes the dialog and branches on the outcome. After a
 * successful code request, a countdown of sixty ticks locks the address field and the request
 * button.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.Arrays;

/**
 * Receives native command replies (ResultCallback), wait dialog dismissals (DialogHandler) and
 * countdown ticks (TimerListener).
 */
public class AnsSecMailActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, DialogHandler, Timer2.TimerListener
{
    TextView titleView;
    Button backButton;
    Button skipButton;
    TextView infoText;
    EditText emailEdit;
    Button setMailButton;
    Button getCodeButton;
    TextView codeLabel;
    EditText codeEdit;
    Button verifyButton;
    TextView questionLink;
    LinearLayout mailLayout;
    Button setQuestionButton;
    Button extraButton;

    /**
     * Flow state shared between the screens. If initBundleData cannot read it, onCreate finishes
     * before any other use.
     */
    FgPwdObj fgPwdObj = null;
    /**
     * Optional message from the launch extras, shown once after the layout is built.
     */
    String initMsg = null;
    /**
     * Remaining countdown ticks. Each onTick decrements it, and the request button unlocks when it
     * reaches zero.
     */
    int countdown = 0;
    /**
     * Wait dialog of the pending request. It is cleared when the reply arrives or when
     * handleDialog reports the dialog closed.
     */
    CommandProgressDialog waitDialog = null;
    Timer2 countdownTimer = new Timer2();

    @Override
    public void onTick(Timer2 timer) {
        updateCountdown();
    }

    @Override
    public boolean handleDialog(AlertDialog dialog) {
        // Forgets the wait dialog when that dialog is the one being closed, so onResult does not
        // finish it again. Returning true reports that the dialog was handled here.
        if (waitDialog == dialog) {
            waitDialog = null;
            return true;
        }
        return false;
    }

    public void startCountdown()
    {
        // Sixty ticks must pass before another code can be requested. The address is frozen
        // meanwhile, so it cannot change while the sent code is pending.
        countdown = 60;
        UiHelper.setButtonEnabled(getCodeButton, false);
        UiHelper.setEditTextReadOnly(emailEdit, true);
        countdownTimer.setListener(this);
        // Ticks arrive through onTick, which calls updateCountdown.
        countdownTimer.start(500, 1000);
    }

    @Override
    public void onClick(View v)
    {
        if (v == backButton)
            finish();
        else if (fgPwdObj.bSetSec && !oFun.confirmAccess(this, null, null))
            return;

        // Skipping asks for confirmation first and finishes only from inside the dialog callback.
        if (v == skipButton) {
            oFun.showConfirmDialog(this, null, LangUtil.translate("您确定要跳过设置救援电子邮件吗？"),
                    (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
            return;
        } else if (v == setQuestionButton) {
            UiHelper.startActivityWithExtras(this, SecQuestSetActivity.class,
                    UiHelper.makeSerializableBundle("FgPwdObj", fgPwdObj));
            finish();
            return;
        } else if (v == questionLink) {
            // Acts only in setup mode. Otherwise updateSecView has hidden the link and the click
            // does nothing.
            if (fgPwdObj.bSetSec) {
                UiHelper.startActivityWithExtras(this, AnsSecQuestActivity.class,
                        UiHelper.makeSerializableBundle("FgPwdObj", fgPwdObj));
                finish();
            }
            return;
        }
        // Only the set, request-code and verify buttons go past this point.
        if (v != getCodeButton && v != verifyButton && v != setMailButton)
            return;
        String strEmail = UiHelper.getEditTextText(emailEdit);
        if (strEmail.isEmpty()) {
            oFun.showMessage(this, null, LangUtil.translate("救援电子邮件地址不能为空"));
            return;
        }

        // The address is checked, compared and sent as UTF-8 bytes, the same form as
        // userSecInfo.strEmail.
        byte[] abMail = DataUtils.utf8Bytes(strEmail);
        if (!JNIOCommon.IsEmailAddr(abMail)) {
            oFun.showMessage(this, null, LangUtil.translate("请输入一个有效的救援电子邮件地址"));
            return;
        }
        byte[] abUserName = DataUtils.utf8Bytes(fgPwdObj.strUserName);
        // In setup mode the request carries no user name. Otherwise fgPwdObj must supply a
        // non-empty one.
        if (fgPwdObj.bSetSec)
            abUserName = null;
        else {
            if (DataUtils.byteLength(abUserName) == 0) {
                oFun.showToast(this, LangUtil.translate("未知错误"));
                return;
            }
        }

        // Kind sent with code requests: 2 outside setup mode, 1 when setting the e-mail in setup
        // mode, 3 in setup mode without it.
        int iEmailKind;
        if (!fgPwdObj.bSetSec)
            iEmailKind = 2;
        else if (fgPwdObj.bSetMail) {
            iEmailKind = 1;
            GetUserSecInfo si = fgPwdObj.userSecInfo;
            // Refuses the entered address if it equals the stored one and that one is already
            // verified. An equal address that is still unverified may be requested again.
            if (si.iEmailFlag != 0 && Arrays.equals(abMail, si.strEmail)) {
                oFun.showMessage(this, null, LangUtil.translate("救援电子邮件地址未变"));
                return;
            }
        } else
            iEmailKind = 3;

        // Storing the address sends the three answer ids that AnsSecQuestActivity saved in
        // idOldAns. The reply comes back as command 244.
        if (v == setMailButton) {
            // Unlike the check above, this compares with the stored address whether or not it is
            // verified.
            if (Arrays.equals(abMail, fgPwdObj.userSecInfo.strEmail)) {
                oFun.showMessage(this, null, LangUtil.translate("救援电子邮件地址未变"));
                return;
            }
            JNIOmClient.SendSetUserSecEmail(
                    fgPwdObj.idOldAns[0],
                    fgPwdObj.idOldAns[1],
                    fgPwdObj.idOldAns[2], abMail);
            waitDialog = oFun.showWaitDialog(this, 244, null, true);
            return;
        }

        // Requests a code for the address. A successful reply 252 starts the countdown.
        if (v == getCodeButton) {  // 获取授权码
            JNIOmClient.SendReqEmailVerify(abUserName, abMail, iEmailKind);
            waitDialog = oFun.showWaitDialog(this, 252, null, true);
            return;
        }

        // Only the verify button reaches this point.
        String strPCode = UiHelper.getEditTextText(codeEdit);
        if (strPCode.isEmpty()) {
            oFun.showMessage(this, null, LangUtil.translate("授权码不能为空"));
            return;
        }
        byte[] abCode = DataUtils.utf8Bytes(strPCode);
        if (DataUtils.byteLength(abCode) == 0) {
            oFun.showMessage(this, null, LangUtil.translate("未知错误"));
            return;
        }
        // hatoi64 turns the code text into a 64-bit number. The number and the address are saved
        // into fgPwdObj, so later screens receive them.
        long iAuthCode = JNIOCommon.hatoi64(abCode);
        fgPwdObj.iAuthCode = iAuthCode;
        fgPwdObj.strMail = strEmail;
        // When setting the e-mail in setup mode, the address itself is confirmed (reply 248).
        // Every other mode verifies by kind (reply 254).
        if (fgPwdObj.bSetSec && fgPwdObj.bSetMail) {
            JNIOmClient.SendEmailVerifyAddress(abUserName, abMail, iAuthCode);
            waitDialog = oFun.showWaitDialog(this, 248, null, true);
        } else {
            JNIOmClient.SendEmailVerify(abUserName, abMail, iEmailKind, iAuthCode);
            waitDialog = oFun.showWaitDialog(this, 254, null, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any view setup, because the title and visibility choices below read
        // fgPwdObj.
        if (!initBundleData()) {
            finish();
            return;
        }
        setContentView(ResourceIds3.ansSecMailLayout);
        // Moves the message to a local and clears the field, so it is shown only once.
        String initMsg = this.initMsg;
        this.initMsg = null;
        titleView = (TextView)findViewById(ViewIds.titleText);
        backButton = (Button) findViewById(ViewIds.backButton);
        skipButton = (Button) findViewById(ViewIds.rightButton);
        infoText = (TextView)findViewById(ViewIds.mailInfoText);
        emailEdit = (EditText) findViewById(ViewIds.mailEdit);
        setMailButton = (Button)findViewById(ViewIds.setMailButton);
        getCodeButton = (Button)findViewById(ViewIds.getCodeButton);
        codeLabel = (TextView)findViewById(ViewIds.codeLabel);
        codeEdit = (EditText) findViewById(ViewIds.codeEdit);
        verifyButton = (Button)findViewById(ViewIds.verifyButton);
        questionLink = (TextView)findViewById(ViewIds.answerQuestionLink);
        mailLayout = (LinearLayout)findViewById(ViewIds.mailLayout);
        setQuestionButton = (Button)findViewById(ViewIds.setQuestionButton);
        extraButton = (Button)findViewById(ViewIds.extraButton);

        setLabels();

        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        setMailButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        questionLink.setOnClickListener(this);

        // The mail layout starts hidden. It is shown only when setting the e-mail in setup mode
        // with bSecOk set; without bSecOk the skip button is shown instead.
        UiHelper.setVisibilityIfChanged(mailLayout, View.GONE);
        setQuestionButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);

        String strTitle;
        if (fgPwdObj.bSetSec) {
            if (fgPwdObj.bSetMail) {
                strTitle = LangUtil.translate("设置救援电子邮件");
                if (fgPwdObj.bSecOk)
                    UiHelper.setVisibilityIfChanged(mailLayout, View.VISIBLE);
                else
                    UiHelper.setVisibilityIfChanged(skipButton, View.VISIBLE);
            } else
                strTitle = LangUtil.translate("验证您的身份");
        } else
            strTitle = LangUtil.translate("电子邮件验证");
        UiHelper.setTextIfChanged(titleView, strTitle);
        updateSecView();
        // Listens for 238 replies, which carry refreshed security info after an address is stored
        // or confirmed.
        OmCmdCallback.SetCmdCallback(238, true, 0, this);
        if (initMsg != null)
            oFun.showMessage(this, null, initMsg);
    }

    @Override
    protected void onDestroy() {
        // Unregisters each command number this screen can wait on, and stops the timer so no tick
        // reaches a destroyed screen.
        OmCmdCallback.SetCmdCallback(252, false, 0, this);
        OmCmdCallback.SetCmdCallback(254, false, 0, this);
        OmCmdCallback.SetCmdCallback(248, false, 0, this);
        OmCmdCallback.SetCmdCallback(244, false, 0, this);
        OmCmdCallback.SetCmdCallback(238, false, 0, this);
        countdownTimer.stop();
        super.onDestroy();
    }

    /**
     * Returns false when the extras, or the FgPwdObj inside them, are missing. strMsg is optional
     * and may leave initMsg null.
     */
    boolean initBundleData() {
        Bundle b = getIntent().getExtras();
        if (b == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        fgPwdObj = DataUtils.getSerializable(b, "FgPwdObj", FgPwdObj.class);
        if (fgPwdObj == null) {
            AppLog.logDetail(this, "InitBundleData fgPwdObj == null");
            return false;
        }
        initMsg = b.getString("strMsg");
        return true;
    }

    void setLabels() {

        UiHelper.setTextIfChanged(skipButton, LangUtil.translate("跳过"));
        emailEdit.setHint(LangUtil.translate("救援电子邮件地址"));
        UiHelper.setTextIfChanged(setMailButton, LangUtil.translate("设置"));
        UiHelper.setTextIfChanged(getCodeButton, LangUtil.translate("获取授权码"));
        UiHelper.setTextIfChanged(codeLabel, LangUtil.translate("输入授权码"));
        codeEdit.setHint(LangUtil.translate("授权码"));
        UiHelper.setTextIfChanged(verifyButton, LangUtil.translate("验证"));
        UiHelper.setTextIfChanged(questionLink, LangUtil.translate("回答安全提示问题"));
        UiHelper.setTextIfChanged(setQuestionButton, LangUtil.translate("设置安全问题"));
    }

    @Override
    public void onResult(NativeHandle result) {
        int cmd_num = result.group;
        int ret_code = result.kind;
        int ret_sub = result.subKind;
        // finishCommand closes the wait dialog when it matches this command number. Only then is
        // the reference dropped.
        if (waitDialog != null && waitDialog.finishCommand(cmd_num, this))
            waitDialog = null;
        if (cmd_num == 252) {  // authorization code requested
            // Each reply branch acts only when showSecReplyErrInfo returns true. Otherwise it
            // returns without further steps.
            if (FgPwdObj.showSecReplyErrInfo(this, ret_sub, ret_code)) {
                oFun.showMessage(this, null, LangUtil.translate("电子邮件已经发出"));
                startCountdown();
            }
            return;
        } else if (cmd_num == 254 || cmd_num == 248) {  // authorization code verified
            if (FgPwdObj.showSecReplyErrInfo(this, ret_sub, ret_code)) {
                // After verification by kind, setup mode goes on to question setup with iMethod 0
                // and bSetSec cleared, and other modes go to the reset screen. The screen finishes
                // either way.
                if (cmd_num == 254) {
                    if (fgPwdObj.bSetSec) {
                        fgPwdObj.iMethod = 0;
                        fgPwdObj.bSetSec = false;
                        UiHelper.startActivityWithExtras(this, SecQuestSetActivity.class,
                                UiHelper.makeSerializableBundle("FgPwdObj", fgPwdObj));
                    } else
                        UiHelper.startActivityWithExtras(this, FgPwdResetActivity.class,
                                UiHelper.makeSerializableBundle("FgPwdObj", fgPwdObj));
                    finish();
                    return;
                }
                // After an address is confirmed with bSecOk set, the screen stays open and asks
                // for fresh security info so the new address is shown. Without bSecOk, an alert
                // closes the screen.
                if (fgPwdObj.bSecOk) {
                    JNIOmClient.SendGetUserSecInfo(null,
                            fgPwdObj.idOldAns[0],
                            fgPwdObj.idOldAns[1],
                            fgPwdObj.idOldAns[2]);
                    oFun.showToast(this, LangUtil.translate("操作成功"));
                    return;
                }
                oFun.showAlertWithListener(this, null,
                        LangUtil.format("%s\n%s", LangUtil.translate("操作成功"), LangUtil.translate("完成设置")),
                        (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        });
            }
            return;
        } else if (cmd_num == 244) {  // rescue e-mail set
            if (FgPwdObj.showSecReplyErrInfo(this, ret_sub, ret_code)) {
                oFun.showMessage(this, null, LangUtil.translate("电子邮件已经发出"));
                // Refreshes userSecInfo so the info text shows the newly stored address, then
                // locks the address field through the countdown.
                JNIOmClient.SendGetUserSecInfo(null,
                        fgPwdObj.idOldAns[0],
                        fgPwdObj.idOldAns[1],
                        fgPwdObj.idOldAns[2]);
                startCountdown();
            }
            return;
        }
        // user security info received
        if (cmd_num != 238 || ret_sub != 0 || result.extra == null)
            return;
        fgPwdObj.userSecInfo = (GetUserSecInfo) result.extra;
        updateSecView();
    }

    /**
     * Builds the info text and the set button label from userSecInfo, then picks which of the set
     * button and the question link is visible.
     */
    void updateSecView() {
        String strInfo = LangUtil.translate("验证救援电子邮件地址");
        String strButton = LangUtil.translate("设置");
        // The do/while(false) lets break skip the address line outside setup mode.
        do {
            if (!fgPwdObj.bSetSec)
                break;
            byte[] email = fgPwdObj.userSecInfo.strEmail;
            // A stored address switches the button to its edit label and is appended with its
            // verified state. An empty one keeps the defaults.
            if (DataUtils.byteLength(email) > 0) {
                strButton = LangUtil.translate("修改");
                String strFlag = LangUtil.translate("未验证");
                if (fgPwdObj.userSecInfo.iEmailFlag != 0)
                    strFlag = LangUtil.translate("已验证");
                strInfo += LangUtil.format("\n[%s(%s)]", DataUtils.bytesToString(email), strFlag);
            }
        } while (false);
        UiHelper.setTextIfChanged(infoText, strInfo);
        UiHelper.setTextIfChanged(setMailButton, strButton);
        int sh2, sh3;
        // The set button shows only when setting the e-mail in setup mode, and the question link
        // only in setup mode without it. Outside setup mode neither shows.
        if (fgPwdObj.bSetSec) {
            if (fgPwdObj.bSetMail) {
                sh2 = View.VISIBLE;
                sh3 = View.GONE;
            } else {
                sh2 = View.GONE;
                sh3 = View.VISIBLE;
            }
        } else
            sh2 = sh3 = View.GONE;
        UiHelper.setVisibilityIfChanged(setMailButton, sh2);
        UiHelper.setVisibilityIfChanged(questionLink, sh3);
    }

    public void updateCountdown() {
        // Example: starting from 60, the first tick gives 59 and adds a "59s" suffix. The sixtieth
        // tick gives 0, which stops the timer, unlocks the button and the field, and restores the
        // plain label.
        countdown--;

        String strText = LangUtil.translate("获取授权码");
        if (countdown <= 0) {
            countdownTimer.stop();
            UiHelper.setButtonEnabled(getCodeButton, true);
            UiHelper.setEditTextReadOnly(emailEdit, false);
        } else
            strText += LangUtil.format("%ds", countdown);
        UiHelper.setTextIfChanged(getCodeButton, strText);
    }

}
