/*
 * Lets the user set a map track's attributes before drawing: name, comment, folder group, display
 * levels, class, overlay layer, click event, flags, icon and line drawing attributes. The static
 * sharedTrack carries the track in and out. onCreate reads intent extras through loadIntentData,
 * copies sharedTrack's values into the widgets and keeps trackDraw as the same object as
 * sharedTrack.mtd. Click handlers open dialogs or child activities, and their results come back
 * through onActivityResult, which updates fields and widgets. Saving checks the name, comment,
 * display levels and width, writes back into sharedTrack, hands it to
 * DesignToolbarActivity.sharedTrack and finishes with a result bundle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.IndexCallback;
import com.aldador.aldadorLib.IntPairCallback;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StatusBarToolbar;

public class DesignTrackSetActivity extends ImmersiveBaseActivity implements View.OnClickListener,View.OnFocusChangeListener,CompoundButton.OnCheckedChangeListener {
	/**
	 * Static, so it is shared with other activities. loadIntentData replaces it with a fresh track
	 * when tagData is 0; otherwise it must already be set before launch, because onCreate
	 * dereferences it without a null check.
	 */
	static VcMapTrack sharedTrack;
	/**
	 * Each request code selects one branch in onActivityResult, which reads that child activity's
	 * result extras.
	 */
	public final int REQ_GROUP_SELECT=202,REQ_DRAW_ATTR=1001,REQ_LINE_COLOR=102,REQ_TEMPLATE=104,REQ_WEB=105,REQ_PICTURE=106;
	/**
	 * overlayIndex is zero-based, but sharedTrack.iOverlayIdx is stored one higher: onCreate
	 * subtracts 1 and save adds 1, so index 0 is stored as 1.
	 */
	final int overlayCount=8;
	int tagData=0;
	boolean isQuickLine=false;
	int groupId=0,hotKeyValue=0;
	boolean continuous=false;
	/**
	 * valueIndex of each TreeNode is the current selection. trackStyleData and lineTypeData stay
	 * null until onCreate fills them, so updateShowTypeLabels and the style and line-type handlers
	 * must not run earlier.
	 */
	TreeNode trackTypeData = new TreeNode(),trackStyleData,lineTypeData;
	final String		[]overlayNames=oFun.getOverlayNames(overlayCount);
	/**
	 * lineColor holds the last colour painted on lineColorPreview by applyLineColor, and save
	 * passes it to resolveLineColor. colorIndex indexes colorNames and colorValues, and the last
	 * entry means a custom colour.
	 */
	int lineColor,overlayIndex=0,alphaIndex,colorIndex;
	/**
	 * alphaIndex indexes both alphaNames and alphaValues, so the two arrays must have matching
	 * order and length.
	 */
	String [] alphaNames = MapFunctions.getAlphaNames(false).toArray(new String[0]);
	String [] colorNames = MapFunctions.getColorNames(false).toArray(new String[0]);
	int[] colorValues = oFun.toIntArray(MapFunctions. getColorValues(false).toArray(new Integer[0]));
	int[] alphaValues = oFun.toIntArray(MapFunctions.getAlphaValues(false));
	/**
	 * Set only when the user picks a line type; otherwise save leaves trackDraw.iLineType as it
	 * came from sharedTrack.
	 */
	boolean lineTypeChanged=false;
	/**
	 * The position in this array is the stored bClickEvent value, so the stored value must stay
	 * between 0 and 3 for onCreate's lookup. Index 1 cannot be combined with the editable flag.
	 */
	String[]clickEventNames = new String[]{LangUtil.translate("默认"),LangUtil.translate("不响应事件"),LangUtil.translate("仅显示备注模板"),LangUtil.translate("仅显示轨迹信息")};
	int clickEvent=0;
	/**
	 * Filled in onCreate from the native pointer, or replaced by a default object when the pointer
	 * is 0 or the conversion returns null. The track-class dialog reads its style table from it.
	 */
	VcMapTrackAdvAttr advAttr;
	/**
	 * Set in onCreate to sharedTrack.mtd itself, so edits to it change the shared track's draw
	 * attributes directly.
	 */
	VcMapTrackDraw trackDraw;
	/**
	 * Repaints the preview only for colour index 0. applyLineColor's display colour depends on
	 * groupId, so this runs after the group changes.
	 */
	void refreshColorPreview() {
		if (colorIndex == 0) {
			applyLineColor(trackDraw.dwLineClr, false, lineColorPreview);
		}
	}
	/**
	 * Loads the sign bitmap for the tag id into the icon button and shows a label with the numeric
	 * id beneath it.
	 */
	public void showIcon(int iTagID)
	{
		Bitmap bm;
		bm=oFun.getSignBitmap(iTagID);
		iconButton.setImageBitmap(bm);
		String sInfo=LangUtil.format("%s\n(ID: %d)", LangUtil.translate("图标"),iTagID);
		UiHelper.setText(iconInfoText, sInfo);
	}
	/**
	 * Copies the selected style into trackDraw.iShowType, then shows a centimetre unit for CM
	 * track types and a pixel unit otherwise. For TRACK_STYLE_NO_WIDTH it hides the width label,
	 * field and unit.
	 */
	void updateShowTypeLabels() {
		trackDraw.iShowType = trackStyleData.getCurrentIntValue();
		String lineUnit = LangUtil.translate("像素");
		if (JNIODef.IS_MAP_TRACK_TYPE_CM(trackDraw.iShowType)) {
			lineUnit = LangUtil.translate("厘米");
		}
		UiHelper.setText(unitLabel, lineUnit);
		boolean isNormalStyle = trackDraw.iShowType != ErrorCodes.TRACK_STYLE_NO_WIDTH;
		UiHelper.setVisible(widthLabel, isNormalStyle);
		UiHelper.setVisible(lineWidthEdit, isNormalStyle);
		UiHelper.setVisible(unitLabel, isNormalStyle);
	}
	/**
	 * The edited URL returns under WebActivity.EXTRA_URL through the REQ_WEB branch.
	 */
	void openWebEditor(String url) {
		Bundle b = new Bundle();
		b.putString(WebActivity.EXTRA_URL, url);
		UiHelper.startForResult(this, WebActivity.class, REQ_WEB, b);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means UiHelper consumed this result, so none of the branches below
		// run.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle bd = UiHelper.getResultExtras(resultCode, data);
		// With no result extras, for example on a cancelled child, nothing is changed.
		if (bd == null) return;
		if (requestCode == REQ_DRAW_ATTR) {
			VcMapTrackDraw td = DataUtils.getBundleObject(bd, "oDrawAttr", VcMapTrackDraw.class);
			if(td==null)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			sharedTrack.mtd=td;
		}else if(requestCode==REQ_GROUP_SELECT)
		{
			int newGroupId=bd.getInt("idGroupSel");
			// Group id 0 means no group was chosen, so the previous groupId and label are kept.
			if(newGroupId==0) return;
			groupId=newGroupId;
			MapFunctions.showGroupName(groupSelectView, newGroupId);
			refreshColorPreview();
		}else if(requestCode==REQ_LINE_COLOR)
		{
			// -1 is the default when the key is absent, and it leaves the colour unchanged.
			int nSelect=bd.getInt("nSelect",-1);
			if(nSelect==-1)	return;
			String [] colors=colorNames;
			// The last name is the custom entry. With 10 names, nSelect 9 opens a picker seeded
			// with the current colour, and its callback applies the picked colour. Any other
			// index, say 3, takes colorValues[3] immediately.
			final int customIdx=colors.length-1;
			colorIndex=nSelect;
			UiHelper.setText(lineColorButton, colorNames[nSelect]);
			if (customIdx == nSelect) {
				ObjectCallback cb=(dwClr)->{
					trackDraw.dwLineClr = (int)dwClr;
					applyLineColor(trackDraw.dwLineClr, false, lineColorPreview);
				};
				oFun.showColorPicker(this,trackDraw.dwLineClr, cb);
			}else
			{
				trackDraw.dwLineClr=colorValues[nSelect];
				applyLineColor(trackDraw.dwLineClr, false, lineColorPreview);
			}
		}else if(requestCode==REQ_TEMPLATE)
		{
			String tmplName=bd.getString("sTempName");
			if(tmplName==null) {return ;}
			// Builds the comment URL from the current comment text and the chosen template name,
			// then opens it in the web editor; the edited text returns as REQ_WEB.
			String url=JNIOMapSrvFunc.ChangeCommentTemplateName(UiHelper.getText(commentEdit), tmplName);
			openWebEditor(url);
		}else if(requestCode==REQ_WEB)
		{
			String url=bd.getString(WebActivity.EXTRA_URL);
			if(url!=null){
				UiHelper.setText(commentEdit, url);
			}
			// The web icon is refreshed even when no URL came back, so it tracks whatever the
			// comment field now holds.
			MapFunctions.updateCommentWebIcon(commentWebButton, commentEdit);
		}else if(requestCode==REQ_PICTURE)
		{
			int idTag=bd.getInt("iPicSel");
			// The picture id is stored in mov3d.iEyeToView, which is the value showIcon and the
			// picture launcher read. Database sign images are loaded first so that showIcon can
			// find the bitmap.
			sharedTrack.mov3d.iEyeToView=idTag;
			if(JNIODef.IS_DB_SIGN_IMG(idTag))
				JNIOMapSrv.DbLoadMapSignImg(idTag,true);
			showIcon(idTag);
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking "editable" while click event 1 is selected resets the event to 0, matching the
		// rule applied again on save.
		if ((buttonView == editableCheck && isChecked) && clickEvent == 1) {
			clickEvent = 0;
			UiHelper.setText(clickEventButton, clickEventNames[clickEvent]);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			String trackName = UiHelper.getText(nameEdit);
			String comment = UiHelper.getText(commentEdit);
			// Both lengths below are byte counts of the converted strings, not character counts. A
			// count equal to the limit is already rejected.
			byte []name=DataUtils.stringToBytes(trackName);
			byte []cmt=DataUtils.stringToBytes(comment);
			if(name==null||cmt==null)
			{
				oFun.showMessage(this, LangUtil.translate("未知错误"));
				return;
			}
			if(name.length>=JNIODef.MAX_NAME_LEN())
			{
				MapFunctions. showLengthExceeded(this, LangUtil.translate("名称"), JNIODef.MAX_NAME_LEN(), name.length);
				return;
			}
			if(cmt.length>=JNIODef.MAX_COMMENT_LEN())
			{
				MapFunctions. showLengthExceeded(this, LangUtil.translate("备注"), JNIODef.MAX_COMMENT_LEN(), cmt.length);
				return;
			}
			// This and every check above it return before any field of sharedTrack is written.
			if(!JNIOMapSrvFunc.CheckObjShowLevel(sharedTrack.iShowLevel, sharedTrack.iShowLevelMax))
			{
				oFun.showAlert(this, null, LangUtil.translate("最大显示级别不能小于最小显示级别"));
				return;
			}
			// When overlayButton is null, the KEEP value is stored; otherwise the one-based index
			// is stored.
			int iOverlayIdx=(JNIODef.DRAW_OVERLAY_KEEP());
			if(overlayButton!=null)
			{
				iOverlayIdx=overlayIndex+1;
			}
			// These writes happen before the width check below, so a rejected width leaves them
			// already applied to sharedTrack.
			sharedTrack.strName=name;
			sharedTrack.pstrComment=cmt;
			sharedTrack.bEdit=(editableCheck.isChecked()?1:0);
			sharedTrack.bShowName=(showNameCheck.isChecked()?1:0);
			sharedTrack.mtd.bClose=(closedCheck.isChecked()?1:0);
			sharedTrack.iOverlayIdx=iOverlayIdx;
			sharedTrack.iTrackType=trackTypeData.valueIndex;
			continuous=continuousCheck.isChecked();
			// an editable track cannot use the "no response" click event
			sharedTrack.bClickEvent = editableCheck.isChecked() && clickEvent == 1 ? 0 : clickEvent;
			trackDraw.iShowType=trackStyleData.getCurrentIntValue();
			// The line type is written only when the user chose one in this screen.
			if(lineTypeChanged)
			{
				trackDraw.iLineType=lineTypeData.valueIndex;
			}
			// The colour comes from resolveLineColor using the preview colour and the list
			// position, not directly from trackDraw.dwLineClr.
			trackDraw.dwLineClr=(MapFunctions.resolveLineColor(lineColor, colorIndex, false));
			try {
				// atoi failures land in the catch below, which shows the integer prompt. Widths
				// must be 1 to 30 for pixel styles or 1 to 10000 for CM styles, so 31 fails as
				// pixels but passes as centimetres. The alpha is converted back with flag false,
				// the inverse of onCreate's conversion with true.
				trackDraw.iLineWidth = JNIOCommon.atoi(UiHelper.getText(lineWidthEdit));
				trackDraw.iLineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[alphaIndex], false);
				int iMaxWidth=30;
				String errmsg=LangUtil.translate("线条宽度为%1-%2像素");
				if (JNIODef.IS_MAP_TRACK_TYPE_CM(trackDraw.iShowType)) {
					errmsg = LangUtil.translate("线条宽度为%1-%2厘米");
					iMaxWidth = 10000;
				}
				if (trackDraw.iLineWidth < 1 || trackDraw.iLineWidth > iMaxWidth) {
					oFun.showMessage(this,  LangUtil.fillPlaceholders(errmsg, 1,iMaxWidth ));
					return;
				}
			} catch (Exception e) {
				AppLog.d(this,e.toString());
				oFun.showMessage(this, LangUtil.translate("请输入一个整数"));
				return ;
			}
			sharedTrack.mtd=trackDraw;
			
			// Quick lines are forced to freehand after validation, so the width was checked
			// against the style selected in the dialog.
			if(isQuickLine)
			{
				trackDraw.iShowType=ErrorCodes.TRACK_STYLE_FREEHAND;
			}
			Bundle b = new Bundle();
			// The track is published through DesignToolbarActivity's static field, and the bundle
			// returns the intent settings plus the group and continuous choices.
			DesignToolbarActivity.sharedTrack = sharedTrack;
			b.putInt("iHotKeyValue",hotKeyValue);
			b.putBoolean("bConDraw",continuous);
			b.putInt("idGroup", groupId);
			b.putInt("iTagData",tagData);
			UiHelper.finishWithResult(this, b);
		}else if(v ==templateButton)
		{
			Bundle b = new Bundle();
			b.putInt("iSelectTemp", 1);
			// The chosen template name comes back in sTempName through the REQ_TEMPLATE branch.
			UiHelper.startForResult(this, CommentTempMgrActivity.class, REQ_TEMPLATE, b);
		}else if(v == commentWebButton)
		{
			openWebEditor(UiHelper.getText(commentEdit));
		}else if(v ==groupSelectView)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			// The current group is passed in, and the chosen id returns in idGroupSel through the
			// REQ_GROUP_SELECT branch.
			UiHelper.startForResult(this, MapGroupSelActivity.class, REQ_GROUP_SELECT,bundle );
		}else if(v ==showLevelButton)
		{
			// The first picked value is a level index converted to a level; the second is stored
			// as given. The button text is rebuilt from both.
			IntPairCallback levelCb=(lvIdx, lvMax)->{
				sharedTrack.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV((int)lvIdx);
				sharedTrack.iShowLevelMax = (int)lvMax;
				UiHelper.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(sharedTrack.iShowLevel, sharedTrack.iShowLevelMax));
			};
			oFun.showLevelPicker(this, levelCb, sharedTrack.iShowLevel,sharedTrack.iShowLevelMax);
			
		}else if(v ==trackTypeButton)
		{
			TreeNode node=this.trackTypeData;
			// The style table pointer, count and use flag are copied into locals, which the dialog
			// callback captures.
			long pTrack=advAttr.pTrackStyle0;
			int cnt=advAttr.nCntStyle0;
			byte bUse=advAttr.bUseStyle0;
			DialogInterface.OnClickListener clickCb = (dialog, which) -> {
				node.valueIndex = which;
				// Class lookup is one-based: list item 0 asks for class 1.
				VcTrackClass pVal=JNIOConvObj.GetTrackClassObj(pTrack, cnt, which+1);
				// Class attributes apply only when the style table is in use and the class links
				// attributes. Each bClose* flag that is non-zero keeps the current value for that
				// field. The color, width, alpha and style widgets are refreshed to match trackDraw.
				if (bUse != 0 && pVal != null && pVal.iLinkAttr != 0) {
					if (pVal.bCloseLineClr == 0) {
						trackDraw.dwLineClr = (pVal.iLineClr);
						// colorIndex is recomputed from the class colour so that the button label
						// and the preview agree with it.
						colorIndex = MapFunctions.getColorIndex(trackDraw.dwLineClr, false);
						UiHelper.setText(lineColorButton, colorNames[colorIndex]);
						applyLineColor(trackDraw.dwLineClr, false, lineColorPreview);
					}
					if (pVal.bCloseLineWidth == 0) {
						trackDraw.iLineWidth = (pVal.iLineWidth);
						UiHelper.setText(lineWidthEdit, LangUtil.format("%d", trackDraw.iLineWidth));
					}
					if (pVal.bCloseOpacity == 0) {
						trackDraw.iLineAlpha = (pVal.iOpacity);
						// The stored alpha is converted back with flag true to find the list
						// position, as in onCreate.
						alphaIndex = MapFunctions.getAlphaIndex(JNIOCommon.AlphaValueRevert(trackDraw.iLineAlpha, true), false);
						UiHelper.setText(alphaButton, alphaNames[alphaIndex]);
					}
					if (pVal.bCloseLineType == 0) {
						trackDraw.iLineType = (pVal.iLineType);
					}
					if (pVal.bCloseTrackStyle == 0) {
						trackDraw.iShowType = (pVal.iTrackStyle);
						trackStyleData.selectIntValue(trackDraw.iShowType, 0);
						UiHelper.setSelectionText(styleButton, trackStyleData.getCurrentName());
						updateShowTypeLabels();
					}
				}
				// The class label is updated whether or not any attributes were copied.
				UiHelper.setSelectionText(trackTypeButton, trackTypeData.getCurrentName());
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, node.names.toArray(new String[0]), LangUtil.translate("轨迹类别"), node.valueIndex, clickCb);
		}else if(v ==lineColorPreview)
		{
			// A colour picked from the preview always counts as custom, so the list position moves
			// to the last entry.
			ObjectCallback colorCb=(dwClr)->{
				trackDraw.dwLineClr =(int)dwClr;
				int count=colorNames.length;
				colorIndex=count-1;
				UiHelper.setText(lineColorButton, colorNames[count-1]);
				applyLineColor(trackDraw.dwLineClr,false,lineColorPreview);
			};
			// The picker opens on the displayed colour, which also depends on groupId and
			// colorIndex.
			oFun.showColorPicker(this, oFun.getDisplayColor(groupId,colorIndex,trackDraw.dwLineClr, false), colorCb);
		}else if(v ==styleButton)
		{
			String[] styleNames = (String[]) trackStyleData.names.toArray(new String[0]);
			// Choosing a style updates trackStyleData and the unit and width widgets;
			// trackDraw.iShowType is also set by updateShowTypeLabels.
			DialogInterface.OnClickListener clickCb=(dialog, which) -> {
				trackStyleData.valueIndex = which;
				UiHelper.setSelectionText(styleButton, trackStyleData.getCurrentName());
				updateShowTypeLabels();
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, styleNames, trackStyleData.title, trackStyleData.valueIndex,clickCb);
		}else if(v ==lineTypeImage)
		{
			// The selected line type's object is shown only if it is a Bitmap; lineTypeChanged is
			// set either way so that save applies the index.
			IndexCallback callback = (index) -> {
					lineTypeData.valueIndex = index;
					Object obj = lineTypeData.getCurrentObject();
					if(obj instanceof Bitmap)
					{
						Bitmap bm=(Bitmap) obj;
						lineTypeImage.setImageBitmap(bm);
					}
					lineTypeChanged = true;
			};
			IconDialogAdapter.showItemDialog(this, lineTypeData, callback);
		}else if(v ==overlayButton)
		{
			// Only overlayIndex changes here; the one-based value is stored on save.
			DialogInterface.OnClickListener clickCb=(dialog, which) -> {
				overlayIndex=which;
				UiHelper.setText(overlayButton, overlayNames[overlayIndex]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, overlayNames,null, overlayIndex, clickCb);
		}else if(v ==alphaButton)
		{

			DialogInterface.OnClickListener clickCb=(dialog, which) -> {
				alphaIndex=which;
				UiHelper.setText(alphaButton, alphaNames[alphaIndex]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, alphaNames,LangUtil.translate("线条透明度"), alphaIndex, clickCb);
		}else if(v ==lineColorButton)
		{
			// The selection returns in nSelect through the REQ_LINE_COLOR branch. The current
			// index, colour and group are passed so the chooser can show them.
			SingleColorCheckActivity.launchColor(this, REQ_LINE_COLOR,LangUtil.translate("线条颜色"),colorIndex,trackDraw.dwLineClr, groupId, false);
			
		}else if(v ==nameInputButton)
		{
			oFun.showTextInput(this, nameEdit);
		}else if(v ==clickEventButton)
		{
			DialogInterface.OnClickListener clickCb=(dialog, which) -> {
				clickEvent = which;
				UiHelper.setText(clickEventButton, clickEventNames[clickEvent]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceGravity(this, clickEventNames, LangUtil.translate("点击事件"),17, clickEvent, clickCb,null);
		}
		else if(v == iconButton || v == iconLayout)
		{
			Bundle b = new Bundle();
			// The current picture id is passed, and the chosen one returns in iPicSel through the
			// REQ_PICTURE branch.
			b.putInt("iPicSel", sharedTrack.mov3d.iEyeToView);
			UiHelper.startForResult(this, MapPicSelectActivity.class, REQ_PICTURE, b);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Intent extras, and possibly a fresh sharedTrack, must be loaded before any widget reads
		// sharedTrack below.
		if(!loadIntentData())
		{
			finish();
			return ;
		}
		setContentView(LayoutIds.designTrackSet);		
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		titleText = (TextView) findViewById(ViewIds.titleText);
		saveButton = (Button) findViewById(ViewIds.saveButton);
		nameLabel = (TextView) findViewById(ViewIds.nameLabel);
		nameEdit = (EditText) findViewById(ViewIds.nameEdit);
		commentLabel = (TextView) findViewById(ViewIds.commentLabel);
		templateButton = (ImageView) findViewById(ViewIds.templateButton);
		commentWebButton = (ImageView) findViewById(ViewIds.commentWebButton);
		commentEdit = (EditText) findViewById(ViewIds.commentEdit);
		folderLabel = (TextView) findViewById(ViewIds.folderLabel);
		groupSelectView = (TextView) findViewById(ViewIds.groupSelect);
		iconInfoText = (TextView) findViewById(ViewIds.iconInfo);
		iconLayout = (LinearLayout) findViewById(ViewIds.iconLayout);
		iconButton = (ImageButton) findViewById(ViewIds.iconButton);
		picLayout = (RelativeLayout) findViewById(ViewIds.picLayout);
		showLevelLabel = (TextView) findViewById(ViewIds.showLevelLabel);
		showLevelButton = (Button) findViewById(ViewIds.showLevelButton);
		trackTypeLabel = (TextView) findViewById(ViewIds.trackTypeLabel);
		trackTypeButton = (Button) findViewById(ViewIds.trackTypeButton);
		overlayLabel = (TextView) findViewById(ViewIds.overlayLabel);
		overlayButton = (Button) findViewById(ViewIds.overlayButton);
		clickEventLabel = (TextView) findViewById(ViewIds.clickEventLabel);
		clickEventButton = (Button) findViewById(ViewIds.clickEventButton);
		editableCheck = (CheckBox) findViewById(ViewIds.editableCheck);
		showNameCheck = (CheckBox) findViewById(ViewIds.showNameCheck);
		closedCheck = (CheckBox) findViewById(ViewIds.closedCheck);
		continuousCheck = (CheckBox) findViewById(ViewIds.continuousCheck);
		lineWidthEdit = (EditText) findViewById(ViewIds.lineWidthEdit);
		alphaButton = (Button) findViewById(ViewIds.alphaButton);
		styleButton = (Button) findViewById(ViewIds.styleButton);
		lineColorPreview = (ImageButton) findViewById(ViewIds.lineColorPreview);
		lineColorButton = (Button) findViewById(ViewIds.lineColorButton);
		styleLayout = (RelativeLayout) findViewById(ViewIds.styleLayout);
		styleLabel = (TextView) findViewById(ViewIds.styleLabel);
		colorLabel = (TextView) findViewById(ViewIds.colorLabel);
		widthLabel = (TextView) findViewById(ViewIds.widthLabel);
		alphaLabel = (TextView) findViewById(ViewIds.alphaLabel);
		unitLabel = (TextView) findViewById(ViewIds.unitLabel);
		lineTypeLabel = (TextView) findViewById(ViewIds.lineTypeLabel);
		lineTypeImage = (ImageButton) findViewById(ViewIds.lineTypeImage);
		nameInputButton = (ImageView) findViewById(ViewIds.nameInputButton);
		bindLabels();
		// The icon comes from mov3d.iEyeToView, the same field that the picture result updates.
		showIcon(sharedTrack.mov3d.iEyeToView);
		// With a 0 pointer or a null conversion, an empty VcMapTrackAdvAttr is used, so the class
		// dialog can still read it.
		final long advAttrPtr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
		if (advAttrPtr != 0) {
			this.advAttr = JNIOConvObj.GetMapTrackAdvAttrObj(advAttrPtr);
		}
		if (this.advAttr == null) {
			this.advAttr = new VcMapTrackAdvAttr();
		}
		toolbar.setNavigationOnClickListener(v->closeActivity());
		saveButton.setOnClickListener(this);
		templateButton.setOnClickListener(this);
		commentWebButton.setOnClickListener(this);
		alphaButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);
		groupSelectView.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		trackTypeButton.setOnClickListener(this);
		nameInputButton.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		// The name is read out, then cleared in sharedTrack; save writes the edited bytes back.
		String name=DataUtils.bytesToString(sharedTrack.strName);
		sharedTrack.strName=null;
		
		MapFunctions.showGroupName(groupSelectView, groupId);
		UiHelper.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(sharedTrack.iShowLevel, sharedTrack.iShowLevelMax));
		// Out-of-range results fall back to the first overlay entry, so overlayNames is never
		// indexed out of bounds.
		overlayIndex=(JNIODef.CK_GET_OVERLAY_VALUE(sharedTrack.iOverlayIdx,overlayCount)-1);
		if(overlayIndex>=overlayNames.length||overlayIndex<0)
		{
			overlayIndex=0;
		}
		UiHelper.setText(overlayButton, overlayNames[overlayIndex]);
		editableCheck.setChecked(sharedTrack.bEdit!=0);
		showNameCheck.setChecked(sharedTrack.bShowName!=0);
		closedCheck.setChecked(sharedTrack.mtd.bClose!=0);
		continuousCheck.setChecked(continuous);
		this.trackDraw=sharedTrack.mtd;

		// A quick line gets a default name when empty and is forced to freehand. Its style cannot
		// be changed, and the editable and closed options are hidden. An existing freehand track
		// gets the same restrictions.
		if(isQuickLine)	
		{
			if(name.isEmpty())
			{
				name=LangUtil.translate("手绘曲线");
			}
			this.trackDraw.iShowType=ErrorCodes.TRACK_STYLE_FREEHAND;
			UiHelper.setEnabled(styleButton, false);
			UiHelper.setVisibility(editableCheck, View.GONE);
			UiHelper.setVisibility(closedCheck, View.GONE);
		}
		if(this.trackDraw.iShowType==ErrorCodes.TRACK_STYLE_FREEHAND)
		{
			UiHelper.setEnabled(styleButton, false);
			UiHelper.setVisibility(editableCheck, View.GONE);
			UiHelper.setVisibility(closedCheck, View.GONE);
		}
		UiHelper.setText(nameEdit, name);
		String comment = DataUtils.bytesToString(sharedTrack.pstrComment);
		UiHelper.setText(commentEdit, comment);
		oFun.initCommentEdit(commentEdit);
		commentEdit.setOnFocusChangeListener(this);
		// The class list position is taken directly from sharedTrack.iTrackType, and save writes
		// it back the same way.
		trackTypeData.names = MapFunctions.getTrackTypeNames();
		trackTypeData.valueIndex = sharedTrack.iTrackType;
		UiHelper.setSelectionText(trackTypeButton, trackTypeData.getCurrentName());
		styleButton.setOnClickListener(this);
		lineTypeImage.setOnClickListener(this);
		// The style tree is selected by the stored show type and assigned to trackStyleData before
		// updateShowTypeLabels runs at the end.
		TreeNode styleData = new TreeNode(LangUtil.translate("轨迹风格"));
		MapFunctions.fillTrackStyles(styleData, true, false, true);
		styleData.selectIntValue(trackDraw.iShowType, 0);
		UiHelper.setSelectionText(styleButton, styleData.getCurrentName());
		trackStyleData = styleData;
		UiHelper.setText(lineWidthEdit, LangUtil.format("%d", trackDraw.iLineWidth));
		lineColorPreview.setOnClickListener(this);
		alphaIndex=MapFunctions.getAlphaIndex(JNIOCommon.AlphaValueRevert(trackDraw.iLineAlpha, true), false);
		clickEvent = sharedTrack.bClickEvent;
		UiHelper.setText(clickEventButton, clickEventNames[clickEvent]);
		UiHelper.setText(alphaButton, alphaNames[alphaIndex]);
		// colorIndex must be set before applyLineColor, because getDisplayColor reads it.
		colorIndex=MapFunctions.getColorIndex(trackDraw.dwLineClr, false);
		UiHelper.setText(lineColorButton, colorNames[colorIndex]);
		applyLineColor(trackDraw.dwLineClr,false,lineColorPreview);
		lineTypeImage.setBackgroundResource(DrawableRes.lineTypeBackground);
		styleLayout.setBackgroundColor(oFun.isLightTheme(this)?Color.WHITE:Color.BLACK);
		final int iType=trackDraw.iLineType;
		// Without line-type data the screen cannot show a line type, so it closes. A stored type
		// at or beyond the number of entries falls back to the first entry.
		TreeNode node = lineTypeData=oFun.createLineTypeData(this, iType);
		if(node==null)
		{
			finish();
			return;
		}
		if(node.objectValues.size()<=iType)
		{
			node.valueIndex=0;
		}
		Object obj = lineTypeData.getCurrentObject();
		if(obj instanceof Bitmap)
		{
			Bitmap bm=(Bitmap) obj;
			lineTypeImage.setImageBitmap(bm);
		}
		// This runs after trackStyleData is set, since it reads the current style from it.
		updateShowTypeLabels();
		AppUtil.setAdjustResize(this);
		MapFunctions.updateCommentWebIcon(commentWebButton, commentEdit);
		// The listener is attached last, so the earlier setChecked from stored data does not reset
		// the click event.
		editableCheck.setOnCheckedChangeListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the comment loses focus, the web icon is refreshed to reflect the edited text.
		if(v==commentEdit&&!hasFocus)
		{
			MapFunctions.updateCommentWebIcon(commentWebButton, commentEdit);
		}
	}

	/**
	 * Missing extras leave the field defaults in place. tagData 0 creates a fresh track through
	 * InitMapTrack; any other value keeps the existing static sharedTrack.
	 */
	boolean loadIntentData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			hotKeyValue=(b.getInt("iHotKeyValue"));
			continuous=(b.getBoolean("bConDraw"));
			groupId=(b.getInt("idGroup"));
			tagData=(b.getInt("iTagData"));
			isQuickLine=b.getBoolean("bQline");
		}
		if(tagData==0)
		{
			sharedTrack=JNIOmShare.InitMapTrack();
		}
		return true;
	}
	
	/**
	 * Sets the translated titles, labels and hints; onCreate calls it after the views are found.
	 */
	void bindLabels() {
		UiHelper.setText(titleText, LangUtil.translate("设计轨迹"));
		UiHelper.setText(saveButton, LangUtil.translate("保存"));
		UiHelper.setText(nameLabel, LangUtil.translate("名称"));
		UiHelper.setText(commentLabel, LangUtil.translate("备注"));
		UiHelper.setText(folderLabel, LangUtil.translatePair("奥维对象", "文件夹"));
		UiHelper.setText(trackTypeLabel, LangUtil.translate("轨迹类别"));
		UiHelper.setText(overlayLabel, LangUtil.translate("叠放层次"));
		UiHelper.setText(showLevelLabel, LangUtil.translate("显示级别"));
		UiHelper.setText(editableCheck, LangUtil.translate("可编辑状态"));
		UiHelper.setText(showNameCheck, LangUtil.translate("显示名称"));
		UiHelper.setText(closedCheck, LangUtil.translate("闭合"));
		UiHelper.setText(continuousCheck, LangUtil.translate("连续绘制"));
		UiHelper.setText(lineTypeLabel, LangUtil.translate("线型"));
		UiHelper.setText(styleLabel, LangUtil.translate("轨迹风格"));
		UiHelper.setText(colorLabel, LangUtil.translate("线条颜色"));
		UiHelper.setText(widthLabel, LangUtil.translate("线条宽度"));
		UiHelper.setText(alphaLabel, LangUtil.translate("线条透明度"));
		UiHelper.setText(unitLabel, LangUtil.translate("像素"));
		UiHelper.setHint(nameEdit, LangUtil.translate("请输入"));
		UiHelper.setHint(lineWidthEdit, LangUtil.translate("请输入"));
		UiHelper.setHint(commentEdit, LangUtil.translate("请输入"));
		UiHelper.setText(clickEventLabel, LangUtil.translate("点击事件"));
	}
	public void closeActivity() {
		finish();
	}
	
	/**
	 * Gets the display colour for the current group and list position, converts it unless
	 * bCustomAlpha is set, records it in lineColor only for the preview button, and paints v when
	 * it is not null.
	 */
	public void applyLineColor(int dwColorBGR,boolean bCustomAlpha,ImageButton  v) {
		int color = oFun.getDisplayColor(groupId, colorIndex, dwColorBGR, false);
		if (!bCustomAlpha) {
			color = DataUtils.convertColor(color, true);
		}
		if (v == lineColorPreview) {
			lineColor = color;
		}
		if(v!=null)
		{
			v.setBackgroundColor(color);
		}
	}
	// 控制部件
	Button	saveButton, styleButton, alphaButton, overlayButton, lineColorButton, showLevelButton, trackTypeButton,
			clickEventButton;
	ImageView nameInputButton;
	TextView titleText;
	StatusBarToolbar toolbar;
	/**
	 * groupSelectView is a TextView that also acts as a clickable group selector.
	 */
	TextView nameLabel,commentLabel,folderLabel,iconInfoText,showLevelLabel,trackTypeLabel,overlayLabel,clickEventLabel,groupSelectView;//文件夹
	EditText nameEdit;
	EditText commentEdit,lineWidthEdit;
	CheckBox editableCheck,showNameCheck,closedCheck,continuousCheck;
	ImageView commentWebButton,templateButton;//模板
	LinearLayout iconLayout;
	ImageButton iconButton,lineColorPreview;//图标
	RelativeLayout picLayout,styleLayout;//图片,轨迹风格
	TextView styleLabel,colorLabel,widthLabel,alphaLabel,unitLabel,lineTypeLabel;//style
	ImageButton lineTypeImage;
}
