/*
 * Edits or creates one custom map sign image made of an ID, a name, a 48x48 PNG and a 32x32 PNG.
 * onCreate reads an optional index from the intent. Zero starts an empty VcDbSignImg, and a
 * nonzero index loads that record through JNIOMapSrv and locks the ID field. Tapping a preview
 * offers gallery or file and records in pickingBigImg which size is being picked; onActivityResult
 * then turns the chosen file into a PNG buffer of that size on signImg. OK and delete go through
 * confirmAction, which checks the ID range and may ask before overwriting, and applySignAction
 * writes or deletes and hands the index and operation back to the caller.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

public class MapPicCustomSetActivity extends ImmersiveBaseActivity implements View.OnClickListener
{
	TextView titleText;
	Button btnBack, btnOk;
	TextView labelId, textIdRange; EditText editId; TextView labelName; EditText editName;
	LinearLayout layoutBigImg, layoutLittleImg; TextView labelBigImg; ImageButton imgBig;
	TextView labelLittleImg; ImageButton imgLittle; LinearLayout layoutImgRow;
	Button btnClear, btnDelete;

	/**
	 * Index of the sign being edited, read from the "iSignIdx" extra; 0, also the result when
	 * there are no extras, means a new image whose ID the user types.
	 */
	int signIdx = 0;
	/**
	 * Working record assigned in onCreate before any handler can run; every handler reads or
	 * replaces its PNG buffers in place.
	 */
	VcDbSignImg signImg = null;
	/**
	 * Set in the chooser callback and read when the result arrives, to pick both the decode size
	 * (48 or 32) and which buffer receives it.
	 */
	boolean pickingBigImg = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UiHelper.handleActivityResult gets the first look, and a non-negative return means it
		// consumed the result; the block below only handles 21101 (file browser) and 21003
		// (gallery).
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return; {
			String pathString = null;
			// 21101 is the request code pickImage passes to FileSelectActivity.startWithPatterns.
			if (requestCode == 21101) {
					// 浏览文件
					BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
					if (extras == null) return;
					pathString = extras.getString("strPath");
			}
			else if(requestCode == 21003) {
					// 使用图库
					if( resultCode != RESULT_OK ) {
						AppSettings.pickStartTime = System.currentTimeMillis();
						AppSettings.pendingPickData = null;
						return;
					}

					Uri uri = data.getData();
					if( uri != null ) {
						// The gallery returns a content Uri, but the native decoder below takes a
						// file path as UTF-8 bytes, so the Uri is resolved to a path first.
						pathString = DataUtils.getUriPath(this, uri);
					}

					AppSettings.pickStartTime = System.currentTimeMillis();
					AppSettings.pendingPickData = null;
			}
			else {
				return;
			}
			// Null here means the Uri was absent or could not be resolved, or the file browser
			// returned no "strPath".
			if (pathString == null) {
				oFun.showErrorMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), LangUtil.translate("路径为空")));
				return;
			}
			// Sizes match the labels from setupTexts: 48x48 for the big icon, 32x32 for the little
			// one.
			int imgSize = pickingBigImg ? 48 : 32;
			byte[] imgData = JNIOCommon.GetFileCxImagePngBuf(DataUtils.utf8Bytes(pathString), imgSize, imgSize);
			if (imgData == null) {
				oFun.showErrorMessage(this, LangUtil.translate("获取图片失败"));
				return;
			}
			// Only the chosen size is replaced; the other buffer keeps its value until Clear or
			// another pick.
			if (pickingBigImg) {
				signImg.baImgBigPng = imgData;
			} else {
				signImg.baImgLittlePng = imgData;
			}
			refreshPreviews();
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnOk) {
			confirmAction(1);
		} else if (v == btnClear) {
			// Clear only empties the in-memory buffers; nothing reaches the database until OK, and
			// OK then refuses to save unless a new image is picked.
			signImg.baImgBigPng = null;
			signImg.baImgLittlePng = null;
			refreshPreviews();
		} else if (v == btnDelete) {
			// Deletion waits for the user to accept the dialog, and confirmAction(2) still applies
			// the ID range check before the database call.
			DialogInterface.OnClickListener listener = (dialog, which) -> confirmAction(2);
			oFun.showConfirmDialog(this, null, LangUtil.translate("确定要删除吗？"), listener);
		} else if (v == imgBig || v == layoutBigImg) {
			pickImage(true);
		} else if (v == imgLittle || v == layoutLittleImg) {
			pickImage(false);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the layout is built so that signIdx is known when choosing between new
		// and edit mode below.
		if (!readIntentExtras()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.layout_map_pic_custom_set);

		titleText = (TextView) findViewById(ViewIds.textView_title);
		btnBack = (Button) findViewById(ViewIds.btn_back);
		btnOk = (Button) findViewById(ViewIds.btn_ok);
		labelId = (TextView) findViewById(ViewIds.textView_idLabel);
		textIdRange = (TextView) findViewById(ViewIds.textView_idRange);
		editId = (EditText) findViewById(ViewIds.edit_id);
		labelName = (TextView) findViewById(ViewIds.textView_nameLabel);
		editName = (EditText) findViewById(ViewIds.edit_name);
		labelBigImg = (TextView) findViewById(ViewIds.textView_bigImg);
		imgBig = (ImageButton) findViewById(ViewIds.imgBtn_big);
		layoutBigImg = (LinearLayout) findViewById(ViewIds.linearLayout_bigImg);
		layoutLittleImg = (LinearLayout) findViewById(ViewIds.linearLayout_littleImg);
		labelLittleImg = (TextView) findViewById(ViewIds.textView_littleImg);
		imgLittle = (ImageButton) findViewById(ViewIds.imgBtn_little);
		layoutImgRow = (LinearLayout) findViewById(ViewIds.linearLayout_imgRow);
		btnClear = (Button) findViewById(ViewIds.btn_clear);
		btnDelete = (Button) findViewById(ViewIds.btn_delete);

		setupTexts();
		UiHelper.setVisibilityIfChanged(btnOk, View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		layoutBigImg.setOnClickListener(this);
		layoutLittleImg.setOnClickListener(this);
		imgBig.setOnClickListener(this);
		imgLittle.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// Index 0 keeps the ID editable with an empty record; any other index must be a
		// custom-image ID and must load exactly one matching record, or the activity closes.
		if (signIdx == 0) {
			signImg = new VcDbSignImg();
		} else {
			if (!JNIODef.IS_DB_SIGN_CUSTOM_IMG(signIdx)) {
				AppLog.logDetail(this, "No Custom img (%d)", signIdx);
				finish();
				return;
			}
			VcDbSignImg[] signImgArray = JNIOMapSrv.DbGetMapSignImgData(new int[] { signIdx });
			// Rejects a null result, a count other than one, or a record for a different index
			// before the record is used.
			if (signImgArray == null || signImgArray.length != 1 || signImgArray[0].iSignIdx != signIdx) {
				AppLog.logDetail(this, "DbGetMapSignImgData inconsistency");
				finish();
				return;
			}
			signImg = signImgArray[0];
			UiHelper.setVisibilityIfChanged(btnDelete, View.VISIBLE);
			// The field is locked because confirmAction uses signIdx rather than the field text
			// when editing.
			UiHelper.setEditTextReadOnly(editId, true);
			UiHelper.setTextIfChanged(editId, LangUtil.format("%d", signIdx));
			UiHelper.setTextIfChanged(editName, DataUtils.bytesToString(signImg.strName));
		}
		// refreshPreviews dereferences signImg, so it runs only after both branches above have set
		// it.
		refreshPreviews();
		AppUtil.setAdjustResize(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Continues only when oFun.handlePermissionResult returns true.
		if (!oFun.handlePermissionResult(requestCode, permissions, grantResults)) return;
		if (ActivityHolder.mainActivity != null) {
			if (ActivityHolder.mainActivity.bgKeepLive != null) {
				ActivityHolder.mainActivity.bgKeepLive.dismiss();
			}
		}
		// 23003 is the storage request. On denial with no further system rationale, it either
		// shows the explanation or records that storage was requested. On grant it opens the media
		// picker the same way pickImage does. A denial where the system would still show a
		// rationale does nothing.
		if (requestCode == 23003) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (AppSettings.showStorageRationale) {
						oFun.showPermissionRationale(this, LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机存储")),
								LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
						return;
					}
					AppSettings.setStorageRequested(true);
					return;
				}
			} else {
				AppSettings.pickStartTime = 1;
				oFun.openMediaSource(this, 0, true);
			}
		}
		else if (requestCode == 23012) {
			// Same shape as the storage case but for media location; after denial it returns from
			// both rationale branches.
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_MEDIA_LOCATION)) {
					if(AppSettings.showMediaRationale){
						oFun.showPermissionRationale(this, LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机图片媒体")),
								LangUtil.translate("用于提供添加自定义图标服务"));
					}
					else{
						AppSettings.setMediaRequested(true);
					}
					return;
				}
			} else {
				AppSettings.pickStartTime = 1;
				oFun.openMediaSource(this, 0, true);
			}
		}
	}
	/**
	 * Every path returns true; with no extras signIdx stays 0, which onCreate treats as creating a
	 * new image.
	 */
	boolean readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return true;
		}
		// getInt yields 0 when the key is missing, which also selects new-image mode.
		signIdx = extras.getInt("iSignIdx");
		return true;
	}
	void setupTexts() {
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("自定义图标"));
		UiHelper.setTextIfChanged(btnOk, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(labelId, "ID");
		{
			// The bounds come from JNIODef at runtime and are the same pair confirmAction reports
			// when an ID falls outside them.
			String rangeText = LangUtil.format("(%d - %d)",
				JNIODef.VIP_CUSTOM_MAP_SIGN_IDX_START(), JNIODef.VIP_CUSTOM_MAP_SIGN_IDX_END());
			UiHelper.setTextIfChanged(textIdRange, rangeText);
		}
		UiHelper.setTextIfChanged(labelName, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(labelBigImg, LangUtil.format("%s(48x48)", LangUtil.translate("大图标")));
		UiHelper.setTextIfChanged(labelLittleImg, LangUtil.format("%s(32x32)", LangUtil.translate("小图标")));
		UiHelper.setTextIfChanged(btnClear, LangUtil.translate("清空"));
		UiHelper.setTextIfChanged(btnDelete, LangUtil.translate("删除"));
		UiHelper.setHintIfChanged(editId, LangUtil.translate("请输入"));
	}

	/**
	 * Mode 1 saves the typed name and both buffers under signIdxValue, mode 2 deletes that index,
	 * and any other mode returns without closing. After either operation the activity finishes OK
	 * with iSignIdx and iOpType so the caller knows which record changed and how.
	 */
	void applySignAction(int actionMode, int signIdxValue) {
		if (actionMode == 1) {
			boolean hasBigImg = signImg.baImgBigPng != null && signImg.baImgBigPng.length > 0;
			boolean hasLittleImg = signImg.baImgLittlePng != null && signImg.baImgLittlePng.length > 0;
			// At least one non-empty PNG is required; the other may be null and is passed as it
			// stands.
			if (!hasBigImg && !hasLittleImg) {
				oFun.showErrorMessage(this, LangUtil.translate("至少要设置一种图标"));
				return;
			}
			JNIOMapSrv.DbSetMapSignImg(signIdxValue, DataUtils.utf8Bytes(UiHelper.getEditTextText(editName)),
					signImg.baImgBigPng, signImg.baImgLittlePng, 0);
		} else if (actionMode == 2) {
			JNIOMapSrv.DbDelMapSignImg(new int[] { signIdxValue });
		} else {
			return;
		}
		Bundle extras = new Bundle();
		extras.putInt("iSignIdx", signIdxValue);
		extras.putInt("iOpType", actionMode);
		UiHelper.finishOkWithExtras(this, extras);
	}
	void confirmAction(int actionMode) {
		if (actionMode != 1 && actionMode != 2) return;
		// A new image takes its ID from the edit field via JNIOCommon.batoi, while editing always
		// uses the fixed signIdx; typing "1005" yields 1005, which must still pass the range check
		// below.
		int signIdxValue = signIdx == 0 ? JNIOCommon.batoi(DataUtils.utf8Bytes(UiHelper.getEditTextText(editId))) : signIdx;
		if (!JNIODef.IS_DB_SIGN_CUSTOM_IMG(signIdxValue)) {
			oFun.showErrorMessage(MapPicCustomSetActivity.this,
					LangUtil.fillPlaceholders(LangUtil.translate("图标ID范围必须在(%1 - %2)之间"),
							JNIODef.VIP_CUSTOM_MAP_SIGN_IDX_START(), JNIODef.VIP_CUSTOM_MAP_SIGN_IDX_END()));
			return;
		}
		int[] signIdxArray = new int[] { signIdxValue };
		// Only new entries whose ID already exists ask before overwriting; editing an existing
		// entry writes straight away. The one-element array serves both the existence query and
		// the dialog callback.
		if (signIdx == 0 && JNIOMapSrv.IsDbSignImgExist(signIdxArray)) {
			DialogInterface.OnClickListener listener = (dialog, which) -> applySignAction(actionMode, signIdxArray[0]);
			oFun.showConfirmDialog(this, null,
					LangUtil.format("%s, %s",
							LangUtil.fillPlaceholders(LangUtil.translate("ID为%1的图标已存在"), signIdxValue),
							LangUtil.translate("确定要覆盖吗？")),
					listener);
			return;
		}
		applySignAction(actionMode, signIdxValue);
	}
	/**
	 * Empty slots show a transparent placeholder of the slot size made by CreateAlphaPng. Each
	 * decoded bitmap is scaled with factor 1 when densityLevel is at most 1, and with 1.5
	 * otherwise.
	 */
	void refreshPreviews() {
		byte[] bigPng = signImg.baImgBigPng;
		if (bigPng == null || bigPng.length == 0) {
			bigPng = JNIOCommon.CreateAlphaPng(48, 48);
		}
		// A null bitmap, from an empty placeholder or a failed decode, clears the button image
		// instead of showing a stale one.
		Bitmap bigBitmap = bigPng == null || bigPng.length == 0 ? null : BitmapFactory.decodeByteArray(bigPng, 0, bigPng.length);
		if (bigBitmap != null) {
			bigBitmap = MapFunctions.scaleBitmap(bigBitmap, AppSettings.densityLevel <= 1 ? 1f : 1.5f);
		}
		imgBig.setImageBitmap(bigBitmap);

		byte[] littlePng = signImg.baImgLittlePng;
		if (littlePng == null || littlePng.length == 0) {
			littlePng = JNIOCommon.CreateAlphaPng(32, 32);
		}
		Bitmap littleBitmap = littlePng == null || littlePng.length == 0 ? null : BitmapFactory.decodeByteArray(littlePng, 0, littlePng.length);
		if (littleBitmap != null) {
			littleBitmap = MapFunctions.scaleBitmap(littleBitmap, AppSettings.densityLevel <= 1 ? 1f : 1.5f);
		}
		imgLittle.setImageBitmap(littleBitmap);
	}

	/**
	 * Item 0 opens the media picker through oFun.openMediaSource, and item 1 opens the file
	 * browser limited to bmp, jpeg and png extensions with request 21101. pickingBigImg changes
	 * only when an item is chosen, so dismissing the dialog leaves the previous value.
	 */
	void pickImage(boolean bigImg) {
		String imgSizeTitle = bigImg ? LangUtil.translate("大图标") : LangUtil.translate("小图标");
		InputDialogHelper.showItemsDialog(this, imgSizeTitle, new String[] {
				LangUtil.translate("相册"), LangUtil.translate("文件")
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pickingBigImg = bigImg;
				if (which == 0) {
					// Set to 1 before launching, as in the permission-granted path;
					// onActivityResult overwrites it with the current time once the gallery
					// returns.
					AppSettings.pickStartTime = 1;
					oFun.openMediaSource(MapPicCustomSetActivity.this, 0, true);
				} else if (which == 1) {
					FileSelectActivity.startWithPatterns(MapPicCustomSetActivity.this, new String[]{"bmp", "jpg", "jpeg", "jpe", "png"}, 21101);
				}
			}
		});
	}
}
