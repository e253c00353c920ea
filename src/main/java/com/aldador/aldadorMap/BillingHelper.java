/*
 * Wraps a Play Billing client behind the ContentPanel methods and reports every outcome through
 * one PurchaseCallback. Call setListener first and then reset(), which builds and connects the
 * client; setItems, setLoading and showDialog each check the connection first and report state -1
 * when it is missing. Purchase updates, product queries and purchase queries all come back on
 * asynchronous lambdas, which turn the library's results into MapEntryData or PurchaseBean
 * objects. destroy() ends the connection and clears both the client and the listener, so
 * setListener and reset must be called again before reuse.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helper for Google Play Billing operations.
 */
public class BillingHelper implements ContentPanel {

    /**
     * Held so the billing client is always built against the application context, whatever context
     * was passed in.
     */
    private final Context appContext;
    /**
     * Null until reset() runs and again after destroy(); the other operations check it through
     * ensureConnected().
     */
    private BillingClient billingClient;
    /**
     * Every callback path checks this for null first, so results arriving with no listener set are
     * dropped silently.
     */
    private PurchaseCallback listener;

    public BillingHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Maps each ProductDetails to a MapEntryData: label holds the title, tag holds the details
     * object itself (later passed back to showDialog), description holds the formatted price,
     * timestamp holds the price in micros and path holds the currency code.
     */
    private List buildProductList(List details, String oType) {
        List result = new ArrayList();
        for (Iterator it = details.iterator(); it.hasNext();) {
            ProductDetails detail = (ProductDetails) it.next();
            MapEntryData mItem = new MapEntryData();
            mItem.label = detail.getTitle();
            mItem.tag = detail;
            // A one-time product has no offer token, so extra is set to null; its price fields
            // stay unset when the library supplies no one-time offer.
            if ("inapp".equals(oType)) {
                ProductDetails.OneTimePurchaseOfferDetails priceData = detail.getOneTimePurchaseOfferDetails();
                if (priceData != null) {
                    mItem.description = priceData.getFormattedPrice();
                    // Prices are in micros, so a price of 0.99 is stored as 990000.
                    mItem.timestamp = priceData.getPriceAmountMicros();
                    mItem.path = priceData.getPriceCurrencyCode();
                }
                mItem.extra = null;
            } else if ("subs".equals(oType)) {
                List offers = detail.getSubscriptionOfferDetails();
                if (offers != null && !offers.isEmpty()) {
                    // Only the first subscription offer is used, and its token in extra is what
                    // showDialog later expects as its offer-token argument.
                    ProductDetails.SubscriptionOfferDetails offer = (ProductDetails.SubscriptionOfferDetails) offers.get(0);
                    mItem.extra = offer.getOfferToken();
                    List phases = offer.getPricingPhases().getPricingPhaseList();
                    if (!phases.isEmpty()) {
                        // Only the first pricing phase supplies the price, so a subscription with
                        // an introductory phase shows that first phase's price.
                        ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) phases.get(0);
                        mItem.description = phase.getFormattedPrice();
                        mItem.timestamp = phase.getPriceAmountMicros();
                        mItem.path = phase.getPriceCurrencyCode();
                    }
                }
            }
            result.add(mItem);
        }
        return result;
    }

    /**
     * Copies the purchase fields into a PurchaseBean; productId is the first of the product ids,
     * and both id fields stay unset when the purchase lists no products.
     */
    public static PurchaseBean toPurchaseBean(Purchase purchase) {
        if (purchase == null) return null;
        PurchaseBean bean = new PurchaseBean();
        bean.setPackageName(purchase.getPackageName());
        bean.setPurchaseToken(purchase.getPurchaseToken());
        bean.setOrderId(purchase.getOrderId());
        bean.setDeveloperPayload(purchase.getDeveloperPayload());
        bean.setPurchaseTime(purchase.getPurchaseTime());
        bean.setPurchaseState(purchase.getPurchaseState());
        bean.setAutoRenewing(purchase.isAutoRenewing());
        bean.setAcknowledged(purchase.isAcknowledged());
        List productIds = purchase.getProducts();
        if (!productIds.isEmpty()) {
            bean.setProductIds(new ArrayList(productIds));
            if (!productIds.isEmpty()) {
                bean.setProductId((String) productIds.get(0));
            }
        }
        bean.setSignature(purchase.getSignature());
        return bean;
    }

    /**
     * Returns false and reports state -1, the library's code for a disconnected service, when
     * reset() has not run or the client is not ready.
     */
    private boolean ensureConnected() {
        if (billingClient == null || !billingClient.isReady()) {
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
        // An already-ready client is reused, and the listener is told it is connected right away
        // instead of a second client being built.
        if (billingClient != null && billingClient.isReady()) {
            notifyConnected();
            return;
        }
        BillingHelper helper = this;
        PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> {
            // Updates that arrive while no listener is set are dropped.
            if (helper.listener == null) return;
            int responseCode = billingResult.getResponseCode();
            // Code 0 (OK) with a list delivers each purchase separately through onPurchase,
            // whatever its purchase state.
            if (responseCode == 0 && purchases != null) {
                for (Iterator it = purchases.iterator(); it.hasNext();) {
                    Purchase purchase = (Purchase) it.next();
                    PurchaseBean bean = helper.toPurchaseBean(purchase);
                    helper.listener.onPurchase(bean);
                }
            } else if (responseCode == 1) {
                helper.listener.onDisconnected();
            } else {
                helper.listener.onError(responseCode, billingResult.getDebugMessage());
            }
        };
        // Pending purchases are enabled for one-time products, so purchases waiting for payment
        // can reach the update listener.
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(purchasesListener)
                .enablePendingPurchases(params)
                .enableAutoServiceReconnection()
                .build();
        // Connection runs asynchronously, and onConnected or onStateChanged arrives later on this
        // callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The listener is read when setup finishes, not when reset() was called, so one
                // set in between still receives the result.
                if (listener == null) return;
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    notifyConnected();
                } else {
                    listener.onStateChanged(responseCode);
                }
            }

            // A lost service connection is not passed to the listener; the client was built with
            // automatic service reconnection.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void setItems(List pack, boolean zoneState) {
        if (!ensureConnected()) {
            return;
        }
        String oType;
        // zoneState selects the query type: true queries subscriptions and false queries one-time
        // products, and the same type is used for every id in pack.
        if (zoneState) {
            oType = "subs";
        } else {
            oType = "inapp";
        }
        List products = new ArrayList();
        // pack must hold only Strings; any other element throws a ClassCastException during this
        // loop.
        for (String productId : (List<String>) pack) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(oType).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        BillingHelper helper = this;
        String productType = oType;
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
            if (helper.listener == null) return;
            int responseCode = billingResult.getResponseCode();
            if (responseCode == 0) {
                // The type captured at query time selects how buildProductList reads prices.
                List productList = helper.buildProductList(productDetailsResult.getProductDetailsList(), productType);
                helper.listener.onProductsLoaded(productList);
            } else {
                // A failed product query goes to onResult, not onError as failed purchase updates
                // do.
                helper.listener.onResult(responseCode, billingResult.getDebugMessage());
            }
        });
    }

    @Override
    public void setLoading(boolean restore) {
        if (!ensureConnected()) {
            return;
        }
        String type;
        // restore chooses subscriptions when true and one-time products when false.
        if (restore) {
            type = "subs";
        } else {
            type = "inapp";
        }
        QueryPurchasesParams pParam = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();
        BillingHelper helper = this;
        billingClient.queryPurchasesAsync(pParam, (billingResult, purchaseList) -> {
            if (helper.listener == null) return;
            // A failed query produces no callback at all.
            if (billingResult.getResponseCode() == 0) {
                for (Purchase p : purchaseList) {
                    // Only purchases that are both acknowledged and in purchase state 1
                    // (purchased) are reported; pending or unacknowledged ones are skipped.
                    if (p.isAcknowledged() && p.getPurchaseState() == 1) {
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
        // product must be the ProductDetails held in MapEntryData.tag; anything else returns
        // without a callback.
        if (!(product instanceof ProductDetails)) {
            return;
        }
        ProductDetails productDetails = (ProductDetails) product;
        BillingFlowParams params;
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // For subscriptions, pass the offer token from MapEntryData.extra; for one-time products
        // it is null and no token is set.
        if (accountId != null) {
            builder.setOfferToken(accountId);
        }
        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(builder.build()));
        if (fsKey != null) {
            flowBuilder.setObfuscatedAccountId(fsKey);
        }
        if (profileId != null) {
            flowBuilder.setObfuscatedProfileId(profileId);
        }
        params = flowBuilder.build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void destroy() {
        // endConnection() is called only while isReady() reports true. The client is dropped either
        // way, so the next reset() builds a new one.
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
        // Clearing the listener makes any later asynchronous results return early in their null
        // checks.
        listener = null;
    }

    @Override
    public void setListener(PurchaseCallback callback) {
        // Replaces the single receiver of all billing callbacks, including results of requests
        // started before the change.
        this.listener = callback;
    }
}
