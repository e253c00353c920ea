/*
 * Lets the user search for a friend by name or ID and send a friend request, or bind a location
 * device by typing or scanning its 15-digit IMEI. Each network action disables the buttons, sends
 * a request through the native client and waits for onResult, which handles command groups 18
 * (search), 20 (add friend) and 96 (add device). It then updates the UI and enables the buttons
 * again. Search results are kept in friendInfos, which refreshResultView and requestAddFriend both
 * read. The callbacks registered in onCreate are removed again in onDestroy.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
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
import android.widget.ImageView;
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

public class SrhFndActivity extends ImmersiveBaseActivity implements View.OnClickListener, CmdCallback {
    TopBarViews titleBar;
    EditText searchEdit;
    Button searchButton;
    LinearLayout resultLayout;
    LinearLayout friendLayout;
    LinearLayout deviceLayout;
    TextView resultInfo;
    ImageView addFriendButton;
    TextView deviceHint;
    TextView addFriendTitle;
    EditText imeiEdit;
    EditText deviceNameEdit;
    Button addDeviceButton;
    Button scanButton;
    /**
     * Request code for the scanner, passed to oFun.openScanner and oFun.handlePermissionResult so
     * that onActivityResult can recognise the scan result.
     */
    final int scanRequestCode = 11234;
    /**
     * Results of the last search; null means there are no results and the result panel is hidden.
     * Only element 0 is ever displayed or added.
     */
    FndInfo[] friendInfos = null;
    /**
     * Chosen by the launching intent: true shows the device-binding panel, false shows the
     * friend-search panel.
     */
    boolean addLocationDevice = false;
    /**
     * A nonzero ID from the intent triggers an automatic search for that ID at the end of
     * onCreate.
     */
    long qrFndId = 0;

    void initTexts() {
        // The title set here is replaced in onCreate once addLocationDevice is known.
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("查找好友"));
        UiHelper.setTextIfChanged(addFriendTitle, LangUtil.translate("添加好友"));
        searchEdit.setHint(LangUtil.translate("输入用户名或者ID"));
        UiHelper.setTextIfChanged(searchButton, LangUtil.translate("查找好友"));
        UiHelper.setTextIfChanged(deviceHint, LangUtil.translate("添加设备(说明：仅支持奥维OV系列的GPS定位设备。)"));
        deviceNameEdit.setHint(LangUtil.translate("设备名称"));
        UiHelper.setTextIfChanged(addDeviceButton, LangUtil.translate("添加设备"));
        UiHelper.setTextIfChanged(scanButton, LangUtil.translate("扫描二维码"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 公共处理返回负值时再由本页处理
        int iRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);

        if (iRet >= 0)
            return;
        // Both the live scanner and the camera-permission flow launch with scanRequestCode, so
        // their results arrive here.
        if (requestCode == scanRequestCode && resultCode == RESULT_OK) {
            if (data == null)
                return;
            HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
            int resultCode_scan = data.getIntExtra("SCAN_RESULT_CODE", 0);
            // 结果码为2时改为从图片中识别
            if (Build.VERSION.SDK_INT >= 33) {
                if (resultCode_scan == 2) {
                    // On API 33+ the picker is opened directly with request code 21005, which the
                    // next branch handles; lastScanTime is set here and reset to the current time
                    // when the picked image comes back.
                    AppSettings.lastScanTime = 1;
                    oFun.openImagePicker(this, 21005, false, false, true, null, null);
                    return;
                }
            } else {
                if (resultCode_scan == 2) {
                    String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
                    // Below API 33, reading the picked image needs READ_EXTERNAL_STORAGE;
                    // permission result 23008 is handled in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        oFun.openScanner(this, scanRequestCode);
                        return;
                    }
                    ActivityCompat.requestPermissions(this, permissions, 23008);
                }
            }
            fillImeiFromScan(hmsScan);
        } else if (requestCode == 21005 && data != null) {
            // Image-picker result: the selected picture is decoded as a still photo instead of a
            // camera frame.
            AppSettings.lastScanTime = System.currentTimeMillis();
            Uri uri = data.getData();
            if (uri == null)
                return;
            Bitmap mScanBitmap = null;
            try {
                // An unreadable image is shown as a message and not decoded.
                mScanBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                oFun.showToast(this, LangUtil.translate("未知错误"));
                return;
            }
            // Only QR and PDF417 codes are searched for, in single-code photo mode, and the
            // results are parsed so that showResult holds the text.
            HmsScanFrameOptions options = new HmsScanFrameOptions.Creator()
                    .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE | HmsScanBase.PDF417_SCAN_TYPE)
                    .setMultiMode(false)
                    .setParseResult(true)
                    .setPhotoMode(true)
                    .create();

            HmsScanFrame frame = new HmsScanFrame(mScanBitmap);
            HmsScan[] result = ScanUtil.decode(this, frame, options).getHmsScans();
            // Only the first decoded code is used; if nothing is found, no message is shown.
            if (result != null && result.length > 0) {
                fillImeiFromScan(result[0]);
            }
        }
    }

    /**
     * Accepts scanned text only if it is exactly 15 characters and all digits; for example,
     * "123456789012345" fills the IMEI field, while a 14-digit value or one containing a letter
     * shows an error dialog with the text.
     */
    void fillImeiFromScan(HmsScan code) {
        if (code == null || code.showResult == null)
            return;
        String strImei = code.showResult;
        boolean bOk = false;
        // The do/while(false) lets each failed check break out to the single bOk test below.
        do {
            if (strImei.length() != 15)
                break;
            if (!JNIOMapLib.IsAllNumber(DataUtils.utf8Bytes(strImei)))
                break;
            bOk = true;
        } while (false);

        if (!bOk) {
            oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("无效的IMEI[%1]"), strImei));
            return;
        }

        UiHelper.setTextIfChanged(imeiEdit, strImei);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.srh_fnd);

        // The extras are optional; without them the page opens in friend-search mode with no
        // automatic search.
        Bundle bundleFromMainActivity = getIntent().getExtras();
        if (bundleFromMainActivity != null) {
            addLocationDevice = bundleFromMainActivity.getBoolean("bAddLocationDevice");
            qrFndId = bundleFromMainActivity.getLong("iQrSrhFndId");
        }

        titleBar = new TopBarViews(this);
        {
            searchEdit = findViewById(ViewIds.et_search);
            searchButton = findViewById(ViewIds.btn_search);
            resultLayout = findViewById(ViewIds.layout_result);
            friendLayout = findViewById(ViewIds.layout_friend);
            deviceLayout = findViewById(ViewIds.layout_device);
            resultInfo = findViewById(ViewIds.tv_result);
            addFriendButton = findViewById(ViewIds.img_add_friend);
            deviceHint = findViewById(ViewIds.tv_device_hint);
            addFriendTitle = findViewById(ViewIds.tv_add_friend);
            imeiEdit = findViewById(ViewIds.et_imei);
            deviceNameEdit = findViewById(ViewIds.et_device_name);
            addDeviceButton = findViewById(ViewIds.btn_add_device);
            scanButton = findViewById(ViewIds.btn_scan);

            initTexts();

            // Registers this activity for the title-bar buttons; onClick closes the page when the
            // left button is pressed.
            titleBar.setClickListeners(this, false);

            searchButton.setOnClickListener(this);
            addFriendButton.setOnClickListener(this);
            addDeviceButton.setOnClickListener(this);
            scanButton.setOnClickListener(this);
        }
        // friendInfos is still null here, so this hides the result panel on first display.
        refreshResultView();

        // The three command callbacks must be registered before the automatic search below, so
        // that its reply reaches onResult.
        OmCmdCallback.SetCmdCallback(18, true, 0, this);
        OmCmdCallback.SetCmdCallback(20, true, 0, this);
        OmCmdCallback.SetCmdCallback(96, true, 0, this);

        UiHelper.setVisibilityIfChanged(deviceLayout, addLocationDevice ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(friendLayout, !addLocationDevice ? View.VISIBLE : View.GONE);
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate(addLocationDevice ? "添加定位设备" : "查找好友"));

        // performClick runs the same checks as a manual search, so a QR ID with fewer than 5
        // digits is rejected with a toast.
        if (qrFndId != 0) {
            UiHelper.setTextIfChanged(searchEdit, LangUtil.format("%d", qrFndId));
            searchButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the same three registrations made in onCreate, so replies that arrive later do
        // not reach a destroyed activity.
        OmCmdCallback.SetCmdCallback(18, false, 0, this);
        OmCmdCallback.SetCmdCallback(20, false, 0, this);
        OmCmdCallback.SetCmdCallback(96, false, 0, this);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A dialog held by the main activity is dismissed whenever any permission result arrives.
        Dialog dialogLocation = ActivityHolder.mainActivity.bgKeepLive;
        if (null != dialogLocation) {
            dialogLocation.dismiss();
        }

        // 23007 comes from the scan button (camera) and 23008 from the image path below API 33
        // (storage); both pass scanRequestCode so the scanner result returns to onActivityResult.
        if (requestCode == 23007) {
            oFun.handlePermissionResult(this, grantResults, scanRequestCode, true);
            return;
        } else if (requestCode == 23008) {
            oFun.handlePermissionResult(this, grantResults, scanRequestCode, false);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.leftButton) {
            finish();
        } else if (v == searchButton) {
            String strName = UiHelper.getEditTextText(searchEdit);
            if (strName.isEmpty()) {
                oFun.showToast(this, LangUtil.translate("搜索内容不能为空"));
                return;
            }

            // Length is counted in UTF-8 bytes, so two CJK characters (6 bytes) pass while "abcd"
            // (4 bytes) is rejected.
            byte[] bName = DataUtils.utf8Bytes(strName);
            if ((bName != null ? bName.length : 0) < 5) {
                oFun.showToast(this, LangUtil.translate("搜索内容长度太短"));
                return;
            }

            if (JNIOMapLib.IsNameInvalid(bName)) {
                oFun.showToast(this, LangUtil.translate("含有不可用字符"));
                return;
            }

            // Old results are cleared and the panel hidden before the request, so a failed search
            // does not leave stale data on screen.
            friendInfos = null;
            refreshResultView();

            // The buttons stay disabled until the group-18 reply enables them again in onResult.
            setButtonsEnabled(false);
            JNIOmClient.SendSrhFnd(bName, false);
        } else if (v == addFriendButton) {
            // Always adds the first search result, which is the one refreshResultView shows.
            requestAddFriend(0);
        } else if (v == addDeviceButton) {
            String strImei = UiHelper.getEditTextText(imeiEdit);
            String strName = UiHelper.getEditTextText(deviceNameEdit);

            long llImei = JNIOCommon.hatoll(strImei);
            // Accepts only values strictly between 10^14 and 10^15, that is 15-digit numbers; for
            // example, 123456789012345 passes, while 12345678901234 is too small.
            if (llImei <= 100000000000000L || llImei >= 1000000000000000L) {
                oFun.showMessageDialog(this, null, LangUtil.translate("无效的设备ID，设备ID必须为15位的数字"));
                return;
            }

            setButtonsEnabled(false);
            JNIOmClient.SendAddUnit(llImei, strName);
        } else if (v == scanButton) {
            String[] permissions = new String[]{"android.permission.CAMERA"};
            ActivityCompat.requestPermissions(this, permissions, 23007);
        }
    }

    void setButtonsEnabled(boolean enabled) {
        UiHelper.setEnabledIfChanged(searchButton, enabled);
        UiHelper.setEnabledIfChanged(addDeviceButton, enabled);
        UiHelper.setEnabledIfChanged(scanButton, enabled);
        UiHelper.setEnabledIfChanged(addFriendButton, enabled);
    }

    /**
     * Checks, in this order, the index, self-addition, whether the user allows requests (nSecFlag
     * 0 or 1), and the friend-count limit, before sending the request directly or after asking for
     * verification text.
     */
    public void requestAddFriend(final int index) {
        int number = DataUtils.arrayLength(friendInfos);
        if (index < 0 || index >= number) {
            oFun.showToast(this, LangUtil.translate("未知错误"));
            return;
        }

        final FndInfo fndInfo = friendInfos[index];
        if (fndInfo.iUserID == JNIOmClient.GetLoginUserId()) {
            oFun.showToast(this, LangUtil.translate("不能添加自己为好友"));
            return;
        }

        if (fndInfo.nSecFlag != 0 && fndInfo.nSecFlag != 1) {
            oFun.showToast(this, LangUtil.translate("对方不允许任何人添加为好友"));
            return;
        }

        // The limit comes from GetVipLevelLimit with the given arguments and is compared against
        // the current friend count; for example, with a limit of 50 and 50 friends already, a
        // dialog joins the three messages and nothing is sent.
        int iltMax = JNIOMapSrv.GetVipLevelLimit(10000, -1);
        int iltNow = JNIOmClient.GetFndNum();
        if (iltNow >= iltMax) {
            oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders("%1,%2,%3",
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("只能增加%1个好友", iltMax), iltMax),
                    LangUtil.fillPlaceholders(LangUtil.translateWithLong("现已存在%1个", iltNow), iltNow),
                    LangUtil.translate("您可以升级VIP级别以支持更多好友")));
            return;
        }

        // When nSecFlag is 1, verification is needed, and the request is sent only from the input
        // dialog's callback with the text the user entered.
        if (fndInfo.nSecFlag == 1) {
            InputDialogHelper.showSimpleInputDialog(this, auth -> addFriend(fndInfo, auth),
                    LangUtil.translate("验证信息"),
                    LangUtil.format("%s:", LangUtil.translate("请输入")), "", null, null, 0);
            return;
        }

        addFriend(fndInfo, "");
    }

    // auth 认证信息
    public void addFriend(FndInfo fndInfo, String auth) {
        // Sends the nickname as the display name, or the user name when the nickname is null or
        // empty, together with the auth text and the fields returned by the search.
        byte[] bAuth = DataUtils.utf8Bytes(auth);

        byte[] bName = fndInfo.strNick;
        if (bName == null || bName.length <= 0) {
            bName = fndInfo.strUserName;
        }

        setButtonsEnabled(false);
        JNIOMapLib.AddFnd(fndInfo.iUserID, bName, bAuth, fndInfo.nSecFlag, fndInfo.iiAuth);
    }

    @Override
    public void onResult(NativeHandle cmd) {
        int cmdGroup = cmd.group;
        int cmdKind2 = cmd.subKind;
        int cmdKind = cmd.kind;
        long dataAddr = cmd.nativePtr;
        int dataNum = cmd.slotCount;

        // Group 20 is the add-friend reply: a nonzero subKind means a timeout, and kind selects
        // the message. Kind values other than 0, 1, -1 and -2 show no toast, but the buttons are
        // enabled again in every case.
        if (cmdGroup == 20) {
            if (cmdKind2 != 0) {
                oFun.showToast(this, LangUtil.translate("网络超时"));
            } else {
                if (cmdKind == 0) {
                    oFun.showToast(this, LangUtil.translate("发送添加请求成功"));
                } else if (cmdKind == 1) {
                    oFun.showToast(this, LangUtil.translate("添加成功"));
                } else if (cmdKind == -1) {
                    oFun.showToast(this, LangUtil.translate("对方已经是你的好友"));
                } else if (cmdKind == -2) {
                    oFun.showToast(this, LangUtil.translate("不能添加自己为好友"));
                }
            }
            setButtonsEnabled(true);
        } else if (cmdGroup == 18) {
            // Group 18 is the search reply: kind is the number of matches and must equal the
            // length of the decoded array, or else the results are dropped and a mismatch toast is
            // shown.
            friendInfos = null;

            if (cmdKind2 != 0) {
                oFun.showMessageDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
            } else {
                if (cmdKind == 0) {
                    oFun.showToast(this, LangUtil.translate("没有找到用户"));
                } else {
                    friendInfos = JNIODeco.decodeFndInfoArray(dataAddr, dataNum);
                    if (friendInfos == null || friendInfos.length != cmdKind) {
                        friendInfos = null;
                        oFun.showToast(this, LangUtil.translate("数据不一致"));
                    }
                }
            }

            refreshResultView();
            setButtonsEnabled(true);
        } else if (cmdGroup == 96) {
            setButtonsEnabled(true);
            String strMsg;
            if (cmdKind >= 0) {
                strMsg = LangUtil.translate("绑定成功");
                JNIOmClient.SendGetMyUnit();
            } else {
                if (cmdKind == -1) {
                    strMsg = LangUtil.translate("此设备已经被其他用户所绑定，请重新检查一下您的设备ID");
                } else if (cmdKind == -2) {
                    strMsg = LangUtil.format("%s, %s",
                            LangUtil.translate("您的账号绑定的设备数已超出限制"),
                            LangUtil.translate("如果扩展设备的绑定数量, 请下载PC版本后进行操作"));
                } else if (cmdKind == -3) {
                    strMsg = LangUtil.translate("您输入的IMEI在我们的设备库中找不到，请检查IMEI号。");
                } else {
                    strMsg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), cmdKind);
                }
            }

            oFun.showMessageDialog(this, null, strMsg);
        }
    }

    /**
     * Shows the result panel only when there are results, and fills it with the first entry's ID,
     * user name, nickname and verification mode (nSecFlag 0, 1, or any other value).
     */
    void refreshResultView() {
        int number = DataUtils.arrayLength(friendInfos);
        UiHelper.setVisibilityIfChanged(resultLayout, number > 0 ? View.VISIBLE : View.GONE);
        if (number <= 0)
            return;

        FndInfo stFndInfo = friendInfos[0];
        String strAuth;
        if (stFndInfo.nSecFlag == 0) {
            strAuth = LangUtil.translate("不需要验证");
        } else if (stFndInfo.nSecFlag == 1) {
            strAuth = LangUtil.translate("需要验证");
        } else {
            strAuth = LangUtil.translate("禁止");
        }
        String strHint = "";
        strHint += LangUtil.format("ID: %d", stFndInfo.iUserID);
        strHint += LangUtil.format("\n%s: %s", LangUtil.translate("用户名"), DataUtils.bytesToString(stFndInfo.strUserName));
        strHint += LangUtil.format("\n%s: %s", LangUtil.translate("昵称"), DataUtils.bytesToString(stFndInfo.strNick));
        strHint += LangUtil.format("\n%s: %s", LangUtil.translate("验证"), strAuth);

        UiHelper.setTextIfChanged(resultInfo, strHint);
    }
}
