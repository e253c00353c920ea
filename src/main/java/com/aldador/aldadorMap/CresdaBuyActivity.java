/*
 * Prices and orders an imagery purchase, either over a shape drawn on the map (buyType 0) or over
 * an administrative region picked from province, city and county lists (buyType 1). Area, price
 * and order submission all go through native calls. refreshView sets the screen up for the mode,
 * and loadAreaLevel fills the region lists, which must be built in order from level 1 to level 4.
 * Showing a region on the map finishes this activity and passes extras to the main activity so it
 * can reopen the screen, and the static region lists are kept across that round trip. Native
 * callback groups 660 and 670 end in the order screen or in a switch to draw mode.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Registered as the CmdCallback for native groups 660 and 670, whose results arrive in onResult.
 */
public class CresdaBuyActivity extends BaseActivity implements View.OnClickListener, CmdCallback {
    // UI 组件
    TopBarViews titleBar;
    ImageView quartersHintIcon;
    Button drawButton;
    LinearLayout rootLayout, provinceRow, cityRow, countyRow;
    Button quartersButton, provinceButton, cityButton, countyButton, byMoneyButton;
    TextView typeLabel, sectionLabel, unitLabel, hintLabel;
    TextView nameLabel, durationLabel, areaLabel, totalPriceLabel;
    EditText nameEdit, areaEdit, priceEdit;
    Button createOrderButton;

    // 静态数据
    public static ArrayList<VcGaodeCityAreaData> provinceAreas, cityAreas, countyAreas;
    ImageView provinceArrow, cityArrow, countyArrow;
    ImageView quartersIcon;

    // 数据和索引
    ArrayList<String> provinceNames, cityNames, countyNames;
    /**
     * Province, city and county names joined by level 4 of loadAreaLevel, and copied into the name
     * field.
     */
    String selectedAreaName;

    /**
     * Indexes quartersOptions and is passed to native code as the quarters type. The default 2 is
     * the one-year entry.
     */
    int quartersIndex;
    /**
     * Indexes into the static region lists. Loading level 2 or level 3 resets the child index
     * below it to 0.
     */
    int provinceIndex, cityIndex, countyIndex;
    int buyType; // 0:绘制区域购买模式 1:行政区域购买模式
    /**
     * True when this instance was opened with extra bBuyCresda, or is about to leave to show a
     * region on the map. It decides whether onDestroy clears the static lists and whether
     * refreshView reloads every level.
     */
    boolean returningFromDraw;

    final String[] quartersOptions = new String[] {
        LangUtil.translate("一个季度"),
        LangUtil.translate("半年"),
        LangUtil.translate("一年")
    };

    /**
     * The only duration shown in administrative-region mode.
     */
    final String[] singleQuartersOption = new String[] {
        LangUtil.translate("一年")
    };

    /**
     * Defaults only. onCreate overwrites mode, indexes and flag from the intent extras when any
     * are present.
     */
    public CresdaBuyActivity() {
        quartersIndex = 2;
        provinceIndex = cityIndex = countyIndex = 0;
        buyType = 0;
        returningFromDraw = false;
    }

    /**
     * Pushes the current quarters type to native code first, so that the price read back is
     * computed for that duration, then shows it as "%1元".
     */
    private void updatePrice() {
        JNIOMapSrv.SetCresdaBuyQuartersType(quartersIndex);
        String priceText = LangUtil.fillPlaceholders(LangUtil.translate("%1元"), JNIOMapSrv.GetCresdaBuyYuan());
        UiHelper.setTextIfChanged(priceEdit, priceText);
    }

