/*
 * Lets the user edit a model detail scale and hand it back to the caller. onCreate reads the
 * current value from the launching intent's "dDistscale" extra and shows it in an edit field; the
 * activity closes at once if the intent has no extras. On confirm, the typed value must lie
 * between 0.01 and 100, and is then returned as an OK result under the same key. The help button
 * opens a web page whose link comes from the native client.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class SetDistScaleActivity extends ImmersiveBaseActivity implements View.OnClickListener {

	TopBarViews titleBar;
	TextView     rangeHint;
	TextView     descriptionText;
	Button helpButton;
	EditText scaleInput;
	double	distScale;
	TextView descriptionLabel;


	/**
	 * Returns false only when the intent has no extras, which onCreate uses to finish early; a
	 * missing "dDistscale" key falls back to 1.
	 */
	boolean loadBundleData() {

		Bundle bundle = getIntent().getExtras();
		if ( null == bundle ) {
			DebugLog.logDetail( this, "InitBundleData bundle == null" );
			return false;
		}

		distScale = bundle.getDouble( "dDistscale" , 1 );



		return true;
	}

	void initTexts() {

		UiHelper.setTextIfChanged( titleBar.titleText, LangUtil.translate("模型精细度比例设置") );

		UiHelper.setTextIfChanged( titleBar.rightButton, LangUtil.translate("确定") );

		UiHelper.setTextIfChanged( rangeHint, LangUtil.format( "%s(0.01-100)", LangUtil.translate("模型精细度比例") ) );

		UiHelper.setTextIfChanged( descriptionLabel, "说明" );
		UiHelper.setTextIfChanged( descriptionText, LangUtil.translate( "模型精细度比例用于控制当前视角下三维模型加载的细节层级。数值越小，模型精细度越低，内存占用越少，浏览流畅度越高；数值越大，模型展示的细节越丰富。但若精细度超出显示器或人眼可分辨的上限，多余细节无法被感知，反而会造成内存冗余、画面卡顿。\r\n" +
				"导入模型时，系统会自动计算适配的默认精细度比例。部分模型无法完成自动适配，可能出现精细度过高引发卡顿，或是精细度过低画面模糊的问题，遇到此类情况需要手动调试参数。建议由低到高逐步调整：先设置一个偏模糊的数值，再慢慢增大参数，直至缩放浏览时画面不再模糊。在保证画面清晰的前提下，尽可能调低该参数，以此提升浏览流畅度、降低内存占用。" ) );

	}


	@Override
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );	
		// A non-negative result means the shared helper already handled this result, so nothing
		// further runs here.
		if( UiHelper.handleActivityResult( this, requestCode, resultCode, data ) >= 0 ) return;	
		UiHelper.getResultExtras( resultCode, data );

	}

	@Override
	public void onClick( View view )
	{
		if ( view == titleBar.leftButton )
		{
			finish();

		} 
		else if( view == titleBar.rightButton )
		{
			// The text is parsed by the native atof and narrowed to float, so the stored double
			// keeps only float precision.
			distScale = (float) JNIOCommon.atof( UiHelper.getEditTextText( scaleInput ) );
			// Accepts 0.01 through 100 inclusive: "0.005" and "0" are rejected, and so is "150",
			// while "0.01" and "100" pass.
			if ( distScale <= 0.0f || distScale > 100.0f || (distScale > 0.0f && distScale < 0.00999) ) {
				oFun.showAlertDialog( this, null, LangUtil.translate("模型精细度比例必须在0.01-100之间") );
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putDouble( "dDistscale",   distScale);
			// The value goes back under the same key it was read from, so the caller can read it
			// symmetrically.
			UiHelper.finishOkWithExtras( this, bundle );	
		}
		else if( view == helpButton )
		{
			Bundle bundle = new Bundle();
			bundle.putString( WebActivity.KEY_URL, DataUtils.bytesToString( JNIOmClient.GetHelpWebLink(oFun.HelpId.ModelScaleDistSet.getCode() ) ) );
			UiHelper.startActivityWithExtras( this, WebActivity.class, bundle );
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );		
	}


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{		
		super.onCreate( savedInstanceState );
		// Checked before any layout is inflated, so an activity started without extras closes
		// without building its views.
		if ( !loadBundleData() ) {
			finish();
			return;
		}

		setContentView( ResourceIds3.layout_set_dist_scale ) ;

		titleBar = new TopBarViews( this );

		descriptionText = (TextView)this.findViewById( ViewIds.textView_desc );
		rangeHint = (TextView)this.findViewById( ViewIds.textView_range );
		scaleInput = (EditText)this.findViewById( ViewIds.edit_scale );
		helpButton = (Button)this.findViewById( ViewIds.btn_help );
		descriptionLabel = (TextView)this.findViewById( ViewIds.textView_descLabel );

		initTexts();

		// A zero scale is shown as "1.0"; any other value is shown with two decimals, so 0.456
		// appears as "0.46".
		UiHelper.setTextIfChanged( scaleInput, distScale == 0? "1.0" : LangUtil.format( "%.2f" , distScale)  );


		titleBar.setClickListeners( this, true );

		helpButton.setOnClickListener( this );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
	}
}
