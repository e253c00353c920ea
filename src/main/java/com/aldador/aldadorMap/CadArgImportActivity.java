/*
 * Lets the user choose how coordinates in a CAD file are converted, then parses the file with
 * those settings. buildItemList turns cadArgv, importType and projSysName into TreeNode rows. Row
 * taps, switch rows and child activity results change that state and rebuild the list. The parse
 * button starts a 500 ms timer and startImport, which hands the arguments to the native library
 * and decodes objects on a worker thread. On each tick checkImportResult watches parseState, then
 * opens the import screen or returns the decoded item to the caller.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

//cad坐标设置
public class CadArgImportActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ItemActionListener,
		SlipButton.OnSlipChangedListener,
		Timer2.TimerListener {

	TextView titleView;
	Button cancelButton;
	Button parseButton;
	ListView listView;
	String projSysName;
	
	/**
	 * Request codes for child activities. onActivityResult also compares request codes with the
	 * row codes 0–8 and 22–28 used by list pickers, so any new value here must not clash with
	 * those.
	 */
	final int requestPickLatLng = 102;
	final int requestItemSel = 103;
	final int requestMercatorArgv = 104;
	final int requestOvCenter = 105;
	final int requestRelateProjMgr = 106;
	final int requestRelateProjSet = 107;
	
	/**
	 * Hint text shown as the first list row; refreshCoordHint sets it.
	 */
	String cadArgTip = "";
	String selAreaText = "";
	/**
	 * When true and an action button row is built, buildItemList adds one more row labelled
	 * selAreaText with code constFour.
	 */
	boolean setSecure = false;
	/**
	 * cadArgv is the working set; cadArgvBk holds smart-mode settings and maCfgBackup classic
	 * ones. switchCoordMode and onCreate assign references, not copies, so two or all three can
	 * point at one object and an edit through one shows through the others.
	 */
	VcCadArgv cadArgv = new VcCadArgv();
	VcCadArgv cadArgvBk = new VcCadArgv();
	VcCadArgv maCfgBackup = new VcCadArgv();
	String strPath = null;
	/**
	 * Becomes the enabled state of the action button row in buildItemList; onCreate clears it when
	 * dxfPrjCode is 1.
	 */
	boolean pendingUpdate = true;
	boolean usingMapCoord = false; // 值为true，则目前是用系统的坐标系计算的
	boolean smartImport = false; // true,表示智能导入;false,表示经典导入
	/**
	 * True when the activity is started again after a map point pick. readIntentArgs then restores
	 * the saved state, and openImportActivity launches MapObjImportActivity instead of returning a
	 * result.
	 */
	boolean selPoint = false;
	boolean setRelatePrjOnMap = false; //是否从地图选择点设置关联点转换方案
	boolean noUseCadTool = false;
	boolean fixedCoord = false;
	boolean fromMapSelect = false;
	boolean created = false;
	/**
	 * Passed unchanged to JNIOMapLib.SetDxfArgv.
	 */
	int clrIdx = 0, layerIdx = 0, mergeFlag = 0;
	int polyType = 0;
	/**
	 * Stays -1 until onCreate reads it from GetCGCS2000PrjCode. The branches on 0, 1 and above 1
	 * pick the defaults, the hints and which extra rows appear.
	 */
	int dxfPrjCode = -1;

	int importType = 0; // 导入模式, 0为智能导入,1为经典导入
	int srcWidth = 0, srcHeight = 0;
	double lngMin = 1000, lngMax = -1000, lng = 0, lat = 0;
	String smartParseTip = "";
	ArrayList listItems = new ArrayList();
	ItemListAdapter4 adapter = null;
	
	/**
	 * Row codes for the list, also used as picker request codes; onItemAction and onActivityResult
	 * switch on them.
	 */
	final int constZero = 0;
	final int constOne = constZero+1;
	final int constTwo = constZero+2;
	final int constThree = constZero+3;
	final int constFour = constZero+4;
	final int constFive = constZero+5;
	final int constSix = constZero+6;
	final int constSeven = constZero+7;
	final int constEight = constZero+8;
	
	/**
	 * Codes for the type-specific rows; their picker results are handled by code in
	 * onActivityResult.
	 */
	final int itemOvCenter = 22;
	final int itemImportMode = 23;
	final int itemUtmZone = 24;
	final int itemUtmNorth = 25;
	final int itemAppSettings = 26;
	final int itemBoolOffset = 27;
	final int itemRelateProj = 28;
	
	CustomAlertDialog progressDialog = null;
	Timer2 impexCallback = new Timer2();
	/**
	 * Set to 2 by the worker thread while decoding and to 3 when done; checkImportResult only
	 * finishes the import at 3 and ignores 0.
	 */
	int parseState = 0;
	String lastError = null;
	/**
	 * Native handle from NewGroupItem; passed on as a long to MapObjImportActivity or back to the
	 * caller.
	 */
	long lpObjItem = 0;
	
	/**
	 * Writes the keys readIntentArgs restores when selPoint is true. bSelPoint is always stored as
	 * true, so an instance started with this bundle takes the restore path.
	 */
	public void saveState(Bundle bundle, boolean bWait) {
		bundle.putSerializable("cadArgv", cadArgv);
		bundle.putSerializable("cadArgvBk", cadArgvBk);
		bundle.putSerializable("m_maCfgBkClassic", maCfgBackup);
		bundle.putString("strPath", strPath);
		bundle.putInt("iLayerIdx", layerIdx);
		bundle.putInt("iClrIdx", clrIdx);
		bundle.putInt("iMergeFlag", mergeFlag);
		bundle.putInt("iPolyType", polyType);
		bundle.putInt("iDxfPrjCode", dxfPrjCode);
		bundle.putInt("iImportType", importType);
		bundle.putString("mProjSysName", projSysName);
		bundle.putString("strCadArgTip", cadArgTip);
		bundle.putString("strSelArea", selAreaText);
		bundle.putBoolean("bSetSecure", setSecure);
		bundle.putBoolean("bSelPoint", true);
	}
	
	/**
	 * Empty hook; called in onCreate and before rebuilds after picker results.
	 */
	void onItemsRefreshed() {
	}
	
	/**
	 * Rebuilds the whole list in this order: tip row, import mode, coordinate type, then the
	 * apply-to-system row or a blank one, then type-specific rows. After those come the optional
	 * action and area rows, then the use-system-settings and help rows. It ends with
	 * notifyDataSetChanged, so the adapter must already exist.
	 */
	public void buildItemList() {
		TreeNode m;
		listItems.clear();
		// Tip row with code -1, which onItemAction ignores.
		m = new TreeNode(cadArgTip,-1);
		listItems.add(m);
		ArrayList<String> strArray = new ArrayList<String>();
		ArrayList<Integer> intArray = new ArrayList<Integer>();
		strArray.add(LangUtil.tr("智能转换"));
		strArray.add(LangUtil.tr("经典转换"));
		intArray.add(0);
		intArray.add(1);
		m = new TreeNode(LangUtil.tr("导入模式"),constZero);
		m.index = 32768;
		m.names = strArray;
		m.intValues = intArray;
		m.selectByValue(importType, constZero);
		m.refreshValueText();
		listItems.add(m);
		strArray = new ArrayList<String>();
		intArray = new ArrayList<Integer>();
		// Classic mode (usingMapCoord) offers five types: 7 latitude/longitude, 1 Aldador planar,
		// 4 relate point, 5 UTM, 6 transverse Mercator. Smart mode offers only 4 and 6.
		if(usingMapCoord)
		{
			strArray.add(LangUtil.tr("经纬度"));
			strArray.add(LangUtil.tr("奥维平面坐标"));
			strArray.add(LangUtil.tr("关联点转换坐标"));
			strArray.add(LangUtil.tr("UTM坐标"));
			strArray.add(LangUtil.tr("横轴墨卡托投影坐标"));
			intArray.add(7);
			intArray.add(1);
			intArray.add(4);
			intArray.add(5);
			intArray.add(6);
		}
		else{
			strArray.add(LangUtil.tr("关联点转换坐标"));
			strArray.add(LangUtil.tr("横轴墨卡托投影坐标"));
			intArray.add(4);
			intArray.add(6);
		}
		m = new TreeNode(LangUtil.tr("坐标设置"),constOne);
		m.index = 32768;
		m.names = strArray;
		m.intValues = intArray;
		m.selectByValue(this.cadArgv.iCadCoordType, constZero);
		m.refreshValueText();
		listItems.add(m);
		// For type 7 a blank row with code -1 takes the place of the apply-to-system row, so
		// tapping it does nothing.
		if(cadArgv.iCadCoordType != 7 )
		{
			m = new TreeNode(LangUtil.tr("应用到系统设置"), constTwo);
			m.tip = m.title;
			m.index = 64;
			m.holder = this;
		}else{
			m = new TreeNode("", -1);
		}
		listItems.add(m);
		// Label of the action button row. It stays null for types 5 and 7, so only types 1, 4, 6
		// and any other type get the button.
		String sBtnText = null;
		if( this.cadArgv.iCadCoordType == 1 )
		{
			m = new TreeNode(LangUtil.tr("奥维中心点"),itemOvCenter);
			m.index = 65536;
			VcOvCoordCenter pCenter = cadArgv.ovCenter;
			// Prefix "g" when MapUtils.isWithinBounds accepts the center, then longitude, latitude
			// and unit rounded to whole numbers and the two offsets. For example, lng 500000.4,
			// lat 3000000.6, unit 1 and offsets 0,0 give "500000,3000001,1,0,0" when the bounds
			// check fails.
			m.value = LangUtil.format("%s%.0f,%.0f,%.0f,%d,%d", MapUtils.isWithinBounds(pCenter.cLng, pCenter.cLat)?"g":"", 
					pCenter.cLng, pCenter.cLat, pCenter.fUnit, pCenter.iOffX, pCenter.iOffY);
			listItems.add(m);
			sBtnText = "设置";
		}
		else if(cadArgv.iCadCoordType == 5)
		{
			intArray = new ArrayList<Integer>();
			strArray = new ArrayList<String>();
			// UTM zones 1 to 60; each label matches its value.
			for(int i = 1; i <= 60; i++)
			{
				strArray.add(String.valueOf(i));
				intArray.add(i);
			}
			m = new TreeNode(LangUtil.tr("UTM区号"),itemUtmZone);
			m.index = 32768;
			m.names = strArray;
			m.intValues = intArray;
			m.selectByValue(this.cadArgv.iUtmZone, constZero);
			m.refreshValueText();
			listItems.add(m);
			strArray = new ArrayList<String>();
			intArray = new ArrayList<Integer>();
			strArray.add(LangUtil.tr("北半球"));
			intArray.add(0);
			strArray.add(LangUtil.tr("南半球"));
			intArray.add(1);
			m = new TreeNode(LangUtil.tr("南北半球"),itemUtmNorth);
			m.index = 32768;
			m.names = strArray;
			m.intValues = intArray;
			m.selectByValue(this.cadArgv.iUtmNorth, constZero);
			m.refreshValueText();
			listItems.add(m);
		}
		else if(cadArgv.iCadCoordType == 4)
		{
			sBtnText = LangUtil.tr("方案管理");
			m = new TreeNode(LangUtil.tr("当前方案"), itemRelateProj);
			m.index = 32768;
			// When projSysName is not among the scheme names, the selection fails and
			// smartParseTip keeps whatever text an earlier build left.
			m.names = CustomCoordSetActivity.getProjNames();
			boolean bRet = m.selectByName(this.projSysName, -1);
			if(bRet) {
				double[] dPtError = new double[1];
				cadArgv.ovRelateProj = JNIOMapSrv.FindOvRelateProjListInfo(this.projSysName);
				
				// SetRelatePtToCGCSCoord reports the error in dPtError[0]. The tip appears only if
				// the call succeeds and the error is neither -1 nor 30 or more. For example,
				// 12.345 shows as "12.35".
				boolean bFast = cadArgv.ovRelateProj != null && JNIOMapLib.SetRelatePtToCGCSCoord(false, cadArgv.ovRelateProj, dPtError);
				if(bFast && dPtError[0] != -1 && dPtError[0] < 30)
				{
					smartParseTip = LangUtil.fillPlaceholders(LangUtil.tr("智能解析法假定该文件的坐标系为CGCS2000。\r\n该方法产生的误差大致在%1m之内"), LangUtil.format("%.02f", dPtError[0]));
				}
				else{
					smartParseTip = "";
				}
			}
			m.refreshValueText();
			listItems.add(m);
			if(!smartParseTip.isEmpty())
			{
				m = new TreeNode(smartParseTip, -1);
				listItems.add(m);
			}
		}
		else if(cadArgv.iCadCoordType == 6) //用户设置墨托参数
		{
			// Smart mode with dxfPrjCode 1 that did not come from a map pick shows instructions to
			// pick an area. Other smart cases show the description. Classic mode adds a "may be"
			// line before it when maCfg.iFixedProj equals dxfPrjCode.
			String sText = (importType == 0) ? ((dxfPrjCode == 1 && !fromMapSelect) ? 
					LangUtil.tr("[智能转换]模式假定该文件的坐标系为CGCS2000。\r\n"+
					  "您需要点击[选取区域]选择项目的大概位置或[使用系统设置]，以便确定出中央经线，才能解析文件。")
					: this.buildCoordDescription())
					: (this.cadArgv.maCfg.iFixedProj == dxfPrjCode ? LangUtil.tr("该文件的坐标系可能为：\r\n") + this.buildCoordDescription()
					: this.buildCoordDescription());
				
			m = new TreeNode(sText, -1);
			listItems.add(m);
			sBtnText = "设置";
		}
		else if(cadArgv.iCadCoordType != 7)
		{
			sBtnText = "设置";
		}
		if( sBtnText != null )
		{
			m = new TreeNode(LangUtil.tr(sBtnText),constThree);
			m.tip = m.title;
			m.index = 64;
			m.enabled = pendingUpdate;
			m.holder = this;
			listItems.add(m);
			// The area or quick relate-point row exists only with setSecure and only under an
			// action button.
			if( setSecure )
			{
				m = new TreeNode(selAreaText,constFour);
				m.tip = m.title;
				m.index = 64;
				m.holder = this;
				listItems.add(m);
			}
		}

		// These two rows are always the last two.
		m = new TreeNode(LangUtil.tr("使用系统设置"),constSeven);
		m.tip = m.title;
		m.index = 64;
		m.holder = this;
		listItems.add(m);
		m = new TreeNode(LangUtil.tr("如何选择坐标系"),constSix);
		m.tip = m.title;
		m.index = 64;
		m.holder = this;
		listItems.add(m);
		adapter.notifyDataSetChanged();
	}
	
	public void applyDxfArgs() {
		// importType 0 means smart import. startImport calls this after JNIOMapLib.InitDxf.
		smartImport = importType == 0;
		JNIOMapLib.SetDxfArgv(this.cadArgv,cadArgv.iCadCoordType, cadArgv.iUtmZone,  cadArgv.iUtmNorth,
				smartImport, projSysName, clrIdx, layerIdx, mergeFlag, polyType, srcWidth, srcHeight);
	}
	
	void showParseDialog(String sTitle, String sMsg) {
		// Only one dialog at a time. It sets the busy flag, which dismissParseDialog clears.
		if(progressDialog != null) return;
		oFun.setBusy(AppSettings.impexBusyFlag, true);
		progressDialog = oFun.showProgressDialog(this, sTitle, sMsg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel sets the exit flag to 1, and checkImportResult returns early while it is
				// nonzero. The worker thread is not stopped here.
				JNIOVar.SetExitFlagImpex(1);
				dismissParseDialog();
			}
		}, LangUtil.tr("取消"));	
	}
	
	void openOvCenterPicker() {
		Bundle bundle = new Bundle();
		// OvCoordCenterActivity returns the edited center under the same key, handled under
		// requestOvCenter.
		bundle.putSerializable("oOvCoordCenter", cadArgv.ovCenter);
		UiHelper.startForResult(this, OvCoordCenterActivity.class, requestOvCenter, bundle);
	}
	
	@Override
	public void onItemAction(ArrayAdapter ada, int action, View v, TreeNode m, Object data) {
		switch(m.code) {
			case constTwo:
			{
				// After confirmation, each type writes its native setting and show flag: type 1
				// gives 0, 5 gives 1, 4 gives 3, 6 gives 4. This is the reverse of the mapping in
				// onCreate. Other types only show an error toast, and relate point mode stops if
				// checkRelateProj fails.
				DialogInterface.OnClickListener listener = (fdi, i) ->
				{
					if( cadArgv.iCadCoordType == 1 )
					{
						JNIOMapSrv.SetAldadorCoordCenter(cadArgv.ovCenter);
						JNIOMapSrv.SetMapCoordShowFlag(0);
					}
					else if(cadArgv.iCadCoordType == 5)
					{
						JNIOMapSrv.SetFixUtmZone(cadArgv.iUtmZone);
						JNIOMapSrv.SetMapCoordShowFlag(1);
					}
					else if(cadArgv.iCadCoordType == 4)
					{
						if(!oFun.checkRelateProj(CadArgImportActivity.this, projSysName)) return;
						JNIOMapSrv.SetOvRelateProjSysName(projSysName);
						JNIOMapSrv.SetMapCoordShowFlag(3);
					}
					else if(cadArgv.iCadCoordType == 6)
					{
						JNIOMapSrv.SetMercatorArgv(cadArgv.maCfg);
						JNIOMapSrv.SetMapCoordShowFlag(4);
						
					}
					else{
						oFun.showToast(CadArgImportActivity.this, LangUtil.fillPlaceholders(LangUtil.tr("未知错误[%1]"),cadArgv.iCadCoordType));
						return;
					}								
					oFun.showToast(CadArgImportActivity.this, LangUtil.tr("操作成功"));
				};
				oFun.showConfirmDialog(this, null, LangUtil.tr("将当前'CAD坐标设置的值'应用到系统设置的'坐标系'选项中"), listener);
			}
				break;
			case constThree:
			{
				// The action button opens the editor for the current type. Types with no branch
				// here do nothing.
				if( this.cadArgv.iCadCoordType == 1 )
				{
					openOvCenterPicker();
				}
				else if(cadArgv.iCadCoordType == 4)
				{
					UiHelper.startForResult(this, RelateProjMgrActivity.class, requestRelateProjMgr, null);
				}
				else if(cadArgv.iCadCoordType == 6) //用户设置墨托参数
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("oMerArgv", cadArgv.maCfg );
					UiHelper.startForResult(this, MercatorCoordActivity.class, requestMercatorArgv, bundle);

				}
			}
				break;
			case constFive:
			{
				startImport(true);
			}
				break;
			case constSix:
			{
				// Opens the help page for coordinate systems; the link comes from the native
				// client.
				oFun.openUrl(this,DataUtils.toStr(JNIOmClient.GetHelpWebLink(oFun.HelpId.CoordSystemIntro.getCode())));
			}
				break;
			case constFour:
			{
				// Relate point mode goes straight to RelateProjSetActivity when noUseCadTool is
				// set. Otherwise it shows the steps first, and with setRelatePrjOnMap it reuses
				// this intent's extras so the caller's values travel along.
				if( this.cadArgv.iCadCoordType == 4 ) //关联坐标点设置
				{
					if( noUseCadTool )
					{
						Bundle bundle = new Bundle();
						bundle.putBoolean("bCheckSame", true);
						bundle.putBoolean("bFastAddPt", true);
						bundle.putBoolean("bCompany", false);
						UiHelper.startForResult( this, RelateProjSetActivity.class, requestRelateProjSet, bundle);
					}else{
						DialogInterface.OnClickListener listener = (fdi, i) ->
						{
							Bundle bundle = new Bundle();
							if( setRelatePrjOnMap )
							{
								bundle = getIntent().getExtras();
							}
							
							bundle.putBoolean("bCheckSame", true);
							bundle.putBoolean("bFastAddPt", true);
							bundle.putBoolean("bCompany", false);
							AppSettings.cadToolRunning = false;
							bundle.putBoolean("bNoUseCadTool", noUseCadTool);
							UiHelper.startForResult( CadArgImportActivity.this, RelateProjSetActivity.class, requestRelateProjSet, bundle);
						};
						oFun.showAlertDialog(this, null, LangUtil.tr("操作步骤：\r\n1.先点击[从地图提取关联点]。\r\n2.从简易CAD窗口中选择一个点。\r\n3.从地图窗口中选择与之对应的点。\r\n(重复2和3步骤添加不同位置的多个关联点，可提高精度)\r\n4.点击[保存]。"), listener, LangUtil.tr("确定"));	
					}
				}
				else
				{
					// Other modes save state, finish, and register this class and bundle as the
					// main activity's pending target with a long-press tip. The bundle carries
					// bSelPoint true, so readIntentArgs restores everything when it comes back.
					Bundle bundle = new Bundle();
					fromMapSelect = true;
					this.saveState(bundle, true);
					UiHelper.finishActivity(this, null);
					if( ActivityHolder.mainActivity != null )
					{
						ActivityHolder.mainActivity.setPendingTarget(getClass(), bundle, null);
						ActivityHolder.showTip(LangUtil.tr("请在项目所在区域附近长按选点"), ActivityHolder.mainActivity, 50000);
						ActivityHolder.mainActivity.bottomBarLayout.setState(0);
						UiHelper.setVisibility(ActivityHolder.mainActivity.bottomBarLayout, View.GONE);
					}
					AppSettings.mapSelectPoint = true;
					pendingUpdate = true;
				}
				// Either path makes parsing available again.
				UiHelper.setEnabled(parseButton, true);
			}
				break;
			case constSeven: //以经典设置的为准
			{
				// Switches to classic mode and maps the system show flag to a coordinate type: 0
				// to 1, 1 to 5, 2 to 7, 3 to 4, 4 to 6, and anything else to 5. The center and
				// Mercator values are then reloaded from native settings.
				importType = 1;
				int iMapShow = JNIOMapSrv.GetMapCoordShowFlag();
				fromMapSelect = true;

				cadArgv.iCadCoordType = (iMapShow == 0) ? 1
				: ((iMapShow == 1) ? 5 : ((iMapShow == 2) ? 7
						: ((iMapShow == 3) ? 4 : ((iMapShow == 4) ? 6 : 5))));
				if( cadArgv.iCadCoordType == 4 ) //关联坐标点设置
				{
					projSysName = JNIOMapSrv.GetOvRelateProjSysName();
				}
				cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
				cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
				pendingUpdate = true;
				// For dxfPrjCode 1, switchCoordMode with importType 1 replaces cadArgv with
				// maCfgBackup. The type set above survives there only where both names point to
				// the same object.
				if( this.dxfPrjCode == 1 )
				{
					importType = 1;
					switchCoordMode();
				}else{
					this.refreshCoordHint();
				}
				buildItemList();
			}
				break;
			default:
				break;
		}
	
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
    		Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only results that UiHelper.handleResult reports with a negative value are processed
		// here.
		if(0 > UiHelper.handleResult(this, requestCode, resultCode, intent))
		{
			Bundle bundle;
			// Rebuilt whatever the result, because buildItemList reads the scheme names again from
			// CustomCoordSetActivity.getProjNames.
			if(	requestCode == requestRelateProjMgr ){
				buildItemList();
				return;
			}
			if(resultCode != RESULT_OK){
				if(	requestCode == requestItemSel ){
					onItemsRefreshed();
					buildItemList();
					return;
				}
				return;
			}
			bundle = UiHelper.getResultExtras(resultCode, intent);
			if (bundle == null) {
				return;
			}
			
	    	// Both point sources work out a latitude and longitude, then only rebuild the list.
	    	// 21104 needs exactly one selected id and GetObjItemLlGo returning 7. The pick path
	    	// converts with RealLlToGoogleL unless bOffset is set.
	    	if( requestCode == 21104 || requestCode == requestPickLatLng )
	    	{
	    		double lat = 0,lng = 0;
	    		if( requestCode == 21104 ){
	    			int[] aSel = MapObjSelActivity.selectedIds;
	    			if( aSel == null || aSel.length != 1){
	    				return;
	    			}
	    			int nSel = aSel[0];
	    			VcLatLngLv stLL = new VcLatLngLv();
	    			if( JNIOMapSrv.GetObjItemLlGo(nSel, stLL, false) != 7 ){
	    				return;
	    			}
	    			lat = stLL.lat;
	    			lng = stLL.lng;
	    		}else{
    				VcLatLng p = new VcLatLng();
    				p.lat = bundle.getDouble("lat");
    				p.lng = bundle.getDouble("lng");
    				if (!bundle.getBoolean("bOffset")) {
    					JNIOCommon.RealLlToGoogleL(p);
    				}	    				
	    			lat = p.lat;
	    			lng = p.lng;	    				
	    		}
	    		LangUtil.discard(lat, lng);
	    		buildItemList();
	    		
	    		return;
	    	}
	    	
			if( requestCode == requestItemSel ){
				bundle.getIntArray("listItemSel");
				onItemsRefreshed();
				buildItemList();
				return;
			}

			else if( requestCode == requestMercatorArgv )
			{
				cadArgv.maCfg = DataUtils.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
				buildItemList();
				return;
			}
			else if( requestCode == requestOvCenter )
			{
				// A missing or null center leaves the current one in place.
				VcOvCoordCenter pCenter = DataUtils.getSerializable(bundle, "oOvCoordCenter", VcOvCoordCenter.class);
				if(pCenter != null)
				{
					cadArgv.ovCenter = pCenter;
					buildItemList();
				}
				return;
			}
			else if( requestCode == requestRelateProjSet )
			{
				// When the CAD tool is in use and the child asked to set points on the map without
				// saving, this activity saves its state into that bundle and finishes with it.
				// Otherwise a returned scheme is registered natively, selected by name and enables
				// parsing.
				boolean bSetRelatePrjOnMap = false,bSave = false;
				if(!noUseCadTool)
				{
					bSetRelatePrjOnMap = bundle.getBoolean("bSetRelatePrjOnMap", false);
					bSave = bundle.getBoolean("bSave", false);
					if( bSetRelatePrjOnMap && !bSave ){
						saveState(bundle, true);
						UiHelper.finishWithResult(this, bundle);
						return;
					}
				}
				
				VcOvRelateProj pRelateProj = DataUtils.castTo(bundle.getSerializable("ovRelateProj"), VcOvRelateProj.class);
				if(pRelateProj != null)
				{
					cadArgv.ovRelateProj = pRelateProj;
					JNIOMapSrv.AddOvRelateProjListInfo(pRelateProj);
					projSysName = DataUtils.toStr(pRelateProj.strName);
					UiHelper.setEnabled(parseButton, true);
					buildItemList();
				}
				return;
			}
			// All other results come from list pickers: nSelect is the chosen option index and
			// iData the row's list position. The request code names which row changed.
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode m = (TreeNode)listItems.get(iData);
			if( m == null ) return;
			// Changing import mode swaps settings sets through switchCoordMode before rebuilding.
			if(requestCode == constZero) {
				m.valueIndex = nSelect;
				importType = m.getCurrentIntValue();
				switchCoordMode();
				buildItemList();
				return;
			}
			if( requestCode == constOne ){
				m.valueIndex = nSelect;
				this.cadArgv.iCadCoordType = m.getCurrentIntValue();
				this.refreshCoordHint();
				buildItemList();
				return;
			}
			else if(requestCode == itemUtmZone){ 
				m.valueIndex = nSelect;
				this.cadArgv.iUtmZone = m.getCurrentIntValue();
			}
			else if(requestCode == itemUtmNorth){ 
				m.valueIndex = nSelect;
				this.cadArgv.iUtmNorth = m.getCurrentIntValue();
			}
			else if(requestCode == itemRelateProj){
				m.valueIndex = nSelect;
				UiHelper.setEnabled(parseButton, true);
				projSysName = m.getCurrentName();
				buildItemList();
				return;
			}
			else{
				return;
			}
	    	
			m.refreshValueText();
			adapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Works out selAreaText, setSecure and cadArgTip from importType, iCadCoordType and
     * dxfPrjCode. Before created is set, the parse button keeps the state onCreate gave it;
     * afterwards every call enables it. Example: smart mode, dxfPrjCode 1, type 6 gives setSecure
     * true, the select-area label and a tip pointing to it.
     */
    void refreshCoordHint() {
    	if( created )
    	{
	   		pendingUpdate = true;
	    	UiHelper.setEnabled(parseButton, true);
    	}
    	int iCadCoordType = cadArgv.iCadCoordType;
    	
    	int dxfCoordType = importType;
    	// In classic mode only relate point mode shows the extra row.
    	if( dxfCoordType == 1 ) // 经典导入
    	{
    		if( iCadCoordType == 4 )
    		{
    			selAreaText = LangUtil.tr("快速设置关联点");
    			setSecure = true;
    		}
    		else{
    			selAreaText = LangUtil.tr("选取区域");
    			setSecure = false;  
    		}
    	}
    	else{ // 智能导入
    		if( iCadCoordType == 4 ) 
    		{
    			selAreaText = LangUtil.tr("快速设置关联点");
    		}
    		else{
    			selAreaText = LangUtil.tr("选取区域");
    		}
    		setSecure = false;
    		// In smart mode the extra row shows for dxfPrjCode 0, or 1 and above with relate
    		// point, or exactly 1 with transverse Mercator.
    		if(dxfPrjCode == 0)
    		{
    			setSecure = true;
    		}
    		else if( dxfPrjCode >= 1 && iCadCoordType == 4 )
    		{
    			setSecure = true;
    		}
    		else if( dxfPrjCode == 1 && iCadCoordType == 6 )
    		{
    			setSecure = true;
    		}
    	}
    	if(iCadCoordType == 4) //关联点快速设置
    	{
    		cadArgTip = LangUtil.fillPlaceholders(LangUtil.tr("建议通过[%1]设置坐标系"), LangUtil.tr("快速设置关联点"));
    	}
    	else if( dxfCoordType == 0 && iCadCoordType == 6 && setSecure )
    	{
    		cadArgTip = LangUtil.fillPlaceholders(LangUtil.tr("建议通过[%1]设置坐标系"), LangUtil.tr("选取区域"));
    	}
    	else{
    		cadArgTip = "";
    	}
    }
  
    /**
     * To smart mode: the working set goes to maCfgBackup, cadArgvBk comes back, and the type
     * resets to 4. For dxfPrjCode 1 or above the type becomes 6 and selPoint is cleared, so
     * openImportActivity returns a result. Above 1 it also fixes the projection preset as onCreate
     * does. To classic mode: the smart set is saved, the classic set restored with fresh native
     * center and Mercator values, and usingMapCoord enables the five-type list.
     */
    void switchCoordMode() {
	    if( importType == 0 ) //改为智能转换
	    {
	    	maCfgBackup = cadArgv;
	    	usingMapCoord = false;
	    	cadArgv = cadArgvBk;
	    	cadArgv.iCadCoordType = 4;
	    	if( dxfPrjCode >= 1 )
			{
	    		if( dxfPrjCode > 1 )
	    		{
	    			// This points maCfgBackup at the same object as cadArgv, so the preset below
	    			// also lands in maCfgBackup.
	    			maCfgBackup = cadArgv;
	    			cadArgv.maCfg.iFixedProj = dxfPrjCode;
	    			cadArgv.maCfg.iCoordType = 5;
					cadArgv.maCfg.fPrjScale = 1.0;
					cadArgv.maCfg.iConvType = 4;
	    		}
	    		cadArgv.iCadCoordType = 6;
				this.selPoint = false;
			}
	    }else{
    		cadArgvBk = cadArgv;
    		cadArgv = maCfgBackup;
	    	cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter(); //更新一下奥维中心点
	    	cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv(); //更新一下墨卡托
	    	usingMapCoord = true;
	    }
	    refreshCoordHint();
    }

	@Override
	public void onTick(Timer2 timer2) {
		// Each timer tick polls the parse state.
		checkImportResult();
	}

	@Override
	public void onSlipChanged(View v, boolean checkState) {
		// Only the itemBoolOffset switch writes into cadArgv; other switch rows just record the
		// new checked state.
		TreeNode m = TreeNode.fromSwitchView(v);
		if (m == null) {
			return;
		}
		int id = m.code;
		m.checked = checkState;
		LangUtil.discard(id);
		if(id == itemBoolOffset ) this.cadArgv.bOffsetLl = checkState;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Gives "coordinate type, conversion type" unless the coordinate type is a projection or the
	 * conversion is user-defined. In those cases it gives the coordinate type, plus the projection
	 * name when FillPrj finds one for iFixedProj.
	 */
	public String buildCoordDescription()
	{
		String s = JNIOCommon.GetMerCoordType(cadArgv.maCfg.iCoordType,true, false);
		
		if(cadArgv.maCfg.iCoordType != JNIODef.TMER_COORD_TYPE_PROJ && cadArgv.maCfg.iConvType != IntConstants.MER_CONV_USER_PRJ)
		{
			String sZh = JNIOMultiLang.GetMerConvTypeTxt(cadArgv.maCfg.iConvType);
			return LangUtil.format("%s:%s,%s:%s", LangUtil.tr("坐标类型"), s, LangUtil.tr("转换类型"), sZh);
		}
		VcShpPrj prj = new VcShpPrj();
		if(JNIOCommon.FillPrj(cadArgv.maCfg.iFixedProj, prj)) {
			String sPrjName = DataUtils.toStr(prj.strPrjName);
			s += LangUtil.format("\n%s: %s", LangUtil.tr("参数类型"), sPrjName);
		}
		return LangUtil.format("%s:%s",  LangUtil.tr("坐标类型"), s);
	}

	/**
	 * Runs on the worker thread; each call allocates a new group item and replaces lpObjItem.
	 */
	void decodeDxfItems() {
		lpObjItem = JNIOmShare.NewGroupItem(0);
		JNIOCommon.DxfObjItemDecode(lpObjItem);
	}
	
	/**
	 * bFirst allows one confirmation when the Aldador center point still holds its default value;
	 * accepting re-enters with bFirst false to skip the check. Relate point mode needs a valid
	 * scheme name before anything is parsed.
	 */
	void startImport(boolean bFirst) {
			
		if(cadArgv.iCadCoordType == 1 && bFirst ) //奥维中心点
		{
			if(JNIOCommon.IsDefaultOvCoord(cadArgv.ovCenter)) { //检测到是默认值
				DialogInterface.OnClickListener onClickListener = (fdi, i) -> startImport(false);
				oFun.showConfirmDialog( this, null,
						LangUtil.format("%s\n(%s: %s)\n%s",
						LangUtil.tr("检测到奥维中心点为默认值, 大数多情况下这是一个错误的参数"),
						LangUtil.tr("提示"),
						LangUtil.tr("奥维中心点需要设置在导入导出对象的附近"), LangUtil.tr("确定要继续吗？")), onClickListener);
				return;
			}
		}
		// Relate point mode needs a scheme that checkRelateProj accepts before anything native is
		// touched.
		if (cadArgv.iCadCoordType == 4) { // 快速设置坐标系
			if (!oFun.checkRelateProj(this, projSysName)) {
				return;
			}
		}

		// Order matters: InitDxf first, then the arguments, then the decode thread.
		JNIOMapLib.InitDxf();
		applyDxfArgs();
		runParseThread();
	}
	
	void runParseThread()
	{
		// The exit flag and count are reset first, so an earlier cancel does not make
		// checkImportResult skip this run.
		JNIOVar.SetExitFlagImpex(0);
		JNIOVar.SetCntAddImpex(0);
		parseState = 0;
		showParseDialog(LangUtil.format("%s ... ", LangUtil.tr("解析文件")), LangUtil.format("%s ... ", LangUtil.tr("正在解析文件")));
		String strImportFileName = LangUtil.format("%s ... ", LangUtil.tr("正在读取文件"));
		if(progressDialog != null)
		{
			progressDialog.setMessage(strImportFileName);
			progressDialog.refresh();
		}
        Thread thread = new Thread() {
            @Override
            public void run() {
            	// parseState is written here and read by checkImportResult on the UI thread.
            	parseState = 2;
            	decodeDxfItems();
            	parseState = 3;
            }
        };
        thread.start();		
	}
	
	void openImportActivity() {
		Bundle bundle = new Bundle();
		// In map-pick mode the import screen opens on top; otherwise this activity finishes and
		// returns the handle as lLongData.
		if( selPoint )
		{
			bundle.putLong("lpObjItem", lpObjItem);
			bundle.putBoolean("bShowMerTip", false);
			bundle.putBoolean("bDeleteFile", false);
			bundle.putBoolean("bParsetCad", true);
			UiHelper.startActivity(this, MapObjImportActivity.class, bundle);
		}else{
			bundle.putLong("lLongData", lpObjItem);
			UiHelper.finishWithResult(this, bundle);
		}
	}

	public void checkImportResult() {
		// Nothing happens while no dialog is shown, before a parse has started, or after a cancel.
		if(progressDialog == null || parseState == 0) {
			return;
		}
		if(JNIOVar.GetExitFlagImpex() != 0) return;
		int nCntAdd = JNIOVar.GetCntAddImpex();
		if(parseState == 3) {
			dismissParseDialog();
			if(nCntAdd > 0 ) {
				// Objects outside the coordinate system are deleted. If any were removed, for
				// example 3, the user sees that count before the import screen opens.
				int iRet3 = JNIOCommon.DelInvalidLngLatMapObj(lpObjItem);
				if(iRet3 > 0) {
					DialogInterface.OnClickListener listener  = (fdi ,i) -> openImportActivity();
					oFun.showAlertDialog(this, null, LangUtil.fillPlaceholders(LangUtil.trCount("发现%1个对象超出坐标系，系统将对其进行删除。", iRet3), iRet3), listener, LangUtil.tr("确定"));
				}else{
					openImportActivity();
				}
			} else {
				// Shows lastError when set, otherwise a toast saying nothing can be imported.
				if(lastError != null) {
					oFun.showMessage(this, null, lastError);
				}else{
					oFun.showToast(this, LangUtil.tr("没有可导入的对象"));
				}
			}
		}
	}
	
	public void dismissParseDialog() {
		if(progressDialog != null){  
			progressDialog.dismiss();  
			progressDialog = null;  
		}  
		// The busy flag is cleared even when no dialog was open.
		oFun.setBusy(AppSettings.impexBusyFlag, false);
	}	
	
	@Override
	public void onClick(View v) {
		if(v == cancelButton) {
			finish();
		} else if( v == parseButton ) {
            // The timer starts before the import so ticks begin at once. It runs until onDestroy,
            // and its ticks do nothing while no dialog is shown.
            impexCallback.setListener(this);
            impexCallback.start(500, 500);
            startImport(true);
            AppSettings.cadToolRunning = false;
            AppSettings.cadToolPoints.clear();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	

	/**
	 * Reads the caller's arguments. In map-pick mode it also restores every key saveState wrote,
	 * plus the picked lng and lat. Its early returns end only this method, not onCreate.
	 */
	void readIntentArgs() {
		Bundle b = getIntent().getExtras();
		if(b != null) {
			strPath = b.getString("strPath");
			layerIdx = b.getInt("iLayerIdx");
			clrIdx = b.getInt("iClrIdx");
			mergeFlag = b.getInt("iMergeFlag");
			polyType = b.getInt("iPolyType");
			selPoint = b.getBoolean("bSelPoint", false);
			lngMin = b.getDouble("dLngMin");
			lngMax = b.getDouble("dLngMax");
			srcWidth = b.getInt("iSrcWidth");
			srcHeight = b.getInt("iSrcHeight");
			setRelatePrjOnMap = b.getBoolean("bSetRelatePrjOnMap", false);
			// With no extra given, noUseCadTool defaults to true.
			noUseCadTool = b.getBoolean("bNoUseCadTool", true);
			if( selPoint )
			{
				fromMapSelect = true;
				cadArgv = (VcCadArgv)b.getSerializable("cadArgv");
				cadArgvBk = (VcCadArgv)b.getSerializable("cadArgvBk");
				maCfgBackup = (VcCadArgv)b.getSerializable("m_maCfgBkClassic");
				layerIdx = b.getInt("iLayerIdx");
				clrIdx = b.getInt("iClrIdx");
				mergeFlag = b.getInt("iMergeFlag");
				polyType = b.getInt("iPolyType");
				dxfPrjCode = b.getInt("iDxfPrjCode");
				importType = b.getInt("iImportType");
				cadArgTip = b.getString("strCadArgTip");
				selAreaText = b.getString("strSelArea");
				setSecure = b.getBoolean("bSetSecure");
				projSysName = b.getString("mProjSysName");
				lng = b.getDouble("lng", 0);
				lat = b.getDouble("lat", 0);
				boolean bReal = b.getBoolean("bReal", false);
				if(ActivityHolder.mainActivity != null) {
					UiHelper.setVisibility(ActivityHolder.mainActivity.bottomBarLayout, View.VISIBLE);
				}
				if( setRelatePrjOnMap )
				{
					VcOvRelateProj pRelateProj = DataUtils.castTo(b.getSerializable("ovRelateProj"), VcOvRelateProj.class);
					if(pRelateProj == null) return;
					cadArgv.ovRelateProj = pRelateProj;
					JNIOMapSrv.AddOvRelateProjListInfo(pRelateProj);
					projSysName = DataUtils.toStr(pRelateProj.strName);
				}
				// A picked longitude below 72 or above 138 is rejected. Otherwise the Mercator
				// config is set to the projection GetPrjCodeByLng gives. If IsPointInBox rejects
				// the point, a message is shown and that config stays changed.
				if(lng != 0)
				{
					if(lng < 72 || lng > 138) {
						oFun.showMessage(this, null, LangUtil.tr("您选择的区域超出范围之外！"));
						return;
					}
					cadArgv.maCfg.iCoordType = 5;
					cadArgv.maCfg.fPrjScale = 1.0;
					cadArgv.maCfg.iConvType = 4;
					cadArgv.maCfg.iFixedProj = JNIOCommon.GetPrjCodeByLng(lng);
					boolean bRange = JNIOMapLib.IsPointInBox(lat, lng, bReal, cadArgv.maCfg);
					if( !bRange )
				  	{ 
						oFun.showMessage(this, null, LangUtil.tr("采用智能解析计算出的坐标参数与该项目实际位置有较大偏差，建议改用经典导入模式下的关联点转换坐标设置坐标参数。"));
				  		return;
				  	}
				}
			}
		}
	}
	
	void setTitleText(){
		UiHelper.setText(titleView, LangUtil.tr("CAD坐标设置"));
	}
	
	/**
	 * readIntentArgs runs before the layout. The adapter is created before buildItemList, and
	 * created is set only after the first build.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentArgs();
		setContentView(R.layout.cad_argv_import_activity);
		titleView = findViewById(R.id.idTextViewTitle);
		cancelButton = findViewById(R.id.idButtonClose);
		parseButton = findViewById(R.id.idButtonParse);
		listView = findViewById(R.id.idListViewCadSet);
		setTitleText();
		// On a fresh start, defaults come from the native system settings; the show flag maps to a
		// type as in onItemAction.
		if( !selPoint )
		{
			projSysName = JNIOMapSrv.GetOvRelateProjSysName();
			cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
			cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
			
			cadArgv.iPolyType = polyType;
			cadArgv.iUtmZone = JNIOMapSrv.GetFixUtmZone();
			cadArgv.iUtmNorth = 0;
			cadArgv.iPolyType = 0;
			
			int iMapShow = JNIOMapSrv.GetMapCoordShowFlag();
			cadArgv.iCadCoordType = 5;
			if( iMapShow == 0 ) cadArgv.iCadCoordType = 1;
			else if( iMapShow == 1 ) cadArgv.iCadCoordType = 5;
			else if( iMapShow == 2 ) cadArgv.iCadCoordType = 7;
			else if( iMapShow == 3 ) cadArgv.iCadCoordType = 4;
			else if( iMapShow == 4 ) cadArgv.iCadCoordType = 6;
			
			// The DXF box is deleted and created again for this file.
			JNIOMapLib.DeleteDxfBox();
			JNIOMapLib.InitDxfBox();

			// Above 1, the Mercator preset for that projection is used. At 1, type 6 with
			// coordinate type 5 is forced, filling 4001 defaults when the type was not already 5,
			// and pendingUpdate is cleared. At 0 or below, relate point mode is used.
			dxfPrjCode = JNIOCommon.GetCGCS2000PrjCode();
			boolean bSmartCoord = false;
			// At this point both backups are the same object as cadArgv.
			maCfgBackup = this.cadArgv;
			cadArgvBk = this.cadArgv;
			if(dxfPrjCode > 1)
			{
				bSmartCoord = true;
				cadArgv.maCfg.iFixedProj = dxfPrjCode;
				cadArgv.maCfg.iCoordType = 5;
				cadArgv.maCfg.fPrjScale = 1.0;
				cadArgv.maCfg.iConvType = 4;
				cadArgv.iCadCoordType = 6;
			}
			else if( dxfPrjCode == 1 )
			{
				if(this.cadArgv.maCfg.iCoordType == 5 )
				{
					if(cadArgv.maCfg.iConvType != 4)
					{
						bSmartCoord = true;
					}else{
						VcShpPrj pPrj = new VcShpPrj();
						// Smart mode is needed when FillPrj fails or the projection's false
						// easting is not 500000.
						bSmartCoord = !JNIOCommon.FillPrj(this.cadArgv.maCfg.iFixedProj, pPrj)
								|| (pPrj.dFalse_Easting != 500000);
					}
				}else{
					bSmartCoord = true;
					cadArgv.maCfg.iFixedProj = 4001;
					cadArgv.maCfg.fPrjScale = 1.0;
					cadArgv.maCfg.iConvType= 4;
				}
				cadArgv.iCadCoordType = 6;
				cadArgv.maCfg.iCoordType = 5;
				
				cadArgvBk = cadArgv;
				pendingUpdate = false;
			}
			else{
				fixedCoord = true;
				cadArgv.iCadCoordType = 4;
				bSmartCoord = (JNIOMapSrv.GetMapCoordShowFlag() != 3);
				
			}
			maCfgBackup.iCadCoordType = cadArgv.iCadCoordType;
			// && binds tighter than ||, so parsing starts disabled for dxfPrjCode 0, or for 1 with
			// bSmartCoord. The area or relate-point actions, or any later refreshCoordHint, enable
			// it again.
			if (bSmartCoord && dxfPrjCode == 1 || ( dxfPrjCode == 0 ) ) {
				UiHelper.setEnabled(parseButton, false);
			}
			refreshCoordHint();
		}
		parseButton.setOnClickListener(this);
		UiHelper.setVisibility(parseButton, View.VISIBLE);
		UiHelper.setText(parseButton, LangUtil.tr("开始解析"));
		cancelButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ItemListAdapter4(this, listItems); 
		listView.setAdapter(adapter);
		
		onItemsRefreshed();
		buildItemList();
		created = true;
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static selection so a later 21104 result does not read stale ids.
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}
		// Stops the polling timer that the parse button started.
		impexCallback.stop();
		super.onDestroy();
	}
	
	@Override  
 	//点击listview中item的处理
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)  
	{  	
		if( arg0 == listView )
	    {
			TreeNode m = (TreeNode)listItems.get(arg2);
			if( m == null ) return;
			// Tapping a row with index 2 toggles its switch through the row's listener.
			if( m.index == 2 )
			{
				m.slipListener.onSlipChanged( m.switchButton, !m.checked );
			}
			int id = m.code;
			// Option rows open SingleCheckActivity; the choice returns to onActivityResult under
			// the row's code, with the list position as iData.
			if(id == constOne || id == constZero || id == itemUtmZone || id == itemUtmNorth || id == itemRelateProj)
			{
				SingleCheckActivity.launchFromItem(this, arg2, m);
				return;
			}
	    }
    }
}
