/*
 * Passes billing callbacks to AppBuyActivity: once connected it asks for the owner's productIds,
 * loaded products replace owner.products and rebuild the list on the UI thread, and errors or
 * disconnects clear verifying. A finished purchase builds the order-status URL from the purchase
 * token, shows a progress dialog and starts VerifyPurchaseTask polling.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.LangUtil;

import java.util.List;

class BillingListener implements PurchaseCallback {
    final AppBuyActivity owner;
    BillingListener(AppBuyActivity activity) { owner = activity; }

    @Override
    public void onConnected() {
        owner.runOnUiThread(() ->
                owner.iapHelper.setItems(owner.productIds, true));
    }

    @Override
    public void onDisconnected() {
        owner.verifying = false;
    }

    @Override
    public void onProductsLoaded(List products) {
        owner.runOnUiThread(() -> {
            owner.products.clear();
            owner.products.addAll(products);
            owner.refreshItems(owner.products);
        });
    }

    @Override
    public void onStateChanged(int state) {}

    @Override
    public void onError(int code, String errorMsg) {
        owner.verifying = false;
        if(null!=errorMsg && !errorMsg.isEmpty()){
            oFun.showDialogWithButton(owner, null,
                    errorMsg,
                    (dialog, which) -> {}, LangUtil.translate("确定")
            );
        }
    }



    @Override
    public void onPurchase(final PurchaseBean purchaseInfo) {
        owner.verifying = false;
        owner.queryUrl = DataUtils.bytesToString(
                JNIOmClient.GetQueryIAPOrderStatusLinkUrl(
                        DataUtils.utf8Bytes(purchaseInfo.getPurchaseToken())));
        String string = LangUtil.format(
                "%s, %s ...",
                LangUtil.translate("正在验证付款信息"),
                LangUtil.translate("请稍候"));
        // The dialog must be stored before polling starts, because VerifyPurchaseTask dismisses
        // owner.progressDialog.
        owner.progressDialog = oFun.showProgressDialog(owner, string, null);

        // Stamped before the first request, since every retry measures its 30 s limit from this
        // time.
        owner.purchaseStartTime = System.currentTimeMillis();
        owner.new VerifyPurchaseTask().execute(owner.queryUrl);
    }

    @Override
    public void onResult(int state, String msg) {}

}
