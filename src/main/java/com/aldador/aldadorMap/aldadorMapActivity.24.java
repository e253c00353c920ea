package com.aldador.aldadorMap;

import uiscale.ViewScaler;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Wheel;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.GestureViewListener;
import java.util.ArrayList;
import java.util.Timer;

public class aldadorMapActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, ResultCallback, StateListener,
		DialogHandler, IntentReceiver, ZoomListener, ShakeCallback,
		PointListener, GestureViewListener, Timer2.TimerListener,
		SeekBar.OnSeekBarChangeListener {

	public static boolean historyMode;
	public static int wheelOffsetX;
	public static int wheelOffsetY;
	/**
	 * This is shared across instances through static fields. The wheel listener writes
	 * wheelOffsetX and wheelOffsetY.
	 */
	public static double dMapScale;
	public static boolean isDrawingRoute;
	public static boolean isCompassOn2;
	public static int compObjId = 0;
	static int cutoutInset = 0;

	FrameLayout mapContainer;
	LinearLayout extraLayout;
	Button upButton;
	Button downButton;
	GestureImageView padView;
	Button leftButton;
	Button rightButton;
	Button optionButton;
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

	Wheel directionWheel;
	ImageButton ascendButton;
	ImageButton descendButton;
	ImageButton modeButton;
	ImageButton resetButton;
	ImageView wheelCloseImage;
	TextView leftTabText;
	TextView rightTabText;
	long lastEventTime;
	int stateCode;
	public boolean started;
	public final int actionPointAdd;
	public final int contentHeight;
	String basePath;

	// ----- Map views
	MapView mapView;
	MapEyeView mapEyeView;
	BadgeView badgeMessage;
	BadgeView noticeBadge;
	ImageView zoomInImage;
	ImageView zoomOutImage;
	BadgeView toolBadge;
	AnimationImageView loadingAnimation;
	Button bottomButton;
	StrokeTextView strokeLabel;
	ImageView layerButton;
	ImageView locateButton;
	ImageView networkIcon;
	ImageView compassButton;
	ImageView searchButton;
	ImageView menuImage;
	ImageView compassDial;
	ImageView favoriteImage;
	ImageView trackImage;
	ImageView measureImage;
	ImageView hintImage;
	TextView tipText;
	GestureImageView leftGestureView;
	GestureImageView rightGestureView;
	RelativeLayout infoLayout;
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
	ImageView areaImage;
	ImageView textImage;
	ImageView pathImage;
	ImageView circleImage;
	ImageView arrowImage;
	ImageView eraseImage;
	ImageView undoImage;
	ImageView redoImage;
	ImageView saveImage;
	ImageView cancelImage;
	ImageView colorImage;
	ImageView widthImage;
	ImageView styleImage;
	ImageView copyImage;
	ImageView pasteImage;
	ImageView deleteImage;
	ImageView editImage;
	ImageView distanceImage;
	ImageView angleImage;
	ImageView directionImage;
	ImageView heightImage;
	ImageView profileImage;
	ImageView volumeImage;
	ImageView slopeImage;
	ImageView sightImage;
	ImageView bufferImage;
	TextView titleText;
	TextView leftActionText;
	TextView rightActionText;
	TextView moreText;
	LinearLayout boxButtonBar;
	MyBoxTextButton boxButtonLeft;
	MyBoxTextButton boxButtonRight;
	Class targetClass;
	RelativeLayout coverLayout;
	ImageView coverImage;
	LinearLayout drawToolBar;
	ImageView drawPenImage;
	ImageView drawLineImage;
	ImageView drawShapeImage;
	ImageView drawTextImage;
	ImageView drawClearImage;
	ImageView backImage;
	ImageView spaceImage;

	// ----- Layouts
	LinearLayout routeSearchLayout;
	LinearLayout downloadLayout;
	LinearLayout filterLayout;
	LinearLayout historyLayout;
	LinearLayout busLayout;
	LinearLayout topSearchLayout;
	LinearLayout dateRangeLayout;
	LinearLayout feedbackLayout;
	AbsoluteLayout overlayLayout;

	// ----- Measure panel
	ImageView measureCloseImage;
	LinearLayout measureLayout;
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
	ImageView prevImage;
	ImageView nextImage;

	// ----- Fields of state / flags
	public int iNetState;
	Timer refreshTimer;
	private float compassScale;

	// ----- Controllers / managers
	public SvSearchRoute routeSearch;
	public DownloadPanel downloadPanel;
	public FilterPanel filterPanel;
	public HistoryPanel historyPanel;
	public BusPanel busPanel;
	public TopSearchBar topSearchBar;
	public DateRangePanel dateRangePanel;
	public FeedbackPanel feedbackPanel;
	public OverlayPanel overlayPanel;
	public CameraController cameraController;
	public PlaybackPanel playbackPanel;
	public AudioRecordPanel audioRecorder;

	boolean dataChanged;
	ProgressDialog progressDialog;
	int refreshCount;
	long hotId;
	int hotObjIndex;
	VcMapPoint lastTapPoint;
	int mapMode;
	public oGlSurfaceView glSurfaceView;
	LinearLayout layoutSpeed;
	double downRawX;
	double downRawY;
	double moveDeltaX;
	double moveDeltaY;

	public void initViews() {
		// MapContext must point at this activity and its views before bindActivity,
		// restoreLastMapState and AppInit run.
		MapContext.activity = this;
		MapView view = MapContext.mapView = mapView;
		MapContext.eyeView = mapEyeView;
		view.bindActivity(this);
		mapEyeView.bindActivity(this);
		restoreLastMapState();
		AppInit.init();
		badgeMessage.setOnClickListener(this);
		noticeBadge.setOnClickListener(this);
		zoomInImage.setOnClickListener(this);
		zoomInImage.setOnTouchListener(this);
		toolBadge.setOnClickListener(this);
		zoomOutImage.setOnClickListener(this);
		zoomOutImage.setOnTouchListener(this);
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
		locateButton.setOnClickListener(this);
		compassButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// 8 is View.GONE and 4 is View.INVISIBLE. Invisible views keep their layout space, and
		// gone views do not.
		hintImage.setVisibility(8);
		hintImage.setOnClickListener(this);
		menuImage.setOnClickListener(this);
		compassDial.setScaleType(ImageView.ScaleType.MATRIX);
		networkIcon.setOnClickListener(this);
		favoriteImage.setOnClickListener(this);
		trackImage.setOnClickListener(this);
		measureImage.setOnClickListener(this);
		leftGestureView.listener = this;
		rightGestureView.listener = this;
		UiHelper.setVisibilityIfChanged(tipText, 8);
		updateStatusViews();
		updateToolbars(true);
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
		initBottomBar();
		initSideMenu();
		setTitleText(null);
		leftActionText.setOnClickListener(this);
		rightActionText.setOnClickListener(this);
		boxButtonLeft.setOnClickListener(this);
		boxButtonRight.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(boxButtonBar, 8);
		leftTabText.setOnClickListener(this);
		rightTabText.setOnClickListener(this);
		MapContext.stateFlags &= ~4;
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
		padView.listener = this;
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
		(routeSearch = new SvSearchRoute()).init(this, routeSearchLayout);
		UiHelper.setVisibilityIfChanged(routeSearchLayout, 8);
		(downloadPanel = new DownloadPanel()).init(this, downloadLayout);
		UiHelper.setVisibilityIfChanged(downloadLayout, 8);
		(filterPanel = new FilterPanel()).init(this, filterLayout);
		UiHelper.setVisibilityIfChanged(filterLayout, 8);
		(historyPanel = new HistoryPanel()).init(this, historyLayout);
		UiHelper.setVisibilityIfChanged(historyLayout, 8);
		(busPanel = new BusPanel()).init(this, busLayout);
		(topSearchBar = new TopSearchBar()).init(this, topSearchLayout);
		// Top bar sits below the cutout/status area with 9dp side margins
		ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		// Replacing the layout params drops any earlier ones, so the 46dp height is applied
		// afterwards on the new params.
		params.setMargins(oFun.dpToPx(this, 9.0F), cutoutInset + MapGlobals.topBarHeight, oFun.dpToPx(this, 9.0F), 0);
		topSearchLayout.setLayoutParams(params);
		ViewGroup.LayoutParams layoutParams = topSearchLayout.getLayoutParams();
		layoutParams.height = oFun.dpToPx(this, 46.0F);
		topSearchLayout.setLayoutParams(layoutParams);
		UiHelper.setVisibilityIfChanged(topSearchLayout, 8);
		(dateRangePanel = new DateRangePanel()).init(this, dateRangeLayout);
		UiHelper.setVisibilityIfChanged(dateRangeLayout, 8);
		(feedbackPanel = new FeedbackPanel()).init(this, feedbackLayout);
		UiHelper.setVisibilityIfChanged(feedbackLayout, 8);
		(overlayPanel = new OverlayPanel()).init(this, overlayLayout);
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
		(cameraController = new CameraController()).init(this);
		(playbackPanel = new PlaybackPanel()).init(this);
		(audioRecorder = new AudioRecordPanel()).init(this);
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
		directionWheel.setOnMyWheelMoveListener((posX, posY, angle, speed) -> {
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
		JNIOMapSrv.LoadCustomCoordOrg();
		// The toolbars are refreshed again here after orientation and panel setup.
		setScreenOrientation(-1);
		updateToolbars(true);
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
	 * needs cameraController, playbackPanel and audioRecorder already created, so in initViews it
	 * must stay after their init calls.
	 */
	public void applyTopPadding()
	{
		int insetTop = cutoutInset + MapGlobals.topBarHeight;
		cameraController.contentLayout.setPadding(0 , insetTop , 0 ,0) ;
		playbackPanel.contentLayout.setPadding(0 , insetTop , 0 ,0) ;
		audioRecorder.contentLayout.setPadding(0 , insetTop , 0 , 0 );
		routeSearchLayout.setPadding(0,insetTop,0,0);
		downloadLayout.setPadding(0,insetTop,0,0);
		filterLayout.setPadding(0,insetTop,0,0);
		historyLayout.setPadding(0,insetTop,0,0);
	}

	public boolean handleHotDoubleTap(long x, long y, int level, int mapType, int objType, int hitPt) {
		if (mapMode != IntConstants.MAP_MODE_NORMAL)
			return false;
		// The GET_HOTID_* getters take no arguments and are read after GetHotPointID, so keep them
		// after it.
		int iHotId = JNIOMapSrv.GetHotPointID(x, y, level, mapType, objType, hitPt);

		LogDebug.logInfoObject(this,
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

	void deleteSelectedObject() {
		// A shifted object takes priority over the hot-id selection. It is removed and the config
		// is saved.
		int route = JNIOMapSrv.GetIdObjShift();
		if (route != 0) {
			JNIOMapSrv.DelObjItemInTree(route, 0);
			JNIOMapSrv.CkDirectSaveCfg(true);
		} else if (hotId != 0) {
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

	public boolean hasLocalFile(String path) {
		// The path is taken relative to basePath and joined with "/".
		return oFun.fileExists(this, LangUtil.format("%s/%s",
				basePath, path));
	}

	public void updateScaleBar() {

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
}
