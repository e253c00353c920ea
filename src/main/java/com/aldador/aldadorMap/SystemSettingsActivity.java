/*
 * Builds and runs a settings screen for the map app. loadItems turns current values from
 * AppSettings and the JNIOMapSrv native service into a flat list of TreeNode rows, which
 * ItemListAdapter4 displays. Switch rows (index 2) report through onSlipChanged, which writes the
 * new value at once. Rows with index 32768 open a picker or sub-screen from onItemClick, using the
 * row id as the request code. onActivityResult then matches that code back to the row, applies the
 * chosen value and redraws the list. The items list, the adapter and the captured main map
 * activity are shared by all of these steps.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class SystemSettingsActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangedListener {

	/**
	 * Raw list of TreeNode rows that the adapter also holds. It is cleared and refilled in place
	 * by loadItems, so row positions depend on the order of the adds there. onActivityResult looks
	 * rows up by those positions.
	 */
	ArrayList items = new ArrayList();
	ItemListAdapter4 adapter = null;
	ListView settingsList;
	TextView titleView;
	Button doneButton;
	Button closeButton;

	/**
	 * Captured when the instance is constructed and may be null. Every use in this class checks it
	 * before calling it.
	 */
	aldadorMapActivity mapActivity = AppUtils.mainActivity;

	// item 主ID
	final int mapVersionCheckId = 1;
	/**
	 * Row ids also serve as request codes and are compared with TreeNode.code in onActivityResult.
	 * They must stay unique and must not collide with the literal codes 21002 and 21101 used for
	 * the login and file-selection returns.
	 */
	final int backgroundOnlineId = 2;

	final int keepScreenOnId = 10;
	final int hideStatusBarId = 11;
	final int doubleTapLogoId = 12;
	final int tabletWindowId = 14;
	final int windowRightId = 15;
	final int longPressTagId = 16;
	public final int tapFullscreenId = 18;
	public final int routeCenterId = 19;
	public final int altiAccuracyId = 20;
	public final int latlangAccuracyId = 21;
	final int latlangFormatId = 22;
	final int lengthUnitId = 23;
	final int areaUnitId = 24;
	final int coordSysId = 25;
	final int maxZoomId = 26;
	final int maxDownloadId = 27;
	final int moveSpeedId = 30;
	final int cameraAlbumId = 31;
	final int advancedId = 32;
	final int backupRestoreId = 33;
	final int quickFavId = 43;
	final int absorbStrengthId = 44;
	final int reloadMapId = 45;

	/**
	 * Navigation-related row ids, kept in a separate numeric range from the general ones above.
	 */
	final int followPositionId = 111;
	final int offRouteSearchId = 112;
	final int navModeId = 113;
	final int arrowIconId = 114;


	/**
	 * The order matters: the dialog listener in onItemClick treats which 0 as cloud sync, 1 as
	 * restore from file and 2 as export to file.
	 */
	final String[] backupOptions = new String[] { LangUtil.translate("与云端同步配置"), LangUtil.translate("从文件中恢复配置"), LangUtil.translate("将配置导出到文件"), };

	@Override
	public void onSlipChanged(View v, boolean checkState) {
		SlipButton view = (SlipButton) v;
		int nItemID = view.status;
		TreeNode objNode = (TreeNode) view.tag;
		objNode.selected = checkState;
		if (nItemID == mapVersionCheckId) {
			JNIOMapSrv.SetMapVersionCheck(checkState ? 1 : 0);
		} else if (nItemID == backgroundOnlineId) {
			AppSettings.setKeepOnlineInBackground(checkState);
		} else if (nItemID == keepScreenOnId) {
			AppSettings.setKeepScreenOn(checkState);
			oFun.applyKeepScreenOn();
		} else if (nItemID == tapFullscreenId) {
			AppSettings.setTapFullscreen(checkState);
			LayoutPositions.applyAllLayouts();
		} else if (nItemID == hideStatusBarId) {
			AppSettings.setHideStatusBarInFullscreen(checkState);
		} else if (nItemID == longPressTagId) {
			AppSettings.setLongPressAddTag(checkState);
		} else if (nItemID == tabletWindowId) {
			AppSettings.setTabletSmallWindow(checkState);
			// Relays out the main map for the new window mode. It then closes this screen with an
			// OK result and also closes the item manager screen if one is open.
			aldadorMapActivity map = AppUtils.mainActivity;
			if (map != null)
				map.updateLayoutParams();

			UiHelper.finishWithOkExtras(this, null);

			Activity actvity = AppUtils.objItemMgrActivity;
			if (actvity != null)
				actvity.finish();
			return;
		} else if (nItemID == windowRightId) {
			AppSettings.setSmallWindowRight(checkState);
			aldadorMapActivity map = AppUtils.mainActivity;
			if (map != null)
				map.updateLayoutParams();

			UiHelper.finishWithOkExtras(this, null);

			// The Handler is bound to the current thread's looper. The 250 ms delay lets this
			// screen finish before the small window is updated and the map is refreshed.
			new Handler().postDelayed(() -> {
				oFun.updateSmallWindow(AppUtils.mainActivity, true);
				AppUtils.mainActivity.refreshMapView();
			}, 250);
			return;
		} else if (nItemID == offRouteSearchId) {
			AppSettings.setOffRouteAutoSearch(checkState);
		} else if (nItemID == doubleTapLogoId) {
			AppSettings.setDoubleTapLogoRefresh(checkState);
		}
		// Redraws rows for branches that stay on this screen, for example when a switch row's
		// selected state changes.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		if (requestCode == coordSysId || requestCode == backupRestoreId) {
			loadItems();
			return;
		}

		Bundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null)
			return;

		int nSelect = bundle.getInt("nSelect");
		int index = bundle.getInt("iData");

		// Bundle.getInt yields 0 when the key is absent, so results without iData resolve to the
		// first row here.
		TreeNode objNode = (TreeNode) items.get(index);
		if (objNode == null)
			return;

		// 21101: 选择配置文件返回
		if (requestCode == 21101) {
			// The chosen configuration file is forwarded to LocalCfgSltActivity under
			// backupRestoreId. Its result therefore lands in the reload branch above.
			String strPath = bundle.getString("strPath");
			Bundle extras = new Bundle();
			extras.putString("strPath", strPath);
			UiHelper.startActivityForResultWithExtras(this, LocalCfgSltActivity.class, backupRestoreId, extras);
			return;
		}

		// 21002: 登录返回
		if (requestCode == 21002) {
			// There is no return after launching cloud config. The code check below then ends the
			// method, because no row's code equals 21002.
			boolean bLoginContinue = bundle.getBoolean("bLoginContinue");
			if (!bLoginContinue)
				return;

			Bundle e = new Bundle();
			e.putBoolean("bCompany", false);
			UiHelper.startActivityForResultWithExtras(this, CloudConfigMgrActivity.class, backupRestoreId, e);
		}

		// Guards against a stale or mismatched iData. The result is applied only when the request
		// code is the id of the row found at that position.
		if (requestCode != objNode.code)
			return;

		// Some branches apply nSelect directly as a native or settings code. The "applied below"
		// branches need the row's mapped int value, which is only valid after valueIndex is stored
		// and syncValue runs. For max zoom, nSelect is an offset: with a lowest level L, index 3
		// sets level L + 3.
		if (requestCode == latlangFormatId) {
			JNIOMapSrv.SetShowLatlangFmt(nSelect);
			if (mapActivity != null)
				mapActivity.refreshOverlays();
		} else if (requestCode == lengthUnitId) {
			// applied below
		} else if (requestCode == areaUnitId)
			JNIOMapSrv.SetShowAreaUnit(nSelect);
		else if (requestCode == maxZoomId)
			JNIOMapSrv.SetMaxZoomLevel(JNIODef.MaxZoomLevelLow() + nSelect);
		else if (requestCode == navModeId)
			AppSettings.setNavMode(nSelect);
		else if (requestCode == maxDownloadId) {
			// applied below
		} else if (requestCode == moveSpeedId) {
			// applied below
		} else if (requestCode == latlangAccuracyId) {
			// applied below
		} else if (requestCode == altiAccuracyId) {
			// applied below
		} else if (requestCode == routeCenterId) {
			// Route center position is stored as the plain index 0 to 3. The overlays are redrawn
			// so the new position takes effect on the map.
			AppSettings.setRouteCenterPos(nSelect);
			aldadorMapActivity map = mapActivity;
			if (map != null)
				map.refreshOverlays();
		} else if (requestCode == absorbStrengthId) {
			AppSettings.setSnapStrength(nSelect);
		} else if (requestCode == reloadMapId) {
			// Stores the chosen mode and turns the small-window flag on for any nonzero choice. It
			// then closes this screen and the item manager, the same way the tablet-window switch
			// does.
			AppSettings.setTabletWindowMode(nSelect);
			oFun.applyTabletWindowMode();
			AppSettings.tabletSmallWindow = nSelect != 0;
			aldadorMapActivity map = AppUtils.mainActivity;
			if (map != null) {
				map.updateLayoutParams();
				AppUtils.mainActivity.refreshMapView();
			}
			UiHelper.finishWithOkExtras(this, null);
			Activity actvity = AppUtils.objItemMgrActivity;
			if (actvity != null)
				actvity.finish();
			return;
		} else
			return;

		// Reached only by the branches that did not return. Storing the index and syncing lets
		// getCurrentIntValue map it back to a real value.
		objNode.valueIndex = nSelect;
		objNode.syncValue();

		// The max download level is pushed before the chain below, so the zoom comparison in that
		// chain reads the new level.
		if (requestCode == maxDownloadId)
			JNIOMapSrv.SetMaxDownloadLv(objNode.getCurrentIntValue());

		if (requestCode == moveSpeedId)
			JNIOMapSrv.SetMoveSpeedValue(objNode.getCurrentIntValue());
		else if (requestCode == maxZoomId || requestCode == maxDownloadId) {
			int nMaxZoom = JNIOMapSrv.GetMaxZoomLevel();
			int nMaxDlLv = JNIOMapSrv.GetMaxDownloadLv();
			if (nMaxZoom < nMaxDlLv)
				oFun.showAlert(this, null, "最大下载级别超出最大缩放级别的部分将无法下载");
		} else if (requestCode == latlangAccuracyId)
			JNIOMapSrv.SetLatlangAccu(objNode.getCurrentIntValue());
		else if (requestCode == altiAccuracyId)
			JNIOMapSrv.SetAltiAccu(objNode.getCurrentIntValue());
		else if (requestCode == lengthUnitId) {
			JNIOMapSrv.SetShowLenUnitFmt(objNode.getCurrentIntValue());
			aldadorMapActivity map = mapActivity;
			if (map != null)
				map.refreshOverlays();
		}

		// Redraws so the row shows the newly chosen value text.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Done simply finishes. Close finishes through UiHelper.finishCancelled, so the two
		// buttons report different results to the caller.
		if (v == doneButton) {
			finish();
		} else if (v == closeButton) {
			UiHelper.finishCancelled(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter is bound to items before loadItems runs. loadItems ends with
		// adapter.notifyDataSetChanged and would fail if the adapter were still null.
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds3.system_settings);

		titleView = (TextView) findViewById(ViewIds.textView_title);
		doneButton = (Button) findViewById(ViewIds.btn_done);
		closeButton = (Button) findViewById(ViewIds.btn_close);
		settingsList = (ListView) findViewById(ViewIds.listView_settings);

		applyLabels();

		UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
		closeButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		settingsList.setOnItemClickListener(this);
		adapter = new ItemListAdapter4(this, items);
		settingsList.setAdapter(adapter);
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a switch row flips it through its own listener, passing its switchButton.
		// onSlipChanged reads status and tag from that button. Separator rows have code -1 and are
		// ignored. Switch ids match none of the branches below, so after toggling, nothing is
		// launched.
		if (parent == settingsList) {
			TreeNode objNode = (TreeNode) items.get(position);
			// 2: 开关项
			if (objNode.index == 2)
				objNode.slipListener.onSlipChanged(objNode.switchButton, !objNode.selected);

			int nItemID = objNode.code;
			if (nItemID == -1)
				return;

			// Every row whose value is picked from a list opens SingleCheckActivity with its
			// position. That position comes back as iData.
			if (nItemID == maxDownloadId || nItemID == maxZoomId || nItemID == latlangFormatId || nItemID == lengthUnitId
				|| nItemID == areaUnitId || nItemID == latlangAccuracyId || nItemID == navModeId || nItemID == altiAccuracyId
				|| nItemID == moveSpeedId || nItemID == absorbStrengthId || nItemID == routeCenterId || nItemID == reloadMapId) {
				SingleCheckActivity.launchFromItem(this, position, objNode);
			} else if (nItemID == coordSysId) {
				// Coordinate system has its own picker. On return the list is reloaded instead of
				// being read from nSelect.
				UiHelper.startActivityForResultWithExtras(this, SelCoordSysActivity.class, nItemID, null);
			} else if (nItemID == advancedId) {
				// Advanced settings is opened without the row id as request code, so its result is
				// not matched against any row.
				UiHelper.startActivityForDefaultResult(this, AdvancedSettingsActivity.class, null);
			} else {
				Class<?> targetClass = null;
				if (nItemID == cameraAlbumId)
					targetClass = SetCameraAlbumActivity.class;
				else if (nItemID == quickFavId)
					targetClass = SetQuickFavActivity.class;
				else if (nItemID == arrowIconId)
					targetClass = SetGpsArrowIconActivity.class;
				else if (nItemID == followPositionId)
					targetClass = SetReturnFollowActivity.class;
				else if (nItemID == backupRestoreId) {
					// Cloud sync needs a login. When logged in, CloudConfigMgrActivity opens under
					// backupRestoreId so its result reloads the list. Otherwise a confirmation
					// offers to log in through request 21002 with bLoginContinue set. Choice 1
					// opens a file picker for ovluc files under 21101, and choice 2 opens export
					// without a request code.
					DialogInterface.OnClickListener listener = (dialog, which) -> {
						if (which == 0) {
							if (JNIOmClient.IsLogin()) {
								Bundle extras = new Bundle();
								extras.putBoolean("bCompany", false);
								UiHelper.startActivityForResultWithExtras(SystemSettingsActivity.this, CloudConfigMgrActivity.class, nItemID, extras);
								// The logged-in cloud path dismisses and returns here. Every other
								// path reaches the shared dismiss at the end of the listener.
								dialog.dismiss();
								return;
							} else {
								oFun.showConfirm(SystemSettingsActivity.this, LangUtil.translate("奥维互动地图"), LangUtil.format("%s\n%s", LangUtil.translate("您还未登录系统"), LangUtil.translate("是否要现在登录?")), (dialog1, which1) -> {
									Bundle extras = new Bundle();
									extras.putBoolean("bLoginContinue", true);
									UiHelper.startActivityForResultWithExtras(SystemSettingsActivity.this, LoginActivity.class, 21002, extras);
								}, LangUtil.translate("确定"));
							}
						} else if (which == 1) {
							Bundle extras = new Bundle();
							extras.putStringArray("strPatten", new String[] { "ovluc" });
							UiHelper.startActivityForResultWithExtras(SystemSettingsActivity.this, FileSelectActivity.class, 21101, extras);
						} else if (which == 2) {
							UiHelper.startActivityForDefaultResult(SystemSettingsActivity.this, LocalCfgSltActivity.class, null);
						}
						dialog.dismiss();
					};
					oFun.showListDialog(this, backupOptions, LangUtil.translate("配置恢复与备份"), Gravity.CENTER, -1, listener, null);
				}
				if (targetClass != null)
					UiHelper.startActivityForResultWithExtras(this, targetClass, nItemID, null);
			}
		}
	}

	void applyLabels() {
		// Only the title and close button get translated text. The done button keeps whatever text
		// its layout gives it.
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("设置"));
		UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
	}

	public void loadItems() {
		// Rebuilds every row from the current stored values. Rows with code -1 and an empty title
		// act as separators and are skipped by onItemClick. The order of the adds below fixes the
		// row positions that come back as iData.
		items.clear();
		TreeNode objNode = null;

		// index: 32768 = 进入下一级的项, 2 = 开关项

		// 配置恢复与备份
		{
			objNode = new TreeNode(LangUtil.translate("配置恢复与备份"), backupRestoreId);
			objNode.index = 32768;
			items.add(objNode);
		}

		// 高级功能
		{
			objNode = new TreeNode(LangUtil.translate("高级功能"), advancedId);
			objNode.index = 32768;
			items.add(objNode);
		}

		// 分隔
		{
			objNode = new TreeNode("", -1);
			items.add(objNode);
		}

		// 垂直方向精度
		{
			NameList objData = new NameList();
			// One entry per digit count across the native min-to-max range. The native default is
			// tagged with a translated default suffix, and each entry stores its digit count as
			// its value.
			for (int i = JNIODef.ALTI_DIG_ACCE_MIN; i <= JNIODef.ALTI_DIG_ACCE_MAX; i++) {
				String strTmp = LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1 位", i), i);
				if (i == JNIODef.ALTI_DIG_ACCE_DFT) {
					strTmp = LangUtil.format("%s(%s)", strTmp, LangUtil.translate("默认"));
				}
				objData.addNamedValue(strTmp, i);
			}

			objNode = new TreeNode(LangUtil.translate("高程显示与输出精度"), altiAccuracyId);
			objNode.index = 32768;
			objNode.bindIntNameData(objData);
			objNode.selectIntValue(JNIOMapSrv.GetAltiAccu(), JNIODef.ALTI_DIG_ACCE_DFT);
			objNode.syncValue();
			items.add(objNode);
		}

		// 经纬度显示格式
		{
			objNode = new TreeNode(LangUtil.translate("经纬度显示格式"), latlangFormatId);
			objNode.index = 32768;
			// The stored format code is used directly as the index. The three names must stay in
			// code order, because onActivityResult passes the chosen index straight back to
			// SetShowLatlangFmt.
			objNode.valueIndex = JNIOMapSrv.GetShowLatlangFmt();
			ArrayList names = new ArrayList();
			names.add(LangUtil.translateWithArg("经纬度单位", "度"));
			names.add(LangUtil.translateWithArg("经纬度单位", "度分"));
			names.add(LangUtil.translateWithArg("经纬度单位", "度分秒"));
			objNode.names = names;
			objNode.syncValue();
			items.add(objNode);
		}

		// 经纬度精度
		{
			NameList objData = new NameList();
			// Nine entries, from 4 to 12 digits. Entry 8 is marked as default and is also the
			// value passed when selecting the current accuracy.
			for (int i = 4; i <= 12; i++) {
				String strTmp = LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1 位", i), i);
				if (i == 8) {
					strTmp = LangUtil.format("%s(%s)", strTmp, LangUtil.translate("默认"));
				}
				objData.addNamedValue(strTmp, i);
			}

			objNode = new TreeNode(LangUtil.translate("经纬度显示与输出精度"), latlangAccuracyId);
			objNode.index = 32768;
			objNode.bindIntNameData(objData);
			objNode.selectIntValue(JNIOMapSrv.GetLatlangAccu(), 8);
			objNode.syncValue();
			items.add(objNode);
		}

		// 长度单位格式
		{
			NameList objData = new NameList();
			// Units are stored by their constant value rather than by position. After a choice,
			// getCurrentIntValue supplies the unit constant to SetShowLenUnitFmt.
			objData.addNamedValue(JNIOMultiLang.GetLengthTypeTxt(IntConstants.LENGTH_TYPE_METRIC), IntConstants.LENGTH_TYPE_METRIC);
			objData.addNamedValue(JNIOMultiLang.GetLengthTypeTxt(IntConstants.LENGTH_TYPE_IMPERIAL), IntConstants.LENGTH_TYPE_IMPERIAL);
			objData.addNamedValue(JNIOMultiLang.GetLengthTypeTxt(IntConstants.LENGTH_TYPE_MARKET), IntConstants.LENGTH_TYPE_MARKET);
			objData.addNamedValue(JNIOMultiLang.GetLengthTypeTxt(IntConstants.LENGTH_TYPE_NAUTICAL), IntConstants.LENGTH_TYPE_NAUTICAL);
			objNode = new TreeNode(LangUtil.translate("长度单位格式"), lengthUnitId);
			objNode.index = 32768;
			objNode.bindIntNameData(objData);
			objNode.selectIntValue(JNIOMapSrv.GetShowLenUnitFmt(), 0);
			objNode.syncValue();
			items.add(objNode);
		}

		// 面积显示单位
		{
			objNode = new TreeNode(LangUtil.translate("面积显示单位"), areaUnitId);
			// The index is the native area unit code: 0 selects square kilometres and 1 selects
			// mu. onActivityResult passes the chosen index straight through.
			objNode.valueIndex = JNIOMapSrv.GetShowAreaUnit();
			objNode.index = 32768;
			ArrayList names = new ArrayList();
			names.add(LangUtil.translate("平方公里"));
			names.add(LangUtil.translate("亩"));
			objNode.names = names;
			objNode.syncValue();

			items.add(objNode);
		}

		// 坐标系
		{
			objNode = new TreeNode(LangUtil.translate("坐标系"), coordSysId);
			objNode.index = 32768;
			// The display flag indexes the five coordinate system names. Changes go through
			// SelCoordSysActivity, not the list picker.
			int nCoorSys = JNIOMapSrv.GetMapCoordShowFlag();
			ArrayList names = new ArrayList();
			names.add(JNIOMultiLang.GetCoordSysTypeTxt(0));
			names.add(JNIOMultiLang.GetCoordSysTypeTxt(1));
			names.add(JNIOMultiLang.GetCoordSysTypeTxt(2));
			names.add(JNIOMultiLang.GetCoordSysTypeTxt(3));
			names.add(JNIOMultiLang.GetCoordSysTypeTxt(4));
			objNode.names = names;
			objNode.valueIndex = nCoorSys;
			objNode.syncValue();
			items.add(objNode);
		}

		// 分隔
		{
			objNode = new TreeNode("", -1);
			items.add(objNode);
		}

		// 平板小窗口适配
		if (oFun.isTablet(this)) {
			if (!AppSettings.tabletWindowDisabled) {
				objNode = new TreeNode(LangUtil.translate("平板小窗口适配"), tabletWindowId);
				objNode.index = 2;

				objNode.slipListener = this;
				objNode.selected = AppSettings.tabletSmallWindow;
				items.add(objNode);
			}

			if (AppSettings.tabletSmallWindow || AppSettings.mainTabMode != 0) {
				objNode = new TreeNode(LangUtil.translate("小窗靠右显示"), windowRightId);
				objNode.index = 2;
				objNode.slipListener = this;
				objNode.selected = AppSettings.smallWindowRight;
				items.add(objNode);
			}
		}

		// 长按地图添加标签
		{
			objNode = new TreeNode(LangUtil.translate("长按地图添加标签"), longPressTagId);
			objNode.index = 2;
			objNode.slipListener = this;
			objNode.selected = AppSettings.longPressAddTag;
			items.add(objNode);
		}

		// 相机与相册设置
		if (AppSettings.mainTabMode != 2) {
			objNode = new TreeNode(LangUtil.translate("相机与相册设置"), cameraAlbumId);
			objNode.index = 32768;
			items.add(objNode);
		}

		objNode = new TreeNode(LangUtil.translate("快速收藏当前位置设置"), quickFavId);
		objNode.index = 32768;
		items.add(objNode);

		// 对象绘制吸附强度设置
		{
			objNode = new TreeNode(LangUtil.translate("对象绘制吸附强度设置"), absorbStrengthId);
			// Snap strength is stored as the index 0 to 4, from default through none, low and
			// medium to high.
			objNode.valueIndex = AppSettings.snapStrength;
			objNode.index = 32768;
			ArrayList names = new ArrayList();
			names.add(LangUtil.translate("默认"));
			names.add(LangUtil.translate("无"));
			names.add(LangUtil.translate("低"));
			names.add(LangUtil.translate("中"));
			names.add(LangUtil.translate("高"));
			objNode.names = names;
			objNode.syncValue();
			items.add(objNode);
		}

		// 分隔
		{
			objNode = new TreeNode("", -1);
			items.add(objNode);
		}

		// 后台保持在线
		{
			objNode = new TreeNode(LangUtil.translate("后台保持在线"), backgroundOnlineId);
			objNode.index = 2;

			objNode.slipListener = this;
			objNode.selected = AppSettings.keepOnlineInBackground;
			items.add(objNode);
		}

		// 保持屏幕常亮
		objNode = new TreeNode(LangUtil.translate("保持屏幕常亮"), keepScreenOnId);
		objNode.index = 2;

		objNode.slipListener = this;
		objNode.selected = AppSettings.keepScreenOn;
		items.add(objNode);

		// 点击屏幕全屏切换
		objNode = new TreeNode(LangUtil.translate("点击屏幕全屏切换"), tapFullscreenId);
		objNode.index = 2;
		objNode.slipListener = this;
		objNode.selected = AppSettings.tapFullscreen;
		items.add(objNode);

		// 全屏时隐藏状态栏
		{
			objNode = new TreeNode(LangUtil.translate("全屏时隐藏状态栏"), hideStatusBarId);
			objNode.index = 2;

			objNode.slipListener = this;
			objNode.selected = AppSettings.hideStatusBarInFullscreen;
			items.add(objNode);
		}

		// 分隔
		{
			objNode = new TreeNode("", -1);
			items.add(objNode);
		}

		// 最大缩放级别
		{
			// Names run from the lowest allowed level up to MAX_LEVEL, and the stored index is the
			// current level minus that lowest level. For example, a current level of nStart + 4
			// gives index 4, which onActivityResult turns back into nStart + 4.
			int nStart = JNIODef.MaxZoomLevelLow();
			int nEnd = JNIODef.MAX_LEVEL;

			objNode = new TreeNode(LangUtil.translate("最大缩放级别"), maxZoomId);
			objNode.valueIndex = JNIOMapSrv.GetMaxZoomLevel() - nStart;
			objNode.index = 32768;

			ArrayList names = new ArrayList();
			for (int i = nStart; i <= nEnd; i++) {
				names.add(LangUtil.format("%s", i));
			}
			objNode.names = names;
			objNode.syncValue();
			items.add(objNode);
		}

		// 最大下载级别
		{
			// Download levels are stored by value between the native minimum and maximum, so the
			// chosen entry maps straight to a level.
			int nEnd = JNIODef.MAX_DOWNLOAD_NEW_LV;
			int nStart = JNIODef.MIN_DOWNLOAD_NEW_LV;
			NameList objData = new NameList();
			for (int i = nStart; i <= nEnd; i++) {
				String strTmp = LangUtil.format("%d", i);
				objData.addNamedValue(strTmp, i);
			}

			objNode = new TreeNode(LangUtil.translate("最大下载级别"), maxDownloadId);
			objNode.index = 32768;
			objNode.bindIntNameData(objData);
			objNode.selectIntValue(JNIOMapSrv.GetMaxDownloadLv(), -1);
			objNode.syncValue();
			items.add(objNode);
		}

		// 有新图时重新下载
		{
			objNode = new TreeNode(LangUtil.translate("有新图时重新下载"), mapVersionCheckId);
			objNode.index = 2;

			objNode.slipListener = this;
			// Any nonzero native flag shows the switch as on.
			objNode.selected = JNIOMapSrv.GetMapVersionCheck() != 0;
			items.add(objNode);
		}

		// 双击Logo更新屏幕地图
		{
			objNode = new TreeNode(LangUtil.translate("双击Logo更新屏幕地图"), doubleTapLogoId);
			objNode.index = 2;
			objNode.slipListener = this;
			objNode.selected = AppSettings.doubleTapLogoRefresh;

			items.add(objNode);
		}

		// 分隔
		{
			objNode = new TreeNode("", -1);
			items.add(objNode);
		}

		// 偏离导航时自动搜索
		{
			objNode = new TreeNode(LangUtil.translate("偏离导航时自动搜索"), offRouteSearchId);
			objNode.index = 2;
			objNode.slipListener = this;
			objNode.selected = AppSettings.offRouteAutoSearch;

			items.add(objNode);
		}

		// 导航模式
		{
			objNode = new TreeNode(LangUtil.translate("导航模式"), navModeId);
			// Navigation mode index: 0 for normal and 1 for map rotating with the route.
			objNode.valueIndex = AppSettings.navMode;
			objNode.index = 32768;
			ArrayList names = new ArrayList();
			names.add(LangUtil.translate("正常模式"));
			names.add(LangUtil.translate("图随路转(车头朝上)"));
			objNode.names = names;
			objNode.syncValue();
			items.add(objNode);
		}

		// 我的位置箭头图标设置
		{
			objNode = new TreeNode(LangUtil.translate("我的位置箭头图标"), arrowIconId);
			objNode.index = 32768;
			items.add(objNode);
		}

		// 我的位置箭头朝向
		{
			NameList objData = new NameList();

			// Entry values encode the heading rule. Value 0 is the default, which uses the compass
			// below 5 km/h, and 1 never uses the compass. Each of the 30 speed entries stores i *
			// 1000, so 12 km/h is stored as 12000. That gives 32 entries in total.
			String strTmp = LangUtil.fillPlaceholders(LangUtil.translateWithLong("默认(低于%1公里/小时使用指南针)", 5), 5);

			objData.addNamedValue(strTmp, 0);
			objData.addNamedValue(LangUtil.translate("不使用指南针"), 1);

			for (int i = 1; i <= 30; i++) {
				strTmp = LangUtil.fillPlaceholders(LangUtil.translateWithLong("低于%1公里/小时使用指南针", i), i);
				objData.addNamedValue(strTmp, i * 1000);
			}

			objNode = new TreeNode(LangUtil.translate("我的位置箭头朝向"), moveSpeedId);
			objNode.index = 32768;
			objNode.bindIntNameData(objData);
			objNode.selectIntValue(JNIOMapSrv.GetMoveSpeedValue(), 0);
			objNode.syncValue();
			items.add(objNode);
		}

		// 跟随我的位置
		{
			objNode = new TreeNode(LangUtil.translate("跟随我的位置"), followPositionId);
			objNode.index = 32768;
			items.add(objNode);
		}

		// 图随路转时中心点位置
		{
			objNode = new TreeNode(LangUtil.translate("图随路转时中心点位置"), routeCenterId);
			// Index 0 is the default position, and indexes 1 to 3 place the center at 1/2, 1/3 or
			// 1/4.
			objNode.valueIndex = AppSettings.routeCenterPos;
			objNode.index = 32768;

			ArrayList names = new ArrayList();
			names.add(LangUtil.translate("默认"));
			names.add("1/2");
			names.add("1/3");
			names.add("1/4");

			objNode.names = names;
			objNode.syncValue();
			items.add(objNode);
		}

		// Redraws the list once after the full rebuild, which also covers reloads triggered from
		// onActivityResult.
		adapter.notifyDataSetChanged();
	}

}
