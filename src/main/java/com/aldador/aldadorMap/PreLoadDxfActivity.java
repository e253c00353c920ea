/*
 * Parses a DXF or DWG file into a native group object on a background thread, after the user has
 * set two merge switches. While it runs, a 500 ms timer polls the engine's progress into a
 * cancellable dialog. The worker reports through the volatile parseState and parseError, and
 * updateProgress on each tick acts on them. On success the group is either returned to the caller
 * in CAD tool mode, passed with the file path to CadToolActivity, or loaded and handed to
 * CadArgImportActivity. A group returned by either child is then opened in MapObjImportActivity.
 * The ready flag blocks switches and import rows from the moment Start is pressed until the parse
 * fails, loading fails, the dialog is cancelled or a child returns.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class PreLoadDxfActivity extends ImmersiveBaseActivity implements View.OnClickListener, Timer2.TimerListener,
		SlipButton.OnSlipChangedListener, ItemActionListener {
	/**
	 * Request code shared by both child activities; onActivityResult passes the group they return
	 * to openImport.
	 */
	final int requestCodeCad = 3;
	TextView titleView;
	Button closeButton;
	Button startButton;
	ListView listView;

	String filePath = null;
	String fileName = null;
	/**
	 * Written by the parse thread and read on each tick: 0 before the thread runs, 2 while
	 * parsing, 3 on success, -1 when the error equals the translated unknown-error text, and -2
	 * for any other error.
	 */
	volatile int parseState = 0;
	boolean initialized = false;
	/**
	 * Native group handle created in parseDxf. The unit conversion or a child activity's result
	 * can replace it.
	 */
	volatile long groupItem = 0;
	boolean cadToolMode = false;
	boolean isDxf = true;
	boolean openAsMap = false;
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;
	boolean loaded = false;
	final int typeCadOptions = 1;
	final int typeMergeLines = 2;
	final int typeMergeNear = 3;
	final int typeImport = 4;

	CustomAlertDialog progressDialog = null;
	volatile String parseError = null;
	String parseMessage = null;
	/**
	 * Background colour model reported by the decoder, passed on to LoadDxf and the CAD tool
	 * extras.
	 */
	int bgColorModel = 0;
	/**
	 * Server time when the parse began; 0 means no elapsed time is shown.
	 */
	int startTime = 0;
	Timer2 timer = new Timer2();
	boolean mergeContinueLine = true;
	boolean mergeLine = true;
	boolean ready = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadBundleData has already called finish when it returns false.
		if (!loadBundleData())
			return;

		setContentView(R.layout.layout_lh_1);
		titleView = (TextView) findViewById(R.id.textView_title);
		closeButton = (Button) findViewById(R.id.btn_close);
		startButton = (Button) findViewById(R.id.btn_start);
		listView = (ListView) findViewById(R.id.listView_content);
		setTitleText();

		startButton.setOnClickListener(this);
		UiHelper.setTextIfChanged(startButton, LangUtil.translate("开始"));
		closeButton.setOnClickListener(this);

		adapter = new ItemListAdapter4(this, items);
		listView.setAdapter(adapter);

		// Only CAD tool mode shows Start; otherwise the import rows start the parse.
		startButton.setVisibility(cadToolMode ? View.VISIBLE : View.INVISIBLE);
		buildItems();
		initialized = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		// Any child result re-enables input, even one without extras.
		ready = true;

		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		if (null == extras)
			return;
		if (requestCode == requestCodeCad) {
			groupItem = extras.getLong("lLongData");
			openImport(groupItem);
		}
	}

	@Override
	protected void onDestroy() {
		oFun.setBusyState(AppSettings.busyState, false);
		timer.stop();
		super.onDestroy();
	}

	boolean loadBundleData() {
		Bundle extras = getIntent().getExtras();
		if (null == extras) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		filePath = extras.getString("strPath");
		// Absent keys read as false, so the default mode is not CAD tool mode and the title says
		// dwg.
		cadToolMode = extras.getBoolean("bOpenForCadTool");
		isDxf = extras.getBoolean("bDxf");
		return true;
	}

	void setTitleText() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate(isDxf ? "读取dxf文件" : "读取dwg文件"));
	}

	public void buildItems() {
		items.clear();
		{
			TreeNode _Node = new TreeNode(LangUtil.format("CAD%s", LangUtil.translate("选项")), -1);
			items.add(_Node);
		}
		// Codes 1 and 2 are the switches handled in onSlipChanged; both start on, matching
		// mergeContinueLine and mergeLine.
		TreeNode pNode = new TreeNode(LangUtil.translate("合并连续线段"), 1);
		pNode.selected = true;
		pNode.index = adapter.typeSwitch;
		pNode.slipListener = this;
		items.add(pNode);

		pNode = new TreeNode(LangUtil.translate("合并相邻等距的多段线(轨迹点少于10)"), 2);
		pNode.selected = true;
		pNode.index = adapter.typeSwitch;
		pNode.slipListener = this;
		items.add(pNode);

		// Rows 3 and 4 exist only outside CAD tool mode; through onItemAction they set openAsMap
		// and start the parse.
		if (!cadToolMode) {
			pNode = new TreeNode(LangUtil.translate("导入到简易CAD"), 3);
			pNode.tip = pNode.title;
			pNode.index = adapter.typeButton;
			pNode.holder = this;
			items.add(pNode);

			pNode = new TreeNode(LangUtil.translate("导入到地图"), 4);
			pNode.tip = pNode.title;
			pNode.index = adapter.typeButton;
			pNode.holder = this;
			items.add(pNode);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter ada, int position, View view, TreeNode node, Object obj) {
		if (!ready)
			return;
		switch (node.code) {
		case 3:
			openAsMap = false;
			// The CAD tool is initialised with the current view size before each parse.
			initCadTool();
			// Goes through the Start path, so the timer and the parse begin the same way as with
			// the button.
			onClick(startButton);
			break;
		case 4:
			openAsMap = true;
			initCadTool();
			onClick(startButton);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTick(Timer2 tag) {
		updateProgress();
	}

	@Override
	public void onSlipChanged(View view, boolean checkState) {
		if (!ready)
			return;

		// The switch carries its row's node in its tag.
		TreeNode pNode = (TreeNode) ((SlipButton) view).tag;
		pNode.selected = checkState;

		switch (pNode.code) {
		case 1:
			mergeContinueLine = checkState;
			break;
		case 2:
			mergeLine = checkState;
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			finish();
		} else if (view == startButton) {
			timer.setListener(this);
			// Each tick runs updateProgress. The timer is stopped on failure and in onDestroy.
			timer.start(500L, 500L);
			ready = false;
			startParse();
		}
	}

	protected void initCadTool() {
		int iWidth, iHeight;
		int[] iSize = oFun.getViewSize(this);
		iWidth = iSize[0];
		iHeight = iSize[1];
		JNIOCommon.InitCadTool(iWidth, iHeight);
	}

	public void updateProgress() {
		// Ticks do nothing before the thread starts, after the dialog is gone or once the exit
		// flag is set.
		if (null == progressDialog || parseState == 0 || JNIOVar.GetExitFlagImpex() != 0)
			return;

		double dPer = JNIOVar.GetProgressImpex();
		int iCnt = JNIOVar.GetCntAddImpex();

		// Dismissing sets progressDialog to null, so later ticks return early even though
		// parseState stays 3.
		if (parseState == 3) {
			startTime = 0;
			dismissProgress();
			//空白文件，dPer==0;
			if (!(dPer > 0)) {
				if (null != parseError) {
					oFun.showAlert(this, null, parseError);
				} else {
					oFun.showAlert(this, null, LangUtil.translate("没有可导入的对象"));
				}
				ready = true;
				return;
			}
			// Yes converts the group to metres and No keeps it; both then continue to
			// proceedToImport.
			if (JNIOCommon.IsDxfBoxMillimeterUnit()) {
				oFun.showYesNoDialog(this, null,
						LangUtil.translate("该数据可能是毫米为单位，是否将其转化成米？"),
						(dialog, which) -> {
							groupItem = JNIOCommon.SetObjItemMeterUint(groupItem);
							proceedToImport();
						}, LangUtil.translate("是"),
						(dialog, which) -> proceedToImport(),
						LangUtil.translate("否"));
			} else {
				proceedToImport();
			}
		} else if (parseState == 2) {
			String dlgText = "";
			if (null != fileName) {
				dlgText += LangUtil.fillPlaceholders(LangUtil.translate("正在分析%1文件"), fileName);
				dlgText += "\n";
			}
			// For example, dPer 0.375 shows "37.50%".
			dlgText += LangUtil.format("%s%.2f%%", LangUtil.translate("进度"), 100 * dPer);
			dlgText += "," + LangUtil.fillPlaceholders(LangUtil.translateWithLong("已解析%1个对象", iCnt), iCnt);
			// At full progress the file name and counts are replaced by the optimising message;
			// elapsed time is still appended.
			if( dPer == 1.0 ) {
				dlgText = LangUtil.translate( "正在优化CAD数据" );
			}
			if (startTime > 0) {
				int endTime = JNIOmClient.GetSrvTime();
				dlgText += LangUtil.format("(%s:%d)", LangUtil.translate("耗时"), (endTime - startTime));
			}

			if (null != progressDialog) {
				progressDialog.setMessage(dlgText);
				progressDialog.refresh();
			}
		} else if (parseState == -1 || parseState == -2) {
			startTime = 0;
			timer.stop();
			dismissProgress();
			DialogInterface.OnClickListener cl = (dialog, which) -> finish();
			oFun.showButtonDialog(this, null, parseError, cl, LangUtil.translate("关闭"));
		}
	}

	void proceedToImport() {
		// CAD tool mode returns the group to the caller instead of opening another screen.
		if (cadToolMode) {
			//导入cad模式
			Bundle extras = new Bundle();
			extras.putInt("iDxfBgClrModel", bgColorModel);
			extras.putLong("lLongData", groupItem);
			extras.putBoolean("bSwitchMergeContinueLine", mergeContinueLine);
			extras.putBoolean("bSwitechMergeLine", mergeLine);
			extras.putBoolean("bNoUseCadTool", false);
			UiHelper.finishOkWithExtras(this, extras);
			return;
		}
		// The CAD import sends the same extras plus the file path to CadToolActivity.
		if (!openAsMap) {//导入cad
			Bundle extras = new Bundle();
			extras.putInt("iDxfBgClrModel", bgColorModel);
			extras.putLong("lLongData", groupItem);
			extras.putBoolean("bSwitchMergeContinueLine", mergeContinueLine);
			extras.putBoolean("bSwitechMergeLine", mergeLine);
			extras.putBoolean("bNoUseCadTool", false);
			extras.putString("strPath", filePath);
			UiHelper.startActivityForResultWithExtras(this, CadToolActivity.class, requestCodeCad, extras);
			return;
		}
		importToMap();
	}

	void importToMap() {
		loadDxfData();
		// When loading fails, input is re-enabled and nothing opens.
		if (!loaded) {
			ready = true;
			return;
		}
		JNIOCommon.SetDxfObjItemMainBox();
		Bundle extras = new Bundle();
		extras.putInt("iSrcWidth", oFun.getScreenSize(this)[0]);
		extras.putInt("iSrcHeight", oFun.getScreenSize(this)[1]);
		extras.putBoolean("bNoUseCadTool", true);
		UiHelper.startActivityForResultWithExtras(this, CadArgImportActivity.class, requestCodeCad, extras);
	}

	protected void loadDxfData() {
		// The shared layer list is reset before each load.
		AppSettings.dxfLayerList.clear();
		AppSettings.dxfLayerLoaded = false;

		loaded = JNIOMapSrv.LoadDxf(groupItem, bgColorModel);
		if (loaded) {
			JNIOMapSrv.EndOpenFile();
		}
	}

	/**
	 * The parameter shadows the field of the same name.
	 */
	void openImport(long groupItem) {
		Bundle extras = new Bundle();
		extras.putLong("lpObjItem", groupItem);
		extras.putBoolean("bShowMerTip", false);
		extras.putBoolean("bDeleteFile", false);
		extras.putBoolean("bParsetCad", true);

		 UiHelper.startActivityForDefaultResult(this, MapObjImportActivity.class, extras);
	}

	public void dismissProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
			startTime = 0;
		}
		// Busy state is cleared even when no dialog was open.
		oFun.setBusyState(AppSettings.busyState, false);
	}

	void showProgress(String title, String msg) {
		// Keeps at most one progress dialog.
		if (null != progressDialog)
			return;

		oFun.setBusyState(AppSettings.busyState, true);
		// Cancel asks the engine to stop the parse, closes the dialog and re-enables input; with
		// progressDialog null, updateProgress ignores later ticks.
		progressDialog = oFun.showButtonDialog(this, title, msg, (dialog, which) -> {
			JNIOVar.SetExitFlagImpex(1);
			dismissProgress();
			ready = true;
		}, LangUtil.translate("取消"));
	}

	String parseDxf() {
		// Each parse allocates a new group. bgColorModel is updated only when decoding succeeds.
		groupItem = JNIOmShare.NewGroupItem(0);//分配一个组对象,用于存储解析结果
		startTime = JNIOmClient.GetSrvTime();
		String path = filePath;
		byte[] sPath = DataUtils.utf8Bytes(path);
		String sExt = JNIOCommon.GetPathNameExt(path);

		VcMixDataIntTxt pDataTxt = new VcMixDataIntTxt();
		int[] piDxfBgClrModel = { 0 };
		// On failure the decoder's message is preferred; otherwise a generic message naming the
		// file extension is returned.
		if (!JNIOCommon.DxfFileDecode2(sPath, groupItem, pDataTxt, mergeContinueLine, mergeLine, piDxfBgClrModel)) {
			startTime = 0;
			JNIOMapLib.DeleteDxf();
			if (null != pDataTxt.strData && false == pDataTxt.strData.isEmpty()) {
				return pDataTxt.strData;
			} else {
				return LangUtil.fillPlaceholders(LangUtil.translate("无效的'%1'文件"), sExt);
			}
		}
		bgColorModel = piDxfBgClrModel[0];
		JNIOMapLib.DeleteDxf();

		if (null != pDataTxt.strData && false == pDataTxt.strData.isEmpty()) {
			// Decoder text from a successful run is kept apart from parseError, so it does not
			// count as a failure.
			parseMessage = pDataTxt.strData;
		}
		return null;
	}

	void startParse() {
		String path = filePath;
		if (null == path)
			return;

		fileName = JNIOCommon.GetPathFileName(path);
		// Resetting the engine counters makes progress start at 0 and stops an earlier cancel's
		// exit flag from ending this run.
		JNIOVar.SetExitFlagImpex(0);
		JNIOVar.SetCntAddImpex(0);
		JNIOVar.SetProgressImpex(0.0);
		parseState = 0;
		showProgress(LangUtil.translate("解析文件"), LangUtil.translate("正在解析文件"));

		String dlgText = LangUtil.format("%s ... ", LangUtil.translate("正在读取文件"));
		if (null != progressDialog) {
			progressDialog.setMessage(dlgText);
			progressDialog.refresh();
		}
		new Thread() {
			@Override
			public void run() {
				// Set before decoding, so ticks during the parse show progress.
				parseState = 2;
				parseError = parseDxf();
				if (null != parseError) {
					// The error is compared with the translated text, not with a code.
					parseState = parseError.equals(LangUtil.translate("未知错误")) ? -1 : -2;
				} else {
					parseState = 3;
				}
			}
		}.start();
	}
}
