/*
 * Edits one custom tile-map configuration, either a stored one looked up by ID or a new one, by
 * showing its fields as rows and writing every change into the single working VcCustomMap held in
 * customMap. rebuildItems builds the rows from customMap. They are edited through inline input
 * dialogs or child activities, and results come back through onActivityResult keyed by the row's
 * type code, which then updates customMap and the list. Saving validates the working copy, hands
 * it to the native map service and finishes with a result bundle. The screen can also import a
 * TIFF image and generate lower-level tiles: a native worker thread does that work while a 250 ms
 * timer polls its progress into a dialog, and a static busy flag on the main activity is set while
 * it runs.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.Timer2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its buttons, list taps, row actions and the progress timer, so each
 * callback dispatches on the view or code that triggered it.
 */
public class CusMapSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, Timer2.TimerListener {
    TextView valueText;
    Button backButton;
    Button saveButton;
    ListView itemList;
    LinearLayout optionLayout;
    Button qrButton;
    Button moreButton;
    Button copyButton;

    /**
     * Zero means a new map is being created; any other value is the ID of the stored map being
     * edited, and it stays fixed even if customMap.idMap changes.
     */
    int mapId;
    /**
     * Row position supplied by the caller; it is echoed back in the result for existing maps.
     */
    int position;
    /**
     * Working copy that every row reads through syncValue and every edit writes to; the auth-data
     * parser and the history-attribute editor replace it as a whole.
     */
    VcCustomMap customMap;
    /**
     * Shared text: in non-auth mode it holds the help text from updateHelpText, in auth mode the
     * hex dump of the auth data. rebuildItems shows it as the last row, and the auth-data editor
     * opens with it.
     */
    String authText;
    /**
     * All three path fields receive the same picked file path; tiffPath is the one passed to the
     * native decoder.
     */
    public String filePath;
    public String pickedPath;
    public String tiffPath;

    /**
     * Request code for the overlay-layer editor, distinct from the row type codes so that
     * onActivityResult can tell its result apart.
     */
    public final int layerRequestCode = 1001;
    /**
     * Limit on the URL's UTF-8 byte length; a URL is accepted only when strictly shorter, so 1023
     * bytes pass and 1024 are rejected.
     */
    int maxUrlLength = 1024;
    ArrayList<TreeNode> items = new ArrayList<>();
    ItemListAdapter4 adapter = null;
    /**
     * True when the protocol value is 2 or higher; it decides which rows rebuildItems creates and
     * makes saveMap store the GEE coordinate type.
     */
    boolean isAuthMode = false;
    /**
     * Set only when mapId is zero; fixDefaultPort adjusts ports only when this is true.
     */
    boolean isNewMap = false;
    /**
     * Fires every 250 ms while a native worker runs, driving onMakeProgress through onTick.
     */
    Timer2 progressTimer = new Timer2();
    CustomAlertDialog progressDialog = null;

    /**
     * Row type codes. The codes of rows edited in child activities double as request codes, so
     * onActivityResult can map a result straight back to its field.
     */
    final int typeMapId = 11;
    final int typeName = 12;
    final int typeGroup = 13;
    final int typeMaxLevel = 14;
    final int typeCoordType = 15;
    final int typeSatellite = 16;
    final int typeTileFormat = 17;
    final int typeTileSize = 18;
    final int typeHost = 22;
    final int typePort = 23;
    final int typeHostStart = 24;
    final int typeHostEnd = 25;
    final int typeUrl = 26;
    final int typeLayer = 27;
    final int typeVersion = 28;
    final int typeProto = 29;
    final int typeAuthType = 30;
    final int typeAuthData = 31;
    final int typeBaseMap = 32;
    final int typeTimeType = 33;
    final int typeHistAttr = 34;
    /**
     * Receives the boolean that selectIntValue returns for idBase when the base-map row is built;
     * when it is false, saveMap clears idBase to 0.
     */
    boolean useBaseMap = true;

    /**
     * Starts this editor for a result. Pass mapId 0 to create a new map; the extra keys must match
     * the ones read in readIntentArgs.
     */
    public static void launchEditor(Activity source, int requestCode, int mapId, int position) {
        Bundle extras = new Bundle();
        extras.putInt("idMap", mapId);
        extras.putInt("iPostion", position);
        UiHelper.startActivityForResultWithExtras(source, CusMapSetActivity.class, requestCode, extras);
    }

