/*
 * Screen for choosing an export format and its options for a native map object tree (the objItem
 * handle), then writing it to a file through JNIOCommon calls and optionally mailing or sharing
 * the result. Pressing save or mail runs startExport (VIP, password, plugin and mode checks, then
 * a path), then checkAndExport (object count and type-bit compatibility), then exportAfterCheck
 * (CAD, CSV or SHP option screens whose results come back in onActivityResult), then exportNow,
 * which calls doExport or the plugin pipeline. In the plugin pipeline, plugin HTML is loaded in a
 * WebView, each object is sent as JSON to the JavaScript ov_change, and each result is written to
 * a native file handle or turned back into map objects. A Timer2 polls syncInfo.iStatus from
 * onTick to show progress and to finish the run. State shared across these steps includes
 * typeIndex, exportMode, exportOption, syncInfo, fpPluginHandle and the static macIds list.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MapObjExportOptNewActivity extends ImmersiveBaseActivity implements
View.OnClickListener, CompoundButton.OnCheckedChangeListener, Timer2.TimerListener {
	/**
	 * Format codes offered in the file-type dialog; typeIndex indexes this array and typeNames is
	 * built in the same order. onCreate replaces it with a list that has KML and KMZ where this
	 * one has OVKML and OVKMZ. Because the field is static, every instance sees the latest
	 * assignment.
	 */
	public static int[] exportTypes = new int[] {
		AppConst.FILE_INT_TYPE_OVOBJ, AppConst.FILE_INT_TYPE_OVJSN, AppConst.FILE_INT_TYPE_GEOJSON,
		AppConst.FILE_INT_TYPE_OVKML, AppConst.FILE_INT_TYPE_OVKMZ, AppConst.FILE_INT_TYPE_DJI_KMZ,
		AppConst.FILE_INT_TYPE_GPX, AppConst.FILE_INT_TYPE_PLT, AppConst.FILE_INT_TYPE_DXF,
		AppConst.FILE_INT_TYPE_DWG, AppConst.FILE_INT_TYPE_TXT, AppConst.FILE_INT_TYPE_CSV,
		AppConst.FILE_INT_TYPE_SHP
	};
	/**
	 * Read from the intent extra "iObjType"; doExport uses it only when sharing a SHP export, to
	 * pick the file-name suffix of the layer that was written.
	 */
	int objType;//iObjType
	//是否创建新对象
	boolean newOvObj=true;
	//写入对象类型
	int csvObjType;
	/**
	 * From the intent extra "idObj"; a nonzero value turns on the extra CSV option in
	 * exportAfterCheck and is passed through to ExportMapObjToFileTxtCsv.
	 */
	int objId;//idObj
	/**
	 * Native handle of the object tree being exported, read from the intent. Zero means there is
	 * nothing to export, and several methods return early on it; onDestroy frees the tree and
	 * resets it to zero.
	 */
	long objItem;//lpObjItem
	/**
	 * Filled by updateAttaSize; when it is zero the attachment rows stay hidden in
	 * updateVisibility.
	 */
	long attaSize=0;//附件文件总大小
	/**
	 * Machine codes as Long values. The list is created at the end of onCreate and set to null in
	 * onDestroy; exportMapObj and doExport read it while the ovobj machine-code option is checked.
	 */
	public static ArrayList macIds=null;//指定的机器码列表
	/**
	 * Replaced by a fresh instance at the start of each doExport, so options from an earlier run
	 * do not carry over.
	 */
	VcMapObjExportOption exportOption=new VcMapObjExportOption();
	TextView exportOptTitle;
	Button closeBtn;
	Button backBtn;
	TextView exportPathHint;
	/**
	 * From the intent extra "bShareToThreePart". When it is true, the save button shares instead,
	 * the path hint is hidden, multi-file modes are refused, and attachment-folder and export-mode
	 * rows are disabled or hidden.
	 */
	boolean shareToThreePart=false;
	// 文件路径部分
	TextView fileTypeLabel;
	Button fileTypeBtn;
	RelativeLayout kmlOptRow;
	CheckBox commentCheck;
	RelativeLayout ovobjOptRow;
	CheckBox encryptCheck;
	LinearLayout pwdRow;
	TextView pwdLabel;
	EditText pwdEdit;
	LinearLayout pwdConfirmRow;
	TextView pwdConfirmLabel;
	EditText pwdConfirmEdit;
	RelativeLayout attaRow;
	CheckBox attaCheck;
	RelativeLayout attaSizeRow;
	CheckBox attaDirCheck;
	RelativeLayout attaDirRow;
	CheckBox perTagDirCheck;
	RelativeLayout modelAttaRow;
	CheckBox compressCheck;
	LinearLayout convOptRow;
	TextView exportOptLabel;
	Button exportOptBtn;
	LinearLayout machineOptRow;
	LinearLayout machineCodeRow;
	CheckBox machineCodeCheck;
	Button macSetBtn;
	LinearLayout machineOptRow2;
	TextView machineOptLabel;
	Button machineOptBtn;
	Button sendMailBtn;
	Button saveBtn;
	String exportPath=null;//导出文件路径
	//->坐标参数部分
	LinearLayout coordRow;
	TextView coordTypeLabel;
	Button coordTypeBtn;
	/**
	 * Column codes returned by SetExportItemActivity; doExport refuses a TXT/CSV export while this
	 * is null or empty.
	 */
	int[] csvValueList;
	int llFormat;//llFmt
	int llType;//llType
	/**
	 * Index 0 makes doExport set the CGCS2000 flag (convOpt2); index 1 leaves it false, which
	 * selects GCJ-02 for CSV/TXT.
	 */
	final String[] coordTypeNames= {LangUtil.translate("CGCS2000地理坐标"),LangUtil.translate("GCJ-02地理坐标")};
	int coordTypeIndex=0;
	VcPlaneCoordCfg planeCoordCfg;
	//->DXF兼容部分
	LinearLayout dwgVerRow;
	TextView compatLabel;//DXF兼容版本标签
	Button compatBtn;//DXF兼容版本按钮
	boolean useNewDxf = false;
	//->插件
	LinearLayout pluginRow;
	TextView pluginLabel;
	Button pluginBtn;
	LinearLayout pluginMgrRow;
	Button pluginMgrBtn;
	RelativeLayout paramRow;
	TextView paramLabel;
	EditText paramEdit;
	/**
	 * Progress record for one plugin conversion, created anew in onPageFinished. iCur is the index
	 * of the next object, iTotal the count from InitOhqPlugin, and iExit is set on cancel. In
	 * iStatus, 0 means running, a positive value finished and a negative value failed.
	 */
	VcExtSyncInfo syncInfo;//对象数据转换
	WebView webView;
	/**
	 * WebChromeClient for the plugin page. Any console message is treated as a JavaScript error:
	 * it is shown to the user and the global JS state is marked abnormal.
	 */
	public OpenFileChromeClient chromeClient=new OpenFileChromeClient(this)
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String str=consoleMessage.message();
			// Console messages that report a missing ov_main are shown as they are; all others get
			// the line number appended so the plugin author can locate the error.
			if( str.contains("ov_main is not defined") )
				 //ov_main不一定要有
				str=consoleMessage.message();
			else
				str=LangUtil.format("%s, mLineNumber : %s", consoleMessage.message(), consoleMessage.lineNumber());
			oFun.showMsgBox(MapObjExportOptNewActivity.this,LangUtil.translate("发生JavaScript异常"),str);
			AppGlobal.bJsNormal=false;
			oFun.refreshJsState();
			return super.onConsoleMessage(consoleMessage);
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			// The alert is shown as a non-blocking tip, and result.confirm() releases the
			// JavaScript side at once so the conversion script is not left waiting for a dialog.
			oFun.showTipDialog(view.getContext(),null,message,null);
			result.confirm();
			return true;
		}
	};
	//<-插件
	//<-坐标参数部分
	// 导出选项部分
	final String[] dxfCompatNames={LangUtil.translate("Autocad 2006之后"), LangUtil.translate("Autocad 2006(包含)之前")};
	int dxfCompatIndex=0;
	/**
	 * Parallel to dwgVerCodes: the entry at dwgVerIndex is shown on compatBtn, and the code at the
	 * same index goes to DxfFileEncode and exportOption.iDwgVer for DWG exports.
	 */
	final String[] dwgVerNames= {"Autocad 2018(DWG)","Autocad 2013(DWG)","Autocad 2010(DWG)",
			"Autocad 2007(DWG)","Autocad 2004(DWG)","Autocad 2000(DWG)"};
	final int[] dwgVerCodes= {0x21,0x1f,0x1d,0x1b,0x19,0x17};
	int dwgVerIndex=0;
	int defaultDwgVer=33;
	VcCadArgv cadArgv;//CAD参数
	VcMercatorArgv mercatorArgv=null;//墨卡托投影的参数
	VcShpPrj shpPrj=null;//shape的投影信息
	String pluginSelName="";//选中的插件名称
	String[] pluginNames;//插件名称列表
	String[] shareFiles;//分享文件列表
	VcObjConvPlugin[] convPlugins;//对象转换插件
	VcObjConvPlugin[] convPluginChoices;//可选对象转换插件
	VcObjConvPlugin selectedPlugin;//选中的插件
	/**
	 * Output path for a plugin whose iMode is nonzero, or null for mode 0. When it is non-null,
	 * startConvTask opens a native file pointer for it, and setStatus reports -3 if that pointer
	 * stayed zero.
	 */
	String pendingPluginFile=null;//插件输出文件
	/**
	 * A nonzero value means plugin results are appended to the open output file with
	 * ObjConvPluginFwrite. Zero means results are converted back into the map object, and onTick
	 * then runs doExport to write the chosen format.
	 */
	long fpPluginHandle=0;//文件指针句柄
	String paramValue="";//插件参数
	/**
	 * Position i in this array corresponds to bit 1<<i of a plugin's iPluginType; for example CSV
	 * sits at position 5, so CSV plugins need bit 0x20 set to be listed.
	 */
	int[] pluginTypeCodes = new int[]{
		AppConst.FILE_INT_TYPE_OVJSN, AppConst.FILE_INT_TYPE_OVKML, AppConst.FILE_INT_TYPE_OVKMZ,
		AppConst.FILE_INT_TYPE_DXF, AppConst.FILE_INT_TYPE_TXT, AppConst.FILE_INT_TYPE_CSV,
		AppConst.FILE_INT_TYPE_SHP, AppConst.FILE_INT_TYPE_DWG};
	int pluginIndex=0;//选中插件序号
	String[] typeNames=new String[exportTypes.length];
	int typeIndex=0;
	int exportOptIndex=0;
	String[] exportOptNames=new String[] {LangUtil.format("%s(%s)", LangUtil.translate("默认"),LangUtil.translate("导出成一个文件")),
			LangUtil.translate("按一级文件夹导出成单独的文件")};
	String[] uniqueOptNames=new String[] {LangUtil.translate("不做限制"),LangUtil.format("%s(%s)", LangUtil.translate("默认"),LangUtil.translate("设置为临时只读对象"))};
	/**
	 * Sentinel stored in attaIndex once every file has been shared; shareNextAttachment does
	 * nothing while attaIndex is at or below it.
	 */
	final int finishedIndex=-100;//文件发送完成
	int attaIndex = 0;
	/**
	 * Set by startExport; the value 2 makes doExport offer to mail the written file instead of
	 * showing the usual result message.
	 */
	int shareMode=0;// 1：保存到文件；2：发送邮件
	int machineOptIndex = 1;
	final int reqCadArgv = 3;
	final int reqUnused = 4;
	final int reqExportItem = 5;
	final int reqMerCusOpt=6;//墨卡托投影参数
	final int reqPluginMgr=7;//对象转换插件管理
	//状态变量
	int stepCode = 111;
	/**
	 * Set to reqFlag1 by shareFirst after a share is launched. onResume consumes it once (moving
	 * it to reqFlag2) to offer the next file.
	 */
	int resumeState=0;//分享后返回时的状态
	final int reqFlag1=1;
	final int reqFlag2=2;
	/**
	 * startExport resets it to 0 on each run. It then derives 1 or 2 from exportOptIndex for
	 * formats that have an export-mode row, and sets 101 for a DJI_KMZ export with more than one
	 * track item.
	 */
	int exportMode=0;// 导出模式 0：默认; 1：每个对象导出成单独的文件; 2：按一级文件夹导出成单独的文件; 101：多条轨迹
	/**
	 * Started by startConvTask at 500 ms with a 500 ms period; each tick calls onTick to poll
	 * syncInfo.
	 */
	Timer2 timer=new Timer2(this);
	/**
	 * Non-null only while the conversion progress dialog is shown. showProgress and
	 * dismissProgress set and clear the busy flag together with it.
	 */
	CustomAlertDialog progressDialog=null;

	/**
	 * Asks native code for the object at syncInfo.iCur. A reply of "1" means this index needs no
	 * conversion and the run moves to the next. A reply of "0" ends the run through setStatus(0),
	 * which stores iStatus 1 unless the run was cancelled or no output file opened. Any other
	 * reply is parsed as JSON and sent to ov_change; a parse failure marks the run failed.
	 */
	private void processObjJson() {
		String strObjJson = JNIOCommon.GetJsonForMapObj(syncInfo.iCur);
		if(strObjJson.equals("1")) {
			onStepDone();
			return;
		}
		if(strObjJson.equals("0")) {
			setStatus(0);
			return;
		}
		try {
			evalOvChange(new JSONObject(strObjJson));
		} catch (JSONException e) {
			e.printStackTrace();
			setStatus(-1);
		}
	}
	/**
	 * Used only while an output file is open. At iCur 0 it sends func_flag "begin"; while iCur is
	 * below GetOhqPluginnObj it feeds the next object instead; once iCur reaches that count it
	 * sends "end". Flag replies go through evalChange to handleCheckResult, whose write is
	 * followed by processObjJson, so the loop continues without advancing iCur.
	 */
	private void sendFlagChange(){
		final String[] sStep = {"","begin","end"};
		stepCode = 111;
		if(fpPluginHandle == 0)
			return;
		try {
			JSONObject jso = new JSONObject();
			String sFuncFlag;
			if(syncInfo.iCur == 0)
				sFuncFlag = sStep[1];
			else {
				if(syncInfo.iCur < JNIOCommon.GetOhqPluginnObj()) {
					processObjJson();
					return;
				}
				sFuncFlag = sStep[2];
			}
			jso.put("func_flag", sFuncFlag);
			evalChange(jso);
		} catch (JSONException e) {
			e.printStackTrace();
			setStatus(-1);
		}
	}
	private void openPluginHtml(String dst){
		// With no plugin picked yet, falls back to the current entry in the choice list; entry 0
		// of that list is null, so the method then returns.
		if(selectedPlugin == null) {
			if(convPluginChoices == null)
				return;
			selectedPlugin = convPluginChoices[pluginIndex];
		}
		if(selectedPlugin == null)
			return;
		// A plugin with nonzero iMode writes its own output file and needs a destination, while a
		// mode-0 plugin must not get one; a mismatch returns silently without starting.
		if(selectedPlugin.iMode != 0 && dst == null)
			return;
		else if(selectedPlugin.iMode == 0 && dst != null)
			return;
		String htmlPath = JNIOCommon.InitConvPluginHtml(selectedPlugin,1);
		if(htmlPath == null) {
			oFun.showToast(MapObjExportOptNewActivity.this,
				LangUtil.translate("操作失败"));
			return;
		}

		// Must be stored before the page loads, because onPageFinished calls startConvTask, which
		// reads it to open the output file.
		pendingPluginFile = dst;
		loadWebPage(true,"file://"+htmlPath);
	}
	/**
	 * Pre-export checks run after the user picks a path. A loaded-item count of 1 or less is
	 * treated as having no objects. For every format except ovobj, the format is mapped to the
	 * type bits it accepts, VIP access is checked, and the tree's present type bits are compared
	 * against that set; CSV may first ask which object kind to write. Paths that pass reach
	 * exportAfterCheck.
	 */
	private void checkAndExport()
	{
		if(JNIOMapSrvFunc.GetLoadedObjItemTypeCnt(objItem, 0, null) - 1 <= 0) {
			oFun.showToast(MapObjExportOptNewActivity.this,
					LangUtil.translate("请先添加对象"));
			return;
		}
		final int iFormat = exportTypes[typeIndex];
		if (iFormat != AppConst.FILE_INT_TYPE_OVOBJ) {
			//检查兼容性
			int exportOpt = 0;
			boolean bReturn=false;

			// Each branch marks the format as implemented and sets the type-bit mask it accepts;
			// checkExportCompat compares that mask with the bits present in the tree.
			if (iFormat == AppConst.FILE_INT_TYPE_OVJSN) {
				bReturn=true;
				exportOpt = 0x11f;
			} else if (iFormat == AppConst.FILE_INT_TYPE_GEOJSON) {
				bReturn=true;
				exportOpt = 0xf;
			} else if (iFormat == AppConst.FILE_INT_TYPE_KML || iFormat == AppConst.FILE_INT_TYPE_KMZ
					|| iFormat == AppConst.FILE_INT_TYPE_OVKML || iFormat == AppConst.FILE_INT_TYPE_OVKMZ) {
				bReturn=true;
				exportOpt = 0x1f;
			} else if (iFormat == AppConst.FILE_INT_TYPE_DJI_KMZ) {
				bReturn=true;
				exportOpt = 0x04;
				// In a multi-file DJI_KMZ export the mask gains bit 0x10, turning 0x04 into 0x14.
				if(exportMode != 0)
					exportOpt = 0x14;
			} else if (iFormat == AppConst.FILE_INT_TYPE_GPX) {
				bReturn=true;
				exportOpt = 0x05;
			} else if (iFormat == AppConst.FILE_INT_TYPE_PLT) {
				bReturn=true;
				exportOpt = 0x04;
			} else if (iFormat == AppConst.FILE_INT_TYPE_DXF || iFormat == AppConst.FILE_INT_TYPE_DWG) {
				bReturn=true;
				exportOpt = 0x2e;
			} else if (iFormat == AppConst.FILE_INT_TYPE_TXT
					|| iFormat == AppConst.FILE_INT_TYPE_CSV) {
				bReturn=true;
				exportOpt = 0x11;
			} else if (iFormat == AppConst.FILE_INT_TYPE_SHP) {
				bReturn=true;
				exportOpt = 0x07;
			}
			if (bReturn==false) {
				oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("未实现"));
				return;
			}
			// Formats other than OVJSN, KML, OVKML, OVKMZ and DJI_KMZ also need IsVip(); without
			// it a generic error toast is shown and nothing is exported.
			if (!(iFormat == AppConst.FILE_INT_TYPE_OVJSN
					|| iFormat == AppConst.FILE_INT_TYPE_KML
					|| iFormat == AppConst.FILE_INT_TYPE_OVKML
					|| iFormat == AppConst.FILE_INT_TYPE_OVKMZ
					|| iFormat == AppConst.FILE_INT_TYPE_DJI_KMZ || JNIOMapSrv
					.IsVip())) {
				oFun.showToast(MapObjExportOptNewActivity.this,
						LangUtil.translate("未知错误"));
				return;
			}
			final String iFmtT = typeNames[typeIndex];

			int[] v = new int[1];
			// Fills v[0] with the type bits of the objects in the tree; zero means no object kind
			// was found, and the export stops without a message.
			JNIOMapSrvFunc.GetObjIteTreemTypeBitValue(objItem, v, true);
			final int curType = v[0];
			if (curType == 0)
				return;
			if (iFormat == AppConst.FILE_INT_TYPE_CSV) {
				boolean bPartObj;
				boolean bTrackObj;
				boolean bPartObjPoint;
				// Bits 0, 1 and 2 offer object kinds 7, 13 and 8. If only bit 0 is set, the result
				// is csvObjType 7 with mask 17. If only bit 1 is set, it is 13 with mask 0x12. If
				// only bit 2 is set, it is 8 with mask 20 (0x14).
				bPartObj = (curType & (1 << 0)) != 0;
				bTrackObj = (curType & (1 << 1)) != 0;
				bPartObjPoint = (curType & (1 << 2)) != 0;
				String sFileName = LangUtil.translate("导出CSV");
				NameList nameList = new NameList();
				int exportOpt2 = 17;
				int exportOpt3 = 20;
				int iObjType = 7;
				if (bPartObj) {
					nameList.addNamedValue(MapUtils.getSignObjTypeName(7), 7);
				} else
					exportOpt2 = exportOpt;
				if (bTrackObj) {
					iObjType = 13;
					nameList.addNamedValue(MapUtils.getSignObjTypeName(13), 13);
					exportOpt2 = 0x12;
				}
				if (bPartObjPoint) {
					iObjType = 8;
					nameList.addNamedValue(MapUtils.getSignObjTypeName(8), 8);
				} else
					exportOpt3 = exportOpt2;
				// With more than one kind present, the user picks one. The choice sets both
				// csvObjType and the mask (7→17, 13→0x12, 8→0x14), and the compatibility check and
				// export continue inside the dialog callback.
				if (nameList.names.size() > 1) {
					InputDialogHelper.showItemsDialog(this, sFileName,
							(String[]) DataUtils.listToArray(nameList.names, String.class), (dialog, which) -> {
						int iMapObjType = (Integer) nameList.values.get(which);
						int csvExportOpt;
						if (iMapObjType == 7) {
							csvExportOpt = 17;
						} else if (iMapObjType == 13) {
							csvExportOpt = 0x12;
						} else if (iMapObjType == 8) {
							csvExportOpt = 0x14;
						} else {
							return;
						}
						csvObjType = iMapObjType;
						// iFormat is CSV in this branch, so bCadType is false here and bit 0 is
						// kept in the compatibility check.
						boolean bCadType = (iFormat == AppConst.FILE_INT_TYPE_DXF || iFormat == AppConst.FILE_INT_TYPE_DWG);
						if (checkExportCompat(csvExportOpt, curType, iFmtT, bCadType))
							exportAfterCheck();
					});
					// Returns so nothing below runs until the user picks an item in the dialog.
					return;
				}
				csvObjType = iObjType;
				exportOpt = exportOpt3;
			}
			boolean bCadType = (iFormat == AppConst.FILE_INT_TYPE_DXF || iFormat == AppConst.FILE_INT_TYPE_DWG);
			// On a mismatch, checkExportCompat shows its own confirm dialog and calls
			// exportAfterCheck if the user accepts, so a false result just stops this path.
			if (false == checkExportCompat(exportOpt, curType, iFmtT, bCadType))
				return;
		}
		exportAfterCheck();
	}
	/**
	 * Used for the begin/end flag calls. The plugin parameter text is passed as a second argument,
	 * quoted by JSONObject.quote as a JavaScript string literal, and the result goes to
	 * handleCheckResult.
	 */
	private void evalChange(JSONObject jsonParam)
	{
		webView.evaluateJavascript("javascript:ov_change("+ jsonParam + "," + JSONObject.quote(paramValue) + ")", new ValueCallback<String>() {

			@Override
			public void onReceiveValue(String valueCallback) {
				handleCheckResult(valueCallback);
			}
		});

	}
	/**
	 * Used for per-object calls with a single argument; the result goes to handleEvalResult.
	 */
	private void evalOvChange(JSONObject jsonObj){
		webView.evaluateJavascript("javascript:ov_change("+ jsonObj + ")", valueCallback -> handleEvalResult(valueCallback));
	}
	private void showJsonError(JSONObject json) { // 显示JSON错误信息
		String errMsg = json.optString("strErr", "Unknown error");
		oFun.showToast(MapObjExportOptNewActivity.this, errMsg);
		setStatus(-1);
	}
	/**
	 * evaluateJavascript delivers its result JSON-encoded. "null" (no value returned) fails the
	 * run. An object with iRet is a script error, and any other object is data for writeJsonData.
	 * A quoted string fails JSONObject parsing and goes to handleRawData. Results that arrive
	 * after a cancel (iExit set) are dropped.
	 */
	private void handleEvalResult(String result) {
		if (syncInfo.iExit != 0)
			return;
		if (result == null || "null".equals(result)) {
			setStatus(-1);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("iRet")) {
				showJsonError(json);
				return;
			}
			writeJsonData(result);
		} catch (JSONException e) {
			handleRawData(result);
		}
	}
	private void handleCheckResult(String result) {
		if (syncInfo.iExit != 0)
			return;
		if (result == null || "null".equals(result)) {
			setStatus(-1);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("iRet")) {
				String errMsg = json.optString("strErr", "Unknown error");
				showError(errMsg);
				setStatus(-1);
				return;
			}
			if (fpPluginHandle != 0) {
				writeDataFallback(result);
				return;
			}
			showError(LangUtil.translate("数据异常"));
			setStatus(-1);
		} catch (JSONException e) {
			handleRawError(result);
		}
	}
	/**
	 * Plain-string result of a per-object call. The surrounding quotes are cut off and Java
	 * escapes are undone to get the original text, so an encoded "a\nb" is written as a, newline,
	 * b in UTF-8. This path needs an open output file, since there is no JSON to convert back into
	 * a map object.
	 */
	private void handleRawData(String raw) {
		if (fpPluginHandle != 0) {
			try {
				// 去掉首尾引号并还原转义字符
				JNIOCommon.ObjConvPluginFwrite(DataUtils.utf8Bytes(StringEscapeUtils.unescapeJava(raw.substring(1, raw
								.length() - 1))));
				syncInfo.iCur++;
				setStatus(1);
				processObjJson();
			} catch (Exception e) {
				oFun.showToast(MapObjExportOptNewActivity.this,
						LangUtil.translate("数据格式异常"));
				setStatus(-1);
			}
		} else {
			oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("数据异常"));
			setStatus(-1);
		}
	}
	/**
	 * Plain-string result of a flag call, written the same way as in handleRawData. iCur is not
	 * advanced, because begin and end flags do not use an object index.
	 */
	private void handleRawError(String raw) {
		if (fpPluginHandle != 0) {
			try {
				JNIOCommon.ObjConvPluginFwrite(DataUtils.utf8Bytes(StringEscapeUtils.unescapeJava(raw.substring(1, raw
								.length() - 1))));
				processObjJson();
			} catch (Exception e) {
				showError(LangUtil.translate("数据格式异常"));
				setStatus(-1);
			}
		} else {
			showError(LangUtil.translate("数据异常"));
			setStatus(-1);
		}
	}
	/**
	 * Skips an index that native code marked as done. The next step goes through sendFlagChange
	 * while an output file is open, so that "end" is sent after the last object.
	 */
	private void onStepDone() {
		setStatus(1);
		syncInfo.iCur++;
		if (fpPluginHandle != 0) {
			sendFlagChange();
			return;
		}
		processObjJson();
	}
	/**
	 * With an output file, the JSON text is appended to it. Without one, it is converted back into
	 * the map object at index iCur. Either way iCur is advanced afterwards, and the next object is
	 * requested.
	 */
	private void writeJsonData(String jsonStr) {
		try {
			if (fpPluginHandle != 0)
				JNIOCommon.ObjConvPluginFwrite(DataUtils.utf8Bytes(jsonStr));
			else
				JNIOCommon.ObjConvPluginJsonTOMapObject(DataUtils.utf8Bytes(jsonStr), syncInfo.iCur);
			syncInfo.iCur++;
			setStatus(1);
			if (fpPluginHandle != 0) {
				sendFlagChange();
				return;
			}
			processObjJson();
		} catch (Exception e) {
			oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("处理数据失败"));
			setStatus(-1);
		}
	}
	/**
	 * Called from onPageFinished before the first object is fed. iTotal comes from InitOhqPlugin,
	 * and an output file is opened only when openPluginHtml got a destination. The 500 ms timer
	 * and the progress dialog then show iCur/iTotal.
	 */
	private void startConvTask() {
		if (objItem == 0 || syncInfo == null)
			return;
		syncInfo.iTotal = JNIOCommon.InitOhqPlugin(objItem);
		if (pendingPluginFile != null)
			fpPluginHandle = JNIOCommon.GetfpPlugin(DataUtils.utf8Bytes(pendingPluginFile));
		else
			fpPluginHandle = 0;
		timer.start(500, 500);
		showProgress(LangUtil.translate("转换进度"), LangUtil.translate("正在转换进度"));
	}
	/**
	 * Resetting the handle to zero makes repeat calls harmless; onTick, cancelProgress and
	 * onDestroy may all reach here.
	 */
	private void closeFpPlugin() {
		if (fpPluginHandle != 0) {
			JNIOCommon.ClosefpPlugin();
			fpPluginHandle = 0;
		}
	}
	/**
	 * Writes a JSON-object result of a flag call to the output file, then continues the object
	 * loop without advancing iCur.
	 */
	private void writeDataFallback(String data) {
		try {
			JNIOCommon.ObjConvPluginFwrite(DataUtils.utf8Bytes(data));
			processObjJson();
		} catch (Exception e) {
			showError(LangUtil.translate("处理数据失败"));
			setStatus(-1);
		}
	}
	/**
	 * Builds the plugin choice list for one format. Entry 0 is always "not used" with a null
	 * plugin, followed by every plugin whose iPluginType has the format's bit from
	 * pluginTypeCodes. For SHP (position 6, mask 0x40), a plugin with iPluginType 0x41 is listed.
	 * A format missing from pluginTypeCodes gets mask 0, so only entry 0 remains.
	 */
	private void refreshPluginList(int format) {
		int pluginModeMask = 0;
		for (int i = 0; i < pluginTypeCodes.length; i++) {
			if (pluginTypeCodes[i] == format) {
				pluginModeMask = 1 << i;
				break;
			}
		}
		ArrayList<String> pluginNameList = new ArrayList<>();
		ArrayList<VcObjConvPlugin> pluginList = new ArrayList<>();
		pluginNameList.add(LangUtil.translate("不使用"));
		pluginList.add(null);
		for (VcObjConvPlugin plugin : convPlugins) {
			if (pluginModeMask == 0)
				break;
			if ((plugin.iPluginType & pluginModeMask) == 0)
				continue;
			pluginNameList.add(DataUtils.bytesToString(plugin.strName));
			pluginList.add(plugin);
		}
		pluginNames = pluginNameList.toArray(new String[0]);
		pluginIndex = 0;
		// After a return from the plugin manager, pluginSelName re-selects the entry with that
		// name and is then cleared. If the name is not found, index 0 stays selected.
		if (pluginNameList.size() != 1 && !pluginSelName.isEmpty()) {
			for (int i = 0; i < pluginNames.length; i++) {
				if (pluginSelName.equals(pluginNames[i])) {
					pluginIndex = i;
					break;
				}
			}
			pluginSelName = "";
		}
		convPluginChoices = pluginList.toArray(new VcObjConvPlugin[0]);
		UiHelper.setVisibilityIfChanged(paramRow, View.GONE);
		UiHelper.setTextIfChanged(pluginBtn, pluginNames[pluginIndex]);
		// selectedPlugin is not changed here. The parameter row is shown only when a plugin is
		// still set, the list index is not 0 and that plugin has iParam 1; a plugin with iParam 0
		// also clears the field.
		if (selectedPlugin == null || pluginIndex == 0) {
			UiHelper.setVisibilityIfChanged(paramRow, View.GONE);
			UiHelper.setTextIfChanged(paramEdit, "");
		} else {
			UiHelper.setVisibilityIfChanged(paramRow,
							selectedPlugin.iParam == 1 ? View.VISIBLE : View.GONE);
			if (selectedPlugin.iParam == 0)
				UiHelper.setTextIfChanged(paramEdit, "");
		}
	}
	private void showError(String msg) {
		oFun.showToast(MapObjExportOptNewActivity.this, msg);
	}
	/**
	 * Rules for the run result: if a destination was set but no file handle opened, the result is
	 * -3; if the run was cancelled, it is -2. A positive argument only applies these two checks.
	 * Otherwise 0 becomes 1 (finished) and a negative argument becomes -1. For example,
	 * setStatus(0) on a normal run stores 1, and the next onTick completes the export.
	 */
	void setStatus(int iTmp) {
		if (pendingPluginFile != null && fpPluginHandle == 0) {
			syncInfo.iStatus = -3;
			return;
		}
		if (syncInfo.iExit != 0 ) {
			syncInfo.iStatus = -2;
			return;
		}
		if( iTmp > 0 )
			return;
		syncInfo.iStatus = (iTmp < 0) ? -1 : 1;
	}
	// 获取类型位文本描述
	String typeBitsToText(int typeBits) {
		int[] singleBit = new int[1];
		int mapType;
		StringBuilder sb = new StringBuilder();
		String name;
		for (int i = 0; i < JNIODef.CNT_OBJ_TYPE_BIT_OBJ; i++) {
			singleBit[0] = 1 << i;
			singleBit[0] &= typeBits;
			mapType = JNIOMapSrvFunc.ConvTypeBitToObjType(singleBit[0]);
			if (mapType == 0) {
				int flag = singleBit[0];
				if (flag == 0x20)
					name = LangUtil.format("%s(%s)", MapUtils.getSignObjTypeName(7), LangUtil.translate("显示名称"));
				else if (flag == 0x40)
					name = LangUtil.format("%s(%s)", MapUtils.getSignObjTypeName(7), LangUtil.translate("不显示名称"));
				else
					continue;
			} else {
				name = MapUtils.getSignObjTypeName(mapType);
			}
			if(name.isEmpty())
				continue;
			if (sb.length() != 0)
				sb.append(", ");
			sb.append(name);
		}
		return sb.toString();
	}
	/**
	 * Writes the file for the chosen format from the current checkboxes and fields. KML/KMZ, CAD,
	 * CSV/TXT and SHP each have their own encoder; ovobj, ovjsn, geojson, DJI_KMZ, GPX and PLT go
	 * through exportMapObj. After a successful write it offers mail, notifies the app, shares, or
	 * shows a result message with a CSV truncation or file-size warning.
	 */
	void doExport() {
		shareFiles = null;
		if (objItem == 0)
			return;
		int format = exportTypes[typeIndex];
		boolean recordDesc = commentCheck.isChecked();
		boolean bExportAtta = attaCheck.isChecked();
		boolean packageDir = attaDirCheck.isChecked();
		boolean separateFolder = perTagDirCheck.isChecked();
		boolean enableCompress = compressCheck.isChecked();
		// Machine-code limits do not apply to compressed ovobj, so compression turns the check
		// off.
		boolean bMacLimit = machineCodeCheck.isChecked() && !enableCompress;
		// The compress choice is stored globally before newOvObj and exportMapObj read the global
		// flag back.
		AppGlobal.setCompressOvobj(enableCompress);
		newOvObj = !AppGlobal.bCompressOvobj;
		boolean convOpt2 = false;
		// Coordinate choice applies only to formats that show the coordinate row. Index 0 selects
		// CGCS2000 (convOpt2 true), and SetObjItemCoord applies the choice to the tree before
		// encoding.
		if (JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE(format)
				&& coordTypeIndex == 0)
			convOpt2 = true;
		exportOption = new VcMapObjExportOption();
		if (JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE(format)) {
			JNIOConvObj.SetObjItemCoord(this.objItem, convOpt2);
		}

		String	strDst = exportPath;
		byte[] utf8StrDst = DataUtils.utf8Bytes(strDst);

		exportOption.bCgcs2000 = convOpt2;
		exportOption.iFormat = format;
		exportOption.iExportOpt = exportMode;
		exportOption.bExportAttach = bExportAtta;
		exportOption.bNewOvObj = newOvObj;
		exportOption.strFile = utf8StrDst;

		JNIOMapSrvFunc.GetLoadedObjItemTypeCnt(this.objItem, 0, null);
		int[] retPtr = new int[1];

		byte[] strFile;
		byte[] strFileExt;
		int v;
		if( format != AppConst.FILE_INT_TYPE_OVOBJ && format != AppConst.FILE_INT_TYPE_OVJSN )
		{
			boolean bOk;
			boolean bKmlType = (format == AppConst.FILE_INT_TYPE_KML || format == AppConst.FILE_INT_TYPE_OVKML
					|| format == AppConst.FILE_INT_TYPE_KMZ || format == AppConst.FILE_INT_TYPE_OVKMZ);
			// Multi-file KML/KMZ: mode 1 writes one file per object and mode 2 one file per
			// first-level folder. The Check call returns conflicting names in strFile and a status
			// in checkRet[0]. A status of zero or below stops the export, either with an overwrite
			// prompt or with a message listing the conflicting names.
			if( exportMode != 0 && bKmlType )
			{//多文件导出kml/kmz
				VcKmlEncodeOpt opt = new VcKmlEncodeOpt();
				opt.bExportComment = recordDesc;
				opt.bExportAttach = bExportAtta;
				opt.strAttaDir = null;
				// KMZ gets "kmz" and the other zipped type "ovkmz"; KML gets "kml" and the other
				// text type "ovkml".
				if( format != AppConst.FILE_INT_TYPE_OVKML && format != AppConst.FILE_INT_TYPE_KML )
					strFileExt = DataUtils.utf8Bytes(format == AppConst.FILE_INT_TYPE_KMZ ? "kmz" : "ovkmz");
				else
					strFileExt = DataUtils.utf8Bytes(format == AppConst.FILE_INT_TYPE_KML ? "kml" : "ovkml");
				exportOption.strExt = strFileExt;
				int[] checkRet = new int[1];
				if( exportMode == 1 )
					strFile = JNIOCommon.CheckExport1ObjAs1File(utf8StrDst,strFileExt,objItem,format,checkRet);
				else if( exportMode == 2 )
					strFile = JNIOCommon.CheckExportLv1DirAs1File(utf8StrDst,strFileExt,objItem,format,checkRet);
				else
					strFile = null;
				v = checkRet[0];
				if( v<=0 ) {
					//要覆盖吗
					if (v==JNIODef.CK_1DIR1FILE_RET_COVER_WARN) {
						String	strTip = LangUtil.translate("检测到存在以下同名的文件, 继续导出将会被覆盖\r\n")
								+ DataUtils.bytesToString(strFile);
						DialogInterface.OnClickListener listener = (
								DialogInterface dialog, int which)->{
							if (exportKml(opt)) {
								oFun.showMsgBox(MapObjExportOptNewActivity.this, null,
										LangUtil.fillPlaceholders(LangUtil.fillPlaceholders(
												LangUtil.translate("导出%1成功"), typeNames[typeIndex])));
							}
						};
						oFun.showConfirmDialogWithButton(MapObjExportOptNewActivity.this, LangUtil
								.translate("温馨提示"), strTip, listener, LangUtil.translate("覆盖"));
						return;
					}
					// Folders with these names block the export outright; for any other status
					// only the names are shown.
					String	strError = v==JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT ? LangUtil.translate("检测到存在以下同名的文件夹, 无法导出\r\n"):"";
					strError += DataUtils.bytesToString(strFile);
					oFun.showMsgBox(MapObjExportOptNewActivity.this, LangUtil
							.translate("温馨提示"), strError);
					return;
				}
				bOk = exportKml(opt);
			}
			else if( bKmlType )
			{
				String strCur;
				if( format != AppConst.FILE_INT_TYPE_KMZ && format != AppConst.FILE_INT_TYPE_OVKMZ )
					strCur = strDst;
				else
					strCur = LangUtil.format("%s.%08x.tmp", strDst, JNIOMapSrv.GetRand());
				byte[] utf8StrCur = DataUtils.utf8Bytes(strCur);
				String strAttaDir = JNIOCommon.GetPathFileName(strCur);
				strAttaDir = strAttaDir.substring(0, strAttaDir.lastIndexOf("."));
				VcKmlEncodeOpt opt = new VcKmlEncodeOpt();
				opt.bExportComment = recordDesc;
				opt.bExportAttach = bExportAtta;
				opt.strAttaDir = "ovatta";
				if(format == AppConst.FILE_INT_TYPE_KML || format == AppConst.FILE_INT_TYPE_OVKML)
					opt.strAttaDir  = strAttaDir;

				exportOption.strKmlPath = utf8StrCur;
				bOk = exportKml(opt);
			}
			else if( format == AppConst.FILE_INT_TYPE_DJI_KMZ )
			{//大疆无人机航点飞行专用
				bOk = exportMapObj();
			}
			else if( format == AppConst.FILE_INT_TYPE_GPX )
			{//GPS交换格式
				bOk = exportMapObj();
			}
			else if( format == AppConst.FILE_INT_TYPE_PLT )
			{
				bOk = exportMapObj();
			}
			else if( format == AppConst.FILE_INT_TYPE_DXF || format == AppConst.FILE_INT_TYPE_DWG )
			{//CAD文本格式 CAD二进制格式
				JNIOCommon.DxfFileEncode(utf8StrDst, objItem, cadArgv, 0,
						format == AppConst.FILE_INT_TYPE_DWG ? dwgVerCodes[dwgVerIndex]:0,
						(format == AppConst.FILE_INT_TYPE_DWG || dxfCompatIndex == 0),retPtr,useNewDxf);
				if( format == AppConst.FILE_INT_TYPE_DWG ) {
					exportOption.iDwgVer = dwgVerCodes[dwgVerIndex];
					exportOption.iDwgCodePage = 0;
				}
				exportOption.bUtf8 = (format == AppConst.FILE_INT_TYPE_DWG || dxfCompatIndex == 0);
				bOk = exportCad();
				JNIOMapLib.DeleteDxf();
			}
			else if( format == AppConst.FILE_INT_TYPE_TXT || format == AppConst.FILE_INT_TYPE_CSV )
			{//CSV, 文本格式
				// Column choices come from SetExportItemActivity; without them no column layout
				// exists, and the export stops.
				if( csvValueList == null || csvValueList.length == 0 )
				{
					oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("未知错误"));
					return;
				}
				int iLlType = convOpt2 ? AppConst.COORD_TYPE_CGCS2000 : AppConst.COORD_TYPE_GCJ02;
				exportOption.iCsvObjType = csvObjType;
				bOk = exportCsv(iLlType);
			}
			else if( format == AppConst.FILE_INT_TYPE_SHP )
			{//导出为分类shapefile
				// Per-folder SHP export uses the same name-conflict check and overwrite prompt as
				// the multi-file KML case, with extension "shp".
				if(exportMode == 2)
				{
					strFileExt = DataUtils.utf8Bytes("shp");
					exportOption.strExt = strFileExt;
					int[] checkRet = new int[1];
					strFile = JNIOCommon.CheckExportLv1DirAs1File(utf8StrDst,strFileExt,objItem,format,checkRet);
					v = checkRet[0];
					if( v<=0 ) {
						//要覆盖吗
						if (v==JNIODef.CK_1DIR1FILE_RET_COVER_WARN) {
							String	strTip = LangUtil.translate("检测到存在以下同名的文件, 继续导出将会被覆盖\r\n")
									+ DataUtils.bytesToString(strFile);
							DialogInterface.OnClickListener listener = (
									DialogInterface dialog, int which)->{
								boolean bShpOk = exportShp();
								if (bShpOk) {
									oFun.showMsgBox(MapObjExportOptNewActivity.this, null,
											LangUtil.fillPlaceholders(LangUtil.fillPlaceholders(
													LangUtil.translate("导出%1成功"), typeNames[typeIndex])));
								}
							};
							oFun.showConfirmDialogWithButton(MapObjExportOptNewActivity.this, LangUtil
									.translate("温馨提示"), strTip, listener, LangUtil.translate("覆盖"));
							return;
						}
						else
						{
							String	strError = v==JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT ? LangUtil.translate("检测到存在以下同名的文件夹, 无法导出\r\n"):"";
							strError += DataUtils.bytesToString(strFile);
							oFun.showMsgBox(MapObjExportOptNewActivity.this, LangUtil
									.translate("温馨提示"), strError);
							return;
						}
					}
				}
				bOk = exportShp();
				if( !bOk )
				{
					oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("操作失败"));
					return;
				}
			}
			else if( format == AppConst.FILE_INT_TYPE_GEOJSON )
			{
				bOk = exportMapObj();
			}
			else
			{
				//未实现的格式
				bOk = false;
			}
			if (!bOk) {
				return;
			}
		}
		else
		{
			// Compressed ovobj cannot carry attachments, so this combination is refused before any
			// file is written.
			if( format == AppConst.FILE_INT_TYPE_OVOBJ && bExportAtta && enableCompress ) {
				oFun.showToast(MapObjExportOptNewActivity.this
				,LangUtil.translate("ovobj的压缩格式不支持导出附件，请取消压缩选项"));
				return;
			}

			if( format == AppConst.FILE_INT_TYPE_OVOBJ && bMacLimit && macIds.isEmpty() ) {
				oFun.showMsgBox(MapObjExportOptNewActivity.this, null,
						LangUtil.translate("您开启了导出对象指定机器码但未设置机器码，请设置支持访问的机器码"));
				return;
			}

			// CheckExportMapModelAtta returns the id of an object whose model or texture path
			// conflicts. The export is stopped only when that object has type 20; any other result
			// goes ahead.
			if( format == AppConst.FILE_INT_TYPE_OVOBJ && bExportAtta )
			{//对象是否包含非法模型、贴图路径
				int idObj;
				idObj = JNIOCommon.CheckExportMapModelAtta(objItem);
				if (idObj != 0) {
					VcObjItem pObj;
					pObj = JNIOMapSrv.GetObjItemByID(objItem, idObj);
					if (pObj != null && pObj.iType == 20) {
						String strName = JNIOMapSrv.GetObjItemName(pObj);
						oFun.showToast(MapObjExportOptNewActivity.this
								,LangUtil.fillPlaceholders(
										LangUtil.translate("检测对象的模型附件路径冲突[%1]"),strName));
						return;
					}

				}
			}

			if( encryptCheck.isChecked() )
			{
				// An empty password field is stored as null rather than as an empty string.
				String	strPwd = UiHelper.getEditTextText(pwdEdit);
				if( strPwd.isEmpty() )
					strPwd = null;
				exportOption.strPwd = DataUtils.utf8Bytes(strPwd);
			}

			if( format == AppConst.FILE_INT_TYPE_OVOBJ && newOvObj )
			{
				// Attachment level for new-style ovobj: 0 means no attachments, 1 attachments, 2
				// attachments in a separate folder, and 3 a folder per tag. Checking all three
				// boxes gives 3.
				int iAtta = 0;
				if( bExportAtta )
				{
					iAtta = 1;
					if( packageDir )
					{
						iAtta = 2;
						if( separateFolder )
							iAtta = 3;
					}
				}
				exportOption.iAtta = iAtta;
			}
			//按一级文件夹导出成单独的文件
			if( format == AppConst.FILE_INT_TYPE_OVOBJ && exportMode == 2)
			{

				strFileExt = DataUtils.utf8Bytes("ovobj");
				exportOption.strExt = strFileExt;
				int[] checkRet = new int[1];
				strFile = JNIOCommon.CheckExportLv1DirAs1File(utf8StrDst,strFileExt,objItem,format,checkRet);
				v = checkRet[0];
				if( v<=0 ) {
					//要覆盖吗
					if (v==JNIODef.CK_1DIR1FILE_RET_COVER_WARN) {
						String	strTip = LangUtil.translate("检测到存在以下同名的文件, 继续导出将会被覆盖\r\n")
								+ DataUtils.bytesToString(strFile);
						DialogInterface.OnClickListener listener = (
						DialogInterface dialog, int which)->{
							boolean bObjOk = exportMapObj();
							if( bObjOk )
							{
								oFun.showMsgBox(MapObjExportOptNewActivity.this
										,null, LangUtil.fillPlaceholders(
										LangUtil.fillPlaceholders(LangUtil.translate("导出%1成功")
										,typeNames[typeIndex] )));
							}
						};
						oFun.showConfirmDialogWithButton(MapObjExportOptNewActivity.this, LangUtil
							.translate("温馨提示"), strTip, listener, LangUtil.translate("覆盖"));
						return;
					}
					else
					{
						String	strError = v==JNIODef.CK_1DIR1FILE_RET_NAME_CONFLICT ? LangUtil.translate("检测到存在以下同名的文件夹, 无法导出\r\n"):"";
						strError += DataUtils.bytesToString(strFile);
						oFun.showMsgBox(MapObjExportOptNewActivity.this, LangUtil
								.translate("温馨提示"), strError);
						return;
					}
				}
			}

			boolean bOk = exportMapObj();
			if( !bOk )
				return;
		}

		String	strFinish = LangUtil.fillPlaceholders(LangUtil.fillPlaceholders(LangUtil.translate("导出%1成功")
				,typeNames[typeIndex] ));

		// In mail mode the file is written first; the mail is composed only if the user confirms,
		// and the steps below are skipped.
		if( shareMode == 2 )
		{//邮件
			String strMailFile = exportPath;
			DialogInterface.OnClickListener listenerI = (DialogInterface dialog, int which)->{

						oFun.sendMailWithAttachment(MapObjExportOptNewActivity.this,strMailFile, JNIOCommon.GetPathFileName(strMailFile));

					};
			oFun.showConfirmDialog(this, null, strFinish + LangUtil.format("\n%s", LangUtil.translate("确定要以邮件方式发送吗？")),listenerI);
			return;
		}
		// Tells the app about the new file, with backslashes turned into forward slashes.
		JNIOMapSrv.MySendMessageToApp(DataUtils.utf8Bytes(exportPath.replace("\\", "/")));

		if (shareToThreePart) {
			shareFiles = new String[]{ exportPath };
			// Before sharing, exportPath is rewritten to the layer file for objType (7 "_sign", 8
			// "_track", 13 "_shape"), and the sibling .prj, .shx, .dbf and .cpg names are derived
			// from it. For example, "x.shp" with objType 8 becomes "x_track.shp" plus
			// "x_track.prj" and so on. The field keeps the rewritten path afterwards.
			if (format == AppConst.FILE_INT_TYPE_SHP) {
				switch (objType) {
					case 7:
						exportPath = exportPath.replace(".shp", "_sign.shp");
						break;
					case 8:
						exportPath = exportPath.replace(".shp", "_track.shp");
						break;
					case 13:
						exportPath = exportPath.replace(".shp", "_shape.shp");
						break;
					default:
						break;
				}
				String file1 = exportPath.replace(".shp", ".prj");
				String file2 = exportPath.replace(".shp", ".shx");
				String file3 = exportPath.replace(".shp", ".dbf");
				String file4 = exportPath.replace(".shp", ".cpg");
				shareFiles = new String[]{ exportPath, file1, file2, file3, file4 };
				// -1 makes the first shareNextAttachment step move to index 0 and share that file
				// straight away; "no" shares all five files at once.
				attaIndex = -1;
				DialogInterface.OnClickListener sp2 = (dialog, which) -> shareNextAttachment();
				DialogInterface.OnClickListener sp3 = (dialog, which) -> oFun.shareFiles(MapObjExportOptNewActivity.this,
						shareFiles, false);
				oFun.showTwoButtonDialog(this, null,
						LangUtil.translate("若将多文件分享至微信时，只支持照片格式，是否逐个分享？"),
						sp2, LangUtil.translate("是"), sp3, LangUtil.translate("否"));
			} else {
				oFun.shareFiles(this, shareFiles, false);
			}
			return;
		}

		// A status bit from the CSV encoder reports cells cut to the length limit; the success
		// message then carries a note about it.
		if( format == AppConst.FILE_INT_TYPE_CSV
				&& (JNIOCommon.GetCsvHandleStatus()
				&JNIODef.CSV_HANDLE_STATUS_CELL_EXCEED) != 0)
		{
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null,
					strFinish + LangUtil.format("\n%s",
							LangUtil.translate("注意: 检测到字符超出单元格长度限制已进行截断处理.")));
			return;
		}
		//检测文件是否过大给与提示
		if (exportMode == 0 && format == AppConst.FILE_INT_TYPE_KML || format == AppConst.FILE_INT_TYPE_OVKML
				|| format == AppConst.FILE_INT_TYPE_GPX || format == AppConst.FILE_INT_TYPE_OVJSN
				|| format == AppConst.FILE_INT_TYPE_TXT || format == AppConst.FILE_INT_TYPE_CSV)
		{
			long this_fileLen=JNIOCommon.hgetfilelen64(DataUtils.utf8Bytes(exportPath));
			long maxFileLen = JNIODef.NEED_WARN_FILE_LEN;
			if (this_fileLen >= maxFileLen) {
				String	sMaxSize = JNIOCommon.hfmtbytes(maxFileLen);
				String	sThisSize = JNIOCommon.hfmtbytes(this_fileLen);
				String 	strBuffer = strFinish + "\n\n";
				strFinish = strBuffer + LangUtil.fillPlaceholders(LangUtil.translate(
						"警告\n检测到你导出的文件大小超过限制[%1大于或等于%2]，将无法导回到奥维程序！建议你分开导出。")
						,sThisSize,sMaxSize);
			}
		}
		oFun.showMsgBox(MapObjExportOptNewActivity.this, null, strFinish);
	}
	/**
	 * For non-ovobj formats with a plugin chosen, the plugin pipeline replaces doExport. A plugin
	 * with nonzero iMode writes straight to exportPath; a mode-0 plugin gets no destination,
	 * converts into the map object, and onTick then calls doExport.
	 */
	void exportOrPlugin() {
		if (exportTypes[typeIndex] != AppConst.FILE_INT_TYPE_OVOBJ &&
			selectedPlugin != null) {
			String str = null;
			if (selectedPlugin.iMode != 0) {
				str = exportPath;
			}
			openPluginHtml(str);

		}
		else
			doExport();
	}
	/**
	 * Common continuation point for every option screen that returns through onActivityResult.
	 */
	void exportNow() {
		exportOrPlugin();
	}
	/**
	 * Opens the Mercator/projection option screen with the tree's longitude span; the result
	 * returns under reqMerCusOpt and is used by exportShp.
	 */
	void openMerCusOpt(long objItem) {
		Bundle b=new Bundle();
		b.putBoolean("bShowType", true);

		double[] dLngMin = { 0 }, dLngMax = { 0 }, dLatMin = { 0 }, dLatMax = { 0 };
		JNIOCommon.GetObjItemLngSize(objItem, dLngMin, dLngMax, dLatMin, dLatMax);

		b.putSerializable("dLngMin", dLngMin[0]);
		b.putSerializable("dLngMax", dLngMax[0]);
		UiHelper.startActivityForResultWithExtras(this, MerCusOptActivity.class, reqMerCusOpt, b);
	}
	/**
	 * Shares only the file at attaIndex and sets resumeState, so the next file is offered when
	 * this screen resumes. Callers reach it after shareNextAttachment has moved attaIndex to 0 or
	 * higher.
	 */
	void shareFirst() {
		if (shareFiles != null) {
			if (shareFiles.length > attaIndex) {
				oFun.shareFiles(this, new String[]{ shareFiles[attaIndex] }, false);
				resumeState = reqFlag1;
			}
		}
	}
	/**
	 * Adds machine-code restrictions only for an uncompressed export with the box checked.
	 * iObjFlag is the option index (in uniqueOptNames order), and the ids come from macIds. A
	 * negative retPtr[0] means failure: the native error text, or a generic one if it is empty, is
	 * shown, and false is returned.
	 */
	boolean exportMapObj(){
		VcOvobjMacArgv arg = null;
		if (machineCodeCheck.isChecked() && !AppGlobal.bCompressOvobj) {
			arg = new VcOvobjMacArgv();
			arg.iObjFlag = machineOptIndex;
			arg.idMac = oFun.unboxLongArray((Long[])macIds.toArray(new Long[0]));
			arg.nMac = macIds.size();
		}
		int[] retPtr = new int[1];
		byte[] bError = JNIOCommon.ExportMapObjToFile( objItem, exportOption, arg, retPtr);
		if( retPtr[0] < 0 ) {
			String	strError = DataUtils.bytesToString(bError);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, strError.isEmpty() ? LangUtil.translate("未知错误") : strError);
			return false;
		}
		return true;
	}
	boolean exportCad(){
		int[] retPtr = new int[1];
		// Same result handling as exportMapObj, for the CAD encoder, using cadArgv and the DXF
		// engine choice from CadArgActivity.
		byte[] bError = JNIOCommon.ExportMapObjToFileCad( objItem, exportOption, cadArgv, useNewDxf, retPtr);
		if( retPtr[0] < 0 ) {
			String	strError = DataUtils.bytesToString(bError);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, strError.isEmpty() ? LangUtil.translate("未知错误") : strError);
			return false;
		}
		return true;
	}
	boolean exportKml(VcKmlEncodeOpt opt){
		int[] retPtr = new int[1];
		// Same result handling, for KML/KMZ, with the comment, attachment and attachment-folder
		// options in opt.
		byte[] bError = JNIOCommon.ExportMapObjToFileKmlKmz( objItem, exportOption, opt, retPtr);
		if( retPtr[0] < 0 ) {
			String	strError = DataUtils.bytesToString(bError);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, strError.isEmpty() ? LangUtil.translate("未知错误") : strError);
			return false;
		}
		return true;
	}
	boolean exportShp(){
		int[] retPtr = new int[1];
		// Same result handling, for SHP, using the projection arguments returned by
		// MerCusOptActivity.
		byte[] bError = JNIOCommon.ExportMapObjToFileShp( objItem, exportOption, mercatorArgv, shpPrj,retPtr);
		if( retPtr[0] < 0 ) {
			String	strError = DataUtils.bytesToString(bError);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, strError.isEmpty() ? LangUtil.translate("未知错误") : strError);
			return false;
		}
		return true;
	}
	/**
	 * values is the lat/lng coordinate type picked in doExport; the column list, lat/lng format
	 * and plane coordinate settings come from SetExportItemActivity.
	 */
	boolean exportCsv(int values){
		int[] retPtr = new int[1];
		byte[] bError = JNIOCommon.ExportMapObjToFileTxtCsv( objItem, exportOption, planeCoordCfg, csvValueList, llFormat,values,objId,retPtr);
		if( retPtr[0] < 0 ) {
			String	strError = DataUtils.bytesToString(bError);
			oFun.showMsgBox(MapObjExportOptNewActivity.this, null, strError.isEmpty() ? LangUtil.translate("未知错误") : strError);
			return false;
		}
		return true;
	}
	@Override
	public void onTick(Timer2 timer) {
		if (syncInfo.iStatus == 0) {
			if (syncInfo.iTotal <= 0)
				return;
			String strMsg = LangUtil.format(
					"%d/%d", syncInfo.iCur, syncInfo.iTotal);
			progressDialog.setMessage(strMsg);
			progressDialog.refresh();
		} else if (syncInfo.iStatus < 0) {
			oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("操作失败"));
			dismissProgress(true);
			cancelProgress();
		} else {

			dismissProgress(false);
			if (fpPluginHandle == 0) {
				doExport();
				return;
			}
			closeFpPlugin();
			if (selectedPlugin.iMode != 0) {

				oFun.showToast(MapObjExportOptNewActivity.this,
					LangUtil.translate(syncInfo.iStatus < 0 ? "操作失败" : "操作成功"));
				dismissProgress(syncInfo.iStatus >= 0 ? false : true);
			}
		}
	}

	/**
	 * With create true, any previous WebView is destroyed and a new one set up: JavaScript and DOM
	 * storage on, file access allowed, cross-origin access from file URLs off. Finishing the page
	 * load starts the conversion run.
	 */
	public void loadWebPage(boolean create,String url) {

		// 是否添加WebView
		if (create) {
			if (this.webView != null)
				this.webView.destroy();
			this.webView = new WebView(this);
			this.webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			this.webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap
						favicon) {
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					syncInfo = new VcExtSyncInfo();
					startConvTask();
					paramValue=UiHelper.getEditTextText(paramEdit);
					if(fpPluginHandle != 0) {
						sendFlagChange();
						return;
					}
					processObjJson();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			this.webView.setWebChromeClient(this.chromeClient);
		}
		if (url != null)
			this.webView.loadUrl(url);
	}
	/**
	 * UiHelper.handleActivityResult returning zero or more means it already handled the result.
	 * Otherwise each request code stores what its screen returned and continues the export. The
	 * plugin manager code instead reloads the plugin list, and 21102 is the folder picked for
	 * multi-file modes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    int ret = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
		if (ret >= 0)
			return;
	    Bundle b = UiHelper.getResultExtras(resultCode, data);
		if (b == null)
			return;
		if(requestCode==reqExportItem){
			// This local holds the format code and hides the objType field inside this branch.
			int objType = exportTypes[typeIndex];
			if (objType != AppConst.FILE_INT_TYPE_TXT && objType != AppConst.FILE_INT_TYPE_CSV) {
				oFun.showToast(this, LangUtil.fillPlaceholders(
						LangUtil.translate("未知错误[%1]"), objType));
				return;
			}
			csvValueList = b.getIntArray("iValueList");
			llFormat = b.getInt("iLlFmt");
			llType = b.getInt("iLlType");
			planeCoordCfg = (VcPlaneCoordCfg) b.getSerializable("oPlaneCoordSet");
			exportNow();
			return;
		}
        else if(requestCode==reqMerCusOpt){
			mercatorArgv= DataUtils.getSerializable(b,
					"oMerArgv", VcMercatorArgv.class);
			shpPrj = 
					DataUtils.getSerializable(b, "oShpPrj", VcShpPrj.class);
			// Both projection objects are required by exportShp; if either is missing the export
			// is abandoned.
			if (mercatorArgv == null || shpPrj == null) {
				oFun.showToast(
						MapObjExportOptNewActivity.this,
						LangUtil.translate("未知错误"));
				return;
			}
			exportNow();
			return;
		}
        else if (requestCode == reqCadArgv) {
	    	// 保存参数，选择文件路径
	    	VcCadArgv argv =  (VcCadArgv) b.getSerializable("cadArgv");
			if (argv == null) {
				oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("未知错误"));
				return;
			}
			useNewDxf = b.getBoolean("bUseNewDxf");
	    	cadArgv = argv;
	    	exportNow();
	    	return;
        }
		else if(requestCode==reqPluginMgr){
			// Plugins may have been added or removed; updateVisibility rebuilds the list through
			// refreshPluginList and re-selects the entry named in pluginSelName.
			convPlugins = JNIOCommon.GetDbObjConvPlugin();
			pluginSelName=b.getString("strSelPluginName","");
			updateVisibility();
			return;
		}
		else if(requestCode==21102){
			String	strPath = b.getString("strPath");
			if( strPath != null )
			{
				exportPath = strPath;
				checkAndExport();
			}
		}
	}

	/**
	 * Keeps the attachment and compression options consistent. Attachments turn compression off
	 * and disable it, and the attachment-folder option needs attachments, no compression and no
	 * sharing. Turning compression on clears and disables both attachment boxes and hides the
	 * machine-code rows.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == this.encryptCheck){
			updateVisibility();
			return;
		}
		if(buttonView == this.attaCheck){
			if (!isChecked)
				attaDirCheck.setChecked(false);
			attaDirCheck.setEnabled((isChecked && !AppGlobal.bCompressOvobj && !shareToThreePart));
			if (isChecked) {
				compressCheck.setEnabled(false);
				compressCheck.setChecked(false);
			} else
				compressCheck.setEnabled(true);
			return;
		}
		if(buttonView == this.attaDirCheck) {
			if (isChecked) {
				if (compressCheck.isChecked())
					compressCheck.setChecked(false);
				compressCheck.setEnabled(false);
			} else {
				// Compression becomes available again only when no attachment box is checked, and
				// clearing the folder option also clears per-tag folders.
				if(!this.attaCheck.isChecked())
					compressCheck.setEnabled(true);
				this.perTagDirCheck.setChecked(false);
			}
			AppGlobal.saveCompressOvobj(this.compressCheck.isChecked());
			UiHelper.setVisibilityIfChanged(this.attaDirRow, isChecked ? View.VISIBLE:View.GONE);
			return;
		}
		if(buttonView == this.compressCheck){
			if (isChecked) {
				if (this.attaDirCheck.isChecked()) {
					this.attaDirCheck.setChecked(false);
					this.attaCheck.setChecked(false);
				}
				this.attaDirCheck.setEnabled(false);
				this.attaCheck.setEnabled(false);
			} else {
				this.attaDirCheck.setEnabled((this.attaCheck.isChecked() && !this.shareToThreePart));
				this.attaCheck.setEnabled(true);
			}
			AppGlobal.setCompressOvobj(this.compressCheck.isChecked());
			UiHelper.setVisibilityIfChanged(this.machineOptRow, isChecked ? View.GONE:View.VISIBLE);
			UiHelper.setVisibilityIfChanged(machineOptRow2, (isChecked || !machineCodeCheck.isChecked()) ? View.GONE : View.VISIBLE);
			return;
		}
		if(buttonView == this.machineCodeCheck){
			UiHelper.setVisibilityIfChanged(this.machineCodeRow, isChecked ? View.VISIBLE:View.GONE);
			UiHelper.setVisibilityIfChanged(machineOptRow2, isChecked ? View.VISIBLE : View.GONE);
			return;
		}
	}

	/**
	 * Routes clicks. Save first refuses non-ovobj formats when the tree holds a protected object,
	 * adding the name if that object has type 13. Choice dialogs update their index field and
	 * button text, and the manager button opens the plugin list screen with the current plugin's
	 * name.
	 */
	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
			return;
		}
		if (v == this.closeBtn) {
			UiHelper.finishWithOkExtras(this, null);
			return;
		}
		if (v == this.sendMailBtn) {
			startExport(2);
			return;
		}

		if (v == this.saveBtn) {
			if(exportTypes[typeIndex] != AppConst.FILE_INT_TYPE_OVOBJ) {
				VcObjItem pObjItem = JNIOMapSrv.FindObjItemTreeLlProtectedObj(objItem);
				if (pObjItem != null) {
					String probeName = LangUtil.translate("此对象受数据供应方要求，不支持导出该类型的文件");
					if( pObjItem.iType == 13 )
					{
						String	strName = JNIOMapSrv.GetObjItemName(pObjItem);
						if( null != strName && !strName.isEmpty() )
							probeName = LangUtil.format("%s[%s]", probeName, strName);
					}
					oFun.showMsgBox(MapObjExportOptNewActivity.this, null, probeName);
					return;
				}
			}
			startExport(1);
			return;
		}
		if (v == this.fileTypeBtn) {
			oFun.showSingleChoiceDialog(MapObjExportOptNewActivity.this,
				typeNames,
				LangUtil.translate("文件类型"),
				typeIndex,
				(dialog, which) -> {
					// Changing the format resets the export option to 0. KML types get three
					// options, whose index is used as exportMode directly; ovobj and SHP get two,
					// where index 1 maps to mode 2 in startExport.
					typeIndex = which;
					int type = exportTypes[which];

					// 设置默认的导出选项
					if (type == AppConst.FILE_INT_TYPE_OVKML || type == AppConst.FILE_INT_TYPE_KML
							|| type == AppConst.FILE_INT_TYPE_OVOBJ || type == AppConst.FILE_INT_TYPE_SHP
							|| type == AppConst.FILE_INT_TYPE_KMZ || type == AppConst.FILE_INT_TYPE_OVKMZ) {
						this.exportOptIndex = 0;
						if (type == AppConst.FILE_INT_TYPE_KML || type == AppConst.FILE_INT_TYPE_OVKML
								|| type == AppConst.FILE_INT_TYPE_KMZ || type == AppConst.FILE_INT_TYPE_OVKMZ) {

							String fmtTemplate = LangUtil.format("%s(%s)", LangUtil.translate("默认"), LangUtil.translate("导出成一个文件"));
							this.exportOptNames = new String[] {
									fmtTemplate,
									LangUtil.translate("将每个对象导出成单独的文件"),
									LangUtil.translate("按一级文件夹导出成单独的文件")
							};
						} else {
							String fmtTemplate = LangUtil.format("%s(%s)", LangUtil.translate("默认"), LangUtil.translate("导出成一个文件"));
							this.exportOptNames = new String[] {
									fmtTemplate,
									LangUtil.translate("按一级文件夹导出成单独的文件")
							};
						}
						UiHelper.setTextIfChanged(this.exportOptBtn, this.exportOptNames[this.exportOptIndex]);
					}

					updateVisibility();

					UiHelper.setTextIfChanged(fileTypeBtn, typeNames[typeIndex]);
					dialog.dismiss();
				});
			return;
		}
		if (v == this.coordTypeBtn) {
			oFun.showSingleChoiceDialogEx(MapObjExportOptNewActivity.this,
				coordTypeNames,
				LangUtil.translate("坐标类型"),
				Gravity.CENTER,
				coordTypeIndex,
				(dialog, which) -> {
					coordTypeIndex = which;
					updateVisibility();
					UiHelper.setTextIfChanged(coordTypeBtn,
						coordTypeNames[coordTypeIndex]);
					dialog.dismiss();
				},
				null);
			return;
		}
		if(v == compatBtn){
			boolean isDxf = (exportTypes[typeIndex] == AppConst.FILE_INT_TYPE_DXF);
			oFun.showSingleChoiceDialogEx(MapObjExportOptNewActivity.this,
				isDxf ? dxfCompatNames : dwgVerNames,
				LangUtil.translate("兼容版本"),
				Gravity.CENTER,
				isDxf ? dxfCompatIndex : dwgVerIndex,
					(dialog, which) -> {
						if(isDxf)
							dxfCompatIndex = which;
						else
							dwgVerIndex = which;
						UiHelper.setTextIfChanged(compatBtn,
							isDxf ? dxfCompatNames[dxfCompatIndex] : dwgVerNames[dwgVerIndex]);
						dialog.dismiss();
					},
				null);
			return;
		}
		if( v == this.exportOptBtn ) {
			oFun.showSingleChoiceDialogEx(MapObjExportOptNewActivity.this,
					exportOptNames,
					LangUtil.translate("导出选项"),
					Gravity.CENTER,
					exportOptIndex,
					(dialog, which) -> {
						exportOptIndex = which;
						UiHelper.setTextIfChanged(exportOptBtn,
								exportOptNames[which]);
						dialog.dismiss();
					},
					null);
			return;
		}

		if(v == this.macSetBtn){
			UiHelper.startActivityForDefaultResult(
					this,
					MapObjExportMacSetActivity.class, null);
			return;
		}
		if( v == this.machineOptBtn )
		{
			int iIndex = machineOptIndex;
			oFun.showSingleChoiceDialogEx(MapObjExportOptNewActivity.this,
					uniqueOptNames,
					LangUtil.translate("指定机器码导出选项"),
					Gravity.CENTER,
					iIndex,
					(dialog, which) -> {
						machineOptIndex = which;
						UiHelper.setTextIfChanged(machineOptBtn, uniqueOptNames[which]);
						dialog.dismiss();
					},
					null);
			return;
		}
		if(v == this.pluginBtn){
			oFun.showSingleChoiceDialog(MapObjExportOptNewActivity.this,
				pluginNames,
				LangUtil.translate("对象转换插件"),
				pluginIndex, (dialog, which) -> {
					pluginIndex = which;
					// The index matches convPluginChoices, so entry 0 sets selectedPlugin to null
					// and restores the default export path.
					selectedPlugin = convPluginChoices[which];
					UiHelper.setTextIfChanged(pluginBtn, pluginNames[which]);
					if (selectedPlugin != null) {
						UiHelper.setVisibilityIfChanged(paramRow,
								selectedPlugin.iParam
										== 1 ? View.VISIBLE
										: View.GONE);
						if (selectedPlugin.iParam == 0) {
							UiHelper.setTextIfChanged(paramEdit, "");
						}
					} else {
						UiHelper.setVisibilityIfChanged(paramRow, View.GONE);
						UiHelper.setTextIfChanged(paramEdit, "");
					}
					int format = exportTypes[typeIndex];
					if ((format == AppConst.FILE_INT_TYPE_OVKML || format == AppConst.FILE_INT_TYPE_KML
							|| format == AppConst.FILE_INT_TYPE_KMZ || format == AppConst.FILE_INT_TYPE_OVKMZ
							|| format == AppConst.FILE_INT_TYPE_OVOBJ || format == AppConst.FILE_INT_TYPE_SHP)
							&& !shareToThreePart) {
						// A chosen plugin hides the export-mode row, because startExport keeps
						// exportMode at 0 when a plugin is selected.
						UiHelper.setVisibilityIfChanged(convOptRow, (selectedPlugin != null
								&& pluginIndex != 0) ? View.GONE : View.VISIBLE);
					}
					dialog.dismiss();
				});
			return;
		}
		if (v == pluginMgrBtn || v == pluginMgrRow) {
			Bundle b = new Bundle();
			b.putBoolean("bNeedReset", true);
			b.putString("strSelPluginName", pluginNames[pluginIndex]);
			UiHelper.startActivityForResultWithExtras(MapObjExportOptNewActivity.this,
					ObjConvPluginMgrActivity.class, reqPluginMgr, b);
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// readIntentExtras must run before anything reads objItem. initTexts checks compressCheck
		// from the global flag before the checkbox listeners are attached, so that initial state
		// does not trigger onCheckedChanged.
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutIds.map_obj_export_opt_new);
		readIntentExtras();
		// 完整的导出类型列表
		exportTypes = new int[] {
			AppConst.FILE_INT_TYPE_OVOBJ, AppConst.FILE_INT_TYPE_OVJSN, AppConst.FILE_INT_TYPE_GEOJSON,
			AppConst.FILE_INT_TYPE_KML, AppConst.FILE_INT_TYPE_KMZ, AppConst.FILE_INT_TYPE_DJI_KMZ,
			AppConst.FILE_INT_TYPE_GPX, AppConst.FILE_INT_TYPE_PLT, AppConst.FILE_INT_TYPE_DXF,
			AppConst.FILE_INT_TYPE_DWG, AppConst.FILE_INT_TYPE_TXT, AppConst.FILE_INT_TYPE_CSV,
			AppConst.FILE_INT_TYPE_SHP
		};
		// Rebuilt to match the replaced exportTypes, so the file-type dialog and typeIndex stay
		// aligned.
		typeNames = new String[exportTypes.length];
		this.exportOptTitle = (TextView) findViewById(ViewIds.tv_title);
		this.closeBtn = (Button) findViewById(ViewIds.btn_close);
		this.backBtn = (Button) findViewById(ViewIds.btn_back);
		this.exportPathHint = (TextView) findViewById(ViewIds.tv_exportPathHint);
		this.fileTypeLabel = (TextView) findViewById(ViewIds.tv_fileTypeLabel);
		this.fileTypeBtn = (Button) findViewById(ViewIds.btn_fileType);
		this.kmlOptRow = (RelativeLayout) findViewById(ViewIds.layout_kmlOpt);
		this.commentCheck = (CheckBox) findViewById(ViewIds.check_comment);
		this.ovobjOptRow = (RelativeLayout) findViewById(ViewIds.layout_ovobjOpt);
		this.encryptCheck = (CheckBox) findViewById(ViewIds.check_encrypt);
		this.pwdRow = (LinearLayout) findViewById(ViewIds.layout_pwd);
		this.pwdLabel = (TextView) findViewById(ViewIds.tv_pwdLabel);
		this.pwdEdit = (EditText) findViewById(ViewIds.edit_pwd);
		this.pwdConfirmRow = (LinearLayout) findViewById(ViewIds.layout_pwdConfirm);
		this.pwdConfirmLabel = (TextView) findViewById(ViewIds.tv_pwdConfirmLabel);
		this.pwdConfirmEdit = (EditText) findViewById(ViewIds.edit_pwdConfirm);
		this.attaRow = (RelativeLayout) findViewById(ViewIds.layout_atta);
		this.attaCheck = (CheckBox) findViewById(ViewIds.check_atta);
		this.attaSizeRow = (RelativeLayout) findViewById(ViewIds.layout_attaSize);
		this.attaDirCheck = (CheckBox) findViewById(ViewIds.check_attaDir);
		this.attaDirRow = (RelativeLayout) findViewById(ViewIds.layout_attaDir);
		this.perTagDirCheck = (CheckBox) findViewById(ViewIds.check_perTagDir);
		this.modelAttaRow = (RelativeLayout) findViewById(ViewIds.layout_modelAtta);
		this.compressCheck = (CheckBox) findViewById(ViewIds.check_compress);
		this.convOptRow = (LinearLayout) findViewById(ViewIds.layout_convOpt);
		this.exportOptLabel = (TextView) findViewById(ViewIds.tv_exportOptLabel);
		this.exportOptBtn = (Button) findViewById(ViewIds.btn_exportOpt);
		this.machineOptRow = (LinearLayout) findViewById(ViewIds.layout_machineOpt);
		this.machineCodeRow = (LinearLayout) findViewById(ViewIds.layout_machineCode);
		this.machineCodeCheck = (CheckBox) findViewById(ViewIds.check_machineCode);
		this.macSetBtn = (Button) findViewById(ViewIds.btn_macSet);
		this.machineOptRow2 = (LinearLayout) findViewById(ViewIds.layout_machineOpt2);
		this.machineOptLabel = (TextView) findViewById(ViewIds.tv_machineOptLabel);
		this.machineOptBtn = (Button) findViewById(ViewIds.btn_machineOpt);
		this.sendMailBtn = (Button) findViewById(ViewIds.btn_sendMail);
		this.saveBtn = (Button) findViewById(ViewIds.btn_save);
		this.coordRow = (LinearLayout) findViewById(ViewIds.layout_coord);
		this.coordTypeLabel = (TextView) findViewById(ViewIds.tv_coordTypeLabel);
		this.coordTypeBtn = (Button) findViewById(ViewIds.btn_coordType);
		this.dwgVerRow = (LinearLayout) findViewById(ViewIds.layout_dwgVer);
		this.compatLabel = (TextView) findViewById(ViewIds.tv_compatLabel);
		this.compatBtn = (Button) findViewById(ViewIds.btn_compat);
		this.pluginRow = (LinearLayout) findViewById(ViewIds.layout_plugin);
		this.pluginLabel = (TextView) findViewById(ViewIds.tv_pluginLabel);
		this.pluginBtn = (Button) findViewById(ViewIds.btn_plugin);
		this.pluginMgrRow = (LinearLayout) findViewById(ViewIds.layout_pluginMgr);
		this.pluginMgrBtn = (Button) findViewById(ViewIds.btn_pluginMgr);
		this.paramRow = (RelativeLayout) findViewById(ViewIds.layout_param);
		this.paramLabel = (TextView) findViewById(ViewIds.tv_paramLabel);
		this.paramEdit = (EditText) findViewById(ViewIds.edit_param);
		initTexts();
		this.backBtn.setOnClickListener(this);
		this.closeBtn.setOnClickListener(this);
		this.pluginBtn.setOnClickListener(this);
		this.pluginMgrBtn.setOnClickListener(this);
		this.pluginMgrRow.setOnClickListener(this);
		this.coordTypeBtn.setOnClickListener(this);
		this.compatBtn.setOnClickListener(this);
		this.exportOptBtn.setOnClickListener(this);
		this.macSetBtn.setOnClickListener(this);
		this.machineOptBtn.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(closeBtn, View.VISIBLE);
		this.sendMailBtn.setOnClickListener(this);
		this.saveBtn.setOnClickListener(this);
		this.fileTypeBtn.setOnClickListener(this);
		for (int i = 0; i < exportTypes.length; i++) {
			int type = exportTypes[i];
			String typeName = "";
			if (type == AppConst.FILE_INT_TYPE_OVOBJ){
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "ovobj",LangUtil.translate("奥维专用格式[默认]"));
			}
			else if( type == AppConst.FILE_INT_TYPE_OVJSN)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "ovjsn",LangUtil.translate("奥维json格式"));
			else if( type == AppConst.FILE_INT_TYPE_GEOJSON)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式"),"geojson");
			else if( type == AppConst.FILE_INT_TYPE_OVKML)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式"),"ovkml");
			else if( type == AppConst.FILE_INT_TYPE_OVKMZ)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式"),"ovkmz");
			else if( type == AppConst.FILE_INT_TYPE_KML)
				typeName = LangUtil.translate("KML Google地标");
			else if( type == AppConst.FILE_INT_TYPE_KMZ)
				typeName = LangUtil.translate("KMZ Google地标");
			else if (type == AppConst.FILE_INT_TYPE_DJI_KMZ)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "kmz",LangUtil.translate("大疆无人机航点飞行专用"));
			else if (type == AppConst.FILE_INT_TYPE_GPX)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "gpx",LangUtil.translate("GPS交换格式"));
			else if (type == AppConst.FILE_INT_TYPE_PLT)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "plt","Track File");
			else if (type == AppConst.FILE_INT_TYPE_DXF)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "dxf",LangUtil.translate("CAD文本格式"));
			else if (type == AppConst.FILE_INT_TYPE_DWG)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "dwg",LangUtil.translate("CAD二进制格式"));
			else if( type == AppConst.FILE_INT_TYPE_TXT)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "txt",LangUtil.translate("文本格式"));
			else if( type == AppConst.FILE_INT_TYPE_CSV)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "csv",LangUtil.translate("表格格式"));
			else if( type == AppConst.FILE_INT_TYPE_SHP)
				typeName = LangUtil.fillPlaceholders(LangUtil.translate("%1格式(%2)"), "shp","ESRI Shapefile");
			typeNames[i] = typeName;
		}
		UiHelper.setTextIfChanged(fileTypeBtn, typeNames[typeIndex]);
		//处理保存是否加密
		this.encryptCheck.setOnCheckedChangeListener(this);
		this.attaDirCheck.setEnabled(!AppGlobal.bCompressOvobj && !this.shareToThreePart);
		this.attaCheck.setOnCheckedChangeListener(this);
		this.attaDirCheck.setOnCheckedChangeListener(this);
		this.compressCheck.setOnCheckedChangeListener(this);
		this.machineCodeCheck.setOnCheckedChangeListener(this);
		UiHelper.setVisibilityIfChanged(sendMailBtn, View.GONE);
		convPlugins = JNIOCommon.GetDbObjConvPlugin();
		// Removes objects whose coordinates cannot be represented and returns how many were
		// removed; a positive count is reported to the user below.
		int iter = JNIOMapSrv.DelObjItemTreeLlCannotShowObj(this.objItem);
		updateAttaSize();
		updateVisibility();
		if (UiHelper.isVisible(attaRow))
			attaCheck.setChecked(true);
		if(iter>0){
			oFun.showMsgDialogWithButton(MapObjExportOptNewActivity.this,null,
					LangUtil.fillPlaceholders(LangUtil.translate("导出对象中的%1个对象因含有不可表示的坐标值已被自动剔除"), iter),null,LangUtil.translate("确定"));
		}
		macIds = new ArrayList<Long>();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.objItem != 0) {
			JNIOmShare.CkFreeGroupItemTree(this.objItem, true);
			this.objItem = 0;
		}
		if (this.timer != null)
			this.timer.stop();
		closeFpPlugin();
		if (this.webView != null) {
			this.webView.destroy();
			this.webView = null;
		}
		macIds=null;
	}

	@Override
	protected void onResume(){
	    super.onResume();
	    shareNextAttachmentResume();
	}
	/**
	 * Runs the next sharing step once after returning from a share; moving the flag to reqFlag2
	 * stops later resumes from repeating it.
	 */
	void shareNextAttachmentResume() {
		if (resumeState != reqFlag1)
			return;
		resumeState = reqFlag2;
		shareNextAttachment();
	}
	void cancelProgress() {
		this.timer.stop();
		closeFpPlugin();
	}
	/**
	 * Steps through shareFiles. Index 0 is shared at once, and each later index asks whether to
	 * share or skip, where skipping moves on to the next. Passing the last index stores
	 * finishedIndex and shows a finished toast; with five files, the sixth step ends the run.
	 */
	void shareNextAttachment() {
		if (this.attaIndex <= finishedIndex)
			return;
		if (shareFiles == null || shareFiles.length == 0)
			return;
		this.attaIndex++;
		if (this.attaIndex >= shareFiles.length) {
			this.attaIndex = finishedIndex;
			oFun.showToast(this, LangUtil.format("%s", LangUtil.translate("发送完成")));
			return;
		}
		if (this.attaIndex == 0) {
			shareFirst();
			return;
		}
		String strBuffer = LangUtil.fillPlaceholders(LangUtil.translate("要继续分享第%1个附件吗？"), this.attaIndex + 1);
		DialogInterface.OnClickListener listenerI = (DialogInterface dialog, int which) -> {
			shareFirst();
		};
		DialogInterface.OnClickListener listenerC = (DialogInterface dialog, int which) -> {
			shareNextAttachment();
		};
		oFun.showThreeButtonDialog(this, null, strBuffer, listenerI, LangUtil.translate("分享"), listenerC, LangUtil.translate("跳过"), null, null);
	}
	/**
	 * Without extras, objItem stays 0, and the export methods then return early.
	 */
	void readIntentExtras(){
		Bundle b = getIntent().getExtras();
		if (b == null)
			return;
		this.objItem = b.getLong("lpObjItem");
		this.objType = b.getInt("iObjType");
		shareToThreePart = b.getBoolean("bShareToThreePart", false);
		objId = b.getInt("idObj");
	}
	void updateAttaSize(){
		this.attaSize = JNIOCommon.GetAttaSizeFromObjItem(this.objItem);
		String strBuffer=LangUtil.format("%s[%s]",LangUtil.translate("导出标签附件"),JNIOCommon.hfmtbytes(this.attaSize));
		UiHelper.setTextIfChanged(this.attaCheck, strBuffer);
	}
	/**
	 * Recomputes every option row from the current format and checkbox states; it is called after
	 * format, coordinate or encryption changes and after the plugin manager returns. The
	 * attachment row needs attachments present and a format that carries them. The export-mode row
	 * is hidden when sharing or when a plugin is chosen.
	 */
	void updateVisibility(){
		int iType = exportTypes[this.typeIndex];
		// 设置参数行的显示
		UiHelper.setVisibilityIfChanged(this.kmlOptRow, iType == AppConst.FILE_INT_TYPE_KML || iType == AppConst.FILE_INT_TYPE_KMZ
				|| iType == AppConst.FILE_INT_TYPE_OVKML || iType == AppConst.FILE_INT_TYPE_OVKMZ ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(this.ovobjOptRow, iType == AppConst.FILE_INT_TYPE_OVOBJ ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(this.modelAttaRow, iType == AppConst.FILE_INT_TYPE_OVOBJ ? View.VISIBLE:View.GONE);
		UiHelper.setVisibilityIfChanged(this.machineOptRow, iType == AppConst.FILE_INT_TYPE_OVOBJ && !AppGlobal.bCompressOvobj ? View.VISIBLE:View.GONE);
		UiHelper.setVisibilityIfChanged(this.machineOptRow2, (iType == AppConst.FILE_INT_TYPE_OVOBJ && this.machineCodeCheck.isChecked() && !AppGlobal.bCompressOvobj)
				 ? View.VISIBLE:View.GONE);
		UiHelper.setVisibilityIfChanged(this.machineCodeRow, (iType == AppConst.FILE_INT_TYPE_OVOBJ && this.machineCodeCheck.isChecked() && !AppGlobal.bCompressOvobj)
				 ? View.VISIBLE:View.GONE);
		//自行区分类型,
		UiHelper.setVisibilityIfChanged(this.attaRow, this.attaSize > 0
				&& (iType == AppConst.FILE_INT_TYPE_OVOBJ || iType == AppConst.FILE_INT_TYPE_OVJSN
				|| iType == AppConst.FILE_INT_TYPE_KML || iType == AppConst.FILE_INT_TYPE_KMZ
				|| iType == AppConst.FILE_INT_TYPE_OVKML || iType == AppConst.FILE_INT_TYPE_OVKMZ)
				? View.VISIBLE : View.GONE);
		if (this.shareToThreePart && (iType == AppConst.FILE_INT_TYPE_OVKML || iType == AppConst.FILE_INT_TYPE_KML)) {
			UiHelper.setVisibilityIfChanged(this.attaRow, View.GONE);
		}
		UiHelper.setVisibilityIfChanged(this.attaSizeRow, this.attaSize > 0 && iType == AppConst.FILE_INT_TYPE_OVOBJ
				? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(this.attaDirRow, this.attaSize > 0 && iType == AppConst.FILE_INT_TYPE_OVOBJ
				&& this.attaDirCheck.isChecked()? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(this.dwgVerRow,
				(iType == AppConst.FILE_INT_TYPE_DXF || iType == AppConst.FILE_INT_TYPE_DWG)
				? View.VISIBLE : View.GONE);
		if(iType == AppConst.FILE_INT_TYPE_DXF || iType == AppConst.FILE_INT_TYPE_DWG){
			boolean isDxf = (iType == AppConst.FILE_INT_TYPE_DXF);
			String tmp = isDxf ? dxfCompatNames[dxfCompatIndex] : dwgVerNames[dwgVerIndex];
			UiHelper.setTextIfChanged(compatBtn, tmp);
		}
		boolean bEncrypt=false;
		if( iType == AppConst.FILE_INT_TYPE_OVOBJ )
			bEncrypt = encryptCheck.isChecked();
		UiHelper.setVisibilityIfChanged(pwdRow, bEncrypt ? View.VISIBLE:View.GONE);
		UiHelper.setVisibilityIfChanged(pwdConfirmRow, bEncrypt ? View.VISIBLE:View.GONE);
		UiHelper.setVisibilityIfChanged(pluginRow,
			JNIODef.IS_SHOW_PLUGIN_FILE_INT_TYPE(iType) ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(this.coordRow,
				JNIODef.IS_SHOW_COORD_TYPE_FILE_INT_TYPE(iType)
				? View.VISIBLE : View.GONE);
		UiHelper.setTextIfChanged(this.coordTypeBtn,
				this.coordTypeNames[this.coordTypeIndex]);
		UiHelper.setTextIfChanged(this.machineOptBtn,
				this.uniqueOptNames[this.machineOptIndex]);
		// Rebuilds the plugin list for the current format before convOptRow is set, since that
		// decision reads pluginIndex.
		refreshPluginList(iType);
		boolean bHasExportOpt = (iType == AppConst.FILE_INT_TYPE_KML || iType == AppConst.FILE_INT_TYPE_OVKML
				|| iType == AppConst.FILE_INT_TYPE_KMZ || iType == AppConst.FILE_INT_TYPE_OVKMZ
				|| iType == AppConst.FILE_INT_TYPE_OVOBJ || iType == AppConst.FILE_INT_TYPE_SHP);
		UiHelper.setVisibilityIfChanged(this.convOptRow, !bHasExportOpt || this.shareToThreePart
				|| (this.selectedPlugin != null && this.pluginIndex != 0) ? View.GONE : View.VISIBLE);
	}
	void initTexts(){
		UiHelper.setTextIfChanged(this.exportOptTitle, LangUtil.translate("导出选项"));
		UiHelper.setTextIfChanged(this.closeBtn, LangUtil.translate("关闭"));
		UiHelper.setTextIfChanged(this.exportPathHint, LangUtil.translate("导出路径请到\"更多-->设置-->高级功能-->数据存储卡\"查看"));
		this.exportPathHint.setVisibility(shareToThreePart ? View.GONE : View.VISIBLE);
		UiHelper.setTextIfChanged(this.fileTypeLabel, LangUtil.translate("文件类型"));
		UiHelper.setTextIfChanged(this.commentCheck, LangUtil.translate("导出备注"));
		UiHelper.setTextIfChanged(this.encryptCheck, LangUtil.translate("加密"));
		UiHelper.setTextIfChanged(this.attaDirCheck, LangUtil.translate("将附件导出至独立文件夹"));
		UiHelper.setTextIfChanged(this.perTagDirCheck, LangUtil.translate("每个标签独立文件夹"));
		UiHelper.setTextIfChanged(this.attaCheck, LangUtil.translate("导出标签附件"));
		UiHelper.setTextIfChanged(this.pwdLabel, LangUtil.translate("密码"));
		UiHelper.setTextIfChanged(this.pwdConfirmLabel, LangUtil.translate("确认密码"));
		UiHelper.setTextIfChanged(this.sendMailBtn, LangUtil.translate("发送邮件"));
		UiHelper.setTextIfChanged(this.saveBtn, LangUtil.translate(shareToThreePart ? "分享" : "保存到文件"));
		UiHelper.setTextIfChanged(this.pluginLabel, LangUtil.translate("对象转换插件"));
		UiHelper.setTextIfChanged(this.pluginMgrBtn, LangUtil.translate("对象转换插件管理"));
		UiHelper.setTextIfChanged(this.paramLabel, LangUtil.translate("参数"));
		UiHelper.setTextIfChanged(this.coordTypeLabel, LangUtil.translate("坐标类型"));
		UiHelper.setTextIfChanged(this.compatLabel, LangUtil.translate("兼容版本"));
		UiHelper.setTextIfChanged(this.compressCheck, LangUtil.translate("压缩格式"));
		UiHelper.setTextIfChanged(this.machineCodeCheck, LangUtil.translate("指定机器码"));
		UiHelper.setTextIfChanged(this.machineOptLabel, LangUtil.translate("指定机器码导出选项"));
		UiHelper.setTextIfChanged(this.exportOptLabel, LangUtil.translate("导出选项"));
		this.compressCheck.setChecked(AppGlobal.bCompressOvobj);
		UiHelper.setHint(this.pwdConfirmEdit, LangUtil.translate("请输入"));
		UiHelper.setHint(this.pwdEdit, LangUtil.translate("请输入"));
	}
	/**
	 * newFileTypeBit is the set of type bits the format accepts, and updTypeBit the set present in
	 * the tree. Bit 0 is ignored for CAD and the 0x60 bits otherwise, and bit 7 is always ignored.
	 * If the supported mask is nonzero and present bits fall outside it, a confirm dialog lists
	 * the supported and ignored kinds and false is returned. For example, supported 0x05 and
	 * present 0x07 leave 0x02 to be ignored.
	 */
	boolean checkExportCompat(int newFileTypeBit, int updTypeBit
			, String mifFileName, boolean isCadType) {
		int errTypeBit;
		if (isCadType)
			updTypeBit &=~(1 << 0);
		else
			updTypeBit &=~0x60;//剔除标签名称显示位
		updTypeBit &=~(1 << 7);
		errTypeBit = ~newFileTypeBit & updTypeBit;
		if ((newFileTypeBit |
					updTypeBit) != newFileTypeBit
					&& newFileTypeBit != 0 ) {
			String strNew = typeBitsToText(newFileTypeBit);
			String strAll = typeBitsToText(errTypeBit);

			String strBuffer = LangUtil.fillPlaceholders(LangUtil.translate(
					"%1文件只支持导出[%2]对象, 此次导出[%3]对象将被忽略")
				, mifFileName, strNew, strAll);
			strBuffer += LangUtil.format("\n%s", LangUtil.translate("确定要继续吗？"));
			oFun.showConfirmDialog(this, null, strBuffer, (dialog, which) -> {
					exportAfterCheck();
			});
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Acts only while the dialog is shown. With bSetExit, syncInfo.iExit is set, so pending
	 * JavaScript results are dropped and setStatus reports -2; syncInfo must then be non-null.
	 */
	void dismissProgress(boolean bSetExit) {
		if (progressDialog != null) {
			oFun.setBusyFlag(AppSettings.busyOwner, false);
			this.timer.stop();
			progressDialog.dismiss();
			progressDialog = null;
			if (bSetExit)
				syncInfo.iExit = 1;
		}
	}
	/**
	 * Entry from the save and mail buttons. It gates on checkCanOperate and VIP for formats other
	 * than ovobj, ovjsn, KML, OVKML and OVKMZ, checks that both password fields match, and takes
	 * the plugin's file extension. exportMode is set from the options, multi-file modes go to a
	 * folder picker, and otherwise a save-file dialog is shown whose result leads to
	 * checkAndExport.
	 */
	void startExport(int iShareMode) {
		if (oFun.checkCanOperate(MapObjExportOptNewActivity.this,
				null, null, false)) {
			shareMode = iShareMode;
			exportMode = 0;// 默认导出
			int iFormat = exportTypes[typeIndex];
			String fmtTxt = JNIOCommon.GetFileIntTypeTxt(iFormat);
			// 无vip不能导出其他格式
			if (false == (iFormat == AppConst.FILE_INT_TYPE_OVOBJ || iFormat == AppConst.FILE_INT_TYPE_OVJSN
					|| iFormat == AppConst.FILE_INT_TYPE_KML || iFormat == AppConst.FILE_INT_TYPE_OVKML
					|| iFormat == AppConst.FILE_INT_TYPE_OVKMZ)) {
				String insertText = LangUtil.fillPlaceholders(LangUtil.translate("导出%1文件"), fmtTxt);
				if (!oFun.checkVipTip(MapObjExportOptNewActivity.this,
						LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持%1"), insertText), 1)) {
					return;
				}
			}

			if( iFormat == AppConst.FILE_INT_TYPE_OVOBJ && this.encryptCheck.isChecked() )
			{
				AppUtil.hideSoftInput(MapObjExportOptNewActivity.this, this.pwdEdit);
				String	strPwd = UiHelper.getEditTextText(pwdEdit);
				String	strPwd2 = UiHelper.getEditTextText(pwdConfirmEdit);
				if( strPwd.isEmpty() || strPwd2.isEmpty() )
				{
					oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("密码不能为空"));
					return;
				}
				if( false == strPwd.equals(strPwd2) )
				{
					oFun.showToast(MapObjExportOptNewActivity.this, LangUtil.translate("两次密码输入不一致"));
					return;
				}
			}
			String ext;
			String extT;
			ext = extT = fmtTxt;
			if (convPluginChoices != null
					&& convPluginChoices.length > 0) {
				// A selection at index 0 sets selectedPlugin to null, so the default encoder and
				// its extension are used.
				selectedPlugin = convPluginChoices[pluginIndex];
				if (selectedPlugin != null) {
					extT = JNIOCommon.GetObjConvPluginExt(
							selectedPlugin, iFormat);
					if (selectedPlugin == null
					|| extT == null || extT.isEmpty())
						extT = ext;
				}
			}
			if( !shareToThreePart
					&& (iFormat == AppConst.FILE_INT_TYPE_OVKML || iFormat == AppConst.FILE_INT_TYPE_KML
				|| iFormat == AppConst.FILE_INT_TYPE_KMZ || iFormat == AppConst.FILE_INT_TYPE_OVKMZ
				|| iFormat == AppConst.FILE_INT_TYPE_OVOBJ || iFormat == AppConst.FILE_INT_TYPE_SHP)
					&& selectedPlugin == null )
			{
				// For ovobj and SHP, option index 1 becomes mode 2 and index 0 stays 0; for KML
				// types the index is the mode itself (0, 1 or 2).
				if (iFormat != AppConst.FILE_INT_TYPE_OVKML && iFormat != AppConst.FILE_INT_TYPE_KML
					&& iFormat != AppConst.FILE_INT_TYPE_KMZ && iFormat != AppConst.FILE_INT_TYPE_OVKMZ)
					exportMode = (exportOptIndex == 1 ? 2 : 0);
				else
					exportMode = exportOptIndex;
			}
			if (iFormat == AppConst.FILE_INT_TYPE_DJI_KMZ) {
				// Counts items with type bit 0x04; at least one is required, and more than one
				// switches to mode 101, which needs a folder instead of a single file.
				int nItemType = JNIOMapSrvFunc.GetObjIteTreemTypeBitCnt(objItem, 1 << 2, true);
				if (nItemType <= 0) {
					oFun.showMsgBox(MapObjExportOptNewActivity.this, null,
						LangUtil.translate("至少需要添加一个轨迹对象"));
					return;
				}
				if (nItemType > 1) {
					exportMode = 101;
				}
			}

			if (exportMode == 1 || exportMode == 2 || exportMode == 101) {
				if (shareToThreePart) {
					oFun.showMsgBox(this, null, LangUtil.translate("不支持分享包含多条轨迹的文件夹"));
					return;
				}
				Bundle b = new Bundle();
				b.putBoolean("bDirPatten", true);
				UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21102, b);
				return;
			}
			// The default file name is the first object's name, escaped for the file system, with
			// the plugin or format extension added only when it has no dot. For example, "Route"
			// becomes "Route." plus the extension.
			String strFileName = oFun.escapeFileName(JNIOMapSrv.GetObjItemTreeFirstName(objItem));
			if (strFileName != null && strFileName.lastIndexOf('.') < 0) {
				strFileName += "." + extT;
			}
			InputDialogHelper.showSaveFileDialogInternal(MapObjExportOptNewActivity.this,
					strFileName,
					fmtTxt,
					(path, name) -> {
						exportPath = path;
						checkAndExport();
					}, shareToThreePart);
		}
	}
	/**
	 * Collects format-specific options before writing. DXF/DWG open CadArgActivity with the tree's
	 * center and longitude span. TXT/CSV open SetExportItemActivity with the column list, TXT
	 * always using object kind 7. SHP checks comment lengths and then opens the projection
	 * options. Each of these screens returns through onActivityResult to exportNow, and other
	 * formats export at once.
	 */
	void exportAfterCheck() {
		long lObjItem = objItem;
		if (lObjItem == 0)
			return;
		int iType = exportTypes[typeIndex];
		if (iType == AppConst.FILE_INT_TYPE_DXF || iType == AppConst.FILE_INT_TYPE_DWG) {
			VcLatLngExt lat = JNIOCommon.GetObjItemTreeBoxPoint(lObjItem, true);
			double[] dLngMin = { 0 }, dLngMax = { 0 }, dLatMin = { 0 }, dLatMax = { 0 };
			JNIOCommon.GetObjItemLngSize(lObjItem, dLngMin, dLngMax, dLatMin, dLatMax);

			Bundle b = new Bundle();
			b.putBoolean("bExportOut", true);
			b.putSerializable("oCenterLl", lat);
			b.putSerializable("dLngMin", dLngMin[0]);
			b.putSerializable("dLngMax", dLngMax[0]);
			UiHelper.startActivityForResultWithExtras(this, CadArgActivity.class, reqCadArgv, b);
			return;
		} else if (iType == AppConst.FILE_INT_TYPE_TXT || iType == AppConst.FILE_INT_TYPE_CSV) {
			int iObjType = csvObjType;
			if (iType == AppConst.FILE_INT_TYPE_TXT)
				iObjType = 7;
			boolean bShowObjMode = (iType == AppConst.FILE_INT_TYPE_TXT);
			boolean bExportCsvOpt = (objId != 0);
			ArrayList list;
			list = SetExportItemActivity
					.buildExportItems(iObjType, bShowObjMode, bExportCsvOpt, 0);
			if (list.isEmpty()) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}
			Bundle b = new Bundle();
			OvSerializableArray.putSerializableArray(b, "saExportItem", (sDataObject[])
				list.toArray(new sDataObject[0]));
			b.putBoolean("bGetLlFmt", true);
			b.putLong("lObjItem", this.objItem);
			b.putBoolean("bGetLlType",false);
			b.putString("sExportComment",LangUtil.format("%s:\n 1. %s\n 2. %s", LangUtil.translate("提示"),
					LangUtil.translate("导入与导出时条目需要一一对应, 因此不建议调整顺序"),
					LangUtil.translate("导入时, 备注列及后面的列都会解析为备注, 因此备注相关的列建议放在最后项")));
			UiHelper.startActivityForResultWithExtras(this, SetExportItemActivity.class, reqExportItem, b);
			return;
		} else if (iType == AppConst.FILE_INT_TYPE_SHP) {
			int[]retPtr=new int[1];
			byte[] strBuffer4= JNIOMapSrv.CheckMapObjCommentSize(lObjItem,retPtr);
			// A positive count means some comments exceed MAX_COMMENT_SIZE; the user must agree to
			// have them cut before the projection options open.
			if(retPtr[0]>0){
				DialogInterface.OnClickListener listenerI=(dialog, which) -> openMerCusOpt(lObjItem);
				oFun.showConfirmDialog(this,null, LangUtil.fillPlaceholders(LangUtil.translate("以下对象的备注长度大于%1，超出shp格式限制，是否将其裁切并继续？\n%2"),
						JNIODef.MAX_COMMENT_SIZE,DataUtils.bytesToString(strBuffer4)),listenerI);
				return;
			}
			openMerCusOpt(lObjItem);
		} else {
			exportNow();
		}
	}
	/**
	 * Shows at most one progress dialog. Its cancel button sets the exit flag, stops the timer and
	 * closes the plugin output file.
	 */
	void showProgress(String title, String msg) {
		if (progressDialog != null)
			return;
		oFun.setBusyFlag(AppSettings.busyOwner, true);
		progressDialog = oFun.showProgressDialog(this, title, msg, (dialog, which) -> {
			dismissProgress(true);
			cancelProgress();
		}, LangUtil.translate("取消"));
	}


}
