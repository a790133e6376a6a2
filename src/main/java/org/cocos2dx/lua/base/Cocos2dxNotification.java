/*
 * Builds and posts a local notification from values carried by the alarm broadcast. Tapping it
 * opens the activity class named by className, and the notification clears itself. On Android 8
 * and later it first registers the notification channel and assigns it to the builder. If
 * className cannot be loaded, nothing is posted.
 */
package org.cocos2dx.lua.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Cocos2dxNotification
{
    public static void doNotify(Context context, int id, String className, String title, String ticker, String content, String channelID, String channelName) {
        // Looks up the launcher icon by name at runtime. The result is 0 if no such drawable
        // exists.
        int icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        try {
            Log.v("BLDS", "doNotify[className:" + className + "]");
                // className must be a fully qualified, loadable class name. Otherwise
                // ClassNotFoundException skips everything below, including notify.
                Intent launchIntent = new Intent(context, Class.forName(className));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity
                // to the front and delivers the intent to it instead of creating another one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists leaves its sound, light and vibration
                // settings unchanged; only the name and description are updated.
                NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(content);
                channel.setSound(null, null);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                // The values are alternating off/on durations in milliseconds. It waits 100,
                // vibrates 200, pauses 300, and so on.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                channel.setShowBadge(true);
                nm.createNotificationChannel(channel);

                builder.setChannelId(channelID);
            }
            Notification notification = builder.build();
            // These defaults apply on devices before Android 8. On newer ones the channel's
            // settings decide sound, vibration and lights.
            notification.defaults = Notification.DEFAULT_SOUND;

            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            Log.v("BLDS", "doNotify3"+"id:" + String.valueOf(id) +"ticker:"+ticker+ "title:"+title+ "text:"+content+" icon:" + String.valueOf(icon));
            nm.notify(id, notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

}
