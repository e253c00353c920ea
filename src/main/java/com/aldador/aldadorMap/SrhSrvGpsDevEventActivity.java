/*
 * Shows a screen where the user picks a device and a time range, sends a device-event query to the
 * native client, and lists the returned events under the condition rows. onCreate reads the
 * extras, loads the unit list, builds the rows and registers for command 622. queryEvents sends
 * the request, and onResult turns the reply into eventItems before refreshList rebuilds the shared
 * items list that backs the adapter. Tapping an event that has coordinates shows it on the map and
 * leaves a pending target, so the screen can reopen with the same conditions and run the query
 * again.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SrhSrvGpsDevEventActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultCallback {
    TopBarViews toolbar;
    ListView listView;
    MyLinearLayout overlayLayout;

    long idFnd;
    long idDev;
    boolean hasMore;
    /**
     * The same keys are read in initBundleData and written into the pending-target bundle, so the
     * two sides must stay in step.
     */
    final String keyJumpToMap = "bJumpToMap";
    final String keyStartTm = "iBtm";
    final String keyEndTm = "iEtm";
    boolean jumpToMap = false;
    /**
     * A zero start or end time means no time was passed, and onCreate replaces it with the default
     * range.
     */
    int startTm = 0;
    int endTm = 0;

    String limitNotice = null;
    /**
     * Backs the adapter and is rebuilt from scratch by refreshList, so rows must not be added to
     * it anywhere else.
     */
    ArrayList<TreeNode> items = new ArrayList<>();
    ItemListAdapter4 adapter = null;
    /**
     * Maps each unit name to a TreeNode whose lastTime holds the unit id and whose sortOrder holds
     * the idFnd value.
     */
    KeyValueList unitMap = new KeyValueList();
    /**
     * Cleared at the start of each query and filled in onResult. refreshList then appends these
     * rows after a separator.
     */
    ArrayList<TreeNode> eventItems = new ArrayList<>();

    /**
     * These row codes choose the click branch in onItemClick, and typeDevice is also matched as
     * the request code in onActivityResult.
     */
    final int typeDevice = 13;
    final int typeStart = 14;
    final int typeEnd = 15;
    final int typeEvent = 21;

    /**
     * Passes only the two ids, so the jump flag reads as false and both times read as 0, which
     * gives the default range.
     */
    public static void openActivity(Activity activity, long idFnd, long idDev) {
        Bundle data = new Bundle();
        data.putLong("lValud_idFnd", idFnd);
        data.putLong("idDev", idDev);
        UiHelper.startActivityForDefaultResult(activity, SrhSrvGpsDevEventActivity.class, data);
    }

    /**
     * Returns false when there are no extras, and onCreate then finishes. Keys that are absent
     * read as 0 or false.
     */
    boolean initBundleData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        this.idFnd = extras.getLong("lValud_idFnd");
        this.idDev = extras.getLong("idDev");
        this.jumpToMap = extras.getBoolean(keyJumpToMap);
        this.startTm = extras.getInt(keyStartTm);
        this.endTm = extras.getInt(keyEndTm);
        return true;
    }

    void initViews() {
        String str;
        str = LangUtil.translate("查看设备事件");
        UiHelper.setTextIfChanged(this.toolbar.titleText, str);

        str = LangUtil.translate("查询");
        UiHelper.setTextIfChanged(this.toolbar.rightButton, str);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras == null) return;

        switch (requestCode) {
            case typeDevice: {
                int nSelect = extras.getInt("nSelect");
                int iData = extras.getInt("iData");
                TreeNode topItem = items.get(iData);
                if (topItem == null) break;
                topItem.valueIndex = nSelect;
                TreeNode childItem = DataUtils.castObject(topItem.getCurrentObject(), TreeNode.class);
                if (childItem == null) break;
                idDev = childItem.lastTime;
                topItem.syncValue();
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == toolbar.leftButton) {
            finish();
        } else if (v == toolbar.rightButton) {
            queryEvents();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initBundleData()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.resLm1);
        listView = findViewById(ViewIds.listViewMain);
        overlayLayout = findViewById(ViewIds.overlayLayout);
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.GONE);
        }
        toolbar = new TopBarViews(this);
        initViews();

        listView.setOnItemClickListener(this);
        toolbar.setClickListeners(this, true);
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        int btUtc0 = JNIOmClient.GetSrvTime();
        int currentDayBegin = JNIOCommon.GetDayBeginTime(btUtc0);
        if (startTm == 0) {
            // Example: if today begins at D, the start becomes D − 604800 (seven days earlier) and
            // the end becomes D + 86399, the last second of today.
            startTm = currentDayBegin - 7 * 24 * 3600;
        }
        if (endTm == 0) {
            endTm = currentDayBegin + 24 * 3600 - 1;
        }

        // The count and the list are read under the same lock so they match. The loop trusts nUnit
        // as the bound of unitList.
        JNIOmClient.LockFndList(true, false);
        int nUnit = JNIOmClient.GetUnit();
        VcUnitList[] unitList = JNIOmClient.GetUnitList(false);
        for (int i = 0; i < nUnit; i++) {
            String name = DataUtils.bytesToString(unitList[i].strUname);
            TreeNode treeNode = new TreeNode();
            treeNode.lastTime = unitList[i].idUnit;
            treeNode.sortOrder = unitList[i].idFnd;
            this.unitMap.add(name, treeNode);
        }
        JNIOmClient.UnLockFndList(true, false);

        refreshList();
        // Registers for reply 622 after the rows exist. onDestroy removes the same registration.
        OmCmdCallback.SetCmdCallback(622, true, 0, this);

        // When the screen is reopened from a map pending target, the query runs at once with the
        // restored times.
        if (this.jumpToMap) {
            //立即查询
            onClick(toolbar.rightButton);
        }
    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(622, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode topItem = items.get(position);
            if (topItem == null) return;

            int iType = topItem.code;
            LangUtil.discard(iType);

            //以下是topItem的code
            switch (topItem.code) {
                case typeDevice:
                    SingleCheckActivity.launchFromItem(this, position, topItem);
                    break;
                case typeStart:
                case typeEnd: {
                    int initTime = 0;
                    String strTip = null;
                    if (topItem.code == typeStart) {
                        initTime = startTm;
                        strTip = LangUtil.translate("起始时间");
                    } else {
                        initTime = endTm;
                        strTip = LangUtil.translate("终止时间");
                    }
                    // The field must be set before syncValue, because the overriding syncValue
                    // reads startTm or endTm directly.
                    DialogUtils.showTimedDialog(this, initTime, (value) -> {
                        if (topItem.code == typeStart) {
                            startTm = value;
                        } else {
                            endTm = value;
                        }
                        topItem.syncValue();
                        adapter.notifyDataSetChanged();
                    }, strTip, true);
                    break;
                }
                default: {

                    double latitude = topItem.latitude;
                    double longitude = topItem.longitude;
                    int centerLatitude = AppUtils.mainActivity.getMapLevel();
                    int centerLongitude = AppUtils.mainActivity.getMapType();

                    // Rows whose latitude and longitude are both 0 show an alert instead. This
                    // includes events that onResult left without coordinates.
                    if (longitude == 0 && latitude == 0) {
                        String msg = LangUtil.translate("不存在经纬度");
                        oFun.showAlert(this, msg);
                        break;
                    }
                    oFun.showLocationOnMap(latitude, longitude, centerLatitude, centerLongitude, true, true);
                    // Saves the current conditions with the jump flag set, so the reopened screen
                    // re-runs this same query. It then closes with result code 20001.
                    Bundle data = new Bundle();
                    data.putLong("lValud_idFnd", idFnd);
                    data.putLong("idDev", this.idDev);
                    data.putBoolean(keyJumpToMap, true);
                    data.putInt(keyStartTm, startTm);
                    data.putInt(keyEndTm, endTm);
                    AppUtils.mainActivity.setPendingTarget(getClass(), data, null);
                    UiHelper.finishWithResult(this, 20001, null);
                    break;
                }
            }
        }
    }

    void queryEvents() {
        // eventItems is emptied even when validation fails below, but the shown list only changes
        // on the next refreshList.
        eventItems.clear();

        // Equal times are rejected too. For example, start 1000 with end 1000 shows the alert.
        if (startTm >= endTm) {
            String err = LangUtil.translate("起始时间不能大于终止时间");
            oFun.showAlertWithTitle(this, null, err);
            return;
        }

        TreeNode deviceItem = TreeNode.findByCode(items, typeDevice);
        if (deviceItem == null) {
            oFun.showAlert(this, LangUtil.translate("未知错误"));
            return;
        }

        // The device id comes from the picker's current selection, not from the idDev field.
        TreeNode deviceItem2 = DataUtils.castObject(deviceItem.getCurrentObject(), TreeNode.class);
        if (deviceItem2 == null) {
            oFun.showAlert(this, LangUtil.translate("未知错误"));
            return;
        }

        long idDev = deviceItem2.lastTime;
        //请求
        int btTmStart = this.startTm;
        int btTmEnd = this.endTm;
        // The query button stays disabled until onResult enables it again. The early returns above
        // leave it enabled.
        setQueryEnabled(false);
        JNIOmClient.SendGetUserDevEvent(idDev, btTmStart, btTmEnd);
    }

    void setQueryEnabled(boolean bEnabled) {
        UiHelper.setEnabledIfChanged(toolbar.rightButton, bEnabled);
    }

    @Override
    public void onResult(NativeHandle handle) {
        int iCmd = handle.group;
        int low = handle.kind;
        int nParam0 = handle.subKind;
        long ptrData = handle.nativePtr;
        int count = handle.slotCount;
        LangUtil.discard(iCmd, low, nParam0, ptrData, count);
        // The event count comes from the native side, based on the slot count.
        int nEvent = JNIOmClient.GetnUde(count);
        switch (iCmd) {
            case 622: {
                for (int i = 0; i < nEvent; i++) {
                    VcUserDevEvent devEvent = JNIOConvObj.MyGetUserDevEvent(ptrData, i);
                    if (devEvent == null) continue;
                    int iTime = devEvent.tmCreate;
                    // A tmLl value above 1 replaces the creation time as the shown time.
                    if (devEvent.tmLl > 1) {
                        iTime = devEvent.tmLl;
                    }
                    String value = "";
                    String text = LangUtil.translate("时间");
                    text = LangUtil.format("\n%s: %s", text, MapUtils.formatDateTime(iTime, "yyyy-mm-dd hh:mi:ss"));
                    value += text;

                    text = LangUtil.translate("类型");
                    text = LangUtil.format("\n%s: %s", text, JNIOCommon.GetUserDevEventType(devEvent.iEvent));
                    value += text;

                    text = LangUtil.translate("经纬度");
                    text = LangUtil.format("\n%s: %1f,%1f", text, devEvent.dLng, devEvent.dLat);
                    value += text;

                    text = LangUtil.translate("备注");
                    text = LangUtil.format("\n%s: %s", text, DataUtils.bytesToString(devEvent.strInfo));
                    value += text;

                    TreeNode treeNode = new TreeNode(value, typeEvent);
                    // Event rows get index 4096, while the condition rows use 32768.
                    treeNode.index = 4096;
                    treeNode.styleDefault = android.R.style.TextAppearance_Small;
                    treeNode.userData = devEvent;
                    // Coordinates are copied only when both are nonzero, so the click handler
                    // treats the rest as having no location.
                    if (devEvent.dLng != 0 && devEvent.dLat != 0) {
                        treeNode.latitude = devEvent.dLat;
                        treeNode.longitude = devEvent.dLng;
                    }
                    eventItems.add(treeNode);
                }

                this.limitNotice = null;
                this.hasMore = false;
                // When low is 1000 or more, hasMore is set and limitNotice holds a capped-results
                // message.
                if (low >= 1000) {
                    this.hasMore = true;
                    String text = LangUtil.translate("每次查询最多只返回1000条");
                    this.limitNotice = text;
                }

                setQueryEnabled(true);
                refreshList();
                break;
            }
        }

    }

    public void refreshList() {
        // Rows always come in this order: header, device, start time, end time, and then a
        // separator and the events if there are any.
        this.items.clear();
        TreeNode topItem = new TreeNode(LangUtil.translate("条件"), -1);
        topItem.styleDefault = android.R.style.TextAppearance_Medium;
        this.items.add(topItem);

        topItem = new TreeNode(LangUtil.translate("设备名称"), typeDevice);
        topItem.index = 32768;
        topItem.styleDefault = android.R.style.TextAppearance_Medium;
        {
            topItem.bindObjectValueData(this.unitMap);
            {
                // Selects the first unit whose lastTime equals idDev. If none matches, index 0 is
                // used.
                int selectIndex = 0;
                for (int i = 0; i < unitMap.values.size(); i++) {
                    TreeNode valueNode = DataUtils.castObject(unitMap.values.get(i), TreeNode.class);
                    if (valueNode == null) continue;
                    if (valueNode.lastTime == this.idDev) {
                        selectIndex = i;
                        break;
                    }
                }
                topItem.valueIndex = selectIndex;
            }
        }
        topItem.syncValue();
        this.items.add(topItem);

        // Overriding syncValue makes the row reformat the live startTm field, so a later dialog
        // change shows after syncValue is called.
        topItem = new TreeNode(LangUtil.translate("起始时间"), this.typeStart) {
            @Override
            public void syncValue() {
                this.value = MapUtils.formatDateTime(startTm, null);
            }
        };
        topItem.index = 32768;
        topItem.styleDefault = android.R.style.TextAppearance_Medium;
        topItem.syncValue();
        this.items.add(topItem);

        topItem = new TreeNode(LangUtil.translate("终止时间"), this.typeEnd) {
            @Override
            public void syncValue() {
                this.value = MapUtils.formatDateTime(endTm, null);
            }
        };
        topItem.index = 32768;
        topItem.styleDefault = android.R.style.TextAppearance_Medium;
        topItem.syncValue();
        this.items.add(topItem);

        // The separator row and the events are added only when the last reply returned at least
        // one event.
        if (eventItems.size() > 0) {
            topItem = new TreeNode(null, -1);
            topItem.styleDefault = android.R.style.TextAppearance_Medium;
            items.add(topItem);

            this.items.addAll(eventItems);
        }
        adapter.notifyDataSetChanged();
    }
}
