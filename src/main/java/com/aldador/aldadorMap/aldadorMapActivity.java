package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;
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

import androidx.activity.u_2;
import com.aldador.aldadorLib.AnimationImageView;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.Wheel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener, DialogHandler,
		IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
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

	LinearLayout bottomBarLayout;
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
	private u_2 activityCallback;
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
	long lastActionTime;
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
	public long lastRefreshTime = 0L;
	public boolean bAutoLogin = false;
	public int currentLevel = 0;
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
	int[] colorRgb = { 0, 0, 0 };
	boolean isZooming = false;
	boolean isPanning = false;
	boolean isRotating = false;
	String gpsSourceName = "";
	LinearLayout rootLayout;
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
	PendingStartHandler pendingStartHandler;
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
	LinearLayout measurePanel;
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
	public Handler uiHandler;
	Timer refreshTimer;
	private float compassScale = 1.0F;
	private float rotationOffset = 0.0F;
	MapToolPanel mapToolPanel;
	public SvSearchRoute routeSearch;
	public NaviInfoPanel naviInfoPanel;
	public RoutePanel routePanel;
	public TrackPlayerPanel trackPlayerPanel;
	public BottomBar bottomToolBar;
	public GraphToolMenu graphToolMenu;
	public DesignButtonBar designButtonBar;
	public ImagePreviewHolder imagePreviewHolder;
	public ObjectInfoPanel mapController;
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
		// background.
		if (timerTickCount % 4 == 0) {
			requestRefresh();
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
	final Timer2.TimerListener autoBakTimerListener = sender -> updateAutoBakStatus();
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
	int mapMode = OpenLinkHelper.EN_OV_MAP_RLT_THEME;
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
			glSurfaceView.tiltBy(dAngle, true);
		} else if (v == rotateLeftIcon || v == rotateRightIcon) {
			dAngle = v == rotateLeftIcon ? -5 : 5;
			glSurfaceView.rotateBy(dAngle, true);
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
		if (JNIOMapSrv.IsShowSun()) {
			bottomButton.setVisibility(View.GONE);
			strokeLabel.setVisibility(View.GONE);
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

}
