package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;
import java.util.ArrayList;

public class aldadorMapActivity extends DebounceActivity implements
        View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener, CommandListener,
        IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener,
        Timer2.TimerListener ,SeekBar.OnSeekBarChangeListener
{

    public static VcObjItem selectedObjItem;
    public static String geocodeName = "";
    public static int iUnitState;
    public static boolean isCompassOn;
    public static boolean isInBackground;
    public static boolean isMapReady;
    public static int last3DMode = 0;
    static boolean is3DButtonOn = false;
    static boolean debugEnabled = AppSettings.isDebug;
    public static boolean needRefresh = false;
    static long lLastTime = 0L;

    Button btnLocate;
    TextView scaleTextView;
    TextView coordinateTextView;
    TextView bottomLabel;
    TextView statusText;
    MediaPlayer effectPlayer;
    LinearLayout toolbarLayout2;
    RelativeLayout overlayLayout;
    boolean bLocked;
    TextView altitudeText;
    private float lastRotation;
    private int touchPointerId;
    private float lastScale;
    long lastUpdateTime;
    final int msgTimer;
    final int msgRefresh;
    final int msgLocate;
    final int msgUpdate;
    boolean isFirstLayout;
    int touchMode;
    public long lastTouchTime;
    public boolean isTouchMoved;
    public double[] touchCoords;
    public int[] touchPoints;
    public int pointerCount;
    public boolean isMultiTouch;
    public final int reqSelectMap;
    public final int reqObjList;
    public final int reqSetting;
    public final int reqFavorite;
    public final int reqTrack;
    public final int reqSign;
    public final int reqShape;
    public final int reqSearch;
    public final int reqRecord;
    public boolean isLongPressed;
    boolean isPanning;

    LinearLayout headerLayout;
    MapView mapView;
    MapEyeView mapEyeView;
    Button bottomButton;
    StrokeTextView strokeLabel;
    ImageView gpsImage;
    ImageView imgToolB;
    ImageView chooseMapIcon;
    ImageView compassIcon;
    TextView angleText;
    ImageView batteryIcon;
    ImageView gpsIcon;
    ImageView audioIcon;
    TextView districtTextView;
    TextView infoText;
    ImageView compassBtn;
    ImageView compassIcon2;
    ImageView imgIconD;
    ImageView gpsIcon2;
    ImageView beelineIcon;
    ImageView bluetoothIcon;
    ImageView choose3dIcon;
    ImageView imgIconL;
    ImageView compassIconView;
    ImageView clearIcon;
    ImageView altitudeIcon;
    ImageView clearImage;
    RelativeLayout compassLayout;
    LinearLayout bottomPanel3;
    ImageView track3dIcon;
    ImageView backImage;
    LinearLayout bottomLayout;
    TextView eventTimeText;
    TextView fileSizeText;
    LinearLayout playOptionPanel;
    TextView startDateText;
    TextView coordText;
    ImageView historyToggleIcon;
    VcGeHisSet historySet;
    ImageView arrowImage4;

    public boolean isFullScreen;
    public int iNetState;
    public BottomBar mapDownloader;
    public DesignButtonBar bottomBarHelper;
    public PlaybackPanel playbackPanel;
    NetworkChangeReceiver mapState;

    ProgressDialog progressDialog;
    ProgressDialog progressDialog2;
    ArrayList blockDialogQueue;
    int cacheVersion;
    int lastSatelliteMode;
    long lLastTime2;
    int mapMode;

    public oGlSurfaceView glSurfaceView;
    LinearLayout bottomToolLayout;
    ImageView arrowImage1;
    CommandProgressDialog commandDialog;
    double lastLat;
    double lastLng;
    String lastAddress;

    public void switch3DMode(int mode) {
        boolean playMode = AppSettings.isPlayMode;
        long playUsec = 0L;
        // -1: no playback to restore, 1: was playing, 0: was paused
        int playState;
        int playSpeed;
        // The playback position, pause state and speed are read before Chg3DMode and StopJump run,
        // so the state restored at the end is the one from before the switch.
        if (playMode && UiHelper.isVisible(playbackPanel.panelView)) {
            if (JNIOMapSrv.GetJumpSlidePause() == 0L) {
                playState = 1;
            } else {
                playState = 0;
            }
            playUsec = JNIOMapSrvFunc.GetCurrentRunUsec(false, null);
            playSpeed = playbackPanel.playSpeed;
        } else {
            playState = -1;
            playSpeed = 0;
        }
        hidePopupMenu();
        closeEditPanels();
        showLocationPanel(false);
        showMeasurePanel(false);
        JNIOMapSrv.Chg3DMode(mode, true);
        refreshMapView();
        JNIOMapSrv.StopJump();
        if (AppSettings.isNaviActive) {
            resetNavigation();
        }
        if (mode == 2) {
            AppSettings.viewTilt = 0.0F;
            AppSettings.needResetView = true;
            updateStatusBar();
            is3DButtonOn = false;
            last3DMode = 2;
        } else {
            is3DButtonOn = false;
            if (mode == 0) {
                MapAccess.resetCamera(false, true, true);
                resetRotation();
                if (mapMode == MapEditMode.MARK_ELEV) {
                    applyEditMode(MapEditMode.NONE);
                }
                oFun.enable2DControls(true);
            }
            oFun.refreshMapMode();
            if (UiHelper.isVisible(playbackPanel.panelView)) {
                JNIOMapSrv.SetTmpMapSign(0.0, 0.0, false, 0.0, -1, 0, true);
            }
            if (AppSettings.isModelShow) {
                AppSettings.setModelShow(false);
                JNIOm3d.Set3dModelShowMode(false);
                UiHelper.setVisibilityIfChanged(overlayLayout, View.GONE);
            }
            updateScaleBar();
        }
        boolean lightIcons = oFun.useLightIcons(JNIOMapSrv.IsSatelliteMap(getMapType()));
        // Both branches above have already cleared is3DButtonOn, so the icon is picked from its
        // off variants, light or dark by map type.
        clearImage.setImageResource(lightIcons
                ? (is3DButtonOn ? DrawableIds.mode3dLightOn : DrawableIds.mode3dLight)
                : (is3DButtonOn ? DrawableIds.mode3dOn : DrawableIds.mode3d));
        oFun.updateMapRotation();
        updateScaleBar();
        int editMode = mapMode;
        boolean trackEditMode = editMode == MapEditMode.TRACK_FREEHAND || editMode == MapEditMode.TRACK_POLYLINE
                || editMode == MapEditMode.SHAPE_POLYGON || editMode == MapEditMode.SHAPE_POLYLINE
                || editMode == MapEditMode.TRACK_THREE_POINTS || editMode == MapEditMode.TRACK_CURVE
                || editMode == MapEditMode.TRACK_STRAIGHT;
        // The 3D track button is shown only while a track or shape is being drawn and the map is
        // in full 3D mode.
        track3dIcon.setVisibility(!trackEditMode || !JNIOMapSrv.Is3DFullMode() ? View.GONE : View.VISIBLE);
        // Temporary track 3D mode is turned off on every switch. The icon is then set from the
        // queried state rather than assumed.
        if (JNIOMapSrv.IsTmpMapTrack3dMode()) {
            JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
            track3dIcon.setImageResource(JNIOMapSrv.IsTmpMapTrack3dMode() ? DrawableIds.track3dOn : DrawableIds.track3dOff);
        }
        if (AppSettings.isBackBtnEnabled) {
            if (JNIOMapSrv.Is3DFullMode()) {
                UiHelper.setVisibilityIfChanged(backImage, View.GONE);
            } else if (!AppUtils.isPadLayout()) {
                UiHelper.setVisibilityIfChanged(backImage, View.VISIBLE);
            }
        }
        // restore the playback that was running before the mode switch
        if (playState >= 0 && AppSettings.isPlayMode && UiHelper.isVisible(playbackPanel.panelView)) {
            // playSpeed is stored in tenths, so a stored 15 is passed as 1.5.
            JNIOMapSrv.Reset(playSpeed / 10.0, false);
            if (playState == 0) {
                JNIOMapSrv.Pause();
            }
            // The position is set after Reset and Pause so the restored time is not overwritten by
            // the reset.
            JNIOMapSrvFunc.SetCurrentPlayUsec(true, playUsec);
        }
    }

    /**
     * Registers the receiver at most once. Later calls do nothing while mapState is set.
     */
    void ensureNetworkReceiver() {
        if (mapState != null)
            return;


        mapState = new NetworkChangeReceiver();
        mapState.listener = this;
        mapState.register(this);

    }

    void refreshHistoryTexts(int iMapType) {
        bLocked = JNIOMapSrv.IsCommonHistoryMap(iMapType);
        boolean isHistoryMap = JNIOMapSrv.IsHistoryMap(iMapType);
        boolean isType48 = iMapType == 48;

        // Event time is shown only for GE, history, type 48 and type 57 maps. It is always hidden
        // in model show or play mode, and its text is cleared on every call.
        boolean hideEventTime = !JNIOMapSrv.IsGeMap(iMapType) && !isHistoryMap && !isType48 && iMapType != 57;
        if (AppSettings.isModelShow || AppSettings.isPlayMode) {
            hideEventTime = true;
        }
        UiHelper.setVisibilityIfChanged(eventTimeText, hideEventTime ? View.GONE : View.VISIBLE);
        UiHelper.setTextIfChanged(eventTimeText, "");

        // The history date is shown only for common history maps, and not while play mode hides
        // the UI or a model is shown.
        boolean showInfo = bLocked && (!AppSettings.isPlayMode || !AppSettings.isPlayHideUi) && !AppSettings.isModelShow;
        UiHelper.setVisibilityIfChanged(infoText, showInfo ? View.VISIBLE : View.GONE);
        if (bLocked) {
            UiHelper.setTextIfChanged(infoText, LangUtil.format("(%s)", DataUtils.bytesToString(
                    JNIOMapSrv.GetCommonHistoryMapTime(iMapType, JNIOMapSrv.GetCurrentHistoryMapVersion(iMapType, false), true))));
        }

        String fileSizeStr = "";
        boolean hayFileSize = JNIODef.IS_SHOW_MAP_REVIEW_STR_TYPE(iMapType);
        if (hayFileSize) {
            fileSizeStr = DataUtils.bytesToString(JNIOMapSrv.GetMapSthString(iMapType, false));
            // The text is white on satellite imagery and black on other maps.
            fileSizeText.setTextColor(JNIOMapSrv.IsSatelliteMap(iMapType) ? Color.WHITE : Color.BLACK);
        }
        // On type 23 maps in charge mode 1 or account type 2, a translated label is appended to
        // the size text.
        if (iMapType == 23 && (JNIOMapSrv.GetCresdaChargeMode() == 1 || JNIOMapSrv.GetCresdaAccountType() == 2)) {
            fileSizeStr = fileSizeStr + " " + LangUtil.translate("流量模式");
        }
        long tmSjkjVipTest = JNIOMapSrv.GetOmapSrvCfg().tmSjkjVipTest;
        // The file size is hidden when there is none to show, while the sun is shown, while play
        // mode hides the UI, or while a model is shown.
        boolean hideFileSize = JNIOMapSrv.IsShowSun() || !hayFileSize || (AppSettings.isPlayMode && AppSettings.isPlayHideUi) || AppSettings.isModelShow;
        UiHelper.setVisibilityIfChanged(fileSizeText, hideFileSize ? View.GONE : View.VISIBLE);
        UiHelper.setTextIfChanged(fileSizeText, fileSizeStr);
        updateMallAdvert(iMapType);
    }



    public void moveMapCenter(long lX,  long lY,int zoom,int mapType, boolean is3DActive, boolean is_eye) {
        if (mapType < 0)
            mapType = getMapType();
        if (zoom <= 0)
            zoom = getZoomLevel();

        int maxLevel = JNIOMapSrv.GetMaxZoomLevel();
        int levelDiff = zoom - maxLevel;
        if (levelDiff > 0) {
            // Each level above the maximum halves the pixel coordinates. A point at zoom 20 with a
            // maximum of 18 is shifted by 2, so lX 4000 becomes 1000 at level 18.
            lX >>= levelDiff;
            lY >>= levelDiff;
            zoom = maxLevel;
        }
        // Only one target is moved. The eye view is moved only when it is configured and visible,
        // and then nothing else changes. Otherwise the 3D renderer or the 2D map view is moved,
        // depending on the current mode.
        if (is_eye) {
            if (AppSettings.eyeViewCfg.iType != 0 && UiHelper.isVisible(mapEyeView)) {
                mapEyeView.setOrigin(lX, lY);
                AppSettings.eyeMapType = mapType;
                AppSettings.curZoom = zoom;
                // Clamping must follow setOrigin and the zoom update so the bounds are checked at
                // the new level.
                mapEyeView.clampOrigin();
                if (is3DActive) {
                    mapEyeView.invalidateTiles(-1, true);
                }
            }
        } else if (JNIOMapSrv.Is3DMode()) {
            Map3dRenderer renderer = MapAccess.getRenderer();
            if (renderer != null) {
                renderer.centerX[0] = lX;
                renderer.centerY[0] = lY;
                renderer.level[0] = zoom;
                renderer.mapType = mapType;
            }
            if (is3DActive && glSurfaceView != null) {
                glSurfaceView.requestRedraw();
            }
        } else if (mapView != null) {
            mapView.setCenter(lX, lY);
            AppSettings.curMapType = mapType;
            AppSettings.curZoom = zoom;
            mapView.clampCenter();
            if (is3DActive) {
                mapView.resetTiles(-1, true);
            }
        }
    }


    /**
     * Returns false only when no edit mode is active. Every other case consumes the click, even
     * when no branch applies.
     */
    public  boolean handleMapClick(long pixelX, long pixelY, int zoom, int mapType, int screenX, int screenY, boolean  isLongClick, boolean isDragging, boolean isFirstPoint) {
        if (mapMode  == MapEditMode.NONE) {
            return false;
        }
        setTitleText(null);
        VcLatLngAlt alt = new VcLatLngAlt();
        // -30584.0 is the value GetAltituteValue returns when it has no altitude. Tracks keep it
        // in elevation, while marks and shapes use markElevation, which falls back to 0.
        double elevation = -30584.0;
        double markElevation;
        boolean realLl = false;
        if ((mapMode  == MapEditMode.MARK_ELEV || JNIOMapSrv.IsTmpMapTrack3dMode())
                && (markElevation = JNIOMapSrv.GetAltituteValue(pixelX, pixelY, zoom, mapType, 1)) != -30584.0) {
            elevation = markElevation;
        } else {
            // marks and shapes fall back to 0 when no altitude is known
            markElevation = 0.0;
        }
        // A hit on a 3D model overrides any terrain altitude. The point is reprojected at zoom 28
        // from the model's lng/lat, so all later calls in this method get level-28 pixels.
        if (JNIOMapSrv.GetModelHitSta(screenX, screenY, alt)) {
            elevation = alt.alt;
            double lng = alt.lng;
            double lat = alt.lat;
            realLl = alt.bRealLl != 0;
            zoom = 28;
            VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(lng, lat, zoom, mapType, realLl);
            pixelX = pt.x;
            pixelY = pt.y;
            markElevation = elevation;
        }
        boolean handled = false;

        if (mapMode  == MapEditMode.PICK_POINT) {
            handlePixelTap(pixelX, pixelY, zoom, mapType);
        } else if (JNIODef.IS_MAP_EDIT_MARK(mapMode )) {
            if (mapMode  == MapEditMode.DESIGN_SIGN) {
                JNIOMapLib.SetTmpMapSign(pixelX, pixelY, zoom, mapType, markElevation, -1, -1, 0, true);
                if (selectedObjItem != null) {
                    JNIOMapSrv.SaveTmpDesignObject(true);
                    JNIOMapSrv.CkDirectSaveCfg(true);
                    // Drawing continues only if a design object is selected and its attribute asks
                    // for it. Otherwise edit mode is left after one sign.
                    handled = JNIODef.GET_DESIGN_ATTR_CONTINUE_DRAW(selectedObjItem.idSrv);
                }

                if (!handled) {
                    applyEditMode(MapEditMode.NONE);
                    bottomBarHelper.restoreSelection();
                }
            } else if (mapMode  == MapEditMode.MARK_ELEV) {
                JNIOMapLib.SetTmpMapSign(pixelX, pixelY, zoom, mapType, markElevation, -1, -2, 0, true);
                JNIOMapSrv.SetObjMapSignTm(211);
                JNIOMapSrv.MoveObjItemInTree1(null, false, zoom);

                if (JNIOMapSrv.GetMarkElevSetConDraw()) {
                    applyEditMode(MapEditMode.NONE);
                    bottomBarHelper.restoreSelection();
                }

                VcMarkElevSet set = JNIOMapSrv.GetMarkElevSet();
                if (set != null && set.idGroup >= 0) {
                    int groupId = set.idGroup;
                    // A group id of 0 opens group 1. A negative id opens no list.
                    if (groupId <= 0) groupId = 1;
                    oFun.openGroupList(this, groupId, 7);
                }
            }
        } else if (JNIODef.IS_MAP_EDIT_TRACK(mapMode ) || mapMode  == MapEditMode.STRAIGHT_LINE) {
            boolean straightMode = mapMode  == MapEditMode.TRACK_STRAIGHT || mapMode  == MapEditMode.STRAIGHT_LINE;
            if (isLongClick) {
                // A long click ends a drag in progress. Otherwise it starts one only in
                // straight-line modes.
                isDragging = isDragging ? false : straightMode;
            }

            if (!isFirstPoint) {
                JNIOMapLib.SetTmpMapTrack(pixelX, pixelY, zoom, mapType, elevation, true, isDragging, oFun.getDrawColor(AppSettings.drawStyle), true);
            }

            JNIOMapLib.SetTmpMapTrack(pixelX, pixelY, zoom, mapType, elevation, isFirstPoint, isDragging, oFun.getDrawColor(AppSettings.drawStyle), true);

            // Point counts that finish the edit are 3 for three-point tracks, 4 for four-point
            // tracks, and 5 for five-point tracks (the check is > 4).
            int nPoint = JNIOMapSrv.GetObjMapTrackPointCnt(213);
            int effectiveType = mapMode ;
            // A design track of type 8 takes its point count from the design's show type instead
            // of the edit mode.
            if (mapMode  == MapEditMode.DESIGN_TRACK && selectedObjItem != null && selectedObjItem.iType == 8) {
                int shapeType = JNIOMapSrv.GetObjMapBufDesign(8).mtd.iShowType;
                if (shapeType == MapEditMode.SHOW_THREE_POINTS)
                    effectiveType = MapEditMode.TRACK_THREE_POINTS;
                else if (shapeType == MapEditMode.SHOW_FOUR_POINTS)
                    effectiveType = MapEditMode.TRACK_FOUR_POINTS;
                else if (shapeType == MapEditMode.SHOW_FIVE_POINTS)
                    effectiveType = MapEditMode.TRACK_FIVE_POINTS;
            }


            if (effectiveType == MapEditMode.TRACK_THREE_POINTS && nPoint >= 3) {
                finishMapEdit(false);
            } else if (effectiveType == MapEditMode.TRACK_FOUR_POINTS && nPoint >= 4) {
                finishMapEdit(false);
            } else if (effectiveType == MapEditMode.TRACK_FIVE_POINTS && nPoint > 4) {
                finishMapEdit(false);
            }
        } else if (JNIODef.IS_MAP_EDIT_SHAPE(mapMode )) {
            JNIOMapSrv.AddObjMapShapePoint(216, -1, pixelX, pixelY, zoom, mapType, markElevation, true, oFun.getDrawColor(AppSettings.drawStyle), 0);
            int pointCount = JNIOMapSrv.GetObjMapShapePointCnt(216);
            int effectiveType2 = mapMode ;
            // A design shape of type 13 uses its design subtype, so circles and rectangles finish
            // after two points.
            if (mapMode  == MapEditMode.DESIGN_SHAPE && selectedObjItem != null && selectedObjItem.iType == 13) {
                effectiveType2 = JNIODef.GET_DESIGN_ATTR_SUBTYPE(selectedObjItem.idSrv);
            }
            if ((effectiveType2 == MapEditMode.SHAPE_CIRCLE || effectiveType2 == MapEditMode.SHAPE_RECT) && pointCount >= 2) {
                finishMapEdit(false);
            }
        } else if (mapMode  == MapEditMode.ARROW || mapMode  == MapEditMode.ARROW_CURVE) {
            int typeLine = mapMode  == MapEditMode.ARROW ? 246 : 248;
            JNIOMapSrv.AddObjMapShapePoint(typeLine, -1, pixelX, pixelY, zoom, mapType, markElevation, true, oFun.getDrawColor(AppSettings.drawStyle), 0);
            int pointCount = JNIOMapSrv.GetObjMapShapePointCnt(typeLine);
            if (pointCount == 1)
                AppUtils.showToast(LangUtil.translate("请点击右下角位置"), this, 5000);
            if (pointCount >= 2) {
                finishMapEdit(false);
            }
        } else if (mapMode  == MapEditMode.DOUBLE_ARROW || mapMode  == MapEditMode.DOUBLE_ARROW_CURVE) {
            int typeShape = mapMode  == MapEditMode.DOUBLE_ARROW ? 246 : 248;
            JNIOMapSrv.AddObjMapShapePoint(typeShape, -1, pixelX, pixelY, zoom, mapType, markElevation, true, oFun.getDrawColor(AppSettings.drawStyle), 0);
            // Double arrows are not finished here, whatever the point count.
            JNIOMapSrv.GetObjMapShapePointCnt(typeShape);
        } else if (mapMode  == MapEditMode.FREE_SHAPE) {
            JNIOMapSrv.AddObjMapShapePoint(218, -1, pixelX, pixelY, zoom, mapType, markElevation, true, 0, -1);
        }

        if (mapView != null && AppSettings.eyeViewCfg.iType > 0) {
            mapEyeView.resetTileStates();
        }
        return true;
    }

    void refreshToolbar(boolean isTrackMode) {
        updateLayerButton();
        UiHelper.setVisibilityIfChanged(gpsImage, AppSettings.showLocateBtn ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(imgToolB, AppSettings.showLocateBtn ? View.VISIBLE : View.GONE);

        UiHelper.setVisibilityIfChanged(bottomButton, AppSettings.showDownloadBtn ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(strokeLabel, AppSettings.showDownloadBtn ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(bottomLayout, (AppSettings.isSimpleMode || AppSettings.toolbarMode == 2) ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(compassBtn, (AppSettings.isToolbarCollapsed || AppSettings.isSimpleMode) ? View.VISIBLE : View.GONE);

        UiHelper.setVisibilityIfChanged(mapDownloader.tabLayouts[0], !AppSettings.isToolbarCollapsed ? View.VISIBLE : View.GONE);

        UiHelper.setVisibilityIfChanged(batteryIcon, AppSettings.showBattery ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(gpsIcon, AppSettings.showGpsIcon ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(chooseMapIcon, AppSettings.showMapChoose ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(compassIcon, (AppSettings.showCompass && !AppSettings.isPreciseCompass && UiHelper.isVisible(compassLayout)) ? View.VISIBLE : View.GONE);
        updateSatelliteIcon();

        oFun.updateToolbarIcons();

        UiHelper.setVisibilityIfChanged(audioIcon, AppSettings.showAudio ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(imgIconD, AppSettings.showNaviIcon ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(altitudeIcon, AppSettings.showAltitude ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(imgIconL, AppSettings.showLocateIcon2 ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(compassIconView, AppSettings.showCompassStyle3 ? View.VISIBLE : View.GONE);
        // clearIcon is updated only for manager logins. For other users it keeps its current
        // visibility.
        if (oFun.isManagerLogin() || JNIOmClient.IsTestManagerLogin())
            UiHelper.setVisibilityIfChanged(clearIcon, AppSettings.showClearIcon ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(bluetoothIcon, AppSettings.showBluetooth ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(beelineIcon, AppSettings.showBeeline ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(choose3dIcon, AppSettings.show3dChoose ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(compassIcon2, AppSettings.showCompass2 ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(gpsIcon2, AppSettings.showGps2 ? View.VISIBLE : View.GONE);
        // The use count is recorded before the VIP check below, so an account that loses
        // enterprise mode is still counted once.
        if (AppSettings.isEnterprise)
            JNIOMapSrv.AddFuncUseCount(114);
        updateToolbar(true);
        updateScaleBar();

        updateTrackButtons(false);

        updateOverlayLabels();
        updateUnreadBadge2();
        hideInfoLabels(true);
        angleText.setBackgroundColor(0x40C0C0FF);
        if (AppSettings.isEnterprise) {
            if (JNIOMapSrv.GetVipLevel() <= 0)
                AppSettings.setEnterprise(false);
        }
        UiHelper.setVisibilityIfChanged(bottomLabel, View.GONE);
        UiHelper.setTextIfChanged(bottomLabel, LangUtil.translate("企业云收藏夹管理"));


        // Scale and coordinate texts are used only in enterprise mode. INVISIBLE keeps their space
        // in the layout.
        if (AppSettings.isEnterprise) {
            UiHelper.setVisibilityIfChanged(scaleTextView, View.VISIBLE);
            showCurrentLocation();
            applyTextStyle();
        } else {
            UiHelper.setVisibilityIfChanged(scaleTextView, View.INVISIBLE);
            UiHelper.setVisibilityIfChanged(coordinateTextView, View.INVISIBLE);
        }

        // Positions are applied after every visibility change above so they see the final set of
        // visible views.
        LayoutPositions.applyAllLayouts();

        if (isTrackMode) {
            applyMapStyle(true);
        }
    }

    void updateScaleDisplay() {
        int textColor = Color.WHITE;
        // The scale view may not exist yet. Nothing is updated until it does.
        if (districtTextView == null)
            return;

        int zoom = getZoomLevel();
        int mapType = getMapType();

        double scaleFactor = zoom;
        boolean is3D = JNIOMapSrv.Is3DMode();
        double fineScale;
        boolean validScale;

        if (JNIOMapSrv.Is3DTo2DMode()) {
            fineScale = JNIOm3d.Get2DScale();
            validScale = true;
        } else if (is3D) {
            // In 3D the download button and label are hidden at zoom 5 or below. Above 5 they are
            // shown again only if no other setting hides them.
            if (zoom <= 5 && UiHelper.isVisible(bottomButton)
                    && UiHelper.isVisible(strokeLabel)) {
                bottomButton.setVisibility(View.GONE);
                strokeLabel.setVisibility(View.GONE);
            } else if (zoom > 5 && !AppSettings.isDownloadHidden
                    && (!UiHelper.isVisible(bottomButton)
                    || !UiHelper.isVisible(strokeLabel))
                    && !JNIOMapSrv.IsShowSun()
                    && (!AppSettings.isPlayMode || !AppSettings.isPlayHideUi)
                    && !AppSettings.isModelShow && AppSettings.showDownloadBtn) {
                bottomButton.setVisibility(View.VISIBLE);
                strokeLabel.setVisibility(View.VISIBLE);
                updateStatusBar();
            }
            // 3D has no fractional scale, so only the whole zoom is shown.
            validScale = false;
            fineScale = 1.0;
        } else {
            fineScale = AppSettings.mapScale;
            // zoomState 3 takes the map view's scale for the ongoing zoom over the stored map
            // scale.
            if (mapView.zoomState == 3)
                fineScale = mapView.zoomScale;
            validScale = true;
        }

        // split the scale into whole zoom steps and a remaining factor
        int scaleCode = 0;
        if (validScale) {
            if (fineScale > 1.0) {
                while (fineScale >= 2.0) {
                    ++scaleCode;
                    fineScale /= 2.0;
                }
            } else if (fineScale < 1.0) {
                // Uses <= 0.5 so an exact half doubles to 1.0 and counts as a whole step down.
                while (fineScale <= 0.5) {
                    --scaleCode;
                    fineScale *= 2.0;
                }
            }
        }

        String scaleText;
        if (fineScale > 1.0 || scaleCode > 0) {
            // The scale is split into whole zoom steps and a remainder, then added to the zoom and
            // cut (not rounded) to one decimal. With zoom 14 and fineScale 5.0, two halvings give
            // scaleCode 2 and fineScale 1.25, so 14 + 0.25 + 2 = 16.25 is shown as 16.2.
            scaleFactor = (int) ((scaleFactor + (fineScale - 1.0) + scaleCode) * 10.0) / 10.0;
            // Zoomed in is shown in blue and zoomed out in red, with lighter tints on satellite
            // maps. An exact level is black on other maps and stays white on satellite.
            textColor = JNIOMapSrv.IsSatelliteMap(mapType)
                    ? 0xFFC0C0FF : Color.BLUE;
            // Zoom 0 marks that a decimal scale was computed. A real zoom of 0 at scale 1 also
            // ends up in the "%.1f" form and shows as 0.0.
            zoom = 0;
        } else if (fineScale < 1.0 || scaleCode < 0) {
            // Zoomed out, the remainder counts against a half step. With zoom 14 and fineScale
            // 0.25, two doublings reach exactly 1.0 with scaleCode -2, so 14 - 0 - 2 shows as
            // 12.0.
            scaleFactor = (int) ((scaleFactor - (1.0 - fineScale) / 0.5 + scaleCode) * 10.0) / 10.0;
            textColor = JNIOMapSrv.IsSatelliteMap(mapType)
                    ? 0xFFFFC0C0 : Color.RED;
            zoom = 0;
        } else if (!JNIOMapSrv.IsSatelliteMap(mapType)) {
            textColor = Color.BLACK;
        }

        scaleText = LangUtil.format("%d", zoom);
        if (zoom == 0) {
            scaleText = LangUtil.format("%.1f", scaleFactor);
        }

        UiHelper.setTextIfChanged(districtTextView, scaleText);
        districtTextView.setTextColor(textColor);
        updateZoomButtons(true);

        refreshHistoryTexts(mapType);


    }
}
