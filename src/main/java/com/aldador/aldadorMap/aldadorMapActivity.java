package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.percent.PercentRelativeLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.AnimationImageView;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.AudioQueuePlayer;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.DisplayUtil;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.PopupHelper;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StringCallback;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;
import com.aldador.aldadorLib.Wheel;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;

import uiscale.ViewScaler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

/**
 * Deprecation warnings are silenced because AbsoluteLayout, a deprecated widget, is used for two
 * overlay fields.
 *
 * Main map screen. It decides which tool panels are visible, handles deletion of the selected
 * ("hot") map object, and opens map links and shared files passed in from outside.
 *
 * Main map screen. Before creation continues it settles which directory holds the map data. It
 * also restyles the toolbars, panels and buttons in dark or light colours and transparency to suit
 * the current map type.
 *
 * Main map screen. It lays out the side panels for phone, tablet, wide and right-aligned modes,
 * and routes location, compass and map edit events to the map views.
 */
public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener, DialogHandler,
		IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the seven strings for the pending notice shown after the next personal login, read
     * together with bPendingDialog.
     */
	public static ArrayList activityStack;
	public static boolean loginChecked;
	public static boolean mapInitialized;
	public static boolean hasStarted;
	static int tickCounter;
	public static long lastNaviTime;
	public static double mapZoomFactor = 1.0;
	public static int lastSelectedIndex = -1;
	public static VcObjItem selectedObjItem;
	public static String pendingMessage = "";
	public static String lastPhotoPath = "";
	public static boolean showAdvert = true;
	public static boolean hasPendingRefresh;
	public static boolean isNaviActive;
	public static boolean useDefaultLayout = true;
	public static boolean isOnline;
	public static int retryCount;
	public static int sendRetryCount;
	public static int pendingOpCode;
	public static double lastLatitude;
	public static double lastLongitude;
	public static boolean isDemoRunning;
	public static boolean isCompassRunning;
	public static boolean isMeasuring;
	public static boolean isOverlayShown;
	public static boolean isTrackingMode;
	public static boolean mapLoadedFlag;
	public static long nextHeartbeatTime = JNIOCommon.htime() + 180;
	public static boolean isSpeechOn = false;
	public static int speechIndex = 0;
	public static boolean isRouteFound = false;
	public static Byte emptyByte = (byte) 0;
	public static boolean isPhotoMode = false;
	public static boolean isTrackSaved = false;
	public static int mapStyleIndex = 0;
	public static int touchMode = 0;
	public static int overlayIndex = 0;
	public static int layerIndex = 0;
	public static boolean isPortrait = false;
	static int gpsRefreshCount = 0;
	static int gpsErrorCount = 0;
	static int gpsFixCount = 0;
	public static boolean isMapDragging = false;
	public static String cacheDir = "";
	static int autoBakCounter = 0;
	static boolean isFirstOpen = true;
	static boolean isDebugOn = true;
	static int zoomStep = 0;
	static boolean isRecordingWatermark = false;
	static boolean isDayMode = true;
	/**
	 * This copies the setting once, when the class loads, so later changes to
	 * AppSettings.twoDRotateLock are not seen here.
	 */
	static boolean isTwoDRotateLocked = AppSettings.twoDRotateLock;
	public static boolean isPadLayout = false;
	public static int startupStage = 0;
	static boolean isGpsSupported = true;
	public static boolean isSaveToGallery = false;
	static long lastTapTime = 0L;
	static long lastCameraTime = 0L;
	static long lastSyncTime = 0L;
	static long lastAlertTime = 0L;
	static int pendingRequestCode = 0;
	public static int screenMode = 0;
	public static boolean isFirstLocate = false;
	public static boolean isAdvertShown = false;

	MyLinearLayout bottomBarLayout;
	FrameLayout mapContainer;
	LinearLayout toolbarLayout;
	Button locateButton;
	Button backButton;
	LinearLayout zoomPanel;
	GestureImageView gestureView;
	LinearLayout bottomPanel;
	Button btnMapMode;
	SeekBar scaleSeekBar;
	Button btnSettings;
	Button btnCompass;
	Button btnLayer;
	Button btnBottomLeft;
	TextView scaleTextView;
	TextView coordinateTextView;
	TextView bottomLabel;
	public boolean dualTouch;
	int seekBarMax;
	RelativeLayout bottomBar;
	/**
	 * This is volatile so reads from other threads see the latest write. A read followed by a
	 * write is still not atomic.
	 */
	public volatile double currentScale;
	TextView statusText;
	TextView coordLabel;
	MediaPlayer mediaPlayer;
	Button btnLocate;
	MediaPlayer effectPlayer;
	LinearLayout infoLayout;
	Button btnConfirm;
	Button btnCancel;
	WebView webView;
	RelativeLayout gestureLayout;
	private OnBackPressedCallback activityCallback;
	Wheel wheelView;
	ImageButton btnPlay;
	ImageButton btnPause;
	ImageButton btnPrevious;
	ImageButton btnNext;
	ImageView playbackIcon;
	LinearLayout msgAreaLayout;
	LinearLayout extraLayout;
	private float lastRotation;
	boolean isSunShown;
	TextView coordTextView;
	LinearLayout dateRangeLayout;
	TextView altitudeTextView;
	LinearLayout bottomSheetLayout;
	private float startScale;
	TextView altitudeLabel;
	private float lastScale;
	double scaleRatio;
	LinearLayout statusLayout;
	private int pointerCount;
	TextView distanceTextView;
	private float startDistance;
	TextView mapCoordText;
	private float startAngle;
	static long lastActionTime = 0L;
	long startTime;
	TextView nameTextView;
	final int baseDpi = 6;
	final int mapMinY = 7;
	final int mapMaxY = 8;
	final int baseWidth = 9;
	final int baseHeight = 10;
	final int defaultPixelSize = 14;
	final int defaultHeight = 15;
	final int dirLeft = 23;
	boolean actionRunning = false;
	int pendingAction = 0;
	public static boolean tapUnhandled;
	/** Set by quitApp(true) while the exit waits for the automatic backup. */
	boolean quitAfterBak = false;
	public Dialog bgKeepLive;
	public View btnTmpSign;
	boolean setAllMaps;
	boolean mapRefreshPaused;
	/*
	 * Fields that other classes read or set and that no part declares. The views among them are
	 * not in the layout yet, so they stay null until a layout provides them.
	 */
	public int timerTicks;
	public static int photoSignId;
	public static boolean syncRunning;
	public static boolean useSelectedSign;
	public Dialog permissionHintDialog;
	public static boolean mapMoveLocked;
	public static boolean isCusMapBusy;
	public static int photoGroupId;
	public TextView tileTimeView;
	public static boolean isPanelDocked;
	public View followPanel;
	public ImageView animImageView;
	public static int photoSignState;
	public static boolean continuousShot;
	public static boolean inCloudSync;
	public String pendingKey = "";
	public View mapBar;
	public static boolean isFollowMode;
	/** When following my position comes back after a drag stopped it (uptime ms; 0: it follows). */
	long followReturnTime;
	public static boolean centerLocked;
	public static boolean centerZoomEnabled;
	public Dialog locationNoticeDialog;
	public String tileTimeStr = "";
	public View extraPanelLayout;
	public static boolean uploading;
	public static int curMapIndex;
	public int routeSearchTime;
	public static boolean skipNextResume;
	public static boolean allowNaviMove;
	public static int zoomCenterType;
	public int[] uiFlags = new int[8];
	public int[] panelFlags = new int[8];
	public int[] expandStates = new int[8];
	public int[] expandFlags = new int[8];
	public static int lastTileLevel;
	public static long lastTilePixX;
	public static long lastTilePixY;
	public int locUpCnt;
	public int markUpCnt;
	public RotationImageView companySyncView;
	public static boolean titleBarShown;
	public static int attaImgPixel = -1;
	public static int tmpSignId;
	public static String addrSignName = "";
	public static String shapeSignName = "";
	public String appDir;
	public String appDataDir;
	public static String pickedImageDir;
	public LinearLayout compareMapLayout;
	public static boolean downloading;
	public static int windowBottomMargin;
	public static int windowTopY;
	public static boolean attachmentBusy;
	public static boolean signAttachTreeMode;
	public static boolean mapBusy;
	public Object pendingData;
	public Object pendingObject;
	public Object pendingHandler;
	public Object pendingOwner;
	public Object pendingTarget;
	public static boolean inBatchSign;
	public static int batchSignStep;
	public int panelDelay;
	public int panelDelayCount;
	public static double modelShowSpeed = 1.0;
	public boolean resetScaleOnJump;
	public View naviTopBar;
	public int designMode;
	public View toolbarView;
	public static int tmpSignObjId;
	public View popupPanel;
	public ImageView mapTypeButton;
	public static boolean naviViewChanged;
	public double[] lastFollowPos = new double[2];
	public Object directSendRef;
	public static boolean directSendActive;
	public static boolean ptpSyncRunning;
	public View customButton;
	public static int recordKeyPressed;
	public int lastMobileTime;
	public long lastCompanySyncEnd;
	public TreeNode pendingRestoreNode;
	public static boolean isResReleased;
	public static boolean bImporting;
	public View pairedView;
	public View pairedCompanionView;
	public LinearLayout infoPanelLayout;
	public View bottomBarView;
	public static boolean webSocketStarted;
	public TreeNode returnState;
	public static boolean showCameraTip;
	public static int selectedSignId;
	public boolean needResumeInit;
	public static int recordAudioFlag;
	public static boolean restoreTrackPending;
	public static boolean needCameraTip;
	public TreeNode pendingNode;
	public static boolean attaDownloading;
	public View forceRefresh;
	public static PtpObjSyncCmpActivity ptpObjSyncCmpActivity;
	public static int maxTopMarginOffset;
	public static int imgMaxSize;
	public long scrollX;
	public long scrollY;
	public static boolean isAreaMode;
	public View mapButton;
	public static boolean cruiseActive;
	public View toggleButton;
	public float touchLocX;
	public float touchLocY;
	public int keyStepDelay;
	public int keyRepeatDelay;
	public View naviHintView;
	public View btnLocation;
	public static VcObjItem currentDesignItem;
	public Dialog permissionNotice;
	public View tapActionButton;
	public static boolean naviViewRestore;
	public long lastPinchTime;
	public int restoreViewMode;
	public int restoreViewLevel;
	public double headingAngle;
	public static boolean freeOrientation;
	public Object pendingPtpSync;
	public static int start3dMode;
	public static int[] imageFlags;
	public static String photoAddress;
	public static int selectedImgPixel;
	public View overlayCloseButton;
	public boolean needBackgroundLocation;
	public int pauseFlag;
	public boolean historyPointer;
	public boolean isActive;
	public static boolean gpsValidChanged;
	public View mapScalePointerImage;
	public View mapScaleImage;
	public View compassCircleImage;
	public View compassTrackPointerImage;
	public View gpsPointerImage;
	public View ringCircleImage;
	public View bottomAlignedView;
	public View editPanelRollView;
	public View leftIconView;
	public View rightIconView;
	public TextView gpsPrimaryText;
	public TextView gpsTertiaryText;
	public TextView gpsSecondaryText;
	public View scaleBarStartView;
	public View scaleBarEndView;
	public View btn3dModel;
	public static boolean rotateLocked;
	public double deviceAngle;
	public static boolean allowRotation;
	public static int navBarHeight;
	public View hidePluginView;
	public WebView hidePluginWebView;
	public View sunPanel;
	public View sunSidePanel;
	public View sunInfoPanel;
	public View sideButton;
	public View altSideButton;
	public View compareMapView;
	public static int compassObjId;
	public View subMenuLayout;
	public static long nextSyncTipTime;
	public View searchResultView;
	public boolean suggestIndexUsed;
	public static boolean webApiStateChanged;
	public static long userId;
	public int editObjId;
	public static boolean flipHeading;
	public Dialog permissionTip;
	public View myLocLatLngView;
	public View myLocLatLngRow;
	public View mapCenterCoordView;
	public View mapCenterCoordRow;
	public long lastRefreshTime = 0L;
	public boolean bAutoLogin = false;
	public int currentLevel = 0;
    /**
     * Entries 0 and 1 feed move3DViewTo; entry 2 nonzero is passed as its flag.
     */
	public double[] coordBuffer = new double[3];
	public boolean bIsRunning = true;
	public int[] colorLevels = { 0, 0, 0, 0 };
	public int currentMode = 0;
	public boolean isDirty = false;
	public final int actionPointMove = 2;
	public final int actionPointAdd = 3;
	public final int actionPointDelete = 4;
	public final int actionAnalysis = 5;
	public final int actionImport = 6;
	public final int actionShapeEdit = 7;
	public final int actionTrackEdit = 8;
	public final int actionDesignSave = 9;
	public final int actionCresdaOrder = 10;
	public final int actionSearchWait = 11;
	public final int actionLast = 12;
	String basePath = null;
	String historyTimeText = null;
	String extraPath = null;
	String backupPath = null;
	boolean bSyncing = false;
	String command3dTo2d = "ocmd:3dto2d";
	boolean firstResume = false;
	boolean canRefresh = true;
	boolean refreshPending = false;
	private boolean bPaused = false;
	public final int modeNone = 0;
	public final int modeActive = 1;
	public int menuState = 0;
	public boolean menuLocked = false;
	boolean externalPending = false;
	boolean extraFlagUnsupported = true;
	int currentGeo = 0;
	int[] topInsets = { 0, 0, 0 };
	boolean isZooming = false;
	boolean isPanning = false;
	boolean isRotating = false;
	String gpsSourceName = "";
	LinearLayout rootLayout;

	// ----- Map views
	MapView mapView;
	MapEyeView mapEyeView;
	RelativeLayout overlayLayout;
	LinearLayout topLayout;
	SizeLinearLayout sizeLayout;
	LinearLayout leftToolLayout;
	RelativeLayout mainLayout;
	RelativeLayout mapLayout;
	LinearLayout rightToolLayout;
	LinearLayout topToolLayout;
	LinearLayout bottomToolLayout;
	LinearLayout naviLayout;
	LinearLayout measureLayout;
	LinearLayout searchLayout;
	BadgeView msgBadge;
	BadgeView friendBadge;
	ImageView msgIcon;
	ImageView friendIcon;
	BadgeView systemBadge;
	AnimationImageView animationImage;
	Button bottomButton;
	StrokeTextView strokeLabel;
	ImageView gpsImage;
	ImageView toolImage;
	ImageView layerIcon;
	ImageView searchIcon;
	ImageView measureIcon;
	ImageView favoriteIcon;
	ImageView shareIcon;
	ImageView trackIcon;
	TextView trackLabel;
	ImageView naviIcon;
	ImageView gpsIcon;
	ImageView audioIcon;
	TextView speedText;
	TextView directionText;
	TextView latitudeText;
	TextView longitudeText;
	TextView heightText;
	TextView accuracyText;
	ImageView signalIcon;
	TextView signalText;
	TextView timeText;
	GestureImageView zoomInView;
	GestureImageView zoomOutView;
	RelativeLayout zoomLayout;
	TextView levelText;
	TextView scaleText;
	ImageView fullScreenIcon;
	ImageView lockIcon;
	ImageView compassSmallIcon;
	ImageView drawIcon;
	ImageView cameraIcon;
	ImageView recordIcon;
	ImageView markIcon;
	ImageView lineIcon;
	ImageView areaIcon;
	ImageView textIcon;
	ImageView undoIcon;
	ImageView locationIcon;
	ImageView compassIconView;
	ImageView clearIcon;
	ImageView altitudeIcon;
	ImageView redoIcon;
	ImageView saveIcon;
	ImageView deleteIcon;
	ImageView editIcon;
	ImageView moveIcon;
	ImageView copyIcon;
	ImageView pasteIcon;
	ImageView selectIcon;
	ImageView closeIcon;
	ImageView menuIcon;
	ImageView helpIcon;
	ImageView settingIcon;
	ImageView userIcon;
	ImageView friendListIcon;
	ImageView chatIcon;
	ImageView weatherIcon;
	ImageView trafficIcon;
	ImageView satelliteIcon;
	ImageView terrainIcon;
	ImageView gridIcon;
	ImageView sunIcon;
	ImageView moonIcon;
	ImageView leftArrowIcon;
	ImageView rightArrowIcon;

	// UI
	TextView titleText;
	TextView subTitleText;
	TextView hintText;
	TextView tipText;
	RelativeLayout titleLayout;
	TextView leftTitleText;
	TextView rightTitleText;
	LinearLayout buttonLayout;
	MyBoxTextButton leftBoxButton;
	MyBoxTextButton rightBoxButton;
	Class pendingActivityClass;
	Bundle pendingActivityBundle;
	RelativeLayout compassLayout;
	public RotationImageView rotationImage;
	ImageView compassBackground;
	TextView compassText;
	RotationView rotationView;
	RotationView directionView;
	boolean compassShown = false;
	LinearLayout historyLayout;
	ImageView historyIcon;
	ImageView historyPrevIcon;
	ImageView historyNextIcon;
	ImageView historyPlayIcon;
	ImageView historyCloseIcon;
	ImageView expandIcon;
	ImageView collapseIcon;
	LinearLayout layerPanel;
	LinearLayout searchPanel;
	LinearLayout drawPanel;
	LinearLayout editPanel;
	LinearLayout trackPanel;
	LinearLayout naviPanel;
	LinearLayout cameraPanel;
	LinearLayout recordPanel;
	LinearLayout toolPanel;
	LinearLayout settingPanel;
	LinearLayout sharePanel;
	LinearLayout helpPanel;
	AbsoluteLayout markerLayer;
	AbsoluteLayout labelLayer;
	TextView markerText;
	TextView labelText;
	StrokeTextView strokeTitle;
	ImageView centerIcon;
	LinearLayout leftPanel;
	LinearLayout rightPanel;
	LinearLayout bottomToolPanel;
	GestureLinearLayout leftGestureLayout;
	GestureLinearLayout rightGestureLayout;
	TextView historyDateText;
	TextView historyStartText;
	TextView historyEndText;
	ImageView historyFirstIcon;
	ImageView historyLastIcon;
	ImageView historyZoomInIcon;
	ImageView historyZoomOutIcon;
	ImageView historySettingIcon;
	GeHisToolView geHisToolView;
	VcGeHisSet geHisSet = new VcGeHisSet();
	long historyStartTime = 0L;
	long historyEndTime = 0L;
	long historyCurrentTime = 0L;
	long[] historyDates;
	TextView yearText;
	TextView monthText;
	TextView dayText;
	ImageView firstDateIcon;
	ImageView prevDateIcon;
	ImageView nextDateIcon;
	ImageView lastDateIcon;
	ImageView dateListIcon;
	ImageView dateCloseIcon;
	ImageView dateHelpIcon;
	public boolean isRefreshing = false;
	public int refreshCount = 0;
	private PopupWindow popupWindow;

	// ---------- Main UI ----------
	public Handler uiHandler;
	Timer refreshTimer;
	private float compassScale = 1.0F;
	private float rotationOffset = 0.0F;

	// ----- Controllers / managers
	public SvSearchRoute routeSearch;
	public NaviInfoPanel naviInfoPanel;
	public RoutePanel routePanel;
	public TrackPlayerPanel trackPlayerPanel;
	public BottomBar bottomToolBar;
	public DrawToolBar graphToolMenu;
	public DesignButtonBar designButtonBar;
	public ImagePreviewHolder imagePreviewHolder;
	public ObjectInfoPanel mapController;
	/** View groups of the compass tool window, the bottom information bar and the map centre markers. */
	public CompassInfo compassInfo;
	public BottomInfo bottomInfo;
	public CenterMarker centerMarker;
	public TrackReplayPanel trackReplayPanel;
	public PlaybackPanel playbackPanel;
	public AudioRecordPanel audioRecorder;
	NetworkChangeReceiver networkReceiver;
	GeoPoint locationInfo = new GeoPoint();
	long lastScaleTime = 0L;
	int compassWidth = 1;
	double compassRatio = 1.0;
	int dragMode = 0;
	public int compassIndex = 0;
	public float compassAngle = 0.0F;
	/**
	 * The same visibility rule applies to dLongitude. Latitude and longitude are written
	 * separately, so a reader can see one updated without the other.
	 */
	public volatile double dLatitude = 0.0;
	public volatile double dLongitude = 0.0;
	double compassOrientation = 0.0;
	int bottomMarginPx = 0;
	int gpsFixQuality = 0;
	long lastDrawTime = 0L;
	String lastRouteName = "";
	int eventCountdown = 0;
	int timerTickCount = 0;
	// Main timer: every tick advances the counter, some jobs only run on every 2nd or 4th tick
	final Timer2.TimerListener mainTimerListener = sender -> {
		// Runs on every 2nd tick. The event window only advances while eventCountdown is positive.
		if (timerTickCount % 2 == 0) {
			showCresdaAuthError();
			if (eventCountdown > 0) {
				tickEventWindow();
			}
		}
		// Runs on every 4th tick. requestRefresh itself does nothing while the app is in the
		// background; the service is kept in the foreground while its conditions hold.
		if (timerTickCount % 4 == 0) {
			requestRefresh();
			updateServiceForeground();
		}
		updateGoogleEarthDate();
		updateHistoryDates(false);
		playHistoryStep();
		timerTickCount++;
		// 1000000 is a multiple of 4, so wrapping here keeps the every-2nd and every-4th tick
		// pattern unbroken across the reset. It also keeps the counter from ever overflowing to
		// negative, where the % checks would stop matching.
		if (timerTickCount >= 1000000) {
			timerTickCount = 0;
		}
	};
	/**
	 * Field initializers run in textual order, so mainTimerListener has to stay above this line.
	 * Otherwise Timer2 would receive a null listener. The same applies to autoBakTimerListener and
	 * autoBakTimer.
	 */
	Timer2 mainTimer = new Timer2(mainTimerListener);
	final Timer2.TimerListener autoBakTimerListener = sender -> updateAutoBakProgress();
	Timer2 autoBakTimer = new Timer2(autoBakTimerListener);
	CustomAlertDialog customDialog = null;
	boolean isCameraReady = false;
	boolean isDialogShowing = false;
	boolean isBlocked = false;
	ProgressDialog progressDialog = null;
	ProgressDialog downloadDialog = null;
	ProgressDialog waitDialog = null;
	boolean[] appFlags;
	ArrayList blockDialogQueue = new ArrayList<>();
	int pendingTaskCount = 0;
	boolean hasShiftObject = false;
	int frameIndex = 0;
	int shiftOffsetX = 0;
	int shiftOffsetY = 0;
	boolean bSatellite = false;
	long lastUpdateTime = 0L;
	int hotObjIndex = 0;
	VcMapPoint lastTapPoint = new VcMapPoint();
	int mapMode = IntConstants.MAP_MODE_NORMAL;
	boolean isGlReady = false;
	public oGlSurfaceView glSurfaceView;
	LinearLayout tiltLayout;
	LinearLayout rotateLayout;
	ImageView rotateLeftIcon;
	ImageView rotateRightIcon;
	ImageView tiltUpIcon;
	ImageView tiltDownIcon;
	// Tilt and rotate buttons of the 3D view, 5 degrees per click
	View.OnClickListener glControlClickListener = v -> {
		// Both null checks return before the object panel is hidden, so a click without a 3D view
		// changes nothing.
		if (v == null) return;
		if (glSurfaceView == null) {
			return;
		}
		mapController.hide();

		double dAngle = 0;
		if (v == tiltUpIcon || v == tiltDownIcon) {
			// Each click moves the view 5 degrees. Tilt-up and rotate-left are -5, the other two
			// are +5.
			dAngle = v == tiltUpIcon ? -5 : 5;
			glSurfaceView.rotateMapX(dAngle, true);
		} else if (v == rotateLeftIcon || v == rotateRightIcon) {
			dAngle = v == rotateLeftIcon ? -5 : 5;
			glSurfaceView.rotateMapZ(dAngle, true);
		}
		checkNaviState();
	};
	CommandProgressDialog gpsListenDialog = null;
	CommandProgressDialog commandDialog = null;

	public FndDirectSendActivity directSendActivity;
	public PtpObjSyncActivity ptpSyncActivity;
	CustomAlertDialog extraDialog;
	String lastSelectedName = "";

	HashMap extraMap = new HashMap<>();
	double lastLat = 0, lastLon = 0, lastScaleValue = 0;
	double lastSpeed = 0;
	byte[][] receivedBlocks = null;
	int blockCount = 0;
	String lastMessage = "";

	boolean isLayoutReady = false;
	boolean isAnimationDone = false;
	boolean isDualScreen = false;
	int markerCount = 0;
	int markerIndex = 0;

	/**
	 * This is built during field initialization with a reference to this activity, before onCreate
	 * has run.
	 */
	public OpenFileChromeClient chromeClient = new OpenFileChromeClient(this) {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String msg = consoleMessage.message();
			if (msg.indexOf("ov_main is not defined") == -1) {
				msg = LangUtil.format("%s, mLineNumber : %s", consoleMessage.message(), consoleMessage.lineNumber() - 17);
			}
			oFun.showMessage(aldadorMapActivity.this, LangUtil.translate("发生JavaScript异常"), msg);
			// Any console message, not only errors, turns the web view off and reapplies the map
			// settings.
			AppSettings.webViewEnabled = false;
			oFun.applyMapSettings();
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView vi, String url, String message,
								 final JsResult result) {
			oFun.showAlert(vi.getContext(), null, message, null);
			// The JsResult must be confirmed, or the page's alert() call stays blocked. Returning
			// true tells the WebView the dialog was handled here.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(final WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(final WebView view, final String title) {
			super.onReceivedTitle(view, title);
		}
	};
    public static boolean historyMode;
    // 根据 onConfigurationChanged 动态更新
    public static boolean bPortrait = true;
    public static boolean bLocked;
    /**
     * This is set once at class load, to 180 htime units after that moment.
     */
    public static long nextCheckTime = JNIOCommon.htime() + 180;
    public static boolean bRecording = false;
    public static int pendingCount = 0;
    static boolean bFirstLoad = true;
    // 0 = off, 1 and 2 select the bubble mode icon
    static int bubbleIndex = 0;
    public static boolean isTrackRecording = false;
    public static boolean bPendingDialog = false;
    public static boolean bNavHidden = false;
    Button settingsButton;
    public volatile double compassBearing;
    LinearLayout toolbarLayout2;
    Button actionButton;
    ImageView compassImage;
    boolean bUpdateWithoutDate;
    /**
     * Despite its name, this holds the time in milliseconds of the last 3D view update.
     */
    double currentSpeed;
    int actionDesignEdit;
    int actionObjEdit;
    int actionMapEdit;
	public boolean isInitialized;
    public long lLastTime2;
    public int editResolution;
    public int colCount;
    public int rowCount;
    String basePath2;
    public int defaultMargin;
    public boolean isPaused;
    boolean isVisibleToUser;
    LinearLayout headerLayout;
    RelativeLayout compassLayout2;
    BadgeView badgeBottomView;
	/** 地图类型缩略图 */
	GestureImageView leftGestureView;
    GestureImageView rightGestureView;
    ImageView compassIcon2;
    ImageView beelineIconView;
    Bundle savedState;
    ImageView gpsIcon2;
    ImageView auxToolIcon;
    LinearLayout downloadPanel;
    GestureLinearLayout historyHandleLayout;
    GestureLinearLayout historySliderLayout;
    TextView dateText;
    long mapLoadTime;
    TextView gpsInfoText;
    TextView altitudeInfoText;
    ImageView arrowImage4;

	// ----- Fields of state / flags
	public int iNetState;
    boolean isShiftingObj;
    /** AppSettings.moveRelateFlag as the current object move took it; 1 moves the related objects too. */
    int shiftRelateFlag;
    boolean isSunShowOpen;
    View.OnClickListener clickListener;
    double lastRawX;
    double lastRawY;
    double remainderX;
    double remainderY;
    public static String geocodeName = "";
	public static boolean isDemoMode = false;
	/**
	 * This is shared across instances through static fields. The wheel listener writes
	 * wheelOffsetX and wheelOffsetY.
	 */
	public static double dMapScale = 1.0;
    public static int attachmentIndex = 0;
    static boolean isFirstLaunch = true;
    public static boolean isCompassOn = false;
    public static boolean isCompanyLogin = false;
    public static boolean exitFlag = false;
    public static boolean isLoginPending = false;
	RelativeLayout topBarLayout;
    LinearLayout scaleLayout;
    TextView companyStatusText;
    Button closeButton;
    static long lastClickTime = 0L;
    int rulerAnimFrom;
    int rulerAnimTo;
    public long lStartTime;
    public int msgWhatMap;
    public int msgWhatGps;
    public int msgWhatTrack;
    public int msgWhatNavi;
    public int msgWhatCompass;
    public int msgWhatStatus;
    LinearLayout menuLayout;
    BadgeView badgeMessage;
    ImageView arrowImageView;
    ImageView crossImageView;
    BadgeView alertBadge;
    ImageView naviStateIcon;
    ImageView zoomInIcon;
    ImageView zoomOutIcon;
    ImageView userIconSecondary;
    ImageView companyIconSecondary;
    Class activityClass;
    Bundle targetBundle;
    boolean isCompassVisible;
    ImageView overlayIcon;
    LinearLayout sidePanel;
    LinearLayout vipAnchorPanel;
    LinearLayout vipPanel;
    long[] historyTimestamps;
    MessageDialog permissionDialog;
    public ImagePreviewHolder sideMenuHelper;
    boolean isMeasureActive;
    int lastSatelliteMode;
    ImageView videoIcon;
    public static boolean autoLocate = true;
    public static boolean bTrafficShown;
    public static boolean isOfflineMode = false;
    public static Byte cachedFlag = 0;
    public static boolean delayedInit = false;
    private float touchStartX;
    long hotMapX;
    long hotMapY;
    public int defaultWidth;
    boolean backgroundPermNeeded;
    ImageView imgToolB, compassIcon, imgToolE;
    TextView cityTextView, dateTextView, infoText4, humidityTextView, infoText6;
    ImageView imgToolK;
    TextView addressTextView;
    TextView labelH;
    ImageView networkIcon, syncImage, backImage;
    TextView distanceValueText, durationValueText, bearingValueText;
    TextView markerTitleText, markerSubtitleText;
    MyBoxTextButton boxButtonLeft, boxButtonRight;
    int scaleIconTicks;
    LinearLayout slidePanel;
    ImageView slideImage;
    public PtpObjSyncActivity ptpObjSyncActivity;
    boolean viewsReady;
    // Wheel offsets written by the wheel move listener
    static public int cmdFlagsA;
    static public int cmdFlagsB;
    /**
     * Holds the root folder path that the WebView request filter joins with "/data/webplugin".
     */
    public static String appRootPath = "";
    TextView coordTextB;
    Button btnRouteEnd;
    ImageButton btnCenter;
    ImageButton menuButton;
    ImageButton btnGps;
    LinearLayout altitudeLayout;
    LinearLayout dateLayout;
    TextView altitudeText;
    LinearLayout compassInfoLayout;
    int dirRight;
    RelativeLayout layoutMapRoot;
    SizeLinearLayout layoutSizeContainer;
    RelativeLayout bottomLayout2;
    LinearLayout bottomLayout3;
    LinearLayout badgeContainer;
    LinearLayout layerLayout;
    LinearLayout layoutToolF;
    LinearLayout bottomPanel2;
    LinearLayout layoutRight;
    AnimationImageView aivLoading;
    ImageView chooseMapIcon;
    ImageView downIcon;
    ImageView btnMapLayer;
    ImageView compassDial;
    TextView angleText;
    ImageView batteryIcon;
    TextView districtTextView;
    ImageView imgIconD;
    ImageView imgIconE;
    ImageView imageView1;
    ImageView bluetoothIcon;
    ImageView choose3dIcon;
    ImageView imageView3;
    ImageView imgIconL;
    ImageView imgIconP;
    ImageView centerImage;
    ImageView imageView6;
    ImageView imageView7;
    ImageView compassImage2;
    ImageView imgIconU;
    ImageView imgIconV;
    ImageView clearImage;
    ImageView cresdaIconA;
    ImageView cresdaIconB;
    ImageView cresdaIconC;
    ImageView compassIconB;
    ImageView copyImage;
    ImageView buyIcon;
    ImageView imgIconAe;
    ImageView imgIconAf;
    ImageView distanceImage;
    ImageView areaImage;
    ImageView clearIconB;
    ImageView angleImage;
    ImageView directionImage;
    ImageView gridImage;
    ImageView imgIconAm;
    TextView speedValueText;
    RelativeLayout exitOverlay;
    LinearLayout layoutSideBar;
    TextView addressTextView2;
    RotationView rotationViewA;
    LinearLayout bottomPanel3;
    ImageView toolIconLeft;
    ImageView toolIconRight;
    LinearLayout layoutItemA;
    LinearLayout layoutItemB;
    LinearLayout bottomBar2;
    LinearLayout bottomLayout;
    LinearLayout layoutItemJ;
    LinearLayout optionPanel;
    LinearLayout actionPanel;
    LinearLayout feedbackLayout;
    AbsoluteLayout overlayLayout2;
    AbsoluteLayout absoluteOverlayLayout;
    TextView eventTimeText;
    StrokeTextView strokeLabel2;
    LinearLayout timelinePanel;
    GestureLinearLayout gestureLayoutA;
    GestureLinearLayout gestureLayout2;
    TextView startDateText;
    ImageView historyNextIconB;
    ImageView iconViewE;
    ImageView arrowImage1;
    long lastUpdateTime2;
	public static boolean isMapReady = false;
	public static int downloadedCount = 0;
	public static boolean globalFlag = false;
	static long globalTime = 0L;

	public boolean bNavigating;
	boolean corePanicDetected;

	// Constants
	public int contentHeight;
	boolean skipProgramQuit;
	Button mapToolButton;
	Button toolButton;
	ImageButton optionButton;
	
	

	NetworkChangeReceiver mapState;
	public boolean useSearchSuggestion;


	/** 最近一次摇一摇成功处理的时间 */
	long dialogTimestamp;
	
	View.OnClickListener zoomClickListener;
	
	int cacheVersion;
	boolean shiftNeedsBegin;
	CommandProgressDialog gpsListener;
	String currentMapName;

	LinearLayout dialogLayout;
	public static double compassOffset = 0;
	public static boolean is3DActive = false;
	public static boolean is3DFullActive = false;
	public static int compObjId = 0;
	public static boolean pendingRestart = false;
	TextView subtitleText;
	int requestCodeMain;
	int requestCodeSub;
	public int minZoomLevel;
	public int maxZoomLevel;
	String cachePath;
	String tmpPath;
	public int defaultZoomLevel;
	public boolean isFirstResume;
	ImageView locateImage;
	ImageView layerImage;
	ImageView rulerImage;
	LinearLayout topActionLayout;
	LinearLayout flightAssistantLayout;
	ImageView centerCrossImage;
	ImageView recordImage;
	ImageView gpsStateImage;
	public int screenOrientation;
	Timer timer;
    public static boolean exitRequested;
	static long lastBackPressTime = 0L;
    public static double lastZoomScale;
    public static boolean isRecording;
    public static boolean isNavigating;
    public static boolean isGpsFollowing;
    public static boolean dynamicMapEnabled = false;
    public static boolean isMapLoaded = false;
    public static int pendingActivityCount = 0;
    public static int resumeCount = 0;
    static boolean isTrackShown = true;
    static boolean isDrawingRoute = true;
    static boolean isMapLocked = false;
    static boolean isLabelShown = true;
    public static boolean isEditMode = false;
    public static int editType = 0;
    static long lastTouchTime = 0L;
    public static boolean isBackground = false;
    public volatile double currentHeading;
    ImageButton btnHelpMenu;
    ImageView centerMarkImage;
    private float touchStartY;
	public long lastGpsTime;
    long lastLocationTime;
    int msgMapRefresh;
    int msgGpsUpdate;
    int msgTimerTick;
    int msgNetChanged;
    int msgDownloadDone;
    int msgLoginDone;
    int msgDialogClose;
    public int actionCloudDisk;
    public int actionShareMap;
    // private storage path of the app
    String privatePath;
    // path on the SD card
    String sdCardPath;
    // storage path in use
    String dirInUse;
    boolean sdCardReady;
    LinearLayout topToolbar;
    SizeLinearLayout mapSizeLayout;
    LinearLayout menuTopLayout;
    LinearLayout menuLayerLayout;
    LinearLayout menuToolLayout;
    LinearLayout menuFavLayout;
    LinearLayout menuBottomLayout;
    BadgeView updateBadge;
    Button scaleButton;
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
    TextView distanceText;
    ImageView compassButton;
    TextView scaleLabel;
    TextView gestureHintText;
    TextView gestureInfoText;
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
    boolean menuShown;
    LinearLayout navInfoLayout;
    LinearLayout navDetailLayout;
    LinearLayout navPanelLayout;
    LinearLayout bottomInfoLayout;
    LinearLayout editToolGroup;
    LinearLayout drawToolGroup;
    StrokeTextView centerLabel;
    ImageView printButton;
    TextView measureText;
    VcGeHisSet geoHistorySet;
    ImageView leftArrowImage;
    ImageView upArrowImage;
    ImageView rightArrowImage;
    ImageView sunShadowButton;
    private float touchStartDistance;
    int tapCount;
    int zoomLevel;
    public float density;
    double lastHeading;
    int screenWidth;
    int screenHeight;
    boolean isPinching;
    boolean isDragging;
    ProgressDialog loadingDialog;
    ProgressDialog exportDialog;
    boolean[] layerChecked;
    ArrayList layerList;
    boolean isMoving;
    int moveCount;
    int clickCount;
    public boolean isLongPressed;
    int gpsSignalLevel;
    double lastDistance;
    boolean darkPanelStyle;
    boolean darkButtonStyle;
    int panelAlpha;
    int buttonAlpha;
    public static boolean isLoggedInFlag;
    public static String lastMessage2 = "";
    public static boolean isCompassLocked;
    public static boolean isCompassOn2;
    public static int editMode = 0;
    static boolean isCompassHidden = true;
    static boolean debugEnabled = MapGlobals.bNorthUp;
    public static int mapLayerType = 0;
    static boolean isLayoutDirty = true;
    int finalFieldF;
    int finalFieldG;
    public int finalFieldA;
    ImageView arrowImage2;
    ImageView arrowImage3;
    ImageView arrowImage5;
    boolean flagL;
	public static int lastZoomLevel = 0;
    /**
     * Bar height from getBarHeight, enlarged × 1.1 when the activity is created in landscape.
     */
    static int cutoutInset = 0;
    static int bottomInset = 0;
    static int compassRotateState = 0;
    public static boolean dataLoaded = false;
    /**
     * Index 0 is the landscape top inset, index 1 the one for other orientations.
     */
    TreeNode mapTypeAdapter;
    LinearLayout bottomBar1;
    Timer2.TimerListener locationCallback;
    double dLastScale;
    double dPrevScale;

	public static int iUnitState = 0; // 1已经初始化

	static int touchPointerCount = 0;
	TextView titleTextView;
	Button btnClearCacheConfirm;
	Button btnCancelClear;
	private int touchPointerId;
	int pixelSize;
	boolean force2dMode;
	public int cellSize;
	public int cellGap;
	public static boolean isAppForeground;
	ImageView imgZoomTop, beelineIcon, gridToggleImage, bookmarkImage, zoomOutButton, zoomInButton;
	TreeNode extDevNode;
	LinearLayout llMsgArea, filterLayout, downloadLayout, dateRangePanel, busLayout;
	LinearLayout zoomControls;
	GestureLinearLayout gestureBar;
	TextView fileSizeText, coordText;
	TextView latText, lngText;
	long lRefresh;
	int gpsCommand;
    CustomAlertDialog autoBakDialog;
	boolean wifiTipShown;
	boolean[] flagArray;
	int cusMapSrvId;
	ImageView statusImage, gpsToggleImage;
	String rootPath;
	public static long lastActiveTime;
	public static String pendingFilePath = "";
	public static int launchCount;
	public static double savedMapScale;
	public static boolean isForeground;
	public static boolean isStarted;
	public static boolean isExiting = false;
	static int statusBarHeight = 0;
	public static boolean needRestart = false;
	static int startMode = 0;
	static boolean tipsShown = false;
	LinearLayout titleBarLayout;
	Button titleBackButton;
	RelativeLayout webLayout;
	ImageButton webCloseButton;
	private float touchDownX;
	int dialogIdSearch;
	int dialogIdRoute;
	int dialogIdExit;
	int dialogIdLocation;
	public int[] screenSize;
	public int touchModeNone;
	public int touchModeDrag;
	public int touchModeZoom;
	int[] cutoutInsets = new int[2];
	boolean hasDisplayCutout;
	RotationView rotationViewB;
	LinearLayout leftToolbar;
	LinearLayout rightToolbar;
	LinearLayout bottomToolbar;
	public int lastOrientation;
	Timer2.TimerListener timerListener;
	Timer2 cmdTimer;
	ProgressDialog searchProgressDialog;
	ProgressDialog progressDialog2;
    public int selectedIndex;
	ImageView gpsStatusImage;
	ImageView compassStatusImage;
	ImageView naviStatusImage;

    public boolean isFullScreen;
	boolean isLandscape;
	int naviState;
	static int navBarInset;
	public static int currentPanelIndex = -1; // 当前打开的面板序号
	public static boolean bottomOffsetEnabled = true;
	public static double mapDensity;
	public static boolean forceScreenOrientation = false;
	static long lastKeyTime = 0L;
	int defaultSize;
	ImageView centerMark;
	GestureImageView secondGestureView;
	ImageView directionIcon;
	ImageView statusIcon;
	LinearLayout sideLayout;
	AbsoluteLayout floatLayout;
	int pendingETA;
	Timer2 eventTimer;
	Timer2.TimerListener dialogListener;
	boolean bRunning;
	boolean bCompactBar;
	boolean glPending;
	int pendingZoom;
	public MapHelper mapHelper;
	TextView infoTextView;
	boolean bLayoutDone;
	public int rowLimit;
	boolean bStarted;
	boolean bRefreshNeeded;
    public static boolean bMapReady = false;
	public static int cmdFlags;
	public static int toolIconRes;
	ImageView track3dIcon;
	int mapType;
	ImageView auxEditIcon;
	Button btnAction;
    public static boolean initDone;
    static long lastLocateTime = 0L;
    TextView enterpriseStatusText;
    boolean showVersionHint;
    LinearLayout sideToolLayout;
    int actionMode;
    public long lastEventTime;
    LinearLayout groupTopLayout;
    LinearLayout groupMiddleLayout;
    ImageView compassView;
    TextView historyTipText;
    ImageView quickButtonIcon;
    ImageView extMsgBadge;
    ImageView markerIcon;
    ImageView toolIcon;
    ImageView cresdaIcon;
    public RotationImageView rotationImg;
    TextView addressText;
    LinearLayout promoPanel;
    LinearLayout accountPanel;
    LinearLayout noticePanel;
    ProgressDialog downloadProgressDialog;
    ArrayList pendingList;
    long lLastUpdate;
    ImageView routeIcon;
    CustomAlertDialog tipDialog;
	public int ctNumFlags;
	public int ctNumFlagsSel;
	ImageView showMainToolbar;
	ImageView infoIcon;
	ImageView advertBadgeIcon;
	CommandProgressDialog cmdDialog2;

	// Message Processing
	CustomAlertDialog dataSource;
	public static double mapScale = 1.0;
	public static long nextRefreshTime = JNIOCommon.htime() + 180;
	public static boolean bExtraFlag = false;
	static long lastTickTime = 0L;
	boolean bInited;
	int timerDelay;
	int locateDelay;
	int refreshDelay;
	int updateDelay;
	boolean bLoaded;
	int mode;
	public boolean bShowing;
	public int selIndex;
	public double[] lastLatLng;
	public boolean bSelecting;
	public int[] selIds;
	public int curType;
	public int msgShow;
	public int msgHide;
	public int msgUpdate;
	public int msgRefresh;
	public int msgLocate;
	public int msgTimer;
	String strUserPath;
	String strTmpPath;
	public int msgExit;
	boolean bActive;
	int lastAction;
	boolean bVisible;
	LinearLayout toolLayout;
	BadgeView badgeView;
	GestureImageView gestureImage;
	ImageView menuImage;
	ImageView searchImage;
	MyBoxTextButton boxButton;
	ImageView cameraImage;
	StrokeTextView infoStrokeText;
	ImageView arrowImage;
	LinearLayout historyBar;
	long geHisStartTick;
	public int curIndex;
	int lastZoom;
	public int viewWidth;
	public volatile double curAngle;
	int viewHeight;
    public static boolean flagRunning;
    public static int gpsFixStatus;
    public static double accuracy;
    FrameLayout mapFrameLayout;
    private OnBackPressedCallback backPressCallback;
    private float touchScale;
    double scaleValue;
    int fixedWidth;
    int fixedHeight;
    boolean isLoaded;
    public boolean isShown;
    boolean flagOO;
    ImageView layersBtn;
    ImageView searchBtn;
    ImageView menuBtn;
    ImageView locateBtn;
    ImageView compassNeedle;
    LinearLayout sideBar;
    ImageView centerCross;
    long[] idArray;
    ImageView playImage;
    ImageView prevImage;
    ImageView nextImage;
    int lastMode;
    int viewMode;
    boolean sunShown;
    byte[][] cachedData;
    boolean isTrackingTouch;
	public static boolean isCompassUpdating = false;
	ImageView mapModeButton;
	private float mapScale2;
	private float fAlpha;
	boolean flagP;
	TextView infoText2;
	public RotationImageView ivCompass;
	ImageView sosIcon;
	RotationView compassAnimView;
	RotationView compassFixedView;
	LinearLayout distanceLayout;
	long geHisTickTime;
	ImageView lockLocationIcon;
	ImageView lockDirectionIcon;
	int pendingIndex;
	boolean bFirstLoad2;
	public int actionNone;
	public int actionExtra;
	String pendingTitle;
	String pendingText;
	ActivityHelper helper;

	// Others
	CommandProgressDialog cmdDialog1;
    public static boolean isInBackground;
    public static int last3DMode = 0;
    static boolean is3DButtonOn = false;
    public static boolean needRefresh = false;
    static long lLastTime = 0L;
    boolean isFirstLayout;
    public boolean isTouchMoved;
    public double[] touchCoords;
    public int[] touchPoints;
    public boolean isMultiTouch;
    public int reqSelectMap;
    public int reqObjList;
    public int reqSetting;
    public int reqFavorite;
    public int reqTrack;
    public int reqSign;
    public int reqShape;
    public int reqSearch;
    public int reqRecord;
    LinearLayout playOptionPanel;
    double lastLng;
    String lastAddress;
    public static ArrayList activityList;
    public static int commandFlags;
    public static int scrollStepY;
    static int bottomPanelHeight = 0;
    static int bottomPanelWidth = 0;
    static long lastTime = 0L;
    static long lastUpdate = 0L;
    public boolean bZoomIn;
    int actionMeasure;
    int actionSelect;
    public boolean bUploadPaused;
    LinearLayout layoutMainUI;
    ImageView mapTypeIcon;
    ImageView compassBtn2;
    TextView upperInfoText;
    TextView lowerInfoText;
    LinearLayout layoutMainContent;
    boolean bSearchBarShown;
    int mapLayerMode;
    boolean bLayerChanged;
    long cameraClickTime;
    int cameraButtonState;
	public static double scaleFactor = 1.0;
	public static boolean portraitMode = true;
	public static int globalMode;
	public static double globalValue;
	public static boolean layoutChanged;
	static int instanceCount = 0;
	LinearLayout contentLayout;
	/** 切换地图后是否提示新地图名称 */
	public boolean notifyMapSwitch;
	public int statusCode;
	public int initialMode;
	TextView noticeText;
	ImageView imgAdvertBadge;
	Class targetActivityClass;
	ImageView startIcon;
	ImageView endIcon;
	ImageView mapTypeArrow;
	int gpsSignalCount;
	Timer2 tickTimer;
	PopupHelper mainPopup;
	PopupHelper subPopup;
	boolean isDownMapActivityShow;
	public static int wheelOffsetX;
	public static int wheelOffsetY;
	Button upButton;
	Button downButton;
	GestureImageView padView;
	Button leftButton;
	Button rightButton;
	Button raiseButton;
	Button lowerButton;
	TextView leftLabel;
	TextView rightLabel;

	// ----- Event window
	RelativeLayout eventPanel;
	TextView eventTitleText;
	Button eventCloseButton;
	LinearLayout eventButtonBar;
	Button eventWindowButton;
	Button muteButton;
	WebView eventWebView;

	ImageButton ascendButton;
	ImageButton descendButton;
	ImageButton modeButton;
	ImageButton resetButton;
	ImageView wheelCloseImage;
	TextView leftTabText;
	TextView rightTabText;
	int stateCode;
	public boolean started;
	BadgeView noticeBadge;
	BadgeView toolBadge;
	AnimationImageView loadingAnimation;
	ImageView favoriteImage;
	ImageView trackImage;
	ImageView measureImage;
	ImageView hintImage;
	ImageView shareImage;
	ImageView settingsImage;
	ImageView helpImage;
	ImageView userImage;
	ImageView messageImage;
	ImageView friendImage;
	ImageView groupImage;
	ImageView chatImage;
	ImageView logoImage;
	ImageView lineImage;
	ImageView pointImage;
	ImageView textImage;
	ImageView pathImage;
	ImageView circleImage;
	ImageView eraseImage;
	ImageView undoImage;
	ImageView redoImage;
	ImageView saveImage;
	ImageView cancelImage;
	ImageView colorImage;
	ImageView widthImage;
	ImageView styleImage;
	ImageView pasteImage;
	ImageView deleteImage;
	ImageView editImage;
	ImageView heightImage;
	ImageView profileImage;
	ImageView volumeImage;
	ImageView slopeImage;
	ImageView sightImage;
	ImageView bufferImage;
	TextView leftActionText;
	TextView rightActionText;
	TextView moreText;
	LinearLayout boxButtonBar;
	Class targetClass;
	RelativeLayout coverLayout;
	ImageView coverImage;
	LinearLayout drawToolBar;
	ImageView drawPenImage;
	ImageView drawLineImage;
	ImageView drawShapeImage;
	ImageView drawTextImage;
	ImageView drawClearImage;
	ImageView spaceImage;

	// ----- Layouts
	LinearLayout topSearchLayout;

	// ----- Measure panel
	ImageView measureCloseImage;
	GestureLinearLayout measureGestureLayout;
	ImageView measureLineImage;
	ImageView measureAreaImage;
	ImageView measureAngleImage;
	ImageView measureHeightImage;
	ImageView measureUndoImage;
	TextView measureResultText;
	ImageView measureSaveImage;
	ImageView measureShareImage;
	ImageView measureClearImage;
	ImageView measureUnitImage;
	ImageView measureSettingsImage;

	boolean dataChanged;
	long hotId;
	LinearLayout layoutSpeed;
	double downRawX;
	double downRawY;
	double moveDeltaX;
	double moveDeltaY;
	TextView infoText;
	int advertMsgId;

	int msgRefreshMap;
	int msgUpdateStatus;
	int msgUpdateLocation;
	int msgUpdateCompass;
	int msgUpdateScale;
	int msgShowTip;
	int msgCheckTimer;
	public long lastUpdateTime3;
	public boolean isLocating;
	public int locateMode;
	public double[] lastLocation;
	public boolean isTouching;
	public int clipTrackObjId;
	public int reqCodeSearch;
	public int reqCodeLayer;
	public int reqCodeSetting;
	public int reqCodeFavorite;
	public int reqCodeTrack;
	public int reqCodeShape;
	public int reqCodeSign;
	String lastTipText;
	String lastStatusText;
	TextView tvAreaInfo;
	ImageView compassIcon3, locateIcon, backIcon, closeImage,
	compassBtn, historyToggleIcon;
	View compassWord;

	int touchCount;
	ImageView compassIconImage;

	ImageView panUpIcon;
	ImageView panDownIcon;
	ImageView extraIcon;
	ImageView imageView2;

	private void releaseVideoPlayer() {
		if (effectPlayer != null) {
			// After release the field is set to null, so a second call is a no-op.
			effectPlayer.reset();
			effectPlayer.release();
			effectPlayer = null;
		}
	}

	private void releaseSoundPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			// The tile buffers are cleared only when a sound player existed.
			setTileBuffers(null);
			mediaPlayer = null;
		}
	}

	private void resetCompass(boolean resetPosition, boolean resetRotation, boolean showToast) {
		if (isPadLayout && resetRotation) {
			// On the pad layout, the compass is turned back to the current map heading instead of
			// north. In 3D the heading is the negated X rotation. In 2D it is 0 while rotation is
			// locked, otherwise the stored 2D angle. The view's own rotation is cleared first, so
			// rotateTo starts from 0.
			rotationImage.setRotation(0);
			double angle;
			if (JNIOMapSrv.Is3DMode()) {
				angle = -JNIOm3d.GetRotateAngleX();
			} else {
				angle = AppSettings.twoDRotateLock ? 0 : AppSettings.rotateAngle2d;
			}
			rotationImage.rotateTo((float) angle);

		} else if (resetRotation) {
			// Outside the pad layout, a rotation reset always points the compass at 0.
			rotationImage.setRotation(0);
			rotationImage.rotateTo(0);
		}

		if (resetPosition) {
			MapFunctions.applyViewScale(rotationImage);
			// This is kept at 1 to match the scale just applied to the view.
			compassScale = 1;
		}
		if (showToast) {
			oFun.showToast(this, LangUtil.translate("罗盘已复位"));
		}
	}

	private void sendFinishBroadcast() {
		// The finish broadcast goes out only if at least one of these chat, user list, message or
		// friend list screens is open.
		boolean notify = AppUtils.chatActivity != null
				|| AppUtils.compUserListTabActivity != null
				|| AppUtils.systemMsgActivity != null
				|| AppUtils.systemMsgListActivity != null
				|| AppUtils.fndListTabActivity != null;
		if (!notify) {
			return;
		}
		Intent buttonIntent = new Intent();
		buttonIntent.setAction("com.aldador.aldadorMap");
		// The broadcast carries action "com.aldador.aldadorMap" and extra key = "finish".
		buttonIntent.putExtra("key", "finish");
		sendBroadcast(buttonIntent);
	}

	/**
	 * Description:获取两指之间的角度
	 */
	private float getTouchAngle(MotionEvent event) {
		// The event needs at least two pointers, because getX(1) and getY(1) read the second one.
		// The result is in degrees, from -180 to 180. Screen y grows downward, so a second finger
		// directly right of the first gives 0, and directly below gives 90.
		float deltaX = event.getX(1) - event.getX(0);
		float deltaY = event.getY(1) - event.getY(0);
		double radians = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radians);
	}


	private void updateControlsVisibility() {
		if (!useDefaultLayout) {
			// With the custom layout on a small screen, these icons are hidden and all layout
			// positions are reapplied. On a large screen or pad, only the map UI state is updated.
			boolean visible = oFun.isLargeScreen(this) || AppSettings.isPad;
			if (visible) {
				// In both layouts, the map UI state is set to false unless the web view is both
				// enabled and loaded.
				if (!AppSettings.webViewEnabled || !AppSettings.webViewLoaded) {
					setMapUiState(false);
				}
			} else {
				UiHelper.setVisibilityIfChanged(gpsImage, View.GONE);
				UiHelper.setVisibilityIfChanged(toolImage, View.GONE);
				UiHelper.setVisibilityIfChanged(gpsIcon, View.GONE);
				UiHelper.setVisibilityIfChanged(audioIcon, View.GONE);
				UiHelper.setVisibilityIfChanged(drawIcon, View.GONE);
				UiHelper.setVisibilityIfChanged(altitudeIcon, View.GONE);
				UiHelper.setVisibilityIfChanged(locationIcon, View.GONE);
				UiHelper.setVisibilityIfChanged(compassIconView, View.GONE);
				UiHelper.setVisibilityIfChanged(clearIcon, View.GONE);
				UiHelper.setVisibilityIfChanged(compassSmallIcon, View.GONE);
				LayoutPositions.applyAllLayouts();
			}
		} else {
			if (!AppSettings.webViewEnabled || !AppSettings.webViewLoaded) {
				setMapUiState(false);
			}
		}
		// While the sun is shown, the bottom button and stroke label are hidden whatever the
		// layout. Nothing here makes them visible again.
		// The sun's controls, kept from the last run, show with its dates and time as after 选择地图.
		if (JNIOMapSrv.IsShowSun()) {
			bottomButton.setVisibility(View.GONE);
			strokeLabel.setVisibility(View.GONE);
			UiHelper.setVisibility(sunPanel, View.VISIBLE);
			UiHelper.setVisibility(sunSidePanel, View.VISIBLE);
			UiHelper.setVisibility(sunInfoPanel, View.VISIBLE);
			updateSunTimeView();
		}
	}

	/**
	 * 删除所有与正则 substring 匹配的内容后，文本减少的字符数
	 */
	private static int countOccurrences(String text, String substring) {
		// The substring is a regular expression, and the result is the number of characters
		// removed, not the number of matches. For example, "aXbXc" with "X" gives 5 - 3 = 2, but
		// "abab" with "ab" gives 4 - 0 = 4.
		return (text.length() - text.replaceAll(substring, "")
				.length());
	}

	/**
	 * 获取第n个index（从位置1开始查找），找不到时返回文本长度
	 */
	private static int indexOfNth(String text, String substring, int n) {
		// The search starts at index + 1, and index begins at 0, so a match at position 0 is never
		// counted. For example, "a,b,c" with "," and n = 2 finds 1 and then 3, and returns 3. If n
		// <= 0, the method returns 0. Too few matches returns text.length().
		int count = 0;
		int index = 0;
		while (count < n) {
			count++;
			index = text.indexOf(substring, index + 1);
			if (index == -1) {
				return text.length();
			}
		}
		return index;
	}

	private void requestRefresh() {
		// 判断应用是否在后台
		if (!AppUtils.isAppRunForeground(this)) {
			return;
		}
		sendMessageToHandler(706, null, 0, 0);
	}

    @Override
    public void onGestureViewScroll(View v, MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        float down_x = downEvent.getRawX();
        float move_x = currentEvent.getRawX();
        float move_y = currentEvent.getRawY();
        float delta_x = (move_x - down_x);

        // remainderX/Y add up the raw movement since the previous event and keep only the
        // fractional part. The cast truncates toward zero, so the sign survives: 0.3 + 2.9 = 3.2
        // keeps 0.2, and -1.7 keeps -0.7.
        remainderX += (move_x - lastRawX);
        remainderY += (move_y - lastRawY);
        lastRawX = move_x;
        lastRawY = move_y;
        remainderX = (remainderX - (int) remainderX);
        remainderY = (remainderY - (int) remainderY);

        if (v == historySliderLayout) {
            updateHistoryDateSlider(false, move_y);
            return;
        }

        if (v == gestureView) {
            int[] loc = new int[2];
            DataUtils.offsetLocation(gestureView, toolbarLayout, loc);
            int[] loc2 = new int[2];
            mapContainer.getLocationOnScreen(loc2);
            int a = toolbarLayout.getWidth();
            int b = toolbarLayout.getHeight();
            // The offset places the toolbar so the point touched inside gestureView stays under
            // the finger. With the finger at 500, the container at 0, gestureView 20 into the
            // toolbar and the touch 10 into gestureView, the margin is 500 - 0 - 30 = 470.
            int x = (int) (move_x - loc2[0] - (loc[0] + downEvent.getX()));
            int y = (int) (move_y - loc2[1] - (loc[1] + downEvent.getY()));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)toolbarLayout.getLayoutParams();
            // The right and bottom margins are set to minus the toolbar size minus 100, so the
            // layout does not shrink the toolbar when it is dragged toward the far edges.
            layoutParams.setMargins(x, y, -a-100, -b-100);
            toolbarLayout.setLayoutParams(layoutParams);
            int aa[] = new int[2];
            gestureView.getLocationOnScreen(aa);
            int h = settingsButton.getHeight();
            // The object is moved to the toolbar's centre, lowered by half the settings button's
            // height.
            shiftObject(x + a/2, y + b/2 + h/2, false);
            return;
        }

        int width = getMapOffsetY();
        int margin = AppUtil.dpToPx(this, 10.0F);
        float maxMoveWidth = width - margin;		//可移动的最大距离
        // The right handle is mirrored: dragging left increases its right margin.
        float move_xx = v==rightGestureView? -delta_x: delta_x;
        int moveMargin = (int) (margin+move_xx);
        if (moveMargin < margin) {
            moveMargin = margin;
        }
        int viewWidth = v.getWidth();
        // The upper bound is applied after the lower one. If the view is wider than the allowed
        // range, the upper bound wins and the result can fall below margin.
        if (moveMargin > maxMoveWidth - viewWidth) {
            moveMargin = (int) (maxMoveWidth - viewWidth);
        }
        // The left handle is positioned with setX, while the right handle is positioned through
        // its layout rightMargin.
        if (v == leftGestureView) {
            leftGestureView.setX(moveMargin);
        } else if (v == rightGestureView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightGestureView.getLayoutParams();
            layoutParams.rightMargin = moveMargin;
            rightGestureView.setLayoutParams(layoutParams);
        }

    }

    void shiftMapAfterDelay(double cent_x, double cent_y) {
        JNIOMapSrv.ResetSltShapePoint(true);
        // Every object move starts here: it takes the flag its caller set (1 only for a related
        // move) and sets it back to 0, so a later move whose caller sets none moves its object alone.
        shiftRelateFlag = AppSettings.moveRelateFlag;
        AppSettings.moveRelateFlag = 0;

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The map centre, level and type are read when the runnable fires (after 1000 ms in
        // 2D, 300 ms in 3D), not when this method is called.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            long mapX = getMapX();
            long mapY = getMapY();
            int level = getMapLevel();
            int mapType = getMapType();
            placeBubbleAt(mapX, mapY);
            JNIOMapSrv.BeginShiftObjMapObj(240, mapX, mapY, level, mapType);
            isShiftingObj = true;
        }, !JNIOMapSrv.Is3DMode() ? 1000 : 300);
    }

    /**
     * This method only ever hides editIcon or auxToolIcon. It never makes either one visible.
     * Locked and read-only modes hide both icons. Tracks of type 8 shown as arrow, pipe or wall,
     * designs of type 13 with a text or image subtype, and mark, line, area and circle tools hide
     * editIcon only.
     */
    private void updateToolVisibility(int actionIndex) {
        if (actionIndex == IntConstants.TOOL_TYPE_LOCKED) {
            UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
            UiHelper.setVisibilityIfChanged(auxToolIcon, View.GONE);
        } else {
            if (actionIndex == IntConstants.TOOL_TYPE_READ_ONLY) {
                UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                UiHelper.setVisibilityIfChanged(auxToolIcon, View.GONE);
                return;
            }
            if (actionIndex == IntConstants.TOOL_TYPE_TRACK) {
                VcObjItem parent = selectedObjItem;
                if (parent != null && parent.iType == 8) {
                    VcMapTrack trackNode = JNIOMapSrv.GetObjMapBufDesign(8);
                    if (trackNode != null && (trackNode.mtd.iShowType == IntConstants.TRACK_SHOW_ARROW || trackNode.mtd.iShowType == IntConstants.TRACK_SHOW_PIPE || trackNode.mtd.iShowType == IntConstants.TRACK_SHOW_WALL)) {
                        UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                        return;
                    }
                }
            } else if (actionIndex == IntConstants.TOOL_TYPE_DESIGN) {
                VcObjItem parent = selectedObjItem;
                if (parent != null && parent.iType == 13) {
                    int subType = JNIODef.GET_DESIGN_ATTR_SUBTYPE(parent.idSrv);
                    if (subType == IntConstants.DESIGN_SUB_TEXT || subType == IntConstants.DESIGN_SUB_IMAGE) {
                        UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                        return;
                    }
                }
            } else {
                if (actionIndex == IntConstants.TOOL_TYPE_MARK || actionIndex == IntConstants.TOOL_TYPE_LINE || actionIndex == IntConstants.TOOL_TYPE_AREA || actionIndex == IntConstants.TOOL_TYPE_CIRCLE) {
                    UiHelper.setVisibilityIfChanged(editIcon, View.GONE);
                    return;
                }
                return;
            }
        }
    }

    private void restoreDataPath() {
        basePath2 = AppSettings.getString(this, "listPreference_dataPath", dirInUse);

        // The saved path is realigned only while bSyncing is set and on SDK 19 or later. A path
        // equal to one of the external dirs is kept as is.
        if (bSyncing && AppUtils.getSdkVersion() >= 19) {
            String def_path = StoragePaths.getExternalFilesPath(this);
            String[] arr_dir = StoragePaths.getExternalDirs(this);
            if (basePath2 != null && arr_dir != null) {
                for (String dir : arr_dir) {
                    if (dir == null) {
                        continue;
                    }
                    if (basePath2.equals(dir)) {
                        break;
                    }
                    // The saved path's omap folder is moved to the default external path only if
                    // no omap exists there yet. If the rename fails (for example across
                    // filesystems), the failure is only logged and basePath2 still switches to
                    // dir.
                    if (DateUtil.isDirInclusion(basePath2, dir) && def_path != null && def_path.equals(dir)) {
                        String path = LangUtil.format("%s%s", basePath2, "/omap");
                        String def_omap_path = LangUtil.format("%s%s", def_path, "/omap");

                        File f = new File(path);
                        File def_f = new File(def_omap_path);
                        if (f.exists() && !def_f.exists()) {
                            if (!f.renameTo(def_f)) {
                                AppLog.logErrorObject(this, "Ck move failed (%s ==> %s)", path, def_omap_path);
                            }
                        }
                        basePath2 = dir;
                        break;
                    }
                }
            }
        }
        // The path is always written back, even when it is unchanged.
        AppSettings.putString(this, "listPreference_dataPath", basePath2);
    }

    private void onBeelineEndSet(final VcLatLng trgLatLng, byte[] trgBytes) {
            String add_str = "";
            // pendingFlag is cleared first. It is set back to true only by the dialog's first
            // button, and the second button has no listener.
            AppSettings.pendingFlag = false;
            // pendingIndex -1 is the single route and -2 adds a multi-route end. Values of 0 and
            // above modify that index. Any other negative value returns with no message.
            if (AppSettings.pendingIndex == -1) {
                // 单航线
                JNIOMapSrv.SetSingleBeelineEnd(trgLatLng.lat, trgLatLng.lng, trgBytes);

                add_str = LangUtil.translate("\u5b8c\u6210\u8bbe\u7f6e\u5355\u76ee\u7684\u5730");
            } else if (AppSettings.pendingIndex == -2) {
                // 多航线,添加最后一个路径
                JNIOMapSrv.AddMultiBeelineEnd(trgLatLng.lat, trgLatLng.lng, trgBytes);
                add_str = LangUtil.translate("\u5b8c\u6210\u6dfb\u52a0\u76ee\u7684\u5730");

                if (!JNIOMapSrv.IsBeeLineMax()) {
                    showCurrentLocation();
                    checkBeelineNavi();

                    // 弹出对话框询问是否继续添加
                    String str = LangUtil.format("%s, %s?", add_str, LangUtil.translate("\u662f\u5426\u7ee7\u7eed\u6dfb\u52a0\u76ee\u7684\u5730"));
                    DialogInterface.OnClickListener listener1 = (dialog, which2) -> AppSettings.pendingFlag = true;
                    String yes_btn_str = LangUtil.translate("\u7ed3\u675f\u6dfb\u52a0");
                    String no_btn_str = LangUtil.translate("\u7ee7\u7eed\u6dfb\u52a0");
                    oFun.showConfirmDialog(this, null, str, null, yes_btn_str, listener1, no_btn_str);
                    // The dialog carries the message here, so the toast and the refresh below are
                    // skipped. Once IsBeeLineMax holds, the flow falls through to them instead.
                    return;
                }
            } else if (AppSettings.pendingIndex >= 0) {
                // 多航线,修改某个路径
                JNIOMapSrv.SetMultiBeelineEnd(AppSettings.pendingIndex, trgLatLng.lat, trgLatLng.lng, trgBytes);
                add_str = LangUtil.translate("\u5b8c\u6210\u4fee\u6539\u76ee\u7684\u5730");
            } else {
                return;
            }

            oFun.showMessage(this, add_str);

            showCurrentLocation();
            checkBeelineNavi();
    }

    public void refreshOverlays() {
        // Bit 0x20 of navFlagsA suppresses the location refresh, and bit 0x20 of navFlagsB
        // suppresses the compass update. The scale bar is always updated.
        boolean needsRefresh = AppSettings.showGpsInfoWindow && (AppSettings.navFlagsA & 0x20) == 0;
        if (needsRefresh) {
            showCurrentLocation();
        }

        if ((AppSettings.navFlagsB & 0x20) == 0) {
            updateCompass();
        }
        updateScaleBar();
    }

    public boolean isHistoryPanelShown(){
        return UiHelper.isVisible(compassLayout);
    }

    public void updateSunTimeView() {
        if (!UiHelper.isVisible(zoomPanel)) {
            return;
        }

        VcOm3dSunShowSet sun = JNIOMapSrv.GetOm3dSunShowSet(false);
        long current = JNIOm3d.GetSunTime();
        long startTime = sun.tmStart;
        long endTime = sun.tmEnd;

        String current_date = DateUtil.formatDateTime(current, "yyyy-mm-dd");
        String current_time = DateUtil.formatDateTime(current, "hh:mi:ss");

        UiHelper.setTextIfChanged(gpsInfoText, LangUtil.format("%s\n%s", current_date, current_time));
        UiHelper.setTextIfChanged(altitudeInfoText, LangUtil.format("%s\n", DateUtil.formatDateTime(startTime, "yyyy-mm-dd")));
        String end_date = DateUtil.formatDateTime(endTime, "yyyy-mm-dd");
        UiHelper.setTextIfChanged(latText, LangUtil.format("%s\n%s", end_date, LangUtil.translate("\u5173\u95ed")));

        // The fraction is scaled by 10000 before the division so the long division keeps four
        // digits. With start 0, end 3600 and current 900, progress is 2500.
        int scale_fraction = (int) ((current - startTime) * 10000L / (endTime - startTime));
        scaleSeekBar.setProgress(scale_fraction);

        // Once sun playback has stopped, the wake flag is reset and the button shows the play icon
        // again.
        if (AppSettings.wakeLockFlag && !JNIOMapSrv.GetIsSunPlaying()) {
            AppSettings.wakeLockFlag = false;
            arrowImage4.setImageResource(DrawableIds.sunPlayIcon);
        }
    }

    public void ensureGlSurface() {
        // The GL view is created only once. Tiles are cleared before it is added.
        if (glSurfaceView == null) {

            mapView.clearTiles();
            if (AppSettings.splitViewSet.iType != 0) {
                if (UiHelper.isVisible(mapEyeView)) {
                    mapEyeView.clearTiles();
                }
            }

            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lay.setMargins(0, 0, 0, 0);

            // The GL view is inserted right after headerLayout, so it draws above it and below
            // later siblings. If headerLayout is not a child, indexOfChild returns -1 and the view
            // goes in at index 0.
            int b2 = compassLayout2.indexOfChild(headerLayout);
            glSurfaceView = new oGlSurfaceView(this);
            compassLayout2.addView(glSurfaceView, b2 + 1, lay);
            updateScaleBar();

            // refreshBeelineNavi runs with navi mode switched off. The mode is switched back on
            // only if it was on to begin with.
            if (JNIOMapSrv.IsBeelineNaviMode()) {
                JNIOMapSrv.SetBeelineNaviMode(false);
                checkBeelineNavi();
                JNIOMapSrv.SetBeelineNaviMode(true);
            }
        }
    }

    void updateHistoryDateSlider(boolean isFinal, double moveY) {
        int[] loc = new int[2];
        DataUtils.offsetLocation(geHisToolView, downloadPanel, loc);
        int[] loc2 = new int[2];
        DataUtils.offsetLocation(dateRangePanel, downloadPanel, loc2);
        int[] loc4 = new int[2];
        DataUtils.offsetLocation(geHisToolView, leftPanel, loc4);

        int gestureHeight = historyHandleLayout.getHeight();
        int geHisToolHeight = geHisToolView.getHeight();
        int[] dateRange = new int[2];
        dateRangePanel.getLocationOnScreen(dateRange);
        // y1 is the finger's Y relative to dateRangePanel. The top and bottom bounds below are
        // geHisToolView's edges in the same frame, since both offsets are taken within
        // downloadPanel.
        double y1 = moveY - dateRange[1];

        double topMargin = loc[1] - loc2[1];
        double bottomMargin = (loc[1] - loc2[1]) + geHisToolHeight;
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) historyHandleLayout.getLayoutParams();
        double moveTo = y1 < topMargin ? topMargin : y1 > bottomMargin ? bottomMargin : y1;
        int margin = (int) (moveTo - gestureHeight / 2.0);
        lp2.topMargin = margin;

        double percent;
        // Dragging more than 20dp below the bar gives the sentinel value 2, which selects
        // MAX_HISTORY_VERSION_DATE with pIsLast 0 instead of a date from the scale.
        if (y1 > bottomMargin + AppUtil.dpToPx(this, 20.0F)) {
            percent = 2;
        } else if (geHisToolHeight > 0) {
            // Example: top 40, height 200 and y1 140 give a percent of 0.5. A zero height gives 0.
            percent = (moveTo - topMargin) / geHisToolHeight;
        } else {
            percent = 0;
        }

        if (percent < 0) {
            percent = 0;
        }
        int iMapType = getMapType();
        int iHisType = JNIOCommon.GetHisTypeByMapType(iMapType);

        int[] pIsLast = new int[1];
        long date_sec = JNIOCommon.GetDateFromHvdeByScale(0, -1, percent, pIsLast);
        if (percent == 2) {
            pIsLast[0] = 0;
            date_sec = JNIODef.MAX_HISTORY_VERSION_DATE;
        }

        // While dragging, the handle, the date label and the filter all update. The final call
        // only reapplies the filter and refreshes the history bar.
        if (!isFinal) {
            historyHandleLayout.setLayoutParams(lp2);
            String date_text = JNIOCommon.GetHistoryVersionDateText(date_sec, iHisType, pIsLast[0], false);
            UiHelper.setTextIfChanged(dateText, date_text);
            JNIOCommon.MySetGeHistoryDateFilterSec(false, date_sec, -1);
            return;
        }

        JNIOCommon.MySetGeHistoryDateFilterSec(false, date_sec, -1);
        updateHistoryBar();
    }

    public boolean onMapDoubleTap(long x, long y, int level, int mapType, int xx, int yy) {
        // The object panel is hidden on every position change. Navi mode is switched off only when
        // handleHotDoubleTap consumes the event.
        mapController.hide();
        if (handleHotDoubleTap(x, y, level, mapType, xx, yy)) {
            setNaviMode(false);
            return true;
        }
        return false;
    }

    /**
     * 传入NotificationChannel.id，判断该渠道下是否有活动通知
     */
    public boolean hasActiveNotificationChannel(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android O this always returns false. channelId must be non-null because equals is
        // called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            if (notifications != null) {
                for (StatusBarNotification notification1 : notifications) {
                    Notification notification = notification1.getNotification();
                    String nId = notification.getChannelId();
                    if (channelId.equals(nId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void updateUnreadBadge() {
        long gid = oFun.getCurrentGroupId(this);
        int mscCount = 0;
        // With no current group, the count stays 0, so the badge is hidden and its text is left
        // untouched.
        if (gid != 0) {
            mscCount = JNIOmClient.GetFndUnreadMscCount(false, true, gid, null);
            UiHelper.setTextIfChanged(badgeBottomView, LangUtil.format("%d", mscCount));
        }
        int visibility = mscCount > 0 ? View.VISIBLE : View.GONE;
        UiHelper.setVisibilityIfChanged(badgeBottomView, visibility);
    }


    void showDebugMenu() {
        // The menu opens if any one of the four checks passes. Otherwise the user sees a message
        // and the map is refreshed.
        if (!AppUtil.isDebuggerConnected() && !AppLog.isDebugEnabled() && !JNIOCommon.IsLoginWithDbgUser(false)
                && !JNIOmClient.IsTestManagerLogin()) {
            oFun.showMessage(this, "正式版本执行测试函数");
            onMapRefresh();
            return;
        }
        String[] items =
            {"设置调试", "显示图片边缘", "导航设点测试", "模拟位置", "调用测试函数",
                "导入对象容差模式", "显示webview", "星图地球企业认证测试"};

        // The indexes in checked match the item positions. Entries 0, 4 and 7 are never set.
        int[] checked = new int[8];
        // Called with false, this only reads the state for the check mark. Item 1 calls it with
        // true.
        if (JNIOMapLib.ChgDebugMode(false)) {
            checked[1] = 1;
        }
        if (AppUtils.alertEnabled) {
            checked[2] = 1;
        }
        if (AppUtils.isMapReady) {
            checked[3] = 1;
        }
        if (JNIOCommon.GetIImportObj() != 0) {
            checked[5] = 1;
        }
        if (historyMode) {
            checked[6] = 1;
        }
        IconDialogAdapter adapter = new IconDialogAdapter(this, items, checked);

        new AlertDialog.Builder(this, AppSettings.alertType).setTitle("调试").setAdapter(adapter, (dlg, which) -> {
            if (which == 0) {
                UiHelper.startActivityForDefaultResult(this, AdminAreaActivity.class, null);
            } else if (which == 1) {
                JNIOMapLib.ChgDebugMode(true);
                mapView.invalidateAllTiles();
                if (AppSettings.splitViewSet.iType != 0) {
                    if (UiHelper.isVisible(mapEyeView)) {
                        mapEyeView.resetTileStates();
                    }
                }
            } else if (which == 2) {
                AppUtils.alertEnabled = !AppUtils.alertEnabled;
            } else if (which == 3) {
                AppUtils.isMapReady = !AppUtils.isMapReady;
            } else if (which == 5) {
                JNIOCommon.SetIImportObj(JNIOCommon.GetIImportObj() == 0 ? 1 : 0);
            } else if (which == 6) {
                // Item 6 toggles webView visibility together with historyMode, which is also what
                // check mark 6 shows.
                if (historyMode) {
                    UiHelper.setVisibilityIfChanged(webView, View.GONE);
                    historyMode = false;
                } else {
                    UiHelper.setVisibilityIfChanged(webView, View.VISIBLE);
                    historyMode = true;
                }
            } else if (which == 7) {
                String title = LangUtil.translate("使用手机号注册");
                String strPrompt = LangUtil.translate("请输入");
                InputDialogHelper.showFullInputDialog(this, (input, extra) -> {
                    // The number is checked before AuthTokenTask starts on its own thread, and an
                    // invalid number only shows a message.
                    if (!JNIOMapLib.IsTelNumber(DataUtils.utf8Bytes(input))) {

                        String str = LangUtil.translate("手机号非法或者长度不对");
                        oFun.showMessage(aldadorMapActivity.this, str);
                        return;
                    }
                    new Thread(new AuthTokenTask(aldadorMapActivity.this, input)).start();
                }, null,
                        title, strPrompt, "", null, null, null, 1, 0, null, "",
                        null, 0, 0, false);
            }
        }).setNegativeButton(LangUtil.translate("返回"), oFun.getCancelListener()).show();
    }


    /**
     * Native callback dispatcher. For changeType 1 the event code is in state and its argument in
     * kind. For changeType 6 the code is in state, and its data sits in a native buffer of
     * slotCount bytes decoded at fixed offsets.
     */
    @Override
    public void onStateChanged(int changeType, NativeHandle handle) {
        Object obj = handle.extra;
        switch (changeType) {
            case 1:
                int param1 = handle.kind;
                int param2 = handle.state;
                // State 1 refreshes the personal login; state 12 refreshes the company login. Both
                // post message 707 when company auto-connect is on.
                if (param2 == 1) {
                    refreshLoginStatus(false);

                    FndListTabActivity act = ActivityHolder.fndListTabActivity;
                    if (act != null) {
                        act.reloadTree(true);
                    }
                    if (AppSettings.autoConnectCompany) {
                        postHandlerMessage(707);
                    }
                    return;
                }
                if (param2 == 3) {
                    //地图数据库出错
                    AppLog.logDetail(this, "CB_FUNC_MAP_DB_DISK_ERR");

                    // When the download screen is on top, it is closed instead of queuing the disk
                    // error dialog.
                    if (ActivityHolder.isActivityTop(DownloadMapActivity.activeInstance)) {
                        DownloadMapActivity.activeInstance.closeActivity();
                        return;
                    }
                    queueBlockDialog(() -> {
                        oFun.showDbDiskErrDialog(aldadorMapActivity.this);
                    });
                    return;
                }
                if (param2 == 8) {
                    oFun.showAlert(aldadorMapActivity.this, null, LangUtil.translate("地图数据库锁定，可能是之前运行的程序还没有完全退出，请关闭程序重新打开"));
                    return;
                }
                if (param2 == 9) {
                    showDbRepairDialog(false);
                    return;
                }
                if (param2 == 13) {
                    showDbRepairDialog(true);
                    return;
                }
                if (param2 == 14) {
                    String changeMacName = oFun.getNewMacName(aldadorMapActivity.this);
                    // An empty name is never sent.
                    if (!changeMacName.isEmpty()) {
                        JNIOmClient.SendChangeMacName(changeMacName);
                    }
                    return;
                }
                if (param2 == 15) {
                    checkGeeHistory();
                    return;
                }
                if (param2 == 10) {
                    updateUnreadBadge2();
                    ActivityHolder.alertWithVibrationOrAudio(0);
                    return;
                }
                if (param2 == 11) {
                    // A nonzero kind labels the toast as a modify operation; zero labels it as a
                    // query.
                    boolean modifyFlag = (param1 != 0);
                    int cgj02Flag = JNIOCommon.GetAllInChinaFlag();
                    oFun.showToast(this,
                            LangUtil.format("'%s'%s%s", LangUtil.translate("启用"), LangUtil.getSpacer(), JNIOMultiLang.GetCgj02ModeTxt(cgj02Flag))+
                            LangUtil.format("[%s]", LangUtil.translate(modifyFlag ? "修改操作" : "查询操作")));
                    return;
                }
                if (param2 == 4) {
                    JNIOMapSrv.InvalidMapCache();
                    JNIOMapSrv.CallMainGroupChange(true);
                    MapView mapView = this.mapView;
                    if (mapView != null) {
                        mapView.invalidateAllTiles();
                    }
                    return;
                }
                if (param2 == 5) {
                    FndListTabActivity act = ActivityHolder.fndListTabActivity;
                    if (act != null) {
                        act.reloadTree(true);
                    }
                    boolean loginFlag = JNIOmClient.IsLogin();
                    oFun.updateLoginState(loginFlag);
                    if (loginFlag) {
                        JNIOCommon.SaveCachedFndUserTreeData(AppSettings.fndTreeCachePath);
                    }
                    return;
                }
                if (param2 == 7) {
                    // Type 1 jumps to the search class location only when the returned level is
                    // within 1..MAX_LEVEL. A 0,0 coordinate is logged but still jumped to. Any
                    // other type first closes the progress dialog. Type 0 then opens the results
                    // screen, or reloads it when it already exists.
                    int type = param1;

                    if (type == 1 && this.mapView != null) {
                        VcLatLngLv latlng = JNIOMapLib.GetSrhClassLatlng(getMapX(), getMapY(), getMapLevel(), getMapType());
                        int level = latlng.iLevel;
                        if (level >= 1 && level <= JNIODef.MAX_LEVEL) {
                            if (latlng.lng == 0 && latlng.lat == 0) {
                                AppLog.logNative(1, LangUtil.format("OmTypeCallback GetSrhClassLatlng iLevel:%d lng:%f lat:%f", level, latlng.lng, latlng.lat));
                            }
                            oFun.jumpToLngLat(latlng.lng, latlng.lat, level, false);
                            return;
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (type == 0) {
                            SearchClassResultActivity act = ActivityHolder.searchClassResultActivity;
                            if (act == null) {
                                UiUtil.startActivity(this, SearchClassResultActivity.class, null);
                            } else {
                                act.reloadResults();
                            }
                        }
                    }
                    return;
                }
                if (param2 == 12) {
                    refreshLoginStatus(true);
                    if (AppSettings.autoConnectCompany) {
                        postHandlerMessage(707);
                    }
                    return;
                }
                if (param2 == 17) {
                    ActivityHolder.alertWithVibrationOrAudio(200);
                    return;
                }
                return;
            case 5:

                return;
            case 6:
                param2 = handle.state;
                long ptr = handle.nativePtr;
                int size = handle.slotCount;
                if (param2 == 16) {
                    // The buffer must hold exactly two ints, at offsets 0 and 4. Any other size
                    // ignores the event. The first int is kept in currentLevel and used as the key
                    // into the object tree.
                    if (size == 8) {
                        currentLevel = JNIODeco.decodeInt(ptr, size, 0);
                        int param3 = JNIODeco.decodeInt(ptr, size, 4);
                        VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(currentLevel, false);
                        if (objItem != null) {
                            String objName = DataUtils.bytesToStr(JNIOMapSrv.GetObjItemNameFromTree(currentLevel));
                            long objPtr = objItem.lpThis;
                            VcMapSignEvent mapSignEvent = null;
                            // Only sign (type 7) and shape (type 13) items carry an event record.
                            // Other item types, or a zero object pointer, produce no alert.
                            if (objPtr != 0 && objItem.iType == 7) {
                                mapSignEvent = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(objPtr, 0, 7), VcMapSign.class).mse;

                            } else if (objPtr != 0 && objItem.iType == 13) {
                                mapSignEvent = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(objPtr, 0, 13), VcMapShape.class).mse;
                            }
                            if (mapSignEvent != null) {
                                long lFndId = mapSignEvent.idFnd;
                                int lPopFlag = mapSignEvent.bWndAlert;
                                byte[] soundBuf = null;
                                // The alert id is rebuilt from a low and a high part. A zero high
                                // part means a plain sound alert id, looked up by its low part;
                                // otherwise the id names an attachment.
                                long lAttaId = JNIODef.MAKEUINT64(mapSignEvent.idSoundAlert, mapSignEvent.idAttaSoundAlertHigh);
                                int lAttaIdLow = JNIODef.LOUINT64(lAttaId);
                                long lAttaIdHigh = JNIODef.HIUINT64(lAttaId);
                                String warningMsg = null;
                                // A second int of 1 means entering the event range. Any other
                                // value reports leaving it.
                                warningMsg = LangUtil.translate(param3 == 1 ? "我已进入[%1]设定的GPS事件范围" : "我已离开[%1]设定的GPS事件范围");
                                warningMsg = LangUtil.fillPlaceholders(warningMsg, objName);
                                // The text is sent to the friend only when the id is positive, the
                                // client is logged in and the id is one of our friends. The local
                                // popup and sound below do not depend on this.
                                if (lFndId > 0
                                        && JNIOmClient.IsLogin()
                                        && JNIOmClient.IsMyFnd(lFndId, false)
                                ) {
                                    JNIOmClient.SendFndMsg(lFndId, 0, DataUtils.strToBytes(warningMsg), false);
                                }
                                if (lPopFlag > 0) {

                                    String timestamp = DateUtil.formatDateTime(JNIOCommon.htime(), "yyyy/mm/dd hh:mi:ss");
                                    // The popup flag is shifted down by one before it is passed
                                    // on, so a flag of 1 passes 0; a flag of 0 or less adds no
                                    // message at all.
                                    appendMessage(LangUtil.format("%s: %s", timestamp, warningMsg), lPopFlag-1);

                                }
                                // No sound is attached, so this leaves the switch and skips the
                                // sound, vibration and toolbar steps below; the friend message and
                                // popup above have already been sent.
                                if(lAttaId==0) break;

                                if (lAttaIdHigh == 0) {
                                    soundBuf = JNIOMapSrv.GetSoundAlertBuf(lAttaIdLow);
                                } else {
                                    VcMapSignAttachment sa = JNIOMapSrv.GetMapSaData(lAttaId, true, false);
                                    if (sa != null) {
                                        // An attachment with the "ovsml" extension loads media and
                                        // shows the toolbar instead of producing a sound buffer,
                                        // so no vibration or playback follows for it.
                                        if ("ovsml".equals(DataUtils.bytesToStr(sa.strExtTypeName))) {
                                            isCompassVisible = JNIOMapSrv.LoadMediaForAttachment(lAttaId);
                                            UiUtil.setVisibility(toolbarLayout2, View.VISIBLE);
                                        } else
                                            soundBuf = JNIOMapSrv.GetSoundAlertBufForAttachment(lAttaId);
                                    }
                                }
                                if (soundBuf != null && ActivityHolder.audioOutput != null) {
                                    ActivityHolder.vibrate(this, 500);
                                    // Plays bLoopCnt + 1 times, so a loop count of 0 still plays
                                    // once and a count of 2 plays three times.
                                    for (int i = 0; i < mapSignEvent.bLoopCnt + 1; i++) {
                                        ActivityHolder.audioOutput.enqueue(ByteBuffer.wrap(soundBuf), -1);
                                    }
                                    UiUtil.setVisibility(toolbarLayout2, View.VISIBLE);
                                }
                            }
                        }
                    }
                    return;
                }
                // The buffer must hold two ints. The first is a map type id, switched to only when
                // it is nonzero, differs from the current type and has a non-empty name. The
                // second is a 3D request: 3 enters full 3D unless already there, 2 leaves 3D (mode
                // 0) only if 3D is on, and other values are ignored.
                if (param2 == 21) {
                    if (size == 8) {
                        int param3 = JNIODeco.decodeInt(ptr, size, 0);
                        int param4 = JNIODeco.decodeInt(ptr, size, 4);
                        if (param3 != 0 && param3 != getMapType()) {
                            String mapName = JNIOMapSrv.GetMapUtf8NameByID(param3, false);
                            if (mapName != null && !mapName.isEmpty()) {
                                switchMapType(param3);
                            }
                        }
                        if (param4 != 0) {
                            if ((param4 == 3 && !JNIOMapSrv.Is3DFullMode())
                                    || (param4 == 2 && JNIOMapSrv.Is3DMode())) {
                                oFun.set3DMode(aldadorMapActivity.this, (param4 == 3) ? 3 : 0);
                            }
                        }
                    }
                    return;
                }
                // The buffer must hold three ints: level, then map x, then map y. These mark the
                // matching tiles for redraw.
                if (param2 == 101) {
                    if (size == 12) {
                        int level = JNIODeco.decodeInt(ptr, size, 0);
                        int iMapX = JNIODeco.decodeInt(ptr, size, 4);
                        int iMapY = JNIODeco.decodeInt(ptr, size, 8);
                        this.mapView.refreshTilesUnder(iMapX, iMapY, level);
                    }
                    return;
                }
                // SOS from an external device. The track point's diff field carries the device id,
                // and the confirm button jumps to the reported point.
                if (param2 == 18) {
                    VcMapTrackPoint mapTrackPoint = JNIODeco.decodeMapTrackPoint(ptr, size);
                    if (mapTrackPoint != null) {
                        int extDevId = mapTrackPoint.diff;
                        String extDevName = JNIOmExtDev.GetExtDevNameById(extDevId, true);
                        String devStr = LangUtil.format("%d[%s]", extDevId, extDevName);

                        String confirmText = LangUtil.translate("接收到来自%1的SOS消息");
                        confirmText = LangUtil.fillPlaceholders(confirmText, devStr);
                        oFun.showConfirm(aldadorMapActivity.this, null, confirmText, (dlg1, which1) -> {
                            VcMapPoint mapPoint = mapTrackPoint.mp;
                            oFun.jumpToLngLat(mapPoint.lng, mapPoint.lat, 0, true);
                        }, LangUtil.translate("定位"));
                    }

                }
                return;
            default:

                return;
        }
    }

    /**
     * The view center is set first, because getMapX/getMapY read it back when the screen center is
     * passed to the native side.
     */
    public void restoreLastMapState() {
        VcMapPoint mapPoint = JNIOMapSrv.DbGetLastMapSta();
        if (mapPoint != null && mapView != null) {
            mapView.setCenter(mapPoint.mapx, mapPoint.mapy);
            MapState.level = mapPoint.iLevel;
            AppSettings.mapType = mapPoint.iMapType;
            JNIOMapSrv.SetMapTypeAndLevel(AppSettings.mapType, MapState.level);
            JNIOMapSrv.SetScreenCenter(getMapX(), getMapY());
        }
    }

    public void checkNaviState() {
        // With beeline-only follow set, nothing here runs unless beeline navigation is active;
        // that includes the final stop calls.
        if (AppSettings.beelineOnlyFollow && !JNIOMapSrv.IsBeelineNaviMode()) {
            return;
        }
        if ((!AppSettings.naviStarted && (ActivityHolder.audioEnabled || ActivityHolder.areBothFlagsSet() ||
                JNIOMapSrv.IsBeelineNaviMode())) || AppSettings.forceNaviStart) {
            showScaleIcon();
            AppSettings.resetNaviState();
        }
        if((!AppSettings.naviStarted && AppSettings.autoNaviEnabled) || AppSettings.forceNaviStart) {
            AppSettings.naviStarted = true;
            pendingAction = AppSettings.naviAction;
            UiUtil.setVisibility(naviStateIcon, View.VISIBLE);
        }

        // Every call that gets past the first check ends navigation mode and stops any jump in
        // progress.
        setNaviMode(false);
        JNIOMapSrv.StopJump();
    }

    boolean checkVersionUpdate() {
        boolean isUpdate = false, changeFlag = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int status3g = JNIOMapSrv.Get3gStatus();
        if (status3g != 0) { // 0:不改变
            JNIOMapSrv.Set3gStatus(oFun.isNetworkConnected(this) ? 2 : 1);
            JNIOMapSrv.SetOffLine(false);
            updateNetworkIcon();
        }
        updateNetworkIcon();

        // Big font is chosen once, from a screen density of 240 dpi or more, and only while the
        // native side reports it unset.
        if (!JNIOMapSrv.HasSetBigFont()) {
            JNIOMapSrv.SetBigFont(AppSettings.screenDpi >= 240);
        }

        SharedPreferences.Editor edit = prefs.edit();
        // displayMode holds a three-digit version: 123 formats as "1.2.3".
        String verString = LangUtil.format("%d.%d.%d",
                ActivityHolder.displayMode / 100, ActivityHolder.displayMode / 10 % 10, ActivityHolder.displayMode % 10);
        // A missing key reads as 0. The update prompt below shows only for a negative stored
        // value, so a first run shows no prompt.
        int nOldMainVer = prefs.getInt("OmapVersionKey", 0);
        if (ActivityHolder.displayMode != nOldMainVer) {
            edit.putInt("OmapVersionKey", ActivityHolder.displayMode);

            if (nOldMainVer < 0) {
                String promptTxt = LangUtil.translate("版本[%1]更新提示");
                promptTxt = LangUtil.fillPlaceholders(promptTxt, verString);

                String msgString = LangUtil.translate("添加了高程数据下载与显示模块，可直接在卫星图上输出等高线。(在'选择地图'中勾选'高程叠加'进行打开)");

                if (!msgString.isEmpty()) {
                    oFun.showAlert(this, promptTxt, msgString);
                }
            }
            if (JNIOMapSrv.DoMainVersionChangeLight(nOldMainVer, ActivityHolder.displayMode)) {
                JNIOMapSrv.CkDirectSaveCfg(true);
            }

            isUpdate = true;
            changeFlag = true;
        }

        // Writes to preferences synchronously, and only when the stored version changed.
        if (changeFlag) {
            edit.commit();
        }

        return isUpdate;
    }

    public void refreshLoginStatus(boolean isCompany) {
        int ulCount = 0;
        boolean isSatMap = oFun.toBool(JNIOMapSrv.IsSatelliteMap(getMapType()));
        // isCompany selects the company or the personal set of icons and badge; everything below
        // updates that set only.
        ImageView icon = (isCompany ? crossImageView : arrowImageView);
        ImageView icon2 = (isCompany ? companyIconSecondary : userIconSecondary);
        BadgeView myView = (isCompany ? alertBadge : badgeMessage);

        if (icon == null) {
            return;
        }
        boolean isOnline = JNIOmClient.IsLoginExt(isCompany);
        boolean isLinked = false;
        if (isCompany) {
            isCompanyLogin = isOnline;
            // Connected to the company server but not logged in gets the separate offline icon
            // below.
            isLinked = JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin();
            if (!isCompanyLogin) {
                UiUtil.setVisibility(companyStatusText, View.GONE);
            }
        } else {
            // activityStack must hold at least seven strings, indices 0..6, for the pending
            // notice. The notice is shown once after login and then the list is dropped.
            if (bPendingDialog && isOnline && activityStack != null) {
                oFun.showPendingNotice(this, (String) activityStack.get(0), (String) activityStack.get(1), (String) activityStack.get(2),
                        (String) activityStack.get(3), (String) activityStack.get(4), (String) activityStack.get(5), (String) activityStack.get(6));
                bPendingDialog = false;
                aldadorMapActivity.activityStack = null;
            }
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // The company offline icon depends on whether the current map is a satellite map.
        int bid = (isCompany) ? (isSatMap ? R.drawable.ic_microsoft_v2 : R.drawable.ic_apple) : oFun.getLoginIconRes(false);
        if (isOnline) {
            bid = isCompany ? R.drawable.ic_confirm_v2 : oFun.getLoginIconRes(true);
            if (isCompany) {
                ulCount = JNIOmClient.GetFndUnreadMscCount(true, true, 0, null);
            } else {
                String strUsr = LangUtil.format("%s(%d)", DataUtils.bytesToStr(JNIOMapSrv.GetLoginUserName()), JNIOmClient.GetLoginUserId());
                AppSettings.setLoginUserText(strUsr);
                // The personal unread count is unread friend messages plus server messages.
                // unreadChanged is true only when the total differs from the last stored value.
                ulCount = JNIOmClient.GetFndUnreadMscCount(false, true, 0, null) + JNIOMapSrv.DbGetSrvMsgCount(100, false);
                if (ulCount != AppSettings.unreadMsgCount) {
                    AppSettings.unreadMsgCount = ulCount;
                    AppSettings.unreadChanged = true;
                } else {
                    AppSettings.unreadChanged = false;
                }

                updateCompassImage();
                UiUtil.setVisibility(vipPanel, (AppSettings.showVipPanel && JNIOMapSrv.IsVip() && UiUtil.isVisible(vipAnchorPanel)) ? View.VISIBLE : View.INVISIBLE);
                LayoutPositions.applyLayoutForElement(105);
            }

            updateMapTypeState(getMapType());
            AppSettings.setLoginUserId(JNIOmClient.GetLoginUserId());
            AppSettings.setLoginUserName(DataUtils.bytesToStr(JNIOMapSrv.GetLoginUserName()));
        } else if (isLinked) {
            bid = R.drawable.iv_offline;
        }
        if (!isCompany) {
            oFun.updateLoginState(isOnline);
        }
        int vis = View.INVISIBLE;
        // The badge is shown only for a positive count; zero or a negative count hides it.
        if (ulCount > 0) {
            UiUtil.setText(myView, LangUtil.format("%d", ulCount));
            vis = View.VISIBLE;
        }
        icon.setImageResource(bid);
        icon2.setImageResource(bid);
        UiUtil.setVisibility(myView, vis);
    }

    public void updateMapButtons() {
        layoutMapButtons();

        // Full 3D mode shows only the back icon and skips the overlay icon update.
        if (JNIOMapSrv.Is3DFullMode()) {
            UiUtil.setVisibility(backIcon, View.VISIBLE);
            return;
        }

        updateOverlayIcon();

        UiUtil.setVisibility(backIcon, View.VISIBLE);
        UiUtil.setVisibility(overlayIcon, View.VISIBLE);

    }

    /**
     * Maps a ratio onto [low, high) and clamps the top end. Example: ratio 0.5 with low 10 and
     * high 20 gives 15, and ratio 1.0 gives 20, which is clamped to 19. When high <= low the range
     * is 0 and the result is low - 1.
     */
    long scaleLongInRange(double ratio, long low, long high) {
        long range = high > low ? high - low : 0;
        if (range < 0) {
            range = 1;
        }
        long scaled = (int)(range * ratio) + low;
        if(scaled >= low + range) {
            return low + range - 1;
        }
        return scaled;
    }

    public void onMapLongPress(long mapX, long mapY, int sx, int sy, int w, int h) {
        // While the privacy preference is still true (its default), every map click opens the
        // privacy screen instead.
        if(AppSettings.getPrefBool(this, "bShowPrivacy", true))  {
            Bundle bd = new Bundle();
            bd.putBoolean("bPermFirstShow", true);
            UiUtil.startActivity(this, PermPrivacyActivity.class, bd);
            return;
        }
        setNaviMode(false);
        // Pick modes are served in this order: follow center, beeline end, home sign, CAD relate
        // point. Each one consumes the click.
        if (AppSettings.pickFollowCenter || AppSettings.pickBeelineEnd || AppSettings.pickCadRelatePoint || AppSettings.pickHomeSign) {
            VcLatLng latLng = JNIOMapSrv.MapPixelToLngLat(mapX, mapY, sx, sy);
            if (AppSettings.pickFollowCenter) {
                AppSettings.pickFollowCenter = false;
                JNIOMapSrv.SetFndFollowSta(1, 0, -1, latLng.lat, latLng.lng);

                oFun.showToast(this, LangUtil.translate("完成设置跟随中心点"));
                ActivityHolder.audioEnabled = true;

            } else if (AppSettings.pickBeelineEnd)
                onBeelineEndSet(latLng, null);
            else if (AppSettings.pickHomeSign) {
                VcLatLngExt latlng = new VcLatLngExt();
                latlng.lng = latLng.lng;
                latlng.lat = latLng.lat;
                latlng.bRealLl = 0;
                JNIOMapSrv.SetHomeSign(latlng);

                if(activityClass!=null) {
                    if (targetBundle == null)
                        targetBundle = new Bundle();
                    targetBundle.putDouble("lng", latLng.lng);
                    targetBundle.putDouble("lat", latLng.lat);
                    targetBundle.putBoolean("bReal", false);
                    UiUtil.startActivity(this, activityClass, targetBundle);
                    clearPendingTarget(true);
                }
                return;
            } else if (AppSettings.pickCadRelatePoint) {

                // The picked point, converted to real coordinates, fills the last entry of the
                // adjustment list. With an empty list, the coordinates are handed back to the
                // waiting screen instead.
                int size = AppSettings.cadCoordAdjList.size();
                if(size>0) {
                    JNIOCommon.GoogleLlToRealL(latLng);

                    AppSettings.cadCoordAdjList.get(size -1).latAldador = latLng.lat;
                    AppSettings.cadCoordAdjList.get(size-1).lngAldador = latLng.lng;
                    AppSettings.cadCoordAdjList.get(size-1).strName = DataUtils.strToBytes("RelatePoint_"+(size-1));
                    AppSettings.pickCadRelatePoint = false;
                    AppSettings.cadCoordAdjDone = true;

                    UiUtil.startActivity(this, activityClass, targetBundle);
                    clearPendingTarget(true);
                    return;
                }
                AppSettings.pickCadRelatePoint=false;

                if(activityClass!=null) {
                    if (targetBundle == null)
                        targetBundle = new Bundle();
                    targetBundle.putDouble("lng", latLng.lng);
                    targetBundle.putDouble("lat", latLng.lat);
                    targetBundle.putBoolean("bReal", false);
                    UiUtil.startActivity(this, activityClass, targetBundle);
                    clearPendingTarget(true);
                }
            }

            return;
        } else {
            // "长按地图添加标签": outside any map mode a long press puts a new mark there.
            if (AppSettings.longPressAddTag && mapMode == ErrorCodes.NONE) {
                addTempMapSign(mapX, mapY, sx, sy, w, h);
                return;
            }
            // A normal click queries the map only when no edit is pending, click query is enabled
            // and no map mode is active.
            if (finishMapEdit(false) != 0 || !AppSettings.clickQueryEnabled || mapMode != ErrorCodes.NONE) {
                return;
            }
        }
        checkMapHotEvent(mapX, mapY, sx, sy, w, h);
    }

    // Locks the requested orientation to the current one
    public void toggleOrientation() {
        // Any orientation other than landscape, including undefined, locks to portrait.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void updateZoomButtons(boolean bFirst)
    {
        // Nothing is refreshed or looked up until a map view exists.
        if(null==mapView)return;
        boolean isSatellite = JNIOMapSrv.IsSatelliteMap(getMapType());
        if(bFirst)mapView.refreshView();

        int curZoom = getMapLevel();
        int mapType = getMapType();
        int maxZoom = JNIOMapSrv.GetMaxZoomLevel();
        int minZoom = JNIOMapSrv.GetMinLevel(mapType);
        double scale = AppSettings.mapScale;

        boolean satelliteStyle = oFun.isSatelliteStyle(isSatellite);
        int zoomInRes = satelliteStyle ? ImageRes.zoomInSatellite : ImageRes.zoomIn;
        int zoomOutRes = satelliteStyle ? ImageRes.zoomOutSatellite : ImageRes.zoomOut;

        // Zoom in disabled if at max zoom and scale >= 1, unless in 3D mode
        int zoomBtnIn = curZoom >= maxZoom && scale >= 1.0 && !JNIOMapSrv.Is3DMode() ? ImageRes.zoomInDisabled : zoomInRes;

        // Zoom out disabled if at min zoom and scale <= 1
        int zoomBtnOut = curZoom <= minZoom && scale <= 1.0 ? ImageRes.zoomOutDisabled : zoomOutRes;

        // imgToolB shows the zoom-in image and gpsImage shows the zoom-out image.
        imgToolB.setImageResource(zoomBtnIn);
        gpsImage.setImageResource(zoomBtnOut);
    }

    public void initMap() {
        MotionSensorManager.setHighRate(true, true);
        MotionSensorManager.pointListener = this;

        // The sensor rate and listener are set before the first layout pass.
        refreshLayout(true);

        showFollowBar();

        resetRotation();

    }
    
    
    
    
    public void refreshTexts(){
        UiHelper.setTextIfChanged(labelH, LangUtil.translate("\u5411\u5de6\u6ed1\u52a8\u89e3\u9501"));
        UiHelper.setTextIfChanged(distanceValueText, LangUtil.translate("\u641c\u7d22"));
        UiHelper.setTextIfChanged(durationValueText, LangUtil.translate("\u8def\u7ebf"));
        UiHelper.setTextIfChanged(bearingValueText, LangUtil.translate("\u626b\u4e00\u626b"));
        UiHelper.setTextIfChanged(boxButtonLeft, LangUtil.translate("\u8fd4\u56de"));
        UiHelper.setTextIfChanged(boxButtonRight, LangUtil.translate("\u5173\u95ed"));


        if(null !=cityTextView) UiHelper.setTextIfChanged(cityTextView, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u5207\u6362\u5730\u56fe"));
        // Each hint label's visibility follows its setting, even when the label is null, so the
        // helper gets null views too.
        UiHelper.setVisibilityIfChanged(cityTextView, AppSettings.showChooseMapTypeButton ? View.VISIBLE : View.GONE);
        if(null !=dateTextView) UiHelper.setTextIfChanged(dateTextView, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u8bbe\u7f6eGPS"));
        UiHelper.setVisibilityIfChanged(dateTextView, AppSettings.showGpsButton ? View.VISIBLE : View.GONE);
        if(null !=infoText4) UiHelper.setTextIfChanged(infoText4, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u5f00\u5173\u53e0\u52a0\u5c42\u4e0e\u8def\u7f51"));
        // Mirrors imgToolE, so this must run after that icon's visibility is decided.
        UiHelper.setVisibilityIfChanged(infoText4, UiHelper.isVisible(imgToolE) ? View.VISIBLE : View.GONE);
        if(null !=humidityTextView) UiHelper.setTextIfChanged(humidityTextView, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u5feb\u901f\u5207\u6362\u5730\u56fe"));
        UiHelper.setVisibilityIfChanged(humidityTextView, AppSettings.showMapSwitchBtn ? View.VISIBLE : View.GONE);
        if(null !=infoText6) UiHelper.setTextIfChanged(infoText6, LangUtil.translate("\u70b9\u51fb\u6b64\u5904\u53ef\u8bbe\u7f6e3D"));
        UiHelper.setVisibilityIfChanged(infoText6, AppSettings.show3dButton ? View.VISIBLE : View.GONE);
        if(null !=hintText) UiHelper.setTextIfChanged(hintText, LangUtil.translate("\u5728\u6b64\u5904\u53ef\u5207\u6362\u5386\u53f2\u5f71\u50cf\u65e5\u671f"));
        // Shown only while the history icon is visible and clickHisExt is off.
        UiHelper.setVisibilityIfChanged(hintText, UiHelper.isVisible(historyIcon) && !AppSettings.clickHisExt ? View.VISIBLE : View.GONE);

        UiHelper.setTextIfChanged(markerTitleText, LangUtil.translate("\u6b63\u5728\u4fdd\u5b58\u6570\u636e\uff0c\u8bf7\u7a0d\u5019 ..."));
        String subtitle = LangUtil.format("%s:\n%s",
                LangUtil.translate("\u6ce8\u610f\u4e8b\u9879"),
                LangUtil.translate("\u4fdd\u5b58\u6570\u636e\u65f6\u8bf7\u4e0d\u8981\u5c06\u5965\u7ef4\u7a0b\u5e8f\u5207\u6362\u5230\u540e\u53f0, \u5426\u5219\u7a0b\u5e8f\u53ef\u80fd\u88ab\u7cfb\u7edf\u7ed3\u675f, \u5bfc\u81f4\u6570\u636e\u4e22\u5931."));
        UiHelper.setTextIfChanged(markerSubtitleText, subtitle);
        UiHelper.setTextIfChanged(addressTextView, LangUtil.translate("\u5728\u6b64\u5904\u9009\u62e9\u5bf9\u8c61\u8fdb\u884c\u7ed8\u5236"));
        UiHelper.setTextIfChanged(closeButton, LangUtil.translate("\u5173\u95ed"));

        UiHelper.setTextIfChanged(coordTextView, LangUtil.format("%s:", LangUtil.translate("\u6211\u7684\u4f4d\u7f6e")));
        UiHelper.setTextIfChanged(distanceTextView, LangUtil.format("%s:", LangUtil.translate("\u5c4f\u5e55\u4e2d\u70b9")));
        // Bit 8 hides the my-location label, and bit 32 or coordinate flag 2 hides the
        // screen-center label. This method only hides these labels and never shows them again.
        if((AppSettings.myLocWndHideFlags&8)!=0)UiHelper.setVisibilityIfChanged(coordTextView, View.GONE);
        if((AppSettings.myLocWndHideFlags&32)!=0|| JNIOMapSrv.GetMapCoordShowFlag()==2)UiHelper.setVisibilityIfChanged(distanceTextView, View.GONE);
    }

    public void showScaleIcon(){
        // The setting flag is raised before the icon is shown, and the tick count restarts at 50
        // on every call.
        AppSettings.scaleIconShown = true;
        this.scaleIconTicks = 50;
        UiHelper.setVisibilityIfChanged(imgToolK, View.VISIBLE);
    }

    // Offers to merge the tapped track point with a nearby track
    void mergeHotTrackPoint() {
        // A route start/end hot object triggers a route search instead of a merge, and the hot
        // state is cleared.
        if (JNIODef.GET_HOTID_OBJECT_TYPE() == JNIODef.HOTID_DIR_START_END()) {
            searchRoute(false);
            resetIdObjState();
            return;
        }
        int objIndex = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
        int pointIndex = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();
        if (JNIOMapSrv.IsObjMapTrackPointCanMerge(objIndex, pointIndex)) {
            // One-element out-array that receives the point index on the merge target.
            int[] mergePoint = {0};
            int mergeObjIndex = JNIOMapSrv.GetObjMapTrackMergePoint(objIndex, pointIndex, hotMapX, hotMapY, getMapLevel(), getMapType(), mergePoint);
            // 0 means no track is close enough to merge with.
            if (mergeObjIndex != 0) {
                int delTimeFlag = JNIOMapSrv.IsObjMapTrackMergeDelTm(objIndex, pointIndex, mergeObjIndex, mergePoint[0]);
                // Negative means merging is not offered. Positive means the merge drops time data,
                // so a warning line is prefixed to the question.
                if (delTimeFlag >= 0) {
                    String warning = delTimeFlag > 0
                            ? "" + LangUtil.format("%s\n",
                            LangUtil.translate("\u8f68\u8ff9\u5408\u5e76\u540e\u5c06\u5220\u9664\u8f68\u8ff9\u5185\u7684\u65f6\u95f4\u4fe1\u606f"))
                            : "";
                    oFun.showConfirmDialog(this, null,
                            warning + LangUtil.translate("\u786e\u5b9a\u8981\u8fdb\u884c\u8f68\u8ff9\u5408\u5e76\u5417\uff1f"),
                            (dialog, which) -> {
                        resetIdObjState();
                        // Both tracks are selected so the history backup covers each of them.
                        JNIOMapSrv.SelectObjItemInTree(new int[]{objIndex, mergeObjIndex}, true, 0);
                        int bakCount = JNIOMapSrv.DoHisotryBakSelectedObjItem(true, true, 3);
                        // On a failed merge, bakCount is zeroed so the pending history is reset
                        // rather than recorded.
                        if (JNIOMapSrv.MergeObjMapTrackInfo(objIndex, pointIndex, hotMapX, hotMapY, getMapLevel(),
                                getMapType()) == 0) {
                            oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                            bakCount = 0;
                        }
                        if (bakCount > 0) {
                            // A successful merge is recorded as an undoable operation; the return
                            // skips the reset below.
                            JNIOMapSrv.DoHistoryAddOperate(8, 81, JNIOMapSrv.DoHisotryBakObjItem(objIndex, true, false, 3),
                                    true);
                            return;
                        }
                        JNIOMapSrv.DoHisotryOperateReset();
                    }, LangUtil.translate("\u786e\u5b9a"));
                }
            }
        }
    }
    
    /**
     * Applies margins only when the notch has a top inset. Without a fullscreen window, both
     * panels get zero margins. In fullscreen, the right panel gets the full notch inset. The left
     * panel gets it only if the status bar is hidden.
     */
    void applyWindowInsets(){
        // Check notch screen and set padding
        NotchInsets notchInsets = NotchInsets.getInstance();
        if(null != notchInsets){
            Rect notchRect = notchInsets.getSafeInset();
            if(notchRect.top!=0) {
                new Rect();
                Rect emptyRect = new Rect();
                new Rect();
                Rect topOnlyRect = new Rect();
                int flags = this.getWindow().getAttributes().flags;
                boolean notFullscreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;

                boolean isStatusBarHidden = notchInsets.isStatusBarHidden();
                NotchInsets.hasMiuiNotch(this);
                this.getWindowManager().getDefaultDisplay().getRotation();

                if(!notFullscreen) {
                    if(isStatusBarHidden) topOnlyRect = notchRect;
                } else {
                    notchRect = emptyRect;
                }
                
                // Margins are refreshed first so the notch rects set next are not overwritten.
                updateLayoutParams();
                UiHelper.setViewMarginsRect(leftPanel, topOnlyRect);
                UiHelper.setViewMarginsRect(rightPanel, notchRect);
            }
        }
    }

    public void refreshLayout(boolean bFirst){
        setCompassLockState(true, bFirst);

        // Only the first layout makes the toolbar visible and decides the compass button's
        // visibility.
        if(bFirst) {
            UiHelper.setVisibilityIfChanged(toolbarLayout2, View.VISIBLE);
            // The compass button is hidden if the locate button is hidden or the switch button is
            // turned off.
            UiHelper.setVisibilityIfChanged(compassIcon, (AppSettings.hideLocateBtn||!AppSettings.showSwitchBtn) ? View.GONE : View.VISIBLE);
        }
        updateLayoutParams();

        updateCompassImage();
        layoutMapButtons();
    }

    @Override
    public void onReceive(NetworkChangeReceiver receiver, Context context, Intent intent) {
        // Check network connection state
        boolean isWifi = oFun.isWifiConnected(this);
        boolean isMobile = oFun.isMobileConnected(this);
        AppLog.logInfoObject(this, "onReceiveConnectChange is wifi:" + isWifi + ", mobile:" + isMobile);
        
        // Network state is pushed only while the 3G status is nonzero: 2 for Wi-Fi, otherwise 1.
        // The offline flag is cleared at the same time.
        if(JNIOMapSrv.Get3gStatus()!=0) {
            JNIOMapSrv.Set3gStatus(isWifi?2:1);
            JNIOMapSrv.SetOffLine(false);
            updateNetworkIcon();
        }
    }
    
    
    
    
    public void updateMenuTitles(Menu menu){
        // dualTouch works as a one-shot flag. It is cleared before the titles are set, so later
        // calls return at once until it is raised again.
        if (!dualTouch) return;

        dualTouch = false;
        UiHelper.setMenuTitle(menu.findItem(5), LangUtil.translate("\u5b9a\u4f4d"));
        UiHelper.setMenuTitle(menu.findItem(6), LangUtil.translate("\u7f16\u8f91"));
        UiHelper.setMenuTitle(menu.findItem(7), LangUtil.translate("\u6536\u85cf\u5939"));
        UiHelper.setMenuTitle(menu.findItem(2), LangUtil.translate("\u6211\u5728\u8fd9"));
        UiHelper.setMenuTitle(menu.findItem(3), LangUtil.translate("\u66f4\u591a"));
        UiHelper.setMenuTitle(menu.findItem(8), LangUtil.translate("\u8c03\u8bd5"));
    }




    
    
    /**
     * Returns true when the tap was consumed. tapUnhandled ends true only when nothing handled
     * the tap.
     */
    public boolean onMapTap(long mapX, long mapY, int level, int mapType, int screenX, int screenY, boolean isLongPress, boolean isSingleTap) {
        designButtonBar.hide();
        if (AppLog.isDebugEnabled()) {
            VcLatLng loc = JNIOMapSrv.MapPixelToLngLat(mapX, mapY, level, mapType);
            if(AppUtils.alertEnabled){
                // Debug only: with alerts on and featureFlags above 0xffff, the tapped point is
                // fed in as a navigation step.
                if((AppUtils.featureFlags) > 0xffff) {
                    naviInfoPanel.updateNavStep(loc.lng, loc.lat, 100.0, 0.0, 0.0, 0, true);
                    tapUnhandled = false;
                    return true;
                }
            }
            
            // Debug only: the tapped point becomes the current position, with the current time.
            if (AppUtils.isMapReady) {
                JNIOCommon.GoogleLlToRealL(loc);
                int hotTime = JNIOCommon.htime();
                LangUtil.discard(hotTime);
                setMePosition(loc.lng, loc.lat, 5, 0, hotTime, 0, false, false);
                oFun.showToast(this, "\u6a21\u62dfGPS\u5df2\u53d6\u6d88");
                tapUnhandled = false;
                return true;
            }
        }
        
        if(handleMapClick(mapX, mapY, level, mapType, screenX, screenY, isLongPress, isSingleTap, true)) {
            tapUnhandled = false;
            return true;
        }
        // Handling a map hot event also leaves navigation mode.
        if(checkMapHotEvent(mapX, mapY, level, mapType, screenX, screenY)) {
            setNaviMode(false);
            tapUnhandled = false;
            return true;
        }
        tapUnhandled = true;
        return false;
    }
    
    
    
    
    
    boolean checkLocationPermission(boolean checkBackground){
        // Stored before any early return, so the permission result handling can see whether
        // background access was wanted.
        backgroundPermNeeded = checkBackground;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            AppLog.logInfoObject(this, "myCreateWithCheckPermession, req permission[%s] ...", Manifest.permission.ACCESS_FINE_LOCATION);
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                AppSettings.setLocationWarned(false);
            }
            permissionDialog = oFun.showPermissionDialog(this, LangUtil.translate("\u4f4d\u7f6e\u6743\u9650\u4f7f\u7528\u8bf4\u660e"), LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u7cbe\u786e\u7684\u5b9a\u4f4d\u53ca\u5bfc\u822a\u7c7b\u670d\u52a1"));
            // From Android 11 (API 30, R) background location cannot be requested in the same
            // prompt as fine location, so only fine location is asked for first. Older versions
            // ask for both at once. Both request paths use code 23005.
            ActivityCompat.requestPermissions(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    new java.lang.String[]{Manifest.permission.ACCESS_FINE_LOCATION} :
                    new java.lang.String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                , 23005);
            return false;
        }

        // This check is reached only once fine location is granted. A missing background
        // permission blocks only when the setting is on and the caller asked for it; otherwise the
        // method still returns true.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean bPermissionNeeded = false;
            if(AppSettings.bgLocationEnabled&&checkBackground)bPermissionNeeded = true;
            if (bPermissionNeeded) {
                java.lang.String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                    new java.lang.String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION} :
                    new java.lang.String[]{Manifest.permission.ACCESS_FINE_LOCATION
                        ,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    AppSettings.setLocationWarned(false);
                }
                permissionDialog = oFun.showPermissionDialog(this, LangUtil.translate("\u4f4d\u7f6e\u6743\u9650\u4f7f\u7528\u8bf4\u660e"), LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u7cbe\u786e\u7684\u5b9a\u4f4d\u53ca\u5bfc\u822a\u7c7b\u670d\u52a1"));
                ActivityCompat.requestPermissions(this, perms, 23005);
                return false;
            }
        }
        return true;
    }

    public void showLocateIcon(){
        UiHelper.setVisibilityIfChanged(closeImage, View.VISIBLE);
    }

    /**
     * This must run after the content view is set and before any field below is used. Several
     * lookups are dereferenced right away to attach listeners, so a null result throws here.
     */
    void findViews() {
        layoutMapRoot = findViewById(R.id.layoutMapRoot);
        compassInfo = new CompassInfo(this);
        bottomInfo = new BottomInfo(this);
        centerMarker = new CenterMarker(this);
        // Views that the other parts of this class and other classes name, each under its own id.
        accountPanel = findViewById(R.id.accountPanel);
        addressText = findViewById(R.id.addressText);
        altSideButton = findViewById(R.id.altSideButton);
        animImageView = findViewById(R.id.animImageView);
        arrowImage = findViewById(R.id.arrowImage);
        ascendButton = findViewById(R.id.ascendButton);
        auxEditIcon = findViewById(R.id.auxEditIcon);
        auxToolIcon = findViewById(R.id.auxToolIcon);
        bookmarkButton = findViewById(R.id.bookmarkButton);
        bottomAlignedView = findViewById(R.id.bottomAlignedView);
        bottomBar1 = findViewById(R.id.bottomBar1);
        bottomBarView = findViewById(R.id.bottomBarView);
        bottomToolLayout = findViewById(R.id.bottomToolLayout);
        boxButtonBar = findViewById(R.id.boxButtonBar);
        btn3dModel = findViewById(R.id.btn3dModel);
        btnLocation = findViewById(R.id.btnLocation);
        btnTmpSign = findViewById(R.id.btnTmpSign);
        bubbleButton = findViewById(R.id.bubbleButton);
        bufferImage = findViewById(R.id.bufferImage);
        cancelImage = findViewById(R.id.cancelImage);
        chatImage = findViewById(R.id.chatImage);
        circleImage = findViewById(R.id.circleImage);
        cloudButton = findViewById(R.id.cloudButton);
        colorImage = findViewById(R.id.colorImage);
        companyIconSecondary = findViewById(R.id.companyIconSecondary);
        companyStatusText = findViewById(R.id.companyStatusText);
        compareMapLayout = findViewById(R.id.compareMapLayout);
        compareMapView = findViewById(R.id.compareMapView);
        compassAnimView = findViewById(R.id.compassAnimView);
        compassButton = findViewById(R.id.compassButton);
        compassCircleImage = findViewById(R.id.compassCircleImage);
        compassFixedView = findViewById(R.id.compassFixedView);
        compassSmallIcon = findViewById(R.id.compassSmallIcon);
        compassTrackPointerImage = findViewById(R.id.compassTrackPointerImage);
        compassView = findViewById(R.id.compassView);
        coverLayout = findViewById(R.id.coverLayout);
        cresdaIcon = findViewById(R.id.cresdaIcon);
        customButton = findViewById(R.id.customButton);
        deleteImage = findViewById(R.id.deleteImage);
        descendButton = findViewById(R.id.descendButton);
        downButton = findViewById(R.id.downButton);
        drawClearImage = findViewById(R.id.drawClearImage);
        drawCloseButton = findViewById(R.id.drawCloseButton);
        drawIcon = findViewById(R.id.drawIcon);
        drawLineImage = findViewById(R.id.drawLineImage);
        drawPenImage = findViewById(R.id.drawPenImage);
        drawShapeImage = findViewById(R.id.drawShapeImage);
        drawTextImage = findViewById(R.id.drawTextImage);
        drawToolBar = findViewById(R.id.drawToolBar);
        drawToolGroup = findViewById(R.id.drawToolGroup);
        drawTrackButton = findViewById(R.id.drawTrackButton);
        editAttrButton = findViewById(R.id.editAttrButton);
        editCloseButton = findViewById(R.id.editCloseButton);
        editCopyButton = findViewById(R.id.editCopyButton);
        editDeleteButton = findViewById(R.id.editDeleteButton);
        editImage = findViewById(R.id.editImage);
        editMoreButton = findViewById(R.id.editMoreButton);
        editMoveButton = findViewById(R.id.editMoveButton);
        editPanelRollView = findViewById(R.id.editPanelRollView);
        editSaveButton = findViewById(R.id.editSaveButton);
        editToolGroup = findViewById(R.id.editToolGroup);
        enterpriseStatusText = findViewById(R.id.enterpriseStatusText);
        eraseImage = findViewById(R.id.eraseImage);
        eventButtonBar = findViewById(R.id.eventButtonBar);
        eventCloseButton = findViewById(R.id.eventCloseButton);
        eventPanel = findViewById(R.id.eventPanel);
        eventTitleText = findViewById(R.id.eventTitleText);
        eventWindowButton = findViewById(R.id.eventWindowButton);
        extMsgBadge = findViewById(R.id.extMsgBadge);
        extraPanelLayout = findViewById(R.id.extraPanelLayout);
        favoriteButton = findViewById(R.id.favoriteButton);
        favoriteImage = findViewById(R.id.favoriteImage);
        flightAssistantLayout = findViewById(R.id.flightAssistantLayout);
        followPanel = findViewById(R.id.followPanel);
        forceRefresh = findViewById(R.id.forceRefresh);
        friendButton = findViewById(R.id.friendButton);
        friendImage = findViewById(R.id.friendImage);
        fullScreenButton = findViewById(R.id.fullScreenButton);
        gpsPointerImage = findViewById(R.id.gpsPointerImage);
        gpsPrimaryText = findViewById(R.id.gpsPrimaryText);
        gpsSecondaryText = findViewById(R.id.gpsSecondaryText);
        gpsTertiaryText = findViewById(R.id.gpsTertiaryText);
        groupImage = findViewById(R.id.groupImage);
        groupMiddleLayout = findViewById(R.id.groupMiddleLayout);
        groupTopLayout = findViewById(R.id.groupTopLayout);
        heightImage = findViewById(R.id.heightImage);
        helpImage = findViewById(R.id.helpImage);
        hidePluginView = findViewById(R.id.hidePluginView);
        hidePluginWebView = findViewById(R.id.hidePluginWebView);
        hintImage = findViewById(R.id.hintImage);
        historyBar = findViewById(R.id.historyBar);
        historyButton = findViewById(R.id.historyButton);
        historyHandleLayout = findViewById(R.id.historyHandleLayout);
        historySliderLayout = findViewById(R.id.historySliderLayout);
        historyTipText = findViewById(R.id.historyTipText);
        infoPanelLayout = findViewById(R.id.infoPanelLayout);
        ivCompass = findViewById(R.id.ivCompass);
        labelButton = findViewById(R.id.labelButton);
        layerButton = findViewById(R.id.layerButton);
        layerImage = findViewById(R.id.layerImage);
        leftActionText = findViewById(R.id.leftActionText);
        leftArrowImage = findViewById(R.id.leftArrowImage);
        leftButton = findViewById(R.id.leftButton);
        leftIconView = findViewById(R.id.leftIconView);
        leftLabel = findViewById(R.id.leftLabel);
        leftTabText = findViewById(R.id.leftTabText);
        lineImage = findViewById(R.id.lineImage);
        loadingAnimation = findViewById(R.id.loadingAnimation);
        locationIcon = findViewById(R.id.locationIcon);
        lockButton = findViewById(R.id.lockButton);
        logoImage = findViewById(R.id.logoImage);
        lowerButton = findViewById(R.id.lowerButton);
        lowerInfoText = findViewById(R.id.lowerInfoText);
        mainLayout = findViewById(R.id.mainLayout);
        mapBar = findViewById(R.id.mapBar);
        mapButton = findViewById(R.id.mapButton);
        mapCenterCoordRow = findViewById(R.id.mapCenterCoordRow);
        mapCenterCoordView = findViewById(R.id.mapCenterCoordView);
        mapModeButton = findViewById(R.id.mapModeButton);
        mapScaleImage = findViewById(R.id.mapScaleImage);
        mapScalePointerImage = findViewById(R.id.mapScalePointerImage);
        mapTypeArrow = findViewById(R.id.mapTypeArrow);
        mapTypeButton = findViewById(R.id.mapTypeButton);
        mapTypeIcon = findViewById(R.id.mapTypeIcon);
        markButton = findViewById(R.id.markButton);
        measureAngleImage = findViewById(R.id.measureAngleImage);
        measureAreaImage = findViewById(R.id.measureAreaImage);
        measureButton = findViewById(R.id.measureButton);
        measureClearImage = findViewById(R.id.measureClearImage);
        measureCloseImage = findViewById(R.id.measureCloseImage);
        measureGestureLayout = findViewById(R.id.measureGestureLayout);
        measureHeightImage = findViewById(R.id.measureHeightImage);
        measureImage = findViewById(R.id.measureImage);
        measureLayout = findViewById(R.id.measureLayout);
        measureLineImage = findViewById(R.id.measureLineImage);
        measureResultText = findViewById(R.id.measureResultText);
        measureSaveImage = findViewById(R.id.measureSaveImage);
        measureSettingsImage = findViewById(R.id.measureSettingsImage);
        measureShareImage = findViewById(R.id.measureShareImage);
        measureUndoImage = findViewById(R.id.measureUndoImage);
        measureUnitImage = findViewById(R.id.measureUnitImage);
        menuBottomLayout = findViewById(R.id.menuBottomLayout);
        menuFavLayout = findViewById(R.id.menuFavLayout);
        menuImage = findViewById(R.id.menuImage);
        menuLayerLayout = findViewById(R.id.menuLayerLayout);
        menuToolLayout = findViewById(R.id.menuToolLayout);
        menuTopLayout = findViewById(R.id.menuTopLayout);
        messageImage = findViewById(R.id.messageImage);
        modeButton = findViewById(R.id.modeButton);
        moreText = findViewById(R.id.moreText);
        muteButton = findViewById(R.id.muteButton);
        myLocLatLngRow = findViewById(R.id.myLocLatLngRow);
        myLocLatLngView = findViewById(R.id.myLocLatLngView);
        navDetailLayout = findViewById(R.id.navDetailLayout);
        navInfoLayout = findViewById(R.id.navInfoLayout);
        navPanelLayout = findViewById(R.id.navPanelLayout);
        naviHintView = findViewById(R.id.naviHintView);
        naviPanel = findViewById(R.id.naviPanel);
        naviStateIcon = findViewById(R.id.naviStateIcon);
        naviTopBar = findViewById(R.id.naviTopBar);
        networkIcon = findViewById(R.id.networkIcon);
        nextImage = findViewById(R.id.nextImage);
        noticeBadge = findViewById(R.id.noticeBadge);
        noticePanel = findViewById(R.id.noticePanel);
        noticeText = findViewById(R.id.noticeText);
        optionButton = findViewById(R.id.optionButton);
        overlayCloseButton = findViewById(R.id.overlayCloseButton);
        overlayIcon = findViewById(R.id.overlayIcon);
        padView = findViewById(R.id.padView);
        pairedCompanionView = findViewById(R.id.pairedCompanionView);
        pairedView = findViewById(R.id.pairedView);
        pasteImage = findViewById(R.id.pasteImage);
        pathImage = findViewById(R.id.pathImage);
        pointImage = findViewById(R.id.pointImage);
        popupPanel = findViewById(R.id.popupPanel);
        prevImage = findViewById(R.id.prevImage);
        printButton = findViewById(R.id.printButton);
        profileImage = findViewById(R.id.profileImage);
        promoPanel = findViewById(R.id.promoPanel);
        quickButtonIcon = findViewById(R.id.quickButtonIcon);
        raiseButton = findViewById(R.id.raiseButton);
        redoButton = findViewById(R.id.redoButton);
        redoImage = findViewById(R.id.redoImage);
        resetButton = findViewById(R.id.resetButton);
        rightActionText = findViewById(R.id.rightActionText);
        rightArrowImage = findViewById(R.id.rightArrowImage);
        rightButton = findViewById(R.id.rightButton);
        rightIconView = findViewById(R.id.rightIconView);
        rightLabel = findViewById(R.id.rightLabel);
        rightTabText = findViewById(R.id.rightTabText);
        ringCircleImage = findViewById(R.id.ringCircleImage);
        rotateButton = findViewById(R.id.rotateButton);
        rotateLeftIcon = findViewById(R.id.rotateLeftIcon);
        rotateRightIcon = findViewById(R.id.rotateRightIcon);
        rotationImg = findViewById(R.id.rotationImg);
        rotationViewB = findViewById(R.id.rotationViewB);
        routeButton = findViewById(R.id.routeButton);
        routeDrawButton = findViewById(R.id.routeDrawButton);
        saveImage = findViewById(R.id.saveImage);
        scaleBarEndView = findViewById(R.id.scaleBarEndView);
        scaleBarStartView = findViewById(R.id.scaleBarStartView);
        scaleLabel = findViewById(R.id.scaleLabel);
        searchButton = findViewById(R.id.searchButton);
        searchLayout = findViewById(R.id.searchLayout);
        searchResultView = findViewById(R.id.searchResultView);
        settingsImage = findViewById(R.id.settingsImage);
        shareButton = findViewById(R.id.shareButton);
        shareImage = findViewById(R.id.shareImage);
        showMainToolbar = findViewById(R.id.showMainToolbar);
        sideButton = findViewById(R.id.sideButton);
        sidePanel = findViewById(R.id.sidePanel);
        sightImage = findViewById(R.id.sightImage);
        slopeImage = findViewById(R.id.slopeImage);
        styleImage = findViewById(R.id.styleImage);
        subMenuLayout = findViewById(R.id.subMenuLayout);
        sunInfoPanel = findViewById(R.id.sunInfoPanel);
        sunPanel = findViewById(R.id.sunPanel);
        sunShadowButton = findViewById(R.id.sunShadowButton);
        sunSidePanel = findViewById(R.id.sunSidePanel);
        tapActionButton = findViewById(R.id.tapActionButton);
        textImage = findViewById(R.id.textImage);
        tiltDownIcon = findViewById(R.id.tiltDownIcon);
        tiltUpIcon = findViewById(R.id.tiltUpIcon);
        titleText = findViewById(R.id.titleText);
        toggleButton = findViewById(R.id.toggleButton);
        toolBadge = findViewById(R.id.toolBadge);
        toolImage = findViewById(R.id.toolImage);
        toolPanel = findViewById(R.id.toolPanel);
        toolbarView = findViewById(R.id.toolbarView);
        toolsButton = findViewById(R.id.toolsButton);
        topActionLayout = findViewById(R.id.topActionLayout);
        topSearchLayout = findViewById(R.id.topSearchLayout);
        track3dIcon = findViewById(R.id.track3dIcon);
        trackButton = findViewById(R.id.trackButton);
        trackImage = findViewById(R.id.trackImage);
        undoButton = findViewById(R.id.undoButton);
        undoImage = findViewById(R.id.undoImage);
        upArrowImage = findViewById(R.id.upArrowImage);
        upButton = findViewById(R.id.upButton);
        upperInfoText = findViewById(R.id.upperInfoText);
        userIconSecondary = findViewById(R.id.userIconSecondary);
        userImage = findViewById(R.id.userImage);
        vipAnchorPanel = findViewById(R.id.vipAnchorPanel);
        vipPanel = findViewById(R.id.vipPanel);
        volumeImage = findViewById(R.id.volumeImage);
        weatherButton = findViewById(R.id.weatherButton);
        wheelCloseImage = findViewById(R.id.wheelCloseImage);
        widthImage = findViewById(R.id.widthImage);
        zoomInButton = findViewById(R.id.zoomInButton);
        zoomOutButton = findViewById(R.id.zoomOutButton);
        leftPanel = findViewById(R.id.leftPanel);
        rightPanel = findViewById(R.id.rightPanel);
        compassLayout2 = findViewById(R.id.compassLayout2);
        bottomLayout2 = findViewById(R.id.bottomLayout2);
        bottomLayout3 = findViewById(R.id.bottomLayout3);
        badgeContainer = findViewById(R.id.badgeContainer);
        layerLayout = findViewById(R.id.layerLayout);
        layoutToolF = findViewById(R.id.layoutToolF);
        bottomPanel2 = findViewById(R.id.bottomPanel2);
        layoutRight = findViewById(R.id.layoutRight);
        nameTextView = findViewById(R.id.nameTextView);
        headerLayout = findViewById(R.id.headerLayout);
        mapView = findViewById(R.id.mapView);
        mapEyeView = findViewById(R.id.mapEyeView);
        badgeMessage = findViewById(R.id.badgeMessage);
        badgeBottomView = findViewById(R.id.badgeBottomView);
        arrowImageView = findViewById(R.id.arrowImageView);
        crossImageView = findViewById(R.id.crossImageView);
        bottomBarLayout = findViewById(R.id.bottomBarLayout);
        alertBadge = findViewById(R.id.alertBadge);
        aivLoading = findViewById(R.id.aivLoading);
        bottomButton = findViewById(R.id.bottomButton);
        strokeLabel = findViewById(R.id.strokeLabel);
        gpsImage = findViewById(R.id.gpsImage);
        imgToolB = findViewById(R.id.imgToolB);
        chooseMapIcon = findViewById(R.id.chooseMapIcon);
        compassIcon = findViewById(R.id.compassIcon);
        imgToolE = findViewById(R.id.imgToolE);
        btnMapLayer = findViewById(R.id.btnMapLayer);
        compassDial = findViewById(R.id.compassDial);
        angleText = findViewById(R.id.angleText);
        batteryIcon = findViewById(R.id.batteryIcon);
        gpsIcon = findViewById(R.id.gpsIcon);
        audioIcon = findViewById(R.id.audioIcon);
        imgToolK = findViewById(R.id.imgToolK);
        cityTextView = findViewById(R.id.cityTextView);
        dateTextView = findViewById(R.id.dateTextView);
        hintText = findViewById(R.id.hintText);
        infoText4 = findViewById(R.id.infoText4);
        humidityTextView = findViewById(R.id.humidityTextView);
        infoText6 = findViewById(R.id.infoText6);
        addressTextView = findViewById(R.id.addressTextView);
        districtTextView = findViewById(R.id.districtTextView);
        leftGestureView = findViewById(R.id.leftGestureView);
        btnCompass = findViewById(R.id.btnCompass);
        rightGestureView = findViewById(R.id.rightGestureView);
        gestureLayout = findViewById(R.id.gestureLayout);
        labelH = findViewById(R.id.labelH);
        infoText = findViewById(R.id.infoText);
        compassBtn = findViewById(R.id.compassBtn);
        compassWord = findViewById(R.id.compassWord);
        compassIcon2 = findViewById(R.id.compassIcon2);
        bookmarkImage = findViewById(R.id.bookmarkImage);
        imgIconD = findViewById(R.id.imgIconD);
        altitudeIcon = findViewById(R.id.altitudeIcon);
        imgIconL = findViewById(R.id.imgIconL);
        compassIconView = findViewById(R.id.compassIconView);
        clearIcon = findViewById(R.id.clearIcon);
        imgIconP = findViewById(R.id.imgIconP);
        centerImage = findViewById(R.id.centerImage);
        imageView6 = findViewById(R.id.imageView6);
        imageView7 = findViewById(R.id.imageView7);
        imgIconU = findViewById(R.id.imgIconU);
        compassImage2 = findViewById(R.id.compassImage2);
        imgIconV = findViewById(R.id.imgIconV);
        clearImage = findViewById(R.id.clearImage);
        cresdaIconA = findViewById(R.id.cresdaIconA);
        cresdaIconB = findViewById(R.id.cresdaIconB);
        cresdaIconC = findViewById(R.id.cresdaIconC);
        compassIconB = findViewById(R.id.compassIconB);
        copyImage = findViewById(R.id.copyImage);
        helpIcon = findViewById(R.id.helpIcon);
        buyIcon = findViewById(R.id.buyIcon);
        imgIconAe = findViewById(R.id.imgIconAe);
        imgIconAf = findViewById(R.id.imgIconAf);
        distanceImage = findViewById(R.id.distanceImage);
        areaImage = findViewById(R.id.areaImage);
        clearIconB = findViewById(R.id.clearIconB);
        angleImage = findViewById(R.id.angleImage);
        directionImage = findViewById(R.id.directionImage);
        gridImage = findViewById(R.id.gridImage);
        imgIconAm = findViewById(R.id.imgIconAm);
        imgIconE = findViewById(R.id.imgIconE);
        gpsIcon2 = findViewById(R.id.gpsIcon2);
        imageView1 = findViewById(R.id.imageView1);
        bluetoothIcon = findViewById(R.id.bluetoothIcon);
        beelineIcon = findViewById(R.id.beelineIcon);
        choose3dIcon = findViewById(R.id.choose3dIcon);
        imageView3 = findViewById(R.id.imageView3);
        speedValueText = findViewById(R.id.speedValueText);
        distanceValueText = findViewById(R.id.distanceValueText);
        durationValueText = findViewById(R.id.durationValueText);
        bearingValueText = findViewById(R.id.bearingValueText);
        exitOverlay = findViewById(R.id.exitOverlay);
        markerTitleText = findViewById(R.id.markerTitleText);
        markerSubtitleText = findViewById(R.id.markerSubtitleText);
        layoutSideBar = findViewById(R.id.layoutSideBar);
        boxButtonLeft = findViewById(R.id.boxButtonLeft);
        boxButtonRight = findViewById(R.id.boxButtonRight);
        compassLayout = findViewById(R.id.compassLayout);
        rotationImage = findViewById(R.id.rotationImage);
        // The rotation views report touches to this activity through its View.OnTouchListener
        // implementation.
        rotationImage.setOnTouchListener(this);
        closeImage = findViewById(R.id.closeImage);
        addressTextView2 = findViewById(R.id.addressTextView2);
        rotationViewA = findViewById(R.id.rotationViewA);
        rotationView = findViewById(R.id.rotationView);
        rotationViewA.setOnTouchListener(this);
        rotationView.setOnTouchListener(this);
        infoLayout = findViewById(R.id.infoLayout);
        altitudeLayout = findViewById(R.id.altitudeLayout);
        coordTextView = findViewById(R.id.coordTextView);
        altitudeTextView = findViewById(R.id.altitudeTextView);
        altitudeText = findViewById(R.id.altitudeText);
        compassInfoLayout = findViewById(R.id.compassInfoLayout);
        distanceTextView = findViewById(R.id.distanceTextView);
        mapCoordText = findViewById(R.id.mapCoordText);
        bottomPanel3 = findViewById(R.id.bottomPanel3);
        toolIconLeft = findViewById(R.id.toolIconLeft);
        compassIcon3 = findViewById(R.id.compassIcon3);
        deleteIcon = findViewById(R.id.deleteIcon);
        editIcon = findViewById(R.id.editIcon);
        toolIconRight = findViewById(R.id.toolIconRight);
        mapContainer = findViewById(R.id.mapContainer);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        locateButton = findViewById(R.id.locateButton);
        btnLocate = findViewById(R.id.btnLocate);
        settingsButton = findViewById(R.id.settingsButton);
        backButton = findViewById(R.id.backButton);
        gestureView = findViewById(R.id.gestureView);
        btnMapMode = findViewById(R.id.btnMapMode);
        btnBottomLeft = findViewById(R.id.btnBottomLeft);
        scaleTextView = findViewById(R.id.scaleTextView);
        coordinateTextView = findViewById(R.id.coordinateTextView);
        bottomLabel = findViewById(R.id.bottomLabel);
        imgAdvertBadge = findViewById(R.id.imgAdvertBadge);
        arrowImage5 = findViewById(R.id.arrowImage5);
        backImage = findViewById(R.id.backImage);
        backIcon = findViewById(R.id.backIcon);
        layoutItemA = findViewById(R.id.layoutItemA);
        layoutItemB = findViewById(R.id.layoutItemB);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        filterLayout = findViewById(R.id.filterLayout);
        bottomBar2 = findViewById(R.id.bottomBar2);
        historyLayout = findViewById(R.id.historyLayout);
        busLayout = findViewById(R.id.busLayout);
        downloadLayout = findViewById(R.id.downloadLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        layoutItemJ = findViewById(R.id.layoutItemJ);
        optionPanel = findViewById(R.id.optionPanel);
        actionPanel = findViewById(R.id.actionPanel);
        feedbackLayout = findViewById(R.id.feedbackLayout);
        overlayLayout2 = findViewById(R.id.overlayLayout2);
        absoluteOverlayLayout = findViewById(R.id.absoluteOverlayLayout);
        // These two lookups are scoped to absoluteOverlayLayout, so only views inside that overlay
        // are found. If the overlay is missing from the layout, this line throws.
        layoutSizeContainer = absoluteOverlayLayout.findViewById(R.id.layoutSizeContainer);
        downIcon = absoluteOverlayLayout.findViewById(R.id.downIcon);
        eventTimeText = findViewById(R.id.eventTimeText);
        fileSizeText = findViewById(R.id.fileSizeText);
        strokeLabel2 = findViewById(R.id.strokeLabel2);
        historyIcon = findViewById(R.id.historyIcon);
        timelinePanel = findViewById(R.id.timelinePanel);
        downloadPanel = findViewById(R.id.downloadPanel);
        dateLayout = findViewById(R.id.dateLayout);
        dateRangeLayout = findViewById(R.id.dateRangeLayout);
        beelineIconView = findViewById(R.id.beelineIconView);
        historyNextIcon = findViewById(R.id.historyNextIcon);
        historyNextIconB = findViewById(R.id.historyNextIconB);
        iconViewE = findViewById(R.id.iconViewE);
        historyToggleIcon = findViewById(R.id.historyToggleIcon);
        dateRangePanel = findViewById(R.id.dateRangePanel);
        gestureLayoutA = findViewById(R.id.gestureLayoutA);
        gestureLayout2 = findViewById(R.id.gestureLayout2);
        dateText = findViewById(R.id.dateText);
        startDateText = findViewById(R.id.startDateText);
        coordText = findViewById(R.id.coordText);
        geHisToolView = findViewById(R.id.geHisToolView);
        arrowImage4 = findViewById(R.id.arrowImage4);
        latText = findViewById(R.id.latText);
        gridToggleImage = findViewById(R.id.gridToggleImage);
        arrowImage1 = findViewById(R.id.arrowImage1);
        zoomPanel = findViewById(R.id.zoomPanel);
        bottomPanel = findViewById(R.id.bottomPanel);
        scaleSeekBar = findViewById(R.id.scaleSeekBar);
        // Progress is reset before the listener is attached. This way the reset does not fire
        // onProgressChanged on this activity.
        scaleSeekBar.setProgress(0);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        arrowImage2 = findViewById(R.id.arrowImage2);
        arrowImage3 = findViewById(R.id.arrowImage3);
        gpsInfoText = findViewById(R.id.gpsInfoText);
        latText = findViewById(R.id.latText);
        altitudeInfoText = findViewById(R.id.altitudeInfoText);
        bottomBar = findViewById(R.id.bottomBar);
        statusText = findViewById(R.id.statusText);
        coordTextB = findViewById(R.id.coordTextB);
        closeButton = findViewById(R.id.closeButton);
        toolbarLayout2 = findViewById(R.id.toolbarLayout2);
        btnRouteEnd = findViewById(R.id.btnRouteEnd);
        actionButton = findViewById(R.id.actionButton);
        webView = findViewById(R.id.webView);
        // Page script reaches JsBridge under the name "interactiveForAndroid". This only works
        // because JavaScript is enabled a few lines below, before anything is loaded.
        webView.addJavascriptInterface(new JsBridge(), "interactiveForAndroid");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages loaded from file URLs may not read other files or other origins through script.
        // File access itself stays on, so the plugin pages can still be loaded.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Only local files under the web plugin folder may be loaded
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                String szPath = request.getUrl().toString();
                if (!szPath.startsWith("file://")) {
                    // A response with null MIME type, encoding and data is returned instead of
                    // calling super. This stops the WebView from fetching any non-file URL on its
                    // own.
                    return new WebResourceResponse(null, null, null);
                }
                // replace removes every occurrence of the scheme text, not just the leading one.
                // What remains is compared as a plain filesystem path string.
                String szFilePath = szPath.replace("file://", "");
                // The allowed prefix is rebuilt from appRootPath on every request. appRootPath
                // must already hold the app's root folder before any page loads, or the check
                // compares against the wrong prefix.
                if (szFilePath.startsWith(appRootPath + "/data/webplugin")) {
                    return super.shouldInterceptRequest(view, request);
                }
                return new WebResourceResponse(null, null, null);
            }
        });
        overlayLayout = findViewById(R.id.overlayLayout);
        wheelView = findViewById(R.id.wheelView);
        // The overlay with the wheel starts out hidden. Only a change of visibility is applied.
        UiHelper.setVisibilityIfChanged(overlayLayout, View.GONE);
        btnCenter = findViewById(R.id.btnCenter);
        compassImage = findViewById(R.id.compassImage);
        menuButton = findViewById(R.id.menuButton);
        btnSettings = findViewById(R.id.btnSettings);
        btnGps = findViewById(R.id.btnGps);
        wheelView.setOnMyWheelMoveListener((id, type, degree, strength) -> {
            // Both offsets are cleared first because every branch adds to them with +=. Without
            // the reset, values would pile up across wheel events.
            cmdFlagsB = 0;
            cmdFlagsA = 0;
            // The strength goes to the native side before the offsets are recomputed. The map
            // refresh at the end then sees both the new speed and the new offsets.
            JNIOm3d.SetModelShowModeSpeed(strength);
            // Split the wheel angle into two offsets, one quadrant at a time
            if (degree <= 90) {
                // Worked example: degree 45 gives A += 50 * 0.5 = 25 and B += 25, and B later
                // becomes -25. Degree 0 gives A = 50 and B = 0. Both fields are ints, so each
                // compound assignment truncates the float result toward zero.
                cmdFlagsA += 50 * (1 - degree / 90f);
                cmdFlagsB += 50 * (degree / 90f);
            } else if (90 < degree && degree <= 180) {
                // The angle is rebased into 0..90 within this quadrant. At degree 180 it becomes
                // 90, so B += 0 and A += -50.
                degree -= 90;
                cmdFlagsB += 50 * (1 - degree / 90f);
                cmdFlagsA += 50 * (-degree / 90f);
            } else if (180 < degree && degree <= 270) {
                // At degree 270 it becomes 90, so A += 0 and B += -50. After the negation below, B
                // ends up as 50.
                degree -= 180;
                cmdFlagsA += 50 * (-(1 - degree / 90f));
                cmdFlagsB += 50 * (-degree / 90f);
            } else if (270 < degree && degree <= 360) {
                // At degree 360 it becomes 90, so B += 0 and A += 50, which matches degree 0 apart
                // from A.
                degree -= 270;
                cmdFlagsB += 50 * (-(1 - degree / 90f));
                cmdFlagsA += 50 * (degree / 90f);
            }
            // B is negated only after the quadrant math, so every branch's sign for B is flipped
            // here. Degree 90 ends with B = -50.
            cmdFlagsB = -cmdFlagsB;
            // The refresh runs after both offsets are final, so the redraw never reads
            // half-updated values.
            oFun.refreshMapView();
        });
    }

    public void onMapRefresh() {
    }

    /**
     * Does nothing unless the native side returns a follow state with a positive zoom level. A
     * level of 0 or below never moves the map.
     */
    public void moveToFollowPosition() {
        VcLatLngLv stLv = JNIOCommon.CheckSetFollowSta();
        if (stLv == null) {
            return;
        }
        if (stLv.iLevel <= 0) {
            return;
        }
        oFun.moveToLatLng(stLv.lng, stLv.lat, stLv.iLevel, false, false);
    }

    public void showFollowBar() {
        UiHelper.setVisibilityIfChanged(addressTextView2, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(infoLayout, View.VISIBLE);
    }

    /**
     * Returns false only when the native check reports 0. Every other code, including the two
     * error codes and any unknown value, returns true, meaning the input was dealt with here.
     */
    boolean handleLatLngResult(byte[] pszPoint) {
        VcLatLngLr stLr = new VcLatLngLr();
        int iRet = JNIOCommon.JudgeGetLatlgnNumber(pszPoint, stLr);
        switch (iRet) {
            case 0:
                return false;
            case 1:
                // Action code 2 stores the point as route point 1 and code 3 as route point 2.
                // Other codes only show the point.
                if (AppUtils.searchType == 2 || AppUtils.searchType == 3) {
                    int routeIdx = (AppUtils.searchType == 3) ? 2 : 1;
                    if (stLr.bRealLl) {
                        // Real coordinates are converted into the map's system before they are
                        // stored. The flag is then cleared, so the dialog and map sign below treat
                        // the point as already converted.
                        MapUtils.realToGoogleLatLng(stLr);
                        stLr.bRealLl = false;
                    }
                    routeSearch.setPointCoords(routeIdx, stLr.lng, stLr.lat, DataUtils.bytesToString(pszPoint));
                }
                oFun.showLatLngDialog(stLr.lng, stLr.lat, 0, getMapType(), stLr.bRealLl, false);
                JNIOMapSrv.SetTmpMapSignAndShowLL2(stLr.lat, stLr.lng, stLr.bRealLl, 0, -1, -1, DataUtils.bytesToString(pszPoint), 1, "", true);
                // The pending action is cleared only after a successful parse. After an error
                // message it stays set, so a later input can still fill the route point.
                AppUtils.searchType = 0;
                break;
            case -1:
                oFun.showMessage(this, null, LangUtil.translate("大陆地区不支持解析WGS84坐标"));
                break;
            case -2:
                oFun.showMessage(this, null, LangUtil.translate("大陆地区不支持解析经纬度"));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * naviStopped is set and the track is hidden even when navigation was not active. The rest
     * runs only once per active session, because naviActive is cleared right after the check.
     */
    public void resetNaviState() {
        AppSettings.naviStopped = true;
        if (AppSettings.mapTrackEnabled) {
            mapController.hide();
        }
        if (!AppSettings.naviActive) return;
        AppSettings.naviActive = false;
        currentGeo = 0;
        gpsFixQuality = 0;
        lLastTime2 = 0;
        UiHelper.setVisibilityIfChanged(imgToolK, View.GONE);
        // When the track is shown and the two flags are not both set, the map always returns to
        // the last position, even if keepMapPosition is set. The method stops after the navigation
        // view is reset.
        if (AppSettings.mapTrackEnabled && !AppUtils.areBothFlagsSet()) {
            AppSettings.followPending = true;
            AppUtils.gotoLastStaPosition(0L);
            resetNavigationView();
            return;
        }
        if (AppUtils.areBothFlagsSet() || AppSettings.followPending || JNIOMapSrv.IsBeelineNaviMode() || AppSettings.routeNaviMode) {
            if (!AppSettings.keepMapPosition) {
                AppUtils.gotoLastStaPosition(0L);
            }
        } else {
            // With no route, beeline or follow state, the map zooms to the follow target only
            // while audio is enabled and the map position is not kept.
            if (!AppUtils.audioEnabled) return;
            if (!AppSettings.keepMapPosition) {
                moveToFollowPosition();
            }
        }
    }
	
	public void initOmapPath() {

		AppLog.info(this, "aldadorMapActivity myCreateInit");
		
		do{

			// Without the storage root the app cannot run, so it exits. Otherwise basePath becomes
			// root + "/omap".
			if (basePath2 == null) {

				exitProgram();
				break;

			}

			basePath = LangUtil.format("%s%s", basePath2, "/omap");

			AppLog.debug(this, "OvOmapPath: " + basePath);

			checkMapDataAndLoad();

		}while(false);

	}
	
	public void updateZoomButtons() {
		// Simple map mode hides the layer and compass buttons; the angle text is always hidden
		// here.
		int btnState = AppSettings.simpleMapMode ? View.GONE : View.VISIBLE;

		UiHelper.setVisibility(btnMapLayer, btnState);
		UiHelper.setVisibility(compassDial, btnState);
		UiHelper.setVisibility(angleText, View.GONE);
		LayoutPositions.applyLayoutForElement(24);
	}

	void confirmExit() {

		String s0 = LangUtil.translate("确定要退出吗？");

		DialogInterface.OnClickListener extraInfo = null;
		String webContent;

		// The track-recording note is added only while a track is being recorded.
		if (JNIOMapSrv.GetRecordTrackFlag() != 0) {

			if (AppSettings.backgroundRecordSupported && AppSettings.backgroundRecordEnabled) {
				webContent = LangUtil.translate("您当前正在记录轨迹（已开启后台记录），退出应用程序将暂停记录。若你只是要切换到后台，使用home键即可。");
			}
			else {
				webContent = LangUtil.translate("您当前正在记录轨迹，退出应用程序将暂停记录。");
			}

		}

		else
			webContent = null;
		

		extraInfo = (dialog, which) -> quitApp(false);
		
		// When quitting would trigger an automatic backup, a third button offers backup first via
		// quitApp(true); the other quit button skips it.
		if (!JNIOMapSrv.IsWillTriggerAutoBak())
		{
			if (webContent != null) webContent = s0 + LangUtil.format("\n%s: %s", LangUtil.translate("注意"), webContent);
			else webContent = s0;

			oFun.showConfirmDialog(this, null, webContent, extraInfo);
		}
		else {

			String s2 = LangUtil.translate("备份并退出");
			String s5 = LangUtil.translate("不备份并退出");

			DialogInterface.OnClickListener infoListener = null;
			
			infoListener = (dialog, which) -> quitApp(true);
			String message = s0 + LangUtil.format("\n%s: %s", LangUtil.translate("注意"), LangUtil.translate("此次操作可触发自动备份"));
			
			if (webContent != null) message = message + LangUtil.format(". %s", webContent);

			oFun.showThreeButtonDialog(this, null, message, infoListener, s2, extraInfo, s5, null, null);

		}

	}

	void exitProgram() {
		
		// The activity is always finished; the process is only shut down, native side first, when
		// skipProgramQuit is false.
		finish();
		
		if (!skipProgramQuit) {

			AppLog.info(this, "aldadorMapActivity MyFinish exit program");
				JNIOMapSrv.ProgramQuit();
				System.exit(0); //正常退出App  
		}
		
	}  

	public void doSearchAround(String poiType, long position) {
		byte[] utf8Bytes = DataUtils.toUtf8Bytes(poiType);
		VcLatLngLr semantic;
		int zoom;
		int mapType;
		long poiKey;
		do {
			boolean caseku = AppSettings.mapTrackEnabled;
			if (caseku) {
				checkNaviState();
			}
			if (handleLatLngResult(utf8Bytes)) {
				AppLog.debug(this, "doSearchAround return by JudgeLnglatAndGoto");
				break;
			}

			// A positive position is a 1-based pick from the suggestion list or an area entry; if
			// it yields an all-zero point, nothing happens.
			if (position > 0) {
				semantic = new VcLatLngLr();
				if (useSearchSuggestion) {
					VcLatLngLv suggestion = JNIOMapLib.GetSearchSuggestionSugg((int) position - 1);
					boolean okku = suggestion != null;
					if (okku) {
								semantic.lat = suggestion.lat;
								semantic.lng = suggestion.lng;
								semantic.iLevel = suggestion.iLevel;
								semantic.bRealLl = false;
					}
				} else {
					JNIOMapSrv.SetCityAreaShape(semantic, position, true, 0, 0);
				}
				if (semantic.lng != 0.0 || semantic.lat != 0.0 || semantic.iLevel != 0) {
					boolean casebool = semantic.bRealLl;
					oFun.gotoLatLng(semantic.lng, semantic.lat, semantic.iLevel, casebool);
					JNIOmClient.RedrawAllMap();
					break;
				}
			} else {
				zoom = getMapLevel();
				mapType = getMapType();
				poiKey = OmCmdCallback.appendCtxNoCmdCallback(7, this);
				// A zero search origin falls back to the current map centre and is kept in
				// AppUtils for later searches.
				if (AppUtils.x == 0 || AppUtils.y == 0) {
					AppUtils.x = getMapX();
					AppUtils.y = getMapY();
				}

				int result = JNIOMapLib.GetSearchClassL(
					AppUtils.searchDistance, utf8Bytes,
					AppUtils.x, AppUtils.y,
					zoom, mapType, poiKey);

				// Results 0 and 100 are ignored; 2 means a result is ready and the first item is
				// shown; any other value waits with a progress display.
				if (result != 0 && result != 100) {
					if (result == 2) {
						SearchClass poiInfo = JNIOMapLib.GetSearchClassResult();
						if (poiInfo != null && poiInfo.nClass > 0) {
							VcLatLng tmp = poiInfo.scu[0].ll;
							int level = poiInfo.iLevel;
							if (tmp.lng == 0 && tmp.lat == 0 && level == 0) {
								String msg = "doSearchAround GetSearchClass == 2, lat, lng, z == 0";
								msg += LangUtil.format(" dist:%d str:%s x:%d y:%d z:%d m:%d", AppUtils.searchDistance, poiType, AppUtils.x, AppUtils.y, zoom, mapType);
								AppLog.warn(getClass().getSimpleName(), msg);
							}
							// The all-zero case is only logged; the map still goes there.
							oFun.gotoLatLng(tmp.lng, tmp.lat, level, false);
							break;
						}
					} else {
						showSearchProgress(poiType);
					}
				}
			}
		} while (false);
	}
	
	void checkMapDataAndLoad() {

		String dataPath = LangUtil.format("%s%s", basePath, "/data");
		String mapPath = LangUtil.format("%s%s", basePath, "/map");
		int locale = LangUtil.getLanguage(this);
		do {

			// Language 0 means none is chosen in the app, so the system language is used.
			if (locale != 0) {

				break;

			}

			locale = LangUtil.getSystemLanguage();

		} while (false);

		JNIOMapSrv.LoadOMapI18NTsResource(DataUtils.toUtf8Bytes(LangUtil.format("%s%s", basePath, "/data")), locale);

		int panicCount = JNIOMapSrvFunc.HandleCorePanicTimes(dataPath, JNIODef.CORE_PANIC_TIMES_OPT_GET);

		do {

			// Two or more failed core starts divert startup; the service is only started when the
			// count is below that.
			if (panicCount >= 2) {

				corePanicDetected = true;

				boolean testFlag = JNIOMapSrvFunc.GetCoreDumpTestValue(dataPath) == 1;
				DialogInterface.OnClickListener listener;

				do {

					if (!testFlag) {

						// A count equal to the fix-mode value means the user asked for mode
						// selection; above it the value is offset, so FIX_MODE_VALUE + 3 reports 3
						// failures.
						if (panicCount == JNIODef.CORE_PANIC_TIMES_OPT_FIX_MODE_VALUE) {

							currentMapName = LangUtil.translate("主动进入模式选择");
							break;
						}
						else if (panicCount > JNIODef.CORE_PANIC_TIMES_OPT_FIX_MODE_VALUE) {
							panicCount -= JNIODef.CORE_PANIC_TIMES_OPT_FIX_MODE_VALUE;
						}

						currentMapName = LangUtil.formatIndexed(LangUtil.translate("检测到你已经%1次无法正常进入奥维互动地图主程序,自动进入模式选择以便你可以在维护模式中解决数据异常问题!"), panicCount);

						break;
					}
					
					// Both choices continue to checkBootDelete; the second first deletes the map
					// cache.
					listener = (dialog, which) -> checkBootDelete();
					DialogInterface.OnClickListener listener2 = (dialog, which) -> {
						JNIOCommon.DelAllDataFile(dataPath, mapPath, JNIODef.DEL_ALL_DATA_FLAG_CACHE_MAP);
						checkBootDelete();
					};

					oFun.showTwoButtonDialog(this, null, LangUtil.translate("检测到您上次未能正常加载地图数据！\n出现这种情况有可能是地图缓存文件损坏，你可以选择删除该文件（地图缓存文件是你在看地图时产生的临时数据，删除它不影响其他数据）\n您可以先忽略该警告，若还是无法加载，下次再选择删除地图缓冲文件。"),
							listener, LangUtil.translate("忽略"), listener2, LangUtil.translate("删除地图缓存"));

					return;

				} while (false);
				
				Bundle data = new Bundle();

				data.putString("strCfgPath", dataPath);
				data.putString("strMapPath", mapPath);
				data.putString("strModeSltInfo", currentMapName);

				// Mode selection returns with request code 15, and startup waits for that result.
				UiHelper.startActivityForResult(this, ModeSltActivity.class, 15, data);

				return;

			}

		} while (false);

		startServiceAndWait();

	}

	void shiftObject(int x, int y, boolean useOffset) {

		int z = getMapLevel();
		int mapType = getMapType();
		int objIndex = JNIOMapSrv.GetIdObjShift();

		if (AppSettings.trackTouchPoint) {

			// A (0, 0) point stands for "no touch position", so the centre of the gesture view on
			// screen is used instead.
			if (x == 0 && y == 0) {

				int[] location = new int[2];

				gestureView.getLocationOnScreen(location);

				x = gestureView.getWidth() / 2 + location[0];
				y = gestureView.getHeight() / 2 + location[1];

			}

			lastSatelliteMode = x;
			cacheVersion = y;
		}

		
		// In 3D mode the renderer maps the screen point directly; with no renderer or no hit the
		// whole shift is skipped.
		if (JNIOMapSrv.Is3DMode()) {
			Map3dRenderer renderer = MapAccess.getRenderer();
			if (renderer == null) return;
			
			LatLng ll = renderer.screenToMapPoint(x, y);
			if (ll == null) return;
			
			lastActionTime = (long)ll.lat;
			lStartTime = (long)ll.lng;
		}

		else {


			PointF coord;

			double screenX = x;
			double screenY = y;

			do {

				// Tilt correction only applies with a non-zero tilt and not in simple mode unless
				// tracking is on; otherwise the raw screen point is used.
				if ((AppSettings.simpleMapMode && !AppSettings.mapTrackEnabled) || AppSettings.mapTiltAngle == 0) {
					break;
				}

				coord = new PointF(mapView.viewWidth / 2f, mapView.viewHeight / 2f);

				VcPoint centerTmp = new VcPoint();

				centerTmp.x = (int)coord.x;
				// The offset routine works with y growing upwards, so the centre and the touch y
				// are passed negated and the returned y offset is subtracted again.
				centerTmp.y = (int)-coord.y;

				int[] offsetX = new int[1];
				int[] offsetY = new int[1];

				// The tilted view shifts the touch point; map it back onto the flat 2D view.
				JNIOMapSrvFunc.GetMapXyOffsetIn2D(screenX, -y, 1.0, AppSettings.mapTiltAngle, centerTmp, offsetX, offsetY);
				screenX = mapView.viewWidth / 2f + offsetX[0];
				screenY = mapView.viewHeight / 2f - offsetY[0];

			} while (false);

			// Offset of the touch from the view centre in screen pixels, divided by the total
			// scale to get map pixels. Example: width 1000, x 600, scale 2 gives deltaX -100, so
			// the map x becomes getMapX() + 50.
			double deltaX = mapView.viewWidth / 2f - screenX;
			double deltaY = mapView.viewHeight / 2f - screenY;
			double scaleFactor = mapView.getTotalScale();

			lastActionTime = (long)(getMapX() - deltaX / scaleFactor);
			lStartTime = (long)(getMapY() - deltaY / scaleFactor);

		}

		do {

			// With a tilted view the shift is begun once on the first corrected point, then
			// shiftNeedsBegin is cleared so later calls move the object instead.
			if ((AppSettings.simpleMapMode && !AppSettings.mapTrackEnabled) || AppSettings.mapTiltAngle == 0 || !shiftNeedsBegin) {
				break;
			}

			JNIOMapSrv.ResetSltShapePoint(true);
			JNIOMapSrv.BeginShiftObjMapObj(objIndex, lastActionTime, lStartTime, z, mapType);
			shiftNeedsBegin = false;

		} while (false);
		

		do {

			// useOffset starts a new shift at the point; a non-zero objIndex continues one;
			// otherwise a non-zero lastUpdateTime2 edits the hot object's point.
			if (useOffset) {
				JNIOMapSrv.ResetSltShapePoint(true);
				JNIOMapSrv.BeginShiftObjMapObj(objIndex, lastActionTime, lStartTime, z, mapType);
				break;
			}

			if (objIndex != 0) {

				// The flag is 1 for a related move (在地图上移动关联对象, the 经纬度 page's related move).
				JNIOMapSrv.DoShiftObjMapObj(objIndex, lastActionTime, lStartTime, z, mapType, shiftRelateFlag);
				break;
			}

			if (lastUpdateTime2 != 0) {

				int hotObjType = JNIODef.GET_HOTID_OBJECT_TYPE();
				int hotObjIndex = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
				int internalIndex = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();
				boolean isHitCtrlPoint = JNIODef.HOTID_IS_HIT_CTRL_PT();
				boolean isDirStart = JNIODef.HOTID_IS_DIR_START();
				boolean isDirEnd = JNIODef.HOTID_IS_DIR_END();
				boolean isDirectionVia = JNIODef.HOTID_IS_DIR_VIA();

				VcLatLngAlt latLngAlt = new VcLatLngAlt();

				// -30584.0 stands for an unknown altitude
				double altValue = -30584.0;

				boolean hasAltitudeValue = JNIOMapSrv.IsMapObjHasAltitude(hotObjIndex, 8) ||
						JNIOMapSrv.IsMapObjHasAltitude(hotObjIndex, 13);

				if (hasAltitudeValue) {

					altValue = JNIOMapSrv.GetAltituteValue(lastActionTime, lStartTime, z, mapType, 1);

					// A model hit overrides both the altitude and the position, which is
					// re-projected at level 28, so z must change with it.
					if (JNIOMapSrv.GetModelHitSta(x, y, latLngAlt)) {

						altValue = latLngAlt.alt;

						VcPoint64 tPoint = JNIOMapSrv.LngLatToMapPixel(latLngAlt.lng, latLngAlt.lat, 28, mapType, latLngAlt.bRealLl != 0);
						
						lastActionTime = tPoint.x;
						lStartTime = tPoint.y;
						z = 28;
					}
				}

				if (hotObjType == JNIODef.HOTID_TRACK_OBJECT()) {
					boolean flagMerge = JNIOMapSrv.IsObjMapTrackPointCanMerge(hotObjIndex, internalIndex);
					int isMerge = flagMerge ? 1 : 0;

					if (isHitCtrlPoint) {

						JNIOMapSrv.SetObjMapTrackCtrlPoint(hotObjIndex, internalIndex, lastActionTime, lStartTime, z, mapType);

					}

					else {

						JNIOMapSrv.SetObjMapTrackPoint(hotObjIndex, internalIndex, lastActionTime, lStartTime, z, mapType, altValue, isMerge, 2);
					}

				}

				else if (hotObjType == JNIODef.HOTID_SHAPE_OBJECT()) {

					JNIOMapSrv.SetObjMapShapePoint(hotObjIndex, internalIndex, lastActionTime, lStartTime, z, mapType, altValue, 0, oFun.getAdsorbFactor(AppSettings.adsorbSetting), 2);
				}

				else if (hotObjType ==  JNIODef.HOTID_SIGN_OBJECT()) {

					JNIOMapSrv.SetObjMapSignStaExt(hotObjIndex, lastActionTime, lStartTime, z, mapType, altValue, AppSettings.shiftSnapMode);
				}
				else if (hotObjType == JNIODef.HOTID_DIR_START_END()) {

					VcLatLng vcLatLng = JNIOMapSrv.MapPixelToLngLat(lastActionTime, lStartTime, z, mapType);
					
					String sLatLng;

					// Start and end go to direction slots 1 and 2; the text for the route panel is
					// written as "lng,lat".
					if (isDirStart) {

						JNIOMapLib.SetMapDirectionsPoint(1, vcLatLng.lat, vcLatLng.lng, z, mapType, false);
						sLatLng = LangUtil.format("%f,%f", vcLatLng.lng, vcLatLng.lat);
						routeSearch.setPointCoords(1, vcLatLng.lng, vcLatLng.lat, sLatLng);
					}

					else if (isDirEnd) {

						JNIOMapLib.SetMapDirectionsPoint(2, vcLatLng.lat, vcLatLng.lng, z, mapType, false);
						sLatLng = LangUtil.format("%f,%f", vcLatLng.lng, vcLatLng.lat);
						routeSearch.setPointCoords(2, vcLatLng.lng, vcLatLng.lat, sLatLng);
					}
					else if (isDirectionVia) {

						JNIOMapLib.SetMapDirectionsVia(hotObjIndex, vcLatLng.lat, vcLatLng.lng, z, mapType, false);
					}

				}

			}


		} while (false);

	}
	
	void showRestartDialog(String content) {
		
		DialogInterface.OnClickListener confirmListener = (dialog, which) -> {
				dialog.dismiss();
	            quitApp(false);
		};
		
		content = LangUtil.translate("操作成功，按确定关闭程序，然后手动重新运行本程序");
		
		oFun.showMessageDialog(this, null, content, confirmListener);
	}
	
	void onLocationChanged(GeoPoint newLocation) {
        boolean sendMyStatusFlag = AppSettings.sendMyStatus;
        boolean useRealLl = false;
        double lng = newLocation.lng;
        double lat = newLocation.lat;

        double radius = newLocation.accuracy;
        double angle = newLocation.bearing;
        double alt = newLocation.hasAltitude ? newLocation.altitude : 0;
        int timeSec = (int)(newLocation.time / 1000);

        do {

            // This feature bit turns off all location handling.
            if ((AppUtils.featureFlags & 0x80000) != 0) {
                break;
            }

            if (mapView == null) {
                break;
            }
            
            useRealLl = true;

            if (newLocation.provider != null) {

                // GPS and external-device fixes are passed without real-coordinate conversion and
                // with a fixed 5 m radius; network fixes get time 0.
                if (newLocation.provider.equals("gps") ||
                        newLocation.provider.equals("ext_dev_provider")) {
                    useRealLl = false;
                    radius = 5;
                }
                else if (newLocation.provider.equals("network")) {
                    timeSec = 0;
                }
                else {

                    // For other or unnamed providers, time 0 means no real-coordinate conversion,
                    // and a radius of 500 m or more zeroes the time.
                    if (timeSec == 0) {
                        useRealLl = false;
                    }
                    else if (radius >= 500) {
                        timeSec = 0;
                    }

                }
            }
            else {

                if (timeSec == 0) {
                    useRealLl = false;
                }
                else if (radius >= 500) {
                    timeSec = 0;
                }

            }

            VcLatLng ll = new VcLatLng(lat, lng);

            // A latitude or longitude of exactly 0 is treated as a failed fix and nothing is
            // updated.
            if (ll.lng == 0 || ll.lat == 0) {

                oFun.showToast(this, LangUtil.translate("定位失败"));
                break;

            }
            // Real coordinates are converted in place before setMePosition, so the flag passed
            // along must match the conversion.
            if (useRealLl) {
                JNIOCommon.RealLlToGoogleL(ll);
            }
            
            // A locate request (startLocation) centres the map on this fix, as following does.
            setMePosition(ll.lng, ll.lat, radius, angle, timeSec, alt, useRealLl,
                    AppSettings.followMyPos && SystemClock.uptimeMillis() >= followReturnTime || AppSettings.locationRequested);
            AppSettings.locationRequested = false;
            
            updateCompass();
            showCurrentLocation();

            // Follow-zoom only runs when neither zoom-to-me nor a locked centre already moves the
            // map.
            if (!AppSettings.followMyPos && !AppSettings.lockMapCenter && AppUtils.audioEnabled) {
                moveToFollowPosition();
            }

            if (sendMyStatusFlag) {

                JNIOMapLib.SendMySta();

            }

        } while (false);
	}
	
	public int getLocationStatus() {

        LocationProvider provider = AppSettings.locationSource;

        if (provider != null) {

            // The -2, -3 and -4 codes from requestOnce only show a toast; the method always
            // returns -1 whatever the result.
            int flag = provider.requestOnce(1);

            if (flag == -2) {
                oFun.showToast(this, LangUtil.translate("正在通过网络获取位置信息"));
            }
            else if (flag == -3) {

                oFun.showToast(this, LangUtil.translate("获取不到GPS信息"));

            }
            else if (flag == -4) {
                oFun.showToast(this, LangUtil.translate("设备无位置信息"));
            }
        }

        return -1;
	}
	
	public void doSearchQuery(String content) {
		if (content == null)
			return;
		
        if (AppSettings.mapTrackEnabled) {
            checkNaviState();
        }
        
        AppLog.debug(this, "doSearchQuery begin ... Content:" + content);
        
		byte[] contentBytes = DataUtils.toUtf8Bytes(content);
        // Share links must carry both lat and lng; a bad number ends the call silently. The level
        // is raised to at least 15, and a non-zero r is passed as the real-coordinate flag.
        if (content.startsWith("http://maps.example/sharemarker.asp")) {
        	Uri uri = Uri.parse(content);
        	if (uri != null) {
	        	String latStr = uri.getQueryParameter("lat");
	        	String lngStr = uri.getQueryParameter("lng");
	        	String zStr = uri.getQueryParameter("r");
	        	
	        	if (latStr != null && lngStr != null) {
	        		
	        		double lng, lat;

	        		int z;
	        		
	        		try {
	        			lat = Double.parseDouble(latStr);
	        			lng = Double.parseDouble(lngStr);
	        			z = zStr != null ? Integer.parseInt(zStr) : 0;
        			} catch (Exception e) {
        				return;
        			}
	        		
	        		int level = getMapLevel();
	        		level = level < 15 ? 15 : level;
	        		
	        		oFun.gotoPosition(lng, lat, level, z != 0, true);
	        	}
        	}
        }
        else if (content.startsWith("http://maps.example/sharepolyline.asp")) {
        	
        	Uri uri = Uri.parse(content);

        	if (uri != null) {
        		
	        	String pathStr = uri.getQueryParameter("path");
	        	if (pathStr != null) {
	        		
	        		int z = getMapLevel();
	        		int mapType = getMapType();
	        		
	        		// The temporary object is cleared first so the decoded polyline replaces any
	        		// earlier one.
	        		JNIOMapLib.ResetTmpObject();
	        		
	        		if (JNIOCommon.PolylineDecodeMapTrack(DataUtils.toUtf8Bytes(pathStr), mapType, z) > 0) {
	        			boolean isMapTypeReal = JNIOMapSrv.IsMapTypeIsReal();
	        			VcLatLngLv vcLatLngLv = new VcLatLngLv();

	        			if (JNIOMapSrv.GetObjItemLlGo(213, vcLatLngLv, isMapTypeReal) > 0) {
	        				oFun.gotoLatLngLv(vcLatLngLv, isMapTypeReal);
	        			}
	        		}
	        	}
        		
        	}
        }
        else {

        	// 判断输入经纬度并转GOTO
			if (!handleLatLngResult(contentBytes)) {
				showSearchResultWaitDialog(content, false);
			}

            AppLog.debug(this, "doSearchQuery end ... ");
        }
	}

	void checkBootDelete() {
		// The stored preference decides whether the data-delete button is shown before the service
		// starts.
		if (AppSettings.getPrefBoolean(this, "KEY_SHOW_BOOT_DEL_BTN", false))
			showDeleteDataButton();
		else
			startServiceAndWait();
	}
	
	/**
	 * Deletes the current hot object, or one point of it, after the user confirms. If point
	 * editing is locked or deletion is off, it only shows the hint that the centre button can be
	 * dragged.
	 */
	void deleteSelectedObject() {
	    DialogInterface.OnClickListener clickListener =
	            (dialog, which) -> {
					deleteHotObject();
					resetIdObjState();
				};
	    String message;
	    int nObjIdTmp = JNIOMapSrv.GetIdObjShift();
	    int nPointIndex = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();
	    // A nonzero shifted object id means a whole object is selected. Zero means a single point
	    // is selected.
	    if (nObjIdTmp != 0)
	        message = LangUtil.translate("确定要删除此对象吗？");
	    else
	        message = LangUtil.translate("确定要删除该点吗？");

	    message += LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动"));
	    
	    // Only the shape, track and route via-point branches return early. Every other object type
	    // falls through to the plain confirm dialog below.
	    if(!AppSettings.pointEditLocked && (AppSettings.pointDeleteEnabled))
	    {
	        int nObjShift = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
	        int t = JNIODef.GET_HOTID_OBJECT_TYPE();
	        int it = JNIODef.GET_HOTID_OBJECT_INTERNAL_TYPE();
	        if (t == JNIODef.HOTID_SHAPE_OBJECT()) //多边形对象
			{
	            // If the shape cannot be fetched, the method returns without showing anything.
	            VcMapShape vcMapShape = JNIOMapSrv.GetObjMapShape(nObjShift, true, null, false);
	            if(vcMapShape != null){
		            // A shape with 3 or fewer points gets only the drag hint as a toast, and no
		            // point is removed.
		            if(vcMapShape.nMtp <= 3)
					{
		                message = LangUtil.format("%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动"));
			        	oFun.showToast(this, message);
			            return;
		       		}
	            }
				else
				{
	            	return;
	            }
	        }
			else if (t == JNIODef.HOTID_TRACK_OBJECT())
			{
        		DialogInterface.OnClickListener trackDialogListener;
        		boolean bSplitEnable = false;

	            // Selecting the arc control of a track point deletes its bulge, not the point, so
	            // it gets its own message and is never offered a split.
	            if (it == JNIODef.HOTID_ITYPE_TRACK_ARC_CTRL()) //轨迹点弧度
				{
                    message = LangUtil.translate("确认要删除该轨迹点凸度吗？");
                    message += LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动调整凸度"));
                }
	            else
	            {
	            	// Splitting is offered only when the track can split at this point, is not in
	            	// the comp favourite tree, and is not a temporary object.
	            	if(JNIOMapSrv.IsObjMapTrackCanSplit(nObjShift, nPointIndex, true) &&
	            		!JNIOMapSrv.IsObjItemFromCompFavoriteTree(nObjShift, true) && !JNIODef.IS_TMP_OBJID(nObjShift))
	            		bSplitEnable = true;
	            }

	            if(bSplitEnable)
	            {
	            	trackDialogListener = (dialog, id) -> {
						// The hot object index is read again when the button is pressed, not taken
						// from the value read above. A result of 0 or less counts as failure.
						int r = JNIOMapSrv.SplitObjMapTrackPoint(JNIODef.GET_HOTID_OBJECT_INDEX_NEW(), nPointIndex, true);
						if(r <= 0)
							oFun.showOperationFailed(this, null, null, false);
						else
						{
                    		if(JNIODef.IS_TMP_OBJID(compObjId))
                    			JNICompFavo.SetObjChange(compObjId, true);
	                	}
						resetIdObjState();
					};

					// Three-button dialog: the first button deletes the point through the shared
					// listener, the second splits the track.
					oFun.showThreeButtonDialog(this, null, LangUtil.translate("确认要删除或拆分该轨迹点吗？")+LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动")), clickListener, LangUtil.translate("删除轨迹点"), trackDialogListener, LangUtil.translate("拆分轨迹"), null, null);
	            	return;
	            }
	            
	    	}else if (t == JNIODef.HOTID_DIR_START_END()) //导航途经点
			{
	    		oFun.showTwoButtonDialog(this, null, LangUtil.translate("确认要删除该途径点吗？")+LangUtil.format("\n%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动")), (dialog, id) -> {
					// Removing a via point changes the route, so the route is searched again
					// before the selection is reset.
					JNIOMapLib.DelMapDirectionsVia(JNIODef.GET_HOTID_OBJECT_INDEX_NEW(), getStartIndex(), getMapType());
					searchRoute(false);	
					resetIdObjState();
				}, LangUtil.translate("删除途经点"), null, null);

	    		return;
	    	}
	    
	    	oFun.showConfirmDialog(this, null, message, clickListener);
	    	return;
	    }

	    oFun.showMessageDialog(this, null, LangUtil.format("%s: %s", LangUtil.translate("提示"), LangUtil.translate("中心按钮可拖动")));
	}
	
	/**
	 * Recomputes the visibility of the top bar, tool panels, flight assistant, battery icon and
	 * zoom controls from the domain flags and the settings.
	 */
	public void updateViewVisibility() {

	    int topActionVisibility;
	    if (AppSettings.forwardMode && (AppUtils.featureFlags == 1 || AppUtils.areBothFlagsSet()))
	        topActionVisibility = View.GONE;
	    else
	        topActionVisibility = View.VISIBLE;

	    int domainBitmask = AppUtils.featureFlags;
	    int historyVisibility = View.GONE;
	    int filterVisibility = View.GONE;
	    int downloadVisibility = View.GONE;
	    int cameraVisibility = View.GONE;
	    int telescopeVisibility = View.GONE;
	    int busVisibility = View.GONE;
	    int audioVisibility = View.GONE;
	    int bottomSheetVisibility = View.GONE;

	    // At most one tool panel is shown, chosen by the domain flags
	    if (domainBitmask > 65535) {
	        if (AppUtils.areBothFlagsSet()) {
	            historyVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x40000) != 0) {
	            busVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x80000) != 0) {
	            downloadVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x100000) != 0) {
	            // The bottom sheet takes the top bar's place, so the top bar is hidden.
	            bottomSheetVisibility = View.VISIBLE;
	            topActionVisibility = View.GONE;
	        } else if ((domainBitmask & 0x200000) != 0) {
	            cameraVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x800000) != 0) {
	            telescopeVisibility = View.VISIBLE;
	        } else if ((domainBitmask & 0x1000000) != 0) {
	            audioVisibility = View.VISIBLE;
	        }
	    } else if ((domainBitmask & 6) != 0) {
	        filterVisibility = View.VISIBLE;
	    }

	    UiHelper.setVisibilityIfChanged(filterLayout, filterVisibility);

	    // When no panel is showing, the flight assistant follows the top bar. In forward mode, or
	    // with layout mode 1 shown, it stays visible instead.
	    if (filterVisibility != View.VISIBLE && downloadVisibility != View.VISIBLE && historyVisibility != View.VISIBLE
	            && cameraVisibility != View.VISIBLE && telescopeVisibility != View.VISIBLE
	            && busVisibility != View.VISIBLE && audioVisibility != View.VISIBLE) {
	        int flightAssistantVisibility = !AppSettings.forwardMode && (!AppSettings.showChangeLayoutView || AppSettings.layoutMode != 1)
	                ? topActionVisibility : View.VISIBLE;
	        UiHelper.setVisibilityIfChanged(flightAssistantLayout, JNIOMapSrv.IsVip() && AppSettings.showCompassTool && !AppSettings.toolbarHidden
	                && UiHelper.isShownOnScreen(bottomToolLayout) ? flightAssistantVisibility : View.INVISIBLE);
	    } else {
	        UiHelper.setVisibilityIfChanged(flightAssistantLayout, JNIOMapSrv.IsVip() && AppSettings.showCompassTool && !AppSettings.toolbarHidden
	                && UiHelper.isShownOnScreen(bottomToolLayout) ? View.GONE : View.INVISIBLE);
	        // Any visible panel also hides the top bar.
	        topActionVisibility = View.GONE;
	    }

	    LayoutPositions.applyLayoutForElement(24);

	    if (AppSettings.showChangeLayoutView && AppSettings.layoutMode == 1)
	        topActionVisibility = View.GONE;
	    // The layout-mode override must run before this call, or the top bar would be shown with
	    // layout mode 1.
	    UiHelper.setVisibilityIfChanged(topActionLayout, topActionVisibility);

	    routeSearch.updateModeViews();

	    UiHelper.setVisibilityIfChanged(historyLayout, historyVisibility);
	    if (historyVisibility == View.VISIBLE) {
	        naviInfoPanel.updateLayoutForOrientation();
	    }
	    UiHelper.setVisibilityIfChanged(busLayout, busVisibility);
	    UiHelper.setVisibilityIfChanged(downloadLayout, downloadVisibility);
	    if (historyVisibility == View.VISIBLE) {
	        trackPlayerPanel.adjustLayout();
	    }
	    UiHelper.setVisibilityIfChanged(bottomSheetLayout, bottomSheetVisibility);
	    UiHelper.setVisibilityIfChanged(designButtonBar.anchorView, AppSettings.designToolbarOn ? View.VISIBLE : View.GONE);
	    UiHelper.setVisibilityIfChanged(trackReplayPanel.panel, cameraVisibility);
	    UiHelper.setVisibilityIfChanged(playbackPanel.panelView, telescopeVisibility);
	    UiHelper.setVisibilityIfChanged(audioRecorder.contentLayout, audioVisibility);

	    // Check combined visibility states
	    boolean bTopVisible = UiHelper.isVisible(topActionLayout);
	    boolean bTelescopeVisible = UiHelper.isVisible(playbackPanel.panelView);
	    boolean bCameraVisible = UiHelper.isVisible(trackReplayPanel.panel);
	    boolean bBottomSheetVisible = UiHelper.isVisible(bottomSheetLayout);
	    boolean bDownloadVisible = UiHelper.isVisible(downloadLayout);
	    boolean bBusVisible = UiHelper.isVisible(busLayout);
	    boolean bFilterVisible = UiHelper.isVisible(filterLayout);
	    boolean bAudioVisible = UiHelper.isVisible(audioRecorder.contentLayout);
	    boolean bHistoryVisible = UiHelper.isVisible(historyLayout);

	    if (!AppSettings.canShowFullScreenButton) {
	        if (!bTopVisible && !bCameraVisible && !bBottomSheetVisible && !bDownloadVisible && !bBusVisible
	                && !bFilterVisible && !bTelescopeVisible && !bAudioVisible) {
	            if (!AppSettings.toolbarHidden) {
	                UiHelper.setVisibilityIfChanged(batteryIcon, View.VISIBLE);
	            }
	        } else if (!bCameraVisible && !bBottomSheetVisible && !bDownloadVisible && !bFilterVisible
	                && !bAudioVisible && !bTelescopeVisible) {
	            if (AppSettings.batteryIconAlwaysShown && !AppSettings.toolbarHidden) {
	                UiHelper.setVisibilityIfChanged(batteryIcon, View.VISIBLE);
	            }
	        } else {
	            UiHelper.setVisibilityIfChanged(batteryIcon, View.GONE);
	        }
	    }

	    // Update zoom controls visibility
	    if (topActionVisibility == View.GONE && (bCameraVisible || bTelescopeVisible || bHistoryVisible)) {
	        showZoomControls(false);
	        setZoomButtonsVisible(false);
	    } else {
	        showZoomControls(AppSettings.show3dPanelElev && JNIOMapSrv.Is3DFullMode());
	        setZoomButtonsVisible(AppSettings.show3dZoomButtons && JNIOMapSrv.Is3DMode());
	    }

	    designButtonBar.restoreSelection();
	}


	/**
	 * Returns true when the URI was consumed, including links it deliberately ignores. Returns
	 * false only for a null URI, a missing scheme or path, or an unhandled scheme.
	 */
	boolean handleExternalUri(Uri uri){
		if(uri == null)return false;
		
		// An empty URI string triggers the storage-permission flow instead of an import.
		if(uri.toString().isEmpty())
		{
			if(oFun.checkStoragePermission(this, null, true))
				return true;
			if(AppSettings.neverUseReadWrite)
			{
				
		    	String p1 = LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("读写手机存储"));
		    	oFun.showPermissionDeniedDialog(this, p1, LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
		    	return true;
	        }

	    	oFun.showTwoButtonDialog(this, null, LangUtil.translate("没有读写手机存储权限,请申请权限后再尝试导入"), null, LangUtil.translate("关闭"), (dialog, which) -> {
				// From Android 11 (API 30) on, the request button does nothing.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
					return;
				oFun.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 23003);				
			}, LangUtil.translate("申请"));
	    	
			return true;
		}

		String strProtocol = uri.getScheme();
		String strHost = uri.getHost();
		String strPath = uri.getPath();
		
		if(strProtocol == null)return false;
		// geo URIs are opaque, and Uri.getPath() returns null for them. That is why they are
		// handled before the null-path check.
		if(strProtocol.equals("geo")){
			String strUrl = uri.toString();
			VcLatLng pos = MapFunctions.parseGeoUri(strUrl);
			
			if(pos == null)return true;
			
			String strZoom = MapFunctions.getQueryParam(strUrl, "z");
			String strTxt = MapFunctions.getQueryParam(strUrl, "q");

			int zoom = (strZoom != null)?JNIOCommon.atoi(strZoom):0;
			// Zoom levels outside 0..23 fall back to 0. For example, z=25 or z=-1 both become 0.
			if(zoom < 0 || zoom > 23)zoom = 0;
			
			// With a q label, a temporary marker is placed and the map is moved to it. Without
			// one, the map just moves.
			if(strTxt != null && !strTxt.isEmpty()){
				JNIOMapSrv.SetTmpMapSignAndShowLL2(pos.lat, pos.lng, true, 0, -1, -1, strTxt, 1, "", true);
				oFun.moveMapToLatLng(pos.lng, pos.lat, zoom, true, false);
			}else {
				oFun.moveMapToLatLng(pos.lng, pos.lat, zoom, true, true);
			}
			
			
		}else if(strPath == null){
			return false;
		}else if(strProtocol.equals("http") || strProtocol.equals("gpsov")){
			// Links to any other host are swallowed, returning true without action.
			if(strHost == null || !strHost.equals("mapshare.example"))return true;
			if(strPath.equals("/mapsign") || strPath.equals("/sharemarker.asp")){
				String strLat = uri.getQueryParameter("lat");
				String strLng = uri.getQueryParameter("lng");
				String strRound = uri.getQueryParameter("r");
				String strM = uri.getQueryParameter("level");
				String strImgID = uri.getQueryParameter("img");
				String strName = uri.getQueryParameter("name");
				String strComment = uri.getQueryParameter("comment");
				
				if(strLat==null || strLat.isEmpty() ||
				strLng==null || strLng.isEmpty())
					return true;
				
				double lng = JNIOCommon.atof(strLng);
				double lat = JNIOCommon.atof(strLat);
				boolean bRound = false;
				int level = 0,nImgID = 0;
				if(strRound!=null && !strRound.isEmpty() && JNIOCommon.atoi(strRound) != 0)
					bRound = true;
				
				if(strM != null && !strM.isEmpty())
					level = JNIOCommon.atoi(strM);
				if(strImgID != null && !strImgID.isEmpty())
					nImgID = JNIOCommon.atoi(strImgID);
				// Name and comment arrive encoded for hbase64_decode_new. With no name, a label
				// built from the coordinates is used.
				if(strName != null)
					strName = JNIOCommon.hbase64_decode_new(strName);
				else strName = JNIOMapSrv.GetMapSignLlTxt(lat,lng,bRound);
				if(strComment != null)
					strComment = JNIOCommon.hbase64_decode_new(strComment);
				else strComment = null;
				
				// An img value of 0 or less uses the default marker icon.
				JNIOMapSrv.SetTmpMapSignAndShowLL2(lat, lng, bRound, 0, -1, nImgID > 0 ? nImgID : IntConstants.defaultMarkerIcon, strName, 1, strComment, true);
				oFun.moveMapToLatLng(lng, lat, level, bRound, false);
				

			}else if(strPath.equals("/maptrack") || strPath.equals("/sharepolyline.asp")){//map path
				
				String strPath2 = uri.getQueryParameter("path");
				if(strPath2 != null && !strPath2.isEmpty()){
    				int iStartIndex = getStartIndex();
                    int iMapType = getMapType();
    				// The temporary object is cleared before decoding. If nothing decodes, the
    				// method returns without moving the map.
    				JNIOMapLib.ResetTmpObject();
    				if(JNIOCommon.PolylineDecodeMapTrack(DataUtils.stringToBytes(strPath2),iMapType,iStartIndex)<=0)
    					return true;
                	boolean bIsRealMap = JNIOMapSrv.IsMapTypeIsReal();
                	VcLatLngLv v = new VcLatLngLv();
                	if(JNIOMapSrv.GetObjItemLlGo(213, v, bIsRealMap) > 0)
                		oFun.moveMapToLatLngLv(v, bIsRealMap);
    			}
				
			}
				
		}else if(strProtocol.equals("file") || strProtocol.equals("content")){
			String strFilePath;

			// content URIs must be resolved to a file path. If that fails, the link counts as
			// handled.
			if(strProtocol.equals("content"))
				strFilePath = DataUtils.resolveFilePath(this, uri);
			else
				strFilePath = strPath;
			
			if(strFilePath == null)return true;
			
			JNIOCommon.GetPathFileName(strFilePath);
			
            externalPending = true;

            // Item 0 imports the file, item 1 copies it into the app's folder
            DialogInterface.OnClickListener clickListener =
                    (dialog, which) -> {
						StringCallback cbSave = (path) -> {
							String strTmpPath = oFun.getAppFilePath(LangUtil.format("%s%s","incoming/",JNIOCommon.GetPathFileName(path)));
                    		// A file already stored at the target path under basePath is not
                    		// copied onto itself. Its location is only reported.
                    		if(path.equals(strTmpPath) && path.contains(basePath)){
                    			oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("文件已保存至%1"), strTmpPath));
                    			return;
                    		}
                            if(!oFun.copyFile(path, strTmpPath)){
                                oFun.showToast(this, LangUtil.translate("保存失败"));
                                return;
                            }
                            oFun.showMessageDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("文件已保存至%1"), strTmpPath));
                            // The temporary atmp folder is removed only after a successful copy.
                            oFun.deleteFileOrDir(new File(oFun.getStoragePath(this, "/omap/atmp")));
						};

						StringCallback cbOpen = (path) -> {
							Bundle b = new Bundle();

							b.putString("strFilePath", path);

							UiHelper.startActivityForDefaultResult(this, KmlExportActivity.class, b);
						};

						// The callback matching the choice is passed along. A null path means
						// nothing more happens here.
						String path = oFun.prepareImportFile(this, strFilePath, which == 1 ? cbSave : cbOpen);
						switch (which) {
							case 0:
								if(path != null)cbOpen.onString(path);
								break;
							case 1:
								if(path != null)cbSave.onString(path);
								break;
                        }

            		};

			String[] items = new String[] {LangUtil.translate("导入"), LangUtil.translate("保存到奥维目录")};

			oFun.showListDialog(this, items, null, 17, -1, clickListener, null);

		}else{
			return false;
		}
		
        return true;
	}

    /**
     * Picks the storage directory in dirInUse and then calls continueCreate. When a dialog is
     * shown, the method returns right away and the dialog's button callback calls continueCreate
     * later, so creation goes on once per path only after the user answers. The activity finishes
     * instead if no usable directory is left.
     */
    public void createWithCheckPath() {
        AppLog.trace(this, "aldadorMapActivity myCreateWithCheckPath");
        privatePath = StorageHelper.getPrivatePath(this);
        appDir = oFun.appDir(this);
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
            finish();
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
                    quitApp(false);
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
            finish();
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
        applyToolbarColors();
        boolean panelStyleChanged;
        // Backgrounds and icons are reloaded only when forced or when the panel style flips.
        if (!force && darkPanelStyle == darkPanel) {
            panelStyleChanged = false;
        } else {
            routePanel.panel.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            naviInfoPanel.slidePanel.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            trackReplayPanel.trackLayout.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            playbackPanel.container.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            audioRecorder.panelLayout.setBackgroundResource(darkPanel ? Drawables.panelBgDark : Drawables.panelBgLight);
            trackReplayPanel.controlLayout.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
            playbackPanel.speedRow.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
            audioRecorder.extraLayout.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
            naviInfoPanel.mainLayout.setBackgroundResource(darkPanel ? Drawables.searchBarBgDark : Drawables.searchBarBgLight);
            routePanel.panelContainer.setBackgroundResource(darkPanel ? Drawables.barBgDark : Drawables.barBgLight);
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
            bottomToolBar.tabIcons[1].setImageResource(darkPanel ? Drawables.tabMapIconDark : Drawables.tabMapIconLight);
            bottomToolBar.tabIcons[2].setImageResource(darkPanel ? Drawables.tabRegionIconDark : Drawables.tabRegionIconLight);
            bottomToolBar.tabIcons[3].setImageResource(darkPanel ? Drawables.tabTaskIconDark : Drawables.tabTaskIconLight);
            bottomToolBar.tabIcons[4].setImageResource(darkPanel ? Drawables.tabFinishedIconDark : Drawables.tabFinishedIconLight);
            relayoutToolbars();
            panelStyleChanged = true;
        }
        // The remembered style is updated on every call so the next call can detect a flip.
        darkPanelStyle = darkPanel;
        // The settings hold transparency as a percentage, and it is turned into an opaque-alpha
        // value from 0 to 255. For example, 0 gives 255 (opaque), 20 gives 204, 100 gives 0. 10
        // gives 229.5, which the int cast truncates to 229.
        int newButtonAlpha = (int) ((100 - AppSettings.buttonAlpha) / 100.0 * 255.0);
        int newPanelAlpha = (int) ((100 - AppSettings.toolbarAlpha) / 100.0 * 255.0);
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
        designButtonBar.rebuildButtons();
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
            trackReplayPanel.trackLayout.getBackground().setAlpha(newPanelAlpha);
            playbackPanel.container.getBackground().setAlpha(newPanelAlpha);
            audioRecorder.panelLayout.getBackground().setAlpha(newPanelAlpha);
            naviInfoPanel.slidePanel.getBackground().setAlpha(newPanelAlpha);
            routePanel.panel.getBackground().setAlpha(newPanelAlpha);
            // keep the bars readable when the panels are almost transparent
            if (AppSettings.toolbarAlpha < 10) {
                // For settings 0 to 9 the computed alpha would be 255 down to 232. These bars get
                // a fixed 240 instead.
                trackReplayPanel.controlLayout.getBackground().setAlpha(240);
                playbackPanel.speedRow.getBackground().setAlpha(240);
                audioRecorder.extraLayout.getBackground().setAlpha(240);
                routePanel.panelContainer.getBackground().setAlpha(240);
                speedValueText.getBackground().setAlpha(240);
                naviInfoPanel.mainLayout.getBackground().setAlpha(240);
            } else {
                trackReplayPanel.controlLayout.getBackground().setAlpha(newPanelAlpha);
                playbackPanel.speedRow.getBackground().setAlpha(newPanelAlpha);
                audioRecorder.extraLayout.getBackground().setAlpha(newPanelAlpha);
                speedValueText.getBackground().setAlpha(newPanelAlpha);
                naviInfoPanel.mainLayout.getBackground().setAlpha(newPanelAlpha);
                routePanel.panelContainer.getBackground().setAlpha(newPanelAlpha);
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
            if (AppSettings.buttonAlpha <= 20) {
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

    void placeBubbleAt(long x, long y) {
        int screenPosX;
        int screenPosY;
        if (JNIOMapSrv.Is3DMode()) {
            showZoomControls(false);
            setZoomButtonsVisible(false);
            int zoomLevel = getMapLevel();
            int mapType = getMapType();
            int[] screenX = new int[1];
            int[] screenY = new int[1];
            // If the 3D engine cannot project the coordinate, the bubble is left where it was and
            // no visibility changes are made.
            if (!JNIOm3d.GetScreenXyFromCoord(x, y, zoomLevel, mapType, screenX, screenY)) {
                return;
            }
            screenPosX = screenX[0];
            screenPosY = screenY[0];
        } else {
            long mapLeft = getMapX() - getMapWidth() / 2;
            long mapTop = getMapY() - getMapHeight() / 2;
            double dTotalScale = getTotalScale();
            // The offset from the map's left and top edge is narrowed to int before scaling to
            // screen pixels. For example, mapX 1000 with width 400 gives mapLeft 800, so x = 900
            // at scale 2.0 lands at screen x 200.
            screenPosX = (int) (dTotalScale * (int) (x - mapLeft));
            screenPosY = (int) (dTotalScale * (int) (y - mapTop));
            if ((!MapGlobals.bNorthUp || MapGlobals.mapTrackEnabled) && MapGlobals.fMapRotation != 0.0f) {
                PointF center = new PointF(mapView.viewWidth / 2.0f, mapView.viewHeight / 2.0f);
                VcPoint vcPoint = new VcPoint();
                vcPoint.x = (int) center.x;
                vcPoint.y = -((int) center.y);
                int[] offsetX = new int[1];
                int[] offsetY = new int[1];
                JNIOMapSrvFunc.GetMapXyOffsetIn2D(screenPosX, -screenPosY, 1.0d, -MapGlobals.fMapRotation, vcPoint, offsetX, offsetY);
                offsetY[0] = -offsetY[0];
                screenPosX = vcPoint.x + offsetX[0];
                screenPosY = offsetY[0] + (-vcPoint.y);
            }
        }

        // Visibility codes are the Android constants 0 = VISIBLE, 4 = INVISIBLE and 8 = GONE.
        UiHelper.setVisibilityIfChanged(btnLocate, MapGlobals.bBubbleCompact ? 4 : 0);
        UiHelper.setVisibilityIfChanged(settingsButton, MapGlobals.bBubbleSettingBtn ? 0 : 4);
        UiHelper.setVisibilityIfChanged(mapContainer, 0);
        UiHelper.setVisibilityIfChanged(toolbarLayout, 0);

        aldadorMapActivity activity = this;
        int bubbleX = screenPosX;
        int bubbleY = screenPosY;
        // This is posted so the toolbar and settings button are measured first. With bubbleX 500
        // and width 200, the left margin is 400. With bubbleY 300, height 120 and settings height
        // 40, the top margin is 300 - 60 - 20 = 220.
        btnLocate.post(() -> {
            int toolbarWidth = activity.toolbarLayout.getWidth();
            int totalHeight = activity.toolbarLayout.getHeight();
            int settingsHeight = activity.settingsButton.getHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.toolbarLayout.getLayoutParams();
            params.setMargins(bubbleX - toolbarWidth / 2,
                    (bubbleY - totalHeight / 2) - settingsHeight / 2,
                    -toolbarWidth - 100, -totalHeight - 100);
            activity.toolbarLayout.setLayoutParams(params);
        });
        gestureView.setBackgroundResource(MapGlobals.bBubbleCompact ? ResourceIds2.bubbleBgCompact : ResourceIds2.bubbleBg);
    }

    public boolean refreshForegroundState() {
        // This returns the state from before the refresh, not the newly detected one.
        boolean wasRunning = MapGlobals.bRunForeground;
        boolean isRunning = AppUtils.isAppRunForeground(this);
        if (MapGlobals.bRunForeground != isRunning) {
            setRunForegroundMode(isRunning);
        }
        return wasRunning;
    }

    /**
     * Each call shows only the oldest queued dialog; an empty queue does nothing.
     */
    public void showNextBlockDialog() {
        int count = blockDialogQueue.size();
        if (count <= 0) return;
        AppLog.logInfoObject(this, "aldadorMapActivity doShowBlockDlg, iCnt=%d", count);
        VoidCallback next = (VoidCallback) blockDialogQueue.remove(0);
        next.invoke();
    }

    void checkPrivacy() {
        // The preference defaults to true, so the privacy screen opens (request code 11) until it
        // is turned off. Only the other branch continues startup from here.
        if (MapGlobals.getBoolPref(this, "bShowPrivacy", true)) {
            Bundle extras = new Bundle();
            extras.putBoolean("bPermFirstShow", true);
            extras.putBoolean("bNeedRestart", false);
            UiHelper.startActivityForResultWithExtras(this, PermPrivacyActivity.class,
                    11, extras);
        } else {
            continueAfterPrivacy();
        }
    }

    public void resetScaleRotationLock() {
        // No prompt appears unless bubbleIndex is 2 or bFirstLoad is set; otherwise everything is
        // reset directly.
        if (bubbleIndex == 2 || bFirstLoad) {
            boolean bothLocked = bubbleIndex == 2 && !bFirstLoad;
            boolean partialLock = bFirstLoad && bubbleIndex != 2;
            aldadorMapActivity activity = this;

            // This case is bFirstLoad without bubbleIndex 2, and the prompt is about the
            // pinch-scale lock. Both answers still call resetCompass; they differ only in the
            // first argument.
            if (partialLock) {
                DialogInterface.OnClickListener onResetAll = (dialog, which) -> {
                    activity.resetCompass(true, true, true);
                };
                DialogInterface.OnClickListener onResetScaleOnly = (dialog, which) -> {
                    activity.resetCompass(false, true, true);
                };
                oFun.showTwoButtonDialog(this, null,
                        LangUtil.translate("罗盘双指缩放已锁定，是否重置罗盘大小"),
                        onResetAll, LangUtil.translate("是"),
                        onResetScaleOnly, LangUtil.translate("否"));
                return;
            }

            // This case is bubbleIndex 2 without bFirstLoad, and the prompt is about the rotation
            // lock. The answers differ only in the second argument.
            if (bothLocked) {
                DialogInterface.OnClickListener onResetAllWithRotation = (dialog, which) ->
                        activity.resetCompass(true, true, true);
                DialogInterface.OnClickListener onResetRotationOnly = (dialog, which) ->
                        activity.resetCompass(true, false, true);
                oFun.showTwoButtonDialog(this, null,
                        LangUtil.translate("罗盘双指旋转已锁定，是否重置罗盘旋转角"),
                        onResetAllWithRotation, LangUtil.translate("是"),
                        onResetRotationOnly, LangUtil.translate("否"));
                return;
            }

            // Only reached when both bubbleIndex is 2 and bFirstLoad is set, so both locks are
            // reported together.
            DialogInterface.OnClickListener onResetScale = (dialog, which) ->
                    activity.resetCompass(true, false, true);
            DialogInterface.OnClickListener onResetAll = (dialog, which) ->
                    activity.resetCompass(true, true, true);
            DialogInterface.OnClickListener onResetRotation = (dialog, which) ->
                    activity.resetCompass(false, true, true);
            oFun.showThreeButtonDialog(this, null,
                    LangUtil.format("%s、%s",
                            LangUtil.translate("罗盘双指旋转已锁定"),
                            LangUtil.translate("罗盘双指缩放已锁定")),
                    onResetScale, LangUtil.translate("重置缩放比例"),
                    onResetRotation, LangUtil.translate("重置旋转角度"),
                    onResetAll, LangUtil.translate("全部重置"));
            return;
        }
        resetCompass(true, true, true);
    }

    void appendMessage(String message, int countdown) {
        // gpsSourceName serves as the running message buffer here, so a null value is treated as
        // empty.
        if (gpsSourceName == null) {
            gpsSourceName = "";
        }
        eventCountdown = countdown;

        // New text is prepended, so the newest message is shown first and the text grows with
        // every call. The first call leaves a trailing newline: "A" gives "A\n", then "B" gives
        // "B\nA\n".
        String combined = LangUtil.format("%s\n%s", message, gpsSourceName);
        gpsSourceName = combined;

        UiHelper.setTextIfChanged(coordTextB, combined);

        UiHelper.setVisibilityIfChanged(bottomBar, 0);

        updateEventTimerText();
    }

    /**
     * This requires uiHandler to be set. postHandlerMessage is the variant that checks for null.
     */
    void sendMessageToHandler(int what, Object obj, int arg1, int arg2) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;

        this.uiHandler.sendMessage(message);
    }

    /**
     * The callback runs at once when this activity is on top. Otherwise it waits in the queue
     * until showNextBlockDialog takes it.
     */
    public void queueBlockDialog(VoidCallback callback) {
        if (AppUtils.isActivityTop(this)) {
            callback.invoke();
        } else {
            blockDialogQueue.add(callback);
        }
    }

    void continueAfterPrivacy() {
        createWithCheckPath();
    }

    public void setCompassLockState(boolean lockState, boolean keepRotation) {
        boolean isSatelliteMode = oFun.toBool(JNIOMapSrv.IsSatelliteMap(getMapType()));

        if (lockState) {
            // A lock request is ignored entirely when the compass is not lockable.
            if (!MapGlobals.bCompassLockable) return;
            LayoutPositions.applyLayoutForElement(24);
            bubbleIndex = 2;
            bFirstLoad = true;
            // isFirstLaunch is set to true on both lock and unlock.
            isFirstLaunch = true;
            imageView1.setImageResource(isSatelliteMode ? ResourceIds2.scaleIconLockedSat : ResourceIds2.scaleIconLocked);
            imageView6.setImageResource(isSatelliteMode ? ResourceIds2.rotateIconLockedSat : ResourceIds2.rotateIconLocked);
            imageView7.setImageResource(isSatelliteMode ? ResourceIds2.moveIconSat : ResourceIds2.moveIcon);
            rotationImage.setScaleX(1.0f);
            rotationImage.setScaleY(1.0f);
            compassImage2.setImageResource(isSatelliteMode ? ResourceIds2.lockIconOnSat : ResourceIds2.lockIconOn);
            isCompassHidden = false;

            if (bRecording && keepRotation) {
                bRecording = false;
                compassOrientation = 0.0;
            }

            // With keepRotation the compass rotation goes back to 0; without it only the compass
            // scale field goes back to 1.
            if (keepRotation) {
                rotationImage.rotateTo(0.0f);
            } else {
                compassScale = 1.0f;
            }
        } else {
            bFirstLoad = false;
            isFirstLaunch = true;
            bubbleIndex = 0;
            isCompassHidden = false;
            bRecording = false;
            isCompassOn = false;
            imageView1.setImageResource(isSatelliteMode ? ResourceIds2.scaleIconSat : ResourceIds2.scaleIcon);
            imageView6.setImageResource(isSatelliteMode ? ResourceIds2.rotateIconSat : ResourceIds2.rotateIcon);
            imageView7.setImageResource(isSatelliteMode ? ResourceIds2.moveIconSat : ResourceIds2.moveIcon);
            compassImage2.setImageResource(isSatelliteMode ? ResourceIds2.lockIconOffSat : ResourceIds2.lockIconOff);
            clearImage.setImageResource(isSatelliteMode ? ResourceIds2.clearIconSat : ResourceIds2.clearIcon);

            // debugEnabled is a static copy of bNorthUp taken when the class loads, so later
            // changes to bNorthUp do not affect it.
            if (debugEnabled) {
                MapGlobals.bNorthUp = true;
                oFun.setNorthUp(true);
            }
        }
    }

    void onDelayedCreate() {

        setJ1Visible(true);

        if (!MapGlobals.bHideBottomBar) {
            // The hide state must be set before toggleFullScreen, which runs afterwards.
            if (MapGlobals.bAutoHideTools) {
                MapGlobals.iToolsHideState = 1;
            }
            toggleFullScreen();
            updateSatelliteIcon();
        }

        if (MapGlobals.designToolbarOn) {
            UiHelper.setVisibilityIfChanged(layoutItemJ, 0);
            LayoutPositions.applyLayoutForElement(30);
        }
    }

    boolean postHandlerMessage(int what) {
        Message message = Message.obtain();
        message.what = what;
        // Without a handler the message is dropped and the caller gets false.
        if (this.uiHandler != null) {
            this.uiHandler.sendMessage(message);
            return true;
        }
        return false;
    }

    public void enterMapMode(boolean z) {
        if (!z) {
            MapGlobals.bSimpleCompassLayout = false;
            layoutMapButtons();
        }
        // Everything below runs only on the first entry into track mode; a second call while
        // tracking is a no-op.
        if (!MapGlobals.mapTrackEnabled) {
            if (!JNIOMapSrv.Is3DMode() && !MapGlobals.bNorthUp && MapGlobals.fMapRotation != 0.0f) {
                // The layer button is clicked while mapTrackEnabled is still false. This happens
                // only for a rotated 2D map that is not north-up.
                this.btnMapLayer.performClick();
            }
            MapGlobals.mapTrackEnabled = true;
            MotionSensorManager.startRotationSensor();
            resetIdObjState();
            if (MapGlobals.bCloseBoxPending) {
                showCloseBox();
            }
            if (!JNIOMapSrv.Is3DMode()) {
                this.mapView.refreshView();
            }
            MapGlobals.bMapModeOn = true;
            if (!z) {
                resetMapState();
            }
            updateMapButtons();
            if (JNIOMapSrv.Is3DFullMode()) {
                UiHelper.setVisibilityIfChanged(this.backImage, 8);
            } else {
                UiHelper.setVisibilityIfChanged(this.backImage, 0);
            }
            JNIOMapLib.SetCompass(-6.0d);
            if (AppUtils.areBothFlagsSet() && naviInfoPanel.compassHidden) {
                // When both flags are set and the compass is hidden, this second call overrides
                // the -6 set just above.
                JNIOMapLib.SetCompass(-7.0d);
                UiHelper.setVisibilityIfChanged(this.backIcon, 8);
            }
        }
    }

    void showDeleteDataButton() {
        AppLog.logInfoObject(this, "aldadorMapActivity myCreateWithDataDelay");
        Button btnDeleteData = (Button) findViewById(ViewIds.deleteDataButton);
        UiHelper.setTextIfChanged(btnDeleteData, LangUtil.translate("删除数据"));
        UiHelper.setVisibilityIfChanged(btnDeleteData, 0);
        Handler delayHandler = new Handler();
        aldadorMapActivity activity = this;
        Runnable startServiceRunnable = () -> {
            UiHelper.setVisibilityIfChanged(btnDeleteData, 8);
            activity.startServiceAndWait();
        };
        // The user has 3 seconds to tap the delete button. After that the button hides and the
        // service starts.
        delayHandler.postDelayed(startServiceRunnable, 3000L);
        btnDeleteData.setOnClickListener((v) -> {
            // Tapping cancels the pending service start, so startServiceAndWait does not run on
            // this path; DataDelActivity opens with request code 8.
            delayHandler.removeCallbacks(startServiceRunnable);
            UiHelper.setVisibilityIfChanged(btnDeleteData, 8);
            UiHelper.startActivityForResultWithExtras(activity, DataDelActivity.class, 8, null);
        });
    }

    public void layoutMapButtons() {
        // Save original layout params of buttons
        ViewGroup.LayoutParams backImageLayoutParams = backImage.getLayoutParams();
        ViewGroup.LayoutParams backIconLayoutParams = backIcon.getLayoutParams();
        ViewGroup.LayoutParams imageView3LayoutParams = imageView3.getLayoutParams();
        ViewGroup.LayoutParams rotationImageLayoutParams = rotationImage.getLayoutParams();
        ViewGroup.LayoutParams closeImageLayoutParams = closeImage.getLayoutParams();
        ViewGroup.LayoutParams rotationViewLayoutParams = rotationViewA.getLayoutParams();

        // Create new layout params for positioning
        PercentRelativeLayout.LayoutParams backImageParams = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PercentRelativeLayout.LayoutParams backIconParams = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PercentRelativeLayout.LayoutParams imageView3Params = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PercentRelativeLayout.LayoutParams rotationImageParams = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PercentRelativeLayout.LayoutParams closeImageParams = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PercentRelativeLayout.LayoutParams rotationViewParams = new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Center horizontally
        backImageParams.addRule(14);
        backIconParams.addRule(14);
        imageView3Params.addRule(14);
        rotationImageParams.addRule(14);
        closeImageParams.addRule(14);
        rotationViewParams.addRule(14);

        // Get drawable dimensions (half height used for vertical offset)
        BitmapDrawable backImageDrawable = (BitmapDrawable) backImage.getDrawable();
        BitmapDrawable backIconDrawable = (BitmapDrawable) backIcon.getDrawable();
        BitmapDrawable imageView3Drawable = (BitmapDrawable) imageView3.getDrawable();
        BitmapDrawable rotationImageDrawable = (BitmapDrawable) rotationImage.getDrawable();
        BitmapDrawable closeImageDrawable = (BitmapDrawable) closeImage.getDrawable();

        float halfBackImageHeight = (float) backImageDrawable.getIntrinsicHeight() / 2.0f;
        float halfBackIconHeight = (float) backIconDrawable.getIntrinsicHeight() / 2.0f;
        float halfImageView3Height = (float) imageView3Drawable.getIntrinsicHeight() / 2.0f;
        float halfRotationImageHeight = (float) rotationImageDrawable.getIntrinsicHeight() / 2.0f;
        float halfCloseImageHeight = (float) closeImageDrawable.getIntrinsicHeight() / 2.0f;
        // This reads rotationViewA's measured height directly rather than a drawable size, so it
        // is 0 if the view has not been laid out yet.
        float halfRotationViewHeight = (float) rotationViewA.getHeight() / 2.0f;

        // Align to bottom of parent
        backImageParams.addRule(12);
        backIconParams.addRule(12);
        imageView3Params.addRule(12);
        rotationImageParams.addRule(12);
        closeImageParams.addRule(12);
        rotationViewParams.addRule(12);

        // Determine layout proportions based on MapGlobals.iCompassPosMode
        int proportionDivisor;
        // Modes 0 and 1 centre the compass at half the map height, mode 3 at a quarter, and mode 2
        // and any unknown mode at a third, measured up from the bottom.
        switch (MapGlobals.iCompassPosMode) {
            case 0:
            case 1:
                proportionDivisor = 2;
                break;
            case 2:
            default:
                proportionDivisor = 3;
                break;
            case 3:
                proportionDivisor = 4;
                break;
        }

        // Simplify proportions in certain states
        if ((JNIOMapSrv.IsBeelineNaviMode() && MapGlobals.bBeelineCompassCenter) ||
                (!MapGlobals.mapTrackEnabled && !JNIOMapSrv.IsBeelineNaviMode() && !AppUtils.areBothFlagsSet()) ||
                MapGlobals.bSimpleCompassLayout) {
            proportionDivisor = 2;
        }

        // Calculate position based on view height
        float anchorY = JNIOMapSrv.Is3DMode() ?
                ((float) getMapHeight() / proportionDivisor) :
                (mapView.viewHeight / (float) proportionDivisor);

        // The bottom margin puts the view's centre anchorY above the parent bottom, rounded to the
        // nearest pixel. For example, a map height of 1200 with divisor 3 gives anchorY 400, and
        // an 80px drawable gives (400 - 40) + 0.5 = 360.5, so the margin is 360.
        int backImageBottomMargin = (int) ((anchorY - halfBackImageHeight) + 0.5f);
        int backIconBottomMargin = (int) ((anchorY - halfBackIconHeight) + 0.5f);
        int rotationImageBottomMargin = (int) ((anchorY - halfRotationImageHeight) + 0.5f);
        int closeImageBottomMargin = (int) ((anchorY - halfCloseImageHeight) + 0.5f);
        int rotationViewBottomMargin = (int) ((anchorY - halfRotationViewHeight) + 0.5f);
        // Outside map mode this button stays at the vertical center
        int imageView3BottomMargin = (int) (((!MapGlobals.mapTrackEnabled
                ? (JNIOMapSrv.Is3DMode() ? getMapHeight() : mapView.viewHeight) / 2.0f
                : anchorY) - halfImageView3Height) + 0.5f);
        int divisor = proportionDivisor;

        // Post after layout is complete to get accurate heights
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                int bottomLayoutHeight = aldadorMapActivity.this.bottomLayout.getHeight();
                boolean hideBottomBar = MapGlobals.bHideBottomBar;

                // Only these three views are lifted by the bottom bar's height, and only when the
                // bar is shown. The rotation image, close image and rotation view keep their raw
                // margins.
                backImageParams.bottomMargin = backImageBottomMargin - (hideBottomBar ? 0 : bottomLayoutHeight);
                backIconParams.bottomMargin = backIconBottomMargin - (hideBottomBar ? 0 : bottomLayoutHeight);
                imageView3Params.bottomMargin = imageView3BottomMargin - (hideBottomBar ? 0 : bottomLayoutHeight);

                rotationImageParams.bottomMargin = rotationImageBottomMargin;
                closeImageParams.bottomMargin = closeImageBottomMargin;
                rotationViewParams.bottomMargin = rotationViewBottomMargin;

                // When UI is not in the simplest mode, update component layout params
                if (divisor != 2) {
                    // The new params replace the old rules but copy the old width and height, so
                    // the view keeps its size.
                    if (imageView3LayoutParams != null) {
                        imageView3Params.width = imageView3LayoutParams.width;
                        imageView3Params.height = imageView3LayoutParams.height;
                    }
                    aldadorMapActivity.this.imageView3.setLayoutParams(imageView3Params);

                    if (backImageLayoutParams != null) {
                        backImageParams.width = backImageLayoutParams.width;
                        backImageParams.height = backImageLayoutParams.height;
                    }
                    aldadorMapActivity.this.backImage.setLayoutParams(backImageParams);

                    if (backIconLayoutParams != null) {
                        backIconParams.width = backIconLayoutParams.width;
                        backIconParams.height = backIconLayoutParams.height;
                    }
                    aldadorMapActivity.this.backIcon.setLayoutParams(backIconParams);

                    if (rotationImageLayoutParams != null) {
                        rotationImageParams.width = rotationImageLayoutParams.width;
                        rotationImageParams.height = rotationImageLayoutParams.height;
                    }
                    aldadorMapActivity.this.rotationImage.setLayoutParams(rotationImageParams);

                    if (closeImageLayoutParams != null) {
                        closeImageParams.width = closeImageLayoutParams.width;
                        closeImageParams.height = closeImageLayoutParams.height;
                    }
                    aldadorMapActivity.this.closeImage.setLayoutParams(closeImageParams);
                } else {
                    // In the simplest mode, apply predefined layouts from presets
                    LayoutPositions.applyLayoutForElement(101);
                    LayoutPositions.applyLayoutForElement(104);
                    LayoutPositions.applyLayoutForElement(105);
                    LayoutPositions.applyLayoutForElement(102);
                    LayoutPositions.applyLayoutForElement(103);
                }

                if (rotationViewLayoutParams != null) {
                    rotationViewParams.width = rotationViewLayoutParams.width;
                    rotationViewParams.height = rotationViewLayoutParams.height;
                }
                aldadorMapActivity.this.rotationViewA.setLayoutParams(rotationViewParams);
            }
        });
    }

    void showContinueShootDialog(int i) {
        NameList nameList = new NameList();
        if (i > 0) {
            String format = LangUtil.translate("继续拍摄第%1张照片");
            if (MapGlobals.iShootType == 3) {
                format = LangUtil.translate("继续拍摄第%1个附件");
            }
            nameList.addNamedValue(LangUtil.fillPlaceholders(format, i), 1);
        }
        nameList.addNamedValue(LangUtil.translate("完成"), 0);
        nameList.addNamedValue(LangUtil.translate("取消"), 2);

        aldadorMapActivity activity = this;
        // The chosen row is mapped through nameList.values, not by position, because the
        // "continue" row exists only when i > 0 and the positions shift.
        DialogInterface.OnClickListener onClickListener = (dialogInterface, which) -> {
            int intValue = (Integer) nameList.values.get(which);
            if (intValue == 0) {
                activity.saveCameraSignInfo();
                isOfflineMode = false;
                attachmentIndex = 0;
            } else if (intValue == 1) {
                // The current count is stored as the start count before the camera reopens.
                MapGlobals.iShootStartCount = MapGlobals.iShootCount;
                MapGlobals.lCameraFlag = 1L;
                MapGlobals.cameraResult = oFun.startCamera(activity, 1, true, 1, false, true);
            } else if (intValue == 2) {
                MapGlobals.iShootCount = 0;
                JNIOMapSrv.DelObjMapSignAndSa(mapLayerType);
                mapLayerType = 0;
                isOfflineMode = false;
                attachmentIndex = 0;
            }
        };
        String[] names = (String[]) DataUtils.toArray(nameList.names, String.class);

        String str = LangUtil.translate("照相标签");
        if (MapGlobals.iShootType == 3) {
            str = LangUtil.translate("录像标签");
        }

        // 8388629 is Gravity.END | CENTER_VERTICAL and 8388627 is Gravity.START | CENTER_VERTICAL.
        new ChoiceDialog.Builder(this).setTitle2(str).setDismissOnClick(Boolean.TRUE).setItems(names).setOnItemClickListener(onClickListener).setCancelable2(false).setHideCancel(true).setCanceledOnTouchOutside2(false).setTitle2(str).setGravity(MapGlobals.bAlignRight ? 8388629 : 8388627).build().show();
    }

    public void setRunForegroundMode(boolean z) {
        AppLog.logInfoObject(this, "SetRunForegroundMode ...... fore: %b", z);
        // Repeated calls with the same state do nothing, so the native resume and background calls
        // run only once per transition.
        if (MapGlobals.bRunForeground != z) {
            MapGlobals.bRunForeground = z;
            if (z) {
                AppLog.logInfoObject(this, "back to fore ...");
                JNIOMapSrv.ExitBackground();
                JNIOMapSrv.Resume();
                this.mapView.postInvalidate();
                if (MapGlobals.mapEyeCfg.iType != 0 && UiHelper.isVisible(this.mapEyeView)) {
                    this.mapEyeView.postInvalidate();
                    return;
                }
                return;
            }
            AppLog.logInfoObject(this, "fore to back ...");
            oFun.saveRunState(true, false);
            JNIOMapSrv.StartBackground(false);
            // The native service is only put on hold when there is no login to keep online, no
            // download task, and none of the traffic, background-task, map-loaded, 3D, compass or
            // route flags is set.
            if ((!MapGlobals.bStayOnline || (!JNIOmClient.IsLogin() && !JNICompFavo.IsLogin())) && JNIOMapSrv.GetDownloadTaskCount() <= 0 && !bTrafficShown && !MapGlobals.bBgTaskActive && !isMapLoaded && !is3DActive && !is3DFullActive && !isCompassOn2 && !isDrawingRoute) {
                JNIOMapSrv.Handup();
            }
            // Cached tiles are dropped on every move to the background, whether or not the service
            // was put on hold.
            this.mapView.clearTiles();
            if (MapGlobals.mapEyeCfg.iType != 0 && UiHelper.isVisible(this.mapEyeView)) {
                this.mapEyeView.clearTiles();
            }
        }
    }

    public void showCloseBox() {
        // Clearing the pending flag first stops enterMapMode from showing the box a second time.
        MapGlobals.bCloseBoxPending = false;
        UiHelper.setVisibilityIfChanged(boxButtonLeft, 0);
        UiHelper.setTextIfChanged(boxButtonRight, LangUtil.translate("关闭"));
        boxButtonRight.setBoxStyle(3);
        clearPendingTarget(true);
    }

    public void updateLayoutParams() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // cutoutInset is static and read by other layout code. It is set before the null check
            // so it stays current by orientation even when the views are absent: topInsets[0] in
            // landscape, topInsets[1] otherwise.
            cutoutInset = topInsets[0];
        } else {
            cutoutInset = topInsets[1];
        }

        // Everything below dereferences the panel views, so nothing is laid out until layoutItemA
        // is set.
        if (layoutItemA == null) return;
        boolean isFullScreen = oFun.isWideLayout(this);

        int height;
        int margin;
        int gravity;
        // 일반 항목 레이아웃 크기
        RelativeLayout.LayoutParams lpThisLayout = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpThisLayout.setMargins(oFun.dip2px(this, 9), AppSettings.topToolbarMargin + cutoutInset, oFun.dip2px(this, 9), 0);
        if (isFullScreen) {
            lpThisLayout.width = oFun.getPanelWidth(this);
        }
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        lpThisLayout.addRule(gravity);

        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            // Tablet large layout takes 6% (portrait) or 10% (landscape) of
            // getScreenSize(this)[1], but only when that beats 44dp. With 2000px it gives 120px,
            // above 88px at density 2, so 120 is used.
            int anHeight = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .06f) : (int) (oFun.getScreenSize(this)[1] * .10f);
            if (anHeight > oFun.dip2px(this, 44)) {
                lpThisLayout.height = anHeight;
            }
        }
        lpThisLayout.leftMargin = oFun.dip2px(this, 9);
        lpThisLayout.rightMargin = oFun.dip2px(this, 9);
        layoutItemA.setLayoutParams(lpThisLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            int anHeight = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .06f) : (int) (oFun.getScreenSize(this)[1] * .10f);
            if (anHeight > oFun.dip2px(this, 44)) {
                lp.height = anHeight;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9);
            }
            lp.leftMargin = oFun.dip2px(this, 9);
            lp.rightMargin = oFun.dip2px(this, 9);
            bottomBar2.setLayoutParams(lp);
        }

        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .04f) : (int) (oFun.getScreenSize(this)[1] * .06f);
            if (height > oFun.dip2px(this, 19.5f)) {
                lp.height = height;
            }
            if (isFullScreen) {
                // Width is panel width plus 9dp minus 19.5dp. With panel 600px at density 2 that
                // is 600 + 18 - 39 = 579px.
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) - oFun.dip2px(this, 19.5f);
            }
            lp.leftMargin = oFun.dip2px(this, 21.5f);
            routeSearch.optionLayout.setLayoutParams(lp);

        }
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .04f) : (int) (oFun.getScreenSize(this)[1] * .06f);
            if (height > oFun.dip2px(this, 19.5f)) {
                lp.height = height;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) - oFun.dip2px(this, 19.5f);
            }
            lp.leftMargin = oFun.dip2px(this, 21.5f);
            routeSearch.infoLayout.setLayoutParams(lp);

        }

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .10f) : (int) (oFun.getScreenSize(this)[1] * .15f);
            if (height > oFun.dip2px(this, 44)) {
                lp.height = height;
            }
            if (isFullScreen) {


                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;

            }

            lp.leftMargin = oFun.dip2px(this, 9);
            lp.rightMargin = oFun.dip2px(this, 9);
            routeSearch.startRowLayout.setLayoutParams(lp);

        }

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .10f) : (int) (oFun.getScreenSize(this)[1] * .15f);
            if (height > oFun.dip2px(this, 44)) {
                lp.height = height;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;
            }

            lp.leftMargin = oFun.dip2px(this, 9);
            routeSearch.endRowLayout.setLayoutParams(lp);
        }

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;
            if (AppSettings.bAlignRight) {
                // LinearLayout params have no align-right rule, so right alignment is done with a
                // left margin. Screen 2560px minus width 636px gives 1924px.
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        filterLayout.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {

            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .06f) : (int) (oFun.getScreenSize(this)[1] * .10f);
            if (height > oFun.dip2px(this, 44)) {
                lp.height = height;
            }
            if (isFullScreen) {
                lp.width = oFun.getPanelWidth(this);
            }


            lp.leftMargin = oFun.dip2px(this, 9);
            naviInfoPanel.slidePanel.setLayoutParams(lp);
        }

        // 公交搜索按钮父布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this) + oFun.dip2px(this, 9) * 2;
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        busLayout.setLayoutParams(lp);

        // 底部弹出布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        bottomLayout.setLayoutParams(lp);
        // 底部下载按钮
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        downloadLayout.setLayoutParams(lp);
        // 轨迹回放父布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        trackReplayPanel.panel.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        playbackPanel.panelView.setLayoutParams(lp);
        // 录音布局
        lp = new LinearLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }
        }
        audioRecorder.contentLayout.setLayoutParams(lp);

        // This row narrows to the panel only when wide and landscape; wide portrait keeps
        // MATCH_PARENT.
        lp = new LinearLayout.LayoutParams(isFullScreen && !bPortrait ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen && !bPortrait) {
            lp.width = oFun.getPanelWidth(this);
            if (AppSettings.bAlignRight) {
                lp.leftMargin = oFun.getScreenSize(this)[0] - lp.width;
            }

            // nudge the progress so the seek bar redraws at its new width
            int seekValue = scaleSeekBar.getProgress();
            scaleSeekBar.setProgress(seekValue + 1);
            scaleSeekBar.setProgress(seekValue - 1);
        }
        layoutItemB.setLayoutParams(lp);
        int count = 5;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (oFun.isTablet(this) && AppSettings.bLargeLayout) {
            // lastZoomLevel is overwritten with the system bar height, which is then added to the
            // tab height below.
            lastZoomLevel = oFun.getSystemBarHeight(this);
            height = bPortrait ? (int) (oFun.getScreenSize(this)[1] * .08f) : (int) (oFun.getScreenSize(this)[1] * .12f);
            height = height + lastZoomLevel;
            if (isFullScreen) {

                // lp.height is still WRAP_CONTENT (-2) here, so any positive computed height
                // passes this test.
                if (height > lp.height) {
                    lp.height = height;

                    count = AppSettings.layerType == 2 ? 4 : 5;
                    if (AppSettings.bHideLayerTab) {
                        count--;
                    }
                    // Tabs share the row equally. Count starts at 5, drops to 4 for layerType 2
                    // and loses one more when the layer tab is hidden. Example: panel width 600px
                    // plus 9dp at density 2 (18px) is 618, over 4 tabs gives 154px each.
                    lp.width = (bPortrait ? oFun.getScreenSize(this)[0] : oFun.getPanelWidth(this) + oFun.dip2px(this, 9)) / count;
                }
                if (AppSettings.layerType == 2) {
                    bottomToolBar.tabLayouts[3].setVisibility(View.GONE);
                } else {
                    bottomToolBar.tabLayouts[3].setVisibility(View.VISIBLE);
                }
            } else {
                lp.weight = 1;
            }
            // The same params object goes to all five tabs, so tabLayouts must hold at least five
            // entries.
            bottomToolBar.tabLayouts[0].setLayoutParams(lp);
            bottomToolBar.tabLayouts[1].setLayoutParams(lp);
            bottomToolBar.tabLayouts[2].setLayoutParams(lp);
            bottomToolBar.tabLayouts[3].setLayoutParams(lp);
            bottomToolBar.tabLayouts[4].setLayoutParams(lp);

        } else {
            if (AppSettings.layerType == 2) {
                bottomToolBar.tabLayouts[3].setVisibility(View.GONE);
            } else {
                bottomToolBar.tabLayouts[3].setVisibility(View.VISIBLE);
            }

        }

        // 比例尺布局
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(isFullScreen && !bPortrait ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen && !bPortrait) {
            rlp.width = oFun.getPanelWidth(this);
        }
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        rlp.addRule(gravity);
        margin = oFun.dip2px(this, 93);
        rlp.setMargins(0, 0, 0, margin);
        scaleSeekBar.setLayoutParams(rlp);

        //底部地图下方显示速度的动画布局
        rlp = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            rlp.width = oFun.getPanelWidth(this);
        }

        rlp.addRule(RelativeLayout.BELOW, ViewIds.speedTextAnchor);

        rlp.leftMargin = oFun.dip2px(this, 9);
        rlp.rightMargin = oFun.dip2px(this, 9);
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        rlp.addRule(gravity);
        speedValueText.setLayoutParams(rlp);

        rlp = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(oFun.dip2px(this, 9), AppSettings.topToolbarMargin + cutoutInset, oFun.dip2px(this, 9), 0);

        if (isFullScreen) {
            rlp.width = oFun.getPanelWidth(this);
        }
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;

        rlp.addRule(gravity);

        bottomSheetLayout.setLayoutParams(rlp);
        // The 46dp height replaces the WRAP_CONTENT height just applied.
        ViewGroup.LayoutParams layoutParams = bottomSheetLayout.getLayoutParams();
        layoutParams.height = oFun.dip2px(this, 46);
        bottomSheetLayout.setLayoutParams(layoutParams);
        // 底部弹出面版布局
        isFullScreen = isFullScreen && !bPortrait;
        rlp = new RelativeLayout.LayoutParams(isFullScreen ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFullScreen) {
            rlp.width = bPortrait ? oFun.getScreenSize(this)[0] / 5 * 3 : oFun.getScreenSize(this)[0] / 18 * 8;
        }
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gravity = AppSettings.bAlignRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;

        rlp.addRule(gravity);
        bottomBar1.setLayoutParams(rlp);

    }




    public boolean checkLocationService(boolean bRefreshOnly, final int timeout) {
        aldadorMapActivity pac = this;
        boolean skipRefresh = true;
        // When the prompt is disabled this always returns true and shows nothing.
        if (AppSettings.skipLocationPrompt) return skipRefresh;

        DialogInterface.OnClickListener cancel = (DialogInterface arg0, int arg1) -> {
            AppSettings.setLocationEnabled(true);
            pac.updateTrackButtons(false);
            if (bRefreshOnly) {
                // Runs only when the user confirms. With bRefreshOnly it also sets the state flag,
                // turns navigation on if mode 0 left it off, and starts navigation with the given
                // timeout.
                pac.setStateFlags(0x10000);
                if(!AppSettings.navigationActive && AppSettings.bgLocationType == 0) AppSettings.navigationActive = true;
                pac.naviInfoPanel.startNavigation(timeout);
            }
        };

        oFun.showConfirmDialog(this, null, LangUtil.translate("您在定位设置页面关闭了定位服务，是否立即开启？"), cancel);
        skipRefresh = false;
        // The dialog does not block, so false means the prompt was shown, not that the user
        // declined.
        return skipRefresh;
    }

    void startLocation() {
        if (AppSettings.locationSource == null) {
            aldadorMapService.startOmapEngine(getApplicationContext());
            boolean needsUpdate = AppSettings.locationSource.options.highAccuracy != AppSettings.highAccuracyLocation;
            if (needsUpdate) {
                LocationOption newOption = new LocationOption(true, AppSettings.highAccuracyLocation);
                AppSettings.locationSource.setOptions(newOption);
            }
            AppSettings.saveSettings();
        }
        // If starting the service left no client, log and stop; nothing after this handles a null
        // client.
        if (AppSettings.locationSource == null) {
            AppLog.logErrorObject(this, "getBtnLocation oCfg.ol == null");
            return;
        }
        if (!AppSettings.locationSource.useCached) {
            boolean flag1 = checkLocationService(false, 0);
            // The Wi-Fi tip appears only when no prompt was shown and the client reports active
            // options.
            if (flag1 && AppSettings.locationSource.hasActiveOptions()) {
                showWifiTip();
            }
        }
        // 定位 asks for following again: the wait that a drag set (stopFollow) is over.
        followReturnTime = 0;
        setNaviMode(true);
        if(AppSettings.skipLocationCheck) {
            AppSettings.locationRequested = true;
            return;
        }
        // With skipLocationCheck the request is flagged without checking status. In GPS mode it is
        // flagged only for status 0; other modes always flag it.
        int status = getLocationStatus();
        boolean isGps = AppSettings.locationSource.isGpsMode();
        if (isGps ) {
            if(status ==0) {
                AppSettings.locationRequested = true;
            }
            return;
        }
        AppSettings.locationRequested = true;
    }

    GeoPoint getCurrentLocation() {
        GeoPoint gzinfo = null;
        if (AppSettings.locationSource != null) {
            gzinfo = AppSettings.locationSource.getLastLocation();
        }

        // With no last location from the client, fall back to the native position. Either
        // coordinate exactly 0 counts as no fix, and the result is null.
        if (gzinfo == null) {
            double ad[] = new double[2];
            int ai[] = new int[1];
            if (JNIOMapLib.GetMeSta(ad, ai) && ad[0] != 0.0D && ad[1] != 0.0D) {
                gzinfo = new GeoPoint();
                gzinfo.provider = "network";
                VcLatLng latlng = new VcLatLng();
                // ad[0] is longitude and ad[1] latitude. They are converted with GoogleLlToRealL
                // before being stored, and the point is marked "network".
                latlng.lng = ad[0];
                latlng.lat = ad[1];
                JNIOCommon.GoogleLlToRealL(latlng);
                gzinfo.accuracy = ai[0];
                gzinfo.lat = latlng.lat;
                gzinfo.lng = latlng.lng;
            }

        }
        return gzinfo;
    }


    public void updateServiceForeground() {
        // Does nothing until the service reports initDone == 1.
        if (aldadorMapService.initDone != 1) {
            return;
        }
        aldadorMapService ovitalmapservice = aldadorMapService.instance;

        // && binds tighter than ||, so bKeepOnlineService only keeps the service foreground while
        // one of the logins holds; each other condition keeps it on its own.
        if (AppSettings.navigationActive || AppSettings.bKeepOnlineService && (JNIOmClient.IsLogin() || JNICompFavo.IsLogin())
                || JNIOMapSrv.GetDownloadTaskCount() > 0 || bTrafficShown || isMapLoaded
                || is3DActive || is3DFullActive || isCompassOn2) {
            // On Android O and later, a disabled "channel_id_app_icon" notification clears
            // isForeground, so the next check requests foreground again through startMapService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isNotificationEnabled(this, "channel_id_app_icon") && ovitalmapservice != null && ovitalmapservice.isForeground) {
                ovitalmapservice.isForeground = false;
            }
            if (ovitalmapservice != null && !ovitalmapservice.isForeground) {
                // From Android O the service is asked via foregroundRequested and a restart; older
                // versions call startForegroundNotify directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    aldadorMapService.foregroundRequested = true;
                    startMapService();
                } else {
                    ovitalmapservice.startForegroundNotify();
                }
            }
        } else if (ovitalmapservice != null && ovitalmapservice.isForeground) {
            ovitalmapservice.stopForegroundNotify();
        }
    }





    public void onCompassRotate(double d) {

        // Rotation is ignored when turned off or while mapController.rootView or mapContainer is
        // visible.
        if (!AppSettings.bRotationOff && !UiHelper.isVisible(mapController.rootView) && !UiHelper.isVisible(mapContainer)) {
            if (!JNIOMapSrv.Is3DMode()) {
                // North-up while recording with the compass layout shown pins the 2D map to 0;
                // otherwise it follows the heading.
                mapView.setRotationTarget((float)(AppSettings.bCompassNorthUp && bRecording && UiHelper.isVisible(compassLayout) ? 0: d));
            }

            if (JNIOMapSrv.Is3DMode() && (!AppUtils.areBothFlagsSet() || !naviInfoPanel.compassHidden) && glSurfaceView != null) {
                // currentSpeed holds the time in milliseconds of the last 3D update. Full 3D moves
                // are throttled to one per 200ms, other 3D rotation to one per 20ms.
                long millis = System.currentTimeMillis();
                long time = millis;

                if (JNIOMapSrv.Is3DFullMode()) {

                    int mapL = getMapLevel();

                    // Both entries 0 means coordBuffer was never filled, so it is loaded from the
                    // map center once.
                    if (coordBuffer[0] == 0 && coordBuffer[1] == 0) {
                        coordBuffer = MapHelper.getCenterLatLng(this);
                    }

                    if (!exitFlag && time-currentSpeed>200 && UiHelper.isVisible(compassLayout)) {
                        // isLoggedInFlag is consumed here: with the compass locked it refreshes
                        // the center once, then is cleared.
                        if (isCompassLocked && isLoggedInFlag) {
                            coordBuffer = MapHelper.getCenterLatLng(this);
                            isLoggedInFlag = false;
                        }
                        oFun.move3DViewTo(coordBuffer[0], coordBuffer[1], mapL, coordBuffer[2] != 0);
                        currentSpeed = time;
                    } else {
                        if (time-currentSpeed>200 && AppSettings.b3DFollow && !AppSettings.b3DFollowPaused) {

                            oFun.move3DViewTo(coordBuffer[0], coordBuffer[1], mapL, coordBuffer[2] != 0);
                            currentSpeed = time;

                        }
                    }

                } else {
                    if (time - currentSpeed > 20) {
                        // The GL view rotates the opposite way to the heading, hence -d.
                        glSurfaceView.rotateToAngleX(AppSettings.bCompassNorthUp && bRecording && UiHelper.isVisible(compassLayout) ? 0 : -d);
                        currentSpeed = time;
                    }
                }

            }
        }
    }

    public void addTempMapSign(long x, long y, int zoom, int level, int dialogId, int dialogId2) {
        AppLog.logInfo(this, LangUtil.format("%d %d %d %d", x, y, zoom, level));

        // in full 3D mode, pin the sign to the hit point on the model
        double dAlt = 0;
        boolean reset = false;
        // In full 3D mode, a model hit replaces the screen position with the hit's pixel at zoom
        // 28 and uses its altitude. Without a hit, x, y and zoom are kept and the altitude stays
        // 0.
        if(JNIOMapSrv.Is3DFullMode()) {
            VcLatLngAlt latLngAlt = new VcLatLngAlt();
            // dialogId and dialogId2 are passed unchanged to GetModelHitSta.
            reset = JNIOMapSrv.GetModelHitSta(dialogId,dialogId2,latLngAlt);
            if(reset) {
                dAlt = latLngAlt.alt;
                boolean bRealLL = !(latLngAlt.bRealLl == 0);
                VcPoint64 xy = JNIOMapSrv.LngLatToMapPixel(latLngAlt.lng, latLngAlt.lat, 28, level, bRealLL);
                x = xy.x;
                y = xy.y;
                zoom = 28;
            }
        }

        // Called before SetTmpMapSign so it runs against the state before the new sign.
        JNIOMapSrv.BakTmpObjMapSignAttr(true);

        JNIOMapLib.SetTmpMapSign(x, y, zoom, level, dAlt, -1, -1, -1, true);

        oFun.showObjectDialog(this, 7, 211);
    }

    public int getMapLevel() {
        // The GL view takes precedence over mapView; with neither present the level is 0.
        if(glSurfaceView != null) {
            return glSurfaceView.getLevel();
        }
        if (mapView == null) {
            return 0;
        }
        return mapView.getLevel();
    }

    GeoPoint getClientLocation() {
        if (AppSettings.locationSource != null) {
            return AppSettings.locationSource.getLocation();
        }
        return null;
    }

    public void resizeBottomButton() {
        ViewGroup.LayoutParams btnParams = bottomButton.getLayoutParams();
        btnParams.width = ScreenUtil.dpToPx(this, 150.0F);
        ViewGroup.LayoutParams strokeParams = strokeLabel.getLayoutParams();
        // The stroke label is kept the same 150dp width as the button.
        strokeParams.width = btnParams.width;
        strokeLabel.setLayoutParams(strokeParams);
        bottomButton.setLayoutParams(btnParams);
    }

    void deleteLastEditPoint() {
        int mode = mapMode;
        if (mode == IntConstants.MODE_NONE) {
            return;
        }
        // Shape edit modes are checked before track modes. Tracks delete with 213 and -2, shapes
        // with their own id and -1.
        if (JNIODef.IS_MAP_EDIT_SHAPE(mode)) {
            JNIOMapSrv.DelObjMapShapePoint(216, -1);
            return;
        }
        if (JNIODef.IS_MAP_EDIT_TRACK(mapMode) || mode == IntConstants.MODE_TRACK) {
            JNIOMapSrv.DelObjMapTrackPoint(213, -2);
            return;
        }
        if (mode == IntConstants.MODE_SHAPE_246 || mode == IntConstants.MODE_SHAPE_246_EX) {
            JNIOMapSrv.DelObjMapShapePoint(246, -1);
        } else if (mode == IntConstants.MODE_SHAPE_248 || mode == IntConstants.MODE_SHAPE_248_EX) {
            JNIOMapSrv.DelObjMapShapePoint(248, -1);
        } else if (mode == IntConstants.MODE_SHAPE_TYPED) {
            JNIOMapSrv.DelObjMapShapePoint(IntConstants.MODE_SHAPE_TYPED, -1);
        }
    }

    public void selectBusRoute(int tpTabid) {
        Bundle b= new Bundle();
        b.putInt("strSrhRouteType", tpTabid);
        b.putInt("idObjType", 7);
        // Request code 6 identifies this selection when the result comes back.
        UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 6, b);
    }

    public int getMapHeight() {
        // Same precedence as getMapLevel: GL view height first, then mapView, else 0.
        if(glSurfaceView != null) {
            return glSurfaceView.viewHeight;
        }
        if (mapView == null) {
            return 0;
        }
        return mapView.getMapHeight();
    }

    GeoPoint getLocationInfo() {
        if (locationInfo != null) {
            return locationInfo;
        } else {
            return null;
        }
    }

    void releaseNetworkReceiver() {
        if (mapState == null) {
            return;
        } else {
            // The listener is cleared before unregistering so no further callbacks reach the
            // activity. Nulling mapState makes repeated calls no-ops.
            mapState.listener = null;
            mapState.unregister(this);
            mapState = null;
            return;
        }
    }

	public void showNavTypeDialog(int iDirType) {
		String[] typeArray = new String[] { LangUtil.translate("导航"), LangUtil.translate("模拟导航") };

		InputDialogHelper.showItemsDialog(this, LangUtil.translate("导航类型"), typeArray, (dialog, position) -> {
			oFun.dismissPopup(null);
			if (position == 0) {
				// Real navigation stops here if the route is not ready. Otherwise it enables
				// background location when no type is set and checks location permission before
				// setting its state flag.
				if (!isRouteReady(true, iDirType))
					return;
				if (!AppSettings.navigationActive && AppSettings.bgLocationType == 0)
					AppSettings.navigationActive = true;
				checkLocationPermission(true);
				setStateFlags(65536);
			} else if (position == 1) {
				// Bus routes cannot be simulated, so no state flag is set and navigation does not
				// start.
				if (JNIOMapSrv.DirModeIsBus(iDirType)) {
					oFun.showAlert(this, LangUtil.translate("公交路线不支持模拟导航"));
					return;
				}
				setStateFlags(131072);
			}
			naviInfoPanel.startNavigation(iDirType);
		});
	}

	// 获取地图缩放比例
	public double getTotalScale() {
		// The GL surface takes precedence over the map view. With the GL surface or with no view
		// at all, the scale is 1.
		if (glSurfaceView != null) {
			return 1D;
		} else if (mapView == null) {
			return 1D;
		} else {
			return mapView.getTotalScale();
		}
	}

	// 处理搜索、查看和分享的Intent
	public void handleIntent(Intent intent) {

		String dataString;
		long lNdAround = 0;
		int iFlag = 0; // 0:视图 1:搜索

		String action = intent.getAction();
		// Intents that arrive before the database repair finishes are dropped, not queued.
		if (!RepairPanel.dbRepairFinished) {
			AppLog.logInfoObject(this, "myHandleIntent data no load, no deal action: %s", action);
			return;
		}
		AppLog.logInfoObject(this, "myHandleIntent action: %s", action);
		if (Intent.ACTION_SEARCH.equals(action)) {
			dataString = intent.getStringExtra(SearchManager.QUERY);
			// The debug command check runs before any other handling. Any non-empty answer ends
			// handling with an alert.
			String str = JNIOCommon.CheckDebugCmd(dataString);
			if (str != null && !str.isEmpty()) {
				oFun.showAlert(this, LangUtil.format("隐藏命令[%s]: %s", dataString, str));
				return;
			}
			if (dataString != null && dataString.equals(command3dTo2d)) {
				ViewUtil.setVisibility(zoomPanel, View.INVISIBLE);
				ViewUtil.setVisibility(bottomPanel, View.INVISIBLE);
				ViewUtil.setVisibility(scaleSeekBar, View.INVISIBLE);
				int ver = MapFunctions.getGlEsVersion(this);
				// The GL version and the required minimum are both printed in hex in the alert.
				// Below the minimum, the mode switch is abandoned.
				if (ver < 131072) {
					String s = LangUtil.format("(0x%x < 0x%x)", ver, 131072);
					oFun.showAlert(this, LangUtil.format("%s%s", LangUtil.translate("OpenGL版本不支持"), s));
					return;
				}
				// The 3D model view is closed before switching the map mode.
				if (AppState.model3dShowing) {
					AppState.setModel3dShowing(false);
					JNIOm3d.Set3dModelShowMode(false);
					ViewUtil.setVisibility(overlayLayout, View.GONE);
				}
				switch3DMode(1);
				AppState.glModeRequested = true;
				// Button layout is posted 150 ms later, so it runs after the mode switch rather
				// than inside it.
				new Handler().postDelayed(this::layoutMapButtons, 150);
				return;
			}

			iFlag = 1;
		} else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
			Uri uri;
			if (Intent.ACTION_SEND.equals(action)) {
				// 分享的单个文件
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			} else {
				uri = intent.getData();
			}

			// A URI that is handled as a file or link ends processing. Otherwise the data string
			// is treated as a query.
			if (handleExternalUri(uri))
				return;

			dataString = intent.getDataString();
		} else {
			return;
		}

		Bundle data = intent.getExtras();
		String str = null;
		if (data != null)
			str = data.getString(SearchManager.EXTRA_DATA_KEY);
		if (str != null)
			lNdAround = JNIOCommon.hatoll(str);

		// A non-zero node id from EXTRA_DATA_KEY turns even a view or share intent into a
		// search-around.
		if (lNdAround != 0)
			iFlag = 1;

		if (iFlag != 0) {
			doSearchAround(dataString, lNdAround);
		} else {
			doSearchQuery(dataString);
		}
	}

	public void updateSatelliteIcon() {
		boolean isSatMap = oFun.useSatelliteIcon(JNIOMapSrv.IsSatelliteMap(getMapType()));
		// With the three-way switch, states 0 and 1 have their own icons and every other value
		// uses the state 2 icon. Without it, full screen uses the state 2 icon and normal view
		// uses state 0.
		if (AppSettings.fullSwitchGoneTopToolbar) {
			if (AppState.fullSwitchState == 0)
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState0Sat : ResourceIds2.icFullState0);
			else if (AppState.fullSwitchState == 1)
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState1Sat : ResourceIds2.icFullState1);
			else
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState2Sat : ResourceIds2.icFullState2);
		} else {
			if (AppSettings.fullScreenMode) {
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState2Sat : ResourceIds2.icFullState2);
			} else {
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState0Sat : ResourceIds2.icFullState0);
			}
		}
	}

	public void unlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	// 只提示一次开启Wifi
	public void showWifiTip() {
		// The flag is set before the Wi-Fi check, so the tip is tried at most once per activity
		// instance, even when WifiManager is unavailable.
		if (!wifiTipShown) {
			wifiTipShown = true;
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && !wifiManager.isWifiEnabled()) {
				AppUtils.showToast(LangUtil.translate("启用Wifi会使您的定位更加准确"), this, 0, 80, 0, 30);
			}
		}
	}

	public int getMapType() {
		// 0 is returned when neither the GL surface nor the map view exists.
		if (glSurfaceView != null) {
			return glSurfaceView.getMapType();
		} else if (mapView == null) {
			return 0;
		} else {
			return mapView.getMapType();
		}
	}

	public void loadMainContentViewBegin() {
		AppLog.logInfoObject(this, "aldadorMapActivity myLoadMainContentViewBegin func begin... ");

		iUnitState = 1;
		oFun.applyScreenMode(this, 1);

		// The start layout's map view gives way to the main one; its timers would go on reporting its centre.
		if (mapView != null)
			mapView.cancelTimers();
		setContentView(ResourceIds3.layoutMain);

		JNIOMapSrv.InitSrvException();
		findViews();
		refreshTexts();
		AppUtils.loadIconBitmaps(this);

		boolean bShowPrivacy = AppState.getPrefBool(this, "bShowPrivacy", true);
		// bShowPrivacy defaults to true, so on first run the audio, sensor and rotation setup is
		// skipped until the privacy prompt has been accepted.
		if (!bShowPrivacy) {
			audioQueuePlayerInit();

			updateScreenRotation();

			MotionSensorManager.pressureCallback = this;
			MotionSensorManager.shakeCallback = this;
			MotionSensorManager.initSensors(this);
			AppState.setSensorState(false);
			MotionSensorManager.setRotationEnabled(true, false);
			MotionSensorManager.setShakeEnabled(AppSettings.shakeMode != 0, false);
			MotionSensorManager.refreshSensors();
			MotionSensorManager.startPressureSensor();
		}

		JNIOMapSrv.ReadCusMapMenuData();
		JNIOCommon.InitSplitViewSet(AppState.splitViewSet, true);
		initViews();

		appRootPath = oFun.getRootPath("");

		checkLocationPermission(false);
		initDisplayState();

		AppUtils.torchEnabled = checkVersionUpdate();

		// 自动旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// 刷新全屏显示
		applyFullScreenFlag(true);

		oFun.applyScreenMode(this, 1);
		refreshLayout(true);
		// If the exit-intent check fails, the rest of startup is skipped, including the repair
		// panel and the delayed startup.
		if (!checkExitIntent(getIntent(), false))
			return;

		AppUtils.refreshAllActivities();
		showAbortDialog();
		showDbConvertDialog();

		oFun.initNormalMenu();

		BluetoothExtDevManager.init(this);

		// 刷新3D模式显示
		int i3dModel = JNIOMapSrv.DbGet3DMode();
		if (i3dModel > 0) {
			// A stored 3D mode is restored unless force2dMode is set or the mode is 3. In those
			// cases it is reset to 0.
			if (!force2dMode && i3dModel != 3) {
				JNIOMapSrv.Set3DMode(i3dModel, false);
			} else {
				JNIOMapSrv.Set3DMode(0, false);
			}
			refresh3DMode();
		} else {
			updateZoomButtons();
		}

		oFun.initMapDisplay();

		// Message 229 is posted only after the repair panel reports completion.
		VoidCallback done = () -> postHandlerMessage(229);
		new RepairPanel().show(this, layoutMapRoot, done, 0);

		if (!bShowPrivacy) {
			NotchInsets.getInstance();

			applyWindowInsets();

			RotationListener rotationListener = new RotationListener(this, this);
			rotationListener.enable();
		}

		if (JNIOCommon.IsDebugCompile())
			oFun.showMessageDialog(this, null, "重要警告: 当前为C调试版, 不适用于正式发布, 请提醒开发者进行修改");

		AppLog.logInfoObject(this, "aldadorMapActivity myLoadMainContentViewBegin func end ... ");

		JNIOmClient.SendCmdByte(51, 2, null);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				onDelayedCreate();
			}
		};
		new Handler().postDelayed(runnable, 500);

		afterMainContentLoaded();
	}

	private void audioQueuePlayerInit() {
		AudioQueuePlayer audioQueuePlayer = new AudioQueuePlayer();
		audioQueuePlayer.initialize(this, historyTimeText, basePath);
		AppUtils.audioOutput = audioQueuePlayer;
	}

	public void applyOrientation() {

		if (bNavHidden) {
			if (AppState.model3dShowing) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				bPortrait = false;
				if (!AppSettings.fullScreenMode) {
					// Clicking the battery icon toggles full screen. With the three-way switch, a
					// click that lands on state 1 is followed by a second click so landscape 3D
					// ends past that state.
					this.onClick(batteryIcon);
					if (AppSettings.fullSwitchGoneTopToolbar && AppState.fullSwitchState == 1) {
						this.onClick(batteryIcon);
					}
				}
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				// Tablets keep their current bPortrait value; only phones are forced back to
				// portrait.
				if (!oFun.isTablet(this))
					bPortrait = true;
				this.onClick(batteryIcon);
			}
		}

	}

	// 刷新自动备份进度
	public void updateAutoBakProgress() {
		VcAutoBakObj obj = JNIOMapSrv.GetAutoBakObj();
		if (obj != null && autoBakDialog != null) {
			String bakTypeText = JNIOMultiLang.GetAutoBakTxt(obj.iBakType);
			String msg = LangUtil.format("%s\n", LangUtil.fillPlaceholders(LangUtil.translate("触发[%1]自动备份设置"), bakTypeText));
			// A non-zero iThreadFlag means the backup is still running. The dialog shows the
			// current step and the timer keeps polling. Any other value stops the timer and
			// reports the result.
			if (obj.iThreadFlag != 0) {
				int iCurTask = obj.iCurTask;
				if (iCurTask == 1) {
					msg = msg + LangUtil.format("%s[%d/%d]", LangUtil.translate("正在编码数据"), obj.iCurObjCnt,
							obj.iTotObjCnt);
				} else if (iCurTask == 2) {
					msg = msg + LangUtil.translate("正在压缩数据");
				} else if (iCurTask == 3) {
					msg = msg + LangUtil.translate("正在将数据写入文件");
				}
				autoBakDialog.setMessage(msg);
				autoBakDialog.show();
				autoBakDialog.refresh();
				return;
			}
			autoBakTimer.stop();
			// A zero result closes the backup without showing a result message.
			if (obj.iFuncRet == 0) {
				onAutoBakFinished(false);
				return;
			}
			String title = LangUtil.translate("自动备份收藏夹");
			String result;
			if (obj.iFuncRet < 0) {
				String err = JNIOMultiLang.GetBakAllFavErr(obj.iFuncRet);
				// Without a translated error text, the raw negative code is shown inside the
				// unknown-error message.
				if (err == null || err.isEmpty())
					err = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), Integer.valueOf(obj.iFuncRet));
				result = msg + LangUtil.format("%s[%s]", LangUtil.translate("失败"), err);
				// This error closes the backup with a notice dialog instead of the failure text
				// built above.
				if (obj.iFuncRet == JNIODef.ERR_BAK_LOAD_OBJ()) {
					onAutoBakFinished(true);
					oFun.showNoticeDialog(null, title, false);
					return;
				}
			} else {
				String path = LangUtil.format("%s/%s", JNIOCommon.GetAutoBakDirName(), DataUtils.bytesToString(obj.strBakFile));
				result = msg + LangUtil.fillPlaceholders(LangUtil.translate("已将当前收藏夹备份至文件[%1]"), path);
			}
			autoBakDialog.setPositiveText(LangUtil.translate("关闭"));
			autoBakDialog.setMessage(result);
			autoBakDialog.show();
			autoBakDialog.refresh();
		}
	}

	void showSearchProgress(String query) {
		// Each call creates a new dialog and replaces the previous reference.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(LangUtil.format("%s\"%s\" ...", LangUtil.translate("正在搜索"), query));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	// 获取地图宽度
	public int getMapWidth() {
		if (glSurfaceView != null) {
			return glSurfaceView.viewWidth;
		} else if (mapView == null) {
			return 0;
		} else {
			return mapView.getMapWidth();
		}
	}

	void afterMainContentLoaded() {
		initMapView();

		Intent intent = getIntent();
		String url = intent.getDataString();
		Uri uri = intent.getData();

		// 支持：普通APP的附件打开
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		}

		// The URL is searched only when the intent's URI was not handled as an external file.
		if (!handleExternalUri(uri) && url != null) {
			AppLog.logInfoObject(this, "myLoadMainContentViewEnd func deal url: %s", url);
			doSearchQuery(url);
		}

		JNIOMapSrv.StartConnectSrv(!AppUtils.torchEnabled);

		JNIOmClient.InitWebSocketCfg();

		if (AppState.model3dShowing) {
			AppState.setModel3dShowing(false);
			JNIOm3d.Set3dModelShowMode(false);
			ViewUtil.setVisibility(overlayLayout, View.GONE);
		}

		if (AppState.autoStartService)
			oFun.startBackgroundService();

		JNIOMapSrv.MscRunCallback();

		dataLoaded = true;
		oFun.refreshMapView(false);

		RomUtil.isAnyRom();
		// Push notifications are off only when the stored value is -1; the default of 0 counts as
		// on.
		AppState.pushNotificationsOn = (lastTouchTime = JNIOMapSrv.DbGetCfgInt64(DataUtils.utf8Bytes("OmapIdPushNotifications"), 0L)) != -1L;

		oFun.initNotifications();
		oFun.registerMessages(new int[] {47});

		// The saved quick-switch map id is applied once and then removed from preferences.
		String quickWitch = AppState.getPrefString(this, "sQuickMapSwitchId", null);
		if (quickWitch != null) {
			JNIOMapSrv.SaveQuickWitchMapData(AppState.parseQuickMapId(quickWitch));
			AppState.removePref(this, "sQuickMapSwitchId");
		}
		// 再进入3D模型视图
		if (JNIOMapSrv.Is3DFullMode()) {
			refresh3DMode();
		}
		updateControlsVisibility();

		{
			JNIOMapSrv.InitCustomUi();
		}

		if (AppState.extDevAddr != null)// 恢复上次连接的外部设备
		{
			VcExtDevice extDev[] = JNIOmExtDev.GetExtDeviceList(true);
			// The first device whose address text matches the saved address is reconnected; the
			// loop stops there.
			if (DataUtils.arrayLength(extDev) > 0)
			{
				for (VcExtDevice item : extDev) {
					String str = JNIOCommon.GetBthAddrTxt(item.btAddr);
					if (AppState.extDevAddr.equals(str))
					{
						TreeNode node = new TreeNode();
						node.payload = item;
						node.subtitle = DataUtils.bytesToString(item.strName);
						node.url = str;
						node.key = item.btAddr;
						node.style = item.iType;
						node.pinned = item.iBleMode == ErrorCodes.BLE_MODE_ENABLED;
						oFun.connectExtDevice(this, 1, node, o -> {
							ThreadUtil.runOnUi(() -> ExtDevMgrActivity.refreshInstance());
						}, false);
						break;
					}
				}
			}
		}
		// The attribute read with false is used first, and the one read with true is the fallback.
		VcQuickFavAttr quickAttr = JNIOMapSrv.DbCfgGetQuickFavAttr(false);
		if (quickAttr == null) {
			quickAttr = JNIOMapSrv.DbCfgGetQuickFavAttr(true);
		}

		if (quickAttr != null) {
			boolean bSonleyShowName = JNIOMapSrv.GetQuickFavSignNrm().bNumEnable != 0;
			// Numbered names apply only when the empty-name mode is 2 and numbering is enabled.
			AppState.quickFavNumName = quickAttr.iEmptyName == 2 && bSonleyShowName;
		}

		{
			AppState.bgLocationFlag = DateUtil.getCfgInt("bPreviewShowHtml", oFun.isTablet(this) ? 1 : 0) != 0;
		}

		// Temporary files are kept while an external open is pending, because that open may still
		// need them.
		if (!externalPending) {
			File file = new File(oFun.getAppFilePath(this, "/omap/atmp"));
			oFun.deleteDir(file);
		}

		AppState.mainContentLoaded = true;
		// The map view's load timer reports the centre to the engine from now on.
		MapState.tileLoading = true;

		if (JNIOMapSrv.IsCommonHistoryMap(getMapType())) {
			ViewUtil.setText(hintText, LangUtil.translate("在此处可切换卫星影像版本"));
			// The hint shows only while the history icon is visible and the tip has not been
			// closed.
			ViewUtil.setVisibility(hintText, (ViewUtil.isVisible(historyIcon) && !AppState.historyTipClosed) ? View.VISIBLE : View.GONE);
		}

		// 状态栏背景色
		applyStatusBarLayout(this, false);

		postHandlerMessage(707);
	}

	public void initMapCallbacks() {
		MotionSensorManager.pressureCallback = this;
		MotionSensorManager.shakeCallback = this;
		MotionSensorManager.initSensors(this);
		AppState.setSensorState(false);
		MotionSensorManager.setRotationEnabled(true, false);
		MotionSensorManager.setShakeEnabled(AppSettings.shakeMode != 0, false);
		MotionSensorManager.refreshSensors();
	}

	public void checkBeelineNavi() {
		if (JNIOMapSrv.IsBeelineNaviMode()) {
			if (JNIOMapSrv.IsBeeLineZero()) {
				// dragMode 0 means no arrival prompt yet, 1 means the prompt is open, and 2 means
				// the user declined. Only 0 shows the dialog, so it does not reappear while the
				// distance stays zero. Moving away resets it to 0.
				if (dragMode == 0) {
					dragMode = 1;
					oFun.showConfirmDialog(this, null,
							LangUtil.translate("到达目的地导航终点, 是否要退出目的地导航模式？"), (dialog, which) -> {
								dragMode = 0;
								JNIOMapSrv.SetBeelineNaviMode(false);
								setNaviMode(false);
							}, null, (dialog, which) -> {
								dragMode = 2;
							}, null);
				}
			} else {

				dragMode = 0;

				// Unless beeLineUnRotate is set, the map turns by the negative bearing. A fixed
				// compass icon stays at 0 while the map still rotates.
				if (!AppState.beeLineUnRotate) {
					double beeLineDegree = JNIOMapSrv.GetBeelineTrackDegree();
					if (!AppState.fixedCompassIcon) {
						rotationImage.rotateTo((float) -beeLineDegree);
					} else {
						rotationImage.rotateTo(0F);
					}
					setMapRotationDegree(-beeLineDegree);

					double[] angle = new double[1];
					if (JNIOMapSrv.GetRecordTrackDegree(angle)) {
						// The arrow's angle is relative to the beeline bearing: a recorded track
						// heading of 90 and a beeline degree of 30 turn the image by 60.
						beeLineDegree = angle[0] - beeLineDegree;
						AppUtil.rotateAndFitImage(closeImage, (float) beeLineDegree, true);
					}

				} else {
					rotationImage.rotateTo(0F);
					setMapRotationDegree(0);
					double[] angle = new double[1];

					if (JNIOMapSrv.GetRecordTrackDegree(angle))
						AppUtil.rotateAndFitImage(closeImage, (float) angle[0], true);

				}
			}
		}
	}

	public void openSearchHistory() {
		ViewUtil.startActivity(this, SearchHistoryActivity.class, null);
	}

	// 获取地图的x坐标
	public long getMapX() {
		if (glSurfaceView != null) {
			return glSurfaceView.getMapX();
		} else if (mapView == null) {
			return 0L;
		} else {
			return mapView.getMapX();
		}
	}

	public void logout(boolean bOmap) {

		// Logout runs in this order: library logout, an optional user change, removal of the
		// stored password, then clearing of the user id, the cached friend tree and the map's user
		// data.
		JNIOMapLib.Logout();
		if (bOmap)
			JNIOMapSrv.ChangeUser(null, null, false, false);
		JNIOMapSrv.DbRemoveUserPwd(DataUtils.utf8Bytes(AppState.userName));
		AppState.setUserId(0L);
		JNIOCommon.ClearCachedFndUserTreeData();

		if (mapView != null)
			mapView.invalidateAllTiles();

		refreshLoginStatus(false);

		if (AppState.refreshOnLogout)
			postHandlerMessage(707);
	}

	public void updateLayerButton() {

		int IMapType = getMapType();
		boolean bHasLayer = JNIOMapSrv.IsMapTypeHasLayer(IMapType);
		boolean isSatMap = JNIOMapSrv.IsSatelliteMap(IMapType);
		// The layer button is shown only when enabled, when the map type has layers or is a custom
		// map, when the compact UI does not hide it, and when no 3D model is showing.
		ViewUtil.setVisibility(layerImage, AppSettings.showLayerSwitchButton && (bHasLayer || JNIODef.IS_CUM_MAP_TYPE_ID(IMapType)) && !(AppState.compactUi && AppState.compactHideLayer) && !(AppState.model3dShowing) ? View.VISIBLE : View.GONE);
		boolean useSatIcon = oFun.useSatelliteIcon(isSatMap);

		if (bHasLayer) {
			layerImage.setImageResource(AppSettings.useOverlay ? (useSatIcon ? ResourceIds2.icLayerOnSat : ResourceIds2.icLayerOn) : useSatIcon ? ResourceIds2.icLayerSat : ResourceIds2.icLayer);
		} else {
			layerImage.setImageResource(useSatIcon ? ResourceIds2.icLayerSat : ResourceIds2.icLayer);
		}
	}

	public void updateOverlayIcon() {
		if (backImage == null)
			return;

		if (JNIOMapSrv.IsSatelliteMap(getMapType())) {
			backImage.setImageResource(ResourceIds2.icOverlaySat);
		} else {
			backImage.setImageResource(ResourceIds2.icOverlay);
		}
	}

	/**
	 * The search runs on a worker thread. On success it sends message 111 with the result count in
	 * arg1, the two-element position in obj, and arg2 set to 2 in mark mode or 0 otherwise. A
	 * result of -1 posts message 113. Any other result posts nothing, and the dialog is dismissed
	 * on every path.
	 */
	void showSearchResultWaitDialog(String keyword, boolean markMode) {
		(searchProgressDialog = new ProgressDialog(this)).setMessage(LangUtil.format("%s\"%s\" ...", LangUtil.translate("\u6b63\u5728\u641c\u7d22"), keyword));
		searchProgressDialog.setIndeterminate(true);
		searchProgressDialog.setCancelable(true);
		searchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				AppLog.logInfo(this,"myProgressDialog Cancel ... ");
				JNIOMapLib.SetStopGetSearchResult();
			}
		});
		searchProgressDialog.show();
		AppLog.logInfo(this,"ShowSearchResultWaitDlg Thread Begin:");
		new Thread()
		{
			@Override
			public void run()
			{
				byte[] keywordBytes = DataUtils.stringToBytes(keyword);
				double[] position = new double[2];
				int[] count = new int[1];
				int iRet = JNIOMapLib.GetSearchResult(keywordBytes, AppUtils.searchType == 1, position, count);
				if ( iRet == 1 ) {
					// The keyword is remembered only after a successful search.
					MapGlobals.searchName = keyword;
					Message msg = Message.obtain();
					msg.what = 111;
					msg.arg1 = count[0];
					msg.obj = position;
					if ( markMode ) {
						msg.arg2 = 2;
					}
					aldadorMapActivity.this.uiHandler.sendMessage(msg);
				} else if ( iRet == -1 ) {
					aldadorMapActivity.this.postMessage2(113, LangUtil.translate("\u641c\u7d22\u8d85\u65f6"));
				}
				AppLog.logInfo(this,"myProgressDialog Thread End ... ");
				aldadorMapActivity.this.searchProgressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * The GL surface takes precedence over the MapView. Returns 0 when neither exists.
	 */
	public long getMapY() {
		oGlSurfaceView view = glSurfaceView;
		if ( view != null ) {
			return view.getMapY();
		}
		MapView mapView = this.mapView;
		if ( mapView == null ) {
			return 0L;
		}
		return mapView.getMapY();
	}

	/**
	 * Callbacks and timers are stopped before the players, surfaces and map views are released.
	 * The bluetooth scan stop is the last step because it may return early.
	 */
	public void stopAll() {
		registerCmdCallbacks(false);
		Timer timer = this.refreshTimer;
		if ( timer != null ) {
			timer.cancel();
		}
		Timer2 cmdTimer = this.mainTimer;
		if ( cmdTimer != null ) {
			cmdTimer.stop();
		}
		oFun.stopBackgroundTasks();
		JNIOMapLib.SetStopGetBaseStation();
		releaseSoundPlayer();
		releaseVideoPlayer();
		exitGlMode();
		MapView mapView = this.mapView;
		MapState.tileLoading = false;
		if ( mapView != null ) {
			mapView.cancelTimers();
		}
		if ( UiHelper.isVisible(mapEyeView) ) {
			mapEyeView.cancelTimers();
		}
		releaseMapResources();
		MotionSensorManager.release();
		stopNaviService();
		// from Android 12 on, stopping the scan needs the bluetooth scan permission
		if ( Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED ) {
			return;
		}
		BluetoothHelper.stopScan();
	}

	public void resetRotation() {
		rotationViewA.setRotation(0.0F);
		rotationViewB.setRotation(0.0F);
	}

	public void updateCompass(){
		boolean showMapCoord = true;
		if ( !JNIOMapSrv.IsBeelineNaviMode() ) {
			// compassIndex adds quarter turns. For example, compassAngle 10 with index 1 gives
			// 100, before the adjustment and declination are added.
			double angle = compassAngle + compassIndex*90;
			double compassAdiff;

			if (JNIOMapLib.GetBAdjCompass()) {
				compassAdiff = JNIOMapLib.GetAdjCompass();
				angle += compassAdiff;
			} else {
				compassAdiff = 0.0;
			}

			double declination = MapSettings.compassDeclination;
			compassBearing = JNIOCommon.StandrandAngle(declination != 0.0 ? angle + declination : angle, 0.0, false);
			// A NaN bearing is replaced with 0 so NaN never reaches SetCompass, the map rotation
			// or the displayed text.
			if (Double.isNaN(compassBearing)) {
				compassBearing = 0.;
			}
			PitchAndRollActivity pr = AppUtils.pitchAndRollActivity;
			if( pr != null ) {
				pr.updateOrientation(compassBearing, currentScale, dLatitude, compassAngle);
			}
			// The native compass is set only when the map is not rotated by the compass, bit
			// 0x80000 is clear and the compass is shown.
			if( !MapSettings.rotateMapByCompass && (AppUtils.featureFlags & 0x80000) == 0 && !naviInfoPanel.compassHidden ){
				JNIOMapLib.SetCompass(compassBearing);
			}

			if( MapSettings.rotateMapByCompass ){
				double setAngle = -compassBearing;
				// With the compass hidden, the map follows the negated navigation angle instead of
				// the sensor bearing.
				setMapRotationDegree(naviInfoPanel.compassHidden ? -JNIOMapLib.GetNaviAngle() : setAngle);
			}
			if (UiHelper.isVisible(compassLayout)) {
				if ((!MapSettings.compassLocked || AppConfig.compassMode == 2) && !bRecording) {
					rotationImage.rotateTo((float) -compassBearing);
				}
				// eight compass sectors of 45 degrees each, north centred on 0
				int dirIndex = (int) ((compassBearing + 22.5) / 45.0) % 8;
				// The int cast truncates toward zero, so a negative bearing can still give a
				// negative index. For example, -90 gives -67.5 / 45 = -1.5, which truncates to -1;
				// adding 8 makes it 7.
				if (dirIndex < 0) {
					dirIndex += 8;
				}
				String positionText = "";
				String compassInfoTxt;
				String deltaText;

				// Each set bit in compassDisplayFlags hides one part: 1 the heading, 2 the
				// dLatitude line, 4 the currentScale line, 8 the position, 0x10 the altitude, 32
				// the map coordinate. Recording hides all of them. deltaText becomes a newline
				// only after some text has been written.
				if ( (AppSettings.myLocWndHideFlags & 1) == 0 && !bRecording ) {
					compassInfoTxt = "" + LangUtil.format("%s %.0f%s", new String[]{LangUtil.translate("\u5317"),
							LangUtil.translate("\u4e1c\u5317"), LangUtil.translate("\u4e1c"), LangUtil.translate("\u4e1c\u5357"), LangUtil.translate("\u5357"),
							LangUtil.translate("\u897f\u5357"), LangUtil.translate("\u897f"), LangUtil.translate("\u897f\u5317")}[dirIndex], compassBearing, "\u00b0");
					if (JNIOMapLib.GetBAdjCompass()) {
						compassInfoTxt += LangUtil.format("(%s\u00b0)", compassAdiff);
					}
					deltaText = "\n";
				} else {
					compassInfoTxt = "";
					deltaText = "";
				}
				if ( MotionSensorManager.debugText != null ) {
					compassInfoTxt += deltaText + MotionSensorManager.debugText;
					deltaText = "\n";
				}
				if ( (AppSettings.myLocWndHideFlags & 2) == 0 && !bRecording ) {
					compassInfoTxt += LangUtil.format("%s%s: %.1f\u00b0", deltaText, LangUtil.translate("\u503e\u659c\u89d2\u5ea6"), dLatitude);
					deltaText = "\n";
				}
				if ( (AppSettings.myLocWndHideFlags & 4) == 0 && !bRecording ) {
					compassInfoTxt += LangUtil.format("%s%s: %.1f\u00b0", deltaText, LangUtil.translate("\u65cb\u8f6c\u89d2\u5ea6"), Double.valueOf(currentScale));
				}
				UiHelper.setTextIfChanged(addressTextView2, compassInfoTxt);
				GeoPoint fix = locationInfo;
				// The position and altitude block is skipped while the fix has a zero latitude or
				// longitude.
				if (fix != null && fix.lng != 0.0 && fix.lat != 0.0) {
					String byAccuracyStr = LangUtil.fillPlaceholders(LangUtil.translate("\u6c34\u5e73\u8bef\u5dee:\u00b1%1"),
							JNIOCommon.MyFmtLengthTxt(locationInfo.accuracy, -1) );
					String byAltitude = LangUtil.translate("\u65e0\u6d77\u62d4\u6570\u636e");
					GeoPoint altitudeFix = locationInfo;
					if (altitudeFix.hasAltitude) {
						double altitude = altitudeFix.altitude;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && altitude != 0.0) {
							float altErr = altitudeFix.altitudeAccuracy;
							// An altitude accuracy of 0 is shown as 5.
							float shownErr = altErr == 0.0F ? 5.0F : altErr;
							byAltitude = LangUtil.fillPlaceholders(LangUtil.translate("\u6d77\u62d4:%1 (\u00b1%2)"),JNIOCommon.MyFmtAltitudeTxt(altitude,-1), JNIOCommon.MyFmtAltitudeTxt(shownErr,-1));
						} else {
							byAltitude = LangUtil.fillPlaceholders(LangUtil.translate("\u6d77\u62d4:%1"),JNIOCommon.MyFmtAltitudeTxt(altitude,-1));
						}
					}
					boolean showPosition;
					if ( (AppSettings.myLocWndHideFlags & 8) == 0 && !bRecording ) {
						positionText = "" + byAccuracyStr;
						GeoPoint positionFix = locationInfo;
						double lat = positionFix.lat;
						double lng = positionFix.lng;
						String latText = MapUtils.formatLatLngNumber(lat, JNIOMapSrv.GetShowLatlangFmt());
						String formatted = LangUtil.format("%s,%s",
								MapUtils.formatLatLngNumber(lng, JNIOMapSrv.GetShowLatlangFmt()), latText);
						UiHelper.setTextIfChanged(altitudeTextView, formatted);
						showPosition = true;
					} else {
						showPosition = false;
					}
					altitudeLayout.setVisibility(showPosition ? View.VISIBLE : View.GONE);
					boolean showAltitude;
					if ( (AppSettings.myLocWndHideFlags & 0x10) == 0 && !bRecording ) {
						if ( !positionText.isEmpty() ) {
							positionText = positionText + "\n";
						}
						positionText = positionText + byAltitude;
						showAltitude = true;
					} else if ( positionText.isEmpty() || bRecording ) {
						showAltitude = false;
					} else {
						showAltitude = true;
					}
					altitudeText.setVisibility(showAltitude ? View.VISIBLE : View.GONE);
					UiHelper.setTextIfChanged(altitudeText, positionText);
				}
				if ((AppSettings.myLocWndHideFlags & 32) == 0 && !bRecording
						&& JNIOMapSrv.GetMapCoordShowFlag() != 2) {
					VcLatLng getMapLatlng = JNIOMapSrv.MapPixelToLngLat(getMapX(), getMapY(), getMapLevel(), getMapType());
					String mapCoord = JNIOCommon.GetMapCoordCompassInfo(
							getMapLatlng.lat, getMapLatlng.lng);
					if (mapCoord == null)
						mapCoord = LangUtil.translate("\u65e0");
					UiHelper.setTextIfChanged(mapCoordText, mapCoord);
				} else {
					showMapCoord = false;
				}
				// The map coordinate, the distance and their layout are shown and hidden together.
				mapCoordText.setVisibility(showMapCoord ? View.VISIBLE : View.GONE);
				distanceTextView.setVisibility(showMapCoord ? View.VISIBLE : View.GONE);
				compassInfoLayout.setVisibility(showMapCoord ? View.VISIBLE : View.GONE);
			}

		}
	}

	@Override
	public void onGestureViewFling(View view, MotionEvent e1, MotionEvent e2) {
		float toX = e1.getRawX();
		float toY = e2.getRawX();
		float toZ = e2.getRawY();
		double moveX = toY;
		double moveY = toZ;
		double accX = dLastScale + (moveX - lastLat);
		double accY = lastSpeed + (moveY - lastLon);
		lastLat = moveX;
		lastLon = moveY;
		// keep only the fractional part of the accumulated movement
		dLastScale = accX - (int) accX;
		lastSpeed = accY - (int) accY;

		if (view == gestureLayout2) {
			updateHistoryDateSlider(true, moveY);
			return;
		}
		if (view == gestureView) {
			handleHotIdTap();
			return;
		}

		int screenWidth = mapView.getWidth();
		int Z = DisplayUtil.dpToPx(this, 10.0F);
		float dragX = toY - toX;
		float rightLimit = screenWidth - Z;
		float offset = view == rightGestureView ? -dragX : dragX;
		int viewWidth = view.getWidth();
		float marginF = Z;
		int x = (int) (offset + marginF);
		if ( x < Z ) {
			x = Z;
		}
		float maxX = rightLimit - viewWidth;
		// x is clamped to the range [Z, rightLimit - viewWidth] before the view's centre is taken.
		// For example, with a screen width of 1080, Z = 30, a view width of 200 and an offset of
		// 900: x = 930 is capped at 850, so centerX = 950.
		int centerX = (x > maxX ? (int) maxX : x) + viewWidth / 2;
		View leftView = this.leftGestureView;
		if ( view == leftView ) {
			leftView.setX(!bPortrait ? cutoutInset + Z + MapSettings.navOffset : marginF);
			MapSettings.rightSideFlag = centerX > screenWidth / 2;
			if ( MapSettings.rightSideFlag ) {
				oFun.setPreviewVisible(this, false);
				int b = getMapType();
				byte[] bts = oFun.getMapPreviewBytesFromMapHandle(b);
				if ( bts != null ) {
					ViewGroup.LayoutParams lp = rightGestureView.getLayoutParams();
					int[] wh = new int[2];
					AppUtils.setBackgroundFromBytes(rightGestureView, bts, 0, 0, wh);
					lp.width = wh[0];
					lp.height = wh[1];
					int wid = oFun.dpToPx(this, JNIODef.IS_CUM_MAP_TYPE_ID(b) ? 135.0F : b == 68 ? 80.0F : 100.0F);
					// The preview is scaled to a target width of 135, 80 or 100 dp. For example,
					// 200 px against a target of 300 px gives a scale of 0.667; for these map
					// types it is raised to 0.867, so the width becomes 230 px.
					float scale = lp.width * 1.0F / wid;
					if (scale < 1.0F && JNIODef.IS_TIANDITU_ALL(b)) {
						scale += 0.2F;
					}
					lp.width = (int) (lp.width / scale);
					lp.height = (int) (lp.height / scale);
					rightGestureView.setLayoutParams(lp);
				}
				int[] resultArray = new int[2];
				DataUtils.offsetLocation(leftGestureView, layoutMapRoot, resultArray);
				// The distance from the left view's bottom edge to the root layout's bottom.
				// labelH and the right view get it as their bottom margin so all three line up.
				int bottom = layoutMapRoot.getHeight() - resultArray[1] - leftGestureView.getHeight();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) labelH.getLayoutParams();
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rightGestureView.getLayoutParams();
				lp.bottomMargin = bottom;
				lp2.bottomMargin = bottom;
				labelH.setLayoutParams(lp);
				rightGestureView.setLayoutParams(lp2);
			}
		} else {
			View rightView = this.rightGestureView;
			if ( view != rightView ) {
				return;
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
			lp.rightMargin = Z;
			rightGestureView.setLayoutParams(lp);
			MapSettings.rightSideFlag = centerX >= screenWidth / 2 ? false : true;
		}
		if ( MapSettings.rightSideFlag ) {
			toggleOrientation();
		} else {
			unlockOrientation();
		}
		int buttonVisibility;
		if ( MapSettings.showBottomButton ) {
			buttonVisibility = View.VISIBLE;
		} else {
			buttonVisibility = View.GONE;
		}
		if ( MapSettings.rightSideFlag ) {
			buttonVisibility = View.GONE;
		}
		UiHelper.setVisibilityInt1(bottomButton, buttonVisibility);
		UiHelper.setVisibilityInt1(strokeLabel, buttonVisibility);
		UiHelper.setVisibilityInt1(leftGestureView, MapSettings.rightSideFlag ? View.INVISIBLE : View.VISIBLE);
		UiHelper.setVisibilityInt1(gestureLayout, MapSettings.rightSideFlag ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sends message 112 with the native result in arg1 and 1 in arg2 when silent. In silent mode
	 * dialogTimestamp is reset to 0 both on cancel and on completion.
	 */
	public void searchRoute(boolean isSilent) {
		progressDialog2 = new ProgressDialog(this);
		progressDialog2.setMessage(LangUtil.translate("\u6b63\u5728\u641c\u7d22\u8def\u7ebf ..."));
		progressDialog2.setIndeterminate(true);
		progressDialog2.setCancelable(true);
		progressDialog2.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
	        @Override
	        public void onCancel(DialogInterface dialog)
	        {
	        	AppLog.logInfo(this,"mySearchRouteProgressDialog Cancel ... ");
	        	JNIOMapLib.SetStopGetMapDirections();
	        	if ( isSilent ) {
	        		aldadorMapActivity.this.dialogTimestamp = 0L;
				}
	        }
	    });
	    progressDialog2.show();
	    AppLog.logInfo(this,"Route Thread Begin:");
	  	new Thread() 
	  	{
	  		@Override
	  		public void run() 
	  		{
		       	int iRet = JNIOMapLib.GetMapDirections();
		       
		       	Message msg = Message.obtain();
		       	msg.what   = 112;
		       	msg.arg1   = iRet;
		       	msg.arg2 = isSilent ? 1 : 0;
		       	aldadorMapActivity.this.uiHandler.sendMessage(msg);
		       	
				if ( isSilent ) {
					aldadorMapActivity.this.dialogTimestamp = 0L;
				}

		       	AppLog.logInfo(this,"myProgressDialog Thread End ... ");
		       	
		       	aldadorMapActivity.this.progressDialog2.dismiss();
	  		}
	  	}.start();
	}

	public void updateCutoutInsets() {
	  View decorView = getWindow().getDecorView();
	  aldadorMapActivity activity = this;
	  // Posted to the decor view because getRootWindowInsets returns null until the view is
	  // attached to a window.
	  decorView.post(() -> {
		  WindowInsets insets = decorView.getRootWindowInsets();
		  if (insets != null) {
			  DisplayCutout displayCutout = insets.getDisplayCutout();
			  if (displayCutout != null) {
				  activity.hasDisplayCutout = true;
				  // Only the first non-zero safe inset is used, checked in the order top, right,
				  // left, bottom. If every side is zero, cutoutInset keeps its previous value.
				  if ( displayCutout.getSafeInsetTop() != 0 ) {
					  cutoutInset = displayCutout.getSafeInsetTop();
				  }else if ( displayCutout.getSafeInsetRight() != 0 ) {
					  cutoutInset = displayCutout.getSafeInsetRight();
				  }else if ( displayCutout.getSafeInsetLeft() != 0 ) {
					  cutoutInset = displayCutout.getSafeInsetLeft();
				  }else if ( displayCutout.getSafeInsetBottom() != 0) {
					  cutoutInset = displayCutout.getSafeInsetBottom();
				  }
				  activity.cutoutInsets[0] = cutoutInset;
				  if ( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
					  // In landscape both the static cutoutInset and cutoutInsets[1] get the inset
					  // scaled by 1.1, for example 80 becomes 88. cutoutInsets[0] keeps the
					  // unscaled value.
					  int landscapeInset = cutoutInset = (int) (cutoutInset*1.1);
					  activity.cutoutInsets[1] = landscapeInset;
				  }
			  }
		  }
	  });
	}

	void startMapService() {
	  Intent serviceIntent = new Intent(this, aldadorMapService.class);
	  // Foreground start is used only on API 26 and up when it was requested. A failure is logged
	  // and swallowed so the activity keeps running.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && aldadorMapService.foregroundRequested) {
		  try {
			  startForegroundService(serviceIntent);
		  } catch (Exception e) {
			  AppLog.writeLogFile(null, "startForegroundService Exception ...... \nException:" + e.toString());
			  e.printStackTrace();
		  }
	  } else {
		  startService(serviceIntent);
	  }
	}

	public void refreshMapMode() {
		// The GL surface is always released first and recreated only in 3D mode. In 2D, display
		// modes are applied only while the toolbar is not hidden.
		exitGlMode();
		updateZoomButtons();
		showZoomControls(false);
		setZoomButtonsVisible(false);
		if (JNIOMapSrv.Is3DMode()) {
			ensureGlSurface();
			applyDisplayModes();
		}else {
			if(!AppSettings.toolbarHidden) {
				applyDisplayModes();
			}
		}
	}

	public void updateCompassImage() {
	  if ( rotationImage == null ) {
		  return;
	  }

	  boolean bStrWithPic = !JNIOMapSrv.IsSatelliteMap( getMapType() );
	  // The skin id is forced to 1 unless JNIOMapSrv.IsVip() returns true.
	  byte[] bufCompass = JNIOMapSrv.GetCompassPngBufById(JNIOMapSrv.IsVip() ? AppSettings.selectedCompassId : 1 , MapSettings.compassSkinIndex, bStrWithPic);
	  if (bufCompass != null) {
		  JNIOMapSrv.AddFuncUseCount( 127 );
		  DisplayMetrics dm = getResources().getDisplayMetrics(); 
		  int w_screen = Math.min( dm.widthPixels, dm.heightPixels);
		  Bitmap originalBmp = DataUtils.decodeBitmap(bufCompass, null);
		  Bitmap bmp = DataUtils.decodeBitmap(JNIOCommon.KeepRatioScaleImg1(bufCompass, w_screen, true), null);
		  if ( bmp != null )
			  compassWidth = bmp.getWidth();
		  if ( originalBmp != null) {
			  int w = originalBmp.getWidth();
			  // The ratio of the screen-fitted width to the original width, for example 1080 / 540
			  // = 2.0. If the scaled decode fails, the previous compassWidth is used.
			  compassRatio = compassWidth/(w*1.0);
		  }
		  if ( bmp != null )
			  rotationImage.setImageBitmap(bmp);

		  boolean useCompassImage = MapSettings.useCompassImage;
		  if ( useCompassImage && bRecording ) {
			  double orientation = compassOrientation;
			  if ( orientation != 0.0 ) {
				  rotationImage.rotateTo((float) orientation);
			  }
			  if ( compassScale != 1.0f ) {
				  MapFunctions.applyViewScale(rotationImage);
			  }
		  } else if ( useCompassImage && compassScale != 1.0f ) {
			  MapFunctions.applyViewScale(rotationImage);
		  }
	  }
	}

	@Override
	public void onZoomChanged(float newAngle) {
		// The value is stored as the compass angle. The compass is recomputed only while it is
		// shown.
		compassAngle = newAngle;
		NaviInfoPanel staticCompass = this.naviInfoPanel;
		if( staticCompass != null && !staticCompass.compassHidden ){
		  updateCompass();
		}
	}

	/**
	 * Runs once unless fromSwitch is true: isBlocked is set before any check, so later calls from
	 * other places return false. Returns true only when the settings prompt was shown.
	 */
	public boolean checkLocationEnabled(boolean fromSwitch) {
		if (isBlocked && !fromSwitch)
			return false;
		isBlocked = true;
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return false;
		}
		List<String> providers = manager.getAllProviders();
		if (!providers.contains("gps")) {
			if (!providers.contains("network")) {
				return false;
			}
			boolean mobileOn = oFun.isMobileDataOn(this);
			boolean wifiOn = oFun.isWifiOn(this);
			// On a device with only network location and neither mobile data nor wifi on, a notice
			// is shown but the provider checks still continue.
			if (!mobileOn && !wifiOn) {
				oFun.showNotice(this, null, LangUtil.translate("\u5f53\u524d\u8bbe\u5907\u4ec5\u652f\u6301\u7f51\u7edc\u5b9a\u4f4d,\u8bf7\u786e\u4fdd\u7f51\u7edc\u6b63\u5e38"));
			}
		}
		LangUtil.discard(Boolean.FALSE);
		boolean gpsEnabled;
		// A provider that throws is treated as disabled.
		try {
			gpsEnabled = manager.isProviderEnabled("gps");
		} catch (Exception e) {
			AppLog.logInfo(this, "ReGetProviderEnable exception gps:" + e);
			gpsEnabled = false;
		}

		boolean netEnabled;
		try {
			netEnabled = manager.isProviderEnabled("network");
		} catch (Exception e) {
			AppLog.logInfo(this, "ReGetProviderEnable exception gps:" + e);
			netEnabled = false;
		}

		if (!gpsEnabled && !netEnabled) {
			aldadorMapActivity activity = this;
			DialogInterface.OnClickListener openSettings = (dialog, which) ->
					activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
			DialogInterface.OnClickListener dismiss = (dialog, which) ->
					activity.dismissLocationPrompt();
			oFun.showConfirmDialog(this, LangUtil.translate("\u5b9a\u4f4d"), LangUtil.translate("\u60a8\u7684\u8bbe\u5907\u672a\u5f00\u542f\u4f4d\u7f6e\u670d\u52a1, \u662f\u5426\u8981\u5f00\u542f"),
					openSettings, LangUtil.translate("\u786e\u5b9a"), dismiss, null);
			return true;
		}
		return false;
	}

	// 停止后台服务
	void stopNaviService() {
		// initDone is set to 2 before the service stops. locType 0 skips stopping the engine.
		aldadorMapService.initDone = 2;
		Intent intent = new Intent(this, aldadorMapService.class);
		if (AppConfig.locType != 0) {
			aldadorMapService.stopOmapEngine();
			if (AppConfig.locType == 1) {
				LocationProvider provider = AppSettings.locationSource;
				// The provider engine is released only for locType 1 and only when the provider is
				// available.
				if (provider != null && provider.isAvailable()) {
					LocationProvider.engine.release();
				}
			}
		}
		stopService(intent);
	}

	// 摇一摇导航回家
	boolean startGoHomeNavi() {
		VcLatLngExt home = new VcLatLngExt();
		// A result of 0 means no home label exists, and navigation is refused with a dialog.
		if (JNIOMapSrv.GetHomeSign(home) == 0) {
			oFun.showMsgDialog(this, null,
					LangUtil.format("%s\n%s", LangUtil.tr("摇一摇导航回家"),
					LangUtil.tr("请先添加\"家\"的标签并保存到收藏夹")));
			return false;
		}
		VcLatLng myPos = JNIOMapSrv.GetLastStaL(0L, 0L);
		if (myPos == null) {
			oFun.showMsgDialog(this, null,
					LangUtil.format("%s\n%s", LangUtil.tr("摇一摇导航回家"),
					LangUtil.tr("获取不到我的位置")));
			return false;
		}
		// Home coordinates flagged as real lat/lng are converted in place through a temporary
		// VcLatLng before being used as a route point.
		if (home.bRealLl == 1) {
			VcLatLng realLl = new VcLatLng();
			realLl.lat = home.lat;
			realLl.lng = home.lng;
			JNIOCommon.RealLlToGoogleL(realLl);
			home.lat = realLl.lat;
			home.lng = realLl.lng;
		}
		// Arguments are lng before lat. Point 2 gets home and point 1 gets the current position.
		routeSearch.setPointCoords(2, home.lng, home.lat, AppSettings.homeLabel);
		routeSearch.setPointCoords(1, myPos.lng, myPos.lat, LangUtil.tr("我的位置"));
		routeSearch.applyRouteFlags(0);
		naviInfoPanel.autoStart = true;
		routeSearch.doSearch(true);
		return true;
	}

	public void updateTextColors() {
		int tx_color;
		int bg_color;
		if (JNIOMapSrv.IsSatelliteMap(getMapType())) {
			tx_color = Color.WHITE;
			// Satellite imagery gets white text on half-transparent black (alpha 0x80). Other maps
			// get black text on half-transparent white.
			bg_color = 0x80000000;
		} else {
			tx_color = Color.BLACK;
			bg_color = 0x80FFFFFF;
		}
		addressTextView2.setTextColor(tx_color);
		coordTextView.setTextColor(tx_color);
		altitudeText.setTextColor(tx_color);
		distanceTextView.setTextColor(tx_color);

		addressTextView2.setBackgroundColor(bg_color);
		infoLayout.setBackgroundColor(bg_color);
	}

	public void reloadAll() {
		refreshTexts();
		dualTouch = true;
		graphToolMenu.setButtonTexts();

		routeSearch.updateLabels();
		naviInfoPanel.updateExitLabel();

		routePanel.setLabels();
		trackPlayerPanel.refreshLabels();
		bottomToolBar.setTabLabels();
		applyMapTypeLayer(getMapType());
	}

	public void startSearch(int type) {
		AppUtils.searchType = type;
		// The result page is reset and the current map centre recorded before the search screen
		// opens.
		AppState.searchPage = 0;
		AppState.searchX = getMapX();
		AppState.searchY = getMapY();
		onSearchRequested();
	}

	void postMessage2(int what, Object obj) {
		// Message.obtain reuses pooled messages. Handling happens on uiHandler's thread, not the
		// caller's.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		uiHandler.sendMessage(msg);
	}

	public void applyTextStyle() {
		if (!AppSettings.showGpsWnd) {
			return;
		}
		// getLabelStyle fills the four slots in the order background colour, background opacity,
		// font colour, text size.
		int[] styles=new int[4];
		AppConfig.getLabelStyle(styles);
		int bg_color=styles[0];
		int bg_opacity=styles[1];
		int font_color=styles[2];
		int txtSize=styles[3];
		setLabelStyle(bg_color, bg_opacity, font_color, txtSize);
	}

	public int getMapOffsetX() {
		oGlSurfaceView view = glSurfaceView;
		if (view != null) {
			return view.viewHeight;
		}
		MapView map = mapView;
		if (map == null)
			return 0;
		return map.viewHeight;
	}

	public void handleLocationResult(LocationProvider provider, LocationProvider.LocationCallback callback, GeoPoint outLocation,
			int iLocatType) {
		// Location results are ignored while the camera or measure panel is visible.
		if (UiHelper.isVisible(trackReplayPanel.panel)
				|| UiHelper.isVisible(graphToolMenu.rootView))
			return;
		String errMsg;
		boolean showError = AppConfig.showLocateError;
		if (provider.useCached) {
			AppConfig.stopLocatingTip();
		} else if (AppSettings.locationSource.isGpsMode()) {
			AppConfig.stopLocatingTip();
			// An error code is looked up only when no location came back. This means the early
			// return after a dialog never drops a received location.
			int err = (outLocation == null) ? LocationProvider.getErrorCode(iLocatType) : 0;
			// Only codes 6 and -2 produce a dialog. Other codes, or showLocateError off, fall
			// through silently.
			if (err != 0 && showError) {
				if (err == 6) {
					errMsg = LangUtil.tr("定位失败");
				} else if (err == -2) {
					errMsg = LocationProvider.getErrorMessage(iLocatType);
				} else {
					errMsg = null;
				}
			} else {
				errMsg = null;
			}
			if (errMsg!=null) {
				oFun.showMsgDialog(this, null, errMsg);
				return;
			}
		} else if (AppSettings.locationSource.isNetworkMode()) {
			AppConfig.stopLocatingTip();
			int err = (outLocation == null) ? LocationProvider.getErrorCode(iLocatType) : 0;
			if (err != 0 && showError) {
				if (err == 6) {
					errMsg = LangUtil.tr("定位失败");
				} else if (err == -2) {
					errMsg = LocationProvider.getErrorMessage(iLocatType);
				} else {
					errMsg = null;
				}
			} else {
				errMsg = null;
			}
			if (errMsg!=null) {
				oFun.showMsgDialog(this, null, errMsg);
				return;
			}
		} else {
			// Type 3 keeps the locating tip visible, because the network lookup is still in
			// progress and a toast says so.
			if (iLocatType != 3)
				AppConfig.stopLocatingTip();
			// Messages in this branch are shown only while the provider is still pending.
			if (provider.pending) {
				if (iLocatType < 0) {
					if (iLocatType == -2) {
						oFun.showMsgDialog(this, null,
								LangUtil.tr("获取不到定位相关的设备信息, 确认是否打开无线网络或者GPS"));
					} else if (iLocatType == -1) {
						oFun.showToast(this, LangUtil.tr("通过网络获取位置信息失败"));
					}
				} else if (iLocatType == 3) {
					oFun.showToast(this, LangUtil.tr("正在通过网络获取位置信息"));
				}
			}
		}
		if (outLocation != null) {
			// The location is stored even when the map is locked or busy, or when a coordinate is
			// zero. Only the map update is skipped.
			locationInfo = outLocation;
			// A point with either coordinate exactly 0.0 is treated as a failed fix.
			if (outLocation.lng != 0.0 && outLocation.lat != 0.0) {
				if (AppState.isMapLocked() || AppState.isMapBusy())
					return;
				onLocationChanged(locationInfo);
			} else {
				oFun.showToast(this, LangUtil.tr("定位失败"));
			}
		}
	}

	void postMessageWithArg(int what, Object obj, int arg1) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		uiHandler.sendMessage(msg);
	}

	public void setLabelStyle(int bg_color, int bg_opacity, int font_color, int fontSize) {
		if (!AppSettings.showGpsWnd) {
			return;
		}
		TextView scaleText = scaleTextView;
		TextView coordText = coordinateTextView;
		if (scaleText != null) {
			scaleText.setBackgroundColor(oFun.colorWithAlpha(bg_color, bg_opacity));
			// Text alpha is fixed at 100 while the background uses bg_opacity. Sizes are in dip.
			scaleText.setTextColor(oFun.colorWithAlpha(font_color, 100));
			scaleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		}
		if (coordText != null) {
			coordText.setBackgroundColor(oFun.colorWithAlpha(bg_color, bg_opacity));
			coordText.setTextColor(oFun.colorWithAlpha(font_color, 100));
			coordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		}
	}

	@Override
	public int getPointCount() {
		PitchAndRollActivity pitchRoll = AppUtils.pitchAndRollActivity;
		// While the pitch-and-roll activity exists, its compass index takes priority over this
		// one.
		if (pitchRoll != null) {
			return pitchRoll.displayRotation;
		}
		return compassIndex;
	}

	void showCresdaAuthError() {
		// Only map type 23 is checked. Error codes other than 1, 3 and 5 show nothing.
		if (getMapType() == 23) {
			int err = JNIOMapSrv.GetCresdaAuthErrorOne();
			String errMsg = null;
			if (err == 1) {
				errMsg = LangUtil.tr("您没有权限访问当前级别影像");
			} else if (err == 3) {
				errMsg = LangUtil.tr("四维地球日新图用户认证失败");
			} else if (err == 5) {
				errMsg = LangUtil.tr("无法连接四维地球服务器，请检测网络是否正常");
			}
			if (errMsg != null) {
				// The message is copied into a final local because the lambda is run later by
				// queueBlockDialog.
				final String dlgMsg = errMsg;
				queueBlockDialog(() -> oFun.showMsgDialog(aldadorMapActivity.this, LangUtil.tr("温馨提示"), dlgMsg));
			}
		}
	}

	public int getMapOffsetY() {
		oGlSurfaceView view = glSurfaceView;
		if (view != null) {
			return view.viewWidth;
		}
		MapView map = mapView;
		if (map == null)
			return 0;
		return map.viewWidth;
	}

	public void openExtDeviceList() {
		Bundle info;
		VcDbDevMsg[] dbDevMsgs = JNIOMapSrv.DbGetExtDeviceMsg(0L, null, 0L, 2, 0, 1, 1);
		// With no external device records the manager list opens. Otherwise the first record's
		// device is opened.
		if (dbDevMsgs == null || dbDevMsgs.length == 0) {
			UiHelper.startActivity(this, ExtDevMgrActivity.class, null);
			return;
		}
		String fnd_name = CharsetUtil.decode(dbDevMsgs[0].strDevName);
		info = new Bundle();
		info.putString("sDevName", fnd_name);
		info.putLong("lFndId", dbDevMsgs[0].idSender);
		info.putBoolean("bShowMsg", true);
		UiHelper.startActivity(this, ExtDevFndActivity.class, info);
	}

	void postReloadAllMessage() {
		Message msg = Message.obtain();
		// Carries only what = 601, with no obj or arg1.
		msg.what = 601;
		uiHandler.sendMessage(msg);
	}

	void tickEventWindow() {
		// The count is decremented before testing. A countdown of 3 shows "[2s]", and reaching 0
		// resets the window and shows the plain label.
		if (--eventCountdown > 0) {
			updateEventTimerText();
			return;
		}
		resetEventWindow();
		UiHelper.setText(statusText, LangUtil.tr("事件窗口"));
	}

	public boolean checkOfflineDiskSpace() {
		// That is 104,857,600 bytes. Exactly this much free space still counts as too little,
		// since the test is strictly greater.
		final long need = 100L * 1024 * 1024; // 100MB
		long free = StorageUtil.getFreeSpace();
		// A negative value means the free space could not be read, and the check passes.
		if (free < 0) {
			return true;
		}
		if (free > need) {
			return true;
		}
		// On shortage the app switches to offline browsing and sets the 3G status to 0 before the
		// message is posted. The false return tells the caller it must not continue downloading.
		JNIOMapSrv.ChangeOffLine();
		JNIOMapSrv.Set3gStatus(0);

		String pktInfo = AppState.formatSize(need);
		pktInfo = LangUtil.format("%s(%s)", pktInfo, AppState.formatSize(free));
		pktInfo = LangUtil.fillParam(LangUtil.tr("磁盘空间不足%1"), pktInfo) + LangUtil.format(", %s",
				LangUtil.tr("自动切换到\"离线浏览地图\"模式"));
		postMessage2(603, pktInfo);
		return false;
	}

	public void setMapZoom(int zoom, boolean isSetGLView){
		// While the 3D view exists it takes the zoom, and isSetGLView is not used on that path.
		if (glSurfaceView != null) {
			glSurfaceView.setZoomLevel(zoom);
			return;
		}

		if (mapView == null)
			return;

		mapView.setZoomLevel(zoom, isSetGLView);
		// The eye view follows the zoom only when it is configured (iType not 0) and visible.
		if (AppConfig.eyeViewCfg.iType != 0 && UiHelper.isVisible(mapEyeView)) {
			mapEyeView.setZoomLevel(zoom, isSetGLView);
		}
	}

	void updateCompassVisibility() {
		boolean visible = AppConfig.showNorthArrow || AppConfig.rotateByHeading || AppConfig.rotateBySensor || AppConfig.followHeading;
		boolean singleView = AppConfig.eyeViewCfg.iType == 0;
		boolean show = visible && singleView;

		// Compass map mode or feature bit 0x100000 shows the compass even in multi-view layouts or
		// with every rotation option off.
		show = show || mapMode == MapEditMode.COMPASS_MAP;
		show = show || (AppUtils.featureFlags & 0x100000) != 0;
		boolean forced = AppConfig.compassModeForced;
		// A forced compass mode 1 or 2 overrides everything above. Any other value keeps the
		// computed result.
		if (forced) {
			switch (AppConfig.compassMode) {
			case 1:
				show = true;
				break;
			case 2:
				show = false;
				break;
			}
		}
		boolean visFlag = UiHelper.setVisibility(compassIcon, show ? View.VISIBLE : View.GONE);
		// The icon image is refreshed only when setVisibility reports true and the compass is
		// shown.
		if (visFlag && show) {
			updateSatelliteIcon2();
		}
	}

	void applyStatusBarLayout(Activity activity, boolean lightStatusBar) {
		if(bottomLayout==null)
			return;
		int[] layoutBounds;
		// With keepSystemBars set, the system UI flags are left as they are, but the margins below
		// are still applied.
		if(!AppConfig.keepSystemBars) {
			View rootView = activity.getWindow().getDecorView();
			if (lightStatusBar) {
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else {
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			// 不同版本处理方式
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				getWindow().setNavigationBarContrastEnforced(false);
			} else{
				// Below that version the navigation bar is given an almost fully transparent
				// colour (alpha 1 of 255) instead of turning contrast enforcement off.
				getWindow().setNavigationBarColor(0x01000000);
			}
		}

		navBarInset = oFun.getNavBarHeight(this) + AppSettings.bottomToolbarMargin;
		// A negative inset returns before any padding or margin is posted, and bottomMarginPx
		// keeps its previous value.
		if (navBarInset < 0)
			return;
		bottomMarginPx = navBarInset;
		final aldadorMapActivity activity0=this;
		// The posted runnables read bottomMarginPx and navBarInset when they run, not when posted,
		// so the 5dp reassignment further down also reaches the gesture layout margin.
		// bottomToolBar.panels must hold at least five entries.
		bottomLayout.post(new Runnable(){
			public void run(){
				int padding = navBarInset;
				activity0.bottomToolBar.tabLayouts[0].setPadding(0, 0, 0, padding);
				activity0.bottomToolBar.tabLayouts[1].setPadding(0, 0, 0, padding);
				activity0.bottomToolBar.tabLayouts[2].setPadding(0, 0, 0, padding);
				activity0.bottomToolBar.tabLayouts[3].setPadding(0, 0, 0, padding);
				activity0.bottomToolBar.tabLayouts[4].setPadding(0, 0, 0, padding);
			}
		});

		layoutBounds=new int[4];
		LayoutPositions.computeLayoutFromConfig(28, layoutBounds);

		int bottomSpaceInsOffset = 0;
		// The bottom inset is added only on non-tablet layouts, and only when gesture navigation
		// is off, the offset is enabled or the inset is forced. In that case the base margin also
		// drops to 5dp.
		if (!AppConfig.tabletLayout && (!oFun.isGestureNavigation(this) || bottomOffsetEnabled || AppConfig.forceBottomInset)) {
			bottomSpaceInsOffset = bottomInset;
			bottomMarginPx =oFun.dip2px(this, 5.0F);
		}
		final int ins1 = oFun.dip2px(activity0, layoutBounds[3]) + bottomSpaceInsOffset;
		gestureLayout.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity0.gestureLayout.getLayoutParams();
				params.bottomMargin = activity0.bottomMarginPx;
				activity0.gestureLayout.setLayoutParams(params);
			}
		});

		bottomButton.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity0.bottomButton.getLayoutParams();
				params.bottomMargin = activity0.bottomMarginPx + ins1;
				activity0.bottomButton.setLayoutParams(params);
			}
		});

		strokeLabel.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
						activity0.strokeLabel.getLayoutParams();
				params.bottomMargin = activity0.bottomMarginPx + ins1;
				activity0.strokeLabel.setLayoutParams(params);
			}
		});
		final int ins2 = oFun.dip2px(this, 10.0F);
		eventTimeText.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
						activity0.eventTimeText.getLayoutParams();
				// The layoutBounds[3] term cancels the one inside ins1, leaving bottomMarginPx +
				// 45dp + bottomSpaceInsOffset (up to rounding). At density 2 with a 5dp margin and
				// no inset offset that is 10 + 90 = 100px.
				params.bottomMargin = activity0.bottomMarginPx + oFun.dip2px(activity0, 45.0F) - oFun.dip2px(activity0, layoutBounds[3])+ ins1;
				activity0.eventTimeText.setLayoutParams(params);
			}
		});

		fileSizeText.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)
						activity0.fileSizeText.getLayoutParams();
				params.bottomMargin = activity0.bottomMarginPx + oFun.dip2px(activity0, 33.0F) - oFun.dip2px(activity0, layoutBounds[3])+ ins1;
				activity0.fileSizeText.setLayoutParams(params);
			}
		});

		infoText.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)
						activity0.infoText.getLayoutParams();
				params.bottomMargin = activity0.bottomMarginPx;
				activity0.infoText.setLayoutParams(params);
			}
		});
		bottomPanel3.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity0.bottomPanel3.getLayoutParams();
				params.bottomMargin = activity0.bottomMarginPx + ins2;
				activity0.bottomPanel3.setLayoutParams(params);
			}
		});
		zoomPanel.post(new Runnable(){
			public void run(){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity0.zoomPanel.getLayoutParams();
				params.bottomMargin = activity0.bottomMarginPx + oFun.dip2px(activity0, 55.0F);
				activity0.zoomPanel.setLayoutParams(params);
			}
		});
		bottomPanel.post(new Runnable(){public void run(){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity0.bottomPanel.getLayoutParams();
			params.bottomMargin = activity0.bottomMarginPx + oFun.dip2px(activity0, 110.0F);
			activity0.bottomPanel.setLayoutParams(params);
		}});
		scaleSeekBar.post(new Runnable(){public void run(){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity0.scaleSeekBar.getLayoutParams();
			params.bottomMargin = activity0.bottomMarginPx + oFun.dip2px(activity0, 93.0F);
			activity0.scaleSeekBar.setLayoutParams(params);
		}});
	}

	void updateEventTimerText() {
		String eventWindowLabel = LangUtil.tr("事件窗口");
		// A negative countdown leaves the text untouched. Zero shows the label without seconds.
		if (eventCountdown < 0) {
			return;
		}
		if (eventCountdown > 0) {
			eventWindowLabel += LangUtil.format("[%ds]", eventCountdown);
		}
		UiHelper.setText(statusText, eventWindowLabel);
	}

	public void closeMapDialogs(boolean bResetBack) {
		if (bResetBack) {
			JNIOMapSrv.StopAutoBakFavorite();
		}
		if (autoBakDialog != null) {
			autoBakDialog.dismiss();
			autoBakDialog = null;
		}
		// The timer is stopped even when no dialog is open. The favourite auto-backup is stopped
		// only when bResetBack is true.
		autoBakTimer.stop();
	}

	void checkGeeHistory() {
		if (!JNIOmClient.IsGeeAllow(false) && JNIOMapSrv.IsGeHistoryMap(getMapType(), true)) {
			showPromptDialog(23);
		}
	}

	public void toggleBigFont() {
		boolean bigFont = JNIOMapSrv.IsBigFont();
		JNIOMapSrv.SetBigFont(!bigFont);

		getMapType();
		int zoomLevel = getMapLevel();
		int maxLevel = JNIOMapSrv.GetMaxZoomLevel();
		// Toggling big fonts can lower the maximum zoom, so a level above the new maximum is
		// clamped on both views.
		if (zoomLevel > maxLevel) {
			mapView.setZoomLevel(maxLevel, true);
			if (AppConfig.eyeViewCfg.iType != 0 && UiHelper.isVisible(mapEyeView)) {
				mapEyeView.setZoomLevel(maxLevel, true);
			}
		}
		mapController.updatePosition(0, 0, true);

		mapView.reloadTiles();
		if (AppConfig.eyeViewCfg.iType != 0 && UiHelper.isVisible(mapEyeView)) {
			mapEyeView.reloadTiles();
		}
	}

	public void showCurrentLocation() {
		if (!AppSettings.showGpsWnd) {
			return;
		}
		GeoPoint curLoc = getCurrentLocation();
		// A missing location is replaced by an empty GeoPoint, so onLocationUpdate is always
		// called.
		if (curLoc == null) {
			curLoc = new GeoPoint();
		}
		onLocationUpdate(curLoc);
	}

	// 关闭3D视图, 把3D视图的位置同步回2D地图
	public void exitGlMode() {
		oGlSurfaceView view = glSurfaceView;
		if (view == null) {
			return;
		}
		Map3dRenderer camera = view.renderer;
		// The camera position is copied into the 2D map before the GL view is released. The 3D
		// engine is locked around SetStop3DMove.
		if (camera != null && mapView != null) {
			if (JNIOMapSrv.Is3DFullMode()) {
				JNIOm3d.Lock3d(true);
				JNIOm3d.SetStop3DMove(camera.centerX, camera.centerY, camera.level[0], camera.mapType);
				JNIOm3d.UnLock3d(true);
			}
			mapView.setZoomLevel(camera.level[0], false);
			mapView.setCenter(camera.centerX[0], camera.centerY[0]);
			AppConfig.savedLevel = camera.level[0];
			AppConfig.savedAngle = camera.mapType;
			mapView.invalidateAllTiles();
		}
		if (AppConfig.eyeViewCfg.iType != 0 && camera != null && UiHelper.isVisible(mapEyeView)) {
			mapEyeView.setOrigin(camera.centerX[0], camera.centerY[0]);
			mapEyeView.refreshView();
		}
		glSurfaceView.releaseRenderer();
		compassLayout2.removeViewInLayout(glSurfaceView);
		// After this, getMapOffsetX/Y and setMapZoom fall back to mapView.
		glSurfaceView = null;
		int visibility = View.GONE;
		// In compact mode the scale views stay hidden regardless of showScaleBar.
		if (!AppConfig.compactMode) {
			visibility = AppSettings.showScaleBar ? View.VISIBLE : View.GONE;
		}
		UiHelper.setVisibility(bottomButton, visibility);
		UiHelper.setVisibility(strokeLabel, visibility);
		relayoutToolbars();
		if (AppConfig.deferredFlagPending) {
			// The flag is cleared before the value is applied, so it is applied once.
			AppConfig.deferredFlagPending = false;
			applyDeferredFlag(AppConfig.deferredFlagValue);
		}
		if (JNIOMapSrv.IsBeelineNaviMode()) {
			checkBeelineNavi();
		}
	}

	public void updateSatelliteIcon2() {
		if (!UiHelper.isVisible(compassIcon)) {
			return;
		}
		int mapType = getMapType();
		int dst_res = ImageRes.compassNormal;
		if (JNIOMapSrv.IsSatelliteMap(mapType)) {
			dst_res = ImageRes.compassSatellite;
		}
		compassIcon.setImageResource(dst_res);
	}

	public void rotateCompassIcon(float degrees) {
		if (!UiHelper.isVisible(backImage)) {
			return;
		}
		BitmapDrawable drawable = (BitmapDrawable) backImage.getDrawable();
		// Rotation pivots on the drawable centre: a 64x64 bitmap turns around (32, 32). The
		// drawable must be a BitmapDrawable.
		float px = drawable.getIntrinsicWidth() / 2.0F;
		float py = drawable.getIntrinsicHeight() / 2.0F;

		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, px, py);

		backImage.setImageMatrix(matrix);
		// setImageMatrix takes effect only with ScaleType.MATRIX.
		backImage.setScaleType(ImageView.ScaleType.MATRIX);
		backImage.invalidate();
	}

	/**
	 * Returns true when the intent carries no EXIT extra; a null intent counts as none. Otherwise
	 * it exits, using exitProgram when called from creation and quitApp(false) otherwise, and
	 * returns false.
	 */
	boolean checkExitIntent(Intent data, boolean onCreate) {
		if(!(data != null ? data.getBooleanExtra("EXIT", false) : false)) {
			return true;
		} else {
			AppLog.logInfoObject(this, "checkIntentExitApp bCreate:" + onCreate);
			if(onCreate) {
				exitProgram();
			} else {
				quitApp(false);
			}

			return false;
		}
	}

	public void hideDirectionIcons() {
		UiHelper.setVisibilityIfChanged(this.backImage, 8);
		UiHelper.setVisibilityIfChanged(this.backIcon, 8);
	}

	void updateScreenRotation() {
		// Display.getRotation gives 0-3 for 0, 90, 180 and 270 degrees. compassIndex mirrors it,
		// with 4 for any other value.
		int orientation = this.getWindowManager().getDefaultDisplay().getRotation();
		if(orientation == 0) {
			this.compassIndex = 0;
		} else if(orientation == 1) {
			this.compassIndex = 1;
		} else if(orientation == 2) {
			this.compassIndex = 2;
		} else if(orientation == 3) {
			this.compassIndex = 3;
		} else {
			this.compassIndex = 4;
		}

	}

	/**
	 * Switches the map edit mode. It prepares the native temporary shape, track or sign for the
	 * new mode, then updates the edit toolbar icons, title text and waypoint button text. It
	 * always returns true.
	 */
	public boolean applyEditMode(int newMode) {
		int oldMode = this.mapMode;
		String statusText = null;
		String tipText = null;
		// Choosing add-waypoint while already in it toggles back to no edit mode.
		if(oldMode == newMode && newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			newMode = MapEditDef.EDIT_NONE;
		}

		// The waypoint button text is refreshed only when entering or leaving waypoint mode. It is
		// replaced at 233 if the resulting mode is waypoint.
		if(oldMode == MapEditDef.EDIT_ADD_WAYPOINT || newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			tipText = LangUtil.translate("添加途经点");
		}

		if(newMode != MapEditDef.EDIT_SIGN_ADD && newMode != MapEditDef.EDIT_SIGN_MOVE) {
			if(JNIODef.IS_MAP_EDIT_SHAPE(newMode)) {
				int shapeType = MapEditDef.SHAPE_TYPE_NORMAL;
				if(newMode == MapEditDef.EDIT_SHAPE_ZONE) {
					shapeType = MapEditDef.SHAPE_TYPE_ZONE;
				} else if(newMode == MapEditDef.EDIT_SHAPE_DOWNLOAD) {
					shapeType = MapEditDef.SHAPE_TYPE_DOWNLOAD;
				} else if(newMode == MapEditDef.EDIT_SHAPE_REGION) {
					shapeType = MapEditDef.SHAPE_TYPE_REGION;
				}

				if(newMode == MapEditDef.EDIT_SHAPE_DOWNLOAD) {
					// Download shapes reset the temporary points before the shape type is
					// initialised.
					JNIOMapSrv.ResetTmpShapePoint(true, true);
				}

				// Modify keeps the existing temporary shape instead of reinitialising it.
				if(newMode != MapEditDef.EDIT_SHAPE_MODIFY) {
					JNIOMapSrv.InitTmpMapShapeType(shapeType, this.getMapType(), false, true);
				}

				if(newMode == MapEditDef.EDIT_SHAPE_DOWNLOAD) {
					statusText = LangUtil.translate("\u5728\u5730\u56fe\u4e0a\u81ea\u5b9a\u4e49\u56fe\u5f62\uff0c\u53ef\u7528\u4e8e\u4e0b\u8f7d\u5730\u56fe.\n\u63d0\u793a:\u70b9\u51fb\u5c4f\u5e55\u6216\u4e0b\u65b9\u5706\u5fc3\u6309\u94ae\u7ed8\u5236");
				}
			} else if(JNIODef.IS_MAP_EDIT_TRACK(newMode)) {
				int trackType = MapEditDef.TRACK_TYPE_NORMAL;
				if(newMode == MapEditDef.EDIT_TRACK_GUIDE) {
					trackType = MapEditDef.TRACK_TYPE_GUIDE;
				} else if(newMode == MapEditDef.EDIT_TRACK_PATH) {
					trackType = MapEditDef.TRACK_TYPE_PATH;
				} else if(newMode == MapEditDef.EDIT_TRACK_LINE) {
					trackType = MapEditDef.TRACK_TYPE_LINE;
				} else if(newMode == MapEditDef.EDIT_TRACK_DIR) {
					trackType = MapEditDef.TRACK_TYPE_DIR;
				} else if(newMode == MapEditDef.EDIT_TRACK_AREA) {
					trackType = MapEditDef.TRACK_TYPE_AREA;
				}

				if(newMode == MapEditDef.EDIT_TRACK_DIR) {
					JNIOMapSrv.ClearTmpObjMapTrackDir(true);
				}

				// Modify and continue keep the existing temporary track and its points.
				if(newMode != MapEditDef.EDIT_TRACK_MODIFY && newMode != MapEditDef.EDIT_TRACK_CONTINUE) {
					JNIOMapSrv.InitTmpMapTrackType(trackType, this.getMapType(), false, true);
				}

				if(newMode == MapEditDef.EDIT_TRACK_DRAW || newMode == MapEditDef.EDIT_TRACK_GUIDE || newMode == MapEditDef.EDIT_TRACK_CONTINUE) {
					JNIOMapSrv.SetTmpObjMapTrackDirEdit(false);
				}

				if(newMode == MapEditDef.EDIT_TRACK_GUIDE) {
					statusText = LangUtil.translate("\u5728\u5730\u56fe\u4e0a\u81ea\u5b9a\u4e49\u7ebf\u8def\uff0c\u53ef\u7528\u4e8e\u597d\u53cb\u95f4\u6307\u8def.\n\u63d0\u793a:\u70b9\u51fb\u5c4f\u5e55\u6216\u4e0b\u65b9\u5706\u5fc3\u6309\u94ae\u7ed8\u5236");
				}

				if(newMode == MapEditDef.EDIT_CUT_LINE) {
					statusText = LangUtil.format("%s\n%s",
							LangUtil.translate("\u8de8\u8d8a\u56fe\u5f62\u533a\u57df\u753b\u7ebf\uff0c\u53ef\u7528\u4e8e\u5207\u5272\u56fe\u5f62"),
							LangUtil.translate("\u70b9\u51fb\u5c4f\u5e55\u6216\u4e0b\u65b9\u5706\u5fc3\u6309\u94ae\u7ed8\u5236"));
				}
			} else if(newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD0 || newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD1 || newMode == MapEditDef.EDIT_CRESDA_ORDER_SHAPE || newMode == MapEditDef.EDIT_CRESDA_ORDER_TRACK) {
				JNIOMapSrv.ResetCresdaOrderShapePoint(true);
			}
		} else {
			// Sign add and move back up the temporary sign attributes before clearing the
			// temporary sign.
			JNIOMapSrv.BakTmpObjMapSignAttr(true);
			JNIOMapSrv.ClearTmpObjMapSign(true);
		}

		// iconResA is reused. It first holds a visibility (GONE only for no edit mode), then an
		// icon resource, then the aux icon visibility.
		int iconResA;
		if(newMode == MapEditDef.EDIT_NONE) {
			iconResA = 8;
		} else {
			iconResA = 0;
		}

		UiHelper.setVisibilityIfChanged(this.bottomPanel3, iconResA);

		{
			int resIdA = JNIOMapSrv.IsTmpMapTrack3dMode() ?
					ResourceIds.icon3dOn : ResourceIds.icon3dOff;
			this.track3dIcon.setImageResource(resIdA);
		}

		if(newMode != MapEditDef.EDIT_TRACK_DRAW && newMode != MapEditDef.EDIT_TRACK_CONTINUE) {
			this.compassIcon3.setVisibility(View.VISIBLE);
			if(newMode != MapEditDef.EDIT_TRACK_GUIDE && newMode != MapEditDef.EDIT_TRACK_PATH && newMode != MapEditDef.EDIT_TRACK_MODIFY) {
				this.deleteIcon.setVisibility(View.GONE);
			} else if(newMode == MapEditDef.EDIT_TRACK_MODIFY) {
				// In track modify, the delete icon changes only when the selected item is of type
				// 8 and a design track exists. Otherwise it keeps its previous visibility.
				VcObjItem objItem = aldadorMapActivity.selectedObjItem;
				if(objItem != null && objItem.iType == 8) {
					VcMapTrack track = JNIOMapSrv.GetObjMapBufDesign(8);
					if(track != null) {
						int iShowType = track.mtd.iShowType;
						if(iShowType != MapEditDef.TRACK_TYPE_PLAIN && iShowType != MapEditDef.TRACK_TYPE_PATH && iShowType != MapEditDef.TRACK_TYPE_ARROW
								&& iShowType != MapEditDef.TRACK_TYPE_CURVE && iShowType != MapEditDef.TRACK_TYPE_ROAD && iShowType != MapEditDef.TRACK_TYPE_NORMAL
								&& iShowType != MapEditDef.TRACK_TYPE_GUIDE) {
							this.deleteIcon.setVisibility(View.GONE);
						} else {
							this.deleteIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				this.deleteIcon.setVisibility(View.VISIBLE);
			}
		} else {
			this.compassIcon3.setVisibility(View.GONE);
			this.deleteIcon.setVisibility(View.GONE);
		}

		if(iconResA == 0) {
			UiHelper.setVisibilityIfChanged(this.editIcon, 0);
			UiHelper.setVisibilityIfChanged(this.auxEditIcon, View.VISIBLE);
			iconResA = ResourceIds.iconEditNormal;
			if(newMode == MapEditDef.EDIT_OPER || newMode == MapEditDef.EDIT_ROAM || newMode == MapEditDef.EDIT_SHAPE_ZONE || newMode == MapEditDef.EDIT_TRACK_DIR || newMode == MapEditDef.EDIT_ADD_WAYPOINT || newMode == MapEditDef.EDIT_TRACK_AREA || newMode == MapEditDef.EDIT_SHAPE_REGION) {
				iconResA = ResourceIds.iconEditActive;
			}

			this.editIcon.setImageResource(iconResA);
			this.track3dIcon.setVisibility((newMode != MapEditDef.EDIT_TRACK_AREA && newMode != MapEditDef.EDIT_TRACK_GUIDE && newMode != MapEditDef.EDIT_SHAPE_DOWNLOAD && newMode != MapEditDef.EDIT_SHAPE_REGION && newMode != MapEditDef.EDIT_TRACK_DIR && newMode != MapEditDef.EDIT_TRACK_PATH && newMode != MapEditDef.EDIT_TRACK_DRAW || !JNIOMapSrv.Is3DFullMode()) ? View.GONE : View.VISIBLE);
			{
				int resIdA = JNIOMapSrv.IsTmpMapTrack3dMode() ?
						ResourceIds.icon3dOn : ResourceIds.icon3dOff;
				this.track3dIcon.setImageResource(resIdA);
			}

			iconResA = newMode != MapEditDef.EDIT_OPER && newMode != MapEditDef.EDIT_ROAM ? View.VISIBLE : View.GONE;
			UiHelper.setVisibilityIfChanged(this.auxEditIcon, iconResA);
			if(iconResA == View.VISIBLE) {
				int iconResW;
				if(newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
					iconResW = ResourceIds.iconEditNormal;
				} else {
					iconResW = ResourceIds.iconEditDefault;
				}

				if(newMode == MapEditDef.EDIT_FRND_TRACK_RECORD) {
					iconResW = ResourceIds.iconEditActive;
				}

				this.auxEditIcon.setImageResource(iconResW);
			}

			if(newMode == MapEditDef.EDIT_RULE || newMode == MapEditDef.EDIT_SIGN_MOVE || newMode == MapEditDef.EDIT_TRACK_MODIFY || newMode == MapEditDef.EDIT_SHAPE_MODIFY || newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD0 || newMode == MapEditDef.EDIT_CRESDA_ORDER_ADD1 || newMode == MapEditDef.EDIT_CRESDA_ORDER_SHAPE || newMode == MapEditDef.EDIT_CRESDA_ORDER_TRACK || newMode == MapEditDef.EDIT_FRND_TRACK_RECORD) {
				this.updateToolVisibility(newMode);
			}
		}

		// View-only runs after the general branch, so it overrides any visibility set there.
		if(newMode == MapEditDef.EDIT_VIEW_ONLY) {
			UiHelper.setVisibilityIfChanged(this.editIcon, 8);
			UiHelper.setVisibilityIfChanged(this.auxEditIcon, 8);
			UiHelper.setVisibilityIfChanged(this.compassIcon3, 8);
			UiHelper.setVisibilityIfChanged(this.deleteIcon, 8);
		}

		this.setTitleText(statusText);

		// Assigned before updateCompassVisibility and graphToolMenu.updateSelection, so any read of
		// mapMode in them gets the new mode.
		this.mapMode = newMode;
		if(oldMode == MapEditDef.EDIT_ADD_WAYPOINT || newMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			this.updateCompassVisibility();
		}

		this.graphToolMenu.updateSelection();
		if(this.mapMode == MapEditDef.EDIT_ADD_WAYPOINT) {
			tipText = LangUtil.translate("取消");
		}

		if(tipText != null) {
			UiHelper.setTextIfChanged(this.routeSearch.addWaypointText, tipText);
		}

		return true;
	}

	// Builds the status text from the items enabled in AppSettings.gpsWndFlags and shows it
	// in one text panel or split over two
	public void showRouteInfo(double lng, double lat, double altitude, double speed)
	{
		if (!AppSettings.showGpsWnd)
			return;

		if (!UiHelper.isVisible(this.scaleTextView) && !AppConfig.bHideStatusInfo)
			UiHelper.setVisibilityIfChanged(this.scaleTextView, 0);

		// Only hides and returns when the panel is currently visible.
		if (AppConfig.bHideStatusInfo && UiHelper.isVisible(this.scaleTextView)) {
			UiHelper.setVisibilityIfChanged(this.scaleTextView, 8);
			return;
		}

		// Any speed below 1 km/h, including the 0 passed when the fix has no speed, is replaced by
		// the station speed.
		if (speed < 1.0)
			speed = JNIOMapSrv.GetStaSpeedKh();

		String szCoordInfo;
		String szLine;
		// Bits 1, 2, 4, 8, 16, 32, 64 and 65536 show their entry when clear. Bits 256, 512, 1024,
		// 16384, 131072, 262144, 524288 and the 14336 group show their entry when set. szLine
		// stays empty until the first entry is written, so the text has no leading newline unless
		// an entry adds one.
		if ((AppSettings.gpsWndFlags & 1) == 0) {
			szCoordInfo = "" + LangUtil.format("%s,%s", MapUtils.formatLatLngDefault(lat), MapUtils.formatLatLngDefault(lng));
			szLine = "\n";
		} else {
			szCoordInfo = "";
			szLine = "";
		}

		String szNone;
		if ((AppSettings.gpsWndFlags & 65536) == 0) {
			szNone = LangUtil.translate("不支持");
			LocationProvider mProvider = AppSettings.locationSource;
			if(mProvider != null) {
				szNone = LangUtil.format("%d", mProvider.getStatus());
			}

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("卫星"), szNone);
			szLine = "\n";
		}

		String szValue;
		if ((AppSettings.gpsWndFlags & 2) == 0) {
			szNone = LangUtil.translate("无");
			szValue = szNone;
			// An altitude within 1e-6 of zero counts as missing. Negative altitudes are still
			// shown.
			if (Math.abs(altitude) > 1e-6)
				szValue = JNIOCommon.MyFmtAltitudeTxt(altitude, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("海拔"), szValue);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 4) == 0) {
			szNone = LangUtil.translate("无");
			szValue = szNone;
			if (speed > 1e-6)
				szValue = JNIOCommon.MyFmtSpeedTxt(speed, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("速度"), szValue);
			szLine = "\n";
		}

		String szLineNext;
		if ((AppSettings.gpsWndFlags & 8) == 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dStaBeelineLen;
			// Beeline distances are multiplied by 1000 before formatting. The track distance at
			// 345 is passed unscaled, so the two arrive in different units.
			if ((dStaBeelineLen = JNIOMapSrv.GetBeelineEndDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dStaBeelineLen * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("直距"), szLineNext);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 64) == 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dStaBeelineTotalLen;
			if ((dStaBeelineTotalLen = JNIOMapSrv.GetBeelineEndTotalDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dStaBeelineTotalLen * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("总距"), szLineNext);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 131072) != 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dBeeLineReallyDist;
			if ((dBeeLineReallyDist = JNIOMapSrv.GetBeelineStartNextDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dBeeLineReallyDist * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("间距"), szLineNext);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 16) == 0) {
			szNone = LangUtil.translate("无");
			szLineNext = szNone;
			double dStaTrackLen;
			if ((dStaTrackLen = JNIOMapSrv.GetMyTrackDist()) > 1e-6)
				szLineNext = JNIOCommon.MyFmtLengthTxt(dStaTrackLen, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("轨距"), szLineNext);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 32) == 0) {
			if (JNIOMapSrv.GetMapCoordShowFlag() != 2 || oFun.isDebugMode()) {
				szNone = LangUtil.translate("无");
				szLineNext = szNone;
				VcLatLng stTLBR = JNIOMapSrv.MapPixelToLngLat(this.getMapX(), this.getMapY(), this.getMapLevel(), this.getMapType());
				String lpSignTip;
				if ((lpSignTip = JNIOCommon.GetMapCoordCompassInfo(stTLBR.lat, stTLBR.lng)) != null)
					szLineNext = lpSignTip;

				szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("中点"), szLineNext);
				szLine = "\n";
				if (oFun.isDebugMode()) {
					double dSpeedMs = JNIOMapSrv.GetStaSpeedMs();
					szCoordInfo += LangUtil.format("%s%s : %f", szLine, LangUtil.translate("秒速度"), dSpeedMs);
					double dSpeedKh = dSpeedMs * 3.6D;
					szCoordInfo += LangUtil.format("%s%s : %f", szLine, LangUtil.translate("时速度"), dSpeedKh);
					// Debug-only look-ahead distances. At 56 km/h: (56 - 20) / 3.6 * 3 = 30, which
					// shows 50m and 140m.
					double dDistM = (dSpeedKh - 20.0D) / 3.6D * 3.0D;
					szCoordInfo += LangUtil.format("%s%s : %fm", szLine, LangUtil.translate("前方档"), 20.0D + dDistM);
					szCoordInfo += LangUtil.format("%s%s : %fm", szLine, LangUtil.translate("100米档"), dDistM + 110.0D);
				}

			}
		}
		if ((AppSettings.gpsWndFlags & 256) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDegree = new double[1];
			if (JNIOMapSrv.GetRecordTrackDegree(pArrDegree))
				szNone = LangUtil.format("%.1f°", pArrDegree[0]);

			szCoordInfo += LangUtil.format("%s%s1: %s", szLine, LangUtil.translate("航向"), szNone);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 512) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDegree = new double[1];
			if (JNIOMapSrv.GetBeelineExpectDegree(pArrDegree))
				szNone = LangUtil.format("%.1f°", pArrDegree[0]);

			szCoordInfo += LangUtil.format("%s%s2: %s", szLine, LangUtil.translate("航向"), szNone);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 16384) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDegree1 = new double[1];
			// This return value is ignored. If it fails, pArrDegree1[0] stays 0 and the offset
			// equals the expected heading.
			JNIOMapSrv.GetRecordTrackDegree(pArrDegree1);
			double[] pArrDegree2 = new double[1];
			if (JNIOMapSrv.GetBeelineExpectDegree(pArrDegree2))
				szNone = LangUtil.format("%.1f°", pArrDegree2[0] - pArrDegree1[0]);

			szCoordInfo += LangUtil.format("%s%s: %s", szLine, LangUtil.translate("偏移"), szNone);
			szLine = "\n";
		}

		if ((AppSettings.gpsWndFlags & 1024) != 0) {
			szNone = LangUtil.translate("无");
			double[] pArrDistance = new double[1];
			if (JNIOMapSrv.GetBeelineExpectDeviation(pArrDistance))
				szNone = JNIOCommon.MyFmtLengthTxt(pArrDistance[0] * 1000.0D, -1);

			szCoordInfo += LangUtil.format("%s%s : %s", szLine, LangUtil.translate("偏距"), szNone);
			szLine = "\n";
		}

		StringBuilder szArrivalInfo;
		// 14336 is 2048 | 4096 | 8192. Any of the three arrival modes enables this block.
		if ((AppSettings.gpsWndFlags & 14336) != 0) {
			szArrivalInfo = new StringBuilder();

			if (speed > 1e-6) {
				int j = 10;
				double[] arrStaBeelineDistDoub = JNIOMapSrv.GetBeelineEndDistExt(j);
				int iPointCnt = JNIOMapSrv.GetBeeLinePointCnt();
				if (arrStaBeelineDistDoub != null && arrStaBeelineDistDoub.length > 0) {
					double dSrvTime = JNIOmClient.GetSrvTime();
					boolean bGetEnd = (AppSettings.gpsWndFlags & 4096) != 0;
					int iLen;
					String szName;
					// Bit 8192 lists one arrival time for each returned distance. It takes
					// precedence over the 2048/4096 first-and-end form.
					if ((AppSettings.gpsWndFlags & 8192) != 0) {
						iLen = 0;

						while(iLen < arrStaBeelineDistDoub.length) {
							// Arrival time is the server time plus distance over speed in hours,
							// turned into seconds. For example, 12 at 60 km/h adds 12 / 60 * 3600
							// = 720. This assumes the beeline distances are in kilometres, which
							// matches the * 1000 scaling used before the length formatting above.
							int iArrivalTime = (int)(dSrvTime + arrStaBeelineDistDoub[iLen] / speed * 3600.0D);
							BeelineInfo stBeeLine;
							szName = "";
							if ((stBeeLine = JNIOMapSrv.GetBeelineInfo(iLen)) != null)
								szName = DataUtils.bytesToString(stBeeLine.strName);

							String info = LangUtil.format("%d", ++iLen);
							// The last entry is labelled "n" and takes the name of the final
							// beeline point, iPointCnt - 1, rather than the point at its own
							// index.
							if(iLen == arrStaBeelineDistDoub.length) {
								if((stBeeLine = JNIOMapSrv.GetBeelineInfo(iPointCnt - 1)) != null)
									szName = DataUtils.bytesToString(stBeeLine.strName);
								info = "n";
							}

							szArrivalInfo.append(
									LangUtil.format("%s%s%s: %s %s",
											szLine, LangUtil.translate("预达"), info, MapUtils.formatDateTime(iArrivalTime, "dd hh:mi"), szName));
							szLine = "\n";
						}
					} else {
						if ((AppSettings.gpsWndFlags & 2048) != 0) {
							int iArrivalTime = (int)(dSrvTime + arrStaBeelineDistDoub[0] / speed * 3600.0D);
							BeelineInfo stBeeLine;
							szName = "";
							if ((stBeeLine = JNIOMapSrv.GetBeelineInfo(0)) != null)
								szName = DataUtils.bytesToString(stBeeLine.strName);

							szArrivalInfo.append(
									LangUtil.format("%s%s : %s %s",
											szLine, LangUtil.translate("预达"), MapUtils.formatDateTime(iArrivalTime, "dd hh:mi"), szName));
							// With only one distance, the first and the end arrival would be the
							// same entry, so the end line is suppressed.
							if(arrStaBeelineDistDoub.length == 1)
								bGetEnd = false;
						}

						if(bGetEnd) {
							int iArrivalTime = (int)(dSrvTime + arrStaBeelineDistDoub[arrStaBeelineDistDoub.length - 1] / speed * 3600.0D);
							BeelineInfo stBeeLine;
							szName = "";
							if ((stBeeLine = JNIOMapSrv.GetBeelineInfo(iPointCnt - 1)) != null)
								szName = DataUtils.bytesToString(stBeeLine.strName);

							szArrivalInfo.append(LangUtil.format("%s%s : %s %s",
									szLine, LangUtil.translate("终达"), MapUtils.formatDateTime(iArrivalTime, "dd hh:mi"), szName));
						}
					}
				}
			}

			// Speed at or below 1e-6, a null or empty distance array, or no enabled sub-mode all
			// fall back to a single placeholder line.
			if(szArrivalInfo.length() == 0) {
				szArrivalInfo = new StringBuilder(LangUtil.format("%s%s : %s", szLine,
						LangUtil.translate("预达"),
						LangUtil.translate("无")));
			}

			szCoordInfo += szArrivalInfo.toString();
		}

		if (JNIOMapSrv.Is3DFullMode() && (AppSettings.gpsWndFlags & 262144) != 0) {
			double dVal = JNIOm3d.GetRotateAngleX();
			szCoordInfo += LangUtil.format("%s%s : %.1f", "\n", LangUtil.translate("方位角"), dVal);
		}

		if (JNIOMapSrv.Is3DFullMode() && (AppSettings.gpsWndFlags & 524288) != 0) {
			double dVal = JNIOm3d.GetRotateAngleZ();
			szCoordInfo += LangUtil.format("%s%s : %.1f", "\n", LangUtil.translate("仰角"), dVal);
		}

		// One panel is used when in portrait without split, when both line limits are 0, or when
		// splitting is off.
		if (aldadorMapActivity.bPortrait && !AppSettings.gpsInfoSplitPortrait
				|| AppSettings.gpsInfoCount1 == 0 && AppSettings.gpsInfoCount2 == 0
				|| !AppSettings.gpsInfoSplit) {
			UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
			UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo);
			UiHelper.setVisibilityIfChanged(this.scaleTextView, 0);
			return;
		}

		if (AppSettings.gpsInfoCount1 >= 1) {
			int iLineCnt = countOccurrences(szCoordInfo, "\n") + 1;
			if (iLineCnt >= AppSettings.gpsInfoCount1) {
				if (AppSettings.gpsInfoCount2 != 0) {
					int iSplit = indexOfNth(szCoordInfo, "\n", AppSettings.gpsInfoCount1);
					UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo.substring(0, iSplit));
					UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
					if (szCoordInfo.length() > iSplit) {
						if (iLineCnt - AppSettings.gpsInfoCount1 >= AppSettings.gpsInfoCount2) {
							int iLineE = AppSettings.gpsInfoCount1 + AppSettings.gpsInfoCount2;
							int iIndexE = indexOfNth(szCoordInfo, "\n", iLineE);
							UiHelper.setTextIfChanged(this.coordinateTextView, szCoordInfo.substring(iSplit + 1, iIndexE));
						} else
							UiHelper.setTextIfChanged(this.coordinateTextView, szCoordInfo.substring(iSplit + 1));

						UiHelper.setVisibilityIfChanged(this.coordinateTextView, 0);
					}
				} else {
					UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
					UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo);
				}
			} else {
				UiHelper.setVisibilityIfChanged(this.coordinateTextView, 8);
				UiHelper.setTextIfChanged(this.scaleTextView, szCoordInfo);
			}
		} else {
			UiHelper.setTextIfChanged(this.coordinateTextView, szCoordInfo);
			UiHelper.setVisibilityIfChanged(this.coordinateTextView, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(this.scaleTextView, View.GONE);
		}

		// A zero second-panel limit always ends with the second panel hidden, whichever branch ran
		// above.
		if (AppSettings.gpsInfoCount2 == 0) {
			UiHelper.setVisibilityIfChanged(this.coordinateTextView, View.GONE);
		}
	}

	/**
	 * 根据定位结果更新状态信息
	 * 
	 * @param geoPoint
	 *            定位结果
	 */
	public void onLocationUpdate(GeoPoint geoPoint) {
		if (AppSettings.showGpsWnd) {
			if (geoPoint != null) {
				double dAltitude = 0.0; // 海拔高度
				double dSpeed = 0.0; // 速度

				// Missing altitude or speed stays 0. showRouteInfo then shows altitude as absent
				// and substitutes the station speed.
				if (geoPoint.hasAltitude) {
					dAltitude = geoPoint.altitude;
				}
				if (geoPoint.hasSpeed) {
					dSpeed = geoPoint.speed * 3.6; // 转换为km/h
				}

				showRouteInfo(geoPoint.lng, geoPoint.lat, dAltitude, dSpeed);
			}
		}
	}

	@Override
	public void onTick(Timer2 picker) {

	}

    /**
     * Switches the map between 3D and 2D according to the map service. The GL surface is created
     * only in 3D mode and released otherwise. A tip is shown only when full 3D is active on a map
     * that is not a satellite map.
     */
    public void refresh3DMode() {
        boolean bFullMode = JNIOMapSrv.Is3DMode();
        boolean is3DFull = JNIOMapSrv.Is3DFullMode();
        if (bFullMode) {
            ensureGlSurface();
            applyDisplayModes();
        } else {
            exitGlMode();
            updateZoomButtons();
            showZoomControls(false);
            setZoomButtonsVisible(false);
        }
        int iMapType = getMapType();
        String sTip = null;
        if (is3DFull && JNIOMapSrv.IsSatelliteMap(iMapType) == false)
            sTip = LangUtil.GetText("\u5f53\u524d\u5730\u56fe\u4e0d\u662f\u536b\u661f\u56fe\uff0c3D\u6548\u679c\u5c06\u96be\u4ee5\u4f53\u73b0\uff0c\u60a8\u53ef\u5728\u9009\u62e9\u5730\u56fe\u83dc\u5355\u4e2d\u9009\u62e9\u536b\u661f\u56fe");

        if (sTip != null)
            oFun.showAlertMessage(this, null, sTip);
    }

    public void resetMapState() {
        // Sensor rate is lowered before the listener is cleared, so no callback is left running at
        // the high rate.
        MotionSensorManager.setHighRate(false, true);
        MotionSensorManager.pointListener = null;
        hideTopViews();
        hideSearchPanel();
    }

    public void updateSatelliteIcon3() {
        // When backImage is hidden, the icon is left unchanged and updateCompass is also skipped.
        if (!UiHelper.isVisible(backImage)) return;
        if (JNIOMapSrv.IsSatelliteMap(getMapType())) {
            backImage.setImageResource(ResourceIds2.satelliteOnIcon);
        } else {
            backImage.setImageResource(ResourceIds2.satelliteOffIcon);
        }
        updateCompass();
    }

    public void toggleFullScreen() {
        boolean z = false;
        // The three-state cycle changes fullScreenMode only on 1 -> 2 and 2 -> 0. A state outside
        // 0..2 leaves both settings unchanged.
        if (AppSettings.fullSwitchGoneTopToolbar) {
            // cycle through the three states: 0 -> 1 -> 2 (full screen) -> 0
            if (AppSettings.fullSwitchState == 0)
                AppSettings.fullSwitchState = 1;
            else if (AppSettings.fullSwitchState == 1) {
                AppSettings.fullSwitchState = 2;
                AppSettings.fullScreenMode = true;
            } else if (AppSettings.fullSwitchState == 2) {
                AppSettings.fullSwitchState = 0;
                AppSettings.fullScreenMode = false;
            }
        } else {
            // The two-state toggle keeps fullSwitchState at 2 or 0, so it stays consistent with
            // fullScreenMode if the three-state cycle is used later.
            z = !AppSettings.fullScreenMode;
            AppSettings.fullScreenMode = z;
            AppSettings.fullSwitchState = z ? 2 : 0;
        }
        // The mask is FLAG_FULLSCREEN, so passing 0 clears the flag. The status bar is hidden only
        // when full screen and hideStatusBarInFullscreen are both on.
        int value = AppSettings.fullScreenMode && AppSettings.hideStatusBarInFullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        this.getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean isVisible = AppSettings.showMainToolbar;
        if (AppSettings.fullScreenMode) {
            isVisible = false;
        }
        resetCompassOffset();
        UiHelper.setVisibilityIfChanged(toolbarLayout, isVisible ? View.VISIBLE : View.GONE);
        if (AppSettings.modelMode || AppSettings.simpleModeEnabled) {
            UiHelper.setVisibilityIfChanged(compassBtn, View.INVISIBLE);
        } else {
            UiHelper.setVisibilityIfChanged(compassBtn, isVisible && !AppSettings.noShowToolLocationButton ? View.GONE : View.VISIBLE);
        }
        // 定位, the word over compassBtn, shows only while the button does (its width follows the button when gone)
        UiHelper.setVisibilityIfChanged(compassWord, compassBtn.getVisibility());
        updateViewVisibility();
        boolean isNotSatellite = !JNIOMapSrv.IsSatelliteMap(getMapType());
        applyStatusBarLayout(this, isNotSatellite);
        aldadorMapActivity _this = this;
        Handler handler = new Handler();
        // Runs 150 ms later and reads the settings at that moment. Two quick toggles queue two
        // runs, and each run sees the latest state.
        handler.postDelayed(() -> {
            if (AppSettings.mapTrackEnabled == false || JNIOMapSrv.IsBeelineNaviMode() || AppUtils.areBothFlagsSet()) {
                _this.hideDirectionIcons();
                _this.layoutMapButtons();
            } else {
                _this.updateMapButtons();
            }
        }, 150L);
        LayoutPositions.applyAllLayouts();
        updateMallAdvert(getMapType());
    }

    public void updateCompass2() {
        if (!UiHelper.isVisible(compassView)) return;

        // Adding 0.5 before the cast rounds positive angles (12.6 -> 13). Negative angles truncate
        // toward zero (-12.6 -> -12). rx is truncated, not rounded.
        int angle = (int) (JNIOm3d.GetRotateAngleZ() + 0.5);
        int rx = (int) JNIOm3d.GetRotateAngleX();
        boolean is3DFull = JNIOMapSrv.Is3DFullMode();
        boolean is3D = JNIOMapSrv.Is3DMode();

        Matrix matrix = new Matrix();

        // The view size is the fallback pivot base when there is no drawable or the drawable
        // reports no intrinsic size (a value of 0 or less).
        int width = compassDial.getWidth();
        int height = compassDial.getHeight();

        Drawable drawable = compassDial.getDrawable();
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            // The image matrix works in drawable coordinates, so half the intrinsic size is the
            // dial's own centre. For example, a 96x96 drawable pivots at (48, 48).
            if (drawableWidth > 0 && drawableHeight > 0) {
                width = drawableWidth;
                height = drawableHeight;
            }
        }

        // 3D mode turns the dial by the negated X angle. 2D uses the fixed defaultRotation.
        matrix.postRotate(is3D ? -rx : AppSettings.defaultRotation, width / 2f, height / 2f);

        compassDial.setImageMatrix(matrix);

        if (is3DFull) {
            // A locked Z axis shows "e-". Otherwise the rounded angle follows the e, as in "e13".
            String zrstr = "e-";
            if (JNIOMapSrv.IsLockZ() == false)
                zrstr = LangUtil.format("e%d", angle);

            UiHelper.setTextIfChanged(angleText, zrstr);
        } else if (JNIOMapSrv.Is3DTo2DMode()) {
            rotateCompassIcon(-rx);
        }

        if (AppSettings.vipModeEnabled && bRecording && bubbleIndex == 0) {
            rotationImg.rotateTo(is3D ? -rx : AppSettings.defaultRotation);
        }
    }

    public void showAutoBakDialog() {
        // Nothing is shown unless the auto-backup thread flag is set. An existing dialog stops a
        // second one from opening.
        if (JNIOMapSrv.GetAutoBakThreadFlag() == 0) return;
        if (autoBakDialog != null) return;

        VcAutoBakObj pABO = JNIOMapSrv.GetAutoBakObj();
        final String s = LangUtil.GetText("\u81ea\u52a8\u5907\u4efd\u6536\u85cf\u5939");

        if (pABO == null) {
            oFun.showErrorMessage(this, LangUtil.fillPlaceholders(LangUtil.GetText("\u672a\u77e5\u9519\u8bef[%1]"), s));
            return;
        }
        final aldadorMapActivity _this = this;
        // Confirming closes the map dialogs.
        autoBakDialog = oFun.showConfirmDialog(this, s, LangUtil.fillPlaceholders(LangUtil.GetText("\u89e6\u53d1[%1]\u81ea\u52a8\u5907\u4efd\u8bbe\u7f6e"), JNIOMultiLang.GetAutoBakTxt(pABO.iBakType)), (dialog, which) -> _this.closeMapDialogs(true), LangUtil.GetText("\u53d6\u6d88"));
        autoBakTimer.start(500L, 500L);
    }

    public void hideSearchPanel() {
        updateSearchBar(false, true);
        UiHelper.setVisibilityIfChanged(searchLayout, View.GONE);
        LayoutPositions.applyLayoutForElement(24);
        // Only compass type 2 has its station/angle lock released when the search panel closes.
        if (AppSettings.compassType == 2 && JNIOm3d.GetLockStaAndAngle(false)) {
            JNIOm3d.SetLockStaAndAngle(false);
        }
        UiHelper.setVisibilityIfChanged(btnMapLayer, View.GONE);
    }

    void updateToolbar(boolean bNewMode) {
        if (bNewMode) {
            refreshCacheVersion();
            updateSatelliteIcon2();
            updateSatelliteIcon3();
            updateCompassImage();
            updateTextColors();
            updateScaleBar();
            applyTheme();
            updateSatelliteTextColor();
        }

        int iMapType = getMapType();
        setLastSatelliteMode(iMapType);

        // 更新历史影像标签
        boolean bHisMap = JNIOMapSrv.IsHistoryMap(iMapType);
        // Simple mode hides the icon only when it is both enabled and active. Model mode always
        // hides it.
        UiHelper.setVisibilityIfChanged(historyIcon, (bHisMap && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode) ? View.VISIBLE : View.GONE);
        if (showVersionHint) {
            UiHelper.setTextIfChanged(historyTipText, LangUtil.GetText("\u5728\u6b64\u5904\u53ef\u5207\u6362\u536b\u661f\u5f71\u50cf\u7248\u672c"));
            UiHelper.setVisibilityIfChanged(historyTipText, (UiHelper.isVisible(historyIcon) && !AppSettings.showDbUnreadBadge && bHisMap && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode) ? View.VISIBLE : View.GONE);
        } else {
            UiHelper.setVisibilityIfChanged(historyTipText, (bHisMap && !AppSettings.clickHisExt && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode) ? View.VISIBLE : View.GONE);
            UiHelper.setTextIfChanged(historyTipText, LangUtil.GetText("\u5728\u6b64\u5904\u53ef\u5207\u6362\u5386\u53f2\u5f71\u50cf\u65e5\u671f"));
        }

        // Notice and promo panels are reset to INVISIBLE on every call. Only map type 67 brings
        // the promo panel back further down.
        UiHelper.setVisibilityIfChanged(noticePanel, View.INVISIBLE);
        UiHelper.setVisibilityIfChanged(promoPanel, View.INVISIBLE);
        UiHelper.setVisibilityIfChanged(accountPanel, (AppSettings.vipModeEnabled && (JNIOMapSrv.IsVip() && (!AppSettings.simpleModeEnabled || !AppSettings.simpleModeActive) && !AppSettings.modelMode)) ? View.VISIBLE : View.INVISIBLE);
        // The layout for element 24 is reapplied when the account panel ends up hidden, so the
        // positions follow the new visibility.
        if (UiHelper.isVisible(accountPanel) == false) {
            LayoutPositions.applyLayoutForElement(24);
        }

        LayoutPositions.applyLayoutForElement(105);

        if (iMapType == 67) {
            UiHelper.setVisibilityIfChanged(promoPanel, !AppSettings.isPad && !oFun.isNoAdsMode() ? View.VISIBLE : View.GONE);
            // For map type 67 in VIP mode, the account and promo panels are shown one at a time,
            // never both.
            if (AppSettings.vipModeEnabled) {
                accountPanel.setVisibility(UiHelper.isVisible(promoPanel) ? View.GONE : View.VISIBLE);
            }
            LayoutPositions.applyLayoutForElement(24);

            if (UiHelper.isVisible(promoPanel)) {
                UiHelper.setVisibilityIfChanged(cresdaIcon, View.GONE);
                UiHelper.setVisibilityIfChanged(helpIcon, View.GONE);
            }
        }
    }

    /**
     * Records the own position through SetMeSta, truncating x and y to int, and returns the
     * lng/lat pair. Notification happens only when triggerNotify or alwaysNotify is set.
     */
    public double[] setMePosition(double lng, double lat, double x, double y, int i, double h, boolean fromInit, boolean triggerNotify) {
        int iMapLev = getMapLevel();
        int iMapType = getMapType();
        double[] lnglat = new double[]{lng, lat};
        JNIOMapLib.SetMeSta(lnglat, (int) x, (int) y, iMapLev, iMapType, i, h, fromInit);

        if (triggerNotify || AppSettings.alwaysNotify) {
            // In full-map mode, or when tracking in full 3D, the position goes into coordBuffer,
            // with the third slot zeroed. This branch returns before checkBeelineNavi. coordBuffer
            // must hold at least three values.
            if (AppSettings.fullMapMode || (AppSettings.mapTrackEnabled && JNIOMapSrv.Is3DFullMode())) {
                if (!isCompassLocked || (AppSettings.mapTrackEnabled && !AppSettings.fullMapMode)) {
                    coordBuffer[0] = lnglat[0];
                    coordBuffer[1] = lnglat[1];
                    coordBuffer[2] = 0;
                    if (AppUtils.areBothFlagsSet()) {
                        // fromInit is inverted for the report, so initial positions are reported
                        // with that flag cleared.
                        oFun.reportMePosition(lng, lat, iMapLev, !fromInit);
                    }
                }
                return lnglat;
            } else {
                oFun.reportMePosition(lng, lat, iMapLev, !fromInit);
            }
        }

        checkBeelineNavi();
        return lnglat;
    }

    void postRefreshMessage2() {
        Message msg = Message.obtain();
        // Message code 701 is delivered through uiHandler, which must already exist.
        msg.what = 701;
        uiHandler.sendMessage(msg);
    }

    /**
     * The conversion prompt appears only when the configured engine type is 0 and the current
     * engine is BDB.
     */
    public void showDbConvertDialog() {
        if (JNIOMapSrv.GetMapDbEngineCfgType() != 0)
            return;
        if (JNIOMapSrv.GetMapDbEngineType() != JNIODef.DB_ENGINE_TYPE_BDB())
            return;

        String s = LangUtil.GetText("\u6570\u636e\u5e93\u683c\u5f0f\u8f6c\u6362");
        final String msg = LangUtil.GetText("\u68c0\u6d4b\u5230\u60a8\u7684\u673a\u5668\u4e0a\u5b58\u57286.0\u7248\u672c\u4e4b\u524d\u7684\u5730\u56fe\u6570\u636e\uff0c\u662f\u5426\u8981\u5c06\u5176\u8f6c\u6362\u62106.0\u7248\u672c\u7684\u65b0\u6570\u636e\u683c\u5f0f\uff1f\uff08\u65b0\u7248\u6570\u636e\u5e93\u683c\u5f0f\u5c06\u66f4\u7a33\u5b9a\uff0c\u4e0d\u4f1a\u53d1\u751f\u6570\u636e\u635f\u574f\u7684\u60c5\u51b5\uff09");
        final aldadorMapActivity _this = this;

        DialogInterface.OnClickListener listener1 = (dialog, which) -> {
            long memLen = StoragePaths.getStorageSize();

            // A negative size means the storage query failed, and conversion stops before any
            // check against the database length.
            if (memLen < 0) {
                oFun.showErrorMessage(_this, LangUtil.GetText("\u68c0\u6d4b\u78c1\u76d8\u7a7a\u95f4\u5931\u8d25"));
                return;
            }
            // keep a 200 KB margin above the current database size
            long dataLen = JNIOMapSrv.DbGetFileLen(100, 0);
            // Example: a 10485760-byte database needs more than 10690560 bytes free. Equal space
            // is refused.
            if (memLen <= dataLen + 204800L) {
                oFun.showErrorMessage(_this, LangUtil.format("%s: %s", LangUtil.GetText("\u78c1\u76d8\u7a7a\u95f4\u4e0d\u8db3"), LangUtil.GetText("\u65e0\u6cd5\u8f6c\u6362")));
                return;
            }
            // 切换数据库
            JNIOMapSrv.SetMapDbEngineType(JNIODef.DB_ENGINE_TYPE_SQLITE());
            Bundle bundle = new Bundle();
            bundle.putBoolean("bGuide", true);
            UiHelper.startActivityForDefaultResult(_this, DbCfgSqActivity.class, bundle);
        };
        DialogInterface.OnClickListener listener2 = (dialog, which) -> {
            JNIOMapSrv.SetMapDbEngineType(JNIODef.DB_ENGINE_TYPE_BDB());
            oFun.showErrorMessage(_this, LangUtil.GetText("\u7cfb\u7edf\u5c06\u7ee7\u7eed\u4f7f\u7528\u8001\u7248\u672c\u7684\u5730\u56fe\u6570\u636e\u5e93\u3002\n\u5728\u7cfb\u7edf\u8bbe\u7f6e\u7684\u9ad8\u7ea7\u4e2d\uff0c\u60a8\u53ef\u4ee5\u968f\u65f6\u66f4\u6362\u5730\u56fe\u6570\u636e\u5e93\u7c7b\u578b\u4e3a\u65b0\u7248\u672c\u5e76\u8fdb\u884c\u6570\u636e\u8f6c\u6362\u3002"));
        };
        DialogInterface.OnClickListener listener3 = (dialog, which) -> {
            oFun.showErrorMessage(_this, LangUtil.GetText("\u7cfb\u7edf\u5c06\u7ee7\u7eed\u4f7f\u7528\u8001\u7248\u672c\u7684\u5730\u56fe\u6570\u636e\u5e93\u3002\n\u5728\u7cfb\u7edf\u8bbe\u7f6e\u7684\u9ad8\u7ea7\u4e2d\uff0c\u60a8\u53ef\u4ee5\u968f\u65f6\u66f4\u6362\u5730\u56fe\u6570\u636e\u5e93\u7c7b\u578b\u4e3a\u65b0\u7248\u672c\u5e76\u8fdb\u884c\u6570\u636e\u8f6c\u6362\u3002"));
        };

        // Button order: the first converts, the second only shows a message, and the third writes
        // BDB as the engine type. The second leaves the engine setting untouched.
        oFun.showThreeButtonDialog(this, s, msg, listener1, LangUtil.GetText("\u8f6c\u6362"), listener3, LangUtil.GetText("\u4e0d\u8f6c\u6362"), listener2, LangUtil.GetText("\u4e0d\u518d\u63d0\u793a"));
    }

    public void hideTopIcon() {
        UiHelper.setVisibilityIfChanged(closeImage, View.INVISIBLE);
    }

    void applyTheme() {
        boolean bDark = oFun.useDarkStyle(JNIOMapSrv.IsSatelliteMap(getMapType()));
        // Theme index 1 is dark and 0 is light. The same bDark value is passed to every panel so
        // they stay consistent.
        boxButtonLeft.setTheme(bDark ? 1 : 0);
        boxButtonRight.setTheme(bDark ? 1 : 0);

        bottomLabel.setTextColor(bDark ? 0xFFDDDDDD : 0xFF9D9D9D);

        groupTopLayout.setBackgroundResource(bDark ? ResourceIds2.groupTopDarkBg : ResourceIds2.groupTopBg);
        groupMiddleLayout.setBackgroundResource(bDark ? ResourceIds2.groupMiddleDarkBg : ResourceIds2.groupMiddleBg);
        layerLayout.setBackgroundResource(bDark ? ResourceIds2.groupMiddleDarkBg : ResourceIds2.groupMiddleBg);
        layoutToolF.setBackgroundResource(bDark ? ResourceIds2.groupMiddleDarkBg : ResourceIds2.groupMiddleBg);

        toolbarLayout2.setBackgroundResource(bDark ? ResourceIds2.groupBottomDarkBg : ResourceIds2.groupBottomBg);

        routeSearch.applyTheme(bDark);
        graphToolMenu.applyTheme(bDark);
        naviInfoPanel.applyDayNightTheme(bDark);
        routePanel.applyTheme(bDark);
        trackPlayerPanel.updateButtons(bDark);
        playbackPanel.setHighlight(bDark);
        audioRecorder.updateColors(bDark);
        playbackPanel.setHighlight(bDark);
        bottomToolBar.setLabelColor(bDark);
        routePanel.applyTheme(bDark);
    }

    public void setQuickButtonVisible(boolean z) {
        // showQuickPrickButton forces the button visible whatever the argument is.
        z = z | AppSettings.showQuickPrickButton;
        UiHelper.setVisibilityIfChanged(quickButtonIcon, z ? View.VISIBLE : View.GONE);
    }

    public void updateEnterpriseLabel() {
        String sSt = JNICompFavo.GetRunStatusChar();
        boolean bVip = JNIOMapSrv.IsVip5();
        // equals is called on sSt first, so it must not be null. Empty text, "..", "...", or a
        // non-VIP5 user hides the label.
        if (sSt.equals("..") || sSt.equals("...") || sSt.isEmpty() || !bVip) {
            if (UiHelper.isVisible(enterpriseStatusText)) {
                UiHelper.setVisibilityIfChanged(enterpriseStatusText, View.GONE);
            }
            return;
        }
        if (!UiHelper.isVisible(enterpriseStatusText)) {
            UiHelper.setVisibilityIfChanged(enterpriseStatusText, View.VISIBLE);
        }
        UiHelper.setTextIfChanged(enterpriseStatusText, (LangUtil.format("%s%s", LangUtil.GetText("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u7ba1\u7406"), sSt)));
    }

    public void showAbortDialog() {
        VcOvAbort pAO = JNIOMapSrv.GetOvAbort();

        if (pAO == null) return;

        String s = MapUtils.formatDateTime(pAO.iTime, null);
        String s1 = null;
        String s2 = null;
        if (pAO.iCode == 1) {
            s1 = LangUtil.GetText("\u5185\u5b58\u5206\u914d\u5931\u8d25");
            s2 = LangUtil.format("1. %s\n2. %s", LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u5220\u9664\u90e8\u5206\u6807\u7b7e\u6216\u8005\u8bbe\u5b9a\u90e8\u4efd\u6587\u4ef6\u5939\u7684\u5c5e\u6027\u4e3a\u4e0d\u81ea\u52a8\u52a0\u8f7d"), LangUtil.GetText("\u51cf\u5c11\u770b\u56fe\u7684\u6700\u5927\u5185\u5b58\u7f13\u51b2"));
        } else {
            s1 = LangUtil.fillPlaceholders(LangUtil.GetText("\u672a\u77e5\u9519\u8bef[%1]"), pAO.iCode);
        }

        String sMsg = LangUtil.fillPlaceholders(LangUtil.GetText("\u68c0\u6d4b\u5230\u7a0b\u5e8f\u5728[%1]\u56e0\u4e3a[%2]\u539f\u56e0\u800c\u9000\u51fa"), s, s1);
        if (s2 != null) {
            sMsg += LangUtil.format("\n%s:\n%s", LangUtil.GetText("\u5efa\u8bae"), s2);
        }

        oFun.showAlertMessage(this, null, sMsg);
    }

    public void hideTopViews() {
        UiHelper.setVisibilityIfChanged(addressText, View.GONE);
        UiHelper.setVisibilityIfChanged(infoLayout, View.GONE);
    }

    public void updateUnreadBadge2() {
        int iUnCnt = JNIOMapSrv.DbGetExtDeviceMsgUnreadCnt();

        if (iUnCnt == 0 || !AppSettings.showExtDeviceBadge) {
            UiHelper.setVisibilityIfChanged(extMsgBadge, View.GONE);
            return;
        }
        UiHelper.setVisibilityIfChanged(extMsgBadge, View.VISIBLE);

        // The minimum text size for the badge image is 18 dp converted to pixels for this screen.
        int minTextSize = AppUtil.dpToPx(this, 18.0F);
        byte[] bData = JNIOMapLib.CreateNumberImg(iUnCnt, minTextSize, 0);
        AppUtils.setBackgroundFromBytes(extMsgBadge, bData, 0, 0, new int[2]);
    }

    /**
     * Stores a class, bundle and adapter and shows the side bar with both box buttons. The counts
     * 1 and 3 are set on every call.
     */
    public void setPendingTarget(Class cls, Bundle bundle, TreeNode mapAdapter) {
        boxButtonLeft.setCount(1);
        boxButtonRight.setCount(3);

        UiHelper.setVisibilityIfChanged(boxButtonRight, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(boxButtonLeft, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(layoutSideBar, View.VISIBLE);
        if (AppSettings.isPad) {
            // The cast requires layoutSideBar's parent to be a PercentRelativeLayout. The 32 dp
            // top margin applies only on pads.
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) layoutSideBar.getLayoutParams();
            layoutParams.topMargin = oFun.dipToPx(this, 32.0F);
            layoutSideBar.setLayoutParams(layoutParams);
        }

        activityClass = cls;
        targetBundle = bundle;
        mapTypeAdapter = mapAdapter;
    }

    @Override
    public void onPointChanged(double lng, double lat) {
        // NaN coordinates are replaced with 0 so the compass update never receives NaN.
        if (Double.isNaN(lng)) lng = 0;
        if (Double.isNaN(lat)) lat = 0;
        dLongitude = lng;
        dLatitude = lat;
        updateCompass();
    }

    /**
     * keepSideBar leaves the side bar visible even though the target is cleared. mapTypeAdapter
     * survives when clearAdapter is false.
     */
    void clearPendingTarget(boolean clearAdapter) {
        if (!AppSettings.keepSideBar) {
            UiHelper.setVisibilityIfChanged(layoutSideBar, View.GONE);
        }
        activityClass = null;
        targetBundle = null;
        if (clearAdapter) mapTypeAdapter = null;
    }

    void resetIdObjState() {
        int iShift = JNIOMapSrv.GetIdObjShift();
        AppSettings.idObjShowing = false;

        // Shift state and the map container are cleared only when there was an update or a nonzero
        // shift. Otherwise the counter is kept.
        if (lastUpdateTime2 != 0 || iShift != 0) {
            clearShiftState();
            UiHelper.setVisibilityIfChanged(mapContainer, View.GONE);
            AppSettings.idObjCounter = 0;
        }
        btnLocate.setVisibility(View.GONE);
        // settingsButton is hidden only if it was marked shown, and the flag is cleared with it.
        if (AppSettings.settingsButtonShown) {
            settingsButton.setVisibility(View.INVISIBLE);
            AppSettings.settingsButtonShown = false;
        }
        gestureView.setBackgroundResource(ResourceIds2.gestureViewBg);
        lastSatelliteMode = 0;
        cacheVersion = 0;
        // The zoom buttons stay only when their setting is on and the matching 3D mode is active.
        showZoomControls(AppSettings.show3dZoomButtons && JNIOMapSrv.Is3DFullMode());
        setZoomButtonsVisible(AppSettings.show3dPanelElev && JNIOMapSrv.Is3DMode());
    }

	void clearShiftState() {
		// The object is flagged as changed before its frame index is reset to 0.
		if (hasShiftObject) {
			JNICompFavo.SetObjChange(frameIndex, true);
			hasShiftObject = false;
			frameIndex = 0;
		}
		lastUpdateTime2 = 0;
		hotObjIndex = 0;
		this.lastTapPoint = new VcMapPoint();
		JNIOMapSrv.ClearShiftObjMapId();
	}

	void resetEventWindow() {
		// -1 marks the countdown as inactive.
		this.eventCountdown = -1;
		UiHelper.setVisibilityIfChanged(bottomBar, View.GONE);
		UiHelper.setTextIfChanged(statusText, LangUtil.translate("事件窗口"));
	}

	@Override
	public boolean handleDialog(AlertDialog alertDialog) {
		// Returns true only for this activity's own dialogs, dropping the reference so it is not
		// reused.
		if (gpsListener == alertDialog) {
			gpsListener = null;
			return true;
		}
		if (cmdDialog2 == alertDialog) {
			cmdDialog2 = null;
			// A closed cmdDialog2 also clears its timestamp.
			dialogTimestamp = 0;
			return true;
		}
		return false;
	}

	void updateGoogleEarthDate() {
		int mapType = this.getMapType();
		boolean bGe = mapType == 48;
		boolean bGoogleMap = mapType == 57;
		boolean bHis = JNIOMapSrv.IsHistoryMap(mapType);
		if ((JNIOMapSrv.IsGeMap(mapType) || bHis || bGe) && !bGoogleMap
				&& !this.bLocked) {
			// Out parameter filled by the tile time lookup and passed on to the formatter.
			int v1[] = new int[1];
			int imgDate = 0;
			if (JNIOMapSrv.Is3DMode()) {
				imgDate = null != this.glSurfaceView ? this.glSurfaceView.getCachedMapImageTime(v1)
						: 0;
			} else
				imgDate = null != this.mapView ? this.mapView.getTileTime(v1)
						: 0;
			String dateString = JNIOCommon.FormatGoogleEarthImgDate(imgDate,
					v1[0], mapType);

			UiHelper.setTextIfChanged(eventTimeText, dateString);
		}
	}

	void updateHistoryBar() {
		if (!UiHelper.isVisible(downloadPanel)) {
			return;
		}
		int historyCount = JNIOCommon.GetHistoryVersionDataExtCnt();
		boolean hasHistory = historyCount > 0;
		UiHelper.setVisibilityIfChanged(dateRangePanel,
				hasHistory ? View.VISIBLE : View.INVISIBLE);
		UiHelper.setVisibilityIfChanged(historyToggleIcon,
				hasHistory ? View.VISIBLE : View.GONE);
		// With no history versions the marker stays unmoved; only the panels are hidden.
		if (!hasHistory) {
			return;
		}
		final aldadorMapActivity activity = this;
		// Posted, so heights and offsets are read on a later UI pass rather than inside this call.
		this.downloadPanel.post(() -> {
			long totalRange = activity.historyEndTime
					- activity.historyStartTime;
			int mapType = JNIOCommon.GetHisTypeByMapType(activity.getMapType());
			long currentTimestamp = JNIOCommon.MyGetGeHistoryDateFilterSec(
					false, -1);
			long currentTimeRemote = JNIOCommon
					.HvdeTimeToRealSec(currentTimestamp);
			String dateString = JNIOCommon.GetHistoryVersionDateText(
					currentTimestamp, mapType, 0, false);
			UiHelper.setTextIfChanged(activity.dateText, dateString);
			int viewHeight = activity.gestureLayoutA.getHeight();
			int fullHeight = activity.geHisToolView.getHeight();
			int yPosition = 0;
			if (totalRange > 0) {
				// Multiplying before dividing keeps the fraction from truncating to 0, e.g.
				// fullHeight 400, start 0, range 1000 and current 250 give 100.
				yPosition = (int) (fullHeight
						* (currentTimeRemote - activity.historyStartTime) / totalRange);
				if (yPosition <= 10) {
					yPosition += 10;
				} else if (yPosition >= fullHeight) {
					yPosition = fullHeight;
				}
			} else {
				if (currentTimeRemote <= activity.historyStartTime)
					yPosition = 0;
				else
					yPosition = fullHeight;
			}
			// Both clamps keep the marker within 0..fullHeight whichever branch set it.
			yPosition = yPosition >= 0 ? yPosition : 0;
			yPosition = yPosition <= fullHeight ? yPosition : fullHeight;
			int[] v1 = new int[2];
			DataUtils.offsetLocation(activity.geHisToolView,
					activity.downloadPanel, v1);
			int[] v2 = new int[2];
			DataUtils.offsetLocation(activity.dateRangePanel,
					activity.downloadPanel, v2);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.gestureLayoutA
					.getLayoutParams();
			// Centres gestureLayoutA on yPosition: it is measured inside geHisToolView, so the
			// tool view's offset is added and the date panel's offset removed, as the margin is
			// relative to that panel.
			params.topMargin = yPosition + v1[1] - v2[1] - viewHeight / 2;
			activity.gestureLayoutA.setLayoutParams(params);
		});
	}

	public void setNaviMode(boolean enable) {
		// Turning it off when already off does nothing.
		if (AppSettings.naviMode == enable && !enable)
			return;
		// In beeline navigation mode both shortcuts are skipped and the flag is set directly.
		if (!JNIOMapSrv.IsBeelineNaviMode()) {
			boolean bTrack = AppSettings.mapTrackEnabled;
			// While tracking, turning it on returns early without calling refreshNaviState.
			if (bTrack && enable) { // 追踪为退出导航
				enterMapMode(true);
				refreshMapState();
				AppUtils.showToastWithGravity(LangUtil.translate("退出导航模式"), this, 0, 80, 0,
						oFun.dip2px(this, 110.0F));
				showMainToolbar.setVisibility(View.GONE);
				if (!AppSettings.naviMode) {
					AppSettings.naviMode = true;
					if (AppSettings.showCloseOnNavi)
						showCloseBox();
				}
				return;
			}
			// Only reached when naviMode already equals enable, so a repeat request just picks the
			// rotation style from rotateMode.
			if (AppSettings.naviMode == enable) { // 进入旋转模式
				if (enable && !AppSettings.mapTrackEnabled && UiHelper.hasLocationProvider(this)) {
					this.initMap();
					this.updateTextColors();
					String promptString;
					// rotateMode 0 rotates only the compass; 1 and any other value rotate the map.
					if (AppSettings.rotateMode == 0) {
						AppSettings.mapRotate = false;
						this.updateCompass();
						promptString = LangUtil.translate("进入罗盘旋转模式");
					} else {
						AppSettings.mapRotate = true;
						this.enterMapMode(true);
						layoutMapButtons();
						if (AppSettings.rotateMode == 1)
							promptString = LangUtil.translate("进入地图旋转模式");
						else
							promptString = LangUtil.translate("进入同时旋转模式");
					}
					AppUtils.showToastWithGravity(promptString, this, 0, 80, 0,
							oFun.dip2px(this, 110.0F));
				}
				return;
			}
		}
		AppSettings.naviMode = enable;
		if (!enable) {
			bNavigating = false;
			oFun.needRefreshNavi = true;
		}
		refreshMapState();
		oFun.refreshNaviState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		String strInfo;
		firstResume = true;

		strInfo = "onActivityResult .. resultCode:" + resultCode + " requestCode:" + requestCode;

		int qrc = 0;

		LogUtil.d(this, strInfo);

		if(resultCode == Activity.RESULT_OK && requestCode == 21002)
		{
			if (isTrackRecording)
			{
				oFun.onScanFinished(this);
				nextRefreshTime = JNIOCommon.htime() + 60 * 60 * 72 + 10;
			}

			Bundle extras = UiHelper.getResultExtras(resultCode, data);

			if (extras != null)
			{
				String strStrQrLogin = extras.getString("strQrLoginUrl");
				if (strStrQrLogin != null)
				{
					oFun.openQrLogin(this, strStrQrLogin);
					return;
				}

				String strOpenUrl = extras.getString("strOpenUrl");
				if (strOpenUrl != null)		// 内部跳转地址
				{
					String strMacroUserid = "userid={$userid}&tk={$token}";
					long userid = JNIOmClient.GetLoginUserId();
					String curUser = JNIOmClient.GetToken();
					String strReplaceTo = LangUtil.format("userid=%s&tk=%s", userid, curUser);
					strOpenUrl = strOpenUrl.replace(strMacroUserid, strReplaceTo);

					extras.putString(WebActivity.KEY_URL, strOpenUrl);
					extras.putBoolean(WebActivity.KEY_INNER, true);
					UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
					return;
				}


				long iQrSrhFndId = extras.getLong("iQrSrhFndId", 0);
				long iQrSrhQunId = extras.getLong("iQrSrhQunId", 0);

				if(iQrSrhFndId > 0)
				{
					UiHelper.startActivityForDefaultResult(this, SrhFndActivity.class, extras);
				}

				if(iQrSrhQunId > 0)
				{
					boolean bIsTeam = JNIODef.IS_TEAM_ID(iQrSrhQunId);
					boolean bIsQun = JNIODef.IS_QUN_ID(iQrSrhQunId);

					if(bIsTeam || bIsQun)
					{
						if (bIsTeam)
							UiHelper.startActivityForDefaultResult(this, SrhTeamActivity.class, extras);
						else
							UiHelper.startActivityForDefaultResult(this, SrhQunActivity.class, extras);
					}

				}

			}

		}

		if (requestCode == 1001)
		{

			Bundle extras = UiHelper.getResultExtras(resultCode, data);

			if(extras == null)
				return;

			long lValue1 = extras.getLong("lVaue_data1");

			long lSelect = extras.getLong("lVaue_idSelect");

			boolean bChgGroup = extras.getBoolean("bChgGroup", false);

			if(lSelect < 0 || lValue1 == 0)
				return;



			if(bChgGroup)
			{

				String msg = null;
				msg = JNIOmClient.GetChangeFndGroupErr(JNIOmClient.ChangeFndGroupInfo(null, (int)lSelect, (int)lValue1, true));
				if (msg != null && !msg.isEmpty())
					oFun.showMessage(this, msg);

			}
			else
			{
				JNIOmClient.SetFndGroup(lValue1, (int)lSelect);
			}
		}



		if(requestCode == 8)
		{

			Bundle extras = UiHelper.getResultExtras(resultCode, data);


				if (extras != null)
				{
					int iDelFlag = extras.getInt("iDelFlag");

					String strTmp = "";

					String strDelPath, strDelPath2;
					strDelPath = LangUtil.format("%s%s", basePath, "/data");
					strDelPath2 = LangUtil.format("%s%s", basePath, "/map");

					if ((iDelFlag & JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB) == JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB)
					{
						LangUtil.setLanguage(this, 0);
						AppSettings.saveBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
						AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_BRIGHT", Color.WHITE);
						AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_DARK", Color.BLACK);

						AppSettings.saveString(this, "KEY_SAVE_FILE_PATH", oFun.defaultSaveFilePath(strTmp));

						JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("nationalsecurityImportPrompt"), 1);

					}

					JNIOCommon.DelAllDataFile(strDelPath, strDelPath2, iDelFlag);
				}

				startServiceAndWait();
				return;
		}

		if(requestCode == 11234 && resultCode == Activity.RESULT_OK && data != null)
		{
			HmsScan obj = (HmsScan) data.getParcelableExtra("SCAN_RESULT");

			int code = data.getIntExtra("SCAN_RESULT_CODE", 0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				if (code == 2)
				{
					AppSettings.pickTimeMs = 1;
					oFun.pickImage(this, 21005, false, false, true, null, null);
					return;
				}
			}
			else if (code == 2)
			{

				String []perms = new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE
				};

				if (ContextCompat.checkSelfPermission(this, perms[0]) != PackageManager.PERMISSION_GRANTED)
				{
					permissionDialog = oFun.showPermissionNotice(this,
							LangUtil.translate("手机存储权限使用说明"),
							LangUtil.translate("用于识别相册二维码"));


					androidx.core.app.ActivityCompat.requestPermissions(this, perms, 23008);

					return;
				}

				oFun.openPhotoAlbum(this, 11234);
				return;
			}

			oFun.handleScanResult(this, obj);
			return;
		}

		if (requestCode == 24002)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			if(JNIOMapSrv.IsNeedCresdaTest())
			{
				DialogInterface.OnClickListener signOutListener = (dialog, which) ->
				{
					oFun.openCresdaPage(this, 1, true);
				};

				DialogInterface.OnClickListener confirmListener = (dialog, which) ->
				{
					Bundle extras = new Bundle();
					extras.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal())));
					extras.putBoolean(WebActivity.KEY_INNER, true);
					UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
				};

				oFun.showConfirmDialog(this, null, LangUtil.translate("您是第一次购买日新图，四维地球为您提供演示区域便于您了解日新图的更新频次与清晰度，是否要前往查看？"), signOutListener, LangUtil.translate("确定"), confirmListener, null);
			}
			else
			{
				Bundle extras = new Bundle();
				extras.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal())));
				extras.putBoolean(WebActivity.KEY_INNER, true);
				UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
			}
		}

		else if(requestCode == 24006)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			VcMapSignExtInfo oInfo = (VcMapSignExtInfo) bundle.getSerializable("oMapSignExtInfo");

			JNIOMapSrv.SetComapValue(compObjId, oInfo.bNoHotMapEvent, oInfo.nExtMapBindLevel,
					oInfo.iBackgroundAlpha, oInfo.fMapRotateAngle, oInfo.fXScale);
			compObjId = 0;
		}

		else if(requestCode == 24003)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			UiHelper.startActivityForDefaultResult(this, CresdaOrderActivity.class, null);

		}

		else if(requestCode == 24004)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			Bundle extras = new Bundle();
			extras.putInt("iCresdaBuyType", 1);
			UiHelper.startActivityForDefaultResult(this, CresdaBuyActivity.class, extras);

		}

		else if(requestCode == 24005)
		{
			Bundle bundle = new Bundle();
			bundle.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaFlow.ordinal())));
			bundle.putBoolean(WebActivity.KEY_INNER, true);
			UiHelper.startActivityForDefaultResult(this, WebActivity.class, bundle);

		}


		switch (resultCode)
		{
		case 20011:
			exitProgram();
			return;
		case 20012:
			quitApp(false);
			return;
		default:

			break;
		}

		if(requestCode == 11)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				int licenseVer = JNIOCommon.GetLicenseVer();

				Bundle bPermFirstShow = new Bundle();
				bPermFirstShow.putBoolean("bPermFirstShow", true);

				AppSettings.saveInt(this, "LicenseVerKey", licenseVer);

				continueAfterPrivacy();
				return;
			}
			else
			{
				this.finish();

				System.exit(0);
				return;
			}
		}
		else if (requestCode == 21007)
		{
			AppSettings.pickTimeMs = System.currentTimeMillis();

			String strPicPath;

			strPicPath = oFun.getFilePath(this, "/omap/otmp/video.mp4");
			String strPhotoPath = strPicPath;

			if (!RomUtil.isSamsung() && (data == null || data.getData() == null))
			{
				MapFunctions.deleteFileIfExists(strPicPath);
				return;
			}

			if (!new File(strPicPath).exists())
			{
				isOfflineMode = false;
				attachmentIndex = 0;
				return;
			}

			byte[] strPhotoPath2 = DataUtils.utf8Bytes(strPhotoPath);

			if (isOfflineMode)
			{
				oFun.addSignAttachment(this, strPhotoPath2, downloadedCount);

				int iChgLyrType = 1;
				attachmentIndex++;

				if (attachmentIndex < JNIODef.MAX_SIGN_ATTAID_BAK_CNT + iChgLyrType)
				{

					int iCurImg = attachmentIndex + 1;

					showContinueShootDialog(iCurImg);
				}
				else
				{
					isOfflineMode = false;
					attachmentIndex = 0;
				}

				return;
			}

			int timeStamp = JNIOmClient.GetSrvTime();
			long[] attachIds = new long[1];

			int ret = JNIOCommon.NamedSaveMapSaBuf(strPhotoPath2, attachIds, 1, timeStamp);
			MapFunctions.deleteFileIfExists(strPhotoPath);

			if (ret < 0)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}

			VcLatLngExt oPos = null;
			if (0 == mapLayerType)
			{

				if (JNIODef.IS_TMP_SIGN_OBJID(compObjId))
				{
					VcMapSign map_sign2 = JNIOMapSrv.GetObjMapSign(compObjId, true);
					compObjId = 0;

					if (map_sign2 == null)
						return;

					if (map_sign2.mp.lat == 0 && map_sign2.mp.lng == 0)
					{
						oFun.showMessage(this, LangUtil.translate("获取不到位置信息"));
						return;
					}

					oPos = new VcLatLngExt(map_sign2.mp.lat, map_sign2.mp.lng, map_sign2.bRealLl);
					JNIOMapSrv.SetTmpMapSign(0, 0, oPos.bRealLl != 0, 0, -1, 0, true);
				}

				else if (AppSettings.markPos == 1)
				{
					long mapx = getMapX();
					long mapy = getMapY();

					int mapzoom = getMapLevel();
					int maptype = getMapType();

					if (AppSettings.markOnScreenCenter && !JNIOMapSrv.Is3DMode())
					{
						long[] lMapXY = oFun.getScreenCenterPixel();
						if (lMapXY == null)
						{
							oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
							return;
						}
						mapx = lMapXY[0];
						mapy = lMapXY[1];
					}

					if (JNIOMapSrv.Is3DMode() && glSurfaceView != null)
					{
						long[] lMapXY = oFun.get3DCenterPixel();
						if (lMapXY == null)
						{
							oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
							return;
						}
						mapx = lMapXY[0];
						mapy = lMapXY[1];
					}
					oPos = JNIOMapSrv.MapPixelToCoordTypeLngLat(mapx, mapy, mapzoom, maptype);

				}
				else
				{
					double[] loc = MapFunctions.getMyLatLngGoogle(this);

					if (loc == null)
					{
						oFun.showMessage(this, LangUtil.translate("获取不到我的位置"));
						return;
					}

					oPos = new VcLatLngExt();
					oPos.lng = loc[0];
					oPos.lat = loc[1];
					oPos.bRealLl = 0;
				}

				int saId = JNIOMapSrv.NewPhotoSaSign(oPos.lat, oPos.lng, oPos.bRealLl != 0, attachIds[0], false, timeStamp);

				if (0 == saId)
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return;
				}

				oFun.refreshMapObjects();
				strPicPath = LangUtil.format("%s_%s", LangUtil.translate("录像"), MapUtils.formatDateTime(JNIOCommon.htime(), "yyyy-mm-dd hh:mi:ss"));
				JNIOMapSrv.SetObjItemNameInTree(saId, strPicPath);

				if (AppSettings.photoNameByAddr)
				{
					GeoPoint geoPoint = getCurrentLocation();
					if (geoPoint == null)
						return;

					if (geoPoint.lng == 0 && geoPoint.lat == 0)
						return;

					strPicPath = JNIOCommon.HttpGeocode(geoPoint.lng, geoPoint.lat, 500, 0);
					geocodeName = strPicPath;
					if (geocodeName == null || geocodeName.isEmpty())
					{
						geocodeName = LangUtil.translate("解析失败");
					}
					if(!geocodeName.isEmpty())
						JNIOMapSrv.SetObjItemNameInTree(saId, geocodeName);
					geocodeName = "";

				}
				else if (AppSettings.photoNameByBelongShapeName)
				{
					lastMessage2 = DataUtils.bytesToString(JNIOMapSrv.GetShapeNameByLatlng(oPos.lat, oPos.lng, oPos.bRealLl != 1));
					if(lastMessage2 != null && !lastMessage2.isEmpty())
						JNIOMapSrv.SetObjItemNameInTree(saId, lastMessage2);
				}

				mapLayerType = saId;

				if (AppSettings.showDesAlert) {
					SignNameDialog desSignDialog = new SignNameDialog(this, mapLayerType, attachIds[0], 1, 0, true, true, true, true).copy();
					desSignDialog.setGravity(Gravity.CENTER);
					desSignDialog.show();
				}
				else
				{
					if (AppSettings.photoNameBySign)
						oFun.nameSignByAttachment(mapLayerType, attachIds[0], 1, 0);

					oFun.openSignAttachPage(this, saId, 7);

					showContinueShootDialog(2);
				}
				return;
			}
			else
			{
				int n = JNIOMapSrv.AppendObjMapSignSa(aldadorMapActivity.mapLayerType, attachIds[0]);

				if (n < 0)
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return;
				}

				int maxAttachCount = JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1;
				if(n == 0)
				{
					StringBuilder stringBuffer = new StringBuilder();

					stringBuffer.append(LangUtil.fillPlaceholders(LangUtil.translateCount("标签最多只能添加%1个附件", maxAttachCount), maxAttachCount));
					oFun.showMessage(this, stringBuffer.toString());
					return;
				}

				if (AppSettings.photoNameBySign)
					oFun.nameSignByAttachment(aldadorMapActivity.mapLayerType, attachIds[0], n, maxAttachCount);

				boolean isMaxAttachCount = n >= maxAttachCount;
				if (AppSettings.quickOneTake) {
					saveCameraSignInfo();
					isOfflineMode = false;
					attachmentIndex = 0;
				}
				else if (isMaxAttachCount)
					showContinueShootDialog(0);
				else
					showContinueShootDialog(1 + n);
			}
		}
		else if (requestCode == 21004)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);

			if (bundle == null)
				return;

			String strImagePath = bundle.getString("sImagePath");
			byte[] strImagePath2 = DataUtils.utf8Bytes(strImagePath);

			oFun.setEditImage(this, editMode, strImagePath2);
		}

		else if (requestCode == 21005)
		{
			if (data == null)
				return;

			AppSettings.pickTimeMs = System.currentTimeMillis();

			if (data.getData() != null)
			{
				Uri uri = data.getData();

				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				}
				catch (IOException e)
				{
					oFun.showToast(this, LangUtil.translate("未知错误"));
					return;
				}

				HmsScan[] hmsScans = ScanUtil.decode(this, new HmsScanFrame(bitmap), new HmsScanFrameOptions.Creator().setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE | HmsScanBase.PDF417_SCAN_TYPE)
						.setMultiMode(false)
						.setParseResult(true)
						.setPhotoMode(true).create()).getHmsScans();

				if (hmsScans != null && hmsScans.length > 0)
				{
					oFun.handleScanResult(this, hmsScans[0]);
				}
			}
		}

		if (requestCode == 22)
		{

			Bundle extras = UiHelper.getResultExtras(resultCode, data);

			if (extras == null)
				return;

			int nSelect = extras.getInt("nSelect");

			ArrayList<Integer> speedValue = new ArrayList<Integer>();
			oFun.getModelSpeedList(null, speedValue);

			JNIOm3d.SetModelShowModeSpeed(speedValue.get(nSelect) / 100.0);
			mapScale = speedValue.get(nSelect) / 100.0;
			return;
		}

		if (requestCode == 23)
		{

			if (resultCode == Activity.RESULT_CANCELED)
			{

				oFun.showMessage(this, LangUtil.translate("打开蓝牙失败"));

			}
			else
			{

				Toast.makeText(this, LangUtil.translate("蓝牙已开启"), Toast.LENGTH_SHORT).show();

				openExtDeviceList();
			}

		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);

		if (bundle == null)
		{
			bNavHidden = false;
			return;
		}

		long mapx = bundle.getLong("MapX");
		long mapy = bundle.getLong("MapY");

		if (mapx != 0 && mapy != 0)
		{
			if (JNIOMapSrv.Is3DFullMode() && !UiHelper.isVisible(playbackPanel.panelView) && !UiHelper.isVisible(trackReplayPanel.panel))
			{
				VcMapObj3DView mapobj = (VcMapObj3DView) bundle.getSerializable("mov3d");

				JNIOm3d.Set3DMoveSlideTime(0, 0, 0, getMapType(), mapobj, false, (float) 0.1);
			}

			else if (JNIOMapSrv.Is3DTo2DMode())
			{
				if (glSurfaceView != null)
				{
					glSurfaceView.setMapPixelCenter(mapx, mapy, getMapLevel());
				}
			}
			else
			{
				if (mapView != null)
				{
					mapView.setCenter(mapx, mapy);
				}
			}

		}

		bNavHidden = bundle.getBoolean("bSwicthModelMode");

		if (requestCode == 7)
		{
			int stamp = JNIOmClient.GetSrvTime();

			long[] lAttachId = new long[1];

			if (bundle.getBoolean("m_make_tts_file", false))
			{

				String strPopText = bundle.getString("strPopText");
				byte[] bytes2 = DataUtils.utf8Bytes(strPopText);
				byte[] strPopText_Spx = JNIOMapSrvFunc.MakeTTsTextAudioEncodedBuffer(bytes2);
				if (strPopText_Spx != null)
				{
					String strMadeFileName = DataUtils.bytesToString(JNIOCommon.hfmtdatetime(stamp, DataUtils.utf8Bytes("yyyymmdd_hhmiss")));

					strMadeFileName = LangUtil.format("tts_%s.ovsml", strMadeFileName);
					int att_id = JNIOCommon.NamedSaveMapSaBuf2(strPopText_Spx, strPopText_Spx.length, DataUtils.utf8Bytes(strMadeFileName), lAttachId);
					if (att_id < 0)
					{
						String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), att_id);

						if (att_id == -1)
							msg = LangUtil.translate("读取文件失败");

						oFun.showMessage(this, msg);
						return;
					}
				}
			}
			else
			{
				String strPath_Spx = bundle.getString("strPath");


				byte[][] buf = new byte[1][];

				byte[] spxData = SignAttachMgrActivity.convertWavToSpx(this, strPath_Spx, buf);
				MapFunctions.deleteFileIfExists(strPath_Spx);

				if (spxData == null)
					return;

				int attachid = JNIOCommon.NamedSaveMapSaBuf(buf[0], lAttachId, 3, stamp);
				MapFunctions.deleteFileIfExists(DataUtils.bytesToString(buf[0]));

				if (attachid < 0)
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return;
				}
			}

			mapx = getMapX();
			mapy = getMapY();

			int mapzoom = getMapLevel();
			int maptype = getMapType();

			if (AppSettings.markOnScreenCenter && !JNIOMapSrv.Is3DMode())
			{
				long[] lMapXY = oFun.getScreenCenterPixel();
				if (lMapXY == null)
				{
					oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
					return;
				}
				mapx = lMapXY[0];
				mapy = lMapXY[1];
			}

			if (JNIOMapSrv.Is3DMode() && glSurfaceView != null)
			{
				long[] lMapXY = oFun.get3DCenterPixel();
				if (lMapXY == null)
				{
					oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
					return;
				}
				mapx = lMapXY[0];
				mapy = lMapXY[1];
			}
			VcLatLngExt pos = JNIOMapSrv.MapPixelToCoordTypeLngLat(mapx, mapy,
					mapzoom, maptype);

			int saId = JNIOMapSrv.NewPhotoSaSign(pos.lat, pos.lng, pos.bRealLl != 0, lAttachId[0], true, stamp);

			if (0 == saId)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}

			if (AppSettings.showDesAlert)
			{
				SignNameDialog desSignDialog = new SignNameDialog(this, saId, lAttachId[0], 1, 0, true, true, false).copy();
				desSignDialog.setGravity(Gravity.CENTER);
				desSignDialog.show();
			}

			oFun.openSignAttachPage(this, saId, 7);

			oFun.refreshMapObjects();
			return;
		}

		else if (requestCode == 9 || requestCode == 6)
		{

			int[] arg_selected = MapObjSelActivity.selectedIds;

			if (arg_selected == null || arg_selected.length != 1)
				return;

			int sid = arg_selected[0];

			if (requestCode == 9)
			{
				VcMapSign pSign = JNIOMapSrv.GetObjMapSignReadOnly(sid);

				if (pSign != null)
				{
					double latitude, longitude;

					latitude = pSign.mp.lat;
					longitude = pSign.mp.lng;

					int zoom = getMapLevel();
					int maptype = getMapType();

					boolean bRealLatLng = pSign.bRealLl != 0;
					VcPoint64 mapPt = JNIOMapSrv.LngLatToMapPixel(longitude, latitude, zoom, maptype, bRealLatLng);

					moveMapCenter(mapPt.x, mapPt.y, zoom, maptype, is3DActive, false);
					return;
				}
			}
			else
			{
				int aroundPointRouteType = bundle.getInt("strSrhRouteType");

				routeSearch.setPointFromSign(aroundPointRouteType, sid);
			}
		}

		else if (requestCode == 10)
		{
			VcGeHisSet hisSet = DataUtils.safeCast(bundle.getSerializable("oMyGeHisSet"), VcGeHisSet.class);

			if (hisSet != null)
			{
				geHisSet = hisSet;

				if (hisSet.iDhType == 0)
				{
					JNIOCommon.MySetGeHistoryDateFilterSec(false, hisSet.tDate, -1);
					updateHistoryDates(true);
					updateHistoryBar();
					return;
				}

				geHisStartTick = JNIOSysDep.GetTickCount64();
				JNIOCommon.MySetGeHistoryDateFilterSec(false, geHisSet.tStart, -1);

				if (geHisSet.iDhType == 2)
				{
					geHisSet.tDate = geHisSet.tStart;
					UiHelper.setVisibility(historyBar, View.INVISIBLE);
					UiHelper.setVisibility(historyLayout, View.INVISIBLE);
					LayoutPositions.applyLayoutForElement(24);
					return;
				}
			}
		}

		else if (requestCode == 13)
		{
			if (AppSettings.selectForProfile)
			{
				int[] objIds = MapObjSelActivity.selectedIds;

				if (objIds != null && objIds.length != 0)
				{
					if (AppSettings.profileForModelCal)
					{
						Bundle extras = new Bundle();
						extras.putInt("idObj", objIds[0]);
						UiHelper.startActivityForDefaultResult(this, ModelCalActivity.class, extras);
						return;
					}

					Bundle extras = new Bundle();
					extras.putInt("idObj", objIds[0]);
					UiHelper.startActivityForDefaultResult(this, MapTrackProfileActivity.class, extras);
					return;
				}
			}
			else
			{
				int[] signIds = MapObjSelActivity.resultIds;

				if (signIds != null)
				{
					// Comma separated list of sign ids for the page script
					StringBuilder strIds = new StringBuilder();
					for (; qrc < signIds.length; qrc++)
					{
						if (qrc == signIds.length - 1)
						{
							strIds.append(signIds[qrc]);
						}
						else
						{
							strIds.append(signIds[qrc]);
							strIds.append(", ");
						}
					}

					String strSignIds = strIds.toString();
					webView.loadUrl("javascript:CreateTrackBySignId('" + strSignIds + "')");
					return;
				}
			}
		}

		else if (requestCode == 14)
		{
			byte[][] buf = new byte[1][];
			buf[0] = null;
			String strPath_Spx = null;
			if (bundle.getBoolean("m_make_tts_file", false))
			{

				String strPopText = bundle.getString("strPopText");
				byte[] bytes2 = DataUtils.utf8Bytes(strPopText);
				byte[] spxData = JNIOMapSrvFunc.MakeTTsTextAudioEncodedBuffer(bytes2);
				if (spxData != null)
				{

					String strMadeFileName = DataUtils.bytesToString(JNIOCommon.hfmtdatetime(JNIOCommon.htime(), DataUtils.utf8Bytes("yyyymmdd_hhmiss")));
					strMadeFileName = LangUtil.format("tts_%s.ovsml", strMadeFileName);

					strPath_Spx = oFun.getTmpFilePath(strMadeFileName);
					if (!oFun.writeFile(strPath_Spx, spxData))
						return;

					buf[0] = DataUtils.utf8Bytes(strPath_Spx);
				}
			}
			else
			{
				strPath_Spx = bundle.getString("strPath");
				if (SignAttachMgrActivity.convertWavToSpx(this, strPath_Spx, buf) == null)
					return;

			}

			int nTmpSignObjId = bundle.getInt("strMarkPreviewObjId");

			if (nTmpSignObjId != 0)
			{
				oFun.addSignAttachment(this, buf[0], nTmpSignObjId);

				if (strPath_Spx != null && !strPath_Spx.isEmpty()) {
					MapFunctions.deleteFileIfExists(strPath_Spx);
				}

			}
		}

		else if (requestCode == 15)
		{

			if (bundle.getBoolean("bClose"))
			{
				exitProgram();
				return;
			}

			int iModeSlt = bundle.getInt("iModeSlt");

			if (iModeSlt == 1)
			{
				startServiceAndWait();
				return;
			}
			else if (iModeSlt == 3)
			{
				exitProgram();
				return;
			}
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // A null bottomLayout means the view tree is not ready, for example after onCreate
        // returned early from checkIntent. Every later step dereferences views.
        if (bottomLayout == null) {
            return;
        }
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        bPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;

        updateScreenRotation();

        AppLog.logInfo(this, "onConfigurationChanged");
        updateLayoutParams();
        updateOrientationViews();

        // Runs 250 ms later rather than inline, after the rest of this method has reset the views.
        new Handler().postDelayed(this::layoutMapButtons, 250);

        if (!AppSettings.modelMode)
            refreshToolbar(false);
        mapController.hide();

        AppLog.logInfoObject(this, "onConfigurationChanged");

        ViewGroup.LayoutParams layoutParams = downIcon.getLayoutParams();
        // downIcon is resized to the full screen size for the new orientation.
        layoutParams.width = oFun.getScreenSize(this)[0];
        layoutParams.height = oFun.getScreenSize(this)[1];
        downIcon.setLayoutParams(layoutParams);

        Runnable downRunnable = () -> {
            refreshLayout(false);
            updateCompass();
            LayoutPositions.applyLayoutForElement(11);
        };
        // The same 250 ms delay as the adjustLayout post above. The refresh, compass update and
        // layout for element 11 run after it.
        new Handler().postDelayed(downRunnable, 250);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oFun.initActivity(this, 1);
        AppLog.logInfoObject(this, "aldadorMapActivity onCreate ... ");

        // Returning here skips setContentView and initMap, so no views or backPressCallback exist
        // for this instance.
        if (!checkExitIntent(this.getIntent(), true))
            return;
        try {
            // Called by reflection, and any exception is swallowed. On failure
            // extraFlagUnsupported keeps whatever value it had before.
            Window.class.getMethod("addExtraFlags", int.class).invoke(getWindow(), 768);
            extraFlagUnsupported = false;
        } catch (Exception e) {
        }
        int orientation = this.getResources().getConfiguration().orientation;

        {
            cutoutInset = oFun.getBarHeight(this);
            // topInsets must have at least two elements here. Index 0 holds the raw bar height and
            // index 1 holds it × 1.1, so 80 px gives 80 and 88.
            topInsets[0] = cutoutInset;
            topInsets[1] = (int)(cutoutInset * 1.1);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                cutoutInset = (int)(cutoutInset * 1.1);
        }
        int iVersion = android.os.Build.VERSION.SDK_INT;

        if (iVersion >= Build.VERSION_CODES.P)
            updateCutoutInsets();

        // The requested orientation is locked to whatever orientation the activity was created in,
        // and bPortrait is set to match.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            bPortrait = false;
        } else { // == Configuration.ORIENTATION_PORTRAIT:
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            bPortrait = true;
        }
        // isLayoutReady mirrors the starting orientation.
        isLayoutReady = bPortrait;

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // From API 35 only the contrast enforcement is turned off. The bar colour setters run only
        // below that level.
        if (iVersion >= 35) {
            getWindow().setNavigationBarContrastEnforced(false);
        } else {

            getWindow().setNavigationBarColor(0x1000000);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (!AppSettings.isPad) {
            int flagsT = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flagsT);

            // On P and later the call below replaces flagsT entirely, so LAYOUT_STABLE and any
            // earlier visibility bits are not kept.
            if (iVersion >= Build.VERSION_CODES.P) {
                int mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = mode;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        setContentView(ResourceIds3.mainLayout);
        findViews();

        ImageView frameView =  findViewById(ViewIds.mapFrame);
        boolean darkMode = oFun.isDarkMode(this);
        frameView.setImageResource(bPortrait ?
                (darkMode ? ResourceIds2.framePortraitDark : ResourceIds2.framePortrait) :
                (darkMode ? ResourceIds2.frameLandscapeDark : ResourceIds2.frameLandscape));

        AppSettings.previewHtmlFlag = true;

        // 0 means no saved language, so the system language is used instead.
        int iLang = LangUtil.getSavedLanguage(this);
        if (iLang == 0) iLang = LangUtil.getSystemLanguage();
        JNIOMapSrv.SetLanguage(iLang);

        byte[] tsText = oFun.readAsset(this, "qubi_map_big5.ovts");
        byte[] tsText1 = oFun.readAsset(this, "qubi_map_en.ovts");
        // Default resources are registered before LoadOMapI18NTsResource runs below. The big5 file
        // goes to slot 2 and the en file to slot 3, each only if non-empty. The cn file goes to
        // slot 1 whenever it is non-null.
        if (tsText != null && tsText.length > 0)
            JNIOMapSrv.InitOMapI18NDefaultTsResource(2, tsText);
        if (tsText1 != null && tsText1.length > 0)
            JNIOMapSrv.InitOMapI18NDefaultTsResource(3, tsText1);
        byte[] tsText2 = oFun.readAsset(this, "qubi_map_cn.ovts");
        if (tsText2 != null)
            JNIOMapSrv.InitOMapI18NDefaultTsResource(1, tsText2);

        JNIOMapSrv.LoadOMapI18NTsResource(null, iLang);

        initMap();

        // The callback is enabled from the start, so every back press goes to onBackKey instead of
        // the default finish.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackKey();
            }
        });

        // Startup goes on behind the privacy agreement: the data directory, the map service and
        // the main content follow once it is accepted.
        checkPrivacy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        AppLog.logInfo(this, "onCreateContextMenu");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // dualTouch is set every time the options menu is built.
        dualTouch = true;

        // These item ids must match the cases in onOptionsItemSelected and the lookups in
        // onPrepareOptionsMenu. Ids 4 and 9–12 are handled there but are not added in this method.
        menu.add(0, 5, 0, LangUtil.translate("定位")).setIcon(ResourceIds2.iconLocate);
        menu.add(0, 6, 0, LangUtil.translate("编辑")).setIcon(ResourceIds2.iconEdit);
        menu.add(0, 7, 0, LangUtil.translate("收藏夹")).setIcon(ResourceIds2.iconFavorites);
        menu.add(0, 2, 0, LangUtil.translate("我在这")).setIcon(ResourceIds2.iconMyPosition);
        menu.add(0, 3, 0, LangUtil.translate("更多")).setIcon(ResourceIds2.iconMore);
        SubMenu sub = menu.addSubMenu(0, 8, 0, LangUtil.translate("调试"));
        sub.setIcon(ResourceIds2.iconDebug);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        AppLog.logInfoObject(this, "aldadorMapActivity onDestroy(exit=%s) ...... ", bPaused ? "yes" : "no");
        // The last 3D view is saved before releaseResources, while the 3D state can still be
        // queried.
        if (JNIOMapSrv.Is3DFullMode()) {
            JNIOMapSrv.DbSetLast3DView(JNIOm3d.GetScreenMid3DView());
        }

        stopAll();

        super.onDestroy();

        // bPaused decides whether closing this activity ends the whole program. ProgramQuit and
        // System.exit(0) run only after releaseResources and super.onDestroy have finished.
        if (bPaused) {
            AppLog.logInfoObject(this, "aldadorMapActivity onDestroy exit program");
            JNIOMapSrv.ProgramQuit();
            System.exit(0);
        }
    }

    @Override
    public void onGestureViewDoubleTap(View v) {
        if (v == gridToggleImage && AppSettings.doubleTapRefresh) {
            if (JNIOMapSrv.Get3gStatus() == 1) {
                oFun.showAlert(this, LangUtil.translate("温馨提示"), LangUtil.translate("当前处于非WIFI下离线, 无法更新屏幕内地图"), null);
                return;
            }
            if (JNIOMapSrv.IsOffLine()) {
                oFun.showAlert(this, LangUtil.translate("温馨提示"), LangUtil.translate("当前处于离线浏览地图, 无法更新屏幕内地图"), null);
                return;
            }
            mapView.requestVisibleTiles();
            if (AppSettings.eyeMapConfig.iType != 0) {
                if (UiHelper.isVisible(mapEyeView)) {
                    mapEyeView.requestVisibleTiles();
                }
            }
            oFun.showToast(this, LangUtil.translate("正在更新屏幕内地图"));
        }
    }

    @Override
    public void onGestureViewSingleTapUp(View v) {
        if (v == gestureView) {
            onGestureImageTapped();
        }
    }

    /** A single tap on the centre handle: the hit check at the screen centre. */
    void onGestureImageTapped() {
        checkMapHotEvent(getMapX(), getMapY(), getMapLevel(), getMapType(), getMapWidth() / 2, getMapHeight() / 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume and media keys are consumed only outside beeline navigation, when
        // AppUtils.areBothFlagsSet is false and key actions are enabled. Otherwise they fall
        // through to super, which keeps the system behaviour. The last argument, 1–5, tells the
        // handler which key fired.
        if (!JNIOMapSrv.IsBeelineNaviMode() && !AppUtils.areBothFlagsSet()
                && AppSettings.bluetoothKeyEnabled)
        {
            if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
                MapFunctions.handleDebouncedKey(this, AppSettings.defaultKeyIndex1, null, 1);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
                MapFunctions.handleDebouncedKey(this, AppSettings.defaultKeyIndex2, null, 2);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                MapFunctions.handleDebouncedKey(this, AppSettings.defaultKeyIndex3, null, 3);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_MEDIA_NEXT){
                MapFunctions.handleDebouncedKey(this, AppSettings.defaultKeyIndex5, null, 4);
                return true;
            }
            else if(keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS){
                MapFunctions.handleDebouncedKey(this, AppSettings.defaultKeyIndex4, null, 5);
                return true;
            }
        }
        if (!AppLog.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_HOME) {
            AppLog.logInfo(this, "KEYCODE_HOME Down.......... ");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (AppLog.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_HOME) {
            AppLog.logInfo(this, "KEYCODE_HOME Up.......... ");
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // New intents pass through the same checkIntent gate as onCreate, with false as the second
        // argument.
        if (!checkExitIntent(intent, false)) return;
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case 2:
                UiHelper.startActivityForDefaultResult(this, HereIActivity.class, null);
                return true;
            case 3:
                UiHelper.startActivityForDefaultResult(this, MoreActivity.class, null);
                return true;
            case 4:
                UiHelper.startActivityForDefaultResult(this, AboutTabActivity.class, null);
                return true;
            case 5:
                onClick(compassBtn);
                return true;
            case 6:
                setStateFlags(1048576);
                return true;
            case 7:
                //收藏夹
                UiHelper.startActivityForDefaultResult(this, ObjItemMgrActivity.class, null);
                return true;
            case 8:
                showDebugMenu();
                return true;
            case 9:
                showDebugInfo();
                return true;
            case 10:
                JNIOMapLib.ChgDebugMode(true);
                mapView.invalidateAllTiles();
                return true;
            case 11:
                AppUtils.alertEnabled = !AppUtils.alertEnabled;
                return true;
            case 12:
                runMenuTest();
                return true;
        }
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // flagOO stays false from onPause until the next onStart or onRestart sets it again.
        flagOO = false;
        AppLog.logInfoObject(this, "aldadorMapActivity onPause ...... ");

        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Returning false keeps the menu from showing. The side effects below run only when it is
        // actually shown.
        if (AppSettings.flagR || menuState != 0) return false;

        hideInfoLabels(false);
        if (!AppSettings.keepPendingTarget)
            clearPendingTarget(true);

        updateMenuTitles(menu);

        // Opening the menu always leaves navigation mode.
        setNaviMode(false);

        MenuItem item;

        if ((item = menu.findItem(5)) != null) {
            if (AppSettings.bLocating) {
                item.setIcon(ResourceIds2.iconLocateOn);
            } else {
                item.setIcon(ResourceIds2.iconLocate);
            }
        }

        if ((item = menu.findItem(8)) != null) {
            item.setVisible(AppLog.isDebugEnabled());
        }
        AppUtils.setMenuItemCheckable(menu.findItem(10), JNIOMapLib.ChgDebugMode(false));
        // The alert toggle appears checked only when debug logging is also enabled.
        AppUtils.setMenuItemCheckable(menu.findItem(11), AppLog.isDebugEnabled() && AppUtils.alertEnabled);

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The sun time moves only while the user is dragging, because isTrackingTouch is set in
        // onStartTrackingTouch. Programmatic progress changes skip this block but still move the
        // panel below.
        if(seekBar == scaleSeekBar && isTrackingTouch)
        {
            VcOm3dSunShowSet stSet = JNIOMapSrv.GetOm3dSunShowSet(false);
            // The progress is divided by 10000 before being scaled into tmStart..tmEnd. Progress
            // 2500 passes 0.25.
            long tmCur = scaleLongInRange((float)progress / 10000, stSet.tmStart, stSet.tmEnd);
            JNIOm3d.SetSunTime(tmCur);
            String strText = "";
            strText += LangUtil.format("%s\n%s"
                    , MapUtils.formatDateTime(tmCur, "yyyy-mm-dd")
                    , MapUtils.formatDateTime(tmCur, "hh:mi:ss"));
            UiHelper.setTextIfChanged(gpsInfoText, strText);
            JNIOmClient.RedrawAllMap();
        }
        if(seekBar == scaleSeekBar)
        {
            // UNSPECIFIED specs make the panel report its natural width, whatever its current
            // layout params say.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bottomPanel.measure(widthSpec, widthSpec);
            int nWidthChild = bottomPanel.getMeasuredWidth();
            int widthSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bottomPanel.measure(widthSpec1, widthSpec1);
            int nWidthParent = scaleSeekBar.getMeasuredWidth();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
            double dProgress = progress;
            // Centres the panel on the thumb without leaving the track: fraction × (seekbar width
            // − panel width). For example, max 10000, progress 5000, seekbar 1000 px and panel 200
            // px give 0.5 × 1000 − 200 × 0.5 = 400. At progress 0 the margin is 0, and at max it
            // is the seekbar width minus the panel width.
            lp.leftMargin = (int) (dProgress / scaleSeekBar.getMax() * nWidthParent - nWidthChild * dProgress / scaleSeekBar.getMax());
            // In landscape with the side-bar layout, the margin is shifted by bottomBar2's left
            // edge so it counts from that bar rather than from the parent's edge.
            if (AppSettings.sideBarLayout && !bPortrait)
                lp.leftMargin += bottomBar2.getLeft();
            bottomPanel.setLayoutParams(lp);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        int iVersion = android.os.Build.VERSION.SDK_INT;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that checkPermissionResult rejects are ignored, and the permission dialog stays
        // open.
        if (!oFun.checkPermissionResult(requestCode, permissions, grantResults)) return;
        if (permissionDialog != null)
            permissionDialog.dismiss();
        if(requestCode==23001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppSettings.scanType = 1L;
                AppSettings.scanResult = oFun.startScan(this, 11234, false, 1, false, true);
            } else {
                oFun.showPermissionDialog(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("相机")),
                        LangUtil.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
            }
        }else if(requestCode==23004) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Pitch measuring starts whether or not the permission was granted.
                startPitchMeasure();
            }else {
                startPitchMeasure();
            }
        }else if(requestCode == 23007)
        {
            oFun.handleScanPermissionResult(this, grantResults, 11234, true);
        }else if(requestCode == 23008)
        {
            oFun.handleScanPermissionResult(this, grantResults, 11234, false);
        }
        else if(requestCode == 23009) {
            Bundle bundle = null;
            // An empty result array leaves the bundle null, so the tip flag is set only on an
            // explicit denial.
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                bundle = new Bundle();
                bundle.putBoolean("bShowTip",true);
            }
            UiHelper.startActivityForDefaultResult(aldadorMapActivity.this, PitchAndRollActivity.class, bundle);
        }else if(requestCode == 23005) {
            boolean isBackLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppSettings.putBoolean(this, "ShowLocationRequestPer", true);
                // A provider created before the grant (message 706) was refused its start; start it now.
                if (AppSettings.locationSource != null) AppSettings.locationSource.start();
                //请求后台定位权限
                if (iVersion >= Build.VERSION_CODES.R && !isBackLocationPermission && backgroundPermNeeded) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 23005);
                }
            } else {
                AppSettings.putBoolean(this, "ShowLocationRequestPer", false);
                if (!isFineLocationPermission || !isBackLocationPermission) {
                    if (AppSettings.showLocationTip) {
                        oFun.showPermissionDialog(this,
                                LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate((isFineLocationPermission ? "后台定位" : "定位"))),
                                LangUtil.translate("用于提供精确的定位及导航类服务"));
                    } else {
                        AppSettings.showScreenCenterCross(true);
                    }
                }
            }
        }
        else if(requestCode == 23003)	//拿到存储权限
        {
            // The tip is shown only when the permission was denied and the system would no longer
            // show a rationale.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return;
            if (AppSettings.showStorageTip) {
                oFun.showPermissionDialog(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机存储")),
                        LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
            }
            else {
                AppSettings.setStorageDenied(true);
            }
        }
        else if(requestCode == 23002)	//拿到录音权限
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                audioRecorder.toggleAnim(0);
            else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                    return;
                if (AppSettings.showAudioTip) {
                    oFun.showPermissionDialog(this,
                            LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("录音")),
                            LangUtil.translate("用于提供添加录音附件、发送语音消息服务"));
                }
                else {
                    AppSettings.setAudioDenied(true);
                }
            }
        }
        else if(requestCode == 1003)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppSettings.putBoolean(this, "ShowBlueToothScanRequestPer", true);
                // Only the first listed device whose address text equals lastBtAddress is
                // reconnected.
                if (AppSettings.lastBtAddress != null) {
                    VcExtDevice[] tmpExtDevs = JNIOmExtDev.GetExtDeviceList(true);
                    if (DataUtils.arrayLength(tmpExtDevs) > 0) {
                        for (VcExtDevice extDevice : tmpExtDevs) {
                            String strTmpAddr = JNIOCommon.GetBthAddrTxt(extDevice.btAddr);
                            if (AppSettings.lastBtAddress.equals(strTmpAddr)) {
                                TreeNode treeNode = new TreeNode();
                                treeNode.payload = extDevice;
                                treeNode.subtitle = DataUtils.bytesToString(extDevice.strName);
                                treeNode.url = strTmpAddr;
                                treeNode.key = extDevice.btAddr;
                                treeNode.style = extDevice.iType;
                                // pinned is true only for devices in BLE mode.
                                treeNode.pinned = extDevice.iBleMode == ErrorCodes.BLE_MODE;
                                oFun.connectDevice(this, 1, treeNode,
                                        (bRefresh) -> {
                                            // The refresh is routed through runOnMain, whichever
                                            // thread invokes the callback.
                                            ThreadUtil.runOnMain(ExtDevMgrActivity::refreshInstance);
                                        }, false);
                                break;
                            }
                        }
                    }
                }
            } else {
                AppSettings.putBoolean(this, "ShowBlueToothScanRequestPer", false);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN))
                    return;
                if (AppSettings.showBluetoothTip) {
                    oFun.showPermissionDialog(this,
                            LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("附近设备")),
                            LangUtil.translate("用于提供外围定位设备服务"));
                } else {
                    AppSettings.setBluetoothDenied(true);
                }
            }
        }
    }

    @Override
    protected void onRestart()
    {
        AppLog.logInfoObject(this, "aldadorMapActivity onRestart ...... ");
        flagOO = true;

        updateOrientationViews();

        Runnable downRunnable = () -> {
            refreshLayout(false);
        };
        new Handler().postDelayed(downRunnable, 250);
        // When bPendingDialog is set and ReloadRes succeeds, the repair panel is shown and
        // resReloaded is recorded.
        if (bPendingDialog) {
            if (JNIOMapSrv.ReloadRes()) {
                new RepairPanel().show(this, layoutMapRoot, null, 0);
                AppSettings.resReloaded = true;
            }
        }

        // super.onRestart is called last, after the view refresh has been scheduled.
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // While bShowPrivacy is true, which is the default when it is unset, resume stops here. No
        // state is restored and the activity is not marked active.
        if(AppSettings.getBoolean(this, "bShowPrivacy", true))
            return;
        AppLog.logInfoObject(this, "aldadorMapActivity onResume ...... ");

        restoreState();
        MotionSensorManager.setDisabled(false, true);

        showNextBlockDialog();
        // The first resume does the 3D and sun setup. Later resumes only refresh the layout.
        if (firstResume) {

            firstResume = false;
            if(JNIOMapSrv.Is3DFullMode()&&AppSettings.start3DView) {
                if (AppSettings.closeBoxEnabled)
                    showCloseBox();

                AppSettings.bLocating = true;
                // exitFlag is cleared only when the activity is running and the 3D option for this
                // is enabled.
                if (bIsRunning && AppSettings.clearExitFlag3D) {
                    exitFlag = false;
                }
            }
            if (JNIOMapSrv.IsShowSun()) {
                updateSunTimeView();
            }
        }
        else {
            refreshLayout(false);
        }
        // With the compass hidden, the sensor drops to the low rate and loses its listener.
        if (compassLayout != null && !UiHelper.isVisible(compassLayout)) {
            MotionSensorManager.setHighRate(false, true);
            MotionSensorManager.pointListener = null;
        }
        oFun.setActivityActive(this, true);

        return;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested()
    {
        UiHelper.startActivityWithExtras(this, SearchPosiActivity.class, null);
        return true;
    }

    @Override
    protected void onStart()
    {
        AppLog.logInfoObject(this, "aldadorMapActivity onStart ...... ");
        flagOO = true;

        super.onStart();

        return;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        isTrackingTouch = true;
    }

	// Lifecycle
	@Override
	protected void onStop() {
		super.onStop();
		// Engine and flashlight handling runs only when the app has left the foreground.
		if (!AppUtils.isAppRunForeground(this))
		{
			this.flagP = true;
			AppUtils.turnOffFlashlight();
			if (JNIOMapSrv.GetVipLevel() <= 0)
				AppSettings.setVipMode(false);

			showAutoBakDialog();

			if (!AppSettings.keepEngineInBackground && 0 != AppSettings.bgLocateMode) {

				if (AppSettings.locationSource == null) {
					// With no location provider, onStop ends here and the privacy, exit and sensor
					// handling below is skipped.
					return;
				}
				if (AppSettings.locationSource.isGpsMode() && AppSettings.locationSource.isAvailable() || AppSettings.locationSource.isNetworkMode() && AppSettings.locationSource.isAvailable()) {
					// engineStopped guards against stopping the engine twice. A nonzero bgTaskId
					// keeps the engine running.
					if (!AppSettings.engineStopped && 0 == AppSettings.bgTaskId) {
						AppSettings.engineStopped = true;
						aldadorMapService.stopOmapEngine();
						if (AppSettings.locationSource.isGpsMode())
							LocationProvider.engine.release();
					}

				}
			}

		}

		// The preference defaults to true, so until it is set false, onStop returns before the
		// exit and sensor handling.
		if (AppSettings.getBoolPref(this, "bShowPrivacy", true)) {
			return;
		}
		else if (AppSettings.exitOnStop) {
			this.exitFlag = true;
			this.bIsRunning = true;
		}

		AppLog.logInfoObject(this, "aldadorMapActivity onStop ...... ");
		if (this.isCompassUpdating) return;

		// Outside sensor mode the motion sensors are disabled. In sensor mode they switch to high
		// rate and report to this activity.
		if (this.mapMode != IntConstants.MODE_SENSOR) {
			MotionSensorManager.setDisabled(true, true);
			return;
		}
		MotionSensorManager.setHighRate(true, true);
		MotionSensorManager.pointListener = this;
	}

	// OnSeekBarChangeListener implementation

	@Override
	public void onStopTrackingTouch(SeekBar paramSeekBar) {
		isTrackingTouch = false;
	}

	// Touch event handler

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == ViewIds.cmd704Button) {
			oFun.sendTouchCmd(704, event);
			return false;
		}
		if (view.getId() == ViewIds.cmd705Button) {
			oFun.sendTouchCmd(705, event);
			return false;
		}
		if (view.getId() == ViewIds.compassImage) {
			// Until the first-load state changes, touches on the compass image are not consumed.
			if ((this.bubbleIndex != 1) && (this.bFirstLoad == true) && (this.isFirstLaunch == true)) {
				return false;
			}
			if (!AppSettings.compassGestureEnabled) return false;
			// Masking with 0xFF drops the pointer index, so ACTION_POINTER_DOWN/UP match for any
			// finger.
			switch (event.getAction() & 0xFF) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					touchPointerId = 0;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (bubbleIndex == 1 || bFirstLoad == false) {
						// touchPointerId 2 marks a two-finger gesture. ACTION_UP or POINTER_UP
						// resets it to 0, and MOVE acts only while it is 2.
						touchPointerId = 2;
						startScale = oFun.getPointerDistance(event);
						mapScale2 = oFun.getPointerAngle(event);
					}
					if (this.isFirstLaunch != true) {
						touchPointerId = 2;
						lastRotation = this.getTouchAngle(event);
						fAlpha = this.compassAnimView.getRotation();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchPointerId = 0;
					break;
				case MotionEvent.ACTION_MOVE: {
					if (this.touchPointerId == 2) {
						// Rotating the compass views takes precedence. When it applies, scaling
						// and the image angle below are skipped for this move.
						if (this.isFirstLaunch != true) {
							float rotation = this.getTouchAngle(event);
							this.compassAnimView.setRotation(fAlpha + (rotation - lastRotation));
							this.compassFixedView.setRotation(fAlpha + (rotation - lastRotation));
							return true;
						}
						if (bFirstLoad != true) {
							float newValue = oFun.getPointerDistance(event);
							// Each move multiplies the scale by the ratio of the current finger
							// distance to the last one, so fingers 200 apart at pointer down and
							// 300 now have multiplied it by 1.5 in all.
							compassScale = compassScale * newValue / startScale;
							startScale = newValue;
							ivCompass.setScaleX(compassScale);
							ivCompass.setScaleY(compassScale);
						}
						if (bubbleIndex == 1) {
							float moveScale = oFun.getPointerAngle(event);
							touchStartX = touchStartX + moveScale - mapScale2;
							mapScale2 = moveScale;
							// keep the angle within (-360, 360]
							if (touchStartX > 360.0f) {
								touchStartX -= 360.0f;
							}
							if (touchStartX < -360.0f) {
								touchStartX += 360.0f;
							}
							this.ivCompass.setRotation(touchStartX);
							if (this.bRecording == true) {
								this.compassOrientation = touchStartX;
							}
							return true;
						}

					}
				}
				break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				default:
					break;
			}
			// Returning true keeps the gesture's later MOVE events coming to this listener.
			return true;
		}
		if (view == this.compassFixedView || view == this.compassAnimView) {
			if (!AppSettings.compassGestureEnabled) return false;
			switch (event.getAction() & 0xFF) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					touchPointerId = 0;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					touchPointerId = 2;
					startScale = oFun.getPointerDistance(event);
					mapScale2 = oFun.getPointerAngle(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchPointerId = 0;
					break;
				case MotionEvent.ACTION_MOVE: {
					if (this.touchPointerId == 2 && bubbleIndex == 2) {
						// With bFirstLoad false the move is consumed but the views are not
						// rotated.
						if (bFirstLoad != true) return true;
						float moveScale = oFun.getPointerAngle(event);
						lastScale += (moveScale - mapScale2);
						mapScale2 = moveScale;
						if (lastScale > 360.0f) {
							lastScale -= 360.0f;
						}
						if (lastScale < -360.0f) {
							lastScale += 360.0f;
						}
						this.compassAnimView.setRotation(lastScale);
						this.compassFixedView.setRotation(lastScale);

						return true;
					}
				}
				break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				default:
					break;
			}
			return true;
		}
		// Any other view clicks only when the click check allows it. Returning false leaves normal
		// touch handling in place.
		if (oFun.isClickAllowed(false)) {
			view.performClick();
		}
		return false;

	}


	// Map/POI cleanup operations

	public void clearTmpObjects() {
		boolean b = true;
		// setStateFlags(65535) clears the high mode bits, which runs the stop logic for navi and
		// recording before the temporary objects are reset.
		if (((AppUtils.featureFlags & 0x40000) != 0) && JNIODef.IS_TMP_OBJID(this.routePanel.objItemIndex)) {
			this.setStateFlags(65535);
		}
		if ((AppUtils.areBothFlagsSet()) && JNIODef.IS_TMP_OBJID(this.naviInfoPanel.routeId)) {
			this.setStateFlags(65535);
			this.naviInfoPanel.running = false;
		}
		// Replaces all flags with 2, so any mode bit left from above is cleared too.
		if ((AppUtils.featureFlags & 4) != 0) {
			setStateFlags(2);
		}
		clearPendingTarget(b);
		JNIOMapLib.ResetTmpObject();
		mapView.invalidateAllTiles();
		mapController.hide();

	}



	// History bar UI update

	void hideHistoryViews() {
		if (this.mapMode == IntConstants.MODE_NORMAL) {
			UiHelper.isVisible(this.addressTextView);
		}
		if (AppSettings.autoHideItemBar) {
			UiHelper.setVisibilityIfChanged(this.layoutItemJ, View.GONE);
		}
		applyEditMode(IntConstants.MODE_NORMAL);
		setJ1Visible(false);
		UiHelper.setVisibilityIfChanged(this.addressTextView, View.GONE);
		if (AppSettings.fullScreenMode) {
			toggleFullScreen();
			updateSatelliteIcon();
		}
	}

	void playHistoryStep() {
		if (this.geHisSet.iDhType == 0) {
			return;
		}
		if (false == JNIOMapSrv.IsHistoryMap(getMapType())) {
			return;
		}
		// Speed is in seconds between steps, and 0 falls back to 5. The long multiply gives 5 *
		// 1000 = 5000 ticks before the next step.
		int dhSpeed = this.geHisSet.iDhSpeed;
		if (dhSpeed == 0) dhSpeed = 5;
		long currentTime = JNIOSysDep.GetTickCount64();
		// The tick time is updated only when a step plays, so steps are spaced at least dhSpeed *
		// 1000 ticks apart.
		if (currentTime - this.geHisTickTime >= dhSpeed * 1000L) {
			this.geHisTickTime = currentTime;
			JNIOCommon.DoPlayHistoryVersionOne(this.geHisSet, 0, -1);
			updateHistoryBar();
		}
	}

	// Command callback registration
	void registerCmdCallbacks(boolean paramBoolean) {
		// The same flag is passed to every command registration, so one call covers the whole set.
		OmCmdCallback.SetCmdCallback(14, paramBoolean, 0, this);
		RomUtil.isAnyRom();
		OmCmdCallback.SetCmdCallback(180, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(182, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(6, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(44, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(48, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(58, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(70, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(64, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(78, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(590, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(138, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(220, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(314, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(308, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(350, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(478, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(603, paramBoolean, 0, this);
		OmCmdCallback.SetCmdCallback(676, paramBoolean, 0, this);

		OmCmdCallback.SetCmdCallback(52, paramBoolean, 15, this);
		OmCmdCallback.SetCompCmdCallback(702, paramBoolean, 0, this);
		OmCmdCallback.SetCompCmdCallback(740, paramBoolean, 0, this);
		OmCmdCallback.SetCompCmdCallback(714, paramBoolean, 0, this);
		OmCmdCallback.SetCompCmdCallback(734, paramBoolean, 0, this);
		OmCmdCallback.SetCompCmdCallback(704, paramBoolean, 0, this);
		OmCmdCallback.SetCompCmdCallback(24, paramBoolean, 0, this);
		OmCmdCallback.SetCompCmdCallback(556, paramBoolean, 0, this);
		OmCmdCallback.SetNoCmdCallback(1, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(2, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(3, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(8, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(9, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(13, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(14, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(15, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(16, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(21, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(17, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(101, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(5, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(4, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(10, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(18, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(11, paramBoolean, this);
		OmCmdCallback.SetNoCmdCallback(12, paramBoolean, this);
	}


	// Map object operations
	void copySelectedObject() {
		// A result of 0 means nothing was copied, so no message is shown.
		if (0 ==
				JNIOMapSrv.DoCopySelectedObjItem(
						DataUtils.utf8Bytes(LangUtil.translate("\u6574\u4f53\u79fb\u52a8\u590d\u5236\u5bf9\u8c61")), true, true, true)) {
			return;
		}
		String warningMsg = LangUtil.translate("\u590d\u5236\u5b8c\u6210, \u7ee7\u7eed\u64cd\u4f5c\u4fee\u6539\u7684\u662f\u65b0\u590d\u5236\u51fa\u6765\u7684\u5bf9\u8c61");
		// The config value defaults to 1, so the hint dialog shows until it is switched off. The
		// same translated text is passed to the dialog as its setting key.
		if (1 == JNIOMapSrv.DbGetCfgInt(DataUtils.utf8Bytes(warningMsg), 1)) {
			oFun.showHintDialog(this, LangUtil.translate("\u6e29\u99a8\u63d0\u793a"), LangUtil.translate("\u5df2\u5728\u5f53\u524d\u4f4d\u7f6e\u590d\u5236\u5bf9\u8c61\uff0c\u8bf7\u901a\u8fc7\u79fb\u52a8\u63a7\u4ef6\u5c06\u5bf9\u8c61\u79fb\u52a8\u5230\u6307\u5b9a\u4f4d\u7f6e"), warningMsg, LangUtil.translate("\u4e0d\u518d\u63d0\u793a"), true);
			return;
		}
		oFun.showMessage(this, LangUtil.translate("\u5df2\u5728\u5f53\u524d\u4f4d\u7f6e\u590d\u5236\u5bf9\u8c61\uff0c\u8bf7\u901a\u8fc7\u79fb\u52a8\u63a7\u4ef6\u5c06\u5bf9\u8c61\u79fb\u52a8\u5230\u6307\u5b9a\u4f4d\u7f6e"));
	}

	void hideInfoLabels(boolean bKeepdate) {
		// With bKeepdate false every label is hidden. With true, only labels whose expiry flag is
		// set are hidden, and the expiry flags are then reset.
		if ((this.cityTextView != null) && ((!bKeepdate) || (AppSettings.cityLabelExpired))) {
			UiHelper.setVisibilityIfChanged(this.cityTextView, View.GONE);
		}
		if ((this.humidityTextView != null) && ((!bKeepdate) || (AppSettings.humidityLabelExpired))) {
			UiHelper.setVisibilityIfChanged(this.humidityTextView, View.GONE);
		}
		if ((this.dateTextView != null) && ((!bKeepdate) || (AppSettings.dateLabelExpired))) {
			UiHelper.setVisibilityIfChanged(this.dateTextView, View.GONE);
		}
		if ((this.infoText4 != null) && ((!bKeepdate) || (AppSettings.infoLabel4Expired))) {
			UiHelper.setVisibilityIfChanged(this.infoText4, View.GONE);
		}
		if ((this.infoText6 != null) && ((!bKeepdate) || (AppSettings.infoLabel6Expired))) {
			UiHelper.setVisibilityIfChanged(this.infoText6, View.GONE);
		}
		if (this.hintText != null)
			if ((!bKeepdate) || (AppSettings.hintLabelExpired) || (AppSettings.hintLabelTimeout)) {
				UiHelper.setVisibilityIfChanged(this.hintText, View.GONE);
			}
		if (bKeepdate) {
			AppSettings.resetLabelExpiry();
		}
	}


	void updateHistoryDates(boolean flag) {
		// Skips the update only when the download panel is hidden and history playback type is 0.
		if (!UiHelper.isVisible(this.downloadPanel) && this.geHisSet.iDhType == 0) {
			return;
		}
		int mapType=getMapType();
		if (false == JNIOMapSrv.IsHistoryMap(mapType)) {
			return;
		}
		long xyLo1_32=getMapX(), xyLo2_32=getMapY();
		int mapZoom=getMapLevel();

		int iX1 = (int) (xyLo1_32 >> 8);
		int iX2 = (int) (xyLo2_32 >> 8);
		int iHVDECalcType = JNIODef.IS_CRESDA_HISTORY_MAP(mapType) ? IntConstants.HVDE_CALC_CRESDA : IntConstants.HVDE_CALC_DEFAULT;
		if (!JNIOCommon.CheckHistoryVersionDataExt(flag, iHVDECalcType, iX1, iX2, mapZoom)) {
			return;
		}
		String dateFormat = (iHVDECalcType == IntConstants.HVDE_CALC_CRESDA) ? "yyyy.mm" : "yyyy";
		int count = JNIOCommon.GetHistoryVersionDataExtCnt();
		String startDate = "";
		String endDate = "";
		long rangeStart = 0;
		long rangeEnd = 0;
		long[] timestamps = null;
		if (count > 0) {
			// One slot more than the version count. Indices 0..count-1 hold version times in
			// seconds, and index count holds the current time.
			timestamps = new long[count+1];
			VcHistoryVersionDataExt ext = JNIOCommon.GetHistoryVersionDataExtInfo(0, 0);
			if (ext != null) {
				rangeStart = JNIOCommon.HvdeTimeToRealSec(ext.tmSec);
				startDate = MapUtils.formatDateTime((int)rangeStart, dateFormat);
				timestamps[0] = rangeStart;
			}
			ext = JNIOCommon.GetHistoryVersionDataExtInfo(0, count - 1);
			if (ext != null) {
				rangeEnd = JNIOCommon.HvdeTimeToRealSec(ext.tmSec);
				endDate = MapUtils.formatDateTime((int)rangeEnd, dateFormat);
				timestamps[count - 1] = rangeEnd;
			}

			timestamps[count] = System.currentTimeMillis() / 1000l;
		}

		long totalRange = rangeEnd - rangeStart;
		double[] progressFractions = null;

		// Fractions cover interior versions only, count - 2 of them. With start 1000, end 3000 and
		// a version at 2000, the fraction is 0.5. With one version, start equals end and no
		// fractions are built.
		if (count > 2 && totalRange > 0L) {
			progressFractions = new double[count - 2];
			for (int i = 1; i < count - 1; i++) {
				VcHistoryVersionDataExt ext = JNIOCommon.GetHistoryVersionDataExtInfo(0, i);
				// A null entry leaves 0 in both timestamps and progressFractions for that index.
				if (ext != null) {

					long t = JNIOCommon.HvdeTimeToRealSec(ext.tmSec);
					timestamps[i] = t;
					progressFractions[i - 1] = (t - rangeStart) * 1.0 / totalRange;
				}
			}
		}
		this.historyStartTime = rangeStart;
		this.historyEndTime = rangeEnd;
		this.historyTimestamps = timestamps;

		this.geHisToolView.setGhvd(progressFractions);
		UiHelper.setTextIfChanged(this.startDateText, startDate);
		UiHelper.setTextIfChanged(this.coordText, endDate);

		// An empty date string means no version data was found, so its layout is hidden.
		UiHelper.setVisibilityIfChanged(this.dateRangeLayout, endDate.isEmpty() ? View.GONE : View.VISIBLE);
		UiHelper.setVisibilityIfChanged(this.dateLayout, startDate.isEmpty() ? View.GONE : View.VISIBLE);
		updateHistoryBar();
	}

	// State flags management: values up to 65535 replace the flags, larger ones keep the low 16 bits
	public void setStateFlags(int paramInt) {
		// Bit 0x100000 forces featureFlags to 1 before previousFlags is read below. The transition
		// checks then compare against 1, so the 0x100000 bit always counts as newly set and
		// updateCompassVisibility runs.
		if ((paramInt & 0x100000) != 0) {
			AppUtils.featureFlags = 1;
			bCompactBar = true;
		}

		// These branches test the flags as they were before this call, not the new value.
		if ((AppUtils.featureFlags & 4) != 0) {
			if (this.mapMode == IntConstants.MODE_EDIT)
				applyEditMode(IntConstants.MODE_EDIT);
		} else if ((AppUtils.featureFlags & 0x100000) != 0) {
			hideHistoryViews();
			bCompactBar = false;
		}

		int previousFlags = AppUtils.featureFlags;
		// 65535 keeps only the low 16 bits and drops every mode bit above them. For example,
		// previous 0x30005 gives 0x0005, so a mode that was on is seen as switched off.
		if (paramInt == 65535) {
			AppUtils.featureFlags = previousFlags & 0xFFFF;
		} else if (paramInt < 65535) {
			AppUtils.featureFlags = paramInt;
		} else {
			// & binds tighter than |, so this is paramInt | (previousFlags & 0xFFFF). For example,
			// param 0x80000 with previous 0x30005 gives 0x80005, and bits 0x30000 are dropped.
			AppUtils.featureFlags = paramInt | 0xFFFF & previousFlags;
		}

		if ((AppUtils.featureFlags & 0x100000) != 0) {
			this.onDelayedCreate();
		}

		if (((previousFlags & 0x100000) != 0) != ((AppUtils.featureFlags & 0x100000) != 0))
			updateCompassVisibility();

		// Any of bits 0x30000 in the old flags counts as active. Navi is stopped or started only
		// on a change, never when the state stays the same.
		boolean bWasActive = (previousFlags & 0x30000) != 0;
		boolean bNowActive = AppUtils.areBothFlagsSet();
		if (bWasActive && !bNowActive) {
			JNIOMapLib.StopNavi();
			AppSettings.naviActive = false;
			this.naviInfoPanel.updateCompassMode(false);
		} else if (!bWasActive && bNowActive) {
			if (AppSettings.naviStartMode == 1) {
				enterMapMode(false);
				AppSettings.naviActive = true;
			} else enterMapMode(true);

			checkNaviState();
		}
		if (bWasActive != bNowActive) oFun.onNaviStateChanged();
		// bNowActive is reused here for the 0x80000 bit. Track and compass updates run only when
		// that bit changes.
		boolean bWasRecording = ((previousFlags & 0x80000) != 0);
		bNowActive = ((AppUtils.featureFlags & 0x80000) != 0);

		if (bWasRecording && !bNowActive) {
			JNIOMapLib.DelUnitTrack(trackPlayerPanel.trackId);
			JNIOMapLib.SetCompass(-6.0);
		} else if (!bWasRecording & bNowActive) {
			enterMapMode(true);
			this.checkNaviState();
			JNIOMapLib.SetCompass(-7.0);
		}
		updateViewVisibility();
	}

	@Override
	public void onResult(NativeHandle result) {

		int iParam1 = result.group;
		int iParam2 = result.kind;
		int iParam3 = result.slotCount;
		long objExtra = result.nativePtr;

		// Open progress dialogs see every result first and are dropped once they report they
		// handled it; the second also clears dialogTimestamp.
		if (cmdDialog1 != null && cmdDialog1.finishCommand(iParam1, this)) {
			cmdDialog1 = null;
		}

		if (cmdDialog2 != null && cmdDialog2.finishCommand(iParam1, this)) {
			cmdDialog2 = null;
			dialogTimestamp = 0L;
		}

		if (iParam1 == 14) {

			if (iParam2 == -2011) {

				oFun.showAlert(this, null, LangUtil.translate("程序版本太低, 需要升级到新版本才能使用"), (dialog, which) -> exitProgram(), null);
				return;

			} else if (iParam2 < 0) {
				// The error code decides whether the user is also logged out; the message is shown
				// either way.
				boolean bLoginNeedOut = JNIODef.IS_ERR_LOGIN_NEED_OUT(iParam2);
				String errorMessage = JNIOMultiLang.GetLoginErrTxt(iParam2);
				oFun.showMessage(this, null, errorMessage);
				if (bLoginNeedOut) {
					logout(true);
				}

			} else if (iParam2 > 0) {
				if (mapView != null) {
					mapView.invalidateAllTiles();
				}
			}
			// Reached for every result in this group except the version error, which exits above.
			refreshLoginStatus(false);
			if (AppSettings.bgKeepLive) {
				postHandlerMessage(707);
			}
			return;

		} else if (iParam1 == 180 || iParam1 == 182) {

			long idTdf;

			// The push id is only decoded when iParam2 is 1; otherwise it is -1, which is also the
			// "none" value held in lastTouchTime.
			if (iParam2 == 1) {
				idTdf = JNIOCommon.GetIdWithPushInfo(objExtra, iParam3);
			} else idTdf = -1;

			if (iParam1 == 180) {

				if (iParam2 == 0) {
					if (lastTouchTime != -1) {
						oFun.refreshPushInfo();
					}
				} else if (iParam2 == 1) {
					// With nothing current the whole push list is refreshed; an item equal to the
					// current one is not shown again.
					if (lastTouchTime == -1) {
						oFun.refreshPushInfo();
					} else if (lastTouchTime != idTdf) {
						AppSettings.showPushItem(idTdf, false);
					}
				}

			} else {
				if (lastTouchTime != idTdf) {
					AppSettings.showPushItem(idTdf, false);
				}
			}

		} else if (iParam1 == 590) {

			AppUtils.refreshAllActivities();

		} else if (iParam1 == 676) {
			// The decoded request is handed over through a static field; when decoding yields null
			// no activity is started.
			DevAddReqActivity.pendingReq = JNIODeco.decodeReqBindDev(objExtra, iParam3);
			if (DevAddReqActivity.pendingReq == null) {
				return;
			}
			UiHelper.startActivityForDefaultResult(this, DevAddReqActivity.class, null);

		} else if (iParam1 == 44 || iParam1 == 48) {
			// An open friend view or list tab takes the result; the map reacts itself only when
			// neither exists.
			if (ViewFndInfoActivity.sInstance != null) {
				ViewFndInfoActivity.sInstance.onResult(result);
			} else if (AppUtils.fndListTabActivity != null) {
				AppUtils.fndListTabActivity.onResult(result);
			} else {
				FndLatLngDf pFnd = (FndLatLngDf) result.extra;
				// Only group 44 with kind 0 or 1 and a positive llTime moves the map; kind 1 also
				// needs audio on and the listed flags clear.
				if ((iParam1 == 44) && (iParam2 < 2) && (pFnd.llTime > 0)) {
					if (iParam2 == 0) {
						oFun.moveMapTo(pFnd.lng, pFnd.lat, 0, false);
					} else if ((iParam2 == 1) && (!AppSettings.flagO) && (AppUtils.audioEnabled)) {
						boolean bJumpPos = !AppUtils.areBothFlagsSet() && (!AppSettings.flagN) && (!AppSettings.flagP);
						if (bJumpPos) {
							moveToFollowPosition();
						}
					}
				}
			}

		} else if (iParam1 == 64) {
			UnitStatus unit = (UnitStatus) result.extra;
			if (unit != null && AppUtils.audioEnabled && !AppSettings.flagO && !AppUtils.areBothFlagsSet()) {
				oFun.moveMapTo(unit.lng, unit.lat, 0, false);
			}

		} else if (iParam1 == 24 || iParam1 == 556) {

			AppUtils.refreshAllActivities();

			if (iParam1 == 24) {
				AppUtils.alertWithVibrationOrAudio(200);

				if (AppSettings.flagS0) {
					// pnRet receives how many messages were read; only the case of exactly one is
					// handled.
					int[] pnRet = new int[1];
					long idLog = JNIOMapSrv.DbGetSrvMsg(0, 0, 0, 0, -1, 1, 0, pnRet, false);
					if (pnRet[0] == 1) {
						VcSrvMessage pMsg = JNIOMapSrv.GetSrvMessage(idLog);
						if (pMsg != null && JNIODef.IS_SYSTEM_MSG_TYPE(pMsg.type)) {
							String title = JNIOCommon.FmtSrvMsgTitle(idLog, 0);
							String msg = JNIOCommon.FmtSrvMsgInfo(idLog, null);

							// Types 111 and 112 get an accept or deny dialog, and only while the
							// message is still unread.
							if (pMsg.type == 112 || pMsg.type == 111) {
								if (pMsg.iReadFlag == 0) {
									oFun.showRequestDialog(this, title, msg,
											(dialog, which) -> {
												if (oFun.isBusy(this)) return;
												JNIOMapSrv.DbSetSrvMsgUnread(pMsg.idLog);
												AppUtils.refreshAllActivities();

												long[] idFndArray = new long[1];
												long[] idQunArray = new long[1];
												if (!JNIOCommon.ParseSrvMsgQunInfo(pMsg.pInfo, idFndArray, idQunArray)) {
													oFun.showTip(this, LangUtil.translate("未知错误"));
													return;
												}

												// A negative result is an error code shown in the
												// tip; zero means the member limit would be
												// exceeded.
												int iRet = JNIOmClient.CanAddQunMember(false, true, idQunArray[0], 1);
												if (iRet <= 0) {
													String szErr = LangUtil.format("%s, %s",
															LangUtil.translate("无法添加成员"),
															LangUtil.translate("将超出人数限制"));
													oFun.showTip(this, iRet < 0 ? LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), iRet) : szErr);
													return;
												}

												// Type 112 is sent as 4, type 111 as 2.
												int iType = (pMsg.type == 112) ? 4 : 2;
												JNIOmClient.SendAddQunMember(false, iType, idQunArray[0], idFndArray, null);
											},
											LangUtil.translate("同意"),
											(dialog, which) -> {
												if (oFun.isBusy(this)) return;
												JNIOMapSrv.DbSetSrvMsgUnread(pMsg.idLog);
												AppUtils.refreshAllActivities();

												long[] idFndArray = new long[1];
												long[] idQunArray = new long[1];
												if (!JNIOCommon.ParseSrvMsgQunInfo(pMsg.pInfo, idFndArray, idQunArray)) {
													oFun.showTip(this, LangUtil.translate("未知错误"));
													return;
												}

												JNIOmClient.SendDenyAddQunMember(pMsg.idFrom, idQunArray[0]);
											},
											LangUtil.translate("拒绝"));
								}
							} else {
								// Messages arriving while the dialog is open are appended to it
								if (dataSource == null) {
									// Message text is also the key in extraMap, so the same text
									// is never appended twice; a repeat returns without replacing
									// the open dialog.
									lastSelectedName = msg;
									extraMap = new HashMap();
									extraMap.put(msg, 1);
								} else {
									if (extraMap.get(msg) != null) {
										return;
									}
									lastSelectedName += "\n" + msg;
									extraMap.put(msg, 1);
									// The open dialog is cancelled and reopened with the whole
									// accumulated text.
									dataSource.cancel();
								}

								dataSource = oFun.showChoiceDialog(this, title, lastSelectedName,
										(dialog, which) -> {
											UiHelper.startActivityForDefaultResult(this, SystemMsgListActivity.class, null);
											// Both buttons reset dataSource, the text and the set,
											// so the next message starts a fresh dialog.
											dataSource = null;
											lastSelectedName = "";
											extraMap = null;
										},
										LangUtil.translate("查看"),
										(dialog, which) -> {
											dataSource = null;
											lastSelectedName = "";
											extraMap = null;
										},
										LangUtil.translate("取消"));
							}
						}
					}
				}
			}

		} else if (iParam1 == 308) {

			switchMapType(-1);

		} else if (iParam1 == 314) {
			checkAdvertUnread();
			return;

		} else if (iParam1 == 350) {

			int iValue = result.level;
			// The value is read now, and the prompt is decided only when the queued action runs,
			// using the login state at that time.
			queueBlockDialog(() -> {
				if (iValue == 0 && JNIOmClient.IsLogin()) {
					oFun.showLoginPrompt(this);
				}
			});
			return;

		} else if (iParam1 == 478) {
			queueBlockDialog(() -> oFun.showTip(this, LangUtil.translate("您的VIP已绑定到当前设备上")));
			return;

		} else if (iParam1 == 138) {
			JNIOMapSrv.IsVip();

		} else if (iParam1 == 220) {

			String szMsg;
			if (iParam2 == -101) {
				szMsg = LangUtil.translate("您的VIP已过期, 无法与本机绑定");
			} else if (iParam2 == -105) {
				szMsg = LangUtil.format("%s%s", JNIOCommon.GetVipTypeName(3, -2, false),
						LangUtil.asSuffix(LangUtil.translate("无法与本机绑定")));
			} else if (iParam2 == -104) {
				szMsg = LangUtil.format("%s%s", JNIOCommon.GetVipTypeName(2, -2, false),
						LangUtil.asSuffix(LangUtil.translate("无法与本机绑定")));
			} else if (iParam2 == -103) {
				szMsg = LangUtil.translate("VIP用户默认只能与5台设备绑定，当前绑定数量达到限制，若想绑定本机，请到VIP管理中解除其他设备的绑定");
			} else if (iParam2 == -106) {
				szMsg = LangUtil.translate("世纪空间会员只能与5台设备绑定，当前绑定数量达到限制，若想绑定本机，请到VIP管理中解除其他设备的绑定");
			} else {
				szMsg = null;
			}

			// -101 goes through a no-remind dialog gated by a config value keyed on the translated
			// text, defaulting to 1 so it shows until suppressed; unmatched codes show nothing.
			if (iParam2 != -101) {
				if (szMsg != null) {
					oFun.showMessage(this, null, szMsg);
				}
			} else {
				String szKey = LangUtil.translate("无法与本机绑定");
				if (JNIOMapSrv.DbGetCfgInt(DataUtils.stringToBytes(szKey), 1) == 1) {
					oFun.showNoRemindDialog(this, LangUtil.translate("重要提示"), szMsg, szKey,
							LangUtil.translate("不再提示"), true);
				}
			}

		} else if (iParam1 == 6) {

			AppUtils.alertWithVibrationOrAudio(600);
			logout(false);
			sendFinishBroadcast();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					oFun.showTip(aldadorMapActivity.this, LangUtil.translate("用户已经在其他地方登录"));
				}
			}, 250);

		} else if (iParam1 == 704) {
			JNIOmCompany.Logout();
			sendFinishBroadcast();

			new Handler().postDelayed(new Runnable() {

				public void run() {
					oFun.showTip(aldadorMapActivity.this, LangUtil.translate("此VIP用户已在其他设备上登录企业服务器"));
				}
			}, 250);
			refreshLoginStatus(true);
			if (AppSettings.bgKeepLive) {
				postHandlerMessage(707);
			}

		} else if (iParam1 == 702 || iParam1 == 740) {
			if (iParam1 == 740) {
				JNIOmCompany.DisConnect();
				oFun.showMessage(this, null, LangUtil.translate("企业服务器管理员断开了您的连接"));
			}
			refreshLoginStatus(true);
			if (AppSettings.bgKeepLive) {
				postHandlerMessage(707);
			}

		} else if (iParam1 == 714) {

			VcOmapService omService = JNIOmCompany.MyGetOmapService();
			if (omService != null) {
				// The info page opens only when local alerts are on and the page is not already
				// open; otherwise the layer thread starts and layers refresh 250 ms later.
				if (omService.bLocalNotAlert == 0 && CompSrvInfoActivity.current == null) {
					if (JNIOmCompany.GetCompSrvServiceTimes() > 0) {
						JNIOmCompany.SetCompSrvServiceTimes(-1);
						Bundle bundle = new Bundle();
						bundle.putBoolean("bSendMsg", true);
						UiHelper.startActivityForDefaultResult(this, CompSrvInfoActivity.class, bundle);

					} else {
						JNICompOsData.StartLayerThread();

						new Handler().postDelayed(new Runnable() {

							public void run() {
								oFun.updateCompLayers(aldadorMapActivity.this, true);
							}
						}, 250);
					}

				} else {
					JNICompOsData.StartLayerThread();
					applyServiceMapGo(omService);
					new Handler().postDelayed(new Runnable() {

						public void run() {
							oFun.updateCompLayers(aldadorMapActivity.this, true);
						}
					}, 250);
				}

			}
		} else if (iParam1 == 734) {
			VcMapPoint pt = JNIODeco.decodeCompMapStaChange(objExtra, iParam3);
			if (pt != null) {
				VcLatLngExt llPt = JNIOMapSrv.MapPixelToCoordTypeLngLat(pt.mapx, pt.mapy, pt.iLevel, pt.iMapType);
				if (llPt != null) {
					// The map type is switched before locating, so the coordinates apply to the
					// map they were converted for.
					if (pt.iMapType != getMapType()) {
						switchMapType(pt.iMapType);
						oFun.locateOnMap(llPt.lng, llPt.lat, pt.iLevel, llPt.bRealLl != 0, false);
					} else {
						oFun.moveMapTo(llPt.lng, llPt.lat, pt.iLevel, llPt.bRealLl != 0);
					}

				}
			}
			return;

		} else if (iParam1 == 58) {
			// The static flag limits centring to the first such result; the expiry tip below shows
			// again only when the logged-in user id changes.
			if (!OmCmdCallback.bUnitGoOne) {
				OmCmdCallback.bUnitGoOne = true;
				VcLatLngLv pos = JNIOMapLib.GetFndUnitCenter(false);
				if (pos.iLevel > 0) {
					if (mapView != null) {
						oFun.moveMapTo(pos.lng, pos.lat, pos.iLevel, false);
					}
				}

			}
			long idUser = JNIOmClient.GetLoginUserId();
			if (OmCmdCallback.iPrevUnitUser != idUser) {
				OmCmdCallback.iPrevUnitUser = idUser;
				String szText = JNIOCommon.GetLocDevExpiredTxt();
				if (szText != null) {
					oFun.showTip(this, szText);
				}

			}
		} else if (iParam1 == 70) {
			VcLatLngLv pos = JNIOMapLib.GetFndUnitCenter(true);
			if (pos.iLevel > 0) {
				if (mapView != null) {
					oFun.moveMapTo(pos.lng, pos.lat, pos.iLevel, false);
					return;
				}

			}
		} else if (iParam1 == 52) {

			VersionInfo verInfo = (VersionInfo) (result.extra);

			// The update offer is skipped when no version came (the request timed out), when the
			// version is zero, when displayMode is already at or above it, or when it equals the
			// installed versionCode.
			if (verInfo == null || verInfo.iVersion == 0) {
				return;
			} else if (AppUtils.displayMode >= verInfo.iVersion) {
				return;
			} else if (verInfo.iVersion == AppSettings.versionCode) {
				return;
			}

			// Three digits are split into dotted parts, e.g. 523 becomes 5.2.3; a version of 1000
			// or more puts two digits in the first part.
			String title = LangUtil.format("%s%d.%d.%d",
					LangUtil.translate("发现新版本"), verInfo.iVersion / 100, verInfo.iVersion % 100 / 10, verInfo.iVersion % 10);

			oFun.showChoiceDialog(this, title,
					LangUtil.translate("请到应用市场中升级新版本"),
					(dialog, which) -> {
						try {
							String szUrl = LangUtil.format("%s%s", "market://details?id=", "com.aldador.aldadorMap");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(szUrl));
							startActivity(intent);
						} catch (Exception e) {
							// If no app can handle the store link, the handler falls back to
							// opening a direct download address built from the same version
							// number.
							e.printStackTrace();
							String szUrl = LangUtil.format("%s%s%s", "https://downloads.example/pub/appAndroidV", verInfo.iVersion, ".apk");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(szUrl));
							startActivity(intent);
						}
					},
					LangUtil.translate("升级"),
					(dialog, which) -> AppSettings.ignoreVersion(verInfo.iVersion),
					LangUtil.translate("忽略此版本"));

		} else if (iParam1 == 603) {

			VcReqDirectConnFnd req = JNIODeco.decodeReqDirectConnFnd(objExtra, iParam3);

			// A request of the same type as an already open session is answered at once with reply
			// code 3.
			if (((req.bReqType == 0) && (ptpSyncActivity != null)) || ((req.bReqType == 1) && (directSendActivity != null))) {
				long ost = JNIOMapLib.NewOst();
				JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, 3, req.bReqType, ost);

			} else if ((req.bReqType != 0) && (req.bReqType != 1)) {
				oFun.showTip(this, LangUtil.translate("不支持的请求类型"));
				return;
			} else {
				String title = "";
				// The friend list is unlocked after reading the detail, and only when a detail was
				// returned.
				FndList fnd = JNIOmClient.GetFndDetail(req.idFnd, true);
				if (fnd != null) {
					title = LangUtil.format("%d - %s", fnd.idFnd, DataUtils.bytesToString(fnd.strNick));
					JNIOmClient.UnLockFndList(true, false);
				}

				if (req.bReqType == 0) {

					DialogInterface.OnClickListener listener0 = (dialog, which) -> {
						req.ret[0] =1;
						Bundle extra = new Bundle();
						extra.putSerializable("KEY_DIRECT_CONN_FND", req);
						extra.putLong("lValud_idFnd", req.idFnd);
						// Setting this field makes later type 0 requests go to onNewRequest
						// instead of asking again.
						directSendActivity = new FndDirectSendActivity();
						UiHelper.startActivityForResultWithExtras(this, FndDirectSendActivity.class, 12, extra);
					};

					DialogInterface.OnClickListener listener1 = (dialog, which) -> {
						req.ret[0] =2;
						FndDirectSendActivity.sendOstReq(req);
					};

					if (directSendActivity == null) {
						Intent intent = new Intent();
						intent.setAction("com.aldador.aldadorMap");
						intent.putExtra("key", "p2p");
						intent.putExtra("fndName",title);
						sendBroadcast(intent);

						if (oFun.isForeground(this)) {

							// A request from the logged-in user's own id is accepted without
							// asking.
							if (req.idFnd == JNIOmClient.GetLoginUserId()) {
								req.ret[0] = 1;
								Bundle extra = new Bundle();
								extra.putSerializable("KEY_DIRECT_CONN_FND", req);
								extra.putLong("lValud_idFnd", req.idFnd);
								directSendActivity = new FndDirectSendActivity();
								UiHelper.startActivityForResultWithExtras(this, FndDirectSendActivity.class,
										12, extra);
								return;
							}
							oFun.showChoiceDialog(this,
									LangUtil.translate("系统消息"),
									LangUtil.fillPlaceholders(LangUtil.translate("收到来自[%1]的点对点传输请求，是否同意？"), title),
									listener0,
									LangUtil.translate("同意"),
									listener1,
									LangUtil.translate("拒绝"));

						} else {
							// Outside the foreground no dialog is shown; reply code 3 is sent and
							// the handle is freed.
							long ost = JNIOMapLib.NewOst();
							JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, 3, req.bReqType, ost);
							JNIOMapLib.FreeOst(ost);
						}

					} else {
						FndDirectSendActivity.handleReqFnd(req);
						return;
					}

					// bReqType=1, 对象同步请求
				} else if (req.bReqType == 1) {

					boolean bOwner = (req.idFnd == JNIOmClient.GetLoginUserId()) ? true : false;

					DialogInterface.OnClickListener listener0 = (dialog, which) -> {
						req.ret[0] =  1;
						Bundle extra = new Bundle();
						extra.putSerializable("KEY_DIRECT_CONN_FND", req);
						extra.putLong("lValud_idFnd", req.idFnd);
						// Setting this field routes later type 1 requests to onReqResponse.
						ptpSyncActivity = new PtpObjSyncActivity();
						UiHelper.startActivityForResultWithExtras(this, PtpObjSyncActivity.class, 12, extra);
					};

					DialogInterface.OnClickListener listener1 = (dialog, which) -> {
						req.ret[0] = 2;
						PtpObjSyncActivity.sendReqToFnd(req.idFnd, req.iFndFlag, 2, req.iReqFlag);
					};

					if (ptpSyncActivity == null) {
						Intent intent = new Intent();
						intent.setAction("com.aldador.aldadorMap");
						intent.putExtra("key", "p2p2");
						intent.putExtra("fndName", title);
						sendBroadcast(intent);

						if (oFun.isForeground(this)) {

							if (bOwner) {
								req.ret[0] =  1;
								// The accept handler is invoked directly, with no dialog, for the
								// owner.
								listener0.onClick(null, 0);
								return;
							} else {

								oFun.showChoiceDialog(this,
										LangUtil.translate("系统消息"),
										LangUtil.fillPlaceholders(LangUtil.translate("收到来自[%1]的点对点同步请求，是否同意？"), title),
										listener0, LangUtil.translate("同意"), listener1, LangUtil.translate("拒绝"));
							}

						} else {
							long ost = JNIOMapLib.NewOst();
							JNIOMapLib.ReqToFnd(req.idFnd, req.iFndFlag, 3, req.bReqType, ost);
							JNIOMapLib.FreeOst(ost);
						}

					} else {
						PtpObjSyncActivity.handleDirectConnFnd(req);
						return;
					}
				}
			}
		}
	}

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
            playSpeed = playbackPanel.playRate;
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
            resetNaviState();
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
                MapAccess.setSurfaceFlags(false, true, true);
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
            zoom = getMapLevel();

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
                AppSettings.mapLevel = zoom;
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
            MapState.mapType = mapType;
            MapState.level = zoom;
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
                    designButtonBar.restoreSelection();
                }
            } else if (mapMode  == MapEditMode.MARK_ELEV) {
                JNIOMapLib.SetTmpMapSign(pixelX, pixelY, zoom, mapType, markElevation, -1, -2, 0, true);
                JNIOMapSrv.SetObjMapSignTm(211);
                JNIOMapSrv.MoveObjItemInTree1(null, false, zoom);

                if (!JNIOMapSrv.GetMarkElevSetConDraw()) {
                    applyEditMode(MapEditMode.NONE);
                    designButtonBar.restoreSelection();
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

    public void refreshToolbar(boolean isTrackMode) {
        updateLayerButton();
        UiHelper.setVisibilityIfChanged(gpsImage, AppSettings.showZoomButton ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(imgToolB, AppSettings.showZoomButton ? View.VISIBLE : View.GONE);

        UiHelper.setVisibilityIfChanged(bottomButton, AppSettings.showScaleBar ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(strokeLabel, AppSettings.showScaleBar ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(bottomLayout, (AppSettings.isSimpleMode || AppSettings.toolbarMode == 2) ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(compassBtn, (AppSettings.isToolbarCollapsed || AppSettings.isSimpleMode) ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(compassWord, compassBtn.getVisibility());

        UiHelper.setVisibilityIfChanged(bottomToolBar.tabLayouts[0], !AppSettings.isToolbarCollapsed ? View.VISIBLE : View.GONE);

        UiHelper.setVisibilityIfChanged(batteryIcon, AppSettings.showFullscreenButton ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(gpsIcon, AppSettings.showGpsIcon ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(chooseMapIcon, AppSettings.showMapSelectButton ? View.VISIBLE : View.GONE);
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

        updateOverlayIcon();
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

        int zoom = getMapLevel();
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
                    && !AppSettings.isModelShow && AppSettings.showScaleBar) {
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
            if (mapView.touchState == 3)
                fineScale = mapView.pinchScale;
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

    public void layoutBottomPanel() {
        // Posted so the sizes are read after the next layout pass; before the panel is laid out,
        // getHeight and getWidth return 0 and every inset below would collapse.
        bottomPanel.post(new Runnable() {
            @Override
            public void run() {
                aldadorMapActivity.bottomPanelHeight = aldadorMapActivity.this.bottomPanel.getHeight();
                aldadorMapActivity.bottomPanelWidth = aldadorMapActivity.this.bottomPanel.getWidth();
                // In landscape with a navigation bar, the bar's height is subtracted from the
                // panel height. For example, a 300 px panel with a 120 px bar leaves a 180 px
                // inset, and in portrait the full 300 px is used.
                int bottomInset = aldadorMapActivity.bottomPanelHeight
                        - (!aldadorMapActivity.bPortrait && oFun.hasNavigationBar(aldadorMapActivity.this)
                        ? oFun.getNavigationBarHeight(aldadorMapActivity.this) : 0);
                // The side inset covers the cutout plus the configured extra inset, unless side
                // insets are switched off.
                int sideInset = aldadorMapActivity.cutoutInset + AppConfig.extraInset;
                if (AppConfig.bHideSideInset) {
                    sideInset = 0;
                }
                if (AppConfig.bCompactMode) {
                    aldadorMapActivity activity = aldadorMapActivity.this;
                    // In compact mode the top inset grows by 45 dp only while the search bar is
                    // shown. The map gets no bottom padding here, so the panel overlaps it.
                    int topInset = (!activity.bSearchBarShown ? aldadorMapActivity.cutoutInset
                            : oFun.dpToPx(activity, 45.0F) + aldadorMapActivity.cutoutInset) + AppConfig.extraInset;
                    if (aldadorMapActivity.bPortrait) {
                        aldadorMapActivity.this.compassLayout2.setPadding(0, topInset, 0, 0);
                    } else {
                        aldadorMapActivity.this.compassLayout2.setPadding(sideInset, topInset, sideInset, 0);
                    }
                    // Called only after the new padding is set, so that listeners see the final
                    // map area.
                    aldadorMapActivity.this.onMapPaddingChanged();
                } else {
                    // Outside compact mode the 45 dp top bar is always reserved, and the bottom
                    // padding keeps the map clear of the panel.
                    int topInset = oFun.dpToPx(aldadorMapActivity.this, 45.0F) + sideInset;
                    if (aldadorMapActivity.bPortrait) {
                        aldadorMapActivity.this.compassLayout2.setPadding(0, topInset, 0, bottomInset);
                    } else {
                        aldadorMapActivity.this.compassLayout2.setPadding(sideInset, topInset, sideInset, bottomInset);
                    }
                    aldadorMapActivity.this.onMapPaddingChanged();
                }
                // Gets the same side inset that was used for the map padding, so the side controls
                // line up with the map edge.
                oFun.applySideInset(aldadorMapActivity.this, sideInset, aldadorMapActivity.bPortrait);
                int[] margins = new int[4];
                // Both buttons share one margin set. It is loaded fresh on each call, so the
                // bottom inset added below never builds up over repeated layouts.
                LayoutPositions.computeLayoutFromConfig(28, margins);
                if (!AppConfig.bCompactMode && (!oFun.isLargeScreen(aldadorMapActivity.this) || aldadorMapActivity.bPortrait
                        || AppConfig.bActivityInMultiWin)) {
                    // Margins are in dp, but the inset is in px, so it is converted first. The
                    // inset is added only where the panel sits under the map: not compact mode,
                    // and a small screen, portrait, or multi-window.
                    margins[3] += oFun.pxToDp(aldadorMapActivity.this, bottomInset);
                }
                LayoutPositions.applyLayoutParams(aldadorMapActivity.this.strokeLabel, margins);
                LayoutPositions.applyLayoutParams(aldadorMapActivity.this.btnMapLayer, margins);
                // The info texts use a fixed base margin set. Index 3 takes the same bottom-inset
                // adjustment as the buttons above.
                int[] infoMargins = {2, 50, 1, 33};
                if (!AppConfig.bCompactMode) {
                    if (!oFun.isLargeScreen(aldadorMapActivity.this) || aldadorMapActivity.bPortrait
                            || AppConfig.bActivityInMultiWin) {
                        infoMargins[3] += oFun.pxToDp(aldadorMapActivity.this, bottomInset);
                    }
                    if (oFun.isLargeScreen(aldadorMapActivity.this) && !aldadorMapActivity.bPortrait
                            && !AppConfig.bActivityInMultiWin) {
                        infoMargins[0] = 0;
                        // On a large screen in landscape outside multi-window, the panel sits
                        // beside the map, so the text is moved past it by 1.1 times the panel
                        // width. For example, a 400 px panel gives an offset of 440 px, then
                        // converted to dp.
                        infoMargins[1] = oFun.pxToDp(aldadorMapActivity.this,
                                (int) (aldadorMapActivity.bottomPanelWidth * 1.1));
                    }
                }
                LayoutPositions.applyLayoutParams(aldadorMapActivity.this.lowerInfoText, infoMargins);
                // the upper text sits 12 above the lower one
                infoMargins[3] += 12;
                LayoutPositions.applyLayoutParams(aldadorMapActivity.this.upperInfoText, infoMargins);
            }
        });
    }

    public void resetCompass() {
        // The compass is set before the mode check, so both branches and the posted action see the
        // new value.
        JNIOMapLib.SetCompass(-7.0);
        if (JNIOMapSrv.IsBeelineNaviMode()) {
            setNaviMode(true);
            checkBeelineNavi();
            // Runs 200 ms later on the looper of the calling thread. In 3D mode it only redraws,
            // skipping the layer restore, the button updates and entering the navigation view.
            new Handler().postDelayed(() -> {
                if (JNIOMapSrv.Is3DMode()) {
                    refreshMapView();
                    return;
                }
                if (AppConfig.bRestoreLayers) {
                    restoreLayers(true);
                    updateLayerButton();
                }
                updateCompassImage();
                showLocateIcon();
                mapView.enterRotationMode();
                refreshMapView();
            }, 200L);
        } else {
            updateCompassImage();
            updateZoomButtons();
            updateScaleBar();
            showLocateIcon();
            mapView.exitRotationMode();
        }
        // Sent in both branches, so message 707 applies the navigation view through the UI handler
        // whether or not beeline mode is on.
        postHandlerMessage(707);
    }

    void initHandler() {
        // The handler is bound to the looper of the thread that calls initHandler. Cases that
        // return early skip the super.handleMessage call at the end.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                switch (what) {
                    case 4: {
                        AppLog.debug(this, "MSG_NEW_ROUTE_INFO");
                        // The route toast is shown only when no route callback is registered.
                        if (MapGlobals.routeCallback == null) {
                            oFun.showToast(aldadorMapActivity.this, LangUtil.translate("\u641c\u7d22\u7ebf\u8def\u6210\u529f"));
                        }
                        aldadorMapActivity.this.mapView.invalidateAllTiles();
                        if (AppConfig.eagleEyeCfg.iType != 0 && UiHelper.isVisible(aldadorMapActivity.this.mapEyeView)) {
                            aldadorMapActivity.this.mapEyeView.refreshView();
                        }
                        break;
                    }
                    case 124:
                        // A visibility value of 8 is View.GONE.
                        UiHelper.setVisibility(aldadorMapActivity.this.exitOverlay, 8);
                        break;
                    case 226:
                        aldadorMapActivity.this.showCurrentLocation();
                        break;
                    case 501:
                        aldadorMapActivity.this.refreshMapView();
                        break;
                    case 10001: {
                        Object obj = message.obj;
                        if (obj instanceof View) {
                            // arg1 is passed straight through as the visibility value. A message
                            // whose obj is not a View is ignored.
                            UiHelper.setVisibility((View) obj, message.arg1);
                        }
                        break;
                    }
                    case 229:
                        aldadorMapActivity.this.updateRecordState();
                        break;
                    case 333:
                        aldadorMapActivity.this.updateLayoutParams();
                        break;
                    case 334: {
                        int arg1 = message.arg1;
                        aldadorMapActivity activity = aldadorMapActivity.this;
                        MapView mapView = activity.mapView;
                        // Acts only when the map view exists and no GL surface is active. An arg1
                        // of 0 means relayout, a positive value zooms in one step and a negative
                        // value zooms out. The status views are refreshed in every case.
                        if (mapView != null && activity.glSurfaceView == null) {
                            if (arg1 == 0) {
                                activity.updateLayoutParams();
                                aldadorMapActivity.this.updateMapButtons();
                            } else {
                                mapView.zoomStep(arg1 > 0);
                            }
                        }
                        aldadorMapActivity.this.refreshStatusViews();
                        break;
                    }
                    case 336:
                        aldadorMapActivity.this.refreshStatusViews();
                        break;
                    case 441:
                        aldadorMapActivity.this.naviInfoPanel.tickNavigation();
                        aldadorMapActivity.this.trackPlayerPanel.tick();
                        aldadorMapActivity.this.trackReplayPanel.onTick();
                        aldadorMapActivity.this.audioRecorder.tickTimer();
                        aldadorMapActivity.this.playbackPanel.refreshProgress();
                        break;
                    case 442:
                        aldadorMapActivity.this.mapController.updatePosition(0, 0, false);
                        break;
                    case 111: {
                        // obj holds longitude at index 0 and latitude at index 1.
                        double[] obj = (double[]) message.obj;
                        int arg1 = message.arg1;
                        String name = MapGlobals.searchName;
                        // An arg2 of 2 only shows the sign dialog. It returns early, so searchName
                        // is kept and super.handleMessage is skipped.
                        if (message.arg2 == 2) {
                            VcMapSign sign = new VcMapSign();
                            VcMapPoint point = new VcMapPoint();
                            point.lng = obj[0];
                            point.lat = obj[1];
                            sign.mp = point;
                            sign.bRealLl = 0;
                            oFun.showSignDialog(aldadorMapActivity.this, true, name, sign, Boolean.TRUE);
                            if (AppUtils.searchType == 1) {
                                AppUtils.searchType = 0;
                            }
                            return;
                        }
                        // The name was read above, before this clear, so it still reaches the
                        // route point and the sign below.
                        MapGlobals.searchName = null;
                        int target = AppUtils.searchType;
                        // Search target 2 fills route point 1 and target 3 fills route point 2.
                        // Target 1 moves the map without a sign and is then reset to 0.
                        if (target == 2) {
                            aldadorMapActivity.this.routeSearch.setPointCoords(1, obj[0], obj[1], name);
                        } else if (target == 3) {
                            aldadorMapActivity.this.routeSearch.setPointCoords(2, obj[0], obj[1], name);
                        }
                        boolean bShowSign = AppUtils.searchType != 1;
                        oFun.moveToPoint(obj[0], obj[1], arg1, false, bShowSign);
                        if (AppUtils.searchType == 1) {
                            AppUtils.searchType = 0;
                        }
                        break;
                    }
                    case 112: {
                        // An arg2 other than 0 selects the direct-directions branch. A positive
                        // arg1 means the search succeeded.
                        boolean bDirect = message.arg2 != 0;
                        int arg1 = message.arg1;
                        if (arg1 > 0) {
                            if (!bDirect && MapGlobals.routeFlags <= 65535) {
                                // With no temporary route, only the failure toast is shown. The
                                // early return leaves the panel mode unchanged.
                                if (JNIOMapLib.GetTmpRouteInfoNum() <= 0) {
                                    oFun.showToast(aldadorMapActivity.this,
                                            LangUtil.format("%s,%s",
                                            LangUtil.translate("\u641c\u7d22\u5931\u8d25"),
                                            LangUtil.translate("\u6ca1\u6709\u641c\u7d22\u5230\u8def\u7ebf")));
                                    return;
                                }
                                int dirIndex = JNIOMapLib.SetMapDirectionsTmpShow(0, null);
                                aldadorMapActivity.this.setStateFlags(4);
                                aldadorMapActivity.this.routeSearch.showRouteInfo(0, dirIndex);
                            } else {
                                if (!MapGlobals.isSilentSearch()) {
                                    aldadorMapActivity.this.setStateFlags(65536);
                                    if (!AppConfig.bRouteHintShown && AppConfig.routeHintMode == 0) {
                                        AppConfig.bRouteHintShown = true;
                                    }
                                }
                                int dirId = JNIOMapSrv.GetObjTmpDirId(0);
                                JNIOMapSrv.SetObjMapDirectionsHighLight(dirId, 0);
                                aldadorMapActivity.this.routePanel.loadObject(dirId);
                            }
                            routePanel.setLabels();
                            if (AppConfig.eagleEyeCfg.iType != 0) {
                                ActivityHolder.mapEyeView.refreshView();
                            }
                            break;
                        }
                        // Only the codes -1, -2 and -3 show a toast. Any other non-positive result
                        // falls back to panel mode 2 silently.
                        if (arg1 != 0) {
                            if (arg1 == -1) {
                                oFun.showToast(aldadorMapActivity.this,
                                        LangUtil.translate("\u641c\u7d22\u8d85\u65f6"));
                            } else if (arg1 == -2) {
                                oFun.showToast(aldadorMapActivity.this,
                                        LangUtil.translate("\u641c\u7d22\u5931\u8d25"));
                            } else if (arg1 == -3) {
                                oFun.showToast(aldadorMapActivity.this,
                                        LangUtil.translate("\u641c\u7d22\u5931\u8d25[\u8def\u5f84\u89c4\u5212\u957f\u5ea6\u8d85\u51fa\u9650\u5236]"));
                            }
                        }
                        aldadorMapActivity.this.setStateFlags(2);
                        break;
                    }
                    case 113: {
                        String obj = (String) message.obj;
                        oFun.showToast(aldadorMapActivity.this, obj);
                        break;
                    }
                    case 337:
                        aldadorMapActivity.this.updateRecordState();
                        break;
                    case 338:
                        aldadorMapActivity.this.updateMapButtons();
                        break;
                    case 339:
                        break;
                    case 601:
                        AppLog.info(this, "handle MSG_OMAP_CRASH_EXIT ... ");
                        // Ends the whole process at once, so nothing after it runs.
                        System.exit(0);
                        break;
                    case 228:
                        aldadorMapActivity.this.showCurrentLocation();
                        // fall through: also show the message text
                    case 602:
                    case 603: {
                        // A null obj shows no toast and, for 603, does not call the sync error
                        // handling either. A non-String obj fails at the cast.
                        Object obj = message.obj;
                        if (obj != null) {
                            String text = (String) obj;
                            oFun.showToast(aldadorMapActivity.this, text);
                            if (what == 603) {
                                aldadorMapActivity.this.handleSyncError();
                            }
                        }
                        break;
                    }
                    case 604:
                        aldadorMapActivity.this.reloadAll();
                        break;
                    case 701:
                        aldadorMapActivity.this.updateEventTimerText();
                        break;
                    case 702:
                        oFun.refreshMap();
                        break;
                    case 703:
                        aldadorMapActivity.this.showCurrentLocation();
                        break;
                    case 704:
                        aldadorMapActivity.scrollStepY = 0;
                        // A positive step scrolls one way by 50. Message 705 sets the opposite
                        // step before the same refresh.
                        aldadorMapActivity.scrollStepY = 50;
                        oFun.refreshMap();
                        break;
                    case 705:
                        aldadorMapActivity.scrollStepY = 0;
                        aldadorMapActivity.scrollStepY = 0 - 50;
                        oFun.refreshMap();
                        break;
                    case 706: {
                        // start the location service only when it is needed, not yet running and privacy was accepted
                        if (aldadorMapActivity.this.getMapLevel() < 7
                                && !JNIOMapSrv.IsBeelineNaviMode()
                                && !MapGlobals.isNavigating()
                                && !JNIOMapSrv.IsBeelineNaviMode()
                                && JNIOMapSrv.GetRecordTrackFlag() != 1
                                && !JNIOmClient.IsCollectionGpsTrack()
                                || AppSettings.locationSource != null
                                || AppConfig.getBoolPref(aldadorMapActivity.this, "bShowPrivacy", true)) {
                            break;
                        }
                        aldadorMapService.startOmapEngine(aldadorMapActivity.this.getApplicationContext());
                        // Options are applied again only when the service's enabled flag differs
                        // from the background-location preference. The preferences are saved
                        // either way.
                        boolean bEnabled = AppSettings.locationSource.options.highAccuracy;
                        boolean bBackground = AppConfig.bBackgroundLocation;
                        if (bEnabled != bBackground) {
                            LocationOption options = new LocationOption(true, bBackground);
                            AppSettings.locationSource.setOptions(options);
                        }
                        AppConfig.savePrefs();
                        break;
                    }
                    case 707:
                        aldadorMapActivity.this.applyNaviView();
                        break;
                    case 708:
                        aldadorMapActivity.this.layoutBottomPanel();
                        break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }
        };
    }

    public void updateMapTypeIcons() {
        boolean isSatellite = JNIOMapSrv.IsSatelliteMap(getMapType());
        boolean bLightIcon = oFun.useLightIcon(isSatellite);
        boolean bLightTool = oFun.useLightToolIcon(isSatellite);
        int iconRes;
        int toolIconRes;
        // Night mode takes priority over navigation follow. Only the follow branch moves the map.
        if (AppConfig.bNightMode) {
            iconRes = bLightIcon ? DrawableIds.mapTypeNightLight : DrawableIds.mapTypeNight;
            toolIconRes = bLightTool ? DrawableIds.toolNightLight : DrawableIds.toolNight;
        } else if (AppConfig.bNaviFollow) {
            iconRes = bLightIcon ? DrawableIds.mapTypeNaviLight : DrawableIds.mapTypeNavi;
            toolIconRes = bLightTool ? DrawableIds.toolNaviLight : DrawableIds.toolNavi;
            prepareNaviView();
            // At level 6 or below, the zoom-in flag is set for the navigation view.
            if (getMapLevel() <= 6) {
                bZoomIn = true;
            }
            oFun.bMapCentered = true;
            GeoPoint point = getCurrentLocation();
            if (point != null) {
                double lng = point.lng;
                // A zero longitude or latitude is treated as no fix, so the map is centered only
                // when both are nonzero.
                if (lng != 0.0) {
                    double lat = point.lat;
                    if (lat != 0.0) {
                        oFun.setMapCenter(lng, lat, getMapLevel(), true);
                    }
                }
            }
        } else {
            iconRes = bLightIcon ? DrawableIds.mapTypeLight : DrawableIds.mapType;
            toolIconRes = bLightTool ? DrawableIds.toolLight : DrawableIds.tool;
        }
        mapTypeIcon.setImageResource(iconRes);
        // The first tool button may be absent. In that case only the map type icon changes.
        ImageView view = imgToolE;
        if (view != null) {
            view.setImageResource(toolIconRes);
        }
    }

	/**
	 * Picks the map to show and keeps the view on the same spot. A negative iSetMapID (the code
	 * checks -1) means keep the current map if it is still allowed, else fall back to the default.
	 * Any other value is used as the target as given.
	 */
	public void switchMapType(int iSetMapID)
	{
		getMapLevel();
		int iMapID = getMapType();

		// 不可直接沿用的地图类型，改为默认地图
		if( iMapID != 0 && iMapID != 1 )
		{
			switch( iMapID )
			{
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				iMapID = JNIODef.DFT_MAP_TYPE;
				break;
			default:
				break;
			}
		}
		else
		{
			iMapID = JNIODef.DFT_MAP_TYPE;
		}

		if( iSetMapID == -1 && iMapID == 48 && JNIOMapSrv.GetOmapSrvCfg().bNotUseSiweiSatMap == 2 )
		{
			if (oFun.isDefaultMenuMode()) {
				iMapID = JNIODef.DFT_MAP_TYPE;
			}else{
				int ViewMenuIds[] = oFun.getViewMenuIds();
				if (!oFun.isMapInMenu(iMapID, MapConst.MENU_TYPE_VIEW, ViewMenuIds)) {
					iMapID = JNIODef.DFT_MAP_TYPE;
				}
			}
		}

		if( iSetMapID == -1 && JNIODef.IS_TIANDITU_ALL(iMapID) )
		{
			if (!oFun.isDefaultMenuMode()) {
				int ViewMenuIds[] = oFun.getViewMenuIds();
				if (ViewMenuIds == null) {
					// When not in default menu mode and there is no view menu list, the method
					// returns here and nothing is switched.
					return;
				}
				if (ViewMenuIds.length <= 0 || !oFun.isMapInMenu(iMapID, MapConst.MENU_TYPE_VIEW, ViewMenuIds)) {
					iMapID = JNIODef.DFT_MAP_TYPE;
				}
			}else{
				int ViewMenuIds[] = oFun.getDefaultMenuIds(true);
				if (ViewMenuIds != null) {
					if (ViewMenuIds.length <= 0 || !oFun.isMapInMenu(iMapID, MapConst.MENU_TYPE_VIEW, ViewMenuIds)) {
						iMapID = JNIODef.DFT_MAP_TYPE;
					}
				} else {
					iMapID = JNIODef.DFT_MAP_TYPE;
				}
			}
		}

		if( iSetMapID == -1 )
		{
			boolean bLimitMap;
			if (!oFun.isDefaultMenuMode()) {
				int ViewMenuIds[] = oFun.getViewMenuIds();
				bLimitMap = ViewMenuIds != null && oFun.isMapInMenu(iMapID, MapConst.MENU_TYPE_VIEW, ViewMenuIds);
			}else{
				int ViewMenuIds[] = JNIOMapSrv.GetDefaultMenuList(false);
				bLimitMap = ViewMenuIds != null && ViewMenuIds.length > 0 && oFun.isMapInMenu(iMapID, MapConst.MENU_TYPE_VIEW, ViewMenuIds);
			}

			if( !bLimitMap )
			{
				VcCustomMap [] pCustMapAy = JNIOMapSrv.GetCustomMapCfgList(-1, false);
				if (pCustMapAy!=null)
				{
					for (VcCustomMap pCustomMap : pCustMapAy)
					{
						if(pCustomMap.idMap == iMapID)
						{
							bLimitMap = true;
							break;
						}
					}
				}
			}

			int[] iCoopidAy=new int[1];
			int[] iCoopMenuAy=JNIOCommon.GetExtCoopMenuList(iCoopidAy);
			boolean bInCoopMenu = iCoopMenuAy!=null && iCoopidAy[0]>0
					&& Arrays.asList(oFun.toIntegerArray(iCoopMenuAy)).contains(Integer.valueOf(MenuUtil.getMenuType(MapConst.MENU_TYPE_CFG, iMapID)));

			// The current map is kept only if it is in the view menu, in the custom map list, or
			// in the cooperation menu. Otherwise the default map is used.
			if( !bInCoopMenu && !bLimitMap )
			{
				iMapID = JNIODef.DFT_MAP_TYPE;
			}

			JNIOMapSrv.SetForceShowMapLayer( AppConfig.forceShowMapLayer ? 1 : 0 );
		}

		int iNewMapID;
		if( iSetMapID < 0 )
		{
			iNewMapID = iMapID;
		}
		else
		{
			iNewMapID = iSetMapID;
		}

		byte[] pImg = oFun.getMapTypeImage(iNewMapID);
		if( pImg != null )
		{
			int r[] = new int[2];
			View thumbView = this.leftGestureView;
			if (thumbView == null)
			{
				return;
			}
			// 获取画布大小
			ViewGroup.LayoutParams params = thumbView.getLayoutParams();
			AppUtils.setImageFromBytes(this.leftGestureView, pImg, 0, 0, r);
			// 调整画布尺寸
			params.width = r[0];
			params.height = r[1];
			// 地图缩略图大小根据屏幕密度动态调整
			int iWidth = oFun.dpToPx(this, JNIODef.IS_CUM_MAP_TYPE_ID(iNewMapID) ? 150.0F : iNewMapID == 68 ? 80.0F : 100.0F);
			// Scales the thumbnail to a fixed width. Example: a 300 px image with a 200 px target
			// gives fPidge 1.5, so it is drawn 200 px wide, and the height is scaled by the same
			// factor.
			float fPidge = params.width * 1.0F / iWidth;
			// A Tianditu image narrower than the target gets 0.2 added to its factor, so it grows
			// less. Example: 150 px against 200 px gives 0.75 + 0.2 = 0.95, so about 157 px.
			if (fPidge<1.0F&&JNIODef.IS_TIANDITU_ALL(iNewMapID))
			{
				fPidge += 0.2F;
			}
			params.width =(int) (params.width / fPidge);
			params.height = (int) (params.height / fPidge);
			this.leftGestureView.setLayoutParams(params);
		}

		// 转换显示坐标
		VcLatLngExt lCoord = JNIOMapSrv.MapPixelToCoordTypeLngLat(getMapX(), getMapY(), getMapLevel(), iMapID);
		// Notes whether the custom coordinate origin is in use before MapTypeChange. If the change
		// turns it on or off, the pixel position is worked out again from the saved lat/lng so the
		// view does not jump.
		boolean bsSrcMap_OffsetRevise = JNIOMapSrv.IsUseCustomCoordOrg();
		VcPoint64 pt64 = new VcPoint64(getMapX(),getMapY());
		JNIOMapSrv.MapTypeChange(pt64, getMapLevel(), iMapID, iNewMapID, true);

		if( bsSrcMap_OffsetRevise != JNIOMapSrv.IsUseCustomCoordOrg() )
		{
			VcPoint64 retPt64 = JNIOMapSrv.LngLatToMapPixel(lCoord.lng, lCoord.lat, getMapLevel(), iNewMapID, lCoord.bRealLl != 0);
			pt64.x = retPt64.x;
			pt64.y = retPt64.y;
		}

		moveMapCenter(pt64.x, pt64.y, getMapLevel(), iNewMapID, true, false);
		mapController.updatePosition(0, 0, false);
		updateLayerButton();
		// 4 is INVISIBLE. 8 below is GONE and 0 is VISIBLE.
		ViewUtils.setVisibility(mapTypeArrow, 4);
		updateToolbar(false);

		if( AppConfig.showNoticeTip )
		{
			ViewUtils.setVisibility(noticeText, ViewUtils.isVisible(imgToolE) && !AppConfig.gpsEdition
					&& (!AppConfig.isPlaying || !AppConfig.playFollow) && !AppConfig.measureMode ? 0 : 8);
		}

		// 卫星 和地图类型转换时 刷新布局 其它忽略
		if (JNIOMapSrv.IsSatelliteMap(iMapID) != JNIOMapSrv.IsSatelliteMap(iSetMapID) && iSetMapID != -1
				&& (AppConfig.nightModeMap == 2 || AppConfig.nightModeSetting == 2))
		{
			applyMapStyle(false);
		}
		// Passes true only when an explicit target was given and its satellite status differs from
		// the current map's.
		refreshSatelliteState(JNIOMapSrv.IsSatelliteMap(iMapID) != JNIOMapSrv.IsSatelliteMap(iSetMapID) && iSetMapID != -1);

		if( notifyMapSwitch )
		{
			String mapNameUtf8 = JNIOMapSrv.GetMapUtf8NameByID(iNewMapID, false);
			if (mapNameUtf8 != null && !mapNameUtf8.isEmpty()) {
				oFun.showToast(this, LangUtil.format("%s[%s]", LangUtil.translate("已切换为"), mapNameUtf8));
			}
			// One-shot: the name toast shows for this switch only.
			notifyMapSwitch = false;
		}

		AppConfig.isCustomCoordMap = JNIOMapSrvFunc.GetMapCoordType(iNewMapID) == MapConst.COORD_TYPE_CUSTOM;
		graphToolMenu.updateSelection();
	}

	@Override
	public void onShake()
	{
		ComponentName componentInfo = AppUtils.getTopActivity(this);
		if (componentInfo != null)
		{
			String packageName = getPackageName();
			String className = componentInfo.getClassName();
			// Reacts only while an activity of this app is on top. Sound and actions below need
			// this activity itself on top.
			if (packageName != null && className.startsWith(packageName))
			{
				if (dialogTimestamp != 0L)
				{
					//5分钟内不重复处理
					if (System.currentTimeMillis() - dialogTimestamp < 300000L)
					{
						AppLog.logDetail(this, "onSensorShake bShakeDoing return...");
						return;
					}
					AppLog.logDetail(this, "onSensorShake bShakeDoing time reset...");
				}
				AppLog.logInfoObject(this, "onSensorShake");
				if (getComponentName().equals(componentInfo))
				{
					AppUtils.playMp3CacheBuffer();
					int iShakeAction = AppSettings.shakeMode;
					if (iShakeAction != 0)
					{
						if (iShakeAction == 1)
						{
							if (!naviInfoPanel.running && !AppUtils.areBothFlagsSet() && startGoHomeNavi())
							{
								dialogTimestamp = System.currentTimeMillis();
								return;
							}
						}
						else if (iShakeAction == 2)
						{
							MapFunctions.quickSignLocation(this, false, 0);
						}
					}
				}
			}
		}
	}

	public void applyServiceMapGo(VcOmapService gotoService)
	{
		// With no service given, the company's own service is used.
		if( gotoService == null)
			gotoService = JNIOmCompany.MyGetOmapService();

		if( gotoService != null && gotoService.bLocalMapGo != 0 && gotoService.bSetMapGo != 0 )
		{
			int idMapGo = gotoService.idMapGo;
			if (idMapGo > 0)
			{
				VcMyMixData mixData = JNIOCommon.GetCompGoMapType(idMapGo);
				if(mixData!=null)
				{
					switchMapType(mixData.iData);
					boolean bGoBigFont = mixData.bData != 0;
					if (JNIOMapSrv.IsBigFont() != bGoBigFont)
						toggleBigFont();
				}
			}
			// Runs whenever the go flags are set, even if idMapGo is not above 0.
			oFun.gotoLatLng(gotoService.llGo, gotoService.bRealLlGo != 0);
		}
	}

	public void startTimers()
	{
		(refreshTimer = new Timer()).schedule(new MapTimerTask(this), 100L, 100L);
		mainTimer.start(500L, 500L);
	}

	void applyToolbarColors()
	{
		boolean bCustomToolbarClr = AppConfig.getBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
		int colorText = AppConfig.getInt(this, "KEY_TOOLBAR_CLR_BRIGHT", Color.WHITE);
		int colorIcon = AppConfig.getInt(this, "KEY_TOOLBAR_CLR_DARK", Color.BLACK);

		// All five panels must already exist, or this throws.
		naviInfoPanel.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		routePanel.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		trackPlayerPanel.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		trackReplayPanel.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		playbackPanel.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
	}

	public void updateCompassLayoutParams()
	{
		if( leftPanel != null && rightPanel != null )
		{
			// -2 is WRAP_CONTENT. Rules 9, 11, 10 and 12 align the layout to the parent's left,
			// right, top and bottom edges, so it fills the parent.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(9);
			params.addRule(11);
			params.addRule(10);
			params.addRule(12);
			if( AppConfig.largeScreen )
			{
				if( portraitMode )
				{
					params.setMargins(0, 0, 0, 0);
				}
				else
				{
					params.setMargins(0, 0, 0, 0);
				}
			}
			else if( !portraitMode )
			{
				params.setMargins(0, 0, 0, 0);
			}
			else
			{
				params.setMargins(0, 0, 0, 0);
			}
			compassLayout.setLayoutParams(params);
		}
	}

	void addDirectionsVia(long MapX, long MapY, int ZoomLevel, int MapType)
	{
		applyEditMode(mapMode);

		VcLatLng ptLngLat = JNIOMapSrv.MapPixelToLngLat(MapX, MapY, ZoomLevel, MapType);
		// A result of 0 means the point was refused; the tip gives the limit of 8. The route is
		// searched again only when the point was added.
		if( JNIOMapLib.AddMapDirectionsVia(ptLngLat.lng, ptLngLat.lat, ZoomLevel, MapType, false) == 0 )
		{
			oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translateCount("最多只能添加%1个途经点", 8L), 8));
			return;
		}

		searchRoute(false);
	}

	void onCompassClick()
	{
		if (AppConfig.closeBoxEnabled)
			showCloseBox();
		// Pause is toggled only while playing and not in a jump-slide pause.
		if (AppConfig.isPlaying && JNIOMapSrv.GetJumpSlidePause() == 0L)
		{	//处于播放模式且非跳转暂停状态
			playbackPanel.togglePause();
		}
		// The rest of the method runs only with location permission.
		if (checkLocationPermission(false))
		{
			if( JNIOMapSrv.IsBeelineNaviMode() )
			{
				setNaviMode(true);
				getLocationStatus();
				return;
			}
			// && binds tighter than ||. So this is: the history panel is shown, or navigating and
			// not locked and not following the compass.
			if (isHistoryPanelShown() || !AppConfig.naviLocked && AppConfig.isNavigating && !AppConfig.compassFollow)
			{
				onClick( compassLayout );
				AppUtils.showToastWithGravity(LangUtil.translate("进入导航模式"), this, 0, 80, 0, oFun.dpToPx(this, 110.0F));
				return;
			}

			if( AppUtils.areBothFlagsSet() )
			{
				if( JNIOMapSrv.Is3DMode() )
				{
					// In 3D, each click toggles compass follow. The compass is updated only when
					// follow turns on.
					boolean bFollow = AppConfig.compassFollow;
					AppConfig.compassFollow = !bFollow;
					if( !bFollow )
					{
						if( AppConfig.closeBoxEnabled )
							showCloseBox();
						// 更新指南针
						updateCompass();
					}
					updateCompassVisibility();
				}
				else if( AppConfig.compassFollow )
				{
					enterMapMode(true);
				}
				else
				{
					enterMapMode(false);
				}
				updateCompassVisibility();
				return;
			}

			// Leaving compass follow in 3D-to-2D mode clears the GPS state and counters, and hides
			// the compass image.
			if( JNIOMapSrv.Is3DTo2DMode() && AppConfig.compassFollow && ViewUtils.isVisible(compassImage) )
			{
				AppConfig.gpsActive = false;
				currentGeo = 0;
				gpsSignalCount = 0;
				lastGpsTime = 0L;
				AppConfig.isNavigating = true;
				if( AppConfig.closeBoxEnabled )
					showCloseBox();
				ViewUtils.setVisibility(compassImage, 8);
			}

			if (!checkLocationEnabled(false))
			{
				postHandlerMessage(708);
				return;
			}
		}
	}

	public void initViews() {
		// ActivityHolder must point at this activity and its map views before setActivity and
		// restoreLastMapState run.
		ActivityHolder.mainActivity = this;
		MapView view = ActivityHolder.mapView = mapView;
		ActivityHolder.mapEyeView = mapEyeView;
		view.setActivity(this);
		mapEyeView.setActivity(this);
		// The toolbar of five tabs, the object information panel over the map and the design
		// buttons' bar (element 30), shown by 测绘 > 设计工具条 and standing where element 30 is placed.
		// The tab bar stands below the map root.
		(bottomToolBar = new BottomBar()).init(this, (View) layoutMapRoot.getParent());
		(mapController = new ObjectInfoPanel()).init(this, overlayLayout2);
		(designButtonBar = new DesignButtonBar()).init(this, findViewById(ViewIds.toolbarPanelId));
		// The panels exist before the first toolbar and layout pass, which read them.
		(routeSearch = new SvSearchRoute()).init(this, filterLayout);
		(trackPlayerPanel = new TrackPlayerPanel()).init(this, downloadLayout);
		(naviInfoPanel = new NaviInfoPanel()).bindViews(this, historyLayout);
		(routePanel = new RoutePanel()).bind(this, busLayout);
		// The drawing toolbar sits in the edit sheet that the 编辑 tab opens and its close button closes.
		(graphToolMenu = new DrawToolBar()).init(this, bottomSheetLayout);
		(imagePreviewHolder = new ImagePreviewHolder()).init(this, feedbackLayout);
		(trackReplayPanel = new TrackReplayPanel()).init(this);
		(playbackPanel = new PlaybackPanel()).bindViews(this);
		(audioRecorder = new AudioRecordPanel()).bindViews(this);
		restoreLastMapState();
		badgeMessage.setOnClickListener(this);
		noticeBadge.setOnClickListener(this);
		crossImageView.setOnClickListener(this);
		btnTmpSign.setOnClickListener(this);
		imgToolB.setOnClickListener(this);
		imgToolB.setOnTouchListener(this);
		toolBadge.setOnClickListener(this);
		gpsImage.setOnClickListener(this);
		gpsImage.setOnTouchListener(this);
		ArrayList<Integer> list = new ArrayList<>();
		list.add(Integer.valueOf(ResourceIds2.loadingFrame1));
		list.add(Integer.valueOf(ResourceIds2.loadingFrame2));
		list.add(Integer.valueOf(ResourceIds2.loadingFrame3));
		list.add(Integer.valueOf(ResourceIds2.loadingFrame4));
		list.add(Integer.valueOf(ResourceIds2.loadingFrame5));
		loadingAnimation.setAnimationImages(list);
		loadingAnimation.setAnimationDuration(200L);
		bottomButton.setFocusable(false);
		layerButton.setOnClickListener(this);
		layerImage.setOnClickListener(this);
		chooseMapIcon.setOnClickListener(this);
		bearingValueText.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		compassButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// 8 is View.GONE and 4 is View.INVISIBLE. Invisible views keep their layout space, and
		// gone views do not.
		hintImage.setVisibility(View.GONE);
		hintImage.setOnClickListener(this);
		menuImage.setOnClickListener(this);
		compassDial.setScaleType(ImageView.ScaleType.MATRIX);
		networkIcon.setOnClickListener(this);
		favoriteImage.setOnClickListener(this);
		trackImage.setOnClickListener(this);
		measureImage.setOnClickListener(this);
		gestureView.gestureListener = this;
		leftGestureView.gestureListener = this;
		rightGestureView.gestureListener = this;
		UiHelper.setVisibilityIfChanged(tipText, 8);
		refreshStatusViews();
		refreshToolbar(true);
		shareImage.setOnClickListener(this);
		userImage.setOnClickListener(this);
		lineImage.setOnClickListener(this);
		pointImage.setOnClickListener(this);
		areaImage.setOnClickListener(this);
		pathImage.setOnClickListener(this);
		circleImage.setOnClickListener(this);
		arrowImage.setOnClickListener(this);
		eraseImage.setOnClickListener(this);
		redoImage.setOnClickListener(this);
		undoImage.setOnClickListener(this);
		saveImage.setOnClickListener(this);
		cancelImage.setOnClickListener(this);
		colorImage.setOnClickListener(this);
		widthImage.setOnClickListener(this);
		styleImage.setOnClickListener(this);
		copyImage.setOnClickListener(this);
		pasteImage.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		editImage.setOnClickListener(this);
		settingsImage.setOnClickListener(this);
		helpImage.setOnClickListener(this);
		messageImage.setOnClickListener(this);
		friendImage.setOnClickListener(this);
		groupImage.setClickable(true);
		groupImage.setOnClickListener(this);
		textImage.setOnClickListener(this);
		chatImage.setClickable(true);
		chatImage.setOnClickListener(this);
		optionButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		ViewScaler.scale(logoImage, 0.75F);
		layoutBottomPanel();
		initSideMenu();
		setTitleText(null);
		leftActionText.setOnClickListener(this);
		rightActionText.setOnClickListener(this);
		boxButtonLeft.setOnClickListener(this);
		boxButtonRight.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(boxButtonBar, 8);
		leftTabText.setOnClickListener(this);
		rightTabText.setOnClickListener(this);
		AppUtils.featureFlags &= ~4;
		coverLayout.setOnClickListener(this);
		// The cover is hidden but keeps its space, and its click listener is cleared so it cannot
		// take taps while hidden.
		UiHelper.setVisibilityIfChanged(coverLayout, 4);
		coverLayout.setOnClickListener(null);
		coverLayout.setClickable(false);
		UiHelper.setVisibilityIfChanged(drawToolBar, 8);
		drawPenImage.setOnClickListener(this);
		drawLineImage.setOnClickListener(this);
		drawShapeImage.setOnClickListener(this);
		drawTextImage.setOnClickListener(this);
		drawClearImage.setOnClickListener(this);
		moreText.setOnClickListener(this);
		upButton.setOnClickListener(this);
		raiseButton.setOnClickListener(this);
		lowerButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		padView.gestureListener = this;
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ViewScaler.scale(upButton, 0.5F);
		ViewScaler.scale(downButton, 0.5F);
		ViewScaler.scale(padView, 1.0F);
		ViewScaler.scale(leftButton, 0.5F);
		ViewScaler.scale(rightButton, 0.5F);
		ViewScaler.scale(raiseButton, 0.9F);
		ViewScaler.scale(lowerButton, 0.9F);
		leftLabel.setOnClickListener(this);
		rightLabel.setOnClickListener(this);
		prevImage.setOnClickListener(this);
		nextImage.setOnClickListener(this);
		distanceImage.setOnClickListener(this);
		angleImage.setOnClickListener(this);
		directionImage.setOnClickListener(this);
		heightImage.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		volumeImage.setOnClickListener(this);
		slopeImage.setOnClickListener(this);
		sightImage.setOnClickListener(this);
		bufferImage.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(prevImage, 4);
		UiHelper.setVisibilityIfChanged(nextImage, 4);
		UiHelper.setVisibilityIfChanged(mapContainer, 4);
		UiHelper.setVisibilityIfChanged(filterLayout, 8);
		UiHelper.setVisibilityIfChanged(downloadLayout, 8);
		UiHelper.setVisibilityIfChanged(historyLayout, 8);
		// Top bar sits below the cutout/status area with 9dp side margins
		ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Replacing the layout params drops any earlier ones, so the 46dp height is applied
		// afterwards on the new params.
		params.setMargins(oFun.dpToPx(this, 9.0F), cutoutInset + MapGlobals.topBarHeight, oFun.dpToPx(this, 9.0F), 0);
		topSearchLayout.setLayoutParams(params);
		ViewGroup.LayoutParams layoutParams = topSearchLayout.getLayoutParams();
		layoutParams.height = oFun.dpToPx(this, 46.0F);
		topSearchLayout.setLayoutParams(layoutParams);
		UiHelper.setVisibilityIfChanged(topSearchLayout, 8);
		UiHelper.setVisibilityIfChanged(dateRangeLayout, 8);
		UiHelper.setVisibilityIfChanged(feedbackLayout, 8);
		UiHelper.setVisibilityIfChanged(overlayLayout, 8);
		measureCloseImage.setOnClickListener(this);
		measureLineImage.setOnClickListener(this);
		measureAreaImage.setOnClickListener(this);
		measureAngleImage.setOnClickListener(this);
		measureHeightImage.setOnClickListener(this);
		measureUndoImage.setOnClickListener(this);
		measureGestureLayout.listener = this;
		measureSettingsImage.setOnClickListener(this);
		measureResultText.setOnClickListener(this);
		measureSaveImage.setOnClickListener(this);
		measureShareImage.setOnClickListener(this);
		measureClearImage.setOnClickListener(this);
		measureUnitImage.setOnClickListener(this);
		// Padding is applied only after all panel controllers exist.
		applyTopPadding();
		UiHelper.setVisibilityIfChanged(eventPanel, 8);
		eventCloseButton.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(eventButtonBar, 8);
		UiHelper.setTextIfChanged(eventWindowButton, LangUtil.translate("\u4e8b\u4ef6\u7a97\u53e3"));
		UiHelper.setTextIfChanged(eventTitleText, LangUtil.translate("\u4e8b\u4ef6\u7a97\u53e3"));
		UiHelper.setTextIfChanged(muteButton, LangUtil.translate("\u5173\u95ed\u58f0\u97f3"));
		eventWindowButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		// Split the wheel direction into x/y offsets (50 at full deflection per quadrant)
		wheelView.setOnMyWheelMoveListener((posX, posY, angle, speed) -> {
			wheelOffsetY = 0;
			wheelOffsetX = 0;
			JNIOm3d.SetModelShowModeSpeed(speed);
			if (angle <= 90.0) {
				double base = wheelOffsetX;
				double ratio = angle / 90.0;
				wheelOffsetX = (int) (base + (1.0 - ratio) * 50.0);
				wheelOffsetY = (int) (wheelOffsetY + ratio * 50.0);
			} else if (90.0 < angle && angle <= 180.0) {
				double base = wheelOffsetY;
				double ratio = (angle - 90.0) / 90.0;
				wheelOffsetY = (int) (base + (1.0 - ratio) * 50.0);
				wheelOffsetX = (int) (wheelOffsetX + -ratio * 50.0);
			} else if (180.0 < angle && angle <= 270.0) {
				double base = wheelOffsetX;
				double ratio = (angle - 180.0) / 90.0;
				wheelOffsetX = (int) (base + -(1.0 - ratio) * 50.0);
				wheelOffsetY = (int) (wheelOffsetY + -ratio * 50.0);
			} else if (270.0 < angle && angle <= 360.0) {
				double base = wheelOffsetY;
				double ratio = (angle - 270.0) / 90.0;
				wheelOffsetY = (int) (base + -(1.0 - ratio) * 50.0);
				wheelOffsetX = (int) (wheelOffsetX + ratio * 50.0);
			}
			// The y sign is flipped after the quadrant math, so angle 90 ends as (0, -50) and
			// angle 270 as (0, 50).
			wheelOffsetY = -wheelOffsetY;
			oFun.requestRender();
		});
		ascendButton.setOnTouchListener(this);
		descendButton.setOnTouchListener(this);
		modeButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		wheelCloseImage.setOnClickListener(this);
		batteryIcon.setOnClickListener(this);
		compassBtn.setOnClickListener(this);
		choose3dIcon.setOnClickListener(this);
		sunInfoPanel.setOnClickListener(this);
		historyIcon.setOnClickListener(this);
		tiltUpIcon.setOnClickListener(glControlClickListener);
		tiltDownIcon.setOnClickListener(glControlClickListener);
		rotateLeftIcon.setOnClickListener(glControlClickListener);
		rotateRightIcon.setOnClickListener(glControlClickListener);
		JNIOMapSrv.LoadCustomCoordOrg();
		// The toolbars are refreshed again here after orientation and panel setup.
		setScreenOrientation(-1);
		refreshToolbar(true);
		updateHistoryMode(false);
		onViewsReady();
	}

	public void updateNetworkIcon() {
		// Satellite-type maps pick the icon variant chosen by useLightIcons.
		boolean bSatellite = oFun.useLightIcons(JNIOMapSrv.IsSatelliteMap(getMapType()));
		int iNetStatus = JNIOMapSrv.Get3gStatus();
		int iIconId;
		// A status of 1 shows the 3G icon and any other nonzero status shows the other-network
		// icon. With status 0, offline mode and the default are told apart.
		if (iNetStatus != 0) {
			if (iNetStatus == 1) {
				iIconId = bSatellite ? ResourceIds2.net3gSat : ResourceIds2.net3g;
			} else {
				iIconId = bSatellite ? ResourceIds2.netOtherSat : ResourceIds2.netOther;
			}
		} else if (JNIOMapSrv.IsOffLine()) {
			iIconId = bSatellite ? ResourceIds2.netOfflineSat : ResourceIds2.netOffline;
		} else {
			iIconId = bSatellite ? ResourceIds2.netDefaultSat : ResourceIds2.netDefault;
		}

		networkIcon.setImageResource(iIconId);
	}

	/**
	 * This uses the same inset as the top search bar margin: cutoutInset plus topBarHeight. It
	 * needs trackReplayPanel, playbackPanel and audioRecorder already created, so in initViews it
	 * must stay after their init calls.
	 */
	public void applyTopPadding()
	{
		int insetTop = cutoutInset + MapGlobals.topBarHeight;
		trackReplayPanel.trackLayout.setPadding(0 , insetTop , 0 ,0) ;
		playbackPanel.container.setPadding(0 , insetTop , 0 ,0) ;
		audioRecorder.contentLayout.setPadding(0 , insetTop , 0 , 0 );
		filterLayout.setPadding(0,insetTop,0,0);
		downloadLayout.setPadding(0,insetTop,0,0);
		historyLayout.setPadding(0,insetTop,0,0);
	}

	public boolean handleHotDoubleTap(long x, long y, int level, int mapType, int objType, int hitPt) {
		if (mapMode != IntConstants.MAP_MODE_NORMAL)
			return false;
		// The GET_HOTID_* getters take no arguments and are read after GetHotPointID, so keep them
		// after it.
		int iHotId = JNIOMapSrv.GetHotPointID(x, y, level, mapType, objType, hitPt);

		AppLog.logInfoObject(this,
					"CheckMapHotDoubleTapEvent x=%d, y=%d l=%d HotId=[0x%x]",
					x, y, level, iHotId);
		// The method returns false only when the map is not in normal mode or nothing was hit.
		// Every other path consumes the tap.
		if (iHotId == 0) {
			return false;
		}

		/* 计算保存需要的执行参数 */
		int iObjType = JNIODef.GET_HOTID_OBJECT_TYPE();
		int objId = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
		int iObjId = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();

		int iObjItem = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();


		VcLatLng pt = JNIOMapSrv.MapPixelToLngLat(x, y, level, mapType);

		// lastTapPoint must already exist. It is updated before any branch, so the purchase and
		// comp-object paths also record the tap.
		lastTapPoint.lat = pt.lat;
		lastTapPoint.lng = pt.lng;
		lastTapPoint.mapx = x;
		lastTapPoint.mapy = y;
		lastTapPoint.iLevel = level;
		lastTapPoint.iMapType = mapType;

		hotObjIndex = iObjId;
		int editFlag = 0;
		// Each hot object type maps to an editor flag for openObjectEditor. An unmatched type
		// leaves 0, and no editor is opened.
		if (iObjType == JNIODef.HOTID_DIR_LINE()) {
			editFlag = 11;
		} else if (iObjType == JNIODef.HOTID_SIGN_OBJECT()) {
			editFlag = 7;
		} else if (iObjType == JNIODef.HOTID_SHAPE_OBJECT()) {
			editFlag = 13;
		} else if (iObjType == JNIODef.HOTID_TRACK_OBJECT()) {
			editFlag = 8;
		} else if (iObjType == JNIODef.HOTID_MODEL_OBJECT()) {
			editFlag = 20;
		} else if (JNIODef.HOTID_IS_COMP_OBJ()) {
			VcMapPoint var = new VcMapPoint();
			var.mapx = x;
			var.mapy = y;
			var.iLevel = level;
			var.iMapType = mapType;
			var.lat = pt.lat;
			var.lng = pt.lng;
			// Ids 246 and 248 open a purchase screen instead of a tap or edit action. The same
			// check repeats in the edit path.
			if(iObjId == 246)
			{
				UiHelper.startActivityForDefaultResult(this,
						CresdaBuyActivity.class, null);
				return true;
			}
			else if (iObjId == 248)
			{
				UiHelper.startActivityForDefaultResult(this,
						CgBuyActivity.class, null);
				return true;
			}
			// Comp objects bypass the editor and return whatever handleMapTap returns.
			return handleMapTap(objId, iObjType, var,
					iObjType == JNIODef.HOTID_COMP_TMP_OBJ(), objType, hitPt,
					iObjItem, x, y);

		} else if (iHotId == 53) {
			editFlag = 53;
		}

		// Editing is blocked only while lockEditWithPanel is set and mapContainer is visible. In
		// that case the tap is still consumed.
		if (editFlag != 0 &&
				(!MapGlobals.lockEditWithPanel || !UiHelper.isVisible(mapContainer))) {
			if(iObjId == 246)
			{
				UiHelper.startActivityForDefaultResult(this,
						CresdaBuyActivity.class, null);
				return true;
			}
			else if(iObjId == 248)
			{
				UiHelper.startActivityForDefaultResult(this,
						CgBuyActivity.class, null);
				return true;
			}
			if(JNIODef.HOTID_IS_COMP_OBJ())
			{
				byte[] piIsShare = new byte[1];
				// A comp object found in the temp tree with a zero share flag gets a message and
				// no editor.
				if(JNIOMapSrv.GetObjItemFromCompTmpTree(iObjId, false, piIsShare) != null && piIsShare[0] == 0)
				{
					oFun.showMessage(this, null,
						LangUtil.translate("\u6b64\u4f01\u4e1a\u5171\u4eab\u5bf9\u8c61\u4e0d\u652f\u6301\u4fdd\u5b58"));
					return true;
				}
			}

			oFun.openObjectEditor(this, editFlag, iObjId);
			return true;
		}

		return true;
	}

	public boolean hasLocalFile(String path) {
		// The path is taken relative to basePath and joined with "/".
		return oFun.fileExists(this, LangUtil.format("%s/%s",
				basePath, path));
	}

	public void updateScaleBar() {
		// The level shown and the zoom buttons' pictures follow the scale too.
		updateScaleDisplay();

		long mapX = getMapX();
		long mapY = getMapY();
		int level = getMapLevel();

		int mapType = getMapType();
		// In 3D full mode above level 5, the distance is measured across the bar's current
		// on-screen width, and the bar width is left unchanged. Nothing is updated when
		// glSurfaceView is null or the distance is 0, so the previous text stays.
		if (JNIOMapSrv.Is3DFullMode() && level > 5) {
			int bar[] = new int[2];

			if (glSurfaceView != null) {
				bottomButton.getLocationOnScreen(bar);

				int barWth = bottomButton.getWidth();
				long barY = bar[1];
				double barDis = JNIOMapSrv.GetDistanceByScreenPt(
						bar[0], barY, bar[0] + barWth, barY);
				// 测量距离不为0才显示
				if (barDis != 0) {
					String pDisTxt = JNIOCommon.MyFmtLengthTxt(barDis, -1);
					// Satellite maps get white text with a black stroke, and other maps get black
					// text with a white stroke.
					boolean isBlackText = JNIOMapSrv.IsSatelliteMap(mapType);
					int textColor = isBlackText ? Color.WHITE : Color.BLACK;
					UiHelper.setTextIfChanged(strokeLabel, pDisTxt);
					strokeLabel.setTextColor(textColor);
					strokeLabel.setStrokeColor(isBlackText ? Color.BLACK : Color.WHITE);
					ViewGroup.LayoutParams bar_params = strokeLabel.getLayoutParams();
					strokeLabel.setLayoutParams(bar_params);
				}
			}
			return;
		} else {
			boolean isBlackText = JNIOMapSrv.IsSatelliteMap(mapType);
			int textColor = isBlackText ? Color.WHITE : Color.BLACK;

			int[] pix = new int[1];
			String str;
			double dPix4;
			if (JNIOMapSrv.Is3DTo2DMode()) {
				dPix4 = JNIOm3d.Get2DScale()
						* JNIOMapSrv.Get3dShowScale(true);
				str = JNIOMapSrv.GetPixGridMeterTxt(mapX, mapY, level,
						mapType, pix);
			} else {
				// Fold the zoom scale into whole levels, leaving a factor in [0.5, 2)
				double dTempScale = MapGlobals.mapScale;
				// mapX and mapY are doubled or halved along with each level step, so the point
				// stays in the coordinates of level + newL. For example, a scale of 5 halves twice
				// to 1.25 with newL 2 and mapX, mapY times 4. A scale of 0.3 doubles once to 0.6
				// with newL -1. Exact 2 or 0.5 both fold to 1.
				int newL = 0;
				while (dTempScale > 1) {
					if (dTempScale >= 2) {
						newL++;
						dTempScale = dTempScale / 2.0;
						mapX *= 2;
						mapY *= 2;
					} else
						break;
				}
				// This loop never ends if MapGlobals.mapScale is zero or below, so the scale must
				// be positive here.
				while (dTempScale < 1) {
					if (dTempScale <= 0.5) {
						newL--;
						dTempScale = dTempScale * 2.0;
						mapX /= 2;
						mapY /= 2;
					} else
						break;
				}
				dPix4 = dTempScale * MapGlobals.pixelScale;
				str = JNIOMapSrv.GetPixGridMeterTxt(mapX, mapY,
						level + newL, mapType, pix);
			}
			UiHelper.setTextIfChanged(strokeLabel, str);
			strokeLabel.setTextColor(textColor);
			strokeLabel.setStrokeColor(textColor == Color.BLACK ? Color.WHITE
					: Color.BLACK);
			// The label is never narrower than its own text, even when the bar is shorter than the
			// text.
			final int maxWth = (int) strokeLabel.getPaint().measureText(
					UiHelper.getTextViewText(strokeLabel));
			ViewGroup.LayoutParams bar_params = bottomButton
					.getLayoutParams();
			// Bar width is the grid pixel count times the residual factor, truncated. For example,
			// pix[0] 100 with dPix4 1.25 gives 125 px.
			bar_params.width = (int) (pix[0] * dPix4);
			ViewGroup.LayoutParams params = strokeLabel.getLayoutParams();
			params.width = Math.max(maxWth, bar_params.width);
			strokeLabel.setLayoutParams(params);
			bottomButton.setLayoutParams(bar_params);
		}
	}

	public void setTitleText(String text) {
		// Null hides the title and keeps its old text. An empty string still shows it.
		int newVisibility = (text == null) ? View.GONE : View.VISIBLE;
		UiHelper.setVisibilityIfChanged(titleText, newVisibility);
		if (text != null) {
			UiHelper.setTextIfChanged(titleText, text);
		}
	}

	// 设置手势累计值预设开始值
	@Override
	public void onGestureViewDown(View view, MotionEvent event)
	{
		// Raw screen coordinates are stored so later moves can be measured from the press point.
		// The deltas restart at zero on each press.
		downRawX = event.getRawX();
		downRawY = event.getRawY();
		moveDeltaX = 0;
		moveDeltaY = 0;
	}
	
	/**
	 * Returns true when the tap is consumed (including while the blocking view is shown) and false
	 * when nothing usable was hit. The editPointHit flag is cleared first so a value from the
	 * previous tap never survives a miss.
	 */
	public boolean checkMapHotEvent(long x, long y, int iLevel, int iMapType, int vecType, int vechidx) {
		AppSettings.editPointHit = false;

		// if the blocking view is visible, skip the hit-test
		if (AppSettings.blockMapHotCheck && UiHelper.isVisible(mapContainer)) {
			// Reporting true here makes the tap count as consumed even though no hit-test ran.
			return true;
		}

		// query hot id via JNI
		int hotId = JNIOMapSrv.GetHotPointID(x, y, iLevel, iMapType, vecType, vechidx);
		AppLog.logInfoObject(this, "CheckMapHotEvent x=%d, y=%d l=%d HotId=[0x%x]", x, y, iLevel, hotId);
		// A hotId of 0 means nothing on the map is under the tap.
		if (hotId == 0) {
			return false;
		}

		// decode hotId
		int iHotType = JNIODef.GET_HOTID_OBJECT_TYPE();
		int iHotIndex = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
		int hotObjId = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
		int innerIndex = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();

		boolean isHitPoint = JNIODef.HOTID_IS_HIT_POINT();
		boolean isCtrlPoint = JNIODef.HOTID_IS_HIT_CTRL_PT();
		boolean isEditable = JNIODef.HOTID_IS_EDITABLE();
		boolean isDirStart = JNIODef.HOTID_IS_DIR_START();
		boolean isDirEnd = JNIODef.HOTID_IS_DIR_END();
		boolean isDirVia = JNIODef.HOTID_IS_DIR_VIA();

		// lastTapPoint is updated for every non-zero hit, before any branch can return false.
		VcLatLng latLng = JNIOMapSrv.MapPixelToLngLat(x, y, iLevel, iMapType);
		lastTapPoint.lat = latLng.lat;
		lastTapPoint.lng = latLng.lng;
		lastTapPoint.mapx = x;
		lastTapPoint.mapy = y;
		lastTapPoint.iLevel = iLevel;
		lastTapPoint.iMapType = iMapType;

		hotObjIndex = hotObjId;

		// external device
		if (iHotType == JNIODef.HOTID_EXT_DEVICE()) {
			int idExtDev = iHotIndex;
			int devIndex = innerIndex;

			VcExtDevice extDevice = JNIOmExtDev.GetExtDeviceByIndex(idExtDev, true);
			if (extDevice == null) {
				return false;
			}

			Bundle b = new Bundle();
			String devName = DataUtils.bytesToString(extDevice.strName);

			// A devIndex of 0 or below selects the device itself. A positive value is 1-based and
			// is decremented before lookup, e.g. 1 becomes index 0.
			if (devIndex <= 0) {
				JNIOmExtDev.UnLock();
				b.putString("sDevName", devName);
				UiHelper.startActivityForDefaultResult(this, ExtDevSetActivity.class, b);
			} else {
				devIndex--;
				VcExtDeviceFnd pExtDevFnd = JNIOmExtDev.GetExtDeviceFndByIndex(extDevice.lpThis, devIndex);
				// UnLock runs before the null check so the early return below does not skip it.
				JNIOmExtDev.UnLock();
				if (pExtDevFnd == null) {
					return false;
				}
				b.putString("sDevName", devName);
				b.putLong("lFndId", pExtDevFnd.id);
				UiHelper.startActivityForDefaultResult(this, ExtDevFndActivity.class, b);
			}

		// map tile manager
		} else if (iHotType == JNIODef.HOTID_MAP_TILE_MGR()) {
			Bundle b = new Bundle();
			b.putInt("xindex", JNIODef.GET_HOTED_TILE_INDEX_X());
			b.putInt("yindex", JNIODef.GET_HOTED_TILE_INDEX_Y());
			b.putInt("iLevel", iLevel);
			b.putInt("iMapType", iMapType);
			UiHelper.startActivityForDefaultResult(this, TileMgrActivity.class, b);

		// track point edit
		} else if (iHotType == JNIODef.HOTID_TRACK_OBJECT() &&
				(isHitPoint || isCtrlPoint) &&
				isEditable) {

			// A positive parent id means this object cannot be edited. The tip is shown and the
			// tap is reported as unhandled.
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(hotObjId, true)) {
				int idParentObj = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{hotObjId});
				if (idParentObj > 0) {
					oFun.showCannotOptObjTip(this, idParentObj, false);
					return false;
				}
			}

			VcPoint64 point;
			if (isCtrlPoint) {
				point = JNIOMapSrv.GetObjMapTrackCtrlPoint(hotObjId, innerIndex, iLevel, iMapType);
			} else {
				point = JNIOCommon.GetObjMapTrackPoint(hotObjId, innerIndex, iLevel);
			}
			if (point == null) {
				return false;
			}

			AppSettings.editPointHit = true;
			// Stores the int hotId, widened to long, for the point being edited.
			lastUpdateTime2 = hotId;

			placeBubbleAt(point.x, point.y);

		// shape point edit
		} else if (iHotType == JNIODef.HOTID_SHAPE_OBJECT() &&
				isHitPoint &&
				isEditable) {

			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(hotObjId, true)) {
				int idParentObj = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{hotObjId});
				if (idParentObj > 0) {
					oFun.showCannotOptObjTip(this, idParentObj, false);
					return false;
				}
			}

			VcPoint64 point = JNIOCommon.GetObjMapShapePoint(hotObjId, innerIndex, iLevel);
			if (point == null) {
				return false;
			}

			AppSettings.editPointHit = true;
			lastUpdateTime2 = hotId;

			placeBubbleAt(point.x, point.y);

		// unit list
		} else if (iHotType == JNIODef.HOTID_UNIT()) {
			VcUnitList[] unitList = JNIOmClient.GetUnitList(true);
			// Guards against a list that changed since the hit was computed. Only the upper bound
			// is checked.
			if (iHotIndex >= unitList.length) {
				return false;
			}

			long idUnit = unitList[iHotIndex].idUnit;
			// A result of 1 means this unit is hidden, so the tap is ignored.
			if (JNIOmClient.IsHideFnd(idUnit, 3, false) == 1) {
				return false;
			}
			if (oFun.isLoginRequired(this)) {
				return false;
			}

			FndListTabActivity.showDeviceMenu(this, idUnit);

		// friend list
		} else if (iHotType == JNIODef.HOTID_FND()) {
			FndList[] fndList = JNIOmClient.GetFndList(true, false);
			if (iHotIndex >= fndList.length) {
				return false;
			}

			FndList fndItem = fndList[iHotIndex];
			long idFnd = fndItem.idFnd;
			boolean isOnline = (fndItem.bOnLine != 0);

			// The friend is skipped if hidden under either flag 2 or flag 1.
			if ((JNIOmClient.IsHideFnd(idFnd, 2, false) == 1) ||
					(JNIOmClient.IsHideFnd(idFnd, 1, false) == 1)) {
				return false;
			}

			if (oFun.isLoginRequired(this)) {
				return false;
			}

			FndListTabActivity.showFriendMenu(this, idFnd, null, isOnline);

		// group member
		} else if (iHotType == JNIODef.HOTID_QUN_FND()) {
			VcQunStaData unitSta = JNIOmClient.GetQunStaDataByIndex(false, false, iHotIndex);
			if (unitSta == null) {
				return false;
			}

			ArrayList<TreeNode> menuItems = new ArrayList<>();
			String title = LangUtil.translate("菜单");

			// send message
			menuItems.add(new TreeNode(LangUtil.translate("发送消息"), 10));
			// iconType is set on the item just added, the last in the list.
			menuItems.get(menuItems.size() - 1).index = 4;

			// save track
			if (unitSta.iShowStaFlag == 2 && unitSta.nMtp > 1) {
				menuItems.add(new TreeNode(LangUtil.translate("保存轨迹"), 11));
			}

			// follow on map
			menuItems.add(new TreeNode(LangUtil.translate("地图跟随"), 12));
			if (unitSta.bFollowFndSta != 0) {
				// iconType 1 is used when bFollowFndSta is non-zero.
				menuItems.get(menuItems.size() - 1).index = 1;
			}

			// show dialog and handle selection
			IconDialogAdapter.showAlertDialog(this, title, menuItems, position -> {
				TreeNode item = menuItems.get(position);
				if (item == null) {
					return;
				}

				if (item.code == 10) {
					Bundle b = new Bundle();
					b.putLong("lValud_idFnd", unitSta.idQun);
					UiHelper.startActivityForDefaultResult(this, ChatActivity.class, b);

				} else if (item.code == 11) {
					if (oFun.isLoginRequired(this)) {
						return;
					}
					FndListTabActivity.saveQunTrack(this, unitSta);

				} else if (item.code == 12) {
					if (oFun.isLoginRequired(this)) {
						return;
					}
					AppUtils.audioEnabled = JNIOmClient.SetMapFollowFnd(unitSta.idFnd, unitSta.idQun);
					oFun.updateFollowState();
					moveToFollowPosition();
				}
			});

		// route start, end and via points
		} else if (isDirStart || isDirEnd || isDirVia) {

			// Only via points set editPointHit. Start and end points still record hotId and place
			// the bubble.
			if (isDirVia) {
				AppSettings.editPointHit = true;
			}

			lastUpdateTime2 = hotId;

			placeBubbleAt(x, y);

		// fallback: dispatch to the generic tap handler
		} else {
			VcMapPoint tap = new VcMapPoint();
			tap.mapx = x;
			tap.mapy = y;
			tap.iLevel = iLevel;
			tap.iMapType = iMapType;
			tap.lat = latLng.lat;
			tap.lng = latLng.lng;

			// purchase entries
			if (hotObjId == 246) {
				UiHelper.startActivityForDefaultResult(this, CresdaBuyActivity.class, null);
				return true;
			}
			if (hotObjId == 248) {
				UiHelper.startActivityForDefaultResult(this, CgBuyActivity.class, null);
				return true;
			}

			boolean isCompObj = JNIODef.HOTID_IS_COMP_OBJ();
			boolean handled = handleMapTap(iHotIndex, iHotType, tap, isCompObj, vecType, vechidx, innerIndex, x, y);
			if (!handled) {
				AppLog.logErrorObject(this, "no deal iHotID=%d iHotType=%d", hotId, iHotType);
			}
			return handled;
		}

		// Every branch that does not return early counts as handled.
		return true;
	}

	/**
	 * Returns 0 when no edit mode is active and 1 when ending failed or the mode was reset.
	 * Returns 2 once the end step has run, even if clipping showed a message.
	 */
	public int finishMapEdit(boolean isRight) {
		if (this.mapMode == IntConstants.EDIT_NONE) return 0;
		
		// Computed before the end calls change any state. Only design modes can keep drawing after
		// finishing.
		boolean continueDraw = (this.mapMode == IntConstants.EDIT_DESIGN_SIGN 	|| this.mapMode== IntConstants.EDIT_DESIGN_LINE) 		|| mapMode == IntConstants.EDIT_DESIGN_TRACK|| mapMode == IntConstants.EDIT_DESIGN_SHAPE|| mapMode == IntConstants.EDIT_DESIGN_TRACK_EX	;
		
		
	  	if(continueDraw) {
	    	VcObjItem objItem = selectedObjItem;
		    	if(objItem!=null) {
		    		// With no selected object the design mode keeps continueDraw true.
		    		continueDraw = JNIODef.GET_DESIGN_ATTR_CONTINUE_DRAW(objItem.idSrv);
		    	}
	  	}
	
		 if (JNIODef.IS_MAP_EDIT_TRACK(this.mapMode) || this.mapMode == IntConstants.EDIT_DESIGN_TRACK_EX) {
		        int[] bAreaBack = new int[1];
		        // A result of 0 is treated as too few points. bAreaBack[0] is an output value that
		        // decides whether the mode may be reset instead.
		        int r = JNIOMapSrv.EndTmpMapTrack(bAreaBack, true);
		        if (r == 0) { // error
		            if (bAreaBack[0] == 0) {
		                if (this.mapMode == IntConstants.EDIT_DESIGN_TRACK_EX || this.mapMode == IntConstants.EDIT_TRACK_FIXED) {
		                    oFun.showMessage(this, LangUtil.translate("轨迹至少需要2个点"));
		                    return 1;
		                }
		                // A right-side finish in measure mode, or any finish in temporary track
		                // mode, leaves edit mode instead of showing a message.
		                boolean reset = (isRight && this.mapMode == IntConstants.EDIT_TRACK_MEASURE)
		                        || this.mapMode == IntConstants.EDIT_TRACK_TMP;
		                if (reset) {
		                    applyEditMode(IntConstants.EDIT_NONE);
		                    return 1;
		                }
		            }
		            oFun.showMessage(this, LangUtil.translate("轨迹至少需要2个点"));
		            return 1;
		        }
		        // success
		        if (this.mapMode == IntConstants.EDIT_DESIGN_TRACK || this.mapMode == IntConstants.EDIT_DESIGN_TRACK_EX) {
		            if (selectedObjItem != null) {
		            		JNIOMapSrv.SaveTmpDesignObject(true);
		            		JNIOMapSrv.CkDirectSaveCfg(true);
		            }
		        } else if (r > 0 && this.mapMode == IntConstants.EDIT_TRACK_ANALYSE) {
		            oFun.openTrackAnalysis(this, r, true);
		        } else if (r > 0 && this.mapMode == IntConstants.EDIT_TRACK_PROFILE) {
		            Bundle b = new Bundle();
		            b.putInt("idObj", r);
		            UiHelper.startActivityForDefaultResult(this, MapTrackProfileActivity.class, b);
		        } else if (r > 0 && this.mapMode != IntConstants.EDIT_TRACK_MEASURE) {
		            oFun.openObjSetting(this, 8, r);
		        }
		    } else if (this.mapMode == IntConstants.EDIT_CLIP_TRACK) {
		        if (!JNIOMapSrv.EndSltShapePoint(true)) {
		            oFun.showMessage(this, LangUtil.translate("轨迹至少需要2个点"));
		        } else if (this.mapMode == IntConstants.EDIT_CLIP_TRACK) {
		            JNIOMapSrv.ClipTrackByShape(editObjId, 218, true, false);
		            JNIOMapSrv.ResetSltShapePoint(true);
		        }
		    } else if (JNIODef.IS_MAP_EDIT_SHAPE(this.mapMode)) {
		        int ret = JNIOMapSrv.EndTmpMapShape();
		        if (ret == 0) {
		            // Mirrors the track case: measure with isRight or temporary shape leaves edit
		            // mode. Every other failure shows the message and stays.
		            if ((isRight && this.mapMode == IntConstants.EDIT_SHAPE_MEASURE) || this.mapMode == IntConstants.EDIT_SHAPE_TMP) {
		                applyEditMode(IntConstants.EDIT_NONE);
		            } else {
		                oFun.showMessage(this, LangUtil.translate("图形至少需要2个点"));
		            }
		            return 1;
		        }
		        if (this.mapMode == IntConstants.EDIT_DESIGN_SHAPE) { 
		            if (selectedObjItem != null) {
		            		JNIOMapSrv.SaveTmpDesignObject(true);
		            		JNIOMapSrv.CkDirectSaveCfg(true);
		            }
		        } else if (ret > 0 && this.mapMode == IntConstants.EDIT_SHAPE_MODEL_CAL) {
		            Bundle b = new Bundle();
		            b.putInt("idObj", ret);
		            b.putBoolean("bTmpObj", true);
		            UiHelper.startActivityForResult(this, ModelCalActivity.class, b);
		        } else if (ret > 0 && this.mapMode != IntConstants.EDIT_SHAPE_MEASURE) {
		            oFun.openObjSetting(this, 13, ret);
		        }
		    } else if (this.mapMode == IntConstants.EDIT_CRESDA_RECT
		            || this.mapMode == IntConstants.EDIT_CRESDA_POLY
		            || this.mapMode == IntConstants.EDIT_CG_RECT
		            || this.mapMode == IntConstants.EDIT_CG_POLY) {
		        // The rectangle variants pass cut as true and the polygon variants pass false.
		        boolean cut = (this.mapMode == IntConstants.EDIT_CRESDA_RECT)
		                || (this.mapMode == IntConstants.EDIT_CG_RECT);
		        int ret = JNIOMapSrv.EndCresdaOrderShapePoint(true, cut);
		        if (ret == 0) {
		            oFun.showMessage(this, LangUtil.translate("图形至少需要2个点"));
		        } else {
		        	if(mapMode==IntConstants.EDIT_CG_RECT||mapMode==IntConstants.EDIT_CG_POLY) {
		        		if(oFun.checkCgBuyReady(this)) {
		        			UiHelper.startActivityForDefaultResult(this, CgBuyActivity.class, null);
		        		}
		        	}else {
			            UiHelper.startActivityForDefaultResult(this, CresdaBuyActivity.class, null);
		        	}
		        }
		    } else if (this.mapMode == IntConstants.EDIT_NONE) {
		        return 1;
		    }
		    // the clip mode stays active; other modes leave unless continuous drawing is on
		    boolean out = (this.mapMode != IntConstants.EDIT_CLIP_TRACK) && !continueDraw;
		    if (out) {
		        applyEditMode(IntConstants.EDIT_NONE);
		        // The bottom bar selection is restored only when edit mode is actually left.
		        designButtonBar.restoreSelection();
		    }
		    return 2;
	}

	public boolean hasZoomControls() {
		return llMsgArea!=null;
	}

	/**
	 * On an unread count above zero, a decodable badge bitmap and a non-zero id, the advert screen
	 * opens and the badge is left as is. Every other outcome clears advertMsgId and hides the
	 * badge.
	 */
	void checkAdvertUnread() {
		int[] advertMsgIds = new int[1];
		int unreadCount = JNIOMapSrv.DbGetOsrvAdvertUnreadCnt(advertMsgIds);
		if(unreadCount>0 ) {
			advertMsgId = advertMsgIds[0];
				// getWidth() is 0 until the badge has been laid out.
				if(DataUtils.decodeBitmap(JNIOCommon.MakeBlueBoxNumber(unreadCount, imgAdvertBadge.getWidth()), null)!=null) {
					if(advertMsgId==0) {
						return;
					}
					Bundle b = new Bundle();
					b.putInt("idMsg", advertMsgId);
					UiHelper.startActivityForDefaultResult(this, OSrvAdvertActivity.class, b);
					return;
				}
		}
		advertMsgId = 0;
		UiHelper.setVisibilityIfChanged(imgAdvertBadge,View.INVISIBLE);
	}

    /**
     * blockCount restarts at 0 whenever a new buffer array is supplied.
     */
    public void setTileBuffers(byte[][] buffers) {
    	blockCount = 0;
        receivedBlocks = buffers;        
    }

	/**
	 * Coalesces requests: while the same message is queued, further calls add nothing, so a burst
	 * yields one handler run.
	 */
	void sendMessageOnce(int msg) {
        if (uiHandler.hasMessages(msg)) return;
        uiHandler.sendEmptyMessage(msg);
    }


	void saveCameraSignInfo() {
					// A value of 0 means nothing is pending. It is reset to 0 below, so a second
					// call returns here.
					if(mapLayerType==0) {
						return;
					}
					// Only temporary object ids are tried. A result of 0 or less warns the user
					// that the object must be saved by hand.
					if( JNIODef.IS_TMP_OBJID(mapLayerType) && JNIOMapSrv.SetCameraSignInfo(mapLayerType)<=0 ) 
					{
						String sTemp = LangUtil.translate("建议您修改照相标签文件夹");
						oFun.showMessage(this,
								LangUtil.format("%s, %s, %s", 		
										LangUtil.translateWithArg("奥维对象", "无法添加到指定的文件夹"),
										LangUtil.translate("您需要手动保存对象"),
										sTemp
			    						)
								);
					}
					// The config is saved whether or not the camera sign info was set.
					JNIOMapSrv.DbSaveCfg(true, false);
					mapLayerType = 0;
					oFun.refreshMapObjects(this, true);
	}

	public boolean hasExtraLayout() {
		return extraLayout!=null;
	}

	public void updateSatelliteTextColor() {
		// White text on satellite imagery, near-black on other map types.
		if (JNIOMapSrv.IsSatelliteMap(this.getMapType()))
			bottomLabel.setTextColor(Color.WHITE);
		else bottomLabel.setTextColor(0xff080808);
	}

	/**
	 * Idempotent in both directions. Removing nulls the fields so hasZoomControls reports false
	 * afterwards.
	 */
	public void showZoomControls(boolean visible) {
		if (visible) {
			if (llMsgArea != null)return;

			llMsgArea = new LinearLayout(this);
			llMsgArea.setOrientation(LinearLayout.VERTICAL);
			// PercentRelativeLayout.LayoutParams extends RelativeLayout.LayoutParams, so the
			// assignment compiles and works with bottomLayout2.
			RelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			int pad = AppUtil.dpToPx(this, 6.0F);

			imgZoomTop = new ImageView(this);
			imgZoomTop.setImageResource(ResourceIds2.zoomTopIcon);
			imgZoomTop.setPadding(pad, pad, pad, pad);
			imgZoomTop.setAlpha(0.5f);

			compassIconImage = new ImageView(this);
			compassIconImage.setImageResource(ResourceIds2.zoomBottomIcon);
			compassIconImage.setPadding(pad, pad, pad, pad);
			compassIconImage.setAlpha(0.5f);

			ImageButton compassIconMiddle = new ImageButton(this);
			compassIconMiddle.setBackgroundResource(ResourceIds2.zoomMiddleBg);
			compassIconMiddle.setPadding(pad, pad, pad, pad);
			// The middle piece is decoration only. Just the top and bottom images receive
			// zoomClickListener.
			compassIconMiddle.setClickable(false);

			llMsgArea.addView(imgZoomTop);
			llMsgArea.addView(compassIconMiddle);
			llMsgArea.addView(compassIconImage);
			bottomLayout2.addView(llMsgArea, lp);
			imgZoomTop.setOnClickListener(zoomClickListener);
			compassIconImage.setOnClickListener(zoomClickListener);
			
			LayoutPositions.applyLayoutForElement(26);
		} else {
			if (llMsgArea == null) return;
			llMsgArea.removeAllViews();
			// removeViewInLayout does not request a layout pass or invalidate by itself.
			bottomLayout2.removeViewInLayout(llMsgArea);
			llMsgArea = null;
			imgZoomTop = null;
			compassIconImage = null;
		}
	}
	void
	showDbRepairDialog(final boolean bObjDb)
	{
		// The first path is the copy source and a_PathBak is the target; the confirm handler below
		// works on both.
		String sPath = JNIOMapSrv.GetDbCorePath(bObjDb , true);
		final String a_PathBak = JNIOMapSrv.GetDbCorePath(bObjDb , false);
		String sName = LangUtil.translate(bObjDb ? "对象" : "配置");

		// A positive file time means a backup exists, which offers "restore". Otherwise the only
		// offer is "delete".
		int iTime = JNIOCommon.hgetfiletime(sPath);
		String sText = LangUtil.fillPlaceholders(LangUtil.translate("%1数据库读写出现异常，请您先退出并重启奥维互动地图或重新启动机器看能否恢复正常。"), sName);
		String sText2 = LangUtil.translate("您也可以尝试自动修复数据库。");
		String sTip;
		String sText3;
		String sText4 = LangUtil.translate(iTime > 0 ? "恢复数据库" : "删除数据库");
		String sTitle = LangUtil.translate("修复数据库");
		if (iTime > 0)
		{
			String sDate = MapUtils.formatDateTime(iTime, "yyyy/mm/dd hh:mi");

			sTip = LangUtil.fillPlaceholders(LangUtil.translate(bObjDb ? "恢复对象数据库将会导致%1之后的收藏夹数据丢失" : "恢复配置数据库将会导致%1之后的配置数据丢失"), sDate);
			sText3 = LangUtil.fillPlaceholders(LangUtil.translate("在系统自动备份目录下发现%1的备份数据，您还可以选择现在恢复备份数据以正常运行。"), sDate);
		}
		else {
			sTip = LangUtil.translate(bObjDb ? "对象库删除后收藏夹内容将会丢失" : "配置库删除后配置数据将会丢失");
			sText3 = LangUtil.fillPlaceholders(LangUtil.translate("您还可以现在删除%1数据库并重新启动程序以恢复正常运行（%2）。"), sName, sTip);
		}
		String sText5 = LangUtil.format("%s\n%s\n%s", sText, sText2, sText3);

		final aldadorMapActivity ctx = this;
		final String sText9 = sTip;

		DialogInterface.OnClickListener a_XClickButton = (dialog, arg) ->
		{
			String sMsg = LangUtil.format("%s: %s\n%s", LangUtil.translate("警告"), sText9, LangUtil.translate("确定要继续吗？"));
			oFun.showConfirmDialog(ctx, null, sMsg, (d, which) ->
					{
						// The target is deleted first so that the copy always writes a fresh file.
						// With no backup, the delete alone is the repair.
						JNIOSysDep.HDeleteFile(a_PathBak);
						if (iTime > 0) {
							JNIOSysDep.HCopyFile(sPath, a_PathBak, false);
						}
						// The app exits after either action so that no open database handle
						// survives the file swap.
						ctx.exitProgram();
					}
			);
		};

		oFun.showChoiceDialog(ctx, null, sText5, (a_Dlg, a_Srl) -> {
                    VoidCallback cb = ctx::exitProgram;
                    RepairPanel helper = new RepairPanel();
                    // Mode 2 repairs the object database and 1 the configuration database. The
                    // panel exits the app when it finishes.
                    helper.show(ctx, ctx.layoutMapRoot, cb, bObjDb ? 2 : 1);
                },
                sTitle, a_XClickButton, sText4, null, null);
	}
	void handleVolumeKey()
	{
		// Back handling is ignored until the database repair has finished, while a menu is open,
		// or before the main activity exists.
		if (!RepairPanel.dbRepairFinished || this.menuState != 0 || AppUtils.mainActivity == null)
			return;

		if (AppUtils.featureFlags > 65535)
		{
			if (!AppSettings.backToExit)
			{
				if (oFun.dismissPopup(null))
					return;

				setStateFlags(65535);
				this.designButtonBar.restoreSelection();
			}
			else {
				confirmExit();
			}
			return;
		}

		// Each press steps back one level, from 4 to 2 to 1. Only level 1 reaches the exit prompt.
		if (AppUtils.featureFlags == 4)
		{
			setStateFlags(2);
			return;
		}

		if (AppUtils.featureFlags == 2)
		{
			setStateFlags(1);
			return;
		}

		if (AppSettings.sideMenuShown && !AppSettings.backToExit)
		{
			if (AppSettings.sideMenuFloating)
			{
				oFun.showSideMenu(this, false);
				return;
			}
			this.batteryIcon.performClick();
			return;
		}

		if (AppUtils.featureFlags != 1)
		{
			return;
		}

		confirmExit();
	}

	public boolean isNotificationEnabled(Context context, String channelId)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from API 26. Below that only the general check applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
			// A channel that was never created counts as disabled.
			if (channel == null)
				return false;

			if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
				return false;
		}

		return hasActiveNotificationChannel(context, channelId);
	}

	public void
	updateTrackButtons(boolean hasTrack)
	{
		int mapType = getMapType();

		boolean switchH = oFun.toBool(JNIOMapSrv.IsSatelliteMap(mapType));
		int iResH;

		if (AppSettings.altIconStyle)
		{
			iResH = switchH ? ResourceIds2.satelliteOnAlt : ResourceIds2.satelliteOffAlt;
			this.gpsIcon2.setImageResource(iResH);
		}
		else {
			iResH = switchH ? ResourceIds2.satelliteOn : ResourceIds2.satelliteOff;
			this.gpsIcon2.setImageResource(iResH);
		}

		// The native flag is 1 while recording and 2 while paused. Any other value hides the icon.
		int iValue = JNIOMapSrv.GetRecordTrackFlag();
		if (iValue == 1)
		{
			// When trackStartMode is 0, the saved recording flag is kept in step with the native
			// state.
			if ((AppSettings.trackStartMode == 0) && (!AppSettings.trackRecording))
			{
				AppSettings.trackRecording = true;
			}
			this.imageView1.setImageResource(ResourceIds2.trackRecordingIcon);
			// iValue is reused as a View visibility: 0 is VISIBLE and 8 is GONE.
			iValue = 0;
		}
		else if (iValue == 2)
		{
			if ((AppSettings.trackStartMode == 0) && (AppSettings.trackRecording) && (!this.naviInfoPanel.running))
			{
				AppSettings.setTrackRecording(false);
			}
			this.imageView1.setImageResource(ResourceIds2.trackPausedIcon);
			iValue = 0;
		}
		else
		{
			if ((AppSettings.trackStartMode == 0) && (AppSettings.trackRecording) && (!this.naviInfoPanel.running))
			{
				AppSettings.setTrackRecording(false);
			}
			iValue = 8;
		}
		UiHelper.setVisibilityIfChanged(this.imageView1, iValue);

		// A result of 0 is PERMISSION_GRANTED.
		if ((hasTrack) && (PermissionUtil.PermissionChecker.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED))
		{
			postHandlerMessage(707);
		}
	}
	public void
	setZoomButtonsVisible(boolean visible)
	{
		if (visible) {

			// The buttons are created only once. A second show call does nothing until the buttons
			// are hidden again.
			if (this.extraLayout != null)
				return;

			this.extraLayout = new LinearLayout(this);
			extraLayout.setOrientation(LinearLayout.HORIZONTAL);
			PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			int padding = AppUtil.dpToPx(this, 6.0f);

			panUpIcon = new ImageView(this);
			panUpIcon.setBackgroundResource(ResourceIds2.leftButtonBg);
			panUpIcon.setPadding(padding, padding, padding, padding);
			panUpIcon.setAlpha(0.5f);
			panDownIcon = new ImageView(this);
			panDownIcon.setBackgroundResource(ResourceIds2.rightButtonBg);
			panDownIcon.setPadding(padding, padding, padding, padding);
			panDownIcon.setAlpha(0.5f);
			ImageButton centerButton = new ImageButton(this);
			centerButton.setBackgroundResource(ResourceIds2.centerButtonBg);
			centerButton.setPadding(padding * 3, padding, padding * 3, padding);

			extraLayout.addView(panUpIcon);
			extraLayout.addView(centerButton);
			extraLayout.addView(panDownIcon);

			bottomLayout2.addView(extraLayout, layoutParams);

			panUpIcon.setOnClickListener(zoomClickListener);
			panDownIcon.setOnClickListener(zoomClickListener);
			LayoutPositions.applyLayoutForElement(27);

			return;
		}

		if (extraLayout != null)
		{
			extraLayout.removeAllViews();
			// removeViewInLayout skips requestLayout. Nulling the fields lets the next show
			// rebuild the views.
			bottomLayout2.removeViewInLayout(extraLayout);
			extraLayout = null;
			panUpIcon = null;
			panDownIcon = null;
		}
	}


	public final class JsBridge
	{
		private aldadorMapActivity outerActivity() { return aldadorMapActivity.this; }

		@JavascriptInterface
		public void GetSignId()
		{
			// JavascriptInterface calls arrive on a WebView background thread. Every handler
			// therefore posts to the main thread before touching views or the database.
			ThreadUtil.runOnMain(() ->
			{
				Bundle bd = new Bundle();
				bd.putInt("idObjType", 7);
				bd.putBoolean("bSignGenTrack", true);
				bd.putBoolean("bSelMore", true);
				bd.putBoolean("bGetSignId", true);
				// The selection flag is reset before the picker opens, so the result for request
				// 13 starts from a clean state.
				AppSettings.objSelDone = false;
				UiHelper.startActivityForResultWithExtras(outerActivity(), MapObjSelActivity.class, 13, bd);
			});
		}

		@JavascriptInterface
		public void SaveDateToAndroid(String content)
		{
			ThreadUtil.runOnMain(() ->
			{
				if (!JNIOMapSrv.DbSetCfgBlob("WebSocketData", DataUtils.utf8Bytes(content)))
					return;
				oFun.notifyCfgChanged(false);
			});
		}

		@JavascriptInterface
		public void getDateForAndroid()
		{
			ThreadUtil.runOnMain(() ->
			{
				String utf8String = DataUtils.bytesToString(JNIOMapSrv.DbGetCfgBlob("WebSocketData"));
				// An empty blob becomes "{}" so that the JavaScript call still receives a valid
				// object literal.
				String sData = utf8String.isEmpty() ? "{}" : utf8String;
				outerActivity().webView.loadUrl(
						"javascript:loadData(" + sData + ", " + (dataLoaded ? 1 : 0) + ")");
				// dataLoaded is passed to the page as 1 or 0 and then cleared, so it is reported
				// only once.
				dataLoaded = false;
			});
		}

		@JavascriptInterface
		public void postMessage(String message)
		{
			ThreadUtil.runOnMain(() ->
			{
				// Messages are dropped while the plugin configuration is disabled.
				if (JNIOMapSrv.GetHidePluginCfg().bEnable == 0)
					return;
				JNIOMapSrv.DealJsMsg(DataUtils.utf8Bytes(message), 1L, 0);
			});
		}
	}


	void deleteHotObject() {
		// A shifted object takes priority over the hot-id selection. It is removed and the config
		// is saved.
		int route = JNIOMapSrv.GetIdObjShift();
		if (route != 0) {
			JNIOMapSrv.DelObjItemInTree(route, 0);
			JNIOMapSrv.CkDirectSaveCfg(true);
		} else if (lastUpdateTime2 != 0) {
			int type = JNIODef.GET_HOTID_OBJECT_TYPE();
			int id = JNIODef.GET_HOTID_OBJECT_INDEX_NEW();
			int item = JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();
			boolean ctrlItem = JNIODef.HOTID_IS_HIT_CTRL_PT();

			if (type == JNIODef.HOTID_TRACK_OBJECT()) {

				JNIOMapSrv.IsObjMapTrackPointCanMerge(id,
						item);
				// On a track, a hit control point and an ordinary point are deleted by different
				// calls with the same id and item.
				if (ctrlItem) {
					JNIOMapSrv
							.DelObjMapTrackCtrlPoint(id, item);
				} else {
					JNIOMapSrv.DelObjMapTrackPoint(id, item);
				}

				// Changes to temporary objects are flagged on compObjId so the comp favourites
				// register them.
				if (JNIODef.IS_TMP_OBJID(id)) {
					JNICompFavo.SetObjChange(compObjId,
							true);
				}
			} else if (type == JNIODef.HOTID_SHAPE_OBJECT()) {
				JNIOMapSrv.DelObjMapShapePoint(id, item);
				if (JNIODef.IS_TMP_OBJID(id)) {
					JNICompFavo.SetObjChange(compObjId,
							true);
				}
			} else if (type == JNIODef.HOTID_SIGN_OBJECT()) {
				// Sign objects are deleted from the tree and saved at once. Types other than
				// track, shape and sign are ignored.
				JNIOMapSrv.DelObjItemInTree(id, 7);

				JNIOMapSrv.CkDirectSaveCfg(true);
			}

		}
	}

	// Members that the parts call but that no part defines. Each one is built from what its
	// callers expect, mostly by joining methods that the parts hold under other names.

	/**
	 * The click handler for every view registered with setOnClickListener(this). Views whose job
	 * one of the existing methods does are routed to it.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// A tap's touch events click the zoom buttons too (onTouch): one tap zooms once.
		if ((v == imgToolB || v == gpsImage) && !oFun.isClickAllowed(true)) {
			return;
		}
		if (v == batteryIcon) {
			// The battery icon toggles full screen; applyOrientation relies on this.
			toggleFullScreen();
			updateSatelliteIcon();
		} else if (v == compassBtn || v == locateButton || v == btnLocation) {
			// The options menu's locate item clicks compassBtn, the 定位 tab btnLocation.
			startLocation();
		} else if (v == compassButton) {
			onCompassClick();
		} else if (v == imgToolB) {
			setMapZoom(getMapLevel() + 1, true);
		} else if (v == gpsImage) {
			setMapZoom(getMapLevel() - 1, true);
		} else if (v == searchButton) {
			startSearch(0);
		} else if (v == layerButton || v == layerImage) {
			// Shows or hides the layer of a map type that has one; the button's icon shows which.
			oFun.toggleMapLayer();
		} else if (v == chooseMapIcon) {
			// 显示地图选择按钮's button opens the map chooser.
			oFun.openMapOptions(this);
		} else if (v == bearingValueText) {
			// 扫一扫: the scanner opens once the camera is allowed (request 23001).
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 23001);
		} else if (v == menuImage || v == moreText) {
			UiHelper.startActivityForDefaultResult(this, MoreActivity.class, null);
		} else if (v == favoriteImage) {
			UiHelper.startActivityForDefaultResult(this, ObjItemMgrActivity.class, null);
		} else if (v == settingsImage) {
			UiHelper.startActivityForDefaultResult(this, SystemSettingsActivity.class, null);
		} else if (v == friendImage) {
			UiHelper.startActivityForDefaultResult(this, FndListTabActivity.class, null);
		} else if (v == crossImageView) {
			// The company icon (refreshLoginStatus): the company hub while logged in, else the login.
			UiHelper.startActivityForDefaultResult(this, isCompanyLogin ? CompUserListTabActivity.class : CompLoginActivity.class, null);
		} else if (v == eventCloseButton) {
			resetEventWindow();
		} else if (v == btnTmpSign) {
			// The info panel's big icon of a temporary mark: it opens in the mark settings to be saved.
			oFun.openObjSetting(this, 7, tmpSignObjId);
		} else if (v == boxButtonLeft) {
			// Back: the screen that asked for a point on the map opens again without one.
			if (activityClass != null) {
				UiUtil.startActivity(this, activityClass, targetBundle);
			}
			clearPendingTarget(true);
		} else if (v == boxButtonRight) {
			clearPendingTarget(true);
		} else if (v == distanceImage || v == measureLineImage) {
			applyEditMode(ErrorCodes.MODE_DISTANCE);
		} else if (v == areaImage || v == measureAreaImage) {
			applyEditMode(ErrorCodes.MODE_AREA);
		} else if (v == heightImage || v == measureHeightImage) {
			applyEditMode(ErrorCodes.MODE_HEIGHT);
		} else if (v == slopeImage) {
			applyEditMode(ErrorCodes.MODE_SLOPE);
		} else if (v == profileImage) {
			applyEditMode(ErrorCodes.MODE_SECTION);
		} else if (v == volumeImage) {
			applyEditMode(ErrorCodes.MODE_FILL);
		} else if (v == measureImage) {
			graphToolMenu.showToolMenu();
		} else if (v == measureCloseImage) {
			closeEditPanels();
		} else if (v == measureUndoImage || v == undoImage) {
			deleteLastEditPoint();
		} else if (v == copyImage) {
			copySelectedObject();
		} else if (v == deleteImage) {
			deleteSelectedObject();
		} else if (v == wheelCloseImage) {
			hideOverlay();
		} else if (v == choose3dIcon) {
			UiHelper.startActivityForDefaultResult(this, Choose3dActivity.class, null);
		} else if (v == sunInfoPanel) {
			UiHelper.startActivityForDefaultResult(this, SunPlaySetActivity.class, null);
		} else if (v == historyIcon) {
			// The history settings come back as request 10 (onActivityResult).
			Bundle extras = new Bundle();
			extras.putSerializable("oMyGeHisSet", geHisSet);
			UiHelper.startActivityForResultWithExtras(this, GoogleHisSetActivity.class, 10, extras);
		}
	}

	/**
	 * The back key: an edit in progress is ended first, otherwise the main screen steps back
	 * (handleVolumeKey), at its first level asking to exit.
	 */
	void onBackKey() {
		if (finishMapEdit(false) != 0) {
			return;
		}
		handleVolumeKey();
	}

	/** Shows or hides the plugin web view. */
	void setMapUiState(boolean show) {
		UiHelper.setVisibilityIfChanged(webView, show ? View.VISIBLE : View.GONE);
	}

	/** Brings the map type icons, the layer button and the history labels in line with mapType. */
	void updateMapTypeState(int mapType) {
		updateMapTypeIcons();
		updateLayerButton();
		refreshHistoryTexts(mapType);
	}

	/** Leaves the navigation view of the 2D map. */
	void resetNavigationView() {
		if (mapView != null) {
			mapView.exitRotationMode();
		}
		updateCompass();
	}

	/**
	 * Exits the program. With backup true and an automatic backup started, the exit waits until
	 * the backup has finished (see onAutoBakFinished).
	 */
	void quitApp(boolean backup) {
		if (backup && JNIOMapSrv.DoAutoBakFavorite()) {
			quitAfterBak = true;
			showAutoBakDialog();
			// Closing the backup's result quits only after a backup that wrote its file.
			if (autoBakDialog != null)
				autoBakDialog.setOnDismissListener(d -> onAutoBakFinished(JNIOMapSrv.GetAutoBakObj().iFuncRet <= 0));
			return;
		}
		exitProgram();
	}

	/** Closes the backup dialog; a quit that waited for the backup goes on unless the backup failed. */
	void onAutoBakFinished(boolean loadFailed) {
		boolean quit = quitAfterBak && !loadFailed;
		quitAfterBak = false;
		closeMapDialogs(false);
		if (quit) {
			exitProgram();
		}
	}

	/**
	 * Starts the map service and waits until it has initialised. When it is ready the main
	 * content is loaded; when it failed the program exits.
	 */
	void startServiceAndWait() {
		if (aldadorMapService.instance == null) {
			aldadorMapService.initStatus = 0;
		}
		startMapService();
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int status = aldadorMapService.initStatus;
				if (status == 0) {
					handler.postDelayed(this, 100);
				} else if (status == aldadorMapService.STATUS_READY) {
					loadMainContentViewBegin();
				} else {
					AppLog.error(aldadorMapActivity.this, "map service init failed: " + status);
					exitProgram();
				}
			}
		});
	}

	/** The point index of the hot object last hit on the map. */
	int getStartIndex() {
		return JNIODef.GET_HOTID_OBJECT_INTENAL_INDEX();
	}

	/** The data directory to use: the saved one, or the SD card path when none is saved. */
	void initDirInUse() {
		dirInUse = AppSettings.getString(this, "listPreference_dataPath", sdCardPath);
	}

	/** Goes on with creation once dirInUse is settled: the data path is stored, then the map loads. */
	void continueCreate() {
		restoreDataPath();
		initOmapPath();
	}

	/** Dark panels get light navigation bar icons, light panels dark ones. */
	void setFullScreenUi(boolean darkPanel) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			View decor = getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			flags = darkPanel ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
			decor.setSystemUiVisibility(flags);
		}
	}

	/** Lays the toolbars and map buttons out again after their style or margins changed. */
	public void relayoutToolbars() {
		layoutMapButtons();
		layoutBottomPanel();
		LayoutPositions.applyAllLayouts();
	}

	/** Refreshes the side buttons: zoom, layer and overlay. */
	void refreshSideButtons(boolean bFirst) {
		updateZoomButtons(bFirst);
		updateLayerButton();
		updateOverlayIcon();
	}

	void setJ1Visible(boolean visible) {
		UiHelper.setVisibilityIfChanged(layoutItemJ, visible ? View.VISIBLE : View.GONE);
	}

	/** Real navigation needs a searched route; without one a tip may be shown. */
	boolean isRouteReady(boolean showTip, int dirType) {
		boolean ready = JNIOMapLib.GetTmpRouteInfoNum() > 0;
		if (!ready && showTip) {
			oFun.showToast(this, LangUtil.translate("\u6ca1\u6709\u641c\u7d22\u5230\u8def\u7ebf"));
		}
		return ready;
	}

	/** Sets the display style of the panels and buttons for the current map. */
	void initDisplayState() {
		applyTheme();
		applyMapStyle(true);
		oFun.applyKeepScreenOn();
	}

	/** Applies the current full-screen setting to the window without toggling it. */
	void applyFullScreenFlag(boolean relayout) {
		int value = AppSettings.fullScreenMode && AppSettings.hideStatusBarInFullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
		getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (relayout) {
			LayoutPositions.applyAllLayouts();
		}
	}

	/** Turns the map to the given angle in degrees, on the 3D view when it exists. */
	void setMapRotationDegree(double degree) {
		if (glSurfaceView != null) {
			glSurfaceView.rotateMapZ(degree, true);
		} else if (mapView != null) {
			mapView.setRotationTarget((float) degree);
		}
	}

	/** The finger lifts off the dragged centre handle: the point dropped where shiftObject put it is offered a merge. */
	void handleHotIdTap() {
		hotMapX = lastActionTime;
		hotMapY = lStartTime;
		mergeHotTrackPoint();
	}

	/** The prompt closes itself; cancelling leaves the location service off. */
	void dismissLocationPrompt() {
		isBlocked = false;
	}

	void applyMapTypeLayer(int mapType) {
		updateLayerButton();
		updateOverlayIcon();
		refreshHistoryTexts(mapType);
	}

	/** Prompt 23: the history imagery of this map needs a permission the user lacks. */
	void showPromptDialog(int promptId) {
		if (promptId == 23) {
			oFun.showToast(this, LangUtil.translate("\u60a8\u6ca1\u6709\u6743\u9650\u8bbf\u95ee\u5f53\u524d\u7ea7\u522b\u5f71\u50cf"));
		}
	}

	/** Clears the compass offset and lays the compass out again. */
	void resetCompassOffset() {
		compassOffset = 0;
		updateCompassLayoutParams();
	}

	void updateMallAdvert(int mapType) {
		checkAdvertUnread();
	}

	/** Shows or hides the top search bar. */
	void updateSearchBar(boolean show, boolean clear) {
		UiHelper.setVisibilityIfChanged(topSearchLayout, show ? View.VISIBLE : View.GONE);
	}

	/** Satellite map types are stored as the last map type, so a switch back returns to them. */
	void setLastSatelliteMode(int mapType) {
		if (JNIOMapSrv.IsSatelliteMap(mapType)) {
			JNIOMapSrv.SetLastMapType2(mapType);
		}
	}

	void refreshMapState() {
		updateMapButtons();
		// Out of map track mode the direction icons stay hidden, as the full-screen switch leaves them.
		if (!AppSettings.mapTrackEnabled || JNIOMapSrv.IsBeelineNaviMode() || AppUtils.areBothFlagsSet())
			hideDirectionIcons();
		updateCompass();
	}

	void updateOrientationViews() {
		updateCutoutInsets();
		layoutMapButtons();
		updateCompassLayoutParams();
	}

	void showDebugInfo() {
		oFun.showInfo(this, null, LangUtil.format("%s\n%s", AppLog.isDebugEnabled() ? "debug" : "release", oFun.getLogFilePath(this)));
	}

	void runMenuTest() {
		byte[] byList = null;
		JNIOMapLib.JNITest(byList);
	}

	void startPitchMeasure() {
		UiHelper.startActivityForDefaultResult(this, PitchAndRollActivity.class, null);
	}

	/** Brings the compass and the scale bar up to date on resume, once the main content is loaded. */
	void restoreState() {
		// The start frame has no panels; layoutItemA is bound once the main content is loaded.
		if (layoutItemA == null) {
			return;
		}
		updateCompass();
		updateScaleBar();
	}

	void hidePopupMenu() {
		oFun.dismissPopup(null);
	}

	void closeEditPanels() {
		if (mapMode != MapEditMode.NONE) {
			applyEditMode(MapEditMode.NONE);
		}
	}

	void showLocationPanel(boolean show) {
		UiHelper.setVisibilityIfChanged(infoLayout, show ? View.VISIBLE : View.GONE);
	}

	void showMeasurePanel(boolean show) {
		UiHelper.setVisibilityIfChanged(measureGestureLayout, show ? View.VISIBLE : View.GONE);
	}

	/** Redraws the 2D map, or the 3D view while it exists. */
	public void refreshMapView() {
		if (glSurfaceView != null) {
			glSurfaceView.requestRender();
		} else if (mapView != null) {
			mapView.refreshView();
		}
	}

	void updateStatusBar() {
		applyStatusBarLayout(this, !JNIOMapSrv.IsSatelliteMap(getMapType()));
	}

	/** In pick mode the tapped point goes back to the screen that asked for it. */
	void handlePixelTap(long x, long y, int zoom, int mapType) {
		VcLatLng latLng = JNIOMapSrv.MapPixelToLngLat(x, y, zoom, mapType);
		applyEditMode(MapEditMode.NONE);
		if (activityClass != null) {
			if (targetBundle == null)
				targetBundle = new Bundle();
			targetBundle.putDouble("lng", latLng.lng);
			targetBundle.putDouble("lat", latLng.lat);
			targetBundle.putBoolean("bReal", false);
			UiUtil.startActivity(this, activityClass, targetBundle);
			clearPendingTarget(true);
		}
	}

	void restoreLayers(boolean refresh) {
		updateLayerButton();
		if (refresh) {
			updateOverlayIcon();
		}
	}

	void updateRecordState() {
		updateRecordState(JNIOMapSrv.GetRecordTrackFlag() != 0);
	}

	/** Shows the track record state on the track buttons. */
	public void updateRecordState(boolean recording) {
		updateTrackButtons(recording);
	}

	void refreshStatusViews() {
		updateScaleBar();
		updateNetworkIcon();
	}

	void handleSyncError() {
		refreshLoginStatus(false);
	}

	void applyNaviView() {
		updateCompass();
		layoutMapButtons();
	}

	void onMapPaddingChanged() {
		// The object panel stands in the map view's frame, so its overlay keeps the map's padding;
		// the panel of a mark near the map's top reaches into that padding, under the top bar.
		overlayLayout2.setClipToPadding(false);
		overlayLayout2.setPadding(compassLayout2.getPaddingLeft(), compassLayout2.getPaddingTop(), compassLayout2.getPaddingRight(), compassLayout2.getPaddingBottom());
		layoutMapButtons();
		LayoutPositions.applyAllLayouts();
	}

	void prepareNaviView() {
		if (mapView != null) {
			mapView.enterRotationMode();
		}
	}

	void refreshSatelliteState(boolean changed) {
		if (changed) {
			updateSatelliteIcon();
			applyMapStyle(true);
		}
	}

	void initSideMenu() {
		updateMapButtons();
	}

	void setScreenOrientation(int orientation) {
		if (orientation >= 0) {
			setRequestedOrientation(orientation);
		}
		applyOrientation();
	}

	void updateHistoryMode(boolean on) {
		if (on) {
			updateHistoryBar();
		} else {
			UiHelper.setVisibilityIfChanged(historyLayout, View.GONE);
		}
	}

	void onViewsReady() {
		layoutMapButtons();
		updateZoomButtons();
	}

	/** The generic tap on a map object: its info panel opens at the tapped point, with the objects within a touch's slop there. */
	boolean handleMapTap(int objIndex, int objType, VcMapPoint point, boolean fromTempTree, int screenX, int screenY,
			int pointIndex, long x, long y) {
		VcSrhObjItem[] items = JNIOMapSrv.GetSelectObjItemInTreeByPoint(point.mapx, point.mapy, point.iLevel, point.iMapType,
				(int) (ViewConfiguration.get(this).getScaledTouchSlop() / getTotalScale()));
		mapController.show(objIndex, point, fromTempTree, screenX, screenY, pointIndex, x, y, items);
		return true;
	}

	/** Sets up the message handler, the sensor and command callbacks and the timers of the map. */
	void initMapView() {
		initHandler();
		MessageDispatcher.initHandler();
		initMapCallbacks();
		registerCmdCallbacks(true);
		startTimers();
		ensureNetworkReceiver();
	}

	/** Frees what the map still holds after the views were released. */
	void releaseMapResources() {
		releaseNetworkReceiver();
	}

	/** Shows the 3D controls that the current 3D mode and the settings allow. */
	void applyDisplayModes() {
		showZoomControls(AppSettings.show3dZoomButtons && JNIOMapSrv.Is3DFullMode());
		setZoomButtonsVisible(AppSettings.show3dPanelElev && JNIOMapSrv.Is3DMode());
	}

	/** A map switch asked for while the 3D view was open is made once it has closed. */
	void applyDeferredFlag(int mapType) {
		switchMapType(mapType);
	}

	/** A new map mode makes the drawn tiles stale, so the map is redrawn from scratch. */
	void refreshCacheVersion() {
		if (mapView != null) {
			mapView.invalidateAllTiles();
		}
	}

	// Members that other classes call and no part defines, each built from its callers.

	/** Starts the batch signing at the given step; stopBatchSign ends it. */
	public void startBatchSignStep(int step) {
		inBatchSign = true;
		batchSignStep = step;
	}

	public void stopBatchSign() {
		inBatchSign = false;
		batchSignStep = 0;
	}

	/** Ends following: the map no longer moves with the followed position. */
	public void stopFollow() {
		isFollowMode = false;
		AppSettings.followPending = false;
		// Following my position comes back once the chosen return time has passed (tenths of a
		// second; with none chosen, the 15 s its screen shows).
		followReturnTime = SystemClock.uptimeMillis() + (AppSettings.autoReturnTime > 0 ? AppSettings.autoReturnTime : 150) * 100L;
		updateCompass();
	}

	public void startFollow() {
		isFollowMode = true;
		moveToFollowPosition();
		updateCompass();
	}

	public void updateFollowButton() {
		UiHelper.setVisibilityIfChanged(followPanel, isFollowMode ? View.VISIBLE : View.GONE);
	}

	/** A touch on the map while following ends the follow. */
	public void onMapInteraction() {
		if (isFollowMode) {
			stopFollow();
		}
	}

	/** Starts moving the given object on the map as the pages' own moves do (oFun.moveObjsOnMap). */
	public void startMoveObj(int objId) {
		JNIOMapSrv.SelectObjItemInTree(new int[] { objId }, false, 0);
		if (oFun.locateMapObj(this, objId))
			shiftMapAfterDelay(getMapX(), getMapY());
	}

	/** The eye view follows the level of the main map. */
	public void syncLevelOverlay() {
		if (mapEyeView != null && UiHelper.isVisible(mapEyeView)) {
			mapEyeView.setOrigin(getMapX(), getMapY());
			mapEyeView.refreshView();
		}
	}

	/** Leaves the map track mode. */
	public void cancelMapTrack() {
		AppSettings.mapTrackEnabled = false;
		resetNaviState();
	}

	public void resetPhotoSign() {
		photoSignState = 0;
		photoSignId = 0;
		tmpSignId = 0;
	}

	public void showRouteDetail(int routeObjId) {
		routePanel.loadObject(routeObjId);
	}

	/** Lets the user pick a route point from the favourites (request 6 sets it). */
	public void pickPointFromFavorites(int pointIndex) {
		selectBusRoute(pointIndex);
	}

	/** Locates the user for the given navigation style. */
	public void locateMe(int dirStyle, boolean zoom) {
		startLocation();
		if (zoom) {
			moveToFollowPosition();
		}
	}

	/** The highest map level of the current map type. */
	public int getMaxLevel() {
		return JNIOMapSrv.GetMaxLevel(getMapType());
	}

	public void showToolbar(boolean show) {
		UiHelper.setVisibilityIfChanged(toolbarLayout, show ? View.VISIBLE : View.GONE);
	}

	public void showInfoPanel(boolean show) {
		if (!show) {
			mapController.hide();
		}
	}

	/** Brings the main screen back after a panel closed. */
	public void restoreMainUi() {
		updateViewVisibility();
		layoutMapButtons();
	}

	/** Moves the own position to a navigation fix. */
	public void updateNaviLocation(double lat, double lng, double bearing, double angle) {
		setMePosition(lng, lat, 0, bearing, JNIOCommon.htime(), 0, false, false);
		updateCompass();
	}

	public void reloadMap(int what) {
		reloadAll();
	}

	public void refreshMainUi(Activity source, boolean first) {
		refreshLayout(first);
		relayoutToolbars();
	}

	public void cancelTips() {
		AppSettings.relateProjStarted = false;
	}

	/** Shows the current team's positions again. */
	public void refreshTeam() {
		refreshLoginStatus(true);
		refreshMapView();
	}

	/** Moves the map centre to the given map pixel. */
	public void scrollTo(long x, long y, boolean redraw) {
		if (mapView != null) {
			mapView.setCenter(x, y);
			if (redraw) {
				mapView.invalidateAllTiles();
			}
		}
	}

	public void setMapLayerVisible(boolean visible) {
		AppSettings.useOverlay = visible;
		updateLayerButton();
	}

	public void updateTouchLocation(float x, float y, boolean redraw) {
		touchLocX = x;
		touchLocY = y;
		if (redraw) {
			refreshMapView();
		}
	}

	public void setDesignMode(int mode) {
		designMode = mode;
	}

	public void clearPending(Object unused) {
		clearPendingTarget(true);
	}

	public void updateCustomBtn(boolean show) {
		UiHelper.setVisibilityIfChanged(customButton, show ? View.VISIBLE : View.GONE);
	}

	/** Before an edit the view is turned north-up and the 3D tilt removed. */
	public void resetViewForEdit() {
		resetRotation();
		resetCompass();
	}

	/** The info panel's editor puts the edit bar into a tool state (no map edit mode). */
	public void setToolMode(int mode) {
		AppSettings.toolModeActive = mode != 0;
	}

	/** Opens the coordinate editor for an object. */
	public void editObjCoord(int objId) {
		editObjId = objId;
		Bundle bundle = new Bundle();
		bundle.putInt("objId", objId);
		UiHelper.startActivityForDefaultResult(this, GetLatLngActivity.class, bundle);
	}

	/** Switches between the satellite and the plain map. */
	public void toggleMapMode() {
		switchMapType(-1);
	}

	public void hideOverlay() {
		UiHelper.setVisibilityIfChanged(overlayLayout, View.GONE);
	}

	public void exitToolMode() {
		setToolMode(0);
		setStateFlags(0xFFFF);
	}

	public void stopOperation() {
		closeMapDialogs(false);
	}

	/** Stops the track recording. */
	public void stopTrack() {
		JNIOMapSrv.SetRecordTrackFlag(0);
		updateRecordState(false);
	}

	/** Returns to a saved view mode and level. */
	public void restoreView(int mode, int level, boolean redraw) {
		switch3DMode(mode);
		setMapZoom(level, true);
		if (redraw) {
			refreshMapView();
		}
	}

	public void showCompassView(boolean show) {
		UiHelper.setVisibilityIfChanged(compassLayout, show ? View.VISIBLE : View.GONE);
	}

	public void hideCompassView() {
		showCompassView(false);
	}

	public void setToolbarCollapsed(boolean collapsed) {
		UiHelper.setVisibilityIfChanged(toolbarLayout2, collapsed ? View.GONE : View.VISIBLE);
	}

	public void setShowCoordPanel(boolean show) {
		UiHelper.setVisibilityIfChanged(coordText, show ? View.VISIBLE : View.GONE);
	}

	public void setShowRulerPanel(boolean show) {
		UiHelper.setVisibilityIfChanged(scaleTextView, show ? View.VISIBLE : View.GONE);
	}

	public void stopRotateRing() {
		resetRotation();
	}

	/** Opens the downloaded package in the system installer. */
	public void installApk(String apkName) {
		File file = new File(appDir, apkName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(DataUtils.getFileUri(this, file, true), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	/** A new grid scale is drawn at once. */
	public void applyGridScale(int scale, boolean redraw) {
		if (redraw) {
			refreshMapView();
		}
	}

	public void setAllBaseMaps(boolean all) {
		setAllMaps = all;
	}

	public void loadAllBaseMaps() {
		if (mapView != null) {
			mapView.invalidateAllTiles();
		}
	}

	public void setMapRefresh(boolean refresh) {
		mapRefreshPaused = !refresh;
	}

	/** No published-data filter is applied to the area queries. */
	public int getPubFlag() {
		return 0;
	}

	/** Runs a search for a history entry. */
	public void searchHistoryText(String text, boolean now) {
		doSearchQuery(text);
	}

	/** Restarts the app: the process ends and the launcher activity starts it again. */
	public void restartApp(boolean now) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		exitProgram();
	}

	public void switchPage(int page) {
		setStateFlags(page);
	}

	/** Clears the city area drawn for a purchase and redraws the map. */
	public void resetCityAreaShape() {
		clearTmpObjects();
		refreshMapView();
	}
}
