/*
 * Edits one map shape's name, comment, group, show level, overlay layer, shape type, sector
 * angles, line and fill styling and icon, and returns the result to the activity that started it.
 * loadIntentState reads the caller's extras and, for a new button, replaces the static
 * editingShape with a fresh shape; onCreate then fills every view from that shape and the index
 * fields. Taps open choice dialogs, colour pickers or sub-activities, and their results come back
 * through callbacks or onActivityResult to update editingShape, the index fields and the preview
 * drawn by refreshPreview. On save, onClick checks lengths, levels and angles, writes the fields
 * back, calls applyStyleFromViews, places the shape in DesignToolbarActivity.sharedShape and
 * finishes with a bundle of the non-shape values.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.IntPairCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StatusBarToolbar;

/**
 * The activity is its own click, focus and checked-change listener, so onClick picks its branch by
 * comparing the tapped view with the view fields.
 */
public class DesignShapeSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each request code marks which sub-activity a result in onActivityResult belongs to;
     * requestColorGradient is used for both the gradient screen and the fill-pattern screen.
     */
    public final int requestGroupSelect = 101;
    public final int requestShapeSelect = 102;
    final int requestColorGradient = 1001;
    public final int requestLineColor = 103;
    public final int requestAreaColor = 104;
    public final int requestTemplate = 105;
    public final int requestWebPage = 106;
    public final int requestPicSelect = 107;
    /**
     * Passed both to oFun.getLayerNames and to JNIODef.CK_GET_OVERLAY_VALUE, so the layer list and
     * the stored overlay index are read with the same key.
     */
    final int overlayKeyDefault = 13;

    /**
     * hotKeyValue and tagData come from the launching extras and are returned unchanged in the
     * save bundle; groupId can change through the group selector.
     */
    int hotKeyValue;
    int groupId = 0;
    int tagData;
    /**
     * Holds an IntConstants shape value (rectangle, sector or polygon); only SHAPE_SECTOR gets
     * angle checks and CAD-to-Omap conversion at save.
     */
    int shapeType = 0;
    boolean continuousDraw = false;
    /**
     * Shared by every instance and read by static callers. loadIntentState creates a fresh shape
     * for a new button (iTagData 0), so a caller that wants an existing shape edited must assign
     * it before starting the activity.
     */
    static VcMapShape editingShape;
    /**
     * Angles as the user sees them in the edit fields (CAD form); the save path converts them to
     * Omap form before storing them on the shape.
     */
    double startAngle = 0.0;
    double endAngle = 0.0;

    /**
     * Passed to the TreeNode constructor that builds the shape-type list.
     */
    final int layerCount = 11;

    /**
     * The chosen position becomes editingShape.iShowFlag, and onCreate indexes this array with
     * iShowFlag, so the stored value must stay within 0..4.
     */
    final String[] showFlagNames = {LangUtil.translate("不显示属性"), LangUtil.translate("显示名称"), LangUtil.translate("显示面积"),
            LangUtil.translate("显示名称与面积"), LangUtil.translate("显示名称面积与周长")};
    int showFlagIndex = 0;
    /**
     * The position equals editingShape.iFillType: 0 is a fixed colour, 1 a gradient, 2 a picture
     * pattern and 3 a CAD pattern, as the branches in onClick and refreshPreview treat them.
     */
    final String[] fillTypeNames = {LangUtil.translate("固定颜色"), LangUtil.translate("渐变色"), LangUtil.translate("图片图案"), LangUtil.translate("CAD图案")};
    final String[] layerNames = oFun.getLayerNames(overlayKeyDefault);
    int layerIndex = 0;
    /**
     * alphaNames and alphaValues run in parallel, as do colorNames and lineColorValues; the last
     * colorNames entry is treated as the custom-colour choice.
     */
    String[] alphaNames = MapFunctions.getTransparencyList(false).toArray(new String[0]);
    String[] colorNames = MapFunctions.getColorNameList(false).toArray(new String[0]);
    /**
     * Used as the preset table for both line and fill colours when a preset index comes back from
     * the colour selector.
     */
    int[] lineColorValues = oFun.toIntArray(MapFunctions.getColorValues(false).toArray(new Integer[0]));
    /**
     * Indices into colorNames; the last index means the real colour lives in the shape's dwLineClr
     * or dwAreaClr and was chosen in a colour picker.
     */
    int lineColorIndex = 0;
    int areaColorIndex = 0;
    int[] alphaValues = oFun.toIntArray(MapFunctions.getTransparencyValues(false));
    int lineAlphaIndex = 0;
    int fillAlphaIndex = 0;
    /**
     * The chosen position is stored as editingShape.bNoClickEvent; position 1 interacts with the
     * editable checkbox in onCheckedChanged and at save.
     */
    String[] clickEventNames = new String[]{LangUtil.translate("默认"), LangUtil.translate("不响应事件"),
            LangUtil.translate("仅显示备注模板"), LangUtil.translate("仅显示图形信息")};
    int clickEventIndex = 0;
    RelativeLayout lineLayout;
    RelativeLayout fillLayout;
    LinearLayout headerLayout;
    LinearLayout angleLayout;
    LinearLayout endAngleLayout;
    LinearLayout picLayout;
    RelativeLayout levelRow;
    StatusBarToolbar toolbar;
    TextView titleLabel;
    TextView nameLabel;
    TextView commentLabel;
    TextView folderLabel;
    TextView groupText;
    TextView iconText;
    TextView layerLabel;
    TextView levelLabel;
    TextView shapeTypeLabel;
    TextView clickEventLabel;
    TextView startAngleLabel;
    TextView endAngleLabel;
    TextView attrLabel;
    TextView lineColorLabel;
    TextView lineAlphaLabel;
    TextView lineWidthLabel;
    TextView pixelLabel;
    TextView fillPreviewLabel;
    TextView fillAlphaLabel;
    TextView fillTypeLabel;
    Button saveButton;
    ImageView nameClearButton;
    ImageView templateButton;
    ImageView commentHelpButton;
    Button clickEventButton;
    Button layerButton;
    Button levelButton;
    Button shapeTypeButton;
    CheckBox editableCheck;
    CheckBox continuousCheck;
    CheckBox noClickCheck;
    Button showFlagButton;
    Button fillTypeButton;
    EditText nameEdit;
    EditText commentEdit;
    EditText startAngleEdit;
    EditText endAngleEdit;
    EditText lineWidthEdit;
    ImageButton picButton;
    ImageButton lineColorSwatch;
    Button lineAlphaButton;
    Button lineColorButton;
    Button fillAlphaButton;
    Button fillColorButton;
    ImageButton fillPreview;
    ImageButton fillPreviewOverlay;
    /**
     * Built in onCreate from a three-entry name list; the shape-type dialog reads its names, title
     * and current index from it.
     */
    TreeNode shapeTypeList;

    /**
     * Colours resolved for the preview through oFun.resolveColor; refreshPreview rewrites them
     * each time it runs.
     */
    int lineColorValue;
    int areaColorValue;
    /**
     * Result flag of applyStyleFromViews, which has no return value; the save branch stops when it
     * is false.
     */
    boolean styleApplied;

    /**
     * The preview depends on groupId through oFun.resolveColor, but after a group change it is
     * redrawn only when at least one of the two colour indices is 0; with line index 3 and area
     * index 0 it redraws, with 3 and 5 it does not.
     */
    private void refreshColorsIfUnset() {
        if (lineColorIndex != 0 && areaColorIndex != 0) return;
        refreshPreview();
    }

    /**
     * Sets every static label and hint to its translated text; onCreate calls it once after the
     * views are found.
     */
    void initViewTexts() {
        UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("设计图形"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
        UiHelper.setTextIfChanged(commentLabel, LangUtil.translate("备注"));
        UiHelper.setTextIfChanged(folderLabel, LangUtil.translateWithArg("奥维对象", "文件夹"));
        UiHelper.setTextIfChanged(layerLabel, LangUtil.translate("叠放层次"));
        UiHelper.setTextIfChanged(levelLabel, LangUtil.translate("显示级别"));
        UiHelper.setTextIfChanged(shapeTypeLabel, LangUtil.translate("图形类型"));
        UiHelper.setTextIfChanged(editableCheck, LangUtil.translate("可编辑状态"));
        UiHelper.setTextIfChanged(continuousCheck, LangUtil.translate("连续绘制"));
        UiHelper.setTextIfChanged(attrLabel, LangUtil.translate("属性"));
        UiHelper.setTextIfChanged(lineColorLabel, LangUtil.translate("线条颜色"));
        UiHelper.setTextIfChanged(lineAlphaLabel, LangUtil.translate("线条透明度"));
        UiHelper.setTextIfChanged(lineWidthLabel, LangUtil.translate("线条宽度"));
        UiHelper.setTextIfChanged(pixelLabel, LangUtil.translate("像素"));
        UiHelper.setTextIfChanged(fillPreviewLabel, LangUtil.translate("填充预览"));
        UiHelper.setTextIfChanged(fillAlphaLabel, LangUtil.translate("填充透明度"));
        UiHelper.setTextIfChanged(fillTypeLabel, LangUtil.translate("填充类型"));
        UiHelper.setTextIfChanged(noClickCheck, LangUtil.translate("不响应点击事件"));
        UiHelper.setHintIfChanged(endAngleEdit, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(nameEdit, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(startAngleEdit, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(lineWidthEdit, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(commentEdit, LangUtil.translate("请输入"));
        UiHelper.setTextIfChanged(clickEventLabel, LangUtil.translate("点击事件"));
        UiHelper.setTextIfChanged(startAngleLabel, LangUtil.translate("起始角度"));
        UiHelper.setTextIfChanged(endAngleLabel, LangUtil.translate("终止角度"));
    }

    //关闭activity
    public void closeActivity() {
        // Finishes without setting a result; the toolbar's navigation button calls it.
        finish();
    }

    /**
     * Loads the icon bitmap for the given id and shows it with a caption such as "icon\n(ID: 42)";
     * called in onCreate with mov3d.iEyeToView and again after an icon is picked.
     */
    public void showPicIcon(int iPicImg) {
        Bitmap bmPicIcon = oFun.loadPicBitmap(iPicImg);
        picButton.setImageBitmap(bmPicIcon);
        String sInfo = LangUtil.format("%s\n(ID: %d)", LangUtil.translate("图标"), iPicImg);
        UiHelper.setTextIfChanged(iconText, sInfo);
    }

    /**
     * Always refreshes the line swatch; for fill type 0 it paints the resolved area colour on both
     * preview views, otherwise it asks the native side for a pattern image at the preview's
     * current size.
     */
    void refreshPreview() {
        lineColorValue = oFun.resolveColor(groupId, lineColorIndex, lineColorValue, false);
        int lineRgb = DataUtils.withAlpha(lineColorValue, true);
        lineColorSwatch.setBackgroundColor(lineRgb);
        // Solid fill only needs a colour, so no view size is required in this branch.
        if (editingShape.iFillType == 0) {
            areaColorValue = oFun.resolveColor(groupId, areaColorIndex, areaColorValue, false);
            int ARGB = DataUtils.withAlpha(areaColorValue, true);
            fillPreview.setBackgroundColor(ARGB);
            fillPreviewOverlay.setBackgroundColor(ARGB);
        } else {
            // Both sizes are 0 until the view has been laid out, so the first call from onCreate
            // takes the fallback path; the global layout listener calls this method again once a
            // size exists.
            int width = fillPreview.getWidth();
            int height = fillPreview.getHeight();
            Bitmap bm = null;
            if (width > 0 && height > 0) {
                // The base colour passed to resolveColor here is the shape's stored dwAreaClr
                // rather than the cached areaColorValue.
                areaColorValue = oFun.resolveColor(groupId, areaColorIndex, editingShape.dwAreaClr, false);
                byte[] byImg = JNIOMapSrv.MakeShapeFillPatternShowImg(width, height, editingShape.iFillType, editingShape.dwFillPattern,
                        0xFF808080, editingShape.dwFillChgClr, areaColorValue, editingShape.fFillRotate, 0, editingShape.iFillSubType);
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which
                // also sends this call to the fallback below.
                bm = BitmapFactory.decodeByteArray(byImg, 0, byImg.length);
            }
            if (bm != null) {
                UiHelper.setBackgroundBitmap(fillPreview, bm);
            } else {
                // Fallback paints the same constant colour 0xFF808080 that the pattern renderer
                // received, puts the line colour on the overlay, and re-derives the area colour
                // index from dwAreaClr so the fill button label matches the shape.
                fillPreview.setBackgroundColor(0xFF808080);
                fillPreviewOverlay.setBackgroundColor(lineRgb);
                areaColorIndex = MapFunctions.colorToIndex(editingShape.dwAreaClr, false);
                UiHelper.setTextIfChanged(fillColorButton, colorNames[areaColorIndex]);
            }
        }
    }

    /**
     * Copies show flag, line width and both alphas from the views into editingShape and recomposes
     * both colours with their current indices, setting styleApplied only when every step succeeds.
     */
    void applyStyleFromViews() {
        int lineWidth;
        int lineAlpha;
        int areaAlpha;
        // Cleared first so a true left from an earlier save attempt cannot let a failed parse or
        // an out-of-range width through.
        styleApplied = false;
        try {
            String strWidth = UiHelper.getEditTextText(lineWidthEdit);
            lineWidth = JNIOCommon.atoi(strWidth);
            // Converts the table alpha values with the false direction of AlphaValueRevert, the
            // reverse of the true direction onCreate uses when reading the shape.
            lineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex], false);
            areaAlpha = JNIOCommon.AlphaValueRevert(alphaValues[fillAlphaIndex], false);
        } catch (Exception e) {
            AppLog.logInfo(this, e.toString());
            oFun.showToast(this, LangUtil.translate("请输入一个整数"));
            return;
        }

        final int iShapeLineWidthMin = 0;
        final int iShapeLineWidthMax = 50;

        // Inclusive range: a width of 50 is accepted, 51 or -1 is rejected with a toast naming the
        // range and the shape is not changed.
        if (lineWidth >= iShapeLineWidthMin && lineWidth <= iShapeLineWidthMax) {
            editingShape.iShowFlag = showFlagIndex;
            editingShape.iLineAlpha = lineAlpha;
            editingShape.iLineWidth = lineWidth;
            editingShape.iAreaAlpha = areaAlpha;

            // Both stored colours are taken without alpha and recombined with their indices, so a
            // preset index and a custom colour are encoded together in dwAreaClr and dwLineClr.
            int lineRgb = DataUtils.withAlpha(editingShape.dwLineClr, false);
            int areaRgb = DataUtils.withAlpha(editingShape.dwAreaClr, false);
            editingShape.dwAreaClr = MapFunctions.composeColorValue(areaRgb, areaColorIndex, false);
            editingShape.dwLineClr = MapFunctions.composeColorValue(lineRgb, lineColorIndex, false);
            styleApplied = true;
        } else {
            String errorMsg = LangUtil.fillPlaceholders(LangUtil.translate("线条宽度为%1-%2像素"), iShapeLineWidthMin, iShapeLineWidthMax);
            oFun.showToast(this, errorMsg);
        }
    }

    /**
     * The URL goes out under WebActivity.EXTRA_URL, and the result comes back under requestWebPage
     * with the same key, where it replaces the comment text.
     */
    void openWebPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WebActivity.EXTRA_URL, url);
        UiHelper.startActivityForResultWithExtras(this, WebActivity.class, requestWebPage, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null) {
            return;
        }

        if (requestCode == requestGroupSelect) {
            // A missing key reads as 0, and 0 is ignored so the current group stays selected.
            int idGroupSel = bundle.getInt("idGroupSel");
            if (idGroupSel != 0) {
                groupId = idGroupSel;
                MapFunctions.setObjItemNameToView(groupText, idGroupSel);
                refreshColorsIfUnset();
            }
            return;
        }

        if (requestCode == requestShapeSelect) {
            // Replaces the shared shape with the returned copy; a missing or wrongly typed object
            // leaves the current shape in place.
            VcMapShape mapShape = DataUtils.castObject(bundle.getSerializable("oMapShape"), VcMapShape.class);
            if (mapShape == null) return;
            editingShape = mapShape;
            return;
        }

        // Both the gradient screen and the pattern screen report here; the whole shape is swapped
        // for the returned one before the preview is redrawn.
        if (requestCode == requestColorGradient) {
            VcMapShape mapShape = DataUtils.castObject(bundle.getSerializable("oMapShape"), VcMapShape.class);
            if (mapShape == null) return;
            editingShape = mapShape;
            refreshPreview();
            return;
        }

        if (requestCode == requestLineColor || requestCode == requestAreaColor) {
            // -1 is the default for a missing key, so a result without a selection changes
            // nothing.
            int nSelect = bundle.getInt("nSelect", -1);
            if (nSelect == -1) return;
            String[] items = colorNames;
            // The last colour name is the custom entry; with ten names, index 9 opens a colour
            // picker instead of using the preset table.
            int idx_custom = items.length - 1;
            if (requestCode == requestLineColor) {
                lineColorIndex = nSelect;
                UiHelper.setTextIfChanged(lineColorButton, items[nSelect]);
                if (idx_custom == nSelect) {
                    // The picker callback writes both the shape colour and the cached value and
                    // redraws; the early return below leaves the redraw to the callback.
                    ObjectCallback cb = v -> {
                        editingShape.dwLineClr =(int) v;
                        lineColorValue = (int) v;
                        refreshPreview();
                    };
                    oFun.showColorPicker(this, editingShape.dwLineClr,  cb);
                    return;
                }
                // A preset index takes its colour from lineColorValues, and the cached value
                // follows so the next refreshPreview starts from it.
                editingShape.dwLineClr = lineColorValues[nSelect];
                lineColorValue = editingShape.dwLineClr;
            } else {
                areaColorIndex = nSelect;
                UiHelper.setTextIfChanged(fillColorButton, items[nSelect]);
                if (idx_custom == nSelect) {
                    ObjectCallback  cb = v -> {
                        editingShape.dwAreaClr = (int) v;
                        areaColorValue = (int) v;
                        refreshPreview();
                    };
                    oFun.showColorPicker(this, editingShape.dwAreaClr, cb);
                    return;
                }
                // Fill presets are read from the same lineColorValues table as line presets,
                // matching the single colorNames list shown for both.
                editingShape.dwAreaClr = lineColorValues[nSelect];
                areaColorValue = editingShape.dwAreaClr;
            }
            refreshPreview();
            return;
        }

        if (requestCode == requestTemplate) {
            // The chosen template name is merged into the current comment text by the native
            // helper and the result is opened in the web page; the comment field itself changes
            // only when that page returns.
            String commentTemplate = bundle.getString("sTempName");
            if (commentTemplate == null) return;
            String commentUrl = UiHelper.getEditTextText(commentEdit);
            commentUrl = JNIOMapSrvFunc.ChangeCommentTemplateName(commentUrl, commentTemplate);
            openWebPage(commentUrl);
            return;
        }
        if (requestCode == requestWebPage) {
            String comment = bundle.getString(WebActivity.EXTRA_URL);
            if (comment != null) {
                UiHelper.setTextIfChanged(commentEdit, comment);
            }
            // Runs whether or not a comment came back, so the help button's state always follows
            // the comment text after the page closes.
            MapFunctions.showImageView(commentHelpButton, commentEdit);
            return;
        }

        if (requestCode == requestPicSelect) {
            // A missing key reads as 0; the chosen id is stored in mov3d.iEyeToView, which
            // onCreate and the picture button also use as the icon id.
            int iPicSel = bundle.getInt("iPicSel");

            editingShape.mov3d.iEyeToView = iPicSel;
            // Ids that JNIODef.IS_DB_SIGN_IMG accepts are loaded through the native database call
            // before showPicIcon asks for the bitmap.
            if (JNIODef.IS_DB_SIGN_IMG(iPicSel))
                JNIOMapSrv.DbLoadMapSignImg(iPicSel, true);
            showPicIcon(iPicSel);
            return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean on) {
        if (buttonView == editableCheck && on && clickEventIndex == 1) {
            clickEventIndex = 0;
            UiHelper.setTextIfChanged(clickEventButton, clickEventNames[clickEventIndex]);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {

            // The save path reads the texts, parses the angles, encodes to UTF-8, then runs the
            // length, level and angle checks; any failure shows a message and returns before the
            // shape is modified.
            String str = UiHelper.getEditTextText(nameEdit);
            String strComment = UiHelper.getEditTextText(commentEdit);

            startAngle = JNIOCommon.atof(UiHelper.getEditTextText(startAngleEdit));
            endAngle = JNIOCommon.atof(UiHelper.getEditTextText(endAngleEdit));

            byte[] strName = DataUtils.utf8Bytes(str);
            byte[] comment = DataUtils.utf8Bytes(strComment);
            // A null encoding ends the save with a generic error toast.
            if (strName == null || comment == null) {
                oFun.showToast(this, LangUtil.translate("未知错误"));
                return;
            }

            int iNameLen = strName.length;
            int iCommentLen = comment.length;

            // The limits are on UTF-8 byte counts, not characters, so each CJK character counts
            // three bytes, and a length equal to the limit is already rejected.
            if (iNameLen >= JNIODef.MAX_NAME_LEN()) {
                MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"), JNIODef.MAX_NAME_LEN(), iNameLen);
                return;
            }

            if (iCommentLen >= JNIODef.MAX_COMMENT_LEN()) {
                MapFunctions.showCharLimitToast(this, LangUtil.translate("备注"), JNIODef.MAX_COMMENT_LEN(), iCommentLen);
                return;
            }

            // The native level check must pass before anything else is written; the picker can
            // store a maximum below the minimum, and this is where that is caught.
            if (!JNIOMapSrvFunc.CheckObjShowLevel(editingShape.iShowLevel, editingShape.iShowLevelMax)) {
                oFun.showAlert(this, null, LangUtil.translate("最大显示级别不能小于最小显示级别"));
                return;
            }

            //扇形需校验起始/终止角度
            if (shapeType == IntConstants.SHAPE_SECTOR) {
                // Both angles exactly 0 are rejected first, so every later check runs with at
                // least one non-zero angle.
                if (startAngle == 0 && endAngle == 0) {
                    oFun.showToast(this, LangUtil.translate("角度不能全为0"));
                    return;
                }
                // When either angle's magnitude is above 1e-6, the start must lie more than 2
                // degrees below the end: start 10 with end 11 fails since 10 > 9, start 10 with
                // end 13 passes.
                if (!(Math.abs(startAngle) <= 1e-06) || !(Math.abs(endAngle) <= 1e-06)) {//有输入角度
                    if (startAngle > (endAngle - 2)) {
                        oFun.showAlert(this, null, LangUtil.translate("角度不全为0时, 起始角度必须比终点角度小2度以上"));
                        return;
                    }
                }
                int startAngleMin = 0;
                int startAngleMax = 360;
                int endAngleMin = 0;
                int endAngleMax = 720;
                // Both ranges are inclusive: start 0..360 and end 0..720, so end 720 passes here
                // but start 361 fails.
                if (startAngle < startAngleMin || startAngle > startAngleMax) {
                    String tips = LangUtil.fillPlaceholders(LangUtil.translate("起始角度范围必须在(%1 - %2)之间"), startAngleMin, startAngleMax);
                    oFun.showAlert(this, null, tips);
                    return;
                }
                if (endAngle < endAngleMin || endAngle > endAngleMax) {
                    String tips = LangUtil.fillPlaceholders(LangUtil.translate("终止角度范围必须在(%1 - %2)之间"), endAngleMin, endAngleMax);
                    oFun.showAlert(this, null, tips);
                    return;
                }
                // Start 0 with end 360 skips the order and span checks, so a full circle can be
                // entered only in that form; start 10 with end 370 passes the range checks above
                // but fails here with a 360-degree span.
                if (!(startAngle == 0 && (endAngle == 0 || endAngle == 360))) {
                    if (startAngle >= endAngle) {
                        oFun.showAlert(this, null, LangUtil.translate("起始角度必须小于终止角度"));
                        return;
                    }
                    if ((endAngle - startAngle) >= 360) {
                        oFun.showAlert(this, null, LangUtil.translate("扇形夹角必须小于360度"));
                        return;
                    }
                }
                // One-element arrays act as in/out parameters; CadAngleToOmap undoes the
                // OmapAngleToCad conversion onCreate applied for display.
                double[] startRef = {startAngle};
                double[] endRef = {endAngle};
                JNIOCommon.CadAngleToOmap(startRef, endRef);
                startAngle = startRef[0];
                endAngle = endRef[0];
            } else if (shapeType == IntConstants.SHAPE_RECT) {
                startAngle = 0.0f;
                endAngle = 0.0f;
            }
            editingShape.dStartAngle = startAngle;
            editingShape.dEndAngle = endAngle;

            // JNIODef.DRAW_OVERLAY_KEEP is used only when there is no layer button; otherwise the
            // layer index is shifted up by one, reversing the minus one in onCreate, so index 0
            // stores overlay 1.
            int iOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
            if (layerButton != null)//在界面显示时才设置
            {
                iOverlayIdx = layerIndex + 1;
            }

            editingShape.strName = strName;
            editingShape.pstrComment = comment;
            editingShape.bEditMode = editableCheck.isChecked() ? 1 : 0;//可编辑状态
            // Stores clickEventIndex, except that position 1 becomes 0 while the shape is
            // editable: editable with index 1 stores 0, non-editable with index 1 stores 1, index
            // 2 stores 2 either way.
            editingShape.bNoClickEvent = (!editableCheck.isChecked() || clickEventIndex != 1) ? clickEventIndex : 0;//点击事件
            editingShape.iOverlayIdx = iOverlayIdx;//叠放层次

            continuousDraw = continuousCheck.isChecked();

            // A parse failure or a width outside 0..50 leaves the shape's style fields unchanged
            // and shows a toast. The save below continues only when the style was applied.
            applyStyleFromViews();
            if (!styleApplied) {
                return;
            }

            // The extras carry only the ids and flags; the shape travels through the static
            // DesignToolbarActivity.sharedShape, which is set before finishing.
            Bundle bundle = new Bundle();
            bundle.putInt("iHotKeyValue", hotKeyValue);
            bundle.putBoolean("bConDraw", continuousDraw);
            bundle.putInt("idGroup", groupId);
            bundle.putInt("iTagData", tagData);
            bundle.putInt("iShapeType", shapeType);
            DesignToolbarActivity.sharedShape = editingShape;

            UiHelper.finishOkWithExtras(this, bundle);
            return;
        }
        if (v == templateButton) {
            // The selected template comes back under requestTemplate as sTempName.
            Bundle bundle = new Bundle();
            bundle.putInt("iSelectTemp", 1);
            UiHelper.startActivityForResultWithExtras(this, CommentTempMgrActivity.class, requestTemplate, bundle);
            return;
        }
        if (v == commentHelpButton) {
            openWebPage(UiHelper.getEditTextText(commentEdit));
            return;
        }
        if (v == groupText) {
            // The current group is passed in so the selector can start from it; the choice returns
            // under requestGroupSelect.
            Bundle bundle = new Bundle();
            bundle.putInt("idGroupSel", groupId);
            bundle.putInt("iCompFav", 2);
            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroupSelect, bundle);
            return;
        }
        if (v == levelButton) {
            // The picker's first value is converted with JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV and the
            // second is stored as given; the button text is rebuilt from both stored values.
            IntPairCallback  cb = (v1, v2) -> {
                editingShape.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(v1);//显示级别
                editingShape.iShowLevelMax = v2;//显示的最大级别

                UiHelper.setTextIfChanged(levelButton, JNIOCommon.GetMapObjShowLevelTxt(editingShape.iShowLevel, editingShape.iShowLevelMax));
            };
            oFun.showLevelPicker(this,cb, editingShape.iShowLevel,editingShape.iShowLevelMax);
            return;
        }
        if (v == shapeTypeButton) {
            String[] aStr = (String[]) shapeTypeList.names.toArray(new String[0]);
            DialogInterface.OnClickListener cb = (dialog, which) -> {
                shapeTypeList.valueIndex = which;
                // Position 1 is SHAPE_SECTOR in the list built by onCreate, so the angle rows
                // appear only for it; reordering that list would break this test.
                if (which == 1) {//只有扇形才要角度输入
                    UiHelper.setVisibilityIfChanged(angleLayout, View.VISIBLE);
                    UiHelper.setVisibilityIfChanged(endAngleLayout, View.VISIBLE);
                } else {
                    UiHelper.setVisibilityIfChanged(angleLayout, View.GONE);
                    UiHelper.setVisibilityIfChanged(endAngleLayout, View.GONE);
                }
                shapeType = shapeTypeList.getCurrentValue();
                UiHelper.setTextIfChanged(shapeTypeButton, shapeTypeList.getCurrentName());
                dialog.dismiss();
            };
            oFun.showChoiceDialog(this,aStr, shapeTypeList.title,shapeTypeList.valueIndex,cb);//单选列表
            return;
        }
        if (v == lineColorSwatch) {
            // A colour chosen from the swatch is stored directly and the line index moves to the
            // last (custom) entry so the button label reads as custom.
            ObjectCallback  cb = v1 -> {
                editingShape.dwLineClr= (int)v1;
                lineColorValue = (int)v1;
                lineColorIndex = colorNames.length - 1;
                UiHelper.setTextIfChanged(lineColorButton, colorNames[lineColorIndex]);
                refreshPreview();
            };
            // The picker starts from the colour resolved for the current group and index, not from
            // the raw stored value.
            oFun.showColorPicker(this,oFun.resolveColor(groupId, lineColorIndex, editingShape.dwLineClr, false),cb);
            return;
        }
        if (v == fillPreview || v == fillPreviewOverlay) {
            // Solid fill opens a colour picker; gradient and pattern fills open a screen that
            // receives the serialized shape and returns a whole new shape under
            // requestColorGradient.
            if (editingShape.iFillType == 0) {
                ObjectCallback cb = r -> {
                    editingShape.dwAreaClr= (int)r;
                    areaColorValue = (int)r;
                    areaColorIndex = colorNames.length - 1;
                    UiHelper.setTextIfChanged(fillColorButton, colorNames[areaColorIndex]);
                    refreshPreview();
                };
                oFun.showColorPicker(this,oFun.resolveColor(groupId, areaColorIndex, editingShape.dwAreaClr, false),cb);
            } else if (editingShape.iFillType == 1 || editingShape.iFillType == 2 || editingShape.iFillType == 3) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("oMapShape", editingShape);
                if (editingShape.iFillType == 1)//渐变色
                {
                    // Before the gradient screen opens, the shape's area colour is resolved
                    // against the current group and index.
                    editingShape.dwAreaClr = oFun.resolveColor(groupId, areaColorIndex, editingShape.dwAreaClr, false);
                    UiHelper.startActivityForResultWithExtras(this, ColorGradientActivity.class, requestColorGradient, bundle);
                } else if (editingShape.iFillType == 2 || editingShape.iFillType == 3) {
                    if (editingShape.iFillType == 3)//CAD图案需要传入组
                    {
                        // Only the CAD pattern screen receives the group id.
                        bundle.putInt("idGroup", groupId);
                    }
                    UiHelper.startActivityForResultWithExtras(this, FillPatSelectActivity.class, requestColorGradient, bundle);
                } else {
                    return;
                }
            } else {
                return;
            }
            return;
        }
        if (v == layerButton) {
            // Only the index changes here; the shape's overlay index is written at save.
            DialogInterface.OnClickListener cb = (dialog, idx) -> {
                layerIndex = idx;
                UiHelper.setTextIfChanged(layerButton, layerNames[idx]);
                dialog.dismiss();
            };
            oFun.showChoiceDialog(this, layerNames, null, layerIndex, cb);
            return;
        }
        if (v == fillTypeButton) {
            DialogInterface.OnClickListener cb = (dialog, which) -> {
                // Unlike most choices, the fill type goes straight onto the shape; type 0 shows
                // the colour layout and colour button and hides the pattern preview, other types
                // do the opposite.
                editingShape.iFillType = which;
                refreshPreview();
                UiHelper.setTextIfChanged(fillTypeButton, fillTypeNames[editingShape.iFillType]);
                fillPreview.setVisibility(which == 0 ? View.GONE : View.VISIBLE);
                fillLayout.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
                fillColorButton.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
                dialog.dismiss();
            };
            oFun.showChoiceDialog(this,fillTypeNames, null,editingShape.iFillType,cb);
            return;
        }
        if (v == showFlagButton) {
            DialogInterface.OnClickListener cb = (dialog, which) -> {
                // The show flag and both alpha choices are held as indices and copied onto the
                // shape by applyStyleFromViews at save.
                showFlagIndex = which;
                UiHelper.setTextIfChanged(showFlagButton, showFlagNames[showFlagIndex]);
                dialog.dismiss();
            };
            oFun.showChoiceDialog(this,showFlagNames, null, showFlagIndex,cb);
            return;
        }
        if (v == fillAlphaButton) {
            DialogInterface.OnClickListener cb = (dialog, which) -> {
                fillAlphaIndex = which;
                UiHelper.setTextIfChanged(fillAlphaButton, alphaNames[fillAlphaIndex]);
                dialog.dismiss();
            };
            oFun.showChoiceDialog(this,alphaNames, LangUtil.translate("填充透明度"), fillAlphaIndex,cb);
            return;
        }
        if (v == lineAlphaButton) {
            DialogInterface.OnClickListener cb = (dialog, which) -> {
                lineAlphaIndex = which;
                UiHelper.setTextIfChanged(lineAlphaButton, alphaNames[lineAlphaIndex]);
                dialog.dismiss();
            };
            oFun.showChoiceDialog(this,alphaNames, LangUtil.translate("线条透明度"), lineAlphaIndex,cb);
            return;
        }
        if (v == lineColorButton) {
            // The selector returns its choice as nSelect under requestLineColor or
            // requestAreaColor, handled by the colour branch of onActivityResult.
            SingleColorCheckActivity.launchColor(this, requestLineColor, LangUtil.translate("线条颜色"),
                    lineColorIndex, editingShape.dwLineClr, groupId, false);
            return;
        }
        if (v == fillColorButton) {
            SingleColorCheckActivity.launchColor(this, requestAreaColor, LangUtil.translate("填充颜色"),
                    areaColorIndex, editingShape.dwAreaClr, groupId, false);
            return;
        }
        if (v == nameClearButton) {
            oFun.clearEditText(this, nameEdit);
            return;
        }
        if (v == clickEventButton) {
            // Position 1 can be chosen while the shape is editable; it stays in clickEventIndex
            // but the save stores 0 in that case.
            DialogInterface.OnClickListener cb = (dialog, which) -> {
                clickEventIndex = which;
                UiHelper.setTextIfChanged(clickEventButton, clickEventNames[clickEventIndex]);
                dialog.dismiss();
            };
            oFun.showChoiceDialogEx(this,clickEventNames, LangUtil.translate("点击事件"),Gravity.CENTER,clickEventIndex,cb,null);
            return;
        }
        if (v == picButton || v == picLayout) {
            Bundle bundle = new Bundle();
            // The current icon id is passed in so the selector can preselect it; the choice
            // returns under requestPicSelect.
            bundle.putInt("iPicSel", editingShape.mov3d.iEyeToView);
            UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestPicSelect, bundle);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //activity启动调用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadIntentState runs before any view is touched because everything below reads
        // editingShape; the finish branch is taken only when it returns false.
        super.onCreate(savedInstanceState);
        if (!loadIntentState()) {
            finish();
            return;
        }
        setContentView(LayoutIds.designShapeSet);
        toolbar = findViewById(ViewIds.toolbar);
        titleLabel = findViewById(ViewIds.titleLabel);
        saveButton = findViewById(ViewIds.saveButton);
        nameLabel = findViewById(ViewIds.nameLabel);
        nameEdit = findViewById(ViewIds.nameEdit);
        commentLabel = findViewById(ViewIds.commentLabel);
        templateButton = findViewById(ViewIds.templateButton);
        commentHelpButton = findViewById(ViewIds.commentHelpButton);
        commentEdit = findViewById(ViewIds.commentEdit);
        folderLabel = findViewById(ViewIds.folderLabel);
        groupText = findViewById(ViewIds.groupText);
        iconText = findViewById(ViewIds.iconText);
        picLayout = findViewById(ViewIds.picLayout);
        picButton = findViewById(ViewIds.picButton);
        layerLabel = findViewById(ViewIds.layerLabel);
        layerButton = findViewById(ViewIds.layerButton);
        levelRow = findViewById(ViewIds.levelRow);
        levelLabel = findViewById(ViewIds.levelLabel);
        levelButton = findViewById(ViewIds.levelButton);
        headerLayout = findViewById(ViewIds.headerLayout);
        shapeTypeLabel = findViewById(ViewIds.shapeTypeLabel);
        shapeTypeButton = findViewById(ViewIds.shapeTypeButton);
        clickEventLabel = findViewById(ViewIds.clickEventLabel);
        clickEventButton = findViewById(ViewIds.clickEventButton);
        angleLayout = findViewById(ViewIds.angleLayout);
        startAngleLabel = findViewById(ViewIds.startAngleLabel);
        startAngleEdit = findViewById(ViewIds.startAngleEdit);
        endAngleLayout = findViewById(ViewIds.endAngleLayout);
        endAngleLabel = findViewById(ViewIds.endAngleLabel);
        endAngleEdit = findViewById(ViewIds.endAngleEdit);
        editableCheck = findViewById(ViewIds.editableCheck);
        continuousCheck = findViewById(ViewIds.continuousCheck);
        noClickCheck = findViewById(ViewIds.noClickCheck);
        attrLabel = findViewById(ViewIds.attrLabel);
        showFlagButton = findViewById(ViewIds.showFlagButton);
        lineLayout = findViewById(ViewIds.lineLayout);
        lineColorLabel = findViewById(ViewIds.lineColorLabel);
        lineColorSwatch = findViewById(ViewIds.lineColorSwatch);
        lineAlphaLabel = findViewById(ViewIds.lineAlphaLabel);
        lineAlphaButton = findViewById(ViewIds.lineAlphaButton);
        lineColorButton = findViewById(ViewIds.lineColorButton);
        lineWidthLabel = findViewById(ViewIds.lineWidthLabel);
        lineWidthEdit = findViewById(ViewIds.lineWidthEdit);
        pixelLabel = findViewById(ViewIds.pixelLabel);
        fillLayout = findViewById(ViewIds.fillLayout);
        fillPreviewLabel = findViewById(ViewIds.fillPreviewLabel);
        fillPreview = findViewById(ViewIds.fillPreview);
        fillPreviewOverlay = findViewById(ViewIds.fillPreviewOverlay);
        fillAlphaLabel = findViewById(ViewIds.fillAlphaLabel);
        fillAlphaButton = findViewById(ViewIds.fillAlphaButton);
        fillColorButton = findViewById(ViewIds.fillColorButton);
        fillTypeLabel = findViewById(ViewIds.fillTypeLabel);
        fillTypeButton = findViewById(ViewIds.fillTypeButton);
        nameClearButton = findViewById(ViewIds.nameClearButton);
        initViewTexts();
        showPicIcon(editingShape.mov3d.iEyeToView);

        toolbar.setNavigationOnClickListener(v -> {
            this.closeActivity();
        });

        saveButton.setOnClickListener(this);
        templateButton.setOnClickListener(this);
        commentHelpButton.setOnClickListener(this);
        fillAlphaButton.setOnClickListener(this);
        fillColorButton.setOnClickListener(this);
        lineAlphaButton.setOnClickListener(this);
        lineColorButton.setOnClickListener(this);
        groupText.setOnClickListener(this);
        levelButton.setOnClickListener(this);
        shapeTypeButton.setOnClickListener(this);
        layerButton.setOnClickListener(this);
        showFlagButton.setOnClickListener(this);
        fillTypeButton.setOnClickListener(this);
        nameClearButton.setOnClickListener(this);
        clickEventButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        picLayout.setOnClickListener(this);

        // The name is moved into the edit field and cleared on the shape; a save writes it back
        // from the field as UTF-8 bytes.
        String name1 = DataUtils.bytesToString(editingShape.strName);
        editingShape.strName = null;
        UiHelper.setTextIfChanged(nameEdit, name1);

        String s = DataUtils.bytesToString(editingShape.pstrComment);
        UiHelper.setTextIfChanged(commentEdit, s);
        oFun.setupEditText(commentEdit);
        commentEdit.setOnFocusChangeListener(this);

        MapFunctions.setObjItemNameToView(groupText, groupId);

        UiHelper.setTextIfChanged(levelButton, JNIOCommon.GetMapObjShowLevelTxt(editingShape.iShowLevel, editingShape.iShowLevelMax));
        // The stored overlay value is shifted down by one to get a list index, and anything
        // outside the layer list falls back to 0, so overlay 1 maps to index 0.
        layerIndex = JNIODef.CK_GET_OVERLAY_VALUE(editingShape.iOverlayIdx, overlayKeyDefault) - 1;
        if (layerIndex >= layerNames.length || layerIndex < 0) {
            layerIndex = 0;
        }
        UiHelper.setTextIfChanged(layerButton, layerNames[layerIndex]);

        // bNoClickEvent is used directly as an index into the four click-event names.
        clickEventIndex = editingShape.bNoClickEvent;
        UiHelper.setTextIfChanged(clickEventButton, clickEventNames[clickEventIndex]);

        // The order is significant: position 1 holds SHAPE_SECTOR, which the shape-type dialog
        // callback tests by position.
        NameList intNameList = new NameList();
        intNameList.addNamedValue(LangUtil.translate("矩形"), IntConstants.SHAPE_RECT);
        intNameList.addNamedValue(LangUtil.translate("椭圆"), IntConstants.SHAPE_SECTOR);
        intNameList.addNamedValue(LangUtil.translate("多边形"), IntConstants.SHAPE_POLYGON);
        shapeTypeList = new TreeNode(layerCount);
        shapeTypeList.title = LangUtil.translate("图形类型");
        shapeTypeList.bindIntNameData(intNameList);
        shapeTypeList.selectIntValue(shapeType, 0);
        UiHelper.setTextOrEmpty(shapeTypeButton, shapeTypeList.getCurrentName());

        //角度处理
        double[] doubleStartAngleRef= {editingShape.dStartAngle};
        double[] doubleEndAngleRef = {editingShape.dEndAngle};
        //由OmapAngle转变为CadAngle
        JNIOCommon.OmapAngleToCad(doubleStartAngleRef, doubleEndAngleRef);
        startAngle = doubleStartAngleRef[0];
        endAngle = doubleEndAngleRef[0];
        // %f gives six decimals, such as 30.000000, and the text passes through oFun.trimZeros
        // before it is shown.
        UiHelper.setTextIfChanged(startAngleEdit, oFun.trimZeros(LangUtil.format("%f", startAngle)));
        UiHelper.setTextIfChanged(endAngleEdit, oFun.trimZeros(LangUtil.format("%f", endAngle)));

        //只有扇形才要角度去输入
        if (shapeType == IntConstants.SHAPE_SECTOR) {
            UiHelper.setVisibilityIfChanged(angleLayout, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(endAngleLayout, View.VISIBLE);
        } else {
            UiHelper.setVisibilityIfChanged(angleLayout, View.GONE);
            UiHelper.setVisibilityIfChanged(endAngleLayout, View.GONE);
        }

        // The checked-change listener is attached only at the end of onCreate, so setting the
        // initial state here does not trigger onCheckedChanged.
        editableCheck.setChecked(editingShape.bEditMode != 0);
        continuousCheck.setChecked(continuousDraw);

        showFlagIndex = editingShape.iShowFlag;
        UiHelper.setTextIfChanged(showFlagButton, showFlagNames[showFlagIndex]);
        UiHelper.setTextIfChanged(fillTypeButton, fillTypeNames[editingShape.iFillType]);

        fillPreview.setOnClickListener(this);
        fillPreviewOverlay.setOnClickListener(this);
        lineColorSwatch.setOnClickListener(this);
        // Stored alphas are converted with the true direction and mapped to list indices, the
        // reverse of the conversion applied at save.
        int lineAlpha = JNIOCommon.AlphaValueRevert(editingShape.iLineAlpha, true);
        int areaAlpha = JNIOCommon.AlphaValueRevert(editingShape.iAreaAlpha, true);
        lineAlphaIndex = MapFunctions.transparencyToIndex(lineAlpha, false);
        fillAlphaIndex = MapFunctions.transparencyToIndex(areaAlpha, false);
        UiHelper.setTextIfChanged(fillAlphaButton, alphaNames[fillAlphaIndex]);
        UiHelper.setTextIfChanged(lineWidthEdit, LangUtil.format("%s", editingShape.iLineWidth));
        UiHelper.setTextIfChanged(lineAlphaButton, alphaNames[lineAlphaIndex]);

        lineColorIndex = MapFunctions.colorToIndex(editingShape.dwLineClr, false);
        UiHelper.setTextIfChanged(lineColorButton, colorNames[lineColorIndex]);

        areaColorIndex = MapFunctions.colorToIndex(editingShape.dwAreaClr, false);
        UiHelper.setTextIfChanged(fillColorButton, colorNames[areaColorIndex]);
        // The preview caches start from the shape's stored colours; refreshPreview then resolves
        // them for the current group and index.
        lineColorValue = editingShape.dwLineClr;
        areaColorValue = editingShape.dwAreaClr;
        // Runs refreshPreview on every global layout pass, which is how the pattern preview gets
        // drawn once fillPreview has a non-zero size.
        fillPreview.getViewTreeObserver().addOnGlobalLayoutListener(this::refreshPreview);
        // Both colour containers get a background that contrasts with the current dark or light
        // mode.
        lineLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
        fillLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);

        fillPreview.setVisibility(editingShape.iFillType == 0 ? View.GONE : View.VISIBLE);
        fillLayout.setVisibility(editingShape.iFillType == 0 ? View.VISIBLE : View.GONE);

        // For a non-gradient fill, a gradient colour of 0 is replaced by 0xFFFFFF before the first
        // preview call passes it to the pattern renderer.
        if(editingShape.iFillType != 1 && editingShape.dwFillChgClr == 0){//非渐变填充且渐变色为0时
            editingShape.dwFillChgClr = 0xFFFFFF;
        }

        refreshPreview();

        AppUtil.setAdjustResize(this);

        MapFunctions.showImageView(commentHelpButton, commentEdit);

        // Attached after all initial state is set, so only taps by the user reach
        // onCheckedChanged.
        editableCheck.setOnCheckedChangeListener(this);
    }

    //activity销毁时调用
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the comment field loses focus, the help button is updated to match the edited
        // comment.
        if (v == commentEdit && !hasFocus)
            MapFunctions.showImageView(commentHelpButton, commentEdit);
    }

    /**
     * Missing extras keep the field defaults; this version always returns true, so onCreate always
     * continues.
     */
    boolean loadIntentState() {
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            hotKeyValue = bundle.getInt("iHotKeyValue");
            continuousDraw = bundle.getBoolean("bConDraw");
            groupId = bundle.getInt("idGroup");
            tagData = bundle.getInt("iTagData");
            shapeType = bundle.getInt("iShapeType");
        }
        // A new button (iTagData 0) or no shape handed in gets a new shape, and the type is forced
        // to polygon, overriding any iShapeType in the extras.
        if (editingShape == null || tagData == 0) {
            editingShape = JNIOmShare.InitMapShape();
            shapeType = IntConstants.SHAPE_POLYGON;//默认多边形
        }
        return true;
    }
}
