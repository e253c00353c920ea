/*
 * Lets the user edit one material of a 3D model and returns the edited material to the calling
 * screen. onCreate reads the material and model data from the intent extras, binds the views, and
 * then loadMaterial fills the three color buttons, the shininess, the transparency and the texture
 * name. The diffuse, ambient and specular int fields hold the working colors: the color pickers in
 * onClick replace them, and saveMaterial writes them back into the material. On a valid save, that
 * same material object is put into a result bundle and the activity finishes.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;

public class Set3dModelMaterialActivity extends ImmersiveBaseActivity implements View.OnClickListener {
    TextView titleLabel;
    TextView colorLabel;
    TextView ambientLabel;
    TextView specularLabel;
    TextView shininessLabel;
    TextView transparencyLabel;
    TextView textureLabel;
    Button backButton;
    Button saveButton;
    Button cancelButton;
    ImageButton diffuseColorButton;
    ImageButton ambientColorButton;
    ImageButton specularColorButton;
    EditText shininessEdit;
    EditText transparencyEdit;
    EditText textureEdit;
    public final int modeDiffuse = 0;
    public final int modeAmbient = 1;
    public final int modeSpecular = 2;
    /**
     * The material received from the caller; saveMaterial changes its fields in place and then
     * sends it back.
     */
    VcDaeMaterial material = null;
    VcMapModelData modelData = null;
    int pickedColor = 0;
    /**
     * The working colors are stored as DataUtils.withAlpha(...,false) values. loadMaterial
     * converts them from the material, and saveMaterial converts them back.
     */
    int diffuseColor = 0;
    int ambientColor = 0;
    int specularColor = 0;
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // A non-negative result means UiHelper handled this result, so nothing more is done here.
        if (UiHelper.handleActivityResult(this, arg0, arg1, arg2) >= 0) {
            return ;
        }
        UiHelper.getResultExtras(arg1, arg2);
    }
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }else if (v == saveButton) {
            saveMaterial();
        }else if (v == ambientColorButton) {
            // The button shows the raw picked color, while the stored field keeps the
            // withAlpha(...,false) form that saveMaterial converts.
            ObjectCallback callback = (value) -> {
                ambientColorButton.setBackgroundColor((int)value);
                ambientColor = DataUtils.withAlpha((int)value, false);
            };
            // The picker opens on the current working color, so it starts with either the loaded
            // value or the last pick.
            oFun.showColorPicker(this, ambientColor, callback);
        }else if (v == diffuseColorButton) {
            ObjectCallback callback = (value) -> {
                diffuseColorButton.setBackgroundColor((int)value);
                diffuseColor = DataUtils.withAlpha((int)value, false);
            };
            oFun.showColorPicker(this, diffuseColor, callback);
        }else if (v == specularColorButton) {
            ObjectCallback callback = (value) -> {
                specularColorButton.setBackgroundColor((int)value);
                specularColor = DataUtils.withAlpha((int)value, false);
            };
            oFun.showColorPicker(this, specularColor, callback);
        }else if (v == cancelButton) {
            // Cancel and back both close the screen without calling saveMaterial, so the material
            // is left unchanged.
            finish();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a material nothing can be shown, so the screen closes before any layout is set.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setContentView(LayoutIds.set3dModelMaterial);

        titleLabel = findViewById(ViewIds.textMaterialTitle);
        backButton = findViewById(ViewIds.btnMaterialBack);
        saveButton = findViewById(ViewIds.btnMaterialOk);
        cancelButton = findViewById(ViewIds.btnMaterialCancel);
        diffuseColorButton = findViewById(ViewIds.imgBtnDiffuse);
        ambientColorButton = findViewById(ViewIds.imgBtnAmbient);
        specularColorButton = findViewById(ViewIds.imgBtnSpecular);
        shininessEdit = findViewById(ViewIds.editShininess);
        transparencyEdit = findViewById(ViewIds.editTransparency);
        textureEdit = findViewById(ViewIds.editTexture);

        // bindViews must run after the lookups above, because it sets text on cancelButton and
        // saveButton and disables textureEdit.
        bindViews();
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        diffuseColorButton.setOnClickListener(this);
        ambientColorButton.setOnClickListener(this);
        specularColorButton.setOnClickListener(this);
        // The material is loaded last, once every view it writes to has been found.
        loadMaterial(material);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Red, green and blue are scaled from floats by 255 and then truncated; for example, r = 0.5
     * gives 127.
     */
    public int toArgb(VcDaeFloat4 color) {
        return Color.argb((int)color.a, (int)(255f * color.r), (int)(255f * color.g), (int)(255f * color.b));
    }
    /**
     * Each channel byte is divided by 255; a red byte of 0x80 (128) gives about 0.502. The dst
     * alpha is left untouched, and the same dst object is returned.
     */
    public VcDaeFloat4 fillFloat4FromColor(int color, VcDaeFloat4 dst) {
        dst.r = (float)((DataUtils.withAlpha(color, false) >> 16 & 0xFF) / 255.0);
        dst.g = (float)((DataUtils.withAlpha(color, false) >> 8 & 0xFF) / 255.0);
        dst.b = (float)((DataUtils.withAlpha(color, false) & 0xFF) / 255.0);
        return dst;
    }

    boolean readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            finish();
            return false;
        }

        // The model data is needed later to look up the texture name from the material's texture
        // id.
        modelData = (VcMapModelData)bundle.getSerializable(Set3dModelActivity.KEY_MODEL_DATA);
        material = (VcDaeMaterial)bundle.getSerializable(Set3dModelDetailActivity.keyDaeMaterial);
        // The method returns false when there are no extras or no material in them.
        return material != null;
    }

    /**
     * 绑定标签控件并设置界面文字
     */
    void bindViews() {
        colorLabel = findViewById(ViewIds.textColor);
        ambientLabel = findViewById(ViewIds.textAmbient);
        specularLabel = findViewById(ViewIds.textSpecular);
        shininessLabel = findViewById(ViewIds.textShininess);
        transparencyLabel = findViewById(ViewIds.textTransparency);
        textureLabel = findViewById(ViewIds.textTexture);

        UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("材质设置"));
        UiHelper.setTextIfChanged(colorLabel, LangUtil.translate("颜色"));
        UiHelper.setTextIfChanged(ambientLabel, LangUtil.translate("环境光"));
        UiHelper.setTextIfChanged(specularLabel, LangUtil.translate("高亮光"));
        UiHelper.setTextIfChanged(shininessLabel, LangUtil.translate("高亮指数"));
        UiHelper.setTextIfChanged(transparencyLabel, LangUtil.translate("透射率"));
        UiHelper.setTextIfChanged(textureLabel, LangUtil.translate("纹理"));
        UiHelper.setTextIfChanged(cancelButton, LangUtil.translate("取消"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("确定"));
        // The texture name is shown only and cannot be edited here.
        textureEdit.setEnabled(false);
    }
    /**
     * 保存当前编辑的材质参数
     */
    public void saveMaterial() {
        // Transparency is checked first. Any failure shows a message and returns before the
        // material is changed.
        float transparency = (float)JNIOCommon.atof(UiHelper.getEditTextText(transparencyEdit));
        if (transparency < 0 || transparency > 1.0) {
            oFun.showMessageBox(this, null, LangUtil.translate("透射率必须在[0-1]之间"));
            return;
        }
        float shininess = (float)JNIOCommon.atof(UiHelper.getEditTextText(shininessEdit));
        // Shininess must lie in the range 0 to 10000, both ends included.
        if (shininess < 0 || shininess > 10000) {
            oFun.showMessageBox(this, null, LangUtil.translate("高光指数必须在[0-10000]之间"));
            return;
        }
        // A textured material keeps its diffuse color, matching the disabled diffuse button set up
        // in loadMaterial.
        if (UiHelper.getEditTextText(textureEdit).isEmpty()) {
            material.f4Diffuse = fillFloat4FromColor(diffuseColor, material.f4Diffuse);
        }
        // The diffuse alpha stores opacity, so a transparency of 0.25 becomes an alpha of 0.75.
        material.f4Diffuse.a = (float)1.0 - transparency;
        // The specular color is written only when shininess is above zero; otherwise the old
        // specular value stays.
        if (shininess > 0.0) {
            material.f4Specular = fillFloat4FromColor(specularColor, material.f4Specular);
        }
        material.fShininess = shininess;
        material.f4Ambient = fillFloat4FromColor(ambientColor, material.f4Ambient);
	    Bundle b = new Bundle();
        b.putSerializable(Set3dModelDetailActivity.keyDaeMaterial, material);
        // The edited material goes back under the same key it was read from.
        UiHelper.finishOkWithExtras(this, b);
    }

    /**
     * 加载材质数据到UI组件
     * @param mat 要显示的材质对象，包含颜色/光照/纹理参数
     */
    public void loadMaterial(VcDaeMaterial mat) {
        if (mat == null) {
            return;
        }
        int idTex = mat.idTex;
        // A texture name is shown only for a positive id whose name lookup does not return null.
        if (idTex > 0) {
            String strName = JNIOMapSrv.GetDaeModelTexName(modelData, idTex);
            if (strName != null){
                UiHelper.setTextIfChanged(textureEdit, strName);
            }
        }
        diffuseColor = DataUtils.withAlpha(toArgb(mat.f4Diffuse),false);
        // When a texture name is shown, the diffuse button is disabled and gets no color.
        if (!UiHelper.getEditTextText(textureEdit).isEmpty()) {
            diffuseColorButton.setEnabled(false);
        }else {
            diffuseColorButton.setBackgroundColor(DataUtils.withAlpha(diffuseColor,true));
        }
        ambientColor = DataUtils.withAlpha(toArgb(mat.f4Ambient),false);
        ambientColorButton.setBackgroundColor(DataUtils.withAlpha(ambientColor,true));
        specularColor = DataUtils.withAlpha(toArgb(mat.f4Specular),false);
        specularColorButton.setBackgroundColor(DataUtils.withAlpha(specularColor,true));
        UiHelper.setTextIfChanged(shininessEdit, LangUtil.format("%.6f", mat.fShininess));
        // Transparency is shown as one minus the diffuse alpha, so an alpha of 0.75 appears as
        // 0.250000.
        UiHelper.setTextIfChanged(transparencyEdit, LangUtil.format("%.6f", (float)1.0 - mat.f4Diffuse.a));
    }
}
