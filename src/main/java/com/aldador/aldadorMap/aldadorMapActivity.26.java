package com.aldador.aldadorMap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;

public class aldadorMapActivity extends DebounceActivity implements View.OnClickListener, View.OnTouchListener, ResultCallback, StateListener,
		DialogHandler, IntentReceiver, ZoomListener, ShakeCallback, PointListener, GestureViewListener,
		Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{
	WebView webView;

	public static boolean isMapReady;
	public static boolean dataLoaded = false;

	public static boolean is3DActive = false;
	public static int cmdFlagsB;

	LinearLayout toolbarLayout2;
	RelativeLayout bottomLayout2;
	ImageView imageView1;
	ImageView batteryIcon;

	ImageView panUpIcon;
	ImageView panDownIcon;
	LinearLayout extraLayout;
	ImageView gpsIcon2;
	ImageView compassIcon2;

	TextView addressTextView2;
	ImageView compassIconView, extraIcon, editIcon;

	public final int contentHeight;

	public int iNetState;
	public int menuState;
	int mapMode;

	final int defaultPixelSize;
	final int defaultHeight;
	public BottomBar mapDownloader;

	public boolean bIsRunning;
	int pendingAction;
	public DesignButtonBar bottomBarHelper;
	public NaviInfoPanel busSearchHelper;
	public volatile double dLatitude;

	String historyTimeText;
	ImageView imageView2;
	RelativeLayout layoutMapRoot;
	TextView bottomLabel;
	VcGeHisSet historySet;
	String basePath;
	void
	showDbRepairDialog(final boolean bObjDb)
	{
		// The first path is the copy source and a_PathBak is the target; the confirm handler below
		// works on both.
		String sPath = JNIOMapSrv.GetDbCorePath(bObjDb , true);
		final String a_PathBak = JNIOMapSrv.GetDbCorePath(bObjDb , false);
		String sName = LangUtil.translate(bObjDb ? "对象" : "配置");

		// A positive file time means a backup exists, which offers "restore". Otherwise the only
		// offer is "delete".
		int iTime = JNIOCommon.hgetfiletime(sPath);
		String sText = LangUtil.fillPlaceholders(LangUtil.translate("%1数据库读写出现异常，请您先退出并重启奥维互动地图或重新启动机器看能否恢复正常。"), sName);
		String sText2 = LangUtil.translate("您也可以尝试自动修复数据库。");
		String sTip;
		String sText3;
		String sText4 = LangUtil.translate(iTime > 0 ? "恢复数据库" : "删除数据库");
		String sTitle = LangUtil.translate("修复数据库");
		if (iTime > 0)
		{
			String sDate = MapUtils.formatDateTime(iTime, "yyyy/mm/dd hh:mi");

			sTip = LangUtil.fillPlaceholders(LangUtil.translate(bObjDb ? "恢复对象数据库将会导致%1之后的收藏夹数据丢失" : "恢复配置数据库将会导致%1之后的配置数据丢失"), sDate);
			sText3 = LangUtil.fillPlaceholders(LangUtil.translate("在系统自动备份目录下发现%1的备份数据，您还可以选择现在恢复备份数据以正常运行。"), sDate);
		}
		else {
			sTip = LangUtil.translate(bObjDb ? "对象库删除后收藏夹内容将会丢失" : "配置库删除后配置数据将会丢失");
			sText3 = LangUtil.fillPlaceholders(LangUtil.translate("您还可以现在删除%1数据库并重新启动程序以恢复正常运行（%2）。"), sName, sTip);
		}
		String sText5 = LangUtil.format("%s\n%s\n%s", sText, sText2, sText3);

		final aldadorMapActivity ctx = this;
		final String sText9 = sTip;

		DialogInterface.OnClickListener a_XClickButton = (dialog, arg) ->
		{
			String sMsg = LangUtil.format("%s: %s\n%s", LangUtil.translate("警告"), sText9, LangUtil.translate("确定要继续吗？"));
			oFun.showConfirmDialog(ctx, null, sMsg, (d, which) ->
					{
						// The target is deleted first so that the copy always writes a fresh file.
						// With no backup, the delete alone is the repair.
						JNIOSysDep.HDeleteFile(a_PathBak);
						if (iTime > 0) {
							JNIOSysDep.HCopyFile(sPath, a_PathBak, false);
						}
						// The app exits after either action so that no open database handle
						// survives the file swap.
						ctx.directExit();
					}
			);
		};

		oFun.showChoiceDialog(ctx, null, sText5, (a_Dlg, a_Srl) -> {
                    VoidCallback cb = ctx::directExit;
                    RepairPanel helper = new RepairPanel();
                    // Mode 2 repairs the object database and 1 the configuration database. The
                    // panel exits the app when it finishes.
                    helper.show(ctx, ctx.layoutMapRoot, cb, bObjDb ? 2 : 1);
                },
                sTitle, a_XClickButton, sText4, null, null);
	}
	void handleVolumeKey()
	{
		// Back handling is ignored until the database repair has finished, while a menu is open,
		// or before the main activity exists.
		if (!RepairPanel.dbRepairFinished || this.menuState != 0 || AppUtils.mainActivity == null)
			return;

		if (AppUtils.featureFlags > 65535)
		{
			if (!AppSettings.backToExit)
			{
				if (oFun.dismissPopup(null))
					return;

				setStateFlags(65535);
				this.bottomBarHelper.restoreSelection();
			}
			else {
				confirmExit();
			}
			return;
		}

		// Each press steps back one level, from 4 to 2 to 1. Only level 1 reaches the exit prompt.
		if (AppUtils.featureFlags == 4)
		{
			setStateFlags(2);
			return;
		}

		if (AppUtils.featureFlags == 2)
		{
			setStateFlags(1);
			return;
		}

		if (AppSettings.sideMenuShown && !AppSettings.backToExit)
		{
			if (AppSettings.sideMenuFloating)
			{
				oFun.showSideMenu(this, false);
				return;
			}
			this.batteryIcon.performClick();
			return;
		}

		if (AppUtils.featureFlags != 1)
		{
			return;
		}

		confirmExit();
	}

	public boolean isNotificationEnabled(Context context, String channelId)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from API 26. Below that only the general check applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
			// A channel that was never created counts as disabled.
			if (channel == null)
				return false;

			if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
				return false;
		}

		return hasActiveNotificationChannel(context, channelId);
	}

	public void
	updateTrackButtons(boolean hasTrack)
	{
		int mapType = getMapType();

		boolean switchH = oFun.toBool(JNIOMapSrv.IsSatelliteMap(mapType));
		int iResH;

		if (AppSettings.altIconStyle)
		{
			iResH = switchH ? ResourceIds2.satelliteOnAlt : ResourceIds2.satelliteOffAlt;
			this.gpsIcon2.setImageResource(iResH);
		}
		else {
			iResH = switchH ? ResourceIds2.satelliteOn : ResourceIds2.satelliteOff;
			this.gpsIcon2.setImageResource(iResH);
		}

		// The native flag is 1 while recording and 2 while paused. Any other value hides the icon.
		int iValue = JNIOMapSrv.GetRecordTrackFlag();
		if (iValue == 1)
		{
			// When trackStartMode is 0, the saved recording flag is kept in step with the native
			// state.
			if ((AppSettings.trackStartMode == 0) && (!AppSettings.trackRecording))
			{
				AppSettings.trackRecording = true;
			}
			this.imageView1.setImageResource(ResourceIds2.trackRecordingIcon);
			// iValue is reused as a View visibility: 0 is VISIBLE and 8 is GONE.
			iValue = 0;
		}
		else if (iValue == 2)
		{
			if ((AppSettings.trackStartMode == 0) && (AppSettings.trackRecording) && (!this.busSearchHelper.s))
			{
				AppSettings.setTrackRecording(false);
			}
			this.imageView1.setImageResource(ResourceIds2.trackPausedIcon);
			iValue = 0;
		}
		else
		{
			if ((AppSettings.trackStartMode == 0) && (AppSettings.trackRecording) && (!this.busSearchHelper.s))
			{
				AppSettings.setTrackRecording(false);
			}
			iValue = 8;
		}
		UiHelper.setVisibilityIfChanged(this.imageView1, iValue);

		// A result of 0 is PERMISSION_GRANTED.
		if ((hasTrack) && (PermissionUtil.PermissionChecker.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0))
		{
			postHandlerMessage(707);
		}
	}
	public void
	setZoomButtonsVisible(boolean visible)
	{
		if (visible) {

			// The buttons are created only once. A second show call does nothing until the buttons
			// are hidden again.
			if (this.extraLayout != null)
				return;

			this.extraLayout = new LinearLayout(this);
			extraLayout.setOrientation(LinearLayout.HORIZONTAL);
			PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			int padding = AppUtil.dpToPx(this, 6.0f);

			panUpIcon = new ImageView(this);
			panUpIcon.setBackgroundResource(ResourceIds2.leftButtonBg);
			panUpIcon.setPadding(padding, padding, padding, padding);
			panUpIcon.setAlpha(0.5f);
			panDownIcon = new ImageView(this);
			panDownIcon.setBackgroundResource(ResourceIds2.rightButtonBg);
			panDownIcon.setPadding(padding, padding, padding, padding);
			panDownIcon.setAlpha(0.5f);
			ImageButton centerButton = new ImageButton(this);
			centerButton.setBackgroundResource(ResourceIds2.centerButtonBg);
			centerButton.setPadding(padding * 3, padding, padding * 3, padding);

			extraLayout.addView(panUpIcon);
			extraLayout.addView(centerButton);
			extraLayout.addView(panDownIcon);

			bottomLayout2.addView(extraLayout, layoutParams);

			panUpIcon.setOnClickListener(zoomClickListener);
			panDownIcon.setOnClickListener(zoomClickListener);
			LayoutPositions.applyLayoutForElement(27);

			return;
		}

		if (extraLayout != null)
		{
			extraLayout.removeAllViews();
			// removeViewInLayout skips requestLayout. Nulling the fields lets the next show
			// rebuild the views.
			bottomLayout2.removeViewInLayout(extraLayout);
			extraLayout = null;
			panUpIcon = null;
			panDownIcon = null;
		}
	}

	View.OnClickListener zoomClickListener;


	public final class JsBridge
	{
		private aldadorMapActivity outerActivity() { return aldadorMapActivity.this; }

		@JavascriptInterface
		public void GetSignId()
		{
			// JavascriptInterface calls arrive on a WebView background thread. Every handler
			// therefore posts to the main thread before touching views or the database.
			ThreadUtil.runOnMain(() ->
			{
				Bundle bd = new Bundle();
				bd.putInt("idObjType", 7);
				bd.putBoolean("bSignGenTrack", true);
				bd.putBoolean("bSelMore", true);
				bd.putBoolean("bGetSignId", true);
				// The selection flag is reset before the picker opens, so the result for request
				// 13 starts from a clean state.
				AppSettings.objSelDone = false;
				UiHelper.startActivityForResultWithExtras(outerActivity(), MapObjSelActivity.class, 13, bd);
			});
		}

		@JavascriptInterface
		public void SaveDateToAndroid(String content)
		{
			ThreadUtil.runOnMain(() ->
			{
				if (!JNIOMapSrv.DbSetCfgBlob("WebSocketData", DataUtils.utf8Bytes(content)))
					return;
				oFun.notifyCfgChanged(false);
			});
		}

		@JavascriptInterface
		public void getDateForAndroid()
		{
			ThreadUtil.runOnMain(() ->
			{
				String utf8String = DataUtils.bytesToString(JNIOMapSrv.DbGetCfgBlob("WebSocketData"));
				// An empty blob becomes "{}" so that the JavaScript call still receives a valid
				// object literal.
				String sData = utf8String.isEmpty() ? "{}" : utf8String;
				outerActivity().webView.loadUrl(
						"javascript:loadData(" + sData + ", " + (dataLoaded ? 1 : 0) + ")");
				// dataLoaded is passed to the page as 1 or 0 and then cleared, so it is reported
				// only once.
				dataLoaded = false;
			});
		}

		@JavascriptInterface
		public void postMessage(String message)
		{
			ThreadUtil.runOnMain(() ->
			{
				// Messages are dropped while the plugin configuration is disabled.
				if (JNIOMapSrv.GetHidePluginCfg().bEnable == 0)
					return;
				JNIOMapSrv.DealJsMsg(DataUtils.utf8Bytes(message), 1L, 0);
			});
		}
	}
}
