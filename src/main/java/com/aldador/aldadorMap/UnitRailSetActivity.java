/*
 * Edits one electronic fence record, which arrives in the intent extras as an index plus a
 * serialized VcUserDevRailDetail, and returns the edited record with the same index. The edited
 * state lives in name, enterAlarm, leaveAlarm and detail.udr. After every change, refreshRows
 * rebuilds the list from those fields, so the rows only display them. Text rows open an input
 * dialog and switch rows flip the two alarm flags. The two button rows open a map-object picker,
 * whose result copies a sign's point, or a track circle's centre and radius, into the record. The
 * confirm button checks the radius, packs the flags into bFlag and finishes with the result.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

//电子围栏设置

public class UnitRailSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ItemActionListener, SlipButton.OnSlipChangedListener
{
    TopBarViews titleBar;
    ListView listView;
    int index;
    VcUserDevRailDetail detail;

	/**
	 * Holds the TreeNode rows; a row's index here is its list position, which onItemClick and
	 * onActivityResult (through iData) use to find it again.
	 */
	ArrayList rows = new ArrayList();
	ItemListAdapter4 adapter=null; 

    String name;
	boolean enterAlarm;
	boolean leaveAlarm;
	
	/**
	 * Request code for SingleCheckActivity results; onItemClick also matches it against item
	 * codes, so it must not clash with the row codes below.
	 */
	final int reqSingleCheck=11;
	
	/**
	 * Row codes dispatched in onItemAction, onSlipChanged, onItemClick and editItem; each must be
	 * distinct.
	 */
	final int idName=21;
	final int idLng=22;
	final int idLat=23;
	final int idRadius=24;
	final int idEnterAlarm=25;
	final int idLeaveAlarm=26;
	final int idTag=27;
	final int idTrackCircle=28;

	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View convertView, TreeNode item, Object object) {
		int id=item.code;
		Bundle b=new Bundle();
		//选择地图对象, 请求码 21104
		if(id==idTag){
			b.putInt("idObjType", 7);
			UiHelper.startActivityForResultWithExtras(this,MapObjSelActivity.class,21104,b);
		}else if(id==idTrackCircle){
			b.putInt("idObjType", 8);
			b.putBoolean("bTrackCircle", true);
			UiHelper.startActivityForResultWithExtras(this,MapObjSelActivity.class,21104,b);
		}	
	}

	@Override
	public void onSlipChanged(View view, boolean checkState) {
		// A view that maps to no row is ignored and no flag changes.
		TreeNode item=TreeNode.fromSwitchView(view);
		if(null==item) return;
		if(item.code==idEnterAlarm){
			enterAlarm=checkState;
		}else if(item.code==idLeaveAlarm){
			leaveAlarm=checkState;
		}
		// Rebuilding makes the switch row's selected state match the new flag.
		refreshRows();
	}
	
	boolean initBundleData()
	{
		Bundle b=getIntent().getExtras();
		if(b==null){
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
	
		// -100 marks a missing nIndex; together with a missing or wrongly typed record it makes
		// the caller finish the activity.
		index=b.getInt("nIndex",-100);
		detail=DataUtils.castObject(b.getSerializable("oUdrd"), VcUserDevRailDetail.class);
		if(index==-100 || detail==null){
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;		
	}
	

	void initTitleBar()
	{
		UiHelper.setTextIfChanged(titleBar.titleText,LangUtil.translate("电子围栏设置"));
		UiHelper.setTextIfChanged(titleBar.rightButton,LangUtil.translate("确定"));
	}
    
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent retData) {
		super.onActivityResult(reqCode, resCode, retData);
		// A non-negative return means the shared helper consumed the result.
		if(UiHelper.handleActivityResult(this,reqCode, resCode, retData)>=0) return;
		
		Bundle b=UiHelper.getResultExtras(resCode, retData);
		if(b==null) return;	
		if(reqCode==reqSingleCheck){
			// nSelect is the chosen option and iData the row position that launchFromItem was
			// given.
			int index=b.getInt("nSelect");
			int itemIndex=b.getInt("iData");
			TreeNode item=(TreeNode) rows.get(itemIndex);
			if(item==null) return;		
			item.valueIndex=index;
			item.syncValue();
			adapter.notifyDataSetChanged();
		}else if(reqCode==21104){

			// The picked id is read from MapObjSelActivity's static field, and exactly one
			// selection is required.
			int[] ids=MapObjSelActivity.selectedIds;
			if(ids==null || ids.length!=1) return;
			VcObjItem objItem=JNIOMapSrv.GetObjItemFromTree(ids[0],true);
			if(null==objItem) return;
			if(objItem.iType==7){
				Object oSign = JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, 7);
				VcMapSign ms=DataUtils.castObject(oSign, VcMapSign.class);
				if(null!=ms && null!=ms.mp){
					int isRealLl=(0!=ms.bRealLl?1:0);
					//转火星坐标返回
					double[] dLlSrc = {ms.mp.lng,ms.mp.lat};
					// Real coordinates are converted in place before being narrowed to float;
					// coordinates whose bRealLl is 0 are stored as they are.
					if(isRealLl==1) JNIOCommon.RealLlToGoogle(dLlSrc);
					detail.udr.dlng=(float) dLlSrc[0];
					detail.udr.dlat=(float) dLlSrc[1];
				}
			}else if(objItem.iType==8){
				Object oSign = JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, 8);
				VcMapTrack mt=DataUtils.castObject(oSign, VcMapTrack.class);
				if(null!=mt){
					int isRealLl=(0!=mt.bRealLl?1:0);
					VcMapTrackCircleAttr circle=JNIOMapSrvFunc.GetMapTrackBufCircleAttr(objItem.lpObjBuf, 0);
					if(circle!=null){
						//转火星坐标返回
						double[] dLlSrc = {circle.clng,circle.clat};
						if(isRealLl==1) JNIOCommon.RealLlToGoogle(dLlSrc);
						detail.udr.dlng=(float) dLlSrc[0];
						detail.udr.dlat=(float) dLlSrc[1];
						// The radius is truncated, so 150.7 m becomes 150.
						detail.udr.iRadius=(int) circle.dRadius;
					}
				}
			}
			// Reached for every object item found, whatever its type.
			JNIOMapSrv.UnLockObj(true);
		    refreshRows();	
		}
	}
	
	public void onClick(View v) {
		if(v == titleBar.leftButton) {
			finish();
		}else if(v == titleBar.rightButton) {
			// The radius must lie in 1..65535; 0 or 70000 shows the message and the screen stays
			// open.
			if(detail.udr.iRadius<=0 || detail.udr.iRadius>65535){				
				oFun.showMessage(this, LangUtil.translate("电子围栏半径设置需在1-65535之间"));
				return;
			}
			
			// The name and flags are written back only here, so leaving with the left button
			// discards them.
			detail.strName=DataUtils.utf8Bytes(name);
			// Starting from 0 rebuilds bFlag from the two switches alone; with both on it becomes
			// RAIL_ENTER_ALARM | RAIL_LEAVE_ALARM, and any other bits are cleared.
			int bFlag=0;
			if(enterAlarm){
				bFlag |= IntConstants.RAIL_ENTER_ALARM;
			}
			if(leaveAlarm){
				bFlag |=IntConstants.RAIL_LEAVE_ALARM;
			}
			detail.udr.bFlag=bFlag;

			
			Bundle b=new Bundle();
			b.putInt("nIndex",index);
			b.putSerializable("oUdrd", detail);
			UiHelper.finishOkWithExtras(this,b);
		}
	}
	
	public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
		if(adapterView == listView) {
			TreeNode item=(TreeNode) rows.get(position);
			if(null==item) return;
			//开关项
			if(item.index==2){
				item.slipListener.onSlipChanged(item.switchButton,!item.selected);
			}
			LangUtil.checkItemId(item.code);
			if(item.index==2){
				item.slipListener.onSlipChanged(item.switchButton,!item.selected);
			}
			// Button rows act through onItemAction, so a click here does nothing for them.
			switch(item.code){
				case idTag:
				case idTrackCircle:
					break;
				case idName:
				case idLng:
				case idLat:
				case idRadius:
					editItem(item);
					break;
				case reqSingleCheck:
					SingleCheckActivity.launchFromItem(this, position, item);
					break;
				default:
					break;					
			}
		}
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must be valid before the layout is built; otherwise the activity closes at
		// once.
		if (!initBundleData()) {finish(); return;}
		
		setContentView(ResourceIds3.layoutUnitRailSet);

		listView=(ListView) this.findViewById(ViewIds.listRail);
		titleBar=new TopBarViews(this);
		initTitleBar();
		
		listView.setOnItemClickListener(this);

		titleBar.setClickListeners(this,true);
		
		adapter=new ItemListAdapter4(this, rows);
		listView.setAdapter(adapter);
		
		// The initial values are decoded after the adapter exists, because refreshRows calls
		// notifyDataSetChanged.
		name=DataUtils.bytesToString(detail.strName);
		int bFlag=detail.udr.bFlag;
		enterAlarm=(bFlag&IntConstants.RAIL_ENTER_ALARM)!=0;
		leaveAlarm=(bFlag&IntConstants.RAIL_LEAVE_ALARM)!=0;
		
	    refreshRows();
	}

	protected void onDestroy() {
		// Clears the static selection so that a later picker result does not reuse it.
		if(MapObjSelActivity.selectedIds!=null){MapObjSelActivity.selectedIds = null;}
		super.onDestroy();
	}

	/**
	 * Rebuilds all eight rows in a fixed order: name, longitude, latitude, radius, enter alarm,
	 * leave alarm, tag, track circle. The index value gives the row kind for the adapter (32768
	 * text, 2 switch, 128 button).
	 */
	public void refreshRows(){
		rows.clear();
		TreeNode item;
		
		//文本项
        item=new TreeNode(LangUtil.translate("名称"),idName);
        item.index=32768;
        item.value=name;
        rows.add(item);	
        item=new TreeNode(LangUtil.translate("经度"),idLng);
        item.index=32768;
        item.value=MapUtils.formatLatLngNumber(detail.udr.dlng,0);
        rows.add(item);	

        item=new TreeNode(LangUtil.translate("纬度"),idLat);
        item.index=32768;
        item.value=MapUtils.formatLatLngNumber(detail.udr.dlat,0);
        rows.add(item);	
        item=new TreeNode(LangUtil.translate("半径[米]"),idRadius);
        item.index=32768;
        item.value=LangUtil.format("%d",detail.udr.iRadius);
        rows.add(item);	
			
		//开关项
        item=new TreeNode(LangUtil.translate("进入时告警"),idEnterAlarm);
        item.index=2;
        item.selected=enterAlarm;
        item.slipListener=this;
        
		rows.add(item);		
			
        item=new TreeNode(LangUtil.translate("离开时告警"),idLeaveAlarm);
        item.index=2;
        item.selected=leaveAlarm;
        item.slipListener=this;
        
		rows.add(item);	
	
		//按钮项
		item=new TreeNode("",idTag);
		item.index=128;
		item.tip=LangUtil.translate("标签");
		item.holder=this;
        rows.add(item);

		item=new TreeNode("",idTrackCircle);
		item.index=128;
		item.tip=LangUtil.translate("轨迹圆");
		item.holder=this;
        rows.add(item);
        
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows an input dialog prefilled with the row's current text; the callback stores the parsed
	 * value and then rebuilds the rows.
	 */
	void editItem(TreeNode item){
		final int id=item.code;
	    final String oldVal=item.value;

	    StringCallback tc=new StringCallback() {
	        public void onResult(String newVal) {    
	            if(id==idName){
	            	name=newVal;
	            }else if(id==idLng || id==idLat){
					// The text is parsed from UTF-8 bytes and narrowed to float.
					double dCoor=JNIOCommon.batof(DataUtils.utf8Bytes(newVal));
					if(id==idLng){
						detail.udr.dlng=(float) dCoor;
					}else{
						detail.udr.dlat=(float) dCoor;;
					}
				}else if(id==idRadius){
					int r=JNIOCommon.atoi(newVal);
					// An out-of-range radius shows a message and returns before refreshRows, so
					// the old value stays.
					if(r<=0 || r>65535){
						oFun.showMessage(UnitRailSetActivity.this, LangUtil.translate("电子围栏半径设置需在1-65535之间"));
						return;
					}
					detail.udr.iRadius=r;
				}
	            refreshRows();
	        }
	    };
		// Mode 0 is used for the name, 1 for the radius and 2 for both coordinates.
		int mode;
		if(id==idName){//名称
			mode=0;
		}else if(id==idRadius){//半径
			mode=1;
		}else{//经纬度	
			mode=2;
		}	    
	    InputDialogHelper.showSimpleInputDialog(UnitRailSetActivity.this,tc,item.title,LangUtil.format("%s:",
				LangUtil.translate("请输入")), oldVal,null,null,mode);	
	}
}
