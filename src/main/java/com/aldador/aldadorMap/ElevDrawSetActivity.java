/*
 * Screen for editing how contour (elevation) lines are drawn: label font colour and size, plus
 * colour and opacity for three contour intervals. onCreate binds the views, builds the font-size
 * names and loads the current config from JNIOMapSrv into altLineConfig. refreshViews then copies
 * that config into the buttons and edit fields. onClick gathers the edits into a new
 * ALtLineShowFlag and hands it to JNIOMapSrv.SetAltLineShowCfg. The colour fields and
 * fontSizeIndex hold the user's pending choices between load and save.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

public class ElevDrawSetActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    TextView titleText;
    Button backButton;
    Button saveButton;
    TextView fontLabel;
    TextView fontColorLabel;
    ImageButton txtColorButton;
    TextView fontSizeLabel;
    Button fontSizeButton;
    TextView smallMeterLabel;
    TextView smallColorLabel;
    ImageButton smallColorButton;
    TextView smallAlphaLabel;
    EditText smallAlphaEdit;
    TextView mediumMeterLabel;
    TextView mediumColorLabel;
    ImageButton mediumColorButton;
    TextView mediumAlphaLabel;
    EditText mediumAlphaEdit;
    TextView largeMeterLabel;
    TextView largeColorLabel;
    ImageButton largeColorButton;
    TextView largeAlphaLabel;
    EditText largeAlphaEdit;
    Button restoreButton;

    /**
     * Font sizes offered in the size picker; entry 0 is shown with the translated default label
     * instead of a number, and its index matches fontSizeNames.
     */
    int[] fontSizes={0,8,10,12,14,16,18,20,22,24,28,32};
    /**
     * Display names parallel to fontSizes, filled once in onCreate; the size dialog and
     * refreshViews both index into it.
     */
    final String[] fontSizeNames=new String[fontSizes.length];
    /**
     * Index into fontSizes of the chosen size; it is what gets saved, not the button text.
     */
    int fontSizeIndex=0;

    /**
     * Pending colours, kept in the form produced by setColorChoice and converted again with
     * withAlpha(...,false) on save.
     */
    int txtColor,smallColor,mediumColor,largeColor;

    /**
     * Config last loaded (current or default); save copies its meter intervals unchanged, so only
     * colours, opacities and font size are editable here.
     */
    ALtLineShowFlag altLineConfig;

    @Override
    public void onClick(View v) {
        if(v==backButton) {
            this.finish();
        } else if(v==saveButton) {
            // Builds a fresh flag object rather than editing altLineConfig, so an aborted save
            // leaves the loaded config untouched.
            ALtLineShowFlag flags=new ALtLineShowFlag();
            try {
                // Any exception thrown while reading the three opacity fields lands in the catch
                // below, which shows the "enter an integer" message and returns without saving.
                flags.iAlphaAltSmall = JNIOCommon.atoi(UiHelper.getText(smallAlphaEdit));
                flags.iAlphaAltMedium = JNIOCommon.atoi(UiHelper.getText(mediumAlphaEdit));
                flags.iAlphaAltLarge = JNIOCommon.atoi(UiHelper.getText(largeAlphaEdit));

                flags.iMeterSmall=altLineConfig.iMeterSmall;
                flags.iMeterMedium=altLineConfig.iMeterMedium;
                flags.iMeterLarge=altLineConfig.iMeterLarge;

                // Each opacity must lie in 0 to 100 inclusive; e.g. 101 in any field shows the
                // range message and returns, so the screen stays open.
                if( flags.iAlphaAltSmall<0 || flags.iAlphaAltSmall>100) {
                    oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("线条不透明度为%1-%2"),0,100));
                    return;
                } else if(flags.iAlphaAltMedium<0 || flags.iAlphaAltMedium>100 ||
                        flags.iAlphaAltLarge<0 || flags.iAlphaAltLarge>100) {
                    oFun.showMessage(this,LangUtil.fillPlaceholders(LangUtil.translate("线条不透明度为%1-%2"),0,100));
                    return;
                }
            } catch( Exception e ) {
                // The exception is only logged; the user sees the generic integer prompt.
                AppLog.d(this,e.toString());
                oFun.showMessage(this, LangUtil.translate("请输入一个整数"));
                return;
            }
            // Saves the size value, not the index; index 0 stores 0, the default entry.
            flags.iAltFontSize=fontSizes[fontSizeIndex];

            // The pickers and buttons receive withAlpha(...,true) values, while the config stores
            // the withAlpha(...,false) form of each colour.
            flags.dwClrAltTxt=DataUtils.withAlpha(txtColor,false);
            flags.dwClrAltSmall=DataUtils.withAlpha(smallColor,false);
            flags.dwClrAltMedium=DataUtils.withAlpha(mediumColor,false);
            flags.dwClrAltLarge=DataUtils.withAlpha(largeColor,false);
            JNIOMapSrv.SetAltLineShowCfg(flags);

            // Closes only after a successful save; every validation failure returned earlier.
            this.finish();
        } else if(v==restoreButton) {
            oFun.showConfirm(this, null, LangUtil.translate("您确定要恢复默认吗？"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only replaces the in-memory config and redraws it; nothing is stored until
                    // Save is pressed, and Back discards it.
                    altLineConfig=JNIOMapSrv.GetAltLineShowCfgDefault(0);
                    refreshViews();
                }
            });
        } else if(v==fontSizeButton) {
            DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog's position maps directly to fontSizes because the same names
                    // array is passed in.
                    fontSizeIndex=which;
                    UiHelper.setText(fontSizeButton,fontSizeNames[which]);
                    dialog.dismiss();
                }
            };
            // Opens with the current index preselected so the user sees the active size.
            oFun.showSingleChoice(this, fontSizeNames, LangUtil.translate("字体大小"), fontSizeIndex, listener);
        } else if(v==txtColorButton) {
            ObjectCallback cb=new ObjectCallback() {
                @Override
                public void onObject(Object retObj) {
                    // The picker result is routed through setColorChoice, which converts it,
                    // stores it in this field again and repaints the button.
                    txtColor=(Integer)retObj;
                    setColorChoice(txtColor,false,txtColorButton);
                }
            };
            // Each colour button seeds the picker with its current colour.
            oFun.showColorPicker(this,DataUtils.withAlpha(txtColor,true),cb);
        } else if(v==smallColorButton) {
            ObjectCallback cb=new ObjectCallback() {
                @Override
                public void onObject(Object retObj) {
                    smallColor=(Integer)retObj;
                    setColorChoice(smallColor,false,smallColorButton);
                }
            };
            oFun.showColorPicker(this,DataUtils.withAlpha(smallColor,true),cb);
        } else if(v==mediumColorButton) {
            ObjectCallback cb=new ObjectCallback() {
                @Override
                public void onObject(Object retObj) {
                    mediumColor=(Integer)retObj;
                    setColorChoice(mediumColor,false,mediumColorButton);
                }
            };
            oFun.showColorPicker(this,DataUtils.withAlpha(mediumColor,true),cb);
        } else if(v==largeColorButton) {
            ObjectCallback cb=new ObjectCallback() {
                @Override
                public void onObject(Object retObj) {
                    largeColor=(Integer)retObj;
                    setColorChoice(largeColor,false,largeColorButton);
                }
            };
            oFun.showColorPicker(this,DataUtils.withAlpha(largeColor,true),cb);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the lookups below; initLabels and refreshViews dereference them
        // without null checks.
        setContentView(ResourceIds3.elevDrawSetLayout);

        titleText= (TextView)findViewById(ViewIds.textTitle);
        backButton=(Button)findViewById(ViewIds.btnBack);
        saveButton=(Button)findViewById(ViewIds.btnSave);

        fontLabel=(TextView)findViewById(ViewIds.textFont);
        fontColorLabel=(TextView)findViewById(ViewIds.textFontColor);
        txtColorButton=(ImageButton)findViewById(ViewIds.btnFontColor);
        fontSizeLabel=(TextView)findViewById(ViewIds.textFontSize);
        fontSizeButton=(Button)findViewById(ViewIds.btnFontSize);

        smallMeterLabel=(TextView)findViewById(ViewIds.textSmallMeter);
        smallColorLabel=(TextView)findViewById(ViewIds.textSmallColor);
        smallColorButton=(ImageButton)findViewById(ViewIds.btnSmallColor);
        smallAlphaLabel=(TextView)findViewById(ViewIds.textSmallAlpha);
        smallAlphaEdit=(EditText)findViewById(ViewIds.editSmallAlpha);
        
        mediumMeterLabel=(TextView)findViewById(ViewIds.textMediumMeter);
        mediumColorLabel=(TextView)findViewById(ViewIds.textMediumColor);
        mediumColorButton=(ImageButton)findViewById(ViewIds.btnMediumColor);
        mediumAlphaLabel=(TextView)findViewById(ViewIds.textMediumAlpha);
        mediumAlphaEdit=(EditText)findViewById(ViewIds.editMediumAlpha);

        largeMeterLabel=(TextView)findViewById(ViewIds.textLargeMeter);
        largeColorLabel=(TextView)findViewById(ViewIds.textLargeColor);
        largeColorButton=(ImageButton)findViewById(ViewIds.btnLargeColor);
        largeAlphaLabel=(TextView)findViewById(ViewIds.textLargeAlpha);
        largeAlphaEdit=(EditText)findViewById(ViewIds.editLargeAlpha);

        restoreButton=(Button)findViewById(ViewIds.btnRestore);

        initLabels();
        // A visibility of 0 is View.VISIBLE, so the Save button is shown.
        UiHelper.setVisibility(saveButton,0);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        fontSizeButton.setOnClickListener(this);
        txtColorButton.setOnClickListener(this);
        smallColorButton.setOnClickListener(this);
        mediumColorButton.setOnClickListener(this);
        largeColorButton.setOnClickListener(this);

        // Must run before refreshViews at the end of onCreate, which reads fontSizeNames; e.g. 12
        // becomes "12" and 0 becomes the translated default label.
        for(int i=0; i < fontSizes.length; ++i) {
            String szName=LangUtil.format("%d",fontSizes[i]);
            if(0==fontSizes[i]) {
                szName=LangUtil.translate("默认");
            }
            fontSizeNames[i]=szName;
        }
        // Fallback index used when refreshViews finds no matching size in the loaded config.
        fontSizeIndex=0;//默认

        restoreButton.setOnClickListener(this);

        AppUtil.setAdjustResize(this);

        // Loads the stored config; refreshViews then overwrites the placeholder labels and values
        // set by initLabels.
        altLineConfig=JNIOMapSrv.GetAltLineShowCfg();
        refreshViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void initLabels() {
        UiHelper.setText(titleText,LangUtil.translate("高程显示设置"));
        UiHelper.setText(saveButton,LangUtil.translate("保存"));
        UiHelper.setText(fontLabel,LangUtil.translate("字体"));
        UiHelper.setText(fontColorLabel,LangUtil.translate("字体颜色"));
        UiHelper.setText(fontSizeLabel,LangUtil.translate("字体大小"));

        // Placeholder meter labels (10, 50, 100); refreshViews replaces them with the config's
        // actual intervals.
        UiHelper.setText(smallMeterLabel, LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1米等高线",10),10));
        UiHelper.setText(smallColorLabel,LangUtil.translate("颜色"));
        UiHelper.setText(smallAlphaLabel,LangUtil.translate("不透明度"));

        UiHelper.setText(mediumMeterLabel,LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1米等高线",50),50));
        UiHelper.setText(mediumColorLabel,LangUtil.translate("颜色"));
        UiHelper.setText(mediumAlphaLabel,LangUtil.translate("不透明度"));

        UiHelper.setText(largeMeterLabel,LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1米等高线",100),100));
        UiHelper.setText(largeColorLabel,LangUtil.translate("颜色"));
        UiHelper.setText(largeAlphaLabel,LangUtil.translate("不透明度"));

        UiHelper.setText(restoreButton,LangUtil.translate("恢复默认"));

        // Numeric keyboard for opacities; onClick still validates, since the text may be empty or
        // out of range.
        smallAlphaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mediumAlphaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        largeAlphaEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Stores a colour into the field matching btn and paints btn with it. With bHasAlpha false the
     * value is first passed through withAlpha(dwClr,true), so the field and background hold the
     * converted form. Buttons not in the list only get painted, and a null btn only updates
     * nothing.
     */
    public void setColorChoice(int dwClr,boolean bHasAlpha,ImageButton btn)
    {
        if(!bHasAlpha) {
            dwClr=DataUtils.withAlpha(dwClr,true);
        }
        // Buttons are compared by identity, so only the four colour buttons of this activity
        // update a field.
        if(btn==txtColorButton) {
            txtColor=dwClr;
        } else if(btn==smallColorButton) {
            smallColor=dwClr;
        } else if(btn==mediumColorButton) {
            mediumColor=dwClr;
        } else if(btn==largeColorButton) {
            largeColor=dwClr;
        }
        if(null!=btn) {
            btn.setBackgroundColor(dwClr);
        }
    }

    public void refreshViews() {
        // Every config colour enters with bHasAlpha false, so all four take the
        // withAlpha(...,true) conversion.
        setColorChoice(altLineConfig.dwClrAltTxt,false,txtColorButton);
        setColorChoice(altLineConfig.dwClrAltSmall,false,smallColorButton);
        setColorChoice(altLineConfig.dwClrAltMedium,false,mediumColorButton);
        setColorChoice(altLineConfig.dwClrAltLarge,false,largeColorButton);

        // Linear search for the stored size; e.g. iAltFontSize 14 gives index 4. If no entry
        // matches, fontSizeIndex keeps its previous value (0 after onCreate), so a size outside
        // the list saves back as that entry's size.
        for(int i=0; i < fontSizes.length; ++i) {
            if(fontSizes[i]==altLineConfig.iAltFontSize) {
                fontSizeIndex=i;
                break;
            }
        }
        UiHelper.setText(fontSizeButton,fontSizeNames[fontSizeIndex]);

        // Opacities are written as plain integers, the same form onClick parses on save.
        UiHelper.setText(smallAlphaEdit,LangUtil.format("%d",altLineConfig.iAlphaAltSmall));
        UiHelper.setText(mediumAlphaEdit,LangUtil.format("%d",altLineConfig.iAlphaAltMedium));
        UiHelper.setText(largeAlphaEdit,LangUtil.format("%d",altLineConfig.iAlphaAltLarge));

        // Labels show the config's meter intervals, which save carries over unchanged, so after
        // restore they reflect the defaults.
        UiHelper.setText(smallMeterLabel, LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1米等高线",altLineConfig.iMeterSmall),altLineConfig.iMeterSmall));
        UiHelper.setText(mediumMeterLabel,LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1米等高线",altLineConfig.iMeterMedium),altLineConfig.iMeterMedium));
        UiHelper.setText(largeMeterLabel,LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1米等高线",altLineConfig.iMeterLarge),altLineConfig.iMeterLarge));
    }
}
