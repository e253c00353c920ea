package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.u_2;
import com.android.billingclient.api.v_2;
import com.android.billingclient.api.x_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helper for Google Play Billing operations.
 */
public class BillingHelper implements ContentPanel {

    /**
     * The application context is held, so the billing client does not keep an activity alive.
     */
    private final Context appContext;
    private b_2 billingClient;
    private PurchaseCallback listener;

    public BillingHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Each result holds the product detail in tag, which showDialog later expects as its product.
     * Types other than "inapp" and "subs" get only label and tag.
     */
    private List buildProductList(List details, String oType) {
        List result = new ArrayList();
        for (Iterator it = details.iterator(); it.hasNext();) {
            p_2 detail = (p_2) it.next();
            MapEntryData mItem = new MapEntryData();
            mItem.label = detail.c();
            mItem.tag = detail;
            if ("inapp".equals(oType)) {
                p_2.b_2 priceData = detail.a();
                if (priceData != null) {
                    mItem.description = priceData.a();
                    mItem.timestamp = priceData.c();
                    mItem.path = priceData.d();
                }
                mItem.extra = null;
            } else if ("subs".equals(oType)) {
                // Only the first offer and its first pricing phase are used. Later offers are
                // ignored.
                List offers = detail.e();
                if (offers != null && !offers.isEmpty()) {
                    p_2.e_2 offer = (p_2.e_2) offers.get(0);
                    mItem.extra = offer.a();
                    List phases = offer.b().a();
                    if (!phases.isEmpty()) {
                        p_2.c_2 phase = (p_2.c_2) phases.get(0);
                        mItem.description = phase.a();
                        mItem.timestamp = phase.b();
                        mItem.path = phase.c();
                    }
                }
            }
            result.add(mItem);
        }
        return result;
    }

    /**
     * A null purchase gives null.
     */
    public static PurchaseBean toPurchaseBean(com.android.billingclient.api.s_2 purchase) {
        if (purchase == null) return null;
        PurchaseBean bean = new PurchaseBean();
        bean.setPackageName(purchase.d());
        bean.setPurchaseToken(purchase.h());
        bean.setOrderId(purchase.b());
        bean.setDeveloperPayload(purchase.a());
        bean.setPurchaseTime(purchase.g());
        bean.setPurchaseState(purchase.f());
        bean.setAutoRenewing(purchase.k());
        bean.setAcknowledged(purchase.j());
        List productIds = purchase.e();
        // With an empty product list, productIds and productId stay unset. Otherwise the ids are
        // copied into a new list and the first one becomes productId.
        if (!productIds.isEmpty()) {
            bean.setProductIds(new ArrayList(productIds));
            if (!productIds.isEmpty()) {
                bean.setProductId((String) productIds.get(0));
            }
        }
        bean.setSignature(purchase.i());
        return bean;
    }

    /**
     * On failure this reports -1 through onStateChanged when a listener is set, so callers can
     * simply return.
     */
    private boolean ensureConnected() {
        if (billingClient == null || !billingClient.b()) {
            if (listener != null) {
                listener.onStateChanged(-1);
            }
            return false;
        }
        return true;
    }

    private void notifyConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void reset() {
        // If a connected client already exists, only onConnected is sent and no new client is
        // built.
        if (billingClient != null && billingClient.b()) {
            notifyConnected();
            return;
        }
        BillingHelper helper = this;
        u_2 purchasesListener = (billingResult, purchases) -> {
            // The listener is read when the callback fires, so callbacks arriving after destroy()
            // are dropped.
            if (helper.listener == null) return;
            int responseCode = billingResult.c();
            // Code 0 with purchases sends each one to onPurchase, code 1 goes to onDisconnected,
            // and every other code goes to onError.
            if (responseCode == 0 && purchases != null) {
                for (Iterator it = purchases.iterator(); it.hasNext();) {
                    com.android.billingclient.api.s_2 purchase = (com.android.billingclient.api.s_2) it.next();
                    PurchaseBean bean = helper.toPurchaseBean(purchase);
                    helper.listener.onPurchase(bean);
                }
            } else if (responseCode == 1) {
                helper.listener.onDisconnected();
            } else {
                helper.listener.onError(responseCode, billingResult.a());
            }
        };
        o_2 params = o_2.c().b().a();
        billingClient = b_2.d(appContext)
                .d(purchasesListener)
                .c(params)
                .b()
                .a();
        billingClient.g(new e_2() {
            @Override
            public void a(h_2 billingResult) {
                if (listener == null) return;
                int responseCode = billingResult.c();
                // Code 0 sends onConnected. Any other code is passed to onStateChanged.
                if (responseCode == 0) {
                    notifyConnected();
                } else {
                    listener.onStateChanged(responseCode);
                }
            }

            @Override
            public void b() {
            }
        });
    }

