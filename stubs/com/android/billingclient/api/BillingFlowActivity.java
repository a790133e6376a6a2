// Stand-in for Google Play's purchase screen: shows the product and, when closed, ends the flow
// through BillingClient (cancelled unless a test has set the store paid).
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BillingFlowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(this);
        product.setText("Google Play: " + getIntent().getStringExtra("sku"));
        layout.addView(product);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void finish() {
        super.finish();
        BillingClient.endFlow();
    }
}
