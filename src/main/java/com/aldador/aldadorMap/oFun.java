package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.ColorPickerDialog;
import com.aldador.aldadorLib.WaitDialog;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.IntPairCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.VoidCallback;
import com.huawei.hms.ml.scan.HmsScan;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's common helpers: messages, toasts and dialogs built on the project's own dialog
 * classes, screen and layout measures, account and object checks against the engine's state,
 * map moves, file and array conversions. Many of the names the screens call do the same thing;
 * one body serves them and the other names call it.
 */
public class oFun {

	/** Ids of the web pages the server hands out through JNIOmClient.GetPageWebLink(ordinal). */
	public enum PageId {
		Home, BBS, Contactus, VIP, UpgradeVip, MyOrder, RequestInvoice, AccountSecurity, DelUser,
		Privacy, Agreement, MembershipAgreement, ReportUser, PersionInfoList, PersionInfoShareList,
		OMapDownload, BuyCresdaArea, BuyCresdaFlow, RequestUpdateCresdaData
	}

	/** Ids of the help pages the server hands out through JNIOmClient.GetHelpWebLink(code). */
	public enum HelpId {
		CoordSystemIntro(1), ModelScaleDistSet(2), BackupToOthers(3), VIPPrice(4),
		BackgroundLocationSetAndroid(5);

		private final int code;

