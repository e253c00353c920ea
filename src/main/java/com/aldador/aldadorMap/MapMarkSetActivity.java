/*
 * Edits one map mark, whose id arrives in the launch intent, and writes the changes back to the
 * native map store. onCreate reads the extras, binds the views and loads the mark through
 * loadSignInfo, then copies its values into the widgets and into index fields such as textType,
 * layerIndex, gpsEventIndex and clickEventIndex. Taps go through onClick, which either changes
 * those fields, opens a sub-activity whose result comes back through onActivityResult by request
 * code, or saves or deletes. saveSign gathers every field into two attribute objects and sends
 * them to JNICompFavo or JNIOMapSrv; a temporary mark must pass saveSign(true) before it can be
 * shared. Attachment sharing moves forward through attachIndex, attachTotal and shareState, and
 * each onResume continues it.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Also acts as the click listener for almost every control and as the focus listener for the
 * comment box. It shares the loaded `sign` object between the UI callbacks and saveSign.
 */
public class MapMarkSetActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{
	StatusBarToolbar toolbar;
	TextView groupLabel, saveLabel;
	Button saveButton;
	TextView nameLabel;
	EditText nameEdit;
	TextView commentLabel;
	ImageView tempButton, saveTemplateImage, attachSelectImage;
	EditText commentEdit;
	TextView folderLabel;
	TextView groupTextView;
	TextView attachLabel;
	TextView attachNameLabel;
	TextView iconLabel;
	LinearLayout iconLayout;
	ImageButton iconButton;
	TextView styleLabel;
	Button stylePicker;
	ImageView styleImage;
	Button fontButton;
	LinearLayout stylePanel;
	LinearLayout timeLayout;
	LinearLayout createTimeLayout;
	TextView createTimeLabel, createTimeValue;
	LinearLayout modifyTimeLayout;
	TextView modifyTimeLabel, modifyTimeValue;
	TextView layerLabel;
	Button layerButton;
	LinearLayout heightLayout;
	TextView distanceLabel;
	TextView levelValue;
	EditText distanceEdit;
	RelativeLayout rootLayout;
	TextView levelLabel;
	Button levelButton;
	LinearLayout pointLayout;
	TextView positionLabel;
	Button textPosButton;
	TextView gpsEventLabel;
	LinearLayout eventPanel;
	Button eventButton;
	Button gpsEventButton;
	ImageView gpsEventImage;
	LinearLayout bottomPanel;
	TextView clickEventLabel;
	Button clickEventButton;
	Button signatureInfoButton;
	Button deleteSignButton;
	Button shareButton;
	Button copyCoordButton;
	Button mapViewButton;
	Button viewButton;
	Button saveActionButton;
	Button deleteButton;
	Button shareLocationButton;
	Button latLngButton;
	Button navigateMapButton;
	Button editMapButton;
	Button set3dButton;
	Button shareMapButton;
	TextView hiddenLabel;
	Button qrButton;
	Button editButton;
	ImageView copyImage;
	Button genObjButton;
	ImageView expandImage;
	LinearLayout expandLayout;
	LinearLayout extraRow1;
	LinearLayout macLayout;
	LinearLayout signedLayout;
	TextView shareLabel;
	TextView favoriteLabel;
	TextView searchAroundLabel;
	TextView deleteLabel;
	TextView latLngAltLabel;
	TextView openExternalLabel;
	TextView routeLabel;
	TextView thirdPartyMarkLabel;
	TextView tagObjLabel;
	TextView qrLabel;
	TextView moveLabel;
	TextView shareSmsLabel;
	TextView startPointLabel;
	TextView endPointLabel;
	TextView showSignLabel;
	TextView deleteSignLabel;
	LinearLayout bottomRow;
	LinearLayout compassRow;
	LinearLayout bottomLayout;
	LinearLayout bigChinaLayout;
	/**
	 * Labels for the name position picker, filled in onCreate; a position in this array is the
	 * value kept in textOptions.valueIndex.
	 */
	String[] staTexts;
	/**
	 * Set only when RomUtil.isEmui() is true and the map is in 3D full mode; finishWithResult
	 * returns it under the key "mov3d".
	 */
	VcMapObj3DView mov3dView;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the
	 * sub-activities apart, while the compass screen uses the literal 24006. requestCompFav is
	 * handed to oFun.shareObj.
	 */
	public final int requestCompFav = 99;
	public final int requestPicSelect = 100;
	public final int requestGroupSelect = 101;
	public final int requestShareFile = 102;
	public final int requestAttachSet = 103;
	public final int requestTemplate = 104;
	public final int requestWebComment = 105;
	public final int requestEventSet = 106;
	public final int requestFontSet = 107;
	public final int request3dView = 108;
	/**
	 * Type key passed to Set3dViewActivity so that screen knows it is editing a mark.
	 */
	final String objTypeKey = "mark";
	/**
	 * Compared with the tree item type in openCommentHtml; it matches the literal 7 passed to the
	 * native calls elsewhere in this class.
	 */
	final int objType = 7;
	int objId = 0;// 标签对象ID
	int groupId = 0;//所属组或文件夹
	String nameOverride = "";// 标签名
	boolean returnSaveId = false;// 是否返回保存的对象ID
	boolean returnDelId = false;// 是否返回被删除对象的ID
	boolean showHtml = false;// 是否直接显示html备注
	boolean isCompass = false;//标签是否罗盘
	boolean autoDelTmp = false;// 返回时是否自动删除临时对象
	VcMapSign sign = null;
	String[] attachNames = null;
	byte[] commentHtml = null;// html内容
	byte[] commentHtmlOmap = null;// Omap内容
	/**
	 * Position in this array is textType; position 3 (custom style) shows stylePanel and opens the
	 * font settings when picked.
	 */
	final String[] styleNames = {LangUtil.translate("不显示名称"), LangUtil.translate("显示名称"), LangUtil.translate("显示带边框的名称"), LangUtil.translate("自定义名称显示风格")};
	int textType = 0;
	/**
	 * layerIndex indexes this array from 0, while saveSign stores layerIndex + 1 as the overlay
	 * value.
	 */
	final String[] layerNames = oFun.getOverlayNames(7);
	int layerIndex = 0;
	/**
	 * Position 1 shows eventPanel; onCreate picks 1 when the stored event radius is above zero.
	 */
	String[] gpsEventNames = {LangUtil.translate("不响应"), LangUtil.translate("响应")};
	int gpsEventIndex = 0;
	/**
	 * clickEventIndex indexes this array and is saved unchanged as bClickEvent.
	 */
	String[] clickEventNames = {LangUtil.translate("默认"), LangUtil.translate("不响应事件"), LangUtil.translate("显示备注模板"), LangUtil.translate("显示附件")};
	int clickEventIndex = 0;
	/**
	 * Zero keeps the matching time row hidden; loadSignInfo fills these only when the settings ask
	 * for them.
	 */
	int createTime = 0;
	int modifyTime = 0;
	/**
	 * Map centre captured in onCreate only when RomUtil.isEmui() is true, and returned by
	 * finishWithResult.
	 */
	long mapX = 0, mapY = 0;
	/**
	 * Holds the name position title, choices and current index; valueIndex is saved as
	 * iTxtShowStaSet.
	 */
	TreeNode textOptions = new TreeNode();
	boolean inCompFavorite = false;
	/**
	 * Sentinel for attachIndex; any value at or below it means no attachment share run is in
	 * progress.
	 */
	final int noIndex = -100;
	/**
	 * Server ids of attachments to share, at most 100; a zero entry ends the run early in
	 * shareNextAttachment.
	 */
	long[] attachIds = new long[100];
	int attachIndex = noIndex;
	int attachTotal = 0;
	int shareState = 0;//分享状态，0空闲，1等待返回，2已返回

