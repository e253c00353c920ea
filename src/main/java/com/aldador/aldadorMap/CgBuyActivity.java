/*
 * Builds an order screen for a quarterly satellite map. The user picks one time version from a
 * native list, and the screen shows the area, pay size, cloud text, amount and discount price,
 * then submits an order. onCreate fills the price fields and registers for native state 23, whose
 * discount results arrive in onStateChanged. It also starts downloadTimer, which polls the
 * cloud-data download and retries loading the version list until both are done. Pressing the
 * create-order button runs a chain of checks before checkAndSubmit and sendOrder. sendOrder
 * registers for command 78, and onResult for 78 opens CresdaOrderActivity and finishes. onDestroy
 * stops the timer and unregisters both callbacks.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

public class CgBuyActivity extends ImmersiveBaseActivity
        implements
        View.OnClickListener,
        ResultCallback,
        Timer2.TimerListener,
        StateListener {
    TitleBar titleBar;
    TextView nameLabel;
    TextView buyTimeLabel;
    TextView drawAreaLabel;
    TextView fixedAreaLabel;
    TextView cloudLabel;
    TextView amountLabel;
    TextView discountLabel;
    TextView statusText;
    Button createOrderButton;
    Button regionButton;
    EditText nameInput;
    EditText areaInput;
    EditText cloudInput;
    EditText paySizeInput;
    EditText payMoneyInput;
    EditText discountInput;
    ImageView iconView;
    /**
     * These names run parallel to mkNameList.iVerList, so selectedIndex picks a display name and a
     * version at the same position.
     */
    String[] regionNames;
    /**
     * A value of -1 means no version is chosen. loadMkNames sets it when a version matches the
     * current history map version, and the choice dialog sets it when the user picks.
     */
    int selectedIndex = -1;
    double cloudScale = 2.0f;
    String cloudScaleText = "";
    /**
     * This flag is false only while the cloud-data download is still in progress; once the
     * download is complete, onTick stops polling it.
     */
    boolean downloaded = false;
    boolean listLoaded = false;
    VcCgQuarterMkNameList mkNameList = null;
    /**
     * A zero fArea or fPay is treated as "discount not known yet", and onClick and onTick then
     * request it again through GetPrice.
     */
    VcCgQuarterDiscount discount;
    VcCgQuarterBuyInfo buyInfo;
    Timer2 downloadTimer = new Timer2(this);

    /**
     * Does nothing until the version list is loaded and a version is selected. It then fetches the
     * price and cloud values for the selected version and shows its cloud text.
     */
    private void updateCloudScale() {
        if (mkNameList == null || mkNameList.iVerList == null
                || mkNameList.iVerList.length <= 0
                || selectedIndex < 0) {
            return;
        }
        VcCgQuarterBuyInfo buyInfo = JNIOCommon.GetPriceAndCloud(false, mkNameList.iVerList[selectedIndex]);

        cloudScaleText = DataUtils.bytesToString(JNIOCommon.GetCgQuarterMapCloudScaleTxt(buyInfo.dCloudScale));
        UiHelper.setTextIfChanged(cloudInput, LangUtil.format("%s", cloudScaleText));
        cloudScale = buyInfo.dCloudScale;
    }
    private void updateDiscountText() {
        double fDiscount;
        boolean validDiscount = true;
        String str = "";

        // fDiscount is assigned only when the first two checks pass. With fPay 1234.6, the text
        // becomes "1235" followed by the currency unit, because %.0f rounds.
        if (null == discount
                || 0.0f == discount.fArea
                || 0.0f == (fDiscount = discount.fPay)) {
            validDiscount = false;
        } else {
            str = LangUtil.format("%.0f%s", fDiscount, LangUtil.translate("元"));
        }
        // The field is replaced with a fresh object, so discount is never null after this method
        // returns, and callers read its fields directly.
        if (!validDiscount)
            discount = new VcCgQuarterDiscount();

        UiHelper.setTextIfChanged(discountInput, str);
    }

    @Override
    public void onStateChanged(int whichMode, NativeHandle pCmd) {
        Object extra = pCmd.extra;
        int which2 = pCmd.state;
        int extra2 = pCmd.kind;

        // Only state 23 is handled. Its kind carries a status flag, and extra carries the
        // VcCgQuarterDiscount.
        switch (which2) {
            case 23:
                ThreadUtil.runOnMain(() -> {
                    int flag = extra2;

                    // A flag of zero or below is an error. -101 gets its own message; any other
                    // value, for example -5, is put into the generic message through %1.
                    if (flag <= 0) {
                        String str;

                        str = LangUtil.fillPlaceholders(LangUtil.translate("未知错误[%1]"),
                                flag);
                        if (-101 == flag) {
                            str = LangUtil.translate("数据不一致");
                        }
                        oFun.showAlert(this, null, str);
                        return;
                    }

                    VcCgQuarterDiscount info = (VcCgQuarterDiscount) extra;

                    this.discount = info;
                    if (discount != null) {
                        updateDiscountText();
                    }
                });

                break;
        }
    }

    @Override
    public void onTick(Timer2 timer) {
        if (timer == downloadTimer) {
            double progress;
            if (!downloaded) {
                progress = JNIOCommon.CheckAndGetCgQuarterBuyMvt();
                // Progress is a fraction. For example, 0.379 is shown as 37, because (int)(37.9)
                // truncates.
                if (progress < 1.0f) {
                    UiHelper.setTextIfChanged(statusText, LangUtil.fillPlaceholders(LangUtil.translate("正在下载含云量数据，已下载：%1%%，请稍后..."), (int) (progress * 100)));
                } else {
                    UiHelper.setTextIfChanged(statusText, LangUtil.translate("含云量数据下载完毕"));
                    downloaded = true;
                    // When the download finishes and the discount still has a zero field, the
                    // price is requested again.
                    if (discount.fArea == 0 || discount.fPay == 0.0f) {
                        JNIOCommon.GetPrice();
                    }
                }
            }
            if (!listLoaded) {
                // If the load fails, it is retried on every tick until loadMkNames returns true.
                listLoaded = loadMkNames();
            }
            // The timer stops only when both the download and the list are done; the cloud text is
            // then refreshed for the current selection.
            if (downloaded && listLoaded) {
                downloadTimer.stop();
                updateCloudScale();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order is resent for request 21002 only when handleActivityResult returns a negative
        // value and the result carries extras.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
            if (null == UiHelper.getResultExtras(resultCode, data)) {
                return;
            }
            switch (requestCode) {
                case 21002:
                    sendOrder(nameInput.getText().toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.leftButton) {
            finish();
        } else if (view == iconView || view == regionButton) {
            if (regionNames == null || regionNames.length == 0) return;
            DialogInterface.OnClickListener listener = (dialog, which) -> {

                selectedIndex = which;
                UiHelper.setTextIfChanged(regionButton, regionNames[which]);
                updateCloudScale();
                dialog.dismiss();
            };

            oFun.showSingleChoice(this, regionNames, null,
                    selectedIndex, listener);
        } else if (view == createOrderButton) {
            if (!oFun.checkLoggedIn(this, null, null)) return;
            if (selectedIndex < 0) {
                oFun.showAlert(this, null,
                        LangUtil.translate("正在请求时间列表信息"));
                return;
            }
            // If the discount is still unknown, the order is not sent. The dialog's action
            // requests the price again.
            if (discount.fPay == 0
                    || discount.fArea == 0) {
                oFun.showInfoWithAction(this, null,
                        LangUtil.translate("正在查询折扣信息"),
                        (dialog, which) -> JNIOCommon.GetPrice());
                return;
            }
            String strName = UiHelper.getEditTextText(nameInput);
            if (strName.trim().isEmpty()) {

                oFun.showAlert(this, null,
                        LangUtil.translate("请为此购买区域起个名称"));
                return;
            }
            // A negative result aborts with an error. A positive result with fArea below 8.999999,
            // for example 5.2, asks for confirmation before checkAndSubmit runs.
            int iTest = JNIOMapSrv.IsMapShapeLlProtected(JNIODef.GROUP_OBJID_TMP_SHAPE_CG_ADJ_ORDER);
            if (iTest < 0) {
                oFun.showAlert(this, null, LangUtil.translate("未知错误"));
                return;
            }
            if (iTest > 0 && discount.fArea < 8.999999) {
                oFun.showConfirm(this, null,
                        LangUtil.translate("检测到你购买的行政区域修正后的面积不足9平方公里，但将会按9平方公里的价格进行支付，确认要继续吗？\r\n提示：你可以尝试手动绘制区域进行购买！"),
                        (dialog, which) -> checkAndSubmit(strName));
                return;
            }
            checkAndSubmit(strName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.cg_buy);

        titleBar = new TitleBar(this);
        nameLabel = (TextView) findViewById(ViewIds.name_label);
        buyTimeLabel = (TextView) findViewById(ViewIds.buy_time_label);
        drawAreaLabel = (TextView) findViewById(ViewIds.draw_area_label);
        fixedAreaLabel = (TextView) findViewById(ViewIds.fixed_area_label);
        cloudLabel = (TextView) findViewById(ViewIds.cloud_label);
        amountLabel = (TextView) findViewById(ViewIds.amount_label);
        discountLabel = (TextView) findViewById(ViewIds.discount_label);
        statusText = (TextView) findViewById(ViewIds.status_text);

        regionButton = (Button) findViewById(ViewIds.region_button);
        createOrderButton = (Button) findViewById(ViewIds.create_order_button);

        nameInput = (EditText) findViewById(ViewIds.name_input);
        areaInput = (EditText) findViewById(ViewIds.area_input);
        paySizeInput = (EditText) findViewById(ViewIds.pay_size_input);
        cloudInput = (EditText) findViewById(ViewIds.cloud_input);
        payMoneyInput = (EditText) findViewById(ViewIds.pay_money_input);
        discountInput = (EditText) findViewById(ViewIds.discount_input);

        iconView = (ImageView) findViewById(ViewIds.icon_view);
        initLabels();

        UiHelper.setEditTextReadOnly(areaInput, true);
        UiHelper.setEditTextReadOnly(paySizeInput, true);
        UiHelper.setEditTextReadOnly(cloudInput, true);
        UiHelper.setEditTextReadOnly(payMoneyInput, true);
        UiHelper.setEditTextReadOnly(discountInput, true);
        titleBar.setClickListeners(this, false);
        regionButton.setOnClickListener(this);
        createOrderButton.setOnClickListener(this);
        UiHelper.setButtonEnabled(createOrderButton, false);
        // Version 0 is asked for here. The fields are filled only when dPayMoney is positive;
        // otherwise they stay empty.
        buyInfo = JNIOCommon.GetPriceAndCloud(false, 0);

        if (buyInfo.dPayMoney > 0) {
            cloudScale = buyInfo.dCloudScale;
            UiHelper.setTextIfChanged(areaInput, LangUtil.format("%.2f%s", buyInfo.dAreaSize, LangUtil.translate("平方公里")));
            UiHelper.setTextIfChanged(paySizeInput, LangUtil.format("%.2f%s", buyInfo.dPaySize, LangUtil.translate("平方公里")));
            cloudScaleText = DataUtils.bytesToString(JNIOCommon.GetCgQuarterMapCloudScaleTxt(buyInfo.dCloudScale));
            UiHelper.setTextIfChanged(cloudInput, LangUtil.format("%s", cloudScaleText));
            UiHelper.setTextIfChanged(payMoneyInput, LangUtil.format("%.0f%s", buyInfo.dPayMoney, LangUtil.translate("元")));

        }

        OmCmdCallback.SetNoCmdCallback(23, true, this);
        listLoaded = loadMkNames();
        // downloaded starts as true and is cleared only when progress is in [0, 1), which is the
        // only case the timer polls the download. Exactly -4.0 and other negative values show a
        // message instead.
        downloaded = true;
        double progress = JNIOCommon.CheckAndGetCgQuarterBuyMvt();
        if (progress < 1.0f) {
            if (progress == -4.0) {
                UiHelper.setTextIfChanged(statusText, LangUtil.translate("修正后的面积须小于20000平方公里，不计算含云量"));
            } else if (progress < 0) {
                UiHelper.setTextIfChanged(statusText, LangUtil.translate("面积太大，请缩小购买区域（修正后的面积须小于20000平方公里）"));
            } else {
                downloaded = false;
            }
        }

        downloadTimer.start(100, 500);
        // The name field is prefilled from the name of shape object 248, or left empty if there is
        // no such shape.
        VcMapShape shape = JNIOMapSrv.GetObjMapShape(248, false, null, false);
        String strName = shape != null ? DataUtils.bytesToString(shape.strName) : "";

        UiHelper.setTextIfChanged(nameInput, strName);

        // A fresh discount object is created before updateDiscountText so the field is non-null
        // when onTick and onClick read it.
        discount = new VcCgQuarterDiscount();
        updateDiscountText();

        // The price request is deferred by 250 ms, and only when GetPriceAndCloud returned a
        // positive pay amount.
        if (buyInfo.dPayMoney > 0)
            new Handler().postDelayed(JNIOCommon::GetPrice, 250);
    }

    @Override
    protected void onDestroy() {
        downloadTimer.stop();
        // Command 78 is unregistered even if sendOrder never registered it.
        OmCmdCallback.SetCmdCallback(78, false, 0, this);
        OmCmdCallback.SetNoCmdCallback(23, false, this);
        super.onDestroy();
    }

    @Override
    public void onResult(NativeHandle pCmd) {
        int cmd = pCmd.group;
        int extra = pCmd.kind;
        int type1 = pCmd.state;
        long result = pCmd.timeStamp;
        int which = pCmd.subKind;

        LangUtil.discard(cmd, extra, type1, result, which);
        switch (cmd) {
            // When command 78 arrives, the order activity is opened and this screen closes.
            case 78:
                Class<?> cls = CresdaOrderActivity.class;
                UiHelper.startActivityForDefaultResult(this, cls, null);
                finish();
                break;
        }
    }

    void initLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("购买吉林一号季度卫星图"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(createOrderButton, LangUtil.translate("创建订单"));
        UiHelper.setTextIfChanged(nameLabel, LangUtil.translate("名称"));
        UiHelper.setHintIfChanged(nameInput,LangUtil.translate("请输入"));
        UiHelper.setHintIfChanged(areaInput,LangUtil.translate("请输入"));
        UiHelper.setTextIfChanged(buyTimeLabel, LangUtil.translate("购买时间"));
        UiHelper.setTextIfChanged(drawAreaLabel, LangUtil.translate("绘制面积"));
        UiHelper.setTextIfChanged(fixedAreaLabel, LangUtil.translate("修正面积"));
        UiHelper.setTextIfChanged(cloudLabel, LangUtil.translate("含云量"));
        UiHelper.setTextIfChanged(amountLabel, LangUtil.translate("金额"));
        UiHelper.setTextIfChanged(discountLabel, LangUtil.translate("折扣价"));
    }

    void checkAndSubmit(final String strName) {
        // CheckCgQuarterBuyIsValid writes its verdict into result[0]. -1 shows the returned text
        // only, -2 asks for confirmation before sending, and any other value sends at once.
        if (mkNameList == null || mkNameList.iVerList == null
                || mkNameList.iVerList.length == 0
                || selectedIndex == -1) {
            return;
        }
        int iAllOne;
        int[] result = new int[1];

        String strRet = DataUtils.bytesToString(
                JNIOCommon.CheckCgQuarterBuyIsValid(result, mkNameList.iVerList[selectedIndex]));
        iAllOne = result[0];

        if (-1 == iAllOne)
            oFun.showAlert(this, null, strRet);
        else if (-2 == iAllOne)
            oFun.showConfirm(this, null, strRet,
                    (dialog, which) -> sendOrder(strName));
        else
            sendOrder(strName);
    }

    void sendOrder(String strName) {
        // Login and selection are checked again here because sendOrder is also reached from
        // onActivityResult, which skips the onClick checks.
        if (!oFun.checkLoggedIn(this, null, null)
                || mkNameList.iVerList.length == 0
                || selectedIndex < 0) {
            return;
        }
        // Command 78 is registered before SendCgBuyOrder is called.
        OmCmdCallback.SetCmdCallback(78, true, 0, this);
        byte[] utf8 = DataUtils.utf8Bytes(strName);
        if (null == utf8) {
            return;
        }
        // Placing an order while the download is unfinished stops the polling timer.
        if (!downloaded) {
            downloadTimer.stop();
        }
        int iRet = JNIOmClient.SendCgBuyOrder(utf8, mkNameList.iVerList[selectedIndex]);
        // A nonzero return is passed to showCharLimitToast together with the name's UTF-8 byte
        // length.
        if (0 != iRet) {
            MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"), iRet, utf8.length);
            return;
        }
    }

    boolean loadMkNames() {
        // Returns false when the native list is null or empty, leaving regionNames and the button
        // state as they were.
        int lastMonitorVer = JNIOMapSrv.GetCurrentHistoryMapVersion(67, false);

        mkNameList = JNIOCommon.GetCgQuarterMkNameList();
        if (mkNameList == null)
            return false;
        int n = mkNameList.nList;

        if (n <= 0)
            return false;

        regionNames = new String[n];
        for (int i = 0; i < n; i++) {
            regionNames[i] = DataUtils.bytesToString(mkNameList.strName[i]);
            // If several versions match, the last match wins. If none match, the earlier
            // selectedIndex is kept.
            if (lastMonitorVer == mkNameList.iVerList[i])
                selectedIndex = i;
        }

        if (selectedIndex >= 0)
            regionButton.setText(regionNames[selectedIndex]);
        UiHelper.setButtonEnabled(createOrderButton, true);

        return true;
    }
}
