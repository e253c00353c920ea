/*
 * Positions the map screen's overlay controls in a PercentRelativeLayout by turning each integer
 * element id into four numbers: a horizontal alignment code and value, then a vertical alignment
 * code and value. When JNIOMapSrv.GetVipLevel is above zero, the numbers come from stored
 * per-element config keyed by a name from getElementName, with the phone or tablet default table
 * as a fallback; otherwise the default table for the device type is used directly.
 * applyLayoutParams turns the four numbers into fresh layout rules and margins on the view.
 * applyAllLayouts walks the fixed id list and then rescales fonts and icons by
 * AppSettings.uiScalePercent, while setElementMargins and refreshElementLayouts write or clear the
 * stored config.
 */
package com.aldador.aldadorMap;

import android.support.percent.PercentRelativeLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldador.aldadorLib.AppUtil;

/**
 * Holds only static state and methods; being abstract keeps it from being instantiated.
 */
abstract class LayoutPositions {

	// 基础边距
	static int baseLeftMargin = 8;
	/**
	 * Default left and top margins in dp, used by the layout tables whenever a case does not set
	 * its own value. They are read on each computation, so changing them moves those elements on
	 * the next layout pass.
	 */
	static int baseTopMargin = 8;   

	// 应用所有元素布局
	public static void applyAllLayouts() {
		// The id list fixes the order of layout; ids outside it, such as 110 and 111, are not
		// positioned here.
		int[] elementIds = getElementIds();
		
		for (int elementId : elementIds) {
			applyLayoutForElement(elementId);
		}
		
		// Text and icon scaling runs once, after all positions are set. It dereferences
		// ActivityHolder.mainActivity and its panels directly, so this must only run once the
		// activity is set, even though applyLayoutForElement itself tolerates a null activity.
		applyTextSizes();
	}
	
	public static void applyLayoutForElement(int elementId) {
		// With no activity registered there is nothing to lay out, so the call does nothing.
		aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
		if(mainActivity == null)
		{
			return;
		}
        // An id that yields no view is skipped without error.
        View view = oFun.getElementView(elementId);
        if (view == null) {
            return;
        }

        int[] layoutParams = new int[4]; // [水平对齐方式, 水平边距, 垂直对齐方式, 垂直边距]
        boolean success = false;
		// A positive level makes stored config take precedence. At zero or below, stored values
		// are ignored and the built-in phone or tablet table is used, chosen by
		// AppSettings.isPhone.
		if(JNIOMapSrv.GetVipLevel() > 0)
		{
			// 从配置文件读取布局参数
			success = computeLayoutFromConfig(elementId, layoutParams);
		}
		else
		{
	        // 根据元素ID和设备类型计算布局参数
	        if (AppSettings.isPhone) {
	            // 手机模式
	            success = computeLayoutPhone(elementId, layoutParams);
	        } else {
	            // 平板模式
	            success = computeLayoutTablet(elementId, layoutParams);
	        }
		}
        // A false result means the consulted table has no entry for this id, so the view keeps its
        // current layout.
        if (!success) {
            return;
        }

        // 应用布局参数到特定元素
        if (view == mainActivity.pairedView)
        {
            // The companion view gets the same four numbers before the paired view, so both share
            // one position; it is only touched when this element's view is the paired one.
            applyLayoutParams(mainActivity.pairedCompanionView, layoutParams);
        }
        applyLayoutParams(view, layoutParams);
        
        // 缩放ImageView尺寸（排除部分图片）
        if (view instanceof ImageView
                && view != mainActivity.mapScalePointerImage
                && view != mainActivity.mapScaleImage
                && view != mainActivity.compassCircleImage
                && view != mainActivity.compassTrackPointerImage
                && view != mainActivity.gpsPointerImage
                && view != mainActivity.ringCircleImage) 
        {
            // ImageViews are resized by the UI scale, except the listed scale, compass, GPS and
            // ring images, which keep their size.
            MapFunctions.applyViewScale(view);
        }
    }

    // 应用布局参数到视图
    static void applyLayoutParams(View view, int[] layoutParams) 
    {
        // The current width and height are read before the new params replace them, so they can be
        // carried over below.
        ViewGroup.LayoutParams currentParams = view.getLayoutParams();

        // A new params object starts with no rules, so rules from an earlier pass, e.g. an old
        // ALIGN_PARENT_RIGHT, do not linger when an element switches sides.
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        
        // There is no null check here, so callers must ensure ActivityHolder.mainActivity is set
        // before calling.
        aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
        int availableHeight = 0;
        // Only the bottom-aligned view measures the screen; for every other view availableHeight
        // stays 0 and bottom alignment uses a plain bottom margin.
        if (view == mainActivity.bottomAlignedView)
        {
            availableHeight = getAvailableHeight();
        }

        // 应用水平布局参数
        int horizontalAlign = layoutParams[0];
        int horizontalValue = layoutParams[1];
        // Code 0 pins to the left edge with a dp margin, converted to pixels by AppUtil.dpToPx;
        // code 1 pins to the right edge; code 2 treats the value as a percent of the parent width.
        // Any other code adds no horizontal rule.
        if (horizontalAlign == 0) 
        { // 左侧
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = AppUtil.dpToPx(mainActivity, horizontalValue);
        } 
        else if (horizontalAlign == 1) 
        { // 右侧
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = AppUtil.dpToPx(mainActivity, horizontalValue);
        } 
        else if(horizontalAlign == 2)
        { // 百分比
            // Exactly 50 centres the view. Other percentages measure from the nearer edge, e.g. 30
            // gives a left margin of 0.30 of the width.
            if(horizontalValue == 50)
            {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            else if(horizontalValue < 50)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.getPercentLayoutInfo().leftMarginPercent = horizontalValue * 1f / 100;                   
            }
            else
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // (100 - value) turns a position measured from the left into a distance from the
                // right edge, e.g. 80 gives a right margin of 0.20.
                params.getPercentLayoutInfo().rightMarginPercent = (100 - horizontalValue) * 1f / 100;
            }
        }  

