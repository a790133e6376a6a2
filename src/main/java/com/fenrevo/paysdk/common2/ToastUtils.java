/*
 * Shows short toasts through CustomToast and hides the soft keyboard. From Android 9 on, each call
 * builds a new toast. On older versions, one toast built on the application context is reused: its
 * text is replaced when the message changes, and it is shown again for a repeated message. The
 * static fields hold that reused toast and the last text and times, so this state is shared by
 * every caller.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenrevo.paysdk.view.toast.CustomToast;

public class ToastUtils {
	protected static CustomToast toastView = null;
	private static String lastToastText;
	private static long lastToastTime;
	private static long currentTime;

	public ToastUtils() {
	}

	private static void showToast(Context context, String content) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			CustomToast toast = CustomToast.makeText(context, content, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			if (toastView == null) {
				toastView = CustomToast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
				toastView.show();
				lastToastTime = System.currentTimeMillis();
			} else {
				currentTime = System.currentTimeMillis();
				if (content.equals(lastToastText)) {
					if (currentTime - lastToastTime > 0) {
						// 显示Toast
						toastView.show();
					}
				} else {
					lastToastText = content;
					toastView.setText(content);
					toastView.show();
				}
			}

			lastToastTime = currentTime;
		}
	}

	public static void showText(Context context, String content) {
		showToast(context, content);
	}

	public static void hideKeyboard(Context context, View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Looks up the string resource named resName through ResourceUtil and shows its text as a
	 * toast.
	 */
	public static void showStringResource(Context context, String resName) {
		String msg = context.getResources().getString(ResourceUtil.getResourceId(context, "string", resName));
		showToast(context, msg);
	}
}
