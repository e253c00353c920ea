/*
 * Edits one track class (name, a link-attribute switch, line colour, width, opacity, track style
 * and line type) on a form and hands the edited class back to the calling activity. start packs an
 * index and an optional class into the launch extras, and onCreate reads them through
 * loadClassInfo before building the screen. onCreate then builds the track-style and line-type
 * options and fills every widget from trackClass. onClick runs the pickers and the save, and save
 * writes the widgets back into trackClass, checks width and opacity, and returns the class with
 * its original index. The link-attribute checkbox controls whether the styling rows show and
 * whether width and opacity are saved.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.ObjectCallback;

import java.util.ArrayList;

public class MapTrackClassLinkActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Index echoed back on save; a negative value means a new class, and a value of zero or more
     * means editing an existing one, which then requires class data in the extras.
     */
    int classIdx = 0;// iClassIdx >=0 为修改索引
    /**
     * The class being edited, mutated in place by the pickers and the save; it is set by
     * loadClassInfo before any view exists.
     */
    VcTrackClass trackClass = null;

    TextView titleText;
    Button cancelButton;
    Button saveButton;

    TextView nameLabel;
    EditText nameEdit;
    CheckBox linkAttrCheck;

    RelativeLayout lineColorRow;
    TextView lineColorLabel;
    ImageButton lineColorButton;
    CheckBox lineColorCheck;

    RelativeLayout lineWidthRow;
    TextView lineWidthLabel;
    EditText lineWidthEdit;
    TextView unitLabel;
    CheckBox lineWidthCheck;

    RelativeLayout opacityRow;
    TextView opacityLabel;
    EditText opacityEdit;
    CheckBox opacityCheck;

    RelativeLayout trackStyleRow;
    TextView trackStyleLabel;
    Button trackStyleButton;
    CheckBox trackStyleCheck;

    /**
     * Holds the eight track-style names and the selected index, which is later written to
     * iTrackStyle.
     */
    TreeNode trackStyleOption;

    RelativeLayout lineTypeRow;
    TextView lineTypeLabel;
    ImageButton lineTypeButton;
    CheckBox lineTypeCheck;
    /**
     * Built from iLineType; its current object is shown on the button when it is a Bitmap.
     */
    TreeNode lineTypeOption;

    /**
     * Pass a negative classIdx with a null classInfo to create a class, because loadClassInfo
     * rejects a non-negative index without class data.
     */
    public static void start(Activity activity, int requestCode, int classIdx, VcTrackClass classInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("iClassIdx", classIdx);
        if (classInfo != null) {
            bundle.putSerializable("oClassInfo", classInfo);
        }
        UiHelper.startActivityForResultWithExtras(activity, MapTrackClassLinkActivity.class, requestCode, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return stops here; only otherwise are the result extras read.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        UiHelper.getResultExtras(resultCode, data);
    }

    /**
     * Only the link-attribute checkbox registers this listener, so the flag toggled is always
     * iLinkAttr.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        trackClass.iLinkAttr = isChecked ? 1 : 0;
        updateRowVisibility();
    }

    /**
     * Handles cancel, save and the three picker buttons; the pickers change only trackClass or the
     * option nodes, so nothing is kept until save.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == saveButton) {
            String strTmp;

            strTmp = UiHelper.getEditTextText(nameEdit);
            String lineWidthText = UiHelper.getEditTextText(lineWidthEdit);
            String opacityText = UiHelper.getEditTextText(opacityEdit);
            trackClass.strClassName = DataUtils.utf8Bytes(strTmp);

            // Style and line type come from the option nodes rather than the widgets, since the
            // dialogs update valueIndex directly.
            trackClass.iTrackStyle = trackStyleOption.valueIndex;
            trackClass.iLineType = lineTypeOption.valueIndex;

            // The stored flags are inverted: a checked "enable" box saves 0, and an unchecked one
            // saves 1.
            trackClass.bCloseLineClr = (byte) (lineColorCheck.isChecked() ? 0 : 1);
            trackClass.bCloseLineWidth = (byte) (lineWidthCheck.isChecked() ? 0 : 1);
            trackClass.bCloseOpacity = (byte) (opacityCheck.isChecked() ? 0 : 1);
            trackClass.bCloseTrackStyle = (byte) (trackStyleCheck.isChecked() ? 0 : 1);
            trackClass.bCloseLineType = (byte) (lineTypeCheck.isChecked() ? 0 : 1);

            // With linked attributes off, width and opacity are not parsed, so their previous
            // values are kept while the name, style, type and flags are still saved.
            if (trackClass.iLinkAttr != 0) {
                try {
                    trackClass.iLineWidth = JNIOCommon.atoi(lineWidthText);
                    trackClass.iOpacity = JNIOCommon.atoi(opacityText);

                    String rangeText = StringRes.translate("线条宽度为%1-%2像素");
                    int maxWidth = 30;
                    // Styles 5 and 6 measure width in centimetres with a limit of 10000, while the
                    // others use pixels with a limit of 30; for example, style 5 with width 500
                    // passes, but style 0 with width 31 is rejected.
                    if (trackClass.iTrackStyle == 5 || trackClass.iTrackStyle == 6) {
                        rangeText = StringRes.translate("线条宽度为%1-%2厘米");
                        maxWidth = 10000;
                    }
                    // Any failed check returns before the result is set, so the activity stays
                    // open with the partly updated trackClass.
                    if (trackClass.iLineWidth < 1 || trackClass.iLineWidth > maxWidth) {
                        oFun.showMessage(this, StringRes.fillPlaceholders(rangeText, 1, maxWidth));
                        return;
                    }
                    if (trackClass.iOpacity < 1 || trackClass.iOpacity > 100) {
                        oFun.showMessage(this, StringRes.fillPlaceholders(StringRes.translate("线条不透明度为%1-%2"), 1, 100));
                        return;
                    }
                } catch (Exception e) {
                    AppLog.logInfo(this, e.toString());
                    oFun.showMessage(this, StringRes.translate("请输入一个整数"));
                    return;
                }
            }
            // The index goes back unchanged so the caller can tell a new class (negative) from
            // which existing one to replace.
            Bundle bundle = new Bundle();
            bundle.putInt("iClassIdx", classIdx);
            bundle.putSerializable("oClassInfo", trackClass);
            UiHelper.finishOkWithExtras(this, bundle);
        } else if (v == lineColorButton) {
            // The colour is stored only once the picker reports a value; the button preview is
            // updated at the same time.
            ObjectCallback callback = value -> {
                Integer iColor = (Integer) value;
                setLineColor(iColor, false, lineColorButton);
                trackClass.iLineClr = iColor;
            };
            oFun.showColorPicker(this, trackClass.iLineClr, callback);
        } else if (v == trackStyleButton) {
            String[] items = (String[]) trackStyleOption.names.toArray(new String[0]);
            // Picking a style also refreshes the unit label, since styles 5 and 6 switch it to
            // centimetres.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                trackStyleOption.valueIndex = which;
                UiHelper.setTextOrEmpty(trackStyleButton, trackStyleOption.getCurrentName());
                updateUnitLabel();
                dialog.dismiss();
            };
            oFun.showSingleChoiceDialog(this, items, trackStyleOption.title, trackStyleOption.valueIndex, listener);
        } else if (v == lineTypeButton) {
            IntCallback callback = which -> {
                lineTypeOption.valueIndex = which;
                Object object = lineTypeOption.getCurrentObject();
                if (object instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) object;
                    lineTypeButton.setImageBitmap(bitmap);
                }
            };
            IconDialogAdapter.showItemDialog(this, lineTypeOption, callback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * loadClassInfo runs before setContentView, so bad extras finish the activity without building
     * any views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!loadClassInfo()) {
            finish();
            return;
        }

        // 设置当前Activity界面布局
        setContentView(LayoutIds.map_track_class_link);
        titleText = findViewById(ViewIds.text_title);
        cancelButton = findViewById(ViewIds.btn_cancel);
        saveButton = findViewById(ViewIds.btn_save);

        nameLabel = findViewById(ViewIds.text_name);
        nameEdit = findViewById(ViewIds.edit_name);
        linkAttrCheck = findViewById(ViewIds.check_link_attr);
        lineColorRow = findViewById(ViewIds.layout_line_color);
        lineColorLabel = findViewById(ViewIds.text_line_color);
        lineColorButton = findViewById(ViewIds.btn_line_color);
        lineColorCheck = findViewById(ViewIds.check_line_color);
        lineWidthRow = findViewById(ViewIds.layout_line_width);
        lineWidthLabel = findViewById(ViewIds.text_line_width);
        lineWidthEdit = findViewById(ViewIds.edit_line_width);
        unitLabel = findViewById(ViewIds.text_unit);
        lineWidthCheck = findViewById(ViewIds.check_line_width);
        opacityRow = findViewById(ViewIds.layout_opacity);
        opacityEdit = findViewById(ViewIds.edit_opacity);
        opacityLabel = findViewById(ViewIds.text_opacity);
        opacityCheck = findViewById(ViewIds.check_opacity);
        trackStyleRow = findViewById(ViewIds.layout_track_style);
        trackStyleLabel = findViewById(ViewIds.text_track_style);
        trackStyleButton = findViewById(ViewIds.btn_track_style);
        trackStyleCheck = findViewById(ViewIds.check_track_style);
        lineTypeRow = findViewById(ViewIds.layout_line_type);
        lineTypeLabel = findViewById(ViewIds.text_line_type);
        lineTypeButton = findViewById(ViewIds.btn_line_type);
        lineTypeCheck = findViewById(ViewIds.check_line_type);
        setLabelTexts();

        UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The listener is attached before setChecked below, so restoring a set flag toggles the
        // rows at once; the updateRowVisibility call at the end covers the case where the box does
        // not change.
        linkAttrCheck.setOnCheckedChangeListener(this);

        trackStyleButton.setOnClickListener(this);
        lineTypeButton.setOnClickListener(this);

        ArrayList<String> styleNames = new ArrayList<>();
        // Exactly eight styles, with indices 0 to 7, are fetched; iTrackStyle is used directly as
        // the index into this list.
        for (int i = 0; i < 8; i++) {
            styleNames.add(JNIOCommon.GetMapTrackStyleTxt(i));
        }
        TreeNode styleOption = new TreeNode(StringRes.translate("距离选项"));
        styleOption.valueIndex = trackClass.iTrackStyle;
        styleOption.names = styleNames;

        UiHelper.setTextOrEmpty(trackStyleButton, styleOption.getCurrentName());
        trackStyleOption = styleOption;

        UiHelper.setTextIfChanged(nameEdit, DataUtils.bytesToString(trackClass.strClassName));
        linkAttrCheck.setChecked(trackClass.iLinkAttr != 0);

        UiHelper.setTextIfChanged(lineWidthEdit, StringRes.format("%d", trackClass.iLineWidth));

        lineColorButton.setOnClickListener(this);
        setLineColor(trackClass.iLineClr, false, lineColorButton);

        UiHelper.setTextIfChanged(opacityEdit, StringRes.format("%d", trackClass.iOpacity));

        lineTypeButton.setBackgroundResource(DrawableRes.line_type_button_bg);
        // A null option makes the activity finish, and this happens after the other widgets have
        // already been filled.
        TreeNode pickOption = oFun.createLineTypeOption(this, trackClass.iLineType);
        lineTypeOption = pickOption;
        if (pickOption == null) {
            finish();
            return;
        }
        Object object = lineTypeOption.getCurrentObject();
        if (object instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) object;
            lineTypeButton.setImageBitmap(bitmap);
        }

        // Each enable box is checked when its stored close flag is 0, which mirrors the inversion
        // used on save.
        lineColorCheck.setChecked(trackClass.bCloseLineClr == 0);
        lineWidthCheck.setChecked(trackClass.bCloseLineWidth == 0);
        opacityCheck.setChecked(trackClass.bCloseOpacity == 0);
        trackStyleCheck.setChecked(trackClass.bCloseTrackStyle == 0);
        lineTypeCheck.setChecked(trackClass.bCloseLineType == 0);

        updateUnitLabel();
        updateRowVisibility();

        AppUtil.setAdjustResize(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false to abort when there are no extras, or when an existing index (zero or more)
     * comes without class data; Bundle.getInt gives 0 for a missing key, so a missing index also
     * counts as an edit.
     */
    boolean loadClassInfo() {
        VcTrackClass trackClassInfo;
        Bundle bundle = this.getIntent().getExtras();
        if(bundle == null) { AppLog.logDetail(this, "InitBundleData bundle == null");return false; }

        classIdx = bundle.getInt("iClassIdx");
        trackClassInfo = (VcTrackClass) bundle.getSerializable("oClassInfo");
        this.trackClass = trackClassInfo;
        if (classIdx >= 0 && trackClassInfo == null) return false;
        // A negative index with no data starts from a default VcTrackClass.
        if(trackClassInfo == null) { this.trackClass = new VcTrackClass();}

        // A colour of 0 is taken to mean an unset class: a width of 0 becomes 1 and an opacity of
        // 0 becomes 50, while non-zero values stay as they are.
        if (trackClass.iLineClr == 0) {
            if (trackClass.iLineWidth == 0) trackClass.iLineWidth = 1;
            if (trackClass.iOpacity == 0) trackClass.iOpacity = 50;
        }
        return true;
    }

    void setLabelTexts() {
        UiHelper.setTextIfChanged(titleText, StringRes.translate("自定义轨迹类别"));

        UiHelper.setTextIfChanged(saveButton, StringRes.translate("保存"));

        UiHelper.setTextIfChanged(nameLabel, StringRes.translate("名称"));
        UiHelper.setTextIfChanged(linkAttrCheck, StringRes.translate("关联属性"));
        UiHelper.setTextIfChanged(lineColorLabel, StringRes.translate("线条颜色"));
        UiHelper.setTextIfChanged(lineWidthLabel, StringRes.translate("线条宽度"));
        UiHelper.setTextIfChanged(opacityLabel, StringRes.translate("不透明度"));
        UiHelper.setTextIfChanged(trackStyleLabel, StringRes.translate("轨迹风格"));
        UiHelper.setTextIfChanged(unitLabel, StringRes.translate("像素"));
        UiHelper.setTextIfChanged(lineTypeLabel, StringRes.translate("线型"));

        UiHelper.setTextIfChanged(lineColorCheck, StringRes.translate("启用线条颜色"));
        UiHelper.setTextIfChanged(lineWidthCheck, StringRes.translate("启用线条宽度"));
        UiHelper.setTextIfChanged(opacityCheck, StringRes.translate("启用不透明度"));
        UiHelper.setTextIfChanged(trackStyleCheck, StringRes.translate("启用轨迹风格"));
        UiHelper.setTextIfChanged(lineTypeCheck, StringRes.translate("启用线型"));
    }

    public void setLineColor(int iColor, boolean bWithAlpha, ImageButton btnLineColor) {
        // Unless the colour already carries alpha, it is passed through DataUtils.withAlpha before
        // being used as the button background.
        int argb = bWithAlpha ? iColor : DataUtils.withAlpha(iColor, true);
        if (btnLineColor == null) return;
        btnLineColor.setBackgroundColor(argb);
    }

    /**
     * The five rows and their five enable boxes share one visibility, taken from iLinkAttr:
     * VISIBLE when it is non-zero and GONE otherwise.
     */
    void updateRowVisibility() {
        int visibility = trackClass.iLinkAttr != 0 ? View.VISIBLE : View.GONE;
        UiHelper.setVisibilityIfChanged(trackStyleRow, visibility);
        UiHelper.setVisibilityIfChanged(lineColorRow, visibility);
        UiHelper.setVisibilityIfChanged(lineWidthRow, visibility);
        UiHelper.setVisibilityIfChanged(opacityRow, visibility);
        UiHelper.setVisibilityIfChanged(lineTypeRow, visibility);

        UiHelper.setVisibilityIfChanged(trackStyleCheck, visibility);
        UiHelper.setVisibilityIfChanged(lineColorCheck, visibility);
        UiHelper.setVisibilityIfChanged(lineWidthCheck, visibility);
        UiHelper.setVisibilityIfChanged(opacityCheck, visibility);
        UiHelper.setVisibilityIfChanged(lineTypeCheck, visibility);
    }

    /**
     * Uses the same style 5 and 6 rule as the width check on save, so the unit shown matches the
     * limit applied there.
     */
    void updateUnitLabel() {
        int styleIdx = trackStyleOption.valueIndex;
        String unitText = StringRes.translate("像素");
        if (styleIdx == 5 || styleIdx == 6) unitText = StringRes.translate("厘米");
        UiHelper.setTextIfChanged(unitLabel, unitText);
    }
}
