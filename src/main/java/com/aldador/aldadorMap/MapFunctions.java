/*
 * Gathers static helpers for the main map screen: option lists for colour, transparency, track
 * style and map-type menus, the conversions between stored values and list positions, quick
 * placing of favourites and signs at the user's location, favourite backup, geo URI parsing,
 * attachment opening and hardware-key handling that moves the map. The list builders and their
 * index converters come in pairs that must stay aligned: the names from getTransparencyList match
 * getTransparencyValues slot for slot, and getColorNameList matches getColorValues with one extra
 * trailing custom entry. Most methods read the shared ActivityHolder.mainActivity and AppSettings
 * and hand the real work to the JNIO native bridges. The two static key fields hold the
 * double-press state that handleDebouncedKey keeps between calls.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.IntCallback;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Only static members are declared, so the class is used through its static methods and the two
 * static key fields are shared by every caller.
 */
public abstract class MapFunctions {
	// 移动地图触发按钮
	// 记录上次触发按钮的boCode
	private static Integer lastKeyCode = -1;
	// 是否准备好要接受双击指令
	private static boolean keyReady = true;

	/**
	 * Compares each configured entry name, converted from its byte buffer, for exact equality with
	 * name, and stops at the first match.
	 */
	public static boolean containsMerArgvName(String name) {
		VcMercatorArgvExt[] atMerArgvExt = JNIOMapSrv.DbCfgGetMerArgvExt();
		for (VcMercatorArgvExt ext : atMerArgvExt) {
			String extStr = ByteUtil.bytesToString(ext.strName);
			if (extStr.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null name, a missing path or a directory is left alone, and the result of delete is not
	 * checked.
	 */
	public static void deleteFileIfExists(String fileName) {
		if (fileName == null) return;
		File file = new File(fileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	// 按类型刷新地图
	public static void refreshMapByType(int type) {
		// Any type outside the four change constants is ignored; each of the four triggers the
		// same full reload of the main activity's map.
		if (type != IntConstants.MAP_CHANGE_1 && type != IntConstants.MAP_CHANGE_2
				&& type != IntConstants.MAP_CHANGE_3 && type != IntConstants.MAP_CHANGE_4) {
			return;
		}
		ActivityHolder.mainActivity.reloadMap(IntConstants.RELOAD_ALL);
	}

	/**
	 * Resource id 0 returns null without touching the resources, and an OutOfMemoryError while
	 * decoding is swallowed and also returns null, so callers must handle null in both cases.
	 */
	static Bitmap decodeResourceOrNull(Context context, int resId) {
		if (resId == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeResource(context.getResources(), resId);
		} catch (OutOfMemoryError ignored) {
			return null;
		}
	}

	/**
	 * 删除整个目录
	 * 
	 * @param file
	 * @return 是否删除成功
	 */
	public static boolean deleteRecursively(File file) {
		// Children are deleted depth first so that each directory is empty by the time its own
		// delete runs; the first child that fails, or a directory whose listing is null, aborts
		// with false and leaves the rest in place.
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children == null) {
				return false;
			}
			for (String child : children) {
				boolean success = deleteRecursively(new File(file, child));
				if (!success) {
					return false;
				}
			}
		}

		return file.delete();
	}

	/**
	 * Runs in two phases: an optional existence check that may end in an alert or an overwrite
	 * prompt, then the backup itself on a worker thread behind a progress dialog.
	 */
	public static void backupFavorites(
			final Activity activity,
			final String zipFileName,
			final boolean bSepByMapType,
			boolean bCheckExist
	) {
		// zipFileName is placed under the app's data backup directory, and that full path is what
		// both the existence check and the native backup receive.
		final String fullPathFileName = oFun.getDataFilePath("/data/backup/" + zipFileName);
		if (bCheckExist) {
			int result = JNIOCommon.hIsFileExist(fullPathFileName);
			// A result of 0 or above other than 1 means something other than a regular file
			// occupies the name, so the backup stops with an alert; negative results fall through
			// to the backup.
			if (result >= 0 && result != 1) {
				oFun.showAlert(activity, null, LangUtil.translate("已存在错误类型的文件"));
				return;
			}
			// Confirming the overwrite prompt calls this method again with bCheckExist false, so
			// the second pass skips the check and goes straight to the backup.
			if (result == 1) {
				oFun.showConfirm(
						activity,
						null,
						LangUtil.fillPlaceholders(
								LangUtil.translate("文件[%1]已存在, 确定要覆盖吗？"),
								zipFileName
						),
						(DialogInterface.OnClickListener) (dialog, which) -> backupFavorites(activity, zipFileName, bSepByMapType, false)
				);
				return;
			}
		}

		// The backup flag is set in the configuration before the work starts, whatever the outcome
		// of the backup.
		oFun.setConfigFlag(AppSettings.favBackupFlag, true);
		final CommandProgressDialog pd = oFun.showProgressDialog(
				activity,
				LangUtil.format("%s, %s ...", LangUtil.translate("正在备份收藏夹"), LangUtil.translate("请稍候")),
				null
		);
		// The native backup's result picks the toast text: negative values take the native error
		// text when it is non-empty, positive values report success, and 0 keeps the unknown-error
		// text with its code, for example "[0]".
		Runnable taskRun = () -> {
			int ret = JNIOMapSrv.DoBakAllFavorite(fullPathFileName, bSepByMapType, true, false);
			String resultString = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), ret);
			if (ret < 0) {
				String msg = JNIOMultiLang.GetBakAllFavErr(ret);
				if (msg != null && !msg.isEmpty()) {
					resultString = msg;
				}
			} else if (ret > 0) {
				resultString = LangUtil.translate("操作成功");
			}

			// The progress dialog is dismissed only inside the task, after the native call has
			// returned.
			pd.dismiss();
			oFun.showToast(activity, resultString);
		};
		ThreadUtil.runOnThread(taskRun);
	}

	/**
	 * The altitude is reported only when a current location exists, its map pixel falls inside the
	 * box that isPointInVisibleArea checks around the view centre, and the location source has a
	 * last fix; every other path returns 0.
	 */
	static double getMyAltitude(aldadorMapActivity mainActivity) {
		double myAltitude = 0;
		if (mainActivity == null)
			return myAltitude;
		double[] ret = getMyLatLngGoogle(mainActivity);
		if (ret != null) {
			VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(ret[0], ret[1], mainActivity.getMapLevel(), mainActivity.getMapType(), false);
			if (pt != null) {
				if (isPointInVisibleArea(mainActivity, pt)) {
					if (AppSettings.locationSource != null) {
						GeoPoint geoPoint = AppSettings.locationSource.getLastLocation();
						if (geoPoint == null) {
							return myAltitude;
						}
						myAltitude = geoPoint.altitude;
					}
				}
			}
		}
		return myAltitude;
	}

	/**
	 * The rows read as follows: with object types, two inherit entries; then opaque; then 5% to
	 * 95% in steps of 5 (19 rows, since i runs from 1 to 19); then 99% and fully transparent 100%.
	 * This gives 22 rows, or 24 with the inherit entries, matching getTransparencyValues position
	 * by position.
	 */
	public static ArrayList<String> getTransparencyList(boolean bNoObjMapType) {
		ArrayList<String> atranslate = new ArrayList<String>();
		if (!bNoObjMapType) {
			atranslate.add(LangUtil.translateWithArg("奥维对象", "随文件夹"));
			atranslate.add(LangUtil.translate("随系统"));
		}
		atranslate.add(LangUtil.translate("不透明"));
		int j = 1;
		int i = 1;
		while (i < 20) {
			atranslate.add(LangUtil.format("%d%%", i * 5));
		i = i + j;
		}
		atranslate.add(LangUtil.format("%d%%", 99));
		atranslate.add(LangUtil.format("100%%(%s)", LangUtil.translate("完全透明")));

		return atranslate;
	}

	/**
	 * Maps a stored transparency to its list row by rounding to the nearest multiple of 5. For
	 * example, 37 gives 37 / 5 = 7 with remainder 2, so row 7 (35%), while 38 has remainder 3 and
	 * moves up to row 8 (40%).
	 */
	public static int transparencyToIndex(int nTransparency, boolean bNoObjType) {
		int index = 0;
		if (!bNoObjType) {
			if (nTransparency == JNIODef.LINE_BY_GROUP || nTransparency == JNIODef.LINE_BY_SYSTEM) {
				return nTransparency == JNIODef.LINE_BY_GROUP ? 0 : 1;
			}
		}
		index = nTransparency / 5;
		// Row 20 holds 99, so an exact 100 (100 / 5 = 20) is bumped to row 21, the fully
		// transparent entry; 97 to 99 land on row 19 and their remainder of 2 or more pushes them
		// to row 20, 99.
		if (index == 20) {
			index++;
		}
		if (nTransparency % 5 >= 3) {
			index++;
		}
		// The two inherit rows come first in the object-type lists, so every numeric row shifts
		// down by two.
		if (!bNoObjType) {
			index += 2;
		}
		return index;
	}

	/**
	 * Values are 0, 5, ..., 95 (20 entries from i = 0 to 19), then 99 and 100, preceded by the
	 * group and system flags when object types are included; row 0 here is the opaque value 0.
	 */
	public static Integer[] getTransparencyValues(boolean bNoObjMapType) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		if (!bNoObjMapType) {
			ret.add(JNIODef.LINE_BY_GROUP);
			ret.add(JNIODef.LINE_BY_SYSTEM);
		}
		int i = 0;
		while (i < 20) {
			ret.add(i * 5);
		i++;
		}
		ret.add(99);
		ret.add(100);
		return ret.toArray(new Integer[0]);
	}

