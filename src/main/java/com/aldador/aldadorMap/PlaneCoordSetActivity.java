/*
 * Lets the user edit a plane coordinate configuration and returns it to the caller. The screen is
 * a list of TreeNode rows that rebuildItems regenerates from planeCfg whenever the coordinate type
 * or a sub-setting changes. Row taps open single-choice pickers or sub-editors, whose results come
 * back through onActivityResult and are written into planeCfg. Action rows can copy the
 * configuration into the native system coordinate setting or load it from there. OK validates the
 * chosen type and hands planeCfg back in the incoming extras bundle, so loadExtras must succeed
 * before anything else runs.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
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

import java.util.ArrayList;

/**
 * Acts as its own listener for buttons, row clicks, action-row buttons (through item.holder) and
 * switch rows, so every UI event funnels back into planeCfg.
 */
public class PlaneCoordSetActivity extends ImmersiveBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ItemActionListener,SlipButton.OnSlipChangedListener
{
	/**
	 * Request codes start at 103, apart from the row type codes below, because onActivityResult
	 * also compares requestCode against those row codes.
	 */
	final int requestListSel = 103;
	final int requestMercator = 104;
	final int requestOvCenter = 105;
	final int requestRelateProjMgr = 106;
	final int requestRelateProjAdd = 107;
	
	/**
	 * The caller's extras; saveAndReturn adds the result to this same bundle.
	 */
	Bundle bundle;
	VcPlaneCoordCfg planeCfg = new VcPlaneCoordCfg();
	/**
	 * Compared with maCfg.iFixedProj when describing a Mercator setup loaded from system settings.
	 */
	int lastFixedProj = -1;
	/**
	 * Becomes 1 once "use system settings" is applied, which changes how the Mercator description
	 * is prefixed.
	 */
	int fromSysSetting = 0;
	
	Button okButton;
	Button cancelButton;
	TextView coordTitleView;
	ListView itemListView;
	
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter4 adapter = null;
	
	final int typeHeader = 0;
	final int typeCoordType = 1;
	final int typeApplyToSys = 2;
	final int typeOptions = 3;
	final int typeUseSysSettings = 7;
	
	final int typeOvCenter = 22;
	final int typeCoordInfo = 23;
	final int typeUtmZone = 24;
	final int typeHemisphere = 25;
	final int typeMercatorInfo = 26;
	
	final int typeRelateProjPick = 28;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without extras the activity is already finishing, so no layout or listeners are set up.
		if( !loadExtras() )return;
		
        setContentView(ResourceIds3.title_list_layout);
        
		coordTitleView = (TextView) findViewById(ViewIds.title_text);
		cancelButton = (Button) findViewById(ViewIds.btn_cancel);
		okButton = (Button) findViewById(ViewIds.btn_ok);
		itemListView = (ListView) findViewById(ViewIds.list_items);
		setTitleText();
		JNIOCommon.InitPlaneCoordCfg( planeCfg );
		{
			int rv = JNIOCommon.CoordSetTypeToCadCoordType( JNIOMapSrv.GetMapCoordShowFlag(), -1 );
			if( rv >= 0 )
				planeCfg.iCoordType = rv;
		}
		// Fills the rest of planeCfg from the system setting before iCoordType is settled by the
		// mapping below.
		JNIOCommon.LoadSysCoordToPlaneCoordCfg( planeCfg, -1 );
		{
			// map the system coordinate show flag to the plane coordinate type
			int showFlag = JNIOMapSrv.GetMapCoordShowFlag();				
			// Show flag to plane type: 0 gives 1, 1 gives 5, 4 gives 6, 3 gives 4, and any other
			// flag falls back to 6 (Mercator).
			if ( showFlag == 0){planeCfg.iCoordType = 1;}
			else if ( showFlag == 1 ){planeCfg.iCoordType = 5;}
			else if ( showFlag == 4 ){planeCfg.iCoordType = 6;}
			else if ( showFlag == 3 ){planeCfg.iCoordType = 4;}
			else
			{
				planeCfg.iCoordType = 6;
			}
		}
		
