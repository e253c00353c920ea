package com.aldador.aldadorMap;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import com.aldador.aldadorLib.LangUtil;

/**
 * Opens an exported attachment file in another app. As media the file goes out with the MIME type
 * of its extension, so the system offers the viewers of that type; otherwise it goes out as any
 * file and the user picks the app.
 */
public class FileOpener {
	/** Request code of the viewer; its result is not used. */
	static final int REQUEST_OPEN = 22021;

	public static class MimeTypes {
		/**
		 * The MIME type of a file extension (without the dot, any case); any type when the
		 * system knows none.
		 */
		public static String getMimeType(String ext) {
			String mime = null;
			if (ext != null && !ext.isEmpty())
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
			return mime != null ? mime : "*/*";
		}
	}

	public static void openFile(Activity activity, String path, String ext) {
		open(activity, path, ext, true);
	}

	/** As media a video plays in the app's own player; anything else goes out as open() sends it. */
	public static void openFileInApp(Activity activity, String path, String ext, boolean asMedia) {
		if (activity != null && path != null && asMedia && oFun.isVideoFileExt(ext)) {
			android.os.Bundle extras = new android.os.Bundle();
			extras.putString("strPath", path);
			UiHelper.startActivityWithExtras(activity, VideoPlayActivity.class, extras);
			return;
		}
		open(activity, path, ext, asMedia);
	}

	public static void open(Activity activity, String path, String ext, boolean asMedia) {
		if (activity == null || path == null)
			return;
		String mime = asMedia ? MimeTypes.getMimeType(ext) : "*/*";
		if (!UiHelper.openFileWithIntent(activity, REQUEST_OPEN, path, mime)) {
			oFun.showMessage(activity, LangUtil.fillPlaceholders(
					LangUtil.translate("无法预览[%1]文件, 系统缺少可查看该类型文件的应用"), ext));
		}
	}
}