	/**
	 * Holds eight fixed colours plus a trailing custom entry, with the two inherit entries in
	 * front for object types; custom is the one name with no partner in getColorValues.
	 */
	public static ArrayList<String> getColorNameList(boolean bNoObjMapType) {
		ArrayList<String> arrayList = new ArrayList<String>();
		if (!bNoObjMapType) {
			arrayList.add(LangUtil.translateWithArg("奥维对象", "随文件夹"));
			arrayList.add(LangUtil.translate("随系统"));
		}
		arrayList.add(LangUtil.translate("黑色"));
		arrayList.add(LangUtil.translate("白色"));
		arrayList.add(LangUtil.translate("红色"));
		arrayList.add(LangUtil.translate("绿色"));
		arrayList.add(LangUtil.translate("蓝色"));
		arrayList.add(LangUtil.translate("黄色"));
		arrayList.add(LangUtil.translate("青色"));
		arrayList.add(LangUtil.translate("洋红色"));
		arrayList.add(LangUtil.translate("自定义"));
		return arrayList;
	}

	/**
	 * Group and system colours are recognised by their top flag byte before anything else; other
	 * colours lose the top byte and are looked up among the fixed values. A colour that is not
	 * found returns colorValues.size(), which is exactly the position of the custom name in
	 * getColorNameList.
	 */
	public static int colorToIndex(int color, boolean bNoObjMapType) {
		if (!bNoObjMapType) {
			if (isGroupLine(color)) {
				return 0;
			}
			if (isSystemLine(color) ) {
				return 1;
			}
		}
		// Dropping the top byte is needed because stored colours carry flag bits there, while the
		// fixed values from getColorValues have none.
		color = toRgbValue(color);
		ArrayList colorValues = getColorValues(bNoObjMapType);
		if (colorValues.contains(color)) {
			return colorValues.indexOf(color);
		}
		return colorValues.size();
	}

	/**
	 * Returns a raw list of Integer that mirrors getColorNameList minus its final custom entry;
	 * colorToIndex and composeColorValue both depend on this order and length.
	 */
	public static ArrayList getColorValues(boolean bNoObjMapType) {
		ArrayList ret = new ArrayList();
		if (!bNoObjMapType) {
			// The inherit entries are stored as the flag shifted into the top byte, the same byte
			// that isGroupLine and isSystemLine test.
			ret.add(JNIODef.LINE_BY_GROUP << 24);
			ret.add(JNIODef.LINE_BY_SYSTEM << 24);
		}
		ret.add(JNIOCommon.GetRgb(0, 0, 0));
		ret.add(JNIOCommon.GetRgb(255, 255, 255));
		ret.add(JNIOCommon.GetRgb(255, 0, 0));
		ret.add(JNIOCommon.GetRgb(0, 255, 0));
		ret.add(JNIOCommon.GetRgb(0, 0, 255));
		ret.add(JNIOCommon.GetRgb(255, 255, 0));
		ret.add(JNIOCommon.GetRgb(0, 255, 255));
		ret.add(JNIOCommon.GetRgb(255, 0, 255));
		return ret;
	}

	/**
	 * The four entries are the native texts for style codes 0 to 3, so a list position equals the
	 * style code.
	 */
	public static ArrayList getMarkShowStyleList() {
		ArrayList ret = new ArrayList();
		ret.add(JNIOMultiLang.GetMarkShowStyleTxt(0));
		ret.add(JNIOMultiLang.GetMarkShowStyleTxt(1));
		ret.add(JNIOMultiLang.GetMarkShowStyleTxt(2));
		ret.add(JNIOMultiLang.GetMarkShowStyleTxt(3));
		return ret;
	}

	/**
	 * nIndex is an output array: slot 0 receives the position of the class named by
	 * strFindClassName within the returned list, or -1 if no class has that name.
	 */
	public static ArrayList getTrackClassNames(long objId, int nComId, int nReservedCount, byte[] strFindClassName, int nIndex[]) {
		ArrayList result = new ArrayList();
		nIndex[0] = -1;
		String find = ByteUtil.bytesToString(strFindClassName);
		// The first nReservedCount rows are placeholder "not set" entries, which is why a matching
		// class index is offset by nReservedCount; with 1 reserved row and classes A and B,
		// finding B yields 2.
		for (int i = 0; i < nReservedCount; i++) {
			result.add(LangUtil.translate("未设置"));
		}
		VcTrackClass[] at = JNIOConvObj.GetTrackClassObjArr(objId, nComId);
		if (at != null) {
			for (int i = 0; i < at.length; i++) {
				result.add(ByteUtil.bytesToString(at[i].strClassName));
				// A later class with the same name overwrites an earlier match, so the last match
				// wins.
				if (find.equals(ByteUtil.bytesToString(at[i].strClassName))) {
					nIndex[0] = i + nReservedCount;
				}
			}
		}
		return result;
	}

	/**
	 * Fills menuNode with parallel lists: intValues holds the style codes and names holds their
	 * native texts in the same order.
	 */
	public static void fillTrackStyleList(TreeNode menuNode, boolean bNeedSeg, boolean bPath, boolean bGet3dLine)
	{
		ArrayList<Integer> styleList = new ArrayList();
		styleList.add(IntConstants.TRACK_STYLE_1);
		styleList.add(IntConstants.TRACK_STYLE_2);
		styleList.add(IntConstants.TRACK_STYLE_3);
		styleList.add(IntConstants.TRACK_STYLE_4);
		styleList.add(IntConstants.TRACK_STYLE_5);
		// Paths only get the first five styles; tracks get the further ones, with the segment and
		// 3D line styles added only when their flags request them.
		if (!bPath)
		{
			styleList.add(IntConstants.TRACK_STYLE_9);

			styleList.add(IntConstants.TRACK_STYLE_12);

			styleList.add(IntConstants.TRACK_STYLE_6);
			styleList.add(IntConstants.TRACK_STYLE_7);
			styleList.add(IntConstants.TRACK_STYLE_8);
			if (bNeedSeg)
			{
				styleList.add(IntConstants.TRACK_STYLE_SEGMENT);
			}
			styleList.add(IntConstants.TRACK_STYLE_10);
			styleList.add(IntConstants.TRACK_STYLE_11);
			if (bGet3dLine)
			{
				styleList.add(IntConstants.TRACK_STYLE_3D_LINE);
			}
		}
		int nCnt = styleList.size();
		ArrayList nameList = new ArrayList();
		for (int i = 0; i < nCnt; i++)
		{
			nameList.add(JNIOCommon.GetMapTrackStyleTxt(styleList.get(i)));
		}
		menuNode.names = nameList;
		menuNode.intValues = styleList;
	}

	public static ArrayList<String> getTrackClassList() {
		ArrayList<String> result = new ArrayList<String>();
		int nCount = JNIOCommon.GetMapTrackClassCnt();
		for (int i = 0; i < nCount; i++) {
			result.add(DateUtil.getMapTrackClassName(i));
		}
		return result;
	}