    /**
     * Returns false only when the intent has no extras, which makes onCreate finish at once. An
     * optional serialized "CusMap" extra becomes customMap and serves as the template for a new
     * map.
     */
    boolean readIntentArgs() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        mapId = extras.getInt("idMap");
        position = extras.getInt("iPostion", 0);
        VcCustomMap loadedMap = (VcCustomMap) extras.getSerializable("CusMap");
        if (loadedMap != null) {
            customMap = loadedMap;
        }
        return true;
    }

    /**
     * Applies the translated captions to the title and buttons; setTextIfChanged skips views whose
     * text is already equal.
     */
    void setLabels() {
        UiHelper.setTextIfChanged(valueText, LangUtil.translate("自定义地图"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(qrButton, LangUtil.translate("生成二维码"));
        UiHelper.setTextIfChanged(moreButton, LangUtil.translate("图片管理"));
        UiHelper.setTextIfChanged(copyButton, LangUtil.translate("复制文本"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without intent extras there is nothing to edit, so the activity closes before any layout
        // is inflated.
        if (!readIntentArgs()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.cusMapSetLayout);
        valueText = (TextView) findViewById(ViewIds.titleText);
        backButton = (Button) findViewById(ViewIds.backButton);
        saveButton = (Button) findViewById(ViewIds.okButton);
        itemList = (ListView) findViewById(ViewIds.itemList);
        optionLayout = (LinearLayout) findViewById(ViewIds.bottomLayout);
        qrButton = (Button) findViewById(ViewIds.qrButton);
        moreButton = (Button) findViewById(ViewIds.moreButton);
        copyButton = (Button) findViewById(ViewIds.copyButton);

        UiHelper.setVisibilityIfChanged(moreButton, View.VISIBLE);
        setLabels();

        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        itemList.setOnItemClickListener(this);
        qrButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // The adapter shares the items list, so rebuildItems only has to refill that list and
        // notify it.
        adapter = new ItemListAdapter4(this, items);
        itemList.setAdapter(adapter);
        // Starting point for a new map with no template; it is replaced below for an existing map
        // or when a template was passed.
        VcCustomMap cfg = JNIOCommon.InitCustomMap(0);
        String tips = LangUtil.translate("添加");

        // An existing map shows the bottom option bar and the copy button and loads its stored
        // configuration. If the native lookup returns null, the user sees an error and the
        // activity finishes when it is dismissed.
        if (mapId != 0) {
            UiHelper.setVisibilityIfChanged(optionLayout, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(copyButton, View.VISIBLE);
            tips = LangUtil.translate("修改");

            cfg = JNIOMapSrv.GetCustomMapCfg(mapId);
            if (null == cfg) {
                oFun.showAlert(this, null, LangUtil.translate("未知错误"), (d, w) -> finish());
                return;
            }
        } else {
            // New map: the bottom bar stays hidden, a template from the intent replaces the blank
            // config, and a fresh ID is assigned even when a template was given.
            isNewMap = true;
            UiHelper.setVisibilityIfChanged(optionLayout, View.GONE);
            if (null != customMap) {
                cfg = customMap;
            }
            cfg.idMap = JNIOMapSrv.GetCustomMapNewId();

            // Defaults apply only without a template: protocol 1 with port 443, tile format 3,
            // satellite imagery and the default coordinate type.
            if (null == customMap) {
                cfg.iCoordType = IntConstants.CUSMAP_COORD_DEFAULT;
                cfg.bIsSatellite = true;
                cfg.iProto = 1;
                cfg.iTileFormat = 3;
                cfg.wPort = 443;
            }
        }
        UiHelper.setTextIfChanged(valueText, LangUtil.format("%s[%s]", LangUtil.translate("自定义地图"), tips));
        // Auth mode needs both the GEE permission check and a protocol value of 2 or more; without
        // the permission the flag stays false even for such a protocol.
        if (JNIOmClient.IsGeeAllow(true))
            isAuthMode = cfg.iProto >= 2;

        // Fills authText before setCustomMap builds the list, because the list's last row shows
        // that text.
        updateHelpText();

        setCustomMap(cfg);
        JNIOMapSrv.InitTiffCfg();

        // The back gesture returns a result the same way the back button does, without requesting
        // a reset.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnResult(false);
            }
        });
    }

    /**
     * Dispatches on the clicked view. Only the back and save branches can finish the activity, and
     * saving may stop at a confirmation dialog first.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            returnResult(false);
        } else if (view == saveButton) {
            // For a new map the user may have typed an ID that already exists. Saving then needs
            // confirmation, and the overwrite runs from the confirm callback instead of the direct
            // save below.
            if (0 == mapId) {
                VcCustomMap existing = JNIOMapSrv.GetCustomMapCfg(customMap.idMap);
                if (null != existing) {
                    String curId = String.valueOf(customMap.idMap);
                    String msg = LangUtil.fillPlaceholders(LangUtil.translate("地图ID[%1]已存在, 确定要覆盖吗？"), curId);
                    oFun.showConfirm(this, null, msg, (d, w) -> saveMap());
                    return;
                }
            }
            saveMap();
            AppUtils.mainActivity.refreshMapView();
        } else if (view == qrButton) {
            // The QR work runs inside runChecked; an empty byte array from the native encoder
            // means no image could be made, and sharing stops with an error.
            oFun.runChecked(this, () -> {
                int[] pQRsize = new int[1];
                byte[] pQRbuf = JNIOCommon.CreateCusMapTxtQRcodeLogoImage(mapId, pQRsize);
                if (0 == pQRbuf.length) {
                    oFun.showError(this, LangUtil.translate("分享失败"));
                    return;
                }

                VcMemData cConData = JNIOCommon.ByteArrayToMemData(pQRbuf);
                String mapName = DataUtils.bytesToString(customMap.strName);
                // The image file name is built from the map ID and name, so map 1001 named "Roads"
                // becomes "1001_Roads.png".
                cConData.sData = LangUtil.format("%s_%s%s", customMap.idMap, mapName, ".png");

                Bundle extras = new Bundle();
                extras.putSerializable("oMemData", cConData);
                extras.putBoolean("qr", true);
                UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, extras);
            });
            return;
        } else if (view == moreButton) {
            showMoreMenu();
            return;
        } else if (view == copyButton) {
            // The XML text is built from mapId alone, not from the working copy in customMap.
            String mapText = JNIOCommon.MakeMapXmlTxt(mapId);
            oFun.copyToClipboard(this, mapText, LangUtil.translate("复制操作成功"));
        }
    }

    /**
     * Row action callback. It handles only the overlay-layer row, whose holder is this activity.
     * In auth mode the coordinate type is forced to GEE first, so the layer editor receives the
     * same coordinate type that saveMap will store.
     */
    @Override
    public void onItemAction(ArrayAdapter listAdapter, int index, View view, TreeNode item, Object extra) {
        if (item.code == typeLayer) {
            if (isAuthMode) {
                customMap.iCoordType = IntConstants.CUSMAP_COORD_GEE;
            }
            Bundle extras = new Bundle();
            extras.putInt("idMap", customMap.idMap);
            extras.putInt("idLayerSmall", customMap.idLayerSmall);
            extras.putInt("idLayerBig", customMap.idLayerBig);
            extras.putInt("iLayerSmallFlag", customMap.iLayerSmallFlag);
            extras.putInt("iLayerBigFlag", customMap.iLayerBigFlag);
            extras.putInt("iCoordType", customMap.iCoordType);
            UiHelper.startActivityForResultWithExtras(this, CusMapLayerActivity.class, layerRequestCode, extras);
        }
    }

    /**
     * Results already consumed by UiHelper.handleActivityResult (a non-negative return) and
     * results without extras are ignored. Every other case writes into customMap and refreshes or
     * rebuilds the rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras == null)
            return;

        switch (requestCode) {
            // Single-choice rows return the chosen index as nSelect and the row position given to
            // SingleCheckActivity.launchFromItem as iData, so the row is found by its index, not
            // by its code.
            case typeMaxLevel:
            case typeCoordType:
            case typeSatellite:
            case typeTimeType:
            case typeTileFormat:
            case typeTileSize:
            case typeLayer:
            case typeBaseMap:
            case typeProto:
            case typeAuthType:
                int nSelect = extras.getInt("nSelect");
                int iData = extras.getInt("iData");

                TreeNode node = items.get(iData);
                if (node != null) {
                    node.valueIndex = nSelect;
                    node.syncValue();
                    if (requestCode == typeMaxLevel) {
                        // Levels are listed from 1, so choosing index 17 sets the maximum level to
                        // 18.
                        customMap.iMaxLevel = nSelect + 1;
                    } else if (requestCode == typeCoordType) {
                        // Choices that change which rows exist, or what the base-map list
                        // contains, rebuild the whole list and return before the plain refresh
                        // below.
                        customMap.iCoordType = node.getCurrentIntValue();
                        rebuildItems();
                        return;
                    } else if (requestCode == typeSatellite) {
                        customMap.bIsSatellite = nSelect != 0;
                    } else if (requestCode == typeTileFormat) {
                        customMap.iTileFormat = node.getCurrentIntValue();
                    } else if (requestCode == typeTileSize) {
                        customMap.iTileSize = node.getCurrentIntValue();
                    } else if (requestCode == typeLayer) {
                        customMap.bUseLayer = nSelect != 0;
                        rebuildItems();
                        return;
                    } else if (requestCode == typeBaseMap) {
                        customMap.idBase = node.getCurrentIntValue();
                        rebuildItems();
                        return;
                    } else if (requestCode == typeProto) {
                        // A protocol change recomputes auth mode, which swaps whole groups of
                        // rows, and fixDefaultPort may adjust a new map's port to match.
                        customMap.iProto = nSelect;
                        isAuthMode = customMap.iProto >= 2;
                        fixDefaultPort();
                        rebuildItems();
                        return;
                    } else if (requestCode == typeTimeType) {
                        customMap.bIsHistoryMap = nSelect;
                        rebuildItems();
                        return;
                    } else {
                        customMap.iAuthType = nSelect;
                        rebuildItems();
                        return;
                    }
                    // Reached only for max level, image type, tile format and tile size, which
                    // need just their own row text refreshed.
                    adapter.notifyDataSetChanged();
                }
                return;
            case typeUrl:
                // The URL is measured in UTF-8 bytes, so multibyte characters count more than once
                // toward maxUrlLength. On rejection customMap keeps its old URL.
                String sTxtInfo = extras.getString("strTxtInfo");
                byte[] bUrl = DataUtils.utf8Bytes(sTxtInfo);
                if (bUrl != null && bUrl.length < maxUrlLength) {
                    customMap.strUrl = DataUtils.utf8Bytes(sTxtInfo);
                    TreeNode.syncValueAt(items, typeUrl);
                    adapter.notifyDataSetChanged();
                } else {
                    oFun.showMessage(this, null, LangUtil.fillPlaceholders(LangUtil.translate("%1不能超过%2个字符"), "URL", maxUrlLength - 1));
                }
                return;
            case layerRequestCode:
                // The layer editor returns all four layer fields. The list is not rebuilt because
                // no row shows them.
                customMap.idLayerSmall = extras.getInt("idLayerSmall");
                customMap.idLayerBig = extras.getInt("idLayerBig");
                customMap.iLayerSmallFlag = extras.getInt("iLayerSmallFlag");
                customMap.iLayerBigFlag = extras.getInt("iLayerBigFlag");
                return;
            case typeAuthData:
                // The native parser turns the edited hex text into auth data and returns the map
                // to keep, which replaces customMap before the list is rebuilt from it.
                customMap = JNIOCommon.GetGeAuthDataFromString(DataUtils.utf8Bytes(extras.getString("strTxtInfo")), customMap);
                rebuildItems();
                return;
            // Result of the TIFF file chooser started by pickTiffFile.
            case 21101:
                filePath = extras.getString("strPath");
                tiffPath = filePath;
                pickedPath = filePath;
                // With tile format 4 and a file above 100,000,000 bytes, the user chooses first.
                // Yes switches the format to 3 and stores the config before decoding; no decodes
                // with the format unchanged.
                if (customMap.iTileFormat == 4 && JNIOCommon.hgetfilelen64(DataUtils.utf8Bytes(tiffPath)) > 100000000L) {
                    String dialogTips = LangUtil.fillPlaceholders(LangUtil.translate("当前自定义地图[%1]配置的图片格式为png，导入的数据过大可能会引发数据库异常。\n是否要将格式转成jpg？"), DataUtils.bytesToString(customMap.strName));
                    oFun.showYesNo(this, null, dialogTips, (d, w) -> {
                        customMap.iTileFormat = 3;
                        JNIOMapSrv.SetCustomMapCfg(customMap, false);
                        JNIOMapSrv.DbCfgSetCustomMapCfg();
                        decodeTiffFile();
                    }, LangUtil.translate("是"), (d, i) -> decodeTiffFile(), LangUtil.translate("否"));
                } else {
                    decodeTiffFile();
                }
                return;
            case typeHistAttr:
                // The history-attribute editor returns a whole edited copy of the map, which
                // replaces customMap when present.
                VcCustomMap pData = (VcCustomMap) extras.getSerializable("CusMap");
                if (null != pData) {
                    customMap = pData;
                }
                return;
        }

    }

    /**
     * Installs a configuration as the working copy and rebuilds every row from it.
     */
    void setCustomMap(VcCustomMap cfg) {
        customMap = cfg;
        rebuildItems();
    }

    /**
     * Decodes the TIFF at tiffPath only when the native TIFF config is not ready yet, then checks
     * readiness again. When ready it starts the background load and returns true; otherwise it
     * returns false and starts nothing.
     */
    public boolean ensureTiffReady() {
        VcTiffCfg cCfg = JNIOMapSrv.GetTiffCfg();
        if (!cCfg.bReady) {
            JNIOMapSrv.DecodeTiff(DataUtils.utf8Bytes(tiffPath), true, mapId);
            cCfg = JNIOMapSrv.GetTiffCfg();
            if (!cCfg.bReady)
                return false;
        }
        startTiffLoad();
        return true;
    }

    /**
     * Opens the file chooser limited to tif and tiff extensions; the chosen path comes back under
     * request code 21101.
     */
    public void pickTiffFile() {
        String[] sSuffix = new String[]{"tif", "tiff"};
        Bundle extras = new Bundle();
        extras.putStringArray("strPatten", sSuffix);
        UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, extras);
    }

    /**
     * Sets the shared busy flag before starting the native tile-making worker, then posts message
     * 707 to the main activity, the same message dismissProgress posts after clearing the flag.
     */
    public void generateLowLevelTiles() {
        aldadorMapActivity.isCusMapBusy = true;
        startMakeThread();
        aldadorMapActivity mainActivity = AppUtils.mainActivity;
        if (mainActivity != null) {
            mainActivity.postHandlerMessage(707);
        }
    }

    /**
     * Checks run before storing. The base map is cleared when it was not among the listed choices.
     * In auth mode, auth types above 1 need auth data, and the GEE coordinate type is always
     * stored.
     */
    void saveMap() {
        if (!useBaseMap) {
            customMap.idBase = 0;
        }
        if (isAuthMode) {
            if (customMap.iAuthType > 1 && customMap.nAuthData <= 0) {
                oFun.showMessage(this, null, LangUtil.translate("认证数据格式不对，请参考示例格式"));
                return;
            }
            customMap.iCoordType = IntConstants.CUSMAP_COORD_GEE;
        }
        // When the coordinate type differs from the stored one and the native service reports
        // related map names, the user sees those names and must confirm before the config is
        // applied.
        VcCustomMap oldCfg = JNIOMapSrv.GetCustomMapCfg(mapId);
        if (oldCfg != null && oldCfg.iCoordType != customMap.iCoordType) {
            String relateNames = JNIOMapSrv.GetCustomMapRelateName(mapId);
            if (relateNames != null) {
                String msg = LangUtil.translate("检测到您将要修改投影类型，与当前自定义地图相互引用或叠加的地图显示可能会出现偏移乱位问题")
                        + LangUtil.format("\n%s", relateNames);
                oFun.showConfirm(this, null, msg + "\n\n" + LangUtil.translate("确定要继续吗？"),
                        (d, w) -> applyCustomMapCfg(false, true));
                return;
            }
        }
        applyCustomMapCfg(false, true);
    }

    /**
     * Stores customMap through the native service. Any code other than CUSMAP_CFG_OK is shown as
     * text and keeps the editor open. needGen goes to the native setter, and isSave becomes the
     * result's reset flag.
     */
    public void applyCustomMapCfg(boolean needGen, boolean isSave) {
        int nErr = JNIOMapSrv.SetCustomMapCfg(customMap, needGen);
        if (nErr != IntConstants.CUSMAP_CFG_OK) {
            String sErr = JNIOCommon.GetCustomMapCfgErrTxt(nErr);
            oFun.showMessage(this, null, sErr);
            return;
        }

        returnResult(isSave);
    }

    /**
     * New maps return position -1 with the new map's ID; existing maps return the original
     * position and whether a reset is needed. All maps are redrawn before the activity finishes.
     */
    public void returnResult(boolean bNeedReset) {
        Bundle extras = new Bundle();
        if (mapId == 0) {
            extras.putInt("iPostion", -1);
            extras.putInt("idMap", customMap.idMap);
        } else {
            extras.putInt("iPostion", position);
            extras.putBoolean("bNeedReset", bNeedReset);
        }
        JNIOmClient.RedrawAllMap();
        UiHelper.finishOkWithExtras(this, extras);
    }

    /**
     * Only for new maps, keeps the port in step with the protocol unless the user set a custom
     * one. Protocol 0 turns 0 or 443 into 80, and protocol 1 turns 0 or 80 into 443. A port such
     * as 8080 is left alone, as is any port for protocols 2 and 3.
     */
    void fixDefaultPort() {
        if (isNewMap) {
            int curPort = customMap.wPort;
            int proto = customMap.iProto;
            if (proto == 0) {
                if (curPort == 0 || curPort == 443) {
                    customMap.wPort = 80;
                }
            } else if (proto == 1) {
                if (curPort == 0 || curPort == 80) {
                    customMap.wPort = 443;
                }
            }
        }
    }

    /**
     * Builds the help text in authText; its last line gives the allowed map-ID range, taken from
     * the native constants.
     */
    public void updateHelpText() {
        String g_txt = LangUtil.fillPlaceholders(LangUtil.translate("地图ID范围必须在(%1 - %2)之间"), JNIODef.CUSTOM_MAP_START(), JNIODef.MAX_CUSTOM_MAP_TYPE() - 1);
        authText = LangUtil.format("%s\n%s", LangUtil.translate("重要说明"), LangUtil.translate("1. [可选的]主机名范例: t{$serverpart}.tianditu.com, 其中{$serverpart}是可选的, 若存在将使用主机编号的值代替\n2. [可选的]URL范例: /DataServer?T=img_w&x={$x}&y={$y}&l={$z}, 非空时{$x}, {$y}, {$z}是必选的"));
        authText += LangUtil.format("\n3. %s", g_txt);
    }

    /**
     * Only one progress dialog exists at a time; a call while one is open is ignored and keeps the
     * first title and message. Cancelling dismisses the dialog and then waits for the worker to
     * stop.
     */
    void showProgress(String title, String msg) {
        if (progressDialog != null)
            return;
        oFun.setFlag(AppSettings.progressFlagKey, true);
        progressDialog = oFun.showProgressDialog(this, title, msg, (d, w) -> {
            dismissProgress();
            waitForMakeIdle();
        }, LangUtil.translate("取消"));
    }

    /**
     * Does nothing when no dialog is open, so the finish and error paths can call it alongside
     * their own cleanup. Otherwise it clears the progress flag, stops polling, clears the busy
     * flag and posts message 707 to the main activity.
     */
    void dismissProgress() {
        if (progressDialog == null)
            return;
        oFun.setFlag(AppSettings.progressFlagKey, false);
        progressTimer.stop();
        progressDialog.dismiss();
        progressDialog = null;
        aldadorMapActivity.isCusMapBusy = false;
        aldadorMapActivity mainActivity = AppUtils.mainActivity;
        if (mainActivity != null) {
            mainActivity.postHandlerMessage(707);
        }
    }

    /**
     * Opens a text input prefilled with the row's current value. The callback writes the parsed
     * value into customMap. An invalid version, port or host index shows an error and returns
     * before the row refresh, leaving customMap unchanged.
     */
    void editItem(TreeNode node) {
        int code = node.code;
        String editingType = node.value;

        StringCallback callback = (sValue) -> {
            byte[] sTxtInfo = DataUtils.utf8Bytes(sValue);
            if (code == typeMapId) {
                customMap.idMap = JNIOCommon.batoi(sTxtInfo);
            } else if (code == typeName) {
                customMap.strName = sTxtInfo;
            } else if (code == typeGroup) {
                customMap.strGroup = sTxtInfo;
            } else if (code == typeVersion) {
                int version = JNIOCommon.batoi(sTxtInfo);
                if (!JNIODef.IS_CUM_MAP_VER_OK(version)) {
                    oFun.showError(this, JNIOCommon.GetCustomMapCfgErrTxt(IntConstants.CUSMAP_ERR_VERSION));
                    return;
                }
                customMap.iVersion = version;
            } else if (code == typeHost) {
                customMap.strHost = sTxtInfo;
            } else if (code == typePort) {
                int wPort = JNIOCommon.batoi(sTxtInfo);
                // Port 0 is accepted as it is; any other value must pass IS_SOCKET_PORT_NUM.
                if (wPort != 0 && !JNIODef.IS_SOCKET_PORT_NUM(wPort)) {
                    String tips = LangUtil.fillPlaceholders(LangUtil.translate("端口号范围必须在(%1 - %2)之间"), 0, 65535);
                    oFun.showError(this, tips);
                    return;
                }
                customMap.wPort = wPort;
            } else if (code == typeHostStart || code == typeHostEnd) {
                // The host index is parsed from the original string, not the byte array; a
                // negative result means invalid input.
                int iIndex = JNIOCommon.GetCusMapHostIdx(sValue);
                if (iIndex < 0) {
                    String g_txt = LangUtil.translate("主机编号的值只能是连续的并且为: [0-%1], [a-f], [A-F]");
                    String tips = LangUtil.fillPlaceholders(g_txt, JNIODef.CUS_MAP_HOST_IDX_MAX());
                    oFun.showError(this, tips);
                    return;
                }

                if (code == typeHostStart) {
                    customMap.iHostStart = iIndex;
                } else {
                    customMap.iHostEnd = iIndex;
                }
            }
            node.syncValue();
            adapter.notifyDataSetChanged();
        };

        // Map ID, version and port rows get input type 1. Name, group, host and host-index rows
        // get 0 because they hold text.
        boolean isNumericCode = code != typeName && code != typeGroup && code != typeHost && code != typeHostStart && code != typeHostEnd;
        int inputType = isNumericCode ? 1 : 0;
        String msg = LangUtil.translate("请输入");
        DialogUtils.showSimpleInputDialog(this, callback, node.title, LangUtil.format("%s:", msg), editingType, null, null, inputType);
    }


    /**
     * Offers TIFF import and low-level tile generation; both start native workers that the
     * progress timer tracks.
     */
    void showMoreMenu() {
        NamedCallbackList menu = new NamedCallbackList();
        menu.addNamedCallback(LangUtil.translate("导入图片"), this::pickTiffFile);
        menu.addNamedCallback(LangUtil.translate("生成低级别图片"), this::generateLowLevelTiles);
        DialogUtils.showSingleChoiceDialog(this, LangUtil.format("%s", LangUtil.translate("更多")), menu);
    }

    /**
     * Runs the native TIFF load on a new thread after creating the temporary directory if it is
     * absent; mkdir creates only the last directory level. Polling starts right away, every 250
     * ms.
     */
    public void startTiffLoad() {
        new Thread() {
            @Override
            public void run() {
                String sPath = oFun.getDirPath(AppUtils.mainActivity, "/omap/otmp");
                File file = new File(sPath);
                if (!file.exists()) {
                    file.mkdir();
                }
                JNIOMapSrv.CusMapLoadTiffThread(DataUtils.utf8Bytes(sPath));
            }
        }.start();

        progressTimer.setListener(this);
        progressTimer.start(250L, 250L);
        aldadorMapActivity.isCusMapBusy = true;
        aldadorMapActivity mainActivity = AppUtils.mainActivity;
        if (mainActivity != null) {
            mainActivity.postHandlerMessage(707);
        }
    }

    /**
     * Stops polling. If the worker's run flag is between 0 and MAKE_FLAG_DONE, it calls
     * SetCusMapMakeArg(0), then re-reads the flag until it reaches MAKE_FLAG_DONE or 1000 checks
     * have passed, calling USLEEP(10) after each check. The calling thread is blocked meanwhile.
     */
    public void waitForMakeIdle() {
        progressTimer.stop();
        VcCusMapMakeArg pArg = JNIOMapSrv.GetCusMapMakeArg();
        int thread = pArg.iThreadRunFlag;
        if (thread > 0 && thread < IntConstants.MAKE_FLAG_DONE) {
            int nWait = 0;
            JNIOMapSrv.SetCusMapMakeArg(0);
            thread = pArg.iThreadRunFlag;
            while (nWait < 1000 && thread != IntConstants.MAKE_FLAG_DONE) {
                nWait++;
                thread = JNIOMapSrv.GetCusMapMakeArg().iThreadRunFlag;
                JNIOCommon.USLEEP(10);
            }
        }
    }

    /**
     * Turns the worker's run flag into UI updates. A negative flag is an error code,
     * MAKE_FLAG_DONE ends the job, and MAKE_FLAG_UNZIP or any other positive value is progress.
     * The dialog message is set last on each tick, to an empty string when no branch filled it.
     */
    public void onMakeProgress() {
        VcCusMapMakeArg pArg = JNIOMapSrv.GetCusMapMakeArg();
        VcTiffCfg cfg = JNIOMapSrv.GetTiffCfg();
        String errorMsgS = "";

        int nFlag = pArg.iThreadRunFlag;
        if (nFlag < 0) {
            progressTimer.stop();
            String error = LangUtil.fillPlaceholders(LangUtil.translate("发生错误，错误代码为:%1。"), pArg.iThreadRunFlag) + "(";
            String errorMsg = JNIOMapSrv.GetImgErrorStr(pArg.iThreadRunFlag);
            error += errorMsg + ")";
            dismissProgress();
            aldadorMapActivity.isCusMapBusy = false;
            oFun.showMessage(this, null, error);
        } else if (nFlag == IntConstants.MAKE_FLAG_DONE) {
            progressTimer.stop();
            int op = pArg.iOpType;
            // A finished import offers to generate low-level tiles at once, chaining into
            // generateLowLevelTiles.
            if (IntConstants.MAKE_OP_IMPORT == op || IntConstants.MAKE_OP_IMPORT_ALT == op) {
                String tips = LangUtil.translateWithLong("导入图片完成, 共导入 %2(%1张) 图片。是否立即生成低级别图片？", pArg.iDealRec);
                String sGenMsg = LangUtil.fillPlaceholders(tips, pArg.iDealRec, JNIOCommon.hfmtbytes(pArg.iSuccessLen));
                dismissProgress();
                aldadorMapActivity.isCusMapBusy = false;
                oFun.showYesNo(this, null, sGenMsg, (d, i) -> generateLowLevelTiles(), LangUtil.translate("是"), null, LangUtil.translate("否"));
                return;
            } else if (IntConstants.MAKE_OP_GEN_LOW_LEVEL == op) {
                String tips = LangUtil.translateWithLong("生成低级别图片完成, 共生成 %2(%1张) 图片", pArg.iDealRec);
                String sGenMsg = LangUtil.fillPlaceholders(tips, pArg.iDealRec, JNIOCommon.hfmtbytes(pArg.iSuccessLen));
                dismissProgress();
                aldadorMapActivity.isCusMapBusy = false;
                oFun.showMessage(this, null, sGenMsg);
                return;
            }

            // Other finished jobs, such as the TIFF load, close the dialog and move the map to the
            // image's center and level when all three are non-zero.
            dismissProgress();
            if (cfg.bReady && cfg.dLngCenter != 0 && cfg.dLatCenter != 0 && cfg.iLevel != 0) {
                oFun.moveMapTo(cfg.dLngCenter, cfg.dLatCenter, cfg.iLevel, false, false);
            }
        } else if (nFlag == IntConstants.MAKE_FLAG_UNZIP) {
            errorMsgS = LangUtil.translate("正在解压图片");
        } else if (nFlag > 0) {
            // Counts above the total are clamped just below it, so 1200 of 1000 becomes 999 and
            // shows 99.90%. A zero total leaves the percentage at 0.
            int curCount = pArg.iDealRec;
            int totalCount = pArg.iTotalRec;
            double percent = 0;
            if (curCount > totalCount) {
                curCount = ((int) (totalCount * 0.999));
            }
            if (totalCount > 0) {
                percent = curCount * 100.0 / totalCount;
            }
            String sState = LangUtil.fillPlaceholders(LangUtil.translate("已处理记录数: %1/%2[%3%%]"), curCount, pArg.iTotalRec, LangUtil.format("%.2f", percent));
            int opType = pArg.iOpType;
            if (opType == IntConstants.MAKE_OP_IMPORT || opType == IntConstants.MAKE_OP_IMPORT_ALT) {
                errorMsgS = LangUtil.fillPlaceholders(LangUtil.translate("正在导入图片, 已导入 %1 图片, %2"), JNIOCommon.hfmtbytes(pArg.iSuccessLen), sState);
            } else if (opType == IntConstants.MAKE_OP_GEN_LOW_LEVEL) {
                // The displayed level is iDealLevel minus 1; when iDealLevel is 0, the main map's
                // current level is shown instead.
                int iLev = pArg.iDealLevel - 1;
                if (iLev == -1) {
                    iLev = AppUtils.mainActivity.getMapLevel();
                }
                errorMsgS = LangUtil.fillPlaceholders(LangUtil.translate("正在生成[%1]级别图片, 已生成 %2 图片, %3"), iLev, JNIOCommon.hfmtbytes(pArg.iSuccessLen), sState);
            } else if (opType == IntConstants.MAKE_OP_CONVERT) {
                errorMsgS = LangUtil.translate("正在进行图形转换...");
                // Conversion reports its step as n/4 once iDealLevel is positive.
                if (pArg.iDealLevel > 0) {
                    errorMsgS += LangUtil.format("[%d/4]", pArg.iDealLevel);
                }
            } else if (opType == IntConstants.MAKE_OP_TRANSPARENT) {
                errorMsgS += LangUtil.fillPlaceholders(LangUtil.translate("正在处理透明区域(%1%%)"), percent);
            }
        }

        if (progressDialog != null) {
            progressDialog.setMessage(errorMsgS);
            progressDialog.refresh();
        }
    }

    /**
     * Decodes the picked TIFF, then ensureTiffReady starts the load. The progress dialog opens
     * only after that load has started; otherwise an error message is shown instead.
     */
    public void decodeTiffFile() {
        JNIOMapSrv.DecodeTiff(DataUtils.utf8Bytes(tiffPath), true, mapId);
        if (ensureTiffReady()) {
            String title = LangUtil.translate("解析文件");
            String msg = LangUtil.format("%s ... ", LangUtil.translate("正在解析文件"));
            showProgress(title, msg);
        } else {
            oFun.showMessage(this, null, LangUtil.translate("获取图片坐标信息失败"));
        }
    }

    /**
     * Opens the dialog before starting the tile-making thread for mapId, then polls the worker
     * every 250 ms.
     */
    public void startMakeThread() {
        String sTitle = LangUtil.translate("解析文件");
        String sMsg = LangUtil.translate("正在解析文件");
        showProgress(sTitle, sMsg);

        new Thread() {
            @Override
            public void run() {
                JNIOMapSrv.CusMapMakeThread(mapId);
            }
        }.start();

        progressTimer.setListener(this);
        progressTimer.start(250L, 250L);
    }

    /**
     * Each timer tick only forwards to onMakeProgress.
     */
    @Override
    public void onTick(Timer2 timer) {
        onMakeProgress();
    }

    /**
     * Dispatches rows by type code. Choice rows open SingleCheckActivity, while URL, auth-data and
     * history-attribute rows open child activities whose request code is the row code. Every other
     * row opens the inline input dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView != itemList)
            return;
        TreeNode item = items.get(position);
        if (item == null)
            return;

        int code = item.code;
        LangUtil.logInt(code);
        String title = item.title;
        String value = item.value;

        if (code == typeMaxLevel || code == typeCoordType || code == typeSatellite
                || code == typeTimeType || code == typeTileFormat || code == typeTileSize
                || code == typeLayer || code == typeBaseMap || code == typeProto
                || code == typeAuthType) {
            SingleCheckActivity.launchFromItem(this, position, item);
            return;
        }

        if (code == typeUrl) {
            Bundle extras = new Bundle();
            extras.putString("sTitle", title);
            extras.putString("strTxtInfo", value);
            extras.putBoolean("bEditable", true);
            UiHelper.startActivityForResultWithExtras(this, TextInfoActivity.class, typeUrl, extras);
            return;
        }

        if (code == typeAuthData) {
            Bundle extras = new Bundle();
            extras.putString("sTitle", LangUtil.translate("认证数据"));
            // The auth-data editor opens with authText, which rebuildItems fills with the hex dump
            // of the current auth data in auth mode.
            extras.putString("strTxtInfo", authText);
            extras.putBoolean("bEditable", true);
            UiHelper.startActivityForResultWithExtras(this, TextInfoActivity.class, typeAuthData, extras);
            return;
        }

        if (code == typeHistAttr) {
            Bundle extras = new Bundle();
            extras.putSerializable("CusMap", customMap);
            UiHelper.startActivityForResultWithExtras(this, CusMapHistimeSetActivity.class, typeHistAttr, extras);
            return;
        }
        editItem(item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Stops polling and releases the native make state before the base teardown, and clears the
     * shared busy flag so the main activity is not left marked busy.
     */
    @Override
    protected void onDestroy() {
        progressTimer.stop();
        JNIOMapSrv.DestoryCusMapMake();
        aldadorMapActivity.isCusMapBusy = false;
        super.onDestroy();
    }

    /**
     * Refills items from customMap, so it must run after any change that alters which rows exist
     * or what a choice list contains. Rows follow a fixed order. Auth mode replaces the
     * version-to-tile-size group and the port and host-index rows with overlay, base-map and
     * auth-type rows. Rows that override syncValue read customMap each time they are synced.
     */
    void rebuildItems() {
        items.clear();

        String title = LangUtil.translate("地图ID");
        TreeNode item = new TreeNode(title, typeMapId) {
            @Override
            public void syncValue() {
                this.value = String.valueOf(customMap.idMap);
            }
        };
        // display flags of a list item
        item.index = 32768;
        // The map ID can be edited only while creating a map; for an existing map the row is
        // hidden.
        if (mapId != 0) {
            item.index = 0;
            item.visible = false;
        }
        item.syncValue();
        items.add(item);

        title = LangUtil.translate("地图名称");
        item = new TreeNode(title, typeName) {
            @Override
            public void syncValue() {
                this.value = DataUtils.bytesToString(customMap.strName);
            }
        };
        item.index = 32768;
        item.syncValue();
        items.add(item);

        title = LangUtil.translate("分组");
        item = new TreeNode(title, typeGroup) {
            @Override
            public void syncValue() {
                this.value = DataUtils.bytesToString(customMap.strGroup);
            }
        };
        item.index = 32768;
        item.syncValue();
        items.add(item);

        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();
        names.add(JNIOMultiLang.GetCusMapProtoName(0));
        values.add(0);
        names.add(JNIOMultiLang.GetCusMapProtoName(1));
        values.add(1);
        // Protocols 2 and 3 are offered only with the GEE permission, and those are the values
        // that turn on auth mode.
        if (JNIOmClient.IsGeeAllow(true)) {
            names.add(JNIOMultiLang.GetCusMapProtoName(2));
            values.add(2);

            names.add(JNIOMultiLang.GetCusMapProtoName(3));
            values.add(3);
        }

        String g_txt = LangUtil.translate("协议");
        item = new TreeNode(g_txt, typeProto);
        item.index = 32768;
        item.names = names;
        item.intValues = values;
        item.selectIntValue(customMap.iProto, 0);
        item.syncValue();
        items.add(item);

        if (!isAuthMode) {
            title = LangUtil.translate("版本号");
            item = new TreeNode(title, typeVersion) {
                @Override
                public void syncValue() {
                    this.value = String.valueOf(customMap.iVersion);
                }
            };
            item.index = 32768;
            item.syncValue();
            items.add(item);

            names = new ArrayList<>();
            int MAX_LEVEL = JNIODef.MAX_LEVEL;
            for (int i = 1; i <= MAX_LEVEL; i++) {
                names.add(String.valueOf(i));
            }
            title = LangUtil.translate("最大级别");
            item = new TreeNode(title, typeMaxLevel);
            item.index = 32768;
            item.names = names;
            // The level list starts at 1, so a stored level of 18 selects index 17.
            item.valueIndex = customMap.iMaxLevel - 1;
            item.syncValue();
            items.add(item);


            names = new ArrayList<>();
            values = new ArrayList<>();
            names.add(JNIOMultiLang.GetCusMapCoordType(IntConstants.CUSMAP_COORD_DEFAULT));
            values.add(IntConstants.CUSMAP_COORD_DEFAULT);
            names.add(JNIOMultiLang.GetCusMapCoordType(IntConstants.CUSMAP_COORD_ALT));
            values.add(IntConstants.CUSMAP_COORD_ALT);
            names.add(JNIOMultiLang.GetCusMapCoordType(IntConstants.CUSMAP_COORD_GEE));
            values.add(IntConstants.CUSMAP_COORD_GEE);
            title = LangUtil.translate("投影类型");
            item = new TreeNode(title, typeCoordType);
            item.index = 32768;
            item.names = names;
            item.intValues = values;
            item.selectIntValue(customMap.iCoordType, 0);
            item.syncValue();
            items.add(item);

            names = new ArrayList<>();
            names.add(JNIOMultiLang.GetCusMapImgType(0));
            names.add(JNIOMultiLang.GetCusMapImgType(1));
            title = LangUtil.translate("图片类型");
            item = new TreeNode(title, typeSatellite);
            item.index = 32768;
            item.names = names;
            item.valueIndex = customMap.bIsSatellite ? 1 : 0;
            item.syncValue();
            items.add(item);

            names = new ArrayList<>();
            names.add(LangUtil.translate("单时相"));
            names.add(LangUtil.translate("多时相（历史影像）"));

            title = LangUtil.translate("时间类型");
            item = new TreeNode(title, typeTimeType);
            item.index = 32768;
            item.names = names;
            item.valueIndex = customMap.bIsHistoryMap;
            item.syncValue();
            items.add(item);

            // The history-attribute row exists only for multi-temporal maps, which is why choosing
            // the time type rebuilds the list.
            if (customMap.bIsHistoryMap == 1) {
                title = LangUtil.translate("历史影像属性");
                item = new TreeNode(title, typeHistAttr);
                item.index = 32768;

                items.add(item);
            }

            names = new ArrayList<>();
            values = new ArrayList<>();
            names.add(JNIOMultiLang.GetCusMapTileType(4));
            values.add(4);
            names.add(JNIOMultiLang.GetCusMapTileType(3));
            values.add(3);
            title = LangUtil.translate("图片格式");
            item = new TreeNode(title, typeTileFormat);
            item.index = 32768;
            item.names = names;
            item.intValues = values;
            item.selectIntValue(customMap.iTileFormat, 0);
            item.syncValue();
            items.add(item);

            names = new ArrayList<>();
            values = new ArrayList<>();
            g_txt = LangUtil.translate("像素");
            names.add(LangUtil.format("%d%s", 256, g_txt));
            values.add(256);
            names.add(LangUtil.format("%d%s", 512, g_txt));
            values.add(512);
            int imageSize = customMap.iTileSize;
            // An unset tile size of 0 is shown as 256 pixels; customMap keeps 0 until another size
            // is chosen.
            if (imageSize == 0) {
                imageSize = 256;
            }
            title = LangUtil.translate("图片大小");
            item = new TreeNode(title, typeTileSize);
            item.index = 32768;
            item.names = names;
            item.intValues = values;
            item.selectIntValue(imageSize, 0);
            item.syncValue();
            items.add(item);
        }

        title = LangUtil.translate("主机名");
        item = new TreeNode(title, typeHost) {
            @Override
            public void syncValue() {
                this.value = DataUtils.bytesToString(customMap.strHost);
            }
        };
        item.index = 32768;
        item.syncValue();
        items.add(item);

        if (isAuthMode) {
            names = new ArrayList<>();
            names.add(LangUtil.translate("无"));
            names.add(LangUtil.translate("使用"));
            title = LangUtil.translate("叠加层");
            item = new TreeNode(title, typeLayer);
            item.index = 32768;
            item.names = names;
            item.valueIndex = customMap.bUseLayer ? 1 : 0;
            item.tip = LangUtil.translate("设置");
            // holder is set to this activity, the ItemActionListener whose onItemAction handles
            // this row code. Bit 0x20 is added only while an overlay is in use.
            item.holder = this;
            if (customMap.bUseLayer) {
                item.index |= 0x20;
            }
            item.syncValue();
            items.add(item);

            // Base-map choices start with a none entry of value 0, then list only maps whose
            // coordinate type equals customMap.iCoordType. A null array from the native call is
            // treated as empty.
            int[] iIdxArray = JNIOMapSrv.GetAllMktMapIndex(customMap.idMap, true);
            if (iIdxArray == null)
                iIdxArray = new int[0];

            names = new ArrayList<>();
            values = new ArrayList<>();
            names.add(LangUtil.translate("无"));
            values.add(0);
            int nCount = iIdxArray.length;
            for (int index = 0; index < nCount; index++) {
                int iSdbIdx = iIdxArray[index];
                int iMapType = JNIOCommon.GetMapTypeBySdbIndex(iSdbIdx);
                String sMapName = MapUtils.getMapNameById(iMapType);

                if (JNIOMapSrvFunc.GetMapCoordType(iMapType) == customMap.iCoordType) {
                    names.add(LangUtil.format("%d[%s]", iSdbIdx, sMapName));
                    values.add(iSdbIdx);
                }
            }
            title = LangUtil.translate("底图");
            item = new TreeNode(title, typeBaseMap);
            item.index = 32768;
            item.names = names;
            item.intValues = values;
            useBaseMap = item.selectIntValue(customMap.idBase, 0);
            item.syncValue();
            items.add(item);

            names = new ArrayList<>();
            values = new ArrayList<>();
            int nDefIndex = 0;
            names.add(LangUtil.translate("不认证"));
            values.add(0);

            names.add(LangUtil.translate("自定义认证URL"));
            values.add(1);

            names.add(LangUtil.translate("自定义认证URL与数据"));
            values.add(2);
            title = LangUtil.translate("认证方式");
            item = new TreeNode(title, typeAuthType);
            item.index = 32768;
            item.names = names;
            item.intValues = values;
            item.selectIntValue(customMap.iAuthType, nDefIndex);
            item.syncValue();
            items.add(item);
        } else {
            title = LangUtil.translate("端口号");
            item = new TreeNode(title, typePort) {
                @Override
                public void syncValue() {
                    this.value = LangUtil.format("%d", customMap.wPort);
                }
            };

            item.index = 32768;
            item.syncValue();
            items.add(item);

            g_txt = LangUtil.format("%s[%s]", LangUtil.translate("主机编号"), LangUtil.translate("开始"));
            item = new TreeNode(g_txt, typeHostStart) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FmtCusMapHostIdx(customMap.iHostStart);
                }
            };
            item.index = 32768;
            item.syncValue();
            items.add(item);

            g_txt = LangUtil.format("%s[%s]", LangUtil.translate("主机编号"), LangUtil.translate("结束"));
            item = new TreeNode(g_txt, typeHostEnd) {
                @Override
                public void syncValue() {
                    this.value = JNIOCommon.FmtCusMapHostIdx(customMap.iHostEnd);
                }
            };
            item.index = 32768;
            item.syncValue();
            items.add(item);
        }


        title = isAuthMode ? LangUtil.translate("认证URL") : "URL";
        item = new TreeNode(title, typeUrl) {
            @Override
            public void syncValue() {
                this.value = DataUtils.bytesToString(customMap.strUrl);
            }
        };
        item.index = 32768;
        // The URL row is hidden only for protocols 2 and up that use auth type 0.
        item.visible = customMap.iAuthType != 0 || customMap.iProto < 2;
        item.syncValue();
        items.add(item);

        if (isAuthMode) {
            g_txt = LangUtil.translate("认证数据（16进制输入，以空格分割）");
            item = new TreeNode(g_txt, typeAuthData);
            item.index = 32768;
            // Auth data is shown only for auth type 2, the one listed type that the iAuthType > 1
            // check in saveMap applies to.
            item.visible = (customMap.iAuthType == 2);
            item.syncValue();
            items.add(item);

            // authText becomes the hex dump of the auth data here, or empty when there is none,
            // and is shown as the footer row below.
            authText = "";
            if (customMap.nAuthData > 0) {
                authText = JNIOCommon.PrintHexBuf(customMap.pAuthData, customMap.nAuthData);
            }
        } else {

            names = new ArrayList<>();
            names.add(LangUtil.translate("无"));
            names.add(LangUtil.translate("使用"));
            title = LangUtil.translate("叠加层");
            item = new TreeNode(title, typeLayer);
            item.index = 32768;
            item.names = names;
            item.valueIndex = customMap.bUseLayer ? 1 : 0;
            item.tip = LangUtil.translate("设置");
            item.holder = this;
            if (customMap.bUseLayer) {
                item.index |= 0x20;
            }
            item.syncValue();
            items.add(item);


            int[] iIdxArray = JNIOMapSrv.GetAllMktMapIndex(customMap.idMap, true);
            if (iIdxArray == null)
                iIdxArray = new int[0];

            names = new ArrayList<>();
            values = new ArrayList<>();

            names.add(LangUtil.translate("无"));
            values.add(0);

            int nCount = iIdxArray.length;
            for (int index = 0; index < nCount; index++) {
                int iSdbIdx = iIdxArray[index];
                int iMapType = JNIOCommon.GetMapTypeBySdbIndex(iSdbIdx);
                String sMapName = MapUtils.getMapNameById(iMapType);

                if (JNIOMapSrvFunc.GetMapCoordType(iMapType) == customMap.iCoordType) {
                    names.add(LangUtil.format("%d[%s]", iSdbIdx, sMapName));
                    values.add(iSdbIdx);
                }
            }
            title = LangUtil.translate("底图");
            item = new TreeNode(title, typeBaseMap);
            item.index = 32768;
            item.names = names;
            item.intValues = values;
            useBaseMap = item.selectIntValue(customMap.idBase, 0);
            item.syncValue();
            items.add(item);

            // In non-auth mode the help text is regenerated into authText for the footer row.
            updateHelpText();
        }


        // Footer row with code -1, which matches no field code.
        TreeNode infoItem = new TreeNode(authText, -1);
        items.add(infoItem);

        adapter.notifyDataSetChanged();

    }


}