		okButton.setOnClickListener( this );
		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE );
		UiHelper.setTextIfChanged(okButton, LangUtil.translate( "确定" ));
		cancelButton.setOnClickListener( this );
		itemListView.setOnItemClickListener(this);
		adapter = new ItemListAdapter4(this, items);
		itemListView.setAdapter( adapter );
		
		reloadSelections();	
		rebuildItems();
	}
	
	@Override
	protected void onDestroy()
	{
		// Clears a static selection that MapObjSelActivity keeps, so it does not outlive this
		// screen.
		if( MapObjSelActivity.selectedIds != null )
        {
        	MapObjSelActivity.selectedIds = null;
        }
		super.onDestroy();
	}
	
	@Override
	public void onItemAction(ArrayAdapter items, int itemPosition, View clickedView, TreeNode item, Object clickedObject)
	{
		// Applying to the system happens only after the user confirms; the dialog callback does
		// the work.
		if( item.code == typeApplyToSys )
		{
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener()
			{
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	
	            	int flag;
					// Inverse of the mapping in onCreate: plane type 1 writes the center and flag
					// 0, 5 the UTM zone and flag 1, 4 the project name and flag 3, 6 the Mercator
					// arguments and flag 4.
					if( planeCfg.iCoordType == 1 )
					{
    					JNIOMapSrv.SetAldadorCoordCenter( planeCfg.ovCoordCenter );
    					flag = 0;
					}
					else if( planeCfg.iCoordType == 5 )
					{
    					JNIOMapSrv.SetFixUtmZone( planeCfg.iUtmZone );
    					flag = 1;
					}
					else if( planeCfg.iCoordType == 4 )
					{
    					String strName = DataUtils.bytesToString( planeCfg.strOvRelProjName );
    					// An invalid project name aborts before anything is written, so the show
    					// flag stays unchanged.
    					if( !oFun.checkRelateProjName( PlaneCoordSetActivity.this, strName ) )
    					{
    						return;
    					}
    					JNIOMapSrv.SetOvRelateProjSysName( strName );
    					flag = 3;
					}
					else if( planeCfg.iCoordType == 6 )
					{
    					JNIOMapSrv.SetMercatorArgv( planeCfg.maCfg );
    					flag = 4;
					}
					else
					{
						oFun.showTip(PlaneCoordSetActivity.this, LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]") ,planeCfg.iCoordType));
						return;
					}
					// The show flag is set only after the matching type-specific value was stored.
					JNIOMapSrv.SetMapCoordShowFlag( flag );
					oFun.showTip(PlaneCoordSetActivity.this,LangUtil.translate( "操作成功" ));
	            }
			};
			oFun.showConfirm(this, null, LangUtil.translate("确定要将'平面坐标设置的值'应用到系统设置的'系统坐标系'选项中吗？"), click);
			
			return;
		}
		// The same options row opens a different editor per type; for UTM (type 5) rebuildItems
		// adds no options row at all.
		if( item.code == typeOptions )
		{
			if( planeCfg.iCoordType == 1 )
			{
				openOvCenter();
			}
			else if( planeCfg.iCoordType == 4 )
			{		
				UiHelper.startActivityForResultWithExtras(this, RelateProjMgrActivity.class, requestRelateProjMgr, null);
			}
			else if ( planeCfg.iCoordType == 6 )
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable( "oMerArgv", planeCfg.maCfg );
				UiHelper.startActivityForResultWithExtras(this, MercatorCoordActivity.class, requestMercator, bundle);
			}
		}
		else if ( item.code == typeUseSysSettings )
		{
			int showFlag;
			int coordType;
			fromSysSetting = 1;
			showFlag = JNIOMapSrv.GetMapCoordShowFlag();
			// A latitude/longitude system setting has no plane equivalent, so nothing is copied.
			if( showFlag == JNIODef.SYS_COORD_SET_TYPE_LATLNG )
			{
				oFun.showAlert(PlaneCoordSetActivity.this,null,LangUtil.translate( "当前系统坐标系设置的是经纬度, 无法应用到平面坐标" ));
				return;
			}
			int rv = JNIOCommon.CoordSetTypeToCadCoordType(showFlag, -2);
			if( rv < 0 )
			{
				oFun.showAlert(PlaneCoordSetActivity.this,null,LangUtil.translate( "未知错误" ));
				return;
			}
			// Unlike onCreate, an unmatched flag here falls back to type 5 (UTM).
			if(showFlag == 0){coordType = 1;}
			else if ( showFlag == 1 ){coordType = 5;}
			else if ( showFlag == 4 ){coordType = 6;}
			else if ( showFlag == 3 ){coordType = 4;}
			else {coordType = 5;}
			planeCfg.iCoordType = coordType;
			if( coordType == 4 )
			{
				planeCfg.strOvRelProjName = DataUtils.utf8Bytes( JNIOMapSrv.GetOvRelateProjSysName() );
			}
			planeCfg.ovCoordCenter = planeCfg.ovCoordCenter = JNIOMapSrv.GetAldadorCoordCenter();
			// Center and Mercator arguments are copied for every type, so switching types later
			// still shows the system values.
			planeCfg.maCfg = JNIOMapSrv.GetMercatorArgv();
			rebuildItems();
		}
    }
	
	void openOvCenter()
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable( "oOvCoordCenter", planeCfg.ovCoordCenter );
		UiHelper.startActivityForResultWithExtras(this, OvCoordCenterActivity.class, requestOvCenter, bundle);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // A non-negative return means the helper already consumed this result.
	    if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
	    {
	    	return;
	    }
	    // The project manager may have added or removed projects, so the list is rebuilt whatever
	    // the result code.
	    if(requestCode == requestRelateProjMgr)
	    {
	    	rebuildItems();
	    	return;
	    }
	    if( resultCode != Activity.RESULT_OK )
	    {
	    	// A cancelled picker still refreshes so rows show planeCfg again instead of a stale
	    	// selection.
	    	if( requestCode == requestListSel )
	    	{
	    		reloadSelections();
	    		rebuildItems();
	    	}
	    	return;
	    }
	    
	    Bundle bundle = UiHelper.getResultExtras(resultCode, data);
    	if( bundle == null )
    	{
    		return;
    	}
	    if( requestCode == requestListSel )
	    {
	    	int indices[];
	    	indices = bundle.getIntArray( "listItemSel" );
	    	
	    	reloadSelections();
    		rebuildItems();
	    }
	    else if( requestCode == requestMercator )
	    {
    		VcMercatorArgv argv;
    		argv = DataUtils.getSerializable( bundle, "oMerArgv", VcMercatorArgv.class );
    		planeCfg.maCfg = argv;
    		rebuildItems();
	    }
	    else if( requestCode == requestOvCenter )
	    {
    		VcOvCoordCenter argv;
    		argv = DataUtils.getSerializable( bundle, "oOvCoordCenter", VcOvCoordCenter.class );
    		// A missing center leaves the previous center in place.
    		if( argv != null )
    		{
    			planeCfg.ovCoordCenter = argv;
    			rebuildItems();
    		}
			
	    }
	    else if( requestCode == requestRelateProjAdd )
	    {
    		VcOvRelateProj argv;
    		argv = DataUtils.castObject( bundle.getSerializable("ovRelateProj"),VcOvRelateProj.class );
    		if( argv != null )
    		{
    			// The new project is registered natively first, then made the current one.
    			JNIOMapSrv.AddOvRelateProjListInfo( argv );
    			planeCfg.strOvRelProjName = argv.strName;
    			rebuildItems();
    		}
	    }
	    else 
	    {
	    	// nSelect is the chosen option's index; iData is read as the row's position in items.
	    	final int iItem = bundle.getInt( "nSelect" );
	    	final int iSubItem = bundle.getInt( "iData" );
	    	TreeNode item = items.get( iSubItem );
	    	
	    	if( item == null )
	    	{
	    		return;
	    	}
	    	// Here requestCode is matched against row type codes rather than the request
	    	// constants.
	    	if( requestCode == typeCoordType )
	    	{
	    		item.valueIndex = iItem;
	    		planeCfg.iCoordType = item.getCurrentIntValue();
	    		// A type change alters which rows exist, so a full rebuild is needed instead of a
	    		// single-row refresh.
	    		rebuildItems();
	    		return;
	    	}

	    	else if( requestCode == typeUtmZone )
	    	{
	    		item.valueIndex = iItem;
    			planeCfg.iUtmZone = item.getCurrentIntValue();
	
	    	}
	    	else if( requestCode == typeHemisphere )
	    	{
	    		item.valueIndex = iItem;
    			planeCfg.iHemisphere = item.getCurrentIntValue();

	    	}
	    	
	    	else if( requestCode == typeRelateProjPick )
	    	{
	    		item.valueIndex = iItem;
    			planeCfg.strOvRelProjName = DataUtils.utf8Bytes( (String) item.names.get( item.valueIndex ) );
    			// An empty name returns without refreshing, keeping the old rows on screen.
    			if( planeCfg.strOvRelProjName == null || planeCfg.strOvRelProjName.length == 0 )
    			{
    				return;
    			}
    			String strName = DataUtils.bytesToString( planeCfg.strOvRelProjName );
    			// The list is rebuilt only if the picked name exists in the native project list.
    			if( JNIOMapSrv.FindOvRelateProjListInfo( strName ) != null )
    			{
    				rebuildItems();
    			}
    			return;
    			
	    	}
	    	
	    	else
	    	{
	    		return;
	    	}
    		// UTM zone and hemisphere changes reach this point; the row set stays the same, so
    		// only the row text is synced and redrawn.
    		item.syncValue();
    		adapter.notifyDataSetChanged();
	    }   
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == cancelButton ) 
		{
			finish();
		}
		else if ( v == okButton ) 
		{
			// Relate-point type needs an existing project with at least one point before saving.
			if( planeCfg.iCoordType == 4 )
			{
				if( !checkRelateProj( DataUtils.bytesToString( planeCfg.strOvRelProjName ) ) )
					return;
			}
			else if( planeCfg.iCoordType == 1 )
			{
				// A default center is allowed but needs explicit confirmation, after which saving
				// goes ahead from the dialog.
				if( JNIOCommon.IsDefaultOvCoord( planeCfg.ovCoordCenter ) )
				{
                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener()
        			{
        	            @Override
        	            public void onClick(DialogInterface dialog, int which)
        	            {
        					saveAndReturn();	
        	            }
        			};
        			oFun.showConfirm( this, null, LangUtil.format( "%s\n(%s: %s)\n%s", LangUtil.translate( "检测到奥维中心点为默认值, 大数多情况下这是一个错误的参数" ),LangUtil.translate( "提示" ), LangUtil.translate( "奥维中心点需要设置在导入导出对象的附近" ), LangUtil.translate( "确定要继续吗？" ) ), click);
        			return;
				}	
			}
			saveAndReturn();
		}
	}

	@Override
	public void onSlipChanged(View v, boolean checkState)
	{
		TreeNode item ;
		item = TreeNode.fromSwitchView(v);
		if( item == null )
		{
			return;
		}
		// The code is read and discarded; only the selected flag is stored, and planeCfg is not
		// touched.
		int iSel = item.code;
		item.selected = checkState;
		LangUtil.discard( iSel );
		
		adapter.notifyDataSetChanged();
	}
	
	public void rebuildItems()
	{
		// Rows are rebuilt from scratch each time, so all picker positions come from this order:
		// type row, apply row, type-specific rows, options row, system-settings row.
		items.clear();
		TreeNode item;
		
		ArrayList<String> array;

		String cStr;
		
		ArrayList<String> typeNames = new ArrayList<String>();
		ArrayList<String> infoNames = new ArrayList<String>();
		ArrayList<String> convNames = new ArrayList<String>();
		ArrayList<Integer> coordValues = new ArrayList<Integer>();
		typeNames.add( LangUtil.translate("奥维平面坐标") );
		typeNames.add( LangUtil.translate("关联点转换坐标") );
		typeNames.add( LangUtil.translate("UTM坐标") );
		typeNames.add( LangUtil.translate("横轴墨卡托投影坐标") );
		
		// Values line up with typeNames by index, e.g. index 2 (UTM) holds 5, so the picked
		// position maps to the stored coordinate type.
		coordValues.add( 1 );
		coordValues.add( 4 );
		coordValues.add( 5 );
		coordValues.add( 6 );
		
		{
			
			{
			item = new TreeNode(LangUtil.translate("坐标设置"),typeCoordType);
			// row opening a single-choice list
			item.index = 32768;
			item.names = typeNames;
			item.intValues = coordValues;
			item.selectIntValue( planeCfg.iCoordType, 0 );
			item.syncValue();
			items.add( item );
			}
			
			{
				// For type 7 a blank row keeps the second slot filled, so the rows after it stay
				// at the same positions.
				if( planeCfg.iCoordType != 7 )
				{
					item = new TreeNode(LangUtil.translate("应用到系统设置"),typeApplyToSys);
    				item.tip = item.title;
    				// action button row
    				item.index = 64;
    				item.holder = this;
    				items.add( item );
				}
				else
				{
					item = new TreeNode("",-1);
					items.add( item );
				}
			}

			// Default label for the options row; the type branches replace it or set it to null to
			// drop the row.
			cStr = LangUtil.translate("设置");
			item = null;
			if( planeCfg.iCoordType == 1 )
			{
    			{ 
    				item = new TreeNode(LangUtil.translate("奥维中心点"),typeOvCenter);
    				item.index = 65536;
    				// Shows an optional "g" prefix when the point is within bounds, then values
    				// rounded to integers; e.g. lng 116.4, lat 39.9, unit 1, offsets 0 and 0
    				// inside bounds give "g116,40,1,0,0".
    				item.value = LangUtil.format("%s%.0f,%.0f,%.0f,%d,%d", 
    						MapUtils.isWithinBounds(planeCfg.ovCoordCenter.cLng, planeCfg.ovCoordCenter.cLat)? "g":"", 
    						planeCfg.ovCoordCenter.cLng, 
    						planeCfg.ovCoordCenter.cLat, 
    						planeCfg.ovCoordCenter.fUnit, 
    						planeCfg.ovCoordCenter.iOffX, 
    						planeCfg.ovCoordCenter.iOffY
    									);
    				items.add( item );
    			}
			}
			else if( planeCfg.iCoordType == 5 )
			{
    			{	
    				array = new ArrayList<String>();
	        		coordValues = new ArrayList<Integer>();
	    			// Zones 1 to 60, with each label equal to its value.
	    			for( int i = 1; i <= 60; i++ )
	    			{
    					array.add( String.valueOf( i ) );
	    	    		coordValues.add( i );
	    			}
    				item = new TreeNode(LangUtil.translate("UTM区号"),typeUtmZone);
    				item.index = 32768;
    				item.names = array;
    				item.intValues = coordValues;
    				item.selectIntValue( planeCfg.iUtmZone, 0 );
    				item.syncValue();
    				items.add( item );
    			}
    			{
    				array = new ArrayList<String>();
	        		coordValues = new ArrayList<Integer>();
					// North is stored as 1 and south as 0.
					for( int i = 0; i < 2; i++ )
					{
						if( i == 0 )
						{
							array.add( LangUtil.translate("北半球") );
							coordValues.add( 1 );
						}
						else 
						{
							array.add( LangUtil.translate("南半球") );
							coordValues.add( 0 );
						}
					}
    				item = new TreeNode(LangUtil.translate("南北半球"),typeHemisphere);
    				item.index = 32768;
    				item.names = array;
    				item.intValues = coordValues;
    				item.selectIntValue( planeCfg.iHemisphere, 0 );
    				item.syncValue();
    				items.add( item );
    				item = null;
    			}
    			// UTM has no separate editor, so no options row follows.
    			cStr = null;
			}
			else if( planeCfg.iCoordType == 4 )
			{
				cStr = LangUtil.translate( "方案管理" );
				
    			{
    				// Project names come from CustomCoordSetActivity, so the list reflects
    				// projects added elsewhere.
    				array = CustomCoordSetActivity.getProjNames();
	        		
    				item = new TreeNode(LangUtil.translate("当前方案"),typeRelateProjPick);
    				item.index = 32768;
    				item.names = array;
    				item.selectNameValue( DataUtils.bytesToString( planeCfg.strOvRelProjName ), -1 );
    				item.syncValue();
    				items.add( item );
    			}

			}
			else if( planeCfg.iCoordType == 6 )
			{
				TreeNode coordItem = null;
				String projDesc = "";

				// After "use system settings", a fixed projection equal to lastFixedProj gets an
				// explanatory prefix; otherwise only the description is shown.
				if( fromSysSetting != 0 )
				{
					if( lastFixedProj == planeCfg.maCfg.iFixedProj )
    				{
						projDesc = LangUtil.translate("该文件的坐标系可能为：\r\n") + this.describeCoordType();
    				}
					else
					{
						projDesc += this.describeCoordType();
					}
        		}
				else
				{
					projDesc += this.describeCoordType();
				}
				// Code -1 matches no case in onItemClick, so this description row does nothing
				// when tapped.
				coordItem = new TreeNode(projDesc,-1);
				items.add( coordItem );
			}
		}
		
		if( cStr != null )
    	{
			item = new TreeNode(cStr,typeOptions);
			item.tip = item.title;
			item.index = 64;
			item.holder = this;
			items.add( item );
    	}
		item = new TreeNode(LangUtil.translate("使用系统设置"),typeUseSysSettings);
		item.tip = item.title;
		item.index = 64;
		item.holder = this;
		items.add( item );
		
    	// One notify after the whole rebuild keeps the adapter and items consistent.
    	adapter.notifyDataSetChanged();
	}
	
	void reloadSelections()
	{
	}
	
	public String describeCoordType()
	{
		String strSrc;
		String out = "";

		
		strSrc = JNIOCommon.GetMerCoordType( planeCfg.maCfg.iCoordType, true, false );
		// Non-fixed setups list both coordinate type and conversion type; a fixed projection or
		// fixed conversion lists the type and, if the projection can be filled, its name on a new
		// line.
		if( planeCfg.maCfg.iCoordType != IOVMapMgr.TMER_CRD_FIXED_PRJ
				&& planeCfg.maCfg.iConvType != IOVMapMgr.TMER_CONV_FIXED )
		{
			strSrc = LangUtil.format("%s:%s,%s:%s", LangUtil.translate( "坐标类型" ), strSrc, LangUtil.translate( "转换类型" ), JNIOMultiLang.GetMerConvTypeTxt( planeCfg.maCfg.iConvType ) );
		}
		else
		{
			VcShpPrj prj;
			String prjDesc = "";

			prj = new VcShpPrj();
			if( JNIOCommon.FillPrj( planeCfg.maCfg.iFixedProj, prj ) )
			{
				prjDesc += LangUtil.format( "\n%s: %s", LangUtil.translate( "参数类型" ), DataUtils.bytesToString( prj.strPrjName ) );
			}
			strSrc = LangUtil.format("%s:%s%s", LangUtil.translate( "坐标类型" ), strSrc, prjDesc );
			prj = null;
		}
		out = strSrc;
		return out;
		
	}
	
	void saveAndReturn()
	{
		// The configuration goes into the caller's own extras bundle under "oPlaneCoordSet", so
		// loadExtras must have set bundle.
		bundle.putSerializable( "oPlaneCoordSet", planeCfg);
		UiHelper.finishOkWithExtras(this, bundle);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TreeNode item;
		if( parent == itemListView )
		{
			item = items.get( position );
			if( item == null )
			{
				return;
			}
			// switch row: toggle its slip button
			if( item.index == 2 )
			{
				item.slipListener.onSlipChanged(item.switchButton, !item.selected);
			}
			int iSel = item.code;
			switch( iSel )
			{
			case typeHeader:
			case typeUtmZone:
			case typeHemisphere:
			case typeRelateProjPick:
			case typeCoordType:
	    		// Picker rows fall through to the break; options and action rows are not handled
	    		// here because their buttons go through onItemAction.
	    		SingleCheckActivity.launchFromItem( this, position, item );
			case typeOptions:
				break;
			default: break;
			}
		}
	}
	
	
	void setTitleText()
	{
		String cStr;
		cStr = LangUtil.translate( "平面坐标设置" );
		UiHelper.setTextIfChanged(coordTitleView, cStr );
	}
	
	boolean checkRelateProj( String strName )
	{
		
		// Checks in order: a name is chosen, a project with that name exists, and the project has
		// at least one point; each failure alerts and returns false.
		if( strName == null || strName.isEmpty() )
		{
			oFun.showAlert(PlaneCoordSetActivity.this,null,LangUtil.translate( "请选择一个关联点方案" ));
			return false;
		}
		VcOvRelateProj prj; 
		prj = JNIOMapSrv.FindOvRelateProjListInfo( strName );
		if( prj == null )
		{
			oFun.showAlert(PlaneCoordSetActivity.this,null,LangUtil.translate( "找不到关联点方案" ) + LangUtil.format("[%s]",strName));
			return false;
		}
		if( prj.nPoint <= 0 )
		{
			oFun.showAlert(PlaneCoordSetActivity.this,null,"关联点内容无效");
			return false;
		}
		return true;
	}
	
	boolean loadExtras()
	{
		Intent i = this.getIntent();
		Bundle extras = i.getExtras();
		// The activity finishes and onCreate stops early.
		if( extras == null )
		{
			AppLog.logDetail( this, "InitBundleData bundle == null" );
			finish();
			return false;
		}
		bundle = extras;
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
