/*
 * Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin.GoogleSignInClient):
 * getSignInIntent() opens the stand-in's sign-in screen, GoogleSignInActivity.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/**
 * The sign-in Intent opens this stub's own GoogleSignInActivity, unlike Play services' sign-in
 * screen.
 */
public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInActivity.class)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
