/*
 * Lets the user move configuration sets between this device and the cloud: upload checked local
 * types, overwrite or merge checked cloud types into local settings, or delete checked types from
 * the cloud. Each operation is a chain. A confirm dialog fills localTypes or cloudTypes, one
 * native request goes out per type, and the reply delivered to onResult (group 646 for config
 * records, 648 for acknowledgements) triggers the next step until the index passes the count.
 * opMode holds the running operation and lastOpMode the finished one, so the list reload requested
 * at the end can show a completion status. The list shows local and cloud rows under separate
 * headers and uses the same TreeNode objects as localItems and cloudItems.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.Iterator;

public class CloudConfigMgrActivity extends BaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener, ResultCallback, Timer2.TimerListener {
    TextView titleView;
    TextView tipView;
    Button backButton;
    Button deleteButton;
    ListView listView;
    LinearLayout bottomLayout;
    Button overwriteCloudButton;
    Button mergeLocalButton;
    Button overwriteLocalButton;
    /**
     * Read from the bCompany extra and passed unchanged to every native request and callback
     * registration below.
     */
    boolean isCompany = false;
    /**
     * Rows handed to the adapter; refreshList refills it from localItems and cloudItems.
     */
    ArrayList displayList = new ArrayList();
    ItemListAdapter4 adapter = null;
    ArrayList cloudItems = new ArrayList();
    ArrayList localItems = new ArrayList();
    /**
     * Upload queue: localTypes holds the checked local types in list order, localCount how many
     * are filled, and localIndex the one in flight, starting at -1 so the first advance lands on
     * 0.
     */
    int localIndex = 0;
    int[] localTypes = null;
    int localCount = 0;
    /**
     * Cloud queue for download or delete, kept the same way as the upload queue.
     */
    int cloudIndex = 0;
    int[] cloudTypes = null;
    int cloudCount = 0;
    /**
     * 0 when idle, 1 upload, 2 overwrite local, 3 merge into local, 4 delete cloud; lastOpMode
     * keeps the finished mode until the next cloud listing arrives.
     */
    int opMode = 0;
    int lastOpMode = 0;
    /**
     * Set when a downloaded record of type 56 or 57 is saved; finishCloudOp then considers
     * redrawing and closing the screen.
     */
    boolean needsRefresh = false;
    public final int modeUpload;
    public final int modeOverwriteLocal;
    /**
     * languageChanged is set when type 57 is queued for download, and originalLanguage records the
     * saved language at that moment for comparison afterwards.
     */
    boolean languageChanged;
    int originalLanguage;

    public CloudConfigMgrActivity() {
        modeUpload = 1;
        modeOverwriteLocal = 2;
        languageChanged = false;
        originalLanguage = 0;
    }

    @Override
    public void onTick(Timer2 timer) {
        // Rebuilds the progress tip from the queue position: upload reads localTypes, download or
        // delete reads cloudTypes, and i3 selects the upload wording and is cleared for cloud
        // modes.
        int i = this.opMode;
        int i2 = 0;
        int i3 = 1;
        // The tip is hidden first and shown again only while an operation runs; when idle its text
        // is emptied.
        if (UiHelper.isVisible(this.tipView)) {
            this.tipView.setVisibility(View.GONE);
        }
        String str = "";
        if (i != 0) {
            if (this.opMode == 1) {
                int i4 = this.localIndex;
                if (i4 >= 0 && i4 < this.localCount) {
                    i2 = this.localTypes[i4];
                }
            } else if (i == 2 || i == 3 || i == 4) {
                int i5 = this.cloudIndex;
                if (i5 >= 0 && i5 < this.cloudCount) {
                    i2 = this.cloudTypes[i5];
                    i3 = 0;
                }
            }
            // An index outside its queue leaves the type at 0 and the text empty, though the tip
            // is still made visible.
            if (i2 != 0) {
                // Mode 4 appends the type name after a fixed delete prefix; other modes fill it
                // into the upload or download template and leave the second %s empty.
                str = "" + LangUtil.format("%s%s", i == 4 ? LangUtil.translate("正在删除云端") : LangUtil.fillPlaceholders(LangUtil.translate(i3 != 0 ? "正在上传%1" : "正在下载%1"), DateUtil.getSignObjTypeName(i2)), i == 4 ? DateUtil.getSignObjTypeName(i2) : "");
            }
            this.tipView.setVisibility(View.VISIBLE);
        }
        UiHelper.setTextIfChanged(this.tipView, str);
    }

    // Deletes the next selected cloud config; refreshes the list when all are done.
    void deleteNextCloud() {
        // Pre-increment moves past the type just acknowledged; from -1 the first call sends index
        // 0.
        int i = this.cloudIndex + 1;
        this.cloudIndex = i;
        if (i < this.cloudCount) {
            int i2 = this.cloudTypes[i];
            JNIOmClient.SendDelUserCfg(i2, this.isCompany);
            showStatus(this.opMode, i2);
        }
        // Reached after the last acknowledgement, or at once for an empty queue; type 0 asks for
        // the cloud listing, whose reply re-enables the buttons and shows the completion text from
        // lastOpMode.
        if (this.cloudIndex >= this.cloudCount) {
            this.lastOpMode = this.opMode;
            this.opMode = 0;
            JNIOmClient.SendGetUserCfg(0, this.isCompany);
            showStatus(-2, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Cleared on every click; the confirm callback of startCloudOp runs later and may set it
        // again.
        this.languageChanged = false;
        if (view == this.backButton) {
            finish();
        } else if (view == this.deleteButton) {
            startCloudOp(4);
        } else if (view == this.overwriteCloudButton) {
            // Upload needs at least one checked local row; with none, a message is shown and
            // nothing is queued.
            ArrayList arrayList = this.localItems;
            if (arrayList != null) {
                final int size = arrayList.size();
                if (size != 0) {
                    final int countChecked = countChecked(this.localItems);
                    if (countChecked == 0) {
                        oFun.showTitledMessage(this, null, LangUtil.translate("请选择要同步的本地配置项"));
                        return;
                    }
                    String translate = LangUtil.translate(countChecked == 0 ? "确定要上传所有本地配置吗？" : "确定要上传选中的本地配置吗？");
                    // The callback copies rootKind of each checked row in list order; e.g. with
                    // rows 0 and 3 checked, localTypes starts 43, 42 and localCount is 2.
                    oFun.showConfirmDialog(this, null, translate, (dialog, which) -> {
                        this.localCount = 0;
                        this.localTypes = new int[size];
                        for (int i = 0; i < size; i++) {
                            if (countChecked == 0 || ((TreeNode) this.localItems.get(i)).selected) {
                                this.localTypes[this.localCount++] = ((TreeNode) this.localItems.get(i)).rootKind;
                            }
                        }
                        this.localIndex = -1;
                        this.opMode = 1;
                        setButtonsEnabled(false);
                        // Only the first request is sent here; replies in onResult drive the
                        // remaining steps.
                        uploadNextLocal();
                    });
                }
            }
        } else if (view == this.mergeLocalButton) {
            startCloudOp(3);
        } else if (view == this.overwriteLocalButton) {
            startCloudOp(2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!loadIntentArgs()) {
            finish();
            return;
        }
        setContentView(LayoutIds.cloudConfigMgr);
        this.titleView = (TextView) findViewById(ViewIds.titleText);
        this.tipView = (TextView) findViewById(ViewIds.tipText);
        this.backButton = (Button) findViewById(ViewIds.backButton);
        this.deleteButton = (Button) findViewById(ViewIds.deleteButton);
        this.listView = (ListView) findViewById(ViewIds.configList);
        this.bottomLayout = (LinearLayout) findViewById(ViewIds.bottomLayout);
        this.overwriteCloudButton = (Button) findViewById(ViewIds.overwriteCloudButton);
        this.mergeLocalButton = (Button) findViewById(ViewIds.mergeLocalButton);
        this.overwriteLocalButton = (Button) findViewById(ViewIds.overwriteLocalButton);
        setTexts();
        // 0 is View.VISIBLE.
        UiHelper.setVisibilityIfChanged(this.deleteButton, 0);
        this.backButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        UiHelper.setVisibilityIfChanged(this.mergeLocalButton, 0);
        UiHelper.setVisibilityIfChanged(this.overwriteLocalButton, 0);
        this.overwriteCloudButton.setOnClickListener(this);
        this.mergeLocalButton.setOnClickListener(this);
        this.overwriteLocalButton.setOnClickListener(this);
        this.adapter = new ItemListAdapter4(this, this.displayList);
        this.listView.setAdapter(this.adapter);
        buildLocalItems();
        // Replies for groups 646 and 648 are routed to onResult; onDestroy unregisters the same
        // pair.
        OmCmdCallback.SetCmdCallbackExt(646, true, 0, this, this.isCompany);
        OmCmdCallback.SetCmdCallbackExt(648, true, 0, this, this.isCompany);
        // Buttons stay disabled until the first cloud listing reply, because the cloud operations
        // depend on cloudItems.
        setButtonsEnabled(false);
        JNIOmClient.SendGetUserCfg(0, this.isCompany);
        showStatus(-2, 0);
        // Local rows show at once; cloud rows appear when the listing reply calls refreshList.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OmCmdCallback.SetCmdCallbackExt(646, false, 0, this, this.isCompany);
        OmCmdCallback.SetCmdCallbackExt(648, false, 0, this, this.isCompany);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (adapterView == this.listView) {
            // Rows are shared with localItems and cloudItems, so flipping selected changes what
            // the next operation queues; header rows toggle too but are never counted.
            TreeNode treeNode = (TreeNode) this.displayList.get(i);
            if (treeNode == null) {
                return;
            }
            LangUtil.discard(treeNode.title);
            treeNode.selected = !treeNode.selected;
            this.adapter.notifyDataSetChanged();
        }
    }

    // Downloads the next selected cloud config; applies the result when all are done.
    void finishCloudOp() {
        // Called once to send the first download and then again after each saved reply in
        // onResult.
        int i = this.cloudIndex + 1;
        this.cloudIndex = i;
        if (i < this.cloudCount) {
            int i2 = this.cloudTypes[i];
            JNIOmClient.SendGetUserCfg(i2, this.isCompany);
            showStatus(this.opMode, i2);
        }
        // After the last type, settings are applied and the cloud list is requested again.
        if (this.cloudIndex >= this.cloudCount) {
            this.lastOpMode = this.opMode;
            this.opMode = 0;
            JNIOmClient.SendGetUserCfg(0, this.isCompany);
            showStatus(-2, 0);
            oFun.applyUserConfig();
            // Continues only after a saved 56 or 57, and then only if the map view reports a
            // refresh or a language change is pending; otherwise the screen stays open.
            if (this.needsRefresh && (MapFunctions.refreshMapView() || this.languageChanged)) {
                if (this.languageChanged) {
                    int cfgInt = DateUtil.getCfgInt("Omap_Language", 0);
                    // Language work is skipped when the stored value equals the one recorded
                    // before the download.
                    if (cfgInt != this.originalLanguage) {
                        LangUtil.setLanguage(this, cfgInt);
                        JNIOMapSrv.initOmapFont(StoragePaths.getFilesPath(this), true);
                        JNIOmClient.RedrawAllMap();
                        aldadorMapActivity ovitalmapactivity = ActivityHolder.mainActivity;
                        if (ovitalmapactivity != null) {
                            ovitalmapactivity.refreshTexts();
                        }
                    }
                }
                // Closes with an OK result after the done message.
                oFun.showMessage(this, LangUtil.translate("同步完成"));
                UiHelper.finishWithOkExtras(this, null);
            }
        }
    }

    // Uploads the next selected local config; types 56 and 57 are fetched first and sent as JSON.
    void uploadNextLocal() {
        int i = this.localIndex + 1;
        this.localIndex = i;
        if (i < this.localCount) {
            int i2 = this.localTypes[i];
            showStatus(this.opMode, i2);
            // The fetched reply is checked in onResult against localTypes[localIndex] before the
            // JSON upload, and that upload's 648 acknowledgement returns here.
            if (i2 == 57 || i2 == 56) {
                JNIOmClient.SendGetUserCfg(i2, this.isCompany);
            } else {
                // Other types are sent directly; their 648 acknowledgement calls this method for
                // the next one.
                JNIOmClient.SendSetUserCfg(i2, this.isCompany);
            }
        }
        if (this.localIndex >= this.localCount) {
            this.lastOpMode = this.opMode;
            this.opMode = 0;
            JNIOmClient.SendGetUserCfg(0, this.isCompany);
            showStatus(-2, 0);
        }
    }

    @Override
    public void onResult(NativeHandle nativeHandle) {
        // Group selects the reply kind: 646 carries config records, 648 acknowledges a set or
        // delete.
        int i = nativeHandle.group;
        int i2 = nativeHandle.kind;
        int i3 = nativeHandle.subKind;
        int i4 = nativeHandle.slotCount;
        long j = nativeHandle.nativePtr;
        LangUtil.discard(Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Long.valueOf(j), Integer.valueOf(i4));
        // GetUserCfgByMsg writes the message's config type into iArr[0]; 0 is handled as the full
        // cloud listing.
        int[] iArr = new int[1];
        if (i != 646) {
            if (i != 648) {
                return;
            }
            // An acknowledgement advances the upload chain in mode 1 and the delete chain
            // otherwise.
            if (this.opMode == 1) {
                uploadNextLocal();
                return;
            } else {
                deleteNextCloud();
                return;
            }
        }
        VcUserCfgExt[] GetUserCfgByMsg = JNIOCommon.GetUserCfgByMsg(iArr, nativeHandle.nativePtr, nativeHandle.slotCount);
        // A null result returns before refreshList.
        if (GetUserCfgByMsg == null) {
            return;
        }
        int i5 = iArr[0];
        if (i5 != 0) {
            int i6 = this.opMode;
            if (i6 != 2 && i6 != 3) {
                if (i6 == 1) {
                    int i7 = this.localIndex;
                    // The fetched type must be the one in flight and the first record, if any,
                    // must match it; otherwise the upload stops with buttons re-enabled and an
                    // error status.
                    if (i7 < this.localCount && this.localTypes[i7] == i5 && (GetUserCfgByMsg.length == 0 || GetUserCfgByMsg[0].iType == i5)) {
                        JNIOmClient.SendSetUserCfgForJson(iArr[0], nativeHandle.nativePtr, nativeHandle.slotCount, this.isCompany);
                    } else {
                        this.opMode = 0;
                        setButtonsEnabled(true);
                        showStatus(-1, 0);
                        oFun.showMessage(this, LangUtil.translate("未知错误"));
                    }
                }
            } else {
                // true overwrites local data (mode 2), false merges (mode 3); every record in the
                // reply is saved before the next type is requested.
                boolean z2 = this.opMode == 2;
                for (VcUserCfgExt vcUserCfgExt : GetUserCfgByMsg) {
                    JNIOCommon.SaveUserCfgInfo(vcUserCfgExt.lpsm, vcUserCfgExt.iType, z2);
                    int i8 = vcUserCfgExt.iType;
                    if (i8 == 56 || i8 == 57) {
                        this.needsRefresh = true;
                    }
                }
                finishCloudOp();
            }
        } else {
            // Listing reply: cloudItems is rebuilt from scratch, so earlier ticks are lost and
            // every row starts checked.
            this.cloudItems.clear();
            for (VcUserCfgExt vcUserCfgExt2 : GetUserCfgByMsg) {
                int i9 = vcUserCfgExt2.iType;
                // Type 56 is left out on pads, matching buildLocalItems.
                if (!AppSettings.isPad || i9 != 56) {
                    int size = this.cloudItems.size();
                    StringBuilder sb = new StringBuilder();
                    sb.append(LangUtil.translate("配置类型"));
                    sb.append(": ");
                    sb.append(DateUtil.getSignObjTypeName(i9));
                    sb.append("\n");
                    sb.append(LangUtil.translate("配置大小"));
                    sb.append(": ");
                    sb.append(JNIOCommon.hfmtbytes(vcUserCfgExt2.nLen));
                    sb.append("\n");
                    sb.append(LangUtil.translate("修改时间"));
                    sb.append(": ");
                    sb.append(DateUtil.formatDateTime(vcUserCfgExt2.tmModify, "yyyy-mm-dd hh:mi:ss"));
                    TreeNode treeNode = new TreeNode(sb.toString(), 2);
                    // style is the row's position within cloudItems; rootKind is the type that
                    // startCloudOp later queues.
                    treeNode.index = 131072;
                    treeNode.userData = vcUserCfgExt2;
                    treeNode.selected = true;
                    treeNode.style = size;
                    treeNode.rootKind = i9;
                    this.cloudItems.add(treeNode);
                }
            }
            // While an operation runs, the listing only updates the rows.
            if (this.opMode == 0) {
                setButtonsEnabled(true);
                int i10 = this.lastOpMode;
                // With no finished operation, -999 matches no case in showStatus and clears the
                // tip; after an upload, lastOpMode 1 shows the upload-finished text.
                if (i10 == 0) {
                    i10 = -999;
                }
                showStatus(i10, 0);
                this.lastOpMode = 0;
            }
        }
        refreshList();
    }

    int countChecked(ArrayList arrayList) {
        // Counts nodes whose selected flag is set; every element must be a TreeNode.
        Iterator it = arrayList.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (((TreeNode) it.next()).selected) {
                i++;
            }
        }
        return i;
    }

    boolean loadIntentArgs() {
        // Missing extras leave isCompany false.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return true;
        }
        this.isCompany = extras.getBoolean("bCompany");
        return true;
    }

    void setTexts() {
        UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("云端配置管理"));
        UiHelper.setTextIfChanged(this.deleteButton, LangUtil.translate("删除云端配置"));
        UiHelper.setTextIfChanged(this.overwriteCloudButton, LangUtil.translate("本地覆盖到云端"));
        UiHelper.setTextIfChanged(this.overwriteLocalButton, LangUtil.translate("云端覆盖到本地"));
        UiHelper.setTextIfChanged(this.mergeLocalButton, LangUtil.translate("云端合并到本地"));
    }

    void startCloudOp(int i) {
        ArrayList arrayList = this.cloudItems;
        if (arrayList == null) {
            return;
        }
        // Nothing happens until the cloud listing has produced rows.
        final int size = arrayList.size();
        if (size == 0) {
            return;
        }
        final int countChecked = countChecked(this.cloudItems);
        // At least one cloud row must be checked; the message names delete or sync depending on
        // the mode.
        if (countChecked == 0) {
            oFun.showMessage(this, LangUtil.translate(i == 4 ? "请选择要删除的云端配置项" : "请选择要同步的云端配置项"));
            return;
        }
        String translate3 = LangUtil.translate(countChecked == 0 ? "确定要下载所有云端配置吗？" : "确定要下载选中的云端配置吗？");
        String translate;
        // Mode 2 warns that matching local config is cleared; any other mode gets the merge
        // warning, which only the download message uses.
        if (i == 2) {
            translate = LangUtil.translate("覆盖操作将会清空本地对应的配置");
        } else {
            translate = LangUtil.translate("合并操作将会替换本地已有的配置");
        }
        String format = LangUtil.format("%s\n%s: %s", translate3, LangUtil.translate("注意"), translate);
        String message;
        // Delete uses its own confirmation with an irreversible-action warning.
        if (i == 4) {
            if (countChecked == 0) {
                message = LangUtil.format("%s\n%s", LangUtil.translate("确定要删除所有的云端配置吗？"), LangUtil.translate("注意: 该操作不可恢复"));
            } else {
                message = LangUtil.format("%s\n%s", LangUtil.translate("确定要删除选中的云端配置吗？"), LangUtil.translate("注意: 该操作不可恢复"));
            }
        } else {
            message = format;
        }
        oFun.showConfirmDialog(this, null, message, (dialog, which) -> {
            this.cloudCount = 0;
            this.cloudTypes = new int[size];
            for (int i3 = 0; i3 < size; i3++) {
                if (countChecked == 0 || ((TreeNode) this.cloudItems.get(i3)).selected) {
                    int i4 = ((TreeNode) this.cloudItems.get(i3)).rootKind;
                    // Queuing type 57 for download records the saved language now, so
                    // finishCloudOp can tell whether it changed.
                    if (i4 == 57 && i != 4) {
                        this.languageChanged = true;
                        this.originalLanguage = LangUtil.getSavedLanguage(this);
                    }
                    this.cloudTypes[this.cloudCount++] = i4;
                }
            }
            this.cloudIndex = -1;
            this.opMode = i;
            setButtonsEnabled(false);
            // Delete starts deleteNextCloud; modes 2 and 3 start finishCloudOp, which sends the
            // first download.
            if (i != 2 && i != 3) {
                deleteNextCloud();
                return;
            }
            finishCloudOp();
        });
    }

    void setButtonsEnabled(boolean z) {
        // The back button is not included, so the screen can still be left during an operation.
        UiHelper.setEnabledIfChanged(this.overwriteCloudButton, z);
        UiHelper.setEnabledIfChanged(this.mergeLocalButton, z);
        UiHelper.setEnabledIfChanged(this.overwriteLocalButton, z);
        UiHelper.setEnabledIfChanged(this.deleteButton, z);
    }

    void buildLocalItems() {
        // Fixed set and order of local config types offered for upload.
        int[] iArr = {43, 37, 36, 42, 35, 44, 45, 56, 57};
        for (int i = 0; i < 9; i++) {
            int i2 = iArr[i];
            // On pads type 56 is skipped, and style keeps the array position, so 57 gets style 8
            // there, not 7.
            if (!AppSettings.isPad || i2 != 56) {
                String signObjTypeName = DateUtil.getSignObjTypeName(i2);
                TreeNode treeNode = new TreeNode(signObjTypeName, 1);
                treeNode.index = 131072;
                treeNode.selected = true;
                treeNode.style = i;
                treeNode.rootKind = i2;
                this.localItems.add(treeNode);
            }
        }
    }

    void showStatus(int i, int i2) {
        // A nonzero type gives an in-progress text; type 0 with a positive mode gives that mode's
        // finished text.
        String signObjTypeName = i2 != 0 ? DateUtil.getSignObjTypeName(i2) : null;
        String str = "";
        // Negative codes: -1 error, -2 refreshing; any other negative value leaves the text empty.
        if (i == 0) {
            str = LangUtil.translate("完成");
        } else if (i == -1) {
            str = LangUtil.translate("未知错误");
        } else if (i == -2) {
            str = LangUtil.translate("正在刷新");
        } else if (i > 0) {
            if (signObjTypeName != null) {
                if (i == 1) {
                    str = LangUtil.fillPlaceholders(LangUtil.translate("正在上传%1"), signObjTypeName);
                } else if (i == 2 || i == 3) {
                    str = LangUtil.fillPlaceholders(LangUtil.translate("正在下载%1"), signObjTypeName);
                } else if (i == 4) {
                    str = LangUtil.fillPlaceholders(LangUtil.translate("正在删除%1"), signObjTypeName);
                }
            } else if (i == 1) {
                str = LangUtil.translate("上传完成");
            } else if (i == 2 || i == 3) {
                str = LangUtil.translate("下载完成");
            } else if (i == 4) {
                str = LangUtil.translate("删除完成");
            }
            // Visibility is forced only for modes 1 to 4; other codes change the text but keep the
            // current visibility.
            if (i == 1 || i == 2 || i == 3 || i == 4) {
                this.tipView.setVisibility(View.VISIBLE);
            }
        }
        UiHelper.setTextIfChanged(this.tipView, str);
    }

    public void refreshList() {
        // Order: local header, local rows, blank spacer, cloud header, cloud rows; headers and
        // spacer use kind -1.
        this.displayList.clear();
        TreeNode treeNode = new TreeNode(LangUtil.translate("本地配置"), -1);
        this.displayList.add(treeNode);
        ArrayList arrayList = this.localItems;
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                // The node objects themselves are added, so taps on the list update localItems and
                // cloudItems.
                this.displayList.add(it.next());
            }
        }
        TreeNode treeNode2 = new TreeNode("", -1);
        this.displayList.add(treeNode2);
        TreeNode treeNode3 = new TreeNode(LangUtil.translate("云端配置"), -1);
        this.displayList.add(treeNode3);
        ArrayList arrayList2 = this.cloudItems;
        if (arrayList2 != null) {
            Iterator it2 = arrayList2.iterator();
            while (it2.hasNext()) {
                this.displayList.add(it2.next());
            }
        }
        this.adapter.notifyDataSetChanged();
    }
}