    /**
     * Sets labels, visibility and enabled states for the current buyType, reading the drawn shape
     * from native code. In region mode it also loads or restores the region lists.
     */
    private void refreshView() {
        if (0 == buyType) {
            UiHelper.setTextIfChanged(quartersButton, quartersOptions[quartersIndex]);
            UiHelper.setTextIfChanged(quartersButton, LangUtil.translate("一年"));
            String areaText = LangUtil.format("%.2f%s", JNIOMapSrv.GetCresdaBuyArea(), LangUtil.translate("平方公里"));
            UiHelper.setTextIfChanged(areaEdit, areaText);
            updatePrice();
        } else {
            UiHelper.setTextIfChanged(quartersButton, singleQuartersOption[0]);
        }

        // With exactly 2 points, the shape is labelled a rectangle and the price field becomes
        // editable. With more than 2 points, the by-money button is hidden in draw mode.
        int ptCnt = JNIOMapSrv.GetObjMapShapePointCnt(246);
        provinceRow.setVisibility((0 == buyType ? View.GONE : View.VISIBLE));
        cityRow.setVisibility((0 == buyType ? View.GONE : View.VISIBLE));
        countyRow.setVisibility((0 == buyType ? View.GONE : View.VISIBLE));
        quartersHintIcon.setVisibility(View.GONE);
        quartersIcon.setVisibility(View.GONE);
        byMoneyButton.setVisibility(ptCnt <= 2 || 0 != buyType ? View.VISIBLE : View.GONE);
        if (0 == buyType) {
            String drawText = ptCnt == 2 ? "绘制矩形区域购买" : "绘制多边形区域购买";
            UiHelper.setTextIfChanged(drawButton, LangUtil.translate(drawText));
        } else {
            UiHelper.setTextIfChanged(drawButton, LangUtil.translate("按行政区域购买"));
        }

        UiHelper.setTextIfChanged(byMoneyButton, LangUtil.translate((0 == buyType ? "按金额修改面积" : "查看行政区域")));
        UiHelper.setEnabledIfChanged(priceEdit, 0 == buyType && 2 == ptCnt);
        String priceHint = (0 == buyType && 2 == ptCnt) ? LangUtil.translate("请输入") : "";
        UiHelper.setHintIfChanged(priceEdit, priceHint);

        // First entry into region mode loads all four levels in order. The && chain stops at the
        // first failure, and the error box closes the activity when dismissed.
        if (1 == buyType && !returningFromDraw) {
            boolean success = loadAreaLevel(1) && loadAreaLevel(2) && loadAreaLevel(3) && loadAreaLevel(4);
            if (!success) {
                String errorMessage = LangUtil.fillPlaceholders(LangUtil.translate("获取[%1]失败"), LangUtil.translate("行政区域"));
                DialogInterface.OnClickListener closeListener = (dialog, which) -> finish();
                oFun.showMessageBoxWithListener(this, null, errorMessage, closeListener);
            }
        }

        // Back from the map: if any static list is null, everything is reloaded, and loading level
        // 1 onward resets the indexes taken from the extras to 0. Otherwise only level 4 reruns,
        // restoring buttons, name, area and price from the saved indexes. The flags are then
        // cleared, so a later onDestroy drops the lists.
        if (1 == buyType && returningFromDraw) {
            if (null == countyAreas || null == provinceAreas || null == cityAreas) {
                if (!loadAreaLevel(1) || !loadAreaLevel(2) || !loadAreaLevel(3) || !loadAreaLevel(4)) {
                    String errorMessage = LangUtil.fillPlaceholders(LangUtil.translate("获取[%1]失败"), LangUtil.translate("行政区域"));
                    DialogInterface.OnClickListener closeListener = (dialog, which) -> finish();
                    oFun.showMessageBoxWithListener(this, null, errorMessage, closeListener);
                }
            } else {
                loadAreaLevel(4);
                AppSettings.showingCresdaArea = false;
                returningFromDraw = false;
            }
        }
    }

