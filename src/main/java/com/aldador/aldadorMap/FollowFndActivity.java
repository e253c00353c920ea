/*
 * Picks which friend the map follows. onCreate registers the screen in AppUtils.followFndActivity
 * and fills the rows through loadFriends. A tap hands that row's friend id to SetMapFollowFnd,
 * redraws the map, resets the main screen's map state and closes with an OK result.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Lists the friends and lets one be picked for the map to follow, as the friend list's
 * "立刻跟随" entry does. The friend currently followed is checked. Opened from SetGpsInfoActivity.
 */
public class FollowFndActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	TextView titleView;
	Button backButton;
	ListView listView;
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	OptionListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.list_title_bar);
		titleView = (TextView) findViewById(ViewIds.textView_title);
		backButton = (Button) findViewById(ViewIds.btn_back);
		findViewById(ViewIds.btn_right).setVisibility(View.GONE);
		listView = (ListView) findViewById(ViewIds.listView_content);
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("跟随好友"));
		backButton.setOnClickListener(this);
		adapter = new OptionListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		AppUtils.followFndActivity = this;
		loadFriends();
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only while it still points here, so a newer instance's registration
		// is kept.
		if (AppUtils.followFndActivity == this) AppUtils.followFndActivity = null;
		super.onDestroy();
	}

	/** One row per friend, holding the friend's record; the followed friend is checked. */
	void loadFriends() {
		items.clear();
		FndList[] friends = JNIOmClient.GetFndList(true, false);
		// The list is unlocked with the same flags right after it is fetched; the rows keep the
		// returned records.
		JNIOmClient.UnLockFndList(true, false);
		if (friends != null) {
			for (FndList fnd : friends) {
				// items.size() before the add is the index this row takes.
				TreeNode item = new TreeNode(DataUtils.bytesToString(fnd.strNick), items.size());
				item.kind = 1;
				item.userData = fnd;
				FndExtData ext = JNIOmClient.GetFndExtDataItem(true, fnd.idFnd);
				// A friend without extended data shows unchecked.
				item.selected = ext != null && ext.bFollowFndSta;
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreeNode item = items.get(position);
		AppUtils.audioEnabled = JNIOmClient.SetMapFollowFnd(((FndList) item.userData).idFnd, 0);
		oFun.refreshMapView();
		// The main screen may already be gone, so its state is reset only when it exists.
		if (AppUtils.mainActivity != null) AppUtils.mainActivity.resetMapState();
		UiHelper.finishWithOkExtras(this, null);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) finish();
	}
}
