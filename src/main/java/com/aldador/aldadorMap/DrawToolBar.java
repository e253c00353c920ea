/*
 * Drives the map's drawing toolbar: init binds the graph, draw-line, measure and close buttons
 * from an inflated view and makes this object their click handler, and onClick switches the main
 * activity's edit mode, resets the toolbar background and refreshes button selection. The measure
 * button opens showToolMenu, a checked list dialog whose choice enters an edit mode, opens a
 * VIP-gated fill/section chooser, runs a camera-permission flow, opens a point-import screen or
 * toggles the design toolbar. applyTheme restyles the views bound by init and stores nightMode,
 * which onClick reads when it resets the background, so init must run before either. State is
 * shared through ActivityHolder.mainActivity, AppSettings and the native JNIOMapSrv calls.
 */
package com.aldador.aldadorMap;


import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.LangUtil;

public class DrawToolBar implements View.OnClickListener {
    LinearLayout toolbarLayout;
    Button graphButton;
    Button drawLineButton;
    Button measureButton;
    Button closeButton;
    TextView titleView;
    /**
     * Last flag given to applyTheme; onClick reads it to choose day or night backgrounds, so it
     * stays false (day) until applyTheme has run.
     */
    private boolean nightMode;
    /**
     * rootView and activity are set by init; every other method uses views found through them, so
     * init must be called first.
     */
    View rootView = null;
    Activity activity = null;

    public final int modeCreate = 0;
    public final int modeSelect = 1;
    public final int modeSection = 2;
    public final int modeLine = 3;
    public int currentMode = 0;

    /**
     * Finds the toolbar widgets inside the inflated view, except the title, which is searched in
     * the activity's own hierarchy, then sets translated labels and registers this object as the
     * one listener for all four buttons.
     */
    public void init(Activity context, View inflatedV) {
        activity = context;
        rootView = inflatedV;
        toolbarLayout = rootView.findViewById(ViewIds.layoutMeasureBar);
        graphButton = rootView.findViewById(ViewIds.btnGraph);
        drawLineButton = rootView.findViewById(ViewIds.btnDrawLine);
        measureButton = rootView.findViewById(ViewIds.btnMeasure);
        closeButton = rootView.findViewById(ViewIds.btnClose);
        titleView = context.findViewById(ViewIds.textTitle);

        setButtonTexts();
        graphButton.setOnClickListener(this);
        drawLineButton.setOnClickListener(this);
        measureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Can be called again to refresh the labels through LangUtil.translate, for example after the
     * language changes.
     */
    public void setButtonTexts() {
        UiHelper.setTextIfChanged(graphButton, LangUtil.translate("图形"));
        UiHelper.setTextIfChanged(drawLineButton, LangUtil.translate("画线"));
        UiHelper.setTextIfChanged(measureButton, LangUtil.translate("测绘"));
        UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
    }

    /**
     * Offers two ways to start either a fill operation (isFill true) or a section operation
     * (false). AppSettings.isFillMode is written before the VIP check, so it holds the requested
     * kind even when a non-VIP user is stopped by the alert.
     */
    void showFillOrSectionDialog(final boolean isFill) {
        AppSettings.isFillMode = isFill;

        if (!JNIOMapSrv.IsVip()) {
            oFun.showAlertMessage(ActivityHolder.mainActivity, null, LangUtil.translate("需要VIP会员才支持此功能"));
            return;
        }

        String[] options = isFill ? new String[]{
                LangUtil.translate("通过创建一个多边形"),
                LangUtil.translate("通过选择一个多边形")
        } : new String[]{
                LangUtil.translate("通过创建一条轨迹"),
                LangUtil.translate("通过选择一条轨迹")
        };

        // Choice 0 enters the matching edit mode to draw a new shape; choice 1 sets objSelectFlag
        // and opens MapObjSelActivity with request code 13, passing idObjType 13 for fill and 8
        // for section. The dialog is dismissed after either branch.
        android.content.DialogInterface.OnClickListener listener =
                (dialog, which) -> {
                    if (which == 0) {
                        if (isFill) {
                            ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_FILL);
                        } else {
                            ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_SECTION);
                        }
                    } else {
                        AppSettings.objSelectFlag = true;
                        Bundle extras = new Bundle();
                        if (isFill) {
                            extras.putInt("idObjType", 13);
                        } else {
                            extras.putInt("idObjType", 8);
                        }
                        UiHelper.startActivityForResultWithExtras(ActivityHolder.mainActivity, MapObjSelActivity.class, 13, extras);
                    }
                    dialog.dismiss();
                };

