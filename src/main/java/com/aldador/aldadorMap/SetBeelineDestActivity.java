/*
 * Settings screen for straight-line destinations. It lists actions and switches as TreeNode rows,
 * turns row taps into dialogs or child activities, and applies their results through JNIOMapSrv.
 * refreshItems rebuilds every row from native state and AppSettings, and it runs after each
 * change. showAddDialog stores the chosen mode in pendingMode before a picker opens, and
 * onActivityResult reads it back to decide whether the returned point replaces the destination or
 * is appended. After destinations change, the main map activity reached through ActivityHolder is
 * asked to recheck beeline navigation.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class SetBeelineDestActivity extends ImmersiveBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener
{
	TextView titleText;
	Button cancelButton;
	Button closeButton;
	ListView listView;
	
	/**
	 * Request codes given to child activities; onActivityResult matches the returned requestCode
	 * against them.
	 */
	final int REQ_GET_LATLNG = 102;
	final int REQ_MULTI_DEST_MANAGE = 103;
	final int REQ_SEL_MULTI_SIGN = 104;

	/**
	 * Set by showAddDialog to -1 for a single destination or -2 for adding one of several;
	 * onActivityResult reads it once the picker returns.
	 */
	public int pendingMode = 0;
	/**
	 * The same list object is handed to the adapter, so after changing it in place the code must
	 * call notifyDataSetChanged.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;

	/**
	 * Row codes stored in TreeNode.code. Label and spacer rows use -1, which matches none of
	 * these, so tapping them does nothing.
	 */
	final int ITEM_SET_SINGLE_DEST = 1;
	final int ITEM_ADD_MULTI_DEST = 2;
	final int ITEM_MULTI_DEST_MANAGE = 3;
	final int ITEM_TRACK_AS_DEST = 4;
	final int ITEM_ROUTE_AS_DEST = 5;
	final int ITEM_TICK_METER = 6;
	final int ITEM_3D_VIEW = 7;
	final int ITEM_DEL_FIRST_DEST = 11;
	final int ITEM_CLEAR_DEST = 12;
	final int ITEM_NAVI_MODE = 21;
	final int ITEM_MAP_NO_ROTATE = 22;
	final int ITEM_SHOW_COMPASS = 23;
	final int ITEM_SHOW_NAV_BUTTON = 24;

	/**
	 * The SlipButton carries the row code in status and the row itself in tag. Setting
	 * item.selected keeps the switch in the new position when the list redraws.
	 */
	@Override
	public void onSlipChanged(View v, boolean checkState) {
		SlipButton slipButton = (SlipButton) v;
		int code = slipButton.status;
		TreeNode item = (TreeNode) slipButton.tag;
		item.selected = checkState;
		if (code == ITEM_MAP_NO_ROTATE) {
			AppSettings.setMapNoRotate(checkState);
			ActivityHolder.mainActivity.updateCompass();
		} else if (code == ITEM_SHOW_COMPASS) {
			AppSettings.showCompass = checkState;
			// The compass view is shown or hidden right away only while navigation mode is on;
			// otherwise the new setting is just stored.
			if(JNIOMapSrv.IsBeelineNaviMode() && ActivityHolder.mainActivity!=null)
			{
				// In 3D full mode the compass stays hidden even when the setting is on.
				if(AppSettings.showCompass && !JNIOMapSrv.Is3DFullMode())
				{
					ActivityHolder.mainActivity.showCompassView(true);
					ActivityHolder.mainActivity.updateCompassLayoutParams();
				}
				else
				{
					ActivityHolder.mainActivity.hideCompassView();
					ActivityHolder.mainActivity.layoutMapButtons();
				}
			}
		} else if (code == ITEM_SHOW_NAV_BUTTON) {
			AppSettings.setShowDestLineNavButton(checkState);
		}
		adapter.notifyDataSetChanged();
	}
	
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);	
        // UiHelper handles the result first; only a negative return leaves it to the code below.
        if(UiHelper.handleActivityResult(this, requestCode, resultCode, data)<0)
        {
            if (resultCode == RESULT_OK)
            {
            	// The manage screen edits destinations itself, so this screen only needs to
            	// rebuild its rows.
            	if(requestCode == REQ_MULTI_DEST_MANAGE)
            	{
            		refreshItems();
                	return;
            	}
            	BaseBundle bundle = null;
            	bundle=UiHelper.getResultExtras(resultCode, data);
            	if(bundle == null)return;
            	// If no branch below sets them, these stay at 0,0.
            	double nDestLatL = 0.0f;
            	double nDestLonL = 0.0f;
            	byte[] pAliasW = null;
            	// For this request code the selection comes from the static
            	// MapObjSelActivity.selectedIds, and exactly one id is required.
            	if (requestCode == 21104) {
        			int []pIdVcMo = MapObjSelActivity.selectedIds;
        			int nObjType = bundle.getInt("idObjType"); 
        			if(pIdVcMo == null ||  pIdVcMo.length != 1)return;
        			int nIdVcMo = pIdVcMo[0];
        			// Types 8 and 11 are the ones launched from the track and route rows. The
        			// whole object becomes the destination list through SetBeelineObj, not a
        			// single point.
        			if(nObjType == 8 || nObjType == 11)
        			{
        				int nMoCnt = -1;
        				if(nObjType == 8)
        				{
        					nMoCnt = JNIOMapSrv.GetObjMapTrackPointCnt(nIdVcMo);
        				}
        				else
        				{
        					nMoCnt = JNIOMapSrv.GetObjMapDirUnitCnt(nIdVcMo);
        				}
				        // A negative point count is reported as an unknown error, and nothing is
				        // set.
				        if (nMoCnt < 0) {
				            oFun.showMessage(this, LangUtil.translate("未知错误"));
				            return;
				        }
				        // One handler serves both paths: the confirm dialog and the direct call
				        // with a null dialog.
				        DialogInterface.OnClickListener conf_click = (dialog, whichButton) -> {
				        	boolean r = JNIOMapSrv.SetBeelineObj(nIdVcMo, true,true);
				        	aldadorMapActivity mapact= ActivityHolder.mainActivity;
				            if(mapact!=null)mapact.checkBeelineNavi();
				        	refreshItems();
				        	String tmpStr = r?LangUtil.translate("操作成功"):LangUtil.translate("操作失败");
				        	oFun.showMessage(this, tmpStr);
				        };
				        // Example: if the object has 5 points more than MAX_BEELINE_DEST_CNT, the
				        // message says 5 points will be ignored and asks to continue.
				        if (nMoCnt > JNIODef.MAX_BEELINE_DEST_CNT) {
				            String confirmMsg = LangUtil.format("%s, %s, %s", 
				            		LangUtil.fillPlaceholders(LangUtil.translateWithLong("最多只能设置%1个目的地点", JNIODef.MAX_BEELINE_DEST_CNT),JNIODef.MAX_BEELINE_DEST_CNT),
				            		LangUtil.fillPlaceholders(LangUtil.translateWithLong("此次操作将忽略%1个点", nMoCnt - JNIODef.MAX_BEELINE_DEST_CNT), nMoCnt - JNIODef.MAX_BEELINE_DEST_CNT),
				            		LangUtil.translate("确定要继续吗？"));
				            oFun.showConfirmDialog(this, null,confirmMsg,conf_click);
				        } else {
				            conf_click.onClick(null, 0);
				        }
        				// Returning here skips the pendingMode step below, because SetBeelineObj
        				// has already applied the destinations.
        				return;
        			}
        			if(nObjType == 7)
        			{
        				VcMapSign pMapSign =  JNIOMapSrv.GetObjMapSign(nIdVcMo,true);
        				if(pMapSign == null)
        				{
        					return;
        				}
        				// A sign with an empty name leaves the alias null.
        				if(pMapSign.strName!=null && pMapSign.strName.length>0)
        				{
        					pAliasW = pMapSign.strName;
        				}
        				VcLatLng ll = new VcLatLng(pMapSign.mp.lat,pMapSign.mp.lng);
        				// When bRealLl is nonzero, the stored coordinates are converted with
        				// RealLlToGoogleL before use. The other branches convert in the same way.
        				if(pMapSign.bRealLl != 0)
        				{
        					JNIOCommon.RealLlToGoogleL(ll);
        				}
        				nDestLatL = ll.lat;
        				nDestLonL = ll.lng;
        			}
            	} else if(requestCode == REQ_GET_LATLNG) {
            		VcLatLng pLL = new VcLatLng();
            		pLL.lat = bundle.getDouble("lat");
            		pLL.lng = bundle.getDouble("lng");
					// When bOffset is false, the entered point is converted first; when true, it
					// is used as given.
					boolean bOffset = bundle.getBoolean("bOffset");
					if(!bOffset)
					{
						JNIOCommon.RealLlToGoogleL(pLL);
					}
					nDestLatL = pLL.lat;
					nDestLonL = pLL.lng;
				} else if (requestCode == REQ_SEL_MULTI_SIGN) {
					int[] pIdVcMo = MapObjSelActivity.resultIds;
					if (pIdVcMo == null || pIdVcMo.length == 0) return;
					// Each selected sign is added here, one by one. A missing sign stops the
					// loop; signs already added stay added and the list is still refreshed.
					for (int i : pIdVcMo) {
						VcMapSign pMapSign = JNIOMapSrv.GetObjMapSign(i, true);
						if (pMapSign == null) break;
						pAliasW = pMapSign.strName;
						if (pAliasW == null || pAliasW.length <= 0) {
							pAliasW = null;
						}
						VcLatLng ll = new VcLatLng(pMapSign.mp.lat, pMapSign.mp.lng);
						if (pMapSign.bRealLl != 0) {
							JNIOCommon.RealLlToGoogleL(ll);
						}
						nDestLatL = ll.lat;
						nDestLonL = ll.lng;
						JNIOMapSrv.AddMultiBeelineEnd(nDestLatL, nDestLonL, pAliasW);	
					}
				}
            	// -1 replaces the destination with the single point. -2 appends it, except after a
            	// multi-sign selection, where the loop above already added every sign and
            	// appending here would add the last one twice.
            	if(pendingMode==-1)
            	{
            		JNIOMapSrv.SetSingleBeelineEnd(nDestLatL, nDestLonL, pAliasW);
            	}
            	else if(pendingMode==-2 && requestCode!=REQ_SEL_MULTI_SIGN)
            	{
            		JNIOMapSrv.AddMultiBeelineEnd(nDestLatL, nDestLonL, pAliasW);	
            	}
            	aldadorMapActivity mapact= ActivityHolder.mainActivity;
            	if(mapact!=null)mapact.checkBeelineNavi();
            	refreshItems();
            }
        }
    	
    }
