/*
 * Offline VIP authorization screen: it shows the machine code and register code got from native
 * calls, lets the user type or scan an authorization code, and passes that code to the native
 * layer. onCreate binds the views, fills the labels through updateTexts and the code fields, and
 * asks a native backup query whether to show the restore row. Every click goes through onClick. A
 * scan comes back through onActivityResult, either as a camera result or as a picked image decoded
 * into a QR or PDF417 code, and both paths end in handleScanResult, which only fills the auth-code
 * field. Permission requests raised here are finished in onRequestPermissionsResult.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;
import com.aldador.aldadorLib.LangUtil;

import java.io.IOException;

public class VipAuthOfflineActivity extends ImmersiveBaseActivity implements View.OnClickListener {

    Button backButton;
    TextView titleText;
    Button localMachineButton;
    Button copyMachineCodeButton;
    Button copyRegisterCodeButton;
    Button authManageButton;
    Button authorizeButton;
    Button scanButton;


    TextView machineCodeLabel;
    TextView authCodeLabel;
    TextView registerCodeLabel;

    TextView warningText;
    TextView machineNumberText;

    EditText machineCodeEdit;
    EditText registerCodeEdit;
    EditText authCodeEdit;

    LinearLayout restoreLayout;
    Button restoreButton;

    /**
     * Request code for the scanner activity; onActivityResult and the permission callbacks match
     * on it, so it must stay distinct from 21005, 23007 and 23008, which this class uses for image
     * picking and permissions.
     */
    final int scanRequestCode = 11234;

    /**
     * Sets every label through LangUtil.translate, so calling it again refreshes the texts, and
     * setTextIfChanged only touches views whose text differs. The machine number line stays empty
     * unless GetMacSn returns a positive value; for example 1024 gives the translated label, a
     * colon, then 1024.
     */
    void updateTexts(){
        String titleStr = LangUtil.translate("离线授权");
        String descStr = "";

        int macSn = JNIOMapSrv.GetMacSn();
        if (macSn > 0) {
            descStr = LangUtil.format("%d", macSn);
            descStr = LangUtil.translate("本机编号") + ":" + descStr;
        }

        UiHelper.setTextIfChanged(titleText, titleStr);
        UiHelper.setTextIfChanged(localMachineButton, LangUtil.translate("本机"));
        UiHelper.setTextIfChanged(authorizeButton, LangUtil.translate("授权"));
        UiHelper.setTextIfChanged(authManageButton, LangUtil.translate("授权管理"));
        UiHelper.setTextIfChanged(copyMachineCodeButton, LangUtil.translate("复制"));
        UiHelper.setTextIfChanged(copyRegisterCodeButton, LangUtil.translate("复制"));

        UiHelper.setTextIfChanged(authCodeLabel, LangUtil.translate("授权码"));
        UiHelper.setTextIfChanged(machineCodeLabel, LangUtil.translate("机器码"));
        UiHelper.setTextIfChanged(registerCodeLabel, LangUtil.translate("注册码"));
        UiHelper.setTextIfChanged(machineNumberText, descStr);

        UiHelper.setTextIfChanged(scanButton, LangUtil.translate("扫描二维码"));

        // The management button's visibility is recomputed from isVipAuthMgrEnabled on each call.
        if (oFun.isVipAuthMgrEnabled())
        {
            UiHelper.setVisibilityIfChanged(authManageButton, View.VISIBLE);
        }
        else
        {
            UiHelper.setVisibilityIfChanged(authManageButton, View.GONE);
        }

        UiHelper.setTextIfChanged(restoreButton, LangUtil.translate("恢复"));

        // Only hides the scan button in app mode 2; nothing here makes it visible again, so in
        // other modes it keeps the layout's visibility.
        if (AppSettings.appMode == 2)
        {
            UiHelper.setVisibilityIfChanged(scanButton, View.GONE);
        }
    }

    /**
     * Common end point for camera and image scans: a null scan or null text is ignored silently, a
     * wrong length shows an invalid-code tip, and only an accepted result is written into the
     * auth-code field. It does not authorize; the user still has to press the authorize button.
     */
    void handleScanResult(HmsScan obj)
    {
        if(obj == null)
            return ;

        String result = obj.showResult;
        if(result == null)
            return ;

        // a valid authorization code is exactly 344 characters long
        if(result.length() != 344){
            oFun.showTip(VipAuthOfflineActivity.this, LangUtil.translate("无效的授权码"));
            return ;
        }

        UiHelper.setTextIfChanged(authCodeEdit, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UiHelper gets the first chance at every result; a non-negative return means it has
        // consumed the result, and this activity must not process it again.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }

        if (requestCode == scanRequestCode && resultCode == RESULT_OK && data != null) {
            HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
            // Besides the decoded HmsScan, the scanner returns a secondary code; a value of 2
            // sends the flow down the branches below instead of to obj.
            int resultCode2 = data.getIntExtra("SCAN_RESULT_CODE",0);

            // On API 33 and later an image is picked with request 21005, which the next branch
            // answers. Older versions need READ_EXTERNAL_STORAGE: the scan is restarted if it is
            // granted, otherwise the permission is requested with code 23008.
            if (Build.VERSION.SDK_INT>= 33) {
                if (resultCode2 == 2) {
                    AppSettings.pickImageTime = 1;
                    oFun.pickImage(VipAuthOfflineActivity.this, 21005, false, false, true, null, null);
                    return;
                }
            } else {
                if (resultCode2 == 2) {
                    String[] per = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (ContextCompat.checkSelfPermission(this, per[0]) == PackageManager.PERMISSION_GRANTED) {
                        oFun.startScan(this, scanRequestCode);
                        return;
                    }
                    ActivityCompat.requestPermissions(this, per, 23008);
                }
            }

            handleScanResult(obj);
        }else if(requestCode == 21005 && data != null)
        {
            // Stores the current time in pickImageTime, replacing the 1 set before the picker was
            // opened.
            AppSettings.pickImageTime = System.currentTimeMillis();
            Uri uri = data.getData();
            if(uri == null)
                return ;

            Bitmap bmp = null;
            // A load that fails with IOException is treated like an unreadable picture and
            // reported as an invalid code.
            try {
                 bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                bmp = null;
            }
            if (bmp == null) {
                oFun.showTip(VipAuthOfflineActivity.this, LangUtil.translate("无效的授权码"));
                return ;
            }

            HmsScan[] results = null;
            // Decodes the still picture for a single QR or PDF417 code in photo mode with parsing
            // on, so showResult holds the text. Only the first hit is used, and an empty result
            // produces no message.
            HmsScanFrameOptions options = new HmsScanFrameOptions.Creator()
                .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE | HmsScanBase.PDF417_SCAN_TYPE)
                .setMultiMode(false)
                .setParseResult(true)
                .setPhotoMode(true)
                .create();

            results = ScanUtil.decode(this, new HmsScanFrame(bmp), options).getHmsScans();

            if(results != null && results.length > 0)
                handleScanResult(results[0]);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
        	finish();
        }else if(v == authorizeButton){
            // An empty field stops here with a tip and no native call; otherwise the text is sent
            // as UTF-8 bytes.
            String str = UiHelper.getEditTextText(authCodeEdit);
            if (str.isEmpty())
            {
                oFun.showTip(VipAuthOfflineActivity.this, LangUtil.translate("授权码不能为空"));
                return ;
            }

            byte szHex[] = DataUtils.utf8Bytes(str);

            int iRet = JNIOMapSrv.SetVipAuthInfoHexStr(szHex);
            // The backup call with mode 3 runs after every attempt, whether it succeeded or not,
            // and its return value is ignored.
            JNIOMapSrv.BakOfflineVipAuthInfo(3);//备份

            if(iRet == 0)
            {

                oFun.showTip(VipAuthOfflineActivity.this, LangUtil.translate("授权成功"));
            }
            else
            {
                // Any non-zero code is turned into a message by the native layer rather than
                // mapped here.
                String msg = JNIOCommon.GetMacVipAuthErrString(iRet);
                oFun.showTip(VipAuthOfflineActivity.this, msg);
            }
        }else if(v == copyMachineCodeButton)
        {
            oFun.copyText(VipAuthOfflineActivity.this, UiHelper.getEditTextText(machineCodeEdit), LangUtil.translate("操作成功"));
        }else if(v == copyRegisterCodeButton)
        {
            oFun.copyText(VipAuthOfflineActivity.this, UiHelper.getEditTextText(registerCodeEdit), LangUtil.translate("操作成功"));
        }else if(v == authManageButton)
        {
            // The management screen opens only when confirmAccess returns true.
            if(oFun.confirmAccess(this, null, null))
            {
                UiHelper.startActivityForDefaultResult(this, VipAuthMgrActivity.class, null);
            }

        }else if(v == scanButton){
            String[] per = {Manifest.permission.CAMERA};

            // Without camera permission it shows an explanatory hint dialog, stores it on the main
            // activity so onRequestPermissionsResult can dismiss it, and asks with code 23007. The
            // scan is not started here in that case; the result is handed on from the callback
            // with scanRequestCode.
            if (ContextCompat.checkSelfPermission(this, per[0]) != PackageManager.PERMISSION_GRANTED)
            {
                String strTitle = LangUtil.translate("相机权限使用说明");
                String strMsg = LangUtil.translate("用于扫描识别授权码二维码");
                if(ActivityHolder.mainActivity != null) {
                    ActivityHolder.mainActivity.permissionHintDialog = oFun.showPermissionHint(this, strTitle, strMsg);
                }
                ActivityCompat.requestPermissions(this, per, 23007);
                return;
            }

            oFun.startScan(this, scanRequestCode);
        }else if(v == restoreButton)
        {
            // Mode 2 of the backup call is the restore. On success the restore row is hidden so it
            // cannot be pressed again, and either outcome is shown in a message box.
            int iRet = JNIOMapSrv.BakOfflineVipAuthInfo(2);
            if(iRet == 0)
            {
                UiHelper.setVisibilityIfChanged(restoreLayout, View.GONE);
                String str = LangUtil.translate("恢复离线授权成功");
                oFun.showMessageBox(VipAuthOfflineActivity.this, null, str);
            }else
            {
                String str = JNIOCommon.GetMacVipAuthErrString(iRet);
                oFun.showMessageBox(VipAuthOfflineActivity.this, null, str);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only defers to the superclass; no views are rebound or relabelled on a configuration
        // change.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.vipAuthOffline);

        restoreLayout = findViewById(ViewIds.layoutRestore);
        titleText = findViewById(ViewIds.textTitle);
        backButton = findViewById(ViewIds.btnBack);
        localMachineButton = findViewById(ViewIds.btnLocal);
        copyMachineCodeButton = findViewById(ViewIds.btnCopyMachineCode);
        copyRegisterCodeButton = findViewById(ViewIds.btnCopyRegCode);
        authManageButton = findViewById(ViewIds.btnAuthMgr);
        authorizeButton = findViewById(ViewIds.btnAuthorize);
        scanButton = findViewById(ViewIds.btnScan);

        machineCodeLabel = findViewById(ViewIds.textMachineCode);
        registerCodeLabel = findViewById(ViewIds.textRegCode);
        authCodeLabel = findViewById(ViewIds.textAuthCode);

        warningText = findViewById(ViewIds.textWarning);
        machineNumberText = findViewById(ViewIds.textMachineNumber);

        machineCodeEdit = findViewById(ViewIds.editMachineCode);
        registerCodeEdit = findViewById(ViewIds.editRegCode);
        authCodeEdit = findViewById(ViewIds.editAuthCode);

        restoreButton = findViewById(ViewIds.btnRestore);

        updateTexts();

        String str = JNIOCommon.GetMacCodeText();
        // The copy buttons read these two fields back, so the native machine code and register
        // code must be written into them before any click.
        UiHelper.setTextIfChanged(machineCodeEdit, str);

        // One-element array used as an out parameter: GetMeVipRegCode sets it to true when no
        // network card information was available, and that turns on the warning text.
        boolean bNoNetwork[] = new boolean[]{false};
        String strRegisterCode = JNIOmCompany.GetMeVipRegCode(bNoNetwork);

        if (bNoNetwork[0])
        {
            str = LangUtil.translate("注意：由于无法获取到本机网卡信息，机器码生成采用了操作系统信息，当重新安装系统时，机器码将发生变化，因此不建议对本机进行离线授权！");
            UiHelper.setTextIfChanged(warningText, str);
            UiHelper.setVisibilityIfChanged(warningText, View.VISIBLE);
        }
        else
        {
            UiHelper.setVisibilityIfChanged(warningText, View.GONE);
        }
        UiHelper.setTextIfChanged(registerCodeEdit, strRegisterCode);

        backButton.setOnClickListener(this);
        authorizeButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        authManageButton.setOnClickListener(this);
        copyMachineCodeButton.setOnClickListener(this);
        copyRegisterCodeButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // Mode 1 of the backup call decides the restore row: zero shows it, and any other value
        // hides it.
        int iRet = JNIOMapSrv.BakOfflineVipAuthInfo(1);
        if(iRet == 0)
            UiHelper.setVisibilityIfChanged(restoreLayout, View.VISIBLE);
        else
            UiHelper.setVisibilityIfChanged(restoreLayout, View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Closes any hint dialog left from the camera request before handling the result; an
        // exception from dismissing is swallowed so the permission result is still processed.
        if (ActivityHolder.mainActivity != null && ActivityHolder.mainActivity.permissionHintDialog != null) {
            try {
                if (!isFinishing() && ActivityHolder.mainActivity.permissionHintDialog.isShowing()) {
                    ActivityHolder.mainActivity.permissionHintDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 23007 comes from the camera request and 23008 from the storage request; both are passed
        // on with scanRequestCode and differ only in the last flag.
        if (requestCode == 23007) {
            oFun.handleScanPermissionResult(this, grantResults, scanRequestCode, true);
        }else if(requestCode == 23008)
            oFun.handleScanPermissionResult(this, grantResults, scanRequestCode, false);
    }
}
