/*
 * Lets a tab supply its info and receive visibility and activity-result callbacks.
 */
package com.aldador.aldadorMap;

import android.content.Intent;

interface TabCallback {
    TabInfo getOvTabInfo();
    void onTabVisibilityChanged(boolean visible);
    void onTabResult(int requestCode, int resultCode, Intent data);
}
