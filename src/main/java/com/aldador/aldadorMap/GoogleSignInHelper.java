/*
 * Starts Google sign-in and reads the ID token from its result. Callers launch the Intent from
 * createSignInIntent, then pass the returned result Intent to getIdToken2. The constructor
 * configures the client once to request an ID token and the email address.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;

public class GoogleSignInHelper implements IntentSource {
    private Activity activity;
    private GoogleSignInClient signInClient;

    public GoogleSignInHelper(Activity activity) {
        this.activity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("你的web_client_id")
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public String getIdToken2(Intent data) throws ApiException {
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        return account.getIdToken();
    }

    @Override
    public Intent createSignInIntent() {
        return signInClient.getSignInIntent();
    }

}
