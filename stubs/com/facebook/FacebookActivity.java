/*
 * Stand-in for Facebook's login screen: the user enters the Facebook account (e-mail or phone) and
 * continues, granting the asked permissions. The result Intent carries the user id (made from the
 * account) and a token for it and the permissions; "Continue" with no account returns an error,
 * "Cancel" or back returns nothing.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookActivity extends Activity {

    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook to " + getApplicationInfo().loadLabel(getPackageManager())
                + "\nasks for: " + getIntent().getStringArrayListExtra("permissions"));
        root.addView(title);
        account = new EditText(this);
        account.setHint("Email or phone");
        root.addView(account);
        Button login = new Button(this);
        login.setText("Continue");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(account.getText().toString().trim());
            }
        });
        root.addView(login);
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

    private void login(String name) {
        Intent result = new Intent();
        if (name.isEmpty()) {
            result.putExtra("error", "no Facebook account entered");
        } else {
            String userId = String.valueOf(UUID.nameUUIDFromBytes(("facebook:" + name).getBytes(StandardCharsets.UTF_8))
                    .getMostSignificantBits() & Long.MAX_VALUE);
            String grant = userId + "|" + getIntent().getStringArrayListExtra("permissions") + "|" + System.currentTimeMillis();
            result.putExtra("userId", userId).putExtra("token",
                    Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
