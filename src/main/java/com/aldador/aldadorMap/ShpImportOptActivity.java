/*
 * Shows a list of SHP import options (coordinate type, DBF name and comment attributes, and a
 * comment template) and returns the chosen settings to the caller. initArgs reads the caller's
 * projection arguments, SHP settings, path and projection flag from the intent. buildItems turns
 * the current coordType and shpSet values into list rows and is rerun after each change. Tapping a
 * row opens SingleCheckActivity, and a row's action opens MerCusOptActivity or DbfAttrActivity;
 * onActivityResult writes each result back into coordType, merArgv or shpSet. The confirm button
 * checks the choices, then startImport packs everything into the OK result.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ShpImportOptActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener {
	ListView listView;
	TopBarViews titleBar;
	/**
	 * Projection arguments sent to MerCusOptActivity and replaced by its result; initArgs
	 * substitutes InitMercatorArgv(true) when the caller passed none.
	 */
	VcMercatorArgv merArgv;
	/**
	 * Import settings edited in place by the option rows and the DBF attribute screens;
	 * startImport returns this object under "oShpSet".
	 */
	VcShpSet shpSet;
	/**
	 * titleType and commentType keep the values read in onCreate, not the live shpSet ones, so
	 * buildItems keeps offering the default entry as long as the file started with it, even after
	 * another entry is picked.
	 */
	int titleType;
	int commentType; // SHP属性设置前的旧值
	String filePath;
	/**
	 * Request codes for the sub-screens; they differ from the item codes 11 to 14, which
	 * onActivityResult also dispatches on.
	 */
	final int requestMerArgv = 1002;
	final int requestShpName = 1003;
	final int requestShpComment = 1004;

	/**
	 * Nonzero makes initArgs start coordType at the projected type instead of WGS.
	 */
	byte merFlag = 0;
	ArrayList<TreeNode> items = new ArrayList<>();
	ItemListAdapter4 adapter = null;
	/**
	 * Holds one of the JNIODef.TMER_COORD_TYPE_* values and is returned as "iCoordType".
	 */
	int coordType = 0;
	TreeNode commentTemplateItem; // SHP属性备注模板项
	/**
	 * Row codes stored in TreeNode.code, used by onItemAction and matched as request codes in
	 * onActivityResult.
	 */
	final int itemCoord = 11;
	final int itemTitle = 12;
	final int itemComment = 13;
	final int itemTemplate = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initArgs fails only when the intent has no extras, and then no views are built.
		if (!initArgs()) {
			finish();
			return;
		}
		setContentView(R.layout.data_lh1);
		listView = findViewById(R.id.id_Dv);
		titleBar = new TopBarViews(this);
		initButtons();
		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		titleType = shpSet.iTitleType;
		commentType = shpSet.iCommentType;
		// Template choices: entry 0 is the generic SHP template, then each stored comment template
		// except one whose name equals the SHP template name, so that name is not listed twice.
		NameList nameList = new NameList();
		String strShpName = JNIOMapSrvFunc.OV_CT_SHP_NAME();
		nameList.reset();
		nameList.addName(LangUtil.format("%s[%s]", strShpName, LangUtil.translate("SHP通用模板")));
		VcCommentTemplate[] aStuct = JNIOMapSrv.DbGetCommentTemplateList();
		int iCount = DataUtils.arrayLength(aStuct);
		for (int i = 0; i < iCount; ++i) {
			String strName = DataUtils.bytesToString(aStuct[i].strName);
			if (strName.equals(strShpName))
				continue;
			nameList.addName(strName);
		}
		// The template row is created once and kept in commentTemplateItem, so its chosen index
		// survives every rebuild; buildItems adds it only for the template comment type.
		TreeNode item = new TreeNode(LangUtil.translate("模板"), itemTemplate);
		item.bindIntNameData(nameList);
		item.valueIndex = 0;
		item.index = 32768;
		item.syncValue();
		commentTemplateItem = item;
		buildItems();
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int index, View view, TreeNode item, Object ppData) {
		// A row's set action sends coordinates to MerCusOptActivity, and sends name or comment
		// settings to DbfAttrActivity together with the field list currently chosen for that row.
		switch (item.code) {
		case itemCoord: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMerArgv", merArgv);
			UiHelper.startActivityForResultWithExtras(this, MerCusOptActivity.class, requestMerArgv, bundle);
			break;
		}
		case itemTitle:
		case itemComment: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("oShpPrj", shpSet);
			int request;
			byte[][] sFiled;
			if (item.code == itemTitle) {
				request = requestShpName;
				sFiled = shpSet.sName;
			} else {
				request = requestShpComment;
				sFiled = shpSet.sComment;
			}
			OvSerializableObject.putSerializableData(bundle, "osByte2Arr", sFiled);
			UiHelper.startActivityForResultWithExtras(this, DbfAttrActivity.class, request, bundle);
			break;
		}
		default:
			break;
		}
	}

	boolean initArgs() {
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		merArgv = DataUtils.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
		shpSet = DataUtils.getSerializable(bundle, "oShpSet", VcShpSet.class);
		filePath = bundle.getString("strPath", "");
		merFlag = bundle.getByte("bMer");
		// Start from the flag, then let a Web Mercator projection override it; for example,
		// merFlag 0 with merArgv.iCoordType eWebMercator ends at TMER_COORD_TYPE_WEB_MER.
		coordType = (merFlag != 0) ? JNIODef.TMER_COORD_TYPE_PROJ : JNIODef.TMER_COORD_TYPE_WGS;
		if (null != merArgv && merArgv.iCoordType == JNIODef.eWebMercator) {
			coordType = JNIODef.TMER_COORD_TYPE_WEB_MER;
		}
		if (null != merArgv) {
			// A WGS start whose inverse flattening matches 298.257223563 to within 1e-9 is shown
			// as GGS84 instead; startImport maps it back to WGS.
			if (coordType == JNIODef.TMER_COORD_TYPE_WGS && Math.abs(merArgv.fOblatenessInverse - 298.257223563) < 0.000000001) {
				coordType = JNIODef.TMER_COORD_TYPE_GGS84;
			}
		} else
			oFun.showMessageDialog(this, null, LangUtil.translate("获取坐标系失败，请设置正确的坐标系或取消操作"));

		// Missing arguments still open the screen, after the warning above, with default
		// projection arguments and empty SHP settings.
		if (null == merArgv) {
			merArgv = JNIOCommon.InitMercatorArgv(true);
		}
		if (null == shpSet) {
			shpSet = new VcShpSet();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results that the shared helper handles stop here, and a missing result bundle leaves all
		// state unchanged.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0)
			return;
		Bundle bundle = UiHelper.getResultExtras(resultCode, intent);
		if (null == bundle)
			return;
		switch (requestCode) {
		case requestMerArgv: {
			VcMercatorArgv tMerArgv = DataUtils.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
			// A missing projection result keeps the current arguments.
			if (null != tMerArgv) {
				merArgv = tMerArgv;
			}
			break;
		}
		case requestShpName:
		case requestShpComment: {
			byte[][] sName = OvSerializableObject.getSerializableData(bundle, "osByte2Arr", byte[][].class);
			// A missing selection keeps the previous fields.
			if (sName != null) {
				if (requestCode == requestShpName) {
					shpSet.sName = sName;
				} else {
					shpSet.sComment = sName;
				}
			}
			break;
		}
		case itemCoord:
		case itemTitle:
		case itemComment:
		case itemTemplate: {
			// Single-choice results carry the picked option index and the row's index in items.
			// valueIndex is set first so that getCurrentIntValue returns the new value. A template
			// pick changes only that row's valueIndex, which persists because the same row object
			// is reused.
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode item = items.get(iData);
			if (null != item) {
				item.valueIndex = nSelect;
				if (requestCode == itemCoord) {
					coordType = item.getCurrentIntValue();
				} else if (requestCode == itemTitle) {
					shpSet.iTitleType = item.getCurrentIntValue();
				} else if (requestCode == itemComment) {
					shpSet.iCommentType = item.getCurrentIntValue();
				}
				// Rebuilding makes the option lists and 0x20 bits follow the new values; for
				// example, switching the comment to the template type adds the template row.
				buildItems();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			// A system coordinate type is refused while the system display setting is UTM or
			// latitude/longitude.
			if (coordType == JNIODef.TMER_COORD_TYPE_SYS) {
				int iShowFlag = JNIOMapSrv.GetMapCoordShowFlag();
				if (iShowFlag == JNIODef.SYS_COORD_SET_TYPE_UTM || iShowFlag == JNIODef.SYS_COORD_SET_TYPE_LATLNG) {
					oFun.showMessageDialog(this, null, LangUtil.translate("当前系统坐标系类型不支持, 请到系统设置中进行修改"));
					return;
				}
			}
			// An empty field list under a user-defined type asks for confirmation. Confirming
			// calls startImport directly, so at most one of the two prompts appears.
			if (shpSet.iTitleType == JNIODef.iTitleType_user && shpSet.sName.length == 0) {
				ShpImportOptActivity context = this;
				oFun.showConfirmDialog(this, null, LangUtil.translate("您没有选择任何名称属性,是否继续？"), (dialog, which) -> {
					context.startImport();
				});
				return;
			}
			if (shpSet.iCommentType >= JNIODef.iTitleType_user && shpSet.sComment.length == 0) {
				ShpImportOptActivity context = this;
				oFun.showConfirmDialog(this, null, LangUtil.translate("您没有选择任何备注属性,是否继续？"), (dialog, which) -> {
					context.startImport();
				});
				return;
			}
			startImport();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clicks from any other view are ignored.
		AdapterView<?> parent = listView;
		if (adapterView == parent) {
			TreeNode item = items.get(position);
			if (null == item)
				return;
			LangUtil.discard(item.code);
			SingleCheckActivity.launchFromItem(this, position, item);
		}
	}

	void initButtons() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("导入参数"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
	}

	void startImport() {
		// Comment type 3 needs template text: index 0 produces the generated generic template,
		// otherwise the chosen template's name is used, and either is stored GBK-encoded.
		if (shpSet.iCommentType == 3) { // SHP属性备注模板、根据用户选的项显示内容
			final int SHP_COMMENT_TEMPL_IDX = 0; // 模板列表第0项是SHP通用模板
			String templateString = (commentTemplateItem.valueIndex == SHP_COMMENT_TEMPL_IDX) ? JNIOCommon.MakeShpCommentTempl() : commentTemplateItem.getCurrentName();
			shpSet.sTemplate = DataUtils.gbkBytes(templateString);
		}
		// The caller never receives GGS84; it is sent as WGS.
		if (coordType == JNIODef.TMER_COORD_TYPE_GGS84) {
			coordType = JNIODef.TMER_COORD_TYPE_WGS;
		}
		shpSet.sTableFiled = null;
		shpSet.sTableValue = null;
		Bundle bundle = new Bundle();
		bundle.putInt("iCoordType", coordType);
		bundle.putString("strPath", filePath);
		bundle.putSerializable("oMerArgv", merArgv);
		bundle.putSerializable("oShpSet", shpSet);
		UiHelper.finishOkWithExtras(this, bundle);
	}

	public void buildItems() {
		// Rows are rebuilt from scratch each time, and header rows use code -1, which onItemAction
		// ignores.
		items.clear();
		NameList nameList = new NameList();
		{
			TreeNode item;
			String string = LangUtil.format("PRJ%s", LangUtil.translate("坐标"));
			items.add(item = new TreeNode(string, -1));
		}
		// Option order matters, because valueIndex 3 and 4 below refer to the transverse Mercator
		// and Web Mercator entries added here.
		nameList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_WGS, true, true), JNIODef.TMER_COORD_TYPE_WGS);
		nameList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_GCJ02, true, true), JNIODef.TMER_COORD_TYPE_GCJ02);
		nameList.addNamedValue(JNIOCommon.GetMerCoordType(JNIODef.TMER_COORD_TYPE_GGS84, true, true), JNIODef.TMER_COORD_TYPE_GGS84);
		nameList.addNamedValue(LangUtil.translate("横轴墨卡托投影坐标"), JNIODef.TMER_COORD_TYPE_PROJ);
		nameList.addNamedValue(LangUtil.translate("Web墨卡托投影坐标"), JNIODef.TMER_COORD_TYPE_WEB_MER);
		nameList.addNamedValue(LangUtil.translate("系统坐标系"), JNIODef.TMER_COORD_TYPE_SYS);
		{
			TreeNode item;
			String string = LangUtil.translate("坐标类型");
			items.add(item = new TreeNode(string, itemCoord));
			item.tip = LangUtil.translate("设置");
			item.holder = this;
			item.bindIntNameData(nameList);
			item.selectIntValue(coordType, 0);
			item.index = 32768;
			// The 0x20 bit is added only for valueIndex 3 or 4, the two projected types in the
			// order above.
			if (item.valueIndex == 3 || item.valueIndex == 4) {
				item.index |= 0x20;
			}
			item.syncValue();
		}
		{
			TreeNode item;
			String string = LangUtil.translate("DBF属性");
			items.add(item = new TreeNode(string, -1));
		}
		nameList.reset();
		nameList.addNamedValue(LangUtil.translate("无"), JNIODef.iTitleType_NULL);
		// The default entry appears only when the original title type was the default, per
		// titleType.
		if (titleType == JNIODef.iCommentType_default) {
			nameList.addNamedValue(LangUtil.translate("默认"), JNIODef.iCommentType_default);
		}
		nameList.addNamedValue(LangUtil.translate("自定义"), JNIODef.iTitleType_user);
		nameList.addNamedValue(LangUtil.translate("自定义(显示名称)"), JNIODef.iTitleType_user_name);
		{
			TreeNode item;
			String string = LangUtil.translate("名称");
			items.add(item = new TreeNode(string, itemTitle));
			item.tip = LangUtil.translate("设置");
			item.holder = this;
			item.bindIntNameData(nameList);
			item.selectIntValue(shpSet.iTitleType, 0);
			item.index = 32768;
			// Only the two user-defined name types get the 0x20 bit.
			if (item.getCurrentIntValue() == JNIODef.iTitleType_user || item.getCurrentIntValue() == JNIODef.iTitleType_user_name) {
				item.index |= 0x20;
			}
			item.syncValue();
		}
		nameList.reset();
		nameList.addNamedValue(LangUtil.translate("无"), JNIODef.iCommentType_NULL);
		if (commentType == JNIODef.iCommentType_default) {
			nameList.addNamedValue(LangUtil.translate("默认"), JNIODef.iCommentType_default);
		}
		nameList.addNamedValue(LangUtil.translate("文本"), JNIODef.iCommentType_user);
		nameList.addNamedValue(LangUtil.translateWithArg("单数(下拉项)", "备注模板"), JNIODef.iCommentType_html);
		{
			TreeNode item;
			String string = LangUtil.translate("备注");
			items.add(item = new TreeNode(string, itemComment));
			item.tip = LangUtil.translate("设置");
			item.holder = this;
			item.bindIntNameData(nameList);
			item.selectIntValue(shpSet.iCommentType, 0);
			item.index = 32768;
			// Comment types from iCommentType_user upward get the 0x20 bit.
			if (item.getCurrentIntValue() >= JNIODef.iCommentType_user) {
				item.index |= 0x20;
			}
			item.syncValue();
		}
		// The template row follows the comment row only for the template type, and it is re-synced
		// before being re-added.
		if (shpSet.iCommentType == JNIODef.iCommentType_html) {
			commentTemplateItem.syncValue();
			items.add(commentTemplateItem);
		}
		adapter.notifyDataSetChanged();
	}
}
