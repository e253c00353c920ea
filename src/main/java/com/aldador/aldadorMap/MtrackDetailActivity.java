/*
 * Shows how long the user stayed at one spot and lists the days of that stay. The stop duration
 * comes from the static currentTrack, which must be set before launch, and the days come from the
 * "iStopList" int array in the intent extras, which must hold at least one entry. The left toolbar
 * button is hidden and no click listener is set.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class MtrackDetailActivity extends ImmersiveBaseActivity {

	/**
	 * Static hand-off from the launching screen; onCreate reads iStopTm from it without a null
	 * check.
	 */
	public static MTrack			currentTrack;

    TopBarViews toolbar;
	TextView stopLabel;
    TextView rangeLabel;
    ListView dateList;

    List dates = new ArrayList();
    ArrayAdapter dateAdapter = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceIds3.mtrackDetailLayout);

		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();

		int iStopTm = currentTrack.iStopTm;
		int[] iStopList = b.getIntArray("iStopList");

        toolbar = new TopBarViews(this);
        toolbar.setClickListeners(null, false);
        UiHelper.setVisibilityIfChanged(toolbar.leftButton, View.INVISIBLE);

        stopLabel = (TextView)findViewById(ViewIds.infoText);
        rangeLabel = (TextView)findViewById(ViewIds.rangeText);
        dateList = (ListView)findViewById(ViewIds.dateList);

        UiHelper.setTextIfChanged(stopLabel, LangUtil.format("%s%s",
                LangUtil.translate("您在此地停留"), ActivityHolder.formatTimeSpan(iStopTm)));

        // Each entry is a day count, and multiplying by 86400 seconds gives the time passed to the
        // formatter. The long cast keeps the product from overflowing int.
        String startTm = DateUtil.formatDateTime(((long)iStopList[0]) * 86400, "yyyy/mm/dd");
        dates.add(startTm);

        // A day is added only when it is later than the entry before it. For [19000, 19000, 19001]
        // the list shows two dates.
        for(int n2 = 1; n2 < iStopList.length; ++n2)
        {
        	if(iStopList[n2] > iStopList[n2 - 1])
        	{
        		String strTm = DateUtil.formatDateTime(((long)iStopList[n2]) * 86400, "yyyy/mm/dd");
        		dates.add(strTm);
        	}
        }
        dateList = (ListView) findViewById(ViewIds.dateList);
        dateAdapter = new ArrayAdapter(this,
                android.R.layout.simple_expandable_list_item_1, dates);
        dateList.setAdapter(dateAdapter);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
