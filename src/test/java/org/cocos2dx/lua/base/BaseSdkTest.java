/*
 * Each test starts the game activity with storage permission granted, calls BaseSdk's static
 * methods and reads the effect through Robolectric shadows. The tests cover local notifications
 * scheduled, fired and cancelled via AlarmManager, and the channel name, opening a web page,
 * copying text and restarting the app. They also cover the Back key reaching the script, Lua
 * errors logged as non-fatal Crashlytics reports, and a downloader alarm starting a service that
 * stops itself.
 */
package org.cocos2dx.lua.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.EngineCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

/** The game's BaseSdk: notifications, its plain calls, the Back key, Lua error reports, the downloader alarm. */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {

    private AppActivity game;

    @Before
    public void startGame() {
        // Granted before setup; without it, start-up shows the permission dialog that StartApp has
        // to accept.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void notificationIsScheduledFiredAndCancelled() throws Exception {
        AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Trigger times are compared with this reading within 1 s, as scheduling happens slightly
        // later.
        long now = ShadowSystem.currentTimeMillis(); // the clock the app sees
        // By the assertions below, 60 becomes a trigger 60 s ahead with no repeat, and the second
        // call's 30 and 3600 a trigger 30 s ahead repeating every hour.
        BaseSdk.addNoticfy(7, AppActivity.class.getName(), "Energy", "Energy full", "Come back", 60, 0, "c1", "Game");
        BaseSdk.addNoticfy(8, AppActivity.class.getName(), "Daily", "Daily gift", "Gift ready", 30, 3600, "c1", "Game");
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // Alarm order is not relied on: the alarm with interval 0 is the one-shot, and index XOR 1
        // picks the other, so once at 1 gives daily at 0.
        ShadowAlarmManager.ScheduledAlarm once = alarms.get(alarms.get(0).getIntervalMs() == 0 ? 0 : 1);
        ShadowAlarmManager.ScheduledAlarm daily = alarms.get(alarms.indexOf(once) ^ 1);
        assertEquals(AlarmManager.RTC, once.getType());
        assertEquals(now + 60_000, once.getTriggerAtMs(), 1000);
        assertEquals(now + 30_000, daily.getTriggerAtMs(), 1000);
        assertEquals(3_600_000, daily.getIntervalMs());

        // Sending the one-shot's PendingIntent fires it; idling the looper then lets notification
        // 7 be posted.
        once.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Energy", shadowOf(n).getContentTitle());
        assertEquals("Come back", shadowOf(n).getContentText());
        assertEquals("Energy full", n.tickerText);
        assertEquals("c1", n.getChannelId());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());

        // Cancelling id 7 removes its shown notification and its alarm, leaving only the daily
        // alarm, matched by its PendingIntent.
        BaseSdk.cancelNotify(7, false);
        assertNull(shadowOf(nm).getNotification(7));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(daily.operation, shadowOf(am).getScheduledAlarms().get(0).operation);
    }

    @Test
    public void channelWebClipboardAndRestart() {
        assertEquals("googleplay", BaseSdk.getChannel());
        BaseSdk.jumpWeb("https://kp.example/news");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://kp.example/news", web.getDataString());
        BaseSdk.copyText("GIFT-2024");
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clip.getText().toString());

        // Restarting finishes the activity, starts it again with CLEAR_TOP and kills the process,
        // all observed through shadows.
        BaseSdk.restartApplication();
        assertTrue(game.isFinishing());
        Intent start = shadowOf(game).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backKeyReachesTheScriptAndTheGameStaysOpen() throws Exception {
        // Both down and up are sent; the script is told through onBackKeyboard and the activity
        // does not finish.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("onBackKeyboard[]", EngineCalls.await("onBackKeyboard"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void luaErrorIsRecordedAsNonFatalReport() {
        BaseSdk.uploadLuaError("main.lua:12: attempt to index nil");
        // The message is wrapped in a LuaException with its text unchanged and logged under the
        // Crashlytics tag.
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0);
        assertTrue(report.throwable instanceof LuaException);
        assertEquals("main.lua:12: attempt to index nil", report.throwable.getMessage());
    }

    @Test
    public void downloaderAlarmReachesTheServiceAndItsLicenceIsRefused() {
        // The receiver starts the downloader service with licensed false; running its start
        // command then makes it stop itself.
        game.sendBroadcast(new Intent(game, SampleAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("licensed", true));
        Service service = Robolectric.buildService(SampleDownloaderService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
