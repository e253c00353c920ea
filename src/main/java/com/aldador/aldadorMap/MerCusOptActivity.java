/*
 * Lets the user review and edit Mercator projection parameters received through the launching
 * Intent, and returns them when the user confirms. onCreate reads the extras, builds the
 * coordinate-type row and seeds the spheroid holder, then loads the projection choices when type
 * selection is shown. rebuildItemList regenerates the visible rows from state shared across
 * methods: mercatorArgv, spheroid, shpPrj and the two text fields. A type picked in
 * SingleCheckActivity comes back through onActivityResult, while other rows are edited through an
 * input dialog. The confirm button copies the edits into mercatorArgv, optionally derives shpPrj,
 * and finishes with both as result extras.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each list row is a TreeNode held in items, and the activity itself listens for the top-bar
 * buttons, row taps and the correction switch.
 */
public class MerCusOptActivity extends ImmersiveBaseActivity implements OnClickListener, AdapterView.OnItemClickListener ,SlipButton.OnSlipChangedListener{
	TopBarViews buttonBar;
	ListView listView;
	/**
	 * Read from the bShowType extra. When false, the type rows are hidden, projection loading and
	 * applying are skipped, and every parameter row is built as editable.
	 */
	boolean showType;

	/**
	 * Holds a projection code, not a list position: it is passed to selectIntValue and serves as
	 * the fallback in resolvePrjCode.
	 */
	int prjIndex = 0;
	VcMercatorArgv mercatorArgv;
	VcShpPrj shpPrj;
	/**
	 * These inverted defaults form an empty range, but readIntentData always overwrites both from
	 * the extras, and a missing key yields 0.0.
	 */
	double lngMin = 1000;
	double lngMax = -1000;
	RateEstimator spheroid = new RateEstimator();
	int coordTypeIndex = -1;
	/**
	 * Indexed by coordinate type value; readIntentData fills it with -1, which means no code has
	 * been chosen yet.
	 */
	int [] cachedPrjCodes = new int[10];
	boolean ignoreWsg = false;

	/**
	 * Rebuilt from scratch by rebuildItemList; its positions are the ListView positions used by
	 * onItemClick and onActivityResult.
	 */
	ArrayList items = new ArrayList();
	ItemAdapter2 adapter = null;
	TreeNode coordTypeItem = null;
	TreeNode prjTypeItem = null;

	final int ID_COORD_TYPE = 1;
	final int ID_PRJ_TYPE = 2;
	final int ID_SEMI_MAJOR = 11;
	final int ID_SEMI_MINOR = 12;
	final int ID_INV_FLATTENING = 13;
	final int ID_EAST_OFFSET = 21;
	final int ID_NORTH_OFFSET = 22;
	final int ID_PRJ_SCALE = 23;
	final int ID_CENTRAL_MERIDIAN = 24;
	final int ID_LAT_BASELINE = 25;
	final int ID_USE_OFFSET = 31;
	final int ID_OFFSET_X = 32;
	final int ID_OFFSET_Y = 33;
	final int ID_OFFSET_Z = 34;
	
	/**
	 * The central meridian and latitude baseline stay as the user's text and are decoded only when
	 * the confirm button is pressed.
	 */
	String meridianText = "0";
	String latBaseLineText = "0";
	
	@Override
	public void onSlipChanged(View view, boolean bCheckState) {
		TreeNode node = TreeNode.fromSwitchView(view);
		if (node == null) {
			return;
		}
		// Flipping the switch rebuilds the list, so the X and Y correction rows appear or
		// disappear.
		if (node.code == ID_USE_OFFSET) {
			mercatorArgv.bUseOffset = bCheckState;
			rebuildItemList();
		}
	}

	// Cached projection code per coordinate type; filled on first use
	int resolvePrjCode(int coordType, int fallbackPrjCode) {
		// Only types 1, 2, 3 and 5 are cached; any other type gets the fallback back unchanged and
		// nothing is stored.
		if (!(coordType == 1
				|| coordType == 2
				|| coordType == 3
				|| coordType == 5)
				|| coordType >= cachedPrjCodes.length) {
			return fallbackPrjCode;
		}
		if (cachedPrjCodes[coordType] != -1) {
			return cachedPrjCodes[coordType];
		}
		// With no usable longitude range, or for type 3, the fallback is stored so later calls
		// return it without checking again.
		if (lngMax < lngMin || coordType == 3) {
			cachedPrjCodes[coordType] = fallbackPrjCode;
			return cachedPrjCodes[coordType];
		}
		// Otherwise the code comes from the midpoint longitude, e.g. lngMin 100 and lngMax 110
		// give 105; if both extras were missing, both are 0.0 and the midpoint is 0.
		cachedPrjCodes[coordType] = JNIOCommon.GetPrjCodeByLng((lngMin + lngMax) / 2.0);
		return cachedPrjCodes[coordType];
	}
	
