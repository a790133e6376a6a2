package com.fenrevo.paysdk;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.fenrevo.open.HcplaySettings;
import com.fenrevo.paysdk.common2.StringUtil;
import com.fenrevo.paysdk.payment.PayManager;

import google.pay.GooglePlugin;

public class SdkCore {

	private static SdkCore instance = null;

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// 谷歌支付的请求码
		if(requestCode == 983041) {
			SdkCore.getInstance().payHelper.onActivityResult(requestCode, resultCode, data);
			return true;
		}else if(PayManager.getInstance().onPaymentResult(requestCode, resultCode, data)) {
			return true;
		}

		return false;
	}

	public static SdkCore getInstance() {
		if (instance == null) {
			instance = new SdkCore();
		}

		return instance;
	}

	public void initAdjust(Activity activity) {

		//Adjust的SDK初始化
		String app_token = HcplaySettings.getInstance().getAdjustToken(activity);
		String env = "production";
		if (HcplaySettings.getInstance().getAdjustIsSandbox(activity).equals("1")) {
			env = AdjustConfig.ENVIRONMENT_SANDBOX;
		}
		AdjustConfig config = new AdjustConfig(activity, app_token, env);

		// 密钥
		String AdjustSecret = HcplaySettings.getInstance().getAdjustSecret(activity);
		int secretId = !StringUtil.isEmpty(AdjustSecret) ? Integer.parseInt(AdjustSecret) : 0;
		String Info1 = HcplaySettings.getInstance().getAdjustInfo1(activity);
		int info1 = !StringUtil.isEmpty(Info1) ? Integer.parseInt(Info1) : 0;
		String Info2 = HcplaySettings.getInstance().getAdjustInfo2(activity);
		int info2 = !StringUtil.isEmpty(Info2) ? Integer.parseInt(Info2) : 0;
		String Info3 = HcplaySettings.getInstance().getAdjustInfo3(activity);
		int info3 = !StringUtil.isEmpty(Info3) ? Integer.parseInt(Info3) : 0;
		String Info4 = HcplaySettings.getInstance().getAdjustInfo4(activity);
		int info4 = !StringUtil.isEmpty(Info4) ? Integer.parseInt(Info4) : 0;

		config.setAppSecret(secretId, info1, info2, info3, info4);
		if (HcplaySettings.getInstance().getAdjustIsSandbox(activity).equals("1")) {
			config.setLogLevel(LogLevel.VERBOSE);
		}
		Adjust.onCreate(config);

		payHelper = new GooglePlugin(activity);
	}

	private GooglePlugin payHelper = null;

	public GooglePlugin getPayHelper() {
		return payHelper;
	}
}
