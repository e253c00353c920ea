/*
 * Holds app-wide static state and helpers for the map app's screens: references to open
 * activities, feature and view flags, search state, the flashlight camera and one shared Toast.
 * Alerts go through vibrate and the shared AudioQueuePlayer. Toasts appear only while one of this
 * app's activities is on top, and from API 30 they are shown through NoticeDisplay instead. Other
 * helpers decode and scale images into views, format distances, durations and file sizes for
 * display, build device ids, copy and delete file trees, and gather system info. None of it is
 * synchronized, so callers share every field.
 */
package com.aldador.aldadorMap;

import app.device.compat.BitmapDrawableFactory;
import app.device.compat.DeviceInfoHelper;
import app.device.compat.FlashFeatureProvider;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.AudioQueuePlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Each screen reference stays null until it is set elsewhere; helpers below check mainActivity or
 * the screen before using it, except gotoLastStaPosition.
 */
public abstract class ActivityHolder {
	
	public static String pendingName = "";
	public static MapView mapView;
	public static MapEyeView mapEyeView;
	public static aldadorMapActivity mainActivity;
	public static PointBatchEditActivity pointBatchEditActivity;
	public static htmlActivity htmlActivity;
    public static SvSearchRoute searchRouteView;
    public static ObjItemMgrActivity objItemMgrActivity;
    public static ChatActivity chatActivity;
    public static SignAttachMgrActivity signAttachMgrActivity;
    public static MapGroupSetActivity mapGroupSetActivity;
    public static FndListTabActivity fndListTabActivity;
    public static CompUserListTabActivity compUserListTabActivity;
    public static SystemMsgListActivity systemMsgListActivity;
    public static SystemMsgActivity systemMsgActivity;
    public static FollowFndActivity followFndActivity;
    public static SearchClassResultActivity searchClassResultActivity;
	
	public static boolean isMapReady;
	static {OmCmdCallback.InitMsgListenerHandler();}
	
	public static int viewStateFlags;
	public static int displayMode;
	/**
	 * Starts at 1, so bit 0 is set and bits 16 and 17 are clear until other code changes them.
	 */
	public static int featureFlags=1;
	public static int pendingActionCode;
	public static int mapStateFlags;
	public static boolean isFlag16Set() { return (featureFlags & (1<<16)) != 0; }
	public static boolean isFlag17Set() { return (featureFlags & (1<<17)) != 0; }
	/**
	 * True when either bit 16 or bit 17 is set, not only when both are.
	 */
	public static boolean isFlag16Or17Set() { return (featureFlags & ((1<<16)|(1<<17))) != 0; }
	
	public static void alertWithVibrationOrAudio(int durationMs)
	{
		// Does nothing until the main activity exists, so early alerts are dropped.
		if(ActivityHolder.mainActivity==null)
			return;
		// A zero or negative duration falls back to 200 ms.
		if( durationMs <= 0 )
			durationMs = 200;						
		if( (AppConfig.vibrateOnAlert) )
			ActivityHolder.vibrate(ActivityHolder.mainActivity, durationMs);
		if( (AppConfig.soundOnAlert) ) {
			// The buffer is fetched even when audioOutput is null; it is only enqueued when a
			// player exists.
			byte []pAudioBuf = JNIOMapLib.GetAudioBuf(1);
			if( audioOutput != null )
				audioOutput.enqueue(ByteBuffer.wrap(pAudioBuf),1);
		}						
		
	}
	
	public static void vibrate(Context context, int durationMs)
	{
		if( context == null )
			context = mainActivity;
		if( context == null )
			return;
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrator patterns start with a delay, then alternate on and off; for 200 ms this waits
		// 200, buzzes 50, pauses 200 and buzzes 50. A repeat index of -1 plays it once.
		long []rg4=new long[]{ durationMs, durationMs/4, durationMs, durationMs/4};
		vibrator.vibrate(rg4, -1);
	}
	
	static public void playMp3CacheBuffer() {
		if( !(AppConfig.soundOnAlert) || ActivityHolder.mainActivity == null )
			return;
		// A null buffer means there is nothing cached to play.
		byte []p=JNIOMapSrv.GetMp3CacaBuf();
		if( p == null )
			return;
		if( audioOutput != null )
			audioOutput.enqueue(ByteBuffer.wrap(p),1);		
	}

	static public String lastMessage;
	
