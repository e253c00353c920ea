/*
 * Asks for a label name for a map object, saves it, and during batch labelling picks the next
 * batch step. Both constructors store their arguments and call initViews, which fills the layout,
 * chooses the starting name, may resize the window, and records the activity's current map index.
 * onClick handles OK, Cancel and clear, and onStart and onStop add and remove the configuration
 * listener.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SignNameDialog extends Dialog implements View.OnClickListener {
	Context context;
	int objectId;
	long mapId;
	int index, maxIndex;
	boolean showCheckBox, isRename, isBatch, isSequence;
	String originalName;

    private int gravity = Gravity.CENTER;
	private ConfigChangeListener configListener;
    
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SignNameDialog setGravity(int gravity)  
    {  
        this.gravity = gravity;  
        return this;  
    } 
	
	/**
	 * isSequence stays false here, so in batch mode OK and Cancel never start a new batch step
	 * unless stopBatchAfterName stops the batch.
	 */
	public SignNameDialog(Context context,int tObjectId,long tMapId,int tIndex,int tMaxIndex, boolean tShowCheckBox, boolean tIsRename, boolean tIsBatch) {
		super(context, StyleRes.signNameDialog);
		
		this.context = context;
		objectId = tObjectId;
		mapId = tMapId;
		index = tIndex;
		maxIndex = tMaxIndex;
		showCheckBox = tShowCheckBox;
		isRename = tIsRename;
		isBatch = tIsBatch;
		
		initViews();
	}
	
	public SignNameDialog(Context context,int tObjectId,long tMapId,int tIndex,int tMaxIndex, boolean tShowCheckBox, boolean tIsRename, boolean tIsBatch, boolean tIsSequence) {
		super(context, StyleRes.signNameDialog);
		
		this.context = context;
		objectId = tObjectId;
		mapId = tMapId;
		index = tIndex;
		maxIndex = tMaxIndex;
		showCheckBox = tShowCheckBox;
		isRename = tIsRename;
		isBatch = tIsBatch;
		isSequence = tIsSequence;
		
		initViews();
	}
	
	TextView okButton;
	TextView cancelButton;
	EditText nameEdit;
	TextView labelText;
	TextView hintText;
	CheckBox noMoreCheckBox;
	ImageView clearButton;
	/**
	 * Holds aldadorMapActivity.curMapIndex as it was when the dialog was built, and is written
	 * back when a batch stops after naming.
	 */
	int savedMapIndex;
	
	private void initViews() {
		View contentView = LayoutInflater.from(getContext()).inflate(LayoutIds.signNameDialog, null);
		
		okButton = (TextView)contentView.findViewById(ViewIds.okButton);
		cancelButton = (TextView)contentView.findViewById(ViewIds.cancelButton);
		nameEdit = (EditText)contentView.findViewById(ViewIds.nameEdit);
		labelText = (TextView)contentView.findViewById(ViewIds.labelText);
		hintText = (TextView)contentView.findViewById(ViewIds.hintText);
		noMoreCheckBox = (CheckBox)contentView.findViewById(ViewIds.noMoreCheck);
		clearButton = (ImageView)contentView.findViewById(ViewIds.clearButton);
		
		UiHelper.setVisibilityIfChanged(noMoreCheckBox, showCheckBox ? View.VISIBLE : View.GONE);
		
		// The last entered mark name is offered only when it is non-empty and neither
		// ignoreLastName nor forceDefaultName is set; otherwise the object's default name is used.
		originalName = (!AppSettings.markNameText.isEmpty() && !AppSettings.ignoreLastName && !AppSettings.forceDefaultName) ? AppSettings.markNameText : oFun.getObjDefaultName(objectId);
		UiHelper.setTextIfChanged(nameEdit, originalName);
		okButton.setEnabled(true);
		UiHelper.setTextIfChanged(labelText, LangUtil.translate("标签名称"));
		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(cancelButton, LangUtil.translate("取消"));
		UiHelper.setTextIfChanged(noMoreCheckBox, LangUtil.format("%s,%s", LangUtil.translate("不再显示本弹窗"), LangUtil.translate("直接以创建时间命名")));
		UiHelper.setTextIfChanged(hintText, "");
		UiHelper.setHintIfChanged(nameEdit, LangUtil.translate("请输入"));
		
		if(AppSettings.suffixAttachmentName) oFun.initSignAttachmentName(objectId, mapId, index, maxIndex);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		setContentView(contentView);

		// 调整对话框窗口大小, 并在配置变化后重新调整
		final Window dialogWindow = this.getWindow();
		// When no resize is needed or there is no window, configListener stays null and onStart
		// and onStop skip registration.
		if(oFun.isDialogResizeNeeded(context) && null != dialogWindow){
			
			oFun.resizeDialogWindow(context, dialogWindow);
			
			configListener = new ConfigChangeListener(this, dialogWindow);
		}
		
        savedMapIndex = aldadorMapActivity.curMapIndex;
	}
	
	/**
	 * Builds a fresh dialog with the same flags, so initViews runs again, rereads the settings and
	 * captures the current map index anew.
	 */
	public SignNameDialog copy(){
		return new SignNameDialog(context, objectId, mapId, index, maxIndex, showCheckBox, isRename, isBatch, isSequence);
	}
	
	@Override
	public void onClick(View v) {
		if(okButton == v){
			// With the box checked the dialog is turned off and the typed name is not saved, but
			// dismissal, batch handling and redraw still run.
			if(noMoreCheckBox.isChecked()){
				AppSettings.setShowSignNameDialog(false);
			}else {
				String name = UiHelper.getEditTextText(nameEdit);
				if(isRename) {
					JNIOMapSrv.SetObjItemNameInTree(objectId, name);
					// The name becomes the next suggested name only when the user changed it from
					// the starting name.
					if(!name.equals(originalName)) AppSettings.setMarkNameText(name);
				}
				if(AppSettings.suffixAttachmentName) {
					name = oFun.normalizeName(name);
					// The suffix is index while it is below maxIndex, else 1: name "A" with index
					// 3 and maxIndex 5 gives "A_3", and with index 5 gives "A_1". The attachment
					// keeps its existing extension type name.
					name = LangUtil.format("%s_%s", name, index < maxIndex ? Integer.valueOf(index) : Integer.valueOf(1));
					VcMapSignAttachment saInfo = JNIOMapSrv.DbGetMapSaInfo(mapId, true);
					JNIOMapSrv.SetMapSaNameAndExtSave(mapId, oFun.normalizeName(name), ByteUtil.bytesToString(saInfo.strExtTypeName),  JNIOCommon.htime(), 2);
				}
				oFun.onObjNameSaved();
			}
			
			// Dismissal comes first so the dialog also closes on the early return below.
			dismiss();
			
			if(isBatch && null != AppUtils.mainActivity){
				// Stopping clears the activity's batch flags and restores the saved map index; the
				// return also skips the redraw.
				if(AppSettings.stopBatchAfterName){
					AppUtils.mainActivity.stopBatchSign();
					
					aldadorMapActivity.inBatchSign = false;
					aldadorMapActivity.batchSignStep = 0;
					aldadorMapActivity.curMapIndex = savedMapIndex;
					return;
				}
				// Outside rename mode the step advances to index+1 until index reaches maxIndex,
				// then wraps to 0: with maxIndex 3, index 2 gives step 3 and index 3 gives step 0.
				// Rename mode always goes to step 2.
				if(isSequence){
					if(!isRename){
						if(index >= maxIndex){
							AppUtils.mainActivity.startBatchSignStep(0);
						}else{
							AppUtils.mainActivity.startBatchSignStep(index+1);
						}
					}else
						AppUtils.mainActivity.startBatchSignStep(2);
				}
			}
			
			// Redraw happens only outside 3D mode.
			if(!JNIOMapSrv.Is3DMode()){
				JNIOmClient.RedrawAllMap();
			}
		}
		else if(cancelButton == v) {
			// Cancel still names the attachment, from the object's default name with the same
			// suffix rule. It does not touch the object tree or call onObjNameSaved.
			if(AppSettings.suffixAttachmentName) {
				String name = oFun.getObjDefaultName(objectId);
				name = LangUtil.format("%s_%s", name, index < maxIndex ? Integer.valueOf(index) : Integer.valueOf(1));
				VcMapSignAttachment saInfo = JNIOMapSrv.DbGetMapSaInfo(mapId, true);
				JNIOMapSrv.SetMapSaNameAndExtSave(mapId, oFun.normalizeName(name), ByteUtil.bytesToString(saInfo.strExtTypeName),  JNIOCommon.htime(), 2);
			}
			dismiss();
			
			// Batch handling matches the OK branch, but Cancel triggers no redraw.
			if(isBatch && null != AppUtils.mainActivity){
				if(AppSettings.stopBatchAfterName){
					AppUtils.mainActivity.stopBatchSign();
					
					aldadorMapActivity.inBatchSign = false;
					aldadorMapActivity.batchSignStep = 0;
					aldadorMapActivity.curMapIndex = savedMapIndex;
					return;
				}
				if(isSequence){
					if(!isRename){
						if(index >= maxIndex){
							AppUtils.mainActivity.startBatchSignStep(0);
						}else{
							AppUtils.mainActivity.startBatchSignStep(index+1);
						}
					}else
						AppUtils.mainActivity.startBatchSignStep(2);
				}
			}
		}else if(clearButton == v) {
			// Only the field is emptied; the dialog stays open.
			UiHelper.setTextIfChanged(nameEdit, "");
		}
	}

	// The listener is registered only while the dialog shows.
	@Override
	protected void onStart() {
		super.onStart();
		if (configListener != null) getContext().registerComponentCallbacks(configListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (configListener != null) getContext().unregisterComponentCallbacks(configListener);
	}
}
