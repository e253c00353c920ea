/*
 * Edits how a map shape is displayed (which label it shows, line color, transparency and width,
 * fill type, color and transparency) and returns the edited shape to the caller. onCreate reads
 * the serialized shape and group id from the launching intent and finishes at once if the shape is
 * missing. It then maps the shape's stored values to positions in the name and value arrays and
 * shows them on the buttons. Clicks open choice dialogs, a color picker or child screens, whose
 * results update the shape or the index fields and call refreshPreview to redraw the swatches.
 * saveShapeAttr validates the width, writes the choices into the shape and finishes with OK,
 * carrying it under "oMapShape".
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

public class SetShapeAttrActivity extends ImmersiveBaseActivity implements View.OnClickListener {
	RelativeLayout fillLayout, lineLayout, solidLayout;
	StatusBarToolbar toolbar;
	TextView titleView;
	TextView saveView;
	TextView attrLabel; Button attrButton;
	TextView lineColorLabel; ImageButton lineColorView;
	TextView lineAlphaLabel; Button lineAlphaButton;
	Button lineColorButton;
	TextView lineWidthLabel; EditText lineWidthEdit; TextView pixelLabel;
	TextView fillPreviewLabel, fillAlphaLabel, fillTypeLabel;
	ImageButton fillPreview, areaColorPreview;
	Button fillAlphaButton, areaColorButton, fillTypeButton;
	/**
	 * One request code serves both the gradient screen and the pattern screen; onActivityResult
	 * treats both replies the same, by taking the returned shape.
	 */
	final int requestStyle = 1001;
	/**
	 * Request codes for SingleColorCheckActivity; onActivityResult uses them to decide whether the
	 * chosen color goes to the line or to the fill.
	 */
	public final int requestLineColor = 103, requestAreaColor = 104;
	VcMapShape shape = null;
	int groupId = 0;
	/**
	 * The position in this array is the value stored in shape.iFillType, so the order must not
	 * change.
	 */
	String[] fillTypeNames = new String[] { LangUtil.translate("固定颜色"), LangUtil.translate("渐变色"), LangUtil.translate("图片图案"), LangUtil.translate("CAD图案"), LangUtil.translate("随机颜色") };
	int fillTypeIndex = 0;
	/**
	 * The position here is the value that saveShapeAttr writes to shape.iShowFlag.
	 */
	String[] showFlagNames = new String[] { LangUtil.translate("不显示属性"), LangUtil.translate("显示名称"),
			LangUtil.translate("显示面积"), LangUtil.translate("显示名称与面积"), LangUtil.translate("显示名称面积与周长") };
	int showFlagIndex = 0;
	/**
	 * alphaNames and alphaValues are read at the same index: the label shown for index i stands
	 * for alphaValues[i].
	 */
	String[] alphaNames = MapFunctions.getTransparencyList( false ).toArray(new String[0]);
	/**
	 * colorNames and colorValues are read at the same index; the last entry of colorNames is the
	 * custom-color slot, which opens the color picker instead of taking a preset value.
	 */
	String[] colorNames = MapFunctions.getColorNameList( false ).toArray(new String[0]);
	int[] colorValues = oFun.toIntArray( MapFunctions.getColorValues( false ).toArray(new Integer[0]) );
	int lineColorIndex = 0, areaColorIndex = 0;
	int[] alphaValues = oFun.toIntArray( MapFunctions.getTransparencyValues( false ) );
	int lineAlphaIndex = 0, fillAlphaIndex = 0;
	/**
	 * Working colors for the swatches, kept apart from the shape so refreshPreview can resolve
	 * them against the current index and group.
	 */
	int lineColorValue = 0, areaColorValue = 0;

	void setLabels() {
		UiHelper.setTextIfChanged( titleView, LangUtil.translate( "设置图形属性" ) );
		UiHelper.setTextIfChanged( saveView, LangUtil.translate( "保存" ) );
		UiHelper.setTextIfChanged( attrLabel, LangUtil.translate( "属性" ) );
		UiHelper.setTextIfChanged( lineColorLabel, LangUtil.translate( "线条颜色" ) );
		UiHelper.setTextIfChanged( lineAlphaLabel, LangUtil.translate( "线条透明度" ) );
		UiHelper.setTextIfChanged( lineWidthLabel, LangUtil.translate( "线条宽度" ) );
		UiHelper.setTextIfChanged( pixelLabel, LangUtil.translate( "像素" ) );
		UiHelper.setTextIfChanged( fillPreviewLabel, LangUtil.translate( "填充预览" ) );
		UiHelper.setTextIfChanged( fillAlphaLabel, LangUtil.translate( "填充透明度" ) );
		UiHelper.setTextIfChanged( fillTypeLabel, LangUtil.translate( "填充类型" ) );
    }

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// This must run before any view setup, because everything below dereferences shape;
		// returning right after finish avoids touching a null shape.
		if( !loadBundleData() ) {
			finish();
			return;
		}
		
		setContentView( ResourceIds3.setShapeAttr );
		fillLayout = (RelativeLayout)findViewById( ViewIds.relativeLayoutFill );
		lineLayout = (RelativeLayout)findViewById( ViewIds.relativeLayoutLine );
		solidLayout = (RelativeLayout)findViewById( ViewIds.relativeLayoutSolid );
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		titleView = (TextView)findViewById( ViewIds.toolbarTitle );
		saveView = (TextView)findViewById( ViewIds.toolbarRight );
		attrLabel = (TextView)findViewById( ViewIds.textViewAttr );
		attrButton = (Button)findViewById( ViewIds.btnAttr );
		lineColorLabel = (TextView)findViewById( ViewIds.textViewLineColor );
		lineColorView = (ImageButton)findViewById( ViewIds.imageBtnLineColor );
		lineAlphaLabel = (TextView)findViewById( ViewIds.textViewLineAlpha );
		lineAlphaButton = (Button)findViewById( ViewIds.btnLineAlpha );
		lineColorButton = (Button)findViewById( ViewIds.btnLineColor );
		lineWidthLabel = (TextView)findViewById( ViewIds.textViewLineWidth );
		lineWidthEdit = (EditText)findViewById( ViewIds.editTextLineWidth );
		pixelLabel = (TextView)findViewById( ViewIds.textViewPixel );
		fillPreviewLabel = (TextView)findViewById(ViewIds.textViewFillPreview);
		fillPreview = (ImageButton)findViewById(ViewIds.imageBtnFillPreview);
		areaColorPreview = (ImageButton)findViewById(ViewIds.imageBtnAreaColor);
		fillAlphaLabel = (TextView)findViewById(ViewIds.textViewFillAlpha);
		fillAlphaButton = (Button)findViewById(ViewIds.btnFillAlpha);
		areaColorButton = (Button)findViewById(ViewIds.btnAreaColor);
		fillTypeLabel = (TextView)findViewById(ViewIds.textViewFillType);
		fillTypeButton = (Button)findViewById(ViewIds.btnFillType);

		setLabels();
		
		toolbar.setNavigationOnClickListener(v -> finish());

		saveView.setOnClickListener( this );
		fillTypeButton.setOnClickListener( this );
		attrButton.setOnClickListener(this);
		fillAlphaButton.setOnClickListener(this);
		areaColorButton.setOnClickListener(this);
		lineAlphaButton.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);

		// Clamps stored values beyond the list to its last entry, e.g. iShowFlag 7 becomes index
		// 4.
		showFlagIndex = Math.min(shape.iShowFlag, showFlagNames.length-1);
		UiHelper.setTextIfChanged(attrButton, showFlagNames[showFlagIndex]);
		fillTypeIndex = Math.min(shape.iFillType, fillTypeNames.length-1);
		UiHelper.setTextIfChanged(fillTypeButton, fillTypeNames[fillTypeIndex]);
		lineColorView.setOnClickListener(this);
		fillPreview.setOnClickListener(this);
		areaColorPreview.setOnClickListener(this);
		//初始化透明度按钮选中索引

		int AddTrans = JNIOCommon.AlphaValueRevert(shape.iLineAlpha, true);
		// Stored alpha is converted with flag true into the transparency scale used by the list;
		// saveShapeAttr converts the chosen value back with flag false.
		int FillTrans = JNIOCommon.AlphaValueRevert(shape.iAreaAlpha, true);

		// These indexes select the labels on the two transparency buttons and, at save time, the
		// entry of alphaValues.
		lineAlphaIndex = MapFunctions.transparencyToIndex(AddTrans,false);
		fillAlphaIndex = MapFunctions.transparencyToIndex(FillTrans,false);

		UiHelper.setTextIfChanged(fillAlphaButton, alphaNames[fillAlphaIndex]);
		UiHelper.setTextIfChanged(lineWidthEdit, LangUtil.format("%s", shape.iLineWidth));
		UiHelper.setTextIfChanged(lineAlphaButton, alphaNames[lineAlphaIndex]);
		// The preset index found here is later passed to resolveColor and composeColorValue along
		// with the raw color.
		lineColorIndex = MapFunctions.colorToIndex(shape.dwLineClr,false);
		UiHelper.setTextIfChanged(lineColorButton, colorNames[lineColorIndex]);
		areaColorIndex = MapFunctions.colorToIndex(shape.dwAreaClr,false);
		UiHelper.setTextIfChanged(areaColorButton, colorNames[areaColorIndex]);

		// Seeds the working colors before the first refreshPreview reads them.
		lineColorValue = shape.dwLineClr;
		areaColorValue = shape.dwAreaClr;
	    // The preview has zero size until the first layout, and the pattern branch of
	    // refreshPreview skips drawing until width and height are positive, so the preview is
	    // redrawn on every layout pass.
	    fillPreview.getViewTreeObserver().addOnGlobalLayoutListener(this::refreshPreview);
	    lineLayout.setBackgroundColor (oFun.isLightTheme( SetShapeAttrActivity.this ) ? 0xffffffff : 0xff000000 );
	    solidLayout.setBackgroundColor(oFun.isLightTheme( SetShapeAttrActivity.this ) ? 0xffffffff : 0xff000000 );

		// Fixed color shows the solid-color row and hides the preview button; every other type
		// does the reverse.
		fillPreview.setVisibility(shape.iFillType == 0 ? View.GONE : View.VISIBLE);
		//iFillType看前面定义的  0：固定颜色 1：渐变色 2：图片图案 3：CAD图案 4：随机颜色
		solidLayout.setVisibility(shape.iFillType == 0 ? View.VISIBLE : View.GONE);
		// For pattern types this first call usually finds a zero-size view and draws the gray
		// placeholder; the layout listener draws the real pattern later.
		refreshPreview();

		AppUtil.setAdjustResize(this);
	}

	// 响应按钮点击事件，根据控件来执行不同的操作
	@Override
	public void onClick( View v ) {
		// Dispatch compares view identity, so each branch matches exactly one of the registered
		// views.
		if ( v == saveView ) { // 完成
			saveShapeAttr(); // 保存图形属性
		} else if ( v == lineColorView ) {
			int dwLineClr;
			// The picker starts from the color the current index and shape color resolve to.
			dwLineClr = oFun.resolveColor(groupId,lineColorIndex,shape.dwLineClr,false);
			oFun.showColorPicker(this,dwLineClr,value -> {
				Integer res = (Integer)value;
				shape.dwLineClr = res;
				lineColorValue = res;
				// A picked color is always custom, so the index moves to the last entry, the same
				// slot that onActivityResult treats as custom.
				lineColorIndex = colorNames.length-1;
				UiHelper.setTextIfChanged(lineColorButton, colorNames[lineColorIndex]);
			    refreshPreview();
			});
		} else if( v == fillPreview || v == areaColorPreview ) {
			// What a tap on the preview or swatch does depends on the fill type; random color
			// (type 4) matches no branch and does nothing.
			if( shape.iFillType == 0 ) { //填充类型： 固定颜色
				int dwAreaClr;
				dwAreaClr = oFun.resolveColor(groupId,areaColorIndex,shape.dwAreaClr,false);
                oFun.showColorPicker(this,dwAreaClr,value -> {
					Integer res = (Integer)value;
					shape.dwAreaClr = res;
					areaColorValue = res;
					areaColorIndex = colorNames.length-1;
					UiHelper.setTextIfChanged(areaColorButton, colorNames[areaColorIndex]);
					refreshPreview();
				});
            } else if( shape.iFillType==1 //渐变色
					|| shape.iFillType==2 //图片图案模式
					|| shape.iFillType==3 ) { //CAD
				Bundle data = new Bundle();
				// The child screen gets the shape and returns an edited one that replaces it in
				// onActivityResult.
				data.putSerializable("oMapShape", shape);
				int overrideFillType = shape.iFillType;
				if ( overrideFillType == 1 ) { //渐变色
					// 调用渐变色处理页面
					shape.dwAreaClr = oFun.resolveColor(groupId,areaColorIndex,shape.dwAreaClr,false);
					UiHelper.startActivityForResultWithExtras(this, ColorGradientActivity.class, requestStyle, data );
				} else if( shape.iFillType==2 //图片图案模式
						|| shape.iFillType==3 ) { //CAD
				    // Only the CAD pattern type also passes the group id.
				    if( shape.iFillType==3 )
				        data.putInt( "idGroup", this.groupId );
					// 调用填充样式处理页面
                    UiHelper.startActivityForResultWithExtras(this, FillPatSelectActivity.class, requestStyle, data );
				}
			}
		} else if( v == fillTypeButton ) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				// The chosen position becomes the shape's fill type at once, not at save time,
				// because refreshPreview and the tap handlers read shape.iFillType.
				shape.iFillType = fillTypeIndex = which;
				UiHelper.setTextIfChanged(fillTypeButton, fillTypeNames[fillTypeIndex]);
				fillPreview.setVisibility( fillTypeIndex==0 ? View.GONE : View.VISIBLE );
				solidLayout.setVisibility( fillTypeIndex==0 ? View.VISIBLE : View.GONE );
				refreshPreview();
				dialog.dismiss();
			};
            oFun.showAlignedChoiceDialog(this,fillTypeNames,LangUtil.translate("填充类型"), Gravity.CENTER, fillTypeIndex, listener,null);
		} else if(v == attrButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				// Only the index is stored here; saveShapeAttr copies it into the shape.
				showFlagIndex = which;
				UiHelper.setTextIfChanged(attrButton, showFlagNames[which]);
				refreshPreview();
				dialog.dismiss();
			};
            oFun.showAlignedChoiceDialog(this,showFlagNames,LangUtil.translate("属性"), 17, showFlagIndex,listener,null);
		} else if(v == fillAlphaButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				// Only the index changes; conversion to the stored alpha happens in saveShapeAttr.
				fillAlphaIndex = which;
				UiHelper.setTextIfChanged(fillAlphaButton, alphaNames[fillAlphaIndex]);
				refreshPreview();
				dialog.dismiss();
			};
            oFun.showChoiceDialog(this,alphaNames,LangUtil.translate("填充透明度"),fillAlphaIndex,listener);
		} else if(v == lineAlphaButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				lineAlphaIndex = which;
				UiHelper.setTextIfChanged(lineAlphaButton, alphaNames[lineAlphaIndex]);
				refreshPreview();
				dialog.dismiss();
			};
            oFun.showChoiceDialog(this,alphaNames,LangUtil.translate("线条透明度"),lineAlphaIndex,listener);
		} else if(v == lineColorButton) {
			// The chosen index comes back through onActivityResult under requestLineColor.
			SingleColorCheckActivity.launchColor(this, requestLineColor, LangUtil.translate("线条颜色"), lineColorIndex, shape.dwLineClr, groupId, false);
		} else if(v == areaColorButton) {
			SingleColorCheckActivity.launchColor(this, requestAreaColor, LangUtil.translate("填充颜色"), areaColorIndex, shape.dwAreaClr, groupId, false);
		}
	}
	
	// 子页面在finish时会返回相关数据，根据返回码和请求码可以区别子页面的返回
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ){
		super.onActivityResult( requestCode, resultCode, data );
		// The shared helper gets the first chance; a non-negative return means it consumed the
		// result.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle b = UiHelper.getResultExtras(resultCode, data);
		// Nothing more is applied when there are no result extras.
		if ( b == null ) return;
		VcMapShape oMapShape = null;
		if( requestCode == requestStyle 
				&& (oMapShape = DataUtils.castObject( b.getSerializable("oMapShape"), VcMapShape.class)) != null ) {
			shape = oMapShape;
			areaColorIndex = MapFunctions.colorToIndex(shape.dwAreaClr,false);
			refreshPreview();
		} else if( requestCode == requestLineColor || requestCode == requestAreaColor ) {
			// -1 is the default when the reply has no selection; nothing changes then.
			int nSelect = b.getInt( "nSelect", -1 );
			if( nSelect != -1 ) {
				int nLast = colorNames.length-1;
				if( requestCode == requestLineColor ) {
					lineColorIndex = nSelect; UiHelper.setTextIfChanged(lineColorButton, colorNames[lineColorIndex]);			
					// Choosing the custom slot updates the label at once, but the color changes
					// only when the picker returns a value.
					if( nLast == nSelect )
						oFun.showColorPicker(this,shape.dwLineClr,value -> {
							Integer res = (Integer)value;
							shape.dwLineClr = res;
							lineColorValue = res;
							refreshPreview();
						});
					else {
						// A preset sets both the working value and the shape, e.g. nSelect 2
						// copies colorValues[2] into both.
						lineColorValue = shape.dwLineClr = colorValues[nSelect];
						refreshPreview();
					}
				} else {
					areaColorIndex = nSelect; UiHelper.setTextIfChanged(areaColorButton, colorNames[areaColorIndex]);
					if( nLast == nSelect )
						oFun.showColorPicker(this,shape.dwAreaClr,value -> {
							Integer res = (Integer)value;
							shape.dwAreaClr = res;
							areaColorValue = res;
							refreshPreview();
						});
					else {
						areaColorValue = shape.dwAreaClr = colorValues[nSelect];
						refreshPreview();
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 从Bundle中读取图形与分组
	boolean loadBundleData() {
		Bundle b = getIntent().getExtras();
		if( b == null ) {
			AppLog.logDetail(this, "InitBundleData bundle == null" );
			return false;
		}
		shape = DataUtils.castObject( b.getSerializable( "oMapShape" ), VcMapShape.class);
		// getInt yields 0 when the key is absent.
		groupId = b.getInt("idGroup");
		// A missing key, or a value castObject cannot turn into a VcMapShape, leaves shape null
		// and makes onCreate finish.
		if ( shape == null ) {
			AppLog.logDetail(this, "InitBundleData data == null" );
			return false;
		}
		return true;
	}

	// 刷新线条颜色与填充预览
	void refreshPreview() {
		// resolveColor may replace the working value based on index and group; it is stored back
		// so the next call starts from it.
		lineColorValue = oFun.resolveColor(groupId, lineColorIndex, lineColorValue, false);
		int lineClr;
        // Display colors use withAlpha with flag true; saveShapeAttr uses false for stored colors.
        lineClr = DataUtils.withAlpha(lineColorValue, true);
		lineColorView.setBackgroundColor( lineClr );
		if ( shape.iFillType == 0 ) // ON固定颜色
		{
			areaColorValue = oFun.resolveColor(groupId,areaColorIndex,areaColorValue,false);
			lineClr = DataUtils.withAlpha( areaColorValue, true);
            fillPreview.setBackgroundColor(lineClr);
			areaColorPreview.setBackgroundColor(lineClr);
		}else if(shape.iFillType==4) {
			UiHelper.setVisibilityIfChanged(fillLayout, View.GONE);
            return;
		}else {
			int width = fillPreview.getWidth();
			int height = fillPreview.getHeight();

			Bitmap bm = null;
			// With no size yet, rendering is skipped and the gray placeholder is used.
			if (width > 0 && height > 0) {
				areaColorValue = oFun.resolveColor(groupId, areaColorIndex, shape.dwAreaClr, false);
				// The native call renders the pattern at the preview's size into encoded image
				// bytes, decoded below.
				byte[] bmBuf = JNIOMapSrv.MakeShapeFillPatternShowImg(
                        width, height,
                        shape.iFillType, shape.dwFillPattern,
                        0xff808080, shape.dwFillChgClr,
                        areaColorValue,
                        shape.fFillRotate,
                        0, shape.iFillSubType);
                // decodeByteArray returns null for bytes it cannot decode, which also leads to the
                // placeholder branch.
                bm = BitmapFactory.decodeByteArray(bmBuf, 0, bmBuf.length);
            }

            if (bm != null) {
                UiHelper.setBackgroundBitmap(fillPreview, bm);
            } else {
                fillPreview.setBackgroundColor(0xff808080);
				areaColorPreview.setBackgroundColor(lineClr);
				// The area index and label are re-synced from the shape's current color.
				areaColorIndex = MapFunctions.colorToIndex(shape.dwAreaClr,false);
				UiHelper.setTextIfChanged(areaColorButton, colorNames[areaColorIndex]);
			}
		}
        UiHelper.setVisibilityIfChanged(fillLayout, View.VISIBLE);
	}

	void saveShapeAttr() {
		int lineWidth = 0, AddTrans = 0,FillTrans = 0;
		try
		{
	        // An input atoi rejects with an exception ends in the integer prompt without changing
	        // the shape.
	        lineWidth = JNIOCommon.atoi( UiHelper.getEditTextText(lineWidthEdit) );
	        // Turns the chosen transparency back into the stored alpha form, the reverse of the
	        // conversion in onCreate.
	        AddTrans = JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex], false);
	        FillTrans = JNIOCommon.AlphaValueRevert(alphaValues[fillAlphaIndex], false);
		}
		catch( Exception e ) {
			AppLog.logInfo(this,e.toString());
			oFun.showMessage(this, LangUtil.translate("请输入一个整数"));
			return;
		}
		// Width must lie in 0 to 50 inclusive; for example 51 is rejected and nothing is saved.
		if( lineWidth<0 || lineWidth>50 )
		{
            oFun.showMessage(this, LangUtil.formatIndexed(LangUtil.translate("线条宽度为%1-%2像素"), 0, 50));
            return;
        }
		//处理Attribute的值
		shape.iShowFlag = showFlagIndex;
		shape.iLineAlpha = AddTrans;
		shape.iLineWidth = lineWidth;
		shape.iAreaAlpha = FillTrans;
		int lineClr = DataUtils.withAlpha( shape.dwLineClr, false );
		int areaClr = DataUtils.withAlpha( shape.dwAreaClr, false );
        // Each stored color is combined with its palette index, so a preset choice is kept along
        // with the raw color.
        shape.dwAreaClr = MapFunctions.composeColorValue(areaClr, areaColorIndex, false);
        shape.dwLineClr = MapFunctions.composeColorValue(lineClr, lineColorIndex, false);

		Bundle data = new Bundle();
		data.putSerializable( "oMapShape", shape );
		// The caller reads the edited shape under "oMapShape", the same key used to send it here.
		UiHelper.finishOkWithExtras(this, data );
	}

}
