/*
 * Provides the split-view comparison settings screen, where the user picks the second view's map
 * type, the split orientation and, for history maps, a date, and then applies them. onCreate calls
 * initView, which builds the map-type option tree, restores the saved choices from
 * AppSettings.splitViewSet and wires every button to onClick. onClick opens a picker or confirm
 * dialog for each button, and the confirm path ends in applySplitView, which writes the settings,
 * updates the native map service and closes with an OK result. The fields dateSec and splitMode
 * and the static missingMap flag carry the current choices between these steps.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SplitViewMgrActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	StatusBarToolbar toolbar;
	TextView titleView, confirmView;
	LinearLayout container;
	
	Button splitTypeButton;
	TextView mapLabel, typeLabel;
    
	TreeNode mapTypeOptions;
	
	String[] splitModes = {LangUtil.translate("左右分屏"),LangUtil.translate("上下分屏")};
	int splitMode=0;
	
	// 显示日期
	TextView timeLabel;
	Button dateButton;
	long dateSec;
	
	/**
	 * Builds the option list in which index 0 is the "default" entry with id 0, meaning the same
	 * type as the current map. It then adds every map type that passes the high-bits check and has
	 * a non-negative title state, storing its low bits as the value. If the saved id is not found
	 * while missingMap is set, a placeholder with id -1 is appended and the saved id becomes -1.
	 * For example, a saved id of 7 with values {0,3,5} gives {0,3,5,-1}.
	 */
	public static TreeNode buildMapTypeOptions(){
		ArrayList<Integer> idValues = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		String title;
	    
		names.add(LangUtil.translate("默认(与当前地图类型一样)"));
		idValues.add(0);
		int[] mapTypeIds = oFun.getMapTypeList(false);
	    for (int idMapType : mapTypeIds) {
	        if (!JNIOCommon.IS_CMM_TYPE_MAP(MapUtils.extractHighBits(idMapType))) continue;
	        int[] state = new int[1];
	        // state is a one-element out-parameter, and a negative value drops this map type from
	        // the list.
	        title = JNIOCommon.GetCusMapMenuTitle(idMapType, 1, state);
	        if (state[0] < 0) continue;
	        names.add(title);
	        idValues.add(MapUtils.extractLowBits(idMapType));
	    }
	     
	    for( int i = 0; i < idValues.size(); i++ )
	    {
	    	// idValues.get(i) is unboxed here, so the ids are compared by value rather than by
	    	// reference.
	    	if( AppSettings.splitViewSet.idMap == idValues.get(i ) ) {
	    		missingMap = false;
	    	}
	    }
	    
	    if( missingMap ) {
	    	names.add(LangUtil.translate("<缺失>"));
	    	AppSettings.splitViewSet.idMap = -1;
	    	idValues.add(AppSettings.splitViewSet.idMap);
	    }
 	    
	    TreeNode root = new TreeNode(LangUtil.translate("地图类型"));
		root.names=names;
		root.intValues=idValues;
		
		return root;
	} 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    Button mapTypeButton;
			
    @Override
    public void onClick(View v) {
        if (v == mapTypeButton) {
            String[] mapNames = (String[]) mapTypeOptions.names.toArray(new String[0]);
            // A new choice also refreshes the date button, because only history maps enable it.
            oFun.showSingleChoiceDialog(this, mapNames, mapTypeOptions.title, mapTypeOptions.valueIndex, (dialog, which) -> {
                mapTypeOptions.valueIndex = which;
                updateDateView(mapTypeOptions.getCurrentIntValue());
                UiHelper.setTextOrEmpty(mapTypeButton, mapTypeOptions.getCurrentName());
                dialog.dismiss();
            });
            return;
        }
        if (v == confirmView) {
            String strForVipTip = LangUtil.translate("只有VIP用户才支持'分屏对比'功能, 普通用户仅支持试用");
            // Users who fail the level-2 VIP check get a trial notice, and the split view is
            // applied only if they confirm.
            if (!JNIOMapSrv.IsVipL(2)) {
                oFun.showConfirmDialog(this, null, strForVipTip, (dialog, which) -> applySplitView());
                return;
            }
            applySplitView();
            return;
        }
        if (v == splitTypeButton) {
            oFun.showChoiceDialog(this, splitModes, LangUtil.translate("类型"), 0x11, splitMode,
                    (dialog, which) -> {
                        // which is 0 for left-right and 1 for top-bottom, matching the order of
                        // splitModes.
                        splitMode = which;
                        UiHelper.setTextIfChanged(splitTypeButton, splitModes[which]);
                        dialog.dismiss();
                    }, null);
            return;
        }
        if (v == dateButton) {
            // A null result skips the picker. The picker is bounded from 0 to the current time in
            // seconds, and the picked day is stored at 00:00:00.
            int[] start = JNIOCommon.GetTimeDateInfo(dateSec);
            if (start != null) {
                oFun.showDatePickerDialog(this, start, value -> {
                    DateEntity dateObj = (DateEntity) value;
                    dateSec = JNIOCommon.MakeDateTime(
                            dateObj.getYear(), dateObj.getMonth(),
                            dateObj.getDay(), 0, 0, 0);
                    UiHelper.setTextIfChanged(dateButton,
                            MapUtils.formatDateTime(dateSec, "yyyy-mm-dd"));
                }, 0L, System.currentTimeMillis() / 1000L);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Shared across instances. While it is true, applySplitView rejects the -1 placeholder id.
     */
    static boolean missingMap=true;
    
    private void initView() {
    	splitTypeButton = (Button) findViewById(R.id.splitmode_map_type_button);
    	
        // 显示日期
        dateButton = (Button) findViewById(R.id.date_button);
        mapLabel = (TextView) findViewById(R.id.map_label);
        typeLabel = (TextView) findViewById(R.id.type_label);
        toolbar = findViewById(R.id.toolbar);
        titleView=findViewById(R.id.logo);
        confirmView=findViewById(R.id.ok);
        container=findViewById(R.id.top_container);
        
        timeLabel = (TextView) findViewById(R.id.time_label);
        setLabels();
        toolbar.setNavigationOnClickListener(view -> SplitViewMgrActivity.this.finish());
        dateButton.setOnClickListener(this);
        
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("分屏对比设置"));
        
    	mapTypeOptions = buildMapTypeOptions();
    	mapTypeButton=(Button)findViewById(R.id.map_type_button);
		mapTypeButton.setOnClickListener(this);
		
		splitTypeButton.setOnClickListener(this);
		
    	confirmView.setOnClickListener(this);
    	
    	int idMapType = AppSettings.splitViewSet.idMap; 
    	
		missingMap=true;  
    	// 地图类型
		mapTypeOptions.selectIntValue(idMapType, 0);
		UiHelper.setTextOrEmpty(mapTypeButton, mapTypeOptions.getCurrentName());
		
		// 分屏类型
		splitMode=AppSettings.splitViewSet.iType-1;
		if( splitMode < 0 ) {
			splitMode=0;
		}
		UiHelper.setTextIfChanged(splitTypeButton, splitModes[splitMode]);
		
		updateDateView( idMapType );
    }
    
    @Override
    protected void onDestroy() {
    	AppLog.logInfo(this, "call downloadTimer.cancel()" );
    	super.onDestroy();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ActivityHolder.checkAppReady(this)) return;
        
        setContentView(R.layout.activity_splitview);
    	AppLog.logInfo(this, "init on onCreate ... ");
        
        initView();
    }
    
    void setLabels() {
    	UiHelper.setTextIfChanged(mapLabel, LangUtil.translate("地图"));
    	UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("类型"));
    	UiHelper.setTextIfChanged(confirmView, LangUtil.translate("确定"));
    	UiHelper.setTextIfChanged(timeLabel, LangUtil.translate("时间"));
    }
    
    /**
     * Id 0 resolves to the main map's current type. The saved date is corrected natively, with a
     * null id array so that only the date is fixed. A date of 0 or less, or one later than server
     * time, falls back to the start of today. For example, with tmDate 0, dateSec becomes
     * GetDayBeginTime(secNow).
     */
    void updateDateView( int idMapType ) {
    	
    	if( idMapType == 0 ) {
    		idMapType = ActivityHolder.mainActivity.getMapType();
    	}
    	
    	dateSec=AppSettings.splitViewSet.tmDate;
			
		// 只修正日期
		long[] argv2={dateSec};
		JNIOCommon.FixSplitViewSetArgv(null, argv2);
		dateSec=argv2[0];
    	
    	int secNow = JNIOmClient.GetSrvTime();
    	if( dateSec <= 0 || dateSec > secNow ) {
    		dateSec = JNIOCommon.GetDayBeginTime(secNow);
    	}
    	
    	UiHelper.setTextIfChanged(dateButton, MapUtils.formatDateTime(dateSec, "yyyy-mm-dd"));

    	UiHelper.setEnabledIfChanged(dateButton, JNIOMapSrv.IsHistoryMap(idMapType));
    }
    
    /**
     * Commits the choices in order: map id, a map switch that keeps the same centre, date filter,
     * split type, and then recentring.
     */
    void applySplitView() {
    	// 应用视图
		int idMapType = mapTypeOptions.getCurrentIntValue();
		if( idMapType == -1 && missingMap) {
			oFun.showAlertDialog(this, null, LangUtil.translate("请选择一个有效的地图"));
			return;	
		} 
		
		// The unfixed choice is stored, while only the working copy below is passed through
		// FixSplitViewSetArgv.
		AppSettings.splitViewSet.idMap = idMapType;
		
		int[] argv1={idMapType};
		JNIOCommon.FixSplitViewSetArgv(argv1, null);
		idMapType=argv1[0];
		
		// 修改地图
		int mapType = AppSettings.lastMapType;
    	if( mapType == 0 ) {
    		mapType = ActivityHolder.mainActivity.getMapType();
    	}
    	// The centre is read from the main activity when lastMapType is 0 and from the eye view
    	// otherwise, matching how mapType was chosen.
    	long mapX = AppSettings.lastMapType == 0?ActivityHolder.mainActivity.getMapX():ActivityHolder.mapEyeView.getMapX();
    	long mapY = AppSettings.lastMapType == 0?ActivityHolder.mainActivity.getMapY():ActivityHolder.mapEyeView.getMapY();
		boolean bUseCustomCoordOrg1 = JNIOMapSrv.IsUseCustomCoordOrg();
		// The geographic position is captured before the switch, so it can be used to rebuild the
		// pixel point afterwards.
		VcLatLngExt ll = JNIOMapSrv.MapPixelToCoordTypeLngLat(mapX , mapY, AppSettings.coordType, mapType );
		
		VcPoint64 pt = new VcPoint64(mapX,mapY);
        JNIOMapSrv.MapTypeChange(pt, AppSettings.coordType, mapType, idMapType, false);
        boolean bUseCustomCoordOrg2 = JNIOMapSrv.IsUseCustomCoordOrg();
        // If the switch changed whether a custom coordinate origin is used, the old pixel
        // coordinates no longer match. The point is therefore recomputed from the saved longitude
        // and latitude so the centre stays in the same place.
        if( bUseCustomCoordOrg1 != bUseCustomCoordOrg2 ) {
            VcPoint64 pt2 = JNIOMapSrv.LngLatToMapPixel(ll.lng, ll.lat, AppSettings.coordType, idMapType, ll.bRealLl!=0);
            pt.x = pt2.x;
            pt.y = pt2.y;
        }
        
        int idMapCur2 = idMapType;
		if( idMapCur2 == 0 ) {
			idMapCur2 = ActivityHolder.mainActivity.getMapType();
		}
		
    	// 设置日期
		AppSettings.lastMapType = idMapCur2;
		argv1[0]=idMapType;
		long[] argv2={dateSec};
		// The date is corrected again, this time together with the final map id.
		JNIOCommon.FixSplitViewSetArgv(argv1, argv2);
		dateSec=argv2[0];
		
		if( JNIOMapSrv.IsHistoryMap(AppSettings.lastMapType) )
		{
		    JNIOCommon.MySetGeHistoryDateFilterSec(true, dateSec, AppSettings.lastMapType);
		    
		    AppSettings.splitViewSet.tmDate=dateSec;
		}
		
		// 修改分屏类型
		AppSettings.setSplitType(splitMode+1);
		MapFunctions.updateLayoutOrientation();
		
		JNIOMapSrv.SetLastMapType2(AppSettings.lastMapType );

		// 跳转
		ActivityHolder.mainActivity.moveMapCenter(pt.x, pt.y, AppSettings.coordType, AppSettings.lastMapType, true, true);
        UiHelper.finishWithOkExtras(this, null);
    }
}
