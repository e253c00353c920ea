package com.aldador.aldadorMap;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission checks under the names screens use. Each answers PackageManager.PERMISSION_GRANTED
 * (0) when the app holds the permission; PermissionChecker also reports a permission that app
 * ops deny as not granted.
 */
public abstract class PermissionUtil {
	public static int checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}

	public static abstract class Checker {
		public static int checkSelfPermission(Context context, String permission) {
			return ContextCompat.checkSelfPermission(context, permission);
		}
	}

	public static abstract class PermissionChecker {
		public static int checkSelfPermission(Context context, String permission) {
			return androidx.core.content.PermissionChecker.checkSelfPermission(context, permission);
		}
	}
}