    @Override
    public void setItems(List pack, boolean zoneState) {
        if (!ensureConnected()) {
            return;
        }
        String oType;
        // zoneState true queries subscriptions; false queries one-time products. Every id in pack
        // uses that one type.
        if (zoneState) {
            oType = "subs";
        } else {
            oType = "inapp";
        }
        List products = new ArrayList();
        for (String productId : (List<String>) pack) {
            products.add(v_2.b_2.b().b(productId).c(oType).a());
        }
        v_2 params = v_2.a().b(products).a();
        BillingHelper helper = this;
        String productType = oType;
        billingClient.e(params, (billingResult, productDetailsResult) -> {
            if (helper.listener == null) return;
            int responseCode = billingResult.c();
            if (responseCode == 0) {
                List productList = helper.buildProductList(productDetailsResult.a(), productType);
                helper.listener.onProductsLoaded(productList);
            } else {
                helper.listener.onResult(responseCode, billingResult.a());
            }
        });
    }

    /**
     * restore true queries subscriptions; false queries one-time products.
     */
    @Override
    public void setLoading(boolean restore) {
        if (!ensureConnected()) {
            return;
        }
        String type;
        if (restore) {
            type = "subs";
        } else {
            type = "inapp";
        }
        x_2 pParam = x_2.b()
                .b(type)
                .a();
        BillingHelper helper = this;
        billingClient.f(pParam, (billingResult, purchaseList) -> {
            if (helper.listener == null) return;
            // Only purchases whose acknowledged flag is set and whose purchase state is 1 are
            // forwarded. A non-zero result is dropped without a callback.
            if (billingResult.c() == 0) {
                for (com.android.billingclient.api.s_2 p : purchaseList) {
                    if (p.j() && p.f() == 1) {
                        PurchaseBean bean = helper.toPurchaseBean(p);
                        helper.listener.onPurchase(bean);
                    }
                }
            }
        });
    }

    @Override
    public void showDialog(Activity activity, Object product, String accountId, String fsKey, String profileId) {
        if (!ensureConnected()) {
            return;
        }
        // Only a product detail object, as stored in the tag by buildProductList, can start the
        // flow. Anything else returns silently.
        if (!(product instanceof p_2)) {
            return;
        }
        p_2 productDetails = (p_2) product;
        f_2 params;
        f_2.b_2.a_2 builder = f_2.b_2.b().c(productDetails);
        // Null identifiers are left out of the parameters, not passed as null.
        if (accountId != null) {
            builder.b(accountId);
        }
        f_2.a_2 flowBuilder = f_2.b().d(Collections.singletonList(builder.a()));
        if (fsKey != null) {
            flowBuilder.b(fsKey);
        }
        if (profileId != null) {
            flowBuilder.c(profileId);
        }
        params = flowBuilder.a();
        billingClient.c(activity, params);
    }

    @Override
    public void destroy() {
        // a() is called only while b() reports true. The client is dropped either way, so the next
        // reset() builds a new one.
        if (billingClient != null) {
            if (billingClient.b()) {
                billingClient.a();
            }
            billingClient = null;
        }
        listener = null;
    }

    @Override
    public void setListener(PurchaseCallback callback) {
        this.listener = callback;
    }
}
