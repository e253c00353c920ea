/*
 * Shows three runtime permissions (external storage write, camera and audio recording) with their
 * current grant state, followed by a hint row. loadPermissionItems rebuilds the rows from
 * ContextCompat.checkSelfPermission, and it runs at creation and again after each permission
 * result. Tapping a permission that is not granted sends the user to settings through
 * oFun.openPermissionSettings. The header's left button closes the screen.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class RequestPermissionActivity extends ImmersiveBaseActivity
        implements
        android.view.View.OnClickListener
        , AdapterView.OnItemClickListener {
    final int selectRequestCode = 11;
    final int auxRequestCode = 12;
    ListView permissionList;
    ArrayList permissionItems = new ArrayList<>();
    ToggleListAdapter itemAdapter = null;
    TopBarViews header;

    void bindHeader() {
        UiHelper.setTextIfChanged(header.titleText, LangUtil.translate("申请权限"));
        UiHelper.setTextIfChanged(header.rightButton, LangUtil.translate("确定"));
    }
    /**
     * Each row keeps the permission string in description and the raw check result in sortOrder.
     * onItemClick reads both to decide whether to open the settings. Granted rows get the granted
     * label and are marked not visible.
     */
    public void loadPermissionItems() {
        permissionItems.clear();
        String[] longPeriodPermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

        for (String permission : longPeriodPermissions) {
            String permissionName = oFun.getPermissionLabel(permission);
            TreeNode item = new TreeNode(permissionName, 12);
            item.description = permission;
            String requestState = LangUtil.translate("申请");

            int nRet = ContextCompat.checkSelfPermission(this, permission);
            if (nRet == PackageManager.PERMISSION_GRANTED) {
                requestState = LangUtil.translate("允许");
                item.visible = false;
            }
            item.sortOrder = nRet;
            item.value = requestState;
            item.index = 112;
            permissionItems.add(item);
        }
        TreeNode item;
        // A trailing label row with code -1 explains that permissions already refused must be
        // enabled in the system settings.
        item = new TreeNode(LangUtil.translate("已拒绝的权限需要到安卓系统设置中打开"), -1);
        permissionItems.add(item);

        itemAdapter.notifyDataSetChanged();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result value of 0 or more means UiHelper already handled the result.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras == null)
            return;
        // nSelect is the chosen option index and iData is the row position in permissionItems.
        if (requestCode == selectRequestCode) {
            int nSelect = extras.getInt("nSelect");
            int iItem = extras.getInt("iData");
            TreeNode item = (TreeNode) permissionItems.get(iItem);
            if (item == null)
                return;
            item.valueIndex = nSelect;
            item.syncValue();
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == header.leftButton) {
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
        setContentView(ResourceIds3.layoutRequestPermission);
        permissionList = (ListView) findViewById(ViewIds.listView);
        header = new TopBarViews(this);
        bindHeader();
        permissionList.setOnItemClickListener(this);
        header.setClickListeners(this, false);
        // The adapter is created before loadPermissionItems because that method ends by notifying
        // it.
        itemAdapter = new ToggleListAdapter(this, permissionItems);
        permissionList.setAdapter(itemAdapter);
        loadPermissionItems();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == permissionList) {
            TreeNode item;
            item = (TreeNode) permissionItems.get(position);
            if (item == null)
                return;
            int nCode = item.code;
            LangUtil.discard(nCode);
            int authFlag = item.sortOrder;
            String permission = item.description;


            // Only rows whose stored check result is not PERMISSION_GRANTED open the permission
            // settings.
            if (authFlag != PackageManager.PERMISSION_GRANTED) {
                oFun.openPermissionSettings(this,permission,0);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that oFun.handlePermissionResult does not accept are ignored. Otherwise the main
        // activity's bgKeepLive dialog is dismissed if present, and only the first permission's
        // result is shown.
        if (!oFun.handlePermissionResult(requestCode, permissions, grantResults)) return;

        if (ActivityHolder.mainActivity.bgKeepLive != null)
            ActivityHolder.mainActivity.bgKeepLive.dismiss();
        oFun.showPermissionResult(this, permissions[0], grantResults[0]);

        // The rows are reloaded so the new grant states replace the stored ones.
        loadPermissionItems();

    }
}
