/*
 * Shows one forum tree's titles as a paged list of 10 per page and navigates to a thread's content
 * or to a new-post editor. The tree comes from the activity's intent extras, or else from the
 * fragment arguments set by newInstance. loadPage refills the list from the local database first
 * and then may ask the server for the same page. While the view exists, the fragment is registered
 * for command callback 108; onResult reloads from the database without asking the server again.
 * The items list is shared with the adapter, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.aldador.aldadorMap;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, item-click and command callback listener; onClick and onItemClick
 * compare the source view to tell buttons and the list apart.
 */
public class BbsTitleListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, CmdCallback {
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	ListView listView;
	Button firstPageButton, prevPageButton, nextPageButton, refreshButton,
			postButton, hiddenButton;
	int currentIndex; // index of the current page, starting at 0
	TextView titleView, pageLabel;
	/**
	 * Serves as the database row limit, the server request count and the unit of the 1000-row
	 * paging cap in onClick.
	 */
	public final int pageSize = 10;
	/**
	 * Holds TreeNode wrappers whose userData is a BbsTitle. The same instance is passed to the
	 * adapter, so clearing or filling it changes what the list shows.
	 */
	ArrayList items = new ArrayList();
	BbsTitleAdapter adapter = null;
	/**
	 * Stays null when onCreateView finds no tree; loadPage, onClick and onItemClick all read its
	 * fields.
	 */
	public BbsTree tree = null;

	public BbsTitleListFragment() {

	}

	/**
	 * onCreateView reads this argument only when the activity's intent has no bbsTree extra.
	 */
	public static BbsTitleListFragment newInstance(BbsTree tree) {
		BbsTitleListFragment f = new BbsTitleListFragment();

		Bundle args = new Bundle();
		args.putSerializable("bbsTree", tree);
		f.setArguments(args);
		return f;
	}

