/*
 * Draws and edits a horizontal timeline of items laid out on stacked track rows: panning and pinch
 * zoom change the view, and dragging moves items between tracks or stretches their start and end.
 * Each LabelBox in keyFrames keeps its time span in left and top, its row span in right and bottom
 * (five row units per track), and the screen rectangle from the last draw in width, height,
 * paddingLeft and paddingTop. handleTouch updates these and the view offsets, a 10 ms Timer keeps
 * scrolling while a drag rests near a screen edge, and onDraw recomputes maxTime and maxTrackId,
 * which both paths use as limits. On release the item snaps to a track and may be moved onto a new
 * one through deleteTrack. setData must come before any drag, since the touch and timer code read
 * keyFrames without a null check.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ZFTimeLine extends View {
    /**
     * Horizontal zoom in screen pixels per time unit; it is 0 until the first onDraw sets it to
     * 30dp, and pinch zoom then keeps it between dpToPxInt(15) and dpToPxInt(30).
     */
    private int pixelsPerSecond;
    /**
     * Vertical zoom in screen pixels per row unit, set once to 10dp on the first onDraw; tracks
     * are five row units apart, so 50dp apart on screen.
     */
    private int pixelsPerRow;
    /**
     * getXScale and getYScale return the same value in both modes, so the mode only decides
     * whether crossing the 15dp or 30dp bound clamps pixelsPerSecond or switches the mode.
     */
    private int zoomMode;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    /**
     * Time coordinate at the horizontal centre of the view; the touch and timer code clamp it to
     * 0..1000, and the pan, drag and edge paths also cap it at maxTime.
     */
    public float timeOffset;
    /**
     * Row coordinate at the top edge of the view; a row value r is drawn at screen y (r -
     * rowOffset) * pixelsPerRow.
     */
    public float rowOffset;

    private SimpleDateFormat timeFormat ;
    private SimpleDateFormat dateFormat ;
    private Paint trackPaint,pointPaint,barPaint;
    private Paint textPaint;
    private Paint rulerPaint;
    /**
     * The caller's list as passed to setData; getValue hands the same reference back.
     */
    ArrayList<LabelBox> keyFrames;
    /**
     * Used only to read the screen size when deciding whether a drag is near an edge.
     */
    Activity activity;

    /**
     * Last finger position seen during a move, shared by all instances because it is static; 0
     * means unset, so ACTION_UP zeroes it and the pan branch re-seeds it from the next move.
     */
    public static float touchAnchorX ,touchAnchorY;
    final int DRAG_NONE = 0;
    final int DRAG_LEFT = 1;
    final int DRAG_RIGHT = 2;
    final int DRAG_TOP = 3;
    final int DRAG_BOTTOM = 4;
    Timer timer = null;
    /**
     * Edge auto-scroll direction chosen during a drag and read by the timer every 10 ms; DRAG_NONE
     * stops the scrolling.
     */
    int dragMode = DRAG_NONE;
    private int pointerCount = 0;
    /**
     * Horizontal distance between the two fingers when the second one went down; each zoom step is
     * measured against this for the whole pinch, not against the previous move.
     */
    private float initialPointerSpan = 0;
    GestureDetector gestureDetector = null;
    /**
     * Item drawn with a dark backing and grip dots and drawn after the others so it sits on top;
     * editIndex gets the backing too, and -1 means none.
     */
    int hoverIndex = -1;
    int editIndex = -1;
    /**
     * Screen x spans of the left and right grip areas around the outlined item, written by
     * drawKeyFrame and cleared on each ACTION_DOWN.
     */
    float[] leftHandleRange = new float[2];
    float[] rightHandleRange = new float[2];
    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            AppLog.logInfo(this, "onSingleTapConfirmed");
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Turning long press off here keeps the second tap of a double tap from also
            // scheduling a long press; onTouchEvent turns it back on after each event.
            gestureDetector.setIsLongpressEnabled(false);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            AppLog.logInfo(this, "onDoubleTapEvent");
            return false;
        }
    };
    Context context;
    boolean dragging = false;
    /**
     * handleType 1 means the start edge of item handleIndex is dragged and 2 the end edge; with
     * handleType and handleIndex both -1 a drag moves the whole item selectedIndex instead.
     */
    int handleType = -1;
    int selectedIndex = -1 ;
    int handleIndex = -1;
    /**
     * Largest track ID and largest end time among items not flagged selected, recomputed on every
     * onDraw; they bound scrolling and maxTrackId + 1 becomes the ID of any new track.
     */
    int maxTrackId = 0;
    float maxTime = 0;
    /**
     * Track slot the dragged item's row start falls in, floor((right + 0.1) / 5); reset to 0 on
     * each ACTION_DOWN.
     */
    int selectedSlot = 0;
    String[] menuItems = new String[]{"编辑","删除"};
    GestureDetector.OnGestureListener gestureListener = new TimeLineGestureListener(this);
    int reserved = 0;
    float savedKeyE,savedKeyG,savedKeyA,savedKeyB;

    public ZFTimeLine(Context context) {
        super(context);
        init(context);
    }


    public ZFTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZFTimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Converts dp to pixels with the density factor densityDpi / 160, e.g. 15dp is 45 px at 480
     * dpi.
     */
    private float dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of down.
     */
    private int dpToPxInt(float dp) {
        return (int) (dpToPx(dp)+0.5);
    }
    /**
     * Leaves pixelsPerSecond and pixelsPerRow at 0 so onDraw sets the real zoom on its first pass,
     * and starts the auto-scroll timer at once; onAttachedToWindow starts another only after
     * onDetachedFromWindow has cancelled this one.
     */
    private void init(Context context) {
        this.zoomMode = MODE_ONE;
        this.pixelsPerSecond = 0 ;
        this.pixelsPerRow = 0;
        setAlpha(0.8f); // 设置为80%透明度（0.0完全透明，1.0完全不透明）
        setBackgroundColor(Color.GRAY);
        timeFormat = new SimpleDateFormat("mm:ss");
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        rulerPaint = new Paint();
        rulerPaint.setColor(Color.BLACK);
        rulerPaint.setTextSize(dpToPxInt(10));
        rulerPaint.setTextAlign(Paint.Align.CENTER);
        rulerPaint.setStrokeWidth(dpToPx(0.5F));
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(35.0f);
        trackPaint = new Paint();
        trackPaint.setColor(Color.WHITE);
        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(5);
        barPaint = new Paint();
        barPaint.setColor(Color.BLACK);
        // The detector gets each event only after handleTouch has run on it, see onTouchEvent.
        gestureDetector = new GestureDetector(context,gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        startTimer();
        this.context = context;
    }

    /**
     * Schedules a task every 10 ms on a Timer background thread that, while dragMode is not
     * DRAG_NONE, shifts the dragged item or edge and the view by 0.05 units per tick, i.e. 5 units
     * per second of holding near an edge. It redraws through postInvalidate because it does not
     * run on the UI thread.
     */
    public void startTimer() {

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(dragMode != DRAG_NONE ){
                    // Whole-item drags scroll item and view together; edge drags move only the
                    // chosen edge.
                    if(selectedIndex != -1 && handleType == -1 && handleIndex == -1){
                        //移动整体
                        if (dragMode == DRAG_LEFT || dragMode == DRAG_RIGHT) {
                            double delta = (dragMode == DRAG_RIGHT ? 0.05 : -0.05);
                            // The item moves left only while its start stays at or above 0; start
                            // and end shift together so the duration is kept, and timeOffset
                            // follows by the same amount so the item keeps its place on screen.
                            if(keyFrames.get(selectedIndex).left + delta >= 0){
                                keyFrames.get(selectedIndex).left += delta;
                                keyFrames.get(selectedIndex).top += delta;
                                timeOffset += delta;
                                if(timeOffset < 0)
                                    timeOffset = 0;
                                if(timeOffset > 1000)
                                    timeOffset = 1000;
                            }
                        }else if (dragMode == DRAG_BOTTOM || dragMode == DRAG_TOP) {
                            double delta = (dragMode == DRAG_BOTTOM ? 0.05 : -0.05);
                            // The row span moves only while its start stays above 5, the first
                            // track's row; rowOffset follows by the same amount and is held
                            // between 15dp worth of rows and 10 + 2 * maxTrackId.
                            if(keyFrames.get(selectedIndex).right + delta > 5){
                                keyFrames.get(selectedIndex).right += delta;
                                keyFrames.get(selectedIndex).bottom += delta;
                                rowOffset += delta;
                                rowOffset = Math.max(rowOffset,dpToPx(15)*getYScale());
                                rowOffset = Math.min(rowOffset,10+2* maxTrackId);
                            }
                        }
                        postInvalidate();
                    }else if(handleType != -1 && handleIndex != -1){
                        //移动编辑左端头或右端头
                        double delta = (dragMode == DRAG_RIGHT ? 0.05 : -0.05);
                        // The span must stay more than one time unit long after the move, checked
                        // from both sides before the chosen edge moves; handleType 1 moves the
                        // start, any other value the end. E.g. start 3 and end 4.5 still allow a
                        // +0.05 step.
                        if(keyFrames.get(handleIndex).left + delta >= 0){
                            if((keyFrames.get(handleIndex).left + delta < keyFrames.get(handleIndex).top - 1) &&
                                    (keyFrames.get(handleIndex).top + delta > keyFrames.get(handleIndex).left + 1)){
                                if(handleType == 1){
                                    keyFrames.get(handleIndex).left += delta;
                                }else {
                                    keyFrames.get(handleIndex).top += delta;
                                }
                                timeOffset += delta;
                                if(timeOffset < 0)
                                    timeOffset = 0;
                                if(timeOffset > 1000)
                                    timeOffset = 1000;
                                timeOffset = Math.min(timeOffset,  maxTime);
                            }
                        }
                        postInvalidate();
                    }
                }
            }
        }, 10, 10);

    }

    /*
    * 刷新轨道
    * */
    void refreshKeyFrames(){
        // Re-derives each item's row span from the position of its track ID in
        // MapScriptTrackSetActivity.tracks: index i gives rows 5(i+1) to 5(i+2), e.g. index 2
        // gives 15 to 20. Calling it after tracks are added or removed makes items follow their
        // track.
        for (int i = 0; i < keyFrames.size(); i++) {
            keyFrames.get(i).right = (MapScriptTrackSetActivity.findTrackIndex(keyFrames.get(i).textColor)+1)*5;
            keyFrames.get(i).bottom = (MapScriptTrackSetActivity.findTrackIndex(keyFrames.get(i).textColor)+2)*5;
        }
    }
    /*
    * 删除轨道
    * */
    void deleteTrack(int oldTrackId,boolean delFront){
        // Runs after a dropped item has already been given its new track ID. It first removes
        // track oldTrackId from the track list when no item that is not flagged selected still
        // carries that ID, then recomputes rows so the later tracks move up one slot.
        boolean trackDeleted = false;
        for(int kk = 0; kk < keyFrames.size(); kk ++){
            if(keyFrames.get(kk).textColor == oldTrackId && !keyFrames.get(kk).selected){
                trackDeleted = true;
                break;
            }
        }

        if(!trackDeleted){
            for (int j = 0; j < MapScriptTrackSetActivity.tracks.size(); j++) {
                if (((VcMapScriptTrack) MapScriptTrackSetActivity.tracks.get(j)).dwTrackID == oldTrackId) {
                    MapScriptTrackSetActivity.tracks.remove(j);
                    refreshKeyFrames();
                    invalidate();
                    break;
                }
            }
        }
        // Falls back to MapScriptTrackSetActivity.selectedIndex when this view has no selection of
        // its own.
        if(MapScriptTrackSetActivity.selectedIndex != -1 && selectedIndex == -1)
            selectedIndex = MapScriptTrackSetActivity.selectedIndex;

        // The selected item is moved onto a freshly created track, ID maxTrackId + 1, when its
        // style differs from another item on its track or when it overlaps an item on its track;
        // otherwise the method returns here.
        if(selectedIndex != -1){
            int style = keyFrames.get(selectedIndex).style;
            //检查是否要插入空轨道
            boolean result = false;
            // result is set only from the first other item on the same track in list order; later
            // items on that track are not compared.
            for (int i = 0; i < keyFrames.size(); i++) {
                if (i != selectedIndex && keyFrames.get(i).textColor == keyFrames.get(selectedIndex).textColor) {
                    //只比较同一轨道上找到的第一个其他item
                    if (keyFrames.get(i).style != style) {
                        result = true;
                    }
                    break;
                }
            }
            boolean ifOverlap = false;
            int currentTrackId = keyFrames.get(selectedIndex).textColor;
            // With an activity selection the test uses time and row spans, otherwise the screen
            // rectangles cached at the last draw. overlaps counts shared edges after truncation to
            // int, so time spans 2.0..5.0 and 5.0..7.0 on one track overlap, while 2.0..4.9 and
            // 5.0..7.0 do not.
            if(MapScriptTrackSetActivity.selectedIndex != -1) {
                {
                    IntRect rect1 = new IntRect((int) keyFrames.get(selectedIndex).left, (int) keyFrames.get(selectedIndex).right, (int) keyFrames.get(selectedIndex).top, (int) keyFrames.get(selectedIndex).bottom);
                    for (int jj = 0; jj < keyFrames.size(); jj++) {
                        if (jj != selectedIndex) {
                            if (currentTrackId == keyFrames.get(jj).textColor) {
                                IntRect rect2 = new IntRect((int) keyFrames.get(jj).left, (int) keyFrames.get(jj).right, (int) keyFrames.get(jj).top, (int) keyFrames.get(jj).bottom);
                                if (overlaps(rect1, rect2)) {
                                    ifOverlap = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }else {
                {
                    IntRect rect1 = new IntRect((int) keyFrames.get(selectedIndex).width, (int) keyFrames.get(selectedIndex).paddingLeft, (int) keyFrames.get(selectedIndex).height, (int) keyFrames.get(selectedIndex).paddingTop);
                    for (int jj = 0; jj < keyFrames.size(); jj++) {
                        if (jj != selectedIndex) {
                            if (currentTrackId == keyFrames.get(jj).textColor) {
                                IntRect rect2 = new IntRect((int) keyFrames.get(jj).width, (int) keyFrames.get(jj).paddingLeft, (int) keyFrames.get(jj).height, (int) keyFrames.get(jj).paddingTop);
                                if (overlaps(rect1, rect2)) {
                                    ifOverlap = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if(!result && !ifOverlap){
                return;
            }
            // orgIndex is read before the ID changes; the new track goes at that position (before
            // the item's old track) when delFront is true and one after it otherwise, and an index
            // at or past the end appends.
            int orgIndex = MapScriptTrackSetActivity.findTrackIndex(keyFrames.get(selectedIndex).textColor);
            keyFrames.get(selectedIndex).textColor = maxTrackId + 1;
            if(!delFront)
                orgIndex++;

            VcMapScriptTrack track = new VcMapScriptTrack();
            track.dwTrackID = keyFrames.get(selectedIndex).textColor;
            if(orgIndex < MapScriptTrackSetActivity.tracks.size()) {
                MapScriptTrackSetActivity.tracks.add(orgIndex, track);
            }else {
                MapScriptTrackSetActivity.tracks.add( track);
            }
            refreshKeyFrames();
            invalidate();

        }
    }
    /*
    * 处理触摸事件：
    * 平移时间轴
    * 拖动平移item
    * 拖动item边线编辑长度,检查是否与邻接重叠
    * 双指缩放
    * */
    void handleTouch(MotionEvent ev) {
        // ACTION_MASK strips the pointer index so second-finger down and up events compare equal
        // to ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        double x = 0;
        double y = 0 ;
        switch (action) {
            case MotionEvent.ACTION_DOWN: //
                // A new gesture clears the grip spans, edge scrolling, selection, drag flag and
                // slot before anything else reads them.
                leftHandleRange = new float[2];
                rightHandleRange = new float[2];
                dragMode = DRAG_NONE;
                selectedIndex = -1 ;
                dragging = false;
                pointerCount = 1;
                selectedSlot = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN://第2个手指点下
                pointerCount++;
                // Only the second finger records the start span; a third finger only raises the
                // count, and zoom runs only while exactly two fingers are counted.
                if(pointerCount == 2){
                    // 记录初始的手指距离
                    initialPointerSpan = Math.abs(ev.getX(1) - ev.getX(0));

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;

            case MotionEvent.ACTION_MOVE:
                // Pan: with one finger and nothing picked, moving right by dx pixels lowers
                // timeOffset by dx / pixelsPerSecond so the content follows the finger; at 90 px
                // per unit a 45 px move shifts 0.5 units.
                if (pointerCount == 1 && !dragging && selectedIndex == -1) {
                        if (touchAnchorX == 0) touchAnchorX = ev.getX();
                        if (touchAnchorY == 0) touchAnchorY = ev.getY();

                        float deltaX = ev.getX() - touchAnchorX;
                        float deltaY = ev.getY() - touchAnchorY;

                        timeOffset -= deltaX * getXScale();
                        rowOffset -= deltaY * getYScale();

                        touchAnchorX = ev.getX();
                        touchAnchorY = ev.getY();
                        if(timeOffset < 0)
                            timeOffset = 0;
                        if(timeOffset > 1000)
                            timeOffset = 1000;
                        // rowOffset stays between 15dp worth of rows (1.5 rows when pixelsPerRow
                        // is 10dp) and 30 + 2 * maxTrackId; the maxTime cap comes after the
                        // 0..1000 clamp, so with no items timeOffset stays at 0.
                        rowOffset = Math.max(rowOffset,dpToPx(15)*getYScale());
                        rowOffset = Math.min(rowOffset,30+2* maxTrackId);
                        timeOffset = Math.min(timeOffset,  maxTime);
                    } else if (pointerCount == 1 ) {

                    // x and y are the finger movement since the last handled move; the larger one
                    // decides whether the drag counts as vertical.
                    if(dragging ){
                        x = ev.getX() - touchAnchorX;
                        y = ev.getY() - touchAnchorY;
                        boolean vertical = false;
                        if(Math.abs(y) > Math.abs(x)){
                            vertical = true;
                        }
                        //靠近屏幕边缘时由定时器持续移动
                        if(vertical && handleType == -1  && handleIndex == -1){
                            double screenHeight = oFun.getScreenSize(activity)[1];
                            if(Math.abs(screenHeight - ev.getRawY()) <= 100){
                                dragMode = DRAG_BOTTOM;
                            }else if(ev.getRawY() <= 200){
                                dragMode = DRAG_TOP;

                            }else {
                                dragMode = DRAG_NONE;
                            }
                        }else {
                            double screenWidth = oFun.getScreenSize(activity)[0];
                            if(Math.abs(screenWidth - ev.getX()) <= 100){
                                dragMode = DRAG_RIGHT;
                            }else if(ev.getX() <= 100){
                                dragMode = DRAG_LEFT;

                            }else {
                                dragMode = DRAG_NONE;
                            }
                        }
                    // Whole-item drag. The item moves twice the finger distance in world units
                    // while the view scrolls once that distance, so on screen it tracks the
                    // finger: for y pixels its screen y changes by 2y - y = y.
                    if(selectedIndex != -1 &&  handleType == -1  && handleIndex == -1){
                        //处理Item上部或者下部拖动
                      if (vertical ){
                            // A vertical move is refused if the row start would go above 5, the
                            // first track's row.
                            if(keyFrames.get(selectedIndex).right + getYScale()*y*2 >= 5){
                               // This test uses selectedSlot from the previous move (0 on the
                               // first one), so a move that starts past the last track is not
                               // applied.
                               if(selectedSlot <= MapScriptTrackSetActivity.tracks.size() ) {
                                    keyFrames.get(selectedIndex).right += getYScale() * y * 2;
                                    keyFrames.get(selectedIndex).bottom += getYScale() * y * 2;
                               }
                               // The 0.1 absorbs float error: a row start of 14.96 gives slot 3.
                               selectedSlot = (int) ((keyFrames.get(selectedIndex).right + 0.1f) / 5);
                               // Past the last track the item is pinned to rows 5 * size to 5 *
                               // (size + 1), the rows refreshKeyFrames gives index size - 1, and
                               // rowOffset is left unchanged.
                               if(selectedSlot <= MapScriptTrackSetActivity.tracks.size() ) {
                                    rowOffset += getYScale() * y;
                                    rowOffset = Math.max(rowOffset,dpToPx(10)*getYScale());
                                   rowOffset = Math.min(rowOffset,10+ 2* MapScriptTrackSetActivity.tracks.size());
                               }else{
                                   //超出已有轨道时固定在最后的位置
                                   keyFrames.get(selectedIndex).right = 5*MapScriptTrackSetActivity.tracks.size();
                                   keyFrames.get(selectedIndex).bottom = (1 +MapScriptTrackSetActivity.tracks.size())*5;

                               }
                            }
                        } else {
                            // A horizontal move keeps the start at or above 0; when the clamps
                            // stop timeOffset at a limit the item still moves twice the finger
                            // distance on screen.
                            if(keyFrames.get(selectedIndex).left + getXScale()*x*2 >= 0){
                                keyFrames.get(selectedIndex).left  += getXScale()*x*2;
                                keyFrames.get(selectedIndex).top  += getXScale()*x*2;
                                timeOffset += getXScale()*x;
                                if(timeOffset < 0)
                                    timeOffset = 0;
                                if(timeOffset > 1000)
                                    timeOffset = 1000;
                                timeOffset = Math.min(timeOffset,  maxTime);
                            }
                        }
                            // Anchors advance on every move, so x and y are per-event deltas, not
                            // totals since the press.
                            touchAnchorX = ev.getX();
                            touchAnchorY = ev.getY();
                            invalidate();
                            keyFrames.get(selectedIndex).enabled = true;
                    } else if(handleType != -1 && handleIndex != -1 && !keyFrames.get(selectedIndex).visible){
                        // Edge drag of item handleIndex: x becomes time units and the edge moves
                        // by twice that while timeOffset stays put, so the edge travels twice the
                        // finger distance on screen.
                        x *= getXScale();
                        // rect1 is the screen rectangle drawKeyFrame cached on the last frame, not
                        // the edge position computed in this event.
                        IntRect rect1 = new IntRect((int) keyFrames.get(handleIndex).width, (int) keyFrames.get(handleIndex).paddingLeft, (int) keyFrames.get(handleIndex).height, (int) keyFrames.get(handleIndex).paddingTop);
                        boolean ifOverlap = false;
                        int overLapId = -1;
                        // Here scaleY is the current duration, end minus start; neither edge moves
                        // unless it is at least minDuration.
                        double scaleY = keyFrames.get(handleIndex).top - keyFrames.get(handleIndex).left;
                        //处理Item左边或右边拖动（还未释放）
                        if(handleType == 1) {
                            //拖动左边handle，更新Item的开始位置
                            if (keyFrames.get(handleIndex).left + x*2 >= 0) {
                                // The start must stay 0.1 before the end. If rect1 already reaches
                                // past the end of another item on the same row, the start snaps to
                                // that item's end instead of following the finger.
                                if ((keyFrames.get(handleIndex).left + x * 2 < keyFrames.get(handleIndex).top - 0.1) &&  scaleY >= keyFrames.get(handleIndex).minDuration ) {
                                    for (int jj = 0; jj < keyFrames.size(); jj++) {
                                        if (jj != handleIndex) {
                                            if (keyFrames.get(handleIndex).textColor == keyFrames.get(jj).textColor) {
                                                IntRect rect2 = new IntRect((int) keyFrames.get(jj).width, (int) keyFrames.get(jj).paddingLeft, (int) keyFrames.get(jj).height, (int) keyFrames.get(jj).paddingTop);
                                                if (isAdjacent(rect1, rect2, true)) {
                                                    ifOverlap = true;
                                                    overLapId = jj;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if(ifOverlap){
                                        keyFrames.get(handleIndex).left = keyFrames.get(overLapId).top ;
                                    }else {
                                        keyFrames.get(handleIndex).left += x * 2;
                                    }
                                    // The duration is then pushed back up to minDuration: with end
                                    // 10 and minDuration 2, a start of 9 becomes 8.
                                    if((keyFrames.get(handleIndex).top - keyFrames.get(handleIndex).left < keyFrames.get(handleIndex).minDuration)){
                                        keyFrames.get(handleIndex).left =  keyFrames.get(handleIndex).top - keyFrames.get(handleIndex).minDuration;
                                    }
                                }
                            }
                        } else if(handleType == 2) {
                            //拖动右边handle，更新Item的结束位置
                            if ( keyFrames.get(handleIndex).top + x*2  > keyFrames.get(handleIndex).left + 0.1 ) {
                                // The end edge mirrors the start: it must stay 0.1 past the start
                                // and snaps to the start of a same-row item that rect1 has run
                                // into.
                                if ( scaleY >= keyFrames.get(handleIndex).minDuration) {
                                    for (int jj = 0; jj < keyFrames.size(); jj++) {
                                        if (jj != handleIndex) {
                                            if (keyFrames.get(handleIndex).textColor == keyFrames.get(jj).textColor) {
                                                IntRect rect2 = new IntRect((int) keyFrames.get(jj).width, (int) keyFrames.get(jj).paddingLeft, (int) keyFrames.get(jj).height, (int) keyFrames.get(jj).paddingTop);
                                                if (isAdjacent(rect1, rect2,false)) {
                                                    ifOverlap = true;
                                                    overLapId = jj;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if(ifOverlap){
                                        keyFrames.get(handleIndex).top = keyFrames.get(overLapId).left ;
                                    }else {
                                        keyFrames.get(handleIndex).top += x * 2;
                                    }

                                    // Keeps end - start at least minDuration by moving the end
                                    // out, e.g. start 4, minDuration 2 and end 5 give end 6.
                                    if((keyFrames.get(handleIndex).top - keyFrames.get(handleIndex).left < keyFrames.get(handleIndex).minDuration)){
                                        keyFrames.get(handleIndex).top =  keyFrames.get(handleIndex).left + keyFrames.get(handleIndex).minDuration;
                                    }
                                }
                            }
                        }
                            if(timeOffset < 0)
                                timeOffset = 0;
                            if(timeOffset > 1000)
                                timeOffset = 1000;
                            timeOffset = Math.min(timeOffset,  maxTime);
                            rowOffset = Math.max(rowOffset,dpToPx(15)*getYScale());
                            rowOffset = Math.min(rowOffset,10+2* maxTrackId);
                            touchAnchorX = ev.getX();
                            touchAnchorY = ev.getX();
                            invalidate();
                            keyFrames.get(handleIndex).enabled = true;
                    }
                    }
                    } else if(pointerCount == 2 ){
                    //双指缩放
                    float currentSpan = Math.abs(ev.getX(1) - ev.getX(0));
                    // The step is the whole span change since the second finger landed, in 100dp
                    // units and truncated, and it is added on every move event: at 160 dpi a 250
                    // px spread adds 2 per event, while a change under 100dp adds nothing. In
                    // MODE_ONE reaching 30dp drops to 15dp and enters MODE_TWO, where 30dp is a
                    // ceiling; going below 15dp clamps in MODE_ONE and returns MODE_TWO to
                    // MODE_ONE, both at 15dp.
                    if(zoomMode == MODE_ONE){
                        if((initialPointerSpan - currentSpan) < 0){
                            pixelsPerSecond += (int)((currentSpan - initialPointerSpan) / dpToPx(100));
                            if((pixelsPerSecond )  >=dpToPxInt(30) ){
                                zoomMode = MODE_TWO;
                                pixelsPerSecond = dpToPxInt(15) ;
                            }
                        }else {
                            pixelsPerSecond += (int)((currentSpan - initialPointerSpan) / dpToPx(100));
                            if((pixelsPerSecond )  < dpToPxInt(15)){
                                pixelsPerSecond = dpToPxInt(15) ;
                            }
                        }
                    }else {
                        if((initialPointerSpan - currentSpan) < 0){
                            pixelsPerSecond += (int)((currentSpan - initialPointerSpan) / dpToPx(100));
                            if((pixelsPerSecond )  >=dpToPxInt(30) ){
                                pixelsPerSecond = dpToPxInt(30)  ;
                            }
                        }else {
                            pixelsPerSecond += (int)((currentSpan - initialPointerSpan) / dpToPx(100));
                            if((pixelsPerSecond )  <dpToPxInt(15)  ){
                                zoomMode = MODE_ONE;
                                pixelsPerSecond = dpToPxInt(15) ;
                            }
                        }
                    }
                    }
                 // The activity's time label is refreshed after every move, whichever branch ran.
                 MapScriptTrackSetActivity.updateTimeLabel(timeOffset,maxTime);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Drop after a whole-item drag: snap the item to a track, recompute its screen
                // rectangle and let deleteTrack tidy the tracks.
                if(dragging && selectedIndex != -1 && handleType == -1  && handleIndex == -1 ){

                    // val is the track index plus a fraction: row start 17 gives 2.47, index 2
                    // with delFront true, while 18.5 gives 2.77, index 2 with delFront false.
                    float val = (keyFrames.get(selectedIndex).right + 0.35f)/5 -1;
                    int insert = (int)val;
                    boolean delFront = false;
                    if(val - insert < 0.5)
                        delFront = true;
                    // Both row values are floored to a multiple of 5 separately; as they move
                    // together, 17 and 22 become 15 and 20.
                    int slot = (int) ((keyFrames.get(selectedIndex).right ) / 5) ;
                    int slot1 = (int) ((keyFrames.get(selectedIndex).bottom ) / 5) ;
                    keyFrames.get(selectedIndex).right = 5*slot;
                    keyFrames.get(selectedIndex).bottom = 5*slot1;
                    float valR = keyFrames.get(selectedIndex).right;
                    float valB = keyFrames.get(selectedIndex).bottom;
                    // Same world-to-screen mapping as drawKeyFrame, except that the clamp line is
                    // 15dp and the bottom has no 0.2 inset; deleteTrack's screen-space overlap
                    // test reads these values.
                    float writablexStart = timeOffset - (getWidth() / 2 ) *getXScale();
                    float left = keyFrames.get(selectedIndex).left ;
                    float right = keyFrames.get(selectedIndex).top;
                    float wleft = (int) ((left- writablexStart) / getXScale());
                    float wright = (int) ((right - writablexStart) / getXScale());
                    int top = (int) ((valR+0.2f - rowOffset) / getYScale());
                    int bottom = (int) ((valB - rowOffset) / getYScale());
                    if(top < dpToPx(15) && bottom > dpToPx(15)){
                        top =  (int) (dpToPx(15));
                    }
                    keyFrames.get(selectedIndex).width = (int) wleft;
                    keyFrames.get(selectedIndex).height = (int) wright;
                    keyFrames.get(selectedIndex).scaleY =  wleft - wright;
                    keyFrames.get(selectedIndex).paddingLeft = top;
                    keyFrames.get(selectedIndex).paddingTop = bottom;
                   int oldTrackId = keyFrames.get(selectedIndex).textColor;
                   // The index is capped at the last track, so a drop below all tracks lands on
                   // the last one; the item takes that track's ID before deleteTrack examines the
                   // old one.
                   int trackIndex = Math.min(insert, MapScriptTrackSetActivity.tracks.size() - 1);
                    keyFrames.get(selectedIndex).textColor = ((VcMapScriptTrack) MapScriptTrackSetActivity.tracks.get(trackIndex)).dwTrackID;


                    deleteTrack(oldTrackId,delFront);

                   MapScriptTrackSetActivity.saveKeyFrame(selectedIndex);
                }else if(dragging && handleIndex != -1){
                    MapScriptTrackSetActivity.saveKeyFrame(handleIndex);
                }

                // Every up or cancel stops edge scrolling and resets anchors, pointer count and
                // the drag flag; selectedIndex, handleType and handleIndex keep their values.
                dragMode = DRAG_NONE;
                touchAnchorX = 0;
                touchAnchorY = 0;
                pointerCount = 0;
                savedKeyE = -1;
                savedKeyG = -1;
                savedKeyA = -1;
                savedKeyB = -1;
                dragging = false;
                break;
        }
        //更新时间标尺
        invalidate();
    }

    /**
     * Draws item j and caches its screen rectangle in width, height, paddingLeft and paddingTop,
     * with scaleY set to the negative width; the overlap and edge tests read these later. Screen x
     * is (time - writablexStart) * pixelsPerSecond truncated, and screen y uses the row span inset
     * by 0.2 rows at each end, leaving a gap between tracks. Items flagged selected are skipped
     * and keep their old cached rectangle.
     */
    void drawKeyFrame( int j,float writablexStart,float samplerowOffset,Canvas canvas){
        if(keyFrames.get(j).selected){
            return ;
        }
        float left = keyFrames.get(j).left ;
        float right = keyFrames.get(j).top;
        float valR = keyFrames.get(j).right;
        float valB = keyFrames.get(j).bottom;

        float wleft = (int) ((left - writablexStart) / getXScale()) ;
        float wright = (int) ((right -writablexStart) / getXScale());
        float top = (int) ((valR+0.2f - samplerowOffset) / getYScale());
        float bottom = (int) ((valB -0.2f - samplerowOffset) / getYScale());
         // A rectangle crossing the 20dp ruler strip has its top pushed down to 20dp so it does
         // not cover the ruler.
         if(top < dpToPx(20) && bottom > dpToPx(20)){
            top = (int)(dpToPx(20));
         }
        keyFrames.get(j).width = wleft;
        keyFrames.get(j).height = wright;
        keyFrames.get(j).scaleY =  wleft - wright;
        keyFrames.get(j).paddingLeft = top;
        keyFrames.get(j).paddingTop = bottom;
        RectF rectF = new RectF(wleft, top , wright, bottom);
        // The hovered or edited item gets a dark rounded backing 60 px wider on each side; when
        // visible is not set and nothing is being edited, three dots 25 px outside each end mark
        // the grips.
        if((hoverIndex != -1 && j == hoverIndex) || (editIndex != -1 && j == editIndex)){
            RectF tmpRect = new RectF(wleft - 60, top - 5, wright +60 , bottom+5);
            canvas.drawRoundRect(tmpRect,20,20,barPaint);
            if(!keyFrames.get(j).visible){
                if(editIndex == -1){
                    float leftX = rectF.left-25;
                    float leftY1 = top  + (bottom-top)/4f;
                    float leftY2 = top  + (bottom-top)/2f;
                    float leftY3 = leftY2  + (bottom-top)/5f;
                    canvas.drawPoint(leftX,leftY1, pointPaint);
                    canvas.drawPoint(leftX,leftY3, pointPaint);
                    canvas.drawPoint(leftX,leftY2, pointPaint);
                    float rightX = rectF.right+25;
                    canvas.drawPoint(rightX,leftY1, pointPaint);
                    canvas.drawPoint(rightX,leftY3, pointPaint);
                    canvas.drawPoint(rightX,leftY2, pointPaint);

                }
            }
                //记录左右拖动手柄的横坐标范围
                leftHandleRange[0] = tmpRect.left -10;
                // Grip spans run from 10 px beyond the backing to the item's left edge, and from
                // the item's right edge to 60 px beyond the backing.
                leftHandleRange[1] = wleft;
                rightHandleRange[0] = wright;
                rightHandleRange[1] = tmpRect.right +60;

        }
        canvas.drawRoundRect(rectF,20,20,paintForCmd(keyFrames.get(j).style));
        String txt = keyFrames.get(j).text;
        // Text too wide for the box is cut from the end until it fits, down to one character; if
        // even that is too wide a single dot is drawn. It starts at the box's left edge with its
        // baseline at the vertical middle.
        float renderWidth = textPaint.measureText(txt);
        boolean canAdd = false;
        if (renderWidth > rectF.right - rectF.left ) {
            int length = txt.length();
            for (int i = 1; i < length; i++) {
                String replacedS = txt.substring(0,length-i);
                float t = textPaint.measureText(replacedS);
                if (t <= rectF.right - rectF.left){
                    txt = replacedS;
                    canAdd = true;
                    break;
                }
            }

            if(!canAdd){
                txt = ".";
            }
        }
        canvas.drawText(txt,rectF.left,(top+bottom)/2f,textPaint);

        return ;
    }
    public ArrayList<LabelBox> getValue() {
        return keyFrames;
    }

    /**
     * Builds a new Paint on each call, coloured by command ID; an ID not listed keeps Paint's
     * default colour.
     */
    public Paint paintForCmd(int iCmdId){
        Paint color = new Paint();
        if(iCmdId == JNIODef.MAP_SCRIPT_CMD_MV_LL){
            color.setColor(Color.argb(255, 0, 77, 82));
        }else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_EMPTY){
            color.setColor(Color.argb(255, 0, 100, 0));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY){
            color.setColor(Color.argb(255, 71, 65, 139));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP){
            color.setColor(Color.argb(255, 244, 164, 96));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE){
            color.setColor(Color.argb(255, 156, 73, 55));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO){
            color.setColor(Color.argb(255, 47, 71, 111));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO){
            color.setColor(Color.argb(255, 255, 165, 0));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG){
            color.setColor(Color.argb(255, 116, 74, 130));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT){
            color.setColor(Color.argb(255, 0, 255, 127));
        }
        else if(iCmdId == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE){
            color.setColor(Color.argb(255, 102, 205, 170));
        }

        return color;

    }

    /**
     * Keeps the caller's list itself rather than a copy, and derives each item's row from its
     * track right away.
     */
    public void setData(ArrayList data, Activity activity) {
        keyFrames = data;
        this.activity = activity;
        refreshKeyFrames();
    }
    /**
     * Inclusive intersection test on int rectangles: touching edges count, e.g. x spans 2..5 and
     * 5..7 overlap.
     */
    public boolean overlaps(IntRect rect1, IntRect rect2) {
        int[] topLeft = new int[]{Math.max(rect1.left, rect2.left), Math.max(rect1.top, rect2.top)};
        int[] bottomRight = new int[]{Math.min(rect1.right, rect2.right), Math.min(rect1.bottom, rect2.bottom)};
        return topLeft[0] <= bottomRight[0] && topLeft[1] <= bottomRight[1];
    }
    /**
     * With leftAdjacent, true when rect2's right edge lies strictly inside rect1's x span and both
     * share the same top; otherwise when rect2's left edge lies strictly inside it and both share
     * the same bottom. handleTouch uses it to find the neighbour an edge has run into.
     */
    public boolean isAdjacent(IntRect rect1, IntRect rect2,boolean leftAdjacent) {
    if(leftAdjacent){
        return rect1.left < rect2.right && rect1.right >rect2.right && rect1.top == rect2.top;
    }else{
        return rect1.right > rect2.left && rect1.left < rect2.left && rect1.bottom == rect2.bottom;
    }
    }

    public void setListener(TimeLineListener listener) {

    }

    /**
     * On the first draw sets 30dp per unit and 10dp per row and resets the offsets. writablexStart
     * is the time at the left edge, timeOffset minus half the width in units: width 1080, 90 px
     * per unit and timeOffset 10 give 10 - 540 / 90 = 4.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(pixelsPerSecond == 0){
            pixelsPerSecond = dpToPxInt(30);
            pixelsPerRow = dpToPxInt(10);
            resetZoom();
        }
        float sampleX;
        float secondCount ;
        float samplerowOffset;
        // 绘制样例轨道
        float writablexStart ;
        float writablexEnd;
        if(timeOffset < 0)
            timeOffset = 0;
        writablexStart = timeOffset - (getWidth() / 2 ) *getXScale();
        // The first tick sits at the first whole second after the left edge and is labelled with
        // that second.
        writablexEnd = (float) Math.floor(writablexStart) +1;
        samplerowOffset = rowOffset;
        if(zoomMode == MODE_ONE){
            sampleX = (writablexEnd - writablexStart)/ getXScale();
        }else {
            sampleX = (writablexEnd - writablexStart)/ getXScale();
        }
        secondCount = writablexEnd ;
        //  遍历并绘制每个样例轨道
        maxTrackId = 0;
        maxTime = 0;
        if(keyFrames != null){
            for (int j = 0; j < keyFrames.size(); j++) {
                if(!keyFrames.get(j).selected){
                    maxTrackId = Math.max(maxTrackId,keyFrames.get(j).textColor);
                    maxTime = Math.max(maxTime,keyFrames.get(j).top);
                }
            }
            //绘制时间轴上的地方的矩形区域
            for (int i = 0; i < MapScriptTrackSetActivity.tracks.size(); i++) {
                // Track i gets a white band from row 5(i+1) to 5(i+2) - 0.2, the rows
                // refreshKeyFrames assigns to it.
                float startY = ((5*(i+1) -samplerowOffset)/getYScale());
                canvas.drawRect(0, startY, getWidth(), ((5*(i+2)-0.2f-samplerowOffset)/getYScale() ), trackPaint);
            }
            // The dragged item, or otherwise the hovered one, is skipped here and drawn last so it
            // sits on top.
            for (int j = 0; j < keyFrames.size(); j++) {
                if(dragging && selectedIndex != -1){
                    if(j == selectedIndex){
                        continue;
                    }
                }
                else if(hoverIndex != -1 && j == hoverIndex)
                    continue;
                drawKeyFrame(j,writablexStart,samplerowOffset,canvas);
            }
            //选中的item最后绘制，显示在最上层
            if(dragging && selectedIndex != -1){
                int j = selectedIndex;
                drawKeyFrame(j,writablexStart,samplerowOffset,canvas);
            }
            else if(hoverIndex != -1){
                int j = hoverIndex ;
                drawKeyFrame(j,writablexStart,samplerowOffset,canvas);
            }
        }else {
            maxTime = 0;
        }
        // 标示刻度
        if (sampleX < 0) {
            sampleX += getWidth() / 2f;
        }
        // Ticks step pixelsPerSecond pixels apart until past the right edge; negative seconds are
        // skipped, multiples of 5 get a 15dp tick with a label and the rest a 10dp tick. With
        // writablexStart 4 and 90 px per unit, second 5 is ticked and labelled at x 90.
        while (sampleX >= 0 && sampleX <= getWidth()) {
                if (secondCount >= 0) {
                    int timeInSeconds =(int) secondCount;
                    if (timeInSeconds % 5 != 0) {
                        canvas.drawLine(sampleX, 0, sampleX, dpToPx(10), rulerPaint);
                    }else{
                        canvas.drawLine(sampleX, 0, sampleX, dpToPx(15), rulerPaint);
                        canvas.drawText(formatTime(timeInSeconds), sampleX, dpToPx(17), rulerPaint);
                    }
                }
                sampleX += pixelsPerSecond;
                secondCount ++;

        }
    }

    /**
     * Restarts the auto-scroll timer only if a detach cancelled it, so a fresh view keeps the one
     * from init.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After cancel no further 10 ms ticks run while the view is detached.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // handleTouch always sees the event first; the return value comes from the gesture
        // detector alone.
        handleTouch(ev);

        boolean handled = gestureDetector.onTouchEvent(ev);
        gestureDetector.setIsLongpressEnabled(true);
        return handled;
    }
    /**
     * Zero or less and a full day or more both give 00:00; otherwise minutes and seconds take two
     * digits each, with hours unpadded in front when nonzero: 65 gives 01:05 and 3725 gives
     * 1:02:05.
     */
    public static String formatTime(int seconds) {
        if(seconds <= 0 || seconds >= 86400)
            return "00:00";
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;

        final StringBuilder mFormatBuilder = new StringBuilder();
        final Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        return h > 0 ? mFormatter.format("%d:%02d:%02d", h, m, s).toString() : mFormatter.format("%02d:%02d", m, s).toString();
    }

    /**
     * rowOffset starts at the same 15dp floor the touch code keeps, so with 10dp rows the first
     * track's band begins (5 - 1.5) * 10dp = 35dp from the top.
     */
    private void resetZoom() {
        timeOffset = 0;
        rowOffset =  dpToPx(15) * getYScale() ;
    }


    /**
     * Row units per screen pixel, the inverse of pixelsPerRow, so dividing a row value by it gives
     * pixels; before the first onDraw pixelsPerRow is 0 and this returns positive infinity.
     */
    public float getYScale() {
        float scale ;
        if (zoomMode == MODE_ONE) {
            scale = 1 /(float) pixelsPerRow;
        } else {
            scale = 1/ (float) pixelsPerRow;
        }
        return scale;
    }
    /**
     * Time units per screen pixel, the inverse of pixelsPerSecond; both modes give the same value,
     * and it is positive infinity before the first onDraw.
     */
    public float getXScale() {
        float scale ;
        if (zoomMode == MODE_ONE) {
            scale = 1 / (float) pixelsPerSecond;
        } else {
            scale = 1 / (float) pixelsPerSecond;
        }
        return scale;
    }

    public interface TimeLineListener {
    }

    /**
     * Integer rectangle for overlaps and isAdjacent; callers fill it either with time and row
     * spans (start, row start, end, row end) or with the screen rectangle cached by drawKeyFrame.
     */
    class IntRect {
        int left;
        int top;
        int right;
        int bottom;

        IntRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