	// Boolean toggles
	public static boolean alertEnabled;
	public static boolean vibrateEnabled;
	public static boolean audioEnabled;
	public static boolean torchEnabled;

	/**
	 * Returns the same array instance, not a copy.
	 */
	static public float[] passFloats(float[] values) { return values; }

	/**
	 * Rejects null ids, ids shorter than 4 characters, one fixed id value, and ids made of a
	 * single repeated character such as "0000".
	 */
	public static boolean isUsableDeviceId(String id) {
		if (id == null) return false;
		if (id.length() < 4) return false;
		if (id.equals("9774d56d682e549c")) return false;
		return !AppUtil.allSameChars(id);
	}

	public static AudioQueuePlayer audioOutput;
	public static PitchAndRollActivity pitchAndRollActivity;
	
	static public boolean gotoLastStaPosition(long fnd)
	{
		// A position of exactly (0, 0) counts as no known position and returns false without
		// moving the map. Needs mainActivity to be non-null for the map level.
		VcLatLng vcLatLng=JNIOMapSrv.GetLastStaL(fnd, 0);
		if( vcLatLng == null )
			return false;
		if( vcLatLng.lng != 0 || vcLatLng.lat != 0 ) {
			JNIOMapSrv.SetCurrenFnd(fnd);
			oFun.moveMapTo(vcLatLng.lng, vcLatLng.lat, mainActivity.getMapLevel(), false);
			return true;
		}
		return false;
	}
			
	static public void setFlashEnabled(boolean on)
	{
		AppConfig.setFlashEnabled(on);
	}
	
	static public void setImageFromBytes(ImageView imageView,byte []btImgDat,int conWidth,int conHeight)
	{
		Bitmap bmp = null;
		if( btImgDat == null || btImgDat.length == 0 )
			return;
        try {
	        // Scales natively only when both target sizes are non-zero; otherwise decodes at full
	        // size.
	        if( conWidth != 0 && conHeight != 0 )
	        {	        	
	        	bmp = decodeScaledBitmap(btImgDat, conWidth, conHeight);
	        }
	        else
	        	bmp = BitmapFactory.decodeByteArray(btImgDat, 0, btImgDat.length);
	        if( bmp == null )
	        	return;
        } catch (java.lang.OutOfMemoryError e) {
        	return;
        }
        
        BitmapDrawable bmpDraw;
        if( getSdkVersion()>=4 )    		    		
			bmpDraw = new BitmapDrawableFactory().createDrawable(imageView.getResources(),bmp);    		
		else
			bmpDraw=new BitmapDrawable(bmp);
        imageView.setImageDrawable(bmpDraw);
	}

	/**
	 * Always sets checkable, but only sets checked when true, so passing false leaves the current
	 * check state unchanged.
	 */
	static public void setMenuItemCheckable(MenuItem item, boolean bSingleCheck) {
		if (item == null) return;
		item.setCheckable(bSingleCheck);
		if (bSingleCheck)
			item.setChecked(bSingleCheck);
	}
	
	// 背景需要的是android.graphics.drawable.BitmapDrawable;
	static public boolean setBackgroundFromBytes(View root, byte []imgDat, int width, int height, int []outBgSize)
	{		
		// outBgSize must hold at least two elements. It is written only on success, with the
		// decoded bitmap's width and height.
		if( imgDat == null || imgDat.length <= 0 )
			return false;
		Bitmap bmBackground = null;
		
        try {
	        if( width != 0 && height != 0 )
	        	bmBackground = decodeScaledBitmap(imgDat, width, height);
	        else
	        	bmBackground = BitmapFactory.decodeByteArray(imgDat, 0, imgDat.length);
        } catch (java.lang.OutOfMemoryError e) {
        	return false;
        }

		if( bmBackground == null )
			return false;
		BitmapDrawable bmpDraw;
        if( getSdkVersion()>=4 )    		    		
        	bmpDraw = new BitmapDrawableFactory().createDrawable(root.getResources(), bmBackground);
		else
			bmpDraw=new BitmapDrawable(bmBackground);
		outBgSize[0] = bmBackground.getWidth();
		outBgSize[1] = bmBackground.getHeight();
		root.setBackgroundDrawable(bmpDraw);							
		return true;
	}
	
	static public void showNotice(String strInfo,Context context,int lDurationTime)
	{
		NoticeDisplay.show(context, strInfo, lDurationTime, false);
	}
	