    /**
     * UiHelper gets the first chance at the result. Otherwise, a return from the login screen
     * (request 24003) with result extras resumes the draw-mode order, sending the current name
     * with gov code 0 and reporting errors as the order button does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }

        if (UiHelper.getResultExtras(resultCode, data) != null && requestCode == 24003 && UiHelper.getResultExtras(resultCode, data) != null) {
            byte[] nameBytes = DataUtils.utf8Bytes(nameEdit.getText().toString());
            int ret = JNIOmClient.SendCresdaBuyOrder(nameBytes, 0);
            if (ret == -3) {
                DialogInterface.OnClickListener retryListener = (dialog, which) -> retryGetCityData();
                oFun.showConfirmBox(this, LangUtil.translate("温馨提示"), DataUtils.bytesToString(JNIOCommon.GetCresdaOrderErrString(ret)), retryListener);
            } else if (ret < 0) {
                oFun.showTip(this, DataUtils.bytesToString(JNIOCommon.GetCresdaOrderErrString(ret)));
            }
        }
    }

    /**
     * Views are told apart by identity. Icons and arrows share the handlers of their buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == titleBar.leftButton) {
            finish();
            return;
        }

        // Both modes skip the chooser, so it opens only for a buyType other than 0 or 1.
        if (v == quartersButton || v == quartersIcon) {
            if (1 == buyType || 0 == buyType) {
                // do nothing
            } else {
                DialogInterface.OnClickListener quartersListener = (dialog, which) -> {
                    quartersIndex = which;
                    UiHelper.setTextIfChanged(quartersButton, quartersOptions[which]);
                    updatePrice();
                    dialog.dismiss();
                };
                oFun.showSingleChoice(this, quartersOptions, null, quartersIndex, quartersListener);
            }
        } else if (v == provinceButton || v == provinceArrow) {
            // Choosing a province reloads levels 2 to 4 in order. City and county fall back to
            // their "all" entries at index 0, and level 4 refreshes the buttons, name, area and
            // price.
            if (null != provinceNames) {
                String[] provinceArray = provinceNames.toArray(new String[0]);
                DialogInterface.OnClickListener provinceListener = (dialog, which) -> {
                    provinceIndex = which;
                    UiHelper.setTextIfChanged(provinceButton, provinceArray[which]);
                    loadAreaLevel(2);
                    loadAreaLevel(3);
                    loadAreaLevel(4);
                    dialog.dismiss();
                };
                oFun.showSingleChoice(this, provinceArray, null, provinceIndex, provinceListener);
            }
        } else if (v == cityButton || v == cityArrow) {
            if (null != cityNames) {
                String[] cityArray = cityNames.toArray(new String[0]);
                // Choosing a city rebuilds only the county list and then refreshes through level
                // 4.
                DialogInterface.OnClickListener cityListener = (dialog, which) -> {
                    cityIndex = which;
                    UiHelper.setTextIfChanged(cityButton, cityArray[which]);
                    loadAreaLevel(3);
                    loadAreaLevel(4);
                    dialog.dismiss();
                };
                oFun.showSingleChoice(this, cityArray, null, cityIndex, cityListener);
            }
        } else if (v == countyButton || v == countyArrow) {
            if (null != countyNames) {
                String[] countyArray = countyNames.toArray(new String[0]);
                DialogInterface.OnClickListener countyListener = (dialog, which) -> {
                    countyIndex = which;
                    UiHelper.setTextIfChanged(countyButton, countyArray[which]);
                    loadAreaLevel(4);
                    dialog.dismiss();
                };
                oFun.showSingleChoice(this, countyArray, null, countyIndex, countyListener);
            }
        } else if (v == byMoneyButton) {
            // Draw mode treats the typed price as a budget of at least 100. For example, 80 shows
            // the minimum message and changes nothing, while 500 lets native code refit the area
            // for 500 yuan at the current quarters type, shown with two decimals.
            if (0 == buyType) {
                String priceText = priceEdit.getText().toString();
                int yuan = JNIOCommon.atoi(priceText);
                if (yuan < 100) {
                    String errorMsg = LangUtil.fillPlaceholders(LangUtil.translate("订单金额必须大于或等于%1元"), 100);
                    oFun.showMessageBox(this, null, errorMsg);
                    return;
                }
                JNIOMapSrv.SetCresdaBuyAreaByMoney(yuan, quartersIndex);
                String areaText = LangUtil.format("%.2f%s", JNIOMapSrv.GetCresdaBuyArea(), LangUtil.translate("平方公里"));
                UiHelper.setTextIfChanged(areaEdit, areaText);
            } else {
                // Region mode shows the selected county entry on the map (the "all" entry is its
                // parent region), moving the map when the returned rect has a level above 0.
                VcGaodeCityAreaData countyData = countyAreas.get(countyIndex);
                if (null != countyData) {
                    AppUtils.mainActivity.resetCityAreaShape();
                    VcLatLngLv rect = JNIOmClient.SendGetGdCityAreaData(countyData.iGovCode, false);
                    if (rect.iLevel > 0) {
                        oFun.moveMapTo(rect);
                    }
                    // Finishes with an OK result, then stores extras so the main activity can
                    // reopen this class in region mode with the same indexes and name lists.
                    // returningFromDraw is set in this handler, before onDestroy can run, so the
                    // static lists are kept.
                    UiHelper.finishWithOkExtras(this, null);

                    Bundle extras = new Bundle();
                    extras.putInt("iCresdaBuyType", 1);
                    extras.putInt("iSelProvince", provinceIndex);
                    extras.putInt("iSelCity", cityIndex);
                    extras.putInt("iSelCounty", countyIndex);
                    extras.putStringArrayList("listProvinceStr", provinceNames);
                    extras.putStringArrayList("listCityStr", cityNames);
                    extras.putStringArrayList("listCountyStr", countyNames);
                    returningFromDraw = true;
                    extras.putBoolean("bBuyCresda", true);
                    AppUtils.mainActivity.setPendingTarget(this.getClass(), extras, null);
                    AppUtils.mainActivity.bottomBarLayout.setState(0);
                    AppSettings.showingCresdaArea = true;
                    UiHelper.setVisibilityIfChanged(AppUtils.mainActivity.bottomPanel, View.GONE);
                }
            }
        } else if (v == createOrderButton) {
            // Region mode orders by the gov code of the selected county entry. Draw mode first
            // requires a login, opening LoginActivity with request 24003, and onActivityResult
            // then sends the order.
            String nameStr = nameEdit.getText().toString();
            int govCode = 0;
            if (1 == buyType) {
                VcGaodeCityAreaData countyData = countyAreas.get(countyIndex);
                if (null == countyData) {
                    return;
                }
                govCode = countyData.iGovCode;
            } else {
                if (!JNIOmClient.IsLoginExt(false)) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("bLoginContinue", true);
                    UiHelper.startActivityForResultWithExtras(this, LoginActivity.class, 24003, extras);
                    return;
                }
            }

            byte[] nameBytes = DataUtils.utf8Bytes(nameStr);
            if (null != nameBytes) {
                // -3 offers a retry through retryGetCityData, and other negative codes show the
                // native error text. A positive code is passed with the name's UTF-8 byte length
                // to the character-limit toast. 0 shows nothing here.
                int ret = JNIOmClient.SendCresdaBuyOrder(nameBytes, govCode);
                if (ret == -3) {
                    DialogInterface.OnClickListener retryListener = (dialog, which) -> retryGetCityData();
                    oFun.showConfirmBox(this, LangUtil.translate("温馨提示"), DataUtils.bytesToString(JNIOCommon.GetCresdaOrderErrString(ret)), retryListener);
                } else if (ret < 0) {
                    oFun.showTip(this, DataUtils.bytesToString(JNIOCommon.GetCresdaOrderErrString(ret)));
                } else if (ret > 0) {
                    MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"), ret, nameBytes.length);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Extras are read before any view work because buyType, the indexes and returningFromDraw
     * drive refreshView at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cresda_buy);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            buyType = extras.getInt("iCresdaBuyType", 0);
            provinceNames = extras.getStringArrayList("listProvinceStr");
            cityNames = extras.getStringArrayList("listCityStr");
            countyNames = extras.getStringArrayList("listCountyStr");
            returningFromDraw = extras.getBoolean("bBuyCresda", false);
            provinceIndex = extras.getInt("iSelProvince", 0);
            cityIndex = extras.getInt("iSelCity", 0);
            countyIndex = extras.getInt("iSelCounty", 0);
        }

        titleBar = new TopBarViews(this);
        rootLayout = (LinearLayout) findViewById(ViewIds.linearLayout_cresdaBuy);
        provinceRow = (LinearLayout) findViewById(ViewIds.linearLayout_province);
        cityRow = (LinearLayout) findViewById(ViewIds.linearLayout_city);
        countyRow = (LinearLayout) findViewById(ViewIds.linearLayout_county);
        typeLabel = (TextView) findViewById(ViewIds.textView_buyType);
        sectionLabel = (TextView) findViewById(ViewIds.textView_adminArea);
        unitLabel = (TextView) findViewById(ViewIds.textView_unit);
        hintLabel = (TextView) findViewById(ViewIds.textView_hint);
        nameLabel = (TextView) findViewById(ViewIds.textView_name);
        durationLabel = (TextView) findViewById(ViewIds.textView_duration);
        areaLabel = (TextView) findViewById(ViewIds.textView_area);
        totalPriceLabel = (TextView) findViewById(ViewIds.textView_totalPrice);
        drawButton = (Button) findViewById(ViewIds.btn_draw);
        provinceButton = (Button) findViewById(ViewIds.btn_province);
        cityButton = (Button) findViewById(ViewIds.btn_city);
        countyButton = (Button) findViewById(ViewIds.btn_county);
        quartersButton = (Button) findViewById(ViewIds.btn_quarters);
        byMoneyButton = (Button) findViewById(ViewIds.btn_byMoney);
        createOrderButton = (Button) findViewById(ViewIds.btn_createOrder);
        nameEdit = (EditText) findViewById(ViewIds.edit_name);
        areaEdit = (EditText) findViewById(ViewIds.edit_area);
        priceEdit = (EditText) findViewById(ViewIds.edit_price);
        quartersHintIcon = (ImageView) findViewById(ViewIds.img_quartersHint);
        provinceArrow = (ImageView) findViewById(ViewIds.img_province);
        cityArrow = (ImageView) findViewById(ViewIds.img_city);
        countyArrow = (ImageView) findViewById(ViewIds.img_county);
        quartersIcon = (ImageView) findViewById(ViewIds.img_quarters);

        initLabels();
        titleBar.setClickListeners(this, false);

        provinceButton.setOnClickListener(this);
        cityButton.setOnClickListener(this);
        countyButton.setOnClickListener(this);
        quartersHintIcon.setOnClickListener(this);
        quartersIcon.setOnClickListener(this);
        provinceArrow.setOnClickListener(this);
        cityArrow.setOnClickListener(this);
        countyArrow.setOnClickListener(this);
        quartersButton.setOnClickListener(this);
        byMoneyButton.setOnClickListener(this);
        createOrderButton.setOnClickListener(this);

        // Group 660 must be registered before the user can create an order, since onResult uses it
        // to move to the order screen.
        OmCmdCallback.SetCmdCallback(660, true, 0, this);
        refreshView();
    }

    @Override
    protected void onDestroy() {
        // Both groups are unregistered, including 670, which only retryGetCityData registers.
        OmCmdCallback.SetCmdCallback(660, false, 0, this);
        OmCmdCallback.SetCmdCallback(670, false, 0, this);

        // When leaving to show a region on the map, the lists stay for the instance the main
        // activity reopens.
        if (!returningFromDraw) {
            cityAreas = null;
            provinceAreas = null;
            countyAreas = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResult(NativeHandle result) {
        // Only group is used to choose the branch below.
        int group = result.group;
        int kind = result.kind;
        int subKind = result.subKind;
        int progressPercent = result.slotCount;
        long pointer = result.nativePtr;
        LangUtil.discard(group, kind, subKind, pointer, progressPercent);

        // Group 660 opens the order screen and closes this one.
        if (group == 660) {
            UiHelper.startActivityForDefaultResult(this, CresdaOrderActivity.class, null);
            finish();
        }

        // Group 670 follows retryGetCityData. An area of 0 means the region could not become a
        // polygon. Otherwise the screen switches to draw mode, and refreshView shows the converted
        // shape's area and price.
        if (group == 670) {
            if (JNIOMapSrv.GetCresdaBuyArea() == 0) {
                oFun.showMessageBox(this, null, LangUtil.translate("行政区转换多边形失败，请自行绘制多边形后购买。"));
            } else {
                buyType = 0;
                refreshView();
            }
        }
    }

    void initLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("购买日新图"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));

        UiHelper.setTextIfChanged(createOrderButton, LangUtil.translate("创建订单"));
        UiHelper.setTextIfChanged(sectionLabel, LangUtil.translate("行政区域"));
        UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));

        UiHelper.setHintIfChanged(priceEdit, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(nameEdit, LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(areaEdit, LangUtil.translate("请输入"));

        UiHelper.setTextIfChanged(typeLabel, LangUtil.translate("购买类型"));
        UiHelper.setTextIfChanged(durationLabel, LangUtil.translate("购买时长"));
        UiHelper.setTextIfChanged(areaLabel, LangUtil.translate("面积"));
        UiHelper.setTextIfChanged(totalPriceLabel, LangUtil.translate("总金额"));
    }

    /**
     * Registers group 670 before the request so that the conversion result reaches onResult. It
     * then asks native code for the selected region with the flag true, where the by-money button
     * passes false.
     */
    public void retryGetCityData() {
        OmCmdCallback.SetCmdCallback(670, true, 0, this);
        VcGaodeCityAreaData countyData = countyAreas.get(countyIndex);
        if (null != countyData) {
            AppUtils.mainActivity.resetCityAreaShape();
            VcLatLngLv rect = JNIOmClient.SendGetGdCityAreaData(countyData.iGovCode, true);
            if (rect.iLevel > 0) {
                oFun.moveMapTo(rect);
            }
        }
    }

