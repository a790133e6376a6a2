/*
 * Shows or dismisses a dialog only while its activity is alive and the dialog is in the opposite
 * state, and converts dp to pixels.
 */
package app.payment.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * 對話框顯示/關閉與 dp 換算
 */
public class DisplayUtil {

    // Activity 已結束時不顯示
    public static void showDialog(Activity activity, Dialog dialog) {
        if (activity != null && !activity.isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Activity activity, Dialog dialog) {
        if (activity != null && !activity.isDestroyed() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