	/**
	 * Darkens the touched view's background for as long as the finger is down and removes the
	 * filter on release or cancel.
	 */
	public static View.OnTouchListener getTouchDimListener() {
		return new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (v != null)
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				Drawable d = v.getBackground();
				// MULTIPLY with gray scales each channel of the background, dimming it without
				// replacing the drawable.
				d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				v.setBackground(d);
			}
			//恢复原来的图片
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				Drawable d = v.getBackground();
				// 清除过滤器
				d.clearColorFilter();
				v.setBackground(d);
			}
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still runs
		// after the tint.
		return false;
		}
		};
	}

	/**
	 * Two native calls are needed: the first asks for the image size within a 100 dp by 20 dp
	 * bound, the second renders the image at exactly that size, and the returned bytes are decoded
	 * into a bitmap.
	 */
	static Bitmap getMsgImageBitmap(Context context, final int nId, final int nIsUtf8Id) {
		int [] in = new int[2];
		in[0] = AppUtil.dpToPx(context, 100);
		in[1] = AppUtil.dpToPx(context, 20);
		VcSize imgSize = JNIOMapSrv.GetMsgImageSize(nId, nIsUtf8Id, in[0], in[1]);
		byte[] imgBit = JNIOMapSrv.GetMsgImage(nId, nIsUtf8Id, imgSize.cx, imgSize.cy);
		return ByteUtil.decodeBitmap(imgBit, null);
	}

	/**
	 * Cost type 3 gives the points text and types 1 and 2 give the coin text under either setting
	 * of IS_DEF_OVB_ONLY; any other type returns an empty string.
	 */
	public static String getUseCostText(int nCostType) {
		String strTxt = "";
		if (nCostType == 3) {
			strTxt = LangUtil.translate("使用积分消费");
		}
		else {
			boolean bChina = JNIODef.IS_DEF_OVB_ONLY();
			if (bChina && (nCostType == 2 || nCostType == 1)) {
				strTxt = LangUtil.translate("使用奥维币消费");
			}
			else if (!bChina && (nCostType == 2)) {
				strTxt = LangUtil.translate("使用奥维币消费");
			}
			else if (!bChina && (nCostType == 1)) {
				strTxt = LangUtil.translate("使用奥维币消费");
		}
		}
		return strTxt;
	}

	/**
	 * Accepts text of the form geo:lat,lng with optional ;params or ?query, and returns null when
	 * the prefix or the comma is missing or a number fails to parse.
	 */
	public static VcLatLng parseGeoUri(String lat_text) {
		if (!lat_text.startsWith("geo:")) {
			return null;
		}
		// The coordinate part ends at the first ';' or '?', so "geo:39.9,116.4?z=10" yields the
		// text "39.9,116.4".
		int end_pos = AppUtil.indexOfAnyChar(lat_text, ";?");
		String lat_lng_text;
		if (end_pos < 0) {
			lat_lng_text = lat_text.substring(4);
		} else {
			lat_lng_text = lat_text.substring(4, end_pos);
		}

		// The text before the first comma is the latitude and everything after it is the
		// longitude; any further comma ends up in the longitude text and makes the parse fail.
		int lat_lng_sep_pos = lat_lng_text.indexOf(',');
		if (lat_lng_sep_pos < 0) {
			return null;
		}

		String lat_text2 = lat_lng_text.substring(0, lat_lng_sep_pos);
		String lng_text2 = lat_lng_text.substring(lat_lng_sep_pos + 1);
		VcLatLng ret = new VcLatLng();
		try {
			ret.lat = Double.parseDouble(lat_text2);
			ret.lng = Double.parseDouble(lng_text2);
			// A 0,0 coordinate pair stands for a URI that carries its place in the q query
			// parameter, so that parameter, when present and non-empty, is parsed instead and its
			// result replaces ret.
			if (ret.lat == ret.lng && ret.lat == 0) {
				String q_string = getQueryParam(lat_text, "q");
				if (q_string != null && !q_string.isEmpty()) {
					ret = oFun.parseLatLngText(q_string);
		}
		}
		return ret;
		} catch (Exception ignored) {
			return null;
	}
	}

	/**
	 * Returns the URL-decoded value of key from the text after the first '?', an empty string when
	 * the key appears without '=', or null when there is no '?' or no matching key.
	 */
	public static String getQueryParam(String uri, String key) {
		int total = uri.length();
		String val = null;

		int query_pos = uri.indexOf('?');
		if (query_pos < 0) {
			return null;
		}

		// Each iteration covers one parameter, from pos up to the next '&' or the end of the
		// string.
		int pos = query_pos + 1;
		for (; ; ) {
			int next_and_pos = uri.indexOf('&', pos);
			int end = (next_and_pos != -1) ? next_and_pos : total;

			// The '=' search is not limited to the current parameter, so an '=' found past end
			// belongs to a later parameter and is treated as absent.
			int eql_pos = uri.indexOf('=', pos);
			if (eql_pos > end || eql_pos == -1) {
				// no '=' in this param
				eql_pos = end;
			}

			// The key must match the whole name, not a prefix. For "geo:0,0?q=31.2,121.5" the
			// parameter starts at index 8, '=' is at 9, the length 1 equals the length of "q", and
			// the value "31.2,121.5" is returned.
			if (eql_pos - pos == key.length() && uri.regionMatches(pos, key, 0, key.length())) {
				if (eql_pos == end) {
					return "";
				}

				String v = uri.substring(eql_pos + 1, end);

				try {
					// If decoding throws, the raw undecoded value is returned.
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception ignored) {
				}

				return v;
			}

			// Without another '&' this was the last parameter, so the loop ends and null is
			// returned.
			if (next_and_pos == -1) {
				break;
			}

			pos = next_and_pos + 1;
		}

		return val;
	}

	/**
	 * reqGlEsVersion packs the OpenGL ES version with the major number in the upper 16 bits and
	 * the minor number in the lower 16 bits.
	 */
	public static int getGlEsVersion(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.reqGlEsVersion;
	}

	/**
	 * Each entry from getMapTypeList packs a type index in its high bits and a sub-type or id in
	 * its low bits; only common-type maps are kept, and the menu's intValues hold the low-bit ids
	 * in the same order as names.
	 */
	public static TreeNode buildMapTypeMenu(boolean bShowPrivateMap, boolean bShowCresda) {
		ArrayList mapTypes = new ArrayList();
		ArrayList mapTypeNames = new ArrayList();
		boolean bChina = JNIODef.IsBigChina();
		int[] nGotMapTypeList = oFun.getMapTypeList(false);
		for (int nMapType: nGotMapTypeList) {
			int nTypeIndex = DateUtil.extractHighBits(nMapType);
			int nSubTypeOrID = DateUtil.extractLowBits(nMapType);
			if (!JNIOCommon.IS_CMM_TYPE_MAP(nTypeIndex))
				continue;
			// In the China configuration, id 23 is dropped when its menu is disabled, or when
			// bShowCresda is set and downloading it is not allowed.
			if (bChina && nSubTypeOrID == 23 && (!JNIOMapSrv.IsShowCresdaMenu() || (bShowCresda &&!JNIOMapSrv.IsCanDownCresda()))) {
				continue;
			}
			String name = JNIOMapSrv.GetMapUtf8NameByID(nSubTypeOrID, false);
			// For id 60, when bShowCresda is set and the map is a common history map, the name
			// gets the current version's time appended in parentheses.
			if (nSubTypeOrID == 60) {
				if (bShowCresda && JNIOMapSrv.IsCommonHistoryMap(nSubTypeOrID)) {
					int ver = JNIOMapSrv.GetCurrentHistoryMapVersion(nSubTypeOrID, false);
					byte[] bytes = JNIOMapSrv.GetCommonHistoryMapTime(nSubTypeOrID, ver, true);
					name = LangUtil.format("%s(%s)", name, ByteUtil.bytesToString(bytes));
				}
			}
			// Id 67 is skipped only after its name has been looked up, so it never reaches the
			// menu.
			if (nSubTypeOrID == 67) {
				continue;
			}
			mapTypeNames.add(name);
			mapTypes.add(nSubTypeOrID);
		}
		// The private map is appended last with the fixed id 100, after all native map types.
		if (bShowPrivateMap) {
			mapTypeNames.add(DateUtil.getMapNameById(100));
			mapTypes.add(100);
		}
		TreeNode menuNode = new TreeNode(LangUtil.translate("地图类型"));
		menuNode.names = mapTypeNames;
		menuNode.intValues = mapTypes;
		return menuNode;
	}

	public static TreeNode buildCusMapTypeMenu() {
		ArrayList mapTypes = new ArrayList();
		ArrayList mapTypeNames = new ArrayList();
		int[] nGotMapTypeList = oFun.getMapTypeList(false);
		for (int nMapType: nGotMapTypeList) {
			int nTypeIndex = DateUtil.extractHighBits(nMapType);
			int nSubTypeOrID = DateUtil.extractLowBits(nMapType);
			if (!JNIOCommon.IS_CMM_TYPE_MAP(nTypeIndex))
				continue;
			int[] nIntArr = new int[1];
			// Unlike buildMapTypeMenu, the title is requested with the full packed map type, while
			// the stored value is still only the low-bit id.
			String name = JNIOCommon.GetCusMapMenuTitle(nMapType, 1, nIntArr);
			mapTypeNames.add(name);
			mapTypes.add(nSubTypeOrID);
		}

		TreeNode menuNode = new TreeNode(LangUtil.translate("地图类型"));
		menuNode.names = mapTypeNames;
		menuNode.intValues = mapTypes;
		return menuNode;
	}

	/**
	 * Returns {lng, lat} converted by RealLlToGoogle, or null when there is no activity, no
	 * location, or a position at or within 0.000001 degrees of 0,0, which is treated as no fix.
	 */
	static double[] getMyLatLngGoogle(aldadorMapActivity mapActivity) {
		if (mapActivity == null)
			return null;
		GeoPoint geoPoint = mapActivity.getCurrentLocation();
		if (geoPoint == null) {
			return null;
		}
		double lng = geoPoint.lng;
		double lat = geoPoint.lat;
		// The exact zero test is kept alongside the tolerance test below; the tolerance test also
		// catches tiny non-zero values.
		if (lng == 0.0f && lat == 0.0f)
			return null;

		if (Math.abs(lng) < 0.000001 && Math.abs(lat) < 0.000001)
		{
			return null;
		}

		double[] ret = new double[2];
		ret[0] = lng;
		ret[1] = lat;
		// The conversion writes its result back into ret, so the returned array holds the
		// converted values, not the raw fix.
		JNIOCommon.RealLlToGoogle(ret);
		return ret;
	}

	/**
	 * Returns {lng, lat, bRealLl} for the map centre at the current level and map type; all three
	 * stay 0 when the centre pixel has a zero coordinate.
	 */
	public static double[] getCenterLatLng(Activity activity) {
		double[] ret = new double[3];
		aldadorMapActivity mapActivity = (aldadorMapActivity)activity;
		int nZoomLevel = mapActivity.getMapLevel();
		int rotAngle = mapActivity.getMapType();
		long px;
		long py;
		// In 3D mode the centre comes from projecting the middle of the GL view, whose LatLng
		// result carries the map pixel x in lat and y in lng; if that projection fails, the stored
		// map position is used as in 2D.
		if (JNIOMapSrv.Is3DMode())
		{
			oGlSurfaceView view = mapActivity.glSurfaceView;
			float cx = view.viewWidth / 2.0f;
			float cy = view.viewHeight / 2.0f;
			LatLng latLng = view.screenToMapPixel(cx, cy);
			if (latLng != null)
			{
				px = (long) latLng.lat;
				py = (long) latLng.lng;
			}
			else
			{
				px = mapActivity.getMapX();
				py = mapActivity.getMapY();
			}
		}
		else
		{
			px = mapActivity.getMapX();
			py = mapActivity.getMapY();
		}
		// The test requires both coordinates to be non-zero, so a centre on either axis zero is
		// reported as 0,0.
		if (px != 0 && py != 0) {
			VcLatLngExt ll = JNIOMapSrv.MapPixelToCoordTypeLngLat(px, py, nZoomLevel, rotAngle);
			ret[0] = ll.lng;
			ret[1] = ll.lat;
			ret[2] = ll.bRealLl;
		}
		return ret;
	}

	/**
	 * Type 0 means the whole area is selected, so only the note that no area needs picking is
	 * returned.
	 */
	public static String getSelectedAreaText(int nType) {
		String strShow = "";
		if (nType == 0) {
			strShow = LangUtil.translate("区域范围为\"全部\"时不需要进行\"区域选取\"操作");
			return strShow;
        }
        byte[][] x = JNIOMapLib.GetSelectedAreaInfo(null, 0);
        if (x == null) {
        	strShow = LangUtil.translate("没有选择区域");
        	return strShow;
        }
        StringBuilder areaBuilder = new StringBuilder();
        // Each area name is followed by "; ", so the text ends with a trailing separator.
        for (byte[] areaListName : x) {
        	areaBuilder.append(ByteUtil.bytesToString(areaListName) + "; ");
        }
        strShow = areaBuilder.toString();
        return strShow;
	}

	/**
	 * Coordinates are relative to the window, and the touch slop widens the window on every side;
	 * for example, with a slop of 16, x = -10 still counts as inside.
	 */
	public static boolean isTouchOutsideWindow(Activity activity, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		final View decorView = activity.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * From Honeycomb on this always returns false; on older releases only a down event outside the
	 * slop-widened window counts.
	 */
	public static boolean isOutsideTouchDown(Activity activity, MotionEvent event) {
		// 仅在 API 11 以下处理窗口外的点击
		if(ActivityHolder.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB))
		{
			return false;
		}
		return event.getAction() == MotionEvent.ACTION_DOWN &&
				isTouchOutsideWindow(activity, event);
	}

	/**
	 * bExist[0] is set true only when nItemObj is non-zero and the native lookup returns no name
	 * buffer; otherwise it is false. The returned name is empty in either of those cases.
	 */
	public static String getObjItemName(int nItemObj, boolean bExist[]) {
		String strName = "";
		boolean bNoItem = false;
		if (nItemObj != 0)
		{
			byte nameBuff[] = JNIOMapSrv.GetObjItemNameFromTree(nItemObj);
			strName = ByteUtil.bytesToString(nameBuff);

			if (nameBuff == null) {
				bNoItem = true;
			}
		}
		// The flag is written only when the caller passes a non-empty array, so null is allowed.
		if (bExist != null && bExist.length > 0) {
			bExist[0] = bNoItem;
		}
		return strName;
	}

	/**
	 * Returns the same no-item flag that getObjItemName reports, after showing the name, which may
	 * be empty, in the view.
	 */
	public static boolean setObjItemNameToView(TextView view, int nItemObj) {
		boolean bExist[] = new boolean[1];

		String strName = getObjItemName(nItemObj, bExist);

		UiHelper.setTextIfChanged(view, strName);
		return bExist[0];
	}

	/**
	 * nShowWndType 0 is a quick favourite of my location, while other values are a sign: 2 only
	 * validates and returns true without adding anything, and 3 reports success with a toast
	 * instead of a dialog.
	 */
	static boolean quickSignLocation(Activity activity, boolean bShowNoMyLoc, int nShowWndType) {
		String strErrUom;
		if (nShowWndType == 2) {
			strErrUom = LangUtil.translate("发布签名");
		}

		// Sign modes first ask oFun whether signing is currently allowed and stop here if it is
		// not.
		if (nShowWndType != 0 && oFun.checkSignNotAllowed(activity)) {
			return false;
		}

		double lng = 0;
		double lat = 0;
		int tm32 = 0;
		int alt32 = 0;
		double acr = 0;
		aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
		if (mapActivity == null) {
			oFun.showToast(activity, LangUtil.translate("获取不到我的位置"));
			return false;
		}

		final GeoPoint loc = mapActivity.getCurrentLocation();
		if (loc == null) {
			oFun.showToast(activity, LangUtil.translate("获取不到我的位置"));
			return false;
		}

		lng = loc.lng;
		lat = loc.lat;
		if (lng == 0 && lat == 0) {
			oFun.showToast(activity, LangUtil.translate("获取不到我的位置"));
			return false;
		}

		if (Math.abs(lng) < 0.000001 && Math.abs(lat) < 0.000001) {
			oFun.showToast(activity, LangUtil.translate("获取不到我的位置"));
			return false;
		}

		// The fix time is converted from milliseconds to whole seconds and the altitude is
		// truncated to an int to suit the native call.
		tm32 = (int) (loc.time / 1000);
		alt32 = (int) loc.altitude;
		acr = loc.accuracy;
		// Accuracy is checked only for sign modes; a quick favourite is added however rough the
		// fix is.
		if (nShowWndType != 0
				&& (acr > JNIODef.MAX_GPS_ACCU())) {
			oFun.showToast(activity, LangUtil.translate("当前位置误差太大,无法签名"));
			return false;
		}

		if (nShowWndType == 2) {
			return true;
		}

		int nShowType;
		int[] nErrCode = new int[1];
		boolean bNoDupSign = false;
		// The native show type is 0 for signs and 1 for quick favourites.
		nShowType = nShowWndType != 0 ? 0 : 1;
		int nObj = JNIOMapSrv.FastAddMapSign(nShowType, lat, lng, true, alt32, (float) (acr), tm32, nErrCode, bNoDupSign);
		if (nObj != 0) {
			if (nShowWndType == 0) {
				oFun.showAlert(activity, null, LangUtil.translate("快速收藏我的位置成功"));
			}
			else {
				if (nShowWndType != 3) {
					oFun.showSuccessDialog(activity, LangUtil.translate("签名成功"), null, false);
				}
				else {
					oFun.showToast(activity, LangUtil.translate("签名成功"));
				}
			}
			oFun.showObjItem(activity, nObj, 7);
		} else {
			if (nShowWndType != 0) {
				strErrUom = LangUtil.translate("签名失败");
			} else {
				strErrUom = LangUtil.translate("操作失败");
			}
			String strErr = JNIOCommon.GetQuickFavSignTxt(nErrCode[0]);
			// A failed quick favourite is reported quietly: a toast appears only when the native
			// error code is non-zero, unless bShowNoMyLoc asks for the full alert.
			if (bShowNoMyLoc || nShowWndType != 0) {
				oFun.showAlert(activity, strErrUom, strErr);
			} else {
				if (nErrCode[0] != 0) {
					oFun.showToast(activity, strErr);
				}
		}
		}
		return (nObj != 0);
	}

	// 快速添加标签
	static void addQuickFavSign(final Activity activity, VcLatLngExt lngLat, boolean bCheckDup) {
		// The cast throws if activity is not an aldadorMapActivity, so the null check only covers a
		// null argument.
		final aldadorMapActivity mapActivity = (aldadorMapActivity)activity;
		// Places a favourite at lngLat. In full 3D mode the point under the view centre, or under
		// the navigation centre line while navigating with a view mode above 1, replaces the given
		// coordinates and altitude when the model hit test succeeds.
		if (mapActivity == null)
			return;
		double myAltitude = getMyAltitude(mapActivity);

		// Result dialogs go to the current activity if it is still running; otherwise to the
		// object manager when alive, else the caller, with a live track profile screen taking
		// precedence over both.
		Activity exeActivity = null;
		if (ActivityHolder.currentActivity != null && !ActivityHolder.currentActivity.isFinishing())
		{
			exeActivity = ActivityHolder.currentActivity;
		}
		else
		{
			if (oFun.isActivityAlive(ActivityHolder.objItemMgrActivity))
			{
				exeActivity = ActivityHolder.objItemMgrActivity;
			}
			else
			{
				exeActivity = activity;
			}
			if (oFun.isActivityAlive(MapTrackProfileActivity.activeInstance))
			{
				exeActivity = MapTrackProfileActivity.activeInstance;
			}
		}

		int[] nErrCode = new int[1];
		boolean bNoDupSign = !bCheckDup;
		// Show type 2 opens the quick edit window on success, while 1 just shows the new item.
		int nShowType = JNIOMapSrv.IsShowQuickEditWnd() ? 2 : 1;
		if (JNIOMapSrv.Is3DFullMode())
		{
			int x;
			int y;
			if (AppSettings.naviViewMode > 1 && AppSettings.isNavigating)
			{
				oGlSurfaceView view = mapActivity.glSurfaceView;
				x = view.viewWidth / 2;
				y = (int)(view.viewHeight * AppSettings.naviCenterYRatio);
			}
			else
			{
				oGlSurfaceView view = mapActivity.glSurfaceView;
				x = view.viewWidth / 2;
				y = view.viewHeight / 2;
			}
			VcLatLngAlt modeLatLng = new VcLatLngAlt();
			boolean htSta = JNIOMapSrv.GetModelHitSta(x, y, modeLatLng);
			if (htSta)
			{
				myAltitude = modeLatLng.alt;
				lngLat.lat = modeLatLng.lat;
				lngLat.lng = modeLatLng.lng;
			}
		}

		// bNoDupSign is the inverse of bCheckDup, so with checking on, the native side can refuse
		// a duplicate and report error -2.
		final int nObj = JNIOMapSrv.FastAddMapSign(nShowType, lngLat.lat, lngLat.lng, lngLat.bRealLl != 0, myAltitude, 0, 0, nErrCode, bNoDupSign);
		final VcLatLngExt fLngLat = lngLat;
		final Activity fActivity = exeActivity;
		if (nObj != 0) {
			// The new object id is remembered only for positive ids and only when recording is
			// enabled in the settings.
			if (nObj > 0 && AppSettings.recordQuickSignObj) {
				AppSettings.lastQuickSignObj = nObj;
			}
			final int fShowType = nShowType;

			oFun.showSuccessDialog(fActivity, null, (DialogInterface.OnClickListener) (dialog, which) ->
			{
				if (fShowType == 2) {
					oFun.editObjItem(fActivity, 7, nObj);
				} else {
					oFun.showObjItem(fActivity, nObj, 7);
					oFun.refreshObjList();
			}
			}, false);
		} else {
			// A duplicate with checking on asks the user and, on confirmation, repeats the whole
			// call with bCheckDup false so the duplicate is accepted.
			if (bCheckDup && nErrCode[0] == -2) {
				oFun.showConfirm(exeActivity, null, LangUtil.translate("已经存在相同的标签, 确定要添加吗？"),
						(DialogInterface.OnClickListener) (dialog, which) -> addQuickFavSign(fActivity, fLngLat, false));
			} else {
				String strErr;
				// Error -5 has its own text about the target folder; other codes take the native
				// text, and the dialog offers a button to the quick-favourite settings screen.
				if (nErrCode[0] == -5) {
					strErr = LangUtil.translateWithArg("奥维对象",  "无法添加到指定的文件夹");
			} else {
					strErr = JNIOCommon.GetQuickFavSignTxt(nErrCode[0]);
				}
				oFun.showConfirmWithButton(exeActivity, null, strErr,
						(DialogInterface.OnClickListener) (dialog, which) -> {
					Bundle args = null;
					UiHelper.startActivityWithExtras(fActivity, SetQuickFavActivity.class, args);
				},  LangUtil.translate("设置"));

			}
		}
	}

	// 显示
	public static void showImageView(ImageView imageView, EditText editText) {
		// Always makes imageView visible; editText is not read.
		int nVisible = View.VISIBLE;
		UiHelper.setVisibilityIfChanged(imageView, nVisible);
	}

	/**
	 * The phone numbers found in the note text are returned, and the button is hidden when none
	 * are found.
	 */
	public static String[] updateTelIconVisibility(ImageView clipPhoneBtn, EditText note_input_inst) {
		String[] telephone = null;
		String noteString = UiHelper.getEditTextText(note_input_inst);
		telephone = JNIOCommon.FindTxtTel(ByteUtil.utf8Bytes(noteString));
		// 没有匹配到电话号码则隐藏
		int nVisible = (telephone == null || telephone.length == 0) ? View.GONE : View.VISIBLE;
		UiHelper.setVisibilityIfChanged(clipPhoneBtn, nVisible);
		return telephone;
	}

	/**
	 * Compares contents with Arrays.equals, not references, and returns the first matching
	 * position or -1.
	 */
	public static int indexOfBytes(byte[][] list, byte[] key) {
		int locate = -1;
		int i = 0;
		int length = list.length;
		while (i < length) {
			if (Arrays.equals(list[i], key)) {
				locate = i;
				break;
			}
		i++;
		}
		return locate;
	}

	/**
	 * Builds a stored colour from a picked colour and its list row: row 0 or 1 puts the group or
	 * system flag in the top byte when object types are included, and row == size marks a custom
	 * colour.
	 */
	public static int composeColorValue(int iColor, int iIndex, boolean bNoObjMapType) {
		int nFlag = 0;
		ArrayList colorValues = getColorValues(bNoObjMapType);
		int size = colorValues.size();
		if (!bNoObjMapType && iIndex == 0) {
			nFlag = JNIODef.LINE_BY_GROUP << 24;
		} else if (!bNoObjMapType && iIndex == 1) {
			nFlag = JNIODef.LINE_BY_SYSTEM << 24;
		} else if (iIndex == size) {
			nFlag = JNIODef.LINE_IS_CUSTOM << 24;
		}
		// The red and blue bytes swap places while green stays put. For example, 0x00123456 gives
		// r = 0x560000, g = 0x3400 and b = 0x12, so the result is 0x563412 before the flag is
		// added.
		int r = (iColor << 16) & 0xff0000;
		int g = iColor & 0xff00;
		int b = (iColor >> 16) & 0xff;
		return r | g | b | nFlag;
	}

	/**
	 * The preview is requested with a width of 100 dp and a height argument of 0, and the returned
	 * bytes are decoded into a bitmap.
	 */
	static Bitmap getBbsPreviewBitmap(Context context, final long ssFlag, final int nStart) {
		int nTypePe0 = AppUtil.dpToPx(context, 100);
		byte[] nTypePe1 = JNIOMapSrv.GetBbsContentPreImg(ssFlag, nStart, nTypePe0, 0);
		return ByteUtil.decodeBitmap(nTypePe1, null);
	}

	// 不带透明度的rgb
	public static int toRgbValue(int iColor) {
		// Keeps the low 24 bits and clears the top flag byte, so 0xFF123456 becomes 0x00123456;
		// widening to long with the mask keeps the shifts from dragging in the sign bit.
		long rgbValue = (long) iColor;
		rgbValue = rgbValue & 0xFFFFFFFFL;
		return (int) ((((rgbValue >> 8) & 0xFF) << 8)
				| (((rgbValue >> 16) & 0xFF) << 16)
				| (rgbValue & 0xFF));
	}

	/**
	 * Works like getBbsPreviewBitmap but reads the friend message preview image from the native
	 * side.
	 */
	static Bitmap getFndMsgPreviewBitmap(Context context, final long ssFlag, final int nStart) {
		int nTypePe0 = AppUtil.dpToPx(context, 100);
		byte[] nTypePe1 = JNIOMapSrv.GetFndMsgPreImg(ssFlag, nStart, nTypePe0, 0);
		return ByteUtil.decodeBitmap(nTypePe1, null);
	}

	/**
	 * Reapplies the display settings to the main map in a fixed order and returns whether
	 * updateFrameRate changed the frame rate, so that callers can react to that change.
	 */
	public static boolean refreshMapView() {
		aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
		if (mapActivity == null) {
			return false;
		}

		// The old frame rate is read before updateFrameRate runs, because the comparison at the
		// end needs both values.
		int nPrevFrameRate = AppSettings.frameRate;
		AppSettings.updateFrameRate();
		int nFrameRate = AppSettings.frameRate;
		boolean frameChanged = (nFrameRate != nPrevFrameRate);
		oFun.setMapMode(mapActivity, 1);
		mapActivity.setAllBaseMaps(true);
		mapActivity.loadAllBaseMaps();
		AppSettings.resetMapRotation();
		mapActivity.setMapRefresh(false);
		AppSettings.applyViewAngle(AppSettings.viewAngle);
		mapActivity.updateScaleBar();
		mapActivity.refreshMapView();
		return frameChanged;
	}

	/**
	 * Negative point counts are omitted, and the separator is added only once something precedes
	 * it. For example, points 5, coins 3 and festival coins 2 with IS_DEF_OVB_ONLY false give
	 * three bracketed entries joined by ", ".
	 */
	public static String buildPointsText(int nPoints, int nOvb, int nFestivalOvb) {
		String strInfo = "";
		String strDot = "";

		if (nPoints >= 0) {
			strInfo += LangUtil.format("%s: [%d]", LangUtil.translate("拥有积分"), nPoints);
			strDot = ", ";
		}

		// When IS_DEF_OVB_ONLY is true, ordinary and festival coins are shown as one sum;
		// otherwise they are separate, and festival coins appear only when positive.
		if (JNIODef.IS_DEF_OVB_ONLY()) {
			strInfo += ((nOvb + nFestivalOvb) < 0) ? "" : LangUtil.format(
					"%s%s: [%d]", strDot, LangUtil.translate("拥有奥维币"), nOvb + nFestivalOvb);
		} else {
			strInfo += (nOvb < 0) ? "" : LangUtil.format(
					"%s%s: [%d]", strDot, LangUtil.translate("拥有奥维币"), nOvb);
			strDot = (nOvb < 0) ? strDot : ", ";
			strInfo += (nFestivalOvb <= 0) ? "" : LangUtil.format(
					"%s%s: [%d]", strDot, LangUtil.translate("拥有奥维币"), nFestivalOvb);
		}
		return strInfo;
	}

	/**
	 * Clears the selected icon type, the link-points flag and the temporary icon name held in
	 * AppSettings.
	 */
	public static void resetTempState() {
		AppSettings.selectedIconType = 0;
		AppSettings.linkPointsFlag = 0;
		AppSettings.tempIconName = "";
	}

	/**
	 * The hide information depends on the main map's current zoom level, and objId 0 returns null
	 * without a native call.
	 */
	public static String getObjItemHideInfo(long objId, byte[] iHide) {
		String ret = null;
		int nCrtZoom = ActivityHolder.mainActivity.getMapLevel();
		if (objId != 0) {
			ret = JNIOMapSrv.GetObjItemHideInfo(objId, nCrtZoom, iHide);
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * Scales the image from its top-left corner by uiScalePercent and resizes the view to match.
	 * For example, at 150% a 40 by 20 drawable gets a 60 by 30 view.
	 */
	public static void scaleImageView(ImageView imageView) {
		int nOldWidth;
		int nOldHeight;
		Matrix matrix;
		int nScalePercent;
		float fScale;
		ViewGroup.LayoutParams layoutParams;
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return;
		}
		nOldWidth = drawable.getIntrinsicWidth();
		nOldHeight = drawable.getIntrinsicHeight();
		nScalePercent = AppSettings.uiScalePercent;
		fScale = (float) nScalePercent / 100.f;
		matrix = new Matrix();
		matrix.reset();
		// Scaling from origin 0,0 keeps the top-left corner fixed, which suits layout params that
		// grow only to the right and downward.
		matrix.setScale(fScale, fScale, 0, 0);
		imageView.setImageMatrix(matrix);

		// The layout params are changed in place and set back, and then a layout pass is requested
		// so the new size takes effect.
		layoutParams = imageView.getLayoutParams();
		layoutParams.width = (int) (nOldWidth * fScale);
		layoutParams.height = (int) (nOldHeight * fScale);
		imageView.setLayoutParams(layoutParams);
		imageView.requestLayout();
	}

	/**
	 * Unlike buildPointsText, every count is printed even when negative, except festival coins,
	 * which appear only when positive and IS_DEF_OVB_ONLY is false.
	 */
	public static String buildPointsInfoText(int nPoints, int nOvb, int nFestivalOvb) {
		String strInfo = LangUtil.translate("您当前");
		strInfo += LangUtil.format("%s: [%d]", LangUtil.translate("拥有积分"), nPoints);
		if (JNIODef.IS_DEF_OVB_ONLY()) {
			strInfo += LangUtil.format(", %s: [%d]", LangUtil.translate("拥有奥维币"), nOvb + nFestivalOvb);
		} else {
			strInfo += LangUtil.format(", %s: [%d]", LangUtil.translate("拥有奥维币"), nOvb);
			if (nFestivalOvb > 0) {
				strInfo += LangUtil.format(", %s: [%d]", LangUtil.translate("拥有奥维币"), nFestivalOvb);
			}
		}
		return strInfo;
	}

	/**
	 * Applies uiScalePercent as view scale about the view's pivot, so 80 gives 0.8 on both axes.
	 */
	public static void applyViewScale(View view) {
		float fPercent = (float) AppSettings.uiScalePercent;
		float fScale = fPercent / 100.f;
		view.setScaleX(fScale);
		view.setScaleY(fScale);
	}

	/**
	 * Refuses the app's base path, its parent directory and the shared Android directory, as well
	 * as the primary storage root when curPath is "Android"; every other path is allowed.
	 */
	public static boolean isAllowedStoragePath(String path, String curPath) {
		String rootPath = ActivityHolder.mainActivity.basePath2;
		String parentPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
		if (path.equals(rootPath) || path.equals(parentPath) || path.equals("/storage/emulated/0/Android")
				|| (path.equals("/storage/emulated/0") && curPath.equals("Android"))) {
			return false;
		}
		return true;
	}

	/**
	 * Shows or hides the split compare view by compareMapCfg.iType and, when it is shown, sets the
	 * eye view subtitle and the split direction, and then redraws the map.
	 */
	public static void updateLayoutOrientation() {
		int nFlag = 0;
		aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
		if (mapActivity == null)
			return;

		// iType 0 means compare mode is off, so the compare container is hidden and the eye view
		// is hidden below.
		int iVisible = (AppSettings.compareMapCfg.iType != 0) ? View.VISIBLE : View.GONE;
		UiHelper.setVisibilityIfChanged(mapActivity.compareMapView, iVisible);

		if (AppSettings.compareMapCfg.iType != 0) {
			ActivityHolder.mapEyeView.show();
			// Only history maps get a subtitle with their compare date; other map types clear it
			// to null.
			if (JNIOMapSrv.IsHistoryMap(AppSettings.compareMapType)) {
				long tmSec = JNIOCommon.MyGetGeHistoryDateFilterSec(true, AppSettings.compareMapType);
				nFlag = JNIOCommon.GetHisTypeByMapType(AppSettings.compareMapType);
				ActivityHolder.mapEyeView.subtitleText = LangUtil.fillPlaceholders(
						"%1 %2",
						LangUtil.translate("对比时间"),
						JNIOCommon.GetHistoryVersionDateText(tmSec, nFlag, 0, true)
				);
			} else {
				ActivityHolder.mapEyeView.subtitleText = null;
			}

			int nOrientation;
			if (AppSettings.compareMapCfg.iType == 1) {
				nOrientation = LinearLayout.VERTICAL;
			} else {
				nOrientation = LinearLayout.HORIZONTAL;
			}
			// XOR with 1 flips between LinearLayout's HORIZONTAL (0) and VERTICAL (1); so iType 1
			// gives a horizontal container whose maps sit side by side, and any other non-zero
			// type stacks them.
			mapActivity.compareMapLayout.setOrientation(nOrientation ^ 1);

			int i = 0;
			while (i < mapActivity.compareMapLayout.getChildCount()) {
				View iMapView = mapActivity.compareMapLayout.getChildAt(i);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iMapView.getLayoutParams();
				layoutParams.weight = 1f;
				// Each map gets weight 1 and size 0 along the container's axis, so the maps share
				// the space equally.
				if (nOrientation != LinearLayout.HORIZONTAL) {
					layoutParams.width = 0;
					layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				} else {
					layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParams.height = 0;
				}
				iMapView.setLayoutParams(layoutParams);
				i++;
			}
	} else {
			ActivityHolder.mapEyeView.hide();
		}
		mapActivity.refreshMapView();
	}

	/**
	 * A native count of zero or less means no custom map has been downloaded, which triggers an
	 * alert and a false result.
	 */
	public static boolean checkCustomMapDownloaded(Activity activity) {
		if (JNIOCommon.CheckHasDownMap() <= 0) {
			oFun.showAlert(activity, null, LangUtil.translate("目前仅支持下载自定义地图"));
			return false;
		}
		return true;
	}

	/**
	 * Disabled text is mid gray (128); enabled text is light gray (176) in night mode and black
	 * otherwise.
	 */
	public static void setTextColorByState(TextView textView, Boolean enabled) {
		if (!enabled) {
			textView.setTextColor(Color.rgb(128, 128, 128));
		} else {
			int value;
				value = AppSettings.nightMode ? 176 : 0;
			textView.setTextColor(Color.rgb(value, value, value));
		}
	}

	/**
	 * Returns true while the current level is at or below the maximum level that oFun reports for
	 * the current map type.
	 */
	public static boolean isAtZoomLimit() {
		aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
		int angle = mapActivity.getMapType();
		int nMaxZoomLevel = oFun.getMaxZoomLevel(mapActivity, angle);
		int zoomLevel = mapActivity.getMapLevel();
		return zoomLevel <= nMaxZoomLevel;
	}

	/**
	 * On older releases the view is turned by a zero-length RotateAnimation pivoting on its
	 * centre, with fill-after keeping the rotated state after the instant animation ends.
	 */
	public static void setViewRotation(View view, float fDegree) {
		// API 11 及以上直接设置View的旋转角度
		if (ActivityHolder.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			CompatHelper.setRotationCompat(view, fDegree);
		} else {
			// 通过一个零时长的RotateAnimation达到设置rotation的目的
			RotateAnimation rotateAnim = new RotateAnimation(
					fDegree,
					fDegree,
					RotateAnimation.RELATIVE_TO_SELF,
					.5f,
					RotateAnimation.RELATIVE_TO_SELF,
					.5f
			);
			// 设置持续时间为0即表示瞬间完成旋转
			rotateAnim.setDuration(0);
			rotateAnim.setFillAfter(true);
			view.startAnimation(rotateAnim);
		}
	}

	/**
	 * Counts as a tap only when the distance between the two points, divided by dZoomRatio, is
	 * under 1, and the zoom is at or below the maximum. For example, points 3 and 4 pixels apart
	 * give 5, and with a ratio of 10 that is 0.5, which passes.
	 */
	public static boolean isTapNearPoint(PointF pointF1, PointF pointF2, double dZoomRatio) {
		aldadorMapActivity mapActivity = ActivityHolder.mainActivity;
		if (mapActivity == null) {
			return false;
		}
		int angle = mapActivity.getMapType();
		int nZoomLevel = mapActivity.getMapLevel();
		float deltaX = pointF2.x - pointF1.x;
		float deltaY = pointF2.y - pointF1.y;
		double dDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		double dTapDist = dDistance / dZoomRatio;
		int nMaxZoomLevel = oFun.getMaxZoomLevel(mapActivity, angle);
		return (dTapDist < 1 && nZoomLevel <= nMaxZoomLevel);
	}

	// 备份收藏夹
	public static void showBackupFavDialog(final Activity activity, final boolean bIfMap) {
		// The entered name is lowercased and given the .ovobj extension when missing, and then
		// backupFavorites runs with the existence check on.
		StringCallback ok = (StringCallback) (text) -> {
			if (text.length() == 0) {
				oFun.showToast(activity, LangUtil.translate("名称不能为空"));
				return;
			}
			String finalName = LangUtil.toLower(text);
			if (!finalName.endsWith(".ovobj")) {
				finalName += ".ovobj";
		}
			backupFavorites(activity, finalName, bIfMap, true);
		};
		String title = LangUtil.translate("备份收藏夹");
		String curBakPath;
		String strWarn;
		// 提示信息
		final byte[] strbuf = new byte[1024];
		// A return of 0 means no automatic backup directory is set, so the internal data backup
		// directory is shown and the warning about losing the backup on uninstall is always added.
		int nErr = JNIOMapSrv.GetAutoBackupFavDir(strbuf);
		String strDir = ByteUtil.bytesToString(strbuf);
		if (nErr == 0) {
			strDir = oFun.getDataFilePath("data/backup/");
			strWarn = LangUtil.translate("注意：卸载软件后此备份会一并删除，无法找回！");
		} else {
			// A configured directory gets the uninstall warning only when its path lies inside the
			// app's own package directory.
			if (strDir.contains("com.aldador.aldadorMap")) {
				strWarn = LangUtil.translate("注意：卸载软件后此备份会一并删除，无法找回！");
		}
			else {
				strWarn = "";
			}
		}

		String hint = LangUtil.format("%s:", LangUtil.translate("请输入文件名"));
		curBakPath = LangUtil.format("%s: %s", LangUtil.translate("备份路径"), strDir);
		String contentText = LangUtil.format("%s\n%s\n%s", curBakPath, strWarn, hint);
		InputDialogHelper.showSimpleInputDialog(activity, ok, title, contentText, null, null, null, 0);
	}

	/**
	 * Tests whether a map pixel falls inside a small box around the view centre; getMyAltitude
	 * uses this test.
	 */
	static boolean isPointInVisibleArea(aldadorMapActivity mainActivity, VcPoint64 pt) {
		if (mainActivity == null)
			return false;
		if (JNIOMapSrv.Is3DMode())
		{
			oGlSurfaceView glSurfaceView = mainActivity.glSurfaceView;
			// In 3D mode the box corners are the map pixels under screen offsets of 100
			// horizontally and 10 vertically from the view centre, and a LatLng result carries the
			// pixel x in lat and y in lng.
			LatLng latLng1 = glSurfaceView.screenToMapPixel(glSurfaceView.viewWidth / 2.0f - 100, glSurfaceView.viewHeight / 2.0f - 10);
			oGlSurfaceView glSurfaceView2 = mainActivity.glSurfaceView;
			LatLng latLng2 = glSurfaceView2.screenToMapPixel(glSurfaceView2.viewWidth / 2.0f + 100, glSurfaceView2.viewHeight / 2.0f + 10);
			long left = (long) latLng1.lat;
			long right = (long) latLng2.lat;
			// Perspective or rotation can reverse the projected corners, so each pair is ordered
			// with an XOR swap, making left no greater than right and top no greater than bottom.
			if (left > right) {
				left = left ^ right;
				right = left ^ right;
				left = left ^ right;
		}
			long top = (long) latLng1.lng;
			long bottom = (long) latLng2.lng;
			if (top > bottom) {
				top = top ^ bottom;
				bottom = top ^ bottom;
				top = top ^ bottom;
			}
			return (pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom);
		}
		// x and y come out as 0 because each subtracts the same half size from itself, so the 2D
		// box runs from 100 pixels before to 50 pixels after the map position on each axis.
		float screenCenterX = mainActivity.getMapWidth() / 2.0f;
		float screenCenterY = mainActivity.getMapHeight() / 2.0f;
		float x = mainActivity.getMapWidth() / 2.0f - screenCenterX;
		float y = mainActivity.getMapHeight() / 2.0f - screenCenterY;
		long left = (long) (mainActivity.getMapX() - x - 100);
		long top = (long) (mainActivity.getMapY() - y - 100);
		long right = (long) (mainActivity.getMapX() - x + 50);
		long bottom = (long) (mainActivity.getMapY() - y + 50);
		if (left > right) {
			left = left ^ right;
			right = left ^ right;
			left = left ^ right;
		}
		if (top > bottom) {
			top = top ^ bottom;
			bottom = top ^ bottom;
			top = top ^ bottom;
		}
		return (pt.x >= left && pt.x <= right && pt.y >= top && pt.y <= bottom);
	}

	/**
	 * nMaxAllow includes one extra slot, so the reported limit is nMaxAllow - 1; a null title
	 * shows nothing.
	 */
	public static void showCharLimitToast(
			Context context,
			final String title,
			int nMaxAllow,
			int nLength
	) {
		if (title == null) {
			return;
		}
		String nErr = LangUtil.fillPlaceholders(
				LangUtil.translate("%1不能超过%2字符"),
				title, nMaxAllow - 1
		);

		// When the length is over the limit, the alert also states the excess. For example,
		// nMaxAllow 33 and nLength 40 give a limit of 32 and an excess of 8.
		if (nLength > (nMaxAllow -1)) {
			nErr = LangUtil.fillPlaceholders(
					LangUtil.translate("%1不能超过%2个字符, 您已经超出了%3个字符\n[1个汉字占3个字符]"),
					title,
					nMaxAllow - 1,
					nLength - (nMaxAllow - 1)
			);
		}
		oFun.showAlert(context, null, nErr);
	}

	/**
	 * Compares the unsigned top byte with the group flag, which is how getColorValues and
	 * composeColorValue encode inherit-from-folder colours.
	 */
	public static boolean isGroupLine(int color) {
		return ((color & 0xFFFFFFFFL) >> 24) == JNIODef.LINE_BY_GROUP;
	}

	/**
	 * Opens the first attachment of a sign object that has local data, downloading missing ones
	 * first when the object comes from the comp favourite tree; other show types return at once.
	 */
	public static void openSignAttachment(final Activity activity, final int nObjId,
	final long[] objIds, final int nShowType, boolean isOpenExternal, final VcMapSignExtInfo vcMapSignExtInfo) {
		final long[] nLen = { -1 };
		final int[] clickIndex = { -1 };
		// Only show type 7 is handled, so the toast check in the empty-list branch below always
		// passes.
		if (nShowType != 7) {
			return;
		}

		if (objIds == null || objIds.length == 0) {
			if (nShowType == 7) {
				oFun.showToast(activity, LangUtil.translate("附件不存在"));
			}
			return;
		}

		// The external route skips the attachment scan and starts the compass settings screen with
		// the extension info, request code 24006, and the object id left in a static field for
		// that screen.
		if (isOpenExternal) {
			aldadorMapActivity.compassObjId = nObjId;
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMapSignExtInfo", vcMapSignExtInfo);
			UiHelper.startActivityForResultWithExtras(activity, CompassSetActivity.class, 24006, bundle);
			return;
		}

		// 遍历所有附件，记录第一个有效下标和有效长度
		ArrayList<Long> oldIndexList = new ArrayList<>();
		// clickIndex and nLen record the first attachment that has data, while every id without
		// data is queued in oldIndexList for download.
		for (int i = 0; i < objIds.length; i++) {
			VcMapSignAttachment vcMapSignAttachment = JNIOMapSrv.GetMapSaData(objIds[i], true, false);
			if (vcMapSignAttachment != null) {
				if (clickIndex[0] == -1) {
					clickIndex[0] = i;
					nLen[0] = vcMapSignAttachment.nDataLen;
				}
			} else {
				oldIndexList.add(objIds[i]);
			}
		}
		// Show type 2 marks an object from the comp favourite tree; only such objects download
		// missing attachments and refresh their image afterwards.
		int nShowTypeTmp = JNIOMapSrv.IsObjItemFromCompFavoriteTree(nObjId, true) ? 2 : 0;
		// 待回调执行
		IntCallback callback = (result) -> {
			VcMapSignAttachment vcMapSignAttachment = null;
			if (nShowTypeTmp == 2 && objIds.length > 0) {
				JNIOMapSrv.GetObjMapSaImg(nObjId);
				JNIOmClient.RedrawAllMap();
			}
			// If no attachment had data before, the callback scans again after the download;
			// otherwise it rereads the chosen attachment and stops silently if it is gone.
			if (clickIndex[0] == -1) {
				for (int i = 0; i < oldIndexList.size(); i++) {
					int curIndex = i;
					VcMapSignAttachment temp = JNIOMapSrv.GetMapSaData(objIds[curIndex], true, false);
					if (temp != null) {
						if (clickIndex[0] != -1) {
							break;
						}
						clickIndex[0] = i;
						nLen[0] = temp.nDataLen;
					}
				}
			} else {
				vcMapSignAttachment = JNIOMapSrv.GetMapSaData(objIds[clickIndex[0]], true, false);
				if (vcMapSignAttachment == null) {
					return;
				}
				nLen[0] = vcMapSignAttachment.nDataLen;
			}
			// Download results -1 and 0 reread the chosen attachment once more, returning if none
			// can be read.
			if (result == -1 || result == 0) {
				vcMapSignAttachment = clickIndex[0] != -1 ? JNIOMapSrv.GetMapSaData(objIds[clickIndex[0]], true, false) : null;
				if (vcMapSignAttachment == null) {
					return;
				}
				nLen[0] = vcMapSignAttachment.nDataLen;
			}
			// The attachment opens only with a positive length and a chosen index; otherwise a
			// failure toast is shown on the main activity.
			if (nLen[0] > 0 && clickIndex[0] != -1) {
				SignAttachMgrActivity.openAttachment(activity, objIds[clickIndex[0]], objIds, nObjId, 0);
			} else {
				oFun.showToast(ActivityHolder.mainActivity,
						LangUtil.format("%s,%s",
								LangUtil.translate("打开文件失败"),
								LangUtil.translate("找不到附件")
						)
				);
			}
		};
		// Without a download the callback runs at once with result 1, which skips the reread step.
		boolean iExtern = (nShowTypeTmp == 2 && oldIndexList.size() != 0);
		if (iExtern) {
			JNIOMapSrv.StopAttachmentRefresh();
			AttachmentDownloader attachDownloader = new AttachmentDownloader();
			attachDownloader.startDownload(activity, ByteUtil.toLongArray(oldIndexList), callback);
		} else {
			callback.onInt(1);
		}
	}

	/**
	 * Works like isGroupLine, but matches the system flag in the unsigned top byte.
	 */
	public static boolean isSystemLine(int color) {
		return ((color & 0xFFFFFFFFL) >> 24) == JNIODef.LINE_BY_SYSTEM;
	}

	/**
	 * Scales both axes by ratio with filtering, so 0.5 on a 200 by 100 bitmap gives roughly 100 by
	 * 100 halved, that is 100 by 50.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
	}

	/**
	 * A first press of boCode sets keyReady false and schedules the single-press action 500 ms
	 * later. A second press of the same code within that window sets keyReady true, which makes
	 * the pending task skip, and runs the double-press action at once.
	 */
	public static void handleDebouncedKey(Activity activity, int boCode, final IntCallback callback, int nKeyCode)
	{
		// 双击键逻辑
		if (MapFunctions.lastKeyCode == boCode) {
			// keyReady true with the same code as last time means the previous press already
			// finished, so a new 500 ms window starts just as for a different key.
			if (keyReady) {
				keyReady = false;
				final int nCode = boCode;
				// The delayed task acts only if keyReady is still false, so a second press, or any
				// other path that sets keyReady true first, cancels the single-press action.
				ThreadUtil.runOnMainDelayed(500, () -> {
					if (!keyReady) {
						keyReady = true;
						performMapKeyAction(activity, callback, nCode);
					}
				});
			} else {
				// Second press within the window. The key is remapped to the double-click code
				// configured for slot nKeyCode (1 to 5: volume up, volume down, play/pause, next,
				// previous), as the key settings screen stores it. Any other slot keeps boCode.
				keyReady = true;
				if (nKeyCode == 1) {
					boCode = AppSettings.defaultKeyIndex6;
				} else if (nKeyCode == 2) {
					boCode = AppSettings.defaultKeyIndex7;
				} else if (nKeyCode == 3) {
					boCode = AppSettings.defaultKeyIndex8;
				} else if (nKeyCode == 4) {
					boCode = AppSettings.defaultKeyIndex10;
				} else if (nKeyCode == 5) {
					boCode = AppSettings.defaultKeyIndex9;
			}
				performMapKeyAction(activity, callback, boCode);
		}
		} else {
			// 与上次按键不同，启动定时器
			keyReady = false;
			// A different key restarts the window, and an earlier pending task still fires on its
			// own timer unless a later press has set keyReady true.
			final int nCode = boCode;
			ThreadUtil.runOnMainDelayed(500, () -> {
				if (!keyReady) {
					keyReady = true;
					performMapKeyAction(activity, callback, nCode);
		}
			});
	}
		// lastKeyCode receives boCode after any remap in the double-press branch.
		lastKeyCode = boCode;
	}

	// 移动地图按键的触发函数
	public static void performMapKeyAction(Activity activity, final IntCallback callback, int boCode) {
		// Codes 1 to 4 only set a slide vector of 300 along one axis; codes 0 and 5 to 8 click
		// main screen buttons, 9 starts audio recording and 10 goes back.
		VcPoint point = new VcPoint();
		point.x = 0;
		point.y = 0;
		// Codes outside 0 to 10 match no case and fall through to the slide check below, which
		// ignores them.
		switch (boCode) {
			case 0: {
				ActivityHolder.mainActivity.locateButton.performClick();
			}
			break;
			case 1: {
				point.y = 300;
			}
			break;
			case 2: {
				point.y = -300;
			}
			break;
			case 3: {
				point.x = 300;
			}
			break;
			case 4: {
				point.x = -300;
			}
			break;
			case 5: {
				ActivityHolder.mainActivity.compassButton.performClick();
			}
			break;
			case 6: {
				ActivityHolder.mainActivity.imgToolB.performClick();
			}
			break;
			case 7: {
				ActivityHolder.mainActivity.gpsImage.performClick();
			}
			break;
			case 8: {
				ActivityHolder.mainActivity.layerButton.performClick();
			}
			break;
			case 9: {
				// recordAudioFlag is set before the VIP check, so it stays set when the check
				// fails; while it is set, a later code 9 only notifies callback with 0.
				if (aldadorMapActivity.recordAudioFlag == 0) {
					aldadorMapActivity.recordAudioFlag = 1;
					if (!oFun.checkVipFeature(activity,
							LangUtil.fillPlaceholders(
									LangUtil.translate("只有VIP用户才支持%1"),
									LangUtil.translate("录音标签")
							)
					)) {
					return;
				}

					/* 显示录制音频页面 */
					Bundle b = new Bundle();
					b.putBoolean("bBlueToot", true);
					UiHelper.startActivityForResultWithExtras(activity, RecordAudioActivity.class,
						7, b);
				} else {
					if (callback != null)
						callback.onInt(0);
					return;
				}
			}
			break;
			case 10: {
				// An open sub menu takes two back presses to close; otherwise a single press
				// happens only while navigating or when not following the location.
				if (UiHelper.isVisible(ActivityHolder.mainActivity.subMenuLayout)) {
					// 退出两次
					ActivityHolder.mainActivity.backButton.performClick();
					ActivityHolder.mainActivity.backButton.performClick();
				} else if (AppSettings.isNavigating) {
					ActivityHolder.mainActivity.backButton.performClick();
				} else if (AppSettings.followLocation == false) {
					ActivityHolder.mainActivity.backButton.performClick();
				}
			}
			break;
		}
		// Sliding turns off follow-location first, so the map does not snap back to the user; code
		// 0 is excluded by the > 0 test.
		if (boCode > 0 && boCode <= 4) {
			if (AppSettings.followLocation) {
				AppSettings.followLocation = false;
			}
			JNIOCommon.SetSlideMode(1, point);
			if (!JNIOMapSrv.Is3DMode())
				ActivityHolder.mapView.startSlide(0, 0, 2, 999999);
			}
	}

	/**
	 * Duplicates collapse in the set, so a smaller set means a repeated value; an empty array
	 * returns true.
	 */
	public static boolean hasUniqueValues(int[] nIntArr) {
		Set<Integer> set = new HashSet<Integer>();
		for (int nValue : nIntArr) {
			set.add(nValue);
		}
		if (set.size() == nIntArr.length) {
			return true;
		} else {
			return false;
		}
	}

	// The names that screens give the helpers above.
	public static ArrayList<String> getAlphaNames(boolean bNoObjMapType) { return getTransparencyList(bNoObjMapType); }
	/**
	 * Each line below forwards its arguments unchanged to the named helper above.
	 */
	public static Integer[] getAlphaValues(boolean bNoObjMapType) { return getTransparencyValues(bNoObjMapType); }
	public static int getAlphaIndex(int nTransparency, boolean bNoObjType) { return transparencyToIndex(nTransparency, bNoObjType); }
	/**
	 * getAlphaIndex and getTransparencyIndex both map to the same method, so they always agree.
	 */
	public static int getTransparencyIndex(int nTransparency, boolean bNoObjType) { return transparencyToIndex(nTransparency, bNoObjType); }
	public static ArrayList<String> getColorNames(boolean bNoObjMapType) { return getColorNameList(bNoObjMapType); }
	public static int getColorIndex(int color, boolean bNoObjMapType) { return colorToIndex(color, bNoObjMapType); }
	public static int resolveLineColor(int iColor, int iIndex, boolean bNoObjMapType) { return composeColorValue(iColor, iIndex, bNoObjMapType); }
	public static ArrayList<String> getTrackTypeNames() { return getTrackClassList(); }
	public static void fillTrackStyles(TreeNode menuNode, boolean bNeedSeg, boolean bPath, boolean bGet3dLine) {
		fillTrackStyleList(menuNode, bNeedSeg, bPath, bGet3dLine);
	}
	/**
	 * fillTrackStyles and fillShowTypes produce the same style list.
	 */
	public static void fillShowTypes(TreeNode menuNode, boolean bNeedSeg, boolean bPath, boolean bGet3dLine) {
		fillTrackStyleList(menuNode, bNeedSeg, bPath, bGet3dLine);
	}
	public static void showLengthError(Context context, String title, int nMaxAllow, int nLength) { showCharLimitToast(context, title, nMaxAllow, nLength); }
	public static void showLengthExceeded(Context context, String title, int nMaxAllow, int nLength) { showCharLimitToast(context, title, nMaxAllow, nLength); }
	public static void showTooLongTip(Context context, String title, int nMaxAllow, int nLength) { showCharLimitToast(context, title, nMaxAllow, nLength); }
	public static void showNameTooLongTip(Context context, String title, int nMaxAllow, int nLength) { showCharLimitToast(context, title, nMaxAllow, nLength); }
	public static String[] updateTelIcon(ImageView clipPhoneBtn, EditText noteEdit) { return updateTelIconVisibility(clipPhoneBtn, noteEdit); }
	public static void updateCommentIcon(ImageView imageView, EditText editText) { showImageView(imageView, editText); }
	public static void updateCommentWebIcon(ImageView imageView, EditText editText) { showImageView(imageView, editText); }
	public static void updateHtmlIcon(ImageView imageView, EditText editText) { showImageView(imageView, editText); }
	public static boolean showGroupName(TextView view, int nItemObj) { return setObjItemNameToView(view, nItemObj); }
	public static boolean showGroupPath(TextView view, int nItemObj) { return setObjItemNameToView(view, nItemObj); }
	public static boolean setGroupNameText(TextView view, int nItemObj) { return setObjItemNameToView(view, nItemObj); }
	public static String getGroupPathName(int nItemObj, boolean bExist[]) { return getObjItemName(nItemObj, bExist); }
	public static String getObjName(int nItemObj, boolean bExist[]) { return getObjItemName(nItemObj, bExist); }
	public static String getHiddenReason(long objId, byte[] iHide) { return getObjItemHideInfo(objId, iHide); }
	public static void rotateView(View view, float fDegree) { setViewRotation(view, fDegree); }
	public static View.OnTouchListener getButtonTouchListener() { return getTouchDimListener(); }
	static Bitmap loadBitmap(Context context, int resId) { return decodeResourceOrNull(context, resId); }
}
