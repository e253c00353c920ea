/*
 * Shows a list of advanced operations for one map track and runs whichever one the user taps. The
 * track is identified by the launch extras, which are checked before any UI is built. Each action
 * is handled in one of four ways: it runs a native call directly, it asks for confirmation first,
 * it opens another screen, or it waits for a result in onActivityResult. Building the download
 * area runs on a worker thread. That thread reports back through two volatile fields, which a
 * Timer2 polls on each tick until the work is done.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

/**
 * 轨迹高级功能
 */
public class MapTrackAdvanceActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Timer2.TimerListener {
    /**
     * Request codes for the screens started for a result; onActivityResult tells the replies apart
     * by these four distinct values.
     */
    public final int reqAreaScope = 1001;
    public final int reqTrackTour = 1002;
    public final int reqCadOffset = 1003;
    public final int reqDirOffset = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are validated before setContentView, so an invalid launch finishes without
        // inflating any views.
        if (!InitBundleData()) {
            finish();
            return;
        }

        setContentView(LayoutIds.title_list);
        titleView = (TextView) findViewById(ViewIds.textView_title);
        backButton = (Button) findViewById(ViewIds.btn_back);
        confirmButton = (Button) findViewById(ViewIds.btn_ok);
        actionListView = (ListView) findViewById(ViewIds.listView_main);
        // Title and confirm-button labels are set through LangUtil.translate, and only when the
        // text has changed.
        applyLabels();
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        actionListView.setOnItemClickListener(this);
        // The adapter must exist before BuildActionList runs, because that method reads
        // actionAdapter.baseIndexStart and calls notifyDataSetChanged; reversing the order would
        // fail on the null adapter.
        actionAdapter = new ToggleListAdapter(this, actionItems);
        actionListView.setAdapter(actionAdapter);
        BuildActionList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling timer so onTick no longer runs for an activity that is being
        // destroyed.
        taskRunner.stop();
        super.onDestroy();
    }

    TextView titleView;
    Button backButton;
    Button confirmButton;

    ListView actionListView;

    /**
     * Single-element int array handed to JNIOMapSrv.MakeObjDownloadShape together with the other
     * arguments.
     */
    int[] shapeIdBuffer = new int[1];
    /**
     * Written by the worker thread before downloadState becomes 1. onTick treats 0 as failure; any
     * other value is passed to openObjSetting.
     */
    volatile int downloadResult = 0;
    /**
     * 0 while generation is pending and 1 once the worker has stored downloadResult. It is
     * volatile so the timer callback sees the worker thread's writes in that order.
     */
    volatile int downloadState = 0;
    /**
     * Polling timer that calls onTick; started in onActivityResult for the download-area request
     * and stopped in onTick or onDestroy.
     */
    Timer2 taskRunner = new Timer2(this);
    /**
     * Non-null only while the generation progress dialog is showing; showProgressDialog and onTick
     * both rely on this null check.
     */
    CommandProgressDialog progressDialog = null;

    /**
     * Set from the launch extras; a value of 0 makes InitBundleData fail, so every action below
     * works on a non-zero id.
     */
    int objId = 0;
    int groupId = 0;
    String objName = "";
    /**
     * Holds TreeNode rows for the list view; onItemClick indexes it with the adapter position, so
     * its order must match the rows shown.
     */
    ArrayList actionItems = new ArrayList<>();
    ToggleListAdapter actionAdapter = null;

    /**
     * Action codes stored in TreeNode.code and compared in onItemClick; they must stay unique.
     * Separator rows use -1.
     */
    final int actionDetail = 11;
    final int actionProfile = 12;
    final int actionPlayback = 13;

    final int actionToRoute = 21;
    final int actionToShape = 22;
    final int actionDownloadArea = 23;
    final int actionFilter = 24;
    final int actionCadOffset = 25;
    final int actionCopyOffset = 26;

    final int actionCutShape = 27;
    final int actionCurve = 28;
    final int actionInsertTag = 29;
    final int actionInsertTagAtPoint = 30;
    final int actionAutoAltitude = 31;
    final int actionClearTime = 32;
    final int actionReverseOrder = 33;
    final int actionEditPoint = 34;
    final int actionSimplify = 35;
    final int actionAnimation = 36;
    final int actionTrim = 37;

    final int actionMoveObject = 40;
    final int actionMoveLink = 41;
    final int actionStationSet = 42;
    /**
     * Refreshed by BuildActionList; it decides which move entries are listed and which move
     * confirmation text is shown.
     */
    boolean groupRelated = false;

    /**
     * Sets the translated title ("advanced track functions") and the translated confirm label.
     */
    void applyLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("轨迹高级功能"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
    }


    /**
     * Opens the altitude screen without waiting for a result, passing only the track id as
     * "idObj".
     */
    public void openAltitudeActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("idObj", objId);
        UiHelper.startActivityWithExtras(this, MapTrackAltiGetActivity.class, bundle);
    }

    /**
     * Runs on each timer tick. The do/while(false) block lets each exit path break out early.
     * Until the worker sets downloadState to 1, the tick does nothing.
     */
    @Override
    public void onTick(Timer2 timer) {
        do {
            if (downloadState != 1) break;

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The timer is stopped as soon as the result is seen, so the dialog and message appear
            // once and not on every later tick.
            taskRunner.stop();

            // A zero result from MakeObjDownloadShape is reported as "operation failed" and the
            // window stays open.
            if (downloadResult == 0) {
                oFun.showMessage(this, LangUtil.translate("操作失败"));
                break;
            }
            String message = LangUtil.translate("操作成功");
            // On success the map is redrawn before the prompt, so the new shape is already visible
            // when the user decides whether to jump to its settings.
            JNIOmClient.RedrawAllMap();

            message += LangUtil.format("\n%s", LangUtil.translate("是否关闭本窗口并跳转到图形设置窗口？"));
            // Accepting the prompt opens the settings for downloadResult and then closes this
            // activity with an OK result; declining leaves it open.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                dialog.dismiss();
                // 13: 图形
                oFun.openObjSetting(this, 13, downloadResult);
                UiHelper.finishWithOkExtras(this, null);
            };
            oFun.showConfirm(this, null, message, listener);
        } while (false);
    }

    /**
     * Rebuilds the whole menu from scratch. Clearing first keeps repeated calls from duplicating
     * rows.
     */
    void BuildActionList() {
        actionItems.clear();

        // Read each time the list is built, so the move entries reflect the track's current group
        // relation.
        groupRelated = JNIOMapSrv.IsObjItemParentGroupRelate(objId);

        TreeNode item;
        item = new TreeNode(LangUtil.translate("详细信息"), actionDetail);
        // Every action row gets the adapter's base index. Separator rows keep their default index.
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("查看剖面图"), actionProfile);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("按时间回放"), actionPlayback);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        // Rows with an empty title and code -1 split the menu into the view, generate/convert,
        // edit and move sections.
        item = new TreeNode("", -1);
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("转换成路线"), actionToRoute);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("转换成图形"), actionToShape);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("生成下载区域"), actionDownloadArea);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("生成轨迹桩号"), actionStationSet);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("生成过滤轨迹"), actionFilter);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("生成CAD偏移对象"), actionCadOffset);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);
        item = new TreeNode(LangUtil.translate("复制偏移轨迹"), actionCopyOffset);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode("", -1);
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("切割图形"), actionCutShape);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);
        item = new TreeNode(LangUtil.translate("将折点转成曲线"), actionCurve);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("在轨迹上插入标签或轨迹点"), actionInsertTag);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);
        item = new TreeNode(LangUtil.translate("在轨迹点处插入标签"), actionInsertTagAtPoint);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("自动获取轨迹点高程"), actionAutoAltitude);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("去除轨迹点时间"), actionClearTime);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("轨迹头尾互换"), actionReverseOrder);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("轨迹点编辑"), actionEditPoint);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("轨迹简化"), actionSimplify);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("轨迹修剪"), actionTrim);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode(LangUtil.translate("生成地图动画"), actionAnimation);
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        item = new TreeNode("", -1);
        actionItems.add(item);
        // When the parent group is related, two entries are listed: adjusting the track position
        // (actionMoveObject) and moving linked objects (actionMoveLink). Otherwise only the
        // move-object entry is listed.
        if (!groupRelated) {
            item = new TreeNode(LangUtil.translate("在地图上移动对象"), actionMoveObject);
        } else {
            item = new TreeNode(LangUtil.translate("在地图上调整轨迹位置"), actionMoveObject);
            item.index = actionAdapter.baseIndexStart;
            actionItems.add(item);

            item = new TreeNode(LangUtil.translate("在地图上移动关联对象"), actionMoveLink);
        }
        // Shared tail for both branches: it indexes and appends whichever item was created last,
        // either the single move entry or the move-link entry.
        item.index = actionAdapter.baseIndexStart;
        actionItems.add(item);

        // Refreshes the list view after the whole list has been built.
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Guarded by the field check, so a second call while a dialog is showing creates no second
     * dialog. For example, "正在生成" becomes that text plus ", " plus the translated "please wait"
     * and " ...".
     */
    void showProgressDialog(String message) {
        if (progressDialog != null) return;

        progressDialog = oFun.createProgressDialog(this, LangUtil.format("%s, %s ...", message, LangUtil.translate("请稍候")), null);
    }

    /**
     * Offers three filter strengths, listing the default (high) first. The chosen row's stored
     * value, not its position, is passed to applyTrackFilter.
     */
    void showFilterDialog() {
        NameList nameList = new NameList();
        nameList.addNamedValue(LangUtil.format("%s[%s]", LangUtil.translate("默认"), LangUtil.translate("高强度")), 1);
        nameList.addNamedValue(LangUtil.translate("中等强度"), 2);
        nameList.addNamedValue(LangUtil.translate("低强度"), 3);

        // The row index maps through nameList.values. Tapping the second row gives which = 1,
        // which yields filter type 2 (medium strength).
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            int filterType = (Integer) nameList.values.get(which);
            applyTrackFilter(filterType);
        };
        // Converts the collected names to a String[] for the items dialog, keeping the same order
        // as values.
        String strItems[] = (String[]) DataUtils.toArray(nameList.names, String.class);
        InputDialogHelper.showItemsDialog(this, LangUtil.translate("轨迹点过滤"), strItems, listener);
    }

    /**
     * Receives replies from the screens started with the req* codes. Each reply reads its
     * parameters from the result bundle and runs the matching native operation for objId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-negative return means UiHelper has already dealt with this result, so nothing else
        // runs.
        int handled = UiHelper.handleActivityResult(this, requestCode, resultCode, intent);
        if (handled >= 0) {
            return;
        }

        // Without a result bundle there are no parameters to act on, so the reply is dropped.
        Bundle bdl = UiHelper.getResultExtras(resultCode, intent);
        if (bdl == null) {
            return;
        }

        // Starts download-area generation with the scope and strategy from
        // MapAreaScopeSetActivity. The native call runs on a new thread, and onTick picks up its
        // outcome.
        if (requestCode == reqAreaScope) {
            final double scope = bdl.getDouble("fScope");
            final int strategy = bdl.getInt("iStrategy");
            // The state is reset before the timer starts, so a leftover 1 from an earlier run
            // cannot end this run on the first tick.
            downloadState = 0;
            taskRunner.start(100L, 500L);
            showProgressDialog(LangUtil.translate("正在生成"));
            // The worker only writes the two volatile fields. All UI work stays on the timer
            // callback.
            new Thread() {
                @Override
                public void run() {
                    // downloadResult is written before downloadState becomes 1. Because both are
                    // volatile, a tick that reads state 1 also sees the new result.
                    downloadState = 0;
                    downloadResult = JNIOMapSrv.MakeObjDownloadShape(objId, scope, strategy, shapeIdBuffer);
                    downloadState = 1;
                }
            }.start();
        } else if (requestCode == reqTrackTour) {

            // The tour settings come back under Set3dTrackTourActivity's key constants; only the
            // text popup is checked for null before use.
            VcOm3dPopTourText TextPopup = (VcOm3dPopTourText) bdl.getSerializable(Set3dTrackTourActivity.keyTextPopup);
            VcOm3dPopTourImg ImgPopup = (VcOm3dPopTourImg) bdl.getSerializable(Set3dTrackTourActivity.keyImgPopup);
            VcOm3dPopTourVideo VideoPopup = (VcOm3dPopTourVideo) bdl.getSerializable(Set3dTrackTourActivity.keyVideoPopup);
            VcOm3dTrackTrouSet TrouSetPopup = (VcOm3dTrackTrouSet) bdl.getSerializable(Set3dTrackTourActivity.keyTrackSet);
            VcOm3dTrackTrouSetExt TrouSetPopupExt = (VcOm3dTrackTrouSetExt) bdl.getSerializable(Set3dTrackTourActivity.keyTrackSetExt);
            // The popup settings are stored through DbSetOm3dPopTourTextArgv before the name
            // dialog appears, so they are saved even if script creation later fails.
            if (TextPopup != null) {
                JNIOMapSrv.DbSetOm3dPopTourTextArgv(TextPopup, ImgPopup, VideoPopup);

                // Runs after the user enters an animation name. It converts the name to UTF-8
                // bytes and builds the tour script, then reports the result; a zero return counts
                // as failure.
                StringCallback callback = strDesc -> {
                    byte utf8Name[] = DataUtils.utf8Bytes(strDesc);
                    VcMakeScriptStat vcMakeScriptStat = new VcMakeScriptStat();
                    long rcMakeScript = JNIOMapSrv.MakeTrackTourScript(objId, TrouSetPopup, TrouSetPopupExt, TextPopup, ImgPopup, VideoPopup, utf8Name, vcMakeScriptStat);
                    if (0 != rcMakeScript) {
                        String strMsg = LangUtil.translate("操作成功");
                        // With no hidden labels ignored, a short message is shown. Otherwise an
                        // alert lists one line per ignored kind; for example, nIgnImg = 2 with the
                        // other counts 0 adds a single "2 image labels ignored" line.
                        if (0 == vcMakeScriptStat.nIgnImg && 0 == vcMakeScriptStat.nIgnTxt && 0 == vcMakeScriptStat.nIgnVideo) {
                            oFun.showMessage(this, strMsg);
                        } else {
                            strMsg += LangUtil.format("\n\n%s", LangUtil.translate("检测到在识别范围内存在由于处于隐藏状态而被忽略的标签对象"));
                            if (0 != vcMakeScriptStat.nIgnVideo) {
                                strMsg += LangUtil.format("\n %s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1个视频标签被忽略", vcMakeScriptStat.nIgnVideo), vcMakeScriptStat.nIgnVideo));
                            }
                            if (0 != vcMakeScriptStat.nIgnImg) {
                                strMsg += LangUtil.format("\n %s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1个图片标签被忽略", vcMakeScriptStat.nIgnImg), vcMakeScriptStat.nIgnImg));
                            }
                            if (0 != vcMakeScriptStat.nIgnTxt) {
                                strMsg += LangUtil.format("\n %s", LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1个文本标签被忽略", vcMakeScriptStat.nIgnTxt), vcMakeScriptStat.nIgnTxt));
                            }
                            oFun.showAlert(this, null, strMsg);
                        }
                    } else {
                        String strMsg = LangUtil.translate("操作失败");
                        oFun.showMessage(this, strMsg);
                    }
                };
                String title = LangUtil.translate("动画名称");
                String hint = LangUtil.translate("请输入动画名称");
                String strDefName = LangUtil.translate("生成地图动画");
                // When the track has a name, it is prefixed to the default. For example, "River"
                // gives "River_" followed by the translated "generate map animation".
                if (!"".equals(objName)) {
                    strDefName = LangUtil.format("%s_%s", objName, strDefName);
                }

                // The input dialog has no cancel path, so the callback above is the only
                // continuation.
                InputDialogHelper.showNoCancelInputDialog(this, callback, title, hint, strDefName, null, null, false);
            }
        } else if (requestCode == reqCadOffset) {
            int bUseThirdStraightInter_data1 = bdl.getInt("iVaue_data1");
            int bThirdStraightInterVertOffset_data1 = bdl.getInt("iVaue_data2");
            double vertInter = bdl.getDouble("dMiter");

            // A true return redraws the map and reports success; false reports failure and changes
            // nothing on screen.
            if (JNIOMapSrvFunc.CreateCadOffsetTrack(objId, vertInter, bUseThirdStraightInter_data1, bThirdStraightInterVertOffset_data1, true)) {
                JNIOmClient.RedrawAllMap();
                oFun.showMessage(this, LangUtil.translate("操作成功"));
            } else {
                oFun.showMessage(this, LangUtil.translate("操作失败"));
            }
        } else if (requestCode == reqDirOffset) {
            // Offset-copy parameters: interval, angle and one int option, read under the keys
            // SetCadOffsetActivity's sibling screen returns.
            double fInterv = bdl.getDouble("fInterv");
            double fAngle = bdl.getDouble("fAngle");
            int iVaue_data1 = bdl.getInt("iVaue_data1");
            JNIOMapSrv.CreateObjMapTrackDirOffset(objId, fInterv, fAngle, iVaue_data1, true);
            JNIOmClient.RedrawAllMap();
            oFun.showMessage(this, LangUtil.translate("操作成功"));
        }
    }

    /**
     * Only the back button is handled here; it closes the activity without a result.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    /**
     * Runs the chosen filter on the track. A positive return counts as success and refreshes
     * ObjItemMgrActivity; zero or negative shows "operation failed".
     */
    void applyTrackFilter(int filterType) {
        int rc = JNIOMapSrv.GeneFilterObjMapTrack(objId, filterType);
        if (0 < rc) {
            ObjItemMgrActivity.refreshActivity();
        }
        oFun.showMessage(this, LangUtil.translate(0 < rc ? "操作成功" : "操作失败"));
    }

    /**
     * Dispatches a tapped row by its TreeNode.code. The first branches (detail, convert, download
     * area, filter, cut, curve) run before the signature check and the usage-count block below, so
     * neither applies to them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == actionListView) {
            TreeNode treeNode = (TreeNode) actionItems.get(position);
            // A null entry in the list ends the click without any action.
            if (treeNode == null) return;
            int actionId = treeNode.code;
            LangUtil.discard(actionId);
            String desc = treeNode.title;
            if (actionId == actionDetail) {
                Bundle bundle = new Bundle();
                bundle.putInt("idObj", objId);
                bundle.putString("strObjName", objName);
                UiHelper.startActivityForDefaultResult(this, MapTrackDetailActivity.class, bundle);
            } else if (actionToRoute == actionId || actionToShape == actionId) {
                // 11: 路线, 13: 图形
                int si = actionId == actionToRoute ? 11 : 13;
                // The existing comment gives the target types, 11 or 13. A non-zero return counts
                // as success and is passed unchanged to openObjSetting when the user accepts the
                // jump prompt.
                int rc = JNIOMapSrv.ConvertObjMapObjType(objId, 8, si, true);
                if (0 != rc) {
                    JNIOmClient.RedrawAllMap();
                    String msg = LangUtil.translate(si == 11 ? "是否跳转到路线设置窗口？" : "是否跳转到图形设置窗口？");
                    msg = LangUtil.format("%s\n%s", LangUtil.translate("操作成功"), msg);
                    oFun.showConfirm(this, null, msg, (dialog, which) -> {
                        oFun.openObjSetting(this, si, rc);
                    });
                } else {
                    oFun.showMessage(this, LangUtil.translate("操作失败"));
                }
            } else if (actionDownloadArea == actionId) {
                // Opens the scope screen with an empty bundle. Its reply arrives in
                // onActivityResult under reqAreaScope.
                UiHelper.startActivityForResultWithExtras(this, MapAreaScopeSetActivity.class, reqAreaScope, new Bundle());
            } else if (actionFilter == actionId) {
                showFilterDialog();
            } else if (actionCutShape == actionId) {
                oFun.openTrackCut(this, objId, false);
            } else if (actionCurve == actionId) {
                // Needs VIP level 1. The usage count is added only after that check passes, and
                // the conversion screen opens only after the user confirms that the track becomes
                // a CAD polyline.
                String strConvName = LangUtil.translate("将折点转成曲线");
                String strNoVipHint = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), strConvName);
                if (oFun.checkVipLevel(this, strNoVipHint, 1)) {
                    JNIOMapSrv.AddFuncUseCount(121);
                    String strHint = LangUtil.fillPlaceholders(LangUtil.translate("确定要执行'%1'吗？"), desc);
                    strHint += LangUtil.format("\r\n%s", LangUtil.translate("轨迹将变成[CAD多段线]"));
                    oFun.showConfirm(this, null, strHint, (dialog, which) -> {
                        Bundle bdl = new Bundle();
                        bdl.putInt("idObj", objId);
                        UiHelper.startActivityForDefaultResult(this, MapTrackVertToCurvActivity.class, bdl);
                    });
                }
            } else {
                // Signed tracks refuse the altitude, clear-time, reverse and move-object actions
                // before any counting or VIP prompt. Trim has its own signature check further
                // down.
                if ((actionId == actionAutoAltitude ||
                        actionId == actionClearTime ||
                        actionId == actionReverseOrder ||
                        actionId == actionMoveObject) && JNIOMapSrv.IsObjMapTrackSignature(objId)) {
                    String msg = LangUtil.translate("请先删除签名再进行编辑");
                    oFun.showAlert(this, null, msg);
                    return;
                }
                // For playback, both the VIP check and the playback-support check come before the
                // usage-count block, so a refused playback is not counted.
                if (actionId == actionPlayback) {
                    String strFuncName = LangUtil.translate("按时间回放");
                    String strNoVipHint = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFuncName);
                    if (!oFun.checkVip(this, strNoVipHint)) return;
                    if (!JNIOMapSrv.IsObjMapTrackPlayback(objId)) {
                        oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("该轨迹不支持'%1'"), desc));
                        return;
                    }
                }

                // 功能使用次数统计
                if (actionId != actionClearTime && actionId != actionMoveObject && actionId != actionInsertTag && actionId != actionCadOffset && actionId != actionCopyOffset) {
                    // The clear-time, move-object and insert-tag actions are not counted; CAD-offset
                    // and copy-offset are counted in their own branches after their VIP check.
                    // Move-link, profile and all other actions are counted here, before any
                    // per-action VIP check further down.
                    if (actionId == actionMoveLink) {
                        JNIOMapSrv.AddFuncUseCount(126);
                    } else if (actionId == actionProfile) {
                        JNIOMapSrv.AddFuncUseCount(124);
                    } else {
                        JNIOMapSrv.AddFuncUseCount(121);
                    }
                }

                // Starts the tag-insertion screen with only the track id. This action passes
                // neither a VIP check nor the usage count.
                if (actionId == actionInsertTag) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("idObj", objId);
                    UiHelper.startActivityForDefaultResult(this, MapTrackMkObjActivity.class, bundle);
                } else if (actionId == actionInsertTagAtPoint) {
                    String strFuncName = LangUtil.translate("在轨迹点处插入标签");
                    String hint = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), strFuncName);
                    if (!oFun.checkVipLevel(this, hint, 1)) return;
                    String[] items = new String[]{
                            LangUtil.translate("在所有轨迹点上插入标签"),
                            LangUtil.translate("仅在轨迹起点插入带名称的标签"),
                            LangUtil.translate("仅在轨迹终点插入带名称的标签"),
                            LangUtil.translate("仅在轨迹正中间点插入带名称的标签")
                    };
                    // The selected row index 0–3 is passed unchanged to CreateObjMapTrackPointMark
                    // as the insertion mode.
                    DialogInterface.OnClickListener itemsListener = (dialog, which) -> {
                        dialog.dismiss();
                        int cntPoint = JNIOMapSrv.GetObjMapTrackPointCnt(objId);
                        String strHint = LangUtil.format("%s.\n%s",
                                LangUtil.fillPlaceholders(LangUtil.translateWithLong("当前轨迹包括有%1个轨迹点", cntPoint), cntPoint),
                                LangUtil.translate("您确定要在轨迹点处插入标签吗？"));
                        DialogInterface.OnClickListener clickListener = (dialog1, which1) -> {
                            // Runs only after the second confirmation. The map is redrawn whether
                            // or not the native call succeeded, and a tip then shows the outcome.
                            boolean bOk = JNIOMapSrv.CreateObjMapTrackPointMark(objId, which);
                            JNIOmClient.RedrawAllMap();
                            String message = LangUtil.translate(bOk ? "操作成功" : "操作失败");
                            oFun.showTip(this, message, null, false);
                        };
                        // Row 0 keeps the hint with the point count; for example, 120 points gives
                        // "the track has 120 points" followed by the question. Rows 1–3 replace
                        // the hint with a start-, end- or middle-point question.
                        if (which == 1) {
                            strHint = LangUtil.translate("您确定要在轨迹起点插入标签吗？");
                        } else if (which == 2) {
                            strHint = LangUtil.translate("您确定要在轨迹终点插入标签吗？");
                        } else if (which == 3) {
                            strHint = LangUtil.translate("确定要在轨迹正中间点插入标签吗？");
                        }
                        oFun.showConfirm(this, null, strHint, clickListener);
                    };
                    String title = LangUtil.translate("在轨迹点处插入标签");
                    oFun.showChoiceDialog(this, items, title, 17, -1, itemsListener, null);
                } else if (actionId == actionCadOffset) {
                    String strFuncName = LangUtil.translate("生成CAD偏移对象");
                    String hint = LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), strFuncName);
                    // CAD offset is counted only after its own VIP level-1 check passes. Its
                    // parameters return under reqCadOffset.
                    if (!oFun.checkVipLevel(this, hint, 1)) return;
                    JNIOMapSrv.AddFuncUseCount(121);
                    Bundle bundle = new Bundle();
                    bundle.putInt("idObj", objId);
                    UiHelper.startActivityForResultWithExtras(this, SetCadOffsetActivity.class, reqCadOffset, bundle);
                } else if (actionId == actionCopyOffset) {
                    String strFuncName = LangUtil.translate("复制偏移轨迹");
                    String strNoVipHint = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFuncName);
                    if (!oFun.checkVipLevel(this, strNoVipHint, 1)) return;
                    JNIOMapSrv.AddFuncUseCount(121);

                    Bundle bundle = new Bundle();
                    bundle.putInt("idObj", objId);
                    UiHelper.startActivityForResultWithExtras(this, MapTrackDirOffsetActivity.class, reqDirOffset, bundle);
                } else if (actionId == actionProfile) {
                    String strFuncName = LangUtil.translate("查看剖面图");
                    String hint = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFuncName);
                    if (!oFun.checkVip(this, hint)) return;
                    Bundle bdl = new Bundle();
                    bdl.putInt("idObj", objId);
                    bdl.putString("strObjName", objName);
                    UiHelper.startActivityForDefaultResult(this, MapTrackProfileActivity.class, bdl);
                } else if (actionId == actionPlayback) {
                    // If the replay panel on the main activity fails to start, this screen stays
                    // open with an "unknown error" message; on success it closes with an OK
                    // result.
                    if (!AppUtils.mainActivity.trackReplayPanel.start(objId)) {
                        oFun.showMessage(this, LangUtil.translate("未知错误"));
                        return;
                    }
                    UiHelper.finishWithOkExtras(this, null);
                    // 延时关闭当前的上层窗口
                    Runnable runnable = () -> {
                        Activity activity = AppUtils.currentActivity;
                        if (activity != null) {
                            activity.finish();
                        }
                    };
                    // The delayed task runs after this activity has finished and closes whatever
                    // AppUtils.currentActivity then refers to, if any.
                    new Handler().postDelayed(runnable, 250L);
                } else if (actionId == actionAutoAltitude) {
                    String strFuncName = LangUtil.translate("自动获取轨迹点高程");
                    String strNoVipHint = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFuncName);
                    if (!oFun.checkVip(this, strNoVipHint)) return;
                    // Opens the altitude screen directly when the track has no altitude data;
                    // otherwise it asks before fetching again.
                    if (!JNIOMapSrv.IsMapObjHasAltitude(objId, 8)) {
                        openAltitudeActivity();
                    } else {
                        DialogInterface.OnClickListener listener = (dialog, which) -> openAltitudeActivity();
                        oFun.showConfirm(this, null, LangUtil.translate("该轨迹包括有海拔信息, 确定要重新获取吗？"), listener);
                    }
                } else if (actionId == actionClearTime) {
                    //清除轨迹点上的时间信息
                    if (!JNIOMapSrv.IsObjMapTrackHasTime(objId)) {
                        String strHint = LangUtil.translate("该轨迹没有时间信息, 不需要该操作");
                        oFun.showMessage(this, strHint);
                    } else {
                        DialogInterface.OnClickListener listener = (dialog, which) -> {
                            boolean bOk = JNIOMapSrv.ClearObjMapTrackTime(objId);
                            String strHint = LangUtil.translate(bOk ? "操作成功" : "操作失败");
                            oFun.showMessage(this, strHint);
                        };
                        String strHint = LangUtil.fillPlaceholders(LangUtil.translate("确定要执行'%1'吗？"), desc);
                        oFun.showConfirm(this, null, strHint, listener);
                    }
                } else if (actionId == actionReverseOrder) {
                    String strFuncName = LangUtil.translate("轨迹头尾互换");
                    String strNoVipHint = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFuncName);
                    if (!oFun.checkVip(this, strNoVipHint)) return;

                    String strHint = LangUtil.fillPlaceholders(LangUtil.translate("确定要执行'%1'吗？"), desc);
                    // Reversing a track that carries time data adds a note that the time
                    // information will be deleted.
                    if (JNIOMapSrv.IsObjMapTrackHasTime(objId)) {
                        String strNotes = LangUtil.translate("注意");
                        String msg = LangUtil.translate("该操作会删除轨迹内的时间信息");
                        strHint += LangUtil.format("\n%s: %s", strNotes, msg);
                    }

                    oFun.showConfirm(this, null, strHint, (dialog, which) -> {
                        boolean bOk = JNIOMapSrv.ReverseObjMapTrackPointOrder(objId);
                        String strMsg = LangUtil.translate(bOk ? "操作成功" : "操作失败");
                        oFun.showMessage(this, strMsg);
                    });
                } else if (actionId == actionEditPoint) {
                    String strFuncName = LangUtil.translate("轨迹点编辑");
                    String strNoVipHint = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFuncName);
                    if (!oFun.checkVip(this, strNoVipHint)) return;

                    Bundle bundle = new Bundle();
                    bundle.putInt("idObj", objId);
                    UiHelper.startActivityWithExtras(this, MapTrackPointActivity.class, bundle);
                } else if (actionId == actionSimplify) {
                    String strFuncName = LangUtil.translate("轨迹简化");
                    String strNoVipHint = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFuncName);
                    if (!oFun.checkVip(this, strNoVipHint)) return;

                    Bundle bundle = new Bundle();
                    bundle.putInt("idObj", objId);
                    UiHelper.startActivityWithExtras(this, MapTrackSimplifyActivity.class, bundle);
                } else if (actionId == actionStationSet) {
                    // Only track types accepted by IsTrackTypeValid can open the station screen,
                    // which receives both group and object ids. Other types get an alert that
                    // names the unsupported kinds (ellipse, spline, CAD multipoint).
                    if (JNIOCommon.IsTrackTypeValid(objId, null)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("idGroup", groupId);
                        bundle.putInt("idObj", objId);
                        UiHelper.startActivityForDefaultResult(this, MapTrackStationSetActivity.class, bundle);
                    } else {
                        String strMsg = LangUtil.translate("此操作不支持椭圆、样条曲线、CAD多点等特殊轨迹");
                        oFun.showAlert(this, null, strMsg);
                    }
                } else if (actionId == actionAnimation) {
                    // Temporary track ids are refused. The message differs when the track comes
                    // from the company cloud favorites, asking the user to save it to local
                    // favorites instead of favorites in general.
                    if (JNIODef.IS_TMP_OBJID(objId)) {
                        String strErrHint = LangUtil.translate("临时轨迹不支持生成地图动画, 请先将轨迹保存到收藏夹!");
                        if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                            strErrHint = LangUtil.translate("企业云收藏夹中的轨迹不支持生成地图动画, 请先将轨迹保存到本地收藏夹!");
                        }
                        oFun.showAlert(this, null, strErrHint);
                        return;
                    }

                    // Loads the stored popup and tour settings into fresh objects and passes them
                    // in the bundle. The configured values come back through onActivityResult
                    // under reqTrackTour.
                    VcOm3dPopTourText TextPopup = new VcOm3dPopTourText();
                    VcOm3dPopTourImg ImgPopup = new VcOm3dPopTourImg();
                    VcOm3dPopTourVideo VideoPopup = new VcOm3dPopTourVideo();
                    JNIOMapSrv.DbGetOm3dPopTourTextArgv(TextPopup, ImgPopup, VideoPopup);

                    VcOm3dTrackTrouSet TrouSetPopup = new VcOm3dTrackTrouSet();
                    VcOm3dTrackTrouSetExt TrouSetPopupExt = new VcOm3dTrackTrouSetExt();
                    JNIOMapSrv.DbGetOm3dTrackTourArgv(TrouSetPopup, TrouSetPopupExt, 1);

                    Bundle bundle = new Bundle();
                    bundle.putInt("iTourType", 1);
                    bundle.putSerializable("VcOm3dPopTourText", TextPopup);
                    bundle.putSerializable("VcOm3dPopTourImg", ImgPopup);
                    bundle.putSerializable("VcOm3dTrackTrouSet", TrouSetPopup);
                    bundle.putSerializable("VcOm3dTrackTrouSetExt", TrouSetPopupExt);
                    bundle.putSerializable("VcOm3dPopTourVideo", VideoPopup);
                    UiHelper.startActivityForResultWithExtras(this, Set3dTrackTourActivity.class, reqTrackTour, bundle);
                } else if (actionId == actionTrim) {
                    // Trim applies its own signature and temporary-id checks, because it is not
                    // part of the signature list above.
                    if (JNIOMapSrv.IsObjMapTrackSignature(objId)) {
                        String strHint = LangUtil.translate("请先删除签名再进行编辑");
                        oFun.showAlert(this, null, strHint);
                        return;
                    }
                    if (JNIODef.IS_TMP_OBJID(objId)) {
                        oFun.showAlert(this, null, LangUtil.translate("临时轨迹不支持修剪"));
                    } else {
                        // When the track is off screen, the map first moves to the track's
                        // location. A non-positive rc from GetObjItemLlGo aborts with the code in
                        // the message; for example, rc = -3 shows "unknown error[-3]".
                        if (!JNIOMapSrv.IsMapObjInSight(objId)) {
                            boolean bRealMap = JNIOMapSrv.IsMapTypeIsReal();
                            VcLatLngLv llLt = new VcLatLngLv();

                            int rc = JNIOMapSrv.GetObjItemLlGo(objId, llLt, bRealMap);
                            if (0 >= rc) {
                                String strErr = LangUtil.translate("未知错误[%1]");
                                strErr = LangUtil.fillPlaceholders(strErr, rc);
                                oFun.showMessage(this, strErr);
                                return;
                            }
                            oFun.moveMapTo(llLt, JNIOm3d.GetObjItemMap3dView(objId, null), bRealMap);
                        }
                        // Makes the track current, records it as the main activity's edit object
                        // and switches to trim mode. This activity then closes so the map is
                        // usable.
                        JNIOMapSrv.SetCurrentObjItem(objId, true);
                        aldadorMapActivity mainActivity = AppUtils.mainActivity;
                        mainActivity.editObjId = objId;
                        mainActivity.applyEditMode(ErrorCodes.trackTrim);

                        UiHelper.finishWithOkExtras(this, null);
                    }
                } else if (actionId == actionMoveObject || actionId == actionMoveLink) {
                    String strHint;
                    if (actionId == actionMoveObject) {
                        strHint = groupRelated ? LangUtil.translate("您确定要在地图上调整轨迹位置吗？") : LangUtil.translate("您确定要在地图上移动对象吗？");
                    } else {
                        strHint = LangUtil.translate("您确定要在地图上移动关联对象吗？");
                    }
                    // For company-favorite tracks, a positive id from GetCannotOptFirstObjId names
                    // an object that may not be operated on; it is shown and the move is
                    // abandoned.
                    if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                        int idCannotOpt = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{objId});
                        if (0 < idCannotOpt) {
                            oFun.showCannotOptObj(this, idCannotOpt, true);
                            return;
                        }
                    }
                    // The confirmation appears only if checkObjCanMove allows the move. Confirming
                    // closes this screen and then starts the move on the main activity.
                    if (oFun.checkObjCanMove(this, objId, 0, false, true, 0)) {
                        oFun.showConfirm(this, null, strHint, (dialog, which) -> {
                            UiHelper.finishWithOkExtras(this, null);
                            // moveRelateFlag is global: 0 moves the object, 1 moves linked objects. It
                            // is set only once the move is confirmed, so a declined move leaves it be.
                            AppSettings.moveRelateFlag = actionId == actionMoveLink ? 1 : 0;
                            AppUtils.mainActivity.startMoveObj(objId);
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads the launch extras. Missing extras or an idObj of 0 (Bundle.getInt's default for an
     * absent key) return false, which makes onCreate finish at once.
     */
    boolean InitBundleData() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        objId = data.getInt("idObj");
        // An absent "idGroup" leaves groupId at 0; it is used only when opening the station
        // screen.
        groupId = data.getInt("idGroup");
        objName = data.getString("strObjName");
        if (objId == 0) {
            AppLog.logDetail(this, "InitBundleData error idObj == 0");
            return false;
        }

        return true;
    }
}
