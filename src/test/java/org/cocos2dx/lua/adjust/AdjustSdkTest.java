/*
 * Starts the game activity with storage granted, which starts Adjust from the settings, then sends
 * a plain event and a revenue event. It reads the Adjust-tag log entries in order: first the
 * start-up configuration, then each event with its revenue, currency and order id, all null for
 * the plain one.
 */
package org.cocos2dx.lua.adjust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Adjust started from the settings at SDK init, the game's events reaching it as given. */
@RunWith(RobolectricTestRunner.class)
public class AdjustSdkTest {

    @Test
    public void startedFromSettingsAndGameEventsArriveAsGiven() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(AppActivity.class).setup();
        AdjustSdk.pushEvent("lv10");
        AdjustSdk.pushRechargeEvent("pay1", "GPA.3300-1", "USD", 4.99);

        // The indexes assume nothing else is logged under this tag between setup and the two
        // events.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Adjust");
        // hcplaysettings.json: token, sandbox "1", secret and info1..4
        assertEquals("onCreate token=kp1001adjust environment=sandbox secret=[1, 1001, 1002, 1003, 1004]"
                + " logLevel=VERBOSE", log.get(0).msg);
        assertEquals("trackEvent event=lv10 revenue=null currency=null orderId=null app kp1001adjust", log.get(1).msg);
        assertEquals("trackEvent event=pay1 revenue=4.99 currency=USD orderId=GPA.3300-1 app kp1001adjust", log.get(2).msg);
    }
}
