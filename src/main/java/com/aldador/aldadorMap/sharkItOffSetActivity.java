/*
 * Settings screen for the shake gesture. It lists the shake modes and an accelerometer sensitivity
 * choice, and adds a home-location row when mode 1 is active. It needs an iData extra other than
 * -1 and returns it with the chosen mode as nSelect when the user leaves by back or the top-bar
 * button. The home row offers three routes: pick an object, enter coordinates, or pick on the map.
 * The map route hands off to the main activity and sets AppSettings.pendingHomeSet so the next
 * launch reads coordinates from its extras. The routes fill lng, lat, realLl and the name fields,
 * then resolveLocationAsync stores the home sign and relabels the row.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class sharkItOffSetActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * reqPrecision and reqHomeSet are row codes matched in onItemClick, and reqPrecision is also
     * matched as a request code. reqObjSel and reqLatLng are request codes only.
     */
    final int reqPrecision = 1001;
    final int reqHomeSet = 1002;
    final int reqObjSel = 10001;
    final int reqLatLng = 10002;

    /**
     * Home-location inputs read by resolveLocationAsync's worker thread; they are set on the main
     * thread just before each call. The GoogleLlToRealL conversion runs only when realLl is 0.
     */
    byte[] objName = null;

    double lng = 0;
    double lat = 0;
    byte realLl = 0;
    boolean useObjectName = false;

    ArrayList items = new ArrayList<>();
    ItemListAdapter4 adapter = null;
    final String[] homeOptions = new String[]{LangUtil.translate("选择标签"), LangUtil.translate("输入经纬度"), LangUtil.translate("在地图上选择")};

    /**
     * dataIndex is the caller's iData and is returned unchanged. selectedMode stays -1 until a
     * mode row is tapped, and -1 makes leaving finish without a result.
     */
    int dataIndex = 0;
    int selectedMode = -1;

    ListView listView;
    TopBarViews topBar;
    final int maxSelect = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds3.shakeSettings);

        if (!readIntentExtras()) {
            finish();
            return;
        }

        listView = findViewById(ViewIds.listView);
        topBar = new TopBarViews(this);
        setupTitle();

        listView.setOnItemClickListener(this);
        topBar.setClickListeners(this, false);
        // The adapter has to exist before rebuildItems, which calls notifyDataSetChanged on it.
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        rebuildItems();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithSelection();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            finishWithSelection();
        }
    }

    private void finishWithSelection() {
        if (selectedMode == -1) {
            finish();
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("nSelect", selectedMode);
        extras.putInt("iData", dataIndex);
        UiHelper.finishOkWithExtras(this, extras);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long rowID) {
        if (parent != listView)
            return;

        // Spacer rows have code -1 and match no case, so tapping one does nothing beyond the
        // readiness check.
        final TreeNode item = (TreeNode) items.get(pos);
        if (item == null)
            return;

        int code = item.code;
        LangUtil.discard(code);

        if (!AppUtils.checkAppReady(this))
            return;

        switch (code) {

            case 0:
            case 1:
            case 2:
                // Mode rows carry codes 0 to 2, so the code itself is saved and selectedMode != 0
                // goes to setShakeEnabled. The rows are rebuilt only when the main activity
                // exists; rebuildItems re-reads AppSettings.shakeMode for the checked row and the
                // home row.
                AppSettings.setSensorSensitivity(selectedMode = item.code);
                MotionSensorManager.setShakeEnabled(selectedMode != 0, true);

                if (selectedMode != 0 && AppSettings.precisionMode != 1) {
                    oFun.showMessage(this, null, LangUtil.translate("若摇一摇比较迟钝,请设置加速度传感器灵敏度"));
                }

                aldadorMapActivity act = AppUtils.mainActivity;
                if (act != null) {
                    act.reloadAll();
                    rebuildItems();
                }
                break;
            case reqPrecision:
                SingleCheckActivity.launchFromItem(this, pos, item);
                break;

            case reqHomeSet: {

                // which is the tapped position in homeOptions: 0 opens the object picker with
                // idObjType 7, 1 opens coordinate entry, and 2 picks on the map.
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    if (which == 0) {
                        Bundle args = new Bundle();
                        args.putInt("idObjType", 7);
                        UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, reqObjSel, args);
                    } else if (which == 1) {
                        UiHelper.startActivityForResultWithExtras(this, GetLatLngActivity.class, reqLatLng, null);
                    } else if (which == 2) {
                        dialog.dismiss();

                        // For a map pick, this class and iData go to the main activity through
                        // setPendingTarget, and the screen finishes with result 20001.
                        // pendingHomeSet is the flag that readIntentExtras checks and clears.
                        Bundle extras = new Bundle();
                        extras.putInt("iData", dataIndex);

                        AppUtils.mainActivity.setPendingTarget(getClass(), extras, null);
                        UiHelper.finishWithResult(this, 20001, null);

                        AppUtils.mainActivity.bottomBarLayout.setState(0);
                        UiHelper.setVisibilityIfChanged(AppUtils.mainActivity.bottomBarLayout, View.GONE);

                        AppSettings.pendingHomeSet = true;
                        oFun.showToast(AppUtils.mainActivity, LangUtil.translate("长按屏幕或点击标签对象设置家"));
                    }
                    dialog.dismiss();
                };
                oFun.showListDialog(this, homeOptions, LangUtil.translate("设置家的位置"), Gravity.CENTER, -1, listener, null);

                break;
            }
        }
    }

    void setupTitle() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("摇一摇"));
    }

    boolean readIntentExtras() {
        final Bundle data = getIntent().getExtras();
        if (data == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        dataIndex = data.getInt("iData");
        if (dataIndex == -1) {
            AppLog.logDetail(this, "InitBundleData data error");
            return false;
        }

        // The one-shot flag is cleared before the extras are read, so later launches ignore the
        // coordinates. Coordinates are used only when lng and lat are both nonzero, and the object
        // name only when strObjName is non-empty.
        if (AppSettings.pendingHomeSet) {
            AppSettings.pendingHomeSet = false;

            String objNameStr = data.getString("strObjName");
            objName = DataUtils.strToBytes(objNameStr);
            lng = data.getDouble("lng", 0);
            lat = data.getDouble("lat", 0);
            realLl = (byte) (data.getBoolean("bReal") ? 1 : 0);

            if (lng != 0 && lat != 0) {
                useObjectName = (objNameStr != null && !objNameStr.isEmpty());
                resolveLocationAsync();
            }
        }
        return true;
    }

    private void resolveLocationAsync() {
        // Runs on a worker thread; only the settings write and the rebuild are posted back to the
        // main thread, where the adapter must be updated.
        ThreadUtil.runOnThread(() -> {
            final VcLatLngExt homeInput = new VcLatLngExt();
            homeInput.lng = lng;
            homeInput.lat = lat;
            homeInput.bRealLl = realLl;
            // The home sign keeps the unconverted coordinates and the realLl flag. geo is a
            // separate object, so converting it below leaves homeInput unchanged.
            JNIOMapSrv.SetHomeSign(homeInput);

            final VcLatLng geo = new VcLatLng();
            geo.lng = lng;
            geo.lat = lat;

            // Only coordinates flagged with realLl == 0 are passed through GoogleLlToRealL before
            // the address lookup.
            if (realLl == 0)
                JNIOCommon.GoogleLlToRealL(geo);

            final String addrDesc;
            // The object name is used only when useObjectName is set and objName is non-null. For
            // example, picking an object without a name clears objName, so its address is looked
            // up instead. An empty lookup falls back to a fixed translated label.
            if (useObjectName && objName != null) {
                addrDesc = DataUtils.bytesToString(objName);
            } else {
                String address = oFun.getAddressText(this, geo.lng, geo.lat);
                if (address.isEmpty()) {
                    address = LangUtil.translate("终点");
                }
                addrDesc = address;
            }

            ThreadUtil.runOnMain(() -> {
                AppSettings.setHomeAddress(addrDesc);
                rebuildItems();
            });
        });
    }

    /**
     * Turns the native GetHomeSign result into the row value: 0 and 1 give fixed translated
     * labels, and any other value gives the stored AppSettings.homeLabel.
     */
    public String getHomeLabel() {
        VcLatLngExt tmpLatLngExt = new VcLatLngExt();
        int save = JNIOMapSrv.GetHomeSign(tmpLatLngExt);

        if (save == 0) {
            return LangUtil.translate("添加家庭地址");
        } else if (save == 1) {
            return LangUtil.translate("家");
        } else {
            return AppSettings.homeLabel;
        }
    }

    /**
     * Rows are 0 spacer, 1–3 modes, 4 spacer, 5 sensitivity and, only when shakeMode is 1, 6 home.
     * Results look rows up by iData, so this order must not change.
     */
    public void rebuildItems() {

        // Cleared and refilled in place on each call, and the home row's value queries GetHomeSign
        // again each time.
        items.clear();

        TreeNode node = new TreeNode("", -1);
        items.add(node);

        TreeNode node0 = new TreeNode(LangUtil.translate("不启用"), 0);
        node0.index = 1 << 12;
        node0.selected = AppSettings.shakeMode == 0;
        items.add(node0);

        TreeNode node1 = new TreeNode(LangUtil.translate("导航回家"), 1);
        node1.index = 1 << 12;
        node1.selected = AppSettings.shakeMode == 1;
        items.add(node1);

        TreeNode node2 = new TreeNode(LangUtil.translate("快速收藏我的位置"), 2);
        node2.index = 1 << 12;
        node2.selected = AppSettings.shakeMode == 2;
        items.add(node2);

        TreeNode node4 = new TreeNode("", -1);
        items.add(node4);

        TreeNode node3 = new TreeNode(LangUtil.translate("加速传感器灵敏度设置"), reqPrecision);
        node3.valueIndex = AppSettings.precisionMode;
        node3.index = 32768;

        ArrayList listToDisplay = new ArrayList();
        listToDisplay.add(LangUtil.translate("默认"));
        listToDisplay.add(LangUtil.translate("精确"));
        listToDisplay.add(LangUtil.translate("粗略"));

        node3.names = listToDisplay;
        node3.syncValue();
        items.add(node3);

        if (AppSettings.shakeMode == 1) {
            TreeNode node5 = new TreeNode(LangUtil.translate("设置家的位置"), reqHomeSet);
            node5.value = getHomeLabel();
            node5.index = 32768;
            items.add(node5);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-negative return means UiHelper has already handled this result.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        final Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras == null)
            return;

        final int nSelect = extras.getInt("nSelect");
        final int iData = extras.getInt("iData");

        final TreeNode node = (TreeNode) items.get(iData);
        if (node == null)
            return;

        switch (requestCode) {
            // For example, choosing index 1 saves precision mode 1, shows an extra message and
            // moves the row's value to the second label.
            case reqPrecision:

                AppSettings.setPrecisionMode(nSelect);

                if (nSelect == 1) {
                    oFun.showMessage(this, null, LangUtil.translate("开启精确模式将会提高耗电量"));
                }

                node.valueIndex = nSelect;
                node.syncValue();
                adapter.notifyDataSetChanged();
                break;

            case reqLatLng:
                lat = extras.getDouble("lat");
                lng = extras.getDouble("lng");

                // bOffset false gives realLl 1 and skips the conversion in resolveLocationAsync;
                // bOffset true gives 0, so the coordinates are converted before the lookup.
                realLl = (byte) (!extras.getBoolean("bOffset") ? 1 : 0);

                useObjectName = false;
                resolveLocationAsync();
                break;
            case reqObjSel:

                int[] selected = MapObjSelActivity.selectedIds;
                if (selected == null || selected.length == 0)
                    break;

                useObjectName = true;

                // Each selected id overwrites the fields, so with ids {4, 9} the location and name
                // of 9 are used. A null sign for any id returns without resolving.
                for (int id : selected) {
                    VcMapSign sign = JNIOMapSrv.GetObjMapSign(id, true);
                    if (sign == null)
                        return;

                    if (sign.strName != null && sign.strName.length > 0) {
                        objName = sign.strName;
                    } else {
                        objName = null;
                    }

                    lat = sign.mp.lat;
                    lng = sign.mp.lng;
                    realLl = sign.bRealLl;
                }

                resolveLocationAsync();
                break;
            // Any other request code that delivers extras resolves again with the fields as they
            // are.
            default:
                resolveLocationAsync();
                break;
        }
    }

}
