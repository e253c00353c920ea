/*
 * Lets the user pick a fill pattern for a map shape and adjust its rotation, scale, scale mode,
 * line colour and background colour, with a live preview. It edits one of two targets. The first
 * is a VcMapShape passed in the intent extras, which is returned as an extra on confirm. When none
 * is passed, it edits the static SrhMapSignActivity.sharedShapeAttr in place. onCreate reads the
 * target, builds option lists for the picker screens, loads pattern thumbnails from the native
 * service and wires the controls to onClick. Dialogs, colour-picker callbacks and onActivityResult
 * write changes to the target and call refreshPreview to redraw.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MyGridView;
import com.aldador.aldadorLib.ObjectCallback;

import java.util.ArrayList;
import java.util.List;

// 选择填充图案
public class FillPatSelectActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * The shape being edited when the caller passed one. When it is null, edits go to
	 * SrhMapSignActivity.sharedShapeAttr instead, and most methods branch on this.
	 */
	VcMapShape mapShape;
	/**
	 * Colour group read from the "idGroup" extra, defaulting to 1. It is passed to the colour
	 * chooser and to oFun.resolveFillColor.
	 */
	int groupId = 1;
	/**
	 * Holds one TreeNode per loaded pattern, with the thumbnail in icon and the pattern id in
	 * style. It is shared by reference with patternAdapter, so loadPatterns refills it in place.
	 */
	ArrayList patternItems = new ArrayList();
	PatternGridAdapter patternAdapter = null;
	TopBarViews titleBar;
	TitleBarHelper customBar;
	ScrollView scroller;
	TextView previewLabel;
	ImageButton previewImage;
	LinearLayout unsupportedRow;
	TextView originLabel;
	TextView originValue;
	LinearLayout rotateRow;
	TextView rotateLabel;
	TextView rotateValue;
	ImageView rotateSelectIcon;
	LinearLayout scaleRow;
	TextView scaleLabel;
	TextView scaleValue;
	ImageView scaleSelectIcon;
	LinearLayout scaleTypeRow;
	TextView scaleTypeLabel;
	TextView scaleTypeValue;
	LinearLayout colorRow;
	TextView lineColorLabel;
	Button areaColorButton;
	ImageButton areaColorSwatch;
	LinearLayout bgColorRow;
	TextView bgColorLabel;
	TextView transparentLabel;
	ImageButton fillColorButton;
	LinearLayout imageColorRow;
	TextView imageColorLabel;
	ImageButton imageColorButton;
	MyGridView patternGrid;

	/**
	 * Option lists handed to SingleCheckActivity. Each TreeNode carries its request code, and the
	 * index the user chose comes back into valueIndex.
	 */
	TreeNode scaleTypeOpt = null;
	TreeNode rotateOpt = null;
	TreeNode scaleOpt = null;
	TreeNode bgColorOpt = null;
	/**
	 * Request codes that tell results apart in onActivityResult. The first four are also given to
	 * the matching TreeNode options.
	 */
	final int scaleTypeRequest = 11;
	final int rotateRequest = 12;
	final int scaleRequest = 13;
	final int bgColorRequest = 14;
	final int patternMgrRequest = 1002;
	final int colorRequest = 1003;

	// 颜色选择相关变量
	boolean cadPattern = false;
	/**
	 * patternNames and presetColors are parallel arrays, both indexed by selectedNameIndex. The
	 * code treats their last index as the custom colour slot.
	 */
	String[] patternNames = ((List<String>) MapFunctions.getColorNameList(false)).toArray(new String[0]);
	int[] presetColors = oFun.toIntArray(((List<Integer>) MapFunctions.getColorValues(false)).toArray(new Integer[0]));

	// 当前选中的颜色
	int selectedNameIndex = 0;
	/**
	 * Current area (line) colour shown on the swatch. It is kept in step with the target's
	 * dwAreaClr and replaced by oFun.resolveFillColor on each refresh.
	 */
	int areaColor = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        

		super.onCreate(savedInstanceState);

		// Stops before inflating the layout when neither an intent shape nor the shared attributes
		// exist, since the later steps dereference one of them.
		if (!readIntentData()) {
			finish();
			return;
		}

		setContentView(R.layout.fill_pat_select_2);
		titleBar = new TopBarViews(this);
		customBar = new TitleBarHelper(this);
		scroller = (ScrollView) findViewById(R.id.scroll_fill_pat);
		previewLabel = (TextView) findViewById(R.id.text_fill_pat_preview_label);
		previewImage = (ImageButton) findViewById(R.id.btn_fill_pat_preview);
		unsupportedRow = (LinearLayout) findViewById(R.id.linear_fill_pat_unsupported);
		originLabel = (TextView) findViewById(R.id.text_fill_pat_origin_label);
		originValue = (TextView) findViewById(R.id.text_fill_pat_origin_value);
		rotateRow = (LinearLayout) findViewById(R.id.linear_fill_pat_rotate);
		rotateLabel = (TextView) findViewById(R.id.text_fill_pat_rotate_label);
		rotateValue = (TextView) findViewById(R.id.text_fill_pat_rotate_value);
		rotateSelectIcon = (ImageView) findViewById(R.id.img_fill_pat_rotate_arrow);
		scaleRow = (LinearLayout) findViewById(R.id.linear_fill_pat_scale);
		scaleLabel = (TextView) findViewById(R.id.text_fill_pat_scale_label);
		scaleValue = (TextView) findViewById(R.id.text_fill_pat_scale_value);
		scaleSelectIcon = (ImageView) findViewById(R.id.img_fill_pat_scale_arrow);
		scaleTypeRow = (LinearLayout) findViewById(R.id.linear_fill_pat_scale_type);
		scaleTypeLabel = (TextView) findViewById(R.id.text_fill_pat_scale_type_label);
		scaleTypeValue = (TextView) findViewById(R.id.text_fill_pat_scale_type_value);
		colorRow = (LinearLayout) findViewById(R.id.linear_fill_pat_color);
		lineColorLabel = (TextView) findViewById(R.id.text_fill_pat_line_color_value);
		areaColorButton = (Button) findViewById(R.id.btn_fill_pat_color);
		areaColorSwatch = (ImageButton) findViewById(R.id.btn_fill_pat_color_swatch);
		bgColorRow = (LinearLayout) findViewById(R.id.linear_fill_pat_bg_color);
		bgColorLabel = (TextView) findViewById(R.id.text_fill_pat_bg_type_label);
		transparentLabel = (TextView) findViewById(R.id.text_fill_pat_bg_transparent_value);
		fillColorButton = (ImageButton) findViewById(R.id.btn_fill_pat_fill_color);
		imageColorRow = (LinearLayout) findViewById(R.id.linear_fill_pat_bg_color_image);
		imageColorLabel = (TextView) findViewById(R.id.text_fill_pat_bg_color_label);
		imageColorButton = (ImageButton) findViewById(R.id.btn_fill_pat_image_color);
		patternGrid = (MyGridView) findViewById(R.id.gridview_fill_pat);

		// Click listeners
		titleBar.setClickListeners(this, true);
		customBar.bindListeners(this, true);
		UiHelper.setVisibilityIfChanged(customBar.leftButton, View.INVISIBLE);

		unsupportedRow.setOnClickListener(this);
		rotateRow.setOnClickListener(this);
		rotateSelectIcon.setOnClickListener(this);
		scaleRow.setOnClickListener(this);
		scaleSelectIcon.setOnClickListener(this);
		scaleTypeRow.setOnClickListener(this);
		colorRow.setOnClickListener(this);
		areaColorSwatch.setOnClickListener(this);
		areaColorButton.setOnClickListener(this);
		bgColorRow.setOnClickListener(this);
		fillColorButton.setOnClickListener(this);
		imageColorRow.setOnClickListener(this);
		imageColorButton.setOnClickListener(this);
		patternGrid.setOnItemClickListener(this);

		// Labels and value text
		initLabels();

		// Scale type options (11)
		NameList scaleTypeList = new NameList();
		// Index 0 keeps a fixed scale and index 1 scales with the map. The chosen index is written
		// straight into iFillSubType, so the list order must match those values.
		scaleTypeList.addNamedValue(LangUtil.translate("固定比例"), 0);
		scaleTypeList.addNamedValue(LangUtil.translate("随地图缩放"), 1);
		scaleTypeOpt = new TreeNode(LangUtil.translate("缩放类型"), scaleTypeRequest);
		scaleTypeOpt.bindIntNameData(scaleTypeList);
		scaleTypeOpt.selectIntValue(mapShape != null ? mapShape.iFillSubType : SrhMapSignActivity.sharedShapeAttr.iFillSubType, 0);
		// The scale type list has only values 0 and 1, so larger sub-types are reset to 0 on
		// whichever target is present.
		if (mapShape != null && mapShape.iFillSubType > 1) mapShape.iFillSubType = 0;
		if (SrhMapSignActivity.sharedShapeAttr != null && SrhMapSignActivity.sharedShapeAttr.iFillSubType > 1) SrhMapSignActivity.sharedShapeAttr.iFillSubType = 0; // Reset out-of-range values to 0
		// Rotation angle options (12)
		NameList rotateList = new NameList();
		// Builds 24 angles, 0° to 345° in 15° steps, and each entry's value equals its angle in
		// degrees.
		for (int i = 0; i < 360; i += 15)
			rotateList.addNamedValue(LangUtil.format("%d°", i), i);
		rotateOpt = new TreeNode(LangUtil.translate("旋转角度"), rotateRequest);
		rotateOpt.bindIntNameData(rotateList);

		// Scale options (13)
		NameList scaleList = new NameList();
		// Values are hundredths of the scale, and 0 means the default scale. onActivityResult
		// divides by 100, so the entry "1.50" (i = 6, value 150) yields fFillScale 1.5.
		scaleList.addNamedValue(LangUtil.translate("默认"), 0);
		scaleList.addNamedValue("0.10", 10); // Special case for 0.10
		// Adds 0.25 to 6.00 in quarter steps, with values 25 through 600.
		for (int i = 1; i <= 24; i++) {
			scaleList.addNamedValue(LangUtil.format("%.2f", i * 0.25), i * 25);
		}
		scaleOpt = new TreeNode(LangUtil.translate("比例"), scaleRequest);
		scaleOpt.bindIntNameData(scaleList);

		// Background color options (14)
		NameList bgColorList = new NameList();
		// Index 0 is transparent and index 1 a fixed colour, matching how onActivityResult clears
		// or sets the top byte of dwFillChgClr.
		bgColorList.addName(LangUtil.translate("透明"));
		bgColorList.addName(LangUtil.translate("固定颜色"));
		bgColorOpt = new TreeNode(LangUtil.translate("背景颜色"), bgColorRequest);
		bgColorOpt.bindIntNameData(bgColorList);
		// Derives the starting choice from the top byte of the background colour. For example,
		// 0x01FF0000 gives 1 (fixed colour) and 0x00FF0000 gives 0 (transparent).
		bgColorOpt.valueIndex = ((mapShape != null ? mapShape.dwFillChgClr : SrhMapSignActivity.sharedShapeAttr.dwFillChgClr) & 0xFF000000) != 0 ? 1 : 0;

		patternAdapter = new PatternGridAdapter(this, patternItems);
		patternGrid.setAdapter(patternAdapter);

		scroller.setFocusable(true);
		scroller.setFocusableInTouchMode(true);
		scroller.requestFocus();

		if (mapShape != null) {
			// The origin reads as centred only when both fill offsets are exactly zero; otherwise
			// it reads as custom.
			boolean centerPlace = mapShape.fFillOffsetX == 0 && mapShape.fFillOffsetY == 0;
			UiHelper.setTextIfChanged(originValue, centerPlace ? LangUtil.translate("居中") : LangUtil.translate("自定义"));
			// Preselects the current pattern id so the grid outlines it.
			patternAdapter.selectedPattern = mapShape.dwFillPattern;
		} else {
			patternAdapter.selectedPattern = SrhMapSignActivity.sharedShapeAttr.dwFillPattern;
		}

		previewImage.setClickable(false);
		// The preview button has zero size until layout completes. refreshPreview therefore runs
		// on each global layout pass, so the bitmap is drawn once real dimensions exist.
		previewImage.getViewTreeObserver().addOnGlobalLayoutListener(this::refreshPreview);
		// cadPattern was set by updatePatternLabel inside initLabels, so these rows follow the
		// target's fill type. CAD patterns get the scale, scale type, line colour and background
		// rows; image patterns get only the image colour row.
		UiHelper.setVisibilityIfChanged(scaleRow, cadPattern ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(scaleTypeRow, cadPattern ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(colorRow, cadPattern ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(bgColorRow, cadPattern ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(imageColorRow, cadPattern ? View.GONE : View.VISIBLE);

		// Initialize the texts that might change
		areaColor = mapShape != null ? mapShape.dwAreaClr : SrhMapSignActivity.sharedShapeAttr.dwAreaClr;
		// Maps the stored colour to its index in the colour list so the button can show its name.
		selectedNameIndex = MapFunctions.colorToIndex(areaColor, false);
		UiHelper.setTextIfChanged(areaColorButton, patternNames[selectedNameIndex]);

		// loadPatterns must run after patternAdapter exists, because it notifies the adapter.
		loadPatterns();
		refreshPreview();
    }

	@Override
	protected void onDestroy()
    {
        

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {
        

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View view)
    {
        
		TopBarViews topBar = titleBar;
		if (view == topBar.leftButton) {
			finish();
			return;
		}
		// On confirm, an intent shape is returned with its composed area colour as the "oMapShape"
		// extra. For the shared attributes, the colour is updated in place and no extras are sent.
		if (view == topBar.rightButton) {
			// Set result and close
			if (mapShape != null) {
				// Validate scale for CAD patterns
				if (cadPattern && mapShape.iFillSubType != 0 && mapShape.fFillScale == 0) {
					// Scaling with the map (a non-zero sub-type) needs an explicit scale, so a CAD
					// pattern left at default scale 0 blocks the confirm.
					oFun.showAlert(this, null, LangUtil.translate("随地图缩放时不能使用默认比例！"));
					return;
				}
				Bundle resultExtras = new Bundle();
				// Recombines the stored colour, passed through DataUtils.withAlpha, with the
				// chosen colour index.
				mapShape.dwAreaClr = MapFunctions.composeColorValue(DataUtils.withAlpha(mapShape.dwAreaClr, false), selectedNameIndex, false);
				resultExtras.putSerializable("oMapShape", mapShape);
				UiHelper.finishOkWithExtras(this, resultExtras);
			} else {
				SrhMapSignActivity.sharedShapeAttr.dwAreaClr = MapFunctions.composeColorValue(DataUtils.withAlpha(SrhMapSignActivity.sharedShapeAttr.dwAreaClr, false), selectedNameIndex, false);
				UiHelper.finishOkWithExtras(this, null);
			}
			return;
		}
		if (view == customBar.rightButton) {
			Bundle extras = new Bundle();
			extras.putBoolean("bCadPattern", cadPattern);
			// Opens the pattern manager for the current kind of pattern. When it returns,
			// patternMgrRequest reloads the grid.
			UiHelper.startActivityForResultWithExtras(this, FillPatMgrActivity.class, patternMgrRequest, extras);
			return;
		}
		if (view == unsupportedRow) {
			oFun.showMessage(this, LangUtil.translate("手机端不支持修改该选项"));
			return;
		}
		if (view == rotateRow) {
			// Rotation edits write mapShape directly, so the rotate row does nothing without an
			// intent shape.
			if (mapShape == null) return;
			showInputDialog(rotateRow);
		} else if (view == rotateSelectIcon) {
			if (mapShape != null) {
				// Clears the checked entry before opening the list, because the current angle may
				// be a typed value that has no list entry.
				rotateOpt.valueIndex = -1;
				SingleCheckActivity.launchFromItem(this, 0, rotateOpt);
			}
		} else if (view == scaleRow) {
			// refreshPreview hides the scale row when mapShape is null, so this path is reached
			// only with an intent shape.
			showInputDialog(scaleRow);
		} else if (view == scaleSelectIcon) {
			scaleOpt.valueIndex = -1;
			SingleCheckActivity.launchFromItem(this, 0, scaleOpt);
		} else if (view == scaleTypeRow) {
			SingleCheckActivity.launchFromItemAllowAny(this, 0, scaleTypeOpt, true);
		} else if (view == colorRow) {  // "线条颜色"动作柱
            // The row forwards to the swatch, which opens the free colour picker rather than the
            // named colour list.
            this.onClick(this.areaColorSwatch);
        } else if (view == this.areaColorButton) {  // 点击线条颜色按钮
            // The named colour list reports its choice under colorRequest, and onActivityResult
            // applies it.
            SingleColorCheckActivity.launchColor(this, colorRequest,
                    LangUtil.translate("线条颜色"), selectedNameIndex,
                    (mapShape != null ? mapShape.dwAreaClr : SrhMapSignActivity.sharedShapeAttr.dwAreaClr), groupId, false);
        } else if (view == bgColorRow) {  // "背景颜色"动作柱
			SingleCheckActivity.launchFromItem(this, 0, bgColorOpt);
		} else if (view == areaColorSwatch || view == fillColorButton) {
			if (view == areaColorSwatch) {
				ObjectCallback colorHandler = (Object selectedColor) -> {
                    if (mapShape != null)
						mapShape.dwAreaClr = (int) selectedColor;
					else
						SrhMapSignActivity.sharedShapeAttr.dwAreaClr = (int) selectedColor;
					// A freely picked colour has no preset name, so the index moves to the last,
					// custom entry before the button text is refreshed.
					selectedNameIndex = patternNames.length - 1;
					areaColor = (int) selectedColor;
					refreshPreview();
					UiHelper.setTextIfChanged(areaColorButton, patternNames[selectedNameIndex]);
				};
				oFun.showColorPicker(this, mapShape != null ? mapShape.dwAreaClr : SrhMapSignActivity.sharedShapeAttr.dwAreaClr, colorHandler);
			} else {
				ObjectCallback colorHandler = (Object selectedColor) -> {
					// For CAD patterns the colour is stored with 0x01 in its top byte, which
					// bgColorOpt reads as a fixed background. Image patterns store it with a zero
					// top byte.
					int colorAlpha = cadPattern ? 0x01000000 : 0;
					if (mapShape != null)
						mapShape.dwFillChgClr = (int) selectedColor | colorAlpha;
					else
						SrhMapSignActivity.sharedShapeAttr.dwFillChgClr = (int) selectedColor | colorAlpha;
					refreshPreview();
				};

				oFun.showColorPicker(this, mapShape != null ? mapShape.dwFillChgClr : SrhMapSignActivity.sharedShapeAttr.dwFillChgClr, colorHandler);
			}
		} else if (view == imageColorRow || view == imageColorButton) {
			// The image colour controls reuse the background colour picker, so both write
			// dwFillChgClr.
			onClick(fillColorButton);
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        

		super.onActivityResult(requestCode, resultCode, data);
		// Results that UiHelper handles itself (a non-negative return) stop here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		BaseBundle bundleData = UiHelper.getResultExtras(resultCode, data);
		// Without result extras there is nothing to apply.
		if (bundleData == null) return;
		if (requestCode == scaleTypeRequest) {
			scaleTypeOpt.valueIndex = bundleData.getInt("nSelect");
			// The chosen index doubles as the sub-type value, so index 1 means scaling with the
			// map.
			mapShape.iFillSubType = scaleTypeOpt.valueIndex;
			if (mapShape.iFillSubType != 0) {
				// Switching to map-relative scaling seeds the scale from the CAD pattern's default
				// scale times the current pixel scale. If no CAD pattern has that id, the previous
				// scale stays. Returning to fixed scaling resets the scale to 0, the default.
				VcShapeFillCadPattern fillCadPat = JNIOMapSrvFunc.FindShapeFillCadPatternById(mapShape.dwFillPattern, null);
				if (fillCadPat != null)
					mapShape.fFillScale = (float) (fillCadPat.dDefaultScale * JNIOMapSrv.GetCadPatternPixScaleByCurrentSta());
			} else
				mapShape.fFillScale = 0;
			refreshPreview();
		} else if (requestCode == rotateRequest) {
			rotateOpt.valueIndex = bundleData.getInt("nSelect");
			// The list value is the angle in degrees; for example, index 3 gives 45.
			mapShape.fFillRotate = rotateOpt.getCurrentIntValue();
			refreshPreview();
		} else if (requestCode == scaleRequest) {
			scaleOpt.valueIndex = bundleData.getInt("nSelect");
			// Converts hundredths back to a factor: 25 becomes 0.25, and 0 stays 0, the default.
			mapShape.fFillScale = scaleOpt.getCurrentIntValue() / 100.0;
			refreshPreview();
		} else if (requestCode == bgColorRequest) {
			bgColorOpt.valueIndex = bundleData.getInt("nSelect");
			if (mapShape != null) {
				if (bgColorOpt.valueIndex == 0) {
					
					mapShape.dwFillChgClr &= 0x00FFFFFF; // Transparent
				} else {
					mapShape.dwFillChgClr = mapShape.dwFillChgClr |= 0x01000000;
				}
			} else {
				if (bgColorOpt.valueIndex == 0)
					SrhMapSignActivity.sharedShapeAttr.dwFillChgClr &= 0x00FFFFFF; // Transparent
				else
					SrhMapSignActivity.sharedShapeAttr.dwFillChgClr |= 0x01000000;
			}
			refreshPreview();
			// Choosing a fixed colour opens the colour picker for it right away.
			if (bgColorOpt.valueIndex == 1)
				onClick(fillColorButton);
		} else if (requestCode == patternMgrRequest) {
			loadPatterns();
			refreshPreview();
		}
		// This is a separate if, not part of the chain above. A missing "nSelect" reads as -1 and
		// is ignored.
		if (requestCode == colorRequest) {
            int selectedIndex = bundleData.getInt("nSelect", -1);
            if (selectedIndex != -1) {
				int customIdx = patternNames.length - 1;
                selectedNameIndex = selectedIndex;
                UiHelper.setTextIfChanged(areaColorButton, patternNames[selectedNameIndex]);
				// The last entry is the custom slot. It opens the free picker seeded with the
				// current colour instead of taking a preset.
				if (customIdx == selectedIndex) {
					ObjectCallback colorHandler = (Object selectedColor) -> {
						if (mapShape != null)
							mapShape.dwAreaClr = (int) selectedColor;
						else
							SrhMapSignActivity.sharedShapeAttr.dwAreaClr = (int) selectedColor;
						areaColor = (int) selectedColor;
						refreshPreview();
					};
					oFun.showColorPicker(this, areaColor, colorHandler);
				} else {
					// Other entries take the preset colour at the same index.
					if (mapShape != null)
						mapShape.dwAreaClr = presetColors[selectedNameIndex];
					else
						SrhMapSignActivity.sharedShapeAttr.dwAreaClr = presetColors[selectedNameIndex];
					areaColor = presetColors[selectedIndex];
					refreshPreview();
				}
            }
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        
		// Stores the tapped pattern's id on the target, then refreshes the title, the grid outline
		// and the preview.
		if (parent == patternGrid) {
			TreeNode item = (TreeNode) patternItems.get(position);
			patternAdapter.selectedPattern = item.style;
			if (mapShape != null)
				mapShape.dwFillPattern = item.style;
			else
				SrhMapSignActivity.sharedShapeAttr.dwFillPattern = item.style;
			// updatePatternLabel also recomputes cadPattern from the target's fill type.
			updatePatternLabel();
			patternAdapter.notifyDataSetChanged();
			refreshPreview();
		}
    }

	/**
	 * Returns false, which makes onCreate finish, when the intent has no extras or when neither an
	 * "oMapShape" extra nor the shared attributes exist.
	 */
	boolean readIntentData()
    {
        

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		mapShape = DataUtils.castObject(extras.getSerializable("oMapShape"), VcMapShape.class);
		groupId = extras.getInt("idGroup", 1);

		if (mapShape == null && SrhMapSignActivity.sharedShapeAttr == null) {
			AppLog.logDetail(this, "InitBundleData data error");
			return false;
		}
		return true;
	}

	void initLabels()
    {
        

		// Runs first so that cadPattern is set before onCreate uses it to choose the visible rows.
		updatePatternLabel();
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(customBar.rightButton, LangUtil.translate("自定义图案"));
		UiHelper.setTextIfChanged(previewLabel, LangUtil.translate("预览"));
		UiHelper.setTextIfChanged(originLabel, LangUtil.translate("填充原点"));
		UiHelper.setTextIfChanged(rotateLabel, LangUtil.translate("旋转角度"));
		UiHelper.setTextIfChanged(scaleLabel, LangUtil.translate("比例"));
		UiHelper.setTextIfChanged(scaleTypeLabel, LangUtil.translate("缩放类型"));
		UiHelper.setTextIfChanged(lineColorLabel, LangUtil.translate("线条颜色"));
		UiHelper.setTextIfChanged(bgColorLabel, LangUtil.translate("背景颜色"));
		UiHelper.setTextIfChanged(transparentLabel, LangUtil.translate("透明"));
		UiHelper.setTextIfChanged(imageColorLabel, LangUtil.translate("图片颜色"));
	}

	/**
	 * Asks the native service for pattern thumbnails by increasing index until it reports pattern
	 * id 0. Entries whose image data is null are skipped, but the index still advances, so later
	 * patterns still load.
	 */
	public void loadPatterns()
    {
        

		patternItems.clear();
		int index = 0;
		for (;;) {
			// One-element array that the native call fills with the pattern id at this index.
			int[] pattern = new int[1];
			byte[] bmpData = JNIOMapSrv.GetShapeFillPatternTxtImg(pattern, cadPattern, index, 96, 24);
			if (pattern[0] == 0) break;
			if (bmpData != null) {
				Bitmap icon = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
				TreeNode item = new TreeNode();
				item.icon = icon;
				item.style = pattern[0];
				patternItems.add(item);
			}
			index++;
		}
		patternAdapter.notifyDataSetChanged();
	}

	/**
	 * Updates the value texts and colour swatches for the active target, then asks the native
	 * service for a preview bitmap sized to the preview button.
	 */
	void refreshPreview()
    {
        
		// Opaque grey, used as the preview stroke colour and as the fallback background when no
		// bitmap is produced.
		int strokeColor = 0xFF808080;
		if (mapShape != null) {
			UiHelper.setTextIfChanged(rotateValue, LangUtil.format("%s°", JNIOCommon.hdtoa(mapShape.fFillRotate)));
			UiHelper.setTextIfChanged(scaleValue, mapShape.fFillScale == 0 ? LangUtil.translate("默认") : LangUtil.format("%s", JNIOCommon.hdtoa(mapShape.fFillScale)));
			UiHelper.setTextIfChanged(scaleTypeValue, scaleTypeOpt.getCurrentName());
			// 更新线条颜色和填充颜色预览
			areaColor = oFun.resolveFillColor(groupId, selectedNameIndex, areaColor, false);
			int areaColorWithAlpha = DataUtils.withAlpha(areaColor, true);
			areaColorSwatch.setBackgroundColor(areaColorWithAlpha);
			int bgWithAlpha = DataUtils.withAlpha(mapShape.dwFillChgClr, true);
			fillColorButton.setBackgroundColor(bgWithAlpha);
			imageColorButton.setBackgroundColor(bgWithAlpha);
			// Exactly one of the transparent label and the background colour button is shown:
			// bgColorOpt 0 shows the label, and 1 shows the button.
			UiHelper.setVisibilityIfChanged(transparentLabel, bgColorOpt.valueIndex == 0 ? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(fillColorButton, bgColorOpt.valueIndex == 1 ? View.VISIBLE : View.GONE);
		} else {
			// Rotation and scale input write mapShape only, so these rows are hidden for the
			// shared attributes.
			UiHelper.setVisibilityIfChanged(unsupportedRow, View.GONE);
			UiHelper.setVisibilityIfChanged(rotateRow, View.GONE);
			UiHelper.setVisibilityIfChanged(scaleRow, View.GONE);
			UiHelper.setVisibilityIfChanged(scaleTypeRow, View.GONE);
			// 更新线条颜色和填充颜色预览
			areaColor = oFun.resolveFillColor(groupId, selectedNameIndex, areaColor, false);
			int areaColorWithAlpha = DataUtils.withAlpha(areaColor, true);
			areaColorSwatch.setBackgroundColor(areaColorWithAlpha);
			int bgWithAlpha = DataUtils.withAlpha(SrhMapSignActivity.sharedShapeAttr.dwFillChgClr, true);
			fillColorButton.setBackgroundColor(bgWithAlpha);
			imageColorButton.setBackgroundColor(bgWithAlpha);
			UiHelper.setVisibilityIfChanged(transparentLabel, bgColorOpt.valueIndex == 0 ? View.VISIBLE : View.GONE);
			UiHelper.setVisibilityIfChanged(fillColorButton, bgColorOpt.valueIndex == 1 ? View.VISIBLE : View.GONE);
		}
		Bitmap previewBmp = null;
		int previewWidth = previewImage.getWidth();
		int previewHeight = previewImage.getHeight();
		// Nothing is drawn until layout has given the button a size, nor when the pattern id is 0.
		if (previewWidth > 0 && previewHeight > 0) {
			if (mapShape != null && mapShape.dwFillPattern != 0) {
				byte[] bmpData = JNIOMapSrv.MakeShapeFillPatternShowImg(previewWidth, previewHeight, mapShape.iFillType,
						mapShape.dwFillPattern, strokeColor, mapShape.dwFillChgClr, mapShape.dwAreaClr,
						mapShape.fFillRotate, 0, mapShape.iFillSubType);
				if (bmpData != null)
					previewBmp = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
			} else if (mapShape == null && SrhMapSignActivity.sharedShapeAttr.dwFillPattern != 0) {
				// The shared attributes are previewed with rotation 0.
				VcSrhShapeItemAttr attr = SrhMapSignActivity.sharedShapeAttr;
				byte[] bmpData = JNIOMapSrv.MakeShapeFillPatternShowImg(previewWidth, previewHeight, attr.iFillType,
						attr.dwFillPattern, strokeColor, attr.dwFillChgClr, attr.dwAreaClr, 0, 0, attr.iFillSubType);
				if (bmpData != null)
					previewBmp = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
			}
		}
		if (previewBmp != null) {
			UiHelper.setBackgroundBitmap(previewImage, previewBmp);
		} else {

			previewImage.setBackgroundColor(strokeColor);
		}
	}

	/**
	 * Sets cadPattern from the target's fill type, where 3 marks a CAD pattern. It then titles the
	 * screen with the pattern kind, followed by " - " and the native pattern name when the service
	 * returns one.
	 */
	void updatePatternLabel()
    {
        
		int fillPattern = 0;
		if (mapShape != null) {
			cadPattern = (mapShape.iFillType == 3);
			fillPattern = mapShape.dwFillPattern;
		} else {
			cadPattern = SrhMapSignActivity.sharedShapeAttr.iFillType == 3;
			fillPattern = SrhMapSignActivity.sharedShapeAttr.dwFillPattern;
		}
		String label = LangUtil.translate(cadPattern ? "CAD图案" : "图片图案");
		byte[] patternName = JNIOMapSrvFunc.GetPatternNameByID(cadPattern, fillPattern);
		if (patternName != null)
			label += LangUtil.format(" - %s", DataUtils.bytesToString(patternName));
		UiHelper.setTextIfChanged(titleBar.titleText, label);
	}

	// 输入旋转角度或比例
	void showInputDialog(View caller)
    {
        

		// Runs when the dialog is confirmed; an empty entry leaves the value unchanged.
		StringCallback callback = (String value) -> {
            if (value.isEmpty()) return;
            double inputVal = JNIOCommon.batof(DataUtils.utf8Bytes(value));
            if (caller == rotateRow) {
                // Angles from 0 to 360 inclusive are accepted; anything else shows an alert and is
                // discarded. Scale input has no range check.
                if (inputVal < 0 || inputVal > 360) {
                    oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("旋转角度必须在%1-%2之间"), 0, 360));
                    return;
                }
                mapShape.fFillRotate = inputVal;
            } else if (caller == scaleRow) {
                mapShape.fFillScale = inputVal;
            }
            refreshPreview();
        };
		String title = null, value = null;
		String prompt = LangUtil.format("%s:", LangUtil.translate("请输入"));
		if (caller == rotateRow) {
			title = LangUtil.translate("旋转角度"); value = JNIOCommon.hdtoa(mapShape.fFillRotate);
		} else if (caller == scaleRow) {
			title = LangUtil.translate("比例"); value = JNIOCommon.hdtoa(mapShape.fFillScale);
		}
		// Seeds the dialog with the current value formatted by hdtoa and limits the keyboard to
		// numbers.
		DialogUtils.showSimpleInputDialog(this, callback, title, prompt, value, null, null, InputType.TYPE_CLASS_NUMBER);
	}

	// Adapter for Pattern Grid
	public class PatternGridAdapter extends BaseAdapter
	{
		private final Context context;
		private final List items;
		public int selectedPattern = 0;

		public PatternGridAdapter(Context context, List items)
        {
            
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() { return items.size(); }
		/**
		 * getItem returns the position, not the TreeNode, so callers read patternItems directly.
		 */
		@Override
		public Object getItem(int position) { return position; }
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {
            
			TreeNode item = (TreeNode) items.get(position);
			LinearLayout itemLayout;
			ImageView iconImage;
			// New cells are a LinearLayout wrapping one ImageView. Recycled cells are assumed to
			// have the same shape, with the image as child 0.
			if (convertView == null) {
				itemLayout = new LinearLayout(context);
				itemLayout.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				iconImage = new ImageView(context);
				iconImage.setAdjustViewBounds(false);
				iconImage.setScaleType(ImageView.ScaleType.CENTER);
				// 3 dp of padding around the centred, unscaled thumbnail leaves room for the
				// selection border.
				final int pad = AppUtil.dpToPx(context, 3.0f);
				iconImage.setPadding(pad, pad, pad, pad);
				iconImage.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				itemLayout.addView(iconImage);
			} else {
				itemLayout = (LinearLayout) convertView;
				iconImage = (ImageView) itemLayout.getChildAt(0);
			}

			// The border drawable contrasts with the current theme. Other cells clear their
			// background, so a recycled view loses any stale outline.
			if (selectedPattern >= 0 && selectedPattern == item.style)
				itemLayout.setBackgroundResource(oFun.isDarkTheme(FillPatSelectActivity.this) ? R.drawable.rec_thick_white : R.drawable.rec_thick_black);
			else
				itemLayout.setBackground(null);

			if (iconImage != null)
				iconImage.setImageBitmap(item.icon);

			return itemLayout;
		}
	}
}
