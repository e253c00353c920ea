/*
 * Debug settings screen with one checkbox that mirrors the native import-object flag. onCreate
 * checks the box only when GetIImportObj returns 1. The right button writes the box state back as
 * 1 or 0 and finishes, while the left button finishes without writing anything.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

// 调试配置界面
public class ImportConfigTestActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	TopBarViews titleBar;
	TextView warningText;
	CheckBox overlapModeCheckBox;
	int importObjFlag = 0;
	void initViews()
	{
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.format("%s[%s]", LangUtil.translate("调试配置"), LangUtil.translate("退出程序失效"))); 
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定")); 
		UiHelper.setTextIfChanged(warningText, "警告:调试配置仅用于恢复数据或特殊用途，可能损坏正常的数据，建议您使用前先备份现有数据");
		// The alpha byte FF makes the red text fully opaque.
		warningText.setTextColor(0xFFFF0000); //Android显示为"#AARRGGBB"
		UiHelper.setTextIfChanged(overlapModeCheckBox, "开启导入对象容差模式"); 
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceIds3.importConfigTestLayout);
		titleBar = new TopBarViews(this);
		warningText = (TextView)findViewById(ViewIds.warningTextView); 
		overlapModeCheckBox = (CheckBox)findViewById(ViewIds.importObjCheckBox); 
		
		initViews();
		// 点击事件
		titleBar.setClickListeners(this, true);
		
		importObjFlag = JNIOCommon.GetIImportObj();
		overlapModeCheckBox.setChecked((importObjFlag == 1));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onClick(View v) {
		if( v == titleBar.leftButton )
		{
			finish();
			return;
		}
		if( v == titleBar.rightButton )
		{
			// The activity finishes as cancelled even though the flag has just been saved.
			JNIOCommon.SetIImportObj(overlapModeCheckBox.isChecked()?1:0);
			UiHelper.finishCancelled(this);
		}
		
	}

}
