/*
 * An Android screen for editing one map sign. It covers the sign's name, comment, folder group,
 * icon, name style, overlay level, display-level range, name position, click event and the
 * editable and continuous-draw flags. readIntent reads the launch extras, and when no tag is given
 * it puts a fresh sign into the static sharedSign; onCreate then fills every widget from that
 * sign. Icon, folder, font, template and web-comment screens are started with request codes, and
 * onActivityResult merges their results back, mostly straight into sharedSign. Style, overlay,
 * event and name-position picks stay in index fields until Save passes its checks and copies them
 * into the sign, which is then handed on and the activity finishes with an OK result.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * One onClick serves every button and picks its branch by comparing the clicked view against the
 * stored widget references, so a view wired to this listener but matching no branch does nothing.
 */
public class DesignMarkSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * Static hand-off slot for the sign being edited. When tagData is 0, readIntent replaces it
	 * with a fresh sign. For any other tagData the caller must set it before starting this
	 * activity, because onCreate reads its fields with no null check. On save, the same object is
	 * passed on through PointBatchEditActivity.quickImportSign or DesignToolbarActivity.sharedSign.
	 */
	static VcMapSign sharedSign;
	
	StatusBarToolbar toolbar;
	TextView titleText, nameLabel, commentLabel, folderLabel, iconLabel, styleLabel, overlayLabel, levelLabel, nameAlignLabel, formState;
	Button saveButton, styleButton, fontButton, overlayButton, levelButton, nameAlignButton, eventButton;
	EditText nameEdit, commentEdit;
	ImageView templateButton, commentHelpButton, clearButton;
	ImageButton iconButton;
	LinearLayout hiddenLayout, iconLayout, eventLayout;
	LinearLayout drawLayout;
	RelativeLayout levelLayout;
	TextView groupText;
	CheckBox editableCheck, continuousCheck;

	/**
	 * Request codes for the sub-screens; onActivityResult uses them to route each returned result.
	 */
	public final int REQ_PIC_SELECT = 100;
	public final int REQ_GROUP_SELECT = 101;
	public final int REQ_EXT_INFO = 102;
	public final int REQ_TEMPLATE = 104;
	public final int REQ_WEB = 105;

	/**
	 * Set once a font result has arrived; it stops a later font-button click from replacing
	 * extInfo with a new empty object when tagData is not 1.
	 */
	boolean extInfoSet = false;
	/**
	 * Passed both to getOverlayNames and to CK_GET_OVERLAY_VALUE so the name list and the decoded
	 * stored value agree.
	 */
	final int DEFAULT_OVERLAY = 7;
	boolean quickImport = false;
	/**
	 * Zero makes readIntent create a new sign; 1 makes the font button load the existing extended
	 * info; the value is returned unchanged on save.
	 */
	int tagData = 0;
	VcMapSignExtInfo extInfo = null;
	int groupId = 0;
	int hotKeyValue = 0;
	boolean conDraw = false;

	/**
	 * Indexed by sharedSign.iTxtType; index 3, the custom style, is the only one that shows the
	 * font button.
	 */
	final String styleNames[] = {LangUtil.translate("不显示名称"), LangUtil.translate("显示名称"), LangUtil.translate("显示带边框的名称"), LangUtil.translate("自定义名称显示风格")};
	int styleIdx = 0;
	/**
	 * Zero-based, while the value stored in sharedSign.iOverlayIdx is one-based.
	 */
	final String overlayNames[] = oFun.getOverlayNames(DEFAULT_OVERLAY);
	int overlayIdx = 0;
	/**
	 * Indexed by sharedSign.bClickEvent, so that field must stay within 0..3.
	 */
	String[] eventNames = new String[] { LangUtil.translate("默认"), LangUtil.translate("不响应事件"), LangUtil.translate("显示备注模板"), LangUtil.translate("显示附件") };
	int eventIdx = 0;
	/**
	 * Holds the name-position title, the choice list and the selected index, which is written to
	 * iTxtShowStaSet on save.
	 */
	TreeNode namePosItem = new TreeNode();

	/**
	 * Keys missing from the extras leave the field defaults (zero or false), and the method
	 * returns true on every path.
	 */
	boolean readIntent()
	{
		Bundle bd = this.getIntent().getExtras();
		if(bd != null)
		{
			hotKeyValue = bd.getInt("iHotKeyValue");
			conDraw = bd.getBoolean("bConDraw");
			groupId = bd.getInt("idGroup");
			tagData = bd.getInt("iTagData");
			quickImport = bd.getBoolean("bQuickImportPoint", false);
		}
		// This also covers launches with no extras, so a zero tag always starts from InitMapSign
		// and discards any previously shared sign.
		if(tagData==0)
		{
			sharedSign = JNIOmShare.InitMapSign();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!this.readIntent())
		{
			this.finish();
			return;
		}
		setContentView(R.layout.design_mark_set);
		toolbar = findViewById(R.id.toolbar_design_mark_set);
		titleText = findViewById(R.id.title_tv_design_mark_set);
		saveButton = findViewById(R.id.confirm_btn_design_mark_set);
		nameLabel = findViewById(R.id.propName_lb_design_mark_set);
		nameEdit = findViewById(R.id.name_et_design_mark_set);
		commentLabel = findViewById(R.id.propDesc_lb_design_mark_set);

		templateButton = findViewById(R.id.template_iv_design_mark_set);
		commentHelpButton = findViewById(R.id.help_iv_design_mark_set);
		commentEdit = findViewById(R.id.comment_edit_design_mark_set);
		hiddenLayout = findViewById(R.id.hidden_layout_design_mark_set);
		folderLabel = findViewById(R.id.folderName_lb_design_mark_set);
		groupText = findViewById(R.id.group_lb_design_mark_set);
		iconLabel = findViewById(R.id.iconName_lb_design_mark_set);
		iconLayout = findViewById(R.id.icon_layout_design_mark_set);
		iconButton = findViewById(R.id.icon_btn_design_mark_set);
		styleLabel = findViewById(R.id.styleName_lb_design_mark_set);
		styleButton = findViewById(R.id.style_btn_design_mark_set);
		fontButton = findViewById(R.id.font_btn_design_mark_set);
		overlayLabel = findViewById(R.id.overlayName_lb_design_mark_set);
		overlayButton = findViewById(R.id.overlay_btn_design_mark_set);
		levelLayout = findViewById(R.id.level_layout_design_mark_set);
		levelLabel = findViewById(R.id.levelName_lb_design_mark_set);
		levelButton = findViewById(R.id.level_btn_design_mark_set);
		eventLayout = findViewById(R.id.event_layout_design_mark_set);
		nameAlignLabel = findViewById(R.id.nameAlignName_lb_design_mark_set);
		nameAlignButton = findViewById(R.id.nameAlign_btn_design_mark_set);
		formState = findViewById(R.id.formState_tv_design_mark_set);
		eventButton = findViewById(R.id.event_btn_design_mark_set);
		drawLayout = findViewById(R.id.draw_layout_design_mark_set);
		editableCheck = findViewById(R.id.editable_cb_design_mark_set);
		continuousCheck = findViewById(R.id.continuous_cb_design_mark_set);
		clearButton = findViewById(R.id.clear_iv_design_mark_set);

		// Runs after readIntent because the title depends on quickImport.
		this.bindTexts();
		
		toolbar.setNavigationOnClickListener(v -> finish());

		saveButton.setOnClickListener(this);
		templateButton.setOnClickListener(this);
		commentHelpButton.setOnClickListener(this);
		groupText.setOnClickListener(this);
		fontButton.setOnClickListener(this);
		levelButton.setOnClickListener(this);
		nameAlignButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		eventButton.setOnClickListener(this);
		
		String strNameStr = DataUtils.bytesToString(sharedSign.strName);
		UiHelper.setTextIfChanged(nameEdit, strNameStr);
		String strCmmStr = DataUtils.bytesToString(sharedSign.pstrComment);
		UiHelper.setTextIfChanged(commentEdit, strCmmStr);
		oFun.initCommentEdit(commentEdit);
		commentEdit.setOnFocusChangeListener(this);
		MapFunctions.setObjItemNameToView(groupText, groupId);
		iconButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		styleButton.setOnClickListener(this);

		this.showIcon(sharedSign.pic.iSignPic);
		
		// iTxtType is used directly as an array index, so it must be 0..3 or the lookup throws.
		styleIdx = sharedSign.iTxtType;
		UiHelper.setTextIfChanged(styleButton, styleNames[sharedSign.iTxtType]);

		eventIdx = sharedSign.bClickEvent;
		UiHelper.setTextIfChanged(eventButton, eventNames[sharedSign.bClickEvent]);

		ArrayList<String> staNames = new ArrayList<String>();
		// The inclusive bound adds MAX_SIGN_TXT_SRAW_STA + 2 entries; for a constant of 5 that is
		// indices 0..6, seven names.
		for(int i = 0; i <= JNIODef.MAX_SIGN_TXT_SRAW_STA + 1; i++)
		{
			staNames.add(JNIOMultiLang.GetSignTxtStaTxt(i));
		}
		namePosItem.title = LangUtil.translate("名称位置");
		namePosItem.names = staNames;
		namePosItem.valueIndex = sharedSign.iTxtShowStaSet;

		UiHelper.setTextIfChanged(levelButton, JNIOCommon.GetMapObjShowLevelTxt(sharedSign.iShowLevel, sharedSign.iShowLevelMax));
		UiHelper.setTextOrEmpty(nameAlignButton, namePosItem.getCurrentName());

		// Converts the stored one-based overlay value to a list index; for example, a stored 3
		// becomes index 2. A result outside the list falls back to the first entry.
		overlayIdx = JNIODef.CK_GET_OVERLAY_VALUE(sharedSign.iOverlayIdx, DEFAULT_OVERLAY) - 1;
		if(overlayIdx >= overlayNames.length || overlayIdx < 0) overlayIdx = 0;
		UiHelper.setTextIfChanged(overlayButton, overlayNames[overlayIdx]);

		AppUtil.setupActivity(this);
		// Called after styleIdx is set, so the font button matches the loaded style.
		this.updateFontButton();

		boolean bEdit = sharedSign.bEditMode != 0;
		editableCheck.setChecked(bEdit);
		continuousCheck.setChecked(conDraw);

		// Quick import hides the draw options and the hidden section, so its checkboxes keep their
		// loaded values.
		drawLayout.setVisibility(quickImport ? View.GONE : View.VISIBLE);
		hiddenLayout.setVisibility(quickImport ? View.GONE : View.VISIBLE);
		MapFunctions.showImageView(commentHelpButton, commentEdit);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A shared handler gets the first chance at the result; a non-negative return means it
		// consumed it.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		// Handled before the common null-extras check so the icon is redrawn even when the picker
		// returns nothing. When bExtInfo is set, the whole pic object is replaced first and then
		// iSignPic is overwritten with iPicSel.
		if(requestCode == REQ_PIC_SELECT)
		{
			Bundle bd = UiHelper.getResultExtras(resultCode, data);
			if(bd != null)
			{
				int iSelIcon = bd.getInt("iPicSel");
				if(bd.getBoolean("bExtInfo"))
				{
					VcSignPic pic = DataUtils.castObject(bd.getSerializable("oPicInfo"), VcSignPic.class);
					if(pic != null)
						sharedSign.pic = pic;
				}
				sharedSign.pic.iSignPic = iSelIcon;
			}
			// When IS_DB_SIGN_IMG holds, DbLoadMapSignImg runs before showIcon fetches the bitmap.
			if(JNIODef.IS_DB_SIGN_IMG(sharedSign.pic.iSignPic))
				JNIOMapSrv.DbLoadMapSignImg(sharedSign.pic.iSignPic, true);
			this.showIcon(sharedSign.pic.iSignPic);
			return;
		}
		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		if(bd == null) return;

		if(requestCode == REQ_GROUP_SELECT)
		{
			int idGroupSel = bd.getInt("idGroupSel");
			// A zero group id is ignored, so the previous folder stays selected.
			if(idGroupSel != 0)
			{
				groupId = idGroupSel;
				MapFunctions.setObjItemNameToView(groupText, groupId);
			}
		}
		else if(requestCode == REQ_EXT_INFO)
		{
			// The returned info is stored in both the field and sharedSign.ei; extInfoSet marks it
			// so the next font click reuses it instead of starting empty.
			VcMapSignExtInfo extInfo = DataUtils.castObject(bd.getSerializable("oMapSignExtInfo"), VcMapSignExtInfo.class);
			if(extInfo == null)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			this.extInfo = extInfo;
			sharedSign.ei = extInfo;
			extInfoSet = true;
		}
		else if(requestCode == REQ_TEMPLATE)
		{
			// The chosen template name is merged into the current comment text, and the result is
			// opened in WebActivity, whose REQ_WEB result writes back into the comment box.
			String strTempName = bd.getString("sTempName");
			if(strTempName != null)
			{
				String strNew = UiHelper.getEditTextText(commentEdit);
				String strComment = JNIOMapSrvFunc.ChangeCommentTemplateName(strNew, strTempName);
				this.openWebPage(strComment);
			}
		}
		else if(requestCode == REQ_WEB)
		{
			String sWeb = bd.getString(WebActivity.KEY_TEXT);
			if(sWeb != null)
				UiHelper.setTextIfChanged(commentEdit, sWeb);

			// Recomputed after the comment may have changed, like the focus-loss handler does.
			MapFunctions.showImageView(commentHelpButton, commentEdit);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every button is blocked while sharedSign.mp is null; only the toolbar back action
		// bypasses this listener.
		if(sharedSign.mp == null)
		{
			oFun.showMessage(this, LangUtil.translate("未知错误"));
			return;
		}
		if(v == saveButton)
		{
			// VIP-only icons are rejected for non-VIP users before any field is validated.
			if(!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(sharedSign.pic.iSignPic))
			{
				oFun.showAlert(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
				return;
			}

			String sName = UiHelper.getEditTextText(nameEdit);
			String sComment = UiHelper.getEditTextText(commentEdit);
			byte[] byName = DataUtils.utf8Bytes(sName);
			byte[] byComment = DataUtils.utf8Bytes(sComment);
			if(byName == null || byComment == null)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			// Limits are checked in UTF-8 bytes, not characters, and the length must be strictly
			// below the limit. With a limit of 64, at most 63 bytes fit, for example 21 three-byte
			// CJK characters.
			if(byName.length >= JNIODef.MAX_NAME_LEN())
			{
				MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"), JNIODef.MAX_NAME_LEN(), byName.length);
				return;
			}

			if(byComment.length >= JNIODef.MAX_COMMENT_LEN())
			{
				MapFunctions.showCharLimitToast(this, LangUtil.translate("备注"), JNIODef.MAX_COMMENT_LEN(), byComment.length);
				return;
			}

			if(!JNIOMapSrvFunc.CheckObjShowLevel(sharedSign.iShowLevel, sharedSign.iShowLevelMax))
			{
				oFun.showAlert(this, null, LangUtil.translate("最大显示级别不能小于最小显示级别"));
				return;
			}

			// After onCreate, overlayButton is set, so the saved value is overlayIdx + 1,
			// converting the list index back to the one-based stored form.
			int iOverlayValue = JNIODef.DRAW_OVERLAY_KEEP();
			if(overlayButton != null) iOverlayValue = overlayIdx + 1;

			// Written only after every check passes. A rejected save still keeps icon, level and
			// extended-info changes, which were applied to sharedSign earlier.
			sharedSign.strName = byName;
			sharedSign.pstrComment = byComment;
			sharedSign.bEditMode = editableCheck.isChecked() ? 1 : 0;
			sharedSign.iOverlayIdx = iOverlayValue;
			sharedSign.iTxtShowStaSet = namePosItem.valueIndex;
			sharedSign.iTxtType = styleIdx;
			sharedSign.bClickEvent = eventIdx;
			
			Bundle bd = new Bundle();
			// Quick import returns an empty bundle and passes the sign through the static field.
			// Otherwise the launch values are echoed back with conDraw taken from its checkbox.
			if(quickImport)
			{
				PointBatchEditActivity.quickImportSign = sharedSign;
			}
			else
			{
				conDraw = continuousCheck.isChecked();
				DesignToolbarActivity.sharedSign = sharedSign;
				bd.putInt("iHotKeyValue", hotKeyValue);
				bd.putBoolean("bConDraw", conDraw);
				bd.putInt("idGroup", groupId);
				bd.putInt("iTagData", tagData);
			}
			UiHelper.finishOkWithExtras(this, bd);
			return;
		}
		else if(v == templateButton)
		{
			Bundle bd = new Bundle();
			bd.putInt("iSelectTemp", 1);
			UiHelper.startActivityForResultWithExtras(this, CommentTempMgrActivity.class, REQ_TEMPLATE, bd);
			return;
		}
		else if(v == commentHelpButton)
		{
			this.openWebPage(UiHelper.getEditTextText(commentEdit));
			return;
		}
		else if(v == iconButton || v == iconLayout)
		{
			Bundle bd = new Bundle();
			bd.putInt("iPicSel", sharedSign.pic.iSignPic);
			bd.putBoolean("bExtInfo", true);
			bd.putSerializable("oPicInfo", sharedSign.pic);
			UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, REQ_PIC_SELECT, bd);
			return;
		}
		else if(v == fontButton)
		{
			// Where extInfo comes from depends on the mode. With tagData 1, quick import reuses
			// sharedSign.ei and normal editing reads the native buffer via lpThis; any other tag
			// starts a new object unless a font result was already received. A loaded value is
			// kept, so repeated clicks reuse it.
			if(tagData==1)
			{
				if(quickImport)
				{
					if(extInfo==null)
					{
						extInfo = sharedSign.ei;
					}
				}
				else
				{
					if(extInfo==null)
						extInfo = JNIOMapSrv.GetObjMapSignBufExtInfo(sharedSign.lpThis);
				}
			}
			else
			{
				if(!extInfoSet) extInfo = new VcMapSignExtInfo();
			}
			if(extInfo == null)
			{
				AppLog.logDetail(this, "GetMapSignExtInfo return null");
				return;
			}
			// For the non-custom styles 0..2, a zero font colour is replaced with white before the
			// font screen opens.
			if(sharedSign.iTxtType <= 2)	//用默认
			{
				if(extInfo.dwFontClr == 0)
					extInfo.dwFontClr = Color.rgb(255, 255, 255);
			}

			Bundle bd = new Bundle();
			bd.putInt("idGroup", groupId);
			bd.putSerializable("oMapSignExtInfo", extInfo);
			UiHelper.startActivityForResultWithExtras(this, SignFontSetActivity.class, REQ_EXT_INFO, bd);
			return;
		}
		else if(v == groupText)
		{
			Bundle bd = new Bundle();
			bd.putInt("idGroupSel", groupId);
			bd.putInt("iCompFav", 2);
			UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, REQ_GROUP_SELECT, bd);
			return;
		}
		else if(v == levelButton)
		{
			// The dialog writes straight into sharedSign; the minimum goes through
			// OBJ_MAP_LEVEL_IDX_TO_LV while the maximum is stored as given, and the pair is
			// validated only on save.
			oFun.showShowLevelDialog(this, (idx, max) -> {
				sharedSign.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(idx);
				sharedSign.iShowLevelMax = max;
				UiHelper.setTextIfChanged(levelButton, JNIOCommon.GetMapObjShowLevelTxt(sharedSign.iShowLevel, sharedSign.iShowLevelMax));
			}, sharedSign.iShowLevel, sharedSign.iShowLevelMax);
			return;
		}
		else if(v == nameAlignButton)
		{
			// Snapshot of the position names used both as the dialog choices and to label the
			// button after a pick.
			final String[] staNames = (String[]) namePosItem.names.toArray(new String[0]);
			DialogInterface.OnClickListener lstClick = (dialog, idx) ->
			{
				namePosItem.valueIndex = idx;
				UiHelper.setTextIfChanged(nameAlignButton, namePosItem.getCurrentName());
				UiHelper.setTextIfChanged(nameAlignButton, staNames[namePosItem.valueIndex]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, staNames, namePosItem.title, namePosItem.valueIndex, lstClick);
			return;
		}
		else if(v == styleButton)
		{
			// Picking index 3 (custom) opens the font screen at once through onClick(fontButton),
			// before the style label and font-button visibility are refreshed.
			DialogInterface.OnClickListener clearClick = (dialog, idx) ->
			{
				styleIdx = idx;
				UiHelper.setTextIfChanged(nameAlignButton, namePosItem.getCurrentName());
				if(styleIdx == 3)	// 自定义
				{
					onClick(fontButton);
				}
				UiHelper.setTextIfChanged(styleButton, styleNames[styleIdx]);
				updateFontButton();
				dialog.dismiss();
			};
			oFun.showGravityChoiceDialog(this, styleNames, LangUtil.translate("风格"), Gravity.CENTER, styleIdx, clearClick, null);
			return;
		}
		else if(v == overlayButton)
		{
			// Stores the zero-based index; Save converts it to the one-based value.
			DialogInterface.OnClickListener clearClick = (dialog, idx) ->
			{
				overlayIdx = idx;
				UiHelper.setTextIfChanged(overlayButton, overlayNames[idx]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, overlayNames, LangUtil.translate("叠放层次"), overlayIdx, clearClick);
			return;
		}
		else if(v == clearButton)
		{
			oFun.clearEditText(this, nameEdit);
		}
		else if(v == eventButton)
		{
			// The chosen index is written to bClickEvent on save, indexing eventNames.
			DialogInterface.OnClickListener clearClick = (dialog, idx) ->
			{
				eventIdx = idx;
				UiHelper.setTextIfChanged(eventButton, eventNames[idx]);
				dialog.dismiss();
			};
			oFun.showGravityChoiceDialog(this, eventNames, LangUtil.translate("点击事件"),
					Gravity.CENTER, eventIdx, clearClick, null);
		}
	}

	/**
	 * Fills static labels and hints; the title differs for quick import, so quickImport must
	 * already be read.
	 */
	void bindTexts()
	{
		UiHelper.setTextIfChanged(titleText, LangUtil.translate(quickImport ? "标签属性" : "设计标签"));
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(commentLabel, LangUtil.translate("备注"));
		UiHelper.setTextIfChanged(folderLabel, LangUtil.translateJoin("奥维对象", "文件夹"));
		UiHelper.setTextIfChanged(iconLabel, LangUtil.translate("图标"));
		UiHelper.setTextIfChanged(styleLabel, LangUtil.translate("风格"));
		UiHelper.setTextIfChanged(overlayLabel, LangUtil.translate("叠放层次"));
		UiHelper.setTextIfChanged(levelLabel, LangUtil.translate("显示级别"));
		UiHelper.setTextIfChanged(nameAlignLabel, LangUtil.translate("名称位置"));
		UiHelper.setTextIfChanged(editableCheck, LangUtil.translate("可编辑状态"));
		UiHelper.setTextIfChanged(continuousCheck, LangUtil.translate("连续绘制"));
		UiHelper.setHintIfChanged(nameEdit, LangUtil.translate("请输入"));
		UiHelper.setHintIfChanged(commentEdit, LangUtil.translate("请输入"));
		UiHelper.setTextIfChanged(formState, LangUtil.translate("点击事件"));
	}
	void updateFontButton()
	{
		// The font button is shown only for the custom style, index 3.
		int iV = styleIdx == 3 ? View.VISIBLE : View.GONE;	// 自定义
		UiHelper.setVisibilityIfChanged(fontButton, iV);
	}

	/**
	 * Redraws the icon bitmap and labels it with the numeric id, such as the translated "Icon"
	 * followed by "(ID: 12)" for picture 12.
	 */
	public void showIcon(int iPic)
	{
		Bitmap bmpImg = oFun.getSignPicBitmap(iPic);
		iconButton.setImageBitmap(bmpImg);

		String sName = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), iPic);
		UiHelper.setTextIfChanged(iconLabel, sName);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Acts only when the comment box loses focus, refreshing the help icon's state for the
		// edited text.
		if(v == commentEdit && !hasFocus)
		{
			MapFunctions.showImageView(commentHelpButton, commentEdit);
		}
	}
	
	/**
	 * Passes text, which here is the comment rather than necessarily an address, to WebActivity;
	 * its edited result comes back under REQ_WEB.
	 */
	void openWebPage(String sUrl)
	{
		Bundle bd = new Bundle();
		bd.putString(WebActivity.KEY_TEXT, sUrl);		
		UiHelper.startActivityForResultWithExtras(this, WebActivity.class, REQ_WEB, bd);
	}
}
