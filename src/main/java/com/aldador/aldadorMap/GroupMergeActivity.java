/*
 * Lets the user pick a main folder and a list of other folders to merge into it, then runs the
 * merge through JNIOMapSrv.MergeMainItemTreeGroup. The ArrayList items holds one TreeNode per
 * folder to merge, with the folder id in sortOrder, and the int array mergeIds mirrors those ids
 * in the same order. Folders enter the list through a selection activity result or the launch
 * intent, and addFolders appends them. Deletion and main-folder swaps rebuild or patch both
 * structures, and refreshItemTexts renumbers the rows after every change. Choosing the main folder
 * goes through another activity, and its result lands in onActivityResult.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupMergeActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener {
    TextView titleView;
    Button backButton;
    Button mergeButton;
    ListView listView;
    TrackSetViews toolbar;

    TextView mainLabel;
    TextView mainHint;
    TextView setMainLabel;
    TextView mainValue;
    TextView mergeLabel;
    TextView optionsHint;
    SlipButton removeDuplicateSwitch;
    TextView removeDuplicateLabel;
    TextView keepTypeLabel;
    Button setMainButton;
    Button keepTypeButton;

    /**
     * Id of the main folder; 0 means none is set, which blocks the merge and disables the master
     * filtering in addFolders.
     */
    int masterId;
    /**
     * Request codes that onActivityResult uses to tell the main-folder picker apart from the
     * multi-object picker.
     */
    final int groupSelRequest = 10001;
    final int objSelRequest = 100002;

    /**
     * At most one dialog exists at a time: showProgress returns early while this is non-null, and
     * dismissProgress clears it.
     */
    CommandProgressDialog progressDialog = null;
    /**
     * Folder ids to merge, kept in the same order as items so that replaceItem can update the slot
     * at an item's index; null when the list is empty.
     */
    int[] mergeIds = null;
    /**
     * Number of nodes added by the latest addFolders call, read by the posted tip.
     */
    int mergeCount = 0;

    String[] keepTypeNames = new String[]{
            LangUtil.translate("保留第一个"),
            LangUtil.translate("保留最后一个")};
    /**
     * Index into keepTypeNames, 0 or 1; onClick maps it to merge type 1 or 2.
     */
    int keepTypeIndex = 0;

    ArrayList items = new ArrayList();
    OptionListAdapter adapter = null;

    int[] initialIds = null;
    int mergeMode = 0;
    final int itemType = 101;

    /**
     * Picks one of two messages. Only a nonzero count where every offered folder was added gets
     * the short form; anything else also reports ignored folders. For example, 3 added out of 5
     * reports 3 added and 2 ignored, and 0 of 0 reports 0 and 0.
     */
    private void showAddResult(int addCount, int totalCount) {
        if (addCount > 0 && addCount == totalCount) {
            String tip = LangUtil.translateWithArg("奥维对象", "新加%1个文件夹");
            tip = LangUtil.fillPlaceholders(tip, addCount);
            oFun.showMessage(this, null, tip);
        } else {
            String tip = LangUtil.translateWithArg("奥维对象", "新加%1个文件夹,忽略%2个文件夹");
            tip = LangUtil.fillPlaceholders(tip, addCount, totalCount - addCount);
            oFun.showMessage(this, null, tip);
        }
    }

    /**
     * Appends folderIds that are not already listed to the merge list. Called on the main thread,
     * after picking objects and from onCreate. The progress dialog is dismissed
     * on every path.
     */
    private void addFolders(final int[] folderIds, final boolean bShowTip) {
        // An empty or null selection still dismisses the progress dialog and reports zero when
        // tips are on.
        if (folderIds == null || folderIds.length == 0) {
            dismissProgress();
            if (bShowTip) {
                showAddResult(0, 0);
            }
            return;
        }

        int[] newIds;
        if (mergeIds == null) {
            // The first batch is held directly as mergeIds, so assignment shares the caller's
            // array rather than copying it.
            mergeIds = folderIds;
            newIds = folderIds;
        } else {
            // keep only the ids that are not in the merge list yet
            newIds = oFun.toIntArray(oFun.arrayExcept(oFun.toIntegerArray(folderIds), oFun.toIntegerArray(mergeIds)));
            if (newIds == null || newIds.length == 0) {
                dismissProgress();
                if (bShowTip) {
                    // Every incoming id was already listed, so the tip reports all of them as
                    // ignored.
                    showAddResult(0, folderIds.length);
                }
                return;
            }
            Integer[] currentIds = oFun.toIntegerArray(mergeIds);
            Integer[] merged = oFun.arrayConcat(currentIds, oFun.toIntegerArray(newIds));
            mergeIds = oFun.toIntArray(merged);
        }

        if (mergeIds == null) {
            dismissProgress();
            return;
        }

        // The main folder may not also be merged into itself, so its id is removed from mergeIds.
        // The stream filter needs API 24, and older devices use the helper instead.
        if (masterId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mergeIds = Arrays.stream(mergeIds).filter(id -> id != masterId).toArray();
            } else {
                mergeIds = oFun.removeValue(mergeIds, masterId);
            }
        }

        mergeCount = 0;
        // Nodes are built from newIds with the same master skip, which keeps items aligned with
        // mergeIds.
        for (int folderId : newIds) {
            if (folderId == masterId) {
                continue;
            }
            String folderName = MapFunctions.getObjName(folderId, null);

            // Row type 101. The description holds the folder name and sortOrder holds the folder
            // id, which rebuildMergeIds and the set-main action read back.
            TreeNode node = new TreeNode("", 101);
            node.index = 1;
            node.description = folderName;
            node.sortOrder = folderId;
            mergeCount++;
            items.add(node);
        }

        // UI updates are posted to the main thread.
        ThreadUtil.runOnMain(() -> {
            refreshItemTexts();
            if (bShowTip) {
                showAddResult(mergeCount, folderIds.length);
            }
        });

        // This runs after the tip has been posted, so the dismissal is queued after it.
        dismissProgress();
    }

    /**
     * The keep-type button and its label are enabled only while duplicate removal is switched on,
     * since the keep choice only matters then.
     */
    private void updateButtonStates() {
        boolean enableOptions = removeDuplicateSwitch.isChecked();
        UiHelper.setButtonEnabled(keepTypeButton, enableOptions);
        UiHelper.setViewEnabled(keepTypeLabel, removeDuplicateSwitch.isChecked());
    }

    /**
     * Rewrites every row title with a 1-based sequence number and the folder name, so numbering
     * closes up after removals. It then notifies the adapter, which must already exist.
     */
    public void refreshItemTexts() {
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                TreeNode node = (TreeNode) items.get(i);
                String order = LangUtil.translate("序号");
                node.title = order + ": " + (i + 1) + "\n"
                        + LangUtil.translateWithArg("奥维对象", "文件夹名称") + ": " + node.description;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts newFolderId in the slot at index and returns 1. Returns -1 for a bad index, and -2 if
     * the folder item fails the type-30 check. An id of 0, or one not found in the tree, instead
     * removes the row and returns 1.
     */
    int replaceItem(int index, int newFolderId) {
        if (index < 0 || index >= items.size()) {
            return -1;
        }

        // The object tree stays locked while the item is read, and every path after this point
        // unlocks it before returning.
        JNIOMapSrv.LockObj(true);
        VcObjItem folderItem = JNIOMapSrv.GetObjItemFromTree(newFolderId, false);
        if (newFolderId == 0 || folderItem == null) {
            JNIOMapSrv.UnLockObj(true);
            items.remove(index);
            rebuildMergeIds();
            refreshItemTexts();
            return 1;
        }

        // Type 30 is the same object type the add picker is restricted to, so only items of that
        // type can be swapped in.
        if (!JNIOCommon.IsObjItemBufTypeOk(folderItem.lpThis, 30)) {
            JNIOMapSrv.UnLockObj(true);
            return -2;
        }

        // The mergeIds slot is patched in place, which relies on the index alignment between
        // mergeIds and items.
        mergeIds[index] = newFolderId;

        TreeNode node = (TreeNode) items.get(index);
        node.sortOrder = newFolderId;
        byte[] folderNameBytes = JNIOMapSrv.GetObjItemObjName(folderItem.lpThis, 0);
        node.description = com.aldador.aldadorMap.DataUtils.bytesToString(folderNameBytes);

        JNIOMapSrv.UnLockObj(true);
        refreshItemTexts();
        return 1;
    }

    /**
     * The message is shown with a "please wait" suffix appended.
     */
    void showProgress(String message) {
        if (progressDialog != null) {
            return;
        }
        progressDialog = oFun.showProgressDialog(this,
                LangUtil.format("%s, %s ...", message, LangUtil.translate("请稍候")),
                null);
    }

    @Override
    public void onSlipChanged(View view, boolean checkState) {
        // Only the duplicate-removal switch affects other controls.
        if (view == removeDuplicateSwitch) {
            updateButtonStates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled here only when the shared dispatcher returns a negative value.
        if (UiHelper.dispatchActivityResult(this, requestCode, resultCode, data) < 0) {
            BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
            if (bundle == null)
                return;

            if (requestCode != groupSelRequest) {
                if (requestCode == objSelRequest) {
                    showProgress(LangUtil.translate("正在加载数据"));
                    // Loading is posted to the main thread; addFolders dismisses the progress dialog
                    // when done.
                    ThreadUtil.runOnMain(() -> addFolders(MapObjSelActivity.selectedIds, true));
                }
                return;
            }

            int selectedFolderId = bundle.getInt("idGroupSel");
            if (selectedFolderId == 0)
                return;

            // A folder already queued for merging cannot also become the main folder, so the user
            // gets a message and masterId stays unchanged.
            if (mergeIds != null && JNIOCommon.IsDwordInList(selectedFolderId, mergeIds, mergeIds.length)) {
                String tip = LangUtil.translateWithArg("奥维对象", "操作已被忽略。文件夹已存在于被合并的列表中。");
                oFun.showMessage(this, null, tip);
            } else if (!MapFunctions.setObjItemNameToView(mainValue, selectedFolderId)) {
                // The main folder id is updated only when setObjItemNameToView returns false.
                masterId = selectedFolderId;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == mergeButton) {
            String errorMsg = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translateWithArg("奥维对象", "文件夹合并"));
            // The VIP check runs first, then the check for a main folder and at least one folder
            // to merge.
            if (!oFun.checkVip(this, errorMsg)) {
                return;
            }
            if (masterId == 0 || mergeIds == null || mergeIds.length == 0) {
                // The message names whichever part is missing, and a missing main folder is
                // reported first.
                String errorText = (masterId == 0) ? "请设置主文件夹" : "请设置被合并子文件夹";
                oFun.showMessage(this, null, LangUtil.translateWithArg("奥维对象", errorText));
                return;
            }

            boolean bUniqueOnly = removeDuplicateSwitch.isChecked();
            // keepTypeIndex 0 maps to merge type 1 and index 1 maps to merge type 2. The choice is
            // passed along with the duplicate-removal flag.
            int mergeType = 1;
            if (keepTypeIndex == 1) {
                mergeType = 2;
            }
            mergeMode = mergeType;
            int result = JNIOMapSrv.MergeMainItemTreeGroup(masterId, mergeIds, mergeMode, bUniqueOnly, true);
            // -3 gets a specific message about folders that contain one another. Any other
            // negative result gets a generic failure message.
            if (result == -3) {
                String errorTip = "无法合并，存在包含关系。\n"
                        + "请检查是否存在同时选中文件夹及其子文件夹的情况。";
                oFun.showMessage(this, null, errorTip);
                return;
            } else if (result < 0) {
                oFun.showMessage(this, null, "操作失败：未知错误");
                return;
            }

            // The form is reset only after the user confirms the success dialog. It clears the
            // master, the ids and the rows, then redraws the map.
            DialogInterface.OnClickListener okClickListener = (dialog, which) -> {
                masterId = 0;
                mergeIds = null;
                removeDuplicateSwitch.setCheck(false);
                UiHelper.setText(mainValue, "");
                items.clear();
                adapter.notifyDataSetChanged();
                JNIOmClient.RedrawAllMap();
            };
            oFun.showMessageWithButton(this, null, LangUtil.translate("操作成功"), okClickListener, LangUtil.translate("确定"));
        } else if (view == toolbar.buttonBack) {
            // 添加
            Bundle bundle = new Bundle();
            // Opens the multi-select object picker limited to type 30. Its result arrives under
            // objSelRequest.
            bundle.putInt("idObjType", 30);
            bundle.putBoolean("bSelMore", true);
            bundle.putInt("iCompFav", 0);
            UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, objSelRequest, bundle);
        } else if (view == toolbar.buttonOk) {
            // 全选
            for (Object obj : items) {
                TreeNode node = (TreeNode) obj;
                node.selected = true;
            }
            adapter.notifyDataSetChanged();
        } else if (view == toolbar.buttonShareA) {
            // 反选
            for (Object obj : items) {
                ((TreeNode) obj).selected = !((TreeNode) obj).selected;
            }
            adapter.notifyDataSetChanged();
        } else if (view == toolbar.buttonShareB) {
            // 删除
            if (countSelected() < 1) {
                oFun.showToast(this, LangUtil.translate("您没有选择任何条目"));
            } else {
                DialogInterface.OnClickListener deleteConfirmListener = (dialog, which) -> {
                    // The loop runs backwards so that removing a row does not shift the rows still
                    // to be checked. mergeIds is rebuilt from the remaining rows afterwards.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        TreeNode node = (TreeNode) items.get(i);
                        if (node.selected) {
                            items.remove(i);
                        }
                    }
                    rebuildMergeIds();
                    refreshItemTexts();
                };
                oFun.showConfirm(this, null, LangUtil.translate("确定要删除选中的条目吗？"), deleteConfirmListener);
            }
        } else if (view == toolbar.buttonShareC) {
            // 设为主文件夹
            int count = items.size();
            if (count == 0) {
                oFun.showToast(this, LangUtil.translateWithArg("奥维对象", "请先添加文件夹"));
                return;
            }
            // Exactly one row must be selected, because the swap below works on a single index.
            if (countSelected() != 1) {
                oFun.showToast(this, LangUtil.translate("请选择单个条目"));
                return;
            }

            int selectedIndex = -1;
            for (int i = count - 1; i >= 0; i--) {
                TreeNode node = (TreeNode) items.get(i);
                if (node.selected) {
                    selectedIndex = i;
                }
            }

            if (selectedIndex != -1) {
                // Swaps roles. The selected folder becomes the main folder, and the old main
                // folder takes its row. For example, with master 7 and row 2 holding 12, row 2
                // becomes 7 and masterId becomes 12. With no old master, replaceItem removes the
                // row instead.
                int newMasterId = ((TreeNode) items.get(selectedIndex)).sortOrder;
                int oldMasterId = masterId;
                boolean bNewFolder = MapFunctions.setObjItemNameToView(mainValue, newMasterId);
                if (!bNewFolder) {
                    int replaceResult = replaceItem(selectedIndex, oldMasterId);
                    // masterId changes only if replaceItem succeeded, so a -2 type failure leaves
                    // the old master in place.
                    if (replaceResult > 0) {
                        masterId = newMasterId;
                    }
                }
            }
        } else if (view == setMainButton || view == mainValue) {
            // 设置主文件夹
            Bundle bundle = new Bundle();
            // The current master is passed so that the group picker can preselect it.
            bundle.putInt("idGroupSel", masterId);
            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, groupSelRequest, bundle);
        } else if (view == keepTypeButton) {
            // 保留类型
            DialogInterface.OnClickListener keepTypeClickListener = (dialog, which) -> {
                // which is the chosen row index and is stored directly as keepTypeIndex.
                keepTypeIndex = which;
                UiHelper.setText(keepTypeButton, keepTypeNames[which]);
                dialog.dismiss();
            };
            oFun.showSingleChoice(this, keepTypeNames, LangUtil.translate("保留类型"), 17, keepTypeIndex, keepTypeClickListener, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read before the views are built, because the initial ids are applied
        // at the end of onCreate.
        initBundleData();

        setContentView(R.layout.mc_python_code_highlight);

        listView = (ListView) findViewById(R.id.TRANSLATE_byChild);
        titleView = (TextView) findViewById(R.id.httpaccftp_title);
        this.backButton = (Button) findViewById(R.id.TRANSLATE_btTest);
        mergeButton = (Button) findViewById(R.id.TRANSLATE_btnHighlight);
        toolbar = new TrackSetViews(this);

        mainLabel = (TextView) findViewById(R.id.android_gls_impl_GLSurfaceViewAPI18);
        mainHint = (TextView) findViewById(R.id.noKeyToGoOn);
        setMainLabel = (TextView) findViewById(R.id.tv_hour);
        mainValue = (TextView) findViewById(R.id.mainviewcontroller_session_name);
        mergeLabel = (TextView) findViewById(R.id.overdue_btn_setNextDate);
        optionsHint = (TextView) findViewById(R.id.title);
        removeDuplicateLabel = (TextView) findViewById(R.id.tv2);
        removeDuplicateSwitch = (SlipButton) findViewById(R.id.XCWEBVIEWCLIENT_sw_noCache);
        setMainButton = (Button) findViewById(R.id.converse_membercenter_mylevelcard);
        keepTypeButton = (Button) findViewById(R.id.change_main);
        keepTypeLabel = (TextView) findViewById(R.id.share_btn_share);

        setTexts();
        listView.setOnItemClickListener(this);

        UiHelper.setVisibilityIfChanged(mergeButton, View.VISIBLE);
        mergeButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        toolbar.setClickListener(this);
        setMainButton.setOnClickListener(this);
        keepTypeButton.setOnClickListener(this);
        removeDuplicateSwitch.setOnSlipChangedListener(this);
        mainValue.setOnClickListener(this);

        // The adapter is created before refreshItemTexts and addFolders run, since both call
        // notifyDataSetChanged on it.
        adapter = new OptionListAdapter(this, items);
        listView.setAdapter(adapter);

        updateButtonStates();
        UiHelper.setText(keepTypeButton, keepTypeNames[keepTypeIndex]);
        refreshItemTexts();

        // The first id in the intent list becomes the main folder, overriding any idMaster extra.
        // The rest are added silently, and addFolders skips the master id.
        if (initialIds != null && initialIds.length > 0) {
            masterId = initialIds[0];
            MapFunctions.setObjItemNameToView(mainValue, masterId);

            if (initialIds.length > 1) {
                addFolders(initialIds, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView view, View v, int position, long id) {
        if (view == listView) {
            // Toggles the row's check state, but only when AppUtils.checkAppReady allows it.
            TreeNode node = (TreeNode) items.get(position);
            if (node != null) {
                LangUtil.discard(node.code);
                if (AppUtils.checkAppReady(this)) {
                    node.selected = !node.selected;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    void initBundleData() {
        Intent intent = getIntent();
        // A missing bundle leaves masterId and initialIds at their defaults, so the screen opens
        // empty.
        BaseBundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return;
        }

        masterId = bundle.getInt("idMaster", 0);
        initialIds = bundle.getIntArray("idList");
    }

    void setTexts() {
        UiHelper.setText(titleView, LangUtil.translateWithArg("奥维对象", "文件夹合并"));
        UiHelper.setText(mergeButton, LangUtil.translate("合并"));
        UiHelper.setText(toolbar.buttonBack, LangUtil.translate("添加"));
        UiHelper.setText(toolbar.buttonOk, LangUtil.translate("全选"));
        UiHelper.setText(toolbar.buttonShareA, LangUtil.translate("反选"));
        UiHelper.setText(toolbar.buttonShareB, LangUtil.translateWithArg("奥维对象", "删除文件夹"));
        UiHelper.setText(toolbar.buttonShareC, LangUtil.translateWithArg("奥维对象", "设为主文件夹"));
        UiHelper.setText(mainLabel, LangUtil.translateWithArg("奥维对象", "主文件夹"));
        UiHelper.setText(mainHint, LangUtil.translateWithArg("奥维对象", "主文件夹会被修改但不会被删除"));
        UiHelper.setText(setMainLabel, LangUtil.translateWithArg("奥维对象", "设置主文件夹"));
        UiHelper.setText(mergeLabel, LangUtil.translateWithArg("奥维对象", "被合并文件夹"));
        UiHelper.setText(optionsHint, LangUtil.translate("合并时可设定选项：删除内容相同的对象；\n如选择删除内容相同的对象，可进一步选择保留最前的还是最后的对象"));
        UiHelper.setText(removeDuplicateLabel, LangUtil.translate("删除相同内容对象"));
        UiHelper.setText(keepTypeLabel, LangUtil.translate("保留类型"));
    }

    /**
     * Used by delete, which needs at least one selected row, and by set-main, which needs exactly
     * one.
     */
    public int countSelected() {
        int count = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            TreeNode node = (TreeNode) items.get(i);
            if (node.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * The dialog is dismissed and cleared on the main thread, so a later showProgress can open a
     * new one.
     */
    public void dismissProgress() {
        // Posted to the main thread.
        ThreadUtil.runOnMain(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    /**
     * Regenerates mergeIds in row order from each node's sortOrder. An empty list gives null,
     * which the merge check treats as nothing to merge.
     */
    public void rebuildMergeIds() {
        if (items.isEmpty()) {
            mergeIds = null;
            return;
        }
        mergeIds = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            mergeIds[i] = ((TreeNode) items.get(i)).sortOrder;
        }
    }
}
