package com.aldador.aldadorMap;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.AudioQueuePlayer;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;
import com.aldador.aldadorLib.Wheel;

import java.io.File;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener, DialogHandler, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {

	public static long lastTouchTime = 0;

	public static boolean bPortrait = true;
	public static boolean bNavHidden = false;
	public static int cmdFlagsB;
	public static double compassOffset;

	public static int iUnitState = 0; // 1已经初始化

	static int cutoutInset = 0;
	static int bottomInset = 0;

	public static boolean dataLoaded = false;
	public static String appRootPath = "";

	static int touchPointerCount = 0;
	static boolean bFirstLoad = true;
	static boolean isFirstLaunch = true;

	public static boolean bPendingDialog = false;

	Button closeButton;
	LinearLayout zoomPanel;
	LinearLayout bottomPanel;
	Button backButton;
	SeekBar scaleSeekBar;
	TextView titleTextView;
	MediaPlayer effectPlayer;
	Button btnMapMode;
	MediaPlayer mediaPlayer;
	LinearLayout toolbarLayout;
	Button btnClearCacheConfirm;
	Button btnCancelClear;
	RelativeLayout overlayLayout;
	Wheel wheelView;
	private int touchPointerId;
	TextView bottomLabel;
	private float lastRotation;

	final int mapMinY;
	final int pixelSize;
	final int baseHeight;
	boolean force2dMode;
	int pendingAction;

	public boolean bAutoLogin;
	public boolean bIsRunning;
	public int currentMode;

	public final int defaultPixelSize;
	public final int colCount;
	public final int rowCount;
	public final int cellSize;
	public final int cellGap;

	String basePath;
	String historyTimeText;
	String lastMessage;
	String command3dTo2d;
	boolean isMeasureActive;
	public boolean isAppForeground;
	boolean externalPending;

	MapView mapView;
	RelativeLayout layoutMapRoot;
	BadgeView badgeBottomView;
	ImageView layerImage;
	ImageView batteryIcon;
	TextView hintText;
	RelativeLayout gestureLayout;
	ImageView imgZoomTop, beelineIcon, gridToggleImage, bookmarkImage, zoomOutButton, zoomInButton, helpIcon;
	Class activityClass;
	TreeNode extDevNode;
	public RotationImageView rotationImage;
	ImageView closeImage;
	ImageView backImage;
	LinearLayout llMsgArea, filterLayout, downloadLayout, dateRangePanel, busLayout;
	TextView startDateText;
	StrokeTextView altitudeInfoText;
	ImageView historyIcon;
	LinearLayout infoPanel;
	LinearLayout zoomControls;
	GestureLinearLayout gestureBar;
	TextView fileSizeText, coordText;
	ImageView altitudeIcon;
	TextView latText, lngText;
	ImageView compassIcon;

	ImagePreviewHolder sideMenuHelper;
	public SvSearchRoute routeSearch;
	public NaviInfoPanel busSearchHelper;
	public RoutePanel routePanel;
	public MapToolPanel mapToolPanel;
	public PlaybackPanel playbackPanel;

	int dragMode;
	int gpsFixQuality;
	long lRefresh;
	String gpsSourceName;
	int gpsCommand;
	Timer2 autoBakTimer;
	MessageDialog autoBakDialog;
	boolean wifiTipShown;
	ProgressDialog progressDialog;
	boolean[] flagArray;
	int eventCountdown;
	int cusMapSrvId;
	public oGlSurfaceView glSurfaceView;
	LinearLayout bottomLayout;
	ImageView statusImage, gpsToggleImage;
	MessageDialog permissionDialog;
	double lastSpeed;
	byte[][] receivedBlocks;
	int blockCount;
	String rootPath;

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
				if (!AppState.bgLocation && AppState.bgLocationType == 0)
					AppState.bgLocation = true;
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
			busSearchHelper.startNavigation(iDirType);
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
				switchMapMode(1);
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
		if (AppState.threeWaySwitch) {
			if (AppState.fullSwitchState == 0)
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState0Sat : ResourceIds2.icFullState0);
			else if (AppState.fullSwitchState == 1)
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState1Sat : ResourceIds2.icFullState1);
			else
				batteryIcon.setImageResource(isSatMap ? ResourceIds2.icFullState2Sat : ResourceIds2.icFullState2);
		} else {
			if (AppState.fullScreenOn) {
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
			MotionSensorManager.refreshSensors();
			MotionSensorManager.startPressureSensor();
		}

		JNIOMapSrv.ReadCusMapMenuData();
		JNIOCommon.InitSplitViewSet(AppState.splitViewSet, true);
		initViews();

		appRootPath = oFun.getRootPath("");

		initPermissionUi();
		initDisplayState();

		AppUtils.torchEnabled = checkVersionUpdate();

		// 自动旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// 刷新全屏显示
		applyFullScreenFlag(true);

		oFun.applyScreenMode(this, 1);
		initLayoutState();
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
				runDelayedStartup();
			}
		};
		new Handler().postDelayed(runnable, 500);

		onMainViewLoaded();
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
				if (!AppState.fullScreenOn) {
					// Clicking the battery icon toggles full screen. With the three-way switch, a
					// click that lands on state 1 is followed by a second click so landscape 3D
					// ends past that state.
					this.onClick(batteryIcon);
					if (AppState.threeWaySwitch && AppState.fullSwitchState == 1) {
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
			switchTo3DFull();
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
								exitNaviMode();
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
			mapView.clearUserData();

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
		ViewUtil.setVisibility(layerImage, AppState.showLayerButton && (bHasLayer || JNIODef.IS_CUM_MAP_TYPE_ID(IMapType)) && !(AppState.compactUi && AppState.compactHideLayer) && !(AppState.model3dShowing) ? View.VISIBLE : View.GONE);
		boolean useSatIcon = oFun.useSatelliteIcon(isSatMap);

		if (bHasLayer) {
			layerImage.setImageResource(AppState.layerOverlayOn ? (useSatIcon ? ResourceIds2.icLayerOnSat : ResourceIds2.icLayerOn) : useSatIcon ? ResourceIds2.icLayerSat : ResourceIds2.icLayer);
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

}
