/*
 * Shows a menu of data-management screens and opens the chosen one. onItemClick maps each row code
 * to a target screen. Most rows open their screen via startActivityForDefaultResult. The two
 * pattern rows and the photo-tagging row are started with their own request codes and return
 * early. Every result is forwarded to UiHelper.handleActivityResult, so this screen handles none
 * itself. The left title button just finishes, while the right one finishes with an OK result.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class DataManageActivity extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	TopBarViews titleBar;
	ListView listView;
    /**
     * Holds TreeNode rows; rows with empty text and code -1 act as separators and open nothing.
     */
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;
    
    /**
     * Row codes matched in onItemClick; the numbers have gaps and need only be unique, and
     * picGeneId doubles as a request code.
     */
    final int exportId = 21;
    final int syncId = 30;
	final int mapMgrId = 31;
	final int elevMgrId = 32;
	final int signAttachId = 33;
	final int picIconId = 34;
	final int relateProjId = 35;
	final int commentTempId = 36;
	final int relatePointId = 37 ;
	final int merCoordId = 38;
	final int cusMapId = 39;
	final int cadPatternId = 40;
	final int picPatternId = 41;
	final int compDataId = 45;
	final int objConvId = 50;
	final int cfgCleanId = 51;
	final int picGeneId = 61;
	void initTitleBar()
	{
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("数据管理"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("关闭"));
	}
	/**
	 * Rows appear in the order added, which differs from the numeric ids: the related-point row
	 * comes before the related-scheme row.
	 */
	public void loadItems()
	{
		items.clear();
		TreeNode node = new TreeNode(LangUtil.translate("导入导出对象"), exportId);
		node.index = adapter.itemNormal;
		items.add(node);
		items.add(new TreeNode("", -1));
		node = new TreeNode(LangUtil.translate("数据同步与分享"), syncId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("地图管理"), mapMgrId);
		node.index = adapter.itemNormal;
		items.add(node);		
		node = new TreeNode(LangUtil.translate("高程数据管理"), elevMgrId);
		node.index = adapter.itemNormal;
		items.add(node);		
		node = new TreeNode(LangUtil.translate("标签附件库管理"), signAttachId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("自定义图标管理"), picIconId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("关联点管理"), relatePointId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("关联点方案管理"), relateProjId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("备注模板管理"), commentTempId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("横轴墨卡托投影坐标管理"), merCoordId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("自定义地图"), cusMapId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("自定义图案管理(CAD)"), cadPatternId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("自定义图案管理(图片)"), picPatternId);
		node.index = adapter.itemNormal;
		items.add(node);
		items.add(new TreeNode("", -1));
		node = new TreeNode(LangUtil.translate("查看已下载的企业云端共享数据"), compDataId);
		node.index = adapter.itemNormal;
		items.add(node);
		items.add(new TreeNode("", -1));
		node = new TreeNode(LangUtil.translate("对象转换插件管理"), objConvId);
		node.index = adapter.itemNormal;
		items.add(node);
		node = new TreeNode(LangUtil.translate("配置数据库整理"), cfgCleanId);
		node.index = adapter.itemNormal;
		items.add(node);
		items.add(new TreeNode("", -1));
		// Tablets get no photo-tagging row, so the picGeneId branch in onItemClick never fires
		// there.
		if(!AppSettings.isPad)
		{
			node = new TreeNode(LangUtil.translate("根据图片位置生成标签"), picGeneId);
			node.index = adapter.itemNormal;
			items.add(node);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to the shared handler.
		UiHelper.handleActivityResult(this, requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton)
		{
			finish();
		}
		else if(v == titleBar.rightButton)
		{
			// Unlike the left button, this one sets an OK result with no extras.
			UiHelper.finishWithOkExtras(this, null);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.layoutTitleList);
		listView = (ListView) findViewById(ViewIds.listView);
		titleBar = new TopBarViews(this);
		initTitleBar();

		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this,true);	
		// The adapter must exist before loadItems, which reads adapter.itemNormal.
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		loadItems();
	}
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView)	
		{
			TreeNode item = (TreeNode) items.get(position);
			if(item == null){return ;}
			// Separator rows carry -1, match no branch, leave ClassObj null and return at the null
			// check below.
			int code = item.code;
			Class ClassObj = null;
			Bundle bundle = null;
			LangUtil.discard(code);
			if(code == exportId)
			{ ClassObj = KmlExportActivity.class; }
			else if(code == syncId)
			{ ClassObj = DataSynAndShar.class; }
			else if(code == mapMgrId)
			{ ClassObj = MapManagerActivity.class; }
			else if(code == elevMgrId)
			{ ClassObj = ElevManageActivity.class; }
			else if(code == signAttachId)
			{ ClassObj = SignAttachMgrActivity.class; }
			else if(code == picIconId)
			{ ClassObj = MapPicCustomMgrActivity.class; }
			else if(code == commentTempId)
			{ ClassObj = CommentTempMgrActivity.class; }
			else if(code == relateProjId)
			{ ClassObj = RelateProjMgrActivity.class; }
			else if(code == relatePointId)
			{ ClassObj = RelatePointMgrActivity.class; }
			else if(code == merCoordId)
			{ ClassObj = MerCoordMgrActivity.class; }
			else if(code == cusMapId)
			{ ClassObj = CusMapMgrActivity.class; }
			else if(code == compDataId)
			{ ClassObj = CompOsDataMgrActivity.class; }
			else if(code == cfgCleanId)
			{ ClassObj = CfgDbCleanActivity.class; }
			else if(code == objConvId)
			{ ClassObj = ObjConvPluginMgrActivity.class; }
			else if(code == picGeneId)
			{ UiHelper.startActivityForResultWithExtras(this, PicGeneMarkOptActivity.class, picGeneId, null);return ;}
			else if(code == cadPatternId)
			{
				// Both pattern rows open the same manager with request code 21112; only the
				// bCadPattern flag selects CAD or picture patterns.
				bundle = new Bundle();
				bundle.putBoolean("bCadPattern", true);
				// 21112: request code of the fill pattern manager
				UiHelper.startActivityForResultWithExtras(this, FillPatMgrActivity.class, 21112, bundle);
				return ;
			}
			else if(code == picPatternId)
			{
				bundle = new Bundle();
				bundle.putBoolean("bCadPattern", false);
				// 21112: request code of the fill pattern manager
				UiHelper.startActivityForResultWithExtras(this, FillPatMgrActivity.class, 21112, bundle);
				return ;
			}
			if(null == ClassObj){return;}
			// Every branch that builds a bundle returns early, so bundle is always null here.
			UiHelper.startActivityForDefaultResult(this, ClassObj, bundle);
		}
	}
}
