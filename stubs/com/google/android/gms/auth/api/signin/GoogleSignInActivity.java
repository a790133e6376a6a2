/*
 * Stand-in for Google's sign-in screen: lists the device's Google accounts (AccountManager, type
 * "com.google") to pick from. The picked account goes back in the result Intent with its id (made
 * from the address), display name (the address) and an id token for the requested server client id; "Cancel" or
 * back returns no account.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Choose an account to continue to " + getApplicationInfo().loadLabel(getPackageManager()));
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(accounts[position].name);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    private void pick(String email) {
        String id = String.valueOf(UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        String clientId = getIntent().getStringExtra("serverClientId");
        String idToken = null;
        if (clientId != null) {
            JSONObject claims = new JSONObject();
            try {
                // These claims have no iss or exp, which real Google id tokens always carry.
                claims.put("aud", clientId).put("sub", id).put("iat", System.currentTimeMillis() / 1000);
                if (getIntent().getBooleanExtra("requestEmail", false)) {
                    claims.put("email", email);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The token is only the base64url-encoded claims, while a real Google id token is a
            // signed JWT with header, payload and signature, so a server that verifies it would
            // reject this one.
            idToken = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        setResult(RESULT_OK, new Intent().putExtra("id", id)
                .putExtra("displayName", email)
                .putExtra("idToken", idToken));
        finish();
    }
}
