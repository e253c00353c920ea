/*
 * Lists stored data categories with their sizes and lets the user tick any of them, then asks for
 * confirmation and removes the ticked ones. Each category's boolean field mirrors its row's tick,
 * and refreshItems rebuilds every row from those fields after each tap. A flag mask is built from
 * the ticks. When both cfg and map paths arrive in the extras, the files are deleted at once
 * through JNIOCommon.DelAllDataFile. Otherwise the mask is returned to the caller under
 * "iDelFlag".
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class DataDelActivity extends ImmersiveBaseActivity
implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	String cfgPath, mapPath;
	ListView listView;
	/**
	 * Rows for the list adapter: a header, one row per category, and a closing remark, rebuilt in
	 * full by refreshItems.
	 */
	ArrayList items = new ArrayList();
	OptionListAdapter adapter = null;
	TopBarViews ui;
	/**
	 * One tick per category; they persist across refreshItems calls and are read in onClick to
	 * build the deletion mask.
	 */
	boolean cacheChecked = false, downMapChecked = false
		, objLibChecked = false, cfgLibChecked = false
		, compLibChecked = false
		, attaLibChecked = false, locModChecked = false
		, netModChecked = false;
	boolean dataMgrMode = false;

	/**
	 * Row codes for the selectable categories; header and remark rows use -1, which matches none
	 * of these.
	 */
	final int ID_CACHE = 21, ID_DOWN_MAP = 22, ID_OBJ_LIB = 23
		, ID_CFG_LIB = 24, ID_COMP_LIB = 25, ID_ATTA_LIB = 26, ID_LOC_MOD = 27, ID_NET_MOD = 28;

	/**
	 * Returns true on both paths; with no extras the paths stay null, which selects the
	 * non-immediate mode everywhere else.
	 */
	boolean readArguments() {
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		if(bundle == null) return true;
		dataMgrMode = bundle.getBoolean("bDataMgr");
		cfgPath = bundle.getString("strCfgPath");
		mapPath = bundle.getString("strMapPath");
		return true;
	}

	@Override
	public void onClick(View v){
		if(v == ui.leftButton)
			closeActivity();
		else if(v == ui.rightButton) {

			// Categories are checked in a fixed order, each adding its label to strDel and its
			// bits to iFlag.
			int iFlag = 0;
			String strDel = "";
			String toast = "";
			if(cacheChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("临时缓冲数据"));
				// The separator starts empty and becomes ", " after the first match, so ticking
				// cache and maps yields "label1, label2" with no leading comma.
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_CACHE_MAP | JNIODef.DEL_ALL_DATA_FLAG_CACHE_MOD;
			}
			if(downMapChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("下载与导入的地图"));
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_DOWN_MAP;
			}
			if(objLibChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("对象库(收藏夹)"));
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_OBJ_LIB;
			}
			if(cfgLibChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("配置库"));
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB;
			}
			if(attaLibChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("附件库"));
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_ATTA_LIB;
			}
			if(locModChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("本地模型库"));
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_LOC_MOD;
			}
			if(netModChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("网络模型缓存"));
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_NET_MOD;
			}
			if(compLibChecked) {
				strDel += LangUtil.format("%s%s", toast, LangUtil.translate("企业共享数据"));
				toast = ", ";
				iFlag |= JNIODef.DEL_ALL_DATA_FLAG_COMP_LIB;
			}

			// An empty label list means nothing was ticked, since every tick appends a non-empty
			// label.
			if(strDel.length() == 0) {
				oFun.showMessage(this, LangUtil.translate("您没有选择任何条目"));
				return;
			}
			// Same test as in refreshItems: both paths present means deletion runs here against
			// those paths.
			final boolean is_sync = cfgPath != null && mapPath != null;
			String strPrompt = LangUtil.fillPlaceholders(LangUtil.translate("确定要删除[%1]数据吗？"), strDel);
			if(is_sync) {
				strPrompt += LangUtil.format("\n%s:\n%s"
					, LangUtil.translate("注意事项")
					, LangUtil.translate("删除的数据不可恢复")
				);
			} else {
				strPrompt += LangUtil.format("\n%s:\n1. %s\n2. %s"
					, LangUtil.translate("注意事项")
					, LangUtil.translate("删除的数据不可恢复")
					, LangUtil.translate("您需要重新启动程序")
				);
			}
			final DataDelActivity activity = this;
			// iFlag is reassigned above, so the lambda needs this final copy.
			final int fi = iFlag;
			// On confirm, the immediate mode deletes and finishes after the notice is dismissed;
			// otherwise the mask goes back to the caller.
			oFun.showConfirmDialog(this, null, strPrompt, (dialog, which) -> {
				if(is_sync) {
					JNIOCommon.DelAllDataFile(cfgPath, mapPath, fi);
					oFun.showAlertDialog(activity, null, LangUtil.translate("操作完成"), (d, w) -> activity.finish());
					return;
				}
				activity.closeActivityWithFlag(fi);
			});
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!readArguments()) {finish();return;}
		setContentView(ResourceIds3.layoutDataDel);
		listView = (ListView) findViewById(ViewIds.listViewData);
		ui = new TopBarViews(this);

		setupTitleBar();
		listView.setOnItemClickListener(this);
		ui.setClickListeners(this, true);

		adapter = new OptionListAdapter(this, items);
		listView.setAdapter(adapter);

		refreshItems();

		// Back closes without a result, the same as the left button.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				closeActivity();
			}
		});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if(parent == listView) {
			// Header and remark rows also reach this point; their code -1 falls to the final else
			// and returns without a refresh.
			TreeNode node = (TreeNode)items.get(position);
			if(node == null) return;
			final int node_id = node.code;
			LangUtil.discard(node_id);
			if(node_id == ID_CACHE)
				cacheChecked = !cacheChecked;
			else if(node_id == ID_DOWN_MAP)
				downMapChecked = !downMapChecked;
			else if(node_id == ID_OBJ_LIB)
				objLibChecked = !objLibChecked;
			else if(node_id == ID_CFG_LIB)
				cfgLibChecked = !cfgLibChecked;
			else if(node_id == ID_COMP_LIB)
				compLibChecked = !compLibChecked;
			else if(node_id == ID_ATTA_LIB)
				attaLibChecked = !attaLibChecked;
			else if(node_id == ID_LOC_MOD)
				locModChecked = !locModChecked;
			else if(node_id == ID_NET_MOD)
				netModChecked = !netModChecked;
			else
				return;
			// Redraws so the toggled row shows its new tick.
			refreshItems();
		}
	}

	void setupTitleBar() {
		UiHelper.setTextIfChanged(ui.titleText, LangUtil.translate("删除奥维数据"));
		UiHelper.setTextIfChanged(ui.rightButton, LangUtil.translate("确定"));
	}

	void closeActivity() {
		finish();
	}

	/**
	 * The mask holds the JNIODef flags of every ticked category and is passed in a bundle to
	 * UiHelper.finishOkWithExtras.
	 */
	void closeActivityWithFlag(int iFlag) {
		Bundle bundle = new Bundle();
		bundle.putInt("iDelFlag", iFlag);
		UiHelper.finishOkWithExtras(this, bundle);
	}

	/**
	 * Clears and refills items in place, the same object given to the adapter in onCreate, and
	 * recomputes every size on each call.
	 */
	public void refreshItems() {
		items.clear();
		String strCfgPath, strMapPath;
		// Uses the paths from the extras when both are present, else the paths reported by
		// JNIOMapSrv.
		boolean is_sync = cfgPath != null && mapPath != null;
		if(is_sync) {
			strCfgPath = cfgPath;
			strMapPath = mapPath;
		} else {
			strCfgPath = JNIOMapSrv.GetCfgPath();
			strMapPath = JNIOMapSrv.GetMapPath();
		}
		long lSize;
		String strCheck = LangUtil.translate("请选择你要删除的数据");
		String str;
		// Header text row; code -1 keeps it out of the toggle logic.
		TreeNode node = new TreeNode(strCheck, -1);
		items.add(node);
		// Each size query uses the same flags that onClick sets for that category, so the shown
		// size covers what would be deleted; the cache row combines two flags.
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_CACHE_MAP | JNIODef.DEL_ALL_DATA_FLAG_CACHE_MOD);
		str = LangUtil.format("%s [%s]", LangUtil.translate("临时缓冲数据"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_CACHE);
		node.selected = cacheChecked;
		// Every category row gets index 1, unlike the header and remark rows, which keep their
		// default.
		node.index = 1;
		items.add(node);
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_DOWN_MAP);
		str = LangUtil.format("%s [%s]", LangUtil.translate("下载与导入的地图"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_DOWN_MAP);
		node.selected = downMapChecked;
		node.index = 1;
		items.add(node);
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_OBJ_LIB);
		str = LangUtil.format("%s [%s]", LangUtil.translate("对象库(收藏夹)"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_OBJ_LIB);
		node.selected = objLibChecked;
		node.index = 1;
		items.add(node);
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_CFG_LIB);
		str = LangUtil.format("%s [%s]", LangUtil.translate("配置库"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_CFG_LIB);
		node.selected = cfgLibChecked;
		node.index = 1;
		items.add(node);
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_ATTA_LIB);
		str = LangUtil.format("%s [%s]", LangUtil.translate("附件库"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_ATTA_LIB);
		node.selected = attaLibChecked;
		node.index = 1;
		items.add(node);
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_LOC_MOD);
		str = LangUtil.format("%s [%s]", LangUtil.translate("本地模型库"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_LOC_MOD);
		node.selected = locModChecked;
		node.index = 1;
		items.add(node);
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_NET_MOD);
		str = LangUtil.format("%s [%s]", LangUtil.translate("网络模型缓存"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_NET_MOD);
		node.selected = netModChecked;
		node.index = 1;
		items.add(node);
		lSize = JNIOCommon.GetAllDataFileSize(strCfgPath, strMapPath,
			JNIODef.DEL_ALL_DATA_FLAG_COMP_LIB);
		str = LangUtil.format("%s [%s]", LangUtil.translate("企业共享数据"), JNIOCommon.hfmtbytes(lSize));
		node = new TreeNode(str, ID_COMP_LIB);
		node.selected = compLibChecked;
		node.index = 1;
		items.add(node);

		// Remark text depends on dataMgrMode; the immediate mode below replaces it with a shorter
		// note.
		String strRemark = LangUtil.translate(dataMgrMode ?
			"注意事项\n1、删除数据后需要重新启动应用程序。\n2、如果您的数据没有备份，一旦删除将无法恢复，请谨慎操作。"
			: "注意事项\n1、当您无法启动奥维程序时，可以尝试删除以上的配置项解决问题。建议先尝试删除临时缓冲地图。\n2、如果您的数据没有备份，一旦删除将无法恢复，请谨慎操作。"
		);
		if(is_sync)
			strRemark = LangUtil.translate("注意事项\n如果您的数据没有备份，一旦删除将无法恢复，请谨慎操作。");
		node = new TreeNode(strRemark, -1);
		items.add(node);

		// items was changed in place, so the adapter is notified to redraw.
		adapter.notifyDataSetChanged();
	}
}
