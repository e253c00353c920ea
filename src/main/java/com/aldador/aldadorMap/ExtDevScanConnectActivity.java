/*
 * Lets the user choose which characteristics of one BLE GATT service serve for reading, writing
 * and notification, then opens ExtDevSetActivity with them. loadBundleData reads the device's
 * mode, address, name and service id from the launching intent, and the screen closes if any is
 * missing. onCreate fills three picker nodes from ExtDevScanArgvActivity.currentService, each
 * filtered by property, and refreshItems rebuilds the list as a heading plus a picker for each
 * role, followed by an add row. Picker results return through onActivityResult and rebuild the
 * list. The add row's action packs the selections into extras for the next screen, and
 * BluetoothExtDevManager is reset when this screen is destroyed.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ExtDevScanConnectActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {
    public static long sharedTimestamp;
    TextView titleView;
    Button backButton;
    Button saveButton;
    ListView characteristicList;
    LinearLayout statusLayout;

    /**
     * Set from the launching intent by loadBundleData; bleMode 0 and null strings are rejected
     * there.
     */
    int bleMode;
    long deviceId;
    String bleAddress;
    String deviceName;
    String serviceId;

    /**
     * Pickers for the three roles; their names, labels and object values are parallel lists filled
     * by fillCharacteristics.
     */
    TreeNode writeItem;
    TreeNode readItem;
    TreeNode notifyItem;
    final int requestCodeSet = 1002;
    /**
     * Set when a child screen returns iBackType 1, whatever the request code.
     */
    boolean needsRefresh = false;
    /**
     * Rows shown by itemAdapter; positions in this list come back as iData in selection results.
     */
    ArrayList<Object> items = new ArrayList<>();
    ItemListAdapter4 itemAdapter = null;
    /**
     * When null, the add action builds a fresh node from the current picker labels.
     */
    TreeNode cachedItem = null;
    /**
     * Overwritten by loadBundleData with mDevType, which is 0 when that extra is absent.
     */
    public int devType = IntConstants.extDevTypeBd;
    public int subType = 0;

    @Override
    public void onItemAction(ArrayAdapter arrayAdapter, int position, View convertView, TreeNode node, Object extraData) {
        int code = node.code;
        // Code 50 is the add row (codeAdd).
        if (code == 50) {
            if (dialogState != 0) return;
            TreeNode setItem = cachedItem;
            if (setItem == null) {
                // The node's fields carry the settings: rootKind the device type, rowHeight the
                // sub type, subtitle, imagePath and summary the service id for read, write and
                // notify, and url, hint and account the labels of the read, write and notify
                // pickers, which fillCharacteristics fills with UUID strings.
                setItem = new TreeNode();
                setItem.rootKind = devType;
                setItem.rowHeight = subType;
                setItem.subtitle = serviceId;
                setItem.url = readItem.getLabel();
                setItem.imagePath = serviceId;
                setItem.hint = writeItem.getLabel();
                setItem.summary = serviceId;
                setItem.account = notifyItem.getLabel();
            }
            int rootKind = setItem.rootKind;
            int rowHeight = setItem.rowHeight;
            String subtitle = setItem.subtitle;
            String url = setItem.url;
            String imagePath = setItem.imagePath;
            String hint = setItem.hint;
            String summary = setItem.summary;
            String account = setItem.account;
            // Copied into final locals so the lambda below can capture them.
            final int bleMode = this.bleMode;
            final String bleAddress = this.bleAddress;
            final String deviceName = this.deviceName;
            final long deviceId = this.deviceId;
            // The address string is converted to the long form sent as lBthAddr.
            final long bthAddr = JNIOCommon.GetBthAddrLong(bleAddress);
            // The listener is built and invoked at once with a null dialog, the same way
            // onItemClick runs its listener when no confirmation is needed.
            final Serializable serializable = DataUtils.castObject(setItem.extraData, Serializable.class);
            ((DialogInterface.OnClickListener) (dialog, which) -> {
                Bundle bundle = new Bundle();
                bundle.putInt("iDevType", rootKind);
                bundle.putInt("iSubType", rowHeight);
                bundle.putInt("iBthType", bleMode);
                bundle.putLong("iDevID", deviceId);
                bundle.putString("sSuggentName", deviceName);
                bundle.putLong("lBthAddr", bthAddr);
                bundle.putString("sSrvUuidRead", subtitle);
                bundle.putString("sCharUuidRead", url);
                bundle.putString("sSrvUuidWrite", imagePath);
                bundle.putString("sCharUuidWrite", hint);
                bundle.putString("sSrvUuidNotify", summary);
                bundle.putString("sCharUuidNotify", account);
                bundle.putSerializable("objDevData", serializable);
                // The result comes back with requestCodeSet, which the switch in onActivityResult
                // does not match.
                UiHelper.startActivityForResultWithExtras(this, ExtDevSetActivity.class, requestCodeSet, bundle);
            }).onClick(null, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        BaseBundle result = UiHelper.getResultExtras(resultCode, data);
        if (result == null) {
            return;
        }
        // iBackType is checked before the request code, so any child screen can set it.
        if (result.getInt("iBackType", -1) == 1) {
            needsRefresh = true;
        }
        switch (requestCode) {
            // These cases are compile-time constants because the fields are final ints set from
            // literals.
            case codeDevType:
            case codeSubType:
            case codeRead:
            case codeWrite:
            case codeNotify:
                int selectedIndex = result.getInt("nSelect");
                // iData is used as the position of the picked row in items.
                int itemIndex = result.getInt("iData");
                TreeNode item = (TreeNode) items.get(itemIndex);
                if (item != null) {
                    item.valueIndex = selectedIndex;
                    // Only the device-type and sub-type rows copy their value into a field; the
                    // characteristic pickers keep just valueIndex, which refreshItems applies
                    // through syncValue.
                    if (requestCode == codeDevType) {
                        devType = item.getCurrentIntValue();
                    } else if (requestCode == codeSubType) {
                        subType = item.getCurrentIntValue();
                    }

                    refreshItems();
                    return;
                }
                return;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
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
        // The screen closes before any view is set if the extras are incomplete.
        if (!loadBundleData()) {
            finish();
            return;
        }
        setContentView(ResourceIds3.layoutExtDevScanConnect);
        titleView = findViewById(ViewIds.textTitle);
        backButton = findViewById(ViewIds.btnTitleLeft);
        saveButton = findViewById(ViewIds.btnTitleRight);
        characteristicList = findViewById(ViewIds.listViewItems);
        statusLayout = findViewById(ViewIds.layoutBottom);
        // The bottom layout is hidden on this screen.
        UiHelper.setVisibilityIfChanged(statusLayout, View.GONE);
        fillLabels();
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        characteristicList.setOnItemClickListener(this);
        // The adapter shares the items list, which refreshItems clears and refills before
        // notifying it.
        itemAdapter = new ItemListAdapter4(this, items);
        characteristicList.setAdapter(itemAdapter);
        readItem = new TreeNode(LangUtil.translate("特征"), codeRead);
        readItem.index = 32768;
        writeItem = new TreeNode(LangUtil.translate("特征"), codeNotify);
        writeItem.index = 32768;
        notifyItem = new TreeNode(LangUtil.translate("特征"), codeNotify);
        notifyItem.index = 32768;
        // All three nodes get the same characteristic list. fillCharacteristics filters it per
        // node, and currentService must be set before this screen opens.
        fillCharacteristics(readItem, ExtDevScanArgvActivity.currentService.getCharacteristics());
        // Each call replaces the node's lists, so the three nodes don't share list objects.
        fillCharacteristics(writeItem, ExtDevScanArgvActivity.currentService.getCharacteristics());
        fillCharacteristics(notifyItem, ExtDevScanArgvActivity.currentService.getCharacteristics());
        refreshItems();
    }

    @Override
    protected void onDestroy() {
        // Resets BluetoothExtDevManager when the screen goes away.
        BluetoothExtDevManager.resetAll(true);
        super.onDestroy();
    }

    /**
     * Row codes; the same values are matched as request codes in onActivityResult.
     */
    final int codeDevType = 11;
    final int codeSubType = 12;
    final int codeName = 13;
    final int codeBthType = 21;
    final int codeRead = 32;
    final int codeWrite = 33;
    final int codeNotify = 34;
    final int codeAdd = 50;

    int dialogState = 0;

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (adapterView == characteristicList) {
            TreeNode item = (TreeNode) items.get(position);
            if (item == null) return;
            if (dialogState != 0) return;
            int code = item.code;
            LangUtil.discard(code);
            // Picker rows open the single-choice screen only when they have at least one option;
            // heading rows, with code -1, match no branch.
            if (code == codeDevType || code == codeSubType
                    || code == codeRead || code == codeWrite || code == codeNotify) {
                if (item.names == null || item.names.isEmpty()) {
                    oFun.showMessage(this, LangUtil.translate("无任何选项"));
                    return;
                }
                SingleCheckActivity.launchFromItem(this, position, item);
            } else if (code == codeBthType) {
                // A Bluetooth-type row carries its settings node in userData, with a different
                // mapping: colorIndex is the Bluetooth type, subtitle the address and url the
                // suggested name.
                TreeNode setItem = DataUtils.castObject(item.userData, TreeNode.class);
                if (setItem == null) {
                    oFun.showMessage(this, LangUtil.translate("未知错误"));
                    return;
                }
                int rootKind = setItem.rootKind;
                int rowHeight = setItem.rowHeight;
                int colorIndex = setItem.colorIndex;
                String subtitle = setItem.subtitle;
                String url = setItem.url;
                long bthAddr = JNIOCommon.GetBthAddrLong(subtitle);
                Serializable serializable = DataUtils.castObject(setItem.extraData, Serializable.class);
                DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
                    Bundle bundle = new Bundle();
                    bundle.putInt("iDevType", rootKind);
                    bundle.putInt("iSubType", rowHeight);
                    bundle.putInt("iBthType", colorIndex);
                    bundle.putString("sSuggentName", url);
                    bundle.putLong("lBthAddr", bthAddr);
                    bundle.putSerializable("objDevData", serializable);
                    UiHelper.startActivityForResultWithExtras(this, ExtDevSetActivity.class, requestCodeSet, bundle);
                };
                // Device type 0 asks for confirmation first; otherwise the listener runs directly.
                if (rootKind == 0) {
                    oFun.showConfirmDialog(this, null, LangUtil.format("%s, %s", LangUtil.translate("未知的设备类型"), LangUtil.translate("确定要继续吗？")), listener);
                } else {
                    listener.onClick(null, 0);
                }
            } else if (code == codeName) {
                // The number is prefilled as decimal text, so 0 shows as "0".
                String idText = LangUtil.format("%d", deviceId);
                // The typed text is parsed with hatoll and the list rebuilt.
                DialogUtils.showSimpleInputDialog(this, input -> {
                    deviceId = JNIOCommon.hatoll(input);
                    refreshItems();
                }, item.title, LangUtil.translate("请输入"), idText, null, null, InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    boolean loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        bleMode = bundle.getInt("iBleMode");
        bleAddress = bundle.getString("sBleAddr");
        deviceName = bundle.getString("sDevName");
        serviceId = bundle.getString("serviceId");
        devType = bundle.getInt("mDevType");
        // A missing iBleMode reads as 0 and is rejected with the missing strings; mDevType has no
        // such check.
        if (bleMode == 0 || bleAddress == null || deviceName == null || serviceId == null) {
            AppLog.logDetail(this, "InitBundleData data error");
            return false;
        }
        return true;
    }

    void fillLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("蓝牙设备扫描"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
    }

    /**
     * The bit values are the standard BluetoothGattCharacteristic property flags from broadcast
     * (1) to extended properties (128); properties 26 (2 + 8 + 16) give the read, write and notify
     * labels joined by ", ".
     */
    String describeProperties(BluetoothGattCharacteristic characteristic) {
        int properties = characteristic.getProperties();
        StringBuilder builder = new StringBuilder();
        TreeNode[] propertyDefs = new TreeNode[]{
                new TreeNode("广播", 1),
                new TreeNode("读", 2),
                new TreeNode("无回应写", 4),
                new TreeNode("写", 8),
                new TreeNode("通知", 16),
                new TreeNode("声明", 32),
                new TreeNode("通过验证", 64),
                new TreeNode("拓展", 128)
        };
        // Labels follow the array order, not the order of the bits in the mask.
        for (TreeNode prop : propertyDefs) {
            if ((properties & prop.code) != 0) {
                String prefix = LangUtil.translate(prop.title);
                if (builder.length() != 0) {
                    builder.append(", ");
                }
                builder.append(prefix);
            }
        }
        return builder.toString();
    }

    void fillCharacteristics(TreeNode node, List<BluetoothGattCharacteristic> characteristics) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Object> characteristicObjects = new ArrayList<>();
        if (characteristics != null) {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                UUID uuid = characteristic.getUuid();
                if (uuid == null) {
                    continue;
                }
                String uuidText = uuid.toString();
                if (uuidText.isEmpty()) {
                    continue;
                }
                // Each entry is the UUID on the first line and the property list on the second.
                String name = LangUtil.format("%s\n%s: %s", uuidText,
                        LangUtil.translate("属性"), describeProperties(characteristic));
                // Filtering matches label text inside the built name, so the write picker also
                // accepts a characteristic whose only write property is write without response,
                // since that label contains the write label; any node other than read or write
                // filters on the notify label.
                if (node == readItem) {
                    if (!name.contains(LangUtil.translate("读"))) continue;
                } else if (node == writeItem) {
                    if (!name.contains(LangUtil.translate("写"))) continue;
                } else {
                    if (!name.contains(LangUtil.translate("通知"))) continue;
                }
                names.add(name);
                labels.add(uuidText);
                characteristicObjects.add(characteristic);
            }
        }
        // The three lists stay index-aligned, one entry per accepted characteristic.
        node.names = names;
        node.labels = labels;
        node.objectValues = characteristicObjects;
    }

    public void refreshItems() {
        // The whole list is rebuilt on every call.
        items.clear();
        LangUtil.format("%s:%s", LangUtil.translate("接口类型"), JNIOMultiLang.GetExtBleModeTxt(bleMode));
        String featureLabel = LangUtil.translate("特征");
        String readPropertyLabel = LangUtil.translate("读属性");
        // Headings use code -1, so clicks on them do nothing.
        TreeNode readGroup = new TreeNode(readPropertyLabel, -1);
        items.add(readGroup);
        // syncValue applies valueIndex; the resulting value is folded into the title under the
        // shared caption and then cleared, so each row shows one block of text.
        readItem.syncValue();
        readItem.title = LangUtil.format("%s\n%s", featureLabel, LangUtil.nullToEmpty(readItem.value));
        readItem.value = null;
        items.add(readItem);
        String writePropertyLabel = LangUtil.translate("写属性");
        TreeNode writeGroup = new TreeNode(writePropertyLabel, -1);
        items.add(writeGroup);
        writeItem.syncValue();
        writeItem.title = LangUtil.format("%s\n%s", featureLabel, LangUtil.nullToEmpty(writeItem.value));
        writeItem.value = null;
        items.add(writeItem);
        String notifyPropertyLabel = LangUtil.translate("通知");
        TreeNode notifyGroup = new TreeNode(notifyPropertyLabel, -1);
        items.add(notifyGroup);
        notifyItem.syncValue();
        notifyItem.title = LangUtil.format("%s\n%s", featureLabel, LangUtil.nullToEmpty(notifyItem.value));
        notifyItem.value = null;
        items.add(notifyItem);
        // The add row carries codeAdd, which onItemAction handles.
        TreeNode addItem = new TreeNode(LangUtil.translate("添加"), codeAdd);
        addItem.index = 64;
        addItem.tip = addItem.title;
        addItem.holder = this;
        items.add(addItem);
        // Tells the shared adapter that items changed.
        itemAdapter.notifyDataSetChanged();
    }
}
