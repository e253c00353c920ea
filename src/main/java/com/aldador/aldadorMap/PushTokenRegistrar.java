/*
 * Obtains a Firebase Cloud Messaging token once and stores it in the native config store under
 * "strPushToken". When a stored token already exists, nothing else runs. Otherwise it checks
 * Google Play services, may request the notification permission, and starts an asynchronous token
 * fetch whose success handler writes the token as UTF-8 bytes.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushTokenRegistrar implements ActivityCallback {
    @Override
    public void accept(Activity act) {
        String tokenThis = DataUtils.bytesToString(JNIOMapSrv.DbGetCfgBlob("strPushToken"));
        // A non-empty stored token ends the work, so after one successful fetch later calls return
        // here.
        if(!tokenThis.isEmpty()) return;

        int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act);
        if(ret != ConnectionResult.SUCCESS) {
            // Shows the Play services resolution dialog with request code 1001 and stops; no token
            // is requested on this path.
            GoogleApiAvailability.getInstance().getErrorDialog(act, ret, 1001).show();
            return;
        }

        // The permission request does not wait for the user's answer, so the token fetch below
        // starts in either case.
        if (Build.VERSION.SDK_INT >= 33) { // Android 13+
            if (ContextCompat.checkSelfPermission(act, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 23011);
        }

        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener((s)->{
                    // A failed fetch writes nothing, so the stored value stays empty and the next
                    // accept call tries again.
                    if (s.isSuccessful()){
                        String token = s.getResult();
                        JNIOMapSrv.DbSetCfgBlob("strPushToken", DataUtils.utf8Bytes(token));
                    }
                });
    }
}
