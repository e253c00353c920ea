/*
 * A purchase screen for two kinds of purchase: recharging in-app coins when buyType is 0, or
 * buying a VIP or SVIP membership when buyType is 1. onCreate builds the list of target accounts,
 * registers native command callbacks and creates the in-app billing helper. Native results arrive
 * in onResult and update vipStatus and loginVipStatus. refreshItems rebuilds the whole list from
 * those fields plus the selections the user makes in onActivityResult, onCheckedChanged and
 * showInputDialog. The top-bar button runs onClick, which checks the order and starts either the
 * coin recharge confirmation or startPayment through the billing helper.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for its own views, as the receiver of native command results and as a dialog
 * handler, so one instance holds all the purchase state for the page.
 */
public class AppBuyActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        ResultCallback, DialogHandler, RadioGroup.OnCheckedChangeListener {

    TopBarViews viewHolder;
    /**
     * Billing helper from ActivityHelperFactory; null when creation failed, in which case
     * startPayment and onResume do nothing with it.
     */
    ContentPanel iapHelper;
    /**
     * Set in startPayment once the billing dialog is shown; while it is true, onResume asks the
     * helper to reload.
     */
    boolean verifying;

    /**
     * Clears the shared progress dialog only when the given dialog is the one stored, so an
     * unrelated dialog leaves it in place.
     */
    @Override
    public boolean handleDialog(AlertDialog dialog) {
        if(currentDialog == dialog) {
            currentDialog = null;
            return true;
        }
        return false;
    }

    /**
     * Static, so every instance of this screen sees the same pending progress dialog; onResult and
     * handleDialog reset it to null.
     */
    public static CommandProgressDialog currentDialog = null;
    /**
     * Order summary text, built fresh on each purchase click and passed to the coin recharge
     * confirmation dialog.
     */
    String orderInfo;
    /**
     * Billing products keyed by their label; refreshItems fills it and startPayment looks products
     * up in it by ID.
     */
    Map productMap;
    /**
     * Selectable row listing the user and their friends; its current int value is the account the
     * purchase is made for.
     */
    TreeNode buyItem;
    /**
     * Target account of the purchase and its VIP level; iVipLevel -1 means the level for that
     * account has not arrived yet.
     */
    VcUserVipStatus loginVipStatus;
    /**
     * Billing product list handed to refreshItems; the shown code reads it here but does not fill
     * it.
     */
    final List products;
    /**
     * The four billing product IDs in a fixed order that startPayment relies on: indices 0 and 1
     * are the VIP quarter and year, 2 and 3 the SVIP quarter and year.
     */
    final List productIds;
    /**
     * URL polled by VerifyPurchaseTask; purchaseStartTime is the start of the 30-second polling
     * window.
     */
    String queryUrl;
    long purchaseStartTime;
    ArrayList listItems;
    ToggleListAdapter listAdapter;
    CommandProgressDialog progressDialog;
    ListView listView;
    long loginUserId = 0;
    /**
     * Status of the logged-in account as returned by the native command 144; null until that
     * result arrives, and several checks treat null as "data incomplete".
     */
    VcUserVipStatus vipStatus = null;
    public int buyType = 0;                       // 0:购买奥维币，1:购买会员
    /**
     * rechargeAmount is the preset chosen in the recharge list, where 0 means "custom" and
     * customAmount holds the typed value instead.
     */
    public int rechargeAmount = 10;
    public int customAmount = 10;
    public int selectedVipLevel;            // 2:VIP, 6:SVIP
    public int selectedDuration;            // 0:1季度, 1:1年
    /**
     * Time of the last billing reload in onResume, used to throttle it to once every 2 seconds.
     */
    private long lastCheckTime;
    /**
     * The request codes below double as TreeNode codes, so one value names both the list row and
     * the activity result it returns.
     */
    final int requestPay = 1002;
    final int reqVipPeriod = 12;
    final int reqAccount = 13;
    final int reqBuyType = 21;
    final int reqBuyDuration = 22;
    final int reqVipAdjust = 23;
    final int reqBuyButton = 24;
    final int reqRecharge = 31;
    final int reqCustomAmount = 32;
    final int reqWebLink = 33;
    final int reqAgreement = 34;

    /**
     * Sets defaults before onCreate runs: VIP level 2, a one-year duration, a 10-unit recharge and
     * no status data yet.
     */
    public AppBuyActivity(){
        listItems = new ArrayList();
        listAdapter = null;
        products = new ArrayList();
        productIds = new ArrayList();
        queryUrl = null;
        purchaseStartTime = 0;
        productMap = new HashMap();
        buyItem = null;
        verifying = false;
        lastCheckTime = 0;
        vipStatus = null;
        loginVipStatus = null;
        selectedVipLevel = 2;
        selectedDuration = 1;
        rechargeAmount = 10;
        customAmount = 10;
        loginUserId = 0;
    }

    /**
     * Reads the purchase mode from the launching intent; returns false when there are no extras,
     * and onCreate then closes the screen.
     */
    boolean InitBundleData(){
        Bundle bundle = getIntent().getExtras();
        if(null == bundle){
            AppLog.logDetail(this,"InitBundleData bundle == null");
            return false;
        }

        // Bundle.getInt returns 0 for a missing key, so a bundle without "iBuyType" opens the coin
        // recharge mode.
        buyType = bundle.getInt("iBuyType");
        return true;
    }

