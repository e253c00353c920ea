/*
 * Screen for creating or editing a cloud-space group or object, or uploading an object into a
 * group space (qunId non-zero). The user edits the name and comment and picks what to upload from
 * one of several sources. Each pick is packed into a native message handle (fndMsgHandle), and
 * objType and objName are updated to match it. The right button runs OnBtnOverWrite, which checks
 * the input and then calls UploadOsCloudObj or UploadQunObj. These create a native upload record
 * in downloadHandle. Command replies registered in onCreate then reach onResult, which feeds them
 * to DealCmd until the upload finishes or fails; onDestroy unregisters the callbacks and frees
 * every native handle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.OvSerializableArray;

import java.util.ArrayList;

/**
 * Handles top-bar button clicks, list row clicks and, through ResultCallback, native command
 * replies that drive the upload.
 */
public class CompOsGroupSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	
	TopBarViews actionBar;

	 ListView listView;
	 
	 /**
	  * Request codes for the pickers, matched in onActivityResult. Name and comment edits reuse
	  * itemNameType and itemCommentType as request codes, and two pickers use the literals 21104
	  * and 21101. All of these must stay distinct, or one picker's result would land in another's
	  * branch.
	  */
	 final int reqAttaSelect = 1002;
	 final int reqTempSelect = 1003;
	 final int reqAttaOpt = 1004;
	 final int reqCusMapSelect = 1005;
	 final int reqRelatePointSelect = 1006;
	 final int reqRelateProjSelect = 1007;
	 final int reqMerCoordSelect = 1008;
	 final int reqFillPatSelect = 1009;
	 final int reqWebPluginSelect = 101;
	 
	 boolean limited = false;
	 /**
	  * 0 means a group (see UploadOsCloudObj and the title choice in onCreate). After a pick it
	  * holds the message type in the high 16 bits and the sign type in the low bits: message type
	  * 3 with sign 0x1c gives 3<<16 | 28 = 196636.
	  */
	 int objType = 0;
	 long parentId = 0;
	 /**
	  * A non-zero value switches to the group-space path: upload goes through UploadQunObj, the
	  * comment row is hidden, and the 562/570/572 command callbacks are registered.
	  */
	 long qunId = 0;
	 boolean company = true;
	 /**
	  * A non-zero downloadHandle marks an upload in progress and blocks a second one. fndMsgHandle
	  * is the packed payload from the current pick. mergeMsgHandle holds attachments chosen for
	  * merging in the attachment-option screen.
	  */
	 long downloadHandle = 0,
	 fndMsgHandle = 0,
	 mergeMsgHandle = 0;
	 /**
	  * Attachment ids and their total byte length from the attachment-option screen. attaLen is
	  * added to the size shown in the object row and passed to InitUploadInfo.
	  */
	 long []attaIds = null;
	 long attaLen = 0;
	 /**
	  * Tree result loaded by LoadObjTreeRet1 when a password is given. The one-element arrays are
	  * out parameters, and failCounts[0] is the number of objects reported as failed or ignored.
	  * The favorites entry in ShowAttachMenu resets all three before opening the picker.
	  */
	 long objTreeRetHandle = 0;
	 int []objTreeCodes = new int[1];
	 int []failCounts = new int[1];
	 String objName = null,objSizeText = null,objComment = null;
	 /**
	  * Non-null when an existing object is being edited. It supplies the prefilled name and
	  * comment, the id used as parent on upload, the password flag and the stored data length.
	  */
	 VcOsCloudObjHdr cloudObjHdr;
	 
	 /**
	  * TreeNode rows shown by the adapter; refreshItemList clears and rebuilds the whole list each
	  * time.
	  */
	 ArrayList itemList = new ArrayList();
	 ItemListAdapter4 adapter = null;
	 /**
	  * Row codes. The owner and crypt rows are added hidden, and rows with code -1 fall through to
	  * the default case in onItemClick.
	  */
	 final int itemNameType = 21;
	 final int itemCommentType = 22;
	 final int itemOwnerType = 31;
	 final int itemCryptType = 32;
	 final int itemObjType = 41;
	 
	 /**
	  * Returns false only when the intent has no extras, and onCreate then finishes. Missing keys
	  * take Bundle defaults (0 or false), except bCompany, which defaults to true. The name and
	  * comment are prefilled only when a header is present; otherwise they stay null until edited
	  * or filled by a pick.
	  */
	 boolean InitBundleData()
	 {
		 Bundle b = getIntent().getExtras();
         if(b == null)
        {
        	AppLog.logDetail(this, "InitBundleData bundle == null");
    		return false;
        }
         
         qunId = b.getLong("lValud_idQun");
         parentId = b.getLong("idParent");
         objType = b.getInt("iType");
         limited = b.getBoolean("bLimit");
         cloudObjHdr = DataUtils.castObject(b.getSerializable("oOsCloudObjHdr"),VcOsCloudObjHdr.class);
         company = b.getBoolean("bCompany",true);
         if(cloudObjHdr != null)
         {
        	 objName = DataUtils.bytesToString(cloudObjHdr.strName);
        	 objComment = DataUtils.bytesToString(cloudObjHdr.strComment);
         }
		 return true;
	 }
	 
	 /**
	  * onCreate overwrites this title afterwards with one chosen from qunId, objType and
	  * cloudObjHdr.
	  */
	 void InitTitles()
	 {
		 UiHelper.setTextIfChanged(actionBar.titleText,LangUtil.translate("标题"));UiHelper.setTextIfChanged(actionBar.rightButton,LangUtil.translate("确定"));
	 }
	 
	 /**
	  * Sends the set-group or set-object request, then creates the native upload record bound to
	  * the payload so replies in onResult can advance it. idUsedParent is the edited object's id
	  * or 0, and idCrypt is 0 when no password key applies. If an upload record already exists, it
	  * shows a message and does nothing else.
	  */
	 void UploadOsCloudObj(long idUsedParent,long idCrypt)
	 {
		 if(downloadHandle != 0)
		 {
			 oFun.showMessage(this,LangUtil.translate("未知错误"));
			 return ;
		 }
		 // Stays disabled until CancelUpload re-enables it, so the request cannot be sent twice.
		 UiHelper.setEnabledIfChanged(actionBar.rightButton,false);
		 
		 long handle = 0;
		 
		 // The group request carries no payload handle, but both branches hand fndMsgHandle to
		 // InitUploadInfo.
		 if(objType == 0)//分组
		 {
			 JNIOmClient.SendSetOsCloudGroup(company,parentId,idUsedParent,objName,objComment,idCrypt);
			 handle = fndMsgHandle;
		 }
		 else
		 {
			 JNIOmClient.SendSetOsCloudObj(company,parentId,idUsedParent,objName,objComment,idCrypt,objType,fndMsgHandle);
			 handle = fndMsgHandle;
		 }
		 // The last argument is the group-space id; it is 0 on this cloud-space path.
		 downloadHandle = JNICompOsData.NewCompOsDownload();
		 JNICompOsData.InitUploadInfo(downloadHandle, handle, mergeMsgHandle, attaIds, attaLen, objName, parentId, 0);
		 // The global flag and message 707 are reset the same way in CancelUpload and onDestroy.
		 aldadorMapActivity.uploading = true;
		 if(AppUtils.mainActivity != null)
			 AppUtils.mainActivity.postHandlerMessage(707);
	 }
	 /**
	  * Same sequence as UploadOsCloudObj, but sends a group-space set request and passes qunId to
	  * InitUploadInfo.
	  */
	 void UploadQunObj()
	 {
		 if(downloadHandle != 0)
		 {
			 oFun.showMessage(this,LangUtil.translate("未知错误"));
			 return ;
		 }
		 UiHelper.setEnabledIfChanged(actionBar.rightButton,false);
		 
		 long handle = 0;
		 JNIOmClient.SendSetQunObj(company, true, qunId, parentId,0, objName,objType,fndMsgHandle);
		 handle = fndMsgHandle;
		 downloadHandle = JNICompOsData.NewCompOsDownload();
		 JNICompOsData.InitUploadInfo(downloadHandle, handle, mergeMsgHandle, attaIds, attaLen, objName, parentId, qunId);
		 aldadorMapActivity.uploading = true;
		 if(AppUtils.mainActivity != null)
			 AppUtils.mainActivity.postHandlerMessage(707);
	 }

	 /**
	  * Checks run in this order: the name must be non-empty, and the payload must not exceed
	  * MAX_FILE_LEN. In group space, a payload is required and the quota is checked. In cloud
	  * space, '/' is rejected in the name, a new object needs a payload, the name must not
	  * collide, and an encrypted existing object prompts for its password.
	  */
	 void OnBtnOverWrite()
	 {
		 if(objName == null || objName.isEmpty())
		{
			oFun.showMessage(this, LangUtil.translate("名称不能为空"));
			return ;
		}
		
		// The code treats a length of 0 as nothing picked yet.
		int fileLen = JNIOMapSrv.GetFndMsgLen(fndMsgHandle);
		if(fileLen > JNIODef.MAX_FILE_LEN)
		{
			String sizetext = JNIOCommon.hfmtbytes(JNIODef.MAX_FILE_LEN);
			oFun.showErrorDialog(this,null,LangUtil.fillPlaceholders(LangUtil.translate("文件大小不能超出%1"),sizetext));
			return ;
		}
		
		if(qunId != 0)	//群空间
		{
			if(fileLen == 0)
			{
				oFun.showErrorDialog(this,null,LangUtil.translate("您需要先选择上传对象"));
				return ;
			}
			
			VcUserQunDetail qun = JNIOmClient.GetQunDetail(company,true,qunId);
			if(qun == null || qun.uqi == null)
			{
				oFun.showMessage(this,LangUtil.translate("未知错误"));
				return ;
			}
			
			// Multiplying by 1024L makes the limit a long, so large limits cannot overflow int.
			// With a 100 MB limit (104857600 bytes), 104000000 bytes used plus a 900000-byte file
			// gives 104900000, so the upload is refused.
			if(fileLen + qun.uqi.nUseBytes > qun.uqi.nLimitMb * 1024 * 1024L)
			{
				oFun.showErrorDialog(this,null,LangUtil.translate("无法上传,将超出群空间限制"));
				return ;
			}
			
			// The group-space path skips the '/' check and the duplicate-name check below.
			UploadQunObj();
			return ;
		}
		
		if(objName.indexOf('/') >= 0)
		{
			oFun.showErrorDialog(this,null,LangUtil.translate("名称不能含有非法字符"));
			return ;
		}

		long idUsedParent = 0;
		
		// An existing object passes its own id as the parent. A new group (objType 0) may be sent
		// with no payload, but a new object may not.
		if(cloudObjHdr != null)
		{
			idUsedParent = cloudObjHdr.idObj;
		}
		else
		{
			if(objType > 0)
			{
				if(fileLen == 0)
				{
					oFun.showErrorDialog(this,null,LangUtil.translate("您需要先选择上传对象"));
					return ;
				}
			}
		}

		// Checked only while that manager activity has a live instance; idUsedParent is passed
		// along with the name.
		if(CompShareCloudMgrActivity.instance != null

			&& CompShareCloudMgrActivity.instance.isNameTakenByOther(objName, idUsedParent))
		{
			oFun.showMessage(this,LangUtil.translate("已存在相同的名称"));
			return ;
		}

		// For an encrypted object, the upload starts from the dialog callback with a key derived
		// from the typed password. The return stops the unencrypted call below from also running.
		if(cloudObjHdr != null && cloudObjHdr.idCrypt > 0)
		{
			// A final copy lets the lambda capture the parent id.
			final long idParentForPwd = idUsedParent;
			DialogUtils.showSimpleInputDialog(this,((String strPwd)->{
				long idCrypt = JNIOCommon.MakeOsCloudPasswdKey( strPwd);
				UploadOsCloudObj(idParentForPwd,idCrypt);
			}), LangUtil.translate("密码"), LangUtil.format("%s:", LangUtil.translate("请输入密码")), null, null, null, 3);
		    return;
		}

		UploadOsCloudObj(idUsedParent,0);
	 }
		
		
		/**
		 * Under the object lock, collects the relate signs of the current selection into a native
		 * set, converts it to an int array and frees the set. If any exist, it asks whether to
		 * include them. Both answers re-enter addSelectedObjs with getRealObj false, so the
		 * question is not asked again: yes passes the related ids and no passes null. Returns true
		 * when the dialog was shown.
		 */
		public boolean confirmLinkedSelection(int []selectedObjs,String pwd)
		{
			JNIOMapSrv.LockObj(true);
			long hDwordSet = JNIOConvObj.NewObjDwordSet();
			boolean bHaveRelate = JNIOMapSrv.GetSelectedObjItemRelateSign(hDwordSet, false);
			JNIOMapSrv.UnLockObj(true);
			int retObj[] = JNIOConvObj.DwordSetToIntList(hDwordSet);
			JNIOConvObj.FreeObjDwordSet(hDwordSet);
			if(bHaveRelate && retObj != null && retObj.length > 0)
			{
				String msgString = LangUtil.fillPlaceholders(LangUtil.translateWithLong("轨迹关联了%1个标签, 是否要一起选中？",retObj.length), retObj.length);
				DialogInterface.OnClickListener okListener = (DialogInterface dialog, int which) -> {
					addSelectedObjs(selectedObjs,retObj,pwd,false);
				};
				DialogInterface.OnClickListener noListener = (DialogInterface dialog, int which) -> {
					addSelectedObjs(selectedObjs,null,pwd,false);
				};
				oFun.showYesNoDialog(this, null, msgString, okListener,LangUtil.translate("是"),noListener , LangUtil.translate("否"));
				return true;
			}
			return false;
		}
			
		/**
		 * Frees the upload record, clears the global flag and re-enables the button. The payload
		 * handles are kept, so the user can press the button again. With downloadHandle 0, only
		 * the flag, the button and the message are touched.
		 */
		void CancelUpload()
		{
			aldadorMapActivity.uploading = false;
			if(downloadHandle != 0)
			{
				JNICompOsData.DelCompOsDownload(downloadHandle);
				downloadHandle = 0;
			}
			UiHelper.setEnabledIfChanged(actionBar.rightButton,true);
			if(AppUtils.mainActivity != null)
				 AppUtils.mainActivity.postHandlerMessage(707);
		}
	 
	/**
	 * Turns a favorites selection into the payload. It loads the tree result if a password was
	 * given, optionally asks about related signs, copies the selected items into a new native
	 * group and encodes it into a fresh fndMsgHandle. It then sets objType and a default name,
	 * frees the group, opens the attachment-option screen if related attachments exist, and
	 * refreshes the rows.
	 */
	public void addSelectedObjs(int []selectedObjs, int [] retObj, String pwd, boolean getRealObj) {
		JNIOMapSrv.LockObj(true);
		// The load is skipped when a result is already held. This covers the dialog callbacks,
		// which re-enter with the result still loaded from the first call.
		if(pwd != null && objTreeRetHandle == 0)
		{
			objTreeRetHandle = JNIOMapSrv.LoadObjTreeRet1(objTreeCodes, failCounts, DataUtils.utf8Bytes(pwd));
		}
		if(getRealObj)
		{
			// The lock is released because confirmLinkedSelection takes and releases it on its
			// own. If the dialog was shown, this call ends and the dialog answer continues the
			// work.
			JNIOMapSrv.UnLockObj(true);
			boolean bDialogShown = this.confirmLinkedSelection(selectedObjs,pwd);
			JNIOMapSrv.LockObj(true);
			if(bDialogShown)
			{
				JNIOMapSrv.UnLockObj(true);
				return ;
			}
		}
		long hGroup = JNIOmShare.NewGroupItem(0);
		VcObjItem pMapObjSign = JNIOMapSrv.GetObjItemObjItem(hGroup, 0);
		JNIOMapSrv.SelectObjItemInTree(selectedObjs, false, 0);
		JNIOMapSrv.CopySelectedObjItemToGroup(hGroup,null, false, 0);
		// Related ids are added as a list group only when the group's first item has type 30.
		if(retObj != null && retObj.length != 0 && pMapObjSign != null)
		{
			// a track line gets its related signs added as a group
			if (pMapObjSign.iType == 30)
			{
				long hListGroup = JNIOCommon.NewListGroupItem(retObj, null, false);
				if (hListGroup != 0)
				{
					JNIOMapSrvFunc.AddObjItemToGroup(pMapObjSign.lpObjBuf, -1,hListGroup, false);
				}
			}
		}
		if(objTreeRetHandle != 0)
		{
			JNIOMapSrv.UnLoadObjTreeRet1(objTreeRetHandle);
			objTreeRetHandle = 0;
		}
		JNIOMapSrv.UnLockObj(true);	
		// Runs after unlocking, dropping any earlier payload and attachment picks before the new
		// message is created.
		ClearPendingMsgs();

		fndMsgHandle = JNIOMapSrv.NewFndMsg();
		// On encode failure, both the group and the message are freed and the handle is zeroed, so
		// the size checks see no payload.
		if(!JNIOCommon.EncodeObjToSrvMsgExt(hGroup, fndMsgHandle, false))
		{
			JNIOmShare.CkFreeGroupItemTree(hGroup,true);
			JNIOMapSrv.FreeSrvMsg(fndMsgHandle, 1);
			fndMsgHandle = 0;
			oFun.showMessage(this,LangUtil.translate("未知错误"));
			return ;
		}
		if(pMapObjSign == null)
		{
			JNIOmShare.CkFreeGroupItemTree(hGroup, true);
			oFun.showMessage(this,LangUtil.translate("未知错误"));
			return ;
		}
		// The single child's type and name are used only when the group has exactly one child;
		// otherwise signType stays 0. The name is filled from the child only if it is still empty.
		VcObjGroup pGroup = DataUtils.castObject(JNIOMapSrv.GetObjItemObjSign(pMapObjSign.lpThis, 0, 30),VcObjGroup.class);
		int signType;
		if(pGroup != null && pGroup.nChild == 1)
		{
			signType = 0;
			
			VcObjItem pSign = JNIOMapSrv.GetObjItemObjItem(pGroup.lpChild, 0);
			if(pSign != null)
			{
				signType = pSign.iType;
			}
			if((objName == null || objName.isEmpty()) && pSign != null)
			{
				objName = DataUtils.bytesToString(JNIOMapSrv.GetObjItemObjName(pSign.lpThis, 0));
			}
		}
		else
		{
			signType = 0;
		}
		
		VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
		if(pMessage != null)
		{
			// high 16 bits: message type, low bits: object sign type
			objType = pMessage.type << 16 | signType;
		}
		
		long [] tempAttaId = new long[1];
		// tempAttaId[0] receives the total attachment length. The option screen's result
		// (reqAttaOpt) then fills attaIds or mergeMsgHandle.
		long [] attaIdList = JNIOCommon.GetSignRelateAttaFromObjItem(hGroup, tempAttaId);
		JNIOmShare.CkFreeGroupItemTree(hGroup, true);
		if(attaIdList != null && attaIdList.length > 0)
		{
			Bundle b = new Bundle();
			b.putLongArray("laAttaId", attaIdList);
			b.putLong("lAttaLen", tempAttaId[0]);
			b.putBoolean("bCompany", company);
			UiHelper.startActivityForResultWithExtras(this, CompOsObjAttaOptActivity.class, reqAttaOpt, b);
		}
		// When some objects failed, the rows refresh only after the OK button is pressed.
		if(failCounts[0] > 0)
		{
			oFun.showOkDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translateWithLong("有%1个对象加载失败或被忽略。",failCounts[0]),failCounts[0]),(DialogInterface dialog,int which)->{
				refreshItemList();
			}, LangUtil.translate("确定"));
		}
		else
		{
			refreshItemList();
		}
	}
	
	/**
	 * Rebuilds the rows. The name row is always added. The comment row is added outside group
	 * space. For an existing object, the hidden owner and crypt rows and a blank separator are
	 * added. The object-size row and the attachment summary are added when objType > 0 or in group
	 * space.
	 */
	public void refreshItemList()
	{
		itemList.clear();
		TreeNode node = new TreeNode(LangUtil.translate("名称"), itemNameType);
		node.value = objName;
		node.index = 32768;
		itemList.add(node);
		
		if(qunId == 0)
		{
			node = new TreeNode(LangUtil.translate("备注"), itemCommentType);
			node.index = 32768;
			node.value = objComment != null ? objComment : "";
			itemList.add(node);
		}
		
		if(cloudObjHdr != null)
		{
			node = new TreeNode(LangUtil.translate("拥有者"), itemOwnerType);
			node.value = JNIOCommon.GetFndNickText(cloudObjHdr.idUser, company, true);
			node.index = 32768;
			node.visible = false;
			itemList.add(node);
			
			node = new TreeNode(LangUtil.translate("使用访问密码"), itemCryptType);
			node.value = LangUtil.translate(cloudObjHdr.idCrypt > 0 ? "是" :"否");
			node.index = 32768;
			node.visible = false;
			itemList.add(node);
			
			node = new TreeNode("", -1);
			itemList.add(node);
		}
		if(objType > 0 || qunId != 0)
		{
			node = new TreeNode(LangUtil.translate("对象"),itemObjType);
			// With an empty payload and a header, the stored length is shown. Otherwise the
			// payload length plus attaLen is shown, so a 2048-byte payload with 1024 attachment
			// bytes shows 3072 formatted.
			int fndDataLen = JNIOMapSrv.GetFndMsgLen(fndMsgHandle);
			if(fndDataLen == 0 && cloudObjHdr != null)
			{
				fndDataLen = cloudObjHdr.nDataLen;
			}
			else
				fndDataLen += attaLen;
			node.value = (objSizeText = JNIOCommon.hfmtbytes(fndDataLen));
			node.index = 32768;
			itemList.add(node);
			
			// With attaLen 5000 and two ids, the row reads title, formatted size and "(2)". The
			// count is omitted when attaIds is null, as after a merge choice.
			if(attaLen > 0)
			{
				String title = LangUtil.translate("附件");
				String cont = JNIOCommon.hfmtbytes(attaLen);
				int attaNum = (attaIds != null ? attaIds.length : 0);
				String strNum = (attaNum > 0 ? LangUtil.format("(%d)", attaNum) : "");
				node = new TreeNode(LangUtil.format("%s: %s%s", title,cont,strNum), -1);
				itemList.add(node);
			}
		}
		// The adapter is created in onCreate before the first refresh, so this call depends on
		// onCreate having run.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Frees both native messages and zeroes their handles so a later call cannot free them twice.
	 * Each pick calls this before NewFndMsg, so a new pick replaces the old one. objName and
	 * objType are left unchanged.
	 */
	void ClearPendingMsgs()
	{
		attaIds = null;
		attaLen = 0;
		
		if(fndMsgHandle != 0)
		{
			JNIOMapSrv.FreeSrvMsg(fndMsgHandle, 1);
			fndMsgHandle = 0;
		}
		if(mergeMsgHandle != 0)
		{
			JNIOMapSrv.FreeSrvMsg(mergeMsgHandle, 1);
			mergeMsgHandle = 0;
		}
	}
	/**
	 * Builds the source menu; entries appear in the order added. Most entries open a picker whose
	 * result arrives in onActivityResult. The GEE and track-attribute entries build the payload
	 * directly, and the GEE entry appears only when IsGeeAllow(false) returns true.
	 */
	void ShowAttachMenu()
	{
		NamedCallbackList list = new NamedCallbackList();
		list.addNamedCallback(LangUtil.translate("收藏夹"), ()->{
			Bundle b = new Bundle();
			b.putBoolean("bRelateSign", true);
			b.putBoolean("bCompany", company);
			b.putBoolean("bcheckUnload", true);
			// Resets the tree-result state so addSelectedObjs starts with a fresh load and fresh
			// failure count.
			objTreeRetHandle = 0;
			failCounts = new int[1];
			objTreeCodes = new int[1];
			UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class, 21104, b);
		});
		list.addNamedCallback(LangUtil.translate("附件"), ()->{
			Bundle b = new Bundle();
			b.putInt("bDoSelect", 2);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this, SignAttachMgrActivity.class, reqAttaSelect,b);
		});
		list.addNamedCallback(LangUtil.translate("文件"), ()->{
			Bundle b = new Bundle();
			b.putBoolean("bMultiFile", true);
			b.putLong("nFileSize", JNIODef.MAX_SEND_ATTA_BYTE_SIZE);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, b);
		});
		list.addNamedCallback(LangUtil.translate("备注模板"), ()->{
			Bundle b = new Bundle();
			b.putInt("iSelectTemp", 2);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this,CommentTempMgrActivity.class,reqTempSelect, b);
		});
		list.addNamedCallback(LangUtil.translate("自定义地图"), ()->{
			Bundle b = new Bundle();
			b.putInt("iSltType", 2);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this,CusMapMgrActivity.class,reqCusMapSelect,b);
		});
		list.addNamedCallback(LangUtil.translateWithArg("单数", "关联点"), ()->{
			Bundle b = new Bundle();
			b.putInt("iSltType", 3);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this,RelatePointMgrActivity.class,reqRelatePointSelect,b);
		});
		list.addNamedCallback(LangUtil.translateWithArg("单数", "关联点方案"), ()->{
			Bundle b = new Bundle();
			b.putInt("iSltType", 2);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this,RelateProjMgrActivity.class,reqRelateProjSelect,b);
		});
		
		list.addNamedCallback(LangUtil.translate("横轴墨卡托投影坐标"), ()->{
			Bundle b = new Bundle();
			b.putInt("iSltType", 2);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this,MerCoordMgrActivity.class,reqMerCoordSelect,b);
		});
		list.addNamedCallback(LangUtil.format("%s[%s]", LangUtil.translate("自定义图案"), LangUtil.translate("图片")), ()->{
			Bundle b = new Bundle();
			b.putInt("iSltType", 2);
			b.putBoolean("bCadPattern", false);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this,FillPatMgrActivity.class,reqFillPatSelect,b);
		});
		list.addNamedCallback(LangUtil.format("%s[CAD]", LangUtil.translate("自定义图案")), ()->{
			Bundle b = new Bundle();
			b.putInt("iSltType", 2);
			b.putBoolean("bCadPattern", true);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this,FillPatMgrActivity.class,reqFillPatSelect,b);
		});
		if(JNIOmClient.IsGeeAllow(false))
		{
			list.addNamedCallback(LangUtil.translate("GEE协议服务"), ()->{
				// Returns with nothing changed if no config object is created. Otherwise it
				// replaces the name and the payload, and the low bits 0x30 match the sign type 48
				// used in AddFndMsgSignObj.
				long handle = JNIOMapSrv.NewGeEnterpriseCfgP();
				if(handle == 0)return;
		 		objName = LangUtil.translate("GEE协议服务");
		 		ClearPendingMsgs();
		 		fndMsgHandle = JNIOMapSrv.NewFndMsg();
		 		JNIOmShare.AddFndMsgSignObj(fndMsgHandle, handle,48);
		 		VcSrvMessage vhdr = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
		 		if(vhdr != null)
		 		{
		 			objType = 0x30 | (vhdr.type << 16);
		 		}
			 	refreshItemList();
			});
		}
		list.addNamedCallback(LangUtil.translate("网页插件"), ()->{
			Bundle b = new Bundle();
			b.putBoolean("bDirPatten", true);
			b.putBoolean("bCompany",company);
			UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, reqWebPluginSelect, b);
		});
		list.addNamedCallback(LangUtil.translate("轨迹扩展属性"), ()->{
			String name = LangUtil.translate("上传轨迹扩展属性");
			// Stops if the VIP check declines. The low bits 0x22 below match sign type 34.
			if(!oFun.confirmVipFeature(this,
					LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"),name)))return;
			
			long hSign = JNIOMapSrv.GetMapTrackAdvAttrP(true);
			if(hSign == 0)return;
	 		objName = LangUtil.translate("轨迹扩展属性");
	 		ClearPendingMsgs();
	 		fndMsgHandle = JNIOMapSrv.NewFndMsg();
	 		JNIOmShare.AddFndMsgSignObj(fndMsgHandle, hSign,34);
	 		VcSrvMessage vhdr = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
	 		if(vhdr != null)
	 		{
	 			objType = 0x22 | (vhdr.type << 16);
	 		}
			refreshItemList();
		});
		DialogUtils.showSingleChoiceDialog(this,LangUtil.translate("对象"),list);
	}
	
	 /**
	  * Results are handled here only when handleActivityResult returns a negative value, and
	  * missing extras end it. Most picker branches follow one pattern: take company from the
	  * result, return on an empty pick, clear the old payload, add each entry to a new message,
	  * and set objType to the message type plus the sign type. A default name is set from the
	  * first entry only when the message holds exactly one item and the name is empty.
	  */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0)
		 {
			 Bundle b = UiHelper.getResultExtras(resultCode, data);
			 if(b == null)return;
			 if(requestCode == itemNameType || requestCode == itemCommentType)
			 {
				 String textInfo = b.getString("strTxtInfo");
				 if(requestCode == itemNameType)
					 objName = textInfo;
				 else
					 objComment = textInfo;
				 refreshItemList();
			 }
			 else if(requestCode == reqAttaOpt)
			 {
				 boolean bUpload = b.getBoolean("bUpload");
				 company = b.getBoolean("bCompany");
				 if(bUpload)
				 {
					 long attaLen = b.getLong("lAttaLen");
					 long []attaId = b.getLongArray("laAttaId");
					 if(attaId == null || attaId.length == 0)
					 {
						 oFun.showMessage(this, LangUtil.translate("未知错误"));
						 return ;
					 }
					 if(b.getBoolean("bMerge"))
					 {
						 if(mergeMsgHandle != 0)
						 {
							 oFun.showMessage(this, LangUtil.translate("未知错误"));
							 return ;
						 }
						 mergeMsgHandle = JNIOMapSrv.NewFndMsg();
						 for(long id : attaId)
						 {
							 JNIOMapSrv.AddFndMsgSignAttachExt(mergeMsgHandle, id, false);
						 }
					 }
					 else
					 {
						 attaIds = attaId;
					 }
					 this.attaLen = attaLen;
				 }
				refreshItemList();
			 }
			 else if(requestCode == reqAttaSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				 long []dataList = b.getLongArray("idDataList");
					if(dataList == null || dataList.length == 0)
					{
						oFun.showMessage(this,LangUtil.translate("未知错误"));
						return ;
					}
					ClearPendingMsgs();
					
				 this.fndMsgHandle = JNIOMapSrv.NewFndMsg();
				 String fileName = null;
				 for(long id : dataList)
				 {
					 JNIOMapSrv.AddFndMsgSignAttachExt(fndMsgHandle, id, false);
					 if(fileName == null)
					 {
						 VcMapSignAttachment sa = JNIOMapSrv.GetMapSaData(id, true, true);
						 if(sa != null)
						 {
							 fileName = DataUtils.bytesToString(sa.strName);
							 fileName = JNIOCommon.CkAddFileNameExt(fileName, DataUtils.bytesToString(sa.strExtTypeName));
						 }
					 }
				 }
				VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				if(pMessage != null)
				{
					objType = 0x1c | (pMessage.type << 16);
				}
				int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
				if(fileName != null && fndMsgCnt == 1)
				{
					if(objName == null || objName.isEmpty())
					{
						 objName = fileName;
					}
				}
				refreshItemList();
			 }
			 else if(requestCode == 21104)
			 {
				 this.company = b.getBoolean("bCompany");
				 int []selectedObjs = MapObjSelActivity.selectedIds;
				 int []retObj = MapObjSelActivity.resultIds;
				 String pwd = b.getString("sPwd", null);
				 boolean getRealObj = b.getBoolean("bGetRealObj", false);
				 if(selectedObjs == null || selectedObjs.length == 0)
				 {
					return;
				 }
				 addSelectedObjs(selectedObjs, retObj, pwd, getRealObj);	 
			 }
			 else if(requestCode == 21101)
			 {
				 this.company = b.getBoolean("bCompany");
				 ArrayList<String> pathList = b.getStringArrayList("saPathLiat");
					if(pathList == null || pathList.isEmpty())
					{
						return ;
					}
					ClearPendingMsgs();
					
					fndMsgHandle = JNIOMapSrv.NewFndMsg();
					String fileName = null;
					for(String path : pathList)
					{
						JNIOCommon.AddFndMsgFileAtta(this.fndMsgHandle, path);
						if(fileName == null)
						{
							fileName = JNIOCommon.GetPathFileName(path);
						}
					}
					VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
					if(pMessage != null)
					{
						objType = 0x1c | (pMessage.type << 16);
					}
					int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
					if(fileName != null && fndMsgCnt == 1)
					{
						if(objName == null || objName.isEmpty())
						{
							 objName = fileName;
						}
					}
					refreshItemList();
			 }
			 else if(requestCode == reqWebPluginSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				 String strPath = b.getString("strPath");
				 byte []plugNameBuf = DataUtils.utf8Bytes(strPath);
				 int []errCode = new int[1];
				 VcWebPlugin plugInfo = JNIOCommon.GetWebPluginFromDir(plugNameBuf, errCode);
				 // Any negative code returns before the old payload is cleared, so the previous
				 // pick stays. -111 gets a dedicated message naming plugin.html.
				 if(errCode[0] < 0)
				 {
					if(errCode[0] == -111)
					{
						String indexName = "plugin.html";
						String fmtString = LangUtil.translate("指定的目录不存在[%1]插件文件");
						oFun.showErrorDialog(this, null, LangUtil.fillPlaceholders(fmtString, indexName));
					}
					else
						oFun.showMessage(this, LangUtil.translate("未知错误"));
					return ;
				 }
				 ClearPendingMsgs();
				 fndMsgHandle = JNIOMapSrv.NewFndMsg();
				 JNIOmShare.AddFndMsgSignObj(fndMsgHandle, plugInfo.lpThis, 50);
				 VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				 if(pMessage != null)
				 {
					objType = 0x32 | (pMessage.type << 16);
				 }
				 String fileName = LangUtil.translate("网页插件");
				 int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
					if(fndMsgCnt == 1)
					{
						if(objName == null || objName.isEmpty())
						{
							 objName = fileName;
						}
					}
					refreshItemList();
			 }
			 else if(requestCode == reqTempSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				ArrayList<String> tempNameList = b.getStringArrayList("saTempNameList");
				if(tempNameList == null || tempNameList.isEmpty())
				{
					return ;
				}
				ClearPendingMsgs();
				fndMsgHandle = JNIOMapSrv.NewFndMsg();
				String fileName = null;
				// Templates without data are skipped. Each temporary native template is freed
				// right after it is added, and the low bits 0x2b equal the sign type 43.
				for(String tempName:tempNameList)
				{
					VcCommentTemplate vCt = JNIOMapSrv.DbGetCommentTemplateData(tempName);
					if(vCt == null)continue;
					if(fileName == null)
					{
						fileName = tempName;
					}
					long handle = JNIOCommon.NewCommentTemplateP(vCt);
					JNIOmShare.AddFndMsgSignObj(this.fndMsgHandle, handle, 43);
					JNIOmShare.FreeCommentTemplate(handle, 1, true);
				}
				VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				if(pMessage != null)
				{
					objType = 0x2b | (pMessage.type << 16);
				}
				int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
				if(fileName != null && fndMsgCnt == 1)
				{
					if(objName == null || objName.isEmpty())
					{
						 objName = fileName;
					}
				}
				refreshItemList();
			 }
			 else if(requestCode == reqCusMapSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				ArrayList<Integer> customMapIdList = b.getIntegerArrayList("IntArrayListIdMap");
				if(customMapIdList == null || customMapIdList.isEmpty())
				{
					return ;
				}
				ClearPendingMsgs();
				fndMsgHandle = JNIOMapSrv.NewFndMsg();
				String fileName = null;
				// Maps without a config are skipped, and each config's own pointer is added with
				// sign type 37 (0x25).
				for(int mapId:customMapIdList)
				{
					VcCustomMap vCm = JNIOMapSrv.GetCustomMapCfg(mapId);
					if(vCm == null)continue;
					if(fileName == null)
					{
						fileName = DataUtils.bytesToString(vCm.strName);
					}
					JNIOmShare.AddFndMsgSignObj(this.fndMsgHandle, vCm.lpThis, 37);
				}
				VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				if(pMessage != null)
				{
					objType = 0x25 | (pMessage.type << 16);
				}
				int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
				if(fileName != null && fndMsgCnt == 1)
				{
					if(objName == null || objName.isEmpty())
					{
						 objName = fileName;
					}
				}
				refreshItemList();
			 }
			 else if(requestCode == reqRelatePointSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				 VcCadCoordAdj []pointSet = DataUtils.castObject(OvSerializableArray.gettSerializableArray(b,"oarrOvRelSel"), VcCadCoordAdj[].class);
				 if(pointSet == null || pointSet.length == 0)
				 {
					return ;
				 }
				 ClearPendingMsgs();
				 fndMsgHandle = JNIOMapSrv.NewFndMsg();
				 String fileName = null;
				 // Each relate point becomes a temporary native item that is added with sign type
				 // 36 (0x24) and then freed.
				 for(VcCadCoordAdj adj : pointSet){
					 if(fileName == null)
						 fileName = DataUtils.bytesToString(adj.strName);
					 long handle = JNIOCommon.NewOvRelatePtP(adj);
					 JNIOmShare.AddFndMsgSignObj(this.fndMsgHandle, handle, 36);
					 JNIOmShare.FreeMapObjItem(handle,36,1);
				 }
				 VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				if(pMessage != null)
				{
					objType = 0x24 | (pMessage.type << 16);
				}
				int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
				if(fileName != null && fndMsgCnt == 1)
				{
					if(objName == null || objName.isEmpty())
					{
						 objName = fileName;
					}
				}
				refreshItemList();
			 }
			 else if(requestCode == reqRelateProjSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				 VcOvRelateProj []pointSet = DataUtils.castObject(OvSerializableArray.gettSerializableArray(b,"ovProjSel"), VcOvRelateProj[].class);
				 if(pointSet == null || pointSet.length <= 0)
				 {
					return ;
				 }
				 ClearPendingMsgs();
				 fndMsgHandle = JNIOMapSrv.NewFndMsg();
				 String fileName = null;
				 // Same as the relate points, using sign type 42 (0x2a).
				 for(VcOvRelateProj adj : pointSet){
					 if(fileName == null)
						 fileName = DataUtils.bytesToString(adj.strName);
					 long handle = JNIOCommon.NewOvRelateProjP(adj);
					 JNIOmShare.AddFndMsgSignObj(this.fndMsgHandle, handle, 42);
					 JNIOmShare.FreeMapObjItem(handle,42,1);
				 }
				 VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				if(pMessage != null)
				{
					objType = 0x2a | (pMessage.type << 16);
				}
				int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
				if(fileName != null && fndMsgCnt == 1)
				{
					if(objName == null || objName.isEmpty())
					{
						 objName = fileName;
					}
				}
				refreshItemList();
			 }
			 else if(requestCode == reqMerCoordSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				VcMercatorArgvExt []arrArgvExt = DataUtils.castObject(OvSerializableArray.gettSerializableArray(b,"oListMerExtSel"), VcMercatorArgvExt[].class);
				if(arrArgvExt == null || arrArgvExt.length <= 0)
				{
					return ;
				}
				ClearPendingMsgs();
				fndMsgHandle = JNIOMapSrv.NewFndMsg();
				String fileName = null;
				// Same pattern, using sign type 35 (0x23).
				for(VcMercatorArgvExt argvExt : arrArgvExt){
					if(fileName == null)
						fileName = DataUtils.bytesToString(argvExt.strName);
					long handle = JNIOCommon.NewMercatorArgvExtP(argvExt);
					JNIOmShare.AddFndMsgSignObj(this.fndMsgHandle, handle, 35);
					JNIOmShare.FreeMapObjItem(handle,35,1);
				}
				VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				if(pMessage != null)
				{
					objType = 0x23 | (pMessage.type << 16);
				}
				int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
				if(fileName != null && fndMsgCnt == 1)
				{
					if(objName == null || objName.isEmpty())
					{
						 objName = fileName;
					}
				}
				refreshItemList();
			 }
			 else if(requestCode == reqFillPatSelect)
			 {
				 this.company = b.getBoolean("bCompany");
				ArrayList<Integer> cadPatternIdList = b.getIntegerArrayList("IntArrayListIdPat");
				if(cadPatternIdList == null || cadPatternIdList.isEmpty())
				{
					return ;
				}
				// 45 for CAD patterns and 44 for image patterns. Each pattern is looked up by the
				// matching finder, missing ids are skipped, and the low bits of objType equal
				// dwSign.
				int dwSign = b.getBoolean("bCadPattern") ? 45 : 44;
				ClearPendingMsgs();
				String fileName = null;
				fndMsgHandle = JNIOMapSrv.NewFndMsg();
				for(int patternId : cadPatternIdList)
				{
					if(dwSign == 45)//CAD文件
					{
						VcShapeFillCadPattern vFcp = JNIOMapSrvFunc.FindShapeFillCadPatternById(patternId, null);
						if(vFcp == null)continue;
						if(fileName == null)
						{
							fileName = DataUtils.bytesToString(vFcp.strName);
						}
						JNIOmShare.AddFndMsgSignObj(this.fndMsgHandle, vFcp.lpThis, dwSign);
					}
					else	//普通图片
					{
						VcShapeFillInfo vFi = JNIOMapSrv.FindShapeFillPatternInfo(patternId);
						if(vFi == null)continue;
						if(fileName == null)
						{
							fileName = DataUtils.bytesToString(vFi.strName);
						}
						JNIOmShare.AddFndMsgSignObj(this.fndMsgHandle, vFi.lpThis, dwSign);
					}
				}
				VcSrvMessage pMessage = JNIOMapSrv.GetSrvMessage(fndMsgHandle);
				if(pMessage != null)
				{
					objType = dwSign | (pMessage.type << 16);
				}
				int fndMsgCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
				if(fileName != null && fndMsgCnt == 1)
				{
					if(objName == null || objName.isEmpty())
					{
						 objName = fileName;
					}
				}
				refreshItemList();
			 }
		}
	 }
	 
	@Override
	public void onClick(View v) {
		if(v == actionBar.leftButton)
		{
			finish();
		}
		else if(v == actionBar.rightButton)
		{
			// The right button starts the validation and upload chain.
			OnBtnOverWrite();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	 
	 /**
	  * Order matters. The extras are read first and the screen finishes if they are missing. The
	  * adapter is created before refreshItemList. The group-space or cloud-space command codes are
	  * registered for onResult.
	  */
	 @Override
	protected void onCreate(Bundle savedInstanceState) {

		 super.onCreate(savedInstanceState);
       if(!InitBundleData())
       {
    	   finish();
    	   return;
       }
       setContentView(R.layout.comp_os_group_set_layout);
       listView = (ListView)findViewById(R.id.listView);
       
       actionBar = new TopBarViews(this);
       InitTitles();
       listView.setOnItemClickListener(this);
       actionBar.setClickListeners(this, true);
       
       adapter = new ItemListAdapter4(this,itemList);
	   listView.setAdapter(adapter);
	   
	   final String title;
	   if (qunId != 0)
	   {
			title = LangUtil.translate("上传对象");
	   }
	   else if(objType == 0)
	   {
		   if (cloudObjHdr != null)
		   {
			   title = LangUtil.translate("分组属性");
		   }
		   else
		   {
			   title = LangUtil.translate("新建分组");
		   }
	   }
	   else if (cloudObjHdr != null)
	   {
		   title = LangUtil.translate("对象属性");
	   }
	   else
	   {
		   title = LangUtil.translate("上传对象");
	   }
	   UiHelper.setTextIfChanged(actionBar.titleText,title);
	   if(qunId != 0)
	   {
			OmCmdCallback.SetCmdCallbackExt(562, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(570, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(572, true, 0, this, company);
	   }
	   else
	   {
			OmCmdCallback.SetCmdCallbackExt(744, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(746, true, 0, this, company);
			
			OmCmdCallback.SetCmdCallbackExt(754, true, 0, this, company);
			OmCmdCallback.SetCmdCallbackExt(756, true, 0, this, company);
	   }
	   refreshItemList();
	}
	 
	/**
	 * Unregisters all seven codes, whichever set was registered. It then frees the send buffer,
	 * the payloads and the upload record, and clears the global flag and the static selection
	 * arrays so the next selection starts empty.
	 */
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(562, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(570, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(572, false, 0, this, company);
		
		OmCmdCallback.SetCmdCallbackExt(744, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(746, false, 0, this, company);
		
		OmCmdCallback.SetCmdCallbackExt(754, false, 0, this, company);
		OmCmdCallback.SetCmdCallbackExt(756, false, 0, this, company);
		
		JNIOmClient.FreeSendUnitBuf(company);
		ClearPendingMsgs();
		if(downloadHandle != 0)
		{
			JNICompOsData.DelCompOsDownload(downloadHandle);
			downloadHandle = 0;
		}
		aldadorMapActivity.uploading = false;
		 if(MapObjSelActivity.resultIds != null)
			 MapObjSelActivity.resultIds = null;
		 if(MapObjSelActivity.selectedIds != null)
			 MapObjSelActivity.selectedIds = null;
		 if(AppUtils.mainActivity != null)
			 AppUtils.mainActivity.postHandlerMessage(707);
		super.onDestroy();
	}

	/**
	 * The name and comment rows open TextInfoActivity with the row code as request code, and the
	 * name is edited single-line. The object row opens the source menu. Hidden rows, the separator
	 * and the attachment summary do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(parent == listView)
		{
			TreeNode node = (TreeNode)itemList.get(position);
			if(node != null)
			{
				LangUtil.logArgs(node.code);
				switch(node.code)
				{
				case itemNameType:
				case itemCommentType:
				{
					Bundle b = new Bundle();
					b.putString("sTitle", node.title);
					String text;
					boolean bEditable = true;
					if(node.code == itemNameType)
					{
						text = objName;
						b.putBoolean("bSingleLine", true);
					}
					else
						text = objComment;
					if(text == null)text = "";
					b.putString("strTxtInfo",text);
					b.putBoolean("bEditable", bEditable);
					UiHelper.startActivityForResultWithExtras(this, TextInfoActivity.class, node.code, b);
					break;
				}
				case itemObjType:
				{
					ShowAttachMenu();
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Only the seven registered command codes are handled, and only while an upload record exists.
	 * A negative minor is a server error: its text is shown and the upload is cancelled. Otherwise
	 * DealCmd advances the upload: a negative result cancels, a finish result cancels and closes
	 * the screen, and a progress result shows the progress text in the title.
	 */
	@Override
	public void onResult(NativeHandle nativeMsg) {
		int major = nativeMsg.group, minor = nativeMsg.kind;
		int subMinor = nativeMsg.subKind, extra = nativeMsg.slotCount; 
		long param = nativeMsg.nativePtr;
		LangUtil.logArgs(major, minor, subMinor, param, extra);
		if(major == 744
		|| major == 746
		|| major == 756
		|| major == 754
		|| major == 562
		|| major == 572
		|| major == 570)
		{
			if(downloadHandle == 0)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			if(minor < 0)
			{
				oFun.showMessage(this, JNIOMultiLang.GetOsCloudSetErrString(minor));
				CancelUpload();
				return ;
			}
			int result = JNICompOsData.DealCmd(downloadHandle,company,subMinor,major,minor,extra,param);
			if(result < 0)
			{
				CancelUpload();
				// For this code, a dialog is shown and the screen closes when it is confirmed.
				if(result == OsRetCodes.retFileTooBig)
				{
					android.content.DialogInterface.OnClickListener okListener = (DialogInterface dialog, int which) -> {
						UiHelper.finishCancelled(this);
					};
					oFun.showDialogWithListener(this, null,
							LangUtil.translate("服务器版本太低，不支持上传关联附件"), okListener);
					return;
				}
				else
				{
					oFun.showMessage(this, LangUtil.translate("未知错误"));
					return;
				}
			}
			else if(result == OsRetCodes.retDownloadFinish)
			{
				// CancelUpload also frees the finished record before the screen closes.
				CancelUpload();
				UiHelper.finishCancelled(this);
			}
			else if(result == OsRetCodes.retDownloadPer)
			{
				String fmtString = JNICompOsData.GetUploadPerInfo(downloadHandle, company, minor);
				UiHelper.setTextIfChanged(actionBar.titleText,fmtString);
			}
		}
	}
}
