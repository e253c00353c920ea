/*
 * Shows one pending device-binding request, taken from the static pendingReq, and lets the user
 * agree or refuse it. onCreate closes the screen at once when no request is set; otherwise it
 * binds the views, sets translated labels, locks every field except the device name and fills them
 * from the request. Refusing through the refuse button, the title bar's left button or the back
 * gesture sends a negative reply and closes. Agreeing needs a non-empty name, which is sent as
 * UTF-8 bytes with a positive reply.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

public class DevAddReqActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    /**
     * Must be set by the launching code before this activity starts; onCreate and fillRequestInfo
     * read it, and nothing here clears it.
     */
    public static VcReqBindDev pendingReq;
    TextView devIdLabel;
    TextView devNameLabel;
    TextView devTypeLabel;
    TextView reqInfoLabel;
    EditText devIdEdit;
    EditText devNameEdit;
    EditText devTypeEdit;
    TextView reqInfoText;
    TopBarViews titleBar;
    Button agreeButton;
    Button refuseButton;

    /**
     * Shared by the refuse button, the left title button and the back callback, so each exit path
     * sends the same negative reply with no name before closing.
     */
    private void rejectRequest() {
        JNIOmClient.SendDevAddReqReply(false, null);
        finish();
    }

    /**
     * Runs only after onCreate's null check, so pendingReq is non-null here; the device name is
     * the only field shown here that the user can still edit before it is sent back on agree.
     */
    private void fillRequestInfo() {
        UiHelper.setTextIfChanged(devIdEdit, LangUtil.format("%d", pendingReq.idDev));
        UiHelper.setTextIfChanged(devNameEdit, DataUtils.bytesToString(pendingReq.strDevName));
        UiHelper.setTextIfChanged(devTypeEdit, JNIOCommon.GetOvUnitTypeTxt(pendingReq.iDevType));
        String time = MapUtils.formatDateTime(pendingReq.tmReq, "yyyy/mm/dd hh:mi:ss");
        // The timestamp and the request text go on two lines, separated by CRLF.
        UiHelper.setTextIfChanged(reqInfoText, LangUtil.format("%s\r\n%s", time, DataUtils.bytesToString(pendingReq.strReq)));
    }

    void setButtonTexts() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("请求绑定设备"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(devIdLabel, LangUtil.translate("设备编号"));
        UiHelper.setTextIfChanged(devNameLabel, LangUtil.translate("设备名称"));
        UiHelper.setTextIfChanged(devTypeLabel, LangUtil.translate("设备类型"));
        UiHelper.setTextIfChanged(reqInfoLabel, LangUtil.translate("请求信息"));
        UiHelper.setTextIfChanged(agreeButton, LangUtil.translate("同意绑定"));
        UiHelper.setTextIfChanged(refuseButton, LangUtil.translate("拒绝"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A non-negative return means the shared helper consumed this result, so nothing further
        // runs.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0) {
            return;
        }

        UiHelper.getResultExtras(resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        String text;
        if (v == titleBar.leftButton || v == refuseButton) {
            rejectRequest();
        } else if (v == agreeButton) {
            text = UiHelper.getEditTextText(devNameEdit);
            // An empty name shows a tip and keeps the screen open without sending any reply.
            if (text.isEmpty()) {
                oFun.showTip(this, LangUtil.translate("设备名称不能为空"));
                return;
            }
            JNIOmClient.SendDevAddReqReply(true, DataUtils.utf8Bytes(text));
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.layoutDevAddReq);
        // Without a request there is nothing to show; returning here also keeps fillRequestInfo
        // from dereferencing a null pendingReq.
        if (pendingReq == null) {
            finish();
            return;
        }

        titleBar = new TopBarViews(this);
        devIdLabel = (TextView) findViewById(ViewIds.devIdLabel);
        devNameLabel = (TextView) findViewById(ViewIds.devNameLabel);
        devTypeLabel = (TextView) findViewById(ViewIds.devTypeLabel);
        reqInfoLabel = (TextView) findViewById(ViewIds.reqInfoLabel);
        reqInfoText = (TextView) findViewById(ViewIds.reqInfoText);
        devIdEdit = (EditText) findViewById(ViewIds.devIdEdit);
        devNameEdit = (EditText) findViewById(ViewIds.devNameEdit);
        devTypeEdit = (EditText) findViewById(ViewIds.devTypeEdit);
        agreeButton = (Button) findViewById(ViewIds.agreeButton);
        refuseButton = (Button) findViewById(ViewIds.refuseButton);
        setButtonTexts();
        // Id and type are display-only; only the name stays editable.
        devIdEdit.setEnabled(false);
        devTypeEdit.setEnabled(false);
        reqInfoText.setEnabled(false);
        titleBar.setClickListeners(this, false);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        fillRequestInfo();
        // An enabled callback replaces the default back behaviour, so leaving by back still sends
        // the refusal instead of just closing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                rejectRequest();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
