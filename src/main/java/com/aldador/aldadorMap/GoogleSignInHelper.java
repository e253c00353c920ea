package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.android.gms.auth.api.signin.c_2;
import com.google.android.gms.common.api.ApiException;

/**
 * Wraps the Google sign-in client and requests an ID token for the configured server client id.
 */
public class GoogleSignInHelper implements IntentSource {
    private Activity activity;
    private c_2 signInClient;

    public GoogleSignInHelper(Activity activity) {
        this.activity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .d("你的web_client_id")
                .b()
                .a();
        signInClient = a_2.a(activity, gso);
    }

    @Override
    public String getIdToken2(Intent data) {
        // Throws ApiException when the result intent carries a sign-in error, so callers must
        // handle it.
        GoogleSignInAccount account = a_2.c(data).j(ApiException.class);
        return account.getIdToken();
    }

    @Override
    public Intent createSignInIntent() {
        return signInClient.t();
    }

}