	static public void showNotificationAlt(String strInfo,Context context,int lDurationTime)
	{
		NoticeDisplay.show(context, strInfo, lDurationTime, true);
	}
	
	static public boolean isSdkAtLeast(int minSdk) { return getSdkVersion() >= minSdk; }
	
	/**
	 * Asks each open list screen to reload, then refreshes the main activity's login status twice,
	 * first with false and then with true. Screens that are null are skipped.
	 */
	static public void refreshAllActivities()
	{
		
		if(ActivityHolder.fndListTabActivity!=null)
			ActivityHolder.fndListTabActivity.refreshMsgList();
		if(ActivityHolder.compUserListTabActivity!=null)
		{
			ActivityHolder.compUserListTabActivity.refreshMessageList();
			ActivityHolder.compUserListTabActivity.reloadUserTree();
		}
		
		if(ActivityHolder.systemMsgListActivity!=null)
			ActivityHolder.systemMsgListActivity.loadMessages();
		
		if(ActivityHolder.mainActivity!=null)
		{
			ActivityHolder.mainActivity.refreshLoginStatus(false);
			ActivityHolder.mainActivity.refreshLoginStatus(true);
		}
		
	}		
	
	static public void showToast(String str,Context context,int lDurationTime)
	{
		// A null context falls back to the main activity's application context; with neither,
		// nothing is shown.
		if( context == null )
		{
			if( ActivityHolder.mainActivity != null )
				context = ActivityHolder.mainActivity.getApplicationContext();
			if( context == null )
				return;
		}
		if(!ActivityHolder.isOwnAppTop(context))
			return;
		
		// From API 30 the text goes to showNotice for a fixed 2000 ms, and lDurationTime is
		// ignored.
		if( getSdkVersion() >= 30)
		{
			ActivityHolder.showNotice(str, context, 2000);
			return ;
		}
		
		// Gravity and offsets are set only when the shared toast is first created. Later calls
		// keep that first position, even after rotation or with longer text.
		if(currentToast ==null)
		{
			currentToast=Toast.makeText(context, "", lDurationTime);
			
			int gravity = Gravity.CENTER;
			int xOffset = 0;
			int yOffset = 0;
			
			if( oFun.isLandscape(context) && !oFun.isMultiWindow(ActivityHolder.mainActivity) ) {
				if(AppConfig.alignRight ) {
					gravity=Gravity.END;
				} else {
					gravity=Gravity.START;
				}
				// In landscape the toast moves to one side by a third of the screen width. When
				// GetGIntL() is 1 it is pulled back 5 dp per character beyond 7; for example,
				// width 1800, 10 characters and 5 dp = 15 px gives 600 - 45 = 555.
				xOffset = oFun.getScreenWidth(context)/3 - ((JNIOCommon.GetGIntL()==1 && str.length() > 7) ? (str.length()- 7)* oFun.dpToPx(context, 5) : 0  );
			}
			
			currentToast.setGravity(gravity, xOffset, yOffset);
		}		
		currentToast.setText(str);
		
		currentToast.show();
		
	}
	
	static public void showToastDefault(String str,Context context,int lDurationTime )
	{
		showToast(str, context, lDurationTime);
	}
	
	static public void showToastCentered(String str,Context context)
	{
		// Gravity 17 equals Gravity.CENTER; duration 0 equals Toast.LENGTH_SHORT.
		showToastWithGravity(str,context,0,17,0,0);
	}
	
