/*
 * Edits one map script command through a form whose rows, check boxes and color buttons depend on
 * cmdType. Choices made in other screens come back through onActivityResult, which branches first
 * on the request code and then on cmdType to store attachment ids, icon data or track animation
 * settings and refresh the matching rows. Selected map objects are read from the static
 * MapObjSelActivity.selectedIds array rather than from the result extras. Check box changes re-run
 * the visibility logic, and syncPeriodSpeed keeps paired period and speed fields in step.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.graphics.Bitmap;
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

public class MapScriptCmdActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback {

    // Command constant of the script command being edited
    int cmdType;
    // Colors held by the color buttons
    int colorSlot1, colorSlot2, colorSlot3, colorSlot4, colorSlot5, colorSlot6, colorSlot7;
    // Selected attachment ids
    long attachSrvId;
    long audioAttaId;
    long defaultAttachId;
    long attaVideoAttaId;
    /**
     * Icon of the command; refreshSignPic reads iSignPic from it, and an icon result may replace
     * the whole object.
     */
    VcSignPic signPic;

    // ===== Menu UI components =====
    LinearLayout headRow;
    TextView cmdTypeText;
    TextView cmdTitleText;
    ImageView iconImage;
    LinearLayout intervalRowLayout;
    LinearLayout contentPanel;
    LinearLayout firstExtra;
    CheckBox checkBoxLoop;
    CheckBox checkBoxOptionToggle;
    CheckBox checkBoxExtraToggle;
    CheckBox checkToggleDetail;
    EditText commandEdit;
    EditText editRotate;
    ImageButton btnColorSlot1;
    ImageButton btnColorSlot2;
    ImageButton btnColorSlot3;
    ImageButton btnColorSlot4;
    ImageButton btnColorSlot5;
    ImageButton btnColorSlot6;
    ImageButton btnColorSlot7;
    LinearLayout layoutHideObj;
    LinearLayout layoutTrackOpt;
    LinearLayout extraRow2;
    View audioView1;
    View audioView2;
    Button audioPlayBtn1;
    Button audioPlayBtn2;
    LinearLayout layoutMvLl;
    LinearLayout layoutTrackAnim;
    LinearLayout layoutAttaRow2;
    LinearLayout layoutDuration;
    LinearLayout layoutRotate;
    LinearLayout fifthExtra;
    LinearLayout layoutMap2Anim;
    LinearLayout layoutMapRow;
    LinearLayout animPanel;
    LinearLayout attachRow;
    LinearLayout endRow;

    // ===== State =====
    // trackAnimPlay shared track animation playback parameters
    VcMscTrackAnimatePlay trackAnimPlay;

    /**
     * Stores a picked color in the field that belongs to the given button, matched by reference,
     * and paints the button with it. When bAlpha is false the color goes through
     * DataUtils.fixColorAlpha first, so the stored and shown values are the adjusted ones. A
     * button that is none of the seven slots changes no field but is still painted; a null button
     * is only skipped for painting.
     */
    public void setColorSlot(int dwClr, boolean bAlpha, ImageButton btnClr) {
        if (!bAlpha) {
            dwClr = DataUtils.fixColorAlpha(dwClr, true);
        }
        if (btnClr == btnColorSlot1) {
            colorSlot1 = dwClr;
        } else if (btnClr == btnColorSlot2) {
            colorSlot2 = dwClr;
        } else if (btnClr == btnColorSlot3) {
            colorSlot3 = dwClr;
        } else if (btnClr == btnColorSlot4) {
            colorSlot4 = dwClr;
        } else if (btnClr == btnColorSlot5) {
            colorSlot5 = dwClr;
        } else if (btnClr == btnColorSlot6) {
            colorSlot6 = dwClr;
        } else if (btnClr == btnColorSlot7) {
            colorSlot7 = dwClr;
        }
        if (btnClr != null) {
            btnClr.setBackgroundColor(dwClr);
        }
    }

    /**
     * Id 0 clears the image view instead of asking for a bitmap; any other id, including a
     * negative one, is drawn from oFun.getSignPicBitmap. The label shows the no-icon text for any
     * id of zero or below, otherwise the translated name followed by the id.
     */
    public void refreshSignPic() {
        int picId = signPic.iSignPic;
        if (picId == 0) {
            iconImage.setImageDrawable(null);
        } else {
            Bitmap bmp = oFun.getSignPicBitmap(picId);
            iconImage.setImageBitmap(bmp);
        }
        String labelSign = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), picId);
        UiHelper.setTextIfChanged(cmdTypeText, picId <= 0 ? LangUtil.translate("图标(无)") : labelSign);
    }

    // ===== Shared sync methods =====

    // Sync calculation between period/count/speed columns
    // getType=true fills the speed field from period and count
    // getType=false fills the period field from count and speed
    void syncPeriodSpeed(EditText editPeriod, EditText editCount, EditText editSpeed, boolean getType) {
        // Each field's text is parsed to a number; whenever count or the divisor is not positive
        // the target field is cleared, so no division by zero happens.
        long msPeriod = JNIOCommon.hatoll(UiHelper.getEditTextText(editPeriod));
        long count = JNIOCommon.hatoll(UiHelper.getEditTextText(editCount));
        double speed = JNIOCommon.atoi(UiHelper.getEditTextText(editSpeed));
        if (getType) {
            if (count > 0 && msPeriod > 0) {
                // Example: count 500 and period 200 give 500 / 200 = 2.5, formatted with "%.2f" as
                // "2.50" and placed into the translated template before it goes into the speed
                // field.
                UiHelper.setTextIfChanged(editSpeed, LangUtil.fillPlaceholders(LangUtil.translateWithArg("周期", "%1 次"), LangUtil.format("%.2f", (double) count * 1.0 / msPeriod)));
            } else {
                UiHelper.setTextIfChanged(editSpeed, "");
            }
        } else {
            if (count > 0 && speed > 0) {
                // Example: count 10 and speed 4 give 2.5, which the int cast truncates to 2, so
                // the period field shows "2 ms".
                UiHelper.setTextIfChanged(editPeriod, LangUtil.format("%d ms", (long) (int) (count / speed)));
            } else {
                UiHelper.setTextIfChanged(editPeriod, "");
            }
        }
    }

    // ===== onActivityResult =====

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the shared helper handled this request, so nothing below
        // runs for it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        // Every branch below, including the ones that only read selectedIds, stops here when no
        // extras came back.
        if (extras == null) return;

        if (requestCode == 100) {
            // MapObjSelActivity result
            if (MapObjSelActivity.selectedIds != null && MapObjSelActivity.selectedIds.length != 0) {
                int selId = MapObjSelActivity.selectedIds[0];
                if (cmdType == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
                    showTourObject(1, selId, 0);
                    updateEnabledState();
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                    showObject(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
                    showStartPoint(1, selId, 0);
                    updateEnabledState();
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
                    showTargetObject(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                    showAttachment(1, selId, 0, cmdType);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
                    showEndPoint(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
                    showOverlapObject(1, selId, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ) {
                    showObjectList(1, MapObjSelActivity.selectedIds, MapObjSelActivity.selectedIds.length, null, 0);
                } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_3D_LOOP_ROTATE) {
                    refreshTagLabel(1, selId);
                }
            }
        } else if (requestCode == 102) {
            // MapObjSelActivity result: track
            if (MapObjSelActivity.selectedIds != null && MapObjSelActivity.selectedIds.length != 0) {
                int selId = MapObjSelActivity.selectedIds[0];
                // Shows the first selected object as the track attachment whatever the command
                // type is.
                showTrackAttachment(1, selId);
            }
        } else if (requestCode == 101) {
            // Attachment selection result
            long idSrv = extras.getLong("idData");
            Object attaObj = JNIOMapSrv.DbGetMapSaInfo(idSrv, true);
            if (attaObj == null) return;

            if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO) {
                audioAttaId = idSrv;
                showAttachment(1, idSrv, 0, cmdType);
            } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                showAttachment(1, idSrv, 0, cmdType);
                defaultAttachId = idSrv;
            } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                // For track animation the id is stored in attachSrvId before showPicture runs.
                showTrackAttachment(1, idSrv);
                attachSrvId = idSrv;
                showPicture();
            } else if (cmdType == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
                attaVideoAttaId = idSrv;
                showAttachment(1, idSrv, 0, cmdType);
            }
        } else if (requestCode == 103) {
            // Icon selection result
            int iImgIdx = extras.getInt("iPicSel");
            // A VIP-only icon index is refused for non-VIP users, and signPic stays unchanged.
            if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(iImgIdx)) {
                oFun.showMessageDialog(this, null,
                        LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
            } else {
                // When extended info is sent, the cast VcSignPic replaces signPic entirely; a null
                // cast result keeps the old object. The chosen index is written afterwards either
                // way.
                if (extras.getBoolean("bExtInfo")) {
                    Object picObj = extras.getSerializable("oPicInfo");
                    VcSignPic newPic = (VcSignPic) DataUtils.castObject(picObj, VcSignPic.class);
                    if (newPic != null) {
                        signPic = newPic;
                    }
                }
                signPic.iSignPic = iImgIdx;
                // Icons held in the database are loaded before refreshSignPic draws the bitmap,
                // and the rotate field is then reset to the icon's default rotation.
                if (JNIODef.IS_DB_SIGN_IMG(signPic.iSignPic)) {
                    JNIOMapSrv.DbLoadMapSignImg(signPic.iSignPic, true);
                }
                refreshSignPic();
                UiHelper.setTextIfChanged(editRotate, LangUtil.format("%.2f °", JNIOMapSrv.GetPicDefaultRotate(signPic.iSignPic)));
            }
        } else if (requestCode == 104) {
            // SSML edit result
            String retStr = extras.getString("strPopText", "");
            // The returned SSML is parsed by the map server, and the edit box gets the
            // human-readable text read back from it rather than the raw markup.
            JNIOMapSrv.ParseSSMLString(false, retStr, false);
            String strPopText = JNIOMapSrv.GetHumanReadableText(false);
            UiHelper.setTextIfChanged(commandEdit, strPopText);
        } else if (requestCode == 105) {
            // Track animation parameter result
            trackAnimPlay.iTrackAniPixel = extras.getInt("iTrackAniPixel", 0);
            trackAnimPlay.fTrackAniLineDist = extras.getDouble("fTrackAniLineDist", 0);
            trackAnimPlay.iTrackAniLineWid = extras.getInt("iTrackAniLineWid", 0);
            trackAnimPlay.dwTrackAniClr = extras.getInt("dwTrackAniClr", 0);
            trackAnimPlay.nTrackAniKeepUs = extras.getLong("nTrackAniKeepUs", 0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both toggles lead to the same updateFieldVisibility call; the detail check box instead
        // shows or hides the two audio views and their play buttons together.
        if (buttonView == checkBoxLoop || buttonView == checkBoxOptionToggle) {
            updateFieldVisibility();
        } else if (buttonView == checkBoxExtraToggle) {
            updateFieldVisibility();
        } else if (buttonView == checkToggleDetail) {
            UiHelper.setVisibilityIfChanged(audioView1, isChecked ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(audioView2, isChecked ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(audioPlayBtn1, isChecked ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(audioPlayBtn2, isChecked ? View.VISIBLE : View.GONE);
        }
    }

}
