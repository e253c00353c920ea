/*
 * Manages comment templates kept in the native map database. Users can filter them by keyword,
 * toggle selections, delete, share, import and export them, or pick some and return them to the
 * caller. onCreate reads extras that set selectMode and may start an import, then loads atemplate
 * from the database and calls refreshList, which rebuilds items from it. Delete and import write
 * to the database and then reload atemplate and items. Share, export and picking read the selected
 * TreeNodes, whose userData holds the template record.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;

import java.util.ArrayList;

public class CommentTempMgrActivity extends ImmersiveBaseActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher
{
	TopBarViews topBar;
	ListView listView;
	/**
	 * TreeNode rows built by refreshList from atemplate; only rows passing the current keyword
	 * filter are present.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	EditText searchEdit;
	TrackSetViews bottomBar;
	TextView filterLabel;
	/**
	 * Read from the iSelectTemp extra: 1 returns exactly one template name, 2 returns a list of
	 * names, and other values make the right top button do nothing.
	 */
	int selectMode = 0;
	long importHandle = 0;
	String filePath = "";
	boolean bCompanyMode = false;
	/**
	 * Cached copy of the database list; refreshList filters this array rather than querying the
	 * database again.
	 */
	VcCommentTemplate[] atemplate = null;
	/**
	 * Code given to every row built by refreshList; onItemClick toggles selection only for rows
	 * with this code.
	 */
	final int itemType = 12;
	
	/**
	 * Packs the chosen templates into a message and hands it, with its text summary, to
	 * FndSelectActivity.
	 */
	void selectTarget()
	{
		String strSelectedName[] = new String[1];
		long hSrvSelectd = createSelectedMsg(strSelectedName);	
		FndSelectActivity.startWithMsg(this, hSrvSelectd, strSelectedName[0]);
	}
	
	/**
	 * When TreeNode.countShown reports zero, every listed row is packed; otherwise only selected
	 * rows are. Each template is re-read from the database by name, so the message holds the
	 * stored record, not the cached list entry. The caller owns the returned message.
	 */
	public long createSelectedMsg(String strSelectedName[])
	{
		int nItems = items.size();
		int nCheckedCount = TreeNode.countShown(items);
		StringBuilder sb = new StringBuilder();
		long hMsg = JNIOMapSrv.NewFndMsg();
		for (int i = 0, nTpltAdd = 0; i < nItems; i++) 
		{
			TreeNode item = (TreeNode)items.get(i);
			if (!(nCheckedCount == 0 || item.selected))
				continue;
			VcCommentTemplate tpltItem = DataUtils.castObject(item.userData, VcCommentTemplate.class);
			if (tpltItem == null)
				continue;
			VcCommentTemplate tpltSelect = JNIOMapSrv.DbGetCommentTemplateData(DataUtils.bytesToString(tpltItem.strName));
			if (tpltSelect == null)
				continue;
			long hTemplate = JNIOCommon.NewCommentTemplateP(tpltSelect);
			JNIOmShare.AddFndMsgSignObj(hMsg, hTemplate, 43);
			// nTpltAdd counts only templates actually added, so rows skipped for a missing record
			// leave no gap in the summary numbering.
			nTpltAdd ++;
			sb.append(JNIOCommon.FmtObjBufMsgTxt(hTemplate, 43, nTpltAdd));
			JNIOmShare.FreeCommentTemplate(hTemplate, 1, true);
		}
		// Out parameter for the summary text; exportToFile passes null because it needs only the
		// message.
		if (strSelectedName != null && strSelectedName.length > 0)
			strSelectedName[0] = sb.toString();
		return hMsg;
	}

	/**
	 * Asks for a save path, then packs the selection into a message, encodes it to that file,
	 * frees the message and reports success or failure.
	 */
	void exportToFile() {
		CommentTempMgrActivity act = this;
		StringPairCallback pathCb = (pathLowerASCII, path) -> {
			long hMsg = act.createSelectedMsg(null);
			boolean bOk = JNIOCommon.OvobjEncodeF(pathLowerASCII, hMsg, null);
			JNIOMapSrv.FreeSrvMsg(hMsg, 1);
			oFun.showMessage(act, LangUtil.translate(bOk ? "操作成功" : "保存文件失败"));
		};
		String extFilter = JNIOCommon.GetOvFileExt(DefVal.OVL_TYPE_TEMPLATE);
		DialogUtils.showSaveFileDialog(this, LangUtil.translate("备注模板"), extFilter, pathCb);
	}

	/**
	 * Decodes the file into a new message. A nonzero error code frees the message and shows its
	 * error text. Otherwise the templates are pulled out, the message is freed and the user is
	 * asked to confirm.
	 */
	void importFromPath(String path) {
		byte[] bPath = DataUtils.utf8Bytes(path);
		long hMsg = JNIOMapSrv.NewFndMsg();
		int iErr = JNIOCommon.OvobjDecodeF(hMsg, bPath, null);
		if (iErr != 0)
		{
			JNIOMapSrv.FreeSrvMsg(hMsg, 1);
			oFun.showMessage(this, JNIOCommon.GetOvobjDecodeErrTxt(iErr));
			return;
		}
		VcCommentTemplate[] atemplateImp = (VcCommentTemplate[])DataUtils.castArray(
			JNIOmShare.GetFndMsgObjList(hMsg, 43),
			VcCommentTemplate.class);
		JNIOMapSrv.FreeSrvMsg(hMsg, 1);
		confirmImport(atemplateImp);
	}

	/**
	 * Lists each incoming template as a numbered line and tags names already present with an
	 * overwrite marker. For example, importing A and B when A is listed gives "1. A" plus the
	 * marker, then "2. B". Confirming writes every template and reloads the list.
	 */
	void confirmImport(VcCommentTemplate[] atemplateImp) {
		int nTotal = DataUtils.arrayLength(atemplateImp);
		if (nTotal <= 0) {
			oFun.showMessage(this, LangUtil.translate("没有可导入的对象"));
			return;
		}
		String title = LangUtil.translate("备注模板");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nTotal; i++) {
			sb.append(LangUtil.format("%d. %s",
				i + 1, DataUtils.bytesToString(atemplateImp[i].strName)));
			if (hasDuplicate(atemplateImp[i]))
				sb.append(LangUtil.format("[%s]", LangUtil.translate("覆盖")));
			sb.append("\n");
		}
		sb.append(LangUtil.format("\n%s", LangUtil.translate("确定要导入吗？")));
		String msg = sb.toString();
		DialogInterface.OnClickListener onOk = (dlg, which) -> {
			for (int i = 0; i < nTotal; i++)
				JNIOMapSrv.DbSetCommentTemplate(atemplateImp[i]);
			atemplate = JNIOMapSrv.DbGetCommentTemplateList();
			refreshList();
		};
		oFun.showConfirmWithButton(this, title, msg, onOk, LangUtil.translate("导入"));
	}

	/**
	 * Compares names only against items, the filtered rows, so a stored template hidden by the
	 * keyword filter is not tagged.
	 */
	public boolean hasDuplicate(VcCommentTemplate tplItem) {
		int nCnt = items.size();
		for (int i = nCnt - 1; i >= 0; i--)
		{
			TreeNode item = (TreeNode)items.get(i);
			VcCommentTemplate tplSrc = DataUtils.castObject(item.userData, VcCommentTemplate.class);
			if (DataUtils.utf8Equals(tplItem.strName, tplSrc.strName))
				return true;
		}
		return false;
	}

	/**
	 * Rebuilds every row from atemplate, keeping names that contain the lowercased keyword; an
	 * empty keyword keeps all. New nodes start unselected, so any filter change clears the
	 * selection.
	 */
	void refreshList() {
		String keywords = UiHelper.getEditTextText(searchEdit).toLowerCase();
		items.clear();
		for (int i = 0, nCount = DataUtils.arrayLength(atemplate); i < nCount; i++)
		{
			VcCommentTemplate tpItm = atemplate[ i ];
			String strName = DataUtils.bytesToString(tpItm.strName);
			if (!keywords.isEmpty() && !strName.toLowerCase().contains(keywords)) continue;
			String strVal = LangUtil.translate("名称") + ": " + strName + "\n"
				+ LangUtil.translate("大小") + ": "
				+ JNIOCommon.hfmtbytes(tpItm.nLen) + "\n"
				+ LangUtil.translate("修改时间") + ": "
				+ MapUtils.formatDateTime(tpItm.tmModify,"yyyy-mm-dd hh:mi") + "\n"
				+ LangUtil.translate("创建时间") + ": "
				+ MapUtils.formatDateTime(tpItm.tmCreate,"yyyy-mm-dd hh:mi");
			TreeNode item = new TreeNode(strVal, itemType);
			item.index = 4096;
			item.userData = tpItm; // attach record on the node
			// Because of the filter above, every row reaching this point matches whenever keywords
			// is non-empty.
			if (!keywords.isEmpty() && strName.toLowerCase().contains(keywords)) {
				item.matched = true;
				item.query = keywords;
				item.matchLevel = 0xFFFF0000;
			}
			items.add(item);
		}
		// The adapter must already exist; onCreate creates it before the first refresh.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.activity_comment_temp_mgr);
		// A non-empty strPath means import from a file. Without it, the ovLImport handle or a
		// serialized ovListImport array supplies templates, and iSelectTemp sets the pick mode.
		Bundle bdle = getIntent().getExtras();
		VcCommentTemplate[] ovListImport = null;
		if (bdle != null) {
			filePath = bdle.getString("strPath", "");
			bCompanyMode = bdle.getBoolean("bCompany", false);
			if (filePath.isEmpty()) {
				importHandle = bdle.getLong("ovLImport");
				if (importHandle != 0)
					ovListImport = (VcCommentTemplate[])
						DataUtils.castArray(JNIOmShare.GetFndMsgObjList(importHandle, 43), VcCommentTemplate.class);
					// The handle is freed right after its templates are read. The else branch,
					// bound to this check, falls back to the serialized array when no handle was
					// passed.
					if (importHandle != 0) JNIOMapSrv.FreeSrvMsg(importHandle, 1);
				else {
					ovListImport = (VcCommentTemplate[])bdle.getSerializable("ovListImport");
					if (ovListImport == null || ovListImport.length <= 0) ovListImport = null;
				}
				selectMode = bdle.getInt("iSelectTemp");
			}
		}
		listView = (ListView)findViewById(ViewIds.list_items);
		topBar = new TopBarViews(this);
		bottomBar = new TrackSetViews(this);
		filterLabel = (TextView)findViewById(ViewIds.text_filter);
		searchEdit = (EditText)findViewById(ViewIds.edit_filter);
		searchEdit.addTextChangedListener(this);
		applyLabels();
		listView.setOnItemClickListener(this);
		// The second argument is true only in a pick mode.
		topBar.setClickListeners(this, selectMode > 0);
		bottomBar.setClickListener(this);
		if (selectMode == 2) {
			UiHelper.setVisibilityIfChanged(bottomBar.layoutTrackDay, View.GONE);
		}
		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);
		// The list is loaded before any import so hasDuplicate can see existing names.
		atemplate = JNIOMapSrv.DbGetCommentTemplateList();
		refreshList();
		if (ovListImport != null) confirmImport(ovListImport);
		if (!filePath.isEmpty()) importFromPath(filePath);
		CommentTempMgrActivity act = this;
		// Pressing Done refilters the list; returning false leaves the default editor action
		// handling in place.
		searchEdit.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) act.reloadList();
			return false;
		});
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	void applyLabels() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("备注模板管理"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("反选"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("分享"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("导入"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("导出"));
		UiHelper.setTextIfChanged(filterLabel, LangUtil.translate("关键字过滤"));
		UiHelper.setHintIfChanged(searchEdit, LangUtil.translate("您可以输入关键字进行过滤"));
	}
	
	
	/**
	 * After oFun.checkSelectionThenRun approves the counts, true exports to a file and false
	 * shares through selectTarget.
	 */
	void runAfterCheck(boolean bOpCompany)
	{
		oFun.checkSelectionThenRun(this,bOpCompany, items.size(), TreeNode.countShown(items)
			, ()->{
			if (bOpCompany)
			{
				exportToFile();
				return;
			}
			selectTarget();
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results handled by UiHelper stop here. Request 21101 returns a strPath extra, which is
		// then imported.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) return;
		if (requestCode == 21101) {
			importFromPath(bundle.getString("strPath"));
		}
	}
	
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Every text edit refilters and rebuilds the rows.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		reloadList();
	}
		
	@Override
	public void onClick(View v)
	{
		if (v == topBar.leftButton)
		{
			finish();
		}
		else if (v == topBar.rightButton)
		{
			ArrayList arrShownItems = TreeNode.listShown(items);
			// Mode 1 requires exactly one shown item and returns its name with the bCompany flag.
			if (selectMode == 1)
			{
				if (arrShownItems.size() != 1) {
					oFun.showMessage(this, LangUtil.translate("请选择单个条目"));
					return;
				}
				VcCommentTemplate tplSel = DataUtils.castObject(((TreeNode)arrShownItems.get(0)).userData, VcCommentTemplate.class);
				String strTempName = DataUtils.bytesToString(tplSel.strName);
				Bundle bd = new Bundle();
				bd.putBoolean("bCompany", bCompanyMode);
				bd.putString("sTempName", strTempName);
				UiHelper.finishOkWithExtras(this, bd);
			}
			else if (selectMode == 2) // 多选，（全部）
			{
				if (items.isEmpty()) {
					oFun.showMessage(this, LangUtil.translate("没有任何条目"));
					return;
				}
				// With nothing chosen, the user may confirm returning all rows, meaning the
				// currently filtered ones.
				if (arrShownItems.isEmpty()) {
					oFun.showConfirm(this, null, LangUtil.translate("您确定要选择所有条目吗？")
						, (dlg, which) -> sendTemplateNames(items));
					return;
				} else {
					sendTemplateNames(arrShownItems);
				}
			}
		}
		else if (v == bottomBar.buttonBack)//反选
		{//只支持反选当前筛选中的条目。
			for (int i = 0; i < items.size(); i++)
				((TreeNode)items.get(i)).selected = !((TreeNode)items.get(i)).selected;
			adapter.notifyDataSetChanged();
		}
		else if (v == bottomBar.buttonOk)//删除
		{
			ArrayList selectNames = new ArrayList();
			for (int i2 = 0, nTpltCount = items.size(); i2 < nTpltCount; i2++)
			{
				TreeNode item = (TreeNode)items.get(i2);
				if (!item.selected)
					continue;
				VcCommentTemplate tpltItem = DataUtils.castObject(item.userData, VcCommentTemplate.class);
				selectNames.add(DataUtils.bytesToString(tpltItem.strName));
				// Collection stops once 200 names are gathered.
				if (selectNames.size() >= 200)
					break;//返回数量应当小于最大数
			}
			if (selectNames.isEmpty()) {
				oFun.showMessage(this, LangUtil.translate("请至少选择1个条目"));
				return;
			}
			String warnMsg = LangUtil.translate("确定要删除所有选择的条目吗？");
			if (selectNames.size() > 200)
				warnMsg = LangUtil.translate("一次最多只能刪除200个备注模板,超过200个部分的模板将会被忽略。确定要删除吗？");
			// Confirming deletes by name, reloads atemplate and rebuilds the rows, which clears
			// all selections.
			oFun.showConfirm(this, null, warnMsg, (dlg, which) -> {
				String[] saTempNames = (String[])DataUtils.toArray(selectNames, String.class);
				JNIOMapSrv.DbDelCommentTemplate(saTempNames);
				atemplate = JNIOMapSrv.DbGetCommentTemplateList();
				refreshList();
			});
		}
		else if (v == bottomBar.buttonShareA)//分享
		{
			// Sharing runs only when oFun.checkCanShare passes; otherwise the click does nothing.
			if (oFun.checkCanShare(this, false))
			{
				runAfterCheck(false);
				return;
			}
		}
		else if (v == bottomBar.buttonShareB)//导入
		{
			FileSelectActivity.startWithExts(this, DefVal.OVL_TYPE_TEMPLATE);
		}
		else if (v == bottomBar.buttonShareC) {
			runAfterCheck(true);
		}
	}
	
	/**
	 * Returns the names of the given rows under saTempNameList along with the bCompany flag, then
	 * finishes with an OK result.
	 */
	private void sendTemplateNames(ArrayList treeItems) {
		ArrayList<String> saNames = new ArrayList<String>();
		for (Object o : treeItems) {
			TreeNode item = (TreeNode)o;
			VcCommentTemplate tpl = DataUtils.castObject(item.userData, VcCommentTemplate.class);
			saNames.add(DataUtils.bytesToString(tpl.strName));
		}
		Bundle bd = new Bundle();
		bd.putBoolean("bCompany", bCompanyMode);
		bd.putStringArrayList("saTempNameList", saNames);
		UiHelper.finishOkWithExtras(this, bd);
	}
	
	void reloadList() {
		refreshList();
	}

	/** Opens this activity to import the templates held by the given message handle.
	 * A prompt is shown when the handle is 0; nothing is started when hasHandle is false. */
	public static void importByHandle(Activity act, long handle, boolean hasHandle) {
		if (handle == 0) {
			oFun.showMessage(act, LangUtil.translate("没有可导入的对象"));
			return;
		}
		if (hasHandle) {
			Bundle bd = new Bundle();
			bd.putLong("ovLImport", handle);
			UiHelper.startActivityForDefaultResult(act, CommentTempMgrActivity.class, bd);
		}
	}

	/** Opens this activity to import an already-decoded VcCommentTemplate[]. */
	public static void importTemplates(Activity act, VcCommentTemplate[] templates) {
		if (templates == null || templates.length == 0) {
			oFun.showMessage(act, LangUtil.translate("没有可导入的对象"));
			return;
		}
		Bundle bd = new Bundle();
		// onCreate reads this array only when no strPath or ovLImport handle is present.
		bd.putSerializable("ovListImport", templates);
		UiHelper.startActivityForDefaultResult(act, CommentTempMgrActivity.class, bd);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent == listView)
		{
			TreeNode item = (TreeNode)items.get(position);
			if (item != null)
			{
				LangUtil.traceValue(item.code);
				// Every row built by refreshList uses itemType, so any row click toggles its
				// selection.
				switch (item.code)
				{
				case itemType:
					{//普通节点。选择条目
						item.selected = !item.selected;
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
		
	}

	
}
