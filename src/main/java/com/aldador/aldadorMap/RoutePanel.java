/*
 * Drives the route preview panel. bind wires the views and clicks, and loadObject reads the step
 * count of a type 11 directions object. The prev and next buttons then walk an index from 0 to
 * that count, where 0 shows the overall title and n shows step n-1. Each move highlights the item
 * natively, moves the map or 3D view to it and updates the text. Every path after a non-null
 * GetObjItemFromTree(..., true) call ends with UnLockObj.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.MyBoxImageButton;
import com.aldador.aldadorLib.LangUtil;

public class RoutePanel implements View.OnClickListener {

    MyBoxImageButton dataNext;
    MyBoxImageButton dataPrev;
    TextView exitButton;
    TextView dataContent;
    TextView dataTitle;
    LinearLayout panelContainer;
    MyLinearLayout panel;

    Context context = null;
    int objItemIndex = 0;
    ToolbarColor toolbarColor;

    /**
     * Both are -1 until loadObject runs, and the buttons do nothing while totalCount is not
     * positive.
     */
    int currentIndex = -1;
    int totalCount = -1;

    public void bind(Context activity, View parent) {
        this.context = activity;
        this.panel = parent.findViewById(ViewIds.routePanel);
        this.dataTitle = parent.findViewById(ViewIds.routeHeader);
        this.dataNext = parent.findViewById(ViewIds.routeNext);
        this.dataPrev = parent.findViewById(ViewIds.routePrev);
        this.exitButton = parent.findViewById(ViewIds.routeExit);
        this.dataContent = parent.findViewById(ViewIds.routeTitle);
        this.panelContainer = parent.findViewById(ViewIds.routeContainer);
        this.toolbarColor = new ToolbarColor(panel);
        setLabels();

        this.dataNext.setOnClickListener(this);
        this.dataPrev.setOnClickListener(this);
        this.exitButton.setOnClickListener(this);
    }

    public void setLabels() {
        UiHelper.setTextIfChanged(dataTitle, LangUtil.translate("路线预览"));
        UiHelper.setTextIfChanged(exitButton, LangUtil.translate("退出"));
    }

    public void showDirectionItem(final int objIndex, final int item, int iParam3) {
        // Returns at once unless bit 0x40000 of featureFlags is set.
        if ((ActivityHolder.featureFlags & 0x40000) == 0) {
            return;
        }

        // A null point leaves the map and the text unchanged.
        VcLatLngLv stpt = JNIOMapSrv.SetObjMapDirectionsHighLight(objIndex, item);
        if (stpt == null) {
            return;
        }

        if (JNIOMapSrv.Is3DFullMode())

        {
            VcMapObj3DView view = JNIOm3d.GetObjItemMap3dView(objItemIndex, null);
            VcMapObj3DView view0 = JNIOm3d.GetScreenMid3DView();
            if (view.iEyeToView < view0.iEyeToView) {
                view.iEyeToView = view0.iEyeToView;
            }
            oFun.moveTo3DView(stpt, view, false);
        } else {
            // In 2D mode the level is clamped to the main activity's maximum before the map moves.
            if (stpt.iLevel > ActivityHolder.mainActivity.getMaxLevel()) {
                stpt.iLevel = ActivityHolder.mainActivity.getMaxLevel();
            }
            oFun.moveMapTo(stpt.lng, stpt.lat, stpt.iLevel, false);
        }

        VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(objIndex, true);
        if (objItem == null) {
            return;
        }
        // type 11: route directions object
        if (objItem.lpObjBuf == 0 || (objItem.iType != 11)) {
            JNIOMapSrv.UnLockObj(true);
            return;
        }

        String titleStr = "";
        // Item 0 is the overall title; item k reads step k-1, so item 3 reads step index 2.
        if (item == 0) {
            titleStr += DataUtils.bytesToString(JNIOMapLib.GetMapDirectionsTitle(objItem.lpObjBuf, null));
        } else {
            titleStr += DataUtils.bytesToString(JNIOMapLib.GetMapDirectionsTitleS(objItem.lpObjBuf, item - 1, null));
        }

        if ((ActivityHolder.featureFlags & 0x40000) != 0) {
            UiHelper.setTextIfChanged(dataContent, titleStr);
        }

        JNIOMapSrv.UnLockObj(true);
    }

    /**
     * Night mode picks the night text color, panel state 2 and night-mode buttons; day mode uses
     * panel state 1 and the day color.
     */
    void applyTheme(boolean night) {
        int iColorX = ResourceIds2.textColorDay;
        int modeView = 1;
        int modeNight = 0;
        if (night) {
            iColorX = ResourceIds2.textColorNight;
            modeNight = 1;
            modeView = 2;
        }

        this.panel.setState(modeView);

        UiHelper.setTextColorFromRes(this.context, this.exitButton, iColorX);
        UiHelper.setTextColorFromRes(this.context, this.dataContent, iColorX);
        UiHelper.setTextColorFromRes(this.context, this.dataTitle, iColorX);

        this.dataNext.setNightMode(modeNight == 1);
        this.dataPrev.setNightMode(modeNight == 1);
    }

    public void loadObject(int objIndex) {
        final VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(objIndex, true);
        if (objItem == null) {
            return;
        }

        if (objItem.lpObjBuf == 0 || (objItem.iType != 11)) {
            JNIOMapSrv.UnLockObj(true);
            return;
        }

        // Passing this array makes GetMapDirectionsTitle fill total[0], which is stored as the
        // step count; the returned title is not used.
        int[] total = new int[1];
        JNIOMapLib.GetMapDirectionsTitle(objItem.lpObjBuf, total);
        this.totalCount = total[0];

        JNIOMapSrv.UnLockObj(true);
        this.objItemIndex = objIndex;
        // The index restarts at 0, the overall title, and the main toolbar is hidden.
        this.currentIndex = 0;
        ActivityHolder.mainActivity.toolbarLayout.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        if (v == dataNext || v == dataPrev) {
            int step = (v == dataNext ? 1 : -1);
            if (this.totalCount > 0) {
                String tips = null;
                int currentIndex = this.currentIndex;

                final int next = currentIndex + step;
                // Valid indices run from 0 to totalCount. With totalCount 3 at index 3, next gives
                // 4 >= 4 and shows the end tip. At index 0, prev gives -1 and shows the start tip.
                // In both cases the index stays unchanged.
                if (next >= this.totalCount + 1) {
                    tips = LangUtil.translate("已经是最末尾");
                } else if (next <= -1) {
                    tips = LangUtil.translate("已经是最开始");
                }
                if (tips == null) {
                    this.currentIndex = next;
                    this.showDirectionItem(this.objItemIndex, this.currentIndex, 0);
                    return;
                }

                oFun.showTip(null, tips);
            }
        } else if (v == this.exitButton) {
            // Exit hands control back through the main activity's setStateFlags, but only when
            // that activity exists.
            aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
            if (mainActivity != null) {
                mainActivity.setStateFlags(0xFFFF);
            }
        }
    }
}
