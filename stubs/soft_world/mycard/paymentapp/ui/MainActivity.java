/*
 * Stand-in for the downloaded MyCard payment app's main screen (loaded by PluginApplication and
 * started by PaySdkActivity with AuthCode, isTest, isBeta, Ver and Count/ParamN). "MyCard" pays in
 * the app: a billing service, it answers unpaid unless a test sets the private field paid; "Web"
 * hands the payment to the host's web view (result code 1 with its address and messages).
 */
package soft_world.mycard.paymentapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        final String authCode = in.getStringExtra("AuthCode");
        StringBuilder info = new StringBuilder("AuthCode: " + authCode + "\nVer: " + in.getStringExtra("Ver"));
        for (int i = 0; i < in.getIntExtra("Count", 0); i++) {
            info.append("\n").append(in.getStringExtra("Param" + i));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(info);
        root.addView(text);
        Button pay = new Button(this);
        pay.setId(android.R.id.button1);
        pay.setText("MyCard");
        pay.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("PaySdkResult", billingResult(authCode)));
            finish();
        });
        root.addView(pay);
        Button web = new Button(this);
        web.setId(android.R.id.button2);
        web.setText("Web");
        web.setOnClickListener(v -> {
            String host = in.getBooleanExtra("isTest", true) ? "testapi" : "api";
            setResult(1, new Intent()
                    .putExtra("URL", "https://" + host + ".payment.example/MyBillingPay/Web?AuthCode=" + authCode)
                    .putExtra("Success", "付款成功").putExtra("Fail", "付款失敗").putExtra("Confirm", "確定"));
            finish();
        });
        root.addView(web);
        setContentView(root);
    }

    // 付款結果: payResult 3 = 已付款
    public static String billingResult(String authCode) {
        try {
            return new JSONObject().put("returnCode", "1").put("payResult", paid ? "3" : "0")
                    .put("AuthCode", authCode).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
