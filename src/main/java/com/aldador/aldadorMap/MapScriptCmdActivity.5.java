/*
 * Turns the values entered in this command editor into one native map-script command, checks them,
 * stores the command and returns its handle to the caller. saveScriptCmd picks a branch from
 * cmdType and fills the matching Vc* structure from edit texts, checkboxes and index or id fields.
 * Those fields must already hold the user's choices when it runs. The first invalid value stops
 * the save with an alert or message. A structure that passes goes to JNIOCommon.GetDstCmd, whose
 * result becomes dstCmdId; that handle is saved with JNIOMapSrv.DbSaveMapScriptCmd and returned in
 * the activity's result extras.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.aldador.aldadorLib.LangUtil;

/**
 * Holds the widgets and selection state for every command type at once. The save reads only the
 * group that matches cmdType; the others are ignored for that command.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CmdCallback {
	EditText firstInput;
	EditText firstValue;
	EditText latEdit;
	EditText mvLatEdit2;
	EditText altEdit;
	EditText attaVideoAlphaEdit;
	EditText attaVideoLngEdit;
	EditText attaVideoYPercentEdit2;
	EditText popAltEdit;
	EditText attaVideoScaleEdit;
	LinearLayout rowAttaVideo;
	EditText distanceEdit;
	EditText popStartAlignXEdit;
	EditText eighthInput;
	EditText eighthValue;
	EditText ninthInput;
	EditText ninthValue;
	EditText durationEdit2;
	EditText popEndAlignYEdit;
	EditText delayEdit;
	EditText eleventhValue;
	EditText iconNameEdit;
	EditText imgAlignYPercentEdit;
	VcSignPic signPic;
	EditText startTrackEdit;
	EditText attaStartMsecEdit;
	VcSignPic aniPic;
	EditText endTrackEdit;
	EditText attaEndMsecEdit;
	EditText eyeToViewEdit;
	EditText attaDurationEdit;
	EditText angleXEdit;
	EditText popupDurationEdit;
	int colorSlot1;
	EditText angleZEdit;
	EditText attaEndMsecEdit2;
	int colorSlot2;
	EditText editRotate;
	EditText eighteenthValue;
	int colorSlot3;
	EditText nineteenthInput;
	int colorSlot4;
	EditText opacityMaxEdit;
	EditText rotateSpeedEdit;
	int colorSlot5;
	EditText defaultEdit1;
	EditText textFontScaleEdit;
	int colorSlot6;
	EditText defaultEdit2;
	EditText opacityEdit2;
	int colorSlot7;
	CheckBox audioCheck;
	EditText defaultEdit3;
	EditText opacityMaxEdit2;
	CheckBox speedCheck;
	EditText angleEdit;
	EditText popEndXEdit;
	CheckBox checkBoxLoop;
	EditText animDurationEdit;
	EditText popEndYEdit;
	CheckBox flagCheck3;
	EditText commentEdit;
	CheckBox trackGoCheck;
	EditText animDurationEdit2;
	EditText textAlignYEdit;
	CheckBox mvRealLlCheck;
	EditText animKeepEdit;
	EditText textScreenXEdit;
	CheckBox attaRealLlCheck;
	EditText frameEdit;
	EditText textScreenYEdit;
	CheckBox popRealLlCheck;
	EditText textShowStartSecEdit;
	CheckBox popEdgeCheck;
	EditText durationEdit;
	EditText textShowEndSecEdit;
	CheckBox popLineCheck;
	EditText pauseEdit;
	CheckBox keepDurationCheck;
	EditText cycleIntervalEdit;
	CheckBox checkToggleDetail;
	TextView cmdLabel;
	TextView cmdTypeText;
	CheckBox cbOption;
	EditText cycleTotalEdit;
	CheckBox picRotateFollowCheck;
	EditText imgKeepMsecEdit;
	CheckBox imgLineCheck;
	EditText imgAlphaStartEdit;
	LinearLayout bottomPanel;
	CheckBox statusCheck;
	EditText startMsecEdit;
	EditText imgAlphaEndEdit;
	CheckBox translateModeCheck;
	EditText runMsecEdit;
	EditText imgScaleStartEdit;
	EditText jumpMsecEdit;
	EditText imgScaleEndEdit;
	EditText commandEdit;
	EditText imgPopupXEdit;
	EditText imgPopupYEdit;
	EditText percentEdit1;
	LinearLayout contentPanel;
	LinearLayout optionPanel;
	EditText percentEdit2;
	EditText percentEdit3;
	EditText popEndAlphaEdit;
	EditText popStartXEdit;
	/**
	 * Maps the selection index mapTypeIndex to the value stored in iMapType. When this gives 0 and
	 * the 3D mode lookup also gives 0, the switch-map save is refused.
	 */
	int[] mapModeIds;
	EditText popStartYEdit;
	/**
	 * Handle returned by JNIOCommon.GetDstCmd for the last command that passed every check. It is
	 * written to the database and returned under "lpDstCmd".
	 */
	long dstCmdId;
	EditText popEndXEdit2;
	/**
	 * Becomes true only after a command is built; a save that fails any check leaves it unchanged.
	 */
	boolean cmdSaved;
	EditText lngEdit3;
	EditText popEndYEdit2;
	EditText latEdit3;
	EditText commentEdit2;
	int trackStartTime;
	int trackEndTime;
	int animStartTime;
	int animEndTime;
	/**
	 * Chooses which branch of saveScriptCmd runs. A value that matches none of the handled
	 * MAP_SCRIPT_CMD constants makes the save return with no dialog and no effect.
	 */
	int cmdType;
	/**
	 * Local ids for the hide command, with hideObjCount as their count. This pair and the
	 * server-id pair below are checked separately, so either pair alone is enough to save.
	 */
	int[] hideObjIdList;
	int hideObjCount;
	long[] hideObjSrvIdList;
	int hideObjSrvCount;
	int rotateMarkId;
	long rotateMarkSrvId;
	int fontIndex;
	/**
	 * Indexed by bgColorIndex; the chosen entry is shifted into the top byte of the text-popup
	 * background colour.
	 */
	int[] fontValues;
	int bgColorIndex;
	int animShapeType;
	int animLineType;
	int attachMode;
	int attaVideoLayerType;
	int popLayerTypeIndex;
	int imgLayerType;
	int heightIndex;
	int endDelayIndex;
	int sltTypeIndex;
	int aniSpeedType;
	int showLineIndex;
	/**
	 * Indexed by alpha1Value and alpha2Value to give the two track-animation alpha bytes, so both
	 * indices must lie inside the array.
	 */
	int[] alphaValues;
	int alpha1Value;
	int alpha2Value;
	int aniIdType;
	int imageTextIndex;
	int anchorIndex;
	int eyeAngleSensitivity;
	int alignIndex;
	int alignStartIndex;
	int alignEndIndex;
	int alignIndex2;
	int alignOptIndex;
	int alignTopIndex;
	int mapTypeIndex;
	/**
	 * Maps dimModeIndex to the value stored in i3dMode, the partner of mapModeIds in the
	 * switch-map check.
	 */
	int[] dimModeList;
	int dimModeIndex;
	int hideObjVisible;
	int aroundIndex;
	int attachIndex;
	int dateFormatIndex;
	int timeFormatIndex;
	/**
	 * Supplies the pixel, line distance, line width, colour and keep values that are copied
	 * unchanged into each new track-animation command.
	 */
	VcMscTrackAnimatePlay trackAnimPlay;
	int mvObjId;
	long mvObjSrvId;
	int objectId;
	long objectSrvId;
	int popMarkId;
	long popMarkSrvId;
	int animObjId;
	long animObjSrvId;
	int anim2ObjId;
	long anim2ObjSrvId;
	int videoObjId;
	long videoObjSrvId;
	long attachSrvId;
	long aniAttaId;
	long audioAttaId;
	long attaVideoAttaId;
	long imageAttachId;
	long imgMarkSrvId;
	long defaultAttachId;
	/**
	 * Type of the last saved command, returned under "iDstCmd" next to the handle.
	 */
	int savedCmdType;

	/**
	 * Checks the form for the current command type and on success builds, stores and returns the
	 * command. On any invalid value it shows a dialog and returns while the activity stays open.
	 * In that case dstCmdId and cmdSaved keep their earlier values, because every branch assigns
	 * the handle only after its last check.
	 */
	public void saveScriptCmd() {
		long tmpMsec;
		// cmdType is copied once, so every branch, the database save and the result all use the
		// same type.
		int iDstCmd = cmdType;

		String textContent;
		String commentText;
		String iconName;
		String popEndAlpha;
		String percentEdit3Text;
		String startAlpha;
		String endAlpha;

		VcOMapMediaInfo mediaInfo;
		// These one-element arrays act as out-parameters, which the native SSML length check fills
		// with the current length and the allowed maximum.
		int[] inputLength;
		int[] maxLength;
		int alphaPercent;
		int bgAlphaPercent;

		// The shared start time is checked before any branch, so a negative value blocks every
		// command type. For example, "-1" stops here and "0" passes.
		if ((tmpMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(startMsecEdit))) < 0) {
			DialogUtil.showAlert(this, null, LangUtil.translate("指令开始时间不能小于0"));
			return;
		}

		// Move-to-location command: the object ids come from fields, and the coordinates, eye
		// distance and rotations are parsed from the edits.
		if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
			VcMscMvLl s = new VcMscMvLl();
			s.iStartMsec = tmpMsec;
			s.iJumpMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(jumpMsecEdit));
			s.idObj = mvObjId;
			s.idObjSrv = mvObjSrvId;
			s.lng = JNIOCommon.atof(UiHelper.getEditTextText(firstInput));
			s.lat = JNIOCommon.atof(UiHelper.getEditTextText(latEdit));
			s.alt = JNIOCommon.atof(UiHelper.getEditTextText(altEdit));
			// The flag is inverted: a checked box stores 0 and an unchecked one stores 1. The
			// popup and attachment-video branches use the same rule.
			s.bRealLl = mvRealLlCheck.isChecked() ? 0 : 1;
			s.fEyeDist = JNIOCommon.atof(UiHelper.getEditTextText(distanceEdit));
			s.fRotateX = JNIOCommon.atof(UiHelper.getEditTextText(eighthInput));
			s.fRotateZ = JNIOCommon.atof(UiHelper.getEditTextText(ninthInput));
			s.iLevel = fontIndex;
			// The altitude type is twice the selection index: index 0 stores 0 and index 1 stores
			// 2.
			s.bAltType = endDelayIndex * 2;
			// The jump time is checked only after every field has been read. A negative value
			// still aborts before GetDstCmd, so nothing is built or saved.
			if (s.iJumpMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("跳转时间不能小于0"));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.bTranslateMode = translateModeCheck.isChecked() ? 1 : 0;

			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
			// Track-animation command. Duration must be above 0 and keep time must not be
			// negative, so a duration of "0" is refused while a keep time of "0" is accepted.
			VcMscTrackAnimatePlay s = new VcMscTrackAnimatePlay();
			s.iStartMsec = tmpMsec;
			s.idTrack = objectId;
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit2));
			if (s.nDurationMsec <= 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(delayEdit));
			if (s.nKeepMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			s.idTrack = objectId;
			s.idTrackSrv = objectSrvId;
			s.iSltType = sltTypeIndex;
			s.iAniSpeedType = aniSpeedType;
			// Selection type 1 takes a distance range from the two edits. Type 2, or speed type 2
			// with any selection type other than 1, takes the timestamps held in trackStartTime
			// and trackEndTime. With selection type 1 and speed type 2, only the distances are
			// stored.
			if (s.iSltType == 1) {
				s.dSltStartDist = JNIOCommon.atof(UiHelper.getEditTextText(startTrackEdit));
				s.dSltEndDist = JNIOCommon.atof(UiHelper.getEditTextText(endTrackEdit));
			} else if (s.iSltType == 2 || s.iAniSpeedType == 2) {
				s.tmSltStart = trackStartTime;
				s.tmSltEnd = trackEndTime;
			}

			s.bAniIdType = aniIdType;
			// aniIdType 1 uses the sign picture and refuses non-VIP users when that picture's
			// index is a VIP image. Type 2 uses attachSrvId together with aniPic, and type 3 uses
			// aniAttaId. Any other value sets no animation object.
			if (s.bAniIdType == 1) {
				s.pic = signPic;
				if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(signPic.iSignPic)) {
					DialogUtil.showAlert(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
					return;
				}
			} else if (s.bAniIdType == 2) {
				s.idAniObj = attachSrvId;
				s.pic = aniPic;
				s.pic.iPicScale = aniPic.iPicScale;
			} else if (s.bAniIdType == 3) {
				s.idAniObj = aniAttaId;
			}

			s.bPicRotateFollow = picRotateFollowCheck.isChecked() ? 1 : 0;
			s.bShowTrackName = imageTextIndex;
			s.bTrackNamePosi = anchorIndex;
			// Both name colours pass through DataUtils.withAlpha with false before they are
			// stored; the separate alpha fields below carry the transparency.
			s.dwTrackNameFontClr = DataUtils.withAlpha(colorSlot6, false);
			s.dwTrackNameBgClr = DataUtils.withAlpha(colorSlot7, false);

			// Font transparency is accepted from 0 to 95 percent inclusive, so 96 is refused and
			// 95 is converted by AlphaValueRevert. The background check that follows accepts 0 to
			// 100.
			alphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(nineteenthInput));
			if (alphaPercent > 95) {
				DialogUtil.showAlert(this, null, LangUtil.translate("字体透明度不能大于95%"));
				return;
			} else if (alphaPercent < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("字体透明度不能小于0%"));
				return;
			} else {
				s.nTrackNameFontAlpha = JNIOCommon.AlphaValueRevert(alphaPercent, true);
			}

			alphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(opacityMaxEdit));
			if (alphaPercent >= 0 && alphaPercent <= 100) {
				s.nTrackNameBgAlpha = JNIOCommon.AlphaValueRevert(alphaPercent, true);
			} else {
				DialogUtil.showAlert(this, null, LangUtil.translate("背景透明度设置范围需在0-100之间"));
				return;
			}

			// Margin and font size must not be negative, and margin is checked first, so two bad
			// values report only the margin.
			s.nTrackNameMargin = JNIOCommon.atoi(UiHelper.getEditTextText(defaultEdit1));
			s.nTrackNameFontSize = JNIOCommon.atoi(UiHelper.getEditTextText(defaultEdit2));
			s.dTrackNameRotateAngle = JNIOCommon.atoi(UiHelper.getEditTextText(defaultEdit3));
			if (s.nTrackNameMargin < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("文本边距(像素)设置不能小于0"));
				return;
			} else if (s.nTrackNameFontSize < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("字体大小设置不能小于0"));
				return;
			}

			s.bShowStopPic = cbOption.isChecked() ? 1 : 0;
			// The start rotation is read only when rotate-follow is on; otherwise that field keeps
			// the value from the new structure.
			if (s.bPicRotateFollow == 1) {
				s.dRotateAngleStart = JNIOCommon.atof(UiHelper.getEditTextText(editRotate));
			}

			// Line selection index 0 stores 1, and any other index stores 0.
			s.bShowLine = (showLineIndex == 0) ? 1 : 0;
			s.bShowTrackGo = trackGoCheck.isChecked() ? 1 : 0;
			s.bShowTrackUnGo = flagCheck3.isChecked() ? 1 : 0;

			s.bAlpha1 = alphaValues[alpha1Value];
			s.bAlpha2 = alphaValues[alpha2Value];
			s.bViewFollow = checkBoxLoop.isChecked() ? 1 : 0;
			s.fEyeToView = JNIOCommon.atof(UiHelper.getEditTextText(eyeToViewEdit));
			s.dAngleX = JNIOCommon.atof(UiHelper.getEditTextText(angleXEdit));
			s.dAngleZ = JNIOCommon.atof(UiHelper.getEditTextText(angleZEdit));
			s.bEyeViewPos = alignIndex;
			s.bEyeAngleSensitivity = eyeAngleSensitivity;
			commentText = UiHelper.getEditTextText(commentEdit2);
			if (!commentText.isEmpty()) {
				s.pstrComment = DataUtils.utf8Bytes(commentText);
			}

			// The track id is checked after all other parsing and range checks, so an unset track
			// (id 0) is reported only once the other values pass.
			if (s.idTrack == 0) {
				DialogUtil.showMessage(this, LangUtil.translate("请设置轨迹"));
				return;
			}

			// Overlay text is required only when the name mode is 2. Its UTF-8 byte length, not
			// its character count, must stay below MAX_NAME_LEN: with a limit of 64, text of
			// exactly 64 bytes is refused.
			if (s.bShowTrackName == 2) {
				iconName = UiHelper.getEditTextText(iconNameEdit);
				if (iconName.isEmpty()) {
					DialogUtil.showAlert(this, null, LangUtil.translate("请设置叠加文本"));
					return;
				}

				s.pstrIconName = DataUtils.utf8Bytes(iconName);
				int maxLen = JNIODef.MAX_NAME_LEN();
				if (s.pstrIconName.length >= maxLen) {
					MapFunctions.showCharLimitToast(this, LangUtil.translate("叠加文本"), maxLen, s.pstrIconName.length);
					return;
				}
			}

			// The line and colour settings come from trackAnimPlay rather than from the form, so
			// that object must exist before saving.
			s.iTrackAniPixel = trackAnimPlay.iTrackAniPixel;
			s.fTrackAniLineDist = trackAnimPlay.fTrackAniLineDist;
			s.iTrackAniLineWid = trackAnimPlay.iTrackAniLineWid;
			s.dwTrackAniClr = trackAnimPlay.dwTrackAniClr;
			s.nTrackAniKeepUs = trackAnimPlay.nTrackAniKeepUs;

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
			// Text-popup command, tied to a mark through popMarkId and popMarkSrvId with a map
			// position and altitude.
			VcMscTextAnimatePop s = new VcMscTextAnimatePop();
			s.iStartMsec = tmpMsec;
			s.idMark = popMarkId;
			s.idMarkSrv = popMarkSrvId;
			// The layer type is stored one above the selection index, so index 0 gives 1.
			s.iLayerType = popLayerTypeIndex + 1;
			s.lng = JNIOCommon.atof(UiHelper.getEditTextText(lngEdit3));
			s.lat = JNIOCommon.atof(UiHelper.getEditTextText(latEdit3));
			s.dAlt = JNIOCommon.atof(UiHelper.getEditTextText(popAltEdit));
			s.bAltType = heightIndex * 2;
			s.bRealLL = popRealLlCheck.isChecked() ? 0 : 1;
			s.bShowEdge = popEdgeCheck.isChecked() ? 1 : 0;
			s.bShowLine = popLineCheck.isChecked() ? 1 : 0;
			s.bOneByOne = keepDurationCheck.isChecked() ? 1 : 0;
			s.bAudioPlay = checkToggleDetail.isChecked() ? 1 : 0;

			// All three timings are parsed before the checks below. The cycle may be 0, the
			// duration must be above 0 and the keep time may be 0.
			s.nAniCycleMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(frameEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(durationEdit));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(pauseEdit));
			if (s.nAniCycleMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画周期时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			s.nStartFontSize = JNIOCommon.atoi(UiHelper.getEditTextText(percentEdit1));
			s.nEndFontSize = JNIOCommon.atoi(UiHelper.getEditTextText(percentEdit2));

			// The font colour is stored through withAlpha. The background keeps the low 24 bits of
			// its withAlpha result and takes its top byte from fontValues[bgColorIndex]: colour
			// 0x336699 with entry 0x80 gives 0x80336699.
			s.dwFontClr = DataUtils.withAlpha(colorSlot1, false);

			// background colour with its alpha in the top byte
			s.dwBackClr = (DataUtils.withAlpha(colorSlot2, false) & 0xFFFFFF) | (fontValues[bgColorIndex] << 24);

			percentEdit3Text = UiHelper.getEditTextText(percentEdit3);
			popEndAlpha = UiHelper.getEditTextText(popEndAlphaEdit);
			// Start and end transparency must both be 0 to 100 percent. atoi runs again for each
			// comparison and again in the conversion below, so all of them read the same text.
			if (JNIOCommon.atoi(percentEdit3Text) < 0 || JNIOCommon.atoi(percentEdit3Text) > 100 ||
					 JNIOCommon.atoi(popEndAlpha) < 0 || JNIOCommon.atoi(popEndAlpha) > 100) {
				DialogUtil.showAlert(this, null, LangUtil.translate("透明度变化(百分比)设置需在0-100之间"));
				return;
			}

			s.nStartAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(percentEdit3Text), true);
			s.nEndAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(popEndAlpha), true);

			s.iStartX = JNIOCommon.atoi(UiHelper.getEditTextText(popStartXEdit));
			s.iStartY = JNIOCommon.atoi(UiHelper.getEditTextText(popStartYEdit));
			s.iEndX = JNIOCommon.atoi(UiHelper.getEditTextText(popEndXEdit2));
			s.iEndY = JNIOCommon.atoi(UiHelper.getEditTextText(popEndYEdit2));

			textContent = UiHelper.getEditTextText(commandEdit);
			if (textContent.isEmpty()) {
				DialogUtil.showMessage(this, LangUtil.translate("文本内容不能为空"));
				return;
			}

			if (s.nStartFontSize < 0 || s.nEndFontSize < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("字体大小变化(百分比)设置不能小于0"));
				return;
			}

			// Each align type is its index plus 1. Only type 10 (index 9) reads the custom X and Y
			// percentages; other types leave them at the structure defaults.
			s.bAlignTypeStart = alignStartIndex + 1;
			if (s.bAlignTypeStart == 10) {
				s.bAlignXPercentStart = JNIOCommon.atoi(UiHelper.getEditTextText(popStartAlignXEdit));
				s.bAlignYPercentStart = JNIOCommon.atoi(UiHelper.getEditTextText(ninthValue));
			}
			s.bAlignTypeEnd = alignEndIndex + 1;
			if (s.bAlignTypeEnd == 10) {
				s.bAlignXPercentEnd = JNIOCommon.atoi(UiHelper.getEditTextText(eighthValue));
				s.bAlignYPercentEnd = JNIOCommon.atoi(UiHelper.getEditTextText(popEndAlignYEdit));
			}

			// The text goes to JNIOMapSrv first. The syntax check, the length check and
			// GetSSMLString(false) all rely on this call having been made, because the last two
			// take no text argument.
			JNIOMapSrv.SetHumanReadableText(false, textContent);
			if (!JNIOMapSrv.VerifySSMLString(textContent)) {
				DialogUtil.showAlert(this, null, LangUtil.translate("SSML语法校验失败,请参考规范编写"));
				return;
			}

			// filled in by the length check: current length and allowed maximum
			inputLength = new int[1];
			maxLength = new int[1];
			// The speech length limit applies only when the audio-play box is checked. The native
			// call fills maxLength[0] and inputLength[0], which replace the two placeholders in
			// the message.
			if (checkToggleDetail.isChecked() && !JNIOMapSrv.VerifySSMLStringLen(false, inputLength, maxLength)) {
				DialogUtil.showAlert(this, null, LangUtil.fillPlaceholders(
						LangUtil.translateWithLong("用于语音合成的内容长度不能超过%1个字符，当前已输入%2字符", maxLength[0]),
						maxLength[0], inputLength[0]));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			// The stored text is the string returned by GetSSMLString, not the raw edit text.
			s.pstrText = DataUtils.utf8Bytes(JNIOMapSrv.GetSSMLString(false));
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT) {
			// Time-text command. Duration must be above 0 and keep time must not be negative.
			VcMscTimeText s = new VcMscTimeText();
			s.iStartMsec = tmpMsec;
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(popEndXEdit));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(popEndYEdit));
			if (s.nDurationMsec <= 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			// The text, date and time format types are each their selection index plus 1.
			s.iTxtType = attachIndex + 1;
			s.iDataFmt = dateFormatIndex + 1;
			s.iTimeFmt = timeFormatIndex + 1;
			s.iFontScale = JNIOCommon.atoi(UiHelper.getEditTextText(textFontScaleEdit));

			s.dwFontClr = DataUtils.withAlpha(colorSlot3, false);
			s.dwBgClr = DataUtils.withAlpha(colorSlot4, false);

			// Font transparency must be 0 to 95, background transparency 0 to 100, and font scale
			// must not be negative. The checks run in that order, so only the first failure is
			// reported.
			alphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(opacityEdit2));
			bgAlphaPercent = JNIOCommon.atoi(UiHelper.getEditTextText(opacityMaxEdit2));
			if (alphaPercent > 95) {
				DialogUtil.showAlert(this, null, LangUtil.translate("字体透明度不能大于95%"));
				return;
			}

			if (alphaPercent < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("字体透明度不能小于0%"));
				return;
			}

			if (bgAlphaPercent < 0 || bgAlphaPercent > 100) {
				DialogUtil.showAlert(this, null, LangUtil.translate("背景透明度设置范围需在0-100之间"));
				return;
			}

			if (s.iFontScale < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("字体缩放比例(百分比)设置不能小于0%"));
				return;
			}

			s.nAlpha = JNIOCommon.AlphaValueRevert(alphaPercent, true);
			s.nBgAlpha = JNIOCommon.AlphaValueRevert(bgAlphaPercent, true);

			// Text type 1 shows between animStartTime and animEndTime, and type 2 reads start and
			// end from the two edits. Only types 0 and 1 are checked for an end earlier than the
			// start: start 100 with end 50 is refused for type 1, but the same pair passes for
			// type 2.
			if (s.iTxtType == 1) {
				s.tmShowStart = animStartTime;
				s.tmShowEnd = animEndTime;
			} else if (s.iTxtType == 2) {
				s.tmShowStart = JNIOCommon.atoi(UiHelper.getEditTextText(textShowStartSecEdit));
				s.tmShowEnd = JNIOCommon.atoi(UiHelper.getEditTextText(textShowEndSecEdit));
			}

			if ((s.iTxtType == 0 || s.iTxtType == 1) && s.tmShowEnd < s.tmShowStart) {
				DialogUtil.showAlert(this, null, LangUtil.translate("起始时间不能大于结束时间"));
				return;
			}

			// Uses the same rule as the popup: index 9 gives type 10, the only type that reads the
			// X and Y percentages.
			s.bAlignType = alignTopIndex + 1;
			if (s.bAlignType == 10) {
				s.bAlignXPercent = JNIOCommon.atoi(UiHelper.getEditTextText(commentEdit));
				s.bAlignYPercent = JNIOCommon.atoi(UiHelper.getEditTextText(textAlignYEdit));
			}
			s.iScreenX = JNIOCommon.atoi(UiHelper.getEditTextText(textScreenXEdit));
			s.iScreenY = JNIOCommon.atoi(UiHelper.getEditTextText(textScreenYEdit));

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_EMPTY) {
			// Empty command that carries only a start time, a run time and a comment. A run time
			// of 0 is accepted; a negative one is refused.
			VcMscEmpty s = new VcMscEmpty();
			s.iStartMsec = tmpMsec;
			s.iRunMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(runMsecEdit));
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			if (s.iRunMsec < 0) {
				DialogUtil.showMessage(this, LangUtil.translate("指令执行时间不能小于0"));
				return;
			}
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
			// Map-animate command. The object check comes after the timing checks, so bad timings
			// are reported before a missing object.
			VcMscMapAnimate s = new VcMscMapAnimate();
			s.iStartMsec = tmpMsec;
			s.iAniShapeType = animShapeType;
			s.iAniLineType = animLineType;
			s.dAngle = JNIOCommon.atof(UiHelper.getEditTextText(angleEdit));
			s.nAniCycleMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(animDurationEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(animDurationEdit2));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(animKeepEdit));
			if (s.nAniCycleMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画周期时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			// Only the local id is tested: a command with only a server id is refused.
			s.idObj = animObjId;
			s.idObjSrv = animObjSrvId;
			if (s.idObj == 0) {
				DialogUtil.showMessage(this, LangUtil.translate("请设置对象"));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
			// Second map-animate command; like the first, it needs a non-zero local id even when a
			// server id is set.
			VcMscMap2Animate s = new VcMscMap2Animate();
			s.iStartMsec = tmpMsec;
			s.idObj = anim2ObjId;
			s.idObjSrv = anim2ObjSrvId;
			if (s.idObj == 0) {
				DialogUtil.showMessage(this, LangUtil.translate("请设置地图动画"));
				return;
			}
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO) {
			// Audio attachment command. The attachment id is checked before any timing is read.
			VcMscAttaAudio s = new VcMscAttaAudio();
			s.iStartMsec = tmpMsec;
			s.idAtta = audioAttaId;
			if (s.idAtta == 0) {
				DialogUtil.showMessage(this, LangUtil.translate("请设置对象"));
				return;
			}
			// The attachment start and end must not be negative, and the duration must be above 0.
			s.iAttaStartMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaStartMsecEdit));
			s.iAttaEndMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaEndMsecEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaDurationEdit));
			if (s.iAttaStartMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("语音播放起始时间不能小于0"));
				return;
			}

			if (s.iAttaEndMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("语音播放结束时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			// no end time given: use the media length
			if (s.iAttaEndMsec == 0) {
				mediaInfo = new VcOMapMediaInfo();
				if (JNIOMapSrv.GetMediaInfo(s.idAtta, mediaInfo)) {
					s.iAttaEndMsec = mediaInfo.duration;
				}
			}

			// If the media lookup fails, the end stays 0 and this order check is skipped. For
			// example, start 5000 with a media length of 12000 gives end 12000 and passes, while
			// start 15000 against the same length is refused.
			if (s.iAttaEndMsec != 0 && s.iAttaEndMsec < s.iAttaStartMsec) {
				DialogUtil.showAlert(this, null, LangUtil.translate("语音起始时间不能大于结束时间"));
				return;
			}

			if (s.nDurationMsec == 0 && s.iAttaEndMsec > s.iAttaStartMsec) {
				s.nDurationMsec = s.iAttaEndMsec - s.iAttaStartMsec;
			}

			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			// Both the speed flag and the status flag store 1 when checked and 0 otherwise.
			s.bSpeed = speedCheck.isChecked() ? 1 : 0;
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
			// Video attachment command. It checks the same timing rules and uses the media-length
			// fallback for an unset end time.
			VcMscAttaVideo s = new VcMscAttaVideo();
			s.iStartMsec = tmpMsec;
			s.idAtta = attaVideoAttaId;
			if (s.idAtta == 0) {
				DialogUtil.showMessage(this, LangUtil.translate("请设置对象"));
				return;
			}

			// The layer type is the selection index plus 1.
			s.iLayerType = attaVideoLayerType + 1;
			// Layer types up to 1 need a map position. The save passes if any of the local id, the
			// server id, longitude or latitude is non-zero; other layer types skip the position
			// fields entirely.
			if (s.iLayerType <= 1) {
				s.idObj = videoObjId;
				s.idObjSrv = videoObjSrvId;
				s.lng = JNIOCommon.atof(UiHelper.getEditTextText(attaVideoLngEdit));
				s.lat = JNIOCommon.atof(UiHelper.getEditTextText(attaVideoLngEdit));
				s.bRealLl = attaRealLlCheck.isChecked() ? 0 : 1;

				if (s.idObj == 0 && s.idObjSrv == 0 && s.lng == 0 && s.lat == 0) {
					DialogUtil.showMessage(this, LangUtil.translate("请设置地图添加位置"));
					return;
				}
			}
			if (s.idAtta == 0) {
				DialogUtil.showMessage(this, LangUtil.translate("请设置附件"));
				return;
			}

			s.iAttaStartMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(popupDurationEdit));
			s.iAttaEndMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(attaEndMsecEdit2));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(eighteenthValue));
			if (s.iAttaStartMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("视频播放起始时间不能小于0"));
				return;
			}

			if (s.iAttaEndMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("视频播放结束时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			// no end time given: use the media length
			if (s.iAttaEndMsec == 0) {
				mediaInfo = new VcOMapMediaInfo();
				if (JNIOMapSrv.GetMediaInfo(s.idAtta, mediaInfo)) {
					s.iAttaEndMsec = mediaInfo.duration;
				}
			}

			if (s.iAttaEndMsec != 0 && s.iAttaEndMsec < s.iAttaStartMsec) {
				DialogUtil.showAlert(this, null, LangUtil.translate("视频起始时间不能大于结束时间"));
				return;
			}

			if (s.nDurationMsec == 0 && s.iAttaEndMsec > s.iAttaStartMsec) {
				s.nDurationMsec = s.iAttaEndMsec - s.iAttaStartMsec;
			}

			// The scale is parsed as a floating-point percentage and must not be negative.
			// Transparency is held to 0 to 100 before it is converted.
			s.dScale = JNIOCommon.atof(UiHelper.getEditTextText(firstValue));
			if (s.dScale < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("缩放比例(百分比)设置不能小于0%"));
				return;
			}

			percentEdit3Text = UiHelper.getEditTextText(mvLatEdit2);
			if (JNIOCommon.atoi(percentEdit3Text) < 0 || JNIOCommon.atoi(percentEdit3Text) > 100) {
				DialogUtil.showAlert(this, null, LangUtil.translate("透明度变化(百分比)设置需在0-100之间"));
				return;
			}

			s.nAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(percentEdit3Text), true);

			// As in the other branches, only align type 10 (index 9) reads the custom percentages.
			// The X and Y offsets are read for every align type.
			s.bAlignType = alignOptIndex + 1;
			if (s.bAlignType == 10) {
				s.bAlignXPercent = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoAlphaEdit));
				s.bAlignYPercent = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoAlphaEdit));
			}
			s.iAlignXOffset = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoYPercentEdit2));
			s.iAlignYOffset = JNIOCommon.atoi(UiHelper.getEditTextText(attaVideoScaleEdit));
			s.bAudio = audioCheck.isChecked() ? 1 : 0;
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
			// Image attachment command. bIdType 0 takes defaultAttachId, and bIdType 1 takes
			// imageAttachId together with the mark server id and a layer type of index plus 1. Any
			// other value leaves idAtta at 0, which the attachment check below refuses.
			VcMscAttaImg s = new VcMscAttaImg();
			s.iStartMsec = tmpMsec;
			s.bIdType = attachMode;
			if (s.bIdType == 0) {
				s.idAtta = defaultAttachId;
			}
			if (s.bIdType == 1) {
				s.idAtta = imageAttachId;
				s.idMarkSrv = imgMarkSrvId;
				s.iLayerType = imgLayerType + 1;
			}
			// The timing rules match the popup: the cycle may be 0, the duration must be above 0
			// and the keep time may be 0.
			s.nAniCycleMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(cycleIntervalEdit));
			s.nDurationMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(cycleTotalEdit));
			s.nKeepMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(imgKeepMsecEdit));
			if (s.nAniCycleMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画周期时间不能小于0"));
				return;
			}

			if (s.nDurationMsec <= 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画持续时间必须大于0"));
				return;
			}

			if (s.nKeepMsec < 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("动画停留时间不能小于0"));
				return;
			}

			// Both scales are read with atoi, so they arrive as whole numbers even though the
			// fields hold floating-point values.
			s.dStartScale = JNIOCommon.atoi(UiHelper.getEditTextText(imgScaleStartEdit));
			s.dEndScale = JNIOCommon.atoi(UiHelper.getEditTextText(imgScaleEndEdit));

			startAlpha = UiHelper.getEditTextText(imgAlphaStartEdit);
			endAlpha = UiHelper.getEditTextText(imgAlphaEndEdit);

			if (JNIOCommon.atoi(startAlpha) < 0 || JNIOCommon.atoi(startAlpha) > 100 ||
					 JNIOCommon.atoi(endAlpha) < 0 || JNIOCommon.atoi(endAlpha) > 100) {
				DialogUtil.showAlert(this, null, LangUtil.translate("透明度变化(百分比)设置需在0-100之间"));
				return;
			}

			s.nStartAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(startAlpha), true);
			s.nEndAlpha = JNIOCommon.AlphaValueRevert(JNIOCommon.atoi(endAlpha), true);

			s.bAlignType = alignIndex2 + 1;
			if (s.bAlignType == 10) {
				s.bAlignXPercent = JNIOCommon.atoi(UiHelper.getEditTextText(eleventhValue));
				s.bAlignYPercent = JNIOCommon.atoi(UiHelper.getEditTextText(imgAlignYPercentEdit));
			}
			s.iPopupX = JNIOCommon.atoi(UiHelper.getEditTextText(imgPopupXEdit));
			s.iPopupY = JNIOCommon.atoi(UiHelper.getEditTextText(imgPopupYEdit));

			// The line flag is stored only for images tied to a mark on layer type 1, and the line
			// colour only when that flag is on.
			if (s.bIdType == 1 && s.iLayerType == 1) {
				s.bLine = imgLineCheck.isChecked() ? 1 : 0;
				if (s.bLine == 1) {
					s.dwLineClr = DataUtils.withAlpha(colorSlot5, false);
				}
			}
			// This check runs after everything else is parsed, so a missing attachment is reported
			// last.
			if (s.idAtta == 0) {
				DialogUtil.showMessage(this, LangUtil.translate("请设置附件"));
				return;
			}

			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP) {
			// The two lookups must not both be 0. For example, map type 0 with 3D mode 2 passes.
			VcMscSwitchMap s = new VcMscSwitchMap();
			s.iStartMsec = tmpMsec;
			s.iMapType = mapModeIds[mapTypeIndex];
			s.i3dMode = dimModeList[dimModeIndex];
			if (s.iMapType == 0 && s.i3dMode == 0) {
				DialogUtil.showAlert(this, null, LangUtil.translate("请至少设置一种切换类型"));
				return;
			}
			s.bStatus = statusCheck.isChecked() ? 1 : 0;
			s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
			dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ) {
			VcMscHideObj s = new VcMscHideObj();
			s.iStartMsec = tmpMsec;
			// Each list counts only with a positive count and a non-null array. iHide is 0 only
			// when hideObjVisible equals 1; any other value stores 1.
			if ((hideObjCount > 0 && hideObjIdList != null) || (hideObjSrvIdList != null && hideObjSrvCount > 0)) {
				s.pdwList = hideObjIdList;
				s.nList = hideObjCount;
				s.pdwListSrv = hideObjSrvIdList;
				s.nListSrv = hideObjSrvCount;
				s.iHide = (hideObjVisible != 1 ? 1 : 0);
				s.bStatus = statusCheck.isChecked() ? 1 : 0;
				s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
				dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
			} else {
				DialogUtil.showMessage(this, LangUtil.translate("至少需要设置1个要操作的对象"));
				return;
			}
		} else if (iDstCmd == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
			VcMsc3dLoopRotate s = new VcMsc3dLoopRotate();
			s.iStartMsec = tmpMsec;
			// Either a local or a server mark id satisfies this check. The run time and speed are
			// stored without any range check here.
			if (rotateMarkId != 0 || rotateMarkSrvId != 0) {
				s.iRunMsec = JNIOCommon.hatoll(UiHelper.getEditTextText(runMsecEdit));
				s.bDirection = aroundIndex;
				s.iSpeed = JNIOCommon.hatoll(UiHelper.getEditTextText(rotateSpeedEdit));
				s.idMark = rotateMarkId;
				s.bStatus = statusCheck.isChecked() ? 1 : 0;
				s.pstrComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit2));
				dstCmdId = JNIOCommon.GetDstCmd(iDstCmd, s);
			} else {
				DialogUtil.showMessage(this, LangUtil.translate("请设置环绕中心点"));
				return;
			}
		} else {
			// An unhandled command type leaves without a dialog, a database write or a result.
			return;
		}

		// These fields are reached only after one branch has built a command, so they always
		// describe a command that passed its checks.
		cmdSaved = true;
		savedCmdType = iDstCmd;

		// The command is saved to the database before the result is set. The same handle goes to
		// both the database save and the result.
		JNIOMapSrv.DbSaveMapScriptCmd(iDstCmd, dstCmdId);

		// The result carries the handle under "lpDstCmd" and the type under "iDstCmd".
		// finishOkWithExtras then sets the result with these extras and ends the activity.
		Bundle result = new Bundle();
		result.putLong("lpDstCmd", dstCmdId);
		result.putInt("iDstCmd", savedCmdType);
		UiHelper.finishOkWithExtras(this, result);
	}
}
