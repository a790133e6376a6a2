/*
 * Shared constants for the SDK: integer codes for login types, sex, dialog open modes,
 * registration way, pay types and third-party flags; string keys for the guest (yk), fb and gp
 * account name, password, id, token and time; activity request and result codes; and a quick-login
 * interval. Many of the int codes are public static but not final, so any code in the process can
 * reassign them. ShareBitmap is a mutable shared slot rather than a constant.
 */
package com.fenrevo.paysdk.common;

import android.graphics.Bitmap;

public class Constant {
	public static final String appKey = "APP_KEY_PLACEHOLDER";
	public static final int ANROID = 1;
	/**
	 * Process-wide static holder: a Bitmap assigned here stays referenced until it is replaced or
	 * set to null.
	 */
	public static Bitmap ShareBitmap;
	/**
	 * 有客登录类型
	 */
	public static int MCH_USER_TYPE_YK = 1;
	/**
	 * 用户登录类型
	 */
	public static int MCH_USER_TYPE_USER = 2;
	/**
	 * facebook登录类型
	 */
	public static int MCH_USER_TYPE_FB = 3;
	/**
	 * Google Pluse 登录类型
	 */
	public static int MCH_USER_TYPE_GP = 4;

	/**
	 * 男性
	 */
	public static int MCH_SEX_MALE = 1;
	/**
	 * 女性
	 */
	public static int MCH_SEX_FEMALE = 2;

	/**
	 * 登录
	 */
	public static int MCH_OPEN_LOGIN = 1;
	/**
	 * 所有登录类型
	 */
	public static int MCH_OPEN_ALL_LOGIN = 2;
	public static int MCH_OPEN_QUICK_LOGIN = 3;
	/**
	 * 用户中心
	 */
	public static int MCH_OPEN_USER_CENTER = 4;
	/**
	 * 支付
	 */
	public static int MCH_OPEN_PAY = 5;

	/**
	 * 使用账号注册用户的注册方式
	 */
	public static int MCH_REG_WAY_DEF = 1;

	/**
	 * The key names below are distinct across the three account types, so all of them can sit
	 * under the one name held in PRE_NAME.
	 */
	public static final String PRE_NAME = "userInfo";
	public static final String CUSTOMER_YK = "ykaccount";
	public static final String CUSTOMER_YK_PWD = "ykpwd";
	public static final String CUSTOMER_YK_ID = "ykid";
	public static final String CUSTOMER_YK_TOKEN = "yktoken";
	public static final String CUSTOMER_YK_TIME_KEY = "yktime";
	public static final String CUSTOMER_YK_USERTYPE = "ykusertype";

	public static final String USER_FB_KEY = "fbname";
	public static final String USER_FB_PWD_KEY = "fbpwd";
	public static final String USER_FB_ID_KEY = "fbid";
	public static final String USER_FB_TOKEN_KEY = "fbtoken";
	public static final String USER_FB_TIME_KEY = "fbtime";

	public static final String USER_GP_KEY = "gpname";
	public static final String USER_GP_PWD_KEY = "gppwd";
	public static final String USER_GP_ID_KEY = "gpid";
	public static final String USER_GP_TOKEN_KEY = "gptoken";
	public static final String USER_GP_TIME_KEY = "gptime";

	/**
	 * 上次登录的类型(普通账号，fb，gp，作为二次登录的标志)
	 */
	public static final String LAST_LOGIN_TYPE = "usertype";

	public final static int PAY_TYPE_GOOGLE_PAY = 1;
	public final static int PAY_TYPE_APPLE = 2;
	public final static int PAY_TYPE_PAYPAL = 3;
	public final static int PAY_TYPE_MYCARD = 4;

	/**
	 * 三方登录平台
	 */
	public static final int FLAG_3rd_LOGIN = 1;
	/** 第三方类型绑定平台 */
	public static final int FLAG_3rd_BIND = 2;
	/**
	 * gp支付结果回调码
	 */
	public static final int ACT_REQ_CODE_GP_PAY = 0x00f0002;

	/**
	 * gp登录结果回调码
	 */
	public static final int ACT_REQ_CODE_GP_LOGIN = 0x00f0001;

	/**
	 * PayPal
	 */
	public static final int ACT_REQ_CODE_PAYPAL = 0x00f0003;
	/**
	 * The PayPal result codes use the 0x00FF prefix, which keeps them apart from the 0x00f000
	 * request codes.
	 */
	public static final int ACT_RET_CODE_PAYPAL_SUCESS = 0x00FF001;
	public static final int ACT_RET_CODE_PAYPAL_CANCEL = 0x00FF002;

	public static final long QUICK_LOGIN_CD = 3000;

}
