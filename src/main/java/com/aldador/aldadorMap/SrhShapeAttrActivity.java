/*
 * Edits a set of shape attributes (line width, line colour and alpha, fill type, fill colour and
 * alpha) held in the static SrhMapSignActivity.sharedShapeAttr record, which this screen shares
 * with its caller. onCreate binds the views, then loadAttributes copies the record into local
 * index and colour fields, and updatePreview paints the line swatch and the fill preview from
 * them. Buttons open choice dialogs, colour pickers or child activities, and onActivityResult
 * writes their results into the record and the indices, then redraws. Each checkbox enables its
 * own group of controls and is saved as a 1/0 flag. Confirm validates the width, writes everything
 * back to the record and finishes with an OK result.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;

//图形搜索
public class SrhShapeAttrActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	StatusBarToolbar toolbar;

	/**
	 * Request codes for child activities, matched in onActivityResult; reqGradient is used both
	 * for the gradient editor and for the fill pattern picker, so both results lead only to a
	 * redraw.
	 */
	final int reqGradient=1001;
	public final int reqObjSelect=1002;
    public final int reqLineColor=1003;
    public final int reqAreaColor=1004;


	TextView tvTitle;
	TextView tvConfirm;
	TextView tvPixel;
    TextView tvFillPreview;

    RelativeLayout layoutContent;
    RelativeLayout layoutLineColor;
    RelativeLayout layoutFillColor;

	Button btnFillType;
    Button btnSelectShape;
    Button btnFillAlpha;
    Button btnFillColor;
    Button btnLineAlpha;
    Button btnLineColor;

    ImageButton btnLineColorPick;
    ImageButton btnFillPreview;
    ImageButton btnFillPreviewAlt;

	EditText etLineWidth;

    CheckBox cbFillType;
    CheckBox cbFillOpacity;
    CheckBox cbLineWidth;
    CheckBox cbLineColor;
    CheckBox cbLineAlpha;


    /**
     * The array index is the fill type value: the dialog's chosen position is stored directly into
     * iFillType, so this order must follow the stored numbering 0 to 3.
     */
    String[] fillTypeNames=new String[]
            {LangUtil.translate("\u56fa\u5b9a\u989c\u8272") , LangUtil.translate("\u6e10\u53d8\u8272") , LangUtil.translate("\u56fe\u7247\u56fe\u6848") , LangUtil.translate("CAD\u56fe\u6848")};
    int fillType=0;     //填充类型
    /**
     * alphaNames and alphaValues are parallel: an alpha index picks the label shown on a button
     * here and, in saveAttributes, the value that gets converted for storage.
     */
    String[] alphaNames=MapFunctions.getTransparencyList(false).toArray(new String[0]);    //alpha名称列表
    /**
     * colorNames and presetColors are parallel, and the last colorNames entry acts as the custom
     * colour slot, which opens a colour picker instead of reading presetColors.
     */
    String[] colorNames=MapFunctions.getColorNameList(false).toArray(new String[0]);    //颜色名称列表
    int presetColors[]= oFun.toIntArray(MapFunctions.getColorValues(false).toArray(new Integer[0]));     //预设颜色列表
    /**
     * These indices are kept in step with the button labels, and saveAttributes rebuilds the
     * stored colours from them unless bSetSecure is set.
     */
    int lineColorIndex=0;            //线条颜色索引
    int areaColorIndex=0;            //面颜色Index，或颜色选择结果的Index
    int alphaValues[] = oFun.toIntArray(MapFunctions.getTransparencyValues(false));
    int lineAlphaIndex=0;                  //线条透明度索引
    int areaAlphaIndex=0;                  //面透明度索引
    /**
     * Raw colour values used for the preview; after a custom pick they hold the picked colour,
     * which the preset list does not contain.
     */
    int lineColor=0;
    int areaColor=0;

    /**
     * Set to true when the record's attributes were copied from a selected map object, and cleared
     * when a colour is chosen from the list; while false, saveAttributes recomposes both colours
     * from the indices. It starts from the launching intent and is returned in the result.
     */
    boolean bSetSecure=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds3.srh_shape_attr);

        // With no extras, bSetSecure keeps its default of false.
        Bundle extras=getIntent().getExtras();
        if(extras!=null) {
            bSetSecure=extras.getBoolean("bSetSecure",false);
        }

        layoutContent=(RelativeLayout)findViewById(ViewIds.layout_content);
        layoutLineColor=(RelativeLayout)findViewById(ViewIds.layout_line_color);
        layoutFillColor=(RelativeLayout)findViewById(ViewIds.layout_fill_color);

        toolbar=(StatusBarToolbar)findViewById(ViewIds.toolbar);

        tvTitle=(TextView)findViewById(ViewIds.text_title);
        tvConfirm=(TextView)findViewById(ViewIds.text_ok);
        btnLineColorPick=(ImageButton)findViewById(ViewIds.image_line_color);

        btnLineAlpha=(Button)findViewById(ViewIds.btn_line_alpha);
        btnLineColor=(Button)findViewById(ViewIds.btn_line_color);
        etLineWidth=(EditText)findViewById(ViewIds.edit_line_width);
        tvPixel=(TextView)findViewById(ViewIds.text_pixel);
        tvFillPreview=(TextView)findViewById(ViewIds.text_fill_preview);
        btnFillPreview=(ImageButton)findViewById(ViewIds.image_fill_preview);
        btnFillPreviewAlt=(ImageButton)findViewById(ViewIds.image_fill_preview_alt);
        btnFillAlpha=(Button)findViewById(ViewIds.btn_fill_alpha);
        btnFillColor=(Button)findViewById(ViewIds.btn_fill_color);
        btnFillType=(Button)findViewById(ViewIds.btn_fill_type);
        btnSelectShape=(Button)findViewById(ViewIds.btn_select_shape);

        cbLineColor=(CheckBox)findViewById(ViewIds.check_line_color);
        cbLineAlpha=(CheckBox)findViewById(ViewIds.check_line_alpha);
        cbLineWidth=(CheckBox)findViewById(ViewIds.check_line_width);
        cbFillOpacity=(CheckBox)findViewById(ViewIds.check_fill_opacity);
        cbFillType=(CheckBox)findViewById(ViewIds.check_fill_type);

        initLabels();

        toolbar.setNavigationOnClickListener(v->finish());

        tvConfirm.setOnClickListener(this);
        btnFillType.setOnClickListener(this);
        btnFillColor.setOnClickListener(this);
        btnFillAlpha.setOnClickListener(this);
        btnLineAlpha.setOnClickListener(this);
        btnLineColor.setOnClickListener(this);
        btnSelectShape.setOnClickListener(this);
        btnLineColorPick.setOnClickListener(this);
        btnFillPreview.setOnClickListener(this);
        btnFillPreviewAlt.setOnClickListener(this);

        cbLineWidth.setOnCheckedChangeListener(this);
        cbLineColor.setOnCheckedChangeListener(this);
        cbLineAlpha.setOnCheckedChangeListener(this);
        cbFillType.setOnCheckedChangeListener(this);
        cbFillOpacity.setOnCheckedChangeListener(this);

        // loadAttributes needs every view bound and the checkbox listeners registered, because its
        // setChecked calls fire onCheckedChanged. syncEnabledState then covers the checkboxes
        // whose state did not change, since those calls only notify on a change.
        loadAttributes();
        syncEnabledState();
        AppUtil.setAdjustResize(this);
    }

    @Override
    protected void onDestroy() {
        // The selection is kept in a static field of MapObjSelActivity, so it is cleared here and
        // a later reqObjSelect result cannot read ids left from this screen.
        if(MapObjSelActivity.selectedIds!=null) {
            MapObjSelActivity.selectedIds=null;
        }
        super.onDestroy();
    }

    void initLabels() {
        UiHelper.setTextIfChanged(tvTitle, LangUtil.translate("\u56fe\u5f62\u5c5e\u6027"));
        UiHelper.setTextIfChanged(tvConfirm, LangUtil.translate("\u786e\u5b9a"));
        UiHelper.setTextIfChanged(cbLineColor, LangUtil.translate("\u7ebf\u6761\u989c\u8272"));
        UiHelper.setTextIfChanged(cbLineAlpha, LangUtil.translate("\u7ebf\u6761\u900f\u660e\u5ea6"));
        UiHelper.setTextIfChanged(cbLineWidth, LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6"));
        UiHelper.setTextIfChanged(tvPixel, LangUtil.translate("\u50cf\u7d20"));
        UiHelper.setTextIfChanged(tvFillPreview, LangUtil.translate("\u586b\u5145\u9884\u89c8"));
        UiHelper.setTextIfChanged(cbFillOpacity, LangUtil.translate("\u586b\u5145\u900f\u660e\u5ea6"));
        UiHelper.setTextIfChanged(cbFillType, LangUtil.translate("\u586b\u5145\u7c7b\u578b"));
        UiHelper.setTextIfChanged(btnSelectShape, LangUtil.translate("\u9009\u62e9\u56fe\u5f62"));
        UiHelper.setHintIfChanged(etLineWidth, LangUtil.translate("\u8bf7\u8f93\u5165"));
    }
    
    private void loadAttributes() {
        // The fill type label is only set for 0 to 3; a stored value outside that range, such as
        // 4, leaves the button text as it was.
        fillType = SrhMapSignActivity.sharedShapeAttr.iFillType;
        if(fillType>=0&&fillType<fillTypeNames.length) {
            UiHelper.setTextIfChanged(btnFillType, fillTypeNames[fillType]);
        }

        // Both stored alphas are converted with AlphaValueRevert(..., true), while saveAttributes
        // converts with false, before being mapped to list indices. The first local holds the line
        // alpha and the second the area alpha.
        final int alphaFillFixed=JNIOCommon.AlphaValueRevert(SrhMapSignActivity.sharedShapeAttr.iLineAlpha,true);
        final int alphaFillGradient=JNIOCommon.AlphaValueRevert(SrhMapSignActivity.sharedShapeAttr.iAreaAlpha,true);

        lineAlphaIndex=MapFunctions.transparencyToIndex(alphaFillFixed, false);
        areaAlphaIndex=MapFunctions.transparencyToIndex(alphaFillGradient, false);
        UiHelper.setTextIfChanged(btnFillAlpha, alphaNames[areaAlphaIndex]);
        UiHelper.setTextIfChanged(etLineWidth, LangUtil.format("%s", SrhMapSignActivity.sharedShapeAttr.iLineWidth));

        UiHelper.setTextIfChanged(btnLineAlpha, alphaNames[lineAlphaIndex]);

        // Indices are derived from the stored colours for the labels, while lineColor and
        // areaColor keep the raw values, so a colour outside the preset list is still what the
        // preview starts from.
        lineColorIndex=MapFunctions.colorToIndex(SrhMapSignActivity.sharedShapeAttr.dwLineClr, false);
        UiHelper.setTextIfChanged(btnLineColor, colorNames[lineColorIndex]);

        areaColorIndex=MapFunctions.colorToIndex(SrhMapSignActivity.sharedShapeAttr.dwAreaClr, false);
        UiHelper.setTextIfChanged(btnFillColor, colorNames[areaColorIndex]);

        lineColor=SrhMapSignActivity.sharedShapeAttr.dwLineClr;
        areaColor=SrhMapSignActivity.sharedShapeAttr.dwAreaClr;

        // updatePreview needs the preview button's real width and height to render a pattern, so
        // it is run again on global layout, once sizes are known.
        btnFillPreview.getViewTreeObserver().addOnGlobalLayoutListener(this::updatePreview);

        // The swatch rows get a white background on a light theme and black otherwise.
        int bgColor=oFun.isLightTheme(this)?Color.WHITE:Color.BLACK;
        layoutLineColor.setBackgroundColor(bgColor);
        layoutFillColor.setBackgroundColor(bgColor);

        // Fill type 0 shows the flat colour row and hides the pattern preview; every other type
        // does the reverse.
        btnFillPreview.setVisibility(SrhMapSignActivity.sharedShapeAttr.iFillType==0?View.GONE:View.VISIBLE);
        layoutFillColor.setVisibility(SrhMapSignActivity.sharedShapeAttr.iFillType==0?View.VISIBLE:View.GONE);

        // Each flag is treated as a boolean, nonzero meaning checked, and saveAttributes writes it
        // back as 1 or 0.
        cbLineWidth.setChecked(SrhMapSignActivity.sharedShapeAttr.bLineWidth!=0);
        cbLineColor.setChecked(SrhMapSignActivity.sharedShapeAttr.bLineColor!=0);
        cbLineAlpha.setChecked(SrhMapSignActivity.sharedShapeAttr.bLineOpacity!=0);
        cbFillType.setChecked(SrhMapSignActivity.sharedShapeAttr.bFillType!=0);
        cbFillOpacity.setChecked(SrhMapSignActivity.sharedShapeAttr.bFillOpacity!=0);

        updatePreview();

    }

    /**
     * Redraws from the current indices and colours, branching on the record's fill type: 0 is a
     * flat colour, 4 hides the content and stops, and any other value asks the native side for a
     * pattern image the size of the preview button.
     */
    void updatePreview() {
        // The result of resolveColor for the current index, with the previous lineColor passed in,
        // replaces lineColor, so each redraw starts from the last result.
        lineColor=oFun.resolveColor(0,lineColorIndex,lineColor,false);
        int colorLine=DataUtils.withAlpha(lineColor,true);
        btnLineColorPick.setBackgroundColor(colorLine);
        if(SrhMapSignActivity.sharedShapeAttr.iFillType==0) {
            areaColor=oFun.resolveColor(0,areaColorIndex,areaColor,false);
            int color=DataUtils.withAlpha(areaColor,true);
            btnFillPreview.setBackgroundColor(color);
            btnFillPreviewAlt.setBackgroundColor(color);
        }else if(SrhMapSignActivity.sharedShapeAttr.iFillType==4) {
            // Type 4 can only come from the record (as loaded, or copied from a selected object),
            // since the fill type dialog offers just positions 0 to 3. Returning here skips the
            // VISIBLE call at the end.
            UiHelper.setVisibilityIfChanged(layoutContent,View.GONE);
            return;
        }else {
            Bitmap bitmap = null;
            // Before the first layout both sizes are 0, so no image is made and the fallback below
            // is used until the layout listener calls this again.
            int width=btnFillPreview.getWidth();
            int height=btnFillPreview.getHeight();
            if(width>0&&height>0) {
                areaColor = oFun.resolveColor(0,areaColorIndex,SrhMapSignActivity.sharedShapeAttr.dwAreaClr,false);
                // The image is drawn from the record's fill type, pattern, subtype and gradient
                // colour, with the resolved area colour and a fixed grey. The returned bytes are
                // decoded as an image file, and decodeByteArray yields null if they cannot be
                // decoded.
                byte[] imgData = JNIOMapSrv.MakeShapeFillPatternShowImg(width,height,
                        SrhMapSignActivity.sharedShapeAttr.iFillType,SrhMapSignActivity.sharedShapeAttr.dwFillPattern,
                        0xFF808080,SrhMapSignActivity.sharedShapeAttr.dwFillChgClr,areaColor,0.0,0.0,
                        SrhMapSignActivity.sharedShapeAttr.iFillSubType);
                bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            }
            if(bitmap!=null) {
                UiHelper.setBackgroundBitmap(btnFillPreview,bitmap);
            }else {
                // Fallback when no bitmap exists: grey preview, the alternate button in the line
                // colour, and the area index and label re-derived from the stored area colour.
                btnFillPreview.setBackgroundColor(0xFF808080);
                btnFillPreviewAlt.setBackgroundColor(colorLine);

                areaColorIndex=MapFunctions.colorToIndex(SrhMapSignActivity.sharedShapeAttr.dwAreaClr,false);
                UiHelper.setTextIfChanged(btnFillColor, colorNames[areaColorIndex]);
            }
        }
        UiHelper.setVisibilityIfChanged(layoutContent,View.VISIBLE);
    }

    //根据勾选状态设置界面元素的使能
    void syncEnabledState() {
        // Sets the enabled state of all five groups at once, in the same way onCheckedChanged does
        // for a single checkbox.
        UiHelper.setEnabledIfChanged(etLineWidth,cbLineWidth.isChecked());
        UiHelper.setEnabledIfChanged(tvPixel,cbLineWidth.isChecked());
        UiHelper.setEnabledIfChanged(btnLineColor, cbLineColor.isChecked());
        UiHelper.setEnabledIfChanged(layoutLineColor, cbLineColor.isChecked());
        UiHelper.setEnabledIfChanged(btnLineColorPick, cbLineColor.isChecked());
        UiHelper.setEnabledIfChanged(btnLineAlpha, cbLineAlpha.isChecked());
        UiHelper.setEnabledIfChanged(btnFillType, cbFillType.isChecked());
        UiHelper.setEnabledIfChanged(tvFillPreview, cbFillType.isChecked());
        UiHelper.setEnabledIfChanged(btnFillColor, cbFillType.isChecked());
        UiHelper.setEnabledIfChanged(btnFillPreview, cbFillType.isChecked());
        UiHelper.setEnabledIfChanged(layoutFillColor, cbFillType.isChecked());
        UiHelper.setEnabledIfChanged(btnFillPreviewAlt, cbFillType.isChecked());
        UiHelper.setEnabledIfChanged(btnFillAlpha, cbFillOpacity.isChecked());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from the shared helper ends handling here, before any request code
        // is checked.
        if(UiHelper.handleActivityResult(this,requestCode,resultCode,data)>=0) {
            return;
        }
        // Without result extras nothing changes; this also holds for reqObjSelect, even though
        // that branch reads the selected ids from a static field rather than from the bundle.
        Bundle bundle= UiHelper.getResultExtras(resultCode,data);
        if(bundle==null) {
            return;
        }
        // The gradient and pattern screens get no extras from here, so this result only triggers a
        // redraw from the current record.
        if(requestCode==reqGradient){
            updatePreview();
        }else if(requestCode==reqLineColor||requestCode==reqAreaColor){
            // A missing or -1 selection leaves colours and bSetSecure as they were.
            int nSelect=bundle.getInt("nSelect",-1);
            if(nSelect==-1) {
                return;
            }
            // A colour chosen from the list means the colours are no longer the ones copied from a
            // map object, so saveAttributes will recompose them from the indices.
            bSetSecure=false;
            String[] colors=colorNames;
            // With, say, 10 colour names, nSelect 9 is the custom slot and opens a picker seeded
            // with the stored colour, while nSelect 3 takes presetColors[3].
            final int posCustom=colors.length-1;
            if (requestCode==reqLineColor) {
                lineColorIndex=nSelect;
                UiHelper.setTextIfChanged(btnLineColor, colors[nSelect]);
                if(posCustom==nSelect) {
                    // The index and label are already on the custom slot; the callback stores the
                    // picked colour in both the record and lineColor, then redraws.
                    oFun.showColorPicker(this, SrhMapSignActivity.sharedShapeAttr.dwLineClr,
                            rawColor->{
                                SrhMapSignActivity.sharedShapeAttr.dwLineClr=(int)rawColor;
                                lineColor=(int)rawColor;
                                updatePreview();
                            });
                }else {
                    // A preset colour goes into both the local field and the record right away,
                    // not only on confirm.
                    lineColor=presetColors[nSelect];
                    SrhMapSignActivity.sharedShapeAttr.dwLineClr=lineColor;
                    updatePreview();
                }
            }else {
                areaColorIndex=nSelect;
                UiHelper.setTextIfChanged(btnFillColor, colors[nSelect]);
                if(posCustom==nSelect) {
                    oFun.showColorPicker(this, SrhMapSignActivity.sharedShapeAttr.dwAreaClr,
                            rawColor->{
                                SrhMapSignActivity.sharedShapeAttr.dwAreaClr=(int)rawColor;
                                areaColor=(int)rawColor;
                                updatePreview();
                            });
                }else {
                    areaColor=presetColors[nSelect];
                    SrhMapSignActivity.sharedShapeAttr.dwAreaClr=areaColor;
                    updatePreview();
                }
            }
        }else if(requestCode==reqObjSelect) {
            // Only the first selected object is used; an empty or missing selection leaves
            // everything unchanged.
            int[] objIds=MapObjSelActivity.selectedIds;
            if(objIds==null||objIds.length==0) {
                return;
            }
            // If no shape can be read for the object, the current attributes stay as they are.
            VcMapShape mapShape=JNIOMapSrv.GetObjMapShape(objIds[0],true,null,false);
            if(mapShape==null) {
                return;
            }
            // Nine shape fields are copied over, while the five checkbox flags in the record are
            // left as they were.
            SrhMapSignActivity.sharedShapeAttr.iLineWidth=mapShape.iLineWidth;
            SrhMapSignActivity.sharedShapeAttr.iLineAlpha=mapShape.iLineAlpha;
            SrhMapSignActivity.sharedShapeAttr.iAreaAlpha=mapShape.iAreaAlpha;
            SrhMapSignActivity.sharedShapeAttr.iFillType=mapShape.iFillType;
            SrhMapSignActivity.sharedShapeAttr.iFillSubType=mapShape.iFillSubType;
            SrhMapSignActivity.sharedShapeAttr.dwLineClr=mapShape.dwLineClr;
            SrhMapSignActivity.sharedShapeAttr.dwAreaClr=mapShape.dwAreaClr;
            SrhMapSignActivity.sharedShapeAttr.dwFillPattern=mapShape.dwFillPattern;
            SrhMapSignActivity.sharedShapeAttr.dwFillChgClr=mapShape.dwFillChgClr;
            // Marking the colours as taken from the object keeps saveAttributes from recomposing
            // them; loadAttributes then re-derives the indices and labels and redraws.
            bSetSecure=true;
            loadAttributes();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean bChecked) {
        // Each checkbox enables only its own controls: cbFillType covers the fill type, fill
        // colour and both preview buttons, while fill alpha follows cbFillOpacity alone.
        if (buttonView==cbLineWidth) {
            UiHelper.setEnabledIfChanged(etLineWidth, bChecked);
            UiHelper.setEnabledIfChanged(tvPixel, bChecked);
        }else if(buttonView==cbLineColor) {
            UiHelper.setEnabledIfChanged(btnLineColor, bChecked);
            UiHelper.setEnabledIfChanged(layoutLineColor, bChecked);
            UiHelper.setEnabledIfChanged(btnLineColorPick, bChecked);
        }else if(buttonView==cbLineAlpha) {
            UiHelper.setEnabledIfChanged(btnLineAlpha, bChecked);
        }else if(buttonView==cbFillType) {
            UiHelper.setEnabledIfChanged(btnFillType, bChecked);
            UiHelper.setEnabledIfChanged(tvFillPreview, bChecked);
            UiHelper.setEnabledIfChanged(btnFillColor, bChecked);
            UiHelper.setEnabledIfChanged(btnFillPreview, bChecked);
            UiHelper.setEnabledIfChanged(layoutFillColor, bChecked);
            UiHelper.setEnabledIfChanged(btnFillPreviewAlt, bChecked);
        }else if(buttonView==cbFillOpacity){
            UiHelper.setEnabledIfChanged(btnFillAlpha, bChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==tvConfirm) {
            saveAttributes();
        } else if(v==btnLineColorPick) {
            // The picker starts from the resolved current line colour. On a pick, the colour goes
            // to the record and lineColor, and the index and label move to the custom slot.
            oFun.showColorPicker(this, oFun.resolveColor(0,lineColorIndex,SrhMapSignActivity.sharedShapeAttr.dwLineClr,false),
                    rawColor->{
                        SrhMapSignActivity.sharedShapeAttr.dwLineClr=(int)rawColor;
                        lineColor=(int)rawColor;
                        updatePreview();
                        String[] colors=colorNames;
                        int posCustom=colors.length-1;
                        lineColorIndex=posCustom;
                        UiHelper.setTextIfChanged(btnLineColor, colors[posCustom]);
                    });
        } else if(v==btnFillPreviewAlt||v==btnFillPreview){
            // For a flat fill, tapping either preview opens a colour picker, and the picked colour
            // sets the index to the custom slot.
            if(SrhMapSignActivity.sharedShapeAttr.iFillType==0) {
                oFun.showColorPicker(this, oFun.resolveColor(0,areaColorIndex,SrhMapSignActivity.sharedShapeAttr.dwAreaClr,false),
                        rawColor->{
                            SrhMapSignActivity.sharedShapeAttr.dwAreaClr=(int)rawColor;
                            areaColor=(int)rawColor;
                            String[] colors=colorNames;
                            areaColorIndex=colors.length-1;
                            UiHelper.setTextIfChanged(btnFillColor, colors[areaColorIndex]);
                            updatePreview();
                        });
            }else if(SrhMapSignActivity.sharedShapeAttr.iFillType==1||
                    SrhMapSignActivity.sharedShapeAttr.iFillType==2||
                    SrhMapSignActivity.sharedShapeAttr.iFillType==3){
                Bundle extras=new Bundle();
                if (SrhMapSignActivity.sharedShapeAttr.iFillType==1) {
                    // Before the gradient editor opens, the record's area colour is replaced by
                    // the colour resolved from the current index.
                    SrhMapSignActivity.sharedShapeAttr.dwAreaClr=oFun.resolveColor(0,areaColorIndex,SrhMapSignActivity.sharedShapeAttr.dwAreaClr,false);
                    UiHelper.startActivityForResultWithExtras(this, ColorGradientActivity.class,reqGradient,extras);
                }else if(SrhMapSignActivity.sharedShapeAttr.iFillType==2||
                        SrhMapSignActivity.sharedShapeAttr.iFillType==3) {
                    // Pattern types 2 and 3 share one picker; its result comes back under
                    // reqGradient and only redraws the preview.
                    UiHelper.startActivityForResultWithExtras(this, FillPatSelectActivity.class,reqGradient,extras);
                }
            }
        } else if(v==btnFillType) {
            // The chosen position becomes the fill type both locally and in the record, and
            // visibility is switched by the same rule loadAttributes uses before redrawing.
            DialogInterface.OnClickListener listener=(dialog,which)->{
                fillType=which;
                SrhMapSignActivity.sharedShapeAttr.iFillType=which;
                UiHelper.setTextIfChanged(btnFillType, fillTypeNames[which]);
                btnFillPreview.setVisibility(fillType==0?View.GONE:View.VISIBLE);
                layoutFillColor.setVisibility(fillType==0?View.VISIBLE:View.GONE);
                updatePreview();
                dialog.dismiss();
            };
            oFun.showSelectDialogWithGravity(this, fillTypeNames,
                    LangUtil.translate("\u586b\u5145\u7c7b\u578b"), Gravity.CENTER, fillType, listener, null);
        } else if(v==btnFillAlpha) {
            // Only the index changes here; saveAttributes converts it into the stored area alpha.
            DialogInterface.OnClickListener listener=(dialog,which)->{
                areaAlphaIndex=which;
                UiHelper.setTextIfChanged(btnFillAlpha, alphaNames[which]);
                updatePreview();
                dialog.dismiss();
            };
            oFun.showSelectDialog(this, alphaNames, LangUtil.translate("\u586b\u5145\u900f\u660e\u5ea6"), areaAlphaIndex, listener);
        } else if(v==btnLineAlpha) {
            DialogInterface.OnClickListener listener=(dialog,which)->{
                lineAlphaIndex=which;
                UiHelper.setTextIfChanged(btnLineAlpha, alphaNames[which]);
                updatePreview();
                dialog.dismiss();
            };
            oFun.showSelectDialog(this, alphaNames, LangUtil.translate("\u7ebf\u6761\u900f\u660e\u5ea6"), lineAlphaIndex, listener);
        } else if(v==btnLineColor) {
            // The colour list opens on the current index and stored colour, and its choice comes
            // back as nSelect under reqLineColor.
            SingleColorCheckActivity.launchColor(this,
                    reqLineColor, LangUtil.translate("\u7ebf\u6761\u989c\u8272"), lineColorIndex, SrhMapSignActivity.sharedShapeAttr.dwLineClr, 0, false);
        } else if(v==btnFillColor) {
            SingleColorCheckActivity.launchColor(this,
                    reqAreaColor, LangUtil.translate("\u586b\u5145\u989c\u8272"), areaColorIndex, SrhMapSignActivity.sharedShapeAttr.dwAreaClr, 0, false);
        } else if(v==btnSelectShape) {
            // The picked object ids are read back from MapObjSelActivity.selectedIds in
            // onActivityResult, and onDestroy clears that field.
            Bundle extras=new Bundle();
            extras.putBoolean("bSelAnyOne",false);
            extras.putInt("idObjType",13);
            UiHelper.startActivityForResultWithExtras(this, MapObjSelActivity.class,reqObjSelect,extras);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    //保存修改到参数
    void saveAttributes(){
        // Every check returns before the record is touched, so a bad entry leaves the shared
        // attributes as they were.
        int lineWidth,lineAlpha,areaAlpha;
        try {
            // A parse failure or a failed alpha lookup is caught here; it logs the error and shows
            // a message asking for an integer.
            lineWidth = JNIOCommon.atoi(UiHelper.getEditTextText(etLineWidth));
            lineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex],false);
            areaAlpha = JNIOCommon.AlphaValueRevert(alphaValues[areaAlphaIndex],false);
        }catch(Exception e) {
            AppLog.logInfo(this,e.toString());
            oFun.showMessage(this, LangUtil.translate("\u8bf7\u8f93\u5165\u4e00\u4e2a\u6574\u6570"));
            return;
        }
        // The width must be 0 to 50 inclusive: 50 is saved, while 51 or -1 shows the range message
        // and saving stops.
        if(lineWidth<0||lineWidth>50) {
            oFun.showMessage(this,LangUtil.formatIndexed(LangUtil.translate("\u7ebf\u6761\u5bbd\u5ea6\u4e3a%1-%2\u50cf\u7d20"), 0,50));
            return;
        }
        SrhMapSignActivity.sharedShapeAttr.iLineAlpha=lineAlpha;
        SrhMapSignActivity.sharedShapeAttr.iLineWidth=lineWidth;
        SrhMapSignActivity.sharedShapeAttr.iAreaAlpha=areaAlpha;

        // Unless the colours came from a selected object, each one is rebuilt by composeColorValue
        // from the current index and a value taken from the stored colour with withAlpha(...,
        // false).
        if(!bSetSecure) {
            int alphaLine=DataUtils.withAlpha(SrhMapSignActivity.sharedShapeAttr.dwLineClr,false);
            int alphaAre=DataUtils.withAlpha(SrhMapSignActivity.sharedShapeAttr.dwAreaClr,false);
            SrhMapSignActivity.sharedShapeAttr.dwAreaClr=MapFunctions.composeColorValue(alphaAre, areaColorIndex, false);
            SrhMapSignActivity.sharedShapeAttr.dwLineClr=MapFunctions.composeColorValue(alphaLine, lineColorIndex, false);
        }
        // Every checkbox is saved as 1 or 0, whatever the state of its controls.
        SrhMapSignActivity.sharedShapeAttr.bLineWidth=cbLineWidth.isChecked()?1:0;
        SrhMapSignActivity.sharedShapeAttr.bLineColor=cbLineColor.isChecked()?1:0;
        SrhMapSignActivity.sharedShapeAttr.bLineOpacity=cbLineAlpha.isChecked()?1:0;
        SrhMapSignActivity.sharedShapeAttr.bFillType=cbFillType.isChecked()?1:0;
        SrhMapSignActivity.sharedShapeAttr.bFillOpacity=cbFillOpacity.isChecked()?1:0;
        // Only bSetSecure goes into the result bundle; the caller gets the edited attributes
        // through the shared static record.
        Bundle bundle=new Bundle();
        bundle.putBoolean("bSetSecure",bSetSecure);
        UiHelper.finishOkWithExtras(this,bundle);
    }
}
