/*
 * Turns taps and long presses on the timeline into hover, selection and handle state stored on the
 * owning ZFTimeLine. A single tap hit-tests the screen bounds that drawKeyFrame last cached on
 * each key frame and marks the hit one as hovered. A long press opens an edit/delete menu when
 * nothing is hovered. When a frame is hovered, the long press instead arms a body drag or a handle
 * drag, which ZFTimeLine.handleTouch carries out on later ACTION_MOVE events and finishes on
 * ACTION_UP. The listener keeps no state of its own beyond the owner reference.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import com.aldador.aldadorLib.LangUtil;

class TimeLineGestureListener implements GestureDetector.OnGestureListener {
    /**
     * View whose fields hold all gesture state this listener reads and writes.
     */
    final ZFTimeLine owner;

    TimeLineGestureListener(ZFTimeLine timeLine) {
        owner = timeLine;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes the detector report the down as handled, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        double x = ev.getX(), y = ev.getY();
        // All three indices are cleared first, so a tap on empty space removes any hover or edit
        // highlight.
        owner.hoverIndex = -1;
        owner.selectedIndex = -1;
        owner.editIndex = -1;
        for (int j = 0; j < owner.keyFrames.size(); j++) {
            // width and height hold the frame's cached screen x range and paddingLeft and
            // paddingTop its y range, with 5 px of slack on x only; a frame drawn from x=100 to
            // 180 accepts taps from 95 to 185.
            if (x >= owner.keyFrames.get(j).width - 5 && x <= owner.keyFrames.get(j).height + 5
                    && y >= owner.keyFrames.get(j).paddingLeft
                    && y <= owner.keyFrames.get(j).paddingTop) {
                AppLog.logInfo(this, "SingleTapConfirmed" + j);
                owner.hoverIndex = j;
                // The first match in list order wins where frames overlap on screen.
                break;
            }
        }
        owner.invalidate();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        double x = ev.getX(), y = ev.getY();
        int findIndex = -1;
        if (owner.hoverIndex == -1) {
            for (int i = 0; i < owner.keyFrames.size(); i++) {
                // Frames flagged selected are the ones the delete branch below removed;
                // drawKeyFrame no longer draws them, so they must not be hit.
                if (owner.keyFrames.get(i).selected) continue;
                if (x >= owner.keyFrames.get(i).width && x <= owner.keyFrames.get(i).height
                        && y >= owner.keyFrames.get(i).paddingLeft
                        && y <= owner.keyFrames.get(i).paddingTop) {
                    findIndex = i;
                    break;
                }
            }
            //长按未选中的item弹出编辑/删除菜单
            if (findIndex != -1) {
                if (oFun.isDebugMode()) {
                    oFun.showToast(owner.context, LangUtil.format("轨道ID %d ",
                            owner.keyFrames.get(findIndex).textColor));
                }
                // Copied to a final local so the dialog lambda can use it after this method
                // returns.
                final int pos = findIndex;
                DialogInterface.OnClickListener listener = (dlg, which) -> {
                    // Index 0 is the first entry of owner.menuItems and opens the editor; any
                    // other index deletes the frame.
                    if (which == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("iCmdId", owner.keyFrames.get(pos).style);
                        bundle.putLong("lpCmdArgv", owner.keyFrames.get(pos).timeStamp);
                        bundle.putInt("idObj", owner.keyFrames.get(pos).iconRes);
                        // Start (left) and end (top) are scaled by 1000 before being passed, so
                        // 2.5 and 4 become 2500 and 4000.
                        float[] dTime = new float[] { owner.keyFrames.get(pos).left * 1000,
                                owner.keyFrames.get(pos).top * 1000 };
                        bundle.putFloatArray("dScriptTrackStartEnd", dTime);
                        MapScriptTrackSetActivity.selectedIndex = pos;
                        // editIndex keeps the dark bar drawn around the frame while the editor is
                        // open.
                        owner.editIndex = pos;
                        UiHelper.startActivityForResultWithExtras(owner.activity,
                                MapScriptCmdActivity.class, 103, bundle);
                    } else {
                        // Flagging the frame before deleteTrack lets deleteTrack ignore it when
                        // checking whether its track still has other frames.
                        owner.keyFrames.get(pos).selected = true;
                        MapScriptTrackSetActivity.deleteKeyFrame(pos, owner.keyFrames);
                        owner.invalidate();
                        owner.deleteTrack(owner.keyFrames.get(pos).textColor, true);
                        Runnable runnable = () -> {
                            MapScriptTrackSetActivity.updateTimeLabel(owner.timeOffset, owner.maxTime);
                        };
                        // The label update runs 250 ms later on the looper of the thread that
                        // built the Handler.
                        new Handler().postDelayed(runnable, 250);
                    }
                    dlg.dismiss();
                };
                oFun.showListDialog(owner.context, owner.menuItems, LangUtil.translate("动画轨道设置"),
                        Gravity.CENTER, -1, listener, null);
            }
            // The menu path always returns here, so it never starts a drag.
            return;
        }

        // Drag state is reset and the anchor is set to the press point, so handleTouch measures
        // its first move delta from here.
        owner.selectedIndex = -1;
        owner.dragging = false;
        ZFTimeLine.touchAnchorX = (float) x;
        ZFTimeLine.touchAnchorY = (float) y;
        owner.savedKeyE = -1;
        owner.savedKeyG = -1;
        owner.savedKeyA = -1;
        owner.savedKeyB = -1;
        double left = owner.keyFrames.get(owner.hoverIndex).width;
        double right = owner.keyFrames.get(owner.hoverIndex).height;
        //长按已选中的item主体，开始整体拖动
        if (x >= left && x <= right && y >= owner.keyFrames.get(owner.hoverIndex).paddingLeft
                && y <= owner.keyFrames.get(owner.hoverIndex).paddingTop) {
            AppLog.logInfo(this, "onLongPress" + owner.hoverIndex);
            owner.selectedIndex = owner.hoverIndex;
            owner.dragging = true;
            // Snapshot of the frame's row and time values at drag start; ACTION_UP in handleTouch
            // resets them to -1.
            owner.savedKeyE = owner.keyFrames.get(owner.selectedIndex).right;
            owner.savedKeyG = owner.keyFrames.get(owner.hoverIndex).bottom;
            owner.savedKeyA = owner.keyFrames.get(owner.hoverIndex).left;
            owner.savedKeyB = owner.keyFrames.get(owner.hoverIndex).top;
        }
        owner.handleIndex = -1;
        owner.handleType = -1;
        //长按左右手柄，开始拖动边线
        for (int i = 0; i < 2; i++) {
            // The handle ranges were cached by drawKeyFrame for the hovered frame; the left handle
            // is tested first and sets handleType 1, the right sets 2.
            if (x >= owner.leftHandleRange[0] && x <= owner.leftHandleRange[1]
                    && y >= owner.keyFrames.get(owner.hoverIndex).paddingLeft
                    && y <= owner.keyFrames.get(owner.hoverIndex).paddingTop) {
                owner.dragging = true;
                owner.selectedIndex = i;
                owner.handleType = 1;
                owner.handleIndex = owner.hoverIndex;
                break;
            }
            if (x >= owner.rightHandleRange[0] && x <= owner.rightHandleRange[1]
                    && y >= owner.keyFrames.get(owner.hoverIndex).paddingLeft
                    && y <= owner.keyFrames.get(owner.hoverIndex).paddingTop) {
                owner.dragging = true;
                owner.handleType = 2;
                owner.selectedIndex = i;
                owner.handleIndex = owner.hoverIndex;
                break;
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }
}
