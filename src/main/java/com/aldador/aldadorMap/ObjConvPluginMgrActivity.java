/*
 * Android screen that lists object conversion plugins (VcObjConvPlugin) as selectable rows and
 * lets the user delete, import, export or share them. The plugins array is loaded from native code
 * in onCreate and is replaced by the arrays that import and delete calls return. refreshList
 * rebuilds the TreeNode rows from that array. The pluginsChanged flag records unsaved changes;
 * commitPluginChanges pushes them to native code at the start of every refreshList and again in
 * onDestroy, before FreeObjConvPlugin. An ovocj file is opened in ObjConvPluginSetActivity and
 * comes back through onActivityResult, while an ovocp file or a launch-time import id is applied
 * after a confirmation dialog.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ObjConvPluginMgrActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView listView;
    TrackSetViews bottomBar;
    TopBarViews titleBar;
    String pendingPath;
    /**
     * Import id taken from the "objConvPluginListImport" extra; a nonzero value makes onCreate
     * load and confirm those plugins.
     */
    long importId;
    boolean needReset;
    String selPluginName;
    /**
     * TreeNode rows shared with the adapter; each row's rootKind is its position in plugins, so
     * checked rows map straight to plugin indices.
     */
    ArrayList items;
    ItemListAdapter4 adapter;
    VcObjConvPlugin[] plugins;
    /**
     * Node code given to every plugin row; onItemClick toggles only rows with this code, and
     * onActivityResult also uses the value as a request code.
     */
    final int itemType;
    /**
     * Set when native calls report a change or a delete succeeds; cleared only by
     * commitPluginChanges.
     */
    boolean pluginsChanged;
    /**
     * Request code for ObjConvPluginSetActivity; onActivityResult matches it to read back the
     * edited plugin.
     */
    final int requestCode;
    /**
     * Labels for the export format dialog; the picked position is passed on as the format, so
     * entry 0 gives .ovocp and entry 1 gives .ovocj in doExport.
     */
    String[] exportFilters;

    /**
     * Defaults let onCreate run when the intent has no extras; readIntentData overwrites the
     * launch-related fields.
     */
    public ObjConvPluginMgrActivity() {
        itemType = 12;
        requestCode = 10001;
        items = new ArrayList();
        pendingPath = "";
        needReset = false;
        selPluginName = "";
        adapter = null;
        plugins = null;
        pluginsChanged = false;
        exportFilters = new String[] {
                LangUtil.format("%s(*.ovocp;)", LangUtil.translate("\u5bf9\u8c61\u8f6c\u6362\u63d2\u4ef6")),
                LangUtil.format("%s[%s](*.ovocj;)", LangUtil.translate("\u5bf9\u8c61\u8f6c\u6362\u63d2\u4ef6"), LangUtil.translate("\u6587\u672c\u683c\u5f0f")) };
    }

    /**
     * Collects rootKind of every selected row in list order, i.e. plugin indices; returns an empty
     * list when nothing is selected.
     */
    private ArrayList getCheckedIds() {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            TreeNode node = (TreeNode) item;
            if (node.selected) {
                result.add((Integer)node.rootKind);
            }
        }
        return result;
    }

    /**
     * Chooses the import path from the file extension; any extension other than ovocj or ovocp is
     * ignored without a message.
     */
    private void importPluginFile(String path) {
        String ext = JNIOCommon.GetPathNameExt(path);
        if (ext.equals("ovocj")) {
            int[] countRef = new int[1];
            VcObjConvPlugin plugin = JNIOCommon.ObjConvPluginImportOvocj(DataUtils.utf8Bytes(path), countRef);
            // A count of zero or less from the native parser means the file could not be read, so
            // only an error message is shown.
            if (countRef[0] <= 0) {
                oFun.showMessage(this, LangUtil.translate("\u89e3\u6790\u5931\u8d25"));
            } else {
                // One plugin from an ovocj file goes to the settings screen first; the edited
                // result is saved in onActivityResult under requestCode.
                Bundle args = new Bundle();
                args.putSerializable("oObjConvPlugin", plugin);
                UiHelper.startActivityForResultWithExtras(this, ObjConvPluginSetActivity.class, requestCode, args);
            }
        } else if (ext.equals("ovocp")) {
            int[] countRef = new int[1];
            byte[] pathBytes = DataUtils.utf8Bytes(path);
            // Receives the id under which native code holds the parsed plugins; confirmImport
            // passes it back to SetObjConvPluginData.
            long[] importIdRef = new long[1];
            VcObjConvPlugin[] plugins = JNIOCommon.ObjConvPluginImportOvocp(pathBytes, countRef, importIdRef);
            if (countRef[0] <= 0) {
                oFun.showMessage(this, LangUtil.translate("\u89e3\u6790\u5931\u8d25"));
            } else {
                confirmImport(plugins, importIdRef[0], false);
            }
        }
    }

    /**
     * Fetches the plugins behind the launch import id and confirms them with mode true; ovocp file
     * imports use mode false.
     */
    private void loadPendingPlugins() {
        VcObjConvPlugin[] plugins = JNIOCommon.GetMsgObjConvPlugin(importId);
        confirmImport(plugins, importId, true);
    }

    /**
     * Does nothing for a null or empty array. Otherwise it lists the plugins as 1-based numbered
     * lines and asks for confirmation. For example, with plugins A and B where B already exists,
     * the text is "\n1: A\n2: B" and B's line gets a bracketed suffix.
     */
    private void confirmImport(VcObjConvPlugin[] plugins, final long importId, final boolean mode) {
        if (plugins != null) {
            if (plugins.length > 0) {
                final long fImportId = importId;
                final boolean fMode = mode;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < plugins.length; i++) {
                    sb.append(LangUtil.format("\n%d: %s", Integer.valueOf(i + 1), DataUtils.bytesToString(plugins[i].strName)));
                    // Index -1 is passed to FindObjConvPluginByName, so the name is checked
                    // against the stored plugins.
                    if (JNIOCommon.FindObjConvPluginByName(plugins[i].strName, -1)) {
                        sb.append(LangUtil.format("[%s]", LangUtil.translate("\u8986\u76d6")));
                    }
                }
                sb.append(LangUtil.format("\r\n\r\n%s", LangUtil.translate("\u786e\u5b9a\u8981\u5bfc\u5165\u5417\uff1f")));
                boolean[] resultFlags = new boolean[2];
                DialogInterface.OnClickListener confirmListener = (dialog, which) -> {
                    // resultFlags[1] reports whether the import was applied and resultFlags[0]
                    // whether anything changed; a non-null result array becomes the new list.
                    VcObjConvPlugin[] result = JNIOCommon.SetObjConvPluginData(fImportId, null, resultFlags, fMode, plugins.length);
                    if (!resultFlags[1]) {
                        // Leaving here skips refreshList, so the list and pluginsChanged keep
                        // their values.
                        return;
                    }
                    pluginsChanged = resultFlags[0];
                    if (result != null) {
                        this.plugins = result;
                    }
                    refreshList();
                };
                oFun.showConfirmDialog(
                        this,
                        LangUtil.translate("\u6e29\u99a8\u63d0\u793a"),
                        sb.toString(),
                        confirmListener,
                        LangUtil.translate("\u5bfc\u5165"));
            }
        }
    }

    /**
     * The flag is cleared before the native save, so each batch of changes is pushed once; when
     * nothing changed this does nothing.
     */
    private void commitPluginChanges() {
        if (pluginsChanged) {
            pluginsChanged = false;
            JNIOCommon.SetObjConvPlugin();
        }
    }

    /**
     * Checks canContinue first. With rows but none checked, it asks before sharing every row. With
     * some checked, it shares only those. Nothing is launched when makeFndMessage returns 0.
     */
    private void sharePlugins() {
        if (oFun.canContinue(this, false)) {
            if (items.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("\u6ca1\u6709\u4efb\u4f55\u6761\u76ee"));
            } else {
                ArrayList checkedIds = getCheckedIds();
                if (checkedIds.size() == 0) {
                    String confirmMsg = LangUtil.translate("\u60a8\u786e\u5b9a\u8981\u5206\u4eab\u6240\u6709\u6761\u76ee\u5417\uff1f");
                    final ObjConvPluginMgrActivity self = this;
                    oFun.showSimpleConfirm(this, null, confirmMsg, (dialog, which) -> {
                        // The index array is built when the user confirms, so it covers whatever
                        // rows exist at that moment: 3 rows give {0, 1, 2}.
                        int count = items.size();
                        int[] indices = new int[count];
                        for (int idx = 0; idx < count; idx++) {
                            indices[idx] = idx;
                        }
                        String[] msgHolder = new String[1];
                        long msgId = self.makeFndMessage(msgHolder, indices);
                        if (msgId != 0) {
                            FndSelectActivity.startWithMsg(self, msgId, msgHolder[0]);
                        }
                    });
                } else {
                    int[] indices = oFun.unboxIntArray((Integer[]) checkedIds.toArray(new Integer[0]));
                    String[] msgHolder = new String[1];
                    long msgId = makeFndMessage(msgHolder, indices);
                    if (msgId != 0) {
                        FndSelectActivity.startWithMsg(this, msgId, msgHolder[0]);
                    }
                }
            }
        }
    }

    /**
     * Static entry point for opening this screen on a pending import. An id of 0 only shows a
     * message. With launchNow false, nothing happens.
     */
    public static void launchImport(Activity activity, long importId, boolean launchNow) {
        if (importId == 0) {
            oFun.showMessage(activity, LangUtil.translate("\u6ca1\u6709\u53ef\u5bfc\u5165\u7684\u5bf9\u8c61"));
        } else if (launchNow) {
            Bundle args = new Bundle();
            args.putLong("objConvPluginListImport", importId);
            UiHelper.startActivityWithExtras(activity, ObjConvPluginMgrActivity.class, args);
        }
    }

    /**
     * Needs at least one checked row. After confirmation, a positive deleted count marks the list
     * as changed and reloads it from GetObjConvPlugin; refreshList then commits.
     */
    private void deleteSelected() {
        ArrayList selectedIds = getCheckedIds();
        if (selectedIds.size() == 0) {
            oFun.showMessage(this, LangUtil.translate("\u8bf7\u81f3\u5c11\u9009\u62e91\u4e2a\u6761\u76ee"));
        } else {
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                int deleted = JNIOCommon.DelObjConvPlugin(oFun.unboxIntArray((Integer[]) selectedIds.toArray(new Integer[0])));
                if (deleted > 0) {
                    pluginsChanged = true;
                    plugins = JNIOCommon.GetObjConvPlugin();
                    refreshList();
                }
            };
            oFun.showConfirmDialog(
                    this,
                    null,
                    LangUtil.translate("\u786e\u5b9a\u8981\u5220\u9664\u9009\u4e2d\u7684\u5bf9\u8c61\u8f6c\u6362\u63d2\u4ef6\u5417\uff1f"),
                    listener,
                    LangUtil.translate("\u662f"));
        }
    }

    /**
     * Picks the export path by selection. With none checked and 3 rows, it asks, then exports
     * {0,1,2} as ovocp. One checked row, or none checked with only 1 row, opens the format dialog.
     * Two or more checked rows export those rows as ovocp at once. onClick blocks the call when
     * there are no rows.
     */
    private void exportSelected() {
        ArrayList selectedIds = getCheckedIds();
        int size = selectedIds.size();
        // Computed before the branch, so the single-selection and multi-selection cases reuse the
        // same checked indices.
        int[] indices = oFun.unboxIntArray((Integer[]) selectedIds.toArray(new Integer[0]));
        if (size == 0 && items.size() >= 2) {
            String msg = LangUtil.translate("\u60a8\u786e\u5b9a\u8981\u5bfc\u51fa\u6240\u6709\u6761\u76ee\u5417\uff1f");
            oFun.showSimpleConfirm(this, null, msg, (dialog, which) -> {
                int count = items.size();
                int[] indices2 = new int[count];
                for (int i = 0; i < indices2.length; i++) {
                    indices2[i] = i;
                }
                doExport(indices2, 0);
            });
        } else if (size == 1 || size == 0 && items.size() == 1) {
            // Single plugin: let the user pick the export format
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                // The dialog position becomes the format; with nothing checked, the single row is
                // index 0.
                doExport(size == 1 ? indices : new int[] { 0 }, which);
                dialog.dismiss();
            };
            oFun.showListDialog(this, exportFilters, null, -1, listener);
        } else {
            doExport(indices, 0);
        }
    }

    /**
     * Format 0 gives .ovocp and any other value gives .ovocj. A single exported plugin offers its
     * name as the file name; several use a generic name.
     */
    private void doExport(int[] indices, int format) {
        String ext = format == 0 ? ".ovocp" : ".ovocj";
        String defaultName = LangUtil.translate("\u5bf9\u8c61\u8f6c\u6362\u63d2\u4ef6");
        if (indices.length == 1) {
            defaultName = ((TreeNode) items.get(indices[0])).description;
        }
        DialogUtils.showSaveFileDialog(this, defaultName, ext, (pathOrUri, displayName) -> {
            String path = pathOrUri;
            // The path chosen in the save dialog is UTF-8 encoded for native code, and the boolean
            // result picks the success or failure message.
            boolean ok = JNIOCommon.ObjConvPluginExport(indices, format, DataUtils.utf8Bytes(path));
            oFun.showMessage(this, LangUtil.translate(ok ? "\u64cd\u4f5c\u6210\u529f" : "\u64cd\u4f5c\u5931\u8d25"));
        });
    }

    /**
     * Native code fills resultRef and returns a string. A non-empty string is stored in outPath[0]
     * and the id is returned. Otherwise it returns 0 and leaves outPath untouched.
     */
    public long makeFndMessage(String[] outPath, int[] indices) {
        long[] resultRef = new long[1];
        String result = JNIOCommon.ObjConvPluginMakeListFndMsg(resultRef, indices);
        if (result != null && !result.isEmpty()) {
            outPath[0] = result;
            return resultRef[0];
        }
        return 0L;
    }

    /**
     * Saves pending changes first, then rebuilds every row from plugins, so selections are lost.
     * Each row shows number, name, mode (iMode above 0 picks one label) and type description.
     * adapter must already exist, which onCreate ensures before any call.
     */
    public void refreshList() {
        commitPluginChanges();
        items.clear();
        if ((plugins != null) && (plugins.length > 0)) {
            for (int i = 0; i < plugins.length; i++) {
                String desc = LangUtil.translate("\u5e8f\u53f7")
                        + ": "
                        + (i + 1)
                        + "\n"
                        + LangUtil.translate("\u540d\u79f0")
                        + ": "
                        + DataUtils.bytesToString(plugins[i].strName)
                        + "\n"
                        + LangUtil.translate("\u6a21\u5f0f")
                        + ": "
                        + LangUtil.translate(plugins[i].iMode > 0 ? "\u91cd\u5199" : "\u4fee\u6539")
                        + "\n"
                        + LangUtil.translate("\u7c7b\u578b")
                        + ": "
                        + DataUtils.bytesToString(JNIOCommon.GetObjConvPluginTypeDesc(plugins[i]));
                TreeNode node = new TreeNode(desc, itemType);
                // getCheckedIds relies on rootKind being the plugin index; description holds the
                // plain name used by doExport.
                node.rootKind = i;
                node.description = DataUtils.bytesToString(plugins[i].strName);
                node.index = 4096;
                node.userData = plugins[i];
                items.add(node);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that UiHelper does not handle (negative return) are processed here, and
        // only when they carry extras.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
            Bundle extras = UiHelper.getResultExtras(resultCode, data);
            if (extras != null) {
                // Writes the chosen value from "nSelect" into the row at position "iData" and
                // refreshes its display.
                if (requestCode == itemType) {
                    int newValue = extras.getInt("nSelect");
                    int index = extras.getInt("iData");
                    TreeNode node = (TreeNode) items.get(index);
                    if (node != null) {
                        node.valueIndex = newValue;
                        node.syncValue();
                        adapter.notifyDataSetChanged();
                    }
                } else if (requestCode == 21101) {
                    String path = extras.getString("strPath");
                    importPluginFile(path);
                } else if (requestCode == this.requestCode) {
                    // The plugin edited in ObjConvPluginSetActivity is saved with import id 0,
                    // mode false and count 1; flags behave as in confirmImport.
                    VcObjConvPlugin plugin = (VcObjConvPlugin) extras.getSerializable("oObjConvPlugin");
                    if (plugin != null) {
                        boolean[] flags = new boolean[2];
                        VcObjConvPlugin[] result = JNIOCommon.SetObjConvPluginData(0L, plugin, flags, false, 1);
                        if (flags[1]) {
                            pluginsChanged = flags[0];
                            if (result != null) {
                                plugins = result;
                            }
                            this.refreshList();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // With needReset set, the result returns bNeedReset and the selected plugin name to the
        // caller; otherwise the screen just closes.
        if (view == titleBar.leftButton) {
            if (needReset) {
                Bundle extras = new Bundle();
                extras.putBoolean("bNeedReset", true);
                extras.putString("strSelPluginName", selPluginName);
                UiHelper.finishOkWithExtras(this, extras);
            } else {
                finish();
            }
        } else if (view != bottomBar.buttonBack) {
            if (view == bottomBar.buttonOk) {
                // Request code 21101 is matched in onActivityResult to import the picked ovocp or
                // ovocj file.
                FileSelectActivity.startWithPatterns(
                        this,
                        new String[] { "ovocp", "ovocj" },
                        21101);
            } else if (view == bottomBar.buttonShareA) {
                if (items.isEmpty()) {
                    oFun.showMessage(this, LangUtil.translate("\u6ca1\u6709\u4efb\u4f55\u6761\u76ee"));
                } else {
                    exportSelected();
                }
            } else if (view == bottomBar.buttonShareB) {
                sharePlugins();
            }
        } else if (items.isEmpty()) {
            oFun.showMessage(this, LangUtil.translate("\u6ca1\u6709\u4efb\u4f55\u6761\u76ee"));
        } else {
            deleteSelected();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Intent data is read before the views are built, and the adapter is attached before any
     * import, because import results end in refreshList. Stored plugins load before a pending id
     * or path is imported, so a confirmed import updates the loaded list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentData();
        setContentView(ResourceIds3.layoutObjConvPluginMgr);
        listView = findViewById(ViewIds.listView);
        titleBar = new TopBarViews(this);
        bottomBar = new TrackSetViews(this);
        applyLabels();
        listView.setOnItemClickListener(this);
        titleBar.setClickListeners(this, false);
        bottomBar.setClickListener(this);
        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);
        plugins = JNIOCommon.GetDbObjConvPlugin();
        if (importId != 0) {
            loadPendingPlugins();
        }
        if (!pendingPath.isEmpty()) {
            importPluginFile(pendingPath);
        }
        // 8 is View.GONE; the third share button is not used on this screen.
        UiHelper.setVisibilityIfChanged(bottomBar.buttonShareC, 8);
        this.refreshList();
        // Back mirrors the left title button. When no reset is needed, the callback disables
        // itself and dispatches again so the default back handling runs.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (needReset) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("bNeedReset", true);
                    extras.putString("strSelPluginName", selPluginName);
                    UiHelper.finishOkWithExtras(ObjConvPluginMgrActivity.this, extras);
                } else {
                    this.setEnabled(false);
                    ObjConvPluginMgrActivity.this.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending changes are committed before FreeObjConvPlugin releases the native plugin data.
        commitPluginChanges();
        JNIOCommon.FreeObjConvPlugin();
    }

    /**
     * A tap only toggles selection, and only for plugin rows when AppUtils.checkAppReady passes;
     * other taps do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode node = (TreeNode) items.get(position);
            if (node != null) {
                int nodeType = node.code;
                LangUtil.discard(nodeType);
                if (AppUtils.checkAppReady(this)) {
                    if (nodeType == itemType) {
                        node.selected = !node.selected;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Missing extras fall back to 0, empty strings and false; a bundle that carries none of the
     * four values is logged.
     */
    void readIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            importId = extras.getLong("objConvPluginListImport", 0);
            pendingPath = extras.getString("strPath", "");
            selPluginName = extras.getString("strSelPluginName", "");
            needReset = extras.getBoolean("bNeedReset", false);
            if (importId == 0 && pendingPath.isEmpty() && selPluginName.isEmpty() && !needReset) {
                AppLog.logDetail(this, "InitBundleData data error");
            }
        }
    }

    void applyLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("\u5bf9\u8c61\u8f6c\u6362\u63d2\u4ef6\u7ba1\u7406"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("\u786e\u5b9a"));
        UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("\u5220\u9664"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("\u5bfc\u5165"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("\u5bfc\u51fa"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("\u5206\u4eab"));
    }
}