	boolean readIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		showType = bundle.getBoolean("bShowType");
		coordTypeIndex = bundle.getInt("iIntData", -1);
		ignoreWsg = bundle.getBoolean("bIgnorWsg", false);
		mercatorArgv = DataUtils.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
		lngMin = bundle.getDouble("dLngMin");
		lngMax = bundle.getDouble("dLngMax");
		// With no argument block in the extras, the native initializer supplies a default one.
		if (mercatorArgv == null)
			mercatorArgv = JNIOCommon.InitMercatorArgv(true);
		if (shpPrj == null) {
			shpPrj = new VcShpPrj();
		}
		// Every cacheable type starts unresolved, so resolvePrjCode computes its first code
		// freshly.
		Arrays.fill(cachedPrjCodes, -1);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results the helper has already consumed are not processed again here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		BaseBundle extra = UiHelper.getResultExtras(resultCode, data);
		if (extra == null)
			return;
		if (requestCode != 1 && requestCode != 2)
			return;
		// nSelect is the chosen entry position, and iData is the list position of the row that
		// opened the picker.
		int iSel = extra.getInt("nSelect");
		int iIndex = extra.getInt("iData");
		TreeNode node = (TreeNode)items.get(iIndex);
		if (node == null) {
			return;
		}
		node.valueIndex = iSel;
		node.syncValue();
		// Request 1 follows a coordinate-type change and reloads the projection list, which also
		// applies a projection. Request 2 applies the newly picked projection and remembers its
		// code so a later reload can preselect it.
		if (requestCode == 1) {
			loadPrjOptions();
		} else {
			applyPrjSelection();
			prjIndex = prjTypeItem.getCurrentIntValue();
		}
		// A type change alters which rows exist, so the whole list is regenerated rather than one
		// row refreshed.
		rebuildItemList();
	}

	@Override
	public void onClick(View v) {
		if( v == buttonBar.leftButton)
		{
			this.finish();// back (similar to press the back button)
		}else if(v ==  buttonBar.rightButton){
			// Until this point the spheroid holder, not mercatorArgv, carries the edited
			// semi-major axis and inverse flattening.
			if (spheroid.value <= 0){
				oFun.showMessage(this, LangUtil.translate("长半轴必须大于0"));
				return;
			}
			if (spheroid.ratio <= 0){
				oFun.showMessage(this, LangUtil.translate("短半轴必须大于0"));
				return;
			}
			mercatorArgv.fLongHalfAxis = spheroid.value;
			mercatorArgv.fOblatenessInverse = spheroid.ratio;
			
			// The meridian and baseline texts are turned into numbers only here.
			mercatorArgv.fMeridian = JNIOCommon.DecodeMixFmtLl(meridianText);
			mercatorArgv.fLatBaseline = JNIOCommon.DecodeMixFmtLl(latBaseLineText);
			
			int coordType = coordTypeItem.getCurrentIntValue();
			// WGS and GCJ02 never show the correction switch, so any correction flag carried in
			// from the extras is cleared.
			if (showType && (coordType == JNIODef.TMER_COORD_TYPE_WGS || coordType == JNIODef.TMER_COORD_TYPE_GCJ02)) {
				if (mercatorArgv.bUseOffset) {
					mercatorArgv.bUseOffset = false;
				}
			}
			// shpPrj is derived from the arguments only when types were shown; otherwise the
			// instance set in readIntentData is returned.
			if (showType)
				JNIOCommon.FillMerToPrjTag(mercatorArgv, shpPrj);
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMerArgv", mercatorArgv);
			bundle.putSerializable("oShpPrj", shpPrj);
			UiHelper.finishOkWithExtras(this, bundle);
		}
	}

	//监听Configuration改变
	@Override
	public void onConfigurationChanged(Configuration newConfig){

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras close the screen before any view is created.
		if (!readIntentData()) {
			finish();
			return;
		}
		
		setContentView(LayoutIds.list_title_bar);
		listView = findViewById(ViewIds.listView);

		buttonBar = new TopBarViews(this);// the top bar title bar and button
		setButtonLabels();
		listView.setOnItemClickListener(this);
		buttonBar.setClickListeners(this, true);
		adapter = new ItemAdapter2(this, items);
		listView.setAdapter(adapter);
		
		NameList coordList = new NameList();
		
		// With ignoreWsg set, the WGS and GCJ02 entries are left out, so the list has five entries
		// instead of seven.
		if (!ignoreWsg) {
			coordList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_WGS, true, true), JNIODef.TMER_COORD_TYPE_WGS);
			coordList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_GCJ02, true, true), JNIODef.TMER_COORD_TYPE_GCJ02);
		}
		coordList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_JB54, true, true), JNIODef.TMER_COORD_TYPE_JB54);
		coordList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_XA80, true, true), JNIODef.TMER_COORD_TYPE_XA80);
		coordList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_CGCS2000, true, true), JNIODef.TMER_COORD_TYPE_CGCS2000);
		coordList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_UTM, true, true), JNIODef.TMER_COORD_TYPE_UTM);
		coordList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_CUSTOM, true, true), JNIODef.TMER_COORD_TYPE_CUSTOM);
		
		coordTypeItem = new TreeNode(LangUtil.translate("坐标类型"), ID_COORD_TYPE);
		coordTypeItem.index = adapter.ITEM_TYPE_COMBO;
		coordTypeItem.bindIntNameData(coordList);
		
		// coordTypeIndex is read as a position in the full seven-entry list and shifted down by
		// two when the first two entries are omitted; for example, 4 becomes position 2.
		if (coordTypeIndex >= 0 && coordTypeIndex <= 6) {
			coordTypeItem.valueIndex = coordTypeIndex - (ignoreWsg ? 2 : 0);
		}else{
			coordTypeItem.valueIndex = 0;
		}
		prjTypeItem = new TreeNode(LangUtil.translate("参数类型"), ID_PRJ_TYPE);
		prjTypeItem.index = adapter.ITEM_TYPE_COMBO;
		// The spheroid holder is seeded before loadPrjOptions, which may overwrite it from the
		// chosen projection.
		spheroid.value = mercatorArgv.fLongHalfAxis;
		spheroid.ratio = mercatorArgv.fOblatenessInverse;
		spheroid.update(true);
		if (showType)
			loadPrjOptions();
		// The texts must be set before rebuildItemList because the meridian and baseline rows
		// display them.
		updateOffsetTexts();
		rebuildItemList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView)
			return;
		TreeNode node = (TreeNode) items.get(position);
		if (node == null)
			return;

		int code = node.code;
		LangUtil.discard(code);
		// Tapping anywhere on a switch row toggles it, by calling its listener with the inverted
		// state.
		if (node.index == adapter.ITEM_TYPE_SWITCH) {
			node.slipListener.onSlipChanged(node.switchButton, !node.selected);
		}

		if (code == ID_USE_OFFSET)
			return;
		else if (code == ID_COORD_TYPE || code == ID_PRJ_TYPE) {
			// The two type rows open a single-choice picker whose result arrives in
			// onActivityResult.
			SingleCheckActivity.launchFromItem(this, position, node);
		}else{
			editItemValue(node);
		}
	}

	void setButtonLabels() {
		UiHelper.setTextIfChanged(buttonBar.titleText, LangUtil.translate("墨卡托参数"));
		UiHelper.setTextIfChanged(buttonBar.rightButton, LangUtil.translate("确定"));
	}

	/**
	 * Records the code chosen for a cacheable type, so switching the type away and back preselects
	 * it through resolvePrjCode.
	 */
	void cachePrjCode(int coordType, int prjCode) {
		if (coordType == 1
				|| coordType == 2
				|| coordType == 3
				|| coordType == 5) {
			cachedPrjCodes[coordType] = prjCode;
		}
	}

	void loadPrjOptions() {
		if (!showType)
			return;
		// For WGS, GCJ02 and the custom type the range stays 0 to -1, so the loop adds nothing and
		// the projection list is empty.
		int nBegin = 0;
		int nEnd = -1;
		int coordType = coordTypeItem.getCurrentIntValue();
		if (coordType == JNIODef.TMER_COORD_TYPE_JB54) {
			nBegin = JNIODef.eBeijing_1954_BEGIN;
			nEnd = JNIODef.eBeijing_1954_END;
		} else if (coordType == JNIODef.TMER_COORD_TYPE_XA80) {
			nBegin = JNIODef.eXian_1980_BEGIN;
			nEnd = JNIODef.eXian_1980_END;
		} else if (coordType == JNIODef.TMER_COORD_TYPE_UTM) {
			nBegin = JNIODef.eWGS_1984_UTM_BEGIN;
			nEnd = JNIODef.eWGS_1984_UTM_END;
		} else if (coordType == JNIODef.TMER_COORD_TYPE_CGCS2000) {
			nBegin = JNIODef.eCGCS2000_BEGIN;
			nEnd = JNIODef.eCGCS2000_END;
		}
		NameList prjList = new NameList();
		for (int i = nBegin; i <= nEnd; ++i) {
			VcShpPrj prj = new VcShpPrj();
			// Codes the native lookup cannot fill are skipped, so list positions need not line up
			// with codes.
			if (JNIOCommon.FillPrj(i, prj)) {
				prjList.addNamedValue(DataUtils.bytesToString(prj.strPrjName), i);
			}
		}
		prjTypeItem.bindIntNameData(prjList);
		// A cached code for this type takes precedence over the last code picked.
		prjIndex = resolvePrjCode(coordType, prjIndex);
		prjTypeItem.selectIntValue(prjIndex, 0);
		prjTypeItem.syncValue();
		applyPrjSelection();
	}

	void applyPrjSelection() {
		if (!showType)
			return;
		int coordType = coordTypeItem.getCurrentIntValue();
		int prjCode = prjTypeItem.getCurrentIntValue();
		// The custom type keeps the current parameters and only marks the projection as the
		// projected kind.
		if (coordType == JNIODef.TMER_COORD_TYPE_CUSTOM) {
			shpPrj.iType = JNIODef.ePROJCSType;
		} else {
			// WGS and GCJ02 ignore the projection row and use fixed geographic codes instead.
			if (coordType == JNIODef.TMER_COORD_TYPE_WGS) {
				prjCode = JNIODef.eGCS_WGS_1984;
			} else if (coordType == JNIODef.TMER_COORD_TYPE_GCJ02) {
				prjCode = JNIODef.eGCS_GCJ_02;
			}
			VcShpPrj prj = new VcShpPrj();
			// If the native lookup fails, shpPrj, the arguments and the cache are all left
			// untouched.
			if (!JNIOCommon.FillPrj(prjCode, prj))
				return;
			shpPrj = prj;
			// The chosen projection overwrites the arguments, so the displayed texts and the
			// spheroid holder are refreshed from them.
			JNIOCommon.ConvPrjTagToMer(prj, mercatorArgv);
			updateOffsetTexts();
			spheroid.value = mercatorArgv.fLongHalfAxis;
			spheroid.ratio = mercatorArgv.fOblatenessInverse;
			spheroid.update(true);
		}
		cachePrjCode(coordType, prjCode);
	}

	void updateOffsetTexts() {
		// A zero value is shown as plain 0 rather than being passed through the formatter.
		if (mercatorArgv.fMeridian == 0) {
			meridianText = "0";
		} else {
			meridianText = JNIOCommon.FormatFloatTextD(mercatorArgv.fMeridian);
		}
		if (mercatorArgv.fLatBaseline == 0) {
			latBaseLineText = "0";
		} else {
			latBaseLineText = JNIOCommon.FormatFloatTextD(mercatorArgv.fLatBaseline);
		}
	}

	public void rebuildItemList() {
		items.clear();
		// Without type selection, these defaults show every parameter row, and all of them are
		// editable.
		boolean fixedType = false;
		boolean showCoord = true;
		boolean useOffset = true;
		int coordType = 0;
		if (showType) {
			coordType = coordTypeItem.getCurrentIntValue();
			coordTypeItem.syncValue();
			items.add(coordTypeItem);
			// The projection row appears only for the fixed types, which have a projection list to
			// choose from.
			if (JNIODef.IS_FIXED_TMER_COORD_TYPE(coordType)) {
				items.add(prjTypeItem);
			}

			// WGS hides the offset, scale, meridian, baseline and correction rows; GCJ02 further
			// down hides every parameter row.
			if (coordType == JNIODef.TMER_COORD_TYPE_WGS)
				useOffset = false;

			if (coordType == JNIODef.TMER_COORD_TYPE_GCJ02)
				showCoord = false;
			else
				showCoord = true;

			// Any type other than custom takes its parameters from the projection, so its rows are
			// built read-only.
			fixedType = coordType != JNIODef.TMER_COORD_TYPE_CUSTOM;
		}
		if(showCoord)
		{
			String menuTitle = LangUtil.translate("椭球体长半轴");
			// Each row overrides syncValue to reformat its live value, so calling syncValue
			// refreshes the row's text after an edit.
			TreeNode item = new TreeNode(menuTitle, ID_SEMI_MAJOR){
				@Override public void syncValue(){
					value = JNIOCommon.FormatFloatTextD(spheroid.value);
				}
			};
			item.index = adapter.ITEM_TYPE_COMBO;
			item.editable = !fixedType;
			item.syncValue();
			items.add(item);

			menuTitle = LangUtil.translate("椭球体短半轴");
			item = new TreeNode(menuTitle, ID_SEMI_MINOR){
				@Override public void syncValue(){
					value = JNIOCommon.FormatFloatTextD(spheroid.level);
				}
			};
			item.index = adapter.ITEM_TYPE_COMBO;
			item.editable = !fixedType;
			item.syncValue();
			items.add(item);

			menuTitle = LangUtil.translate("椭球扁率");
			item = new TreeNode(menuTitle, ID_INV_FLATTENING){
				@Override public void syncValue(){
					value = JNIOCommon.FormatFloatTextD(spheroid.ratio);
				}
			};
			item.index = adapter.ITEM_TYPE_COMBO;
			item.editable = !fixedType;
			item.syncValue();
			items.add(item);

			if (useOffset) {
				menuTitle = LangUtil.format("%s[%s]", LangUtil.translate("东偏移"), LangUtil.translate("米"));
				item = new TreeNode(menuTitle, ID_EAST_OFFSET){
					@Override public void syncValue(){
						value = JNIOCommon.FormatFloatTextD(mercatorArgv.fEastOffset);
					}
				};
				item.index = adapter.ITEM_TYPE_COMBO;
				item.editable = !fixedType;
				item.syncValue();
				items.add(item);

				menuTitle = LangUtil.format("%s[%s]", LangUtil.translate("北偏移"), LangUtil.translate("米"));
				item = new TreeNode(menuTitle, ID_NORTH_OFFSET){
					@Override public void syncValue(){
						value = JNIOCommon.FormatFloatTextD(mercatorArgv.fNorthOffset);
					}
				};
				item.index = adapter.ITEM_TYPE_COMBO;
				item.editable = !fixedType;
				item.syncValue();
				items.add(item);

				menuTitle = LangUtil.translate("投影比例尺");
				item = new TreeNode(menuTitle, ID_PRJ_SCALE){
					@Override public void syncValue(){
						value = JNIOCommon.FormatFloatTextD(mercatorArgv.fPrjScale);
					}
				};
				item.index = adapter.ITEM_TYPE_COMBO;
				item.editable = !fixedType;
				item.syncValue();
				items.add(item);

				menuTitle = LangUtil.format("%s", LangUtil.translate("中央经线"));
				item = new TreeNode(menuTitle, ID_CENTRAL_MERIDIAN){
					@Override public void syncValue(){
						value = meridianText;
					}
				};
				item.index = adapter.ITEM_TYPE_COMBO;
				item.editable = !fixedType;
				item.syncValue();
				items.add(item);

				menuTitle = LangUtil.translate("纬度基线");
				item = new TreeNode(menuTitle, ID_LAT_BASELINE){
					@Override public void syncValue(){
						value = latBaseLineText;
					}
				};
				item.index = adapter.ITEM_TYPE_COMBO;
				item.editable = !fixedType;
				item.syncValue();
				items.add(item);

				{
					String title = LangUtil.translate("使用校正参数");
					TreeNode node = new TreeNode(title, ID_USE_OFFSET);
					node.index = adapter.ITEM_TYPE_SWITCH;
					node.selected = mercatorArgv.bUseOffset;
					node.slipListener = this;
					items.add(node);
				}
		
				// The correction rows exist only while the switch is on; onSlipChanged rebuilds
				// the list when it flips.
				if (mercatorArgv.bUseOffset) {
					menuTitle = LangUtil.format("%sX[%s]", "\u25B3", LangUtil.translate("米"));
					item = new TreeNode(menuTitle, ID_OFFSET_X){
						@Override public void syncValue(){
							value = JNIOCommon.FormatFloatTextD(mercatorArgv.fOffsetX);
						}
					};
					item.index = adapter.ITEM_TYPE_COMBO;
					item.syncValue();
					items.add(item);
		
					menuTitle = LangUtil.format("%sY[%s]", "\u25B3", LangUtil.translate("米"));
					item = new TreeNode(menuTitle, ID_OFFSET_Y){
						@Override public void syncValue(){
							value = JNIOCommon.FormatFloatTextD(mercatorArgv.fOffsetY);
						}
					};
					item.index = adapter.ITEM_TYPE_COMBO;
					item.syncValue();
					items.add(item);
				}
			}
		}
		// Tells the ListView that items was replaced so it redraws from the new rows.
		adapter.notifyDataSetChanged();
	}

	void editItemValue(TreeNode node)
	{
		final int code = node.code;
		String initText = node.value;
		// Runs with the dialog's text; an empty entry leaves everything unchanged.
		StringCallback callback = (text)->{
			if (text.isEmpty()) 
				return;
			// The text is parsed by the native routine from its UTF-8 bytes.
			double value = JNIOCommon.batof(DataUtils.utf8Bytes(text));			
			if (code == ID_PRJ_SCALE) {
				mercatorArgv.fPrjScale = value;
			}if (code == ID_SEMI_MAJOR) {
				// A change smaller than 0.000001 is ignored, for example re-entering the shown
				// value; only positive values are accepted.
				if (Math.abs(spheroid.value - value) < 0.000001)
					return;
				if (value <= 0){
					oFun.showMessage(this, LangUtil.translate("长半轴必须大于0"));
					return;
				}

				spheroid.value = value;
				// The three spheroid rows depend on each other, so the whole list is rebuilt after
				// update. Semi-minor edits call update(false), while the other two spheroid edits
				// pass true.
				spheroid.update(true);
				rebuildItemList();
				return;
			}else if (code == ID_SEMI_MINOR) {
				if (Math.abs(spheroid.level - value) < 0.000001)
					return;
				if (value <= 0){
					oFun.showMessage(this, LangUtil.translate("短半轴必须大于0"));
					return;
				}

				spheroid.level = value;
				spheroid.update(false);
				rebuildItemList();
				return;
			}else if (code == ID_INV_FLATTENING) {
				if (Math.abs(spheroid.ratio - value) < 0.000001)
					return;
				if (value <= 0){
					oFun.showMessage(this, LangUtil.translate("扁率倒数必须大于0"));
					return;
				}

				spheroid.ratio = value;
				spheroid.update(true);
				rebuildItemList();
				return;
			}else if (code == ID_CENTRAL_MERIDIAN) {
				// Stored as raw text; the parsed value is not used for these two fields.
				meridianText = text;
			}else if (code == ID_LAT_BASELINE) {
				latBaseLineText = text;
			}else if (code == ID_EAST_OFFSET) {
				mercatorArgv.fEastOffset = value;
			}else if (code == ID_NORTH_OFFSET) {
				mercatorArgv.fNorthOffset = value;
			}else if (code == ID_OFFSET_X) {
				mercatorArgv.fOffsetX = value;
			}else if (code == ID_OFFSET_Y) {
				mercatorArgv.fOffsetY = value;
			}else if (code == ID_OFFSET_Z) {
				mercatorArgv.fOffsetZ = value;
			}
			// For the plain fields, only the edited row is refreshed.
			node.syncValue();
			adapter.notifyDataSetChanged();
		};
		// The meridian and baseline use input type 0 instead of 2 because they are kept as text
		// and decoded later.
		int inputType = 2;
		if (code == ID_CENTRAL_MERIDIAN || code == ID_LAT_BASELINE) {
			inputType = 0;
		}
		InputDialogHelper.showSimpleInputDialog(this, callback, node.title,
				LangUtil.format("%s:", LangUtil.translate("请输入")), initText, null, null, inputType);
	}
}