        // 应用垂直布局参数
        int verticalAlign = layoutParams[2];
        int verticalValue = layoutParams[3];
        // Vertical codes mirror the horizontal ones: 0 is a top margin, 1 a bottom margin and 2 a
        // percentage. Other codes add no vertical rule.
        if (verticalAlign == 0) 
        { // 顶部
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = AppUtil.dpToPx(mainActivity, verticalValue);
        } 
        else if (verticalAlign == 1) 
        { // 底部
            // For the bottom-aligned view, the bottom offset is rewritten as a top margin from the
            // measured height. For example, availableHeight 504 and value 64 give a top margin of
            // 440 dp, so the view is placed from the top edge rather than the parent's bottom.
            if (availableHeight != 0) 
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = AppUtil.dpToPx(mainActivity, availableHeight - verticalValue);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = AppUtil.dpToPx(mainActivity, verticalValue);
            }
        } 
        else if(verticalAlign == 2)
        { // 百分比
            if(verticalValue == 50)
            {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            else
            {
                // Unlike the horizontal case, every non-50 percentage is measured from the top. A
                // value of 60 puts the view's top edge at 60% of the parent height, and values
                // above 50 still use a top margin.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.getPercentLayoutInfo().topMarginPercent = verticalValue * 1f / 100;              
            }

        }

        // 保留原有宽高设置
        if (currentParams != null) 
        {
            // Keeping the old width and height means only the position changes; without a current
            // params object both stay WRAP_CONTENT.
            params.width = currentParams.width;
            params.height = currentParams.height;
        }

        // Setting new params makes Android lay the view out again with the new rules.
        view.setLayoutParams(params);
    }
    
    // 设置元素可见性并重新应用布局
    public static void setElementVisible(int elementId, boolean visible) 
    {
		aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
		if(mainActivity == null)
		{
			return;
		}
        // The view is looked up before the visibility branches; id 27 replaces it with the roll
        // panel below.
        View view = oFun.getElementView(elementId);

    	// 设置控件可见性
    	if(elementId == 34)
    	{
    		// Most ids only store the visible flag through the matching AppSettings setter; this
    		// method does not change those views' visibility itself.
    		AppSettings.setGpsInfoRightShown(visible);
    	}
    	else if(elementId == 2)
    	{
    		AppSettings.setFullScreenBtnShown(visible);
    	}
    	else if(elementId == 3)
    	{
    		AppSettings.setSignPhotoBtnShown(visible);
    	}
    	else if(elementId == 4)
    	{
    		AppSettings.setSignRecordBtnShown(visible);
    	}
    	else if(elementId == 11)
    	{
    		AppSettings.setMapTypeBtnShown(visible);
    	}
    	else if(elementId == 12)
    	{
    		AppSettings.setZoomBtnsShown(visible);
    	}
    	else if(elementId == 13)
    	{
    		// Ids 12 and 13 share one setting, so hiding either one stores the flag for both zoom
    		// buttons.
    		AppSettings.setZoomBtnsShown(visible);
    	}
    	else if(elementId == 21)
    	{
    		AppSettings.setShowGpsSettingButton(visible);
    	}
    	else if(elementId == 20)
    	{
    		AppSettings.setExtDevBtnShown(visible);
    	}
    	else if(elementId == 25)
    	{
    		AppSettings.setClearObjBtnShown(visible);
    	}
    	else if(elementId == 42)
    	{
    		AppSettings.setDestLineNavBtnShown(visible);
    	}
    	else if(elementId == 28)
    	{
    		AppSettings.setMeasuringScaleShown(visible);
    	}
        else if(elementId == 23)
        {
            AppSettings.set3dMapBtnShown(visible);
        }
        else if(elementId == 26)
        {
            AppSettings.set3dEditPanelShown(visible);
        }
        else if(elementId == 27)
        {
            // Id 27 positions editPanelRollView rather than the view from oFun.getElementView, and
            // shares the 3D edit panel flag with id 26.
            view = mainActivity.editPanelRollView;
            AppSettings.set3dEditPanelShown(visible);
        }        
        else if(elementId == 24)
        {
            AppSettings.set3dCompassBtnShown(visible);
        }
        else if(elementId == 22)
        {
            AppSettings.setQuickFavoriteBtnShown(visible);
        }
        else if(elementId == 40)
        {
            AppSettings.setTxtSignBtnShown(visible);
        }
        else if(elementId == 30)
        {
            AppSettings.setDesignToolbarShown(visible);
        }
        else if(elementId == 32)
        {
            AppSettings.setQuickMapSwitchShown(visible);
        }
        else if(elementId == 36)
        {
            AppSettings.setCustomBtnBarShown(visible);
        }
        else if(elementId == 37)
        {
            AppSettings.setRecordScreenShown(visible);
        }
        else if(elementId == 110)
        {
            // Ids 110 and 111 only toggle visibility, using GONE so the views take no space, and
            // return before any layout is recomputed.
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
            return;
        }
        else if(elementId == 111)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
            return;
        }
        else if(elementId == 56)
        {
            // Ids 56 to 64 toggle the view directly and then fall through to the re-layout below.
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 57)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 58)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 59)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 60)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 61)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 62)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 63)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
        else if(elementId == 64)
        {
            UiHelper.setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
        }
    	
        // The visibility flag is already stored at this point, so a null view only skips the
        // re-layout.
        if (view == null) 
        {
            return;
        }
        
        // 应用布局参数到特定元素
        int[] layoutParams = new int[4]; // [水平对齐方式, 水平边距, 垂直对齐方式, 垂直边距]
        boolean success = false;
		// The source is selected the same way as in applyLayoutForElement. Ids with no branch
		// above, such as 1 or 14, store nothing but still get their layout reapplied.
		if(JNIOMapSrv.GetVipLevel() > 0)
		{
			// 从配置文件读取布局参数
			success = computeLayoutFromConfig(elementId, layoutParams);
		}
		else
		{
	        // 根据元素ID和设备类型计算布局参数
	        if (AppSettings.isPhone) {
	            // 手机模式
	            success = computeLayoutPhone(elementId, layoutParams);
	        } else {
	            // 平板模式
	            success = computeLayoutTablet(elementId, layoutParams);
	        }
		}
        if (!success) 
        {
            return;
        }

        // Unlike applyLayoutForElement, no ImageView rescale follows; only the position is
        // reapplied.
        if (view == mainActivity.pairedView)
        {
            applyLayoutParams(mainActivity.pairedCompanionView, layoutParams);
        }
        applyLayoutParams(view, layoutParams);
    }    
    
    // 应用文字相关尺寸 - 只更新尺寸和字体大小，不更新布局位置
    private static void applyTextSizes() 
    {
        // 应用普通视图的尺寸缩放
    	MapFunctions.applyViewScale(ActivityHolder.mainActivity.leftIconView);
    	MapFunctions.applyViewScale(ActivityHolder.mainActivity.rightIconView);
    	
    	// All five centre marker images are scaled, so markerImages must hold at least five
    	// entries.
    	MapFunctions.applyViewScale(ActivityHolder.mainActivity.centerMarker.markerImages[0]);
    	MapFunctions.applyViewScale(ActivityHolder.mainActivity.centerMarker.markerImages[1]);
    	MapFunctions.applyViewScale(ActivityHolder.mainActivity.centerMarker.markerImages[2]);
    	MapFunctions.applyViewScale(ActivityHolder.mainActivity.centerMarker.markerImages[3]);
    	MapFunctions.applyViewScale(ActivityHolder.mainActivity.centerMarker.markerImages[4]);

        // Font sizes are base sp values times uiScalePercent/100, e.g. 13 sp at 150% gives 19.5
        // sp; the title and subtitle use a base of 14.
        ActivityHolder.mainActivity.compassInfo.latitudeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 13f / 100);
        ActivityHolder.mainActivity.compassInfo.longitudeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 13f / 100);
        ActivityHolder.mainActivity.compassInfo.altitudeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 13f / 100);
        ActivityHolder.mainActivity.compassInfo.speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 13f / 100);
        ActivityHolder.mainActivity.compassInfo.headingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 13f / 100);
        ActivityHolder.mainActivity.compassInfo.accuracyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 13f / 100);
        ActivityHolder.mainActivity.compassInfo.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        ActivityHolder.mainActivity.compassInfo.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        // Phones resize the four direction icons through scaleImageView; tablets use
        // applyViewScale, like the other icons.
        if(AppSettings.isPhone)
        {
        	MapFunctions.scaleImageView(ActivityHolder.mainActivity.compassInfo.northIcon);
        	MapFunctions.scaleImageView(ActivityHolder.mainActivity.compassInfo.eastIcon);
        	MapFunctions.scaleImageView(ActivityHolder.mainActivity.compassInfo.southIcon);
        	MapFunctions.scaleImageView(ActivityHolder.mainActivity.compassInfo.westIcon);
        }
        else
        {
        	MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.northIcon);
        	MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.eastIcon);
        	MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.southIcon);
        	MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.westIcon);
        }
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.upButton);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.downButton);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.leftButton);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.rightButton);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.rightButton);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.subtitleIcon);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassInfo.titleIcon);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.compassView);

        // The bottom info row uses a 14 sp base, e.g. 28 sp at 200%.
        ActivityHolder.mainActivity.bottomInfo.coordinateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        ActivityHolder.mainActivity.bottomInfo.elevationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        ActivityHolder.mainActivity.bottomInfo.scaleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        ActivityHolder.mainActivity.bottomInfo.zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        ActivityHolder.mainActivity.bottomInfo.speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        ActivityHolder.mainActivity.bottomInfo.distanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);
        ActivityHolder.mainActivity.bottomInfo.uniqueInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 14f / 100);

        // 应用图片尺寸
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.bottomInfo.leftIcon);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.bottomInfo.rightIcon);
        
        // GPS信息部分
        ActivityHolder.mainActivity.gpsPrimaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 15f / 100);
        // Together with the primary line above, the three GPS text lines all use a 15 sp base.
        ActivityHolder.mainActivity.gpsTertiaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 15f / 100);
        ActivityHolder.mainActivity.gpsSecondaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 15f / 100);

        MapFunctions.applyViewScale(ActivityHolder.mainActivity.scaleBarStartView);
        MapFunctions.applyViewScale(ActivityHolder.mainActivity.scaleBarEndView);

        // Marker labels use the smallest base, 12 sp, and markerLabels must hold at least five
        // entries.
        ActivityHolder.mainActivity.centerMarker.markerLabels[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 12f / 100);
        ActivityHolder.mainActivity.centerMarker.markerLabels[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 12f / 100);
        ActivityHolder.mainActivity.centerMarker.markerLabels[2].setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 12f / 100);
        ActivityHolder.mainActivity.centerMarker.markerLabels[3].setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 12f / 100);
        ActivityHolder.mainActivity.centerMarker.markerLabels[4].setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.uiScalePercent * 12f / 100);
    }
    
    // 获取所有元素ID
    static int[] getElementIds() 
    {
        // Every id in this list has a name in getElementName, so each can hold stored config. Ids
        // 110 and 111 also have names and table entries but are not listed.
        return new int[]{
            1, 34, 2, 3, 4, 11, 12, 13, 14, 20, 21, 25, 28, 29, 23, 24, 26, 27, 22, 40, 30, 32, 36, 37, 56,
            57, 58, 59, 60, 61, 62, 63, 64, 38, 101, 102, 103, 104, 105, 41, 42, 31
        };
    }
    
    // 计算手机模式下的布局参数
    static boolean computeLayoutPhone(int elementId, int[] layoutParams) 
    {
        // 对齐方式: 0=左侧/顶部, 1=右侧/底部, 2=百分比
        int horizontalAlign;
        // Horizontal and vertical values default to the base margins, so cases that only set
        // alignment, like 28, end up 8 dp from the right and bottom edges.
        int horizontalValue = baseLeftMargin;
        int verticalAlign;
        int verticalValue = baseTopMargin;

        // 根据不同的元素ID设置不同的布局参数
        switch (elementId) 
        {
            // Cases 1 and 34 sit at the top-left and top-right with a 32 dp side margin and the 8
            // dp base top margin.
            case 1:
                horizontalAlign = 0;
                horizontalValue = 32;
                verticalAlign = 0;
                break;

            case 34:
                horizontalAlign = 1;
                horizontalValue = 32;
                verticalAlign = 0;
                break;

            // Right-side buttons keep a 24 dp margin and are stacked by top margin: 11 at 48, 2 at
            // 152, 32 at 216 and 4 at 280 dp.
            case 2:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 0;
                verticalValue = 152;
                break;

            case 32:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 0;
                verticalValue = 216;
                break;

            case 4:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 0;
                verticalValue = 280;
                break;

            case 11:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 0;
                verticalValue = 48;
                break;

            // Bottom-right buttons are stacked by bottom margin: 31 at 12, 13 at 64, 12 at 128, 38
            // at 192, 37 at 256, 22 at 368 and 40 at 496 dp.
            case 38:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = 192;
                break;

            case 12:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = 128;
                break;

            case 13:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = 64;
                break;

            case 31:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = 12;
                break;

            // The percent vertical code places the top edge at the given share of the height, so
            // 60 puts element 29 60% of the way down.
            case 29:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 2;
                verticalValue = 60;
                break;

            case 14:
                horizontalAlign = 0;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = baseTopMargin + 40;
                break;

            case 42:
                horizontalAlign = 0;
                horizontalValue = 24;
                verticalAlign = 2;
                verticalValue = 60;
                break;

            // The left column 56 to 64 uses the 8 dp base left margin and top margins of base plus
            // an offset: 8, 48, 128, 168, 248, 288, 328, 408 and 448 dp.
            case 56:
                horizontalAlign = 0;
                verticalAlign = 0;
                break;

            case 57:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 40;
                break;

            case 20:
                horizontalAlign = 0;
                horizontalValue = 24;
                verticalAlign = 0;
                verticalValue = 64;
                break;

            // Element 41 shares element 20's 64 dp row but sits further right, at 88 dp.
            case 41:
                horizontalAlign = 0;
                horizontalValue = 88;
                verticalAlign = 0;
                verticalValue = 64;
                break;

            case 58:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 120;
                break;

            case 59:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 160;
                break;

            case 60:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 240;
                break;

            case 61:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 280;
                break;

            case 62:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 320;
                break;

            case 63:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 400;
                break;

            case 64:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 440;
                break;

            case 21:
                horizontalAlign = 0;
                horizontalValue = 24;
                verticalAlign = 2;
                verticalValue = 50;
                break;

            // These elements are centred on both axes, because a percent value of exactly 50
            // selects CENTER_HORIZONTAL and CENTER_VERTICAL in applyLayoutParams.
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 26:
            case 27:
                horizontalAlign = 2;
                horizontalValue = 50;
                verticalAlign = 2;
                verticalValue = 50;
                break;

            case 25:
                horizontalAlign = 0;
                horizontalValue = 24;
                verticalAlign = 2;
                verticalValue = 70;
                break;

            // Only the alignment is set, so the base 8 dp margins apply on the right and bottom.
            case 28:
                horizontalAlign = 1;
                verticalAlign = 1;
                break;

            case 23:
                horizontalAlign = 0;
                horizontalValue = 24;
                verticalAlign = 2;
                verticalValue = 30;
                break;

            // Element 24 is centred horizontally at the top. Its top margin grows from 8 to 48 dp
            // when either panel is visible, or when a phone is in landscape (the && groups these
            // two tests as one term). It stays 8 if either panel object is null.
            case 24:
            {
                aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
                LinearLayout infoPanel = mainActivity.infoPanelLayout;
                // 面板显示时下移
                if (infoPanel != null && mainActivity.extraPanelLayout != null
                        && (UiHelper.isVisible(infoPanel)
                        || UiHelper.isVisible(ActivityHolder.mainActivity.extraPanelLayout)
                        || oFun.isLandscapeMode(ActivityHolder.mainActivity) && AppSettings.isPhone))
                {
                    verticalValue = 48;
                }
                horizontalAlign = 2;
                horizontalValue = 50;
                verticalAlign = 0;
                break;
            }

            case 22:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = 368;
                break;

            case 40:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = 496;
                break;

            case 30:
                horizontalAlign = 0;
                horizontalValue = 80;
                verticalAlign = 0;
                // The design toolbar sits directly under the title bar at 48 dp when titleBarShown
                // is true, or flush with the top at 0.
                if (aldadorMapActivity.titleBarShown)
                {
                    verticalValue = 48;
                }
                else
                {
                    verticalValue = 0;
                }
                break;

            case 36:
        		// A compact, collapsed custom bar moves element 36 up by 40 dp: 8 + 160 + 16 = 184
        		// instead of 224 dp from the top, at the base 8 dp right margin.
        		if (AppSettings.compactCustomBar && !AppSettings.customBarExpanded)
        		{
            		verticalValue = baseTopMargin + 160 + baseTopMargin * 2;
        		}
        		else
        		{
            		verticalValue = baseTopMargin + 200 + baseTopMargin * 2;
        		}
                horizontalAlign = 1;
                verticalAlign = 0;
                break;

            case 37:
                horizontalAlign = 1;
                horizontalValue = 24;
                verticalAlign = 1;
                verticalValue = 256;
                break;

            // Ids 110 and 111 share one position, 50 dp from the left and 150 dp from the top.
            case 110:
            case 111:
                horizontalAlign = 0;
                horizontalValue = 50;
                verticalAlign = 0;
                verticalValue = 150;
                break;

            // Unknown ids return false and leave layoutParams untouched, which callers treat as a
            // signal not to relayout.
            default:
                return false;
        }
        
        // 设置计算结果
        layoutParams[0] = horizontalAlign;
        layoutParams[1] = horizontalValue;
        layoutParams[2] = verticalAlign;
        layoutParams[3] = verticalValue;
        return true;
    }

    // 计算平板模式下的布局参数
    static boolean computeLayoutTablet(int elementId, int[] layoutParams) {
        // 对齐方式: 0=左侧/顶部, 1=右侧/底部, 2=百分比
        int horizontalAlign;
        // Tablet defaults keep the 8 dp base side margin for most elements; only the horizontal
        // value is scaled later, by scaleMargin.
        int horizontalValue = baseLeftMargin;
        int verticalAlign;
        int verticalValue = baseTopMargin;

        // 根据不同的元素ID设置不同的布局参数
        switch (elementId) {
            case 1:
                horizontalAlign = 0;
                horizontalValue = 32;
                verticalAlign = 0;
                break;

            case 34:
                horizontalAlign = 1;
                horizontalValue = 32;
                verticalAlign = 0;
                break;

            // Right-hand tablet buttons step down in 40 dp rows from three base margins. Element 2
            // is at 64; 3 at 64 or 104; 4 at 104 or 144; 32 at 144 or 184; and 36 at 184 or 224
            // dp. The smaller value is used while the compact custom bar is collapsed.
            case 2:
                horizontalAlign = 1;
                verticalAlign = 0;
                verticalValue = baseTopMargin * 2 + baseTopMargin + 40;
                break;

            case 3:
				if (AppSettings.compactCustomBar && !AppSettings.customBarExpanded)
				{
	                verticalValue = baseTopMargin * 2 + baseTopMargin + 40;
				}
				else
				{
	                verticalValue = baseTopMargin * 2 + baseTopMargin + 80;
				}
                horizontalAlign = 1;
                verticalAlign = 0;
                break;

            case 4:
				if (AppSettings.compactCustomBar && !AppSettings.customBarExpanded)
				{
	                verticalValue = baseTopMargin * 2 + baseTopMargin + 80;
				}
				else
				{
	                verticalValue = baseTopMargin * 2 + baseTopMargin + 120;
				}
                horizontalAlign = 1;
                verticalAlign = 0;
                break;

            case 11:
                horizontalAlign = 1;
                verticalAlign = 0;
                break;

            case 38:
            {
                // Element 38 sits 144 dp above the bottom, moving to 88 dp in portrait when the
                // title bar is hidden; without an activity the 144 value is kept.
                verticalValue = baseTopMargin * 3 + 120;
                aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
                if (mainActivity != null && !oFun.isLandscapeMode(mainActivity) && !aldadorMapActivity.titleBarShown)
                {
                    verticalValue = baseTopMargin + 80;
                }
                horizontalAlign = 1;
                verticalAlign = 1;
                break;
            }

            // Bottom-right tablet stack by bottom margin: 13 at 64, 12 at 104, 37 at 184 and 40 at
            // 232 dp.
            case 12:
                horizontalAlign = 1;
                verticalAlign = 1;
                verticalValue = baseTopMargin * 3 + 80;
                break;

            case 13:
                horizontalAlign = 1;
                verticalAlign = 1;
                verticalValue = baseTopMargin * 3 + 40;
                break;

            case 29:
                horizontalAlign = 1;
                verticalAlign = 2;
                verticalValue = 60;
                break;

            case 14:
                horizontalAlign = 0;
                verticalAlign = 1;
                verticalValue = baseTopMargin + 40;
                break;

            case 56:
                horizontalAlign = 0;
                verticalAlign = 0;
                break;

            // Elements 57 and 41 share one spot on the left edge, 48 dp from the top.
            case 57:
            case 41:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 40;
                break;

            // Element 20, at 88 dp, continues the left column between 57 and 58.
            case 20:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 80;
                break;

            case 58:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 120;
                break;

            case 59:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 160;
                break;

            case 60:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 240;
                break;

            case 61:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 280;
                break;

            case 62:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 320;
                break;

            case 63:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 400;
                break;

            case 64:
                horizontalAlign = 0;
                verticalAlign = 0;
                verticalValue = baseTopMargin + 440;
                break;

            case 21:
                horizontalAlign = 0;
                verticalAlign = 2;
                verticalValue = 50;
                break;

            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 26:
            case 27:
                horizontalAlign = 2;
                horizontalValue = 50;
                verticalAlign = 2;
                verticalValue = 50;
                break;

            case 25:
                horizontalAlign = 0;
                verticalAlign = 2;
                verticalValue = 70;
                break;

            case 42:
                horizontalAlign = 0;
                verticalAlign = 2;
                verticalValue = 60;
                break;

            case 28:
                horizontalAlign = 1;
                verticalAlign = 1;
                break;

            case 23:
                horizontalAlign = 0;
                verticalAlign = 2;
                verticalValue = 30;
                break;

            // Same rule as the phone table: centred at the top, moving to 48 dp down when a panel
            // is visible.
            case 24:
            {
                aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
                LinearLayout infoPanel = mainActivity.infoPanelLayout;
                // 面板显示时下移
                if (infoPanel != null && mainActivity.extraPanelLayout != null
                        && (UiHelper.isVisible(infoPanel)
                        || UiHelper.isVisible(ActivityHolder.mainActivity.extraPanelLayout)
                        || oFun.isLandscapeMode(ActivityHolder.mainActivity) && AppSettings.isPhone))
                {
                    verticalValue = 48;
                }
                horizontalAlign = 2;
                horizontalValue = 50;
                verticalAlign = 0;
                break;
            }

            // On tablets, element 22 is vertically centred on the right rather than stacked from
            // the bottom as on phones.
            case 22:
                horizontalAlign = 1;
                verticalAlign = 2;
                verticalValue = 50;
                break;

            // Tablets give the design toolbar a 40 dp left margin before scaling, against 80 dp
            // unscaled on phones.
            case 30:
                horizontalAlign = 0;
                horizontalValue = 40;
                verticalAlign = 0;
                if (aldadorMapActivity.titleBarShown)
                {
                    verticalValue = 48;
                }
                else
                {
                    verticalValue = 0;
                }
                break;

            case 32:
        		if (AppSettings.compactCustomBar && !AppSettings.customBarExpanded)
        		{
            		verticalValue = baseTopMargin * 2 + baseTopMargin + 120;
        		}
        		else
        		{
            		verticalValue = baseTopMargin * 2 + baseTopMargin + 160;
        		}
                horizontalAlign = 1;
                verticalAlign = 0;
                break;

            case 36:
        		if (AppSettings.compactCustomBar && !AppSettings.customBarExpanded)
        		{
            		verticalValue = baseTopMargin * 2 + baseTopMargin + 160;
        		}
        		else
        		{
            		verticalValue = baseTopMargin * 2 + baseTopMargin + 200;
        		}
                horizontalAlign = 1;
                verticalAlign = 0;
                break;

            case 37:
                horizontalAlign = 1;
                verticalAlign = 1;
                verticalValue = baseTopMargin * 3 + 160;
                break;

            case 40:
                horizontalAlign = 1;
                verticalAlign = 1;
                verticalValue = baseTopMargin * 4 + 200;
                break;

            case 110:
            case 111:
                horizontalAlign = 0;
                horizontalValue = 50;
                verticalAlign = 0;
                verticalValue = 150;
                break;

            default:
                return false;
        }
        
        // 设置计算结果，对平板缩放水平间隔
        layoutParams[0] = horizontalAlign;
        // Only the horizontal value is scaled; vertical offsets stay in plain dp regardless of
        // uiScalePercent.
        layoutParams[1] = scaleMargin(horizontalValue, elementId); 
        layoutParams[2] = verticalAlign;
        layoutParams[3] = verticalValue;
        return true;
    }
    
    // 从配置文件计算布局参数
    static boolean computeLayoutFromConfig(int elementId, int[] layoutParams) 
    {
        // 获取元素名称
        String elementName = getElementName(elementId);
        // An id without a config name cannot use stored values and reports failure, even on the
        // config path.
        if (elementName == null) {
            return false;
        }

        // 从配置文件读取布局值
        if (DateUtil.getMacCfgInt4Values(elementName, layoutParams)) {
            return true;
        } else {
            // 如果配置文件中没有找到对应的值，使用默认布局
            if (AppSettings.isPhone) {
                return computeLayoutPhone(elementId, layoutParams);
            } else {
                return computeLayoutTablet(elementId, layoutParams);
            }
        }
    }

    // 获取元素名称
    static String getElementName(int elementId) 
    {
        // Maps each id to the key its layout is stored under; these strings are keys, and changing
        // one loses access to values already stored under it.
        switch (elementId) {
            case 1:
                return "INTERFACE_ELEMENT_GPS_INFO_WINDOW";
            case 34:
                return "INTERFACE_ELEMENT_GPS_INFO_RIGHT_WINDOW";
            case 2:
                return "INTERFACE_ELEMENT_FULL_SCREEN_SWITCH_BTN";
            case 3:
                return "INTERFACE_ELEMENT_SIGN_PHOTO_BTN";
            case 4:
                return "INTERFACE_ELEMENT_SIGN_RECORD_BTN";
            case 11:
                return "INTERFACE_ELEMENT_CHOOSE_MAP_TYPE_BTN";
            case 38:
                return "INTERFACE_ELEMENT_SWITCH_OVERLAY_BTN";
            case 101:
                return "INTERFACE_ELEMENT_CENTER_CROSS";
            case 102:
                return "INTERFACE_ELEMENT_COMPASS_CPS";
            case 103:
                return "INTERFACE_ELEMENT_COMPASS_TRACK_DIRECT";
            case 104:
                return "INTERFACE_ELEMENT_COMPASS_DIRECTION";
            case 105:
                return "INTERFACE_ELEMENT_COMPASS_POINTER";
            case 12:
                return "INTERFACE_ELEMENT_ZOOM_IN_BTN";
            case 13:
                return "INTERFACE_ELEMENT_ZOOM_OUT_BTN";
            case 29:
                return "INTERFACE_ELEMENT_GOOGLE_HIS_EXT";
            case 14:
                return "INTERFACE_ELEMENT_FULL_SCREEN_LOCATION_BTN";
            case 20:
                return "INTERFACE_ELEMENT_EXT_DEV_BTN";
            case 21:
                return "INTERFACE_ELEMENT_GPS_SETTINGS_BTN";
            case 25:
                return "INTERFACE_ELEMENT_CELAR_OBJ_BTN";
            case 28:
                return "INTERFACE_ELEMENT_MEASURING_SCALE";
            case 23:
                return "INTERFACE_ELEMENT_3D_MAP_BTN";
            case 26:
                return "INTERFACE_ELEMENT_3D_EDIT_PANEL_ELEV";
            case 27:
                return "INTERFACE_ELEMENT_3D_EDIT_PANEL_ROLL";
            case 24:
                return "INTERFACE_ELEMENT_3D_COMPASS_BTN";
            case 22:
                return "INTERFACE_ELEMENT_QUICKLY_FAVORITE_BTN";
            case 40:
                return "INTERFACE_ELEMENT_TXT_SIGN_BTN";
            case 30:
                return "INTERFACE_ELEMENT_DESIGN_TOOLBAR_WND";
            case 32:
                return "INTERFACE_ELEMENT_QUICK_MAP_SWITCH_BTN";
            case 37:
                return "INTERFACE_ELEMENT_RECORD_SCREEN";
            case 36:
            	return "INTERFACE_ELEMENT_CUSTOM_BTN_BAR";
            case 110:
                return "INTERFACE_ELEMENT_ID_TITLE_BARMAIN";
            case 111:
                return "INTERFACE_ELEMENT_ID_MAIN_TOOLBAR";
            case 56:
                return "INTERFACE_ELEMENT_ID_BTN_USER";
            case 57:
                return "INTERFACE_ELEMENT_ID_BTN_COMP_USER";
            case 58:
                return "INTERFACE_ELEMENT_ID_BTN_SEARCH";
            case 59:
                return "INTERFACE_ELEMENT_ID_BTN_SCAN_QR";
            case 60:
                return "INTERFACE_ELEMENT_ID_BTN_ROUTE";
            case 61:
                return "INTERFACE_ELEMENT_ID_BTN_MAP_EDIT";
            case 62:
                return "INTERFACE_ELEMENT_ID_BTN_FAVORITE";
            case 63:
                return "INTERFACE_ELEMENT_ID_BTN_HERE";
            case 64:
                return "INTERFACE_ELEMENT_ID_BTN_MORE";
            case 41:
            	return "INTERFACE_ELEMENT_ID_TEAM_BTN";
	        case 42:
	        	return "INTERFACE_ELEMENT_ID_DEST_LINE_NAV_BTN";
        	case 31:
        		return "INTERFACE_ELEMENT_ID_TURN_BACK_BTN";
            // Null marks an id that has no stored layout.
            default:
                return null;
        }
    }


    // 获取可用高度（dp，按8取整）
    static int getAvailableHeight() 
    {
        DisplayMetrics dm = new DisplayMetrics();
        aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // 减去顶部工具栏高度
        int pxHeightTmp = (int) (dm.heightPixels - 80 * density) - mainActivity.bottomBarView.getHeight();
        int dheight = (int) (pxHeightTmp / density);
        int heightScaleM8 = (dheight / 8) * 8;
        return heightScaleM8;
    }
 
    // 缩放间隔
    static int scaleMargin(int margin, int elementId)
    {
        // Centred elements keep their value untouched, because scaling their 50 would move them
        // out of the exact-50 centring branch of applyLayoutParams.
        if (elementId == 101 ||
            elementId == 26 ||
            elementId == 27 ||
            elementId == 24 ||
            elementId == 102 ||
            elementId == 103 ||
            elementId == 104 ||
            elementId == 105)
        {
            return margin;
        }
        float scaleFactor = (float)AppSettings.uiScalePercent / 100;
        // Above 100%, the margin grows by the factor, plus 8, plus a correction of (factor - 1.5)
        // * 8. At 150% a margin of 8 becomes 12 + 8 + 0 = 20; at 200% it becomes 16 + 8 + 4 = 28.
        // The cast truncates, so 120% gives 15. At 100% or less the margin is unchanged.
        if (scaleFactor > 1.0)
        {
            return (int)(margin * scaleFactor + 8.0f + ((scaleFactor - 1.5) * 8.0));
        }
        return margin;
    }
    
    // 清除配置并刷新所有布局
    static void refreshElementLayouts() 
    {
        // Clears each listed element's stored config and lays it out again straight away; text
        // sizes are not reapplied here.
        int[] elementIds = getElementIds();

        for (int elementId : elementIds) 
        {
            String elementName = getElementName(elementId);
            if (elementName == null) {
                continue;
            }
            
            // Clearing comes before applying, so the relayout reads the config after the element's
            // stored values are gone.
            DateUtil.clearMacCfgValue(elementName);
            applyLayoutForElement(elementId);
        }
    }

    // 设置控件边距
    static void setElementMargins(int elementId, int leftFlag, int leftMargin, int topFlag, int topMargin)
    {
		// Edge-anchored margins (codes 0 and 1) are floored to a multiple of 8 dp, e.g. 45 becomes
		// 40, while percentages (code 2) are stored as given. Integer division truncates toward
		// zero, so -13 becomes -8.
		if(leftFlag == 0 || leftFlag == 1)
		{
            leftMargin = (leftMargin / 8) * 8; 
		}
		if(topFlag == 0 || topFlag == 1)
		{
            topMargin = (topMargin / 8) * 8; 
		}
        // Ids without a name are ignored. This method only stores values; they take effect on the
        // next layout pass that reads config.
        String elementName = getElementName(elementId);
        if (elementName == null) 
        {
            return;
        }
    	// The four values go out in layoutParams slot order: horizontal code, horizontal value,
    	// vertical code, vertical value.
    	DateUtil.setMacCfgInt4Values(elementName, leftFlag, leftMargin, topFlag, topMargin);
    }

}
