/*
 * Declares a callback that takes a network change receiver, a context and an intent.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;

interface IntentReceiver {
    void onReceive(NetworkChangeReceiver intentManager, Context context, Intent intent);
}