    // 1: 省/直辖市
    // 2: 市
    // 3: 县城
    // 4: 当前选择区域
    public boolean loadAreaLevel(int level) {
        // Each call fetches the full area list from native code again. It returns false if that
        // list is null or the selected parent entry is null. Level 2 reads provinceAreas, level 3
        // reads cityAreas and level 4 reads all three, so lower levels must be built first.
        VcGaodeCityAreaData[] areaList = JNIOMapSrv.GetCresdaSysAreaList();
        if (null == areaList) {
            return false;
        }

        if (level == 1) {
            provinceNames = new ArrayList<String>();
            provinceAreas = new ArrayList<VcGaodeCityAreaData>();
            for (VcGaodeCityAreaData area : areaList) {
                if (area.iLevel == level) {
                    provinceNames.add(DataUtils.bytesToString(area.strName));
                    provinceAreas.add(area);
                }
            }
            provinceIndex = 0;
        }

        if (level == 2) {
            VcGaodeCityAreaData provinceData = provinceAreas.get(provinceIndex);
            if (null == provinceData) {
                return false;
            }

            cityNames = new ArrayList<String>();
            cityAreas = new ArrayList<VcGaodeCityAreaData>();
            // Index 0 is the province object itself, so choosing "all" selects the whole province.
            cityNames.add(LangUtil.translate("所有"));
            cityAreas.add(provinceData);
            for (VcGaodeCityAreaData area : areaList) {
                if (area.iLevel == level && area.iParentCode == provinceData.iGovCode) {
                    cityNames.add(DataUtils.bytesToString(area.strName));
                    cityAreas.add(area);
                }
            }
            cityIndex = 0;
        }

        if (level == 3) {
            VcGaodeCityAreaData cityData = cityAreas.get(cityIndex);
            if (null == cityData) {
                return false;
            }

            countyNames = new ArrayList<>();
            countyAreas = new ArrayList<VcGaodeCityAreaData>();
            countyNames.add(LangUtil.translate("所有"));
            countyAreas.add(cityData);
            // Counties are added only when the selected city is a level-2 entry. With "all"
            // chosen, the selection is the level-1 province, and the list holds only its own "all"
            // entry.
            for (int i = 0; i < areaList.length && cityData.iLevel == 2; i++) {
                if (areaList[i].iLevel == level && areaList[i].iParentCode == cityData.iGovCode) {
                    countyNames.add(DataUtils.bytesToString(areaList[i].strName));
                    countyAreas.add(areaList[i]);
                }
            }
            countyIndex = 0;
        }

        if (level == 4) {
            VcGaodeCityAreaData provinceData = provinceAreas.get(provinceIndex);
            VcGaodeCityAreaData cityData = cityAreas.get(cityIndex);
            VcGaodeCityAreaData countyData = countyAreas.get(countyIndex);

            if (null == provinceData || null == cityData || null == countyData) {
                return false;
            }

            // Parts are skipped by identity when an "all" entry repeats its parent. For example,
            // province P with city "all" gives P, city C with county "all" gives PC, and county K
            // gives PCK.
            selectedAreaName = DataUtils.bytesToString(provinceData.strName);
            if (cityData != provinceData) {
                selectedAreaName += DataUtils.bytesToString(cityData.strName);
            }

            if (countyData != cityData) {
                selectedAreaName += DataUtils.bytesToString(countyData.strName);
            }

            // The area is shown with zero decimals after subtracting 0.5. With rounding as in
            // String.format, 12.7 becomes 12.2 and prints 12, so the fraction is dropped rather
            // than rounded up.
            UiHelper.setTextIfChanged(areaEdit, LangUtil.format("%.0f%s", countyData.dArea - 0.5, LangUtil.translate("平方公里")));

            // A price of 0 or less leaves the price field empty.
            if (countyData.iPrice > 0) {
                UiHelper.setTextIfChanged(priceEdit, LangUtil.fillPlaceholders(LangUtil.translate("%1元"), countyData.iPrice));
            } else {
                UiHelper.setTextIfChanged(priceEdit, "");
            }

            createOrderButton.setEnabled(cityData.iPrice > 0);

            // Buttons show the names at the current indexes, and the name field is overwritten
            // with the joined region name.
            String[] provinceArray = provinceNames.toArray(new String[0]);
            UiHelper.setTextIfChanged(provinceButton, provinceArray[provinceIndex]);
            String[] cityArray = cityNames.toArray(new String[0]);
            UiHelper.setTextIfChanged(cityButton, cityArray[cityIndex]);
            String[] countyArray = countyNames.toArray(new String[0]);
            UiHelper.setTextIfChanged(countyButton, countyArray[countyIndex]);
            UiHelper.setTextIfChanged(nameEdit, selectedAreaName);
        }

        return true;
    }
}
