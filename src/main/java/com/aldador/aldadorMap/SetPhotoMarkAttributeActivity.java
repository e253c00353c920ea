/*
 * Edits the attributes given to marks made by the quick photo button: target folder, icon, name
 * style, map level, overlay layer and comment. onCreate reads a VcCameraSignAttr from JNIOMapSrv,
 * copies its fields into working fields and fills the views. Clicks open choice dialogs or child
 * activities, and their results return through onActivityResult to update that working state.
 * Confirm writes the state back into cameraSignAttr, saves it with SetCameraSignAttr and finishes
 * through UiHelper.finishCancelled. Reset saves the attributes from GetCameraSignAttr(true)
 * instead.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;

import java.util.ArrayList;

public class SetPhotoMarkAttributeActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
	StatusBarToolbar toolbar;
	TextView titleLabel;

    TextView confirmButton;
    RelativeLayout contentLayout;
    TextView folderLabel;
    TextView groupButton;
    TextView folderSummary;

    TextView iconLabel;
    ImageButton iconButton;
    LinearLayout iconLayout;
    TextView styleLabel;
    Button styleButton;
    TextView mapLevelLabel;
    Button mapLevelButton;
    TextView overlayLevelLabel;
    Button overlayLevelButton;
    TextView commentLabel;
    ImageView templateButton;
    ImageView webButton;
    ImageView telListButton;
    EditText commentEdit;
    Button resetButton;

	/**
	 * Request codes tell onActivityResult which child activity a result comes from.
	 */
	public final int requestPicSel = 100;
	public final int requestGroupSel = 101;
	public final int requestTemplate = 102;
	public final int requestWeb = 103;
	
	/**
	 * These are set from cameraSignAttr in onCreate. textType, showLevel and overlayIdx change
	 * again only on confirm, and commentBytes never does, so the group menu's "default" entry
	 * saves the loaded values and not unconfirmed dialog choices.
	 */
	int groupId = 0;
	int picSel = 0;
	int textType = 0;
	int showLevel = 0;
	int overlayIdx = 0;
	byte[] commentBytes = null;
	/**
	 * These hold the current dialog selections; confirm copies them into textType, showLevel and
	 * overlayIdx.
	 */
	int styleIndex;
	final String[] styleNames = {
		LangUtil.translate("不显示名称"),
		LangUtil.translate("显示名称"),
		LangUtil.translate("显示带边框的名称"),
	};
	/**
	 * onCreate replaces this with MAX_LEVEL + 1 entries: index 0 shows the mark at all levels,
	 * index i shows it above level i, and the last index hides it at all levels.
	 */
	String[] levelNames = new String[JNIODef.MAX_LEVEL + 1];
	int levelIndex;
	/**
	 * The same 7 is passed to CK_GET_OVERLAY_VALUE in onCreate when the stored overlay value is
	 * turned into an index here.
	 */
	final String[] overlayNames = oFun.getOverlayNames(7);
	int overlayIndex;
	VcSignPic signPic;
	VcCameraSignAttr cameraSignAttr;
	String[] telList = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		

		// A non-negative return ends handling here, so the request branches below run only when
		// the helper returns a negative value.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0){
			return;
		}
		if(requestCode == requestPicSel){
            Bundle b = UiHelper.getResultExtras(resultCode, data);
			// With no extras, picSel keeps its value and the code below reapplies the current
			// icon.
			if (null != b) {
                picSel = b.getInt("iPicSel");
                if (false == JNIOMapSrv.IsVip()
						&& JNIODef.IS_VIP_USER_IMG_IDX(picSel)) {
					oFun.showMessageDialog(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
					return;
				}
				// When the picker sends extended info back, its VcSignPic replaces signPic as a
				// whole, and then iSignPic is forced to picSel.
				if(b.getBoolean("bExtInfo")){
					VcSignPic info = DataUtils.castObject(b.getSerializable("oPicInfo"), VcSignPic.class);
					if(info != null)
						signPic = info;
				}
			}
			signPic.iSignPic = picSel;
			cameraSignAttr.pic = signPic;
			// Icons of this kind are loaded through DbLoadMapSignImg before showIcon draws the
			// bitmap.
			if (JNIODef.IS_DB_SIGN_IMG(signPic.iSignPic)) {
				JNIOMapSrv.DbLoadMapSignImg(picSel, true);
			}
			showIcon(picSel);
			return;
		}
        // Every other request needs extras, so a null bundle ends handling.
        Bundle b = UiHelper.getResultExtras(resultCode, data);
        if (null == b) {
            return;
        }
		if (requestCode == requestGroupSel) {
			int idGroupSel = b.getInt("idGroupSel");
			// A returned id of 0 leaves the current group unchanged.
			if (idGroupSel != 0) {
				groupId = idGroupSel;
				cameraSignAttr.idGroup = groupId;
				refreshGroup();
			}
		} else if (requestCode == requestTemplate) {
			// The template name is merged into the current comment text, and the result opens in
			// the web editor; its result returns as requestWeb.
			String tempName = b.getString("sTempName");
			if (null != tempName) {
				String webUrl = UiHelper.getEditTextText(commentEdit);
				webUrl = JNIOMapSrvFunc.ChangeCommentTemplateName(webUrl, tempName);
				openWeb(webUrl);
			}
		} else if (requestCode == requestWeb) {
			// The web result replaces the comment text. The web and phone icons are refreshed even
			// when no text came back, and telList keeps the numbers for the phone button.
			String sUrl = b.getString(WebActivity.KEY_CONTENT);
			if (null != sUrl) {
				UiHelper.setTextIfChanged(commentEdit, sUrl);
			}
			MapFunctions.showImageView(webButton, commentEdit);
			telList = MapFunctions.updateTelIconVisibility(telListButton, commentEdit);
		}
	}
	@Override
	public void onClick(View v) {
		if(v == confirmButton){
			// The VIP check runs again on confirm because the stored attributes can already hold a
			// VIP icon.
			if(false == JNIOMapSrv.IsVip() 
					&& JNIODef.IS_VIP_USER_IMG_IDX(signPic.iSignPic)){
				oFun.showMessageDialog(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
				return;
			}
			textType = styleIndex;
			showLevel = levelIndex;
			overlayIdx = overlayIndex;
			String sComment =  UiHelper.getEditTextText(commentEdit);
			cameraSignAttr.idGroup = groupId;
			cameraSignAttr.iTxtType = textType;
			cameraSignAttr.pic = signPic;
			cameraSignAttr.iShowLevel = showLevel;
			// DRAW_OVERLAY_KEEP is used only when there is no overlay button. Otherwise the
			// zero-based index is stored one-based, the reverse of the minus one in onCreate:
			// selection 2 is stored as 3.
			int nOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
			if(overlayLevelButton != null){
				nOverlayIdx = overlayIdx + 1;
			}
			cameraSignAttr.iOverlayIdx = nOverlayIdx;
			// The comment is stored as UTF-8 bytes, which onCreate decodes with bytesToString.
			cameraSignAttr.strComment = DataUtils.utf8Bytes(sComment);

			JNIOMapSrv.SetCameraSignAttr(cameraSignAttr);
			UiHelper.finishCancelled(this);
		}else if(v == resetButton){
			// The confirm dialog sends its click to uiButtonDialogListener.
			oFun.showConfirmDialog(this, null, LangUtil.translate("您确定要恢复默认配置吗？"), uiButtonDialogListener);
		} else if (v == iconButton || v == iconLayout) {
			// The keys match those read back in onActivityResult, so the picker starts from the
			// current icon and returns a full VcSignPic.
			Bundle b = new Bundle();
			b.putInt("iPicSel", picSel);
			b.putBoolean("bExtInfo", true);
			b.putSerializable("oPicInfo", signPic);
			UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestPicSel, b);	
		} else if (v == groupButton) {
			showGroupMenu();
		} else if (v == mapLevelButton) {
			// A choice updates only levelIndex and the button text; nothing is saved until
			// confirm.
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				levelIndex = which;
				UiHelper.setTextIfChanged(mapLevelButton, levelNames[which]);
				dialog.dismiss();
			};
			oFun.showChoiceDialog(this, levelNames, LangUtil.translate("地图级别"), levelIndex, listener);
		} else if (v == overlayLevelButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				overlayIndex = which;
				UiHelper.setTextIfChanged(overlayLevelButton, overlayNames[which]);
				dialog.dismiss();
			};
			oFun.showChoiceDialog(this, overlayNames, LangUtil.translate("叠放层次"), overlayIndex, listener);
		}	else if (v == templateButton) {
            Bundle b_params = new Bundle();
			b_params.putInt("iSelectTemp", 1);
			UiHelper.startActivityForResultWithExtras(this, CommentTempMgrActivity.class, requestTemplate, b_params);
		} else if (v == webButton) {
			String sMapComment = UiHelper.getEditTextText(commentEdit);
			openWeb(sMapComment);
		} else if (v == telListButton) {
			// An empty or null list does nothing.
			if (null != telList && telList.length != 0) {
				TelListActivity.launch(this, telList);
			}
		} else if (v == styleButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				styleIndex = which;
				UiHelper.setTextIfChanged(styleButton, styleNames[which]);
				dialog.dismiss();
			};
			oFun.showChoiceDialogEx(this, styleNames, LangUtil.translate("风格"), Gravity.CENTER, styleIndex, listener, null);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.layoutSetPhotoMarkAttribute);
		
		// The false variant is tried first; the true variant, also used by reset, is the fallback
		// when it returns null.
		cameraSignAttr = JNIOMapSrv.GetCameraSignAttr(false);
		if (cameraSignAttr == null) {
			cameraSignAttr = JNIOMapSrv.GetCameraSignAttr(true);
		}
		
		groupId = cameraSignAttr.idGroup;
		picSel = cameraSignAttr.pic.iSignPic;
		// signPic and cameraSignAttr.pic start as the same object until the picker returns a new
		// one.
		signPic = cameraSignAttr.pic;
		textType = cameraSignAttr.iTxtType;
		showLevel = cameraSignAttr.iShowLevel;
		overlayIdx = cameraSignAttr.iOverlayIdx;
		commentBytes = cameraSignAttr.strComment;

        toolbar = findViewById(ViewIds.toolbar);
        titleLabel = findViewById(ViewIds.titleLabel);
        confirmButton = findViewById(ViewIds.confirmButton);
        folderLabel = findViewById(ViewIds.folderLabel);
        groupButton = findViewById(ViewIds.groupButton);
        contentLayout = findViewById(ViewIds.contentLayout);
        folderSummary = findViewById(ViewIds.folderSummary);
        iconLabel = findViewById(ViewIds.iconLabel);
        iconButton = findViewById(ViewIds.iconButton);
        iconLayout = findViewById(ViewIds.iconLayout);
        styleLabel = findViewById(ViewIds.styleLabel);
        styleButton = findViewById(ViewIds.styleButton);
        mapLevelLabel = findViewById(ViewIds.mapLevelLabel);
        mapLevelButton = findViewById(ViewIds.mapLevelButton);
        overlayLevelLabel = findViewById(ViewIds.overlayLevelLabel);
        overlayLevelButton = findViewById(ViewIds.overlayLevelButton);
        commentLabel = findViewById(ViewIds.commentLabel);
        templateButton = findViewById(ViewIds.templateButton);
        webButton = findViewById(ViewIds.webButton);
        telListButton = findViewById(ViewIds.telListButton);
        commentEdit = findViewById(ViewIds.commentEdit);
        resetButton = findViewById(ViewIds.resetButton);

		// Labels are set before showIcon, because showIcon overwrites iconLabel with the icon ID.
		initLabels();
        toolbar.setNavigationOnClickListener(view -> finish());
        groupButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		mapLevelButton.setOnClickListener(this);
		overlayLevelButton.setOnClickListener(this);
		styleButton.setOnClickListener(this);
		templateButton.setOnClickListener(this);
		webButton.setOnClickListener(this);
		telListButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		
		refreshGroup();
		iconButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		showIcon(picSel);
		// The stored text type is used directly as an index into styleNames, so it must be 0 to 2.
		styleIndex = textType;
		UiHelper.setTextIfChanged(styleButton, styleNames[styleIndex]);
		ArrayList<String> list = new ArrayList<>();
		list.add(LangUtil.translate("所有级别都显示"));
		// Levels 1 to MAX_LEVEL - 1 each get an entry "shown above level i", placed between the
		// all-shown and all-hidden entries.
		for (int i = 1; i < JNIODef.MAX_LEVEL; ++i) {
			list.add(LangUtil.fillPlaceholders(LangUtil.translate("大于%1级时显示"), i));
		}
		list.add(LangUtil.translate("所有级别都隐藏"));
		levelNames = list.toArray(new String[0]);
		levelIndex = showLevel;
		// The decoded overlay value is one-based. Any result outside overlayNames, such as -1 from
		// a decoded 0, falls back to index 0.
		overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(overlayIdx, 7) - 1;
		if(overlayIndex >= overlayNames.length || overlayIndex < 0){
			overlayIndex = 0;
		}
		// showLevel is used directly as an index, so it must lie between 0 and MAX_LEVEL.
		UiHelper.setTextIfChanged(mapLevelButton, levelNames[levelIndex]);
		UiHelper.setTextIfChanged(overlayLevelButton, overlayNames[overlayIndex]);
		String sText = DataUtils.bytesToString(commentBytes);
		UiHelper.setTextIfChanged(commentEdit, sText);
		oFun.showSoftInput(commentEdit);
		// Losing focus refreshes the web and phone icons from the edited text; see onFocusChange.
		commentEdit.setOnFocusChangeListener(this);
		telList = MapFunctions.updateTelIconVisibility(telListButton, commentEdit);		
		MapFunctions.showImageView(webButton, commentEdit);
	}
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The pressed button (which) is ignored. The attributes from GetCameraSignAttr(true) are
	 * saved, or a new VcCameraSignAttr when that returns null, and all working edits are dropped.
	 */
	private DialogInterface.OnClickListener uiButtonDialogListener = (dialog, which) -> {
		VcCameraSignAttr cameraAttr = JNIOMapSrv.GetCameraSignAttr(true);
		if (null == cameraAttr) {
			cameraAttr = new VcCameraSignAttr();
		}
		JNIOMapSrv.SetCameraSignAttr(cameraAttr);
		UiHelper.finishCancelled(this);
	};
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = commentEdit;
		// The icons are updated only when the comment field loses focus, not on each keystroke.
		if(v == editText && false == hasFocus){
			MapFunctions.showImageView(webButton, editText);
			telList = MapFunctions.updateTelIconVisibility(telListButton, commentEdit);
		}
	}
	void initLabels() {
		UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("照相标签属性设置"));
		UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(folderLabel, LangUtil.translate("文件夹"));
		UiHelper.setTextIfChanged(iconLabel, LangUtil.translate("图标"));
		UiHelper.setTextIfChanged(styleLabel, LangUtil.translate("风格"));
		UiHelper.setTextIfChanged(mapLevelLabel, LangUtil.translate("地图级别"));
		UiHelper.setTextIfChanged(overlayLevelLabel, LangUtil.translate("叠放层次"));
		UiHelper.setTextIfChanged(commentLabel, LangUtil.translate("备注"));
		UiHelper.setTextIfChanged(resetButton, LangUtil.translate("恢复默认配置"));
		UiHelper.setHintIfChanged(commentEdit, LangUtil.translate("请输入"));
	}
	public void showIcon(int iIcon) {
		// The label then shows the translated icon word with the index; for icon 12 it ends in
		// "(ID: 12)".
		Bitmap iconBmp = oFun.getSignPicBitmap(iIcon);
		iconButton.setImageBitmap(iconBmp);
		String sTitle = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), iIcon);
		UiHelper.setTextIfChanged(iconLabel, sTitle);
	}
	void refreshGroup(){
		// A true return marks that the folder name could not be loaded. A failure line is then put
		// before the summary, and the label color comes from textColorResFor(11) instead of 0.
		boolean bFav1 = MapFunctions.setObjItemNameToView(groupButton, groupId);
		String sUse = LangUtil.translateWithArg("奥维对象", "设置主界面使用快速拍照按钮生成的标签所添加到的文件夹");
		if(bFav1){
			sUse = LangUtil.format("%s\n%s", LangUtil.fillPlaceholders(LangUtil.translate("获取[%1]失败"), LangUtil.translate("文件夹")), sUse);
		}
		UiHelper.setTextColorFromRes(this, folderLabel, TreeNode.textColorResFor(bFav1?11:0));
		UiHelper.setTextIfChanged(folderSummary, sUse);
	}
	void showGroupMenu() {
		NamedCallbackList entries = new NamedCallbackList();
		// Unlike other edits, this entry saves at once: it stores group 0 together with the values
		// loaded at start, then redraws the folder row.
		entries.addNamedCallback(LangUtil.translate("默认"), () -> {
			cameraSignAttr.idGroup = 0;
			cameraSignAttr.iTxtType = textType;
			cameraSignAttr.pic = signPic;
			cameraSignAttr.iShowLevel = showLevel;
			cameraSignAttr.iOverlayIdx = overlayIdx;
			cameraSignAttr.strComment = commentBytes;
			JNIOMapSrv.SetCameraSignAttr(cameraSignAttr);
			groupId = 0;
			refreshGroup();
		});
		entries.addNamedCallback(LangUtil.translate("选择分组"), this::openGroupSelect);
		DialogUtils.showSingleChoiceDialog(this, LangUtil.translateWithArg("奥维对象", "文件夹"), entries);
	}
	void openGroupSelect() {
		int idGroup = groupId;
		// If the current folder name cannot be loaded, the selector gets 0 as its preselection
		// instead of the stale id.
		boolean bLoadFail = MapFunctions.setObjItemNameToView(groupButton, idGroup);
		Bundle b = new Bundle();
		if(bLoadFail){
			idGroup = 0;
		}
		b.putInt("idGroupSel", idGroup);
		b.putInt("iCompFav", 2);
		UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroupSel, b);
	}
	void openWeb(String sUrl) {
		// The web page gets the comment text and an init JSON from GetOmapWebInitJson. Its result
		// returns as requestWeb and replaces the comment.
		String jsonWebInit = JNIOMapSrvFunc.GetOmapWebInitJson(202, true);
		Bundle b = new Bundle();
		b.putString(WebActivity.KEY_CONTENT, sUrl);
		b.putString(WebActivity.KEY_INIT_JSON, jsonWebInit);
		UiHelper.startActivityForResultWithExtras(this, WebActivity.class, requestWeb, b);		
	}
}
