package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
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
import com.aldador.aldadorLib.DisplayUtil;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;
import java.util.List;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener
	,CmdCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{
	public static long lastActiveTime;
	public static String pendingFilePath = "";
	public static boolean bPortrait = true;
	public static int launchCount;
	public static double savedMapScale;
	public static boolean isForeground;
	public static boolean isStarted;
	// checked again three minutes after start-up
	public static long nextCheckTime = JNIOCommon.htime() + 180;
	public static boolean isExiting = false;
	static int cutoutInset = 0;
	static int statusBarHeight = 0;
	public static boolean needRestart = false;
	public static String lastMessage = "";
	static int startMode = 0;
	static boolean tipsShown = false;
	public static boolean bRecording = false;
	static long lastBackPressTime = 0L;
	FrameLayout mapContainer;
	GestureImageView gestureView;
	RelativeLayout topBarLayout;
	public volatile double compassBearing;
	TextView titleText;
	LinearLayout titleBarLayout;
	Button titleBackButton;
	WebView webView;
	RelativeLayout webLayout;
	ImageButton webCloseButton;
	LinearLayout altitudeLayout;
	TextView altitudeTextView;
	TextView altitudeText;
	LinearLayout compassInfoLayout;
	TextView distanceTextView;
	private float touchDownX;
	TextView mapCoordText;
	final int dialogIdSearch;
	final int dialogIdRoute;
	final int dialogIdExit;
	final int dialogIdLocation;
	int touchMode;
	public boolean isInitialized;
	public int[] screenSize;
	public final int touchModeNone;
	public final int touchModeDrag;
	public final int touchModeZoom;
	int[] cutoutInsets;
	boolean hasDisplayCutout;
	MapView mapView;
	MapEyeView mapEyeView;
	RelativeLayout layoutMapRoot;
	Button bottomButton;
	StrokeTextView strokeLabel;
	TextView scaleText;
	GestureImageView leftGestureView;
	GestureImageView rightGestureView;
	RelativeLayout gestureLayout;
	TextView labelH;
	TextView tipText;
	ImageView locateImage;
	ImageView zoomInImage;
	ImageView zoomOutImage;
	ImageView layerImage;
	Class activityClass;
	RelativeLayout compassLayout;
	public RotationImageView rotationImage;
	TextView addressTextView2;
	RotationView rotationViewA;
	RotationView rotationViewB;
	LinearLayout leftToolbar;
	LinearLayout rightToolbar;
	LinearLayout bottomToolbar;
	AbsoluteLayout overlayLayout;
	ImageView centerCrossImage;
	GestureLinearLayout gestureLayout2;
	TextView statusText;
	public boolean isMapReady;
	public int lastOrientation;
	public Handler uiHandler;
	Timer timer;
	private float compassScale;
	public StaticCompass staticCompass;
	public MapExtension mapExtension;
	public OverlayManager overlayManager;
	LocationFix locationInfo;
	long dialogTimestamp;
	int compassWidth;
	double compassRatio;
	public int compassIndex;
	public float compassAngle;
	public volatile double dLatitude;
	public volatile double currentScale;
	double compassOrientation;
	int retryCount;
	final Timer2.TimerListener timerListener;
	Timer2 cmdTimer;
	boolean isBlocked;
	ProgressDialog loadingDialog;
	ProgressDialog searchProgressDialog;
	ProgressDialog progressDialog2;
	int selectedIndex;
	public oGlSurfaceView glSurfaceView;
	ImageView gpsStatusImage;
	ImageView compassStatusImage;
	ImageView naviStatusImage;
	double lastLat;
	double lastLon;
	double dLastScale;
	double lastSpeed;
	boolean isFullScreen;
	boolean isLandscape;
	int naviState;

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
					AppUtils.lastSearchText = keyword;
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
		Timer timer = this.timer;
		if ( timer != null ) {
			timer.cancel();
		}
		Timer2 cmdTimer = this.cmdTimer;
		if ( cmdTimer != null ) {
			cmdTimer.stop();
		}
		oFun.stopBackgroundTasks();
		JNIOMapLib.SetStopGetBaseStation();
		releaseSoundPlayer();
		releaseVideoPlayer();
		releaseGlSurface();
		MapView mapView = this.mapView;
		if ( mapView != null ) {
			mapView.release();
		}
		if ( UiHelper.isVisible(mapEyeView) ) {
			mapEyeView.release();
		}
		releaseMapResources();
		MotionSensorManager.stop();
		stopNaviService();
		// from Android 12 on, stopping the scan needs the bluetooth scan permission
		if ( Build.VERSION.SDK_INT >= 31 && Q.a_2.a(this, "android.permission.BLUETOOTH_SCAN") != 0 ) {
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
				pr.updateAngles(compassBearing, currentScale, dLatitude, compassAngle);
			}
			// The native compass is set only when the map is not rotated by the compass, bit
			// 0x80000 is clear and the compass is shown.
			if( !MapSettings.rotateMapByCompass && (AppUtils.featureFlags & 0x80000) == 0 && !staticCompass.compassHidden ){
				JNIOMapLib.SetCompass(compassBearing);
			}

			if( MapSettings.rotateMapByCompass ){
				double setAngle = -compassBearing;
				// With the compass hidden, the map follows the negated navigation angle instead of
				// the sensor bearing.
				setMapRotation(staticCompass.compassHidden ? -JNIOMapLib.GetNaviAngle() : setAngle);
			}
			if (UiHelper.isVisible(compassLayout)) {
				if ((!MapSettings.compassLocked || MapSettings.compassMode == 2) && !bRecording) {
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
				if ( (MapSettings.compassDisplayFlags & 1) == 0 && !bRecording ) {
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
				if ( (MapSettings.compassDisplayFlags & 2) == 0 && !bRecording ) {
					compassInfoTxt += LangUtil.format("%s%s: %.1f\u00b0", deltaText, LangUtil.translate("\u503e\u659c\u89d2\u5ea6"), dLatitude);
					deltaText = "\n";
				}
				if ( (MapSettings.compassDisplayFlags & 4) == 0 && !bRecording ) {
					compassInfoTxt += LangUtil.format("%s%s: %.1f\u00b0", deltaText, LangUtil.translate("\u65cb\u8f6c\u89d2\u5ea6"), Double.valueOf(currentScale));
				}
				UiHelper.setTextIfChanged(addressTextView2, compassInfoTxt);
				LocationFix fix = locationInfo;
				// The position and altitude block is skipped while the fix has a zero latitude or
				// longitude.
				if (fix != null && fix.lng != 0.0 && fix.lat != 0.0) {
					String byAccuracyStr = LangUtil.fillPlaceholders(LangUtil.translate("\u6c34\u5e73\u8bef\u5dee:\u00b1%1"),
							JNIOCommon.MyFmtLengthTxt(locationInfo.accuracy, -1) );
					String byAltitude = LangUtil.translate("\u65e0\u6d77\u62d4\u6570\u636e");
					LocationFix altitudeFix = locationInfo;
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
					if ( (MapSettings.compassDisplayFlags & 8) == 0 && !bRecording ) {
						positionText = "" + byAccuracyStr;
						LocationFix positionFix = locationInfo;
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
					if ( (MapSettings.compassDisplayFlags & 0x10) == 0 && !bRecording ) {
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
				if ((MapSettings.compassDisplayFlags & 32) == 0 && !bRecording
						&& JNIOMapSrv.GetMapCoordShowFlag() != 2) {
					VcLatLng getMapLatlng = JNIOMapSrv.MapPixelToLngLat(getMapX(), getMapY(),  getMapWidth(),getMapType());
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
		releaseGlSurface();
		updateZoomButtons();
		showZoomControls(false);
		setZoomButtonsVisible(false);
		if (JNIOMapSrv.Is3DMode()) {
			ensureGlSurface();
			applyDisplayModes();
		}else {
			if(!MapSettings.hideToolbar) {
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
	  byte[] bufCompass = JNIOMapSrv.GetCompassPngBufById(JNIOMapSrv.IsVip() ? MapSettings.compassSkinId : 1 , MapSettings.compassSkinIndex, bStrWithPic);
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
		StaticCompass staticCompass = this.staticCompass;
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
		LocationManager manager = (LocationManager) getSystemService("location");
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
}