	/**
	 * titleView gets the post label here but is overwritten with the tree title once onCreateView
	 * has the tree.
	 */
	void setButtonLabels() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("发帖"));
		UiHelper.setTextIfChanged(postButton, LangUtil.translate("发帖"));
		UiHelper.setTextIfChanged(firstPageButton, LangUtil.translate("第一页"));
		UiHelper.setTextIfChanged(prevPageButton, LangUtil.translate("前一页"));
		UiHelper.setTextIfChanged(nextPageButton, LangUtil.translate("后一页"));
		UiHelper.setTextIfChanged(refreshButton, LangUtil.translate("刷新"));
	}

	/**
	 * The row offset is currentIndex * pageSize: with currentIndex 2 it reads rows from offset 20
	 * and the label shows page 3. Local rows are shown first so the page appears without waiting
	 * for the server.
	 */
	public void loadPage(boolean bUpdateRemote) {
		do {
			String str = LangUtil.fillPlaceholders(LangUtil.translate("第%1页"), currentIndex + 1);
			UiHelper.setTextIfChanged(pageLabel, str);
		} while (false);

		do {
			this.items.clear();
			BbsTitle[] list = JNIOMapLib.DbGetBbsTitle(0, this.tree.id, this.currentIndex * pageSize,
					pageSize);
			// A null result counts as an empty page; the old rows were already cleared, so the
			// list ends up blank rather than stale.
			int count = (null != list) ? list.length : 0;

			for (int i = 0; i < count; i++) {
				TreeNode pNode = new TreeNode(list[i]);
				this.items.add(pNode);
			}
			this.adapter.notifyDataSetChanged();
		} while (false);

		this.listView.setSelection(0);
		// Send request after updating UI
		if (bUpdateRemote) {
			// The server request uses the same offset and size as the local read. Only user
			// actions and onCreateView pass true, so a command callback never triggers another
			// request.
			JNIOMapLib.SendGetBbsTitle(this.tree.id, this.currentIndex * pageSize, pageSize, 0);
		}
	}

	class BbsTitleAdapter extends ArrayAdapter {
		LayoutInflater inflater;
		int layoutResId;
		List items;

		public BbsTitleAdapter(Context pContext, int layoutResourceId, List pList) {
			super(pContext, layoutResourceId, pList);
			inflater = LayoutInflater.from(pContext);
			layoutResId = layoutResourceId;
			items = pList;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, so every field below is set again on each bind.
			if (null == convertView) {
				convertView = inflater.inflate(layoutResId, null);
			}
			final View view = convertView;
			TextView titleTextView, authorTextView, repliesTextView, locationTextView;
			ImageView imageView;
			TextView[] textViews;
			titleTextView = (TextView) view.findViewById(ViewIds.itemText1);
			authorTextView = (TextView) view.findViewById(ViewIds.itemText2);
			repliesTextView = (TextView) view.findViewById(ViewIds.itemText3);
			locationTextView = (TextView) view.findViewById(ViewIds.itemText4);
			imageView = (ImageView) view.findViewById(ViewIds.itemImage);
			textViews = new TextView[]{
					titleTextView, authorTextView, repliesTextView, locationTextView};

			do {////4 text views
				String[] title, value;
				BbsTitle bbsTitle;

				// Each item's userData must be a BbsTitle, or this cast fails.
				bbsTitle = (BbsTitle) ((TreeNode) this.items.get(position)).userData;
				value = new String[]{
					DataUtils.bytesToString(bbsTitle.strTitle),
					LangUtil.format("%s %s", MapUtils.formatDateTime(bbsTitle.crtime, "yyyy-mm-dd hh:mi"),
							DataUtils.bytesToString(bbsTitle.strUser)),
					LangUtil.format("%s", bbsTitle.replycnt),
					LangUtil.format("%s %s", MapUtils.formatDateTime(bbsTitle.uptime, "yyyy-mm-dd hh:mi"),
							DataUtils.bytesToString(bbsTitle.strLastReplyUser)),
				};
				title = new String[]{
					LangUtil.translate("标题"),
					LangUtil.translate("发帖人"),
					LangUtil.translate("回复数"),
					LangUtil.translate("更新时间")
				};

				// Each row reads "label:value". Only rows after the first get the fixed text
				// color; the title row keeps the color from the layout.
				for (int i = 0; i < textViews.length; i++) {
					String str;

					str = LangUtil.format("%s:%s", title[i], value[i]);
					UiHelper.setTextIfChanged(textViews[i], str);
					if (i > 0) {
						textViews[i].setTextColor(0xFF606060);
					}
				}
				// The pinned prefix reads back the text just written, so it is added exactly once
				// per bind.
				if (bbsTitle.topidx > 0) {
					UiHelper.setTextIfChanged(titleTextView, LangUtil.format("[%s] %s", LangUtil.translate("置顶"),
							UiHelper.getTextViewText(titleTextView)));
				}
			} while (false);

			// 8 is the value of View.GONE, so the fifth text view is hidden.
			UiHelper.setVisibilityIfChanged(view.findViewById(ViewIds.itemText5), 8);

			UiHelper.setVisibilityIfChanged(imageView, View.VISIBLE);
			// Tapping the image forwards to onItemClick with the same position, behaving like a
			// tap on the row.
			imageView.setOnClickListener(v -> {
				BbsTitleListFragment.this.listView.performItemClick(view, position, position);
			});
			return view;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		View viewRet = inflater.inflate(ResourceIds3.bbsTitleListLayout, container, false);
		Bundle args = getArguments();

		// Intent extras win over fragment arguments. With neither, the inflated layout is returned
		// unwired, and every view field and the adapter stay null.
		if (null != bundle && null != bundle.getSerializable("bbsTree")) {
			this.tree = (BbsTree) bundle.getSerializable("bbsTree");
		}
		else if (null != args && null != getArguments().getSerializable("bbsTree")) {
			this.tree = (BbsTree) getArguments().getSerializable("bbsTree");
		} else {
			return viewRet;
		}

		this.listView = (ListView) viewRet.findViewById(ViewIds.titleList);
		this.titleView = (TextView) viewRet.findViewById(ViewIds.titleText);
		this.postButton = (Button) viewRet.findViewById(ViewIds.postButton);
		this.hiddenButton = (Button) viewRet.findViewById(ViewIds.extraButton);
		firstPageButton = (Button) viewRet.findViewById(ViewIds.firstPageButton);
		prevPageButton = (Button) viewRet.findViewById(ViewIds.prevPageButton);
		nextPageButton = (Button) viewRet.findViewById(ViewIds.nextPageButton);
		refreshButton = (Button) viewRet.findViewById(ViewIds.refreshButton);
		pageLabel = (TextView) viewRet.findViewById(ViewIds.pageText);

		setButtonLabels();
		UiHelper.setVisibilityIfChanged(hiddenButton, View.INVISIBLE);
		UiHelper.setVisibilityIfChanged(this.postButton, View.VISIBLE);

		this.firstPageButton.setOnClickListener(this);
		this.prevPageButton.setOnClickListener(this);
		this.nextPageButton.setOnClickListener(this);
		this.refreshButton.setOnClickListener(this);
		this.postButton.setOnClickListener(this);

		UserInfo ui = JNIOmClient.GetUserInfo(false);
		// For a tree of type 0, the post button stays hidden unless the user's id is 10000.
		if ((this.tree.type == 0) && (ui.id != 10000)) {
			UiHelper.setVisibilityIfChanged(this.postButton, View.INVISIBLE);
		}
		adapter = new BbsTitleAdapter(getActivity(), ResourceIds3.bbsTitleItemLayout, this.items);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);

		// Registered before loadPage(true) sends its request, and removed in onDestroy with the
		// same arguments.
		OmCmdCallback.SetCmdCallback(108, true, 0, this);
		UiHelper.setTextIfChanged(this.titleView, DataUtils.bytesToString(this.tree.strTitle));
		loadPage(true);

		// When the intent also carries a bbsTitle, that title's content fragment opens immediately
		// on top of the list.
		if (bundle != null) {
			if (null != bundle.getSerializable("bbsTitle")
					&& null != bundle.getSerializable("bbsTree")) {
				BbsTitle title = (BbsTitle) bundle.getSerializable("bbsTitle");
				BbsTree tree = (BbsTree) bundle.getSerializable("bbsTree");
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("bbsTitle", title);
				bundle2.putSerializable("bbsTree", tree);
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();

				BbsContentFragment bbsContentFragment = BbsContentFragment
						.newInstance(bundle2);
				fragmentTransaction.add(ViewIds.fragmentContainer, bbsContentFragment);
				fragmentTransaction.commit();
			}
		}
		return viewRet;
	}

	@Override
	public void onDestroy() {
		OmCmdCallback.SetCmdCallback(108, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows with child nodes expand or collapse in place; leaf rows open the title's content in
		// the fragment container without a back-stack entry.
		if (parent == listView) {
			TreeNode pNode;

			pNode = (TreeNode) this.items.get(position);
			if (pNode.hasChildren()) {
				TreeNode.toggleAt(items, position, 3);
				adapter.notifyDataSetChanged();
			} else {
				BbsTitle title = (BbsTitle) pNode.userData;
				Bundle bundle = new Bundle();
				bundle.putSerializable("bbsTitle", title);
				bundle.putSerializable("bbsTree", tree);

				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();

				BbsContentFragment bbsContentFragment = BbsContentFragment.newInstance(bundle);
				fragmentTransaction.add(ViewIds.fragmentContainer, bbsContentFragment);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onResult(NativeHandle cmdResult) {
		// Only a positive kind reloads, and it reloads only from the database.
		if (cmdResult.kind > 0) {
			loadPage(false);
		}
	}

	@Override
	public void onClick(View view) {
		// The do/while(false) lets break skip the shared index update and reload at the bottom.
		do {
			int iIndex = this.currentIndex;
			if (view == this.postButton) {
				if (!oFun.checkLogin(getActivity(), null, LangUtil.translate("您还未登录，不能发帖"))) {
					return;
				}
				// In the IsBigChina case, posting also requires a bound phone number on top of
				// being logged in.
				if (JNIODef.IsBigChina()) {
					if (!JNIOmClient.IsBindTel()) {
						String str;

						str = LangUtil.translate("您的账号还未绑定手机号码, 不允许发帖");
						oFun.showAlert(getActivity(), null, str);
						return;
					}
				}
				Bundle bundle = new Bundle();
				bundle.putInt("idTitle", this.tree.id);
				bundle.putInt("iCmdReply", 112);

				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();

				PostEditFragment postEditFragment = PostEditFragment
						.newInstance(bundle);
				// Unlike the content view, the editor replaces the list and is added to the back
				// stack, so Back returns to this list.
				fragmentTransaction.replace(ViewIds.fragmentContainer, postEditFragment)
						.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			} else if (view == this.firstPageButton
					|| view == this.prevPageButton) {
				// Both buttons stay on page 0 when already there, yet the page is still reloaded
				// from the server. First-page otherwise jumps straight to 0.
				if (iIndex > 0) {
					iIndex -= 1;
					if (view == this.firstPageButton) {
						iIndex = 0;
					}
				}
			} else if (view == this.nextPageButton) {
				iIndex = this.currentIndex + 1;
				// The cap stops at index 100 (100 * 10 = 1000 rows), so indexes 0 to 99, shown as
				// pages 1 to 100, are reachable.
				if ((iIndex * pageSize) >= 1000) {
					String str;

					str = LangUtil.fillPlaceholders(LangUtil.translateCount("最多只能查询前%1页", 100L), 100);
					oFun.showTip(getActivity(), str);
					break;
				}
				// A page shorter than pageSize is taken as the last page, so the index stays put;
				// the current page is still reloaded.
				if (this.items.size() < pageSize) {
					iIndex = this.currentIndex;
				}
			} else if (view != this.refreshButton) {
				break;
			}

			this.currentIndex = iIndex;
			loadPage(true);
		} while (false);
	}
}
