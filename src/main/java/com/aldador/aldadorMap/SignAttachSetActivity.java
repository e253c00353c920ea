/*
 * Lets the user manage the ordered attachments of one map sign: a primary slot plus backup slots,
 * filled from the camera, album, audio recorder, file picker or attachment library, then viewed,
 * deleted, saved through JNIOMapSrv or shown on the map. initViews reads the sign id from the
 * intent, loads the stored ids into attachIds and renders the slot at curIndex. Each result from
 * another activity goes through attachWithOverwriteDialog, which picks insert, add or overwrite
 * and hands off to saveBufAsAttach, saveNamedAttach or addAttachIdWithPrompt, all ending in
 * addAttachId. Edits stay in memory, tracked by modified and slotChanged, until checkSaveAllowed
 * writes them through saveSignExtInfo.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is the click, long-click and switch listener for its own views, so onClick,
 * onLongClick and onSlipChanged tell sources apart by comparing the view with the stored fields.
 */
public class SignAttachSetActivity extends BaseActivity implements View.OnClickListener, SlipButton.OnSlipChangedListener, View.OnLongClickListener {

	Button settingButton;
	SlipButton showOnMapSwitch;
	ImageButton prevAttachButton, nextAttachButton;
	ImageButton cameraButton, albumButton;
	ImageButton recordButton, fileButton, libraryButton;
	ImageButton viewButton, saveButton, deleteButton;

	TextView prevLabel, nextLabel;
	TextView cameraLabel, albumLabel;
	TextView recordLabel, fileLabel, libraryLabel;
	TextView viewLabel, saveLabel, deleteLabel;

	/**
	 * Width and height of the decoded current image, set only by loadImageSize; used to decide map
	 * zoom and passed to the display settings screen.
	 */
	public int imgWidth, imgHeight;

	TextView titleText;
	Button backButton, okButton;

	TextView indexLabel, indexValue;
	TextView idLabel, idValue;
	TextView nameLabel, nameValue;
	TextView typeLabel, typeValue;
	TextView sizeLabel, sizeValue;
	TextView showOnMapLabel;

	/**
	 * Values the result under imgDataKey can carry; onActivityResult starts the camera for one and
	 * the photo picker for the other.
	 */
	final int imgDataCamera = 1;
	final int imgDataAlbum = 2;

	/**
	 * Request codes this screen passes when starting other activities; onActivityResult branches
	 * on them alongside the literal codes it also handles.
	 */
	final int reqSelectAttach = 3;
	final int reqShowSetting = 4;
	final int reqPickFile = 11;
	final int reqRecordAudio = 12;
	final int reqImgData = 116;
	final String imgDataKey = "iImgData";

	/**
	 * When true, attachWithOverwriteDialog skips its prompt and saves straight into the current
	 * slot; it is set only while a multi-item album result is processed.
	 */
	boolean multiSelect = false;
	/**
	 * Tells the two save methods to rename the new attachment after the sign; they clear it once
	 * used, so each queued save must set it again.
	 */
	boolean pendingMapSave = false;

	/**
	 * Sign object id from the "idObj" extra; never zero once initFromIntent has succeeded.
	 */
	int objId = 0;
	VcMapSignExtInfo signExtInfo = null;
	VcMapSignAttachment curAttachment = null;
	long curAttachId = 0;
	/**
	 * Slot 0 holds the primary attachment stored as idExt and slots 1 onward the backup ids; zero
	 * marks an empty slot. The array always has MAX_SIGN_ATTAID_BAK_CNT + 1 entries, which the
	 * navigation and enable logic rely on.
	 */
	long[] attachIds = new long[JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1];
	/**
	 * Slot on screen; showCurrentAttach copies attachIds[curIndex] into curAttachId and loads
	 * curAttachment, so change curIndex and then call it.
	 */
	int curIndex = 0;
	/**
	 * Set when slot 0 is replaced or deleted; makes the finish path hand a non-null Bundle back to
	 * the caller.
	 */
	boolean slotChanged = false;
	/**
	 * Set by any add or delete; makes leaving the screen ask whether to save.
	 */
	boolean modified = false;
	/**
	 * One-shot flag read by addAttachId to shift later ids instead of overwriting; cleared after
	 * each add.
	 */
	boolean insertMode = false;

	/**
	 * Calls finish() before inflating anything when the intent has no usable sign id. At the end
	 * the order matters: loadExtInfo must fill attachIds and signExtInfo before showCurrentAttach
	 * reads them, and the switch is set from bExtMapShow, then turned off if the current
	 * attachment no longer decodes as an image.
	 */
	protected void initViews()
	{
		if (!initFromIntent()) {
			finish();
			return;
		}
		setContentView(R.layout.sign_attach_set);

		titleText = (TextView)findViewById(R.id.label_title);
		backButton = (Button)findViewById(R.id.button_toolbar_back);
		okButton = (Button)findViewById(R.id.button_toolbar_ok);

		indexLabel = (TextView)findViewById(R.id.label_attach_index);
		indexValue = (TextView)findViewById(R.id.text_attach_index);
		idLabel = (TextView)findViewById(R.id.label_attach_id);
		idValue = (TextView)findViewById(R.id.text_attach_id);
		nameLabel = (TextView)findViewById(R.id.label_attach_name);
		nameValue = (TextView)findViewById(R.id.text_attach_name);
		typeLabel = (TextView)findViewById(R.id.label_attach_type);
		typeValue = (TextView)findViewById(R.id.text_attach_type);
		sizeLabel = (TextView)findViewById(R.id.label_size);
		sizeValue = (TextView)findViewById(R.id.text_size);
		showOnMapLabel = (TextView)findViewById(R.id.label_show_on_map);
		settingButton = (Button)findViewById(R.id.button_setting);
		showOnMapSwitch = (SlipButton)findViewById(R.id.switch_show_on_map);

		prevAttachButton = (ImageButton)findViewById(R.id.button_prev_attach);
		nextAttachButton = (ImageButton)findViewById(R.id.button_next_attach);

		cameraButton = (ImageButton)findViewById(R.id.button_camera);
		albumButton = (ImageButton)findViewById(R.id.button_album);
		recordButton = (ImageButton)findViewById(R.id.button_record);
		fileButton = (ImageButton)findViewById(R.id.button_file);
		libraryButton = (ImageButton)findViewById(R.id.button_library);
		viewButton = (ImageButton)findViewById(R.id.button_view);
		saveButton = (ImageButton)findViewById(R.id.button_save);
		deleteButton = (ImageButton)findViewById(R.id.button_delete);

		cameraLabel = (TextView)findViewById(R.id.label_button_camera);
		albumLabel = (TextView)findViewById(R.id.label_button_album);
		recordLabel = (TextView)findViewById(R.id.label_button_record);
		fileLabel = (TextView)findViewById(R.id.label_button_file);
		libraryLabel = (TextView)findViewById(R.id.label_button_library);
		viewLabel = (TextView)findViewById(R.id.label_button_view);
		saveLabel = (TextView)findViewById(R.id.label_button_save);
		deleteLabel = (TextView)findViewById(R.id.label_button_delete);
		prevLabel = (TextView)findViewById(R.id.label_button_prev_attach);
		nextLabel = (TextView)findViewById(R.id.label_button_next_attach);

		// before setOnClickListener
		setLabelTexts();

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		showOnMapSwitch.setOnSlipChangedListener(this);

		prevAttachButton.setOnClickListener(this);
		prevAttachButton.setOnLongClickListener(this);
		nextAttachButton.setOnClickListener(this);
		nextAttachButton.setOnLongClickListener(this);
		
		cameraButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		fileButton.setOnClickListener(this);
		libraryButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		loadExtInfo();
		showCurrentAttach();

		showOnMapSwitch.setCheck(signExtInfo.bExtMapShow != 0);
		resetSwitchIfNoImage();
	}

