/*
 * Backs the screen for editing one map script animation command. loadExtras copies the launching
 * intent's extras into plain fields: a script handle, a float array, the command id, an object id,
 * a flag and a millisecond value. initTexts fills every label, check box, button and the
 * multiplier edit box with strings looked up through LangUtil.get. indexOfCmdId turns a command id
 * into a position within cmdCodes. These fields are shared state, so the view fields must point at
 * inflated views before initTexts runs, and cmdCodes must be assigned before indexOfCmdId is
 * called.
 */
package com.aldador.aldadorMap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.aldador.aldadorLib.LangUtil;

/**
 * Declared as click listener, check-change listener and ResultCallback, so one instance can be
 * handed to its buttons, check boxes and result sources. Most fields are view references whose
 * only use here is to receive captions from initTexts.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback
{
	/**
	 * The view fields below are package-private with no initializer, so each stays null until
	 * assigned. Several share a caption and differ only by a numeric suffix.
	 */
	TextView viewDistanceLabel;
	TextView startOffsetLabel;
	TextView azimuthLabel;
	TextView endOffsetLabel;
	TextView tiltLabel;
	TextView fontColorLabel;
	TextView levelLabel;
	TextView bgColorLabel;
	Button dubButton;
	TextView animDurationLabel4;
	TextView startAlignLabel;
	Button timeAdjustButton;
	TextView animPauseLabel4;
	TextView endAlignLabel;
	TextView trackRangeLabel;
	TextView commentLabel;
	TextView trackPlayTypeLabel;
	TextView trackPlayDistLabel;
	TextView overlayTypeLabel3;
	TextView showTrailLabel;
	TextView animDurationLabel6;
	TextView playedAlphaLabel;
	TextView voicePlayTimeLabel;
	TextView unplayedAlphaLabel;
	TextView animDurationLabel7;
	TextView animImageTypeLabel;
	TextView videoPlayTimeLabel;
	TextView scaleLabel;
	TextView alphaLabel;
	TextView showTypeLabel;
	TextView viewDistanceLabel2;
	TextView alignLabel3;
	TextView dateFormatLabel;
	TextView tiltLabel2;
	TextView offsetLabel2;
	TextView timeFormatLabel;
	TextView azimuthLabel2;
	TextView mapTypeLabel;
	TextView fontScaleLabel;
	TextView viewPosLabel;
	TextView mode3dLabel;
	/**
	 * The only EditText among these fields. Because initTexts sets its text, it starts out holding
	 * the formatted multiplier string rather than being empty.
	 */
	EditText multiplierEdit;
	TextView fontAlphaLabel2;
	TextView viewRotSensitivityLabel;
	TextView opTypeLabel;
	TextView bgAlphaLabel2;
	TextView imageStartAngleLabel;
	TextView aroundDirLabel;
	TextView bgColorLabel3;
	TextView textContentLabel2;
	TextView speedLabel;
	TextView startTimeLabel;
	TextView imageTextLabel;
	CheckBox playVoiceCheck;
	TextView endTimeLabel;
	TextView fontAlphaLabel;
	CheckBox loopPlayCheck;
	TextView animDurationLabel5;
	TextView fontColorLabel2;
	CheckBox viewFollowTrackCheck;
	TextView animPauseLabel5;
	TextView bgAlphaLabel;
	CheckBox showUnplayedDistCheck;
	TextView screenPosLabel;
	TextView textMarginLabel;
	CheckBox showPlayedDistCheck;
	TextView countdownStartLabel;
	TextView fontSizeLabel;
	TextView countdownEndLabel;
	TextView rotAngleLabel;
	TextView fontColorLabel3;
	TextView bgColorLabel2;
	TextView alignLabel2;
	CheckBox showBorderCheck;
	CheckBox showCenterLineCheck;
	/**
	 * firstRowLayout, secondRowLayout and thirdRowLayout are the only container fields, and
	 * initTexts writes no text to them.
	 */
	LinearLayout firstRowLayout;
	TextView altitudeHeightLabel;
	TextView textPosLabel;
	CheckBox showByCharCheck;
	LinearLayout secondRowLayout;
	TextView titleLabel;
	TextView animAngleLabel;
	CheckBox voiceBroadcastCheck;
	TextView okLabel;
	TextView animPeriodLabel;
	CheckBox showOnPauseCheck;
	LinearLayout thirdRowLayout;
	TextView cmdLabel;
	TextView animDurationLabel;
	CheckBox imageRotateWithTrackCheck;
	TextView cmdStartTimeLabel;
	TextView animPauseLabel;
	CheckBox showTagLineCheck;
	TextView cmdExecTimeLabel;
	TextView animPeriodLabel3;
	CheckBox notExecCheck;
	TextView jumpTimeLabel;
	TextView animDurationLabel3;
	CheckBox translateModeCheck;
	TextView textContentLabel;
	TextView animPauseLabel3;
	TextView overlayTypeLabel;
	TextView overlayTypeLabel2;
	TextView objNameLabel;
	TextView imageSourceLabel;
	TextView alignLabel;
	Button snapshotButton;
	TextView selectedItemLabel;
	TextView shapeAnimLabel;
	TextView animPeriodLabel2;
	TextView lineAnimLabel;
	TextView animDurationLabel2;
	TextView lngLabel;
	TextView animPauseLabel2;
	/**
	 * Filled from the long extra under lpCmdArgv. It stays 0 when the bundle is missing or lacks
	 * that key, because getLong without a default returns 0.
	 */
	long mapScriptId;
	TextView latLabel;
	TextView alphaChangeLabel2;
	TextView lngLabel2;
	TextView scaleChangeLabel;
	TextView latLabel2;
	TextView offsetLabel;
	TextView altitudeLabel;
	TextView tagNameLabel;
	/**
	 * Float array read from the dScriptTrackStartEnd extra. It is null when the key is absent or
	 * there are no extras, so readers must check it before indexing.
	 */
	float [] commandParams;
	TextView lngLabel3;
	TextView fontSizeChangeLabel;
	TextView latLabel3;
	TextView alphaChangeLabel;
	/**
	 * Command id of the command being edited, taken from the iCmdId extra.
	 */
	int cmdType;
	/**
	 * Command ids in display order, searched by indexOfCmdId. It must be non-null before that
	 * call, or reading its length throws NullPointerException.
	 */
	int[] cmdCodes;
	/**
	 * Comes from the bAdd extra and is false when the key is absent.
	 */
	boolean animateFlag;
	/**
	 * Int from the idObj extra, 0 when the key is absent.
	 */
	int overlapLimitId;
	/**
	 * Holds the long under lCmdStartMsec, with -1 marking that the key was missing. If no bundle
	 * exists at all it keeps the field default 0, so -1 and 0 signal two different absent cases.
	 */
	long durationMs;

	/**
	 * Reads every extra into its field in one pass and returns true even when there are no extras.
	 * The return value therefore carries no success signal, and code that uses the fields must
	 * handle their defaults instead.
	 */
	boolean loadExtras() {
		Bundle b1 = this.getIntent().getExtras();
		// Without a bundle nothing is assigned, leaving every field at its Java default rather
		// than at the per-key defaults given in the getters below.
		if (b1 != null) {
			durationMs = b1.getLong("lCmdStartMsec", -1);
			mapScriptId = b1.getLong("lpCmdArgv");
			commandParams = b1.getFloatArray("dScriptTrackStartEnd");
			// Example: an intent with extras but no iCmdId yields cmdType equal to
			// JNIODef.MAP_SCRIPT_CMD_MV_LL, while an intent with no extras leaves cmdType at 0.
			cmdType = b1.getInt("iCmdId", JNIODef.MAP_SCRIPT_CMD_MV_LL);
			overlapLimitId = b1.getInt("idObj");
			// The order of these reads does not matter, because each getter touches only its own
			// key and its own field.
			animateFlag = b1.getBoolean("bAdd", false);
		}
		return true;
	}

	// 设置界面上各控件的显示文本
	void initTexts() {
		// Every caption follows the same pattern: the escaped literal is the lookup key for
		// LangUtil.get, and the returned string is written into the view. Editing a literal
		// changes the key being looked up, not just the displayed text.
		UiUtil.setText(titleLabel, LangUtil.get("\u52a8\u753b\u6307\u4ee4"));
		UiUtil.setText(okLabel, LangUtil.get("\u786e\u5b9a"));
		UiUtil.setText(cmdLabel, LangUtil.get("\u6307\u4ee4"));
		UiUtil.setText(cmdStartTimeLabel, LangUtil.get("\u6307\u4ee4\u5f00\u59cb\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(cmdExecTimeLabel, LangUtil.get("\u6307\u4ee4\u6267\u884c\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(jumpTimeLabel, LangUtil.get("\u8df3\u8f6c\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(textContentLabel, LangUtil.get("\u6587\u672c\u5185\u5bb9"));
		UiUtil.setText(overlayTypeLabel, LangUtil.get("\u53e0\u52a0\u7c7b\u578b"));
		UiUtil.setText(overlayTypeLabel2, LangUtil.get("\u53e0\u52a0\u7c7b\u578b"));
		UiUtil.setText(overlayTypeLabel3, LangUtil.get("\u53e0\u52a0\u7c7b\u578b"));
		UiUtil.setText(objNameLabel, LangUtil.get("\u5bf9\u8c61\u540d\u79f0"));
		UiUtil.setText(shapeAnimLabel, LangUtil.get("\u56fe\u5f62\u52a8\u753b"));
		UiUtil.setText(lineAnimLabel, LangUtil.get("\u7ebf\u6761\u52a8\u753b"));
		UiUtil.setText(lngLabel, LangUtil.get("\u7ecf\u5ea6"));
		UiUtil.setText(latLabel, LangUtil.get("\u7eac\u5ea6"));
		UiUtil.setText(lngLabel2, LangUtil.get("\u7ecf\u5ea6"));
		UiUtil.setText(latLabel2, LangUtil.get("\u7eac\u5ea6"));
		UiUtil.setText(lngLabel3, LangUtil.get("\u7ecf\u5ea6"));
		UiUtil.setText(latLabel3, LangUtil.get("\u7eac\u5ea6"));
		UiUtil.setText(altitudeLabel, LangUtil.get("\u6d77\u62d4(\u7c73)"));
		UiUtil.setText(altitudeHeightLabel, LangUtil.get("\u6d77\u62d4\u9ad8\u5ea6(\u7c73)"));
		UiUtil.setText(viewDistanceLabel, LangUtil.get("\u89c6\u70b9\u8ddd\u79bb(\u7c73)"));
		UiUtil.setText(azimuthLabel2, LangUtil.get("\u65b9\u4f4d"));
		UiUtil.setText(azimuthLabel, LangUtil.get("\u65b9\u4f4d"));
		UiUtil.setText(tiltLabel, LangUtil.get("\u503e\u659c"));
		UiUtil.setText(levelLabel, LangUtil.get("\u7ea7\u522b"));
		UiUtil.setText(animAngleLabel, LangUtil.get("\u52a8\u753b\u89d2\u5ea6"));
		UiUtil.setText(animPeriodLabel, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel2, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(tagNameLabel, LangUtil.get("\u6807\u7b7e\u540d\u79f0"));
		UiUtil.setText(animDurationLabel2, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel2, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel3, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel3, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel3, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(fontSizeChangeLabel, LangUtil.get("\u5b57\u4f53\u5927\u5c0f\u53d8\u5316(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alphaChangeLabel, LangUtil.get("\u900f\u660e\u5ea6\u53d8\u5316"));
		UiUtil.setText(alphaChangeLabel2, LangUtil.get("\u900f\u660e\u5ea6\u53d8\u5316"));
		UiUtil.setText(scaleChangeLabel, LangUtil.get("\u7f29\u653e\u6bd4\u4f8b\u53d8\u5316(\u767e\u5206\u6bd4)"));
		UiUtil.setText(offsetLabel, LangUtil.get("\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(startOffsetLabel, LangUtil.get("\u8d77\u59cb\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(endOffsetLabel, LangUtil.get("\u7ed3\u675f\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(fontColorLabel, LangUtil.get("\u5b57\u4f53\u989c\u8272"));
		UiUtil.setText(bgColorLabel, LangUtil.get("\u80cc\u666f\u989c\u8272"));
		UiUtil.setText(screenPosLabel, LangUtil.get("\u5c4f\u5e55\u5750\u6807\u4f4d\u7f6e(\u50cf\u7d20)"));
		UiUtil.setText(commentLabel, LangUtil.get("\u6ce8\u91ca"));
		UiUtil.setText(viewDistanceLabel2, LangUtil.get("\u89c6\u70b9\u8ddd\u79bb(\u7c73)"));
		UiUtil.setText(tiltLabel2, LangUtil.get("\u503e\u659c"));
		UiUtil.setText(viewDistanceLabel, LangUtil.get("\u89c6\u70b9\u8ddd\u79bb(\u7c73)"));
		// From here on, check boxes are captioned through the same UiUtil.setText path as labels.
		// Only their caption is set, never their checked state.
		UiUtil.setText(showTagLineCheck, LangUtil.get("\u663e\u793a\u6307\u5411\u6807\u7b7e\u7684\u7ebf\u6bb5"));
		UiUtil.setText(notExecCheck, LangUtil.get("\u4e0d\u6267\u884c"));
		UiUtil.setText(translateModeCheck, LangUtil.get("\u5e73\u79fb\u6a21\u5f0f"));
		UiUtil.setText(showOnPauseCheck, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u663e\u793a"));
		UiUtil.setText(imageRotateWithTrackCheck, LangUtil.get("\u56fe\u7247\u968f\u8f68\u8ff9\u65cb\u8f6c"));
		UiUtil.setText(viewFollowTrackCheck, LangUtil.get("\u89c6\u89d2\u8ddf\u968f\u8f68\u8ff9\u79fb\u52a8"));
		UiUtil.setText(showUnplayedDistCheck, LangUtil.get("\u663e\u793a\u672a\u64ad\u653e\u8ddd\u79bb"));
		UiUtil.setText(showPlayedDistCheck, LangUtil.get("\u663e\u793a\u5df2\u64ad\u653e\u8ddd\u79bb"));
		UiUtil.setText(imageSourceLabel, LangUtil.get("\u56fe\u7247\u6765\u6e90"));
		UiUtil.setText(viewPosLabel, LangUtil.get("\u89c6\u70b9\u4f4d\u7f6e"));
		UiUtil.setText(viewRotSensitivityLabel, LangUtil.get("\u89c6\u70b9\u65cb\u8f6c\u7075\u654f\u5ea6"));
		UiUtil.setText(playedAlphaLabel, LangUtil.get("\u5df2\u64ad\u653e\u900f\u660e\u5ea6"));
		UiUtil.setText(showTrailLabel, LangUtil.get("\u663e\u793a\u5c3e\u8ff9\u52a8\u753b"));
		UiUtil.setText(trackRangeLabel, LangUtil.get("\u8f68\u8ff9\u8303\u56f4"));
		UiUtil.setText(showCenterLineCheck, LangUtil.get("\u663e\u793a\u6307\u5411\u4e2d\u5fc3\u7684\u7ebf\u6761"));
		UiUtil.setText(showByCharCheck, LangUtil.get("\u9010\u5b57\u663e\u793a"));
		UiUtil.setText(voiceBroadcastCheck, LangUtil.get("\u8bed\u97f3\u64ad\u62a5"));
		UiUtil.setText(trackPlayTypeLabel, LangUtil.get("\u8f68\u8ff9\u64ad\u653e\u7c7b\u578b"));
		UiUtil.setText(animImageTypeLabel, LangUtil.get("\u52a8\u753b\u56fe\u7247\u7c7b\u578b"));
		UiUtil.setText(startAlignLabel, LangUtil.get("\u8d77\u59cb\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(endAlignLabel, LangUtil.get("\u7ed3\u675f\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(showTypeLabel, LangUtil.get("\u663e\u793a\u7c7b\u578b"));
		UiUtil.setText(dateFormatLabel, LangUtil.get("\u65e5\u671f\u683c\u5f0f"));
		UiUtil.setText(timeFormatLabel, LangUtil.get("\u65f6\u95f4\u683c\u5f0f"));
		UiUtil.setText(fontScaleLabel, LangUtil.get("\u5b57\u4f53\u6bd4\u4f8b(\u767e\u5206\u6bd4)"));
		UiUtil.setText(showBorderCheck, LangUtil.get("\u663e\u793a\u8fb9\u6846"));
		UiUtil.setText(animDurationLabel4, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel5, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel3, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel2, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel4, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel5, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel3, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPauseLabel2, LangUtil.get("\u52a8\u753b\u505c\u7559\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel3, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(animPeriodLabel2, LangUtil.get("\u52a8\u753b\u5468\u671f\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(trackPlayDistLabel, LangUtil.get("\u8f68\u8ff9\u64ad\u653e\u8ddd\u79bb\u9009\u53d6(\u7c73)"));
		UiUtil.setText(screenPosLabel, LangUtil.get("\u5c4f\u5e55\u5750\u6807\u4f4d\u7f6e(\u50cf\u7d20)"));
		UiUtil.setText(imageStartAngleLabel, LangUtil.get("\u56fe\u7247\u8d77\u59cb\u89d2\u5ea6"));
		UiUtil.setText(imageTextLabel, LangUtil.get("\u56fe\u7247\u6587\u672c"));
		UiUtil.setText(fontAlphaLabel, LangUtil.get("\u5b57\u4f53\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(fontColorLabel2, LangUtil.get("\u5b57\u4f53\u989c\u8272"));
		UiUtil.setText(bgAlphaLabel, LangUtil.get("\u80cc\u666f\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(textMarginLabel, LangUtil.get("\u6587\u672c\u8fb9\u8ddd(\u50cf\u7d20)"));
		UiUtil.setText(fontSizeLabel, LangUtil.get("\u5b57\u4f53\u5927\u5c0f"));
		UiUtil.setText(rotAngleLabel, LangUtil.get("\u65cb\u8f6c\u89d2\u5ea6"));
		UiUtil.setText(bgColorLabel2, LangUtil.get("\u80cc\u666f\u989c\u8272"));
		UiUtil.setText(textPosLabel, LangUtil.get("\u6587\u672c\u4f4d\u7f6e"));
		UiUtil.setText(textContentLabel2, LangUtil.get("\u6587\u672c\u5185\u5bb9"));
		UiUtil.setText(textContentLabel, LangUtil.get("\u6587\u672c\u5185\u5bb9"));
		UiUtil.setText(unplayedAlphaLabel, LangUtil.get("\u672a\u64ad\u653e\u900f\u660e\u5ea6"));
		UiUtil.setText(alignLabel, LangUtil.get("\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(startTimeLabel, LangUtil.get("\u8d77\u59cb\u65f6\u95f4"));
		UiUtil.setText(endTimeLabel, LangUtil.get("\u7ed3\u675f\u65f6\u95f4"));
		UiUtil.setText(fontAlphaLabel2, LangUtil.get("\u5b57\u4f53\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(countdownStartLabel, LangUtil.get("\u5012\u8ba1\u65f6\u8d77\u59cb\u79d2\u6570"));
		UiUtil.setText(countdownEndLabel, LangUtil.get("\u5012\u8ba1\u65f6\u7ed3\u675f\u79d2\u6570"));
		UiUtil.setText(fontColorLabel3, LangUtil.get("\u5b57\u4f53\u989c\u8272"));
		UiUtil.setText(bgColorLabel3, LangUtil.get("\u80cc\u666f\u989c\u8272"));
		UiUtil.setText(bgAlphaLabel2, LangUtil.get("\u80cc\u666f\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alignLabel2, LangUtil.get("\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(voicePlayTimeLabel, LangUtil.get("\u8bed\u97f3\u64ad\u653e\u65f6\u95f4\u9009\u53d6(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel6, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(videoPlayTimeLabel, LangUtil.get("\u89c6\u9891\u64ad\u653e\u65f6\u95f4\u9009\u53d6(\u6beb\u79d2)"));
		UiUtil.setText(animDurationLabel7, LangUtil.get("\u52a8\u753b\u6301\u7eed\u65f6\u95f4(\u6beb\u79d2)"));
		UiUtil.setText(scaleLabel, LangUtil.get("\u7f29\u653e\u6bd4\u4f8b(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alphaLabel, LangUtil.get("\u900f\u660e\u5ea6(\u767e\u5206\u6bd4)"));
		UiUtil.setText(alignLabel3, LangUtil.get("\u5bf9\u9f50\u65b9\u5f0f"));
		UiUtil.setText(offsetLabel2, LangUtil.get("\u504f\u79fb(\u50cf\u7d20)"));
		UiUtil.setText(mapTypeLabel, LangUtil.get("\u5730\u56fe\u7c7b\u578b"));
		// The 3D/2D prefix is part of the lookup key itself, not text added after the lookup.
		UiUtil.setText(mode3dLabel, LangUtil.get("3D/2D\u6a21\u5f0f"));
		UiUtil.setText(opTypeLabel, LangUtil.get("\u64cd\u4f5c\u7c7b\u578b"));
		UiUtil.setText(aroundDirLabel, LangUtil.get("\u73af\u7ed5\u65b9\u5411"));
		UiUtil.setText(speedLabel, LangUtil.get("\u901f\u7387(\u6beb\u79d2/\u5708)"));
		UiUtil.setText(playVoiceCheck, LangUtil.get("\u64ad\u653e\u8bed\u97f3"));
		// Likewise, the leading 1 belongs to the key passed to LangUtil.get.
		UiUtil.setText(loopPlayCheck, LangUtil.get("1\u500d\u7387\u5faa\u73af\u64ad\u653e"));
		// Buttons are captioned the same way. Nothing here registers click handling for them.
		UiUtil.setText(dubButton, LangUtil.get("\u914d\u97f3"));
		UiUtil.setText(timeAdjustButton, LangUtil.get("\u65f6\u95f4\u8c03\u6574"));
		UiUtil.setText(snapshotButton, LangUtil.get("\u5f53\u524d\u89c6\u56fe\u5feb\u7167"));
		// The edit box receives a filled-in template: LangUtil.get returns the pattern containing
		// %1, and replaceArg is given "1" as the argument for that placeholder.
		UiUtil.setText(multiplierEdit, LangUtil.replaceArg(LangUtil.get("%1 \u500d\u7387"), "1"));
		// The selected-item label starts with the looked-up string wrapped by the "<%s>" format,
		// so a lookup result R shows as <R>.
		UiUtil.setText(selectedItemLabel, LangUtil.format("<%s>", LangUtil.get("\u65e0")));
	}

	// 查找指令ID在数组中的索引，找不到时返回0
	public int indexOfCmdId(int cmdId) {
		// Scans linearly from the front, so when ids repeat the first position wins.
		for (int i = 0; i < cmdCodes.length; ++i) {
			// Example: with cmdCodes {5, 9, 9}, a cmdId of 9 returns 1, not 2.
			if (cmdCodes[i] == cmdId)
				return i;
		}
		// A missing id and an id found at index 0 both return 0. With cmdCodes {5, 9, 9}, a cmdId
		// of 7 also yields 0 and selects the entry for 5, so callers cannot tell the two cases
		// apart. An empty array likewise returns 0.
		return 0;
	}
}
