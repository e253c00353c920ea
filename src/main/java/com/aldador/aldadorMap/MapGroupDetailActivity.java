/*
 * Shows a summary of one map-object folder as a list of text rows, each made of four "label:
 * value" lines. onCreate reads the folder id from the launch extras, builds the views, attaches an
 * adapter to the shared items list and fills it through refreshList, which clears the list, asks
 * the native map service for the folder's counts, and then notifies the adapter. Tapping a row
 * whose sortOrder is nonzero opens MapGroupObjDetailActivity with the folder id and that
 * sortOrder. The extras must load before any view is set up, and the adapter must exist before
 * refreshList runs.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

// 奥维对象文件夹详情页面
public class MapGroupDetailActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	TextView titleText;
	
	Button closeButton;
	Button okButton;
	ListView listView;
	int groupId;	// 文件夹id
	/**
	 * Only decides which fallback folder id loadBundleData uses when the extras carry no id.
	 */
	boolean isCompany = false;
	
	/**
	 * The adapter holds this same list, so rows are changed in place and the adapter is then
	 * notified.
	 */
	ArrayList items = new ArrayList();;
	/**
	 * Stays null until onCreate, so refreshList must not run before it.
	 */
	ToggleListAdapter adapter = null;
	
	final int defaultItemType = 11;	// 详情列表默认样式
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Missing extras end the activity here, before any layout is set or view is looked up.
		if( !loadBundleData() ) {
			finish();
			return;
		}
		
		// 奥维对象-文件夹详情界面（包含关闭按钮）
		setContentView( LayoutIds.mapGroupDetail );
		titleText = (TextView) findViewById( ViewIds.titleText );
		closeButton = (Button) findViewById( ViewIds.closeButton );
		okButton = (Button) findViewById( ViewIds.okButton );
		listView = (ListView)findViewById(ViewIds.listView);
		initTextLabels();
		closeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		listView.setOnItemClickListener( this );
		adapter = new ToggleListAdapter( this, items );
		listView.setAdapter( adapter );
		// Fills the list for the first time.
		refreshList();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView) {
			// The tap position is used directly as an index into items.
			TreeNode item = (TreeNode)items.get( position );
			if( null == item) return;
			LangUtil.safeString(item.code);
			// sortOrder carries the object type passed on; in the loaded branch it is set to 7, 8
			// or 13 only when iLoadMarkCnt, iLoadTrackCnt or iLoadShapeCnt is positive, and to 28
			// on the attachment row, and rows whose sortOrder is 0 do nothing.
			int iObjType = item.sortOrder;
			if( 0 == iObjType )
				return;
			
			Bundle bundle = new Bundle();
			// Reuses the "idObj" key that loadBundleData reads, so the next screen gets the same
			// folder.
			bundle.putInt("idObj", groupId);
			bundle.putInt("iObjType", iObjType);
			UiHelper.startActivityForDefaultResult( this, MapGroupObjDetailActivity.class, bundle );
		}
	}
	
	@Override
	public void onClick(View view) {
		// Both buttons simply close the screen; nothing is returned.
		if(view == closeButton || view == okButton){
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 读取启动参数。
	 */
	boolean loadBundleData()
	{
		Bundle bundle = getIntent().getExtras();
		if( null == bundle )
		{
			AppLog.logDetail( this, "InitBundleData bundle == null" );
			return false;
		}
		
		// Bundle.getInt and getBoolean return 0 and false for absent keys, so a missing id falls
		// through to the fallback below.
		groupId = bundle.getInt( "idObj" );
		isCompany = bundle.getBoolean( "bCompany" );
		
		// For example, with no idObj and bCompany true, groupId becomes 209; with bCompany false
		// or absent, it becomes 1.
		if( 0 == groupId )
			groupId = isCompany ? 209 : 1;
		
		return true;
	}
	
	/**
	 * 设置界面文字（按当前语言）。
	 */
	void initTextLabels()
	{
		UiHelper.setTextIfChanged(titleText, LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u6587\u4ef6\u5939\u8be6\u60c5"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("\u786e\u5b9a"));
	}
	
	/**
	 * 刷新数据重新计算后的显示。
	 */
	public void refreshList()
	{
		// Clearing first keeps a repeated refresh from appending a second set of rows.
		items.clear();
		loadGroupDetail();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据 idObj 计算文件夹加载/子项统计并填充列表。
	 */
	void loadGroupDetail()
	{
		// Counts are refreshed before the lock is taken and before the folder is read.
		JNIOMapSrv.RefreshTreeObjItemCntExt( true, null, null );
		
		// Both native reads happen between LockObj and UnLockObj, with no return in between.
		JNIOMapSrv.LockObj( true );
		
		VcObjItem pItem = new VcObjItem();
		VcObjGroup pGroup = JNIOMapSrv.GetObjMapGroup(groupId, false, pItem);
		VcObjGroupDetail pDetail = null;
		int iLoadSaved = 0;
		// A one-element array serves as an out-parameter for the folder's attachment count.
		int[] pAttachCount = new int[ 1 ];
		if( null != pGroup )
		{
			pDetail = JNIOMapSrvFunc.GetObjGroupChildDetail( pGroup.lpThis, false, pAttachCount );
			iLoadSaved = pGroup.bLoadOk;
		}
			
		JNIOMapSrv.UnLockObj( true );
		
		// A failed folder lookup leaves pDetail null, so only a tip is shown and the list stays
		// empty.
		if( null == pDetail )
		{
			oFun.showTip( this, LangUtil.translate("\u672a\u77e5\u9519\u8bef") );
			return;
		}
		
		// 每个条目的格式如下：
		// 类型: 所有对象
		// 状态: 已加载 + 未加载
		// 数量: 11
		// 详情: 无
		String szLabelType = LangUtil.translate("\u7c7b\u578b");
		String szLabelStatus = LangUtil.translate("\u72b6\u6001");
		String szLabelCount = LangUtil.translate("\u6570\u91cf");
		String szLabelDetail = LangUtil.translate("\u8be6\u60c5");
		String szValueLoaded = LangUtil.translate("\u5df2\u52a0\u8f7d");
		String szValueOverall = LangUtil.translate("\u6240\u6709\u5bf9\u8c61");
		String szValueHidden = LangUtil.translateWithArg("\u540d\u8bcd[\u9690\u85cf\u7684\u5bf9\u8c61]", "\u9690\u85cf\u5bf9\u8c61");
		String szValueFolder = LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61","\u6587\u4ef6\u5939");
		String szValueNone = LangUtil.translate("\u65e0");
		String szValueDetail = LangUtil.translate("\u70b9\u51fb\u67e5\u770b\u8be6\u60c5");
		String szFormatSize = "%s: %s";
		// Joins the four "label: value" lines of a row with newlines.
		String szFormat2 = "%s\n%s\n%s\n%s";
		
		String szTitle;
		TreeNode node;
		
		// A nonzero bLoadOk selects the detailed rows; otherwise a single row shows the unloaded
		// object count.
		if( 0 != iLoadSaved )
		{
			szTitle = LangUtil.format("%s: %s", 
				LangUtil.format("%s[%s]", LangUtil.translate("\u5360\u7528\u5185\u5b58\u7a7a\u95f4"), szValueLoaded ), 
				JNIOCommon.hfmtbytes( pDetail.iLoadMemSize ) );
			// The memory-size summary row uses type -1 instead of defaultItemType.
			node = new TreeNode(szTitle, -1);
			items.add(node);
			
			String szAll = String.valueOf( pDetail.iTotalObjCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, szValueOverall)
				, LangUtil.format(szFormatSize, szLabelStatus, LangUtil.format("%s + %s", szValueLoaded, LangUtil.translate("\u672a\u52a0\u8f7d")))
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, szValueNone) );
			
			node = new TreeNode(szTitle, defaultItemType);
			items.add(node);

			szAll = String.valueOf( pDetail.iLoadHideCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, szValueHidden)
				, LangUtil.format(szFormatSize, szLabelStatus, LangUtil.format("%s + %s", szValueLoaded, LangUtil.translate("\u672a\u52a0\u8f7d")))
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, szValueNone) );
			
			node = new TreeNode(szTitle, defaultItemType);
			items.add(node);

			szAll = String.valueOf( pDetail.iLoadGroupCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, szValueFolder)
				, LangUtil.format(szFormatSize, szLabelStatus, szValueLoaded)
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, szValueNone) );
			
			node = new TreeNode(szTitle, defaultItemType);
			items.add(node);

			szAll = LangUtil.format("%d", pDetail.iUnLoadGroupCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, szValueFolder)
				, LangUtil.format(szFormatSize, szLabelStatus, LangUtil.translate("\u672a\u52a0\u8f7d"))
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, szValueNone) );
			
			node = new TreeNode(szTitle, defaultItemType);
			items.add(node);
			
			szAll = LangUtil.format("%d", pDetail.iLoadMarkCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, LangUtil.translate("\u6807\u7b7e"))
				, LangUtil.format(szFormatSize, szLabelStatus, LangUtil.translate("\u5df2\u52a0\u8f7d"))
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, 0 < pDetail.iLoadMarkCnt ? szValueDetail : szValueNone ) );
			
			// The title starts empty and is set after the click fields; with iLoadMarkCnt 3, index
			// becomes 112, sortOrder becomes 7, the detail line reads szValueDetail, and a tap
			// passes iObjType 7.
			node = new TreeNode("", defaultItemType);
			if( 0 < pDetail.iLoadMarkCnt ) {
				node.index = 112;
				node.sortOrder = 7;
			}
			node.title = szTitle;
			items.add(node);
			
			szAll = LangUtil.format("%d", pDetail.iLoadTrackCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, LangUtil.translate("\u8f68\u8ff9"))
				, LangUtil.format(szFormatSize, szLabelStatus, LangUtil.translate("\u5df2\u52a0\u8f7d"))
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, 0 < pDetail.iLoadTrackCnt ? szValueDetail : szValueNone ) );
			
			// Same pattern as the row above, keyed on iLoadTrackCnt with sortOrder 8.
			node = new TreeNode("", defaultItemType);
			if( 0 < pDetail.iLoadTrackCnt ) {
				node.index = 112;
				node.sortOrder = 8;
			}
			node.title = szTitle;
			items.add(node);
			
			szAll = LangUtil.format("%d", pDetail.iLoadShapeCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, LangUtil.translate("\u56fe\u5f62"))
				, LangUtil.format(szFormatSize, szLabelStatus, LangUtil.translate("\u5df2\u52a0\u8f7d"))
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, 0 < pDetail.iLoadShapeCnt ? szValueDetail : szValueNone ) );
			
			// Same pattern, keyed on iLoadShapeCnt with sortOrder 13.
			node = new TreeNode("", defaultItemType);
			if( 0 < pDetail.iLoadShapeCnt ) {
				node.index = 112;
				node.sortOrder = 13;
			}
			node.title = szTitle;
			items.add(node);
			
			szAll = LangUtil.format("%d", pDetail.iLoadDirCnt );
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, LangUtil.translate("\u8def\u7ebf"))
				, LangUtil.format(szFormatSize, szLabelStatus, szValueLoaded)
				, LangUtil.format(szFormatSize, szLabelCount, szAll)
				, LangUtil.format(szFormatSize, szLabelDetail, szValueNone) );
			
			// This row never gets click fields set.
			node = new TreeNode(szTitle, defaultItemType);
			items.add(node);
			
			// The attachment row appears only when the native call reported a positive count, and
			// it always gets sortOrder 28.
			if( 0 < pAttachCount[ 0 ] )
			{
				node = new TreeNode(szTitle, defaultItemType);
				// 标签附件统计
				szAll = LangUtil.format("%d", pAttachCount[ 0 ] );
				szTitle = LangUtil.format( szFormat2, 
					LangUtil.format(szFormatSize, szLabelType, LangUtil.translate("\u6807\u7b7e\u9644\u4ef6"))
					, LangUtil.format(szFormatSize, szLabelStatus, "")
					, LangUtil.format(szFormatSize, szLabelCount, szAll)
					, LangUtil.format(szFormatSize, szLabelDetail, szValueDetail ) );
				
				node.index = 112;
				node.sortOrder = 28;
				node.title = szTitle;
				items.add(node);
			}
		}
		else
		{
			// Unloaded folder: one row whose count comes from iUnloadObjCnt and whose click fields
			// are never set.
			node = new TreeNode("", defaultItemType);
			int iUnLoadObjCnt = pDetail.iUnloadObjCnt;
			szTitle = LangUtil.format( szFormat2, 
				LangUtil.format(szFormatSize, szLabelType, szValueOverall)
				, LangUtil.format(szFormatSize, szLabelStatus, LangUtil.translate("\u672a\u52a0\u8f7d"))
				, LangUtil.format(szFormatSize, szLabelCount, LangUtil.format("%d", iUnLoadObjCnt) )
				, LangUtil.format(szFormatSize, szLabelDetail, szValueNone) );
			node.title = szTitle;
			items.add(node);
		}
	}
}
