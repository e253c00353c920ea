/*
 * Lets the user choose how CAD drawing coordinates map to map coordinates before a DWG/DXF import
 * or export, and hands the resulting VcCadArgv and layer, colour and merge options back. onCreate
 * runs readIntentData first, then seeds cadArgv from JNIOMapSrv and the file's projection code,
 * and calls rebuildItems to turn the fields into TreeNode rows. Row taps go through onItemClick,
 * onItemAction and onSlipChanged. Sub-screens report back through onActivityResult, which updates
 * cadArgv or the flags and rebuilds the list. rebuildItems calls adapter.notifyDataSetChanged, so
 * it must not run before onCreate has created the adapter. startExport packs the final state into
 * a Bundle.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CadArgActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener, SlipButton.OnSlipChangedListener
{
	/**
	 * Request codes for sub-screens; they lie outside the item-id ranges below, so
	 * onActivityResult can tell them apart from list-row results.
	 */
	final int reqLatLngPick = 102;
	final int reqListSel = 103;
    final int reqMercator = 104;
	final int reqOvCenter = 105;
	final int reqRelateProjMgr = 106;
	final int reqRelateProjSet = 107;
	
	TextView titleView;
	Button backButton;
	Button actionButton;
	ListView itemListView;
	
	/**
	 * Working settings edited by every row; cadArgvBk is the snapshot taken in onCreate when
	 * dxfPrjCode is 1, and a copy of it is restored when the import mode is switched back to its
	 * first option.
	 */
	VcCadArgv cadArgv = new VcCadArgv();
	VcCadArgv cadArgvBk= new VcCadArgv();
	
	VcLatLngExt centerLl;
	String projSysName;
	String filePath = null;
	
	boolean exportOnly	= false;
	/**
	 * When false, the coordinate-type row and the settings row are built hidden (visible =
	 * coordChecked).
	 */
	boolean coordChecked= true;
	boolean useNewDxf	= false;
	boolean relateFound	= false;
	boolean quickRelate	= false;
	boolean relateDefault=false;
	boolean selectPoint	= false;
	/**
	 * Set to true once the user has picked a point or chosen an option that makes the action
	 * button usable; with import mode 0 the button is only re-enabled if this is true.
	 */
	boolean relateFlagInit	= false;
	boolean pickingPoint= false;
	boolean created		= false;
	int colorIdx 	= 0;
	int layerIdx 	= 0;
	int mergeFlag = 0;
	/**
	 * Projection code from JNIOCommon.GetCGCS2000PrjCode in import mode; -1 until onCreate sets
	 * it. The values 0, 1 and above 1 each take a different branch in onCreate, rebuildItems and
	 * onItemAction.
	 */
	int dxfPrjCode = -1;
	int importType	= 0;
	
	/**
	 * Inverted sentinels, but readIntentData always overwrites both from the intent, with 0 when a
	 * key is missing. Their difference drives the more-than-6-degrees export warning.
	 */
	double lngMax = -1000;
	double lngMin = 1000;
	double lng	= 0;
	double lat	= 0;
	
	String analysisMsg = "";
	
	ArrayList listItems = new ArrayList();
	ItemListAdapter4 adapter = null;
	
	/**
	 * Row ids, each unique. The ids of single-choice rows also come back as request codes in
	 * onActivityResult, which is why they must not collide with the req constants.
	 */
	final int itemImportMode= 0;
	final int itemCoordSet	= 1;
	final int itemApplySys	= 2;
	final int itemSettings	= 3;
	final int itemReserved	= 4;
	final int itemUtmCoord	= 5;
	final int itemHelpLink	= 6;
	final int itemLatLngCoord	= 7;
	final int itemSmartConvert	= 8;
	final int itemOvCenter	= 22;
	final int itemExportLayer	= 23;
	final int itemUtmZone	= 24;
	final int itemUtmNorth	= 25;
	final int itemPrompt	= 26;
	final int itemOffsetLl	= 27;
	final int itemRelateProj	= 28;
	final int itemLayer	= 29;
	final int itemColor	= 30;
	final int itemMerge	= 31;
	final int itemPolyType	= 32;
	

	@Override
	public void onItemAction(ArrayAdapter adapterArg, int position, View convertView, TreeNode qb, final Object extra) {
		// Only button-style rows reach here. itemPrompt and itemExportLayer are deliberately
		// no-ops.
		switch(qb.itemId)
		{
		case itemApplySys:
		{
			// Pushes the current CAD coordinate choice into the map-wide settings. Each supported
			// type writes its own parameters plus the matching show flag: type 1 writes flag 0,
			// type 5 writes 1, type 4 writes 3 and type 6 writes 4.
			DialogInterface.OnClickListener OnYesListener = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) 
				{
                    if(cadArgv.iCadCoordType == 1 ) {
						JNIOMapSrv.SetAldadorCoordCenter(cadArgv.ovCenter);
                        JNIOMapSrv.SetMapCoordShowFlag(0);
                    }
                   else if(cadArgv.iCadCoordType == 5 ) {
					   JNIOMapSrv.SetFixUtmZone(cadArgv.iUtmZone);
                       JNIOMapSrv.SetMapCoordShowFlag(1);
				   }
                   else if(cadArgv.iCadCoordType == 4 ) {
                       // Type 4 needs a valid project name. If the check fails, the listener
                       // returns without changing anything and without the success message.
                       if( !oFun.checkRelateProjName( CadArgActivity.this, projSysName ) )
                           return;
                       JNIOMapSrv.SetOvRelateProjSysName( projSysName );
                       JNIOMapSrv.SetMapCoordShowFlag(3);
                   }
                   else if(cadArgv.iCadCoordType == 6 ) {
                       JNIOMapSrv.SetMercatorArgv(cadArgv.maCfg);
                       JNIOMapSrv.SetMapCoordShowFlag(4);
                   } else {
                       // Types 7 and 9, or any other value, reach this branch and only show an
                       // error that includes the type number.
                       oFun.showMessage(CadArgActivity.this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"), cadArgv.iCadCoordType));
                       return;
                   }

                    oFun.showMessage(CadArgActivity.this,LangUtil.translate("操作成功"));
				}
			};
			oFun.showConfirm(CadArgActivity.this, null, LangUtil.translate("将当前'CAD坐标设置的值'应用到系统设置的'坐标系'选项中"), OnYesListener);
			break;
		}
		case itemPrompt:
		case itemExportLayer:
		{
			break;
		}
		case itemSettings:
		{
            // The settings row opens a different editor per type. For type 4 the project list is
            // re-read on return whatever the result, while types 1 and 6 feed their edited objects
            // back into cadArgv.
            if(cadArgv.iCadCoordType == 1)
            {
				openOvCenterActivity();
			}
			else if(cadArgv.iCadCoordType == 4)
			{
				UiHelper.startActivityForResultWithExtras(CadArgActivity.this, RelateProjMgrActivity.class, reqRelateProjMgr, null );
			}
            else if(cadArgv.iCadCoordType == 6)
            {
                Bundle extras = new Bundle();
                extras.putSerializable( "oMerArgv", cadArgv.maCfg );
                UiHelper.startActivityForResultWithExtras(CadArgActivity.this, MercatorCoordActivity.class, reqMercator, extras );
            }
			break;
		}
		case itemUtmCoord:
		{
			// Asks for confirmation when the exported longitude span exceeds 6 degrees, e.g.
			// lngMin 100 and lngMax 107.5 give 7.5. Otherwise it exports at once; in both cases
			// the ov-center check stays on.
			if( exportOnly && lngMax - lngMin > 6 )
			{
				DialogInterface.OnClickListener OnYesListener = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) 
					{
						startExport( true );
					}
				};
				oFun.showConfirmWithButton(CadArgActivity.this, null, LangUtil.translate("导出数据的经度范围超过6度，是否继续？"), OnYesListener, LangUtil.translate("是"));
			}
			else {
				startExport( true );
			}
			break;
		}
		case itemHelpLink:
		{
			// The native client returns the link as bytes, which are converted to a String before
			// opening.
			byte[] help = JNIOmClient.GetHelpWebLink( oFun.HelpId.CoordSystemIntro.getCode() );
			String linkStr	= DataUtils.bytesToString( help );
			oFun.openWebLink(CadArgActivity.this, linkStr);
			
			break;
		}
		case itemReserved:
		{
			UiHelper.setButtonEnabled(actionButton, true);
			Bundle extras = new Bundle();

			// The ternary binds after &&. With dxfPrjCode 0 or 1 and type 4 the result is false,
			// so the relate-point setup screen opens. Otherwise the map point-pick path runs
			// unless exportOnly. Example: dxfPrjCode 1 with type 6 in import mode picks a point.
			if( (dxfPrjCode == 0 || dxfPrjCode == 1) && cadArgv.iCadCoordType == 4 ? false : !exportOnly ) {
				pickingPoint = true;
				// Bundles all editable state under the same keys readIntentData restores when
				// bSelPoint is true, so the next instance of this screen can resume after the user
				// long-presses a point on the map.
				extras.putSerializable("cadArgv", cadArgv);
				extras.putSerializable("cadArgvBk",cadArgvBk);
				extras.putString("strPath",filePath);
				extras.putInt("iLayerIdx",layerIdx);
				extras.putInt("iClrIdx", colorIdx );
				extras.putInt("iMergeFlag", mergeFlag );
				extras.putInt("iDxfPrjCode", dxfPrjCode);
				extras.putInt("iImportType", importType);

				extras.putString("mProjSysName", projSysName );
				extras.putBoolean("bSelPoint", true);
				// The main activity is given this class and the extras as its pending target, and
				// this screen then finishes. The bottom bar is hidden and
				// AppSettings.selectingPoint is raised while the user picks.
				ActivityHolder.mainActivity.setPendingTarget(this.getClass(),extras,null);
				UiHelper.finishWithOkExtras(CadArgActivity.this,null);

				ActivityHolder.showTimedTip(LangUtil.translate("请在项目所在区域附近长按选点"), ActivityHolder.mainActivity,50000);
                ActivityHolder.mainActivity.bottomBarLayout.setState(0);
                UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.bottomBar, View.GONE);
                AppSettings.selectingPoint = true;
			}
			else {
				// The relate-point screen returns an ovRelateProj, handled under reqRelateProjSet
				// in onActivityResult.
				extras.putBoolean("bCheckSame",true);
				extras.putBoolean("bFastAddPt",true);
				extras.putBoolean( "bCompany", false);
				UiHelper.startActivityForResultWithExtras(CadArgActivity.this, RelateProjSetActivity.class,reqRelateProjSet, extras );
			}

			break;
		}
		case itemLatLngCoord: {
			// Adopts the map's current coordinate system: it sets import mode 1, maps the show
			// flag to a CAD type and falls back to UTM (5) for unknown flags.
			importType=1;
			int centerFlag=JNIOMapSrv.GetMapCoordShowFlag();

			// A show flag of 2 is rejected with an alert before any state changes.
			if( 2==centerFlag )
			{
				oFun.showAlert(CadArgActivity.this,null, LangUtil.translate("导出dwg/dxf文件不支持经纬度坐标"));
				return;
			}
			pickingPoint=true;
			UiHelper.setButtonEnabled(actionButton, true);

            if(centerFlag==JNIODef.SYS_COORD_SET_TYPE_ALDADOR) cadArgv.iCadCoordType=1;
			else if(centerFlag==JNIODef.SYS_COORD_SET_TYPE_UTM) cadArgv.iCadCoordType=5;
            else if(centerFlag==JNIODef.SYS_COORD_SET_TYPE_RELATE) cadArgv.iCadCoordType=4;
            else if(centerFlag==JNIODef.SYS_COORD_SET_TYPE_MERC) cadArgv.iCadCoordType=6;
            else if(centerFlag==JNIODef.SYS_COORD_SET_TYPE_PROJ) cadArgv.iCadCoordType=9;
            else cadArgv.iCadCoordType=5;
            if( cadArgv.iCadCoordType == 4 )
                projSysName = JNIOMapSrv.GetOvRelateProjSysName();
			cadArgv.ovCenter	= JNIOMapSrv.GetAldadorCoordCenter();
			cadArgv.maCfg		= JNIOMapSrv.GetMercatorArgv();

			coordChecked=true;
			// quickRelate only applies to type 4, so any other adopted type clears it.
			if( cadArgv.iCadCoordType!=4 ) quickRelate=false;
			rebuildItems();
			break;
		}
		}
	}

	@Override
	public void onSlipChanged(View v, boolean isChecked) {
		// The switch view is mapped back to its row. Views with no row are ignored.
		TreeNode qb = TreeNode.fromSwitchView(v);
		if (qb == null) {
			return;
		}
		int index = qb.itemId;
		qb.selected = isChecked;
		// The row's selected state is updated before the switch, so the redraw below shows the new
		// state.
		LangUtil.discard(index);

		switch (index) {
			case itemOffsetLl:
				cadArgv.bOffsetLl = isChecked;
				break;
			case itemSmartConvert:
				// The smart-convert toggle returns early because rebuildItems already notifies the
				// adapter.
				useNewDxf = isChecked;
				rebuildItems();
				return;
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that UiHelper handles itself (a return value of 0 or more) stop here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		// The project manager result is used whatever the result code: the rebuild re-reads the
		// project names and re-selects projSysName.
		if (requestCode == reqRelateProjMgr) {
			rebuildItems();
			return;
		}
		if (resultCode != RESULT_OK) {
			if (requestCode == reqListSel) {
				resetPending();
				rebuildItems();
			}
			return;
		}

		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		if (extras == null) {
			return;
		}
		// A single selected map object (exactly one id, with GetObjItemLlGo returning 7) or a
		// picked lat/lng both end in a list rebuild. A picked point flagged as not offset is
		// converted by JNIOCommon first.
		if (requestCode == 21104 || requestCode == reqLatLngPick) {
			double realLat;
			double realLng;
			if (requestCode == 21104) {
				int[] selectedIds = MapObjSelActivity.selectedIds;
				if (selectedIds == null || selectedIds.length != 1) {
					return;
				}
				int selectId = selectedIds[0];
				VcLatLngLv objLatLng = new VcLatLngLv();
				if (JNIOMapSrv.GetObjItemLlGo(selectId, objLatLng, false) != 7) {
					return;
				}
				realLat = objLatLng.lat;
				realLng = objLatLng.lng;
			} else {
				VcLatLng latLng = new VcLatLng();
				latLng.lat = extras.getDouble("lat", 0.0);
				latLng.lng = extras.getDouble("lng", 0.0);
				boolean isOffset = extras.getBoolean("bOffset", false);
				if (!isOffset) {
					JNIOCommon.RealLlToGoogleL(latLng);
				}
				realLat = latLng.lat;
				realLng = latLng.lng;
			}
			LangUtil.discard(realLat, realLng);
			rebuildItems();
			return;
		}
		if (requestCode == reqListSel) {
			int[] listItemSel = extras.getIntArray("listItemSel");
			resetPending();
			rebuildItems();
			return;
		}
		if (requestCode == reqMercator) {
			cadArgv.maCfg = DataUtils.getSerializable(extras, "oMerArgv", VcMercatorArgv.class);
			rebuildItems();
			return;
		}
		if (requestCode == reqOvCenter) {
			// A missing or wrongly typed center leaves cadArgv.ovCenter unchanged and skips the
			// rebuild.
			VcOvCoordCenter ovCenter = DataUtils.getSerializable(extras, "oOvCoordCenter", VcOvCoordCenter.class);
			if (ovCenter != null) {
				cadArgv.ovCenter = ovCenter;
				rebuildItems();
				return;
			}
			return;
		}
		if (requestCode == reqRelateProjSet) {
			VcOvRelateProj relateProj = DataUtils.castObject(extras.getSerializable("ovRelateProj"), VcOvRelateProj.class);
			if (relateProj != null) {
				cadArgv.ovRelateProj = relateProj;
				// The returned project is registered in the native project list, and its byte name
				// becomes projSysName, so the rebuilt list can select it.
				JNIOMapSrv.AddOvRelateProjListInfo(relateProj);
				projSysName = DataUtils.bytesToString(relateProj.strName);
				rebuildItems();
				return;
			}
			return;
		}
		// The remaining results come from single-choice rows: iData is the row's position in
		// listItems and nSelect the chosen option index. A stale position would throw from get.
		int nSelect = extras.getInt("nSelect");
		int iData = extras.getInt("iData");
		TreeNode qb = (TreeNode) listItems.get(iData);
		if (qb == null) {
			return;
		}
		// Import-mode option value 1 adopts the system center and Mercator settings and enables
		// the button. Any other value restores a fresh copy of cadArgvBk, forces type 6 and
		// enables the button only once a point was picked.
		if (requestCode == itemImportMode) {
			qb.valueIndex = nSelect;
			int index = qb.getCurrentIntValue();
			importType = index;
			boolean isAldador = false;
			if (index == 1) {
				isAldador = true;
			}
			coordChecked = isAldador;
			if (isAldador) {
				cadArgv.ovCenter = JNIOMapSrv.GetAldadorCoordCenter();
				cadArgv.maCfg = JNIOMapSrv.GetMercatorArgv();
				UiHelper.setButtonEnabled(actionButton, true);
			} else {
				cadArgv = copyCadArgv(cadArgvBk);
				cadArgv.iCadCoordType = 6;
				UiHelper.setButtonEnabled(actionButton, pickingPoint);
			}
			rebuildItems();
			return;
		}
		if (requestCode == itemCoordSet) {
			// Before onCreate finishes the button state is left alone. After that, changing the
			// type always enables it.
			if (created) {
				UiHelper.setButtonEnabled(actionButton, true);
			}
			qb.valueIndex = nSelect;
			cadArgv.iCadCoordType = qb.getCurrentIntValue();
			if (cadArgv.iCadCoordType != 4) {
				quickRelate = false;
			} else {
				// Choosing type 4 brings back the quick-relate row only if onCreate defaulted to
				// type 4.
				quickRelate = relateDefault;
			}
			rebuildItems();
			return;
		}
		if (requestCode == itemUtmZone) {
			qb.valueIndex = nSelect;
			cadArgv.iUtmZone = qb.getCurrentIntValue();
		} else if (requestCode == itemUtmNorth) {
			qb.valueIndex = nSelect;
			cadArgv.iUtmNorth = qb.getCurrentIntValue();
		} else {
			if (requestCode == itemRelateProj) {
				UiHelper.setButtonEnabled(actionButton, true);
				qb.valueIndex = nSelect;
				String currentName = qb.getCurrentName();
				projSysName = currentName;
				double[] dElev = {0.0};
				cadArgv.ovRelateProj = JNIOMapSrv.FindOvRelateProjListInfo(currentName);
				if (cadArgv.ovRelateProj == null) {
					return;
				}
				// Smart conversion is offered only if the native call succeeds and dElev is not -1
				// and is below 30; the negated comparison also rejects NaN. Otherwise the message
				// and flags are cleared. Example: dElev 12.3456 is shown as 12.35.
				if (false == JNIOMapLib.SetRelatePtToCGCSCoord(false, cadArgv.ovRelateProj, dElev) || dElev[0] == -1.0 || !(dElev[0] < 30.0)) {
					analysisMsg = "";
					useNewDxf = false;
					relateFound = false;
				} else {
					analysisMsg = LangUtil.fillPlaceholders(LangUtil.translate("智能解析法假定该文件的坐标系为CGCS2000。\r\n该方法产生的误差大致在%1m之内"), LangUtil.format("%.02f", dElev[0]));
					useNewDxf = true;
				}
				rebuildItems();
				return;
			}
			if (requestCode == itemLayer) {
				qb.valueIndex = nSelect;
				layerIdx = qb.getCurrentIntValue();
			} else if (requestCode == itemColor) {
				qb.valueIndex = nSelect;
				colorIdx = qb.getCurrentIntValue();
			} else if (requestCode == itemMerge) {
				qb.valueIndex = nSelect;
				mergeFlag = qb.getCurrentIntValue();
			} else if (requestCode == itemPolyType) {
				qb.valueIndex = nSelect;
				cadArgv.iPolyType = qb.getCurrentIntValue();
			} else {
				return;
			}
		}
		// Simple selections only refresh the row's text; the list structure is unchanged, so no
		// rebuild is needed.
		qb.syncValue();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		if ( v == backButton ) {
			finish();
		} else if( v == actionButton ) {
            // Same longitude-span confirmation as the itemUtmCoord row.
            if( exportOnly && lngMax - lngMin > 6 ) {
                DialogInterface.OnClickListener OnYesListener = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {

                        startExport( true );
                    }
                };
                oFun.showConfirmWithButton(CadArgActivity.this, null, LangUtil.translate("导出数据的经度范围超过6度，是否继续？"), OnYesListener, LangUtil.translate("是"));
            }
            else {
                startExport( true );
            }

        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate( savedInstanceState);
    	
		// readIntentData finishes the activity when the intent has no extras. Returning here skips
		// the layout and listeners.
		if( !readIntentData() )
			return;
		
		setContentView(ResourceIds3.cadArgLayout);
		
		//得到主要界面按钮控件
		titleView	= (TextView)findViewById(ViewIds.titleText);
		backButton	= (Button)findViewById(ViewIds.backButton);
		actionButton= (Button)findViewById(ViewIds.actionButton);
		itemListView= (ListView)findViewById(ViewIds.itemList);
		
		updateTitle();

		OnConclude:
		{
			// A resumed point-pick session keeps the state restored from the intent and skips all
			// defaults.
			if( selectPoint )
				break OnConclude;

			projSysName = JNIOMapSrv.GetOvRelateProjSysName();

			cadArgv.ovCenter	= JNIOMapSrv.GetAldadorCoordCenter();
			cadArgv.maCfg		= JNIOMapSrv.GetMercatorArgv();
			quickRelate = false;

			// The UTM zone defaults to the map's fixed zone and to the northern hemisphere (1),
			// then is refined from the file center below.
			cadArgv.iUtmZone	= JNIOMapSrv.GetFixUtmZone();
			cadArgv.iUtmNorth	= 1;
			cadArgv.iPolyType   = 0;
            
            if(centerLl != null) {
                VcLatLng mcLl = new VcLatLng();
                mcLl.lat = centerLl.lat;
                mcLl.lng = centerLl.lng;

                // A center flagged as not real lat/lng is converted by JNIOCommon before the zone
                // and hemisphere are computed.
                if( centerLl.bRealLl == 0 ) {
                    JNIOCommon.GoogleLlToRealL(mcLl);
                }

                int uzone = JNIOCommon.CalcUtmZone( mcLl.lat,mcLl.lng );
                // Only zones 1 to 60 are accepted; any other result keeps the fixed-zone default.
                if( uzone >= 1 && uzone <= 60 )
                    cadArgv.iUtmZone = uzone;

                if( mcLl.lat < 0 ) {
                    cadArgv.iUtmNorth = 0;
                }

                // A default ov-center is moved onto the file center so that type 1 starts near the
                // data.
                if( JNIOCommon.IsDefaultOvCoord(cadArgv.ovCenter) )
				{
					cadArgv.ovCenter.cLat	= mcLl.lat;
					cadArgv.ovCenter.cLng	= mcLl.lng;
				}
            }
            
			int showType = JNIOMapSrv.GetMapCoordShowFlag();
            // Same flag-to-type mapping as itemLatLngCoord, except that here the
            // latitude/longitude flag maps to 7 and the PROJ flag is not mapped.
            cadArgv.iCadCoordType=5;
            
            if( showType == JNIODef.SYS_COORD_SET_TYPE_ALDADOR )
                cadArgv.iCadCoordType = 1;
            else if( showType == JNIODef.SYS_COORD_SET_TYPE_UTM )
                cadArgv.iCadCoordType = 5;
            else if( showType == JNIODef.SYS_COORD_SET_TYPE_RELATE )
                cadArgv.iCadCoordType = 4;
            else if( showType == JNIODef.SYS_COORD_SET_TYPE_MERC )
                cadArgv.iCadCoordType = 6;
            else if( showType == JNIODef.SYS_COORD_SET_TYPE_LATLNG )
                cadArgv.iCadCoordType = 7;

			if(exportOnly) cadArgv.iCadCoordType=6;
			if(!exportOnly)
			{
				JNIOMapLib.InitDxfBox();
				dxfPrjCode=JNIOCommon.GetCGCS2000PrjCode();
				
				// A code above 1 is used as a fixed projection under type 6. Code 1 keeps type 6,
				// sets default projection values only if the coordinate type was not already 5,
				// snapshots the result to cadArgvBk and hides the coordinate rows. Any other code
				// starts in relate-point mode with quick setup.
				if(dxfPrjCode>1)
				{
					cadArgv.maCfg.iFixedProj=dxfPrjCode;
					cadArgv.maCfg.iCoordType=5;
					cadArgv.maCfg.fPrjScale=1.0;
					cadArgv.maCfg.iConvType=4;
					cadArgv.iCadCoordType=6;
				}
				else if(dxfPrjCode==1)
				{
					if (cadArgv.maCfg.iCoordType!=5)
					{
						cadArgv.maCfg.iFixedProj=4001;
						cadArgv.maCfg.fPrjScale=1.0;
						cadArgv.maCfg.iConvType=4;
					}
					cadArgv.iCadCoordType=6;
					cadArgv.maCfg.iCoordType=5;
					cadArgvBk=copyCadArgv(cadArgv);
					coordChecked=false;
				}
				else
				{
					cadArgv.iCadCoordType=4;
					quickRelate=true;
					relateDefault=true;
					relateFlagInit=true;
				}
				if(dxfPrjCode==1||dxfPrjCode==0)
				{
					// With codes 0 and 1 the action button stays disabled until a point, relate
					// project or type is chosen.
					UiHelper.setButtonEnabled(actionButton, false);
				}
			}
			else {   //设置导出的dwg/dxf坐标系
				showType = JNIOMapSrv.GetMapCoordShowFlag();
                // fMeridian 0 with flag 4 and a fixed projection falls back to that projection's
                // central meridian from FillPrj.
                double offCenter=cadArgv.maCfg.fMeridian;
                if(showType == 4 && offCenter==0 && cadArgv.maCfg.iFixedProj>0 )
                {
                    VcShpPrj prj = new VcShpPrj();
                    if(true == (JNIOCommon.FillPrj( cadArgv.maCfg.iFixedProj,prj )) ) {
                        offCenter= prj.dCentral_Meridian;
                    }
                }

				// keep the current projection if its central meridian covers the data, or the data is too wide
				if( ( showType == 4 && offCenter!=0 )
				&&( 	( !(offCenter -1.5 > lngMax) && !(offCenter+1.5 < lngMin) )
				|| !(lngMax - lngMin < 6) )
						) break OnConclude;
                // Otherwise the data midpoint picks a fixed projection, e.g. lngMin 113 and lngMax
                // 121 give 117. Midpoints outside 74 to 136 switch export to UTM instead.
                double tmpscf=(lngMax+lngMin)/2.0;
                if( (tmpscf>74 && tmpscf<136) ) {
                    cadArgv.maCfg.iFixedProj=JNIOCommon.GetPrjCodeByLng(tmpscf);
                    cadArgv.maCfg.iCoordType    =5;
                    cadArgv.maCfg.fPrjScale=1.0;
                    cadArgv.maCfg.iConvType=4;
                }
                else {
                    cadArgv.iCadCoordType=5;
                }
            }
		}
		
		actionButton.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(actionButton, View.VISIBLE);
		String actionName;
		if(exportOnly) actionName="导出";
		else           actionName="开始解析";
		UiHelper.setTextIfChanged(actionButton, LangUtil.translate(actionName));
		
		backButton.setOnClickListener(this);

		itemListView.setOnItemClickListener(this);
		// The adapter must exist before rebuildItems, which notifies it.
		adapter = new ItemListAdapter4(CadArgActivity.this, listItems);
        itemListView.setAdapter(adapter);
		//显示列表
		resetPending();
		rebuildItems();

		created = true;
	}
	
	@Override
	protected void onDestroy() {
        // The static selection is cleared so that a later screen does not reuse this screen's
        // object pick.
        if( MapObjSelActivity.selectedIds != null )
        	MapObjSelActivity.selectedIds = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		if (l == itemListView) {
			TreeNode qb = (TreeNode) listItems.get(position);
			if (qb == null) {
				return;
			}

			// Rows with index 2 are switch rows, and a tap anywhere on the row flips the switch
			// through its listener.
			switch (qb.index) {
				case 2: {
					qb.slipListener.onSlipChanged(qb.switchButton, !qb.selected);
					break;
				}
			}

			switch (qb.itemId) {
				case itemLayer:
				case itemColor:
				case itemMerge:
				case itemPolyType:
				case itemUtmZone:
				case itemUtmNorth:
				case itemRelateProj:
				case itemCoordSet:
				case itemImportMode:
					// Single-choice rows open SingleCheckActivity; their result comes back with
					// the row's item id as the request code.
					SingleCheckActivity.launchFromItem(this, position, qb);
					return;
			}
		}
	}

	public String describeCoordType()
	{
        // Ordinary coordinate and conversion types are shown by name. The projection coordinate
        // type or a user projection conversion shows the projection name instead, and that line is
        // omitted when FillPrj fails.
        String desc = JNIOCommon.GetMerCoordType(cadArgv.maCfg.iCoordType,true,false);
        if(cadArgv.maCfg.iCoordType!=JNIODef.TMER_COORD_TYPE_PROJ && cadArgv.maCfg.iConvType!=IntConstants.MER_CONV_USER_PRJ
        )
		{
			String ConvTypeTxt=JNIOMultiLang.GetMerConvTypeTxt(cadArgv.maCfg.iConvType);
			return LangUtil.format("%s:%s,%s:%s", LangUtil.translate("坐标类型"),desc,LangUtil.translate("转换类型"),ConvTypeTxt);
		}
        else
        {
            VcShpPrj prj=new VcShpPrj();
            String prjDesc = "";
            if( (JNIOCommon.FillPrj(cadArgv.maCfg.iFixedProj,prj)) )
            {
            	prjDesc = LangUtil.format("\n%s: %s",LangUtil.translate("参数类型"), DataUtils.bytesToString( prj.strPrjName));
            }
			return LangUtil.format("%s:%s%s",LangUtil.translate("坐标类型"),desc,prjDesc);
		}
	}

	boolean readIntentData()
	{
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		exportOnly	= extras.getBoolean("bExportOut");
		filePath	= extras.getString("strPath");
		centerLl = DataUtils.castObject(extras.getSerializable("oCenterLl"), VcLatLngExt.class);
		
		selectPoint= extras.getBoolean("bSelPoint",false);
		lngMin		= extras.getDouble("dLngMin");
		lngMax		= extras.getDouble("dLngMax");
		// Restores the state bundled by the itemReserved branch. coordChecked is re-derived as
		// importType 1.
		if(selectPoint)
		{
			pickingPoint=true;
			cadArgv=(VcCadArgv) extras.getSerializable("cadArgv");
			cadArgvBk=(VcCadArgv) extras.getSerializable("cadArgvBk");
			layerIdx 	= extras.getInt("iLayerIdx");
			colorIdx 	= extras.getInt("iClrIdx");
			mergeFlag	= extras.getInt("iMergeFlag");
			dxfPrjCode	= extras.getInt("iDxfPrjCode");
			importType	= extras.getInt("iImportType");
			projSysName=extras.getString("mProjSysName");
			coordChecked=(importType==1);

			lng			= extras.getDouble("lng",0);
			lat			= extras.getDouble("lat",0);
			boolean offset	= extras.getBoolean("bReal",false);
			
			UiHelper.setVisibilityIfChanged(ActivityHolder.mainActivity.bottomBar, View.VISIBLE);
			// A longitude of 0 means no point was passed. Longitudes outside 72 to 138 only raise
			// an alert, leaving maCfg untouched.
			if(lng!=0)
			{
				if(lng<72 || lng>138)
				{
					oFun.showAlert(CadArgActivity.this,null, LangUtil.translate("您选择的区域超出范围之外！"));
				}
				else {
					cadArgv.maCfg.iCoordType    =5;
					cadArgv.maCfg.fPrjScale=1.0;
					cadArgv.maCfg.iConvType=4;
					cadArgv.maCfg.iFixedProj 	= JNIOCommon.GetPrjCodeByLng( lng );
					// The fixed projection is set from the picked longitude. If the native box
					// test puts the point outside the result, a warning suggests the relate-point
					// mode but keeps the values.
					if(! JNIOMapLib.IsPointInBox( lat,lng, offset,cadArgv.maCfg )){
                        oFun.showAlert(CadArgActivity.this,null, LangUtil.translate("采用智能解析计算出的坐标参数与该项目实际位置有较大偏差，建议改用经典导入模式下的关联点转换坐标设置坐标参数。"));
					}
				}
			}
		}
		return true;
	}
	void updateTitle() {
		String title = LangUtil.format("CAD%s", LangUtil.translate("坐标设置"));
		UiHelper.setTextIfChanged(titleView, title);
	}

	void startExport(boolean verifyOvRange)
	{
		Bundle extras=new Bundle();

		// The default ov-center check runs only when verifyOvRange is true. Its confirm button
		// calls back with false so the check is not repeated.
		if(cadArgv.iCadCoordType==1 && verifyOvRange==true)
		{
			if(JNIOCommon.IsDefaultOvCoord(cadArgv.ovCenter)){
				DialogInterface.OnClickListener OnYesListener = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{

						startExport( false );
					}
				};
				String strVal=LangUtil.format("%s\n(%s: %s)\n%s",
						LangUtil.translate("检测到奥维中心点为默认值, 大数多情况下这是一个错误的参数"),
						LangUtil.translate("提示"),
						LangUtil.translate("奥维中心点需要设置在导入导出对象的附近"),
						LangUtil.translate("确定要继续吗？"));
				oFun.showConfirm(CadArgActivity.this, null, strVal, OnYesListener);
				return;
			}
		}
		if(cadArgv.iCadCoordType == 4)
		{
			if( !oFun.checkRelateProjName( CadArgActivity.this, projSysName ) )
            	return;

            cadArgv.ovRelateProj	= JNIOMapSrv.FindOvRelateProjListInfo( projSysName );
            if( cadArgv.ovRelateProj == null )
            {
            	oFun.showMessage(CadArgActivity.this, LangUtil.translate("未知错误"));
            	return;
            }
            
            double[] dElev = { 0 };
            
            // bUseNewDxf is true only when the current project was found in the list, the toggle
            // is on and the native relate setup succeeds. InitDxf runs before that call.
            if(!relateFound) useNewDxf = false;
            
            JNIOMapLib.InitDxf();
            boolean relateOk = JNIOMapLib.SetRelatePtToCGCSCoord( true, cadArgv.ovRelateProj, dElev );
            extras.putBoolean("bUseNewDxf",useNewDxf && relateOk);

		}
		extras.putSerializable("cadArgv", cadArgv);
		extras.putString("strPath",filePath);
		extras.putInt("iLayerIdx",layerIdx);
		extras.putInt("iClrIdx", colorIdx );		
		extras.putInt("iMergeFlag", mergeFlag );
		// With bSelPoint the extras go to KmlExportActivity marked bParsetCad, instead of being
		// returned as this screen's result.
		if(selectPoint) {
			extras.putBoolean("bParsetCad", true);
			UiHelper.startActivityForDefaultResult(CadArgActivity.this, KmlExportActivity.class, extras);
		}
		else {
			UiHelper.finishOkWithExtras(CadArgActivity.this, extras);
		}
	}
	void resetPending()
	{
	}
	public void rebuildItems()
	{
		int nNewSelect;
		// The list is rebuilt from scratch on every call. The row set follows exportOnly,
		// dxfPrjCode, cadArgv.iCadCoordType, importType and quickRelate, and each choice row
		// re-selects its current value from the fields.
		listItems.clear();
		
		ArrayList<String> nm = new ArrayList<String>();
		ArrayList<Integer> id= new ArrayList<Integer>();

		String title;
		TreeNode qb;

		if( !exportOnly )
		{   //导入时的设置 begin
			nm.add(LangUtil.translate("按图层归类"));
			nm.add(LangUtil.translate("不归类"));
			id.add(0);
			id.add(1);
			
			title = LangUtil.format("CAD%s", LangUtil.translate("图层"));
			qb = new TreeNode(title,itemLayer);
			qb.index = 32768;
			qb.names =nm;
			qb.intValues=id;
			qb.syncValue();
			listItems.add(qb);
			
			nm = new ArrayList<String>();
			id = new ArrayList<Integer>();
			nm.add(LangUtil.translate("白色"));
			nm.add(LangUtil.translate("黑色"));
			id.add(0);
			id.add(1);
			title = LangUtil.format("CAD%s", LangUtil.translate("默认颜色"));
			qb = new TreeNode(title,itemColor);
			qb.index = 32768;
			qb.names =nm;
			qb.intValues=id;
			qb.syncValue();
			listItems.add(qb);
			
			nm = new ArrayList<String>();
			id = new ArrayList<Integer>();
			nm.add(LangUtil.translate("自动合并"));
			nm.add(LangUtil.translate("不合并"));
			id.add(0);
			id.add(1);
			title = LangUtil.translate("合并对象");
			qb = new TreeNode(title,itemMerge);
			qb.index = 32768;
			qb.names =nm;
			qb.intValues=id;
			qb.syncValue();
			listItems.add(qb);
			
			// In import mode a blank id -1 row follows the three option rows; in export mode the
			// polyline row is added instead.
			qb = new TreeNode("",-1);
		}
		else
		{   //导出时 的设置 begin
			nm.add(LangUtil.translate("默认"));
			id.add(0);
			nm.add(LangUtil.translate("二维多段线优先"));
			id.add(1);
			nm.add(LangUtil.translate("三维多段线优先"));
			id.add(2);
			title = LangUtil.translate("多段线");
			TreeNode polyNode = new TreeNode(title, itemPolyType);
			polyNode.index = 32768;
			polyNode.names = nm;
			polyNode.intValues = id;
			polyNode.selectIntValue(cadArgv.iPolyType, 0);
			polyNode.syncValue();
			qb = polyNode;
		}
		listItems.add(qb);
		
		// The import-mode row exists only for dxfPrjCode 1.
		if( (dxfPrjCode==1) )
		{
			nm = new ArrayList<String>();
			id = new ArrayList<Integer>();
			nm.add(LangUtil.translate("智能转换"));
			nm.add(LangUtil.translate("经典转换"));
			
			id.add(0);
			id.add(1);
			title = LangUtil.translate("导入模式");
			qb = new TreeNode(title,itemImportMode);
			qb.index = 32768;
			qb.names =nm;
			qb.intValues=id;
			qb.selectIntValue(importType,0);
			qb.syncValue();		
			
			listItems.add(qb);
		}
		
		nm = new ArrayList<String>();
		id = new ArrayList<Integer>();
		nm.add(LangUtil.translate("奥维平面坐标"));
		nm.add(LangUtil.translate("关联点转换坐标"));
		nm.add(LangUtil.translate("UTM坐标"));
		nm.add(LangUtil.translate("横轴墨卡托投影坐标"));
		
		// Option values are the CAD type numbers themselves, so the row selects
		// cadArgv.iCadCoordType directly.
		id.add(1);
		id.add(4);
		id.add(5);
		id.add(6);
		title = LangUtil.translate("坐标设置");
		qb = new TreeNode( title,itemCoordSet );
		qb.index = 32768;
		qb.names =nm;
		qb.intValues=id;
		qb.selectIntValue( cadArgv.iCadCoordType,0 );
		qb.syncValue();
		qb.visible=coordChecked;
		
		listItems.add(qb);
		
		// Type 7 gets a blank row in place of the apply-to-system button.
		if(cadArgv.iCadCoordType == 7)
		{
			qb = new TreeNode("",-1);
			listItems.add(qb);
		}
		else
		{
			title = LangUtil.translate("应用到系统设置");
			qb = new TreeNode(title,itemApplySys);
			qb.tip = qb.title;
			qb.index = 64;
			qb.holder = this;
			listItems.add(qb);
		}
		
		// title controls whether the settings button row is added. Types 5 and 7 null it, type 4
		// renames it, and types 1 and 6 keep it.
		title = LangUtil.translate("设置");
		if (cadArgv.iCadCoordType == 1) {
			qb = new TreeNode(LangUtil.translate("奥维中心点"), itemOvCenter);
			qb.index = 65536;
			VcOvCoordCenter ovCenter = cadArgv.ovCenter;
			boolean isGcj02 = DateUtil.isWithinBounds(ovCenter.cLng, ovCenter.cLat);
			// The center is shown with whole numbers, e.g. cLng 116.4 and cLat 39.9 give 116,40,
			// and with a g prefix when DateUtil.isWithinBounds accepts it.
			qb.value = LangUtil.format("%s%.0f,%.0f,%.0f,%d,%d",
					isGcj02 ? "g" : "", ovCenter.cLng, ovCenter.cLat, ovCenter.fUnit, ovCenter.iOffX, ovCenter.iOffY);
			listItems.add(qb);
		} else if (cadArgv.iCadCoordType == 5) {
			nm = new ArrayList<String>();
			id = new ArrayList<Integer>();
			for (nNewSelect = 1; nNewSelect <= 60; nNewSelect++) {
				nm.add(String.valueOf(nNewSelect));
				id.add(nNewSelect);
			}
			title = LangUtil.translate("UTM区号");
			qb = new TreeNode(title, itemUtmZone);
			qb.index = 32768;
			qb.names = nm;
			qb.intValues = id;
			qb.selectIntValue(cadArgv.iUtmZone, 0);
			qb.syncValue();
			listItems.add(qb);

			nm = new ArrayList<String>();
			id = new ArrayList<Integer>();
			nm.add(LangUtil.translate("北半球"));
			// The hemisphere values match the iUtmNorth convention used in onCreate: 1 is north
			// and 0 is south.
			id.add(1);
			nm.add(LangUtil.translate("南半球"));
			id.add(0);
			title = LangUtil.translate("南北半球");
			qb = new TreeNode(title, itemUtmNorth);
			qb.index = 32768;
			qb.names = nm;
			qb.intValues = id;
			qb.selectIntValue(cadArgv.iUtmNorth, 0);
			qb.syncValue();
			listItems.add(qb);
			title = null;
		} else if (cadArgv.iCadCoordType == 4) {
			title = LangUtil.translate("方案管理");
			qb = new TreeNode(LangUtil.translate("当前方案"), itemRelateProj);
			qb.index = 32768;
			qb.names = CustomCoordSetActivity.getProjNames();
			// relateFound records whether projSysName is in the current project list; startExport
			// relies on it.
			relateFound = qb.selectNameValue(projSysName, -1);
			qb.syncValue();
			listItems.add(qb);
			if (relateFound && !analysisMsg.isEmpty()) {
				String title2 = LangUtil.translate("智能转换");
				qb = new TreeNode(title2, itemSmartConvert);
				qb.index = 2;
				qb.selected = useNewDxf;
				qb.slipListener = this;
				listItems.add(qb);
				if (!analysisMsg.isEmpty()) {
					String tmp = analysisMsg;
					qb = new TreeNode(tmp, -1);
					listItems.add(qb);
				}
			}
		} else if (cadArgv.iCadCoordType == 6) {
			String title3;
			if (importType == 0) {
				// In import mode 0 the parameters are described only when the code is not 1 or a
				// point was picked. Otherwise a prompt explains that an area or the system
				// settings must be chosen first.
				if (dxfPrjCode != 1 || pickingPoint) {
					String str = describeCoordType();
					title3 = str;
				} else {
					title3 = LangUtil.translate("[智能解析]模式假定该文件的坐标系为CGCS2000。\r\n您需要点击[选择区域]选择项目的大概位置或[使用系统设置]，以便确定出中央经线，才能解析文件。");
				}
			} else {
				if (dxfPrjCode == cadArgv.maCfg.iFixedProj) {
					title3 = LangUtil.translate("该文件的坐标系可能为：\r\n") + describeCoordType();
				} else {
					title3 = describeCoordType();
				}
			}
			TreeNode mercNode = new TreeNode(title3, -1);
			listItems.add(mercNode);
		} else if (cadArgv.iCadCoordType == 7) {
			title = null;
		}
		if (title != null) {
			qb = new TreeNode(title, itemSettings);
			qb.tip = qb.title;
			qb.index = 64;
			qb.holder = this;
			qb.visible = coordChecked;
			listItems.add(qb);

			// The pick-area or quick-relate button is added only for import mode 0 with code 1, or
			// in quick-relate mode.
			if ((importType == 0 && dxfPrjCode == 1) || quickRelate) {
				title = LangUtil.translate(quickRelate ? "快速设置关联点" : "选取区域");
				qb = new TreeNode(title, itemReserved);
				qb.tip = qb.title;
				qb.index = 64;
				qb.holder = this;
				listItems.add(qb);
			}
		}
		String title4 = LangUtil.translate("使用系统设置");
		qb = new TreeNode(title4, itemLatLngCoord);
		qb.tip = qb.title;
		qb.index = 64;
		qb.holder = this;
		listItems.add(qb);
		String title5 = LangUtil.translate("如何选择坐标系");
		qb = new TreeNode(title5, itemHelpLink);
		qb.tip = qb.title;
		qb.index = 64;
		qb.holder = this;
		listItems.add(qb);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deep copy by serialization, so edits to the result do not touch the source. If serialization
	 * fails the source itself is returned, and the two are then shared.
	 */
	private static VcCadArgv copyCadArgv(VcCadArgv src) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(src);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (VcCadArgv) ois.readObject();
		} catch (Exception e) {
			return src;
		}
	}

	void openOvCenterActivity() {
		Bundle extras = new Bundle();
		extras.putSerializable("oOvCoordCenter", cadArgv.ovCenter);
		UiHelper.startActivityForResultWithExtras(CadArgActivity.this, OvCoordCenterActivity.class,
				reqOvCenter, extras);
	}
}
