/*
 * Edits one map shape object, named by the "idObj" intent extra. It reads the shape through
 * JNIOMapSrv into a VcMapShape, fills the name, comment, group, show-level, overlay, GPS,
 * click-event and display-scheme controls from it, and writes everything back in saveShape.
 * Sub-screens are started with REQUEST_* codes, and onActivityResult merges their results into the
 * shared fields shape, groupId, the angle values and the various index fields. onCreate must run
 * readIntentArgs, bind the views, then loadShape before any handler touches shape, and loadSchemes
 * last so that schemeIds exists before the scheme buttons or saving read it. Depending on the
 * group, a save goes to the company favorite tree through JNICompFavo or to the local store
 * through JNIOMapSrv.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;

import java.util.ArrayList;

public class MapShapeSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnFocusChangeListener
	, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Request codes are chained from 101: shape attributes 102, template 104, web 105, mark event
	 * 106, 3D view 108, angle 109, show scheme 110. REQUEST_SHARE is 99 and is handed to
	 * oFun.shareObj. onActivityResult dispatches on these values, so they must stay distinct.
	 */
	public final int REQUEST_GROUP_SELECT = 101;
	public final int REQUEST_SHARE = 99;
	public final int REQUEST_SHAPE_ATTR = REQUEST_GROUP_SELECT + 1;
	public final int REQUEST_TEMPLATE = REQUEST_SHAPE_ATTR + 2;
	public final int REQUEST_WEB = REQUEST_TEMPLATE + 1;
	public final int REQUEST_MARK_EVENT = REQUEST_WEB + 1;
	public final int REQUEST_3D_VIEW = REQUEST_MARK_EVENT + 2;
	public final int REQUEST_ANGLE = REQUEST_3D_VIEW + 1;
	public final int REQUEST_SHOW_SCHEME = REQUEST_ANGLE + 1;
		
	/**
	 * Passed to Set3dViewActivity under its typeKey.
	 */
	final String objTypeKey = "shape";
	/**
	 * Set when any returning screen reports bObjMove; exitActivity then hands the flag back to the
	 * caller.
	 */
	public boolean objMoved = false;
	/**
	 * Holds 13; the methods below use the literal 13 directly in the tree lookup, deletion, type
	 * name and overlay names.
	 */
	final int objType = 13;

	//界面元素
	StatusBarToolbar toolbar;
	TextView tvSaveTitle;
	TextView tvSaveTop;
	Button btnSave;
	TextView tvNameLabel;
	EditText etName;
	TextView tvCommentLabel;
	ImageView btnTemplate;
	ImageView btnPreviewComment;
	ImageView btnTelList;
	EditText etComment;

	TextView tvAttrLabel;
	Button btnShapeAttr;
	TextView tvFolderLabel;
	TextView tvGroup;
	
	TextView tvGpsLabel;
	Button btnGpsEvent;
	Button btnMarkEvent;
	ImageView btnGpsSwitch;
	LinearLayout layoutRadius;//半径布局，GPS事件为响应时显示
	
	TextView tvSchemeLabel;
	Button btnScheme;
	Button btnEditScheme;
	
	LinearLayout layoutAngle;//角度布局
	TextView tvStyleLabel;
	Button btnAngle;
	
	TextView tvOverlayLabel;
	Button btnOverlay;
	LinearLayout layoutMore;//更多布局
	
	TextView tvClickLabel;
	Button btnClickEvent;
	
	RelativeLayout layoutContent;//内容布局
	TextView tvShowLevelLabel;
	Button btnShowLevel;
	
	CheckBox cbEditable;
	CheckBox cbNoClickEvent;
	
	Button btnPublish;
	Button btnAdvanced;
	Button btnOk;
	Button btnDelete;
	Button btnShare;
	
	ImageView btnClearComment;
	
	Button btnDownload;
	Button btnManageMap;
	Button btnSearchSign;
	Button btn3dView;
	
	Button btnPreview;
	TextView tvHiddenStatus;//显示隐藏状态标题
	ImageView btnCommentToggle;//展开或收起layoutCommentTools
	
	LinearLayout layoutCommentTools;//可展开的按钮布局
	
	TextView tvShareLabel;//分享
	TextView tvGroupLabel;
	TextView tvQrLabel;
	TextView tvDeleteLabel;
	TextView tvAdvancedLabel;
	TextView tvDownloadLabel;//下载区域地图数据
	TextView tvManageLabel;//管理区域地图数据
	TextView tvSearchLabel;//搜索该区域内对象
	TextView tvMoveLabel;//图形移动
	
	LinearLayout layoutOther;//其他布局
	//界面元素
	
	int objId;
	/**
	 * Folder of the object. It stays 0 until loadShape succeeds, can be changed by the group
	 * picker, and feeds group colors, permission checks and the save call.
	 */
	int groupId = 0;
	/**
	 * Read from the intent in readIntentArgs; each defaults to false when its extra is absent.
	 */
	boolean returnOnSave = false, returnOnDelete = false, showHtml = false;
	/**
	 * Working copy of the shape. Scheme, level, mark-event, 3D and angle edits change it in place,
	 * and the attribute screen replaces it wholesale.
	 */
	VcMapShape shape = null;
	/**
	 * Phone numbers that MapFunctions.updateTelIconVisibility extracts from the comment;
	 * btnTelList opens them only when non-empty.
	 */
	String[] telList = null;
	
	/**
	 * Angles after JNIOCommon.OmapAngleToCad in onCreate; the angle screen can overwrite them.
	 */
	double angleStart = 0, angleEnd = 0;
	/**
	 * Becomes true only after the angle screen returns, and gates the angle and point writes in
	 * saveShape. lng and lat stay 0 until then, and btnAngle sends them only when both are
	 * nonzero.
	 */
	boolean hasLatLng = false;
	double lng = 0, lat = 0;
	
	/**
	 * overlayIndex is zero-based, but the stored iOverlayIdx is one higher (see onCreate and
	 * saveShape).
	 */
	final String[] overlayNames = oFun.getOverlayNames(13);
	int overlayIndex = 0;
	
	/**
	 * gpsIndex 1 means a GPS response; onCreate derives it from mse.nRadius > 0, and saveShape
	 * keeps the radius consistent with it.
	 */
	String[] gpsNames = { LangUtil.tr("不响应"), LangUtil.tr("响应")};
	int gpsIndex = 0;
	
	/**
	 * clickIndex equals shape.bNoClickEvent and is saved back as bNoClickEvent.
	 */
	String[] clickNames = { LangUtil.tr("默认"), LangUtil.tr("不响应事件"), LangUtil.tr("仅显示备注模板"), LangUtil.tr("仅显示图形信息") };
	int clickIndex = 0;
	
	/**
	 * schemeNames and schemeIds are parallel arrays. Slot 0 is always the default scheme with id
	 * 0, and a trailing "missing" slot may follow the stored schemes.
	 */
	String[] schemeNames;
	int[] schemeIds;
	int schemeIndex = 0;
	int schemeCount = 0;
	VcShapeShowProj editingScheme;//打开方案管理前的当前方案，返回后比较差异用
	VcShapeShowProj[] schemeProjs;
	
	/**
	 * Shows the radius row only while "respond" (index 1) is selected.
	 */
	void updateRadiusVisibility()
	{
		int visValue = gpsIndex == 1 ? View.VISIBLE : View.GONE;
		UiHelper.setVisibilityIfChanged(layoutRadius, visValue);
	}
	
	/**
	 * Sets the title and save text, then looks the object up in the tree. It returns false when
	 * the item or its shape is not found, and onCreate then finishes. UnLockObj(true) runs on
	 * every exit after the lookup, so all reads from pFoundItem must stay before it.
	 */
	boolean loadShape()
	{
		String strSaveTitle = LangUtil.tr("图形设置");
		String strBtnText = LangUtil.tr("保存");
		// A temporary id from the company favorite tree only gets a title suffix. Any other
		// temporary id also relabels the save button to add to favorites, and onClick later checks
		// the title for that temporary suffix.
		if (JNIODef.IS_TMP_OBJID(objId))
		{
			boolean bIsFromCompFav = JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true);
			if (bIsFromCompFav)
			{
				strSaveTitle += LangUtil.format("[%s]", LangUtil.tr("企业云收藏夹"));
			}
			else
			{
				strSaveTitle += LangUtil.format("[%s]", LangUtil.tr("临时"));
				strBtnText = LangUtil.tr("添加到收藏夹");
			}
		}
		UiHelper.setTextIfChanged(tvSaveTitle, strSaveTitle);
		UiHelper.setTextIfChanged(btnSave, strBtnText);

		VcObjItem pObjItem = new VcObjItem();
		VcObjItem pFoundItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, pObjItem);
		if (pFoundItem == null) {
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		shape = (VcMapShape) JNIOMapSrv.GetObjItemObjSign(pFoundItem.lpThis, 0, 13);
		int hParentItem = pFoundItem.idParent;
		// The group id is computed while the object is still locked, but it is stored in groupId
		// only once the shape is known to be valid.
		int _groupId = JNIOCommon.CheckGetObjGroupId(objId, hParentItem, pObjItem.lpThis, false);
		JNIOMapSrv.UnLockObj(true);
		if (shape == null)
			return false;
		
		// Whenever iFillType is not 1, a zero dwFillChgClr is replaced by 0xFFFFFF before any
		// sub-screen or save sees it.
		if(shape.iFillType != 1 && shape.dwFillChgClr == 0)
			shape.dwFillChgClr = 0xFFFFFF;
		groupId = _groupId;
		return true;
	}

	/**
	 * On the first call the id to find is the given one (shape.idShowScheme). On later calls the
	 * id of the current selection is kept, which requires schemeIds to be filled already. Example:
	 * stored schemes with ids 5 and 7 and a search for 7 give names [default, A, B] and index 2. A
	 * search for 0 gives index 0.
	 */
	void loadSchemes(boolean bFirstTime, int schemeIdTofind)
	{
		if (!bFirstTime)
			schemeIdTofind = schemeIds[schemeIndex];
		schemeProjs = null; schemeCount = 0;

		VcShapeShowProj[] schemeProjstmp = JNIOMapSrv.DbCfgGetShapeShowProj();
		schemeProjs = schemeProjstmp;
		if (schemeProjs != null)
			schemeCount = schemeProjs.length;
		// schemeCount is taken before the recalculation, and the loop below then walks the
		// recalculated array with that count.
		schemeProjs = JNIOMapSrvFunc.RecalcShapeShowProjId(schemeProjs);

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		names.add(LangUtil.tr("默认方案"));
		ids.add(0);
		schemeIndex = 0;//默认方案
		for (int i = 0; i < schemeCount; ++i)
		{
			VcShapeShowProj proj = schemeProjs[i];
			names.add(DataUtils.bytesToString(proj.strName));
			ids.add(proj.idShowScheme);

			// i + 1 because slot 0 is the default scheme.
			if (schemeIdTofind != 0 && proj.idShowScheme == schemeIdTofind)
				schemeIndex = i + 1;
		}

		// A sought id that matches no stored scheme keeps its own slot, so the shape's scheme id
		// survives a save. Example: ids 5 and 7 with a search for 9 add a fourth entry, and
		// schemeIndex becomes schemeCount + 1 = 3.
		if (schemeIdTofind != 0 && schemeIndex == 0)
		{
			names.add(LangUtil.tr("<方案缺失>"));
			ids.add(schemeIdTofind);
			schemeIndex = schemeCount + 1;
		}

		schemeNames = names.toArray(new String[0]);
		schemeIds = oFun.toIntArray(ids.toArray(new Integer[0]));
		UiHelper.setTextIfChanged(btnScheme, schemeNames[schemeIndex]);
	}

	/**
	 * Copies line, area, alpha, width and fill settings from proj into shape. The line color, and
	 * the area color only when iFillType is 0, are then replaced by oFun.getGroupColor for
	 * groupId, using the index from MapFunctions.colorToIndex. schemeIndex is not changed here, so
	 * callers must set it first for the button label to match.
	 */
	void applyScheme(VcShapeShowProj proj)
	{
		shape.dwLineClr = proj.dwLineClr;
		int schemeLineClr = proj.dwLineClr;
		shape.dwAreaClr = proj.dwAreaClr;	
		shape.iLineAlpha = proj.iLineAlpha;
		shape.iAreaAlpha = proj.iAreaAlpha;
		shape.iLineWidth = proj.iLineWidth;
		shape.dwFillChgClr = proj.dwFillChgClr;
		shape.iFillType  = proj.iFillType;
		
		int iColorLineIdx = MapFunctions.colorToIndex(schemeLineClr, false);
		shape.dwLineClr = oFun.getGroupColor(groupId, iColorLineIdx, shape.dwLineClr, false);
		if (shape.iFillType == 0)
		{
			int iColorAreaIdx = MapFunctions.colorToIndex(shape.dwAreaClr, false);
			shape.dwAreaClr = oFun.getGroupColor(groupId, iColorAreaIdx, shape.dwAreaClr, false);
		}


		shape.dwFillPattern = proj.dwFillPattern;
		shape.fFillOffsetX = proj.fFillOffsetX;
		shape.fFillOffsetY = proj.fFillOffsetY;
		shape.fFillRotate = proj.fFillRotate;
		shape.fFillScale = proj.fFillScale;
		shape.iFillSubType = proj.iFillSubType;

		UiHelper.setTextIfChanged(btnScheme, schemeNames[schemeIndex]);
	}

	/**
	 * Id 0 yields a VcShapeShowProj set up by JNIOmShare.InitShapeShowProj. Any other id is looked
	 * up in schemeProjs, and a null result shows a toast and leaves shape unchanged.
	 */
	void applySelectedScheme()
	{
		VcShapeShowProj currentProj = new VcShapeShowProj();
		int idShowScheme = schemeIds[schemeIndex];
		if(idShowScheme == 0){
			JNIOmShare.InitShapeShowProj(currentProj);
		}else{
			currentProj = JNIOMapSrvFunc.FindShapeShowProjById(schemeProjs, idShowScheme);
		}

		if(currentProj == null)
		{
			oFun.showToast(this, LangUtil.tr("方案缺失"));
			return;
		}

		applyScheme(currentProj);
	}

	/**
	 * Sends the comment text, the object's init JSON and objId to WebActivity. The text it returns
	 * replaces the comment in the REQUEST_WEB branch.
	 */
	void openWebPage(String strWebInit)
	{
		String initJson = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.EXTRA_CONTENT, strWebInit);
		bundle.putString(WebActivity.EXTRA_INIT_JSON, initJson);
		bundle.putInt("idObj", objId);
		UiHelper.startActivityForRequest(this, WebActivity.class, REQUEST_WEB, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// UiHelper.handleActivityResult gets the first chance at every result, and a non-negative
		// return means it has been handled.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
		{
			return;
		}

		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd == null)
			return;
		// Any screen may report that the object was moved; the flag is only ever set, never
		// cleared.
		if (bd.getBoolean("bObjMove"))
			objMoved = true;
		if (requestCode == REQUEST_GROUP_SELECT)
		{
			int selectedGroupId = bd.getInt("idGroupSel");
			// A group id of 0 is ignored, so cancelling the picker keeps the current group.
			if (selectedGroupId != 0)
			{
				groupId = selectedGroupId;
				MapFunctions.setObjItemNameToView(tvGroup, selectedGroupId);
			}
		}
		else if (requestCode == REQUEST_SHAPE_ATTR)
		{
			// The shape is replaced only when the extra casts to VcMapShape, so a bad result keeps
			// the previous shape.
			VcMapShape newShape = DataUtils.castObject(bd.getSerializable("oMapShape"), VcMapShape.class);
			if (newShape != null)
				shape = newShape;
		}
		else if (requestCode == REQUEST_TEMPLATE)
		{
			// Only the template name inside the current comment text is changed, and the result
			// goes straight to the web page. etComment changes only when the web page returns.
			String strTempName = bd.getString("sTempName");
			if (strTempName == null)
				return;
			String s = UiHelper.getEditTextText(etComment);
			s = JNIOMapSrvFunc.ChangeCommentTemplateName(s, strTempName);
			
			openWebPage(s);
		}
		else if (requestCode == REQUEST_WEB)
		{
			String strWebret = bd.getString(WebActivity.EXTRA_CONTENT);
			// A null result keeps the comment, but the preview icon and phone list are refreshed
			// either way.
			if (strWebret != null)
				UiHelper.setTextIfChanged(etComment, strWebret);

			MapFunctions.showImageView(btnPreviewComment, etComment);
			telList = MapFunctions.updateTelIconVisibility(btnTelList, etComment);
		}
		else if (requestCode == REQUEST_MARK_EVENT)
		{
			VcMapSignEvent mse = DataUtils.castObject(bd.getSerializable("oSerializable"), VcMapSignEvent.class);
			if (mse == null) {
				oFun.showToast(this, LangUtil.tr("未知错误"));
				return;
			}
			shape.mse = mse;
		}
		else if (requestCode == REQUEST_3D_VIEW)
		{
			// An absent key stores null in mov3d.
			shape.mov3d = (VcMapObj3DView) bd.getSerializable(Set3dViewActivity.mov3dKey);
		}
		else if (requestCode == REQUEST_ANGLE)
		{
			// -1 marks a missing angle, and both angles must be present to be taken. lng and lat
			// are read regardless (0 when absent), and hasLatLng is set, so the next save writes
			// the point.
			double newAngleStart = bd.getDouble("dAngleStart", -1);
			double newAngleEnd = bd.getDouble("dAngleEnd", -1);
			if (newAngleStart != -1 && newAngleEnd != -1)
			{
				angleStart = newAngleStart;
				angleEnd = newAngleEnd;
			}
			lng = bd.getDouble("lng");
			lat = bd.getDouble("lat");
			hasLatLng = true;
		}
		else if (requestCode == REQUEST_SHOW_SCHEME)
		{
			// Acts only when the scheme manager saved something. After the reload, the current
			// scheme's id is cleared so it can be compared with editingScheme, which btnEditScheme
			// prepared, and the user is asked before the changed scheme is applied. The dialog
			// appears when MemcmpShapeShowProj returns true.
			if (!bd.getBoolean("bHasSave", false))
				return;
			loadSchemes(false, 0);

			int idShowScheme = schemeIds[schemeIndex];
			if (idShowScheme != 0)
			{
				VcShapeShowProj currentProj = JNIOMapSrvFunc.FindShapeShowProjById(schemeProjs, idShowScheme);
				if (currentProj != null)
				{
					currentProj.idShowScheme = 0;//比较前清除方案id，只比较方案内容
					if (JNIOMapSrvFunc.MemcmpShapeShowProj(editingScheme, currentProj))
					{
						oFun.showYesNoDialog(this, null, LangUtil.tr("检测到当前选定的图形显示方案内容已变动，是否要应用到当前窗口？")
								, (dialog, which) -> {
									applyScheme(currentProj);
								}
								, LangUtil.tr("是"), null, LangUtil.tr("否"));
					}
				}
			}

		}
	}

	@Override
	public void onClick(View v)
	{
		// Publishing and advanced settings are gated by checkObjOperable before any other branch
		// runs.
		if ((v == btnPublish || v == btnAdvanced) && !oFun.checkObjOperable(this, objId, true))
		{
			return;
		}
	    if(v == btnOk || v == btnSave || v == tvSaveTop)
	    {
			// After a successful save the config and map database are committed. The dialog
			// callback then either returns the ids (returnOnSave), returns OK extras for btnSave,
			// or just finishes.
			if (saveShape(false))
			{
				JNIOMapSrv.DbSaveCfg(true, true);
				JNIOMapSrv.DbMapCommit();
				oFun.showSaveSuccess(this, null, (dialog, which) -> {
					if(returnOnSave){
						UiHelper.finishWithIds(this, objId, groupId);
					}else if (v == btnSave) {
						UiHelper.finishWithOkExtras(this, null);
					} else {
						finish();
					}
				}, false);
				// Depends on loadShape having put the temporary suffix into the title.
				if (UiHelper.getTextViewText(tvSaveTitle).contains(LangUtil.tr("临时"))) {
					oFun.updateFavoriteView(ActivityHolder.mainActivity, true);
				}
			}
	    }
	    else if(v == btnPublish)
	    {
	    	// Non-temporary objects are shared at once. Temporary ones first pass saveShape(true),
	    	// a check-only run.
	    	if (!JNIODef.IS_TMP_OBJID(objId) || saveShape(true))//保存时检测是否能保存
			{
				oFun.shareObj(this, objId, REQUEST_SHARE, true, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
			}
	    }
	    else if (v == btnTemplate) 
		{
			Bundle bundle = new Bundle();
			bundle.putInt("iSelectTemp", 1);
			UiHelper.startActivityForRequest(this, CommentTempMgrActivity.class, REQUEST_TEMPLATE, bundle);
		} 
		else if (v == btnPreviewComment)
		{
			String s = UiHelper.getEditTextText(etComment);
			openWebPage(s);
		}
		else if (v == btnTelList) 
		{
			if (telList != null && telList.length != 0) 
			{
				TelListActivity.launch(this, telList);
			}
		}
	    else if(v == btnDelete)
	    {
			// Permission is checked before the dialog, and deletability is checked again inside
			// the confirm callback.
			if (oFun.checkObjPermission(this, objId, 0, false, true, 0))
			{
				oFun.showConfirmDialog(this, null, LangUtil.formatIndexed(LangUtil.tr("确定要删除此%1吗？"), DateUtil.getObjTypeName(13)), (dialog, which) -> {
					if(!oFun.checkObjDeletable(this, objId))
	        			return;
					
					// After deletion the config is saved, the map tiles are redrawn when a map
					// view exists, and listeners of the object tree are notified.
					JNIOMapSrv.DelObjItemInTree(objId, 13);
					JNIOMapSrv.CkDirectSaveCfg(true);
					if(ActivityHolder.mapView != null)
						ActivityHolder.mapView.invalidateAllTiles();
					oFun.notifyObjTreeChanged();
					if(returnOnDelete){
						UiHelper.finishWithIds(this, objId, groupId);
					}else{
						finish();
					}
				});
			}
	    }
	    else if(v == btnAdvanced)
	    {
	        Bundle bundle = new Bundle();
	        bundle.putInt("idObj", objId);
	        bundle.putString("strObjName", UiHelper.getEditTextText(etName));
	        UiHelper.startActivityForDefaultResult(this, MapShapeAdvanceActivity.class, bundle);
	    }
	    else if(v == tvGroup)
	    {
	        Bundle bundle = new Bundle();
	        bundle.putInt("idGroupSel", groupId);
	        bundle.putInt("iCompFav", 2);
	        UiHelper.startActivityForRequest(this, MapGroupSelActivity.class, REQUEST_GROUP_SELECT, bundle);
	    }
	    else if(v == btnShapeAttr)
	    {
	        Bundle bundle = new Bundle();
	        // The serialized shape goes out here and comes back through REQUEST_SHAPE_ATTR.
	        bundle.putSerializable("oMapShape", shape);
	        bundle.putInt("idGroup", groupId);
	        UiHelper.startActivityForRequest(this, SetShapeAttrActivity.class, REQUEST_SHAPE_ATTR, bundle);
	    }
	    else if(v == btnShowLevel)
	    {
			// The minimum arrives as a level index and is converted with OBJ_MAP_LEVEL_IDX_TO_LV,
			// while the maximum is stored as given. saveShape later rejects a pair that fails
			// CheckObjShowLevel.
			oFun.showLevelSelectDialog(this, (wpAtt1, lpAtt2) -> {
				shape.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(wpAtt1);
				shape.iShowLevelMax = lpAtt2;

				UiHelper.setTextIfChanged(btnShowLevel,
						JNIOCommon.GetMapObjShowLevelTxt(shape.iShowLevel, shape.iShowLevelMax));
			}, shape.iShowLevel, shape.iShowLevelMax);
	    }
	    else if(v == btnSearchSign)
	    {
	        Bundle bundle = new Bundle();
	        bundle.putInt("idShape", objId);
	        // iFavType is 2 for an object in the company favorite tree and 1 otherwise.
	        boolean bCompany = JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, false);
	        bundle.putInt("idParent", 0);
	        bundle.putInt("iFavType", bCompany ? 2:1);
	        bundle.putBoolean("bCompany", bCompany);
	        UiHelper.startActivityForDefaultResult(this, SrhMapSignActivity.class, bundle);
	    }
		else if (v == btnMarkEvent)
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("oSerializable", shape.mse);
			bundle.putBoolean("bShape", true);
			UiHelper.startActivityForRequest(this, MarkEventSetActivity.class, REQUEST_MARK_EVENT, bundle);
		}
		else if (v == btn3dView)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("idObj", objId);
			bundle.putSerializable(Set3dViewActivity.mov3dKey, shape.mov3d);
			bundle.putString(Set3dViewActivity.typeKey, objTypeKey);
			UiHelper.startActivityForRequest(this, Set3dViewActivity.class, REQUEST_3D_VIEW, bundle);
		}
		else if (v == btnOverlay)
		{
			// The chosen row index becomes the zero-based overlayIndex.
			DialogInterface.OnClickListener click = (dialog1, which) -> {
				overlayIndex = which;
				UiHelper.setTextIfChanged(btnOverlay, overlayNames[overlayIndex]);
				dialog1.dismiss();
			};
			oFun.showSingleChoiceDialog(this, overlayNames, LangUtil.tr("叠放层次"), overlayIndex, click);
		}
		else if (v == btnAngle)
		{
	        Bundle bundle = new Bundle();
	        bundle.putDouble("dAngleStart", angleStart);
	        bundle.putDouble("dAngleEnd", angleEnd);
	        if(lng != 0 && lat != 0)
	        {
	            bundle.putDouble("lat", lat);
	            bundle.putDouble("lng", lng);
	        }
	        bundle.putSerializable("oMapShape", shape);
	        bundle.putInt("idObj", objId);
	        UiHelper.startActivityForRequest(this, ShapeAttrValueActivity.class, REQUEST_ANGLE, bundle);
		}
		else if (v == btnGpsEvent || v == btnGpsSwitch)
		{
			DialogInterface.OnClickListener click = (dialog1, which) -> {
				// Choosing "respond" (1) also opens the mark-event screen right away by reusing
				// onClick.
				gpsIndex = which;
				UiHelper.setTextIfChanged(btnGpsEvent, gpsNames[gpsIndex]);

				updateRadiusVisibility();

				if (which == 1)
				{
					onClick(btnMarkEvent);
				}

				dialog1.dismiss();
			};
			oFun.showChoiceDialog(this, gpsNames, LangUtil.tr("GPS事件"), Gravity.CENTER, gpsIndex, click, null);
		}
		else if (v == btnPreview)
		{
			if (!oFun.isObjShareBlocked(this, objId))
			{
				// A null point array does nothing. More than 10 vertices, or an empty image from
				// the QR builder, shows the size message instead. Example: a shape with 11
				// vertices never reaches CreateObjTxtQRcodeLogoImage.
				VcMapTrackPoint[] tpList = JNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
				if (tpList != null)
				{
					if(tpList.length > 10){
						oFun.showMessageDialog(this, null, LangUtil.tr("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
						return;
					}
					int[] pnImageSize = new int[1];
					byte[] imgData = JNIOCommon.CreateObjTxtQRcodeLogoImage(objId, pnImageSize);
					if (imgData.length == 0) {
						oFun.showMessageDialog(this, null, LangUtil.tr("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
						return;
					}
					VcMemData memData = JNIOCommon.ByteArrayToMemData(imgData);
					String strName = UiHelper.getEditTextText(etName);
					// The image file name is the object name plus ".png", or null when the name
					// field is empty.
					memData.sData = strName.isEmpty() ? null : LangUtil.format("%s%s", strName, ".png");
					Bundle bundle = new Bundle();
					bundle.putSerializable("oMemData", memData);
					bundle.putBoolean("qr", true);
					UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, bundle);
				}
			}
		}
		else if (v == btnShare) {
			// Objects outside the company favorite tree go through oFun.startMoveObjs. Company
			// objects must pass the cannot-operate check and the permission check; this screen
			// then finishes and the main activity starts the move.
			if (!JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				oFun.startMoveObjs(this, new int[]{objId}, false);
				return;
			}

			int idObj = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{objId});
			if (idObj > 0) {
				oFun.showObjCannotOperate(this, idObj, true);
				return;
			}

			if (oFun.checkObjPermission(this, objId, 0, false, true, 0)) {
				UiHelper.finishWithOkExtras(this, null);
				AppSettings.moveObjState = 0;
				ActivityHolder.mainActivity.startMoveObj(objId);
			}
		}
		else if (v == btnCommentToggle)
		{
			// The expanded state is kept in mainActivity.uiFlags[3], which onCreate reads to
			// restore it.
			if (UiHelper.isGone(layoutCommentTools)) {
				ActivityHolder.mainActivity.uiFlags[3] = 1;
				UiHelper.setVisibilityIfChanged(layoutCommentTools, View.VISIBLE);
			} else {
				ActivityHolder.mainActivity.uiFlags[3] = 0;
				UiHelper.setVisibilityIfChanged(layoutCommentTools, View.GONE);
			}
		}
		else if (v == btnClearComment)
		{
			oFun.showEditTextDialog(this, etComment);
		}
		else if (v == btnClickEvent)
	    {
			DialogInterface.OnClickListener click = (dialog1, which) -> {
				clickIndex = which;
				UiHelper.setTextIfChanged(btnClickEvent, clickNames[clickIndex]);
				dialog1.dismiss();
			};
			oFun.showChoiceDialog(this, clickNames, LangUtil.tr("点击事件"), Gravity.CENTER, clickIndex, click, null);
	    }
		else if (v == btnScheme)
		{
			// The selection index is stored before applySelectedScheme reads it.
			DialogInterface.OnClickListener itemSelectListener = (dialog, which) -> {
				schemeIndex = which;
				applySelectedScheme();
				dialog.dismiss();
			};

			DialogInterface.OnClickListener positiveListener = null;
			oFun.showChoiceDialog(this, schemeNames, LangUtil.tr("显示方案"), Gravity.CENTER, schemeIndex, itemSelectListener, positiveListener);
		}
		else if (v == btnEditScheme)
		{
			// Snapshot for the comparison after the scheme manager returns. editingScheme stays a
			// fresh object for id 0 or an unknown id. Otherwise it is the same object as the
			// schemeProjs entry, so clearing its id also clears the entry's id.
			editingScheme = new VcShapeShowProj();
			int idShowScheme = schemeIds[schemeIndex];
			if (idShowScheme != 0)
			{
				VcShapeShowProj currentProj = JNIOMapSrvFunc.FindShapeShowProjById(schemeProjs, idShowScheme);
				if(currentProj != null){
					editingScheme = currentProj;
					currentProj.idShowScheme = 0;//只比较方案内容
				}
			}

			UiHelper.startActivityForRequest(this, ShapeShowProjMgrActivity.class, REQUEST_SHOW_SCHEME, null);
		}

		else if (v == btnDownload || v == btnManageMap)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("idObjInit", objId);

			if (v == btnDownload) {
				// Downloading first requires MapFunctions.checkCustomMapDownloaded to pass.
				if (!MapFunctions.checkCustomMapDownloaded(this)) {
					return;
				}
				UiHelper.startActivityForDefaultResult(this, DownloadMapActivity.class, bundle);
			} else if (v == btnManageMap) {
				UiHelper.startActivityForDefaultResult(this, MapManagerActivity.class, bundle);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); AppLog.logInfo(this, " function onCreate");

		// Bad extras end the screen before any layout is inflated.
		if (!readIntentArgs())
		{
			finish();
			return;
		}

		setContentView(LayoutIds.activity_map_shape_set);
		toolbar = findViewById(ViewIds.toolbar);
		tvSaveTitle = findViewById(ViewIds.tv_save_title);
		tvSaveTop = findViewById(ViewIds.tv_save_top);
		btnSave = findViewById(ViewIds.btn_save);
		tvNameLabel = findViewById(ViewIds.tv_name_label);
		etName = findViewById(ViewIds.et_name);
		tvCommentLabel = findViewById(ViewIds.tv_comment_label);
		btnTemplate = findViewById(ViewIds.btn_template);
		btnPreviewComment = findViewById(ViewIds.btn_preview_comment);
		btnTelList = findViewById(ViewIds.btn_tel_list);
		etComment = findViewById(ViewIds.et_comment);
		
		tvAttrLabel = findViewById(ViewIds.tv_attr_label);
		btnShapeAttr = findViewById(ViewIds.btn_shape_attr);
		tvFolderLabel = findViewById(ViewIds.tv_folder_label);
		tvGroup = findViewById(ViewIds.tv_group);
		
		tvGpsLabel = findViewById(ViewIds.tv_gps_label);
		btnGpsEvent = findViewById(ViewIds.btn_gps_event);
		btnMarkEvent = findViewById(ViewIds.btn_mark_event);
		btnGpsSwitch = findViewById(ViewIds.btn_gps_switch);
		layoutRadius = findViewById(ViewIds.layout_radius);//半径布局，GPS事件为响应时显示
		
		tvSchemeLabel = findViewById(ViewIds.tv_scheme_label);
		btnScheme = findViewById(ViewIds.btn_scheme);
		btnEditScheme = findViewById(ViewIds.btn_edit_scheme);
		
		layoutAngle = findViewById(ViewIds.layout_angle);
		tvStyleLabel = findViewById(ViewIds.tv_style_label);
		
		layoutMore = findViewById(ViewIds.layout_more);
		
		tvClickLabel = findViewById(ViewIds.tv_click_label);
		btnClickEvent = findViewById(ViewIds.btn_click_event);

		tvOverlayLabel = findViewById(ViewIds.tv_overlay_label);
		btnOverlay = findViewById(ViewIds.btn_overlay);
		btnAngle = findViewById(ViewIds.btn_angle);
		
		layoutContent = findViewById(ViewIds.layout_content);
		tvShowLevelLabel = findViewById(ViewIds.tv_show_level_label);
		btnShowLevel = findViewById(ViewIds.btn_show_level);
		
		cbEditable = findViewById(ViewIds.cb_editable);
		cbNoClickEvent = findViewById(ViewIds.cb_no_click_event);
		
		btnPublish = findViewById(ViewIds.btn_publish);
		btnAdvanced = findViewById(ViewIds.btn_advanced);
		btnOk = findViewById(ViewIds.btn_ok);
		btnDelete = findViewById(ViewIds.btn_delete);
		btnShare = findViewById(ViewIds.btn_share);
		
		btnClearComment = findViewById(ViewIds.btn_clear_comment);
		
		btnDownload = findViewById(ViewIds.btn_download);//下载区域地图数据
		btnManageMap = findViewById(ViewIds.btn_manage_map);//管理区域地图数据
		btnSearchSign = findViewById(ViewIds.btn_search_sign);
		btn3dView = findViewById(ViewIds.btn_3d_view);
		
		btnPreview = findViewById(ViewIds.btn_preview);
		tvHiddenStatus = findViewById(ViewIds.tv_hidden_status);//显示隐藏状态标题
		btnCommentToggle = findViewById(ViewIds.btn_comment_toggle);
		
		layoutCommentTools = findViewById(ViewIds.layout_comment_tools);
		
		tvShareLabel = findViewById(ViewIds.tv_share_label);//分享
		tvGroupLabel = findViewById(ViewIds.tv_group_label);
		tvQrLabel = findViewById(ViewIds.tv_qr_label);
		tvDeleteLabel = findViewById(ViewIds.tv_delete_label);
		tvAdvancedLabel = findViewById(ViewIds.tv_advanced_label);
		tvDownloadLabel = findViewById(ViewIds.tv_download_label);
		tvManageLabel = findViewById(ViewIds.tv_manage_label);
		tvSearchLabel = findViewById(ViewIds.tv_search_label);
		tvMoveLabel = findViewById(ViewIds.tv_move_label);
		layoutOther = findViewById(ViewIds.layout_other);
		
		// Labels are set before loadShape, which may overwrite btnSave's text with the
		// add-to-favorites label; reversing the order would undo that.
		initLabels();
		if (!loadShape())
		{
			finish();
			return;
		}
		
		// The angle row appears only for shapes with exactly two points. The one-element arrays
		// serve as in-out parameters for the conversion.
		UiHelper.setVisibilityIfChanged(layoutAngle, View.GONE);
		if (shape.nMtp == 2)
		{/*是区域角度属性*/
			UiHelper.setVisibilityIfChanged(layoutAngle, View.VISIBLE);
			double[] dStartAngle = new double[] { shape.dStartAngle};
			double[] dEndAngle = new double[] { shape.dEndAngle };
			JNIOCommon.OmapAngleToCad(dStartAngle, dEndAngle);
			angleStart = dStartAngle[0];
			angleEnd = dEndAngle[0];
		}

		toolbar.setNavigationOnClickListener(v -> {
			exitActivity();
		});

		tvSaveTop.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnTemplate.setOnClickListener(this);
		btnPreviewComment.setOnClickListener(this);
		btnTelList.setOnClickListener(this);

		tvGroup.setOnClickListener(this);//分组(文件夹)
		btnShowLevel.setOnClickListener(this);
		btnShapeAttr.setOnClickListener(this);
		btnMarkEvent.setOnClickListener(this);
		btnGpsSwitch.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnAdvanced.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnClearComment.setOnClickListener(this);
		
		btnDelete.setOnClickListener(this);
		
		btnDownload.setOnClickListener(this);
		btnManageMap.setOnClickListener(this);
		btnSearchSign.setOnClickListener(this);
		btn3dView.setOnClickListener(this);
		
		btnOverlay.setOnClickListener(this);
		btnClickEvent.setOnClickListener(this);
		btnScheme.setOnClickListener(this);
		btnEditScheme.setOnClickListener(this);
		
		btnAngle.setOnClickListener(this);
		btnGpsEvent.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		btnCommentToggle.setOnClickListener(this);

		// The name and comment move into the edit fields and their byte copies in shape are
		// cleared, so saveShape reads them from the views.
		String strName = DataUtils.bytesToString(shape.strName);
		shape.strName = null;
		UiHelper.setTextIfChanged(etName, strName);
		
		String strcomment = DataUtils.bytesToString(shape.pstrComment);
		UiHelper.setTextIfChanged(etComment, strcomment);
		oFun.setupCommentEditText(etComment);
		etComment.setOnFocusChangeListener(this);
		shape.pstrComment = null;
		
		telList = MapFunctions.updateTelIconVisibility(btnTelList, etComment);
		
		MapFunctions.setObjItemNameToView(tvGroup, groupId);
		UiHelper.setTextIfChanged(btnShowLevel,
					JNIOCommon.GetMapObjShowLevelTxt(shape.iShowLevel, shape.iShowLevelMax));

		gpsIndex = shape.mse.nRadius > 0 ? 1 : 0;
		UiHelper.setTextIfChanged(btnGpsEvent, gpsNames[gpsIndex]);

		// The stored overlay value is one-based. Example: a stored value of 1 gives index 0, and a
		// value of 0 gives -1, which falls back to 0.
		overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(shape.iOverlayIdx, 13) - 1;//额外减1
		if (overlayIndex >= overlayNames.length || overlayIndex < 0)
			overlayIndex = 0;
		UiHelper.setTextIfChanged(btnOverlay, overlayNames[overlayIndex]);

		// Used directly as an index into clickNames.
		clickIndex = shape.bNoClickEvent;//0：默认 1:不响应事件 2：仅显示备注模板 3：仅显示图形信息
		UiHelper.setTextIfChanged(btnClickEvent, clickNames[clickIndex]);
		
		cbEditable.setChecked(shape.bEditMode != 0);
		cbNoClickEvent.setChecked(shape.bNoClickEvent != 0);

		AppUtil.applyActivityStyle(this);
		updateRadiusVisibility();//gps

		MapFunctions.showImageView(btnPreviewComment, etComment);

		// With bShowHtml the comment preview opens as soon as the screen is built.
		if(showHtml){
			onClick(btnPreviewComment);
		}
		
		String strTrackId = LangUtil.format("%d", objId);
		if (!strTrackId.isEmpty()) 
		{
			byte[] byHideStatus = new byte[1];
			String strInfo = MapFunctions.getObjItemHideInfo(objId, byHideStatus);
			// A nonzero hide byte shows the plain hidden text; otherwise any info string is
			// appended to that text in brackets.
			if (byHideStatus[0] != 0){
				tvHiddenStatus.setVisibility(View.VISIBLE);
				UiHelper.setTextIfChanged(tvHiddenStatus,LangUtil.tr("此对象处于隐藏状态"));
			} else if (strInfo != null){
				tvHiddenStatus.setVisibility(View.VISIBLE);
				UiHelper.setTextIfChanged(tvHiddenStatus,
						LangUtil.format("%s[%s]", LangUtil.tr("此对象处于隐藏状态"), strInfo));
			}
		}
		layoutCommentTools.setVisibility(ActivityHolder.mainActivity.uiFlags[3] == 1 ? View.VISIBLE : View.GONE);
		// Must run after btnScheme is bound, and before any scheme click or save reads schemeIds.
		loadSchemes(true, shape.idShowScheme);
		// Attached after setChecked, so the initial state does not trigger onCheckedChanged.
		cbEditable.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		AppLog.logInfo(this, " function onDestroy");
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Leaving the comment field refreshes the preview icon and the phone list from the new
		// text.
		if (v == etComment && !hasFocus)
		{
			MapFunctions.showImageView(btnPreviewComment, etComment);
			telList = MapFunctions.updateTelIconVisibility(btnTelList, etComment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key takes the same path as the toolbar arrow, so a moved object is still
		// reported.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns false when there are no extras or idObj is 0. onCreate then finishes.
	 */
	boolean readIntentArgs()
	{
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		if (bd == null) 
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bd.getInt("idObj");
		returnOnSave = bd.getBoolean("bReturnSaveId");
		returnOnDelete = bd.getBoolean("bReturnDelId");
		showHtml = bd.getBoolean("bShowHtml");
		
		if (objId == 0) {
			AppLog.logDetail(this, "InitBundleData idObj == 0");
			return false;
		}

		return true;
	}
	
	void initLabels()
	{
		UiHelper.setTextIfChanged(btnSave, LangUtil.tr("保存"));
		UiHelper.setTextIfChanged(tvSaveTop, LangUtil.tr("保存"));
		UiHelper.setTextIfChanged(tvNameLabel, LangUtil.tr("名称"));
		UiHelper.setTextIfChanged(tvCommentLabel, LangUtil.tr("备注"));
		UiHelper.setTextIfChanged(tvFolderLabel, LangUtil.trJoin("奥维对象", "文件夹"));
    	UiHelper.setTextOrEmpty(tvAttrLabel, LangUtil.tr("属性"));
		UiHelper.setTextOrEmpty(btnShapeAttr, LangUtil.tr("设置图形属性"));
		UiHelper.setTextOrEmpty(tvSchemeLabel, LangUtil.tr("显示方案"));

		UiHelper.setTextIfChanged(tvGpsLabel, LangUtil.tr("GPS事件"));
		UiHelper.setTextIfChanged(tvOverlayLabel, LangUtil.tr("叠放层次"));
		UiHelper.setTextIfChanged(tvShowLevelLabel, LangUtil.tr("显示级别"));
		UiHelper.setTextIfChanged(cbEditable, LangUtil.tr("可编辑状态"));
		UiHelper.setTextIfChanged(cbNoClickEvent, LangUtil.tr("不响应点击事件"));
		UiHelper.setTextIfChanged(tvAdvancedLabel, LangUtil.tr("高级"));
		
		UiHelper.setTextIfChanged(tvDeleteLabel, LangUtil.tr("删除"));
		UiHelper.setTextIfChanged(tvShareLabel, LangUtil.tr("分享"));
		UiHelper.setTextIfChanged(tvDownloadLabel, LangUtil.tr("下载该区域地图数据"));
		UiHelper.setTextIfChanged(tvManageLabel, LangUtil.tr("管理该区域地图数据"));

		UiHelper.setTextIfChanged(tvSearchLabel, LangUtil.tr("搜索该区域内对象"));
		UiHelper.setTextIfChanged(tvQrLabel, LangUtil.tr("二维码分享"));
    	UiHelper.setTextIfChanged(tvMoveLabel, LangUtil.tr("在地图上移动对象"));
    	
		etName.setHint(LangUtil.tr("请输入"));
		etComment.setHint(LangUtil.tr("请输入"));
		
		UiHelper.setTextIfChanged(tvStyleLabel, LangUtil.tr("图形属性设置"));
		UiHelper.setTextIfChanged(tvClickLabel, LangUtil.tr("点击事件"));
	}

	/**
	 * A moved object finishes with bObjMove in OK extras; otherwise the screen just finishes.
	 */
	public void exitActivity()
	{
		if (objMoved)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("bObjMove", objMoved);
			UiHelper.finishOkWithExtras(this, bundle);
		}
		else
		{
			finish();
		}
	}

	/**
	 * With bOnlyCheck true this validates input and permissions but writes no attributes. It
	 * returns true on success. After a real save objId may hold a new id.
	 */
	public boolean saveShape(boolean bOnlyCheck)
	{
		String strName = UiHelper.getEditTextText(etName);
		String strComment = UiHelper.getEditTextText(etComment);
		byte[] pstrName = DataUtils.utf8Bytes(strName);
		byte[] pstrComment = DataUtils.utf8Bytes(strComment);
		if( pstrName == null || pstrComment == null )
		{
			oFun.showToast(this, LangUtil.tr("未知错误"));
			return false;
		}
		// Limits apply to the UTF-8 byte count, and a length equal to the maximum already fails.
		// Example: ten Chinese characters count as 30 bytes.
		if (pstrName.length >= JNIODef.MAX_NAME_LEN())
		{
			MapFunctions.showCharLimitToast(this, LangUtil.tr("名称"), JNIODef.MAX_NAME_LEN(), pstrName.length);
			return false;
		}
		if (pstrComment.length >= JNIODef.MAX_COMMENT_LEN())
		{
			MapFunctions.showCharLimitToast(this, LangUtil.tr("备注"), JNIODef.MAX_COMMENT_LEN(), pstrComment.length);
			return false;
		}
		if (!JNIOMapSrvFunc.CheckObjShowLevel(shape.iShowLevel, shape.iShowLevelMax))
		{
			oFun.showMessageDialog(this, null, LangUtil.tr("最大显示级别不能小于最小显示级别"));
			return false;
		}
			
		// The angle and point writes run before the attribute save and are not skipped when
		// bOnlyCheck is true.
		if (hasLatLng)
		{
			double[] dStartAngle = new double[] { shape.dStartAngle};
			double[] dEndAngle = new double[] { shape.dEndAngle };
			JNIOCommon.CadAngleToOmap(dStartAngle, dEndAngle);

			// Angles are compared within 1e-6 against the stored ones converted by CadAngleToOmap,
			// and are written only when one differs and the shape has two points.
			double e = 0.000001;
			if ((Math.abs(angleStart - dStartAngle[0]) > e || Math.abs(angleEnd - dEndAngle[0]) > e) && shape.nMtp == 2)
			{/*是区域*/
				JNIOMapSrv.SetObjMapShapeAngle(objId, angleStart, angleEnd);
			}
			JNIOMapSrv.SetObjMapShapePointExt(objId, 1, lat, lng, -30583, shape.bRealLl != 0, false);
		}
		
		// btnOverlay is bound in onCreate, so the one-based overlayIndex + 1 is used. Example:
		// index 0 is saved as 1.
		int iOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
		if (btnOverlay != null)
			iOverlayIdx = overlayIndex + 1;//额外加1
		
		VcMapObjCommonAttr pCommAtt = new VcMapObjCommonAttr();
		pCommAtt.strName = strName;
		pCommAtt.strComment = strComment;
		pCommAtt.iShowLevel = shape.iShowLevel;
		pCommAtt.iShowLevelMax = shape.iShowLevelMax;
		pCommAtt.bEditMode = cbEditable.isChecked() ? 1 : 0;
		pCommAtt.iOverlayIdx = iOverlayIdx;
		pCommAtt.mov3d = shape.mov3d;
		//半径与GPS事件选项保持一致
		VcMapSignEvent tmpMse = shape.mse;
		// tmpMse is the same object as shape.mse, so this brings the stored radius in line with
		// the GPS choice: "no response" sets it to 0, and "respond" with no radius sets it to 1.
		if (tmpMse.nRadius > 0 && gpsIndex == 0)//不响应，改nRadius值
		{
			tmpMse.nRadius = 0;
		}
		else if (tmpMse.nRadius <= 0 && gpsIndex > 0)
		{
			tmpMse.nRadius = 1;
		}
		VcMapShapeUniqueAttr pUniqueAtt = new VcMapShapeUniqueAttr();
		pUniqueAtt.iShowFlag = shape.iShowFlag;
		pUniqueAtt.dwLineClr = shape.dwLineClr;
		pUniqueAtt.iLineWidth = shape.iLineWidth;
		pUniqueAtt.iLineAlpha = shape.iLineAlpha;
		pUniqueAtt.iAreaAlpha = shape.iAreaAlpha;
		pUniqueAtt.dwAreaClr = shape.dwAreaClr;
		pUniqueAtt.iFillType = shape.iFillType;
		pUniqueAtt.iFillSubType = shape.iFillSubType;
		pUniqueAtt.dwFillPattern = shape.dwFillPattern;
		pUniqueAtt.dwFillChgClr = shape.dwFillChgClr;
		pUniqueAtt.fFillRotate = (float)shape.fFillRotate;
		pUniqueAtt.fFillScale = (float)shape.fFillScale;
		pUniqueAtt.fFillOffsetX = (float)shape.fFillOffsetX;
		pUniqueAtt.fFillOffsetY = (float)shape.fFillOffsetY;
		pUniqueAtt.bNoClickEvent = clickIndex;
		pUniqueAtt.event = shape.mse;
		// May be the id of the "missing" slot, which keeps the shape's original scheme id.
		pUniqueAtt.idShowScheme =  schemeIds[schemeIndex];
		if(pUniqueAtt.event.nRadius > 0 && gpsIndex == 0)//设置"不响应"，保存副本的nRadius置为0
		{
			pUniqueAtt.event = (VcMapSignEvent) DataUtils.deepCopy(pUniqueAtt.event);
			if(pUniqueAtt.event != null)
				pUniqueAtt.event.nRadius = 0;
		}

		// Company-tree groups are saved through JNICompFavo. A nonzero return is an error code
		// passed to showCompFavError, and a check-only call succeeds immediately.
		if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true))
		{
			if( bOnlyCheck )
				return true;
			int iRet = JNICompFavo.SetObjMapShapeInfo(objId, groupId, pCommAtt, pUniqueAtt);
			if(iRet != 0) {
				oFun.showCompFavError(this, iRet);
				return false;
			}else{
				return true;
			}
		}
		
		// prepareSaveObjId may return a different id; 0 aborts. objId is updated before the
		// permission checks use it.
		int saveId = oFun.prepareSaveObjId(this, objId, groupId);
		if(saveId == 0)
			return false;
		objId = saveId;
		
		int realSaveGroup = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objId, bOnlyCheck);
		if(!oFun.checkObjPermission(this, objId, realSaveGroup, bOnlyCheck, true, 0))
			return false;
		if(!oFun.checkSaveGroup(this, realSaveGroup))
			return false;
		
		int saveObjId = JNIOMapSrv.SetObjMapShapeInfo(objId, groupId, pCommAtt, pUniqueAtt, bOnlyCheck);
		// The config is flushed whether or not SetObjMapShapeInfo succeeded.
		JNIOMapSrv.CkDirectSaveCfg(true);
		
		if(saveObjId != 0)
		{
			// IS_TMP_OBJID must see the old id, so objId is replaced only after onTmpObjSaved.
			if(JNIODef.IS_TMP_OBJID(objId))
				oFun.onTmpObjSaved(ActivityHolder.mainActivity, saveObjId, 13);
			
			objId = saveObjId;//保存成功，objId值重新给上
		}
		return saveObjId != 0;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Turning on edit mode resets the click event from "no response" (1) to the default.
		// Turning it off changes nothing.
		if (buttonView == cbEditable)
		{
			if (isChecked)
			{
				if (clickIndex == 1)
				{
					clickIndex = 0;
					UiHelper.setTextIfChanged(btnClickEvent, clickNames[clickIndex]);
				}
			}
		}
	}
}
