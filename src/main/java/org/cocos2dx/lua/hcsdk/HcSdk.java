/*
 * Bridges the game's native layer to a third-party login and payment SDK. Native code calls these
 * static methods, and most of them post the SDK call onto the Android UI thread and return at
 * once. Results come back through three callback objects that init registers; each callback moves
 * onto the GL thread before calling the native onLoginResult, onLogoutResult or onPayResult. The
 * only shared state is the activity that init stores, so init must run before any other method.
 */
package org.cocos2dx.lua.hcsdk;

import android.util.Log;
import android.widget.Toast;

import com.fenrevo.open.HcplayApiFactory;
import com.fenrevo.open.HcplayUtils;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.open.UserLoginInfo;

import org.cocos2dx.lua.AppActivity;

public class HcSdk {

	private static String TAG = "BLDS";

	/**
	 * Set once by init. Most methods dereference it directly, so calling them before init throws a
	 * NullPointerException.
	 */
	private static AppActivity pActivity = null;

	public static native void onLoginResult(int nCode, String strTocken, String Token, String userNic, int is_real_name);

	/**
	 * Only two error codes reach native code: 1 (success) passes the user fields, and -1 passes
	 * empty strings and 0. Any other code is dropped, and onLoginResult is never called for it.
	 */
	private static UserLoginInfo.LoginCallback loginCallback = new UserLoginInfo.LoginCallback() {
		@Override
		public void onFinish(final UserLoginInfo userinfo) {
			// Native results are delivered on the GL thread, not on the thread the SDK used for
			// this callback.
			pActivity.runOnGLThread(new Runnable() {
				public void run() {
					int errCode = userinfo.getErrCode();
					if (errCode != -1) {
						if (errCode == 1) { // 登录成功
							onLoginResult(errCode, userinfo.getOpenId(), userinfo.getToken(), userinfo.getAccount(), userinfo.getRegisterType());
						}
					} else {
						// -1 表示请求异常
						onLoginResult(errCode, "","" ,"" ,0);
					}
				}
			});
		}
	};

	public static native void onLogoutResult(int nCode, int nCodeInner);

	/**
	 * Codes 1 and 2 also show a toast, but every code, including unknown ones, is forwarded with
	 * its inner code to native code.
	 */
	private static UserLoginInfo.LogoutCallback logoutCallback = new UserLoginInfo.LogoutCallback() {
		@Override
		public void logoutResult(final int code, final int codeInner) {
			String info = "";
			if (code == 1) {
				info = "登出账号成功";
				myToast(info);
			} else if (code == 2) {
				info = "密码已变更，请重新登录";
				myToast(info);
			}
			pActivity.runOnGLThread(new Runnable() {
				public void run() {
					onLogoutResult(code, codeInner);
				}
			});
		}
	};

	public static native void onPayResult(int nCode, int nCodeInner, String strError);

	/**
	 * A failure always reports an outer code of -1 and carries the SDK code as the inner code. For
	 * example, payFailure(5, "x") becomes onPayResult(-1, 5, "x"). A success becomes
	 * onPayResult(1, 0, "").
	 */
	private static OrderInfo.PayCallback payCallback = new OrderInfo.PayCallback() {
		@Override
		public void payFailure(final int code, final String msg) {
			myToast("支付失败:"+code+"s:"+msg);
			pActivity.runOnGLThread(new Runnable() {
				public void run() {
					onPayResult(-1, code, msg);
				}
			});
		}

		@Override
		public void paySucess() {
			myToast("支付成功!!!!");
			pActivity.runOnGLThread(new Runnable() {
				public void run() {
					onPayResult(1, 0, "");
				}
			});
		}
	};

	public static void init(AppActivity activity) {
		// Repeat calls do nothing, so the first activity is kept and the callbacks are registered
		// only once.
		if (pActivity != null)
			return;

		pActivity = activity;

		/* 初始支付类，注册回调监听 */
		// 获取API实例
		HcplayApiFactory.getInstance().init(pActivity, true);
		// The callbacks must be registered before login or pay run, or their results would have
		// nowhere to go.
		HcplayApiFactory.getInstance().initLoginCallback(loginCallback);
		HcplayApiFactory.getInstance().initPayCallback(payCallback);
		HcplayApiFactory.getInstance().initLogoutCallback(logoutCallback);

		Log.d(TAG, "sdk version[" + HcplayUtils.getInstance(pActivity).getSDKVersion() + "]");
	}

	public static final void autoLogin(final boolean auto) {
		// This returns before login finishes; the outcome arrives later through loginCallback.
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				HcplayApiFactory.getInstance().autologin(pActivity, auto);
			}
		});
	}

	public static final String getDeviceId() {
		// Unlike the other calls, these getters run at once on the caller's thread.
		return HcplayUtils.getInstance(pActivity).getDeviceNo();
	}

	public static final String getNetOperator() {
		return HcplayUtils.getInstance(pActivity).getNetOperator();
	}

	public static final String getOS() {
		return HcplayUtils.getInstance(pActivity).getOS();
	}

	public static final String getPhoneModel() {
		return HcplayUtils.getInstance(pActivity).getPhoneModel();
	}

	public static final String getResolution() {
		return HcplayUtils.getInstance(pActivity).getResolution();
	}

	public static final String getSDKVersion() {
		return HcplayUtils.getInstance(pActivity).getSDKVersion();
	}

	public static final void initProductList(final String productList) {
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				HcplayApiFactory.getInstance().initProductList(productList);
			}
		});
	}

	public static final void login() {
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				HcplayApiFactory.getInstance().startLogin(pActivity);
			}
		});
	}

	public static final void logout() {
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The login check runs when the posted task executes, not when logout is called.
				// If no one is logged in, only a toast appears and onLogoutResult is not called.
				if (HcplayApiFactory.getInstance().isLogin()) {
					HcplayApiFactory.getInstance().logout(pActivity);
				} else {
					Toast.makeText(pActivity, "还没有登录", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static final void pay(final String productId, final String productName, final String gameOrderId, final String callbackInfo) {
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				// If no one is logged in, onPayResult is never called, so native code gets no
				// result for this request.
				if (HcplayApiFactory.getInstance().isLogin()) {
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.setProductName(productName);
					orderInfo.setGameOrderId(gameOrderId);
					orderInfo.setCallbackInfo(callbackInfo);
					orderInfo.setProductId(productId);
					HcplayApiFactory.getInstance().showPay(pActivity, orderInfo);
				} else {
					Toast.makeText(pActivity, "还没有登录", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static final void showAgreement() {
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				HcplayApiFactory.getInstance().showAgreement(pActivity);
			}
		});
	}

	public static final void showUserCenter() {
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (HcplayApiFactory.getInstance().isLogin()) {
					HcplayApiFactory.getInstance().showUserCenter(pActivity);
				} else {
					Toast.makeText(pActivity, "还没有登录", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private static void myToast(final String strText) {
		// Toasts must be shown from the UI thread, so this posts there because the SDK callbacks
		// that use it may arrive on other threads.
		pActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(pActivity, strText, Toast.LENGTH_LONG).show();
			}
		});
	}

}
