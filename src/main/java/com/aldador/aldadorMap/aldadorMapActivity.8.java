package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AnimationImageView;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Main map screen. Before creation continues it settles which directory holds the map data. It
 * also restyles the toolbars, panels and buttons in dark or light colours and transparency to suit
 * the current map type.
 */
public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener,
        MessageCallback, NetworkStateListener, DialogResultHandler, IntentResultReceiver, ZoomListener,
        ShakeCallback, PointResultListener, GestureViewListener, Timer2.TimerListener,
        SeekBar.OnSeekBarChangeListener {
    public static boolean exitRequested;
    public static long lastBackPressTime;
    public static VcObjItem selectedObjItem;
    public static double lastZoomScale;
    public static boolean bTrafficShown;
    public static boolean isRecording;
    public static boolean isNavigating;
    public static boolean isGpsFollowing;
    public static boolean dynamicMapEnabled = false;
    public static boolean isMapLoaded = false;
    public static int pendingActivityCount = 0;
    public static int resumeCount = 0;
    static boolean isTrackShown = true;
    static boolean isDrawingRoute = true;
    // 0 = off, 1 and 2 select the bubble mode icon
    static int bubbleIndex = 0;
    static boolean isMapLocked = false;
    static boolean isLabelShown = true;
    public static boolean isEditMode = false;
    public static int editType = 0;
    static long lastClickTime = 0L;
    static long lastTouchTime = 0L;
    static long lastRefreshTime = 0L;
    public static boolean isBackground = false;
    FrameLayout mapContainer;
    Button bottomButton;
    public boolean bNavigating;
    int pendingAction;
    public volatile double currentHeading;
    MediaPlayer effectPlayer;
    LinearLayout bottomLayout;
    ImageButton menuButton;
    ImageButton btnSettings;
    ImageButton btnHelpMenu;
    ImageView centerMarkImage;
    private float touchStartX;
    TextView infoText;
    LinearLayout infoLayout;
    private float touchStartY;
    long lastGpsTime;
    long lastLocationTime;
    final int msgMapRefresh;
    final int msgGpsUpdate;
    final int msgTimerTick;
    final int msgNetChanged;
    final int msgDownloadDone;
    final int msgLoginDone;
    final int msgDialogClose;
    int menuState;
    public boolean isPaused;
    public final int actionPointAdd;
    public final int actionDesignSave;
    public final int actionCresdaOrder;
    public final int actionCloudDisk;
    public final int actionShareMap;
    // private storage path of the app
    String privatePath;
    // path on the SD card
    String sdCardPath;
    // storage path in use
    String dirInUse;
    boolean sdCardReady;
    LinearLayout topToolbar;
    SizeLinearLayout mapSizeLayout;
    LinearLayout rootLayout;
    LinearLayout menuTopLayout;
    LinearLayout menuLayerLayout;
    LinearLayout menuToolLayout;
    LinearLayout menuFavLayout;
    LinearLayout menuBottomLayout;
    BadgeView msgBadge;
    BadgeView friendBadge;
    ImageView msgIcon;
    BadgeView updateBadge;
    AnimationImageView aivLoading;
    Button scaleButton;
    StrokeTextView scaleText;
    ImageView zoomInButton;
    ImageView zoomOutButton;
    ImageView fullScreenButton;
    ImageView weatherButton;
    ImageView layerButton;
    ImageView northButton;
    ImageView clearButton;
    ImageView trafficButton;
    TextView gpsStatusText;
    ImageView rotateButton;
    ImageView searchButton;
    ImageView measureButton;
    TextView speedText;
    TextView altitudeText;
    TextView distanceText;
    TextView timeText;
    TextView accuracyText;
    ImageView compassButton;
    TextView coordText;
    TextView scaleLabel;
    GestureImageView leftGestureView;
    GestureImageView rightGestureView;
    RelativeLayout gestureLayout;
    TextView gestureHintText;
    TextView gestureInfoText;
    ImageView locateButton;
    ImageView bookmarkButton;
    ImageView historyButton;
    ImageView favoriteButton;
    ImageView friendButton;
    ImageView shareButton;
    ImageView cloudButton;
    ImageView markButton;
    ImageView routeButton;
    ImageView toolsButton;
    ImageView trackButton;
    ImageView drawCloseButton;
    ImageView drawTrackButton;
    ImageView bubbleButton;
    ImageView routeDrawButton;
    ImageView labelButton;
    ImageView undoButton;
    ImageView redoButton;
    ImageView lockButton;
    ImageView editCloseButton;
    ImageView editMoveButton;
    ImageView editCopyButton;
    ImageView editDeleteButton;
    ImageView editAttrButton;
    ImageView editMoreButton;
    ImageView editSaveButton;
    TextView speedValueText;
    TextView distanceValueText;
    TextView durationValueText;
    TextView bearingValueText;
    ImageView satelliteIcon;
    boolean menuShown;
    LinearLayout searchLayout;
    LinearLayout navInfoLayout;
    LinearLayout navDetailLayout;
    LinearLayout navPanelLayout;
    LinearLayout statusLayout;
    LinearLayout bottomSheetLayout;
    LinearLayout bottomInfoLayout;
    LinearLayout editToolGroup;
    LinearLayout drawToolGroup;
    LinearLayout feedbackLayout;
    AbsoluteLayout overlayLayout;
    StrokeTextView centerLabel;
    ImageView printButton;
    LinearLayout measureLayout;
    TextView measureText;
    ImageView sunIcon;
    ImageView moonIcon;
    VcGeHisSet geoHistorySet;
    TextView latText;
    TextView altitudeInfoText;
    ImageView leftArrowImage;
    ImageView upArrowImage;
    ImageView rightArrowImage;
    ImageView sunShadowButton;
    private float touchStartDistance;
    public BusSearchHelper busSearchHelper;
    public ToolPanelHelper toolPanelHelper;
    public MapDownloadPanel mapDownloadPanel;
    public BottomBarHelper bottomBarHelper;
    public PointPanelHelper pointPanelHelper;
    public MessageHelper messageHelper;
    public CameraController cameraController;
    public MeasurePanel measurePanel;
    public AudioRecordPanel audioRecorder;
    LayerHelper layerHelper;
    GpsHelper gpsHelper;
    long lastTapTime;
    int tapCount;
    double lastScale;
    int zoomLevel;
    public float density;
    double lastHeading;
    int screenWidth;
    int screenHeight;
    boolean isPinching;
    boolean isDragging;
    ProgressDialog loadingDialog;
    ProgressDialog downloadDialog;
    ProgressDialog exportDialog;
    boolean[] layerChecked;
    ArrayList layerList;
    boolean isMoving;
    int moveCount;
    int clickCount;
    boolean isLongPressed;
    int gpsSignalLevel;
    LinearLayout leftPanel;
    LinearLayout rightPanel;
    CommandProgressDialog commandDialog;
    double lastDistance;
    boolean darkPanelStyle;
    boolean darkButtonStyle;
    int panelAlpha;
    int buttonAlpha;

    /**
     * Picks the storage directory in dirInUse and then calls continueCreate. When a dialog is
     * shown, the method returns right away and the dialog's button callback calls continueCreate
     * later, so creation goes on once per path only after the user answers. The activity finishes
     * instead if no usable directory is left.
     */
    public void createWithCheckPath() {
        AppLog.trace(this, "aldadorMapActivity myCreateWithCheckPath");
        privatePath = StorageHelper.getPrivatePath(this);
        sdCardReady = StorageHelper.isSdCardReady();
        sdCardPath = StorageHelper.getSdCardPath();
        initDirInUse();
        String title = LangUtil.translate("\u5965\u7ef4\u4e92\u52a8\u5730\u56fe");
        // Objects.equals is also true when both dirInUse and sdCardPath are null. So "no directory
        // chosen and no SD path" is treated like "SD card chosen" in the checks below.
        boolean dirIsSdCard = Objects.equals(dirInUse, sdCardPath);
        // Nothing can be stored: there is no private path, the SD card is not ready, and the
        // chosen directory is the SD card. The activity closes without asking.
        if (privatePath == null && !sdCardReady && dirIsSdCard) {
            AppLog.error(this, "Finish Activity because private path is null and sd card is no ok");
            finishActivity();
            return;
        }
        // The chosen SD card is not ready but the private path exists, so the user is asked
        // whether to store the data there instead.
        if (!sdCardReady && privatePath != null && dirIsSdCard) {
            AppLog.debug(this, "try get priveate path ... ");
            String message = LangUtil.translate("\u672a\u53d1\u73b0SD\u5361,\u5730\u56fe\u6570\u636e\u53ef\u80fd\u6bd4\u8f83\u5927, \u662f\u5426\u8981\u4fdd\u5b58\u5230\u672c\u673a\u5185\u5b58\u4e2d\uff1f\n\u63d0\u793a:\u4e5f\u53ef\u8fdb\u5165\u5230\u8bbe\u7f6e\u4e2d\u628a\u6570\u636e\u4fdd\u5b58\u5230\u5176\u5b83\u5b58\u50a8\u5361");
            DialogInterface.OnClickListener onYes = (dialog, which) -> {
                // Choosing yes moves storage to the private path for this and later steps.
                dirInUse = privatePath;
                continueCreate();
            };
            DialogInterface.OnClickListener onNo = (dialog, which) -> {
                // Choosing no keeps dirInUse as it was, which equals sdCardPath and may be null.
                // With no directory at all, the whole app exits rather than just this activity.
                if (dirInUse == null) {
                    exitApp();
                    return;
                }
                continueCreate();
            };
            oFun.showYesNoDialog(this, title, message, onYes, LangUtil.translate("\u662f"), onNo, LangUtil.translate("\u5426"));
            // Creation resumes only from the dialog callbacks. Falling through here would run
            // continueCreate twice.
            return;
        }
        // Every later step dereferences dirInUse, so a null value ends the activity here.
        if (dirInUse == null) {
            AppLog.error(this, "Finish Activity because mstrDirUse is null");
            finishActivity();
            return;
        }
        // the SD card is back while the private path is in use: switch to the SD card
        if (sdCardReady && dirInUse.equals(privatePath)) {
            // For example, a privatePath of "/data/x" gives "/data/x/omap"; the SD card map
            // directory is built the same way.
            String privateMapDir = LangUtil.format("%s%s", privatePath, "/omap");
            String sdMapDir = LangUtil.format("%s%s", sdCardPath, "/omap");
            // The switch to the SD card happens before any dialog is shown. It therefore holds
            // whichever button the user presses; the dialogs only decide whether existing data is
            // moved.
            dirInUse = sdCardPath;
            DialogInterface.OnClickListener onContinue = (dialog, which) -> continueCreate();
            File privateDir = new File(privateMapDir);
            File sdDir = new File(sdMapDir);
            // A move is offered only when map data exists in private storage and the SD card has
            // none yet. The check keeps an existing SD card map directory from being overwritten
            // by the copy.
            if (privateDir.exists() && !sdDir.exists()) {
                oFun.showYesNoDialog(this, title,
                        LangUtil.format("%s%s",
                        LangUtil.translate("\u7a0b\u5e8f\u68c0\u6d4b\u5230sd\u5361, \u5c06\u5b58\u50a8\u8def\u5f84\u4ece\u624b\u673a\u5185\u5b58\u5207\u6362\u5230sd\u5361"),
                        LangUtil.translate("\u662f\u5426\u5c06\u5730\u56fe\u6570\u636e\u624b\u673a\u5185\u5b58\u79fb\u52a8\u5230sd\u5361\uff1f")),
                        (dialog, which) -> {
                    // move the map data from the private path to the SD card
                    try {
                        // Copies the whole private map directory to the SD card. The private copy
                        // is deleted afterwards and then creation continues.
                        FileUtil.copyPath(privateMapDir, sdMapDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileUtil.deletePath(privateMapDir, true);
                    continueCreate();
                }, LangUtil.translate("\u662f"), onContinue, LangUtil.translate("\u5426"));
                // The move dialog's buttons both lead to continueCreate, so this branch must not
                // fall through to the message dialog below.
                return;
            }
            // No data to move, so the user is only told about the switch, and confirming continues
            // creation.
            oFun.showMessageDialog(this, title,
                    LangUtil.translate("\u7a0b\u5e8f\u68c0\u6d4b\u5230sd\u5361, \u5c06\u5b58\u50a8\u8def\u5f84\u4ece\u624b\u673a\u5185\u5b58\u5207\u6362\u5230sd\u5361"),
                    onContinue, LangUtil.translate("\u786e\u5b9a"));
            return;
        }
        continueCreate();
    }

    /**
     * Applies the dark or light look and the background transparency to the panels and buttons.
     * The look is derived from whether the current map type is a satellite map. Work is skipped
     * where nothing changed since the last call, unless force is true. Call with force the first
     * time, because darkPanelStyle, darkButtonStyle, panelAlpha and buttonAlpha start out as false
     * and 0.
     */
    public void applyMapStyle(boolean force) {
        boolean satellite = JNIOMapSrv.IsSatelliteMap(getMapType());
        // Panels and floating buttons pick dark or light independently, each from its own oFun
        // rule for the same satellite flag.
        boolean darkPanel = oFun.isDarkPanelStyle(satellite);
        prepareToolbarStyle();
        boolean panelStyleChanged;
        // Backgrounds and icons are reloaded only when forced or when the panel style flips.
        if (!force && darkPanelStyle == darkPanel) {
            panelStyleChanged = false;
        } else {
            toolPanelHelper.panel.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            busSearchHelper.slidePanel.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            cameraController.trackLayout.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            measurePanel.container.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            audioRecorder.panelLayout.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            cameraController.controlLayout.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
            measurePanel.speedRow.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
            audioRecorder.extraLayout.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
            busSearchHelper.mainLayout.setBackgroundResource(darkPanel ? Drawables.searchBarBgDark : Drawables.searchBarBgLight);
            toolPanelHelper.container.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
            navInfoLayout.setBackgroundResource(darkPanel ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            navDetailLayout.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.navDetailBgLight);
            menuTopLayout.setBackgroundResource(darkPanel ? Drawables.menuTopBgDark : Drawables.menuTopBgLight);
            menuLayerLayout.setBackgroundResource(darkPanel ? Drawables.menuMiddleBgDark : Drawables.menuMiddleBgLight);
            menuToolLayout.setBackgroundResource(darkPanel ? Drawables.menuMiddleBgDark : Drawables.menuMiddleBgLight);
            menuFavLayout.setBackgroundResource(darkPanel ? Drawables.menuMiddleBgDark : Drawables.menuMiddleBgLight);
            menuBottomLayout.setBackgroundResource(darkPanel ? Drawables.menuBottomBgDark : Drawables.menuBottomBgLight);
            bottomSheetLayout.setBackgroundResource(darkPanel ? Drawables.sheetBgDark : Drawables.sheetBgLight);
            speedValueText.setBackgroundResource(darkPanel ? Drawables.valueLabelBgDark : Drawables.valueLabelBgLight);
            ViewUtil.setTextColorRes(this, bearingValueText, darkPanel ? Drawables.valueTextColorDark : Drawables.valueTextColorLight);
            ViewUtil.setTextColorRes(this, durationValueText, darkPanel ? Drawables.valueTextColorDark : Drawables.valueTextColorLight);
            ViewUtil.setTextColorRes(this, distanceValueText, darkPanel ? Drawables.valueTextColorDark : Drawables.valueTextColorLight);
            distanceValueText.setBackgroundResource(darkPanel ? Drawables.valueBgDark : Drawables.valueBgLight);
            bearingValueText.setBackgroundResource(darkPanel ? Drawables.valueBgDark : Drawables.valueBgLight);
            durationValueText.setBackgroundResource(darkPanel ? Drawables.valueBgDark : Drawables.valueBgLight);
            drawToolGroup.setBackgroundResource(darkPanel ? Drawables.toolGroupBgDark : Drawables.toolGroupBgLight);
            drawCloseButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            drawTrackButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            bubbleButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            routeDrawButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            labelButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            undoButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            redoButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            lockButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            editToolGroup.setBackgroundResource(darkPanel ? Drawables.toolGroupBgDark : Drawables.toolGroupBgLight);
            editCloseButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            editMoveButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            editCopyButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            editDeleteButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            editAttrButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            editMoreButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            editSaveButton.setBackgroundResource(darkPanel ? Drawables.toolButtonBgDark : Drawables.toolButtonBgLight);
            drawCloseButton.setImageResource(darkPanel ? Drawables.closeIconDark : Drawables.closeIconLight);
            drawTrackButton.setImageResource(darkPanel
                    ? (isTrackShown ? Drawables.trackOnIconDark : Drawables.trackOffIconDark)
                    : (isTrackShown ? Drawables.trackOnIconLight : Drawables.trackOffIconLight));
            // bubbleIndex 0 shows the off icon; 2 shows the full icon, and any other non-zero
            // value shows the half icon.
            if (bubbleIndex != 0) {
                bubbleButton.setImageResource(darkPanel
                        ? (bubbleIndex == 2 ? Drawables.bubbleFullIconDark : Drawables.bubbleHalfIconDark)
                        : (bubbleIndex == 2 ? Drawables.bubbleFullIconLight : Drawables.bubbleHalfIconLight));
            } else {
                bubbleButton.setImageResource(darkPanel ? Drawables.bubbleOffIconDark : Drawables.bubbleOffIconLight);
            }
            routeDrawButton.setImageResource(darkPanel
                    ? (isDrawingRoute ? Drawables.routeOnIconDark : Drawables.routeOffIconDark)
                    : (isDrawingRoute ? Drawables.routeOnIconLight : Drawables.routeOffIconLight));
            labelButton.setImageResource(darkPanel
                    ? (isLabelShown ? Drawables.labelOnIconDark : Drawables.labelOffIconDark)
                    : (isLabelShown ? Drawables.labelOnIconLight : Drawables.labelOffIconLight));
            undoButton.setImageResource(darkPanel ? Drawables.undoIconDark : Drawables.undoIconLight);
            redoButton.setImageResource(darkPanel ? Drawables.redoIconDark : Drawables.redoIconLight);
            lockButton.setImageResource(darkPanel
                    ? (isMapLocked ? Drawables.lockOnIconDark : Drawables.lockOffIconDark)
                    : (isMapLocked ? Drawables.lockOnIconLight : Drawables.lockOffIconLight));
            editCloseButton.setImageResource(darkPanel ? Drawables.closeIconDark : Drawables.closeIconLight);
            editMoveButton.setImageResource(darkPanel ? Drawables.moveIconDark : Drawables.moveIconLight);
            editCopyButton.setImageResource(darkPanel ? Drawables.copyIconDark : Drawables.copyIconLight);
            editDeleteButton.setImageResource(darkPanel ? Drawables.deleteIconDark : Drawables.deleteIconLight);
            editAttrButton.setImageResource(darkPanel ? Drawables.attrIconDark : Drawables.attrIconLight);
            editSaveButton.setImageResource(darkPanel ? Drawables.saveIconDark : Drawables.saveIconLight);
            boolean sunShadow = JNIOMapSrv.GetSunShadow();
            // With sun shadow on, the same icon is used in both styles; only the off icon depends
            // on the panel style.
            sunShadowButton.setImageResource(sunShadow ? Drawables.sunShadowOnIcon
                    : darkPanel ? Drawables.sunShadowOffIconDark : Drawables.sunShadowOffIconLight);
            leftArrowImage.setImageResource(darkPanel ? Drawables.leftArrowIconDark : Drawables.leftArrowIconLight);
            upArrowImage.setImageResource(darkPanel ? Drawables.upArrowIconDark : Drawables.upArrowIconLight);
            rightArrowImage.setImageResource(darkPanel ? Drawables.rightArrowIconDark : Drawables.rightArrowIconLight);
            altitudeInfoText.setTextColor(darkPanel ? -2893594 : -16777216);
            latText.setTextColor(darkPanel ? -2893594 : -16777216);
            setFullScreenUi(darkPanel);
            applyStatusBarLayout(this, !JNIOMapSrv.IsSatelliteMap(getMapType()));
            // Only tab icons 1 to 4 are restyled here; index 0 is left as it is.
            mapDownloadPanel.tabIcons[1].setImageResource(darkPanel ? Drawables.tabMapIconDark : Drawables.tabMapIconLight);
            mapDownloadPanel.tabIcons[2].setImageResource(darkPanel ? Drawables.tabRegionIconDark : Drawables.tabRegionIconLight);
            mapDownloadPanel.tabIcons[3].setImageResource(darkPanel ? Drawables.tabTaskIconDark : Drawables.tabTaskIconLight);
            mapDownloadPanel.tabIcons[4].setImageResource(darkPanel ? Drawables.tabFinishedIconDark : Drawables.tabFinishedIconLight);
            relayoutToolbars();
            panelStyleChanged = true;
        }
        // The remembered style is updated on every call so the next call can detect a flip.
        darkPanelStyle = darkPanel;
        // The settings hold transparency as a percentage, and it is turned into an opaque-alpha
        // value from 0 to 255. For example, 0 gives 255 (opaque), 20 gives 204, 100 gives 0. 10
        // gives 229.5, which the int cast truncates to 229.
        int newButtonAlpha = (int) ((100 - AppSettings.buttonBackGroundAlpha) / 100.0 * 255.0);
        int newPanelAlpha = (int) ((100 - AppSettings.mainToolBackGroundAlpha) / 100.0 * 255.0);
        boolean darkButton = oFun.isDarkButtonStyle(satellite);
        boolean buttonStyleChanged;
        if (!force && darkButtonStyle == darkButton) {
            buttonStyleChanged = false;
        } else {
            compassButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            scaleLabel.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            zoomInButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            zoomOutButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            layerButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            locateButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            rotateButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            searchButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            fullScreenButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            weatherButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            measureButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            favoriteButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            trackButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            routeButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            toolsButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            cloudButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            shareButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            markButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            bookmarkButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            historyButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            friendButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            printButton.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
            // Only the first child of feedbackLayout is styled. It gets its alpha right away
            // because the button-alpha block further down does not include it.
            if (feedbackLayout.getChildCount() > 0) {
                View child = feedbackLayout.getChildAt(0);
                child.setBackgroundResource(darkButton ? Drawables.buttonBgDark : Drawables.buttonBgLight);
                child.getBackground().setAlpha(newButtonAlpha);
            }
            printButton.setImageResource(darkButton ? Drawables.printIconDark : Drawables.printIconLight);
            searchButton.setImageResource(darkButton ? Drawables.searchIconDark : Drawables.searchIconLight);
            measureButton.setImageResource(darkButton ? Drawables.measureIconDark : Drawables.measureIconLight);
            toolsButton.setImageResource(darkButton ? Drawables.toolsIconDark : Drawables.toolsIconLight);
            favoriteButton.setImageResource(darkButton ? Drawables.favoriteIconDark : Drawables.favoriteIconLight);
            trackButton.setImageResource(darkButton ? Drawables.trackListIconDark : Drawables.trackListIconLight);
            routeButton.setImageResource(darkButton ? Drawables.routeIconDark : Drawables.routeIconLight);
            shareButton.setImageResource(darkButton ? Drawables.shareIconDark : Drawables.shareIconLight);
            cloudButton.setImageResource(darkButton ? Drawables.cloudIconDark : Drawables.cloudIconLight);
            markButton.setImageResource(darkButton ? Drawables.markIconDark : Drawables.markIconLight);
            historyButton.setImageResource(darkButton ? Drawables.historyIconDark : Drawables.historyIconLight);
            bookmarkButton.setImageResource(darkButton ? Drawables.bookmarkIconDark : Drawables.bookmarkIconLight);
            compassButton.setImageResource(darkButton ? Drawables.compassIconDark : Drawables.compassIconLight);
            weatherButton.setImageResource(darkButton ? Drawables.weatherIconDark : Drawables.weatherIconLight);
            refreshSideButtons(true);
            // The layer icon shows the overlay state only for map types that have a layer. For
            // other map types it always shows the off icon.
            if (JNIOMapSrv.IsMapTypeHasLayer(getMapType())) {
                layerButton.setImageResource(AppSettings.useOverlay
                        ? (darkButton ? Drawables.layerOnIconDark : Drawables.layerOnIconLight)
                        : (darkButton ? Drawables.layerOffIconDark : Drawables.layerOffIconLight));
            } else {
                layerButton.setImageResource(darkButton ? Drawables.layerOffIconDark : Drawables.layerOffIconLight);
            }
            updateSatelliteIcon();
            updateTrackButtons(false);
            updateNetworkIcon();
            relayoutToolbars();
            buttonStyleChanged = true;
        }
        // The bottom bar buttons are rebuilt on every call, whether or not anything changed.
        bottomBarHelper.rebuildButtons();
        darkButtonStyle = darkButton;
        // Backgrounds loaded above come with their own alpha, so transparency is reapplied after a
        // panel style change as well as when the percentage itself changes.
        if (force || panelAlpha != newPanelAlpha || panelStyleChanged) {
            refreshLoginStatus(true);
            refreshLoginStatus(false);
            // Every view here must already have a background drawable, or getBackground returns
            // null. navPanelLayout and measureLayout get no background in this method, so theirs
            // must come from elsewhere.
            bearingValueText.getBackground().setAlpha(newPanelAlpha);
            durationValueText.getBackground().setAlpha(newPanelAlpha);
            distanceValueText.getBackground().setAlpha(newPanelAlpha);
            navInfoLayout.getBackground().setAlpha(newPanelAlpha);
            menuTopLayout.getBackground().setAlpha(newPanelAlpha);
            menuLayerLayout.getBackground().setAlpha(newPanelAlpha);
            menuToolLayout.getBackground().setAlpha(newPanelAlpha);
            menuFavLayout.getBackground().setAlpha(newPanelAlpha);
            menuBottomLayout.getBackground().setAlpha(newPanelAlpha);
            bottomSheetLayout.getBackground().setAlpha(newPanelAlpha);
            navPanelLayout.getBackground().setAlpha(newPanelAlpha);
            cameraController.trackLayout.getBackground().setAlpha(newPanelAlpha);
            measurePanel.container.getBackground().setAlpha(newPanelAlpha);
            audioRecorder.panelLayout.getBackground().setAlpha(newPanelAlpha);
            busSearchHelper.slidePanel.getBackground().setAlpha(newPanelAlpha);
            toolPanelHelper.panel.getBackground().setAlpha(newPanelAlpha);
            // keep the bars readable when the panels are almost transparent
            if (AppSettings.mainToolBackGroundAlpha < 10) {
                // For settings 0 to 9 the computed alpha would be 255 down to 232. These bars get
                // a fixed 240 instead.
                cameraController.controlLayout.getBackground().setAlpha(240);
                measurePanel.speedRow.getBackground().setAlpha(240);
                audioRecorder.extraLayout.getBackground().setAlpha(240);
                toolPanelHelper.container.getBackground().setAlpha(240);
                speedValueText.getBackground().setAlpha(240);
                busSearchHelper.mainLayout.getBackground().setAlpha(240);
            } else {
                cameraController.controlLayout.getBackground().setAlpha(newPanelAlpha);
                measurePanel.speedRow.getBackground().setAlpha(newPanelAlpha);
                audioRecorder.extraLayout.getBackground().setAlpha(newPanelAlpha);
                speedValueText.getBackground().setAlpha(newPanelAlpha);
                busSearchHelper.mainLayout.getBackground().setAlpha(newPanelAlpha);
                toolPanelHelper.container.getBackground().setAlpha(newPanelAlpha);
            }
            drawToolGroup.getBackground().setAlpha(newPanelAlpha);
            drawCloseButton.getBackground().setAlpha(newPanelAlpha);
            drawTrackButton.getBackground().setAlpha(newPanelAlpha);
            bubbleButton.getBackground().setAlpha(newPanelAlpha);
            routeDrawButton.getBackground().setAlpha(newPanelAlpha);
            labelButton.getBackground().setAlpha(newPanelAlpha);
            undoButton.getBackground().setAlpha(newPanelAlpha);
            redoButton.getBackground().setAlpha(newPanelAlpha);
            lockButton.getBackground().setAlpha(newPanelAlpha);
            editToolGroup.getBackground().setAlpha(newPanelAlpha);
            editCloseButton.getBackground().setAlpha(newPanelAlpha);
            editCloseButton.getBackground().setAlpha(newPanelAlpha);
            editMoveButton.getBackground().setAlpha(newPanelAlpha);
            editCopyButton.getBackground().setAlpha(newPanelAlpha);
            editDeleteButton.getBackground().setAlpha(newPanelAlpha);
            editAttrButton.getBackground().setAlpha(newPanelAlpha);
            editMoreButton.getBackground().setAlpha(newPanelAlpha);
            editSaveButton.getBackground().setAlpha(newPanelAlpha);
            measureLayout.getBackground().setAlpha(newPanelAlpha);
            navDetailLayout.getBackground().setAlpha(newPanelAlpha);
        }
        panelAlpha = newPanelAlpha;
        // Same rule as for the panels: reapply when forced, when the percentage changes, or when
        // new button backgrounds were just loaded.
        if (force || buttonAlpha != newButtonAlpha || buttonStyleChanged) {
            layerButton.getBackground().setAlpha(newButtonAlpha);
            zoomInButton.getBackground().setAlpha(newButtonAlpha);
            zoomOutButton.getBackground().setAlpha(newButtonAlpha);
            // For settings of 20 or more the scale label follows the other buttons. Below 20 it
            // stays at 204, the alpha that a setting of exactly 20 gives, so it never becomes more
            // opaque than that.
            if (AppSettings.buttonBackGroundAlpha <= 20) {
                scaleLabel.getBackground().setAlpha(204);
            } else {
                scaleLabel.getBackground().setAlpha(newButtonAlpha);
            }
            printButton.getBackground().setAlpha(newButtonAlpha);
            locateButton.getBackground().setAlpha(newButtonAlpha);
            rotateButton.getBackground().setAlpha(newButtonAlpha);
            searchButton.getBackground().setAlpha(newButtonAlpha);
            fullScreenButton.getBackground().setAlpha(newButtonAlpha);
            weatherButton.getBackground().setAlpha(newButtonAlpha);
            measureButton.getBackground().setAlpha(newButtonAlpha);
            favoriteButton.getBackground().setAlpha(newButtonAlpha);
            trackButton.getBackground().setAlpha(newButtonAlpha);
            routeButton.getBackground().setAlpha(newButtonAlpha);
            toolsButton.getBackground().setAlpha(newButtonAlpha);
            cloudButton.getBackground().setAlpha(newButtonAlpha);
            shareButton.getBackground().setAlpha(newButtonAlpha);
            markButton.getBackground().setAlpha(newButtonAlpha);
            historyButton.getBackground().setAlpha(newButtonAlpha);
            bookmarkButton.getBackground().setAlpha(newButtonAlpha);
            friendButton.getBackground().setAlpha(newButtonAlpha);
            compassButton.getBackground().setAlpha(newButtonAlpha);
        }
        // Stored after the check so an unchanged percentage skips the block next time.
        buttonAlpha = newButtonAlpha;
    }
}
