/*
 * Static helpers shared by the map screens: byte and string conversion in UTF-8 and GBK, color
 * packing that swaps the first and third bytes, checked casts and typed arrays, dp and pixel
 * conversion, bitmap encoding and decoding, and turning a Uri into a readable file path. Path
 * resolution runs through resolveFilePath, which tries getUriPath, then queryMediaPath, and copies
 * into the app's "/omap/atmp" directory when the found file is missing or unreadable. Many helpers
 * turn null input into null, zero or empty output instead of throwing. The block at the end gives
 * other names to the same conversions.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.FileProvider;

import com.aldador.aldadorLib.StringRes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public abstract class DataUtils {

	/**
	 * Both sides are decoded only up to their first zero byte, so {0x41, 0} equals {0x41}, and a
	 * null array equals an empty one because both decode to "".
	 */
	public static boolean utf8Equals(byte[] a, byte[] b) {
		return bytesToString(a).equals(bytesToString(b));
	}
	
	public static boolean contains(int value, int[] values) {
		int count = 0;
		if (values != null) {
			count = values.length;
		}
	    for (int i = 0; i < count; i++) {
	    	if (value == values[i]) {
	    		return true;
	    	}
	    }
	    return false;
	}
	
	/**
	 * r goes to the low byte and b to bits 16 to 23; e.g. (0x12, 0x34, 0x56) gives 0x563412. Only
	 * when opaque is false is withAlpha applied, which swaps those bytes back and sets full alpha:
	 * 0xFF123456.
	 */
	public static int packColor(int r, int g, int b, boolean opaque) {
		int c = r & 0x000000FF | 
				(g << 8) & 0x0000FF00 | 
				(b << 16) & 0x00FF0000;
		return opaque ? c : withAlpha(c, true);
	}
	
	/**
	 * Removing first shifts later items down, so inserting at to leaves the item at final index
	 * to: [A,B,C,D] with from 0 and to 2 becomes [B,C,A,D]. An out-of-range index returns false
	 * and leaves the list unchanged.
	 */
	public static boolean moveItem(ArrayList list, int from, int to) {
		if (list == null) {
			return false;
		}
		int count = list.size();
		if (from < 0 || from >= count || to < 0 || to >= count) {
			return false;
		}
		if (from == to) {
			return true;
		}
		list.add(to, list.remove(from));
		return true;
	}
		
	/**
	 * Array.newInstance gives the result the runtime type cls[], so a caller can cast it to that
	 * array type. A single element that is not a cls, including a null element, makes the whole
	 * call log and return null.
	 */
	public static Object[] castArray(Object[] list, Class cls) {
		if (list == null) {
			return null;
		}
		Object[] arr = (Object[]) Array.newInstance(cls, list.length);
		int count = list.length;
		for (int i = 0; i < count; i++) {
			if (!cls.isInstance(list[i])) {
				AppLog.logFormatted("ovialMap_oFun1", "objToArr for[%d] class error");
            	return null;
			}
			arr[i] = list[i];
		}
		return arr;
	}
	
	/**
	 * A null object returns null without logging; only a type mismatch is logged.
	 */
	public static <T> T castObject(Object obj, Class<T> cls) {
		if (obj == null) {
			return null;
		}
		if (cls.isInstance(obj)) {
			return cls.cast(obj);
		} else {
			AppLog.logFormatted("ovialMap_oChg", "objCast isInstance error!");
			return null;
		}
	}
	
	/**
	 * Only reference arrays pass; a primitive array such as int[] is not an Object[] and yields
	 * null.
	 */
	public static Object[] toTypedArray(Object list, Class cls) {
		if (list == null) {
			return null;
		}
		if (list instanceof Object[]) {
			return castArray((Object[])list, cls);
		} else {
			AppLog.logFormatted("ovialMap_oFun1", "objToArr Object[] error");
        	return null;
		}
	}
	
	   /**
	    * Copies by writing the object through Java serialization and reading it back, so every
	    * object it reaches must be Serializable; any failure in either direction returns null.
	    */
	   public static Object deepCopy(Object object)
       {
           try {
               ByteArrayOutputStream bos = new ByteArrayOutputStream();
               ObjectOutputStream oos = new ObjectOutputStream(bos);
               oos.writeObject(object);
               oos.flush();
               oos.close();

               byte[] byteData = bos.toByteArray();

               ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
               return new ObjectInputStream(bais).readObject();
           } catch (Exception e) {
               return null;
           }
       }
	
	public static Uri pathToUri(Context context, String filePath, boolean forSystem) {
		if (filePath == null) {
			return null;
		}
	    return getFileUri(context, new File(filePath), forSystem);
	}
	
	/**
	 * Falls back to the main activity for display metrics, and returns px truncated when neither
	 * context exists. Adding 0.5 before the cast rounds: 101 px at density 3 is 33.67, which gives
	 * 34.
	 */
	public static int pxToDp(Context context, float px) {
		if (context == null) {
			context = AppUtils.mainActivity;
		}
		if (context == null) {
			return (int)px;
		}
		DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
	    float dp = px / displayMetric.density;
	    return (int)(dp + 0.5f);
	}
	/**
	 * Get the file path from the specified uri.
	 */
	public static String getUriPath(Activity context, Uri uri) {
		if (uri == null) {
	        return null;
	    }
		// From API 33 on, the Uri is always copied into the app cache and the returned path is
		// that copy's, skipping the lookups below.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return copyUriToCache(context, uri);
        }
		
		String path = null;
		try {
			// An IllegalArgumentException from the compat lookup is ignored so the scheme-based
			// lookup still runs.
			path = CompatHelper.getPathFromUri(context, uri);

		} catch (java.lang.IllegalArgumentException e) {
		}
		if (path != null) {
			return path;
		}
		
		String scheme = uri.getScheme();
		if (scheme == null) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						uri, new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				if (cursor == null) {
					return null;
				}
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	public static String queryMediaPath(Activity ctx, Uri uri) {

		String searchPath = null;
		String absolutePath = null;
		Cursor cursor = null;

		try {

			// The document id's part after its first colon is used as the _ID in the external
			// audio table; a missing colon throws and ends in the catch, returning null.
			if (DocumentsContract.isDocumentUri(ctx, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				String id = wholeID.split(":")[1];
				String sel = MediaStore.Audio.Media._ID + "=?";
				cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, sel, new String[]{ id }, null);
			}
			else if (uri.getAuthority().equalsIgnoreCase("media")) {

				cursor = ctx.getContentResolver().query(uri, null, null, null, null);

			} else {
				// Without storage permission this path returns null before any query.
				if ( false == oFun.checkStoragePermission(ctx, null, true) ) {
					return null;
				}

				String prefix = "";
				String path = uri.getPath();
				// Drops the first path segment: "/root/Android/x.mp3" gives searchPath
				// "/Android/x.mp3", which is then prefixed with the external storage directory,
				// while filename becomes "Android/x.mp3" and the LIKE pattern "%Android/x.mp3"
				// matches any DATA value ending in it.
				int firstSlash = path.indexOf('/',1);
				searchPath = Uri.decode(path.substring(firstSlash));
				if ( searchPath.indexOf("/Android") == 0 ) {
					prefix = Environment.getExternalStorageDirectory().getPath();
					searchPath = StringRes.format("%s%s",prefix,searchPath);
				}

				String filename = Uri.decode(path.substring(firstSlash+1));
				cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Audio.Media.DATA + " like ?", new String[] { StringRes.format("%%%s",filename) }, null);
			}

			// Without a cursor the search path is still returned
			if ( cursor != null ) {
				// The first row with a non-null DATA value wins.
				while (cursor.moveToNext()) {
					absolutePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					if ( absolutePath != null ) {
						break;
					}
				}
				cursor.close();
				// Nulling the cursor leaves the close below to run only when an exception skipped
				// this one.
				cursor = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.close();
		}

		// Preference order: a path found in the media store, then the rebuilt search path,
		// otherwise null.
		if ( absolutePath != null ) {
			return absolutePath;
		}

		if ( searchPath != null ) {
			return searchPath;
		}

		return absolutePath;
	}

	public static String resolveFilePath(Activity activity, Uri uri) {
		if (uri == null) return null;

		String path = getUriPath(activity, uri);
		if (path == null) {
			path = queryMediaPath(activity, uri);
		}
		// A path that hIsFileExist reports as 0, or that cannot be read, is replaced by a copy of
		// the Uri's content in the same cache directory copyUriToCache uses; a null path is
		// returned as is.
		if (path != null && (0 == JNIOCommon.hIsFileExist(path) || !JNIOCommon.IsFileCanRead(path)))
		{
			final String cacheDirectory = oFun.getAppPath(activity, "/omap/atmp");
			return oFun.copyUriToPath(activity, uri, cacheDirectory);
		}
		return path;
	}
	
	public static String bytesToGbk(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			// GBK is named as a string here, so an unsupported charset is reported and gives null.
			return new String(bytes, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Adds a's screen position minus b's into out rather than overwriting it, so out must start at
	 * {0, 0} for a plain offset: a at (100, 300) and b at (40, 200) give {60, 100}.
	 */
	public static boolean offsetLocation(View a, View b, int[] out) {
		if (a == null || b == null || out == null || out.length != 2) {
			return false;
		}
		int[] infoA = new int[2];
		int[] infoB = new int[2];
		a.getLocationOnScreen(infoA);
		b.getLocationOnScreen(infoB);
		out[0] += infoA[0] - infoB[0];
		out[1] += infoA[1] - infoB[1];
		return true;
	}

	/**
	 * "abc" becomes "[abc]", "[abc" becomes "[abc]", and "" becomes "[]"; a null name throws.
	 */
	public static String wrapBrackets(String name) {
		if (!name.startsWith("[")) {
			name = "[" + name;
		}
	    if (!name.endsWith("]")) {
	    	name = name + "]";
	    }
	    return name;
	}
	
	/**
	 * Items that are not Integer leave 0 in their slot, so positions still match the list; a null
	 * list throws.
	 */
	public static int[] toIntArray(ArrayList list) {
		int count = list.size();
	    int[] out = new int[count];
	    for (int i = 0; i < count; i++) {
	    	Object item = list.get(i);
	    	if (item instanceof Integer) {
	    		out[i] = (Integer)item;
	    	}
	    }
	    return out;
	}
	
	/**
	 * Moves byte 2 into byte 0 and byte 0 into byte 2, keeps byte 1 and replaces the top byte:
	 * withAlpha(0x00563412, true) is 0xFF123456. The masks drop the sign bits that c >> 16 can
	 * carry.
	 */
	public static int withAlpha(int c, boolean alpha) {
		int out = (alpha ? 0xFF000000 : 0) |   // alpha
	    	     (c >> 16) & 0x000000FF |
	    	      c &        0x0000FF00 |
	    	     (c << 16) & 0x00FF0000;
	    return out;
	}
	/**
	 * An Integer item is not a Long, so it leaves 0 in its slot like any other non-Long item.
	 */
	public static long[] toLongArray(ArrayList list) {
		int count = list.size();
	    long[] out = new long[count];
	    for (int i = 0; i < count; i++) {
	    	Object item = list.get(i);
	    	if (item instanceof Long) {
	    		out[i] = (Long)item;
	    	}
	    }
	    return out;
	}
	
	public static Object[] toArray(ArrayList list, Class cls) {
		// The zero-length array only carries the element type, so ArrayList allocates a cls[] of
		// the right size; an element that is not a cls makes toArray throw ArrayStoreException.
		return list.toArray((Object[]) Array.newInstance(cls, 0));
	}

	public static byte[] gbkBytes(String value) {
		if (value == null) {
	        return null;
	    }
	    try {
	        return value.getBytes("GBK");
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public static byte[] utf8Bytes(String value) {
		if (value == null) {
	        return null;
	    }
	    try {
	        return value.getBytes(StandardCharsets.UTF_8);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Returns the index of the first zero byte, or the length when there is none; a null array
	 * throws.
	 */
	public static int indexOfNull(byte[] value) {
	    for (int i = 0; i < value.length; i++) {
	    	if (value[i] == 0) {
	    		return i;
	    	}
	    }
	    return value.length;
	}

	public static String bytesToString(byte[] value) {
		if (value != null) {
			int idx = indexOfNull(value);
			// Decodes C-style up to the first zero: {0x41, 0x42, 0, 0x43} gives "AB".
			return new String(value, 0, idx, StandardCharsets.UTF_8);
		}
		return "";
	}
	
	public static String rangeToString(byte[] value, int index, int length) {
		if (value != null) {
			// Unlike bytesToString, the whole range is decoded, including any zero bytes.
			return new String(value, index, length, StandardCharsets.UTF_8);
		}
		return "";
	}

	public static void addNonNull(ArrayList target, Object[] values) {
		int count = arrayLength(values);
	    for (int i = 0; i < count; i++) {
	    	Object item = values[i];
	    	if (item != null) {
	    		target.add(item);
	    	}
	    }
	}
	
	/**
	 * Encodes as JPEG at quality 70.
	 */
	public static byte[] bitmapToJpeg(Bitmap image) {
		if (image == null) {
	        return null;
	    }
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.JPEG, 70, os);
	    return os.toByteArray();
	}
	
	static Bitmap decodeBitmap(byte[] data, boolean[] outGroup) {
		if (data == null) {
			return null;
		}
		// 加载大图片时，内存不足
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			// The flag is only ever set to true, so the caller must start it as false; it tells an
			// out-of-memory failure apart from data BitmapFactory could not decode, which also
			// returns null.
			if (outGroup != null && outGroup.length > 0) {
				outGroup[0] = true;
			}
			return null;
		}
	}
	
	static Bitmap decodeBitmapRgb565(byte[] data, boolean[] outGroup) {
		if (data == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel instead of four and keeps no alpha, which lowers
			// the memory a large image needs.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (OutOfMemoryError e) {
			if (outGroup != null && outGroup.length > 0) {
				outGroup[0] = true;
			}
			return null;
		}
	}

    public static String copyUriToCache(Context context, Uri uri) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        final String cacheDirectory = oFun.getAppPath((Activity)context, "/omap/atmp");
        return oFun.copyUriToPath(context, uri, cacheDirectory);
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            context = AppUtils.mainActivity;
        }
        if (context == null) {
            return (int) dp;
        }
		DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
        // 16 dp at density 2.625 is 42.0, and adding 0.5 before truncating rounds to the nearest
        // pixel.
        float px = dp * displayMetric.density;
        return (int)(px + 0.5f);	
    }

	public static Uri getFileUri(Context ctx, File file, boolean forSystem) {
		if (file == null) {
			return null;
		}
		if (forSystem) {
			return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
		} else {
	        return Uri.fromFile(file);
		}
	}
	
	public static boolean booleanOrDefault(Boolean value, boolean defaultValue) {
		return value != null ? value : defaultValue;
	}
	/**
	 * Null comes back for any null argument, a missing key, or a stored value of another type.
	 */
	public static <T> T getSerializable(Bundle bundle, String key, Class<T> cls) {
		if (bundle == null || key == null || cls == null) {
			return null;
		}
	    Serializable obj = bundle.getSerializable(key);
	    if (obj == null) {
	    	return null;
	    }
	    return castObject(obj, cls);
	}
	public static int byteLength(byte[] data) {
		return data != null ? data.length : 0;
	}
	public static int intOrDefault(Integer value, int defaultValue) {
		return value != null ? value : defaultValue;
	}
	public static Object getOrNull(ArrayList list, int index) {
		if (list == null) {
			return null;
		}
		int count = list.size();
		if (index < 0 || index >= count) {
			return null;
		}
		return list.get(index);
	}
	public static int arrayLength(Object[] values) {
        return values != null ? values.length : 0;
    }
	public static long longOrDefault(Long value, long defaultValue) {
        return value != null ? value : defaultValue;
    }

	// The names that screens give the conversions above.
	public static byte[] toBytes(String value) { return utf8Bytes(value); }
	public static byte[] stringToBytes(String value) { return utf8Bytes(value); }
	public static byte[] strToBytes(String value) { return utf8Bytes(value); }
	public static byte[] toUtf8Bytes(String value) { return utf8Bytes(value); }
	/**
	 * Returns the same bytes as utf8Bytes; no terminating zero byte is appended.
	 */
	public static byte[] utf8z(String value) { return utf8Bytes(value); }
	public static String toStr(byte[] value) { return bytesToString(value); }
	public static String bytesToStr(byte[] value) { return bytesToString(value); }
	public static String utf8String(byte[] value) { return bytesToString(value); }
	public static String bytesToText(byte[] value) { return bytesToString(value); }
	public static String asText(byte[] value) { return bytesToString(value); }
	public static String toText(byte[] value) { return bytesToString(value); }
	public static int textLength(byte[] data) { return byteLength(data); }
	public static int lengthOf(Object[] values) { return arrayLength(values); }
	public static <T> T castTo(Object obj, Class<T> cls) { return castObject(obj, cls); }
	public static <T> T castAs(Object obj, Class<T> cls) { return castObject(obj, cls); }
	public static <T> T castOrNull(Object obj, Class<T> cls) { return castObject(obj, cls); }
	public static <T> T getObject(Object obj, Class<T> cls) { return castObject(obj, cls); }
	public static <T> T safeCast(Object obj, Class<T> cls) { return castObject(obj, cls); }
	/**
	 * This overload checks each element and returns null on a mismatch, whereas listToArray uses
	 * the ArrayList overload, which throws on a mismatch instead.
	 */
	public static Object[] toArray(Object[] list, Class cls) { return castArray(list, cls); }
	public static Object[] listToArray(ArrayList list, Class cls) { return toArray(list, cls); }
	public static <T> T getBundleObject(Bundle bundle, String key, Class<T> cls) { return getSerializable(bundle, key, cls); }
	public static int convertColor(int c, boolean alpha) { return withAlpha(c, alpha); }
	public static int fixColorAlpha(int c, boolean alpha) { return withAlpha(c, alpha); }
	public static int convertFormat(int color, int index, boolean bNoObjMapType) {
		return MapFunctions.composeColorValue(color, index, bNoObjMapType);
	}
}
