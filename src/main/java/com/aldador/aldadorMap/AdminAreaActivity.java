/*
 * Lets the user pick an administrative area through five chained pickers, from province down to
 * community. It then centres the map on the chosen area's shape or, in buy mode, requests that
 * shape's data. Each level keeps a name list on the instance and a static code list, paired by
 * index, plus a selected index. fillLevel rebuilds one level from a shape list, loadLevel and
 * selectLevelFrom carry a choice down to the lower levels, and confirmArea applies a selection.
 * Lower levels missing from the native cache are requested from the server, and onStateChanged
 * matches each reply against the code, type and level recorded before the request.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class AdminAreaActivity extends ImmersiveBaseActivity implements View.OnClickListener, StateListener {
	TopBarViews titleBar;
	TextView descText;	
	TextView hintText;
	TextView provinceLabel;
	TextView cityLabel;
	TextView countyLabel;
	TextView townLabel;
	TextView communityLabel;
	Button provinceButton;
	Button cityButton;
	Button countyButton;
	Button townButton;
	Button communityButton;
	Button provinceViewButton;
	Button cityViewButton;
	Button countyViewButton;
	Button townViewButton;
	Button communityViewButton;
	ImageView provinceArrow;
	ImageView cityArrow;
	ImageView countyArrow;
	ImageView townArrow;
	ImageView communityArrow;
	/**
	 * Selected position in each level's list; for levels 2 to 5 index 0 is the code-0 placeholder
	 * entry, for provinces it is the first real entry.
	 */
	int provinceIndex = 0;
	int cityIndex = 0;
	int countyIndex = 0;
	int townIndex = 0;
	int communityIndex = 0;
	/**
	 * Display names per level, index-aligned with the matching code list; they are instance state,
	 * so they travel through the reopen bundle.
	 */
	ArrayList<String> provinceNames;
	ArrayList<String> cityNames;
	ArrayList<String> countyNames;
	ArrayList<String> townNames;
	ArrayList<String> communityNames;
	
	/**
	 * Government codes per level, parallel to the name lists; static so they outlive the activity
	 * when it finishes to be reopened with the same selection, and cleared in onDestroy otherwise.
	 */
	public static ArrayList<Long> provinceCodes;
	public static ArrayList<Long> cityCodes;
	public static ArrayList<Long> countyCodes;
	public static ArrayList<Long> townCodes;
	public static ArrayList<Long> communityCodes;
	
	/**
	 * Disabled while a server request or simplification is outstanding so the selection cannot
	 * change under it; re-enabled when the reply arrives.
	 */
	final void setButtonsEnabled(boolean enabled) {
		provinceButton.setEnabled(enabled);
		cityButton.setEnabled(enabled);
		countyButton.setEnabled(enabled);
		townButton.setEnabled(enabled);
		communityButton.setEnabled(enabled);
		provinceViewButton.setEnabled(enabled);
		cityViewButton.setEnabled(enabled);
		countyViewButton.setEnabled(enabled);
		townViewButton.setEnabled(enabled);
		communityViewButton.setEnabled(enabled);
	}
	
	// levelIndex counts upwards from the community level (0) to the province level (4 and above)
	private long getSelectedCode(int levelIndex) {
		// Example: levelIndex 2 returns countyCodes at countyIndex; a null list or an out-of-range
		// index falls through to 0, which callers treat as no valid code.
		if (levelIndex == 0) {
			if (communityCodes != null && communityIndex < communityCodes.size()) {
				return communityCodes.get(communityIndex);
			}
		} else if (levelIndex == 1) {
			if (townCodes != null && townIndex < townCodes.size()) {
				return townCodes.get(townIndex);
			}
		} else if (levelIndex == 2) {
			if (countyCodes != null && countyIndex < countyCodes.size()) {
				return countyCodes.get(countyIndex);
			}
		} else if (levelIndex == 3) {
			if (cityCodes != null && cityIndex < cityCodes.size()) {
				return cityCodes.get(cityIndex);
			}
		} else {
			if (provinceCodes != null && provinceIndex < provinceCodes.size()) {
				return provinceCodes.get(provinceIndex);
			}
		}
		return 0;
	}
	
	/**
	 * Rebuilds every level below startLevel from the current selections, top to bottom, so each
	 * child list is computed from the parent just chosen; only the first load may send a server
	 * request. Example: startLevel 2 loads counties with the flag, then towns and communities
	 * without it. A startLevel of 5 changes nothing, since no level lies below community.
	 */
	void selectLevelFrom(int startLevel, boolean bNeedIfGetCgName) {
		if (startLevel <= 1) loadLevel(1, startLevel == 1 && bNeedIfGetCgName);
		if (startLevel <= 2) loadLevel(2, startLevel == 2 && bNeedIfGetCgName);
		if (startLevel <= 3) loadLevel(3, startLevel == 3 && bNeedIfGetCgName);
		if (startLevel <= 4) loadLevel(4, startLevel == 4 && bNeedIfGetCgName);
	}
	
	/**
	 * Fills level + 1 with the children of the code selected at level; the child's selection
	 * resets to index 0.
	 */
	void loadLevel(int level, boolean bNeedIfGetCgName) {
	    ArrayList<Long> codes = null;
	    int index = 0;
	    if (level == 1) { codes = provinceCodes; index = provinceIndex; }
	    else if (level == 2) { codes = cityCodes; index = cityIndex; }
	    else if (level == 3) { codes = countyCodes; index = countyIndex; }
	    else if (level == 4) { codes = townCodes; index = townIndex; }
	    
	    long reqCode = 0;
	    if (codes != null) {
	        // An index past the end falls back to the first entry.
	        reqCode = codes.get(index >= codes.size() ? 0 : index);
	    }
	    long parentCode = -1;
	    // The placeholder code 0 becomes -1, which makes fillLevel leave only the placeholder in
	    // the child list.
	    if (reqCode <= 0) reqCode = -1;
	    
	    // Upper levels are filled from the full area list; with IS_USE_SWTX_GOV that covers up to
	    // level 3, otherwise up to level 2.
	    if (level <= (JNIODef.IS_USE_SWTX_GOV() ? 3 : 2)) {
	        fillLevel(null, reqCode, level + 1, -1);
	    } else if (level <= 4) {
	        // lower levels come from the shape cache or are requested from the server
	        JNIOMapSrv.LockObj(true);
	        
	        VcGovCityArea[] shapes = null;
	        // Looks up cached children of reqCode; the lock spans both this lookup and fillLevel's
	        // read of the returned shapes.
	        if (reqCode > 0) shapes = JNIOMapSrv.FindGovCityShape(reqCode);
	        if (shapes == null && reqCode > 0) {
	            // For a county, a request is only sent if CalcGovCityAreaChildCount reports that
	            // children exist.
	            if (bNeedIfGetCgName && level == 3) {
	                if (JNIOCommon.CalcGovCityAreaChildCount(null, reqCode, level + 1) <= 0) {
	                    bNeedIfGetCgName = false;
	                }
	            }
	            if (bNeedIfGetCgName) {
	                // Records what was asked so onStateChanged can match the reply and ignore
	                // stale ones.
	                pendingReqType = JNIODef.GOV_REQ_TYPE_5_CHILD;
	                pendingGovCode = reqCode;
	                pendingLevel = level;
	                JNIOMapSrv.SendGetCityArea(reqCode, pendingReqType);
	                setButtonsEnabled(false);
	            }
	        } else {
	            // Children are cached, or there is no valid code, so fill from them; on the
	            // request path parentCode stays -1 and the child level shows only its placeholder
	            // until the reply triggers a reload.
	            parentCode = reqCode;
	        }
	        fillLevel(shapes, parentCode, level + 1, -1);
	        
	        JNIOMapSrv.UnLockObj(true);
	    }
	}
	
	/**
	 * Describe the last outstanding request: the code, the request type (child list or shape data)
	 * and the level it was sent for.
	 */
	long pendingGovCode = 0;
	int pendingReqType = 0;
	int pendingLevel = 0;
	/**
	 * True when the activity finishes to be reopened with its selection; it keeps the static code
	 * lists alive in onDestroy.
	 */
	boolean fromSelection = false;
	boolean buyMode = false;
	
	@Override
	public void onStateChanged(int callbackCode, NativeHandle handle)
	{
		Object stateValue = handle.extra;
		switch (handle.state) {
		case 22:
			// Handles the reply on the main thread; the reply's iParentCode carries a result flag
			// rather than a parent, and 0 or below means failure.
			ThreadUtil.runOnMain(() -> {VcGovCityArea shape = ((VcGovCityArea) stateValue);
				if (shape != null) {
					long govCode = shape.iGovCode;
					int flag = (int) shape.iParentCode;
					// Re-enabled before the checks so a failed or stale reply does not leave the
					// pickers locked.
					setButtonsEnabled(true);
					if (flag <= 0) {
						oFun.showMessage(this, LangUtil.translate("获取信息失败"));
						return;
					}
					// A reply for a code other than the pending one belongs to an earlier request
					// and is dropped.
					if (govCode != pendingGovCode) return;
					
					if (flag == JNIODef.ADMIN_AREA_RET_DATA_COMMON) {
						if (pendingReqType == JNIODef.GOV_REQ_TYPE_5_CHILD) {
							// Reloads lower levels only if the user still has the requested area
							// selected; the flag is false so no second request is sent.
							if (pendingLevel == 4 && townCodes != null && !townCodes.isEmpty() && townCodes.get(townIndex) == govCode) {
								selectLevelFrom(4, false);
							} else if (pendingLevel == 3 && countyCodes != null && !countyCodes.isEmpty() && countyCodes.get(countyIndex) == govCode) {
								selectLevelFrom(3, false);
							}
						} else if (pendingReqType == JNIODef.GOV_REQ_TYPE_5_DATA) {
							// Shape data has arrived, so the selection is applied again, this time
							// with isStart false.
							confirmArea(pendingLevel, false);
						}
					} else if (flag == JNIODef.ADMIN_AREA_RET_DATA_CG) {
						// This result means the shape must be simplified first;
						// simplifyingActivity keeps a second simplification from starting while
						// one runs.
						setButtonsEnabled(false);
						if (simplifyingActivity != null) {
							oFun.showAlertDialog(this, null, LangUtil.translate("未知错误"));
						} else {
							simplifyingActivity = this;
							startSimplify();
						}
					}
				}
			});
			break;
		}
	}
	
	CustomAlertDialog loadingDialog = null;
	/**
	 * Non-null while a SimplifyAdminThread is running for this activity; the thread clears it when
	 * the native call returns.
	 */
	AdminAreaActivity simplifyingActivity = null;
	
	void showLoadingDialog(String title) {
		// Only one loading dialog at a time; the flag marks a load in progress and is cleared in
		// dismissLoadingDialog and onDestroy.
		if (loadingDialog != null) return;
		oFun.setFlagValue(AppSettings.adminLoadingFlag, true);
		// Closing the dialog cleans up the admin map data and leaves the activity.
		loadingDialog = oFun.showProgressDialog(this, title, LangUtil.translate("获取数据成功，正在简化行政区域，请耐心等待..."), (DialogInterface arg0, int arg1) -> {JNIOMapSrv.CleanupAdminMap(); finish();}, LangUtil.translate("关闭"));
	}
	
	void startSimplify() {
		showLoadingDialog(LangUtil.translate("温馨提示"));
		new SimplifyAdminThread(this).start();
	}
	
	/**
	 * Applies the selection at level, 1 for province through 5 for community: SetCityAreaShape is
	 * asked for the selected code's shape, and the map moves to the position it returns.
	 */
	void confirmArea(int level, boolean isStart) {
		long code = 0;
		int cityType = 0;
		// 找到有效的代码
		for (int i = 0; i < 5; i++) {
			// Only the iteration where 5 - i equals level reads a code, since getSelectedCode
			// counts levels from the bottom. Example: level 3 gives i = 2, the county code at
			// countyIndex; a placeholder selection returns 0 and ends at the message below.
			cityType = 5 - i;
			if (level == cityType) {
				code = getSelectedCode(i);
				if (code > 0) break;
			}
		}
		if (code <= 0) {
			oFun.showMessage(this, LangUtil.translate("请选择有效的区域"));
			return;
		}
		
		VcLatLngLr outLr = new VcLatLngLr();
		boolean isSet = JNIOMapSrv.SetCityAreaShape(outLr, code, isStart, JNIODef.GOV_REQ_TYPE_5_DATA, buyMode ? IntConstants.AREA_SHAPE_BUY : IntConstants.AREA_SHAPE_VIEW);
		
		// An all-zero output position is treated as no place to move to.
		if (isSet && (outLr.lng != 0 || outLr.lat != 0 || outLr.iLevel != 0)) {
			oFun.moveMapCenter(outLr.lng, outLr.lat, outLr.iLevel, outLr.bRealLl);
			JNIOmClient.RedrawAllMap();			
			
			if (!buyMode) {
				// Outside buy mode the activity finishes and gives the main activity a bundle to
				// reopen it with the same indices and names; fromSelection keeps the static codes
				// so the restored indices still match.
				UiHelper.finishWithOkExtras(this, null);
	
				Bundle bundle = new Bundle();
				fromSelection = true;
				bundle.putInt("iCresdaBuyType", 1);
				bundle.putInt("iSelProvince", provinceIndex); bundle.putInt("iSelCity", cityIndex);
				bundle.putInt("iSelCounty", countyIndex); bundle.putInt("iSelTown", townIndex);
				bundle.putInt("iSelCommunity", communityIndex);
				bundle.putStringArrayList("listProvinceStr", provinceNames);
				bundle.putStringArrayList("listCityStr", cityNames);
				bundle.putStringArrayList("listCountyStr", countyNames);
				bundle.putStringArrayList("listTownStr", townNames);
				bundle.putStringArrayList("listCommunityStr", communityNames);
				bundle.putBoolean("bAdminArea", true);
				ActivityHolder.mainActivity.setPendingTarget(getClass(), bundle, null);
				AppSettings.adminAreaReopened = true;
			}
		}
		
		// When the shape is not yet available, and always in buy mode, the pickers lock until
		// onStateChanged receives the data reply for this code and level.
		if (!isSet || buyMode) {
			pendingReqType = JNIODef.GOV_REQ_TYPE_5_DATA;
			pendingGovCode = code;
			// cityType equals level here, because the loop breaks at that level whenever the code
			// is positive and a code of 0 has already returned.
			pendingLevel = cityType;
			setButtonsEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		UiHelper.getResultExtras(resultCode, data);
	}

	@Override
	public void onClick(View sender) {
		if (sender == titleBar.leftButton) {
			finish();
		} else if (sender == titleBar.rightButton) {
			// The title bar confirm button applies the community level.
			confirmArea(5, true);
		}

		// Each picker shows its names in a single-choice dialog; choosing an entry stores the
		// index, updates the button text and rebuilds all lower levels, allowing a server request
		// for missing children.
		if (sender == provinceButton || sender == provinceArrow) {
			if (provinceNames == null) return;
			String[] names = provinceNames.toArray(new String[0]);
			DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
				provinceIndex = which; UiHelper.setTextIfChanged(provinceButton, names[which]);
				selectLevelFrom(1, true);
				dialog.dismiss();};
				oFun.showSingleChoiceDialog(this, names, UiHelper.getTextViewText(provinceLabel), provinceIndex, listener);
		} else if (sender == cityButton || sender == cityArrow) {
			if (cityNames == null) return;
			String[] names = cityNames.toArray(new String[0]);
			DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
				cityIndex = which; UiHelper.setTextIfChanged(cityButton, names[which]);
				selectLevelFrom(2, true);
				dialog.dismiss();};
				oFun.showSingleChoiceDialog(this, names, UiHelper.getTextViewText(cityLabel), cityIndex, listener);
		} else if (sender == countyButton || sender == countyArrow) {
			// A level cannot be opened while its parent is on index 0 with code 0, the placeholder
			// entry.
			if (cityIndex == 0 && cityCodes.get(0) == 0) return;
			if (countyNames == null) return;
			String[] names = countyNames.toArray(new String[0]);
			DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
				countyIndex = which; UiHelper.setTextIfChanged(countyButton, names[which]);
				selectLevelFrom(3, true);
				dialog.dismiss();};
				oFun.showSingleChoiceDialog(this, names, UiHelper.getTextViewText(countyLabel), countyIndex, listener);
		} else if (sender == townButton || sender == townArrow) {
			if (countyIndex == 0 && countyCodes.get(0) == 0) return;
			if (townNames == null) return;
			String[] names = townNames.toArray(new String[0]);
			DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
				townIndex = which; UiHelper.setTextIfChanged(townButton, names[which]);
				selectLevelFrom(4, true);
				dialog.dismiss();};
				oFun.showSingleChoiceDialog(this, names, UiHelper.getTextViewText(townLabel), townIndex, listener);
		} else if (sender == communityButton || sender == communityArrow) {
			if (townIndex == 0 && townCodes.get(0) == 0) return;
			if (communityNames == null) return;
			String[] names = communityNames.toArray(new String[0]);
			DialogInterface.OnClickListener listener = (DialogInterface dialog, int which) -> {
				communityIndex = which; UiHelper.setTextIfChanged(communityButton, names[which]);
				selectLevelFrom(5, true);
				dialog.dismiss();};
				oFun.showSingleChoiceDialog(this, names, UiHelper.getTextViewText(communityLabel), communityIndex, listener);
		} else if (sender == provinceViewButton) {
			confirmArea(1, true);
		} else if (sender == cityViewButton) {
			confirmArea(2, true);
		} else if (sender == countyViewButton) {
			confirmArea(3, true);
		} else if (sender == townViewButton) {
			confirmArea(4, true);
		} else if (sender == communityViewButton) {
			confirmArea(5, true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_area_activity);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Buy mode ignores any saved selection, so fromSelection stays false and the areas are
			// located from the map centre.
			buyMode = extras.getBoolean("bBuyCgAdminAre", false);
			if (!buyMode) {
				provinceNames = extras.getStringArrayList("listProvinceStr");
				cityNames = extras.getStringArrayList("listCityStr");
				countyNames = extras.getStringArrayList("listCountyStr");
				townNames = extras.getStringArrayList("listTownStr");
				communityNames = extras.getStringArrayList("listCommunityStr");
				fromSelection = extras.getBoolean("bAdminArea", false);
				provinceIndex = extras.getInt("iSelProvince", 0);
				cityIndex = extras.getInt("iSelCity", 0);
				countyIndex = extras.getInt("iSelCounty", 0);
				townIndex = extras.getInt("iSelTown", 0);
				communityIndex = extras.getInt("iSelCommunity", 0);
			}
		}

		if (UiHelper.isVisible(ActivityHolder.mainActivity.overlayLayout)) ActivityHolder.mainActivity.overlayCloseButton.performClick();

		titleBar = new TopBarViews(this);
		descText = (TextView) findViewById(R.id.text_desc);
		hintText = (TextView) findViewById(R.id.text_hint);
		provinceLabel = (TextView) findViewById(R.id.text_province);
		cityLabel = (TextView) findViewById(R.id.text_city);
		countyLabel = (TextView) findViewById(R.id.text_county);
		townLabel = (TextView) findViewById(R.id.text_town);
		communityLabel = (TextView) findViewById(R.id.text_community);
		provinceButton = (Button) findViewById(R.id.btn_province);
		cityButton = (Button) findViewById(R.id.btn_city);
		countyButton = (Button) findViewById(R.id.btn_county);
		townButton = (Button) findViewById(R.id.btn_town);
		communityButton = (Button) findViewById(R.id.btn_community);
		provinceViewButton = (Button) findViewById(R.id.btn_province_view);
		cityViewButton = (Button) findViewById(R.id.btn_city_view);
		countyViewButton = (Button) findViewById(R.id.btn_county_view);
		townViewButton = (Button) findViewById(R.id.btn_town_view);
		communityViewButton = (Button) findViewById(R.id.btn_community_view);
		provinceArrow = (ImageView) findViewById(R.id.img_arrow_province);
		cityArrow = (ImageView) findViewById(R.id.img_arrow_city);
		countyArrow = (ImageView) findViewById(R.id.img_arrow_county);
		townArrow = (ImageView) findViewById(R.id.img_arrow_town);
		communityArrow = (ImageView) findViewById(R.id.img_arrow_community);

		applyLabels();
		titleBar.setClickListeners(this, false);
		provinceButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		countyButton.setOnClickListener(this);
		townButton.setOnClickListener(this);
		communityButton.setOnClickListener(this);
		provinceViewButton.setOnClickListener(this);
		cityViewButton.setOnClickListener(this);
		countyViewButton.setOnClickListener(this);
		townViewButton.setOnClickListener(this);
		communityViewButton.setOnClickListener(this);
		provinceArrow.setOnClickListener(this);
		cityArrow.setOnClickListener(this);
		countyArrow.setOnClickListener(this);
		townArrow.setOnClickListener(this);
		communityArrow.setOnClickListener(this);

		// Registers for state 22, the reply that onStateChanged handles.
		OmCmdCallback.SetNoCmdCallback(22, true, this);

		// Reopened after a confirm: button texts are restored from the saved names, and the static
		// code lists still hold the codes from before.
		if (fromSelection) {
			UiHelper.setTextIfChanged(provinceButton, provinceNames.get(provinceIndex));
			UiHelper.setTextIfChanged(cityButton, cityNames.get(cityIndex));
			UiHelper.setTextIfChanged(countyButton, countyNames.get(countyIndex));
			UiHelper.setTextIfChanged(townButton, townNames.get(townIndex));
			UiHelper.setTextIfChanged(communityButton, communityNames.get(communityIndex));
			fromSelection = false;
			AppSettings.adminAreaReopened = false;
		} else {
			// Otherwise converts the map centre pixel to coordinates and preselects the areas
			// around that point.
			VcLatLng pt = JNIOMapSrv.MapPixelToLngLat(ActivityHolder.mainActivity.getMapX(), ActivityHolder.mainActivity.getMapY(), ActivityHolder.mainActivity.getMapLevel(), ActivityHolder.mainActivity.getMapType());
			locateArea(pt.lng, pt.lat, JNIODef.IS_REAL_LL_COORD_TYPE(JNIOMapSrv.GetMapCoordTypeFast(JNIOMapSrv.GetLastMapType())));
		}
	}

	@Override
	protected void onDestroy() {
		// Static codes survive only when confirmArea set fromSelection for a reopen.
		if (!fromSelection) {
			cityCodes = null;
			// 清理数据
			provinceCodes = countyCodes = townCodes = communityCodes = null;
		}
		oFun.setFlagValue(AppSettings.adminLoadingFlag, false);
		if (buyMode) JNIOMapSrv.CleanupAdminMap();
		super.onDestroy();
	}

	void applyLabels() {
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("五级行政区查询"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(provinceLabel, LangUtil.translate("行政区域"));
		UiHelper.setTextIfChanged(descText, LangUtil.translate("行政区相关数据来源于第三方，查询结果仅供参考，图上界线不能作为实地划界依据。"));
		String name = LangUtil.translate(buyMode ? "确认" : "查看");
		UiHelper.setTextIfChanged(provinceViewButton, name);
		UiHelper.setTextIfChanged(cityViewButton, name);
		UiHelper.setTextIfChanged(countyViewButton, name);
		UiHelper.setTextIfChanged(townViewButton, name);
		UiHelper.setTextIfChanged(communityViewButton, name);
		UiHelper.setTextIfChanged(provinceLabel, LangUtil.translate("省份/直辖市"));
		UiHelper.setTextIfChanged(cityLabel, LangUtil.translate("市"));
		UiHelper.setTextIfChanged(countyLabel, LangUtil.translate("区/县"));
		UiHelper.setTextIfChanged(townLabel, LangUtil.translate("乡镇/街道"));
		UiHelper.setTextIfChanged(communityLabel, LangUtil.translate("居委会/社区"));
	}

	/**
	 * Preselects province, city and county from the areas the native search finds near a point.
	 */
	void locateArea(double lng, double lat, boolean bRealLl) {
		pendingReqType = 0;
		pendingGovCode = 0;
		pendingLevel = 0;

		int[] indexsOut = { -1 };
		int[] indexsNearly = { -1 };
		int[] indexsIn = { -1 };
		VcGovCityArea[] shapes = JNIOMapSrv.GetGovCityAreaList();
		// Searches first with the flag true and repeats with false if it found neither a nearby
		// nor an outer area; results come back as indices into shapes, with -1 meaning none.
		JNIOCommon.GetNearlyGovCityArea(lng, lat, bRealLl, true, indexsOut, indexsNearly, indexsIn);
		if (indexsNearly[0] < 0 && indexsOut[0] < 0) {
			JNIOCommon.GetNearlyGovCityArea(lng, lat, bRealLl, false, indexsOut, indexsNearly, indexsIn);
		}
		
		int nearlyIndex = indexsIn[0];
		// The county is the parent of the area at indexsIn, else the nearby area itself; the city
		// is that county's parent, else the outer area.
		VcGovCityArea countyArea = nearlyIndex >= 0 ? JNIOMapSrv.GetGovCityArea(shapes[nearlyIndex].iParentCode) : null;
		if (countyArea == null) {
			nearlyIndex = indexsNearly[0];
			if (nearlyIndex >= 0) countyArea = shapes[nearlyIndex];
		}
		
		VcGovCityArea cityArea = countyArea != null ? JNIOMapSrv.GetGovCityArea(countyArea.iParentCode) : null;
		if (cityArea == null) {
			nearlyIndex = indexsOut[0];
			if (nearlyIndex >= 0) cityArea = shapes[nearlyIndex];
		}

		// townId stays -1, so level 5 gets only its placeholder.
		long cityId = -1, countyId = -1, townId = -1;
		if (countyArea != null) {
			countyId = countyArea.iGovCode;
			cityId = countyArea.iParentCode;
		} else if (cityArea != null) {
			cityId = cityArea.iGovCode;
		}
		
		if (cityArea != null) {
			// Each call fills a level under its parent and selects the located child. Example:
			// with a county found, level 2 lists cities under the city's parent and selects the
			// city, and level 3 lists counties under it and selects the county.
			fillLevel(null, 0, 1, cityArea.iParentCode);
			fillLevel(null, cityArea.iParentCode, 2, cityArea.iGovCode);
			fillLevel(null, cityId, 3, countyId);
			fillLevel(null, countyId, 4, townId);
			fillLevel(null, townId, 5, -1);
			// Without IS_USE_SWTX_GOV, towns are not in the full list, so loadLevel(3) fetches
			// them from the shape cache or the server.
			if (!JNIODef.IS_USE_SWTX_GOV() && countyId >= 0) {
				selectLevelFrom(3, true);
			}
		} else {
			// With no area found, provinces are listed and the first is selected, while every
			// lower level holds only its placeholder.
			fillLevel(null, 0, 1, 0);
			fillLevel(null, -1, 2, -1);
			fillLevel(null, -1, 3, -1);
			fillLevel(null, -1, 4, -1);
			fillLevel(null, -1, 5, -1);
		}
	}
	
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		oFun.setFlagValue(AppSettings.adminLoadingFlag, false);
	}
	
	/**
	 * Rebuilds one level's code and name lists from shapeList, or from the full area list when it
	 * is null, keeping entries whose parent is parentCode and whose type equals level, and selects
	 * the entry whose code is currentCode, else index 0.
	 */
	void fillLevel(VcGovCityArea[] shapeList, long parentCode, int level, long currentCode) {
		VcGovCityArea[] list = shapeList;
		if (list == null) {
			if (JNIODef.IS_USE_SWTX_GOV()) {
				list = JNIOMapSrv.GetGovCityAreaList();
			} else {
				// Without IS_USE_SWTX_GOV, levels 4 and 5 come only from a shape list passed in.
				if (level < 4) {
					list = JNIOMapSrv.GetGovCityAreaList();
				}
			}
		}
		
		if (level == 1) {
			provinceCodes = new ArrayList<>();
			provinceNames = new ArrayList<>();
		} else if (level == 2) {
			// Levels 2 to 5 start with a code-0 placeholder entry so that index 0 means nothing
			// selected; provinces have no placeholder.
			cityCodes = new ArrayList<>();
			cityCodes.add((long) 0);
			cityNames = new ArrayList<>();
			cityNames.add(LangUtil.translate("未选择"));
		} else if (level == 3) {
			countyCodes = new ArrayList<>();
			countyCodes.add((long) 0);
			countyNames = new ArrayList<>();
			countyNames.add(LangUtil.translate("未选择"));
		} else if (level == 4) {
			townCodes = new ArrayList<>();
			townCodes.add((long) 0);
			townNames = new ArrayList<>();
			townNames.add(LangUtil.translate("未选择"));
		} else if (level == 5) {
			communityCodes = new ArrayList<>();
			communityCodes.add((long) 0);
			communityNames = new ArrayList<>();
			communityNames.add(LangUtil.translate("未选择"));
		}
		
		int selectedIndex = 0;
		// A negative parentCode skips the scan, leaving only the placeholder.
		for (int i = 0; list != null && i < list.length && parentCode >= 0; i++) {
			if (list[i].iParentCode == parentCode && list[i].iCityType == level) {
				if (level == 1) {
					provinceCodes.add(list[i].iGovCode);
					provinceNames.add(DataUtils.bytesToString(list[i].strName));
				} else if (level == 2) {
					cityCodes.add(list[i].iGovCode);
					cityNames.add(DataUtils.bytesToString(list[i].strName));
				} else if (level == 3) {
					countyCodes.add(list[i].iGovCode);
					countyNames.add(DataUtils.bytesToString(list[i].strName));
				} else if (level == 4) {
					townCodes.add(list[i].iGovCode);
					townNames.add(DataUtils.bytesToString(list[i].strName));
				} else if (level == 5) {
					communityCodes.add(list[i].iGovCode);
					communityNames.add(DataUtils.bytesToString(list[i].strName));
				}

				// The selected index is the list size right after appending. Example: a
				// placeholder plus two matching cities, the second being currentCode, gives index
				// 2.
				if (currentCode > 0 && list[i].iGovCode == currentCode) {
					if (level == 1) {
						selectedIndex = provinceCodes.size() - 1;
					} else if (level == 2) {
						selectedIndex = cityCodes.size() - 1;
					} else if (level == 3) {
						selectedIndex = countyCodes.size() - 1;
					} else if (level == 4) {
						selectedIndex = townCodes.size() - 1;
					} else if (level == 5) {
						selectedIndex = communityCodes.size() - 1;
					}
				}
			}
		}
		
		// Stores the chosen index and shows its name, so every refill also resets that level's
		// selection.
		if (level == 1) {
			provinceIndex = selectedIndex;
			UiHelper.setTextIfChanged(provinceButton, provinceNames.get(selectedIndex));
		} else if (level == 2) {
			cityIndex = selectedIndex;
			UiHelper.setTextIfChanged(cityButton, cityNames.get(selectedIndex));
		} else if (level == 3) {
			countyIndex = selectedIndex;
			UiHelper.setTextIfChanged(countyButton, countyNames.get(selectedIndex));
		} else if (level == 4) {
			townIndex = selectedIndex;
			UiHelper.setTextIfChanged(townButton, townNames.get(selectedIndex));
		} else if (level == 5) {
			communityIndex = selectedIndex;
			UiHelper.setTextIfChanged(communityButton, communityNames.get(selectedIndex));
		}
	}
}