	/** 移除所有 0，返回新数组 */
	public static long[] removeZeroIds(long[] input) {
		// Two passes: count zeros to size the result exactly, then copy nonzero ids in order. For
		// {5, 0, 7, 0} the count is 2, the result has length 2 and holds {5, 7}; an all-zero input
		// gives an empty array.
		int count = 0;
		for (long v : input) {
			if (v == 0) count++;
		}

		long[] result = new long[input.length - count];

		int idx = 0;
		for (long v : input) {
			if (v != 0) result[idx++] = v;
		}

		return result;
	}


	/**
	 * Both answers go on to attachWithOverwriteDialog with the same arguments and differ only in
	 * pendingMapSave, which makes the later save rename the attachment after the sign. idData is 0
	 * because this route serves recordings and picked files, not library picks.
	 */
	private void askNameThenAttach(int requestCode, long idBuf, long bufSize,
			byte[] strPath, boolean bImg, int modifyTime, int iPicType) {
		DialogInterface.OnClickListener llTrue = (dialog, which) -> {
			pendingMapSave = true;
			attachWithOverwriteDialog(requestCode, idBuf, bufSize, strPath, modifyTime, bImg, iPicType, 0);
		};

		DialogInterface.OnClickListener llFalse = (dialog, which) -> {
			pendingMapSave = false;
			attachWithOverwriteDialog(requestCode, idBuf, bufSize, strPath, modifyTime, bImg, iPicType, 0);
		};

		oFun.showYesNoDialog(this, null, LangUtil.translate("是否以标签名称命名附件"), llTrue,
				LangUtil.translate("是"), llFalse, LangUtil.translate("否"));
	}

	/** 插入 id 到指定位置，返回插入后的数组 */
	public static long[] insertIdAt(long[] arr, int index, long id) {
		// Works in place and returns the same array. Each element from index on moves one step
		// right and the last falls off: {5, 7, 0} with index 1 and id 9 becomes {5, 9, 7}. An
		// index outside the array leaves it untouched.
		if (index < 0 || index >= arr.length) return arr;

		// 后移元素
		for (int j = arr.length - 1; j > index; j--) {
			arr[j] = arr[j - 1];
		}

		arr[index] = id;
		return arr;
	}

	/**
	 * Switches map display off when it is on but loadImageSize reports no id, no data or no
	 * decodable image (a result of -1 or 0).
	 */
	private void resetSwitchIfNoImage() {
		if (showOnMapSwitch.isChecked() && loadImageSize() <= 0) {
			showOnMapSwitch.setCheckAndRedraw(false, true);
		}
	}

	/**
	 * For library ids, which are already stored. With nameAttachBySign on, the user first chooses
	 * whether to rename it after the sign, using the 1-based slot position curIndex + 1 and the
	 * slot count; either answer then adds it to the current slot.
	 */
	private void addAttachIdWithPrompt(final long idData) {
		if (AppGlobals.nameAttachBySign) {
			DialogInterface.OnClickListener llTrue = (dialog, which) -> {
				oFun.renameAttachBySign(objId, idData, curIndex + 1, JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1);
				addAttachId(idData);
			};

			DialogInterface.OnClickListener llFalse = (dialog, which) -> addAttachId(idData);

			oFun.showYesNoDialog(this, null, LangUtil.translate("是否以标签名称命名附件"), llTrue,
					LangUtil.translate("是"), llFalse, LangUtil.translate("否"));
		} else {
			addAttachId(idData);
		}
	}

	private void attachWithOverwriteDialog(
			final int requestCode,
			final long idBuf,
			final long bufSize,
			final byte[] strPath,
			final int modifyTime,
			final boolean bImg,
			final int iPicType,
			final long idData) {
		// Decides whether path data goes to saveBufAsAttach; true for the photo, album and video
		// result codes and for audio recordings. The video result arrives here as 21003.
		final boolean bImage =
				requestCode == 21004
						|| requestCode == 21003
						|| requestCode == 21006
						|| requestCode == reqRecordAudio;
		// No prompt is needed when the current slot is empty, or during a multi-item album import
		// where each item is meant to land in the current slot.
		if (attachIds[curIndex] == 0 || multiSelect) {
			if (requestCode == reqPickFile) {
				saveNamedAttach(idBuf, bufSize, strPath, modifyTime, iPicType, bImg);
			} else if (requestCode == reqSelectAttach) {
				addAttachIdWithPrompt(idData);
			} else if (bImage) {
				saveBufAsAttach(strPath, modifyTime, iPicType, bImg);
			}
			return;
		}

		// First empty slot after the current one, where the add choice puts the new attachment.
		// With ids {5, 7, 0} and curIndex 0 it finds index 2.
		int insertNextPosIndex = -1;
		for (int i = curIndex + 1; i < JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1; i++) {
			if (attachIds[i] == 0) {
				insertNextPosIndex = i;
				break;
			}
		}

		// With every later slot filled there is nowhere to add or shift into, so the new
		// attachment overwrites the current slot without asking.
		if (insertNextPosIndex < 0) {
			if (requestCode == reqPickFile) {
				saveNamedAttach(idBuf, bufSize, strPath, modifyTime, iPicType, bImg);
			} else if (requestCode == reqSelectAttach) {
				addAttachIdWithPrompt(idData);
			} else if (bImage) {
				saveBufAsAttach(strPath, modifyTime, iPicType, bImg);
			}
			return;
		}

		String strMsg = LangUtil.translate("当前位置已存有附件\n您是要插入、覆盖当前位置，还是添加到最后？");
		final int finalIndex = insertNextPosIndex;

		// Insert: addAttachId shifts the current and later ids right by one, dropping the last
		// slot, and puts the new id at curIndex.
		DialogInterface.OnClickListener llTrue = (dialog, which) -> {
			insertMode = true;
			if (requestCode == reqPickFile) {
				saveNamedAttach(idBuf, bufSize, strPath, modifyTime, iPicType, bImg);
			} else if (requestCode == reqSelectAttach) {
				addAttachIdWithPrompt(idData);
			} else if (bImage) {
				saveBufAsAttach(strPath, modifyTime, iPicType, bImg);
			}
		};

		// Add: moves curIndex to the empty slot found above before saving, so the new id fills it;
		// updateViews then redraws for the moved index.
		DialogInterface.OnClickListener llSecond = (dialog, which) -> {
			curIndex = finalIndex;
			if (requestCode == reqPickFile) {
				saveNamedAttach(idBuf, bufSize, strPath, modifyTime, iPicType, bImg);
			} else if (requestCode == reqSelectAttach) {
				addAttachIdWithPrompt(idData);
			} else if (bImage) {
				saveBufAsAttach(strPath, modifyTime, iPicType, bImg);
			}
			updateViews();
		};

		// Overwrite: saves with curIndex and insertMode unchanged, so addAttachId replaces the id
		// in the current slot.
		DialogInterface.OnClickListener llThird = (dialog, which) -> {
			if (requestCode == reqPickFile) {
				saveNamedAttach(idBuf, bufSize, strPath, modifyTime, iPicType, bImg);
			} else if (requestCode == reqSelectAttach) {
				addAttachIdWithPrompt(idData);
			} else if (bImage) {
				saveBufAsAttach(strPath, modifyTime, iPicType, bImg);
			}
		};

		oFun.showThreeChoiceDialog(
				this,
				null,
				strMsg,
				llTrue,
				LangUtil.translate("插入"),
				llSecond,
				LangUtil.translate("添加"),
				llThird,
				LangUtil.translate("覆盖")
		);
	}

