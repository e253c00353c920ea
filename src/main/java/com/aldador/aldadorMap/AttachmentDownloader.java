/*
 * Runs a download of attachments through the native layer. startDownload checks login, registers
 * this object for commands 360 and 798, creates a native handle for the given handles and asks for
 * the first item. onResult hands each matching command to the native layer and passes the returned
 * status to handleStatus. handleStatus ends the download on a finished or cancelled status and
 * otherwise updates the progress dialog. releaseAttachment undoes the registration and deletes the
 * handle; a nonzero attachmentHandle marks a download in progress.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.LangUtil;

class AttachmentDownloader implements ResultCallback {

	/**
	 * Native handle of the running download. Zero means idle: events are ignored and startDownload
	 * may begin a new one.
	 */
	long attachmentHandle;
	Activity activity;
	IntCallback callback;
	boolean autoRefresh = true;
	DialogHelper progressDialog = null;

	

	@Override
	public void onResult(NativeHandle result) {
		int cmd = result.group;
		int value1 = result.kind;
		int value2 = result.subKind;
		long data = result.nativePtr;
		int size = result.slotCount;
		LangUtil.discard(cmd, value1, value2, data,size);
		// Events that arrive after release are dropped because the handle is already zero.
		if (attachmentHandle == 0)
			return;
		switch (cmd) {
		case 360:
		case 798:
			int status = JNICompOsData.DealCfaCmd(attachmentHandle, value2, cmd, value1, size, data);
			handleStatus(status, 0);
			break;

		default:
			break;

		}
	}

	/**
	 * Always clears the downloading flag and closes any progress dialog. With released true, as
	 * from the dialog's cancel button, it also frees the handle and reports 0 to the callback.
	 */
	void finishDownload(boolean released) {
		oFun.setDownloadFlag(AppSettings.downloadingFlag, false);
		if (released == true) {
			releaseAttachment();
			if (callback != null)
				callback.onInt(0);
		}
		if (progressDialog == null)
			return;
		progressDialog.dismissDialog(null);
		progressDialog=null;
	}

	void releaseAttachment() {

		// Unregisters both commands so the registration done in startDownload is undone.
		OmCmdCallback.SetCmdCallbackExt(360, false,0,this, autoRefresh);
		OmCmdCallback.SetCmdCallbackExt(798, false,0,this, autoRefresh);
		JNIOMapSrv.StartAttachmentRefresh();

		if (attachmentHandle != 0) {
			JNICompOsData.DelCompFavAtta(attachmentHandle);
			attachmentHandle = 0;
		}
	}

	void startDownload(Activity activity, long[] handles, IntCallback callback) {
		// Without login no download starts; the caller gets -1 once the dialog's button is
		// pressed.
		if (!JNICompFavo.IsLogin()) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				if (callback != null)
					callback.onInt(-1);
			};
			oFun.showOptionDialog(activity, null, LangUtil.translate("本地附件库不存在标签所含附件，需重新添加或导入原附件 或 连接企业服务器后从服务器加载！"), listener, LangUtil.translate("确定"));
			return;
		}

		// A second start while a download is running is ignored.
		if (attachmentHandle != 0)
			return;
		this.activity = activity;
		this.callback = callback;
		OmCmdCallback.SetCmdCallbackExt(360, true,0,this, autoRefresh);
		OmCmdCallback.SetCmdCallbackExt(798, true,0,this, autoRefresh);

		attachmentHandle = JNICompOsData.NewCompFavAtta();
		JNICompOsData.InitCfaAttaInfo(attachmentHandle, handles);

		int status = JNICompOsData.GetCfaNextItem(attachmentHandle);

		// handleStatus returns true only while the download is still running, so the progress
		// dialog appears only then; otherwise everything is released at once.
		if (handleStatus(status, -1)) {
			View.OnClickListener listener1 = v -> {
				finishDownload(true);
			};
			oFun.setDownloadFlag(AppSettings.downloadingFlag, true);
			String s = LangUtil.format(" \n%s\n ", LangUtil.translate("正在下载"));
			progressDialog= DialogUtils.showCustomDialog(activity,listener1, LangUtil.translate("正在下载"),s);
		} else
			releaseAttachment();
	}

	boolean handleStatus(int status, int cmd) {
		if (attachmentHandle == 0)
			return false;
		// Both finished and cancelled end the download and report 1 to the callback.
		if (status == ErrorCodes.statusFinished || status == ErrorCodes.statusCancelled) {
			this.finishDownload(false);
			if (status == ErrorCodes.statusFinished) {
				String val = JNICompOsData.GetCfaShowText(attachmentHandle, status);
				// With an activity, the finish text is shown first, and release plus the callback
				// wait until its button is pressed.
				if (this.activity != null) {
					DialogInterface.OnClickListener listener = (dialog, which) -> {
						releaseAttachment();
						if (callback != null)
							callback.onInt(1);
					};
					oFun.showConfirmDialog(this.activity, null, val, listener, LangUtil.translate("确定"));
					return false;
				}

			}

			releaseAttachment();

			if (callback != null)
				callback.onInt(1);
			return false;
		}

		String val = null;
		// Only a message status supplies text; any other running status sets the dialog message to
		// null.
		if (status == ErrorCodes.statusMessage)
			val = JNICompOsData.GetCfaShowText(attachmentHandle, status);

		if (progressDialog != null)
			progressDialog.setMessage(val);
		return true;
	}

}
