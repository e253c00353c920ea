/*
 * Edits one map text label held by the native map service: it loads the label's text, font size,
 * rotation and color into a form, writes the form back to the object, and on save may move the
 * object into another folder or favorites group. objId, groupId and savedGroupId identify the
 * object and its folder, colorIndex and colorValue hold the chosen color, and changeFlags records
 * what onDestroy must report. Typing and color changes stamp lastEditTime, and refreshTimer's
 * onTick calls syncSign(false) once the edits have sat idle. loadIntentData must succeed before
 * any object access, and syncSign(true) fills the views before the text watchers are attached.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

public class MarkTextSetActivity extends ImmersiveBaseActivity implements
		View.OnClickListener, Timer2.TimerListener, TextWatcher
{
	/**
	 * Request codes passed to the group and color pickers and matched again in onActivityResult.
	 */
	public final int requestGroupSelect = 101;
	public final int requestColorSelect = 102;
	
	StatusBarToolbar toolbar;
	TextView titleView;
	TextView saveLabel;
	TextView folderLabel;
	TextView groupView;
	RelativeLayout folderLayout;
	TextView errorView;
	TextView contentLabel;
	EditText textInput;
	TextView colorLabel;
	Button colorButton;
	RelativeLayout contentLayout;
	ImageButton colorPickButton;
	TextView rotationLabel;
	EditText rotationAngleInput;
	TextView fontSizeLabel;
	EditText fontSizeInput;
	Button saveButton;

	boolean groupChanged = false;
	int groupId = 0;
	/**
	 * Group resolved from the object when the activity opened; it stays 0 when the intent already
	 * supplied idGroup. Save compares it with groupId to decide whether the object moved.
	 */
	int savedGroupId = 0;
	/**
	 * Kept because a save may replace objId with the id returned by SetObjMapSignInfo, while
	 * onDestroy reports against the id the activity was opened with.
	 */
	int originalObjId = 0;

	int objId = 0;
	/**
	 * Bit 0x2 is set when the object is found as type 7 at creation, and bit 0x1 on every
	 * write-back. Save overwrites it, and any nonzero value makes onDestroy call
	 * MarkTextSetOnDestory and redraw.
	 */
	int changeFlags = 0;
	int originalColor;
	int currentColor;
	VcMapSign mapSign;
	byte[] commentBytes = null;
	int fontEffect = 0;
	/**
	 * Parallel to colorValues, indexed by colorIndex; the last entry is the custom-color slot used
	 * by the picker paths.
	 */
	String[] colorNames = MapFunctions.getColorNameList(false).toArray(new String[0]);
	int [] colorValues = oFun.toIntArray(MapFunctions.getColorValues(false).toArray(new Integer[0]));
	int colorIndex = 0;
	/**
	 * 0 means no edit is pending; otherwise it is the millisecond time of the latest edit, polled
	 * by onTick.
	 */
	long lastEditTime;
	Timer2 refreshTimer = new Timer2(this);
	int colorValue = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.activity_mark_text_set);
		groupId = 0;
		// Missing extras or a zero idObj close the activity before any view or native object is
		// touched.
		if (!loadIntentData())
		{
			finish();
			return;
		}
		originalObjId = objId;
		originalColor = 0x01000000;
		currentColor = 0x01000000;
		lastEditTime = 0;
		toolbar = findViewById(ViewIds.toolbar);
		titleView = findViewById(ViewIds.textView_title);
		saveLabel = findViewById(ViewIds.textView_save);
		folderLabel = findViewById(ViewIds.textView_folder);
		groupView = findViewById(ViewIds.textView_group);
		folderLayout = findViewById(ViewIds.layout_folder);
		errorView = findViewById(ViewIds.textView_error);
		contentLabel = findViewById(ViewIds.textView_content);
		textInput = findViewById(ViewIds.editText_content);
		colorLabel = findViewById(ViewIds.textView_color);
		colorButton = findViewById(ViewIds.btn_color);
		contentLayout = findViewById(ViewIds.layout_content);
		colorPickButton = findViewById(ViewIds.imgBtn_color);
		rotationLabel = findViewById(ViewIds.textView_rotation);
		rotationAngleInput = findViewById(ViewIds.editText_rotation);
		fontSizeLabel = findViewById(ViewIds.textView_fontSize);
		fontSizeInput = findViewById(ViewIds.editText_fontSize);
		saveButton = findViewById(ViewIds.btn_save);

		setLabels();
		
		toolbar.setNavigationOnClickListener(v -> goBack());
		groupView.setOnClickListener(this);
		saveLabel.setOnClickListener(this);
		UiHelper.setVisibilityIfChanged(saveLabel, View.INVISIBLE);
	
	
		saveButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		colorPickButton.setOnClickListener(this);
		contentLayout.setBackgroundColor(oFun.isLightTheme(this) ? 0xffffffff : 0xff000000);

		VcObjItem objItem = new VcObjItem();
		// Every path that gets a non-null item from this call releases it with UnLockObj(true)
		// before leaving.
		VcObjItem foundItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, objItem);
		if(foundItem != null){
			if(JNIOCommon.IsObjItemBufTypeOk(foundItem.lpThis, 7)){
				// A group passed in the intent wins; only a zero group is looked up from the
				// object itself.
				if(groupId == 0)
				{
					groupId = JNIOCommon.CheckGetObjGroupId(objId, groupId, objItem.lpThis, false);
					this.savedGroupId = this.groupId;
				}
				changeFlags |= 0x2;
				Object mapMarkTxtObj = JNIOMapSrv.GetObjItemObjSign(foundItem.lpThis, 0, foundItem.iType);
				if(mapMarkTxtObj == null){
					JNIOMapSrv.UnLockObj(true);
					return;
				}
				mapSign = (VcMapSign) mapMarkTxtObj;
			}
			JNIOMapSrv.UnLockObj(true);
		}
		// Runs before the text watchers are added, so filling the fields in code does not count as
		// a user edit.
		syncSign(true, objId);
		// The folder row is visible only when the group could not be resolved, so the save-group
		// check runs only for a known group.
		if(!UiHelper.isVisible(folderLayout)) checkGroupValid(true);
	
		String text = DataUtils.bytesToString(commentBytes);
		UiHelper.setTextIfChanged(textInput, text);
		oFun.moveCursorToEnd(textInput);

		rotationAngleInput.addTextChangedListener(this);
		fontSizeInput.addTextChangedListener(this);
		textInput.addTextChangedListener(this);

		refreshTimer.start(500, 1000);

		// Back presses go through goBack, the same path as the toolbar's navigation button.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				goBack();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		if (refreshTimer != null) refreshTimer.stop();
		// Because bit 0x2 is set at creation, closing without saving still notifies the native
		// side unless a save reset the flags to 0.
		if (changeFlags != 0)
		{
			JNIOMapSrv.MarkTextSetOnDestory(originalObjId, mapSign, changeFlags);
			JNIOmClient.RedrawAllMap();
		}
		super.onDestroy();
	}

	boolean loadIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bundle.getInt("idObj");
		groupId = bundle.getInt("idGroup");
		// Bundle.getInt returns 0 for a missing key, so an absent idObj is treated like an
		// explicit 0.
		return objId != 0;
	}

	void setLabels()
	{
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("标签文本设置"));
		UiHelper.setTextIfChanged(saveLabel, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(folderLabel, LangUtil.translate("文件夹"));
		UiHelper.setTextIfChanged(contentLabel, LangUtil.translate("文本内容"));
		UiHelper.setTextIfChanged(fontSizeLabel, LangUtil.translate("字体大小"));
		UiHelper.setTextIfChanged(colorLabel, LangUtil.translate("字体颜色"));
		UiHelper.setTextIfChanged(rotationLabel, LangUtil.translate("旋转角度"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
		UiHelper.setHintIfChanged(textInput, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(rotationAngleInput, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(fontSizeInput, LangUtil.translate("请输入"));
	}

	boolean checkGroupValid(boolean bForceCapture)
	{
		// Groups outside the favorites tree are checked as save targets with access rights; for
		// groups inside it, the native side decides whether the object may be moved.
		if (!JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true))
		{
			int idGroupReal = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objId, false);
			// False only for a forced check on a temporary sign id, e.g. bForceCapture true with a
			// temp id gives false, which also clears the group if the check fails.
			boolean bCanSetAsDefault = !bForceCapture || !JNIODef.IS_TMP_SIGN_OBJID(objId);
			if (!oFun.checkSaveGroup(this, 0, idGroupReal, false, bCanSetAsDefault, 0))
			{
				if (bForceCapture && JNIODef.IS_TMP_SIGN_OBJID(objId))
				{
					groupId = 0;
					savedGroupId = 0;
					UiHelper.setTextIfChanged(groupView, "");
					return false;
				}
				return false;
			}
			if (!oFun.checkGroupAccess(this, idGroupReal)) return false;
		}
		else
		{
			int[] resl = new int[1];
			// A result of 0 means the move is refused, and the user is shown the permission alert.
			if (0 == JNICompFavo.CheckDelObjItemInOfl(false, new int[]{objId}, resl))
			{
				oFun.showAlert(this, null, LangUtil.translate("您没有权限移动、复制或删除所选定的对象！"));
				return false;
			}
		}
		return true;
	}

	void goBack()
	{
		finish();
	}

	void updateFolderState()
	{
		// Returns true when the group no longer exists; that shows the folder row and error text
		// and colors the label with the style for 11.
		boolean bGroupNoExist = MapFunctions.setObjItemNameToView(groupView, groupId);
		String error = bGroupNoExist ? LangUtil.format("%s\n%s", LangUtil.fillPlaceholders(LangUtil.translate("获取[%1]失败"), LangUtil.translate("文件夹")), "") : "";
		UiHelper.setTextColorFromRes(this, folderLabel, TreeNode.textColorResFor(bGroupNoExist ? 11 : 0));
		UiHelper.setTextIfChanged(errorView, error);
		UiHelper.setVisibilityIfChanged(folderLayout, bGroupNoExist ? View.VISIBLE: View.GONE);
	}

	// b == true loads the sign into the views, otherwise the views are written back to the sign
	boolean syncSign(boolean b, int id)
	{
		 // An id of 0 means the current object; a call for any other id is ignored.
		 if(id != 0 && id != objId)
		 	return false;
		 // Cleared before validation, so a rejected value is not retried on every tick until the
		 // user edits again.
		 if(!b)
		 	lastEditTime = 0;
		 double angle = JNIOCommon.atof(UiHelper.getEditTextText(rotationAngleInput));
		 // Checked in both directions, e.g. 360 passes and 360.5 is rejected.
		 if (angle < 0 || angle > 360)
		 {
		 	oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("旋转角度必须在%1-%2之间"), 0, 360));
			return false;
		 }
		VcObjItem objItem = new VcObjItem();
		objItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, objItem);
		if(objItem == null)
			return false;
		if(!JNIOCommon.IsObjItemBufTypeOk(objItem.lpThis, 7))
		{
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		Object mapMarkTxtObj = JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, objItem.iType);
		if(mapMarkTxtObj == null){
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		// On load the stored size goes through LL_ADJ_SRC_DST with its bind level and this map
		// level; on write the typed size is stored bound to this level.
		int iBesUnitInx = AppUtils.mainActivity.getMapLevel();
		VcMapSign mapMarkTxt = (VcMapSign) mapMarkTxtObj;
		if (b)
		{
			String text;
			// bShowComment selects whether the label text lives in the comment or in the name.
			if(mapMarkTxt.ei.bShowComment != 0)
				text = DataUtils.bytesToString(mapMarkTxt.pstrComment);
			else
				text = DataUtils.bytesToString(mapMarkTxt.strName);
			commentBytes = DataUtils.utf8Bytes(text);
			int fontSize = mapMarkTxt.ei.iFontSize;
			int fontBindLevel = mapMarkTxt.ei.nFontBindLevel;
			fontEffect = mapMarkTxt.ei.bFontEffect;
			String s = LangUtil.format("%d", (int)JNIODef.LL_ADJ_SRC_DST(fontSize, fontBindLevel,iBesUnitInx));
			UiHelper.setTextIfChanged(fontSizeInput, s);
			String rotationText = LangUtil.format("%.1f", mapMarkTxt.ei.fFontRotateAngle);
			UiHelper.setTextIfChanged(rotationAngleInput, rotationText);
			// The lock is released right after reading, before the color work that follows.
			JNIOMapSrv.UnLockObj(true);
			colorValue = mapMarkTxt.ei.dwFontClr;
			colorIndex = MapFunctions.colorToIndex(colorValue, false);
			updateColorPreview();
			// updateColorPreview stamps lastEditTime, so it is zeroed again to keep the loaded
			// values from being written back as an edit.
			lastEditTime = 0;
			UiHelper.setTextIfChanged(colorButton, colorNames[colorIndex]);

		}
		else
		{
			String text = UiHelper.getEditTextText(textInput);
			int fontSize = JNIOCommon.atoi(UiHelper.getEditTextText(fontSizeInput));
			// Inclusive range, so 500 is accepted and 501 rejected; the lock is released before
			// returning.
			if (fontSize < 0 || fontSize > 500)
			{
				oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("字体大小范围必须在(%1 - %2)之间"), 0, 500));
				JNIOMapSrv.UnLockObj(true);
				return false;
			}
			int color = DataUtils.withAlpha(colorValue, false);
			angle = JNIOCommon.atof(UiHelper.getEditTextText(rotationAngleInput));
			byte[] textBytes = DataUtils.utf8Bytes(text);
			// Multi-line or over-long text goes into the comment instead of the name
			if (mapMarkTxt.ei.bShowComment == 0 && (!text.contains("\n") &&textBytes.length < JNIODef.MAX_NAME_LEN())){
			  mapMarkTxt.strName = textBytes;
			}else{
			  mapMarkTxt.pstrComment = textBytes;
			  mapMarkTxt.ei.bShowComment = 1;
			}
			changeFlags |= 0x1;
			mapMarkTxt.ei.iFontSize = fontSize;
			mapMarkTxt.ei.nFontBindLevel = iBesUnitInx;
			mapMarkTxt.ei.dwFontClr = MapFunctions.composeColorValue(color, colorIndex , false);
			mapMarkTxt.ei.fFontRotateAngle = (float) angle;
			mapMarkTxt.bEditMode = 0;
			mapMarkTxt.ei.bFontEffect = fontEffect;
			// Unlocked before the show-area update, the write flag and the redraw calls that
			// follow.
			JNIOMapSrv.UnLockObj(true);
			JNIOMapSrv.UpdateMapObjShowArea(objId, mapMarkTxt, 7, -1, -1, true);
			JNIOMapSrv.SetObjItemWriteFlagInTree(objId, false, false);
			JNIOmClient.RedrawAllMap();
		}
		if(b)
			updateFolderState();

		return true;
	}

	void openGroupSelect()
	{
		boolean bGroupNoExist = MapFunctions.setObjItemNameToView(groupView, groupId);
		Bundle bundle = new Bundle();
		// A group that no longer exists is sent as 0, so the picker starts with nothing selected.
		bundle.putInt("idGroupSel", bGroupNoExist ? 0 : groupId);
		bundle.putInt("iCompFav", 2);
		UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroupSelect,
				bundle);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Any change in the text, size or rotation fields restarts the idle countdown.
		lastEditTime = System.currentTimeMillis();
	}

	// Applies pending edits once they have been idle for more than a second
	@Override
	public void onTick(Timer2 timer2)
	{
		if (timer2 == refreshTimer)
		{
			// The test is strict, e.g. an edit at 10000 ms is skipped by a tick at 10600 (600 ms)
			// and written by a tick at 11100 (1100 ms).
			if (lastEditTime != 0 && System.currentTimeMillis() - lastEditTime >1000)
			{
				syncSign(false, 0);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results taken by the shared handler, signalled by a value of 0 or more, are not
		// processed here.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		android.os.BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		if (bundle == null) return;
		if (requestCode == requestGroupSelect)
		{
			int idGroupSel = bundle.getInt("idGroupSel");
			if (idGroupSel != 0)
			{
				groupChanged = groupId != idGroupSel;
				if (groupChanged)
				{
					groupId = idGroupSel;
					// Reloads size, rotation and color from the object and refreshes the folder
					// row for the new group.
					syncSign(true, 0);
				}
			}
		}
		else if (requestCode == requestColorSelect)
		{
			int nSelect = bundle.getInt("nSelect", -1);
			if (nSelect != -1)
			{
				// Choosing the last entry opens the free color picker from the current value; any
				// other entry takes its preset value.
				int nCustomPos = colorNames.length - 1;
				colorIndex = nSelect;
				UiHelper.setTextIfChanged(colorButton, colorNames[nSelect]);
				if (nCustomPos == nSelect)
				{
					ObjectCallback fun = retObj ->
					{
						colorValue = (int) retObj;
						updateColorPreview();
					};
					
					oFun.showColorPicker(this, colorValue, fun);
				}
				else
				{
					colorValue = colorValues[nSelect];
					updateColorPreview();
				}
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		// Every click needs either the missing-group row to be shown or a valid group.
		if(UiHelper.isVisible(folderLayout) || checkGroupValid(false))
		{
			if (v == saveLabel || v == saveButton)
			{
				if (UiHelper.isVisible(folderLayout))
				{
					// With the group missing, the object is saved with no group.
					groupId = 0;
					savedGroupId = 0;
				}

				// The form is written to the object first, and a failed check stops the save.
				if (!syncSign(false, 0))
					return;
				JNIOMapSrv.BakMapSignTxt(objId, groupId);
				// bOrigInFav tests the target group and bInFav the starting group; e.g. a move
				// from a favorites group to a normal one sets changeFlags to 0x01.
				boolean bOrigInFav = (groupId != 0) ? JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true) : false;
				boolean bInFav = (savedGroupId != groupId) ?
						JNIOMapSrv.IsObjItemFromCompFavoriteTree(savedGroupId, true) : bOrigInFav;
				changeFlags = bOrigInFav == bInFav || objId == 211 ? 0 : 0x01;
				// Same non-zero group: only a favorites object is marked as changed.
				if(savedGroupId == groupId && groupId != 0)
				{
					if(bOrigInFav)
						JNICompFavo.SetObjChange(objId, true);
				}
				else{
					if(bOrigInFav)
					{
						// A nonzero return is an error code shown to the user; then, for a group
						// whose id is not temporary, the object is removed from the map tree and
						// the config saved.
						int iRet = JNICompFavo.SetObjMapSignInfo(objId, groupId, null, null);
						if(iRet != 0)
						{
							oFun.showErrorCode(this, iRet);
							return;
						}
						if(!JNIODef.IS_TMP_OBJID(groupId))
						{
							JNIOMapSrv.DelObjItemInTree(objId, 7);
							JNIOMapSrv.CkDirectSaveCfg(true);
						}
					}
					else
					{
						int idRet = 0;
						// A result of 0 from checkMoveObject cancels the save.
						if(oFun.checkMoveObject(this, objId, groupId) == 0)
							return;
						int idGroupRealSave = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objId, false);
						if(!oFun.checkSaveGroup(this, 0, idGroupRealSave, false, true, 0) ||
								!oFun.checkGroupAccess(this, idGroupRealSave))
							return;
						int[] idResl = new int[1];
						// Returns the object's id after the move, 0 on failure; a different id
						// replaces objId.
						idRet = JNIOMapSrv.SetObjMapSignInfo( objId, idGroupRealSave,
								null, null, true, false, idResl, true);
						if (idRet == 0)
						{
							oFun.showMessage(this, LangUtil.translate("未知错误"));
							return;
						}
						else{
							if(objId != idRet)
								objId = idRet;
						}

					}
				}
				JNIOmClient.RedrawAllMap();
				UiHelper.finishCancelled(this);
				oFun.notifyMapObjChanged();
			}
			else if (v == groupView)
			{
				openGroupSelect();
			}
			else if (v==colorPickButton ){
			
				 ObjectCallback fun = (colorRet)->{
					colorValue = (int) colorRet;
					updateColorPreview();
					colorIndex = colorNames.length - 1;
					UiHelper.setTextIfChanged(colorButton, colorNames[colorIndex]);
				 };
				 // The picker starts from the resolved color, and picking a color moves colorIndex
				 // to the custom slot.
				 oFun.showColorPicker(this, oFun.resolveColor(groupId, colorIndex, colorValue, false), fun);
				
			}
			else if (v == colorButton)
			{
				// The chosen index comes back through onActivityResult under requestColorSelect.
				SingleColorCheckActivity.launchColor(this, requestColorSelect,
						LangUtil.translate("字体颜色"), colorIndex, colorValue, groupId, false);
				
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private void updateColorPreview()
	{
		// resolveColor may replace the raw value for this group and index before the button
		// preview is colored.
		colorValue = oFun.resolveColor(groupId, colorIndex, colorValue, false);
		int rgb = DataUtils.withAlpha(colorValue, true);
		colorPickButton.setBackgroundColor(rgb);
		// A color change is applied by the idle timer just like typed edits.
		lastEditTime = System.currentTimeMillis();
	}
}
