/*
 * Edits the quick-favorite settings record that JNIOMapSrv keeps, then writes it back. onCreate
 * loads the record, falling back to the default record, and shows its fields. onClick then opens
 * choice dialogs or launches picker activities, each with a REQ_ code. onActivityResult matches
 * that code and folds the result into the shared attr, signPic and nameRule fields. The index
 * fields hold dialog choices until the confirm button copies them into attr, saves it and the name
 * rule, and sets the AppSettings numbering flags.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;

import java.util.ArrayList;

/**
 * One onClick serves every clickable view and tells them apart by comparing the view reference
 * with the fields below, so a new control must be both registered in onCreate and given a branch
 * there.
 */
public class SetQuickFavActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	StatusBarToolbar toolbar;
	TextView titleView, confirmView, folderView, groupView;
	RelativeLayout groupLayout;
	TextView folderErrorView, iconLabel;
	ImageButton iconButton;
	LinearLayout iconLayout;
	TextView styleLabel;
	Button styleButton;
	TextView nameTypeLabel;
	Button nameTypeButton, nameRuleButton;
	TextView levelLabel;
	Button levelButton;
	TextView overlayLabel, commentLabel;
	Button overlayButton, restoreDefaultButton;
	ImageView templateButton, editorButton, telListButton;
	EditText commentEdit;
	CheckBox autoPopupCheck;
	/**
	 * Working copy of the settings record; pickers and dialogs edit it in place, and it is written
	 * back on confirm or when onCreate resets a non-VIP custom name type.
	 */
	VcQuickFavAttr attr;
	/**
	 * Starts as the very object held in attr.pic; a picture result may replace both with one new
	 * object, keeping them the same instance.
	 */
	VcSignPic signPic;

	/**
	 * Request codes passed to startActivityForResultWithExtras and matched again in
	 * onActivityResult.
	 */
	public final int REQ_PIC = 100;
	public final int REQ_GROUP = 101;
	public final int REQ_COMMENT_TEMPLATE = 102;
	public final int REQ_WEB_EDIT = 103;

	final int REQ_NAME_RULE = 10001;
	/**
	 * Stays null until the rule editor is opened or returns a rule; when it is null on confirm,
	 * the stored rule from GetQuickFavSignNrm decides numbering instead.
	 */
	VcNameRuleModifty nameRule = null;

	/**
	 * Position in this array is the stored iTxtType (0 to 2); onCreate resets values above 2 to 0
	 * so the lookup stays in range.
	 */
	final String[] styleNames = new String[] { LangUtil.translate("不显示名称"), LangUtil.translate("显示名称"), LangUtil.translate("显示带边框的名称"), };
	int styleIndex = 0;
	/**
	 * Position is the stored iEmptyName; entry 2, the custom name rule, needs VIP and is the only
	 * one that shows nameRuleButton.
	 */
	final String[] nameTypeNames = new String[] { LangUtil.translate("生成时间名称"),
			LangUtil.translate("无名称"), LangUtil.translate("自定义名称规则") };
	int nameTypeIndex = 0;
	/**
	 * onCreate replaces this with MAX_LEVEL + 1 labels: one for all levels, MAX_LEVEL - 1 of the
	 * form greater than level i, and one for all hidden; with MAX_LEVEL 4 that gives 5 entries.
	 */
	String[] levelNames = new String[JNIODef.MAX_LEVEL + 1];
	int levelIndex = 0;
	/**
	 * overlayIndex is zero-based into these names, while the stored overlay value is one-based, so
	 * index 0 is saved as 1.
	 */
	final String[] overlayNames = oFun.getOverlayNames(7);
	int overlayIndex = 0;
	/**
	 * Phone numbers found in the comment text; null or empty makes the phone-list button do
	 * nothing.
	 */
	String[] telNumbers = null;

	@Override
	public void onClick(View v) {
		if (v == confirmView) {
			// A VIP icon chosen by a non-VIP user blocks the whole save, and nothing in attr has
			// been changed yet at this point.
			if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(signPic.iSignPic)) {
				oFun.showMessageDialog(this, null,
						LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
				return;
			}
			// Dialog choices live only in the index fields until here, so closing without confirm
			// discards them.
			attr.pic = signPic;
			attr.iTxtType = styleIndex;
			attr.iShowLevel = levelIndex;
			attr.iQuickEdit = autoPopupCheck.isChecked() ? 1 : 0;
			attr.strComment = DataUtils.utf8Bytes(UiHelper.getEditTextText(commentEdit));

			{
				// When the overlay button is absent the KEEP value is stored; otherwise the
				// zero-based choice becomes one-based.
				int iTmpOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
				if (overlayButton != null)
					iTmpOverlayIdx = 1 + overlayIndex;

				attr.iOverlayIdx = iTmpOverlayIdx;
			}

			// The record is saved before the name rule so that both are stored even when a branch
			// below returns early.
			JNIOMapSrv.DbCfgSetQuickFavAttr(attr);
			// A rule edited in this session is saved, and its bNumEnable decides; with numbering
			// off, the numbering flag is cleared whatever name type is chosen.
			if (nameRule != null) {
				JNIOMapSrv.SetQuickFavSignNrm(nameRule);
				if (0 == nameRule.bNumEnable) {
					AppSettings.quickFavNumEnabled = false;
					AppSettings.quickFavNumIndex = 0;
					UiHelper.finishCancelled(this);
					return;
				}
			} else {
				if (0 == JNIOMapSrv.GetQuickFavSignNrm().bNumEnable) {
					AppSettings.quickFavNumEnabled = false;
					AppSettings.quickFavNumIndex = 0;
					UiHelper.finishCancelled(this);
					return;
				}
			}
			// Numbering is on only for the custom name type: iEmptyName 2 gives true, and 0 or 1
			// give false; the counter restarts at 0 in every path.
			AppSettings.quickFavNumEnabled = attr.iEmptyName == 2;
			AppSettings.quickFavNumIndex = 0;
			UiHelper.finishCancelled(this);
		} else if (v == restoreDefaultButton) {
			// On confirmation null is passed as the record, and the screen closes at once without
			// reloading its fields.
			oFun.showConfirmDialog(this, null, LangUtil.translate("您确定要恢复默认配置吗？"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JNIOMapSrv.DbCfgSetQuickFavAttr(null);
					UiHelper.finishCancelled(SetQuickFavActivity.this);
				}
			});
		} else if (v == iconButton || v == iconLayout) {
			// The picker gets the current picture object and index, and its answer comes back
			// under REQ_PIC.
			Bundle bundle = new Bundle();
			bundle.putBoolean("bExtInfo", true);
			bundle.putSerializable("oPicInfo", signPic);
			bundle.putInt("iPicSel", attr.pic.iSignPic);
			UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, REQ_PIC, bundle);
		} else if (v == groupView) {
			// The group label is refreshed first; when the name lookup fails the picker is given
			// 0, so no group is preselected, except that id 14 is still labelled as the default.
			boolean failed = MapFunctions.setObjItemNameToView(groupView, attr.idGroup);
			if (failed && attr.idGroup == 14)
				UiHelper.setTextIfChanged(groupView, LangUtil.translate("默认"));
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", failed ? 0 : attr.idGroup);
			bundle.putInt("iCompFav", 2);
			UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, REQ_GROUP, bundle);
		} else if (v == levelButton) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog position is used as the index into levelNames; attr.iShowLevel
					// only changes on confirm.
					levelIndex = which;
					UiHelper.setTextIfChanged(levelButton, levelNames[which]);
					dialog.dismiss();
				}
			};
			oFun.showSingleChoiceDialog(this, levelNames, LangUtil.translate("地图级别"), levelIndex, listener);
		} else if (v == overlayButton) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					overlayIndex = which;
					UiHelper.setTextIfChanged(overlayButton, overlayNames[which]);
					dialog.dismiss();
				}
			};
			oFun.showSingleChoiceDialog(this, overlayNames, LangUtil.translate("叠放层次"), overlayIndex, listener);
		} else if (v == styleButton) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					styleIndex = which;
					UiHelper.setTextIfChanged(styleButton, styleNames[which]);
					dialog.dismiss();
				}
			};
			oFun.showSingleChoiceDialogGravity(this, styleNames, LangUtil.translate("风格"),
					Gravity.CENTER, styleIndex, listener, null);
		} else if (v == nameTypeButton) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// custom name rules are VIP only; the dialog stays open when refused
					if (which == 2 && !oFun.checkVipFeature(SetQuickFavActivity.this,
							LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), LangUtil.translate("自定义名称规则")))) {
						// Refusing VIP access also drops any rule edited earlier in this session,
						// so confirm will fall back to the stored rule.
						nameRule = null;
						return;
					}

					nameTypeIndex = which;
					if (which == 2) {
						// Unlike the other dialogs, this writes attr at once, because confirm
						// reads iEmptyName to set the numbering flag.
						attr.iEmptyName = which;
						nameRuleButton.setVisibility(View.VISIBLE);
					} else {
						attr.iEmptyName = which;
						nameRuleButton.setVisibility(View.GONE);
					}
					UiHelper.setTextIfChanged(nameTypeButton, nameTypeNames[nameTypeIndex]);
					dialog.dismiss();
				}
			};
			oFun.showSingleChoiceDialogGravity(this, nameTypeNames, LangUtil.translate("名称类型"),
					Gravity.CENTER, nameTypeIndex, listener, null);
		} else if (v == nameRuleButton) {
			Bundle bundle = new Bundle();
			// Loaded lazily so the editor starts from the stored rule; the copy kept here is what
			// confirm saves.
			if (nameRule == null)
				nameRule = JNIOMapSrv.GetQuickFavSignNrm();
			bundle.putSerializable("oNameRuleModifty", nameRule);
			UiHelper.startActivityForResultWithExtras(this, CusNameRuleActivity.class, REQ_NAME_RULE, bundle);
		} else if (v == templateButton) {
			Bundle data = new Bundle();
			// The chosen template name comes back under REQ_COMMENT_TEMPLATE and is then opened in
			// the web editor.
			data.putInt("iSelectTemp", 1);
			UiHelper.startActivityForResultWithExtras(this, CommentTempMgrActivity.class, REQ_COMMENT_TEMPLATE, data);
		} else if (v == editorButton) {
			openWebEditor(UiHelper.getEditTextText(commentEdit));
		} else if (v == telListButton) {
			// TelListActivity is launched only when the comment text contains at least one number.
			if (telNumbers != null && 0 != telNumbers.length)
				TelListActivity.launch(this, telNumbers);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The shared helper gets the first chance; a non-negative return means it handled the
		// result and the local codes are skipped.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		} else if (requestCode == REQ_PIC) {
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (null == bundle) {
				return;
			}
			int picSel = bundle.getInt("iPicSel");
			// Checked again here because the picker may return a VIP icon, which would be rejected
			// on confirm anyway.
			if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(picSel)) {
				oFun.showMessageDialog(this, null,
						LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
				return;
			}
			// With bExtInfo set, the returned picture object replaces both references together, so
			// signPic and attr.pic stay the same object.
			if (bundle.getBoolean("bExtInfo")) {
				VcSignPic pic = DataUtils.castObject(
						bundle.getSerializable("oPicInfo"),
						VcSignPic.class);
				if (null != pic)
					signPic = attr.pic = pic;
			}
			signPic.iSignPic = picSel;
			// Database images are loaded first so that showSignPic can build the bitmap for them.
			if (JNIODef.IS_DB_SIGN_IMG(signPic.iSignPic))
				JNIOMapSrv.DbLoadMapSignImg(signPic.iSignPic, true);
			showSignPic(signPic.iSignPic);
			attr.pic.iSignPic = signPic.iSignPic;
		} else if (requestCode == REQ_GROUP) {
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (null == bundle) {
				return;
			}
			int idGroupSel = bundle.getInt("idGroupSel");
			// An id of 0 means nothing was picked, and the current group is kept.
			if (idGroupSel != 0) {
				attr.idGroup = idGroupSel;
				refreshGroupVisibility();
			}
		} else if (requestCode == REQ_NAME_RULE) {
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (null == bundle) {
				return;
			}
			VcNameRuleModifty modifty = DataUtils.castObject(
					bundle.getSerializable("oNameRuleModifty"),
					VcNameRuleModifty.class);
			if (modifty != null) {
				nameRule = modifty;
				// Receiving a rule marks the name type as custom (2) in attr, which turns
				// numbering on at confirm if the rule allows it.
				attr.iEmptyName = 2;
			}
		} else if (requestCode == REQ_COMMENT_TEMPLATE) {
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (null == bundle) {
				return;
			}
			String tempName = bundle.getString("sTempName");
			if (tempName == null)
				return;
			String oldComment = UiHelper.getEditTextText(commentEdit);
			// The native call merges the template into the current comment; the result is then
			// edited in the web editor rather than set directly.
			String newComment = JNIOMapSrvFunc.ChangeCommentTemplateName(oldComment, tempName);
			openWebEditor(newComment);
		} else if (requestCode == REQ_WEB_EDIT) {
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (null == bundle)
				return;
			// A missing content string leaves the text as it was, but the editor and phone icons
			// are refreshed from the current text either way.
			String sComment = bundle.getString(WebActivity.KEY_CONTENT);
			if (sComment != null)
				UiHelper.setTextIfChanged(commentEdit, sComment);
			MapFunctions.showImageView(editorButton, commentEdit);
			telNumbers = MapFunctions.updateTelIconVisibility(telListButton, commentEdit);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isDefAttr = false;
		// The non-default record is tried first; only when it is null is the default record asked
		// for, and if that is also null the screen closes.
		VcQuickFavAttr attr = JNIOMapSrv.DbCfgGetQuickFavAttr(isDefAttr);
		if (attr == null) {
			isDefAttr = true;
			attr = JNIOMapSrv.DbCfgGetQuickFavAttr(isDefAttr);
		}
		if (attr == null) {
			DebugLog.log(this, "QuickFavAttr return == null");
			finish();
			return;
		}
		this.attr = attr;
		if (this.attr.iTxtType > 2)
			this.attr.iTxtType = 0;
		signPic = this.attr.pic;

		setContentView(LayoutIds.set_quick_fav);
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		titleView = (TextView) findViewById(ViewIds.tvTitle);
		confirmView = (TextView) findViewById(ViewIds.tvConfirm);
		folderView = (TextView) findViewById(ViewIds.tvFolder);
		groupView = (TextView) findViewById(ViewIds.tvGroup);
		groupLayout = (RelativeLayout) findViewById(ViewIds.layoutGroup);
		folderErrorView = (TextView) findViewById(ViewIds.tvFolderError);
		iconLabel = (TextView) findViewById(ViewIds.tvIcon);
		iconButton = (ImageButton) findViewById(ViewIds.btnIcon);
		iconLayout = (LinearLayout) findViewById(ViewIds.layoutIcon);
		styleLabel = (TextView) findViewById(ViewIds.tvStyle);
		styleButton = (Button) findViewById(ViewIds.btnStyle);
		nameTypeLabel = (TextView) findViewById(ViewIds.tvNameType);
		nameTypeButton = (Button) findViewById(ViewIds.btnNameType);
		nameRuleButton = (Button) findViewById(ViewIds.btnNameRule);
		levelLabel = (TextView) findViewById(ViewIds.tvLevel);
		levelButton = (Button) findViewById(ViewIds.btnLevel);
		overlayLabel = (TextView) findViewById(ViewIds.tvOverlay);
		overlayButton = (Button) findViewById(ViewIds.btnOverlay);
		commentLabel = (TextView) findViewById(ViewIds.tvComment);
		templateButton = (ImageView) findViewById(ViewIds.imgTemplate);
		editorButton = (ImageView) findViewById(ViewIds.imgEditor);
		telListButton = (ImageView) findViewById(ViewIds.imgTelList);
		commentEdit = (EditText) findViewById(ViewIds.editComment);
		autoPopupCheck = (CheckBox) findViewById(ViewIds.checkAutoPopup);
		restoreDefaultButton = (Button) findViewById(ViewIds.btnRestoreDefault);

		initTexts();

		UiHelper.setTextIfChanged(styleButton, styleNames[this.attr.iTxtType]);
		// A non-VIP user cannot keep the custom name type, so it is reset to 0 and saved at once,
		// before any confirm.
		if (!JNIOMapSrv.IsVip() && this.attr.iEmptyName == 2) {
			this.attr.iEmptyName = 0;
			JNIOMapSrv.DbCfgSetQuickFavAttr(this.attr);
		}
		UiHelper.setTextIfChanged(nameTypeButton, nameTypeNames[this.attr.iEmptyName]);
		if (this.attr.iEmptyName != 2)
			nameRuleButton.setVisibility(View.GONE);
		else
			nameRuleButton.setVisibility(View.VISIBLE);
		String comment = DataUtils.bytesToString(this.attr.strComment);
		UiHelper.setTextIfChanged(commentEdit, comment);
		oFun.setupEditText(commentEdit);
		commentEdit.setOnFocusChangeListener(this);
		MapFunctions.showImageView(editorButton, commentEdit);
		telNumbers = MapFunctions.updateTelIconVisibility(telListButton, commentEdit);

		// Back navigation finishes without saving anything.
		toolbar.setNavigationOnClickListener(view -> finish());
		groupView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		levelButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		styleButton.setOnClickListener(this);
		nameTypeButton.setOnClickListener(this);
		nameRuleButton.setOnClickListener(this);
		templateButton.setOnClickListener(this);
		editorButton.setOnClickListener(this);
		telListButton.setOnClickListener(this);
		restoreDefaultButton.setOnClickListener(this);

		// Run after the listeners are set and attr is loaded, because it reads attr.idGroup.
		refreshGroupVisibility();

		iconButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);

		showSignPic(this.attr.pic.iSignPic);

		styleIndex = this.attr.iTxtType;
		nameTypeIndex = this.attr.iEmptyName;
		{
			ArrayList<String> TmpList = new ArrayList<String>();
			TmpList.add(LangUtil.translate("所有级别都显示"));
			// i runs from 1 to MAX_LEVEL - 1, so the labels for all shown and all hidden take the
			// first and last positions.
			for (int i = 1; i < JNIODef.MAX_LEVEL; i++)
				TmpList.add(LangUtil.fillPlaceholders(LangUtil.translate("大于%1级时显示"), i));
			TmpList.add(LangUtil.translate("所有级别都隐藏"));

			levelNames = TmpList.toArray(new String[0]);
		}
		levelIndex = this.attr.iShowLevel;
		{
			// The value stored for 7 overlay choices is one-based, so 1 is subtracted; anything
			// outside the name list falls back to index 0.
			int iId1 = JNIODef.CK_GET_OVERLAY_VALUE(this.attr.iOverlayIdx, 7) - 1;
			overlayIndex = iId1;
			if (overlayIndex >= overlayNames.length || overlayIndex < 0)
				overlayIndex = 0;
		}
		UiHelper.setTextIfChanged(levelButton, levelNames[this.attr.iShowLevel]);
		UiHelper.setTextIfChanged(overlayButton, overlayNames[overlayIndex]);
		autoPopupCheck.setChecked(0 != this.attr.iQuickEdit);
		switch (this.attr.iEmptyName) {
			default:
				break;
			case 0:
				UiHelper.setTextIfChanged(nameTypeButton, LangUtil.translate("生成时间名称"));
				break;
			case 1:
				UiHelper.setTextIfChanged(nameTypeButton, LangUtil.translate("无名称"));
				break;
			case 2:
				UiHelper.setTextIfChanged(nameTypeButton, LangUtil.translate("自定义名称规则"));
				break;
		}
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the comment field refreshes the editor and phone icons, as a web-editor result
		// does, so typed numbers are picked up.
		if (v == commentEdit && !hasFocus) {
			MapFunctions.showImageView(editorButton, commentEdit);
			telNumbers = MapFunctions.updateTelIconVisibility(telListButton, commentEdit);

			return;
		}
	}

	/**
	 * Runs once from onCreate after the views are found; showSignPic later replaces the icon label
	 * set here with one that includes the id.
	 */
	void initTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("快速收藏当前位置设置"));
		UiHelper.setTextIfChanged(confirmView, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(folderView, LangUtil.translate("文件夹"));
		UiHelper.setTextIfChanged(iconLabel, LangUtil.translate("图标"));
		UiHelper.setTextIfChanged(styleLabel, LangUtil.translate("风格"));
		UiHelper.setTextIfChanged(nameTypeLabel, LangUtil.translate("名称类型"));
		UiHelper.setTextIfChanged(folderErrorView, LangUtil.fillPlaceholders(LangUtil.translate("获取[%1]失败"), LangUtil.translate("文件夹")));
		UiHelper.setTextIfChanged(levelLabel, LangUtil.translate("地图级别"));
		UiHelper.setTextIfChanged(overlayLabel, LangUtil.translate("叠放层次"));
		UiHelper.setTextIfChanged(autoPopupCheck, LangUtil.translate("自动弹出编辑窗口"));
		UiHelper.setTextIfChanged(commentLabel, LangUtil.translate("备注"));
		UiHelper.setTextIfChanged(restoreDefaultButton, LangUtil.translate("恢复默认配置"));
		UiHelper.setHintIfChanged(commentEdit, LangUtil.translate("请输入"));
	}

	/**
	 * For idx 5 the label becomes the translated word for icon followed by (ID: 5), and the button
	 * shows the bitmap oFun returns for that index.
	 */
	public void showSignPic(int idx) {
		Bitmap bitmap = oFun.getSignPicBitmap(idx);
		iconButton.setImageBitmap(bitmap);
		String sIconName = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), idx);
		UiHelper.setTextIfChanged(iconLabel, sIconName);
	}

	/**
	 * The group row is shown only when the name lookup failed; id 14 counts as success and is
	 * labelled as the default group.
	 */
	void refreshGroupVisibility() {
		boolean failed;
		failed = MapFunctions.setObjItemNameToView(groupView, attr.idGroup);
		if (failed && attr.idGroup == 14) {
			UiHelper.setTextIfChanged(groupView, LangUtil.translate("默认"));
			failed = false;
		}
		UiHelper.setVisibilityIfChanged(groupLayout, failed ? View.VISIBLE : View.GONE);
	}

	void openWebEditor(String sComment) {
		// The init JSON comes from the native side and travels with the text; the edited comment
		// returns under REQ_WEB_EDIT in WebActivity.KEY_CONTENT.
		String sInit = JNIOMapSrvFunc.GetOmapWebInitJson(202, true);

		Bundle data = new Bundle();
		data.putString(WebActivity.KEY_CONTENT, sComment);
		data.putString(WebActivity.KEY_INIT_JSON, sInit);
		UiHelper.startActivityForResultWithExtras(this, WebActivity.class, REQ_WEB_EDIT, data);
	}

}
