package com.aldador.aldadorMap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static state of the running app and the user's settings.
 * <p>
 * A setting that a setter changes is kept in the app's default SharedPreferences under the
 * field's name, so a value set on one screen is read back on another and after a restart. The
 * stored values are read when the first call that hands in a Context arrives (the application's
 * onCreate makes one before any screen opens); until then every field holds the default given
 * here. The other fields are state of the running app and start at the value given here or at
 * Java's default.
 */
public class AppSettings {
	private static final int GPS_WND_COLOR = 0x000000;
	private static final int GPS_WND_OPACITY = 50;
	private static final int GPS_WND_FONT_COLOR = 0xFFFFFF;
	private static final int GPS_WND_FONT_SIZE = 14;

	// The device and the installed app, read with the first Context
	public static boolean isPad;
	public static boolean isPhone = true;
	public static int densityLevel = 1;
	public static int counterK = 1;
	public static int density = 1;
	public static int scale = 1;
	public static int imgSize = 1;
	public static int screenDpi;
	public static int versionCode;
	public static String versionName = "";

	private static Context sContext;
	private static SharedPreferences sPrefs;

	/** The default preferences; the first call also reads the device and the stored settings. */
	static SharedPreferences prefs(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A process has one Application; a new one (as each test has) brings its own stored settings.
		if (sPrefs == null || sContext != app) {
			sContext = app;
			sPrefs = PreferenceManager.getDefaultSharedPreferences(sContext);
			readDevice(sContext);
			loadAll(sPrefs);
		}
		return sPrefs;
	}

