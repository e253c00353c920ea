/*
 * Lists saved search-history entries read from the native database and lets the user pick one or
 * clear them all. loadHistory fills two parallel lists, names (shown by the adapter) and
 * locations, so one row position indexes both. When started with bSearchHistoryCenter set, a pick
 * returns the name and location to the caller; otherwise the screen finishes and the main activity
 * searches for the name. The clear button empties the stored history and reloads the list.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	TopBarViews titleBar;
	ListView historyList;
	List names = new ArrayList();
	List locations = new ArrayList();
	ArrayAdapter adapter = null;
	boolean fromSearchCenter = false;

	private void loadHistory()
	{
		int iType;
		names.clear();
		locations.clear();
		// At most 100 records of history type 1 are requested; a null reply leaves both lists
		// empty.
		int tSumCount = 100;

		iType = 1;
		SrhHistory srhHistory[] = JNIOMapLib.DbGetSrhHistory(iType, tSumCount);
		if (null != srhHistory)
		{
			for (SrhHistory history : srhHistory)
			{
				String tmpName = DataUtils.bytesToString(history.strName);
				names.add(tmpName);
				// Longitude, latitude and level are copied into a serializable VcLatLngLv so that
				// it can be put into the result bundle.
				VcLatLngLv tmpLoc = new VcLatLngLv();
				tmpLoc.lng = history.lng;
				tmpLoc.lat = history.lat;
				tmpLoc.iLevel = history.level;
				locations.add(tmpLoc);
			}
		}
		adapter.notifyDataSetChanged();
	}

	void setLabels() 
	{
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("清空"));
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("历史搜索记录"));
	}

	@Override
	public void onClick(View view) 
	{
		if (view == titleBar.rightButton) {
			JNIOMapLib.DbResetSrhHistory();
			loadHistory();
		} else if (view == titleBar.leftButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.searchHistory);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromSearchCenter = extras.getBoolean("bSearchHistoryCenter", false);
		}

		historyList = (ListView) findViewById(ViewIds.listHistory);
		titleBar = new TopBarViews(this);
		setLabels();
		titleBar.setClickListeners(this, true);

		// The adapter must exist before loadHistory runs, because loadHistory calls
		// notifyDataSetChanged on it.
		adapter = new ArrayAdapter(this, ResourceIds3.searchHistoryItem, names);
		historyList.setAdapter(adapter);
		loadHistory();
		historyList.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView adapView, View view, int position, long id)
	{
		if (adapView != historyList) {
			return;
		}

		final String name = (String) names.get(position);
		final VcLatLngLv location = (VcLatLngLv) locations.get(position);
		if (fromSearchCenter) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oSerializable", location);
			bundle.putString("strHistoryName", name);
			UiHelper.finishOkWithExtras(this, bundle);
			return;
		}
		// The plain path returns RESULT_OK with no data and, after finish, starts a search for the
		// chosen name on the main activity.
		setResult(Activity.RESULT_OK, null);
		finish();
		ActivityHolder.mainActivity.doSearchQuery(name);
	}
}
