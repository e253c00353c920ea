/*
 * Lets the user simplify a stored map track and preview the result before saving it over the
 * original object. onCreate reads the object id from the intent and binds the views. loadTrack
 * then has the native service fill the original track, a key track and the default lengths, and
 * runs a first simplify. Each simplify builds a new resultTrack and updates the summary text and
 * the bitmap preview. methodIndex, targetCount and distance are shared by the dialog handler and
 * simplify, and the method picker swaps what the single parameter box means. Confirming backs up
 * history, then copies the latest resultTrack onto the object.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

public class MapTrackSimplifyActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    TopBarViews toolbar;
    TextView methodLabel;
    Button   methodButton;
    TextView paramLabel;
    EditText paramEdit;
    ImageView previewImage;
    Button   previewButton;
    TextView resultText;

    /**
     * Order matters: index 0 simplifies to a target point count, index 1 uses a spacing in meters,
     * and methodIndex is passed to SimplifyTrack as this index.
     */
    final String[] methodNames = {
        LangUtil.translate("智能简化"),
        LangUtil.translate("等距简化"),
    };

    int methodIndex = 0; //方法索引
    int pointCount = 0; //轨迹点数
    int targetCount = 100; //目标点数
    double totalLength = 0.0; //轨迹总长
    double distance = 0.0; //简化参数
    double defaultDistance = 0.0; //默认等距参数
    int  objId = 0;
    /**
     * Overwritten by loadTrack from the native initialisation, like scale, minSpacing and
     * initFlag.
     */
    double maxError = 100000000.0;
    double scale = 0.0;
    double minSpacing = 0.0;
    boolean initFlag = false;
    /**
     * origTrack and keyTrack are filled once in loadTrack, while resultTrack is replaced on every
     * simplify, so saveResult stores whatever was last previewed.
     */
    VcMapTrack origTrack = null;
    VcMapTrack keyTrack = null;
    VcMapTrack resultTrack = null;
    boolean signatureConfirmed = false;

    @Override
    public void onClick(View v) {
        if (v == toolbar.leftButton) {
            finish();
        } else if (v == toolbar.rightButton) {
            // Signature tracks need explicit confirmation, because choosing cancel closes the
            // screen without saving.
            if (JNIOMapSrv.IsObjMapTrackSignature(objId)) {
                oFun.showConfirmDialog(this, null,
                        LangUtil.translate("签名轨迹简化后将丢失机器码，是否继续？"),
                        (dialog, which) -> {
                            signatureConfirmed = true;
                            saveResult();
                        }, LangUtil.translate("确定"),
                        (dialog, which) -> UiHelper.finishCancelled(this), null);
            } else {
                saveResult();
            }
        } else if (v == previewButton) {
            simplify();
        } else if (v == methodButton) {
            // Read before the dialog opens, so the value still has the old method's unit: a
            // distance when switching to index 0, a point count when switching to index 1.
            final double value = JNIOCommon.atof(UiHelper.getEditTextText(paramEdit));
            oFun.showSingleChoiceDialog(this, methodNames, LangUtil.translate("简化方法"), Gravity.CENTER, methodIndex,
                    (dialog, which) -> {
                        methodIndex = which;
                        UiHelper.setTextIfChanged(methodButton, methodNames[which]);
                        String label;
                        if (methodIndex == 0) {
                            // The old box held a spacing, so keep it unless it is out of range.
                            // For example, 12.5 with totalLength 1000 is kept, while 0 or 1500
                            // falls back to defaultDistance.
                            distance = (value <= 0 || value >= totalLength) ? defaultDistance : value;
                            UiHelper.setTextIfChanged(paramEdit, LangUtil.format("%d", targetCount));
                            label = LangUtil.translate("目标点数");
                        } else {
                            // The old box held a point count. For example, 50 with pointCount 800
                            // becomes targetCount, while 900 keeps the previous count.
                            targetCount = (value > 0 && value < pointCount) ? (int) value : targetCount;
                            UiHelper.setTextIfChanged(paramEdit, LangUtil.format("%.2f", distance));
                            label = LangUtil.translate("简化间距(米)");
                        }
                        // simplify reads the box that was just refilled, so the new method gets a
                        // value in its own unit.
                        simplify();
                        UiHelper.setTextIfChanged(paramLabel, label);
                        dialog.dismiss();
                    }, null);
        }
    }

    boolean initFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        // A missing key reads as 0, which makes onCreate finish.
        objId = bundle.getInt("idObj");
        return objId != 0;
    }

    void initViews() {
        UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("轨迹简化"));

        UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("确定"));

        UiHelper.setTextIfChanged(methodLabel, LangUtil.translate("简化方法"));
        UiHelper.setTextIfChanged(paramLabel, LangUtil.translate("目标点数"));

        UiHelper.setTextIfChanged(previewButton, LangUtil.translate("预览"));
    }

    public void showPreview(VcMapTrack result) {
        //计算预览图尺寸（根据屏幕宽度，保持3:2比例）
        int margin = AppUtil.dpToPx(this, 1.0f);  //1dp对应的像素
        // Keeps the margin at least one pixel on very low densities.
        int size = Math.max(margin, 1);
        int[] wh = oFun.getScreenSize(this);
        int dialogWidth = wh[0] - size * 8;   //屏幕宽度减去8倍边距
        int previewWidth = dialogWidth;         //预览图宽度
        // For example, a 1080 px screen at 3 px per dp gives 1080 - 24 = 1056 wide and 704 high, a
        // 3:2 shape.
        int previewHeight = (int)(previewWidth / 1.5); //预览图高度（3:2比例）
        Bitmap bitmap = DataUtils.decodeBitmap(JNIOMapSrvFunc.CreateSimTrackMap(result, previewWidth, previewHeight), null);
        // If decoding fails, the previous preview image stays as it was.
        if (null == bitmap) {
            return;
        }
        AppUtil.setBitmapDensity(this, bitmap);
        previewImage.setImageBitmap(bitmap);
    }

    public void saveResult() {
        // Backs up the object's history before it is overwritten, and resets the modification
        // history when the backup returns zero or less.
        int nRet = JNIOMapSrv.DoHisotryBakObjItem (objId, true, true, 3);
        if(nRet <= 0){
            JNIOMapSrv.DoHisotryModifyReset();
        }

        JNIOMapSrv.CopyMapTrackAttr(resultTrack,objId);
        UiHelper.finishCancelled(this);
    }
    public void simplify() {
        // For index 0 this is a point count, and for index 1 a spacing in meters.
        double param = JNIOCommon.atof(UiHelper.getEditTextText(paramEdit));
        //参数校验和范围修正
        resultTrack = new VcMapTrack();
        if (methodIndex == 0) {
            if (keyTrack == null) return;
            //智能简化以目标点数为单位
            if (param <= 0 || param >= pointCount) {
                // For example, with 500 points any value of 500 or more, or 0 or less, triggers
                // the alert, and targetCount keeps its last valid value.
                oFun.showAlert(this, null, LangUtil.formatIndexed(LangUtil.translate("点数必须大于0且小于%1"), pointCount));
                UiHelper.setTextIfChanged(paramEdit, LangUtil.format("%d", targetCount));
            } else {
                targetCount = (int)param;
            }
        } else {
            // The spacing for index 1 is not range-checked here.
            if (origTrack == null) return;
        }
        JNIOMapSrv.SimplifyTrack(resultTrack, origTrack, keyTrack, methodIndex, param, pointCount, targetCount);
        // The ratio is the original count over the result count. For example, 1000 points reduced
        // to 100 prints 1:10.00.
        String resultTextStr = LangUtil.formatIndexed(LangUtil.translate("轨迹总长:%1，轨迹点数:%2。简化后:%3，简化比例为1:%4。"),
                LangUtil.format("%.2f", totalLength), origTrack.nMtp,resultTrack.nMtp, LangUtil.format("%.2f", origTrack.nMtp*1.0 / resultTrack.nMtp));
        UiHelper.setTextIfChanged(resultText, resultTextStr);
        showPreview(resultTrack);
    }
    public boolean loadTrack() {
        // The object lock is released on every exit path below before any dialog or finish.
        JNIOMapSrv.LockObj(true);

        VcMapTrack track = JNIOMapSrv.GetObjMapTrack(objId,false);
        if(null == track){
            JNIOMapSrv.UnLockObj(true);
            finish();
            return false;
        }
        // Tracks with fewer than 10 points close the screen once the alert is dismissed.
        if(track.nMtp < 10){
            JNIOMapSrv.UnLockObj(true);
            oFun.showAlertWithListener(this, null,
                    LangUtil.translate("轨迹点太少(10)无法简化"),
                    (dialog, which) -> finish());
            return false;
        }
        JNIOMapSrv.UnLockObj(true);
        // One-element arrays act as out-parameters for the native initialisation call.
        double[] totalLengthArr = new double[1];
        double[] defaultDistanceArr = new double[1];
        double[] distanceArr = new double[1];
        double[] maxErrorArr = new double[1];
        double[] scaleArr = new double[1];
        double[] minSpacingArr = new double[1];
        boolean[] initFlagArr = new boolean[1];
        origTrack = new VcMapTrack();
        keyTrack = new VcMapTrack();
        JNIOMapSrv.OnInitTrackSimplify(objId, origTrack, keyTrack, totalLengthArr, defaultDistanceArr, distanceArr,
                maxErrorArr, scaleArr, minSpacingArr, initFlagArr);
        totalLength = totalLengthArr[0];
        defaultDistance = defaultDistanceArr[0];
        distance = distanceArr[0];
        minSpacing = minSpacingArr[0];
        scale = scaleArr[0];
        maxError = maxErrorArr[0];
        initFlag = initFlagArr[0];
        pointCount = origTrack.nMtp;
        // The default target is a tenth of the points, with a minimum of 10. For example, 450
        // points give 45, and 60 points give 6, which is raised to 10.
        targetCount = pointCount / 10;
        targetCount = targetCount < 10 ? 10 : targetCount;
        UiHelper.setTextIfChanged(paramEdit, LangUtil.format("%d", targetCount));

        // Produces the first preview straight away, using the count just written into the box.
        simplify();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an object id the screen closes before any layout is inflated.
        if(!initFromIntent()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.layoutTrackSimplify);

        toolbar = new TopBarViews(this);
        methodLabel = findViewById(ViewIds.textViewMethod);
        paramLabel = findViewById(ViewIds.textViewParam);
        resultText = findViewById(ViewIds.textViewResult);
        methodButton = findViewById(ViewIds.btnMethod);
        previewButton = findViewById(ViewIds.btnPreview);
        paramEdit = findViewById(ViewIds.editTextParam);
        previewImage = findViewById(ViewIds.imageViewPreview);

        initViews();
        toolbar.setClickListeners(this, true);

        methodButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        // Loads the track and runs the first simplification. It can itself close the screen when
        // the track is missing or too short.
        loadTrack();

        UiHelper.setTextIfChanged(methodButton, methodNames[methodIndex]);

        // Decimal numeric input lets the same box take both point counts and spacings in meters.
        paramEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
