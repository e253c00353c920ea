/*
 * Shows the result of a sync comparison as a list and lets the user confirm or leave.
 * initBundleData copies intent extras into fields. onCreate then uses cmdId to pick the JNIOMapLib
 * query that fills items, or for 239 takes the shared PtpObjSyncActivity.conflictList. refreshList
 * turns each VcSrhObjItem into a coloured TreeNode row in rowList, which the adapter displays.
 * Confirming returns the inputs with bCmpOk set, while back and the left button return only
 * iCmdId.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class PtpObjSyncCmpActivity extends ImmersiveBaseActivity implements OnClickListener {

	ListView listView;
	TextView tipText;
	TextView titleText;
	TopBarViews bottomBar;
	TitleBarHelper showAllBar;
	
	String title=null;
	
	
	/**
	 * Row layout selector set in onCreate from cmdId: 0 by default, 1 for 223, 2 for 239 and 3 for
	 * 1004. Modes 1 and 3 add a size line, and mode 2 shows two paths and hides the confirm
	 * button.
	 */
	int listMode = 0;
	
	/**
	 * Backing list of TreeNode rows shared with the adapter; refreshList clears and refills it,
	 * then notifies the adapter.
	 */
	ArrayList rowList = new ArrayList();
	ItemListAdapter4 adapter = null;
	VcSrhObjItem[] items;
	VcObjHashItem secondItem;
	VcObjHashItem mainItem,meFavItem,meAttaItem,fndAttaItem;
	long dataLong1;
	int dataValue1,hashCmd,cmdId,dataValue2=0;
	VcSrhObjItemList parentList;

	private static final int ROW_ITEM_TYPE_ID_1 = 0;

	
	/**
	 * Returns false only when the intent has no extras; missing keys fall back to defaults.
	 * objFndFav and objMeFav are read only when objOhi and objOhi3 are absent.
	 */
	boolean initBundleData() {
		
		Bundle bundle = getIntent().getExtras();
		if( bundle == null ){
			DebugLog.logDetail( this, "InitBundleData bundle == null" );
			return false;
		}
		title = bundle.getString("strTitle", null );
		dataValue1 = bundle.getInt("iVaue_data1", dataValue1 );
		dataValue2 = bundle.getInt("iVaue_data2", 0 );
		
		dataLong1 = bundle.getLong("lVaue_data1", dataLong1 );
		mainItem = (VcObjHashItem) bundle.getSerializable("objOhi");
		secondItem = (VcObjHashItem)bundle.getSerializable("objOhi2");
		meFavItem = (VcObjHashItem)bundle.getSerializable("objOhi3");
		if(mainItem==null)mainItem=(VcObjHashItem) bundle.getSerializable("objFndFav");
		if(meFavItem==null)meFavItem=(VcObjHashItem) bundle.getSerializable("objMeFav");
		// Static list owned by PtpObjSyncActivity; it must already hold the conflicts when cmdId
		// is 239, because onCreate reads its pItem array.
		parentList=PtpObjSyncActivity.conflictList;
		fndAttaItem = (VcObjHashItem) bundle.getSerializable("objFndAtta");
		meAttaItem=(VcObjHashItem) bundle.getSerializable("objMeAtta");
		hashCmd = bundle.getInt("iHashCmd");
		cmdId=bundle.getInt("iCmdId");
		return true;
	}

	void initTexts() {
		UiHelper.setTextIfChanged(bottomBar.titleText, LangUtil.translate("同步分析"));
		UiHelper.setTextIfChanged(bottomBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(tipText, LangUtil.translate("本次分析结果仅显示100条，如需查看更多请点击下方工具条显示全部"));
		UiHelper.setTextIfChanged(showAllBar.leftButton, LangUtil.translate("显示全部"));
	}

	/**
	 * Finishes with an OK result carrying only iCmdId and no bCmpOk flag; the back callback
	 * registered in onCreate uses this too.
	 */
	public void returnToCaller() {
		Bundle b = new Bundle();
		b.putInt("iCmdId", cmdId);
		UiHelper.finishOkWithExtras(this, b);
	}
	
	
	/*按钮点击回调*/
	@Override
	public void onClick(View v) {
		
		if( v==bottomBar.leftButton){
			returnToCaller();
		}else if(v == bottomBar.rightButton){
			// Confirm echoes the command, the values and mainItem with bCmpOk true; objOhi3 is
			// added only when meFavItem is present.
			Bundle b = new Bundle();
			b.putInt("iHashCmd", hashCmd);
			b.putBoolean("bCmpOk", true);
			b.putInt("iCmdId", cmdId);
			b.putInt("iVaue_data1", dataValue1);
			b.putInt("iVaue_data2", dataValue2);
			b.putSerializable("objOhi", mainItem);
			if(meFavItem!=null)b.putSerializable("objOhi3", meFavItem);
			UiHelper.finishOkWithExtras(this, b);
			
		}else if(v==showAllBar.leftButton){
			// Rebuilds every row without the 100-row cap, then hides the show-all button because
			// nothing more can be revealed.
			refreshList(true);
			UiHelper.setVisibilityIfChanged(showAllBar.leftButton, View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( !initBundleData() ) {
			finish();
			return;
		}

		setContentView(ResourceIds3.ptpObjSyncCmpLayout);
		
		listView = (ListView) findViewById(ViewIds.listViewSyncCmp);
		tipText = (TextView)findViewById(ViewIds.textViewSyncTip);
		titleText = (TextView)findViewById(ViewIds.textViewSyncTitle);
		bottomBar = new TopBarViews(this);
		showAllBar=new TitleBarHelper(this);
		
		initTexts();
		
		if(title!=null){
			UiHelper.setVisibilityIfChanged(titleText, View.VISIBLE);
			UiHelper.setTextIfChanged(titleText, title);
		}
		bottomBar.setClickListeners(this, true);
		showAllBar.bindListeners(this, false);
		adapter = new ItemListAdapter4(this, rowList );
		listView.setAdapter(adapter);
		
		// cmdId picks the data source; each branch passes dataLong1, dataValue1 and the received
		// items, and 233 and 1004 also pass dataValue2.
		if(cmdId==203){
			items=JNIOMapLib.GetSrhObjItemList(mainItem, secondItem, dataLong1, false, dataValue1, hashCmd);
		}else if(cmdId==223){
			items=JNIOMapLib.GetSrhAttaItemList(mainItem, secondItem, dataLong1, false, dataValue1, hashCmd);
			listMode=1;
		}else if(cmdId==233){
			items=JNIOMapLib.GetSrhObjItemList2(mainItem,meFavItem, secondItem, dataLong1, false, dataValue1, hashCmd,dataValue2);
		}else if(cmdId==239){
			items=parentList.pItem;
			listMode=2;
		}else if(cmdId==1004){
			listMode=3;
			items=JNIOMapLib.GetSrhObjItemAndAttaItemList(meFavItem, mainItem, meAttaItem, fndAttaItem, dataLong1, dataValue1, dataValue2);
		}
		// isShowAll is true for at most 100 items; with 150 items it is false, so the show-all bar
		// appears and only the first 100 rows are built.
		boolean isShowAll=items.length<=100;
		UiHelper.setVisibilityIfChanged(showAllBar.root, (isShowAll?View.GONE:View.VISIBLE));
		refreshList(isShowAll);
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

			@Override
			public void handleOnBackPressed(){
				returnToCaller();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
    	ActivityHolder.mainActivity.ptpObjSyncCmpActivity=null;
		super.onDestroy();
	}
	
	public void refreshList(boolean isShowAll){
		
		rowList.clear();
		// The tip text is visible only while the list is capped.
		UiHelper.setVisibilityIfChanged(tipText, isShowAll?View.GONE:View.VISIBLE);
		if(items!=null&&items.length>0){
			int index=0;
			for(VcSrhObjItem item:items){
				final int TYPE_CREATE_OBJ = 1;
				final int TYPE_NEW_ATT = 2;
				final int TYPE_DEL_OBJ = 3;
				final int TYPE_REFUSE_OBJ = 4;
				final int TYPE_TOP_OBJ = 5;
				final int TYPE_REVERT_ATTA=6;
				final int TYPE_REVERT_OBJ=7;
				String str="";

				// Maps the iData action code to a label; codes 1 and 6 share one label, 2 and 7
				// share another, and anything outside 1–7 gets the fallback.
				switch( item.iData ) {
				case TYPE_CREATE_OBJ:
				case TYPE_REVERT_ATTA:
					str = LangUtil.translate("添加");
					break;
				case TYPE_NEW_ATT:
				case TYPE_REVERT_OBJ:
					str = LangUtil.translate("覆盖");
					break;
				case TYPE_DEL_OBJ:
					str = LangUtil.translate("删除");
					break;
				case TYPE_REFUSE_OBJ:
					str = LangUtil.translate("忽略");
					break;
				case TYPE_TOP_OBJ:
					str = LangUtil.translate("冲突");
					break;
				default:
					str = LangUtil.translate("无");
					break;
				}
				
				String sFileTemplate="%s/%s";
				String sName = null;
				// Modes 1 and 3 add a size line, which is filled only when iObjType is 28 and left
				// blank otherwise.
				if(listMode==1||listMode==3){
					sName = LangUtil.translate("操作") + ": " + str + "\n"
							+ LangUtil.translate("类型")+ ": " + DataUtils.bytesToString( JNIOCommon.GetSignObjTypeName(item.iObjType) )
							+ "\n"+LangUtil.translate("大小") + ": " + (item.iObjType==28?JNIOCommon.hfmtbytes(item.llData):"");
				}else
					sName = LangUtil.translate("操作") + ": " + str + "\n"
						+ LangUtil.translate("类型")+ ": " + DataUtils.bytesToString( JNIOCommon.GetSignObjTypeName(item.iObjType) );
				
				// Path text defaults to path/name; for iData 5, 6 or 7 it is strPath alone, and
				// for other rows with iObjType 28 it is strName alone.
				String text1=LangUtil.formatString(sFileTemplate, DataUtils.bytesToString( item.strPath ),DataUtils.bytesToString( item.strName ));
				if( item.iData==5||item.iData==6||item.iData==7){
					text1 = DataUtils.bytesToString( item.strPath );
				}else if(item.iObjType==28)
					text1 = DataUtils.bytesToString( item.strName );
				// Mode 2 prints two paths; the second is filled only for iData 5 and empty
				// otherwise.
				if(listMode==2){
					String text2=(item.iData==5?DataUtils.bytesToString( item.strPath2 ):"");
					sName=sName+"\n"+LangUtil.translate("对方路径") + ": "+text1+"\n"+LangUtil.translate("本地路径") + ": "+ text2;
				}else{
					sName=sName+"\n"+LangUtil.translate("路径") + ": "+ text1;
				}
				TreeNode node = new TreeNode(sName,ROW_ITEM_TYPE_ID_1);
				node.index=4096;
		        // Codes 3 and 5 turn red, 1 and 6 blue and 4 grey; for 2, 7 and unknown codes
		        // textRes is left unset.
		        switch(item.iData)
		        {
		        case TYPE_TOP_OBJ:
	    		case TYPE_DEL_OBJ:
	    			node.textRes=Color.RED;
	    			break;
	    		case TYPE_CREATE_OBJ:
	    		case TYPE_REVERT_ATTA:
	                node.textRes=Color.BLUE;
	    			break;
	    		case TYPE_REFUSE_OBJ:
	    			node.textRes=0xFF808080;
	    			break;
		        }
				// index counts the items seen; when the list is capped, the 101st item stops the
				// loop, so at most 100 rows are added.
				index++;
				if(isShowAll||index<=100)
	                rowList.add(node);
				else break;
			}
		}
		if(listMode==2)	UiHelper.setVisibilityIfChanged(bottomBar.rightButton, View.GONE);
	    adapter.notifyDataSetChanged();
	}
}
