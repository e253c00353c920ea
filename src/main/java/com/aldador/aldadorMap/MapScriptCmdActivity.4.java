/*
 * Builds the editor screen for one map script command, where most controls are shown or hidden
 * according to the selected command type. Each selectable option is held as an int index beside a
 * String array of display names, and that index drives both which rows are visible and the label
 * on the matching button. updateCmdView reads cmdType, several mode and position indices,
 * simpleMode and a few checkbox states, then sets the visibility of every row, tip and icon. It
 * then refreshes every button caption from its names array and ends by calling
 * updateCmdDetailView. Any change to those fields only shows on screen after updateCmdView runs
 * again.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.aldador.aldadorLib.LangUtil;

/**
 * Acts as its own click and checked-change listener and as a CmdCallback, so the event handlers
 * and this view-refresh logic share the same view and index fields.
 */
public class MapScriptCmdActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		CmdCallback {
	/**
	 * The LinearLayout, Button, TextView, ImageView and CheckBox fields below are the screen's
	 * controls; updateCmdView toggles each row by its own condition, so adding a row means adding
	 * a matching setVisibility line there.
	 */
	LinearLayout mvLlDetailRow6;
	LinearLayout timeTextRow7;
	LinearLayout imageRow3;
	Button rangeStartButton;
	LinearLayout mvLlDetailRow1;
	LinearLayout timeTextRow8;
	LinearLayout imageCustomPosRow;
	Button modeButton;
	LinearLayout mvLlDetailRow2;
	LinearLayout timeTextOtherRow1;
	LinearLayout videoRow8;
	Button actionButton;
	LinearLayout mvLlDetailRow4;
	LinearLayout timeTextOtherRow2;
	LinearLayout videoCustomPosRow;
	LinearLayout videoDetailRow2;
	LinearLayout timeTextRow9;
	LinearLayout videoRow2;
	LinearLayout videoDetailRow1;
	LinearLayout timeTextRow10;
	LinearLayout videoRow5;
	Button trackLoopButton;
	LinearLayout videoDetailRow3;
	LinearLayout timeTextRow11;
	LinearLayout videoRow6;
	Button trackPlayModeButton;
	LinearLayout videoMainRow;
	LinearLayout timeTextCustomPosRow;
	LinearLayout videoRow7;
	Button effectButton;
	LinearLayout audioRow3;
	LinearLayout timeTextRow12;
	Button levelButton1;
	LinearLayout trackRow1;
	LinearLayout timeTextType1Row1;
	Button levelButton2;
	LinearLayout trackRow2;
	LinearLayout timeTextType1Row2;
	Button trackFollowSubButton;
	LinearLayout trackPlayRow;
	LinearLayout audioRow1;
	Button styleButton;
	LinearLayout trackLoopOneRow;
	LinearLayout audioRow2;
	RelativeLayout imageOptionLayout;
	Button trackFollowButton;
	LinearLayout trackRow3;
	LinearLayout videoRow3;
	TextView trackStartTimeLabel;
	Button startTimeButton;
	LinearLayout trackRow4;
	LinearLayout videoRow4;
	TextView trackEndTimeLabel;
	Button endTimeButton;
	LinearLayout trackRow5;
	LinearLayout videoRow1;
	Button kindButton;
	EditText trackParamEdit;
	LinearLayout trackRow6;
	LinearLayout switchMapRow1;
	Button trackEditModeButton;
	LinearLayout trackRow7;
	LinearLayout switchMapRow2;
	Button textPopPositionButton1;
	LinearLayout trackRow8;
	LinearLayout textPopRow9;
	Button textPopPositionButton2;
	LinearLayout trackLoopTwoRow1;
	LinearLayout textPopRow10;
	LinearLayout trackLoopTwoRow2;
	LinearLayout textPopCustomPosRow1;
	LinearLayout trackOptionRow1;
	LinearLayout textPopCustomPosRow2;
	LinearLayout trackOptionRow3;
	LinearLayout textPopRow4;
	LinearLayout trackOptionRow2;
	LinearLayout textPopRow5;
	LinearLayout trackOptionRow4;
	LinearLayout textPopRow6;
	CheckBox trackOptionCheck;
	Button timeTextPositionButton;
	LinearLayout trackOptionRow5;
	LinearLayout mapAnimCustomRow;
	Button scaleButton;
	LinearLayout trackFollowRow1;
	LinearLayout mapAnimRow1;
	Button alignButton;
	LinearLayout trackFollowRow2;
	LinearLayout mapAnimRow2;
	Button orderButton;
	LinearLayout trackFollowRow3;
	LinearLayout mapAnimRow3;
	Button layerButton;
	LinearLayout textPopRow7;
	ImageView objectPickImage;
	LinearLayout textPopRow8;
	LinearLayout textPopRow11;
	ImageView objectLocateImage;
	LinearLayout trackFollowSubUncheckedRow;
	LinearLayout textPopRow12;
	LinearLayout trackFollowSubRow1;
	LinearLayout textPopRow13;
	LinearLayout trackFollowSubRow2;
	LinearLayout textPopRow14;
	EditText valueEdit;
	LinearLayout mvLlMainRow;
	LinearLayout trackFollowSubRow3;
	LinearLayout textPopRow15;
	CheckBox trackFollowCheck;
	LinearLayout trackFollowSubRow4;
	LinearLayout textPopRow16;
	CheckBox imageOptionCheck;
	LinearLayout hideObjRow;
	LinearLayout trackFollowSubRow5;
	LinearLayout mapAnimRow4;
	LinearLayout loopRotateRow1;
	LinearLayout trackFollowSubRow6;
	LinearLayout mapAnimRow5;
	LinearLayout loopRotateRow2;
	LinearLayout trackFollowSubRow7;
	LinearLayout emptyOrLoopRow;
	LinearLayout objectNameRow;
	LinearLayout trackFollowSubType2Row;
	LinearLayout mvLlExtraRow;
	LinearLayout textPopDetailRow1;
	LinearLayout trackFollowCheckedRow;
	TextView objectNameLabel;
	Button typeButton;
	TextView mvLlTip;
	LinearLayout textPopDetailRow2;
	LinearLayout trackFollowType2Row;
	LinearLayout paramRow;
	TextView videoAttachNameLabel;
	TextView trackTip;
	LinearLayout mvLlDetailRow3;
	LinearLayout trackFollowRow4;
	LinearLayout imageModeRow1;
	Button textPopModeButton;
	TextView textPopTip;
	LinearLayout textPopDetailRow3;
	LinearLayout imageRow6;
	Button textPopMode2Button;
	TextView mapAnimTip;
	LinearLayout textPopRow1;
	LinearLayout imageModeRow3;
	LinearLayout imageRow1;
	Button videoModeButton;
	TextView map2AnimTip;
	LinearLayout textPopRow2;
	LinearLayout timeTextRow1;
	LinearLayout imageRow4;
	Button imageModeButton;
	TextView mediaTip;
	/**
	 * Unlike the other name arrays, this one is not final; updateCmdView indexes it with
	 * scaleIndex, so any array assigned here must be long enough for that index.
	 */
	String[] scaleNames;
	LinearLayout textPopRow3;
	LinearLayout timeTextRow2;
	LinearLayout imageRow5;
	Button imagePositionButton;
	TextView videoTip;
	LinearLayout mvLlDetailRow5;
	LinearLayout timeTextRow3;
	LinearLayout imageRow7;
	Button videoPositionButton;
	TextView hideObjTip;
	LinearLayout textPopExtraRow;
	LinearLayout timeTextRow4;
	LinearLayout imageRow8;
	Button mapAnimStartButton;
	TextView loopRotateTip;
	LinearLayout mvLlDetailRow8;
	LinearLayout timeTextRow5;
	LinearLayout imageModeRow2;
	Button mapAnimEndButton;
	LinearLayout mvLlDetailRow7;
	LinearLayout timeTextRow6;
	LinearLayout imageRow2;
	Button rangeEndButton;
	/**
	 * Start and end times are kept as ints and only turned into text by TimeUtil.formatTime in
	 * updateCmdView, with the same pattern for both.
	 */
	int startTime;
	int endTime;
	/**
	 * Compared against the JNIODef.MAP_SCRIPT_CMD_* constants on nearly every visibility line, so
	 * it decides which group of rows the screen shows.
	 */
	int cmdType;
	final String[] typeNames;
	/**
	 * Used only to pick the type button caption; nothing here derives it from cmdType or the
	 * reverse, so changing one leaves the other as it was.
	 */
	int typeIndex;
	final String[] modeNames;
	int modeIndex;
	final String[] actionNames;
	int actionIndex;
	final String[] mapAnimStartNames;
	int mapAnimStartType;
	final String[] mapAnimEndNames;
	int mapAnimEndType;
	final String[] imageModeNames;
	int imageMode;
	final String[] videoModeNames;
	int videoMode;
	final String[] textPopModeNames;
	int textPopMode;
	/**
	 * Shares textPopModeNames with textPopMode, so both indices must stay within that one array's
	 * length.
	 */
	int textPopMode2;
	final String[] rangeNames;
	/**
	 * rangeStartIndex and rangeEndIndex both index rangeNames.
	 */
	int rangeStartIndex;
	int rangeEndIndex;
	final String[] trackLoopNames;
	int trackLoopType;
	final String[] trackPlayModeNames;
	int trackPlayMode;
	final String[] effectNames;
	int effectIndex;
	final String[] levelNames;
	/**
	 * levelIndex1 and levelIndex2 both index levelNames, one for each level button.
	 */
	int levelIndex1;
	int levelIndex2;
	final String[] trackFollowNames;
	int trackFollowType;
	/**
	 * Indexed by trackFollowSubType when the sub-follow button caption is set.
	 */
	final String[] trackFollowSubNames;

