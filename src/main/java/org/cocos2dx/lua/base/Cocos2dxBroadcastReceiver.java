/*
 * Handles the "local_notice" broadcasts fired by Cocos2dxAlarmManager alarms. It copies the stored
 * extras and passes them to Cocos2dxNotification.doNotify, which posts the notification.
 * Broadcasts with any other action are ignored.
 */
package org.cocos2dx.lua.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("local_notice")) {
            Log.v("BLDS","Cocos2dxPushService onReceive" );
            Bundle bundle = intent.getExtras();
            // getInt returns 0 when no id extra is present.
            int id = bundle.getInt("id");
            String className = bundle.getString("className");
            String title = bundle.getString("title");
            String ticker = bundle.getString("ticker");
            String content = bundle.getString("content");
            String channelID = bundle.getString("channelID");
            String channelName = bundle.getString("channelName");
            Cocos2dxNotification.doNotify(context, id, className, title, ticker, content, channelID, channelName);
        }
    }
}
