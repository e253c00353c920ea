/*
 * Edits where one screen element, given by the nBtnId extra, is placed: a horizontal and a
 * vertical alignment, each with a distance field. loadElementInfo fills the fields from
 * LayoutPositions. attr[0] and attr[2] are alignment indexes into the two option arrays, attr[1]
 * and attr[3] the margin and offset. Choosing an alignment relabels the fields through
 * updateHints. Save runs validateAndSave, which checks both numbers against computeMaxSizes bounds
 * or 0–100 and then stores and applies them. Users whose VIP level is zero or less are warned
 * after saving. Reset clears the stored configuration and saves the defaults that reload.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

public class CustomElementActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	StatusBarToolbar mNaviBar;
	TextView title; 
	TextView saveText;
	TextView halign_tv;
	TextView horientation_tv;
	Button horientation;
	TextView vorientation_tv;
	Button vorientation;
	TextView vert_tv;
	LinearLayout margin_layout;
	TextView margin_tv;
	EditText margin_edit;
	TextView margin_unit_tv;
	LinearLayout offset_layout;
	TextView offset_tv;
	EditText offset_edit;
	TextView offset_unit_tv;
	Button reset_btn;
	
	String str_title = null;
	/**
	 * The element to edit; onCreate treats 0 as a missing extra and closes.
	 */
	int btn_id = 0;
	/**
	 * Upper pixel limits for the distance fields, set by computeMaxSizes and reset on each
	 * configuration change.
	 */
	int max_margin;
	int max_offset;
	
	/**
	 * Positions match halign_idx: 0 left, 1 right, 2 centre, the last making the margin a
	 * percentage. vorientation_strs is laid out the same way for valign_idx.
	 */
	final String[] horientation_strs = {
			LangUtil.translate("靠左对齐"), 
			LangUtil.translate("靠右对齐"), 
			LangUtil.translate("左右对齐")};
	int halign_idx = 0;
	
	final String[] vorientation_strs = {
			LangUtil.translate("靠上对齐"), 
			LangUtil.translate("靠下对齐"), 
			LangUtil.translate("上下对齐")};
	int valign_idx = 0;
	int oldHalignIndex;
	int oldValignIndex;
	
	private void loadElementInfo()
	{
		int[] attr = new int[4];
    	if(LayoutPositions.computeLayoutFromConfig(btn_id, attr)) {
    		halign_idx = attr[0];
    		// The stored index is used directly, so it must be 0–2 or the array lookup throws.
    		UiHelper.setTextIfChanged(horientation, horientation_strs[halign_idx]);
    		valign_idx = attr[2];
    		UiHelper.setTextIfChanged(vorientation, vorientation_strs[valign_idx]);
    		
    		UiHelper.setTextIfChanged(margin_edit, LangUtil.format("%s", attr[1]));
    		UiHelper.setTextIfChanged(offset_edit, LangUtil.format("%s", attr[3]));
    		
    	}else {
			// On failure the screen closes, and the return skips updateHints.
			AppLog.logBoth(getClass().getSimpleName(), "onCreate getInterfaceElementInfo error");
            finish();
    		return;
		}
    	updateHints();
	}
	
    @Override
    public void onClick(View v) {
    	if(v == saveText){
    		if(validateAndSave()){
    			// The values are saved before the VIP check, so the alert only informs. The screen
    			// closes once the dialog is dismissed.
    			if(JNIOMapSrv.GetVipLevel() <= 0){
    				oFun.showAlertWithCallback(CustomElementActivity.this, LangUtil.translate("温馨提示"), 
        					LangUtil.translate("您不是VIP用户,所做的修改将无法生效"), 
        					new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								dialog.dismiss();
    								finish();
    							}
    						});
    				return;
    			}
    			finish();
    		}
    	}else if(v == horientation){
    		oFun.showSingleChoice(this, horientation_strs, LangUtil.translate("水平方向"), Gravity.CENTER, halign_idx, new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which) {
        			// Labels and hints are only refreshed when the choice really changes; picking
        			// the current option just closes the dialog.
        			if(halign_idx != which){
        				oldHalignIndex = halign_idx;
        				halign_idx = which;
        				UiHelper.setTextIfChanged(horientation, horientation_strs[which]);
        				updateHints();
        			}
        			dialog.dismiss(); 
				}
    		}, null);
    	}else if(v == vorientation){
    		oFun.showSingleChoice(this, vorientation_strs, LangUtil.translate("垂直方向"), Gravity.CENTER, valign_idx, new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which) {
        			if(valign_idx != which){
        				oldValignIndex = valign_idx;
        				valign_idx = which;
        				UiHelper.setTextIfChanged(vorientation, vorientation_strs[which]);
        				updateHints();
        			}
        			dialog.dismiss(); 
				}
    		}, null);
    	}else if(v == reset_btn){
    		oFun.showConfirm(this, null, 
    				LangUtil.format("%s\n%s", LangUtil.translate("该操作将会清空主界面元素坐标的值"),LangUtil.translate("是否要继续？")),
    				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the element's stored values, reloads the defaults, saves them
							// back through validateAndSave and closes with an OK result.
							DateUtil.clearMacCfgValue(LayoutPositions.getElementName(btn_id));
							loadElementInfo();
							validateAndSave();
							UiHelper.finishWithOkExtras(CustomElementActivity.this, null);
						}
					});
    	}
    }
       
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Screen size changes on rotation, so the limits are recomputed.
    	computeMaxSizes();
    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = this.getIntent().getExtras();
        if(bundle == null)
        {
            AppLog.logBoth(getClass().getSimpleName(), "onCreate bundle == null");
            finish();
            return;
        }
        str_title = bundle.getString("strTitle");
        btn_id = bundle.getInt("nBtnId");
        // Both a non-empty title and a non-zero element id are required before any layout is set.
        if( (str_title == null || str_title.isEmpty()) || btn_id == 0 )
        {
            AppLog.logBoth(getClass().getSimpleName(), "onCreate bundle data error");
            finish();
            return;
        }
        
        setContentView(ResourceIds3.customElementLayout);

        mNaviBar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
        title = (TextView) findViewById(ViewIds.toolbarTitle);
        saveText = (TextView) findViewById(ViewIds.toolbarRight);
        halign_tv = (TextView) findViewById(ViewIds.alignModeText);
        horientation_tv = (TextView) findViewById(ViewIds.horizontalAlignText);
        horientation = (Button) findViewById(ViewIds.horizontalAlignButton);
        vorientation_tv = (TextView) findViewById(ViewIds.verticalAlignText);
        vorientation = (Button) findViewById(ViewIds.verticalAlignButton);
        vert_tv = (TextView) findViewById(ViewIds.coordText);
        margin_layout = (LinearLayout) findViewById(ViewIds.marginLayout);
        margin_tv = (TextView) findViewById(ViewIds.marginLabel);
        margin_edit = (EditText) findViewById(ViewIds.marginEdit);
        margin_unit_tv = (TextView) findViewById(ViewIds.marginUnitText);
        offset_layout = (LinearLayout) findViewById(ViewIds.offsetLayout);
        offset_tv = (TextView) findViewById(ViewIds.offsetLabel);
        offset_edit = (EditText) findViewById(ViewIds.offsetEdit);
        offset_unit_tv = (TextView) findViewById(ViewIds.offsetUnitText);
        reset_btn = (Button) findViewById(ViewIds.resetButton);
        
        setLabels();
        UiHelper.setTextIfChanged(title, str_title);
        
        // Back leaves without saving.
        mNaviBar.setNavigationOnClickListener(v -> finish());
        saveText.setOnClickListener(this);
        horientation.setOnClickListener(this);
        vorientation.setOnClickListener(this);
        reset_btn.setOnClickListener(this);
		
		// Bounds are set before loadElementInfo shows any values, so a later save checks against
		// them.
		computeMaxSizes();
		
		loadElementInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos,
			long id) {
		updateHints();
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
	}
	
	void setLabels(){
		UiHelper.setTextIfChanged(saveText, LangUtil.translate("保存"));
    	UiHelper.setTextIfChanged(halign_tv, LangUtil.translate("对齐方式"));
    	UiHelper.setTextIfChanged(horientation_tv, LangUtil.translate("水平方向"));
    	UiHelper.setTextIfChanged(vorientation_tv, LangUtil.translate("垂直方向"));
    	UiHelper.setTextIfChanged(vert_tv, LangUtil.translate("坐标"));
    	UiHelper.setTextIfChanged(reset_btn, LangUtil.translate("恢复默认设置"));
    	
	}
	
	// Usable screen area in dp, rounded down to multiples of 8
	void computeMaxSizes() {
		// Example: density 2, 1080×1920 px and a 112 px toolbar give width (1080 − 64) / 2 = 508
		// dp, rounded down to 504. Height is (1920 − 160 − 112) / 2 = 824 dp. This needs
		// ActivityHolder.mainActivity and its toolbar to be set.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		float density = metrics.density;
		int widthPx = (int)(metrics.widthPixels - 32.0F * density);
		int heightPx = (int)(metrics.heightPixels - 80.0F * density) - ActivityHolder.mainActivity.toolbarView.getHeight();
		
		max_margin = (int)(widthPx / density) / 8 * 8;
		max_offset = (int)(heightPx / density) / 8 * 8;
	}
	
	/**
	 * Modes 0 and 1 are pixel distances with a multiple-of-8 hint. Mode 2 is a percentage with no
	 * hint and a % unit. The margin field follows halign_idx, the offset field valign_idx.
	 */
	void updateHints() {
    	if(halign_idx == 0) {
        	UiHelper.setTextIfChanged(margin_tv, LangUtil.translate("左边间距"));
    		margin_edit.setHint(LangUtil.fillPlaceholders(LangUtil.translate("请输入%1的倍数"), 8));
    	}else if(halign_idx == 1){
        	UiHelper.setTextIfChanged(margin_tv, LangUtil.translate("右边间距"));
    		margin_edit.setHint(LangUtil.fillPlaceholders(LangUtil.translate("请输入%1的倍数"), 8));
    	}else{
    		margin_edit.setHint("");
        	UiHelper.setTextIfChanged(margin_tv, LangUtil.translate("水平中心点百分比"));
    	}
    	UiHelper.setTextIfChanged(margin_unit_tv, (halign_idx == 2) ? "%" : LangUtil.translate("像素"));
    	if(valign_idx == 0) {
        	UiHelper.setTextIfChanged(offset_tv, LangUtil.translate("顶端间距"));
    		offset_edit.setHint(LangUtil.fillPlaceholders(LangUtil.translate("请输入%1的倍数"), 8));
    	}else if(valign_idx == 1){
        	UiHelper.setTextIfChanged(offset_tv, LangUtil.translate("底端间距"));
    		offset_edit.setHint(LangUtil.fillPlaceholders(LangUtil.translate("请输入%1的倍数"), 8));
    	}else{
        	UiHelper.setTextIfChanged(offset_tv, LangUtil.translate("垂直中心点百分比"));
    		offset_edit.setHint("");
    	}
    	UiHelper.setTextIfChanged(offset_unit_tv, (valign_idx == 2) ? "%" : LangUtil.translate("像素"));
    	
	}
	
	boolean validateAndSave()
	{
    	int margin,offset;
    	try {
    		// Any exception while reading either field shows one tip and returns false, so nothing
    		// is saved.
    		margin = JNIOCommon.atoi(UiHelper.getEditTextText(margin_edit));
        	offset = JNIOCommon.atoi(UiHelper.getEditTextText(offset_edit));
    	}catch (Exception e){
    		oFun.showTip(this, LangUtil.translate("请输入一个整数"));
    		return false;
    	}
    	// Bounds are inclusive: percentage mode allows 0–100, pixel modes allow 0 to the computed
    	// limit. With max_margin 504, a margin of 504 passes and 512 fails. The first failing
    	// field shows an alert and stops the save.
    	if(halign_idx == 2){
    		if(margin < 0 || margin > 100){
    			oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("水平中心点百分比范围必须在(%1 - %2)之间"), 0, 100));
    			return false;
    		}
    	}else{
    		if(margin < 0 || margin > max_margin){
    			oFun.showAlert(this, null, 
    					LangUtil.fillPlaceholders(
    							LangUtil.translate(halign_idx == 0 ? "左边间距范围必须在(%1 - %2)之间" : "右边间距范围必须在(%1 - %2)之间"), 0, max_margin));
    			return false;
    		}
    	}
    	if(valign_idx == 2){
    		if(offset < 0 || offset > 100){
    			oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("垂直中心点百分比范围必须在(%1 - %2)之间"), 0, 100));
    			return false;
    		}
    	}else{
    		if(offset < 0 || offset > max_offset){
    			oFun.showAlert(this, null, 
    					LangUtil.fillPlaceholders(
    							LangUtil.translate(valign_idx == 0 ? "顶端间距范围必须在(%1 - %2)之间" : "底端间距范围必须在(%1 - %2)之间"), 0, max_offset));
    			return false;
    		}
    		
    	}
    	//保存
    	LayoutPositions.setElementMargins(btn_id, halign_idx, margin, valign_idx, offset);
    	
		LayoutPositions.applyLayoutForElement(btn_id);
		
		return true;
	}
}
