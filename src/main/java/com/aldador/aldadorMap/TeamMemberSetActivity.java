/*
 * Edits one team member's map display settings and hands the edited object back to the caller with
 * an OK result. The object arrives as a serialized VcQunMemberInfo under the "oQunMemerInfo"
 * extra. onCreate unpacks its packed line and circle words into fields and form views, and builds
 * a two-entry chooser that switches between an icon marker and a circle marker. onClick opens the
 * icon picker, color picker, type chooser or locate dialog, and their results come back through
 * onActivityResult to update iconIndex or the chooser. Saving validates the inputs, repacks each
 * width into the top byte of its color word, and writes everything back into the same memberInfo.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class TeamMemberSetActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	RelativeLayout circleLayout;
	StatusBarToolbar toolbar;
	TextView circleWidthLabel;
	Button iconButton;
	ImageButton iconImageButton;
	RelativeLayout iconLayout;
	TextView iconLabel;
	TextView nameLabel;
	EditText nameEdit;
	EditText extraEdit;
	TextView iconInfoLabel;
	Button locateButton;
	TextView lineColorLabel;
	ImageButton lineColorButton;
	RelativeLayout extraLayout;
	TextView locateLabel;
	TextView lineWidthLabel;
	EditText lineWidthEdit;
	TextView pixelUnitLabel;
	EditText opacityEdit;
	TextView opacityLabel;
	TextView pixelLabel;
	TextView saveView;
	TextView titleLabel;
	TreeNode typeChooser;
	VcQunMemberInfo memberInfo;
	UserInfo userInfo = null;
	EditText circleWidthEdit;

    
	/**
	 * Request codes matched in onActivityResult; only requestPicSelect is passed directly to a
	 * launch call in this class.
	 */
	final int requestClose = 2;
	final int requestSelect = 3;
	final int requestPicSelect = 4;
	/**
	 * Index of the marker icon, used when the chooser is on entry 0; it is replaced from the
	 * circle word on load and by the picture picker's result.
	 */
	int iconIndex = 1;
	/**
	 * Holds the top byte of dwClrLine, which onCreate shows in the line width field.
	 */
	int lineAlpha = 0;
	int lineColor = 0x00;
	/**
	 * Holds the top byte of dwClrCircle, shown in the circle width field; zero on load switches
	 * the form to icon mode.
	 */
	int circleAlpha = 0;
	int circleColor = 0x00;
	int opacity = 0;
	/**
	 * Positions in this array are the values passed to and read from the member's locate-display
	 * flag.
	 */
	final String[] locateOptions = { StringRes.translate("不显示"), StringRes.translate("显示最后位置"),StringRes.translate("显示轨迹") };
	int locateIndex = 0;
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// Only results the shared helper reports as unhandled (a negative return) are processed
		// here.
		if(UiHelper.handleActivityResult(this, requestCode, resultCode, i) < 0) {
			if (requestCode == requestPicSelect) {
				BaseBundle b = UiHelper.getResultExtras(resultCode, i);
				if (b != null)
					iconIndex = b.getInt("iPicSel");
				// Database-backed sign images are loaded before showIcon asks for the bitmap. If
				// the result bundle was null, the previous iconIndex is redisplayed.
				if(JNIODef.IS_DB_SIGN_IMG(iconIndex))
					JNIOMapSrv.DbLoadMapSignImg(iconIndex, true);
				showIcon(iconIndex);
				return;
			}else if (requestCode == requestClose && resultCode == Activity.RESULT_OK) {
				finish();
				ActivityHolder.refreshAllActivities();
				return;
			}
			// Any other request code reads "nSelect". For requestSelect it sets the type chooser's
			// index, and syncValue then toggles the icon and circle layouts.
			BaseBundle extras = UiHelper.getResultExtras(resultCode, i);
			if (extras != null) {
				int selected = extras.getInt("nSelect");
				TreeNode selectedChooser = switch (requestCode) {
				case requestSelect -> typeChooser;
				default -> null;
				};
				if (selectedChooser != null) {
					selectedChooser.valueIndex = selected;
					selectedChooser.syncValue();
				}
			}
		}
	}
	public void onClick(View v) {
		if(v == saveView) {
			// Validation stops at the first failure with a message. The order is: name not blank
			// after trim, opacity 1 to 100, line width 1 to 20, then either the VIP icon check or
			// circle width 1 to 100.
			if( UiHelper.getEditTextText(nameEdit).trim().isEmpty() ) {
				oFun.showMessage(this, StringRes.translate("昵称不能为空"));
				return;
			}
			else if( UiHelper.getEditTextText(nameEdit).trim().isEmpty() ) {
				oFun.showMessage(this, StringRes.translate("昵称不能为空"));
				return;
			}
			int showAlpha = 0;
			int lineWidth = 0;
			int lineColorWithAlpha = 0;
			int cirWidth = 0;
			int cirColorWithAlpha = 0;
			// Any exception thrown while reading the numeric fields is logged and reported as a
			// request for an integer, and nothing is saved.
			try {
				showAlpha = JNIOCommon.atoi( UiHelper.getEditTextText(opacityEdit) );
				if( showAlpha < 1 || showAlpha > 100 ) {
					oFun.showMessage(this, StringRes.fillPlaceholders(StringRes.translate("线条不透明度为%1-%2"), 1, 100));
					return;
				}
				lineWidth = JNIOCommon.atoi(UiHelper.getEditTextText(lineWidthEdit));
				lineColorWithAlpha = DataUtils.withAlpha(lineColor, false);
				if (lineWidth < 1 || lineWidth > 20) {
					oFun.showMessage(this, StringRes.fillPlaceholders(StringRes.translate("线条宽度为%1-%2像素"), 1, 20));
					return;
				}
				if( typeChooser.valueIndex == 0 ) {
					if( !JNIOMapSrv.IsVip() &&  JNIODef.IS_VIP_USER_IMG_IDX( iconIndex ) ) {
						oFun.showAlert(this, null, StringRes.translate("只有VIP用户才能设置‘VIP图标’"));
						return;
					}
					// icon mode stores the icon index in the circle color
					cirColorWithAlpha = iconIndex;
				}
				else {
					// Circle mode needs a width from 1 to 100. Example: width 10 with black gives
					// a circle word with 0x0A in the top byte.
					cirWidth = JNIOCommon.atoi(UiHelper.getEditTextText(circleWidthEdit));
					cirColorWithAlpha = DataUtils.withAlpha(circleColor, false);
					if (cirWidth < 1 || cirWidth > 100) {
						oFun.showMessage(this, StringRes.fillPlaceholders(StringRes.translate("圆点宽度为%1-%2像素"), 1, 100));
						return;
					}

				}
				
			} catch ( Exception e ) {
				AppLog.logInfo(this, e.toString());
				oFun.showMessage(this, StringRes.translate("请输入一个整数"));
				return;
			}
			
			// Fields are written only after every check passed, so a rejected save leaves
			// memberInfo unchanged.
			JNIOmClient.SetQunMemberStaShowFlag(memberInfo, locateIndex);
			memberInfo.strName = DataUtils.utf8Bytes( UiHelper.getEditTextText(nameEdit) );
			// Width goes in bits 24 to 31 and the color in the low bits. The limits of 20 and 100
			// keep each width within the top byte, matching the shift-and-mask decode in onCreate.
			memberInfo.dwClrLine = (lineWidth<<24) | lineColorWithAlpha;
			// In icon mode cirWidth stays 0, so the word is just the icon index. onCreate
			// recognizes that zero top byte as icon mode.
			memberInfo.dwClrCircle = (cirWidth<<24) | cirColorWithAlpha;
			// The opacity was checked to be 1 to 100, so it fits the byte cast without sign
			// change.
			memberInfo.bShowAlpha = (byte) showAlpha;
			Bundle bundle = new Bundle();  
			bundle.putSerializable("oQunMemerInfo", memberInfo);
			UiHelper.finishOkWithExtras(this, bundle);
		}
		else if(v == lineColorButton) {
			// The picker starts from the stored color and reports the chosen rgb. applyLineColor
			// paints the button and both paths leave lineColor as withAlpha(rgb, true).
			ObjectCallback callback = object -> {
			    int rgb = (Integer) object;
				applyLineColor(rgb, false, lineColorButton);
				lineColor = DataUtils.withAlpha(rgb, true);
			};
			oFun.showColorPicker(this, DataUtils.withAlpha(lineColor, true), callback);
		}
		else if(v == iconButton) {
			SingleCheckActivity.launchFromItem(this, 0, typeChooser);
		}else if(v == iconImageButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("iPicSel", iconIndex);
			// The current icon is passed as "iPicSel" so the picker can preselect it, and the
			// choice returns under the same key.
			UiHelper.startActivityForResultWithExtras(this, MapPicSelectActivity.class, requestPicSelect, bundle);
		}else if(v == locateButton) {
			// The dialog's selected position is stored as locateIndex and applied to memberInfo
			// only when saving.
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				locateIndex = which;
				UiHelper.setTextIfChanged(locateButton, locateOptions[which]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, locateOptions, StringRes.translate("定位"), Gravity.CENTER, locateIndex,listener,null);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The member is loaded before setContentView, so a missing extra closes the screen without
		// inflating or binding any views.
		if(!loadMemberInfo()) {
			finish();
			return;
		}
		setContentView(LayoutIds.team_member_set);
		toolbar = findViewById(ViewIds.toolbar);
		titleLabel = findViewById(ViewIds.textView_title);
		saveView = findViewById(ViewIds.textView_save);
		nameLabel = findViewById(ViewIds.textView_name);
		locateLabel = findViewById(ViewIds.textView_locate);
		lineWidthLabel = findViewById(ViewIds.textView_lineWidth);
		pixelUnitLabel = findViewById(ViewIds.textView_pixelUnit);
		lineColorLabel = findViewById(ViewIds.textView_lineColor);
		extraLayout = findViewById(ViewIds.layout_extra);
		iconLabel = findViewById(ViewIds.textView_icon);
		iconButton = findViewById(ViewIds.btn_iconType);
		iconLayout = findViewById(ViewIds.layout_icon);
		iconInfoLabel = findViewById(ViewIds.textView_iconInfo);
		iconImageButton = findViewById(ViewIds.imageBtn_icon);
		circleLayout = findViewById(ViewIds.layout_circle);
		circleWidthLabel = findViewById(ViewIds.textView_circleWidth);
		circleWidthEdit = findViewById(ViewIds.edit_circleWidth);
		pixelLabel = findViewById(ViewIds.textView_pixel);
		circleWidthLabel = findViewById(ViewIds.textView_circleWidth);
		pixelLabel = findViewById(ViewIds.textView_pixel);
		opacityLabel = findViewById(ViewIds.textView_opacity);
		opacityEdit = findViewById(ViewIds.edit_opacity);
		extraEdit = findViewById(ViewIds.edit_extra);


		nameEdit = findViewById(ViewIds.edit_name);
		locateButton = findViewById(ViewIds.btn_locate);
		lineWidthEdit = findViewById(ViewIds.edit_lineWidth);
		lineColorButton = findViewById(ViewIds.imageBtn_lineColor);
		initLabels();
		UiHelper.setVisibilityIfChanged(saveView, View.VISIBLE);
		saveView.setOnClickListener(this);

		toolbar.setNavigationOnClickListener(v -> finish());
		iconButton.setOnClickListener(this);
		iconImageButton.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		int showIconCircle = 1;
		// Example: dwClrLine 0x050000FF gives line width 5 and color 0x0000FF.
		lineAlpha = (memberInfo.dwClrLine>>24) & 0x00FF;
		lineColor = memberInfo.dwClrLine & 0x00FFFFFF;
		circleAlpha = (memberInfo.dwClrCircle>>24) & 0x00FF;
		circleColor = memberInfo.dwClrCircle & 0x00FFFFFF;
		opacity = memberInfo.bShowAlpha;
		// A zero word means no settings were stored. Defaults are width 3 and blue, opacity 50,
		// and a circle of width 5 in black.
		if(memberInfo.dwClrLine == 0) {
			lineAlpha = 3;
			lineColor = JNIOCommon.GetRgb(0, 0, 255);
		}
		if(memberInfo.bShowAlpha == 0) {
			opacity = 50;
		}
        // Because this default sets a nonzero width, an all-zero circle word opens in circle mode
        // rather than icon mode.
        if(memberInfo.dwClrCircle == 0) {
        	circleAlpha = 5;
			circleColor = JNIOCommon.GetRgb(0, 0, 0);
		}
        // a zero circle width means the circle color holds an icon index
        if(circleAlpha == 0) {
        	// Example: dwClrCircle 0x00000007 selects icon 7 and chooser entry 0, and the circle
        	// field falls back to width 5 in black.
        	iconIndex = circleColor;
        	showIconCircle = 0;
        	circleAlpha = 5;
			circleColor = JNIOCommon.GetRgb(0, 0, 0);			
		}
        UiHelper.setTextIfChanged(lineWidthEdit, StringRes.format("%d", lineAlpha));
        UiHelper.setTextIfChanged(opacityEdit, StringRes.format("%d", opacity));
		// Flags past the last option fall back to 1, "show last position".
		locateIndex = JNIOmClient.GetQunMemberStaShowFlag(memberInfo);
		if(locateIndex > locateOptions.length-1)
			locateIndex = 1;
        UiHelper.setTextIfChanged(locateButton, locateOptions[locateIndex]);
        iconImageButton.setBackgroundResource(DrawableIds.btn_icon_bg);
        showIcon(iconIndex);
        applyLineColor(lineColor, false, lineColorButton);
        UiHelper.setTextIfChanged(circleWidthEdit, StringRes.format("%d", circleAlpha));
        ArrayList<String> typeItems = new ArrayList<>();
		typeItems.add(StringRes.translate("图标"));
		typeItems.add(StringRes.translate("圆点"));
		// Entry 0 shows the icon layout and entry 1 the circle layout. syncValue also copies the
		// entry name onto iconButton, so the views must be bound before it runs.
		TreeNode typeItem = new TreeNode(StringRes.translate("好友图标"), 3) {
			@Override
			public void syncValue() {
				super.syncValue();
				UiHelper.setTextIfChanged(iconButton, getCurrentName());
				int show = valueIndex == 0 ? View.VISIBLE : View.GONE;
				int showC = valueIndex != 0 ? View.VISIBLE : View.GONE;
				UiHelper.setVisibilityIfChanged(iconLayout, show);
				UiHelper.setVisibilityIfChanged(circleLayout, showC);
			}
		};
		typeItem.names = typeItems;
		typeItem.valueIndex = showIconCircle;
		typeItem.syncValue();
		typeChooser = typeItem;

        UiHelper.setTextIfChanged(nameEdit, DataUtils.bytesToString(memberInfo.strName));
        
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Returns false when the intent has no extras or the extra is not present, and onCreate then
	 * finishes.
	 */
	boolean loadMemberInfo() {
		Bundle bundle = getIntent().getExtras();
		if(bundle == null) {
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}
		memberInfo = (VcQunMemberInfo) bundle.getSerializable("oQunMemerInfo");
		if(memberInfo == null)
			return false;
		return true;
	}
	void initLabels() {
		UiHelper.setTextIfChanged(titleLabel, StringRes.translate("查看好友信息"));
		UiHelper.setTextIfChanged(saveView, StringRes.translate("保存"));
		UiHelper.setTextIfChanged(nameLabel, StringRes.translate("昵称"));
		UiHelper.setTextIfChanged(locateLabel, StringRes.translate("定位"));
		UiHelper.setTextIfChanged(lineWidthLabel, StringRes.translate("线条宽度"));
		UiHelper.setTextIfChanged(pixelUnitLabel, StringRes.translate("像素"));
		UiHelper.setTextIfChanged(lineColorLabel, StringRes.translate("线条颜色"));
		UiHelper.setTextIfChanged(iconLabel, StringRes.translate("好友图标"));
		UiHelper.setTextIfChanged(circleWidthLabel, StringRes.translate("圆点宽度"));
		UiHelper.setTextIfChanged(pixelLabel, StringRes.translate("像素"));
		UiHelper.setTextIfChanged(opacityLabel, StringRes.translate("不透明度"));
	}
	/**
	 * With setAlphaChannel false the color passes through withAlpha(rgb, true) before painting,
	 * and only the line color button also stores the result in lineColor.
	 */
	public void applyLineColor( int rgb, boolean setAlphaChannel, ImageButton b) {
		if( !setAlphaChannel )
			rgb = DataUtils.withAlpha(rgb, true);
		if( b == lineColorButton)
			lineColor = rgb; 
		b.setBackgroundColor(rgb);
		
	}
	/**
	 * Shows the icon's bitmap on the image button and its numeric ID under a translated label.
	 */
	public void showIcon(int iIcon) {
		Bitmap bmp = oFun.getMapSignBitmap(iIcon);
		iconImageButton.setImageBitmap(bmp);
		String info = StringRes.format("%s\n(ID: %d)", StringRes.translate("图标"), iIcon);
		UiHelper.setTextIfChanged(iconInfoLabel, info);
	}
}
