/*
 * Lets the user edit the elevation-mark settings returned by JNIOMapSrv.GetMarkElevSet. onCreate
 * fills the icon, folder, base-height, display-distance and continuous-draw controls, or finishes
 * at once when no settings come back. Tapping the folder or icon views starts a picker under
 * requestGroup or requestPic. onActivityResult then applies the returned choice to idGroup or pic
 * and refreshes the view through updateGroup or loadPic. The confirm button parses both edit
 * fields, packs everything into a new VcMarkElevSet, hands it to SetMarkElevSet and closes, with
 * pic, idGroup, elev and dist carrying the state between these steps.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;

public class MarkElevSetActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    StatusBarToolbar toolbar;
    TextView confirmButton, titleView,
            iconLabel, folderLabel, baseHeightLabel, distanceLabel;
    TextView groupSelectView;
    ImageButton picButton;
    ImageView picView;
    LinearLayout picLayout;
    CheckBox continuousDrawCheck;
    EditText baseHeightEdit, distanceEdit;
    VcSignPic pic;
    int idGroup;
    double elev, dist;
    int conDraw;

    /**
     * Sets the translated caption of each label and the hints of both edit fields; onCreate calls
     * it right after the views are found and before any data is loaded.
     */
    void initTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("标高设置"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(folderLabel, LangUtil.translate("文件夹"));
        UiHelper.setTextIfChanged(iconLabel, LangUtil.translate("图标"));
        UiHelper.setTextIfChanged(baseHeightLabel, LangUtil.translate("基准面高度(米)"));
        UiHelper.setTextIfChanged(distanceLabel, LangUtil.translate("显示距离(米)"));
        UiHelper.setTextIfChanged(continuousDrawCheck, LangUtil.translate("连续绘制"));
        UiHelper.setHintIfChanged(baseHeightEdit, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(distanceEdit, LangUtil.translate("请输入"));
    }

    public final int requestPic = 100;

    /**
     * Puts the bitmap for sign index iSign on the icon button and writes the index into the icon
     * label; for example, index 42 gives the translated icon word followed by "(ID: 42)".
     */
    public void loadPic(int iSign) {
        Bitmap bm = oFun.loadSignIconBitmap(iSign);
        picButton.setImageBitmap(bm);
        String picLabel = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), iSign);
        UiHelper.setTextIfChanged(iconLabel, picLabel);
    }

    public final int requestGroup = 101;

    /**
     * Writes the name of group idGroup into groupSelectView; when that call returns true, the
     * group falls back to 1 and the name is written again, so idGroup ends as 1.
     */
    public void updateGroup() {
        if (MapFunctions.setObjItemNameToView(groupSelectView, idGroup))
        {
            idGroup = 1;
            MapFunctions.setObjItemNameToView(groupSelectView, idGroup);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results the helper did not consume (a negative return) and that carry extras are
        // read below.
        int result = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (result < 0) {
            Bundle bundle = UiHelper.getResultExtras(resultCode, data);
            if (bundle != null) {
                if (requestCode == requestGroup) {
                    int idGroupSel = bundle.getInt("idGroupSel");
                    // A returned id of 0 is ignored and the current group is kept.
                    if (idGroupSel != 0)
                    {
                        idGroup = idGroupSel;
                        updateGroup();
                    }
                } else if (requestCode == requestPic) {
                    int iPicSel = bundle.getInt("iPicSel");
                    boolean bExtInfo = bundle.getBoolean("bExtInfo");
                    // With bExtInfo set, the picker's full VcSignPic replaces pic; a missing or
                    // wrongly typed object leaves the old one, and the chosen index is written
                    // into pic either way.
                    if (bExtInfo) {
                        VcSignPic myPic = DataUtils.castObject(bundle.getSerializable("oPicInfo"), VcSignPic.class);
                        if (myPic != null) pic = myPic;
                    }

                    pic.iSignPic = iPicSel;
                    // Images kept in the database are loaded through DbLoadMapSignImg before
                    // loadPic reads the bitmap for the icon button.
                    if (JNIODef.IS_DB_SIGN_IMG(iPicSel)) {
                        JNIOMapSrv.DbLoadMapSignImg(pic.iSignPic, true);
                    }
                    loadPic(pic.iSignPic);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // A non-VIP user cannot save a VIP icon index; the message is shown and nothing is
            // stored or closed.
            if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(pic.iSignPic)) {
                oFun.showMessageDialog(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
                return;
            }

            // atof parses the current text, so the saved values come from the edit fields at
            // confirm time rather than from those loaded in onCreate.
            elev = JNIOCommon.atof(UiHelper.getEditTextText(baseHeightEdit));
            dist = JNIOCommon.atof(UiHelper.getEditTextText(distanceEdit));

            VcMarkElevSet markSet = new VcMarkElevSet();
            markSet.pic = pic;
            markSet.elev = elev;
            markSet.dist = dist;
            markSet.idGroup = idGroup;
            // Continuous drawing is stored as 1 when the box is checked and 0 otherwise.
            markSet.bConDraw = continuousDrawCheck.isChecked() ? 1 : 0;
            JNIOMapSrv.SetMarkElevSet(markSet);

            finish();
        } else if (v == groupSelectView || v == picView) {
            Bundle bundle = new Bundle();
            // The current group is passed so the picker can start on it; the answer comes back in
            // onActivityResult under requestGroup.
            bundle.putInt("idGroupSel", idGroup);
            bundle.putInt("iCompFav", 2);
            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroup, bundle);
        } else if (v == picButton || v == picLayout) {
            Bundle bundle = new Bundle();
            // The whole current VcSignPic travels with bExtInfo true, which is what lets
            // onActivityResult take an updated object back from oPicInfo.
            bundle.putInt("iPicSel", pic.iSignPic);
            bundle.putBoolean("bExtInfo", true);
            bundle.putSerializable("oPicInfo", pic);
            UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestPic, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mark_elev_set);

        toolbar = findViewById(ViewIds.toolbar);
        titleView = findViewById(ViewIds.textView_title);
        confirmButton = findViewById(ViewIds.textView_ok);
        iconLabel = findViewById(ViewIds.textView_icon);
        baseHeightLabel = findViewById(ViewIds.textView_baseHeight);
        distanceLabel = findViewById(ViewIds.textView_distance);
        folderLabel = findViewById(ViewIds.textView_folder);
        groupSelectView = findViewById(ViewIds.textView_group);
        picView = findViewById(ViewIds.imageView_group);
        picButton = findViewById(ViewIds.imageBtn_icon);
        picLayout = findViewById(ViewIds.linearLayout_icon);
        continuousDrawCheck = findViewById(ViewIds.checkBox_conDraw);
        baseHeightEdit = findViewById(ViewIds.editText_baseHeight);
        distanceEdit = findViewById(ViewIds.editText_distance);
        initTexts();

        groupSelectView.setOnClickListener(this);
        picView.setOnClickListener(this);
        picButton.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        // The toolbar's navigation button closes the screen without saving anything.
        toolbar.setNavigationOnClickListener((View v) -> finish());
        confirmButton.setOnClickListener(this);

        // Without stored settings there is nothing to edit and the activity finishes; otherwise a
        // stored group of 0 is read as group 1.
        VcMarkElevSet markSet = JNIOMapSrv.GetMarkElevSet();
        if (markSet != null) {
            pic = markSet.pic;
            elev = markSet.elev;
            dist = markSet.dist;
            conDraw = markSet.bConDraw;
            idGroup = markSet.idGroup; if (idGroup == 0) idGroup = 1;

            if (conDraw != 0) continuousDrawCheck.setChecked(true);
            // Numbers are printed with %f and passed through formatNumberText before going into
            // the edit fields.
            UiHelper.setTextIfChanged(distanceEdit, oFun.formatNumberText(LangUtil.format("%f", dist)));
            UiHelper.setTextIfChanged(baseHeightEdit, oFun.formatNumberText(LangUtil.format("%f", elev)));
            updateGroup();
            loadPic(pic.iSignPic);
        }
        else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
