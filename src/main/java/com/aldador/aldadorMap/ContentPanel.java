/*
 * Declares what a content list panel offers: reset, set items with optional scroll to bottom, show
 * a dialog, set a purchase listener, toggle loading and destroy.
 */
package com.aldador.aldadorMap;

import android.app.Activity;

import java.util.List;

public interface ContentPanel {
    void reset();
    void setItems(List items, boolean scrollToBottom);
    void showDialog(final Activity act, Object obj, String sInfoCaptionS, String sInfoS, String sInfoCaptionS2);
    void setListener(PurchaseCallback listener);
    void setLoading(boolean isLoading);
    void destroy();
}
