/*
 * Starts Adjust attribution tracking and sets up the Google sign-in helper, then routes activity
 * results to whichever handler claims them. A lazily created singleton holds the GooglePlugin.
 * That plugin is built only inside initAdjust, so initAdjust must run before a Google login result
 * arrives, or payHelper is still null. onActivityResult checks the Google login request code
 * first, then offers the result to PayManager, and reports whether either one consumed it.
 */
package com.fenrevo.paysdk;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.payment.PayManager;

import google.pay.GooglePlugin;

public class SdkCore {

	private static SdkCore instance = null;

	/**
	 * Returns true when the result was handled, so the caller can skip its own handling. The login
	 * code is matched first, so PayManager never receives that request code.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// 谷歌登录的请求码
		if(requestCode == Constant.ACT_REQ_CODE_GP_LOGIN) {
			SdkCore.getInstance().payHelper.onActivityResult(requestCode, resultCode, data);
			return true;
		}else if(PayManager.getInstance().onPaymentResult(requestCode, resultCode, data)) {
			return true;
		}

		return false;
	}

	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static SdkCore getInstance() {
		if (instance == null) {
			instance = new SdkCore();
		}

		return instance;
	}

	public void initAdjust(Activity activity) {

		//Adjust的SDK初始化
		String appToken = HcplaySettings.getInstance().getAdjustToken(activity);
		// Sandbox is chosen only when the setting is exactly "1"; any other value keeps
		// production.
		String env = "production";
		if (HcplaySettings.getInstance().getAdjustIsSandbox(activity).equals("1")) {
			env = AdjustConfig.ENVIRONMENT_SANDBOX;
		}
		AdjustConfig config = new AdjustConfig(activity, appToken, env);

		// 密钥
		String secretIdText = HcplaySettings.getInstance().getAdjustSecret(activity);
		// An empty setting becomes 0. A non-numeric one makes Integer.parseInt throw
		// NumberFormatException, which stops initialisation before Adjust.onCreate runs. The four
		// info values below follow the same rule.
		int secretId = !StringUtil.isEmpty(secretIdText) ? Integer.parseInt(secretIdText) : 0;
		String info1Text = HcplaySettings.getInstance().getAdjustInfo1(activity);
		int info1 = !StringUtil.isEmpty(info1Text) ? Integer.parseInt(info1Text) : 0;
		String info2Text = HcplaySettings.getInstance().getAdjustInfo2(activity);
		int info2 = !StringUtil.isEmpty(info2Text) ? Integer.parseInt(info2Text) : 0;
		String info3Text = HcplaySettings.getInstance().getAdjustInfo3(activity);
		int info3 = !StringUtil.isEmpty(info3Text) ? Integer.parseInt(info3Text) : 0;
		String info4Text = HcplaySettings.getInstance().getAdjustInfo4(activity);
		int info4 = !StringUtil.isEmpty(info4Text) ? Integer.parseInt(info4Text) : 0;

		config.setAppSecret(secretId, info1, info2, info3, info4);
		// Verbose Adjust logging follows the same "1" sandbox flag.
		if (HcplaySettings.getInstance().getAdjustIsSandbox(activity).equals("1")) {
			config.setLogLevel(LogLevel.VERBOSE);
		}
		Adjust.onCreate(config);

		// Built only after Adjust has started. Until this method has run once, getPayHelper
		// returns null.
		payHelper = new GooglePlugin(activity);
	}

	private GooglePlugin payHelper = null;

	public GooglePlugin getPayHelper() {
		return payHelper;
	}
}