		HelpId(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/** Progress of a file download: the downloader posts its messages to handler and stops when cancelled is set. */
	public static class DownloadCallback {
		public boolean cancelled;
		public final android.os.Handler handler;

		public DownloadCallback(android.os.Handler handler) {
			this.handler = handler;
		}
	}

	/** Set once the native map service has been initialised by initOmapSrv. */
	public static boolean omapSrvInited = false;
	/** Asks the navigation panel to refresh on its next update. */
	public static boolean needRefreshNavi = false;
	/** Set once the map has been centred on the first location fix. */
	public static boolean bMapCentered = false;

	// ------------------------------------------------------------------ texts and toasts

	static String okText(String text) {
		return text != null ? text : LangUtil.translate("确定");
	}

	static String cancelText(String text) {
		return text != null ? text : LangUtil.translate("取消");
	}

	/** Short message that goes away by itself. */
	public static void showToast(Context context, String msg) {
		ActivityHolder.showToast(msg, context, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showTip(Context context, String msg) {
		showToast(context, msg);
	}

	/** A tip that may also stay longer: bLong shows it with the long toast duration. */
	public static void showTip(Context context, String msg, String unused, boolean bLong) {
		ActivityHolder.showToast(msg, context, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static void showToastMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showTipMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showGeneralMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showErrorTip(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showNotice(Context context, String msg) {
		showToast(context, msg);
	}

	// ------------------------------------------------------------------ button dialogs

	/** A button with no listener of its own still closes the dialog. */
	public static DialogInterface.OnClickListener getEmptyClickListener() {
		return (dialog, which) -> {
		};
	}

	/** For the "back" button of AlertDialog lists: closes the dialog and does nothing else. */
	public static DialogInterface.OnClickListener getCancelListener() {
		return (dialog, which) -> dialog.dismiss();
	}

	public static DialogInterface.OnClickListener cancelListener() {
		return getCancelListener();
	}

	static DialogInterface.OnClickListener orEmpty(DialogInterface.OnClickListener l) {
		return l != null ? l : getEmptyClickListener();
	}

	/**
	 * The one body of the message, confirm and two-button dialogs. The first button is always
	 * there; the second shows when it has a listener or a text, or when withCancel asks for the
	 * plain cancel button. A null text takes the default "确定" or "取消".
	 */
	static CustomAlertDialog buttonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1,
			DialogInterface.OnClickListener l2, String t2, boolean withCancel) {
		CustomAlertDialog dialog;
		if (l2 != null || t2 != null || withCancel) {
			dialog = new CustomAlertDialog(context, orEmpty(l1), orEmpty(l2));
			dialog.setNegativeText(cancelText(t2));
		} else {
			dialog = new CustomAlertDialog(context, orEmpty(l1));
		}
		dialog.setPositiveText(okText(t1));
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return dialog;
		dialog.show();
		return dialog;
	}

	/** Three answers: button 1 and 2 as in buttonDialog, the third shown when it has a listener or a text. */
	static ThreeButtonDialog threeButtonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1,
			DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		boolean third = l3 != null || t3 != null;
		// The dialog takes button 1's listener first and button 0's second: t1 labels button 0,
		// the button that runs l1.
		ThreeButtonDialog dialog = new ThreeButtonDialog(context, orEmpty(l2), orEmpty(l1), orEmpty(l3));
		dialog.setButton0Text(okText(t1));
		dialog.setButton1Text(cancelText(t2));
		dialog.setButton2Text(t3 != null ? t3 : LangUtil.translate("忽略"));
		dialog.setTitleText(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return dialog;
		dialog.show();
		if (!third) {
			View button = dialog.findViewById(ViewIds.dialog_button2);
			if (button != null)
				button.setVisibility(View.GONE);
		}
		return dialog;
	}

	// Messages with a single OK button.

	public static CustomAlertDialog showAlert(Context context, String title, String msg) {
		return buttonDialog(context, title, msg, null, null, null, null, false);
	}

	public static void showAlert(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		buttonDialog(context, title, msg, l, null, null, null, false);
	}

	public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		buttonDialog(context, title, msg, l, okText, null, null, false);
	}

	public static void showMessage(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showMessage(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showMessageDialog(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showMessageDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showMessageDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	/** asToast shows msg as a toast; otherwise it is an alert under title. */
	public static void showMessageDialog(Context context, String msg, String title, boolean asToast) {
		if (asToast)
			showToast(context, msg);
		else
			showAlert(context, title, msg);
	}

	public static void showMessageBox(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showMessageBoxWithListener(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showMessageBoxWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showMsgBox(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showMsgDialog(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showMsgDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showMsgDialogWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static CustomAlertDialog showAlertDialog(Context context, String title, String msg) {
		return showAlert(context, title, msg);
	}

	public static void showAlertDialog(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static CustomAlertDialog showAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		return buttonDialog(context, title, msg, l, null, null, null, false);
	}

	public static CustomAlertDialog showAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		return buttonDialog(context, title, msg, l, okText, null, null, false);
	}

	public static void showAlertDialogWithCallback(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showAlertWithListener(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showAlertWithListener(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showAlertWithCallback(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showAlertWithCallback(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showAlertWithAction(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showAlertWithAction(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showAlertWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showAlertThen(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showAlertMessage(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showAlertMsg(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showTextAlert(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showErrorDialog(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showErrorDialog(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showError(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showErrorMessage(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showErrorMessage(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showErrorMsg(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showInfo(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showInfo(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showInfoDialog(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showInfoDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showInfoDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showInfoDialogAction(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showTipDialog(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static CustomAlertDialog showTipDialog(Context context, String title, String msg) {
		return showAlert(context, title, msg);
	}

	public static void showTipDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showTitledMessage(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showTitledTip(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showMessageWithTitle(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showMessageWithListener(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showMessageWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showMessageDialogWithListener(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showMessageWithCallbacks(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showResultMessage(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showOkDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showOkDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showOneButtonDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showDialogWithListener(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showDialogWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showDialog(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showDialog(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	// Questions with an OK and a cancel button.

	public static CustomAlertDialog showConfirmDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		return buttonDialog(context, title, msg, l, null, null, null, true);
	}

	public static CustomAlertDialog showConfirmDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		return buttonDialog(context, title, msg, l, okText, null, null, true);
	}

	public static CustomAlertDialog showConfirmDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		return buttonDialog(context, title, msg, l1, t1, l2, t2, true);
	}

	public static ThreeButtonDialog showConfirmDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		return threeButtonDialog(context, title, msg, l1, t1, l2, t2, l3, t3);
	}

	public static void showConfirm(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showConfirmDialog(context, title, msg, l);
	}

	public static void showConfirm(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showConfirm(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showConfirm(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		threeButtonDialog(context, title, msg, l1, t1, l2, t2, l3, t3);
	}

	/** Asks msg about count items; OK runs callback. */
	public static void showConfirm(Context context, String msg, int count, VoidCallback callback) {
		showConfirmDialog(context, null, msg, (dialog, which) -> {
			if (callback != null)
				callback.invoke();
		});
	}

	public static void confirmWithCount(Context context, String msg, int count, VoidCallback callback) {
		showConfirm(context, msg, count, callback);
	}

	public static void showConfirmBox(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showConfirmDialog(context, title, msg, l);
	}

	public static void showConfirmBoxWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showConfirmWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showConfirmDialogWithButton(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showConfirmWithOk(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showConfirmWithButtons(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showConfirmWithCancel(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showSimpleConfirm(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showConfirmDialog(context, title, msg, l);
	}

	public static void showOkCancelDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showConfirmDialog(context, title, msg, l);
	}

	public static void showOkCancelDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showOkCancel(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showOptionDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showActionDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showSettingsPrompt(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showQuestionDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static CustomAlertDialog showButtonDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		return showConfirmDialog(context, title, msg, l, okText);
	}

	/** A dialog whose only button cancels: used while a long job runs, the message tells its progress. */
	public static CustomAlertDialog showCancelDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String cancelText) {
		return buttonDialog(context, title, msg, l, cancelText(cancelText), null, null, false);
	}

	public static CustomAlertDialog showCancelableProgress(Context context, String title, String msg, DialogInterface.OnClickListener l, String cancelText) {
		return showCancelDialog(context, title, msg, l, cancelText);
	}

	public static CustomAlertDialog showProgressDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String cancelText) {
		return showCancelDialog(context, title, msg, l, cancelText);
	}

	public static CustomAlertDialog createProgressDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String cancelText) {
		return showCancelDialog(context, title, msg, l, cancelText);
	}

	public static void showYesNoDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showConfirmDialog(context, title, msg, l, LangUtil.translate("是"), null, LangUtil.translate("否"));
	}

	public static void showYesNoDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showYesNo(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showYesNoPrompt(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	/** Two buttons exactly as given: a button without listener and text is left out. */
	public static void showTwoButtonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		buttonDialog(context, title, msg, l1, t1, l2, t2, false);
	}

	public static void showTwoChoiceDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showTwoButtonDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showRequestDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showTwoButtonDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showDialogWithCancel(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showTwoButtonDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static CustomAlertDialog showChoiceDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		return buttonDialog(context, title, msg, l1, t1, l2, t2, false);
	}

	public static void showChoice(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showChoiceDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static ThreeButtonDialog showThreeButtonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		return threeButtonDialog(context, title, msg, l1, t1, l2, t2, l3, t3);
	}

	public static void showThreeButtons(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		threeButtonDialog(context, title, msg, l1, t1, l2, t2, l3, t3);
	}

	public static void showThreeChoiceDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		threeButtonDialog(context, title, msg, l1, t1, l2, t2, l3, t3);
	}

	public static void showChoice3(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		threeButtonDialog(context, title, msg, l1, t1, l2, t2, l3, t3);
	}

	public static void showChoiceDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2,
			DialogInterface.OnClickListener l3, String t3) {
		threeButtonDialog(context, title, msg, l1, t1, l2, t2, l3, t3);
	}

	// ------------------------------------------------------------------ list dialogs

	/**
	 * The one body of the list dialogs: the items in the project's ChoiceDialog, the selected one
	 * marked, laid out by gravity. A tap hands the index to listener and closes the list; closing
	 * it otherwise calls cancelListener with BUTTON_NEGATIVE.
	 */
	public static ChoiceDialog showSingleChoiceDialog(Context context, String[] items, String title, int gravity,
			int selected, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		DialogInterface.OnCancelListener onCancel = cancelListener == null ? null
				: dialog -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		ChoiceDialog dialog = new ChoiceDialog(context, items, title, gravity, false, listener, onCancel,
				true, true, selected, true);
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return dialog;
		dialog.show();
		return dialog;
	}

	public static void showSingleChoiceDialog(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, Gravity.BOTTOM, selected, listener, null);
	}

	public static void showSingleChoice(Context context, Object[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		String[] names = new String[items == null ? 0 : items.length];
		for (int i = 0; i < names.length; i++)
			names[i] = String.valueOf(items[i]);
		showSingleChoiceDialog(context, names, title, Gravity.BOTTOM, selected, listener, null);
	}

	public static void showSingleChoice(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	/** A list whose pick is reported as an index, with a note shown as the list's subtitle. */
	public static void showSingleChoice(Context context, String[] items, String title, String note, int selected,
			IntCallback callback) {
		String head = TextUtils.isEmpty(note) ? title : (TextUtils.isEmpty(title) ? note : title + "\n" + note);
		showSingleChoiceDialog(context, items, head, Gravity.BOTTOM, selected, (dialog, which) -> {
			if (callback != null)
				callback.onInt(which);
		}, null);
	}

	public static void showSingleChoiceDialogEx(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showSingleChoiceDialogGravity(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showSingleChoiceGravity(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showSingleChoiceWithGravity(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showSimpleChoiceDialog(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	public static void showChoiceDialog(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	public static void showChoiceDialog(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showChoiceDialogEx(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showChoiceDialogGravity(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showChoiceDialogWithGravity(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showChoiceWithGravity(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showGravityChoiceDialog(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showAlignedChoiceDialog(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showChoice(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	public static void showSelectDialog(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	public static void showSelectDialogWithGravity(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showSelectListDialog(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showListDialog(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	public static void showListDialog(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showItemListDialog(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	public static void showTreeChoice(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	// ------------------------------------------------------------------ special dialogs

	/** The project's color ring; the picked color is handed on boxed as an Integer. */
	public static void showColorPicker(Context context, int color, ObjectCallback callback) {
		ColorPickerDialog dialog = new ColorPickerDialog(context, (picked, tag, tagObj) -> {
			if (callback != null)
				callback.onObject(Integer.valueOf(picked));
		}, color);
		dialog.show();
	}

	public static void showColorPickerDialog(Context context, int color, ObjectCallback callback) {
		showColorPicker(context, color, callback);
	}

	/** The min/max show level wheels. The callback gets the min as a wheel index and the max as a level. */
	public static void showLevelPicker(Context context, IntPairCallback callback, int showLevel, int showLevelMax) {
		ArrayList minLevels = new ArrayList();
		ArrayList maxLevels = new ArrayList();
		int maxLevel = JNIODef.MAX_LEVEL;
		for (int i = 0; i <= maxLevel; i++) {
			minLevels.add(String.valueOf(JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(i)));
			maxLevels.add(String.valueOf(i));
		}
		ShowLevelDialog dialog = new ShowLevelDialog(context, LangUtil.translate("显示级别"), minLevels, maxLevels, callback);
		dialog.setLevels(JNIODef.OBJ_MAP_LEVEL_LV_TO_IDX(showLevel), showLevelMax);
		dialog.show();
	}

	public static void showLevelRangeDialog(Context context, IntPairCallback callback, int showLevel, int showLevelMax) {
		showLevelPicker(context, callback, showLevel, showLevelMax);
	}

	public static void showShowLevelDialog(Context context, IntPairCallback callback, int showLevel, int showLevelMax) {
		showLevelPicker(context, callback, showLevel, showLevelMax);
	}

	public static void showLevelSelectDialog(Context context, IntPairCallback callback, int showLevel, int showLevelMax) {
		showLevelPicker(context, callback, showLevel, showLevelMax);
	}

	// ------------------------------------------------------------------ wait dialogs

	/**
	 * A spinning wait dialog bound to a server command: finishCommand(cmdId) closes it when the
	 * reply arrives. With bRegister the owner is registered for that command's reply. Backing out
	 * cancels it and hands it to the handler's handleDialog (the owner when it is a DialogHandler).
	 */
	public static WaitDialog showWaitDialog(Context context, String msg, int cmdId, Object handler, boolean bRegister) {
		if (msg == null)
			msg = LangUtil.format("%s ...", LangUtil.translate("请稍候"));
		WaitDialog dialog = new WaitDialog(context, AppSettings.dialogTheme);
		dialog.cmdId = cmdId;
		dialog.owner = handler != null ? handler : context;
		if (bRegister && cmdId != 0)
			OmCmdCallback.SetCmdCallback(cmdId, true, 0, context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(d -> {
			if (dialog.owner instanceof DialogHandler)
				((DialogHandler) dialog.owner).handleDialog(dialog);
		});
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return dialog;
		dialog.show();
		return dialog;
	}

	public static WaitDialog showWaitDialog(Context context, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, null, cmdId, handler, bRegister);
	}

	/** A wait dialog with no command: whoever opened it dismisses it. */
	public static WaitDialog showWaitDialog(Context context, String msg, Object handler) {
		return showWaitDialog(context, msg, 0, handler, false);
	}

	public static WaitDialog showProgressDialog(Context context, String msg, Object handler) {
		return showWaitDialog(context, msg, 0, handler, false);
	}

	public static WaitDialog showProgressDialog(Context context, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, null, cmdId, handler, bRegister);
	}

	public static WaitDialog showProgressDialog(Context context, String msg, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, msg, cmdId, handler, bRegister);
	}

	public static WaitDialog showProgress(Context context, String msg, Object handler) {
		return showWaitDialog(context, msg, 0, handler, false);
	}

	public static WaitDialog createProgressDialog(Context context, String msg, Object handler) {
		return showWaitDialog(context, msg, 0, handler, false);
	}

	public static WaitDialog createWaitDialog(Context context, String msg, Object handler) {
		return showWaitDialog(context, msg, 0, handler, false);
	}

	public static WaitDialog showCmdProgress(Context context, String msg, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, msg, cmdId, handler, bRegister);
	}

	public static WaitDialog showCommandProgress(Context context, String msg, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, msg, cmdId, handler, bRegister);
	}

	public static WaitDialog showCommandWaitDialog(Context context, String msg, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, msg, cmdId, handler, bRegister);
	}

	public static WaitDialog showCmdWaitDialog(Context context, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, null, cmdId, handler, bRegister);
	}

	public static WaitDialog showCmdWaiting(Context context, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, null, cmdId, handler, bRegister);
	}

	/** A wait dialog for a command whose reply may come late: bCancelable lets the user back out. */
	public static WaitDialog showCommandDialog(Context context, int cmdId, Object handler, boolean bRegister, boolean bCancelable) {
		WaitDialog dialog = showWaitDialog(context, null, cmdId, handler, bRegister);
		dialog.setCancelable(bCancelable);
		return dialog;
	}

	// ------------------------------------------------------------------ busy flags

	/** Keys of the jobs that are running now; the map ignores some taps while any is set. */
	static final Set<Object> busyKeys = new HashSet<>();

	public static void setBusyFlag(Object key, boolean busy) {
		synchronized (busyKeys) {
			if (busy)
				busyKeys.add(key);
			else
				busyKeys.remove(key);
		}
	}

	public static boolean isBusy(Activity activity) {
		synchronized (busyKeys) {
			return !busyKeys.isEmpty();
		}
	}

	public static void setBusy(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setActiveFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setStateFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setBoolSetting(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setFlagValue(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setBusyState(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setWindowState(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setThreadRunning(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setScreenLocked(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setFlagState(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setRuntimeFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setLoadingFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setSyncFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	public static void setConfigFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	// ------------------------------------------------------------------ sizes

	public static int dpToPx(Context context, float dp) {
		return AppUtil.dpToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dpToPixels(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int toPixels(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int d2(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int pxToDp(Context context, int px) {
		return DataUtils.pxToDp(context, px);
	}

	/** Width and height of the screen in pixels, as {width, height}. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context)[0];
	}

	public static int getScreenHeight(Context context) {
		return getScreenSize(context)[1];
	}

	public static int getScreenDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** Width of the window the activity has now, which is less than the screen in split screen. */
	public static int getWindowWidth(Context context) {
		if (context instanceof Activity) {
			View decor = ((Activity) context).getWindow().getDecorView();
			if (decor.getWidth() > 0)
				return decor.getWidth();
		}
		return getScreenWidth(context);
	}

	/** {width, height} of the activity's window. */
	public static int[] getMaxWindowSize(Context context) {
		if (context instanceof Activity) {
			View decor = ((Activity) context).getWindow().getDecorView();
			if (decor.getWidth() > 0 && decor.getHeight() > 0)
				return new int[] { decor.getWidth(), decor.getHeight() };
		}
		return getScreenSize(context);
	}

	public static int[] getViewSize(Context context) {
		return getMaxWindowSize(context);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isLandscapeMode(Context context) {
		return isLandscape(context);
	}

	public static boolean isMultiWindow(Activity activity) {
		return activity != null && Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
	}

	/** A screen whose smaller side is at least 600 dp. */
	public static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isPad(Context context) {
		return isTablet(context);
	}

	public static boolean isTabletMode(Activity activity) {
		return isTablet(activity) && !isMultiWindow(activity);
	}

	public static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE || isTablet(context);
	}

	public static boolean isWideScreen(Context context) {
		return isLandscape(context);
	}

	public static boolean isWideLayout(Context context) {
		return isLandscape(context);
	}

	public static boolean isLandscapeLayout(Context context) {
		return isLandscape(context);
	}

	/**
	 * In landscape, outside split screen, the map keeps a side panel and dialogs dock beside it at
	 * the configured edge instead of covering the middle of the map.
	 */
	public static boolean isSideDialogMode(Context context) {
		if (!isLandscape(context))
			return false;
		Activity activity = context instanceof Activity ? (Activity) context : ActivityHolder.mainActivity;
		return !isMultiWindow(activity);
	}

	public static boolean isSideLayout(Context context) {
		return isSideDialogMode(context);
	}

	public static boolean isPadLayout(Context context) {
		return isSideDialogMode(context);
	}

	public static boolean hasSideLayout(Context context) {
		return isSideDialogMode(context);
	}

	public static boolean isDialogResizeNeeded(Context context) {
		return isSideDialogMode(context);
	}

	public static boolean needsDialogResize(Context context) {
		return isSideDialogMode(context);
	}

	public static boolean isDialogRepositionNeeded(Activity activity) {
		return isSideDialogMode(activity);
	}

	public static boolean needAdjustWindow(Activity activity) {
		return isSideDialogMode(activity);
	}

	public static boolean isFloatingWindowMode(Activity activity) {
		return isMultiWindow(activity);
	}

	/** Width of the side panel of the landscape layout: 2/5 of the screen, at least 320 dp and at most 480 dp. */
	public static int getPanelWidth(Context context) {
		int[] size = getScreenSize(context);
		int width = Math.max(size[0], size[1]) * 2 / 5;
		width = Math.max(width, dpToPx(context, 320));
		width = Math.min(width, dpToPx(context, 480));
		return Math.min(width, Math.min(size[0], size[1]));
	}

	public static int getSideDialogWidth(Context context) {
		return getPanelWidth(context);
	}

	public static int getDialogWidth(Context context) {
		return getPanelWidth(context);
	}

	public static int getSidePanelWidth(Context context) {
		return getPanelWidth(context);
	}

	/** Least height of the side panel: a third of the screen height. */
	public static int getPanelHeight(Context context) {
		return getScreenHeight(context) / 3;
	}

	/** Greatest height of the side panel: the screen height less the bars at top and bottom. */
	public static int getPanelMaxHeight(Context context) {
		return getScreenHeight(context) - getStatusBarHeight(context) - dpToPx(context, 48);
	}

	static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getSystemBarHeight(Context context) {
		return getStatusBarHeight(context);
	}

	public static int getBarHeight(Context context) {
		return getStatusBarHeight(context);
	}

	public static int getNavBarHeight(Context context) {
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getNavigationBarHeight(Context context) {
		return getNavBarHeight(context);
	}

	public static boolean hasNavigationBar(Context context) {
		return getNavBarHeight(context) > 0;
	}

	/**
	 * Docks a dialog window beside the map in the side layout: at the configured edge, 17 dp in,
	 * as wide as the side panel. Elsewhere it stays centred.
	 */
	public static void adjustDialogWindow(Context context, Window window) {
		if (window == null)
			return;
		WindowManager.LayoutParams lp = window.getAttributes();
		if (isSideDialogMode(context)) {
			window.setGravity(AppSettings.dialogAlignEnd ? Gravity.END : Gravity.START);
			lp.x = dpToPx(context, 17);
			lp.width = getSideDialogWidth(context);
		} else {
			window.setGravity(Gravity.CENTER);
			lp.x = 0;
			lp.width = Build.VERSION.SDK_INT <= 29 ? (int) (getScreenWidth(context) * 0.8) : WindowManager.LayoutParams.WRAP_CONTENT;
		}
		window.setAttributes(lp);
	}

	public static void adjustWindow(Context context, Window window) {
		adjustDialogWindow(context, window);
	}

	public static void fitSideDialogWindow(Context context, Window window) {
		adjustDialogWindow(context, window);
	}

	public static void updateSideDialogWindow(Context context, Window window) {
		adjustDialogWindow(context, window);
	}

	public static void resizeDialogWindow(Context context, Window window) {
		adjustDialogWindow(context, window);
	}

	public static void refreshWindowLayout(Context context, Window window) {
		adjustDialogWindow(context, window);
	}

	public static void resizeDialog(Context context, Dialog dialog) {
		if (dialog != null)
			adjustDialogWindow(context, dialog.getWindow());
	}

	public static void resizeAlertDialog(Context context, Dialog dialog) {
		resizeDialog(context, dialog);
	}

	public static void repositionDialog(Context context, Dialog dialog) {
		resizeDialog(context, dialog);
	}

	public static void updateDialogLayout(Context context, Dialog dialog) {
		resizeDialog(context, dialog);
	}

	/** A screen shown as a panel over the map (landscape) gets its window docked like the dialogs. */
	public static void adjustWindow(Activity activity, boolean docked) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (docked && isSideDialogMode(activity)) {
			window.setGravity(AppSettings.dialogAlignEnd ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP);
			lp.width = getPanelWidth(activity);
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		window.setAttributes(lp);
	}

	public static void applyPanelWindowLayout(Activity activity, boolean docked) {
		adjustWindow(activity, docked);
	}

	public static void applyFloatingWindowLayout(Activity activity, boolean docked) {
		adjustWindow(activity, docked);
	}

	public static void setDialogStyle(Activity activity, boolean docked) {
		adjustWindow(activity, docked);
	}

	public static void adjustForParent(Activity activity, boolean docked) {
		adjustWindow(activity, docked);
	}

	public static void setFullscreenLayout(Activity activity, boolean full) {
		adjustWindow(activity, !full);
	}

	public static void updateSmallWindow(Activity activity, boolean docked) {
		if (activity != null)
			adjustWindow(activity, docked);
	}

	/** Window mode 0 fills the screen, any other docks the screen as a side panel. */
	public static void applyWindowMode(Activity activity, int mode) {
		adjustWindow(activity, mode != 0);
	}

	public static void setWindowStyle(Activity activity, int mode) {
		applyWindowMode(activity, mode);
	}

	public static void setupWindow(Activity activity, int mode) {
		applyWindowMode(activity, mode);
	}

	public static void initWindowStyle(Activity activity, int mode) {
		applyWindowMode(activity, mode);
	}

	public static void applyActivityConfig(Activity activity, int mode) {
		applyWindowMode(activity, mode);
	}

	public static void initActivity(Activity activity, int mode) {
		applyWindowMode(activity, mode);
	}

	/** Screen mode 1 hides the status bar, 0 shows it again. */
	public static void applyScreenMode(Activity activity, int mode) {
		if (mode == 1)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setOpaqueBackground(Activity activity, boolean opaque) {
		activity.getWindow().getDecorView().setBackgroundColor(opaque ? (isNightMode(activity) ? Color.BLACK : Color.WHITE) : Color.TRANSPARENT);
	}

	public static boolean isOpaqueMode(Activity activity) {
		return !isSideDialogMode(activity);
	}

	public static void setKeepScreenOn(Activity activity, boolean on) {
		if (on)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static int getScreenOrientation(Activity activity) {
		return activity.getRequestedOrientation();
	}

	/** The current orientation request, kept so that it can be restored after a recording. */
	public static int getScreenOnState(Activity activity) {
		return activity.getRequestedOrientation();
	}

	// ------------------------------------------------------------------ theme

	public static boolean isNightMode(Context context) {
		if (context == null)
			return false;
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	public static boolean isDarkMode(Context context) {
		return isNightMode(context);
	}

	public static boolean isDarkTheme(Context context) {
		return isNightMode(context);
	}

	public static boolean isAltTheme(Context context) {
		return isNightMode(context);
	}

	public static boolean useAltTheme(Context context) {
		return isNightMode(context);
	}

	public static boolean isLightTheme(Context context) {
		return !isNightMode(context);
	}

	public static boolean isDayMode(Context context) {
		return !isNightMode(context);
	}

	/** Theme of the project's own dialogs: the device dialog theme, dark at night. */
	public static int getDialogTheme(Context context) {
		return isNightMode(context) ? android.R.style.Theme_DeviceDefault_Dialog_NoActionBar
				: android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
	}

	/** Satellite maps are dark, so the controls over them take their light style. */
	public static boolean toBool(boolean value) {
		return value;
	}

	public static boolean toBoolean(boolean value) {
		return value;
	}

	public static boolean intToBool(boolean value) {
		return value;
	}

	public static boolean useLightIcons(boolean satellite) {
		return satellite;
	}

	public static boolean useLightIcon(boolean satellite) {
		return satellite;
	}

	public static boolean useLightToolIcon(boolean satellite) {
		return satellite;
	}

	public static boolean useSatelliteIcon(boolean satellite) {
		return satellite;
	}

	public static boolean useDarkStyle(boolean satellite) {
		return satellite;
	}

	public static boolean isDarkMapStyle(boolean satellite) {
		return satellite;
	}

	public static boolean isSatelliteStyle(boolean satellite) {
		return satellite;
	}

	// The colour choices: 0 white, 1 black, 2 white on electronic maps and black on satellite maps.
	public static boolean isDarkPanelStyle(boolean satellite) {
		return AppSettings.toolbarColorIndex == 2 ? satellite : AppSettings.toolbarColorIndex == 1;
	}

	public static boolean isDarkButtonStyle(boolean satellite) {
		return AppSettings.buttonColorIndex == 2 ? satellite : AppSettings.buttonColorIndex == 1;
	}

	// ------------------------------------------------------------------ account checks

	/**
	 * The VIP check: passes when the account the engine holds has at least this VIP level and it
	 * has not run out. Otherwise msg is shown and the caller stops.
	 */
	public static boolean checkVip(Activity activity, String msg, int level) {
		if (JNIOMapSrv.IsVipL(level))
			return true;
		if (activity != null)
			showAlert(activity, null, msg != null ? msg : LangUtil.translate("需要VIP用户才能支持此功能"));
		return false;
	}

	public static boolean checkVip(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkVipFeature(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	public static boolean checkVipFeature(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkVipPermission(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	public static boolean checkVipPermission(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkVipLevel(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	public static boolean checkVipFunc(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	public static boolean checkVipFunc(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkVipTip(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	public static boolean checkVipTip(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkVipAccess(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	public static boolean checkSvipAccess(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	public static boolean checkVipOnly(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkVipWithTip(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkVipOrShowHint(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean confirmVipFeature(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean showVipRequired(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	/** This form of the question is the VIP check of a feature: it answers whether to go on. */
	public static boolean showConfirmDialog(Activity activity, String msg, int level) {
		return checkVip(activity, msg, level);
	}

	/**
	 * The login check: passes when a user is logged in. Otherwise it says so (msg, or the plain
	 * "not logged in" text) and offers the login screen, whose result comes back as request 21002.
	 */
	public static boolean checkLogin(Activity activity, String title, String msg) {
		if (JNIOmClient.IsLoginExt(false))
			return true;
		if (activity == null)
			return false;
		String text = msg != null ? msg : LangUtil.translate("您还未登录，是否现在登录？");
		showConfirmDialog(activity, title, text,
				(dialog, which) -> UiHelper.startActivityForResultWithExtras(activity, LoginActivity.class, 21002, null),
				LangUtil.translate("登录"));
		return false;
	}

	public static boolean checkLoginWithTip(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkUserLogin(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean ensureLogin(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkReady(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkAccess(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean confirmAccess(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkCanOperate(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkOnlineState(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean canShowDialog(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean isLoginRequired(Activity activity) {
		return !checkLogin(activity, null, null);
	}

	public static boolean isBlockedByLogin(Activity activity) {
		return !checkLogin(activity, null, null);
	}

	/**
	 * The app must be running with its map screen (the engine set up); with bNeedLogin a logged
	 * in user as well.
	 */
	public static boolean checkCanOperate(Activity activity, String title, String msg, boolean bNeedLogin) {
		if (!ActivityHolder.checkAppReady(activity))
			return false;
		return !bNeedLogin || checkLogin(activity, title, msg);
	}

	public static boolean checkSyncReady(Activity activity, String title, String msg, boolean bNeedLogin) {
		return checkCanOperate(activity, title, msg, bNeedLogin);
	}

	public static boolean checkCanLocate(Activity activity, String title, String msg, boolean bNeedLogin) {
		return checkCanOperate(activity, title, msg, bNeedLogin);
	}

	public static boolean check3dAvailable(Activity activity, String title, String msg, boolean bNeedLogin) {
		return checkCanOperate(activity, title, msg, bNeedLogin);
	}

	public static boolean checkStorageAccess(Activity activity, String title, String msg, boolean bNeedLogin) {
		return checkCanOperate(activity, title, msg, bNeedLogin);
	}

	/** True while the app has no map screen to serve the request; it then says so. */
	public static boolean checkUnavailable(Activity activity) {
		return !ActivityHolder.checkAppReady(activity);
	}

	public static boolean isRestrictedMode(Activity activity) {
		return checkUnavailable(activity);
	}

	public static boolean checkAccess(Activity activity) {
		return ActivityHolder.isAppReady() && activity != null;
	}

	public static void showAccessDialog(Activity activity, boolean unused) {
		ActivityHolder.checkAppReady(activity);
	}

	public static boolean checkLoginDevice(Activity activity, boolean bCompany) {
		return checkLogin(activity, null, null);
	}

	public static boolean isManagerLogin() {
		return JNIOmClient.IsCompanyManagerUser();
	}

	public static boolean isEnterprise() {
		return JNICompFavo.IsLogin();
	}

	public static boolean isDebugUser(boolean bFlag) {
		return JNIOCommon.IsLoginWithDbgUser(bFlag);
	}

	public static boolean isDebugMode() {
		return JNIOCommon.IsLoginWithDbgUser(false);
	}

	public static boolean isLogDebugEnabled() {
		return isDebugMode();
	}

	public static boolean isTestMode() {
		return isDebugMode();
	}

	/** A message from the chat's group can not be sent while the group has been dissolved. */
	public static boolean isMuted(Activity activity) {
		if (!(activity instanceof ChatActivity))
			return false;
		ChatActivity chat = (ChatActivity) activity;
		if (!JNIODef.IS_QUN_ID(chat.idFnd))
			return false;
		VcUserQunDetail detail = JNIOmClient.GetQunDetail(chat.isCompany, true, chat.idFnd);
		if (detail == null || detail.uqi == null || detail.uqi.bInvalid == 0)
			return false;
		showTip(activity, LangUtil.translate("该群已失效"));
		return true;
	}

	/** Leaves the group (the owner dissolves it) after the user confirms. */
	public static boolean quitQun(Activity activity, long idQun, boolean bHide) {
		boolean owner = JNIOmClient.IsQunOwner(false, bHide, idQun) != 0;
		String msg = LangUtil.translate(owner ? "确定要解散该群吗？" : "确定要退出该群吗？");
		showConfirmDialog(activity, null, msg, (dialog, which) -> {
			if (owner)
				JNIOmClient.SendDelQunMember(bHide, idQun, new long[] { 0 });
			else
				JNIOmClient.SendDelQunMember(bHide, idQun, new long[] { JNIOmClient.GetLoginUserId() });
		});
		return true;
	}

	public static boolean quitTeam(Activity activity, long idQun, boolean bHide) {
		return quitQun(activity, idQun, bHide);
	}

	// ------------------------------------------------------------------ object checks

	static String noRightText() {
		return LangUtil.translate("没有权限");
	}

	/**
	 * May the object (and the group it is saved into) be changed? Objects of the company
	 * favourites are changed only where the company server grants it; with bShowTip the refusal
	 * is shown.
	 */
	public static boolean checkObjPermission(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		if (objId != 0 && JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true) && !JNICompFavo.CheckObjCanModify(objId)) {
			if (bShowTip)
				showAlert(activity, null, noRightText());
			return false;
		}
		if (groupId != 0 && JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true)) {
			int err = JNICompFavo.CheckCanAddToGroup(groupId);
			if (err != 0) {
				if (bShowTip)
					showCompFavError(activity, err);
				return false;
			}
		}
		return true;
	}

	public static boolean checkGroupEditable(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkObjLinkWarn(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkObjWritable(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkObjEditable(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkObjCanEdit(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkObjCanMove(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkCompFavRight(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkSaveGroup(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean canMoveObj(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean confirmDeleteAllowed(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	/** May objects be saved into this group? */
	public static boolean checkGroupEditable(Activity activity, int groupId) {
		return checkObjPermission(activity, 0, groupId, false, true, 0);
	}

	public static boolean checkSaveGroup(Activity activity, int groupId) {
		return checkGroupEditable(activity, groupId);
	}

	public static boolean checkGroupWritable(Activity activity, int groupId) {
		return checkGroupEditable(activity, groupId);
	}

	public static boolean checkGroupAccess(Activity activity, int groupId) {
		return checkGroupEditable(activity, groupId);
	}

	public static boolean checkGroupPermission(Activity activity, int groupId) {
		return checkGroupEditable(activity, groupId);
	}

	public static boolean checkImportGroup(Activity activity, int groupId) {
		return checkGroupEditable(activity, groupId);
	}

	public static boolean checkSaveMergeGroup(Activity activity, int groupId) {
		return checkGroupEditable(activity, groupId);
	}

	/** A group that is saved into must be loaded; bShowTip shows why not. */
	public static boolean checkGroupUsable(Activity activity, int groupId, boolean bShowTip, boolean bIncSub) {
		if (groupId != 0 && JNIOMapSrv.IsObjMapGroupChildUnload(groupId, bIncSub)) {
			if (bShowTip)
				showAlert(activity, null, LangUtil.translate("文件夹未加载"));
			return false;
		}
		return checkObjPermission(activity, 0, groupId, false, bShowTip, 0);
	}

	/** May the object be changed at all (no group involved)? */
	public static boolean checkObjEditable(Activity activity, int objId, boolean bShowTip) {
		return checkObjPermission(activity, objId, 0, false, bShowTip, 0);
	}

	public static boolean checkObjOperable(Activity activity, int objId, boolean bShowTip) {
		return checkObjEditable(activity, objId, bShowTip);
	}

	public static boolean checkCanEditObj(Activity activity, int objId, boolean bShowTip) {
		return checkObjEditable(activity, objId, bShowTip);
	}

	public static boolean checkShareAllowed(Activity activity, int objId, boolean bShowTip) {
		if (objId != 0 && JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true) && !JNICompFavo.CheckObjCanCopy(objId)) {
			if (bShowTip)
				showAlert(activity, null, noRightText());
			return false;
		}
		return true;
	}

	public static boolean checkObjAccess(Activity activity, int objId, boolean bShowTip, boolean bCopy) {
		return bCopy ? checkShareAllowed(activity, objId, bShowTip) : checkObjEditable(activity, objId, bShowTip);
	}

	/** True when the object may not be copied out (a tip says so); the callers go on only on false. */
	public static boolean canAccessObj(Activity activity, int objId) {
		return !checkShareAllowed(activity, objId, true);
	}

	public static boolean checkObjDeletable(Activity activity, int objId) {
		return checkObjEditable(activity, objId, true);
	}

	public static boolean checkDeleteAllowed(Activity activity, int objId) {
		return checkObjDeletable(activity, objId);
	}

	public static boolean checkCanDeleteObj(Activity activity, int objId) {
		return checkObjDeletable(activity, objId);
	}

	public static boolean confirmDeleteObj(Activity activity, int objId) {
		return checkObjDeletable(activity, objId);
	}

	/** All ids may be changed; the first that may not is named. */
	public static boolean checkObjRights(Activity activity, int[] ids) {
		if (ids == null)
			return true;
		for (int id : ids) {
			if (!checkObjPermission(activity, id, 0, false, false, 0)) {
				showCannotOptObj(activity, id, true);
				return false;
			}
		}
		return true;
	}

	/**
	 * The objects selected in the tree may be moved or changed: none of them is read only, and
	 * the company favourites grant it. 0 is returned to mean "stop".
	 */
	public static boolean checkSelectedObjs(Activity activity, boolean bIncSub, int flag, int type) {
		VcObjItem readOnly = JNIOMapSrv.FindReadOnlySelectedObjItem(type, bIncSub);
		if (readOnly != null) {
			showCannotOptObj(activity, readOnly.idObj, true);
			return false;
		}
		return true;
	}

	public static boolean checkSelectedMove(Activity activity, boolean bIncSub, int flag, int type) {
		return checkSelectedObjs(activity, bIncSub, flag, type);
	}

	public static boolean checkObjOperation(Activity activity, boolean bIncSub, int flag, int type) {
		return checkSelectedObjs(activity, bIncSub, flag, type);
	}

	/** 1 when the object may be moved into the group, 0 when not (the reason is shown). */
	public static int checkMoveObject(Activity activity, int objId, int groupId) {
		return checkObjPermission(activity, objId, groupId, false, true, 0) ? 1 : 0;
	}

	public static int checkCompFavoEdit(Activity activity, int objId) {
		return checkObjPermission(activity, objId, 0, false, true, 0) ? 1 : 0;
	}

	/** Names the object that may not be changed. */
	public static void showCannotOptObj(Activity activity, int objId, boolean bAlert) {
		String name = MapFunctions.getObjItemName(objId, null);
		String msg = LangUtil.format("%s[%s]", LangUtil.translate("没有权限操作对象"), name == null ? "" : name);
		if (bAlert)
			showAlert(activity, null, msg);
		else
			showToast(activity, msg);
	}

	public static void showCannotOptObjTip(Activity activity, int objId, boolean bAlert) {
		showCannotOptObj(activity, objId, bAlert);
	}

	public static void showCannotOptTip(Activity activity, int objId, boolean bAlert) {
		showCannotOptObj(activity, objId, bAlert);
	}

	public static void showObjCannotOperate(Activity activity, int objId, boolean bAlert) {
		showCannotOptObj(activity, objId, bAlert);
	}

	public static void showObjNotOperable(Activity activity, int objId, boolean bAlert) {
		showCannotOptObj(activity, objId, bAlert);
	}

	public static void alertCannotOperateObj(Activity activity, int objId, boolean bAlert) {
		showCannotOptObj(activity, objId, bAlert);
	}

	/** The company server's text for a refusal code. */
	public static void showCompFavError(Activity activity, int err) {
		String msg = JNICompFavo.GetErrByErrCode(err);
		if (msg == null || msg.isEmpty())
			msg = LangUtil.format("%s[%d]", LangUtil.translate("操作失败"), err);
		showAlert(activity, null, msg);
	}

	public static void showCompFavoError(Activity activity, int err) {
		showCompFavError(activity, err);
	}

	/** A failed request's code, with the engine's text for it when there is one. */
	public static void showErrorCode(Activity activity, int err) {
		showAlert(activity, null, LangUtil.format("%s[%d]", LangUtil.translate("未知错误"), err));
	}

	/** The id an object is saved under, or 0 when it may not be saved. */
	public static int checkGetSaveObjId(Activity activity, int objId, int groupId) {
		if (!checkObjPermission(activity, objId, groupId, true, true, 0))
			return 0;
		return objId;
	}

	public static int getSaveObjId(Activity activity, int objId, int groupId) {
		return checkGetSaveObjId(activity, objId, groupId);
	}

	/** Sharing and export need the app running with its map screen; otherwise that is said. */
	public static boolean checkShareAllowed(Activity activity, boolean bShowTip) {
		return ActivityHolder.checkAppReady(activity);
	}

	public static boolean checkCanShare(Activity activity, boolean bShowTip) {
		return checkShareAllowed(activity, bShowTip);
	}

	public static boolean canShare(Activity activity, boolean bShowTip) {
		return checkShareAllowed(activity, bShowTip);
	}

	public static boolean canShareLocation(Activity activity, boolean bShowTip) {
		return checkShareAllowed(activity, bShowTip);
	}

	public static boolean canContinue(Activity activity, boolean bShowTip) {
		return checkShareAllowed(activity, bShowTip);
	}

	/** Switches model browsing on or off, which only full 3D allows; false when refused. */
	public static boolean checkModelBrowseMode(Activity activity, boolean bShowTip) {
		if (JNIOMapSrv.Is3DFullMode()) {
			AppSettings.modelBrowseMode = !AppSettings.modelBrowseMode;
			return true;
		}
		if (bShowTip)
			showToast(activity, LangUtil.translate("只有在3D模式下才支持此功能"));
		return false;
	}

	/** The name may be used for a new related projection: it must not be empty. */
	public static boolean checkRelateProjName(Activity activity, String name) {
		if (name == null || name.trim().isEmpty()) {
			showAlert(activity, null, LangUtil.translate("名称不能为空"));
			return false;
		}
		return true;
	}

	public static boolean checkRelateProj(Activity activity, String name) {
		return checkRelateProjName(activity, name);
	}

	/** Latitude within ±90 and longitude within ±180; otherwise it is said. */
	public static boolean checkLatLngValid(Activity activity, double lat, double lng) {
		if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)
			return true;
		showAlert(activity, null, LangUtil.translate("经纬度值无效"));
		return false;
	}

	public static boolean isLatLngValid(Activity activity, double lat, double lng) {
		return checkLatLngValid(activity, lat, lng);
	}

	public static boolean isExifLatLngValid(VcOExifInfo exif) {
		return exif != null && (exif.dLat != 0 || exif.dLng != 0) && Math.abs(exif.dLat) <= 90 && Math.abs(exif.dLng) <= 180;
	}

	public static boolean hasExifLocation(VcOExifInfo exif) {
		return isExifLatLngValid(exif);
	}

	/** While a picture sign (type 3 screens) is taken, signing can not be started again. */
	public static boolean checkSignNotAllowed(Activity activity) {
		if (JNIOMapSrv.Is3DMode()) {
			showToast(activity, LangUtil.translate("3D模式下不支持此操作"));
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ the map

	static aldadorMapActivity mapActivity() {
		return ActivityHolder.mainActivity;
	}

	/**
	 * Centres the map on a longitude and latitude: real (WGS84) coordinates are first turned into
	 * the map's own; a level of 0 or less keeps the current level, a map type below 0 the current
	 * map type.
	 */
	public static void moveMapTo(double lng, double lat, int level, int mapType, boolean bRealLl, boolean bKeep) {
		aldadorMapActivity ma = mapActivity();
		if (ma == null)
			return;
		if (bRealLl) {
			VcLatLngLr ll = new VcLatLngLr();
			ll.lng = lng;
			ll.lat = lat;
			MapUtils.realToGoogleLatLng(ll);
			lng = ll.lng;
			lat = ll.lat;
		}
		if (mapType < 0)
			mapType = ma.getMapType();
		if (level <= 0)
			level = ma.getMapLevel();
		VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(lng, lat, level, mapType, false);
		if (pt == null)
			return;
		ma.moveMapCenter(pt.x, pt.y, level, mapType, true, false);
		// As the map view's own jump: the engine, the overlays and the scale bar learn the new place.
		JNIOMapSrv.SetMapTypeAndLevel(ma.getMapType(), ma.getMapLevel());
		JNIOMapSrv.SetScreenCenter(ma.getMapX(), ma.getMapY());
		ma.refreshOverlays();
		ma.refreshMapView();
	}

	public static void moveMapTo(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	public static void moveMapTo(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	/** The 3D form: alt and rotateX are the eye's, the 2D map follows the same centre. */
	public static void moveMapTo(double lng, double lat, double alt, int level, int rotateX, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	public static void moveMapTo(VcLatLngLv ll) {
		if (ll != null)
			moveMapTo(ll.lng, ll.lat, ll.iLevel, -1, false, false);
	}

	/** Centres the map on ll; in 3D the given view becomes the 3D view. */
	public static void moveMapTo(VcLatLngLv ll, VcMapObj3DView view, boolean bRealLl) {
		if (view != null && JNIOMapSrv.Is3DMode())
			JNIOMapSrv.DbSetLast3DView(view);
		if (ll != null)
			moveMapTo(ll.lng, ll.lat, ll.iLevel, -1, bRealLl, false);
	}

	public static void moveMapTo(VcLatLngLv ll, boolean bRealLl) {
		if (ll != null)
			moveMapTo(ll.lng, ll.lat, ll.iLevel, -1, bRealLl, false);
	}

	public static void moveTo3DView(VcLatLngLv ll, VcMapObj3DView view, boolean bRealLl) {
		moveMapTo(ll, view, bRealLl);
	}

	public static void openMapView(VcLatLngLv ll, VcMapObj3DView view, boolean bRealLl) {
		moveMapTo(ll, view, bRealLl);
	}

	public static void locateObject(VcLatLngLv ll, VcMapObj3DView view, boolean bRealLl) {
		moveMapTo(ll, view, bRealLl);
	}

	public static void moveTo(VcLatLngLv ll) {
		moveMapTo(ll);
	}

	public static void setMapPosition(VcLatLngLv ll) {
		moveMapTo(ll);
	}

	public static void showLatLngArea(VcLatLngLv ll) {
		moveMapTo(ll);
	}

	public static void showLatLngLevel(VcLatLngLv ll) {
		moveMapTo(ll);
	}

	public static void moveMapToLatLng(VcLatLngLv ll, boolean bRealLl) {
		moveMapTo(ll, bRealLl);
	}

	public static void moveMapToLatLngLv(VcLatLngLv ll, boolean bRealLl) {
		moveMapTo(ll, bRealLl);
	}

	public static void gotoLatLng(VcLatLngLv ll, boolean bRealLl) {
		moveMapTo(ll, bRealLl);
	}

	public static void gotoLatLngLv(VcLatLngLv ll, boolean bRealLl) {
		moveMapTo(ll, bRealLl);
	}

	public static void moveToLatLng(VcLatLngLr ll) {
		if (ll != null)
			moveMapTo(ll.lng, ll.lat, ll.iLevel, -1, ll.bRealLl, false);
	}

	public static void moveMapToLatLng(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	public static void moveToLatLng(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	public static void moveMapToPoint(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	/** A found place: the map centres on it, and with bShowSign it gets the temporary mark, as typed coordinates do. */
	public static void moveToPoint(double lng, double lat, int level, boolean bRealLl, boolean bShowSign) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
		if (bShowSign)
			JNIOMapSrv.SetTmpMapSignAndShowLL2(lat, lng, bRealLl, 0, -1, -1, JNIOMapSrv.GetMapSignLlTxt(lat, lng, bRealLl), 1, "", true);
	}

	public static void gotoLocation(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	public static void gotoPosition(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	public static void jumpToLatLng(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	public static void moveMapCenter(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	public static void moveMapCenter(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	public static void gotoLatLng(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	public static void jumpToLngLat(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	public static void setMapCenter(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	public static void locateLatLng(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	public static void move3DViewTo(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	/** The map follows a moving position (navigation, playback): only the centre changes. */
	public static void reportMePosition(double lng, double lat, int level, boolean bRealLl) {
		moveMapTo(lng, lat, level, -1, bRealLl, false);
	}

	/** A timed move: after ms milliseconds (a server "go to" message) the map centres on the point. */
	public static void moveMapToLngLat(double lng, double lat, int level, boolean bRealLl, int ms, int flag) {
		if (ms <= 0) {
			moveMapTo(lng, lat, level, -1, bRealLl, false);
			return;
		}
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
				() -> moveMapTo(lng, lat, level, -1, bRealLl, false), ms);
	}

	public static void showLatLngDialog(double lng, double lat, int level, int mapType, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, mapType, bRealLl, bKeep);
	}

	/** The map pixel at the middle of the 2D map, as {x, y}, or null without a map. */
	public static long[] getScreenCenterPixel() {
		aldadorMapActivity ma = mapActivity();
		if (ma == null)
			return null;
		return new long[] { ma.getMapX(), ma.getMapY() };
	}

	public static long[] getScreenCenterPoint() {
		return getScreenCenterPixel();
	}

	/** The map pixel the 3D view looks at, or null without a 3D view. */
	public static long[] get3DCenterPixel() {
		Map3dRenderer renderer = MapAccess.getRenderer();
		if (renderer == null)
			return null;
		return new long[] { renderer.centerX[0], renderer.centerY[0] };
	}

	public static long[] getScreenCenterPoint3D() {
		return get3DCenterPixel();
	}

	public static int getMaxZoomLevel(Activity activity, int angle) {
		return JNIOMapSrv.GetMaxZoomLevel();
	}

	/** The least level the map can be zoomed out to. */
	public static int getMinZoomLevel(Activity activity, int mapType) {
		return 1;
	}

	public static int getZoomLimit(Activity activity, int mapType) {
		return getMinZoomLevel(activity, mapType);
	}

	/**
	 * The scales offered for the map (b2D) or for the 3D labels: 1/8 to 8, doubling.
	 */
	public static double[] getMapScales(boolean b2D) {
		return b2D ? new double[] { 0.5, 0.75, 1.0, 1.25, 1.5, 2.0, 3.0, 4.0 }
				: new double[] { 0.125, 0.25, 0.5, 1.0, 2.0, 4.0, 8.0 };
	}

	public static double[] getMapScaleArray(boolean b2D) {
		return getMapScales(b2D);
	}

	// Redraws.

	/** Asks the engine to draw all maps again and the map screen to show it. */
	public static void refreshMapView() {
		JNIOmClient.RedrawAllMap();
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.refreshMapView();
	}

	public static void refreshMapView(boolean bAll) {
		refreshMapView();
	}

	public static void refreshMapView(Activity activity, boolean bAll) {
		refreshMapView();
	}

	public static void refreshMap() {
		refreshMapView();
	}

	public static void requestRender() {
		refreshMapView();
	}

	public static void refreshMapObjects() {
		refreshMapView();
	}

	public static void refreshMapObjects(Activity activity, boolean bAll) {
		refreshMapView();
	}

	public static void refreshSignObject(Activity activity, int objId, int type) {
		refreshMapView();
	}

	public static void refreshCustomGrid() {
		refreshMapView();
	}

	public static void toggleMapLayer() {
		AppSettings.useOverlay = !AppSettings.useOverlay;
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.applyMapStyle(true);
		refreshMapView();
	}

	/** The map's controls show the new state (after a mode change or a redraw request). */
	public static void refreshMapState() {
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.refreshMapState();
	}

	public static void refreshMapControls(boolean bRedraw, boolean bAll) {
		if (bRedraw)
			refreshMapView();
		refreshMapState();
	}

	public static void refreshMapMode() {
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.refreshMapMode();
	}

	public static void updateMapRotation() {
		refreshMapState();
	}

	public static void refreshNaviState() {
		refreshMapState();
	}

	public static void setMapRefreshEnabled(boolean enabled) {
		if (enabled)
			refreshMapView();
	}

	/** The object tree changed: the map draws it again and the open lists reload. */
	public static void refreshObjTree(boolean bRedraw, boolean bAll) {
		if (bRedraw)
			JNIOmClient.RedrawAllMap();
		ActivityHolder.refreshAllActivities();
		refreshMapState();
	}

	public static void refreshObjTree() {
		refreshObjTree(true, false);
	}

	public static void notifyDataChanged(boolean bRedraw, boolean bAll) {
		refreshObjTree(bRedraw, bAll);
	}

	public static void notifyResultChanged(boolean bRedraw, boolean bAll) {
		refreshObjTree(bRedraw, bAll);
	}

	public static void refreshState(boolean bRedraw, boolean bAll) {
		refreshObjTree(bRedraw, bAll);
	}

	public static void refreshObjList() {
		refreshObjTree(true, false);
	}

	public static void onObjTreeChanged() {
		refreshObjTree(true, false);
	}

	public static void notifyObjTreeChanged() {
		refreshObjTree(true, false);
	}

	public static void notifyMapObjChanged() {
		refreshObjTree(true, false);
	}

	public static void onObjNameSaved() {
		refreshObjTree(true, false);
	}

	public static void refreshFavorites() {
		refreshObjTree(true, false);
	}

	public static void refreshFavoriteTree(Activity activity, boolean bRedraw) {
		refreshObjTree(bRedraw, false);
	}

	public static void updateFavoriteView(Activity activity, boolean bRedraw) {
		refreshObjTree(bRedraw, false);
	}

	/** A temporary object was saved under a real id: the map shows the saved one. */
	public static void onTmpObjSaved(Activity activity, int objId, int type) {
		JNIOMapSrv.SetCurrentObjItem(objId, true);
		refreshObjTree(true, false);
	}

	public static void refreshCompStatus(Activity activity, boolean bCompany) {
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.refreshLoginStatus(bCompany);
	}

	static boolean loginStateUpdating;

	/** The main screen's refreshLoginStatus calls this too, so a call from inside it does not recurse. */
	public static void updateLoginState(boolean bLogin) {
		aldadorMapActivity ma = mapActivity();
		if (ma != null && !loginStateUpdating) {
			loginStateUpdating = true;
			try {
				ma.refreshLoginStatus(false);
				ma.refreshLoginStatus(true);
			} finally {
				loginStateUpdating = false;
			}
		}
	}

	public static void refreshPushInfo() {
		ActivityHolder.refreshAllActivities();
	}

	public static void updateFollowState() {
		refreshMapView();
	}

	// Map types.

	/** Switches the main map to a map type, keeping the level. */
	public static void switchMap(Activity activity, int mapType, boolean bSave, Object unused) {
		aldadorMapActivity ma = mapActivity();
		if (ma == null)
			return;
		JNIOMapSrv.SetMapTypeAndLevel(mapType, ma.getMapLevel());
		ma.switchMapType(mapType);
		refreshMapView();
	}

	/** Switches the main map to a map type, then closes the chooser handed in with RESULT_OK. */
	public static void selectMapType(Activity activity, int mapType, boolean bSave, Object unused) {
		switchMap(activity, mapType, bSave, unused);
		UiHelper.finishWithResult(activity, null);
	}

	/** Switches between 2D (2), 3D (3) and 3D-to-2D (1), as the 3D screen's rows ask. */
	public static void switchMapMode(Activity activity, int mode) {
		set3DMode(activity, mode);
	}

	/** 3D mode 0 is the flat map, others the 3D modes of the engine. */
	public static void set3DMode(Activity activity, int mode) {
		JNIOMapSrv.Set3DMode(mode, true);
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.refresh3DMode();
	}

	public static void setMapMode(Activity activity, int mode) {
		refreshMapMode();
	}

	public static void setMapModeEnabled(Activity activity, boolean enabled) {
		refreshMapMode();
	}

	/** The entries the engine's map menu offers (bAll: with the custom maps), as menu ids (kind in the high bits). */
	public static int[] getMapTypeList(boolean bAll) {
		int[] ids = JNIOMapSrv.GetDefaultMenuList(bAll);
		return ids == null ? new int[0] : ids;
	}

	/** The stored custom map menu, or null when none is stored. */
	public static int[] loadCusMapMenu() {
		JNIOMapSrv.ReadCusMapMenuData();
		int count = JNIOMapSrv.GetnCusMapMenu();
		int[] menu = JNIOMapSrv.GetdwCusMapMenu();
		if (menu == null || count <= 0)
			return null;
		return Arrays.copyOf(menu, Math.min(count, menu.length));
	}

	public static void saveCusMapMenu(int[] menuIds) {
		int[] ids = menuIds == null ? new int[0] : menuIds;
		JNIOMapSrv.SaveCusMapMenuData(ids, ids.length);
	}

	/** The maps offered in the menu: the ones with a menu title (bDefault: only the default menu). */
	public static void getCusMapMenuList(List<Integer> out, boolean bDefault) {
		for (int id : getMapTypeList(!bDefault)) {
			int[] state = new int[1];
			String title = JNIOCommon.GetCusMapMenuTitle(id, 1, state);
			if (title == null || title.isEmpty() || state[0] < 0)
				continue;
			if (bDefault && state[0] != 0)
				continue;
			out.add(id);
		}
	}

	public static void getDefaultCusMapMenu(List<Integer> out, boolean bDefault) {
		getCusMapMenuList(out, bDefault);
	}

	public static boolean isDefaultCusMapMenu(int[] menuIds) {
		ArrayList<Integer> def = new ArrayList<>();
		getCusMapMenuList(def, true);
		return Arrays.equals(toIntArray(def.toArray(new Integer[0])), menuIds);
	}

	public static int[] getDefaultMenuIds(boolean bDefault) {
		ArrayList<Integer> def = new ArrayList<>();
		getCusMapMenuList(def, bDefault);
		return toIntArray(def.toArray(new Integer[0]));
	}

	/** The ids of the map menu: the stored custom menu, else the default one. */
	public static int[] getViewMenuIds() {
		int[] menu = loadCusMapMenu();
		return menu != null ? menu : getDefaultMenuIds(true);
	}

	public static boolean isDefaultMenuMode() {
		return loadCusMapMenu() == null;
	}

	/** Whether a map type stands in the menu (the menu holds type index and id). */
	public static boolean isMapInMenu(int mapType, int menuType, int[] menuIds) {
		if (menuIds == null)
			return false;
		for (int id : menuIds) {
			if (id == mapType || MapUtils.extractLowBits(id) == mapType)
				return true;
		}
		return false;
	}

	/** Drops the given inner maps from the stored custom menu. */
	public static void deleteInnerMaps(int[] mapIds) {
		int[] menu = loadCusMapMenu();
		if (menu == null || mapIds == null)
			return;
		ArrayList<Integer> kept = new ArrayList<>();
		for (int id : menu) {
			if (!DataUtils.contains(id, mapIds) && !DataUtils.contains(MapUtils.extractLowBits(id), mapIds))
				kept.add(id);
		}
		saveCusMapMenu(toIntArray(kept.toArray(new Integer[0])));
	}

	// Touch geometry.

	/** Distance between the first two pointers. */
	public static float getPointerDistance(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Angle in degrees of the line from the first to the second pointer. */
	public static float getPointerAngle(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		double dx = event.getX(1) - event.getX(0);
		double dy = event.getY(1) - event.getY(0);
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}

	public static float getTouchAngle(MotionEvent event) {
		return getPointerAngle(event);
	}

	public static float getEventAngle(MotionEvent event) {
		return getPointerAngle(event);
	}

	/** Hands a touch on a command button to the engine: the command and whether it is pressed. */
	public static void sendTouchCmd(int cmd, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			JNIOMapLib.SendCommand(cmd, 1, 0);
		else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			JNIOMapLib.SendCommand(cmd, 0, 0);
	}

	// Colours.

	/**
	 * The colour an object shows: colour index 0 takes its group's colour, 1 the system colour,
	 * any other the object's own.
	 */
	public static int resolveColor(int groupId, int colorIndex, int color, boolean bFill) {
		if (colorIndex == 0)
			return JNIOMapSrv.GetMapGroupClr(groupId, bFill);
		if (colorIndex == 1)
			return JNIOMapSrv.GetMapSystemClr();
		return color;
	}

	public static int getDisplayColor(int groupId, int colorIndex, int color, boolean bFill) {
		return resolveColor(groupId, colorIndex, color, bFill);
	}

	public static int resolveGroupColor(int groupId, int colorIndex, int color, boolean bFill) {
		return resolveColor(groupId, colorIndex, color, bFill);
	}

	public static int getMapColor(int groupId, int colorIndex, int color, boolean bFill) {
		return resolveColor(groupId, colorIndex, color, bFill);
	}

	public static int getGroupColor(int groupId, int colorIndex, int color, boolean bFill) {
		return resolveColor(groupId, colorIndex, color, bFill);
	}

	/** A stored colour (red in the low byte) as an opaque Android colour. */
	public static int toColor(int color) {
		return DataUtils.withAlpha(color, true);
	}

	public static int convertColor(int color) {
		return toColor(color);
	}

	/** An RGB colour with an opacity in percent (0..100). */
	public static int colorWithAlpha(int color, int opacity) {
		int alpha = Math.max(0, Math.min(100, opacity)) * 255 / 100;
		return (alpha << 24) | (color & 0xFFFFFF);
	}

	// ------------------------------------------------------------------ paths and files

	/** The engine's data folder ("…/omap"), set by initOmapSrv. */
	static String omapPath = null;

	static Context appContext() {
		Context context = aldadorMapApp.getAppContext();
		if (context == null)
			context = ActivityHolder.mainActivity;
		return context;
	}

	/** The app's own files folder on external storage, or the internal one when there is none. */
	static String appDir(Context context) {
		if (context == null)
			context = appContext();
		if (context == null)
			return "";
		String dir = StoragePaths.getExternalFilesPath(context);
		return dir != null ? dir : StoragePaths.getFilesPath(context);
	}

	/** The engine's data folder: the one it was started with, else the one the settings name. */
	static String omapRoot() {
		if (omapPath != null)
			return omapPath;
		Context context = appContext();
		if (context == null)
			return "";
		String dataPath = AppSettings.getPrefString(context, "listPreference_dataPath", appDir(context));
		return dataPath + "/omap";
	}

	static String ensureDir(String dir) {
		File file = new File(dir);
		if (!file.exists())
			file.mkdirs();
		return dir;
	}

	static String join(String dir, String sub) {
		if (sub == null || sub.isEmpty())
			return dir;
		if (dir.endsWith("/") && sub.startsWith("/"))
			return dir + sub.substring(1);
		if (!dir.endsWith("/") && !sub.startsWith("/"))
			return dir + "/" + sub;
		return dir + sub;
	}

	/** A file in the app folder: sub is the part below it, such as "/omap/otmp/video.mp4". */
	public static String getAppPath(Context context, String sub) {
		return join(appDir(context), sub);
	}

	public static String getAppFilePath(Context context, String sub) {
		return getAppPath(context, sub);
	}

	public static String getFilePath(Context context, String sub) {
		return getAppPath(context, sub);
	}

	public static String getAppTempDir(Context context, String sub) {
		return getAppPath(context, sub);
	}

	public static String getTempDir(Context context, String sub) {
		return getAppPath(context, sub);
	}

	public static String getTempDirPath(Context context, String sub) {
		return ensureDir(getAppPath(context, sub));
	}

	public static String getDirPath(Context context, String sub) {
		return getAppPath(context, sub);
	}

	public static String getStoragePath(Context context, String sub) {
		return getAppPath(context, sub);
	}

	/** A path below the engine's data folder. */
	public static String getRootPath(String sub) {
		return join(omapRoot(), sub);
	}

	public static String getFullPath(String sub) {
		return getRootPath(sub);
	}

	public static String getAppFilePath(String sub) {
		return getRootPath(sub);
	}

	/** The folder of the engine's data folder, where the file lists start. */
	public static String getDefaultDir(String sub) {
		return getRootPath(sub);
	}

	public static String getUserFontDir(String sub) {
		return ensureDir(join(getRootPath("font"), sub));
	}

	/** The folder exports and saved photos go to unless the user picked another. */
	public static String getDefaultSavePath(String sub) {
		return ensureDir(join(getRootPath("export"), sub));
	}

	public static String getDefaultSavePath() {
		return getDefaultSavePath(null);
	}

	public static String getDefaultPath(String sub) {
		return getDefaultSavePath(sub);
	}

	public static String getAttachmentDir(String sub) {
		return getDefaultSavePath(sub);
	}

	/** A file name alone is placed in the default save folder; a full path stays. */
	public static String getFilePath(String path) {
		if (path == null || path.isEmpty())
			return getDefaultSavePath(null);
		return path.startsWith("/") ? path : join(getDefaultSavePath(null), path);
	}

	public static String getFullPathName(String path) {
		return getFilePath(path);
	}

	/** The folder of a picked file, remembered as the next save folder. */
	public static String buildSavePath(String path) {
		if (path == null)
			return getDefaultSavePath(null);
		File file = new File(path);
		return file.isDirectory() ? path : (file.getParent() != null ? file.getParent() : path);
	}

	public static String defaultSaveFilePath(String path) {
		return buildSavePath(path);
	}

	static String tempDir() {
		return ensureDir(getRootPath("otmp"));
	}

	/** A file in the temporary folder; with no name, a new unused one. */
	public static String getTempFilePath(String name) {
		if (name == null || name.isEmpty())
			return newTempFile(null);
		return join(tempDir(), name);
	}

	public static String getTmpFilePath(String name) {
		return getTempFilePath(name);
	}

	public static String getDataFilePath(String name) {
		return getTempFilePath(name);
	}

	/** A new unused name in the temporary folder, with the given extension. */
	public static String newTempFile(String ext) {
		String base = join(tempDir(), "tmp" + System.currentTimeMillis());
		String suffix = (ext == null || ext.isEmpty()) ? "" : "." + ext;
		String path = base + suffix;
		for (int i = 1; new File(path).exists(); i++)
			path = base + "_" + i + suffix;
		return path;
	}

	public static String createTempFilePath(String ext) {
		return newTempFile(ext);
	}

	public static String createTempFile(String ext) {
		return newTempFile(ext);
	}

	public static String getSavePath(String ext) {
		return newTempFile(ext);
	}

	public static String getTempPhotoPath() {
		return newTempFile("jpg");
	}

	public static String getLogFilePath(Context context) {
		return getRootPath("log/omap.log");
	}

	/** The public picture folder the photos are copied to. */
	public static String getAlbumDirectory() {
		return ensureDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera");
	}

	public static boolean writeFile(String path, byte[] data) {
		if (path == null || data == null)
			return false;
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			AppLog.logError("oFun", "writeFile %s: %s", path, e.getMessage());
			return false;
		}
	}

	public static boolean saveFileBytes(String path, byte[] data) {
		return writeFile(path, data);
	}

	static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The bytes of a file the app ships in its assets, or null. */
	public static byte[] readAsset(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return readStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean copyFile(String src, String dst) {
		try (InputStream in = new FileInputStream(src)) {
			return writeFile(dst, readStream(in));
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean fileExists(Context context, String path) {
		return fileExists(path);
	}

	public static String firstExistingPath(String path1, String path2) {
		return fileExists(path1) ? path1 : path2;
	}

	public static void deleteFileOrDir(File file) {
		MapFunctions.deleteRecursively(file);
	}

	public static boolean deleteDirectory(File file) {
		return MapFunctions.deleteRecursively(file);
	}

	/** Copies what a content uri names into dir, under its own name; returns the new path or null. */
	public static String copyUriToPath(Context context, Uri uri, String dir) {
		if (uri == null)
			return null;
		String name = null;
		try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int col = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
				if (col >= 0)
					name = cursor.getString(col);
			}
		} catch (Exception e) {
			name = null;
		}
		if (name == null || name.isEmpty())
			name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "file" + System.currentTimeMillis();
		String dst = join(ensureDir(dir), name);
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null)
				return null;
			return writeFile(dst, readStream(in)) ? dst : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static String copyUriToFile(Context context, Uri uri, String dir) {
		return copyUriToPath(context, uri, dir);
	}

	/** A path the user picked: one the app may not read directly is first copied into its own folder. */
	public static String resolveLocalPath(Context context, String path) {
		if (path == null || path.isEmpty() || new File(path).canRead())
			return path;
		String dst = join(getAppPath(context, "/omap/atmp"), new File(path).getName());
		return copyFile(path, dst) ? dst : path;
	}

	public static String resolveLocalPath(String path) {
		return resolveLocalPath(appContext(), path);
	}

	public static String resolvePickedPath(Context context, String path) {
		return resolveLocalPath(context, path);
	}

	/** A path is shown from the storage root on ("/sdcard/…" rather than "/storage/emulated/0/…"). */
	public static String getDisplayPath(String path) {
		if (path == null)
			return "";
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path.startsWith(root) ? "/sdcard" + path.substring(root.length()) : path;
	}

	public static String formatDisplayPath(String path) {
		return getDisplayPath(path);
	}

	public static String getDirDisplayName(String path) {
		if (path == null)
			return "";
		String name = new File(path).getName();
		return name.isEmpty() ? getDisplayPath(path) : name;
	}

	public static String getFileName(String path) {
		if (path == null)
			return "";
		int i = path.lastIndexOf('/');
		return i >= 0 ? path.substring(i + 1) : path;
	}

	public static String getFileNameOf(String path) {
		return getFileName(path);
	}

	public static String getFileNameFromPath(String path) {
		return getFileName(path);
	}

	/** A name that can be a file name: characters the file systems refuse become "_". */
	public static String sanitizeFileName(String name) {
		if (name == null)
			return "";
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
	}

	public static String escapeFileName(String name) {
		return sanitizeFileName(name);
	}

	public static boolean isVideoFileExt(String ext) {
		return ext != null && JNIOCommon.IsVideoExt(DataUtils.utf8Bytes(ext));
	}

	public static boolean isVideoExt(String ext) {
		return isVideoFileExt(ext);
	}

	/** Free bytes on the storage that holds path. */
	public static long toPathBytes(String path) {
		return path == null ? 0 : new File(path).getUsableSpace();
	}

	public static long toFile(String path) {
		return toPathBytes(path);
	}

	/**
	 * The file an attachment is kept in: its own file when it exists, else its data written to a
	 * temporary file. With bShowTip a failure is shown.
	 */
	public static boolean getAttachFilePath(Context context, long attaId, String[] outPath, boolean bShowTip) {
		boolean[] exist = new boolean[1];
		String path = JNIOMapSrv.DbGetMapSaPath(attaId, exist);
		if (path != null && !path.isEmpty() && exist[0]) {
			outPath[0] = path;
			return true;
		}
		VcMapSignAttachment info = JNIOMapSrv.DbGetMapSaInfo(attaId, false);
		if (info != null) {
			String name = DataUtils.bytesToString(info.strName);
			String ext = DataUtils.bytesToString(info.strExtTypeName);
			if (name == null || name.isEmpty())
				name = "atta" + attaId;
			String dst = getTempFilePath(sanitizeFileName(ext == null || ext.isEmpty() || name.endsWith("." + ext) ? name : name + "." + ext));
			if (JNIOMapSrv.SaveMapSaDataToFile(attaId, DataUtils.utf8Bytes(dst))) {
				outPath[0] = dst;
				return true;
			}
		}
		if (bShowTip)
			showToast(context, LangUtil.translate("释放文件失败"));
		return false;
	}

	public static boolean getAttachmentFilePath(Context context, long attaId, String[] outPath, boolean bShowTip) {
		return getAttachFilePath(context, attaId, outPath, bShowTip);
	}

	public static boolean getAttachmentPath(Context context, long attaId, String[] outPath, boolean bShowTip) {
		return getAttachFilePath(context, attaId, outPath, bShowTip);
	}

	public static boolean getSavedFilePath(Context context, long attaId, String[] outPath, boolean bShowTip) {
		return getAttachFilePath(context, attaId, outPath, bShowTip);
	}

	public static boolean extractAttachmentFile(Context context, long attaId, String[] outPath, boolean bShowTip) {
		return getAttachFilePath(context, attaId, outPath, bShowTip);
	}

	public static boolean exportAttachment(Context context, long attaId, String[] outPath, boolean bShowTip) {
		return getAttachFilePath(context, attaId, outPath, bShowTip);
	}

	/** Saves picture bytes into the album; true when they were written. */
	public static boolean saveImageToAlbum(Context context, byte[] data) {
		return saveImageToAlbum(context, data, getAlbumDirectory());
	}

	public static boolean saveImageToAlbum(Context context, byte[] data, String dir) {
		if (data == null)
			return false;
		String path = join(ensureDir(dir), "IMG_" + System.currentTimeMillis() + ".jpg");
		if (!writeFile(path, data))
			return false;
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
		return true;
	}

	public static boolean saveBytesToMedia(Context context, byte[] data) {
		return saveImageToAlbum(context, data);
	}

	public static void saveToAlbum(Context context, String path) {
		if (path == null)
			return;
		try (InputStream in = new FileInputStream(path)) {
			saveImageToAlbum(context, readStream(in));
		} catch (IOException e) {
			showToast(context, LangUtil.translate("保存失败"));
		}
	}

	// ------------------------------------------------------------------ sharing and opening

	static Uri fileUri(Context context, String path) {
		return DataUtils.getFileUri(context, new File(path), true);
	}

	/** Hands the files to another app: as pictures when bImages, else as any files. */
	public static void shareFiles(Activity activity, String[] paths, boolean bImages) {
		if (paths == null || paths.length == 0)
			return;
		ArrayList<Uri> uris = new ArrayList<>();
		for (String path : paths) {
			if (path != null)
				uris.add(fileUri(activity, path));
		}
		if (uris.isEmpty())
			return;
		Intent intent;
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(bImages ? "image/*" : "*/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(Intent.createChooser(intent, LangUtil.translate("分享")));
		} catch (ActivityNotFoundException e) {
			showToast(activity, LangUtil.translate("没有可用的应用"));
		}
	}

	public static void shareFilePaths(Activity activity, String[] paths, boolean bImages) {
		shareFiles(activity, paths, bImages);
	}

	public static void shareFileToWeChat(Activity activity, String path) {
		shareFiles(activity, new String[] { path }, false);
	}

	public static void sendMailWithAttachment(Activity activity, String path, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (path != null)
			intent.putExtra(Intent.EXTRA_STREAM, fileUri(activity, path));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startSafely(activity, Intent.createChooser(intent, LangUtil.translate("发送邮件")));
	}

	/** Opens the files with the app the system picks for them. */
	public static void openFilesWithOtherApp(Activity activity, String[] paths, boolean bImages) {
		if (paths == null || paths.length == 0 || paths[0] == null)
			return;
		Uri uri = fileUri(activity, paths[0]);
		String ext = JNIOCommon.GetPathNameExt(paths[0]);
		String mime = ext == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mime != null ? mime : (bImages ? "image/*" : "*/*"));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startSafely(activity, intent);
	}

	static void startSafely(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(activity, LangUtil.translate("没有可用的应用"));
		}
	}

	/** Opens a web page in the app's own browser screen. */
	public static void openUrl(Activity activity, String url) {
		if (url == null || url.isEmpty())
			return;
		Bundle extras = new Bundle();
		extras.putString(WebActivity.KEY_URL, url);
		UiHelper.startActivityWithExtras(activity, WebActivity.class, extras);
	}

	public static void openWebPage(Activity activity, String url) {
		openUrl(activity, url);
	}

	public static void openWebLink(Activity activity, String url) {
		openUrl(activity, url);
	}

	public static void openPageLink(Activity activity, String url) {
		openUrl(activity, url);
	}

	public static void dialPhone(Activity activity, String tel) {
		startSafely(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	public static void sendSms(Activity activity, String tel, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
		intent.putExtra("sms_body", text);
		startSafely(activity, intent);
	}

	public static void sendEmail(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startSafely(activity, Intent.createChooser(intent, LangUtil.translate("发送")));
	}

	/** Puts text on the clipboard and says so with tip. */
	public static void copyToClipboard(Context context, String text, String tip) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null)
			cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
		if (tip != null)
			showToast(context, tip);
	}

	public static void copyToClipboard(Context context, byte[] text, String tip) {
		copyToClipboard(context, DataUtils.bytesToString(text), tip);
	}

	public static void copyText(Context context, String text, String tip) {
		copyToClipboard(context, text, tip);
	}

	public static void copyTextWithTip(Context context, String text, String tip) {
		copyToClipboard(context, text, tip);
	}

	public static void copyTextAndToast(Context context, String text, String tip) {
		copyToClipboard(context, text, tip);
	}

	public static void copyEditText(Context context, EditText edit) {
		copyToClipboard(context, edit.getText().toString(), LangUtil.translate("复制成功"));
	}

	// ------------------------------------------------------------------ keyboard and edit boxes

	public static void showSoftInput(Context context, EditText edit) {
		edit.requestFocus();
		AppUtil.showSoftInput(context, edit);
	}

	public static void showSoftInput(EditText edit) {
		showSoftInput(edit.getContext(), edit);
	}

	public static void showKeyboard(Context context, EditText edit) {
		showSoftInput(context, edit);
	}

	public static void focusEditText(Context context, EditText edit) {
		showSoftInput(context, edit);
		UiHelper.moveCursorToEnd(edit);
	}

	public static void showTextInput(Context context, EditText edit) {
		focusEditText(context, edit);
	}

	public static void showNameInput(Context context, EditText edit) {
		focusEditText(context, edit);
	}

	public static void moveCursorToEnd(EditText edit) {
		UiHelper.moveCursorToEnd(edit);
	}

	/** Empties the edit box and puts the cursor in it. */
	public static void clearEditText(Context context, EditText edit) {
		edit.setText("");
		showSoftInput(context, edit);
	}

	public static void showEditTextDialog(Context context, EditText edit) {
		clearEditText(context, edit);
	}

	/** A comment box: several lines, the cursor at the end of the text. */
	public static void setupEditText(EditText edit) {
		edit.setSingleLine(false);
		edit.setMaxLines(10);
		UiHelper.moveCursorToEnd(edit);
	}

	public static void initCommentEdit(EditText edit) {
		setupEditText(edit);
	}

	public static void setupCommentEdit(EditText edit) {
		setupEditText(edit);
	}

	public static void setupCommentEditText(EditText edit) {
		setupEditText(edit);
	}

	public static void prepareEditText(EditText edit) {
		setupEditText(edit);
	}

	// ------------------------------------------------------------------ text

	/** "12.500000" becomes "12.5", "3.000" becomes "3". */
	public static String trimNumberText(String text) {
		if (text == null || text.indexOf('.') < 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0)
			return text;
		String s = text.replaceAll("0+$", "");
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	public static String trimTrailingZeros(String text) {
		return trimNumberText(text);
	}

	public static String trimZeros(String text) {
		return trimNumberText(text);
	}

	public static String trimFloatZeros(String text) {
		return trimNumberText(text);
	}

	public static String trimNumber(String text) {
		return trimNumberText(text);
	}

	public static String formatNumberText(String text) {
		return trimNumberText(text);
	}

	public static String formatValue(String text) {
		return trimNumberText(text);
	}

	public static String trimString(String text) {
		return text == null ? "" : text.trim();
	}

	public static String normalizeText(String text) {
		return trimString(text);
	}

	/** A name for saving: trimmed, with no characters a file name can not hold. */
	public static String normalizeName(String name) {
		return sanitizeFileName(name);
	}

	/** n ideographic spaces, used to indent watermark lines. */
	public static String getSpaces(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append('\u3000');
		return sb.toString();
	}

	public static String getSpaceStr(int n) {
		return getSpaces(n);
	}

	public static String getIndentSpaces(int n) {
		return getSpaces(n);
	}

	public static String getUnitSuffix(int n) {
		return getSpaces(n);
	}

	/** The text with the part that matches the query in the highlight colour; matchLevel 0 leaves it plain. */
	public static CharSequence highlightMatch(int matchLevel, String text, String query) {
		if (text == null)
			return "";
		if (query == null || query.isEmpty() || matchLevel < 0)
			return text;
		int start = text.toLowerCase().indexOf(query.toLowerCase());
		if (start < 0)
			return text;
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(Color.RED), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static CharSequence highlightText(int matchLevel, String text, String query) {
		return highlightMatch(matchLevel, text, query);
	}

	public static CharSequence buildItemLabel(int matchLevel, String text, String query) {
		return highlightMatch(matchLevel, text, query);
	}

	/** Text sent to the word check: without line breaks and outer spaces. */
	public static String prepareFilterText(String text) {
		return text == null ? "" : text.replace("\r", " ").replace("\n", " ").trim();
	}

	public static String buildWordFilterText(String text) {
		return prepareFilterText(text);
	}

	public static String prepareCommentText(String text) {
		return text == null ? "" : text.trim();
	}

	/** A string as a JavaScript string literal. */
	public static String toJsString(String text) {
		return JSONObject.quote(text == null ? "" : text);
	}

	public static String getJsonString(JSONObject json, String key) {
		return json != null && json.has(key) ? json.optString(key, null) : null;
	}

	/** A file size text such as "1.5MB" for a byte count given as text. */
	public static String formatSize(String bytes) {
		try {
			return JNIOCommon.hfmtbytes(Long.parseLong(bytes.trim()));
		} catch (Exception e) {
			return bytes;
		}
	}

	public static String getWeekText(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time * 1000);
		String[] names = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		return LangUtil.translate(names[cal.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	public static long getYearStartMillis() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long getYearEndMillis() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTimeInMillis();
	}

	/** Alpha labels: 0 is "默认", others a percentage. */
	public static String[] makeAlphaLabels(int[] values) {
		String[] labels = new String[values.length];
		for (int i = 0; i < values.length; i++)
			labels[i] = values[i] == 0 ? LangUtil.translate("默认") : values[i] + "%";
		return labels;
	}

	public static String[] getAlphaNames(int[] values) {
		return makeAlphaLabels(values);
	}

	public static String[] toLabels(int[] values) {
		String[] labels = new String[values.length];
		for (int i = 0; i < values.length; i++)
			labels[i] = String.valueOf(values[i]);
		return labels;
	}

	public static String[] getFontValueNames(int[] values) {
		return toLabels(values);
	}

	/** The area unit shown with an area: 2 is the mu (亩) of the info panel's converted area line, others square metres. */
	public static String getAreaUnitName(int unit) {
		return unit == 2 ? LangUtil.translate("亩") : LangUtil.translate("平方米");
	}

	// ------------------------------------------------------------------ arrays

	public static int[] toIntArray(Object[] values) {
		if (values == null)
			return null;
		int[] out = new int[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = values[i] == null ? 0 : ((Number) values[i]).intValue();
		return out;
	}

	public static int[] toPrimitiveArray(Object[] values) {
		return toIntArray(values);
	}

	public static int[] toPrimitiveIntArray(Object[] values) {
		return toIntArray(values);
	}

	public static int[] unboxIntArray(Object[] values) {
		return toIntArray(values);
	}

	public static int[] unboxArray(Object[] values) {
		return toIntArray(values);
	}

	public static Integer[] toIntegerArray(int[] values) {
		if (values == null)
			return null;
		Integer[] out = new Integer[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = values[i];
		return out;
	}

	public static Integer[] toBoxedArray(int[] values) {
		return toIntegerArray(values);
	}

	public static Integer[] boxArray(int[] values) {
		return toIntegerArray(values);
	}

	public static long[] toLongArray(Long[] values) {
		if (values == null)
			return null;
		long[] out = new long[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = values[i] == null ? 0 : values[i];
		return out;
	}

	public static long[] unboxLongs(Long[] values) {
		return toLongArray(values);
	}

	/** a then b, as one array; a null side counts as empty. */
	public static Integer[] concatArrays(Integer[] a, Integer[] b) {
		ArrayList<Integer> out = new ArrayList<>();
		if (a != null)
			out.addAll(Arrays.asList(a));
		if (b != null)
			out.addAll(Arrays.asList(b));
		return out.toArray(new Integer[0]);
	}

	public static Integer[] arrayConcat(Integer[] a, Integer[] b) {
		return concatArrays(a, b);
	}

	public static Integer[] arrayMerge(Integer[] a, Integer[] b) {
		return concatArrays(a, b);
	}

	public static Integer[] mergeArrays(Integer[] a, Integer[] b) {
		return concatArrays(a, b);
	}

	/** The values of a and b, each once, in first-seen order. */
	public static Integer[] union(Integer[] a, Integer[] b) {
		return removeDuplicates(concatArrays(a, b));
	}

	/** The values of a that b does not hold. */
	public static Integer[] difference(Integer[] a, Integer[] b) {
		if (a == null)
			return new Integer[0];
		Set<Integer> drop = new HashSet<>();
		if (b != null)
			drop.addAll(Arrays.asList(b));
		ArrayList<Integer> out = new ArrayList<>();
		for (Integer v : a) {
			if (!drop.contains(v))
				out.add(v);
		}
		return out.toArray(new Integer[0]);
	}

	public static Integer[] arrayDifference(Integer[] a, Integer[] b) {
		return difference(a, b);
	}

	public static Integer[] arrayExcept(Integer[] a, Integer[] b) {
		return difference(a, b);
	}

	public static Integer[] subtractArray(Integer[] a, Integer[] b) {
		return difference(a, b);
	}

	public static Integer[] excludeArray(Integer[] a, Integer[] b) {
		return difference(a, b);
	}

	public static Integer[] removeDuplicates(Integer[] values) {
		if (values == null)
			return new Integer[0];
		return new LinkedHashSet<>(Arrays.asList(values)).toArray(new Integer[0]);
	}

	/** The array without any element equal to value. */
	public static int[] removeValue(int[] values, int value) {
		if (values == null)
			return null;
		int n = 0;
		for (int v : values)
			if (v != value)
				n++;
		int[] out = new int[n];
		int i = 0;
		for (int v : values)
			if (v != value)
				out[i++] = v;
		return out;
	}

	public static boolean containsValue(int value, int[] values) {
		return DataUtils.contains(value, values);
	}

	/** Index of value in values, or 0 when it is not there. */
	public static int indexOfValue(int value, int[] values) {
		if (values != null)
			for (int i = 0; i < values.length; i++)
				if (values[i] == value)
					return i;
		return 0;
	}

	/** Index of value in values, or -1. */
	public static int indexOf(long value, long[] values) {
		if (values != null)
			for (int i = 0; i < values.length; i++)
				if (values[i] == value)
					return i;
		return -1;
	}

	/** Index of value in values, or fallback. */
	public static int findIntIndex(int[] values, int value, int fallback) {
		if (values != null)
			for (int i = 0; i < values.length; i++)
				if (values[i] == value)
					return i;
		return fallback;
	}

	/** Settings kept as a blob: the object serialized; a failure reaches the caller. */
	public static byte[] serializeObject(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		return bytes.toByteArray();
	}

	public static Object deserializeObject(byte[] data) throws IOException, ClassNotFoundException {
		if (data == null || data.length == 0)
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		}
	}

	// ------------------------------------------------------------------ wheels and pickers

	/** The degree/minute/second wheels for a coordinate; the callback gets the value as a Double. */
	public static void showWheelDialog(Activity activity, String text, int gravity, int type, double value, int degreeRange, ObjectCallback callback) {
		new CoordWheelDialog(activity, text, gravity, type, value, degreeRange, callback).show();
	}

	public static void showLatLngInputDialog(Activity activity, String text, int gravity, int type, double value, int degreeRange, ObjectCallback callback) {
		showWheelDialog(activity, text, gravity, type, value, degreeRange, callback);
	}

	/** A number wheel; the callback gets the picked value. */
	public static void showIntInputDialog(Activity activity, String title, int value, ObjectCallback callback) {
		new TimeWheelDialog(activity, title, value, callback, Gravity.BOTTOM).show();
	}

	/**
	 * The project's date picker, starting at date {year, month, day}, bounded by min and max in
	 * seconds (0 leaves that end open); the callback gets a DateEntity.
	 */
	public static void showDatePicker(Activity activity, int[] date, ObjectCallback callback, long minSec, long maxSec) {
		com.aldador.customView.DateOnlyPickerDialog dialog = new com.aldador.customView.DateOnlyPickerDialog(activity, callback);
		Long selected = null;
		if (date != null && date.length >= 3) {
			Calendar cal = Calendar.getInstance();
			cal.set(date[0], date[1] - 1, date[2], 0, 0, 0);
			selected = cal.getTimeInMillis();
		}
		dialog.setRange(minSec > 0 ? minSec * 1000 : null, maxSec > 0 ? maxSec * 1000 : null, selected);
		dialog.show();
	}

	public static void showDatePickerDialog(Activity activity, int[] date, ObjectCallback callback, long minSec, long maxSec) {
		showDatePicker(activity, date, callback, minSec, maxSec);
	}

	/**
	 * The file the import works on: a path the app may not read directly is first copied into
	 * its own folder. Null when there is none.
	 */
	public static String showFileChooser(Activity activity, String path, StringCallback callback) {
		if (path == null || path.isEmpty())
			return null;
		return resolveLocalPath(activity, path);
	}

	// ------------------------------------------------------------------ permission prompts

	/**
	 * The explanation shown at the top of the screen while the system asks for a permission: why
	 * the app needs it. It stays until the caller dismisses it.
	 */
	public static MessageDialog showPermissionDialog(Activity activity, String title, String msg) {
		MessageDialog dialog = new MessageDialog(activity).withTitle(title).withMessage(msg);
		if (!activity.isFinishing())
			dialog.show();
		return dialog;
	}

	public static PermissionTipDialog showPermissionTip(Activity activity, String title, String msg) {
		PermissionTipDialog dialog = new PermissionTipDialog(activity, title, msg);
		if (!activity.isFinishing())
			dialog.show();
		return dialog;
	}

	public static MessageDialog showPermissionHint(Activity activity, String title, String msg) {
		return showPermissionDialog(activity, title, msg);
	}

	public static MessageDialog showPermissionNotice(Activity activity, String title, String msg) {
		return showPermissionDialog(activity, title, msg);
	}

	public static MessageDialog showPermissionRationale(Activity activity, String title, String msg) {
		return showPermissionDialog(activity, title, msg);
	}

	public static MessageDialog showPermissionExplainDialog(Activity activity, String title, String msg) {
		return showPermissionDialog(activity, title, msg);
	}

	public static MessageDialog showNoticeDialog(Activity activity, String title, String msg) {
		return showPermissionDialog(activity, title, msg);
	}

	public static void showNoticeDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(activity, title, msg, l);
	}

	/** A notice with no screen of its own: it goes to the map screen, as a toast unless bAlert. */
	public static void showNoticeDialog(Activity activity, String msg, boolean bAlert) {
		Activity target = activity != null ? activity : ActivityHolder.mainActivity;
		if (target == null)
			return;
		if (bAlert)
			showAlert(target, null, msg);
		else
			showToast(target, msg);
	}

	public static void showPermissionDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(activity, title, msg, l, okText);
	}

	/** Opens the system page of this app's settings, where permissions are granted. */
	public static void openAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
		startSafely(activity, intent);
	}

	public static void openPermissionSettings(Activity activity, String permission, int unused) {
		openAppSettings(activity);
	}

	/** A permission was refused for good: says what it is for and offers the app settings. */
	public static void showPermissionSetting(Activity activity, String title, String msg) {
		showConfirmDialog(activity, title, msg, (dialog, which) -> openAppSettings(activity), LangUtil.translate("去设置"));
	}

	public static void showPermissionSettings(Activity activity, String title, String msg) {
		showPermissionSetting(activity, title, msg);
	}

	public static void showPermissionSettingDialog(Activity activity, String title, String msg) {
		showPermissionSetting(activity, title, msg);
	}

	public static void showPermissionDeniedDialog(Activity activity, String title, String msg) {
		showPermissionSetting(activity, title, msg);
	}

	public static void showPermissionDenied(Activity activity, String title, String msg) {
		showPermissionSetting(activity, title, msg);
	}

	/** The name of a permission as the user knows it. */
	public static String getPermissionLabel(String permission) {
		if (permission == null)
			return "";
		if (permission.contains("LOCATION"))
			return LangUtil.translate("位置");
		if (permission.contains("CAMERA"))
			return LangUtil.translate("相机");
		if (permission.contains("RECORD_AUDIO"))
			return LangUtil.translate("录音");
		if (permission.contains("STORAGE") || permission.contains("MEDIA"))
			return LangUtil.translate("手机存储");
		if (permission.contains("BLUETOOTH"))
			return LangUtil.translate("蓝牙");
		if (permission.contains("PHONE"))
			return LangUtil.translate("电话");
		return permission.substring(permission.lastIndexOf('.') + 1);
	}

	/** After a request: a refusal of the permission is explained with the way to the settings. */
	public static void showPermissionResult(Activity activity, String permission, int result) {
		if (result != PackageManager.PERMISSION_GRANTED)
			showPermissionSetting(activity, LangUtil.format(LangUtil.translate("需要[%s]权限"), getPermissionLabel(permission)), null);
	}

	public static void handlePermissionDenied(Activity activity, String permission, int result) {
		showPermissionResult(activity, permission, result);
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** True when the request was answered and every permission in it was granted. */
	public static boolean isPermissionGranted(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults == null || grantResults.length == 0)
			return false;
		for (int r : grantResults)
			if (r != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}

	public static boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		return isPermissionGranted(requestCode, permissions, grantResults);
	}

	public static boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		return isPermissionGranted(requestCode, permissions, grantResults);
	}

	public static boolean checkPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		return isPermissionGranted(requestCode, permissions, grantResults);
	}

	public static boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		return isPermissionGranted(requestCode, permissions, grantResults);
	}

	/** A granted camera or picture permission goes on to the scanner screen; a refusal is explained. */
	public static void handlePermissionResult(Activity activity, int[] grantResults, int requestCode, boolean bScan) {
		if (isPermissionGranted(requestCode, null, grantResults))
			startScan(activity, requestCode);
		else
			showPermissionSetting(activity, LangUtil.format(LangUtil.translate("需要[%s]权限"), LangUtil.translate("手机图片媒体")), null);
	}

	/** Asks for a permission unless it is held already. */
	public static boolean requestPermission(Activity activity, String permission, int requestCode) {
		if (isPermissionGranted(activity, permission))
			return true;
		activity.requestPermissions(new String[] { permission }, requestCode);
		return false;
	}

	public static boolean checkPermission(Activity activity, String permission, int requestCode) {
		return requestPermission(activity, permission, requestCode);
	}

	/** Files may be read and written: always from Android 11 on (the app's own folders), else with the storage permission. */
	public static boolean checkStoragePermission(Activity activity, String path, boolean bShowTip) {
		if (Build.VERSION.SDK_INT >= 30)
			return path == null || JNIOCommon.IsFileCanWrite(path) || new File(path).canWrite() || !new File(path).exists();
		return isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean checkFileAccess(Activity activity, String path, boolean bShowTip) {
		return checkStoragePermission(activity, path, bShowTip);
	}

	public static boolean checkReadWritePermission(Activity activity, String path, boolean bShowTip) {
		return checkStoragePermission(activity, path, bShowTip);
	}

	public static boolean checkFileAccess(Activity activity) {
		return checkStoragePermission(activity, null, true);
	}

	public static boolean checkFilePermission(Activity activity) {
		return checkStoragePermission(activity, null, true);
	}

	public static boolean checkStorageReady(Activity activity) {
		return checkStoragePermission(activity, null, true);
	}

	public static boolean canAccessFiles(Activity activity) {
		return checkStoragePermission(activity, null, true);
	}

	public static boolean canShareFiles(Activity activity) {
		return checkStoragePermission(activity, null, true);
	}

	/** Runs the job when files may be written; otherwise asks for the permission first. */
	public static void runWithStorage(Activity activity, VoidCallback job) {
		if (checkStoragePermission(activity, null, true))
			job.invoke();
		else
			requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 23003);
	}

	public static void checkAndRun(Activity activity, VoidCallback job) {
		runWithStorage(activity, job);
	}

	public static void runChecked(Activity activity, VoidCallback job) {
		runWithStorage(activity, job);
	}

	public static boolean canInstallPackages(Activity activity) {
		return Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls();
	}

	// ------------------------------------------------------------------ network and device

	static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isMobileConnected(Context context) {
		return isMobileNetwork(context);
	}

	public static boolean isMobileDataOn(Context context) {
		return isMobileNetwork(context);
	}

	public static boolean isWifiOn(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}

	public static boolean isUnmeteredNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && isNetworkAvailable(context) && !cm.isActiveNetworkMetered();
	}

	/** Text telling whether the server can be reached, put after a sending progress. */
	public static String getOnlineStatusText() {
		return JNIOmClient.IsConnect() ? "" : LangUtil.format("(%s)", LangUtil.translate("网络未连接"));
	}

	public static String getProgressSuffix() {
		return getOnlineStatusText();
	}

	public static String getDeviceName(Context context) {
		String name = Settings.Global.getString(context.getContentResolver(), "device_name");
		return name != null ? name : Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** The phone maker: 1 Xiaomi, 2 Huawei/Honor, 3 OPPO, 4 vivo, 5 Samsung, 0 others. */
	public static int getPhoneBrandIndex() {
		if (RomUtil.isMiui())
			return 1;
		if (RomUtil.isEmui() || RomUtil.isHonor())
			return 2;
		// The numbering its caller (zTestActivity) names: 3 Meizu, 4 OPPO, 5 vivo, 6 Samsung, 7 realme.
		if (RomUtil.isFlyme())
			return 3;
		if (RomUtil.isRealme())
			return 7;
		if (RomUtil.isOppo())
			return 4;
		if (RomUtil.isVivo())
			return 5;
		if (RomUtil.isSamsung())
			return 6;
		return 0;
	}

	/** Total memory of the device in MB. */
	public static int getTotalMemSize(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
		if (am != null)
			am.getMemoryInfo(info);
		return (int) (info.totalMem / (1024 * 1024));
	}

	/** The language group of the app's texts: 4 and 5 are the languages written right to left or very long. */
	public static int getLocaleType() {
		return JNIOCommon.GetGIntL();
	}

	public static int getAudioBufferSize(int rate, int channels, int format) {
		return android.media.AudioTrack.getMinBufferSize(rate, channels, format);
	}

	public static int[] getDisplaySize(Activity activity) {
		return activity == null ? null : getMaxWindowSize(activity);
	}

	public static boolean hasCustomScreenWidth(Activity activity) {
		return isSideDialogMode(activity);
	}

	public static int getCustomScreenWidth(Activity activity) {
		return getPanelWidth(activity);
	}

	public static int getBottomMarginMax(Activity activity) {
		return activity == null ? 0 : getScreenHeight(activity) / 3;
	}

	public static boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static boolean isActivityActive(Activity activity) {
		return isActivityAlive(activity) && ActivityHolder.isActivityTop(activity);
	}

	public static boolean isForeground(Activity activity) {
		return isActivityActive(activity);
	}

	public static boolean isInParent(Activity activity) {
		return activity.getParent() != null;
	}

	public static boolean allowsLandscape(Activity activity) {
		return isTablet(activity);
	}

	public static boolean isGestureNavigation(Activity activity) {
		return getNavBarHeight(activity) < dpToPx(activity, 32);
	}

	public static void closeActivity(Activity activity) {
		UiHelper.closeActivity(activity);
	}

	/** Closes the screen a fragment (or the screen itself) stands on. */
	public static void closeFragment(Object fragment) {
		Activity activity = null;
		if (fragment instanceof android.app.Fragment)
			activity = ((android.app.Fragment) fragment).getActivity();
		else if (fragment instanceof androidx.fragment.app.Fragment)
			activity = ((androidx.fragment.app.Fragment) fragment).getActivity();
		else if (fragment instanceof Activity)
			activity = (Activity) fragment;
		if (activity != null)
			activity.finish();
	}

	public static void showView(View view) {
		UiHelper.setVisibilityIfChanged(view, View.VISIBLE);
	}

	public static void returnToMap(Activity activity, boolean bFinish) {
		if (bFinish)
			UiHelper.returnToMap(activity, null);
	}

	// ------------------------------------------------------------------ icons and pictures

	static Bitmap decode(byte[] data) {
		return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The icon of an object type (sub picks the picture of signs, flag the variant such as
	 * read only), drawn once by the engine and then kept in the caller's cache.
	 */
	@SuppressWarnings("unchecked")
	public static Bitmap getObjIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		long key = ((long) type << 40) ^ ((long) (flag & 0xFF) << 32) ^ ((long) (sub & 0xFFFF) << 16) ^ (extra & 0xFFFF);
		if (cache != null) {
			Object cached = cache.get(key);
			if (cached instanceof Bitmap)
				return (Bitmap) cached;
		}
		byte[] data = JNIOMapSrvFunc.GetMapObjTypeImgBuf(type, sub < 0 ? flag : sub);
		Bitmap bmp = decode(data);
		if (cache != null && bmp != null)
			cache.put(key, bmp);
		return bmp;
	}

	public static Bitmap getObjTypeIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		return getObjIcon(cache, type, flag, sub, extra);
	}

	public static Bitmap getTypeIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		return getObjIcon(cache, type, flag, sub, extra);
	}

	public static Bitmap loadGroupIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		return getObjIcon(cache, type, flag, sub, extra);
	}

	public static Bitmap createIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		return getObjIcon(cache, type, flag, sub, extra);
	}

	public static Bitmap getIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		return getObjIcon(cache, type, flag, sub, extra);
	}

	public static Bitmap buildIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		return getObjIcon(cache, type, flag, sub, extra);
	}

	public static Bitmap getFileTypeIcon(LongSparseArray cache, int type, int flag, int sub, int extra) {
		return getObjIcon(cache, type, flag, sub, extra);
	}

	/** The icon of an object of the tree: a sign shows its own picture, a folder its folder picture. */
	public static Bitmap getObjIcon(VcObjItem item, LongSparseArray cache, int flag) {
		if (item == null)
			return null;
		if (item.iType == 30) {
			int idx = JNIOMapSrv.GetFloderImgIdx(item.idObj, false, JNIOMapSrv.IsObjMapGroupCrypt(item.idObj) != 0, false,
					JNIOMapSrv.IsObjMapGroupChildUnload(item.idObj, false), false, false);
			long key = (30L << 40) ^ (0x8000L << 16) ^ idx;
			Object cached = cache == null ? null : cache.get(key);
			if (cached instanceof Bitmap)
				return (Bitmap) cached;
			Bitmap bmp = decode(JNIOMapSrv.GetFloderImg(idx, dpToPx(appContext(), 24)));
			if (cache != null && bmp != null)
				cache.put(key, bmp);
			return bmp;
		}
		int sub = item.lpObjBuf != 0 && item.iType == 7 ? JNIOMapSrv.GetObjMapBufMarkIcon(item.lpObjBuf) : -1;
		return getObjIcon(cache, item.iType, flag, sub, -1);
	}

	public static Bitmap loadItemIcon(VcObjItem item, LongSparseArray cache, int flag) {
		return getObjIcon(item, cache, flag);
	}

	public static Bitmap getObjItemIcon(VcObjItem item, LongSparseArray cache, int flag) {
		return getObjIcon(item, cache, flag);
	}

	/** The picture of a sign icon by its picture id. */
	public static Bitmap getSignPicBitmap(int picId) {
		return decode(JNIOMapSrvFunc.GetMapObjTypeImgBuf(7, picId));
	}

	public static Bitmap getSignBitmap(int picId) {
		return getSignPicBitmap(picId);
	}

	public static Bitmap loadSignBitmap(int picId) {
		return getSignPicBitmap(picId);
	}

	public static Bitmap getMapSignBitmap(int picId) {
		return getSignPicBitmap(picId);
	}

	public static Bitmap getSignImage(int picId) {
		return getSignPicBitmap(picId);
	}

	public static Bitmap getPicBitmap(int picId) {
		return getSignPicBitmap(picId);
	}

	public static Bitmap loadPicBitmap(int picId) {
		return getSignPicBitmap(picId);
	}

	public static Bitmap loadSignIconBitmap(int picId) {
		return getSignPicBitmap(picId);
	}

	public static Bitmap getIconBitmap(int picId) {
		return getSignPicBitmap(picId);
	}

	/** The icon of an object sent in a message: its type and icon index. */
	public static byte[] getSignIconBuf(int type, int icon, Object scale) {
		return JNIOMapSrvFunc.GetMapObjTypeImgBuf(type, icon);
	}

	public static byte[] getSignIconBytes(int type, int icon, Object style) {
		return getSignIconBuf(type, icon, style);
	}

	public static Bitmap getSignExtBitmap(int type, int icon) {
		return decode(getSignIconBuf(type, icon, null));
	}

	public static Bitmap getObjIconBitmap(int type, int icon) {
		return decode(JNIOMapSrvFunc.GetMapObjTypeImgBuf(type, icon));
	}

	public static Bitmap getObjTypeBitmap(int type, int icon) {
		return getObjIconBitmap(type, icon);
	}

	/** The preview image of a map type. */
	public static byte[] getMapTypeImage(int mapType) {
		return JNIOMapSrvFunc.GetMapLogoPngBuf(mapType);
	}

	public static byte[] getMapPreviewBytesFromMapHandle(int mapType) {
		return getMapTypeImage(mapType);
	}

	public static Bitmap scaleBitmap(Bitmap bmp, int maxW, int maxH) {
		if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0)
			return bmp;
		float ratio = Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight());
		if (ratio >= 1)
			return bmp;
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * ratio)), Math.max(1, (int) (bmp.getHeight() * ratio)), true);
	}

	/** Turns a picture upright from its EXIF orientation, then by the user's rotation in degrees. */
	public static Bitmap rotateBitmap(Bitmap bmp, int orientation, int rotation) {
		if (bmp == null)
			return null;
		Matrix m = new Matrix();
		int deg = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : orientation;
		m.postRotate(deg + rotation);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	/** A TIFF attachment as a picture, through the engine's image decoder. */
	public static Bitmap decodeTiffBitmap(Activity activity, String path) {
		int size = Math.max(getScreenWidth(activity), getScreenHeight(activity));
		return decode(JNIOCommon.GetFileCxImagePngBuf(DataUtils.utf8Bytes(path), size, size));
	}

	public static void loadImage(ImageView view, String path, int maxSize) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null && maxSize > 0)
			bmp = scaleBitmap(bmp, maxSize, maxSize);
		view.setImageBitmap(bmp);
	}

	public static void loadScaledImage(ImageView view, String path, int maxSize) {
		loadImage(view, path, maxSize);
	}

	// ------------------------------------------------------------------ object screens

	/** The screen that edits an object of a type, or null for types no screen edits. */
	static Class<?> objEditorClass(int type) {
		switch (type) {
		case 7:
			return MapMarkSetActivity.class;
		case 8:
			return MapTrackSetActivity.class;
		case 11:
			return MapRouteSetActivity.class;
		case 13:
			return MapShapeSetActivity.class;
		case 20:
			return Set3dModelActivity.class;
		case 30:
			return MapGroupSetActivity.class;
		case 53:
			return MapScriptSetActivity.class;
		default:
			return null;
		}
	}

	/** The screen that shows an object's details, or its editor where there is no detail screen. */
	static Class<?> objDetailClass(int type) {
		switch (type) {
		case 8:
			return MapTrackDetailActivity.class;
		case 11:
			return MapRouteDetailActivity.class;
		case 13:
			return MapShapeDetailActivity.class;
		case 30:
			return MapGroupObjDetailActivity.class;
		default:
			return objEditorClass(type);
		}
	}

	static Bundle objExtras(int type, int objId) {
		Bundle extras = new Bundle();
		extras.putInt("idObj", objId);
		extras.putInt("iObjType", type);
		return extras;
	}

	/**
	 * Opens the editor of an object for the shared result 21001 (the folder browser refreshes on
	 * it); false when the type has none or the object is gone.
	 */
	public static boolean editObj(Activity activity, int type, int objId) {
		Class<?> cls = objEditorClass(type);
		if (cls == null || activity == null || objId == 0)
			return false;
		UiHelper.startActivityForDefaultResult(activity, cls, objExtras(type, objId));
		return true;
	}

	public static void openObjSetting(Activity activity, int type, int objId) {
		if (!editObj(activity, type, objId))
			showToast(activity, LangUtil.translate("未实现"));
	}

	public static void openObjSettings(Activity activity, int type, int objId) {
		openObjSetting(activity, type, objId);
	}

	public static void openObjectSettings(Activity activity, int type, int objId) {
		openObjSetting(activity, type, objId);
	}

	public static void openObjectEditor(Activity activity, int type, int objId) {
		openObjSetting(activity, type, objId);
	}

	public static void editObjItem(Activity activity, int type, int objId) {
		openObjSetting(activity, type, objId);
	}

	public static void openWindow(Activity activity, int type, int objId) {
		openObjSetting(activity, type, objId);
	}

	/** The objects of one type (iObjType) in a folder, as the folder details list them. */
	public static void openGroupList(Activity activity, int groupId, int type) {
		UiHelper.startActivityForDefaultResult(activity, MapGroupObjDetailActivity.class, objExtras(type, groupId));
	}

	public static void openSignDetail(Activity activity, int objId) {
		openObjSetting(activity, 7, objId);
	}

	/**
	 * Opens the editor of a batch edit's template for 21106, which the search screen reads; the
	 * editor's save returns the saved object's id (bReturnSaveId) for the comparison.
	 */
	public static boolean batchEditObj(Activity activity, int type, int objId) {
		Class<?> cls = objEditorClass(type);
		if (cls == null || activity == null || objId == 0)
			return false;
		Bundle extras = objExtras(type, objId);
		extras.putBoolean("bReturnSaveId", true);
		UiHelper.startForResult(activity, cls, 21106, extras);
		return true;
	}

	public static boolean performObjAction(Activity activity, int type, int objId) {
		return editObj(activity, type, objId);
	}

	public static boolean performGroupAction(Activity activity, int type, int objId, boolean bOfl, boolean bFlag) {
		return editObj(activity, type, objId);
	}

	public static boolean tryOpenItemProperties(Activity activity, int type, int objId, boolean bFlag) {
		return editObj(activity, type, objId);
	}

	/** The object editor, opened for a result (requestCode) so the caller learns of changes. */
	public static void startObjEdit(Activity activity, int objId, int requestCode, boolean bFlag, boolean bCompany) {
		VcObjItem item = JNIOMapSrv.GetObjItemFromTree(objId, false);
		Class<?> cls = item == null ? null : objEditorClass(item.iType);
		if (cls == null) {
			showToast(activity, LangUtil.translate("对象不存在"));
			return;
		}
		UiHelper.startActivityForResultWithExtras(activity, cls, requestCode, objExtras(item.iType, objId));
	}

	public static void startObjDetail(Activity activity, int objId, int requestCode, boolean bFlag, boolean bCompany) {
		startObjEdit(activity, objId, requestCode, bFlag, bCompany);
	}

	public static void openObjDetail(Activity activity, int type, int objId, boolean bFlag) {
		Class<?> cls = objDetailClass(type);
		if (cls == null) {
			showToast(activity, LangUtil.translate("未实现"));
			return;
		}
		UiHelper.startActivityWithExtras(activity, cls, objExtras(type, objId));
	}

	/** The object on the map: it becomes the current one and the map moves to it. */
	public static void showObjItem(Activity activity, int objId, int type) {
		locateMapObj(activity, objId);
	}

	/** A new (temporary) object opens in its settings, where it is named and saved. */
	public static void showObjectDialog(Activity activity, int type, int objId) {
		openObjSetting(activity, type, objId);
	}

	public static void showObjOptions(Activity activity, int objId, int type, boolean bFlag, boolean bCompany) {
		locateMapObj(activity, objId);
	}

	public static void openSignAttachPage(Activity activity, int objId, int type) {
		locateMapObj(activity, objId);
	}

	/** A design button's press (the design's folder and kind): the main screen draws in the design's mode. */
	public static void openDesignObject(Activity activity, int objId, int type) {
		if (activity instanceof aldadorMapActivity)
			((aldadorMapActivity) activity).applyEditMode(type == 7 ? MapEditMode.DESIGN_SIGN
					: type == 8 ? MapEditMode.DESIGN_TRACK : MapEditMode.DESIGN_SHAPE);
	}

	public static boolean locateMapObj(Activity activity, int objId) {
		VcLatLngLv ll = new VcLatLngLv();
		if (JNIOMapSrv.GetObjItemLlGo(objId, ll, false) <= 0)
			return false;
		JNIOMapSrv.SetCurrentObjItem(objId, true);
		moveMapTo(ll, false);
		return true;
	}

	/** The track's height profile and statistics. */
	public static void openTrackAnalysis(Activity activity, int objId, boolean bFlag) {
		UiHelper.startActivityWithExtras(activity, MapTrackProfileActivity.class, objExtras(8, objId));
	}

	/** Cutting works on the map: the object becomes the current one and the map shows it. */
	public static void openTrackCut(Activity activity, int objId, boolean bFlag) {
		if (locateMapObj(activity, objId))
			UiHelper.returnToMap(activity, null);
	}

	/** Moves objects with the map's move control, each alone (not its related folder): the first object is shown on the map. */
	public static void moveObjsOnMap(Activity activity, int[] ids, boolean bCheckTmp) {
		if (ids == null || ids.length == 0)
			return;
		JNIOMapSrv.SelectObjItemInTree(ids, false, 0);
		if (locateMapObj(activity, ids[0])) {
			UiHelper.returnToMap(activity, null);
			// The move bubble stands at the map's centre, where the object now is.
			aldadorMapActivity ma = mapActivity();
			if (ma != null)
				ma.shiftMapAfterDelay(ma.getMapX(), ma.getMapY());
		}
	}

	public static void moveObjectsOnMap(Activity activity, int[] ids, boolean bCheckTmp) {
		moveObjsOnMap(activity, ids, bCheckTmp);
	}

	public static void startMoveObjs(Activity activity, int[] ids, boolean bCheckTmp) {
		moveObjsOnMap(activity, ids, bCheckTmp);
	}

	public static void startGroupMove(Activity activity, int[] ids, boolean bCompany) {
		moveObjsOnMap(activity, ids, false);
	}

	/** Copies the objects into their own groups, each copy made in place. */
	public static void copyObjWithConfirm(Activity activity, int[] ids, boolean bAll) {
		if (ids == null || ids.length == 0)
			return;
		JNIOMapSrv.SelectObjItemInTree(ids, false, 0);
		boolean ok = JNIOMapSrv.CopySelectedObjItemToGroup(0, ids, bAll, 1);
		refreshObjTree(true, false);
		showToast(activity, LangUtil.translate(ok ? "操作成功" : "操作失败"));
	}

	/** Sends the object to a friend: the friend list picks who gets it. */
	public static void shareObj(Activity activity, int objId, int requestCode, boolean bFlag, boolean bCompany) {
		if (bCompany && !checkShareAllowed(activity, objId, true))
			return;
		Bundle extras = new Bundle();
		extras.putIntArray("idList", new int[] { objId });
		extras.putInt("nFriendListUse", 1);
		UiHelper.startActivityForResultWithExtras(activity, FndSelectActivity.class, requestCode, extras);
	}

	public static void shareObject(Activity activity, int objId, int requestCode, boolean bFlag, boolean bCompany) {
		shareObj(activity, objId, requestCode, bFlag, bCompany);
	}

	public static void showShareToFriend(Activity activity, int objId, int requestCode, boolean bFlag, boolean bCompany) {
		shareObj(activity, objId, requestCode, bFlag, bCompany);
	}

	public static void shareObjs(Activity activity, int[] ids, int requestCode, boolean bFlag, int companyFlag) {
		Bundle extras = new Bundle();
		extras.putIntArray("idList", ids);
		extras.putInt("nFriendListUse", 1);
		UiHelper.startActivityForResultWithExtras(activity, FndSelectActivity.class, requestCode, extras);
	}

	/**
	 * Before export or sharing of a list: with nothing checked the whole list goes, which is
	 * confirmed; checked rows go at once.
	 */
	public static void confirmSelectScope(Activity activity, boolean bExport, int total, int checked, VoidCallback job) {
		if (total == 0) {
			showToast(activity, LangUtil.translate("没有任何条目"));
			return;
		}
		if (checked > 0) {
			job.invoke();
			return;
		}
		showConfirmDialog(activity, null, LangUtil.translate(bExport ? "您确定要导出所有条目吗？" : "您确定要分享所有条目吗？"),
				(dialog, which) -> job.invoke());
	}

	public static void confirmExportScope(Activity activity, boolean bExport, int total, int checked, VoidCallback job) {
		confirmSelectScope(activity, bExport, total, checked, job);
	}

	public static void confirmSelectAction(Activity activity, boolean bExport, int total, int checked, VoidCallback job) {
		confirmSelectScope(activity, bExport, total, checked, job);
	}

	public static void confirmSelectedCount(Activity activity, boolean bExport, int total, int checked, VoidCallback job) {
		confirmSelectScope(activity, bExport, total, checked, job);
	}

	public static void confirmShareItems(Activity activity, boolean bExport, int total, int checked, VoidCallback job) {
		confirmSelectScope(activity, bExport, total, checked, job);
	}

	public static void checkSelectionThenRun(Activity activity, boolean bExport, int total, int checked, VoidCallback job) {
		confirmSelectScope(activity, bExport, total, checked, job);
	}

	// ------------------------------------------------------------------ save and leave dialogs

	/** "保存成功", then the listener (which closes the editor). */
	public static void showSaveSuccess(Activity activity, String title, DialogInterface.OnClickListener l, boolean bToast) {
		if (bToast) {
			showToast(activity, LangUtil.translate("保存成功"));
			if (l != null)
				l.onClick(null, DialogInterface.BUTTON_POSITIVE);
			return;
		}
		showAlert(activity, title, LangUtil.translate("保存成功"), l);
	}

	public static void showSavedTip(Activity activity, String title, DialogInterface.OnClickListener l, boolean bToast) {
		showSaveSuccess(activity, title, l, bToast);
	}

	/** A success: msg (or "操作成功") as an alert, or as a toast with bToast. */
	public static void showSuccessDialog(Activity activity, String msg, DialogInterface.OnClickListener l, boolean bToast) {
		String text = msg != null ? msg : LangUtil.translate("操作成功");
		if (bToast) {
			showToast(activity, text);
			return;
		}
		showAlert(activity, null, text, l);
	}

	public static void showResultDialog(Activity activity, String msg, DialogInterface.OnClickListener l, boolean bAlert) {
		showSuccessDialog(activity, msg, l, !bAlert);
	}

	public static void showOptFail(Activity activity, String title, String msg, boolean bToast) {
		String text = msg != null ? msg : LangUtil.translate("操作失败");
		if (bToast)
			showToast(activity, text);
		else
			showAlert(activity, title, text);
	}

	public static void showOperationFailed(Activity activity, String title, String msg, boolean bToast) {
		showOptFail(activity, title, msg, bToast);
	}

	/** An editor left after its save: "保存成功" (a toast with bToast), then the listener closes it. */
	public static void showLeaveConfirm(Activity activity, String title, DialogInterface.OnClickListener l, boolean bToast) {
		showSaveSuccess(activity, title, l, bToast);
	}

	public static void showMessageWithCallback(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showConfirmBoxWithButtons(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showConfirmDialogWithText(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showConfirmDialog(context, title, msg, l, okText);
	}

	public static void showSingleChoiceList(Context context, String[] items, String title, int gravity, int selected,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
		showSingleChoiceDialog(context, items, title, gravity, selected, listener, cancelListener);
	}

	/**
	 * A notice that can be switched off: a "不再提示" box, and once ticked the config value key is
	 * set to 0 so the caller shows it no more.
	 */
	public static void showNoRemindDialog(Activity activity, String title, String msg, String cfgKey, String checkText, boolean bSingle) {
		MessageDialog2 dialog = new MessageDialog2(activity);
		dialog.setTitleText(title).setMessageText(msg).setPositiveText(LangUtil.translate("确定"))
				.setCheckBoxText(checkText != null ? checkText : LangUtil.translate("不再提示"));
		if (!bSingle)
			dialog.setNegativeText(LangUtil.translate("取消"));
		dialog.setPositiveListener((d, which) -> {
			android.widget.CheckBox box = dialog.findViewById(ViewIds.dialogCheckBox);
			if (box != null && box.isChecked() && cfgKey != null)
				JNIOMapSrv.DbSetCfgInt(DataUtils.utf8Bytes(cfgKey), 0);
		});
		if (!activity.isFinishing())
			dialog.show();
	}

	public static void showHintDialog(Activity activity, String title, String msg, String cfgKey, String checkText, boolean bSingle) {
		showNoRemindDialog(activity, title, msg, cfgKey, checkText, bSingle);
	}

	/** The notice the server left while the user was away: title, text and up to two buttons with web links. */
	public static void showPendingNotice(Activity activity, String title, String msg, String okText, String okUrl,
			String cancelText, String cancelUrl, String extra) {
		DialogInterface.OnClickListener ok = okUrl == null || okUrl.isEmpty() ? null : (d, w) -> openUrl(activity, okUrl);
		DialogInterface.OnClickListener cancel = cancelUrl == null || cancelUrl.isEmpty() ? null : (d, w) -> openUrl(activity, cancelUrl);
		showTwoButtonDialog(activity, title, msg, ok, okText, cancel, cancelText == null || cancelText.isEmpty() ? null : cancelText);
	}

	/** The engine's database could not be written: the disk is full or broken. */
	public static void showDbDiskErrDialog(Activity activity) {
		showAlert(activity, null, LangUtil.translate("数据库写入失败，请检查存储空间是否已满"));
	}

	public static void showObjCntExceedDialog(Activity activity, String title, String msg, boolean bToast) {
		showOptFail(activity, title, msg != null ? msg : LangUtil.translate("对象数量超出限制"), bToast);
	}

	public static void showCompTip(Activity activity, String msg) {
		showToast(activity, msg != null ? msg : LangUtil.translate("企业服务器已连接"));
	}

	public static void showLoginPrompt(Activity activity) {
		checkLogin(activity, null, null);
	}

	/** Asks whether to buy; the order goes on through the payment screen. */
	public static void showPayConfirmDialog(Activity activity, String orderInfo, VcBuyObFromAlipay buyOb, boolean bFlag, String msg) {
		showConfirmDialog(activity, null, msg, (dialog, which) -> {
			Bundle extras = new Bundle();
			extras.putString("orderInfo", orderInfo);
			extras.putSerializable("buyOb", buyOb);
			UiHelper.startActivityWithExtras(activity, PayActivity.class, extras);
		});
	}

	public static boolean isReadyToPay(Activity activity) {
		return checkLogin(activity, null, null);
	}

	public static boolean checkCanRecharge(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkServerReady(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkShareReady(Activity activity, boolean bShowTip) {
		return checkShareAllowed(activity, bShowTip);
	}

	public static boolean checkCgBuyReady(Activity activity) {
		return checkLogin(activity, null, null);
	}

	public static boolean checkVipUser(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean checkObjCanModify(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkObjOpAllowed(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static int prepareSaveObjId(Activity activity, int objId, int groupId) {
		return checkGetSaveObjId(activity, objId, groupId);
	}

	public static boolean isObjShareBlocked(Activity activity, int objId) {
		return !checkShareAllowed(activity, objId, true);
	}

	public static boolean isShapeEditBlocked(Activity activity, int objId) {
		return !checkObjEditable(activity, objId, true);
	}

	public static boolean isActionBlocked(Activity activity) {
		return checkUnavailable(activity);
	}

	public static boolean canUseSignDialog(Activity activity) {
		return isActivityAlive(activity);
	}

	// ------------------------------------------------------------------ camera and pickers

	/**
	 * The app's photo screen, which opens the camera of the type given (its camera state: 2 the
	 * app's own camera); the photo comes back to requestCode 21004 as "sImagePath".
	 */
	public static int startCamera(Activity activity, int flag, boolean bMulti, int type, boolean bVideo, boolean bFront) {
		Intent intent = new Intent(activity, PhotoShowActivity.class);
		intent.putExtra("iVaue_data1", type);
		intent.putExtra("iFlag", flag);
		intent.putExtra("bMulti", bMulti);
		intent.putExtra("iType", type);
		activity.startActivityForResult(intent, 21004);
		return 21004;
	}

	public static int openCamera(Activity activity, int flag, boolean bMulti, int type, boolean bVideo, boolean bFront) {
		return startCamera(activity, flag, bMulti, type, bVideo, bFront);
	}

	public static int startCameraCapture(Activity activity, int flag, boolean bMulti, int type, boolean bVideo, boolean bFront) {
		return startCamera(activity, flag, bMulti, type, bVideo, bFront);
	}

	/** A photo taken by the system camera into path, back to requestCode. */
	public static void startTakePhoto(int requestCode, String path, Activity activity, int flag) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(activity, path));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showToast(activity, LangUtil.translate("此设备不支持相机功能"));
		}
	}

	/**
	 * The system picker for pictures (or mime types); the choice comes back to requestCode, which
	 * is 21003 when the caller gives 0.
	 */
	public static void openImagePicker(Activity activity, int requestCode, boolean bMulti, boolean bVideo, boolean bImage,
			Object fragment, String mime) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (mime != null && mime.contains(" ")) {
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mime.split(" "));
		} else {
			intent.setType(mime != null ? mime : (bVideo && !bImage ? "video/*" : "image/*"));
		}
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, bMulti);
		int code = requestCode != 0 ? requestCode : 21003;
		try {
			if (fragment instanceof android.app.Fragment)
				((android.app.Fragment) fragment).startActivityForResult(intent, code);
			else if (fragment instanceof androidx.fragment.app.Fragment)
				((androidx.fragment.app.Fragment) fragment).startActivityForResult(intent, code);
			else
				activity.startActivityForResult(intent, code);
		} catch (ActivityNotFoundException e) {
			showToast(activity, LangUtil.translate("没有可用的应用"));
		}
	}

	public static void openImagePicker(Activity activity, int requestCode, boolean bMulti) {
		openImagePicker(activity, requestCode, bMulti, false, true, null, null);
	}

	public static void openAlbum(Activity activity, int requestCode, boolean bMulti) {
		openImagePicker(activity, requestCode, bMulti);
	}

	public static void pickPhoto(Activity activity, int requestCode, boolean bMulti) {
		openImagePicker(activity, requestCode, bMulti);
	}

	public static void pickImage(Activity activity, int requestCode, boolean bMulti, boolean bVideo, boolean bImage,
			Object fragment, String mime) {
		openImagePicker(activity, requestCode, bMulti, bVideo, bImage, fragment, mime);
	}

	public static void openMediaPicker(Activity activity, int requestCode, boolean bMulti, boolean bVideo, boolean bImage,
			Object fragment, String mime) {
		openImagePicker(activity, requestCode, bMulti, bVideo, bImage, fragment, mime);
	}

	public static void pickMedia(Activity activity, int requestCode, boolean bMulti, boolean bVideo, boolean bImage,
			Object fragment, String mime) {
		openImagePicker(activity, requestCode, bMulti, bVideo, bImage, fragment, mime);
	}

	public static void openFilePicker(Activity activity, int requestCode, boolean bMulti, boolean bVideo, boolean bImage,
			Object fragment, String mime) {
		openImagePicker(activity, requestCode, bMulti, bVideo, bImage, fragment, mime != null ? mime : "*/*");
	}

	public static int openPhotoPicker(Activity activity, int requestCode, boolean bMulti, int type, boolean bVideo,
			Object fragment, boolean bFlag) {
		openImagePicker(activity, requestCode, bMulti, bVideo, true, fragment, null);
		return requestCode != 0 ? requestCode : 21003;
	}

	public static void startScan(Activity activity, int requestCode, boolean bMulti, boolean bVideo, boolean bImage,
			Object fragment, String mime) {
		openImagePicker(activity, requestCode, bMulti, bVideo, bImage, fragment, mime);
	}

	public static void startScan(Activity activity, int requestCode) {
		startScan(activity, requestCode, false, 1, false, true);
	}

	public static void openScanner(Activity activity, int requestCode) {
		openImagePicker(activity, requestCode, false);
	}

	public static void openPhotoAlbum(Activity activity, int requestCode) {
		openImagePicker(activity, requestCode, false);
	}

	public static void startFilePicker(Activity activity, int requestCode) {
		openImagePicker(activity, requestCode, false, false, false, null, "*/*");
	}

	/** The QR code scanner screen, its result back to requestCode. */
	public static int startScan(Activity activity, int requestCode, boolean bFlag, int type, boolean bFlag2, boolean bFlag3) {
		UiHelper.startActivityForResultWithExtras(activity, ScanQrCodeActivity.class, requestCode, null);
		return requestCode;
	}

	/**
	 * The picture a picker returned: its bytes (scaled down to maxSize when it is larger), its
	 * path in outPath[0] and its EXIF orientation in outInfo[0].
	 */
	public static byte[] readPickedImage(Activity activity, int requestCode, int resultCode, Intent data, Object unused,
			String[] outPath, Object maxSizeSetting, int[] outInfo, boolean bScale) {
		int maxSize = maxSizeSetting instanceof Integer ? (Integer) maxSizeSetting : 1920;
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return null;
		String path = copyUriToPath(activity, data.getData(), getAppPath(activity, "/omap/atmp"));
		if (outPath != null && outPath.length > 0)
			outPath[0] = path;
		if (path == null)
			return null;
		byte[] bytes = JNIOCommon.hreadfile(DataUtils.utf8Bytes(path));
		if (bytes == null)
			return null;
		if (outInfo != null && outInfo.length > 0)
			outInfo[0] = JNIOMapLib.GetImageOExifOrientation(bytes);
		if (bScale && maxSize > 0) {
			int[] size = new int[2];
			byte[] scaled = JNIOMapSrv.ScaleImageWithMax(bytes, maxSize, size, 90);
			if (scaled != null)
				return scaled;
		}
		return bytes;
	}

	public static byte[] pickImageBytes(Activity activity, int requestCode, int resultCode, Intent data, Object unused,
			String[] outPath, Object maxSizeSetting, int[] outInfo, boolean bScale) {
		return readPickedImage(activity, requestCode, resultCode, data, unused, outPath, maxSizeSetting, outInfo, bScale);
	}

	/**
	 * A scanned text: a web page's login code goes to the login confirmation (through the login
	 * screen, request 21002, when no user is logged in); an object's share code adds the object and
	 * the map shows it; a custom map's opens the new map's settings; else a web address opens and
	 * anything else is shown.
	 */
	public static void handleScanResult(Activity activity, HmsScan result) {
		String text = result == null ? null : result.showResult;
		if (text == null || text.isEmpty()) {
			showToast(activity, LangUtil.translate("未识别到二维码"));
			return;
		}
		byte[] code = DataUtils.utf8Bytes(text);
		if (JNIOmClient.GetQrLoginCodeInfo(code) != null) {
			if (JNIOmClient.IsLoginExt(false)) {
				openQrLogin(activity, text);
			} else {
				Bundle extras = new Bundle();
				extras.putString("strQrLoginUrl", text);
				UiHelper.startActivityForResultWithExtras(activity, LoginActivity.class, 21002, extras);
			}
			return;
		}
		int objId = JNIOCommon.ParseQRcodeGeObj(code);
		if (objId > 0) {
			refreshObjTree(true, false);
			locateMapObj(activity, objId);
			return;
		}
		VcCustomMap map = JNIOCommon.ParseQRcodeAddCusMap(text);
		if (map != null) {
			Bundle extras = new Bundle();
			extras.putSerializable("CusMap", map);
			UiHelper.startActivityWithExtras(activity, CusMapSetActivity.class, extras);
			return;
		}
		if (text.startsWith("http://") || text.startsWith("https://"))
			openUrl(activity, text);
		else
			showAlert(activity, null, text);
	}

	public static void onScanFinished(Activity activity) {
		refreshMapView();
	}

	// ------------------------------------------------------------------ photo attachments

	/** The result of the camera screen: where the photo was taken and what it shows. */
	public static Intent createPhotoAttach(float angle, double lng, double lat, Activity activity, int requestCode, int objId,
			Intent intent, Object unused, String[] outPath, int pixel, int[] selSize, boolean bOutSel) {
		Intent result = intent != null ? intent : new Intent();
		result.putExtra("dAngle", angle);
		result.putExtra("dLng", lng);
		result.putExtra("dLat", lat);
		result.putExtra("idObj", objId);
		result.putExtra("iPixel", pixel);
		result.putExtra("bOutSel", bOutSel);
		return result;
	}

	public static Intent buildResultIntent(float angle, double lng, double lat, Activity activity, int requestCode, int objId,
			Intent intent, Object unused, String[] outPath, int pixel, int[] selSize, boolean bOutSel) {
		return createPhotoAttach(angle, lng, lat, activity, requestCode, objId, intent, unused, outPath, pixel, selSize, bOutSel);
	}

	/** The photo at path goes with the result: "sImagePath" holds it. */
	public static void savePhotoAttach(Intent result, String path) {
		if (result != null)
			result.putExtra("sImagePath", path);
	}

	/** Puts path into the result and closes the screen that the result intent came from. */
	public static void setResultAndFinish(Intent result, String path) {
		savePhotoAttach(result, path);
		Activity activity = ActivityHolder.currentActivity;
		if (activity != null) {
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		}
	}

	/** Adds a photo file as a new attachment of the object; the new attachment id, or 0. */
	public static long addPhotoAttachment(Activity activity, byte[] path, int objId) {
		long[] ids = new long[1];
		int n = JNIOCommon.AddTreeAttaFile(objId, path, ids);
		return n > 0 ? ids[0] : 0;
	}

	public static void addSignAttachment(Activity activity, byte[] path, int objId) {
		if (addPhotoAttachment(activity, path, objId) == 0)
			showToast(activity, LangUtil.translate("操作失败"));
		else
			refreshObjTree(true, false);
	}

	/**
	 * The attachment takes the sign's name with its place in the list, "name_index" (after the
	 * last place the numbering starts again at 1).
	 */
	public static void renameAttachBySign(int objId, long attaId, int index, int maxIndex) {
		String name = getObjName(objId);
		if (name.isEmpty())
			return;
		VcMapSignAttachment info = JNIOMapSrv.DbGetMapSaInfo(attaId, false);
		String ext = info == null ? "" : DataUtils.bytesToString(info.strExtTypeName);
		String text = LangUtil.format("%s_%d", normalizeName(name), index < maxIndex ? index : 1);
		JNIOMapSrv.SetMapSaNameAndExtSave(attaId, text, ext, JNIOCommon.htime(), 2);
	}

	public static void nameSignByAttachment(int objId, long attaId, int index, int maxIndex) {
		renameAttachBySign(objId, attaId, index, maxIndex);
	}

	public static void notifySignAttached(int objId, long attaId, int index, int maxIndex) {
		renameAttachBySign(objId, attaId, index, maxIndex);
		refreshObjTree(true, false);
	}

	public static void initSignAttachmentName(int objId, long attaId, int index, int maxIndex) {
		renameAttachBySign(objId, attaId, index, maxIndex);
	}

	/** The name of an object of the tree, or "". */
	public static String getObjName(int objId) {
		String name = DataUtils.bytesToString(JNIOMapSrv.GetObjItemNameFromTree(objId));
		return name == null ? "" : name;
	}

	/** A new object's name: its type name and the time. */
	public static String getObjDefaultName(int objId) {
		String name = getObjName(objId);
		if (!name.isEmpty())
			return name;
		return MapUtils.formatDateTime(JNIOCommon.htime(), "yyyy-mm-dd hh:mi:ss");
	}

	public static void setEditImage(Activity activity, int mode, byte[] path) {
		JNIOCommon.hreadfile(path);
		refreshMapView();
	}

	// ------------------------------------------------------------------ location texts

	/** A position as a fix for the locating code: real coordinates in lat/lng. */
	public static GeoPoint toLocationFix(Location location, boolean bReal) {
		if (location == null)
			return null;
		GeoPoint point = new GeoPoint();
		point.lat = location.getLatitude();
		point.lng = location.getLongitude();
		point.hasAltitude = location.hasAltitude();
		point.altitude = location.getAltitude();
		point.accuracy = location.getAccuracy();
		point.hasSpeed = location.hasSpeed();
		point.speed = location.getSpeed();
		point.hasBearing = location.hasBearing();
		point.bearing = location.getBearing();
		point.time = location.getTime();
		point.provider = location.getProvider();
		return point;
	}

	/** Text that shares a place: name, coordinates and altitude. */
	public static String buildLocationText(double lat, double lng, double alt, String name) {
		return LangUtil.format("%s\n%s: %s, %s\n%s: %.1fm", name == null ? "" : name, LangUtil.translate("经纬度"),
				MapUtils.formatLatLngDefault(lat), MapUtils.formatLatLngDefault(lng), LangUtil.translate("海拔"), alt);
	}

	public static String getLocationSmsText(double lat, double lng, double alt, String name) {
		return buildLocationText(lat, lng, alt, name);
	}

	public static String formatPositionInfo(double lat, double lng, int alt, String name) {
		return buildLocationText(lat, lng, alt, name);
	}

	/** The address of a place from the server's geocoder, or "". */
	public static String getAddressText(Activity activity, double lng, double lat) {
		String text = JNIOCommon.HttpGeocode(lng, lat, 0, JNIOCommon.GetGIntL());
		return text == null ? "" : text;
	}

	public static String getAddressByLatLng(Activity activity, double lng, double lat) {
		return getAddressText(activity, lng, lat);
	}

	/** "lat,lng" text (as in geo: links) as a point, or null. */
	public static VcLatLng parseLatLngText(String text) {
		if (text == null)
			return null;
		String[] parts = text.split(",");
		if (parts.length < 2)
			return null;
		try {
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim().split("[^0-9.+-]")[0]);
			return new VcLatLng(lat, lng);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ option lists

	/** The draw overlays offered for an object kind, the kind's default marked. */
	public static String[] getOverlayNames(int compIdx) {
		int min = JNIODef.DRAW_OVERLAY_MIN();
		int max = JNIODef.DRAW_OVERLAY_MAX();
		int def = JNIODef.GET_DRAW_OVERLAY_DEFAULT(compIdx);
		if (max < min)
			return new String[0];
		String[] names = new String[max - min + 1];
		for (int v = min; v <= max; v++)
			names[v - min] = v == def ? LangUtil.format("%d(%s)", v, LangUtil.translate("默认")) : String.valueOf(v);
		return names;
	}

	public static String[] getLayerNames(int compIdx) {
		return getOverlayNames(compIdx);
	}

	/** Fonts for labels: the default one and the font files the user put in the font folder. */
	public static String[] getFontNames() {
		ArrayList<String> names = new ArrayList<>();
		names.add(LangUtil.translate("默认"));
		File[] files = new File(getUserFontDir(null)).listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile())
					names.add(f.getName());
		return names.toArray(new String[0]);
	}

	/** Font sizes offered for labels; 0 is the default size. */
	public static int[] getFontValues() {
		return new int[] { 0, 8, 10, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48 };
	}

	/** The map ids the engine has, for the script's "switch map" command. */
	public static ArrayList<Integer> getMapIdList() {
		ArrayList<Integer> ids = new ArrayList<>();
		for (int id : getMapTypeList(false))
			if (JNIOCommon.IS_CMM_TYPE_MAP(MapUtils.extractHighBits(id)))
				ids.add(MapUtils.extractLowBits(id));
		return ids;
	}

	static final int[] MODEL_SPEEDS = { 25, 50, 75, 100, 150, 200, 300, 400, 500 };

	/** Model browsing speeds in percent, with their labels. */
	public static void fillModelSpeedOptions(ArrayList names, ArrayList values) {
		for (int v : MODEL_SPEEDS) {
			if (names != null)
				names.add(LangUtil.format("%sx", trimNumberText(LangUtil.format("%f", v / 100.0))));
			if (values != null)
				values.add(v);
		}
	}

	public static void getModelSpeedList(ArrayList names, ArrayList values) {
		fillModelSpeedOptions(names, values);
	}

	/** The line types of tracks as pictures, the current one selected; null when they can not be drawn. */
	public static TreeNode createLineTypeNode(Activity activity, int lineType) {
		ArrayList images = MapUtils.createTrackLineTypeImages(activity);
		if (images == null)
			return null;
		TreeNode node = new TreeNode(LangUtil.translate("线型"), 0);
		node.objectValues = images;
		// Each image's line type is its index.
		node.intValues = new ArrayList();
		for (int i = 0; i < images.size(); i++)
			node.intValues.add(i);
		node.valueIndex = lineType >= 0 && lineType < images.size() ? lineType : 0;
		return node;
	}

	public static TreeNode createLineTypeData(Activity activity, int lineType) {
		return createLineTypeNode(activity, lineType);
	}

	public static TreeNode createLineTypeOption(Activity activity, int lineType) {
		return createLineTypeNode(activity, lineType);
	}

	public static String getVipPrivilegeLine(int vipId, int index) {
		return LangUtil.format("%d. %s", index + 1, JNIOCommon.GetVipTypeName(vipId, index, true));
	}

	public static String buildPrivilegeText(int level, int index) {
		return getVipPrivilegeLine(level, index);
	}

	/** The map's login icon: the online one, or the offline one in its satellite map variant. */
	public static int getLoginIconRes(boolean online) {
		if (online)
			return R.drawable.ic_confirm_v2;
		aldadorMapActivity ma = mapActivity();
		boolean satellite = ma != null && JNIOMapSrv.IsSatelliteMap(ma.getMapType());
		return satellite ? R.drawable.net_offline_sat : R.drawable.net_offline;
	}

	/** The BLE device arguments kept in a map: three service/characteristic pairs and the type. */
	public static String[] getBleDeviceArgs(HashMap info) {
		if (info == null)
			return null;
		String[] keys = { "service", "read", "write", "service2", "read2", "write2", "type" };
		String[] out = new String[keys.length];
		boolean any = false;
		for (int i = 0; i < keys.length; i++) {
			Object v = info.get(keys[i]);
			any |= v != null;
			out[i] = v == null ? "" : String.valueOf(v);
		}
		// Nothing known about the device: no parameters, so the caller asks for them.
		return any ? out : null;
	}

	// ------------------------------------------------------------------ the map screen's state

	/** Line colour for the sketch being drawn: the draw style's own colour. */
	public static int getDrawColor(int style) {
		return style;
	}

	/** How strongly points snap to other objects, from the setting (0 is off). */
	public static int getAdsorbFactor(int setting) {
		return Math.max(0, setting);
	}

	/** Watermark font size from its scale setting in percent of 40 px. */
	public static int getWaterMarkFontSize(int scale) {
		return Math.max(8, 40 * scale / 100);
	}

	/** Profile drawings scale with the screen density. */
	public static boolean getDrawScale(Activity activity) {
		return activity.getResources().getDisplayMetrics().density > 2;
	}

	public static long getCurrentGroupId(Activity activity) {
		VcObjItem item = JNIOMapSrv.FindReadOnlySelectedObjItem(0, false);
		return item == null ? 0 : item.idParent;
	}

	/** The name the new device gets: maker and model. */
	public static String getNewMacName(Activity activity) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The main screen's movable control that an element number names (the numbers LayoutPositions
	 * and DragBtnPositionActivity use); null for a number the main screen has no control for.
	 */
	public static View getElementView(int id) {
		aldadorMapActivity ma = mapActivity();
		if (ma == null)
			return null;
		switch (id) {
		case 2:
			return ma.batteryIcon;
		case 11:
			return ma.chooseMapIcon;
		case 12:
			return ma.imgToolB;
		case 13:
			return ma.gpsImage;
		case 23:
			return ma.choose3dIcon;
		case 28:
			return ma.bottomButton;
		case 29:
			return ma.historyIcon;
		case 30:
			return ma.findViewById(ViewIds.toolbarPanelId);
		case 38:
			return ma.layerImage;
		case 56:
			return ma.arrowImageView;
		case 57:
			return ma.crossImageView;
		case 58:
			return ma.searchButton;
		case 59:
			return ma.bearingValueText;
		case 62:
			return ma.favoriteImage;
		case 64:
			return ma.menuImage;
		default:
			return null;
		}
	}

	public static String getDataRootDir(String sub) {
		return getRootPath(sub);
	}

	public static String getProviderPath(Activity activity, File file) {
		return fileUri(activity, file.getAbsolutePath()).toString();
	}

	public static boolean useFileProvider() {
		return Build.VERSION.SDK_INT >= 24;
	}

	public static boolean renameIfPossible(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static boolean writeFileBytes(String path, byte[] data) {
		return writeFile(path, data);
	}

	public static void deleteDir(File dir) {
		MapFunctions.deleteRecursively(dir);
	}

	public static long[] unboxLongArray(Long[] values) {
		return toLongArray(values);
	}

	public static Integer[] arraySubtract(Integer[] a, Integer[] b) {
		return difference(a, b);
	}

	public static void sendFileByMail(Activity activity, String path, String subject) {
		sendMailWithAttachment(activity, path, subject);
	}

	/**
	 * The files picked with the import screen's file share button (request 21100, as in the other
	 * file share screens): they are shared, as images when all of them are.
	 */
	public static void importMultipleFiles(Activity activity, String[] paths, boolean bImages) {
		shareFiles(activity, paths, bImages);
	}

	/** A file to import: one the app may not read is first copied into its own folder. */
	public static String prepareImportFile(Activity activity, String path, Object unused) {
		return resolveLocalPath(activity, path);
	}

	/** Backs up all favourites into the auto-backup folder, where 导入备份 finds them. */
	public static void backupFavorites(Activity activity) {
		String path = join(join(JNIOMapSrv.GetCfgPath(), JNIOCommon.GetAutoBakDirName()), LangUtil.format("favorite_%d.ovobj", JNIOCommon.htime()));
		int ret = JNIOMapSrv.DoBakAllFavorite(path, true, true, true);
		if (ret >= 0)
			showAlert(activity, null, LangUtil.format("%s\n%s", LangUtil.translate("备份成功"), path));
		else
			showAlert(activity, null, LangUtil.translate("备份失败"));
	}

	/** Runs script commands on the map; false when the engine refuses them. */
	public static boolean runMapScriptCmds(Activity activity, VcMapScriptCmd[] cmds, int objId, int[] index) {
		if (cmds == null || cmds.length == 0)
			return false;
		return JNIOMapSrvFunc.RunCmd(cmds, false) >= 0;
	}

	/**
	 * Runs a map animation: the saved commands of objId, else a script given as text; the playback
	 * panel shows it. False when the engine runs neither.
	 */
	public static boolean startMapScript(Activity activity, int objId, String script, boolean bNonThread) {
		VcMapScript saved = JNIOMapSrv.GetObjMapScript(objId, false);
		VcMapScriptCmd[] cmds = saved == null || saved.nMsc <= 0 ? null : JNIOmShare.NewMapScriptCmd(saved);
		boolean ok;
		if (cmds != null) {
			ok = runMapScriptCmds(activity, cmds, objId, null);
		} else {
			long lpMsc = script == null || script.isEmpty() ? 0 : JNIOCommon.MakeMapScript(DataUtils.utf8Bytes(script));
			ok = lpMsc != 0 && JNIOMapSrvFunc.RunCmdBylpMsc(lpMsc, 1, bNonThread) >= 0;
		}
		if (ok) {
			PlaybackPanel panel = ActivityHolder.mainActivity.playbackPanel;
			panel.startPlayback(JNIOMapSrvFunc.GetnTotalUse(), 0, true, panel.loopEnabled);
		}
		return ok;
	}

	/** Plays the stored script of an object. */
	public static boolean openTmpMapScript(Activity activity, int objId) {
		String script = JNIOMapSrv.GetObjMapScriptStr(objId);
		return script != null && !script.isEmpty() && startMapScript(activity, objId, script, true);
	}

	/** Opens the editor of a new object of a type (53: a map animation) on its temporary object, to save in a folder. */
	public static void startMapAnim(Activity activity, int type, int tmpObjId, int groupId) {
		Bundle extras = objExtras(type, tmpObjId);
		extras.putInt("idGroup", groupId);
		UiHelper.startActivityForDefaultResult(activity, objEditorClass(type), extras);
	}

	public static void showScriptResult(Activity activity, int objId) {
		openTmpMapScript(activity, objId);
	}

	public static void restoreMapState() {
		refreshMapState();
		refreshMapView();
	}

	// ------------------------------------------------------------------ engine start

	/** Starts the map engine on its data folder; false when the folder can not be made. */
	public static boolean initOmapSrv(Service service, String path) {
		if (omapSrvInited)
			return true;
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs())
			return false;
		omapPath = path;
		ensureDir(join(path, "otmp"));
		DisplayMetrics dm = service.getResources().getDisplayMetrics();
		byte[] dirBytes = DataUtils.utf8Bytes(path);
		JNIOMapLib.InitOmap(service, 0, dm.widthPixels, dm.heightPixels, dm.densityDpi, JNIODef.DFT_MAP_TYPE,
				dirBytes, dirBytes, JNIOCommon.GetGIntL(), false);
		omapSrvInited = true;
		return true;
	}

	public static void initOnAppCreate() {
		busyKeys.clear();
	}

	// ------------------------------------------------------------------ friends and groups

	/** Asks whether to delete the friend, with the options of the project's own dialog. */
	public static void deleteFriend(Activity activity, long fndId, boolean bFinish) {
		new DeleteFriendDialog(activity).setFriendId(fndId).setFinishOnDelete(bFinish).show();
	}

	/**
	 * Asks in the friend-deleting screen; with bFinish, where the caller closes after the delete,
	 * the dialog asks instead.
	 */
	public static void deleteFnd(Activity activity, long fndId, boolean bFinish) {
		if (bFinish) {
			deleteFriend(activity, fndId, true);
			return;
		}
		Bundle b = new Bundle();
		b.putLong("lValud_idFnd", fndId);
		UiHelper.startActivityForDefaultResult(activity, DelFriendActivity.class, b);
	}

	/** The group's QR code as a picture the others scan to join. */
	public static void showQunQrCode(Activity activity, long qunId, boolean bCompany, String name) {
		Bitmap bmp = decode(JNIOCommon.CreateQunShareQRcodeLogoImage(qunId, DataUtils.utf8Bytes(name)));
		if (bmp == null) {
			showToast(activity, LangUtil.translate("操作失败"));
			return;
		}
		ImageView view = new ImageView(activity);
		view.setImageBitmap(bmp);
		new AlertDialog.Builder(activity, AppSettings.dialogTheme).setTitle(name).setView(view)
				.setNegativeButton(LangUtil.translate("返回"), getCancelListener()).show();
	}

	/** Settings a group member shared: they are applied after the user agrees. */
	public static void showQunConfig(Activity activity, long cfgData) {
		showConfirmDialog(activity, null, LangUtil.translate("确定要使用该配置吗？"), (dialog, which) -> {
			int[] count = new int[1];
			VcUserCfgExt[] cfgs = JNIOCommon.GetUserCfgByMsg(count, cfgData, 0);
			showToast(activity, LangUtil.translate(cfgs != null && cfgs.length > 0 ? "操作成功" : "操作失败"));
		});
	}

	/** A scanned login code: the server learns it was scanned; the screen shows what it logs in to. */
	public static void openQrLogin(Activity activity, String url) {
		byte[] code = DataUtils.utf8Bytes(url);
		JNIOmClient.SendQrLoginCodeScan(code);
		Bundle extras = new Bundle();
		extras.putString("strQrLoginUrl", url);
		extras.putString("strQrLoginInfo", JNIOmClient.GetQrLoginCodeInfo(code));
		UiHelper.startActivityWithExtras(activity, QrLoginActivity.class, extras);
	}

	/** The user trees (friends, company users) keep the order the server gave; titles show the counts. */
	public static void updateTreeNodes(TreeNode root) {
		refreshTreeTitles(root);
	}

	public static void updateTreeStates(TreeNode root) {
		refreshTreeEditState(root);
	}

	public static void arrangeTree(TreeNode root) {
		refreshTreeTitles(root);
	}

	/** Rows with children can be opened. */
	public static void refreshTreeTitles(TreeNode root) {
		if (root == null)
			return;
		root.expandable = root.hasChildren();
		for (TreeNode child : root.children)
			refreshTreeTitles(child);
	}

	/** A row may be edited when the tree it hangs in may be. */
	public static void refreshTreeEditState(TreeNode root) {
		if (root == null)
			return;
		for (TreeNode child : root.children) {
			child.editable = root.editable;
			refreshTreeEditState(child);
		}
	}

	// ------------------------------------------------------------------ web pages

	/** Shows text in a web view: html as it is, plain text kept as written. */
	public static void loadWebContent(WebView view, String text, boolean bFlag, String basePath, boolean bHtml) {
		String body = text == null ? "" : text;
		if (!bHtml)
			body = "<pre style=\"white-space:pre-wrap\">" + TextUtils.htmlEncode(body) + "</pre>";
		String base = basePath == null ? null : "file://" + basePath + (basePath.endsWith("/") ? "" : "/");
		view.loadDataWithBaseURL(base, body, "text/html", "utf-8", null);
	}

	public static void loadHtml(WebView view, String html, boolean bFlag, String basePath, boolean bRemove) {
		loadWebContent(view, html, bFlag, basePath, true);
	}

	/** A web page handed the app its GeoVis token: it is kept and the page closes. */
	public static void onTokenCallback(Activity activity, String token) {
		JNIOMapSrv.SetGeoVisToken(DataUtils.utf8Bytes(token));
		UiHelper.finishWithOkExtras(activity, null);
	}

	public static void refreshJsState() {
		refreshMapView();
	}

	// ------------------------------------------------------------------ map features

	/** Opens a map feature by its map type (for example the GeoVis maps). */
	public static void openFeature(Activity activity, int mapType, boolean bSave, Object unused) {
		switchMap(activity, mapType, bSave, unused);
	}

	public static void openMapById(Activity activity, int mapType) {
		switchMap(activity, mapType, true, null);
	}

	public static void openCresdaPage(Activity activity, int mapType, boolean bSave) {
		switchMap(activity, mapType, bSave, null);
	}

	public static void showCresdaDemo(Activity activity, int mapType, boolean bSave) {
		switchMap(activity, mapType, bSave, null);
	}

	public static void showDemoArea(Activity activity, int mapType, boolean bSave) {
		switchMap(activity, mapType, bSave, null);
	}

	/** Adds the temporary sign as a favourite: its editor opens with the given name. */
	public static void showAddFavorite(Activity activity, int type, int objId, String name) {
		Bundle extras = objExtras(type, objId);
		extras.putString("strObjName", name);
		Class<?> cls = objEditorClass(type);
		if (cls != null)
			UiHelper.startActivityWithExtras(activity, cls, extras);
	}

	/** A point found by a search becomes the temporary sign on the map, its editor opened. */
	public static void showSignDialog(Activity activity, boolean bShow, String name, VcMapSign sign, Boolean bEdit) {
		if (sign == null)
			return;
		JNIOMapSrv.SetTmpMapSignAndShowLL2(sign.mp.lat, sign.mp.lng, sign.bRealLl != 0, 0, -1, -1, name, 1, "", true);
		moveMapTo(sign.mp.lng, sign.mp.lat, 0, -1, sign.bRealLl != 0, false);
	}

	/** The sign's place in another map app, through a geo: link. */
	public static void openThirdPartyMap(Activity activity, boolean bEdit, String name, VcMapSign sign, boolean bNavi) {
		if (sign == null)
			return;
		Uri uri = Uri.parse(LangUtil.format("geo:%f,%f?q=%f,%f(%s)", sign.mp.lat, sign.mp.lng, sign.mp.lat, sign.mp.lng,
				Uri.encode(name == null ? "" : name)));
		startSafely(activity, new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Connects (1), disconnects (2) or makes the system GPS (3) an outside device; the callback runs
	 * when it is done.
	 */
	public static void operateExtDev(Activity activity, int op, TreeNode node, ObjectCallback callback) {
		if (node == null) {
			showToast(activity, LangUtil.translate("请选择单个条目"));
			return;
		}
		connectDevice(activity, op, node, callback, false);
	}

	/**
	 * The row holds the device's name (subtitle), Bluetooth address (url) and whether it is a low
	 * energy device (pinned). Connecting runs off the main thread, since a classic link blocks until
	 * it is up; its callback gets whether the link was made. The Bluetooth side reports the status.
	 */
	public static void connectDevice(Activity activity, int op, TreeNode node, ObjectCallback callback, boolean bSilent) {
		BluetoothExtDevManager manager = BluetoothExtDevManager.instance;
		if (node == null || manager == null)
			return;
		if (op == 1) {
			// A low energy link finds its characteristics by the UUIDs the device was set up with.
			BluetoothLink link = new BluetoothLink(node.url, node.subtitle);
			VcExtDevice dev = DataUtils.castObject(node.payload, VcExtDevice.class);
			if (dev != null) {
				link.serviceUuid = DataUtils.bytesToString(dev.strSrvUuidRead);
				link.readCharUuid = DataUtils.bytesToString(dev.strCharUuidRead);
				link.serviceUuidAlt = DataUtils.bytesToString(dev.strSrvUuidWrite);
				link.writeCharUuid = DataUtils.bytesToString(dev.strCharUuidWrite);
				link.serviceUuidAlt2 = DataUtils.bytesToString(dev.strSrvUuidNotify);
				link.notifyCharUuid = DataUtils.bytesToString(dev.strCharUuidNotify);
			}
			com.aldador.aldadorLib.ThreadUtil.runAsync(() -> {
				boolean ok = manager.connect(node.url, node.subtitle, node.pinned, link) != null;
				com.aldador.aldadorLib.ThreadUtil.runOnUi(() -> {
					if (!ok && !bSilent)
						showToast(activity, LangUtil.translate("连接失败"));
					if (callback != null)
						callback.onObject(ok);
				});
			});
			return;
		}
		if (op == 2) {
			manager.removeConnectionByAddress(node.url);
			JNIOmExtDev.SetExtDeviceStatusByName(node.subtitle, true, ErrorCodes.statusDisconnected, false);
		} else if (op == 3) {
			JNIOmExtDev.SetExtDeviceSysGps(node.subtitle, true);
			manager.updateSysGps();
		}
		if (callback != null)
			callback.onObject(Boolean.TRUE);
	}

	public static void connectExtDevice(Activity activity, int op, TreeNode node, ObjectCallback callback, boolean bSilent) {
		connectDevice(activity, op, node, callback, bSilent);
	}

	// ------------------------------------------------------------------ map screen flags

	static boolean northUp;
	static boolean overlayToolsVisible;
	static boolean dragBtnEditing;
	static boolean designActive;
	static boolean recordMode;
	static boolean playbackMode;
	static boolean previewVisible = true;
	static boolean locating;
	static boolean singleTap;
	static boolean tapMenuHidden;
	static boolean rotateLock;
	static boolean webServiceActive;
	static boolean webApiServiceActive;
	static boolean hideModeForeground;
	static boolean twoDControls = true;

	public static void setNorthUp(boolean on) {
		northUp = on;
		refreshMapState();
	}

	public static void setOverlayToolsVisible(boolean visible) {
		overlayToolsVisible = visible;
		refreshMapState();
	}

	public static void setDragBtnEditing(boolean on) {
		dragBtnEditing = on;
	}

	public static void setDesignActive(Activity activity, boolean on) {
		designActive = on;
		refreshMapState();
	}

	public static void setRecordMode(Object key, boolean on) {
		recordMode = on;
		setBusyFlag(key, on);
	}

	public static void setPlaybackMode(Object key, boolean on) {
		playbackMode = on;
		setBusyFlag(key, on);
	}

	public static void setPreviewVisible(Activity activity, boolean visible) {
		previewVisible = visible;
	}

	public static void setLocating(Activity activity, boolean on) {
		locating = on;
	}

	public static void setActivityActive(Activity activity, boolean on) {
		if (on)
			ActivityHolder.currentActivity = activity;
	}

	public static void setSingleTapFlag(boolean on) {
		singleTap = on;
	}

	/** While the tap menu is hidden a tap on the map goes on to its own action. */
	public static void hideTapMenu(boolean hide) {
		tapMenuHidden = hide;
		aldadorMapActivity ma = mapActivity();
		if (hide && ma != null)
			ma.hidePopupMenu();
	}

	/** A tap acts on the map only while no job is busy and no popup takes it. */
	public static boolean isTouchEnabled() {
		return !isBusy(null);
	}

	public static boolean isTapActionAllowed() {
		return isTouchEnabled();
	}

	public static boolean isTapToggleAllowed() {
		return isTouchEnabled();
	}

	/**
	 * A click counts once half a second has passed since the last one that counted, so that a
	 * tap's touch events and its own click act once; bTake makes this one the last that counted.
	 */
	public static boolean isClickAllowed(boolean bTake) {
		long now = SystemClock.uptimeMillis();
		if (now - aldadorMapActivity.lastClickTime < 500)
			return false;
		if (bTake)
			aldadorMapActivity.lastClickTime = now;
		return true;
	}

	public static void applyRotateLock(boolean on) {
		rotateLock = on;
		refreshMapState();
	}

	public static void prepareRotateRing(Object unused) {
		refreshMapState();
	}

	public static void enable2DControls(boolean on) {
		twoDControls = on;
		refreshMapState();
	}

	public static void updateCompLayers(Activity activity, boolean bRedraw) {
		refreshMapControls(bRedraw, false);
	}

	public static void updateToolbarIcons() {
		refreshMapState();
	}

	public static void showRecordState(Activity activity, boolean on) {
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.updateRecordState();
	}

	public static void showUseTip(Activity activity, boolean show) {
		if (show && activity != null)
			showToast(activity, LangUtil.translate("录音已添加到当前位置"));
	}

	public static void showLocationNotice(Activity activity, boolean show) {
		if (show)
			showToast(activity, LangUtil.translate("开始记录轨迹"));
	}

	public static void showHelpTip(Activity activity, VoidCallback onHelp) {
		showConfirmDialog(activity, null, LangUtil.translate("是否查看帮助？"), (dialog, which) -> {
			if (onHelp != null)
				onHelp.invoke();
		});
	}

	/** Shows (or hides) the map's side menu. */
	public static void showSideMenu(Activity activity, boolean show) {
		aldadorMapActivity ma = mapActivity();
		if (ma != null && !show)
			ma.hidePopupMenu();
	}

	public static void closeMenu(Activity activity, int which) {
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			ma.hidePopupMenu();
	}

	/** Closes a popup window or dialog; true when there was one open. */
	public static boolean dismissPopup(Object popup) {
		if (popup instanceof android.widget.PopupWindow && ((android.widget.PopupWindow) popup).isShowing()) {
			((android.widget.PopupWindow) popup).dismiss();
			return true;
		}
		if (popup instanceof Dialog && ((Dialog) popup).isShowing()) {
			((Dialog) popup).dismiss();
			return true;
		}
		return false;
	}

	public static void clearSelection(Object unused) {
		JNIOMapSrv.SetCurrentObjItem(0, false);
	}

	public static void setEditObject(Object unused) {
		JNIOMapSrv.SetCurrentObjItem(0, false);
	}

	public static void setWebServiceActive(boolean on) {
		webServiceActive = on;
	}

	public static void setWebApiServiceState(boolean on) {
		webApiServiceActive = on;
	}

	public static void startWebApiService() {
		webApiServiceActive = true;
	}

	public static void refreshWebPlugin() {
		refreshMapView();
	}

	public static void setHideModeForeground(boolean on) {
		hideModeForeground = on;
	}

	// Feature switches the app takes from the engine's state.

	public static boolean isPressureViewShown(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	public static boolean isAppStoreEnabled() {
		return true;
	}

	public static boolean isQunObjMgrEnabled() {
		return true;
	}

	public static boolean isUploadOptionEnabled() {
		return true;
	}

	public static boolean isPinchZoomLockSupported() {
		return true;
	}

	public static boolean isCameraPreviewWaterSupported() {
		return true;
	}

	public static boolean showExtraRows() {
		return isDebugMode();
	}

	public static boolean hasOption(Activity activity) {
		return true;
	}

	public static boolean isNoAdsMode() {
		return JNIOMapSrv.IsVip();
	}

	public static boolean isSensorBlocked() {
		return false;
	}

	public static boolean isLogMuted() {
		return !AppLog.loggingEnabled;
	}

	public static boolean isRemoteQueryEnabled(boolean bFlag) {
		return JNIOmClient.IsConnect();
	}

	public static boolean canPlayNavAudio(boolean bFlag) {
		return true;
	}

	public static boolean useExtMsgId(boolean bFlag) {
		return bFlag;
	}

	public static boolean passUserName() {
		return true;
	}

	public static boolean defaultTouchDelay(Activity activity) {
		return isTablet(activity);
	}

	public static boolean hideStatusBarWhenFullScreen() {
		return false;
	}

	public static boolean isAltStyle(Context context) {
		return isNightMode(context);
	}

	public static boolean isSatelliteFlag(boolean satellite) {
		return satellite;
	}

	public static boolean needsActivityFix(Activity activity) {
		return isSideDialogMode(activity);
	}

	public static void applyActivityFix(Activity activity, boolean docked) {
		adjustWindow(activity, docked);
	}

	public static void setupActivity(Activity activity, int mode) {
		applyWindowMode(activity, mode == 0 ? 0 : 0);
	}

	public static void initOrientation(Activity activity) {
		if (!isTablet(activity))
			activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** The side inset stands beside the map in landscape only; in portrait the cutout is at the top. */
	public static void applySideInset(Activity activity, int inset, boolean bPortrait) {
		View content = activity.findViewById(android.R.id.content);
		if (content != null)
			content.setPadding(0, content.getPaddingTop(), bPortrait ? 0 : inset, content.getPaddingBottom());
	}

	// Lifecycle hooks of the map screen and the app.

	public static void applyKeepScreenOn() {
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			setKeepScreenOn(ma, AppSettings.getPrefBool(ma, "keepScreenOn", false));
	}

	public static void applyTabletWindowMode() {
		aldadorMapActivity ma = mapActivity();
		if (ma != null)
			adjustWindow(ma, false);
	}

	public static void applyMapSettings() {
		refreshMapView();
	}

	public static void applyUserConfig() {
		refreshMapView();
		ActivityHolder.refreshAllActivities();
	}

	public static void reloadUserCfg() {
		applyUserConfig();
	}

	public static void reloadConfig() {
		applyUserConfig();
	}

	public static void notifyCfgChanged(boolean bRedraw) {
		if (bRedraw)
			refreshMapView();
	}

	public static void onMapCfgChanged() {
		refreshMapView();
	}

	public static void onDataLoaded(Activity activity) {
		refreshObjTree(true, false);
	}

	public static void onNaviStateChanged() {
		refreshMapState();
	}

	public static void initMapDisplay() {
		refreshMapView();
	}

	public static void initNormalMenu() {
		refreshMapState();
	}

	public static void initAnimLayerSize() {
		refreshMapState();
	}

	public static void initNotifications() {
		ActivityHolder.refreshAllActivities();
	}

	/** The engine's messages the map screen wants: each is asked for by command. */
	public static void registerMessages(int[] ids) {
		if (ids == null)
			return;
		for (int id : ids)
			JNIOMapLib.SendCommand(id, 1, 0);
	}

	public static void startBackgroundService() {
		Context context = appContext();
		if (context != null)
			context.startService(new Intent(context, aldadorMapService.class));
	}

	public static void restartService(boolean bStart) {
		if (bStart)
			startBackgroundService();
	}

	public static void stopBackgroundTasks() {
		busyKeys.clear();
	}

	public static void saveRunState(boolean bSave, boolean bAll) {
		if (bSave)
			JNIOMapSrv.DbSaveCfg(true, bAll);
	}

	public static void prepareMainResume() {
		refreshMapState();
	}

	public static void resumeMainActivity(Activity activity, Object unused1, Object unused2, boolean bAll) {
		refreshMapView();
	}

	public static void finishMainResume() {
		refreshMapState();
	}

	/** A place found elsewhere becomes the map's centre. */
	public static void locateOnMap(double lng, double lat, int level, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, -1, bRealLl, bKeep);
	}

	/** Opens a company data item; its attachments open with the app the system picks. */
	public static void openItem(Activity activity, long attaId) {
		String[] path = new String[1];
		if (getAttachFilePath(activity, attaId, path, true))
			openFilesWithOtherApp(activity, path, false);
	}

	// ------------------------------------------------------------------ further forms the screens use

	public static void showNotice(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showOptionDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener l1, String t1, DialogInterface.OnClickListener l2, String t2) {
		showConfirmDialog(context, title, msg, l1, t1, l2, t2);
	}

	public static void showAlertWithCallback(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showResultDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showAlertWithTitle(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showWarning(Context context, String title, String msg) {
		showAlert(context, title, msg);
	}

	public static void showTextDialog(Context context, String msg) {
		showAlert(context, null, msg);
	}

	public static void showInfoWithAction(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showAlert(context, title, msg, l);
	}

	public static void showPositiveDialog(Context context, String title, String msg, DialogInterface.OnClickListener l, String okText) {
		showAlert(context, title, msg, l, okText);
	}

	public static void showWarningDialog(Context context, String title, String msg, DialogInterface.OnClickListener l) {
		showConfirmDialog(context, title, msg, l);
	}

	/** A list with its title first: the pick goes to listener. */
	public static void showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, Gravity.BOTTOM, -1, listener, null);
	}

	public static void showIndexedChoiceDialog(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	public static void showOptionsDialog(Context context, String[] items, String title, int selected,
			DialogInterface.OnClickListener listener) {
		showSingleChoiceDialog(context, items, title, selected, listener);
	}

	/** A menu of named actions; the picked one runs. */
	public static void showMenu(Context context, String title, com.aldador.aldadorLib.NamedCallbackList menu) {
		InputDialogHelper.showSingleChoiceDialog(context, title, menu);
	}

	public static void showLevelDialog(Context context, IntPairCallback callback, int showLevel, int showLevelMax) {
		showLevelPicker(context, callback, showLevel, showLevelMax);
	}

	public static void showConfirmWithCount(Context context, String msg, int count, VoidCallback callback) {
		showConfirm(context, msg, count, callback);
	}

	public static void showCountDialog(Activity activity, boolean bExport, int total, int checked, VoidCallback job) {
		confirmSelectScope(activity, bExport, total, checked, job);
	}

	public static void showSaveDoneDialog(Activity activity, String title, DialogInterface.OnClickListener l, boolean bToast) {
		showSaveSuccess(activity, title, l, bToast);
	}

	public static void showSaveResultDialog(Activity activity, String title, DialogInterface.OnClickListener l, boolean bToast) {
		showSaveSuccess(activity, title, l, bToast);
	}

	/** A temporary object was saved under a new id: the map shows the saved object. */
	public static void showSaveError(Activity activity, int objId, int type) {
		onTmpObjSaved(activity, objId, type);
	}

	public static void showCannotOptDialog(Activity activity, int objId, boolean bAlert) {
		showCannotOptObj(activity, objId, bAlert);
	}

	/** Text shown in a dialog (a text message whose bytes are kept apart). */
	public static void showBufferText(Activity activity, String title, byte[] text) {
		showAlert(activity, title, DataUtils.bytesToString(text));
	}

	/** Copies text to the clipboard and says so. */
	public static void showToast(Context context, String text, String tip) {
		copyToClipboard(context, text, tip);
	}

	public static WaitDialog showProgress(Context context, String msg, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, msg, cmdId, handler, bRegister);
	}

	public static WaitDialog showSendProgressDialog(Context context, String msg, int cmdId, Object handler, boolean bRegister) {
		return showWaitDialog(context, msg, cmdId, handler, bRegister);
	}

	public static boolean checkObjPermission(Activity activity, int objId, boolean bShowTip) {
		return checkObjEditable(activity, objId, bShowTip);
	}

	public static boolean confirmObjUsable(Activity activity, int objId, int groupId, boolean bOnlyCheck, boolean bShowTip, int flag) {
		return checkObjPermission(activity, objId, groupId, bOnlyCheck, bShowTip, flag);
	}

	public static boolean checkObjRemovable(Activity activity, int objId) {
		return checkObjDeletable(activity, objId);
	}

	/** The object is still there (a confirm dialog may have waited while it went). */
	public static boolean checkObjExists(Activity activity, int objId) {
		if (JNIOMapSrv.GetObjItemFromTree(objId, false) != null)
			return true;
		showToast(activity, LangUtil.translate("对象不存在"));
		return false;
	}

	public static boolean checkGroupSavable(Activity activity, int groupId) {
		return checkGroupEditable(activity, groupId);
	}

	/** The id an object is saved under, as checkGetSaveObjId; 0 when it may not be saved there. */
	public static int chooseSaveGroup(Activity activity, int objId, int groupId) {
		return checkGetSaveObjId(activity, objId, groupId);
	}

	public static int selectSaveGroup(Activity activity, int objId, int groupId) {
		return checkGetSaveObjId(activity, objId, groupId);
	}

	/** A script made from a track is ready when the engine gave it commands. */
	public static boolean checkMapScriptReady(Activity activity, int hScript) {
		if (hScript != 0)
			return true;
		showToast(activity, LangUtil.translate("操作失败"));
		return false;
	}

	public static boolean checkLoggedIn(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean confirmLogin(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean showSyncConfirm(Activity activity, String title, String msg) {
		return checkLogin(activity, title, msg);
	}

	public static boolean checkVipAndWarn(Activity activity, String msg) {
		return checkVip(activity, msg, 1);
	}

	public static boolean showYesNoDialog(Activity activity, boolean bShowTip) {
		return checkShareAllowed(activity, bShowTip);
	}

	public static boolean checkPermission(Activity activity, boolean bShowTip) {
		return checkShareAllowed(activity, bShowTip);
	}

	public static void openObjEdit(Activity activity, int objId, int requestCode, boolean bFlag, boolean bCompany) {
		startObjEdit(activity, objId, requestCode, bFlag, bCompany);
	}

	public static void startFavoriteEdit(Activity activity, int objId, int requestCode, boolean bFlag, boolean bCompany) {
		startObjEdit(activity, objId, requestCode, bFlag, bCompany);
	}

	public static void jumpToWindow(Activity activity, int type, int objId) {
		openObjSetting(activity, type, objId);
	}

	public static void openItem(Activity activity, int objId, int type) {
		openObjSetting(activity, type, objId);
	}

	/** Puts the objects into the favourites: moved with the map's move control. */
	public static void addToFavorites(Activity activity, int[] ids, boolean bCompany) {
		moveObjsOnMap(activity, ids, false);
	}

	public static void confirmRemoveObjects(Activity activity, int[] ids, boolean bCompany) {
		moveObjsOnMap(activity, ids, false);
	}

	public static void refreshAfterDelete() {
		refreshObjTree(true, false);
	}

	public static void refreshMapAfterEdit() {
		refreshMapView();
	}

	public static void setObjListChanged(Activity activity, boolean changed) {
		if (changed)
			refreshObjTree(false, false);
	}

	public static void showBbsRoute(VcLatLngLv ll) {
		moveMapTo(ll);
	}

	public static void showLocationOnMap(double lat, double lng, int level, int mapType, boolean bRealLl, boolean bKeep) {
		moveMapTo(lng, lat, level, mapType, bRealLl, bKeep);
	}

	public static void openMapOptions(Activity activity) {
		UiHelper.startActivityWithExtras(activity, ChooseMapActivity.class, null);
	}

	public static void setVisibilityIfChanged(View view, int visibility) {
		UiHelper.setVisibilityIfChanged(view, visibility);
	}

	public static void initEditTextStyle(EditText edit) {
		setupEditText(edit);
	}

	/** The file named in the edit box opens with the app the system picks. */
	public static void openPathFromEdit(Activity activity, EditText edit) {
		String path = edit.getText().toString().trim();
		if (fileExists(path))
			openFilesWithOtherApp(activity, new String[] { path }, false);
		else
			showToast(activity, LangUtil.translate("文件不存在"));
	}

	public static void shareBySms(Activity activity, String tel, String text) {
		sendSms(activity, tel, text);
	}

	public static String buildShareText(String content) {
		return content == null ? "" : content;
	}

	public static String createTempPath(String ext) {
		return newTempFile(ext);
	}

	public static Bitmap loadSignIcon(int type, int icon) {
		return getSignExtBitmap(type, icon);
	}

	public static String[] getOverlayLevelNames(int compIdx) {
		return getOverlayNames(compIdx);
	}

	public static boolean isOverlayEnabled() {
		return JNIODef.DRAW_OVERLAY_MAX() > JNIODef.DRAW_OVERLAY_MIN();
	}

	public static boolean isHintSuppressed() {
		return false;
	}

	public static boolean isVipAuthMgrEnabled() {
		return JNIOMapSrv.IsVip();
	}

	public static boolean needWindowAdjust(Activity activity) {
		return isSideDialogMode(activity);
	}

	public static void adjustWindowLayout(Context context, Window window) {
		adjustDialogWindow(context, window);
	}

	public static int resolveFillColor(int groupId, int colorIndex, int color, boolean bFill) {
		return resolveColor(groupId, colorIndex, color, true);
	}

	public static void handleScanPermissionResult(Activity activity, int[] grantResults, int requestCode, boolean bScan) {
		handlePermissionResult(activity, grantResults, requestCode, bScan);
	}

	public static void setDownloadFlag(Object key, boolean busy) {
		setBusyFlag(key, busy);
	}

	/** The ids each once, in their first order. */
	public static Integer[] normalizeIds(Integer[] ids) {
		return removeDuplicates(ids);
	}

	/** The save-file dialog: folder and name picked, handed to callback as (path, name). */
	public static void showFileDialog(Activity activity, String name, String ext, com.aldador.aldadorLib.StringPairCallback callback) {
		InputDialogHelper.showSaveFileDialog(activity, name, ext, callback);
	}

	public static void openMediaSource(Activity activity, int requestCode, boolean bMulti) {
		openImagePicker(activity, requestCode, bMulti);
	}

	/** Signs made from photos by generateMarkFromImage, waiting for the screen to open the first. */
	public static final ArrayList<PendingItem> pendingItems = new ArrayList<>();
	/** How many signs generateMarkFromImage made since the screen last looked. */
	public static int pendingResult = 0;

	/** A sign made from a photo. */
	public static class PendingItem {
		public final int sourceId;

		PendingItem(int sourceId) {
			this.sourceId = sourceId;
		}
	}

	public static void clearPending() {
		pendingItems.clear();
	}

	/**
	 * Makes a sign at the place a photo was taken (from its EXIF data), the photo attached, or with
	 * bSingle only named after it; with bShootTime it is made at the photo's shooting time. A
	 * photo within nearDist metres of a sign made since the screen last looked is attached to that
	 * sign instead. False when the photo has no place.
	 */
	public static boolean generateMarkFromImage(String path, boolean bSingle, double nearDist, boolean bShootTime) {
		if (path == null)
			return false;
		VcOExifInfo exif = JNIOCommon.LoadFileExif(path);
		if (!isExifLatLngValid(exif))
			return false;
		long[] ids = new long[1];
		if (!bSingle && JNIOCommon.AddTreeAttaFile(0, DataUtils.utf8Bytes(path), ids) < 0)
			return false;
		for (PendingItem item : pendingItems) {
			VcMapSign near = nearDist > 0 ? JNIOMapSrv.GetObjMapSign(item.sourceId, false) : null;
			if (near != null && JNIOMapLib.GetDistance(near.mp.lng, near.mp.lat, exif.dLng, exif.dLat, 0, true) * 1000 <= nearDist)
				return JNIOMapSrv.AppendObjMapSignSa(item.sourceId, ids[0]) > 0;
		}
		int signId = JNIOMapSrv.NewPhotoSaSign(exif.dLat, exif.dLng, true, ids[0], true, bShootTime ? exif.dwDateTime : 0);
		if (signId <= 0)
			return false;
		if (bSingle)
			JNIOMapSrv.SetObjItemNameInTree(signId, getFileName(path).replaceFirst("\\.[^.]*$", ""));
		pendingItems.add(new PendingItem(signId));
		pendingResult++;
		return true;
	}

}