        String title = LangUtil.translate(isFill ? "填挖方和面积" : "剖面图");
        oFun.showChoiceDialog(ActivityHolder.mainActivity,
                options,
                title,
                Gravity.CENTER, -1,
                listener,
                null);
    }

    /**
     * Builds a thirteen-entry menu whose positions are hard-wired both in the listener's which
     * checks and in the mapMode-to-index chain below, so adding or reordering an option means
     * updating both.
     */
    void showToolMenu() {
        String[] options = new String[]{
                LangUtil.translate("测距及方位角"),
                LangUtil.translate("测量面积与周长"),
                LangUtil.translate("剖面图"),
                LangUtil.translate("填挖方和面积"),
                LangUtil.translate("标高"),
                LangUtil.translate("倾斜角和旋转角"),
                LangUtil.translate("图形[椭圆]"),
                LangUtil.translate("切割图形"),
                LangUtil.translate("轨迹[CAD圆]"),
                LangUtil.translate("轨迹[CAD多段线]"),
                LangUtil.translate("手绘曲线"),
                LangUtil.translate("快速导入坐标"),
                LangUtil.translate("设计工具条"),
        };

        // Dispatches by position. Several entries first turn off the temporary 3D track mode while
        // 3D is on; entries that rely on terrain heights ask for confirmation when GetAlt3dScale
        // is not 1.0. Each early return skips the refreshToolbar call at the end.
        android.content.DialogInterface.OnClickListener listener =
                (dialog, which) -> {
                    if (which == 0) {
                        if (JNIOMapSrv.Is3DMode()) {
                            JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
                            // With a non-1.0 scale, distance mode is entered only by the prompt's
                            // positive button, and the map refresh and toolbar refresh below are
                            // skipped on that path.
                            if (JNIOMapSrv.GetAlt3dScale() != 1.0) {
                                android.content.DialogInterface.OnClickListener posListener =
                                        (dialog12, which1) -> ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_DISTANCE);
                                oFun.showConfirmDialog(ActivityHolder.mainActivity, null,
                                        LangUtil.translate("当前的地形对比度不是正常比例1，测距及方位角将无法正常显示，是否继续？"),
                                        posListener,
                                        LangUtil.translate("是"), null,
                                        LangUtil.translate("否"));
                                return;
                            }
                        }
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_DISTANCE);
                        oFun.refreshMapView(ActivityHolder.mainActivity, true);
                    } else if (which == 1) {
                        // Area mode needs no scale check, only the 3D track mode switched off.
                        if (JNIOMapSrv.Is3DMode())
                            JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_AREA);
                        oFun.refreshMapView(ActivityHolder.mainActivity, true);
                    } else if (which == 2) {
                        showFillOrSectionDialog(false);
                    } else if (which == 3) {
                        // Fill requires GetI3DMode() to be 1; otherwise a toast is shown and
                        // nothing else changes.
                        if (JNIOMapSrv.GetI3DMode() != 1) {
                            oFun.showToast(ActivityHolder.mainActivity, LangUtil.translate("2D模式下不支持该操作"));
                            return;
                        }
                        if (JNIOMapSrv.GetAlt3dScale() != 1.0) {
                            android.content.DialogInterface.OnClickListener posListener =
                                    (dialog1, which1) -> showFillOrSectionDialog(true);
                            oFun.showConfirmDialog(ActivityHolder.mainActivity, null,
                                    LangUtil.translate("当前的地形对比度不是正常比例1，填挖方和面积将无法正常显示，是否继续？"),
                                    posListener,
                                    LangUtil.translate("是"), null,
                                    LangUtil.translate("否"));
                            return;
                        }
                        showFillOrSectionDialog(true);
                    } else if (which == 4) {
                        // Height is allowed only in full 3D mode; the map is refreshed first, then
                        // the mode is set directly at scale 1.0 or through the confirmation prompt
                        // otherwise.
                        if (JNIOMapSrv.Is3DFullMode()) {
                            oFun.refreshMapView(ActivityHolder.mainActivity, true);
                            if (JNIOMapSrv.GetAlt3dScale() != 1.0) {
                                android.content.DialogInterface.OnClickListener posListener =
                                        (dialog13, which12) -> ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_HEIGHT);
                                oFun.showConfirmDialog(ActivityHolder.mainActivity, null,
                                        LangUtil.translate("当前的地形对比度不是正常比例1，标高将无法正常显示，是否继续？"),
                                        posListener,
                                        LangUtil.translate("是"), null,
                                        LangUtil.translate("否"));
                                return;
                            } else {
                                ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_HEIGHT);
                            }
                        } else {
                            oFun.showToast(ActivityHolder.mainActivity,
                                    LangUtil.fillPlaceholders(LangUtil.translate("仅在开启3D模式才支持[%1]功能"), LangUtil.translate("标高")));
                            return;
                        }
                    } else if (which == 5) {
                        // The pitch-and-roll tool needs the camera. Without permission, a
                        // rationale dialog is kept in mainActivity.bgKeepLive so a
                        // permission-result handler can dismiss it, and the permission is
                        // requested with code 23009; with permission, PitchAndRollActivity starts
                        // at once. MODE_SLOPE is applied in both cases.
                        String[] permissions = new String[]{Manifest.permission.CAMERA};
                        if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
                            // When the system reports that a rationale should be shown, the stored
                            // camera-rationale flag is reset to false.
                            if (shouldShowRationale)
                                AppSettings.setCameraRationaleShown(false);
                            ActivityHolder.mainActivity.bgKeepLive = oFun.showPermissionRationale(activity,
                                    LangUtil.translate("相机权限使用说明"),
                                    LangUtil.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
                            ActivityCompat.requestPermissions(ActivityHolder.mainActivity, permissions, 23009);
                        } else {
                            UiHelper.startActivityForDefaultResult(ActivityHolder.mainActivity, PitchAndRollActivity.class, null);
                        }
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_SLOPE);
                    } else if (which == 6) {
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_ELLIPSE);
                    } else if (which == 7) {
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_CUT);
                    } else if (which == 8) {
                        if (JNIOMapSrv.Is3DMode())
                            JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_CAD_CIRCLE);
                    } else if (which == 9) {
                        if (JNIOMapSrv.Is3DMode())
                            JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_CAD_POLY);
                    } else if (which == 10) {
                        if (JNIOMapSrv.Is3DMode())
                            JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
                        oFun.refreshMapView(ActivityHolder.mainActivity, true);
                        ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_FREEHAND);
                    } else if (which == 11) {
                        // Quick import opens PointBatchEditActivity with bQuickImportPoint set and
                        // leaves the edit mode unchanged.
                        Bundle extras = new Bundle();
                        extras.putBoolean("bQuickImportPoint", true);
                        UiHelper.startActivityForDefaultResult(activity, PointBatchEditActivity.class, extras);
                    } else if (which == 12) {
                        // The design toolbar toggle is gated by confirmVipFeature; on success the
                        // flag is flipped and the main view's visibility is updated.
                        String featureName = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("设计工具条"));
                        if (!oFun.confirmVipFeature(ActivityHolder.mainActivity, featureName))
                            return;
                        AppSettings.setDesignToolbarOn(!AppSettings.designToolbarOn);
                        ActivityHolder.mainActivity.updateViewVisibility();
                    }
                    // Reached by every branch that did not return early.
                    ActivityHolder.mainActivity.refreshToolbar(false);
                };

        // Marks the current tool by mapping mapMode back to its menu index; both the _A and plain
        // distance and area modes count. Indices 5 and 11 are never marked, because no mode maps
        // to them. Example: MODE_AREA_A gives selectedIndex 1, so checkedItems[1] = 1.
        int[] checkedItems = new int[options.length];
        int mode = ActivityHolder.mainActivity.mapMode;
        int selectedIndex = -1;
        if (mode == ErrorCodes.MODE_DISTANCE_A || mode == ErrorCodes.MODE_DISTANCE)
            selectedIndex = 0;
        else if (mode == ErrorCodes.MODE_AREA_A || mode == ErrorCodes.MODE_AREA)
            selectedIndex = 1;
        else if (mode == ErrorCodes.MODE_SECTION)
            selectedIndex = 2;
        else if (mode == ErrorCodes.MODE_FILL)
            selectedIndex = 3;
        else if (mode == ErrorCodes.MODE_HEIGHT)
            selectedIndex = 4;
        else if (mode == ErrorCodes.MODE_ELLIPSE)
            selectedIndex = 6;
        else if (mode == ErrorCodes.MODE_CUT)
            selectedIndex = 7;
        else if (mode == ErrorCodes.MODE_CAD_CIRCLE)
            selectedIndex = 8;
        else if (mode == ErrorCodes.MODE_CAD_POLY)
            selectedIndex = 9;
        else if (mode == ErrorCodes.MODE_FREEHAND)
            selectedIndex = 10;

        // An unmatched mode leaves selectedIndex at -1 and every tool entry unmarked.
        if (selectedIndex >= 0 && selectedIndex < checkedItems.length)
            checkedItems[selectedIndex] = 1;

        // Entry 12 reflects designToolbarOn on its own, so it can be marked together with one tool
        // entry.
        if (AppSettings.designToolbarOn) {
            checkedItems[12] = 1;
        } else {
            checkedItems[12] = 0;
        }

        IconDialogAdapter adapter = new IconDialogAdapter(activity, options, checkedItems);
        AlertDialog dialog = new AlertDialog.Builder(activity, AppSettings.dialogTheme)
                .setTitle(LangUtil.translate("测绘"))
                .setAdapter(adapter, listener)
                .setNegativeButton(LangUtil.translate("关闭"), oFun.getCancelListener())
                .show();
        // On devices that need it, the dialog is resized and a ConfigChangeCallback holding this
        // toolbar and the dialog is registered on the dialog's context.
        if (oFun.needsDialogResize(activity)) {
            oFun.resizeDialog(activity, dialog);
            dialog.getContext().registerComponentCallbacks(new ConfigChangeCallback(this, dialog));
        }
    }

    /**
     * Restyles the toolbar, the three main buttons and the title for night (true) or day and
     * stores the flag for onClick. The close button is not restyled. Icons loaded as drawables
     * need explicit bounds before setCompoundDrawables, so each one is given its minimum size.
     */
    void applyTheme(boolean flag) {
        nightMode = flag;
        toolbarLayout.setBackgroundResource(flag ? DrawableRes.toolbarBgNight : DrawableRes.toolbarBgDay);
        measureButton.setBackgroundResource(flag ? DrawableRes.buttonBgNight : DrawableRes.buttonBgDay);
        Drawable icon = activity.getResources().getDrawable(flag ? DrawableRes.iconMeasureNight : DrawableRes.iconMeasureDay);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        measureButton.setCompoundDrawables(icon, null, null, null);
        UiHelper.setTextColorFromRes(activity, measureButton, flag ? DrawableRes.textColorNight : DrawableRes.textColorDay);
        graphButton.setBackgroundResource(flag ? DrawableRes.buttonBgNight : DrawableRes.buttonBgDay);
        Drawable iconC = activity.getResources().getDrawable(flag ? DrawableRes.iconGraphNight : DrawableRes.iconGraphDay);
        iconC.setBounds(0, 0, iconC.getMinimumWidth(), iconC.getMinimumHeight());
        graphButton.setCompoundDrawables(iconC, null, null, null);
        UiHelper.setTextColorFromRes(activity, graphButton, flag ? DrawableRes.textColorNight : DrawableRes.textColorDay);
        drawLineButton.setBackgroundResource(flag ? DrawableRes.buttonBgNight : DrawableRes.buttonBgDay);
        Drawable iconD = activity.getResources().getDrawable(flag ? DrawableRes.iconDrawLineNight : DrawableRes.iconDrawLineDay);
        iconD.setBounds(0, 0, iconD.getMinimumWidth(), iconD.getMinimumHeight());
        drawLineButton.setCompoundDrawables(iconD, null, null, null);
        UiHelper.setTextColorFromRes(activity, drawLineButton, flag ? DrawableRes.textColorNight : DrawableRes.textColorDay);
        titleView.setBackgroundResource(flag ? DrawableRes.titleBgNight : DrawableRes.titleBgDay);
        UiHelper.setTextColorFromRes(activity, titleView, flag ? DrawableRes.textColorNight : DrawableRes.textColorDay);
        // Opacity derived from the map transparency setting: mapAlphaPercent 30 gives (70 / 100.0)
        // * 255 = 178.5, cast to 178; 0 gives 255, 100 gives 0.
        int alpha = (int) ((100 - AppSettings.mapAlphaPercent) / 100.0 * 255);
        graphButton.getBackground().setAlpha(alpha);
        drawLineButton.getBackground().setAlpha(alpha);
        measureButton.getBackground().setAlpha(alpha);
        toolbarLayout.getBackground().setAlpha(alpha);
    }

    /**
     * Only the graph and draw-line buttons have a selected state; each is selected exactly when
     * mapMode equals its mode.
     */
    public void updateSelection() {
        int m = ActivityHolder.mainActivity.mapMode;
        graphButton.setSelected(m == ErrorCodes.MODE_GRAPH);
        drawLineButton.setSelected(m == ErrorCodes.MODE_DRAW_LINE);
    }

    /**
     * Hides the bottom bar and then handles the pressed button. Each branch swaps the toolbar
     * background resource, which installs a new drawable, so the alpha computed here is reapplied
     * afterwards.
     */
    @Override
    public void onClick(View v) {
        UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.bottomBar, View.GONE);
        int alpha = (int) ((100 - AppSettings.mapAlphaPercent) / 100.0 * 255);

        if (v == graphButton) {
            if (JNIOMapSrv.Is3DMode())
                JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
            ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_GRAPH);
            toolbarLayout.setBackgroundResource(nightMode ? DrawableRes.toolbarBgNight : DrawableRes.toolbarBgDay);
            oFun.refreshMapView(ActivityHolder.mainActivity, true);
        } else if (v == drawLineButton) {
            if (JNIOMapSrv.Is3DMode())
                JNIOMapSrv.ChangeTmpMapTrack3dMode(false);
            ActivityHolder.mainActivity.applyEditMode(ErrorCodes.MODE_DRAW_LINE);
            toolbarLayout.setBackgroundResource(nightMode ? DrawableRes.toolbarBgNight : DrawableRes.toolbarBgDay);
            oFun.refreshMapView(ActivityHolder.mainActivity, true);
        } else if (v == measureButton) {
            showToolMenu();
            if (UiHelper.isVisible(titleView))
                toolbarLayout.setBackgroundResource(nightMode ? DrawableRes.toolbarBgNight : DrawableRes.toolbarBgDay);
            else
                toolbarLayout.setBackgroundResource(nightMode ? DrawableRes.toolbarBgAltNight : DrawableRes.toolbarBgAltDay);
        } else if (v == closeButton) {
            // Close passes 0xFFFF to setStateFlags and switches to the alternate background.
            ActivityHolder.mainActivity.setStateFlags(0xFFFF);
            toolbarLayout.setBackgroundResource(nightMode ? DrawableRes.toolbarBgAltNight : DrawableRes.toolbarBgAltDay);
        }

        toolbarLayout.getBackground().setAlpha(alpha);
        // The measure button skips this refresh because the menu's listener refreshes the toolbar
        // after a choice.
        if (v != measureButton)
            ActivityHolder.mainActivity.refreshToolbar(false);

        // Runs last so the highlight matches the mode set above.
        updateSelection();
    }
}
