/*
 * Converts the vertices of one map track object, identified by the intent's idObj, into curves
 * with a radius the user types. onCreate reads the id, binds the radius field and wires the
 * toolbar. The right toolbar button checks the radius, refuses signed tracks and runs the native
 * conversion. It then closes with an OK result on success, or with a plain finish on failure.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class MapTrackVertToCurvActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    TopBarViews toolbar;
    EditText radiusEdit;
    TextView radiusLabel;
    int objId;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        if (!initFromIntent()) {
            finish();
            return;
        }
        setContentView(ResourceIds3.layoutTrackVertToCurv);

        toolbar = new TopBarViews(this);
        radiusLabel = (TextView)findViewById(ViewIds.textViewRadius);
        radiusEdit = (EditText)findViewById(ViewIds.editTextRadius);

        initViews();
        toolbar.setClickListeners(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-negative index ends handling here; otherwise getResultExtras is called and its
        // return is discarded.
        int selectIndex = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (selectIndex >= 0)
            return;
        UiHelper.getResultExtras(resultCode, data);

    }

    @Override
    public void onClick(View v) {
        if (v == toolbar.leftButton) {
            finish();
        } else if (v == toolbar.rightButton) {
            // The entry is divided by 1000 before use, so typing 100 passes 0.1; a value of zero
            // or less shows a toast and refills the field with 100.
            final double value = JNIOCommon.atof(UiHelper.getEditTextText(radiusEdit))/1000;
            if (value <= 0) {
                oFun.showToast(this, LangUtil.translate("不能小于0"));
                UiHelper.setTextIfChanged(radiusEdit, "100");
                return;
            }
            // Signed tracks are refused outright, and the activity stays open so the user can
            // remove the signature first.
            if (JNIOMapSrv.IsObjMapTrackSignature(objId)) {
                oFun.showAlert(this, null, LangUtil.translate("请先删除签名再进行编辑"));
                return;
            }
            // The object id, the scaled radius and false are passed to the native conversion,
            // whose boolean decides which toast and exit follow.
            if (JNIOMapSrv.TurnObjMapTrackVertToCurv(objId, value, false)) {
                oFun.showToast(this, LangUtil.translate("操作成功"));
                UiHelper.finishWithOkExtras(this, null);
            } else {
                oFun.showToast(this, LangUtil.translate("操作失败"));
                finish();
            }
        }
    }

    boolean initFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        // Accepts any id, including 0 for a missing key; only a missing extras bundle fails.
        objId = bundle.getInt("idObj");
        return true;
    }

    void initViews() {
        UiHelper.setTextIfChanged(toolbar.titleText, LangUtil.translate("将折点转成曲线"));
        UiHelper.setTextIfChanged(toolbar.rightButton, LangUtil.translate("生成"));
        UiHelper.setTextIfChanged(radiusLabel, LangUtil.translate("曲线半径"));
        UiHelper.setEditHint(radiusEdit, LangUtil.translate("请输入"));
    }
}
