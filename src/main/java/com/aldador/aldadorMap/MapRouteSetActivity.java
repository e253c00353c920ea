/*
 * Shows and edits the settings of one stored route: its name, comment, folder, line colour, width,
 * opacity, overlay order and display levels. It also offers route actions such as delete, convert,
 * preview, navigate and 3D view. onCreate reads the object id from the intent extras and loads the
 * route record through the native map service. It then fills the views and drops the name and
 * comment bytes from the record, so later saves read those values from the edit boxes. Colour,
 * show level, 3D, folder and overlay choices sit in fields or in the loaded record until
 * saveObject packs them into attribute objects and writes them back. Results from child screens
 * come back through onActivityResult, keyed by the request code fields.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;

public class MapRouteSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Request codes handed to child screens and matched again in onActivityResult, so they must
	 * stay distinct from each other.
	 */
	final public int requestEdit = 99;
	final public int requestGroupSelect = 101;
	final public int requestScope = 102;
	final public int requestTemplate = 104;
	final public int requestWeb = 105;
	final public int request3dView = 108;

	final String objTypeName = "route";
	/**
	 * Type code passed to the native lookup, delete, conversion and overlay-name calls; it must
	 * agree with the cast to VcMapDirections in loadObject.
	 */
	final int objType = 11;
	/**
	 * Starts as the id from the intent; saveObject replaces it when the native save reports a
	 * different id.
	 */
	int objId = 0;
	/**
	 * Parent folder id, first taken from the tree item in loadObject and later changed by the
	 * folder picker.
	 */
	int groupId = 0;

	/**
	 * Extras from the caller that choose how the screen finishes after a save or delete, and
	 * whether the web editor opens at start.
	 */
	boolean returnSaveId = false;
	boolean returnDelId = false;
	boolean showHtml = false;

	/**
	 * Route record filled by loadObject; colour, show levels and 3D settings are edited in place
	 * here until saved.
	 */
	VcMapDirections directions = null;
	/**
	 * Phone numbers found in the comment; refreshed whenever the comment text may have changed.
	 */
	String[] phoneNumbers = null;

	StatusBarToolbar toolbar;
	TextView titleView;
	TextView topSaveText;
	Button topSaveButton;
	TextView nameLabel;
	EditText nameEdit;
	ImageView nameClearButton;
	TextView commentLabel;
	ImageView templateButton;
	ImageView htmlButton;
	ImageView phoneButton;
	EditText commentEdit;
	TextView groupLabel;
	TextView groupText;
	TextView lineColorLabel;
	ImageButton lineColorButton;
	TextView lineWidthLabel;
	EditText lineWidthEdit;
	TextView pixelLabel;
	TextView alphaLabel;
	EditText alphaEdit;
	TextView overlayLabel;
	Button overlayButton;
	RelativeLayout rootLayout;
	TextView showLevelLabel;
	Button showLevelButton;
	TextView hiddenStatusLabel;
	ImageView expandButton;
	LinearLayout detailLayout;
	LinearLayout extraLayout;
	Button detailButton;
	Button convertButton;
	Button previewButton;
	Button navigateButton;
	Button deleteButton;
	Button editButton;
	Button view3dButton;
	Button favoriteButton;
	Button downloadAreaButton;
	Button bottomSaveButton;
	TextView shareLabel;
	TextView favoriteLabel;
	TextView detailLabel;
	TextView deleteLabel;
	TextView previewLabel;
	TextView downloadAreaLabel;
	TextView convertLabel;
	TextView navigateLabel;
	TextView moveLabel;

	/**
	 * Colour as shown on the button, with alpha applied by applyLineColor; saveObject converts it
	 * back with withAlpha(..., false) before storing.
	 */
	int lineColor;
	/**
	 * Built when the activity object is constructed; overlayIndex is a zero-based index into this
	 * array.
	 */
	final String[] overlayNames = oFun.getOverlayNames(objType);
	int overlayIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.logInfo(this, " function onCreate");

		// Bails out before any layout is inflated when the extras are missing or the id is zero.
		if (!initBundleData()) {
			finish();
			return;
		}

		setContentView(ResourceIds.map_route_set);

		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		titleView = (TextView) findViewById(ViewIds.textView_title);
		topSaveText = (TextView) findViewById(ViewIds.textView_topSave);
		topSaveButton = (Button) findViewById(ViewIds.btn_topSave);
		nameLabel = (TextView) findViewById(ViewIds.textView_name);
		nameEdit = (EditText) findViewById(ViewIds.edit_name);
		commentLabel = (TextView) findViewById(ViewIds.textView_comment);
		templateButton = (ImageView) findViewById(ViewIds.img_template);
		htmlButton = (ImageView) findViewById(ViewIds.img_html);
		phoneButton = (ImageView) findViewById(ViewIds.img_phone);
		commentEdit = (EditText) findViewById(ViewIds.edit_comment);
		groupLabel = (TextView) findViewById(ViewIds.textView_groupLabel);
		groupText = (TextView) findViewById(ViewIds.textView_group);
		lineColorLabel = (TextView) findViewById(ViewIds.textView_lineColor);
		lineColorButton = (ImageButton) findViewById(ViewIds.imgBtn_lineColor);
		lineWidthLabel = (TextView) findViewById(ViewIds.textView_lineWidth);
		lineWidthEdit = (EditText) findViewById(ViewIds.edit_lineWidth);
		pixelLabel = (TextView) findViewById(ViewIds.textView_pixel);
		alphaLabel = (TextView) findViewById(ViewIds.textView_alpha);
		alphaEdit = (EditText) findViewById(ViewIds.edit_alpha);
		overlayLabel = (TextView) findViewById(ViewIds.textView_overlay);
		overlayButton = (Button) findViewById(ViewIds.btn_overlay);
		rootLayout = (RelativeLayout) findViewById(ViewIds.layout_root);
		showLevelLabel = (TextView) findViewById(ViewIds.textView_showLevel);
		showLevelButton = (Button) findViewById(ViewIds.btn_showLevel);
		detailButton = (Button) findViewById(ViewIds.btn_detail);
		previewButton = (Button) findViewById(ViewIds.btn_preview);
		editButton = (Button) findViewById(ViewIds.btn_edit);
		downloadAreaButton = (Button) findViewById(ViewIds.btn_downloadArea);
		bottomSaveButton = (Button) findViewById(ViewIds.btn_bottomSave);
		deleteButton = (Button) findViewById(ViewIds.btn_delete);
		convertButton = (Button) findViewById(ViewIds.btn_convert);
		navigateButton = (Button) findViewById(ViewIds.btn_navigate);
		view3dButton = (Button) findViewById(ViewIds.btn_3dView);
		favoriteButton = (Button) findViewById(ViewIds.btn_favorite);
		nameClearButton = (ImageView) findViewById(ViewIds.img_nameClear);
		hiddenStatusLabel = (TextView) findViewById(ViewIds.textView_hiddenStatus);
		expandButton = (ImageView) findViewById(ViewIds.img_expand);
		detailLayout = (LinearLayout) findViewById(ViewIds.layout_detail);
		extraLayout = (LinearLayout) findViewById(ViewIds.layout_extra);
		shareLabel = (TextView) findViewById(ViewIds.textView_share);
		favoriteLabel = (TextView) findViewById(ViewIds.textView_favorite);
		detailLabel = (TextView) findViewById(ViewIds.textView_detail);
		deleteLabel = (TextView) findViewById(ViewIds.textView_delete);
		previewLabel = (TextView) findViewById(ViewIds.textView_preview);
		convertLabel = (TextView) findViewById(ViewIds.textView_convert);
		downloadAreaLabel = (TextView) findViewById(ViewIds.textView_downloadArea);
		navigateLabel = (TextView) findViewById(ViewIds.textView_navigate);
		moveLabel = (TextView) findViewById(ViewIds.textView_move);
		// Must run before loadObject, which may overwrite the top save button text set here for
		// temporary objects.
		initLabels();

		// On failure the views are inflated but no listeners are attached, and the activity simply
		// closes.
		if (!loadObject()) {
			finish();
			return;
		}

		UiHelper.setVisibilityIfChanged(topSaveButton, View.VISIBLE);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topSaveText.setOnClickListener(this);
		topSaveButton.setOnClickListener(this);
		templateButton.setOnClickListener(this);
		htmlButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		groupText.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		bottomSaveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		downloadAreaButton.setOnClickListener(this);
		convertButton.setOnClickListener(this);
		navigateButton.setOnClickListener(this);
		view3dButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		nameClearButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);

		// 设置名字编辑框
		{
			String strObjName = DataUtils.bytesToString(directions.strName);
			// Clearing the bytes means the record no longer holds the name; saveObject takes the
			// name from nameEdit instead.
			directions.strName = null;
			UiHelper.setTextIfChanged(nameEdit, strObjName);
		}

		// 设置注释
		{
			String strObjComment = DataUtils.bytesToString(directions.pstrComment);
			UiHelper.setTextIfChanged(commentEdit, strObjComment);
			oFun.setupCommentEdit(commentEdit);
			commentEdit.setOnFocusChangeListener(this);

			directions.pstrComment = null;

			// Finds phone numbers in the comment text so the phone icon shows only when there is
			// something to dial.
			phoneNumbers = MapFunctions.updateTelIconVisibility(phoneButton, commentEdit);
		}

		// 设置文件夹
		MapFunctions.setObjItemNameToView(groupText, groupId);

		// 设置线条颜色
		applyLineColor(directions.dwLineClr, false, lineColorButton);

		// 设置线条宽度
		UiHelper.setTextIfChanged(lineWidthEdit, LangUtil.format("%s", directions.iLineWidth));

		UiHelper.setTextIfChanged(alphaEdit, LangUtil.format("%s", directions.iLineAlpha));

		UiHelper.setTextIfChanged(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(directions.iShowLevel, directions.iShowLevelMax));

		// The stored overlay value is one-based, so it is shifted down by one; saveObject adds the
		// one back. For example, a decoded value of 3 selects overlayNames[2], while a decoded 0
		// gives -1 and falls back to entry 0.
		overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(directions.iOverlayIdx, objType) - 1;
		if (overlayIndex >= overlayNames.length || overlayIndex < 0)
			overlayIndex = 0;
		UiHelper.setTextIfChanged(overlayButton, overlayNames[overlayIndex]);

		AppUtil.setAdjustResize(this);

		MapFunctions.showImageView(htmlButton, commentEdit);
		// The bShowHtml extra opens the web editor at once by running the same branch as a tap on
		// the HTML icon.
		if (showHtml)
			onClick(htmlButton);

		// 显示隐藏状态
		if (!LangUtil.format("%d", objId).isEmpty()) {
			// One-byte out parameter that getObjItemHideInfo fills; nonzero means hidden,
			// otherwise a non-null hide time still shows the label with the time appended.
			byte[] hiddenFlag = new byte[1];
			String hideTime = MapFunctions.getObjItemHideInfo(objId, hiddenFlag);
			if (hiddenFlag[0] != 0) {
				hiddenStatusLabel.setVisibility(View.VISIBLE);
				UiHelper.setTextIfChanged(hiddenStatusLabel, LangUtil.translate("此对象处于隐藏状态"));
			} else if (hideTime != null) {
				hiddenStatusLabel.setVisibility(View.VISIBLE);
				UiHelper.setTextIfChanged(hiddenStatusLabel, LangUtil.format("%s[%s]", LangUtil.translate("此对象处于隐藏状态"), hideTime));
			}
		}

		// The expanded state lives in slot 2 of the main activity's expandStates rather than here,
		// so expandButton's choice carries over to the next opening of this screen.
		detailLayout.setVisibility(AppUtils.mainActivity.expandStates[2] == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets translated captions; loadObject may then replace the title and the top save button
	 * text.
	 */
	void initLabels() {
		UiHelper.setTextIfChanged(topSaveText, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(topSaveButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(commentLabel, LangUtil.translate("备注"));
		UiHelper.setTextIfChanged(groupLabel, LangUtil.translateWithArg("奥维对象", "文件夹"));
		UiHelper.setTextIfChanged(lineColorLabel, LangUtil.translate("线条颜色"));
		UiHelper.setTextIfChanged(lineWidthLabel, LangUtil.translate("线条宽度"));
		UiHelper.setTextIfChanged(pixelLabel, LangUtil.translate("像素"));
		UiHelper.setTextIfChanged(alphaLabel, LangUtil.translate("不透明度"));
		UiHelper.setTextIfChanged(overlayLabel, LangUtil.translate("叠放层次"));
		UiHelper.setTextIfChanged(showLevelLabel, LangUtil.translate("显示级别"));

		UiHelper.setTextIfChanged(detailLabel, LangUtil.translate("查看详细信息"));
		UiHelper.setTextIfChanged(previewLabel, LangUtil.translate("路线预览"));
		UiHelper.setTextIfChanged(deleteLabel, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(favoriteLabel, LangUtil.translate("添加到收藏夹"));
		UiHelper.setTextIfChanged(shareLabel, LangUtil.translate("分享"));

		UiHelper.setTextIfChanged(downloadAreaLabel, LangUtil.translate("生成下载区域"));
		UiHelper.setTextIfChanged(convertLabel, LangUtil.translate("转换成轨迹"));
		UiHelper.setTextIfChanged(navigateLabel, LangUtil.translate("使用此路线导航"));
		UiHelper.setTextIfChanged(moveLabel, LangUtil.translate("在地图上移动对象"));

		UiHelper.setHintIfChanged(nameEdit, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(commentEdit, LangUtil.translate("请输入"));
	}

	/**
	 * Builds the title, then reads the route record and its folder from the native tree, returning
	 * false if either lookup fails.
	 */
	boolean loadObject() {
		// 标题
		String strTitle = LangUtil.translate("路线设置");
		String strSaveOpt = LangUtil.translate("保存");
		// Temporary ids get a suffix: a company favourites label when the item sits in that tree,
		// otherwise a temporary label plus an add-to-favourites caption on the top save button.
		if (JNIODef.IS_TMP_OBJID(objId)) {
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				strTitle = strTitle + LangUtil.format("[%s]", LangUtil.translate("企业云收藏夹"));
			} else {
				strTitle = strTitle + LangUtil.format("[%s]", LangUtil.translate("临时"));
				strSaveOpt = LangUtil.translate("添加到收藏夹");
			}

		}
		UiHelper.setTextIfChanged(titleView, strTitle);
		UiHelper.setTextIfChanged(topSaveButton, strSaveOpt);

		VcObjItem objComm = new VcObjItem();
		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, objComm);
		if (objItem == null) {
			// UnLockObj(true) is called on both the failure path and after the record is read,
			// pairing with the lookup made with the true flag. Any new return placed between these
			// calls must unlock too.
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		// The record is read before unlocking; a null result fails the whole load.
		directions = (VcMapDirections) JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, objType);
		JNIOMapSrv.UnLockObj(true);
		if (directions == null)
			return false;

		groupId = objItem.idParent;
		// The raw parent id from the tree item is passed through CheckGetObjGroupId, and its
		// result is what the folder view shows.
		groupId = JNIOCommon.CheckGetObjGroupId(objId, groupId, objComm.lpThis, false);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Single dispatcher for every clickable view; edit and download-area taps first pass the
	 * editable check and stop on a read-only object.
	 */
	@Override
	public void onClick(View view) {
		// 只读对象无法执行此操作
		if (view == editButton || view == downloadAreaButton) {
			if (!oFun.checkObjEditable(this, objId, true))
				return;
		}
		// Save writes the object, commits the database, then shows a result dialog. Its callback
		// finishes with ids when returnSaveId is set, with an OK result for the top button, or
		// plainly for the bottom button and top text.
		if (view == bottomSaveButton || view == topSaveButton || view == topSaveText) {
			if (!saveObject(false))
				return;
			JNIOMapSrv.DbSaveCfg(true, true);
			JNIOMapSrv.DbMapCommit();
			oFun.showSaveResultDialog(this, null, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (returnSaveId) {
						UiHelper.finishWithIds(MapRouteSetActivity.this, objId, groupId);
					} else {
						if (view == topSaveButton) {
							UiHelper.finishWithOkExtras(MapRouteSetActivity.this, null);
						} else
							finish();
					}
				}
			}, false);
		} else if (view == deleteButton) {
			// Deleting is refused while the route is used by navigation, preview or as a temporary
			// route, and again if confirmObjUsable objects.
			String relatedTip = checkDeleteConflict();
			if (relatedTip != null) {
				oFun.showMessage(this, relatedTip);
				return;
			}
			if (!oFun.confirmObjUsable(this, objId, 0, false, true, 0))
				return;
			oFun.showConfirmDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("确定要删除此%1吗？"), MapUtils.getSignObjTypeName(objType)),
					(dialog, which) -> {
						// Existence is checked again when the dialog is confirmed, since time
						// passes between the tap and the answer.
						if (!oFun.checkObjExists(this, objId))
							return;
						// 删除对象
						JNIOMapSrv.DelObjItemInTree(objId, objType);
						// After deletion the config is saved, and map tiles are redrawn so the
						// route leaves the map; the finish result depends on returnDelId.
						JNIOMapSrv.CkDirectSaveCfg(true);
						if (AppUtils.mapView != null)
							AppUtils.mapView.invalidateAllTiles();
						oFun.refreshAfterDelete();
						if (returnDelId) {
							UiHelper.finishWithIds(MapRouteSetActivity.this, objId, groupId);
						} else {
							UiHelper.finishWithOkExtras(this, null);
						}
					});
		} else if (view == editButton) {
			// 可能要先保存
			if (JNIODef.IS_TMP_OBJID(objId)) {
				if (!saveObject(true))// 保存路线
					return;
			}
			// Read after the save above, so the editor gets the id as updated by saveObject.
			int objId = this.objId;
			oFun.openObjEdit(this, objId, requestEdit, true, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
		} else if (view == convertButton) {
			// Converts the route to object type 8; a nonzero return is the new object's id and
			// lets the user jump to its settings window, while 0 means failure.
			int idTarget = JNIOMapSrv.ConvertObjMapObjType(objId, objType, 8, false);
			if (idTarget != 0) {
				String strPromt = LangUtil.translate("轨迹设置");

				String strPrompPlc = LangUtil.fillPlaceholders(LangUtil.translate("是否跳转到%1窗口？"), strPromt);
				oFun.showConfirmDialog(this, null, LangUtil.format("%s\n%s", LangUtil.translate("操作成功"), strPrompPlc),
						(dialog, which) -> oFun.jumpToWindow(MapRouteSetActivity.this, 8, idTarget));
			} else {
				oFun.showMessage(this, LangUtil.translate("操作失败"));
			}
		} else if (view == navigateButton) {
			// Closes this screen, asks the main activity for the navigation type dialog, then 250
			// ms later closes the object manager screen if one is open.
			UiHelper.finishWithOkExtras(this, null);
			if (AppUtils.mainActivity != null) {
				AppUtils.mainActivity.showNavTypeDialog(objId);

				Runnable runnable = () -> {
					if (AppUtils.objItemMgrActivity != null) {
						AppUtils.objItemMgrActivity.finish();
					}

				};
				new Handler().postDelayed(runnable, 250);
			}
		} else if (view == detailButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("idObj", objId);
			UiHelper.startActivityWithExtras(this, MapRouteDetailActivity.class, bundle);
		} else if (view == previewButton) {
			// Closes this screen and hands the route to the main activity's route panel for
			// preview; unlike navigate, there is no null check on mainActivity here.
			UiHelper.finishWithOkExtras(this, null);
			AppUtils.mainActivity.setStateFlags(262144);
			AppUtils.mainActivity.routePanel.loadObject(objId);
			AppUtils.mainActivity.routePanel.showDirectionItem(objId, 1, 0);
		} else if (view == downloadAreaButton) {
			Bundle bundle = new Bundle();
			// Opens the scope screen with no extras; its result builds the download area in
			// onActivityResult under requestScope.
			UiHelper.startActivityForResultWithExtras(this, MapAreaScopeSetActivity.class, requestScope, bundle);
		} else if (view == templateButton) {
			Bundle bundle = new Bundle();
			// Opens the template list in select mode; the chosen template name returns under
			// requestTemplate.
			bundle.putInt("iSelectTemp", 1);
			UiHelper.startActivityForResultWithExtras(this, CommentTempMgrActivity.class, requestTemplate, bundle);
		} else if (view == htmlButton) {
			String sCurHtml = UiHelper.getEditTextText(commentEdit);
			openWebEditor(sCurHtml);
		} else if (view == phoneButton) {
			if (phoneNumbers != null && phoneNumbers.length != 0)
				TelListActivity.launch(this, phoneNumbers);
		} else if (view == groupText) {
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroupSelect, bundle);
		} else if (view == showLevelButton) {
			// The left value is converted from an index to a level, while the right value is
			// stored as given; both stay in the record until Save.
			oFun.showLevelDialog(this, (leftLv, rightLv) -> {
				directions.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(leftLv);
				directions.iShowLevelMax = rightLv;
				UiHelper.setTextIfChanged(showLevelButton,
						JNIOCommon.GetMapObjShowLevelTxt(directions.iShowLevel, directions.iShowLevelMax));
			}, directions.iShowLevel, directions.iShowLevelMax);
		} else if (view == view3dButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("idObj", objId);
			// Passes the current 3D settings; the edited settings come back under request3dView
			// and replace directions.mov3d.
			bundle.putSerializable(Set3dViewActivity.mov3dKey, directions.mov3d);
			bundle.putString(Set3dViewActivity.typeKey, "route");
			UiHelper.startActivityForResultWithExtras(this, Set3dViewActivity.class, request3dView, bundle);
		} else if (view == overlayButton) {
			oFun.showOptionsDialog(this, overlayNames, LangUtil.translate("叠放层次"), overlayIndex,
					(dialog, which) -> {
						// Only the index changes here; saveObject writes it as overlayIndex + 1.
						overlayIndex = which;
						UiHelper.setTextIfChanged(overlayButton, overlayNames[which]);
						dialog.dismiss();
					});
		} else if (view == favoriteButton) {
			// Objects from the company favourites tree cannot be added to favourites.
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				oFun.showWarning(this, null, LangUtil.translate("企业云收藏夹对象无法执行此操作"));
				return;
			}
			oFun.addToFavorites(this, new int[] { objId }, false);
		} else if (view == expandButton) {
			// Toggles the detail section and records the choice in the main activity's
			// expandStates slot 2, which onCreate reads.
			if (UiHelper.isGone(detailLayout)) {
				AppUtils.mainActivity.expandStates[2] = 1;
				UiHelper.setVisibilityIfChanged(detailLayout, View.VISIBLE);
			} else {
				AppUtils.mainActivity.expandStates[2] = 0;
				UiHelper.setVisibilityIfChanged(detailLayout, View.GONE);
			}
		} else if (view == lineColorButton) {
			oFun.showColorPicker(this, directions.dwLineClr, o -> {
				// The picked colour goes into the record and repaints the button, which also
				// refreshes lineColor for saving.
				directions.dwLineClr = (Integer) o;
				applyLineColor(directions.dwLineClr, false, lineColorButton);
			});
		} else if (view == nameClearButton) {
			// Only brings up the keyboard on nameEdit.
			oFun.showKeyboard(this, nameEdit);
		}
	}

	/**
	 * When hasAlpha is false the colour passes through withAlpha(color, true) first; lineColor is
	 * updated only for lineColorButton, and a null button changes nothing on screen.
	 */
	public void applyLineColor(int color, boolean hasAlpha, ImageButton targetBtn) {
		if (!hasAlpha)
			color = DataUtils.withAlpha(color, true);
		if (targetBtn == lineColorButton)
			lineColor = color;
		if (targetBtn != null) {
			targetBtn.setBackgroundColor(color);
		}
	}

	void openWebEditor(String sCurHtml) {
		// Initial JSON for the web editor, built from this object by the native layer, is passed
		// with the current HTML; the edited text returns under requestWeb.
		String sCoordSys = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.EXTRA_HTML, sCurHtml);
		bundle.putString(WebActivity.EXTRA_INIT_JSON, sCoordSys);
		bundle.putInt("idObj", objId);

		UiHelper.startActivityForResultWithExtras(this, WebActivity.class, requestWeb, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int r, Intent data) {
		super.onActivityResult(requestCode, r, data);
		// The shared handler gets the first chance; a non-negative return means it consumed the
		// result.
		if (UiHelper.handleActivityResult(this, requestCode, r, data) >= 0) {
			return;
		}
		Bundle bundle = UiHelper.getResultExtras(r, data);
		// A missing result bundle ends processing for every request code.
		if (bundle == null)
			return;

		if (requestCode == requestScope) {
			// 设置地图范围
			double fScopeInBounds = bundle.getDouble("fScope");
			int idGroup = bundle.getInt("iStrategy");
			final int[] idObjDownload = new int[1];

			// Builds a download shape from the route using the chosen scope and strategy; a
			// nonzero return is the new shape's id, used to jump to window 13 before this screen
			// closes.
			int ret = JNIOMapSrv.MakeObjDownloadShape(objId, fScopeInBounds, idGroup, idObjDownload);
			if (ret != 0) {
				final int idDownload = ret;
				oFun.showConfirmDialog(this, null,
						LangUtil.translate("操作成功") + LangUtil.format("\n%s",
								LangUtil.fillPlaceholders(LangUtil.translate("是否关闭本窗口并跳转到%1窗口"), LangUtil.translate("图形设置"))),
						(dialog, which) -> {
							dialog.dismiss();
							oFun.jumpToWindow(MapRouteSetActivity.this, 13, idDownload);
							finish();
						});
			} else {
				oFun.showMessage(this, LangUtil.translate("操作失败"));
			}
		} else if (requestCode == requestGroupSelect) {
			int groupIdSel = bundle.getInt("idGroupSel");
			// Zero means no folder was chosen, so the current folder is kept.
			if (groupIdSel == 0)
				return;
			groupId = groupIdSel;
			MapFunctions.setObjItemNameToView(groupText, groupId);
		} else if (requestCode == requestTemplate) {
			String sTempName = bundle.getString("sTempName");
			if (sTempName == null)
				return;
			String oldDesc = UiHelper.getEditTextText(commentEdit);
			// Merges the template name into the current comment, then reopens the web editor on
			// the result; the final text arrives later under requestWeb.
			oldDesc = JNIOMapSrvFunc.ChangeCommentTemplateName(oldDesc, sTempName);
			openWebEditor(oldDesc);
		} else if (requestCode == requestWeb) {
			String comment = bundle.getString(WebActivity.EXTRA_HTML);
			if (comment != null)
				UiHelper.setTextIfChanged(commentEdit, comment);

			// The comment may have changed, so the HTML icon and phone numbers are refreshed even
			// when no text came back.
			MapFunctions.showImageView(htmlButton, commentEdit);
			phoneNumbers = MapFunctions.updateTelIconVisibility(phoneButton, commentEdit);
		} else if (requestCode == request3dView) {
			Bundle extras = UiHelper.getResultExtras(r, data);
			if (extras != null) {
				directions.mov3d = (VcMapObj3DView) extras.getSerializable(Set3dViewActivity.mov3dKey);
			}
		}
	}

	/**
	 * Validates the edit boxes, then writes the common and route-specific attributes and returns
	 * true on success. With needConfirm true (the edit path) a company favourites object returns
	 * before saving, and needConfirm is also passed to the native save calls.
	 */
	public boolean saveObject(boolean needConfirm) {
		int idParent = groupId;

		String strNewName = UiHelper.getEditTextText(nameEdit);
		String strNewComment = UiHelper.getEditTextText(commentEdit);

		byte[] byteName = DataUtils.utf8Bytes(strNewName);
		byte[] byteComment = DataUtils.utf8Bytes(strNewComment);

		// A failed UTF-8 conversion shows a generic error rather than saving partial text.
		if (byteName == null || byteComment == null) {
			oFun.showMessage(this, LangUtil.translate("未知错误"));
			return false;
		}

		// Limits count UTF-8 bytes, not characters, and use >=: with a limit of 64, a 63-byte name
		// passes and a 64-byte name is rejected, and one CJK character usually takes 3 bytes.
		if (byteName.length >= JNIODef.MAX_NAME_LEN()) {
			MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"), JNIODef.MAX_NAME_LEN(), byteName.length);
			return false;
		}

		if (byteComment.length >= JNIODef.MAX_COMMENT_LEN()) {
			MapFunctions.showCharLimitToast(this, LangUtil.translate("备注"), JNIODef.MAX_COMMENT_LEN(), byteComment.length);
			return false;
		}

		// Rejects a maximum display level below the minimum, with the check done natively.
		if (!JNIOMapSrvFunc.CheckObjShowLevel(directions.iShowLevel, directions.iShowLevelMax)) {
			oFun.showWarning(this, null, LangUtil.translate("最大显示级别不能小于最小显示级别"));
			return false;
		}

		// overlayButton is set in onCreate, so the one-based overlayIndex + 1 is normally used;
		// the keep value applies only when the button is absent.
		int iOverlay = JNIODef.DRAW_OVERLAY_KEEP();
		if (overlayButton != null) {
			iOverlay = overlayIndex + 1;
		}

		int iLineWidth;
		int iLineAlpha;
		final int lineColorInt = DataUtils.withAlpha(lineColor, false);

		// Non-numeric width or opacity text is caught here and answered with an integer prompt.
		try {
			iLineWidth = JNIOCommon.atoi(UiHelper.getEditTextText(lineWidthEdit));
			iLineAlpha = JNIOCommon.atoi(UiHelper.getEditTextText(alphaEdit));
		} catch (Exception e) {
			AppLog.logInfo(this, e.toString());
			oFun.showMessage(this, LangUtil.translate("请输入一个整数"));
			return false;
		}
		// Width must lie in 1..30 and opacity in 1..100, both inclusive; for example 0 or 31 for
		// width is rejected.
		if (iLineWidth < 1 || iLineWidth > 30) {
			String sTmp = LangUtil.fillPlaceholders(LangUtil.translate("线条宽度为%1-%2像素"), 1, 30);
			oFun.showMessage(this, sTmp);
			return false;
		}
		if (iLineAlpha < 1 || iLineAlpha > 100) {
			String sTmp = LangUtil.fillPlaceholders(LangUtil.translate("线条不透明度为%1-%2"), 1, 100);
			oFun.showMessage(this, sTmp);
			return false;
		}

		int ret = 0;
		VcMapObjCommonAttr pCommonAttr = new VcMapObjCommonAttr();
		pCommonAttr.strName = strNewName;
		pCommonAttr.strComment = strNewComment;
		pCommonAttr.iShowLevel = directions.iShowLevel;
		pCommonAttr.iShowLevelMax = directions.iShowLevelMax;
		pCommonAttr.bEditMode = directions.bEdit;
		pCommonAttr.iOverlayIdx = iOverlay;
		pCommonAttr.mov3d = directions.mov3d;

		VcMapDirectionsUniqueAttr pUniqueAttr = new VcMapDirectionsUniqueAttr();
		pUniqueAttr.iLineWidth = iLineWidth;
		pUniqueAttr.iLineAlpha = iLineAlpha;
		pUniqueAttr.dwLineClr = lineColorInt;

		// Company favourites are written through JNICompFavo, where a nonzero return is an error
		// code, unlike the local save below, where a nonzero return is the saved id.
		if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(idParent, true)) {
			if (needConfirm)
				return true;
			if ((ret = JNICompFavo.SetObjMapDirectionsInfo(objId, idParent, pCommonAttr, pUniqueAttr)) != 0) {
				oFun.showErrorCode(this, ret);
				return false;
			}
			return true;
		}

		// Returns the id to save under, or 0 when the user cancels; objId is overwritten with it.
		int id = oFun.selectSaveGroup(this, objId, idParent);
		if (id == 0)
			return false;
		objId = id;

		// The folder actually used may differ from groupId, and it is checked for usability and
		// savability before writing.
		idParent = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objId, needConfirm);

		if (!oFun.confirmObjUsable(this, objId, idParent, needConfirm, true, 0))
			return false;

		if (!oFun.checkGroupSavable(this, idParent))
			return false;

		int retId = JNIOMapSrv.SetObjMapDirectionsInfo(objId, idParent, pCommonAttr, pUniqueAttr, needConfirm);
		// The config is saved whether or not the write succeeded.
		JNIOMapSrv.CkDirectSaveCfg(true);
		if (retId != 0) {
			// replaceObjId compares against the old objId, so it must run before objId is
			// reassigned.
			if (objId != retId) {
				replaceObjId(retId);
			}
			objId = retId;
		}
		return retId != 0;
	}

	/**
	 * Moves main activity references from the current objId to newObjId after a save changed the
	 * id; the feature flag bits decide which panels are touched.
	 */
	void replaceObjId(int newObjId) {
		if ((AppUtils.featureFlags & 4) != 0) {
			AppUtils.mainActivity.setStateFlags(2);
		}
		// The route panel keeps following the route under its new id.
		if ((AppUtils.featureFlags & 0x40000) != 0 && AppUtils.mainActivity.routePanel.objItemIndex == objId) {
			AppUtils.mainActivity.routePanel.objItemIndex = newObjId;
		}
		if (AppUtils.areBothFlagsSet() && AppUtils.mainActivity.naviInfoPanel.routeId == objId) {
			AppUtils.mainActivity.setStateFlags(0xffff);
		}
	}

	/**
	 * Returns a message naming why the route cannot be deleted, or null when nothing blocks it;
	 * checks run in order: navigation, preview, then temporary route in use.
	 */
	public String checkDeleteConflict() {
		if (AppUtils.areBothFlagsSet() && AppUtils.mainActivity.naviInfoPanel.routeId == objId)
			return LangUtil.translate("正在使用该路线导航, 不能删除");
		if ((AppUtils.featureFlags & 0x40000) != 0 && AppUtils.mainActivity.routePanel.objItemIndex == objId)
			return LangUtil.translate("正在预览该路线, 不能删除");
		if ((AppUtils.featureFlags & 4) != 0) {
			if (JNIOMapSrv.IsTmpDirObjId(objId))
				return LangUtil.translate("临时路线正在使用, 不能删除");
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen without saving edits.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the caller's extras; returns false when there are no extras or idObj is absent or 0,
	 * and onCreate then closes the screen.
	 */
	public boolean initBundleData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bundle.getInt("idObj");

		returnSaveId = bundle.getBoolean("bReturnSaveId");
		returnDelId = bundle.getBoolean("bReturnDelId");
		showHtml = bundle.getBoolean("bShowHtml");

		if (objId == 0) {
			AppLog.logDetail(this, "InitBundleData idObj == 0");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		AppLog.logInfo(this, " function onDestroy");
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the comment box refreshes the HTML icon and phone numbers to match the typed
		// text.
		if (v == commentEdit && !hasFocus) {
			MapFunctions.showImageView(htmlButton, commentEdit);
			phoneNumbers = MapFunctions.updateTelIconVisibility(phoneButton, commentEdit);
		}
	}

}
