/*
 * Lets the user simplify one map shape to fewer vertices, given the shape id passed in the
 * launching intent. On creation, a native query fetches the shape's vertex count, ring and hole
 * counts and a minimum target. refreshInfo() then proposes a target count and writes
 * method-specific tips. Picking a method in the dialog reruns refreshInfo(). Confirming validates
 * the typed count, calls the native simplifier with the chosen method index, and finishes with an
 * OK result only on success.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class ShapeSimplityActivity extends ImmersiveBaseActivity implements android.view.View.OnClickListener 
{
	TopBarViews titleBar;
	TextView tipText;
	TextView methodLabel;
	TextView countLabel;
	Button methodButton;
	EditText countEdit;
	
	int objId;
	/**
	 * Current vertex count of the shape; the target must be strictly below it.
	 */
	int nMtp;
	int nRing;
	int nHole;
	/**
	 * Lowest accepted target, filled from the native query in onCreate.
	 */
	int nMtpMin;
	final int initialValue = 1;
	
	final String [] sMethod = new String[]
	{
		LangUtil.translate("保留原轮廓"),
		LangUtil.translate("包含原区域"),
		LangUtil.translate("等距简化"),
	};
	/**
	 * Index into sMethod, passed unchanged to SimplifyMapShape as the method code.
	 */
	int iMethod = 0;
	
	boolean loadIntentData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if( bundle == null )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bundle.getInt("idObj");
		
		return true;
	}
	
	void initTexts()
	{
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("图形简化"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));

		UiHelper.setTextIfChanged(methodLabel, LangUtil.translate("简化方式"));
		UiHelper.setTextIfChanged(countLabel, LangUtil.translate("目标点数"));
		UiHelper.setHintIfChanged(countEdit, LangUtil.translate("请输入"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		int action = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if(action >= 0)
			return;
		
		UiHelper.getResultExtras(resultCode, data);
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
			String sKey = UiHelper.getEditTextText(countEdit).trim();
			if( sKey.isEmpty() )
			{
				oFun.showMessage(this, LangUtil.translate("目标点数不能为空"));
				return;
			}
			int nMtpDst = JNIOCommon.atoi(sKey);
			// Accepts nMtpMin <= target < nMtp. For example, nMtp 500 with minimum 10 allows 10 to
			// 499, so entering 500 shows the range message.
			if( nMtpDst < nMtpMin || nMtpDst >= nMtp )
			{
				oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("目标点数范围必须在(%1 - %2)之间"), nMtpMin, nMtp));
				return;
			}
			if( !JNIOMapSrv.SimplifyMapShape(objId, nMtpDst, iMethod) ) {
				oFun.showMessage(this, LangUtil.translate("操作失败"));
				return;
			}
			UiHelper.finishWithOkExtras(this, null);
		}
		else if( v == methodButton )
		{
			// Choosing a method also calls refreshInfo(), which overwrites any count the user
			// typed with the suggested value.
			DialogInterface.OnClickListener dialogFunc = (dialog, which) ->
			{
				iMethod = which;
				UiHelper.setTextIfChanged(methodButton, sMethod[which]);
				refreshInfo();
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, sMethod, LangUtil.translate("简化方式"), 0x11, iMethod, dialogFunc, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !loadIntentData() )
		{
			finish();
			return;
		}
		setContentView(LayoutIds.shape_simplity);
		
		titleBar = new TopBarViews(this);
		tipText = (TextView)findViewById(ViewIds.tip_text);
		methodLabel = (TextView)findViewById(ViewIds.method_label);
		countLabel = (TextView)findViewById(ViewIds.count_label);
		methodButton = (Button)findViewById(ViewIds.method_button);
		countEdit = (EditText)findViewById(ViewIds.count_edit);
		
		initTexts();
		
		nRing = 0;
		nHole = 0;
		nMtpMin = 10;
		int[] piRing = new int[1];
		int[] piHole = new int[1];
		int[] piMin = new int[1];
		// Each single-element array receives one out value from the native call; nMtp comes from
		// the returned shape instead.
		VcMapShape mapShape = JNIOMapSrv.GetShapeRingNum(objId, piRing, piHole, piMin);
		nRing = piRing[0];
		nHole = piHole[0];
		nMtpMin = piMin[0];
		nMtp = mapShape.nMtp;
		
		UiHelper.setTextIfChanged(methodButton, sMethod[iMethod]);
		methodButton.setOnClickListener(this);
		titleBar.setClickListeners(this, true);

		
		// Replaces the default chosen above. Shapes over 10000 vertices start on the equidistant
		// method (index 2), all others on index 0.
		iMethod = nMtp > 10000?2:0;
		UiHelper.setTextIfChanged(methodButton, sMethod[iMethod]);
		
		refreshInfo();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void refreshInfo()
	{
		String sName = LangUtil.translate("顶点个数")+LangUtil.format(":%d\n",nMtp);
		int iTmp;
		
		// Shapes under 10 vertices disable the confirm button and get no suggested count.
		if( nMtp < 10 )
		{
			sName += LangUtil.fillPlaceholders(LangUtil.translateWithLong("少于%1个顶点的图形不支持简化操作。", 10L), 10);
			
			titleBar.rightButton.setEnabled(false);
			UiHelper.setTextIfChanged(tipText, sName);
			return;
		}
		
		// halve from 100 until the value falls below the vertex count
		for( iTmp = 100; iTmp >= nMtp; iTmp/=2 );
		// Raises the suggestion to the minimum, so it can reach or exceed nMtp when the minimum is
		// high.
		if( iTmp < nMtpMin )
			iTmp = nMtpMin;
		UiHelper.setTextIfChanged(countEdit, LangUtil.format("%d", iTmp));

		
		// The hole warning applies only to method 1; method 2 adds no description text.
		if( nHole > 0 && iMethod == 1 )
			sName += LangUtil.translate("该简化方式将忽略镂空部分信息。");
		if( iMethod == 0 )
		{
			sName += LangUtil.translate("[保留原轮廓]方案将最大程度保留原有图形的轮廓，但可能会丢失部分图形区域。且目标点数越少丢失越严重。");
		}
		else if( iMethod == 1 )
		{
			sName += LangUtil.translate("[包含原区域]方案将完整包含原图形区域，但会一定程度增加图形区域范围。且目标点数越少区域范围增加越多。");
		}
		
		UiHelper.setTextIfChanged(tipText, sName);
	}
}
