/*
 * Lists, pays for, deletes, locates and requests updates for the user's map orders, in one of two
 * modes chosen once in onCreate from the main activity's map type. onCreate registers this
 * activity as the callback for the mode's result commands, and requestOrderList sends the request.
 * onResult then loads the returned orders into cresdaOrders or buyAreas, and rebuildRows turns
 * them into one TreeNode row each. Row i always describes order i, so every button handler in
 * onClick reads a row's selected flag and uses the order at the same index. onDestroy unregisters
 * the callbacks that onCreate registered.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Implements the list, button, native-result and dialog callbacks itself, so every event for this
 * screen passes through the overridden methods below.
 */
public class CresdaOrderActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, DialogHandler {
    /**
     * Row type given to every order row; the "no orders" placeholder row uses -1 instead.
     */
    final int rowType = 11;
    TopBarViews titleBar;
    TrackSetViews bottomBar;
    ListView listView;

    /**
     * Adapter data, rebuilt by rebuildRows from whichever order array matches the mode; entries
     * are TreeNode objects whose selected flag is toggled by onItemClick.
     */
    ArrayList rows = new ArrayList();
    ItemListAdapter4 adapter = null;

    /**
     * Fixed in onCreate and never changed afterwards, so onDestroy unregisters the same commands
     * that onCreate registered.
     */
    boolean isNewMap = true;

    /**
     * Filled only from command 658 results in the isNewMap mode.
     */
    VcCresdaOrder[] cresdaOrders=null;
    /**
     * Filled only after a command 78 result in the other mode.
     */
    VcCgBuyArea[] buyAreas=null;

    /**
     * Cleared by onResult once finishCommand accepts the finished command, or by handleDialog when
     * its dialog is handled.
     */
    CommandProgressDialog pendingDialog = null;

    // 当前选中订单的合计金额、数量和订单号列表
    int totalYuan;
    /**
     * These fields are written by the pay and update-request scans; the first-buy confirm listener
     * reads them when the user taps, not when the dialog is built.
     */
    StringBuilder orderIds;
    int selectedCount;

