/*
 * Lets the user edit the track style held in the static SrhMapSignActivity.sharedTrackAttr, where
 * each attribute has a check box flag (the b* fields) and a value control. onCreate binds views
 * and listeners, then populateViews copies the shared values into the controls and local indexes.
 * Dialogs, the color picker and the color and track selection activities change those indexes, and
 * some of them write shared fields at once (line color, show type). The OK button writes all flags
 * and values back, checks the width and finishes with RESULT_OK. updateUnitLabel and
 * updateEnabledStates keep the unit text and the enabled controls in step with the check boxes and
 * the chosen style.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StatusBarToolbar;

public class SrhTrackAttrActivity  extends ImmersiveBaseActivity implements
		android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	StatusBarToolbar toolbar;
	CheckBox lineColorCheck;
	CheckBox lineWidthCheck;
	CheckBox lineOpacityCheck;
	CheckBox lineTypeCheck;
	CheckBox showTypeCheck;
	CheckBox trackTypeCheck;
	Button colorButton;
	Button alphaButton;
	TextView unitLabel;
	TextView okButton;
    EditText widthEdit;    
    ImageButton lineTypeImage;
    
    ImageButton colorPickButton;
    Button selectTrackButton;
    Button styleButton;
    Button trackTypeButton;
    ImageView styleImage;
    RelativeLayout previewLayout;
    TextView unitText ,titleView;
    
    
    /**
     * Selection state for the track style dialog; the OK handler and updateUnitLabel read its
     * current int value, so it must be set before either runs.
     */
    TreeNode styleEntry;
    /**
     * Line type choices, whose current object is the bitmap shown on lineTypeImage; on OK its
     * valueIndex is stored as iLineType.
     */
    TreeNode lineTypeEntry;
    
    /**
     * Display color last drawn on colorPickButton; the OK handler builds dwLineClr from it
     * together with colorIndex.
     */
    int previewColor;
    
	/**
	 * Request codes that tell onActivityResult whether a result came from the color list activity
	 * or the track selection activity.
	 */
	public final int colorRequestCode= 102;
	public final int trackRequestCode= 103;
    
	/**
	 * Passed to every color helper call and never changed here.
	 */
	int defaultIndex = 0;
	
	/**
	 * Parallel to colorValues; the last entry is the custom color, which opens the color picker
	 * instead of using a table value.
	 */
	String [] colorNames = MapFunctions.getColorNameList(false).toArray(new String[0]);
	int colorValues[] = oFun.toIntArray(MapFunctions.getColorValues(false).toArray(new Integer[0]));
	int colorIndex = 0;    
	
	/**
	 * Parallel to alphaValues; alphaIndex indexes both.
	 */
	String [] alphaNames   = MapFunctions.getTransparencyList(false).toArray(new String[0]);
	int alphaValues[] = oFun.toIntArray(MapFunctions.getTransparencyValues(false));
	int alphaIndex = 0;
	
	/**
	 * Set only when the user picks from the line type dialog, so an untouched iLineType is not
	 * overwritten on OK.
	 */
	boolean lineTypeChanged = false;
	
	/**
	 * Fills titles, labels and the width hint by passing each fixed key through
	 * LangUtil.translate; must run after the views are found in onCreate.
	 */
	void initTexts()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("\u8f68\u8ff9\u5c5e\u6027"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("\u786e\u5b9a"));
		UiHelper.setHintIfChanged(widthEdit, LangUtil.translate("\u8bf7\u8f93\u5165"));
		UiHelper.setTextIfChanged(showTypeCheck, LangUtil.translate("\u8f68\u8ff9\u98ce\u683c"));
		UiHelper.setTextIfChanged(trackTypeCheck, LangUtil.translate("\u8f68\u8ff9\u98ce\u683c"));
		UiHelper.setTextIfChanged(lineColorCheck, LangUtil.translate("\u7ebf\u6761\u989c\u8272"));
		UiHelper.setTextIfChanged(lineWidthCheck, LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6"));
		UiHelper.setTextIfChanged(lineOpacityCheck, LangUtil.translate("\u7ebf\u6761\u900f\u660e\u5ea6"));
		UiHelper.setTextIfChanged(unitText, LangUtil.translate("\u50cf\u7d20"));
		UiHelper.setTextIfChanged(lineTypeCheck, LangUtil.translate("\u7ebf\u578b"));
		
		
		UiHelper.setTextIfChanged(selectTrackButton, LangUtil.translate("\u9009\u62e9\u8f68\u8ff9"));
	}
	
	/**
	 * Track class names; trackTypeIndex indexes this array directly and is stored unchanged as
	 * iTrackType.
	 */
	String [] trackTypeNames = MapFunctions.getTrackClassList().toArray(new String[0]);
	int trackTypeIndex = 0;
		
	public void updateColorPreview(int dwColorVal, boolean bRevert,ImageButton previewImg)
	{
		// Resolves the color to show from colorIndex and the raw value; every call in this class
		// passes bRevert false, so withAlpha is always applied.
		int dwClr = oFun.getDisplayColor(defaultIndex, colorIndex, dwColorVal, false); 
		if(!bRevert)dwClr = DataUtils.withAlpha(dwClr,true);
		// Only the color button's preview is remembered, because OK rebuilds the saved color from
		// previewColor.
		if(previewImg == colorPickButton)previewColor = dwClr;
		if(previewImg!=null)previewImg.setBackgroundColor(dwClr);
	}	
    
    /**
     * Copies sharedTrackAttr into every control; also called again after a track is picked, so it
     * must only read the shared object and rebuild the local indexes.
     */
    private void populateViews() {
		// The listeners are already set when onCreate calls this, so each setChecked may fire
		// onCheckedChanged and refresh enabled states early.
		lineColorCheck.setChecked( SrhMapSignActivity.sharedTrackAttr.bLineColor != 0 );
		lineWidthCheck.setChecked( SrhMapSignActivity.sharedTrackAttr.bLineWidth != 0 );
		lineOpacityCheck.setChecked( SrhMapSignActivity.sharedTrackAttr.bLineOpacity != 0 );
		lineTypeCheck.setChecked( SrhMapSignActivity.sharedTrackAttr.bLineType != 0 );
		showTypeCheck.setChecked( SrhMapSignActivity.sharedTrackAttr.bShowType != 0 );
		trackTypeCheck.setChecked( SrhMapSignActivity.sharedTrackAttr.bTrackType != 0 );
	    	
		TreeNode entry = new TreeNode(LangUtil.translate("\u8f68\u8ff9\u98ce\u683c"));
		MapFunctions.fillTrackStyleList(entry, false, false, false);	
		// Selects the entry whose int value equals iShowType, passing 0 as the second argument.
		entry.selectIntValue(SrhMapSignActivity.sharedTrackAttr.iShowType, 0);
		UiHelper.setTextOrEmpty(styleButton, entry.getCurrentName());
		styleEntry = entry;
		
	    UiHelper.setTextIfChanged(widthEdit, LangUtil.formatText("%d", SrhMapSignActivity.sharedTrackAttr.iLineWidth));
	    
	    colorPickButton.setOnClickListener(this);
		
		//背景色 取反 
		previewLayout.setBackgroundColor(oFun.isNightMode(this)?0xFFFFFFFF:0xFF000000);
		//透明度
		alphaIndex = MapFunctions.transparencyToIndex(JNIOCommon.AlphaValueRevert(SrhMapSignActivity.sharedTrackAttr.iLineAlpha, true),false);
		UiHelper.setTextIfChanged(alphaButton, alphaNames[alphaIndex]);
		//颜色
		colorIndex = MapFunctions.colorToIndex(SrhMapSignActivity.sharedTrackAttr.dwLineClr, false);
		UiHelper.setTextIfChanged(colorButton, colorNames[colorIndex]);		
		
		updateColorPreview(SrhMapSignActivity.sharedTrackAttr.dwLineClr, false, colorPickButton);
		
		lineTypeImage.setBackgroundResource(DrawableRes.bgLineTypeButton);
		
		int iLineType = SrhMapSignActivity.sharedTrackAttr.iLineType;
		entry = oFun.createLineTypeNode(this, iLineType);
		lineTypeEntry = entry;
		
		// Without line type data the screen cannot work, so the activity closes and the rest of
		// the views stay unfilled.
		if (entry == null) {
			finish();
			return;
		}
		// A stored line type beyond the available entries falls back to the first one for display;
		// the shared value is kept unless the user picks a new type.
		if( entry.objectValues.size() <= iLineType ){
			lineTypeEntry.valueIndex = 0;
		}
		
		Object ob = lineTypeEntry.getCurrentObject();
		if (ob instanceof Bitmap) {
			Bitmap bitmap1 = (Bitmap) ob;
			lineTypeImage.setImageBitmap(bitmap1);
		}
		
		// iTrackType is used directly as an index into trackTypeNames, so it must lie within that
		// array.
		trackTypeIndex = SrhMapSignActivity.sharedTrackAttr.iTrackType;
		// Needs styleEntry from above; it also writes iShowType back and refreshes enabled states.
		updateUnitLabel();
		UiHelper.setTextIfChanged(trackTypeButton, trackTypeNames[trackTypeIndex]);
		
		AppUtil.setAdjustResize(SrhTrackAttrActivity.this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-negative value means UiHelper has already dealt with this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		
		BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
		if (extras == null) {
			return;
		}
		
		if(requestCode == colorRequestCode ) {
			// -1 means the list returned no selection, and nothing changes.
			int nSelect = extras.getInt("nSelect" , -1);
			if( nSelect != -1 ) {
				colorIndex = nSelect;
				int customIndex = colorNames.length-1;
				UiHelper.setTextIfChanged(colorButton, colorNames[colorIndex]);
				// Picking the last entry opens the color picker seeded with the current color; the
				// shared color and preview are updated only when the picker calls back.
				if( customIndex == nSelect ) {
					//说明时自定义颜色
					ObjectCallback listener = new ObjectCallback() {
						

						@Override
						public void onObject( Object object ) {
							
							SrhMapSignActivity.sharedTrackAttr.dwLineClr = (Integer)object;
							updateColorPreview(SrhMapSignActivity.sharedTrackAttr.dwLineClr, false, colorPickButton);

						}
					};
					oFun.showColorPicker(SrhTrackAttrActivity.this, SrhMapSignActivity.sharedTrackAttr.dwLineClr, listener);							
					return ;
				}					
				SrhMapSignActivity.sharedTrackAttr.dwLineClr = colorValues[colorIndex];
				updateColorPreview(SrhMapSignActivity.sharedTrackAttr.dwLineClr, false, colorPickButton);
					
			}	
		} else if(requestCode == trackRequestCode )
		{
			// The selection activity leaves its chosen ids in a static array; only the first id is
			// used.
			if(MapObjSelActivity.selectedIds == null ||  MapObjSelActivity.selectedIds.length==0) return ;
			VcMapTrack trackItem = JNIOMapSrv.GetObjMapTrack(MapObjSelActivity.selectedIds[0], true);
			if( trackItem != null) {
				SrhMapSignActivity.sharedTrackAttr.dwLineClr = trackItem.mtd.dwLineClr;
				SrhMapSignActivity.sharedTrackAttr.iLineWidth = trackItem.mtd.iLineWidth;
				SrhMapSignActivity.sharedTrackAttr.iLineAlpha = trackItem.mtd.iLineAlpha;
				SrhMapSignActivity.sharedTrackAttr.iLineType = trackItem.mtd.iLineType;
				SrhMapSignActivity.sharedTrackAttr.iShowType = trackItem.mtd.iShowType;
				SrhMapSignActivity.sharedTrackAttr.iTrackType = trackItem.iTrackType;
				// populateViews resets the check boxes from the stored flags, which OK has not yet
				// written, so the user's current ticks are saved here and restored after the
				// values from the chosen track are loaded.
				boolean[] checks = { lineColorCheck.isChecked(), lineWidthCheck.isChecked(), lineOpacityCheck.isChecked(),
						lineTypeCheck.isChecked(), showTypeCheck.isChecked(), trackTypeCheck.isChecked() };
				populateViews();
				lineColorCheck.setChecked(checks[0]);
				lineWidthCheck.setChecked(checks[1]);
				lineOpacityCheck.setChecked(checks[2]);
				lineTypeCheck.setChecked(checks[3]);
				showTypeCheck.setChecked(checks[4]);
				trackTypeCheck.setChecked(checks[5]);
			}			
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any check box change re-evaluates which value controls are enabled.
		updateEnabledStates();
	}
	

	@Override
	public void onClick(View v) {
	    if(v == okButton)
		{
			SrhMapSignActivity.sharedTrackAttr.bLineColor = ( lineColorCheck.isChecked() ? 1:0);
			SrhMapSignActivity.sharedTrackAttr.bLineWidth = ( lineWidthCheck.isChecked() ? 1:0);
			SrhMapSignActivity.sharedTrackAttr.bLineOpacity = ( lineOpacityCheck.isChecked() ? 1:0);
			SrhMapSignActivity.sharedTrackAttr.bLineType = ( lineTypeCheck.isChecked() ? 1:0);
			SrhMapSignActivity.sharedTrackAttr.bShowType = ( showTypeCheck.isChecked() ? 1:0);
			SrhMapSignActivity.sharedTrackAttr.bTrackType = ( trackTypeCheck.isChecked() ? 1:0);
			// Example of the width limit below: in pixel styles 0 or 31 is rejected and 30
			// accepted, while in a style for which IS_MAP_TRACK_TYPE_CM is true the limit is
			// 10000. When a value is rejected, the fields written before the check stay in the
			// shared object and iTrackType keeps its old value.
			SrhMapSignActivity.sharedTrackAttr.iShowType = styleEntry.getCurrentIntValue();
			
			if( lineTypeChanged == true) {
				SrhMapSignActivity.sharedTrackAttr.iLineType = lineTypeEntry.valueIndex;
			}
			SrhMapSignActivity.sharedTrackAttr.dwLineClr = MapFunctions.composeColorValue(previewColor, colorIndex, false);
			// Any exception from parsing or converting the width is reported as a request for an
			// integer, and the screen stays open.
			try {
				SrhMapSignActivity.sharedTrackAttr.iLineWidth = JNIOCommon.atoi(UiHelper.getEditTextText(widthEdit));
				SrhMapSignActivity.sharedTrackAttr.iLineAlpha = JNIOCommon.AlphaValueRevert( alphaValues[alphaIndex], false);
				String strMsg = LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6\u4e3a%1-%2\u50cf\u7d20");
				int max = 30; 
				if( JNIODef.IS_MAP_TRACK_TYPE_CM(SrhMapSignActivity.sharedTrackAttr.iShowType)){
					strMsg = LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6\u4e3a%1-%2\u5398\u7c73");
					max = 10000;
				}
				if(SrhMapSignActivity.sharedTrackAttr.iLineWidth<1 || SrhMapSignActivity.sharedTrackAttr.iLineWidth > max) {

					// Fills the two numbered placeholders with 1 and max before showing the
					// message.
					strMsg = LangUtil.fillPlaceholders( strMsg, 1, max);
					oFun.showMessage(this, strMsg);
					return;
				}
				
				SrhMapSignActivity.sharedTrackAttr.iTrackType = trackTypeIndex;
				
			} catch (Exception e) {
				DebugLog.logInfo(this, e.toString());
				oFun.showMessage(this,LangUtil.translate("\u8bf7\u8f93\u5165\u4e00\u4e2a\u6574\u6570"));
				return;
			}	
			
			// The result carries an empty bundle; the caller reads the new values from
			// sharedTrackAttr.
			Bundle data = new Bundle();
			UiHelper.finishOkWithExtras(this, data);
			return ;
	    } else if(v == colorPickButton) {
			ObjectCallback listener = new ObjectCallback() {

				@Override
				public void onObject(Object object) {

					SrhMapSignActivity.sharedTrackAttr.dwLineClr = (Integer)object;
					// A color from the picker is treated as the custom entry, so the index moves
					// to the last name.
					colorIndex = colorNames.length - 1;
					updateColorPreview(SrhMapSignActivity.sharedTrackAttr.dwLineClr, false, colorPickButton);	
					UiHelper.setTextIfChanged(colorButton, colorNames[colorIndex]);						
				}
			
			};
			
			// Despite its name, this is the color currently shown, used as the picker's starting
			// color.
			int lastSelIndex = oFun.getDisplayColor(defaultIndex, colorIndex, SrhMapSignActivity.sharedTrackAttr.dwLineClr, false);
			oFun.showColorPicker(this,lastSelIndex,  listener);
			return ;	
		} else if(v == styleButton || v== styleImage ) {
			String title;
			title = styleEntry.title;
			String[] items = (String[]) styleEntry.names.toArray(new String[0]);
			DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					styleEntry.valueIndex = which;	
					UiHelper.setTextOrEmpty(styleButton, styleEntry.getCurrentName());
					// Changing the style updates iShowType at once, which switches the unit text
					// and may enable or disable the width field.
					updateUnitLabel();
					dialog.dismiss();
				}
			};
			oFun.showSingleChoice(this, items,title, styleEntry.valueIndex, selectListener);
			return;
		}  else if( v == lineTypeImage ){
			IntCallback listener = new IntCallback() {

				@Override
				public void onInt(int nOption) {

					lineTypeEntry.valueIndex = nOption;
					Object ob = lineTypeEntry.getCurrentObject();
					if (ob instanceof Bitmap) {
						Bitmap bitmap1 = (Bitmap) ob;
						lineTypeImage.setImageBitmap(bitmap1);
					}	
					lineTypeChanged = true;
				}
			};				
			// The dialog index becomes valueIndex, and the matching bitmap replaces the button
			// image.
			IconDialogAdapter.showItemDialog(this, lineTypeEntry, listener);					
		} else if(v == alphaButton) {
			String title = LangUtil.translate("\u7ebf\u6761\u900f\u660e\u5ea6");
			String[] items = alphaNames;
			DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					alphaIndex = which;
					UiHelper.setTextIfChanged(alphaButton, alphaNames[which]);
					dialog.dismiss();
				}
			};
			oFun.showSingleChoice(this, items,title, alphaIndex, selectListener);

			
			return;
		} else if( v == colorButton) {
			String strTitle = LangUtil.translate("\u7ebf\u6761\u989c\u8272");
			int dwLineClr = SrhMapSignActivity.sharedTrackAttr.dwLineClr;
			// The chosen index comes back in onActivityResult under colorRequestCode.
			SingleColorCheckActivity.launchColor(SrhTrackAttrActivity.this,
					colorRequestCode, strTitle, colorIndex, dwLineClr, defaultIndex, false);
			return ;
		} else if( v == trackTypeButton) {
			String title = LangUtil.translate("\u8f68\u8ff9\u7c7b\u522b");
			String[] items = trackTypeNames;
			DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					trackTypeIndex = which;
					UiHelper.setTextIfChanged(trackTypeButton, trackTypeNames[which]);
					dialog.dismiss();
				}
			};
			
			oFun.showSingleChoice(this, items,title, trackTypeIndex, selectListener);
			return;
		}
	    else if( v == selectTrackButton ) {
	    	
	        Bundle data = new Bundle();
	        // The result is read under trackRequestCode from MapObjSelActivity.selectedIds.
	        data.putBoolean("bSelAnyOne"	,			false);
	        data.putInt("idObjType"	,			8);
	        UiHelper.startActivityForResultWithExtras(SrhTrackAttrActivity.this,	
		            			MapObjSelActivity.class,
		            			trackRequestCode,
		            			data);	    	
	    	return;
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are only checked for null here; without them the activity closes before any
		// layout is set.
		Bundle bundle = getIntent().getExtras();
		
		if (bundle == null) {
			DebugLog.logBoth(getClass().getSimpleName(), "onCreate bundle == null");
			finish();
			return;			
		}
		
		setContentView(LayoutIds.srhTrackAttr);
		
		toolbar = findViewById(ViewIds.statusBarToolbar);
		titleView = findViewById(ViewIds.toolbarTitle);
		okButton = findViewById(ViewIds.toolbarRightText);
		widthEdit = findViewById(ViewIds.editLineWidth);
		alphaButton = findViewById(ViewIds.btnLineAlpha);
		styleButton = findViewById(ViewIds.btnTrackStyle);
		styleImage =  findViewById( ViewIds.imgTrackStyle);
		lineColorCheck = findViewById( ViewIds.checkLineColor);
		lineWidthCheck = findViewById( ViewIds.checkLineWidth);
		lineOpacityCheck = findViewById( ViewIds.checkLineOpacity);
		lineTypeCheck = findViewById( ViewIds.checkLineType);
		showTypeCheck = findViewById( ViewIds.checkShowType);
		trackTypeCheck = findViewById( ViewIds.checkTrackType);
		colorPickButton = findViewById( ViewIds.imgBtnLineColor);
		colorButton = findViewById( ViewIds.btnLineColor);
		previewLayout = findViewById( ViewIds.layoutLineColor);
		unitText = findViewById( ViewIds.textLineWidthUnit);
		unitLabel =  findViewById(ViewIds.textUnitLabel);
		lineTypeImage = findViewById(ViewIds.imgBtnLineType);
		trackTypeButton = findViewById(ViewIds.btnTrackType);
		selectTrackButton = findViewById(ViewIds.btnSelectTrack);
		

		initTexts();

		toolbar.setNavigationOnClickListener(v -> finish());
		okButton.setOnClickListener(this);
		
		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
		styleButton.setOnClickListener(this);
		styleImage.setOnClickListener(this);
		lineTypeImage.setOnClickListener(this);
		trackTypeButton.setOnClickListener(this);
		selectTrackButton.setOnClickListener(this);
		alphaButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);		
		lineColorCheck.setOnCheckedChangeListener(this);
		lineWidthCheck.setOnCheckedChangeListener(this);
		lineOpacityCheck.setOnCheckedChangeListener(this);
		lineTypeCheck.setOnCheckedChangeListener(this);
		showTypeCheck.setOnCheckedChangeListener(this);
		trackTypeCheck.setOnCheckedChangeListener(this);
		
		// Runs last because it needs every view found and fills the controls that the listeners
		// above act on.
		populateViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void updateEnabledStates() {
		boolean enabled = lineColorCheck.isChecked();
		UiHelper.setEnabledIfChanged(colorButton, enabled);
		UiHelper.setEnabledIfChanged(colorPickButton, enabled);
		UiHelper.setEnabledIfChanged(previewLayout, enabled);

		// Width editing also depends on the show type: SHOW_TYPE_NO_WIDTH disables the field even
		// when its box is ticked.
		enabled = lineWidthCheck.isChecked() && (SrhMapSignActivity.sharedTrackAttr.iShowType != MapTrackDefs.SHOW_TYPE_NO_WIDTH);
		UiHelper.setEnabledIfChanged(widthEdit, enabled);
		UiHelper.setEnabledIfChanged(unitText, enabled);
		
		enabled = lineOpacityCheck.isChecked();
		UiHelper.setEnabledIfChanged(alphaButton, enabled);
		
		enabled = lineTypeCheck.isChecked();
		UiHelper.setEnabledIfChanged(lineTypeImage, enabled);
		
		enabled = showTypeCheck.isChecked();
		UiHelper.setEnabledIfChanged(styleButton, enabled);
		
		enabled = trackTypeCheck.isChecked();
		UiHelper.setEnabledIfChanged(trackTypeButton, enabled);
	}
    
	/**
	 * Writes the style's current int value into sharedTrackAttr.iShowType at once, even if the
	 * user later leaves without OK, then picks the width unit from it.
	 */
	void updateUnitLabel()
	{
		SrhMapSignActivity.sharedTrackAttr.iShowType = styleEntry.getCurrentIntValue();
		String str = LangUtil.translate("\u50cf\u7d20");
		if( JNIODef.IS_MAP_TRACK_TYPE_CM(SrhMapSignActivity.sharedTrackAttr.iShowType) )
			str = LangUtil.translate("\u5398\u7c73");
		
		UiHelper.setTextIfChanged(unitText, str);
		// Runs after iShowType is updated, because the width field's enabled state depends on it.
		updateEnabledStates();
	}

}
