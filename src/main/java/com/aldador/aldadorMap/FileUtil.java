package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * File and image helpers under the names the chat and main screens use; each calls the helper
 * of ActivityHolder or MapFunctions that does the work.
 */
public abstract class FileUtil {
	public static void copyPath(String src, String dst) {
		ActivityHolder.copyFileOrDir(src, dst);
	}

	public static void deletePath(String src, boolean root) {
		ActivityHolder.deleteFileOrDir(src, root);
	}

	public static void deleteFile(String path) {
		MapFunctions.deleteFileIfExists(path);
	}

	/**
	 * The preview image of a friend message's picture at the given position, or null.
	 */
	public static Bitmap loadMsgBitmap(Context context, long idMsg, int index) {
		return MapFunctions.getFndMsgPreviewBitmap(context, idMsg, index);
	}

	public static Bitmap loadResBitmap(Context context, int resId) {
		return MapFunctions.decodeResourceOrNull(context, resId);
	}

	/**
	 * A plain light grey image of the given size (at least 1x1) that stands where a picture is
	 * not loaded yet.
	 */
	public static Bitmap placeholderBitmap(Context context, int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.LTGRAY);
		return bmp;
	}
}
