package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.RotationImageView;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.Timer2;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener,
		View.OnTouchListener, ResultCallback, StateListener, DialogHandler, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {
	public static boolean exitFlag;
	public static boolean historyMode;
	public static String geocodeName = "";
	public static String lastMessage2 = "";
	public static boolean isCompassLocked;
	public static int cmdFlagsA;
	public static int cmdFlagsB;
	public static boolean isCompassUpdating = false;
	static boolean bFirstLoad = true;
	static boolean isFirstLaunch = true;
	static int bubbleIndex = 0;
	public static boolean bRecording = false;
	int frameIndex;
	TextView statusText;
	MediaPlayer effectPlayer;
	LinearLayout toolbarLayout2;
	Button mapModeButton;
	WebView webView;
	private float touchStartX;
	boolean dualTouch;
	LinearLayout dateLayout;
	LinearLayout dateRangeLayout;
	private float startScale;
	private float mapScale2;
	private int touchPointerId;
	TextView infoText;
	private float lastRotation;
	private float fAlpha;
	int pendingAction;
	public boolean bIsRunning;
	boolean flagP;
	MapView mapView;
	TextView cityTextView;
	TextView dateTextView;
	TextView hintText;
	TextView infoText4;
	TextView humidityTextView;
	TextView infoText6;
	TextView addressTextView;
	TextView infoText2;
	ImageView compassIcon;
	ImageView gpsIcon;
	ImageView closeImage;
	TreeNode mapTypeAdapter;
	public RotationImageView ivCompass;
	ImageView sosIcon;
	RotationView compassAnimView;
	RotationView compassFixedView;
	LinearLayout layoutItemJ;
	ImageView historyIcon;
	LinearLayout downloadPanel;
	LinearLayout distanceLayout;
	GestureLinearLayout gestureLayout2;
	TextView dateText;
	TextView startDateText;
	TextView coordText;
	GeHisToolView geHisToolView;
	VcGeHisSet historySet;
	long geHisTickTime;
	long historyStartTime;
	long historyEndTime;
	long[] historyTimestamps;
	ImageView lockLocationIcon;
	ImageView lockDirectionIcon;
	public boolean bLocked;
	public int iNetState;
	Timer refreshTimer;
	private float compassScale;
	private float lastScale;
	public NaviInfoPanel busSearchHelper;
	public RoutePanel axTool;
	public TrackPlayerPanel mapStateController;
	public ObjectInfoPanel mapController;
	double compassOrientation;
	boolean bCompactBar;
	ProgressDialog progressDialog;
	boolean[] flagArray;
	boolean bSatellite;
	int pendingIndex;
	boolean bFirstLoad2;
	int mapMode;
	boolean isLayoutReady;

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

				if (AppSettings.locationProvider == null) {
					// With no location provider, onStop ends here and the privacy, exit and sensor
					// handling below is skipped.
					return;
				}
				if (AppSettings.locationProvider.isGpsMode() && AppSettings.locationProvider.isAvailable() || AppSettings.locationProvider.isNetworkMode() && AppSettings.locationProvider.isAvailable()) {
					// engineStopped guards against stopping the engine twice. A nonzero bgTaskId
					// keeps the engine running.
					if (!AppSettings.engineStopped && 0 == AppSettings.bgTaskId) {
						AppSettings.engineStopped = true;
						aldadorMapService.stopOmapEngine();
						if (AppSettings.locationProvider.isGpsMode())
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
		MotionSensorManager.listener = this;
	}

	// OnSeekBarChangeListener implementation

	@Override
	public void onStopTrackingTouch(SeekBar paramSeekBar) {
		isLayoutReady = false;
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
							// Scale is the ratio of the current finger distance to the distance at
							// pointer down. Fingers 200 apart at start and 300 now multiply the
							// scale by 1.5.
							compassScale = compassScale * newValue / startScale;
							ivCompass.setScaleX(compassScale);
							ivCompass.setScaleY(compassScale);
						}
						if (bubbleIndex == 1) {
							float moveScale = oFun.getPointerAngle(event);
							touchStartX = touchStartX + moveScale - mapScale2;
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
		if (((AppUtils.featureFlags & 0x40000) != 0) && JNIODef.IS_TMP_OBJID(this.axTool.objIndex)) {
			this.setStateFlags(65535);
		}
		if ((AppUtils.areBothFlagsSet()) && JNIODef.IS_TMP_OBJID(this.busSearchHelper.routeId)) {
			this.setStateFlags(65535);
			this.busSearchHelper.running = false;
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
		if (this.historySet.iDhType == 0) {
			return;
		}
		if (false == JNIOMapSrv.IsHistoryMap(getMapType())) {
			return;
		}
		// Speed is in seconds between steps, and 0 falls back to 5. The long multiply gives 5 *
		// 1000 = 5000 ticks before the next step.
		int dhSpeed = this.historySet.iDhSpeed;
		if (dhSpeed == 0) dhSpeed = 5;
		long currentTime = JNIOSysDep.GetTickCount64();
		// The tick time is updated only when a step plays, so steps are spaced at least dhSpeed *
		// 1000 ticks apart.
		if (currentTime - this.geHisTickTime >= dhSpeed * 1000L) {
			this.geHisTickTime = currentTime;
			JNIOCommon.DoPlayHistoryVersionOne(this.historySet, 0, -1);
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
		if (!UiHelper.isVisible(this.downloadPanel) && this.historySet.iDhType == 0) {
			return;
		}
		int mapType=getMapType();
		if (false == JNIOMapSrv.IsHistoryMap(mapType)) {
			return;
		}
		long xyLo1_32=getMapX(), xyLo2_32=getMapY();
		int mapZoom=getMapZoom();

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
			timestamps = new long[(int)count+1];
			VcHistoryVersionDataExt ext = JNIOCommon.GetHistoryVersionDataExtInfo(0, 0);
			if (ext != null) {
				rangeStart = JNIOCommon.HvdeTimeToRealSec(ext.tmSec);
				startDate = MapUtils.formatDateTime((int)rangeStart, dateFormat);
				timestamps[0] = rangeStart;
			}
			ext = JNIOCommon.GetHistoryVersionDataExtInfo(0, (int)count - 1);
			if (ext != null) {
				rangeEnd = JNIOCommon.HvdeTimeToRealSec(ext.tmSec);
				endDate = MapUtils.formatDateTime((int)rangeEnd, dateFormat);
				timestamps[(int)count - 1] = rangeEnd;
			}

			timestamps[count] = System.currentTimeMillis() / 1000l;
		}

		long totalRange = rangeEnd - rangeStart;
		double[] progressFractions = null;

		// Fractions cover interior versions only, count - 2 of them. With start 1000, end 3000 and
		// a version at 2000, the fraction is 0.5. With one version, start equals end and no
		// fractions are built.
		if (count > 2 && totalRange > 0L) {
			progressFractions = new double[(int)count - 2];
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
			this.busSearchHelper.updateCompassMode(false);
		} else if (!bWasActive && bNowActive) {
			if (AppSettings.naviStartMode == 1) {
				enterMapMode(false);
				AppSettings.naviActive = true;
			} else applyPendingRefresh();

			refreshNaviState();
		}
		if (bWasActive != bNowActive) oFun.onNaviStateChanged();
		// bNowActive is reused here for the 0x80000 bit. Track and compass updates run only when
		// that bit changes.
		boolean bWasRecording = ((previousFlags & 0x80000) != 0);
		bNowActive = ((AppUtils.featureFlags & 0x80000) != 0);

		if (bWasRecording && !bNowActive) {
			JNIOMapLib.DelUnitTrack(mapStateController.trackId);
			JNIOMapLib.SetCompass(-6.0);
		} else if (!bWasRecording & bNowActive) {
			applyPendingRefresh();
			this.refreshNaviState();
			JNIOMapLib.SetCompass(-7.0);
		}
		updateViewVisibility();
	}

}
