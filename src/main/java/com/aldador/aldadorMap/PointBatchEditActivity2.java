/*
 * Loads the points of one track or shape from the native map service and shows them as a list of
 * editable rows, one per point. The object is picked by the bundle's id and track flag, and is
 * read under the object lock. Position 0 of the list is a blank header, and row i+1 edits
 * points[i] through the node's sortOrder. Each edit is parsed in an input dialog and written
 * straight into the shared points array. Save returns that whole array to the caller, and the
 * navigation bar jumps to the first row, the last row or a typed row.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class PointBatchEditActivity2 extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listView;
	TopBarViews topBar;
	TitleBarHelper navBar;
	
	/**
	 * An id of 0 is rejected by loadBundleData, so 0 means no id was supplied.
	 */
	int objId = 0;
	boolean isTrack = false;
	/**
	 * Filled once in onCreate. Edits change its elements in place, and save returns this same
	 * array.
	 */
	VcMapTrackPoint [] points = null;
	
	/**
	 * Holds the blank header at position 0, then one node per point, with point i at position i+1.
	 */
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();			// 项目列表
	ToggleListAdapter adapter = null;
	/**
	 * Code given to every point row; editItem parses the dialog input only for nodes with this
	 * code.
	 */
	final int editType = 11;
	/**
	 * Set by reloadItems when any point's altitude text differs from "0". The only assignment is
	 * true, so once set it stays set, and every row then shows and accepts a third altitude field.
	 */
	boolean hasAltitude = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(false == loadBundleData()) {
        	finish();
        	return;
        }
        setContentView(R.layout.layout_lm_1);
        
        listView = (ListView)findViewById(R.id.listView_content);
        topBar = new TopBarViews(this);
        navBar = new TitleBarHelper(this);
        UiHelper.setVisibilityIfChanged(navBar.centerButton, View.VISIBLE);
        setButtonTexts();

        listView.setOnItemClickListener(this);		// 设置项单击监听器
        topBar.setClickListeners(this, true);
        navBar.bindListeners(this, true);
        
        adapter = new ToggleListAdapter(this, items);
        listView.setAdapter(adapter);
        
        // The lock is held only while the native object is read, and each early exit below
        // releases it before finishing.
        JNIOMapSrv.LockObj(true);
        if( isTrack ) {
        	VcMapTrack pObj = JNIOMapSrv.GetObjMapTrack(objId, false);
        	if( null == pObj ) {
        		JNIOMapSrv.UnLockObj(true);
        		oFun.showMessage(this, LangUtil.translate("未知错误"));
        		finish();
        		return;
        	}
        	points = JNIOConvObj.MyGetLatLngPointArray( pObj.pMtp, pObj.nMtp );
        } else {
        	VcMapShape pObj = JNIOMapSrv.GetObjMapShape(objId, false, null, false);
        	if( null == pObj ) {
        		JNIOMapSrv.UnLockObj(true);
        		oFun.showMessage(this, LangUtil.translate("未知错误"));
        		finish();
        		return;
        	}
        	points = JNIOConvObj.MyGetLatLngPointArray( pObj.pMtp, pObj.nMtp );
        }
        // A null conversion result is handled the same way as a missing object.
        if( null == points ) {
        	JNIOMapSrv.UnLockObj(true);
        	oFun.showMessage(this, LangUtil.translate("未知错误"));
        	finish();
        	return;
        }
        JNIOMapSrv.UnLockObj(true);
        reloadItems();
	}
	
	@Override  
    protected void onDestroy() {
		super.onDestroy();
    }
	
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig); 
    } 
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// When the shared helper consumes the result (a return of 0 or more), nothing else is
    	// done.
    	if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
    	UiHelper.getResultExtras(resultCode, data);
    }
    
    /**
       初始化数据
     */
    boolean loadBundleData(){
    	
    	Bundle extras = getIntent().getExtras();
    	if(null == extras){
    		AppLog.logDetail(this, "InitBundleData bundle == null");
    		return false;
    	}
    	this.isTrack = extras.getBoolean("bTrack");
    	this.objId = extras.getInt("idObj");
    	// Bundle.getInt returns 0 for an absent key, so a missing id also fails here.
    	if( 0 == this.objId ){
    		AppLog.logDetail(this, "InitBundleData data error");
    		return false;
    	}
    	return true;
    }
    
	void setButtonTexts() {
	    UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate( "坐标快速编辑") );
	    UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate( "保存") );
	    UiHelper.setTextIfChanged(navBar.leftButton, LangUtil.translate( "第一条") );
	    UiHelper.setTextIfChanged(navBar.centerButton, LangUtil.translate( "跳转") );
	    UiHelper.setTextIfChanged(navBar.rightButton, LangUtil.translate( "最后一条") );
	}

	@Override
	public void onClick(View v) {
		if( v == topBar.leftButton ) {
			finish();
		} else if( v == topBar.rightButton ) {
			Bundle extras = new Bundle();
			// The edited array goes back under "oTrackPoints"; nothing is written to the map
			// object from this screen.
			extras.putSerializable("oTrackPoints", points);
			UiHelper.finishOkWithExtras(this, extras);
		} else if( v == navBar.leftButton ) {
			listView.setSelection(0);
		} else if (v == navBar.rightButton) {
			listView.setSelection(points.length);
		} else if (v == navBar.centerButton) {
			// The jump dialog takes a one-based row; an entry of 0 becomes row 1. Row n is list
			// position n, because position 0 is the blank header.
			DialogUtils.showSimpleInputDialog(this, text -> {
				int nRow = JNIOCommon.atoi(text);
				// Inputs above the point count are clamped; with 5 points an entry of 9 becomes
				// row 5, the last point.
				if( nRow > points.length ){
					nRow = points.length;
				}else if( 0 == nRow ){
					nRow = 1;
				}
				listView.setSelection(nRow);
			}, LangUtil.translate("跳转"), LangUtil.format("%s:", LangUtil.translate("请输入")),  null, null, null, 1);
		}
	}
	
	public void reloadItems(){
		items.clear();
		{
			// The header has code -1, so its position keeps the row numbers equal to the list
			// positions.
			TreeNode _Node = new TreeNode("", -1);
			items.add(_Node);
		}
		// Stops at the first altitude whose text is not "0".
		for( VcMapTrackPoint pi : points ) {
    		String s = JNIOMapSrv.GetAltiValueString(pi.iAltitude);
    		if( false == s.equals("0") ) {
    			hasAltitude = true;
    			break;
    		}
    	}
		for( int i = 0; i < points.length; i++ ){
			final int index = i;
			// Titles are one-based. syncValue rebuilds the text from points[index], so it can run
			// again after an edit and shows longitude, latitude and, if present, altitude joined
			// by commas.
			TreeNode pNode = new TreeNode("" + (i+1), editType){
				@Override
				public void syncValue(){
					if( hasAltitude ) {
						value = JNIOCommon.FormatFloatTextD(points[index].mp.lng) + "," +
								JNIOCommon.FormatFloatTextD(points[index].mp.lat) + "," +
								JNIOMapSrv.GetAltiValueString(points[index].iAltitude);
					} else {
						value = JNIOCommon.FormatFloatTextD(points[index].mp.lng) + "," +
								JNIOCommon.FormatFloatTextD(points[index].mp.lat);
					}
				}
			};
			// sortOrder carries the point index that editItem reads back.
			pNode.sortOrder = i;
			pNode.index = adapter.typeEdit;
			pNode.syncValue();
			items.add(pNode);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		if( arg0 == listView ) {
			// arg2 is the list position. For the header, code is -1, so editItem shows the dialog
			// but parses nothing.
			TreeNode pNode = items.get(arg2);
			if (null == pNode)
				return;
			editItem(pNode);
		}
	}

	void editItem(TreeNode pNode) {
		// Index and code are captured now, so the dialog callback acts on the row that was tapped.
		final int index = pNode.sortOrder;
		final int code = pNode.code;
		DialogUtils.showSimpleInputDialog(this, text -> {
			if( code == editType ) {
				// Accepts an ASCII or a full-width comma. For example, "116.3，39.9" gives one
				// piece on ',' and so falls through to the second split.
				String[] ss = text.split(",");
				if( null == ss || ss.length < 2 ) {
					ss = text.split("，");
				}
				if( ss.length < 2 ) {
					oFun.showMessage(this, LangUtil.translate("输入的数据格式有误"));
					return;
				}
				// Longitude and latitude are stored before the altitude check, so a rejected
				// altitude returns with the new coordinates already in the point but the row text
				// not refreshed.
				points[index].mp.lng = JNIOCommon.DecodeMixFmtLl(ss[0]);
				points[index].mp.lat = JNIOCommon.DecodeMixFmtLl(ss[1]);
				if( hasAltitude ) {
					// A missing third field is treated as altitude "0".
					byte [] sValue = DataUtils.utf8Bytes( (ss.length == 3) ? ss[2] : "0" );
					int alti = JNIOMapSrv.GetAltiValueFromString(sValue);
					// Only the low 16 bits of the parsed value are checked, but the full value is
					// stored.
					if( JNIODef.IS_VALID_ALTI(alti&0x0FFFF) ) {
						points[index].iAltitude = alti;
					} else {
						String s = LangUtil.fillPlaceholders(LangUtil.translate( "海拔范围必须在(%1 - %2)之间"), JNIODef.MIN_VALID_ALTI(), JNIODef.MAX_VALID_ALTI());
						oFun.showMessage(this, s);
						return;
					}
				}
			}
			// Refreshes the row text from the point after any update.
			pNode.syncValue();
			adapter.notifyDataSetChanged();
		}, pNode.title, LangUtil.format("%s:", LangUtil.translate("请输入")), pNode.value, null, null, 0);
	}
}