	static public void showToastWithGravity(String str,Context context,int lDurationTime,int gravity,int xOffset,int yOffset)
	{
		if( context == null )
		{
			if( ActivityHolder.mainActivity != null )
				context = ActivityHolder.mainActivity.getApplicationContext();
			if( context == null )
				return;
		}
		if(!ActivityHolder.isOwnAppTop(context))
			return;
		
		// In landscape outside multi-window, the caller's gravity and xOffset are replaced by the
		// side placement used in showToast; yOffset is kept.
		if( oFun.isLandscape(context) && str != null && !oFun.isMultiWindow(ActivityHolder.mainActivity) ) {
			if(AppConfig.alignRight ) {
				gravity=Gravity.END;
			} else {
				gravity=Gravity.START;
			}
			xOffset = oFun.getScreenWidth(context)/3 - ((JNIOCommon.GetGIntL()==1 && str.length() > 7) ? (str.length()- 7)* oFun.dpToPx(context, 5) : 0 );
		}
		
		if( getSdkVersion() >= 30)
		{					
			ActivityHolder.showNotice(str, context, 2000);
			return ;
		}
		
		try
		{
			if(currentToast ==null)
			{
				// Unlike showToast, this path resets duration and gravity on the shared toast on
				// every call.
				currentToast=Toast.makeText(context, "", lDurationTime);
			}
			currentToast.setText(str);
			currentToast.setDuration(lDurationTime);
			
			currentToast.setGravity(gravity, xOffset, yOffset);
			
			currentToast.show();
			
		}catch(Exception e)
		{
			// Not on a looper thread: show the toast from the main thread instead
			final Context toastContext = context;
			final int toastGravity = gravity, toastXOffset = xOffset;
			new Handler(Looper.getMainLooper()).post(() -> {
			if(currentToast ==null)
			{
				currentToast=Toast.makeText(toastContext, "", lDurationTime);
			}
			currentToast.setText(str);
			currentToast.setDuration(lDurationTime);
			
			currentToast.setGravity(toastGravity, toastXOffset, yOffset);
			
			
			currentToast.show();
			});
			
		}
		
	}

	
	/**
	 * Switches the held camera to flash mode 2, then releases it and clears the field. If any step
	 * throws, the error is swallowed and the field keeps the camera.
	 */
	public static void turnOffFlashlight() {
		if (camera == null) return;
		
		try {
			DeviceInfoHelper buildCheck = new DeviceInfoHelper();
			Camera.Parameters params = buildCheck.setFlashModeFor(camera, 2);
			
			camera.setParameters(params);
			camera.release();
			camera = null;
		} catch (Exception e) {}
	}
	
	public static boolean turnOnFlashlight(Context context, boolean bNotifyNotSupport) {
		// Below API 5 the flash is reported unsupported, with an alert only when bNotifyNotSupport
		// is set.
		if(getSdkVersion() < 5) {
			if(bNotifyNotSupport)
				oFun.showAlert(context, null, LangUtil.translate("当前系统不支持闪光灯"));
			return false;
		}
		
		if (!hasCameraFlash(context)) {
			if(bNotifyNotSupport)
				oFun.showMessage(context, LangUtil.translate("该设备不支持闪光灯"));
			return false;
		}

		// Releases any camera still held before opening a new one, because the camera can be
		// opened by only one holder at a time.
		turnOffFlashlight();
		try {
			// Opens the default camera and keeps it in the static field while the light is on.
			// turnOffFlashlight must be called to release it.
			camera = Camera.open();
			DeviceInfoHelper buildCheck = new DeviceInfoHelper();
			Camera.Parameters params = buildCheck.setFlashModeFor(camera, 1);
			camera.setParameters(params);
			camera.autoFocus(null);
		} catch (Exception e) {
			// A failure releases the partly set-up camera so the field never holds a camera that
			// failed to configure.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			if(bNotifyNotSupport)
				oFun.showMessage(context, LangUtil.translate("该设备不支持闪光灯"));
			return false;
		}
		return true;
	}
	
	// the camera instance we will use to control the flash led
	static Camera camera;
	
	/**
	 * The single toast shared by the showToast methods, so a new message replaces the text of the
	 * one on screen.
	 */
	public static Toast currentToast = null;
	
	public static String formatDistance(int value) {
		// 1000 and above shows kilometres to one decimal place, so 1500 gives "1.5" in the km
		// label; below that it shows whole metres, so 999 gives "999" with the metre label.
		if (value >= 1000) {
			return LangUtil.fillPlaceholders(LangUtil.translate("%1 公里"), LangUtil.format("%.1f",value * 1.0 / 1000));
		} else {
			return LangUtil.format("%d%s",value,LangUtil.translateWithArg("m","米"));
		}
	}
	
	public static String formatDuration(int value) {
		// Uses strict comparisons and integer division, so 90000 gives 1 day, 3601 gives 1 hour,
		// 3600 gives 60 minutes, and anything under 60 gives 0 minutes.
		if (value > 86400) {
			value /= 86400;
			return LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1天",value), LangUtil.format("%d",value));
		} else if (value > 3600) {
			value /= 3600;
			return LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1小时",value), LangUtil.format("%d",value));
		} else {
			value /= 60;
			return LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1分钟",value), LangUtil.format("%d",value));
		}
	}
	
