/*
 * Lists the transverse Mercator coordinate parameter sets held in the JNIOMapSrv config store and
 * lets the user view, add, import, export, share and delete them, or pick sets to return to the
 * caller. Intent extras pick the mode and can start an import as soon as the list has loaded. Each
 * list row is a TreeNode whose userData is a VcMercatorArgvExt. Tapping a row shows its details,
 * and the item action toggles the row's selection flag that delete, share and export read. Deletes
 * and imports set modified and then call saveChanges, which writes the whole list back to the
 * store.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MerCoordMgrActivity extends BaseActivity implements
		View.OnClickListener,ItemActionListener,
		AdapterView.OnItemClickListener
{
	/**
	 * Request code for the add screen; onActivityResult reloads the list only when that screen's
	 * result carries bAdd set to true.
	 */
	final int REQUEST_CODE_ADD = 1001;
	final int ITEM_TYPE_MER = 11;
	TopBarViews topBarViews;
	TrackSetViews buttonBarViews;
	ListView listView;
	ArrayList<TreeNode> items = new ArrayList<>();
	OptionListAdapter adapter = null;
	/**
	 * Gates saveChanges; once set it stays true, so every later saveChanges call rewrites the
	 * store.
	 */
	boolean modified = false;

	int selectType = 0; //0,管理墨卡托投影坐标,1,选择墨卡托投影坐标
	/**
	 * Read from bSltItem; when true, onCreate hides the layoutTrackInterval part of the button
	 * bar.
	 */
	boolean singleItemSelect = false;
	/**
	 * A non-empty path makes onCreate import that file and skip the merListImport extra.
	 */
	String strPath = "";
	/**
	 * Passed back unchanged as bCompany in the selection result.
	 */
	boolean isCompany = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	     if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
	    	 return;  //已处理
	     BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
	     if(extras == null)
				return;
	     // A result under request code 21101 supplies strPath, which is imported the same way as a
	     // launch-time path.
	     if(requestCode == 21101) {
	    	 importFromFile(extras.getString("strPath"));
	     } else if(requestCode == REQUEST_CODE_ADD) {
				if(extras.getBoolean("bAdd", false)) {
				// Clearing first matters because loadItems returns early on an empty store; the
				// list is rebuilt from the stored sets only, and any row selection is dropped.
				items.clear();
					loadItems(JNIOMapSrv.DbCfgGetMerArgvExt(), true);
					refreshList();
				}
		  }
	}

	@Override
	public void onClick(View v) {
		// The left button closes the screen without setting a result.
		if(v==topBarViews.leftButton) {
			finish();
		}
		else if(v==topBarViews.rightButton)
		{
			ArrayList<TreeNode> listSel = TreeNode.listShown(items);
			int iLen = listSel.size();			
			// Selection mode 1 demands exactly one chosen row; every other mode needs at least
			// one.
			if(selectType == 1) {
				if(iLen != 1) {
					oFun.showTip(this, LangUtil.translate("请选择单个条目"));
					return;
				}
			}
			else {
				if(iLen <= 0) {
					oFun.showTip(this, LangUtil.translate("请至少选择1个条目"));
					return;
				}
			}
			VcMercatorArgvExt argvList[] = new VcMercatorArgvExt[iLen];
			for (int i = 0; i < iLen; i++) {
				VcMercatorArgvExt argvExt = DataUtils.castObject(listSel.get(i).userData, VcMercatorArgvExt.class);
				// If any chosen row lacks a VcMercatorArgvExt, the click ends with no result and
				// no tip.
				if (null == argvExt) {
					return;
				}
				argvList[i] = argvExt;
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("bCompany", isCompany);
			OvSerializableArray.putSerializableArray(bundle, "oListMerExtSel", argvList);
			UiHelper.finishOkWithExtras(this, bundle);
		}
		else if(v==buttonBarViews.buttonBack)   //添加
		{
			// Add opens MercatorCoordActivity seeded with the current Mercator arguments; the list
			// reload happens later in onActivityResult.
			VcMercatorArgv argv = JNIOMapSrv.GetMercatorArgv();
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMerArgv", argv);
			bundle.putBoolean("bAdd", true);
			UiHelper.startActivityForResultWithExtras(this, MercatorCoordActivity.class, REQUEST_CODE_ADD, bundle);		
		}
		else if(v == buttonBarViews.buttonOk) {
			// Share goes through the same scope dialog as export, with false routing its callback
			// to shareSelected.
			if (oFun.checkShareAllowed(this, false))
				showExportDialog(false);
		}
		else if(v==buttonBarViews.buttonShareA) {
			FileSelectActivity.startWithExts(this, IntConstants.OV_FILE_TYPE_MER);
		}
		else if(v==buttonBarViews.buttonShareB) {
			showExportDialog(true);
		}
		else if(v==buttonBarViews.buttonShareC) {
			// Delete needs at least one row counted by countShown before the confirm box appears.
			if (TreeNode.countShown(items) <= 0) {
				oFun.showTip(this, LangUtil.translate("请至少选择1个条目"));
				return;
			}
			DialogInterface.OnClickListener onClick = (interfaceDialog, i) -> {
				// Walking backward keeps removals from shifting rows not yet visited; with rows 1
				// and 2 of four selected, row 2 is removed, then row 1.
				for(int x = items.size()-1; x >= 0; x--)
				{
					if(items.get(x).selected) {
						items.remove(x);
						modified = true;
					}
				}
				adapter.notifyDataSetChanged();
				// Writes the remaining rows to the store, but only if the loop set modified or an
				// earlier change already did.
				saveChanges();
			};
			oFun.showConfirmBox(this, null, LangUtil.translate("您确定要删除所有选择的条目吗？"), onClick);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		VcMercatorArgvExt[] mListImport = null;
		if(bundle != null) {
			strPath = bundle.getString("strPath", "");
			isCompany = bundle.getBoolean("bCompany");
			// merListImport is read only when no file path was given, so a path takes priority.
			if(strPath.isEmpty()) {
				mListImport = DataUtils.castObject(OvSerializableArray.gettSerializableArray(
						bundle, "merListImport"), VcMercatorArgvExt[].class);
			}
			selectType = bundle.getInt("iSltType", 0);
			singleItemSelect = bundle.getBoolean("bSltItem", false);
		}
		setContentView(ResourceIds3.merCoordMgrLayout);
		listView = (ListView)findViewById(ViewIds.listView_merCoord);
		topBarViews=new TopBarViews(this);
		buttonBarViews=new TrackSetViews(this);
		setupTexts();

		// Selection mode without single-item selection hides the layoutTrackDay part of the button
		// bar.
		if(selectType > 0 && !singleItemSelect) {
			UiHelper.setVisibilityIfChanged(buttonBarViews.layoutTrackDay, View.GONE);
		}
		
		if(singleItemSelect) {
			UiHelper.setVisibilityIfChanged(buttonBarViews.layoutTrackInterval, View.GONE);
		}

		listView.setOnItemClickListener(this);
		topBarViews.setClickListeners(this, selectType!=0);
		buttonBarViews.setClickListener(this);
		
		adapter = new OptionListAdapter(this, items);
		listView.setAdapter(adapter);
		// The stored sets load before any import, so the confirm dialog and the merge in loadItems
		// both work against the current list.
		loadItems(JNIOMapSrv.DbCfgGetMerArgvExt(), true);
		refreshList();
		
		// With an import list passed in, the select button is hidden and the user is asked to
		// confirm the import.
		if(mListImport != null) {
			UiHelper.setVisibilityIfChanged(topBarViews.rightButton, View.INVISIBLE);
			confirmImport(mListImport);
		}

		if(!strPath.isEmpty())
			importFromFile(strPath);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if(parent==listView) {
			TreeNode node = items.get(position);  if(node==null) return;
			VcMercatorArgvExt itemInfo = DataUtils.castObject(node.userData, VcMercatorArgvExt.class);
			if(itemInfo==null) return;
			VcMercatorArgv argv = itemInfo.argv;

			// The detail lines shown depend on the conversion type; a three-parameter set, for
			// example, shows name, coordinate type, conversion type, central meridian, DX, DY and
			// DZ.
			boolean bUserPrj = argv.iConvType == IntConstants.MER_CONV_USER_PRJ;
			String strText = "";

			strText += LangUtil.format("%s: %s", LangUtil.translate("名称"), DataUtils.bytesToString(itemInfo.strName));
			strText += LangUtil.format("\n%s: %s", LangUtil.translate("坐标类型"), JNIOCommon.GetMerCoordType(argv.iCoordType, false, false));

			strText += LangUtil.format("\n%s: %s", LangUtil.translate("转换类型"), JNIOMultiLang.GetMerConvTypeTxt(argv.iConvType));
			if(bUserPrj) {
				VcShpPrj shpPrj = new VcShpPrj();
				// If FillPrj fails, the parameter-type line is simply left out.
				if(JNIOCommon.FillPrj(argv.iFixedProj,shpPrj)) {
					strText += LangUtil.format("\n%s: %s", LangUtil.translate("参数类型"), DataUtils.bytesToString(shpPrj.strPrjName));
				}
			}
			if(argv.iConvType == IntConstants.MER_CONV_SEVEN_PARAM) {
				strText += LangUtil.format("\n%s: %s", LangUtil.translate("模式"), JNIOMultiLang.GetMerModeTxt(argv.iConvMode));
			}

			// Projection scale, latitude baseline and the east and north offsets appear only for
			// the projection-scale type or a user projection.
			boolean bShowPrjScale = argv.iConvType == IntConstants.MER_CONV_PRJ_SCALE || bUserPrj;
			if(bShowPrjScale) {
				strText += LangUtil.format("\n%s: %s", LangUtil.translate("投影比例尺"), JNIOCommon.FormatFloatTextD(argv.fPrjScale));
			}
			strText += LangUtil.format("\n%s: %s", LangUtil.translate("中央经线"), JNIOCommon.FormatFloatTextD(argv.fMeridian));
			if(bShowPrjScale) {
				strText += LangUtil.format("\n%s: %s", LangUtil.translate("纬度基线"), JNIOCommon.FormatFloatTextD(argv.fLatBaseline));
				strText += LangUtil.format("\n%s[%s]: %s", LangUtil.translate("东偏移"), LangUtil.translate("米"), JNIOCommon.FormatFloatTextD(argv.fEastOffset));
				strText += LangUtil.format("\n%s[%s]: %s", LangUtil.translate("北偏移"), LangUtil.translate("米"), JNIOCommon.FormatFloatTextD(argv.fNorthOffset));
			}
			// DX and DY are shown for every conversion type except no-shift and user projection.
			if( argv.iConvType == IntConstants.MER_CONV_NO_SHIFT || argv.iConvType == IntConstants.MER_CONV_USER_PRJ) {
			}
			else {
				strText += LangUtil.format("\nDX[%s]: %s", LangUtil.translate("米"), JNIOCommon.FormatFloatTextD(argv.fDx));
				strText += LangUtil.format("\nDY[%s]: %s", LangUtil.translate("米"), JNIOCommon.FormatFloatTextD(argv.fDy));
			}

			if( argv.iConvType ==IntConstants.MER_CONV_FOUR_PARAM) {
				strText += LangUtil.format("\n%s[%s]: %s", LangUtil.translate("旋转"), LangUtil.translate("弧度"), JNIOCommon.FormatFloatTextD(argv.fDt));
				strText += LangUtil.format("\n%s: %s", LangUtil.translate("缩放比例"), JNIOCommon.FormatFloatTextD(argv.fDk));
			}
			if( argv.iConvType == IntConstants.MER_CONV_SEVEN_PARAM
					|| argv.iConvType ==IntConstants.MER_CONV_THREE_PARAM
					|| argv.iConvType ==IntConstants.MER_CONV_PRJ_SCALE) {
				strText += LangUtil.format("\nDZ[%s]: %s", LangUtil.translate("米"), JNIOCommon.FormatFloatTextD(argv.fDz));
			}
			if( argv.iConvType == IntConstants.MER_CONV_SEVEN_PARAM) {
				strText += LangUtil.format("\nRX[%s]: %s", LangUtil.translateWithArg("Second", "秒"), JNIOCommon.FormatFloatTextD(argv.fRx));
				strText += LangUtil.format("\nRY[%s]: %s", LangUtil.translateWithArg("Second", "秒"), JNIOCommon.FormatFloatTextD(argv.fRy));
				strText += LangUtil.format("\nRZ[%s]: %s", LangUtil.translateWithArg("Second","秒"), JNIOCommon.FormatFloatTextD(argv.fRz));
				strText += LangUtil.format("\nm[ppm]: %s", JNIOCommon.FormatFloatTextD(argv.fKk));
			}

			// Offset values and projection height appear only when the set uses offsets.
			if(argv.bUseOffset) {
				strText += LangUtil.format("\n%sX[%s]: %s", "△", LangUtil.translate("米"), JNIOCommon.FormatFloatTextD(argv.fOffsetX));
				strText += LangUtil.format("\n%sY[%s]: %s", "△", LangUtil.translate("米"), JNIOCommon.FormatFloatTextD(argv.fOffsetY));
				strText += LangUtil.format("\n%s:%s", LangUtil.translate("投影高度"), JNIOCommon.FormatFloatTextD(argv.fOffsetZ));
			}

			oFun.showMsgBox(this, LangUtil.translate("横轴墨卡托投影坐标"), strText);
		}
	}
	void setupTexts() {
		UiHelper.setTextIfChanged(topBarViews.titleText, LangUtil.translate("横轴墨卡托投影坐标管理"));
		UiHelper.setTextIfChanged(topBarViews.rightButton, LangUtil.translate("选择"));
		UiHelper.setTextIfChanged(buttonBarViews.buttonBack, LangUtil.translate("添加"));  //添加
		UiHelper.setTextIfChanged(buttonBarViews.buttonOk, LangUtil.translate("分享"));  //分享
		UiHelper.setTextIfChanged(buttonBarViews.buttonShareA, LangUtil.translate("导入"));  //导入
		UiHelper.setTextIfChanged(buttonBarViews.buttonShareB, LangUtil.translate("导出"));  //导出
		UiHelper.setTextIfChanged(buttonBarViews.buttonShareC, LangUtil.translate("删除"));  //删除
	}
	@Override
	public void onItemAction(ArrayAdapter arrayAdapter,
			int position, View view, TreeNode node, Object holder)
	{
		// Toggles the flag that delete and buildSelectedMessage read, then redraws the rows.
		node.selected = !node.selected;
		adapter.notifyDataSetChanged();

	}

	public void loadItems(VcMercatorArgvExt[] mList, boolean bCover) {
		// A null or empty array returns before items is cleared, so callers wanting an empty list
		// must clear it themselves.
		if(null == mList||0 == mList.length) {
			return;
		}
		// Rows are keyed by decoded name, so duplicate names collapse to one entry. A later put
		// replaces the value but keeps the first position: stored [A,B] merged with import [B',C]
		// gives [A,B',C].
		Map<String, VcMercatorArgvExt> mSav = new LinkedHashMap<>();
		if(bCover) {
			for (VcMercatorArgvExt argvExt : mList) {
				String strKey = DataUtils.bytesToString(argvExt.strName);
				mSav.put(strKey, argvExt);
			}
		}
		else{
			VcMercatorArgvExt mCur[] = JNIOMapSrv.DbCfgGetMerArgvExt();
			if(null != mCur) {
				for (VcMercatorArgvExt argvExt : mCur) {
					String strKey = DataUtils.bytesToString(argvExt.strName);
					mSav.put(strKey, argvExt);
				}
			}
			for (VcMercatorArgvExt argvExt : mList) {
				String strKey = DataUtils.bytesToString(argvExt.strName);
				mSav.put(strKey, argvExt);
			}
		}
		// The list is rebuilt from the map in insertion order, with each row labelled by a
		// translated name prefix.
		items.clear();

		if(!mSav.isEmpty()) {
			Collection<VcMercatorArgvExt> values = mSav.values();
			for (VcMercatorArgvExt argvExt : values) {
				String name = LangUtil.translate("名称") + ":" + DataUtils.bytesToString(argvExt.strName);
				TreeNode node = new TreeNode(name, 11);
				node.index = 3;
				node.userData = argvExt;
				node.holder = this;
				items.add(node);
			}
		}
	}
	void exportToFile() {
		// The callback encodes the chosen sets, or all sets when none are selected, into the file
		// and frees the native message whether or not encoding succeeds.
		StringPairCallback saveCallback = (path, ignored) -> {
			long fMsg = buildSelectedMessage(null);
			boolean success = JNIOCommon.OvobjEncodeF(path, fMsg, null);
			JNIOMapSrv.FreeSrvMsg(fMsg, 1);
			if (success) {
				oFun.showTip(this, LangUtil.translate("操作成功"));
			} else {
				oFun.showTip(this, LangUtil.translate("保存文件失败"));
			}
		};
		String defaultName = JNIOCommon.GetOvFileExt(IntConstants.OV_FILE_TYPE_MER);
		DialogUtils.showSaveFileDialog(this, LangUtil.translate("横轴墨卡托投影坐标"), defaultName, saveCallback);
	}
	void importFromFile(String filename) {
		byte[] path = DataUtils.utf8Bytes(filename);
		long fndMsg = JNIOMapSrv.NewFndMsg();
		// A nonzero result is a decode error; the message is freed before its error text is shown.
		int result = JNIOCommon.OvobjDecodeF(fndMsg, path, null);
		if (result != 0) {
			JNIOMapSrv.FreeSrvMsg(fndMsg, 1);
			oFun.showMsgBox(this, null, JNIOCommon.GetOvobjDecodeErrTxt(result));
		} else {
			VcMercatorArgvExt[] mList = (VcMercatorArgvExt[])
					DataUtils.castArray(JNIOmShare.GetFndMsgObjList(fndMsg, 35), VcMercatorArgvExt.class);
			JNIOMapSrv.FreeSrvMsg(fndMsg, 1);
			confirmImport(mList);
		}
	}
	void confirmImport(VcMercatorArgvExt[] mList) {
		int iCount = DataUtils.arrayLength(mList);
		// A count of zero or less ends with a tip and no dialog.
		if(iCount <= 0) {
			oFun.showTip(this, LangUtil.translate("没有可导入的对象"));
			return;
		}
		String strGoal = LangUtil.translate("横轴墨卡托投影坐标");
		StringBuilder strInfo = new StringBuilder();
		for(int iIdx=0; iIdx<iCount; iIdx++) {
			VcMercatorArgvExt mer = mList[iIdx];
			String strName = DataUtils.bytesToString(mer.strName);
			// Names already present in the store are marked with a cover tag in the confirm text.
			boolean bCover = MapFunctions.containsMerArgvName(strName);
			strInfo.append(LangUtil.format("%d. %s%s\n",
					iIdx+1, strName, bCover ? LangUtil.format("[%s]", LangUtil.translate("覆盖")) : ""));
		}
		strInfo.append(LangUtil.format("\n%s", LangUtil.translate("确定要导入吗？")));
		DialogInterface.OnClickListener onClick = (interfaceDialog, i) -> {
			// Merges the imported sets into the stored ones with bCover false, then saves the
			// whole merged list.
			loadItems(mList, false);
			modified = true;
			adapter.notifyDataSetChanged();
			saveChanges();
		};
		oFun.showConfirmBoxWithButton(this, strGoal, strInfo.toString(), onClick, LangUtil.translate("导入"));
	}
	void shareSelected() {
		// A one-element array serves as the output slot for the summary text.
		String[] summary = new String[1];
		long msgId = buildSelectedMessage(summary);
		FndSelectActivity.startWithMsg(this, msgId, summary[0]);
	}

	public long buildSelectedMessage(String[] outSummary) {
		int total = items.size();
		int shownCount = TreeNode.countShown(items);
		StringBuilder summary = new StringBuilder();
		long fndMsg = JNIOMapSrv.NewFndMsg();
		int exported = 0;
		for (int i = 0; i < total; i++) {
			TreeNode node = items.get(i);
			// with nothing selected, every item is included
			boolean shouldInclude = shownCount == 0;
			if (!shouldInclude) {
				shouldInclude = node.selected;
			}
			if (!shouldInclude) {
				continue;
			}
			VcMercatorArgvExt mer = DataUtils.castObject(node.userData, VcMercatorArgvExt.class);
			if (mer == null) {
				continue;
			}
			// Each set is wrapped in a native object, added to the message as kind 35 and freed
			// once added. The summary numbers entries from 1 using the running export count.
			long merPtr = JNIOCommon.NewMercatorArgvExtP(mer);
			JNIOmShare.AddFndMsgSignObj(fndMsg, merPtr, 35);
			exported++;
			summary.append(JNIOCommon.FmtObjBufMsgTxt(merPtr, 35, exported));
			JNIOmShare.FreeMapObjItem(merPtr, 35, 1);
		}
		if (outSummary != null && outSummary.length > 0) {
			outSummary[0] = summary.toString();
		}
		// The caller owns the returned message: exportToFile frees it, and shareSelected hands it
		// to FndSelectActivity.
		return fndMsg;
	}

	void saveChanges() {
		if(!modified) {
			return;
		}
		// Every row is written in list order, selected or not, replacing the stored list.
		int iCount = items.size();
		VcMercatorArgvExt[] mList = new VcMercatorArgvExt[iCount];
		for(int iIdx=0; iIdx<iCount; iIdx++) {
			mList[iIdx] = DataUtils.castObject(items.get(iIdx).userData, VcMercatorArgvExt.class);
		}
		JNIOMapSrv.DbCfgSetMerArgvExt(mList);
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}
	void showExportDialog(boolean isExport) {
		// The scope dialog gets the total and selected counts; its callback exports to a file when
		// isExport is true and shares otherwise.
		oFun.confirmSelectScope(this, isExport, items.size(), TreeNode.countShown(items), () -> {
			if (isExport) {
				exportToFile();
			} else {
				shareSelected();
			}
		});
	}
}
