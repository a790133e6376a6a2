/*
 * Stand-in for the payment app's billing screen, which PaySdkActivity starts with the web page's
 * Call_iStyle information. It finishes that billing: unpaid unless a test has set the main
 * screen's private field paid.
 */
package soft_world.mycard.paymentapp.ui.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import org.json.JSONObject;

import soft_world.mycard.paymentapp.ui.MainActivity;

public class BillingWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String info = getIntent().getStringExtra("Call_iStyle");
        String authCode;
        try {
            authCode = new JSONObject(info).optString("AuthCode");
        } catch (Exception e) {
            authCode = "";
        }
        final String result = MainActivity.billingResult(authCode);
        Button pay = new Button(this);
        pay.setId(android.R.id.button1);
        pay.setText("MyCard");
        pay.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("PaySdkResult", result));
            finish();
        });
        setContentView(pay);
    }
}