@Override
	public void onClick(View v) {
		// Cancel finishes without setting a result; Close finishes through UiHelper with an OK
		// result.
		if(v==cancelButton)
		{
			finish();
		}
		else if(v==closeButton)
		{
			UiHelper.finishWithOkExtras(this,null);		
		}
	
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
	// Only the default handling runs here; the rows are not rebuilt.
	super.onConfigurationChanged(newConfig);
}

// 活动首先被调用
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// The views must be found before setupTexts and the listeners use them.
	setContentView(ResourceIds3.setBeelineDestLayout);
	titleText = (TextView) findViewById(ViewIds.titleText);
	cancelButton = (Button) this.findViewById(ViewIds.leftButton);
	closeButton = (Button) this.findViewById(ViewIds.rightButton);
	listView = (ListView) findViewById(ViewIds.listView);
	setupTexts();
	
	UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
	
	cancelButton.setOnClickListener(this);
	closeButton.setOnClickListener(this);
	
	listView.setOnItemClickListener(this);
	// The adapter has to exist before refreshItems, because refreshItems ends by notifying it.
	adapter = new ItemListAdapter4(this, items);
	listView.setAdapter(adapter);
	refreshItems();
}
	
	//活动结束时调用函数
	@Override
	protected void onDestroy() {
		// The static selection arrays are cleared so that a later screen does not read ids left
		// over from this one.
		if(MapObjSelActivity.selectedIds!=null)MapObjSelActivity.selectedIds = null;
		if(MapObjSelActivity.resultIds!=null)MapObjSelActivity.resultIds = null;
		super.onDestroy();
	}

    @Override
    public void onItemClick(AdapterView adaptView, View view, int position, long id)
    {
		if(adaptView==listView)
		{
			TreeNode item = items.get(position);
			if(item==null)return;
			int code = item.code;
			if(code == ITEM_SET_SINGLE_DEST)
			{
				// The mode numbers here are the ones that showAddDialog and onActivityResult test
				// for.
				showAddDialog(-1);
			}
			else if(code == ITEM_ADD_MULTI_DEST)
			{
				showAddDialog(-2);
			}
			else if(code == ITEM_MULTI_DEST_MANAGE)//多目的地点管理
			{
				UiHelper.startActivityForResultWithExtras(this, MultiDestManageActivity.class, REQ_MULTI_DEST_MANAGE, null);
			}
			else if(code == ITEM_3D_VIEW)
			{
				UiHelper.startActivityForDefaultResult(this, SetBeeline3DViewActivity.class,null);
			}
			else if(code == ITEM_TRACK_AS_DEST || code == ITEM_ROUTE_AS_DEST)//将轨迹或路线设置为多目的地点
			{
				// Type 8 is passed for the track row and 11 for the route row; onActivityResult
				// checks these same values.
				int nWhatType = code == ITEM_TRACK_AS_DEST  ? 8 : 11;
				MapObjSelActivity.launchWithType(this, 0, nWhatType);
			}
			else if(code == ITEM_DEL_FIRST_DEST || code == ITEM_CLEAR_DEST)//删除第一个或清除所有目的地点
			{
				// With no destinations set, the user gets a message and no confirm dialog is
				// shown.
				if(JNIOMapSrv.IsBeeLineZero())
				{
					oFun.showMessage(this, LangUtil.translate("当前没有已设置的目的地"));
					return;
				}
				String str = LangUtil.translate(code == ITEM_DEL_FIRST_DEST?"您确定要删除第一个目的地吗？":"您确定要清除所有目的地吗？");
				DialogInterface.OnClickListener conf_click = (dialog, whichButton) -> {
					// RemoveBeelineEnd(0) removes the first destination; ClearBeelineEnd removes
					// them all. The returned flag picks the success or failure message.
					boolean r = code == ITEM_DEL_FIRST_DEST ? JNIOMapSrv.RemoveBeelineEnd(0):JNIOMapSrv.ClearBeelineEnd();
					refreshItems();
					String tmpStr = r?LangUtil.translate("操作成功"):LangUtil.translate("操作失败");
					oFun.showMessage(this, tmpStr);
			    };	
			    oFun.showConfirmDialog(this,null,str,conf_click);
			}
			else if(code == ITEM_NAVI_MODE)//目的地导航模式(开启时仅VIP用户)
			{
				// Turning the mode on needs at least one destination and passing the VIP check.
				// Turning it off has no checks.
				boolean bNaviMod = JNIOMapSrv.IsBeelineNaviMode();
				if(!bNaviMod)
				{
					if(JNIOMapSrv.IsBeeLineZero())
					{
						oFun.showMessage(this, LangUtil.translate("当前没有已设置的目的地"));
						return;
					}
					String str2 = LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), LangUtil.translate("目的地导航模式"));
					if(!oFun.checkVipPermission(this,str2))return;
				}
				JNIOMapSrv.SetBeelineNaviMode(!bNaviMod);
				ActivityHolder.mainActivity.checkBeelineNavi();
				if(AppSettings.showCompass)
				{
					ActivityHolder.mainActivity.updateCompass();
				}
				// After the mode is switched, the screen closes with an OK result.
				UiHelper.finishWithOkExtras(this, null);
			}
			else if(code == ITEM_TICK_METER)
			{
				editTickMeter(item);
			}
		}
    }

	void setupTexts() {
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("目的地直线导航"));
		UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
	}

	void showAddDialog(int mode)
	{
		String title="";
		if(mode==-1)
		{
			title = LangUtil.translate("设置单目的地");
		}
		else if(mode==-2)
		{
			// When JNIOMapSrv reports the maximum count, adding is refused before any picker
			// opens.
			if(JNIOMapSrv.IsBeeLineMax())
			{
				oFun.showMessage(this, LangUtil.translate("目的地个数已达最大数量"));
	            return;
			}
			title = LangUtil.translate("添加多目的地");
		}
		else
		{
			return;
		}
	    String []items = {
	    		LangUtil.translate("选择标签"),
	    		LangUtil.translate("输入经纬度"),
	    		LangUtil.translate("在地图上选择"),
	       	};
	    // This is stored before the dialog opens, so the result handler sees the mode for any
	    // picker launched from it.
	    pendingMode = mode; // 标记：单目的地还是添加多目的地
	    DialogUtils.showItemsDialog(this, title, items, (dialog, which) -> {
	    	if(which==0)
	    	{
	    		// A single destination uses the plain object picker. Adding several opens a
	    		// multi-select sign picker, whose ids arrive in MapObjSelActivity.resultIds under
	    		// REQ_SEL_MULTI_SIGN.
	    		if(pendingMode==-1)
	    		{
	    			MapObjSelActivity.launch(this, 0);
	    		}
	    		else
	    		{
	    			Bundle bundle = new Bundle();
					bundle.putInt("idObjType", 7);
					bundle.putBoolean("bSignOnGroup", true);
					bundle.putBoolean("bSelMore", true);
					bundle.putBoolean("bGetSignId", true);
					UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, REQ_SEL_MULTI_SIGN, bundle);
	    		}
	    	}
	    	else if(which==1)
			{
				UiHelper.startActivityForResultWithExtras(this, GetLatLngActivity.class, REQ_GET_LATLNG, null);
			}
			else if(which==2)
			{
				// Picking on the map closes this screen with result 20001 and stores the mode in
				// AppSettings. The tip shown on the main activity matches that mode: -1 sets a
				// single destination, -2 adds one.
				dialog.dismiss();
				aldadorMapActivity mapact= ActivityHolder.mainActivity;
				mapact.setPendingTarget(this.getClass(), null, null);
				UiHelper.finishWithResult(this, 20001, null);
                AppSettings.setBeelinePickMode(mode);
				int tipState = AppSettings.beelinePickMode;
				String tip = "";
				if (tipState == -1) {
					tip = LangUtil.translate("长按屏幕或点击标签对象设置单目的地");
				} else if (tipState == -2) {
					tip = LangUtil.translate("长按屏幕或点击标签对象添加目的地");
				}
				oFun.showMessage(ActivityHolder.mainActivity,tip);
			}
	    	
	    });

	}
	public void refreshItems()
	{
	  
		// Every row is rebuilt from scratch, so labels, the count and switch states always follow
		// the current native state and AppSettings.
		items.clear();

		// The first row is a label with code -1 that shows the current number of destinations.
		String meNum = LangUtil.format("%s: %d",LangUtil.translate("目的地个数"),JNIOMapSrv.GetBeeLinePointCnt());
		TreeNode it = new TreeNode(meNum,-1);
		items.add(it);
		it = new TreeNode(LangUtil.translate("设置单目的地"), ITEM_SET_SINGLE_DEST);
		it.index = 65536;
		items.add(it);
		it = new TreeNode(LangUtil.translate("添加多目的地"), ITEM_ADD_MULTI_DEST);
		it.index = 65536;
		items.add(it);
		it = new TreeNode(LangUtil.translate("多目的地管理"), ITEM_MULTI_DEST_MANAGE);
		it.index = 32768;
		items.add(it);
		it = new TreeNode(LangUtil.translate("将轨迹设置为多目的地"), ITEM_TRACK_AS_DEST);
		it.index = 32768;
		items.add(it);
		it = new TreeNode(LangUtil.translate("将路线设置为多目的地"), ITEM_ROUTE_AS_DEST);
		it.index = 32768;
		items.add(it);
		// This row subclasses TreeNode so that syncValue reads the native tick meter. A value at
		// or below MIN_BEELINE_TICK_METER is shown as default; any larger value, such as 25, is
		// shown as 25m.
		it = new TreeNode(LangUtil.translate("目的地导航误差"), ITEM_TICK_METER) {
			@Override
			public void syncValue() {
				int nValue = JNIOMapSrv.GetBeelineTickMeter();
				value = nValue<=JNIODef.MIN_BEELINE_TICK_METER?LangUtil.translate("默认"):LangUtil.format("%dm", nValue);
			}
		};
		it.index = 32768;
		it.syncValue();
		items.add(it);
		String minStr = LangUtil.format("%dm", JNIODef.MIN_BEELINE_TICK_METER);
		it = new TreeNode(LangUtil.fillPlaceholders(LangUtil.translate("0表示默认,目的地导航误差必须大于%1"),minStr), -1);
		items.add(it);
		it = new TreeNode("", -1);
		items.add(it);
		it = new TreeNode(LangUtil.translate("删除第一个目的地"), ITEM_DEL_FIRST_DEST);
		it.index = 65536;
		items.add(it);
		it = new TreeNode(LangUtil.translate("清除所有目的地"), ITEM_CLEAR_DEST);
		it.index = 65536;
		items.add(it);
		it = new TreeNode("", -1);
		items.add(it);
		// The switch rows carry slipListener so that onSlipChanged receives their changes;
		// selected starts from the stored setting.
		it = new TreeNode(LangUtil.translate("地图不旋转"), ITEM_MAP_NO_ROTATE);
		it.index = 2;
		it.slipListener = this;
		it.selected = AppSettings.mapNoRotate;
		items.add(it);
		it = new TreeNode(LangUtil.translate("显示罗盘"), ITEM_SHOW_COMPASS);
		it.index = 2;
		it.slipListener = this;
		it.selected = AppSettings.showCompass;
		items.add(it);
		it = new TreeNode(LangUtil.translate("主界面显示目的地直线导航按钮"), ITEM_SHOW_NAV_BUTTON);
		it.index = 2;
		it.slipListener = this;
		it.selected = AppSettings.showDestLineNavButton;
		items.add(it);
		it = new TreeNode(LangUtil.translate("3D视图设置"), ITEM_3D_VIEW);
		it.index = 32768;
		items.add(it);
		it = new TreeNode(LangUtil.translate("目的地导航模式"), ITEM_NAVI_MODE);
		it.index = 4096;
		// The navigation mode row reflects the native mode, but it is toggled through onItemClick,
		// not a slip listener.
		it.selected = JNIOMapSrv.IsBeelineNaviMode();
		items.add(it);
		adapter.notifyDataSetChanged();
		
	}
	
	void editTickMeter(TreeNode item)
	{
		final int nOkType = item.code;
		final String value = item.value;
		// Empty input is ignored. Other input goes as UTF-8 bytes to JNIOCommon.batoi, and the row
		// re-reads the stored value through syncValue.
		DialogUtils.showSimpleInputDialog(this, (value2)-> {
			if(value2.isEmpty()) {return;};
			
			int nTmp = JNIOCommon.batoi(DataUtils.utf8Bytes(value2));
	    	if(nOkType == ITEM_TICK_METER)
	    	{
				JNIOMapSrv.SetBeelineTickMeter(nTmp);	
	    	}
	    	item.syncValue();
	    	adapter.notifyDataSetChanged();
		},item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), nOkType == ITEM_TICK_METER ? LangUtil.format("%d", JNIOMapSrv.GetBeelineTickMeter()): value, null, null, 1);
	}
}
