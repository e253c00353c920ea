/*
 * Runs a photo capture and preview flow for map signs. It reads options from the launching intent
 * and starts either the CameraParam-built MyCameraActivity or the system image-capture intent. For
 * a system-camera result, processCapturedPhoto resamples the JPEG to a megapixel cap, fills
 * missing EXIF GPS and capture time, computes a compass heading and can reverse-geocode an
 * address. It then hands the bytes to writePhotoAndNotify, which writes them on a background
 * handler thread. Back on the main thread that method fills the shared Bundle b with watermark
 * extras, passes a result intent to oFun.setResultAndFinish, attaches the photo to a sign through
 * saveAndAttachPhoto and rebuilds the ViewPager of captured images. The static fields
 * C_TEMPIMAGEFILE and g_bySaveDataArray carry the current photo path and the queued original
 * images across these steps, and onDestroy resets them along with the shared sign state.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldador.camera.CameraParam;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MutiTouchViewPager;
import com.aldador.aldadorLib.MyBmpView;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.VoidCallback;

import com.aldador.aldadorMap.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PhotoShowActivity extends ImmersiveBaseActivity implements View.OnClickListener{
	final String TAG = "com.aldador.aldadorMap.PhotoShowActivity";

	/**
	 * Static, so every instance shares it; launchCamera, onActivityResult and processCapturedPhoto
	 * reassign it, and the background write in writePhotoAndNotify reads it when it runs, not when
	 * it is posted.
	 */
	private static String C_TEMPIMAGEFILE;//临时图片保存路径
	private boolean g_bWatermark = false;
	
	/**
	 * Original, unresampled JPEG buffers waiting to be saved to the album when the user confirms;
	 * processCapturedPhoto fills it only when CFG_INNTER_SAVE_SRC_TO_ABLUM is 1, and in edit mode
	 * with continuous shooting its indexes are kept parallel to g_AryImages.
	 */
	public static ArrayList<byte[]> g_bySaveDataArray = new ArrayList<byte[]>();

	//上半部分topbar
	TopBarViews topBar;

	//下半部分bottombar
	TrackSetViews bottomBar;
	
	/**
	 * Set from the "picture_path_key" extra returned by the built-in camera; entries are maps
	 * whose "src", "time", "direction", "lat", "lng" and "alt" keys are read later, and it stays
	 * null for system-camera results.
	 */
	ArrayList<HashMap<String, Object>> results;
	
	MutiTouchViewPager viewPager;
	VcOExifInfo g_taegpsInfos;
	private int g_iLlTime;
	/**
	 * Volatile because ReverseGeocodeTask writes the address and the flag on the main thread while
	 * the geocoding lambda polls them from another thread.
	 */
	private volatile String g_sLlAddr = null;
	private volatile boolean g_bRefreshAddr = false;
	public final int g_iImReqCode = 100;
	private int g_iMillion;//照片大小
	private String g_sDirection = "";
	boolean g_bResampleAngel = false;
	
	float g_fLlAngel;
	
	private Handler g_myHandler =null;	
	/**
	 * Value 2 sends launchCamera down the built-in MyCameraActivity path and hides three bottom
	 * buttons; any other value uses the system capture intent.
	 */
	private int g_iCameraState = 1;
	private PhotoPagerAdapter photoAdapter;
	/**
	 * The pager adapter is built on this same list object, so every change here is followed by a
	 * new adapter being set.
	 */
	private final ArrayList<String> g_AryImages = new ArrayList<String>();   //图片路径数组
	
	/**
	 * Stays -1 unless the intent carried bMainActivity, in which case it holds the intent's iCode;
	 * any other value switches onClick and the button labels to sign-attaching mode, and
	 * saveAndAttachPhoto acts only for 21005.
	 */
	int addSignfromBM=-1;

	/**
	 * Carries watermark extras and sImagePath back to the caller; the system-camera branch of
	 * launchCamera replaces it with a fresh Bundle before each capture.
	 */
	Bundle b = new Bundle();
	private VcOExifInfo g_aimOExifInfo;
	
	boolean g_bPrivateDir = true;
	AlertDialog mAlertDialog=null;
	
	/**
	 * onClick resets it on every click and only the retake button sets it; it decides whether a
	 * new photo replaces the current pager page and whether launchCamera reuses the current file
	 * path.
	 */
	boolean editState=false;//是否是在重拍状态
	/**
	 * Disabled while a system-camera capture is pending and enabled again after the file write, a
	 * failure or a cancelled capture with images already present.
	 */
	private void setButtonsEnabled(boolean bEnable)
	{
		topBar.rightButton.setEnabled(bEnable);//完成
		bottomBar.buttonShareC.setEnabled(bEnable);//继续
	}
	
	/**
	 * Creates one HandlerThread lazily, so every photo write posted by writePhotoAndNotify runs
	 * serially in posting order; onDestroy quits its looper.
	 */
	private Handler getBackgroundHandler()
	{
	    if (g_myHandler == null)
	    {
	        HandlerThread thread = new HandlerThread("background");
	        thread.start();
	        g_myHandler = new Handler(thread.getLooper());
	    }
	    return g_myHandler;
	}
	
	/**
	 * Reads the current temp file back, stores it as an attachment to get an id in idSa, then
	 * either adds that id to an existing sign or creates a new photo sign at a chosen location; it
	 * does nothing unless addSignfromBM is 21005.
	 */
	private void saveAndAttachPhoto()
	{
		if(addSignfromBM == 21005)
		{
			if(b == null)
			{
				aldadorMapActivity.photoSignState = 0;
				return;
			}
			// The bytes are only tested for null: a failed read resets the photo sign and aborts
			// before anything is stored.
			byte[] sySaByte =JNIOCommon.hreadfile(ByteUtil.strToBytes(C_TEMPIMAGEFILE));
			if(null == sySaByte)
			{
				ActivityHolder.mainActivity.resetPhotoSign();
				return ;
			}
			byte[] syImg = ByteUtil.strToBytes(C_TEMPIMAGEFILE);
			// Zero means no sign exists yet, which selects the new-sign branch below.
			int idCurrSign =aldadorMapActivity.useSelectedSign ? aldadorMapActivity.selectedSignId : aldadorMapActivity.photoSignId;
			int dwNowTime = JNIOmClient.GetSrvTime();
			long[] idSa = new long[1];
			// A negative return is a failure; on success idSa[0] receives the attachment id, and a
			// zero id falls through to the final error dialog.
			if(JNIOCommon.NamedSaveMapSaBuf(syImg, idSa, 1, dwNowTime)<0)
			{
				oFun.showErrorDialog(this, LangUtil.translate("未知错误"));
				return;
			}
			else if(0 != idSa[0])
			{
				if(0!=idCurrSign){//标签存在或是从标签图库里面筛选的
					int iRet;
					// In edit state the image is saved again with a zero time and
					// updateSignAttachment puts the id into the slot of the current pager page;
					// otherwise the id is appended to the sign.
					if (editState)//标签在编辑状态
					{
						iRet = JNIOCommon.NamedSaveMapSaBuf(syImg, idSa, 1, 0);
						updateSignAttachment(idCurrSign, idSa[0]);
					}
					else
						iRet = JNIOMapSrv.AppendObjMapSignSa(idCurrSign, idSa[0]);
							
					if(iRet <0 )
					{
						oFun.showErrorDialog(this, LangUtil.translate("未知错误"));
					}
					else{
						// One main attachment plus the backup slots.
						final int iBakStaMax = JNIODef.MAX_SIGN_ATTAID_BAK_CNT+1;//最大附件数量
						// A zero result from the append means the sign is full, so the continue
						// button is hidden; in edit state iRet comes from the save call instead
						// and this check is skipped.
						if( 0 == iRet && !editState)//附件数量已达上限
						{
							oFun.showErrorDialog(this, LangUtil.fillPlaceholders(LangUtil.translateWithLong("标签最多只能添加%1个附件", iBakStaMax),iBakStaMax));
							UiHelper.setVisibilityIfChanged(bottomBar.buttonShareC, View.INVISIBLE);
							return;
						}
						if(AppSettings.notifySignAttach )
						{
							oFun.notifySignAttached(idCurrSign, idSa[0], iRet, iBakStaMax);
						}
						int iLastResult = AppSettings.lastResult;
					}
				}
				
				else{//创建一个新的标签
					VcLatLngExt ll;
					// The location comes from, in order: the temporary sign, the map view when
					// signLocMode is 1, or else the device position.
					if (JNIODef.IS_TMP_SIGN_OBJID(aldadorMapActivity.tmpSignId))
					{
						VcMapSign pMs = JNIOMapSrv.GetObjMapSign(aldadorMapActivity.tmpSignId, true);
						// Cleared before the null check, so a temporary sign is consumed only once
						// even when it cannot be read.
						aldadorMapActivity.tmpSignId = 0;
						if (null == pMs) {
							return;
						}
						
						// A position of exactly 0,0 is treated as no position.
						if(pMs.mp.lat == 0 && pMs.mp.lng == 0)
						{
							oFun.showErrorDialog(this, LangUtil.translate("获取不到位置信息"));
							return;
						}
						ll = new VcLatLngExt(pMs.mp.lat, pMs.mp.lng, pMs.bRealLl);
						JNIOMapSrv.SetTmpMapSign(0, 0, ll.bRealLl != 0, 0, -1, 0, true);
					}
					else if (AppSettings.signLocMode == 1)
					{
						// Starts from the map view position; the 2D screen-centre point replaces
						// it only when screenCenterLocate is set and the map is not in 3D, while
						// 3D mode with a GL surface always uses the 3D centre point.
						long lLl_X = ActivityHolder.mainActivity.getMapX();
						long lLl_Y = ActivityHolder.mainActivity.getMapY();
						int LlSc = ActivityHolder.mainActivity.getMapLevel();
						int LlType = ActivityHolder.mainActivity.getMapType();
						if(AppSettings.screenCenterLocate && !JNIOMapSrv.Is3DMode())//是否开启屏幕中心定位(2D)
						{
							long[] l2dll = oFun.getScreenCenterPoint();
							if( l2dll == null)
							{
								oFun.showErrorDialog(this, LangUtil.translate("获取屏幕中心点坐标失败"));
								return;
							}
							lLl_X = l2dll[0];
							lLl_Y = l2dll[1];
						}
						if(JNIOMapSrv.Is3DMode() && ActivityHolder.mainActivity.glSurfaceView != null)//3D屏幕中心
						{
							long[] l3dll = oFun.getScreenCenterPoint3D();
							if( l3dll == null)
							{
								oFun.showErrorDialog(this, LangUtil.translate("获取屏幕中心点坐标失败"));
								return;
							}
							lLl_X = l3dll[0];
							lLl_Y = l3dll[1];
						}
						// The chosen pixel position is converted with the current map level and
						// type into a latitude and longitude.
						ll = JNIOMapSrv.MapPixelToCoordTypeLngLat(lLl_X, lLl_Y, LlSc, LlType);
					}
					else
					{
						// The returned array is read as longitude at index 0 and latitude at index
						// 1.
						double[] dLl = MapFunctions.getMyLatLngGoogle(ActivityHolder.mainActivity);
						if (dLl == null)
						{
							oFun.showErrorDialog(this, LangUtil.translate("获取不到我的位置"));
							return;
						}
						ll = new VcLatLngExt();
						ll.lng = dLl[0];
						ll.lat = dLl[1];
						ll.bRealLl = 0;
					}
					int idSign = JNIOMapSrv.NewPhotoSaSign(ll.lat, ll.lng, ll.bRealLl != 0,idSa[0], false,dwNowTime);				
					
					// addrSignName is filled by the geocoding step of processCapturedPhoto when
					// nameSignByAddr is on.
					if(AppSettings.nameSignByAddr && !"".equals(aldadorMapActivity.addrSignName))
					{
						final String sTmp = aldadorMapActivity.addrSignName;
						if(sTmp != null)
							JNIOMapSrv.SetObjItemNameInTree(idSign, sTmp);	
					}
					if(AppSettings.nameSignByShape )
					{
						aldadorMapActivity.shapeSignName = ByteUtil.bytesToStr(JNIOMapSrv.GetShapeNameByLatlng(ll.lat, ll.lng, ll.bRealLl != 1));//按所在地块名称命名
						if(aldadorMapActivity.shapeSignName != null && !aldadorMapActivity.shapeSignName.isEmpty())
							JNIOMapSrv.SetObjItemNameInTree(idSign, aldadorMapActivity.shapeSignName);	
					}
					if (0 != idSign)
					{
						aldadorMapActivity.photoSignId = idSign;
					}
					else
					{
						oFun.showErrorDialog(this, LangUtil.translate("未知错误"));
						return ;
					}
				
					// When the naming dialog is shown the method returns here, so the attach
					// notice and the quick-shot reset below are skipped.
					if(AppSettings.showSignNameDlg && oFun.canUseSignDialog(this))
					{
						SignNameDialog signDialog = new SignNameDialog(this,aldadorMapActivity.photoSignId, idSa[0], 1, 0, true, true, true).copy();  
						signDialog.setGravity(Gravity.CENTER);
						signDialog.show();	
						return;
					}	
					else
					{
						if(AppSettings.notifySignAttach )
						{
							oFun.notifySignAttached(aldadorMapActivity.photoSignId, idSa[0], 1, 0);
						}	
					}
					
					if(AppSettings.quickShot && ActivityHolder.mainActivity != null){//快拍模式
						aldadorMapActivity.photoSignId = idSign;
						// Resetting the sign state lets the next quick shot start a new sign.
						aldadorMapActivity.photoSignState = 0;
					}	
				}
			}
			else
			{
				oFun.showErrorDialog(this, LangUtil.translate("未知错误"));
			}
		}	
	}
	
	/**
	 * Returns false, showing nothing, unless VIP level 1, the photo watermark config, at least one
	 * of latitude/longitude, altitude or custom item, and the prompt setting are all on; its
	 * confirm action launches the camera, so callers launch the camera themselves only on false,
	 * and cancel finishes the activity only when bCancelToFinish is true, as it is from onCreate.
	 */
	private boolean showWatermarkVipDialog(boolean bCancelToFinish)
	{
		if(!JNIOMapSrv.IsVipL(1) || JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) == 0 || !(AppSettings.latLonOn || AppSettings.altitudeOn || AppSettings.customItemOn) || !AppSettings.watermarkPrompt)
			return false;
		new CustomInfoDialog(this ,true, this::launchCamera, () -> {
			if (bCancelToFinish)
			{
				finish();
			}
		}).show();
		return true;
	}

	public PhotoShowActivity() {
	}

	/**
	 * Returns false when the intent has no extras, and onCreate then finishes at once.
	 */
	boolean readIntentExtras()
	{
		//拍照intent
		Intent intent =getIntent();
		Bundle bun = intent.getExtras();
		if (bun == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		g_bWatermark = bun.getBoolean("bWatermark");
		g_iMillion = bun.getInt("iMillion");
		g_iCameraState= bun.getInt("iVaue_data1");
		
		//设置拍照水印
		if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0 && AppSettings.useBuiltinCamera && g_iCameraState == 1)
		{
			g_iCameraState = 2;
			g_bResampleAngel = true;
		}

		if (bun.getBoolean("bMainActivity") == true)
			addSignfromBM = bun.getInt("iCode");
		return true;
	}

	/**
	 * Must run after readIntentExtras, since the labels depend on addSignfromBM and
	 * g_iCameraState; later conditions override earlier ones, so a selected sign in quick-shot
	 * mode shows confirm even while continuous shooting.
	 */
	void setupButtonLabels()
	{
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("预览"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("返回"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("重拍"));
		if(addSignfromBM != -1)
		{
			UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("完成"));
			UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("继续"));
		}
		else
		{
			UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
			UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("确定"));
		}
		if(AppSettings.quickShot && aldadorMapActivity.continuousShot)
			UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("下一个"));
		if(aldadorMapActivity.useSelectedSign && AppSettings.quickShot)
			UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("确定"));
		if(g_iCameraState == 2)
		{
			UiHelper.setVisibilityIfChanged(bottomBar.buttonBack, View.GONE);
			UiHelper.setVisibilityIfChanged(bottomBar.buttonShareA, View.GONE);
			UiHelper.setVisibilityIfChanged(bottomBar.buttonShareC, View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		if (!readIntentExtras())
		{
			finish();
			return ;			
		}
		
		// The layout must be set before the bars and the pager look up their views.
		setContentView(LayoutIds.photoShow);

		MotionSensorManager.setDisabled(false, true);
		topBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		viewPager = findViewById(ViewIds.photoPager);

		// set button labels
		setupButtonLabels();
		
		photoAdapter  = new PhotoPagerAdapter(this, g_AryImages);
		viewPager.setAdapter(photoAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The title becomes the translated preview label followed by the page, e.g.
				// position 1 of 3 pages shows "2/3".
				UiHelper.setTextIfChanged(topBar.titleText, LangUtil.format("%s%d/%d", LangUtil.translate("预览"),position+1,photoAdapter.getCount()));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		topBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);
		UiHelper.setVisibilityIfChanged(bottomBar.buttonOk, View.INVISIBLE);
		UiHelper.setVisibilityIfChanged(bottomBar.buttonShareB, View.INVISIBLE);
		// Back discards the photo sign and its attachments instead of just closing.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				discardSignAndFinish();
			}
		});
		// When the dialog is shown, the camera starts from its confirm action instead.
		if(showWatermarkVipDialog(true))
			return;
		
		launchCamera();

	}
	
	private void launchCamera()
	{
		// The built-in path needs mkdir to create the single directory level and aborts on
		// failure; the system path uses mkdirs and carries on whatever it returns.
		if(g_iCameraState == 2)
		{
			String sAldadorDir = oFun.getTempDir(this, "/omap/otmp/");
			File destDir = new File(sAldadorDir);
			if (!destDir.exists())
			{
				if(!destDir.mkdir()){
					oFun.showErrorDialog(this,LangUtil.translate("打开文件失败"));
					return ;
				}		
			}
			new CameraParam.CameraParamBuilder()
					.setShowGallery(false)
					.setActivity(this)
					.setAutoFocus(true)
					.setWatermark(g_bResampleAngel)
					.setSavePath(sAldadorDir)
					.start(MyCameraActivity.class);
		}
		else
		{
			setButtonsEnabled(false);
			b = new Bundle();

			String sAldadorDir = oFun.getTempDir(this, "/omap/otmp/");
			File destDir = new File(sAldadorDir);
			if (!destDir.exists())
				destDir.mkdirs();
			// A new millisecond-timestamp file name is used unless this is a retake with at most
			// one image, in which case the current path is reused and the retake overwrites that
			// file.
			if(!editState || g_AryImages.size() > 1)
				C_TEMPIMAGEFILE = sAldadorDir + System.currentTimeMillis()+".jpg";
			final Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
			i.putExtra("android.intent.extra.quickCapture", true);

			// The FileProvider URI makes the camera app write straight into the temp file; the
			// result comes back to onActivityResult with request code 1.
			i.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(C_TEMPIMAGEFILE));

			i.putExtra("iMillion", g_iMillion);
			try {
				startActivityForResult(i, 1);
			} catch (Exception e) {
				oFun.showErrorDialog(this,LangUtil.translate("打开相机失败"));
			}
		}
	}
	
	/**
	 * Handles a system-camera result, or the first entry of results when set, and ends by calling
	 * writePhotoAndNotify once, either directly or from the geocoding lambda.
	 */
	public void processCapturedPhoto()
	{
		try {
			// 处理相机返回的图片数据
			Intent intentImage = new Intent();
			String[] asCookies = new String[1];
			int[] aiOut = new int[1];
			// A value of 1 keeps the original bytes for saving to the album.
			int iVaue_data1 = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0);
			
			// attaImgPixel is a one-shot override: -1 means use the database setting, and it is
			// reset to -1 after being read.
			int iPixelMillion = aldadorMapActivity.attaImgPixel;
			if(iPixelMillion == -1)
				iPixelMillion = JNIOMapSrv.DbCfgGetAttaImgPixel();
			
			aldadorMapActivity.attaImgPixel = -1;
			// For built-in camera results the first entry's "src" becomes the file to process; an
			// empty list returns without doing anything.
			if(results != null)
			{
				if(results.isEmpty())
					return ;
				C_TEMPIMAGEFILE = (String) results.get(0).get("src"); 
			}
			// 原图数据
			byte[] byData = JNIOCommon.hreadfile(ByteUtil.strToBytes(C_TEMPIMAGEFILE));
			// 重采样后的数据
			byte[] byResampled = I0(byData, iPixelMillion);
			long hExif = JNIOConvObj.OExifNewObj();
			JNIOConvObj.OExifLoadFromByteArray(hExif, byResampled);
			g_taegpsInfos = JNIOConvObj.OExifGetExifInfo(hExif);
			
			double[] dLL = new double[2];
			int[] iLlSta = new int[1];
			boolean isLl = JNIOMapLib.GetMeSta(dLL,iLlSta);
			byte[] byTempData;
			
			// byTempData acts as a flag: non-null means the EXIF in hExif changed and must be
			// serialized again. No EXIF location with a known own position writes GPS; no location
			// permission opens the settings prompt and stops; permission without a fix shows a
			// notice and goes on without GPS.
			if(!oFun.hasExifLocation(g_taegpsInfos))
			{
				AppSettings.exifHasGps = false;
				if(isLl)
				{
					VcLatLng lLL = new VcLatLng(dLL[1], dLL[0]);
					// The coordinate is converted in place before it is written as EXIF GPS, with
					// iLlSta[0] used as the altitude.
					JNIOCommon.GoogleLlToRealL(lLL);
					JNIOConvObj.OExifEditGps(hExif, lLL.lat, lLL.lng, iLlSta[0]);
					byTempData = byResampled;
				}
				else{
					if (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					{
						oFun.showPermissionDialog(this,null, LangUtil.translate("您的手机没有许可奥维互动地图使用定位权限，请到手机的设置中开启。"), (dialog, which)->
							{
								try {
									if (Build.VERSION.SDK_INT >= 29) {
										Intent mIntent = new Intent();
										mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
										mIntent.setData(Uri.fromParts("package",
												getPackageName(), null));
										startActivity(mIntent);
									} else{
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(intent);
									}
									}catch (Exception e){
										oFun.showErrorDialog(PhotoShowActivity.this, LangUtil.translate("无法打开安卓定位设置页面"));
									}
								}, LangUtil.translate("现在设置"));
						JNIOConvObj.OExifFreeObj(hExif);
						return;
					}
					oFun.showInfoDialog(this, null, LangUtil.translate("获取不到位置信息"));
					byTempData = null;
				}
			}
			else
			{
				AppSettings.exifHasGps = true;
				byTempData = null;
			}

			// The own-position altitude is used only when no pressure sensor supplies one.
			if(isLl && !MotionSensorManager.hasPressureSensor)
				MotionSensorManager.altitude = iLlSta[0];
			
			if (byTempData != null)
			{
				// Serializing and reloading makes g_taegpsInfos reflect the GPS just written.
				byTempData = JNIOConvObj.OExifSaveToByteArray(hExif, byTempData);
				JNIOConvObj.OExifLoadFromByteArray(hExif, byTempData);
				g_taegpsInfos = JNIOConvObj.OExifGetExifInfo(hExif);
			}
			
			if(iVaue_data1 == 1)//保存原图
			{
				// Keeping originals for the album clears g_bPrivateDir, which is passed into the
				// result intent; the original also receives the edited EXIF.
				g_bPrivateDir = false;
				if (byTempData != null)
				{
					byData = JNIOConvObj.OExifSaveToByteArray(hExif, byData);// 拷贝Exif到原图
					JNIOConvObj.OExifLoadFromByteArray(hExif, byData);
				}
				g_bySaveDataArray.add(byData);

			}
			
			// 获取时间
			if (g_taegpsInfos.dwDateTime == 0) {
				JNIOConvObj.OExifEditCaptureDate(hExif, JNIOmClient.GetSrvTime());
				byTempData = byResampled;
			}
			if (byTempData != null)
				byResampled = byTempData;

			g_fLlAngel = (float) ActivityHolder.mainActivity.deviceAngle;
			if (Float.isNaN(g_fLlAngel))
				g_fLlAngel = 0;
			if (AppSettings.headingOn)
			{
				// Adding 22.5 and dividing by 45 gives eight 45-degree sectors centred on each
				// direction: 350 gives 372.5/45 = 8.27, so 8 % 8 = 0, north; 100 gives 122.5/45 =
				// 2.72, so 2, east.
				int iDir = (int) ((g_fLlAngel + 22.5) / 45.0) % 8;
				if (iDir < 0)
					iDir += 8;
				String[] asDir = new String[]{LangUtil.translate("北"), LangUtil.translate("东北"), LangUtil.translate("东"),
						LangUtil.translate("东南"), LangUtil.translate("南"), LangUtil.translate("西南"), LangUtil.translate("西"),
						LangUtil.translate("西北")};
				// For example east at 100 degrees becomes the translated east label, then "100"
				// and a degree sign.
				g_sDirection = LangUtil.format("%s %.0f\u00b0", asDir[iDir], g_fLlAngel);
			}

			final byte[] byFinalData = JNIOConvObj.OExifSaveToByteArray(hExif, byResampled);
			JNIOConvObj.OExifLoadFromByteArray(hExif, byFinalData);
			final VcOExifInfo aimOExifInfo = JNIOConvObj.OExifGetExifInfo(hExif);
			// The native EXIF object is freed here, after which only the Java copy aimOExifInfo is
			// used.
			JNIOConvObj.OExifFreeObj(hExif);
			g_taegpsInfos = aimOExifInfo;
			final int dwDateTime = aimOExifInfo.dwDateTime;
			// The lambda compares this reference with its own capture and gives up if a newer
			// photo has been processed in the meantime.
			g_aimOExifInfo = aimOExifInfo;
			
			//需要保存exif信息才获取地址
			g_sLlAddr = null;
			g_iLlTime = 0;
			// Because && binds tighter than ||, nameSignByAddr alone enables this block even when
			// the EXIF has no location.
			if (oFun.hasExifLocation(aimOExifInfo) && g_bWatermark && (AppSettings.timeOn || AppSettings.addressOn)||(AppSettings.nameSignByAddr))	
			{
				final int iPixel = iPixelMillion;
				final VoidCallback reverseGeocode = () -> {
					GeoPoint geoPoint = ActivityHolder.mainActivity.getCurrentLocation();
					if (g_aimOExifInfo != aimOExifInfo)
						return;
					if (AppSettings.timeOn  && g_bWatermark)
					{
						int  dwNowTime = JNIOmClient.GetSrvTime();
						int srvTime = 0;
						if (geoPoint != null && geoPoint.time != 0) 
							srvTime = (int) (geoPoint.time / 1000);
						// EXIF time wins when it is within 300 seconds of the location fix time,
						// otherwise the fix time, otherwise current server time; e.g. EXIF 1000
						// with fix 1200 keeps 1000, while fix 1400 gives 1400.
						if(dwDateTime > 0 && srvTime != 0 && Math.abs(dwDateTime - srvTime) < 300)
							g_iLlTime = dwDateTime;
						else if(srvTime != 0)
							g_iLlTime = srvTime;
						else
							g_iLlTime = dwNowTime;
					}
					
					if((AppSettings.addressOn  && g_bWatermark)||(AppSettings.nameSignByAddr))
					{
						if (geoPoint != null) {
							Location location = new Location(geoPoint.provider);
							location.setLatitude(aimOExifInfo.dLat);
							location.setLongitude(aimOExifInfo.dLng);
							g_bRefreshAddr = false;
							// onPostExecute runs on the main thread and sets g_bRefreshAddr; this
							// loop waits for it for up to 1000 ms. The address condition here
							// matches the one that chooses runOnThread below, so the blocking wait
							// never runs from the runOnMain call.
							new ReverseGeocodeTask(PhotoShowActivity.this).execute(new Location[]{location});
							long time = System.currentTimeMillis();
							while ((System.currentTimeMillis() - time) < 1000) {
								JNIOCommon.USLEEP(10);
								if (g_bRefreshAddr == true)
								{
									g_bRefreshAddr = false;
									break;
								}
							}

						} else {
							g_sLlAddr=null;
						}
						
						// If the local geocoder did not answer within the wait, the HTTP geocoder
						// is tried, and if that also fails the translated failure text is stored;
						// a task that answers later can still overwrite g_sLlAddr.
						if((g_sLlAddr == null || "".equals(g_sLlAddr)))//如果当前位置地址获取失败，从服务器获取地址
						{
							g_sLlAddr = JNIOCommon.HttpGeocode(aimOExifInfo.dLng, aimOExifInfo.dLat, 500, 0);
							if(g_sLlAddr == null || "".equals(g_sLlAddr))
							{
								g_sLlAddr =LangUtil.translate("解析失败");
							}
						}
						writePhotoAndNotify(byFinalData, intentImage, asCookies, iPixel, aiOut);
						if (AppSettings.nameSignByAddr )
							aldadorMapActivity.addrSignName = g_sLlAddr;
					}
				};

				// Address lookup takes the runOnThread path and returns, since the lambda writes
				// the photo itself; otherwise the lambda only sets the time and the write happens
				// below.
				if ((AppSettings.addressOn && g_bWatermark) ||(AppSettings.nameSignByAddr))
				{
					ThreadUtil.runOnThread(reverseGeocode);
					return;
				}
				ThreadUtil.runOnMain(reverseGeocode);
			}
			writePhotoAndNotify(byFinalData, intentImage, asCookies, iPixelMillion, aiOut);
			
		} catch (Exception e) {
			e.printStackTrace();
			oFun.showErrorDialog(this, LangUtil.translate("未知错误"));
			setButtonsEnabled(true);
		}
		return ;
	}

	/**
	 * Posts the file write to the background handler, then on the main thread applies built-in
	 * camera metadata, fills b, posts the result, attaches the photo and updates the pager.
	 */
	private void writePhotoAndNotify(byte[] byData,
			Intent intentImage, String[] asCookies, int iPixelMillion, int[] aiOut)
	{
		final Intent fintentImage = intentImage;
		final String[]  fasCookies = asCookies;
		final byte[] fbyData = byData;
		final int fiPixel = iPixelMillion;
		final int[] faiOut = aiOut;
		// The angle and EXIF info are captured at call time, but b later gets g_fLlAngel as it
		// stands when the main-thread step runs.
		final float fAngle = g_fLlAngel;
		final VcOExifInfo fTaegpsInfos = g_taegpsInfos;
		
	
		Handler handler = getBackgroundHandler();
		handler.post(() -> {
			// 1.将数据写入文件
			OutputStream outStream = null;
			File photoFile = new File(C_TEMPIMAGEFILE);
			boolean bWritten = false;
			try {
				outStream = new FileOutputStream(photoFile);
				outStream.write(fbyData);
				outStream.close();
				outStream = null;
				bWritten = true;
			}catch (IOException e){
				Log.w(TAG, "Cannot write to " + photoFile, e);
			}finally {
				// Closes the stream only when write or close threw; bOk tells the main thread
				// whether the file is complete.
				if(outStream != null){
					try {
						outStream.close();
					} catch (IOException ioException) {
					}
				}
				final boolean bOk = bWritten;
			
				ThreadUtil.runOnMain(() -> {
					if (!bOk)
					{
						oFun.showErrorDialog(this,
								LangUtil.format("%s[%s]",
										LangUtil.translate("写入文件失败"), C_TEMPIMAGEFILE));
						setButtonsEnabled(true);
						return;
					}

					// Metadata from the built-in camera overrides the computed values, and the
					// lat/lng are written into fTaegpsInfos, so the result intent uses the
					// camera's coordinates.
					if(results != null && !results.isEmpty())
					{
						if (results.get(0).get("time") != null)
							g_iLlTime = (int) results.get(0).get("time");
						if(results.get(0).get("direction") != null)
							g_sDirection = (String) results.get(0).get("direction");
						if(results.get(0).get("lat") != null)
							fTaegpsInfos.dLat =  (double) results.get(0).get("lat");
						if(results.get(0).get("lng") != null)
							fTaegpsInfos.dLng =  (double) results.get(0).get("lng");
						if(results.get(0).get("alt") != null)
							MotionSensorManager.altitude =  (int) results.get(0).get("alt");
					}
					
					// Address, time and direction keys are present only when their setting is on.
					b.putBoolean("bWatermark", g_bWatermark);
					if(AppSettings.addressOn)
						b.putString("sLlAddr", g_sLlAddr);
					if(AppSettings.timeOn)
						b.putInt("iLlTime", g_iLlTime);
					if(AppSettings.headingOn) 
						b.putString("sDirection",  g_sDirection);
					b.putFloat("dAngle", g_fLlAngel);
					if(g_iCameraState  ==2)
						AppSettings.photoSavePath = C_TEMPIMAGEFILE;
					else
						AppSettings.photoSavePath = C_TEMPIMAGEFILE;
					fintentImage.putExtras(b);
					
					oFun.setResultAndFinish(oFun.buildResultIntent(fAngle,
									fTaegpsInfos.dLng, fTaegpsInfos.dLat, PhotoShowActivity.this, 21004,
							-1, fintentImage, null, fasCookies, fiPixel, faiOut, g_bPrivateDir), C_TEMPIMAGEFILE);
					setButtonsEnabled(true);
					saveAndAttachPhoto();
			
					int iCurrPosi = viewPager.getCurrentItem();
						
					// Quick shot keeps only the newest image. In edit state the current page is
					// replaced, and the newest album buffer moves to the same index: with buffers
					// [a,b,c] plus new, retaking page 1 removes b to get [a,c,new], then moves new
					// to index 1, giving [a,new,c].
					if(AppSettings.quickShot)
						g_AryImages.clear();
					else if(editState)
					{
						if(!g_AryImages.isEmpty())
						{
							g_AryImages.remove(iCurrPosi);
							if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0 && aldadorMapActivity.continuousShot)
								g_bySaveDataArray.remove(iCurrPosi);
						}
					}
					if(editState)
					{
						g_AryImages.add(iCurrPosi, C_TEMPIMAGEFILE);
						if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0 && aldadorMapActivity.continuousShot)
						{
							byte[] buffer = g_bySaveDataArray.remove(g_bySaveDataArray.size()-1);
							g_bySaveDataArray.add(iCurrPosi, buffer);
						}
					}
					else
						g_AryImages.add(C_TEMPIMAGEFILE);
					// A new adapter replaces the old one rather than notifying it; a new photo
					// selects the last page and a retake stays on its page.
					photoAdapter = new PhotoPagerAdapter(PhotoShowActivity.this,g_AryImages);
					viewPager.setAdapter(photoAdapter);
					viewPager.setCurrentItem(!editState ? g_AryImages.size() - 1 : iCurrPosi);
				});
			}
		});
	}
	
	/**
	 * The authority is the package name plus ".fileprovider", which must match the FileProvider
	 * declared for the app.
	 */
	public Uri getPhotoUri(String sPath){
		
		File timesInfo = new File(sPath);
		return FileProvider.getUriForFile(this, LangUtil.format("%s%s",getPackageName(),".fileprovider"), timesInfo);
		
	}

	/**
	 * Holds the list it is given, so the activity's later edits to g_AryImages show up in
	 * getCount.
	 */
	static class PhotoPagerAdapter extends PagerAdapter{

		private final ArrayList photoPaths;
		private final Context context;
		
		public PhotoPagerAdapter(Context context,ArrayList photoPaths){
			this.context = context;
			this.photoPaths=photoPaths;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout bgLayout=new RelativeLayout(context);
			RelativeLayout.LayoutParams rlparams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rlparams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			MyBmpView myBmpView = new MyBmpView(context);
			bgLayout.addView(myBmpView, rlparams);
			
			// Long clicks are consumed so they do nothing.
			myBmpView.setOnLongClickListener(view -> true);
			// Each page decodes the full-size file from its path every time it is created.
			Bitmap bmp = BitmapFactory.decodeFile((String)photoPaths.get(position));
			myBmpView.setBmp(bmp);
			container.addView(bgLayout);
			return bgLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
	}
	
	
	/**
	 * 将图片像素压缩到iPixel
	 * @param picByteArray 原始图片数据
	 * @param iPixel  //多少百万像素
	 */
	public byte[] I0(byte[] picByteArray, int iPixel)
	{
	    // Scales the image so its pixel count does not exceed iPixel million, keeping the aspect
	    // ratio; an iPixel of 0 or an image already small enough returns the input array
	    // unchanged.
	    byte[] reByArray =null;
	    VcSize sizeImg = null,sizeOut =null;
	    long hImage =JNIOConvObj.HImageNewObj();
	    JNIOConvObj.HImageDecodeExtByteArray(hImage, picByteArray, 0,true);
	    sizeImg= JNIOConvObj.HImageGetImageSize(hImage);
	    final int i4 =1000000 * iPixel;
	    
	    int realIndex =sizeImg.cx * sizeImg.cy;
	    if (realIndex > i4 && iPixel!=0)
	    {
	        // Both sides are scaled by the square root of the pixel ratio: 4000x3000 (12 million)
	        // with iPixel 3 gives sqrt(3e6)/sqrt(12e6) = 0.5, so 2000x1500, which is 3 million.
	        double dfPixelRate = Math.sqrt(i4*1.0)/ Math.sqrt(realIndex *1.0);
	        // sizeOut is the same object as sizeImg, so the size is scaled in place.
	        sizeOut = sizeImg;
	        sizeOut.cx *= dfPixelRate;
	        sizeOut.cy *= dfPixelRate;
	        JNIOConvObj.HImageResampleH(hImage, sizeOut.cx, sizeOut.cy);
	        reByArray = JNIOConvObj.HImageEncodeToByteArray(hImage, 3);
	    }
	     else{
	        reByArray  = picByteArray;
	    }
	    JNIOConvObj.HImageFreeObj(hImage);
	    return reByArray;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A non-negative result means UiHelper already handled this result.
		int iRetActivityResult = UiHelper.handleActivityResult(this, requestCode, resultCode, intent);
		if(iRetActivityResult >= 0 )
		{
			return;
		}

		BaseBundle resultBundle = UiHelper.getResultExtras(resultCode, intent);
		// A "picture_path_key" list means the built-in camera returned; each path is added and
		// attached directly, and processCapturedPhoto is not called for them.
		if(resultBundle != null
				&& (results = (ArrayList<HashMap<java.lang.String, java.lang.Object>>) resultBundle.get("picture_path_key")) != null)
		{
			AppSettings.photoTakeTime = System.currentTimeMillis();
			boolean isCompFav = JNIOMapSrv.IsObjItemFromCompFavoriteTree(aldadorMapActivity.useSelectedSign ? aldadorMapActivity.selectedSignId : aldadorMapActivity.photoSignId, true);
			for (int i = 0 ; i < results.size() ;i++) {
				// When the sign comes from the company favorites tree, each attachment is preceded
				// by a 100 ms sleep on the calling thread.
				if(isCompFav)
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						oFun.showErrorDialog(this, LangUtil.translate("未知错误"));
					}

				// 图片路径
				final String tempData = (String) results.get(i).get("src");

				g_AryImages.add(tempData);
				C_TEMPIMAGEFILE = tempData;
				saveAndAttachPhoto();
			}
			photoAdapter = new PhotoPagerAdapter(this,g_AryImages);
			viewPager.setAdapter(photoAdapter);
			UiHelper.setTextIfChanged(topBar.titleText, LangUtil.format("%s%d/%d", LangUtil.translate("预览"),1,photoAdapter.getCount()));
			return;
		}
		// A successful system-camera capture; any other result finishes if nothing was captured
		// yet, or else just re-enables the buttons.
		if (resultCode == RESULT_OK) {
			processCapturedPhoto();
			return;
		}

		if (g_AryImages.isEmpty())
			finish();
		else
			setButtonsEnabled(true);
		return;
	}
	
	// 反地址查询任务
	private class ReverseGeocodeTask extends AsyncTask {
		Context mContext;
		
		public ReverseGeocodeTask(Context context) {
			super();
			mContext = context;
		}
		
		// 根据经纬度获取地址
		protected String getAddressFromLocation(Location... params) {
			
			// The loop stops after appending line index iNumLine, so up to three address lines are
			// joined for locale types 4 and 5 and up to two otherwise, with no separator.
			int iNumLine = 1;
			int iLocaleType = oFun.getLocaleType();
			if (iLocaleType == 4 || iLocaleType == 5){
				iNumLine = 2;
			}
			
			StringBuilder builder = new StringBuilder();
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			Location location = params[0];
			List<Address> addresses = null;
			
			// An IOException or IllegalArgumentException leaves addresses null, the result is
			// empty, and setAddressResult stores the failure text, which then skips the HTTP
			// fallback.
			try {
				addresses = geocoder.getFromLocation(location.getLatitude(),
						                             location.getLongitude(), 1);
			} catch (IOException e) {
				Log.e("LocationSampleActivity",
						"IO Exception in getFromLocation()");
				e.printStackTrace();
			} catch (IllegalArgumentException e2) {
				e2.printStackTrace();
			}
			
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					builder.append(address.getAddressLine(i));
					if (i==iNumLine)
						break;
				}
				
			} 
			
			return builder.toString();
		}

		// 保存获取到的地址并通知等待的线程
		protected void setAddressResult(String text) {
			if(text == null || text.isEmpty())
				text = LangUtil.translate("解析失败");
			g_sLlAddr = text;
			g_bRefreshAddr = true;
		}
		
		@Override
		protected Object doInBackground(Object[] params)  {
			
			return getAddressFromLocation((Location[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			setAddressResult((String)result);
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Reset first so only the retake buttons leave edit state on for the next capture.
		editState = false;
		if (view == topBar.leftButton || view == bottomBar.buttonBack)
		{
			discardSignAndFinish();
			return;
		}
		if(addSignfromBM != -1 )
		{
			if (view == bottomBar.buttonShareA)
			{
				AppSettings.photoTakeTime = 1;
				editState = true;
				if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0 && AppSettings.quickShot)
					g_bySaveDataArray.clear();
				if(!showWatermarkVipDialog(false))
					launchCamera();
			}
			else if (view == bottomBar.buttonShareC)
			{
				// With a selected sign in quick-shot mode, continue returns the current path at
				// once.
				if(aldadorMapActivity.useSelectedSign && AppSettings.quickShot)
				{
					b.putString("sImagePath", C_TEMPIMAGEFILE);
					UiHelper.finishOkWithExtras(this, b);
					return;
				}
				if(AppSettings.quickShot)
				{
					// Quick shot keeps a single album buffer, so only index 0 is saved before the
					// sign state is reset for a new sign.
					if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0)
					{
						byte[] buffer = g_bySaveDataArray.get(0);
						oFun.saveImageToAlbum(this, buffer, oFun.getAlbumDirectory());
					}
					ActivityHolder.mainActivity.resetPhotoSign();
					aldadorMapActivity.useSelectedSign = false;
					aldadorMapActivity.photoSignState = 0;	
					g_bySaveDataArray.clear();
					AppSettings.photoTakeTime = 1;
					aldadorMapActivity.photoSignId = 0;
					if(!showWatermarkVipDialog(false))
						launchCamera();
				}
				else
				{
					AppSettings.photoSignType = AppSettings.savedPhotoSignType;
					AppSettings.photoTakeTime = 1;
					AppSettings.photoSavePath = oFun.getDefaultSavePath();
					if(!showWatermarkVipDialog(false))
						launchCamera();
				}
			}
			else if (view == topBar.rightButton)
			{
				// Done refreshes the created sign on the map unless a selected sign was used, then
				// saves every queued original to the album.
				if(!aldadorMapActivity.useSelectedSign)
				{
					 oFun.refreshSignObject(ActivityHolder.mainActivity, aldadorMapActivity.photoSignId, 7);
					 oFun.refreshMapView();
				}
				aldadorMapActivity.useSelectedSign = false;
				aldadorMapActivity.photoSignState = 0;	
				b.putString("sImagePath", C_TEMPIMAGEFILE);
				for(int i = 0;i < g_bySaveDataArray.size();i++)
				{
					byte[] buffer = g_bySaveDataArray.get(i);
					oFun.saveImageToAlbum(this,buffer, oFun.getAlbumDirectory());
				}
				g_bySaveDataArray = new ArrayList<byte[]>();
				UiHelper.finishWithOkExtras(this, b);
				ActivityHolder.mainActivity.resetPhotoSign();
				return;
			}
		}
		else
		{
			if (view == topBar.rightButton || view == bottomBar.buttonShareC)
			{
				// Outside sign mode, both confirm buttons save the queued originals and return the
				// image path.
				for(int i = 0;i < g_bySaveDataArray.size();i++)
				{
					byte[] buffer = g_bySaveDataArray.get(i);
					oFun.saveImageToAlbum(this, buffer, oFun.getAlbumDirectory());
				}
				g_bySaveDataArray = new ArrayList<byte[]>();
				b.putString("sImagePath", C_TEMPIMAGEFILE);
				UiHelper.finishOkWithExtras(this, b);
				g_sLlAddr = null;
				return;
			}
			if (view == bottomBar.buttonShareA)
			{
				editState = true;
				g_sLlAddr = null;
				MotionSensorManager.setDisabled(false, true);
				AppSettings.photoTakeTime = 1;
				AppSettings.photoSavePath = oFun.getDefaultSavePath();
				// Outside continuous shooting a retake drops the queued originals.
				if(!aldadorMapActivity.continuousShot)
					g_bySaveDataArray.clear();
				if(!showWatermarkVipDialog(false))
					launchCamera();
			}
		}
	}
	/**
	 * Builds the attachment list: index 0 is the main id, followed by the non-zero backup ids
	 * packed together. Page 0 replaces the main attachment. Any other page replaces that slot and
	 * drops index 0 before storing the backups; e.g. main M and backups [B1,0,B2] with page 2 give
	 * [M,B1,B2], then [M,B1,new], then stored [B1,new].
	 */
	void updateSignAttachment(int idSign, long idSa) {
		int iPos = viewPager.getCurrentItem();
		long[] idExtBak = new long[JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1];
		VcMapSignExtInfo pSei = JNIOMapSrv.GetObjMapSignExtInfo(idSign);
		if(pSei != null)
		{
			idExtBak[0]= pSei.idExt;
			int iBakStaCnt = 0;
			if(pSei.pidExtBak != null && pSei.nIdExtBak > 0)
			{
				iBakStaCnt =  pSei.nIdExtBak;
			}
			int victorCount = 1;
			for(int j = 0; j < iBakStaCnt; j++)
			{
				if(pSei.pidExtBak[j] != 0)
				{
					idExtBak[victorCount] = pSei.pidExtBak[j];
					victorCount++;
				}
			}
			idExtBak[0]= pSei.idExt;
			if(iBakStaCnt != 0)
			{
				if(iPos !=0 && idSa != 0)
					idExtBak[iPos] = idSa;
				idExtBak = Arrays.copyOfRange(idExtBak, 1, idExtBak.length);
			}
		}

		if(iPos ==0 && pSei != null && idSa !=0)
		{
			JNIOMapSrv.SetObjMapSaInfo(idSign, idSa, pSei);
			return;
		}
		JNIOMapSrv.SetObjMapSaBakAttaId(idSign, Arrays.copyOfRange(idExtBak, 0, idExtBak.length));
		return;
	}
				
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy()
	{
		// Resets the shared static and sign state so the next launch starts clean.
		g_bySaveDataArray = new ArrayList<byte[]>();
		AppSettings.photoSignType = 0;
		AppSettings.savedPhotoSignType = 0;
		aldadorMapActivity.photoSignId = 0;
		g_sLlAddr = null;
		aldadorMapActivity.useSelectedSign = false;
		aldadorMapActivity.continuousShot = false;
		if (g_myHandler != null)
			g_myHandler.getLooper().quitSafely();
		super.onDestroy();
	}

	public void discardSignAndFinish()
	{
		// Must run before the sign is deleted, since it reads the sign's attachment info by id.
		deleteSignAttachments();
		JNIOMapSrv.DelObjMapSignAndSa(aldadorMapActivity.photoSignId);
		aldadorMapActivity.photoSignId = 0;
		aldadorMapActivity.photoSignState = 0;
		finish();
	}

	void deleteSignAttachments()
	{
		// Deletes the main attachment and every non-zero backup; with no ext info nothing is
		// deleted.
		VcMapSignExtInfo esi = JNIOMapSrv.GetObjMapSignExtInfo(aldadorMapActivity.photoSignId);
		if(esi != null )
		{
			if (esi.idExt != 0)
				JNIOMapSrv.DelMapSa(esi.idExt, true, false);
			int iBakStaCnt = 0;
			if(esi.pidExtBak != null && esi.nIdExtBak > 0)
			{
				iBakStaCnt =  esi.nIdExtBak;
			}
			for(int i = 0; i< iBakStaCnt; i++)
			{
				if(esi.pidExtBak[i] != 0)
					JNIOMapSrv.DelMapSa(esi.pidExtBak[i], true, false);
			}
		}
		return;
	}
}
