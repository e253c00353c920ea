/*
 * Hosts up to four tab pages (IntroPanel, CalendarTab, FlashlightTabView, TvUnitConv) in one
 * content area under a shared title bar. The intent extras decide which tab buttons are visible
 * and which page opens first. Each call to selectTab builds a fresh page object, stores it as
 * currentPage, and sets the title bar's buttons and title from that page's TabInfo. Touch events
 * go to the calendar page first while it is showing. Title-button clicks go to the current page,
 * and so do activity results that UiHelper does not handle.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.LangUtil;

public class AboutTabActivity extends ImmersiveBaseActivity implements View.OnClickListener {

    TextView titleView;
    Button leftButton, rightButton;
    LinearLayout contentLayout;
    RelativeLayout tabsLayout;
    MyBoxTextButton introTab, calendarTab, toolboxTab, convertTab;

    boolean showCalendar = false, showConvert = false;
    /**
     * Static, so the last chosen index is shared by every instance in the process; onCreate
     * overwrites it through selectTab.
     */
    static int selectedTab = 0;
    TabCallback currentPage = null;
    /**
     * Set only while the calendar tab is showing and null otherwise, so touch forwarding stops as
     * soon as another tab is chosen.
     */
    CalendarTab calendarView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the calendar page reports that it consumed the event, normal dispatch is skipped
        // entirely.
        if (calendarView != null && calendarView.forwardTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    boolean readExtras() {
        Bundle bundle = getIntent().getExtras();

        // Bundle.getBoolean yields false for absent keys, so missing extras leave the default
        // layout with only the intro page.
        if (bundle == null) return true;

        showCalendar = bundle.getBoolean("bShowCalendar");
        showConvert = bundle.getBoolean("bConvert");

        return true;
    }

    public void setLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("介绍"));
        UiHelper.setTextIfChanged(introTab, LangUtil.translate("介绍"));
        UiHelper.setTextIfChanged(calendarTab, LangUtil.translate("万年历"));
        UiHelper.setTextIfChanged(toolboxTab, LangUtil.translate("工具箱"));
        UiHelper.setTextIfChanged(convertTab, LangUtil.translate("换算"));
    }

    /**
     * Matches v by identity against the four tab buttons. For example, clicking toolboxTab sets
     * selectedTab to 2. Any other view returns false and changes nothing.
     */
    public boolean selectTab(View v) {
        boolean bValid = false;

        View[] tabs = {introTab, calendarTab, toolboxTab, convertTab};
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectedTab = i;
                bValid = true;
            }
        }
        if (!bValid) return false;

        introTab.setSelectState(selectedTab == 0);
        calendarTab.setSelectState(selectedTab == 1);
        toolboxTab.setSelectState(selectedTab == 2);
        convertTab.setSelectState(selectedTab == 3);

        // The old page's views are dropped and a new page object is built below, so page state is
        // not kept when switching tabs.
        contentLayout.removeAllViewsInLayout();
        contentLayout.removeAllViews();

        // Cleared before the new page is built, so a stale page cannot receive results, button
        // clicks or touches.
        currentPage = null;
        calendarView = null;
        if (selectedTab == 0) {
            IntroPanel view = new IntroPanel(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(view.view, param);
            currentPage = view;
        } else if (selectedTab == 1) {
            CalendarTab view = new CalendarTab(this);
            calendarView = view;
            contentLayout.addView(view.view);
            currentPage = view;
        } else if (selectedTab == 2) {
            FlashlightTabView view = new FlashlightTabView(this);
            contentLayout.addView(view.rootView);
            currentPage = view;
        } else if (selectedTab == 3) {
            TvUnitConv view = new TvUnitConv(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Layout margins are in pixels, giving the conversion page a 6 px border on every
            // side.
            param.leftMargin = 6;
            param.topMargin = 6;
            param.rightMargin = 6;
            param.bottomMargin = 6;
            contentLayout.addView(view, param);
            currentPage = view;
        }

        // Both title buttons start hidden. The left one shows only when the page supplies a
        // leftView, and the right one only when it supplies rightText. A null titleText keeps the
        // current title.
        int lVis = View.INVISIBLE, rVis = View.INVISIBLE;
        if(currentPage != null) {
            TabInfo tabInfo = currentPage.getOvTabInfo();
            if (tabInfo.leftView != null)
                lVis = View.VISIBLE;
            if(tabInfo.rightText != null) {
                UiHelper.setTextIfChanged(rightButton, tabInfo.rightText);
                rVis = View.VISIBLE;
            }
            if(tabInfo.titleText != null) {
                UiHelper.setTextIfChanged(titleView, tabInfo.titleText);
            }
        }

        UiHelper.setVisibilityIfChanged(leftButton, lVis);
        UiHelper.setVisibilityIfChanged(rightButton, rVis);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A negative return means the shared helper did not consume the result, so the current
        // page gets it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data)<0) {
            if(currentPage != null)
                currentPage.onTabResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The left button passes true and the right button passes false to the page. Every other
        // clicked view is tried as a tab, and selectTab ignores non-tab views.
        if (v == leftButton || v == rightButton) {
            if (currentPage != null) {
                currentPage.onTabVisibilityChanged(v == leftButton);
            }
        } else {
            selectTab(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readExtras()) {
            finish();
            return;
        }
        this.setContentView(LayoutIds.activity_about_tab);
        titleView = (TextView) findViewById(ViewIds.textView_title);
        leftButton = (Button) findViewById(ViewIds.btn_titleLeft);
        rightButton = (Button) findViewById(ViewIds.btn_titleRight);
        contentLayout = (LinearLayout) findViewById(ViewIds.linearLayout_content);
        introTab = (MyBoxTextButton) findViewById(ViewIds.btn_tabIntro);
        calendarTab = (MyBoxTextButton) findViewById(ViewIds.btn_tabCalendar);
        toolboxTab = (MyBoxTextButton) findViewById(ViewIds.btn_tabToolbox);
        convertTab = (MyBoxTextButton) findViewById(ViewIds.btn_tabConvert);
        tabsLayout = (RelativeLayout) findViewById(ViewIds.relativeLayout_tabs);

        setLabels();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        introTab.setOnClickListener(this);
        calendarTab.setOnClickListener(this);
        toolboxTab.setOnClickListener(this);
        convertTab.setOnClickListener(this);

        // Conversion mode hides the whole tab bar and shows only the conversion page, skipping the
        // intro setup below.
        if (showConvert) {
            UiHelper.setVisibilityIfChanged(tabsLayout, View.GONE);
            selectTab(convertTab);
            return;
        }

        // Without the calendar flag the tab bar is hidden, leaving only the intro page. The
        // toolbox and convert buttons are hidden in both remaining cases.
        if (!showCalendar) {
            UiHelper.setVisibilityIfChanged(introTab, View.GONE);
            UiHelper.setVisibilityIfChanged(calendarTab, View.GONE);
            UiHelper.setVisibilityIfChanged(tabsLayout, View.GONE);
        }
        UiHelper.setVisibilityIfChanged(toolboxTab, View.GONE);
        UiHelper.setVisibilityIfChanged(convertTab, View.GONE);
        selectTab(introTab);
    }
}