	/**
	 * A pad has a large or extra large screen. The density level is the whole part of the display
	 * density, at least 1.
	 */
	private static void readDevice(Context context) {
		Configuration config = context.getResources().getConfiguration();
		isPad = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isPhone = !isPad;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenDpi = metrics.densityDpi;
		densityLevel = Math.max(1, (int) metrics.density);
		counterK = densityLevel;
		density = densityLevel;
		scale = densityLevel;
		imgSize = densityLevel;
		// The map view draws, and the scale bar spans, each map pixel at this many screen pixels.
		MapGlobals.pixelScale = densityLevel;
		MapState.densityScale = densityLevel;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
		}
	}

	static void save(String key, boolean v) { if (sPrefs != null) sPrefs.edit().putBoolean(key, v).apply(); }
	static void save(String key, int v) { if (sPrefs != null) sPrefs.edit().putInt(key, v).apply(); }
	static void save(String key, long v) { if (sPrefs != null) sPrefs.edit().putLong(key, v).apply(); }
	static void save(String key, double v) { save(key, Double.doubleToRawLongBits(v)); }
	static void save(String key, String v) { if (sPrefs != null) sPrefs.edit().putString(key, v).apply(); }

	// Main screen buttons and panels. The interface screens name several of these under other
	// setter names; each of those names sets the one field below.
	public static boolean showZoomButton = true;
	public static boolean showLocateBtn = true;
	public static boolean showScaleBar = true;
	public static boolean showCompass = true;
	public static boolean showExternalDeviceButton = false;
	public static boolean showFullscreenButton = !isPad;
	public static boolean showTextLabelButton = false;
	public static boolean showMapSelectButton = true;
	public static boolean showRecordTagButton = false;
	public static boolean showLayerSwitchButton = true;
	public static boolean showGpsInfoWindow = true;
	public static boolean showLocationSettingsButton = true;
	public static boolean showPhotoTagButton = false;
	public static boolean showFavoriteButton = false;
	public static boolean show3DButton = true;
	public static boolean show3DCompassButton = false;
	public static boolean showCompassButton = false;
	public static boolean showClearTempButton = false;
	public static boolean showDestLineNavButton = false;
	public static boolean showMainToolbar = true;
	public static boolean designToolbarOn = false;
	public static boolean showMapAnimationButton = false;
	public static boolean showQuickSwitchMapButton = true;
	public static boolean hideMainToolbarLocateButton = false;
	public static boolean hideTopToolbarInFullscreen = false;
	public static boolean hideStatusBarInFullscreen = false;
	public static boolean show3dPanelElev = false;
	public static boolean showRotatePanel = false;
	public static boolean twoDRotateLock = false;
	public static boolean rotateLock = false;
	public static boolean pinchZoomLock = false;
	public static boolean mapNoRotate = false;
	public static int toolbarMode = 0;
	public static int uiScalePercent = isPad ? 160 : 100;
	public static int toolbarAlpha = 50;
	public static int buttonAlpha = 50;
	public static int toolbarColorIndex = 2;
	public static int buttonColorIndex = 2;
	// The button scale under the name the button switch screen uses: the same setting as uiScalePercent.
	public static int zoomScalePercent = uiScalePercent;
	public static int showScreenCenterCross = 0;
	public static int myLocWndHideFlags = 0;
	public static int topToolbarMargin = 0;
	public static int bottomToolbarMargin = 0;
	public static int designToolbarMode = 0;
	public static int designToolbarGap = 0;

	public static void setShowZoomButton(boolean v) { showZoomButton = v; save("showZoomButton", showZoomButton); }
	public static void setShowZoomButtons(boolean v) { showZoomButton = v; save("showZoomButton", showZoomButton); }
	public static void setZoomBtnsShown(boolean v) { showZoomButton = v; save("showZoomButton", showZoomButton); }
	public static void setShowLocateButton(boolean v) { showLocateBtn = v; save("showLocateBtn", showLocateBtn); }
	public static void setShowScaleBar(boolean v) { showScaleBar = v; save("showScaleBar", showScaleBar); }
	public static void setMeasuringScaleShown(boolean v) { showScaleBar = v; save("showScaleBar", showScaleBar); }
	public static void setShowCompass(boolean v) { showCompass = v; save("showCompass", showCompass); }
	public static void setShowPeripheralButton(boolean v) { showExternalDeviceButton = v; save("showExternalDeviceButton", showExternalDeviceButton); }
	public static void setShowExternalDeviceButton(boolean v) { showExternalDeviceButton = v; save("showExternalDeviceButton", showExternalDeviceButton); }
	public static void setShowExtDevButton(boolean v) { showExternalDeviceButton = v; save("showExternalDeviceButton", showExternalDeviceButton); }
	public static void setExtDevBtnShown(boolean v) { showExternalDeviceButton = v; save("showExternalDeviceButton", showExternalDeviceButton); }
	public static void setShowFullScreenButton(boolean v) { showFullscreenButton = v; save("showFullscreenButton", showFullscreenButton); }
	public static void setShowFullscreenButton(boolean v) { showFullscreenButton = v; save("showFullscreenButton", showFullscreenButton); }
	public static void setFullScreenBtnShown(boolean v) { showFullscreenButton = v; save("showFullscreenButton", showFullscreenButton); }
	public static void setShowTextTagButton(boolean v) { showTextLabelButton = v; save("showTextLabelButton", showTextLabelButton); }
	public static void setShowTextLabelButton(boolean v) { showTextLabelButton = v; save("showTextLabelButton", showTextLabelButton); }
	public static void setTxtSignBtnShown(boolean v) { showTextLabelButton = v; save("showTextLabelButton", showTextLabelButton); }
	public static void setShowMapSwitchButton(boolean v) { showMapSelectButton = v; save("showMapSelectButton", showMapSelectButton); }
	public static void setShowMapSelectButton(boolean v) { showMapSelectButton = v; save("showMapSelectButton", showMapSelectButton); }
	public static void setMapTypeBtnShown(boolean v) { showMapSelectButton = v; save("showMapSelectButton", showMapSelectButton); }
	public static void setShowRecordTagButton(boolean v) { showRecordTagButton = v; save("showRecordTagButton", showRecordTagButton); }
	public static void setSignRecordBtnShown(boolean v) { showRecordTagButton = v; save("showRecordTagButton", showRecordTagButton); }
	public static void setShowOverlaySwitchButton(boolean v) { showLayerSwitchButton = v; save("showLayerSwitchButton", showLayerSwitchButton); }
	public static void setShowLayerSwitchButton(boolean v) { showLayerSwitchButton = v; save("showLayerSwitchButton", showLayerSwitchButton); }
	public static void setShowGpsInfoWindow(boolean v) { showGpsInfoWindow = v; save("showGpsInfoWindow", showGpsInfoWindow); }
	public static void setGpsInfoRightShown(boolean v) { showGpsInfoWindow = v; save("showGpsInfoWindow", showGpsInfoWindow); }
	public static void setShowGpsSettingButton(boolean v) { showLocationSettingsButton = v; save("showLocationSettingsButton", showLocationSettingsButton); }
	public static void setShowLocationSettingsButton(boolean v) { showLocationSettingsButton = v; save("showLocationSettingsButton", showLocationSettingsButton); }
	public static void setShowPhotoTagButton(boolean v) { showPhotoTagButton = v; save("showPhotoTagButton", showPhotoTagButton); }
	public static void setSignPhotoBtnShown(boolean v) { showPhotoTagButton = v; save("showPhotoTagButton", showPhotoTagButton); }
	public static void setShowQuickFavoriteButton(boolean v) { showFavoriteButton = v; save("showFavoriteButton", showFavoriteButton); }
	public static void setShowFavoriteButton(boolean v) { showFavoriteButton = v; save("showFavoriteButton", showFavoriteButton); }
	public static void setQuickFavoriteBtnShown(boolean v) { showFavoriteButton = v; save("showFavoriteButton", showFavoriteButton); }
	public static void setShow3dButton(boolean v) { show3DButton = v; save("show3DButton", show3DButton); }
	public static void setShow3DButton(boolean v) { show3DButton = v; save("show3DButton", show3DButton); }
	public static void set3dMapBtnShown(boolean v) { show3DButton = v; save("show3DButton", show3DButton); }
	public static void setShow3DCompassButton(boolean v) { show3DCompassButton = v; save("show3DCompassButton", show3DCompassButton); }
	public static void set3dCompassBtnShown(boolean v) { show3DCompassButton = v; save("show3DCompassButton", show3DCompassButton); }
	public static void setShowCompassButton(boolean v) { showCompassButton = v; save("showCompassButton", showCompassButton); }
	public static void setShowClearTempButton(boolean v) { showClearTempButton = v; save("showClearTempButton", showClearTempButton); }
	public static void setClearObjBtnShown(boolean v) { showClearTempButton = v; save("showClearTempButton", showClearTempButton); }
	public static void setShowDestNavButton(boolean v) { showDestLineNavButton = v; save("showDestLineNavButton", showDestLineNavButton); }
	public static void setShowDirectNavButton(boolean v) { showDestLineNavButton = v; save("showDestLineNavButton", showDestLineNavButton); }
	public static void setShowDestLineNavButton(boolean v) { showDestLineNavButton = v; save("showDestLineNavButton", showDestLineNavButton); }
	public static void setDestLineNavBtnShown(boolean v) { showDestLineNavButton = v; save("showDestLineNavButton", showDestLineNavButton); }
	public static void setShowToolbar(boolean v) { showMainToolbar = v; save("showMainToolbar", showMainToolbar); }
	public static void setShowDesignToolbar(boolean v) { designToolbarOn = v; save("designToolbarOn", designToolbarOn); }
	public static void setDesignToolbarShown(boolean v) { designToolbarOn = v; save("designToolbarOn", designToolbarOn); }
	public static void setDesignToolbarOn(boolean v) { designToolbarOn = v; save("designToolbarOn", designToolbarOn); }
	public static void setShowAnimRecordButton(boolean v) { showMapAnimationButton = v; save("showMapAnimationButton", showMapAnimationButton); }
	public static void setShowMapAnimationButton(boolean v) { showMapAnimationButton = v; save("showMapAnimationButton", showMapAnimationButton); }
	public static void setRecordScreenShown(boolean v) { showMapAnimationButton = v; save("showMapAnimationButton", showMapAnimationButton); }
	public static void setQuickMapSwitchEnabled(boolean v) { showQuickSwitchMapButton = v; save("showQuickSwitchMapButton", showQuickSwitchMapButton); }
	public static void setQuickMapSwitchShown(boolean v) { showQuickSwitchMapButton = v; save("showQuickSwitchMapButton", showQuickSwitchMapButton); }
	public static void setShowQuickSwitchMapButton(boolean v) { showQuickSwitchMapButton = v; save("showQuickSwitchMapButton", showQuickSwitchMapButton); }
	public static void setShowMyLocButton(boolean v) { hideMainToolbarLocateButton = !v; save("hideMainToolbarLocateButton", hideMainToolbarLocateButton); }
	public static void setHideMainToolbarLocateButton(boolean v) { hideMainToolbarLocateButton = v; save("hideMainToolbarLocateButton", hideMainToolbarLocateButton); }
	public static void setHideTopToolbarInFullscreen(boolean v) { hideTopToolbarInFullscreen = v; save("hideTopToolbarInFullscreen", hideTopToolbarInFullscreen); }
	public static void setHideStatusBarInFullscreen(boolean v) { hideStatusBarInFullscreen = v; save("hideStatusBarInFullscreen", hideStatusBarInFullscreen); }
	public static void setElevationPanelFlag(boolean v) { show3dPanelElev = v; save("show3dPanelElev", show3dPanelElev); }
	public static void set3dEditPanelShown(boolean v) { show3dPanelElev = v; save("show3dPanelElev", show3dPanelElev); }
	public static void setRotatePanelFlag(boolean v) { showRotatePanel = v; save("showRotatePanel", showRotatePanel); }
	public static void setLockMapRotation(boolean v) { twoDRotateLock = v; save("twoDRotateLock", twoDRotateLock); }
	public static void setRotateLock(boolean v) { rotateLock = v; save("rotateLock", rotateLock); }
	public static void setPinchZoomLock(boolean v) { pinchZoomLock = v; save("pinchZoomLock", pinchZoomLock); }
	public static void setMapNoRotate(boolean v) { mapNoRotate = v; save("mapNoRotate", mapNoRotate); }
	public static void setToolbarStyle(int v) { toolbarMode = v; save("toolbarMode", toolbarMode); }
	public static void setButtonSizePercent(int v) { uiScalePercent = v; zoomScalePercent = v; save("uiScalePercent", uiScalePercent); }
	public static void setToolbarTransparency(int v) { toolbarAlpha = v; save("toolbarAlpha", toolbarAlpha); }
	public static void saveToolbarAlpha(int v) { toolbarAlpha = v; save("toolbarAlpha", toolbarAlpha); }
	public static void setButtonTransparency(int v) { buttonAlpha = v; save("buttonAlpha", buttonAlpha); }
	public static void saveButtonAlpha(int v) { buttonAlpha = v; save("buttonAlpha", buttonAlpha); }
	public static void setToolbarColorMode(int v) { toolbarColorIndex = v; save("toolbarColorIndex", toolbarColorIndex); }
	public static void saveToolbarColor(int v) { toolbarColorIndex = v; save("toolbarColorIndex", toolbarColorIndex); }
	public static void setButtonColorMode(int v) { buttonColorIndex = v; save("buttonColorIndex", buttonColorIndex); }
	public static void saveButtonColor(int v) { buttonColorIndex = v; save("buttonColorIndex", buttonColorIndex); }
	public static void setZoomScalePercent(int v) { setButtonSizePercent(v); }
	public static void setScreenCenterCrossMode(int v) { showScreenCenterCross = v; save("showScreenCenterCross", showScreenCenterCross); }
	public static void setShowCenterCross(boolean v) { showScreenCenterCross = v ? 1 : 0; save("showScreenCenterCross", showScreenCenterCross); }
	public static void setMyLocWndHideFlags(int v) { myLocWndHideFlags = v; save("myLocWndHideFlags", myLocWndHideFlags); }
	public static void setLandscapeWindowWidth(int v) { topToolbarMargin = v; save("topToolbarMargin", topToolbarMargin); }
	public static void setPortraitWindowHeight(int v) { bottomToolbarMargin = v; save("bottomToolbarMargin", bottomToolbarMargin); }
	public static void setDesignToolbarMode(int v) { designToolbarMode = v; save("designToolbarMode", designToolbarMode); }
	public static void setDesignToolbarGap(int v) { designToolbarGap = v; save("designToolbarGap", designToolbarGap); }
	public static void setCustomBtnBarShown(boolean v) { save("customBtnBarShown", v); }
	public static void setShowGrid(boolean v) { save("showGrid", v); }

	// Photo watermark
	public static boolean titleOn = false;
	public static boolean titleUnderlineOn = false;
	public static boolean tagNameOn = false;
	public static boolean userNameOn = false;
	public static boolean machineCodeOn = false;
	public static boolean timeEnabled = false;
	public static boolean dateOn = true;
	public static boolean timeOn = true;
	public static boolean weekdayOn = false;
	public static boolean latLonOn = false;
	public static boolean planeCoordOn = false;
	public static boolean addressOn = false;
	public static boolean remarkOn = false;
	public static boolean watermarkImageOn = false;
	public static boolean qrCodeOn = false;
	public static boolean objectOn = false;
	public static boolean autoAreaOn = false;
	public static boolean altitudeOn = false;
	public static boolean headingOn = false;
	public static boolean customItemOn = false;
	public static boolean editPopupOn = false;
	public static boolean watermarkAtTop = false;
	public static String titleText = "";
	public static String noteText = "";
	public static String customItem1 = "";
	public static String customItem2 = "";
	public static String customItem3 = "";
	public static String customItem4 = "";
	public static String customItem5 = "";
	public static int titleFontColor = 0xFFFFFFFF;
	public static int titleBgColor = 0xFF000000;
	public static int titleBgOpacity = 50;
	public static int titleFontScale = 100;
	public static int watermarkFontColor = 0xFFFFFFFF;
	public static int watermarkBgColor = 0xFF000000;
	public static int watermarkBgOpacity = 50;
	public static int watermarkFontScale = 100;
	public static int imageWidth = 0;
	public static int imageHeight = 0;

	public static void setTitleOn(boolean v) { titleOn = v; save("titleOn", titleOn); }
	public static void setTitleUnderlineOn(boolean v) { titleUnderlineOn = v; save("titleUnderlineOn", titleUnderlineOn); }
	public static void setTagNameOn(boolean v) { tagNameOn = v; save("tagNameOn", tagNameOn); }
	public static void setUserNameOn(boolean v) { userNameOn = v; save("userNameOn", userNameOn); }
	public static void setMachineCodeOn(boolean v) { machineCodeOn = v; save("machineCodeOn", machineCodeOn); }
	public static void setTimeEnabled(boolean v) { timeEnabled = v; save("timeEnabled", timeEnabled); }
	public static void setDateOn(boolean v) { dateOn = v; save("dateOn", dateOn); }
	public static void setTimeOn(boolean v) { timeOn = v; save("timeOn", timeOn); }
	public static void setWeekdayOn(boolean v) { weekdayOn = v; save("weekdayOn", weekdayOn); }
	public static void setLatLonOn(boolean v) { latLonOn = v; save("latLonOn", latLonOn); }
	public static void setPlaneCoordOn(boolean v) { planeCoordOn = v; save("planeCoordOn", planeCoordOn); }
	public static void setAddressOn(boolean v) { addressOn = v; save("addressOn", addressOn); }
	public static void setRemarkOn(boolean v) { remarkOn = v; save("remarkOn", remarkOn); }
	public static void setWatermarkImageOn(boolean v) { watermarkImageOn = v; save("watermarkImageOn", watermarkImageOn); }
	public static void setQrCodeOn(boolean v) { qrCodeOn = v; save("qrCodeOn", qrCodeOn); }
	public static void setObjectOn(boolean v) { objectOn = v; save("objectOn", objectOn); }
	public static void setAutoAreaOn(boolean v) { autoAreaOn = v; save("autoAreaOn", autoAreaOn); }
	public static void setAltitudeOn(boolean v) { altitudeOn = v; save("altitudeOn", altitudeOn); }
	public static void setHeadingOn(boolean v) { headingOn = v; save("headingOn", headingOn); }
	public static void setCustomItemOn(boolean v) { customItemOn = v; save("customItemOn", customItemOn); }
	public static void setEditPopupOn(boolean v) { editPopupOn = v; save("editPopupOn", editPopupOn); }
	public static void setWatermarkAtTop(boolean v) { watermarkAtTop = v; save("watermarkAtTop", watermarkAtTop); }
	public static void setTitleText(String v) { titleText = v; save("titleText", titleText); }
	public static void setInfo1(String v) { titleText = v; save("titleText", titleText); }
	public static void setNoteText(String v) { noteText = v; save("noteText", noteText); }
	public static void setRemarkText(String v) { noteText = v; save("noteText", noteText); }
	public static void setInfo2(String v) { noteText = v; save("noteText", noteText); }
	public static void setCustomItem1(String v) { customItem1 = v; save("customItem1", customItem1); }
	public static void setCustomItem2(String v) { customItem2 = v; save("customItem2", customItem2); }
	public static void setCustomItem3(String v) { customItem3 = v; save("customItem3", customItem3); }
	public static void setCustomItem4(String v) { customItem4 = v; save("customItem4", customItem4); }
	public static void setCustomItem5(String v) { customItem5 = v; save("customItem5", customItem5); }
	public static void setEntry1(String v) { customItem1 = v; save("customItem1", customItem1); }
	public static void setEntry2(String v) { customItem2 = v; save("customItem2", customItem2); }
	public static void setEntry3(String v) { customItem3 = v; save("customItem3", customItem3); }
	public static void setEntry4(String v) { customItem4 = v; save("customItem4", customItem4); }
	public static void setEntry5(String v) { customItem5 = v; save("customItem5", customItem5); }
	public static void setTitleFontColor(int v) { titleFontColor = v; save("titleFontColor", titleFontColor); }
	public static void setTitleBgColor(int v) { titleBgColor = v; save("titleBgColor", titleBgColor); }
	public static void setTitleBgOpacity(int v) { titleBgOpacity = v; save("titleBgOpacity", titleBgOpacity); }
	public static void setTitleFontScale(int v) { titleFontScale = v; save("titleFontScale", titleFontScale); }
	public static void setWatermarkFontColor(int v) { watermarkFontColor = v; save("watermarkFontColor", watermarkFontColor); }
	public static void setWatermarkBgColor(int v) { watermarkBgColor = v; save("watermarkBgColor", watermarkBgColor); }
	public static void setWatermarkBgOpacity(int v) { watermarkBgOpacity = v; save("watermarkBgOpacity", watermarkBgOpacity); }
	public static void setWatermarkFontScale(int v) { watermarkFontScale = v; save("watermarkFontScale", watermarkFontScale); }
	public static void setImageWidth(int v) { imageWidth = v; save("imageWidth", imageWidth); }
	public static void setImageHeight(int v) { imageHeight = v; save("imageHeight", imageHeight); }

	// Camera and album
	public static boolean cameraPreviewWaterInfo = false;
	public static boolean tagNameByAddress = false;
	public static boolean tagNameByShape = false;
	public static boolean attaNameByTagName = false;
	public static boolean nameEditPopup = false;
	public static boolean quickSinglePhoto = false;
	public static int videoQuality = 0;
	public static int tagPosition = 0;
	public static int previewWidth = 0;
	public static int previewHeight = 0;

	public static void setCameraPreviewWaterInfo(boolean v) { cameraPreviewWaterInfo = v; save("cameraPreviewWaterInfo", cameraPreviewWaterInfo); }
	public static void setTagNameByAddress(boolean v) { tagNameByAddress = v; save("tagNameByAddress", tagNameByAddress); }
	public static void setTagNameByShape(boolean v) { tagNameByShape = v; save("tagNameByShape", tagNameByShape); }
	public static void setAttaNameByTagName(boolean v) { attaNameByTagName = v; save("attaNameByTagName", attaNameByTagName); }
	public static void setNameEditPopup(boolean v) { nameEditPopup = v; save("nameEditPopup", nameEditPopup); }
	public static void setQuickSinglePhoto(boolean v) { quickSinglePhoto = v; save("quickSinglePhoto", quickSinglePhoto); }
	public static void setVideoQuality(int v) { videoQuality = v; save("videoQuality", videoQuality); }
	public static void setTagPosition(int v) { tagPosition = v; save("tagPosition", tagPosition); }
	public static void setPreviewWidth(int v) { previewWidth = v; save("previewWidth", previewWidth); }
	public static void setPreviewHeight(int v) { previewHeight = v; save("previewHeight", previewHeight); }

	// Location, GPS window and background running
	public static boolean locationEnabled = true;
	public static int locationMode = 0;
	public static int backgroundMode = 0;
	public static boolean bgLocationEnabled = false;
	public static boolean keepOnlineInBackground = false;
	public static int gpsWndFlags = 0;
	public static boolean showGpsWnd = true;
	public static boolean gpsInfoSplit = false;
	public static boolean gpsInfoSplitPortrait = false;
	public static int gpsInfoCount1 = 0;
	public static int gpsInfoCount2 = 0;
	public static int gpsWndColor = GPS_WND_COLOR;
	public static int gpsWndOpacity = GPS_WND_OPACITY;
	public static int gpsWndFontColor = GPS_WND_FONT_COLOR;
	public static int gpsWndFontSize = GPS_WND_FONT_SIZE;
	public static int sensorSensitivity = 0;
	public static int autoReturnTime = 0;
	public static boolean followMyPos = false;
	public static boolean offRouteAutoSearch = false;
	public static boolean autoTrackOnNavi = false;
	public static int navMode = 0;
	public static int routeCenterPos = 0;
	public static int trackGroupId = 0;
	public static int lastGroupId = 0;
	public static String lastBtAddress = null;
	public static String homeLabel = "";

	public static void setLocationEnabled(boolean v) { locationEnabled = v; save("locationEnabled", locationEnabled); }
	public static void setLocationMode(int v) { locationMode = v; save("locationMode", locationMode); }
	public static void setBackgroundMode(int v) { backgroundMode = v; save("backgroundMode", backgroundMode); }
	public static void setBackgroundTracking(boolean v) { bgLocationEnabled = v; save("bgLocationEnabled", bgLocationEnabled); }
	public static void setKeepOnlineInBackground(boolean v) { keepOnlineInBackground = v; save("keepOnlineInBackground", keepOnlineInBackground); }
	public static void setGpsWndFlags(int v) { gpsWndFlags = v; save("gpsWndFlags", gpsWndFlags); }
	public static void setShowGpsWnd(boolean v) { showGpsWnd = v; save("showGpsWnd", showGpsWnd); }
	public static void setGpsInfoSplit(boolean v) { gpsInfoSplit = v; save("gpsInfoSplit", gpsInfoSplit); }
	public static void setGpsInfoSplitPortrait(boolean v) { gpsInfoSplitPortrait = v; save("gpsInfoSplitPortrait", gpsInfoSplitPortrait); }
	public static void setGpsInfoCount1(int v) { gpsInfoCount1 = v; save("gpsInfoCount1", gpsInfoCount1); }
	public static void setGpsInfoCount2(int v) { gpsInfoCount2 = v; save("gpsInfoCount2", gpsInfoCount2); }
	// The shake screen stores its shake action (shakeMode) under this name.
	public static void setSensorSensitivity(int v) { shakeMode = v; save("shakeMode", shakeMode); }
	public static void setAutoReturnTime(int v) { autoReturnTime = v; save("autoReturnTime", autoReturnTime); }
	public static void setFollowMyPos(boolean v) { followMyPos = v; save("followMyPos", followMyPos); }
	public static void setOffRouteAutoSearch(boolean v) { offRouteAutoSearch = v; save("offRouteAutoSearch", offRouteAutoSearch); }
	public static void setAutoTrack(boolean v) { autoTrackOnNavi = v; save("autoTrackOnNavi", autoTrackOnNavi); }
	public static void setNavMode(int v) { navMode = v; save("navMode", navMode); }
	public static void setRouteCenterPos(int v) { routeCenterPos = v; save("routeCenterPos", routeCenterPos); }
	public static void setTrackGroupId(int v) { trackGroupId = v; save("trackGroupId", trackGroupId); }
	public static void saveRecordGroup(int v) { trackGroupId = v; save("trackGroupId", trackGroupId); }
	public static void setLastGroupId(int v) { lastGroupId = v; save("lastGroupId", lastGroupId); }
	public static void setLastBtAddr(String v) { lastBtAddress = v; save("lastBtAddress", lastBtAddress); }
	public static void setHomeAddress(String v) { homeLabel = v; save("homeLabel", homeLabel); }
	public static void setFilterEnabled(boolean v) { save("filterEnabled", v); }
	public static int precisionMode = 0;
	public static void setPrecisionMode(int v) { precisionMode = v; save("precisionMode", precisionMode); }
	public static boolean highAccuracyLocation = false;

	// Permission prompts: each flag records that the user refused once, so the next refusal shows the tip
	public static boolean showLocationTip = false;
	public static boolean showStorageTip = false;
	public static boolean showAudioTip = false;
	public static boolean showBluetoothTip = false;
	public static boolean showRationale = false;
	public static boolean showPermissionHint = false;
	public static boolean locationPermAsked = false;
	public static boolean bleScanPermAsked = false;
	public static boolean recordPermissionDenied = false;
	public static boolean needStorageRationale = false;
	public static boolean needMediaRationale = false;
	public static boolean showStorageRationale = false;
	public static boolean showMediaRationale = false;
	public static boolean showPhotoPermissionHint = false;
	public static boolean rationaleEnabled = false;
	public static boolean storageRationaleShown = false;
	public static boolean storagePermissionDenied = false;
	public static boolean mediaLocationPermissionDenied = false;
	public static boolean neverUseReadWrite = false;
	public static boolean neverUseReadMediaImages = false;

	public static void setLocationWarned(boolean v) { showLocationTip = v; save("showLocationTip", showLocationTip); }
	public static void setStorageDenied(boolean v) { showStorageTip = v; save("showStorageTip", showStorageTip); }
	public static void setAudioDenied(boolean v) { showAudioTip = v; save("showAudioTip", showAudioTip); }
	public static void setPermissionPromptShown(boolean v) { showAudioTip = v; save("showAudioTip", showAudioTip); }
	public static void setBluetoothDenied(boolean v) { showBluetoothTip = v; save("showBluetoothTip", showBluetoothTip); }
	public static void setRationaleShown(boolean v) { showRationale = v; save("showRationale", showRationale); }
	public static void setShowPermissionHint(boolean v) { showPermissionHint = v; save("showPermissionHint", showPermissionHint); }
	public static void setLocationPermAsked(boolean v) { locationPermAsked = v; save("locationPermAsked", locationPermAsked); }
	public static void setBleScanPermAsked(boolean v) { bleScanPermAsked = v; save("bleScanPermAsked", bleScanPermAsked); }
	public static void setRecordPermissionDenied(boolean v) { recordPermissionDenied = v; save("recordPermissionDenied", recordPermissionDenied); }
	public static void setStorageRationaleShown(boolean v) { needStorageRationale = v; save("needStorageRationale", needStorageRationale); }
	public static void setMediaRationaleShown(boolean v) { needMediaRationale = v; save("needMediaRationale", needMediaRationale); }
	public static void setStorageRequested(boolean v) { showStorageRationale = v; save("showStorageRationale", showStorageRationale); }
	public static void setMediaRequested(boolean v) { showMediaRationale = v; save("showMediaRationale", showMediaRationale); }
	public static void setPhotoPermissionRequested(boolean v) { showPhotoPermissionHint = v; save("showPhotoPermissionHint", showPhotoPermissionHint); }
	public static void setDenyPermanently(boolean v) { rationaleEnabled = v; save("rationaleEnabled", rationaleEnabled); }
	public static void setStorageRationale(boolean v) { storageRationaleShown = v; save("storageRationaleShown", storageRationaleShown); }
	public static void setStoragePermissionDenied(boolean v) { storagePermissionDenied = v; save("storagePermissionDenied", storagePermissionDenied); }
	public static void setMediaLocationPermissionDenied(boolean v) { mediaLocationPermissionDenied = v; save("mediaLocationPermissionDenied", mediaLocationPermissionDenied); }
	public static void markStoragePermissionAsked(boolean v) { neverUseReadWrite = v; save("neverUseReadWrite", neverUseReadWrite); }
	public static void markMediaPermissionAsked(boolean v) { neverUseReadMediaImages = v; save("neverUseReadMediaImages", neverUseReadMediaImages); }
	public static void setCameraRationaleShown(boolean v) { save("cameraRationaleShown", v); }

	// General settings screens
	public static boolean keepScreenOn = false;
	public static boolean longPressAddTag = false;
	public static boolean tapFullscreen = false;
	public static boolean doubleTapLogoRefresh = false;
	public static boolean tabletSmallWindow = false;
	public static boolean smallWindowRight = false;
	public static int mainTabMode = 0;
	public static int snapStrength = 0;
	public static int themeMode = 0;
	public static boolean newMessageEnabled = true;
	public static boolean vibrateEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean networkPopupHidden = false;
	public static boolean webApiEnabled = false;
	public static boolean customFloatEnabled = false;
	public static boolean webFloatEnabled = false;
	public static int webFloatDisplayMode = 0;
	public static boolean bluetoothKeyEnabled = false;
	public static int signAlertLeftIcon = 0;
	public static int signAlertRightIcon = 0;
	public static int defaultKeyIndex1 = 0;
	public static int defaultKeyIndex2 = 0;
	public static int defaultKeyIndex3 = 0;
	public static int defaultKeyIndex4 = 0;
	public static int defaultKeyIndex5 = 0;
	public static int defaultKeyIndex6 = 0;
	public static int defaultKeyIndex7 = 0;
	public static int defaultKeyIndex8 = 0;
	public static int defaultKeyIndex9 = 0;
	public static int defaultKeyIndex10 = 0;
	public static boolean showHidden = false;
	public static boolean showCreateTime = false;
	public static boolean showModifyTime = false;
	public static boolean showSignNameDlg = true;
	public static String markNameText = "";
	public static int beelinePickMode = 0;
	public static int selectedCompassId = 0;
	public static boolean vipModeEnabled = true;
	public static boolean isModelShow = false;
	public static boolean is3dEnabled = true;
	public static boolean isEnterprise = false;
	public static boolean stateOn = false;
	public static boolean lockElevation = false;
	public static double elevationDegree = 0;
	public static double eyeYawDegree = 0;
	public static double eyeToViewDistance = 0;
	public static int eyeDistanceType = 0;
	public static double mapScale2d = 1.0;
	public static int editDestIndex = -1;
	public static double mapScale = 1.0;

	public static void setKeepScreenOn(boolean v) { keepScreenOn = v; save("keepScreenOn", keepScreenOn); }
	public static void setLongPressAddTag(boolean v) { longPressAddTag = v; save("longPressAddTag", longPressAddTag); }
	public static void setTapFullscreen(boolean v) { tapFullscreen = v; save("tapFullscreen", tapFullscreen); }
	public static void setDoubleTapLogoRefresh(boolean v) { doubleTapLogoRefresh = v; save("doubleTapLogoRefresh", doubleTapLogoRefresh); }
	public static void setTabletSmallWindow(boolean v) { tabletSmallWindow = v; save("tabletSmallWindow", tabletSmallWindow); }
	public static void setSmallWindowRight(boolean v) { smallWindowRight = v; save("smallWindowRight", smallWindowRight); }
	public static void setTabletWindowMode(int v) { mainTabMode = v; save("mainTabMode", mainTabMode); }
	public static void setSnapStrength(int v) { snapStrength = v; save("snapStrength", snapStrength); }
	public static void setThemeMode(int v) { themeMode = v; save("themeMode", themeMode); }
	public static void setVibrateEnabled(boolean v) { vibrateEnabled = v; save("vibrateEnabled", vibrateEnabled); }
	public static void setSoundEnabled(boolean v) { soundEnabled = v; save("soundEnabled", soundEnabled); }
	public static void setNetworkPopupHidden(boolean v) { networkPopupHidden = v; save("networkPopupHidden", networkPopupHidden); }
	public static void setWebApiEnabled(boolean v) { webApiEnabled = v; save("webApiEnabled", webApiEnabled); }
	public static void setCustomFloatEnabled(boolean v) { customFloatEnabled = v; save("customFloatEnabled", customFloatEnabled); }
	public static void setWebFloatEnabled(boolean v) { webFloatEnabled = v; save("webFloatEnabled", webFloatEnabled); }
	public static void setWebFloatDisplayMode(int v) { webFloatDisplayMode = v; save("webFloatDisplayMode", webFloatDisplayMode); }
	public static void setBluetoothKeyEnabled(boolean v) { bluetoothKeyEnabled = v; save("bluetoothKeyEnabled", bluetoothKeyEnabled); }
	public static void setSignAlertLeftIcon(int v) { signAlertLeftIcon = v; save("signAlertLeftIcon", signAlertLeftIcon); }
	public static void setSignAlertRightIcon(int v) { signAlertRightIcon = v; save("signAlertRightIcon", signAlertRightIcon); }
	public static void setKeyIndex1(Integer v) { defaultKeyIndex1 = v; save("defaultKeyIndex1", defaultKeyIndex1); }
	public static void setKeyIndex2(Integer v) { defaultKeyIndex2 = v; save("defaultKeyIndex2", defaultKeyIndex2); }
	public static void setKeyIndex3(Integer v) { defaultKeyIndex3 = v; save("defaultKeyIndex3", defaultKeyIndex3); }
	public static void setKeyIndex4(Integer v) { defaultKeyIndex4 = v; save("defaultKeyIndex4", defaultKeyIndex4); }
	public static void setKeyIndex5(Integer v) { defaultKeyIndex5 = v; save("defaultKeyIndex5", defaultKeyIndex5); }
	public static void setKeyIndex6(Integer v) { defaultKeyIndex6 = v; save("defaultKeyIndex6", defaultKeyIndex6); }
	public static void setKeyIndex7(Integer v) { defaultKeyIndex7 = v; save("defaultKeyIndex7", defaultKeyIndex7); }
	public static void setKeyIndex8(Integer v) { defaultKeyIndex8 = v; save("defaultKeyIndex8", defaultKeyIndex8); }
	public static void setKeyIndex9(Integer v) { defaultKeyIndex9 = v; save("defaultKeyIndex9", defaultKeyIndex9); }
	public static void setKeyIndex10(Integer v) { defaultKeyIndex10 = v; save("defaultKeyIndex10", defaultKeyIndex10); }
	public static void setShowHidden(boolean v) { showHidden = v; save("showHidden", showHidden); }
	public static void setShowCreateTime(boolean v) { showCreateTime = v; save("showCreateTime", showCreateTime); }
	public static void setShowModifyTime(boolean v) { showModifyTime = v; save("showModifyTime", showModifyTime); }
	public static void setShowSignNameDialog(boolean v) { showSignNameDlg = v; save("showSignNameDlg", showSignNameDlg); }
	public static void setMarkNameText(String v) { markNameText = v; save("markNameText", markNameText); }
	public static void setBeelinePickMode(int v) { beelinePickMode = v; save("beelinePickMode", beelinePickMode); }
	public static void setSelectedCompassId(int v) { selectedCompassId = v; save("selectedCompassId", selectedCompassId); }
	public static void setVipMode(boolean v) { vipModeEnabled = v; save("vipModeEnabled", vipModeEnabled); }
	public static void setVipFeatures(boolean v) { vipModeEnabled = v; save("vipModeEnabled", vipModeEnabled); }
	public static void setModelShow(boolean v) { isModelShow = v; save("isModelShow", isModelShow); }
	public static void setIs3dEnabled(boolean v) { is3dEnabled = v; save("is3dEnabled", is3dEnabled); }
	public static void setEnterprise(boolean v) { isEnterprise = v; save("isEnterprise", isEnterprise); }
	public static void setStateOn(boolean v) { stateOn = v; save("stateOn", stateOn); }
	public static void setLockElevation(boolean v) { lockElevation = v; save("lockElevation", lockElevation); }
	public static void setElevationDegree(double v) { elevationDegree = v; save("elevationDegree", elevationDegree); }
	public static void setEyeYawDegree(double v) { eyeYawDegree = v; save("eyeYawDegree", eyeYawDegree); }
	public static void setEyeToViewDistance(double v) { eyeToViewDistance = v; save("eyeToViewDistance", eyeToViewDistance); }
	public static void setEyeDistanceType(int v) { eyeDistanceType = v; save("eyeDistanceType", eyeDistanceType); }
	public static void setMapScale2d(double v) { mapScale2d = v; save("mapScale2d", mapScale2d); }
	public static void setEditDestIndex(int v) { editDestIndex = v; }
	public static void setItem12Enabled(boolean v) { save("item12Enabled", v); }
	public static void setItem80Enabled(boolean v) { save("item80Enabled", v); }
	public static void setToGround(boolean v) { save("toGround", v); }

	// Runtime state set through setters (not kept)
	public static boolean trackRecording;
	public static long loginUserId;
	public static String userName = "";
	public static String loginUserText = "";
	public static boolean configChanged;
	public static boolean mapMenuChanged;

	public static void setTrackRecording(boolean v) { trackRecording = v; }
	public static void setLoginUserId(long v) { loginUserId = v; }
	public static void setLoginUserName(String v) { userName = v; }
	public static void setLoginUserText(String v) { loginUserText = v; }
	public static void setConfigChanged(boolean v) { configChanged = v; }
	public static void setMapMenuChanged(boolean v) { mapMenuChanged = v; }
	public static void setMapScale(double v) { mapScale = v; save("mapScale", mapScale); }

	// Object and list holders
	public static ArrayList<VcCadCoordAdj> pendingList = new ArrayList<>();
	public static final ArrayList<VcCadCoordAdj> cadCoordAdjList = pendingList;
	public static ArrayList cadToolPoints = new ArrayList();
	public static ArrayList dxfLayerList = new ArrayList();
	public static HashMap<String,Boolean> expandStates = new HashMap<>();
	public static VcSplitViewSet splitViewSet = new VcSplitViewSet();
	public static final VcSplitViewSet eyeViewCfg = splitViewSet;
	public static final VcSplitViewSet eyeMapConfig = splitViewSet;
	public static final VcSplitViewSet compareMapCfg = splitViewSet;
	public static final VcSplitViewSet curMapInfo = splitViewSet;
	public static LocationProvider locationProvider;
	public static LocationProvider locationSource;
	public static LocationProvider locationClient;
	public static LocationProvider locationTracker;
	public static Object scanResult;
	public static Object cameraResult;
	public static Object cameraHandle;
	public static Object captureUri;
	public static Object cameraRequestId;
	public static Object pickToken;
	public static Object pendingPickData;
	public static Object screenOnState;

	// Runtime values with a stated start
	public static float centerYRatio = 0.5f;
	public static float rotationCenterRatio = 0.5f;
	public static float naviCenterYRatio = 0.5f;
	public static double defaultMapScale2d = 1.0;
	public static String geoVisAuthKey = "";
	public static String geoVisAuthSecret = "";
	public static String tiandituUrl = "";
	public static float zoomAnimStep;
	public static long locationInterval = 1000L;
	public static boolean enableDoubleTapZoom = true;
	public static int drawStyle;
	public static int adsorbSetting;
	public static int signStyle;
	public static int defaultPanelDelay;
	public static int frameRate;
	public static float viewAngle;
	public static boolean immersiveCapable;

	// Keys of the busy and progress states that the screens hand to oFun; each names one state
	public static final int busyFlag = 1;
	public static final int screenLockFlag = 2;
	public static final int busyIndicator = 3;
	public static final int busyOwner = 4;
	public static final int busyState = 5;
	public static final int downloadBusyFlag = 6;
	public static final int impexBusyFlag = 7;
	public static final int loadingFlag = 8;
	public static final int loadingShown = 9;
	public static final int mainContext = 10;
	public static final int progressFlag = 11;
	public static final int progressFlagKey = 12;
	public static final int progressVisible = 13;
	public static final int syncFlag = 14;
	public static final int syncProgressKey = 15;
	public static final int flagSyncing = 16;
	public static final int threadRunningKey = 17;
	public static final int transferFlag = 18;
	public static final int downloadingFlag = 19;
	public static final int downloadLock = 20;
	public static final int attaDownloadFlag = 21;
	public static final int adminLoadingFlag = 22;
	public static final int favBackupFlag = 23;
	public static final int ptpSyncWindow = 24;
	public static final int playbackLayer = 25;
	public static final int mainToolbar = 26;
	public static final int KEY_DOWNLOADING = 27;
	public static final int KEY_DOWNLOAD_MAP_ACTIVE = 28;
	public static final int QUN_DOWNLOAD = 29;

	// Kept for the object list, the camera and other screens
	public static boolean showTipForNavBar = true;
	public static boolean hideTipAcked = false;
	public static int cameraRatio = 0;

	public static void setNavTipEnabled(boolean v) { showTipForNavBar = v; save("showTipForNavBar", showTipForNavBar); }
	public static void setTipDismissed(boolean v) { hideTipAcked = v; save("hideTipAcked", hideTipAcked); }
	public static void setCameraRatio(int v) { cameraRatio = v; save("cameraRatio", cameraRatio); }
	public static void setUserId(long v) { loginUserId = v; }
	public static void setPanelWidth(int v) { save("panelWidth", v); }
	public static void setPanelHeight(int v) { save("panelHeight", v); }
	public static void setPanelY(int v) { save("panelY", v); }
	public static void setFlashEnabled(boolean v) { save("flashEnabled", v); }

	// State of the running app
	public static boolean adminAreaReopened;
	public static int alertDialogTheme;
	public static int alertType;
	public static boolean alignEnd;
	public static boolean altColors;
	public static boolean altColorStyle;
	public static boolean altIconStyle;
	public static boolean altTheme;
	public static boolean alwaysNotify;
	public static boolean animationRunning;
	public static boolean appInited;
	public static int appMode;
	public static int attachmentMode;
	public static boolean autoConnectCompany;
	public static boolean autoHideItemBar;
	public static boolean autoNaviEnabled;
	public static boolean autoRefreshPanel;
	public static boolean autoRotate;
	public static double autoRotateStep;
	public static boolean autoSearchNavi;
	public static boolean autoUpdatePanelLayout;
	public static int auxImageSize;
	public static boolean avatarEnabled;
	public static boolean b3DFollow;
	public static boolean b3DFollowPaused;
	public static boolean backgroundAllowed;
	public static boolean backgroundRecordEnabled;
	public static boolean backgroundRecordSupported;
	public static boolean backToExit;
	public static boolean bAlignRight;
	public static int baseScale;
	public static boolean batteryIconAlwaysShown;
	public static boolean bCompassNorthUp;
	public static boolean beelineFreeMove;
	public static boolean beelineOnlyFollow;
	public static boolean bgKeepLive;
	public static int bgLocateMode;
	public static int bgLocationType;
	public static int bgTaskId;
	public static boolean bHideLayerTab;
	public static boolean bKeepOnlineService;
	public static boolean bLargeLayout;
	public static boolean bLocating;
	public static boolean blockMapHotCheck;
	public static int bluetoothVolumePrevious;
	public static boolean bNotifyAfterLogin;
	public static boolean bRotationOff;
	public static boolean cadCoordAdjDone;
	public static boolean cadImportActive;
	public static boolean cadToolRunning;
	public static boolean cameraDisabled;
	public static int cameraMode;
	public static boolean canShowFullScreenButton;
	public static boolean canSuperSet;
	public static int captureFlag;
	public static int captureSource;
	public static boolean centerDisabled;
	public static boolean centerFollow;
	public static boolean centerYFixed;
	public static boolean centerZoomMode;
	public static boolean checkLoginOnInit;
	public static boolean checkObjCntExceed;
	public static boolean cityLabelExpired;
	public static boolean clearExitFlag3D;
	public static boolean clickHisExt;
	public static boolean clickQueryEnabled;
	public static boolean closeBoxEnabled;
	public static float commentHeightPercent;
	public static int commentShowMode;
	public static float commentWidthPercent;
	public static boolean compactCustomBar;
	public static boolean compactNaviMode;
	public static int compareMapType;
	public static boolean compassGestureEnabled;
	public static int compassType;
	public static boolean compStatusNotify;
	public static int confirmMode;
	public static boolean controlsAutoHide;
	public static boolean controlsShown;
	public static boolean coordEditGroupRelate;
	public static int coordEditMode;
	public static int coordType;
	public static int curMapId;
	public static int curMapType;
	public static int currentIndex;
	public static int currentMap;
	public static int curZoom;
	public static boolean customBarExpanded;
	public static boolean customImageSize;
	public static int customLayoutX;
	public static boolean customLayoutXSet;
	public static int customLayoutY;
	public static boolean customLayoutYSet;
	public static int customMyLocWnd;
	public static boolean customObjButtons;
	public static boolean darkMode;
	public static boolean dataReady;
	public static boolean dateLabelExpired;
	public static int defaultMapId;
	public static float defaultRotation;
	public static int deviceType;
	public static boolean dialogAlignEnd;
	public static int dialogTheme;
	public static boolean disableNaviSnap;
	public static int domainId;
	public static int doubleClickCode1;
	public static int doubleClickCode2;
	public static int doubleClickCode3;
	public static int doubleClickCode4;
	public static int doubleClickCode5;
	public static boolean doubleTapRefresh;
	public static boolean dragTapFirst;
	public static boolean dxfLayerLoaded;
	public static boolean editPointHit;
	public static boolean enabled;
	public static boolean engineStopped;
	public static boolean exifHasGps;
	public static boolean exitOnStop;
	public static int eyeMapType;
	public static boolean eyeViewMode;
	public static boolean firstTouchDone;
	public static boolean flagN;
	public static boolean flagO;
	public static boolean flagP;
	public static boolean flagR;
	public static boolean flagS0;
	public static boolean flagU;
	public static long fndTreeCachePath;
	public static boolean followDisabled;
	public static boolean followEnabled;
	public static boolean followLocation;
	public static boolean followMode;
	public static boolean followPending;
	public static boolean followRoadMode;
	public static boolean forceDefaultName;
	public static boolean forceNaviStart;
	public static boolean forwardMode;
	public static boolean fullMapMode;
	public static int fullScreenCompassMode;
	public static boolean fullScreenMode;
	public static boolean fullSwitchGoneTopToolbar;
	public static int fullSwitchState;
	public static String geoVisAuthUrl;
	public static boolean gestureLockMode;
	public static boolean hasParentGroupFlag;
	public static boolean hideButtons;
	public static boolean hideLocateBtn;
	public static boolean hideMode;
	public static boolean hintLabelExpired;
	public static boolean hintLabelTimeout;
	public static int homeMode;
	public static boolean humidityLabelExpired;
	public static int idObjCounter;
	public static boolean idObjShowing;
	public static boolean ignoreFndLocation;
	public static boolean ignoreLastName;
	public static long imagePickTime;
	public static boolean inDrawMode;
	public static boolean infoLabel4Expired;
	public static boolean infoLabel6Expired;
	public static boolean inMeasureMode;
	public static boolean inSelectMode;
	public static int iPwdErrCount;
	public static int iPwdLockTime;
	public static boolean isAltTheme;
	public static boolean isBackBtnEnabled;
	public static boolean isDarkTheme;
	public static boolean isDownloadHidden;
	public static boolean isFillMode;
	public static boolean isNaviActive;
	public static boolean isNavigating;
	public static boolean isNightMode;
	public static boolean isPlayHideUi;
	public static boolean isPlayMode;
	public static boolean isPreciseCompass;
	public static boolean isRtl;
	public static boolean isSimpleMode;
	public static boolean isTaskRunning;
	public static boolean isToolbarCollapsed;
	public static boolean isTouchActive;
	public static boolean keepEngineInBackground;
	public static boolean keepHoleShapes;
	public static boolean keepMapPosition;
	public static boolean keepPendingTarget;
	public static boolean keepSideBar;
	public static boolean keyActionEnabled;
	public static long lastActionTime;
	public static int lastMapType;
	public static long lastPickTime;
	public static int lastQuickSignObj;
	public static int lastResult;
	public static long lastScanTime;
	public static int lastSignObjId;
	public static long lastUserId;
	public static int layerType;
	public static int layoutMode;
	public static boolean limitedMode;
	public static int linkPointsFlag;
	public static int locateModule;
	public static boolean locationRequested;
	public static boolean lockMapCenter;
	public static int lockTapCount;
	public static int mainObjButtonAction;
	public static int mapAlphaPercent;
	public static boolean mapDirty;
	public static int mapLevel;
	public static boolean mapLoaded;
	public static boolean mapModeEnabled;
	public static boolean mapModeOn;
	public static boolean mapPickMode;
	public static boolean mapRotate;
	public static float mapRotation;
	public static boolean mapSelectPoint;
	public static boolean mapSwitching;
	public static double mapTiltAngle;
	public static boolean mapTrackEnabled;
	public static boolean mapTrackVisible;
	/** A first start's map: the first of the engine's catalogue. */
	public static int mapType = 1;
	public static long mapValidTime;
	public static boolean markOnScreenCenter;
	public static int markPos;
	public static boolean mediaKeyEnabled;
	public static int mediaNextAction;
	public static int minMoveLevel;
	public static boolean modelBrowseMode;
	public static boolean modelBrowsing;
	public static boolean modelMode;
	public static boolean moveEditChanged;
	public static int moveEditStep;
	public static int moveObjState;
	public static int moveRelateFlag;
	public static boolean nameSignByAddr;
	public static boolean nameSignByShape;
	public static int navFlagsA;
	public static int navFlagsB;
	public static int naviAction;
	public static boolean naviActive;
	public static boolean navigationActive;
	public static boolean naviMode;
	public static boolean naviMovePending;
	public static boolean naviStarted;
	public static int naviStartMode;
	public static int naviState;
	public static boolean naviStopped;
	public static int naviViewMode;
	public static boolean needReloadCustomMap;
	public static boolean needResetView;
	public static int nextKeyAction;
	public static boolean nightMode;
	public static boolean nightTheme;
	public static boolean noRotationCenter;
	public static boolean noShowToolLocationButton;
	public static boolean notifyOnTouchDown;
	public static boolean notifySignAttach;
	public static boolean objClickRestricted;
	public static int objPickType;
	public static boolean objSelDone;
	public static boolean objSelectFlag;
	public static int openSignObjId;
	public static boolean operationActive;
	public static int otherObjButtonAction;
	public static boolean overlayShown;
	public static boolean padWndShowRight;
	public static int pageMode;
	public static int panelTransparency;
	public static boolean pendingFlag;
	public static boolean pendingHomeSet;
	public static int pendingIndex;
	public static boolean pendingMoveSlide;
	public static boolean permissionDialogFlag;
	public static boolean phoneLayout;
	public static boolean photoNameByAddr;
	public static boolean photoNameByBelongShapeName;
	public static boolean photoNameBySign;
	public static int photoRequestFlag;
	public static int photoRequestType;
	public static String photoSavePath;
	public static int photoSignType;
	public static long photoTakeTime;
	public static boolean pickBeelineEnd;
	public static boolean pickCadRelatePoint;
	public static boolean pickFollowCenter;
	public static boolean pickHomeSign;
	public static long pickImageTime;
	public static int pickMode;
	public static long pickStartTime;
	public static long pickTimeMs;
	public static int playPauseAction;
	public static int playPauseKeyAction;
	public static boolean pointDeleteEnabled;
	public static boolean pointEditLocked;
	public static boolean previewHtmlFlag;
	public static int previousKeyAction;
	public static boolean profileForModelCal;
	public static boolean quickFavCustomNum;
	public static boolean quickFavNumEnabled;
	public static int quickFavNumIndex;
	public static int quickFavObjId;
	public static boolean quickOneTake;
	public static boolean quickShot;
	public static boolean quietMode;
	public static boolean recordFinished;
	public static boolean recordPaused;
	public static boolean recordQuickSignObj;
	public static boolean refreshOnChange;
	public static boolean relateProjStarted;
	public static boolean resetViewBeforeEdit;
	public static boolean resReloaded;
	public static boolean restoreViewOnUp;
	public static boolean rightAligned;
	public static boolean rightAlignGravity;
	public static boolean rightSideLayout;
	public static double rotateAngle2d;
	public static boolean rotateButtonVisible;
	public static int rotateMode;
	public static boolean rotateRingOn;
	public static boolean rotationDisabled;
	public static int rotationFactor;
	public static int rotationState;
	public static boolean roundedStyle;
	public static boolean routeNaviMode;
	public static int runMode;
	public static int runningScriptObjId;
	public static boolean saveDialogShowing;
	public static int savedPhotoSignType;
	public static boolean scaleIconShown;
	public static long scanStartTime;
	public static long scanType;
	public static boolean screenCenterLocate;
	public static int selectedIconType;
	public static boolean selectForProfile;
	public static boolean selectingPoint;
	public static boolean selectMode;
	public static boolean sendMyStatus;
	public static boolean settingsButtonShown;
	public static int shakeMode;
	public static int shiftSnapMode;
	public static boolean show3dButton;
	public static boolean show3dChoose;
	public static boolean show3dTo2d;
	public static boolean show3dZoomButtons;
	public static boolean showAltitude;
	public static boolean showAudio;
	public static boolean showBattery;
	public static boolean showBeeline;
	public static boolean showBluetooth;
	public static boolean showChangeLayoutView;
	public static boolean showChooseMapTypeButton;
	public static boolean showClearIcon;
	public static boolean showCloseOnNavi;
	public static boolean showCommentInWeb;
	public static boolean showCompass2;
	public static boolean showCompassStyle3;
	public static boolean showCompassTool;
	public static boolean showDbUnreadBadge;
	public static boolean showDesAlert;
	public static boolean showExtDeviceBadge;
	public static boolean showGps2;
	public static boolean showGpsButton;
	public static boolean showGpsIcon;
	public static boolean showingCresdaArea;
	public static boolean showLocateIcon2;
	public static boolean showMapSwitchBtn;
	public static boolean showNaviIcon;
	public static boolean showQuickPrickButton;
	public static boolean showScreenCenterCrossOption;
	public static boolean showSignChangeTime;
	public static boolean showSignCreateTime;
	public static boolean showSwitchBtn;
	public static boolean showTileTime;
	public static boolean showVipPanel;
	public static boolean sideBarLayout;
	public static boolean sideDialogAtEnd;
	public static boolean sideMenuFloating;
	public static boolean sideMenuShown;
	public static boolean sidePanelOnRight;
	public static int signLocMode;
	public static boolean simpleMapMode;
	public static boolean simpleModeActive;
	public static boolean simpleModeEnabled;
	public static boolean skipLocationCheck;
	public static boolean skipLocationPrompt;
	public static boolean skipMsgNotify;
	public static boolean start3DView;
	public static boolean statusRefreshEnabled;
	public static boolean stDrawInited;
	public static boolean stopBatchAfterName;
	public static String strPwdLockUser;
	public static int subPageMode;
	public static boolean suffixAttachmentName;
	public static boolean tabletWindowDisabled;
	public static int takePhotoObjId;
	public static boolean tapActionEnabled;
	public static boolean tapButtonEnabled;
	public static boolean tapHideMode;
	public static String tempIconName;
	public static boolean timeEditing;
	public static int timerPeriod;
	public static int tmpMapScriptId;
	public static int tmpObjMode;
	public static int tmpScriptId;
	public static boolean toolbarHidden;
	public static boolean toolModeActive;
	public static boolean touchReleased;
	public static boolean trackFollowing;
	public static int trackStartMode;
	public static boolean trackTouchPoint;
	public static boolean twoPointZoomLock;
	public static boolean uiBlocked;
	public static boolean unreadChanged;
	public static int unreadMsgCount;
	public static boolean useAltColors;
	public static boolean useAltGoogleIcon;
	public static boolean useAltIcons;
	public static boolean useAltLayout;
	public static boolean useAltListTheme;
	public static boolean useAltResources;
	public static boolean useBuiltinCamera;
	public static boolean useDarkTheme;
	public static boolean useLastGroup;
	public static boolean useOverlay;
	public static float viewTilt;
	public static int volumeDownAction;
	public static int volumeDownKeyAction;
	public static int volumeUpAction;
	public static int volumeUpKeyAction;
	public static boolean wakeLockFlag;
	public static boolean watermarkPrompt;
	public static boolean webViewEnabled;
	public static boolean webViewLoaded;
	public static boolean wmDrawType;
	public static boolean wmEnabled;
	public static int wmInfoStyle;
	public static boolean wmPosition;
	public static int wmTitleStyle;
	public static boolean wrapY;
	public static boolean zoomAnimActive;
	public static int zoomAnimSteps;

	private static void loadAll(SharedPreferences p) {
		showZoomButton = p.getBoolean("showZoomButton", true);
		showLocateBtn = p.getBoolean("showLocateBtn", true);
		showScaleBar = p.getBoolean("showScaleBar", true);
		showCompass = p.getBoolean("showCompass", true);
		showExternalDeviceButton = p.getBoolean("showExternalDeviceButton", false);
		showFullscreenButton = p.getBoolean("showFullscreenButton", !isPad);
		showTextLabelButton = p.getBoolean("showTextLabelButton", false);
		showMapSelectButton = p.getBoolean("showMapSelectButton", true);
		showRecordTagButton = p.getBoolean("showRecordTagButton", false);
		showLayerSwitchButton = p.getBoolean("showLayerSwitchButton", true);
		showGpsInfoWindow = p.getBoolean("showGpsInfoWindow", true);
		showLocationSettingsButton = p.getBoolean("showLocationSettingsButton", true);
		showPhotoTagButton = p.getBoolean("showPhotoTagButton", false);
		showFavoriteButton = p.getBoolean("showFavoriteButton", false);
		show3DButton = p.getBoolean("show3DButton", true);
		show3DCompassButton = p.getBoolean("show3DCompassButton", false);
		showCompassButton = p.getBoolean("showCompassButton", false);
		showClearTempButton = p.getBoolean("showClearTempButton", false);
		showDestLineNavButton = p.getBoolean("showDestLineNavButton", false);
		showMainToolbar = p.getBoolean("showMainToolbar", true);
		designToolbarOn = p.getBoolean("designToolbarOn", false);
		showMapAnimationButton = p.getBoolean("showMapAnimationButton", false);
		showQuickSwitchMapButton = p.getBoolean("showQuickSwitchMapButton", true);
		hideMainToolbarLocateButton = p.getBoolean("hideMainToolbarLocateButton", false);
		hideTopToolbarInFullscreen = p.getBoolean("hideTopToolbarInFullscreen", false);
		hideStatusBarInFullscreen = p.getBoolean("hideStatusBarInFullscreen", false);
		show3dPanelElev = p.getBoolean("show3dPanelElev", false);
		showRotatePanel = p.getBoolean("showRotatePanel", false);
		twoDRotateLock = p.getBoolean("twoDRotateLock", false);
		rotateLock = p.getBoolean("rotateLock", false);
		pinchZoomLock = p.getBoolean("pinchZoomLock", false);
		mapNoRotate = p.getBoolean("mapNoRotate", false);
		toolbarMode = p.getInt("toolbarMode", 0);
		uiScalePercent = p.getInt("uiScalePercent", isPad ? 160 : 100);
		toolbarAlpha = p.getInt("toolbarAlpha", 50);
		buttonAlpha = p.getInt("buttonAlpha", 50);
		toolbarColorIndex = p.getInt("toolbarColorIndex", 2);
		buttonColorIndex = p.getInt("buttonColorIndex", 2);
		zoomScalePercent = uiScalePercent;
		showScreenCenterCross = p.getInt("showScreenCenterCross", 0);
		myLocWndHideFlags = p.getInt("myLocWndHideFlags", 0);
		topToolbarMargin = p.getInt("topToolbarMargin", 0);
		bottomToolbarMargin = p.getInt("bottomToolbarMargin", 0);
		designToolbarMode = p.getInt("designToolbarMode", 0);
		designToolbarGap = p.getInt("designToolbarGap", 0);
		titleOn = p.getBoolean("titleOn", false);
		titleUnderlineOn = p.getBoolean("titleUnderlineOn", false);
		tagNameOn = p.getBoolean("tagNameOn", false);
		userNameOn = p.getBoolean("userNameOn", false);
		machineCodeOn = p.getBoolean("machineCodeOn", false);
		timeEnabled = p.getBoolean("timeEnabled", false);
		dateOn = p.getBoolean("dateOn", true);
		timeOn = p.getBoolean("timeOn", true);
		weekdayOn = p.getBoolean("weekdayOn", false);
		latLonOn = p.getBoolean("latLonOn", false);
		planeCoordOn = p.getBoolean("planeCoordOn", false);
		addressOn = p.getBoolean("addressOn", false);
		remarkOn = p.getBoolean("remarkOn", false);
		watermarkImageOn = p.getBoolean("watermarkImageOn", false);
		qrCodeOn = p.getBoolean("qrCodeOn", false);
		objectOn = p.getBoolean("objectOn", false);
		autoAreaOn = p.getBoolean("autoAreaOn", false);
		altitudeOn = p.getBoolean("altitudeOn", false);
		headingOn = p.getBoolean("headingOn", false);
		customItemOn = p.getBoolean("customItemOn", false);
		editPopupOn = p.getBoolean("editPopupOn", false);
		watermarkAtTop = p.getBoolean("watermarkAtTop", false);
		titleText = p.getString("titleText", "");
		noteText = p.getString("noteText", "");
		customItem1 = p.getString("customItem1", "");
		customItem2 = p.getString("customItem2", "");
		customItem3 = p.getString("customItem3", "");
		customItem4 = p.getString("customItem4", "");
		customItem5 = p.getString("customItem5", "");
		titleFontColor = p.getInt("titleFontColor", 0xFFFFFFFF);
		titleBgColor = p.getInt("titleBgColor", 0xFF000000);
		titleBgOpacity = p.getInt("titleBgOpacity", 50);
		titleFontScale = p.getInt("titleFontScale", 100);
		watermarkFontColor = p.getInt("watermarkFontColor", 0xFFFFFFFF);
		watermarkBgColor = p.getInt("watermarkBgColor", 0xFF000000);
		watermarkBgOpacity = p.getInt("watermarkBgOpacity", 50);
		watermarkFontScale = p.getInt("watermarkFontScale", 100);
		imageWidth = p.getInt("imageWidth", 0);
		imageHeight = p.getInt("imageHeight", 0);
		cameraPreviewWaterInfo = p.getBoolean("cameraPreviewWaterInfo", false);
		tagNameByAddress = p.getBoolean("tagNameByAddress", false);
		tagNameByShape = p.getBoolean("tagNameByShape", false);
		attaNameByTagName = p.getBoolean("attaNameByTagName", false);
		nameEditPopup = p.getBoolean("nameEditPopup", false);
		quickSinglePhoto = p.getBoolean("quickSinglePhoto", false);
		videoQuality = p.getInt("videoQuality", 0);
		tagPosition = p.getInt("tagPosition", 0);
		previewWidth = p.getInt("previewWidth", 0);
		previewHeight = p.getInt("previewHeight", 0);
		locationEnabled = p.getBoolean("locationEnabled", true);
		locationMode = p.getInt("locationMode", 0);
		backgroundMode = p.getInt("backgroundMode", 0);
		bgLocationEnabled = p.getBoolean("bgLocationEnabled", false);
		keepOnlineInBackground = p.getBoolean("keepOnlineInBackground", false);
		gpsWndFlags = p.getInt("gpsWndFlags", 0);
		showGpsWnd = p.getBoolean("showGpsWnd", true);
		gpsInfoSplit = p.getBoolean("gpsInfoSplit", false);
		gpsInfoSplitPortrait = p.getBoolean("gpsInfoSplitPortrait", false);
		gpsInfoCount1 = p.getInt("gpsInfoCount1", 0);
		gpsInfoCount2 = p.getInt("gpsInfoCount2", 0);
		gpsWndColor = p.getInt("gpsWndColor", GPS_WND_COLOR);
		gpsWndOpacity = p.getInt("gpsWndOpacity", GPS_WND_OPACITY);
		gpsWndFontColor = p.getInt("gpsWndFontColor", GPS_WND_FONT_COLOR);
		gpsWndFontSize = p.getInt("gpsWndFontSize", GPS_WND_FONT_SIZE);
		sensorSensitivity = p.getInt("sensorSensitivity", 0);
		shakeMode = p.getInt("shakeMode", 0);
		autoReturnTime = p.getInt("autoReturnTime", 0);
		followMyPos = p.getBoolean("followMyPos", false);
		offRouteAutoSearch = p.getBoolean("offRouteAutoSearch", false);
		autoTrackOnNavi = p.getBoolean("autoTrackOnNavi", false);
		navMode = p.getInt("navMode", 0);
		routeCenterPos = p.getInt("routeCenterPos", 0);
		trackGroupId = p.getInt("trackGroupId", 0);
		lastGroupId = p.getInt("lastGroupId", 0);
		lastBtAddress = p.getString("lastBtAddress", null);
		homeLabel = p.getString("homeLabel", "");
		precisionMode = p.getInt("precisionMode", 0);
		highAccuracyLocation = p.getBoolean("highAccuracyLocation", false);
		showLocationTip = p.getBoolean("showLocationTip", false);
		showStorageTip = p.getBoolean("showStorageTip", false);
		showAudioTip = p.getBoolean("showAudioTip", false);
		showBluetoothTip = p.getBoolean("showBluetoothTip", false);
		showRationale = p.getBoolean("showRationale", false);
		showPermissionHint = p.getBoolean("showPermissionHint", false);
		locationPermAsked = p.getBoolean("locationPermAsked", false);
		bleScanPermAsked = p.getBoolean("bleScanPermAsked", false);
		recordPermissionDenied = p.getBoolean("recordPermissionDenied", false);
		needStorageRationale = p.getBoolean("needStorageRationale", false);
		needMediaRationale = p.getBoolean("needMediaRationale", false);
		showStorageRationale = p.getBoolean("showStorageRationale", false);
		showMediaRationale = p.getBoolean("showMediaRationale", false);
		showPhotoPermissionHint = p.getBoolean("showPhotoPermissionHint", false);
		rationaleEnabled = p.getBoolean("rationaleEnabled", false);
		storageRationaleShown = p.getBoolean("storageRationaleShown", false);
		storagePermissionDenied = p.getBoolean("storagePermissionDenied", false);
		mediaLocationPermissionDenied = p.getBoolean("mediaLocationPermissionDenied", false);
		neverUseReadWrite = p.getBoolean("neverUseReadWrite", false);
		neverUseReadMediaImages = p.getBoolean("neverUseReadMediaImages", false);
		keepScreenOn = p.getBoolean("keepScreenOn", false);
		longPressAddTag = p.getBoolean("longPressAddTag", false);
		tapFullscreen = p.getBoolean("tapFullscreen", false);
		doubleTapLogoRefresh = p.getBoolean("doubleTapLogoRefresh", false);
		tabletSmallWindow = p.getBoolean("tabletSmallWindow", false);
		smallWindowRight = p.getBoolean("smallWindowRight", false);
		mainTabMode = p.getInt("mainTabMode", 0);
		snapStrength = p.getInt("snapStrength", 0);
		themeMode = p.getInt("themeMode", 0);
		vibrateEnabled = p.getBoolean("vibrateEnabled", true);
		soundEnabled = p.getBoolean("soundEnabled", true);
		networkPopupHidden = p.getBoolean("networkPopupHidden", false);
		webApiEnabled = p.getBoolean("webApiEnabled", false);
		customFloatEnabled = p.getBoolean("customFloatEnabled", false);
		webFloatEnabled = p.getBoolean("webFloatEnabled", false);
		webFloatDisplayMode = p.getInt("webFloatDisplayMode", 0);
		bluetoothKeyEnabled = p.getBoolean("bluetoothKeyEnabled", false);
		signAlertLeftIcon = p.getInt("signAlertLeftIcon", 0);
		signAlertRightIcon = p.getInt("signAlertRightIcon", 0);
		defaultKeyIndex1 = p.getInt("defaultKeyIndex1", 0);
		defaultKeyIndex2 = p.getInt("defaultKeyIndex2", 0);
		defaultKeyIndex3 = p.getInt("defaultKeyIndex3", 0);
		defaultKeyIndex4 = p.getInt("defaultKeyIndex4", 0);
		defaultKeyIndex5 = p.getInt("defaultKeyIndex5", 0);
		defaultKeyIndex6 = p.getInt("defaultKeyIndex6", 0);
		defaultKeyIndex7 = p.getInt("defaultKeyIndex7", 0);
		defaultKeyIndex8 = p.getInt("defaultKeyIndex8", 0);
		defaultKeyIndex9 = p.getInt("defaultKeyIndex9", 0);
		defaultKeyIndex10 = p.getInt("defaultKeyIndex10", 0);
		showHidden = p.getBoolean("showHidden", false);
		showCreateTime = p.getBoolean("showCreateTime", false);
		showModifyTime = p.getBoolean("showModifyTime", false);
		showSignNameDlg = p.getBoolean("showSignNameDlg", true);
		markNameText = p.getString("markNameText", "");
		beelinePickMode = p.getInt("beelinePickMode", 0);
		selectedCompassId = p.getInt("selectedCompassId", 0);
		vipModeEnabled = p.getBoolean("vipModeEnabled", true);
		isModelShow = p.getBoolean("isModelShow", false);
		is3dEnabled = p.getBoolean("is3dEnabled", true);
		isEnterprise = p.getBoolean("isEnterprise", false);
		stateOn = p.getBoolean("stateOn", false);
		lockElevation = p.getBoolean("lockElevation", false);
		elevationDegree = Double.longBitsToDouble(p.getLong("elevationDegree", Double.doubleToRawLongBits(0)));
		eyeYawDegree = Double.longBitsToDouble(p.getLong("eyeYawDegree", Double.doubleToRawLongBits(0)));
		eyeToViewDistance = Double.longBitsToDouble(p.getLong("eyeToViewDistance", Double.doubleToRawLongBits(0)));
		eyeDistanceType = p.getInt("eyeDistanceType", 0);
		mapScale2d = Double.longBitsToDouble(p.getLong("mapScale2d", Double.doubleToRawLongBits(1.0)));
		mapScale = Double.longBitsToDouble(p.getLong("mapScale", Double.doubleToRawLongBits(1.0)));
		showTipForNavBar = p.getBoolean("showTipForNavBar", true);
		hideTipAcked = p.getBoolean("hideTipAcked", false);
		cameraRatio = p.getInt("cameraRatio", 0);
	}

	// Preferences that callers read and write by key

	public static boolean getBoolean(Context context, String key, boolean def) { return prefs(context).getBoolean(key, def); }
	public static boolean getPrefBoolean(Context context, String key, boolean def) { return getBoolean(context, key, def); }
	public static boolean getPrefBool(Context context, String key, boolean def) { return getBoolean(context, key, def); }
	public static boolean getBoolPref(Context context, String key, boolean def) { return getBoolean(context, key, def); }
	public static boolean readBool(Context context, String key, boolean def) { return getBoolean(context, key, def); }
	public static void putBoolean(Context context, String key, boolean value) { prefs(context).edit().putBoolean(key, value).apply(); }
	public static void saveBoolean(Context context, String key, boolean value) { putBoolean(context, key, value); }
	public static int getInt(Context context, String key, int def) { return prefs(context).getInt(key, def); }
	public static void putInt(Context context, String key, int value) { prefs(context).edit().putInt(key, value).apply(); }
	public static void saveInt(Context context, String key, int value) { putInt(context, key, value); }
	public static long getLong(Context context, String key, long def) { return prefs(context).getLong(key, def); }
	public static void putLong(Context context, String key, long value) { prefs(context).edit().putLong(key, value).apply(); }
	public static String getString(Context context, String key, String def) { return prefs(context).getString(key, def); }
	public static String getPrefString(Context context, String key, String def) { return getString(context, key, def); }
	public static String loadString(Context context, String key, String def) { return getString(context, key, def); }
	public static void putString(Context context, String key, String value) { prefs(context).edit().putString(key, value).apply(); }
	public static void putPrefString(Context context, String key, String value) { putString(context, key, value); }
	public static void saveString(Context context, String key, String value) { putString(context, key, value); }
	public static void setStringValue(Context context, String key, String value) { putString(context, key, value); }
	public static void removeConfigValue(Context context, String key) { prefs(context).edit().remove(key).apply(); }

	/**
	 * Removes every stored preference. commit writes at once, because the data reset that calls
	 * this restarts the app right after.
	 */
	public static void clearConfig(Context context) { prefs(context).edit().clear().commit(); }

	// Settings kept in the engine's configuration

	/**
	 * The user id that message notifications are linked to: 0 is on without a linked user, -1 is
	 * off. With save false the value only changes for this run.
	 */
	public static void setUserIdValue(long id, boolean save) {
		newMessageEnabled = id != -1L;
		if (save) {
			JNIOMapSrv.DbSetCfgInt64(DataUtils.utf8Bytes("OmapIdPushNotifications"), id);
		}
	}

	/** The same as setUserIdValue, for the id that a push message names. */
	public static void showPushItem(long id, boolean save) { setUserIdValue(id, save); }

	/** A version the user chose to skip is not offered again. */
	public static void ignoreVersion(int version) { save("ignoredVersion", version); }

	/** The split view is kept by the engine, which fills splitViewSet again at start. */
	public static void setSplitType(int type) {
		splitViewSet.iType = type;
		JNIOCommon.SetSplitViewSet(splitViewSet);
	}

	// The GPS window's colours and font, in the order window colour, opacity, font colour, font size

	public static void getGpsWndStyle(int[] out) {
		out[0] = gpsWndColor;
		out[1] = gpsWndOpacity;
		out[2] = gpsWndFontColor;
		out[3] = gpsWndFontSize;
	}

	public static void setGpsWndStyle(int color, int opacity, int fontColor, int fontSize) {
		gpsWndColor = color;
		gpsWndOpacity = opacity;
		gpsWndFontColor = fontColor;
		gpsWndFontSize = fontSize;
		save("gpsWndColor", color);
		save("gpsWndOpacity", opacity);
		save("gpsWndFontColor", fontColor);
		save("gpsWndFontSize", fontSize);
	}

	public static void resetGpsWndStyle() { setGpsWndStyle(GPS_WND_COLOR, GPS_WND_OPACITY, GPS_WND_FONT_COLOR, GPS_WND_FONT_SIZE); }

	// Runtime helpers

	/** Rate 1 (SENSOR_DELAY_GAME) in precision mode, else rate 2 (SENSOR_DELAY_UI). */
	public static int getDefaultRateMode() { return precisionMode == 1 ? 1 : 2; }

	/** The online service starts only after the user has accepted the privacy notice. */
	public static boolean canStartOnline() { return sPrefs != null && !sPrefs.getBoolean("bShowPrivacy", true); }

	/** Reads the screen's refresh rate into frameRate. */
	public static void updateFrameRate() {
		if (sContext == null) {
			return;
		}
		WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			frameRate = Math.round(wm.getDefaultDisplay().getRefreshRate());
		}
	}

	public static void resetMapRotation() {
		mapRotation = 0;
		rotationState = 0;
	}

	public static void applyViewAngle(float angle) { viewAngle = angle; }

	/** Ends the finished navigation's state, so the next navigation starts clean. */
	public static void resetNaviState() {
		naviStopped = false;
		followPending = false;
	}

	/** The info labels on the map count as current again. */
	public static void resetLabelExpiry() {
		hintLabelExpired = false;
		hintLabelTimeout = false;
		cityLabelExpired = false;
		dateLabelExpired = false;
		humidityLabelExpired = false;
		infoLabel4Expired = false;
		infoLabel6Expired = false;
	}

	/** Location denied: the next refusal shows the tip. */
	public static void showScreenCenterCross(boolean denied) {
		showLocationTip = denied;
		save("showLocationTip", denied);
	}

	/** Keeps the location accuracy that the location client was last set to. */
	public static void saveSettings() { save("highAccuracyLocation", highAccuracyLocation); }
}
