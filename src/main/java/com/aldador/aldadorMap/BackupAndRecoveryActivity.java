/*
 * Lists backup actions and sends each row tap to a confirmation dialog followed by a native backup
 * call, or to a child activity. When the intent extras carry both strCfgPath and strMapPath, the
 * screen works in object-file mode. In that mode the auto-backup row and the close button are
 * hidden, manual backup works on the object file under cfgPath, and import passes both paths on.
 * refreshBackupList rebuilds the shared items list that the adapter created in onCreate displays,
 * so the adapter must exist before that call. Import results are forwarded to the caller, and both
 * system back and the back button finish with bClose set.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class BackupAndRecoveryActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Value 10 equals the auto-backup row code, so that row's child result matches
     * selectRequestCode and refreshes the list. Values 11 and 12 are the row codes for manual
     * backup and import, while import itself is launched with 9.
     */
    final int importRequestCode = 9;
    final int selectRequestCode = 10;
    final int manualBackupCode = 11;
    final int importBackupCode = 12;

    String backupFilePath;
    String lastFileName;
    String cfgPath;
    String mapPath;
    /**
     * True only when both paths arrived in the intent extras.
     */
    boolean hasCfgAndMap = false;

    Button confirmButton;
    Button backButton;
    TextView titleText;
    ListView listView;

    /**
     * Untyped list of TreeNode rows that the adapter holds by reference. It must be changed in
     * place and followed by notifyDataSetChanged.
     */
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UiHelper gets the first look; a non-negative return means it consumed the result and
        // nothing else runs.
        int handledByUiHelper = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (handledByUiHelper >= 0) {
            return;
        }

        if (requestCode == this.selectRequestCode) {
            // The auto-backup setting may have been changed in the child screen, so the rows are
            // rebuilt to read its current value.
            refreshBackupList();
            return;
        }

        if (requestCode != this.importRequestCode) {
            return;
        }

        // A result is passed back only when it yields extras. This screen then finishes with OK
        // and those same extras, so the import outcome reaches whoever opened it.
        Bundle b3 = UiHelper.getResultExtras(resultCode, data);
        if (b3 != null) {
            UiHelper.finishOkWithExtras(this, b3);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            closeActivity();
        } else if (v == confirmButton) {
            // The confirm button, labelled as close, finishes with OK and null extras, unlike
            // closeActivity, which adds bClose.
            UiHelper.finishWithOkExtras(this, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logInfo(this, "onCreate");
        // loadArguments returns true on both of its paths, so this branch does not finish the
        // screen.
        if (!loadArguments()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.layoutBackupAndRecovery);
        this.titleText = (TextView) findViewById(ViewIds.backupTitle);
        this.backButton = (Button) findViewById(ViewIds.backupBack);
        this.confirmButton = (Button) findViewById(ViewIds.backupConfirm);
        this.listView = (ListView) findViewById(ViewIds.backupList);
        applyLabels();

        // The close button shows only in favorites mode, that is, when the paths were not both
        // passed.
        UiHelper.setVisibilityIfChanged(this.confirmButton, hasCfgAndMap ? View.GONE : View.VISIBLE);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        this.adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        refreshBackupList();

        // System back goes through closeActivity, so the caller gets the same bClose result as
        // from the back button.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackupAndRecoveryActivity.this.closeActivity();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (parent == this.listView) {
            // pos indexes items directly because the adapter shows that same list.
            TreeNode occ = (TreeNode) this.items.get(pos);
            // row type 2 carries a switch: clicking the row toggles it
            if (occ.index == 2)
                occ.slipListener.onSlipChanged(occ.switchButton, !occ.selected);

            // Row codes come from refreshBackupList: 10 opens the auto-backup selector, 11 starts
            // a manual backup and 12 opens import.
            switch (occ.code) {
                case -1: {
                }
                    break;
                case 10: {
                    // Row code 10 doubles as the request code and equals selectRequestCode, so
                    // returning from this screen refreshes the list.
                    UiHelper.startActivityForResultWithExtras(this, SelAutoBakFavActivity.class, occ.code, null);
                }
                    break;
                case 11: {
                    // Favorites mode asks for confirmation and then backs up the whole favorites
                    // folder through oFun.
                    if (!hasCfgAndMap) {
                        oFun.showConfirmDialog(//
                                this, //
                                null, //
                                LangUtil
                                        .translate("该操作将备份整个收藏夹, 可能需要较长的等待时间, 确定要继续吗？"), (DialogInterface
                                        .OnClickListener) (dialog, which) -> oFun.backupFavorites(this),
                                LangUtil.translate("确定"));
                    } else {
                        // Object-file mode first calls ManualBakObjFile with mode 1, and the sign
                        // of res[0] picks the branch. A negative value is shown as an error with
                        // its code. A positive value means an identical backup was detected and
                        // the user must choose. Zero goes straight to the backup call with mode 0.
                        oFun.showOkCancelDialog(//
                                this, //
                                null, //
                                LangUtil
                                        .fillPlaceholders(LangUtil
                                                        .translate("该操作将备份数据路径下的整个对象文件[%1], 确定要继续吗？"),
                                                "oobj.odb"),
                                (DialogInterface.OnClickListener) (dialog, which) -> {
                                    // Single-element array used as an out parameter for the native
                                    // status code.
                                    int[] res = new int[1];
                                    this.lastFileName = DataUtils.bytesToString(JNIOCommon.ManualBakObjFile(this.cfgPath,
                                            1, res));
                                    if (res[0] < 0) {
                                        oFun.showMessage(
                                                this,
                                                null,
                                                LangUtil.fillPlaceholders(
                                                        LangUtil.translate("未知错误[%1]"),
                                                        res[0]));
                                    } else if (res[0] > 0) {
                                        // The returned name is shown with the sys_backup prefix,
                                        // so a name x is displayed as sys_backup/x.
                                        backupFilePath = LangUtil.format("%s/%s",
                                                "sys_backup", this.lastFileName);
                                        String message = LangUtil
                                                .fillPlaceholders(LangUtil
                                                                .translate("检测到相同的已备份的文件[%1]\n请选择你要的操作"),
                                                        backupFilePath);
                                        // Only the force-backup choice has a handler; it repeats
                                        // the native call with mode 0.
                                        oFun
                                                .showChoiceDialog(
                                                        this,
                                                        LangUtil.translate("警告"),
                                                        message,
                                                        (DialogInterface
                                                                .OnClickListener) (dialog1, which1) -> {
                                                    int[] res1 = new int[1];
                                                    this.lastFileName = DataUtils
                                                            .bytesToString(JNIOCommon
                                                                    .ManualBakObjFile(
                                                                            this.cfgPath,
                                                                            0, res1));
                                                    // With mode 0, only a positive status counts as
                                                    // success; zero or a negative value shows an error
                                                    // with that code.
                                                    if (res1[0] <= 0) {
                                                        oFun
                                                                .showMessage(
                                                                        this,
                                                                        null,
                                                                        LangUtil.fillPlaceholders(
                                                                                LangUtil
                                                                                        .translate("未知错误[%1]"),
                                                                                res1[0]));
                                                    } else {
                                                        backupFilePath = LangUtil.format(
                                                                "%s/%s", "sys_backup",
                                                                this.lastFileName);
                                                        oFun
                                                                .showMessage(
                                                                        this,
                                                                        null,
                                                                        LangUtil.fillPlaceholders(
                                                                                LangUtil
                                                                                        .translate("备份成功[%1]"),
                                                                                backupFilePath));
                                                    }
                                                }, LangUtil.translate("强制备份"), null,
                                                LangUtil.translate("不备份"));
                                    } else {
                                        // No duplicate was detected, so the backup runs directly
                                        // with mode 0, using the same success and error handling
                                        // as the forced case.
                                        int res1[] = new int[1];
                                        this.lastFileName = DataUtils
                                                .bytesToString(JNIOCommon.ManualBakObjFile(
                                                        this.cfgPath, 0, res1));
                                        if (res1[0] <= 0) {
                                            oFun.showMessage(this,
                                                    null, LangUtil.fillPlaceholders(
                                                            LangUtil.translate("未知错误[%1]"),
                                                            res1[0]));
                                        } else {
                                            this.backupFilePath = LangUtil.format(
                                                    "%s/%s", "sys_backup",
                                                    this.lastFileName);
                                            oFun
                                                    .showMessage(
                                                            this,
                                                            null,
                                                            LangUtil.fillPlaceholders(
                                                                    LangUtil
                                                                            .translate("备份成功[%1]"),
                                                                    backupFilePath));
                                        }
                                    }
                                });
                    }
                }
                    break;
                case 12: {
                    // Paths are forwarded only in object-file mode; otherwise the import screen
                    // receives a null bundle.
                    Bundle bParam = null;
                    if (hasCfgAndMap) {
                        bParam = new Bundle();
                        bParam.putString("strCfgPath", this.cfgPath);
                        bParam.putString("strMapPath", this.mapPath);
                    }
                    // Launched with importRequestCode, so onActivityResult forwards its result to
                    // this screen's caller.
                    UiHelper.startActivityForRequest(this, ImportBackupActivity.class, this.importRequestCode, bParam);
                }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Missing extras are not treated as an error: the screen falls back to favorites mode. Having
     * only one of the two paths also gives favorites mode.
     */
    public boolean loadArguments() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b == null) {
            return true;
        }
        this.cfgPath = b.getString("strCfgPath");
        this.mapPath = b.getString("strMapPath");
        hasCfgAndMap = (cfgPath != null && mapPath != null);
        return true;
    }

    void applyLabels() {
        UiHelper.setTextIfChanged(this.titleText, LangUtil.translate("备份与恢复"));
        UiHelper.setTextIfChanged(this.confirmButton, LangUtil.translate("关闭"));
    }

    /**
     * Returns OK with bClose set to true in the result extras.
     */
    void closeActivity() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("bClose", true);
        UiHelper.finishOkWithExtras(this, bundle);
    }

    /**
     * Rows are rebuilt from scratch on every call; clearing the list first keeps repeated calls
     * from duplicating rows.
     */
    public void refreshBackupList() {
        final ArrayList occArr = this.items;
        occArr.clear();
        if (!hasCfgAndMap) {
            // The auto-backup row exists only in favorites mode. It takes its valueIndex from the
            // stored native setting and offers five native texts, indices 0 to 4, and syncValue is
            // called only after both are filled.
            TreeNode occ = new TreeNode(LangUtil.translate("自动备份收藏夹"), 10);
            occ.valueIndex = JNIOMapSrv.GetAutoBackupFavCfg();
            occ.index = 32768;
            ArrayList names = new ArrayList();
            names.add(JNIOMultiLang.GetAutoBakTxt(0));
            names.add(JNIOMultiLang.GetAutoBakTxt(1));
            names.add(JNIOMultiLang.GetAutoBakTxt(2));
            names.add(JNIOMultiLang.GetAutoBakTxt(3));
            names.add(JNIOMultiLang.GetAutoBakTxt(4));
            occ.names = names;
            occ.syncValue();
            occArr.add(occ);
        }

        // The manual backup and import rows are always present, and their codes match the switch
        // cases in onItemClick.
        TreeNode occ = new TreeNode(LangUtil.translate("备份收藏夹"), this.manualBackupCode);
        occ.index = 32768;
        occArr.add(occ);

        occ = new TreeNode(LangUtil.translate("导入备份"), this.importBackupCode);
        occ.index = 32768;
        occArr.add(occ);

        // Needed because the adapter holds the same list object and redraws only when notified.
        adapter.notifyDataSetChanged();

    }
}
