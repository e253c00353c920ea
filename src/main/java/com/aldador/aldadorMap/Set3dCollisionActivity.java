/*
 * Edits the 3D model collision settings held in native code through JNIOm3d. onCreate fetches the
 * current settings, copies them into the mirror fields and shows them in one checkbox and five
 * number fields. The checkbox listener restyles the labels and fields. Confirming parses and
 * validates the fields, sends a new VcModelCollisionInfo to JNIOm3d.SetModelCollisionInfo and
 * finishes with an OK result that carries no extras. The restore button only reloads the native
 * defaults into the views, and a boolean intent extra can force the checkbox on at every load.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class Set3dCollisionActivity extends ImmersiveBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    TopBarViews titleBar;
    CheckBox collisionCheckBox;
    TextView gravityLabel;
    TextView boxLengthLabel;
    TextView boxWidthLabel;
    TextView boxHeightLabel;
    TextView skipHeightLabel;
    EditText gravityEdit;
    EditText boxLengthEdit;
    EditText boxWidthEdit;
    EditText boxHeightEdit;
    EditText skipHeightEdit;
    Button restoreDefaultButton;
    /**
     * Settings last loaded into the views, either the current native ones or the defaults; when
     * null, loadInfoToViews leaves the views untouched.
     */
    VcModelCollisionInfo collisionInfo;
    /**
     * Read from the intent and OR-ed into the checkbox at each load, so when true the box shows
     * checked even if the loaded settings say otherwise.
     */
    boolean collisionCheckExtra = false;
    /**
     * Mirror of the form: loadInfoToViews refills it, and confirm overwrites it from the edits
     * before building the object sent to native code.
     */
    boolean collisionCheck;
    double gravityValue;
    double boxLength;
    double boxWidth;
    double boxHeight;
    double skipCollisionHeight;

    /**
     * A true flag greys the label (128, 128, 128); false gives white in dark mode and black
     * otherwise. The Boolean is unboxed, so it must not be null.
     */
    public static void updateLabelColor(TextView label, Boolean enable) {
        if (enable) {
            label.setTextColor(Color.rgb(128, 128, 128));
        } else {
            label.setTextColor(Color.rgb(AppSettings.darkMode ? 255 : 0, AppSettings.darkMode ? 255 : 0, AppSettings.darkMode ? 255 : 0));
        }
    }

    /**
     * Without extras, collisionCheckExtra stays false.
     */
    void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return ;
        }
        collisionCheckExtra = bundle.getBoolean("bColloisionCheck");
    }
    void setTexts() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("3D碰撞检测设置"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(collisionCheckBox, LangUtil.translate("开启碰撞检测"));
        UiHelper.setTextIfChanged(gravityLabel, LangUtil.translate("重力值"));
        UiHelper.setTextIfChanged(boxLengthLabel, LangUtil.translate("箱体长"));
        UiHelper.setTextIfChanged(boxWidthLabel, LangUtil.translate("箱体宽"));
        UiHelper.setTextIfChanged(boxHeightLabel, LangUtil.translate("箱体高"));
        UiHelper.setTextIfChanged(skipHeightLabel, LangUtil.translate("自动爬梯高度"));
        UiHelper.setTextIfChanged(restoreDefaultButton, LangUtil.translate("恢复默认"));
    }

    /**
     * Applies one flag to every label colour and passes it to setEditTextReadOnly for each field.
     * The checkbox listener passes the inverse of its state, so a checked box gives the theme text
     * colour.
     */
    public void setInputsEnabled(boolean enable) {
        updateLabelColor(gravityLabel, enable);
        updateLabelColor(boxLengthLabel, enable);
        updateLabelColor(boxWidthLabel, enable);
        updateLabelColor(boxHeightLabel, enable);
        updateLabelColor(skipHeightLabel, enable);
        UiHelper.setEditTextReadOnly(gravityEdit, enable);
        UiHelper.setEditTextReadOnly(boxLengthEdit, enable);
        UiHelper.setEditTextReadOnly(boxWidthEdit, enable);
        UiHelper.setEditTextReadOnly(boxHeightEdit, enable);
        UiHelper.setEditTextReadOnly(skipHeightEdit, enable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 当复选框状态改变时执行以下操作
        setInputsEnabled(!isChecked);
    }
    @Override
    public void onClick(View view) {
        // Back leaves without touching the native settings.
        if (view == titleBar.leftButton) {
            finish();
            return ;
        }else if (view == titleBar.rightButton) {
            collisionCheck = collisionCheckBox.isChecked();
            // Every field is parsed and validated even when collision checking is being switched
            // off, so bad sizes block that save too.
            gravityValue = JNIOCommon.atof(UiHelper.getEditTextText(gravityEdit));
            boxLength = JNIOCommon.atof(UiHelper.getEditTextText(boxLengthEdit));
            boxWidth = JNIOCommon.atof(UiHelper.getEditTextText(boxWidthEdit));
            boxHeight = JNIOCommon.atof(UiHelper.getEditTextText(boxHeightEdit));
            skipCollisionHeight = JNIOCommon.atof(UiHelper.getEditTextText(skipHeightEdit));
            // Zero gravity passes; only a negative value is refused, and the screen stays open.
            if (gravityValue < 0) {
                oFun.showMessage(this, LangUtil.translate("重力值不能为负数"));
                return ;
            }
            // Each box edge and the skip height must be strictly positive; a zero or negative
            // value stops the save with a generic error message.
            if (boxLength <= 0 || boxWidth <= 0 || boxHeight <= 0 || skipCollisionHeight <= 0) {
                oFun.showMessage(this, LangUtil.translate("未知错误"));
                return ;
            }
            VcModelCollisionInfo modelColInfo = new VcModelCollisionInfo();
            modelColInfo.bCollisionCheck = collisionCheck;
            modelColInfo.dGravityValue = gravityValue;
            // x, y and z carry length, width and height, the same mapping that loadInfoToViews
            // reads back.
            modelColInfo.rvCheckBoxSize = new VcRVector();
            modelColInfo.rvCheckBoxSize.x = boxLength;
            modelColInfo.rvCheckBoxSize.y = boxWidth;
            modelColInfo.rvCheckBoxSize.z = boxHeight;
            modelColInfo.dSkipCollisionHeight = skipCollisionHeight;
            if (modelColInfo.bCollisionCheck) {
                // Placeholders %1 to %5 take length, width, height, skip height and gravity in
                // that order, each shown with two decimals; for example, a length of 1.5 shows as
                // 1.50.
                String szTip = LangUtil.fillPlaceholders(LangUtil.translate("开启碰撞检测，碰撞体长宽高 = %1 * %2 * %3，底部=%4，重力=%5"), LangUtil.format("%.2f", modelColInfo.rvCheckBoxSize.x),LangUtil.format("%.2f", modelColInfo.rvCheckBoxSize.y),LangUtil.format("%.2f", modelColInfo.rvCheckBoxSize.z),LangUtil.format("%.2f", modelColInfo.dSkipCollisionHeight),LangUtil.format("%.2f", modelColInfo.dGravityValue));
                oFun.showMessageBox(this, null, szTip);
            }else {
                oFun.showMessage(this, LangUtil.translate("关闭碰撞检测"));
            }
            // The settings reach native code here, before the activity finishes, because the OK
            // result itself carries no data.
            JNIOm3d.SetModelCollisionInfo(modelColInfo);
            Bundle extras = null;
            UiHelper.finishWithOkExtras(this, extras);
            return ;
        }
        if (view == restoreDefaultButton) {
            // Defaults only refill the views; nothing is applied until confirm.
            collisionInfo = JNIOm3d.GetModelCollisionDefaultSet();
            loadInfoToViews();
            return ;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.set3dCollision);

        // This must run before the setChecked call below reads collisionCheckExtra.
        readIntentExtras();

        titleBar = new TopBarViews(this);
        collisionCheckBox = findViewById(ViewIds.checkCollision);
        gravityLabel = findViewById(ViewIds.textGravity);
        boxLengthLabel = findViewById(ViewIds.textBoxLength);
        boxWidthLabel = findViewById(ViewIds.textBoxWidth);
        boxHeightLabel = findViewById(ViewIds.textBoxHeight);
        skipHeightLabel = findViewById(ViewIds.textSkipHeight);
        gravityEdit = findViewById(ViewIds.editGravity);
        boxLengthEdit = findViewById(ViewIds.editBoxLength);
        boxWidthEdit = findViewById(ViewIds.editBoxWidth);
        boxHeightEdit = findViewById(ViewIds.editBoxHeight);
        skipHeightEdit = findViewById(ViewIds.editSkipHeight);
        restoreDefaultButton = findViewById(ViewIds.btnRestoreDefault);

        setTexts();
        titleBar.setClickListeners(this, true);
        restoreDefaultButton.setOnClickListener(this);
        // The listener is attached before the initial setChecked calls. CompoundButton notifies
        // only when the checked state actually changes, so inputs are restyled at startup only if
        // a call flips the box.
        collisionCheckBox.setOnCheckedChangeListener(this);
        collisionCheckBox.setChecked(collisionCheckExtra);
        // loadInfoToViews then sets the checkbox again from these settings combined with the
        // extra.
        collisionInfo = JNIOm3d.GetModelCollisionInfo();
        loadInfoToViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loadInfoToViews() {
        // A null fetch leaves every view and mirror field as it was.
        if (collisionInfo == null) {
            return ;
        }
        collisionCheck = collisionInfo.bCollisionCheck;
        gravityValue = collisionInfo.dGravityValue;
        boxLength = collisionInfo.rvCheckBoxSize.x;
        boxWidth = collisionInfo.rvCheckBoxSize.y;
        boxHeight = collisionInfo.rvCheckBoxSize.z;
        skipCollisionHeight = collisionInfo.dSkipCollisionHeight;
        // The extra can only force the box on, never off.
        collisionCheckBox.setChecked(collisionCheck || collisionCheckExtra);
        // String.valueOf prints doubles in Java form, for example 9.8 as "9.8" and 2 as "2.0".
        UiHelper.setTextIfChanged(gravityEdit, String.valueOf(gravityValue));
        UiHelper.setTextIfChanged(boxLengthEdit, String.valueOf(boxLength));
        UiHelper.setTextIfChanged(boxWidthEdit, String.valueOf(boxWidth));
        UiHelper.setTextIfChanged(boxHeightEdit, String.valueOf(boxHeight));
        UiHelper.setTextIfChanged(skipHeightEdit, String.valueOf(skipCollisionHeight));
    }
}
