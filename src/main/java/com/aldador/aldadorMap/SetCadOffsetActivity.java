/*
 * Collects the parameters of an offset operation on the object whose id arrives in the launching
 * intent's extras. The parameters are a distance in metres, a direction index and a corner-type
 * index. Direction and corner type are each chosen from a two-entry dialog and kept as list
 * positions. The confirm button validates the distance before packing all three values into a
 * bundle and finishing through UiHelper. Without extras the screen closes at once.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SetCadOffsetActivity extends ImmersiveBaseActivity implements View.OnClickListener{

	TopBarViews topBar;
	LinearLayout contentLayout;
	
	TextView offsetLabel;
	TextView directionLabel;
	EditText offsetInput;
	Button directionButton;
	TextView angleTypeLabel;
	Button angleTypeButton;
	
	int objectId;
	
	//参数
	final int type = 1;
	final String[] directionNames = new String[]{
			LangUtil.translate("逆时针方向"),
			LangUtil.translate("顺时针方向")
			};
	int directionIndex = 0;
	final String[] angleTypeNames = new String[]{
			LangUtil.translate("圆角"),
			LangUtil.translate("锐角")
			};
	int angleTypeIndex = 0;
	
	/**
	 * Returns false when the launching intent has no extras, so onCreate can finish before
	 * inflating anything. When extras exist but lack idObj, Bundle.getInt yields 0.
	 */
	boolean loadObjectId(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			AppLog.logDetail(this,"InitBundleData bundle == null");
			return false;
		}
		objectId = bundle.getInt("idObj");
		return true;
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value from handleActivityResult means the result was consumed there. Only
		// otherwise are the result extras read.
		int handled = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (handled >= 0) return;
		UiHelper.getResultExtras(resultCode, data);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView, so none of the view fields are set on this path.
        if (!loadObjectId()) {
			finish();
			return;
		}
        
    	setContentView(ResourceIds3.layoutSetCadOffset);
    	topBar = new TopBarViews(this);
    	contentLayout = (LinearLayout)findViewById(ViewIds.layoutContent);
		
		offsetLabel = (TextView)findViewById(ViewIds.textOffset);
		directionLabel = (TextView)findViewById(ViewIds.textDirection);
		angleTypeLabel = (TextView)findViewById(ViewIds.textAngleType);
		offsetInput =(EditText)findViewById(ViewIds.editOffset);
		
		directionButton = (Button)findViewById(ViewIds.btnDirection);
		directionButton.setOnClickListener(this);
		angleTypeButton = (Button)findViewById(ViewIds.btnAngleType);
		angleTypeButton.setOnClickListener(this);
		
		initLabels();
        topBar.setClickListeners(this, true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
	public void onClick(View v) {
		
		if (v == topBar.leftButton){
			finish();
		}
		else if (v == topBar.rightButton){
			double miter = JNIOCommon.atof(UiHelper.getEditTextText(offsetInput));
			// Accepted distances lie in the range (0, 10000]. For example, 0 or -5 is refused,
			// 10000 is accepted and 10000.5 is refused. On refusal an alert is shown and the
			// screen stays open.
			if(miter <= 0 || miter > 10000)
			{
				oFun.showAlert(this, null, LangUtil.translate("偏移量必须大于0，小于10000"));
				return;
			}
			Bundle bundle = new Bundle();
			// The direction and corner type are sent as their list positions, 0 or 1, next to the
			// distance stored as a double under dMiter.
			bundle.putInt("iVaue_data1", directionIndex);
			bundle.putInt("iVaue_data2", angleTypeIndex);	
			bundle.putDouble("dMiter", miter);
			UiHelper.finishOkWithExtras(this, bundle);
		}else if(v == directionButton){
			SetCadOffsetActivity activity = this;
			// The picked position is stored and shown on the button. It leaves this screen only
			// through a successful confirm.
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.directionIndex = which;
				UiHelper.setTextIfChanged(activity.directionButton, activity.directionNames[which]);
				dialog.dismiss();
			};
			oFun.showChoiceWithGravity(this, directionNames, LangUtil.translate("偏移方向"),
				Gravity.CENTER, directionIndex, listener, null);
		}else if(v == angleTypeButton){
			SetCadOffsetActivity activity = this;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				activity.angleTypeIndex = which;
				UiHelper.setTextIfChanged(activity.angleTypeButton, activity.angleTypeNames[which]);
				dialog.dismiss();
			};
			oFun.showChoiceWithGravity(this, angleTypeNames, LangUtil.translate("外角类型"),
				Gravity.CENTER, angleTypeIndex, listener, null);
		}
		
	}
	
	void initLabels()
	{
		UiHelper.setTextIfChanged(topBar.titleText,LangUtil.translate("生成CAD偏移对象"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(offsetLabel, LangUtil.translate("偏移量(米)"));
		UiHelper.setTextIfChanged(directionLabel, LangUtil.translate("偏移方向"));
		UiHelper.setTextIfChanged(angleTypeLabel, LangUtil.translate("外角类型"));
		// Both buttons start on position 0 of their lists, matching the initial directionIndex and
		// angleTypeIndex values.
		UiHelper.setTextIfChanged(directionButton, directionNames[directionIndex]);
		UiHelper.setTextIfChanged(angleTypeButton, angleTypeNames[angleTypeIndex]);
		UiHelper.setHintIfChanged(offsetInput, LangUtil.translate("请输入"));
	}


}
