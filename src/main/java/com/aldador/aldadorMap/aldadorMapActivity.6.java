package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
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
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener,
        		ResultCallback, ClickHandler, DialogHandler, IntentReceiver, ZoomListener,
        		ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
	public static String geocodeName = "";
	public static boolean autoLocate = true;
	public static boolean isMapReady = false;
	public static int downloadedCount = 0;
	public static boolean globalFlag = false;
	static long globalTime = 0L;

	public boolean bNavigating;
	int pendingAction;
	public volatile double currentScale;
	long lastActionTime;
	long lStartTime;
	public int compassIndex;
	public float compassAngle;
	boolean corePanicDetected;
	String historyTimeText;
	public int iNetState;
	public final int contentHeight;
	String basePath;
	String basePath2;
	public boolean bIsRunning;
	boolean skipProgramQuit;

	MapView mapView;
	GestureImageView gestureView;

	Class activityClass;
	
	LinearLayout toolbarLayout2;
	
	ImageView btnMapLayer;
	Button mapToolButton;
	Button toolButton;
	ImageButton optionButton;
	TextView angleText;
	
	RelativeLayout gestureLayout;

	LinearLayout bottomLayout;
	
	GeoPoint locationInfo;
	
	public RoutePanel routePanel;
	
	public TrackPlayerPanel mapStateController;
	
	public BottomBar mapDownloader;
	
	final int defaultPixelSize;
	final int defaultHeight;

	NetworkChangeReceiver mapState;
	public boolean useSearchSuggestion;

	VcGeHisSet historySet;
	long historyEndTime;
	
	static int bubbleIndex = 0;
	long dialogTimestamp;
	
	public SvSearchRoute routeSearch;
	
	ImageView bluetoothIcon;
	ImageView compassDial;
	
	View.OnClickListener zoomClickListener;
	
	ImageView compassIconView;
	ImageView compassImage2;
	ImageView compassIcon2;
	ImageView btnCompass;
	Button btnBottomLeft;

	int lastSatelliteMode;
	
	int cacheVersion;
	boolean shiftNeedsBegin;

	ProgressDialog progressDialog;
	Button actionButton;
	ImageView menuButton;
	TextView infoText;
	TextView statusText;
	
	ImageView closeImage;
	AbsoluteLayout overlayLayout2;
	ImageView editIcon;
	
	TextView latText;
	TextView altitudeInfoText;

	long lastUpdateTime2;
	int mapMode;
	WebView webView;
	CommandProgressDialog gpsListener;
	String currentMapName;

	LinearLayout dialogLayout;
	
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
		LayoutPositions.update(24);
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
			MapRenderer renderer = MapAccess.getRenderer();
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

				JNIOMapSrv.DoShiftObjMapObj(objIndex, lastActionTime, lStartTime, z, mapType, AppSettings.shiftSnapMode);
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
        double angle = newLocation.heading;
        double alt = newLocation.hasAltitude ? newLocation.altitude : 0;
        int timeSec = (int)(newLocation.timeMs / 1000);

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
            
            setMePosition(ll.lng, ll.lat, radius, angle, timeSec, alt, useRealLl, AppSettings.zoomToMyPosition);
            
            updateCompass();
            refreshMyPositionInfo();

            // Follow-zoom only runs when neither zoom-to-me nor a locked centre already moves the
            // map.
            if (!AppSettings.zoomToMyPosition && !AppSettings.lockMapCenter && AppUtils.audioEnabled) {
                zoomToFollowTarget();
            }

            if (sendMyStatusFlag) {

                JNIOMapLib.SendMySta();

            }

        } while (false);
	}
	
	public int getLocationStatus() {

        LocationProvider provider = AppSettings.locationProvider;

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
				showSearchWaitDialog(content, false);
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
}