	public static String formatDistanceKm(int value) {
		if (value >= 1000) {
			// Truncates rather than rounds, so 1999 gives 1 km.
			return LangUtil.format("%d%s",value/1000, LangUtil.translateWithArg("km","公里"));
		} else {
			return LangUtil.format("%d%s",value,LangUtil.translateWithArg("m","米"));
		}
	}
	
	/**
	 * Splits the seconds into days, hours and minutes and shows only the non-zero parts, each
	 * appended with no separator. For example, 93784 gives 1 day, 2 hours and 3 minutes. Seconds
	 * appear only when all three larger parts are zero.
	 */
	public static String formatTimeSpan(int timeSpanSec) {
		String str = "";
		int sec = timeSpanSec % 60;
		int totalMinutes = timeSpanSec / 60;
		int minute = totalMinutes % 60;
		int totalHours = totalMinutes / 60;
		int hour = totalHours % 24;
		int day = totalHours / 24;

		if (day > 0) {
			str = LangUtil.format("%s%d %s", str, day, LangUtil.translate("天"));
		}
		
		if (hour > 0) {
			str = LangUtil.format("%s%d %s", str, hour, LangUtil.translate("小时"));
		}
		
		if (minute > 0) {
			str = LangUtil.format("%s%d %s", str, minute, LangUtil.translate("分钟"));
		}
		
		if (str.isEmpty()) {
			str = LangUtil.format("%s%d %s", str, sec, LangUtil.translate("秒"));
		}
		
		return str;
	}
	
	/**
	 * 123 gives aldadorMap_1.2.3.apk. Larger values keep the extra digits in the first field, so
	 * 1234 gives 12.3.4.
	 */
	public static String formatApkName(int size) {
		return LangUtil.format("aldadorMap_%d.%d.%d.apk",size / 100, size / 10 % 10, size % 10);
	}

	/**
	 * Little-endian: b[0] holds the lowest byte, so 0x0102 gives b[0]=0x02 and b[1]=0x01. The
	 * shift is arithmetic, so negative values fill with 0xff.
	 */
	static public byte[] longToBytes(long v)
	{
		byte []b = new byte[8];
		
		for(int i=0;i<8;i++)
		{
			b[i] = (byte)(0xff & v);
			v >>= 8;
		}
		
		return b;
	}
	
	static public int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	static public boolean isAppReady() {
		if (mainActivity==null) return false;
		return true;
	}
	
	/**
	 * Shows an error asking for a restart when the main activity is gone, for example after the
	 * process was recreated without it.
	 */
	static public boolean checkAppReady(Activity activity) {
		if (!isAppReady()){
			oFun.showMessage(activity, 
					LangUtil.format("%s, %s",
							LangUtil.translate("未知错误"),
							LangUtil.translate("您需要重新启动程序")));
			return false;
		}
		return true;
	}

	/**
	 * Recurses into directories and creates each target directory with mkdir, so the parent of dst
	 * must already exist. Errors are swallowed, so a failure can leave a partial copy.
	 */
	public static void copyFileOrDir(String src, String dst) {
		File srcfile = new File(src);

		try {
			if (srcfile.isDirectory()) {
				File file = new File(dst);
				if (!file.exists() && !file.mkdir()) return;
				File[] files = srcfile.listFiles();
				if (files == null) return;
				for (File file2: files) {
					copyFileOrDir(file2.toString(),LangUtil.format("%s/%s", dst, file2.getName()));
				}
			} else {
				copyFile(src, dst);
			}
		} catch (Exception e) {}
	}

