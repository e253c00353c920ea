/*
 * Edits one shape display scheme: line colour, transparency and width, and fill type, colour and
 * transparency. initFromIntent loads the scheme, an optional list of existing schemes, a group id
 * and an add flag from the intent extras, and onCreate maps the stored values onto list indexes
 * and button texts. Edits go through choice dialogs, a colour picker or child activities whose
 * results arrive in onActivityResult; each edit updates shapeShowProj and the index and colour
 * fields, and then most call refreshPreview. saveShapeProj validates the width and the name, packs
 * transparency and colours, and returns the scheme as the activity result.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

//图形显示方案设置
public class ShapeShowProjSetActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	StatusBarToolbar toolbar;
	TextView titleLabel;
	TextView saveButton;
	RelativeLayout backgroundLayout;
	RelativeLayout fillSectionLayout;
	RelativeLayout solidColorLayout;

	TextView schemeNameLabel;
	EditText schemeNameEdit;

	TextView lineColorLabel;
	ImageButton lineColorSwatch;

	TextView lineAlphaLabel;
	Button lineAlphaButton;

	Button lineColorButton;

	TextView lineWidthLabel;
	EditText lineWidthEdit;
	TextView pixelLabel;

	TextView fillPreviewLabel;
	ImageButton fillPreviewImage;
	ImageButton fillPreviewSwatch;

	TextView fillAlphaLabel;
	Button fillAlphaButton;

	Button fillColorButton;

	TextView fillTypeLabel;
	Button fillTypeButton;

	/**
	 * One request code is shared by the gradient editor and the pattern selector, so both results
	 * are handled by the same branch of onActivityResult.
	 */
	final int requestShapeEdit = 1001;

	/**
	 * Filled with defaults by initFromIntent, then replaced by the scheme passed in the extras
	 * when there is one.
	 */
	VcShapeShowProj shapeShowProj = new VcShapeShowProj();
	/**
	 * Used only for the duplicate-name check when a new scheme is saved.
	 */
	VcShapeShowProj[] shapeShowProjList = null;
	int groupId = 0;
	boolean isAdding = false;
	int shapeProjCount = 0;
	
	/**
	 * The order matters: the chosen index is stored directly as iFillType, so positions 0 to 3 are
	 * the fill types.
	 */
	String[] fillTypeNames = {LangUtil.translate("固定颜色"), LangUtil.translate("渐变色"),
			LangUtil.translate("图片图案"), LangUtil.translate("CAD图案")};
	int fillTypeIndex = 0;
	String[] alphaNames = MapFunctions.getTransparencyList(false).toArray(new String[0]);
	String[] colorNames = MapFunctions.getColorNameList(false).toArray(new String[0]);
	/**
	 * Parallel to colorNames; the last entry acts as the custom colour, and selecting it opens the
	 * colour picker instead of taking a value from this array.
	 */
	int[] colorValues = oFun.toIntArray(MapFunctions.getColorValues(false).toArray(new Integer[0]));
	/**
	 * List indexes for the current line and fill colours; refreshPreview and saveShapeProj pass
	 * them to resolveGroupColor and composeColorValue together with the colour values.
	 */
	int lineColorIndex = 0;
	int areaColorIndex = 0;
	int[] alphaValues = oFun.toIntArray(MapFunctions.getTransparencyValues(false));
	int lineAlphaIndex = 0;
	int fillAlphaIndex = 0;
	/**
	 * Working colours for the preview; refreshPreview reassigns them through resolveGroupColor, so
	 * they can differ from the raw scheme colours.
	 */
	int lineColor = 0;
	int areaColor = 0;
	
	public final int requestLineColor = 103;
	public final int requestAreaColor = 104;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This activity handles the result itself only when the shared helper returns a negative
		// value.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
			Bundle extras = UiHelper.getResultExtras(resultCode, data);
			if (extras == null) return;
			// Copies the edited fill fields back from the returned shape.
			if (requestCode == requestShapeEdit) {
				VcMapShape mapShape = DataUtils.castObject(extras.getSerializable("oMapShape"), VcMapShape.class);
				if (mapShape != null) {
					shapeShowProj.iFillSubType = mapShape.iFillSubType;
					shapeShowProj.dwAreaClr = mapShape.dwAreaClr;
					shapeShowProj.dwFillChgClr = mapShape.dwFillChgClr;
					shapeShowProj.fFillRotate = (float)mapShape.fFillRotate;
					shapeShowProj.dwFillPattern = mapShape.dwFillPattern;
					// A gradient (type 1) leaves offsets and scale untouched, because the gradient
					// editor is never sent them (see the type 1 case in onClick).
					if(mapShape.iFillType != 1){
						shapeShowProj.fFillOffsetX = (float)mapShape.fFillOffsetX;
						shapeShowProj.fFillOffsetY = (float)mapShape.fFillOffsetY;
						shapeShowProj.fFillScale = (float)mapShape.fFillScale;
					}
					refreshPreview();
				}
			} else if (requestCode == requestLineColor || requestCode == requestAreaColor) {
				// -1 means nothing was selected, so nothing changes.
				int nSelect = extras.getInt("nSelect", -1);
				if (nSelect == -1) return;
				int lastId = colorNames.length - 1;
				if (requestCode == requestLineColor) {
					lineColorIndex = nSelect;
					UiHelper.setTextIfChanged(lineColorButton, colorNames[nSelect]);
					
					// The last entry is the custom colour: the index and button text are already
					// set, the picker starts from the current colour, and the return skips the
					// colorValues lookup. With 10 entries, picking 9 opens the picker, while
					// picking 3 takes colorValues[3].
					if (lastId == nSelect) {
						oFun.showColorPickerDialog(this, 
						shapeShowProj.dwLineClr, 
						obj -> {
							Integer value = (Integer)obj;
							shapeShowProj.dwLineClr = value;
							lineColor = value;
							refreshPreview();
						});
						return ;
					}
					// Keeps the working colour and the scheme colour equal.
					lineColor = shapeShowProj.dwLineClr = colorValues[nSelect];
					refreshPreview();
				} else {
					areaColorIndex = nSelect;
					UiHelper.setTextIfChanged(fillColorButton, colorNames[nSelect]);
					
					if (lastId == nSelect) {
						oFun.showColorPickerDialog(this, 
						shapeShowProj.dwAreaClr, 
						obj -> {
							Integer value = (Integer)obj;
							shapeShowProj.dwAreaClr = value;
							areaColor = value;
							refreshPreview();
						});
						return ;
					}
					// Same as the line case, for the fill colour.
					areaColor = shapeShowProj.dwAreaClr = colorValues[nSelect];
					refreshPreview();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			saveShapeProj();
		} else if (v == lineColorSwatch) {
			// The swatch opens the picker directly; after a pick the index moves to the last
			// (custom) entry, so resolveGroupColor and composeColorValue treat the colour as
			// custom.
			oFun.showColorPickerDialog(this, 
			oFun.resolveGroupColor(groupId, lineColorIndex, shapeShowProj.dwLineClr, false), 
			obj -> {
				Integer value = (Integer)obj;
				shapeShowProj.dwLineClr = value;
				lineColor = value;
				refreshPreview();
				lineColorIndex = colorNames.length - 1;
				UiHelper.setTextIfChanged(lineColorButton, colorNames[lineColorIndex]);
			});
		} else if (v == fillPreviewImage || v == fillPreviewSwatch) {
			// The fill type selects the editor: 0 uses the colour picker, 1 the gradient editor,
			// and 2 or 3 the pattern selector with the group id. Any other value does nothing.
			switch (shapeShowProj.iFillType)  
			{
			case 0:
				oFun.showColorPickerDialog(this, 
				oFun.resolveGroupColor(groupId, areaColorIndex, shapeShowProj.dwAreaClr, false), 
				obj -> {
					Integer value = (Integer)obj;
					shapeShowProj.dwAreaClr = areaColor = value;
					areaColorIndex = colorNames.length - 1;
					UiHelper.setTextIfChanged(fillColorButton, colorNames[areaColorIndex]);
					refreshPreview();
				});
				break;
			case 1:
			{
				Bundle bundle = new Bundle();
				
				// The gradient editor gets no offsets or scale, matching the skip in
				// onActivityResult.
				VcMapShape mapShape = new VcMapShape();
				mapShape.iFillType = shapeShowProj.iFillType;
				mapShape.iFillSubType = shapeShowProj.iFillSubType;
				mapShape.dwAreaClr = shapeShowProj.dwAreaClr;
				mapShape.dwFillChgClr = shapeShowProj.dwFillChgClr;
				mapShape.dwFillPattern = shapeShowProj.dwFillPattern;
				mapShape.fFillRotate = shapeShowProj.fFillRotate;
				bundle.putSerializable("oMapShape", mapShape);
				UiHelper.startActivityForResultWithExtras(this, ColorGradientActivity.class, requestShapeEdit, bundle);
				break;
			}
			case 2:
			case 3:
			{
				Bundle bundle = new Bundle();
				
				VcMapShape mapShape = new VcMapShape();
				mapShape.iFillType = shapeShowProj.iFillType;
				mapShape.iFillSubType = shapeShowProj.iFillSubType;
				mapShape.dwAreaClr = shapeShowProj.dwAreaClr;
				mapShape.dwFillChgClr = shapeShowProj.dwFillChgClr;
				mapShape.fFillOffsetX = shapeShowProj.fFillOffsetX;
				mapShape.fFillOffsetY = shapeShowProj.fFillOffsetY;
				mapShape.fFillRotate = shapeShowProj.fFillRotate;
				mapShape.fFillScale = shapeShowProj.fFillScale;
				mapShape.dwFillPattern = shapeShowProj.dwFillPattern;
				
				bundle.putSerializable("oMapShape", mapShape);
				bundle.putInt("idGroup", groupId);
				UiHelper.startActivityForResultWithExtras(this, FillPatSelectActivity.class, requestShapeEdit, bundle);
				break;
			}
			}
		} else if (v == fillTypeButton) {
			oFun.showChoiceDialogWithGravity(this, 
			fillTypeNames, 
			LangUtil.translate("填充类型"), 
			Gravity.CENTER, 
			fillTypeIndex, 
			(di, arg1) -> {
				// The dialog index becomes the fill type, which relies on the order of
				// fillTypeNames.
				fillTypeIndex = arg1;
				shapeShowProj.iFillType = arg1;
				UiHelper.setTextIfChanged(fillTypeButton, fillTypeNames[arg1]);
				// A solid fill shows the solid-colour block and hides the image preview; every
				// other type does the reverse.
				fillPreviewImage.setVisibility(fillTypeIndex == 0 ? View.GONE : View.VISIBLE);
				solidColorLayout.setVisibility(fillTypeIndex != 0 ? View.GONE : View.VISIBLE);
				refreshPreview();
				di.dismiss();
			},
			null);
		} else if (v == fillAlphaButton) {
			oFun.showChoiceDialog(this, 
			alphaNames, 
			LangUtil.translate("填充透明度"), 
			fillAlphaIndex, 
			(di, arg1) -> {
				// Only the index is stored here; the transparency value is converted in
				// saveShapeProj.
				fillAlphaIndex = arg1;
				UiHelper.setTextIfChanged(fillAlphaButton, alphaNames[fillAlphaIndex]);
				refreshPreview();
				di.dismiss();
			});
		} else if (v == lineAlphaButton) {
			oFun.showChoiceDialog(this, 
			alphaNames, 
			LangUtil.translate("线条透明度"), 
			lineAlphaIndex, 
			(di, arg1) -> {
				lineAlphaIndex = arg1;
				UiHelper.setTextIfChanged(lineAlphaButton, alphaNames[lineAlphaIndex]);
				refreshPreview();
				di.dismiss();
			});
		} else if (v == lineColorButton) {
			// The chosen index comes back through onActivityResult under requestLineColor.
			SingleColorCheckActivity.launchColor(this, requestLineColor, LangUtil.translate("线条颜色"), lineColorIndex, shapeShowProj.dwLineClr, groupId, false);
		} else if (v == fillColorButton) {
			SingleColorCheckActivity.launchColor(this, requestAreaColor, LangUtil.translate("填充颜色"), areaColorIndex, shapeShowProj.dwAreaClr, groupId, false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras the activity closes before any layout is set.
		if (!initFromIntent()) {
			finish();
			return;
		}

		setContentView(ResourceIds3.layoutShapeShowProjSet);

		fillSectionLayout = (RelativeLayout) findViewById(ViewIds.layoutFillSection);
		backgroundLayout = (RelativeLayout) findViewById(ViewIds.layoutBackground);
		solidColorLayout = (RelativeLayout) findViewById(ViewIds.layoutSolidColor);

		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		titleLabel = (TextView) findViewById(ViewIds.textTitle);
		saveButton = (TextView) findViewById(ViewIds.textSave);

		schemeNameLabel = (TextView) findViewById(ViewIds.textSchemeName);
		schemeNameEdit = (EditText) findViewById(ViewIds.editSchemeName);

		lineColorLabel = (TextView) findViewById(ViewIds.textLineColor);
		lineColorSwatch = (ImageButton) findViewById(ViewIds.imageBtnLineColor);

		lineAlphaLabel = (TextView) findViewById(ViewIds.textLineAlpha);
		lineAlphaButton = (Button) findViewById(ViewIds.btnLineAlpha);

		lineColorButton = (Button) findViewById(ViewIds.btnLineColor);

		lineWidthLabel = (TextView) findViewById(ViewIds.textLineWidth);
		lineWidthEdit = (EditText) findViewById(ViewIds.editLineWidth);
		pixelLabel = (TextView) findViewById(ViewIds.textPixel);

		fillPreviewLabel = (TextView) findViewById(ViewIds.textFillPreview);
		fillPreviewImage = (ImageButton) findViewById(ViewIds.imageBtnFillPreview);
		fillPreviewSwatch = (ImageButton) findViewById(ViewIds.imageBtnFillSwatch);

		fillAlphaLabel = (TextView) findViewById(ViewIds.textFillAlpha);
		fillAlphaButton = (Button) findViewById(ViewIds.btnFillAlpha);

		fillColorButton = (Button) findViewById(ViewIds.btnFillColor);

		fillTypeLabel = (TextView) findViewById(ViewIds.textFillType);
		fillTypeButton = (Button) findViewById(ViewIds.btnFillType);

		setLabels();

		toolbar.setNavigationOnClickListener(v -> finish());
		saveButton.setOnClickListener(this);

		fillTypeButton.setOnClickListener(this);
		// The fill type index is taken straight from the scheme and used to index fillTypeNames.
		fillTypeIndex = shapeShowProj.iFillType;
		UiHelper.setTextIfChanged(fillTypeButton, fillTypeNames[fillTypeIndex]);

		fillAlphaButton.setOnClickListener(this);
		fillColorButton.setOnClickListener(this);
		lineAlphaButton.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);

		lineColorSwatch.setOnClickListener(this);
		fillPreviewImage.setOnClickListener(this);
		fillPreviewSwatch.setOnClickListener(this);

		// Stored transparency is converted with AlphaValueRevert(..., true) and then mapped to a
		// list index; saveShapeProj converts back with false.
		int lineAlpha = JNIOCommon.AlphaValueRevert(shapeShowProj.iLineAlpha, true);
		int areaAlpha = JNIOCommon.AlphaValueRevert(shapeShowProj.iAreaAlpha, true);
		lineAlphaIndex = MapFunctions.transparencyToIndex(lineAlpha, false);
		fillAlphaIndex = MapFunctions.transparencyToIndex(areaAlpha, false);
		UiHelper.setTextIfChanged(fillAlphaButton, alphaNames[fillAlphaIndex]);
		UiHelper.setTextIfChanged(lineWidthEdit, LangUtil.format("%s", shapeShowProj.iLineWidth));
		UiHelper.setTextIfChanged(lineAlphaButton, alphaNames[lineAlphaIndex]);

		// Maps each stored colour to its entry in the colour list, so the buttons show a name.
		lineColorIndex = MapFunctions.colorToIndex(shapeShowProj.dwLineClr, false);
		UiHelper.setTextIfChanged(lineColorButton, colorNames[lineColorIndex]);

		areaColorIndex = MapFunctions.colorToIndex(shapeShowProj.dwAreaClr, false);
		UiHelper.setTextIfChanged(fillColorButton, colorNames[areaColorIndex]);

		lineColor = shapeShowProj.dwLineClr;
		areaColor = shapeShowProj.dwAreaClr;

		// Views have zero size during onCreate, so the pattern preview can only be drawn on a
		// later layout pass; this listener redraws after every layout.
		fillPreviewImage.getViewTreeObserver().addOnGlobalLayoutListener(() -> refreshPreview());

		backgroundLayout.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE : Color.BLACK);
		solidColorLayout.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE : Color.BLACK);
		fillPreviewImage.setVisibility(shapeShowProj.iFillType == 0 ? View.GONE : View.VISIBLE);
		solidColorLayout.setVisibility(shapeShowProj.iFillType != 0 ? View.GONE : View.VISIBLE);
		// For fill types 1 to 3 this first call finds a zero-sized image, so it paints the grey
		// fallback.
		refreshPreview();
		// The name can be edited only when a new scheme is being added.
		if(!isAdding){
			UiHelper.setEditTextReadOnly(schemeNameEdit, true);
		}
		UiHelper.setTextIfChanged(schemeNameEdit, DataUtils.bytesToString(shapeShowProj.strName));

		AppUtil.setAdjustResize(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	boolean initFromIntent(){
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		VcShapeShowProj tempShapeShowProj = DataUtils.castObject(extras.getSerializable("oShapeShowProj"), VcShapeShowProj.class);
		shapeShowProjList = DataUtils.castObject(OvSerializableArray.gettSerializableArray(extras, "oShapeShowProjList"), VcShapeShowProj[].class);
		groupId = extras.getInt("idGroup");
		isAdding = extras.getBoolean("bAdd", false);
		
		// Defaults are set first; a scheme from the extras replaces them.
		JNIOmShare.InitShapeShowProj(shapeShowProj);
		if(tempShapeShowProj!= null){
			shapeShowProj = tempShapeShowProj;
		}else if (shapeShowProj.iFillType != 1 && shapeShowProj.dwFillChgClr == 0) {
			shapeShowProj.dwFillChgClr = 0xffffff;
		}
		// shapeProjCount stays 0 when no list was passed.
		if(shapeShowProjList != null) shapeProjCount = shapeShowProjList.length;
		
		return true;
	}
	void setLabels()
	{
		UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("图形显示方案设置"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));

		UiHelper.setTextIfChanged(schemeNameLabel, LangUtil.translate("方案名称"));
		UiHelper.setTextIfChanged(lineColorLabel, LangUtil.translate("线条颜色"));

		UiHelper.setTextIfChanged(lineAlphaLabel, LangUtil.translate("线条透明度"));
		UiHelper.setTextIfChanged(lineWidthLabel, LangUtil.translate("线条宽度"));
		UiHelper.setTextIfChanged(pixelLabel, LangUtil.translate("像素"));
		UiHelper.setTextIfChanged(fillPreviewLabel, LangUtil.translate("填充预览"));
		UiHelper.setTextIfChanged(fillAlphaLabel, LangUtil.translate("填充透明度"));
		UiHelper.setTextIfChanged(fillTypeLabel, LangUtil.translate("填充类型"));
	}
	void refreshPreview()
	{
		// The line colour is resolved again on every refresh from the group, the current index and
		// the last working colour.
		lineColor = oFun.resolveGroupColor(groupId, lineColorIndex, lineColor, false);
		// withAlpha with true gives the value painted on the swatch; saveShapeProj calls it with
		// false before storing.
		int lineArgb = DataUtils.withAlpha(lineColor, true);
		lineColorSwatch.setBackgroundColor(lineArgb);

		// Type 0 paints both fill views in one colour, type 4 hides the fill section and returns
		// before it is made visible again, and other types render a pattern bitmap.
		if (shapeShowProj.iFillType == 0) {
			areaColor = oFun.resolveGroupColor(groupId, areaColorIndex, areaColor, false);
			int fillArgb = DataUtils.withAlpha(areaColor, true);
			fillPreviewImage.setBackgroundColor(fillArgb);
			fillPreviewSwatch.setBackgroundColor(fillArgb);
		} else if (shapeShowProj.iFillType == 4) {
			UiHelper.setVisibilityIfChanged(fillSectionLayout, View.GONE);
			return;
		} else {
			int nWidth = fillPreviewImage.getWidth();
			int nHeight = fillPreviewImage.getHeight();
			Bitmap bmpFillSample = null;
			
			// Before layout the size is 0, so no bitmap is made and the fallback branch runs.
			if (nWidth > 0 && nHeight > 0)
			{
				// Grey background colour behind the rendered pattern.
				int iBKClr = 0xff808080;

				// Starts from the scheme's area colour rather than the working areaColor.
				areaColor = oFun.resolveGroupColor(groupId, areaColorIndex, shapeShowProj.dwAreaClr, false);
				byte[] bmpiData = JNIOMapSrv.MakeShapeFillPatternShowImg(nWidth, nHeight, shapeShowProj.iFillType, shapeShowProj.dwFillPattern, iBKClr, shapeShowProj.dwFillChgClr, areaColor, shapeShowProj.fFillRotate, 0.0, shapeShowProj.iFillSubType);
				bmpFillSample = BitmapFactory.decodeByteArray(bmpiData, 0, bmpiData.length);
			}
			
			if (bmpFillSample != null) {
				UiHelper.setBackgroundBitmap(fillPreviewImage, bmpFillSample);
			} else {
				// Fallback: the preview turns grey, the swatch takes the line colour, and the fill
				// index is recomputed from the stored colour, which may replace a custom-entry
				// index.
				fillPreviewImage.setBackgroundColor(0xff808080);
				fillPreviewSwatch.setBackgroundColor(lineArgb);
				areaColorIndex = MapFunctions.colorToIndex(shapeShowProj.dwAreaClr, false);
				UiHelper.setTextIfChanged(fillColorButton, colorNames[areaColorIndex]);
			}
		}
		UiHelper.setVisibilityIfChanged(fillSectionLayout, View.VISIBLE);
	}
	void saveShapeProj()
	{
		int nLineWidth = 0;
		int nLineAlpha = 0;
		int nAreaAlpha = 0;
		// Parsing the width and converting both transparencies share one try block; any exception
		// shows the integer prompt and aborts the save.
		try {
			nLineWidth = JNIOCommon.atoi(UiHelper.getEditTextText(lineWidthEdit));
			nLineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex], false);
			nAreaAlpha = JNIOCommon.AlphaValueRevert(alphaValues[fillAlphaIndex], false);
		} catch (Exception e) {
			AppLog.logInfo(this, e.toString());
			oFun.showTip(this, LangUtil.translate("请输入一个整数"));
			return;
		}
		// The width must be from 0 to 50 inclusive: 50 passes and 51 is rejected.
		if (nLineWidth < 0 || nLineWidth > 50) {
			oFun.showTip(this, LangUtil.fillPlaceholders(LangUtil.translate("线条宽度为%1-%2像素"), 0, 50));
			return;
		}
		
		if(isAdding){ //增加一个方案
			String schemeName = UiHelper.getEditTextText(schemeNameEdit);
			byte[] schemeNameBytes = DataUtils.utf8Bytes(schemeName);
			// The name is rejected if it is empty or its first UTF-8 byte is 0; otherwise a result
			// of 0 or more from FindShapeShowProjByName means the name already exists.
			if(schemeName.isEmpty() || schemeNameBytes[0] == 0){
				oFun.showTip(this, LangUtil.translate("方案名称不能为空"));
				return;
			} else if(JNIOMapSrvFunc.FindShapeShowProjByName(shapeShowProjList, schemeNameBytes) >= 0) {
				oFun.showTip(this, LangUtil.translate("已存在相同名称的方案"));
				return;
			}
			shapeShowProj.strName = DataUtils.utf8Bytes(UiHelper.getEditTextText(schemeNameEdit));
		}

		shapeShowProj.iLineAlpha = nLineAlpha;
		shapeShowProj.iLineWidth = nLineWidth;
		shapeShowProj.iAreaAlpha = nAreaAlpha;
		
		// Both colours go through withAlpha(..., false) and are then combined with their list
		// index by composeColorValue before being stored.
		int iLineClr = DataUtils.withAlpha(shapeShowProj.dwLineClr, false);
		int nAreaClr = DataUtils.withAlpha(shapeShowProj.dwAreaClr, false);

		shapeShowProj.dwAreaClr = MapFunctions.composeColorValue(nAreaClr, areaColorIndex, false);	
		shapeShowProj.dwLineClr = MapFunctions.composeColorValue(iLineClr, lineColorIndex, false);
		
		// The caller gets the updated scheme and the add flag, so it can tell an added scheme from
		// an edited one.
		Bundle bundle = new Bundle();
		bundle.putSerializable("oShapeShowProj", shapeShowProj);
		bundle.putBoolean("bAdd", isAdding);
		UiHelper.finishOkWithExtras(this, bundle);
	}
}
