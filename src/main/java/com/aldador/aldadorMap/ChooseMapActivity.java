/*
 * A map-selection screen for the main map activity. It builds a flat list of TreeNode rows (map
 * entries, separators, toggles and links to setting screens) from the current state read through
 * JNIOMapSrv and related native wrappers, and shows it through a LocationListAdapter. A tapped row
 * either flips that state directly and closes the screen, or opens another activity. Results from
 * those activities come back through onActivityResult, which may rebuild the list or switch the
 * map. The list and the custom menu ids are kept in fields that rebuildItems and the result
 * handler both read and rewrite.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseMapActivity extends ImmersiveBaseActivity
implements AdapterView.OnItemClickListener, View.OnClickListener {

	Button backButton, closeButton;											// 标题栏按钮
	TextView titleView;														// 标题
	ListView listView;	
	/**
	 * Backing list that the adapter shows; rebuildItems clears and refills it, and list positions
	 * index straight into it, so positions are only valid until the next rebuild.
	 */
	ArrayList items = new ArrayList();											// 列表项
	LocationListAdapter adapter = null;
	/**
	 * Taken from AppUtils when the activity object is constructed; every map switch and toolbar
	 * update goes through this reference.
	 */
	aldadorMapActivity mainActivity = AppUtils.mainActivity;
	/**
	 * Custom menu ids in display order, from saved preferences or from the menu-editing screen;
	 * when empty, rebuildItems falls back to the default menu instead.
	 */
	int menuIds[];		// 用户选择地图菜单首选项
	/**
	 * Number of ids in menuIds to use; it stays 0 when nothing was loaded, and that 0 is what
	 * selects the default menu.
	 */
	int menuCount = 0;		// 用户选择地图首选项数量
	/**
	 * Set by addMapEntry when a GEE-type map row is added.
	 */
	boolean needChange = false;			///< 是否添加了GEE地图项
	/**
	 * Cached in onCreate before the first rebuild; addMapEntry and the custom-map click handler
	 * compare it with the SQLite engine type.
	 */
	int dbEngineType;	//地图数据存储格式

	/**
	 * Row codes stored in TreeNode.code; onItemClick dispatches on them, and a code below 0 marks
	 * a separator row. Several of these values are reused as request codes (106, 141, 151, 152)
	 * for the screens their rows open.
	 */
	final int ITEM_MAP = 100;						///< 切换底图
	final int ITEM_CUSTOM_MAP = 101;				///< 自定义地图切换
	final int ITEM_CUSTOM_MAP_MGR = 105;			///< 自定义地图管理
	final int ITEM_THIRD_PARTY = 106;				///< 第三方地图
	final int ITEM_ONLINE = 111;					///< 联网
	final int ITEM_OFFLINE = 112;					///< 离线
	final int ITEM_NON_WIFI_OFFLINE = 123;			///< 非WIFI下离线浏览地图
	final int ITEM_BLOCK_MGR = 126;					///< 图块管理模式
	final int ITEM_CLEAR_CACHE = 131;				///< 清理缓存
	final int ITEM_ALTITUDE = 132;					///< 高程叠加
	final int ITEM_SCALE_GRID = 133;				///< 比例尺网格
	final int ITEM_UTM_GRID = 134;					///< UTM网格
	final int ITEM_LATLNG_GRID = 135;				///< 经纬度网格
	final int ITEM_WHITE_BG = 136;					///< 白底模式
	final int ITEM_GRAY_BG = 137;					///< 灰底模式
	final int ITEM_INVERT = 138;					///< 反相模式
	final int ITEM_OVERLAY = 139;					///< 叠加层
	final int ITEM_SHOW_ROADS = 140;				///< 显示路网或叠加层
	final int ITEM_CUSTOM_MENU = 141;				///< 定制地图菜单
	final int ITEM_FONT_SCALE = 142;				///< 字体缩放
	final int ITEM_GPS = 143;						///< 定位设置
	final int ITEM_2D = 144;						///< 2D模式
	final int ITEM_3D = 145;						///< 3D模式
	final int ITEM_3D_TO_2D = 146;					///< 3D转2D模式
	final int ITEM_CUSTOM_GRID = 147;				///< 自定义网格
	final int ITEM_CUSTOM_GRID_SET = 148;			///< 自定义网格设置
	final int ITEM_SUN = 149;						///< 太阳
	final int ITEM_QUICK_SWITCH = 150;				///< 快速切换地图
	final int ITEM_TOPO_GRID = 151;					///< 地形图分幅网格
	final int ITEM_SPLIT = 152;						///< 分屏设定
	/**
	 * Sets the title and close-button text through LangUtil.translate, so both follow the app
	 * language.
	 */
	void setTitles() {		// 设置标题和按钮显示文字
		UiHelper.setText(titleView,
				LangUtil.translate("选择地图")
				);	
		UiHelper.setText(closeButton,
				LangUtil.translate("关闭")
				);	
	}
	/**
	 * Flips the sun display and brings every dependent panel and toolbar into line with the new
	 * state; callers check for full 3D mode before calling it.
	 */
	private void toggleSun() {
		boolean nShow = false;

		if( JNIOMapSrv.IsShowSun() ) nShow = true;
		
		// The new state is the inverse of the value reported by JNIOMapSrv.IsShowSun; turning it
		// off also clears the global active flag.
		nShow = !nShow;
		if( nShow == false ) Globals.sunActive = false;
		JNIOMapSrv.SetShowSun(nShow);
		
		// Shadows are switched off on every toggle, and the shadow button gets its default icon to
		// match.
		JNIOMapSrv.SetSunShadow(false);
		int mapType = mainActivity.getMapType();
		boolean isSatellite = oFun.toBool(JNIOMapSrv.IsSatelliteMap(mapType));
		mainActivity.mapTypeButton.setImageResource(isSatellite?DrawableIds.satelliteMapIcon:DrawableIds.normalMapIcon);
		UiHelper.setVisibility(mainActivity.sunPanel, JNIOMapSrv.IsShowSun() ? View.VISIBLE : View.INVISIBLE);
		UiHelper.setVisibility(mainActivity.sunSidePanel, JNIOMapSrv.IsShowSun() ? View.VISIBLE : View.INVISIBLE);
		UiHelper.setVisibility(mainActivity.sunInfoPanel, JNIOMapSrv.IsShowSun() ? View.VISIBLE : View.INVISIBLE);
		mainActivity.sunShadowButton.setImageResource(DrawableIds.sunShadowIcon);
		
		// The sun panels and the toolbar below read IsShowSun again after the redraw; isSun holds
		// that value for the rest of the method.
		JNIOmClient.RedrawAllMap();
		boolean isSun = JNIOMapSrv.IsShowSun();
		// The 3D sun settings are initialised only when the sun has just been turned on.
		if( isSun == true ) JNIOMapSrv.InitOm3dSunShowSet();

		// While the sun is shown, the tool and side panels and both side buttons are hidden; when
		// it is off, Globals.useSideButton decides which one of the two side buttons is visible.
		mainActivity.updateToolbar(false);
		mainActivity.toolPanel.setVisibility(isSun?View.GONE:View.VISIBLE);
		mainActivity.sidePanel.setVisibility(isSun?View.GONE:View.VISIBLE);
		mainActivity.sideButton.setVisibility(isSun?View.GONE:(Globals.useSideButton?View.VISIBLE:View.GONE));
		mainActivity.altSideButton.setVisibility(isSun?View.GONE:(Globals.useSideButton?View.GONE:View.VISIBLE));		
	}
	
	/**
	 * Dispatches results from the screens this activity started; the order of the checks matters
	 * because several branches return early and the remaining ones need the result extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means UiHelper has already handled this result, so nothing else
		// runs.
		if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 ) {
			return;
		} else  if( requestCode == 21001 && resultCode == Activity.RESULT_OK ) {
			rebuildItems();
		}  else if( requestCode == 24001 && resultCode == Activity.RESULT_OK ) {
			mainActivity.switchMapType(23);
			UiHelper.finishWithResult(this, null);
			return;
		} else if( requestCode == 24002 ) {
			rebuildItems();
			if( null != UiHelper.getResultExtras(resultCode, data) ) {
				// When the native side asks for a demo, a choice dialog offers the demo (first
				// listener) or the purchase page (second listener); otherwise the purchase page
				// opens straight away.
				if( JNIOMapSrv.IsNeedCresdaTest() == true ) {
					DialogInterface.OnClickListener listener1 = (dialog, which) -> {
						oFun.showCresdaDemo(this, 1, true);
					};
					DialogInterface.OnClickListener listener2 = (dialog, which) -> {
						Bundle b = new Bundle();
						b.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal())));
						b.putBoolean(WebActivity.KEY_OPEN_FLAG, true);
						UiHelper.launchActivity(this, WebActivity.class, b);
					};
					oFun.showChoiceDialog(this,
							null,
							LangUtil.translate("您是第一次购买日新图，四维地球为您提供演示区域便于您了解日新图的更新频次与清晰度，是否要前往查看？"),
							listener1,
							LangUtil.translate("确定"),
							listener2,
							null		
							);
				} else {
					Bundle b = new Bundle();
					b.putString(WebActivity.KEY_URL, DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal())));
					b.putBoolean(WebActivity.KEY_OPEN_FLAG, true);
					UiHelper.launchActivity(this, WebActivity.class, b);
				}
			}
			return;
		}
		// The split-view screen (started with 152) may change AppSettings.splitViewSet, so the
		// list is rebuilt to refresh that row's value text.
		if( requestCode == 152 ) {
			rebuildItems();
		}
		BaseBundle b;
		// Every branch below needs result extras; a cancelled or empty result stops here.
		if( (b = UiHelper.getResultExtras(resultCode, data)) == null ) return;
		// The picker returns the chosen index (nSelect) and the list position (iData) it was
		// opened for.
		if( requestCode == 151 ) {			///< 地形图分幅网格
			int nSelect = b.getInt("nSelect");
			int itemDataIndex = b.getInt("iData");
			TreeNode node = (TreeNode)items.get(itemDataIndex);
			// The row at iData must still be the topographic grid row; if the list changed in the
			// meantime, the result is ignored.
			if( node == null || node.code != 151 ) return;
			// Index 10 is the eleventh entry in lstScale (value 100, the grid-graphics item), so
			// it opens the generator screen instead of setting a scale.
			if( nSelect == 10 ) {
				UiHelper.startActivity(this, MakeTgSegGridObjActivity.class, null);
				return;
			}
			node.valueIndex = nSelect;
			// getCurrentIntValue maps the index to its lstScale value, e.g. index 6 gives 50000; a
			// positive scale returned by the native setter is passed on to the main activity.
			int nScale = JNIOMapSrv.SetTopographicSegGridScale(node.getCurrentIntValue());
			if( nScale > 0 ) {
				AppUtils.mainActivity.applyGridScale(nScale, true);
			}
			// Index 0 is the "do not show" entry, so the row's value text is cleared; any other
			// index copies the entry name into the value.
			if( nSelect == 0 ) {
				node.value = "";
			}else {
				node.syncValue();
			}
			adapter.notifyDataSetChanged();
			return;
		} else if( requestCode == 141 ) {
			// Adopts the edited menu, saves it and rebuilds; the main map falls back to the
			// default type when the editor reports that it needs a change.
			menuIds = b.getIntArray("iarrayCusMapMenu");
			boolean bNeedChange = b.getBoolean("bNeedChange", false);
			if( menuIds != null ) menuCount = menuIds.length;
			rebuildItems();
			oFun.saveCusMapMenu(menuIds);
			if( bNeedChange ) {
				AppUtils.mainActivity.switchMapType(JNIODef.DFT_MAP_TYPE);
			}
		}
		// The third-party screen returns the chosen map type in nSelect, which is applied through
		// oFun.selectMapType.
		if( requestCode == 106 ) {			///< 第三方地图
			int selectType = b.getInt("nSelect");
			oFun.selectMapType(this, selectType, true, null);
			return;
		} else if( requestCode == 24007 ) {
			oFun.selectMapType(this, 67, true, null);
		}
	}
	/**
	 * Back only finishes the activity; Close finishes it through UiHelper.finishWithResult.
	 */
	@Override
    public void onClick(View v) {
    	if(v == backButton) {
    		finish(); return;
    	}if(v == closeButton) {
    		UiHelper.finishWithResult(this, null); return;
    	} 
    	return;
    }
    
    /**
     * Handles a tap on a row by its code; rows that toggle a setting fall through to the shared
     * close at the end, and rows that open screens or are refused return first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if( parent == listView ) {
			TreeNode node = (TreeNode)items.get(position);
			// Separator rows carry code -1 and do nothing.
			if( node.code < 0 ) return;
			///< 地形图分幅网格
			if( node.code == ITEM_TOPO_GRID ) {
				// The position is passed along and comes back as iData in onActivityResult.
				SingleCheckActivity.launchFromItem(this, position, node);
				return;
			} else if( node.code == ITEM_THIRD_PARTY ) {	///< 第三方地图
				UiHelper.startActivityForResult(this, ThreePartMapActivity.class, 106, null);
				return;
			} else if( node.code == ITEM_MAP ) {	///< 切换地图类型
				// Map rows store their map type id in sortOrder.
				oFun.selectMapType(this, node.sortOrder, true, null);
				return;
			} else if( node.code == ITEM_CUSTOM_MAP_MGR ) {
				UiHelper.startActivity(this, CusMapSelActivity.class, null);
				return;
			} else if( node.code == ITEM_SHOW_ROADS ) {		///< 显示路网或叠加层
				oFun.toggleMapLayer();
			} else if( node.code == ITEM_ONLINE ) {			///< 在线浏览
				// Does nothing when the map is already online with no 3G status; otherwise clears
				// offline mode and the 3G status.
				if( !JNIOMapSrv.IsOffLine() && JNIOMapSrv.Get3gStatus() == 0 ) return;
				JNIOMapSrv.SetOffLine(false);
				JNIOMapSrv.Set3gStatus(0);
				mainActivity.updateNetworkIcon();
			} else if( node.code == ITEM_OFFLINE ) {			///< 离线浏览
				// Only switches when not already offline; tiles are invalidated so they are drawn
				// again in offline mode.
				if( JNIOMapSrv.IsOffLine() ) return;
				JNIOMapSrv.ChangeOffLine();
				JNIOMapSrv.Set3gStatus(0);
				mainActivity.updateNetworkIcon();
				AppUtils.mapView.invalidateAllTiles();
			} else if( node.code == ITEM_NON_WIFI_OFFLINE ) {			///< 非WIFI下离线浏览
				// Acts only when no 3G status is set; it then stores 2 on a mobile network and 1
				// otherwise, and clears offline mode.
				if( JNIOMapSrv.Get3gStatus() != 0 ) return;
				if( JNIOMapSrv.Get3gStatus() != 0 ) {
					JNIOMapSrv.Set3gStatus(0);
				} else {
					JNIOMapSrv.Set3gStatus( oFun.isMobileNetwork(this) ? 2 : 1 );
				}
				JNIOMapSrv.SetOffLine(false);
				mainActivity.updateNetworkIcon();
			} else if( node.code == ITEM_CLEAR_CACHE ) {			///< 清理缓存
				// Clears temporary objects and the temporary layer map, then invalidates all tiles
				// so they are drawn again.
				JNIOMapLib.SetTrafficFlag(3);
				JNIOMapLib.ResetTmpObject();
				JNIOMapLib.CleanTmpLayerMap();
				AppUtils.mapView.invalidateAllTiles();
			} else if( node.code == ITEM_ALTITUDE ) {			///< 高程叠加
				boolean bShowLine = JNIOMapSrv.IsShowAltituteLine();
				int mapTypeId = mainActivity.getMapType();
				// Turning the altitude overlay on is refused for map types without 3D support;
				// turning it off is always allowed.
				if( bShowLine == false && JNIOMapSrvFunc.IsMapTypeSupport3D(mapTypeId) == false ) {
					oFun.showMessage(this,
							null,
							LangUtil.translate("此地图类型不支持高程叠加")
							);
					return;
				}
				JNIOMapSrv.ShowAltituteLine(JNIOMapSrv.IsShowAltituteLine() == true ? false : true);
			} else if( node.code == ITEM_SCALE_GRID ) {			///< 比例尺网格
				// Likewise, the scale grid cannot be turned on in 3D mode but can always be turned
				// off.
				if( JNIOMapSrv.Is3DMode() == true && JNIOMapSrv.IsShowGridLine() == false ) {
					oFun.showToast(this, LangUtil.translate("3D模式下不支持该操作"));
					return;
				}
				JNIOMapSrv.SetShowGridLine(JNIOMapSrv.IsShowGridLine() == true ? false : true);
			} else if( node.code == ITEM_UTM_GRID ) {				///< UTM网格
				JNIOMapSrv.SetShowUtmGridLine(JNIOMapSrv.IsShowUtmGrid() == true ? false : true);
			} else if( node.code == ITEM_LATLNG_GRID ) {				///< 经纬度网格
				JNIOMapSrv.SetShowLatlngLine(JNIOMapSrv.IsShowLatlngLine() == true ? false : true);
			} else if( node.code == ITEM_CUSTOM_GRID ) {				///< 自定义网格
				// The new custom-grid state is kept in Globals and sent to the native side before
				// the grid is refreshed.
				Globals.showCustomGrid = JNIOMapSrv.GetShowCustomGrid()==true?false:true;
				JNIOMapSrv.SetShowCustomGrid(Globals.showCustomGrid);
				oFun.refreshCustomGrid();
			} else if( node.code == ITEM_SUN ) {				///< 太阳
				if( JNIOMapSrv.Is3DFullMode() == false ) {
					oFun.showMessage(this,
							null,
							LangUtil.translate("仅在开启3D模式才支持太阳与太阳光的渲染")
							);
					return;
				}
				toggleSun();
			} else if( node.code == ITEM_WHITE_BG || node.code == ITEM_GRAY_BG ) {					///< 白底/灰底模式
				int nMode = JNIOMapSrv.GetBackgroundMode();
				// White is mode 1 and gray is mode 2; tapping the active mode resets to 0. For
				// example, in mode 1 tapping White gives 0 and tapping Gray gives 2.
				int nNewMode = node.code == ITEM_WHITE_BG ? 1 : 2;
				
				JNIOMapSrv.SetBackgroundMode(nMode == nNewMode ? 0 : nNewMode);
				
			} else if( node.code == ITEM_INVERT ) {					///< 反相模式
				JNIOMapSrv.SetInvertMode(JNIOMapSrv.IsInvertMode() == true ? false : true);
			} else if( node.code == ITEM_SPLIT ) {
				UiHelper.startActivityForResult(this, SplitViewSetActivity.class, 152, null);
				return;
			} else if( node.code == ITEM_OVERLAY ) {					///< 叠加层设置
				UiHelper.startActivity(this, SysmapLayerMgrActivity.class, null);
				return;
			} else if( node.code == ITEM_CUSTOM_GRID_SET ) {					///< 自定义网格设置
				UiHelper.startActivity(this, SetCustomGridActivity.class, null);
				return;
			} else if( node.code == ITEM_GPS ) {					///< 定位设置
				UiHelper.startActivity(this, SetGpsInfoActivity.class, null);
				return;	
			} else if( node.code == ITEM_3D || node.code == ITEM_3D_TO_2D || node.code == ITEM_2D ) {						///< 3D或2D
				// Mode codes passed to oFun.set3DMode: 3 for 3D, 1 for 3D-to-2D, 2 for 2D.
				int nMode = 2;
				if( node.code == ITEM_3D ) {
					nMode = 3;
				} else if( node.code == ITEM_3D_TO_2D ) {
					nMode = 1;
				} else {
					nMode = 2;
				}
				oFun.set3DMode(this, nMode);
				return ;
			} else if( node.code == ITEM_BLOCK_MGR ) {
				// The tile-management toggle only works with the SQLite storage engine;
				// switchMapType(-1) then applies the change to the main map.
				if( JNIOMapSrv.GetMapDbEngineType() != JNIODef.DB_ENGINE_TYPE_SQLITE() ) {
					return;
				}
				JNIOMapSrv.ShowMapDownloadSummary(JNIOMapSrv.IsShowMapDownloadSummary() ? false:true);
				mainActivity.switchMapType(-1);
			} else if( node.code == ITEM_FONT_SCALE ) {
				UiHelper.startActivity(this, ChooseMapScaleActivity.class, null);
				return;
			} else if( node.code == ITEM_CUSTOM_MENU ) {
				Bundle b = new Bundle();
				b.putInt("nCusMapMenu", menuCount);
				if( menuIds != null ) b.putIntArray("iarrayCusMapMenu", menuIds);
				UiHelper.startActivityForResult(this, CusMapMenuActivity.class, 141, b);
				return ;
			} else if( node.code == ITEM_QUICK_SWITCH) {				///< 快速切换地图
				// oFun.checkVip receives a translated message to show when the check fails; in
				// that case the quick-switch screen is not opened.
				if( !oFun.checkVip(this,
						LangUtil.fillArg(
								LangUtil.translate("只有VIP用户才支持%1"),
								LangUtil.translate("快速切换地图设置"))) ) return;
				UiHelper.startActivity(this, QuickMapSwitchActivity.class, null);
				return;
			} else if( node.code == ITEM_CUSTOM_MAP ) { //自定义地图切换
				// Custom maps can only be switched to with the SQLite engine; the callback
				// switches to the map id in sortOrder and closes the screen.
				if( dbEngineType != JNIODef.DB_ENGINE_TYPE_SQLITE() ) {
					return;
				}
				VoidCallback callBack = () -> {
					mainActivity.switchMapType(node.sortOrder);
					UiHelper.finishWithResult(this, null);
				};
				callBack.invoke();
				return;
			}
			// Toggle items that fall through to here apply their change and then close the screen.
			// Branches that return earlier close it themselves (the map rows), keep it open or leave
			// the closing to the screen they launch.
			UiHelper.finishWithResult(this, null);
    	}
    }

    public ChooseMapActivity() {
	}

	/**
	 * Builds the views and the list; nothing is set up when the app is not ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	if( !AppUtils.checkAppReady(this) ) return;
		
    	setContentView(LayoutIds.activityChooseMap);
		titleView = (TextView)findViewById(ViewIds.titleText);
		closeButton = (Button)findViewById(ViewIds.closeButton);
		backButton = (Button)findViewById(ViewIds.backButton);
		listView = (ListView)findViewById(ViewIds.listView);
		setTitles();

		UiHelper.setVisibility(closeButton, View.VISIBLE);
    	closeButton.setOnClickListener(this);
    	backButton.setOnClickListener(this);
    	
    	// The adapter must exist before rebuildItems, which calls notifyDataSetChanged on it.
    	adapter = new LocationListAdapter(this, items);
		listView.setAdapter(adapter);
		// Saved menu ids and the engine type must be loaded before the first rebuild, because both
		// decide which rows are added.
		loadMenuIds();
		dbEngineType = JNIOMapSrv.GetMapDbEngineType();
		rebuildItems();

		listView.setOnItemClickListener(this);
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adopts the saved custom menu only when it is non-empty; otherwise menuCount stays as it was
	 * (0 on first load), so the default menu is used.
	 */
	public void loadMenuIds() {
		int[] menuIds = oFun.loadCusMapMenu();
		if( menuIds != null && menuIds.length > 0 ) {
			menuCount = menuIds.length;
			this.menuIds = menuIds;
		}		
	}
	
    /**
     * 根据地图项信息，添加地图项菜单
     * @param cusMapMenuId 地图项id
     * @param mapTypeId 默认选择地图类型
     * @param bGeeAllow 是否允许添加google地图
     */
	public void addMapEntry(int cusMapMenuId,int mapTypeId,boolean bGeeAllow) {
		// Adds zero or one row, or a separator, for one custom menu id; the native title kind
		// decides the row type, and the low bits of the id give the map or mode id.
		int[] title = new int[1];
		TreeNode node;
		JNIOCommon.GetCusMapMenuTitle(cusMapMenuId, 0, title);
		// A negative title means the id is unknown, so no row is added.
		if( title[0] < 0 ) {
			return;
		}
		int cusMapId = MapUtils.extractLowBits(cusMapMenuId);
		if( title[0] == CusMapMenuDef.TITLE_SEPARATOR ) {
			node = new TreeNode("", -1);
			items.add(node);
			return;
		}
		// Plain, GEE and extended map titles all become ITEM_MAP rows; GEE rows are skipped unless
		// the client allows them.
		if( title[0] == CusMapMenuDef.TITLE_MAP || title[0] == CusMapMenuDef.TITLE_GEE_MAP || title[0] == CusMapMenuDef.TITLE_EXT_MAP	) {
			if( title[0] == CusMapMenuDef.TITLE_GEE_MAP ) {			
				if( !bGeeAllow ) {
					return;
				}
				needChange = true;
			}
			
			String strTile = JNIOMapSrv.GetMapUtf8NameByID(cusMapId, true);
			node = new TreeNode(strTile, ITEM_MAP);
			node.index = 1;
			node.sortOrder = cusMapId;
			// The row for the map currently shown is marked selected.
			if( cusMapId == mapTypeId ) {
				node.selected = true;
			}
			items.add(node);			
		}
		// Background-mode titles use the low bits to choose among white, gray and invert; each row
		// is selected from the current native mode.
		if( title[0] == CusMapMenuDef.TITLE_BG_MODE ) {
			if( cusMapId == CusMapMenuDef.ID_WHITE_BG ) {
				node = new TreeNode(LangUtil.translate("白底模式"), ITEM_WHITE_BG);
				node.selected = JNIOMapSrv.GetBackgroundMode() == 1 ? true : false;
				node.index = 1;
				items.add(node);
			}if( cusMapId == CusMapMenuDef.ID_GRAY_BG ) {
				node = new TreeNode(LangUtil.translate("灰底模式"), ITEM_GRAY_BG);
				node.selected = JNIOMapSrv.GetBackgroundMode() == 2 ? true : false;
				node.index = 1;
				items.add(node);
			}if( cusMapId == CusMapMenuDef.ID_INVERT ) {
				node = new TreeNode(LangUtil.translate("反相模式"), ITEM_INVERT);
				node.index = 1;
				node.selected = JNIOMapSrv.IsInvertMode();
				items.add(node);
			}
		}
		// Custom-map rows need a config from the native side; without one the id is skipped. The
		// row is hidden unless the storage engine is SQLite.
		if( title[0] == CusMapMenuDef.TITLE_CUSTOM_MAP ) {
			VcCustomMap pCusMap = JNIOMapSrv.GetCustomMapCfg(cusMapId);
			if( pCusMap == null ) {
				return;
			}
			String strName = DataUtils.bytesToString(pCusMap.strName);

			node = new TreeNode(strName, ITEM_CUSTOM_MAP);
			node.index = 1;
			node.sortOrder = pCusMap.idMap;
			if( node.sortOrder == mapTypeId ) {
				node.selected = true;
			}
			node.visible = (dbEngineType != JNIODef.DB_ENGINE_TYPE_SQLITE()) ? false:true;
			items.add(node);	
		}
		
	}
	/**
	 * 根据地图信息动态创建菜单
	 */
	public void rebuildItems() {
		// Rebuilds the entire list from scratch in a fixed order: custom map manager, optional
		// third-party row, the map menu, menu settings, split, overlays, network modes, grids, 3D
		// modes, then other settings.
		int nMapTypeId = mainActivity.getMapType();
		items.clear();
		List<Integer> menuIds = new ArrayList<Integer>();
		TreeNode nodeCusMap = new TreeNode(LangUtil.translate("自定义地图"), ITEM_CUSTOM_MAP_MGR);

		nodeCusMap.index = 2;
		// When the current map is a custom map, its name is shown as the manager row's value and
		// the row is selected.
		if( JNIODef.IS_CUM_MAP_TYPE_ID(nMapTypeId) == true ) {
			nodeCusMap.value = JNIOMapSrv.GetMapUtf8NameByID(nMapTypeId, false);
			nodeCusMap.selected = true;
		}
		items.add(nodeCusMap);
		int[] code = new int[1];
		// The native call fills the entry count into code[0]; the third-party row and its
		// separator appear only when the list is non-null and the count is positive.
		int[] extCoop = JNIOCommon.GetExtCoopMenuList(code);
		if (extCoop != null && code[0] > 0) {
			TreeNode nodeD = new TreeNode("", -1);
			items.add(nodeD);
			TreeNode nodeThirdPart = new TreeNode(LangUtil.translate("第三方地图"), ITEM_THIRD_PARTY);
			nodeThirdPart.index = 2;

			Integer[] arrEx = oFun.toIntegerArray(extCoop);
			List<Integer> lstEx = Arrays.asList(arrEx);
			// The third-party row is selected when the list contains the current map id combined
			// with the extended-map title kind.
			int idx = lstEx.indexOf(MapUtils.combine16(CusMapMenuDef.TITLE_EXT_MAP, nMapTypeId));
			if (-1 != idx) {
				nodeThirdPart.subtitle = JNIOMapSrv.GetMapUtf8NameByID(nMapTypeId, false);
				nodeThirdPart.selected = true;
			}
			nodeThirdPart.selectIntValue(nMapTypeId, -1);
			items.add(nodeThirdPart);
		}
		TreeNode nodeD = new TreeNode("", -1);
		items.add(nodeD);
		boolean bGeeAllow = JNIOmClient.IsGeeAllow(false);

		// A loaded user menu is used when present and gets a trailing separator; otherwise the
		// default menu ids are fetched into a local list.
		if( menuCount > 0 ) {
			for( int i = 0; i < menuCount; i++ ) {
				int cusMapMenuId = this.menuIds[i];
				addMapEntry(cusMapMenuId,nMapTypeId		,bGeeAllow);
			}
			nodeD = new TreeNode("", -1);
			items.add(nodeD);
		}else {
			oFun.getDefaultCusMapMenu(menuIds,true);
			for( int i = 0; i < menuIds.size(); i++ ) {
				int cusMapMenuId = menuIds.get(i);
				addMapEntry(cusMapMenuId,nMapTypeId		,bGeeAllow);		
			}	
		}
		
		TreeNode nodeCusMapMenu = new TreeNode(LangUtil.translate("定制地图菜单"), ITEM_CUSTOM_MENU);
		nodeCusMapMenu.index = 2;
		items.add(nodeCusMapMenu);

		TreeNode nodeQuickSwitch = new TreeNode(LangUtil.translate("快速切换地图设置"), ITEM_QUICK_SWITCH);
		nodeQuickSwitch.index = 2;
		items.add(nodeQuickSwitch);
		nodeD = new TreeNode("", -1);
		items.add(nodeD);

		
		TreeNode nodeSplit = new TreeNode(LangUtil.translate("分屏设置"), ITEM_SPLIT);
		String strSplit;
		// Split type 0 means no split, 1 left and right; any other value is shown as top and
		// bottom.
		int iType = AppSettings.splitViewSet.iType;
		if( iType == 0 ) strSplit = LangUtil.translate("不分屏");
		else if( iType == 1 ) strSplit = LangUtil.translate("左右分屏");
		else strSplit = LangUtil.translate("上下分屏");
		nodeSplit.value = strSplit;
		nodeSplit.index = 2;
		items.add(nodeSplit);
		
		TreeNode nodeDataCtrl = new TreeNode(LangUtil.translate("叠加层设置"), ITEM_OVERLAY);
		nodeDataCtrl.index = 2;
		items.add(nodeDataCtrl);
		

		TreeNode nodeShowRoad = new TreeNode(LangUtil.translate("显示路网或叠加层"), ITEM_SHOW_ROADS);
		// This row is visible only when the map type has a layer. It is checked only when the
		// layer exists and Globals.useOverlay is set.
		nodeShowRoad.selected = JNIOMapSrv.IsMapTypeHasLayer(mainActivity.getMapType()) && Globals.useOverlay ? true : false;
		nodeShowRoad.index = 1;
		nodeShowRoad.visible = JNIOMapSrv.IsMapTypeHasLayer(mainActivity.getMapType()) ? true : false;
		items.add(nodeShowRoad);
		
		nodeD = new TreeNode("", -1);
		items.add(nodeD);

		TreeNode node = new TreeNode(LangUtil.translate("在线浏览地图"), ITEM_ONLINE);
		// Online is checked only when not offline and no 3G status is set, so at most one of the
		// online and non-WiFi rows is checked.
		node.selected = ((!JNIOMapSrv.IsOffLine()) && JNIOMapSrv.Get3gStatus() == 0) ? true : false;
		node.index = 1;
		items.add(node);
		
		node = new TreeNode(LangUtil.translate("离线浏览地图"), ITEM_OFFLINE);
		node.selected = JNIOMapSrv.IsOffLine() ? true : false;
		node.index = 1;
		items.add(node);

		if( !Globals.liteMode ) {
			node = new TreeNode(LangUtil.translate("非WIFI下离线浏览地图"), ITEM_NON_WIFI_OFFLINE);
			// The non-WiFi row is checked for any non-zero 3G status; together with the offline
			// row, it is left out in lite mode.
			node.selected = JNIOMapSrv.Get3gStatus() == 0 ? false : true;
			node.index = 1;
			items.add(node);
		}
		
		nodeD = new TreeNode("", -1);
		items.add(nodeD);
		
		node = new TreeNode(LangUtil.translate("高程叠加"), ITEM_ALTITUDE);
		node.selected = JNIOMapSrv.IsShowAltituteLine();
		node.index = 1;
		items.add(node);
		
		node = new TreeNode(LangUtil.translate("比例尺网格"), ITEM_SCALE_GRID);
		node.selected = JNIOMapSrv.IsShowGridLine();
		node.index = 1;
		items.add(node);
		
		node = new TreeNode(LangUtil.translate("UTM网格"), ITEM_UTM_GRID);
		node.selected = JNIOMapSrv.IsShowUtmGrid();
		node.index = 1;
		items.add(node);
		
		node = new TreeNode(LangUtil.translate("经纬度网格"), ITEM_LATLNG_GRID);
		node.selected = JNIOMapSrv.IsShowLatlngLine();
		node.index = 1;
		items.add(node);
		
		// Names and scale denominators for the topographic grid picker; the order fixes the
		// indices returned by the picker, with 0 for "do not show" and 10 for the grid-graphics
		// item.
		NameList lstScale = new NameList();
		lstScale.addNamedValue(LangUtil.translate("不显示"), 0);
		lstScale.addNamedValue(LangUtil.translate("显示1/100万"), 1000000);
		lstScale.addNamedValue(LangUtil.translate("显示1/50万"), 500000);
		lstScale.addNamedValue(LangUtil.translate("显示1/25万"), 250000);
		lstScale.addNamedValue(LangUtil.translate("显示1/20万"), 200000);
		lstScale.addNamedValue(LangUtil.translate("显示1/10万"), 100000);
		lstScale.addNamedValue(LangUtil.translate("显示1/5万"), 50000);
		lstScale.addNamedValue(LangUtil.translate("显示1/2.5万"), 25000);
		lstScale.addNamedValue(LangUtil.translate("显示1/1万"), 10000);
		lstScale.addNamedValue(LangUtil.translate("显示1/5000"), 5000);
		lstScale.addNamedValue(LangUtil.translate("生成分幅网格图形"), 100);
		
		TreeNode nodeTgGrid = new TreeNode(LangUtil.translate("地形图分幅网格"), ITEM_TOPO_GRID);
		nodeTgGrid.index = 2;
		nodeTgGrid.bindIntNameData(lstScale);
		int nScale = JNIOMapSrv.GetTopographicSegGridScale();
		// Selects the entry whose value matches the current scale; a scale of 0 leaves the value
		// text empty.
		nodeTgGrid.selectIntValue(nScale, 0);
		if( nScale == 0 ) {
			nodeTgGrid.value = null;
		}else {
			nodeTgGrid.syncValue();
		}
		items.add(nodeTgGrid);
		
		node = new TreeNode(LangUtil.translate("自定义网格"), ITEM_CUSTOM_GRID);
		node.selected = JNIOMapSrv.GetShowCustomGrid();
		node.index = 1;
		items.add(node);
		
		// The sun row is left out in lite mode.
		if( !Globals.liteMode ) {
		node = new TreeNode(LangUtil.translate("太阳"), ITEM_SUN);
		node.selected = JNIOMapSrv.IsShowSun() == true ? true : false;
		node.index = 1;
		items.add(node);
		}

		node = new TreeNode("2D", ITEM_2D);
		node.selected = JNIOMapSrv.Is3DMode() ? false : true;
		node.index = 1;
		items.add(node);
		
		node = new TreeNode("3D", ITEM_3D);
		node.selected = JNIOMapSrv.Is3DFullMode() ? true : false;
		node.index = 1;
		items.add(node);

		// The 3D-to-2D row appears only when AppSettings.show3dTo2d is set.
		if( AppSettings.show3dTo2d == true ) {
			node = new TreeNode(LangUtil.translate("3D转2D"), ITEM_3D_TO_2D);
			node.selected = JNIOMapSrv.Is3DTo2DMode();
			node.index = 1;
			items.add(node);
		}
		
		{
			node = new  TreeNode(LangUtil.translate("图块管理模式"), ITEM_BLOCK_MGR);
			node.index = 1;
			node.selected = JNIOMapSrv.IsShowMapDownloadSummary();
			// The tile-management row is always added but is hidden unless the engine is SQLite,
			// matching the check in onItemClick.
			if( JNIOMapSrv.GetMapDbEngineType() != JNIODef.DB_ENGINE_TYPE_SQLITE() )
				node.visible = false;
			items.add(node);
		}	

		nodeD = new TreeNode("", -1);
		items.add(nodeD);
		
		node = new TreeNode(LangUtil.translate("自定义网格设置"), ITEM_CUSTOM_GRID_SET);
		node.index = 2;
		items.add(node);
		
		int value;
		String strTitle = LangUtil.translate("显示比例");
		// Full 3D mode uses the native 3D font scale; otherwise the global factor becomes a
		// percentage, e.g. 1.25 gives 125.
		if( JNIOMapSrv.Is3DFullMode() == true )
			value = JNIOMapSrv.Get3dFontScale();
		else value = (int) (Globals.fontScale*100);
		// A zero scale is shown as 100; for example, the text becomes title (125% - size) and
		// drops the percentage in 3D-to-2D mode.
		if( value == 0 ) value = 100;
		String strSize = JNIOMapSrv.IsBigFont() ? LangUtil.translate("大字体") : LangUtil.translate("小字体");
		String strSelect = LangUtil.format("%s (%d%% - %s)", 
					strTitle, value, strSize);
		if( JNIOMapSrv.Is3DTo2DMode() == true ) {
			strSelect = LangUtil.format("%s (%s)", 
					strTitle, strSize);
		}
		node = new TreeNode(strSelect, ITEM_FONT_SCALE);
		node.selected = JNIOMapSrv.IsBigFont();
		node.index = 2;
		items.add(node);
		
		node = new TreeNode(LangUtil.translate("定位设置"), ITEM_GPS);
		node.index = 2;
		items.add(node);
				
		// The adapter already holds the items list, so one notification redraws the rebuilt rows.
		adapter.notifyDataSetChanged();	
	}

}
