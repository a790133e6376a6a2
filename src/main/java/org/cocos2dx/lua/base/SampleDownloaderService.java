/*
 * Reads the licensed flag from the start intent and logs it, with a null intent counting as not
 * licensed. onBind returns null, so the service cannot be bound.
 */
package org.cocos2dx.lua.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * APK扩展包下载服务：由 SampleAlarmReceiver 经下载库启动。
 * 下载库的授权检查没有通过时不下载任何文件，服务随即结束。
 */
public class SampleDownloaderService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean licensed = intent != null && intent.getBooleanExtra("licensed", false);
        Log.d("BLDS", "SampleDownloaderService licensed:" + licensed);
        // START_NOT_STICKY keeps the system from restarting the service if it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
