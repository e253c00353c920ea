/*
 * Screen for converting a whole text file of coordinates at once: the user picks an input .txt
 * file, optionally edits the Mercator conversion parameters on a separate screen, then chooses an
 * output file, and the native converter writes the results. The input path, the parameter object
 * and the output path are fields shared by the click handler, onActivityResult and the save-dialog
 * callback. onCreate must load the parameters before the first summary is drawn, because
 * buildSummary reads them without a null check.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;

public class CoordBatConvActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    final int mode = 1;
    TopBarViews ui;
    TextView textSummary;
    TextView labelFilePath,textFilePath;
    TextView labelParam;
    TextView textHelp;
    Button btnSettings;
    Button btnSelectFile, btnConvert;

    /**
     * inPath is filled only by the file selector's result, and outPath only by the save-dialog
     * callback; both stay null until then.
     */
    String inPath,outPath;

    /**
     * Set in onCreate, replaced by the settings screen's result, and fetched lazily on the
     * settings click if still null.
     */
    VcMercatorArgv mercArgv=null;

    /**
     * Builds the text for textSummary from the current parameters, so mercArgv must be non-null. A
     * non-custom coordinate type with a real shift gives one line with the coordinate and
     * conversion labels. Otherwise the coordinate label is followed by a second line naming the
     * projection, but only if FillPrj succeeds.
     */
    public String buildSummary()
    {
        String strCoord = JNIOCommon.GetMerCoordType(mercArgv.iCoordType, true, false);
        String strDetail = "";
        if (mercArgv.iCoordType != JNIODef.TMER_COORD_TYPE_CUSTOM && mercArgv.iConvType != IntConstants.MER_CONV_NO_SHIFT)
        {
            String strConv = JNIOMultiLang.GetMerConvTypeTxt(mercArgv.iConvType);
            strDetail = com.aldador.aldadorLib.LangUtil.format("%s:%s,%s:%s", com.aldador.aldadorLib.LangUtil.translate("坐标类型"),  strCoord,  com.aldador.aldadorLib.LangUtil.translate("转换类型"),  strConv);
        }
        else
        {
            // custom coordinates or no conversion: show the fixed projection's name
            VcShpPrj prj = new VcShpPrj();
            if (JNIOCommon.FillPrj(mercArgv.iFixedProj, prj))
            {
                strDetail += com.aldador.aldadorLib.LangUtil.format("\n%s: %s",  com.aldador.aldadorLib.LangUtil.translate("参数类型"),  DataUtils.bytesToString(prj.strPrjName));
            }
            // The coordinate label is put in front here, so any projection line built above ends
            // up after it: coordinate label, newline, then parameter label and name.
            strDetail = com.aldador.aldadorLib.LangUtil.format("%s:%s%s",  com.aldador.aldadorLib.LangUtil.translate("坐标类型"),  strCoord, strDetail);
        }
        return strDetail;
    }
    void initTexts()
    {
        UiHelper.setTextIfChanged(ui.titleText, com.aldador.aldadorLib.LangUtil.translate("坐标批量转换"));
        UiHelper.setTextIfChanged(ui.rightButton, com.aldador.aldadorLib.LangUtil.translate("关闭"));
        UiHelper.setTextIfChanged(labelParam, com.aldador.aldadorLib.LangUtil.translate("转换参数"));
        UiHelper.setTextIfChanged(labelFilePath, com.aldador.aldadorLib.LangUtil.translate("文件路径"));
        UiHelper.setTextIfChanged(textHelp, com.aldador.aldadorLib.LangUtil.translate("输入文件格式说明:\n 1. 数据格式自动检测, 以第一行有效数据为准, 如果尝试解析成经纬度成功则认为是经纬度格式\n 2. 经纬度格式: 可选偏移标志[g]+经度+纬度, 范例: g116.00001 40.00002\n 3. 平面坐标格式: x坐标+y坐标, 范例: 191126.01 4424678.02"));
        UiHelper.setTextIfChanged(btnSelectFile, com.aldador.aldadorLib.LangUtil.translate("选择文件"));
        UiHelper.setTextIfChanged(btnSettings, com.aldador.aldadorLib.LangUtil.translate("设置"));
        UiHelper.setTextIfChanged(btnConvert, com.aldador.aldadorLib.LangUtil.translate("转换"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative value from the shared helper means the result was consumed there, so no
        // request code below is examined.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras != null)
        {
            // 21101: input file selection
            if (requestCode == 21101)
            {
                inPath = extras.getString("strPath");
                UiHelper.setTextIfChanged(textFilePath,inPath);
            }
            else if (requestCode == 1)
            {
                // The settings screen's edited parameters replace the held ones, and the summary
                // is redrawn to match.
                mercArgv = DataUtils.getSerializable(extras,"oMerArgv", VcMercatorArgv.class);
                refreshSummary();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ui.leftButton) {
            finish();
        } else if (v == ui.rightButton) {
            UiHelper.finishWithOkExtras(this, null);
        } else if (v == btnSelectFile) {
            // Limits the file selector to the txt extension.
            String[] patten = new String[1];
            patten[0] = "txt";
            Bundle extras = new Bundle();
            extras.putStringArray("strPatten", patten);
            UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, 21101, extras);
        } else if (v == btnSettings) {
            // Falls back to the service's current parameters when none are held, so the settings
            // screen gets an object to edit.
            if (mercArgv == null) {
                mercArgv = JNIOMapSrv.GetMercatorArgv();
            }
            Bundle extras = new Bundle();
            extras.putSerializable("oMerArgv", mercArgv);
            UiHelper.startActivityForResultWithExtras(this, MercatorCoordActivity.class, 1, extras);
        } else if (v == btnConvert) {
            // The VIP check gates conversion; a false result ends the click before the input file
            // is checked.
            if (!oFun.checkVip(this,
                    LangUtil.fillPlaceholders(LangUtil.translate("需要VIP用户才能支持'%1'功能"), LangUtil.translate("坐标批量转换")), 2))
                return;
            // Only a missing path is rejected; an empty string would still reach the converter.
            if (inPath==null)
            {
                oFun.showMessage(this, com.aldador.aldadorLib.LangUtil.translate("输入文件为空"));
                return;
            }
            runBatchConvert();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coord_bat_conv_activity);
        ui = new TopBarViews(this);

        // Runs before GetMercatorArgv at the end of onCreate, which reads the parameters for the
        // first summary.
        JNIOCommon.InitMercatorArgv(false);

        labelParam = (TextView)findViewById(R.id.label_param);
        textSummary = (TextView)findViewById(R.id.textViewShowParam);
        labelFilePath = (TextView)findViewById(R.id.label_path);
        textFilePath = (TextView)findViewById(R.id.textViewPath);
        textHelp = (TextView)findViewById(R.id.textViewTip);
        btnSettings = (Button)findViewById(R.id.buttonSetParam);
        btnSelectFile = (Button)findViewById(R.id.buttonSelectFile);
        btnConvert = (Button)findViewById(R.id.buttonDoConvert);

        // The summary can hold a newline from buildSummary, so it is multi-line and never
        // ellipsized.
        textSummary.setSingleLine(false);
        textSummary.setEllipsize(null);

        initTexts();
        ui.setClickListeners(this, true);
        btnSettings.setOnClickListener(this);
        btnSelectFile.setOnClickListener(this);
        btnConvert.setOnClickListener(this);

        mercArgv= JNIOMapSrv.GetMercatorArgv();
        refreshSummary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void refreshSummary() {
        UiHelper.setTextIfChanged(textSummary, buildSummary());
    }

    public void runBatchConvert() {
        // The save dialog supplies the chosen output path, and the folder argument is not used.
        // Conversion runs inside this callback, passing both paths as UTF-8 bytes along with the
        // current parameters.
        StringPairCallback callback = (path, folder) -> {
            outPath = path;
            int iRet = JNIOCommon.TxtCoordConvert(DataUtils.utf8Bytes(inPath), DataUtils.utf8Bytes(outPath), mercArgv);
            // Return codes map to messages: -1 means opening a file failed, -2 means the
            // conversion failed, and -3 means it stopped on an over-long text line. Any other
            // value, for example 0, is reported as finished.
            if (iRet == -1) {
                oFun.showMessage(CoordBatConvActivity.this, LangUtil.format("%s", LangUtil.translate("打开文件失败")));
                return;
            } else if (iRet == -2) {
                oFun.showMessage(CoordBatConvActivity.this, LangUtil.format("%s", LangUtil.translate("转换失败")));
                return;
            } else if (iRet == -3) {
                oFun.showMessage(CoordBatConvActivity.this, LangUtil.translate("转换中止[发现长文本]"));
                return;
            }
            oFun.showMessage(CoordBatConvActivity.this, LangUtil.format("%s", LangUtil.translate("转换完成")));
        };
        // Nothing is converted here; conversion starts only from the dialog's callback once an
        // output path with the txt extension is chosen.
        DialogUtils.showSaveFileDialog(this, LangUtil.translate("坐标批量转换"), "txt", callback);
    }

}
