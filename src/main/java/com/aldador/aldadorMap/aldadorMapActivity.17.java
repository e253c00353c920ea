package com.aldador.aldadorMap;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;
import com.aldador.aldadorLib.GestureImageView;
import com.aldador.aldadorLib.GestureViewListener;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.RotationView;
import com.aldador.aldadorLib.StrokeTextView;
import com.aldador.aldadorLib.Timer2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

public class aldadorMapActivity extends BaseActivity implements android.view.View.OnClickListener, View.OnTouchListener,
		ResultCallback, ClickHandler, CommandListener, IntentReceiver, ZoomListener, ShakeCallback,
		PointListener, GestureViewListener, Timer2.TimerListener, SeekBar.OnSeekBarChangeListener
{
	public static boolean isLoggedInFlag;
	public static double mapScale = 1.0;
	public static String geocodeName = "";
	public static String lastMessage2 = "";
	public static boolean bNavHidden;
	public static int cmdFlagsA;
	public static long nextRefreshTime = JNIOCommon.htime() + 180;
	public static boolean isTrackRecording = false;
	public static int attachmentIndex = 0;
	public static boolean isOfflineMode = false;
	public static int downloadedCount = 0;
	public static int compObjId = 0;
	public static int editMode = 0;
	public static int mapLayerType = 0;
	public static boolean bExtraFlag = false;
	static long lastTickTime = 0L;
	public static boolean bPendingDialog = false;

	TextView titleText;
	LinearLayout menuLayout;
	Button actionButton;
	WebView webView;
	RelativeLayout rootLayout;
	LinearLayout topLayout;
	LinearLayout bottomLayout;
	boolean bInited;
	TextView hintText;
	private float lastScale;
	long lastClickTime;
	final int timerDelay;
	final int locateDelay;
	final int refreshDelay;
	final int updateDelay;
	boolean bLoaded;
	int mode;
	public boolean bShowing;
	public int selIndex;
	public double[] lastLatLng;
	public boolean bSelecting;
	public int[] selIds;
	public int curType;
	public final int msgShow;
	public final int msgHide;
	public final int msgUpdate;
	public final int msgRefresh;
	public final int msgLocate;
	public final int msgTimer;
	String strUserPath;
	String strTmpPath;
	private boolean firstResume;
	public final int msgExit;
	boolean bActive;
	int lastAction;
	boolean bVisible;
	MapView mapView;
	LinearLayout toolLayout;
	BadgeView badgeView;
	StrokeTextView scaleText;
	ImageView compassImage;
	GestureImageView gestureImage;
	TextView scaleLabel;
	ImageView locateImage;
	ImageView layerImage;
	ImageView zoomInImage;
	ImageView zoomOutImage;
	ImageView toolImage;
	ImageView menuImage;
	ImageView searchImage;
	MyBoxTextButton boxButton;
	ImageView recordImage;
	TextView statusText;
	RotationView rotationView;
	LinearLayout sideLayout;
	ImageView cameraImage;
	LinearLayout historyLayout;
	StrokeTextView infoStrokeText;
	ImageView arrowImage;
	LinearLayout historyBar;
	LinearLayout zoomLayout;
	TextView tipText;
	GeHisToolView geHisToolView;
	VcGeHisSet geHisSet;
	long geHisStartTick;
	public int curIndex;
	Timer timer;
	NoticeDialog permissionDialog;
	public SvSearchRoute routeSearch;
	public CameraController cameraController;
	public PanelControl panelControl;
	int lastZoom;
	public int viewWidth;
	public float density;
	public volatile double curAngle;
	int viewHeight;
	MapAssist mapAssist;
	ProgressDialog progressDialog;
	ProgressDialog waitDialog;
	int retryCount;
	public oGlSurfaceView glSurfaceView;
	boolean bMapReady;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		String strInfo;
		firstResume = true;

		strInfo = "onActivityResult .. resultCode:" + resultCode + " requestCode:" + requestCode;

		int qrc = 0;

		LogUtil.d(this, strInfo);

		if(resultCode == Activity.RESULT_OK && requestCode == 21002)
		{
			if (isTrackRecording)
			{
				oFun.onScanFinished(this);
				nextRefreshTime = JNIOCommon.htime() + 60 * 60 * 72 + 10;
			}

			Bundle bundle1 = UiHelper.getResultExtras(resultCode, data);

			if (bundle1 != null)
			{
				String strStrQrLogin = bundle1.getString("strQrLoginUrl");
				if (strStrQrLogin != null)
				{
					oFun.openQrLogin(this, strStrQrLogin);
					return;
				}

				String strOpenUrl = bundle1.getString("strOpenUrl");
				if (strOpenUrl != null)		// 内部跳转地址
				{
					String strMacroUserid = "userid={$userid}&tk={$token}";
					long userid = JNIOmClient.GetLoginUserId();
					String curUser = JNIOmClient.GetToken();
					String strReplaceTo = LangUtil.format("userid=%s&tk=%s", userid, curUser);
					strOpenUrl = strOpenUrl.replace(strMacroUserid, strReplaceTo);

					bundle1.putString(WebActivity.KEY_URL, strOpenUrl);
					bundle1.putBoolean(WebActivity.KEY_INNER, true);
					UiHelper.startActivityWithExtras(this, WebActivity.class, bundle1);
					return;
				}


				long iQrSrhFndId = bundle1.getLong("iQrSrhFndId", 0);
				long iQrSrhQunId = bundle1.getLong("iQrSrhQunId", 0);

				if(iQrSrhFndId > 0)
				{
					UiHelper.startActivityForDefaultResult(this, SrhFndActivity.class, bundle1);
				}

				if(iQrSrhQunId > 0)
				{
					boolean bIsTeam = JNIODef.IS_TEAM_ID(iQrSrhQunId);
					boolean bIsQun = JNIODef.IS_QUN_ID(iQrSrhQunId);

					if(bIsTeam || bIsQun)
					{
						if (bIsTeam)
							UiHelper.startActivityForDefaultResult(this, SrhTeamActivity.class, bundle1);
						else
							UiHelper.startActivityForDefaultResult(this, SrhQunActivity.class, bundle1);
					}

				}

			}

		}

		if (requestCode == 1001)
		{

			Bundle bundle4 = UiHelper.getResultExtras(resultCode, data);

			if(bundle4 == null)
				return;

			long lValue1 = bundle4.getLong("lVaue_data1");

			long lSelect = bundle4.getLong("lVaue_idSelect");

			boolean bChgGroup = bundle4.getBoolean("bChgGroup", false);

			if(lSelect < 0 || lValue1 == 0)
				return;



			if(bChgGroup)
			{

				String msg = null;
				msg = JNIOmClient.GetChangeFndGroupErr(JNIOmClient.ChangeFndGroupInfo(null, (int)lSelect, (int)lValue1, true));
				if (msg != null && !msg.isEmpty())
					oFun.showMessage(this, msg);

			}
			else
			{
				JNIOmClient.SetFndGroup(lValue1, (int)lSelect);
			}
		}



		if(requestCode == 8)
		{

			Bundle bundle1 = UiHelper.getResultExtras(resultCode, data);


				if (bundle1 != null)
				{
					int iDelFlag = bundle1.getInt("iDelFlag");

					String strTmp = "";

					String strDelPath, strDelPath2;
					strDelPath = LangUtil.format("%s%s", strUserPath, "/data");
					strDelPath2 = LangUtil.format("%s%s", strUserPath, "/map");

					if ((iDelFlag & JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB) == JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB)
					{
						LangUtil.setLanguage(this, 0);
						AppSettings.saveBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
						AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_BRIGHT", Color.WHITE);
						AppSettings.saveInt(this, "KEY_TOOLBAR_CLR_DARK", Color.BLACK);

						AppSettings.saveString(this, "KEY_SAVE_FILE_PATH", oFun.defaultSaveFilePath(strTmp));

						JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes("nationalsecurityImportPrompt"), 1);

					}

					JNIOCommon.DelAllDataFile(strDelPath, strDelPath2, iDelFlag);
				}

				startServiceAndWait();
				return;
		}

		if(requestCode == 11234 && resultCode == Activity.RESULT_OK && data != null)
		{
			HmsScan obj = (HmsScan) data.getParcelableExtra("SCAN_RESULT");

			int code = data.getIntExtra("SCAN_RESULT_CODE", 0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				if (code == 2)
				{
					AppSettings.pickTimeMs = 1;
					oFun.pickImage(this, 21005, false, false, true, null, null);
					return;
				}
			}
			else if (code == 2)
			{

				String []perms = new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE
				};

				if (permissions.PermissionHelper.checkSelfPermission(this, perms[0]) != PackageManager.PERMISSION_GRANTED)
				{
					permissionDialog = oFun.showPermissionNotice(this,
							LangUtil.translate("手机存储权限使用说明"),
							LangUtil.translate("用于识别相册二维码"));


					androidx.core.app.ActivityCompat.requestPermissions(this, perms, 23008);

					return;
				}

				oFun.openPhotoAlbum(this, 11234);
				return;
			}

			oFun.handleScanResult(this, obj);
			return;
		}

		if (requestCode == 24002)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			if(JNIOMapSrv.IsNeedCresdaTest())
			{
				DialogInterface.OnClickListener signOutListener = (dialog, which) ->
				{
					oFun.openCresdaPage(this, 1, true);
				};

				DialogInterface.OnClickListener confirmListener = (dialog, which) ->
				{
					Bundle extras = new Bundle();
					extras.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal())));
					extras.putBoolean(WebActivity.KEY_INNER, true);
					UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
				};

				oFun.showConfirmDialog(this, null, LangUtil.translate("您是第一次购买日新图，四维地球为您提供演示区域便于您了解日新图的更新频次与清晰度，是否要前往查看？"), signOutListener, LangUtil.translate("确定"), confirmListener, null);
			}
			else
			{
				Bundle extras = new Bundle();
				extras.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal())));
				extras.putBoolean(WebActivity.KEY_INNER, true);
				UiHelper.startActivityWithExtras(this, WebActivity.class, extras);
			}
		}

		else if(requestCode == 24006)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			VcMapSignExtInfo oInfo = (VcMapSignExtInfo) bundle.getSerializable("oMapSignExtInfo");

			JNIOMapSrv.SetComapValue(compObjId, oInfo.bNoHotMapEvent, oInfo.nExtMapBindLevel,
					oInfo.iBackgroundAlpha, oInfo.fMapRotateAngle, oInfo.fXScale);
			compObjId = 0;
		}

		else if(requestCode == 24003)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			UiHelper.startActivityForDefaultResult(this, CresdaOrderActivity.class, null);

		}

		else if(requestCode == 24004)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if(bundle == null)
				return;

			Bundle extras = new Bundle();
			extras.putInt("iCresdaBuyType", 1);
			UiHelper.startActivityForDefaultResult(this, CresdaBuyActivity.class, extras);

		}

		else if(requestCode == 24005)
		{
			Bundle bundle = new Bundle();
			bundle.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaFlow.ordinal())));
			bundle.putBoolean(WebActivity.KEY_INNER, true);
			UiHelper.startActivityForDefaultResult(this, WebActivity.class, bundle);

		}


		switch (resultCode)
		{
		case 20011:
			directExit();
			return;
		case 20012:
			exitApp(false);
			return;
		default:

			break;
		}

		if(requestCode == 11)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				int licenseVer = JNIOCommon.GetLicenseVer();

				Bundle bPermFirstShow = new Bundle();
				bPermFirstShow.putBoolean("bPermFirstShow", true);

				AppSettings.saveInt(this, "LicenseVerKey", licenseVer);

				continueAfterPrivacy();
				return;
			}
			else
			{
				this.finish();

				System.exit(0);
				return;
			}
		}
		else if (requestCode == 21007)
		{
			AppSettings.pickTimeMs = System.currentTimeMillis();

			String strPicPath;

			strPicPath = oFun.getFilePath(this, "/omap/otmp/video.mp4");
			String strPhotoPath = strPicPath;

			if (!RomUtil.isSamsung() && (data == null || data.getData() == null))
			{
				MapFunctions.deleteFileIfExists(strPicPath);
				return;
			}

			if (!new File(strPicPath).exists())
			{
				isOfflineMode = false;
				attachmentIndex = 0;
				return;
			}

			byte[] strPhotoPath2 = DataUtils.utf8Bytes(strPhotoPath);

			if (isOfflineMode)
			{
				oFun.addSignAttachment(this, strPhotoPath2, downloadedCount);

				int iChgLyrType = 1;
				attachmentIndex++;

				if (attachmentIndex < JNIODef.MAX_SIGN_ATTAID_BAK_CNT + iChgLyrType)
				{

					int iCurImg = attachmentIndex + 1;

					showContinueShootDialog(iCurImg);
				}
				else
				{
					isOfflineMode = false;
					attachmentIndex = 0;
				}

				return;
			}

			int timeStamp = JNIOmClient.GetSrvTime();
			long[] attachIds = new long[1];

			int ret = JNIOCommon.NamedSaveMapSaBuf(strPhotoPath2, attachIds, 1, timeStamp);
			MapFunctions.deleteFileIfExists(strPhotoPath);

			if (ret < 0)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}

			VcLatLngExt oPos = null;
			if (0 == mapLayerType)
			{

				if (JNIODef.IS_TMP_SIGN_OBJID(compObjId))
				{
					VcMapSign map_sign2 = JNIOMapSrv.GetObjMapSign(compObjId, true);
					compObjId = 0;

					if (map_sign2 == null)
						return;

					if (map_sign2.mp.lat == 0 && map_sign2.mp.lng == 0)
					{
						oFun.showMessage(this, LangUtil.translate("获取不到位置信息"));
						return;
					}

					oPos = new VcLatLngExt(map_sign2.mp.lat, map_sign2.mp.lng, map_sign2.bRealLl);
					JNIOMapSrv.SetTmpMapSign(0, 0, oPos.bRealLl != 0, 0, -1, 0, true);
				}

				else if (AppSettings.markPos == 1)
				{
					long mapx = getMapX();
					long mapy = getMapY();

					int mapzoom = getMapZoom();
					int maptype = getMapType();

					if (AppSettings.markOnScreenCenter && !JNIOMapSrv.Is3DMode())
					{
						long[] lMapXY = oFun.getScreenCenterPixel();
						if (lMapXY == null)
						{
							oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
							return;
						}
						mapx = lMapXY[0];
						mapy = lMapXY[1];
					}

					if (JNIOMapSrv.Is3DMode() && glSurfaceView != null)
					{
						long[] lMapXY = oFun.get3DCenterPixel();
						if (lMapXY == null)
						{
							oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
							return;
						}
						mapx = lMapXY[0];
						mapy = lMapXY[1];
					}
					oPos = JNIOMapSrv.MapPixelToCoordTypeLngLat(mapx, mapy, mapzoom, maptype);

				}
				else
				{
					double[] loc = MapFunctions.getMyLatLngGoogle(this);

					if (loc == null)
					{
						oFun.showMessage(this, LangUtil.translate("获取不到我的位置"));
						return;
					}

					oPos = new VcLatLngExt();
					oPos.lng = loc[0];
					oPos.lat = loc[1];
					oPos.bRealLl = 0;
				}

				int saId = JNIOMapSrv.NewPhotoSaSign(oPos.lat, oPos.lng, oPos.bRealLl != 0, attachIds[0], false, timeStamp);

				if (0 == saId)
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return;
				}

				oFun.refreshMapObjects();
				strPicPath = LangUtil.format("%s_%s", LangUtil.translate("录像"), MapUtils.formatDateTime(JNIOCommon.htime(), "yyyy-mm-dd hh:mi:ss"));
				JNIOMapSrv.SetObjItemNameInTree(saId, strPicPath);

				if (AppSettings.photoNameByAddr)
				{
					GeoPoint geoPoint = getCurrentGeo();
					if (geoPoint == null)
						return;

					if (geoPoint.lng == 0 && geoPoint.lat == 0)
						return;

					strPicPath = JNIOCommon.HttpGeocode(geoPoint.lng, geoPoint.lat, 500, 0);
					geocodeName = strPicPath;
					if (geocodeName == null || geocodeName.isEmpty())
					{
						geocodeName = LangUtil.translate("解析失败");
					}
					if(!geocodeName.isEmpty())
						JNIOMapSrv.SetObjItemNameInTree(saId, geocodeName);
					geocodeName = "";

				}
				else if (AppSettings.photoNameByBelongShapeName)
				{
					lastMessage2 = DataUtils.bytesToString(JNIOMapSrv.GetShapeNameByLatlng(oPos.lat, oPos.lng, oPos.bRealLl != 1));
					if(lastMessage2 != null && !lastMessage2.isEmpty())
						JNIOMapSrv.SetObjItemNameInTree(saId, lastMessage2);
				}

				mapLayerType = saId;

				if (AppSettings.showDesAlert) {
					SignNameDialog desSignDialog = new SignNameDialog(this, mapLayerType, attachIds[0], 1, 0, true, true, true, true).copy();
					desSignDialog.setGravity(Gravity.CENTER);
					desSignDialog.show();
				}
				else
				{
					if (AppSettings.photoNameBySign)
						oFun.nameSignByAttachment(mapLayerType, attachIds[0], 1, 0);

					oFun.openSignAttachPage(this, saId, 7);

					showContinueShootDialog(2);
				}
				return;
			}
			else
			{
				int n = JNIOMapSrv.AppendObjMapSignSa(aldadorMapActivity.mapLayerType, attachIds[0]);

				if (n < 0)
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return;
				}

				int maxAttachCount = JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1;
				if(n == 0)
				{
					StringBuilder stringBuffer = new StringBuilder();

					stringBuffer.append(LangUtil.fillPlaceholders(LangUtil.translateCount("标签最多只能添加%1个附件", maxAttachCount), maxAttachCount));
					oFun.showMessage(this, stringBuffer.toString());
					return;
				}

				if (AppSettings.photoNameBySign)
					oFun.nameSignByAttachment(aldadorMapActivity.mapLayerType, attachIds[0], n, maxAttachCount);

				boolean isMaxAttachCount = n >= maxAttachCount;
				if (AppSettings.quickOneTake) {
					saveCameraSignInfo();
					isOfflineMode = false;
					attachmentIndex = 0;
				}
				else if (isMaxAttachCount)
					showContinueShootDialog(0);
				else
					showContinueShootDialog(1 + n);
			}
		}
		else if (requestCode == 21004)
		{
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);

			if (bundle == null)
				return;

			String strImagePath = bundle.getString("sImagePath");
			byte[] strImagePath2 = DataUtils.utf8Bytes(strImagePath);

			oFun.setEditImage(this, editMode, strImagePath2);
		}

		else if (requestCode == 21005)
		{
			if (data == null)
				return;

			AppSettings.pickTimeMs = System.currentTimeMillis();

			if (data.getData() != null)
			{
				Uri uri = data.getData();

				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}

				HmsScan[] hmsScans = ScanUtil.decode(this, new HmsScanFrame(bitmap), new HmsScanFrameOptions.Creator().setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE | HmsScanBase.PDF417_SCAN_TYPE)
						.setMultiMode(false)
						.setParseResult(true)
						.setPhotoMode(true).create()).getHmsScans();

				if (hmsScans != null && hmsScans.length > 0)
				{
					oFun.handleScanResult(this, hmsScans[0]);
				}
			}
		}

		if (requestCode == 22)
		{

			Bundle bundle4 = UiHelper.getResultExtras(resultCode, data);

			if (bundle4 == null)
				return;

			int nSelect = bundle4.getInt("nSelect");

			ArrayList<Integer> speedValue = new ArrayList<Integer>();
			oFun.getModelSpeedList(null, speedValue);

			JNIOm3d.SetModelShowModeSpeed(speedValue.get(nSelect) / 100.0);
			mapScale = speedValue.get(nSelect) / 100.0;
			return;
		}

		if (requestCode == 23)
		{

			if (resultCode == 0)
			{

				oFun.showMessage(this, LangUtil.translate("打开蓝牙失败"));

			}
			else
			{

				Toast.makeText(this, LangUtil.translate("蓝牙已开启"), Toast.LENGTH_SHORT).show();

				openExtDeviceList();
			}

		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);

		if (bundle == null)
		{
			bNavHidden = false;
			return;
		}

		long mapx = bundle.getLong("MapX");
		long mapy = bundle.getLong("MapY");

		if (mapx != 0 && mapy != 0)
		{
			if (JNIOMapSrv.Is3DFullMode() && !UiHelper.isVisible(panelControl.panelView) && !UiHelper.isVisible(cameraController.panel))
			{
				VcMapObj3DView mapobj = (VcMapObj3DView) bundle.getSerializable("mov3d");

				JNIOm3d.Set3DMoveSlideTime(0, 0, 0, getMapType(), mapobj, false, (float) 0.1);
			}

			else if (JNIOMapSrv.Is3DTo2DMode())
			{
				if (glSurfaceView != null)
				{
					glSurfaceView.setMapPixelCenter(mapx, mapy, getMapZoom());
				}
			}
			else
			{
				if (mapView != null)
				{
					mapView.setCenter(mapx, mapy);
				}
			}

		}

		bNavHidden = bundle.getBoolean("bSwicthModelMode");

		if (requestCode == 7)
		{
			int stamp = JNIOmClient.GetSrvTime();

			long[] lAttachId = new long[1];

			if (bundle.getBoolean("m_make_tts_file", false))
			{

				String strPopText = bundle.getString("strPopText");
				byte[] bytes2 = DataUtils.utf8Bytes(strPopText);
				byte[] strPopText_Spx = JNIOMapSrvFunc.MakeTTsTextAudioEncodedBuffer(bytes2);
				if (strPopText_Spx != null)
				{
					String strMadeFileName = DataUtils.bytesToString(JNIOCommon.hfmtdatetime(stamp, DataUtils.utf8Bytes("yyyymmdd_hhmiss")));

					strMadeFileName = LangUtil.format("tts_%s.ovsml", strMadeFileName);
					int att_id = JNIOCommon.NamedSaveMapSaBuf2(strPopText_Spx, strPopText_Spx.length, DataUtils.utf8Bytes(strMadeFileName), lAttachId);
					if (att_id < 0)
					{
						String msg = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), att_id);

						if (att_id == -1)
							msg = LangUtil.translate("读取文件失败");

						oFun.showMessage(this, msg);
						return;
					}
				}
			}
			else
			{
				String strPath_Spx = bundle.getString("strPath");


				byte[][] buf = new byte[1][];

				byte[] spxData = SignAttachMgrActivity.convertWavToSpx(this, strPath_Spx, buf);
				MapFunctions.deleteFileIfExists(strPath_Spx);

				if (spxData == null)
					return;

				int attachid = JNIOCommon.NamedSaveMapSaBuf(buf[0], lAttachId, 3, stamp);

				if (attachid < 0)
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return;
				}
			}

			mapx = getMapX();
			mapy = getMapY();

			int mapzoom = getMapZoom();
			int maptype = getMapType();

			if (AppSettings.markOnScreenCenter && !JNIOMapSrv.Is3DMode())
			{
				long[] lMapXY = oFun.getScreenCenterPixel();
				if (lMapXY == null)
				{
					oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
					return;
				}
				mapx = lMapXY[0];
				mapy = lMapXY[1];
			}

			if (JNIOMapSrv.Is3DMode() && glSurfaceView != null)
			{
				long[] lMapXY = oFun.get3DCenterPixel();
				if (lMapXY == null)
				{
					oFun.showMessage(this, LangUtil.translate("获取屏幕中心点坐标失败"));
					return;
				}
				mapx = lMapXY[0];
				mapy = lMapXY[1];
			}
			VcLatLngExt pos = JNIOMapSrv.MapPixelToCoordTypeLngLat(mapx, mapy,
					mapzoom, maptype);

			int saId = JNIOMapSrv.NewPhotoSaSign(pos.lat, pos.lng, pos.bRealLl != 0, lAttachId[0], true, stamp);

			if (0 == saId)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}

			if (AppSettings.showDesAlert)
			{
				SignNameDialog desSignDialog = new SignNameDialog(this, saId, lAttachId[0], 1, 0, true, true, false).copy();
				desSignDialog.setGravity(Gravity.CENTER);
				desSignDialog.show();
			}

			oFun.openSignAttachPage(this, saId, 7);

			oFun.refreshMapObjects();
			return;
		}

		else if (requestCode == 9 || requestCode == 6)
		{

			int[] arg_selected = MapObjSelActivity.selectedIds;

			if (arg_selected == null || arg_selected.length != 1)
				return;

			int sid = arg_selected[0];

			if (requestCode == 9)
			{
				VcMapSign pSign = JNIOMapSrv.GetObjMapSignReadOnly(sid);

				if (pSign != null)
				{
					double latitude, longitude;

					latitude = pSign.mp.lat;
					longitude = pSign.mp.lng;

					int zoom = getMapZoom();
					int maptype = getMapType();

					boolean bRealLatLng = pSign.bRealLl != 0;
					VcPoint64 mapPt = JNIOMapSrv.LngLatToMapPixel(longitude, latitude, zoom, maptype, bRealLatLng);

					moveToMapPixel(mapPt.x, mapPt.y, zoom, maptype);
					return;
				}
			}
			else
			{
				int aroundPointRouteType = bundle.getInt("strSrhRouteType");

				routeSearch.setPointFromSign(aroundPointRouteType, sid);
			}
		}

		else if (requestCode == 10)
		{
			VcGeHisSet hisSet = (VcGeHisSet) DataUtils.safeCast(bundle.getSerializable("oMyGeHisSet"), VcGeHisSet.class);

			if (hisSet != null)
			{
				geHisSet = hisSet;

				if (hisSet.iDhType == 0)
				{
					JNIOCommon.MySetGeHistoryDateFilterSec(false, hisSet.tDate, -1);
					updateHistoryDates(true);
					updateHistoryBar();
					return;
				}

				geHisStartTick = JNIOSysDep.GetTickCount64();
				JNIOCommon.MySetGeHistoryDateFilterSec(false, geHisSet.tStart, -1);

				if (geHisSet.iDhType == 2)
				{
					geHisSet.tDate = geHisSet.tStart;
					UiHelper.setVisibility(historyBar, View.INVISIBLE);
					UiHelper.setVisibility(historyLayout, View.INVISIBLE);
					MapEvents.post(24);
					return;
				}
			}
		}

		else if (requestCode == 13)
		{
			if (AppSettings.selectForProfile)
			{
				int[] objIds = MapObjSelActivity.selectedIds;

				if (objIds != null && objIds.length != 0)
				{
					if (AppSettings.profileForModelCal)
					{
						Bundle bundle1 = new Bundle();
						bundle1.putInt("idObj", objIds[0]);
						UiHelper.startActivityForDefaultResult(this, ModelCalActivity.class, bundle1);
						return;
					}

					Bundle bundle1 = new Bundle();
					bundle1.putInt("idObj", objIds[0]);
					UiHelper.startActivityForDefaultResult(this, MapTrackProfileActivity.class, bundle1);
					return;
				}
			}
			else
			{
				int[] signIds = MapObjSelActivity.trackSignIds;

				if (signIds != null)
				{
					// Comma separated list of sign ids for the page script
					StringBuilder strIds = new StringBuilder();
					for (; qrc < signIds.length; qrc++)
					{
						if (qrc == signIds.length - 1)
						{
							strIds.append(signIds[qrc]);
						}
						else
						{
							strIds.append(signIds[qrc]);
							strIds.append(", ");
						}
					}

					String strSignIds = strIds.toString();
					webView.loadUrl("javascript:CreateTrackBySignId('" + strSignIds + "')");
					return;
				}
			}
		}

		else if (requestCode == 14)
		{
			byte[][] buf = new byte[1][];
			buf[0] = null;
			String strPath_Spx = null;
			if (bundle.getBoolean("m_make_tts_file", false))
			{

				String strPopText = bundle.getString("strPopText");
				byte[] bytes2 = DataUtils.utf8Bytes(strPopText);
				byte[] spxData = JNIOMapSrvFunc.MakeTTsTextAudioEncodedBuffer(bytes2);
				if (spxData != null)
				{

					String strMadeFileName = DataUtils.bytesToString(JNIOCommon.hfmtdatetime(JNIOCommon.htime(), DataUtils.utf8Bytes("yyyymmdd_hhmiss")));
					strMadeFileName = LangUtil.format("tts_%s.ovsml", strMadeFileName);

					strPath_Spx = oFun.getTmpFilePath(strMadeFileName);
					if (!oFun.writeFile(strPath_Spx, spxData))
						return;

					buf[0] = DataUtils.utf8Bytes(strPath_Spx);
				}
			}
			else
			{
				strPath_Spx = bundle.getString("strPath");
				if (SignAttachMgrActivity.convertWavToSpx(this, strPath_Spx, buf) == null)
					return;

			}

			int nTmpSignObjId = bundle.getInt("strMarkPreviewObjId");

			if (nTmpSignObjId != 0)
			{
				oFun.addSignAttachment(this, buf[0], nTmpSignObjId);

				if (strPath_Spx != null && !strPath_Spx.isEmpty()) {
					MapFunctions.deleteFileIfExists(strPath_Spx);
				}

			}
		}

		else if (requestCode == 15)
		{

			if (bundle.getBoolean("bClose"))
			{
				directExit();
				return;
			}

			int iModeSlt = bundle.getInt("iModeSlt");

			if (iModeSlt == 1)
			{
				startServiceAndWait();
				return;
			}
			else if (iModeSlt == 3)
			{
				directExit();
				return;
			}
		}
	}
}
