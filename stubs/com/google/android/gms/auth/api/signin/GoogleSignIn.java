/*
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn): getClient and
 * getSignedInAccountFromIntent, which reads the account GoogleSignInActivity returned; no account
 * (cancelled) fails with ApiException 12501.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(12501, "sign in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("idToken")), null);
    }
}