	/**
	 * Reads the launch extras into fields. Missing boolean and int keys read as false and 0, so a
	 * missing idObj makes this return false and onCreate then finishes the activity. nameOverride
	 * defaults to the empty string, which means the stored name is used.
	 */
	public boolean initBundleData() {
		Bundle bd = this.getIntent().getExtras();
		if (bd == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		nameOverride = bd.getString("strObjName", "");
		autoDelTmp = bd.getBoolean("bAutoDelTmp");
		objId = bd.getInt("idObj");
		returnSaveId = bd.getBoolean("bReturnSaveId");
		returnDelId = bd.getBoolean("bReturnDelId");
		showHtml = bd.getBoolean("bShowHtml");
		if (objId == 0) {
			AppLog.logDetail(this, "InitBundleData idObj == 0");
			return false;
		}

		return true;
	}

	/**
	 * Sets all fixed, translated captions and hints. It runs before loadSignInfo, which may then
	 * overwrite the groupLabel and saveButton text for temporary or company-favorite marks.
	 * copyCoordButton is hidden here, but onClick still keeps a branch for it.
	 */
	void setLabels() {
		UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(saveLabel, LangUtil.translate("保存"));
		UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
		UiHelper.setTextIfChanged(commentLabel, LangUtil.translate("备注"));
		UiHelper.setTextIfChanged(folderLabel, LangUtil.translatePair("奥维对象", "文件夹"));
		UiHelper.setTextIfChanged(iconLabel, LangUtil.translate("图标"));
		UiHelper.setTextIfChanged(styleLabel, LangUtil.translate("风格"));
		UiHelper.setTextIfChanged(createTimeLabel, LangUtil.translate("创建时间"));
		UiHelper.setTextIfChanged(modifyTimeLabel, LangUtil.translate("修改时间"));
		UiHelper.setTextIfChanged(distanceLabel, LangUtil.format("%s(%s)", LangUtil.translate("显示距离"), LangUtil.translatePair("m", "米")));
		UiHelper.setTextIfChanged(layerLabel, LangUtil.translate("叠放层次"));
		UiHelper.setTextIfChanged(levelLabel, LangUtil.translate("显示级别"));
		UiHelper.setTextIfChanged(positionLabel, LangUtil.translate("名称位置"));
	    UiHelper.setTextIfChanged(gpsEventLabel, LangUtil.translate("GPS事件"));
	    UiHelper.setTextIfChanged(showSignLabel, LangUtil.translate("显示签名"));
	    UiHelper.setTextIfChanged(deleteSignLabel, LangUtil.translate("删除签名"));
	    UiHelper.setTextIfChanged(favoriteLabel, LangUtil.translate("添加到收藏夹"));
	    UiHelper.setTextIfChanged(deleteLabel, LangUtil.translate("删除"));
	    UiHelper.setTextIfChanged(shareLabel, LangUtil.translate("分享"));
	    UiHelper.setTextIfChanged(shareSmsLabel, LangUtil.translate("短信分享"));
	    UiHelper.setTextIfChanged(searchAroundLabel, LangUtil.translate("搜索周边"));
	    UiHelper.setTextIfChanged(latLngAltLabel, LangUtil.translate("经纬度及高度"));
	    UiHelper.setTextIfChanged(startPointLabel, LangUtil.translate("以此为路线起点"));
	    UiHelper.setTextIfChanged(endPointLabel, LangUtil.translate("以此为路线终点"));
	    UiHelper.setTextIfChanged(openExternalLabel, LangUtil.translate("使用外部程序打开"));
	    UiHelper.setTextIfChanged(routeLabel, LangUtil.translate("第三方地图路线"));
	    UiHelper.setTextIfChanged(thirdPartyMarkLabel, LangUtil.translate("第三方地图标注"));
	    UiHelper.setTextIfChanged(attachLabel, LangUtil.translate("附件"));
	    UiHelper.setTextIfChanged(qrLabel, LangUtil.translate("二维码分享"));
	    UiHelper.setTextIfChanged(moveLabel, LangUtil.translate("在地图上移动对象"));
	    UiHelper.setTextIfChanged(tagObjLabel, LangUtil.translate("标签生成对象"));
	    nameEdit.setHint(LangUtil.translate("请输入"));
	    commentEdit.setHint(LangUtil.translate("请输入"));
	    UiHelper.setVisibilityIfChanged(copyCoordButton, View.GONE);
	    UiHelper.setTextIfChanged(clickEventLabel, LangUtil.translate("点击事件"));
	}

	/**
	 * Shared by the toolbar back arrow and the hardware back key. A temporary mark opened with
	 * bAutoDelTmp is removed from the tree and the map tiles are redrawn before leaving, so an
	 * abandoned new mark does not stay on the map. In every case it leaves through
	 * finishWithResult(false).
	 */
	public void onNavigateBack() {
		if (autoDelTmp && JNIODef.IS_TMP_OBJID(objId)) {
			setResult(Activity.RESULT_CANCELED, null);
			JNIOMapSrv.DelObjItemInTree(objId, 7);
			MapView mv = AppUtils.mapView;
			if (mv != null) {
				mv.invalidateAllTiles();
			}
		}

		finishWithResult(false);
	}

	/**
	 * Keeps the two optional panels in step with the pickers: stylePanel only for textType 3,
	 * eventPanel only when gpsEventIndex is 1. Call it after either index changes.
	 */
	void updatePanelVisibility() {
		int stylePanelVisibility = textType == 3 ? View.VISIBLE : View.GONE;
	    UiHelper.setVisibilityIfChanged(stylePanel, stylePanelVisibility);
		int eventPanelVisibility = gpsEventIndex != 1 ? View.GONE : View.VISIBLE;
	    UiHelper.setVisibilityIfChanged(eventPanel, eventPanelVisibility);
	}

	/**
	 * Sends the attachment at attachIndex to a WeChat chat. It needs attachIndex to point at a
	 * valid entry, which shareNextAttachment sets up. The attachment is first written to a temp
	 * file named from its server id and extension, then checked for size, then wrapped in a
	 * WXFileObject. Each failure shows a toast and stops; only the size check moves on to the next
	 * attachment.
	 */
	void shareFileToWeixin() {
		// A zero id or a failed lookup of the attachment data both end with the same unknown-error
		// toast.
		long idServer = attachIds[attachIndex];
		VcMapSignAttachment pMsa;
		if (idServer == 0 || (pMsa = JNIOMapSrv.GetMapSaData(idServer, true, false)) == null) {
			oFun.showToast(MapMarkSetActivity.this, LangUtil.translate("未知错误"));
			return;
		}
		
		String fileType = DataUtils.bytesToString(pMsa.strExtTypeName);
		String attaName = DataUtils.bytesToString(pMsa.strName);
		// For example server id 42 with extension pdf gives the temp name tmp_id_42.pdf.
		String tempPath = oFun.getTempFilePath(LangUtil.format("tmp_id_%d.%s",idServer, fileType));
		
		if(tempPath == null){
			oFun.showToast(this, LangUtil.translate("路径为空"));
			return;
		}
		byte[] pathBytes = DataUtils.utf8Bytes(tempPath);
		
		// The attachment must be written to disk before its length can be read and before WeChat
		// can be given a path.
		if (!JNIOMapSrv.SaveMapSaDataToFile(idServer, pathBytes)) {
			oFun.showToast(MapMarkSetActivity.this, LangUtil.translate("释放文件失败"));
			return;
		}
		long fileLen = JNIOCommon.hgetfilelen64(pathBytes);
		if (fileLen < 0) {
			oFun.showToast(MapMarkSetActivity.this, LangUtil.translate("未知错误"));
			return;
		}
		// 10 * 1024 * 1024 = 10485760 bytes; because the test is >=, a file of exactly that size
		// is also refused. It is then reported and skipped through shareNextAttachment instead of
		// ending the run.
		long maxSendLen = 10 * 1024 * 1024;
		if (fileLen >= maxSendLen) {
			String sMsg = LangUtil.fillPlaceholders(LangUtil.translate("第%1个附件[%2]的大小超过%3"), attachIndex + 1,
					attaName, JNIOCommon.hfmtbytes(maxSendLen));
			shareNextAttachment(sMsg);
			return;
		}
		
		// 到微信发送文件代码处
		final String WX_APP_ID = "YOUR_WX_APP_ID";
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		if (!api.isWXAppInstalled()) {
			oFun.showToast(MapMarkSetActivity.this, LangUtil.translate("微信应用程序未安装"));
			return;
		}

		// 初始化一个WXFileObject对象
		WXFileObject fileObject = new WXFileObject();
		// 设置文件路径
		WXMediaMessage msg = new WXMediaMessage();
		// When oFun.useFileProvider() is true, a provider path replaces the raw file path so the
		// other app can read the file.
		if (oFun.useFileProvider()) {
			fileObject.filePath = oFun.getProviderPath(this, new File(tempPath));
		} else {
			fileObject.filePath = tempPath;
		}
		msg.mediaObject = fileObject;
		msg.title = JNIOCommon.GetPathFileName(tempPath);

		// 组装一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag gets a timestamp so each request carries its own label.
		req.transaction = PayActivity.appendTimestamp("file");
		req.message = msg;
		// WXSceneSession sends the file to a single chat rather than to another scene.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.registerApp(WX_APP_ID);
		// 调用api接口发送数据到微信
		if (api.sendReq(req)) {
			if (shareState > 1) {// 转为等待返回状态
				shareState = 1;
			}
		}
	}
	
	/**
	 * Ends the editor. When RomUtil.isEmui() is true, the map centre and 3D view captured in
	 * onCreate go back in the result bundle, and isSaved picks which UiHelper finishing helper to
	 * use. Otherwise a save ends with an OK result and no extras, and any other exit is a plain
	 * finish().
	 */
	public void finishWithResult(boolean isSaved){
		if (RomUtil.isEmui()) {
			Bundle mapMoveBd = new Bundle();
			mapMoveBd.putLong("MapX", mapX);
			mapMoveBd.putLong("MapY", mapY);
			mapMoveBd.putSerializable("mov3d", mov3dView);
			if(isSaved)
				UiHelper.finishWithOkExtras(this, mapMoveBd);
			else
				UiHelper.finishOkWithExtras(this, mapMoveBd);
		} else {
			if(isSaved)
				UiHelper.finishWithOkExtras(this, null);
			else
				finish();
		}
	}

	/**
	 * Fetches the mark from the native object tree into `sign` and sets groupId, the time fields
	 * and the height row. It returns false when the item or its sign object cannot be read, and
	 * onCreate then closes the screen. Every path after GetObjItemFromTree1 calls UnLockObj(true)
	 * before returning.
	 */
	boolean loadSignInfo() {
		String groupLabelText = LangUtil.translate("标签设置");
		String compFavEnd = "";
		String saveButtonText = LangUtil.translate("保存");
		// A temporary id is labelled either as a company cloud favorite, which also sets
		// inCompFavorite and so turns on the edit check in onClick, or as temporary. A temporary
		// mark gets the add-to-favorites caption on its save button.
		if (JNIODef.IS_TMP_OBJID(this.objId)) {
			JNIOMapSrv.SetObjMapSignTm(this.objId);
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(this.objId, true)) {// 企业云收藏夹
				compFavEnd = LangUtil.format("[%s]", LangUtil.translate("企业云收藏夹"));
				inCompFavorite = true;
			} else {
				compFavEnd = LangUtil.format("[%s]", LangUtil.translate("临时"));
				saveButtonText = LangUtil.translate("添加到收藏夹");
			}
		}
		UiHelper.setTextIfChanged(groupLabel, LangUtil.format("%s%s", groupLabelText, compFavEnd));
		UiHelper.setTextIfChanged(saveButton, saveButtonText);
		VcObjItem GpsObjItm = new VcObjItem();
		VcObjItem pItm = JNIOMapSrv.GetObjItemFromTree1(this.objId, true, GpsObjItm);
		if (pItm == null) {
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		Object pSign = JNIOMapSrv.GetObjItemObjSign(pItm.lpThis, 0, 7);
		int newGroupId = pItm.idParent;
		// The parent id is passed through CheckGetObjGroupId together with the item pointer filled
		// by GetObjItemFromTree1 before it becomes groupId.
		newGroupId = JNIOCommon.CheckGetObjGroupId(this.objId, newGroupId, GpsObjItm.lpThis, false);
		JNIOMapSrv.UnLockObj(true);
		if (pSign == null) {
			return false;
		}
		this.groupId = newGroupId;
		// With useLastGroup set, the last used group replaces the mark's own group, but only when
		// looking up its name reports no error through the one-element out array.
		if (AppSettings.useLastGroup) {
			boolean[] bManyErr = new boolean[1];
			MapFunctions.getObjItemName(AppSettings.lastGroupId, bManyErr);
			if (!bManyErr[0]) {
				this.groupId = AppSettings.lastGroupId;
			}
		}

		sign = DataUtils.castObject(pSign, VcMapSign.class);
		if(AppSettings.showCreateTime) {
			if(sign.tmCreate != 0) {
				createTime = sign.tmCreate;
			}
		}
		if(AppSettings.showModifyTime) {
			if(pItm.tmModify != 0) {
				modifyTime = pItm.tmModify;
			}
		}
		// A nonzero iType switches the header to the height caption and fills distanceEdit from
		// fDiff. The value is printed with %f, passed through oFun.trimTrailingZeros and followed
		// by " m"; a zero fDiff shows "0" with the unlimited note instead.
		if (sign.iType != 0) {
			groupLabelText = LangUtil.translate("标高设置");
			UiHelper.setTextIfChanged(groupLabel, LangUtil.format("%s%s", groupLabelText, compFavEnd));
			String sDist = LangUtil.format("%f", sign.fDiff);
			String s = oFun.trimTrailingZeros(sDist) + " m";
			if (sign.fDiff == 0) {
				s = LangUtil.format("%s[%s]", "0", LangUtil.translate("不限制"));
			}
			UiHelper.setTextIfChanged(distanceEdit, s);
		}

		// saveSign reads the distance only while this row is visible, so it must stay hidden for
		// iType 0.
		int heightLayoutVisibility = sign.iType == 0 ? View.GONE : View.VISIBLE;
		UiHelper.setVisibilityIfChanged(heightLayout, heightLayoutVisibility);

		return true;
	}

	/**
	 * Called from onResume. It acts only in state 1, which is set after a send to WeChat, then
	 * marks the share as returned and offers the next attachment.
	 */
	void resumeSharing() {
		if (shareState != 1)
			return;

		shareState = 2;
		shareNextAttachment(null);
	}

	/**
	 * Shows the bitmap and "(ID: n)" caption for a picture index. The compass picture index is
	 * reset to 0 both in sign.pic and in the argument, so it is never shown as the icon here.
	 */
	public void updateIcon(int iSignPicIdx) {
		VcSignPic sp = sign.pic;
		if (sp.iSignPic == NativeDefs.V2_SIGN_IMG_COMPASS) {
			sp.iSignPic = 0;
			iSignPicIdx = 0;
		}

		Bitmap bm = oFun.getSignBitmap(iSignPicIdx);
		iconButton.setImageBitmap(bm);
		String info = LangUtil.format("%s(ID: %d)", LangUtil.translate("图标"), iSignPicIdx);
	    UiHelper.setTextIfChanged(iconLabel, info);
	}

	/**
	 * Moves an attachment share run one step forward. It does nothing when no run is active.
	 * Otherwise it increments attachIndex first; running past attachTotal or reaching a zero id
	 * ends the run, resets the sentinel and shows a done toast, with sResult in front if given.
	 * Example: attachTotal 2, attachIndex 0 becomes 1 and asks about attachment 2; the next call
	 * makes it 2 and ends. Share calls shareFileToWeixin; Skip calls this method again.
	 */
	void shareNextAttachment(String sResult) {
		if (attachIndex <= noIndex || attachTotal == 0)
			return;
		else if (++attachIndex >= attachTotal || attachIds[attachIndex] == 0) {
			attachIndex = noIndex;
			attachTotal = 0;
			String sMsg = LangUtil.format("%s, %s", LangUtil.translate("没有更多附件"), LangUtil.translate("发送完成"));
			if (sResult != null && !sResult.isEmpty()) {
				sMsg = LangUtil.format("%s, %s", sResult, sMsg);
			}
			oFun.showToast(MapMarkSetActivity.this, sMsg);// 提示发送完成
			return;
		}

		String sMsg = LangUtil.fillPlaceholders(LangUtil.translate("要继续分享第%1个附件吗？"), attachIndex + 1);
		if (sResult != null && !sResult.isEmpty()) {
			sMsg = LangUtil.format("%s, %s", sResult, sMsg);
		}
		oFun.showThreeButtonDialog(this, null, sMsg, (dialog, which) -> {
			shareFileToWeixin();
		}, LangUtil.translate("分享"), (dialog, which) -> {
			shareNextAttachment(null);
		}, LangUtil.translate("跳过"), null, null);
	}

	// 检查附件名字
	void updateAttachmentName() {
		{
			VcMapSignAttachment pMsa = null;
			VcMapSignExtInfo pExt = JNIOMapSrv.GetObjMapSignBufExtInfo(sign.lpThis);
			if (pExt != null && pExt.idExt != 0) {
				pMsa = JNIOMapSrv.DbGetMapSaInfo(pExt.idExt, true);
				if (pMsa == null && pExt.nIdExtBak > 0) {
					pMsa = JNIOMapSrv.DbGetMapSaInfo(pExt.pidExtBak[0], true);
				}
			}
			String sMsg = "";
			if (pMsa != null) {
				byte[] fullName = JNIOCommon.GetFullExtName(pMsa.strName, pMsa.strExtTypeName);
				sMsg = DataUtils.bytesToString(fullName);
			}
		    UiHelper.setTextIfChanged(attachNameLabel, sMsg);
		}
	}

    /**
     * A signed mark (idMac > 0) shows both signature rows. When unsigned, signedLayout becomes
     * INVISIBLE and keeps its space while macLayout becomes GONE. compassRow follows macLayout
     * unless oFun.showExtraRows() is true.
     */
    void updateSignatureVisibility() {
        int macVisibility = sign.idMac > 0 ? View.VISIBLE : View.GONE;
        int signedVisibility = sign.idMac > 0 ? View.VISIBLE : View.INVISIBLE;
        UiHelper.setVisibilityIfChanged(signedLayout, signedVisibility);
        UiHelper.setVisibilityIfChanged(macLayout, macVisibility);
        int compassVisibility = oFun.showExtraRows() ? View.VISIBLE : macVisibility;
        UiHelper.setVisibilityIfChanged(compassRow, compassVisibility);
    }

    /**
     * Checks the edits, then builds the common and mark-specific attribute objects from the
     * widgets and the fields. When bCheck is false the result is written, to the company favorite
     * store or to the native tree. It returns true on success and may replace objId with the saved
     * id. Checks run in this order: VIP icon, UTF-8 encoding, name and comment length, then
     * show-level order.
     */
    boolean saveSign(boolean bCheck) {
        if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(sign.pic.iSignPic)) {
            oFun.showAlert(this, null, LangUtil.translate("只有VIP用户才能设置‘VIP图标’"));
            return false;
        }

        String strName = UiHelper.getEditTextText(nameEdit);
        String strComment = UiHelper.getEditTextText(commentEdit);
        byte[] strNameBuf = DataUtils.utf8Bytes(strName);
        byte[] strCommentBuf = DataUtils.utf8Bytes(strComment);
        if(strNameBuf == null || strCommentBuf == null) {
            oFun.showToast(this, LangUtil.translate("未知错误"));
            return false;
        }

        // Lengths are counted in UTF-8 bytes, and reaching the limit already fails. For example
        // ten Chinese characters count as 30 bytes.
        if (strNameBuf.length >= JNIODef.MAX_NAME_LEN()) {
            String infoTxt = LangUtil.translate("名称");
            MapFunctions.showLengthError(this, infoTxt, JNIODef.MAX_NAME_LEN(), strNameBuf.length);
            return false;
        } else if (strCommentBuf.length >= JNIODef.MAX_COMMENT_LEN()) {
            String infoTxt = LangUtil.translate("备注");
            MapFunctions.showLengthError(this, infoTxt, JNIODef.MAX_COMMENT_LEN(), strCommentBuf.length);
            return false;
        }
        if (!JNIOMapSrvFunc.CheckObjShowLevel(sign.iShowLevel, sign.iShowLevelMax)) {
            oFun.showAlert(this, null, LangUtil.translate("最大显示级别不能小于最小显示级别"));
            return false;
        }

        // layerButton is bound in onCreate, so in practice the zero-based picker index is stored
        // as a one-based overlay: index 0 is saved as 1.
        int overlay = JNIODef.DRAW_OVERLAY_KEEP();
        if (layerButton != null) {
            overlay = layerIndex + 1;// 转变为1开始
        }

        VcMapObjCommonAttr pParam = new VcMapObjCommonAttr();
        pParam.strName = strName;
        pParam.strComment = strComment;
        pParam.iShowLevel = sign.iShowLevel;
        pParam.iShowLevelMax = sign.iShowLevelMax;
        pParam.bEditMode = sign.bEditMode;
        pParam.iOverlayIdx = overlay;
        pParam.mov3d = sign.mov3d;

        VcMapSignUniqueAttr pUniqueParam = new VcMapSignUniqueAttr();
        pUniqueParam.iTxtType = textType;
        pUniqueParam.iTxtShowStaSet = textOptions.valueIndex;
        // fDist is set only while the height row is shown; for a plain mark the field keeps the
        // object's default.
        if (UiHelper.isVisible(heightLayout)) {
            pUniqueParam.fDist = (float) JNIOCommon.atof(UiHelper.getEditTextText(distanceEdit));
        }
        pUniqueParam.signPic = sign.pic;
        pUniqueParam.event = sign.mse;

        // With the GPS event turned off but a radius still stored, a deep copy with radius 0 is
        // saved instead. The radius in sign.mse is left as it was, so switching the event back on
        // before leaving keeps it.
        if(sign.mse.nRadius > 0 && gpsEventIndex == 0) {
            //临时修改下触发距离
            pUniqueParam.event = (VcMapSignEvent) DataUtils.deepCopy(sign.mse);
            if(pUniqueParam.event != null)
                pUniqueParam.event.nRadius = 0;
        }

        pUniqueParam.bClickEvent = clickEventIndex;

        // For a mark whose group is in the company favorite tree, a check-only call succeeds at
        // once. A real call sends the update to JNICompFavo, where a return of 0 means success and
        // any other value is shown as an error code.
        if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true)) {
            if (bCheck) {
                return true;
            }

            // 提交CompFavo更新
            int idRet = JNICompFavo.SetObjMapSignInfo(objId, groupId, pParam, pUniqueParam);
            if (idRet == 0)
                return true;
            else {
                oFun.showCompFavoError(this, idRet);// 显示错误
                return false;
            }
        }

        // A zero id aborts the save; otherwise objId takes the id to save under before the
        // permission checks run.
        int idNew = oFun.getSaveObjId(MapMarkSetActivity.this, objId, groupId);
        if (idNew == 0) {// 无效的新id
            return false;
        }
        objId = idNew;

        int saveGroupId = JNIOMapSrv.CheckGetRealSaveGroup(groupId, idNew, bCheck);

        // Both the object permission, checked against the real save group, and the group
        // permission must pass before anything is written.
        if (!oFun.checkObjPermission(this, objId, saveGroupId, bCheck, true, 0))
            return false;
        if (!oFun.checkGroupPermission(this, saveGroupId))
            return false;

        // CkDirectSaveCfg(true) runs after every call, including when the save returned 0.
        int idRet = JNIOMapSrv.SetObjMapSignInfo(objId, groupId, pParam, pUniqueParam, true, bCheck, null, false);
        JNIOMapSrv.CkDirectSaveCfg(true);

        // A nonzero return is the saved object's id. When the id before that was temporary, the
        // main activity is told about the new id through onTmpObjSaved so it can follow the saved
        // copy.
        if (idRet != 0) {
            if (JNIODef.IS_TMP_OBJID(objId)) {
                oFun.onTmpObjSaved(AppUtils.mainActivity, idRet, 7);
            }
            objId = idRet;
        }

        return idRet != 0;
    }

	/**
	 * Opens any app that handles geo: URIs at the mark, with the name as the query when one
	 * exists. The name is URL-encoded first, so "A B" becomes "A+B"; if encoding throws, the raw
	 * name is kept. Coordinates not flagged as real are converted with GoogleLlToRealL first. An
	 * exception from startActivity, such as no app to handle the URI, is ignored.
	 */
	void openMapNavigation() {
		String name = UiHelper.getEditTextText(nameEdit);
		boolean bEmptyName = name.isEmpty();
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (Exception e) {
		}
		
		VcLatLng ll = new VcLatLng();
		ll.lng = sign.mp.lng;
		ll.lat = sign.mp.lat;
		if(sign.bRealLl == 0) {
			JNIOCommon.GoogleLlToRealL(ll);
		}
		
		try{
			Uri uri;
			if(!bEmptyName) {
				uri = Uri.parse(LangUtil.format("geo:%f,%f?q=%s",ll.lat, ll.lng, name));
			}else {
				uri = Uri.parse(LangUtil.format("geo:%f,%f", ll.lat, ll.lng));
			}
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
		}catch (Exception e) {
		}
	}

	/**
	 * Frees any HTML buffers from a previous call before loading new ones, so repeated openings do
	 * not leave old buffers behind. The HTML and Omap attachments load only when the item has an
	 * object buffer and its type equals objType. The web comment editor then opens with the
	 * template name, the Omap JSON and the id, and its result comes back as requestWebComment.
	 */
	void openCommentHtml(String sDefTmpName) {
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtml);
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtmlOmap);
		commentHtml = null;
		commentHtmlOmap = null;
		VcObjItem pGpsItem = null;

		pGpsItem = JNIOMapSrv.GetObjItemFromTree(objId, true);
		if (pGpsItem != null) {
			if (pGpsItem.lpObjBuf != 0 && pGpsItem.iType == objType) {
				commentHtml = JNIOMapSrvFunc.CheckAndLoadCommentHtmlAttachment(pGpsItem.lpObjBuf);
				commentHtmlOmap = JNIOMapSrvFunc.CheckAndLoadCommentHtmlOmapAttachment(pGpsItem.lpObjBuf);
			}
			// The tree lookup is matched by UnLockObj only when an item was found.
			JNIOMapSrv.UnLockObj(true);
		}
		String sOmapData = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
		Bundle bl = new Bundle();
		bl.putString(WebActivity.sStartUrlKey, sDefTmpName);
		bl.putString(WebActivity.omapDataKey, sOmapData);
		bl.putInt("idObj", objId);
		UiHelper.startActivityForResultWithExtras(MapMarkSetActivity.this, WebActivity.class, requestWebComment, bl);
	}
	
	/**
	 * Works in two stages. The first chain handles codes that either need no extras or must act
	 * even on cancel, and some of them return early. All other cases fall through to the second
	 * chain, which runs only when result extras exist.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value means UiHelper already handled this result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		if (requestCode == requestShareFile) {
			if (resultCode == Activity.RESULT_OK) {
				return;
			}
		} else if (requestCode == requestAttachSet) {
			// The 150 ms delay gives the attachment settings time to take effect before the label
			// is read again.
			if (UiHelper.getResultExtras(resultCode, data) != null) {
				new Handler().postDelayed(this::updateAttachmentName, 150);
				return;
			}
		} else if (requestCode == 24006) {
			Bundle bd = UiHelper.getResultExtras(resultCode, data);
			if (bd == null)
				return;
			sign.ei = (VcMapSignExtInfo) bd.getSerializable("oMapSignExtInfo");
			if (sign.ei != null) {
				JNIOMapSrv.SetComapValue(objId, sign.ei.bNoHotMapEvent, sign.ei.nExtMapBindLevel,
						sign.ei.iBackgroundAlpha, sign.ei.fMapRotateAngle, sign.ei.fXScale);
			}
		} else if (requestCode == requestPicSelect) {
			VcMapSignExtInfo pros = JNIOMapSrv.GetObjMapSignExtInfo(objId);
			Bundle bd = UiHelper.getResultExtras(resultCode, data);
			if (bd != null) {
				int nPicIdx = bd.getInt("iPicSel");
				if (bd.getBoolean("bExtInfo")) {
					VcSignPic pPic = DataUtils.castObject(bd.getSerializable("oPicInfo"), VcSignPic.class);
					if (pPic != null) {
						sign.pic = pPic;
					}
				}
				sign.pic.iSignPic = nPicIdx;

				// An attachment-based picture must be loaded from the attachment named by the
				// mark's ext id before updateIcon can draw it.
				if (JNIODef.IS_SIGN_ATTA_IMG_IDX(nPicIdx)) {
					JNIOMapSrv.LoadMapSignImgFromAtta(pros.idExt, true);
				}
			}
			if (JNIODef.IS_DB_SIGN_IMG(sign.pic.iSignPic)) {// 数据库图标
				JNIOMapSrv.DbLoadMapSignImg(sign.pic.iSignPic, true);
			}

			updateIcon(sign.pic.iSignPic);
			return;
		} else if (requestCode == request3dView) {
			Bundle bd = UiHelper.getResultExtras(resultCode, data);
			if (bd != null) {
				sign.mov3d = (VcMapObj3DView) bd.getSerializable(Set3dViewActivity.mov3dKey);
			}
		}

		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		if (bd == null)
			return;
		if (requestCode == requestGroupSelect) {
			int newGroupId = bd.getInt("idGroupSel");
			// A zero group id from the picker is ignored and the current group stays.
			if (newGroupId != 0) {
				groupId = newGroupId;
				MapFunctions.showGroupPath(groupTextView, groupId);
				return;
			}
		} else if (requestCode == requestTemplate) {
			// The chosen template name is merged into the current comment text by
			// ChangeCommentTemplateName, and the result opens the HTML editor.
			String sStartUrl = bd.getString("sTempName");
			if (sStartUrl != null) {
				openCommentHtml(JNIOMapSrvFunc.ChangeCommentTemplateName(UiHelper.getEditTextText(commentEdit), sStartUrl));
				return;
			}
		} else if (requestCode == requestWebComment) {
			String sText = bd.getString(WebActivity.sStartUrlKey);
			if (sText != null) {
			    UiHelper.setTextIfChanged(commentEdit, sText);
			}
			// After HTML editing, the template and phone-list icons and attachNames are refreshed
			// from the new comment text.
			MapFunctions.updateHtmlIcon(saveTemplateImage, commentEdit);
			attachNames = MapFunctions.updateTelIcon(attachSelectImage, commentEdit);
			return;
		} else if (requestCode == requestEventSet) {
			// A missing or wrongly typed event object shows an error and keeps the old sign.mse.
			VcMapSignEvent mse = DataUtils.castObject(bd.getSerializable("oSerializable"), VcMapSignEvent.class);
			if (mse == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}
			sign.mse = mse;
		} else if (requestCode == requestFontSet) {
			VcMapSignExtInfo pExFal = DataUtils.castObject(bd.getSerializable("oMapSignExtInfo"), VcMapSignExtInfo.class);
			if (pExFal == null) {
				oFun.showToast(this, LangUtil.translate("未知错误"));
				return;
			}
			// Font settings go straight into the native object, not into `sign`, so they are kept
			// even without pressing save.
			JNIOMapSrv.CpyObjMapSignFonInfo(objId, pExFal);
		}
	}

	/**
	 * Routes every tap. Three guards run first: a sign with no point aborts, a company favorite
	 * mark must pass checkCompFavoEdit, and the coordinate, share, lat/lng and 3D buttons also
	 * need checkShareAllowed. Branches that act on a temporary mark first call saveSign(true) and
	 * go on only if it succeeds.
	 */
	@Override
	public void onClick(View v) {
		int tabIndex = 1;
		
		if (sign.mp == null) {
			oFun.showToast(MapMarkSetActivity.this, LangUtil.translate("未知错误"));
			return;
		}
		if(inCompFavorite) {
			if (oFun.checkCompFavoEdit(MapMarkSetActivity.this, objId) == 0) {
				return;
			}
		}
		
		if (v == copyCoordButton
				|| v == shareButton
				|| v == latLngButton
				|| v == set3dButton) {
			if (!oFun.checkShareAllowed(MapMarkSetActivity.this, objId, true)) {
				return;
			}
		}
		
		// Saving forces a config save and a database commit. When useLastGroup is set, the group
		// is remembered as the last one. Leaving happens in the success dialog's callback, and
		// only the top saveButton counts as a saved exit for finishWithResult.
		if (v == saveActionButton || v == saveLabel || v ==  saveButton) {
			if (saveSign(false)) {
				JNIOMapSrv.DbSaveCfg(true, true);// 强制保存
				JNIOMapSrv.DbMapCommit();
				if (AppSettings.useLastGroup) {
					AppSettings.setLastGroupId(groupId);
				}
				oFun.showSaveSuccess(MapMarkSetActivity.this, null, (dialog, which) -> {
					if (returnSaveId) {
						UiHelper.finishWithIds(MapMarkSetActivity.this, objId, groupId);
					} else {
						finishWithResult(v == saveButton);
					}
				}, false);
				// The header carries the temporary tag only when loadSignInfo marked the mark as
				// temporary; the favorites tree is then refreshed to show the newly stored copy.
				if (UiHelper.getTextViewText(groupLabel).contains(LangUtil.translate("临时"))) {
					oFun.refreshFavoriteTree(AppUtils.mainActivity, true);
				}
				oFun.refreshObjList();
			}
		} else if (v == shareLocationButton) {
			if (!JNIODef.IS_TMP_OBJID(objId) || saveSign(true)) {
				VcMapPoint pt = JNIOMapSrv.ChangeMapPointDataOne(sign.mp, sign.bRealLl != 0, -1, -1);
				if (pt == null) {
					oFun.showToast(this, LangUtil.translate("未知错误"));
					return;
				}
				String name = UiHelper.getEditTextText(nameEdit);
				if (name.isEmpty()) {
					// An empty name falls back to the coordinates with 8 decimals, for example
					// 116.40000000,39.90000000.
					name = LangUtil.format("%.8f,%.8f", sign.mp.lng, sign.mp.lat);
				}
				String s = LangUtil.format("%s[%s]", LangUtil.translate("标签"), name);
				Bundle bd = new Bundle();
				bd.putString("strInfo", s);
				bd.putLong(SearchPosiActivity.midXKey, pt.mapx);
				bd.putLong(SearchPosiActivity.midYKey, pt.mapy);
				UiHelper.startActivityWithExtras(this, SearchPosiActivity.class, bd);
				// The activity finishes right after starting the position search, so that screen
				// replaces the editor.
				UiHelper.finishWithOkExtras(this, null);
			}
		} else if (v == deleteButton) {
			if (!oFun.checkObjPermission(this, objId, 0, false, true, 0)) {
				return;
			}
			String sMsg = LangUtil.fillPlaceholders(LangUtil.translate("确定要删除%1吗？"), MapUtils.getSignObjTypeName(7));
			oFun.showConfirm(this, null, sMsg, (dialog, which) -> {
					if (!oFun.checkDeleteAllowed(MapMarkSetActivity.this, objId))
						return;

					// Deleting the mark last added by quick favorite with custom numbering asks
					// whether to roll back the counter. The question is posted 250 ms later on the
					// main activity because this screen finishes right below.
					if (AppSettings.quickFavCustomNum && AppSettings.quickFavObjId != 0 && AppSettings.quickFavObjId == objId) {// 属于自定义序号
						Runnable runnable = () -> {
							// 询问是否回退序号
							DialogInterface.OnClickListener OnClkYes = (dialog1, which1) -> {
								VcQuickFavAttr pQfa = JNIOMapSrv.DbCfgGetQuickFavAttr(false);
								if (pQfa == null)
									pQfa = JNIOMapSrv.DbCfgGetQuickFavAttr(true);

								if (pQfa != null) {

									// 回退序号
									VcNameRuleModifty pNrm = JNIOMapSrv.GetQuickFavSignNrm();
									// For example iNumCur 5 with step 1 becomes 4 and is stored; 1
									// with step 1 becomes 0 and is not stored. quickFavObjId is
									// cleared either way once the attribute was read.
									pNrm.iNumCur -= pNrm.iNumStep;
									if (pNrm.iNumCur > 0)
										JNIOMapSrv.SetQuickFavSignNrm(pNrm);
									AppSettings.quickFavObjId = 0;
								}
							};

							String txt = LangUtil.translate("检测到删除自定义序号的快速收藏当前位置标签，是否回退序号？");
							oFun.showYesNo(AppUtils.mainActivity, null, txt, OnClkYes, LangUtil.translate("是"),
									null, LangUtil.translate("否"));
						};
						Handler handler = new Handler();
						handler.postDelayed(runnable, 250);
					}

					// Removes the mark, saves the config, redraws every tile and refreshes the
					// object list before closing.
					JNIOMapSrv.DelObjItemInTree(objId, 7);
					JNIOMapSrv.CkDirectSaveCfg(true);

					MapView mv = AppUtils.mapView;
					if (mv != null)
						mv.invalidateAllTiles();

					oFun.refreshObjList();

					if (returnDelId) {
						UiHelper.finishWithIds(MapMarkSetActivity.this, objId, groupId);
					} else {
						MapMarkSetActivity.this.finish();
					}

			});
		} else if (v == iconButton || v == iconLayout) {
			VcMapSignExtInfo pExt = JNIOMapSrv.GetObjMapSignExtInfo(objId);

			Bundle bd = new Bundle();
			bd.putInt("iPicSel", sign.pic.iSignPic);
			bd.putBoolean("bExtInfo", true);
			bd.putSerializable("oPicInfo", sign.pic);
			// pExt is used without a null check here, unlike the font branch.
			bd.putLong("idAttaExt", pExt.idExt);
			UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestPicSelect, bd);
		} else if (v == shareButton) {
			if (!JNIODef.IS_TMP_OBJID(objId) || saveSign(true)) {
				oFun.shareObj(this, objId, requestCompFav, true, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
			}
		} else if (v == mapViewButton || v == viewButton) {
			if (AppSettings.phoneLayout) {
				AppUtils.mainActivity.refreshMapView();
			}
			// mapViewButton opens tab 1 and viewButton tab 2 on main page 2; viewButton also hides
			// the map controller. Both finish this screen.
			if (v == mapViewButton) {
				tabIndex = 1;
			} else if (v == viewButton) {
				tabIndex = 2;
			} else {
				return;
			}

			AppUtils.mainActivity.switchPage(2);

			oFun.showObjItem(AppUtils.mainActivity, objId, tabIndex);
			if (v == viewButton) {
				AppUtils.mainActivity.mapController.hide();
			}
			UiHelper.finishWithOkExtras(this, null);
		} else if (v == latLngButton) {
			if (!JNIODef.IS_TMP_OBJID(objId) || saveSign(true)) {
				String sep = "";
				StringBuilder szInfo = new StringBuilder();
				// Lists the shapes that contain the mark, one per line joined by CRLF, stopping
				// with "..." after MAX_OBJ_BELONG_SHAPE_CNT entries. Because each entry is
				// formatted as separator, space, path/name, two shapes give " p1/n1\r\n p2/n2".
				VcSrhObjItem[] pmObj = JNIOMapSrv.GetSignBelongShapeInTree(objId, true);
				if (pmObj != null && pmObj.length > 0) {
					for (int i = 0; i < pmObj.length; i++) {
						if (i >= JNIODef.MAX_OBJ_BELONG_SHAPE_CNT) {
							szInfo.append(LangUtil.format("%s ...", sep));
							break;
						}
						szInfo.append(LangUtil.format("%s %s/%s", sep, DataUtils.bytesToString(pmObj[i].strPath),
								DataUtils.bytesToString(pmObj[i].strName)));
						if (sep.isEmpty())
							sep = "\r\n";
					}
				}
				Bundle bd = new Bundle();
				bd.putInt("idObj", objId);
				if (!szInfo.toString().isEmpty()) {
					bd.putString("strAreaIn", szInfo.toString());
				}
				UiHelper.startActivityForResultWithExtras(this, GetLatLngAltiActivity.class, requestShareFile, bd);
			}
		} else if (v == copyCoordButton) {
			if (!JNIODef.IS_TMP_OBJID(objId) || saveSign(true)) {
				String sName = UiHelper.getEditTextText(nameEdit);

				VcLatLng latlng = new VcLatLng();
				latlng.lng = sign.mp.lng;
				latlng.lat = sign.mp.lat;
				if (sign.bRealLl == 0) {
					JNIOCommon.GoogleLlToRealL(latlng);
				}

				// A null result means the position cannot be formatted and shows a not-supported
				// toast; otherwise the text is passed to the SMS composer with an empty recipient.
				String sInfo = oFun.formatPositionInfo(latlng.lat, latlng.lng, sign.iAltitude, sName);
				if (sInfo == null) {
					sInfo = LangUtil.translate("不支持该功能");
					oFun.showToast(MapMarkSetActivity.this, sInfo);
				} else {
					oFun.sendSms(MapMarkSetActivity.this, "", sInfo);
				}
			}
		} else if (v == tempButton) {
			Bundle bd = new Bundle();
			bd.putInt("iSelectTemp", 1);
			UiHelper.startActivityForResultWithExtras(MapMarkSetActivity.this, CommentTempMgrActivity.class,
					requestTemplate, bd);
		} else if (v == saveTemplateImage) {
			openCommentHtml(UiHelper.getEditTextText(commentEdit));

		} else if (v == attachSelectImage) {
			// attachNames comes from updateTelIcon on the comment; with no names the tap does
			// nothing.
			String[] nameArr = attachNames;
			if (nameArr == null || nameArr.length == 0) {
				return;
			}
			TelListActivity.launch(MapMarkSetActivity.this, nameArr);
		} else if (v == deleteSignButton) {
			String tip = LangUtil.translate("温馨提示");
			String msg = LangUtil.translate("确定要删除此标签的签名信息吗？");
			// After confirming, the signature is removed natively and locally by zeroing idMac,
			// then the signature rows are refreshed without reloading the mark.
			oFun.showConfirm(this, tip, msg, (dialog, which) -> {
				JNIOMapSrv.UnSignatureObjMapSign(objId);
				sign.idMac = 0;
				updateSignatureVisibility();
			});
		} else if (v == signatureInfoButton) {
			if (sign.idMac != 0) {
				Bundle bd = new Bundle();
				bd.putInt("idObj", objId);
				UiHelper.startActivityWithExtras(this, SignatureInfoActivity.class, bd);
			}
		} else if (v == attachNameLabel) {
			if (!oFun.checkObjPermission(this, objId, 0, false, true, 0))
				return;
			// isCompass is set at the end of onCreate; a compass attachment opens the compass
			// screen with code 24006 instead of the attachment settings.
			if (isCompass) {
				VcMapSignExtInfo pExt = this.sign.ei;
				Bundle bd = new Bundle();
				bd.putSerializable("oMapSignExtInfo", pExt);
				UiHelper.startActivityForResultWithExtras(this, CompassSetActivity.class,
						24006, bd);
			} else {
				Bundle bd = new Bundle();
				bd.putInt("idObj", objId);
				UiHelper.startActivityForResultWithExtras(this, SignAttachSetActivity.class, requestAttachSet, bd);
			}
		} else if (v == fontButton) {
			if (!oFun.checkObjPermission(this, objId, 0, false, true, 0))
				return;
			VcMapSignExtInfo pExt = JNIOMapSrv.GetObjMapSignExtInfo(objId);
			if (pExt == null) {
				AppLog.logDetail(this, "GetMapSignExtInfo return null");
				return;
			}
			// For text types 0 to 2 a stored zero font colour is shown as white, set with
			// Color.rgb(0xff, 0xff, 0xff).
			if (sign.iTxtType <= 2) {
				if (pExt.dwFontClr == 0) {
					pExt.dwFontClr = Color.rgb(0xff, 0xff, 0xff);
				}
			}

			Bundle bd = new Bundle();
			bd.putInt("idGroup", groupId);
			bd.putSerializable("oMapSignExtInfo", pExt);
			UiHelper.startActivityForResultWithExtras(this, SignFontSetActivity.class, requestFontSet, bd);
		} else if (v == groupTextView) {
			Bundle bd = new Bundle();
			bd.putInt("idGroupSel", groupId);
			bd.putInt("iCompFav", 2);
			UiHelper.startActivityForResultWithExtras(MapMarkSetActivity.this, MapGroupSelActivity.class, requestGroupSelect, bd);

		} else if (v == levelButton) {
			oFun.showLevelPicker(MapMarkSetActivity.this, (level, maxLevel) -> {
				// The picked minimum level index is converted to a level with
				// OBJ_MAP_LEVEL_IDX_TO_LV, while the maximum is stored as given; saveSign later
				// checks that the two are in order.
				sign.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(level);
				sign.iShowLevelMax = maxLevel;

			    UiHelper.setTextIfChanged(levelButton, JNIOCommon.GetMapObjShowLevelTxt(sign.iShowLevel, sign.iShowLevelMax));
			}, sign.iShowLevel, sign.iShowLevelMax);
		} else if (v == textPosButton) {

			DialogInterface.OnClickListener OnClkSel = (dialog, which) -> {
				textOptions.valueIndex = which;
				UiHelper.setTextIfChanged(textPosButton, textOptions.getCurrentName());
				dialog.dismiss();
			};

			oFun.showSingleChoice(MapMarkSetActivity.this, staTexts, textOptions.title, textOptions.valueIndex, OnClkSel);
		} else if (v == navigateMapButton) {
			openMapNavigation();
		} else if (v == editMapButton) {
			// editMapButton and shareMapButton call the same third-party map helper, differing
			// only in the boolean second argument.
			oFun.openThirdPartyMap(MapMarkSetActivity.this, true, UiHelper.getEditTextText(nameEdit), sign, false);
		} else if (v == eventButton) {

			Bundle bd = new Bundle();
			bd.putSerializable("oSerializable", sign.mse);
			bd.putBoolean("bShape", false);
			UiHelper.startActivityForResultWithExtras(MapMarkSetActivity.this, MarkEventSetActivity.class, requestEventSet, bd);

		} else if (v == set3dButton) {
			// The 3D view result comes back as request3dView and updates sign.mov3d.
			if (!JNIODef.IS_TMP_OBJID(objId) || saveSign(true)) {// 临时对象需要先保存
				Bundle bd = new Bundle();
				bd.putInt("idObj", objId);
				bd.putSerializable(Set3dViewActivity.mov3dKey, sign.mov3d);
				bd.putString(Set3dViewActivity.typeKey, objTypeKey);
				UiHelper.startActivityForResultWithExtras(this, Set3dViewActivity.class, request3dView, bd);
			}
		} else if (v == shareMapButton) {
			oFun.openThirdPartyMap(MapMarkSetActivity.this, false, UiHelper.getEditTextText(nameEdit), sign, false);
		} else if (v == stylePicker || v == styleImage) {

			DialogInterface.OnClickListener OnClkSelect = (dialog, which) -> {
				textType = which;
				UiHelper.setTextIfChanged(stylePicker, styleNames[textType]);
				updatePanelVisibility();
				// Choosing the custom style opens the font settings at once, provided the
				// permission check passes.
				if (which == 3) {// 自定义名称显示风格时打开字体设置
					if (!oFun.checkObjPermission(this, objId, 0, false, false, 0))
						return;
					onClick(fontButton);
				}

				dialog.dismiss();
			};

			oFun.showSingleChoiceGravity(MapMarkSetActivity.this, styleNames, LangUtil.translate("风格"), Gravity.CENTER, textType,
					OnClkSelect, null);
		} else if (v == layerButton) {

			DialogInterface.OnClickListener OnClkSel = (dialog, which) -> {
				layerIndex = which;
				UiHelper.setTextIfChanged(layerButton, layerNames[layerIndex]);
				dialog.dismiss();
			};

			oFun.showSingleChoice(MapMarkSetActivity.this, layerNames, LangUtil.translate("叠放层次"), layerIndex, OnClkSel);
		} else if (v == gpsEventButton || v == gpsEventImage) {

			DialogInterface.OnClickListener OnClkSelect = (dialog, which) -> {
				gpsEventIndex = which;
				UiHelper.setTextIfChanged(gpsEventButton, gpsEventNames[gpsEventIndex]);
				updatePanelVisibility();
				// Choosing "respond" opens the event settings at once so a radius can be set.
				if (which == 1) {// 选择响应时打开事件设置
					onClick(eventButton);
				}
				dialog.dismiss();
			};

			oFun.showSingleChoiceGravity(MapMarkSetActivity.this, gpsEventNames, LangUtil.translate("GPS事件"), Gravity.CENTER,
					gpsEventIndex, OnClkSelect, null);
		} else if (v == qrButton) {
			int[] iOutLen = new int[1];
			byte[] imageBuf = JNIOCommon.CreateObjTxtQRcodeLogoImage(objId, iOutLen);
			// An empty buffer means the object holds too much data for a QR code; the alert
			// explains the limit on vertex count.
			if (imageBuf.length == 0) {
				oFun.showAlert(this, null, LangUtil.translate("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
				return;
			}
			VcMemData pData = JNIOCommon.ByteArrayToMemData(imageBuf);
			String title = UiHelper.getEditTextText(nameEdit);
			// The image gets the mark name plus ".png" as its title, or null when the name is
			// empty.
			pData.sData = title.isEmpty() ? null : LangUtil.format("%s%s", title, ".png");

			Bundle bd = new Bundle();
			bd.putSerializable("oMemData", pData);
			bd.putBoolean("qr", true);
			UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, bd);
		} else if (v == genObjButton) {
			Bundle bd = new Bundle();
			bd.putSerializable("oMapSign", sign);

			UiHelper.startActivityWithExtras(this, MapMarkGenObjActivity.class, bd);

		} else if (v == editButton) {
			// A signed mark cannot be moved until its signature is removed.
			if (sign.idMac != 0) {
				oFun.showAlert(this, null, LangUtil.translate("请先删除签名再进行编辑"));
				return;
			}

			if (!JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				oFun.moveObjsOnMap(this, new int[] { objId }, false);
			} else {
				// For a company favorite mark, a positive id names the first object that cannot be
				// changed. Otherwise, after the permission check, the editor finishes, the move
				// state is reset and the move starts on the main activity.
				int objID = JNICompFavo.GetCannotOptFirstObjId(0, new int[] { objId });

				if (objID > 0) {
					oFun.showObjNotOperable(this, objID, true);
					return;
				} else if (oFun.checkObjPermission(this, objId, 0, false, true, 0)) {
					UiHelper.finishWithOkExtras(this, null);
					AppSettings.moveEditStep = 0;
					AppSettings.moveEditChanged = false;
					AppUtils.mainActivity.startMoveObj(objId);
				}
			}
		} else if (v == expandImage) {
			// The expanded state is kept in mainActivity.expandFlags[0], which onCreate reads to
			// restore it the next time.
			if (UiHelper.isGone(expandLayout)) {
				AppUtils.mainActivity.expandFlags[0] = 1;
				UiHelper.setVisibilityIfChanged(expandLayout, View.VISIBLE);
			} else {
				AppUtils.mainActivity.expandFlags[0] = 0;
				UiHelper.setVisibilityIfChanged(expandLayout, View.GONE);
			}
		} else if (v == copyImage) {
			oFun.copyEditText(this, nameEdit);// 复制名称
		} else if (v == clickEventButton) {

			DialogInterface.OnClickListener OnClkSelect = (dialog, which) -> {
				clickEventIndex = which;
				UiHelper.setTextIfChanged(clickEventButton, clickEventNames[clickEventIndex]);
				dialog.dismiss();
			};

			oFun.showSingleChoiceGravity(MapMarkSetActivity.this, clickEventNames, LangUtil.translate("点击事件"), Gravity.CENTER,
					clickEventIndex, OnClkSelect, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The order matters. Extras and the main activity must exist first; the map centre is captured
	 * before the layout is built; setLabels runs before loadSignInfo so its header text is not
	 * overwritten; and the widgets are filled only after `sign` is loaded. Any failure finishes
	 * the activity at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.logInfo(this, "onCreate");
		if (!initBundleData() || AppUtils.mainActivity == null) {
			finish();
			return;
		}
		if (RomUtil.isEmui()){
			mapX = AppUtils.mainActivity.getMapX();
			mapY = AppUtils.mainActivity.getMapY();
			if(JNIOMapSrv.Is3DFullMode())
				mov3dView = JNIOm3d.GetScreenMid3DView();
		}

		setContentView(ResourceIds3.mapMarkSet);
		toolbar = findViewById(ViewIds.toolbar);
		groupLabel = findViewById(ViewIds.groupLabel);
		saveLabel = findViewById(ViewIds.saveLabel);
		saveButton = findViewById(ViewIds.saveButton);
		nameLabel = findViewById(ViewIds.nameLabel);
		nameEdit = findViewById(ViewIds.nameEdit);
		commentLabel = findViewById(ViewIds.commentLabel);
		tempButton = findViewById(ViewIds.tempButton);
		saveTemplateImage = findViewById(ViewIds.saveTemplateImage);
		attachSelectImage = findViewById(ViewIds.attachSelectImage);
		commentEdit = findViewById(ViewIds.commentEdit);
		folderLabel = findViewById(ViewIds.folderLabel);
		groupTextView = findViewById(ViewIds.groupTextView);
		attachLabel = findViewById(ViewIds.attachLabel);
		attachNameLabel = findViewById(ViewIds.attachNameLabel);
		iconLabel = findViewById(ViewIds.iconLabel);
		iconLayout = findViewById(ViewIds.iconLayout);
		iconButton = findViewById(ViewIds.iconButton);
		styleLabel = findViewById(ViewIds.styleLabel);
		stylePicker = findViewById(ViewIds.stylePicker);
		styleImage = findViewById(ViewIds.styleImage);
		fontButton = findViewById(ViewIds.fontButton);
		stylePanel = findViewById(ViewIds.stylePanel);
		timeLayout = findViewById(ViewIds.timeLayout);
		createTimeLayout = findViewById(ViewIds.createTimeLayout);
		createTimeLabel = findViewById(ViewIds.createTimeLabel);
		createTimeValue = findViewById(ViewIds.createTimeValue);
		modifyTimeLayout = findViewById(ViewIds.modifyTimeLayout);
		modifyTimeLabel = findViewById(ViewIds.modifyTimeLabel);
		modifyTimeValue = findViewById(ViewIds.modifyTimeValue);
		layerLabel = findViewById(ViewIds.layerLabel);
		layerButton = findViewById(ViewIds.layerButton);
		heightLayout = findViewById(ViewIds.heightLayout);
		distanceLabel = findViewById(ViewIds.distanceLabel);
		levelValue = findViewById(ViewIds.levelValue);
		distanceEdit = findViewById(ViewIds.distanceEdit);
		rootLayout = findViewById(ViewIds.rootLayout);
		levelLabel = findViewById(ViewIds.levelLabel);
		levelButton = findViewById(ViewIds.levelButton);
		pointLayout = findViewById(ViewIds.pointLayout);
		positionLabel = findViewById(ViewIds.positionLabel);
		textPosButton = findViewById(ViewIds.textPosButton);
		gpsEventLabel = findViewById(ViewIds.gpsEventLabel);
		eventPanel = findViewById(ViewIds.eventPanel);
		eventButton = findViewById(ViewIds.eventButton);
		gpsEventButton = findViewById(ViewIds.gpsEventButton);
		gpsEventImage = findViewById(ViewIds.gpsEventImage);
		bottomPanel = findViewById(ViewIds.bottomPanel);
		clickEventLabel = findViewById(ViewIds.clickEventLabel);
		clickEventButton = findViewById(ViewIds.clickEventButton);
		signatureInfoButton = findViewById(ViewIds.signatureInfoButton);
		deleteSignButton = findViewById(ViewIds.deleteSignButton);
		shareButton = findViewById(ViewIds.shareButton);
		copyCoordButton = findViewById(ViewIds.copyCoordButton);
		mapViewButton = findViewById(ViewIds.mapViewButton);
		viewButton = findViewById(ViewIds.viewButton);
		saveActionButton = findViewById(ViewIds.saveActionButton);
		deleteButton = findViewById(ViewIds.deleteButton);
		shareLocationButton = findViewById(ViewIds.shareLocationButton);
		latLngButton = findViewById(ViewIds.latLngButton);
		navigateMapButton = findViewById(ViewIds.navigateMapButton);
		editMapButton = findViewById(ViewIds.editMapButton);
		set3dButton = findViewById(ViewIds.set3dButton);
		shareMapButton = findViewById(ViewIds.shareMapButton);
		hiddenLabel = findViewById(ViewIds.hiddenLabel);
		qrButton = findViewById(ViewIds.qrButton);
		editButton = findViewById(ViewIds.editButton);
		copyImage = findViewById(ViewIds.copyImage);
		genObjButton = findViewById(ViewIds.genObjButton);
		expandImage = findViewById(ViewIds.expandImage);
		expandLayout = findViewById(ViewIds.expandLayout);
		extraRow1 = findViewById(ViewIds.extraRow1);
		macLayout = findViewById(ViewIds.macLayout);
		signedLayout = findViewById(ViewIds.signedLayout);
		shareLabel = findViewById(ViewIds.shareLabel);
		favoriteLabel = findViewById(ViewIds.favoriteLabel);
		searchAroundLabel = findViewById(ViewIds.searchAroundLabel);
		deleteLabel = findViewById(ViewIds.deleteLabel);
		latLngAltLabel = findViewById(ViewIds.latLngAltLabel);
		openExternalLabel = findViewById(ViewIds.openExternalLabel);
		routeLabel = findViewById(ViewIds.routeLabel);
		thirdPartyMarkLabel = findViewById(ViewIds.thirdPartyMarkLabel);
		tagObjLabel = findViewById(ViewIds.tagObjLabel);
		qrLabel = findViewById(ViewIds.qrLabel);
		moveLabel = findViewById(ViewIds.moveLabel);
		shareSmsLabel = findViewById(ViewIds.shareSmsLabel);
		startPointLabel = findViewById(ViewIds.startPointLabel);
		endPointLabel = findViewById(ViewIds.endPointLabel);
		showSignLabel = findViewById(ViewIds.showSignLabel);
		deleteSignLabel = findViewById(ViewIds.deleteSignLabel);
		bottomRow = findViewById(ViewIds.bottomRow);
		compassRow = findViewById(ViewIds.compassRow);
		bottomLayout = findViewById(ViewIds.bottomLayout);
		bigChinaLayout = findViewById(ViewIds.bigChinaLayout);
		
		setLabels();

		if (!loadSignInfo()) {
			this.finish();
			return;
		}

		toolbar.setNavigationOnClickListener(view -> onNavigateBack());

		saveLabel.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		tempButton.setOnClickListener(this);
		saveTemplateImage.setOnClickListener(this);
		attachSelectImage.setOnClickListener(this);
		fontButton.setOnClickListener(this);
		attachNameLabel.setOnClickListener(this);
		levelButton.setOnClickListener(this);
		textPosButton.setOnClickListener(this);
		eventButton.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);
		signatureInfoButton.setOnClickListener(this);
		deleteSignButton.setOnClickListener(this);
		mapViewButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);
		saveActionButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		copyCoordButton.setOnClickListener(this);
		latLngButton.setOnClickListener(this);
		shareLocationButton.setOnClickListener(this);
		navigateMapButton.setOnClickListener(this);
		editMapButton.setOnClickListener(this);
		set3dButton.setOnClickListener(this);
		shareMapButton.setOnClickListener(this);
		styleImage.setOnClickListener(this);
		stylePicker.setOnClickListener(this);
		layerButton.setOnClickListener(this);
		gpsEventButton.setOnClickListener(this);
		gpsEventImage.setOnClickListener(this);
		groupTextView.setOnClickListener(this);
		genObjButton.setOnClickListener(this);
		qrButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		copyImage.setOnClickListener(this);
		expandImage.setOnClickListener(this);

		String signname = DataUtils.bytesToString(sign.strName);
		String edittextname = "";
		// A non-empty name from the extras replaces the stored name in the edit box.
		if (!"".equals(nameOverride)) {
			edittextname = nameOverride;
		} else {
			edittextname = signname;
		}
		UiHelper.setTextIfChanged(nameEdit, edittextname);

		String editextcomment = DataUtils.bytesToString(sign.pstrComment);
		UiHelper.setTextIfChanged(commentEdit, editextcomment);
		oFun.setupCommentEdit(commentEdit);

		commentEdit.setOnFocusChangeListener(this);

		sign.pstrComment = null;// 备注已读出，释放

		attachNames = MapFunctions.updateTelIcon(attachSelectImage, commentEdit);
		MapFunctions.showGroupPath(groupTextView, groupId);
		iconButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		updateIcon(sign.pic.iSignPic);

		// A stored text type past the end of styleNames falls back to 0 so the lookup stays in
		// range.
		textType = this.sign.iTxtType;
		if (textType >= styleNames.length) {
			textType = 0;
		}
		UiHelper.setTextIfChanged(stylePicker, styleNames[textType]);

		// The GPS event counts as on exactly when a trigger radius above zero is stored.
		gpsEventIndex = sign.mse.nRadius > 0 ? 1 : 0;
	    UiHelper.setTextIfChanged(gpsEventButton, gpsEventNames[gpsEventIndex]);
	    
	    clickEventIndex = sign.bClickEvent;
	    UiHelper.setTextIfChanged(clickEventButton, clickEventNames[clickEventIndex]);

		ArrayList<String> tmp = new ArrayList<String>();
		staTexts = new String[8];

		// Fills the name position labels for indices 0 through MAX_SIGN_TXT_SRAW_STA + 1
		// inclusive, into both staTexts and the list kept in textOptions.
		for (int i = 0; i <= JNIODef.MAX_SIGN_TXT_SRAW_STA + 1; ++i) {
			staTexts[i] = JNIOMultiLang.GetSignTxtStaTxt(i);

			tmp.add(JNIOMultiLang.GetSignTxtStaTxt(i));
		}

		textOptions.title = LangUtil.translate("名称位置");
		textOptions.names = tmp;
		textOptions.valueIndex = sign.iTxtShowStaSet;

		UiHelper.setTextIfChanged(levelButton, JNIOCommon.GetMapObjShowLevelTxt(sign.iShowLevel, sign.iShowLevelMax));
		UiHelper.setTextOrEmpty(textPosButton, textOptions.getCurrentName());

		// The stored overlay is one-based, so value 1 maps to index 0; anything out of range falls
		// back to 0.
		layerIndex = JNIODef.CK_GET_OVERLAY_VALUE(sign.iOverlayIdx, 7) - 1;
		if (layerIndex >= layerNames.length || layerIndex < 0) {
			layerIndex = 0;
		}
		UiHelper.setTextIfChanged(layerButton, layerNames[layerIndex]);
        updateSignatureVisibility();
		AppUtil.setAdjustResize(MapMarkSetActivity.this);
		// 检查附件名
		updateAttachmentName();
		updatePanelVisibility();

		MapFunctions.updateHtmlIcon(saveTemplateImage, commentEdit);
		// With bShowHtml set, the HTML comment editor opens as soon as the screen is built.
		if (showHtml) {// 直接打开html备注
			onClick(saveTemplateImage);
		}
		if (!JNIODef.IsBigChina()) {
			UiHelper.setVisibilityIfChanged(bottomLayout, View.GONE);
			UiHelper.setVisibilityIfChanged(bigChinaLayout, View.INVISIBLE);
		}

		int objForBottomRow = oFun.showExtraRows() ? View.VISIBLE : View.INVISIBLE;
		UiHelper.setVisibilityIfChanged(bottomRow, objForBottomRow);

		String sID = LangUtil.format("%d", objId);
		if (!sID.isEmpty()) {
			byte[] iHide = new byte[1];
			String path =  MapFunctions.getObjItemHideInfo(objId, iHide);
			// A nonzero hide flag shows the plain hidden notice; otherwise a returned path shows
			// the notice with that path.
			if (iHide[0] != 0){
				hiddenLabel.setVisibility(View.VISIBLE);
				UiHelper.setTextIfChanged(hiddenLabel, LangUtil.translate("此对象处于隐藏状态"));
			} else if (path != null){
				hiddenLabel.setVisibility(View.VISIBLE);
				UiHelper.setTextIfChanged(hiddenLabel, LangUtil.format("%s[%s]", LangUtil.translate("此对象处于隐藏状态"), path));
			}
		}
		// Each time row appears only when its timestamp is nonzero, and either one also reveals
		// the shared time container.
		if(createTime != 0) {
			UiHelper.setVisibilityIfChanged(timeLayout, View.VISIBLE);
			String strTime = MapUtils.formatDateTime(createTime, "yyyy-mm-dd hh:mi:ss");
		    UiHelper.setTextIfChanged(createTimeValue, strTime);
			UiHelper.setVisibilityIfChanged(createTimeLayout, View.VISIBLE);
		}
		if(modifyTime != 0) {
			UiHelper.setVisibilityIfChanged(timeLayout, View.VISIBLE);
			String strTime = MapUtils.formatDateTime(modifyTime, "yyyy-mm-dd hh:mi:ss");
			UiHelper.setTextIfChanged(modifyTimeValue, strTime);
			UiHelper.setVisibilityIfChanged(modifyTimeLayout, View.VISIBLE);
		}
		boolean toTop= AppUtils.mainActivity.expandFlags[0] == 1;
 		expandLayout.setVisibility(toTop ? View.VISIBLE : View.GONE);
		// A compass attachment id turns the attachment row into the compass settings entry; this
		// also sets isCompass, which onClick reads.
		if(JNIOMapSrv.IS_ATTA_ID_COMPASS(sign.ei.idExt)) {
			UiHelper.setTextIfChanged(attachLabel, LangUtil.translate("设置罗盘"));
			isCompass = true;
		}
	}

	/**
	 * Frees the loaded HTML buffers and clears AppSettings.useLastGroup, which loadSignInfo and
	 * the save branch read, before the platform teardown.
	 */
	@Override
	protected void onDestroy() {
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtml);
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(commentHtmlOmap);
		commentHtml = null;
		commentHtmlOmap = null;
		AppSettings.useLastGroup = false;
		AppLog.logInfo(this, " function onDestroy");

		super.onDestroy();
	}

	/**
	 * When the comment box loses focus, the template icon, phone-list icon and attachNames are
	 * refreshed from its current text.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == commentEdit && !hasFocus) {// 失去焦点时刷新状态
			MapFunctions.updateHtmlIcon(saveTemplateImage, commentEdit);
			attachNames = MapFunctions.updateTelIcon(attachSelectImage, commentEdit);
		}
	}

	/**
	 * Sends the hardware back key through onNavigateBack so the temporary-mark cleanup also runs,
	 * and consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onNavigateBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning from WeChat lands here, and resumeSharing then offers the next attachment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeSharing();
	}
}
