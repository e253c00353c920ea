/*
 * Builds or edits one map script command on a single form. The command type chosen from cmdNames
 * maps through cmdCodes to cmdType, and cmdType decides which option rows updateFieldVisibility
 * shows. onClick is the one dispatcher for every tappable view. List options open a selection
 * dialog whose listener writes the chosen index into a field, relabels the button and often
 * re-runs updateFieldVisibility. Object, attachment, picture, trail-line and speech choices are
 * handed to other activities started for a result with request codes 100 to 105, while times are
 * checked against each other and colors go through a picker callback. Tapping cmdLabel calls
 * saveScriptCmd.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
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
import com.aldador.aldadorLib.ObjectCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Each String[] field ending in Names labels one option list, and the int field beside it holds
 * the index of the current choice; the selection dialogs in onClick open at that index and
 * overwrite it with the picked row.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener , ResultCallback {
	LinearLayout		layoutCmdType;
	LinearLayout		layoutTrackRange;
	Button			altTypeButton;
	LinearLayout		layoutTrackTime;
	Button			levelButton;
	Button			bgColorButton;
	EditText		viewAltEdit;
	LinearLayout		layoutTrackPlayType;
	Button			ssmlButton;
	Button			audioTestButton;
	LinearLayout		layoutTrackTail;
	Button			trackRangeButton;
	EditText		altEdit;
	LinearLayout		layoutLevel;
	LinearLayout		layoutTrackAlpha;
	Button			trackPlayTypeButton;
	LinearLayout		layoutBgColor;
	Button			trackTailButton;
	LinearLayout		layoutShapeAnim;
	Button			playedAlphaButton;
	Button			unplayedAlphaButton;
	Button			picTextButton;
	Button			textPosButton;
    VcSignPic signPic;
	Button animPicTypeButton; // 动画图片类型
    VcSignPic aniPic;
	Button			trackStartTimeButton;
	Button			trackEndTimeButton;
	Button			viewPosButton;
	/**
	 * colorSlot1 to colorSlot7 hold the colors shown on btnColorSlot1 to btnColorSlot7; each is
	 * the picker's starting color and is replaced only by that slot's picker callback in onClick.
	 */
	int colorSlot1;
	Button			rotateSensitivityButton;
	int colorSlot2;
	Button			startAlignButton;
	int colorSlot3;
	Button			endAlignButton;
	int colorSlot4;
	TextView		cmdTypeText;
	Button			displayTypeButton;
	EditText rotateSpeedEdit;
	int colorSlot5;
	Button			dateFormatButton;
	int colorSlot6;
	Button			timeFormatButton;
	int colorSlot7;
	LinearLayout		layoutLineAnim;
	CheckBox audioCheck;
	Button			beginTimeButton;
	Button			endTimeButton;
	CheckBox loopCheck;
	Button			timeAlignButton;
	CheckBox autoPlayCheck;
	Button			mapTypeButton;
	Button			dimModeButton;
	Button			operationButton;
	Button			aroundDirButton;
	ImageView clearObjImage;
	ImageView objSelectImage;
	TextView		attachLabel;
	TextView		animPicText;
	ImageView viewCheckImage;
	ImageButton btnColorSlot1;
	ImageView signObjImage;
	ImageButton btnColorSlot2;
	ImageView animPicImage;
	ImageButton btnColorSlot3;
	LinearLayout		layoutOverlay;
	TextView		cmdLabel;
	TextView		titleText;
	ImageView iconImage;
	ImageButton btnColorSlot4;
	LinearLayout		layoutObject;
    ImageView attachImage;
	ImageButton btnColorSlot5;
    ImageView trackLineIcon;
	ImageButton btnColorSlot6;
	ImageButton btnColorSlot7;
	LinearLayout		layoutView3D;
	LinearLayout		layoutAnimPicType;
	LinearLayout		layoutAltitude;
	EditText		popTextEdit;
	Button			cmdTypeButton;
	TextView  mvObjText;
	Button			currentViewButton;
	TextView trackObjText;
	TextView	signObjText;
	LinearLayout		layoutPicText;
	Button			overlayTypeButton;
	TextView mapAnimObjText;
	LinearLayout		layoutPicSelect;
	Button			imgOverlayTypeButton;
	TextView textPopObjText;
	LinearLayout		layoutTextPos;
	Button			videoOverlayTypeButton;
	TextView map2AnimObjText;
	Button			picSourceButton;
	TextView videoObjText;
	String[]		mapTypeNames;
	Button			textAlignButton;
	TextView        hideObjText;
	LinearLayout		layoutViewPoint;
	Button			picAlignButton;
	TextView        rotateObjText;
	LinearLayout		layoutAlign;
	Button			shapeAnimButton;
	TextView  attaObjText;
	/**
	 * While commandParams is null the command type may still be chosen through cmdTypeButton; once
	 * it is non-null that button opens nothing, so the type stays fixed.
	 */
	float[]			commandParams;
	LinearLayout		layoutTimeFormat;
	Button			lineAnimButton;
	LinearLayout		layoutMapType;
	Button			viewAltTypeButton;
	public final int entryCode;
	/**
	 * The track pickers keep trackStartTime no later than trackEndTime; a pick that would cross
	 * the other bound raises an alert and leaves the field unchanged.
	 */
	int				trackStartTime;
	int				trackEndTime;
	/**
	 * animStartTime and animEndTime follow the same start-not-after-end rule and are shown,
	 * formatted, on beginTimeButton and endTimeButton.
	 */
	int				animStartTime;
	int				animEndTime;
	int				cmdType;
	/**
	 * For hide commands these ids become MapObjSelActivity.presetSelIds when the selector opens,
	 * but only if no preset is already pending there.
	 */
	int[]			hideObjIds;
	int				editIndex;
	/**
	 * cmdCodes runs parallel to cmdNames: the row picked in the type dialog is cmdIndex, and
	 * cmdCodes[cmdIndex] becomes cmdType.
	 */
	int[]			cmdCodes;
	final String[] cmdNames;
	int cmdIndex;
	final String[] levelNames;
	int levelIndex;
	final String[] bgColorNames;
	int bgColorIndex;
	final String[] shapeAnimNames;
	int animShapeType;
	final String[] lineAnimNames;
	int animLineType;
	final String[] picSourceNames;
	int picSourceIndex;
	final String[] videoOverlayTypeNames;
	int attaVideoLayerType;
	final String[] overlayTypeNames;
	int overlayType;
	int imgLayerType; //图片叠加类型
	final String[] altTypeNames;
	/**
	 * heightIndex and viewHeightIndex both index altTypeNames; index 0 disables the matching
	 * altitude edit, altEdit or viewAltEdit.
	 */
	int heightIndex;
	int viewHeightIndex;
	final String[] trackRangeNames;
	int trackRangeIndex;
	final String[] trackPlayTypeNames;
	int trackPlayType;
	final String[] trackTailNames;
	int trackTailType;
	final String[] alphaNames;
	int playedAlpha;
	int unplayedAlpha;
    final String[] animPicTypeNames;
    int aniIdType; //动画图标类型
	final String [] picTextNames;
	int picTextIndex;
	final String [] textPosNames;
	int textPosIndex;
	final String [] sensitivityNames;
	int eyeAngleSensitivity;
	final String[] viewPosNames;
	int viewPosIndex;
	final String[] alignNames;
	int startAlign;
	int endAlign;
	int textAlign;
	int picAlign;
	int timeAlign;
	int mapTypeIndex;
	final String[] dimModeNames;
	int dimModeIndex;
	final String[] operationNames;
	int operationIndex;
	final String[] aroundNames;
	int aroundIndex;
	final String[] displayTypeNames;
	int displayType;
	final String[] dateFormatNames;
	int dateFormatIndex;
	final String [] timeFormatNames;
	int timeFormatIndex;
	/**
	 * Supplies the current trail settings that are copied into the extras for
	 * MapScriptTrackEndActivity; it must be non-null when trackLineIcon is tapped.
	 */
	VcMscTrackAnimatePlay trackAnimPlay;
	/**
	 * Each local object id is paired with a server id, and both are zeroed together, so zero in
	 * both means no object is chosen.
	 */
	int				mvObjId;
	long				mvObjSrvId;
	int				startObjId;
	long				startObjSrvId;
	int				endObjId;
	long				endObjSrvId;
	/**
	 * Toggled by viewCheckImage and forced false when the current map view is captured; its value
	 * feeds updateFieldVisibility.
	 */
	boolean			viewChecked;
	
	/**
	 * Branches compare the clicked view by identity against the fields, so every view registered
	 * with this listener must be one of them or the click does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == cmdLabel) 
		{
			// Tapping the command label is the save action; nothing else in this method saves.
			saveScriptCmd();
		} else if (v == clearObjImage) 
		{
			//清除之前选择的对象
		    if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
                mvObjId = 0;
                mvObjSrvId = 0;
                showTourObject(1, 0, 0);
            }else if(cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO)
            {
                endObjId = 0; endObjSrvId = 0; showEndPoint(0, 0, 0);
            }else {
                startObjId = 0; startObjSrvId = 0; showStartPoint(0, 0, 0);
            }
		    
		    // Clearing an object can change which rows apply, so visibility is recomputed after
		    // every clear.
		    updateFieldVisibility();
		}
		else if(v == signObjImage || v == signObjText)
		{
		    Bundle bundle = new Bundle();
		    // The object selector is set up entirely through extras; image attachment commands add
		    // one more flag on top of the object type.
		    bundle.putInt("idObjType", 7);
		    if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                bundle.putBoolean("bExtCkSignOnlyAtta", true);
            }
		    // Request code 100 is used for every MapObjSelActivity launch in this method.
		    UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 100, bundle);

		}else if (v == animPicText || v == animPicImage) 
		{
			Bundle bundle = new Bundle();
			// When aniIdType is 1 the animation picture is taken from map objects under request
			// 102; any other value picks an image attachment under request 101, the same code the
			// other attachment pickers use.
			if (aniIdType == 1) {
                bundle.putInt("idObjType", 7);
                UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 102, bundle);
            }else {
                bundle.putInt("filterType", IntConstants.FILTER_IMAGE);
                bundle.putInt("bDoSelect", 1);
                UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, 101, bundle);
            }

		}else if (v == cmdTypeButton) 
		{
			// The type list opens only while commandParams is null; with parameters present the
			// tap is ignored.
			if (commandParams == null) {
				DialogInterface.OnClickListener l = (dialog, which) -> {
					cmdIndex = which;
					UiHelper.setTextIfChanged(cmdTypeButton, cmdNames[which]);
					// cmdType comes from the parallel array, for example picking row 3 sets
					// cmdIndex to 3 and cmdType to cmdCodes[3].
					cmdType = cmdCodes[cmdIndex];
					updateFieldVisibility();
					// The attachment and end point shown for the previous type are reset so
					// nothing picked for it stays on screen after the switch.
					showAttachment(0, 0L, 0L, -1);
					showEndPoint(0, 0, 0L);
                    // Track animation play also has a picture row, so it is repainted after the
                    // switch.
                    if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                        showPicture();
                    }
					dialog.dismiss();
				};
				// Titles are passed through LangUtil.translate so they follow the app language; 17
				// is passed through as given.
				oFun.showSelectListDialog(this, cmdNames, LangUtil.translate("\u6307\u4ee4"), 17, cmdIndex, l, null);
			}
		} else if (v == levelButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				levelIndex = which;
				UiHelper.setTextIfChanged(levelButton, levelNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, levelNames, LangUtil.translate("\u7ea7\u522b"), levelIndex, l);
		} else if (v == bgColorButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				bgColorIndex = which;
				UiHelper.setTextIfChanged(bgColorButton, bgColorNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, bgColorNames, LangUtil.translate("\u80cc\u666f\u989c\u8272"), 17, bgColorIndex, l, null);
		} else if (v == shapeAnimButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				animShapeType = which;
				UiHelper.setTextIfChanged(shapeAnimButton, shapeAnimNames[which]);
				// The shape animation choice changes which rows apply, so visibility is recomputed
				// before the dialog closes.
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, shapeAnimNames, LangUtil.translate("\u56fe\u5f62\u52a8\u753b"), 17, animShapeType, l, null);
		} else if (v == lineAnimButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				animLineType = which;
				UiHelper.setTextIfChanged(lineAnimButton, lineAnimNames[which]);
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectDialog(this, lineAnimNames, LangUtil.translate("\u7ebf\u6761\u52a8\u753b"), animLineType, l);

		} else if (v == overlayTypeButton) 
		{
			// The overlay type changes which rows apply, so the listener stores the index and
			// recomputes visibility.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				overlayType = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, overlayTypeNames, LangUtil.translate("\u53e0\u52a0\u7c7b\u578b"), 17, overlayType, l, null);

		} else if (v == imgOverlayTypeButton) 
		{
			// imgLayerType reuses overlayTypeNames but is stored apart from overlayType, so the
			// two choices never overwrite each other.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				imgLayerType = which; 
		        UiHelper.setTextIfChanged(imgOverlayTypeButton, overlayTypeNames[which]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, overlayTypeNames, LangUtil.translate("\u53e0\u52a0\u7c7b\u578b"), 17, imgLayerType, l, null);

		} else if (v == videoOverlayTypeButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				attaVideoLayerType = which;
		        UiHelper.setTextIfChanged(videoOverlayTypeButton, videoOverlayTypeNames[which]);
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, videoOverlayTypeNames, LangUtil.translate("\u53e0\u52a0\u7c7b\u578b"), 17, attaVideoLayerType, l, null);

		} else if (v == picSourceButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				// The picture source decides which picture rows appear, hence the visibility
				// refresh.
				picSourceIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, picSourceNames, LangUtil.translate("\u56fe\u7247\u6765\u6e90"), 17, picSourceIndex, l, null);

		} else if (v == viewCheckImage) 
		{
			// Flipping viewChecked also swaps the check icon and recomputes visibility so
			// dependent rows follow the new state.
			viewChecked = !viewChecked;
			viewCheckImage.setImageResource(viewChecked ? ImageRes.iconChecked : ImageRes.iconUnchecked);
			updateFieldVisibility();
		} else if (v == currentViewButton) 
		{
			// Capturing the current view always leaves viewChecked off, whatever it was before.
			viewChecked = false;
			viewCheckImage.setImageResource(viewChecked ? ImageRes.iconChecked : ImageRes.iconUnchecked);
			VcMapObj3DViewDouble view;
			// In 2D the main activity's screen centre pixel is converted to longitude and latitude
			// at its current level and map type; only the view latitude, longitude and bRealLl are
			// filled in.
			if (!JNIOMapSrv.Is3DMode()) {
                VcLatLngExt coord = JNIOMapSrv.MapPixelToCoordTypeLngLat(ActivityHolder.mainActivity.getCenterPixelX(), ActivityHolder.mainActivity.getCenterPixelY(),ActivityHolder.mainActivity.getMapLevel(),ActivityHolder.mainActivity.getMapTypeId());
                view = new VcMapObj3DViewDouble();
				view.dViewLat = coord.lat;
				view.dViewLng = coord.lng;
				view.bRealLl = coord.bRealLl;
			}
      else {
				//3d
                view = JNIOm3d.GetScreenMid3DViewAccurate();
                view.bAltType = (byte) (viewHeightIndex * 2);
            }
			// The level row follows the map's current level, so levelNames must have an entry for
			// every level the main activity can report.
			levelIndex = ActivityHolder.mainActivity.getMapLevel();
			UiHelper.setTextIfChanged(levelButton, levelNames[levelIndex]);
			showView3D(view);
            // A captured view replaces any chosen move object, so a non-zero one is cleared and
            // its display reset.
            if (mvObjId != 0) {
                mvObjId = 0;
                mvObjSrvId = 0;
                showTourObject(1, 0, 0);
            }
			updateFieldVisibility();

		} else if (v == altTypeButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				heightIndex = which;// 根据用户选择的索引更新高度类型
		        UiHelper.setTextIfChanged(altTypeButton, altTypeNames[which]);
				// The altitude edit is enabled only when the chosen altitude type index is not 0.
				altEdit.setEnabled(heightIndex != 0);
				
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, altTypeNames, null, 17, heightIndex, l, null);
		} else if (v == viewAltTypeButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				viewHeightIndex = which;// 根据用户选择的索引更新高度类型
		        UiHelper.setTextIfChanged(viewAltTypeButton, altTypeNames[which]);

				viewAltEdit.setEnabled(viewHeightIndex != 0);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, altTypeNames, null, 17, viewHeightIndex, l, null);
		} else if (v == objSelectImage || v == mvObjText || v == mapAnimObjText || v == textPopObjText || v == map2AnimObjText || v == trackObjText || v == videoObjText || v == hideObjText || v == rotateObjText || v == attaObjText) {
		    // Object-picking commands go to MapObjSelActivity and attachment commands go to
		    // SignAttachMgrActivity; other command types ignore these taps.
		    if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL || cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY
		            || cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE || cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP
		            || cmdType == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE || cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO
		            || cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ || cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
		        Bundle bundle = new Bundle();
		        // Each command sets up the selector through idObjType and flags; the numbers are
		        // passed through as given.
		        if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
		            bundle.putInt("idObjType", 101);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
		            bundle.putBoolean("bSelAnyOne", true);
		            bundle.putInt("idObjType", 8);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP || cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO
		                || cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
		            bundle.putInt("idObjType", 7);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
		            bundle.putInt("idObjType", 53);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
		            bundle.putBoolean("bSelAnyOne", true);
		            bundle.putInt("idObjType", 101);
		        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ) {
		            // Earlier hide choices are preselected only when no preset is pending, so an
		            // existing preset is not overwritten.
		            if (MapObjSelActivity.presetSelIds == null && hideObjIds != null) {
		                MapObjSelActivity.presetSelIds = hideObjIds;
		            }
		            bundle.putBoolean("bCmdHideObj", true);
		            bundle.putBoolean("bSelMore", true);
		            bundle.putInt("idObjType", 101);
		        }
		        UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 100, bundle);
		    } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO || cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
		        Bundle bundle = new Bundle();
		        // Audio attachment commands filter the attachment list to audio and image
		        // attachment commands filter it to images; both use request 101.
		        bundle.putInt("filterType", cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO ? IntConstants.FILTER_AUDIO : IntConstants.FILTER_IMAGE);
		        bundle.putInt("bDoSelect", 1);
		        UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, 101, bundle);
		    }
		}
		else if (v == attachImage || v == attachLabel) 
		{
			Bundle bundle = new Bundle();
			// Video attachments are chosen in the attachment manager, filtered to video, under the
			// shared request 101.
			bundle.putInt("filterType", IntConstants.FILTER_VIDEO);
			bundle.putInt("bDoSelect", 1);
			UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, 101, bundle);
		}
		else if (v == trackLineIcon) {
		    Bundle bundle = new Bundle();
            // The current trail pixel, line distance, width, color and keep time are copied so the
            // trail editor opens with them; it answers under request 105.
            bundle.putInt("iTrackAniPixel",trackAnimPlay.iTrackAniPixel);
            bundle.putDouble("fTrackAniLineDist",trackAnimPlay.fTrackAniLineDist);
            bundle.putInt("iTrackAniLineWid",trackAnimPlay.iTrackAniLineWid);
            bundle.putInt("dwTrackAniClr",trackAnimPlay.dwTrackAniClr);
            bundle.putLong("nTrackAniKeepUs",trackAnimPlay.nTrackAniKeepUs);
        	UiHelper.startActivityForResultWithExtras(this, MapScriptTrackEndActivity.class, 105, bundle);
        } 
		else if (v == btnColorSlot1 || v == btnColorSlot2) {
            // Slots 1 and 2 share one branch; isFirst is captured by the callback so the picked
            // color goes to the slot that was tapped.
            boolean isFirst = v == btnColorSlot1;
			int initialColor = isFirst ? colorSlot1 : colorSlot2;
			ObjectCallback PickedCb = bNew -> {
				if (isFirst) {
					colorSlot1 = (int) bNew;
					setColorSlot(colorSlot1, false, btnColorSlot1);
				} else {
					colorSlot2 = (int) bNew;
					setColorSlot(colorSlot2, false, btnColorSlot2);
				}
			};
			// The picker starts from the slot color passed through withAlpha with false; the
			// callback casts the picked object to int, stores it and repaints the button through
			// setColorSlot.
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot3) {
			// Slots 3 to 7 repeat the same pattern, each with its own field and button.
			int initialColor = colorSlot3;
			ObjectCallback PickedCb = bNew -> {
				colorSlot3 = (int) bNew;
				setColorSlot(colorSlot3, false, btnColorSlot3);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}

		else if (v == btnColorSlot4) {
			int initialColor = colorSlot4;
			ObjectCallback PickedCb = bNew -> {
				colorSlot4 = (int) bNew;
				setColorSlot(colorSlot4, false, btnColorSlot4);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot5) {
			int initialColor = colorSlot5;
			ObjectCallback PickedCb = bNew -> {
				colorSlot5 = (int) bNew;
				setColorSlot(colorSlot5, false, btnColorSlot5);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot6) {
			int initialColor = colorSlot6;
			ObjectCallback PickedCb = bNew -> {
				colorSlot6 = (int) bNew;
				setColorSlot(colorSlot6, false, btnColorSlot6);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == btnColorSlot7) {
			int initialColor = colorSlot7;
			ObjectCallback PickedCb = bNew -> {
				colorSlot7 = (int) bNew;
				setColorSlot(colorSlot7, false, btnColorSlot7);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(initialColor, false), PickedCb);

		}
		else if (v == trackRangeButton) {
			DialogInterface.OnClickListener l = (dialog, which) -> {
				trackRangeIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, trackRangeNames, LangUtil.translate("\u8f68\u8ff9\u8303\u56f4"), 17, trackRangeIndex, l, null);

		}
		else if (v == trackStartTimeButton || v == trackEndTimeButton) 
		{
		    // Both track time buttons share one branch; v, captured by the callback, tells which
		    // bound is being set.
		    int initialTime = v == trackStartTimeButton ? trackStartTime : trackEndTime;
		    TimePickUtil.pickTime(this, initialTime, time -> {
		        if (v == trackStartTimeButton) {
		            // Equal times are accepted: with trackEndTime 1000, picking a start of 1200
		            // alerts and keeps the old start, while picking 1000 is stored.
		            if (time > trackEndTime) {
		                oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		                return;
		            }
		            trackStartTime = time;
		        } else {
		            if (time < trackStartTime) {
		                oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		                return;
		            }
		            trackEndTime = time;
		        }
		        // Visibility is refreshed only after an accepted pick; rejected picks return
		        // before it.
		        updateFieldVisibility();
		    }, v == trackStartTimeButton ? LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u8d77\u59cb\u65f6\u95f4")
		            : LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u7ed3\u675f\u65f6\u95f4"), false);
		}
		else if (v == beginTimeButton) 
		{
		    // The animation start time follows the same rule against animEndTime; an accepted time
		    // is shown on the button in the given format.
		    TimePickUtil.pickTime(this, animStartTime, time -> {
		        if (time > animEndTime) {
		            oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		            return;
		        }
		        animStartTime = time;
		        UiHelper.setTextIfChanged(beginTimeButton, TimeUtil.formatTime(time, "yyyy-mm-dd hh:mi:ss"));
		    }, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4"), false);
		}
		else if (v == endTimeButton) 
		{
		    // The end time is rejected when earlier than animStartTime; an accepted time is shown
		    // in the same format.
		    TimePickUtil.pickTime(this, animEndTime, time -> {
		        if (time < animStartTime) {
		            oFun.showAlert(this, null, LangUtil.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4"));
		            return;
		        }
		        animEndTime = time;
		        UiHelper.setTextIfChanged(endTimeButton, TimeUtil.formatTime(time, "yyyy-mm-dd hh:mi:ss"));
		    }, LangUtil.translate("\u7ed3\u675f\u65f6\u95f4"), false);
		}
		else if (v == trackPlayTypeButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				trackPlayType = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, trackPlayTypeNames, LangUtil.translate("\u8f68\u8ff9\u64ad\u653e\u7c7b\u578b"), 17, trackPlayType, l, null);

		}
		else if (v == trackTailButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				trackTailType = which;
				updateFieldVisibility();
				// The trail-line editor icon is disabled when trackTailType is 1 and enabled for
				// any other choice.
				trackLineIcon.setEnabled(trackTailType != 1);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, trackTailNames, LangUtil.translate("\u663e\u793a\u5c3e\u8ff9\u52a8\u753b"), 17, trackTailType, l, null);

		}
		else if (v == playedAlphaButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				playedAlpha = which;
				UiHelper.setTextIfChanged(playedAlphaButton, alphaNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, alphaNames, LangUtil.translate("\u5df2\u64ad\u653e\u900f\u660e\u5ea6"), playedAlpha, l);
		}
		else if (v == unplayedAlphaButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				unplayedAlpha = which;
				UiHelper.setTextIfChanged(unplayedAlphaButton, alphaNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, alphaNames, LangUtil.translate("\u672a\u64ad\u653e\u900f\u660e\u5ea6"), unplayedAlpha, l);
		}
        else if (v == animPicTypeButton) {
            DialogInterface.OnClickListener l = (dialog, which) -> {
                // Switching the animation picture type clears the previously chosen animation
                // attachment and repaints the picture, since the new type takes its picture from
                // another source.
                aniIdType = which;
                updateFieldVisibility();
                showAnimPicAttachment(0, 0L);
                showPicture() ;
                dialog.dismiss();
            };
            oFun.showSelectListDialog(this, animPicTypeNames, LangUtil.translate("\u52a8\u753b\u56fe\u7247\u7c7b\u578b"), 17, aniIdType, l, null);
        }
        else if (v == picTextButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				picTextIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, picTextNames, LangUtil.translate("\u56fe\u7247\u6587\u672c"), 17, picTextIndex, l, null);

		}
		else if (v == textPosButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				textPosIndex = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, textPosNames, LangUtil.translate("\u6587\u672c\u4f4d\u7f6e"), 17, textPosIndex, l, null);

		}
		else if (v == viewPosButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				viewPosIndex = which;
		        UiHelper.setTextIfChanged(viewPosButton, viewPosNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, viewPosNames, LangUtil.translate("\u89c6\u70b9\u4f4d\u7f6e"), 17, viewPosIndex, l, null);

		}
		else if (v == rotateSensitivityButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				eyeAngleSensitivity = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, sensitivityNames, LangUtil.translate("\u89c6\u70b9\u65cb\u8f6c\u7075\u654f\u5ea6"), 17, eyeAngleSensitivity, l, null);

		}
		else if (v == textAlignButton) 
		{
			// textAlign, picAlign and timeAlign share alignNames but are stored separately, so
			// each dialog opens at its own current choice.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				textAlign = which;
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u5bf9\u9f50\u65b9\u5f0f"), 17, textAlign, l, null);

		}
		else if (v == picAlignButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				picAlign = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u5bf9\u9f50\u65b9\u5f0f"), 17, picAlign, l, null);

		}
		else if (v == timeAlignButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				timeAlign = which;
				updateFieldVisibility();
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u5bf9\u9f50\u65b9\u5f0f"), 17, timeAlign, l, null);

		}
		else if (v == startAlignButton) 
		{
			// Start and end alignment also reuse alignNames, each with its own field and title.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				startAlign = which;
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u8d77\u59cb\u5bf9\u9f50\u65b9\u5f0f"), 17, startAlign, l, null);

		}
		else if (v == endAlignButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				endAlign = which;
				updateFieldVisibility();
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, alignNames, LangUtil.translate("\u7ed3\u675f\u5bf9\u9f50\u65b9\u5f0f"), 17, endAlign, l, null);

		}
		else if (v == displayTypeButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				displayType = which;
				updateFieldVisibility();
		        // The label is set from displayType after the store, so it always matches the
		        // stored index.
		        UiHelper.setTextIfChanged(displayTypeButton, displayTypeNames[displayType]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, displayTypeNames, LangUtil.translate("\u663e\u793a\u7c7b\u578b"), 17, displayType, l, null);

		}
		else if (v == dateFormatButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				dateFormatIndex = which;
				updateFieldVisibility();
		        UiHelper.setTextIfChanged(dateFormatButton, dateFormatNames[dateFormatIndex]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, dateFormatNames, LangUtil.translate("\u65e5\u671f\u683c\u5f0f"), 17, dateFormatIndex, l, null);

		}
		else if (v == timeFormatButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				timeFormatIndex = which;
		        UiHelper.setTextIfChanged(timeFormatButton, timeFormatNames[which]);
				dialog.dismiss();

			};
			oFun.showSelectListDialog(this, timeFormatNames, LangUtil.translate("\u65f6\u95f4\u683c\u5f0f"), 17, timeFormatIndex, l, null);

		}
		else if (v == iconImage || v == layoutPicSelect) 
		{
			 // When aniIdType is 1 the picture selector opens with the current signPic and its
			 // index under request 103; otherwise a scale list is shown instead.
			 if (aniIdType == 1)
             {
                 Bundle bundle = new Bundle();
                 bundle.putInt("iPicSel", signPic.iSignPic);
                 bundle.putBoolean("bExtInfo", true);
                 bundle.putBoolean("bCheckAnimation" ,true);
                 bundle.putSerializable("oPicInfo", signPic);
                 UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, 103, bundle);
             }else {
                 // Row 0 means no scaling and rows 1 to 99 are 1% to 99%, so a row index equals
                 // its percentage.
                 List<String> zoomList = new ArrayList<>();
                 zoomList.add(LangUtil.translate("\u4e0d\u7f29\u653e"));
                 for(int i = 1; i <= 99; i++)
                 {
                     zoomList.add(LangUtil.format("%d%%", i));
                 }
                 // A scale outside 1 to 99 preselects row 0, for example 0 or 150 gives row 0
                 // while 25 gives row 25.
                 int selectedIndex = (aniPic.iPicScale >= 1 && aniPic.iPicScale <= 99) ? aniPic.iPicScale : 0;
                 DialogInterface.OnClickListener l = (dialog, which) -> {
                     // The picked row is stored directly as the scale, so row 0 stores 0, and the
                     // picture is repainted.
                     aniPic.iPicScale = which;
                     showPicture();
                 };
                 oFun.showSelectDialog(this, zoomList.toArray(new String[0]), LangUtil.translate("\u7f29\u653e\u6bd4\u4f8b"), selectedIndex, l);
             }

		}
		else if (v == ssmlButton) 
		{
			// The pop-up text is given to SetAutoDetectText before GetSSMLString is read, and the
			// resulting string goes to SpeakTTSMakerActivity under request 104.
			JNIOMapSrv.SetAutoDetectText(false, UiHelper.getEditTextText(popTextEdit));

			Bundle bundle = new Bundle();
            bundle.putString("strPopText", JNIOMapSrv.GetSSMLString(false));
	        UiHelper.startActivityForResultWithExtras(this, SpeakTTSMakerActivity.class, 104, bundle);
		}
		else if (v == audioTestButton) 
		{
		    // The audio test is handed to applyTextAudio with argument 2; no field is changed
		    // here.
		    applyTextAudio(2);
		}
		else if (v == mapTypeButton) 
		{
			
			// Map type, 3D/2D mode, operation and around-direction choices only store the index
			// and relabel their button; they do not recompute visibility.
			DialogInterface.OnClickListener l = (dialog, which) -> {
				mapTypeIndex = which;
		        UiHelper.setTextIfChanged(mapTypeButton, mapTypeNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectDialog(this, mapTypeNames, LangUtil.translate("\u5730\u56fe\u7c7b\u578b"), mapTypeIndex, l);
		}
		else if (v == dimModeButton) 
		{
			
			DialogInterface.OnClickListener l = (dialog, which) -> {
				dimModeIndex = which;
		        UiHelper.setTextIfChanged(dimModeButton, dimModeNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, dimModeNames, LangUtil.translate("3D/2D\u6a21\u5f0f"), 17, dimModeIndex, l, null);
		}
		else if (v == operationButton) 
		{
			DialogInterface.OnClickListener l = (dialog, which) -> {
				operationIndex = which;
		        UiHelper.setTextIfChanged(operationButton, operationNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, operationNames, LangUtil.translate("\u64cd\u4f5c\u7c7b\u578b"), 17, operationIndex, l, null);
		}
		else if (v == aroundDirButton) 
		{
			
			DialogInterface.OnClickListener l = (dialog, which) -> {
				aroundIndex = which;
		        UiHelper.setTextIfChanged(aroundDirButton, aroundNames[which]);
				dialog.dismiss();
			};
			oFun.showSelectListDialog(this, aroundNames, LangUtil.translate("\u73af\u7ed5\u65b9\u5411"), 17, aroundIndex, l, null);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
