/*
 * Shows and edits the one external device that the server reports as bound. onCreate builds a
 * one-entry vendor picker, registers this activity for native replies in groups 458 and 454, and
 * sends command 457. Each decoded reply in onResult overwrites serverDevice and selectedDevice and
 * sets bindState to 2. refreshViews derives every enabled and visible state from bindState and
 * from whether serverDevice has a vendor. Picks from child screens or the input dialog change
 * selectedDevice, and Bind or Unbind sends it through JNIOmClient, with bindState set to 1 until
 * the next reply.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ExtDevPosiActivity extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback {
    TopBarViews titleBar;
    LinearLayout typeLayout;
    TextView typeLabel;
    TextView typeValue;
    LinearLayout idLayout;
    TextView idLabel;
    TextView idValue;
    ImageView idIcon;
    Button bindButton;
    Button unbindButton;
    // 0: no server reply yet, 1: bind request pending, 2: server state known
    int bindState;
    /**
     * Vendor picker; onResult selects its entry to match selectedDevice.idVender.
     */
    TreeNode typeItem;
    /**
     * Null until the device-icon path builds it; its long values are the candidate numbers that an
     * idRequestCode result reads back.
     */
    TreeNode idItem;
    final int typeRequestCode = 1002;
    final int idRequestCode = 1003;
    /**
     * Last state reported by the server; an idVender of 0 means nothing is bound.
     */
    VcBindExtDevice serverDevice = new VcBindExtDevice();
    /**
     * What Bind and Unbind send; idDev 0 counts as no number.
     */
    VcBindExtDevice selectedDevice = new VcBindExtDevice();

    void applyLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("云端绑定设备"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("设备类型"));
        UiHelper.setTextIfChanged(idLabel, LangUtil.translate("设备编号"));
        UiHelper.setTextIfChanged(bindButton, LangUtil.translate("绑定"));
        UiHelper.setTextIfChanged(unbindButton, LangUtil.translate("解绑"));
    }

    public void refreshViews() {
        UiHelper.setTextIfChanged(typeValue, typeItem.getCurrentName());
        // A number of 0 is shown as empty text rather than "0".
        String deviceIdText = selectedDevice.idDev != 0L ? LangUtil.format("%d", selectedDevice.idDev) : "";
        UiHelper.setTextIfChanged(idValue, deviceIdText);
        // Editing needs at least one reply or request and an unbound server state; while bindState
        // is 1 the rows stay enabled, but onClick answers with a waiting message instead.
        boolean allowEditing = bindState != 0 && serverDevice.idVender == 0;
        UiHelper.setEnabledIfChanged(typeLayout, allowEditing);
        UiHelper.setEnabledIfChanged(idLayout, allowEditing);
        UiHelper.setEnabledIfChanged(typeLabel, allowEditing);
        UiHelper.setEnabledIfChanged(typeValue, allowEditing);
        UiHelper.setEnabledIfChanged(idLabel, allowEditing);
        UiHelper.setEnabledIfChanged(idValue, allowEditing);
        // At most one of Bind and Unbind is visible, and neither is before the first reply.
        int bindVisibility = bindState != 0 && serverDevice.idVender == 0 ? View.VISIBLE : View.GONE;
        int unbindVisibility = bindState != 0 && serverDevice.idVender != 0 ? View.VISIBLE : View.GONE;
        // The visible button stays disabled while a request is pending (bindState 1), so a second
        // request can't be sent before the reply.
        boolean canSubmit = bindState == 2;
        UiHelper.setVisibilityIfChanged(idIcon, serverDevice.idVender != 0 ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(bindButton, bindVisibility);
        UiHelper.setVisibilityIfChanged(unbindButton, unbindVisibility);
        UiHelper.setEnabledIfChanged(bindButton, canSubmit);
        UiHelper.setEnabledIfChanged(unbindButton, canSubmit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared helper handles some results itself; a non-negative return means it did, so
        // this screen ignores them.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        BaseBundle result = UiHelper.getResultExtras(resultCode, data);
        if (result == null) {
            return;
        }
        if (requestCode == typeRequestCode) {
            // nSelect indexes the picker's names, and syncValue updates the picker's current value
            // from it.
            int selectedIndex = result.getInt("nSelect");
            TreeNode pickedType = typeItem;
            if (pickedType != null) {
                pickedType.valueIndex = selectedIndex;
                pickedType.syncValue();
                refreshViews();
            }
            return;
        }
        if (requestCode == idRequestCode) {
            int selectedIndex = result.getInt("nSelect");
            TreeNode pickedId = idItem;
            if (pickedId != null) {
                pickedId.valueIndex = selectedIndex;
                // The chosen entry's long value, the device's phone number, becomes the number to
                // bind.
                selectedDevice.idDev = pickedId.getCurrentLongValue();
                refreshViews();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.leftButton) {
            finish();
            return;
        }
        if (view == typeLayout || view == idLayout || view == idIcon) {
            // Clicks do nothing before the first reply or while a device is bound.
            if (bindState == 0 || serverDevice.idVender != 0) {
                return;
            }
            if (bindState == 1) {
                oFun.showMessage(this, LangUtil.translate("正在等待必须的服务器数据"));
                return;
            }
            if (view == typeLayout) {
                SingleCheckActivity.launchFromItem(this, 0, typeItem);
                return;
            }
            if (view == idLayout) {
                pickDeviceId();
                return;
            }
            // The icon path offers numbers of devices known locally instead of typing one.
            ArrayList<String> names = new ArrayList<>();
            ArrayList<Long> idValues = new ArrayList<>();
            // The native device list is read between Lock and UnLock.
            JNIOmExtDev.Lock();
            VcExtDevice[] deviceList = JNIOmExtDev.GetExtDeviceList(false);
            int deviceCount = DataUtils.arrayLength(deviceList);
            for (int index = 0; index < deviceCount; ++index) {
                VcExtDevice device = deviceList[index];
                // Entries without a device pointer, of a type other than the Beidou one, or read
                // while another vendor is selected are skipped, so in those cases the list ends up
                // empty.
                if (device.lpDev == 0L) continue;
                int deviceType = device.iType;
                if (deviceType != IntConstants.extDevTypeBd) continue;
                if (selectedDevice.idVender != IntConstants.venderBeidou) continue;
                // A null cast result means the payload is not a VcExtDeviceBd, and that entry is
                // skipped.
                VcExtDeviceBd payload = DataUtils.castObject(
                        JNIOmExtDev.GetExtDeviceDev(device.lpThis, device.iType),
                        VcExtDeviceBd.class
                );
                if (payload == null) continue;
                // Each label is the device name with its number in parentheses, for example name
                // "Unit" and number 12345 give "Unit(12345)".
                names.add(LangUtil.format("%s(%d)", DataUtils.bytesToString(deviceList[index].strName), payload.iPhoneNumber));
                idValues.add(payload.iPhoneNumber);
            }
            JNIOmExtDev.UnLock();
            if (names.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("没有找到可用的设备"));
                return;
            }
            TreeNode deviceNode = new TreeNode(LangUtil.translate("设备"), idRequestCode);
            deviceNode.names = names;
            deviceNode.longValues = idValues;
            // An index of -1 leaves no entry preselected.
            deviceNode.valueIndex = -1;
            deviceNode.syncValue();
            // Stored so the idRequestCode result can read the picked value from this same node.
            idItem = deviceNode;
            SingleCheckActivity.launchFromItem(this, 0, deviceNode);
            return;
        }
        if (view == bindButton || view == unbindButton) {
            // Without a vendor, a generic error is shown with code 0.
            if (selectedDevice.idVender == 0) {
                oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), 0));
                return;
            }
            if (selectedDevice.idDev == 0L) {
                oFun.showMessage(this, LangUtil.translate("设备编号不能为0"));
                return;
            }
            // Marked pending before sending so refreshViews disables the button at once.
            bindState = 1;
            refreshViews();
            // Unbind sends the same number with device type 0; Bind sends the selected vendor.
            int bindDevType = view == bindButton ? selectedDevice.idVender : 0;
            JNIOmClient.SendBindExtDevice(selectedDevice.idDev, bindDevType);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.layoutExtDevPosi);
        titleBar = new TopBarViews(this);
        typeLayout = findViewById(ViewIds.layoutDevType);
        typeLabel = findViewById(ViewIds.textDevTypeName);
        typeValue = findViewById(ViewIds.textDevType);
        idLayout = findViewById(ViewIds.layoutDevId);
        idLabel = findViewById(ViewIds.textDevIdName);
        idValue = findViewById(ViewIds.textDevId);
        idIcon = findViewById(ViewIds.imgDevIdSelect);
        bindButton = findViewById(ViewIds.btnBind);
        unbindButton = findViewById(ViewIds.btnUnbind);
        applyLabels();
        titleBar.setClickListeners(this, false);
        typeLayout.setOnClickListener(this);
        idLayout.setOnClickListener(this);
        idIcon.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        NameList typeNames = new NameList();
        // The picker's only option is the Beidou vendor.
        typeNames.addNamedValue(LangUtil.translate("北斗定位设备"), IntConstants.venderBeidou);
        typeItem = new TreeNode(LangUtil.translate("设备类型"), typeRequestCode);
        typeItem.bindIntNameData(typeNames);
        typeItem.valueIndex = 0;
        typeItem.syncValue();
        // With bindState still 0, every row starts disabled and both buttons hidden.
        refreshViews();
        // Both reply groups are registered before command 457 is sent, so an early reply still
        // reaches onResult.
        OmCmdCallback.SetCmdCallback(458, true, 0, this);
        OmCmdCallback.SetCmdCallback(454, true, 0, this);
        JNIOmClient.SendCmd(457);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the groups registered in onCreate.
        OmCmdCallback.SetCmdCallback(458, false, 0, this);
        OmCmdCallback.SetCmdCallback(454, false, 0, this);
        super.onDestroy();
    }

    void pickDeviceId() {
        StringCallback callback = text -> {
            // Empty input keeps the current number.
            if (text.isEmpty()) {
                return;
            }
            selectedDevice.idDev = JNIOCommon.hatoll(text);
            refreshViews();
        };
        String suggestedId = selectedDevice.idDev != 0L ? LangUtil.format("%d", selectedDevice.idDev) : "";
        // Numeric keypad, prefilled with the current number or blank when it is 0.
        DialogUtils.showSimpleInputDialog(this, callback, LangUtil.translate("设备编号"),
                LangUtil.format("%s:", LangUtil.translate("请输入")), suggestedId, null, null, InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Replies from either group update state only when they decode; other groups and failed
     * decodes leave everything as it was.
     */
    @Override
    public void onResult(NativeHandle message) {
        int group = message.group;
        LangUtil.discard(group, message.kind, message.subKind, message.nativePtr, message.slotCount);
        if (group != 458 && group != 454) {
            return;
        }
        VcBindExtDevice resp = JNIODeco.decodeBindExtDevice(message.nativePtr, message.slotCount);
        if (resp == null) {
            return;
        }
        // Any decoded reply ends the pending state, and both copies take the server's values.
        bindState = 2;
        selectedDevice.idDev = resp.idDev;
        selectedDevice.idVender = resp.idVender;
        serverDevice.idDev = resp.idDev;
        serverDevice.idVender = resp.idVender;

        // When nothing is bound, selection defaults to the Beidou vendor with no number, so the
        // user starts from a blank entry.
        if (serverDevice.idVender == 0) {
            selectedDevice.idVender = IntConstants.venderBeidou;
            selectedDevice.idDev = 0L;
        }
        typeItem.selectIntValue(selectedDevice.idVender, -1);
        refreshViews();
    }
}
