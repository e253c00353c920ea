/*
 * Edits the gradient fill of a shape: gradient subtype, rotation, start colour and end colour. The
 * target is either a VcMapShape passed in the intent extras under "oMapShape" or, when none is
 * passed, the static SrhMapSignActivity.sharedShapeAttr. onCreate needs readIntentExtras to
 * succeed before it builds the layout, wires the clicks and builds the two choice nodes. Every
 * edit (choice result, colour picker callback, rotation dialog) writes straight into the active
 * target and then calls refreshPreview, which redraws the labels, the swatches and a natively
 * rendered preview. Confirm returns mapShape through UiHelper.finishOkWithExtras, and back just
 * finishes, so edits already written to sharedShapeAttr stay.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class ColorGradientActivity extends ImmersiveBaseActivity implements View.OnClickListener {

    TopBarViews titleBar;
    TextView previewLabel;
    ImageButton previewView;
    LinearLayout gradientTypeRow;
    TextView gradientTypeLabel;
    TextView gradientTypeValue;
    LinearLayout rotationRow;
    TextView rotationLabel;
    TextView rotationValue;
    ImageView rotationIcon;
    LinearLayout startColorRow;
    TextView startColorLabel;
    ImageButton startColorButton;
    LinearLayout endColorRow;
    TextView endColorLabel;
    ImageButton endColorButton;

    /**
     * Null means the edit goes to SrhMapSignActivity.sharedShapeAttr instead, and each read and
     * write below checks this to pick its target. Rotation editing is offered only when this is
     * set.
     */
    VcMapShape mapShape;
    /**
     * Both nodes are built in onCreate, and their valueIndex holds the index of the current choice
     * in their name list.
     */
    TreeNode typeNode = null;
    TreeNode rotationNode = null;

    /**
     * The switch in onActivityResult uses these as case labels, which works because final ints
     * with literal initializers are compile-time constants.
     */
    final int typeRequestCode = 12;
    final int startColorRequestCode = 13;
    final int endColorRequestCode = 14;
    final int rotationRequestCode = 15;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the helper has already handled this result, so the code
        // below must not act on it.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        // A null bundle means there is no selection to apply, so neither node changes.
        BaseBundle b = UiHelper.getResultExtras(resultCode, data);
        if (b == null) {
            return;
        }
        switch (requestCode) {
            case typeRequestCode:
                // nSelect indexes the three type names added in onCreate, in that order, and the
                // index itself is stored as iFillSubType.
                typeNode.valueIndex = b.getInt("nSelect");
                if (null != mapShape) {
                    mapShape.iFillSubType = typeNode.valueIndex;
                } else {
                    SrhMapSignActivity.sharedShapeAttr.iFillSubType = typeNode.valueIndex;
                }
                refreshPreview(true);
                break;
            case rotationRequestCode:
                // The node maps the chosen index to its degree value, for example index 3 gives
                // 45. Only the rotationIcon branch launches this, and that branch requires
                // mapShape, so mapShape is set here.
                rotationNode.valueIndex = b.getInt("nSelect");
                mapShape.fFillRotate = rotationNode.getCurrentIntValue();
                refreshPreview(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.leftButton) {
            finish();
        } else if (v == titleBar.rightButton) {
            // The bundle is returned empty when editing sharedShapeAttr, because those edits are
            // already in place.
            Bundle data = new Bundle();
            if (null != mapShape) {
                data.putSerializable("oMapShape", mapShape);
            }
            UiHelper.finishOkWithExtras(this, data);
        } else if (v == gradientTypeRow) {
            SingleCheckActivity.launchFromItem(this, 0, typeNode);
        } else if (v == startColorButton || v == endColorButton) {
            if (v == startColorButton) {
                // The picker opens on the current colour, and its callback stores the picked value
                // (boxed as Integer) into whichever target is active.
                oFun.showColorPicker(this, null != mapShape ? mapShape.dwAreaClr : SrhMapSignActivity.sharedShapeAttr.dwAreaClr, value -> {
                    if (null != mapShape) {
                        mapShape.dwAreaClr = (Integer) value;
                    } else {
                        SrhMapSignActivity.sharedShapeAttr.dwAreaClr = (Integer) value;
                    }
                    refreshPreview(true);
                });
            } else {
                oFun.showColorPicker(this, null != mapShape ? mapShape.dwFillChgClr : SrhMapSignActivity.sharedShapeAttr.dwFillChgClr, value -> {
                    if (null != mapShape) {
                        mapShape.dwFillChgClr = (Integer) value;
                    } else {
                        SrhMapSignActivity.sharedShapeAttr.dwFillChgClr = (Integer) value;
                    }
                    refreshPreview(true);
                });
            }
        } else if (v == startColorRow) {
            // Tapping anywhere on a colour row behaves like tapping its swatch button.
            onClick(startColorButton);
        } else if (v == endColorRow) {
            onClick(endColorButton);
        } else if (v == rotationRow) {
            // This row is hidden when mapShape is null, so the guard only covers stray clicks.
            if (null != mapShape) {
                showRotationInput(rotationRow);
            }
        } else if (v == rotationIcon) {
            if (null != mapShape) {
                // With valueIndex set to -1, no angle is preselected, since a typed rotation can
                // fall off the 15-degree list.
                rotationNode.valueIndex = -1;
                SingleCheckActivity.launchFromItem(this, 0, rotationNode);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The activity finishes before inflating any layout when neither target is available.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setContentView(ResourceIds3.layoutColorGradient);
        titleBar = new TopBarViews(this);
        previewLabel = findViewById(ViewIds.textPreview);
        previewView = findViewById(ViewIds.imgBtnPreview);
        gradientTypeRow = findViewById(ViewIds.linearLayoutGradientType);
        gradientTypeLabel = findViewById(ViewIds.textGradientTypeLabel);
        gradientTypeValue = findViewById(ViewIds.textGradientTypeValue);
        rotationRow = findViewById(ViewIds.linearLayoutRotation);
        rotationLabel = findViewById(ViewIds.textRotationLabel);
        rotationValue = findViewById(ViewIds.textRotationValue);
        rotationIcon = findViewById(ViewIds.imgRotationSelect);
        startColorRow = findViewById(ViewIds.linearLayoutStartColor);
        startColorLabel = findViewById(ViewIds.textStartColor);
        startColorButton = findViewById(ViewIds.imgBtnStartColor);
        endColorRow = findViewById(ViewIds.linearLayoutEndColor);
        endColorLabel = findViewById(ViewIds.textEndColor);
        endColorButton = findViewById(ViewIds.imgBtnEndColor);
        // This must follow the findViewById calls, because it writes into those fields.
        initLabels();

        titleBar.setClickListeners(this, true);
        gradientTypeRow.setOnClickListener(this);
        rotationRow.setOnClickListener(this);
        rotationIcon.setOnClickListener(this);
        startColorRow.setOnClickListener(this);
        startColorButton.setOnClickListener(this);
        endColorRow.setOnClickListener(this);
        endColorButton.setOnClickListener(this);

        NameList typeNames = new NameList();
        typeNames.addName(LangUtil.translate("线性渐变"));
        typeNames.addName(LangUtil.translate("对齐渐变"));
        typeNames.addName(LangUtil.translate("径向渐变"));
        typeNode = new TreeNode(LangUtil.translate("缩放类型"), typeRequestCode);
        typeNode.bindIntNameData(typeNames);
        // The stored subtype is used directly as the list index, so its values must line up with
        // the three names above.
        typeNode.valueIndex = null != mapShape ? mapShape.iFillSubType : SrhMapSignActivity.sharedShapeAttr.iFillSubType;

        NameList angleNames = new NameList();
        // This gives 24 entries from 0° to 345° in 15-degree steps, each carrying its degree
        // value.
        for (int i = 0; i < 360; i += 15) {
            angleNames.addNamedValue(LangUtil.format("%d°", i), i);
        }
        rotationNode = new TreeNode(LangUtil.translate("旋转角度"), rotationRequestCode);
        rotationNode.bindIntNameData(angleNames);

        previewView.setClickable(false);
        // Before layout the preview has zero size and only gets a grey fill. The listener stays
        // registered, so every layout pass renders the preview again at its real size.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(() -> refreshPreview(true));
        refreshPreview(true);

        // The sharedShapeAttr path has no rotation field here, so the row is removed.
        if (null == mapShape) {
            UiHelper.setVisibilityIfChanged(rotationRow, View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    boolean readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        mapShape = DataUtils.castObject(bundle.getSerializable("oMapShape"), VcMapShape.class);

        // Startup fails only when both targets are missing.
        if (null == mapShape && null == SrhMapSignActivity.sharedShapeAttr) {
            AppLog.logDetail(this, "InitBundleData data error");
            return false;
        }
        return true;
    }

    void initLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("渐变色"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(previewLabel, LangUtil.translate("预览"));
        UiHelper.setTextIfChanged(rotationLabel, LangUtil.translate("旋转角度"));
        UiHelper.setTextIfChanged(startColorLabel, LangUtil.translate("起始颜色"));
        UiHelper.setTextIfChanged(endColorLabel, LangUtil.translate("终止颜色"));
        UiHelper.setTextIfChanged(gradientTypeLabel, LangUtil.translate("渐变类型"));
    }

    /**
     * Labels and swatches are always updated, and updateImage only decides whether the native
     * preview is also rendered.
     */
    void refreshPreview(boolean updateImage) {
        UiHelper.setTextIfChanged(gradientTypeValue, typeNode.getCurrentName());
        if (null != mapShape) {
            UiHelper.setTextIfChanged(rotationValue, LangUtil.format("%s°", JNIOCommon.hdtoa(mapShape.fFillRotate)));
        } else {
            // This shows 0° to match the 0.0 rotation used when rendering the sharedShapeAttr
            // preview.
            UiHelper.setTextIfChanged(rotationValue, LangUtil.format("%s°", 0));
        }
        // Each swatch shows its colour after it passes through DataUtils.withAlpha.
        int iClrBkg = DataUtils.withAlpha(null != mapShape ? mapShape.dwAreaClr : SrhMapSignActivity.sharedShapeAttr.dwAreaClr, true);

        startColorButton.setBackgroundColor(iClrBkg);
        iClrBkg = DataUtils.withAlpha(null != mapShape ? mapShape.dwFillChgClr : SrhMapSignActivity.sharedShapeAttr.dwFillChgClr, true);
        endColorButton.setBackgroundColor(iClrBkg);

        if (!updateImage) {
            return;
        }

        Bitmap bitmap = null;
        {
            int iImgWidth = previewView.getWidth();
            int iImgHeight = previewView.getHeight();

            // A zero width or height (before layout) skips rendering and falls through to the grey
            // fill.
            if (iImgWidth > 0 && iImgHeight > 0) {
                byte[] pPixels = null;
                int iClrBk = 0xFF808080;

                if (null != mapShape) {
                    // The native call returns an encoded image in a byte array that BitmapFactory
                    // decodes. The grey iClrBk is passed as the background colour.
                    pPixels = JNIOMapSrv.MakeShapeFillPatternShowImg(iImgWidth, iImgHeight, mapShape.iFillType, mapShape.dwFillPattern, iClrBk, mapShape.dwFillChgClr, mapShape.dwAreaClr, mapShape.fFillRotate, 0.0, mapShape.iFillSubType);
                } else {
                    VcSrhShapeItemAttr attr = SrhMapSignActivity.sharedShapeAttr;
                    // Here the rotation is fixed at 0.0 and the next argument is 0 rather than
                    // 0.0.
                    pPixels = JNIOMapSrv.MakeShapeFillPatternShowImg(iImgWidth, iImgHeight, attr.iFillType, attr.dwFillPattern, iClrBk, attr.dwFillChgClr, attr.dwAreaClr, 0.0, 0, attr.iFillSubType);
                }
                bitmap = BitmapFactory.decodeByteArray(pPixels, 0, pPixels.length);
            }
        }

        if (null != bitmap) {
            UiHelper.setBackgroundBitmap(previewView, bitmap);
        } else {
            // This uses the same grey as iClrBk when no bitmap was produced.
            previewView.setBackgroundColor(0xFF808080);
        }
    }

    void showRotationInput(View view) {
        // Empty input is ignored. The text is converted to UTF-8 bytes for the native parser, and
        // the result must lie in 0–360 inclusive: 90 is stored, while 400 shows an alert and
        // leaves fFillRotate unchanged.
        StringCallback callback = text -> {
            if (text.isEmpty()) {
                return;
            }
            byte[] bytes = DataUtils.utf8Bytes(text);
            double val = JNIOCommon.batof(bytes);
            if (view == rotationRow) {
                if (val < 0.0 || val > 360.0) {
                    oFun.showAlert(this, null, LangUtil.fillPlaceholders(LangUtil.translate("旋转角度必须在%1-%2之间"), 0, 360));
                    return;
                }
                mapShape.fFillRotate = val;
            }
            refreshPreview(true);
        };
        // The dialog is filled with the current rotation as text.
        String promptText = LangUtil.format("%s:", LangUtil.translate("请输入"));
        String title = null;
        String value = null;
        if (view == rotationRow) {
            title = LangUtil.translate("旋转角度");
            value = JNIOCommon.hdtoa(mapShape.fFillRotate);
        }
        // The input type allows decimal digits and no sign flag, so the keyboard offers no minus
        // key.
        InputDialogHelper.showSimpleInputDialog(this, callback, title, promptText, value, null, null, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }


}
