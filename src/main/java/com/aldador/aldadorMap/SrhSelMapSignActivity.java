/*
 * Runs a keyword search over objects under a chosen group, lists the hits as checkable rows, and
 * returns the IDs of the checked hits to the caller. Launch extras set the selection mode and the
 * object type; onCreate builds the type picker row once, and rebuildRows rebuilds the whole row
 * list from the results list. Text edits, the case toggle, the group picker and the type picker
 * each lead to runSearch, which queries JNIOMapSrv and then calls rebuildRows. Checked state is
 * written both to each row and to its VcSrhObjItem, and the done button reads only the items. A
 * repeating ticker hides the fast-scroll thumb once scrolling has settled.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SrhSelMapSignActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextWatcher, SlipButton.OnSlipChangedListener, Timer2.TimerListener {
	TextView titleView;
	TextView filterLabel;
	Button backButton;
	Button doneButton;
	ListView listView;
	EditText searchEdit;
	LinearLayout bottomLayout;
	StatusBarToolbar statusBar;
	Button reverseButton;
	Button locateButton;
	Button editButton;
	Button deleteButton;
	Button moreButton;

	int objType;
	/**
	 * Rows shown by the adapter. rebuildRows clears and refills this list, so row state lasts only
	 * as far as rebuildRows copies it back from ignoreCase, groupName, typeRow and each item's
	 * bCheck.
	 */
	ArrayList rows = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * Search hits as VcSrhObjItem objects. countChecked and getCheckedIds read checked state from
	 * here, not from the rows.
	 */
	ArrayList results = new ArrayList();
	LongSparseArray iconCache = new LongSparseArray();

	int groupId = 1;
	boolean singleSelect = false;
	boolean selAnyOne = false;
	boolean ignoreCase = true;
	String searchText = null;
	String groupName = null;
	/**
	 * Built once in onCreate and reinserted by rebuildRows as the same instance, so its chosen
	 * valueIndex survives every rebuild.
	 */
	TreeNode typeRow = null;
	public final int rowTypeTop = 10;
	final int requestGroupSel = 20;
	/**
	 * Also used as the row code of typeRow, which onItemClick matches to open the single-choice
	 * picker.
	 */
	final int requestSingleSel = 21;
	boolean shareGroup = false;
	int compFavMode = 0;
	/**
	 * Scroll tracking for onTick: scrollCount rises on every onScroll callback, and
	 * scrollCountAtIdle records it when the list goes idle.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int scrollCountAtIdle = 0;
	int tickCount = 0;
	Timer2 ticker = new Timer2(this);

	final int rowCaseToggle = 34; // 忽略大小写
	final int msgNeedVip = 42;
	final int rowItem = 51;

	private void updateTitle() {
		// With objType 0 the generic title from setLabels stays. objType 8 with selAnyOne falls
		// through to the generic title.
		if (objType == 0) {
			return;
		}
		String title;
		if (objType == 7) {
			title = LangUtil.translate("搜索标签");
		} else if ((objType == 8) && !selAnyOne) {
			title = LangUtil.translate("搜索轨迹");
		} else if (objType == 13) {
			title = LangUtil.translate("搜索图形");
		} else if (objType == 11) {
			title = LangUtil.translate("搜索路线");
		} else if (objType == 20) {
			title = LangUtil.translate("搜索模型");
		} else if (objType == 53) {
			title = LangUtil.translate("搜索动画");
		} else if (objType == 30) {
			title = LangUtil.translate("搜索文件夹");
		} else {
			title = LangUtil.translate("搜索对象");
		}
		UiHelper.setTextIfChanged(titleView, title);
	}

	@Override
	public void afterTextChanged(Editable searchString) {
		// Reacts only to the search field's own Editable. Non-VIP users get no search; only the
		// row with code msgNeedVip is synced.
		if (searchString == searchEdit.getText()) {
			searchText = searchString.toString();
			if (JNIOMapSrv.IsVip()) {
				if (searchText != null && !searchText.isEmpty()) {
					runSearch();
				} else {
					// Empty text clears the hits instead of searching, so only the header rows
					// remain. Other triggers such as the case toggle still call runSearch with an
					// empty string.
					results.clear();
					rebuildRows();
				}
			} else {
				TreeNode.syncValueAt(rows, msgNeedVip);
			}

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onTick(Timer2 ch) {
		int loopCount = ++tickCount;

		// Hide the fast-scroll thumb once scrolling has stayed idle
		if (scrollIdle && (loopCount % 10 == 0)) {
			if (scrollCount == scrollCountAtIdle
					&& listView.isFastScrollEnabled()) {
				listView.setFastScrollEnabled(false);
			}
		}
	}

	@Override
	public void onSlipChanged(View v, boolean checkState) {
		// Only the case-toggle row gets this listener in rebuildRows. Because runSearch rebuilds
		// the rows, the row.selected set here is replaced by a fresh row that reads ignoreCase.
		TreeNode row = TreeNode.fromSwitchView(v);
		if (row == null) {
			return;
		}
		int code = row.code;
		row.selected = checkState;
		if (code == rowCaseToggle) {
			ignoreCase = checkState;
		}
		runSearch();
		adapter.notifyDataSetChanged();
	}

	void setLabels() {
		String title = LangUtil.translate("搜索对象");
		UiHelper.setTextIfChanged(titleView, title);
		UiHelper.setTextIfChanged(filterLabel, LangUtil.translate("关键字过滤"));
		UiHelper.setHintIfChanged(searchEdit, LangUtil.translate("您可以输入关键字进行过滤"));
		UiHelper.setTextIfChanged(doneButton, LangUtil.translate("完成"));
		UiHelper.setTextIfChanged(reverseButton, LangUtil.translate("反选"));
		UiHelper.setTextIfChanged(locateButton, LangUtil.translate("定位"));
		UiHelper.setTextIfChanged(editButton, LangUtil.translate("编辑"));
		UiHelper.setTextIfChanged(deleteButton, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(moreButton, LangUtil.translate("更多"));
	}

	void runSearch() {
		// For objType 0, 101 or selAnyOne, the type comes from the picker row, otherwise from the
		// fixed launch type. Example: objType 0 with the first entry picked searches type 100.
		int type = (objType == 0 || objType == 101 || selAnyOne) ? typeRow
				.getSelectedValue() : objType;
		String srh = (searchText == null) ? "" : searchText;
		VcSrhObjItemOpt opt = new VcSrhObjItemOpt();
		// The text is passed as UTF-8 bytes. The remaining filter fields are zeroed or nulled, so
		// the query is shaped only by text, type and case.
		opt.strSrhTxt = DataUtils.utf8Bytes(srh);
		opt.iSrhOpt = 0;
		opt.iObjType = type;
		opt.iSrhValue = 0;
		opt.iSrhValue2 = 0;
		opt.llSrhValue = 0;
		opt.bNoCase = ignoreCase ? 1 : 0;
		opt.pSrhTrackAttr = null;
		opt.pSrhShapeAttr = null;
		opt.dSrhValue = 0;
		opt.dSrhValue2 = 0;

		// Searches under groupId. A null reply is treated as no hits, so the header still shows a
		// zero count.
		VcSrhObjItem[] items = JNIOMapSrv.SrhObjItemInTree(groupId, opt,
				0, false);
		if (items == null) {
			items = new VcSrhObjItem[0];
		}
		results.clear();
		java.util.Collections.addAll(results, items);
		rebuildRows();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The shared handler gets the first chance at the result; a non-negative return means it
		// consumed it.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) {
			return;
		}
		if (requestCode == requestGroupSel) {
			int groupSel = bundle.getInt("idGroupSel");
			// An ID of 0 means no group was chosen, so scope and results stay as they were.
			if (groupSel != 0) {
				groupId = groupSel;
				groupName = MapFunctions.getObjItemName(groupId, null);
				TreeNode.syncValueAt(rows, 20);
				adapter.notifyDataSetChanged();
				runSearch();
			}
		} else {
			int nSelect = bundle.getInt("nSelect");
			int nData = bundle.getInt("iData");
			TreeNode row = (TreeNode) rows.get(nData);
			if (row != null && requestCode == requestSingleSel) {
				// nSelect becomes the picker's chosen index into names and intValues, and the
				// search reruns with the newly selected type.
				typeRow.valueIndex = nSelect;
				typeRow.syncValue();
				adapter.notifyDataSetChanged();
				runSearch();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back always works. Every other button first passes the VIP check, which shows its own
		// message on failure.
		if (v == backButton) {
			finish();
		} else {
			if (!oFun.checkVip(this, LangUtil.translate("只有VIP用户才支持该操作"))) {
				return;
			}
			if (v == doneButton) {
				// Requires at least one checked hit, and exactly one in single-select mode.
				int count = countChecked();
				if (count <= 0) {
					oFun.showTip(this, LangUtil.translate("请至少选择1个条目"));
					return;
				}
				if (count != 1 && singleSelect) {
					oFun.showTip(this, LangUtil.translate("请选择单个条目"));
					return;
				}
				// Cannot be null here because the count is at least one. The IDs go back to the
				// caller under "idList".
				int[] ids = getCheckedIds();
				Bundle bundle = new Bundle();
				bundle.putIntArray("idList", ids);
				UiHelper.finishOkWithExtras(this, bundle);
			} else if (v == reverseButton) {
				// Inverts every result row and writes the new state to both row and item, so
				// countChecked sees it. Rows without a VcSrhObjItem are skipped.
				for (Object obj : rows) {
					TreeNode row = (TreeNode) obj;
					if (row.code != rowItem) {
						continue;
					}
					boolean newState = !row.selected;
					VcSrhObjItem item = DataUtils.castObject(
							row.userData, VcSrhObjItem.class);
					if (item == null) {
						continue;
					}
					row.selected = newState;
					item.bCheck = newState;
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		// Without launch extras the activity closes at once, before any view is set up.
		if (extra == null) {
			finish();
			return;
		}
		singleSelect = extra.getBoolean("bSingle");
		objType = extra.getInt("iObjType");
		compFavMode = extra.getInt("iCompFav");
		selAnyOne = extra.getBoolean("bSelAnyOne", false);
		shareGroup = extra.getBoolean("bShrGroup", false);
		setContentView(ResourceIds3.srh_sel_map_sign);
		titleView = (TextView) findViewById(ViewIds.textView_title);
		filterLabel = (TextView) findViewById(ViewIds.textView_filter);
		backButton = (Button) findViewById(ViewIds.btn_back);
		doneButton = (Button) findViewById(ViewIds.btn_done);
		listView = (ListView) findViewById(ViewIds.listView_items);
		searchEdit = (EditText) findViewById(ViewIds.edit_search);
		bottomLayout = (LinearLayout) findViewById(ViewIds.linearLayout_bottom);
		statusBar = (StatusBarToolbar) findViewById(ViewIds.toolbar_statusBar);
		reverseButton = (Button) findViewById(ViewIds.btn_reverse);
		locateButton = (Button) findViewById(ViewIds.btn_locate);
		editButton = (Button) findViewById(ViewIds.btn_edit);
		deleteButton = (Button) findViewById(ViewIds.btn_delete);
		moreButton = (Button) findViewById(ViewIds.btn_more);

		if (singleSelect) {
			// Inverting would check many rows, which single-select mode rejects on done.
			reverseButton.setVisibility(View.GONE);
		}
		locateButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		setLabels();
		UiHelper.setVisibilityIfChanged(doneButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// A drag or fling shows the fast-scroll thumb. Going idle records the scroll count that
		// onTick compares against.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				scrollCount++;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						scrollIdle = false;
						if (!listView.isFastScrollEnabled()) {
							listView.setFastScrollEnabled(true);
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						scrollIdle = true;
						scrollCountAtIdle = scrollCount;
						break;
				}
			}
		});
		searchEdit.addTextChangedListener(this);
		reverseButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		adapter = new ItemListAdapter4(this, rows);
		listView.setAdapter(adapter);
		searchEdit.setOnEditorActionListener(new editorActionListener());

		// Object types offered in the picker, narrowed per launch mode. objType 0 adds a leading
		// all-objects entry with value 100. Example: objType 101 without selAnyOne yields four
		// entries.
		int[] typeValues = { 7, 8, 11, 13, 30, 20, 53 };
		ArrayList<String> typeTitles = new ArrayList();
		ArrayList<Integer> typeValueList = new ArrayList();
		if (objType == 0) {
			typeTitles.add(LangUtil.translate("所有对象"));
			typeValueList.add(100);
			typeValues = new int[] { 7, 8, 11, 13, 30, 20, 53 };
		} else if (objType == 101) {
			if (selAnyOne) {
				typeValues = new int[] { 7, 8, 11, 13, 30 };
			} else {
				typeValues = new int[] { 7, 8, 11, 13 };
			}
		} else if (objType == 8 && selAnyOne) {
			typeValues = new int[] { 8, 30 };
		} else if (objType == 30 && shareGroup) {
			typeValues = new int[] { 30 };
		}
		for (int local : typeValues) {
			typeTitles.add(MapUtils.getSignObjTypeName(local));
			typeValueList.add(local);
		}
		TreeNode typeRow = new TreeNode(LangUtil.translate("对象"), requestSingleSel);
		// input-value row type of the adapter
		typeRow.index = 32768;
		typeRow.names = typeTitles;
		typeRow.intValues = typeValueList;
		typeRow.syncValue();
		this.typeRow = typeRow;
		// Builds the initial rows before any search, so the result header shows a zero count.
		rebuildRows();
		updateTitle();
		// Stopped in onDestroy so ticks do not run after the activity is gone.
		ticker.start(100, 100);
	}

	private class editorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The keyboard's done action behaves like the done button. Returning false leaves the
			// default IME handling in place.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				doneButton.performClick();
			}

			return false;
		}
	}

	@Override
	protected void onDestroy() {
		ticker.stop();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (parent == listView) {
			TreeNode row = (TreeNode) rows.get(position);
			if (row == null) {
				return;
			}
			// switch row type of the adapter
			if (row.index == 2) {
				// A tap anywhere on a switch row toggles it through the same path as flipping the
				// switch itself.
				row.slipListener.onSlipChanged(row.switchButton, !row.selected);
			}
			int code = row.code;
			LangUtil.discard(code);
			if (code == rowItem) {
				// In single-select mode, every check is cleared before the toggle. Tapping an
				// already checked row therefore clears it and then sets it again, so it stays
				// checked.
				if (singleSelect) {
					clearChecks();
				}
				row.selected = !row.selected;
				VcSrhObjItem item = DataUtils.castObject(
						row.userData, VcSrhObjItem.class);
				item.bCheck = row.selected;
				adapter.notifyDataSetChanged();
			} else if (code == requestSingleSel) {
				SingleCheckActivity.launchFromItem(this, position, row);
			}
			// Code 20 is the scope row. It opens the group picker at the current group and passes
			// compFavMode only when it equals 2.
			if (code == 20) {
				Bundle menuArgs = new Bundle();
				menuArgs.putInt("idGroupSel", groupId);
				menuArgs.putBoolean("bShrGroup", false);
				menuArgs.putBoolean("bCanCreateGroup", false);
				menuArgs.putBoolean("bCheckSelCompFavRoot", false);
				menuArgs.putInt("iCompFav", (compFavMode == 2) ? 2 : 0);
				UiHelper.startActivityForResultWithExtras(this,
						MapGroupSelActivity.class, requestGroupSel, menuArgs);
			}
		}
	}

	int countChecked() {
		int selectedCount = 0;
		for (Object obj : results) {
			if (((VcSrhObjItem) obj).bCheck) {
				selectedCount++;
			}
		}

		return selectedCount;
	}

	int[] getCheckedIds() {
		ArrayList list = new ArrayList();
		for (Object obj : results) {
			VcSrhObjItem item = (VcSrhObjItem) obj;
			if (!item.bCheck) {
				continue;
			}
			list.add(Integer.valueOf(item.dwIdObj));
		}
		// Returns null when nothing is checked. onClick never reaches this case, because it checks
		// the count first.
		if (list.isEmpty()) {
			return null;
		}

		return DataUtils.toIntArray(list);
	}

	void clearChecks() {
		if (rows == null || rows.isEmpty()) {
			return;
		}
		for (Object obj : rows) {
			TreeNode row = (TreeNode) obj;
			if (row.code != rowItem || !row.selected) {
				continue;
			}
			row.selected = false;
			VcSrhObjItem item = DataUtils.castObject(
					row.userData, VcSrhObjItem.class);
			if (item != null) {
				item.bCheck = false;
			}
		}
	}

	public void rebuildRows() {
		// Row order is fixed: scope row, an optional type row, the case toggle, the result header
		// with code -1, and then one row per hit. Positions after the scope row therefore shift by
		// one depending on whether the type row is present.
		rows.clear();
		groupName = MapFunctions.getObjItemName(groupId, null);
		TreeNode row = new TreeNode(LangUtil.translate("搜索范围"), 20) {
			@Override
			public void syncValue() {
				value = groupName;
			}
		};
		row.index = 32768;
		row.syncValue();
		rows.add(row);
		// The picker row is shown for types outside the fixed list, hidden whenever shareGroup is
		// set, and always shown with selAnyOne. Example: objType 0 shows it; objType 7 without
		// selAnyOne hides it.
		if (!(objType == 7 || objType == 8 || objType == 13 || objType == 20
				|| objType == 11 || objType == 53 || shareGroup
				|| (objType == 30)) || selAnyOne) {
			rows.add(typeRow);
		}

		row = new TreeNode(LangUtil.translate("忽略大小写"), rowCaseToggle);
		row.index = 2;
		// Read from ignoreCase, because the toggle row is recreated on every rebuild.
		row.selected = ignoreCase;
		row.slipListener = this;
		rows.add(row);
		int n = results.size();
		String countText = LangUtil.format("%d", n);
		// Zero hits shows the translated "none" word instead of 0, and non-VIP users get an extra
		// marker after the count.
		if (n == 0) {
			countText = LangUtil.translate("无");
		}
		String title = LangUtil.format("%s: %s", LangUtil.translate("搜索结果"), countText);
		if (!JNIOMapSrv.IsVip()) {
			title += LangUtil.format(" [%s]", LangUtil.translate("需要VIP"));
		}
		row = new TreeNode(title, -1);
		rows.add(row);

		// Each hit is numbered from 1 and shows its type, name and path. Its checked state is
		// copied from item.bCheck, so checks last only while the same items stay in results.
		for (int i = 0; i < n; i++) {
			VcSrhObjItem item = (VcSrhObjItem) results.get(i);
			String text = LangUtil.translate("序号") + ": " + (i + 1) + "\n"
					+ LangUtil.translate("类型") + ": "
					+ MapUtils.getSignObjTypeName(item.iObjType) + "\n"
					+ LangUtil.translate("名称") + ": "
					+ DataUtils.bytesToString(item.strName) + "\n"
					+ LangUtil.translate("路径") + ": "
					+ DataUtils.bytesToString(item.strPath);
			row = new TreeNode(text, rowItem);
			// multi-line row with icon
			row.index = 1052672;
			row.selected = item.bCheck;
			row.sortOrder = i;
			row.userData = item;
			// iconCache is shared across rebuilds, so icons can be reused between searches.
			row.icon = oFun.getObjIcon(iconCache, item.iObjType, 0,
					item.iSubType, -1);
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}
}
