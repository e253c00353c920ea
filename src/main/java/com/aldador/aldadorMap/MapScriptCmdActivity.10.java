/*
 * Backs the editor screen for one map-script command. Each show* method turns an object or
 * attachment id into label text. With flag 0 it reads the id already held in this activity's
 * fields and reports a missing object inline. With flag 1 it takes a newly chosen id, stores it
 * only once it resolves, and reports failure in a message. Object lookups try the server id first,
 * fall back to the local id, and run between JNIOMapSrv.LockObj and UnLockObj. updateRatio keeps
 * the start, end, duration and ratio text fields consistent with each other.
 */
package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;

/**
 * The screen's state lives in the fields below: pairs of local and server ids per role, stored
 * attachment ids per command type, and the text fields they fill. The activity acts as its own
 * click, checked-change and native result listener.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener, ResultCallback {

	StatusBarToolbar toolbar;
	LinearLayout headRow, bottomPanel;
	TextView cmdLabel, attachNameLabel, tagNameLabel, tourObjLabel, targetObjLabel, overlapObjLabel, markObjLabel, objListLabel;
	public final int requestCode;

	LinearLayout contentPanel, cmdRow;
	int cmdType;
	int scriptCmdIndex;
	VcSignPic aniPic;
	LinearLayout animPanel;
	TextView cmdTypeText, eighthHint;
	TextView hintText;
	TextView attachLabel;
	ImageView iconImage;
	LinearLayout attachRowLayout;
	LinearLayout reverseRowLayout;
	LinearLayout hideRowLayout;
	LinearLayout hideObjLayout;
	LinearLayout trackOptionLayout;

	LinearLayout attachLayout;
	LinearLayout audioRowLayout;
	EditText attaStartMsecEdit, attaEndMsecEdit, attaDurationEdit;
	EditText cycleTotalEdit, cycleCountEdit, cycleIntervalEdit, popupDurationEdit;

	EditText eighteenthValue, nineteenthValue, attaEndMsecEdit2;

	/**
	 * Only the first hideObjCount entries are read, so the array may be longer than the count.
	 */
	int[] hideObjIdList;
	int hideObjCount;
	int colorSlot1;
	int colorSlot2;
	int colorSlot3;
	int colorSlot4;
	int colorSlot5;
	int colorSlot6;
	int colorSlot7;
	ImageButton btnColorSlot1;
	ImageButton btnColorSlot2;
	ImageButton btnColorSlot3;
	ImageButton btnColorSlot4;
	ImageButton btnColorSlot5;
	ImageButton btnColorSlot6;
	ImageButton btnColorSlot7;
	Button tourViewButton;
	/**
	 * The server ids are used only when hideObjSrvCount equals hideObjCount, so that index i means
	 * the same object in both arrays.
	 */
	long[] hideObjSrvIdList;
	int hideObjSrvCount;
	/**
	 * showObjectLabel falls back to this id whenever it is passed 0.
	 */
	int rotateMarkId;
	LinearLayout secondAttachRowLayout;
	int[] cmdCodes;
	LinearLayout infoRowLayout;
	LinearLayout rotateRowLayout;
	/**
	 * Indexed by the tour index that GetMapObjTour3DView returns in showTourObject.
	 */
	final String[] fontNames;
	int fontIndex;
	CheckBox cbOption;
	LinearLayout tourObjRowLayout;
	LinearLayout targetObjRowLayout;
	LinearLayout picturePanel;
	LinearLayout mapAnimRowLayout;
	LinearLayout extraRowLayout;
	/**
	 * For image commands, 1 resolves a map sign object through imageAttachId and a server id; any
	 * other value uses defaultAttachId as a plain attachment.
	 */
	int attachMode;
	int aniIdType;
	int overlapLimitId;
	/**
	 * Each role keeps a local id and a server id; lookups prefer the server id when it is
	 * non-zero.
	 */
	int mvObjId;
	long mvObjSrvId;
	int animObjId;
	long animObjSrvId;
	int anim2ObjId;
	long anim2ObjSrvId;
	int animFlag;
	long attachSrvId;
	long audioAttaId;
	long attaVideoAttaId;
	long imageAttachId;
	long defaultAttachId;
	/**
	 * Set to true only while showAttachment writes the three cycle fields together.
	 */
	boolean ignoreTextChange;
	Timer2 audioHelper;

	@Override
	protected void onDestroy() {
		audioHelper.stop();
		// Removes the registration for callback group 680 that onResult answers.
		OmCmdCallback.SetCmdCallback(680, false, 0, this);
		// The selection is static and shared with MapObjSelActivity, so it is cleared when this
		// screen goes away.
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		super.onDestroy();
	}

	// Either fills the ratio from start/end/duration, or the duration from start/end/ratio
	void updateRatio(EditText startEdit, EditText endEdit, EditText durationEdit,
			EditText ratioEdit, boolean isStartEndMode) {
		// Reads all four fields as numbers, then derives either the ratio or the duration from the
		// other three.
		long startMs = JNIOCommon.hatoll(UiHelper.getEditTextText(startEdit));
		long endMs = JNIOCommon.hatoll(UiHelper.getEditTextText(endEdit));
		long durationMs = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit));
		double ratio = JNIOCommon.atof(UiHelper.getEditTextText(ratioEdit));
		if (isStartEndMode) {
			// The ratio is written only when end is after start. Example: start 1000, end 4000,
			// duration 1500 gives (4000-1000)/1500 = 2.00.
			if (endMs > startMs)
				UiHelper.setTextIfChanged(ratioEdit, LangUtil.fillPlaceholders(LangUtil.translate("%1 倍率"),
						LangUtil.format("%.2f", (endMs - startMs) * 1.0 / durationMs)));
		} else {
			// In the other mode, ratio 2.0 with start 1000 and end 4000 gives ceil(3000/2.0) =
			// 1500 ms. End equal to start gives 0 ms. A ratio of zero or below leaves the duration
			// unchanged.
			if (ratio > 0 && endMs >= startMs) {
				long newDurationMs = (long) Math.ceil((endMs - startMs) / ratio);
				UiHelper.setTextIfChanged(durationEdit, LangUtil.format("%d ms", newDurationMs));
			}
		}
	}

	void refreshTagLabel(int index, int idMap) {
		// Passes index straight through as the flag, so 0 re-displays the stored id and 1 applies
		// idMap.
		showObjectLabel(index, idMap, 7);
	}

	@Override
	public void onResult(NativeHandle p) {
		if (p.group == 680) {
			// Only results for group 680 are acted on; all other groups are ignored.
			applyTextAudio(0);
		}
	}


	void showAttachment(int flag, long idMap, long idServerAttachment, int cmdTypeA)
	{
		// A negative type means the activity's current cmdType.
		if(cmdTypeA < 0)
		{
			cmdTypeA=cmdType;
		}
		// Picks the stored attachment id for the command type; any type other than audio, video or
		// image returns without touching a label.
		long idAttachmentKey=0;
		long attaSrvId=0;
		if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)
		{
			idAttachmentKey=audioAttaId;
		}else if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
		{
			idAttachmentKey=attaVideoAttaId;
		}else if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_IMG)
		{
			if (attachMode == 1) {
				idAttachmentKey = imageAttachId;
				attaSrvId = idServerAttachment;
			} else {
				idAttachmentKey = defaultAttachId;
			}
		}else
		{
			return;
		}
		// flag 0 shows the stored id, while flag 1 replaces both ids with the ones passed in.
		if(flag==0)
		{
			if(attaSrvId==0)attaSrvId=idServerAttachment;
		}else
		{
			idAttachmentKey=idMap;
			attaSrvId=idServerAttachment;
		}
		// With neither id set, the label shows the bracketed empty text.
		if(idAttachmentKey==0&&attaSrvId==0)
		{
			UiHelper.setTextIfChanged(attachNameLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			return;
		}
		if(cmdType==JNIODef.MAP_SCRIPT_CMD_ATTA_IMG)
		{
			if (attachMode == 1) {
				// The object must resolve, be of type 7, have a buffer and yield sign data;
				// otherwise the lookup is treated as not found.
				JNIOMapSrv.LockObj(true);
				VcObjItem OI = null;
				if (attaSrvId != 0)
					OI = JNIOMapSrv.GetObjItemFromTreeBySrvId(attaSrvId, false, false);
				if (OI == null && idAttachmentKey != 0)
					OI = JNIOMapSrv.GetObjItemFromTree((int) idAttachmentKey, false);
				VcMapSign PS = (OI != null) ? (VcMapSign) JNIOMapSrv.GetObjMapBufSign(OI.lpObjBuf, OI.iType) : null;
				if (OI == null || OI.iType != 7 || OI.lpObjBuf == 0 || PS == null) {
					JNIOMapSrv.UnLockObj(true);
					if (flag == 0) UiHelper.setTextIfChanged(tagNameLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
					if (flag == 1) oFun.showMessage(this, LangUtil.translate("对象不存在"));
					JNIOMapSrv.UnLockObj(true);
					return;
				}
				String filenameTagA = DataUtils.bytesToString(PS.strName);
				UiHelper.setTextIfChanged(tagNameLabel, filenameTagA);

				if (attachMode == 1) {
					imageAttachId = idAttachmentKey;
					// When the sign has an extension id, the cycle fields are derived from it.
					// Example: nIdExtBak 2 gives 3 cycles, a 3000 ms interval and a 9000 ms total.
					if (PS.ei.idExt != 0) {
						ignoreTextChange = true;
						int n;
						n = PS.ei.nIdExtBak + 1;
						UiHelper.setTextIfChanged(cycleCountEdit, LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), n));
						UiHelper.setTextIfChanged(cycleIntervalEdit, LangUtil.format("%d ms", 3_000));
						UiHelper.setTextIfChanged(cycleTotalEdit, LangUtil.format("%d ms", n * 3_000));
						ignoreTextChange = false;
					} else if (PS.ei.nIdExtBak == 0) {
					oFun.showConfirm(MapScriptCmdActivity.this,  null,
							LangUtil.translate("标签附件不存在"),
							(dialog, which) -> {
								Bundle bundle = new Bundle();
								bundle.putInt("idObjType", 7);
								UiHelper.startActivityForResultWithExtras(MapScriptCmdActivity.this, MapObjSelActivity.class, 100, bundle);
							}, LangUtil.translate("选择标签"), null, LangUtil.translate("确定"));
					}
				}
				JNIOMapSrv.UnLockObj(true);
				return;
			}
			// Outside attachment mode 1, the id names a stored attachment, and its name with
			// extension is shown.
			VcMapSignAttachment difa = JNIOMapSrv.DbGetMapSaInfo(idAttachmentKey, true);
			if (difa != null) {
				String filenameA = DataUtils.bytesToString(JNIOCommon.GetFullExtName(difa.strName, difa.strExtTypeName));
				UiHelper.setTextIfChanged(attachNameLabel, filenameA);
			} else {
				if (flag == 0) UiHelper.setTextIfChanged(attachNameLabel, LangUtil.format("<%s>", LangUtil.translate("附件不存在")));
				if (flag == 1) oFun.showMessage(this, LangUtil.translate("附件不存在"));
			}

		}else if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO
				||cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
		{
			VcOMapMediaInfo info=new VcOMapMediaInfo();
			// The attachment is rejected unless its media info can be read and contains the track
			// the command needs, audio or video.
			if(!JNIOMapSrv.GetMediaInfo(idAttachmentKey, info)||
					(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO&&!info.hasAudio)||
					(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO&&!info.hasVideo))
			{
				idAttachmentKey=0;
			}
			if(idAttachmentKey==0)
			{
				oFun.showMessage(this, LangUtil.translate("附件格式不正确"));
				// A rejected attachment also clears the stored id for its command type, so a later
				// flag 0 call shows the empty text.
				if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)
				{
					audioAttaId =0;
				}
				if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
				{
					attaVideoAttaId =0;
				}
				return;
			}
			VcMapSignAttachment difa = JNIOMapSrv.DbGetMapSaInfo(idAttachmentKey, true);
			if(cmdTypeA==JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO)
			{
				if(difa!=null)
				{
					String filenameA=DataUtils.bytesToString(JNIOCommon.GetFullExtName(difa.strName, difa.strExtTypeName));
					UiHelper.setTextIfChanged(attachNameLabel, filenameA);
					if(flag==1)
					{
						// A fresh audio selection starts at 0 and ends at the media duration, so
						// the whole clip plays once.
						UiHelper.setTextIfChanged(attaStartMsecEdit, LangUtil.format("%d ms", 0));
						UiHelper.setTextIfChanged(attaEndMsecEdit, LangUtil.format("%d ms", info.duration));
						UiHelper.setTextIfChanged(attaDurationEdit, LangUtil.format("%d ms", info.duration));
					}
				}else
				{
					if (flag == 0) {
						UiHelper.setTextIfChanged(attachNameLabel, LangUtil.format("<%s>", LangUtil.translate("附件不存在")));
					}
					if (flag == 1) oFun.showMessage(this, LangUtil.translate("附件不存在"));
				}

				return;
			} else if (cmdTypeA == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
				if (difa != null) {
					String filenameA = DataUtils.bytesToString(JNIOCommon.GetFullExtName(difa.strName, difa.strExtTypeName));
					UiHelper.setTextIfChanged(attachLabel, filenameA);
					if (flag == 1) {
						// For video, start is 0 and end and duration are both the media length, so
						// the ratio recomputed below comes out as 1.00. Example: 5000 ms gives
						// 5000/5000. A zero length fails the end-after-start test and leaves the
						// ratio as it was.
						UiHelper.setTextIfChanged(popupDurationEdit, LangUtil.format("%d ms", 0));
						UiHelper.setTextIfChanged(attaEndMsecEdit2, LangUtil.format("%d ms", info.duration));
						UiHelper.setTextIfChanged(eighteenthValue, LangUtil.format("%d ms", info.duration));
						updateRatio(popupDurationEdit, attaEndMsecEdit2,
								eighteenthValue, nineteenthValue, true);
					}
				} else {
					if (flag == 0) {
						UiHelper.setTextIfChanged(attachLabel, LangUtil.format("<%s>", LangUtil.translate("附件不存在")));
					}
					if (flag == 1)
						oFun.showMessage(this, LangUtil.translate("附件不存在"));
				}
			}
		}
	}

	void setButtonsEnabled(boolean isEnabled)
	{
		// Applies the same enabled state to all seven color slots and their buttons.
		setColorSlot(colorSlot2, isEnabled, btnColorSlot2);
		setColorSlot(colorSlot1, isEnabled, btnColorSlot1);
		setColorSlot(colorSlot3, isEnabled, btnColorSlot3);
		setColorSlot(colorSlot4, isEnabled, btnColorSlot4);
		setColorSlot(colorSlot5, isEnabled, btnColorSlot5);
		setColorSlot(colorSlot6, isEnabled, btnColorSlot6);
		setColorSlot(colorSlot7, isEnabled, btnColorSlot7);
	}

	void showObjectList(int flag, int [] idArray, int cnt, long[] idSrvArray, int cntSrv)
	{
		if(flag==0)
		{
			idArray=hideObjIdList;
			cnt=hideObjCount;
			idSrvArray = hideObjSrvIdList;
			cntSrv = hideObjSrvCount;
		}
		// The list counts as empty when cnt is 0, or when there is no local array and no usable
		// server array.
		if (cnt==0||
				(idArray==null && (cntSrv == 0 || idSrvArray==null))) {
			UiHelper.setTextIfChanged(objListLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			// After an empty new selection the local list is cleared, but the server list fields
			// are kept.
			if(flag==1){hideObjIdList = null; hideObjCount=0;}
			return;
		}
		JNIOMapSrv.LockObj(true);
		StringBuilder namesA=new StringBuilder();
		String sepA="";
		for(int i=0;i<cnt;i++)
		{
			String nameA;
			VcObjItem OI = (idSrvArray != null && cntSrv == cnt && idSrvArray[i] != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(idSrvArray[i], false, false) : null;
			if (OI == null && idArray != null && idArray[i] != 0)
				OI = JNIOMapSrv.GetObjItemFromTree(idArray[i], false);
			if(OI==null)
			{
				// A one-entry list that fails to resolve aborts. In a longer list, the missing
				// entry gets a bracketed marker and the others still show.
				if(cnt==1)
				{
					if(flag==0)UiHelper.setTextIfChanged(objListLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
					if(flag==1)oFun.showMessage(this,LangUtil.translate("对象不存在"));
					JNIOMapSrv.UnLockObj(true);
					return;
				}
				nameA=LangUtil.format("<%s>", LangUtil.translate("对象不存在"));
			}else
			{
				String objNameA=JNIOMapSrv.GetObjItemName(OI);
				nameA = LangUtil.format("%s[%s]", objNameA, MapUtils.getSignObjTypeName(OI.iType));
			}
			// Entries are joined with ';'. Example: two objects give "name1[type1];name2[type2]".
			namesA.append(sepA).append(nameA);
			sepA=";";
		}
		JNIOMapSrv.UnLockObj(true);
		UiHelper.setTextIfChanged(objListLabel, namesA.toString());
		if(flag==1)
		{
			// Arrays are stored as given, not copied, and only after every entry has been
			// processed.
			hideObjIdList = idArray;
			hideObjCount=cnt;
			hideObjSrvIdList = idSrvArray;
			hideObjSrvCount = cntSrv;
		}
	}

	void showOverlapObject(int flag, int idObj, long idObjSrv)
	{
		if(flag == 0)
		{
			idObj = anim2ObjId;
			idObjSrv = anim2ObjSrvId;
		}
		if (idObj == 0 && idObjSrv == 0)
			UiHelper.setTextIfChanged(overlapObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
		else
		{
			// A non-zero overlap check rejects the object before it is looked up. flag 0 clears
			// the stored ids, flag 1 shows an alert, and the label is left unchanged.
			if (JNIOMapSrvFunc.CheckObjMapScriptOverlap(true, idObj, overlapLimitId) != 0) {
				if(flag == 0)
				{
					anim2ObjId = 0;
					anim2ObjSrvId = 0;
				}
				if (flag == 1)
					oFun.showAlert(this, null,
							LangUtil.translate("不支持添加该地图动画, 存在交叉嵌套"));
				return;
			}
			JNIOMapSrv.LockObj(true);
			VcObjItem OI = (idObjSrv != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(idObjSrv, false, false) : null;
			if (OI == null && idObj != 0)
				OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
			if (OI == null) {
				JNIOMapSrv.UnLockObj(true);
				if (flag == 0)
					UiHelper.setTextIfChanged(overlapObjLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
				if (flag == 1)
					oFun.showMessage(this, LangUtil.translate("对象不存在"));
				JNIOMapSrv.UnLockObj(true);
				return;
			}
			String objNameA = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(OI.lpThis, 0));
			// The type text always comes from GetSignObjTypeName(53), not from the object's own
			// iType.
			String typeA = DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(53));
			UiHelper.setTextIfChanged(overlapObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));
			JNIOMapSrv.UnLockObj(true);
		}
		if(flag == 1)
		{
			// Reached only when the ids were both zero or the object resolved, because every
			// failure path returns earlier.
			anim2ObjId = idObj;
			anim2ObjSrvId = idObjSrv;
		}
	}

	void showTargetObject(int flag, int idObj, long idObjSrv)
	{
		if(flag == 0)
		{
			idObj = animObjId;
			idObjSrv = animObjSrvId;
		}
		if (idObj == 0 && idObjSrv == 0)
			UiHelper.setTextIfChanged(targetObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
		else {
			JNIOMapSrv.LockObj(true);
			// Same lookup as in showOverlapObject, with no overlap check, and the type text here
			// comes from the object's own iType.
			VcObjItem OI = (idObjSrv != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(idObjSrv, false, false) : null;
			if (OI == null && idObj != 0)
				OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
			if (OI == null) {
				JNIOMapSrv.UnLockObj(true);
				if (flag == 0)
					UiHelper.setTextIfChanged(targetObjLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
				if (flag == 1)
					oFun.showMessage(this, LangUtil.translate("对象不存在"));
				JNIOMapSrv.UnLockObj(true);
				return;
			}
			String objNameA = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(OI.lpThis, 0));
			String typeA = DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(OI.iType));
			UiHelper.setTextIfChanged(targetObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));
			JNIOMapSrv.UnLockObj(true);
		}
		if(flag == 1)
		{
			animObjId = idObj;
			animObjSrvId = idObjSrv;
		}
	}

	void showPicture()
	{
		// With aniIdType 1 the picture comes from the sign picture instead of an attachment.
		if (aniIdType == 1) {
			refreshSignPic();
			return;
		}
		String textA = LangUtil.translate("图片");
		byte [] imgBuf = null;
		if (attachSrvId != 0) {
			String[] urls = new String[1];
			// The preview is decoded from a 72 by 72 PNG buffer built from the attachment's local
			// path. When the path or buffer is unavailable, the icon is left as it was.
			if (oFun.getAttachmentPath(this, attachSrvId, urls, false))
				imgBuf = JNIOCommon.GetFileCxImagePngBuf(DataUtils.utf8Bytes(urls[0]),
						72, 72);
			if(imgBuf!=null&&imgBuf.length > 0)
			{
				String scaleText = LangUtil.translate("不缩放");
				int scaleValue = aniPic.iPicScale;
				// Scale values from 1 to 99 show as a percentage, for example 50 becomes "50%";
				// any other value shows the no-scale text.
				if (scaleValue >= 1 && scaleValue <= 99)
					scaleText = LangUtil.format("%d%%", scaleValue);
				textA += "\n" + LangUtil.format("%s: %s", LangUtil.translate("缩放比例"),
						scaleText);
				Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
				iconImage.setImageBitmap(bitmap);
			}
		} else {
			iconImage.setImageDrawable(null);
		}
		UiHelper.setTextIfChanged(eighthHint, textA);
	}

	void showTourObject(int flag, int idObj, long objIdSrv)
	{
		if(flag == 0)
		{
			idObj = mvObjId;
			objIdSrv = mvObjSrvId;
		}
		if (idObj == 0 && objIdSrv == 0) {
			UiHelper.setTextIfChanged(tourObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			// Choosing no object with flag 1 stores the zero ids.
			if (flag == 1) {
				mvObjId = idObj;
				mvObjSrvId = objIdSrv;
			}
			return;
		}
		JNIOMapSrv.LockObj(true);
		VcObjItem OI = (objIdSrv != 0) ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objIdSrv, false, false) : null;
		if (OI == null && idObj != 0)
			OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
		if(OI==null)
		{
			JNIOMapSrv.UnLockObj(true);
			if(flag==0)UiHelper.setTextIfChanged(tourObjLabel, LangUtil.format("<%s>", LangUtil.translate("对象不存在")));
			if(flag==1)oFun.showMessage(this,LangUtil.translate("对象不存在"));
			JNIOMapSrv.UnLockObj(true);
			return;
		}
		String objNameA=DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(OI.lpThis,0));
		String typeA=DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(OI.iType));
		UiHelper.setTextIfChanged(tourObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));

		// For a new selection, the tour's 3D view is read from the object buffer while the lock is
		// still held. The ids are then stored and the view is shown. A tour index above 0 also
		// selects the matching fontNames entry on tourViewButton.
		if(flag == 1)
		{
			VcMapObj3DViewDouble vmodvd = new VcMapObj3DViewDouble();
			int tourIdx = JNIOMapSrvFunc.GetMapObjTour3DView(vmodvd,
					OI.lpObjBuf, OI.iType);
			mvObjId = idObj;
			mvObjSrvId = objIdSrv;
			showView3D(vmodvd);
			if (tourIdx > 0) {
				fontIndex = tourIdx;
				UiHelper.setTextIfChanged(tourViewButton, fontNames[tourIdx]);
			}
		}
		// Unlocks only after the buffer reads above, so the object cannot change during them.
		JNIOMapSrv.UnLockObj(true);
	}

	void showObjectLabel(int flag, int idObj, int objType)
	{
		// Passing 0 re-shows the stored rotateMarkId.
		if(idObj==0)
		{
			idObj=rotateMarkId;
		}
		if(idObj==0)
		{
			UiHelper.setTextIfChanged(markObjLabel, LangUtil.format("<%s>", LangUtil.translate("无")));
			if(flag==1)rotateMarkId=idObj;
		}else
		{
			// Looks up the local id only, without taking the object lock.
			VcObjItem OI = JNIOMapSrv.GetObjItemFromTree(idObj, false);
			if(OI==null)
			{
				String objNameA=LangUtil.translate("对象不存在");
				// objType 7 chooses a different not-found text from other types.
				if(objType==7)objNameA=LangUtil.translate("标签不存在");
				if(flag==0)UiHelper.setTextIfChanged(markObjLabel, LangUtil.format("<%s>", objNameA));
				if(flag==1)oFun.showMessage(this, objNameA);
			}else
			{
				String objNameA=JNIOMapSrv.GetObjItemName(OI);
				String typeA=DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(OI.iType));
				UiHelper.setTextIfChanged(markObjLabel, LangUtil.format("%s[%s]", objNameA, typeA));
				// The stored id changes only when the new object resolves.
				if(flag==1)rotateMarkId=idObj;
			}
		}
	}

}
