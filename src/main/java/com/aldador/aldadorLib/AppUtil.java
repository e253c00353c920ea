/*
 * Static helpers with no shared state that can be called in any order. They cover density and
 * distance math, a TLS context that trusts one PEM certificate, keyboard and input-mode control,
 * and image rotation. They also cover string, file, copy and byte utilities, and queries about the
 * build, packages, threads, network and signing certificates. Several catch exceptions and report
 * failure as false or null.
 */
package com.aldador.aldadorLib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.aldador.aldadorMap.oFun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class AppUtil {
	public static void setBitmapDensity(Context context, Bitmap bitmap) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		bitmap.setDensity(dm.densityDpi);
	}

	/**
	 * Converts dp to whole pixels with the display density, adding 0.5 so positive results round
	 * to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5. Without a context the dp value is only
	 * truncated, so 3.7 gives 3.
	 */
	public static int dpToPx(Context context, float dp) {
		int ret = (int) dp;
		if (context == null) {
			return ret;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static BitmapDrawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		// The target density is set to the bitmap's own, so the drawable's size follows the
		// bitmap's recorded density rather than a default one.
		BitmapDrawable bmpDrw = new BitmapDrawable(bitmap);
		bmpDrw.setTargetDensity(bitmap.getDensity());
		return bmpDrw;
	}

	public static double pointsDistance(PointF pt1, PointF pt2) {
		return pointDistance(pt1.x, pt1.y, pt2.x, pt2.y);
	}

	public static double pointDistance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Builds a TLS context that trusts the one certificate given as PEM text. The armour lines and
	 * newlines are stripped, and the rest is Base64-decoded and parsed as X.509. The certificate
	 * is then stored under the alias "trust" in an empty in-memory PKCS12 store. That store holds
	 * no private key, so the key managers offer no client certificate. Any failure, a null
	 * argument included, is printed and yields null.
	 */
	public static SSLContext createSslContext(String sCrt) {
		SSLContext tls = null;
		try {
			tls = SSLContext.getInstance("TLS");

			String sKey = sCrt.replaceAll("-----(BEGIN|END) CERTIFICATE-----", "");
			sKey = sKey.replaceAll("\n", "");
			byte[] rgbKey = Base64.decode(sKey.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
			final ByteArrayInputStream bais = new ByteArrayInputStream(rgbKey);
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ca = cf.generateCertificate(bais);

			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", ca);

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, null);

			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);

			tls.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
					new SecureRandom());
		} catch (Exception e) {
			tls = null;
			e.printStackTrace();
		}
		return tls;
	}



	public static boolean startsWithIgnoreCase(String line, String key) {
		line = line.toLowerCase();
		key = key.toLowerCase();
		return line.startsWith(key);
	}

	/**
	 * Sets the soft-input state to always hidden so the keyboard does not open on its own when the
	 * screen gains focus; the call replaces the whole previous mode value.
	 */
	public static void setAdjustResize(Activity activity) {
		//避免键盘自动弹出
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	// Other names the edit screens use for setAdjustResize, at the end of their setup.
	public static void applyActivityStyle(Activity activity) {
		setAdjustResize(activity);
	}

	public static void onActivityCreated(Activity activity) {
		setAdjustResize(activity);
	}

	public static void setupActivity(Activity activity) {
		setAdjustResize(activity);
	}

	/**
	 * Hides the keyboard of the activity's focused view, if any.
	 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			hideSoftInput(activity, view);
		}
	}

	/**
	 * Hiding goes through the window token of the given view, so any view attached to that window
	 * works; without an input method service nothing happens.
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘back
	}

	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		imm.showSoftInput(view, 0);
	}

	/**
	 * Rotates the view's bitmap by fDegree about the bitmap's centre through an image matrix. With
	 * bBoundFit, if the smaller view side is below the image's intrinsic width, the image is
	 * scaled to that side and centred. For example, a 300 x 500 view with a 600 px wide image
	 * gives scale 0.5 and offsets 0 and 100. Returns false without touching the view when there is
	 * no view or drawable, or when a view side is still 0.
	 */
	public static boolean rotateAndFitImage(ImageView imgView, float fDegree, boolean bBoundFit) {
		if (imgView == null) {
			return false;
		}

		BitmapDrawable drawable = (BitmapDrawable) imgView.getDrawable();
		if (drawable == null) {
			return false;
		}

		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();

		Matrix matrix = new Matrix();
		matrix.setRotate(fDegree, imageWidth / 2, imageHeight / 2);

		int width = imgView.getWidth();
		int height = imgView.getHeight();
		int size = Math.min(width, height);
		if (bBoundFit && size > 0) {
			if (size < imageWidth) {
				float fScale = size / imageWidth; //缩小到要能装下
				// postScale and postTranslate act after the rotation, so scaling is about the view
				// origin and the offset then centres a square of the smaller side.
				matrix.postScale(fScale, fScale);
				float off_x = (width - size) / 2.0f;
				float off_y = (height - size) / 2.0f;
				matrix.postTranslate(off_x, off_y);
			}
		}

		if (size == 0) {
			return false;
		}

		imgView.setImageMatrix(matrix);
		imgView.setScaleType(ImageView.ScaleType.MATRIX);
		imgView.invalidate();
		return true;
	}

	/**
	 * Null, empty and one-character strings count as all the same; otherwise every character is
	 * compared with the first.
	 */
	public static boolean allSameChars(String s) {
		if (s == null) {
			return true;
		}
		int iLen = s.length();
		if (iLen <= 1) {
			return true;
		}

		char c = s.charAt(0);
		for (int i = 1; i < iLen; ++i) {
			char cSub = s.charAt(i);
			if (c != cSub) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Directories are handed to oFun.deleteDirectory; a path that does not exist counts as
	 * deleted.
	 */
	public static boolean deleteRecursively(String sPath) {
		if (sPath == null) {
			return false;
		}
		File file = new File(sPath);
		if (file.isDirectory()) {
			return oFun.deleteDirectory(file);
		}

		if (!file.exists()) {
			return true;
		}
		return file.delete();
	}

	/**
	 * A directory path gives false, and a missing path counts as success.
	 */
	public static boolean deleteFileOnly(String sPath) {
		if (sPath == null) {
			return false;
		}
		File file = new File(sPath);
		if (file.isDirectory()) { //不处理文件夹
			return false;
		}

		if (!file.exists()) {
			return true;
		}
		return file.delete();
	}

	/**
	 * String.split drops trailing empty pieces, so "a\nb\n" counts 2 while "" counts 1.
	 */
	public static int countLines(String s) {
		String[] lines = s.split("\n");
		return lines.length;
	}

	/**
	 * Finds the first index in s whose character occurs in sChars, or -1: "a=b;c" with ";=" gives
	 * 1.
	 */
	public static int indexOfAnyChar(String s, String sChars) {
		int iLen = s.length();
		for (int i = 0; i < iLen; ++i) {
			char c = s.charAt(i);
			if (sChars.indexOf(c) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null instead of throwing, for instance when some object in the graph is not
	 * Serializable.
	 */
	public static Object deepCopy(Serializable oSrc) { //深度复制
		try {
			return cloneViaSerialization(oSrc);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the whole object graph to an in-memory byte array and reads it back, so every
	 * reachable object must be serializable; failures propagate as IOException or
	 * ClassNotFoundException.
	 */
	public static Object cloneViaSerialization(Serializable oSrc) throws IOException, ClassNotFoundException {
		Object oRet = null;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		out = new ObjectOutputStream(byteArrayOutputStream);
		out.writeObject(oSrc);

		byte[] rgbData = byteArrayOutputStream.toByteArray();

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rgbData);

		ObjectInputStream in = null;
		in = new ObjectInputStream(byteArrayInputStream);
		oRet = in.readObject();
		return oRet;
	}

	/**
	 * FLAG_DEBUGGABLE comes from the manifest's debuggable setting; a null context or any error
	 * gives false.
	 */
	public static boolean isDebugBuild(Context context) {
		if (context == null) {
			return false;
		}
		try {
			int iFlag = context.getApplicationInfo().flags;
			if ((iFlag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isDebuggable(Context context) {
		return isDebugBuild(context);
	}

	/**
	 * Any lookup failure, an unknown package name included, is taken as not installed.
	 */
	public static boolean isPackageInstalled(Context context, String sPackName) {
		PackageManager pkManger = context.getPackageManager();
		try {
			pkManger.getPackageInfo(sPackName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isOnMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	public static boolean isDebuggerConnected() {//是否开启了调试器
		return Debug.isDebuggerConnected();
	}

	/**
	 * Returns the kernel thread id from android.os.Process, not the Java Thread id.
	 */
	public static int getThreadId() {
		return android.os.Process.myTid();
	}

	/**
	 * True exactly when both values are nonzero with the same sign, since |a+b|^2 - |a-b|^2 = 4ab.
	 * For example, 3 and 5 give 8 > 2, true; 3 and -5 give 2 > 8, false; a zero argument makes
	 * both sides equal, false.
	 */
	public static boolean bEqualNumberPositive(double f1, double f2) {
		return (Math.abs(f1 + f2) > Math.abs(f1 - f2));
	}

	public static boolean absSumExceedsDiff(double f1, double f2) {
		return bEqualNumberPositive(f1, f2);
	}

	/**
	 * type is a ConnectivityManager network type; no service, or no info for that type, reports
	 * not connected.
	 */
	public static boolean isNetworkConnected(Context context, int type) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return false;
		}
		NetworkInfo ni = connMgr.getNetworkInfo(type);
		if (ni == null) {
			return false;
		}

		return ni.isConnected();
	}

	/**
	 * Parses each signature of the app's own package as X.509 and compares its serial number with
	 * lSerial; a null context or any failure gives false.
	 */
	public static boolean hasSignatureWithSerial(Context context, long lSerial) {
		if (context == null) {
			return false;
		}
		try {
			BigInteger serial = BigInteger.valueOf(lSerial);
			Signature[] rgSign = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			for (Signature s : rgSign) {
				X509Certificate generateCertificate = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(s.toByteArray()));
				LangUtil.discard(generateCertificate);
				if (generateCertificate.getSerialNumber().equals(serial)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Copies the first iNewLen bytes into a new array; a longer length is capped at the source
	 * length, so the array never grows.
	 */
	public static byte[] truncateBytes(byte[] rgbSrc, int iNewLen) { //只用于截止
		if (rgbSrc == null) {
			return null;
		}
		if (iNewLen > rgbSrc.length) {
			iNewLen = rgbSrc.length;
		}
		byte[] rgbRet = new byte[iNewLen];
		System.arraycopy(rgbSrc, 0, rgbRet, 0, iNewLen);
		return rgbRet;
	}

	/**
	 * Math.random lies in [0, 1), so scaling by iMax and truncating gives 0 to iMax - 1 for
	 * positive iMax, and 0 when iMax is 0.
	 */
	public static int randomBelow(int iMax) { //随机数 [0,iMax)
		long lRand = (long) (Math.random() * iMax);
		return (int) lRand;
	}
}
