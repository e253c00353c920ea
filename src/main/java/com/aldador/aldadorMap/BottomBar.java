/*
 * Wires up the five bottom tabs of the main screen and turns a tap on a tab into an action there.
 * init looks up each tab's layout, icon and label by matching indices in three ID arrays,
 * registers this object as the click listener, and sets the translated labels. onClick first
 * applies global gates: content must be loaded, the UI must not be blocked, and the privacy screen
 * must have been dismissed. It then resets shared map state and runs the action for that tab
 * index. Most actions go through static state on AppUtils, AppSettings and aldadorMapActivity.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class BottomBar implements View.OnClickListener {

	View rootView = null;
    Activity activity = null;
	/**
	 * These three arrays share one index per tab, in the order of the ID arrays in init. Index 0
	 * is the leftmost layout in tabLayoutIDs.
	 */
	LinearLayout[] tabLayouts = new LinearLayout[5];
	ImageView[] tabIcons = new ImageView[5];
	TextView[] tabLabels = new TextView[5];
    MyLinearLayout bottomBarLayout = null;
	
	
	/**
	 * Must run before onClick or setLabelColor. Every one of the fifteen view IDs must resolve in
	 * rootView, or the loop fails on the first missing layout.
	 */
	public void init(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		bottomBarLayout = (MyLinearLayout) this.rootView.findViewById(R.id.bottomBarLayout);
		bottomBarLayout.flags = 0x1;
		
		
		int tabLayoutIDs[] = {
				R.id.tabLayout1, R.id.tabLayout2, R.id.tabLayout3, R.id.tabLayout4, R.id.tabLayout5
		};
		int tabIconIDs[] = {
				R.id.tabIcon1, R.id.tabIcon2, R.id.tabIcon3, R.id.tabIcon4, R.id.tabIcon5
		};
		int tabLabelIDs[] = {
				R.id.tabLabel1, R.id.tabLabel2, R.id.tabLabel3, R.id.tabLabel4, R.id.tabLabel5
		};
		
		for (int i = 0; i < tabLayouts.length; i++) {
			tabLayouts[i] = (LinearLayout) rootView.findViewById(tabLayoutIDs[i]);
			tabIcons[i] = (ImageView) rootView.findViewById(tabIconIDs[i]);
			tabLabels[i] = (TextView) rootView.findViewById(tabLabelIDs[i]);
			tabLayouts[i].setClickable(true);
			tabLayouts[i].setOnClickListener(this);
		}
		
		setTabLabels();
	}
	
	public void setTabLabels() {
		UiHelper.setTextIfChanged(tabLabels[0], LangUtil.translate("定位"));
		UiHelper.setTextIfChanged(tabLabels[1], LangUtil.translate("编辑"));
		UiHelper.setTextIfChanged(tabLabels[2], LangUtil.translateWithArg("界面按钮", "收藏"));
		UiHelper.setTextIfChanged(tabLabels[3], LangUtil.translate("我在这"));
		UiHelper.setTextIfChanged(tabLabels[4], LangUtil.translate("更多"));
	}
	
	/**
	 * Colours all five labels together, white when checked and black otherwise.
	 */
	void setLabelColor(boolean bChecked) {
		for (TextView tabLabel : tabLabels) {
			tabLabel.setTextColor(bChecked ? Color.WHITE: Color.BLACK);
		}
	}

	@Override
	public void onClick(View v) {
        
        // Taps are ignored until the main content has loaded, and while the UI is blocked.
        if (!AppState.mainContentLoaded || AppSettings.uiBlocked)
        {
            return;
        }
        
		// The tab is found by comparing object identity against the stored layouts. A view that is
		// not one of them leaves idx at -1 and is ignored.
		int idx = -1;
		for (int i = 0; i < tabLayouts.length; i++) {
			if (v == tabLayouts[i]) {
				idx = i;
				break;
			}
		}
		if (idx < 0) return;
        
        // The preference defaults to true. Until it is stored as false, every tab opens the
        // privacy activity instead of its own action.
        if (AppSettings.getBoolPref(AppUtils.mainActivity, "bShowPrivacy", true))
        {
            Bundle bdl = new Bundle();
            bdl.putBoolean("bPermFirstShow", true);
            UiHelper.startActivityForDefaultResult(AppUtils.mainActivity, PermPrivacyActivity.class, bdl);
            return;
        }
        AppUtils.mainActivity.showInfoPanel(false);
        // Map state is reset only when no select, measure or draw mode is active, so an ongoing
        // operation of that kind survives a tab tap.
        if (!AppSettings.inSelectMode && !AppSettings.inMeasureMode && !AppSettings.inDrawMode) {
            AppUtils.mainActivity.resetMapState();
            AppSettings.mapDirty = false;
        }
        AppUtils.mainActivity.hidePopupMenu();

		boolean bSetIntent = true;
		if (!oFun.checkAccess(AppUtils.mainActivity)) {
			bSetIntent = false;
		}

		// The access dialog is shown only when access is denied and the object manager activity is
		// set.
		if (!bSetIntent && AppUtils.objItemMgrActivity != null) {
			oFun.showAccessDialog(AppUtils.mainActivity, false);
		}

        // Denied access blocks only tab 2. The other tabs go ahead.
        if (!bSetIntent && idx == 2) return;
		
		if (idx == 0) {
			AppUtils.mainActivity.onClick(AppUtils.mainActivity.btnLocation);
		} else if (idx == 1) {
            if(!JNIOMapSrv.IsVip()) AppSettings.setVipFeatures(false);
			oFun.setEditObject(null);
            AppUtils.mainActivity.setStateFlags(1048576);
		} else if (idx == 2) {
            AppUtils.mainActivity.showToolbar(false);
			// Tabs 2 to 4 set skipNextResume before they launch their activities.
			aldadorMapActivity.skipNextResume = true;
			int idObj = AppUtils.mainActivity.mapController.objId;
			Bundle bdl = new Bundle();
			bdl.putInt("idObj", idObj);
			UiHelper.startActivityForDefaultResult(activity, ObjItemMgrActivity.class, bdl);
		} else if (idx == 3) {
			aldadorMapActivity.skipNextResume = true;
			UiHelper.startActivityForDefaultResult(activity, HereIActivity.class, null);
		} else if (idx == 4) {
            AppUtils.mainActivity.showToolbar(false);
			aldadorMapActivity.skipNextResume = true;
			UiHelper.startActivityForDefaultResult(activity, MoreActivity.class, null);
		}
        
        // Runs after every tab action, but not after the early returns above.
        AppUtils.mainActivity.mapController.updatePosition(0, 0, false);
	}


}
