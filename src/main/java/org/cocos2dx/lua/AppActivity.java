/*
 * Runs as the game's engine activity. onCreate starts the Java-side helpers in a fixed order once
 * the engine's own setup is done. Activity results go to SdkCore first, and only those it does not
 * claim reach PermissionHelper. Permission answers go straight to PermissionHelper.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.fenrevo.paysdk.SdkCore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.adjust.AdjustSdk;
import org.cocos2dx.lua.base.BaseSdk;
import org.cocos2dx.lua.base.DeviceInfo;
import org.cocos2dx.lua.base.PermissionHelper;
import org.cocos2dx.lua.hcsdk.HcSdk;

/**
 * The game's launcher: the engine's activity with the Java side of the game set going.
 */
public class AppActivity extends Cocos2dxActivity {

    public static native void nativePause();

    public static native void nativeStart();

    public static native void onWalkUp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, so the engine activity is set up before any helper receives
        // this activity.
        super.onCreate(savedInstanceState);
        BaseSdk.init(this);
        DeviceInfo.init(this);
        AdjustSdk.init(this);
        HcSdk.init(this);
        PermissionHelper.init(this);
    }

    /** Back is the game's: its script hears it on the GL thread and decides; the activity stays open. */
    @Override
    public void onBackPressed() {
        // Posted with runOnGLThread so the game code runs on the engine thread instead of the UI
        // thread. super.onBackPressed is never called.
        runOnGLThread(new Runnable() {
            public void run() {
                BaseSdk.onBackKeyboard();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A true return from SdkCore means the result was its own. Only a false one is passed on
        // to the settings-result handler.
        if (!SdkCore.onActivityResult(requestCode, resultCode, data)) {
            PermissionHelper.onSettingResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
