/*
 * Listener for purchase events: billing connection changes, errors, loaded products, completed
 * purchases, results and state changes.
 */
package com.aldador.aldadorMap;

import java.util.List;

/**
 * Purchase event listener
 */
public interface PurchaseCallback {
    void onConnected();
    void onDisconnected();
    void onError(int code, String message);
    void onProductsLoaded(List products);
    void onPurchase(PurchaseBean purchaseBean);
    void onResult(int code, String message);
    void onStateChanged(int state);
}