    /**
     * Title and button captions depend on isNewMap, so this must run after that flag is set in
     * onCreate.
     */
    void applyLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate(isNewMap ? "日新图订单" : "吉林一号季度卫星图订单"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("定位"));
        UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("支付"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("删除"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("刷新"));
        UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("催更"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.cresdaOrderLayout);


        listView = (ListView) findViewById(ViewIds.orderListView);//代表整个列表(容器)；
        titleBar = new TopBarViews(this);
        bottomBar = new TrackSetViews(this);

        // Map type 23 selects the isNewMap mode; any other type uses the quarterly satellite-map
        // orders.
        isNewMap = AppUtils.mainActivity.getMapType() == 23;
        applyLabels();

        // 点击事件
        listView.setOnItemClickListener(this);
        titleBar.setClickListeners(this, false);
        bottomBar.setClickListener(this);

        // The extra bar with the update-request button is shown only in the isNewMap mode.
        bottomBar.layoutExtra.setVisibility(isNewMap ? View.VISIBLE : View.GONE);

        adapter = new ItemListAdapter4(this, rows);//各元素的信息都在rows里，适配器把信息传给listview。
        listView.setAdapter(adapter);

        // Sends the list request and disables the action buttons until a list result re-enables
        // them.
        requestOrderList();

        if (isNewMap) {
            //设置日新图订单列表
            OmCmdCallback.SetCmdCallback(658, true, 0, this);
            //设置日新图订单列表更新
            OmCmdCallback.SetCmdCallback(662, true, 0, this);

        } else {
            JNIOmClient.SendCmd(77);

            //设置吉林一号季度卫星图订单列表
            OmCmdCallback.SetCmdCallback(78, true, 0, this);
        }
        // Both order arrays are still null here, so this only clears the rows; real rows appear
        // once onResult receives a list.
        rebuildRows();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that UiHelper consumes (return value of 0 or more), or one that carries extras,
        // ends handling here. Only a bare result, such as a return from the pay or update web
        // page, re-requests the order list.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        if (UiHelper.extrasOrNull(resultCode, data) != null) {
            return;
        }
        requestOrderList();
    }

    /**
     * Each request disables pay, delete and refresh, and in the isNewMap mode also the
     * update-request button. This prevents actions on a stale list until onResult re-enables them
     * for command 658 or 78.
     */
    private void requestOrderList() {
        if (isNewMap) {
            JNIOmClient.SendCmd(657);
            bottomBar.buttonShareC.setEnabled(false);
        } else {
            JNIOmClient.SendCmd(77);
        }
        bottomBar.buttonOk.setEnabled(false);
        bottomBar.buttonShareA.setEnabled(false);
        bottomBar.buttonShareB.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        if (isNewMap) {
            OmCmdCallback.SetCmdCallback(658, false, 0, this);
            OmCmdCallback.SetCmdCallback(662, false, 0, this);
        } else {
            OmCmdCallback.SetCmdCallback(78, false, 0, this);
        }
        super.onDestroy();
    }

    @Override
    public void onResult(NativeHandle arg) {
        // Unpacks the native result: group is the command number, and nativePtr together with
        // slotCount locate the returned order data.
        int nCmd = arg.group;
        int nSUCD = arg.kind;
        int nRet = arg.subKind;
        long tArg = arg.nativePtr;
        int iPara = arg.slotCount;

        LangUtil.DiscardRefs(nCmd, nSUCD, nRet, tArg, iPara);

        // Any pending progress dialog is offered the finished command first; it is dropped only
        // when finishCommand reports it is done.
        if (this.pendingDialog != null && this.pendingDialog.finishCommand(nCmd, this)) {
            this.pendingDialog = null;
        }
        if (nCmd == 658) {
            // Replaces the whole order array with the native list, then rebuilds the rows so row
            // indices match the new array.
            cresdaOrders = JNIOCommon.GetCresdaOrder(tArg, iPara);
            rebuildRows();
            bottomBar.buttonOk.setEnabled(true);
            bottomBar.buttonShareA.setEnabled(true);
            bottomBar.buttonShareB.setEnabled(true);
            bottomBar.buttonShareC.setEnabled(true);

        } else if (nCmd == 662) {
            // Command 662 carries no list itself; it triggers a fresh request, which is answered
            // by another 658.
            requestOrderList();
        } else if (nCmd == 78) {
            // Command 78 only signals that a list is ready; loadCgOrders fetches it through a
            // separate native call.
            loadCgOrders();
            rebuildRows();
            bottomBar.buttonOk.setEnabled(true);
            bottomBar.buttonShareA.setEnabled(true);
            bottomBar.buttonShareB.setEnabled(true);

        }
        // After any result that leaves no rows, a single placeholder row is shown. The next
        // rebuildRows clears it, so it never shifts the index match between rows and orders.
        if (rows.isEmpty()) {
            TreeNode node = new TreeNode(LangUtil.translate("当前没有订单"), -1);
            rows.add(node);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds all rows from the current order array in array order, so rows.get(i) corresponds to
     * order i. A null or empty array leaves the list empty.
     */
    public void rebuildRows() {
        rows.clear();
        if (isNewMap) {
            if (cresdaOrders != null) {
                for (VcCresdaOrder o : cresdaOrders) {
                    // iQuarters 4 is shown as one year and 2 as half a year; every other value
                    // falls back to one quarter.
                    String quarters = "一个季度";
                    if (o.iQuarters == 4) {
                        quarters = "一年";
                    } else if (o.iQuarters == 2) {
                        quarters = "半年";

                    }
                    int tmSrv = o.tmSrv;
                    // A zero expiry time is replaced with the current htime() value, so the expiry
                    // line shows today's date rather than time zero.
                    if (tmSrv == 0) tmSrv = JNIOCommon.htime();
                    // Displayed order numbers are idOrder offset by 40,000,000,000,000, so idOrder
                    // 5 is shown as 40000000000005. The area is divided by 1E06, so 2,500,000 is
                    // shown as 2.50.
                    String info = LangUtil.translate("订单号") + ": " + (o.idOrder + 40_000_000_000_000L)
                            + "\n" + LangUtil.translate("购买时间") + ": " + MapUtils.formatDateTime(o.tmCreate, "yyyy-mm-dd hh:mi:ss")
                            + "\n" + LangUtil.translate("名称") + ": " + DataUtils.bytesToString(o.strName)
                            + "\n" + LangUtil.translate("面积") + "(" + LangUtil.translate("平方公里") + "): " + LangUtil.format("%.2f", o.dAreaSize / 1E06)
                            + "\n" + LangUtil.translate("时长") + ": " + LangUtil.translate(quarters)
                            + "\n" + LangUtil.translate("到期时间") + ": " + MapUtils.formatDateTime(tmSrv, "yyyy-mm-dd")
                            + "\n" + LangUtil.translate("金额") + ": " + LangUtil.fillPlaceholders(LangUtil.translate("%1元"), o.iYuan)
                            + "\n" + LangUtil.translate("订单状态") + ": " + DataUtils.bytesToString(JNIOCommon.GetCresdaOrderStatusStr(o.lpThis))
                            ;

                    TreeNode node = new TreeNode(info, rowType);
                    node.index = 131072;
                    rows.add(node);
                }
            }
        } else {
            // Unlike the other branch, this one re-enables pay, delete and refresh itself whenever
            // at least one order is present.
            if (buyAreas != null && buyAreas.length > 0) {
                for (VcCgBuyArea a : buyAreas) {

                    // These order numbers use an offset of 80,000,000,000,000 instead, and the
                    // area value is printed without scaling. The payment amount is formatted with
                    // no decimals, so 12.6 is shown as 13.
                    String info = LangUtil.translate("订单号") + ": " + (a.idOrder + 80_000_000_000_000L)
                            + "\n" + LangUtil.translate("购买时间") + ": " + MapUtils.formatDateTime(a.tmCreate, "yyyy-mm-dd hh:mi:ss")
                            + "\n" + LangUtil.translate("名称") + ": " + DataUtils.bytesToString(a.strName)
                            + "\n" + LangUtil.translate("面积") + "(" + LangUtil.translate("平方公里") + "): " + LangUtil.format("%.2f", a.dAreaSize)
                            + "\n" + LangUtil.translate("影像时间") + ": " + DataUtils.bytesToString(JNIOMapSrv.GetCommonHistoryMapTime(67, a.idMk, true))
                            + "\n" + LangUtil.translate("金额") + ": " + LangUtil.format("%.0f%s", a.dPayMoney, LangUtil.translate("元"))
                            + "\n" + LangUtil.translate("订单状态") + ": " + DataUtils.bytesToString(JNIOCommon.GetCgBuyOrderStatusStr(a.lpThis))
                            ;
                    TreeNode node = new TreeNode(info, rowType);
                    node.index = 131072;
                    rows.add(node);
                }
                bottomBar.buttonOk.setEnabled(true);
                bottomBar.buttonShareA.setEnabled(true);
                bottomBar.buttonShareB.setEnabled(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadCgOrders() {
        // Reads the whole order list from the native client, replacing any earlier array.
        buyAreas = JNIOmClient.GetCgsatquartOrderList();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.leftButton) {
            finish();
        } else if (v == bottomBar.buttonBack) {
            // Locate: copies each row's selection into the matching order's bSelect so the native
            // call knows which areas to show. On a result with a level above 0, the map moves
            // there and this screen closes with an OK result; otherwise the screen stays open.
            if (isNewMap) {
                if (cresdaOrders == null || cresdaOrders.length == 0) {
                    return;
                }
                int count = TreeNode.countShown(rows);
                if (count == 0) {
                    oFun.showToast(this, LangUtil.translate("请选择一个或多个订单"));
                    return;
                }
                for (int i = 0, ssize = cresdaOrders.length; i < ssize; i++) {
                    TreeNode node = (TreeNode) rows.get(i);
                    cresdaOrders[i].bSelect = node.selected ? 1 : 0;
                }
                VcLatLngLv mlbr = JNIOMapSrv.ShowCresdaOrderArea(cresdaOrders, true);
                if (mlbr != null && mlbr.iLevel > 0) {
                    oFun.setMapPosition(mlbr);
                    UiHelper.finishWithOkExtras(this, null);
                    return;
                }
            } else {
                if (buyAreas == null || buyAreas.length == 0) {
                    return;
                }
                int count = TreeNode.countShown(rows);
                if (count == 0) {
                    oFun.showToast(this, LangUtil.translate("请选择一个或多个订单"));
                    return;
                }
                // Keeps the idMk of the first selected order only. When the last map type is 67,
                // that order's version date is applied as the history date filter before the areas
                // are shown.
                int idMk = 0;
                for (int i = 0, ssize = buyAreas.length; i < ssize; i++) {
                    TreeNode node = (TreeNode) rows.get(i);
                    buyAreas[i].bSelect = node.selected ? 1 : 0;
                    if (idMk == 0 && buyAreas[i].bSelect == 1) {
                        idMk = buyAreas[i].idMk;
                    }
                }

                if (idMk != 0 && JNIOMapSrv.GetLastMapType() == 67) {
                    JNIOCommon.MySetGeHistoryDateFilterSec(false, JNIOCommon.GetCgQuarterMapDateByVersion(idMk), -1);
                }

                VcLatLngLv mlbr = JNIOMapSrv.ShowCgBuyOrderArea(buyAreas, true);
                if (mlbr != null && mlbr.iLevel > 0) {
                    oFun.setMapPosition(mlbr);
                    UiHelper.finishWithOkExtras(this, null);
                    return;
                }
            }
        } else if (v == bottomBar.buttonOk) {//支付
            // Pay requires a logged-in user. The scan then stops at the first selected order that
            // is already paid (iStatus > 0) or was created more than 24*60*60 = 86400 before
            // htime(). Either case blocks payment with a message, even if other selected orders
            // are valid.
            if (!JNIOmClient.IsLogin()) {
                oFun.showToast(this, LangUtil.translate("请先登录用户再进行操作"));
                return;
            }
            if (isNewMap) {
                int size = rows.size();
                boolean hasPaid = false;
                boolean hasExpired = false;
                selectedCount = 0;
                totalYuan = 0;
                orderIds = new StringBuilder();
                boolean hasFirstBuy = false;
                if (cresdaOrders == null || cresdaOrders.length == 0) {
                    return;
                }

                // Selected unpaid orders are joined with commas, so idOrders 5 and 7 give
                // "40000000000005,40000000000007". Their iYuan values are summed. The scan stops
                // after 1000 orders.
                for (int i = 0; i < size; i++) {
                    TreeNode node = (TreeNode) rows.get(i);
                    if (!node.selected) continue;
                    if (cresdaOrders[i].iStatus > 0) {
                        hasPaid = true;
                        break;
                    } else if (cresdaOrders[i].tmCreate < (JNIOCommon.htime() - 24 * 60 * 60)) {
                        hasExpired = true;
                        break;
                    }
                    // An iAreaType above 0 on any collected order turns on the first-purchase
                    // check below.
                    if (cresdaOrders[i].iAreaType > 0) {
                        hasFirstBuy = true;
                    }

                    if (selectedCount > 0) {
                        orderIds.append(",");
                    }
                    orderIds.append(LangUtil.format("%d", cresdaOrders[i].idOrder + 40_000_000_000_000L));
                    totalYuan += cresdaOrders[i].iYuan;
                    selectedCount++;
                    if (selectedCount >= 1000) break;
                }

                if (hasPaid) {
                    oFun.showToast(this, LangUtil.translate("存在已支付的订单"));
                    return;
                }

                if (hasExpired) {
                    oFun.showToast(this, LangUtil.translate("存在已过期的订单"));
                    return;
                }

                if (selectedCount == 0) {
                    oFun.showToast(this, LangUtil.translate("请选择未支付的订单"));
                    return;
                }

                // The first-purchase warning is shown only when no order in the whole list,
                // selected or not, has been paid. Choosing yes opens the pay page with the values
                // collected by this scan.
                if (hasFirstBuy) {
                    // 没有任何已支付的订单时视为首次购买
                    boolean hasBought = false;
                    for (VcCresdaOrder order : cresdaOrders) {
                        if (order.iStatus > 0) {
                            hasBought = true;
                            break;
                        }
                    }
                    if (!hasBought) {
                        DialogInterface.OnClickListener listener = (dialog, which) -> {
                            openPayWeb(totalYuan, selectedCount, orderIds);
                        };
                        oFun.showConfirm(
                                this,
                                LangUtil.translate("温馨提示"),
                                LangUtil.translate("检测到您首次购买日新图，由于购买行政区金额较大，我们建议您购买前拨打4001234567客服热线，详细了解日新图的特点后再购买。\n是否继续购买？"),
                                listener,
                                LangUtil.translate("是"),
                                null,
                                LangUtil.translate("否")

                        );
                        return;
                    }
                }
                openPayWeb(totalYuan, selectedCount, orderIds);

            } else {//吉林一号季度卫星图
                if (buyAreas == null || buyAreas.length == 0) {
                    return;
                }
                int size = rows.size();
                boolean hasPaid = false;
                boolean hasExpired = false;
                selectedCount = 0;
                totalYuan = 0;
                orderIds = new StringBuilder();
                // Amounts here are doubles, summed first and then truncated once, so 12.6 + 10.5
                // gives 23.1 and totalYuan 23.
                double payMoney = 0.0;

                for (int i = 0; i < size; i++) {
                    TreeNode node = (TreeNode) rows.get(i);
                    if (!node.selected) continue;
                    if (buyAreas[i].iStatus > 0) {
                        hasPaid = true;
                        break;
                    } else if (buyAreas[i].tmCreate < (JNIOCommon.htime() - 24 * 60 * 60)) {
                        hasExpired = true;
                        break;
                    }
                    if (selectedCount > 0) {
                        orderIds.append(",");
                    }
                    orderIds.append(LangUtil.format("%d", buyAreas[i].idOrder + 80_000_000_000_000L));
                    payMoney += buyAreas[i].dPayMoney;
                    selectedCount++;
                    if (selectedCount >= 1000) break;
                }
                totalYuan = (int) payMoney;


                if (hasPaid) {
                    oFun.showToast(this, LangUtil.translate("存在已支付的订单"));
                    return;
                }

                if (hasExpired) {
                    oFun.showToast(this, LangUtil.translate("存在已过期的订单"));
                    return;
                }

                if (selectedCount == 0) {
                    oFun.showToast(this, LangUtil.translate("请选择未支付的订单"));
                    return;
                }

                openPayWeb(totalYuan, selectedCount, orderIds);
            }
        } else if (v == bottomBar.buttonShareB) {//刷新
            requestOrderList();
        } else if (v == bottomBar.buttonShareA) {//删除
            // Delete sizes its id array from TreeNode.countShown(rows), capped at 1000. n counts
            // the ids actually filled, and only the first n are sent.
            int size = rows.size();
            int count = TreeNode.countShown(rows);

            if (isNewMap) {
                if (cresdaOrders == null || cresdaOrders.length == 0) {
                    return;
                }
                int[] batch = new int[Math.min(count, 1000)];
                int n = 0;
                boolean hasPaid = false;

                // In the isNewMap mode a single paid order among the selection blocks the whole
                // delete with an alert. The list is not re-requested here; a later 662 result
                // re-requests it.
                for (int i = 0; i < size; i++) {
                    TreeNode node = (TreeNode) rows.get(i);
                    if (!node.selected) continue;
                    if (cresdaOrders[i].iStatus > 0) {
                        hasPaid = true;
                        break;
                    }
                    batch[n] = cresdaOrders[i].idOrder;
                    n++;
                    if (n >= 1000) break;
                }

                if (hasPaid) {
                    oFun.showAlert(
                            this,
                            null,
                            LangUtil.translate("您所选定的条目含有已支付的订单，不能删除")
                    );
                    return;
                }

                if (n == 0) {
                    oFun.showToast(this, LangUtil.translate("请选择未支付的订单"));
                    return;
                }

                JNIOmClient.SendCresdaDelOrder(batch, n);
            } else {
                if (buyAreas == null || buyAreas.length == 0) {
                    return;
                }
                long[] vBuyCgID = new long[Math.min(count, 1000)];
                int n = 0;
                // This mode sends the selected ids without a paid check and re-requests the list
                // straight away.
                for (int i = 0; i < size; i++) {
                    TreeNode node = (TreeNode) rows.get(i);
                    if (!node.selected) continue;
                    vBuyCgID[n] = buyAreas[i].idOrder;
                    n++;
                    if (n >= 1000) break;
                }

                if (n == 0) {
                    oFun.showToast(this, LangUtil.translate("请选择未支付的订单"));
                    return;
                }

                JNIOmClient.SendCgDelOrder(vBuyCgID, n);
                requestOrderList();
            }

        } else if (v == bottomBar.buttonShareC) {//催更
            // The update request needs a login and a selection. Paid or expired orders are not
            // filtered out, and the iYuan sum is collected but not used in the URL.
            if (!JNIOmClient.IsLogin()) {
                oFun.showToast(this, LangUtil.translate("请先登录用户再进行操作"));
                return;
            }
            if (cresdaOrders == null || cresdaOrders.length == 0) {
                return;
            }
            int size = rows.size();
            selectedCount = 0;
            totalYuan = 0;
            orderIds = new StringBuilder();

            for (int i = 0; i < size; i++) {
                TreeNode node = (TreeNode) rows.get(i);
                if (!node.selected) continue;
                if (selectedCount > 0) {
                    orderIds.append(",");
                }
                orderIds.append(LangUtil.format("%d", cresdaOrders[i].idOrder + 40_000_000_000_000L));
                totalYuan += cresdaOrders[i].iYuan;
                selectedCount++;
                if (selectedCount >= 1000) break;
            }

            if (selectedCount == 0) {
                oFun.showToast(this, LangUtil.translate("请至少选择一个订单催更"));
                return;
            }
            // The screen dpi is divided by counterK + 1, so 480 with counterK 1 gives 240. The URL
            // then ends like "?dpi=240&orderid=40000000000005".
            int dpi = oFun.getScreenDpi(this);
            dpi /= (AppSettings.counterK + 1);
            String url = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.RequestUpdateCresdaData.ordinal()));
            url = LangUtil.format("%s?dpi=%d&orderid=%s", url, dpi, orderIds.toString());
            Bundle bundle = new Bundle();
            bundle.putString(WebActivity.KEY_URL, url);
            bundle.putBoolean(WebActivity.KEY_WEB_PAGE, true);
            bundle.putBoolean(WebActivity.KEY_PAY_PAGE, true);
            bundle.putString(WebActivity.KEY_TITLE, LangUtil.translate("日新图催更"));
            UiHelper.startActivityForDefaultResult(this, WebActivity.class, bundle);
        }
    }

    /**
     * Builds the pay URL from the same dpi division and the comma-joined ids, and a title with the
     * total amount. For more than one order the title adds an order count, for example three
     * orders adding a "(3 …)" suffix. The page opens through UiHelper, so its return reaches
     * onActivityResult.
     */
    private void openPayWeb(int totalYuan, int selectedCount, StringBuilder orderIds) {
        final StringBuilder payintro = new StringBuilder();
        payintro.append(LangUtil.fillPlaceholders(LangUtil.translate("%1元"), totalYuan));
        StringBuilder sb = new StringBuilder();
        sb.append(JNIOCommon.GetUrlOmapPay(oFun.getScreenDpi(this) / (AppSettings.counterK + 1), orderIds.toString()));

        StringBuilder title = new StringBuilder();
        title.append(LangUtil.fillPlaceholders(LangUtil.translate(isNewMap ? "支付日新图订单 - %1" : "支付吉林一号季度卫星图订单 - %1"), payintro));
        if (selectedCount > 1) {
            title.append(LangUtil.format("(%s)", LangUtil.fillPlaceholders(LangUtil.translateWithLong("%1笔订单", selectedCount), selectedCount)));
        }


        Bundle bundle = new Bundle();
        bundle.putString(WebActivity.KEY_URL, sb.toString());
        bundle.putBoolean(WebActivity.KEY_WEB_PAGE, true);
        bundle.putBoolean(WebActivity.KEY_PAY_PAGE, true);
        bundle.putString(WebActivity.KEY_TITLE, title.toString());
        UiHelper.startActivityForDefaultResult(this, WebActivity.class, bundle);
    }


    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (parent == listView) {
            TreeNode node = (TreeNode) rows.get(position);
            if (node != null) {
                node.selected = !node.selected;
                adapter.notifyDataSetChanged();
            }
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean handleDialog(AlertDialog dialog) {
        if (this.pendingDialog == dialog) {
            this.pendingDialog = null;
            return true;
        }
        return false;
    }
}
