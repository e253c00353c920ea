/*
 * Verifies the user through two of the three stored security questions. The question texts from
 * fgPwdObj.userSecInfo are shown read-only and the user types both answers. Each answer becomes a
 * numeric id, placed in a three-slot array at its question's position. The array is saved in
 * fgPwdObj.idOldAns and sent to the native client. A successful 240 reply passes the flow object
 * to question setup in setup mode, or to FgPwdBirthActivity otherwise. Links rotate the question
 * pair, switch to e-mail verification or open an account deletion web page.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

public class AnsSecQuestActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, DialogHandler
{
    TextView titleView;
    Button backButton;
    Button nextButton;
    TextView hintText;
    TextView questionLabel1;
    TextView questionLabel2;
    EditText question1Edit;
    EditText question2Edit;
    EditText answer1Edit;
    EditText answer2Edit;
    TextView changeQuestionButton;
    TextView forgotQuestionLink;
    TextView cancelAccountLink;

    FgPwdObj fgPwdObj = null;
    /**
     * Slot of the first shown question among the three. The second shown question is the next
     * slot, modulo 3.
     */
    int questionIndex = 0;
    CommandProgressDialog waitDialog = null;

    void setLabels() {
        UiHelper.setTextIfChanged(nextButton, LangUtil.translate("下一步"));
        UiHelper.setTextIfChanged(hintText, LangUtil.translate("请回答您的安全提示问题\n这些问题可以帮助我们确认您的身份"));
        UiHelper.setTextIfChanged(questionLabel1, LangUtil.translate("安全提示问题"));
        answer1Edit.setHint(LangUtil.translate("答案"));
        UiHelper.setTextIfChanged(questionLabel2, LangUtil.translate("安全提示问题"));
        answer2Edit.setHint(LangUtil.translate("答案"));
        UiHelper.setTextIfChanged(changeQuestionButton, LangUtil.translate("换个问题"));
        UiHelper.setTextIfChanged(forgotQuestionLink, LangUtil.translate("忘记了安全提示问题"));
        UiHelper.setTextIfChanged(cancelAccountLink, LangUtil.translate("申请账户注销"));
    }

    @Override
    public boolean handleDialog(AlertDialog dialog) {
        if (waitDialog == dialog) {
            waitDialog = null;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (v == backButton)
            finish();
        else if (fgPwdObj.bSetSec && !oFun.confirmAccess(this, null, null))
            return;
        if (v == nextButton) {
            if (fgPwdObj.bSetSec && !oFun.confirmAccess(this, null, null))
                return;
            // Three slots, one per stored question. Only the two answered slots are filled, and
            // the remaining one stays 0.
            long[] aAns = new long[3];
            EditText[] lA = {answer1Edit, answer2Edit};
            EditText[] lQ = {question1Edit, question2Edit};

            for (int i = 0; i < lA.length; ++i) {
                String strAns = UiHelper.getEditTextText(lA[i]);
                if (strAns.isEmpty()) {
                    String str = LangUtil.format("%s[%s]%s", LangUtil.translate("答案"),
                        UiHelper.getEditTextText(lQ[i]),
                               LangUtil.translate("不能为空").toLowerCase());
                    oFun.showMessage(this, null, str);
                    return;
                }
                byte[] ab = DataUtils.utf8Bytes(strAns);
                if (ab == null)
                    return;
                // Example: with questionIndex 2, answer 1 goes to slot 2 and answer 2 to slot 0,
                // matching the shown questions, and slot 1 stays 0.
                aAns[(questionIndex + i) % 3] = JNIOCommon.GetIdByString(ab);
            }
            // Kept so AnsSecMailActivity can send the same ids when it stores a rescue address.
            fgPwdObj.idOldAns = aAns;
            byte[] strUserName = DataUtils.utf8Bytes(fgPwdObj.strUserName);
            // With bSecOk the request carries no user name. Otherwise an empty name stops here
            // with an error toast.
            if (fgPwdObj.bSecOk)
                strUserName = null;
            else {
                if (DataUtils.byteLength(strUserName) == 0) {
                    oFun.showToast(this, LangUtil.translate("未知错误"));
                    return;
                }
            }
            JNIOmClient.SendVerifySecQuestion(strUserName, aAns[0], aAns[1], aAns[2], 0);
            waitDialog =
                oFun.showWaitDialog(this, 240, null, true);

            return;
        } else if (v == changeQuestionButton) {
            // Moves the pair forward one slot: index 0 shows questions 1 and 2, index 1 shows 2
            // and 3, and index 2 shows 3 and 1.
            questionIndex = (questionIndex + 1) % 3;
            GetUserSecInfo si = fgPwdObj.userSecInfo;
            byte[][] strQ = {si.strQuestion1, si.strQuestion2, si.strQuestion3};

            UiHelper.setTextIfChanged(question1Edit, DataUtils.bytesToString(strQ[questionIndex]));
            UiHelper.setTextIfChanged(question2Edit, DataUtils.bytesToString(strQ[(questionIndex + 1) % 3]));
            return;
        } else if (v == forgotQuestionLink) {
            // The link acts only in setup mode.
            if (fgPwdObj.bSetSec) {
                UiHelper.startActivityWithExtras(this, AnsSecMailActivity.class,
                        UiHelper.makeSerializableBundle("FgPwdObj", fgPwdObj));
                finish();
            }
        } else if (v == cancelAccountLink) {
            // Opens the web link the native client returns for the DelUser page index.
            int pageIndex = oFun.PageId.DelUser.ordinal();
            byte[] url = JNIOmClient.GetPageWebLink(pageIndex);
            oFun.openUrl(this, DataUtils.bytesToString(url));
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
        setContentView(ResourceIds3.ansSecQuestLayout);
        // Without the extras or the flow object in them, the screen closes before any view is
        // wired.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            AppLog.logDetail(this, "onCreate bundle == null");
            finish();
            return;
        }
        fgPwdObj = DataUtils.getSerializable(b, "FgPwdObj", FgPwdObj.class);
        if (fgPwdObj == null) {
            AppLog.logDetail(this, "onCreate fgPwdObj == null");
            finish();
            return;
        }

        titleView = (TextView)findViewById(ViewIds.titleText);
        backButton = (Button) findViewById(ViewIds.backButton);
        nextButton = (Button) findViewById(ViewIds.rightButton);
        hintText = (TextView)findViewById(ViewIds.hintText);
        questionLabel1 = (TextView)findViewById(ViewIds.questionLabel1);
        questionLabel2 = (TextView)findViewById(ViewIds.questionLabel2);
        question1Edit = (EditText) findViewById(ViewIds.questionEdit1);
        question2Edit = (EditText) findViewById(ViewIds.questionEdit2);
        answer1Edit = (EditText) findViewById(ViewIds.answerEdit1);
        answer2Edit = (EditText) findViewById(ViewIds.answerEdit2);
        changeQuestionButton = (TextView)findViewById(ViewIds.changeQuestionLink);
        forgotQuestionLink = (TextView)findViewById(ViewIds.forgotQuestionLink);
        cancelAccountLink = (TextView)findViewById(ViewIds.cancelAccountLink);

        setLabels();

        UiHelper.setVisibilityIfChanged(nextButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        changeQuestionButton.setOnClickListener(this);
        forgotQuestionLink.setOnClickListener(this);
        cancelAccountLink.setOnClickListener(this);

        String strTitle = LangUtil.translate("重设密码");
        if (fgPwdObj.bSetSec)
            strTitle = LangUtil.translate("验证您的身份");
        UiHelper.setTextIfChanged(titleView, strTitle);
        int sh;
        // E-mail verification is offered only when the stored address is marked verified.
        if (fgPwdObj.userSecInfo.iEmailFlag != 0)
            sh = View.VISIBLE;
        else
            sh = View.GONE;
        UiHelper.setVisibilityIfChanged(forgotQuestionLink, sh);
        // The question fields only display the stored texts.
        question1Edit.setEnabled(false);
        question2Edit.setEnabled(false);
        // Picks 0 or 1. The simulated click below advances it to 1 or 2 and fills both fields, so
        // the first pair is questions 2 and 3 or questions 3 and 1.
        questionIndex = (int)(Math.random() * 2);
        onClick(changeQuestionButton);
        AppUtil.setAdjustResize(this);
    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(240, false, 0, this);
        super.onDestroy();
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
        // security question answers verified
        if (cmd_num != 240)
            return;
        // On success, setup mode sets iMethod 1 and goes to question setup, and other modes go to
        // FgPwdBirthActivity. The screen finishes only on success, so a rejected answer keeps it
        // open.
        if (FgPwdObj.showSecReplyErrInfo(this, ret_sub, ret_code)) {
            if (fgPwdObj.bSetSec) {
                fgPwdObj.iMethod = 1;
                UiHelper.startActivityWithExtras(this, SecQuestSetActivity.class,
                        UiHelper.makeSerializableBundle("FgPwdObj", fgPwdObj));
            } else
                UiHelper.startActivityWithExtras(this, FgPwdBirthActivity.class,
                        UiHelper.makeSerializableBundle("FgPwdObj", fgPwdObj));
            finish();
        }
    }
}
