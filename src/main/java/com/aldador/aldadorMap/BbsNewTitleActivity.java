/*
 * Lets the user write a new forum post or a reply, insert images, files and map objects into the
 * content as inline spans, and send it through native calls. A tap on the send button only starts
 * a word-filter check; its reply, command 652, reaches onResult, which calls sendPost. sendPost
 * may first ask whether to include related signs and then call itself again with a flag. It turns
 * each span into markup plus an entry in a native attachment message, and sends with SendBbsTitle
 * or SendBbsReply. Progress is polled every second through refreshTask until the command's reply
 * closes the activity.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.TaggedImageSpan;

import java.util.Arrays;

public class BbsNewTitleActivity extends ImmersiveBaseActivity implements View.OnClickListener, DialogHandler, ResultCallback {

	TopBarViews titleBar;
	/**
	 * Its four buttons open the camera, the photo album, the file selector (request 21101) and the
	 * map object selector (request 21104), as wired in onClick.
	 */
	TrackSetViews attachButtons;
	EditText titleEdit;
	EditText contentEdit;

	@Override
	public boolean handleDialog(AlertDialog dialog) {
		// Runs when the send progress dialog is dismissed: a send still in progress is cancelled,
		// but only when both the handle and the serial are set, meaning sendPost has really
		// started one.
		if (sendProgressDialog == dialog) {
			if (sendCmdHandle != 0 && sendCmdSerial != 0) {
				JNIOmClient.CancelSendCmd(sendCmdHandle, sendCmdSerial, false);
			}
			sendProgressDialog = null;
		}
		return true;
	}

	// Collects the signs related to the attached tracks that are not attached themselves
	public int[] collectRelatedObjIds(TaggedImageSpan[] spans) {
		// hashIds gathers the object ids of every attached sign (up to 7 per object). hashSign
		// gathers the signs each of them is related to. Removing the first set from the second
		// leaves only related signs that are not already attached, e.g. attached {5, 9} with
		// related {9, 12} returns [12].
		long hashIds = JNIOConvObj.NewObjDwordSet();
		long hashSign = JNIOConvObj.NewObjDwordSet();
		final int MAX_RELATE_OBJ_IDS_CNT = 7;
		for (int i = 0; i < DataUtils.arrayLength(spans); ++i) {
			TaggedImageSpan span = spans[i];
			if (!JNIODef.IS_SIGN_EXT_MSG_TYPE(span.spanId)) continue;
			{
				VcObjItem pObjItem = JNIOMapSrv.GetObjItemFromTree(span.spanType, true);
				JNIOMapSrvFunc.FillObjObjIdHash(pObjItem.lpThis, hashIds, MAX_RELATE_OBJ_IDS_CNT);
				JNIOMapSrv.GetObjMapTrackRelateSign(span.spanType, hashSign, false);
				// Each tree lookup in this loop is paired with an UnLockObj call before the next
				// span is handled.
				JNIOMapSrv.UnLockObj(true);
			}

		}
		JNIOConvObj.DelDwordSetId(hashSign, hashIds);
		int []relateObjs = JNIOConvObj.DwordSetToIntList(hashSign);
		return relateObjs;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a failed one is ignored, so nothing is inserted.
		if (resultCode != Activity.RESULT_OK) return;

		// 21004: photo album, 21003: camera
		if (requestCode == 21004 || requestCode == 21003) {
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			String imgFile = null;
			String strShowName = "/aaa.jpg";
			byte[]imgData;
			// An album result carries the file path in the extras and the bytes are read from it.
			// The camera branch instead lets readPickedImage return the bytes and fill in the
			// path.
			if (requestCode == 21004) {
				if (bundle == null) return;
				strShowName = imgFile = bundle.getString("sImagePath");
				imgData = JNIOCommon.hreadfile(DataUtils.utf8Bytes(imgFile));
				strShowName = oFun.getFileNameFromPath(strShowName);
			}
			else {

				// The camera branch needs the main activity's picked-image directory, so without a
				// main activity the result is dropped.
				if (AppUtils.mainActivity == null) return;

				AppSettings.imagePickTime = System.currentTimeMillis();
				String paths[] = new String[1];
				int orients[] = new int[1];
				// paths and orients are one-element out arrays. If no path comes back, "/aaa.jpg"
				// keeps a display name, which reduces to "aaa.jpg".
				imgData = oFun.readPickedImage(this, requestCode, resultCode, data, null, paths, aldadorMapActivity.pickedImageDir, orients, true);				strShowName = paths[0];
				if (strShowName == null) {
					strShowName = "/aaa.jpg";
				}
				strShowName = oFun.getFileNameFromPath(strShowName);
			}

			if (imgData != null) {
				int[]imgWidh = new int[2];
				// The scaled bytes are only used for the preview bitmap, and imgWidh receives
				// their width and height. The span keeps the original bytes as rawData for upload.
				byte[]imgDataNew = JNIOMapSrv.ScaleImageWithMax(imgData, 960, imgWidh, 0);
				if(imgDataNew == null){
					oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
					return;
				}
				TaggedImageSpan span;
				{
					Bitmap b = DataUtils.decodeBitmap(imgDataNew,null);
					span = new TaggedImageSpan(b);
					span.spanId = 22;
					span.sourceName = strShowName;
					span.rawData = imgData;
					span.imageWidth = imgWidh[0];
					span.imageHeight = imgWidh[1];
					SpannableStringBuilder content = new SpannableStringBuilder();
					content.append(RichTextBuilder.imagePlaceholder);
					content.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The placeholder replaces the current selection, or is inserted at the cursor
					// when the selection is empty. The span covers the whole placeholder, so
					// deleting it removes the attachment.
					int start = contentEdit.getSelectionStart();
					int stop = contentEdit.getSelectionEnd();
					Editable e = contentEdit.getText();
					e.replace(start, stop, content);
				}
			}
		}
		else if(requestCode == 21101) {
			Bundle bundle = data == null ? null : data.getExtras();

			if (bundle == null) return;

			String strFile = bundle.getString("strPath");
			byte [] strPath = DataUtils.utf8Bytes(strFile);
			// A negative length is treated as an unreadable file. A file whose length reaches
			// MAX_BBSDATA_LEN is refused before it is read into memory.
			long len = JNIOCommon.hgetfilelen64(strPath);
			if (len < 0) {
				oFun.showToast(this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
				return;
			}
			if (len >= JNIODef.MAX_BBSDATA_LEN()) {
				String s = JNIOCommon.hfmtbytes(JNIODef.MAX_BBSDATA_LEN());
				s = LangUtil.fillArgs(LangUtil.translate("\u4e0d\u80fd\u8d85\u8fc7%1"), s);
				oFun.showMessageDialog(this, null, LangUtil.format("%s, %s", LangUtil.translate("\u6587\u4ef6\u592a\u5927"), s));
				return;
			}
			byte [] content = JNIOCommon.hreadfile(strPath);
			if (content == null) {
				return;
			}
			String s = oFun.getFileNameFromPath(strFile);

			TaggedImageSpan span;
			{
				// Files are shown with a generic icon scaled by 5. Type 23 marks the span as a
				// file for sendPost, and the whole file content is kept in rawData.
				Bitmap b = MapFunctions.loadBitmap(this, R.drawable.file_7);
				b = MapFunctions.scaleBitmap(b, 5.0F);
				span = new TaggedImageSpan(b);
				span.spanId = 23;
				span.sourceName = s;
				span.rawData = content;
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(RichTextBuilder.imagePlaceholder);
				ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				int star = contentEdit.getSelectionStart();
				int end = contentEdit.getSelectionEnd();
				Editable e = contentEdit.getText();
				e.replace(star, end, ssb);
			}
		}
		else if (requestCode == 21104) {
			if (data == null || data.getExtras() == null) return;
			// The selector hands over its result through the static selectedIds array, not through
			// the intent. The extras check only confirms that a result was returned.
			int []objIds = MapObjSelActivity.selectedIds;
			if (objIds == null || objIds.length == 0) {
				return;
			}
			// One lock covers the whole loop. The lookups inside pass false and unlock nothing,
			// unlike those in sendPost.
			JNIOMapSrv.LockObj(true);
			for (int i : objIds) {
				VcObjItem pObjItem = JNIOMapSrv.GetObjItemFromTree(i, false);
				if (pObjItem == null) continue;
				int extraColor = 0;
				// 7: track
				if (pObjItem.iType == 7) {
					extraColor = JNIOMapSrv.GetObjMapBufMarkIcon(pObjItem.lpObjBuf);
				}
				byte[] strDesc = null;
				strDesc = JNIOMapSrv.GetFndMsgShow2(pObjItem.lpObjBuf, pObjItem.iType);
				int itype = pObjItem.iType;
				// a group tree (30) is sent as a group sign (32)
				if (itype == 30) {
					itype = 32;
				}
				Bitmap b = MapFunctions.scaleBitmap(oFun.getObjTypeBitmap(itype, extraColor), 5.0F);
				TaggedImageSpan span = new TaggedImageSpan(b);
				// For object spans, spanId holds the object type, spanType holds the object id and
				// offsetX holds the track mark icon. sendPost reads all three back.
				span.spanId = itype;
				span.spanType = i;
				span.offsetX = extraColor;
				span.sourceName = DataUtils.bytesToString(strDesc);
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(RichTextBuilder.imagePlaceholder);
				ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				int star = contentEdit.getSelectionStart();
				int end = contentEdit.getSelectionEnd();
				Editable e = contentEdit.getText();
				e.replace(star, end, ssb);
			}
			JNIOMapSrv.UnLockObj(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The left button leaves without sending. The right button validates and sends.
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			String title = UiHelper.getEditTextText(titleEdit);
			String content = UiHelper.getEditTextText(contentEdit);
			// The title only counts when its field is visible, because reply mode hides it.
			if (title.isEmpty() && UiHelper.isVisible(titleEdit)) {
				oFun.showToast(this, LangUtil.translate("\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a"));
				return;
			} else if (content.isEmpty()) {
				oFun.showToast(this, LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"));
				return;
			}
			String strCheck = LangUtil.format("%s%s", title, content);
			strCheck = oFun.prepareFilterText(strCheck);
			byte[] strFilterCheck = DataUtils.utf8Bytes(strCheck);
			// Nothing is sent here. The check's answer arrives as command 652 in onResult, and
			// sendPost runs only if it passes.
			JNIOmClient.SendWordFilterCheck(strFilterCheck);
		} else if (v == attachButtons.buttonBack) {
			AppSettings.cameraMode = 0;
			// imagePickTime is set to 1 before the picker opens; the camera result later
			// overwrites it with the current time.
			AppSettings.imagePickTime = 1;
			AppSettings.cameraRequestId = oFun.openCamera(this, 0, true, 3, false, false);
		} else if (v == attachButtons.buttonOk) {
			AppSettings.imagePickTime = 1;
			oFun.openAlbum(this, 0, true);
		} else if (v == attachButtons.buttonShareA) {
			UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, null);
		} else if (v == attachButtons.buttonShareB) {
			// The extra is passed to the object selector, whose chosen ids come back via
			// MapObjSelActivity.selectedIds.
			Bundle b = new Bundle();
			b.putBoolean("idObjSendAtta", true);
			UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 21104, b);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * cmdReply is 112 for a new post and 114 for a reply. It decides the labels, the validation
	 * and the send call, and it is also the command id whose reply ends the send.
	 */
	int cmdReply = 0;
	/**
	 * bbsId is used for replies and titleId for new posts; each is also used to request a
	 * refreshed list after success.
	 */
	long bbsId;
	int titleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extras are missing or invalid, initBundleData has already called finish, so the
		// layout is never set up.
		if (!initBundleData()) return;
		
		setContentView(R.layout.layout_bbs_newtitle);

		titleEdit = (EditText) findViewById(R.id.et_bbsnewtit_title);
		contentEdit = (EditText) findViewById(R.id.et_bbsnewtit_content);

		titleBar = new TopBarViews(this);
		attachButtons = new TrackSetViews(this);

		// The new-post labels are always applied first. Reply mode then overrides them and hides
		// the title field.
		setupLabels();
		titleBar.setClickListeners(this, true);
		attachButtons.setClickListener(this);
		UiHelper.setVisibilityIfChanged(attachButtons.layoutExtra, View.GONE);

		// sendCmdHandle is chosen per mode here; together with the serial returned by the send, it
		// is what updateSendProgress and handleDialog query and cancel.
		if (cmdReply == 112) {
			sendCmdHandle = 111;
			UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("\u65b0\u5e16\u5b50"));
			UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("\u53d1\u8868"));
		} else if (cmdReply == 114) {
			sendCmdHandle = 113;
			UiHelper.setVisibilityIfChanged(titleEdit, View.GONE);
			UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("\u56de\u5e16"));
			UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("\u56de\u590d"));
		}
		// Polling starts at once but does nothing until a send has set the serial and the dialog.
		handler.postDelayed(refreshTask, refreshIntervalMs);
		// 652: word filter check reply
		OmCmdCallback.SetCmdCallback(652, true, 0, this);
	}

	@Override
	protected void onDestroy() {
		// Stops polling and removes every callback this activity may have registered, including
		// the one sendPost adds for 112 or 114.
		handler.removeCallbacks(refreshTask);
		OmCmdCallback.SetCmdCallback(652, false, 0, this);
		OmCmdCallback.SetCmdCallback(112, false, 0, this);
		OmCmdCallback.SetCmdCallback(114, false, 0, this);
		// selectedIds is static, so it is cleared here to keep a later visit from reusing an old
		// selection.
		if (MapObjSelActivity.selectedIds != null) MapObjSelActivity.selectedIds = null;
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only results that handlePermissionResult accepts are handled here, and any permission
		// dialog on the main activity is dismissed.
		if(false == oFun.handlePermissionResult(requestCode, permissions, grantResults))return;
		if (AppUtils.mainActivity != null && AppUtils.mainActivity.permissionDialog != null) {
			AppUtils.mainActivity.permissionDialog.dismiss();
		}
		if(requestCode == 23001){// camera
			// Granting camera access opens the camera right away. This call passes false where the
			// button's call passes true.
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppSettings.cameraMode = 0;
				AppSettings.cameraRequestId = oFun.openCamera(this, 0, false, 3, false, false);
			}else {
				oFun.showPermissionDeniedDialog(this, LangUtil.fillArgs(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"), LangUtil.translate("\u76f8\u673a")),
						LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u626b\u4e00\u626b\u3001\u8bc6\u522b\u76f8\u518c\u4e8c\u7ef4\u7801\u3001\u6dfb\u52a0\u62cd\u7167\u9644\u4ef6\u3001\u53d1\u9001\u56fe\u50cf\u6d88\u606f\u7b49\u670d\u52a1"));
			}
		}else if (requestCode == 23003) {// read write storage
			// denied and the user chose not to be asked again
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED
					&& false == ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// On the first permanent refusal only the flag is stored. The explanatory dialog
				// appears on a later permanent refusal.
				if(AppSettings.storagePermissionDenied){
					oFun.showPermissionDeniedDialog(this, LangUtil.fillArgs(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"), LangUtil.translate("\u624b\u673a\u5b58\u50a8")),
							LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u6587\u4ef6\u9644\u4ef6\u3001\u53d1\u9001\u6587\u4ef6\u3001\u5bfc\u5165\u6587\u4ef6\u7b49\u670d\u52a1"));
					return;
				}else{
					AppSettings.setStoragePermissionDenied(true);
				}
			}
		}else if (requestCode == 23012) {// access media location
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED
					&& false == ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
				if(AppSettings.mediaLocationPermissionDenied){
					oFun.showPermissionDeniedDialog(this, LangUtil.fillArgs(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"), LangUtil.translate("\u624b\u673a\u56fe\u7247\u5a92\u4f53")),
							LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u6dfb\u52a0\u53d1\u9001\u56fe\u7247\u670d\u52a1"));
					return;
				}else{
					AppSettings.setMediaLocationPermissionDenied(true);
				}
			}
		}
	}

	boolean initBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		// Missing keys read as 0, so a missing iCmdReply fails the check below and closes the
		// activity.
		bbsId = extras.getLong("bid");
		titleId = extras.getInt("idTitle");
		cmdReply = extras.getInt("iCmdReply");
		// 112: new title, 114: reply
		if (cmdReply != 112 && cmdReply != 114) {
			AppLog.logDetail(this, "InitBundleData Unknown iCmdReply == %d", cmdReply);
			finish();
			return false;
		}
		return true;
	}

	void setupLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("\u65b0\u5e16\u5b50"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("\u53d1\u8868"));
		titleEdit.setHint(LangUtil.translate("\u6807\u9898"));
		contentEdit.setHint(LangUtil.translate("\u5185\u5bb9"));
		UiHelper.setTextIfChanged(attachButtons.buttonBack, LangUtil.translate("\u76f8\u673a"));
		UiHelper.setTextIfChanged(attachButtons.buttonOk, LangUtil.translate("\u76f8\u518c"));
		UiHelper.setTextIfChanged(attachButtons.buttonShareA, LangUtil.translate("\u6587\u4ef6"));
		UiHelper.setTextIfChanged(attachButtons.buttonShareB, LangUtil.translate("\u6807\u8bb0"));
	}

	/**
	 * Both stay 0 until a send starts. sendCmdSerial is the value returned by the send call and
	 * sendCmdHandle is set in onCreate.
	 */
	int sendCmdHandle = 0;
	int sendCmdSerial = 0;

	@Override
	public void onResult(NativeHandle result) {
		final NativeHandle rint = result;
		// The reply packs the command id in group, its result code in kind and the timeout flag in
		// subKind.
		int sub = rint.subKind;
		int iCmd = rint.group;
		int ret = rint.kind;
		// The dialog closes itself when the finished command is the one it waits for, and the
		// reference is cleared then.
		if (sendProgressDialog != null) {
			if (sendProgressDialog.finishCommand(iCmd, this)) {
				sendProgressDialog = null;
			}
		}
		if (iCmd == 112) {
			// On timeout the activity stays open with the text intact, so the user can send again.
			if (sub == 1) {
				oFun.showToast(this, LangUtil.translate("\u53d1\u9001\u8d85\u65f6"));
				return;
			}
			// After success the matching list is asked to reload, for the title by titleId or for
			// the post by bbsId, and the activity then closes.
			JNIOMapLib.SendGetBbsTitle(titleId, 0, 10, 0);
			UiHelper.finishCancelled(this);
		} else if (iCmd == 114) {
			if (sub == 1) {
				oFun.showToast(this, LangUtil.translate("\u53d1\u9001\u8d85\u65f6"));
				return;
			}
			JNIOMapLib.SendGetBbsTitle(0, 0, 0, bbsId);
			UiHelper.finishCancelled(this);
		} else if (iCmd == 652) {
			// A zero result means the word filter passed, and sending starts with flag 0, so
			// related signs may be offered.
			if (ret == 0) {
				sendPost(0, null);
			} else {
				oFun.showMessageDialog(this, null, LangUtil.translate("\u5185\u5bb9\u542b\u6709\u654f\u611f\u8bcd\u4e0d\u5408\u89c4"));
			}
		}

	}

	CommandProgressDialog sendProgressDialog = null;
	private final int refreshIntervalMs = 1000;
	private final Handler handler = new Handler();
	/**
	 * Reschedules itself every refreshIntervalMs (1000 ms) from onCreate until onDestroy removes
	 * it.
	 */
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			tick();
			handler.postDelayed(this, refreshIntervalMs);
		}

		void tick() {
				updateSendProgress();
		}
	};

	/**
	 * Holds the first attachment error found during one sendPost pass; any error stops the send.
	 */
	String errorText = null;

	// cbFlag: 0 = ask about related signs, 1 = also send objIds as a group, 2 = send without them
	public void sendPost(int cbFlag, int[] objIds) {
		// Both confirm-dialog choices call this method again, so validation repeats on every call.
		byte[] byTitle = DataUtils.utf8Bytes(UiHelper.getEditTextText(titleEdit));
		if (cmdReply == 112) {
			int textLen = DataUtils.byteLength(byTitle);
			if (textLen == 0) {
				oFun.showToast(this, LangUtil.translate("\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a"));
				return;
			} else if (textLen >= JNIODef.MAX_BBSTIT_LEN()) {
				// The limit is in UTF-8 bytes while the message shows a third of it, e.g. a limit
				// of 90 bytes shows 30.
				int cnt = JNIODef.MAX_BBSTIT_LEN() / 3;
				oFun.showMessageDialog(this, null, LangUtil.fillArgs(LangUtil.translatePlural("\u6807\u9898\u4e0d\u80fd\u8d85\u8fc7%1\u6c49\u5b57", cnt), cnt));
				return;
			}
		}
		Editable content = contentEdit.getText();
		StringBuilder builderForCheck = new StringBuilder(content.toString());
		// These checks run on the raw text, before any span is turned into markup.
		if (builderForCheck.toString().contains("<o")) {
			oFun.showToast(this, LangUtil.fillArgs(LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'"), "<o"));
			return;
		}
		if (builderForCheck.toString().contains("/>")) {
			oFun.showToast(this, LangUtil.fillArgs(LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'"), "/>"));
			return;
		}

		TaggedImageSpan[] spans = content.getSpans(0, content.length(), TaggedImageSpan.class);
		// getSpans gives insertion order; the text is walked in place order.
		Arrays.sort(spans, (a, b) -> content.getSpanStart(a) - content.getSpanStart(b));

		// Flag 0 asks about related signs that are not attached. With none found, it continues as
		// flag 2 without asking.
		if ((cbFlag == 0)) {
			int[] idTmpArry = collectRelatedObjIds(spans);
			if (idTmpArry != null && idTmpArry.length > 0) {
				int cntLen = idTmpArry.length;
				String s = LangUtil.translatePlural("\u8f68\u8ff9\u5173\u8054\u4e86%1\u4e2a\u6807\u7b7e, \u662f\u5426\u8981\u4e00\u8d77\u53d1\u9001\uff1f", cntLen);
				s = LangUtil.fillArgs(s, cntLen);
				DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendPost(1, idTmpArry);
					}
				};
				DialogInterface.OnClickListener onNoClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendPost(2, null);
					}
				};
				oFun.showConfirmDialog(this, null, s, onYesClick, LangUtil.translate("\u662f"), onNoClick, LangUtil.translate("\u5426"), null, null);
				return;
			}
			cbFlag = 2;
		}

		int lastEnd = 0;
		int textLen = content.length();
		StringBuilder s = new StringBuilder();
		// hFndMsg collects the attachments that are sent. hFndMsgSrv collects sign attachments
		// found by CheckAddFndMsgSignAttachObj and is merged into hFndMsg after the loop.
		long hFndMsg = JNIOMapSrv.NewFndMsg();
		long hFndMsgSrv = JNIOMapSrv.NewFndMsg();
		final boolean isSignSendAtta = JNIOMapSrv.IsExpectSendSignAttach();
		errorText = null;
		// The text between spans is copied unchanged, and each span becomes markup indexed by its
		// position i in the spans array, which is its order in the text.
		for (int i = 0; i < DataUtils.arrayLength(spans); ++i) {
			TaggedImageSpan span = spans[i];
			byte[] replace = null;
			int start = content.getSpanStart(span);
			int end = content.getSpanEnd(span);
			// The text before each span is copied. The span's placeholder character is never
			// copied, because lastEnd jumps to the span's end.
			if (lastEnd < start) {
				s.append(content.subSequence(lastEnd, start));
			}
			byte[] strSourceName = DataUtils.utf8Bytes(span.sourceName);
			// Markup is appended only when AddFndMsg returns non-zero. Otherwise the attachment
			// vanishes from the text but its index i is still used up.
			if (span.spanId == 23) {
				replace = JNIOCommon.FmtFileFndMsgTxt(i, strSourceName);
				int iret = JNIOMapSrv.AddFndMsg(hFndMsg, span.spanId, span.rawData);
				if (iret != 0) {
					s.append(DataUtils.bytesToString(replace));
				}
			} else if (span.spanId == 22) {
				replace = JNIOCommon.FmtImgFndMsgTxt(i, span.imageWidth, span.imageHeight, strSourceName);
				int iret = JNIOMapSrv.AddFndMsg(hFndMsg, span.spanId, span.rawData);
				if (iret != 0) {
					s.append(DataUtils.bytesToString(replace));
				}
			} else if (JNIODef.IS_SIGN_EXT_MSG_TYPE(span.spanId)) {
				replace = JNIOCommon.FmtSignFndMsgTxt(span.spanId, i, span.offsetX, strSourceName);
				// The object is looked up again by its id. If its current type (30 counted as 32)
				// differs from the type stored when it was inserted, the span is dropped and no
				// markup is written.
				VcObjItem pObjItem = JNIOMapSrv.GetObjItemFromTree(span.spanType, true);
				if (pObjItem != null) {
					int itype = pObjItem.iType;
					if (pObjItem.iType == 30) {
						itype = 32;
					}
					if (itype != span.spanId) {
						JNIOMapSrv.UnLockObj(true);
						lastEnd = end;
						continue;
					}
					int iret = 0;
					if (pObjItem.iType == 30) {
						iret = JNIOmShare.AddFndMsgObjGroupTree(hFndMsg, pObjItem.lpThis);
					} else {
						iret = JNIOmShare.AddFndMsgSignObj(hFndMsg, pObjItem.lpObjBuf, pObjItem.iType);
					}
					if (iret != 0) {
						boolean isSelect2Attachment = true;
						// When sign attachments are expected, a sign that
						// CheckAddFndMsgSignAttachObj accepts into hFndMsgSrv is not checked for
						// errors. Any other sign records the native error text, if one is set.
						if (isSignSendAtta) {
							isSelect2Attachment = !JNIOCommon.CheckAddFndMsgSignAttachObj(hFndMsgSrv, pObjItem.lpThis, true);
						}
						if (isSelect2Attachment) {
							if (null == errorText && 0 != JNIOmShare.GetLastOvErrNo()) {
								errorText = JNIOmShare.GetLastOvErrTxt1();
							}
						}
						JNIOMapSrv.UnLockObj(true);
						s.append(DataUtils.bytesToString(replace));
					} else {
						JNIOMapSrv.UnLockObj(true);
					}
				}
			}
			lastEnd = end;
		}

		if (null != errorText) {
			oFun.showMessageDialog(this, null, errorText);
			return;
		}

		// With flag 1 the confirmed related signs are wrapped in one new group and sent as a
		// single group attachment at the end of the text.
		if (cbFlag == 1 && (objIds != null && objIds.length > 0)) {
			long group = JNIOCommon.NewListGroupItem(objIds, null, false);
			if (group != 0) {
				VcObjItem pItem = JNIOMapSrv.GetObjItemObjItem(group, 0);
				if (pItem != null && pItem.iType == 30) {
					if (pItem.lpObjBuf != 0) {
						// The group's markup index is the attachment count before it is added,
						// e.g. with 3 attachments already in hFndMsg it gets index 3.
						int iRet = JNIOMapSrv.GetFndMsgCnt(hFndMsg);
						JNIOmShare.AddFndMsgObjGroupTree(hFndMsg, pItem.lpThis);
						byte[] strName = JNIOMapSrv.GetFndMsgShow2(pItem.lpObjBuf, 30);
						byte[] replace = JNIOCommon.FmtSignFndMsgTxt(32, iRet, 0, strName);
						s.append(DataUtils.bytesToString(replace));
						JNIOmShare.CkFreeGroupItemTree(group, true);
					}
				}
			}
		}

		// Sign attachments gathered in hFndMsgSrv join the main message here, and the server-side
		// handle is freed.
		JNIOmShare.AddFndMsgMsg(hFndMsg, hFndMsgSrv);
		JNIOmShare.FreeSrvMsg(hFndMsgSrv, 1, true);
		if (lastEnd < textLen) {
			s.append(content.subSequence(lastEnd, textLen));
		}
		String strContent = s.toString();
		byte[] byContent = DataUtils.utf8Bytes(strContent);
		if (byContent.length <= 0) {
			JNIOMapSrv.FreeSrvMsg(hFndMsg, 1);
			oFun.showToast(this, LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"));
			return;
		}
		// With no attachments the handle is freed and 0 is passed, so the post is sent as text
		// only.
		if (JNIOMapSrv.GetFndMsgCnt(hFndMsg) == 0) {
			JNIOMapSrv.FreeSrvMsg(hFndMsg, 1);
			hFndMsg = 0;
		}

		int iRet = 0;
		if (cmdReply == 112) {
			iRet = JNIOMapLib.SendBbsTitle(titleId, byTitle, byContent, hFndMsg);
		} else if (cmdReply == 114) {
			iRet = JNIOMapLib.SendBbsReply(bbsId, byContent, hFndMsg);
		}
		// The send call does not free the attachment message, so it is freed here in both modes.
		if (hFndMsg != 0) {
			JNIOMapSrv.FreeSrvMsg(hFndMsg, 1);
		}

		// Two special return values mean the text or the attached data is too long. Any other
		// value is kept as the serial of the command in flight.
		if (iRet == JNIODef.MAX_BBSTXT_LEN()) {
			int cnt = JNIODef.MAX_BBSTXT_LEN() / 2;
			oFun.showMessageDialog(this, null, LangUtil.fillArgs(LangUtil.translatePlural("\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7%1\u4e2a\u6c49\u5b57", cnt), cnt));
			return;
		} else if (iRet == JNIODef.ERR_BBSDATA_LEN()) {
			String s1 = JNIOCommon.hfmtbytes(JNIODef.MAX_BBSDATA_LEN());
			s1 = LangUtil.fillArgs(LangUtil.translate("\u4e0d\u80fd\u8d85\u8fc7%1"), s1);
			oFun.showMessageDialog(this, null, LangUtil.format("%s, %s", LangUtil.translate("\u9644\u52a0\u6570\u636e(\u5965\u7ef4\u5bf9\u8c61,\u56fe\u7247,\u6587\u4ef6\u7b49)\u592a\u5927"), s1));
			return;
		}
		sendCmdSerial = iRet;
		// The reply callback for 112 or 114 is registered only now, after the send has really
		// started.
		OmCmdCallback.SetCmdCallback(cmdReply, true, 0, this);
		sendProgressDialog = oFun.showSendProgressDialog(this, LangUtil.translate("\u7b49\u5f85\u53d1\u9001"), cmdReply, null, true);
		updateSendProgress();
	}

	void updateSendProgress() {
		// Nothing is polled before a send starts or after the dialog is gone.
		if (sendCmdHandle == 0 || sendCmdSerial == 0 || sendProgressDialog == null) {
			return;
		}
		int[] bytes = new int[2];
		// bytes receives two counts: bytes[0] is the total and bytes[1] is the amount sent so far.
		int status = JNIOmClient.GetCmdSendStatus(sendCmdHandle, sendCmdSerial, bytes, false);
		int i0 = bytes[0];
		int i1 = bytes[1];
		String status_txt = null;

		if (status == 0) {
			status_txt = LangUtil.translate("\u7b49\u5f85\u53d1\u9001");
		} else if (status == 1) {
			// A zero total would give a non-finite percentage, so no text is shown then. Otherwise
			// 500 of 2000 shows 25.0%.
			if (i0 == 0) {
				status_txt = null;
			} else {
				status_txt = LangUtil.format("%s %.1f%% ...", LangUtil.translate("\u6b63\u5728\u53d1\u9001"), (double) i1 * 100 / i0);
			}
		}
		// The online status text is appended after the progress text.
		if (status_txt != null) {
			String sCkOnline = oFun.getOnlineStatusText();
			sendProgressDialog.setMessage(status_txt + sCkOnline);
		}
	}
}
