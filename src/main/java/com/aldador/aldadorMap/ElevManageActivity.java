/*
 * Drives an elevation-data screen where the user picks a data type and an area scope, then runs a
 * calculate, download, delete or import job on a background thread through native map-manager
 * calls. startOperation checks the area choice and may ask for confirmation, then startMapTask
 * sets workState to 1 and starts a worker that moves it to 2 and finally 3, and opens a progress
 * dialog. A repeating Timer2 calls updateProgress, which reads the native progress arguments,
 * rewrites the dialog text, and on state 3 resets workState to 0 and shows the outcome. The
 * dialog's cancel button sets a native exit flag that the import loop checks between files, and
 * mapBusy on the map activity stays raised while a job runs.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// 高程数据管理界面
public class ElevManageActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, Timer2.TimerListener {

    public final int kind = 1;

    StatusBarToolbar toolbar;
    TextView titleText;
    TextView closeLabel;
    TextView typeLabel;
    TextView areaLabel;
    Button selectButton;
    ImageButton drawSetButton;
    TextView regionLabel;
    EditText pathEdit;
    LinearLayout container;
    Button typeButton;
    Button areaButton;

    TextView displayLabel;
    TextView calcLabel;
    TextView downloadLabel;
    TextView deleteLabel;
    TextView importLabel;

    ImageButton calcButton;
    ImageButton downloadButton;
    ImageButton deleteButton;
    ImageButton importButton;

    /**
     * Holds path strings from the multi-file picker or the directory scan; the worker thread reads
     * it, and updateProgress sets it back to null after a successful import.
     */
    ArrayList fileList = null; // 批量选择的记录
    /**
     * Set by the worker to i + 1, so it is 1-based while shown as "file n of m"; reset to 0 when
     * an import finishes.
     */
    int fileIndex = 0; // 当前导入的文件序号
    /**
     * Filled by the recursive scanFiles, so it must be a fresh list before each scan.
     */
    ArrayList foundFiles = null;

    /**
     * Filled by the tif, img and zip decoders; the map moves here after a successful job only if
     * latitude, longitude and level are all nonzero.
     */
    VcAltCenterPoint centerPoint = new VcAltCenterPoint();
    /**
     * typeNames and typeCodes are parallel arrays; typeIndex selects from both, so they must keep
     * the same length and order.
     */
    String[] typeNames = { JNIOMultiLang.GetElevDataTypeTxt(19), JNIOMultiLang.GetElevDataTypeTxt(20) };
    int[] typeCodes = { 19, 20 };
    int typeIndex = 0;
    String[] areaNames = { LangUtil.translate("全部"), LangUtil.translate("选择区域"), LangUtil.translate("反向选定区域") };
    /**
     * 0 means all areas, 1 the selected area and 2 the inverse of it, matching areaNames; the
     * value is passed straight to native MapManager and to getSelectedAreaText.
     */
    int areaIndex = 0; // 区域范围序号
    /**
     * Overwritten in initLabels with the type the native side currently uses.
     */
    int dataType = 19; // 数据类型

    // 操作选项,用于导入
    String[] importOptions = { LangUtil.translate("批量选择文件"), LangUtil.translate("选择文件夹") };
    Timer2 refreshTimer = new Timer2(); // 用于刷新的定时器
    CustomAlertDialog progressDialog = null;
    /**
     * totalRec and dealRec sum the per-file native counts during an import and are written back to
     * the native block once the loop ends.
     */
    int totalRec = 0; // 总记录数, 用于导入
    int dealRec = 0; // 处理记录数, 用于导入
    int tick = 0; // 用于定时器标记序号

    String currentPath;
    /**
     * Written by startOperation and read on both the worker thread and the timer path.
     */
    int opType = 0; // 操作类型:0:计算数据量,1:导出,2:删除,3:导入,11下载数据

    /**
     * volatile because the worker thread writes it while the timer path reads and resets it.
     */
    volatile int workState = 0; // 线程工作状态:0:无任务,1:准备,2:进行中,3:完成

    /**
     * Returns early when a dialog is already open, so a second call cannot replace or leak it.
     */
    void showProgress(String t, String s) {
        if (progressDialog != null) return;
        oFun.setLoadingFlag(AppSettings.loadingShown, true);

        progressDialog = oFun.showProgressDialog(this, t, s, (DialogInterface dlg, int which) -> {
            // Only a running or finished job gets the exit flag and thread function cleared; the
            // dialog is dismissed in every case and workState is left unchanged.
            if (workState != 0) {
                progressDialog.setPositiveText(null);
                progressDialog.refresh();

                JNIOVar.SetMmArgExitFlag(1);
                JNIOVar.SetMmArgThreadFun(0);
            }
            aldadorMapActivity.mapBusy = false;

            dismissProgress();
        }, LangUtil.translate("取消"));
    }

    /**
     * Runs on each timer tick and does nothing without a dialog, so ticks between jobs cost only
     * this check.
     */
    void updateProgress() {
        if (progressDialog == null) return;
        tick++;

        VcMapManagerArg a = JNIOVar.GetMapManagerArg();
        String s1 = "";
        // Default count text, e.g. 3 of 10 records processed gives "3/10"; delete and calculate
        // replace it below.
        String countText = LangUtil.format("%d/%d", a.nDealRec, a.nTotalRec);
        String s2 = null;
        if (workState == 3) { // 完成后
            // Reset first so a finished job is reported on one tick only.
            workState = 0;

            // A nonzero exit flag means the user cancelled, so the dialog closes without a result
            // message.
            if (a.iThreadExitFlag != 0) {
                dismissProgress();
                return;
            } else if (a.iErrCode != 0) {
                // -1000 gets its own parse-failure text; other error codes are turned into text by
                // the native side.
                s2 = a.iErrCode == -1000 ? LangUtil.translate("解析失败")
                        : JNIOMultiLang.GetMapManagerErrTxt(a.iErrCode);
            } else {
                if (opType == 11) {
                    s1 = LangUtil.translate("下载高程数据完毕");
                } else if (opType == 3) {
                    s1 = LangUtil.translate("导入高程数据完毕");
                    fileIndex = 0;
                    fileList = null;
                } else if (opType == 1) {
                    s1 = LangUtil.translate("导出高程数据完毕");
                } else if (opType == 2) {
                    s1 = LangUtil.translate("删除本地高程数据完毕");
                    // After deletion the count shows total/total, e.g. 10/10, with the deleted
                    // byte size formatted by hfmtbytes.
                    countText = LangUtil.fillPlaceholders(LangUtil.translate("已删除 %1 数据, %2/%3"), JNIOCommon.hfmtbytes(a.nDealBytes), a.nTotalRec, a.nTotalRec);
                } else if (opType == 0) {
                    s1 = LangUtil.translate("计算本地高程数据完毕");
                    // For calculation the text carries the tile count and the total byte size
                    // instead of a processed ratio.
                    countText = LangUtil.fillPlaceholders(LangUtil.translateWithLong("数据: %1张(总共%2)", a.nTotalRec), a.nTotalRec, JNIOCommon.hfmtbytes(a.nTotalBytes));
                }

                s2 = LangUtil.format("%s, %s", s1, countText);
                if (centerPoint.dlat != 0 && centerPoint.dlng != 0 && centerPoint.iLevel != 0) {
                    oFun.moveMapToPoint(centerPoint.dlng, centerPoint.dlat, centerPoint.iLevel,
                            false, false);
                }
            }
            // The dialog button now reads Close; pressing it runs the same listener, which with
            // workState back at 0 only dismisses.
            s1 = LangUtil.translate("关闭");
            setProgressMessage(s1);
        } else if (workState == 2) {
            if (opType == 11) {
                s1 = LangUtil.translate("正在下载高程数据");
            } else if (opType == 3) {
                // When fileList is null during an import, s1 stays empty and only the warning and
                // count are shown.
                if (fileList != null) {
                    if (fileList.size() == 1)
                        s1 = LangUtil.translate("正在导入高程数据");
                    else
                        s1 = LangUtil.fillPlaceholders(LangUtil.translate("正在导入高程数据(第%1/%2文件)"), fileIndex, fileList.size());
                }
            } else if (opType == 1) {
                s1 = LangUtil.translate("正在导入高程数据");
            } else if (opType == 2) {
                s1 = LangUtil.translate("正在删除本地高程数据");
                countText = LangUtil.fillPlaceholders(LangUtil.translate("已删除 %1 数据, %2/%3"), JNIOCommon.hfmtbytes(a.nDealBytes), a.nDealRec, a.nTotalRec);
            } else if (opType == 0) {
                s1 = LangUtil.translate("正在计算本地高程数据");
                countText = LangUtil.fillPlaceholders(LangUtil.translateWithLong("数据: %1张(总共%2)", a.nTotalRec), a.nTotalRec, JNIOCommon.hfmtbytes(a.nTotalBytes));
            }
            // Every running-state message starts with a warning against sending the app to the
            // background.
            String warning = LangUtil.fillPlaceholders(LangUtil.translate("数据库%1过程当中请不要切换到后台以免造成数据丢失"), LangUtil.translate("正在更新"));
            s2 = LangUtil.format("%s\n%s, %s", warning, s1, countText);
        }
        // In states 0 and 1 s2 stays null, so the previous message is kept and only refreshed.
        if (s2 != null)
            progressDialog.setMessage(s2);
        progressDialog.refresh();
    }

    @Override
    public void onTick(Timer2 t) {
        updateProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A nonnegative return means UiHelper consumed the result, so nothing below runs for it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        if (resultCode != RESULT_OK)
            return;

        // Request code 1 comes from the area picker started by selectButton; only the area text
        // needs refreshing.
        if (requestCode == 1) {
            refreshPath();
            return;
        }

        Bundle b = UiHelper.getResultExtras(resultCode, data);
        if (b == null)
            return;

        // 21101 is the multi-file picker started from importButton; its path list comes back under
        // the key "saPathLiat".
        if (requestCode == 21101) {
            fileList = b.getStringArrayList("saPathLiat");
            if (fileList != null && !fileList.isEmpty()) {
                startOperation(3);
            }
        } else if (requestCode == 21102) {
            // 21102 is the directory picker; for example a folder holding a.asc and sub/b.tif
            // yields two paths, both added to a new fileList before the import starts.
            fileList = new ArrayList();
            String path = b.getString("strPath");
            foundFiles = new ArrayList();
            scanFiles(path);

            if (foundFiles == null) {
                String s1 = LangUtil.translate("未找到高程数据文件");
                oFun.showMessage(this, s1);
                return;
            }
            String[] fileArray = (String[]) foundFiles.toArray(new String[0]);
            if (fileArray.length == 0) {
                String s1 = LangUtil.translate("未找到高程数据文件");
                oFun.showMessage(this, s1);
                return;
            }
            fileList.addAll(Arrays.asList(fileArray));
            startOperation(3);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == closeLabel) {
            UiHelper.finishWithOkExtras(this, null);
        } else if (v == selectButton) {
            UiHelper.startActivityForResultWithExtras(this, AreaSelectActivity.class, 1, null);
        } else if (v == importButton) {
            // Extensions offered by the multi-file picker; sdb, ov and ovtmp appear here but are
            // not collected by the directory scan.
            final String[] strPatten = { "sdb", "ov", "ovtmp", "asc", "zip", "tif", "img" };
            final Bundle b = new Bundle();

            DialogInterface.OnClickListener listener = (DialogInterface dlg, int which) -> {
                // Choice 0 is multi-file mode with the extension filter; any other choice opens
                // directory mode, and the request code tells onActivityResult which case to
                // handle.
                if (which == 0) {
                    b.putStringArray("strPatten", strPatten);
                    b.putBoolean("bMultiFile", true);
                } else {
                    b.putBoolean("bDirPatten", true);
                }
                int ti = which == 0 ? 21101 : 21102;
                UiHelper.startActivityForResultWithExtras(ElevManageActivity.this, FileSelectActivity.class, ti, b);
                dlg.dismiss();
            };
            oFun.showListDialog(this, importOptions, LangUtil.translate("导入方式"), Gravity.CENTER, -1, listener, null);
        } else if (v == calcButton) {
            startOperation(0);

        } else if (v == downloadButton) {
            // Download is refused before startOperation runs unless the native side reports VIP
            // status.
            if (!JNIOMapSrv.IsVip()) {
                String s = LangUtil.translate("高程叠加是专为VIP用户设计的");
                oFun.showMessage(this, s);
                return;
            }
            startOperation(11);

        } else if (v == deleteButton) {
            startOperation(2);

        } else if (v == drawSetButton) {
            UiHelper.startActivityForDefaultResult(this, ElevDrawSetActivity.class, null);
        } else if (v == areaButton) {
            DialogInterface.OnClickListener listener = (DialogInterface dlg, int which) -> {
                areaIndex = which;
                // The area picker button is enabled only for scopes 1 and 2, which depend on a
                // chosen area.
                UiHelper.setButtonEnabled(selectButton, which != 0);
                refreshPath();
                UiHelper.setTextIfChanged(areaButton, areaNames[areaIndex]);
                dlg.dismiss();
            };
            oFun.showListDialog(this, areaNames, LangUtil.translate("区域范围"), Gravity.CENTER, areaIndex, listener, null);
        } else if (v == typeButton) {
            DialogInterface.OnClickListener listener = (DialogInterface dlg, int which) -> {
                typeIndex = which;
                UiHelper.setTextIfChanged(typeButton, typeNames[typeIndex]);
                // Keeps dataType in step with the list choice through the parallel typeCodes
                // array.
                dataType = typeCodes[typeIndex];
                dlg.dismiss();
            };
            oFun.showListDialog(this, typeNames, LangUtil.translate("高程数据类型"), Gravity.CENTER, typeIndex, listener, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // UI控件初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_elev_manage);

        // Hands the native side a fresh zero-filled 100-int array as the selected area info when
        // the screen opens.
        JNIOMapLib.SetSelectedAreaInfo(new int[100]);

            toolbar = (StatusBarToolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.titleText);
        closeLabel = (TextView) findViewById(R.id.closeLabel);
        typeLabel = (TextView) findViewById(R.id.typeLabel);
        areaLabel = (TextView) findViewById(R.id.areaLabel);

        areaButton = (Button) findViewById(R.id.areaButton);
        typeButton = (Button) findViewById(R.id.typeButton);
        container = (LinearLayout) findViewById(R.id.container);
        regionLabel = (TextView) findViewById(R.id.regionLabel);
        selectButton = (Button) findViewById(R.id.selectButton);
        pathEdit = (EditText) findViewById(R.id.pathEdit);
        drawSetButton = (ImageButton) findViewById(R.id.drawSetButton);
        calcButton = (ImageButton) findViewById(R.id.calcButton);

        downloadButton = (ImageButton) findViewById(R.id.downloadButton);
        deleteButton = (ImageButton) findViewById(R.id.deleteButton);
        importButton = (ImageButton) findViewById(R.id.importButton);

        displayLabel = (TextView) findViewById(R.id.displayLabel);
        calcLabel = (TextView) findViewById(R.id.calcLabel);
        downloadLabel = (TextView) findViewById(R.id.downloadLabel);
        deleteLabel = (TextView) findViewById(R.id.deleteLabel);
        importLabel = (TextView) findViewById(R.id.importLabel);

        initLabels();
        // 初始化数据
        refreshPath();

        closeLabel.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> finish());
        selectButton.setOnClickListener(this);
        drawSetButton.setOnClickListener(this);
        calcButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        areaButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        UiHelper.setEditTextReadOnly(pathEdit, true);

        UiHelper.setTextIfChanged(areaButton, areaNames[areaIndex]);
        UiHelper.setTextIfChanged(typeButton, typeNames[typeIndex]);

        // Native progress arguments are zeroed before the timer starts polling them.
        JNIOVar.ZeroMmArg();
        refreshTimer.setTimerListener(this);
        // First tick after 500 ms, then every 500 ms until onDestroy stops it.
        refreshTimer.schedule(500L, 500L);

        UiHelper.setButtonEnabled(selectButton, areaIndex != 0);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer first keeps updateProgress from running against a destroyed activity.
        refreshTimer.stop();
        aldadorMapActivity.mapBusy = false;
        super.onDestroy();
    }

    void initLabels() {
        String s = LangUtil.translate("高程数据管理");
        UiHelper.setTextIfChanged(titleText, s);

        s = LangUtil.translate("关闭");
        UiHelper.setTextIfChanged(closeLabel, s);

        // If the native type matches no entry in typeCodes, typeIndex stays 0 while dataType keeps
        // the native value.
        dataType = JNIOMapSrv.GetAltDataType();
        for (int i = 0; i < typeCodes.length; i++) {
            if (typeCodes[i] == dataType) {
                typeIndex = i;
                break;
            }
        }

        s = LangUtil.translate("高程数据类型");
        UiHelper.setTextIfChanged(typeLabel, s);

        s = LangUtil.translate("区域范围");
        UiHelper.setTextIfChanged(areaLabel, s);

        s = LangUtil.translate("区域");
        UiHelper.setTextIfChanged(regionLabel, s);

        s = LangUtil.translate("选择");
        UiHelper.setTextIfChanged(selectButton, s);

        s = LangUtil.translate("显示设置");
        UiHelper.setTextIfChanged(displayLabel, s);

        s = LangUtil.translate("计算数据量");
        UiHelper.setTextIfChanged(calcLabel, s);

        s = LangUtil.translate("下载数据");
        UiHelper.setTextIfChanged(downloadLabel, s);

        s = LangUtil.translate("删除数据");
        UiHelper.setTextIfChanged(deleteLabel, s);

        s = LangUtil.translate("数据导入");
        UiHelper.setTextIfChanged(importLabel, s);
    }

    public void refreshPath() {
        String s = MapFunctions.getSelectedAreaText(areaIndex);
        UiHelper.setTextIfChanged(pathEdit, s);
    }

    /**
     * Clears the loading flag and the dialog, then posts message 707 to the main activity when one
     * exists.
     */
    void dismissProgress() {
        if (progressDialog == null) return;
        oFun.setLoadingFlag(AppSettings.loadingShown, false);

        progressDialog.dismiss();
        progressDialog = null;
        aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
        if (mapActivity != null)
            mapActivity.postHandlerMessage(707);
    }

    public void startMapTask() {
        // Set before the thread starts so the state is already nonzero when the dialog appears.
        workState = 1;
        new Thread() {
            @Override
            public void run() {
                workState = 2;
                JNIOVar.ZeroMmArg();
                JNIOVar.SetMmArgThreadFun(1);

                // The chosen type is applied only for the length of the job and restored after it;
                // curType is read back from the native side after the switch.
                int original = JNIOMapSrv.GetAltDataType();
                int newType = dataType;
                if (newType != original)
                    JNIOMapSrv.SetAltDataType(newType);
                int curType = JNIOMapSrv.GetAltDataType();

                // 获取字体配置
                final boolean isBigFont = JNIOMapSrv.IsBigFont();
                // The native calls take the font setting as a 0 or 1 int.
                int isBigFontFlag = isBigFont ? 1 : 0;

                // Import (3) and opType 1 walk fileList in order; the loop condition checks the
                // native exit flag before each file, so a cancel takes effect between files.
                if (ElevManageActivity.this.opType == 3 || ElevManageActivity.this.opType == 1) {
                    // 遍历选中的文件列表
                    if (fileList != null) {
                        totalRec = 0;
                        dealRec = 0;
                        for (int i = 0; i < fileList.size() && JNIOVar.GetMapManagerArg().iThreadExitFlag == 0; i++) {
                            currentPath = (String) fileList.get(i);
                            fileIndex = i + 1;
                            String ext = JNIOCommon.GetPathNameExt(currentPath);
                            ext = LangUtil.toLower(ext);
                            String path = currentPath;
                            byte[] utf8Path = DataUtils.utf8Bytes(path);

                            // sdb, ov and ovtmp files go to MapManager with the current opType
                            // instead of a format decoder.
                            if (ext.equals("sdb")) {
                                // 处理SDB文件
                                JNIOMapSrv.MapManager(ElevManageActivity.this.opType, areaIndex, path, curType, isBigFontFlag, 1, 18);

                            } else if (ext.equals("ov") || ext.equals("ovtmp")) {
                                // 处理OV/OVTMP文件
                                JNIOMapSrv.MapManager(ElevManageActivity.this.opType, areaIndex, path, curType, isBigFontFlag, 1, 18);

                            } else if (ElevManageActivity.this.opType == 3) {
                                // 导入时按格式解析文件
                                switch (ext) {
                                    // A failed decode skips the file through continue, so its
                                    // counts are not added; unknown extensions are skipped the
                                    // same way.
                                    case "asc":
                                        // ASC格式解析
                                        if (!JNIOMapLib.DecodeAltituteSrtm(utf8Path))
                                            continue;
                                        break;
                                    case "tif":
                                    case "img":
                                        // TIF/IMG格式解析
                                        if (!JNIOMapLib.DecodeAltituteImg(utf8Path, centerPoint))
                                            continue;
                                        break;

                                    case "zip":
                                        // ZIP压缩包格式解析
                                        if (!JNIOMapLib.DecodeAltituteSrtmMiniZ(utf8Path, centerPoint))
                                            continue;
                                        break;
                                    default:
                                        continue;
                                }
                                // 累计解析结果统计
                                VcMapManagerArg a = JNIOVar.GetMapManagerArg();
                                totalRec += a.nTotalRec;
                                dealRec += a.nDealRec;
                            }
                        }
                        // 更新总处理结果到全局变量
                        if (totalRec > 0) {
                            // Totals are pushed to the native block only when at least one record
                            // was found; contour lines, if shown, are switched off and on so they
                            // redraw with the new data.
                            JNIOVar.SetMapManagerArg(dealRec, totalRec);
                            // 刷新等值线显示
                            if (JNIOMapSrv.IsShowAltituteLine()) {
                                JNIOMapSrv.ShowAltituteLine(false);
                                JNIOMapSrv.ShowAltituteLine(true);
                            }
                        }
                    }
                } else if (opType == 11) {
                    // 下载高程数据
                    JNIOMapLib.DownloadAltData();
                } else if (opType == 0 || opType == 2) {
                    // 计算/删除数据
                    JNIOMapSrv.MapManager(opType, areaIndex, null, curType, isBigFontFlag, 1, 18);
                }
                // Restores the type switched at the start, whichever branch ran.
                if (original != newType) {
                    JNIOMapSrv.SetAltDataType(original);
                }
                // The timer picks up state 3 on its next tick and reports the result.
                workState = 3;
            }
        }.start();
        // From here on the UI thread runs while the worker is already going: mapBusy is raised,
        // the dialog is opened and the main activity gets message 707.
        aldadorMapActivity.mapBusy = true;

        String s = LangUtil.translate("高程数据");
        String s2 = LangUtil.translate("正在导入高程数据");
        showProgress(s, s2);
        aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
        if (mapActivity != null) {
            mapActivity.postHandlerMessage(707);
        }
    }

    public void startOperation(int op) {
        // opType is stored before the checks, so it changes even when a check returns early.
        opType = op;
        // Download needs scope 1; scopes 1 and 2 also need a nonempty native area list.
        if (opType == 11 && areaIndex != 1) {
            String s = LangUtil.translate(
                    "下载高程数据'区域范围'类型必须为'选择区域'");
            oFun.showAlert(this, null, s);
            return;
        } else if (areaIndex != 0 && JNIOMapSrv.IsMapAreaListZero()) {
            String s = LangUtil.translate("没有选择区域");
            oFun.showMessage(this, s);
            return;
        }

        // Off Wi-Fi, a download waits for the user's confirmation before startMapTask runs.
        if (opType == 11 && !oFun.isWifiConnected(this)) {
            DialogInterface.OnClickListener listener = (DialogInterface dlg, int which) -> startMapTask();

            String s = LangUtil.translate(
                    "检测到当前可能不是使用wifi连接, 可能需要消耗手机流量\n确定继续吗？");
            oFun.showConfirmDialog(this, null, s, listener);
        } else {
            if (opType == 2) {
                // The delete prompt names all areas, the selected area or everything outside it,
                // following areaIndex 0, 1 or 2.
                String s = LangUtil.translate("您确定要删除所有区域的高程数据吗？");
                if (areaIndex == 1)
                    s = LangUtil.translate("您确定要删除指定区域的高程数据吗？");
                else if (areaIndex == 2)
                    s = LangUtil.translate("您确定要删除指定区域之外的高程数据吗？");
                String msg = s;
                DialogInterface.OnClickListener listener = (DialogInterface dlg, int which) -> startMapTask();
                oFun.showConfirmDialog(this, null, msg, listener);
            } else {
                startMapTask();
            }
        }
    }

    /**
     * Recurses into subfolders; listFiles returns null for a path that is not a readable
     * directory, and then nothing is added.
     */
    public void scanFiles(String path) {
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    scanFiles(file.getAbsolutePath());
                } else {
                    String fileName = file.getName().toLowerCase();
                    // Names are lowercased first, so any name containing "_num.tif" in any case is
                    // skipped.
                    if (fileName.contains("_num.tif"))
                        continue;
                    String ext = JNIOCommon.GetPathNameExt(fileName);
                                        ext = LangUtil.toLower(ext);
                    if (ext != null && (ext.equals("tif") || ext.equals("zip") || ext.equals("asc")
                            || ext.equals("img"))) {
                        foundFiles.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Sets the dialog's button text, not its message body, and does nothing when no dialog is
     * open.
     */
    void setProgressMessage(String msg) {
        if (progressDialog == null) return;
        progressDialog.setPositiveText(msg);
        progressDialog.refresh();
    }
}