    /**
     * Routes results from the selection, VIP adjustment and payment screens back into the page
     * state and rebuilds the list where needed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from the shared handler means it consumed the result, so no local
        // handling follows.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        // A successful payment screen closes this page right away through finishCancelled.
        if (requestCode == requestPay && resultCode == RESULT_OK) {
            UiHelper.finishCancelled(this);
            return;
        }

        Bundle bundleRet = UiHelper.getResultExtras(resultCode, data);
        if (bundleRet == null)
            return;

        // All these codes come from the single-choice screen: "nSelect" is the chosen index and
        // "iData" is the position of the list row it was opened from.
        if (requestCode == reqVipPeriod || requestCode == reqAccount
                || requestCode == reqBuyType || requestCode == reqBuyDuration
                || requestCode == reqRecharge) {
            int selectedIdx = bundleRet.getInt("nSelect");
            int itemIndex = bundleRet.getInt("iData");
            TreeNode itemNode = (TreeNode) listItems.get(itemIndex);
            if (itemNode == null)
                return;
            itemNode.valueIndex = selectedIdx;
            if (requestCode == reqVipPeriod) {
                buyType = itemNode.getCurrentIntValue();
            } else if (requestCode == reqAccount) {
                // Switching the target account clears its known level to -1 and resets the
                // duration to one year, then refreshVipStatus fetches the new account's level.
                loginVipStatus.idUser = itemNode.getCurrentIntValue();
                loginVipStatus.iVipLevel = -1;
                selectedDuration = 1;
                itemNode.syncValue();
                listAdapter.notifyDataSetChanged();
                refreshVipStatus();
                return;
            } else if (requestCode == reqBuyType) {
                // Any value other than 2 maps to SVIP level 6; this branch only updates the row
                // and skips a full rebuild.
                selectedVipLevel = (itemNode.getCurrentIntValue() == 2) ? 2 : 6;
                itemNode.syncValue();
                listAdapter.notifyDataSetChanged();
                return;
            } else if (requestCode == reqBuyDuration) {
                selectedDuration = itemNode.getCurrentIntValue();
            } else {
                rechargeAmount = itemNode.getCurrentIntValue();
            }
            // Period, duration and recharge changes need the full list rebuilt, for example the
            // custom-amount row appears only when rechargeAmount becomes 0.
            refreshItems(products);
        } else if (requestCode == reqVipAdjust) {
            // Coming back from VIP adjustment requests the status again, so the 144 result
            // refreshes the levels.
            JNIOmClient.GetMacServiceStatus();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the static parts of the page. The list starts empty and is filled by refreshItems
     * once the status results arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without launch extras the mode is unknown, so the page closes before any view is set up.
        if(!InitBundleData()){
            finish();
            return;
        }

        setContentView(R.layout.pay_list);
        listView = (ListView) findViewById(R.id.list_view);

        viewHolder = new TopBarViews(this);
        initTitleBar();
        listView.setOnItemClickListener(this);
        viewHolder.setClickListeners(this,true);

        listAdapter = new ToggleListAdapter(this,listItems);
        listView.setAdapter(listAdapter);

        // Requests the status now; its result comes back through onResult as group 144.
        JNIOmClient.GetMacServiceStatus();
        loginUserId = JNIOmClient.GetLoginUserId();
        {
            loginVipStatus = new VcUserVipStatus();
            loginVipStatus.idUser = loginUserId;
            loginVipStatus.iVipLevel = -1;
        }

        // Builds the account choice list: the logged-in user first, then friends whose flag is 1
        // or 3, each shown as "name[id]".
        FndList[] fndArray = JNIOmClient.GetFndList(true, false);
        int fNums = DataUtils.arrayLength(fndArray);
        NameList fndList = new NameList();
        // Casts the user id to int because NameList values are ints; buyItem.getCurrentIntValue
        // later returns this same value.
        fndList.addNamedValue(LangUtil.format("%s[%d]", LangUtil.translate("我自己"), loginUserId), (int) loginUserId);
        {
            long myLoginUserId = JNIOmClient.GetLoginUserIdExt(false);
            for(int i = 0; i < fNums; i++) {
                FndList fnd = fndArray[i];
                int idFnd = (int) fnd.idFnd;
                // Skips the entry whose id matches GetLoginUserIdExt(false), so the user is listed
                // only once, as the first entry.
                if (myLoginUserId == idFnd) continue;
                if (1 == fnd.flag || 3 == fnd.flag) {
                    String name = DataUtils.bytesToString(fnd.strNick);
                    name = LangUtil.format("%s[%d]", name, idFnd);
                    fndList.addNamedValue(name, idFnd);
                }
            }
        }
        // Created once and reused by refreshItems on every rebuild, so its selection survives list
        // rebuilds.
        buyItem = new TreeNode(LangUtil.translate("购买账号"), reqAccount);
        buyItem.index = 112;
        buyItem.dimmed = true;
        buyItem.bindIntNameData(fndList);

        // Both callbacks must be removed again in onDestroy, since the native side keeps a
        // reference to this activity.
        OmCmdCallback.SetCmdCallback(144, true, 0, this);
        OmCmdCallback.SetCmdCallback(328, true, 0, this);

        productIds.add("com.qubimap.map.3mvip");
        productIds.add("com.qubimap.map.1yvip");
        productIds.add("com.qubimap.map.3msvip");
        productIds.add("com.qubimap.map.1ysvip");

        // A failure here is only logged; the page still works, but VIP payment does nothing
        // without the helper.
        try {
            iapHelper = ActivityHelperFactory.create(this);
            if(null != iapHelper){
                iapHelper.setListener(new BillingListener(this));
                iapHelper.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JNIOmClient.GetMacServiceStatus();
    }

    /**
     * Unregisters the native callbacks before the billing helper is released.
     */
    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(144, false, 0, this);
        OmCmdCallback.SetCmdCallback(328, false, 0, this);
        OmCmdCallback.SetCmdCallback(284, false, 0, this);

