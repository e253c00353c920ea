/*
 * Shows one page of category search results held by the native map library, lets the user change
 * range, category, sort order and page, and moves the map to a chosen result. onCreate builds the
 * views and an adapter over `indices`, then reloadResults reads the SearchClass result, derives
 * rangeIndex from its distance and fills `indices` with one position per result unit. Range, sort
 * and page changes go through changePage, which asks JNIOMapLib.GetSearchClassNext for a new page
 * and shows a progress dialog when the request is accepted; reloadResults dismisses that dialog
 * before reading. The fields result, rangeIndex, categoryIndex and sortIndex are shared by the
 * header, the adapter and the request code, and ActivityHolder.searchClassResultActivity points at
 * this activity from onCreate until it closes or the back key is pressed.
 */
package com.aldador.aldadorMap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchClassResultActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	TopBarViews titleBar;
	TitleBarHelper pageBar;
	Button rangeButton;
	Button categoryButton;
	Button sortButton;
	ListView listView;
	public final int kind = 1;
	/**
	 * Backing list of the adapter: Integer positions 0..nClass-1 into result.scu, so clearing,
	 * refilling and notifying it redraws the list.
	 */
	ArrayList indices = new ArrayList();
	SearchResultAdapter adapter = null;
	SearchClass result = null;
	/**
	 * Index into rangeValues; -1 when the result's distance matches no entry, -2 when the result
	 * distance is 0, which hides the range button.
	 */
	int rangeIndex = -1;
	/**
	 * -1 means no category; otherwise it indexes the class array returned by GetBaiduClassInfo.
	 */
	int categoryIndex = -1;
	/**
	 * Index into the array from GetBaidurSortType, -1 when none is chosen.
	 */
	int sortIndex = -1;
	/**
	 * Range choices in metres, in the same order as the range dialog items, so the dialog's chosen
	 * position is stored directly as rangeIndex.
	 */
	int[] rangeValues = { 500, 1000, 2000, 3000, 5000 };
	ProgressDialog progressDialog = null;
	Spinner spinner;
	class SearchResultAdapter extends ArrayAdapter {
		List items;
		int layoutRes;
		LayoutInflater inflater;

		public SearchResultAdapter(Context context, int viewRes, List items) {
			super(context, viewRes, items);
			inflater = LayoutInflater.from(context);
			this.items = items;
			this.layoutRes = viewRes;
		}

		@Override
		public View getView(final int position, View cv, ViewGroup parent) {
			final int intValue;
			// Reuses a recycled row and inflates a new one only when none is given.
			if (cv == null) {
				cv = inflater.inflate(layoutRes, null);
			}
			intValue = (Integer) items.get(position);
			// A position beyond the current result returns the row as it is, possibly still
			// showing older content.
			if (result==null || intValue >= result.nClass) {
				return cv;
			}
			TextView titleView = (TextView) cv.findViewById(ViewIds.textName);
			TextView distView = (TextView) cv.findViewById(ViewIds.textDistance);
			TextView addrView = (TextView) cv.findViewById(ViewIds.textAddress);
			TextView telView = (TextView) cv.findViewById(ViewIds.textTel);
			TextView ratingView = (TextView) cv.findViewById(ViewIds.textRating);
			TextView commentView = (TextView) cv.findViewById(ViewIds.textComment);
			TextView priceView = (TextView) cv.findViewById(ViewIds.textPrice);
			TextView settingsView = (TextView) cv.findViewById(ViewIds.textSettings);
			LinearLayout ratingLayout = (LinearLayout) cv.findViewById(ViewIds.layoutRating);
			LinearLayout priceLayout = (LinearLayout) cv.findViewById(ViewIds.layoutPrice);
			ImageView signIcon = (ImageView) cv.findViewById(ViewIds.imageSign);

			UiHelper.setTextIfChanged(titleView, DataUtils.bytesToString(result.scu[intValue].utf8Name));
			// formatDistance returns an empty string for 0, which hides the distance view.
			String distanceText = formatDistance(result.scu[intValue].iDistance);
			if (distanceText != null && !distanceText.isEmpty()) {
				UiHelper.setVisibilityIfChanged(distView, View.VISIBLE);
				UiHelper.setTextIfChanged(distView, formatDistance(result.scu[intValue].iDistance));
			} else {
				UiHelper.setVisibilityIfChanged(distView, View.GONE);
			}
			String addrText = DataUtils.bytesToString(result.scu[intValue].utf8Addr);
			if (addrText != null && !addrText.isEmpty()) {
				UiHelper.setVisibilityIfChanged(addrView, View.VISIBLE);
				UiHelper.setTextIfChanged(addrView, addrText);
			} else {
				UiHelper.setVisibilityIfChanged(addrView, View.GONE);
			}
			String telText = DataUtils.bytesToString(result.scu[intValue].utf8Tel);
			if (telText != null && !telText.isEmpty()) {
				UiHelper.setVisibilityIfChanged(telView, View.VISIBLE);
				UiHelper.setTextIfChanged(telView, LangUtil.translateWithArg("搜索周边", "电话") + ": " + telText);
			} else {
				UiHelper.setVisibilityIfChanged(telView, View.GONE);
			}
			SearchClassUnit scuItem = result.scu[intValue];
			// The rating row is shown when either the rating or the comment count is positive.
			if (scuItem.iOverallRating > 0 || scuItem.iCommentNum > 0) {
				UiHelper.setVisibilityIfChanged(ratingLayout, View.VISIBLE);
				UiHelper.setTextIfChanged(ratingView, LangUtil.fillPlaceholders(
						LangUtil.translateWithArgCount("搜索周边", "评分: %1分", result.scu[intValue].iOverallRating),
						result.scu[intValue].iOverallRating));
				UiHelper.setTextIfChanged(commentView, LangUtil.fillPlaceholders(
						LangUtil.translateWithArgCount("搜索周边", "%1条评论", result.scu[intValue].iCommentNum),
						result.scu[intValue].iCommentNum));
			} else {
				UiHelper.setVisibilityIfChanged(ratingLayout, View.GONE);
			}
			SearchClassUnit priceItem = result.scu[intValue];
			// Price text appears only for a positive price; a tag is joined after a comma when
			// both exist, and shown alone when there is no price.
			if (priceItem.iPrice > 0 || (priceItem.utf8Tag != null && priceItem.utf8Tag.length > 0)) {
				UiHelper.setVisibilityIfChanged(priceLayout, View.VISIBLE);
				String priceText = "";
				if (result.scu[intValue].iPrice > 0) {
					priceText = LangUtil.fillPlaceholders(LangUtil.translateWithArg("搜索周边", "人均: %1元"),
							result.scu[intValue].iPrice);
				}
				UiHelper.setTextIfChanged(priceView, priceText);
				String tagText = DataUtils.bytesToString(result.scu[intValue].utf8Tag);
				if (!priceText.isEmpty()) {
					if (tagText != null && !tagText.isEmpty()) {
						UiHelper.setTextIfChanged(priceView, priceText + "," + tagText);
					}
				} else if (tagText != null && !tagText.isEmpty()) {
					UiHelper.setTextIfChanged(priceView, tagText);
				}
			} else {
				UiHelper.setVisibilityIfChanged(priceLayout, View.GONE);
			}
			UiHelper.setTextIfChanged(settingsView, LangUtil.translate("设置"));
			// The listeners are set again on every call so a recycled row acts on its current
			// unit; a temp id of 0 from the native lookup shows a "does not exist" message instead
			// of opening settings.
			signIcon.setOnClickListener((View v) -> {
				int tmpID = JNIOMapSrv.GetObjTmpSrhClassSignId(result.scu[intValue].iSignIndex);
				if (0 == tmpID) {
					oFun.showMessage(SearchClassResultActivity.this, LangUtil.translate("对象不存在"));
				} else {
					oFun.openObjSetting(SearchClassResultActivity.this, 7, tmpID);
				}
			});
			settingsView.setOnClickListener((View v) -> {
				int tmpID = JNIOMapSrv.GetObjTmpSrhClassSignId(result.scu[intValue].iSignIndex);
				if (0 == tmpID) {
					oFun.showMessage(SearchClassResultActivity.this, LangUtil.translate("对象不存在"));
				} else {
					oFun.openObjSetting(SearchClassResultActivity.this, 7, tmpID);
				}
			});
			return cv;
		}
	}

	/**
	 * Examples: 0 gives "", 850 gives "850m", 1234 gives 1.234 km, formatted as "1.2 km".
	 */
	public String formatDistance(int distance) {
		if (distance == 0) {
			return "";
		} else if (distance < 1000) {
			return LangUtil.format("%sm", distance);
		} else {
			final double km = distance / 1000.0;
			return LangUtil.format("%.1f km", (float) km);
		}
	}

	/**
	 * An offset of -1 or 1 moves one page; 0 reruns the search from page 0 with the current
	 * filters.
	 */
	public void changePage(int offset) {
		int pageSize = 10; 
		// Page count is the ceiling of iTotalRec / 10: 23 records give 2, plus 1 for the
		// remainder, so 3 pages.
		int pageCount = result.iTotalRec / pageSize;
		if (result.iTotalRec % pageSize != 0) {
			pageCount += 1;
		}

		int iNewPageNo = result.iPageNo + offset;
		
		final int iLevel = JNIOCommon.GetGIntL();
		// Only levels 1 and 2 clamp to the last page; other levels have no upper bound here and
		// rely on the next button being enabled only for full pages.
		if (iLevel== 1 || iLevel == 2) {
			if (iNewPageNo >= pageCount) {
				iNewPageNo = pageCount - 1;
			}
		}
		if (iNewPageNo < 0) {
			iNewPageNo = 0;
		}
		if (0 != offset) {
			// At levels 1 and 2, a move that clamping left on the same page means the edge is
			// reached, so no request is sent.
			if (iNewPageNo == result.iPageNo && (iLevel == 1 || iLevel == 2)) {
				return;
			}
		} else {
			iNewPageNo = 0;
		}
		// Swaps the search source: 1 becomes 2, any other value becomes 1.
		int tmpPid = result.iSrhPid == 1 ? 2 : 1;

		// the search source goes into the bits above the category index
		int iCateNo = categoryIndex;
		// Example: source 2 and category 5 give (2 << 14) | 5 = 32773; -1 is passed unchanged.
		iCateNo = iCateNo == -1 ? iCateNo : (tmpPid << 14) | iCateNo;
		
		// The progress dialog appears only when the native call accepts the request.
		if (JNIOMapLib.GetSearchClassNext(iCateNo, rangeIndex, iNewPageNo, sortIndex)) {
			showProgress();
		}
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("搜索结果"));
		UiHelper.setTextIfChanged(pageBar.leftButton, LangUtil.translate("前一页"));
		UiHelper.setTextIfChanged(pageBar.rightButton, LangUtil.translate("后一页"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("地图"));
		UiHelper.setTextIfChanged(rangeButton, LangUtil.translate("范围"));
		UiHelper.setTextIfChanged(categoryButton, LangUtil.translate("分类"));
		UiHelper.setTextIfChanged(sortButton, LangUtil.translate("排序"));
	}

	/**
	 * With bForce true, the header is updated and the search is rerun from page 0 through
	 * changePage(0).
	 */
	public void refreshHeader(boolean bForce) {
		String rangeTitle = LangUtil.translate("范围");
		if (rangeIndex >= 0 && rangeIndex < rangeValues.length) {
			rangeTitle = LangUtil.format("%d%s", rangeValues[rangeIndex], LangUtil.translate("米"));
		} else if (-2 == rangeIndex) {
			rangeTitle = LangUtil.translate("视野范围");
		}

		UiHelper.setTextIfChanged(rangeButton, rangeTitle);
		UiHelper.setVisibilityIfChanged(rangeButton, rangeIndex != -2 ? View.VISIBLE : View.GONE);

		String categoryTitle = "";
		if (categoryIndex == -1) {
			categoryTitle = LangUtil.translate("分类");
		} else {
			// The class array is chosen by search source: 1 for source 1, else 0.
			BaiduClass[] classes = JNIOMapLib.GetBaiduClassInfo(result.iSrhPid == 1 ? 1 : 0);
			BaiduClass current = classes[categoryIndex];
			// For a child class, only earlier entries are scanned for its parent; a child named
			// "全部" gets the parent name prefixed so the label says which group it belongs to.
			if (current.pid != 0) {
				categoryTitle = DataUtils.bytesToString(current.strName);
				
				for (int i = categoryIndex - 1; i >= 0; --i) {
					if (classes[i].id != classes[categoryIndex].pid) {
						continue;
					}
					String parentTitle = DataUtils.bytesToString(classes[i].strName);
					if (categoryTitle.equals(LangUtil.translate("全部"))) {
						categoryTitle = parentTitle + categoryTitle;
					}
					break;
				}
			} else {
				categoryTitle = DataUtils.bytesToString(current.strName);
			}
		}
		UiHelper.setTextIfChanged(categoryButton, categoryTitle);
		byte[][] baiduSortTypes = JNIOMapLib.GetBaidurSortType();

		String sortTitle;
		// Falls back to the plain label when sort types are missing or sortIndex is out of their
		// range.
		if (baiduSortTypes == null || sortIndex < 0 || sortIndex >= baiduSortTypes.length) {
			UiHelper.setTextIfChanged(sortButton, LangUtil.translate("排序"));
		} else {
			sortTitle = DataUtils.bytesToString(baiduSortTypes[sortIndex]);
			UiHelper.setTextIfChanged(sortButton, sortTitle);
		}
		if (result != null) {
			int pageValue = result.iPageNo + 1;
			final int iLevel = JNIOCommon.GetGIntL();
			// Levels 1 and 2 show "current/total", with 0/0 when there are no records; other
			// levels show "Page n" and enable the next button only when a full page of 10 came
			// back.
			if (iLevel == 1 || iLevel == 2) {
				int pageSize = 10;
				int pageCount = result.iTotalRec / pageSize;
				if (result.iTotalRec % pageSize != 0) {
					pageCount += 1;
				}
				if (pageCount == 0) {
					pageValue = 0;
				}
				UiHelper.setTextIfChanged(pageBar.titleView, LangUtil.format("%s/%s", pageValue, pageCount));
			} else {
				UiHelper.setTextIfChanged(pageBar.titleView, LangUtil.format("Page %d", pageValue));
				pageBar.rightButton.setEnabled(result.nClass == 10);
			}
		}
		if (bForce) {
			changePage(0);
		}
	}

	/**
	 * Example: a result distance of 2000 gives rangeIndex 2, 1500 gives -1, and 0 gives -2.
	 */
	public void reloadResults() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		indices.clear();
		result = JNIOMapLib.GetSearchClassResult();
		rangeIndex = -1;
		for (int i = 0; i < rangeValues.length; ++i) {
			if (result.iNearDist == rangeValues[i]) {
				rangeIndex = i;
				break;
			}
		}
		if (result.iNearDist == 0) {
			rangeIndex = -2;
		}

		for (int i = 0; i < result.nClass; ++i) {
			indices.add(Integer.valueOf(i));
		}
		// refreshHeader gets false because true would start another search right after reading
		// this one.
		adapter.notifyDataSetChanged();
		refreshHeader(false);
	}

	void showProgress() {
		// Kept in a field so reloadResults can dismiss it; each call replaces the reference.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(LangUtil.translate("正在搜索,请稍候 ..."));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * Type 0 lists the range values; any other type lists sort types and returns without a dialog
	 * when there are none.
	 */
	public void showOptionDialog(final int optionType) {
		String[] items = null;
		int selectedItem = -1;
		if (optionType == 0) {
			items = new String[rangeValues.length];
			for (int i = 0; i < rangeValues.length; ++i) {
				items[i] = LangUtil.format("%d%s", rangeValues[i], LangUtil.translate("米"));
			}
			if (rangeIndex >= 0) {
				selectedItem = rangeIndex;
			}
		} else {
			byte[][] baiduSortTypes = JNIOMapLib.GetBaidurSortType();
			if (null == baiduSortTypes || baiduSortTypes.length <= 0) {
				return;
			}
			items = new String[baiduSortTypes.length];
			for (int i = 0; i < baiduSortTypes.length; ++i) {
				items[i] = DataUtils.bytesToString(baiduSortTypes[i]);
			}
			if (sortIndex >= 0) {
				selectedItem = sortIndex;
			}
		}
		oFun.showSingleChoiceDialog(this, items, null, selectedItem, (DialogInterface dialog, int which) -> {
			// Negative values, such as dialog button constants, change nothing; a valid pick is
			// stored and the search reruns from page 0, and the dialog is dismissed in both cases.
			if (which >= 0) {
				if (optionType == 0) {
					rangeIndex = which;
				} else {
					sortIndex = which;
				}
				refreshHeader(true);
			}
			dialog.dismiss();
		});
	}

	public void closeResults() {
		// Clears the global reference before finishing so nothing uses a closing activity.
		ActivityHolder.searchClassResultActivity = null;
		finish();
	}

	@Override
	public void onClick(View view) {
		if (view == categoryButton) {
			Intent intent = new Intent(this, ClassSelectActivity.class);
			Bundle bundle = new Bundle();
			// The category screen receives the current search source under "iPid".
			bundle.putInt("iPid", result.iSrhPid);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (view == rangeButton) {
			showOptionDialog(0);
		} else if (view == sortButton) {
			showOptionDialog(1);
		} else if (view == pageBar.leftButton) {
			changePage(-1);
		} else if (view == pageBar.rightButton) {
			changePage(1);
		} else if (view == titleBar.rightButton) {
			// The map button closes this screen and registers this class as the main activity's
			// pending target.
			closeResults();
			ActivityHolder.mainActivity.setPendingTarget(getClass(), null, null);
		} else if (view == titleBar.leftButton) {
			closeResults();
		}
	}

	@Override
	public void onItemClick(AdapterView adapView, View view, int position, long id) {
		if (adapView != listView) {
			return;
		}
		// Positions beyond the current result are ignored.
		if (null == result || position >= result.nClass) {
			return;
		}

		VcLatLng loc = result.scu[position].ll;
		// A unit whose longitude or latitude lies within 1e-6 of zero is treated as having no
		// location, and the click does nothing.
		if (Math.abs(loc.lng) > 1e-6 && Math.abs(loc.lat) > 1e-6) {
			int tmpID = JNIOMapSrv.GetObjTmpSrhClassSignId(result.scu[position].iSignIndex);
			if (tmpID != 0) {
				// Marks the matching object as current when the native lookup finds one, then
				// cancels map tracking if enabled before moving the map there.
				JNIOMapSrv.SetCurrentObjItem(tmpID, true);
			}
			if (AppSettings.mapTrackEnabled) ActivityHolder.mainActivity.cancelMapTrack();
			oFun.moveMapTo(loc.lng, loc.lat, 0, false);
			ActivityHolder.mainActivity.setPendingTarget(getClass(), null, null);
			closeResults();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the global reference and asks the main activity to update its layout
		// before default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ActivityHolder.mainActivity != null) {
				ActivityHolder.mainActivity.updateLayoutParams();
			}
			ActivityHolder.searchClassResultActivity = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.searchClassResult);
		listView = (ListView) findViewById(ViewIds.listSearchResult);
		rangeButton = (Button) findViewById(ViewIds.btnRange);
		categoryButton = (Button) findViewById(ViewIds.btnCategory);
		sortButton = (Button) findViewById(ViewIds.btnSort);
		spinner = (Spinner) findViewById(ViewIds.spinnerSearchResult);
		titleBar = new TopBarViews(this);
		pageBar = new TitleBarHelper(this);
		applyLabels();
		titleBar.setClickListeners(this, true);
		pageBar.bindListeners(this, true);
		UiHelper.setVisibilityIfChanged(pageBar.titleView, View.VISIBLE);

		// The adapter must exist before reloadResults, which calls notifyDataSetChanged on it.
		adapter = new SearchResultAdapter(this, ResourceIds3.searchClassResultItem, indices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		rangeButton.setOnClickListener(this);
		categoryButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);

		reloadResults();
		// Registered only after the first load has filled the list.
		ActivityHolder.searchClassResultActivity = this;
	}

	@Override
	protected void onDestroy() {
		// Clears the global reference in case closeResults or the back key did not.
		if (ActivityHolder.searchClassResultActivity != null) {
			ActivityHolder.searchClassResultActivity = null;
		}
		super.onDestroy();
	}
}
