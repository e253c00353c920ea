/*
 * Lets the user view and edit the longitude, latitude and altitude of one map object, named by the
 * idObj extra, and write them back through JNIOMapSrv. onCreate loads the object's sign, converts
 * its point to GCJ-02 form when bRealLl is set, builds the views and reads the display format and
 * decode flag. onClick then dispatches the rows and buttons: the edit dialogs write the longitude,
 * latitude and altitude fields and refresh the display. Saving, K-code copy, SMS and address
 * lookup each convert a copy of the point according to isGcj and whether it lies within MapUtils
 * bounds. Altitude lookup may start a Timer2 poll that onTick feeds into loadAltitude.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

public class GetLatLngAltiActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, SlipButton.OnSlipChangedListener, Timer2.TimerListener {
    final public int valueOne = 1;
    final public int valueTwo = 2;
    /**
     * Object id from the idObj extra; initBundleData rejects 0, so any later native call gets a
     * nonzero id.
     */
    int objId = 0;
    /**
     * Sign of the object, loaded once in onCreate; onCreate finishes the activity if it or its mp
     * point is null, so later handlers read idMac, strName and iAltitude without a null check.
     */
    VcMapSign mapSign = null;
    /**
     * Current edited coordinates in degrees, held in GCJ-02 form when isGcj is true and real form
     * otherwise; every display, copy and save reads these fields.
     */
    double longitude = 0, latitude = 0;
    /**
     * Set to true in onCreate because the loaded point is converted to GCJ-02 there; the switch
     * callback can change it later.
     */
    boolean isGcj = false;
    /**
     * Display format index cycling 0, 1, 2; index 0 is the only one that edits through a free-text
     * dialog.
     */
    int latLngFormat = 0;
    boolean hasParentGroup = false;
    /**
     * Computed once in onCreate from the loaded point and used only to choose which rows and
     * buttons are shown, so later edits do not change the layout.
     */
    boolean inBounds = false;
    /**
     * Decode flag from JNIOMapSrv; 1 replaces non-GCJ text in buildInfoText, 2 hides the
     * coordinate rows and replaces all coordinate text for points within bounds.
     */
    int decodeFlag = 0;
    double altitude = 0;
    String areaName = "";
    /**
     * Plane coordinate text for the copy button; stays null until updateCoordShowInfo succeeds,
     * and the copy handler shows an error tip in that case.
     */
    String planeCoordText = null;
    Timer2 timer = new Timer2();
    /**
     * Tick counter for the altitude poll, reset to 0 each time a poll starts.
     */
    int altPolls;
    TextView titleText, saveText;
    TextView coordInfoText, unsupportedText, formatHintText, unitText;
    TextView lngLabel, latLabel, altLabel, gcjLabel;
    TextView lngValue, latValue, altValue;
    TextView infoText, addressText, hintText;
    StatusBarToolbar toolbar;
    LinearLayout formatLayout, lngRow, latRow, altRow, gcjRow;
    SlipButton gcjSwitch;
    Button adjustLabelButton, relateObjButton, getAltitudeButton, sendSmsButton;
    Button debugButton, copyLatLngButton, copyPlaneCoordButton, copyKCodeButton;
    Button resolveAddressButton;

    void refreshCoordViews() {
        // The local name matches the unitText field, so the field is reached through this.unitText
        // below.
        String unitText = "";
        if (latLngFormat == 0) {
            unitText = LangUtil.translateWithArg("经纬度单位", "度");
        } else if (latLngFormat == 1) {
            unitText = LangUtil.translateWithArg("经纬度单位", "度分");
        } else if (latLngFormat == 2) {
            unitText = LangUtil.translateWithArg("经纬度单位", "度分秒");
        }
        UiHelper.setTextIfChanged(this.unitText, unitText);
        // Both values are formatted with the same latLngFormat so the unit label and numbers
        // always agree after a format change.
        String lngText = MapUtils.formatLatLngNumber(longitude, latLngFormat);
        UiHelper.setTextIfChanged(lngValue, lngText);
        String latText = MapUtils.formatLatLngNumber(latitude, latLngFormat);
        UiHelper.setTextIfChanged(latValue, latText);
    }

    public void refreshDisplay() {
        // Coordinate text first, then the plane-coordinate line, which also depends on the current
        // latitude and longitude.
        refreshCoordViews();
        updateCoordShowInfo();
    }

    public void saveLatLng() {
        // Invalid coordinates abort the save and leave the activity open.
        if (!oFun.checkLatLngValid(this, latitude, longitude)) return;
        // A copy is converted so the longitude and latitude fields keep the user's form if the
        // save is cancelled by the check above.
        VcLatLng ll = new VcLatLng(latitude, longitude);
        // Points within bounds are stored in GCJ-02 form: a real-coordinate value is converted
        // first, while a GCJ value is stored as is; points outside bounds are stored unchanged.
        if (MapUtils.isWithinBounds(ll.lng, ll.lat) && !isGcj) {
            JNIOCommon.RealLlToGoogleL(ll);
        }
        JNIOMapSrv.SetObjMapSignLl(objId, ll.lat, ll.lng,
                altitude);
        // Finishes with the cancelled result even after a successful save.
        UiHelper.finishCancelled(this);
    }

    void showAltitude(int altitude) {
        // Info text is rebuilt from the current coordinates so the altitude line is appended to
        // fresh content rather than to an older message.
        String strInfo = buildInfoText();
        // The no-data sentinel gets its own message instead of being shown as a height.
        if (altitude == JNIODef.ERR_ALTITUTE_NO_DATA()) {
            strInfo = LangUtil.format("%s\n%s", strInfo, LangUtil.translate("无海拔数据"));
        } else {
            strInfo = LangUtil.format("%s\n%s", strInfo, LangUtil.fillPlaceholders(LangUtil.translate("海拔高度为%1米"), altitude));
        }
        UiHelper.setTextIfChanged(infoText, strInfo);
    }

    /**
     * Timer callback. Keeps polling for up to 20 ticks while only the no-data sentinel is
     * available; then the value (or the sentinel) is shown, the timer stops and the button
     * disabled in onClick is re-enabled.
     */
    public void loadAltitude() {
        // Reads the fields at each tick, so an edit made while polling changes the point being
        // queried.
        VcLatLng ll = new VcLatLng(this.latitude, this.longitude);
        int iAlti = JNIOMapSrv.GetAltituteValueAndLoad(ll.lat, ll.lng, !this.isGcj, false);
        // Example: the counter starts at 0 and the first tick raises it to 1; the twentieth
        // still-empty tick raises it to 20, which fails the test, so the sentinel is shown and
        // polling ends.
        if (iAlti == JNIODef.ERR_ALTITUTE_NO_DATA() && ++altPolls < 20) return;
        showAltitude(iAlti);
        timer.stop();
        getAltitudeButton.setEnabled(true);
    }

    @Override
    public void onTick(Timer2 timer2) {
        // Every tick delegates to loadAltitude, which stops the timer itself once it has a result
        // or gives up.
        loadAltitude();
    }

    @Override
    public void onSlipChanged(View v, boolean CheckState) {
        // Only the GCJ switch registers this listener, but the check keeps other views from
        // changing isGcj.
        if (v == gcjSwitch) {
            // Only the flag changes; coordinate values and the displayed text are not converted or
            // refreshed here.
            isGcj = CheckState;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentRet) {
        super.onActivityResult(requestCode, resultCode, intentRet);
        int act = UiHelper.handleActivityResult(this, requestCode, resultCode, intentRet);
        // A non-negative value means UiHelper handled the result, so nothing more is done.
        if (act >= 0) return;
        UiHelper.getResultExtras(resultCode, intentRet);
    }

    @Override
    public void onClick(View v) {
        if (v == formatLayout) {
            // Cycles 0 to 1 to 2 and back to 0, then redraws only the coordinate values and unit
            // label.
            latLngFormat = (latLngFormat + 1) % 3;
            refreshCoordViews();
        } else if (v == lngRow || v == latRow) {
            // Format 0 uses a plain text dialog; the other formats use the dedicated lat-lng
            // dialog below.
            if (latLngFormat == 0) {
                StringCallback callback = new StringCallback() {
                    public void onResult(String text) {
                        // Text is decoded with DecodeMixFmtLl, so the dialog accepts whatever
                        // mixed formats that decoder parses.
                        final double val = JNIOCommon.DecodeMixFmtLl(text);
                        // Validates the pair that would result: the new value replaces only the
                        // edited component, and the other one is taken from the current fields.
                        if (!oFun.checkLatLngValid(GetLatLngAltiActivity.this,
                                v == lngRow ? latitude : val, v == lngRow ? val : longitude))
                            return;
                        if (v == lngRow) {
                            longitude = val;
                        } else {
                            latitude = val;
                        }
                        refreshDisplay();
                    }
                };
                String valueTitle;
                String defaultValue;
                if (v == lngRow) {
                    valueTitle = LangUtil.translate("经度");
                    defaultValue = MapUtils.formatLatLngNumber(longitude, latLngFormat);
                } else {
                    valueTitle = LangUtil.translate("纬度");
                    defaultValue = MapUtils.formatLatLngNumber(latitude, latLngFormat);
                }
                DialogUtils.showSimpleInputDialog(this, callback,
                        valueTitle, null, defaultValue, null, null, 0);
                // Returns so the formatted-input dialog below is not also opened for format 0.
                return;
            }

            if (v == lngRow) {
                oFun.showLatLngInputDialog(this,
                        MapUtils.formatLatLngNumber(longitude, latLngFormat),
                        80,
                        latLngFormat, longitude, 179,
                        o -> {
                            // The dialog reports its value as an Object, which is cast back to
                            // double before redisplay.
                            longitude = (double) o;
                            refreshDisplay();
                        });
            } else {
                oFun.showLatLngInputDialog(this,
                        MapUtils.formatLatLngNumber(latitude, latLngFormat),
                        80,
                        latLngFormat, latitude, 84,
                        o -> {
                            latitude = (double) o;
                            refreshDisplay();
                        });
            }
        } else if (v == altRow) {
            StringCallback callback = (text) -> {
                // The text is parsed with atof and then range-checked against the valid altitude
                // limits, which appear in the error message.
                double value = JNIOCommon.atof(text);
                if (!JNIODef.IS_VALID_ALTD(value)) {
                    oFun.showMsgBox(this, null, LangUtil.fillPlaceholders(LangUtil.translate("海拔范围必须在(%1 - %2)之间"), JNIODef.MIN_VALID_ALTI(), JNIODef.MAX_VALID_ALTI()));
                    return;
                }
                // Only a valid value reaches the field; the display is formatted with five
                // decimals and then trailing zeros are trimmed.
                altitude = value;
                String valueString = oFun.trimFloatZeros(LangUtil.format("%.5f", altitude));
                UiHelper.setTextIfChanged(this.altValue, valueString);
            };
            DialogUtils.showSimpleInputDialog(this, callback, LangUtil.translate("海拔"),
                    null, UiHelper.getTextViewText(altValue), null, null, 2);
        } else if (v == getAltitudeButton) {
            // When data is already present the height is shown at once; otherwise the button is
            // disabled and polling starts.
            int iAlti = JNIOMapSrv.GetAltituteValueAndLoad(latitude, longitude, !isGcj, true);
            if (iAlti != JNIODef.ERR_ALTITUTE_NO_DATA()) {
                showAltitude(iAlti);
            } else {
                // Disabled so a second click cannot start another poll; loadAltitude re-enables it
                // when polling ends.
                getAltitudeButton.setEnabled(false);

                String strInfo = LangUtil.format("%s\n%s", buildInfoText(), LangUtil.translate("正在获取高度 ..."));
                UiHelper.setTextIfChanged(infoText, strInfo);

                // poll until the altitude data has been loaded
                altPolls = 0;
                timer.setListener(this);
                timer.start(500, 500);
            }
        } else if (v == saveText) {
            // The range check runs before any dialog so an out-of-range point is never saved.
            if (!JNIOCommon.IsLlInRange(latitude, longitude)) {
                oFun.showMsgBox(this, null,
                        LangUtil.translate("输入的经纬度超出范围(经度[-180,180], 纬度[-85, 85])"));
                return;
            }
            // An object with a nonzero idMac first needs confirmation, because changing the
            // coordinates affects its signature; otherwise it saves at once.
            if (mapSign.idMac == 0) {
                saveLatLng();
                return;
            }
            DialogInterface.OnClickListener listener = (di, i) -> {
                saveLatLng();
            };
            oFun.showConfirmDialog(this, LangUtil.translate("温馨提示"),
                    LangUtil.translate("修改经纬度将会导致签名信息失效，确定要继续吗？"), listener);

        } else if (v == sendSmsButton) {
            // The SMS text carries real coordinates, so a GCJ point within bounds is converted on
            // a copy.
            VcLatLng ll = new VcLatLng(latitude, longitude);
            if (MapUtils.isWithinBounds(ll.lng, ll.lat)) {
                if (isGcj) {
                    JNIOCommon.GoogleLlToRealL(ll);
                }
            }

            String strName = DataUtils.bytesToString(mapSign.strName);
            String txt = oFun.getLocationSmsText(ll.lat, ll.lng, altitude, strName);
            // A null text means the SMS builder does not support this case and only a tip is
            // shown.
            if (null == txt) {
                oFun.showTip(this, LangUtil.translate("不支持该功能"));
                return;
            }

            oFun.sendSms(this, "", txt);
        } else if (v == copyLatLngButton) {
            // The g prefix marks GCJ-02 coordinates within bounds, matching the flag used in
            // buildInfoText.
            String copyGoogTxt = "";
            if (MapUtils.isWithinBounds(longitude, latitude) && isGcj) {
                copyGoogTxt = "g";
            }
            // Value views are refreshed with the same strings that are copied, so the screen
            // matches the clipboard.
            String strLng = MapUtils.formatLatLngNumber(longitude, latLngFormat);
            UiHelper.setTextIfChanged(lngValue, strLng);
            String strLat = MapUtils.formatLatLngNumber(latitude, latLngFormat);
            UiHelper.setTextIfChanged(latValue, strLat);

            String text;

            // Format 0 separates the two values with a comma and space; the other formats use a
            // comma alone, for example gA, B versus gA,B for formatted values A and B.
            if (latLngFormat == 0) {
                text = LangUtil.format("%s%s, %s", copyGoogTxt, strLng, strLat);
            } else {
                text = LangUtil.format("%s%s,%s", copyGoogTxt, strLng, strLat);
            }

            oFun.copyTextWithTip(this, text, LangUtil.format("%s(%s)%s", LangUtil.translate("经纬度"), text, LangUtil.translate("复制成功")));
        } else if (v == adjustLabelButton) {
            startObjectPick(0);
        } else if (v == relateObjButton) {
            // A temporary object is rejected unless it comes from the comp favorite tree.
            boolean isTmp = JNIODef.IS_TMP_OBJID(objId);
            // The relate action also requires a VIP check before the pick starts with mode 1.
            if (isTmp && !JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                oFun.showTip(this, LangUtil.translate("临时对象不支持此操作，请先保存后重试！"));
                return;
            }
            String strFunc = LangUtil.translate("关联对象");
            if (!oFun.checkVipWithTip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), strFunc))) {
                return;
            }
            startObjectPick(1);
        } else if (v == copyPlaneCoordButton) {
            // Null here means updateCoordShowInfo never produced plane coordinates.
            if (planeCoordText == null) {
                oFun.showTip(this, LangUtil.translate("未知错误"));
                return;
            }
            oFun.copyTextWithTip(this, planeCoordText, LangUtil.translate("操作成功"));
        } else if (v == debugButton) {
            oFun.showMsgBox(this, null,
                    LangUtil.translate("该隐藏功能用于开发调试使用, 新版不再支持"));
        } else if (v == copyKCodeButton) {
            VcLatLng ll = new VcLatLng(latitude, longitude);
            // K codes are computed from GCJ-02 values, so a real-coordinate point within bounds is
            // converted on a copy first.
            if (MapUtils.isWithinBounds(ll.lng, ll.lat) && !isGcj) {
                JNIOCommon.RealLlToGoogleL(ll);
            }
            byte[] code = JNIOCommon.LatLng2KCode(ll.lat, ll.lng);
            // A null or empty result means no K code exists for this point.
            if ((null == code) || (0 == code.length)) {
                oFun.showTip(this, LangUtil.translate("不支持"));
                return;
            }
            String sKCode = DataUtils.bytesToString(code);
            String title = LangUtil.translate("K码");
            title = LangUtil.format("%s(%s)", title, sKCode);
            String msg = LangUtil.translate("%1复制成功");
            msg = LangUtil.fillPlaceholders(msg, title);
            oFun.copyTextWithTip(this, sKCode, msg);
        } else if (v == resolveAddressButton) {
            // The validity check runs on the main thread before the background work starts.
            if (!oFun.checkLatLngValid(this, latitude, longitude)) return;
            // The lookup runs off the main thread, and only the view update is posted back to it.
            ThreadUtil.runOnThread(() -> {
                VcLatLng ll = new VcLatLng(latitude, longitude);
                // The address lookup receives real coordinates, so a GCJ point is converted on a
                // copy.
                if (isGcj) {
                    JNIOCommon.GoogleLlToRealL(ll);
                }

                String addr = oFun.getAddressText(this, ll.lng, ll.lat);
                if (addr.isEmpty()) {
                    addr = LangUtil.translate("解析失败");
                }
                // The variable is copied into a final one so the main-thread lambda can capture
                // it.
                String finalAddr = addr;
                ThreadUtil.runOnMain(() -> {
                    UiHelper.setTextIfChanged(addressText, finalAddr);
                });
            });
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initBundleData must run first because objId, used below, comes from it.
        if (!initBundleData()) {
            finish();
            return;
        }
        mapSign = JNIOMapSrv.GetObjMapSign(objId, true);
        if (mapSign == null || mapSign.mp == null) {
            finish();
            return;
        }
        // The loaded point is converted to GCJ-02 form below when bRealLl is nonzero, so editing
        // starts in GCJ mode.
        isGcj = true;

        VcLatLng ll = new VcLatLng(mapSign.mp.lat, mapSign.mp.lng);
        if (mapSign.bRealLl != 0) {
            JNIOCommon.RealLlToGoogleL(ll);
        }
        longitude = ll.lng;
        latitude = ll.lat;

        // The layout is set only after the data checks, so a finished activity never builds views.
        setContentView(ResourceIds3.activityGetLatLngAlti);

        titleText = findViewById(ViewIds.titleText);
        toolbar = findViewById(ViewIds.toolbar);
        saveText = findViewById(ViewIds.saveText);
        coordInfoText = findViewById(ViewIds.coordInfoText);
        unsupportedText = findViewById(ViewIds.unsupportedText);
        formatLayout = findViewById(ViewIds.formatLayout);
        formatHintText = findViewById(ViewIds.formatHintText);
        unitText = findViewById(ViewIds.unitText);
        lngRow = findViewById(ViewIds.lngRow);
        lngLabel = findViewById(ViewIds.lngLabel);
        lngValue = findViewById(ViewIds.lngValue);
        latRow = findViewById(ViewIds.latRow);
        latLabel = findViewById(ViewIds.latLabel);
        latValue = findViewById(ViewIds.latValue);
        altRow = findViewById(ViewIds.altRow);
        altLabel = findViewById(ViewIds.altLabel);
        altValue = findViewById(ViewIds.altValue);
        gcjRow = findViewById(ViewIds.gcjRow);
        gcjLabel = findViewById(ViewIds.gcjLabel);
        gcjSwitch = findViewById(ViewIds.gcjSwitch);
        infoText = findViewById(ViewIds.infoText);
        addressText = findViewById(ViewIds.addressText);
        hintText = findViewById(ViewIds.hintText);
        debugButton = findViewById(ViewIds.debugButton);
        adjustLabelButton = findViewById(ViewIds.adjustLabelButton);
        relateObjButton = findViewById(ViewIds.relateObjButton);
        getAltitudeButton = findViewById(ViewIds.getAltitudeButton);
        sendSmsButton = findViewById(ViewIds.sendSmsButton);
        copyLatLngButton = findViewById(ViewIds.copyLatLngButton);
        copyPlaneCoordButton = findViewById(ViewIds.copyPlaneCoordButton);
        copyKCodeButton = findViewById(ViewIds.copyKCodeButton);
        resolveAddressButton = findViewById(ViewIds.resolveAddressButton);

        setLabels();

        // The relate button is only useful when the object has a related parent group, so it is
        // hidden otherwise.
        hasParentGroup = JNIOMapSrv.IsObjItemParentGroupRelate(objId);
        if (!hasParentGroup) {
            UiHelper.setVisibilityIfChanged(relateObjButton, View.GONE);
        }

        UiHelper.setVisibilityIfChanged(saveText, View.VISIBLE);

        // The back arrow finishes without saving.
        toolbar.setNavigationOnClickListener(v -> finish());
        saveText.setOnClickListener(this);
        formatLayout.setOnClickListener(this);
        lngRow.setOnClickListener(this);
        latRow.setOnClickListener(this);
        altRow.setOnClickListener(this);
        gcjSwitch.setOnSlipChangedListener(this);
        adjustLabelButton.setOnClickListener(this);
        relateObjButton.setOnClickListener(this);
        getAltitudeButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        debugButton.setOnClickListener(this);
        copyLatLngButton.setOnClickListener(this);
        copyPlaneCoordButton.setOnClickListener(this);
        copyKCodeButton.setOnClickListener(this);
        resolveAddressButton.setOnClickListener(this);

        // Syncs the switch with isGcj, which was forced to true above.
        gcjSwitch.setCheck(isGcj);

        inBounds = MapUtils.isWithinBounds(longitude, latitude);
        // Format and decode flag are read before refreshDisplay and buildInfoText, which both
        // depend on them.
        latLngFormat = JNIOMapSrv.GetShowLatlangFmt();
        decodeFlag = JNIOMapSrv.GetDecodeLatlngFlag();
        refreshDisplay();
        {
            String strInfo = buildInfoText();
            UiHelper.setTextIfChanged(infoText, strInfo);
        }
        {
            if (inBounds) {
                // Any nonzero decode flag locks the GCJ switch, so the mode stays fixed.
                gcjSwitch.setSliptEnable(decodeFlag == 0);
                if (decodeFlag != 0) {
                    gcjLabel.setTextColor(-8355712);
                }
                // Flag 2 hides the coordinate rows, GCJ row and lat-lng copy, leaving the altitude
                // row alone with a single-row background and the unsupported notice.
                if (decodeFlag == 2) {
                    UiHelper.setVisibilityIfChanged(formatLayout, View.GONE);
                    UiHelper.setVisibilityIfChanged(lngRow, View.GONE);
                    UiHelper.setVisibilityIfChanged(latRow, View.GONE);
                    altRow.setBackgroundResource(
                            AppSettings.isDarkTheme ? ResourceIds2.rowBgSingleDark : ResourceIds2.rowBgSingle);
                    UiHelper.setVisibilityIfChanged(gcjRow, View.GONE);
                    UiHelper.setVisibilityIfChanged(copyLatLngButton, View.GONE);
                    UiHelper.setVisibilityIfChanged(unsupportedText, View.VISIBLE);
                } else {
                    UiHelper.setVisibilityIfChanged(unsupportedText, View.GONE);
                }
            } else {
                // Outside bounds no K code exists, and the altitude row becomes the bottom row.
                UiHelper.setVisibilityIfChanged(copyKCodeButton, View.GONE);
                altRow.setBackgroundResource(
                        AppSettings.isDarkTheme ? ResourceIds2.rowBgBottomDark : ResourceIds2.rowBgBottom);
                UiHelper.setVisibilityIfChanged(gcjRow, View.GONE);
                UiHelper.setVisibilityIfChanged(unsupportedText, View.GONE);
            }
        }

        UiHelper.setVisibilityIfChanged(resolveAddressButton, View.VISIBLE);

        // The stored altitude is converted with GetAltiValueFloat and shown with five decimals
        // before trailing zeros are trimmed.
        altitude = JNIOMapSrv.GetAltiValueFloat(mapSign.iAltitude);
        String valueString = oFun.trimFloatZeros(LangUtil.format("%.5f", altitude));
        UiHelper.setTextIfChanged(altValue, valueString);

        // Hides the GCJ row whatever branch ran above.
        UiHelper.setVisibilityIfChanged(gcjRow, View.GONE);
    }

    boolean initBundleData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without extras there is no object id, so onCreate finishes.
        if (null == extras) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        objId = extras.getInt("idObj");
        // The area name defaults to empty, which makes buildInfoText omit the area line.
        areaName = extras.getString("strAreaIn", "");
        if (objId == 0) {
            AppLog.logDetail(this, "InitBundleData Err idObj == 0");
            return false;
        }
        return true;
    }

    void setLabels() {
        UiHelper.setTextIfChanged(titleText, LangUtil.translate("经纬度"));
        UiHelper.setTextIfChanged(saveText, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(unsupportedText, LangUtil.translate("大陆地区不支持显示经纬度"));
        UiHelper.setTextIfChanged(formatHintText, LangUtil.translate("经纬度输入格式"));
        UiHelper.setTextIfChanged(lngLabel, LangUtil.translate("经度"));
        UiHelper.setTextIfChanged(latLabel, LangUtil.translate("纬度"));
        UiHelper.setTextIfChanged(altLabel, LangUtil.translate("海拔"));
        UiHelper.setTextIfChanged(gcjLabel, LangUtil.translate("GCJ-02坐标"));
        UiHelper.setTextIfChanged(adjustLabelButton, LangUtil.fillPlaceholders(LangUtil.translate("在地图上调整%1位置"), LangUtil.translate("标签")));
        UiHelper.setTextIfChanged(relateObjButton, LangUtil.fillPlaceholders(LangUtil.translate("在地图上移动%1对象"), LangUtil.translate("关联")));
        UiHelper.setTextIfChanged(copyPlaneCoordButton, LangUtil.translate("复制平面坐标"));
        UiHelper.setTextIfChanged(copyKCodeButton, LangUtil.translate("复制K码"));
        UiHelper.setTextIfChanged(copyLatLngButton, LangUtil.translate("复制经纬度"));
        UiHelper.setTextIfChanged(sendSmsButton, LangUtil.translate("发送短信"));
        UiHelper.setTextIfChanged(getAltitudeButton, LangUtil.translate("获取高度"));
        UiHelper.setTextIfChanged(resolveAddressButton, LangUtil.translate("地址解析"));
        // The SMS button is hidden here, although its click handling stays in onClick.
        UiHelper.setVisibilityIfChanged(sendSmsButton, View.GONE);
    }

    /**
     * objSel is 0 for adjusting the label and 1 for moving the related object. The value is stored
     * in AppSettings.moveRelateFlag for the main activity, as the track tools store theirs.
     */
    void startObjectPick(int objSel) {
        // Objects from the comp favorite tree are checked for an id that cannot be operated; a
        // positive id shows that object's tip and stops.
        if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
            int id = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{objId});
            if (id > 0) {
                oFun.showCannotOptObjTip(this, id, false);
                return;
            }
        }
        if (!oFun.checkObjCanModify(this, objId, 0, false, true, 0)) return;

        // Picking is blocked while map tracking is enabled.
        if (AppSettings.mapTrackEnabled) {
            oFun.showMsgBox(this, null,
                    LangUtil.translate("图随路转、导航模式下无法使用"));
            return;
        }
        DialogInterface.OnClickListener listener = (di, i) -> {
            // The activity finishes with OK before the move starts; the flags are written before
            // startMoveObj is called.
            UiHelper.finishWithOkExtras(GetLatLngAltiActivity.this, null);
            AppSettings.moveRelateFlag = objSel;
            AppSettings.hasParentGroupFlag = hasParentGroup;
            ActivityHolder.mainActivity.startMoveObj(objId);
        };

        // Signed objects need confirmation; otherwise the listener runs at once with a null dialog
        // and index 0.
        if (mapSign.idMac != 0) {
            String text = LangUtil.format("%s, %s", LangUtil.translate("修改经纬度将会导致签名信息失效"),
                    LangUtil.translate("确定要继续吗？"));
            oFun.showConfirmDialog(this, null, text, listener);
        } else {
            listener.onClick(null, 0);
        }
    }

    public String buildInfoText() {
        VcLatLng ll = new VcLatLng(latitude, longitude);
        // Copy of the field, so the conversion below cannot change the activity state.
        boolean isGcj = this.isGcj;
        boolean isInRange = MapUtils.isWithinBounds(ll.lng, ll.lat);
        boolean showKCode = false;

        String flagTxt = (isInRange && isGcj) ? "g" : "";
        String valueTxt = LangUtil.format("%s%s, %s", flagTxt, MapUtils.formatLatLngNumber(longitude, latLngFormat),
                MapUtils.formatLatLngNumber(latitude, latLngFormat));
        if (isInRange) {
            if (isGcj) {
                valueTxt += LangUtil.format("(%s)", LangUtil.translate("GCJ-02坐标"));
            }
            int iDecode = decodeFlag;
            // Decode flag 2 replaces all coordinate text; flag 1 replaces it only in non-GCJ mode,
            // while GCJ text stays visible.
            if (iDecode == 2) {
                valueTxt = LangUtil.translate("大陆地区不支持显示经纬度");
            } else if (iDecode == 1 && !isGcj) {
                valueTxt = LangUtil.translate("大陆地区不支持显示WGS84坐标");
            }

            // The K code line is added only for points within bounds, even when the coordinate
            // text was replaced.
            showKCode = true;
        }

        String strInfo = LangUtil.format("%s: %s", LangUtil.translate("经纬度"), valueTxt);
        // the K code is computed from GCJ-02 coordinates
        if (!isGcj) {
            // Converts only the local copy, so the fields keep their current form.
            JNIOCommon.RealLlToGoogleL(ll);
        }
        if (showKCode) {
            byte[] u8Code = JNIOCommon.LatLng2KCode(ll.lat, ll.lng);
            String sCode = DataUtils.bytesToString(u8Code);
            // An empty code is shown as not supported instead of a blank value.
            if (sCode.isEmpty()) {
                sCode = LangUtil.translate("不支持");
            }
            strInfo += LangUtil.format("\n%s: %s", LangUtil.translate("K码"), sCode);
        }
        if (!"".equals(areaName)) {
            strInfo += LangUtil.format("\n%s:\n%s", LangUtil.translate("所属区域"), areaName);
        }
        return strInfo;
    }

    void updateCoordShowInfo() {
        // Flag value 2 hides both the coordinate line and the plane-coordinate copy button.
        if (JNIOMapSrv.GetMapCoordShowFlag() == 2) {
            UiHelper.setVisibilityIfChanged(coordInfoText, View.GONE);
            UiHelper.setVisibilityIfChanged(copyPlaneCoordButton, View.GONE);
            return;
        }
        // 256-byte output buffers for the native call, which fills the title, coordinate and
        // prefix strings and the plane values.
        byte[] u8Title = new byte[256];
        byte[] u8Coord = new byte[256];
        double[] fPlaneXy = new double[3];
        byte[] u8Pre2 = new byte[256];

        // Uses the altitude stored on the sign, not the edited altitude field; a false return
        // hides both views.
        if (!JNIOCommon.GetMapCoordShowInfo(latitude, longitude, mapSign.iAltitude,
                u8Title, u8Coord, fPlaneXy, u8Pre2)) {
            UiHelper.setVisibilityIfChanged(coordInfoText, View.GONE);
            UiHelper.setVisibilityIfChanged(copyPlaneCoordButton, View.GONE);
            return;
        }
        String strCoord = DataUtils.bytesToString(u8Title);
        String strCoord2 = DataUtils.bytesToString(u8Coord);
        String strPre = DataUtils.bytesToString(u8Pre2);

        if (strPre.isEmpty()) {
            // Only the first two plane values are used, each with two decimals; a non-empty prefix
            // is placed in front, separated by a comma.
            planeCoordText = LangUtil.format("%.2f,%.2f", fPlaneXy[0], fPlaneXy[1]);
        } else {
            planeCoordText = LangUtil.format("%s,%.2f,%.2f", strPre, fPlaneXy[0], fPlaneXy[1]);
        }
        String strInfo = LangUtil.format("%s[%s]", strCoord, strCoord2);
        UiHelper.setTextIfChanged(coordInfoText, strInfo);
        UiHelper.setVisibilityIfChanged(coordInfoText, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(copyPlaneCoordButton, View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops any altitude poll so no tick reaches loadAltitude after the views are gone.
        timer.stop();
        super.onDestroy();
    }
}
