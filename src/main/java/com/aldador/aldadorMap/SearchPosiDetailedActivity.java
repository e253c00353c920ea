/*
 * Fills a list from the engine's place classes and returns the name of the tapped row. onCreate
 * wires the views and the adapter first; loadClasses then fills the shared items list and notifies
 * the adapter. A tap reads items at the tapped row's position.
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
 * The search page's category detail list. iIntData is the shortcut's index among the engine's
 * top-level place classes; the rows are that class's sub-classes. The picked name goes back to
 * SearchPosiActivity (request 4) as "strQuery".
 */
public class SearchPosiDetailedActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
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
		backButton.setOnClickListener(this);
		adapter = new OptionListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		Bundle extras = getIntent().getExtras();
		// With no extras, index 0 is requested, which is the first top-level class.
		loadClasses(extras != null ? extras.getInt("iIntData") : 0);
	}

	void loadClasses(int category) {
		String title = LangUtil.translate("分类");
		BaiduClass[] classes = JNIOMapLib.GetBaiduClassInfo(1);
		if (classes != null) {
			// topIndex counts top-level classes (pid 0) in array order. parentId stays -1 until
			// the requested class is met, so sub-classes are taken only when they come after their
			// parent in the array. For example, category 1 picks the second pid-0 entry, say id 7,
			// and the later rows with pid 7 are listed. An index past the end lists nothing and
			// keeps the default title.
			int topIndex = -1;
			int parentId = -1;
			for (BaiduClass c : classes) {
				if (c.pid == 0) {
					topIndex++;
					if (topIndex == category) {
						parentId = c.id;
						title = DataUtils.bytesToString(c.strName);
					}
				} else if (c.pid == parentId) {
					// The node's second argument is its row index, read before the add.
					TreeNode item = new TreeNode(DataUtils.bytesToString(c.strName), items.size());
					item.kind = 1;
					items.add(item);
				}
			}
		}
		UiHelper.setTextIfChanged(titleView, title);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle b = new Bundle();
		b.putString("strQuery", items.get(position).title);
		UiHelper.finishOkWithExtras(this, b);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) finish();
	}
}
