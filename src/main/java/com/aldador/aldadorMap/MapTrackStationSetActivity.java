/*
 * Lets the user set how station markers are laid out along one map track, previews them, and asks
 * native code to create them. onCreate reads the object id from the intent, measures the track,
 * binds the views and loads stored settings into stationSet through JNIOCommon.GetTrackStation;
 * populateViews then copies stationSet into the fields and widgets. Each later edit, dialog choice
 * or color result goes through refreshUi, which validates silently, writes the inputs back into
 * stationSet and redraws the preview from it. Confirming runs the same validation with messages
 * and passes stationSet to JNIOCommon.CreateTrackStation before finishing. stationSet and the
 * mirrored fields are the shared state every handler reads and writes.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StatusBarToolbar;

public class MapTrackStationSetActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    StatusBarToolbar toolbar;
    TextView titleLabel, confirmLabel, basicParamsLabel, stationIntervalLabel, headLabel, subCountLabel, rangeLabel,
            textDirLabel, altSourceLabel, textTrackLabel, markColorLabel, textColorLabel, textHeightLabel, styleLabel,
            markStyleLabel, markWidthLabel, markPosLabel, markPosAltLabel, markOffsetLabel, previewLabel,
            startStationLabel;
    Button alignButton, sourceButton, markColorButton, textColorButton, sideButton, defaultButton, okButton;
    EditText intervalEdit, headEdit, subCountEdit, beginDistEdit, endDistEdit, textHeightEdit, markLenEdit, markDistEdit,
            beginStationEdit, beginSecondEdit;
    CheckBox prefixCheck, showAltCheck, kmCheck, mileCheck, noTextCheck, shortLineCheck, crossCheck, circleCheck,
            centerCheck, outsideCheck, leaderCheck;
    ImageView previewImage;
    LinearLayout altLayout, offsetLayout, centerLayout;

    /**
     * Request codes passed to SingleColorCheckActivity.launchColor in onClick and matched again in
     * onActivityResult to tell which of the two colors came back.
     */
    public final int markColorRequest = 103;
    public final int textColorRequest = 104;
    /**
     * Color values used by index: onActivityResult reads colorValues[nSelect] with the same index
     * it uses for colorNames, so the two lists are read in the same order.
     */
    int[] colorValues = oFun.toIntArray((Integer[]) MapFunctions.getColorValues(false).toArray(new Integer[0]));
    String[] sourceNames = new String[] { LangUtil.translate("从轨迹点中获取海拔"),
            LangUtil.translate("从高程数据获取海拔"), LangUtil.translate("优先从3D模型获取海拔"), };
    /**
     * Index into sourceNames, 0 to 2; validateAndStore copies it into stationSet.bGetFromModel.
     */
    int sourceIndex = 0;
    String[] directionNames = new String[] { LangUtil.translate("正向"), LangUtil.translate("反向"), };
    /**
     * Index into directionNames; populateViews loads it from stationSet.bTextAlign and
     * validateAndStore writes it back there.
     */
    int directionIndex = 0;
    String[] sideNames = new String[] { LangUtil.translate("左侧"), LangUtil.translate("右侧"), };
    /**
     * Index into sideNames, written to stationSet.bMarkSide.
     */
    int sideIndex = 0;
    String[] colorNames = MapFunctions.getColorNameList(false).toArray(new String[0]);

    /**
     * Track object id from the intent extra "idObj"; 0 makes readIntentArgs fail and the activity
     * close.
     */
    int objectId = 0;
    /**
     * 0 for centerCheck, 1 for outsideCheck, 2 for leaderCheck, kept in step with those boxes by
     * onCheckedChanged.
     */
    int markPosition = 0;
    /**
     * 0 to 3 for noTextCheck, shortLineCheck, crossCheck and circleCheck in that order; 0 also
     * disables the mark width input in refreshUi.
     */
    int markType = 0;
    /**
     * 0 when kmCheck is checked and 1 when mileCheck is checked; it is stored inverted, as
     * stationSet.bKmStation is 1 when kmMode is 0.
     */
    int kmMode = 0;
    int subStationCount = 0;
    int beginStation = 0;
    double beginSecond = 0;
    double beginDistance = 0;
    double endDistance = 0;
    /**
     * Colors in the form passed to and from the native station set; populateViews replaces both
     * defaults with the stored values.
     */
    int lineColor = 0xFFFFFF;
    int textColor = 0xFFFFFF;
    int markColorIndex = 0;
    int textColorIndex = 0;
    int groupId = 0;
    /**
     * Track length in meters with two decimals, set once in onCreate; it is the upper bound for
     * the begin and end distances.
     */
    double totalLength = 0;
    /**
     * Whether the track points carry altitude, checked by pickSource before it allows the source
     * at index 0.
     */
    boolean hasAltitude = false;
    /**
     * Settings object shared with native code: filled by JNIOCommon.GetTrackStation, written by
     * validateAndStore, drawn by updatePreview and consumed by CreateTrackStation.
     */
    VcTrackStationSet stationSet = new VcTrackStationSet();

    /**
     * Copies stationSet into the mirror fields and widgets. The edit texts are filled before any
     * check box changes because the check box listeners are already registered and call refreshUi,
     * which reads the edits back into stationSet; with the boxes first, old edit texts would
     * overwrite the freshly loaded values.
     */
    private void populateViews() {
        lineColor = stationSet.dwLineClr;
        textColor = stationSet.dwTextClr;
        // The stored flag is inverted: bKmStation 0 gives kmMode 1 (mile box), any other value
        // gives kmMode 0 (km box).
        kmMode = stationSet.bKmStation == 0 ? 1 : 0;
        subStationCount = stationSet.iSubStation;
        beginDistance = stationSet.dDistBegin;
        beginStation = stationSet.m_iBegin1;
        beginSecond = stationSet.m_dBegin2;
        // A stored end of 0 means the whole track, so it is replaced by the track length in meters
        // before it is shown.
        if (stationSet.dDistEnd == 0) {
            stationSet.dDistEnd = totalLength;
        }
        endDistance = stationSet.dDistEnd;
        markType = stationSet.bMarkType;
        markPosition = stationSet.bMarkPosition;
        directionIndex = stationSet.bTextAlign;

        // The altitude source shown at start depends only on the current 3D mode: index 2 in 3D
        // mode, otherwise index 1; the stored bGetFromModel is not read here.
        if (JNIOMapSrv.GetI3DMode() == 1) {
            sourceIndex = 2;
        } else {
            sourceIndex = 1;
        }

        // The side always starts at index 0; stationSet.bMarkSide is not read here.
        sideIndex = 0;
        UiHelper.setTextIfChanged(headEdit, DataUtils.bytesToString(stationSet.strHead));
        UiHelper.setTextIfChanged(intervalEdit, LangUtil.format("%d", stationSet.iInterval));
        UiHelper.setTextIfChanged(textHeightEdit, oFun.trimNumberText(LangUtil.format("%f", stationSet.dTextHei)));
        UiHelper.setTextIfChanged(markLenEdit, oFun.trimNumberText(LangUtil.format("%f", stationSet.dMarkLen)));
        UiHelper.setTextIfChanged(markDistEdit, oFun.trimNumberText(LangUtil.format("%f", stationSet.dMarkDist)));
        UiHelper.setTextIfChanged(beginDistEdit, oFun.trimNumberText(LangUtil.format("%f", beginDistance)));
        UiHelper.setTextIfChanged(endDistEdit, oFun.trimNumberText(LangUtil.format("%f", endDistance)));
        UiHelper.setTextIfChanged(subCountEdit, oFun.trimNumberText(LangUtil.format("%d", subStationCount)));
        UiHelper.setTextIfChanged(beginStationEdit, oFun.trimNumberText(LangUtil.format("%d", beginStation)));
        UiHelper.setTextIfChanged(beginSecondEdit, oFun.trimNumberText(LangUtil.format("%f", beginSecond)));

        showAltCheck.setChecked(stationSet.bShowAlt != 0);
        prefixCheck.setChecked(stationSet.bShowStaPreName != 0);
        // Only the box for the loaded value is checked; the listener then unchecks the others in
        // its group. A box that is already checked fires no callback, so a reload with the same
        // values leaves the group as it was.
        if (kmMode == 0) {
            kmCheck.setChecked(true);
        } else {
            mileCheck.setChecked(true);
        }
        // Any markPosition other than 0 or 1 checks leaderCheck, which onCreate hides, so such a
        // value is shown through a box the user cannot see.
        if (markPosition == 0) {
            centerCheck.setChecked(true);
        } else if (markPosition == 1) {
            outsideCheck.setChecked(true);
        } else {
            leaderCheck.setChecked(true);
        }
        // Any markType above 2 falls through to circleCheck.
        if (markType == 0) {
            noTextCheck.setChecked(true);
        } else if (markType == 1) {
            shortLineCheck.setChecked(true);
        } else if (markType == 2) {
            crossCheck.setChecked(true);
        } else {
            circleCheck.setChecked(true);
        }

        // Runs a silent validation and preview before the button labels below are set, so the
        // preview reflects the loaded values at once.
        refreshUi();
        UiHelper.setTextIfChanged(sourceButton, sourceNames[sourceIndex]);
        UiHelper.setTextIfChanged(alignButton, directionNames[directionIndex]);
        UiHelper.setTextIfChanged(sideButton, sideNames[sideIndex]);

        intervalEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        textHeightEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        markLenEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        markDistEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Maps the loaded colors back to list positions so the color buttons show a name; the same
        // indexes are passed to the color picker activity as the current selection.
        markColorIndex = MapFunctions.colorToIndex(lineColor, false);
        textColorIndex = MapFunctions.colorToIndex(textColor, false);
        UiHelper.setTextIfChanged(markColorButton, colorNames[markColorIndex]);
        UiHelper.setTextIfChanged(textColorButton, colorNames[textColorIndex]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative result from UiHelper.handleActivityResult means the result was handled
        // there and nothing below runs.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras != null) {
            if (requestCode == markColorRequest || requestCode == textColorRequest) {
                // -1 means no selection came back, and the current color is kept.
                int nSelect = extras.getInt("nSelect", -1);
                if (nSelect == -1) {
                    return;
                }

                int colorCount = colorNames.length;
                // the last entry of the color list opens the custom color picker
                int customColorIndex = colorCount - 1;
                // The index and button name are updated before the custom case is checked, so with
                // the custom entry the button already shows its name while the picker is open.
                if (requestCode == markColorRequest) {
                    markColorIndex = nSelect;
                    UiHelper.setTextIfChanged(markColorButton, colorNames[nSelect]);
                    if (customColorIndex == nSelect) {
                        // The custom color arrives later through the callback, so this branch
                        // returns before the colorValues lookup and the refreshUi below; the
                        // callback does its own refreshUi once lineColor is set.
                        oFun.showColorPicker(this, lineColor, new ObjectCallback() {
                            @Override
                            public void onObject(Object result) {
                                lineColor = (int) result;
                                refreshUi();
                            }
                        });
                        return;
                    }
                    lineColor = colorValues[nSelect];
                } else {
                    textColorIndex = nSelect;
                    UiHelper.setTextIfChanged(textColorButton, colorNames[nSelect]);
                    if (customColorIndex == nSelect) {
                        // Same as the mark color path: the picker result sets textColor and
                        // refreshes the preview from the callback.
                        oFun.showColorPicker(this, textColor, new ObjectCallback() {
                            @Override
                            public void onObject(Object result) {
                                textColor = (int) result;
                                refreshUi();
                            }
                        });
                        return;
                    }
                    textColor = colorValues[nSelect];
                }
                // A list color is applied at once and the preview redrawn.
                refreshUi();
            }
        }
    }

    // Each group of check boxes acts like a radio group: one box always stays checked.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calling setChecked on a sibling re-enters this method. A box being unchecked while no
        // sibling is checked gets checked again, so the group cannot end up empty; a box being
        // checked unchecks its siblings and sets the mode. For example, tapping mileCheck while
        // kmCheck is on fires for mileCheck checked, which unchecks kmCheck; that nested call
        // finds mileCheck already checked and does nothing.
        if (buttonView == kmCheck || buttonView == mileCheck) {
            if (buttonView == kmCheck && !isChecked) {
                if (!mileCheck.isChecked()) {
                    kmCheck.setChecked(true);
                }
            } else if (buttonView == mileCheck && !isChecked) {
                if (!kmCheck.isChecked()) {
                    mileCheck.setChecked(true);
                }
            }
            if (buttonView == kmCheck && isChecked) {
                if (mileCheck.isChecked()) {
                    mileCheck.setChecked(false);
                }
                kmMode = 0;
            }
            if (buttonView == mileCheck && isChecked) {
                if (kmCheck.isChecked()) {
                    kmCheck.setChecked(false);
                }
                kmMode = 1;
            }
        } else if (buttonView == noTextCheck || buttonView == shortLineCheck || buttonView == crossCheck
                || buttonView == circleCheck) {
            // Four-way version of the same rule for the mark style; markType follows the box that
            // ends up checked.
            if (buttonView == noTextCheck && !isChecked) {
                if (!shortLineCheck.isChecked() && !crossCheck.isChecked() && !circleCheck.isChecked()) {
                    noTextCheck.setChecked(true);
                }
            } else if (buttonView == shortLineCheck && !isChecked) {
                if (!noTextCheck.isChecked() && !crossCheck.isChecked() && !circleCheck.isChecked()) {
                    shortLineCheck.setChecked(true);
                }
            } else if (buttonView == crossCheck && !isChecked) {
                if (!noTextCheck.isChecked() && !shortLineCheck.isChecked() && !circleCheck.isChecked()) {
                    crossCheck.setChecked(true);
                }
            } else if (buttonView == circleCheck && !isChecked) {
                if (!noTextCheck.isChecked() && !shortLineCheck.isChecked() && !crossCheck.isChecked()) {
                    circleCheck.setChecked(true);
                }
            }
            if (buttonView == noTextCheck && isChecked) {
                if (shortLineCheck.isChecked()) {
                    shortLineCheck.setChecked(false);
                }
                if (crossCheck.isChecked()) {
                    crossCheck.setChecked(false);
                }
                if (circleCheck.isChecked()) {
                    circleCheck.setChecked(false);
                }
                markType = 0;
            }
            if (buttonView == shortLineCheck && isChecked) {
                if (noTextCheck.isChecked()) {
                    noTextCheck.setChecked(false);
                }
                if (crossCheck.isChecked()) {
                    crossCheck.setChecked(false);
                }
                if (circleCheck.isChecked()) {
                    circleCheck.setChecked(false);
                }
                markType = 1;
            }
            if (buttonView == crossCheck && isChecked) {
                if (noTextCheck.isChecked()) {
                    noTextCheck.setChecked(false);
                }
                if (shortLineCheck.isChecked()) {
                    shortLineCheck.setChecked(false);
                }
                if (circleCheck.isChecked()) {
                    circleCheck.setChecked(false);
                }
                markType = 2;
            }
            if (buttonView == circleCheck && isChecked) {
                if (noTextCheck.isChecked()) {
                    noTextCheck.setChecked(false);
                }
                if (shortLineCheck.isChecked()) {
                    shortLineCheck.setChecked(false);
                }
                if (crossCheck.isChecked()) {
                    crossCheck.setChecked(false);
                }
                markType = 3;
            }
        } else if (buttonView == centerCheck || buttonView == outsideCheck || buttonView == leaderCheck) {
            // Three-way version for the mark position; leaderCheck is hidden in onCreate but still
            // takes part in the group.
            if (buttonView == centerCheck && !isChecked) {
                if (!outsideCheck.isChecked() && !leaderCheck.isChecked()) {
                    centerCheck.setChecked(true);
                }
            } else if (buttonView == outsideCheck && !isChecked) {
                if (!centerCheck.isChecked() && !leaderCheck.isChecked()) {
                    outsideCheck.setChecked(true);
                }
            } else if (buttonView == leaderCheck && !isChecked) {
                if (!centerCheck.isChecked() && !outsideCheck.isChecked()) {
                    leaderCheck.setChecked(true);
                }
            }
            if (buttonView == centerCheck && isChecked) {
                if (outsideCheck.isChecked()) {
                    outsideCheck.setChecked(false);
                }
                if (leaderCheck.isChecked()) {
                    leaderCheck.setChecked(false);
                }
                markPosition = 0;
            }
            if (buttonView == outsideCheck && isChecked) {
                if (centerCheck.isChecked()) {
                    centerCheck.setChecked(false);
                }
                if (leaderCheck.isChecked()) {
                    leaderCheck.setChecked(false);
                }
                markPosition = 1;
            }
            if (buttonView == leaderCheck && isChecked) {
                if (centerCheck.isChecked()) {
                    centerCheck.setChecked(false);
                }
                if (outsideCheck.isChecked()) {
                    outsideCheck.setChecked(false);
                }
                markPosition = 2;
            }
        } else if (buttonView == showAltCheck) {
            int visibility = isChecked ? View.VISIBLE : View.GONE;
            UiHelper.setVisibilityIfChanged(altLayout, visibility);
            return;
        }
        // Unchecks made by the group logic do not refresh, so one user tap redraws the preview
        // once, from the box that became checked; prefixCheck has no group and refreshes on both
        // states.
        if (isChecked || buttonView == prefixCheck) {
            refreshUi();
        }
    }

    @Override
    public void onClick(View v) {
        // Confirming needs a VIP check first, then validation with messages shown; either failing
        // leaves the activity open with stationSet unchanged by this click.
        if (v == confirmLabel || v == okButton) {
            String title = LangUtil.translate("轨迹生成桩号");
            if (!oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("只有VIP用户才支持'%1'功能"), title))) {
                return;
            }
            if (!validateAndStore(true)) {
                return;
            }
            // A negative return is an error code; its text comes from GetCreateStationErrInfo and
            // is shown in an alert whose button still finishes with an OK result, so the caller
            // gets OK on success and on failure alike.
            int nRet = JNIOCommon.CreateTrackStation(objectId, stationSet);
            if (nRet < 0) {
                oFun.showAlertWithListener(this, null, DataUtils.bytesToString(JNIOCommon.GetCreateStationErrInfo(nRet)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UiHelper.finishWithOkExtras(MapTrackStationSetActivity.this, null);
                            }
                        });
                return;
            }
            UiHelper.finishWithOkExtras(this, null);

        } else if (v == alignButton) {
            pickDirection();
        } else if (v == markColorButton) {
            // The current index and color are passed so the picker can open on the present choice;
            // the result returns through onActivityResult under markColorRequest.
            SingleColorCheckActivity.launchColor(
                    this,
                    markColorRequest,
                    LangUtil.translate("标志颜色"),
                    markColorIndex,
                    lineColor,
                    groupId,
                    false);
        } else if (v == textColorButton) {
            SingleColorCheckActivity.launchColor(
                    this,
                    textColorRequest,
                    LangUtil.translate("文字颜色"),
                    textColorIndex,
                    textColor,
                    groupId,
                    false);
        } else if (v == sideButton) {
            pickSide();
        } else if (v == defaultButton) {
            // Reloads stationSet with the same native call onCreate uses and repopulates every
            // view, discarding unsaved edits in the form.
            JNIOCommon.GetTrackStation(stationSet);
            populateViews();
        } else if (v == sourceButton) {
            pickSource();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without valid extras the activity closes before any view is set up.
        if (!readIntentArgs()) {
            finish();
            return;
        }
        hasAltitude = JNIOCommon.IsTrackHasAlt(objectId, null);

        // The track is fetched before its distance is read. The distance is multiplied by 1000,
        // and the following line rounds to two decimals: 2.0005678 gives 2000.5678, then 200056.78
        // + 0.5 = 200057.28, truncated to 200057, divided by 100 gives 2000.57.
        JNIOMapSrv.GetObjMapTrack(objectId, true);
        double mapTrackDistance = JNIOMapSrv.GetMapTrackDistance(objectId) * 1000;
        // track length in meters, rounded to two decimals
        totalLength = ((int) (mapTrackDistance * 100 + 0.5)) / 100.0;

        setContentView(LayoutIds.mapTrackStationSet);
        toolbar = findViewById(ViewIds.toolbar);
        titleLabel = findViewById(ViewIds.titleLabel);
        confirmLabel = findViewById(ViewIds.confirmLabel);
        basicParamsLabel = findViewById(ViewIds.basicParamsLabel);
        stationIntervalLabel = findViewById(ViewIds.stationIntervalLabel);
        headLabel = findViewById(ViewIds.headLabel);
        subCountLabel = findViewById(ViewIds.subCountLabel);
        rangeLabel = findViewById(ViewIds.rangeLabel);
        textDirLabel = findViewById(ViewIds.textDirLabel);
        altSourceLabel = findViewById(ViewIds.altSourceLabel);
        textTrackLabel = findViewById(ViewIds.textTrackLabel);
        markColorLabel = findViewById(ViewIds.markColorLabel);
        textColorLabel = findViewById(ViewIds.textColorLabel);
        textHeightLabel = findViewById(ViewIds.textHeightLabel);
        styleLabel = findViewById(ViewIds.styleLabel);
        markStyleLabel = findViewById(ViewIds.markStyleLabel);
        markWidthLabel = findViewById(ViewIds.markWidthLabel);
        markPosLabel = findViewById(ViewIds.markPosLabel);
        markPosAltLabel = findViewById(ViewIds.markPosAltLabel);
        markOffsetLabel = findViewById(ViewIds.markOffsetLabel);
        previewLabel = findViewById(ViewIds.previewLabel);
        startStationLabel = findViewById(ViewIds.startStationLabel);

        alignButton = findViewById(ViewIds.alignButton);
        sourceButton = findViewById(ViewIds.sourceButton);
        markColorButton = findViewById(ViewIds.markColorButton);
        textColorButton = findViewById(ViewIds.textColorButton);
        sideButton = findViewById(ViewIds.sideButton);
        defaultButton = findViewById(ViewIds.defaultButton);
        okButton = findViewById(ViewIds.okButton);

        intervalEdit = findViewById(ViewIds.intervalEdit);
        headEdit = findViewById(ViewIds.headEdit);
        subCountEdit = findViewById(ViewIds.subCountEdit);
        beginDistEdit = findViewById(ViewIds.beginDistEdit);
        endDistEdit = findViewById(ViewIds.endDistEdit);
        textHeightEdit = findViewById(ViewIds.textHeightEdit);
        markLenEdit = findViewById(ViewIds.markLenEdit);
        markDistEdit = findViewById(ViewIds.markDistEdit);
        beginStationEdit = findViewById(ViewIds.beginStationEdit);
        beginSecondEdit = findViewById(ViewIds.beginSecondEdit);
        previewImage = findViewById(ViewIds.previewImage);

        prefixCheck = findViewById(ViewIds.prefixCheck);
        showAltCheck = findViewById(ViewIds.showAltCheck);
        kmCheck = findViewById(ViewIds.kmCheck);
        mileCheck = findViewById(ViewIds.mileCheck);
        noTextCheck = findViewById(ViewIds.noTextCheck);
        shortLineCheck = findViewById(ViewIds.shortLineCheck);
        crossCheck = findViewById(ViewIds.crossCheck);
        circleCheck = findViewById(ViewIds.circleCheck);
        centerCheck = findViewById(ViewIds.centerCheck);
        outsideCheck = findViewById(ViewIds.outsideCheck);
        leaderCheck = findViewById(ViewIds.leaderCheck);
        // The leader option is hidden from the user, so only the center and outside positions can
        // be picked by tapping.
        UiHelper.setVisibilityIfChanged(leaderCheck, View.GONE);

        altLayout = findViewById(ViewIds.altLayout);
        offsetLayout = findViewById(ViewIds.offsetLayout);
        centerLayout = findViewById(ViewIds.centerLayout);

        setLabelTexts();

        // The back arrow closes without a result, unlike the confirm paths.
        toolbar.setNavigationOnClickListener(v -> finish());
        alignButton.setOnClickListener(this);
        sourceButton.setOnClickListener(this);
        markColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        sideButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        confirmLabel.setOnClickListener(this);

        // Listeners are set before populateViews runs, so its setChecked calls go through
        // onCheckedChanged and keep the groups and mode fields in step.
        kmCheck.setOnCheckedChangeListener(this);
        mileCheck.setOnCheckedChangeListener(this);
        noTextCheck.setOnCheckedChangeListener(this);
        shortLineCheck.setOnCheckedChangeListener(this);
        crossCheck.setOnCheckedChangeListener(this);
        circleCheck.setOnCheckedChangeListener(this);
        centerCheck.setOnCheckedChangeListener(this);
        outsideCheck.setOnCheckedChangeListener(this);
        leaderCheck.setOnCheckedChangeListener(this);
        prefixCheck.setOnCheckedChangeListener(this);
        showAltCheck.setOnCheckedChangeListener(this);

        // Loads the stored settings into stationSet; populateViews must come after it because it
        // reads every field of stationSet.
        JNIOCommon.GetTrackStation(stationSet);
        populateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false when there are no extras or "idObj" is missing or 0 (getInt gives 0 when the
     * key is absent); "idGroup" defaults to 0 and is only passed on to the color picker.
     */
    boolean readIntentArgs() {
        Intent intent = getIntent();
        BaseBundle b = intent.getExtras();
        if (b == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        objectId = b.getInt("idObj");
        groupId = b.getInt("idGroup");
        if (0 == objectId) {
            return false;
        }
        return true;
    }

    /**
     * Puts translated text on every label, button and check box; it runs once from onCreate, after
     * all views are bound.
     */
    void setLabelTexts() {
        UiHelper.setTextIfChanged(titleLabel, LangUtil.translate("生成轨迹桩号"));
        UiHelper.setTextIfChanged(confirmLabel, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(basicParamsLabel, LangUtil.translate("基本参数"));
        UiHelper.setTextIfChanged(stationIntervalLabel, LangUtil.translate("整桩间距(m)"));
        UiHelper.setTextIfChanged(headLabel, LangUtil.translate("加注字头"));
        UiHelper.setTextIfChanged(subCountLabel, LangUtil.translate("子桩号数"));
        UiHelper.setTextIfChanged(rangeLabel, LangUtil.translate("桩号范围(m)"));
        UiHelper.setTextIfChanged(textDirLabel, LangUtil.translate("文字方向"));
        UiHelper.setTextIfChanged(altSourceLabel, LangUtil.translate("海拔获取方式"));
        UiHelper.setTextIfChanged(textTrackLabel, LangUtil.translate("文字和轨迹设置"));
        UiHelper.setTextIfChanged(markColorLabel, LangUtil.translate("标志颜色"));
        UiHelper.setTextIfChanged(textColorLabel, LangUtil.translate("文字颜色"));
        UiHelper.setTextIfChanged(textHeightLabel, LangUtil.translate("文字高度(m)"));
        UiHelper.setTextIfChanged(styleLabel, LangUtil.translate("样式设置"));
        UiHelper.setTextIfChanged(markStyleLabel, LangUtil.translate("标志样式"));
        UiHelper.setTextIfChanged(markWidthLabel, LangUtil.translate("标志宽度(m)"));
        UiHelper.setTextIfChanged(markPosLabel, LangUtil.translate("标注位置"));
        UiHelper.setTextIfChanged(markPosAltLabel, LangUtil.translate("标注位置"));
        UiHelper.setTextIfChanged(markOffsetLabel, LangUtil.translate("标注与主线间距(m)"));
        UiHelper.setTextIfChanged(previewLabel, LangUtil.translate("预览"));
        UiHelper.setTextIfChanged(startStationLabel, LangUtil.translate("起始桩号"));
        UiHelper.setTextIfChanged(defaultButton, LangUtil.translate("默认设置"));
        UiHelper.setTextIfChanged(okButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(showAltCheck, LangUtil.translate("显示标高"));
        UiHelper.setTextIfChanged(prefixCheck, LangUtil.translate("整桩间距值前添加桩号"));
        UiHelper.setTextIfChanged(kmCheck, LangUtil.translate("千米桩号"));
        UiHelper.setTextIfChanged(mileCheck, LangUtil.translate("百米桩号"));
        UiHelper.setTextIfChanged(noTextCheck, LangUtil.translate("无"));
        UiHelper.setTextIfChanged(shortLineCheck, LangUtil.translate("短线"));
        UiHelper.setTextIfChanged(crossCheck, LangUtil.translate("十字"));
        UiHelper.setTextIfChanged(circleCheck, LangUtil.translate("圆"));
        UiHelper.setTextIfChanged(centerCheck, LangUtil.translate("居中"));
        UiHelper.setTextIfChanged(outsideCheck, LangUtil.translate("路外"));
        UiHelper.setTextIfChanged(leaderCheck, LangUtil.translate("引线"));
    }

    /**
     * Renders stationSet as a sample bitmap, so it only shows what was last stored by
     * validateAndStore. The size follows the screen: with a 1080 px wide screen and 3 px per dp,
     * the width is 1080 - 24 = 1056 and the height 1056 / 1.5 = 704.
     */
    public void updatePreview() {
        int density = AppUtil.dpToPx(this, 1.0f);
        // The dp-to-pixel factor is kept at least 1 so the 8 dp margin never becomes 0.
        if (density < 1) {
            density = 1;
        }
        int[] screenSize = oFun.getScreenSize(this);
        int width = screenSize[0] - density * 8;
        int height = (int) (width / 1.5);
        Bitmap bitmap = DataUtils.decodeBitmap(JNIOCommon.DrawStationSample(stationSet, width, height,
                oFun.dpToPixels(this, 20.0f), oFun.dpToPixels(this, 150.0f)), null);
        // If the bytes cannot be decoded, the previous preview stays on screen.
        if (bitmap == null) {
            return;
        }
        AppUtil.setBitmapDensity(this, bitmap);
        previewImage.setImageBitmap(bitmap);
    }

    // Reads and checks the inputs; on success they are stored into stationSet.
    boolean validateAndStore(boolean isShowErr) {
        String head = UiHelper.getEditTextText(headEdit);
        // The limit counts Java characters, while the header is stored below as UTF-8 bytes, so
        // the stored byte count can be larger than 10.
        if (head.length() > 10) {
            if (isShowErr) {
                oFun.showAlert(this, null, LangUtil.translate("字头长度不应该超过10个字符"));
            }
            return false;
        }

        // Any parsed interval below 1 is rejected before the other edits are read.
        int iInterval = JNIOCommon.atoi(UiHelper.getEditTextText(intervalEdit));

        if (iInterval < 1) {
            if (isShowErr) {
                oFun.showAlert(this, null, LangUtil.translate("整桩间距必须大于0"));
            }
            return false;
        }
        subStationCount = JNIOCommon.atoi(UiHelper.getEditTextText(subCountEdit));
        beginStation = JNIOCommon.atoi(UiHelper.getEditTextText(beginStationEdit));
        beginSecond = JNIOCommon.atof(UiHelper.getEditTextText(beginSecondEdit));
        beginDistance = JNIOCommon.atof(UiHelper.getEditTextText(beginDistEdit));
        endDistance = JNIOCommon.atof(UiHelper.getEditTextText(endDistEdit));

        String markLenText = UiHelper.getEditTextText(markLenEdit);
        String markDistText = UiHelper.getEditTextText(markDistEdit);
        String textHeiText = UiHelper.getEditTextText(textHeightEdit);
        String beginStationText = UiHelper.getEditTextText(beginStationEdit);
        String beginSecondText = UiHelper.getEditTextText(beginSecondEdit);

        // Empty-text checks come after parsing, so they catch blanks that parse to 0 and would
        // otherwise pass the range checks.
        if (beginStationText.trim().isEmpty()) {
            if (isShowErr) {
                oFun.showMessage(this, LangUtil.translate("请输入起始桩号"));
            }
            return false;
        }
        if (beginSecondText.trim().isEmpty()) {
            if (isShowErr) {
                oFun.showMessage(this, LangUtil.translate("请输入起始桩号"));
            }
            return false;
        }
        if (markLenText.trim().isEmpty()) {
            if (isShowErr) {
                oFun.showMessage(this, LangUtil.translate("请输入标志宽度"));
            }
            return false;
        }
        if (markDistText.trim().isEmpty()) {
            if (isShowErr) {
                oFun.showMessage(this, LangUtil.translate("请输入标注与主线间距"));
            }
            return false;
        }
        if (textHeiText.trim().isEmpty()) {
            if (isShowErr) {
                oFun.showMessage(this, LangUtil.translate("请输入文字高度"));
            }
            return false;
        }

        // 0 sub stations is allowed; 101 or more, or any negative count, is rejected.
        if (subStationCount < 0 || subStationCount > 100) {
            if (isShowErr) {
                oFun.showAlert(this, null, LangUtil.translate("子桩号数必须在[0,100]之间"));
            }
            return false;
        }
        // The bound is the track length in meters, totalLength.
        double dDistEnd = totalLength;
        // The begin must be strictly below the track length and not negative. The messages show the
        // bound truncated to an int.
        if (beginDistance >= dDistEnd) {
            if (isShowErr) {
                oFun.showAlert(this, null, LangUtil.translate("桩号起始点不能大于轨迹总长度"));
            }
            return false;
        } else if (beginDistance < 0) {
            if (isShowErr) {
                oFun.showAlert(
                        this,
                        null,
                        LangUtil.fillPlaceholders(
                                LangUtil.translateWithLong("桩号的起点必须在0-%1之间", (int) dDistEnd),
                                (int) dDistEnd));
            }
            return false;
        }
        // The end must lie in [0, track length] and must not be before the begin. The begin is
        // already known to be below the track length.
        if (endDistance < 0 || endDistance > dDistEnd || beginDistance > endDistance) {
            if (isShowErr) {
                oFun.showAlert(
                        this,
                        null,
                        LangUtil.fillPlaceholders(
                                LangUtil.translateWithLong(
                                        "桩号的终点必须在0-%1之间,且大于起点",
                                        (int) dDistEnd),
                                (int) dDistEnd));
            }
            return false;
        }
        // The upper bound depends on the unit box: 1000 in km mode and 100 in mile mode, so an
        // interval of 999 passes in km mode but 100 already fails in mile mode. The same bound
        // applies to the second part of the starting station.
        int shortageTime = kmMode == 0 ? 1000 : 100;
        if (iInterval >= shortageTime) {
            if (isShowErr) {
                oFun.showAlert(
                        this,
                        null,
                        LangUtil.fillPlaceholders(
                                LangUtil.translateWithLong("整桩间距必须小于%1", (long) shortageTime),
                                shortageTime));
            }
            return false;
        }
        if (beginSecond >= shortageTime) {
            if (isShowErr) {
                oFun.showAlert(
                        this,
                        null,
                        LangUtil.fillPlaceholders(
                                LangUtil.translateWithLong("起始桩号的第二个值必须小于%1", (long) shortageTime),
                                shortageTime));
            }
            return false;
        }

        // Only from here is stationSet changed; every value comes from the edits, the check boxes
        // or the mirror fields kept by the handlers and dialogs.
        stationSet.iSubStation = subStationCount;
        stationSet.dDistBegin = beginDistance;
        stationSet.dDistEnd = endDistance;
        // kmMode is stored inverted, matching populateViews: kmMode 0 becomes bKmStation 1.
        stationSet.bKmStation = kmMode == 0 ? 1 : 0;
        stationSet.bTextAlign = directionIndex;
        stationSet.strHead = DataUtils.utf8Bytes(head);
        stationSet.bShowAlt = showAltCheck.isChecked() ? 1 : 0;
        stationSet.bShowStaPreName = prefixCheck.isChecked() ? 1 : 0;
        stationSet.bGetFromModel = sourceIndex;
        stationSet.iInterval = iInterval;
        stationSet.bMarkType = markType;
        stationSet.bMarkPosition = markPosition;
        stationSet.bMarkSide = sideIndex;
        stationSet.m_iBegin1 = beginStation;
        stationSet.m_dBegin2 = beginSecond;
        stationSet.dMarkLen = JNIOCommon.atof(UiHelper.getEditTextText(markLenEdit));
        stationSet.dMarkDist = JNIOCommon.atof(UiHelper.getEditTextText(markDistEdit));
        stationSet.dTextHei = JNIOCommon.atof(UiHelper.getEditTextText(textHeightEdit));
        stationSet.dTextHei = JNIOCommon.atof(UiHelper.getEditTextText(textHeightEdit));
        stationSet.dwTextClr = textColor;
        stationSet.dwLineClr = lineColor;
        return true;
    }

    /**
     * Marker width is editable only when a mark style other than 0 is chosen. centerLayout and
     * offsetLayout use the same condition, so both show for positions 1 and 2 and both hide for
     * position 0.
     */
    void refreshUi() {
        UiHelper.setEnabledIfChanged(markLenEdit, markType != 0);
        UiHelper.setEnabledIfChanged(markWidthLabel, markType != 0);
        UiHelper.setVisibilityIfChanged(centerLayout, markPosition == 0 ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(offsetLayout, markPosition != 0 ? View.VISIBLE : View.GONE);
        // Silent validation doubles as the store step; when any input is invalid, stationSet keeps
        // its last valid values and the preview is not redrawn.
        boolean nRet = validateAndStore(false);
        if (nRet) {
            updatePreview();
        }
    }

    /**
     * Source 2 needs 3D mode and source 0 needs altitude in the track points; a refused choice
     * shows an alert and leaves the dialog open with the old index. A new choice does not refresh
     * the preview and reaches stationSet at the next validateAndStore.
     */
    void pickSource() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (JNIOMapSrv.GetI3DMode() != 1 && which == 2) {
                    oFun.showAlert(MapTrackStationSetActivity.this, null,
                            LangUtil.translate("请切换至3D模式并确保当前轨迹在地图视野内"));
                    return;
                }
                if (0 == which && !hasAltitude) {
                    oFun.showAlert(MapTrackStationSetActivity.this, null, LangUtil.translate("该轨迹的轨迹点中不含有海拔信息"));
                    return;
                }
                sourceIndex = which;
                UiHelper.setTextIfChanged(sourceButton, sourceNames[sourceIndex]);
                dialog.dismiss();
            }
        };
        oFun.showSingleChoiceDialog(this, sourceNames, null, sourceIndex, listener);
    }

    /**
     * A new direction is shown on the button and goes straight into a preview refresh.
     */
    void pickDirection() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                directionIndex = which;
                UiHelper.setTextIfChanged(alignButton, directionNames[directionIndex]);
                refreshUi();
                dialog.dismiss();
            }
        };
        oFun.showSingleChoiceDialog(this, directionNames, null, directionIndex, listener);
    }

    /**
     * The chosen side is stored through refreshUi, which passes sideIndex to stationSet.bMarkSide
     * when the inputs are valid.
     */
    void pickSide() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sideIndex = which;
                UiHelper.setTextIfChanged(sideButton, sideNames[sideIndex]);
                refreshUi();
                dialog.dismiss();
            }
        };
        oFun.showSingleChoiceDialog(this, sideNames, null, sideIndex, listener);
    }
}
