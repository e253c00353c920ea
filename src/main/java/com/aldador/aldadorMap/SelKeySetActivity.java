/*
 * Lets the user pick one of three map key types and then either edit that type's key text or, for
 * the third type, choose how the Google key is obtained. On OK, the choice is written to the
 * native map service. onCreate binds the views, starts on the first type with its stored key, and
 * reads the stored Google mode. The two selection dialogs update typeIndex and modeIndex. The OK
 * branch of onClick reads both to decide what to save, and the help link reads typeIndex to pick a
 * page id.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SelKeySetActivity extends BaseActivity implements View.OnClickListener
{	
	TextView titleView;
	Button backButton;
	Button hiddenButton;
	Button okButton;

	Button typeButton;
	/**
	 * Index into typeNames. It decides which layout is visible and which branch the OK handler
	 * saves.
	 */
	int typeIndex = 0;
	Button modeButton;
	/**
	 * Index into modeNames. It is loaded from the stored Google key type and saved unchanged when
	 * type 2 is confirmed.
	 */
	int modeIndex = 0;

	Button closeButton;

	TextView typeLabel;
	TextView keyLabel;
	TextView hintLabel;
	TextView helpLink;
	EditText keyInput;

	RelativeLayout googleLayout;
	RelativeLayout keyInputLayout;

	/**
	 * Entry order must match the index cases handled in onClick.
	 */
	final String typeNames[] = { LangUtil.translate("天地图API密钥"), LangUtil.translate("OpenCycle API密钥"), LangUtil.translate("谷歌API密钥") };
	final String modeNames[] = { LangUtil.translate("默认"), LangUtil.translate("自动获取"), LangUtil.translate("手动配置") };

	/**
	 * Sets only the fixed labels; the type and mode buttons get their text from the name arrays
	 * instead.
	 */
	void setTexts()
	{

		UiHelper.setTextIfChanged(titleView, LangUtil.translate("密钥设置"));

		UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("类型"));
        UiHelper.setTextIfChanged(keyLabel, LangUtil.translate("密钥"));
        UiHelper.setTextIfChanged(helpLink, LangUtil.translate("如何申请密钥"));
	}
	
	// 继承自 OnClickListener 的控件监听事件
	public void onClick(View v)
	{
		if (v == backButton)
		{
			this.finish();
		}
		else if (v == closeButton)
		{
			this.finish();
		}
		else if (v == okButton)
		{
			// Read for every type, but used only for types 0 and 1; the Google branch ignores this
			// field.
			String keyTxt = UiHelper.getEditTextText(keyInput);

			switch (typeIndex) {
				case 0:
					JNIOMapSrv.SetTiandituApiKeyTxt(DataUtils.utf8Bytes(keyTxt), false);
					JNIOMapSrv.SetTiandituApiKeyType(0, true);
					break;
				case 1:
					JNIOMapSrv.SetOpenCycleApiKey(DataUtils.utf8Bytes(keyTxt));
					break;
				case 2:
					// Manual mode needs a stored Google key of at least 20 characters. For
					// example, a 19-character key shows the message and returns, so the activity
					// stays open and the mode is not saved.
					if (modeIndex == 2) {
						String gapiKey = JNIOMapSrv.DbCfgGetGoogleApiKeyTxt();
						if (gapiKey == null || gapiKey.length()<20) {
							oFun.showMessage(this, null,
									LangUtil.translate("您选择了手动秘钥模式，请设置有效的谷歌地图API秘钥！"));
							return;
						}
					}
					JNIOMapSrv.DbCfgSetGoogleApiKeyType(modeIndex);
					break;
			}
			// Reached for every type unless the manual-key check returned early.
			UiHelper.finishOkWithExtras(this, null);
		}
		else if (v == typeButton) {
				DialogInterface.OnClickListener dlo = (dialog2, which) -> {

					typeIndex = which;
					UiHelper.setTextIfChanged(typeButton, typeNames[which]);
					if (which == 2) {
						keyInputLayout.setVisibility(View.GONE);
						googleLayout.setVisibility(View.VISIBLE);
					} else {
						keyInputLayout.setVisibility(View.VISIBLE);
						googleLayout.setVisibility(View.GONE);
						String key;
						if (which == 0) {
							key = JNIOMapSrv.GetTiandituApiKeyTxt();
						} else {
							key = JNIOMapSrv.GetOpenCycleApiKey();
						}
						// Switching between types 0 and 1 overwrites anything typed with the
						// stored key of the newly chosen type, so unsaved edits are lost.
						UiHelper.setTextIfChanged(keyInput, key);
					}
					dialog2.dismiss();
				};
				oFun.showSingleChoiceDialog(this, typeNames, LangUtil.translate("访问类型"), typeIndex, dlo);
		}
		else if (v == modeButton) {
			DialogInterface.OnClickListener dlo = (dialog2, which) -> {

				modeIndex = which;
				UiHelper.setTextIfChanged(modeButton, modeNames[which]);
				if (modeIndex == 2) {
					// The entered text is written by DbCfgSetGoogleApiKeyTxt as soon as the dialog
					// accepts it, while the mode itself is saved only on OK.
					InputDialogHelper.showInputDialog(
							this,
							JNIOMapSrv::DbCfgSetGoogleApiKeyTxt,
							LangUtil.translate("请输入谷歌API密钥"),
							LangUtil.translate("谷歌API密钥"),
							JNIOMapSrv.DbCfgGetGoogleApiKeyTxt(),
							null,
							null,
							0
					);

				}
				dialog2.dismiss();
			};
			oFun.showSingleChoiceDialog(this, modeNames, null, modeIndex, dlo);

		}
		else if (v == helpLink) {
			int i = 0;
			// Picks the help page id for the current type; it stays 0 if typeIndex is outside 0 to
			// 2.
			switch (typeIndex) {
				case 0:
					i = 0x9a;
					break;
				case 1:
					i = 0x9c;
					break;
				case 2:
					i = 0x9b;
					break;
			}
				String helpUrl = LangUtil.format("http://www.mapvendor.example/help.php?id=%d", i);
				oFun.openUrl(this, helpUrl);
		}
	}
	
	// 配置改变时调用
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	// 创建时调用
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds3.keySetLayout);

		// 通过id找到各个控件
        titleView = (TextView)findViewById(ViewIds.keySetTitle);
        backButton = (Button)findViewById(ViewIds.keySetBackButton);
        hiddenButton = (Button)findViewById(ViewIds.keySetExtraButton);
        okButton = (Button)findViewById(ViewIds.keySetOkButton);
        modeButton = (Button)findViewById(ViewIds.modeSelectButton);
        closeButton = (Button)findViewById(ViewIds.keySetCloseButton);

        googleLayout = (RelativeLayout)findViewById(ViewIds.googleKeyLayout);
        keyInputLayout = (RelativeLayout)findViewById(ViewIds.keyInputLayout);

        typeLabel = (TextView)findViewById(ViewIds.typeLabelText);
        hintLabel = (TextView)findViewById(ViewIds.hintLabelText);
        keyLabel = (TextView)findViewById(ViewIds.keyLabelText);
        helpLink = (TextView)findViewById(ViewIds.helpLinkText);

        keyInput = (EditText)findViewById(ViewIds.keyInputEdit);

		typeButton= (Button)findViewById(ViewIds.typeSelectButton);
				
		// 设置各个控件的文本显示
		setTexts();
        // INVISIBLE hides the button but keeps its space in the layout.
        UiHelper.setVisibilityIfChanged(hiddenButton, View.INVISIBLE);
		
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		typeButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		helpLink.setOnClickListener(this);

		// Always starts on the first type, so the Google layout is hidden and the field shows the
		// stored Tianditu key.
		typeIndex = 0;
		googleLayout.setVisibility(View.GONE);
        UiHelper.setTextIfChanged(typeButton, typeNames[typeIndex]);
        UiHelper.setTextIfChanged(keyInput, JNIOMapSrv.GetTiandituApiKeyTxt());

		// The stored value is used directly as an index into the three-entry modeNames, so it must
		// be 0, 1 or 2.
		modeIndex = JNIOMapSrv.DbCfgGetGoogleApiKeyType();
        UiHelper.setTextIfChanged(modeButton, modeNames[modeIndex]);
	}

    // 销毁时调用
    protected void onDestroy() {
        super.onDestroy();
    }


}
