package com.aldador.aldadorMap;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.PopupHelper;
import com.aldador.aldadorLib.Timer2;
import java.util.Arrays;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener
, DialogHandler, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{
	public static double scaleFactor = 1.0;
	public static String lastMessage = "";
	public static boolean portraitMode = true;
	public static boolean globalFlag;
	public static int globalMode;
	public static double globalValue;
	public static boolean layoutChanged;
	static int instanceCount = 0;

	// UI
	TextView titleText;
	TextView infoText;
	LinearLayout contentLayout;
	Button actionButton;
	WebView webView;
	RelativeLayout overlayLayout;

	private float touchStartX;  		// 触点X坐标
	long lastActionTime;	// 最后一次触发时间
	int pendingAction;
	public long lastGpsTime;
	/** 切换地图后是否提示新地图名称 */
	public boolean notifyMapSwitch;
	public boolean bIsRunning;
	public int statusCode;
	public final int initialMode;

	ImageView imgToolE;
	TextView noticeText;
	ImageView compassImage;
	/** 地图类型缩略图 */
	GestureImageView leftGestureView;
	TextView bottomLabel;
	ImageView historyNextIcon;
	ImageView imgAdvertBadge;
	Class targetActivityClass;

	RelativeLayout compassLayout;
	LinearLayout toolbarLayout2;
	LinearLayout leftPanel;
	LinearLayout rightPanel;
	LinearLayout measurePanel;
	LinearLayout historyPanel;
	ImageView startIcon;
	ImageView endIcon;
	ImageView menuIcon;
	ImageView layerIcon;
	ImageView locateIcon;
	ImageView mapTypeArrow;

	public int selectedIndex;
	Timer refreshTimer;
	ScreenAdapter screenAdapter;
	public NaviInfoPanel busSearchHelper;
	public RoutePanel routePanel;
	public TrackPlayerPanel mapStateController;
	public GraphToolMenu graphToolMenu;
	public ObjectInfoPanel mapController;
	public TrackReplayPanel cameraController;
	public PlaybackPanel playbackPanel;

	/** 最近一次摇一摇成功处理的时间 */
	long dialogTimestamp;
	int currentGeo;
	int gpsSignalCount;
	Timer2 tickTimer;
	ProgressDialog progressDialog;
	boolean isDualScreen;
	int mapMode;
	PopupHelper mainPopup;
	PopupHelper subPopup;
	String geocodeName;
	boolean isDownMapActivityShow;

	/**
	 * Picks the map to show and keeps the view on the same spot. A negative iSetMapID (the code
	 * checks -1) means keep the current map if it is still allowed, else fall back to the default.
	 * Any other value is used as the target as given.
	 */
	public void switchMapType(int iSetMapID)
	{
		getZoomLevel();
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
		VcLatLngExt lCoord = JNIOMapSrv.MapPixelToCoordTypeLngLat(getMapX(), getMapY(), getZoomLevel(), iMapID);
		// Notes whether the custom coordinate origin is in use before MapTypeChange. If the change
		// turns it on or off, the pixel position is worked out again from the saved lat/lng so the
		// view does not jump.
		boolean bsSrcMap_OffsetRevise = JNIOMapSrv.IsUseCustomCoordOrg();
		VcPoint64 pt64 = new VcPoint64(getMapX(),getMapY());
		JNIOMapSrv.MapTypeChange(pt64, getZoomLevel(), iMapID, iNewMapID, true);

		if( bsSrcMap_OffsetRevise != JNIOMapSrv.IsUseCustomCoordOrg() )
		{
			VcPoint64 retPt64 = JNIOMapSrv.LngLatToMapPixel(lCoord.lng, lCoord.lat, getZoomLevel(), iNewMapID, lCoord.bRealLl != 0);
			pt64.x = retPt64.x;
			pt64.y = retPt64.y;
		}

		setMapPosition(pt64.x, pt64.y, getZoomLevel(), iNewMapID, true, false);
		mapController.refresh();
		updateLayerButton();
		// 4 is INVISIBLE. 8 below is GONE and 0 is VISIBLE.
		ViewUtils.setVisibility(mapTypeArrow, 4);
		updateToolbar();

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
		UiController.updateMode(mapMode);
	}

	@Override
	public void onSensorShake()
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
					int iShakeAction = AppConfig.shakeAction;
					if (iShakeAction != 0)
					{
						if (iShakeAction == 1)
						{
							if (!busSearchHelper.running && !AppUtils.areBothFlagsSet() && showHomeNavigation())
							{
								dialogTimestamp = System.currentTimeMillis();
								return;
							}
						}
						else if (iShakeAction == 2)
						{
							UiController.onShake(this, false, 0);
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
		tickTimer.start(500L, 500L);
	}

	void applyToolbarColors()
	{
		boolean bCustomToolbarClr = AppConfig.getBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
		int colorText = AppConfig.getInt(this, "KEY_TOOLBAR_CLR_BRIGHT", Color.WHITE);
		int colorIcon = AppConfig.getInt(this, "KEY_TOOLBAR_CLR_DARK", Color.BLACK);

		// All five panels must already exist, or this throws.
		busSearchHelper.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		routePanel.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		mapStateController.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		cameraController.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
		playbackPanel.toolbarColor.applyColors(bCustomToolbarClr,colorText,colorIcon);
	}

	public void updateCompassLayoutParams()
	{
		if( leftPanel != null && rightPanel != null )
		{
			// -2 is WRAP_CONTENT. Rules 9, 11, 10 and 12 align the layout to the parent's left,
			// right, top and bottom edges, so it fills the parent.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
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
					refreshCompassView();
				}
				else if( AppConfig.compassFollow )
				{
					applyPendingRefresh();
				}
				else
				{
					enterMapMode(false);
				}
				refreshCompassView();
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
}
