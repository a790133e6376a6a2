/*
 * Schedules and cancels local notifications with AlarmManager. alarmNotify reads settings from a
 * JSON string, stores them as extras on a "local_notice" broadcast intent, and sets a one-shot or
 * repeating wall-clock alarm. When the alarm fires, Cocos2dxBroadcastReceiver posts the
 * notification from those extras. The notification id doubles as the PendingIntent request code.
 * Scheduling the same id again therefore replaces the earlier alarm and its extras, and
 * cancelNotify finds the alarm by that id.
 */
package org.cocos2dx.lua.base;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxAlarmManager
{
    /**
     * Fields missing from the JSON take the defaults set at the top of the method; JSON that
     * cannot be parsed schedules nothing.
     */
    public static void alarmNotify(Context context, String jsonContent) {
        String title = "";
        String content = "null";
        String ticker = "null";
        String className = "org.cocos2dx.lua";
        int id = 0;
        long repeatTime = 0;
        long timeOffset = 0;
        String channelID = "001";
        String channelName = "新消息通知";

        JSONObject jObj;
        try {
            jObj = new JSONObject(jsonContent);
            id = jObj.optInt("id", 0);
            className = jObj.optString("className","org.cocos2dx.lua");
            title = jObj.optString("title", "");
            ticker = jObj.optString("ticker", "null");
            content = jObj.optString("content", "null");
            timeOffset = jObj.optLong("timeOffset", 0) ;
            repeatTime = jObj.optLong("repeatTime", 0) ;
            channelID = jObj.optString("channelID", "001");
            channelName = jObj.optString("channelName", "新消息通知");

            // This action must match the one the receiver checks and the one cancelNotify
            // rebuilds.
            Intent intent = new Intent("local_notice");
            Bundle bdl = new Bundle();
            bdl.putInt("id", id);
            bdl.putString("className", className);
            bdl.putString("title", title);
            bdl.putString("ticker", ticker);
            bdl.putString("content", content);
            bdl.putString("channelID", channelID);
            bdl.putString("channelName", channelName);
            intent.putExtras(bdl);
            PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // 使用AlarmManager定时我们上面设置的PendingIntent
            repeatTime = repeatTime*1000;
            // Both values arrive in seconds. With timeOffset 60 and repeatTime 3600, the first
            // alarm fires 60,000 ms after now and then repeats every 3,600,000 ms. A repeatTime of
            // 0 or less sets a single alarm.
            timeOffset = System.currentTimeMillis()+ timeOffset*1000;
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            if(repeatTime<=0)
            {
                Log.v("BLDS","Cocos2dxAlarmManager set id:" + String.valueOf(id) );
                // RTC uses wall-clock time and does not wake the device. An alarm due while the
                // device sleeps is delivered when it next wakes.
                am.set(AlarmManager.RTC, timeOffset, pi);
            }else
            {
                Log.v("BLDS","Cocos2dxAlarmManager setRepeating id:" + String.valueOf(id) );
                am.setRepeating(AlarmManager.RTC, timeOffset,
                        repeatTime, pi);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    //取消本地通知
    public static void  cancelNotify(Context context, int id)
    {
        // 取消一个已存在的通知
        Log.v("BLDS","Cocos2dxAlarmManager cancelNotify id:"+ String.valueOf(id));
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears a notification that is already displayed with this id.
        nm.cancel(id);
        // 让一个定时任务的PendingIntent失效
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("local_notice");
        // PendingIntent matching ignores extras, so an intent with only the action and request
        // code id finds the one alarmNotify created. FLAG_NO_CREATE returns null instead of
        // creating one when no alarm was scheduled.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
        if(sender==null) return;
        am.cancel(sender);
    }

}
