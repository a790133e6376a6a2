/*
 * Wraps one platform Toast made in makeText, which is the only way to get an instance. setText and
 * show pass straight through, so the same object can be shown again with new text.
 */
package com.fenrevo.paysdk.view.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * SDK 的提示框，包装系统 Toast
 */
public class CustomToast {
    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    public static CustomToast makeText(Context context, String text, int duration) {
        return new CustomToast(Toast.makeText(context, text, duration));
    }

    public void setText(String text) {
        toast.setText(text);
    }

    public void show() {
        toast.show();
    }
}
