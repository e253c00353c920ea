/*
 * Shows a list of data-conversion tools and opens the screen for the one the user taps. Object
 * decomposition is the exception: it checks VIP access, asks for track or shape mode, and opens an
 * object picker. When the picker returns, onActivityResult passes the first picked id and the
 * stored mode to a native decompose call and reports the outcome in a dialog. decomposeMode and
 * the static MapObjSelActivity.selectedIds carry state between the picker launch and its result.
 * onCreate must create the adapter before loadMenuItems runs, because that method notifies the
 * adapter.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

// 功能菜单
public class DataTransferActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Result code for the object picker; the dialog listener launches with this value and
	 * onActivityResult matches it as case 1001.
	 */
	final int requestCode = 1001;
	
	TopBarViews views;
	ListView listView;		//功能菜单列表	
	/**
	 * The adapter is built on this same list, so loadMenuItems changes it in place and then
	 * notifies the adapter.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;

	/**
	 * Index chosen in the decompose dialog (0 or 1, matching the order of choices). It is set
	 * before the picker opens and read when the result comes back.
	 */
	int decomposeMode = 0;
	String choices[] = {
			LangUtil.translate("轨迹分解"),
			LangUtil.translate("图形分解")
	};

	/**
	 * Each menu entry stores one of these codes in TreeNode.code, and onItemClick dispatches on
	 * that code rather than on list position.
	 */
	final int coordBatConvType = 1;// 坐标批量转换
	final int trackAndShapeType = 2;// 根据标签生成轨迹与图形
	final int markAltGetType = 3;// 获取标签海拔
	final int mapMarkGenObjType = 4;// 地图标签生成对象
	final int picGeneMarkType = 5;// 根据图片位置生成标签
	final int convShapeGenMarkType = 6;// 图形生成标签
	final int convTrackComposeType = 7;// 轨迹组合
	final int convShapeComposeType = 8;// 图形组合(测试)
	final int shapeTopologyType = 9;// 图形组合
	final int objDecomposeType = 10;// 对象分解
	final int signAttaMergeType = 11;//标签附件合并 
	final int commentKvType = 12;//对象备注格式转换 
	final int groupMergeType = 13;//奥维对象文件夹合并 
	
	void initTitleBar()
	{
		UiHelper.setTextIfChanged(views.titleText, LangUtil.translate("数据转换"));
		UiHelper.setTextIfChanged(views.rightButton, LangUtil.translate("关闭"));
	}

	//加载菜单项列表
	public void loadMenuItems()
	{
		// Clearing first keeps repeated loads from duplicating entries.
		items.clear();
		TreeNode node;
		
		node = new TreeNode(LangUtil.translate("坐标批量转换"), coordBatConvType);
		node.index = 32768;
		items.add(node);		
		
		node = new TreeNode(LangUtil.translate("对象备注格式转换"), commentKvType);
		node.index = 32768;
		items.add(node);	
		
		// Code -1 matches no branch in onItemClick, so tapping this blank row opens nothing.
		items.add(new TreeNode("", -1));
		
		node = new TreeNode(LangUtil.translate("获取标签海拔"), markAltGetType);
		node.index = 32768;
		items.add(node);		
		
		node = new TreeNode(LangUtil.translate("标签生成轨迹与图形"), trackAndShapeType);
		node.index = 32768;
		items.add(node);
				
		node = new TreeNode(LangUtil.translate("标签生成对象"), mapMarkGenObjType);
		node.index = 32768;
		items.add(node);	
		
		node = new TreeNode(LangUtil.translate("标签附件合并"), signAttaMergeType);
		node.index = 32768;
		items.add(node);	
		
		// Skipping this entry shifts later positions, which is harmless because clicks are
		// resolved by code.
		if(!AppSettings.limitedMode)
		{
			node = new TreeNode(LangUtil.translate("根据图片位置生成标签"), picGeneMarkType);
			node.index = 32768;
			items.add(node);
		}
		
		node = new TreeNode(LangUtil.translate("图形生成标签"), convShapeGenMarkType);
		node.index = 32768;
		items.add(node);
		
		node = new TreeNode(LangUtil.translateWithArg("奥维对象","文件夹合并"), groupMergeType);
		node.index = 32768;
		items.add(node);
			
		items.add(new TreeNode("", -1));
		
		node = new TreeNode(LangUtil.translate("轨迹组合"), convTrackComposeType);
		node.index = 32768;
		items.add(node);		
		
		node = new TreeNode(LangUtil.translate("图形组合"), shapeTopologyType);
		node.index = 32768;
		items.add(node);	
		
		if(oFun.isTestMode())
		{
			node = new TreeNode(LangUtil.translate("图形组合(测试)"), convShapeComposeType);
			node.index = 32768;
			items.add(node);	
		}
		
		node = new TreeNode(LangUtil.translate("对象分解"), objDecomposeType);
		node.index = 32768;
		items.add(node);		

		adapter.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode,Intent resultExtras)
	{
		// A non-negative return means UiHelper has already consumed this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, resultExtras) >= 0)
			return;
		
		final Bundle bdResult=UiHelper.getResultExtras(resultCode, resultExtras);
		if (bdResult == null)
			return;
		switch(requestCode)
		{
		case 1001:
			// Only the first selected id is decomposed; an empty selection or an id of 0 shows no
			// dialog.
			if (MapObjSelActivity.selectedIds == null || MapObjSelActivity.selectedIds.length < 1)
				break;
			int objId;
			int rv;
			objId = MapObjSelActivity.selectedIds[0];
			if (objId == 0)
				break;
			// One-element arrays act as out-parameters that the native call fills; pbyErr receives
			// error text of up to 2048 bytes.
			boolean[] pbLocked = new boolean[1];
			boolean[] pbNoSupport = new boolean[1];
			byte[] pbyErr = new byte[2048];			
			rv = JNIOCommon.DoDecomposeObj(objId, decomposeMode, pbLocked, pbNoSupport, pbyErr);
			// Checks run in priority order: locked, then unsupported, then rv>0 for success, then
			// rv==-1, then any error text. If none applies, the generic failure message stays.
			String info = LangUtil.translate("操作失败");
			if (pbLocked[0])
			{
				info = LangUtil.translate("对象是锁定的");
			}
			else if (pbNoSupport[0])
			{
				info = LangUtil.translate("此对象受数据供应方要求，不支持该操作");
			}
			else if (rv > 0)
			{
				info = LangUtil.translate("操作成功");
			}
			else if (rv == -1)
			{
				info = LangUtil.translate("对象无分段标志");
			}
			else if (pbyErr[0] != 0)
			{
				info = DataUtils.bytesToString(pbyErr);
			}
			oFun.showInfoDialog(this, null, info);			
			break;
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView arg0, View view, int position, long id)
	{
		// Handles only clicks from the menu list.
		if (arg0==this.listView)
		{	
			TreeNode node=this.items.get(position);
			if(node != null)
			{
				int type = node.code;
				LangUtil.recordFuncUse(type);
				Bundle bd;
				Class<?> cls = null;
				if(type == shapeTopologyType)
				{
					cls = ShapeTopologyActiviity.class;
				}
				else if(type == coordBatConvType)
				{
					cls = CoordBatConvActivity.class;
				}
				else if(type == markAltGetType)
				{
					cls = MarkAltGetActivity.class;
				}
				else if(type == trackAndShapeType)
				{
					cls = MarkGenTrackAndShapeActivity.class;
				}
				else if(type == mapMarkGenObjType)
				{
					cls = MapMarkGenObjActivity.class;
				}
				else if(type == signAttaMergeType)
				{
					cls = SignAttaMergeActivity.class;
				}
				else if(type == convShapeGenMarkType)
				{
					cls = ConvShapeGenMarkActivity.class;
				}
				else if(type == groupMergeType)
				{
					cls = GroupMergeActivity.class;
				}
				else if(type == convTrackComposeType)
				{
					cls = ConvTrackComposeActivity.class;
				}
				else if(type == convShapeComposeType)
				{
					cls = ConvShapeComposeActivity.class;//图形组合
				}
				else if(type == picGeneMarkType)
				{
					bd=null;
					// Opens with its own request code 5 and no extras, then returns early so the
					// generic launch below is skipped.
					UiHelper.startActivityForResultWithExtras(this, PicGeneMarkOptActivity.class, 5, bd);
					return;
				}
				else if(type == objDecomposeType)
				{
					// Returns with nothing launched if VIP access is refused.
					if (!oFun.checkVipAccess(this, 
							LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("对象分解")), 1))
					{
						return ;
					}
					
					DialogInterface.OnClickListener listen = (dlg, which) ->
					{
						Bundle bundle = new Bundle();
						// The mode is stored before the picker starts, so onActivityResult
						// decomposes with the mode the user picked.
						decomposeMode = which;
						switch (which)
						{
						// Each choice sends a different idObjType to the picker: choice 0 sends 8
						// and choice 1 sends 13.
						case 0:
							bundle.putInt("idObjType", 8);
							break;
						case 1:
							bundle.putInt("idObjType", 13);
							break;
						default:
							break;
						}
						bundle.putInt("iCompFav", 2);
						// Inside this method, requestCode refers to the field value 1001.
						UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, requestCode, bundle);
						dlg.dismiss();
					};
					oFun.showSingleChoiceDialog(this, choices, LangUtil.translate("对象分解"), Gravity.CENTER, -1,listen,null);
					return ;
				}
				else if(type == commentKvType)
				{
					cls = CommentKvToTempActivity.class;
				}
				
				// cls is still null for blank rows and for codes that no branch handles.
				if(cls != null)
				{
					bd = null;
					UiHelper.startActivityForDefaultResult(this, cls, bd);					
				}
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig)// 横竖屏发生改变时
	{
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.listWithTitleBar);	
		
		listView = (ListView) findViewById(ViewIds.listViewMenu);
		
		views=new TopBarViews(this);	//标题栏按钮
		initTitleBar();
		
		listView.setOnItemClickListener(this);
		
		views.setClickListeners(this, true);			
		
		adapter=new ItemListAdapter4(this,this.items);
		listView.setAdapter(adapter);

		loadMenuItems();
	}

	protected void onDestroy()
	{	
		// Clears the shared static selection when this screen is destroyed.
		if(MapObjSelActivity.selectedIds!=null)
			MapObjSelActivity.selectedIds=null;	
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// The left button closes without a result; the right button finishes with an OK result and
		// no extras.
		if (v == views.leftButton)
		{
			finish();
		}
		else if (v == this.views.rightButton)
		{
			UiHelper.finishWithOkExtras(this, null);
		}
	}

}
