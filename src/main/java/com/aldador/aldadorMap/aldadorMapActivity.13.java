package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener,
		SearchRequestListener, ResultCallback, StateListener, CommandListener,
		ZoomListener, NativeCallback, InputListener, GestureViewListener,
		Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
	static int navBarInset;
	public static long lastTouchTime;
	public static double dMapScale = 1.0;
	public static int currentPanelIndex = -1; // 当前打开的面板序号
	public static boolean bottomOffsetEnabled = true;
	public static double mapDensity;
	static int bottomInset = 0;
	static boolean firstResume = true;
	static boolean debugEnabled = AppConfig.debugMode;
	public static boolean forceScreenOrientation = false;
	public static int lastZoomLevel = 0;
	static boolean autoLocate = true;
	public static boolean bPortrait = false;
	static long lastKeyTime = 0L;
	Button menuButton;
	LinearLayout zoomPanel;
	LinearLayout bottomPanel;
	SeekBar scaleSeekBar;
	Button locateButton;
	TextView scaleTextView;
	TextView coordinateTextView;
	TextView statusText;
	LinearLayout titleLayout;
	Button backButton;
	WebView webView;
	ImageButton zoomInButton;
	ImageButton zoomOutButton;
	ImageButton layerButton;
	LinearLayout infoLayout;
	TextView coordTextView;
	TextView altitudeText;
	TextView distanceTextView;
	final int defaultWidth;
	final int defaultHeight;
	final int defaultSize;
	int pendingAction;//延迟操作
	public boolean isBlocked;
	public final int contentHeight;
	int bottomMarginPx;
	MapView mapView;
	MapEyeView mapEyeView;
	RelativeLayout mapContainer;
	Button bottomButton;
	StrokeTextView strokeLabel;
	ImageView centerMark;
	GestureImageView gestureLayout;
	GestureImageView secondGestureView;
	RelativeLayout overlayLayout;
	TextView infoText;
	ImageView locateIcon;
	ImageView directionIcon;
	ImageView compassIcon;
	ImageView statusIcon;
	Class<?> activityClass;
	ImageView menuIcon;
	TextView addressTextView2;
	LinearLayout bottomPanel3;
	ImageView backImage;
	LinearLayout topLayout;
	LinearLayout bottomLayout;
	LinearLayout sideLayout;
	AbsoluteLayout floatLayout;
	TextView eventTimeText;
	TextView fileSizeText;
	ImageView naviIcon;
	ImageView gpsIcon;
	ImageView signalIcon;
	ImageView batteryIcon;
	public boolean dualTouch;		//使能双指触摸
	public int iNetState;
	public Handler uiHandler;
	private float lastScale;
	public SvSearchRoute routeSearch;
	public NaviInfoPanel busSearchHelper;
	public RoutePanel axTool;
	public TrackPlayerPanel mapStateController;
	public MapDownloader mapDownloader;
	public ToolbarControl toolbarControl;
	public MapController mapController;
	public CameraController cameraController;
	public MeasureControl measureControl;
	GeoPoint locationInfo; // 记录前一个位置信息
	public int compassIndex;
	int pendingETA;
	int eventCountdown;
	Timer2 eventTimer;
	final Timer2.TimerListener dialogListener;
	Timer2 autoBakTimer;
	AutoBakDialog autoBakDialog;
	boolean bRunning;
	boolean isMeasureActive;
	boolean bCompactBar;
	int markerCount;
	long lastUpdateTime;
	int mapMode;
	public oGlSurfaceView glSurfaceView;
	boolean glPending;
	int markerIndex;
	int pendingZoom;
	public MapHelper mapHelper;

	// 停止后台服务
	void stopNaviService() {
		// initDone is set to 2 before the service stops. locType 0 skips stopping the engine.
		aldadorMapService.initDone = 2;
		Intent intent = new Intent(this, aldadorMapService.class);
		if (AppConfig.locType != 0) {
			aldadorMapService.stopOmapEngine();
			if (AppConfig.locType == 1) {
				LocationProvider provider = AppConfig.locProvider;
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
		routeSearch.setRoutePoint(2, home.lng, home.lat, AppConfig.homeName);
		routeSearch.setRoutePoint(1, myPos.lng, myPos.lat, LangUtil.tr("我的位置"));
		routeSearch.setRouteType(0);
		busSearchHelper.autoStart = true;
		routeSearch.startRoute(true);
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
		toolbarControl.reload();

		routeSearch.reload();
		busSearchHelper.reload();

		axTool.reload();
		mapStateController.reload();
		mapDownloader.reload();
		applyMapTypeLayer(getMapType());
	}

	public void startSearch(int type) {
		AppState.searchType = type;
		// The result page is reset and the current map centre recorded before the system search UI
		// opens.
		AppState.searchPage = 0;
		AppState.searchX = getMapX();
		AppState.searchY = getMapY();
		aldadorMapActivity.super.onSearchRequested();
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
		if (!AppConfig.labelStyleEnabled) {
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
		if (UiHelper.isVisible(cameraController.rootView)
				|| UiHelper.isVisible(measureControl.rootView))
			return;
		String errMsg;
		boolean showError = AppConfig.showLocateError;
		if (provider.useCached) {
			AppConfig.stopLocatingTip();
		} else if (AppConfig.locProvider.isGpsMode()) {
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
		} else if (AppConfig.locProvider.isNetworkMode()) {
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
			if (outLocation.x != 0.0 && outLocation.y != 0.0) {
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
		if (!AppConfig.labelStyleEnabled) {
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
	public int getCompassIndex() {
		PitchAndRollActivity pitchRoll = AppState.pitchRollActivity;
		// While the pitch-and-roll activity exists, its compass index takes priority over this
		// one.
		if (pitchRoll != null) {
			return pitchRoll.compassIndex;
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
			glSurfaceView.setZoom(zoom);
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
		show = show || mapMode == MapDefs.compassMapType;
		show = show || (AppState.featureFlags & 0x100000) != 0;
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

		navBarInset = oFun.getNavBarHeight(this) + AppConfig.navBarExtra;
		// A negative inset returns before any padding or margin is posted, and bottomMarginPx
		// keeps its previous value.
		if (navBarInset < 0)
			return;
		bottomMarginPx = navBarInset;
		final aldadorMapActivity activity0=this;
		// The posted runnables read bottomMarginPx and navBarInset when they run, not when posted,
		// so the 5dp reassignment further down also reaches the gesture layout margin.
		// mapDownloader.panels must hold at least five entries.
		bottomLayout.post(new Runnable(){
			public void run(){
				int padding = navBarInset;
				activity0.mapDownloader.panels[0].setPadding(0, 0, 0, padding);
				activity0.mapDownloader.panels[1].setPadding(0, 0, 0, padding);
				activity0.mapDownloader.panels[2].setPadding(0, 0, 0, padding);
				activity0.mapDownloader.panels[3].setPadding(0, 0, 0, padding);
				activity0.mapDownloader.panels[4].setPadding(0, 0, 0, padding);
			}
		});

		layoutBounds=new int[4];
		LayoutConfig.getBounds(28, layoutBounds);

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
		int zoomLevel = getZoomLevel();
		int maxLevel = JNIOMapSrv.GetMaxZoomLevel();
		// Toggling big fonts can lower the maximum zoom, so a level above the new maximum is
		// clamped on both views.
		if (zoomLevel > maxLevel) {
			mapView.setZoomLevel(maxLevel, true);
			if (AppConfig.eyeViewCfg.iType != 0 && UiHelper.isVisible(mapEyeView)) {
				mapEyeView.setZoomLevel(maxLevel, true);
			}
		}
		mapController.refreshView(0, 0, true);

		mapView.reloadMap();
		if (AppConfig.eyeViewCfg.iType != 0 && UiHelper.isVisible(mapEyeView)) {
			mapEyeView.reloadMap();
		}
	}

	public void showCurrentLocation() {
		if (!AppConfig.labelStyleEnabled) {
			return;
		}
		GeoPoint curLoc = findCurrentGeo();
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
		GlCamera camera = view.camera;
		// The camera position is copied into the 2D map before the GL view is released. The 3D
		// engine is locked around SetStop3DMove.
		if (camera != null && mapView != null) {
			if (JNIOMapSrv.Is3DFullMode()) {
				JNIOm3d.Lock3d(true);
				JNIOm3d.SetStop3DMove(camera.posX, camera.posY, camera.levels[0], camera.angle);
				JNIOm3d.UnLock3d(true);
			}
			mapView.setCenter(camera.posX[0], camera.posY[0]);
			AppConfig.savedLevel = camera.levels[0];
			AppConfig.savedAngle = camera.angle;
			mapView.invalidateMap();
		}
		if (AppConfig.eyeViewCfg.iType != 0 && camera != null && UiHelper.isVisible(mapEyeView)) {
			mapEyeView.setCenter(camera.posX[0], camera.posY[0]);
			mapEyeView.invalidateMap();
		}
		glSurfaceView.release();
		mapContainer.removeViewInLayout(glSurfaceView);
		// After this, getMapOffsetX/Y and setMapZoom fall back to mapView.
		glSurfaceView = null;
		int visibility = View.GONE;
		// In compact mode the scale views stay hidden regardless of showScaleBar.
		if (!AppConfig.compactMode) {
			visibility = AppConfig.showScaleBar ? View.VISIBLE : View.GONE;
		}
		UiHelper.setVisibility(bottomButton, visibility);
		UiHelper.setVisibility(strokeLabel, visibility);
		refreshToolbars();
		if (AppConfig.deferredFlagPending) {
			// The flag is cleared before the value is applied, so it is applied once.
			AppConfig.deferredFlagPending = false;
			applyDeferredFlag(AppConfig.deferredFlagValue);
		}
		if (JNIOMapSrv.IsBeelineNaviMode()) {
			resumeBeelineNavi();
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
}
