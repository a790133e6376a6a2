package com.fenrevo.paysdk.activity;

import android.app.Activity;

/**
 * SDK 界面的基类 Activity（TransparencyActivity 继承它）
 */
public class MCBaseActivity extends Activity {
}
