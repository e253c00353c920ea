/*
 * Hosts a CAD viewer that shows DXF, DWG or OVCAD drawings in either a GL 3D view or a 2D view,
 * chosen once in onCreate by a native flag. Opening a file is a chain of sub-activities: the file
 * picker (request 21101) leads to a DXF preload screen or an OVCAD parse screen, and their results
 * trigger the native load calls. Saving goes through a save-name dialog, which a DWG version
 * choice precedes for DWG, and then native export. In 2D mode a periodic timer drives redraws, and
 * a background thread fills a tile cache while the static drawState is 1. The statics is3dMode,
 * relatePrjOnMap, drawState and cacheState outlive one instance, so onDestroy resets them.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.PeriodicTimer;
import com.aldador.aldadorLib.StringPairCallback;

public class CadToolActivity extends BaseActivity implements View.OnClickListener,
                                                             PeriodicTimer.TimerListener {
    /**
     * Only the view matching is3dMode is assigned in onCreate; the other stays null, so code
     * checks is3dMode before touching either.
     */
    CadTool3DView view3d;
    CadToolView view2d;
    TitleBar topBar;
    TrackSetViews menu;
    /**
     * Path returned by the file picker, kept until the preload or parse screen returns and it is
     * copied into cadPath.
     */
    String selectedPath;
    /**
     * Path of the drawing currently shown; exportFile does nothing while it is null.
     */
    String cadPath;
    String cadFileName;
    boolean loaded;
    boolean busy;
    boolean pending;
    /**
     * Result of the last native load; when false, exportFile offers an empty default file name.
     */
    boolean loadOk;
    /**
     * Static so other screens can read which renderer is active; set from the native 3D flag in
     * onCreate.
     */
    public static boolean is3dMode = false;
    /**
     * Static and reset in onDestroy; when true the export-to-map button is hidden and onCreate
     * skips loading the file.
     */
    static boolean relatePrjOnMap = false;
    int bgColor;
    int bgMode;
    long objItemId;
    int dxfBgClrModel;
    boolean mergeContinueLine;
    boolean mergeLine;
    CustomAlertDialog pendingData;


    /**
     * Request codes matched in onActivityResult; the file picker uses the literal 21101 instead.
     */
    final int reqOpenDxf = 1;
    final int reqOpenOvCad = 2;
    /**
     * Export type codes passed by onClick to exportFile: save as OVCAD, DXF or DWG.
     */
    final int exportTypeOvCad = 0;
    final int exportTypeDxf = 1;
    final int exportTypeDwg = 2;
    final int reqImportArg = 3;
    final int reqPickFile = 4;

    int dwgVersion;
    PeriodicTimer timer;
    /**
     * Accumulated count for the redraw timer, raised by 30 per tick and reset to 0 when the timer
     * stops.
     */
    int timerTicks;
    final int timerLimit = 5000;

    /**
     * 1 while the native CAD tool is active; the cache thread loops only while it is 1, and
     * onDestroy sets it to 0 to end that loop.
     */
    static int drawState = 0;
    static int cacheState = 0;

    /**
     * Index in this array is the bgMode value; index 3 is the case that opens a colour picker.
     */
    final String[] bgModeNames = new String[]{
            LangUtil.translate("灰底模式"),
            LangUtil.translate("白底模式"),
            LangUtil.translate("黑底模式"),
            LangUtil.translate("自定义底色")
    };

    /**
     * Creates at most one timer; while one is running, a second call leaves it and its tick count
     * alone.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new PeriodicTimer();
            timer.setListener(this);
            timer.start(15, 15);
        }
    }

    private void setupMenuTexts() {
        ViewUtils.setTextIfChanged(topBar.rightButton, LangUtil.translate("导出到地图"));
        ViewUtils.setTextIfChanged(menu.buttonBack, LangUtil.translate("打开"));
        ViewUtils.setTextIfChanged(menu.buttonOk, LangUtil.translate("另存为"));
        ViewUtils.setTextIfChanged(menu.buttonShareA, LangUtil.translate("导出为DXF"));
        ViewUtils.setTextIfChanged(menu.buttonShareB, LangUtil.translate("导出为DWG"));
        ViewUtils.setTextIfChanged(menu.buttonShareC, LangUtil.translate("模式"));
    }

    void openObjImport(long objItemId) {

        Bundle bundle = new Bundle();
        bundle.putLong("lpObjItem", objItemId);
        bundle.putBoolean("bShowMerTip", false);
        bundle.putBoolean("bDeleteFile", false);
        bundle.putBoolean("bParsetCad", true);
        ViewUtils.startActivityForDefaultResult(this, MapObjImportActivity.class, bundle);
    }

    @Override
    public void onTick(PeriodicTimer ref) {
        // The increment comes before the division, so timerTicks is never 0 there. Integer
        // division: redraw continues while 5000 / timerTicks is at least 2, i.e. ticks 30 through
        // 2490 (83 redraws); at 2520 the result is 1 and the timer stops.
        timerTicks += 30;
        if (timerLimit / timerTicks > 1) //keep redrawing the view
        {
            view2d.updateView();
        } else {
            timerTicks = 0;
            //finished
            timer.stop();
            // Clearing the field lets startTimer create a fresh timer for the next load or
            // background change.
            timer = null;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataRt) {
        super.onActivityResult(requestCode, resultCode, dataRt);
        // A non-negative return from the shared handler means the result was consumed there.
        if (0 <= ViewUtils.handleActivityResult(this, requestCode, resultCode, dataRt))
            return;

        Bundle extras = ViewUtils.getResultExtras(resultCode, dataRt);
        if (extras == null)
            return;
        // Any result that carries extras refreshes the 2D view first.
        if (false == is3dMode) {
            view2d.updateView();
        }

        if (requestCode == reqOpenDxf) {
            // Only now does the picked path become the current drawing, after the preload screen
            // has accepted it.
            cadPath = selectedPath;
            dxfBgClrModel = extras.getInt("iDxfBgClrModel");
            objItemId = extras.getLong("lLongData");

            // Load first, then read the background colour the load may have set.
            loadDxfFile();
            loadBgColorMode(false);

            GLSurfaceView glView = view3d;
            if (null != glView) {
                glView.requestRender();
            }
        } else if (requestCode == 21101) {
            selectedPath = extras.getString("strPath");
            if (selectedPath == null)
                return;
            String ext = JNIOCommon.GetPathNameExt(selectedPath);
            if (ext == null || ext.isEmpty())
                return;
            String extLower = ext.toLowerCase();
            if (extLower.equals("dxf") || extLower.equals("dwg")) {
                openDxfPreLoad(selectedPath, true);
                return;
            }
            if (extLower.equals("ovcad")) {
                Bundle bundleOvCad = new Bundle();
                bundleOvCad.putString("strFilePath", selectedPath);
                bundleOvCad.putBoolean("bParsetOvCad", true);
                ViewUtils.startActivityForResultWithExtras(this, KmlExportActivity.class, reqOpenOvCad, bundleOvCad);
            }
        } else if (requestCode == reqOpenOvCad) {
            cadPath = selectedPath;
            objItemId = extras.getLong("lLongData");

            // The native CAD tool must be initialised with the screen size before the OVCAD data
            // is loaded.
            initCadTool();
            loadOvCadFile();

            GLSurfaceView glView = view3d;
            if (null != glView) {
                glView.requestRender();
            }
        } else if (requestCode == reqImportArg) {
            boolean backToPrjMap = extras.getBoolean("bSetRelatePrjOnMap", false);
            relatePrjOnMap = backToPrjMap;
            ViewUtils.setVisibilityIfChanged(topBar.rightButton, backToPrjMap ? View.INVISIBLE : View.VISIBLE);
            // Relating to a project map: the file name is stored into this activity's own intent
            // extras, and the tip stays on screen while the user picks a point.
            if (backToPrjMap == true) {
                extras.putString("sFileName", JNIOCommon.GetPathFileName(cadPath));
                getIntent().putExtras(extras);
                ActivityHolder.showTip(LangUtil.translate("请在简易CAD窗口中选择一个关联点"), this, 50000);
            } else {
                long objItem = extras.getLong("lLongData");
                objItemId = objItem;

                // Otherwise the import screen is opened for the item id that the argument screen
                // returned.
                openObjImport(objItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.leftButton) {
            finish();
        } else if (v == topBar.rightButton) {
            startArgImport();
        } else if (v == menu.buttonBack) {
            // Split into {"dxf", "ovcad", "dwg"} as the picker's filter; the reply arrives under
            // request code 21101.
            final String allowedTypes = "dxf/ovcad/dwg";
            Bundle bundle = new Bundle();
            String[] exts = allowedTypes.split("/");
            bundle.putStringArray("strPatten", exts);
            bundle.putBoolean("bSelFolder", true);
            ViewUtils.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, bundle);
        } else if (v == menu.buttonOk) {
            exportFile(0);
        } else if (v == menu.buttonShareA) {
            exportFile(1);
        } else if (v == menu.buttonShareB) {
            exportFile(2);
        } else if (v == menu.buttonShareC) {

            DialogInterface.OnClickListener listener = (dialog, which) -> {
                bgMode = which;
                // Modes 0 to 2 are fixed colours, so the colour argument is 0; in 2D the timer
                // provides the redraws, in 3D one render is requested.
                if (which != 3) {
                    JNIOMapSrv.SetCadToolBgMode(which, 0);
                    if (is3dMode == false) {
                        startTimer();
                    } else {
                        GLSurfaceView glView = view3d;
                        if (null != glView) {
                            glView.requestRender();
                        }
                    }
                } else {
                    ObjectCallback cb = (newColorObj) -> {
                        int newColor = (int) newColorObj;
                        bgColor = newColor;
                        JNIOMapSrv.SetCadToolBgMode(3, newColor);
                        if (is3dMode == false) {
                            startTimer();
                        } else {
                            GLSurfaceView glView = view3d;
                            if (null != glView) {
                                glView.requestRender();
                            }
                        }
                    };
                    // The picker starts from the current colour; its callback stores and applies
                    // the chosen colour later, after this dialog has already been dismissed.
                    oFun.showColorPicker(CadToolActivity.this, bgColor, cb);
                }
                dialog.dismiss();
            };
            oFun.showSingleChoice(this, bgModeNames, LangUtil.translate("模式"), bgMode, listener);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: the branches below depend on cadPath, objItemId, relatePrjOnMap and
        // cadFileName from the intent.
        readIntentExtras();


        boolean supportModern = JNIOCommon.GetCadDraw3dMode();
        is3dMode = supportModern;
        if (supportModern) {
            AppConfig.flagX = false;

            setContentView(LayoutIds.cadTool3d);

            // Both layouts use the same view id, but each layout yields a different view class.
            view3d = findViewById(ViewIds.cadView);
        } else {
            setContentView(LayoutIds.cadTool);

            view2d = findViewById(ViewIds.cadView);
        }
        topBar = new TitleBar(this);
        menu = new TrackSetViews(this);
        setupMenuTexts();
        loadBgColorMode(false);
        menu.setClickListener(this);

        topBar.bindListener(this, true);
        loaded = false;
        busy = false;
        pending = false;
        ViewUtils.setTextIfChanged(topBar.titleText, LangUtil.translate("简易CAD"));

        ViewUtils.setVisibilityIfChanged(topBar.rightButton, relatePrjOnMap ? View.INVISIBLE : View.VISIBLE);
        if (relatePrjOnMap == false) {
            if (cadPath != null) {
                String ext = JNIOCommon.GetPathNameExt(cadPath);
                if (ext != null && !ext.isEmpty()) {
                    String extLower = ext.toLowerCase();

                    // A file is loaded only when the intent gave a non-zero item id and a known
                    // extension; otherwise the screen opens empty until the user opens a file.
                    if (objItemId != 0 && (extLower.equals("dxf") ||
                            extLower.equals("dwg"))) {
                        loadDxfFile();
                        loadBgColorMode(false);
                    } else if (objItemId != 0 && extLower.equals("ovcad")) {
                        initCadTool();
                        loadOvCadFile();
                        loadBgColorMode(true);
                    }
                }
            }
        } else {
            // Marks the tool active so the cache thread below runs in relate mode without loading
            // a file here.
            drawState = 1;
            ViewUtils.setTextIfChanged(topBar.titleText, cadFileName.isEmpty() == true ? LangUtil.translate("简易CAD") : cadFileName);
        }
        if (is3dMode == false) {
            startTimer();


            // Runs only in 2D mode and only if tile caching is enabled; it draws one cache tile
            // per pass and waits 30 after a pass that reports full, otherwise 0, until drawState
            // leaves 1.
            new Thread() {

                @Override
                public void run() {

                    if (AppConfig.cadTileCacheOn == true) {

                        while (drawState == 1) {
                            boolean isFull = JNIOMapSrv.DrawCadOneTileForCache();
                            int timeDelay = isFull == true ? 30 : 0;
                            JNIOCommon.USLEEP(timeDelay);
                        }
                    }
                }

            }.start();
        }
        if (is3dMode == true) {
            // Set last, after any file load has run.
            view3d.setContext(this);
        } else {
            view2d.setContext(this);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.flagX = false;
        // Ends the cache thread's loop; the other statics are cleared so the next instance starts
        // from defaults.
        drawState = 0;
        cacheState = 0;

        if (timer != null) {
            timer.stop();
        }
        relatePrjOnMap = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs only when the shared helper handled the request; any keep-alive dialog of the main
        // activity is dismissed first.
        if (oFun.handlePermissionResult(requestCode, permissions, grantResults)) {
            if (null != ActivityHolder.mainActivity) {
                if (null != ActivityHolder.mainActivity.bgKeepLive) {
                    ActivityHolder.mainActivity.bgKeepLive.dismiss();
                }
            }
            if (requestCode == 23003 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean isPermissionProhibit = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Denied with no rationale to show: the storage tip is shown if enabled, otherwise
                // the denial is recorded in settings.
                if (isPermissionProhibit == false) {
                    if (AppSettings.showStorageTip == true) {
                        String strAppName = LangUtil.translate("手机存储");
                        String strTitle = LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), strAppName);
                        String strMsg = LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务");
                        oFun.showPermissionTip(this, strTitle, strMsg);
                    } else {
                        AppSettings.setStorageDenied(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //set member data from intent
    void readIntentExtras() {
        Intent objIntent = getIntent();
        Bundle extras = objIntent.getExtras();
        if (extras == null)
            return;
        cadPath = extras.getString("strPath");
        // A missing id reads as 0, which makes onCreate skip loading.
        objItemId = extras.getLong("lLongData");
        mergeContinueLine = extras.getBoolean("bSwitchMergeContinueLine", false);
        mergeLine = extras.getBoolean("bSwitechMergeLine", false);
        relatePrjOnMap = extras.getBoolean("bSetRelatePrjOnMap");
        // Defaults to an empty string so the title check in onCreate can call isEmpty.
        cadFileName = extras.getString("sFileName", "");
        dxfBgClrModel = extras.getInt("iDxfBgClrModel");
    }

    protected void initCadTool() {
        int[] size = oFun.getScreenSize(this);
        // Index 0 is passed as width and index 1 as height; the tool is then marked active through
        // drawState.
        JNIOCommon.InitCadTool(size[0], size[1]);
        drawState = 1;
    }

    //step:complete extras, start CadArgImportActivity
    void startArgImport() {
        // Native step done before the argument screen opens, whose input is the active view's
        // current drawing size.
        JNIOCommon.SetDxfObjItemMainBox();

        Bundle bundle = new Bundle();
        // The 3D size comes from static fields of CadTool3DView, the 2D size from the view
        // instance.
        bundle.putInt("iSrcWidth", is3dMode == true ? CadTool3DView.viewWidth : view2d.canvasWidth);
        bundle.putInt("iSrcHeight", is3dMode == true ? CadTool3DView.viewHeight : view2d.canvasHeight);
        bundle.putBoolean("bNoUseCadTool", false);

        ViewUtils.startActivityForResultWithExtras(this, CadArgImportActivity.class, reqImportArg, bundle);
    }

    protected void loadDxfFile() {

        // Pending items and flagY are cleared before each load; the same two steps precede an
        // OVCAD load.
        AppConfig.pendingList.clear();
        AppConfig.flagY = false;
        loadOk = JNIOMapSrv.LoadDxf(objItemId, dxfBgClrModel);
        if (loadOk == true) {
            // On success the native open is finished, 2D redraws are started and the title becomes
            // the file name with extension.
            JNIOMapSrv.EndOpenFile();
            if (false == is3dMode) {
                startTimer();
            }
            ViewUtils.setTextIfChanged(topBar.titleText, JNIOCommon.GetPathFileName(cadPath));
        }
    }

    public void loadOvCadFile() {
        AppConfig.pendingList.clear();
        AppConfig.flagY = false;
        String fileName = JNIOCommon.GetPathFileName(cadPath);
        // Drops the extension for both the native call and the title, e.g. "site.ovcad" becomes
        // "site"; the name is passed as UTF-8 bytes.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));

        loadOk = JNIOMapSrv.LoadOvCad(objItemId, ByteUtil.utf8Bytes(fileName));
        if (loadOk == true) {
            JNIOMapSrv.EndOpenFile();
            ViewUtils.setTextIfChanged(topBar.titleText, fileName);
        }
    }

    /**
     * Lowercases only the extension: "Site.DXF" becomes "Site.dxf". Null, empty, a name without a
     * dot, or one whose only dot is first (".dxf") are returned unchanged.
     */
    public String normalizeExtLower(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return name;
        }
        return name.substring(0, dot) + "." + name.substring(dot + 1).toLowerCase();
    }

    protected void openDxfPreLoad(String filePath, boolean cadtool) {

        Bundle bundle = new Bundle();

        bundle.putString("strPath", filePath);
        bundle.putBoolean("bOpenForCadTool", true);
        // endsWith is case-sensitive, so only a lowercase ".dxf" suffix sets this flag.
        bundle.putBoolean("bDxf", filePath.endsWith(".dxf"));
        // Put again with the same key, so the parameter replaces the true written just above.
        bundle.putBoolean("bOpenForCadTool", cadtool);

        ViewUtils.startActivityForResultWithExtras(this, PreLoadDxfActivity.class, reqOpenDxf, bundle);
    }

    /**
     * OVCAD drawings read the simple-CAD colour setting; DXF and DWG read the stored tool colour,
     * defaulting to 0.
     */
    void loadBgColorMode(boolean isSimpleCad) {
        if (isSimpleCad == true) {
            bgColor = JNIOMapSrv.GetSimpCadCfgClr();
        } else {
            bgColor = JNIOMapSrv.DbGetCfgInt(ByteUtil.utf8Bytes("DB_CFG_CAD_TOOL_BG_CLR"), 0);
        }

        int darkGray = JNIOCommon.GetRgb(64, 64, 64);
        int black = JNIOCommon.GetRgb(0, 0, 0);
        int white = JNIOCommon.GetRgb(255, 255, 255);

        // Maps the colour to the index shown in the mode dialog: dark gray (64,64,64) is 0, white
        // 1, black 2, and any other colour is 3, the custom mode.
        if (bgColor == darkGray) {
            bgMode = 0;
        } else if (bgColor == white) {
            bgMode = 1;
        } else if (bgColor == black) {
            bgMode = 2;
        } else {
            bgMode = 3;
        }
    }

    protected void exportFile(final int type) {
        if (cadPath == null) {
            return;
        }
        // DXF and DWG export both require the VIP check to pass; OVCAD does not.
        if (type != 0) {
            String  typeStr = LangUtil.translate("输出 DXF");
            if (type == 2)
            {
                typeStr = LangUtil.translate("输出 DWG");
            }
            if (oFun.checkVip(this,
                    LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), typeStr),
                    1) == false) {
                return;
            }
        }

        final CadToolActivity activity = this;
        // Runs after the user confirms a name; for DWG it also uses dwgVersion, set by the version
        // dialog beforehand. The second argument is unused.
        StringPairCallback cb = (outPathRaw, ft) -> {

            if (type == 0) {
                boolean ok = JNIOCommon.SaveToOvCad(outPathRaw);
                if (ok == false) {
                    String info = JNIOmShare.GetLastOvErrTxt1();
                    if (info == null) {
                        info = LangUtil.translate("操作失败");
                    }
                    oFun.showAlert(activity, null, info);
                } else {
                    oFun.showInfo(activity, LangUtil.translate("导出成功"));
                }
            } else if (type == 1) {
                // One-element arrays act as out parameters for the native save, filled with the
                // object totals; the alert then shows e.g. "[12/15]" for 12 of 15 objects saved.
                int[] total = new int[1];
                int[] saved = new int[1];
                JNIOCommon.SaveToDxf(outPathRaw, total, saved);
                String msg = LangUtil.format("%s[%d/%d]", LangUtil.translate("导出完成"), saved[0], total[0]);
                oFun.showAlert(activity, null, msg);
            } else if (type == 2) {
                int[] total = new int[1];
                int[] saved = new int[1];
                JNIOCommon.SaveToDwg(outPathRaw, total, saved, dwgVersion);
                String msg = LangUtil.format("%s[%d/%d]", LangUtil.translate("导出完成"), saved[0], total[0]);
                oFun.showAlert(activity, null, msg);

            }
        };
        String outPath = JNIOCommon.GetPathFileName(cadPath);
        outPath = normalizeExtLower(outPath);
        // When the load failed there is no drawing to name the export after, so the suggested name
        // is empty.
        if (loadOk == false)
            outPath = "";

        String typename = JNIOCommon.GetPathNameExt(outPath);
        // Swaps the extension for the target type, e.g. for type 2 "plan.dxf" becomes "plan.dwg",
        // for type 0 "plan.dwg" becomes "plan.ovcad", and for type 1 "plan.ovcad" becomes
        // "plan.dxf"; a name already of the target type stays unchanged.
        String outpath = type == 2 ? outPath.replace(".dxf", ".dwg").replace(".ovcad", ".dwg") :
                (typename.equals("dwg") ? outPath.replace(".dwg", type == 0 ? ".ovcad" : ".dxf") : //dwg--ovcad/dxf
                        outPath.replace(type == 0 ? ".dxf" : ".ovcad", type == 0 ? ".ovcad" : ".dxf")//dxf/ovcad--ovcad/dxf
                );

        // OVCAD and DXF go straight to the save dialog; DWG first asks for a target version.
        if (type != 2) {
            InputDialogHelper.showSaveFileDialog(this, outpath, type == 1 ? "dxf" : "ovcad", cb);
            return;
        }
        final String outPath2 = outpath;

        String[] info = new String[]{"Autocad 2018(DWG)",
                "Autocad 2013(DWG)",
                "Autocad 2010(DWG)",
                "Autocad 2007(DWG)",
                "Autocad 2004(DWG)",
                "Autocad 2000(DWG)"};

        //DWG format codes, in the same order as the names above
        final int[] vesions = new int[]{
                33,
                31,
                29,
                27,
                25,
                23
        };
        DialogInterface.OnClickListener listener = (dialog, index) -> {
            // Indexes the code array in parallel with the names, so the chosen position selects
            // the format code saved for the export callback.
            dwgVersion = vesions[index];
            InputDialogHelper.showSaveFileDialog(activity, outPath2, "dwg", cb);
            dialog.dismiss();
        };
        oFun.showChoiceDialog(this, info, LangUtil.translate("兼容版本"), 17, -1, listener, null);

    }
}
