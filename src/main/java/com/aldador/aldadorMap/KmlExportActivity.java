/*
 * Runs the import and export screen: it turns a chosen file path into a native object tree and
 * hands that tree to the object-import or CAD screen. dispatchFile routes each extension either to
 * an options screen, whose result comes back through onActivityResult and usually ends in
 * startParse, or straight to startParse. startParse creates a fresh group item and fills it on a
 * worker thread through decodeFile, while a repeating timer calls pollParseResult to refresh the
 * progress dialog and, once parseState reaches 2, to show the outcome. The group item handle,
 * parseThread and destroyed are shared between the UI side and the worker and are guarded by the
 * activity's monitor. Whoever holds the handle last frees it, unless it was passed to another
 * screen and then set to zero.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringIntCallback;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.sDataObject;

import java.io.File;
import java.util.ArrayList;

// 用于支持KML等文件的导入、导出功能的Activity
public class KmlExportActivity extends ImmersiveBaseActivity implements View.OnClickListener, Timer2.TimerListener {
    TextView titleView;
    Button objMgrButton;
    Button closeButton;
    Button importFileButton;
    Button exportObjButton;
    Button importBackupButton;
    Button backupFavButton;
    Button wechatDirButton;
    Button qqDirButton;
    Button shareButton;
    /**
     * Set by the encoding dialog in dispatchFile, which maps its five choices to 0, 2, 3, 4 and 5,
     * and passed unchanged to the KML decoder in decodeFile.
     */
    int parseMode = 1; // 导入KML时的文件编码格式
    /**
     * Filled from the shp options screen result (codeCadSub) and read only by the shp branch of
     * decodeFile.
     */
    int coordType; //导入shp时的坐标类型

    /**
     * Request codes for screens started from here. codeCad is used both for the DXF/DWG pre-load
     * screen and for the CAD tool screen, and both results go to restoreCadArgs. onActivityResult
     * acts itself only on codeCsvLoad, codeCad, codeCadSub, codeOsmImport and codeImportBackup,
     * plus the literal codes 23010, 21101 and 21100.
     */
    final int codeCad = 2; //打开导入CAD的Activity
    final int codeCsvLoad = 3; //显示导入字段Activity
    final int codeCadSub = 4; //导入shp
    final int codeOsmImport = 5; //导入osm
    final int codeTag = 7; //标签管理
    final int codeMercatorMgr = 8; //墨卡托坐标系
    final int codeTrackAttr = 9; //轨迹属性
    final int codeRelatePoint = 10; //关联点管理
    final int codeCusMap = 11; //自定义地图
    final int codeRelateProj = 12; //关联投影
    final int codeFillPatCad = 13; //填充图案
    final int codeFillPatPlain = 14; //填充图案
    final int codeDesignToolbar = 16; //设计工具栏
    final int codeMapPicMgr = 17; //地图自定义图片
    final int codeObjConv= 18; //对象转换
    final int codeImportBackup = 19; //导入备份
    final int codeLocalCfg = 20; //打开本地配置
    final int codeLocalCfgAlt = 21; //打开本地配置
    final int code3dModelOsgb = 30; //打开任意模型文件
    final int codeOsgb = 31; //打开静态模型
    final int codeSlpk = 32; //打开倾斜摄影
    final int code3ds = 33; //打开3d模型
    final int codeSet3d = 34; //打开3d模型
    final int codeSet3dAlt = 34; //打开3d模型

    final int codeSingleFile  = 1;

    /**
     * Taken from the file chooser's result; when true, dispatchFile treats the path as a 3D model
     * folder. onCreate resets it after any startup dispatch.
     */
    boolean selFolder = false;
    /**
     * Read once in onCreate, copied to objFilePath and then set back to null.
     */
    String pendingFilePath = null; // 启动时传入的待导入文件
    /**
     * Column settings returned by the table import screen (codeCsvLoad); the txt and csv branches
     * of decodeFile pass them to the native decoders.
     */
    int[] valueList;
    boolean valCsvHdr;
    int fileType;
    int llRegFmt;
    /**
     * Path of the file being imported; openObjImport and openCadTool pass it on, and a return from
     * the file access settings screen (23010) parses it again.
     */
    String objFilePath = null;
    /**
     * Object type chosen in openTableImport (7, 8 or 13), reused by the csv branch of decodeFile.
     */
    int objType;
    VcPlaneCoordCfg planeCoordCfg;
    /**
     * Startup option from the intent, passed as-is to the object import screen.
     */
    boolean deleteFile = false;
    /**
     * Set from the intent; when true, the back key and the object manager button finish with an OK
     * result instead of opening the object manager.
     */
    boolean parseCad = false;
    /**
     * When true, openCadTool returns the result to the caller instead of opening the CAD tool, and
     * the "nothing to import" alert finishes the screen.
     */
    boolean parseOvCad = false;
    boolean objSync = false;
    /**
     * CAD options restored by restoreCadArgs and passed to DxfFileDecode.
     */
    boolean useNewDxf = false;
    int clrIdx = 0;
    int layerIdx = 0;
    int mergeFlag = 0;
    /**
     * Hour offset for GPX times, in -23..23; 0 leaves times unchanged.
     */
    int gpxTimeOffset = 0;

    /**
     * Reset at the start of each dispatchFile call, ORed with the flags the ovobj decoder reports,
     * and passed to the import screen.
     */
    int objFlag = 0;

    /**
     * Candidate download directories; onCreate picks wechatDir and qqDir from them.
     */
    final String wechatDirTencent = "/sdcard/tencent/MicroMsg/Download";
    final String wechatDirAndroid = "/sdcard/Android/data/com.tencent.mm/MicroMsg/Download";
    final String wechatDirDownload = "/sdcard/Download/WeiXin";

    final String qqDirAndroid = "/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
    final String qqDirDownload = "/sdcard/Download/QQ";
    /**
     * Chosen in onCreate. onClick compares the selected directory to wechatDir to decide whether
     * to add extra file patterns.
     */
    String qqDir = "", wechatDir = "";

    /**
     * Calls onTick, and so pollParseResult, on a fixed period from onCreate until onDestroy stops
     * it.
     */
    Timer2 refreshTimer = new Timer2();

    /**
     * Saved by openTableImport so that the codeCsvLoad result knows which file to parse.
     */
    String csvPath = null;

    /**
     * Sent to the 3D model screen as "isimplity"; only the slpk branch sets it to 1.
     */
    int simplityFlag = 1;

    boolean autoSelect = true;
    /**
     * Replaced by restoreCadArgs only when the incoming bundle carries a CAD argument object.
     */
    VcCadArgv cadArgv = new VcCadArgv(); //CAD参数

    /**
     * Password for ovobj files. It is cleared before each chooser pass and set only after the
     * password dialog's check succeeds. decodeFile passes it to the decoder, and openObjImport
     * passes it on as a string.
     */
    byte []ovobjPwd = null;
    /**
     * Name part of the current path; shown in the progress text and tested for the .ovobj suffix
     * when a parse ends.
     */
    String fileName = null;
    /**
     * Native handle of the group tree being filled, or 0 when there is none. It is freed by
     * releaseGroupItem, freed by a worker that was replaced, or handed to the next screen and then
     * zeroed so it is not freed twice.
     */
    long groupItem = 0;

    /**
     * Error text from decodeFile, written by the worker under the monitor and read by
     * pollParseResult; null means the decode reported no error.
     */
    volatile String importTip = null;
    /**
     * Extra message from the shp or dxf decoder; when set and objects were added, the user is
     * asked before the import screen opens.
     */
    String importMsg = null;

    /**
     * True for shp and dxf input; sent to the import screen as its "bShowMerTip" flag.
     */
    boolean isVectorFile = false;

    /**
     * Restores the CAD options from a result or intent bundle and starts parsing the path it
     * carries. The int and boolean fields are overwritten before the CAD argument object is
     * checked, so a bundle without that object still changes them but starts no parse.
     */
    private void restoreCadArgs(Bundle bundle) {
        String path = bundle.getString("strPath");
        layerIdx = bundle.getInt("iLayerIdx");
        clrIdx = bundle.getInt("iClrIdx");
        mergeFlag = bundle.getInt("iMergeFlag");
        useNewDxf = bundle.getBoolean("bUseNewDxf");
        VcCadArgv cadArgvIn = (VcCadArgv) bundle.getSerializable("cadArgv");
        if (cadArgvIn == null) {
            oFun.showMessage(this, LangUtil.translate("未知错误"));
            return;
        }
        cadArgv = cadArgvIn;
        startParse(path);
    }

    /**
     * 0 means not yet started, 1 means decoding and 2 means finished. It is volatile because the
     * worker writes it while the timer side reads it.
     */
    volatile int parseState = 0;
    /**
     * Guarded by the activity's monitor. Only the thread stored here may publish its result; a
     * worker that finds another thread here drops its result and frees its own tree.
     */
    Thread parseThread = null; // 当前的解析线程
    /**
     * Guarded by the monitor; tells a still-running worker to free the tree itself because
     * onDestroy could not.
     */
    boolean destroyed = false;

    /**
     * Called on each timer tick. While decoding it refreshes the progress text; once the worker
     * has set parseState to 2 it closes the dialog and decides, from the native added-object count
     * and the stored messages, whether to open the object import screen, open the CAD tool, or
     * show an alert.
     */
    public void pollParseResult() {
        // With no dialog, or before the worker has started, there is nothing to show; the result
        // of a parse whose dialog was cancelled is never handled.
        if (progressDialog == null || parseState == 0) return;
        // While the native import exit flag is nonzero, the tick does nothing.
        if (JNIOVar.GetExitFlagImpex() != 0) return;
        if (parseState == 2) {
            // cancelParse sets progressDialog to null, so later ticks return at the first check
            // and each result is handled only once.
            cancelParse();
            // At least one object was decoded into groupItem.
            if (JNIOVar.GetCntAddImpex() > 0) {
                if (importMsg != null) {
                    KmlExportActivity activity = this;
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        activity.openObjImport(activity.groupItem, activity.isVectorFile);
                        // The handle now belongs to the import screen, so groupItem is zeroed to
                        // keep releaseGroupItem from freeing it.
                        activity.groupItem = 0;
                    };
                    oFun.showConfirmDialog(this, null, importMsg, listener,
                            LangUtil.translate("是"), null, LangUtil.translate("否"));
                } else if (this.importTip != null && (JNIOCommon.GetIImportObj() != 0 || !this.fileName.endsWith(".ovobj"))) {
                    this.importTip += LangUtil.format("\r\n%s", LangUtil.translate("确定要继续吗？"));
                    KmlExportActivity activity = this;
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        if (!activity.isOvcad) {
                            activity.openObjImport(activity.groupItem, activity.isVectorFile);
                            activity.groupItem = 0;
                        } else {
                            // The CAD screen takes over the tree, so groupItem is cleared.
                            activity.openCadTool(activity.groupItem);
                            activity.groupItem = 0;
                        }
                    };
                    oFun.showConfirmDialog(this, null, this.importTip, listener,
                            LangUtil.translate("确定"), null, LangUtil.translate("取消"));
                } else {
                    // No message or tip: the import or CAD screen opens at once.
                    if (!this.isOvcad) {
                        this.openObjImport(this.groupItem, this.isVectorFile);
                        this.groupItem = 0;
                    } else {
                        this.openCadTool(this.groupItem);
                        this.groupItem = 0;
                    }
                }
            } else if (this.importTip != null) {
                oFun.showAlert(this, null, this.importTip);
            } else {
                KmlExportActivity activity = this;
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    if (activity.parseOvCad) activity.finish();
                };
                oFun.showAlertWithListener(this, null, LangUtil.translate("没有可导入的对象"), listener);
            }
        } else {
            // In-progress text: the file name line, when known, followed by the current native
            // count of parsed objects.
            String str = "";
            if (this.fileName != null) {
                str = str + LangUtil.fillPlaceholders(LangUtil.translate("正在分析%1文件"), this.fileName);
                str = str + "\n";
            }
            int nCnt = JNIOVar.GetCntAddImpex();
            str = str + LangUtil.fillPlaceholders(LangUtil.translateWithLong("已解析%1个对象", nCnt), nCnt);
            progressDialog.setMessage(str);
            progressDialog.refresh();
        }
    }

    boolean isOvcad = false;
    /**
     * merArgv, shpSet and osmConfig are set from the shp and osm options screen results and read
     * by decodeFile.
     */
    VcMercatorArgv merArgv = null; //墨卡托参数
    VcShpSet shpSet = null; //shp字段拆分出来的设置
    VcOsmConfig osmConfig = null; //osm设置

    /**
     * Shows the decoder's own text for an ovobj error code.
     */
    void showOvobjError(int nErrCode) {
        oFun.showMessage(this, JNIOCommon.GetOvobjDecodeErrTxt(nErrCode));
    }

    // 根据文件路径解析文件内容
    public String decodeFile(String path) {
        // Runs on the worker thread and writes decoded objects into groupItem. It returns null on
        // success or a user-facing error text. These three flags are reset first so values from a
        // previous file do not carry over.
        isOvcad = false;
        importMsg = null;
        isVectorFile = false; //是否是类似矢量数据的文件
        byte[] pnFilePath = ByteUtil.utf8Bytes(path);
        // The extension is lower-cased and most branches test it with endsWith, so "ovkml" takes
        // the kml branch; only "ovcad" needs an exact match.
        String ext = LangUtil.toLower(JNIOCommon.GetPathNameExt(path));
        if (pnFilePath == null || ext == null) {
            return LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), path);
        }

        // 根据不同后缀，调用不同方法
        if (ext.endsWith("kml")) {
            if (!JNIOCommon.KmlFileManualDecodeTiny(pnFilePath, this.groupItem, parseMode))
                return LangUtil.fillPlaceholders(LangUtil.translate("无效的'%1'文件"), ext);
        } else if (ext.endsWith("kmz")) {
            if (!JNIOCommon.KmzFileDecode(pnFilePath, this.groupItem))
                return LangUtil.fillPlaceholders(LangUtil.translate("无效的'%1'文件"), ext);
        } else if (ext.endsWith("plt")) {
            if (!JNIOCommon.OziFileDecode(pnFilePath, this.groupItem))
                return LangUtil.fillPlaceholders(LangUtil.translate("无效的'%1'文件"), ext);
        } else if (ext.endsWith("gpx")) {
            if (!JNIOCommon.GpxFileDecodeTiny(pnFilePath, gpxTimeOffset, this.groupItem))
                return LangUtil.fillPlaceholders(LangUtil.translate("无效的'%1'文件"), ext);
        } else if (ext.endsWith("txt")) {
            if (!JNIOCommon.Txt2FileDecode(path, this.groupItem,
                    planeCoordCfg, valueList, fileType, llRegFmt))
                return LangUtil.fillPlaceholders(LangUtil.translate("导入'%1'文件失败"), ext);
        } else if (ext.endsWith("csv")) {
            if (!JNIOCommon.Csv3FileDecode(path, groupItem, planeCoordCfg, objType, valueList, valCsvHdr))
                return LangUtil.fillPlaceholders(LangUtil.translate("导入'%1'文件失败"), ext);
        } else if (ext.endsWith("shp")) {
            isVectorFile = true;
            VcMixDataIntTxt mixDataIntTxt = new VcMixDataIntTxt();
            if (!JNIOCommon.ShpFileDecode(path, groupItem, coordType, merArgv, shpSet, mixDataIntTxt))
                return LangUtil.fillPlaceholders(LangUtil.translate("导入'%1'文件失败"), ext);
            if (mixDataIntTxt.strData != null && !mixDataIntTxt.strData.isEmpty()) {
                importMsg = mixDataIntTxt.strData;
            }
        } else if (ext.endsWith("osm")) {
            // The return value of LoadOsmFile is not checked, so this branch never returns an
            // error text.
            JNIOCommon.LoadOsmFile(path, JNIOMapSrvFunc.AppendPathGroupToGroup(path, groupItem), osmConfig);
        } else if (ext.endsWith("ovobj")) {
            objFilePath = path;
            int nFlag = 1;
            // Decode flag 1, plus the import-object extension bit when GetIImportObj is set;
            // dispatchFile's probe uses 0 as the base instead.
            if (JNIOCommon.GetIImportObj() != 0) nFlag |= IntConstants.clickSjkHisExt;
            // One-element output array; the decoder's reported flags end up in pulStru[0] and are
            // merged into objFlag.
            int []pulStru = { 0 };
            int nErrCode = JNIOCommon.MyOvobjFileDecode(pnFilePath, groupItem, ovobjPwd, nFlag, false, pulStru);
            // Only negative codes are failures here; -5 is shown with the last native error text,
            // and other codes with the decoder's own text for that code.
            if (nErrCode < 0) {
                if (nErrCode == -5) {
                    String errTxt = JNIOmShare.GetLastOvErrTxt1();
                    if (errTxt == null) {
                        errTxt = LangUtil.translate("未知错误");
                    }
                    return errTxt;
                }
                return JNIOCommon.GetOvobjDecodeErrTxt(nErrCode);
            }
            objFlag |= pulStru[0];
        } else if (ext.equals("ovcad")) {
            isOvcad = true;
            objFilePath = path;
            // For ovcad, any nonzero code is a failure, unlike the ovobj branch, where only
            // negative codes fail.
            int nErrCode = JNIOCommon.OvcadItemFileRead(pnFilePath, groupItem);
            if (nErrCode != 0) {
                if (nErrCode == -5) {
                    String errTxt = JNIOmShare.GetLastOvErrTxt1();
                    if (errTxt == null) {
                        errTxt = LangUtil.translate("未知错误");
                    }
                    return errTxt;
                }
                return JNIOCommon.GetOvobjDecodeErrTxt(nErrCode);
            }
        } else if (ext.endsWith("ovjsn")) {
            // For this decoder, -1000 and 0 are the failure results; any other value continues as
            // success.
            int nErrCode = JNIOCommon.JsonFileDecode(path, groupItem);
            if (nErrCode == -1000) {
                return LangUtil.fillPlaceholders(LangUtil.translate("导入%1文件失败"), ext);
            } else if (nErrCode == 0) {
                String errTxt = JNIOmShare.GetLastOvErrTxt1();
                if (errTxt == null) errTxt = LangUtil.translate("未知错误");
                return errTxt;
            }
        } else if (ext.endsWith("geojson")) {
            if (!JNIOCommon.DecodeGeoJson(path, groupItem)) {
                String errTxt = JNIOmShare.GetLastOvErrTxt1();
                if (errTxt == null) errTxt = LangUtil.translate("解析失败");
                return errTxt;
            }
        } else if (ext.endsWith("dxf")) {
            isVectorFile = true;
            VcMixDataIntTxt mixDataIntTxt = new VcMixDataIntTxt();
            if (!JNIOCommon.DxfFileDecode(pnFilePath, groupItem, cadArgv, mixDataIntTxt, clrIdx, layerIdx, mergeFlag, useNewDxf)) {
                // DeleteDxf runs on both the failure and the success path, so the DXF state is
                // released before the method returns either way.
                JNIOMapLib.DeleteDxf();
                return LangUtil.fillPlaceholders(LangUtil.translate("无效的'%1'文件"), ext);
            }
            JNIOMapLib.DeleteDxf();
            if (mixDataIntTxt.strData != null && !mixDataIntTxt.strData.isEmpty()) {
                importMsg = mixDataIntTxt.strData;
            }
        } else {
            // Unsupported extension: the listed extensions are the supported ones minus tif, img
            // and jpg.
            String mqttLst=DateUtil.getSupportedExtText().replace("/tif", "").replace("/img", "").replace("/jpg", "");
            return LangUtil.fillPlaceholders(LangUtil.translate("当前版本仅支持[%1]扩展名的文件"), mqttLst);
        }
        return null;
    }

    /**
     * Non-null only while a parse is shown; pollParseResult does nothing while it is null.
     */
    CustomAlertDialog progressDialog = null;

    // 根据文件路径执行异步解析
    public void startParse(String path) {
        // A null path starts nothing and leaves the current tree untouched.
        if (path == null) {
            return;
        }

        // The previous tree must be freed before groupItem is replaced, or nothing would hold a
        // reference to it any more. A worker still decoding into it frees it when it ends.
        synchronized (this) {
            if (parseThread == null) releaseGroupItem(); //切换文件时，释放之前的文件对象
        }
        // The handle is copied into tree so the worker can free exactly its own tree if it is
        // replaced, whatever groupItem holds by then.
        groupItem = JNIOmShare.NewGroupItem(0);
        final long tree = groupItem;
        this.fileName = JNIOCommon.GetPathFileName(path);
        // Resets the native exit flag and added-object count so that a previous run's values are
        // not read by pollParseResult for this parse.
        JNIOVar.SetExitFlagImpex(0);
        JNIOVar.SetCntAddImpex(0);

        // Cleared before the worker exists, so a 2 left by the last parse is not handled again as
        // this parse's result.
        parseState = 0;
        String title = LangUtil.translate("解析文件");
        String message = LangUtil.format("%s ... ", LangUtil.translate("正在解析文件")); //显示进度条
        // showProgress does nothing if a dialog is already open, so the message update below also
        // resets an existing dialog's text.
        showProgress(title, message);

        message = LangUtil.format("%s ... ", LangUtil.translate("正在读取文件")); //用于callback显示
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.refresh();
        }

        KmlExportActivity activity = this;
        Thread worker = new Thread() {
            public void run() {
                activity.parseState = 1; //解析中
                // The decode runs outside the lock; only publishing the result takes the monitor.
                String tip = activity.decodeFile(path); //解析失败则返回错误信息
                synchronized (activity) {
                    if (activity.parseThread == this) {
                        activity.importTip = tip;
                        activity.parseState = 2; //解析结束
                        activity.parseThread = null;
                        // The screen was destroyed during decoding, so the tree is freed here.
                        if (activity.destroyed) activity.releaseGroupItem();
                    } else {
                        // A later startParse replaced this run: its result is dropped and its
                        // tree, no longer held by groupItem, is freed here.
                        JNIOmShare.CkFreeGroupItemTree(tree, true);
                    }
                }
            }
        };
        // parseThread is set before start() under the same monitor the worker uses, so the
        // worker's check at the end always sees the assignment.
        synchronized (this) {
            parseThread = worker;
        }
        worker.start();
    }

    // 文件选择完成后，执行文件解析
    void dispatchFile(String filePath) {
        objFlag = 0;
        // A folder selection is checked for a usable xml/osgb model; a negative result in
        // xmlPath[0] stops with an alert.
        if (selFolder) {
            byte[] pnStr = ByteUtil.utf8Bytes(filePath);
            int[] xmlPath = new int[1];
            JNIOMapSrv.GetXmlPath(pnStr, xmlPath);
            if (xmlPath[0] < 0) {
                oFun.showAlert(this, null, LangUtil.translate("获取坐标系失败或找不到osgb文件，请选择有效的xml/osgb文件或文件夹"));
                return;
            }

            simplityFlag = 0;
            Bundle bundle = new Bundle();
            bundle.putString("strPath", filePath);
            bundle.putInt("isimplity", simplityFlag);
            bundle.putString("strFileType", "osgb");
            UiHelper.startActivityForRequest(this, Set3dModelActivity.class, code3dModelOsgb, bundle);
            return;
        }
        // The extension must appear in the supported-extension text. If it does not, the user may
        // pick an extension to rename the file with, and the renamed file is dispatched again.
        String ext = LangUtil.toLower(JNIOCommon.GetPathNameExt(filePath));
        String rpath_upper = DateUtil.getSupportedExtText();
        if (filePath.isEmpty() || ext == null || !rpath_upper.contains(ext) || ext.isEmpty()) {
            if(!filePath.isEmpty()){
                KmlExportActivity activity = this;
                oFun.showOkCancelDialog(this, null,
                        LangUtil.format("%s\n%s,%s", filePath, LangUtil.translate("文件后缀名异常"),
                                LangUtil.translate("是否手动选择后缀名执行导入")), (dialog, which) -> {
                    // 遍历所有能识别格式
                    String mqttLst=DateUtil.getSupportedExtText().replace("/tif", "").replace("/img", "").replace("/jpg","");
                    String[] ansList = mqttLst.split("/");
                    oFun.showListDialog(activity, ansList, null, -1, (dialog1, witch) -> {
                        String wExt = ansList[witch];
                        // For example, "/sdcard/x/report" with "kml" chosen becomes
                        // "/sdcard/x/report.kml", which is dispatched only if the rename succeeds.
                        String rpath = filePath + "." + wExt;
                        if (oFun.renameIfPossible(filePath,rpath))
                            activity.dispatchFile(rpath);
                    });

                }, LangUtil.translate("是"));
            }else{
                oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), filePath));

            }
            return;
        }

        // flagU is a one-shot request: clearing the pending list and resetting the main map state
        // happens once, and then the flag is lowered.
        if (AppSettings.flagU) {
            AppSettings.flagU = false;
            AppSettings.pendingList.clear();
            ActivityHolder.mainActivity.resetMapState();
        }

        // A password from a previous ovobj file must not be reused for this one.
        ovobjPwd = null; //重置ovobj密码设置
        // A null result from the chooser stops here; dispatchFile is passed as its callback.
        String path = oFun.showFileChooser(this, filePath, this::dispatchFile);
        if (path == null) {
            return;
        }
        String lpath = LangUtil.toLower(path);
        if (lpath.isEmpty()) return;

        // 根据不同后缀名，执行不同解码操作
        if (lpath.endsWith(".xml") || lpath.endsWith(".osgb")) {
            simplityFlag = 0;
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            bundle.putInt("isimplity", simplityFlag);
            bundle.putString("strFileType", "osgb");
            UiHelper.startActivityForRequest(this, Set3dModelActivity.class, codeOsgb, bundle);
            return;
        } else if (lpath.endsWith(".dxf") || lpath.endsWith(".dwg")) {
            // DXF and DWG first go to the pre-load screen; its codeCad result comes back through
            // restoreCadArgs.
            isVectorFile = true;
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            bundle.putBoolean("bDxf", lpath.endsWith(".dxf"));
            bundle.putBoolean("bOpenForCadTool", false);
            UiHelper.startActivityForRequest(this, PreLoadDxfActivity.class, codeCad, bundle);
            return;
        } else if (lpath.endsWith(".txt")) {
            // Text files are imported as object type 7 (labels) without reading a CSV header.
            openTableImport(7, false, path);
            return;
        } else if (lpath.endsWith(".csv")) {
            String message = LangUtil.translate("导入csv格式文件");
            if (!oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), message), 1))
                return;
            String[] objArray = {LangUtil.translate("标签"),LangUtil.translate("图形"),LangUtil.translate("轨迹")};
            KmlExportActivity activity = this;
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                // List positions 0, 1 and 2 map to object types 7, 13 and 8, matching the titles
                // set in openTableImport.
                if (which == 0) {
                    activity.openTableImport(7, true, path);
                } else if (which == 1) {
                    activity.openTableImport(13, true, path);
                } else if (which == 2) {
                    activity.openTableImport(8, true, path);
                }
            };
            InputDialogHelper.showItemsDialog(this, LangUtil.translate("导入CSV"), objArray, listener);
            return;
        } else if (lpath.endsWith(".ovobj")) {
            int nFlag = 0;
            if (JNIOCommon.GetIImportObj() != 0) nFlag |= IntConstants.clickSjkHisExt;
            byte []bkPwd = ByteUtil.utf8Bytes(path);
            objFilePath = path;
            // Probe call with a zero group handle and the last argument true; only its error code
            // is used here.
            int nErrCode = JNIOCommon.MyOvobjFileDecode(bkPwd, 0, ovobjPwd, nFlag, true, null);
            // -2 leads to a password prompt. The password is checked with the same probe, stored
            // only if the check returns 0, and then the parse starts.
            if (nErrCode == -2) {
                KmlExportActivity activity = this;
                int finalNFlag = nFlag;
                final byte[] byteBuf = bkPwd;
                InputDialogHelper.showSimpleInputDialog(this, (s) -> {
                    byte []ovobjPwd = ByteUtil.utf8Bytes(s);
                    int nEr = JNIOCommon.MyOvobjFileDecode(byteBuf, 0, ovobjPwd, finalNFlag, true, null);
                    if (nEr != 0) {
                        activity.showOvobjError(nEr);
                        return;
                    }
                    activity.ovobjPwd = ovobjPwd;
                    activity.startParse(path);
                }, LangUtil.translate("密码确认"), LangUtil.format("%s:", LangUtil.translate("请输入密码")),
                        null, null, null, 3);
                return;
            } else if (nErrCode == 0 || nErrCode == -5 || nErrCode == -11) {
                AppLog.logDetail(this, "nErrCode" + nErrCode);
            } else {
                showOvobjError(nErrCode);
                return;
            }
        } else if (lpath.endsWith(".shp")) {
            // shp格式是vip功能
            String message = LangUtil.translate("导入shp格式文件");
            if (!oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), message), 1))
                return;
            if (lpath.endsWith(".shp")) {
                byte[] pnEpsg = new byte[1];
                // These are locals, not the fields of the same names; the fields are filled only
                // from the options screen result (codeCadSub).
                VcMercatorArgv merArgv = JNIOCommon.GetShpProjParamMer(path, pnEpsg);
                VcShpSet shpSet = JNIOCommon.GetShpDbfParam(path);
                Bundle bundle = new Bundle();
                bundle.putSerializable("oMerArgv", merArgv);
                bundle.putSerializable("oShpSet", shpSet);
                bundle.putString("strPath", path);
                // The first byte of pnEpsg, filled by GetShpProjParamMer, is passed as "bMer".
                bundle.putByte("bMer", pnEpsg[0]);
                UiHelper.startActivityForRequest(this, ShpImportOptActivity.class, codeCadSub, bundle);
                return;
            }
        }
        else if( lpath.endsWith(".osm") ) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, OsmImportOptActivity.class, codeOsmImport, bundle);
            return;
        }
        else if( lpath.endsWith(".slpk")) {
            simplityFlag = 1;
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            bundle.putInt("isimplity", simplityFlag);
            UiHelper.startActivityForRequest(this, Set3dModelActivity.class, codeSlpk, bundle);
            return;
        } else if (lpath.endsWith(".dae") || lpath.endsWith(".obj") || lpath.endsWith(".json")) {
            // Among .json files, only one named tileset.json is accepted; any other .json returns
            // without a message.
            if (lpath.endsWith("json")) {
                if (!JNIOCommon.GetPathFileName(lpath).equals("tileset.json")) {
                    return;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            bundle.putInt("isimplity", 0);
            simplityFlag = 0;
            UiHelper.startActivityForRequest(this, Set3dModelActivity.class, code3dModelOsgb, bundle);
            return;
        } else if (lpath.endsWith(".skp")) {
            String message = LangUtil.translate("请使用PC端导入skp文件后，再将ovmod文件发送到移动端导入");
            oFun.showAlert(this, null, message);
            return;
        } else if (lpath.endsWith(".3ds")) {
            simplityFlag = 0;
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            bundle.putString("strFileType", "3ds");
            bundle.putInt("isimplity", simplityFlag);
            UiHelper.startActivityForRequest(this, Set3dModelActivity.class, code3ds, bundle);
            return;
        } else if (lpath.endsWith(".ovmod")) {
            ByteUtil.utf8Bytes(path);
            simplityFlag = 0;
            // .ovmod files skip the other 3D routes and go through open3dModel with flag 0.
            this.open3dModel.onStringInt(path, 0);
            return;
        } else if(lpath.endsWith(".kml") || lpath.endsWith(".ovkml")) {
            KmlExportActivity activity = this;
            // Choice index to parseMode: 0→0, 1→2, 2→3, 3→4 and 4→5; for example, picking "UTF-8"
            // (index 2) sets parseMode to 3.
            IntCallback callback = (int which) -> {
                if (which == 0) {
                    activity.parseMode = 0;
                    activity.startParse(path);
                } else if (which == 1) {
                    activity.parseMode = 2;
                    activity.startParse(path);
                } else if (which == 2) {
                    activity.parseMode = 3;
                    activity.startParse(path);
                } else if (which == 3) {
                    activity.parseMode = 4;
                    activity.startParse(path);
                } else if (which == 4) {
                    activity.parseMode = 5;
                    activity.startParse(path);
                }
            };
            String[] elementArray = {LangUtil.translate("自动识别"),
                    "ANSI", "UTF-8", "UTF-16 LE", "UTF-16 BE"};
            oFun.showSingleChoice(this, elementArray,
                    LangUtil.translate("文件编码"),
                    LangUtil.translate("导入"), 0, callback);
            return;
        } else if (lpath.endsWith(".ovctp")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, CommentTempMgrActivity.class, codeTag, bundle);
            return;
        } else if (lpath.endsWith(".ovocj") || lpath.endsWith(".ovocp")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, ObjConvPluginMgrActivity.class, codeObjConv, bundle);
            return;
        } else if (lpath.endsWith(".ovluc")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, LocalCfgSltActivity.class, codeLocalCfgAlt, bundle);
            return;
        }  else if (path.endsWith(".ovmkt")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, MerCoordMgrActivity.class, codeMercatorMgr, bundle);
            return;
        } else if (path.endsWith(".ovtyp")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, SetTrackAdvAttrActivity.class, codeTrackAttr, bundle);
            return;
        } else if (path.endsWith(".ovgld")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, RelatePointMgrActivity.class, codeRelatePoint, bundle);
            return;
        } else if(path.endsWith(".ovimg")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, MapPicCustomMgrActivity.class, codeMapPicMgr, bundle);
            return;
        } else if (path.endsWith(".ovmap")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, CusMapMgrActivity.class, codeCusMap, bundle);
            return;
        } else if (path.endsWith(".ovgfa")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, RelateProjMgrActivity.class, codeRelateProj, bundle);
            return;
        } else if (path.endsWith(".ovsfc")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bCadPattern", true);
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, FillPatMgrActivity.class, codeFillPatCad, bundle);
            return;
        } else if (path.endsWith(".ovsfp")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bCadPattern", false);
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, FillPatMgrActivity.class, codeFillPatPlain, bundle);
            return;
        } else if (path.endsWith(".ovdtb")) {
            Bundle bundle = new Bundle();
            bundle.putString("strPath", path);
            UiHelper.startActivityForRequest(this, DesignToolbarActivity.class, codeDesignToolbar, bundle);
            return;
        } else if (path.endsWith(".gpx")) {
            // Two parallel lists: the labels, and the offset plus 100. They start with "no change"
            // (100) and "minus 8 hours" (92), and the loop adds the rest of -23..23, skipping 0
            // and -8, for 47 entries in all.
            ArrayList<String> elementArray = new ArrayList<>();
            ArrayList<Integer> elementalArray = new ArrayList<>();
            elementArray.add(LangUtil.translate("不调整(默认)"));
            elementArray.add(LangUtil.fillPlaceholders(LangUtil.translateWithLong("减少%1小时", 8), 8));
            elementalArray.add(100);
            elementalArray.add(92);
            // 时区偏移 -23..23 小时，列表值以100为基准
            for (int i = -23; i <= 23; ++i) {
                if (i == 0 || i == -8)
                    continue;
                long ssTime = Math.abs(i);
                String str;
                if (i < 0) {
                    str = LangUtil.translateWithLong("减少%1小时", ssTime);
                    str = LangUtil.fillPlaceholders(str, Math.abs(i));
                } else {
                    str = LangUtil.translateWithLong("增加%1小时", ssTime);

                    str = LangUtil.fillPlaceholders(str, Math.abs(i));
                }
                elementArray.add(str);
                elementalArray.add(i + 100);
            }

            KmlExportActivity activity = this;
            IntCallback callback = (int which) -> {
                // The stored value minus 100 gives the hours; for example, "plus 5 hours" stores
                // 105, so gpxTimeOffset becomes 5.
                activity.gpxTimeOffset = elementalArray.get(which) - 100;
                activity.startParse(path);
            };
            oFun.showSingleChoice(this,
                    elementArray.toArray(new String[0]), LangUtil.translate("导入GPX"),
                    LangUtil.translate("导入"), 0, callback);
            return;
        }
        // Every path not handled above, including an ovobj that passed the probe, is decoded here.
        startParse(path);
    }
    // 选择打开对象管理页面
    public void openObjectManager() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bFromObjItemMgr", true);
        UiHelper.finishOkWithExtras(this, bundle);
    }

    // 释放对象资源
    void releaseGroupItem() {
        if (groupItem != 0) {
            JNIOmShare.CkFreeGroupItemTree(groupItem, true);
            groupItem = 0;
        }
    }

    // 关闭进度框并停止解析
    public void cancelParse() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        oFun.setBoolSetting(AppSettings.progressVisible, false);
        JNIOCommon.SetOvobjDecodeExit(1);
    }

    // 显示进度条
    void showProgress(String title, String message) {
        // Only one progress dialog exists at a time; the shared progress setting is set while it
        // is shown and cleared by cancelParse.
        if (progressDialog != null) return;
        oFun.setBoolSetting(AppSettings.progressVisible, true);
        KmlExportActivity activity = this;
        progressDialog = oFun.showProgressDialog(this, title, message, (dialog, which) -> {
            activity.cancelParse();
        }, LangUtil.translate("取消"));
    }

    // 打开导入CAD的Activity
    void openCadTool(long packEncodeItem) {
        Bundle bundle = new Bundle();
        bundle.putLong("lLongData", packEncodeItem);
        if (this.parseOvCad) {
            bundle.putString("strPath", this.objFilePath);
            bundle.putLong("lLongData", packEncodeItem);
            UiHelper.finishOkWithExtras(this, bundle);
        } else {
            bundle.putString("strPath", this.objFilePath);
            bundle.putLong("lLongData", packEncodeItem);
            UiHelper.startActivityForRequest(this, CadToolActivity.class, codeCad, bundle);
        }
    }

    // 打开表格文件(txt/csv)的导入设置页面
    void openTableImport(int objType, boolean bMGetCsvHdr, String path) {
        Bundle bundle;
        VcTxt2FileHdr fileHdr = new VcTxt2FileHdr();
        fileHdr.bHasHeader = 1;
        fileHdr.iLlIdx = 2;

        VcTxt2FileHdr pCsvCfg = null;
        // Text files use the plain header reader; CSV files first pass the VIP check and then use
        // the reader that takes the object type.
        if (!bMGetCsvHdr) {
            pCsvCfg = JNIOCommon.Txt2FileHdrGet(path);
        } else {
            String message = LangUtil.translate("导入csv格式文件");
            if (!oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), message), 1))
                return;
            pCsvCfg = JNIOCommon.Csv2FileHdrGet(path, objType);
        }

        if (pCsvCfg == null) {
            oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), path));
            return;
        }

        // 获取导出项目
        csvPath = path;
        this.objType = objType;
        // The offset flag from the header is used only for CSV; text files pass 0.
        ArrayList<sDataObject> exportItemList = SetExportItemActivity.buildExportItemsFull(objType, !bMGetCsvHdr, true, pCsvCfg.iLlIdx, false, bMGetCsvHdr ? pCsvCfg.iOffsetFlag : 0);

        // 打开设置导出项目Activity
        bundle = new Bundle();
        OvSerializableArray.putSerializableArray(bundle, "saExportItem", exportItemList.toArray(new sDataObject[0]));
        bundle.putInt("iObjType", objType);
        // Type 7 gets the label title, 8 the track title and 13 the shape title; any other type
        // gets an empty title.
        String title = objType == 7 ? LangUtil.translate("导入标签") : (objType == 8 ? LangUtil.translate("导入轨迹") : (objType == 13 ? LangUtil.translate("导入图形") : ""));
        bundle.putString("sExportTitle", title);
        bundle.putBoolean("bGetCsvHdr", bMGetCsvHdr);
        // For CSV, the detected header flag, offset flag and column index list are passed on so
        // the screen can start from them.
        if (bMGetCsvHdr) {
            bundle.putBoolean("bValCsvHdr", pCsvCfg.bHasHeader != 0);
            bundle.putInt("iOffSetFlag", pCsvCfg.iOffsetFlag);
            bundle.putIntArray("iIdList", pCsvCfg.pnIdxList);
            bundle.putInt("iIdCnt", pCsvCfg.iIdxCnt);
        } else {
            bundle.putBoolean("bFileType", true);
        }

        String exportComment = LangUtil.format("%s:\n 1. %s\n 2. %s", LangUtil.translate("提示"),
                LangUtil.translate("文件中对象的格式与顺序必须与所勾选的输入条目一一对应"),
                LangUtil.translate("导入时, 备注列及后面的列都会解析为备注, 因此备注相关的列建议放在最后项"));
        bundle.putString("sExportComment", exportComment);
        UiHelper.startActivityForRequest(this, SetExportItemActivity.class, codeCsvLoad, bundle);
    }

    // 打开对象导入页面
    void openObjImport(long groupObjItem, boolean bShowMerTipFlag) {

        Bundle bundle = new Bundle();
        bundle.putLong("lpObjItem", groupObjItem);
        bundle.putBoolean("bShowMerTip", bShowMerTipFlag);
        bundle.putBoolean("bDeleteFile", deleteFile);
        bundle.putString("strPn", objFilePath);
        // The password is attached only when the source file's extension ends in "ovobj".
        String lpath = LangUtil.toLower(JNIOCommon.GetPathNameExt(objFilePath));
        bundle.putInt("iObjFlag", objFlag);

        if (lpath != null && lpath.endsWith("ovobj")) {
            bundle.putString("strPwd", ByteUtil.bytesToString(ovobjPwd));
        }

        UiHelper.startActivityWithExtras(this, MapObjImportActivity.class, bundle);
    }

    @Override
    public void onTick(Timer2 timer) {
        pollParseResult();
    }

    // 接收Activity返回的数据，并根据返回的数据执行相应操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative status means UiHelper has already handled this result.
        int resultStatus = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (resultStatus >= 0) {
            return;
        }
        // Returning from the file access settings screen: the stored path is parsed again only on
        // API 30+ with all-files access granted.
        if (requestCode == 23010) {
            // 从文件访问权限设置页返回
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                startParse(objFilePath);
            }
            return;
        }
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null) return;
        // Stores the column settings the decoders need before parsing the saved csvPath.
        if (requestCode == this.codeCsvLoad) {
            this.valueList = bundle.getIntArray("iValueList");
            this.valCsvHdr = bundle.getBoolean("bValCsvHdr");
            this.fileType = bundle.getInt("iFileType"); //导入平面坐标文件选项
            this.llRegFmt = bundle.getInt("iLlRegFmt"); //正则经纬度转换
            this.planeCoordCfg = (VcPlaneCoordCfg) bundle.getSerializable("oPlaneCoordSet"); //导入平面坐标文件选项

            startParse(csvPath);
        } else if (requestCode == 21101) { // 文件选择返回
            String filePath = bundle.getString("strPath");
            // The folder flag must be set before dispatchFile, which branches on it first.
            this.selFolder = bundle.getBoolean("bSelFolder", false);
            if(filePath != null) {
                dispatchFile(filePath);
            }
        } else if (requestCode == this.codeCad) {
            restoreCadArgs(bundle);
        } else if (requestCode == this.codeCadSub) {
            this.merArgv = ByteUtil.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
            this.shpSet = ByteUtil.getSerializable(bundle, "oShpSet", VcShpSet.class);
            this.coordType = bundle.getInt("iCoordType");

            String path = bundle.getString("strPath");
            // All three values are needed by the shp decoder, so the parse starts only when all of
            // them are present.
            if (this.merArgv == null || this.shpSet == null || path == null) {
                oFun.showAlert(this, null, LangUtil.translate("未知错误"));
                return;
            }
            startParse(path);
        } else if (requestCode == this.codeOsmImport) {
            this.osmConfig = ByteUtil.getSerializable(bundle, "oOsmConfig", VcOsmConfig.class);
            String path = bundle.getString("strPath");

            if (this.osmConfig == null || path == null) {
                oFun.showAlert(this, null, LangUtil.translate("未知错误"));
                return;
            }
            startParse(path);
        } else if (requestCode == 21100) { // 文件分享的多选返回
            ArrayList<String> nameLaist = bundle.getStringArrayList("saPathLiat");
            boolean bAllImage = bundle.getBoolean("bAllImage", false);
            if(nameLaist == null || nameLaist.isEmpty()) return;
            String[] str = nameLaist.toArray(new String[0]);
            oFun.importMultipleFiles(this, str, bAllImage);
        } else if (requestCode == this.codeImportBackup) {
            String path = bundle.getString("strFilePath");
            if(path != null) {
                dispatchFile(path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared progress setting in case a dialog was still open.
        oFun.setBoolSetting(AppSettings.progressVisible, false);
        // Stopped first so no poll runs against a destroyed screen.
        refreshTimer.stop();
        // Frees the group tree if it was not handed over. While a worker is still decoding into
        // it, the worker frees it when it ends.
        synchronized (this) {
            destroyed = true;
            if (parseThread == null) releaseGroupItem(); //释放之前的文件对象
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[]grantResults){

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(!oFun.onPermissionResult(requestCode, permissions, grantResults)){
            return;
        }
        Dialog permissionDialog = ActivityHolder.mainActivity.permissionDialog;
        if(permissionDialog != null)
            permissionDialog.dismiss();
        oFun.handlePermissionDenied(this, permissions[0], grantResults[0]);
    }

    // 读取启动参数
    boolean initFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) return true;
        objSync = bundle.getBoolean("bObjSync", false);
        pendingFilePath = bundle.getString("strFilePath");
        deleteFile = bundle.getBoolean("bDeleteFile", false);
        parseCad = bundle.getBoolean("bParsetCad");
        parseOvCad = bundle.getBoolean("bParsetOvCad");
        if (parseCad) {
            restoreCadArgs(bundle);
        }
        return true;
    }
    /**
     * Opens the 3D model settings screen; its simplityFlag parameter shadows the field of that
     * name.
     */
    StringIntCallback open3dModel = (path, simplityFlag) -> {
        Bundle bundle = new Bundle();
        bundle.putString("strPath", path);
        bundle.putInt("isimplity", simplityFlag);
        UiHelper.startActivityForRequest(this, Set3dModelActivity.class, codeSet3d, bundle);
    };

    /**
     * Re-applies the translated texts through setTextIfChanged, which is given each view and its
     * text.
     */
    void setButtonTexts() {
        UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("导入导出对象"));
        UiHelper.setTextIfChanged(this.closeButton, LangUtil.translate("关闭"));
        UiHelper.setTextIfChanged(this.importFileButton, LangUtil.translate("从文件导入"));
        UiHelper.setTextIfChanged(this.exportObjButton, LangUtil.translate("导出对象"));
        UiHelper.setTextIfChanged(this.importBackupButton, LangUtil.translate("导入备份"));
        UiHelper.setTextIfChanged(this.backupFavButton, LangUtil.translate("备份收藏夹"));
        UiHelper.setTextIfChanged(this.wechatDirButton, LangUtil.translate("导入微信目录文件"));
        UiHelper.setTextIfChanged(this.qqDirButton, LangUtil.translate("导入QQ目录文件"));
        UiHelper.setTextIfChanged(this.shareButton, LangUtil.translate("文件分享"));
    }

    // 加载导入导出界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!this.initFromIntent()){
            finish();
            return;
        }
        this.setContentView(ResourceIds3.resLa1);
        titleView = findViewById(ViewIds.bL);
        objMgrButton = findViewById(ViewIds.i7);
        closeButton = findViewById(ViewIds.l7);
        importFileButton = findViewById(ViewIds.q3);
        exportObjButton = findViewById(ViewIds.A2);
        importBackupButton = findViewById(ViewIds.o3);
        backupFavButton = findViewById(ViewIds.B0);
        wechatDirButton = findViewById(ViewIds.s3);
        qqDirButton = findViewById(ViewIds.r3);
        shareButton = findViewById(ViewIds.E2);
        setButtonTexts();
        UiHelper.setVisibilityIfChanged(this.closeButton, View.VISIBLE);

        objMgrButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        importFileButton.setOnClickListener(this);
        exportObjButton.setOnClickListener(this);
        importBackupButton.setOnClickListener(this);
        backupFavButton.setOnClickListener(this);
        wechatDirButton.setOnClickListener(this);
        qqDirButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // refresh timer
        refreshTimer.setListener(this);
        // The timer must be running before any parse starts, since only pollParseResult reports a
        // parse's outcome.
        refreshTimer.start(500, 500);

        int androidVersion = android.os.Build.VERSION.SDK_INT;
        // Up to API 29, wechatDir is the first existing older-layout directory, replaced by the
        // Download one when files can be accessed, it exists and it was modified later; for
        // example, a Download timestamp of 2000 beats 1500. From API 30 on, the Download directory
        // is used directly.
        if( androidVersion <= 29 ) {
            wechatDir = oFun.firstExistingPath(wechatDirTencent, wechatDirAndroid);
            if (oFun.canAccessFiles(this)) {
                File dirTF = new File(wechatDir);
                if (oFun.fileExists(wechatDirDownload)) {
                    long timestampTF = dirTF.lastModified();
                    long timestampDD = new File(wechatDirDownload).lastModified();
                    if (timestampDD > timestampTF) {
                        wechatDir = wechatDirDownload;
                    }
                }
            }
        } else {
            wechatDir = wechatDirDownload;
        }
        UiHelper.setVisibilityIfChanged(this.wechatDirButton, View.GONE);

        qqDir = oFun.firstExistingPath(qqDirAndroid, qqDirDownload);
        UiHelper.setVisibilityIfChanged(this.qqDirButton, View.GONE);

        // Without file access, this returns before dispatching: on API 30+ without asking, and
        // otherwise after requesting the storage permission with code 23003.
        if (pendingFilePath != null) {
            objFilePath = pendingFilePath; //记录文件路径
            pendingFilePath = null;
            boolean bHasFileAccess = oFun.checkFileAccess(this,  objFilePath, false);
            if (!bHasFileAccess) {
                if (androidVersion >= 30) return;
                oFun.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 23003);
                return;
            }
            this.dispatchFile( objFilePath);
        }
        // objSync starts the automatic backup selection right after any startup dispatch.
        if(this.objSync)
            FileSelectActivity.startAutoBakSelect(this);
        selFolder = false;
        // 允许在任何时候按返回键
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (parseCad) {
                    UiHelper.finishWithOkExtras(KmlExportActivity.this, null);
                } else {
                    openObjectManager();
                }
            }
        });
    }

    // 根据ui界面的按键ID执行对应处理方法，用于打开文件导入
    @Override
    public void onClick(View v) {
        if (v == objMgrButton) {
            if (parseCad) {
                UiHelper.finishWithOkExtras(this, null);
            } else {
                openObjectManager();
            }
            return;
        }
        if (v == closeButton) {
            UiHelper.finishWithOkExtras(this, null);
            return;
        }
        // The directory buttons need file access first; without it they return, asking for the
        // storage permission only below API 30.
        if (v == importFileButton || v == wechatDirButton || v == qqDirButton) {
            String dirPath = null;
            Bundle bundle;
            boolean bImportForWechatDir = false;
            if (v == wechatDirButton || v == qqDirButton) {
                if (!oFun.checkFileAccess(this, null, true)) {
                    if (Build.VERSION.SDK_INT >= 30) return;
                    oFun.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 23003);
                    return;
                }
                if (v == wechatDirButton) {
                    dirPath = wechatDir;
                    bImportForWechatDir = true;
                } else if (v == qqDirButton) {
                    dirPath = qqDir;
                }
            }
            // Patterns are the supported extensions without tif, img and jpg, split on "/"; for
            // instance, "kml/tif/gpx" gives ["kml", "gpx"].
            String patten = DateUtil.getSupportedExtText().replace("/tif", "").replace("/img", "").replace("/jpg","");
            bundle = new Bundle();
            if (dirPath != null) {
                // The wechatDir directory also accepts bin, qgs and octet-stream files.
                if (dirPath.equals(wechatDir))
                    patten += "/bin" + "/qgs" + "/octet-stream";
                bundle.putString("strDirPath", dirPath);
            }
            bundle.putStringArray("strPatten", patten.split("/"));
            // Lets the chooser return a folder as well as a file; its 21101 result sets selFolder.
            bundle.putBoolean("bSelFolder", true);
            bundle.putBoolean("bImportForWeChatDir", bImportForWechatDir);
            UiHelper.startActivityForRequest(this, FileSelectActivity.class, 21101, bundle);
            return;
        }
        if (v == exportObjButton) {
            // Export opens only when the storage access check passes.
            if (oFun.checkStorageAccess(this, null, null, false))
                UiHelper.startActivityForDefaultResult(this, MapObjExportActivity.class, null);
            return;
        }
        if (v == importBackupButton) {
            UiHelper.startActivityForRequest(this, ImportBackupActivity.class, codeImportBackup, null);
            return;
        }
        if (v == backupFavButton) {
            // The full favourites backup runs only after storage access passes and the user
            // confirms.
            if (oFun.checkStorageAccess(this, null, null, false))
                oFun.showOkCancelDialog(this, null,LangUtil.translate("该操作将备份整个收藏夹, 可能需要较长的等待时间, 确定要继续吗？"), (dialog, which) -> {
                    oFun.backupFavorites(this);
                }, LangUtil.translate("确定"));
            return;
        }
        // Multi-file share selection; its 21100 result imports all chosen paths together.
        if(v == shareButton){
            if (oFun.canShareFiles(this)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("bMultiFile", true);
                UiHelper.startActivityForRequest(this, FileSelectActivity.class, 21100, bundle);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //不进行处理
        super.onConfigurationChanged(newConfig);
        return;
    }
}
