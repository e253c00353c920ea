/*
 * Drives a route-search screen where the user picks a start and an end point, a travel mode and a
 * preference, then hands them to the native map library to compute and highlight routes. Each end
 * point has a type (none, my location, favorite or map center); for my-location and map-center
 * ends the coordinates are resolved only when a search runs, while favorites and signs store
 * theirs at once through setPointCoords. Button clicks go through onClick to helpers that update
 * the shared fields startType/endType, the cached coordinates, selectedMode and preference.
 * doSearch and tryRoute push both points and the mode flag from getRouteOptionsFlag to JNIOMapLib
 * before asking the main activity to search. showRouteInfo then steps through the returned routes.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

/**
 * Activity that also registers itself in AppUtils.searchRouteView, so the main activity can call
 * its public methods (applyRouteFlags, setPointCoords, setPointFromSign, showRouteInfo) while it
 * is alive.
 */
public class SvSearchRoute extends ImmersiveBaseActivity implements View.OnClickListener {

	View rootView;
	Context context;

	LinearLayout extraLayout, startRowLayout, infoLayout;

	Button backButton, searchButton;
	ImageView defaultModeButton, driveModeButton, transitModeButton, walkModeButton;
	ImageView startSourceButton, endSourceButton, extraIcon;
	LinearLayout swapButton, preferenceButton;

	Button startButton, endButton, setupButton;

	LinearLayout endRowLayout;
	TextView routeIndexText;
	TextView routeNameText;
	ImageView startIcon;
	TextView addWaypointText;
	ImageView endIcon;
	LinearLayout prevRouteLayout;
	LinearLayout nextRouteLayout;

	LinearLayout modeLayout, bottomLayout, optionLayout;
	LinearLayout topLayout; // for theme colors

	ImageView preferenceIcon, searchIcon, swapIcon;

	private boolean nightMode;

	/**
	 * Hold one of the type* constants; setPointLabel is the only place that writes them, so a
	 * label and its type always change together.
	 */
	int startType = 0;
	int endType = 0;
	/**
	 * Cached coordinates of both ends, filled by setPointCoords for favorites or resolved in
	 * doSearch for my-location and map-center ends.
	 */
	double startLng;
	double startLat;
	double endLng;
	double endLat;

	/**
	 * These are also the point ids handed to JNIOMapLib.SetMapDirectionsPoint, so start must stay
	 * 1 and end must stay 2.
	 */
	public final int pickStart = 1;
	public final int pickEnd = 2;

