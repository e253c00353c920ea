package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.GestureLinearLayout;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.Timer2;
import java.util.Timer;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback,
		ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener,
		Timer2.TimerListener, SeekBar.OnSeekBarChangeListener {

	public static boolean bNavHidden;
	public static boolean isDemoMode = false;
	static int bubbleIndex = 0;
	static boolean isCompassHidden = true;
	static long lastUpdateTime = 0L;

	public boolean bNavigating;
	RelativeLayout bottomBar;
	TextView statusText;
	LinearLayout toolbarLayout;
	boolean bLocked;
	LinearLayout dateLayout;
	int pendingAction;
	public boolean bAutoLogin;
	public int currentLevel;
	public boolean bIsRunning;
	public final int ctNumFlags;
	public final int ctNumFlagsSel;
	MapView mapView;
	ImageView showMainToolbar;
	ImageView closeImage;
	ImageView arrowImage3;
	ImageView arrowImage4;
	ImageView historyIcon;
	RotationView rotationView;
	TextView eventTimeText;
	ImageView infoIcon;
	LinearLayout downloadPanel;
	LinearLayout dateRangePanel;
	GestureLinearLayout gestureLayoutA;
	TextView dateText;
	ImageView historyToggleIcon;
	GeHisToolView geHisToolView;
	long historyStartTime;
	long historyEndTime;
	ImageView gpsIcon;
	ImageView advertBadgeIcon;
	ImageView compassIcon;
	public int iNetState;
	Timer refreshTimer;
	private float lastScale;
	long dialogTimestamp;
	int eventCountdown;
	ProgressDialog progressDialog;
	int pendingTaskCount;
	boolean hasShiftObject;
	int frameIndex;
	boolean bSatellite;
	long lastUpdateTime2;
	int hotObjIndex;
	VcMapPoint lastTapPoint;
	public oGlSurfaceView glSurfaceView;
	CommandProgressDialog gpsListener;
	CommandProgressDialog cmdDialog2;
	CustomAlertDialog dataSource;

	void clearShiftState() {
		// The object is flagged as changed before its frame index is reset to 0.
		if (hasShiftObject) {
			JNICompFavo.SetObjChange(frameIndex, true);
			hasShiftObject = false;
			frameIndex = 0;
		}
		lastUpdateTime2 = 0;
		hotObjIndex = 0;
		this.lastTapPoint = new VcMapPoint();
		JNIOMapSrv.ClearShiftObjMapId();
	}

	void resetEventWindow() {
		// -1 marks the countdown as inactive.
		this.eventCountdown = -1;
		UiHelper.setVisibilityIfChanged(bottomBar, View.GONE);
		UiHelper.setTextIfChanged(statusText, LangUtil.translate("事件窗口"));
	}

	@Override
	public boolean handleDialog(AlertDialog alertDialog) {
		// Returns true only for this activity's own dialogs, dropping the reference so it is not
		// reused.
		if (gpsListener == alertDialog) {
			gpsListener = null;
			return true;
		}
		if (cmdDialog2 == alertDialog) {
			cmdDialog2 = null;
			// A closed cmdDialog2 also clears its timestamp.
			dialogTimestamp = 0;
			return true;
		}
		return false;
	}

	void updateGoogleEarthDate() {
		int mapType = this.getMapType();
		boolean bGe = mapType == 48;
		boolean bGoogleMap = mapType == 57;
		boolean bHis = JNIOMapSrv.IsHistoryMap(mapType);
		if ((JNIOMapSrv.IsGeMap(mapType) || bHis || bGe) && !bGoogleMap
				&& !this.bLocked) {
			// Out parameter filled by getImgDate and passed on to the formatter.
			int v1[] = new int[1];
			int imgDate = 0;
			if (JNIOMapSrv.Is3DMode()) {
				imgDate = null != this.glSurfaceView ? this.glSurfaceView.getImgDate(v1)
						: 0;
			} else
				imgDate = null != this.mapView ? this.mapView.getImgDate(v1)
						: 0;
			String dateString = JNIOCommon.FormatGoogleEarthImgDate(imgDate,
					v1[0], mapType);

			UiHelper.setTextIfChanged(eventTimeText, dateString);
		}
	}

	void updateHistoryBar() {
		if (!UiHelper.isVisible(downloadPanel)) {
			return;
		}
		int historyCount = JNIOCommon.GetHistoryVersionDataExtCnt();
		boolean hasHistory = historyCount > 0;
		UiHelper.setVisibilityIfChanged(dateRangePanel,
				hasHistory ? View.VISIBLE : View.INVISIBLE);
		UiHelper.setVisibilityIfChanged(historyToggleIcon,
				hasHistory ? View.VISIBLE : View.GONE);
		// With no history versions the marker stays unmoved; only the panels are hidden.
		if (!hasHistory) {
			return;
		}
		final aldadorMapActivity activity = this;
		// Posted, so heights and offsets are read on a later UI pass rather than inside this call.
		this.downloadPanel.post(() -> {
			long totalRange = activity.historyEndTime
					- activity.historyStartTime;
			int mapType = JNIOCommon.GetHisTypeByMapType(activity.getMapType());
			long currentTimestamp = JNIOCommon.MyGetGeHistoryDateFilterSec(
					false, -1);
			long currentTimeRemote = JNIOCommon
					.HvdeTimeToRealSec(currentTimestamp);
			String dateString = JNIOCommon.GetHistoryVersionDateText(
					currentTimestamp, mapType, 0, false);
			UiHelper.setTextIfChanged(activity.dateText, dateString);
			int viewHeight = activity.gestureLayoutA.getHeight();
			int fullHeight = activity.geHisToolView.getHeight();
			int yPosition = 0;
			if (totalRange > 0) {
				// Multiplying before dividing keeps the fraction from truncating to 0, e.g.
				// fullHeight 400, start 0, range 1000 and current 250 give 100.
				yPosition = (int) (fullHeight
						* (currentTimeRemote - activity.historyStartTime) / totalRange);
				if (yPosition <= 10) {
					yPosition += 10;
				} else if (yPosition >= fullHeight) {
					yPosition = fullHeight;
				}
			} else {
				if (currentTimeRemote <= activity.historyStartTime)
					yPosition = 0;
				else
					yPosition = fullHeight;
			}
			// Both clamps keep the marker within 0..fullHeight whichever branch set it.
			yPosition = yPosition >= 0 ? yPosition : 0;
			yPosition = yPosition <= fullHeight ? yPosition : fullHeight;
			int[] v1 = new int[2];
			DataUtils.offsetLocation(activity.geHisToolView,
					activity.downloadPanel, v1);
			int[] v2 = new int[2];
			DataUtils.offsetLocation(activity.dateRangePanel,
					activity.downloadPanel, v2);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.gestureLayoutA
					.getLayoutParams();
			// Centres gestureLayoutA on yPosition: it is measured inside geHisToolView, so the
			// tool view's offset is added and the date panel's offset removed, as the margin is
			// relative to that panel.
			params.topMargin = yPosition + v1[1] - v2[1] - viewHeight / 2;
			activity.gestureLayoutA.setLayoutParams(params);
		});
	}

	public void setNaviMode(boolean enable) {
		// Turning it off when already off does nothing.
		if (AppSettings.naviMode == enable && !enable)
			return;
		// In beeline navigation mode both shortcuts are skipped and the flag is set directly.
		if (!JNIOMapSrv.IsBeelineNaviMode()) {
			boolean bTrack = AppSettings.mapTrackEnabled;
			// While tracking, turning it on returns early without calling refreshNaviState.
			if (bTrack && enable) { // 追踪为退出导航
				applyPendingRefresh();
				refreshMapState();
				AppUtils.showToastWithGravity(LangUtil.translate("退出导航模式"), this, 0, 80, 0,
						oFun.dip2px(this, 110.0F));
				showMainToolbar.setVisibility(View.GONE);
				if (!AppSettings.naviMode) {
					AppSettings.naviMode = true;
					if (AppSettings.showCloseOnNavi)
						showCloseBox();
				}
				return;
			}
			// Only reached when naviMode already equals enable, so a repeat request just picks the
			// rotation style from rotateMode.
			if (AppSettings.naviMode == enable) { // 进入旋转模式
				if (enable && !AppSettings.mapTrackEnabled && UiHelper.hasLocationProvider(this)) {
					this.initMap();
					this.updateTextColors();
					String promptString;
					// rotateMode 0 rotates only the compass; 1 and any other value rotate the map.
					if (AppSettings.rotateMode == 0) {
						AppSettings.mapRotate = false;
						this.updateCompass();
						promptString = LangUtil.translate("进入罗盘旋转模式");
					} else {
						AppSettings.mapRotate = true;
						this.enterMapMode(true);
						layoutMapButtons();
						if (AppSettings.rotateMode == 1)
							promptString = LangUtil.translate("进入地图旋转模式");
						else
							promptString = LangUtil.translate("进入同时旋转模式");
					}
					AppUtils.showToastWithGravity(promptString, this, 0, 80, 0,
							oFun.dip2px(this, 110.0F));
				}
				return;
			}
		}
		AppSettings.naviMode = enable;
		if (!enable) {
			bNavigating = false;
			oFun.needRefreshNavi = true;
		}
		refreshMapState();
		oFun.refreshNaviState();
	}

}
