/*
 * Shows the favorites folder tree read from the native store at the config path passed in the
 * intent, and lets the user pick a folder, delete it, and save or discard the changes. onCreate
 * reads the extras, wires the buttons, and fetches the root item along with three status
 * out-values. rebuildTree turns the native item tree into TreeNodes under a hidden root and
 * flattens them into the nodes list that the adapter displays. refreshSelection marks the node
 * whose sortOrder equals selectedId. Item clicks change selectedId, and a delete rebuilds the tree
 * from rootItem.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapFavFixActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	TopBarViews titleBar;
	TitleBarHelper bottomBar;
	ListView listView;
	/**
	 * Flattened rows shared with the adapter; flattenChildren refills it, so every tree change
	 * must be followed by a flatten and notifyDataSetChanged to show up.
	 */
	ArrayList nodes= new ArrayList();
	TreeNode rootNode;
	CheckItemAdapter adapter= null;
	/**
	 * Holds the sortOrder (idObj) of the selected node; starting at 1 makes the first
	 * refreshSelection mark and reveal the node with idObj 1, which delete refuses, as it does 0.
	 */
	int selectedId = 1;
	VcObjItem rootItem;
	
	String cfgPath;
	String mapPath;
	
	/**
	 * Single-element arrays act as out-parameters for GetFavFixObjItem; rebuildTree reads them
	 * only when it returns null, to pick an error message.
	 */
	int resultCode[] = new int[ 1 ];
	int recordCount[] = new int[ 1 ];
	int extraCode[] = new int[ 1 ];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras there is no config path to open, so the activity finishes before any view
		// is inflated.
		if( !loadBundleData() ) {
			finish();
			return;
		}
		
		setContentView( LayoutIds.mapFavFix );
		listView = (ListView) findViewById( ViewIds.listView );
		titleBar = new TopBarViews(this);
		
		bottomBar = new TitleBarHelper(this);
		bottomBar.leftButton.setOnClickListener(this);
		bottomBar.centerButton.setOnClickListener(this);
		bottomBar.rightButton.setOnClickListener(this);
		
		titleBar.setClickListeners(this, false);
		// 返回按钮隐藏
		UiHelper.setVisibilityIfChanged(titleBar.leftButton, View.INVISIBLE);
		UiHelper.setVisibilityIfChanged(titleBar.rightButton, View.VISIBLE);
		
		UiHelper.setVisibilityIfChanged(bottomBar.centerButton, View.VISIBLE);
		UiHelper.setVisibilityIfChanged(bottomBar.leftButton, View.VISIBLE);
		UiHelper.setVisibilityIfChanged(bottomBar.rightButton, View.VISIBLE);

		listView = (ListView) this.findViewById( ViewIds.listView );
		initTextLabels();
		listView.setOnItemClickListener(this);	
		Bitmap bmPlus = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf( 24, 2 ), null );
		Bitmap bmMinus = DataUtils.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf( 22, 2 ), null );
		
		adapter = new CheckItemAdapter( this, nodes, bmPlus, bmMinus );
		listView.setAdapter(adapter);
		
		// Must run after the adapter exists, because rebuildTree ends with
		// adapter.notifyDataSetChanged.
		rootItem = JNIOMapLib.GetFavFixObjItem( DataUtils.utf8Bytes( cfgPath ), resultCode, recordCount, extraCode ); // 加载收藏夹信息
		rebuildTree(); // 重建列表
		// Passing true expands every ancestor of the initial selection so it is visible.
		refreshSelection( selectedId, true );	// 刷新钩选状态
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
		JNIOMapLib.FavFixCloseDB();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView) {
			TreeNode node = (TreeNode)nodes.get( position );
			if( null == node) return;
			// The toggle happens before the refresh, and the refresh passes false, so only
			// selection marks change and the user's expand/collapse is kept.
			selectedId = node.sortOrder;
			node.toggleExpanded();
			refreshSelection( selectedId, false );
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton){
			closeWithResult();
		} else if(v ==bottomBar.leftButton){
			if(0 == selectedId){
				oFun.showTip(this, LangUtil.translateWithArg("\u5965\u7ef4\u5bf9\u8c61", "\u8bf7\u9009\u62e9\u4f60\u8981\u5220\u9664\u7684\u6587\u4ef6\u5939"));
			}else if(1 == selectedId){
				oFun.showTip(this, LangUtil.translate("\u4e0d\u80fd\u5220\u9664\u6536\u85cf\u5939\u6839\u7ed3\u70b9"));
			}else{
				// Changes the native data, then rebuildTree walks rootItem again to rebuild the
				// rows.
				JNIOMapLib.DelFixObjItemById(selectedId);
				rebuildTree(); // 重建列表
			}
		} else if(v ==bottomBar.centerButton){
			// 保存
			JNIOMapLib.SaveFixObjItem();
			closeWithResult();
		} else if(v ==bottomBar.rightButton){
			// 退出
			closeWithResult();
		}
	}
	
	boolean loadBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		
		cfgPath = bundle.getString("strCfgPath");
		mapPath = bundle.getString("strMapPath");
		return true;
	}
	
	/**
	 * 设置界面文字（按当前语言）。
	 */
	void initTextLabels(){
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("\u6536\u85cf\u5939\u7ef4\u62a4"));
		UiHelper.setTextIfChanged(bottomBar.leftButton, LangUtil.translate("\u5220\u9664"));
		UiHelper.setTextIfChanged(bottomBar.centerButton, LangUtil.translate("\u5b58\u76d8\u5e76\u9000\u51fa"));
		UiHelper.setTextIfChanged(bottomBar.rightButton, LangUtil.translate("\u4e0d\u5b58\u76d8\u9000\u51fa"));
	}

	void closeWithResult() {
		Bundle b = new Bundle();
		b.putBoolean("bClose", true);
		UiHelper.finishOkWithExtras(this, b);
	}

	/**
	 * 递归填充收藏夹节点树。
	 */
	public boolean fillNodeTree( TreeNode node, VcObjItem item, boolean bExpand )
	{
		// Returns false when the item fails the type-30 check or has no group, and the caller then
		// detaches the node. Example: of three children, one with another iType is skipped, and
		// one that fails here is attached and then removed.
		if( !JNIOCommon.IsObjItemBufTypeOk( item.lpThis, 30 )  )
			return false;
		String szTmp =  DataUtils.bytesToString( JNIOMapSrv.GetObjItemObjName( item.lpThis, 0 ) );
		node.title = (item.idObj == 1) ? LangUtil.translate("\u6536\u85cf\u5939") : szTmp;
		node.sortOrder = item.idObj;
		// bExpand only ever sets expanded and never collapses a node.
		if (bExpand) node.expanded = true;
		
		VcObjGroup pGroup = (VcObjGroup)JNIOMapSrv.GetObjItemObjSign( item.lpThis, 0, 30 );
		if( null == pGroup ) return false;
		for (int i = 0; i < pGroup.nChild; ++i)
		{
			VcObjItem pChild = JNIOMapSrv.GetObjItemObjItem( pGroup.lpChild , i);
			if ( null == pChild ) continue;
			if (pChild.iType!= 30) continue;
			TreeNode child = new TreeNode("", 0);
			node.addChild(child);
			// The child is attached before recursing, so detachFromParent can remove it if filling
			// fails.
			if( !fillNodeTree(child, pChild, bExpand) )
			{
				child.detachFromParent();
			}
		}
		return true;
	}
	public void rebuildTree(){
		rootNode = new TreeNode();
		// The level -1 root is never shown; flattenChildren lists only its descendants, starting
		// with the node that holds rootItem.
		rootNode.level = -1;	
		TreeNode node = new TreeNode("", 0);
		rootNode.addChild(node);
		
		if(null == rootItem){
			String str = null;
			// A positive resultCode is split by recordCount and extraCode; the lock error has its
			// own text; any other code is put into the unknown-error template.
			if (resultCode[ 0 ] > 0)
			{
				if( recordCount[ 0 ] > 0 )
				{
					if( extraCode[ 0 ] >= 0 )
						str = LangUtil.translate("\u672a\u8bfb\u53d6\u5230\u4efb\u4f55\u6570\u636e");
					else
						str = LangUtil.translate("\u8bfb\u53d6\u6570\u636e\u5e93\u5f02\u5e38");
				}
				else
				{
					str = LangUtil.fillPlaceholders(LangUtil.translate("\u8bfb\u53d6\u6570\u636e\u5e93\u5f02\u5e38"), recordCount[ 0 ]);
				}
			}
			else if (resultCode[ 0 ] == JNIODef.ERR_OPEN_BDB_LOCK)
			{
				str = LangUtil.translate("\u6570\u636e\u5e93\u88ab\u9501\u5b9a\uff0c\u53ef\u80fd\u662f\u4e4b\u524d\u8fd0\u884c\u7684\u7a0b\u5e8f\u8fd8\u6ca1\u6709\u5b8c\u5168\u9000\u51fa\uff0c\u8bf7\u624b\u52a8\u5173\u95ed\u5176\u4ed6\u7a0b\u5e8f\u6216\u8005\u7a0d\u540e\u5c1d\u8bd5");
			}
			else
			{
				String fmt = LangUtil.translate("\u672a\u77e5\u9519\u8bef[%1]");
				str = LangUtil.fillPlaceholders(fmt, resultCode[ 0 ]);
			}
			if (str != null)
				oFun.showTitledTip(this, null, str);
			return ;
		}
			
		fillNodeTree( node, rootItem,false);
		// Forces the top level open so the first row's children are listed even though
		// fillNodeTree was called with false.
		node.setExpanded(true);
		TreeNode.flattenChildren(nodes, rootNode);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 依据选中项刷新钩选；[expand] 控制展开匹配项。
	 */
	void refreshSelection(int selectedId, boolean expand){
		markSelected( rootNode.children, selectedId, expand );
		TreeNode.flattenChildren(nodes, rootNode);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 递归标记选中节点并可选展开祖先。
	 */
	boolean markSelected( ArrayList children, int selectedId, boolean expand )
	{
		// Visits every node, collapsed or not, and resets selected on each one, so an earlier
		// selection is cleared. Returns true if any node in the subtree matches, and when expand
		// is set it opens only the ancestors of a match, never the match itself.
		if( null == children) return false;
		TreeNode node = null;
		boolean found = false;
		for (int i = 0;i<children.size();++i){				
			node = (TreeNode)children.get( i );
			node.selected = node.sortOrder == selectedId;
			found |= node.selected;
			if( !node.hasChildren()) continue;
			boolean bChildFound = markSelected( node.children, selectedId, expand );
			if( expand && bChildFound )
				node.setExpanded(true);
			found |= bChildFound;
		}
		return found;
	}

	/**
	 * 处理布局配置变更。
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

}
