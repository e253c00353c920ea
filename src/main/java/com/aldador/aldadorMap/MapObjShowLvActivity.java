/*
 * Shows a dialog with two wheels for picking a minimum and a maximum map display level, starting
 * from the values in the launching intent. Each wheel move updates the matching field and redraws
 * a summary text produced by native code. OK runs a native range check. When the check passes, the
 * dialog finishes with both levels as result extras; otherwise it shows a hint and stays open.
 * Cancel closes without a result.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.wheelWidget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MapObjShowLvActivity  extends DebounceActivity
        implements View.OnClickListener, WheelLib.WheelListener
{
    WheelView minWheel;
    WheelView maxWheel;
    Button cancelButton;
    Button okButton;
    /**
     * Levels are used directly as wheel positions, because both wheels list levels from 0 to
     * JNIODef.MAX_LEVEL in order.
     */
    public int minLevel;
    public int maxLevel;
    TextView levelText;
    @Override
    public void onWheelChanged( WheelView wheel, int oldValue, int newValue )
    {
        if (wheel == minWheel) {
            // The new wheel position is the level itself, with no offset.
            minLevel = newValue;
        } else if (wheel == maxWheel) {
            maxLevel = newValue;
        }

        refreshLevelText();
    }

    boolean readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        // Missing keys read as 0, which selects the first wheel entry.
        minLevel = bundle.getInt("iLevel");
        maxLevel = bundle.getInt("iLevelMax");

        return true;
    }

    void setButtonTexts()
    {
        UiHelper.setTextIfChanged(cancelButton, LangUtil.tr("取消"));
        UiHelper.setTextIfChanged(okButton, LangUtil.tr("确定"));
    }

    void refreshLevelText()
    {
        String levelFormatString = JNIOCommon.GetMapObjShowLevelTxt(minLevel, maxLevel);
        UiHelper.setTextIfChanged(levelText, levelFormatString);
    }

    @Override
    public void onClick(View v) {

        if(v == cancelButton)
            finish();
        else if (v == okButton) {
            // A failed check shows the "maximum must not be below minimum" hint and keeps the
            // dialog open.
            if (!JNIOMapSrvFunc.CheckObjShowLevel(minLevel, maxLevel)) {
                String strHint = LangUtil.tr("最大显示级别不能小于最小显示级别");
                oFun.showMessage(this, null, strHint);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("iLevel", minLevel);
            bundle.putInt("iLevelMax", maxLevel);
            UiHelper.finishOkWithExtras(this, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!readIntentExtras())
        {
            finish();
            return;
        }
        this.setTitle(LangUtil.tr("显示级别"));
        // The window style is set before setContentView lays out the views.
        oFun.initWindowStyle(this, 3);
        this.setContentView(ResourceIds3.mapObjShowLv);
        levelText = (TextView)this.findViewById(ViewIds.textLevel);
        minWheel = (WheelView)this.findViewById(ViewIds.wheelMin);
        maxWheel = (WheelView)this.findViewById(ViewIds.wheelMax);
        cancelButton = (Button)this.findViewById(ViewIds.btnCancel);
        okButton = (Button)this.findViewById(ViewIds.btnOk);

        setButtonTexts();

        if (oFun.needAdjustWindow(this))
        {
            oFun.adjustWindow(this, true);
        }

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        {
            List<String> items = new ArrayList<String>();
            // Minimum-wheel labels are built with false and maximum-wheel labels with true, so the
            // same level can read differently on each wheel.
            for (int i = 0; i <= JNIODef.MAX_LEVEL; i++) {
                items.add(JNIOCommon.GetMapLevelTxt1(i, false));
            }

            String[] strLevelArr = items.toArray(new String[0]);
            minWheel.setAdapter(new WheelLib.WheelAdapter(strLevelArr));
        }

        {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i <= JNIODef.MAX_LEVEL; i++) {
                items.add(JNIOCommon.GetMapLevelTxt1(i, true));
            }

            String[] strLevelArr = items.toArray(new String[0]);
            maxWheel.setAdapter(new WheelLib.WheelAdapter(strLevelArr));
        }


        // Positions the wheels before the listeners are added. The summary is then refreshed
        // directly so it shows from the start.
        minWheel.setCurrentItem(minLevel);
        maxWheel.setCurrentItem(maxLevel);
        minWheel.addChangingListener(this);
        maxWheel.addChangingListener(this);
        refreshLevelText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
