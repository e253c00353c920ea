/*
 * Builds the editing screen for one map script command: it fills every input with defaults, loads
 * stored settings for the other command types, and then shows the command being edited. Objects
 * chosen as the start sign, end sign, target object and attachment are kept as a local id plus a
 * server id, and the matching show methods resolve them in the native object tree to fill their
 * labels. Each show method either refreshes the display from the saved fields or stores a new
 * selection, depending on its first argument. Before the view or pop position inputs can be
 * edited, no object may be bound, because the inputs are filled from that object.
 */
package com.aldador.aldadorMap;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * The activity is also registered as a command callback, with code 680, at the end of
 * setDefaultTexts.
 */
public class MapScriptCmdActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CmdCallback {
    LinearLayout layoutMapMap;
    Button popAltTypeButton;
    EditText firstInput;
    LinearLayout layoutPercent;
    EditText latEdit;
    EditText mvLatEdit2;
    LinearLayout layoutCircleInfo;
    EditText altEdit;
    LinearLayout layoutTarget;
    EditText attaVideoLngEdit;
    LinearLayout layoutText;
    EditText attaVideoLatEdit;
    EditText popAltEdit;
    EditText distanceEdit;
    EditText eighthInput;
    EditText ninthInput;
    EditText durationEdit2;
    EditText delayEdit;
    EditText startTrackEdit;
    Button buttonStartTime;
    EditText endTrackEdit;
    Button buttonEndTime;
    EditText nineteenthInput;
    Button attachButton;
    EditText opacityMaxEdit;
    Button dateFormatButton;
    EditText defaultEdit1;
    Button alignButton;
    EditText defaultEdit2;
    EditText opacityEdit2;
    Button beginTimeButton;
    EditText defaultEdit3;
    EditText opacityMaxEdit2;
    CheckBox enabledCheck;
    Button endTimeButton;
    EditText angleEdit;
    EditText animDurationEdit;
    EditText animSegEdit;
    EditText animDurationEdit2;
    CheckBox mvRealLlCheck;
    EditText animKeepEdit;
    CheckBox endRealLlCheck;
    EditText frameEdit;
    LinearLayout headRow;
    CheckBox popRealLlCheck;
    EditText periodEdit2;
    TextView attachNameLabel;
    EditText stayMsecEdit;
    TextView attachLabel;
    TextView attachValueLabel;
    EditText stayMsecEdit2;
    EditText tagDurationEdit2;
    CheckBox popPreviewCheck;
    EditText periodEdit3;
    LinearLayout mainRow;
    ImageView iconImage;
    EditText delayEditText3;
    LinearLayout extraRow;
    EditText treeSkipEdit;
    LinearLayout statRow;
    LinearLayout layoutTrack;
    EditText startMsecEdit;
    EditText runMsecEdit;
    EditText jumpMsecEdit;
    EditText comEditText;
    LinearLayout layoutMV;
    TextView objectLabel;
    LinearLayout layoutMvLl;
    TextView startSignLabel;
    EditText percentEdit1;
    LinearLayout layoutMvAlt;
    LinearLayout layoutHideObj;
    EditText percentEdit2;
    LinearLayout layoutMap2;
    EditText percentEdit3;
    /**
     * Holds a native command buffer; a nonzero value means an existing command is being edited,
     * and zero means a new one is being created.
     */
    long editCmdBuf;
    LinearLayout layoutMap2Anim;
    EditText popEndAlphaEdit;
    /**
     * This array runs parallel to mapModeIds: entry 0 is the translated unchanged label with id 0,
     * and then come the maps whose names are not empty.
     */
    String[] mapModeNames;
    LinearLayout cmdRow;
    TextView endSignLabel;
    EditText popStartXEdit;
    int[] mapModeIds;
    EditText popStartYEdit;
    LinearLayout layoutTrackAnim;
    EditText popEndXEdit2;
    LinearLayout layoutSeg;
    EditText lngEdit3;
    EditText popEndYEdit2;
    LinearLayout layoutDelay;
    LinearLayout layoutAttach;
    Button viewAltTypeButton;
    EditText latEdit3;
    int trackStartTime;
    int trackEndTime;
    int animStartTime;
    int animEndTime;
    /**
     * Holds the selected command code, which is compared against the JNIODef MAP_SCRIPT_CMD
     * constants to choose which inputs apply.
     */
    int cmdType;
    int[] cmdCodes;
    /**
     * For a new command this is an index into cmdCodes; for an edited one it is recomputed from
     * cmdType through indexOfCmdId.
     */
    int cmdIndex;
    final String[] altTypeNames;
    int popAltTypeIndex;
    int viewAltTypeIndex;
    int aniIdType;
    final String[] attachNames;
    int attachIndex;
    final String[] dateFormatNames;
    int dateFormatIndex;
    final String[] textTimeFmtNames;
    int timeFormatIndex;
    VcMscTrackAnimatePlay trackAnimPlay;
    boolean animateFlag;
    int mvObjId;
    long mvObjSrvId;
    int objectId;
    long objectSrvId;
    /**
     * Despite the name, this holds the local object id of the start sign, while animTimeA holds
     * its server id, as written by showStartPoint.
     */
    int animFlagA;
    long animTimeA;
    /**
     * This pair does the same for the end sign: the local id goes here and the server id goes in
     * animTimeB, as written by showEndPoint.
     */
    int animFlagB;
    long animTimeB;
    long attachSrvId;
    long aniAttaId;
    /**
     * When this is zero or more it replaces the start input's default of 10000 ms; a negative
     * value leaves that default in place.
     */
    long durationMs;