        if(null != iapHelper) {
            iapHelper.destroy();
        }
        super.onDestroy();
    }

    /**
     * After returning from the billing flow while verifying, asks the helper to reload its state.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (null == iapHelper || !verifying) {
            return;
        }
        long now = System.currentTimeMillis();
        // Throttle: two resumes 1500 ms apart trigger one reload, two resumes 2500 ms apart
        // trigger two.
        if (now - lastCheckTime > 2000) {
            lastCheckTime = now;
            iapHelper.setLoading(true);
        }
    }

    /**
     * Sets the initial title and button text; refreshItems later replaces the title according to
     * buyType.
     */
    void initTitleBar()
    {
        UiHelper.setTextIfChanged(viewHolder.titleText, LangUtil.translate("标题"));
        UiHelper.setTextIfChanged(viewHolder.rightButton, LangUtil.translate("购买"));
    }

    /**
     * The left button closes the page. The right button runs the order checks and starts the
     * purchase for the current mode.
     */
    @Override
    public void onClick(View v)
    {
        if (v == viewHolder.leftButton) {
            finish();
            return;
        }
        if (v == viewHolder.rightButton) {
            if (!JNIOmClient.IsLogin()) {
                oFun.showMessageDialog(this,null, LangUtil.translate("请先登录用户再进行操作"));
                return;
            }
            if (!oFun.isReadyToPay(this)) {
                return;
            }

            // Both the user id and vipStatus come from native calls in onCreate and onResult; if
            // either is missing the order would lack data.
            if (0 == loginUserId || null == vipStatus) {
                oFun.showMessageDialog(this, null, LangUtil.translate("数据不完全, 请退出本页面再重新尝试"));
                return;
            }

            // The summary starts with the paying account and the target account; the coin branch
            // appends the amount lines.
            orderInfo = LangUtil.format("%s: %d", LangUtil.translate("付款账号"), loginUserId);
            orderInfo += LangUtil.format("\n%s: %s", LangUtil.translate("购买账号"), buyItem.getCurrentName());
            final VcBuyObFromAlipay buyOb = new VcBuyObFromAlipay();
            buyOb.idBuyForUser = buyItem.getCurrentIntValue();
            // VIP purchase: checks the selected level against the target account's level before
            // paying.
            if (buyType == 1) {
                // A level of -1 means the 144 or 328 result for the target account has not arrived
                // yet.
                if (loginVipStatus.iVipLevel < 0) {
                    oFun.showMessageDialog(this, null, LangUtil.translate("正在等待必须的服务器数据"));
                    return;
                }
                String errMsg = null;
                // Only a downgrade needs checks, where the target's level is higher than the
                // selected one, for example SVIP 6 choosing VIP 2; an equal or higher choice goes
                // straight to startPayment.
                if (loginVipStatus.iVipLevel > selectedVipLevel) {
                    // The user buying for themselves, so the remaining time of their own
                    // membership decides whether the downgrade is allowed.
                    if (loginUserId == loginVipStatus.idUser) {
                        int tmCur = JNIOmClient.GetSrvTime();
                        long vipTime = 0;
                        if (vipStatus.idUser == loginUserId) {
                            vipTime = vipStatus.iVipTime;
                        }
                        // Remaining membership time in server seconds; 1296000 equals 15 × 86400.
                        long tmLeft = vipTime - tmCur;
                        // Example: tmLeft 2,000,000 is over the limit, so a downgrade is refused;
                        // tmLeft 432,000 falls to the next branch and shows "5.0" days in the
                        // confirmation.
                        if (vipTime > 0 && tmLeft > 1296000) {//已经开通vip/svip, 且剩余超过半个月
                            if (loginVipStatus.iVipLevel != 6) {
                                oFun.showMessageDialog(this, null,
                                        LangUtil.translate("VIP收费方案有改动，请先调整VIP后再升级"));
                                return;
                            }
                            errMsg = LangUtil.translate("当前VIP剩余时间大于半个月, 不允许降级操作");
                        } else if (vipTime > 0 && tmLeft > 0) {
                            //未到期
                            String tip = LangUtil.fillPlaceholders(
                                    LangUtil.translate("当前SVIP剩余时间%1天，购买VIP后当前SVIP将会变为VIP，是否继续？"),
                                    LangUtil.format("%.1f", (double) (tmLeft / (60f * 60 * 24))));
                            // Payment starts only if the user confirms; otherwise the click ends
                            // here.
                            DialogInterface.OnClickListener confirmListener = (dialog, which) -> startPayment();
                            oFun.showConfirmDialog(this, null, tip, confirmListener,
                                    LangUtil.translate("是"), null, LangUtil.translate("否"));
                            return;
                        }
                    } else {
                        // 为好友升级：若好友当前已是SVIP，则不允许降级到VIP
                        if (loginVipStatus.iVipLevel != 6) {
                            // When buying for a friend, the same check runs first: a level other
                            // than 6 must be adjusted before upgrading.
                            oFun.showMessageDialog(this, null,
                                    LangUtil.translate("VIP收费方案有改动，请先调整VIP后再升级"));
                            return;
                        }
                        errMsg = LangUtil.format("%s, %s",
                                LangUtil.translate("为好友升级VIP"), LangUtil.translate("不允许降级操作"));
                    }
                    // An expired or missing membership leaves errMsg null, so the downgrade goes
                    // on to payment.
                    if (null != errMsg) {
                        oFun.showMessageDialog(this, null, errMsg);
                        return;
                    }
                }
                startPayment();
                return;
            }
            if (buyType == 0) {
                // rechargeAmount 0 means the custom option, so the typed customAmount is used
                // instead.
                int buyYuan = rechargeAmount > 0 ? rechargeAmount : customAmount;
                // Both limits are inclusive: 10 and 10000 pass, 9 and 10001 are rejected.
                if (buyYuan < 10 || buyYuan > 10000) {
                    oFun.showMessageDialog(this, null,
                            LangUtil.translate("每次充值金额最少10元,不超过10000元"));
                    return;
                }
                orderInfo += LangUtil.format("\n%s", LangUtil.fillPlaceholders(LangUtil.translate("充值金额: %1元"), buyYuan));
                // 100 coins per unit, for example 50 gives 5000 coins in both the summary and
                // buyOb.iOb.
                orderInfo += LangUtil.format("\n%s: %d", LangUtil.translate("奥维币数量"), buyYuan * 100);
                buyOb.iBuyYuan = buyYuan;
                buyOb.iOb = buyYuan * 100;
                String str = LangUtil.fillPlaceholders(LangUtil.translate("我已知晓,%1"),
                        JNIOMapSrv.GetVipBuyTips());
                // The coin order is not paid here; the confirmation dialog continues the flow, and
                // a 284 result later opens AppPayActivity.
                oFun.showPayConfirmDialog(this, orderInfo, buyOb, false, str);
            }
        }
    }
    /**
     * Maps the chosen level and duration to one of the four product IDs and opens the billing
     * dialog for the target user and device.
     */
    void startPayment(){
        int idUser = buyItem.getCurrentIntValue();
        String strUser = LangUtil.format("%s", idUser);
        String macId = LangUtil.format("%s", JNIOmClient.GetMacId());
        if (null != iapHelper) {
            // Index = duration + (VIP ? 0 : 2): a quarter of VIP gives 0, a year of SVIP gives 3,
            // matching the order in productIds.
            int productIndex = 0;
            if (selectedDuration == 0) {
                productIndex = selectedVipLevel == 2 ? 0 : 2;
            } else {
                productIndex = selectedVipLevel == 2 ? 1 : 3;
            }
            String productId = (String) productIds.get(productIndex);
            // A product missing from the billing data returns without any message and leaves
            // verifying false.
            MapEntryData item = (MapEntryData) productMap.get(productId);
            if (null != item) {
                // Set before the dialog opens so onResume, which may run when the dialog returns,
                // already sees the pending purchase.
                verifying = true;
                iapHelper.showDialog(this, item.tag, item.extra, strUser, macId);
            }
        }
    }
    /**
     * Rebuilds every row from the current fields, so any state change is shown by calling this
     * again. The rows depend on buyType, vipStatus, loginVipStatus and the selections.
     */
    public void refreshItems(List iapProducts){
        // Clearing first keeps repeated rebuilds from adding rows twice; the adapter is notified
        // once at the end.
        listItems.clear();

        if(buyType == 1) {
            String strFreetip = LangUtil.format("%s \n%s",
                    JNIOMapSrv.GetVipBuyTips(),
                    LangUtil.translate("每个VIP账号仅供1人使用，不能同时登录，最多可以绑定5台设备（包括PC和手机，以及平板)"));
            TreeNode fvipNode = new TreeNode(strFreetip, -1);
            fvipNode.styleOverride = 11;
            listItems.add(fvipNode);
        }
        UiHelper.setTextIfChanged(viewHolder.titleText,
                LangUtil.translate(buyType == 1 ? "购买VIP" : "购买奥维币"));
        // Keeps the account row in step with loginVipStatus.idUser, which reqAccount results
        // change.
        buyItem.selectIntValue((int) (loginVipStatus.idUser),0);
        buyItem.syncValue();
        listItems.add(buyItem);
        // A level of 0 or -1 means no level row; expiry and device-limit details are added only
        // when vipStatus belongs to the target account.
        if(buyType == 1 && null != vipStatus && loginVipStatus.iVipLevel > 0){
            String levName = LangUtil.format("%s", JNIOCommon.GetVipTypeName(1, loginVipStatus.iVipLevel, false));
            if(0 != vipStatus.idUser && vipStatus.idUser==loginVipStatus.idUser) {
                String pval = DateUtil.formatDateTime(vipStatus.iVipTime, "yyyy-mm-dd");
                levName = levName + LangUtil.format(", %s", LangUtil.fillPlaceholders(LangUtil.translate("有效期至%1"), pval));
                if (vipStatus.iBindLimit > 5) {
                    levName = levName + LangUtil.format(", %s", LangUtil.fillPlaceholders(
                            LangUtil.translateWithLong("允许授权设备为%1个", vipStatus.iBindLimit)
                            , vipStatus.iBindLimit));
                }
                // Compares the expiry with server time, so an expired membership gets a note that
                // the upgrade counts from now.
                if (vipStatus.iVipTime < JNIOmClient.GetSrvTime()) {
                    levName = levName + LangUtil.format("\n%s", LangUtil.translate("过期VIP升级, 将从当前时间开始计算"));
                }
            }
            TreeNode vipNode = new TreeNode(levName, -1);
            listItems.add(vipNode);
        }
        {
            TreeNode blankNode = new TreeNode("", -1);
            listItems.add(blankNode);
        }
        // The VIP rows: type and duration choice, optional adjustment row, then prices, privileges
        // and links once vipStatus is known.
        if(buyType == 1){
            {
                TreeNode typeNode = new TreeNode(LangUtil.translate("购买类型"), reqBuyType);
                typeNode.index = 115;
                typeNode.checkListener = this;
                // Checked means VIP, because selectedVipLevel is either 2 or 6; onCheckedChanged
                // sets the level back from the radio group.
                typeNode.checked = (selectedVipLevel < 5);
                listItems.add(typeNode);

                NameList tList = new NameList();
                tList.addNamedValue(LangUtil.translate("1季度"), 0);
                tList.addNamedValue(LangUtil.translate("1年"), 1);

                TreeNode durationNode = new TreeNode(LangUtil.translate("购买时间"), reqBuyDuration);
                durationNode.index = 112;
                durationNode.bindIntNameData(tList);
                durationNode.valueIndex = selectedDuration;
                durationNode.syncValue();
                listItems.add(durationNode);
            }
            // The adjustment row appears for any other level, including -1 while the level is
            // still unknown.
            boolean showVipAdj = (loginVipStatus.iVipLevel != 6
                    && loginVipStatus.iVipLevel != 2
                    && loginVipStatus.iVipLevel != 0);
            if (showVipAdj) {
                TreeNode nodeVipAdj = new TreeNode(LangUtil.translate("VIP调整"), reqVipAdjust);
                nodeVipAdj.index = 112;
                if (null != vipStatus) {
                    long tmCur = JNIOCommon.htime();
                    // Shown only while the membership is still running and the target is the user;
                    // when vipStatus is null, visibility keeps the TreeNode default.
                    nodeVipAdj.visible = vipStatus.iVipTime > tmCur && loginVipStatus.idUser == loginUserId;
                }
                listItems.add(nodeVipAdj);
            }
            // Without vipStatus the page stops after the type, duration and adjustment rows.
            if (null != vipStatus) {
                {
                    TreeNode blankNode = new TreeNode("", -1);
                    listItems.add(blankNode);
                }
                {
                    {
                        String titleName = LangUtil.translate("资费标准");
                        TreeNode titleNode = new TreeNode(titleName, -1);
                        listItems.add(titleNode);
                    }
                    // With an empty product list, productMap keeps entries from earlier calls, but
                    // no price rows are built in this call.
                    if (false == iapProducts.isEmpty()) {
                        for (Object o : iapProducts) {
                            MapEntryData item = (MapEntryData) o;
                            // Keyed by label so the loop below and startPayment can find products
                            // by ID.
                            productMap.put(item.label, item);
                        }

                        // Goes through productIds rather than the billing list, so rows always
                        // appear in the fixed quarter, year, SVIP quarter, SVIP year order, and
                        // IDs without a product are skipped.
                        for (Object productIdObj : productIds) {
                            String productId = (String) productIdObj;
                            MapEntryData item = (MapEntryData) productMap.get(productId);
                            if (null == item) continue;
                            String itemName = item.path;
                            // The row text combines the product name, the formatted price and the
                            // period word.
                            String itemPrice = oFun.formatSize(item.description);
                            if (productId.equals("com.qubimap.map.3mvip")) {
                                String name = LangUtil.fillPlaceholders(LangUtil.fillPlaceholders(
                                        "VIP %1 %2/%3"), itemName, itemPrice, LangUtil.translate("季度"));
                                TreeNode productNode = new TreeNode(name, 0);
                                listItems.add(productNode);
                            } else if (productId.equals("com.qubimap.map.1yvip")) {
                                String name = LangUtil.fillPlaceholders(LangUtil.fillPlaceholders(
                                        "VIP %1 %2/%3"), itemName, itemPrice, LangUtil.translate("年"));
                                TreeNode productNode = new TreeNode(name, 0);
                                listItems.add(productNode);
                                TreeNode blankNode = new TreeNode("", -1);
                                listItems.add(blankNode);
                            } else if (productId.equals("com.qubimap.map.3msvip")) {
                                String name = LangUtil.fillPlaceholders(LangUtil.fillPlaceholders(
                                        "SVIP %1 %2/%3"), itemName, itemPrice, LangUtil.translate("季度"));
                                TreeNode productNode = new TreeNode(name, 0);
                                listItems.add(productNode);
                            } else if (productId.equals("com.qubimap.map.1ysvip")) {
                                String name = LangUtil.fillPlaceholders(LangUtil.fillPlaceholders(
                                        "SVIP %1 %2/%3"), itemName, itemPrice, LangUtil.translate("年"));
                                TreeNode productNode = new TreeNode(name, 0);
                                listItems.add(productNode);
                            }
                        }
                    }
                }
                {
                    TreeNode blankNode = new TreeNode("", -1);
                    listItems.add(blankNode);
                }
                {
                    {
                        TreeNode privilegeNode = new TreeNode(LangUtil.translate("VIP特权"), -1);
                        listItems.add(privilegeNode);
                    }
                    // One row per level 2 and 6, each joining its two privilege parts with a
                    // newline.
                    int[] levels = new int[]{2, 6};
                    for (int lev : levels) {
                        StringBuilder sbLevel = new StringBuilder();
                        for (int part = 0; part < 2; part++) {
                            if (0 != part) {
                                sbLevel.append("\n");
                            }
                            sbLevel.append(oFun.buildPrivilegeText(lev, part));
                        }
                        TreeNode privilegeNode = new TreeNode(sbLevel.toString(), 0);
                        listItems.add(privilegeNode);
                    }
                    String privilegeDesc = LangUtil.format("%s\n%s",
                            LangUtil.translate("VIP用户与免费用户相比增加如下功能：照相录像标签、备注模板化、直线导航、显示GPS信息窗口、对象批量修改、收藏夹内对象搜索与排序、专用设计工具条等，同时更高的VIP级别将支持更多的对象数量"),
                            LangUtil.translate("SVIP比VIP具有更多的功能"));
                    TreeNode descNode = new TreeNode(privilegeDesc, -1);
                    listItems.add(descNode);
                }
                // Rows with request codes react in onItemClick; the -1 and 0 rows are text only.
                TreeNode webNode = new TreeNode(LangUtil.translate("官网查看VIP特权"), reqWebLink);
                webNode.index = 112;
                listItems.add(webNode);
                {
                    String agreementName = LangUtil.format(
                            "《%s》", LangUtil.translate("奥维互动地图会员服务协议"));
                    TreeNode agreementNode = new TreeNode(agreementName, reqAgreement);
                    agreementNode.index = 114;
                    agreementNode.styleDefault = android.R.style.TextAppearance_Medium;
                    listItems.add(agreementNode);
                }
            }
        }else if(buyType == 0){
            // The recharge presets 10, 50, 100 and 1000, plus "custom" with value 0, which onClick
            // and refreshItems read as "use customAmount".
            NameList rList = new NameList();
            rList.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translate("%1元"), 10), 10);
            rList.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translate("%1元"), 50), 50);
            rList.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translate("%1元"), 100), 100);
            rList.addNamedValue(LangUtil.fillPlaceholders(LangUtil.translate("%1元"), 1000), 1000);
            rList.addNamedValue(LangUtil.translate("自定义"), 0);

            TreeNode fvipNode = new TreeNode(LangUtil.translate("充值金额"), reqRecharge);
            fvipNode.index = 112;
            fvipNode.bindIntNameData(rList);
            fvipNode.selectIntValue(rechargeAmount, 0);
            fvipNode.syncValue();
            listItems.add(fvipNode);

            // 选择“自定义”时显示金额输入项
            if (rechargeAmount == 0) {
                // The custom row overrides syncValue so it always shows customAmount, also after
                // showInputDialog changes it.
                TreeNode customAmountNode = new TreeNode(LangUtil.translate("自定义金额(元)"), reqCustomAmount) {
                    @Override
                    public void syncValue() {
                        this.value = LangUtil.format("%d", customAmount);
                    }
                };
                customAmountNode.index = 112;
                customAmountNode.syncValue();
                listItems.add(customAmountNode);
            }

            String strFreetip2 = LangUtil.format("%s, %s\n%s", LangUtil.translate("1元=100奥维币"),
                    LangUtil.translate("每次充值金额最少10元,不超过10000元"), LangUtil.translate("目前支持支付宝、微信、对公转账付款"));

            TreeNode descNode = new TreeNode(strFreetip2, -1);
            listItems.add(descNode);
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the target account's level: the user's own level is copied from vipStatus, while a
     * friend's level is requested from the server.
     */
    public void refreshVipStatus(){
        if(null == vipStatus){
            return;
        }
        // The list is rebuilt here only for the user's own account; for a friend, it waits for the
        // command result.
        if(loginUserId == loginVipStatus.idUser){
            //先用登录用户自己的结果
            loginVipStatus.iVipLevel = vipStatus.iVipLevel;
            refreshItems(products);
        }else {
            //查询好友的VIP状态
            JNIOmClient.SendCmdLong(327, 0, loginVipStatus.idUser);
        }
    }

    /**
     * Maps a tapped row's code to its action; rows with codes -1 or 0 do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if(parent == listView){
            TreeNode node = (TreeNode)listItems.get(position);
            if(null == node){
                return;
            }
            LangUtil.discard(node.code);

            // The choice codes open the single-choice screen with the row position, which returns
            // in onActivityResult as "iData".
            switch (node.code) {
                case reqVipPeriod:
                case reqAccount:
                case reqBuyType:
                case reqBuyDuration:
                case reqRecharge:
                    // The account row is never opened here, so the target account cannot be
                    // changed by tapping it.
                    if(reqAccount == node.code){
                        break;
                    }
                    SingleCheckActivity.launchFromItem(this, position, node);
                    break;
                case reqCustomAmount:
                    showInputDialog(node);
                    break;
                case reqVipAdjust: {
                    // VIP adjustment opens only for levels other than 0 and 6, and needs vipStatus
                    // for the current expiry time.
                    String str = JNIOCommon.GetVipTypeName(0, loginVipStatus.iVipLevel, false);
                    if (loginVipStatus.iVipLevel != 0
                            && loginVipStatus.iVipLevel != 6) {
                        if(null == vipStatus){
                            oFun.showMessageDialog(this,null, LangUtil.translate("未知错误"));
                            break;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("iVipLevel", loginVipStatus.iVipLevel);
                        bundle.putLong("iVipTime", vipStatus.iVipTime);
                        UiHelper.startActivityForResultWithExtras(this,
                                VipAdjActivity.class, reqVipAdjust, bundle);
                    } else {
                        str = LangUtil.fillPlaceholders(
                                LangUtil.translate("您当前是%1, 不需要进行VIP调整"), str);
                        oFun.showMessageDialog(this,null,str);
                    }
                    break;
                }
                // A buy row acts the same as the top-bar buy button.
                case reqBuyButton:
                    onClick(viewHolder.rightButton);
                    break;
                // Both links take their URL from the native page link table, using the ordinal of
                // a PageId value.
                case reqWebLink: {
                    byte []url = JNIOmClient.GetPageWebLink(oFun.PageId.VIP.ordinal());
                    oFun.openUrl(this,DataUtils.bytesToString(url));
                    break;
                }
                // The agreement opens in the built-in web page with a copy-URL button.
                case reqAgreement: {
                    Bundle bundle = new Bundle();
                    byte[] url = JNIOmClient.GetPageWebLink(oFun.PageId.MembershipAgreement.ordinal());
                    bundle.putString(WebActivity.KEY_URL, DataUtils.bytesToString(url));
                    bundle.putBoolean(WebActivity.KEY_SHOW_COPY_URL_BUTTON, true);
                    UiHelper.startActivityForDefaultResult(this, WebActivity.class, bundle);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Radio buttons of the type row set the level only; the list is not rebuilt.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId){
        if(checkId == R.id.radio_vip){
            // 购买VIP
            selectedVipLevel = 2;
        }else if(checkId == R.id.radio_svip){
            // 购买SVIP
            selectedVipLevel = 6;
        }
    }
    /**
     * Opens a text input for a row and stores the parsed number; currently only the custom amount
     * row calls it.
     */
    void showInputDialog(final TreeNode item){
        AppBuyActivity self = this;
        int code = item.code;
        String initText = item.value;
        InputDialogHelper.showSimpleInputDialog(
                this, text -> {
                    // An empty entry changes nothing, and the previous amount stays.
                    if (text.isEmpty()) return;
                    // Parses through batoi on the UTF-8 bytes; onClick later checks the 10 to
                    // 10000 limit, not this step.
                    int value = JNIOCommon.batoi(DataUtils.utf8Bytes(text));
                    if (code == reqCustomAmount) {
                        self.customAmount = value;
                    }
                    // Refreshes the shown value through the overridden syncValue, without
                    // rebuilding the whole list.
                    item.syncValue();
                    self.listAdapter.notifyDataSetChanged();
                },
                item.title,
                LangUtil.format("%s:", LangUtil.translate("请输入")),
                initText, null, null,
                1
        );
    }
    /**
     * 异步任务：验证购买信息
     */
    class VerifyPurchaseTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches the query URL with a GET request and returns the body as one string, or an empty
         * string on a non-200 code or any exception.
         */
        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0];
            String responseBody = "";
            BufferedReader reader = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // Both 10-second timeouts limit one poll; the overall 30-second limit is checked
                // in onPostExecute.
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);       // 10s
                connection.setReadTimeout(10000);          // 10s

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Lines are joined without separators, which is enough for the JSON check that
                    // follows.
                    responseBody = result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) { /* 忽略异常 */ }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Any failure ends up as an empty string, and onPostExecute treats that as "stop
            // without polling again".
            return responseBody;
        }

        /**
         * Runs on the UI thread. Status "2" means success; any other status or unreadable text
         * starts a new poll until 30 seconds have passed since purchaseStartTime.
         */
        @Override
        protected void onPostExecute(String response) {
            // An empty body, from a failed request, stops polling without a message and without
            // closing progressDialog.
            if (response.isEmpty()) return;
            response = response.trim();
            try {
                // Non-JSON text is turned into a JSONException so it takes the same retry path as
                // a parse failure.
                if (!response.startsWith("{")) {
                    throw new JSONException("response is not json, raw text:" + response);
                }
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("2")) {
                    progressDialog.dismiss();
                    oFun.showDialogWithButton(AppBuyActivity.this, null,
                            LangUtil.translate("购买成功"),
                            (dialog, which) -> {
                                // Logs in again so the new purchase is loaded, then closes the
                                // page with an OK result.
                                JNIOmClient.ReLogin();
                                UiHelper.finishWithOkExtras(AppBuyActivity.this, null);
                            },
                            LangUtil.translate("确定"));
                } else {
                    // Example: 12 seconds after the start, another poll runs; after 31 seconds,
                    // the timeout message shows and polling ends.
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - purchaseStartTime > 30000L) {
                        String errString = LangUtil.translate("验证付款信息超时");
                        oFun.showMessageDialog(AppBuyActivity.this, null, errString);
                        progressDialog.dismiss();
                        return;
                    }
                    // 重新验证
                    new VerifyPurchaseTask().execute(queryUrl);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                // 解析失败，继续轮询
                long nowTime = System.currentTimeMillis();
                // The same 30-second limit applies when the response cannot be parsed.
                if (nowTime - purchaseStartTime > 30000L) {
                    String errString = LangUtil.translate("验证付款信息超时");
                    oFun.showMessageDialog(AppBuyActivity.this, null, errString);
                    progressDialog.dismiss();
                    return;
                }
                new VerifyPurchaseTask().execute(queryUrl);
            }
        }
    }
    /**
     * Receives the native command results; the group picks the handler. 144 carries the user's
     * VipStatus, 328 a level in kind, and 284 a coin order to pay.
     */
    @Override
    public void onResult(NativeHandle prm)
    {
        LangUtil.discard(prm.group, prm.kind, prm.subKind, prm.nativePtr, prm.slotCount);

        // The pending progress dialog decides from the group whether the command it waits for is
        // done, and is dropped if so.
        if (null != currentDialog && currentDialog.finishCommand(prm.group, this)) {
            currentDialog = null;
        }
        // A negative kind or missing payload means the status command failed, so the page keeps
        // its old data.
        if(144 == prm.group) {
            if(prm.kind < 0 || null == prm.extra){
                AppLog.logDetail(this, "get status cmd return err, iRet=%d", prm.kind);
                return;
            }
            // Stored even when a friend is the target; onClick and refreshItems still use it for
            // the user's own expiry and limits.
            vipStatus = DataUtils.castObject(prm.extra, VcUserVipStatus.class);
            if(null == vipStatus){
                AppLog.logDetail(this, "Cast obj error of get status");
                return;
            }
            // The own level is copied only while the user is the target, so a friend's level
            // fetched earlier is kept.
            if(loginUserId == loginVipStatus.idUser){
                loginVipStatus.iVipLevel = vipStatus.iVipLevel;
                int curLevel = vipStatus.iVipLevel;
                // Only the default VIP choice is raised: a current level of 5 or more switches to
                // SVIP, for example level 6 sets 6; an SVIP choice already made is kept.
                if (curLevel > 1 && selectedVipLevel == 2) {
                    selectedVipLevel = (curLevel >= 5) ? 6 : 2;
                }
                refreshItems(products);
            }
            return;
        }

        // The level comes in kind and applies to whichever account is the target now.
        if(328 == prm.group){
            loginVipStatus.iVipLevel = prm.kind;
            refreshItems(products);
            return;
        }

        // A non-zero subKind means the server request timed out, and a non-zero kind is an error
        // code.
        if(284 == prm.group){
            if(0 != prm.subKind){
                oFun.showMessageDialog(this,null, LangUtil.translate("从服务器获取信息超时"));
                return;
            }
            if(0 != prm.kind) {
                oFun.showErrorDialog(this, LangUtil.fillPlaceholders(
                        LangUtil.translate("未知错误[%1]"), prm.kind));
            }else{
                // The decoded order goes to AppPayActivity; a successful result under requestPay
                // then closes this page.
                VcBuyObFromAlipay buyOb = JNIODeco.decodeBuyObFromAlipay(prm.nativePtr, prm.slotCount);
                if(null == buyOb) {
                    oFun.showErrorDialog(this, LangUtil.translate("未知错误"));
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("oBuyObFromAlipay", buyOb);
                    bundle.putLong("lBuyUser", loginUserId);
                    UiHelper.startActivityForResultWithExtras(this, AppPayActivity.class, requestPay, bundle);
                }
            }
            return;
        }
    }
}
