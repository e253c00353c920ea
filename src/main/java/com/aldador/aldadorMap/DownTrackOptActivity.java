/*
 * Lets the user pick how to pay for downloading a track, using points (type 3) or one of two coin
 * balances (types 2 and 1), and returns that choice to the caller. It reads a PubTrackNeedInfo and
 * a data length from the starting intent, picks a default type from the balances and shows the
 * balances and the cost. updateCostText both writes the cost line and returns the payable type or
 * -1; confirm re-runs it and either shows the cost line as a tip or finishes OK with type, length
 * and the info. Changing the type opens SingleCheckActivity, whose answer returns through
 * onActivityResult under selectRequestCode.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class DownTrackOptActivity  extends ImmersiveBaseActivity implements View.OnClickListener, ResultCallback, DialogHandler
{
	TextView titleLabel;
	Button cancelButton;
	Button confirmButton;
	LinearLayout consumeTypeLayout;

	TextView scoreSummaryText;
	TextView costText;
	TextView consumeTypeLabel;
	TextView consumeTypeValue;
	
	/**
	 * Request code for the type picker; onActivityResult only acts on results carrying this code.
	 */
	final int selectRequestCode = 1;
	PubTrackNeedInfo trackNeedInfo = null;
	int selectedCoinType = 0;
	int objDataLen;
	/**
	 * handleDialog and onResult clear this once the matching dialog or command completes.
	 */
	CommandProgressDialog pendingDialog;
	
	public DownTrackOptActivity()
	{
		
	}
	
	
	/**
	 * Returns false after calling finish when the extras or the info object are missing, and
	 * onCreate must stop on false; a missing nObjDataLen reads as 0.
	 */
	boolean readIntentData() {
		Bundle myBundle;
		if( (myBundle  = getIntent().getExtras()) == null )
		{
			AppLog.d( this, "InitBundleData bundle == null" );
			finish();
			return false;
		}
		
		trackNeedInfo = (PubTrackNeedInfo)myBundle.getSerializable("pubTrackNeedInfo");
		objDataLen = myBundle.getInt("nObjDataLen");
		if( trackNeedInfo == null ) {
			AppLog.d( this, "InitBundleData pubTrackNeedInfo == null" );
			finish();
			return false;
		}
		return true;
	}
	
	void setStaticTexts()
	{
		UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("下载轨迹"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(consumeTypeLabel, LangUtil.translate("消费类型"));
	}


	@Override
	public boolean handleDialog(AlertDialog dialog) {
		// Only the dialog held in pendingDialog is claimed; any other dialog returns false and is
		// left to other handlers.
		if (pendingDialog != dialog) return false;
		pendingDialog = null;
		return true;
	}


	/**
	 * Returns the selected type when the balance covers the cost, else -1. Example: type 2,
	 * nNeedOb 50, nMyOb 30 gives -1 with the shortage text appended; in single-balance mode nMyOb
	 * 30 plus nMyIob 25 makes 55, so it returns 2.
	 */
	int updateCostText() {
		int resType = -1;
		String costText = "";

		// coin type 2 is checked against nMyOb, 1 against nMyIob, 3 against the score
		switch( selectedCoinType )
		{
			case 2: case 1:
				costText += LangUtil.format("%s%d%s%s", LangUtil.translate("需要"),
						trackNeedInfo.nNeedOb, LangUtil.getSpacer(), JNIOCommon.GetOviCoinType(selectedCoinType, -1));
				// In single-balance mode both coin types are checked against the sum of the two
				// balances.
				if( JNIODef.IS_DEF_OVB_ONLY() )
					resType = trackNeedInfo.nNeedOb <= trackNeedInfo.nMyOb + trackNeedInfo.nMyIob ? selectedCoinType : -1;
				else if( selectedCoinType == 2 )
					resType = trackNeedInfo.nNeedOb <= trackNeedInfo.nMyOb ? selectedCoinType : -1;
				else if( selectedCoinType == 1 )
					resType = trackNeedInfo.nNeedOb <= trackNeedInfo.nMyIob ? selectedCoinType : -1;
				if( resType < 0 ) costText += LangUtil.format("(%s)", LangUtil.translate("奥维币不足"));
				break;
			case 3:
				// A non-positive score requirement writes the not-supported text but returns type
				// 3 rather than -1.
				if( trackNeedInfo.nNeedScore <= 0 )
				{
					costText += LangUtil.translate("不支持积分下载");
					resType = selectedCoinType;
					break;
				}
				costText += LangUtil.format("%s%d%s%s", LangUtil.translate("需要"),
						trackNeedInfo.nNeedScore, LangUtil.getSpacer(), JNIOCommon.GetOviCoinType(selectedCoinType, -1));
				if( trackNeedInfo.nNeedScore > trackNeedInfo.nMyScore )
				{
					costText += LangUtil.format("(%s)", LangUtil.translate("积分不足"));
					break;
				}
				resType = selectedCoinType;
				break;
			// Any other type returns -1 with the unknown-error text.
			default:
				costText += LangUtil.translate("未知错误");
				break;
		}

		// The local string shadows the field of the same name, so this.costText is needed to reach
		// the view.
		UiHelper.setTextIfChanged(this.costText, costText);
		return resType;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Bundle myBundle;
		// A null bundle from the helper means no usable result came back, so the current choice
		// stays.
		if( (myBundle = UiHelper.getResultExtras(resultCode, data)) == null ) {
			return;
		}
        
		switch(requestCode) {
		case selectRequestCode: {
			int nSelect = myBundle.getInt("nSelect");
			int[] intArray = myBundle.getIntArray("iValueList");
			// The picker returns an index into the value array it was given; the full three-entry
			// array was passed, so index 0 maps to type 3, 1 to 2 and 2 to 1.
			selectedCoinType = intArray[nSelect];
			UiHelper.setTextIfChanged(consumeTypeValue, MapFunctions.getUseCostText(selectedCoinType));
			updateCostText();
			break;
			}
		}
	}


	@Override
	public void onClick(View v) {
		if( v == cancelButton )
		{
			finish();
		} else if( v == confirmButton )
		{
			// Recomputed on confirm so the decision matches the type currently selected.
			int resType = updateCostText();
			if( resType < 0 )
			{
				// The cost line already holds the shortage or error reason, so it doubles as the
				// tip.
				oFun.showTip(this, UiHelper.getTextViewText(costText));
			} else {
				Bundle myBundle = new Bundle();
				myBundle.putInt("iObType", resType);
				myBundle.putInt("nObjDataLen", objDataLen);
				myBundle.putSerializable("pubTrackNeedInfo", trackNeedInfo);
				UiHelper.finishOkWithExtras(this, myBundle);
			}
		} else if( v == consumeTypeLayout )
		{
			// Labels and values line up by position, so this order must match the order labels are
			// added below.
			int[] typeArray = {
					3,
					2,
					1
				};
			ArrayList<String> uiList = new ArrayList<>();
			uiList.add(MapFunctions.getUseCostText(typeArray[0]));
			uiList.add(MapFunctions.getUseCostText(typeArray[1]));
			// The third option, type 1, is offered only outside single-balance mode and when
			// nMyIob is positive.
			if( !JNIODef.IS_DEF_OVB_ONLY() && trackNeedInfo.nMyIob > 0 ) {
				uiList.add(MapFunctions.getUseCostText(typeArray[2]));
			}
			SingleCheckActivity.launchWithIntValues(this, selectRequestCode, LangUtil.translate("消费类型"), uiList, typeArray, selectedCoinType, 0);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.layoutDownTrackOpt);


		// readIntentData has already called finish; returning skips view setup that would use a
		// null trackNeedInfo.
		if( !readIntentData() ) return;

		titleLabel = (TextView)findViewById(ViewIds.downTrackTitle);
		cancelButton = (Button)findViewById(ViewIds.cancelButton);
		confirmButton = (Button)findViewById(ViewIds.confirmButton);
		consumeTypeLayout = (LinearLayout)findViewById(ViewIds.consumeTypeLayout);
		scoreSummaryText = (TextView)findViewById(ViewIds.scoreSummaryText);
		costText = (TextView)findViewById(ViewIds.costText);
		consumeTypeLabel = (TextView)findViewById(ViewIds.consumeTypeLabel);
		consumeTypeValue = (TextView)findViewById(ViewIds.consumeTypeValue);

		setStaticTexts();
		UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		consumeTypeLayout.setOnClickListener(this);

		// Points are the default unless the score is exactly 0; then type 2 if nMyOb > 0, else
		// type 1 if nMyIob > 0, else it stays 3. Example: score 0, nMyOb 0, nMyIob 5 selects 1.
		selectedCoinType = 3;
		PubTrackNeedInfo info2 = trackNeedInfo;
		if (info2.nMyScore == 0) {
			if (info2.nMyOb > 0) {
				selectedCoinType = 2;
			} else if (info2.nMyIob > 0) {
				selectedCoinType = 1;
			}
		}
		UiHelper.setTextIfChanged(consumeTypeValue, MapFunctions.getUseCostText(selectedCoinType));

		PubTrackNeedInfo info = trackNeedInfo;
		String summary = MapFunctions.buildPointsInfoText(info.nMyScore, info.nMyOb, info.nMyIob);
		UiHelper.setTextIfChanged(scoreSummaryText, summary);
		// Fills the initial cost line; the returned type is only needed on confirm.
		updateCostText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResult(NativeHandle hResult)
	{
		int group = hResult.group;
        int subKind = hResult.subKind;
		// The progress dialog, if any, decides from the result group whether its command is done;
		// once it reports true the field is cleared.
		if (pendingDialog != null && pendingDialog.finishCommand(group, this)) {
			pendingDialog = null;
		}

		// Only results of group 218 are acted on further: a non-zero subKind shows a timeout
		// alert, and a null extra shows a failure alert.
		if( group != 218 ) return;

		if(subKind != 0) {
			oFun.showAlertDialog(this, null, LangUtil.translate("从服务器获取信息超时"));
			return;
		}

		if(  hResult.extra == null )
		{
			oFun.showAlertDialog( this, null, LangUtil.translate("从服务器获取信息失败") );
		}
		
	}
	
}