	/**
	 * Fills the title, field labels and button captions with translated text.
	 */
	void setLabelTexts()
	{
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("标签附件设置"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));

		UiHelper.setTextIfChanged(indexLabel, LangUtil.translate("索引"));
		UiHelper.setTextIfChanged(idLabel, LangUtil.translate("ID号"));

		UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("类型"));
		UiHelper.setTextIfChanged(sizeLabel, LangUtil.translate("大小"));
		UiHelper.setTextIfChanged(showOnMapLabel, LangUtil.translate("在地图上显示"));
		UiHelper.setTextIfChanged(settingButton, LangUtil.translate("设置"));

		UiHelper.setTextIfChanged(prevLabel, LangUtil.translate("上一个附件"));
		UiHelper.setTextIfChanged(nextLabel, LangUtil.translate("下一个附件"));

		UiHelper.setTextIfChanged(cameraLabel, LangUtil.translate("相机"));
		UiHelper.setTextIfChanged(albumLabel, LangUtil.translate("相册"));
		UiHelper.setTextIfChanged(recordLabel, LangUtil.translate("录音"));
		UiHelper.setTextIfChanged(fileLabel, LangUtil.translate("文件"));
		UiHelper.setTextIfChanged(libraryLabel, LangUtil.translate("附件库"));
		UiHelper.setTextIfChanged(viewLabel, LangUtil.translate("查看"));
		UiHelper.setTextIfChanged(saveLabel, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(deleteLabel, LangUtil.translate("删除"));
	}

	/**
	 * The native call stores the file at strPath and writes the new id into ppAttaId[0]; a
	 * negative result is reported and returns 0 with nothing added. With sign naming on and
	 * pending, the new attachment is renamed after the sign and the flag cleared; both branches
	 * add the id once to the current slot and return it.
	 */
	long saveBufAsAttach(byte[] strPath, int modifyTime, int iPicType, boolean bImg) {
		long[] ppAttaId = new long[1];
		int r = JNIOCommon.NamedSaveMapSaBuf(strPath, ppAttaId, iPicType, modifyTime);

		if (r < 0) {
			oFun.showMessage(this, LangUtil.translate("未知错误"));
			return 0;
		}

		if (AppGlobals.nameAttachBySign && pendingMapSave) {
			if (!bImg) {
				oFun.renameAttachBySign(objId, ppAttaId[0],curIndex + 1, JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1);
				addAttachId(ppAttaId[0]);
				pendingMapSave = false;
				return ppAttaId[0];
			}else {
				oFun.renameAttachBySign(objId, ppAttaId[0],curIndex + 1, JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1);
				pendingMapSave = false;
			}
		}

		addAttachId(ppAttaId[0]);
		return ppAttaId[0];
	}

	/**
	 * Same flow as saveBufAsAttach, but the content is the buffer idBuf of ln bytes that
	 * hreadfile1 loaded in onActivityResult, with strPath passed along.
	 */
	long saveNamedAttach(long idBuf, long ln, byte[] strPath, int modifyTime, int iPicType, boolean bImg) {
		long[] ppAttaId = new long[1];
		int r = JNIOCommon.NamedSaveMapSaBuf1(idBuf, ln, strPath,
				ppAttaId, iPicType, modifyTime, true);

		if (r < 0) {
			oFun.showMessage(this, LangUtil.translate("未知错误"));
			return 0;
		}

		if (AppGlobals.nameAttachBySign && pendingMapSave) {
			if (!bImg) {
				oFun.renameAttachBySign(objId, ppAttaId[0],curIndex + 1, JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1);
				addAttachId(ppAttaId[0]);
				pendingMapSave = false;
				return ppAttaId[0];
			}else {
				oFun.renameAttachBySign(objId, ppAttaId[0],curIndex + 1, JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1);
				pendingMapSave = false;
			}
		}

		addAttachId(ppAttaId[0]);
		return ppAttaId[0];
	}

	/**
	 * Returns -1 after a message when there is no current id or no stored data, 0 when
	 * DataUtils.decodeBitmapRgb565 yields no bitmap, and 1 on success, the only case that updates
	 * imgWidth and imgHeight. Callers treat any value up to 0 as no image.
	 */
	int loadImageSize() {
		if (curAttachId == 0) {
			oFun.showMessage(this, LangUtil.translate("附件不存在"));
			return -1;
		}

		byte[] pSaBuf = JNIOMapSrv.GetMapSaDataBuf(curAttachId);
		if (pSaBuf == null) {
			oFun.showMessage(this, LangUtil.translate("附件不存在"));
			return -1;
		}

		Bitmap mapBit = DataUtils.decodeBitmapRgb565(pSaBuf, null);
		if (mapBit == null) {
			return 0;
		}

		imgWidth = mapBit.getWidth();
		imgHeight = mapBit.getHeight();

		return 1;
	}

	/**
	 * Writes slot 0 and the backup ids to the native store. With map display on, slot 0 must have
	 * stored data; otherwise the user is alerted, the view returns to slot 0 and false comes back
	 * with nothing written.
	 */
	boolean saveSignExtInfo()
	{
		long firstAttaId = attachIds[0];

		if (signExtInfo.bExtMapShow != 0) {
			if (JNIOMapSrv.GetMapSaData(firstAttaId, true, false) == null) {
				oFun.showAlert(this, null, LangUtil.translate("第一个附件不是图片文件,无法在地图上显示"));
				curIndex = 0;
				showCurrentAttach();
				return false;
			}
		}

		// A side of 256 or more forces zoom on: a 300 x 100 image sets bExtMapZoom to 1, while 200
		// x 200 leaves it as it was. The size is from the last loadImageSize call.
		if (signExtInfo.bExtMapShow != 0) {
			if (imgWidth >= 256 || imgHeight >= 256) { // 最大超过256,自动放大
				signExtInfo.bExtMapZoom = 1;
			}
		}

		// With no primary attachment a blank VcMapSignExtInfo is written instead of the edited
		// one, so display settings are not kept for a sign without attachments.
		VcMapSignExtInfo pMapSignExtInfo = null;
		if (firstAttaId == 0) {
			pMapSignExtInfo = new VcMapSignExtInfo();
		} else {
			pMapSignExtInfo = signExtInfo;
		}

		JNIOMapSrv.SetObjMapSaInfo(objId, firstAttaId, pMapSignExtInfo);
		// Slots 1 to the end become the backup list, zeros included.
		long[] backupIds = Arrays.copyOfRange(attachIds, 1, attachIds.length);
		JNIOMapSrv.SetObjMapSaBakAttaId(objId, backupIds);

		// Re-reads the stored info so later edits start from what the native side now holds.
		signExtInfo = JNIOMapSrv.GetObjMapSignExtInfo(objId);

		// For objects from the comp favorite tree, the tree update flag and the object's change
		// flag are set.
		if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
			JNICompFavo.SetCompFavoriteTreeUpdate(1);
			JNICompFavo.SetObjChange(objId, true);
		}
		return true;
	}

	/**
	 * When the attachment has no local record its id is queued, refreshing is stopped and
	 * AttachmentDownloader fetches it; otherwise the listener runs at once with 1. oldDataLen is
	 * -1 for a missing record and the stored length otherwise, so 0 means a record that exists but
	 * holds no bytes.
	 */
	void refreshAttachment(long attaId) {
		final ArrayList<Long> attaIds = new ArrayList<Long>();

		VcMapSignAttachment list = JNIOMapSrv.GetMapSaData(attaId, true, false);
		final long oldDataLen;
		if (list == null) {
			attaIds.add(attaId);
			oldDataLen = -1;
		}else {
			oldDataLen = list.nDataLen;
		}

		// After a download the sign's images are reloaded and all maps redrawn. A result of -1 or
		// 0 with still no data ends silently; an empty existing record shows an error on the main
		// activity; otherwise curAttachment is reloaded and the views redrawn.
		IntCallback listener = (iResult) -> {
			// 下载完成，刷新并返回
			if (!attaIds.isEmpty()) {
				JNIOMapSrv.GetObjMapSaImg(objId);
				// 刷新地图
				JNIOmClient.RedrawAllMap();
			}

			// 获取失败直接返回
			if ((iResult == -1 || iResult == 0) && null == JNIOMapSrv.GetMapSaData(attaId, true, false)) {
				return;
			}

			if (oldDataLen == 0) {
				oFun.showMessage(
						ActivityHolder.mainActivity,
						LangUtil.format(
								"%s,%s",
								LangUtil.translate("打开文件失败"),
								LangUtil.translate("找不到附件")
						)
				);
				return;
			}

			curAttachment = JNIOMapSrv.GetMapSaData(attaId, true, false);
			updateViews();
		};

		if (!attaIds.isEmpty()) {
			JNIOMapSrv.StopAttachmentRefresh();
			AttachmentDownloader downloader = new AttachmentDownloader();
			downloader.startDownload(this, DataUtils.toLongArray(attaIds), listener);
		}else {
			listener.onInt(1);
		}
	}

	/**
	 * Without edits the screen closes at once. With edits, yes goes through checkSaveAllowed,
	 * which can stop the close, and no closes without writing. A Bundle goes back only when slot 0
	 * changed, otherwise null.
	 */
	void confirmSaveAndExit()
	{
		if (modified) {
			DialogInterface.OnClickListener llTrue = (dialog, which) -> {
				if (!checkSaveAllowed(true))
					return;

				Bundle bundle = null;
				if (slotChanged) {
					bundle = new Bundle();
				}
				UiHelper.finishOkWithExtras(this, bundle);
			};

			DialogInterface.OnClickListener llFalse = (dialog, which) -> {
				UiHelper.finishOkWithExtras(this, null);
			};

			oFun.showTwoChoiceDialog(this, null, LangUtil.translate("是否保存修改"), llTrue, LangUtil.translate("是"), llFalse, LangUtil.translate("否"));
		} else {
			UiHelper.finishOkWithExtras(this, null);
		}
	}

	/**
	 * Rebuilds attachIds from the stored info: idExt into slot 0 and the nonzero backups packed
	 * after it, so gaps in the stored list close up. When idExt is not positive all slots stay
	 * empty even if backups exist; with no stored info a blank VcMapSignExtInfo is used.
	 */
	public void loadExtInfo() {
		VcMapSignExtInfo pMapSignExtInfo = JNIOMapSrv.GetObjMapSignExtInfo(objId);
		if (pMapSignExtInfo != null) {
			signExtInfo = pMapSignExtInfo;

			attachIds = new long[JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1];

			if (signExtInfo.idExt > 0) {
				int idx = 0;
				attachIds[idx++] = signExtInfo.idExt;
				int nIdExtBak = 0;
				if (signExtInfo.pidExtBak != null && signExtInfo.nIdExtBak > 0) {
					nIdExtBak = signExtInfo.nIdExtBak;
				}
				for (int i = 0; i < nIdExtBak; i++) {
					long curExt = signExtInfo.pidExtBak[i];
					if (curExt == 0) {
						continue;
					}
					attachIds[idx++] = curExt;
				}
			}
		} else {
			signExtInfo = new VcMapSignExtInfo();
		}
	}

	/**
	 * Must run after each change to curIndex or attachIds. Missing data is fetched only for
	 * favorite-tree objects; for others a missing record leaves curAttachment null and updateViews
	 * shows the name as not found.
	 */
	void showCurrentAttach() {
		curAttachId = attachIds[curIndex];

		if (curAttachId != 0) {
			curAttachment = JNIOMapSrv.GetMapSaData(curAttachId, true, false);
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				if (curAttachment == null) {
					refreshAttachment(curAttachId);
				}
			}
		} else {
			curAttachment = null;
		}

		updateViews();
	}

	/**
	 * Runs when slot 0 changes, since display settings belong to the primary attachment. The
	 * switch goes off, settings start blank, zoom is set when the blank info already shows on map
	 * or the last measured image has a side of 256 or more, and the bind level is the main
	 * activity's current map level.
	 */
	void createDefaultExtInfo() {
		showOnMapSwitch.setCheckAndRedraw(false, true);
		signExtInfo = new VcMapSignExtInfo();
		if (signExtInfo.bExtMapShow == 1 || imgWidth >= 256 || imgHeight >= 256) { // 最大超过256,自动放大
			signExtInfo.bExtMapZoom = 1;
		}
		signExtInfo.nExtMapBindLevel = ActivityHolder.mainActivity
				.getMapLevel();
	}

	void updateViews() {
		// 4 and 0 are View.INVISIBLE and View.VISIBLE: the settings button shows only while map
		// display is on.
		int viewVisibility = 4;
		if (signExtInfo.bExtMapShow != 0) {
			viewVisibility = 0;
		}
		UiHelper.setVisibilityIfChanged(settingButton, viewVisibility);

		// View and delete use this first value of isNextAttachEnabled, so they are set before the
		// loop below widens it. With MAX_SIGN_ATTAID_BAK_CNT + 1 slots, both branches of their
		// condition together mean the current slot is not empty.
		boolean isPrevAttachEnabled = (curIndex > 0);
		boolean isNextAttachEnabled = (curAttachId != 0 && curIndex < attachIds.length - 1);

		if (isNextAttachEnabled
				|| (curIndex + 1 == JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1 && curAttachId != 0)) {
			viewButton.setEnabled(true);
			deleteButton.setEnabled(true);
		} else {
			viewButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}

		// Next is also enabled when any later slot holds an id, so the user can step across a gap.
		for (int i = curIndex + 1; i < attachIds.length; i++) {
			if (attachIds[i] != 0) {
				isNextAttachEnabled = true;
				break;
			}
		}

		prevAttachButton.setEnabled(isPrevAttachEnabled);
		nextAttachButton.setEnabled(isNextAttachEnabled);

		String strIdBuf = "";
		String strAttachType = "";
		String strAttachName = "";
		String strAttachIndex = "";
		String strSize = "";

		if (curAttachId != 0) {
			strIdBuf = LangUtil.format("%d", curAttachId);
		}

		// Image options apply only when slot 0 holds an attachment with an image extension.
		boolean bImgOpt = false;

		if (curAttachment != null) {
			strSize = LangUtil.format("%s Bytes", JNIOCommon.hfmtnum(curAttachment.nDataLen));
			strAttachName = DataUtils.bytesToString(curAttachment.strName);
			strAttachType = DataUtils.bytesToString(curAttachment.strExtTypeName);
			if (JNIOCommon.IsImageExt(curAttachment.strExtTypeName, false) && curIndex == 0) {
				bImgOpt = true;
			}
		} else {
			if (curAttachId != 0) {
				strAttachName = LangUtil.format("<%s>", LangUtil.translate("附件不存在"));
				strSize = LangUtil.format("%s Bytes", JNIOCommon.hfmtnum(0));
			}
		}

		strAttachIndex = LangUtil.format("%d", curIndex + 1);

		// The switch shows the stored setting only on slot 0; every other slot shows it off.
		showOnMapSwitch.setSliptEnable(true);
		if (curIndex == 0) {
			showOnMapSwitch.setCheckAndRedraw(signExtInfo.bExtMapShow == 1, true);
		} else {
			showOnMapSwitch.setCheckAndRedraw(false, true);
		}

		UiHelper.setEnabledIfChanged(settingButton, bImgOpt);
		MapFunctions.setTextColorByState(showOnMapLabel, bImgOpt);
		showOnMapSwitch.setSliptEnable(bImgOpt);
		UiHelper.setEnabledIfChanged(settingButton, bImgOpt);

		UiHelper.setTextIfChanged(typeValue, strAttachType);
		UiHelper.setTextIfChanged(nameValue, strAttachName);
		UiHelper.setTextIfChanged(indexValue, strAttachIndex);
		UiHelper.setTextIfChanged(idValue, strIdBuf);
		UiHelper.setTextIfChanged(sizeValue, strSize);
	}

	/**
	 * With checkVip, a non-VIP user with a current attachment gets an alert whose confirm saves
	 * and closes anyway, and false is returned so the caller does not close again. Favorite-tree
	 * objects also need modify permission, else the screen closes on confirm. Only then does
	 * saveSignExtInfo run, and its result is returned.
	 */
	boolean checkSaveAllowed(boolean checkVip)
	{
		if (checkVip) {
			if (curAttachId != 0 && !JNIOMapSrv.IsVip()) {
				DialogInterface.OnClickListener llTrue = (dialog, which) -> {
					saveSignExtInfo();
					Bundle bundle = null;
					if (slotChanged) {
						bundle = new Bundle();
					}
					UiHelper.finishOkWithExtras(this, bundle);
				};

				String label = LangUtil.translate("查看附件内容");
				String template = LangUtil.translate("需要VIP用户才能支持'%1'功能");
				String strMsg = LangUtil.fillPlaceholders(template, label);

				oFun.showAlertWithCallback(this, LangUtil.translate("温馨提示"), strMsg, llTrue);
				return false;
			}
		}

		if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
			if (!JNICompFavo.CheckObjCanModify(objId)) {
				oFun.showAlertWithCallback(this, LangUtil.translate("温馨提示"), LangUtil.translate("没有权限"), (dialog, which) -> {
					finish();
				});
				return false;
			}
		}

		if (!saveSignExtInfo()) {
			return false;
		}
		return true;
	}

	/**
	 * A zero id, as from a failed save, changes nothing. Filling slot 0 marks slotChanged and
	 * resets display settings. Insert shifts the current and later ids right, the last one
	 * dropping off; otherwise the current id is replaced.
	 */
	void addAttachId(long idData)
	{
		if (idData == 0) {
			return ;
		}

		if (curIndex == 0) {
			slotChanged = true;
			createDefaultExtInfo();
		}
		modified = true;

		if (insertMode) {
			insertIdAt(attachIds, curIndex, idData);
		} else {
			attachIds[curIndex] = idData;
		}
		showCurrentAttach();

		insertMode = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();

		// With deviceType 2 the camera and album controls are hidden; onClick also refuses them
		// for that type.
		if (AppSettings.deviceType == 2) {
			UiHelper.setVisibilityIfChanged(cameraLabel, View.INVISIBLE);
			UiHelper.setVisibilityIfChanged(cameraButton, View.INVISIBLE);
			UiHelper.setVisibilityIfChanged(albumLabel, View.INVISIBLE);
			UiHelper.setVisibilityIfChanged(albumButton, View.INVISIBLE);
		}

		CompatHelper.setFinishOnTouchOutsideCompat(this, false);
		// Cleared here and set to objId when the camera is started from this screen.
		AppGlobals.cameraObjId = 0;

		// Back goes through the same save prompt as the back button.
		getOnBackPressedDispatcher().addCallback(this,
				new OnBackPressedCallback(true) {
					@Override
					public void handleOnBackPressed() {
						confirmSaveAndExit();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newCfg) {
		super.onConfigurationChanged(newCfg);
	}

	@Override
	public void onClick(View v) {

		if (v == backButton) {
			confirmSaveAndExit();
		} else if (v == prevAttachButton
				|| v == nextAttachButton) {
			// Next may leave the current slot only when it or a later slot holds an id, so at most
			// one empty slot past the last filled one is reachable. With ids {5, 7, 0, 0}, next
			// from index 1 moves to 2, and from index 2 it stays.
			boolean isNextAttachEnabled = false;
			for (int i = curIndex + 1; i < attachIds.length; i++) {
				if (attachIds[i] != 0) {
					isNextAttachEnabled = true;
					break;
				} else {
					isNextAttachEnabled = false;
				}
			}

			if (v == prevAttachButton) {
				if (curIndex > 0) {
					curIndex--;
				} else {
					return;
				}
			} else {
				if (curAttachId != 0 || isNextAttachEnabled) {
					if (curIndex < attachIds.length - 1) {
						curIndex++;
					} else {
						return;
					}
				} else {
					return;
				}
			}

			showCurrentAttach();
		} else if (v == cameraButton || v == albumButton) {
			if (v == cameraButton) {
				if (AppSettings.deviceType == 2) {
					oFun.showMessage(this, LangUtil.translate("此设备不支持相机功能"));
					return;
				}
				// Camera mode 0 is set here; the reqImgData path starts the camera with mode 1.
				AppSettings.cameraMode = 0;
				AppSettings.lastPickTime = 1;
				AppSettings.cameraResult = oFun.startCamera(this, 0, true, 2, false, false);
				AppGlobals.cameraObjId = objId;
			} else {
				if (AppSettings.deviceType == 2) {
					oFun.showMessage(this, LangUtil.translate("此设备不支持相册功能"));
					return;
				}
				AppSettings.lastPickTime = 1;
				// Both images and videos may be picked.
				oFun.pickMedia(this, 0, true, true, true, null, "image/* video/*");
			}

		} else if (v == recordButton) {
			UiHelper.startActivityForResultWithExtras(this, RecordAudioActivity.class, reqRecordAudio, null);
		} else if (v == fileButton) {
			UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, reqPickFile, null);
		} else if (v == libraryButton) {
			// bDoSelect 1 opens the library for picking; the chosen id returns under
			// reqSelectAttach.
			Bundle bundle = new Bundle();
			bundle.putInt("bDoSelect", 1);

			UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, reqSelectAttach, bundle);
		} else if (v == viewButton) {
			// Viewing is refused to non-VIP users. Otherwise missing or empty stored data reports
			// failure; else saveSignExtInfo writes the in-memory list first and the viewer gets
			// the list with empty slots removed.
			if (curAttachId != 0 && !JNIOMapSrv.IsVip()) {
				String label = LangUtil.translate("查看附件内容");
				String template = LangUtil.translate("需要VIP用户才能支持'%1'功能");
				String strMsg = LangUtil.fillPlaceholders(template, label);

				oFun.showAlertWithCallback(this, null, strMsg, null);
			} else {
				JNIOMapSrv.AddFuncUseCount(118);
				VcMapSignAttachment data = JNIOMapSrv.GetMapSaData(curAttachId, true, false);
				long[] backList = removeZeroIds(attachIds); // 去掉0后的备份附件列表

				if (data == null || data.nDataLen == 0) {
					oFun.showMessage(this, LangUtil.translate("打开文件失败"));
				} else {
					saveSignExtInfo();
					SignAttachMgrActivity.openAttachment(this, curAttachId, backList, objId, curIndex);
				}
			}
		} else if (v == saveButton) {
			// On success a Bundle goes back only if slot 0 changed.
			if (checkSaveAllowed(true)) {
				Bundle bundle = null;
				if (slotChanged) {
					bundle = new Bundle();
				}
				UiHelper.finishOkWithExtras(this, bundle);
			}
		} else if (v == deleteButton) {
			// The confirm shifts later ids left and clears the last slot: {5, 7, 9} with curIndex
			// 0 becomes {7, 9, 0}.
			if (curAttachId == 0) {
				oFun.showMessage(this, LangUtil.translate("附件不存在"));
				return ;
			}

			// 确认删除时触发
			DialogInterface.OnClickListener onOkClick = (dialog, which) -> {
				// 删除当前项，需要前移数组
				System.arraycopy(attachIds, curIndex + 1,
								 attachIds, curIndex,
								 attachIds.length - curIndex - 1);

				// 清除最后一项
				attachIds[attachIds.length - 1] = 0;

				// Loads the id that moved into this slot; when slot 0 changed,
				// createDefaultExtInfo then resets display settings, so updateViews runs again to
				// show them.
				showCurrentAttach();

				if (curIndex == 0) {
					slotChanged = true;
					createDefaultExtInfo();
				}
				modified = true;
				updateViews();
			};

			oFun.showConfirmDialog(this, null, LangUtil.translate("确定要删除标签附件吗？"), onOkClick);
		} else if (v == settingButton) {
			// The display settings screen gets the current settings and the measured image size;
			// its result replaces signExtInfo under reqShowSetting.
			Bundle bundle = new Bundle();
			bundle.putSerializable("mapSignExt", signExtInfo);
			bundle.putInt("iImgWidth", imgWidth);
			bundle.putInt("iImgHeight", imgHeight);
			UiHelper.startActivityForResultWithExtras(this, SignAttachShowSetActivity.class, reqShowSetting, bundle);
		}

	}

	@Override
	public void onSlipChanged(View v, boolean checkState)
	{
		// Turning on needs a decodable current image; otherwise the switch flips back and
		// bExtMapShow keeps its value. updateViews then redraws the settings button for the new
		// state.
		if (v == showOnMapSwitch) {
			if (checkState) {
				if (loadImageSize() <= 0) { // 可能已不存在
					showOnMapSwitch.setCheckAndRedraw(false, true);
					return;
				}
			}
			signExtInfo.bExtMapShow = checkState ? 1 : 0;
			updateViews();
		}
	}

	@Override
	public boolean onLongClick(View v) { // 上一个、下一个的长按函数
		if (v == nextAttachButton || v == prevAttachButton) {
			if (v == nextAttachButton) { // 将curIndex设为第一个空位，没有空位时设为最后一个
				// For {5, 0, 7} this stops at index 1; with no zero it stops at the last index.
				for (int i = 0; i < attachIds.length; i++) {
					if (attachIds[i] == 0 || i == attachIds.length - 1) {
						curIndex = i;
						break;
					}
				}
			} else {
				curIndex = 0;
			}

			showCurrentAttach();
		}

		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results UiHelper recognises are consumed there; a value of 0 or more means handled.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return ; // 已处理
		}

		if (requestCode == 22021) {
			// do nothing
			return ;
		}

		if (requestCode == 21003) { // photo album
			if (data == null) return;
			final long beginTime = System.currentTimeMillis();
			AppSettings.lastPickTime = beginTime;

			// 获取多选的 ClipData
			ClipData clip = data.getClipData();
			// 如果单选
			if (clip == null) {
				// A single pick arrives through data.getData() with no ClipData.
				Uri uri = data.getData();
				if (uri != null) {
					multiSelect = false;

					// The URI becomes a path resolved to a local one; the source path is used
					// instead for HEIC files or when no local path resolves.
					String strSrcPath = DataUtils.getUriPath(this, uri);
					String strPath = oFun.resolveLocalPath(this, strSrcPath);
					String ext = JNIOCommon.GetPathNameExt(strPath);

					// 是否为苹果特有照片格式
					boolean bIphoto = "heic".equals(LangUtil.toLower(ext));

					byte[] strPathBuf = DataUtils.utf8Bytes(strPath != null && !bIphoto ? strPath : strSrcPath);

					if (AppGlobals.nameAttachBySign) {
						pendingMapSave = true;
					}

					attachWithOverwriteDialog(21003, 0, 0, strPathBuf, 0, false, 1, 0);
				}
				return;
			}

			int count = clip.getItemCount();
			if (nextAttachButton.isEnabled()
					|| (curIndex == JNIODef.MAX_SIGN_ATTAID_BAK_CNT && attachIds[curIndex] != 0)) {
				// 后面还有附件或最后一个位置已有附件时，不允许多选替换
				if (count > 1 && curIndex >= 0) {
					oFun.showMessage(this, LangUtil.translate("不允许多选替换"));
					return;
				}
			}

			// Slots left from the current one onward: with 10 slots and curIndex 7, three items
			// fit. Too many picks only produce a message; the loop below then stops at that limit.
			int iCanSelectMax = JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1 - curIndex;

			if (count > JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1
					|| count - iCanSelectMax > 0) {
				String items = LangUtil.fillPlaceholders(LangUtil.translateWithLong("最多只能添加%1个%2", JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1),
						JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1,
						LangUtil.translate("附件"));

				oFun.showMessage(this, items);
			}

			if (count == 1) {
				multiSelect = false;

				Uri uri = clip.getItemAt(0).getUri();

				String strSrcPath = DataUtils.getUriPath(this, uri);
				String strPath = oFun.resolveLocalPath(this, strSrcPath);
				String ext = JNIOCommon.GetPathNameExt(strPath);

				// 是否为苹果特有照片格式
				boolean bIphoto = "heic".equals(LangUtil.toLower(ext));

				byte[] strPathBuf = DataUtils.utf8Bytes(strPath != null && !bIphoto ? strPath : strSrcPath);

				if (AppGlobals.nameAttachBySign) {
					pendingMapSave = true;
				}

				attachWithOverwriteDialog(21003, 0, 0, strPathBuf, 0, false, 1, 0);
			} else { // 多选

				// Each item skips the prompt and lands in the current slot, then performClick on
				// next advances curIndex, since the slot now holds an id. pendingMapSave is set
				// again per item because each save clears it.
				multiSelect = true;

				if (AppGlobals.nameAttachBySign) {
					pendingMapSave = true;
				}

				for (int i = 0; i < count
						&& i <= JNIODef.MAX_SIGN_ATTAID_BAK_CNT
						&& i <= iCanSelectMax - 1; i++) {

					if (AppGlobals.nameAttachBySign) {
						pendingMapSave = true;
					}

					Uri uri = clip.getItemAt(i).getUri();

					String strSrcPath = DataUtils.getUriPath(this, uri);
					String strPath = oFun.resolveLocalPath(this, strSrcPath);
					String ext = JNIOCommon.GetPathNameExt(strPath);

					// 是否为苹果特有照片格式
					boolean bIphoto = "heic".equals(LangUtil.toLower(ext));

					byte[] strPathBuf = DataUtils.utf8Bytes(strPath != null && !bIphoto ? strPath : strSrcPath);

					attachWithOverwriteDialog(21003, 0, 0, strPathBuf, 0, false, 1, 0);

					nextAttachButton.performClick();

				}

				// Cleared so later single results prompt again.
				multiSelect = false;
			}

			return;

		} else if (requestCode == 21004) { // take photo
			// The photo path comes back as sImagePath; the file is read only to check it can be
			// loaded before attaching.
			Bundle pExt = UiHelper.getResultExtras(resultCode, data);
			if (pExt == null) {
				return;
			}

			String strFilePath = pExt.getString("sImagePath");
			byte[] infoBufStrPath = DataUtils.utf8Bytes(strFilePath);
			byte[] pFileBuf = JNIOCommon.hreadfile(infoBufStrPath);
			if (pFileBuf != null) {
				if (AppGlobals.nameAttachBySign) {
					pendingMapSave = true;
				}
				attachWithOverwriteDialog(21004, 0, 0, infoBufStrPath, 0, true, 1, 0);
			}

			return;
		} else if (requestCode == 21006) {

			// The video comes from a fixed app file path. Except on Samsung devices, a result
			// without a data URI is treated as cancelled and the file is removed; otherwise it is
			// attached under the album code 21003.
			AppSettings.lastPickTime = System.currentTimeMillis();
			String path = oFun.getAppFilePath(this, "/omap/otmp/video.mp4");

			// 检查返回的 data
			if (!RomUtil.isSamsung() && (data == null || data.getData() == null)) {
				MapFunctions.deleteFileIfExists(path);
				return;
			}

			if (!new File(path).exists()) {
				return;
			}

			byte[] strPathBuf = DataUtils.utf8Bytes(path);
			if (AppGlobals.nameAttachBySign) {
				pendingMapSave = true;
			}
			attachWithOverwriteDialog(21003, 0, 0, strPathBuf, 0, true, 1, 0);

			return;
		}

		// The remaining results need extras; with none, only code 5 reloads the stored
		// attachments.
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) {
			if (requestCode == 5) {
				loadExtInfo();
				showCurrentAttach();
			}
			return;
		}
		if (requestCode == reqSelectAttach) {
			// With bNeedReset set nothing is attached; the current slot is reloaded and the switch
			// rechecked.
			boolean bNeedReset = bundle.getBoolean("bNeedReset");
			if (bNeedReset) {
				showCurrentAttach();
				resetSwitchIfNoImage();
				return;
			}

			long idData = bundle.getLong("idData");
			// On this path only idData is used; the path, type and image flag are ignored.
			attachWithOverwriteDialog(reqSelectAttach, 0, 0, null, 0, true, 3, idData);
			return;
		}
		else if (requestCode == reqShowSetting) {
			// Replaces the whole settings object; it is written only when the screen later saves.
			VcMapSignExtInfo mapSignExtInfo = (VcMapSignExtInfo) bundle.getSerializable("mapSignExt");

			if (mapSignExtInfo != null) {
				signExtInfo = mapSignExtInfo;
			} else {
				oFun.showMessage(this, LangUtil.translate("未知错误"));
			}
			return;
		}
		else if (requestCode == reqImgData) {
			int iImgData = bundle.getInt(imgDataKey);
			if (iImgData == imgDataCamera) {
				AppSettings.cameraMode = 1;
				AppSettings.lastPickTime = 1;
				AppSettings.cameraResult = oFun.startCamera(this, 0, true, 2, false, false);
			} else if (iImgData == imgDataAlbum) {
				AppSettings.lastPickTime = 1;
				oFun.pickPhoto(this, 0, true);
			}

			return;
		}
		else if (requestCode == reqRecordAudio) {
		    // 根据 "m_make_tts_file" 参数判断是 TTS 生成的语音还是麦克风录制的语音
		    boolean m_make_tts_file = bundle.getBoolean("m_make_tts_file", false);
		    String path = null;
		    // press[0] receives the path bytes of the audio to attach: a TTS file written here
		    // under a name built from the current time, or whatever convertWavToSpx fills in for a
		    // recording.
		    byte[][] press = new byte[1][];

		    if (m_make_tts_file) {
		        // 生成 TTS 音频数据，文件由本函数保存
		        String text = bundle.getString("strPopText");

		        byte[] ttsData = DataUtils.utf8Bytes(text);
		        byte[] ttsBuffer = JNIOMapSrvFunc.MakeTTsTextAudioEncodedBuffer(ttsData);

				if (ttsBuffer != null) {
			        // 生成文件名并保存
			        String ttsFileName = LangUtil.format("tts_%s.ovsml", DataUtils.bytesToString(JNIOCommon.hfmtdatetime(JNIOCommon.htime(), DataUtils.utf8Bytes("yyyymmdd_hhmiss"))));
			        path = oFun.getDataFilePath(ttsFileName);
			        if (!oFun.writeFile(path, ttsBuffer)) {
			            return;
			        }

					press[0] = DataUtils.utf8Bytes(path);
				}
		    } else {
		        // 从录制的音频文件路径读取数据
		        path = bundle.getString("strPath");
		        if (SignAttachMgrActivity.convertWavToSpx(this, path, press) == null) {
		        	return;
				}
		    }

			// With sign naming on, the save waits for the answer in askNameThenAttach; otherwise
			// it starts now. In both branches a microphone recording's file at path is deleted
			// once the call returns, while TTS files are kept.
			if (AppGlobals.nameAttachBySign) {
				// 询问是否以标签名称命名附件
				askNameThenAttach(reqRecordAudio, 0, 0, press[0],
						true, 0, m_make_tts_file ? 0 : 3);

				// 删除录制的临时音频文件，如果不是 TTS 文件
				if (!m_make_tts_file) {
					MapFunctions.deleteFileIfExists(path);
				}
			}else {
				// 调用后续处理，保存音频文件
				attachWithOverwriteDialog(reqRecordAudio, 0, 0, press[0], 0, true, m_make_tts_file ? 0 : 3, 0);

				// 删除录制的临时音频文件，如果不是 TTS 文件
				if (!m_make_tts_file) {
					MapFunctions.deleteFileIfExists(path);
				}
			}
		    return;
		} else if (requestCode == reqPickFile) {
			String strPath = bundle.getString("strPath");

			byte[] infoBuf = DataUtils.utf8Bytes(strPath);

			long[] pLen = new long[1];
			// hreadfile1 loads the file into a native buffer, returning its id and putting its
			// length in pLen[0]; 0 means it could not be read.
			long idBuf = JNIOCommon.hreadfile1(infoBuf, pLen);

			if (idBuf == 0) {
				oFun.showMessage(this, LangUtil.translate("读取文件失败"));
				return;
			}

			// The file's modification time is passed along to the save.
			int modifyTime = JNIOCommon.hGetFileModifyTime(strPath);

			if (AppGlobals.nameAttachBySign) {
				askNameThenAttach(reqPickFile, idBuf, pLen[0], infoBuf,
						false, modifyTime, 0);
			}else {
				attachWithOverwriteDialog(reqPickFile, idBuf, pLen[0], infoBuf, modifyTime, false, 0, 0);
			}

			return;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 处理系统权限请求
		if (!oFun.handlePermissionsResult(requestCode, permissions, grantResults)) { return; }

		// Dismisses the main activity's bgKeepLive, if present, once a permission result is
		// handled.
		if (ActivityHolder.mainActivity.bgKeepLive != null) {
			ActivityHolder.mainActivity.bgKeepLive.dismiss();
		}

		String strText;
		// Granted: the camera starts at once. Denied: a dialog explains why it is needed.
		if (requestCode == 23001) { // camera
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppSettings.lastPickTime = 1;
				AppSettings.cameraResult = oFun.startCamera(this, 0, true, 2, false, false);
			} else {
				oFun.showPermissionDialog(this, LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"),
						LangUtil.translate("相机")),
						LangUtil.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
			}
			return;
		} else if (requestCode == 23003) { // file/sd card
			// A grant, or a denial that can still show a rationale, needs nothing here; a denial
			// without rationale shows the explanation when the never-use flag is set, or else
			// records that the permission was asked.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// do nothing
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				// do nothing, continue
			} else {
				if (AppSettings.neverUseReadWrite) {
					strText = LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机存储"));
					oFun.showPermissionDialog(this, strText, LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
				} else {
					AppSettings.markStoragePermissionAsked(true);
				}
				return;
			}
		} else if (requestCode == 23012) { // media image
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// do nothing
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_MEDIA_LOCATION")) {
				// do nothing, continue
			} else {
				if (AppSettings.neverUseReadMediaImages) {
					strText = LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机图片媒体"));
					oFun.showPermissionDialog(this, strText, LangUtil.translate("用于提供添加附件服务"));
				} else {
					AppSettings.markMediaPermissionAsked(true);
				}
				return;
			}
		}
	}

	/**
	 * Needs intent extras with a nonzero idObj; otherwise it logs and returns false, and initViews
	 * then finishes the activity.
	 */
	boolean initFromIntent()
	{
		Intent intent = getIntent();
		Bundle pExt = intent.getExtras();
		if (pExt == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		objId = pExt.getInt("idObj");
		if (objId == 0) {
			AppLog.logDetail(this, "InitBundleData Err idObj == 0");
			return false;
		}
		return true;
	}
}
