/*
 * Drives the screen for adding or editing one Bluetooth peripheral. loadIntentData fills extDev,
 * and for BeiDou or APRS types also bdDev or aprsDev, either from launch extras or from the native
 * device store. buildItems then turns those fields into the TreeNode rows shown by the adapter.
 * Row clicks, switch changes and chooser results write back into the same fields and rebuild the
 * list. Saving an existing device goes straight to saveDevice, while saving a new one first runs
 * connectDevice(2), which creates a native handle and starts send and scan threads over the link.
 * Cloud binding state arrives later through onResult for group 458.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

/**
 * 外围设备配置界面
 * 支持新增/编辑蓝牙外设，包括设备类型设置、蓝牙连接、图标选择、
 * 北斗/APRS协议参数配置、轨迹记录等功能
 * 请求码：1002（图标选择）、1003（好友）、1004（调试界面）
 */
public class ExtDevSetActivity extends ImmersiveBaseActivity
        implements android.view.View.OnClickListener, AdapterView.OnItemClickListener,
        SlipButton.OnSlipChangedListener, ResultCallback {

    // --- View References ---
    TextView titleText;               // 标题文本
    Button backButton;                // 返回按钮
    Button saveButton;                // 保存按钮
    ListView listView;                // 配置项列表
    LinearLayout bottomLayout;        // 底部按钮栏
    TextView infoText;                // 信息文本
    Button friendButton;              // 好友按钮
    Button debugButton;               // 调试按钮
    Button locateButton;              // 定位按钮

    // --- Data ---
    public Bitmap signBitmap;              // 图标预览图
    /**
     * Request codes for the icon picker, the friend screen and the debug screen. Only REQ_MAP_PIC
     * has a branch in onActivityResult; the other two results fall to the default case once
     * UiHelper.handleActivityResult has seen them.
     */
    final int REQ_MAP_PIC = 1002;          // 请求地图图标
    final int REQ_FIND_DEV = 1003;         // 请求好友界面
    final int REQ_DEBUG_DEV = 1004;        // 请求调试界面

    /**
     * Set to false only by loadIntentData, when the launch extras name an existing device. It
     * decides which rows are visible and clickable, and whether saving connects first.
     */
    boolean isNewDevice = true; // 是否为新建设备
    /**
     * In edit mode this is replaced by the object returned from GetExtDeviceObj. bdDev and aprsDev
     * are likewise replaced by the cast device object for their type.
     */
    public VcExtDevice extDev = new VcExtDevice();         // 通用外设对象
    public VcExtDeviceBd bdDev = new VcExtDeviceBd();     // 北斗设备对象
    public VcExtDeviceAprs aprsDev = new VcExtDeviceAprs(); // APRS设备对象
    /**
     * Stays null unless onCreate gives a logged-in new device an empty instance or onResult
     * decodes the cloud reply. buildItems shows the bind switch only when this is non-null.
     */
    VcBindExtDevice bindInfo = null;       // 云端绑定信息
    boolean bindCloud = false;             // 是否绑定我的云端

    // --- List ---
    ArrayList items = new ArrayList();    // 列表数据项
    /**
     * Created in onCreate before the first buildItems call. buildItems notifies it at the end, so
     * it must exist before any rebuild.
     */
    ItemListAdapter4 adapter = null;       // 列表适配器

    /**
     * Item codes are stored in TreeNode.code. The five chooser codes also come back as request
     * codes in onActivityResult. Header rows use -1, so no click branch matches them.
     */
    final int ITEM_BLE_MODE = 10;         // 接口类型
    final int ITEM_DEV_TYPE = 11;         // 设备类型
    final int ITEM_SUB_TYPE = 12;         // 子类型
    final int ITEM_DEV_NAME = 13;         // 设备名称
    final int ITEM_BTH_ADDR = 14;         // 蓝牙地址
    final int ITEM_DEV_ID = 15;           // 设备ID
    final int ITEM_VERSION = 16;          // 版本号
    final int ITEM_PHONE = 17;            // 北斗号
    final int ITEM_RECORD_TRACK = 18;     // 记录轨迹开关
    final int ITEM_DATA_FORMAT = 19;      // 数据格式
    final int ITEM_BIND_CLOUD = 20;       // 绑定我的云端位置开关
    final int ITEM_SHARE = 21;            // 位置分享开关
    final int ITEM_SHARE_PHONE = 22;      // 分享接收者北斗号
    final int ITEM_SHARE_INTERVAL = 23;   // 分享发送频率(秒)

    final int ITEM_SHOW_FLAG = 31;        // 显示属性
    final int ITEM_SHOW_ICON = 32;        // 显示图标
    final int ITEM_SHOW_TRACK = 33;       // 显示轨迹

    // --- State ---
    final int CONNECT_TIMEOUT_MS = 15000; // 连接超时毫秒
    /**
     * Only state 1 is watched by timeoutCallback, because state 2 never sets a deadline. Any
     * non-zero value makes connectDevice refuse a new attempt.
     */
    int connectState = 0;                   // 连接状态：0=未连接, 1=连接中, 2=检测中
    /**
     * Zero means no native instance exists. connectDevice mode 2 refuses to run while it is
     * non-zero, and the connect failure path frees it and sets it back to zero.
     */
    long extDevHandle = 0;                   // 外设JNI句柄
    long connectDeadline = 0;               // 连接超时截止时间
    CustomAlertDialog progressDialog = null; // 进度对话框
    CommandProgressDialog detectDialog = null; // 检测对话框

    /**
     * Cleared before each mode-2 scan starts, so results from an earlier attempt are not reused.
     */
    TreeNode scanResult = null;             // 检测结果
    // --- Handler ---
    Timer2.TimerListener timeoutCallback = (t) -> {
        // Acts only when a deadline is set, has passed, and the state is still 1. For example, a
        // connect started at t=1000 ms gets a deadline of 16000 ms. A tick at 16000 or later
        // resets the state, drops the Bluetooth callback, closes the dialogs and shows an alert
        // whose button finishes the activity.
        if (connectDeadline != 0 && connectDeadline <= System.currentTimeMillis()) {
            // Check if still waiting
            if (connectState == 1) {
                // The deadline is cleared first so later timer ticks do not raise the alert a
                // second time.
                connectDeadline = 0;
                connectState = 0;
                BluetoothExtDevManager.instance.removeCallback(ExtDevSetActivity.this.bleCallback);
                dismissDialogs();
                DialogInterface.OnClickListener lsn = (v, which) -> finish();
                oFun.showAlert(this, null, LangUtil.translate("连接超时"), lsn);
            }
        }
    };

    /**
     * Posts to the UI thread, so background code such as the mode-2 connect failure path can call
     * it. Nulling each reference lets showConnectDialog create a fresh dialog next time.
     */
    void dismissDialogs() {
        ThreadUtil.runOnUi(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (detectDialog != null) {
                detectDialog.dismiss();
                detectDialog = null;
            }
        });
    }

    /**
     * Timer that drives timeoutCallback; onDestroy stops it.
     */
    final Timer2 lockObj = new Timer2(timeoutCallback);

    /**
     * Icon index 0 is treated as unset and replaced by 1 in extDev itself, so the saved device
     * also carries index 1.
     */
    public void loadSignIcon() {
        int iSignIdx = extDev.iSignIdx;
        if (iSignIdx == 0) {
            iSignIdx = 1;
            extDev.iSignIdx = iSignIdx;
        }
        signBitmap = oFun.getSignBitmap(iSignIdx);
    }

    /**
     * Rebuilds every row from the current extDev, bdDev, aprsDev, bindInfo and bindCloud values.
     * Callers change those fields first, then call this so dependent rows are added or dropped; it
     * ends by notifying the adapter.
     */
    public void buildItems() {
        items.clear();
        TreeNode node;
        NameList nmlAttr = new NameList();

        // Rows with code -1 act as section headers; no branch in onItemClick handles them.
        node = new TreeNode(LangUtil.translate("设备"), -1);
        items.add(node);
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtBleModeTxt(NativeDefs.EXT_BLE_MODE_BLE), NativeDefs.EXT_BLE_MODE_BLE);
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtBleModeTxt(NativeDefs.EXT_BLE_MODE_BTH), NativeDefs.EXT_BLE_MODE_BTH);
        node = new TreeNode(LangUtil.translate("接口类型"), ITEM_BLE_MODE);
        // The index field selects the row style. onItemClick treats index 2 as a switch row and
        // toggles it through slipListener, while value rows like this one use 32768.
        node.index = 32768;
        node.setOptions(nmlAttr);
        node.selectByValue(extDev.iBleMode, 0);
        node.syncValue();
        // When editing, the interface type, device type, name, id, version and phone rows are
        // hidden, and onItemClick also ignores clicks on them.
        node.visible = isNewDevice;
        items.add(node);

        nmlAttr.reset();
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevTypeTxt(NativeDefs.EXT_DEV_TYPE_00), NativeDefs.EXT_DEV_TYPE_00);
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevTypeTxt(NativeDefs.EXT_DEV_TYPE_BD), NativeDefs.EXT_DEV_TYPE_BD);
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevTypeTxt(NativeDefs.EXT_DEV_TYPE_APRS), NativeDefs.EXT_DEV_TYPE_APRS);
        node = new TreeNode(LangUtil.translate("设备类型"), ITEM_DEV_TYPE);
        node.index = 32768;
        node.setOptions(nmlAttr);
        node.selectByValue(extDev.iType, 0);
        node.syncValue();
        node.visible = isNewDevice;
        items.add(node);


        // Anonymous subclasses override syncValue to read straight from the device fields.
        // editItem therefore only updates the field and calls node.syncValue to refresh the text.
        node = new TreeNode(LangUtil.translate("设备名称"), ITEM_DEV_NAME) {
            @Override
            public void syncValue() {
                this.value = DataUtils.bytesToString(extDev.strName);
            }
        };

        node.index = 32768;
        node.syncValue();
        node.visible = isNewDevice;
        items.add(node);

        node = new TreeNode(LangUtil.translate("蓝牙地址"), ITEM_BTH_ADDR) {
            @Override
            public void syncValue() {
                this.value = (JNIOCommon.GetBthAddrTxt(extDev.btAddr));
            }
        };

        node.index = 32768;
        node.syncValue();
        // The address row is never visible; the address comes from the launch extras and is only
        // checked in saveDevice.
        node.visible = false;
        items.add(node);

        // The id row and the type-specific rows exist only for BeiDou and APRS types. A plain
        // device goes straight to the BLE info and display rows.
        if (extDev.iType == NativeDefs.EXT_DEV_TYPE_BD || extDev.iType == NativeDefs.EXT_DEV_TYPE_APRS) {
            node = new TreeNode(LangUtil.translate("设备ID"), ITEM_DEV_ID) {
                @Override
                public void syncValue() {
                    // Reads the id from whichever type object matches the current type, so the
                    // same row serves both types.
                    if (extDev.iType == NativeDefs.EXT_DEV_TYPE_BD) {

                        this.value = (LangUtil.format("%d", bdDev.id));
                    } else if (extDev.iType == NativeDefs.EXT_DEV_TYPE_APRS) {

                        this.value = (LangUtil.format("%d", aprsDev.id));
                    }
                }
            };
            node.index = 32768;
            node.syncValue();
            node.visible = isNewDevice;
            items.add(node);

            if (extDev.iType == NativeDefs.EXT_DEV_TYPE_APRS) {
                nmlAttr.reset();
                nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevSubTypeAprsTxt(NativeDefs.EXT_DEV_SUB_TYPE_APRS_UV), NativeDefs.EXT_DEV_SUB_TYPE_APRS_UV);
                nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevSubTypeAprsTxt(NativeDefs.EXT_DEV_SUB_TYPE_APRS_HT), NativeDefs.EXT_DEV_SUB_TYPE_APRS_HT);
                nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevSubTypeAprsTxt(NativeDefs.EXT_DEV_SUB_TYPE_APRS_HAM_PHONE), NativeDefs.EXT_DEV_SUB_TYPE_APRS_HAM_PHONE);
                node = new TreeNode(LangUtil.translate("子类型"), ITEM_SUB_TYPE);
                node.index = 32768;
                node.setOptions(nmlAttr);
                node.selectByValue(extDev.iSubType, 0);
                node.syncValue();
                node.visible = isNewDevice;
                items.add(node);

                // The data format options are added by name only, with no values. The chosen index
                // itself is therefore the stored iDataFormat, which is what onActivityResult does
                // with nSelect.
                nmlAttr.reset();
                nmlAttr.addName(JNIOMultiLang.GetAprsDataFmtTxt(0));
                nmlAttr.addName(JNIOMultiLang.GetAprsDataFmtTxt(1));
                node = new TreeNode(LangUtil.translate("数据格式"), ITEM_DATA_FORMAT);
                node.index = 32768;
                node.setOptions(nmlAttr);
                // Selection is set by index rather than by value, to match the name-only options;
                // for example, iDataFormat 1 selects the second format.
                node.valueIndex = extDev.iDataFormat;
                node.syncValue();
                items.add(node);
            } else if (extDev.iType == NativeDefs.EXT_DEV_TYPE_BD) {

                node = new TreeNode(LangUtil.translate("版本号"), ITEM_VERSION) {
                    @Override
                    public void syncValue() {
                        this.value = (DataUtils.bytesToString(bdDev.sVer));
                    }
                };

                node.index = 32768;
                node.syncValue();
                node.visible = isNewDevice;
                items.add(node);


                node = new TreeNode(LangUtil.translate("北斗号"), ITEM_PHONE) {
                    @Override
                    public void syncValue() {
                        this.value = (LangUtil.format("%d", bdDev.iPhoneNumber));
                    }
                };

                node.index = 32768;
                node.syncValue();
                node.visible = isNewDevice;
                items.add(node);


                // Switch rows: selected mirrors the stored flag, and changes arrive in
                // onSlipChanged through slipListener.
                node = new TreeNode(LangUtil.translate("记录轨迹"), ITEM_RECORD_TRACK);
                node.index = 2;
                node.selected = (bdDev.iRecordFlag != 0);
                node.slipListener = this;
                items.add(node);

                // The bind switch appears only once bindInfo exists. For an edited device, that
                // means after onResult has handled the cloud reply.
                if (bindInfo != null) {
                    node = new TreeNode(LangUtil.translate("绑定我的云端位置"), ITEM_BIND_CLOUD);
                    node.index = 2;
                    node.selected = bindCloud;
                    node.slipListener = this;
                    items.add(node);
                }

                node = new TreeNode(LangUtil.translate("位置分享"), ITEM_SHARE);
                node.index = 2;
                node.selected = (bdDev.iShareFlag != 0);
                node.slipListener = this;
                items.add(node);

                // The receiver and interval rows exist only while sharing is on. onSlipChanged
                // rebuilds the list when the share switch flips, which adds or removes them.
                if (bdDev.iShareFlag != 0) {
                    node = new TreeNode(LangUtil.translate("接收者"), ITEM_SHARE_PHONE) {
                        @Override
                        public void syncValue() {
                            this.value = (LangUtil.format("%d", bdDev.iSharePhoneNumber));
                        }
                    };

                    node.index = 32768;
                    node.syncValue();
                    items.add(node);

                    node = new TreeNode(LangUtil.format("%s(s)", LangUtil.translate("发送频率")), ITEM_SHARE_INTERVAL) {
                        @Override
                        public void syncValue() {
                            this.value = (LangUtil.format("%d", bdDev.iShareIntervalSec));
                        }
                    };

                    node.index = 32768;
                    node.syncValue();
                    items.add(node);
                }
            }
        }

        // In BLE mode the six GATT service and characteristic UUIDs are shown in one read-only
        // text row, one line each.
        if (extDev.iBleMode == NativeDefs.EXT_BLE_MODE_BLE) {
            String sInfo = "";
            sInfo += LangUtil.format("%s: %s\n", LangUtil.translate("读服务"), DataUtils.bytesToString(extDev.strSrvUuidRead));
            sInfo += LangUtil.format("%s: %s\n", LangUtil.translate("读特征"), DataUtils.bytesToString(extDev.strCharUuidRead));
            sInfo += LangUtil.format("%s: %s\n", LangUtil.translate("写服务"), DataUtils.bytesToString(extDev.strSrvUuidWrite));
            sInfo += LangUtil.format("%s: %s\n", LangUtil.translate("写特征"), DataUtils.bytesToString(extDev.strCharUuidWrite));
            sInfo += LangUtil.format("%s: %s\n", LangUtil.translate("通知服务"), DataUtils.bytesToString(extDev.strSrvUuidNotify));
            sInfo += LangUtil.format("%s: %s\n", LangUtil.translate("通知特征"), DataUtils.bytesToString(extDev.strCharUuidNotify));
            node = new TreeNode(sInfo, -1);
            items.add(node);
        }
        // The display rows sit under a header marking them as VIP features; saveDevice enforces
        // this with checkVip.
        String title = LangUtil.format("%s[%s]", LangUtil.translate("显示"), LangUtil.translate("需要VIP"));
        node = new TreeNode(title, -1);
        items.add(node);


        // Index 4096 rows are toggled directly in onItemClick, which writes iShowTrack without a
        // rebuild.
        node = new TreeNode(LangUtil.translate("显示轨迹"), ITEM_SHOW_TRACK);
        node.index = 4096;
        node.selected = extDev.iShowTrack != 0;
        items.add(node);

        nmlAttr.reset();
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevShowFlag(NativeDefs.EXT_DEV_SHOW_MAP), NativeDefs.EXT_DEV_SHOW_MAP);
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevShowFlag(NativeDefs.EXT_DEV_SHOW_FLG_ICON), NativeDefs.EXT_DEV_SHOW_FLG_ICON);
        nmlAttr.addNamedValue(JNIOMultiLang.GetExtDevShowFlag(NativeDefs.EXT_DEV_SHOW_FLG_ICON_TXT), NativeDefs.EXT_DEV_SHOW_FLG_ICON_TXT);
        node = new TreeNode(LangUtil.translate("显示属性"), ITEM_SHOW_FLAG);
        node.index = 32768;
        node.setOptions(nmlAttr);
        node.selectByValue(extDev.iShowFlag, 0);
        node.syncValue();
        items.add(node);

        // The icon row and its bitmap are built only when the display mode is not plain map.
        // Picking another mode in the chooser rebuilds the list, which adds or removes this row.
        if (extDev.iShowFlag != NativeDefs.EXT_DEV_SHOW_MAP) {
            loadSignIcon();

            node = new TreeNode(LangUtil.translate("图标"), ITEM_SHOW_ICON);
            node.index = 262144;
            node.thumbnail = signBitmap;
            items.add(node);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 保存设备配置
     * 包含：VIP权限检查、名称/地址校验、重复名检查、云端绑定、同步配置到设备
     */
    void saveDevice() {

        // Turning on the track display, or any non-zero show flag, requires VIP. A failed check
        // returns before anything is written.
        if ((extDev.iShowTrack == 1 || extDev.iShowFlag != 0)
                && !oFun.checkVip(this, LangUtil.replaceArgs(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("显示轨迹、显示属性")))) {
            return;
        }

        // Before anything is written, a new device must have a non-empty name, a non-zero
        // Bluetooth address, and a name not already in the native store.
        if (isNewDevice) {
            if (DataUtils.byteLength(extDev.strName) == 0) {
                oFun.showMessage(this, (LangUtil.translate("设备名称不能为空")));
                return;
            }
            if (extDev.btAddr == 0) {
                oFun.showMessage(this, (LangUtil.translate("无效的蓝牙地址")));
                return;
            }

            String strName = DataUtils.bytesToString(extDev.strName);
            // When this locked lookup finds a device, UnLock is called before returning, the same
            // pairing loadIntentData uses. A zero result goes on without UnLock.
            long lpDevExist = JNIOmExtDev.GetExtDeviceL(strName, true);

            if (lpDevExist != 0) {
                JNIOmExtDev.UnLock();
                oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("名称[%1]已存在"), strName));
                return;
            }
        }

        // One call writes the common record and both type records, with isNewDevice passed
        // alongside them. A false return stops the save with a generic error.
        if (!JNIOmExtDev.SetExtDevice(true, isNewDevice, extDev, bdDev, aprsDev)) {

            oFun.showMessage(this, (LangUtil.translate("未知错误")));
            return;
        }
        ExtDevMgrActivity.refreshInstance();
        // Cloud binding is sent only for logged-in BeiDou devices that have bindInfo. Switching
        // binding on sends the BeiDou vendor id. Switching it off sends 0 only if the cloud reply
        // showed this phone number already bound as BeiDou. A device that was never bound, with
        // the switch off, sends nothing.
        if (JNIOmClient.IsLogin() && extDev.iType == NativeDefs.EXT_DEV_TYPE_BD) {
            if (null != bindInfo && (bindCloud || (bindInfo.idDev == (bdDev.iPhoneNumber) && bindInfo.idVender == NativeDefs.MAN_DEVICE_ID_BD))) {

                JNIOmClient.SendBindExtDevice(bdDev.iPhoneNumber, bindCloud ? NativeDefs.MAN_DEVICE_ID_BD : 0);
            }
        }

        // An edited BeiDou device that is currently connected gets the new config pushed to it.
        // syncConfigToDevice closes the activity itself, so the result below is skipped.
        if (!isNewDevice && extDev.iType == NativeDefs.EXT_DEV_TYPE_BD) {
            String strName = DataUtils.bytesToString(extDev.strName);
            long lpOne = JNIOmExtDev.GetExtDeviceL(strName, false);

            if (lpOne != 0 && JNIOmExtDev.IsExtDevConnected(lpOne)) {
                syncConfigToDevice(lpOne);
                return;
            }
        }

        // Only this successful path returns a bundle carrying iBackType 1. Locate finishes with a
        // null bundle, and back just finishes.
        Bundle bdl = new Bundle();
        bdl.putInt("iBackType", 1);
        UiHelper.finishWithResult(this, bdl);
    }

    /**
     * State 1 shows a cancellable progress dialog; cancelling drops the Bluetooth callback and
     * finishes. State 2 shows a plain detection dialog. Nothing new is shown while progressDialog
     * is still open.
     */
    void showConnectDialog(int state) {

        ThreadUtil.runOnUi(() -> {
            if (progressDialog == null) {
                if (state == 1) {
                    progressDialog = oFun.showCancelDialog(this, null,
                            LangUtil.format("%s, %s ...", LangUtil.translate("正在连接"), LangUtil.translate("请稍候")),
                            (dlg, what) -> {
                                dismissDialogs();
                                BluetoothExtDevManager.instance.removeCallback(bleCallback);
                                finish();
                            }, LangUtil.translate("取消"));
                } else if (state == 2) {
                    detectDialog = oFun.showProgressDialog(this, LangUtil.format("%s ...", LangUtil.translate("正在检测")), null);
                }
            }
        });
    }

    /**
     * Opens a text input prefilled with the current value. The callback parses the answer into the
     * field chosen by the row code, then refreshes only that row's text.
     */
    void editItem(TreeNode node) {
        final int code = node.code;
        String title = node.title;

        String oldVal = node.value;
        StringCallback callBack = (String val) -> {
            byte[] bV = DataUtils.utf8Bytes(val);
            // An address that parses to 0 is rejected with a message, and both the field and the
            // row stay unchanged.
            if (code == ITEM_BTH_ADDR) {
                long addr = JNIOCommon.GetBthAddrLong(val);
                if (addr != 0) {
                    extDev.btAddr = addr;
                } else {
                    oFun.showMessage(this, (LangUtil.translate("无效的蓝牙地址")));
                    return;
                }
            } else if (code == ITEM_DEV_NAME) {
                extDev.strName = (bV);
            } else if (code == ITEM_DEV_ID) {
                // The id is parsed from the UTF-8 bytes and stored on whichever type object
                // matches the current device type.
                long devId = JNIOCommon.hatoi64(bV);
                if (extDev.iType == NativeDefs.EXT_DEV_TYPE_BD) {
                    bdDev.id = (devId);
                } else if (extDev.iType == NativeDefs.EXT_DEV_TYPE_APRS) {
                    aprsDev.id = devId;
                }
            } else if (code == ITEM_VERSION) {
                bdDev.sVer = (bV);
            } else if (code == ITEM_PHONE) {
                bdDev.iPhoneNumber = JNIOCommon.hatoll(val);
            } else if (code == ITEM_SHARE_PHONE) {

                bdDev.iSharePhoneNumber = JNIOCommon.batoi(bV);
            } else if (code == ITEM_SHARE_INTERVAL) {

                bdDev.iShareIntervalSec = JNIOCommon.batoi(bV);
            }

            node.syncValue();
            adapter.notifyDataSetChanged();

        };
        boolean bNumber;
        // The phone, share receiver and interval rows ask for numeric input by passing 1 as the
        // last argument; other rows pass 0.
        bNumber = code == ITEM_PHONE || code == ITEM_SHARE_PHONE || code == ITEM_SHARE_INTERVAL;
        InputDialogHelper.showInput(this, callBack, title, LangUtil.format("%s:", LangUtil.translate("请输入")), oldVal, null, null, bNumber ? 1 : 0);
    }

    void syncConfigToDevice(long lpExtDev) {
        // The one-element array carries the native result from the task to onDone. A negative
        // result shows an alert that closes the activity when dismissed; any other result closes
        // it at once.
        final int[] result = new int[1];
        VoidCallback syncTask = () -> {
            result[0] = JNIOmExtDev.SetConfigToDevice(lpExtDev, true);
        };
        VoidCallback onDone = () -> {
            if (result[0] < 0) {
                DialogInterface.OnClickListener lsn = (dialog, which) -> UiHelper.closeActivity(ExtDevSetActivity.this);
                oFun.showAlert(ExtDevSetActivity.this, null, LangUtil.translate("同步配置失败"), lsn);
            } else {
                UiHelper.closeActivity(ExtDevSetActivity.this);
            }
        };
        InputDialogHelper.runWithProgress(ExtDevSetActivity.this, LangUtil.translate("正在同步配置"), syncTask, onDone);
    }

    @Override
    public void onSlipChanged(View v, boolean checkState) {
        // TreeNode.fromSwitchView maps the switch back to its row, and a view without a row is
        // ignored. Record and share changes rebuild the list; the bind switch only updates
        // bindCloud, which saveDevice reads.
        TreeNode oCfg = TreeNode.fromSwitchView(v);
        if (oCfg == null) {
            return;
        }
        int code = oCfg.code;
        LangUtil.ignore(code);
        oCfg.selected = checkState;

        if (code == ITEM_RECORD_TRACK) {
            bdDev.iRecordFlag = checkState ? 1 : 0;
            buildItems();
        } else if (ITEM_SHARE == code) {
            bdDev.iShareFlag = checkState ? 1 : 0;
            buildItems();
        } else if (code == ITEM_BIND_CLOUD) {
            bindCloud = checkState;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // UiHelper.handleActivityResult gets the first look, and a non-negative return means it
        // has consumed the result.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
        switch (requestCode) {
            // An icon index whose image lives in the database is loaded before loadSignIcon
            // fetches the bitmap. With no extras returned, the index keeps its old value.
            case REQ_MAP_PIC:
                if (null != extras) {
                    extDev.iSignIdx = extras.getInt("iPicSel");
                }
                if (JNIODef.IS_DB_SIGN_IMG(extDev.iSignIdx)) {
                    JNIOMapSrv.DbLoadMapSignImg(extDev.iSignIdx, true);
                }
                loadSignIcon();
                buildItems();
                return;

            // These cases match item codes rather than REQ_ constants. The extras carry nSelect,
            // the chosen option index, and iData, the row position in items.
            case ITEM_SUB_TYPE:
            case ITEM_DEV_TYPE:
            case ITEM_BLE_MODE:
            case ITEM_SHOW_FLAG:
            case ITEM_DATA_FORMAT:
                if (null == extras) {
                    break;
                }

                int nSelect = extras.getInt("nSelect");
                int iData = extras.getInt("iData");
                TreeNode ai = (TreeNode) items.get(iData);
                if (null == ai) {
                    break;
                }
                // The option index is stored on the row first, so getCurrentIntValue returns the
                // value of the newly chosen option.
                ai.valueIndex = (nSelect);

                if (requestCode == ITEM_BLE_MODE) {
                    extDev.iBleMode = (ai.getCurrentIntValue());
                } else if (requestCode == ITEM_DEV_TYPE) {
                    extDev.iType = (ai.getCurrentIntValue());
                    // A new device type resets the sub type to 0, since sub types are only offered
                    // for APRS.
                    extDev.iSubType = (0);
                } else if (requestCode == ITEM_SUB_TYPE) {
                    extDev.iSubType = (ai.getCurrentIntValue());
                } else if (requestCode == ITEM_SHOW_FLAG) {
                    extDev.iShowFlag = (ai.getCurrentIntValue());
                } else {
                    // The remaining case is the data format, which stores the index directly; for
                    // example, nSelect 0 gives format 0.
                    extDev.iDataFormat = (nSelect);
                }

                // Rebuilding is what makes type-dependent rows appear or disappear after a choice.
                buildItems();
                return;

            default:
                break;
        }

    }

    @Override
    public void onClick(android.view.View v) {
        if (v == backButton) {
            finish();
        } else if (v == saveButton) {
            // A new device is first connected and detected through connectDevice(2); an existing
            // device is saved at once.
            if (isNewDevice) {
                connectDevice(2);
            } else {
                saveDevice();
            }
        } else if (v == friendButton) {
            // The friend and debug screens receive the device name under different keys, sDevName
            // and KEY_S_DEV_NAME.
            String strDevName = DataUtils.bytesToString(extDev.strName);
            Bundle extras = new Bundle();
            extras.putString("sDevName", strDevName);
            UiHelper.startForResult(this, ExtDevFndActivity.class, REQ_FIND_DEV, extras);

        } else if (v == debugButton) {
            String strDevName = DataUtils.bytesToString(extDev.strName);
            Bundle extras = new Bundle();
            extras.putString("KEY_S_DEV_NAME", strDevName);
            UiHelper.startForResult(this, ExtDevDebugActivity.class, REQ_DEBUG_DEV, extras);

        } else if (v == locateButton) {
            // Asks the native store for the device's last position. When one exists, the map moves
            // there and this screen closes with a null result.
            VcLatLng cp = JNIOmExtDev.GetExtDeviceLl(DataUtils.bytesToString(extDev.strName));
            if (cp == null) {
                oFun.showMessage(this, LangUtil.translate("无位置信息"));
            } else {
                oFun.moveMapTo(cp.lng, cp.lat, 0, true, false);
                UiHelper.finishWithResult(this, null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 活动创建时初始化：加载意图数据、初始化UI组件、创建列表适配器
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. 加载意图参数（设备信息、编辑模式等）
        if (!loadIntentData()) {
            // If loading fails, the screen closes before any layout is set.
            finish();
            return;
        }
        // Zero type or interface values are replaced by the plain device type and BLE, so the
        // choosers always have a matching option.
        if (extDev.iType == 0) {
            extDev.iType = NativeDefs.EXT_DEV_TYPE_00;
        }
        if (extDev.iBleMode == 0) {
            extDev.iBleMode = NativeDefs.EXT_BLE_MODE_BLE;
        }

        // 2. 加载布局，绑定UI组件
        setContentView(LayoutIds.ext_dev_set);

        titleText = findViewById(ViewIds.textView_title);
        backButton = findViewById(ViewIds.btn_back);
        saveButton = findViewById(ViewIds.btn_save);
        listView = findViewById(ViewIds.listView_items);
        bottomLayout = findViewById(ViewIds.linearLayout_bottom);
        infoText = findViewById(ViewIds.textView_info);
        friendButton = findViewById(ViewIds.btn_friend);
        debugButton = findViewById(ViewIds.btn_debug);
        locateButton = findViewById(ViewIds.btn_locate);

        // 3. 设置国际化标签 + 按钮可见性
        setLabels();
        UiHelper.setVisibility(saveButton, View.VISIBLE);

        // 4. 设置点击监听器
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // 5. 登录状态 + 底部按钮区初始隐藏
        boolean bLogin = JNIOmClient.IsLogin();
        // The bottom bar holding friend, debug and locate starts hidden and is shown only for an
        // existing device.
        UiHelper.setVisibility(bottomLayout, View.GONE);

        // 6. 区分新建/编辑模式，控制UI可见性
        if (!isNewDevice) {
            // 编辑已有配置：显示底部按钮栏
            UiHelper.setVisibility(bottomLayout, View.VISIBLE);
            if (extDev.iType == NativeDefs.EXT_DEV_TYPE_BD
                    || extDev.iType == NativeDefs.EXT_DEV_TYPE_APRS) {
                // 北斗设备且已登录：请求云端绑定信息
                if (extDev.iType == NativeDefs.EXT_DEV_TYPE_BD && bLogin) {
                    // Registers this activity for group 458 before sending command 457, so
                    // onResult can take the reply; onDestroy removes the same registration.
                    OmCmdCallback.SetCmdCallback(458, true, 0, this);
                    JNIOmClient.SendCmd(457);
                }
            } else {
                // 普通蓝牙设备：隐藏好友按钮
                UiHelper.setVisibility(friendButton, View.INVISIBLE);
            }
        } else {
            // 新建设备：设置默认数据格式，已登录时初始化云端绑定信息
            if (extDev.iDataFormat == 0) {

                // A new device with no data format gets the text format, which the data format row
                // selects by index.
                extDev.iDataFormat = NativeDefs.APRS_DATA_FMT_TXT;
            }

            if (bLogin) {
                // An empty binding record for a logged-in user makes buildItems show the bind
                // switch for a new BeiDou device.
                bindInfo = new VcBindExtDevice();
            }
        }
        if (!isNewDevice) {
            UiHelper.setVisibility(locateButton, View.VISIBLE);
        }
        UiHelper.setVisibility(debugButton, View.VISIBLE);

        friendButton.setOnClickListener(this);
        debugButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);

        // 7. 初始化列表适配器，构建配置项
        adapter = new ItemListAdapter4(this, items);
        // The adapter must be set before buildItems runs, because buildItems notifies it.
        listView.setAdapter(adapter);

        loadSignIcon();
        buildItems();
    }


    @Override
    protected void onDestroy() {
        // Stops the timeout timer and removes the group-458 registration made in onCreate.
        lockObj.stop();
        OmCmdCallback.SetCmdCallback(458, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switch rows are toggled through their listener first. The code then decides whether the
        // row opens a chooser, a text input or the icon picker, and identity rows are locked for
        // existing devices.
        if (parent == listView) {
            TreeNode node = (TreeNode) items.get(position);
            if (node == null) {
                return;
            }

            // Index 2 marks a switch row, so tapping the row acts like flipping its switch; switch
            // codes match none of the branches below.
            if (node.index == 2) {
                node.slipListener.onSlipChanged(node.switchButton, !node.selected);
            }

            int code = node.code;
            LangUtil.ignore(code);

            // The track display row flips in place and writes iShowTrack directly. No rebuild is
            // needed because no rows depend on it.
            if (code == ITEM_SHOW_TRACK) {
                node.selected = !node.selected;
                extDev.iShowTrack = node.selected ? 1 : 0;
                adapter.notifyDataSetChanged();
                return;
            }

            // 已有设备不允许修改这些属性
            if (!isNewDevice) {
                if (code == ITEM_BLE_MODE || code == ITEM_DEV_TYPE
                        || code == ITEM_SUB_TYPE || code == ITEM_DEV_NAME
                        || code == ITEM_DEV_ID || code == ITEM_VERSION
                        || code == ITEM_PHONE) {
                    return;
                }
            }
            if (code == ITEM_BLE_MODE || code == ITEM_DEV_TYPE || code == ITEM_SUB_TYPE
                    || code == ITEM_SHOW_FLAG || code == ITEM_DATA_FORMAT) {
                // Chooser rows hand over their list position; onActivityResult later looks the row
                // up by the iData position.
                SingleCheckActivity.launchFromItem(this, position, node);
            } else if (code == ITEM_DEV_NAME || code == ITEM_BTH_ADDR
                    || code == ITEM_DEV_ID || code == ITEM_VERSION
                    || code == ITEM_PHONE || code == ITEM_SHARE_PHONE
                    || code == ITEM_SHARE_INTERVAL) {
                editItem(node);
            } else if (code == ITEM_SHOW_ICON) {
                Bundle extras = new Bundle();
                extras.putInt("iPicSel", extDev.iSignIdx);
                UiHelper.startForResult(this, MapPicSelectActivity.class, REQ_MAP_PIC, extras);
            }
        }
    }

    /**
     * 命令回调入口
     */
    @Override
    public void onResult(NativeHandle h) {
        int group = h.group;
        int msgId = h.kind;
        int result = h.subKind;
        int nParam = h.slotCount;
        long lParam = h.nativePtr;
        LangUtil.ignore(group, msgId, result, lParam, nParam);

        // Only the first reply is used while bindInfo is null, and only for an edited BeiDou
        // device. bindCloud starts on when the cloud already binds this phone number with the
        // BeiDou vendor id.
        if (group == 458) {
            if (!isNewDevice && extDev.iType == NativeDefs.EXT_DEV_TYPE_BD) {
                if (bindInfo == null) {
                    bindInfo = JNIODeco.decodeBindExtDevice(lParam, nParam);
                    if (bindInfo != null
                            && bindInfo.idDev == (bdDev.iPhoneNumber)
                            && bindInfo.idVender == NativeDefs.MAN_DEVICE_ID_BD) {
                        bindCloud = true;
                    }
                    buildItems();
                }
            }
        }
    }

    /**
     * 从 Intent Bundle 加载初始化数据
     * <p>
     * 两种启动模式：
     * - 新建模式（sDevName == null）：从启动参数中读取设备信息
     * - 编辑模式（sDevName != null）：按设备名称从设备管理器查找并加载已有设备
     *
     * @return true=数据加载成功，false=失败（调用方应 finish()）
     */
    boolean loadIntentData() {
        // 1. 获取 Intent 携带的 Bundle
        Bundle bundle = getIntent().getExtras();
        // No extras means a new device with default field values, which onCreate then fills in.
        if (bundle == null) {
            return true;
        }

        // 2. 模式判断：有 sDevName 为编辑模式，否则为新建模式
        String sDevName = bundle.getString("sDevName");
        Object objDev;

        if (sDevName == null) {
            // ---- 新建模式：从 Intent 提供的数据中构建设备 ----

            // 读取设备基本属性
            extDev.iType = bundle.getInt("iDevType");
            extDev.iSubType = bundle.getInt("iSubType");
            extDev.iBleMode = bundle.getInt("iBthType");
            String sDefaultName = bundle.getString("sSuggentName");
            // A non-zero iDevID is applied only to the APRS record.
            long iSpecID = bundle.getLong("iDevID", 0);
            if (iSpecID != 0) {
                aprsDev.id = iSpecID;
            }
            // 填充名称和蓝牙地址
            extDev.strName = DataUtils.utf8Bytes(sDefaultName);
            extDev.btAddr = bundle.getLong("lBthAddr");

            // 读取 BLE GATT UUID 列表
            String sSrvUuidRead = bundle.getString("sSrvUuidRead");
            String sCharUuidRead = bundle.getString("sCharUuidRead");
            String sSrvUuidWrite = bundle.getString("sSrvUuidWrite");
            String sCharUuidWrite = bundle.getString("sCharUuidWrite");
            String sSrvUuidNotify = bundle.getString("sSrvUuidNotify");
            String sCharUuidNotify = bundle.getString("sCharUuidNotify");
            String sDevType = bundle.getString("sDevType");
            // A string sDevType, when present, overrides the integer iDevType read above. A value
            // that is not a number makes Integer.parseInt throw.
            if (sDevType != null) {
                extDev.iType = Integer.parseInt(sDevType);
            }

            extDev.strSrvUuidRead = DataUtils.utf8Bytes(sSrvUuidRead);
            extDev.strCharUuidRead = DataUtils.utf8Bytes(sCharUuidRead);
            extDev.strSrvUuidWrite = DataUtils.utf8Bytes(sSrvUuidWrite);
            extDev.strCharUuidWrite = DataUtils.utf8Bytes(sCharUuidWrite);
            extDev.strSrvUuidNotify = DataUtils.utf8Bytes(sSrvUuidNotify);
            extDev.strCharUuidNotify = DataUtils.utf8Bytes(sCharUuidNotify);

            // 获取传入的设备数据对象
            objDev = bundle.getSerializable("objDevData");
            // Without objDevData, bdDev and aprsDev keep their field-initialiser objects and the
            // icon defaults below are skipped.
            if (objDev == null) {
                return true;
            }
            // When device data is present, the icon display flag and the default peripheral
            // picture are preset.
            extDev.iShowFlag = NativeDefs.EXT_DEV_SHOW_FLG_ICON;
            extDev.iSignIdx = JNIODef.PIC_IDX_EXT_DEV();
        } else {
            // ---- 编辑模式：从设备管理器中加载已有设备 ----
            isNewDevice = false;
            // Once this locked lookup finds a device, UnLock runs on every following path,
            // including when reading the object fails.
            long lpExtDev = JNIOmExtDev.GetExtDeviceL(sDevName, true);
            if (lpExtDev == 0) {
                AppLog.error(this, "InitBundleData lpExtDev == 0");
                return false;
            }

            // 加载设备对象并解锁
            extDev = JNIOmExtDev.GetExtDeviceObj(lpExtDev, 0);
            if (extDev == null) {
                JNIOmExtDev.UnLock();
                AppLog.error(this, "InitBundleData m_oExtDev == null");
                return false;
            }
            // The type-specific object is read before UnLock, while the lookup handle is still
            // held.
            objDev = JNIOmExtDev.GetExtDeviceDev(lpExtDev, extDev.iType);
            JNIOmExtDev.UnLock();
        }
        // Both modes end here. For BeiDou or APRS, the device object must cast to that type's
        // class; otherwise loading fails and onCreate finishes.
        if (extDev.iType == NativeDefs.EXT_DEV_TYPE_BD) {
            bdDev = DataUtils.castObject(objDev, VcExtDeviceBd.class);
            if (null == bdDev) {
                AppLog.error(this, "InitBundleData m_oExtDevBd == null");
                return false;
            }
        } else if (extDev.iType == NativeDefs.EXT_DEV_TYPE_APRS) {
            aprsDev = DataUtils.castObject(objDev, VcExtDeviceAprs.class);
            if (null == aprsDev) {
                AppLog.error(this, "InitBundleData m_oExtDevBd == null");
                return false;
            }
        }
        return true;
    }

    void setLabels() {
        UiHelper.setText(titleText, LangUtil.translate("外围设备"));
        UiHelper.setText(saveButton, LangUtil.translate("保存"));
        UiHelper.setText(friendButton, LangUtil.translate("好友"));
        UiHelper.setText(debugButton, LangUtil.translate("调试"));

        UiHelper.setText(locateButton, LangUtil.translate("定位"));
    }

    BluetoothCallback bleCallback = new ExtDevSetBleListener(this);

    /**
     * 蓝牙连接入口方法
     *
     * @param state 1=仅建立蓝牙连接, 2=蓝牙连接 + 检测设备
     */
    void connectDevice(int state) {
        // 校验连接状态，防止重复连接
        if (connectState != 0) {
            // Any connection already in progress blocks a new one.
            oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), LangUtil.translate("类型错误")));
            return;
        }

        // 从配置中提取蓝牙地址和设备名
        String sBluetoothAddress = JNIOCommon.GetBthAddrTxt(extDev.btAddr);
        String sDeviceName = DataUtils.bytesToString(extDev.strName);

        // 构建蓝牙链路配置（包含服务/特征 UUID）
        BluetoothLink bthLnk = new BluetoothLink(sBluetoothAddress, sDeviceName);
        bthLnk.serviceUuid = DataUtils.bytesToString(extDev.strSrvUuidRead);   // 读 GATT 服务 UUID
        bthLnk.serviceUuidAlt = DataUtils.bytesToString(extDev.strSrvUuidWrite);  // 写 GATT 服务 UUID
        bthLnk.serviceUuidAlt2 = DataUtils.bytesToString(extDev.strSrvUuidNotify);  // 通知 GATT 服务 UUID
        bthLnk.readCharUuid = DataUtils.bytesToString(extDev.strCharUuidRead);  // 读 GATT 特征 UUID
        bthLnk.writeCharUuid = DataUtils.bytesToString(extDev.strCharUuidWrite); // 写 GATT 特征 UUID
        bthLnk.notifyCharUuid = DataUtils.bytesToString(extDev.strCharUuidNotify); // 通知 GATT 特征 UUID

        // 提取设备类型配置
        int nType = extDev.iType;
        // Sub type only matters for APRS; other types pass 0 to the native layer and the scan
        // thread.
        int iSubType = nType == (NativeDefs.EXT_DEV_TYPE_APRS) ? extDev.iSubType : 0;
        int iBthType = extDev.iBleMode;
        boolean isBleMode = iBthType == (NativeDefs.EXT_BLE_MODE_BLE);
        if (state == 1) {
            // 模式1：仅建立蓝牙连接（仅支持 BLE）
            if (!isBleMode) {
                oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), "no ble for type 1"));
                return;
            }

            // 检查在蓝牙管理器中是否已存在同一蓝牙连接（防止重复连接）
            BluetoothLink bthLnkExist = BluetoothExtDevManager.instance.findByAddress(sBluetoothAddress);
            // The address is checked after findByAddress. A null address, or a link already
            // managed for that address, stops here.
            if (sBluetoothAddress == null || bthLnkExist != null) {
                oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), "dup connct 1"));
                return;
            }
            // 设置连接状态和回调，启动连接
            connectState = state;
            BluetoothExtDevManager.instance.addCallback(bleCallback);
            BluetoothExtDevManager.instance.connect(sBluetoothAddress, sDeviceName, isBleMode, null);
            BluetoothExtDevManager.instance.targetAddress = null;
            // 设置连接超时截止时间，由 timeoutCallback 检查（15 秒）
            connectDeadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
            showConnectDialog(state);
        } else {
            // 模式2：蓝牙连接 + 检测设备

            // 检查是否已有外设实例（防止重复）
            if (extDevHandle != 0) {
                oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), "dup pExtDev"));
                return;
            }

            // 检查在蓝牙管理器中是否已存在同一蓝牙连接（防止重复连接）
            BluetoothLink bthLnkExist = BluetoothExtDevManager.instance.findByAddress(sBluetoothAddress);
            if (sBluetoothAddress == null || bthLnkExist != null) {
                oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), "dup connect 2"));
                return;
            }

            // 通过 JNI 创建 native 层外设实例（用于后续设备交互）
            extDevHandle = JNIOmExtDev.NewExtDeviceL(
                    nType, iSubType, iBthType);
            // A zero handle means the native layer could not create the instance; nothing has been
            // registered at this point.
            if (extDevHandle == 0) {
                oFun.showMessage(this, LangUtil.replaceArgs(LangUtil.translate("未知错误[%1]"), "new pExtDev"));
                return;
            }

            // 设置状态为检测模式并显示检测对话框
            connectState = state;
            showConnectDialog(state);

            // 捕获 final 变量，供 Lambda 使用
            final String cName = sDeviceName;
            final String cAddr = sBluetoothAddress;
            final boolean cIsBleMode = isBleMode;
            final int cDevType = nType;
            final int cSubType = iSubType;
            final BluetoothLink cBthLnk = bthLnk;

            // The connect call runs off the UI thread. On success, the link goes to a send thread
            // and a scan thread, both given this activity; on failure, every step done so far is
            // undone.
            ThreadUtil.runAsync(() -> {
                // 在后台线程中建立蓝牙连接
                BluetoothExtDevManager.instance.addCallback(bleCallback);
                BluetoothLink bthLnkConnect = BluetoothExtDevManager.instance.connect(cAddr, cName, cIsBleMode, cBthLnk);
                if (bthLnkConnect == null) {
                    // 连接建立失败，清理 native 外设实例并结束
                    dismissDialogs();
                    // Failure cleanup posts the message to the UI thread and removes the callback.
                    // It also returns the state to 0 and frees and zeroes the native handle, so a
                    // retry passes the guards.
                    ThreadUtil.runOnUi(() -> oFun.showMessage(this, LangUtil.translate("连接失败")));
                    BluetoothExtDevManager.instance.removeCallback(bleCallback);
                    connectState = 0;
                    JNIOmExtDev.FreeExtDeviceL(extDevHandle);
                    extDevHandle = 0;
                    return;
                }
                // 连接成功后重置检测结果并启动发送/检测线程
                scanResult = null;
                Thread threadSend = new BleSendThread(this, bthLnkConnect);
                Thread threadReceive = new BleScanThread(this, bthLnkConnect, cDevType, cSubType, cBthLnk);
                threadSend.start();
                threadReceive.start();
            });

        }
    }
}
