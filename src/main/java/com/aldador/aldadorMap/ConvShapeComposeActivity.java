/*
 * Combines map shapes. The user gathers "outer" shapes and "hole" shapes through
 * MapObjSelActivity, started with request code 6 or 7, and the chosen ids come back through the
 * static MapObjSelActivity.resultIds. Each side keeps three matching structures. The id array is
 * rebuilt by rebuildIds, and the item list holds TreeNodes whose sortOrder is the shape id and
 * whose title is the shape name. The row list is rebuilt from the items by rebuildRows and is
 * shown by an OptionListAdapter. The compose button checks counts and overlap, then passes the
 * outer ids followed by the hole ids to the native DoObjMapShapeCompose.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ConvShapeComposeActivity extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		 
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.conv_shape_compose);

		headerBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		// The first share button is not used on this screen.
		UiHelper.setVisibilityIfChanged(bottomBar.buttonShareA, View.GONE);
		outerList = (ListView)findViewById(ViewIds.list_outerShape);
		holeList = (ListView)findViewById(ViewIds.list_holeShape);
		bottomBar.setClickListener(this);
		noticeView = (TextView)findViewById(ViewIds.textView_notice);
		keepHolesBox = (CheckBox)findViewById(ViewIds.check_keepHoleShape);
		holeLabel = (TextView)findViewById(ViewIds.textView_holeShape);
		outerLabel = (TextView)findViewById(ViewIds.textView_outerShape);

		initTexts();

		headerBar.setClickListeners(this, true);
		outerList.setOnItemClickListener(this);
		holeList.setOnItemClickListener(this);

		headerBar.setClickListeners(this, true);
		// The adapters wrap the row lists themselves, so rebuildRows refills those lists in place
		// rather than replacing them.
		outerAdapter = new OptionListAdapter(this, outerRows);
		holeAdapter = new OptionListAdapter(this, holeRows);
		outerList.setAdapter(outerAdapter);
		holeList.setAdapter(holeAdapter);

		// This must run after the adapters exist, because rebuildRows calls notifyDataSetChanged
		// on both of them.
		rebuildRows();
	}
	
	@Override
	protected void onDestroy() 
	{	
		// Clears the static selection so a later screen does not pick up ids chosen here.
		if( MapObjSelActivity.resultIds != null )
		{
			MapObjSelActivity.resultIds = null;

		}
		
		super.onDestroy();		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		int iRet = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if(iRet >= 0)return;
		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) {
			return;
		}

		boolean isExternal = false;
		// Request 6 comes from the outer-shape picker and request 7 from the hole picker.
		if(requestCode == 6) {
			isExternal = true;
			outerItems.clear();
			// The first pick takes the returned ids as they are. Later picks join the old and new
			// ids and remove duplicates, so old {3,5} plus new {5,8} gives a set that holds 5 only
			// once.
			if (outerIds == null) {
				outerIds = MapObjSelActivity.resultIds;
			} else if (MapObjSelActivity.resultIds == null) {
				return;
			} else {
				// merge the new selection into the existing ids
				outerIds = oFun.toIntArray(oFun.removeDuplicates(
						oFun.removeDuplicates(oFun.concatArrays(oFun.toIntegerArray(outerIds), oFun.toIntegerArray(MapObjSelActivity.resultIds))
						)));
			}
			if(outerIds == null) return;
			int nCount =outerIds.length;
			if(nCount > 0) {
				// The native lock is held across the whole lookup loop and released once it ends.
				JNIOMapSrv.LockObj(true);

				// A slot stays null when no shape is found for an id, and addNonNull skips it; the
				// rebuildIds call below then drops that id as well.
				TreeNode[] items = new TreeNode[nCount];
				for(int i =0;i < nCount;i++)
				{
					VcMapShape shape = JNIOMapSrv.GetObjMapShape(outerIds[i], false, null, true);
					if(shape != null){
						String strTitle = DataUtils.bytesToString(shape.strName);
						TreeNode item = new TreeNode("", -1);
						item.sortOrder = outerIds[i];
						item.title = strTitle;
						items[i] = item;
					}
				}
				JNIOMapSrv.UnLockObj(true);
				DataUtils.addNonNull(outerItems, items);
			}
		} else if(requestCode == 7) {
			isExternal = false;
			holeItems.clear();
			if (holeIds == null) {
				holeIds = MapObjSelActivity.resultIds;
			} else if (MapObjSelActivity.resultIds == null) {
				return;
			} else {
				holeIds = oFun.toIntArray(oFun.removeDuplicates(
						oFun.removeDuplicates(oFun.concatArrays(oFun.toIntegerArray(holeIds), oFun.toIntegerArray(MapObjSelActivity.resultIds))
						)));
			}
			if(holeIds == null) return;
			int nCount =holeIds.length;
			if(nCount > 0) {
				JNIOMapSrv.LockObj(true);

				TreeNode[] items = new TreeNode[nCount];
				for(int i =0;i < nCount;i++)
				{
					VcMapShape shape = JNIOMapSrv.GetObjMapShape(holeIds[i], false, null, true);
					if(shape != null){
						String strTitle = DataUtils.bytesToString(shape.strName);
						TreeNode item = new TreeNode("", -1);
						item.sortOrder = holeIds[i];
						item.title = strTitle;
						items[i] = item;
					}
				}
				JNIOMapSrv.UnLockObj(true);
				DataUtils.addNonNull(holeItems, items);
			}
		}
		// For request 6 this re-derives outerIds, and for request 7 holeIds, from the items that
		// were actually found.
		rebuildIds(isExternal);
		rebuildRows();
		
		
	}	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == headerBar.leftButton)
		{
			finish();
		}
		else if (v == headerBar.rightButton) {
			UiHelper.finishWithOkExtras(this, null);
		}
		else if(v == bottomBar.buttonBack || v == bottomBar.buttonOk)
		{
			Bundle bundle = new Bundle();
			// Asks the picker for multiple selection of object type 13, returning shape ids.
			bundle.putInt("idObjType", 13);
			bundle.putBoolean("bSelMore", true);//多选
			bundle.putBoolean("bGetShapeId", true);//是否获取shape的id
			if (v == bottomBar.buttonBack) {
				UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 6, bundle);
			} else {
				UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 7, bundle);
			}
		}
		else if(v == bottomBar.buttonShareB)
		{
			if (!oFun.checkVipLevel(this,
					LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"),
							LangUtil.translate("图形组合")), 1
					)) return;
			int nCountA = outerItems.size();
			int nCountB = holeItems.size();
			// Either at least 2 outer shapes, or at least 1 outer and 1 hole shape, are needed.
			// For example, A=1, B=0 shows the first message; A=0, B=2 shows the second; A=1, B=1
			// passes.
			if (nCountA < 2) {
				if (nCountB <=0) {
					oFun.showMessage(this, LangUtil.translate("请至少选择2个外部图形或至少选择1个外部图形和1个镂空图形"));
					return;
				}
				if (nCountA <= 0) {
					oFun.showMessage(this, LangUtil.translate("请先添加外部图形"));
					return;
				}
			}
			// The message reports the 1-based hole position first, then the outer position.
			for (int j = 0; j < nCountB; j++) {
				for (int i = 0; i < nCountA; i++) {
					if (outerIds[i] == holeIds[j]) {
						oFun.showMessage(this, LangUtil.translate("外部图形不能与镂空图形相同") + LangUtil.format("[%s: %d <--> %d]",
								LangUtil.translate("序号"), j + 1, i + 1));
						return;
					}
				}
			}
			// Outer ids come first, then hole ids, and the two counts tell the native call where
			// to split them.
			int[] idAry = holeIds == null ? outerIds : oFun.toIntArray(oFun.concatArrays(
					oFun.toIntegerArray(outerIds), oFun.toIntegerArray(holeIds)));
			int bRet = JNIOCommon.DoObjMapShapeCompose(idAry,
					nCountA, nCountB, AppSettings.keepHoleShapes = keepHolesBox.isChecked());
			// A positive result redraws the map and empties both lists. A result of -1 reports the
			// point limit, and any other value is reported as a failure.
			if(bRet > 0)
			{
				JNIOmClient.RedrawAllMap();
				outerItems.clear();
				holeItems.clear();
				rebuildIds(true);
				rebuildIds(false);
				rebuildRows();
				oFun.showMessage(this, LangUtil.translate("操作成功"));
			}
			else
			{
				if(bRet == -1) oFun.showMessage(this,LangUtil.translate("点的数量超出限制"));
				else oFun.showMessage(this,LangUtil.translate("操作失败"));
			}
		}
		else if(v == bottomBar.buttonShareC) {//删除项目
			int nCountA = countChecked(true);
			int nCountB = countChecked(false);
			if (nCountB < 1 && nCountA < 1) {
				oFun.showMessage(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}

			if (nCountA >= 1) {
				int nCount = outerRows.size();
				// Walks backwards so that removing index i does not shift the indexes still to be
				// visited; rows and items share positions because rebuildRows builds them index
				// for index.
				for (int i = nCount - 1;i >= 0;i--) {
					TreeNode item = (TreeNode)outerRows.get(i);
					if (item.selected) {
						outerItems.remove(i);
					}
				}
				rebuildIds(true);
			}
			if (nCountB >= 1){
				int nCount = holeRows.size();
				for (int i = nCount - 1;i >= 0;i--) {
					TreeNode item = (TreeNode)holeRows.get(i);
					if (item.selected) {
						holeItems.remove(i);
					}
				}
				rebuildIds(false);
			}
			rebuildRows();
		}
	}

	/**
	 * Counts the rows whose selected flag is set. The loop bound comes from the item list, so it
	 * depends on rows and items having the same length.
	 */
	public int countChecked(boolean bA) {
		int c = 0;
		if (bA) {
			int n = outerItems.size();
			for (int i = n - 1;i >= 0;i--) {
				TreeNode item = (TreeNode)outerRows.get(i);
				if (item.selected) {
					c++;
				}
			}
		} else {
			int n = holeItems.size();
			for (int i = n - 1;i >= 0;i--) {
				TreeNode item = (TreeNode)holeRows.get(i);
				if (item.selected) {
					c++;
				}
			}
		}
		return c;
	}
	
	/**
	 * Row selection toggled in onItemClick lives only on the rows, so a rebuild resets each row's
	 * flag to its item's flag.
	 */
	public void rebuildRows() {
		TreeNode item;
		int n;
		outerRows.clear();
		holeRows.clear();
		n = outerItems.size();
		for (int i = 0;i < n;i++) {
			TreeNode itemS = (TreeNode)outerItems.get(i);
			// The shown number is 1-based, e.g. the item at index 0 is labelled 1.
			String ttl = LangUtil.translate("外部序号") + ": " + (i + 1) + "\n"
					+ LangUtil.translate("名称") + ": " + itemS.title;
			item = new TreeNode(ttl, itemViewType);
			item.index = 1;
			item.selected = itemS.selected;
			item.sortOrder = itemS.sortOrder;
			outerRows.add(item);
		}
		outerAdapter.notifyDataSetChanged();
		n = holeItems.size();
		for (int i = 0;i < n;i++) {
			TreeNode itemS = (TreeNode)holeItems.get(i);
			String ttl = LangUtil.translate("镂空序号") + ": " + (i + 1) + "\n"
					+ LangUtil.translate("名称") + ": " + itemS.title;
			item = new TreeNode(ttl, itemViewType);
			item.index = 1;
			item.selected = itemS.selected;
			item.sortOrder = itemS.sortOrder;
			holeRows.add(item);
		}
		holeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * An empty list leaves the id array null, which the compose step treats as having no holes.
	 */
	public void rebuildIds(boolean bA) {
		if (bA) {
			int n = outerItems.size();
			if (n <= 0) {
				outerIds = null;
			} else {
				outerIds = new int[n];
				for (int i = 0;i < n;i++) {
					outerIds[i] = ((TreeNode)outerItems.get(i)).sortOrder;
				}
			}
		} else {
			int n = holeItems.size();
			if (n <= 0) {
				holeIds = null;
			} else {
				holeIds = new int[n];
				for (int j = 0;j < n;j++) {
					holeIds[j] = ((TreeNode)holeItems.get(j)).sortOrder;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreeNode item;
		if(parent == outerList) {
			item = (TreeNode)outerRows.get(position);
			if (null != item) {
				LangUtil.discard(item.code);
				item.selected = !item.selected;
				outerAdapter.notifyDataSetChanged();
			}
		} else  {
			item = (TreeNode)holeRows.get(position);
			if (null != item) {
				LangUtil.discard(item.code);
				item.selected = !item.selected;
				holeAdapter.notifyDataSetChanged();
			}
		}
	}
	final int itemViewType = 11;

	TopBarViews headerBar;
	TrackSetViews bottomBar;
	ListView outerList;
	ListView holeList; // 镂空
	TextView outerLabel;
	TextView holeLabel;
	/**
	 * A null array means that side has no shapes chosen.
	 */
	int[] outerIds = null;
	int[] holeIds = null;
	/**
	 * Items carry the data (sortOrder holds the shape id); the row lists hold the display copies
	 * the adapters show.
	 */
	ArrayList outerItems = new ArrayList(); // TreeNode
	ArrayList holeItems = new ArrayList(); // TreeNode
	ArrayList outerRows = new ArrayList(); // TreeNode[]
	ArrayList holeRows = new ArrayList(); // TreeNode[]
	OptionListAdapter outerAdapter = null;
	OptionListAdapter holeAdapter = null;

	TextView noticeView;
	CheckBox keepHolesBox;

	void initTexts() {
		UiHelper.setTextIfChanged(headerBar.titleText, LangUtil.translate("图形组合"));
		UiHelper.setTextIfChanged(headerBar.rightButton, LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("选择外部图形"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("选择镂空图形"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB,
				LangUtil.translate("组合"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareC,
				LangUtil.translate("删除"));
		String ttl3 = LangUtil.translate("只读图形将会被忽略");
		String ttl4 = LangUtil.fillPlaceholders(
				LangUtil.translate("需要VIP用户才能支持'%1'功能"),
				LangUtil.translate("图形组合"));
		String ttl = LangUtil.format("%s:\n 1. %s\n 2. %s",
				LangUtil.translate("注意事项"), ttl3, ttl4);
		UiHelper.setTextIfChanged(noticeView, ttl);
		UiHelper.setTextIfChanged(outerLabel, LangUtil.translate("外部图形"));
		UiHelper.setTextIfChanged(holeLabel, LangUtil.translate("镂空图形"));
		UiHelper.setTextIfChanged(keepHolesBox, LangUtil.translate("保留镂空图形"));
		keepHolesBox.setChecked(AppSettings.keepHoleShapes);
	}
}
