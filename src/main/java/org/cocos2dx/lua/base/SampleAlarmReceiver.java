/*
 * Broadcast receiver whose onReceive passes the context, the received intent and the
 * SampleDownloaderService class to c_2.d.
 */
package org.cocos2dx.lua.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import d.c.a.g.a.a.c_2;

/**
 * Receives the alarm broadcast and hands it on to
 * {@link SampleDownloaderService}.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            c_2.d(context, intent, SampleDownloaderService.class);
        }
        catch(PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
