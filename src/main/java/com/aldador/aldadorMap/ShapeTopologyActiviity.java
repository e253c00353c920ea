/*
 * Combines map shapes held in a list kept by the native map service, using the operation picked
 * from arrOpName by index 0 to 3. Shapes are picked through MapObjSelActivity and pushed into that
 * list. The list text and tip are read again from native code whenever the operation or order
 * changes. The run button computes the result into the group held in groupId. opIndex, sortFlag,
 * bMarge and bDelSrc are shared by the dialog, the switches and the native calls, and both picking
 * and running must first pass the VIP check.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

public class ShapeTopologyActiviity extends ImmersiveBaseActivity implements android.view.View.OnClickListener, SlipButton.OnSlipChangedListener 
{
	TopBarViews titleBar;
	TextView titleText;
	TextView listLabel;
	TextView saveHintLabel;
	TextView deleteOldLabel;
	TextView tipText;
	TextView savePathLabel;
	TextView groupButtonLabel;
	EditText resultEdit;
	Button opButton;
	Button toggleButton;
	Button selectButton;
	Button runButton;
	SlipButton slipSwitchOne;
	SlipButton slipSwitchTwo;
	/**
	 * Compared against opIndex, so 2 here matches the third entry of arrOpName. The toggle button,
	 * the two-shape limit and the swap prompt all key on that index.
	 */
	final int MODE_UNION = 1;
	final int MODE_INTERSECT = 2;
	boolean groupSelected = false;
	final String[] arrOpName = new String[]
	{
		LangUtil.translate("合并(∪)"),
		LangUtil.translate("交集(∩)"),
		LangUtil.translate("差(-)"),
		LangUtil.translate("异或(⊕)")
	};
	int opIndex = 0;
	/**
	 * Passed as the order flag to the native list and calculation calls. It is cleared whenever an
	 * index other than 2 is chosen.
	 */
	boolean sortFlag = false;
	String strResult = "";
	
	/**
	 * Starts at 1. After each selection it is replaced by the group written back by native code,
	 * until the user picks a group by hand.
	 */
	int groupId = 1;								//结果组ID
	boolean bMarge = true;
	boolean bDelSrc = true;

	@Override
    public void onSlipChanged(View view, boolean checkState) 
    {
		// Any view other than slipSwitchTwo sets bDelSrc, so only the two switches registered in
		// onCreate should use this listener.
		if(view == slipSwitchTwo) {
			bMarge = checkState;
		} else {
			bDelSrc = checkState;
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		int action = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if(action >= 0) {
			return;
		}
		BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if( bundle == null )
			return;
		
		if(requestCode == 1) {//选图形

			// The picked ids come from a static field on MapObjSelActivity, not from the returned
			// extras; onDestroy clears that field.
			int[] idTmp = MapObjSelActivity.resultIds;
			if( idTmp == null || idTmp.length == 0 )
				return;
			
			int nCount = idTmp.length;
			// Index 2 takes exactly two operands. Passing nCount 2 sends only the first two picked
			// ids.
			if(opIndex == 2 && nCount > 2){
				oFun.showAlert(this, null, LangUtil.translate("求差操作只能选择两个图形"));
				nCount = 2;
			}

			// One-element in/out array: the current group goes in and native code may write back
			// another. That value is kept only while groupSelected is false.
			int[] idGroupArr = new int[1];		
			idGroupArr[0] = groupId;
			String errorStr = JNIOMapSrv.SetShapeToVector(idTmp, nCount,idGroupArr);
			// The group label is updated before the error check, so it shows the native group even
			// when the call reports an error.
			if(!groupSelected) {
				groupId = idGroupArr[0];
				MapFunctions.setObjItemNameToView(groupButtonLabel, groupId);
			}
			if(errorStr != null){
				oFun.showAlert(this, null, errorStr);
				return;
			}
			refreshResultList(true);
		} else if(requestCode == 2) {//选图形分组
			int dstId = bundle.getInt("idGroupSel");
			// A zero id means no group was chosen, so the current group stays as it is.
			if(dstId != 0) {
				groupId = dstId;
				MapFunctions.setObjItemNameToView(groupButtonLabel, groupId);
				groupSelected = true;
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		if( v == titleBar.leftButton )
		{
			finish();
		}
		else if( v == titleBar.rightButton )
		{
			UiHelper.finishWithOkExtras(this, null);
		}
		else if( v == opButton )
		{
			DialogInterface.OnClickListener dialogFunc = (dialog, which) ->
			{
				opIndex = which;
				UiHelper.setTextIfChanged(opButton, arrOpName[which]);
				// The swap button shows only for index 2. Leaving that index clears sortFlag, so a
				// stale swap never reaches another operation.
				UiHelper.setVisibilityIfChanged(toggleButton, opIndex == MODE_INTERSECT?View.VISIBLE:View.GONE);
				
				if(opIndex != MODE_INTERSECT)
					sortFlag = false;
				
				refreshResultList(true);
				dialog.dismiss();
			};
			
			oFun.showSingleChoiceDialog(this, arrOpName, LangUtil.translate("运算方式："), Gravity.CENTER, opIndex, dialogFunc, null);
		} 
		else if( v == selectButton )
		{
			boolean bOk = oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("图形组合")), 2);
			if(!bOk)
				return;
			
			Bundle bundle = new Bundle();
	    	bundle.putInt("idObjType", 13);
	    	bundle.putBoolean("bSelMore", true);
	    	bundle.putBoolean("bGetShapeId", true);
	    	bundle.putInt("iCompFav", 2);
	    	
	    	UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 1, bundle);
		} 
		else if( v == runButton )
		{
			boolean bOk = oFun.checkVipFeature(this, LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("图形组合")), 2);
			if(!bOk)
				return;
			
			// Crossing shapes only ask for confirmation, and the user may still go on with the
			// run.
			boolean isSub = JNIOMapSrv.IsShapesIntersect();
			if(isSub) {
				DialogInterface.OnClickListener onOkClick =
				(dialog, which) -> {
					runTopology(); 
				};
				oFun.showConfirm(this, null, LangUtil.translate("检测到存在交叉的图形，可能会导致处理失败，是否继续操作？"), onOkClick);
			} else {
				runTopology(); 
			}
		} 
		else if(v == toggleButton)
		{
			sortFlag = !sortFlag;
			refreshResultList(false);
		}
		else if(v == groupButtonLabel)
    	{
			Bundle bundle = new Bundle();
	    	bundle.putInt("idGroupSel", groupId);
	    	bundle.putInt("iCompFav", 2);
	    	UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, 2, bundle);
    	}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.shape_topology);
		
		titleBar = new TopBarViews(this);
		titleText = (TextView)findViewById(ViewIds.op_label);
		listLabel = (TextView)findViewById(ViewIds.list_label);
		tipText = (TextView)findViewById(ViewIds.tip_text);
		savePathLabel = (TextView)findViewById(ViewIds.save_path_label);
		deleteOldLabel = (TextView)findViewById(ViewIds.delete_old_label);
		saveHintLabel = (TextView)findViewById(ViewIds.optimize_label);
		
		opButton = (Button)findViewById(ViewIds.op_button);
		toggleButton = (Button)findViewById(ViewIds.toggle_button);
		selectButton = (Button)findViewById(ViewIds.select_button);
		runButton = (Button)findViewById(ViewIds.run_button);
		resultEdit = (EditText)findViewById(ViewIds.result_edit);
		groupButtonLabel = (TextView)findViewById(ViewIds.group_button);
		slipSwitchOne = (SlipButton)findViewById(ViewIds.slip_switch_one);
		slipSwitchTwo = (SlipButton)findViewById(ViewIds.slip_switch_two);

		refreshLabels();
		titleBar.setClickListeners(this, true);
		opButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		runButton.setOnClickListener(this);
		groupButtonLabel.setOnClickListener(this);


		// Both switches start on, matching the initial true values of bMarge and bDelSrc.
		slipSwitchTwo.setCheck(true);
		slipSwitchOne.setCheck(true);
		slipSwitchTwo.setOnSlipChangedListener(this);
		slipSwitchOne.setOnSlipChangedListener(this);
		
		UiHelper.setTextIfChanged(opButton, arrOpName[0]);
		UiHelper.setVisibilityIfChanged(toggleButton, opIndex != MODE_INTERSECT?View.GONE:View.VISIBLE);
		UiHelper.setEditTextReadOnly(resultEdit, true);
		
		refreshTipInfo();
		
		MapFunctions.setObjItemNameToView(groupButtonLabel, groupId);
	}
	@Override
	protected void onDestroy() {
		// Drops the static selection so a later screen does not see ids picked here.
		if( MapObjSelActivity.resultIds != null )
			MapObjSelActivity.resultIds = null;
		super.onDestroy();
	}
	
	void refreshLabels()
	{
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("图形组合"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("关闭"));
		
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("运算方式："));
		UiHelper.setTextIfChanged(listLabel, LangUtil.translate("图形列表"));
		UiHelper.setTextIfChanged(toggleButton, LangUtil.translate("调换"));
		UiHelper.setTextIfChanged(selectButton, LangUtil.translate("选择"));
		UiHelper.setTextIfChanged(runButton, LangUtil.translate("运算"));
		UiHelper.setTextIfChanged(saveHintLabel, LangUtil.translate("优化临近点"));
		UiHelper.setTextIfChanged(deleteOldLabel, LangUtil.translate("删除旧图形"));
		UiHelper.setTextIfChanged(savePathLabel, LangUtil.translate("图形保存位置："));
	}
	
	void refreshTipInfo()
	{
		String sInfo = ByteUtil.bytesToString(JNIOMapSrv.GetShapeTopologyTipInfo(opIndex));
		UiHelper.setTextIfChanged(tipText, sInfo);
	}
	
	void runTopology()
	{
		// Counts the native list, not resultIds, so only shapes accepted by SetShapeToVector count
		// toward the minimum of two.
		if( JNIOMapSrv.GetShapeTopolyIdListCnt() < 2 )
		{
			oFun.showAlert(this, null, LangUtil.translate("运算操作至少需要选择两个图形"));
			return;
		}
		
		String errorStr = "";

		// Filled by the native call with an error message as bytes when it returns -3.
		byte[] grid = new byte[2048];
		int iRet = JNIOMapSrv.DoMapShapeTopologyCal(groupId, opIndex, sortFlag, bMarge, bDelSrc, grid);
		// -3 shows the native detail. -2 offers an order swap for index 2, or a no-overlap message
		// otherwise. -1 reports the favourites failure, and any other value counts as success.
		if( iRet == -3 )
		{//错误详情
			errorStr = ByteUtil.bytesToString(grid);
		}
		else if( iRet == -2)
		{
			if(opIndex == 2)
			{
				DialogInterface.OnClickListener onOkClick =
						(dialog, which) -> { sortFlag = !sortFlag; refreshResultList(false); };
				oFun.showConfirmWithButton(this, null, LangUtil.translate("运算失败，是否调换图形顺序?"), onOkClick, LangUtil.translate("是"));
				return;
			}
			else
			{
				errorStr = LangUtil.format("%s(%s)", LangUtil.translate("操作失败"), LangUtil.translate("可能原因：图形没有交集"));
			}

		}
		else if( iRet == -1)
		{
			errorStr = LangUtil.translate("添加到收藏夹失败");
		}
		else
		{
			errorStr = LangUtil.translate("操作成功");
			strResult = "";
			UiHelper.setTextIfChanged(resultEdit, strResult);
			oFun.notifyResultChanged(true, false);
		}
		// Each outcome except the swap prompt ends in a single alert, and its text passes through
		// translate once more.
		oFun.showAlert(this, null, LangUtil.translate(errorStr));	
	}

	public void refreshResultList(boolean toast)
	{
		refreshTipInfo();
		
		// Element 0 is the list text, and a second element, when present, is shown as an alert. A
		// null array leaves the previous list text in place, though the tip has already been
		// refreshed.
		String[] arrInfo = JNIOMapSrv.GetShapeTopolyList(opIndex, sortFlag,toast);
		if( arrInfo == null )
			return;
		strResult = arrInfo[0];

		if(arrInfo.length == 2)
		{
			String strAlert = arrInfo[1];
			oFun.showAlert(this, null, strAlert);
		}
		UiHelper.setTextIfChanged(resultEdit, strResult);
	}
}