    /**
     * Order matters here: defaults are written first, then the stored settings of the other
     * command types, then the edited command, and last the object labels, so later values
     * overwrite earlier ones. setTextIfChanged writes a view only when its text differs.
     */
    private void setDefaultTexts() {
        UiHelper.setTextIfChanged(startMsecEdit, "10000 ms");
        UiHelper.setTextIfChanged(runMsecEdit, "20000 ms");
        UiHelper.setTextIfChanged(jumpMsecEdit, "5000 ms");
        UiHelper.setTextIfChanged(distanceEdit, "0 m");
        UiHelper.setTextIfChanged(firstInput, "0.000000");
        UiHelper.setTextIfChanged(latEdit, "0.000000");
        UiHelper.setTextIfChanged(altEdit, "0.000000");
        UiHelper.setTextIfChanged(eighthInput, "0 °");
        UiHelper.setTextIfChanged(ninthInput, "0 °");
        UiHelper.setTextIfChanged(durationEdit2, "10000 ms");
        UiHelper.setTextIfChanged(delayEdit, "0 ms");
        UiHelper.setTextIfChanged(startTrackEdit, StringRes.translate("轨迹起点"));
        UiHelper.setTextIfChanged(endTrackEdit, StringRes.translate("轨迹终点"));
        UiHelper.setTextIfChanged(lngEdit3, "0.000000");
        UiHelper.setTextIfChanged(latEdit3, "0.000000");
        UiHelper.setTextIfChanged(popAltEdit, "0 m");
        UiHelper.setTextIfChanged(frameEdit, "10000 ms");
        // The period field starts at one cycle, made by filling the translated template with the
        // value 1.0.
        UiHelper.setTextIfChanged(periodEdit2, StringRes.fillPlaceholders(StringRes.translateWithArg("周期", "%1 次"), 1.0));
        UiHelper.setTextIfChanged(stayMsecEdit, "10000 ms");
        UiHelper.setTextIfChanged(stayMsecEdit2, "10000 ms");
        UiHelper.setTextIfChanged(tagDurationEdit2, "10000 ms");
        UiHelper.setTextIfChanged(periodEdit3, StringRes.fillPlaceholders(StringRes.translateWithArg("周期", "%1 次"), 1.0));
        UiHelper.setTextIfChanged(delayEditText3, "10000 ms");
        UiHelper.setTextIfChanged(treeSkipEdit, "5000 ms");
        UiHelper.setTextIfChanged(percentEdit1, "100");
        UiHelper.setTextIfChanged(percentEdit2, "100");
        UiHelper.setTextIfChanged(percentEdit3, "80");
        UiHelper.setTextIfChanged(popEndAlphaEdit, "0");
        UiHelper.setTextIfChanged(popStartXEdit, "0");
        UiHelper.setTextIfChanged(popStartYEdit, "0");
        UiHelper.setTextIfChanged(popEndXEdit2, "0");
        UiHelper.setTextIfChanged(popEndYEdit2, "0");
        UiHelper.setTextIfChanged(angleEdit, "0 °");
        UiHelper.setTextIfChanged(animDurationEdit, "10000 ms");
        UiHelper.setTextIfChanged(animSegEdit, StringRes.fillPlaceholders(StringRes.translateWithArg("周期", "%1 次"), 1.0));
        UiHelper.setTextIfChanged(animDurationEdit2, "10000 ms");
        UiHelper.setTextIfChanged(animKeepEdit, "0 ms");
        UiHelper.setTextIfChanged(mvLatEdit2, StringRes.format("%d %%(%s)", 0, StringRes.translate("不透明")));
        UiHelper.setTextIfChanged(opacityEdit2, StringRes.format("%d %%(%s)", 0, StringRes.translate("不透明")));
        UiHelper.setTextIfChanged(opacityMaxEdit2, StringRes.format("%d %%(%s)", 100, StringRes.translate("完全透明")));
        UiHelper.setTextIfChanged(nineteenthInput, StringRes.format("%d %%(%s)", 0, StringRes.translate("不透明")));
        UiHelper.setTextIfChanged(opacityMaxEdit, StringRes.format("%d %%(%s)", 100, StringRes.translate("完全透明")));
        UiHelper.setTextIfChanged(defaultEdit1, StringRes.format("0(%s)", StringRes.translate("默认")));
        UiHelper.setTextIfChanged(defaultEdit2, StringRes.format("0(%s)", StringRes.translate("默认")));
        UiHelper.setTextIfChanged(defaultEdit3, StringRes.format("0(%s)", StringRes.translate("默认")));
        UiHelper.setTextIfChanged(attachLabel, StringRes.format("<%s>", StringRes.translate("无")));
        // The four date buttons show the current time fields in the yyyy-mm-dd hh:mi:ss pattern
        // that DateUtil takes.
        UiHelper.setTextIfChanged(beginTimeButton, DateUtil.formatDateTime(animStartTime, "yyyy-mm-dd hh:mi:ss"));
        UiHelper.setTextIfChanged(endTimeButton, DateUtil.formatDateTime(animEndTime, "yyyy-mm-dd hh:mi:ss"));
        UiHelper.setTextIfChanged(buttonStartTime, DateUtil.formatDateTime(trackStartTime, "yyyy-mm-dd hh:mi:ss"));
        UiHelper.setTextIfChanged(buttonEndTime, DateUtil.formatDateTime(trackEndTime, "yyyy-mm-dd hh:mi:ss"));
        // Each index must lie inside its names array, or these lookups throw
        // ArrayIndexOutOfBoundsException.
        UiHelper.setTextIfChanged(attachButton, attachNames[attachIndex]);
        UiHelper.setTextIfChanged(dateFormatButton, dateFormatNames[dateFormatIndex]);
        UiHelper.setTextIfChanged(alignButton, textTimeFmtNames[timeFormatIndex]);
        {
            // This block rebuilds the map mode choices from the map id list: for example, ids [3,
            // 5] where only 5 has a name give names [unchanged, name5] and ids [0, 5].
            ArrayList<Integer> al = oFun.getMapIdList();
            ArrayList<Integer> modeList = new ArrayList<>();
            ArrayList<String> nameList = new ArrayList<>();
            modeList.add(0);
            nameList.add(StringRes.translate("不变"));
            for (int i = 0; i < al.size(); i++) {
                String name = DateUtil.getMapNameById(al.get(i));
                // Skipping a map here also skips its id, so the two arrays keep the same length
                // and order.
                if (name.isEmpty()) continue;
                modeList.add(al.get(i));
                nameList.add(name);
            }
            mapModeNames = nameList.toArray(new String[0]);
            mapModeIds = oFun.toIntArray(modeList.toArray(new Integer[0]));
        }
        // Load the stored settings of every other command type
        for (int cmdCode : cmdCodes) {
            // The MAP2 animate type is never loaded from storage in this loop.
            if (cmdCode != JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
                long loadedBuf = JNIOMapSrv.DbLoadMapScriptCmd(cmdCode);
                // A zero buffer means nothing is stored for that code. The type held in cmdType at
                // this point is skipped, so an edited command is shown only from its own buffer
                // further down.
                if (loadedBuf != 0L && cmdType != cmdCode) {
                    showScriptCmd(loadedBuf, cmdCode);
                }
            }
        }
        // Runs after the stored buffers are shown and before the edited command is shown, so the
        // checkbox begins checked.
        enabledCheck.setChecked(true);
        if (editCmdBuf != 0L) {
            showScriptCmd(editCmdBuf, cmdType);
            cmdIndex = indexOfCmdId(cmdType);
            // The command text is cleared in every case except one: editing a text animate pop
            // command while animateFlag is false, where the field is left as it is.
            if (animateFlag || cmdType != JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
                if (!animateFlag && cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                    // Only a track animate play command that is being edited outside animate mode
                    // gets its play settings read out of the edited buffer.
                    trackAnimPlay = JNIOCommon.GetMscTrackAnimatePlay(editCmdBuf);
                }
                UiHelper.setTextIfChanged(comEditText, "");
            }
        } else {
            // For a new command, cmdIndex must already be a valid index into cmdCodes.
            cmdType = cmdCodes[cmdIndex];
            UiHelper.setTextIfChanged(comEditText, "");
        }
        // For example, durationMs 2500 shows as "2500 ms" in the start field.
        if (durationMs >= 0L) {
            UiHelper.setTextIfChanged(startMsecEdit, StringRes.format("%d ms", durationMs));
        }
        // Passing 0 as the first argument makes each show method redisplay the ids already saved
        // in the fields instead of storing new ones.
        showStartPoint(0, 0, 0L);
        showMoveObject(0, 0, 0L);
        showObject(0, 0, 0L);
        showAttachment(0, 0L);
        showHideObject(0, 0, 0L);
        showTargetObject(0, 0, 0L);
        showTrackRange(0, 0L, 0L, -1);
        showEndPoint(0, 0, 0L);
        showObjectList(0, null, 0, null, 0);
        showMapMode(0, 0);
        OmCmdCallback.SetCmdCallback(680, true, 0, this);
        // A text pop command with preview checked starts its preview as soon as the screen is
        // filled.
        if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP && popPreviewCheck.isChecked()) {
            handleAction(3);
        }
    }

    /**
     * Copies a 3D view into the view inputs: distances are shown in metres and angles in degrees,
     * both with six decimals, and coordinates go through formatLatLngNumber.
     */
    private void showView3D(VcMapObj3DViewDouble view) {
        UiHelper.setTextIfChanged(distanceEdit, StringRes.format("%.6f m", view.dEyeToView));
        UiHelper.setTextIfChanged(firstInput, DateUtil.formatLatLngNumber(view.dViewLng, 0));
        UiHelper.setTextIfChanged(latEdit, DateUtil.formatLatLngNumber(view.dViewLat, 0));
        UiHelper.setTextIfChanged(altEdit, StringRes.format("%.6f m", view.dAlt));
        UiHelper.setTextIfChanged(eighthInput, StringRes.format("%.6f °", view.dRotateX));
        UiHelper.setTextIfChanged(ninthInput, StringRes.format("%.6f °", view.dRotateZ));
        // Two altitude type values share one name, by integer division: bAltType 4 or 5 gives
        // index 2. The result must be a valid index into altTypeNames.
        viewAltTypeIndex = view.bAltType / 2;
        {
            UiHelper.setTextIfChanged(viewAltTypeButton, altTypeNames[viewAltTypeIndex]);
        }
        // The real lat/lng box is checked when bRealLl is 0, so the box shows the inverse of the
        // stored flag.
        mvRealLlCheck.setChecked(view.bRealLl == 0);
    }

    /**
     * With objType 0, the saved start sign ids are redisplayed. With objType 1, a newly picked
     * sign is shown, and if it is found its ids are saved and its position and altitude are copied
     * into the pop inputs. An empty selection shows the none placeholder.
     */
    void showStartPoint(int objType, int objId, long objSrvId) {
        if (objType == 0) {
            objId = animFlagA;
            objSrvId = animTimeA;
        }
        // When both ids are zero, the selection is cleared without touching the native tree or its
        // lock.
        if (objId == 0 && objSrvId == 0) {
            UiHelper.setTextIfChanged(startSignLabel, StringRes.format("<%s>", StringRes.translate("无")));
            if (objType == 1) {
                animFlagA = objId;
                animTimeA = objSrvId;
            }
            return;
        }
        VcObjItem objItem;
        JNIOMapSrv.LockObj(true);
        // The server id is tried first, and the local id is used only if that lookup finds
        // nothing.
        objItem = objSrvId != 0 ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objSrvId, false, false) : null;
        if (objItem == null && objId != 0) {
            objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
        }
        VcMapSign mapSign = objItem != null ? (VcMapSign) JNIOMapSrv.GetObjMapBufSign(objItem.lpObjBuf, objItem.iType) : null;
        // The item counts only if it is of type 7, has an object buffer and yields a sign; any
        // other result falls through to the not-found path.
        if (objItem != null && objItem.iType == 7 &&
                objItem.lpObjBuf != 0 && mapSign != null) {
            String str = DataUtils.bytesToString(mapSign.strName);
            UiHelper.setTextIfChanged(startSignLabel, str);
            if (objType == 1) {
                animFlagA = objId;
                animTimeA = objSrvId;
                UiHelper.setTextIfChanged(lngEdit3, DateUtil.formatLatLngNumber(mapSign.mp.lng, 0));
                UiHelper.setTextIfChanged(latEdit3, DateUtil.formatLatLngNumber(mapSign.mp.lat, 0));
                popRealLlCheck.setChecked(mapSign.bRealLl == 0);
                // Uses the same halving rule as showView3D, and its result indexes altTypeNames
                // for the pop altitude button.
                popAltTypeIndex = mapSign.mov3d.bAltType / 2;
                {
                    UiHelper.setTextIfChanged(popAltTypeButton, altTypeNames[popAltTypeIndex]);
                }
                double dAlt = JNIOMapSrv.GetMov3dCStringAlt(mapSign.mov3d);
                UiHelper.setTextIfChanged(popAltEdit, StringRes.format("%.6f m", dAlt));
            }
            // The lock is released before returning on success, as it is on the fall-through path
            // below.
            JNIOMapSrv.UnLockObj(true);
            return;
        }
        JNIOMapSrv.UnLockObj(true);
        // On refresh, the label shows a not-found placeholder; on a new pick, a message is shown
        // instead, and the saved ids stay as they were.
        if (objType == 0) {
            UiHelper.setTextIfChanged(startSignLabel, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
        if (objType == 1) {
            oFun.showMessage(this, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
    }

    /**
     * Shows the attachment selection for aniIdType 2 (attachment name) and 3 (model name). Any
     * other type returns before anything is written. op 0 redisplays the saved id, and op 1 shows
     * a new id.
     */
    void showAttachment(int op, long attaId) {
        // For type 1, nothing on the screen is changed.
        if (aniIdType == 1) return;
        String typeName;
        long savedId;
        switch (aniIdType) {
            case 2:
                typeName = StringRes.translate("附件名称");
                savedId = attachSrvId;
                break;
            case 3:
                typeName = StringRes.translate("模型名称");
                savedId = aniAttaId;
                break;
            default:
                return;
        }
        UiHelper.setTextIfChanged(attachNameLabel, typeName);
        // On refresh, the id comes from attachSrvId for type 2 or from aniAttaId for type 3.
        if (op == 0) attaId = savedId;
        if (attaId == 0) {
            UiHelper.setTextIfChanged(attachValueLabel, StringRes.format("<%s>", StringRes.translate("无")));
            return;
        }
        // For type 2, the attachment record is looked up by id, and its full name is built from
        // the name and the extension type name. On op 1 the id is saved only when the lookup
        // succeeds.
        if (aniIdType == 2) {
            VcMapSignAttachment attachment = JNIOMapSrv.DbGetMapSaInfo(attaId, true);
            if (attachment != null) {
                String name = DataUtils.bytesToString(JNIOCommon.GetFullExtName(attachment.strName, attachment.strExtTypeName));
                UiHelper.setTextIfChanged(attachValueLabel, name);
                if (op == 1) {
                    attachSrvId = attaId;
                }
            } else {
                if (op == 0) {
                    UiHelper.setTextIfChanged(attachValueLabel, StringRes.format("<%s>", StringRes.translate("附件不存在")));
                }
                if (op == 1) {
                    oFun.showMessage(this, StringRes.translate("附件不存在"));
                }
            }
        }
    }

    /**
     * Shows the target object. Only items of type 30 or 8 are accepted, and they are labelled as
     * name[type name]. op 0 redisplays the saved objectId and objectSrvId, and op 1 stores a new
     * pick only when it is found or both of its ids are zero.
     */
    void showObject(int op, int objId, long objSrvId) {
        if (op == 0) {
            objId = this.objectId;
            objSrvId = this.objectSrvId;
        }
        if (objId == 0 && objSrvId == 0) {
            UiHelper.setTextIfChanged(objectLabel, StringRes.format("<%s>", StringRes.translate("无")));
            if (op == 1) {
                this.objectId = objId;
                this.objectSrvId = objSrvId;
            }
            return;
        }
        VcObjItem objItem;
        JNIOMapSrv.LockObj(true);
        // Uses the same lookup order as the sign methods: server id first, then local id.
        objItem = objSrvId != 0 ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objSrvId, false, false) : null;
        if (objItem == null && objId != 0) {
            objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
        }
        if (objItem != null && (objItem.iType == 30 ||
                objItem.iType == 8)) {
            String name = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(objItem.lpThis, 0));
            String type = DataUtils.bytesToString(JNIOCommon.GetSignObjTypeName(objItem.iType));
            String str = StringRes.format("%s[%s]", name, type);
            UiHelper.setTextIfChanged(objectLabel, str);
            if (op == 1) {
                this.objectId = objId;
                this.objectSrvId = objSrvId;
            }
            JNIOMapSrv.UnLockObj(true);
            return;
        }
        JNIOMapSrv.UnLockObj(true);
        if (op == 0) {
            UiHelper.setTextIfChanged(objectLabel, StringRes.format("<%s>", StringRes.translate("对象不存在")));
        }
        if (op == 1) {
            oFun.showMessage(MapScriptCmdActivity.this, StringRes.translate("对象不存在"));
        }
        JNIOMapSrv.UnLockObj(true);
    }

    /**
     * Works like showStartPoint but for the end sign. A found sign updates endSignLabel, and on op
     * 1 its ids go into animFlagB and animTimeB, its coordinates fill the video lng/lat inputs,
     * and its real lat/lng flag sets endRealLlCheck. No altitude is copied.
     */
    void showEndPoint(int op, int objId, long objSrvId) {
        if (op == 0) {
            objId = this.animFlagB;
            objSrvId = this.animTimeB;
        }
        if (objId == 0 && objSrvId == 0) {
            UiHelper.setTextIfChanged(endSignLabel, StringRes.format("<%s>", StringRes.translate("无")));
            if (op == 1) {
                this.animFlagB = objId;
                this.animTimeB = objSrvId;
            }
            return;
        }
        VcObjItem objItem;
        JNIOMapSrv.LockObj(true);
        objItem = objSrvId != 0 ? JNIOMapSrv.GetObjItemFromTreeBySrvId(objSrvId, false, false) : null;
        if (objItem == null && objId != 0) {
            objItem = JNIOMapSrv.GetObjItemFromTree(objId, false);
        }
        // The cast assumes GetObjMapBufSign returns a VcMapSign for this item; the type 7 check
        // comes after the cast.
        VcMapSign mapSign = objItem != null ? (VcMapSign) JNIOMapSrv.GetObjMapBufSign(objItem.lpObjBuf, objItem.iType) : null;
        if (objItem != null && objItem.iType == 7 &&
                objItem.lpObjBuf != 0 && mapSign != null) {
            String str = DataUtils.bytesToString(mapSign.strName);
            UiHelper.setTextIfChanged(endSignLabel, str);
            if (op == 1) {
                this.animFlagB = objId;
                this.animTimeB = objSrvId;
                UiHelper.setTextIfChanged(attaVideoLngEdit, DateUtil.formatLatLngNumber(mapSign.mp.lng, 0));
                UiHelper.setTextIfChanged(attaVideoLatEdit, DateUtil.formatLatLngNumber(mapSign.mp.lat, 0));
                endRealLlCheck.setChecked(mapSign.bRealLl == 0);
            }
            JNIOMapSrv.UnLockObj(true);
            return;
        }
        JNIOMapSrv.UnLockObj(true);
        // A failed lookup leaves animFlagB and animTimeB unchanged.
        if (op == 0) {
            UiHelper.setTextIfChanged(endSignLabel, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
        if (op == 1) {
            oFun.showMessage(this, StringRes.format("<%s>", StringRes.translate("标签不存在")));
        }
    }

    /**
     * The view inputs for MV_LL and the pop inputs for TEXT_ANIMATE_POP can be edited only while
     * no object is bound to them. Other command types are left untouched.
     */
    public void updateEnabledState() {
        if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
            // For example, after a move object is picked, mvObjId or mvObjSrvId becomes nonzero
            // and these inputs are disabled.
            boolean isEnabled = mvObjId == 0 && mvObjSrvId == 0;
            latEdit.setEnabled(isEnabled);
            firstInput.setEnabled(isEnabled);
            latEdit.setEnabled(isEnabled);
            // The altitude input also needs an altitude type index other than 0.
            altEdit.setEnabled(viewAltTypeIndex != 0 && isEnabled);
            mvRealLlCheck.setEnabled(isEnabled);
            distanceEdit.setEnabled(isEnabled);
            eighthInput.setEnabled(isEnabled);
            ninthInput.setEnabled(isEnabled);
            viewAltTypeButton.setEnabled(isEnabled);
        } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
            // The pop position can be edited only while the start sign ids in animFlagA and
            // animTimeA are both zero, because showStartPoint fills these inputs from the bound
            // sign.
            boolean isEnabled = animFlagA == 0 && animTimeA == 0;
            latEdit3.setEnabled(isEnabled);
            lngEdit3.setEnabled(isEnabled);
            popAltEdit.setEnabled(popAltTypeIndex != 0 && isEnabled);
            popRealLlCheck.setEnabled(isEnabled);
            popAltTypeButton.setEnabled(isEnabled);
        }
    }

}
