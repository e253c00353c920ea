/*
 * Edits one transverse Mercator parameter set (VcMercatorArgv) that arrives in the launching
 * intent and shows it as a list of TreeNode rows. The working copy argv is the shared state:
 * selector rows and numeric rows read from it and write into it, and rebuildItems regenerates the
 * visible rows from the current coordinate and conversion type after each structural change. A
 * coordinate-type change cascades through refreshConvTypeItems, refreshConvItems,
 * refreshModeItems, refreshFixedProjItems and loadFixedProj, in that order. Child activities
 * calculate or pick parameters and return them through onActivityResult. buildArgv assembles a new
 * argument object holding only the fields relevant to the chosen conversion type, which is either
 * returned to the caller or stored by name through the native config store.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MercatorCoordActivity extends ImmersiveBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnSlipChangedListener {
		/**
		 * Request codes for the calculator and ellipsoid child activities; onActivityResult
		 * dispatches on them before it falls through to the selector-row results.
		 */
		final int reqCalcSevenParam=101;
		final int reqAddSevenParam=102;
		final int reqCalcSimpParam=103;
		final int reqEllipsoidSet=104;
		TextView titleView;
		Button backButton;
		Button saveButton;
		ListView listView;
		boolean radianMode;
		/**
		 * Rows backing the adapter. rebuildItems clears and refills this list, so a row's position
		 * shifts whenever rows are shown or hidden.
		 */
		ArrayList items = new ArrayList();
		ItemListAdapter4 adapter=null;
		TreeNode coordTypeItem=null;
		TreeNode convTypeItem=null;
		TreeNode fixedProjItem=null;
		TreeNode convModeItem=null;
		/**
		 * Working copy of the parameters. InitBundleData loads it from the intent, and a loaded
		 * config replaces it wholesale; every row's syncValue formats a field of whatever object
		 * this currently holds.
		 */
		VcMercatorArgv argv=null;
		/**
		 * Read from the "bAdd" extra. In add mode the title save button is hidden, and a
		 * successful config save finishes the activity with "bAdd" set.
		 */
		boolean addMode = false;
	
		/**
		 * Codes of the four selector rows. onActivityResult also treats request codes 1 to 4 as
		 * the picker results for the rows with these codes.
		 */
		final int typeCoordItem = 1;
		final int typeConvItem = 2;
		final int typeModeItem = 3;
		final int typeParamItem = 4;
		
		/**
		 * Codes of the numeric rows; editItemValue maps each code to the argv field it writes.
		 */
		final int itemPrjScale = 10;			// 投影比例尺
		final int itemMeridian = 11;			// 中央经线
		final int itemLatBaseline = 12;			// 纬度基线(单位为度)
		final int itemEastOffset = 13;			// 东偏移(单位为米)
		final int itemNorthOffset = 14;			// 北偏移(单位为米)
		final int itemDx = 21;					// 平移 DX(米)
		final int itemDy = 22;					// 平移 DY(米)
		final int itemDz = 23;					// 平移 DZ(米)
		final int itemRx = 24;					// 绕X轴旋转 RX(秒)
		final int itemRy = 25;					// 绕Y轴旋转 RY(秒)
		final int itemRz = 26;					// 绕Z轴旋转 RZ(秒)
		final int itemKk = 27;
		final int itemDt = 28;
		final int itemDk = 29;
		final int itemBandCode = 30;
		final int itemUseOffset = 31;			// 使用偏移校正参数
		final int itemOffsetX = 32;				// 横轴偏移(东偏移)(useOffset==1时有效)
		final int itemOffsetY = 33;				// 纵轴偏移(北偏移)(useOffset==1时有效)
		final int itemOffsetZ = 34;
		final int itemElev = 35;				// 投影高度(useOffset==1时有效)
		
		/**
		 * Codes of the action rows handled in onItemAction. btnLoadConfig's value 42 equals the
		 * literal request code used to launch the config picker and tested in onActivityResult.
		 */
		final int btnCalc = 41;
		final int btnLoadConfig = 42;
		final int btnSaveConfig = 43;
		
		/**
		 * Called by the adapter for execute-trigger rows and tip buttons on rows whose holder is
		 * this activity; the work is chosen by item.code.
		 */
		@Override
		public void onItemAction(ArrayAdapter listAdapter, int position, View view, TreeNode item, Object actObj) {
			switch(item.code) {
				case btnCalc:{
					int dstCoordType= coordTypeItem.getCurrentIntValue();
					int convType=convTypeItem.getCurrentIntValue();
					
					// Each calculable conversion type opens its own calculator, with the target
					// coordinate type passed as "iDstCoordType" where the calculator takes it. Any
					// other conversion type does nothing, and rebuildItems only shows this row for
					// these three types.
					if(convType==IOVMapMgr.TMER_CONV_7PARAM) {
						Bundle bundle = new Bundle();
						bundle.putInt("iDstCoordType", dstCoordType);
						UiHelper.startActivityForResultWithExtras(MercatorCoordActivity.this, CalcSevenParamActivity.class, reqCalcSevenParam, bundle);
					} else if (convType==IOVMapMgr.TMER_CONV_ADD7PARAM) {
						Bundle bundle = new Bundle();
						bundle.putInt("iParamType", 1);
						bundle.putInt("iDstCoordType", dstCoordType);
						UiHelper.startActivityForResultWithExtras(MercatorCoordActivity.this, AddSevenParamActivity.class, reqAddSevenParam, bundle);
					} else if (convType==IOVMapMgr.TMER_CONV_SIMPLE) {
						UiHelper.startActivityForResultWithExtras(MercatorCoordActivity.this, CalcSimpParamActivity.class, reqCalcSimpParam, null);
					}	
					break;
				}
				case btnLoadConfig:{
					Bundle bundle = new Bundle();
					bundle.putInt("iSltType", 1);
					bundle.putBoolean("bSltItem", true);
					UiHelper.startActivityForResultWithExtras(MercatorCoordActivity.this, MerCoordMgrActivity.class, 42, bundle);
					break;
				}
				case btnSaveConfig:{
					// A null result means buildArgv has already shown its validation message, so
					// no name is asked for.
					final VcMercatorArgv argv2 = buildArgv();
					if (argv2 == null)
						break;
					final MercatorCoordActivity activity = this;
					DialogUtils.showSimpleInputDialog(
						this,
						(name) -> {
							// An existing name aborts the save with a message, and nothing is
							// written to the store.
							if (MapFunctions.containsMerArgvName(name)) {
								oFun.showMessageDialog(activity, null, LangUtil.translate("已存在同名的墨卡托投影坐标方案"));
								return;
							}
							JNIOMapSrv.DbCfgAddMerArgvExt(name, argv2);
							// Outside add mode the activity stays open after storing, so the user
							// can keep editing.
							if (activity.addMode) {
								Bundle resultBundle = new Bundle();
								resultBundle.putBoolean("bAdd", true);
								UiHelper.finishOkWithExtras(activity, resultBundle);
							}
						},
						item.title,
						LangUtil.format("%s:", LangUtil.translate("请输入名称")),
						null,
						null,
						null,
						0);
					
					break;
				}
				// Reached from the tip button that rebuildItems adds to the coordinate-type row
				// only for the custom WGS84 type. argv.fLongHalfAxis holds the semi-major axis
				// plus the elevation fOffsetZ, so the elevation is subtracted before sending. For
				// example, a stored 6378237 with elevation 100 is sent as 6378137, and
				// onActivityResult adds the returned elevation back.
				case typeCoordItem:{
					// 设置椭球参数
					Bundle bundle = new Bundle();
					bundle.putDouble("fLongHalfAxis", argv.fLongHalfAxis - argv.fOffsetZ);
					bundle.putDouble("fOblatenessInv", argv.fOblatenessInverse);
					bundle.putDouble("fElev", argv.fOffsetZ);
					UiHelper.startActivityForResultWithExtras(MercatorCoordActivity.this, MerEllipsoidSetActivity.class, reqEllipsoidSet, bundle);
					break;
				}
				// The rotation row's "switch" tip button flips the unit flag, converts argv.fDt to
				// the new unit, and rebuilds the rows so the title shows the new unit.
				case itemDt:{
					setRadianMode(true);
					rebuildItems();
					break;
				}
			}
			
		}
		/**
		 * Only the offset switch is handled; the rows are rebuilt so the X, Y and elevation rows
		 * appear or disappear. onItemClick also calls this directly when the whole switch row is
		 * tapped.
		 */
		@Override
		public void onSlipChanged(View v, boolean checkState) {
			TreeNode item = TreeNode.fromSwitchView(v);
			if(item == null)
				return;
			
			switch(item.code) {
				case itemUseOffset:{	// 使用偏移校正参数
					argv.bUseOffset = checkState;
					rebuildItems();
					break;
				}
			}
		}
		
		/**
		 * Copies scale, origin latitude, false easting and northing and the central meridian of
		 * the selected preset into argv. This happens only in fixed conversion mode with a
		 * coordinate type that has presets; if FillPrj rejects the code, argv is left unchanged.
		 */
		void loadFixedProj()
		{
			int type=coordTypeItem.getCurrentIntValue();
			int mode=convTypeItem.getCurrentIntValue();
			int fixed=fixedProjItem.getCurrentIntValue();
			if(mode==IOVMapMgr.TMER_CONV_FIXED&&JNIODef.IS_FIXED_TMER_COORD_TYPE(type)) {
				VcShpPrj prj=new VcShpPrj();
				if(JNIOCommon.FillPrj(fixed, prj)) {
					argv.fPrjScale=prj.dScale_Factor;
					argv.fLatBaseline=prj.dLatitude_Of_Origin;
					argv.fEastOffset=prj.dFalse_Easting;
					argv.fNorthOffset=prj.dFalse_Northing;
					argv.fMeridian=prj.dCentral_Meridian;
				}
				
			}
		}

		/**
		 * Handles, in order: the UiHelper shared path, the config picker, the ellipsoid editor,
		 * the three calculators, and finally the single-choice picker results for selector and
		 * text rows.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// A non-negative return means UiHelper consumed the result, and nothing else here
			// runs.
			if (UiHelper.handleActivityResult(this, requestCode, resultCode, intent) >= 0)
				return;
			
			Bundle bundle = UiHelper.getResultExtras(resultCode, intent);
			if (bundle == null)
				return;
			// A loaded config is accepted only when exactly one non-null entry was selected; its
			// argv replaces the working copy, and the conversion lists are rebuilt to match its
			// types.
			if(requestCode==42) {
				Object serialList = OvSerializableArray.gettSerializableArray(bundle, "oListMerExtSel");
				VcMercatorArgvExt[] list = DataUtils.castObject(serialList, VcMercatorArgvExt[].class);
				VcMercatorArgvExt data=null;
				if((list!=null)&&(list.length==1)&&(data=list[0])!=null) {
					argv=data.argv;
					refreshConvTypeItems();
					// Stored sets hold fDt in radians (buildArgv converts it before returning), so
					// while the rows show degrees, the loaded value is converted with ToDeg.
					if(!radianMode) {
						setRadianMode(false);
					}
					rebuildItems();	
					return;
				}
				return;
			} else if(requestCode==reqEllipsoidSet) {
				double longHalfAxis= bundle.getDouble("fLongHalfAxis");
				double oblatenessInv= bundle.getDouble("fOblatenessInv");
				double elev= bundle.getDouble("fElev");
				// Non-positive axis or flattening results are ignored and leave argv untouched.
				if (longHalfAxis<=0||oblatenessInv<=0) return;
				// The elevation is folded back into the stored axis. The rows are rebuilt only
				// when the elevation changed, because the axis and flattening have no row of their
				// own.
				argv.fLongHalfAxis=longHalfAxis+elev;
				argv.fOblatenessInverse=oblatenessInv;
				if(argv.fOffsetZ!=elev) {
					argv.fOffsetZ=elev;
					rebuildItems();
					return;
				}
				return;
			}
			else if(requestCode==reqAddSevenParam||requestCode==reqCalcSevenParam||requestCode==reqCalcSimpParam) {
				VcMercatorArgv data=DataUtils.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
				if(data==null) {
					oFun.showMessage(MercatorCoordActivity.this, LangUtil.translate("未知错误"));
					return;
				}
				if(requestCode==reqAddSevenParam) {
					// The add-seven-parameter result goes through a native computation that yields
					// three translations; only the meridian and DX, DY and DZ are copied from it.
					double[] dList=JNIOMapSrv.ComputeThreeParameters(data,data.iCoordType,data.fMeridian);
					if(dList==null) {
						oFun.showMessage(MercatorCoordActivity.this, LangUtil.translate("计算参数失败"));
						return;
					}
					argv.fMeridian=data.fMeridian;
					argv.fDx=dList[0];
					argv.fDy=dList[1];
					argv.fDz=dList[2];
				} else if(requestCode==reqCalcSevenParam){
					// A full seven-parameter result copies the meridian, the three translations,
					// the three rotations and the scale.
					argv.fMeridian=data.fMeridian;
					argv.fDx=data.fDx;
					argv.fDy=data.fDy;
					argv.fDz=data.fDz;
					argv.fRx=data.fRx;
					argv.fRy=data.fRy;
					argv.fRz=data.fRz;
					argv.fKk=data.fKk;
				} else {
					// The simple calculator can change the coordinate type, so its result also
					// resets the offset block (enabled, X zeroed, Y taken from the result) and
					// refreshes the conversion-type list for the new type.
					argv.iCoordType=data.iCoordType;
					argv.fMeridian=data.fMeridian;
					argv.iBandCode=data.iBandCode;
					argv.fOffsetY=data.fOffsetY;
					argv.bUseOffset=true;
					argv.fOffsetX=0;
					refreshConvTypeItems();
				}
				rebuildItems();
				
				return;
			}
			// The remaining results come from SingleCheckActivity: nSelect is the chosen list
			// index, and iData is the row position passed at launch, used to find the row in items
			// again.
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode item = (TreeNode) items.get(iData);
			if(item == null)
				return;
			switch(requestCode) {
				case typeParamItem:
				case typeModeItem:
				case typeCoordItem:
				case typeConvItem:{
					// For a selector, the choice is written into argv and then cascades.
					// Coordinate type refreshes the conversion types; conversion type refreshes
					// the mode and preset lists; a preset choice loads its projection values. A
					// full rebuild follows because the set of rows may differ.
					item.valueIndex = nSelect;
					
					if(requestCode == typeCoordItem) {
						argv.iCoordType= item.getCurrentIntValue();
						refreshConvTypeItems();
					} else if(requestCode == typeConvItem) {
						argv.iConvType= item.getCurrentIntValue();
						refreshConvItems();
					} else if(requestCode == typeModeItem) {
						argv.iConvMode= item.getCurrentIntValue();
					} else if(requestCode == typeParamItem) {
						argv.iFixedProj= item.getCurrentIntValue();
						loadFixedProj();
					}
					rebuildItems();
					return;
				}
			}
			
			// 纯字符串类型
			item.valueIndex = nSelect;
			item.syncValue();
			adapter.notifyDataSetChanged();
			return;
		}
		
		@Override
		public void onClick(View v) {
			// Back closes without a result. Save returns the built set as "oMerArgv" with an OK
			// result only when buildArgv validates.
			if (v == backButton) {
				finish();
			}
			else if (v == saveButton) {
				VcMercatorArgv argv2 = buildArgv();
				if (argv2 != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("oMerArgv", argv2);
					UiHelper.finishOkWithExtras(this, bundle);
				}
				return;
			}
		}
	
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
	
		/**
		 * InitBundleData must succeed before any row touches argv. The adapter is created before
		 * the rows because their index flags are read from it.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(ResourceIds3.layoutMercatorCoord);
			
			// When extras or the parameter set are missing, the activity is already finishing, so
			// no views are set up.
			if (!InitBundleData())
				return;
			
			titleView = (TextView) findViewById(ViewIds.textTitle);
			backButton = (Button) findViewById(ViewIds.btnTitleLeft);
			saveButton = (Button) findViewById(ViewIds.btnTitleRight);
			listView = (ListView) findViewById(ViewIds.listView);
			
			setTitles();
			UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
			backButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			// This overrides the VISIBLE set just above: in add mode the result leaves through the
			// save-config row instead.
			UiHelper.setVisibilityIfChanged(saveButton, addMode?View.GONE:View.VISIBLE);
			listView.setOnItemClickListener(this);

			
			adapter = new ItemListAdapter4(this, items);
			listView.setAdapter(adapter);
			
			//坐标类型-----------------------
			NameList nl = new NameList();
			nl.addNamedValue(JNIOCommon.GetMerCoordType(IOVMapMgr.TMER_CRD_BEIJING_54, false, false), IOVMapMgr.TMER_CRD_BEIJING_54);
			nl.addNamedValue(JNIOCommon.GetMerCoordType(IOVMapMgr.TMER_CRD_XIAN_80, false, false), IOVMapMgr.TMER_CRD_XIAN_80);
			nl.addNamedValue(JNIOCommon.GetMerCoordType(IOVMapMgr.TMER_CRD_CGCS2000, false, false), IOVMapMgr.TMER_CRD_CGCS2000);
			nl.addNamedValue(JNIOCommon.GetMerCoordType(IOVMapMgr.TMER_CRD_WGS84_UTM, false, false), IOVMapMgr.TMER_CRD_WGS84_UTM);
			nl.addNamedValue(JNIOCommon.GetMerCoordType(IOVMapMgr.TMER_CRD_OTHER_WGS84, false, false), IOVMapMgr.TMER_CRD_OTHER_WGS84);
			coordTypeItem = new TreeNode(LangUtil.translate("坐标类型"), typeCoordItem);
			coordTypeItem.index = adapter.INDEX_EDITABLE_ITEM;
			coordTypeItem.tip = LangUtil.translate("设置");
			coordTypeItem.holder = this;
			coordTypeItem.bindIntNameData(nl);
			coordTypeItem.selectIntValue(argv.iCoordType, 0);
			coordTypeItem.syncValue();
			
			//转换类型-----------------------
			convTypeItem = new TreeNode(LangUtil.translate("转换类型"), typeConvItem);
			convTypeItem.index = adapter.INDEX_EDITABLE_ITEM;
			
			fixedProjItem = new TreeNode(LangUtil.translate("参数类型"), typeParamItem);
			fixedProjItem.index = adapter.INDEX_EDITABLE_ITEM;
			
			// The same NameList is reused after reset for the full three-mode list;
			// refreshModeItems may later replace it with a narrower list.
			nl.reset();
			nl.addNamedValue(JNIOMultiLang.GetMerModeTxt(IOVMapMgr.TMER_MODE_FAST), IOVMapMgr.TMER_MODE_FAST);
			nl.addNamedValue(JNIOMultiLang.GetMerModeTxt(IOVMapMgr.TMER_MODE_MEDIUM), IOVMapMgr.TMER_MODE_MEDIUM);
			nl.addNamedValue(JNIOMultiLang.GetMerModeTxt(IOVMapMgr.TMER_MODE_PRECISE), IOVMapMgr.TMER_MODE_PRECISE);
			convModeItem = new TreeNode(LangUtil.translate("模式"), typeModeItem);
			convModeItem.index = adapter.INDEX_EDITABLE_ITEM;
			convModeItem.bindIntNameData(nl);
			convModeItem.selectIntValue(argv.iConvMode, 0);
			convModeItem.syncValue();
			
			// refreshConvTypeItems already cascades to the mode and preset lists; the incoming
			// fDt, held in radians, is then converted to degrees because radianMode starts false,
			// and only after that are the rows built.
			refreshConvTypeItems();
			refreshFixedProjItems();
			loadFixedProj();
			if(!radianMode)
				setRadianMode(false);
			rebuildItems();
		}
	
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
	
		/**
		 * Tapping a switch row toggles it through the slip listener. Switch and action rows stop
		 * there, selector rows open a single-choice picker, and other editable rows open a text
		 * dialog.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			if(parent == listView) {
				TreeNode item = (TreeNode) items.get(position);
				if(item == null)
					return;
				
				if(item.index == adapter.INDEX_SWITCH) {
					item.slipListener.onSlipChanged(item.switchButton, !item.selected);
				}
				
				if((item.code== itemUseOffset)||(item.code== btnCalc)||(item.code== btnLoadConfig)||(item.code== btnSaveConfig)) {
					return;
				}
				if ((item.index & adapter.INDEX_EDITABLE_ITEM) == adapter.INDEX_EDITABLE_ITEM) {
					if ((item.code == typeCoordItem) || (item.code == typeConvItem)||(item.code == typeModeItem)||(item.code == typeParamItem)) {
						// 坐标类型/转换类型/参数类型/模式列表
						SingleCheckActivity.launchFromItem(MercatorCoordActivity.this, position, item);
					}
					else {				
						// 纯字符串类型
						editItemValue(item);
					}
				}
			}
		}		

		/**
		 * Requires extras and a serializable "oMerArgv"; otherwise it logs, finishes the activity
		 * and returns false, so onCreate stops.
		 */
		boolean InitBundleData() {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle == null) {
				AppLog.logDetail(this, "InitBundleData bundle == null");
				finish();
				return false;
			}
			this.argv = DataUtils.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
			addMode = bundle.getBoolean("bAdd",false);
			if (argv == null) {
				AppLog.logDetail(this, "InitBundleData data == null");
				finish();
				return false;
			}
			return true;
		}

		void setTitles() {
			UiHelper.setTextIfChanged(titleView, LangUtil.translate("横轴墨卡托投影坐标"));
			UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
		}
		
		/**
		 * With isChange true the flag is flipped first, and then fDt is converted into the unit
		 * the flag now names. For example, 0.5 degrees toggled to radian mode becomes ToRad(0.5),
		 * about 0.008727, and toggling back gives 0.5 again.
		 */
		void setRadianMode(boolean isChange) {
			if(isChange)
				radianMode=!radianMode;
			
			if (radianMode) {
				argv.fDt = JNIOCommon.ToRad(argv.fDt);
			}
			else {
				argv.fDt = JNIOCommon.ToDeg(argv.fDt); 
			}
		}

		/**
		 * Starts from native defaults and copies over only the fields relevant to the chosen
		 * types. It returns null after showing a message when the input is invalid.
		 */
		public VcMercatorArgv buildArgv() {
		
			VcMercatorArgv retArgv  = JNIOCommon.InitMercatorArgv(false);
			retArgv.iCoordType = coordTypeItem.getCurrentIntValue();
			
			retArgv.iConvType = convTypeItem.getCurrentIntValue();
			// Fixed conversion is valid only for coordinate types with presets; the preset code is
			// then stored.
			if(retArgv.iConvType== IOVMapMgr.TMER_CONV_FIXED) {
				if (!JNIODef.IS_FIXED_TMER_COORD_TYPE(retArgv.iCoordType)) {
					oFun.showMessage(MercatorCoordActivity.this, LangUtil.translate("未知错误"));
					return null;
				}
				retArgv.iFixedProj = fixedProjItem.getCurrentIntValue();
			}
		
			// The parameter block runs only while retArgv.iFixedProj is 0, so a preset with a
			// nonzero code carries just its code plus the offset settings.
			if(retArgv.iFixedProj==0) {
				// A custom ellipsoid must have a positive axis and a positive flattening inverse.
				// The stored axis, which includes the elevation, is copied together with fOffsetZ.
				if (retArgv.iCoordType == IOVMapMgr.TMER_CRD_OTHER_WGS84) {
					double longHalfAxis= argv.fLongHalfAxis;
					double oblatenessInv= argv.fOblatenessInverse;
					if (longHalfAxis <= 0) {
						oFun.showMessage(this, LangUtil.translate("长半轴必须大于0"));
						return null;
					}
					if (oblatenessInv <= 0) {
						oFun.showMessage(this, LangUtil.translate("扁率倒数必须大于0"));
						return null;
					}
					retArgv.fLongHalfAxis= longHalfAxis;
					retArgv.fOblatenessInverse= oblatenessInv;
					retArgv.fOffsetZ= argv.fOffsetZ;
				}
				
				if (JNIODef.IS_CONV_MODE_PARAM_TYPE(retArgv.iConvType)) {
					// 有切换转换模式出现
					retArgv.iConvMode = convModeItem.getCurrentIntValue();
				}
				retArgv.fMeridian=argv.fMeridian;
				// Simple conversion keeps only the band code, while every other type takes DX and
				// DY. Bursa-Wolf adds rotation and scale, converting fDt to radians when it is
				// shown in degrees, so the result always holds radians: 0.5 degrees becomes about
				// 0.008727.
				if (retArgv.iConvType==IOVMapMgr.TMER_CONV_SIMPLE) {
					retArgv.iBandCode=argv.iBandCode;
				} else {
					retArgv.fDx=argv.fDx;
					retArgv.fDy=argv.fDy;
					if(retArgv.iConvType==IOVMapMgr.TMER_CONV_BURSA_WOLF) {
						retArgv.fDt=argv.fDt;
						retArgv.fDk=argv.fDk;
						if(!this.radianMode) {
							retArgv.fDt=(JNIOCommon.ToRad(retArgv.fDt));
						}
					} else {
						retArgv.fDz=argv.fDz;
						// Both seven-parameter types carry the rotations and scale; the fixed
						// seven-parameter type also carries its own projection scale, origin
						// latitude and false offsets.
						if ((retArgv.iConvType == IOVMapMgr.TMER_CONV_7PARAM)
							|| (retArgv.iConvType == IOVMapMgr.TMER_CONV_FIXED_7PARAM)) {
							retArgv.fRx = argv.fRx;
							retArgv.fRy = argv.fRy;
							retArgv.fRz = argv.fRz;
							retArgv.fKk = argv.fKk;
						}
						if (retArgv.iConvType==IOVMapMgr.TMER_CONV_FIXED_7PARAM) {
							retArgv.fPrjScale = argv.fPrjScale;
							retArgv.fLatBaseline = argv.fLatBaseline;
							retArgv.fEastOffset = argv.fEastOffset;
							retArgv.fNorthOffset = argv.fNorthOffset;
						}
					}
				}
			}
			// The offset block is copied whatever the conversion type, and only when the offset
			// switch is on.
			retArgv.bUseOffset = argv.bUseOffset;
			if(retArgv.bUseOffset) {
				retArgv.fOffsetX = argv.fOffsetX;
				retArgv.fOffsetY = argv.fOffsetY;
				retArgv.fOffsetZ = argv.fOffsetZ;
				retArgv.fOffsetZ = argv.fOffsetZ;
			}
			return retArgv;			
		}
		
		/**
		 * Run after a conversion-type change, because both the mode list and the preset list
		 * depend on it.
		 */
		void refreshConvItems() {
			refreshModeItems();
			refreshFixedProjItems();
		}
		
		/**
		 * Rebuilds the mode list only for conversion types that have a selectable mode. Medium is
		 * offered only for plain seven-parameter conversion on a non-custom ellipsoid, so other
		 * cases get just fast and precise.
		 */
		void refreshModeItems() {
			// 转换类型变动后刷新模式列表
			
			int mode = convTypeItem.getCurrentIntValue();
			int type = coordTypeItem.getCurrentIntValue();
			
			if (JNIODef.IS_CONV_MODE_PARAM_TYPE(mode)) {	//有切换转换模式出现
				NameList nl2 = new NameList();
				nl2.addNamedValue(JNIOMultiLang.GetMerModeTxt(IOVMapMgr.TMER_MODE_FAST), IOVMapMgr.TMER_MODE_FAST);
				if ((type != IOVMapMgr.TMER_CRD_OTHER_WGS84) && (mode == IOVMapMgr.TMER_CONV_7PARAM)){
					nl2.addNamedValue(JNIOMultiLang.GetMerModeTxt(IOVMapMgr.TMER_MODE_MEDIUM), IOVMapMgr.TMER_MODE_MEDIUM);
				}
				nl2.addNamedValue(JNIOMultiLang.GetMerModeTxt(IOVMapMgr.TMER_MODE_PRECISE), IOVMapMgr.TMER_MODE_PRECISE);
				convModeItem.bindIntNameData(nl2);
				convModeItem.selectIntValue(argv.iConvMode, 0);
				convModeItem.syncValue();
			}
		}
		
		/**
		 * Rebuilds the conversion-type list for the current coordinate type, then reselects both
		 * types from argv and cascades to the mode and preset lists.
		 */
		void refreshConvTypeItems() {
			// 坐标类型变动后刷新转换类型列表
			
			NameList nl = new NameList();
			int ctype = coordTypeItem.getCurrentIntValue();
			// A custom ellipsoid whose axis and flattening are both still zero is seeded with the
			// WGS84 values, so buildArgv's positivity checks pass unless the user changes them.
			if(ctype == IOVMapMgr.TMER_CRD_OTHER_WGS84 && argv.fLongHalfAxis==0&&argv.fOblatenessInverse==0) {
				argv.fLongHalfAxis= JNIODef.TMER_WGS84_LONG_HALF_AXIS;
				argv.fOblatenessInverse=JNIODef.TMER_WGS84_OBLATENESS_INV;
			}
			// UTM gets none of the four parameter-based conversion types; the fixed and simple
			// entries are added by their own coordinate-type predicates.
			if(ctype != IOVMapMgr.TMER_CRD_WGS84_UTM) {
				nl.addNamedValue(JNIOMultiLang.GetMerConvTypeTxt(IOVMapMgr.TMER_CONV_7PARAM), IOVMapMgr.TMER_CONV_7PARAM);
				nl.addNamedValue(JNIOMultiLang.GetMerConvTypeTxt(IOVMapMgr.TMER_CONV_ADD7PARAM), IOVMapMgr.TMER_CONV_ADD7PARAM);
				nl.addNamedValue(JNIOMultiLang.GetMerConvTypeTxt(IOVMapMgr.TMER_CONV_BURSA_WOLF), IOVMapMgr.TMER_CONV_BURSA_WOLF);
				nl.addNamedValue(JNIOMultiLang.GetMerConvTypeTxt(IOVMapMgr.TMER_CONV_FIXED_7PARAM), IOVMapMgr.TMER_CONV_FIXED_7PARAM);
			}
			
			if(JNIODef.IS_FIXED_TMER_COORD_TYPE(ctype)) {
				nl.addNamedValue(JNIOMultiLang.GetMerConvTypeTxt(IOVMapMgr.TMER_CONV_FIXED), IOVMapMgr.TMER_CONV_FIXED);
			}
			if(JNIODef.IS_COMMON_TMER_COORD_TYPE(ctype)) {
				nl.addNamedValue(JNIOMultiLang.GetMerConvTypeTxt(IOVMapMgr.TMER_CONV_SIMPLE), IOVMapMgr.TMER_CONV_SIMPLE);
			}
			convTypeItem.bindIntNameData(nl);
			coordTypeItem.selectIntValue(argv.iCoordType, 0);
			convTypeItem.selectIntValue(argv.iConvType, 0);
			convTypeItem.syncValue();
			
			refreshConvItems();
		}
		
		/**
		 * Only in fixed mode, this lists every preset code in the coordinate type's native
		 * begin..end range that FillPrj accepts, named by the preset's stored name. A coordinate
		 * type without a range leaves nTo at -1, so the loop adds nothing.
		 */
		void refreshFixedProjItems() {
			int nFrom=0,nTo=-1;
			NameList nl = new NameList();

			int ctype = coordTypeItem.getCurrentIntValue();
			int mode = convTypeItem.getCurrentIntValue();

			if(mode==IOVMapMgr.TMER_CONV_FIXED)
			{
				if(ctype==IOVMapMgr.TMER_CRD_BEIJING_54) {
					nFrom=JNIODef.eBeijing_1954_BEGIN;
					nTo=JNIODef.eBeijing_1954_END;
				} else if(ctype==IOVMapMgr.TMER_CRD_XIAN_80) {
					nFrom=JNIODef.eXian_1980_BEGIN;
					nTo=JNIODef.eXian_1980_END;
				} else if (ctype == IOVMapMgr.TMER_CRD_WGS84_UTM) {
					nFrom=JNIODef.eWGS_1984_UTM_BEGIN;
					nTo=JNIODef.eWGS_1984_UTM_END;
				} else if (ctype == IOVMapMgr.TMER_CRD_CGCS2000) {
					nFrom=JNIODef.eCGCS2000_BEGIN;
					nTo=JNIODef.eCGCS2000_END;
				}
				
				for(;nFrom<=nTo;nFrom++) {
					VcShpPrj prj=new VcShpPrj();
					if(JNIOCommon.FillPrj(nFrom, prj)) {
						nl.addNamedValue(DataUtils.bytesToString(prj.strPrjName), nFrom);
					}
				}
				fixedProjItem.bindIntNameData(nl);
				fixedProjItem.selectIntValue(argv.iFixedProj, 0);
				fixedProjItem.syncValue();
			}

			// Runs even outside fixed mode; loadFixedProj checks the mode itself and does nothing
			// there.
			loadFixedProj();
		}
		
		/**
		 * Clears and re-adds every row in a fixed order. Each numeric row is an anonymous TreeNode
		 * whose syncValue formats the current argv field, so editItemValue can refresh a row by
		 * calling syncValue without a rebuild.
		 */
		public void rebuildItems() {
			String title;
			TreeNode item;
			items.clear();
			
			
			coordTypeItem.syncValue();
			items.add(coordTypeItem);
			
			int type=coordTypeItem.getCurrentIntValue();
			// The index is reset on every rebuild, so the tip-button bit is dropped once the
			// coordinate type is no longer custom WGS84.
			coordTypeItem.index = adapter.INDEX_EDITABLE_ITEM;
			if(type==IOVMapMgr.TMER_CRD_OTHER_WGS84) {				
				coordTypeItem.index = coordTypeItem.index | adapter.INDEX_TIP_BUTTON;
			} 
				
			final int mode = convTypeItem.getCurrentIntValue();
			boolean isUtmCoord = (type == IOVMapMgr.TMER_CRD_WGS84_UTM);
			boolean isFixedProj = false;
			if(mode == IOVMapMgr.TMER_CONV_FIXED) {
				isFixedProj = true;
			}
			// For UTM the conversion-type row is hidden, but its current value still decides which
			// rows follow.
			if (!isUtmCoord) {
				convTypeItem.syncValue();
				items.add(convTypeItem);
			}
			if(isFixedProj) {
				fixedProjItem.syncValue();
				items.add(fixedProjItem);
			}
			//转换参数模式
			if((JNIODef.IS_CONV_MODE_PARAM_TYPE(mode))) {
				convModeItem.syncValue();
				items.add(convModeItem);
			}
			boolean isAddParam = false;
			if (mode == IOVMapMgr.TMER_CONV_ADD7PARAM) {
				isAddParam=true;
			}
			if((mode== IOVMapMgr.TMER_CONV_FIXED_7PARAM)||(isFixedProj)) {
				// 投影比例尺-------------------------------------				
				title = LangUtil.translate("投影比例尺");
				item = new TreeNode(title, itemPrjScale) {
					@Override
					public void syncValue() {
						this.value = JNIOCommon.FormatFloatTextD(argv.fPrjScale);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				// In fixed mode these preset-driven rows are added but hidden, since loadFixedProj
				// fills their values from the preset.
				item.visible = isFixedProj?false:true;
				item.syncValue();
				items.add(item);
			}
			// 中央经线--------------------------------
			title = LangUtil.format("%s[°]",LangUtil.translate("中央经线"));
			item = new TreeNode(title, itemMeridian) {
				@Override
				public void syncValue() {
					this.value = JNIOCommon.FormatFloatTextD(argv.fMeridian);
				}
			};
			item.index = adapter.INDEX_EDITABLE_ITEM;
			item.visible = isFixedProj?false:true;
			item.syncValue();
			items.add(item);
			
			if((mode== IOVMapMgr.TMER_CONV_FIXED_7PARAM)||(isFixedProj)) {
				// 纬度基线(度)
				title = LangUtil.format("%s[°]",LangUtil.translate("纬度基线"));
				item = new TreeNode(title, itemLatBaseline) {
					@Override
					public void syncValue() {
						this.value = JNIOCommon.FormatFloatTextD(argv.fLatBaseline);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				item.visible = isFixedProj?false:true;
				item.syncValue();
				items.add(item);
				
				// 东偏移
				title = LangUtil.format("%s[%s]",LangUtil.translate("东偏移"),LangUtil.translate("米"));
				item = new TreeNode(title, itemEastOffset) {
					@Override
					public void syncValue() {
						this.value = JNIOCommon.FormatFloatTextD(argv.fEastOffset);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				item.visible = isFixedProj?false:true;
				item.syncValue();
				items.add(item);

				
				// 北偏移
				title = LangUtil.format("%s[%s]",LangUtil.translate("北偏移"),LangUtil.translate("米"));
				item = new TreeNode(title, itemNorthOffset) {
					@Override
					public void syncValue() {
						this.value = JNIOCommon.FormatFloatTextD(argv.fNorthOffset);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				item.visible = isFixedProj?false:true;
				item.syncValue();
				items.add(item);
			}
			boolean isBu = (mode== IOVMapMgr.TMER_CONV_BURSA_WOLF);

			// Translations DX and DY are shown for every conversion type except fixed and simple.
			if (!isFixedProj&&(mode != IOVMapMgr.TMER_CONV_SIMPLE)) {
				// 平移DX
				{
					title = LangUtil.format("DX[%s]",LangUtil.translate("米"));
					item = new TreeNode(title, itemDx) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fDx);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;

					item.syncValue();
					items.add(item);
				}
				
				// 平移DY
				{
					title = LangUtil.format("DY[%s]",LangUtil.translate("米"));
					item = new TreeNode(title, itemDy) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fDy);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;
					
					item.syncValue();
					items.add(item);
				}
			}
			if (isBu) {
				//旋转DT
				{
					// The title names the unit currently used by argv.fDt; the tip button switches
					// it through onItemAction.
					final String unit = LangUtil.translate(radianMode ? "弧度" : "角度");
					title = LangUtil.format("%s[%s]",LangUtil.translate("旋转"), unit);
					item = new TreeNode(title, itemDt) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fDt);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM|adapter.INDEX_TIP_BUTTON;
					item.syncValue();
					item.tip=LangUtil.translate("切换");
					item.holder=this;
					items.add(item);
				}
				
				//缩放比例
				{
					title = LangUtil.translate("缩放比例");
					item = new TreeNode(title, itemDk) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fDk);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;
					item.syncValue();
					items.add(item);
				}

			}
			// DZ is shown for both seven-parameter types and for the add-seven-parameter type,
			// which only uses three translations.
			if((mode == IOVMapMgr.TMER_CONV_7PARAM) || (isAddParam) || (mode == IOVMapMgr.TMER_CONV_FIXED_7PARAM)) {
				// 平移 DZ
				{
					title = LangUtil.format("DZ[%s]",LangUtil.translate("米"));
					item = new TreeNode(title, itemDz) {
						@Override
						public void syncValue() {
									this.value = JNIOCommon.FormatFloatTextD(argv.fDz);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;
					item.syncValue();
					items.add(item);
				}
			}
			// Rotations and the ppm scale are shown only for the two seven-parameter types,
			// matching what buildArgv copies.
			if((mode == IOVMapMgr.TMER_CONV_7PARAM) || (mode == IOVMapMgr.TMER_CONV_FIXED_7PARAM)) {
				// 旋转 RX
				{
					title = LangUtil.format("RX[%s]",LangUtil.translate("Second","秒"));
					item = new TreeNode(title, itemRx) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fRx);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;
					
					item.syncValue();
					items.add(item);
				}
				
				// RY
				{
					title = LangUtil.format("RY[%s]",LangUtil.translate("Second","秒"));
					item = new TreeNode(title, itemRy) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fRy);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;
					
					item.syncValue();
					items.add(item);
				}
				
				// RZ
				{
					title = LangUtil.format("RZ[%s]",LangUtil.translate("Second","秒"));
					item = new TreeNode(title, itemRz) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fRz);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;
					
					item.syncValue();
					items.add(item);
				}
				
				// KK
				{
					item = new TreeNode("m[ppm]", itemKk) {
						@Override
						public void syncValue() {
							this.value = JNIOCommon.FormatFloatTextD(argv.fKk);
						}
					};
					item.index = adapter.INDEX_EDITABLE_ITEM;
					
					item.syncValue();
					items.add(item);
				}
			}
			if (mode == IOVMapMgr.TMER_CONV_SIMPLE) {
				// 带区号 iBandCode
				title = LangUtil.translate("带区号");
				item = new TreeNode(title, itemBandCode) {
					@Override
					public void syncValue() {
						this.value = LangUtil.format("%d", argv.iBandCode);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				
				item.syncValue();
				items.add(item);
			}
			// 使用校正参数
			title = LangUtil.translate("使用校正参数");
			// The switch row has no syncValue override; its state comes from selected, which
			// mirrors argv.bUseOffset on each rebuild.
			item = new TreeNode(title, itemUseOffset);
			item.index = adapter.INDEX_SWITCH;
			item.selected = argv.bUseOffset;
			item.slipListener = this;
			items.add(item);
			if(argv.bUseOffset) {
				String s1 =  "△";
				title= LangUtil.format("%sX[%s]",s1,LangUtil.translate("米"));
				item = new TreeNode(title, itemOffsetX) {
					@Override
					public void syncValue() {
						this.value = JNIOCommon.FormatFloatTextD(argv.fOffsetX);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				
				item.syncValue();
				items.add(item);
				title= LangUtil.format("%sY[%s]",s1,LangUtil.translate("米"));
				item = new TreeNode(title, itemOffsetY) {
					@Override
					public void syncValue() {
						this.value = JNIOCommon.FormatFloatTextD(argv.fOffsetY);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				
				item.syncValue();
				items.add(item);

				// 投影高度
				title = LangUtil.translate("投影高度");
				// The elevation row edits argv.fOffsetZ, the same value the ellipsoid editor
				// treats as the elevation.
				item = new TreeNode(title, itemElev) {
					@Override
					public void syncValue() {
						this.value = JNIOCommon.FormatFloatTextD(argv.fOffsetZ);
					}
				};
				item.index = adapter.INDEX_EDITABLE_ITEM;
				item.syncValue();
				items.add(item);
			}

			//----------------------------------------
			if(((mode == IOVMapMgr.TMER_CONV_7PARAM) || (mode == IOVMapMgr.TMER_CONV_ADD7PARAM) 
				|| (mode == IOVMapMgr.TMER_CONV_SIMPLE))&&(type!=IOVMapMgr.TMER_CRD_OTHER_WGS84)) {
				// 计算 转换类型 参数
				final String title2 = JNIOMultiLang.GetMerConvTypeTxt(mode);
				title = LangUtil.fillPlaceholders(LangUtil.translate("计算%1"), title2);
				item = new TreeNode(title, btnCalc);
				item.tip = item.title;
				item.index = adapter.INDEX_EXECUTE_TRIGGER;
				item.holder = this;
				items.add(item);
			}
			//-----------------------------------------
			// 配置加载
			title = LangUtil.translate("载入配置");
			item = new TreeNode(title, btnLoadConfig);
			item.tip = item.title;
			item.index = adapter.INDEX_EXECUTE_TRIGGER;
			item.holder = this;
			items.add(item);

			// 配置保存
			title = LangUtil.translate("保存配置");
			item = new TreeNode(title, btnSaveConfig);
			item.tip = item.title;
			item.index = adapter.INDEX_EXECUTE_TRIGGER;
			item.holder = this;
			items.add(item);
			
			adapter.notifyDataSetChanged();
		}
		/**
		 * Opens a text dialog prefilled with the displayed value. Empty input is ignored. The text
		 * is parsed once as a double, but the meridian, the latitude baseline and the rotation use
		 * the mixed angle decoder on the raw text, and the band code uses atoi. Afterwards only
		 * this row is re-synced and the list redrawn.
		 */
		void editItemValue(TreeNode item) {
			final int c = item.code;
			String title = item.title;
			String value = item.value;
			String hint = LangUtil.format("%s:", LangUtil.translate("请输入"));
			final MercatorCoordActivity activity = this;
			DialogUtils.showSimpleInputDialog(
				this,
				(value2) -> {
					if (value2.isEmpty())
						return;
					double f = JNIOCommon.batof(DataUtils.utf8Bytes(value2));
					if(c == itemPrjScale) {
						argv.fPrjScale=f;
					}
					else if(c == itemMeridian) {
						argv.fMeridian=JNIOCommon.DecodeMixFmtLl(value2);
					}
					else if(c == itemLatBaseline) {
						argv.fLatBaseline=JNIOCommon.DecodeMixFmtLl(value2);
					}
					else if(c == itemEastOffset) {
						argv.fEastOffset=f;
					}
					else if(c == itemNorthOffset) {
						argv.fNorthOffset = f;
					}
					else if(c == itemDx) {
						argv.fDx = f;
					}
					else if(c == itemDy) {
						argv.fDy = f;
					}
					else if(c == itemDz) {
						argv.fDz = f;
					}
					else if(c == itemRx) {
						argv.fRx = f;
					}
					else if(c == itemRy) {
						argv.fRy = f;
					}
					else if(c == itemRz) {
						argv.fRz = f;
					}
					else if(c == itemKk) {
						argv.fKk = f;
					}
					else if(c == itemOffsetX) {
						argv.fOffsetX=f;
					}
					else if(c == itemOffsetY) {
						argv.fOffsetY = f;
					}
					else if(c == itemOffsetZ) {
						argv.fOffsetZ = f;
					}
					else if(c == itemDt) {
						argv.fDt=JNIOCommon.DecodeMixFmtLl(value2);
					}
					else if(c == itemDk) {
						argv.fDk=f;						
					}
					else if(c == itemBandCode) {
						argv.iBandCode=JNIOCommon.atoi(value2);
					}
					else if(c == itemElev) {
						argv.fOffsetZ=f;
					}
					item.syncValue();
					activity.adapter.notifyDataSetChanged();
				},
				title,
				hint,
				value,
				null,
				null,
				0);
		}
}