	public static void copyFile(String src, String dst) throws IOException {
		// Overwrites dst and copies in 1000-byte chunks, logging each chunk length.
		DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dst)));
		int len;
		byte []buf=new byte[1000];
		while ((len=dis.read(buf)) != -1) {
			AppLog.logInfoRaw("aldadorMap_MyStaMem", "read len:" + len);
			dos.write(buf, 0, len);
		}
		dis.close();
		dos.flush();
		dos.close();
	}

	/**
	 * root false empties a directory but keeps the directory itself; nested calls pass true.
	 */
	public static void deleteFileOrDir(String src, boolean root) {
		File file = new File(src);
		try {
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (files == null) return;
					for (File file2: files) {
						deleteFileOrDir(file2.toString(),true);
						if (file2.delete()) break;
					}
					if (root) file.delete();
				} else {
					file.delete();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns null whenever the service or task list is unavailable or does not have exactly one
	 * entry.
	 */
	static public ComponentName getTopActivityName(Context context) {
		if (context == null) return null;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) return null;
		List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
		if (list == null || list.size() != 1) return null;
		return list.get(0).topActivity;
	}

	/**
	 * The generated UUID is stored in default preferences, so later calls and later runs return
	 * the same value. apply writes it asynchronously.
	 */
	public static String getOrCreateIdentity(Context context) {
        final String KEY = "ov_identity_0123456789";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String value = pref.getString(KEY, null);
        if (value == null) {
            value = AppUtil.generateUuid();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY, value);
            editor.apply();
        }
        return value;
    }

	/**
	 * Prefers ANDROID_ID and reports size 12 for it; otherwise it falls back to the stored UUID
	 * with a "UUID: " prefix and size 10. sizeRef[0] is written only when an id is returned, and
	 * every returned id ends with the same fixed marker.
	 */
	public static String getDeviceIdWithSuffix(Context context, int[] sizeRef) {
        if (context == null) return null;
        String strDeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        int size = 10;
        if (isUsableDeviceId(strDeviceID)) {
            size = 12;
        } else {
            strDeviceID = null;
        }

        if( strDeviceID == null ) {
        	String identity = getOrCreateIdentity(context);
        	if (!identity.isEmpty())
        		strDeviceID="UUID: "+identity;
        }
        	
        if( strDeviceID == null ) {
        	Log.e("aldadorMap_MyStaMem ", "strDeviceID == null");
            return null;
        }
        if( sizeRef != null && sizeRef.length > 0 ) {
            sizeRef[0] = size;
        }
        strDeviceID+="@^!Ovital!^@";
        return strDeviceID;
    }

	public static String getIdInfo(Context context) {
        if (context == null) return null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String s = ">ID Info";
		// %b shows whether the id passed isUsableDeviceId.
		s += LangUtil.format("\nAndroidID[%b]=%s", isUsableDeviceId(androidId), androidId);
		return s;
    }

	static public boolean isAppRunForeground(Context context) {
		if (context == null) return false;
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am == null) return false;
			List<ActivityManager.RunningAppProcessInfo> proceses = am.getRunningAppProcesses();
			if (proceses == null) return false;
			final String APP_PACKAGE_NAME = context.getPackageName();
			if (APP_PACKAGE_NAME == null) return false;
			// Only the process named exactly like the package is checked; both foreground and
			// visible importance count as running in front.
			for (ActivityManager.RunningAppProcessInfo appProcess : proceses) {
				if (appProcess.processName.equals(APP_PACKAGE_NAME)) {
					return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				}
			}
		} catch (Exception ex) {
			Log.e("isAppRunForeground Err", ex.toString());
		}
		return false;
	}

	static public boolean isActivityTop(Activity act)
	{
		if(act==null)
			return false;
		ComponentName topCn = ActivityHolder.getTopActivityName(act);
		if (topCn == null) return false;
		ComponentName actCn = act.getComponentName();
		if (actCn == null) return false;
		return topCn.equals(actCn);
	}
	
	/**
	 * Also false whenever the top activity cannot be read.
	 */
	static public boolean isOwnAppTop(Context context) {
		if (context == null) return false;
		ComponentName topCn = ActivityHolder.getTopActivityName(context);
		if (topCn == null) return false;
		String name = context.getPackageName();
		String topName = topCn.getClassName();
		// True when the top activity's class name starts with this package name or with the fixed
		// com.aldador.aldadorMap prefix.
		if( topName.startsWith(name) || topName.startsWith("com.aldador.aldadorMap") ) {
        	return true;
        }
		return false;
	}

	static public String formatFileSize(long filesize)
	{
		int i = 0;
		String[] units = {"B", "K", "M", "G"};
		double size = filesize;
		// Divides while the value is above 1024, up to G. For example, 1536 gives "1.5K", but 1024
		// stays "1024.0B".
		while(size > 1024 && i < 3){
			size /= 1024;
			i++;
		}
		return LangUtil.format("%.1f%s", size, units[i]);
	}
	
	static public String getSysInfo(Context context) {
        if (context == null) return null;
		String s = ">Sys Info";
		
		s += LangUtil.format("\nandroid.os.Build");
		s += LangUtil.format("\nBRAND=%s", android.os.Build.BRAND);
		s += LangUtil.format("\nMODEL=%s", android.os.Build.MODEL);
		s += LangUtil.format("\nVERSION.RELEASE=%s", android.os.Build.VERSION.RELEASE);
		s += LangUtil.format("\nMANUFACTURER=%s", android.os.Build.MANUFACTURER);
		s += LangUtil.format("\nDEVICE=%s", android.os.Build.DEVICE);
		String bthName = "";
		// From API 31, reading the adapter name needs BLUETOOTH_CONNECT, so without it the name is
		// left empty.
		if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				bthName = adapter.getName();
			}
		} else {
			bthName = "";
		}
		s += LangUtil.format("\nBthName=%s", bthName);
		// Three device-name sources are reported side by side, because any of them may be empty on
		// a given device.
		s += LangUtil.format("\nName1=%s", android.provider.Settings.System.getString(context.getContentResolver(),
				"device_name"));
        s += LangUtil.format("\nName2=%s", sysinfo.DeviceNameSource.getName());
        String name = oFun.getDeviceName(context);
        s += LangUtil.format("\nName3=%s", name);  
        
		return s;
    }
	
	static public boolean hasCameraFlash(Context context) {
		// Below API 7 there is no feature query, so a flash is assumed to exist.
		if(getSdkVersion() < 7) {
			return true;
		}
		DeviceInfoHelper buildCheck = new DeviceInfoHelper();
		String featureName = new FlashFeatureProvider().getFlashFeatureName();
		return buildCheck.hasSystemFeature2(context, featureName);
	}

	static public Bitmap iconBitmaps[];
	/**
	 * Must be called before iconBitmaps is read; each call replaces the array with freshly decoded
	 * icons.
	 */
	static public void loadIconBitmaps(Context context)
	{
		iconBitmaps = new Bitmap[2];
		iconBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), IconDrawables.primaryIcon);
		iconBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), IconDrawables.secondaryIcon);		
	}
	
	public static Bitmap decodeScaledBitmap(byte[] imageBytes, int targetWidth, int targetHeight) {
		Bitmap scaledBmp;
  		// The native call rescales the encoded bytes to the target size before decoding;
  		// out-of-memory during decoding returns null.
  		byte []scaledBytes = JNIOMapLib.ScaleImageByte(imageBytes, targetWidth, targetHeight);
  		try {
  			scaledBmp = BitmapFactory.decodeByteArray(scaledBytes, 0, scaledBytes.length);
  			return scaledBmp;
  		} catch (java.lang.OutOfMemoryError e) {
  			return null;
  		}
	}

	static public int frameCounter;
	static public long lastTickA;
	static public long lastTickB;
	static public Activity currentActivity;

	// The main screen's search state: the map point searched around (0 until set), the search
	// distance and type, and the last keyword searched.
	public static long x;
	public static long y;
	public static int searchDistance;
	public static int searchType;
	public static String lastSearchText;

	// The names that screens give the navigation test above.
	public static boolean areBothFlagsSet() { return isFlag16Or17Set(); }
	public static boolean isTracking() { return isFlag16Or17Set(); }

	static public boolean isPadLayout() { return AppSettings.isPad; }

	static public ComponentName getTopActivity(Context context) { return getTopActivityName(context); }

	/**
	 * A tip that stays for the given time, shown like showNotice.
	 */
	static public void showTip(String strInfo, Context context, int lDurationTime) {
		showNotice(strInfo, context, lDurationTime);
	}

	static public void showTimedTip(String strInfo, Context context, int lDurationTime) {
		showNotice(strInfo, context, lDurationTime);
	}

	static public void showToast(String str, Context context, int lDurationTime, int gravity, int xOffset, int yOffset) {
		showToastWithGravity(str, context, lDurationTime, gravity, xOffset, yOffset);
	}

	/**
	 * Like setImageFromBytes, and writes the shown image's width and height to outSize[0] and
	 * outSize[1] when the image was set.
	 */
	static public void setImageFromBytes(ImageView imageView, byte []btImgDat, int conWidth, int conHeight, int []outSize) {
		setImageFromBytes(imageView, btImgDat, conWidth, conHeight);
		if (outSize == null || outSize.length < 2 || btImgDat == null || btImgDat.length == 0) return;
		android.graphics.drawable.Drawable d = imageView.getDrawable();
		if (d == null) return;
		outSize[0] = d.getIntrinsicWidth();
		outSize[1] = d.getIntrinsicHeight();
	}
}