	// Shows or hides the ProgressBar passed in msg.obj
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; arg1 must be a View visibility constant and obj the
			// ProgressBar to change.
			if (msg.what == 1) {
				ProgressBar pbar = (ProgressBar) msg.obj;
				pbar.setVisibility(msg.arg1);
			}
			super.handleMessage(msg);
		}
	};

	public final int sourceNone = 0;
	public final int sourceMyLocation = 1;
	public final int sourceFavorite = 2;
	public final int sourceMapCenter = 3;

	public final int typeNone = 0;
	public final int typeMyLocation = 1;
	public final int typeFavorite = 2;
	public final int typeMapCenter = 3;

	/**
	 * Index of the selected mode button (0 to 3 in the order default, drive, transit, walk); -1
	 * until init selects the default button.
	 */
	public int selectedMode = -1;
	public int preference = 0;
	/**
	 * Index of the route currently highlighted by showRouteInfo, reused by doSearch, tryRoute and
	 * the previous/next buttons.
	 */
	int routeIndex = 0;

	public void updateModeViews() {
		String searchText = LangUtil.translate("搜索");
		int startRowVisibility = View.GONE;
		int endRowVisibility;
		// featureFlags 4 means results are already on the map: the search button becomes the
		// navigate action and the end row is shown; otherwise the end row is made INVISIBLE, not
		// GONE, so it still keeps its space in the layout.
		if (AppUtils.featureFlags == 4) {
			searchText = LangUtil.translate("导航");
			endRowVisibility = View.VISIBLE;
		} else {
			if (AppUtils.featureFlags == 2)
				startRowVisibility = View.VISIBLE;
			endRowVisibility = View.INVISIBLE;
		}
		UiHelper.setVisibilityIfChanged(startRowLayout, startRowVisibility);
		UiHelper.setVisibilityIfChanged(endRowLayout, endRowVisibility);
		if (endRowVisibility == View.VISIBLE) {
			// no waypoints for the modes with bits 2, 4 and 0x20
			int mode = JNIOMapLib.GetMapDirectionsMode();
			// Waypoints are offered only when none of the bits 2, 4 or 0x20 is set in the native
			// mode; for example a mode of 0x12 has bit 2 set, so the add-waypoint text is hidden.
			boolean noWaypoint = (mode & 2) != 0 || (mode & 4) != 0 || (mode & 0x20) != 0;
			UiHelper.setVisibilityIfChanged(addWaypointText, noWaypoint ? View.INVISIBLE : View.VISIBLE);
		}
		UiHelper.setTextIfChanged(searchButton, searchText);
	}

	/**
	 * Reapplies every day/night image, background and text color, so it must run after findViews;
	 * the parameter is stored as nightMode and also read later by setPointLabel.
	 */
	void applyTheme(boolean fulScr) {
		nightMode = fulScr;

		defaultModeButton.setImageResource(nightMode ? ResourceIds2.icDefaultModeNight : ResourceIds2.icDefaultMode);
		defaultModeButton.setBackgroundResource(nightMode ? ResourceIds2.bgModeButtonNight : ResourceIds2.bgModeButton);

		driveModeButton.setImageResource(nightMode ? ResourceIds2.icDriveModeNight : ResourceIds2.icDriveMode);
		driveModeButton.setBackgroundResource(nightMode ? ResourceIds2.bgModeButtonNight : ResourceIds2.bgModeButton);

		transitModeButton.setImageResource(nightMode ? ResourceIds2.icTransitModeNight : ResourceIds2.icTransitMode);
		transitModeButton.setBackgroundResource(nightMode ? ResourceIds2.bgModeButtonNight : ResourceIds2.bgModeButton);

		walkModeButton.setImageResource(nightMode ? ResourceIds2.icWalkModeNight : ResourceIds2.icWalkMode);
		walkModeButton.setBackgroundResource(nightMode ? ResourceIds2.bgModeButtonNight : ResourceIds2.bgModeButton);

		searchIcon.setImageResource(nightMode ? ResourceIds2.icSearchNight : ResourceIds2.icSearch);
		preferenceIcon.setImageResource(nightMode ? ResourceIds2.icPreferenceNight : ResourceIds2.icPreference);
		startSourceButton.setImageResource(nightMode? ResourceIds2.icPointSourceNight:ResourceIds2.icPointSource);
		endSourceButton.setImageResource(nightMode? ResourceIds2.icPointSourceNight:ResourceIds2.icPointSource);
		startIcon.setImageResource(nightMode?ResourceIds2.icStartNight:ResourceIds2.icStart);
		endIcon.setImageResource(nightMode? ResourceIds2.icEndNight:ResourceIds2.icEnd);
		swapIcon.setImageResource(nightMode ? ResourceIds2.icSwapNight : ResourceIds2.icSwap);


		endRowLayout.setBackgroundResource(nightMode ? ResourceIds2.bgPointRowNight : ResourceIds2.bgPointRow);
		startRowLayout.setBackgroundResource(nightMode ? ResourceIds2.bgPointRowNight : ResourceIds2.bgPointRow);
		modeLayout.setBackgroundResource(nightMode ? ResourceIds2.bgModeBarNight : ResourceIds2.bgModeBar);
		topLayout.setBackgroundResource(nightMode ? ResourceIds2.bgTopBarNight : ResourceIds2.bgTopBar);
		bottomLayout.setBackgroundResource(nightMode ? ResourceIds2.bgBottomBarNight : ResourceIds2.bgBottomBar);

		UiHelper.setTextColorFromRes(context, searchButton, nightMode ? ResourceIds2.textColorNight : ResourceIds2.textColorSearch);
		UiHelper.setTextColorFromRes(context, backButton, nightMode ? ResourceIds2.textColorNight : ResourceIds2.textColorNormal);

		UiHelper.setTextColorFromRes(context, routeNameText, nightMode ? ResourceIds2.textColorNight : ResourceIds2.textColorNormal);
		UiHelper.setTextColorFromRes(context, addWaypointText, nightMode ? ResourceIds2.textColorNight : ResourceIds2.textColorNormal);
		UiHelper.setTextColorFromRes(context, setupButton, nightMode ? ResourceIds2.textColorNight : ResourceIds2.textColorNormal);
		routeIndexText.setTextColor(nightMode ? -4538421 : -13404161);

		// 背景透明度
		int tickWidth = (int) ((100 - AppSettings.panelTransparency) / 100.0 * 255);
		topLayout.getBackground().setAlpha(tickWidth);
		bottomLayout.getBackground().setAlpha(tickWidth);
		// Below 10 percent transparency the point rows use a fixed alpha of 240 instead of the
		// computed one, which would be above 229.
		startRowLayout.getBackground().setAlpha(AppSettings.panelTransparency < 10 ? 240 : tickWidth);
		endRowLayout.getBackground().setAlpha(AppSettings.panelTransparency < 10 ? 240 : tickWidth);
		modeLayout.getBackground().setAlpha(tickWidth);

		String startVal = UiHelper.getButtonText(startButton);
		String endVal = UiHelper.getButtonText(endButton);

		// The labels are set again with the current types and button texts so that type-dependent
		// colors, such as the favorite color that follows nightMode, pick up the new theme.
		setPointLabel(1, startType, startVal);
		setPointLabel(2, endType, endVal);
	}


	/**
	 * Highlights route pIndex on the map, moves the view to it and shows its position and title;
	 * it does nothing unless bit 4 of featureFlags is set.
	 */
	public void showRouteInfo(int pIndex, int Time) {
		// pIndex: 路线几
		int nStreetObjID = 0;
		if ((AppUtils.featureFlags & 4) == 0) {
			return;
		}
		int num = JNIOMapLib.GetTmpRouteInfoNum();
		if (num <= 0) {
			oFun.showMessage(SvSearchRoute.this, 
			LangUtil.format("%s,%s", LangUtil.translate("搜索失败"), LangUtil.translate("没有搜索到路线")));
			return;
		} else {
			// GetObjTmpDirId maps a route index to an object handle; a handle of 0 ends the method
			// further down without changing the view.
			nStreetObjID = JNIOMapSrv.GetObjTmpDirId(pIndex);
		}

		if (nStreetObjID != 0) {
			VcLatLngLv RouteMid = JNIOMapSrv.SetObjMapDirectionsHighLight(nStreetObjID, 0);
			if (RouteMid == null) {
				return;
			}

			// routeIndex is only updated after the highlight succeeded, so a failed lookup keeps
			// the previous route selected.
			routeIndex = pIndex;
			if (JNIOMapSrv.Is3DFullMode())
			{

				VcMapObj3DView view;
				view = JNIOm3d.GetObjItemMap3dView(nStreetObjID, null);

				VcMapObj3DView screenMidView;
				screenMidView = JNIOm3d.GetScreenMid3DView();

				// In 3D the eye distance is never made smaller than the current screen view's, so
				// showing a route never moves the camera closer.
				if (view.iEyeToView < screenMidView.iEyeToView)
					view.iEyeToView = screenMidView.iEyeToView;

				oFun.moveTo3DView(RouteMid, view, false);
			} else {

				int a;
				a = AppUtils.mainActivity.getMapLevel();

				// In 2D the route's level is capped at the current map level before moving there.
				if (RouteMid.iLevel > a)
					RouteMid.iLevel = a;

				oFun.moveMapTo(RouteMid.lng, RouteMid.lat, RouteMid.iLevel, false);
			}
		} else {
			return;
		}

		// The true flag takes a lock on the object; each path below that gets a non-null object
		// calls UnLockObj before returning.
		VcObjItem pObj = JNIOMapSrv.GetObjItemFromTree(nStreetObjID, true);

		if (pObj == null) {
			return;
		}

		// Only objects of type 11 with a buffer carry a directions title; others are released
		// without touching the labels.
		if (pObj.lpObjBuf == 0 || pObj.iType != 11) {
			JNIOMapSrv.UnLockObj(true);
			return;
		}

		String strTitle = "";
		byte[] byteArr = JNIOMapLib.GetMapDirectionsTitle(pObj.lpObjBuf, null);
		strTitle += DataUtils.bytesToString(byteArr);
		// The index is shown one-based against the route count: pIndex 0 with 3 routes reads
		// "1/3".
		UiHelper.setTextIfChanged(routeIndexText, LangUtil.format("%d/%d", pIndex + 1, num));
		UiHelper.setTextIfChanged(routeNameText, strTitle);
		JNIOMapSrv.UnLockObj(true);
	}


	/**
	 * Uses a map sign as the start or end point: it stores the sign's coordinates with a tagged
	 * title and sends them to the native directions point at once; it returns false when the sign
	 * can't be read.
	 */
	public boolean setPointFromSign(int pPoint, int hObjSign) {

		VcMapSign mapSign = JNIOMapSrv.GetObjMapSign(hObjSign, true);
		if (mapSign == null)
			return false;

		VcLatLng pt = new VcLatLng(mapSign.mp.lat, mapSign.mp.lng); // y, x
		String strTitle = LangUtil.format("%s[%s]", LangUtil.translate("标签"), DataUtils.bytesToString(mapSign.strName));
		// Signs flagged with bRealLl are converted in place by RealLlToGoogleL before use, so
		// setPointCoords and the native call both get converted values.
		if (mapSign.bRealLl != 0) {
			JNIOCommon.RealLlToGoogleL(pt);
		}
		setPointCoords(pPoint, pt.lng, pt.lat, strTitle);

		int a, b;
		a = AppUtils.mainActivity.getMapLevel();
		b = AppUtils.mainActivity.getMapType();
		JNIOMapLib.SetMapDirectionsPoint(pPoint, pt.lat, pt.lng, a, b, false);

		return true;
	}

	/**
	 * Sets the label and color of one end and records its type; a null title becomes an empty
	 * string and a pPoint other than pickStart or pickEnd changes nothing.
	 */
	public void setPointLabel(int pPoint, int type, String strTitle) {

		if (strTitle == null)
			strTitle = "";

		TextView pButton = null;
		String defaultTitle;

		if (pPoint == pickStart) {
			pButton = startButton;
			startType = type;
			defaultTitle = LangUtil.translate("起点");
		} else if (pPoint == pickEnd) {
			pButton = endButton;
			endType = type;
			defaultTitle = LangUtil.translate("终点");
		} else
			return;

		if (type == typeNone) {
			pButton.setTextColor(0xff808080);
			UiHelper.setTextIfChanged(pButton, defaultTitle);
		} else if (type == typeMyLocation) {

			// The my-location color depends on whether the current map type is a satellite map,
			// giving a lighter blue on satellite imagery.
			boolean bSatUI = oFun.intToBool(JNIOMapSrv.IsSatelliteMap(AppUtils.mainActivity.getMapType()));
			if (bSatUI)
				pButton.setTextColor(0xffC0C0FF);
			else
				pButton.setTextColor(0xff0000FF);

			UiHelper.setTextIfChanged(pButton, LangUtil.translate("我的位置"));
		} else if (type == typeFavorite) {
			pButton.setTextColor(nightMode ? 0xffffffff : 0xff000000);
			UiHelper.setTextIfChanged(pButton, strTitle);
		} else if (type == typeMapCenter) {
			pButton.setTextColor(0xff006400);
			UiHelper.setTextIfChanged(pButton, LangUtil.translate("地图中心点"));
		}
	}

	/**
	 * With a mode button, selects that mode, resets preference to 0 when the mode changes and, if
	 * featureFlags is 4, searches again; with null it only redraws the selected state of the
	 * current mode.
	 */
	public void MySetButtonImage(View v) {
		int newMode = selectedMode;

		// 点击模式按钮时，更新状态
		if (v != null) {
			if (v == defaultModeButton) newMode = 0;
			else if (v == driveModeButton) newMode = 1;
			else if (v == transitModeButton) newMode = 2;
			else if (v == walkModeButton) newMode = 3;
			else return;

			// Clicking the mode already selected returns here, so the preference is kept and no
			// new search starts.
			if (newMode == selectedMode) return;
			preference = 0;
		}

		selectedMode = newMode;

		// 设置按钮选中状态
		defaultModeButton.setSelected(newMode == 0);
		driveModeButton.setSelected(newMode == 1);
		transitModeButton.setSelected(newMode == 2);
		walkModeButton.setSelected(newMode == 3);

		// Only a real click while results are shown on the map (featureFlags 4) sets state flag 2
		// and reruns the route.
		if (v == null || AppUtils.featureFlags != 4) return;

		AppUtils.mainActivity.setStateFlags(2);
		tryRoute(false);
	}

	/**
	 * Swaps the two ends' coordinates, types and labels; the labels are read back from the buttons
	 * so a favorite's title moves with it. Nothing is sent to the native library until the next
	 * search.
	 */
	public void swapPoints() {
		int oldStartType = startType;
		double oldLng = startLng;
		double oldLat = startLat;

		String startLabel = UiHelper.getButtonText(startButton);
		String endLabel = UiHelper.getButtonText(endButton);

		startLng = endLng;
		startLat = endLat;
		setPointLabel(pickStart, endType, endLabel);

		endLng = oldLng;
		endLat = oldLat;
		setPointLabel(pickEnd, oldStartType, startLabel);
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			doSearch(false);
		} else if (v == defaultModeButton || v == driveModeButton || v == transitModeButton || v == walkModeButton) {
			MySetButtonImage(v);
		} else if (v == startSourceButton) {
			showPointSourceDialog(pickStart);
		} else if (v == endSourceButton) {
			showPointSourceDialog(pickEnd);
		} else if (v == swapButton) {
			swapPoints();
		} else if (v == startButton) {
			AppUtils.mainActivity.startSearch(2);
		} else if (v == endButton) {
			AppUtils.mainActivity.startSearch(3);
		} else if (v == preferenceButton) {
			showPreferenceDialog(selectedMode);
		} else if (v == setupButton) {
			// GetHighLightIndex fills the array; its first element is taken as the highlighted
			// route index, and only an index of 0 or more opens the route settings for that
			// object.
			int[] pIndex = new int[3];
			boolean bHigh = JNIOMapLib.GetHighLightIndex(pIndex);
			if (bHigh) {
				int hDirObj = JNIOMapSrv.GetObjTmpDirId(pIndex[0]);
				if (pIndex[0] >= 0) {
					oFun.openObjSettings(AppUtils.mainActivity, 11, hDirObj);
				}
			}

		} else if (v == addWaypointText) {
			AppUtils.mainActivity.applyEditMode(MapEditDef.EDIT_ADD_WAYPOINT);
		} else if (v == prevRouteLayout || v == nextRouteLayout) {
			// Previous and next stay within 0 to num - 1: with routeIndex 2 and 3 routes, next
			// shows route 2 again.
			int pIndex = routeIndex;
			int num = JNIOMapLib.GetTmpRouteInfoNum();
			if (v == prevRouteLayout) {
				if (pIndex > 0)
					pIndex--;

			} else if (v == nextRouteLayout) {
				if (pIndex < num - 1)
					pIndex++;
			}

			showRouteInfo(pIndex, 0);
		} else if (v == backButton) {
			// Back sets state flag 2 when results are shown on the map and 1 otherwise.
			if (AppUtils.featureFlags == 4) {
				AppUtils.mainActivity.setStateFlags(2);
			} else {
				AppUtils.mainActivity.setStateFlags(1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.layoutSearchRoute);

		// Registers this instance globally before init so main-activity code can reach it;
		// onDestroy clears the reference.
		AppUtils.searchRouteView = this;

		View rootView = findViewById(ViewIds.searchRouteRoot);
		init(this, rootView);

		if (oFun.needsActivityFix(this))
			oFun.applyActivityFix(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.searchRouteView = null;
	}

	/**
	 * Builds the native directions mode from selectedMode and preference, the reverse of
	 * applyRouteFlags: mode 1 with preference 2 gives 18 (2 | 0x10), and mode 0 with no preference
	 * gives 0.
	 */
	public int getRouteOptionsFlag() {
		if (selectedMode == 0) { // 自驾
			if (preference == 1) {
				return 1;
			}
		} else if (selectedMode == 1) { // 公交
			if (preference == 1) {
				return 10;
			} else if (preference == 2) {
				return 18;
			} else {
				return 2;
			}
		} else if (selectedMode == 3) { // 骑行
			return 32;
		} else if (selectedMode == 2) { // 步行
			return 4;
		}
		return 0;
	}

	/**
	 * Wires every clickable view to onClick and sets the defaults: mode 0, start at my location
	 * and no end. findViews must run first because everything after it uses the looked-up views.
	 */
	public void init(Context ctx, View root) {
		rootView = root;
		context = ctx;

		findViews();

		updateLabels();
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		swapButton.setOnClickListener(this);

		defaultModeButton.setOnClickListener(this);
		driveModeButton.setOnClickListener(this);
		transitModeButton.setOnClickListener(this);
		walkModeButton.setOnClickListener(this);

		startSourceButton.setOnClickListener(this);
		endSourceButton.setOnClickListener(this);
		preferenceButton.setOnClickListener(this);

		startButton.setOnClickListener(this);
		endButton.setOnClickListener(this);

		setupButton.setOnClickListener(this);
		addWaypointText.setOnClickListener(this);
		prevRouteLayout.setOnClickListener(this);
		nextRouteLayout.setOnClickListener(this);

		defaultModeButton.setSelected(true);
		// Because selectedMode starts at -1 this always changes the mode; when featureFlags is 4
		// the tryRoute it calls returns at once, since no start coordinates are cached yet.
		MySetButtonImage(defaultModeButton);
		setPointLabel(pickStart, typeMyLocation, null);
		setPointLabel(pickEnd, typeNone, null);

	}

	/**
	 * Refreshes the fixed translated labels; favorite ends are skipped because their title exists
	 * only as the button text.
	 */
	public void updateLabels() {

		UiHelper.setTextIfChanged(backButton, LangUtil.translate("返回"));
		UiHelper.setTextIfChanged(addWaypointText, LangUtil.translate("添加途经点"));
		UiHelper.setTextIfChanged(setupButton, LangUtil.translate("路线设置"));

		if (AppUtils.mainActivity.mapMode == MapEditDef.EDIT_ADD_WAYPOINT)
			UiHelper.setTextIfChanged(addWaypointText, LangUtil.translate("取消"));

		if (startType == typeNone)
			UiHelper.setTextIfChanged(startButton, LangUtil.translate("起点"));
		else if (startType == typeMyLocation)
			UiHelper.setTextIfChanged(startButton, LangUtil.translate("我的位置"));
		else if (startType == typeMapCenter)
			UiHelper.setTextIfChanged(startButton, LangUtil.translate("地图中心点"));


		if (endType == typeNone)
			UiHelper.setTextIfChanged(endButton, LangUtil.translate("终点"));
		else if (endType == typeMyLocation)
			UiHelper.setTextIfChanged(endButton, LangUtil.translate("我的位置"));
		else if (endType == typeMapCenter)
			UiHelper.setTextIfChanged(endButton, LangUtil.translate("地图中心点"));
	}

	/**
	 * When results are already on the map and bShowInMap is false, it opens the current route's
	 * details instead of searching again. Otherwise it resolves my-location and map-center ends to
	 * coordinates, pushes both points and the mode, and starts the search.
	 */
	public void doSearch(boolean bShowInMap) {
		if (!bShowInMap && AppUtils.featureFlags == 4) {
			int hObjRoute = JNIOMapSrv.GetObjTmpDirId(routeIndex);
			AppUtils.mainActivity.showRouteDetail(hObjRoute);
			return;
		}

		int a = AppUtils.mainActivity.getMapLevel();
		int b = AppUtils.mainActivity.getMapType();

		if (startType != typeNone && endType != typeNone) {
			if (startType == typeMyLocation || endType == typeMyLocation) {
				double[] pPt = new double[2];
				// GetMeSta fills pPt with longitude then latitude; on failure nothing is sent, and
				// routeSearchTime is reset when the search came from the map.
				if (!JNIOMapLib.GetMeSta(pPt, null)) {
					if (bShowInMap)
						AppUtils.mainActivity.routeSearchTime = 0;
					oFun.showMessage(context, LangUtil.translate("获取不到我的位置"));
					return;
				}

				if (startType == typeMyLocation) {
					startLng = pPt[0];
					startLat = pPt[1];
				}

				if (endType == typeMyLocation) {
					endLng = pPt[0];
					endLat = pPt[1];
				}
			}

			if (startType == typeMapCenter || endType == typeMapCenter) {
				long x, y;
				// In 3D the map pixel under the middle of the GL view is used, in 2D the map
				// view's current position; either is converted with the current level and map
				// type.
				if (JNIOMapSrv.Is3DMode()) {
					float xf, yf;
					oGlSurfaceView gl = AppUtils.mainActivity.glSurfaceView;
					xf = gl.viewWidth / (float) 2;
					yf = gl.viewHeight / (float) 2;
					LatLng llf = gl.screenToMapPixel(xf, yf);

					x = (long) llf.lat;
					y = (long) llf.lng;

				} else {
					long scrollx, scrolly;
					scrollx = AppUtils.mapView.getMapX();
					scrolly = AppUtils.mapView.getMapY();

					x = scrollx;
					y = scrolly;
				}

				VcLatLng pt = JNIOMapSrv.MapPixelToLngLat(x, y, a, b);
				if (pt == null) {
					if (bShowInMap)
						AppUtils.mainActivity.routeSearchTime = 0;
					oFun.showMessage(context, LangUtil.fillPlaceholders(LangUtil.translate("获取[%1]失败"), LangUtil.translate("地图中心点坐标")));
					return;

				}

				if (startType == typeMapCenter) {
					startLng = pt.lng;
					startLat = pt.lat;
				}

				if (endType == typeMapCenter) {
					endLng = pt.lng;
					endLat = pt.lat;
				}
			}

			// Both points and the mode are pushed before searchRoute, which is told whether to
			// show the route list (not bShowInMap).
			JNIOMapLib.SetMapDirectionsPoint(pickStart, startLat, startLng, a, b, false);
			JNIOMapLib.SetMapDirectionsPoint(pickEnd, endLat, endLng, a, b, false);
			JNIOMapLib.SetMapDirectionsMode(getRouteOptionsFlag(), false);

			AppUtils.mainActivity.searchRoute(!bShowInMap);
		} else {
			oFun.showMessage(context, LangUtil.translate("搜索地址不可用"));
			if (bShowInMap)
				AppUtils.mainActivity.routeSearchTime = 0;
		}

	}

	/**
	 * Selects the mode and preference from native mode bits, the reverse of getRouteOptionsFlag:
	 * 18 has bit 2 and bit 0x10, so drive mode with preference 2. preference is set after
	 * MySetButtonImage because that call resets it to 0 when the mode changes.
	 */
	public void applyRouteFlags(int flags) {
		if ((flags & 2) != 0) { // 公交
			MySetButtonImage(driveModeButton);
			if ((flags & 8) != 0) {
				preference = 1;
			} else if ((flags & 0x10) != 0) {
				preference = 2;
			}
		} else if ((flags & 4) != 0) { // 步行
			MySetButtonImage(transitModeButton);
		} else if ((flags & 0x20) != 0) {
			MySetButtonImage(walkModeButton);
		} else {
			MySetButtonImage(defaultModeButton);
			preference = (flags & 1) != 0 ? 1 : 0;
		}
	}

	/**
	 * Stores a coordinate pair as the start or end (x is longitude, y is latitude) and marks that
	 * end as a favorite with the given title.
	 */
	public void setPointCoords(int pPoint, double x, double y, String strTitle) {
		if (pPoint == pickStart) {
			startLng = x;
			startLat = y;
			setPointLabel(pPoint, typeFavorite, strTitle);
		} else if (pPoint == pickEnd) {
			endLng = x;
			endLat = y;
			setPointLabel(pPoint, typeFavorite, strTitle);
		}
	}

	void findViews() {

		startRowLayout = (LinearLayout) rootView.findViewById(ViewIds.searchRouteRoot);
		modeLayout = (LinearLayout) rootView.findViewById(ViewIds.modeLayout);
		infoLayout = (LinearLayout) rootView.findViewById(ViewIds.infoLayout);
		bottomLayout = (LinearLayout) rootView.findViewById(ViewIds.bottomLayout);
		optionLayout = (LinearLayout) rootView.findViewById(ViewIds.optionLayout);
		topLayout = (LinearLayout) rootView.findViewById(ViewIds.topLayout);
		backButton = (Button) rootView.findViewById(ViewIds.backButton);
		searchIcon = (ImageView) rootView.findViewById(ViewIds.searchIcon);
		extraLayout = (LinearLayout) rootView.findViewById(ViewIds.extraLayout);

		swapButton = (LinearLayout) rootView.findViewById(ViewIds.swapButton);
		searchButton = (Button) rootView.findViewById(ViewIds.searchButton);
		defaultModeButton = (ImageView) rootView.findViewById(ViewIds.defaultModeButton);
		driveModeButton = (ImageView) rootView.findViewById(ViewIds.driveModeButton);
		transitModeButton = (ImageView) rootView.findViewById(ViewIds.transitModeButton);
		walkModeButton = (ImageView) rootView.findViewById(ViewIds.walkModeButton);

		startSourceButton = (ImageView) rootView.findViewById(ViewIds.startSourceButton);
		endSourceButton = (ImageView) rootView.findViewById(ViewIds.endSourceButton);
		swapIcon = (ImageView) rootView.findViewById(ViewIds.swapIcon);
		extraIcon = (ImageView) rootView.findViewById(ViewIds.extraIcon);
		preferenceIcon = (ImageView) rootView.findViewById(ViewIds.preferenceIcon);

		preferenceButton = (LinearLayout) rootView.findViewById(ViewIds.preferenceButton);

		startButton = (Button) rootView.findViewById(ViewIds.startButton);
		endButton = (Button) rootView.findViewById(ViewIds.endButton);

		startRowLayout = (LinearLayout) rootView.findViewById(ViewIds.startRowLayout); // 起点layout
		endRowLayout = (LinearLayout) rootView.findViewById(ViewIds.endRowLayout);

		routeIndexText = (TextView) rootView.findViewById(ViewIds.routeIndexText);
		routeNameText = (TextView) rootView.findViewById(ViewIds.routeNameText);
		setupButton = (Button) rootView.findViewById(ViewIds.setupButton);
		startIcon = (ImageView) rootView.findViewById(ViewIds.startIcon);

		addWaypointText = (TextView) rootView.findViewById(ViewIds.addWaypointText);
		endIcon = (ImageView) rootView.findViewById(ViewIds.endIcon);
		prevRouteLayout = (LinearLayout) rootView.findViewById(ViewIds.prevRouteLayout);
		nextRouteLayout = (LinearLayout) rootView.findViewById(ViewIds.nextRouteLayout);
	}

	/**
	 * Repeats the search with the coordinates already cached, without resolving my location or the
	 * map center again; it does nothing while the start latitude or longitude is still 0.
	 */
	void tryRoute(boolean bShowInMap) {
		if (startLat == 0 || startLng == 0)
			return;

		if (!bShowInMap && AppUtils.featureFlags == 4) {
			int hObjRoute = JNIOMapSrv.GetObjTmpDirId(routeIndex);
			AppUtils.mainActivity.showRouteDetail(hObjRoute);
			return;
		}

		int a = AppUtils.mainActivity.getMapLevel();
		int b = AppUtils.mainActivity.getMapType();

		if (startType != typeNone && endType != typeNone) {
			JNIOMapLib.SetMapDirectionsPoint(pickStart, startLat, startLng, a, b, false);
			JNIOMapLib.SetMapDirectionsPoint(pickEnd, endLat, endLng, a, b, false);
			JNIOMapLib.SetMapDirectionsMode(getRouteOptionsFlag(), false);

			AppUtils.mainActivity.searchRoute(!bShowInMap);
		} else {
			oFun.showMessage(context, LangUtil.translate("搜索地址不可用"));
			if (bShowInMap)
				AppUtils.mainActivity.routeSearchTime = 0;
		}

	}

	/**
	 * Shows the preference choices for modes 0 and 1 only; the chosen index goes straight into
	 * preference and takes effect at the next search.
	 */
	void showPreferenceDialog(int mode) {
		String title = LangUtil.translate("偏好");
		String[] opts;
		String[] driveOpts = { LangUtil.translate("较快捷"), LangUtil.translate("不走高速"), };

		if (mode == 0) {
			opts = driveOpts;
		} else if (mode == 1) {
			opts = new String[] { LangUtil.translate("最快行程"), LangUtil.translate("最少换乘"), LangUtil.translate("最少步行"), };
		} else if (mode == 2) {
			oFun.showMessage(context, LangUtil.translate("步行不需要设置偏好"));
			return;
		} else {
			oFun.showMessage(context, LangUtil.translate("骑行不需要设置偏好"));
			return;
		}

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				preference = which;
				dialog.dismiss();
			}
		};
		oFun.showSingleChoiceDialog(AppUtils.mainActivity, opts, title, Gravity.CENTER, preference, click, null);
	}

	/**
	 * Lets the user choose where one end comes from: the map center, my location, favorites or
	 * search history.
	 */
	void showPointSourceDialog(int pPoint) {
		String title;
		if (pPoint == pickStart)
			title = LangUtil.translate("选择起点");
		else if (pPoint == pickEnd)
			title = LangUtil.translate("选择终点");
		else
			return;

		String[] options = { LangUtil.translate("使用地图中心点"), LangUtil.translate("使用我的位置"),
				LangUtil.translate("从收藏夹选择"), LangUtil.translate("历史记录"), };

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The map-center and my-location sources are exclusive: choosing one for this end
				// resets the other end to none if it already uses the same source.
				if (which == 0) {
					if (pPoint == pickStart) {
						setPointLabel(pPoint, typeMapCenter, null);
						if (endType == typeMapCenter)
							setPointLabel(pickEnd, typeNone, null);
					} else {
						setPointLabel(pPoint, typeMapCenter, null);
						if (startType == typeMapCenter)
							setPointLabel(pickStart, typeNone, null);
					}
				} else if (which == 1) {
					if (pPoint == pickStart) {
						setPointLabel(pPoint, typeMyLocation, null);
						if (endType == typeMyLocation)
							setPointLabel(pickEnd, typeNone, null);
					} else {
						setPointLabel(pPoint, typeMyLocation, null);
						if (startType == typeMyLocation)
							setPointLabel(pickStart, typeNone, null);
					}
				} else if (which == 2) {
					AppUtils.mainActivity.pickPointFromFavorites(pPoint);
				} else if (which == 3) {
					// searchType 2 or 3 matches the codes the start and end buttons pass to
					// startSearch, so the history result goes to the right end.
					AppUtils.searchType = pPoint == pickStart ? 2 : 3;
					AppUtils.mainActivity.openSearchHistory();
				}

				dialog.dismiss();
			}
		};

		// A checked index of -1 opens the list with no option preselected.
		oFun.showSingleChoiceDialog(AppUtils.mainActivity, options, title,
				Gravity.CENTER, -1, click, null);
	}

}