	// Shows the rows that belong to the current command type and refreshes the option texts.
	public void updateCmdView() {
		// The locals copy fields before a comparison and do not change the result; type ==
		// mvLlType is the same test as cmdType == MAP_SCRIPT_CMD_MV_LL used elsewhere.
		LinearLayout mainRow = mvLlMainRow;
		int type = this.cmdType;
		int mvLlType = JNIODef.MAP_SCRIPT_CMD_MV_LL;
		// 8 matches View.GONE and 0 matches View.VISIBLE, the two values passed to setVisibility
		// throughout this method; this local is only used for the locate icon further down.
		int gone = 8;
		ViewUtil.setVisibility(mainRow, type == mvLlType ? 0 : 8);
		// The extra row follows the same condition as the main row, so both appear or vanish
		// together.
		ViewUtil.setVisibility(mvLlExtraRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL ? 0 : 8);
		ViewUtil.setVisibility(hideObjRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ ? 0 : 8);
		ViewUtil.setVisibility(loopRotateRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 0 : 8);
		ViewUtil.setVisibility(loopRotateRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 0 : 8);
		LinearLayout nameRow = this.objectNameRow;
		int typeForNameRow = this.cmdType;
		// The name row is shown for every type except EMPTY, TIME_TEXT and SWITCH_MAP; the next
		// block may still hide it.
		ViewUtil.setVisibility(nameRow, typeForNameRow != JNIODef.MAP_SCRIPT_CMD_EMPTY && typeForNameRow != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT
				&& typeForNameRow != JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP ? 0 : 8);
		int typeForHide = this.cmdType;
		if (typeForHide == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && imageMode == 1
				|| typeForHide == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && textPopMode == 1
				|| typeForHide == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && videoMode == 1) {
			ViewUtil.setVisibility(this.objectNameRow, 8);
		}
		// Each tip is shown only for its own command type, with its condition written as "not this
		// type, then hide".
		ViewUtil.setVisibility(mvLlTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MV_LL ? 8 : 0);
		ViewUtil.setVisibility(trackTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(textPopTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(mapAnimTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(map2AnimTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE ? 8 : 0);
		TextView mediaTipView = this.mediaTip;
		int typeForMedia = this.cmdType;
		// One tip serves two types, so it is visible for both audio and image commands.
		ViewUtil.setVisibility(mediaTipView, typeForMedia != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO && typeForMedia != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(videoTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(hideObjTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ ? 8 : 0);
		ViewUtil.setVisibility(loopRotateTip, this.cmdType != JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 8 : 0);
		// The MV_LL detail rows need the MV_LL type and simpleMode to be false; in simple mode
		// only the main and extra rows remain.
		ViewUtil.setVisibility(mvLlDetailRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		// The video detail rows need three things at once: the video type, a videoMode other than
		// 1, and simpleMode false. With videoMode 1, only videoMainRow and the video rows below
		// stay visible.
		ViewUtil.setVisibility(videoDetailRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && videoMode != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(videoDetailRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && videoMode != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(videoDetailRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && videoMode != 1 && !simpleMode ? 0 : 8);
		// The main video row ignores videoMode and simpleMode and follows only the type.
		ViewUtil.setVisibility(videoMainRow, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(textPopRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		// These mirror the video detail rows, using textPopMode in place of videoMode.
		ViewUtil.setVisibility(textPopDetailRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && textPopMode != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(textPopDetailRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && textPopMode != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(textPopDetailRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && textPopMode != 1 && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow5, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow6, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(this.mvLlDetailRow7, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(mvLlDetailRow8, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL && !simpleMode ? 0 : 8);
		// The extra text-pop row depends on simpleMode but not on textPopMode, unlike the three
		// detail rows above.
		ViewUtil.setVisibility(textPopExtraRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && !simpleMode ? 0 : 8);
		ViewUtil.setVisibility(trackRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		if (this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
			// The edit field is enabled unless trackEditMode equals 6; for other command types
			// this line is skipped and the field keeps its previous enabled state.
			ViewUtil.setEnabled(trackParamEdit, trackEditMode != 6);
		}
		// Flags that hide track rows depending on the play mode and the loop type
		int hideLoopOneRow;
		int hideLoopTwoRows;
		int isSchedule;
		// Example: trackPlayMode 0 and trackLoopType 1 give hideLoopOneRow 0, hideLoopTwoRows 1
		// and isSchedule 0, so trackPlayRow and trackLoopOneRow show and the two-row pair hides.
		// With trackLoopType 2 the pair shows and the single row hides. Any other loop type hides
		// all three.
		if (trackPlayMode != 2) {
			int loopType = trackLoopType;
			hideLoopOneRow = loopType != 1 ? 1 : 0;
			if (loopType != 2) {
				hideLoopTwoRows = 1;
			} else {
				hideLoopTwoRows = 0;
			}
			isSchedule = 0;
		} else {
			// With trackPlayMode 2, trackLoopType is ignored: the single loop row and trackPlayRow
			// hide, and the two-row pair always shows.
			hideLoopOneRow = 1;
			isSchedule = 1;
			hideLoopTwoRows = 0;
		}
		ViewUtil.setVisibility(trackPlayRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && isSchedule == 0 ? 0 : 8);
		ViewUtil.setVisibility(trackLoopOneRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && hideLoopOneRow == 0 ? 0 : 8);
		ViewUtil.setVisibility(trackLoopTwoRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && hideLoopTwoRows == 0 ? 0 : 8);
		ViewUtil.setVisibility(trackLoopTwoRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && hideLoopTwoRows == 0 ? 0 : 8);
		// The five option rows read the checkbox state at the moment this runs, so they only
		// follow a change of the box once this method is called again.
		ViewUtil.setVisibility(trackOptionRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackOptionCheck.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackOptionCheck.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackOptionCheck.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackOptionCheck.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(trackOptionRow5, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackOptionCheck.isChecked() ? 0 : 8);
		// The follow rows require trackFollowType to be non-zero; when it is 0, every follow and
		// sub-follow row in the block below is hidden as well, since each condition repeats that
		// test.
		ViewUtil.setVisibility(trackFollowRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 ? 0 : 8);
		// Shown only when the follow type and sub type are both non-zero and trackFollowCheck is
		// unchecked; trackFollowCheckedRow below needs the opposite check state, so at most one of
		// the two appears.
		ViewUtil.setVisibility(trackFollowSubUncheckedRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 && !trackFollowCheck.isChecked() ? 0 : 8);
		// Requires trackFollowSubType to be exactly 2, while the seven sub rows below accept any
		// non-zero sub type.
		ViewUtil.setVisibility(trackFollowSubType2Row, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType == 2 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow5, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow6, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowSubRow7, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowSubType != 0 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowCheckedRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 && trackFollowCheck.isChecked() ? 0 : 8);
		// This row tests trackFollowType == 2 directly, which already implies the non-zero
		// condition the other follow rows use.
		ViewUtil.setVisibility(trackFollowType2Row, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType == 2 ? 0 : 8);
		ViewUtil.setVisibility(trackFollowRow4, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY && trackFollowType != 0 ? 0 : 8);
		// Track rows 3 to 8 follow the command type alone, like rows 1 and 2.
		ViewUtil.setVisibility(trackRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		ViewUtil.setVisibility(trackRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY ? 8 : 0);
		// The custom row appears when either end of the map animation uses type 4. For example,
		// start 4 with end 0 shows it, and start 0 with end 0 hides it.
		ViewUtil.setVisibility(mapAnimCustomRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE && (mapAnimStartType == 4 || mapAnimEndType == 4) ? 0 : 8);
		ViewUtil.setVisibility(mapAnimRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(mapAnimRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(mapAnimRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(textPopRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow9, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow10, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		// Each custom-position row is shown only when its own position index equals 9, so the two
		// text-pop position buttons control their custom rows independently.
		ViewUtil.setVisibility(textPopCustomPosRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && textPopPosition1 == 9 ? 0 : 8);
		ViewUtil.setVisibility(textPopCustomPosRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && textPopPosition2 == 9 ? 0 : 8);
		// The image custom-position row follows the same index-9 rule, using imagePosition.
		ViewUtil.setVisibility(imageCustomPosRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && imagePosition == 9 ? 0 : 8);
		ViewUtil.setVisibility(textPopRow11, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow12, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow13, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(this.textPopRow14, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(this.textPopRow15, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(textPopRow16, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		// The "other" rows need timeTextType other than 1, and the type-1 rows further down need
		// it to be exactly 1, so a time-text command always shows exactly one of the two pairs.
		ViewUtil.setVisibility(timeTextOtherRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType != 1 ? 0 : 8);
		ViewUtil.setVisibility(timeTextOtherRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType != 1 ? 0 : 8);
		ViewUtil.setVisibility(timeTextRow9, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow10, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextRow11, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		// The time-text custom-position row uses the same index-9 rule as the other position
		// buttons.
		ViewUtil.setVisibility(timeTextCustomPosRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextPosition == 9 ? 0 : 8);
		ViewUtil.setVisibility(timeTextRow12, this.cmdType != JNIODef.MAP_SCRIPT_CMD_TIME_TEXT ? 8 : 0);
		ViewUtil.setVisibility(timeTextType1Row1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType == 1 ? 0 : 8);
		ViewUtil.setVisibility(timeTextType1Row2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT && timeTextType == 1 ? 0 : 8);
		ViewUtil.setVisibility(mapAnimRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		ViewUtil.setVisibility(mapAnimRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE ? 8 : 0);
		// The three image mode rows hide when imageMode is 0; the plain image rows follow the type
		// alone.
		ViewUtil.setVisibility(imageModeRow1, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && imageMode != 0 ? 0 : 8);
		ViewUtil.setVisibility(imageRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageModeRow2, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && imageMode != 0 ? 0 : 8);
		ViewUtil.setVisibility(this.imageRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG ? 8 : 0);
		ViewUtil.setVisibility(imageModeRow3, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && imageMode != 0 ? 0 : 8);
		// Like the track options, this layout depends on a checkbox read at call time.
		ViewUtil.setVisibility(imageOptionLayout, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG && imageOptionCheck.isChecked() ? 0 : 8);
		ViewUtil.setVisibility(audioRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? 8 : 0);
		ViewUtil.setVisibility(audioRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? 8 : 0);
		ViewUtil.setVisibility(audioRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? 8 : 0);
		ViewUtil.setVisibility(videoRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow3, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow4, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow5, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow6, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow7, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ViewUtil.setVisibility(videoRow8, this.cmdType != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		// The video custom-position row uses the same index-9 rule, with videoPosition.
		ViewUtil.setVisibility(videoCustomPosRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO && videoPosition == 9 ? 0 : 8);
		LinearLayout emptyRow = this.emptyOrLoopRow;
		int typeForEmptyRow = this.cmdType;
		// Shown for EMPTY and 3D_LOOP_ROTATE only, whereas paramRow on the next line is hidden for
		// EMPTY only.
		ViewUtil.setVisibility(emptyRow, typeForEmptyRow != JNIODef.MAP_SCRIPT_CMD_EMPTY && typeForEmptyRow != JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE ? 8 : 0);
		ViewUtil.setVisibility(paramRow, this.cmdType == JNIODef.MAP_SCRIPT_CMD_EMPTY ? 8 : 0);
		ViewUtil.setVisibility(switchMapRow1, this.cmdType != JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP ? 8 : 0);
		ViewUtil.setVisibility(switchMapRow2, this.cmdType != JNIODef.MAP_SCRIPT_CMD_SWITCH_MAP ? 8 : 0);
		ImageView pickImage = this.objectPickImage;
		int typeForPickImage = this.cmdType;
		// The pick icon and the locate icon below use the same three types; one test is written as
		// a negated AND and the other as an OR, so both give the same result.
		ViewUtil.setVisibility(pickImage, typeForPickImage != JNIODef.MAP_SCRIPT_CMD_MV_LL && typeForPickImage != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP
				&& typeForPickImage != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 8 : 0);
		ImageView locateImage = this.objectLocateImage;
		int typeForLocateImage = this.cmdType;
		ViewUtil.setVisibility(locateImage, typeForLocateImage == JNIODef.MAP_SCRIPT_CMD_MV_LL || typeForLocateImage == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP
				|| typeForLocateImage == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO ? 0 : gone);
		// Chooses the name label per type through nested branches: MV_LL and MAP_ANIMATE share one
		// key, TEXT_ANIMATE_POP and ATTA_VIDEO share another, and ATTA_AUDIO and ATTA_IMG share a
		// third. Any type matched by no branch leaves the label text as it was. Each key goes
		// through LangUtil.translate before display.
		int typeForLabel = this.cmdType;
		if (typeForLabel != JNIODef.MAP_SCRIPT_CMD_MV_LL && typeForLabel != JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
			if (typeForLabel == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
				ViewUtil.setText(objectNameLabel, LangUtil.translate("\u8f68\u8ff9\u540d\u79f0"));
			} else if (typeForLabel != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && typeForLabel != JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
				if (typeForLabel != JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO && typeForLabel != JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
					if (typeForLabel == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
						ViewUtil.setText(objectNameLabel, LangUtil.translate("\u5b50\u52a8\u753b\u540d\u79f0"));
					} else if (typeForLabel == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
						ViewUtil.setText(objectNameLabel, LangUtil.translate("\u73af\u7ed5\u4e2d\u5fc3\u70b9"));
					}
				} else {
					ViewUtil.setText(objectNameLabel, LangUtil.translate("\u9644\u4ef6\u540d\u79f0"));
				}
			} else {
				ViewUtil.setText(objectNameLabel, LangUtil.translate("\u6807\u7b7e\u540d\u79f0"));
			}
		} else {
			ViewUtil.setText(objectNameLabel, LangUtil.translate("\u5bf9\u8c61\u540d\u79f0"));
		}
		// The video command also gets a separate attachment-name label, using the same key as the
		// audio and image branch above.
		if (this.cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
			ViewUtil.setText(videoAttachNameLabel, LangUtil.translate("\u9644\u4ef6\u540d\u79f0"));
		}
		if (this.cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
			// Uses the same trackPlayMode == 2 test that set isSchedule, so the time labels switch
			// together with the loop-row layout.
			if (trackPlayMode == 2) {
				ViewUtil.setText(trackStartTimeLabel, LangUtil.translate("\u8f68\u8ff9\u8c03\u5ea6\u8d77\u59cb\u65f6\u95f4"));
				ViewUtil.setText(trackEndTimeLabel, LangUtil.translate("\u8f68\u8ff9\u8c03\u5ea6\u7ed3\u675f\u65f6\u95f4"));
			} else {
				ViewUtil.setText(trackStartTimeLabel, LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u8d77\u59cb\u65f6\u95f4"));
				ViewUtil.setText(trackEndTimeLabel, LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u7ed3\u675f\u65f6\u95f4"));
			}
		}
		// Every caption is looked up by index in its names array, and an index at or past the
		// array length throws ArrayIndexOutOfBoundsException here. Each index must therefore be
		// kept in range before this runs, including indices that belong to command types not
		// currently shown.
		ViewUtil.setText(typeButton, this.typeNames[typeIndex]);
		ViewUtil.setText(modeButton, modeNames[modeIndex]);
		ViewUtil.setText(actionButton, actionNames[actionIndex]);
		ViewUtil.setText(rangeStartButton, rangeNames[rangeStartIndex]);
		ViewUtil.setText(this.rangeEndButton, rangeNames[rangeEndIndex]);
		ViewUtil.setText(textPopModeButton, textPopModeNames[textPopMode]);
		ViewUtil.setText(textPopMode2Button, textPopModeNames[textPopMode2]);
		ViewUtil.setText(videoModeButton, videoModeNames[videoMode]);
		ViewUtil.setText(imageModeButton, imageModeNames[imageMode]);
		// positionNames is shared by five buttons, each with its own index, so that array must
		// cover the largest index any of them can hold, including 9.
		ViewUtil.setText(imagePositionButton, positionNames[imagePosition]);
		ViewUtil.setText(videoPositionButton, positionNames[videoPosition]);
		ViewUtil.setText(timeTextPositionButton, positionNames[timeTextPosition]);
		ViewUtil.setText(trackLoopButton, trackLoopNames[trackLoopType]);
		ViewUtil.setText(trackPlayModeButton, trackPlayModeNames[trackPlayMode]);
		ViewUtil.setText(effectButton, effectNames[effectIndex]);
		ViewUtil.setText(levelButton1, levelNames[levelIndex1]);
		ViewUtil.setText(levelButton2, levelNames[levelIndex2]);
		ViewUtil.setText(trackFollowButton, trackFollowNames[trackFollowType]);
		ViewUtil.setText(trackFollowSubButton, trackFollowSubNames[trackFollowSubType]);
		ViewUtil.setText(styleButton, this.styleNames[styleIndex]);
		ViewUtil.setText(kindButton, kindNames[kindIndex]);
		ViewUtil.setText(trackEditModeButton, trackEditModeNames[trackEditMode]);
		ViewUtil.setText(textPopPositionButton1, positionNames[textPopPosition1]);
		ViewUtil.setText(textPopPositionButton2, positionNames[textPopPosition2]);
		ViewUtil.setText(scaleButton, scaleNames[scaleIndex]);
		ViewUtil.setText(alignButton, alignNames[this.alignIndex]);
		ViewUtil.setText(orderButton, orderNames[orderIndex]);
		ViewUtil.setText(layerButton, layerNames[layerIndex]);
		// Both times use the same pattern string, so the two buttons always show the same format.
		ViewUtil.setText(startTimeButton, TimeUtil.formatTime(startTime, "yyyy-mm-dd hh:mi:ss"));
		ViewUtil.setText(endTimeButton, TimeUtil.formatTime(endTime, "yyyy-mm-dd hh:mi:ss"));
		ViewUtil.setText(mapAnimStartButton, mapAnimStartNames[mapAnimStartType]);
		ViewUtil.setText(mapAnimEndButton, mapAnimEndNames[mapAnimEndType]);
		// Runs last, after all rows and captions above have been updated.
		updateCmdDetailView();
	}
}
