/*
 * Composes a new board post or a reply to an existing one, where the content field can hold inline
 * pictures, files and map objects as TaggedImageSpan placeholders. Pressing the publish button
 * sends title plus content to a word-filter check. When the 652 callback reports kind 0, sendPost
 * flattens the content into text plus a native attachment message and queues a title or reply send
 * command. While that command is queued, a Handler polls its status every second into a progress
 * dialog, and onResult closes the dialog, asks for a refreshed listing and pops the fragment.
 * cmdReply, read from the arguments, picks the mode and the cmdType used for status queries and
 * cancellation.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.TaggedImageSpan;

/**
 * Fragment that edits and sends one post; it listens to its own buttons, to its progress dialog
 * and to native command callbacks.
 */
public class PostEditFragment extends Fragment 
implements View.OnClickListener, DialogHandler, CmdCallback {
	EditText titleEdit;
	EditText contentEdit;
	ButtonRowHolder topBar;
	ToolbarHolder toolbar;
	
	/**
	 * bbsId is used for reply sends and the post-reply refresh; titleId is used for new posts and
	 * their refresh.
	 */
	long bbsId;
    int titleId;
	/**
	 * After a successful initBundleData this is 112 (new post) or 114 (reply); every send and
	 * result branch switches on these two values.
	 */
	int cmdReply=0;
	/**
	 * First native error met while attaching sign objects in sendPost; when it is set, the send is
	 * abandoned and the text is shown to the user.
	 */
	String lastError;
	 
	//-----------------------progress updater
    int cmdType=0;
    int sendCmdId=0;
    CommandProgressDialog progressDialog = null;
    private final Handler handler = new Handler();
    private final int refreshIntervalMs = 1000;
    /**
     * Reschedules itself after every run, so it keeps polling from onCreateView until onDestroy
     * removes it from the handler.
     */
    private final Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, refreshIntervalMs);
        }
    };
    //--------------------

	public static PostEditFragment newInstance(Bundle bundle) {
		PostEditFragment f = new PostEditFragment();
	    f.setArguments(bundle);
	    return f;
	}
	
	public PostEditFragment() {
		
	}

	
	/**
	 * Finds objects related to the map objects already placed in the content but not yet among
	 * them. For each sign span whose object still exists, the object's own ids go into handleDword
	 * and its related signs into lpListDword. The own ids are then removed from the list, and the
	 * rest is returned as an int array. sendPost(0, …) uses the result to offer the related
	 * objects to the user. UnLockObj is only called when GetObjItemFromTree returned an item.
	 */
	public int[] collectObjIds(TaggedImageSpan[] array) {
		
		long handleDword = JNIOConvObj.NewObjDwordSet();
		
		long lpListDword = JNIOConvObj.NewObjDwordSet();
		
		VcObjItem objItem;
		
		for (int i = 0, n = DataUtils.arrayLength(array); i < n; i++) {
			
			TaggedImageSpan pos = array[i];
			
			if (!JNIODef.IS_SIGN_EXT_MSG_TYPE(pos.spanId)) {
				continue;
			}
			
			// spanType holds the object id stored when the span was inserted in onActivityResult.
			objItem = JNIOMapSrv.GetObjItemFromTree(pos.spanType, true);
			
			if (objItem == null) {
				continue;
			}
			
			JNIOMapSrvFunc.FillObjObjIdHash(objItem.lpThis, handleDword, 7);
			
			JNIOMapSrv.GetObjMapTrackRelateSign(pos.spanType, lpListDword, false);
			
			JNIOMapSrv.UnLockObj(true);
		}
		
		JNIOConvObj.DelDwordSetId(lpListDword, handleDword);//删除 lpListDword 中包含在 handleDword 的对象
		
		return JNIOConvObj.DwordSetToIntList(lpListDword);
	}
	
	/**
	 * Returns false and pops the back stack when the arguments are missing or iCmdReply is neither
	 * 112 nor 114. bbsId and titleId are not checked, and Bundle getters yield 0 for absent keys.
	 */
	boolean initBundleData() {
		Bundle bundle = getArguments();
		
		if (bundle == null) {
			DebugLog.logDetail(this, "InitBundleData bundle == null");
			getFragmentManager().popBackStack();
			return false;
		}
		
		bbsId = bundle.getLong("bid");
		titleId = bundle.getInt("idTitle");
		
		cmdReply = bundle.getInt("iCmdReply");
		
		if ((cmdReply != 112) && (cmdReply != 114)) {
			DebugLog.logDetail(this, "InitBundleData Unknown iCmdReply == %d", cmdReply);
			getFragmentManager().popBackStack();
			return false;
		}
		
		return true;
	}


	 /**
	  * Sets the new-post texts as defaults; onCreateView overwrites the header and publish-button
	  * texts in reply mode. cancelButton is the publish action in onClick.
	  */
	 void applyTexts() {
		 UiHelper.setText(topBar.titleText,LangUtil.translate("\u65b0\u5e16\u5b50"));		 
		 UiHelper.setText(topBar.cancelButton,LangUtil.translate("\u53d1\u8868"));
		 titleEdit.setHint(LangUtil.translate("\u6807\u9898"));
		 contentEdit.setHint(LangUtil.translate("\u5185\u5bb9"));
		 UiHelper.setText(toolbar.button1,LangUtil.translate("\u76f8\u673a"));
		 UiHelper.setText(toolbar.button2,LangUtil.translate("\u76f8\u518c"));
		 UiHelper.setText(toolbar.button3,LangUtil.translate("\u6587\u4ef6"));
		 UiHelper.setText(toolbar.button4,LangUtil.translate("\u6807\u8bb0"));
		 
	 }
	 
	/**
	 * Builds and queues the send. type 0 is the first call after the word filter passes and may
	 * stop to ask about related objects. type 1 follows a "yes" and carries their ids in array;
	 * type 2 follows a "no". Every exit after the native messages are created frees them before
	 * showing an error.
	 */
	public void sendPost(final int type, int[] array) {
		
		 String title = UiHelper.getEditTextText(titleEdit);		
		 byte abyte0[] = DataUtils.utf8Bytes(title);
         // The title is only checked in new-post mode, since reply mode hides the title field. The
         // limit is in UTF-8 bytes and a length equal to the limit is already rejected. The
         // message shows the limit divided by 3, so a 90-byte limit would read as 30.
         if( cmdReply == 112 )
         {
         	int len = DataUtils.byteLength( abyte0 );
         	if( len == 0 )
         	{
         		oFun.showMessage( getActivity(), LangUtil.translate("\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a") );
         		return;
         	}
         	else if( len >= JNIODef.MAX_BBSTIT_LEN() )
         	{
         		oFun.showAlert(getActivity(), null, LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u6807\u9898\u4e0d\u80fd\u8d85\u8fc7%1\u6c49\u5b57",
   						 JNIODef.MAX_BBSTIT_LEN() / 3 ),JNIODef.MAX_BBSTIT_LEN() / 3 ));
         		return;
         	}
         }
         Editable editable = contentEdit.getText();
         StringBuilder descSb = new StringBuilder( editable.toString() );
         
         // Content containing "<o" or "/>" is rejected before any native object is allocated, so
         // nothing has to be freed here.
         if( descSb.toString().contains("<o") )
         {
         	oFun.showMessage( getActivity(), LangUtil.fillPlaceholders(LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'"),"<o") );
         	return;
         }
         else if( descSb.toString().contains("/>") )
         {
         	oFun.showMessage( getActivity(), LangUtil.fillPlaceholders(LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u542b\u6709'%1'"),"/>") );
         	return;
         }
         // getSpans gives no position order, so the spans are sorted by start. That keeps the text
         // and attachment pieces in document order and lets the cursor x move forward only.
         TaggedImageSpan[] aImgSpan = editable.getSpans(0, editable.length(), TaggedImageSpan.class);
         Arrays.sort(aImgSpan, (a, b) -> Integer.compare(editable.getSpanStart(a), editable.getSpanStart(b)));
         
         
         // Only the first pass asks. The confirm callbacks re-enter sendPost with type 1 or 2,
         // which skip this block, so the dialog cannot loop. Returning here leaves no native
         // message allocated.
         if (type == 0) 
         {
         	int[] arrayint = collectObjIds(aImgSpan);
         	
         	if (arrayint != null && arrayint.length > 0) {
         		
         		final int[] final_iaObjId = arrayint;
         		final PostEditFragment final_pf = this;
         		final int final_nObjId = final_iaObjId.length;
         		final String str = LangUtil.fillPlaceholders(LangUtil.translateWithLong("\u8f68\u8ff9\u5173\u8054\u4e86%1\u4e2a\u6807\u7b7e, \u662f\u5426\u8981\u4e00\u8d77\u53d1\u9001\uff1f", final_nObjId), 
         														final_nObjId);
         		DialogInterface.OnClickListener positiveListener = (dialog, which) -> {final_pf.sendPost(1, final_iaObjId);};
         		DialogInterface.OnClickListener negativeListener = (dialog, which) -> {final_pf.sendPost(2, null);};
         		oFun.showConfirm(getActivity(), null, str, positiveListener, LangUtil.translate("\u662f"), 
         													negativeListener, LangUtil.translate("\u5426"),null,null);
         		return;
         	}
         	
         }

         // x is the end of the last consumed span. Text between spans is copied as is, and each
         // kept span's placeholder is replaced by its formatted text. Example: "ab" + image (2..3)
         // + "cd" appends "ab", then the image text, sets x=3, and the tail "cd" is appended after
         // the loop.
         int x =0 ;
         
         
         final StringBuilder sb = new StringBuilder();
         byte abyte1[]=null;
         // fndMsgHandle collects the attachment data. headFndMsg collects sign attachments found
         // by CheckAddFndMsgSignAttachObj and is merged into fndMsgHandle once the loop ends.
         long fndMsgHandle = JNIOMapSrv.NewFndMsg();
         long headFndMsg = JNIOMapSrv.NewFndMsg();
         boolean isExpectSendSignAttach = JNIOMapSrv.IsExpectSendSignAttach();
         lastError = null;
         
         for (int i = 0, length = DataUtils.arrayLength(aImgSpan); i < length; i++) {
         	TaggedImageSpan imageSpan = aImgSpan[i];
         	int beginIndex = editable.getSpanStart(imageSpan);
         	int endIndex = editable.getSpanEnd(imageSpan);
         	
         	if (x < beginIndex)
         	    sb.append(editable.subSequence(x, beginIndex));
         	// 跳过的Span也不保留其占位文字
         	x = endIndex;
         	
         	//将Span 转换为 byte[]
         	abyte1 = DataUtils.utf8Bytes(imageSpan.sourceName);
         	
         	int spanId = imageSpan.spanId;
         	
         	// Spans other than 22 (picture) and 23 (file) are kept only if they are sign types
         	// that resolve to a live object of the same type; all others are dropped with their
         	// placeholder.
         	if ((spanId != 23) && (spanId != 22)) {
         		
         		if (JNIODef.IS_SIGN_EXT_MSG_TYPE(spanId))
             	{
             		// The loop index i is passed as the attachment position, counted over all
             		// sorted spans, including ones dropped earlier.
             		abyte1 = JNIOCommon.FmtSignFndMsgTxt(imageSpan.spanId, i, imageSpan.offsetX, abyte1);
             		
             		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(imageSpan.spanType, true);
             		
             		//检验objItem的内容与用户的选择是否相符
             		if (objItem != null)
                 	{
                 		int iType = objItem.iType;
                 		int iTemp = iType;
                 		
                 		// 对象组(30)按32比较
                 		if (iTemp == 30)
                 		{
                 			iTemp = 32;
                 		}
     	        		
     	        		// An object whose current type no longer matches the type recorded at
     	        		// insertion is dropped. It is unlocked first, because it was fetched with
     	        		// locking.
     	        		if(iTemp != imageSpan.spanId )
     	        		{
     	        			JNIOMapSrv.UnLockObj(true);
     	        			continue;
     	        		}
                 		
     	        		// 返回0表示添加失败
     	        		if(iType == 30)
     	        		{
     	        			if (JNIOmShare.AddFndMsgObjGroupTree( fndMsgHandle, objItem.lpThis )== 0 )
     	        			{
     	        				JNIOMapSrv.UnLockObj(true);
     	        				continue;
     	        			}
     	        		}else
     	        		{
     	        			if( JNIOmShare.AddFndMsgSignObj( fndMsgHandle,  objItem.lpObjBuf, iType )== 0 )
     	        			{
     	        				JNIOMapSrv.UnLockObj(true);
     	        				continue;
     	        			}
     	        		}
     	        		
         	        	// When sign attachments are not expected, isAttachMissing stays true, so
         	        	// any pending native error becomes lastError. Only the first such error is
         	        	// kept.
         	        	boolean isAttachMissing = true;
         	        	if( isExpectSendSignAttach )
         	        	{
         	        		isAttachMissing = !JNIOCommon.CheckAddFndMsgSignAttachObj( headFndMsg, objItem.lpThis, true );
         	        	}
         	        	if( isAttachMissing && lastError == null )
         	        	{
         	        		if(JNIOmShare.GetLastOvErrNo() != 0 )
             	        	{
         	        			lastError = JNIOmShare.GetLastOvErrTxt1();
             	        	}
         	        	}
         	        	
                 	}else
                 	{
                 		continue;
                 	}
                     
                    JNIOMapSrv.UnLockObj(true); 
                     
         		}else 
         		{
         			continue;
         		}
                  
         		
         	}
         	else
         	{
         		if (spanId == 23)
         		{
         		    abyte1 = JNIOCommon.FmtFileFndMsgTxt(i, abyte1);
         		}
         		else if (spanId == 22)
         		{
         			abyte1 = JNIOCommon.FmtImgFndMsgTxt(i, imageSpan.offsetY, imageSpan.flags, abyte1);
         		}
         	    // Pictures and files attach their stored raw bytes. If the add fails, the span is
         	    // dropped and its text is not appended.
         	    if (JNIOMapSrv.AddFndMsg(fndMsgHandle, imageSpan.spanId, imageSpan.rawData) == 0)
         	    {
         	    	continue;
         	    }
         	}
         	
         	sb.append(DataUtils.bytesToString(abyte1));
         }
         // headFndMsg has not been merged yet at this point, so both messages are freed
         // separately.
         if (lastError != null)
         {
         	JNIOMapSrv.FreeSrvMsg(fndMsgHandle, 1);
         	JNIOmShare.FreeSrvMsg(headFndMsg, 1, true);
         	oFun.showAlert(getActivity(), null, lastError);     	
         	return;
         }

         // Only on the "yes" path. The ids become a group item, and if its first item is a group
         // (type 30) with a buffer, it is attached as one group. Its sign text uses type 32 and
         // the attachment count from before the add as its position. The group item tree is freed
         // whether or not it was attached.
         if ( (type == 1) && array != null && array.length > 0 )
         {
         	long u_iset = JNIOCommon.NewListGroupItem(array, null, false );
         	
         	if (u_iset != 0L)
         	{
         		VcObjItem u_obj = JNIOMapSrv.GetObjItemObjItem(u_iset, 0);
         		
         		if (u_obj != null && u_obj.iType == 30 && u_obj.lpObjBuf != 0)
         		{
         			int iStartNum = JNIOMapSrv.GetFndMsgCnt(fndMsgHandle);
         			JNIOmShare.AddFndMsgObjGroupTree(fndMsgHandle, u_obj.lpThis );
         			abyte1 = JNIOCommon.FmtSignFndMsgTxt(32, iStartNum, 0, JNIOMapSrv.GetFndMsgShow2(u_obj.lpObjBuf, 30));
         			sb.append(DataUtils.bytesToString(abyte1));
         		}
         		JNIOmShare.CkFreeGroupItemTree(u_iset, true);
         	}
         	
         }
         JNIOmShare.AddFndMsgMsg(fndMsgHandle,headFndMsg);
         JNIOmShare.FreeSrvMsg(headFndMsg, 1, true);
         
         if (x < editable.length())
       	    sb.append(editable.subSequence(x, editable.length()));
         
         byte[] descArray = DataUtils.utf8Bytes(sb.toString());
         int bytesDescLen = descArray.length;
         
         // The check runs on the flattened text, so content made only of dropped spans counts as
         // empty. headFndMsg was already freed above, so only fndMsgHandle remains.
         if (bytesDescLen == 0) {
        	
         	JNIOMapSrv.FreeSrvMsg(fndMsgHandle, 1);
         	
         	oFun.showMessage(getActivity(), LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a") );
         	
             return;
             
         }
         
         // With no attachments, 0 is passed to the send call instead of an empty message.
         if (JNIOMapSrv.GetFndMsgCnt(fndMsgHandle) == 0) {
        	 JNIOMapSrv.FreeSrvMsg(fndMsgHandle, 1);
        	 fndMsgHandle = 0L;
         }
         
         int cmdId = 0;
         if (cmdReply == 112 )
     	    {
         	// The returned value is either a queued command id or one of the special values
         	// checked below.
         	cmdId = JNIOMapLib.SendBbsTitle(titleId, abyte0, descArray, fndMsgHandle );
     	    }else if ( cmdReply == 114 )
     	    {
     	    	cmdId = JNIOMapLib.SendBbsReply(bbsId, descArray, fndMsgHandle  );
     	    }
         
         // The attachment message is freed right after the send call, before the returned id is
         // checked.
         if (fndMsgHandle  != 0 ) {
        	 JNIOMapSrv.FreeSrvMsg(fndMsgHandle, 1); 
         }
         
         // The content limit is shown divided by 2, so a limit of 2000 would read as 1000.
         if (cmdId == JNIODef.MAX_BBSTXT_LEN() )
         {
        	 final String msg = LangUtil.fillPlaceholders( LangUtil.translateWithLong("\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7%1\u4e2a\u6c49\u5b57",
     				JNIODef.MAX_BBSTXT_LEN() / 2 ), JNIODef.MAX_BBSTXT_LEN() / 2  );
           
        	 oFun.showAlert(getActivity(), null, msg);
         	
             return;
         }else if ( cmdId == JNIODef.ERR_BBSDATA_LEN() )
         {
        	 String s1 = LangUtil.fillPlaceholders( LangUtil.translate( "\u4e0d\u80fd\u8d85\u8fc7%1"), 
        			 JNIOCommon.hfmtbytes( JNIODef.MAX_BBSDATA_LEN()) );
        	 
        	 String msg = LangUtil.format( "%s, %s", LangUtil.translate( "\u9644\u52a0\u6570\u636e(\u5965\u7ef4\u5bf9\u8c61,\u56fe\u7247,\u6587\u4ef6\u7b49)\u592a\u5927"), s1 );
             
        	 oFun.showAlert(getActivity(), null, msg);
     	
     	    return;
         }
         
        //当<发表>命令进入队列后,设置我的监听器
         sendCmdId = cmdId;
         // Registers for completion of this send code; onResult handles it and onDestroy
         // unregisters both send codes.
         OmCmdCallback.SetCmdCallback(cmdReply, true, 0, this);
         progressDialog = oFun.showProgressDialog(getActivity(), LangUtil.translate( "\u7b49\u5f85\u53d1\u9001"), 
            		cmdReply, null, true);  
         // Called once at once so the dialog shows a status before the first poll.
         updateProgress();
	}

    /**
     * Polls the queued command's status. aiProgress receives [total, sent], and status 0 shows
     * waiting while status 1 shows a percentage. Example: total 2000 and sent 500 give "25.0%". A
     * zero total or any other status leaves the dialog message unchanged. Nothing happens until
     * sendPost has set sendCmdId and the dialog.
     */
    void updateProgress() {
        if ((cmdType == 0) || (sendCmdId == 0) || (progressDialog == null)) {
            return;
        }

        String title = null;
        int[] aiProgress = new int[2];
        int isCmd = JNIOmClient.GetCmdSendStatus(cmdType, sendCmdId, aiProgress, false);


        if (isCmd == 0) {
            title = LangUtil.translate( "\u7b49\u5f85\u53d1\u9001");
        }
        else if (isCmd == 1) {
            final int totalSize = aiProgress[0];
            if(totalSize != 0)
            	title = LangUtil.format("%s %.1f%% ...", LangUtil.translate("\u6b63\u5728\u53d1\u9001"), 
                        aiProgress[1] * 100.0 / totalSize );
        }

		if( title!=null ) {
			String progressDialogContext = oFun.getProgressSuffix();
			progressDialog.setMessage( title+progressDialogContext);
		}
    }

	
	//-----------------override Listeners			
	@Override
	public boolean handleDialog(AlertDialog dialog)
	{
		// Dismissing the progress dialog cancels the queued send and clears the reference, which
		// stops updateProgress from writing to it. Every dialog reports as handled.
		if( progressDialog == dialog ) 
		{
			if( (cmdType != 0) && (sendCmdId != 0) )
			{
				JNIOmClient.CancelSendCmd(cmdType,sendCmdId,false);
			}
			progressDialog = null;
		}
		return true;
	}
	
	/**
	 * Each accepted result inserts one TaggedImageSpan over a single placeholder character,
	 * replacing the current selection (or inserting at the cursor when nothing is selected).
	 * 21003/21004 add a picture, 21101 a file, and 21104 map objects. Anything but RESULT_OK is
	 * ignored.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Activity activity = getActivity();

        if (Activity.RESULT_OK == resultCode) {
        	 // 21004 delivers a file path in the extras, while 21003 reads the picked image
        	 // through pickImageBytes.
        	 if (requestCode == 21004 || requestCode == 21003) 
			{
				Bundle bundle = UiHelper.getResultExtras(resultCode, data);
				byte abyte3[] = null;
				String strName = null; 
				if (requestCode == 21004) {
					if (bundle == null) {
						return;
					}
					String sImagePath = bundle.getString("sImagePath");
					abyte3 = JNIOCommon.hreadfile(DataUtils.utf8Bytes(sImagePath));
					strName = oFun.getFileNameOf(sImagePath);
				} else {
					{
						AppSettings.lastPickTime = System.currentTimeMillis();
						String szPickFilePath[] = new String[1];
						int[] arrayOfInt = new int[1];
						abyte3 = oFun.pickImageBytes(activity, requestCode, resultCode, data, null,
								szPickFilePath,
								aldadorMapActivity.imageFlags, arrayOfInt,
								true);
						if (szPickFilePath[0] == null) {
							// Gives the span a name when the picker reports no path.
							szPickFilePath[0] = "/aaa.jpg";
						}

						strName = oFun.getFileNameOf(szPickFilePath[0]);
					}
				}
				if (abyte3 != null) {
					int u_TargetSize[] = new int[2];
					// Only the scaled copy (max 960) becomes the preview bitmap; rawData keeps the
					// unscaled bytes. The two values written into u_TargetSize are stored in
					// offsetY and flags and passed to FmtImgFndMsgTxt in sendPost.
					byte[] u_Image = JNIOMapSrv.ScaleImageWithMax(abyte3,
							960, u_TargetSize, 0);
					if (u_Image == null) {
						oFun.showMessage(getActivity(),
								LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
						return;
					}

					Bitmap setBitmap = DataUtils.decodeBitmap(u_Image, null);

					TaggedImageSpan Span = new TaggedImageSpan(setBitmap);

					Span.spanId = 22;
					Span.sourceName = strName;
					Span.rawData = abyte3;
					Span.offsetY = u_TargetSize[0];
					Span.flags = u_TargetSize[1];

				
					SpannableStringBuilder TagImage = new SpannableStringBuilder();
					TagImage.append(RichTextBuilder.imagePlaceholder);
					TagImage.setSpan(Span, 0, TagImage.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					int nSelectFrom = contentEdit.getSelectionStart();
					int nSelectTo = contentEdit.getSelectionEnd();
					contentEdit.getText().replace(nSelectFrom, nSelectTo,
							TagImage);
					return;
				}
			}
        	
        	if( (requestCode==21101 )	)
			{
				if (data != null)
				{
				Bundle bundle = data.getExtras();	
				if (bundle  != null)
				{		
					 String strPath = bundle.getString("strPath");
                     byte abyte0[] = DataUtils.utf8Bytes(strPath);
                      
                      long tFileSize = JNIOCommon.hgetfilelen64( abyte0 );
                      
                      // A negative length means the size could not be read. Files at or above the
                      // attachment limit are refused before being read into memory.
                      if( tFileSize < 0 ) 
                      {
                     	 oFun.showMessage(getActivity(),  LangUtil.translate("\u672a\u77e5\u9519\u8bef") );
                     	 return;
                      }
                      else if( tFileSize >= JNIODef.MAX_BBSDATA_LEN() )
                      {
                     	 String sCantExceed = LangUtil.fillPlaceholders( LangUtil.translate("\u4e0d\u80fd\u8d85\u8fc7%1"),
                     			 JNIOCommon.hfmtbytes( JNIODef.MAX_BBSDATA_LEN()) );
                     	 
                     	 String sSize = LangUtil.format( "%s, %s", LangUtil.translate("\u6587\u4ef6\u592a\u5927"), 
                     			sCantExceed );
                     	 
                     	 oFun.showAlert(getActivity(), null, sSize);
                     	
                     	 return;
                      }
                      
                      byte[] u_FileBytes  = JNIOCommon.hreadfile(abyte0);
                      
                      if (u_FileBytes  != null)
                      {
                    	  byte[] u_BbsFileData = u_FileBytes;
                    	  
                    	  String strName = oFun.getFileNameOf(strPath);
                    	  Bitmap setBitmap = MapFunctions.decodeResourceOrNull(getActivity(),
                    			   ResourceIds2.resFileIcon);
                    	  
                    	  setBitmap = MapFunctions.scaleBitmap(setBitmap, 5.0F);	                	  
                    	  TaggedImageSpan Span = new TaggedImageSpan(setBitmap);
                    	  Span.spanId = 23;
                    	  Span.sourceName = strName;
                    	  // The whole file stays in the span until sendPost attaches it.
                    	  Span.rawData = u_BbsFileData;                    	  
                    	                  	 
                     	 SpannableStringBuilder TagImage = new SpannableStringBuilder();
                         TagImage.append(RichTextBuilder.imagePlaceholder);
            	  		 TagImage.setSpan(Span, 0, TagImage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    	 
                         int nSelectFrom = contentEdit.getSelectionStart();
                 		 int nSelectTo = contentEdit.getSelectionEnd();
                 		 contentEdit.getText().replace(nSelectFrom, nSelectTo, TagImage);                 		
                 		 
                      }
				}
				}
				return;
			}
        	
            if (requestCode == 21104){
            	
            	if( data != null )
            	{
            		Bundle bundle = data.getExtras();
            		if (bundle != null )
            		{
            			if( (requestCode == 21104) )
                		{
            				// The selection screen passes ids through a static field, which
            				// onDestroy clears. One LockObj covers the whole loop, with
            				// non-locking lookups inside and one UnLockObj after it.
            				int [] selectedIds =MapObjSelActivity.selectedIds;
            				if( selectedIds  != null && selectedIds.length != 0 )
                    	    {
                    	    		JNIOMapSrv.LockObj(true);                    		
                    	        	for (final int iObjId:selectedIds ) 
                    	        	{
                    	        		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(iObjId, false);
                    	        		if (objItem != null) 
                    	        		{
                    	        			int nType = objItem.iType;
                    	            		  int offsetX = 0;
                    	            		  if(objItem.iType == 7 )
                    	            		  {
                    	            			  // Only type 7 objects carry a mark icon value. It
                    	            			  // selects the span's icon and is later passed to
                    	            			  // FmtSignFndMsgTxt.
                    	            			  offsetX = JNIOMapSrv.GetObjMapBufMarkIcon( objItem.lpObjBuf );
                    	            		  }
                    	                		
                	    				      byte [] rawData = JNIOMapSrv.GetFndMsgShow2(objItem.lpObjBuf, objItem.iType );
                    	                    //------------define Span---------------
                	    				      if(nType == 30 )
                	    				      {
                	    				    	  // Object groups are shown and stored as 32; sendPost
                	    				    	  // maps a live type 30 back to 32 when it checks the
                	    				    	  // span.
                	    				    	  nType = 32;                	    				    	                   	    				      
                	    				      }
                	    				      
                    	                        Bitmap res = oFun.getObjIconBitmap(nType, offsetX);
                    	                        Bitmap setBitmap =  MapFunctions.scaleBitmap(res, 5.0F);
                    	                        TaggedImageSpan Span = new TaggedImageSpan(setBitmap);
                    	                        Span.spanId = nType;
                    	                        // spanType holds the object id, which sendPost and
                    	                        // collectObjIds look up; sourceName holds the
                    	                        // object's display text.
                    	                        Span.spanType = iObjId;
                    	                        Span.offsetX = offsetX;
                    	                        Span.sourceName = DataUtils.bytesToString(rawData);
                    	                        
                    	                    	SpannableStringBuilder TagImage = new SpannableStringBuilder();         	
                    	        				TagImage.append(RichTextBuilder.imagePlaceholder);             	        				
                    	        				TagImage.setSpan(Span, 0, TagImage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    	        			    int nSelectFrom = contentEdit.getSelectionStart();
                    	        			    int nSelectTo = contentEdit.getSelectionEnd();             				
                    	        			    contentEdit.getText().replace(nSelectFrom, nSelectTo, TagImage);
                    	                              	                        
                    	        		}
                    	        	}                    	    		
                    	    		JNIOMapSrv.UnLockObj(true);
                    	    }
            			}
                	}
            		
            	} 
            }
	    }

	}

	// * 点击按钮时响应。
	@Override
	public void onClick(View view) {
		 // okButton leaves without sending. cancelButton is the publish action: it only starts the
		 // word-filter check, and the actual send waits for the 652 result in onResult.
		 if( view == topBar.okButton ) 
		 {
			 getFragmentManager().popBackStack();
		 }
		 else if( view==topBar.cancelButton )
		 {
			String strTitle =  UiHelper.getEditTextText(titleEdit);
			// This text still contains one placeholder character per span, so content holding only
			// attachments passes this check. sendPost rechecks emptiness after flattening.
			String strTxt = UiHelper.getEditTextText(this.contentEdit);
			
			// The title is required only while its field is visible, which is new-post mode.
			if( strTitle.isEmpty() && UiHelper.isVisible(titleEdit) )
			{
				oFun.showMessage( getActivity(), LangUtil.translate("\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a") );
				return;
			}else if( strTxt.isEmpty() ) 
			{
				oFun.showMessage( getActivity(), LangUtil.translate("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a") );
				return;
			}
			
			// Title and content are joined without a separator for the filter request only; the
			// send uses them separately.
			strTxt = LangUtil.format("%s%s", strTitle, strTxt );
			String strFilterName = oFun.buildWordFilterText(strTxt);

			JNIOmClient.SendWordFilterCheck( DataUtils.utf8Bytes(strFilterName) );
		}
		 else if( view==toolbar.button1 )
		 {
			 
			    AppSettings.pickMode = 0;
				AppSettings.lastPickTime = 1;
				// The picked image comes back through onActivityResult.
				AppSettings.pickToken=oFun.openPhotoPicker(getActivity(),0,true, 3, false, this,false);
				return;
		 }else if( view==toolbar.button2 )
		 {
			 AppSettings.lastPickTime = 1;
			 oFun.openFilePicker(getActivity(), 0, true, false, false,this, null );
			 return;
		 }
		 else if( view==toolbar.button3 )
		 {
			 Bundle bundle = null;
			 // 21101 is the request code handled by the file branch of onActivityResult.
			 UiHelper.startFragmentActivityForResult(getActivity(), FileSelectActivity.class,21101,bundle,this);
			 return;
		 }
		 else if( view == toolbar.button4 )
		 {
			 Bundle bundle = new Bundle();
			 bundle.putBoolean("idObjSendAtta", true);
			 // 21104 returns its choice through MapObjSelActivity.selectedIds, read in
			 // onActivityResult.
			 UiHelper.startFragmentActivityForResult( getActivity(), MapObjSelActivity.class,21104,bundle,this);
			 return;
		 }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 创建初始化fragment界面
	// 填充数据。返回和显示 fragment的视图view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(ResourceIds3.resPostEditLayout, container,
				false);
		
		
		if( !initBundleData() )
		{
			// initBundleData has already popped this fragment.
			
		}
		
	
		 titleEdit= (EditText)view.findViewById(ViewIds.editTitle);
		 contentEdit = (EditText)view.findViewById(ViewIds.editContent);
		 topBar = new ButtonRowHolder(view);
		 toolbar = new ToolbarHolder(view);
		 
		 applyTexts();
		
		 topBar.setClickListeners(this, true);
		 toolbar.setClickListeners(this);
		 // Hides the sixth toolbar row.
		 UiHelper.setVisibilityIfChanged(toolbar.layoutSixth,View.GONE);
		 
		//---------------set cmdType ----------------------------
		 if( cmdReply==112 )
		 {
			 // cmdType is derived from cmdReply (112→111, 114→113). It pairs with sendCmdId in
			 // GetCmdSendStatus and CancelSendCmd.
			 cmdType  = 111;
			 UiHelper.setText(topBar.titleText,LangUtil.translate("\u65b0\u5e16\u5b50"));
			 UiHelper.setText(topBar.cancelButton,LangUtil.translate("\u53d1\u8868"));
		    }else if( cmdReply==114 )
		    {
		    	cmdType = 113;
		    	// Hiding the title makes onClick skip its empty-title check, and sendPost only
		    	// checks the title for 112.
		    	UiHelper.setVisibilityIfChanged(titleEdit,View.GONE);
		    	UiHelper.setText(topBar.titleText,LangUtil.translate("\u56de\u5e16"));
		    	UiHelper.setText(topBar.cancelButton,LangUtil.translate("\u56de\u590d"));
		    }
		 //--------------------------------------------------------
		 
		 
		 this.handler.postDelayed(progressPoller,refreshIntervalMs );
		 
		 // Lets the word-filter result reach onResult; onDestroy removes this registration along
		 // with both send codes.
		 OmCmdCallback.SetCmdCallback(652, true, 0, this);
		 
		return view;
	}

	@Override
	public void onDestroy() {
		// Without this the self-rescheduling poller would keep running after the fragment is
		// destroyed.
		handler.removeCallbacks(progressPoller);
		OmCmdCallback.SetCmdCallback(652, false, 0, this);
		// Both send codes are unregistered even if no send was queued, so no completion reaches a
		// destroyed fragment.
		OmCmdCallback.SetCmdCallback(112, false, 0, this); 
		OmCmdCallback.SetCmdCallback(114, false, 0, this);
		
		 // Clearing the static selection stops a later 21104 result from reusing these ids.
		 if( MapObjSelActivity.selectedIds != null )
		 {
			MapObjSelActivity.selectedIds=null;
		 }
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onResult(NativeHandle objReceived) {
		// group carries the command code and subKind the error code; for 652 the pass/fail value
		// is in kind.
		int kind = objReceived.group;

		int errCode = objReceived.subKind;

		// finishCommand decides whether this result ends the dialog; the reference is dropped only
		// when it returns true.
		if (progressDialog != null && progressDialog.finishCommand(kind, getActivity())) {
			progressDialog = null;
		}
		
		if( kind==112 )
		{
			 // Error 1 keeps the editor open with its content so the user can retry. Any other
			 // code requests a refreshed listing and leaves.
			 if( errCode ==1 ) 
			 {
		          oFun.showMessage(getActivity(),LangUtil.translate( "\u53d1\u9001\u8d85\u65f6") );
		     }
			 else
			 {
		        JNIOMapLib.SendGetBbsTitle( titleId,0,10,0);
		        getFragmentManager().popBackStack();
		        
		     }
		}else if( kind== 114 )
		{
			
			 if( errCode ==1 ) 
			 {
		          oFun.showMessage(getActivity(), LangUtil.translate( "\u53d1\u9001\u8d85\u65f6") );
		     }
			 else
			 {
		        JNIOMapLib.SendGetBbsTitle(0,0,0,bbsId);
		        getFragmentManager().popBackStack();
		        
		     }
		}
		else if (kind == 652 ) 
		{    
			// A passed filter starts the send flow with type 0; a failed one only shows a message.
			if( objReceived.kind== 0 ) 
			{

				sendPost(0, null);
			}else{
				oFun.showMessage(getActivity(), LangUtil.translate( "\u5185\u5bb9\u542b\u6709\u654f\u611f\u8bcd\u4e0d\u5408\u89c4") );
			}
			
		}

	}

}
