/*
 * Starts PaySdkActivity for a result under request code 9999, passing the auth code and
 * test-environment flag as extras. The calling activity receives the outcome in its own
 * onActivityResult.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;

/**
 * 金流服務啟動器(Launcher)
 *
 */
public class PaySdkLauncher {

    private Intent intent;
    private Activity activity;

    public PaySdkLauncher(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, PaySdkActivity.class);
    }

    private void putParams(boolean isTest, String authCode) {
        intent.putExtra("AuthCode", authCode);
        intent.putExtra("isTest", isTest);
    }

    /**
     * 呼叫此method啟動金流介面
     *
     * @param isTest true為測試環境;false為正式環境
     */
    public void launch(boolean isTest, String authCode) {
        putParams(isTest, authCode);
        activity.startActivityForResult(intent, 9999);
    }
}
