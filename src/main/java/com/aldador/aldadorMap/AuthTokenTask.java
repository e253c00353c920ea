/*
 * Asks the authentication service for a phone-number token and reports the outcome on the main
 * thread. The request uses the phone number plus the URL, key and secret from AppSettings. On
 * success the token is read from a JSON string nested under Data and a success alert is shown. The
 * token is handed to JNIOMapSrv, and feature 57 opened, only from that alert's listener. Any other
 * reply, and any exception during the request or parsing, shows the same failure alert.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.PhoneAuthClient;
import com.aldador.aldadorLib.ThreadUtil;

import org.json.JSONObject;

/**
 * 子线程类：向认证服务请求 token 并回传 MapActivity
 */
class AuthTokenTask implements Runnable {
    final aldadorMapActivity activity;
    final String phone;

    AuthTokenTask(aldadorMapActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void run() {
        try {
            // The request is blocking and runs on whatever thread calls run(). Every UI step below
            // is therefore posted through ThreadUtil.runOnMain.
            String response = new PhoneAuthClient(
                AppSettings.geoVisAuthUrl,
                AppSettings.geoVisAuthKey,
                AppSettings.geoVisAuthSecret,
                null,
                null
            ).requestPhoneAuth(phone);

            JSONObject obj = new JSONObject(response);
            // If Success is anything other than "true", the failure alert is shown. Bad JSON or a missing
            // key throws and ends in the failure alert.
            if ("true".equals(obj.getString("Success"))) {
                String data = obj.getString("Data");
                // Data holds a JSON document as a string rather than a nested object, so it is
                // parsed a second time to reach token.
                JSONObject dataObj = new JSONObject(data);
                String token = dataObj.getString("token");

                ThreadUtil.runOnMain(() -> {
                    // Nothing changes until the dialog's listener fires: the token is stored and
                    // feature 57 opened only then, in that order.
                    oFun.showAlertWithListener(activity, null,
                            LangUtil.translate("身份认证成功"), (dialog, which) -> {
                    JNIOMapSrv.SetGeoVisToken(DataUtils.utf8Bytes(token));
                    oFun.openFeature(activity, 57, false, null);
                    });
                });
            } else {
                ThreadUtil.runOnMain(() -> {
                    oFun.showAlert(activity, null, LangUtil.translate("认证失败"));
                });
            }
        } catch (Exception e) {
            ThreadUtil.runOnMain(() -> {
                oFun.showAlert(activity, null, LangUtil.translate("认证失败"));
            });
        }
    }
}
