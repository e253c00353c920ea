/*
 * Draws a one-month calendar on a canvas: a weekday header strip, a grid of day cells with per-day
 * sub labels from the native calendar library, and detail lines for the selected date below the
 * grid. configure sets up the three paints and measures sample text, and updateSizes turns those
 * measurements into the cell, gap and header sizes that every drawing and hit-testing method
 * reads. onDraw asks the native library for the weekday of the 1st and the month length, then
 * draws the grid, header, days and festival lines in that order, placing each from the previous
 * one's height. Touches go through a GestureDetector: a tap selects the day cell under it and a
 * horizontal fling is reported to swipeListener.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.aldador.aldadorLib.LangUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarView extends View implements GestureDetector.OnGestureListener {

    /**
     * Month being displayed, with the month counted from 1 as setYearMonth stores it; the selected
     * fields can point at a different month, and then no cell is highlighted.
     */
    int year = 0;
    int month = 0;
    int selectedYear = 0;
    int selectedMonth = 0;
    int selectedDay = 0;

    /**
     * Layout sizes in pixels, all set in configure and updateSizes; cellTextWidth, dayNumberHeight
     * and subTextHeight are the measured inputs and the rest are derived from them.
     */
    float cellWidth;
    float cellHeight;
    float cellGap;
    float headerHeight;
    float titleHeight;
    float cellTextWidth;
    float dayNumberHeight;
    float subRowHeight;
    float subTextHeight;

    /**
     * Picks which sub labels drawDays shows; 2, 5 and 7 have their own branches and any other
     * value shows no sub text. Mode 7 also doubles the sub row height.
     */
    int viewMode;
    final int backgroundColor = Color.WHITE;
    final int headerBackgroundColor = Color.rgb(143, 143, 255);
    final int headerTextColor = Color.WHITE;
    final int weekendColor = Color.RED;
    final int blackTextColor = Color.BLACK;
    final int festivalTextColor = Color.GREEN;
    final int festivalBlueColor = Color.BLUE;
    final int holidayBlueColor = Color.BLUE;
    final int markBlueColor = Color.BLUE;
    final int whiteColor = Color.WHITE;
    final int normalTextColor = Color.BLACK;
    final int selectedTextColor = Color.WHITE;
    final int defaultLineWidth = 1;
    final int defaultPadding = 1;
    final int defaultGap = 1;
    final int defaultTitleSize = 22;
    final int defaultDaySize = 24;
    final int defaultSubSize = 13;
    /**
     * Maximum number of characters kept in a cell's sub label, taken from configure's lineNum.
     */
    int labelMaxLength;
    int lineWidth;
    /**
     * Multiplier on lineWidth that gives the gap between cells.
     */
    int gridUnit;
    int padding;

    Paint weekdayPaint;
    Paint dayPaint;
    Paint subTextPaint;

    /**
     * Receives true for a leftward fling and false for a rightward one.
     */
    BoolListener swipeListener = null;
    GestureDetector gestureDetector = null;
    /**
     * Screen density used by toPx; it stays 0 until init reads it, so toPx returns 0 before then.
     */
    float density = 0.0f;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The paints are created before the edit-mode check so they exist even in the layout editor,
     * where the rest is skipped and onDraw returns early. density must be read before configure,
     * because configure converts its default sizes with toPx. The configure call replaces the
     * viewMode of 7 set just above with 5.
     */
    private void init() {
        weekdayPaint = new Paint();
        dayPaint = new Paint();
        subTextPaint = new Paint();

        if (isInEditMode()) {
            return;
        }

        Context context = getContext();

        gestureDetector = new GestureDetector(context, this);

        density = context.getResources().getDisplayMetrics().density;
        setYearMonth(0, 0);
        setSelectedDate(0, 0, 0);
        cellTextWidth = 0;
        dayNumberHeight = 0;
        subRowHeight = 0;
        subTextHeight = 0;
        viewMode = 7;
        padding = defaultPadding;
        lineWidth = defaultLineWidth;
        gridUnit = defaultGap;
        configure(5, 0, 0, 0, 0, 0);
        updateSizes();
    }

    /**
     * Recomputes the derived sizes and must run after any change to measured text sizes, padding,
     * lineWidth or gridUnit. Example with padding 1, lineWidth 1, gridUnit 1, cellTextWidth 40,
     * dayNumberHeight 20 and subTextHeight 10 in mode 7: cellGap 1, cellWidth 40+4 = 44,
     * cellHeight 20+1+20+4 = 45, headerHeight 22.
     */
    void updateSizes() {
        // view mode 7 shows two sub text rows per cell
        if (viewMode == 7) {
            subRowHeight = subTextHeight * 2;
        } else {
            subRowHeight = subTextHeight;
        }

        cellGap = lineWidth * gridUnit;
        // Padding counts twice on each side: drawDays insets the text rectangle by 2*padding and
        // the selection outline by 1*padding.
        cellWidth = cellTextWidth + padding * 2 * 2;
        cellHeight = dayNumberHeight
            + lineWidth
            + subRowHeight
            + padding * 2 * 2;
        headerHeight = dayNumberHeight + cellGap * 2;
    }

    /**
     * Total size needed: across, seven cells and six gaps plus a margin of cellGap+2 on both
     * sides; down, the header, six rows with five gaps, three gaps of spacing and four text lines
     * of dayNumberHeight+cellGap, the most drawFestivals can stack.
     */
    PointF computeSize() {
        PointF size = new PointF();
        size.x = cellGap + 2 + (cellWidth * 7 + cellGap * 6) + cellGap + 2;
        size.y = cellGap + 2 + headerHeight + cellGap + (cellHeight * 6 + cellGap * 5)
            + cellGap * 3 + (dayNumberHeight + cellGap) * 4 + 2;
        return size;
    }

    /**
     * Centres vertically by placing the baseline so the font's top-to-bottom box is centred on the
     * rectangle; horizontal centring relies on the paint having Align.CENTER, which configure sets
     * on all three paints.
     */
    public void drawCenteredText(Canvas canvas, Paint p, RectF rect, String text) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float baseLineY = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        float baseLineX = rect.centerX();
        canvas.drawText(text, baseLineX, baseLineY, p);
    }

    /**
     * Day d goes at grid index firstWeekDay+d-1, seven per row, where firstWeekDay is the column
     * of the 1st. Example: firstWeekDay 3 and day 10 give index 12, row 1, column 5. onSingleTapUp
     * repeats this arithmetic, so the two must stay in step.
     */
    void drawDays(Canvas canvas, float desLeftX, float desTopY, int firstWeekDay, int totalDays) {
        RectF rect = new RectF();

        for (int d = 1; d <= totalDays; d++) {
            int day = d;
            int indexOfDay = firstWeekDay + (day - 1);
            int row = indexOfDay / 7;
            int col = indexOfDay % 7;

            float x = desLeftX + col * (cellWidth + cellGap);
            float y = desTopY + row * (cellHeight + cellGap);
            String dayText = "" + day;
            String subFestivalText = "";

            int day_color = blackTextColor;

            // The first and last columns are drawn in the weekend colour.
            if (col == 0 || col == 6) {
                day_color = weekendColor;
            }
            int subTextColor = normalTextColor;
            int subFestivalTextColor = markBlueColor;
            int maxSubLength = labelMaxLength;

            boolean[] bL = new boolean[2];

            // bL and iL are passed to the native call along with the date; iL[1] and iL[2] are
            // read below to build the month label.
            int[] iL = new int[3];
            byte [][] bsL = JNIOMapLib.getCalendarInfo(year, month, day, bL, iL);

            String lunarInfo = DataUtils.bytesToString(bsL[2]);
            String solarFestival = DataUtils.bytesToString(bsL[4]);
            String solarTerm = DataUtils.bytesToString(bsL[8]);
            String subText = solarFestival;

            // subText starts as the solarFestival string and each mode may replace it;
            // subFestivalText is filled only in mode 7, and a cell gets two label lines only when
            // both are non-empty.
            switch (viewMode) {
            default:
                subText = "";
                subTextColor = holidayBlueColor;
                break;
            case 5:

                if (!lunarInfo.isEmpty()) {
                    subText = lunarInfo;
                    subTextColor = festivalTextColor;
                } else if (!solarTerm.isEmpty()) {
                    subText = solarTerm;
                    subTextColor = holidayBlueColor;
                } else {
                    // When iL[2] is 1 the label becomes iL[1] followed by 月, and the length limit
                    // grows by one so that character is not cut off.
                    if (iL[2] == 1) {
                        subText = iL[1] + "月";
                        maxSubLength += 1;
                    }
                    subTextColor = normalTextColor;
                }
                break;
            case 2:
                if (!lunarInfo.isEmpty()) {
                    subText = lunarInfo;
                    subTextColor = festivalTextColor;
                } else {
                    if (iL[2] == 1) {
                        subText = iL[1] + "月";
                        maxSubLength += 1;
                    }
                    subTextColor = normalTextColor;
                }
                break;
            // Mode 7 uses two lines: solarTerm goes to the second line if present. When lunarInfo
            // is also present it takes the first line and the limit returns to labelMaxLength;
            // otherwise lunarInfo moves to the second line.
            case 7:
                if (!solarTerm.isEmpty()) {
                    subFestivalText = solarTerm;
                }
                if (iL[2] == 1) {
                    subText = iL[1] + "月";
                    maxSubLength = maxSubLength + 1;
                }
                if (!lunarInfo.isEmpty()) {
                    if (!subFestivalText.isEmpty()) {
                        subText = lunarInfo;
                        subFestivalText = solarTerm;
                        maxSubLength = labelMaxLength;
                        subFestivalTextColor = festivalBlueColor;
                        subTextColor = festivalTextColor;
                    } else {
                        subFestivalText = lunarInfo;
                        subTextColor = normalTextColor;
                        subFestivalTextColor = festivalTextColor;
                    }
                } else {
                    subTextColor = normalTextColor;
                    subFestivalTextColor = festivalBlueColor;
                }
                break;
            }

            // The selected day gets a filled cell and, when padding is non-zero, a dashed white
            // outline inset by padding; all its text switches to white so it stays readable on the
            // fill.
            if (this.year == selectedYear && month == selectedMonth && day == selectedDay) {
                RectF selectRect = new RectF();
                selectRect.set(x, y, x + cellWidth, y + cellHeight);
                canvas.save();
                // Clipping to the cell makes drawColor fill only that rectangle; restore removes
                // the clip before any text is drawn.
                canvas.clipRect(selectRect);
                canvas.drawColor(markBlueColor);
                canvas.restore();
                if (padding > 0) {
                    selectRect.set(x + padding, y + padding, x + cellWidth - padding, y + cellHeight - padding);
                    Path path = new Path();
                    path.moveTo(selectRect.left, selectRect.top);
                    path.lineTo(selectRect.right, selectRect.top);
                    path.lineTo(selectRect.right, selectRect.bottom);
                    path.lineTo(selectRect.left, selectRect.bottom);
                    path.lineTo(selectRect.left, selectRect.top);
                    DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 1, 1, 1, 1 }, 1);
                    Paint dp = new Paint();
                    dp.setPathEffect(dashPathEffect);
                    dp.setColor(whiteColor);
                    dp.setStrokeWidth(1);
                    dp.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, dp);
                }

                day_color = whiteColor;
                subTextColor = whiteColor;
                subFestivalTextColor = whiteColor;
            }

            // The text area is cellTextWidth wide and inset 2*padding from the cell's left and
            // top, which matches the 4*padding added in updateSizes.
            rect.set(x + padding * 2, y + padding * 2, x + cellTextWidth + padding * 2, y + dayNumberHeight + padding * 2);
            dayPaint.setColor(day_color);
            drawCenteredText(canvas, dayPaint, rect, dayText);

            if (!subText.isEmpty() && !subFestivalText.isEmpty()) {
                // Two-line layout: the first sub line sits directly below the day number and the
                // second a further lineWidth+subTextHeight down; the second line is cut to
                // labelMaxLength.
                y += dayNumberHeight;
                rect.set(x + padding * 2, y + padding * 2, x + cellTextWidth + padding * 2, y + subTextHeight + padding * 2);
                subTextPaint.setColor(subTextColor);
                drawCenteredText(canvas, subTextPaint, rect, subText);
                y += lineWidth + subTextHeight;
                rect.set(x + padding * 2, y + padding * 2, x + cellTextWidth + padding * 2, y + subTextHeight + padding * 2);
                subTextPaint.setColor(subFestivalTextColor);
                if (subFestivalText.length() > labelMaxLength) {
                    subFestivalText = subFestivalText.substring(0, labelMaxLength);
                }
                drawCenteredText(canvas, subTextPaint, rect, subFestivalText);
            } else {
                // One-line layout: the single label gets the full subRowHeight, so in mode 7 it is
                // centred across both sub rows.
                y += dayNumberHeight + lineWidth;
                rect.set(x + padding * 2, y + padding * 2, x + cellTextWidth + padding * 2, y + subRowHeight + padding * 2);
                subTextPaint.setColor(subTextColor);
                if (subText.length() > maxSubLength) {
                    subText = subText.substring(0, maxSubLength);
                }
                drawCenteredText(canvas, subTextPaint, rect, subText);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Writes detail lines for the selected date, not the displayed month, stacked at steps of
     * dayNumberHeight+cellGap: lunarInfo and lunarYMD always, then the lunar and solar festival
     * lines only when they are non-empty, each prefixed with a translated label.
     */
    void drawFestivals(Canvas canvas, float desLeftX, float desTopY) {
        boolean[] bL = new boolean[2];

        int[] iL = new int[3];
        byte [][] bsL = JNIOMapLib.getCalendarInfo(selectedYear, selectedMonth, selectedDay, bL, iL);

        String solarFestival = DataUtils.bytesToString(bsL[0]);
        String lunarFestival = DataUtils.bytesToString(bsL[1]);
        String lunarInfo = DataUtils.bytesToString(bsL[6]);
        String lunarYMD = DataUtils.bytesToString(bsL[7]);

        RectF rect = new RectF();
        float x = desLeftX;
        float y = desTopY;
        subTextPaint.setColor(normalTextColor);

        // Because the paint is centre-aligned, drawing at the centre of a rectangle as wide as the
        // measured text puts the text's left edge at x; the baseline sits half a sub text height
        // below the line's middle.
        rect.set(x, y, x + subTextPaint.measureText(lunarInfo, 0, lunarInfo.length()), y + dayNumberHeight);
        canvas.drawText(lunarInfo, rect.centerX(), rect.centerY() + subTextHeight / 2, subTextPaint);

        y += dayNumberHeight + cellGap;
        rect.set(x, y, x + subTextPaint.measureText(lunarYMD, 0, lunarYMD.length()), y + dayNumberHeight);
        canvas.drawText(lunarYMD, rect.centerX(), rect.centerY() + subTextHeight / 2, subTextPaint);
        if (!lunarFestival.isEmpty()) {

            y += dayNumberHeight + cellGap;
            lunarFestival = LangUtil.format("%s: %s", LangUtil.translate("农历节日"), lunarFestival);
            rect.set(x, y, x + subTextPaint.measureText(lunarFestival, 0, lunarFestival.length()), y + dayNumberHeight);
            canvas.drawText(lunarFestival, rect.centerX(), rect.centerY() + subTextHeight / 2, subTextPaint);
        }
        if (!solarFestival.isEmpty()) {
            y += dayNumberHeight + cellGap;
            solarFestival = LangUtil.format("%s: %s", LangUtil.translate("公历节日"), solarFestival);
            rect.set(x, y, x + subTextPaint.measureText(solarFestival, 0, solarFestival.length()), y + dayNumberHeight);
            canvas.drawText(solarFestival, rect.centerX(), rect.centerY() + subTextHeight / 2, subTextPaint);
        }
    }

    /**
     * The lines run through the middle of the gaps: gapWidth is half of lineWidth*gridUnit (0.5
     * with the defaults), and the outline starts that far up and left of the first cell.
     */
    void drawGrid(Canvas canvas, float leftX, float topY, int rowNum) {
        Paint linePaint = new Paint();
        // 画线
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        float gapWidth = lineWidth * gridUnit - lineWidth * gridUnit / 2.0f;
        float gridWidth = cellWidth * 7 + lineWidth * gridUnit * 6 + gapWidth * 2;
        float gridHeight = headerHeight + lineWidth * gridUnit * rowNum + cellHeight * rowNum + gapWidth * 2;
        float x = leftX - gapWidth;
        float y = topY - gapWidth;
        // 画横线
        for (int i = 0; i < rowNum + 2; i++) {
            canvas.drawLine(x, y, x + gridWidth, y, linePaint);
            if (i == 0) {
                y += headerHeight + lineWidth * gridUnit;
            } else {
                y += cellHeight + lineWidth * gridUnit;
            }
        }

        // Eight vertical lines bound the seven columns; both branches step by one cell plus one
        // gap.
        for (int i = 0; i < 8; i++) {
            canvas.drawLine(x, topY - gapWidth, x, topY - gapWidth + gridHeight, linePaint);
            if (i == 0) {
                x += cellWidth + lineWidth * gridUnit;
            } else {
                x += cellWidth + lineWidth * gridUnit;
            }
        }
    }

    /**
     * Each of the seven header cells is filled with the header colour through a clip and gets its
     * label centred; cells step by cellWidth+cellGap, like the day cells.
     */
    void drawWeekHeader(Canvas canvas, float leftX, float topY) {
        String[] tagStr =  {"日", "一", "二", "三", "四", "五", "六"};
        RectF src = new RectF();
        src.set(0, 0, cellWidth, headerHeight);
        src.offset(leftX, topY);
        weekdayPaint.setColor(headerTextColor);
        for (int i = 0; i <= 6; i++) {
            canvas.save();
            canvas.clipRect(src);
            canvas.drawColor(headerBackgroundColor);
            canvas.restore();
            drawCenteredText(canvas, weekdayPaint, src, tagStr[i]);
            src.offset(cellWidth + cellGap, 0);
        }
    }


    /**
     * Measures one reference character with a new paint at the given size, independent of the
     * view's own paints.
     */
    public PointF measureCharSize(int txtSize) {
        Typeface fontType = Typeface.create("宋体", Typeface.NORMAL);
        Paint p = new Paint();
        p.setTypeface(fontType);
        p.setTextSize(txtSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        String text = LangUtil.translate("北");
        return measureString(p, text);
    }

    /**
     * Width of numChars copies of the reference character; configure uses it as the sub label
     * width for lineNum characters.
     */
    public PointF measureRepeatedChars(Paint p, int numChars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numChars; i++) {
            sb.append(LangUtil.translate("北"));
        }
        return measureString(p, sb.toString());
    }


    /**
     * The width comes from measureText; the height is descent minus ascent, rounded up to whole
     * pixels.
     */
    public PointF measureString(Paint p, String txt) {
        PointF dimens = new PointF();
        Paint.FontMetrics fm = p.getFontMetrics();
        dimens.x = p.measureText(txt, 0, txt.length());
        dimens.y = (float) Math.ceil(fm.descent - fm.ascent);
        return dimens;
    }

    /**
     * Points exactly on an edge count as inside.
     */
    boolean contains (RectF rect, float x, float y) {
        if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom)
            return false;
        return true;
    }

    /**
     * All three zero means today; any other combination is stored as given, without checks.
     * Calendar.MONTH counts from 0, hence the +1 to match this view's months counted from 1.
     * invalidate schedules a redraw.
     */
    void setSelectedDate(int year, int month, int day) {
        if (year == 0 && month == 0 && day == 0) {
            GregorianCalendar d = new GregorianCalendar();
            year = d.get(Calendar.YEAR);
            month = 1 + d.get(Calendar.MONTH);
            day = d.get(Calendar.DAY_OF_MONTH);
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        invalidate();
    }

    /**
     * Both zero selects the current year and month; the month is stored counting from 1.
     */
    void setYearMonth(int year, int month) {
        if (year == 0 && month == 0) {
            GregorianCalendar d = new GregorianCalendar();
            year = d.get(Calendar.YEAR);
            month = 1 + d.get(Calendar.MONTH);
        }
        this.year = year;
        this.month = month;
        invalidate();
    }

    /**
     * A zero argument means the default: the text sizes become default dp values converted with
     * toPx, lineNum becomes 3 and lineWidth becomes defaultLineWidth. padding and gridUnit are
     * left alone, and updateSizes at the end brings the layout in line with the new measurements.
     */
    public void configure(int mode, int titlePixels, int dayPixels, int subPixels, int lineNum, int lineWidthPixels) {
        if (titlePixels == 0) {
            titlePixels = toPx(defaultTitleSize);
        }
        if (dayPixels == 0) {
            dayPixels = toPx(defaultDaySize);
        }
        if (subPixels == 0) {
            subPixels = toPx(defaultSubSize);
        }
        if (lineNum == 0) {
            lineNum = 3;
        }
        labelMaxLength = lineNum;
        viewMode = mode;
        if (lineWidthPixels == 0) {
            lineWidth = defaultLineWidth;
        } else {
            lineWidth = lineWidthPixels;
        }

        Typeface fontType = Typeface.create("宋体", Typeface.NORMAL);
        weekdayPaint.setTypeface(fontType);
        weekdayPaint.setTextSize(titlePixels);
        weekdayPaint.setAntiAlias(true);
        weekdayPaint.setTextAlign(Paint.Align.CENTER);

        subTextPaint.setTypeface(fontType);
        subTextPaint.setTextSize(subPixels);
        subTextPaint.setAntiAlias(true);
        subTextPaint.setTextAlign(Paint.Align.CENTER);

        fontType = Typeface.create("宋体", Typeface.BOLD);
        dayPaint.setTypeface(fontType);
        dayPaint.setTextSize(dayPixels);
        dayPaint.setAntiAlias(true);
        dayPaint.setTextAlign(Paint.Align.CENTER);

        PointF subTextSize = new PointF();
        PointF weekCharSize = measureString(weekdayPaint, "日");
        PointF dayNumberSize = measureString(dayPaint, "31");
        // The sub label width is measured from sample text: modes 5 and 7 use a sample month label
        // when labelMaxLength is 2 and otherwise lineNum reference characters, and mode 2 always
        // uses the month label; other modes leave a zero size, so cells get no sub text height.
        if (viewMode == 7 || viewMode == 5) {
            if (labelMaxLength == 2) {
                subTextSize = measureString(subTextPaint, "11月");
            } else {
                subTextSize = measureRepeatedChars(subTextPaint, lineNum);
            }
        } else if (viewMode == 2) {
            subTextSize = measureString(subTextPaint, "11月");
        }

        titleHeight = weekCharSize.y;
        // A cell must fit both the widest day number and the widest sub label.
        cellTextWidth = Math.max(dayNumberSize.x, subTextSize.x);
        dayNumberHeight = dayNumberSize.y;
        subTextHeight = subTextSize.y;
        updateSizes();
    }

    // 处理重绘
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        canvas.drawColor(this.backgroundColor);

        // getWeekDay gives the column of the 1st, which becomes the grid offset.
        int firstDayWeekDay = JNIOMapLib.getWeekDay(year, month, 1);
        int numDays = JNIOMapLib.getSolarMonthDays(year, month);
        // The margin equals cellGap+2, the same left and top offset that onSingleTapUp and
        // computeSize assume.
        float margin = 2 + lineWidth * gridUnit;
        float left = margin;
        float top = left;
        // Rows needed, rounded up. Example: the 1st in column 5 of a 31-day month gives (5+31+6)/7
        // = 6 rows.
        int monthRows = (firstDayWeekDay + numDays + 6) / 7;
        drawGrid(canvas, left, top, monthRows);
        drawWeekHeader(canvas, left, top);

        top += headerHeight + lineWidth * gridUnit;
        drawDays(canvas, left, top, firstDayWeekDay, numDays);

        // Row index of the last day (35/7 = 5 in the example above); one more gives the row count,
        // and three extra gaps separate the festival lines from the grid.
        int rows = (firstDayWeekDay + numDays - 1) / 7;
        top += (cellHeight + lineWidth * gridUnit) * (rows + 1) + lineWidth * gridUnit * 3;
        drawFestivals(canvas, left, top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, and its result tells the framework whether
        // later events of the gesture are wanted.
        return gestureDetector.onTouchEvent(event);
    }

    // 参数解释：
    // e1：第1个ACTION_DOWN MotionEvent
    // e2：最后一个ACTION_MOVE MotionEvent
    // velocityX：X轴上的移动速度，像素/秒
    // velocityY：Y轴上的移动速度，像素/秒
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With no starting or ending event, no swipe is reported.
        if (e1 == null || e2 == null)   return false;

        float devX = e2.getX() - e1.getX();
        float devY = e2.getY() - e1.getY();

        // A swipe needs a horizontal speed of at least half a cell width in pixels per second and
        // more horizontal than vertical travel; a leftward fling reports true and a rightward one
        // reports false.
        if (Math.abs(velocityX) >= (cellWidth / 2)
            && Math.abs(devX) > Math.abs(devY)
            && swipeListener != null) {
            if (velocityX < 0) {
                swipeListener.onChange(true);
            } else if (velocityX > 0) {
                swipeListener.onChange(false);
            }
            return true;
        }
        return false;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on the down event keeps the rest of the gesture coming, which tap and
        // fling detection need.
        if (e != null)  return true;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Hit-tests each day cell of the displayed month with the same layout as onDraw and
        // drawDays and selects the first one that contains the tap; taps elsewhere change nothing,
        // but the event is still consumed.
        if (e == null)  return false;
        int x = (int) e.getX();
        int y = (int) e.getY();

        int total = JNIOMapLib.getSolarMonthDays(year, month);
        int firstWeekDay = JNIOMapLib.getWeekDay(year, month, 1);
        // cellGap+2 equals onDraw's margin, and the top adds the header and one gap, as onDraw
        // does before drawDays.
        float leftX = cellGap + 2;
        float desTopY = 2 + cellGap + headerHeight + cellGap ;
        for (int d = 1; d <= total; d++) {
            int day = d;
            int indexOfDay = firstWeekDay + (day - 1);
            int row = indexOfDay / 7;
            int col = indexOfDay % 7;

            float wX = leftX + col * (cellWidth + cellGap);
            float wY = desTopY + row * (cellHeight + cellGap);

            RectF rect = new RectF();
            rect.set(wX, wY, wX + cellWidth, wY + cellHeight);
            if (contains(rect, x, y)) {
                setSelectedDate(year, month, day);
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null) return false;

        float devX = e2.getX() - e1.getX();
        float devY = e2.getY() - e1.getY();
        // Claims the scroll when the movement is mostly horizontal or the vertical travel is still
        // 20 px or less; a larger, mostly vertical drag returns false.
        if (Math.abs(devX) >= Math.abs(devY) || Math.abs(devY) <= 20) {
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    /**
     * Converts dp to pixels and rounds to the nearest pixel: with density 1.5, 13 dp gives
     * 19.5+0.5 = 20 px.
     */
    public int toPx(double n) {
        return (int) (n * density + 0.5);
    }
}
