/*
 * Edits one node of a 3D model: a start distance, an end distance and an HTML-capable comment.
 * onCreate first copies the launching intent's extras into fields through initBundleData,
 * finishing at once if there are none. It then binds the views, sets translated labels, fills the
 * fields and registers this activity as click and focus listener. Template picks and previews run
 * through CommentTempMgrActivity and WebActivity, and their results return in onActivityResult.
 * After a web result or a focus loss, the preview icon and phoneNumbers are refreshed from the
 * comment text. Saving checks the comment's UTF-8 byte length against a native limit before
 * closing.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StringRes;

public class Set3dModelNodeActivity extends ImmersiveBaseActivity 
implements View.OnClickListener, View.OnFocusChangeListener {
	
	
	// -----------界面事件响应区------------------------------------------
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields, so only views wired in onCreate
		// act here; onCreate also calls this directly with previewButton.
		if(v == returnButton)
		{
			closeActivity();
		}
		else if(v == saveButton)
		{
			saveComment();
		}
		else if (v == templateButton) 
		{
			Bundle data = new Bundle();
			// The template manager answers under templateRequestCode, handled in onActivityResult.
			data.putInt("iSelectTemp", 1);
			UiHelper.startActivityForResultWithExtras(this, CommentTempMgrActivity.class, templateRequestCode, data);
		}
		else if (v == previewButton)
		{
			openPreview(UiHelper.getEditTextText(commentEdit));
		}
		else if (v == phoneButton)
		{
			// phoneNumbers comes from updateTelIconVisibility on the comment text; a null or empty
			// array makes the tap do nothing.
			if (null != phoneNumbers && phoneNumbers.length != 0)
				TelListActivity.launch(this, phoneNumbers);
		}
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.logInfo(this, " function onCreate");
		// Extras must be read before any view work, because fillNodeFields and the comment setup
		// use the fields filled here.
		if(!initBundleData())
		{
			finish();
			return;
		}
		setContentView(LayoutIds.set_3d_model_node);
		titleView=(TextView) findViewById(ViewIds.textView_title);
		returnButton = (Button) findViewById(ViewIds.btn_back);
		saveButton = (Button) findViewById(ViewIds.btn_save);
		remarkLabel=(TextView) findViewById(ViewIds.textView_comment);
		templateButton = (ImageView)findViewById(ViewIds.imageView_template);
		previewButton = (ImageView)findViewById(ViewIds.imageView_preview);
		phoneButton = (ImageView)findViewById(ViewIds.imageView_tel);
		commentEdit = (EditText)findViewById(ViewIds.edit_comment);
		
		startDistLabel = (TextView)findViewById(ViewIds.textView_startDist);
		endDistLabel = (TextView)findViewById(ViewIds.textView_endDist);
		startDistEdit = (EditText)findViewById(ViewIds.edit_startDist);
		endDistEdit = (EditText)findViewById(ViewIds.edit_endDist);
		
		// Runs after the view lookups so the labels are set on bound views.
		setLabelTexts();
		
		// fillNodeFields as written returns true, so this exit is not taken today.
		if(!fillNodeFields())
		{
			finish();
			return;
		}
		
		UiHelper.setVisibilityIfChanged(saveButton, View.VISIBLE);
		
		returnButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		templateButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		
		String sComment = initialComment;
		UiHelper.setTextIfChanged(commentEdit, sComment);

		oFun.prepareEditText(commentEdit);

		commentEdit.setOnFocusChangeListener(this);

		phoneNumbers = MapFunctions.updateTelIconVisibility(phoneButton, commentEdit);

		AppUtil.setAdjustResize(this);
		MapFunctions.showImageView(previewButton, commentEdit);
		// With bShowHtml set, the preview opens immediately, using the comment text just placed in
		// commentEdit.
		if(showHtmlFlag)
			onClick(previewButton);
	}
	
	@Override
	protected void onDestroy() {
		
		AppLog.logInfo(this, " function onDestroy");	
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back goes straight to finish through closeActivity, so it skips the length check in
		// saveComment.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	// ------------内部事件处理区------------------------------------
	
	final public int templateRequestCode = 104;
	/**
	 * Both request codes route results in onActivityResult and must stay distinct.
	 */
	final public int webRequestCode = 105;
	
	public void closeActivity() { 
		
		finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of zero or more from UiHelper.handleActivityResult counts as handled, and this
		// method stops.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
		// With no result extras, neither branch runs.
		if (bundle == null)
			return;
		if(requestCode == templateRequestCode)
		{
			String sTempName = bundle.getString("sTempName");
			if (null == sTempName)
				return;
			// The chosen template name and the current comment go to native code, and the returned
			// string opens in preview. commentEdit changes only when the web screen answers under
			// webRequestCode.
			String sJson = JNIOMapSrvFunc.ChangeCommentTemplateName(UiHelper.getEditTextText(commentEdit), sTempName);
			openPreview(sJson);
		}
		else if (requestCode == webRequestCode)
		{
			String sHtml = bundle.getString(WebActivity.KEY_CONTENT);
			// A missing content key leaves the comment unchanged, but the preview and phone icons
			// are still refreshed.
			if (null != sHtml)
				UiHelper.setTextIfChanged(commentEdit, sHtml);
		    MapFunctions.showImageView(previewButton, commentEdit);
		    phoneNumbers = MapFunctions.updateTelIconVisibility(phoneButton, commentEdit);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Recomputing only on focus loss avoids rescanning the comment on every keystroke.
		if (v == commentEdit && hasFocus == false) {
			MapFunctions.showImageView(previewButton, commentEdit);
			phoneNumbers = MapFunctions.updateTelIconVisibility(phoneButton, commentEdit);
		}
	}
	/**
	 * Returns false only when the intent has no extras. Absent keys take Bundle defaults: index 0,
	 * null strings, 0.0 distances and false flags.
	 */
	boolean initBundleData()
	{
		Bundle extras = getIntent().getExtras();
		if(extras == null)
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		// Each key constant belongs to Set3dModelDetailActivity, so the sender must use those same
		// names.
		this.nodeIndex=extras.getInt(Set3dModelDetailActivity.KEY_ID_NODE_CAP,0);
		this.nodeName=extras.getString(Set3dModelDetailActivity.keyIdNode);
		this.startDistance=extras.getDouble(Set3dModelDetailActivity.keyMinDist);
		this.endDistance=extras.getDouble(Set3dModelDetailActivity.keyMaxDist);
		this.initialComment=extras.getString(Set3dModelDetailActivity.keyComment);
		this.modelData = (VcMapModelData)extras.getSerializable(Set3dModelDetailActivity.keyModel);
		returnSaveFlag = extras.getBoolean("bReturnSaveId");
		returnDelFlag = extras.getBoolean("bReturnDelId");
		showHtmlFlag = extras.getBoolean("bShowHtml");
		return true;
	}
	
	// -----------内部变量区------------------------------------------					
	TextView titleView;
	Button returnButton;
	Button saveButton;
	TextView startDistLabel;
	TextView endDistLabel;
	EditText startDistEdit;
	EditText endDistEdit;
	TextView remarkLabel;
	ImageView templateButton;
	ImageView previewButton;
	ImageView phoneButton;
	EditText commentEdit;
	boolean returnSaveFlag = false;
	boolean returnDelFlag = false;
	boolean showHtmlFlag=false;
	
	int nodeIndex;
	VcMapModelData modelData=null;
	String nodeName=null;
	String initialComment=null;
	String[] phoneNumbers=null;
	double startDistance;
	double endDistance;

	// -----------国际化支持区---------------------------------------
	void setLabelTexts() 
	{
		UiHelper.setTextIfChanged(saveButton, StringRes.translate("保存"));
		UiHelper.setTextIfChanged(returnButton, StringRes.translate("返回"));
		UiHelper.setTextIfChanged(startDistLabel, StringRes.translate("起始距离"));
		UiHelper.setTextIfChanged(endDistLabel, StringRes.translate("终止距离"));
		UiHelper.setTextIfChanged(remarkLabel, StringRes.translate("备注"));
	}
	// -----------业务处理区---------------------------------------
	
	boolean fillNodeFields()
	{
    String title=StringRes.translate("节点设置");
		UiHelper.setTextIfChanged(titleView, title);

		// Distances are rendered from the doubles read in initBundleData, using the %f pattern.
		UiHelper.setTextIfChanged(startDistEdit, StringRes.format("%f", startDistance));
		UiHelper.setTextIfChanged(endDistEdit, StringRes.format("%f", endDistance));
		UiHelper.setTextIfChanged(commentEdit, initialComment);
		return true;
	}
	public void saveComment() 
	{

		// The limit counts UTF-8 bytes, not characters; a CJK character usually takes three bytes,
		// so 100 such characters count as 300.
		byte[] commentBytes = ByteUtil.utf8Bytes(UiHelper.getEditTextText(commentEdit));
		// The comparison is >=, so a comment exactly at the limit is rejected; with a limit of
		// 256, 255 bytes pass and 256 fail.
		if (commentBytes.length >= JNIODef.MAX_COMMENT_LEN()) 
		{
			MapFunctions.showCharLimitToast(this, StringRes.translate("备注"), JNIODef.MAX_COMMENT_LEN(), commentBytes.length);
			return;
		}
		finish();
	}
	void openPreview(String sjson)
	{
		// The init JSON from native code is passed together with the content for WebActivity to
		// start from.
		String sCfgJson = JNIOMapSrvFunc.GetOmapWebInitJson(0, true);
		Bundle data = new Bundle();
		data.putString(WebActivity.KEY_CONTENT, sjson);
		data.putString(WebActivity.KEY_INIT_JSON, sCfgJson);
		// Edited content returns under webRequestCode and replaces the comment text.
		UiHelper.startActivityForResultWithExtras(this, WebActivity.class, webRequestCode, data);
	}
}
