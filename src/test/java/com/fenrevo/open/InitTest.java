package com.fenrevo.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrevo.paysdk.common2.Logger;
import com.fenrevo.paysdk.model.ApiUrls;
import com.fenrevo.paysdk.model.GameInfo;
import com.fenrevo.paysdk.util.SdkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/** HcSdk.init, run by the game's start. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void settingsReadStateSetStartRequestSentVersionLogged() throws Exception {
        Game.start();
        assertEquals("1001", GameInfo.getInstance().getGameId());
        assertTrue(GameInfo.getInstance().isValid());
        assertEquals("http://localhost:18765/hcsdk/Login/hclogin", ApiUrls.getLoginUrl());
        assertEquals(1, SdkState.getInstance().getState());
        // the start request carries the device id and a sign the server accepts
        String deviceId = HcplayUtils.getInstance(Game.game).getDeviceNo();
        assertTrue(SdkServer.log().stream().anyMatch(l -> l.startsWith("GET /hcsdk/Login/facility")
                && l.contains("UID=" + deviceId) && l.contains("-> {\"state\":1")));
        assertTrue(ShadowLog.getLogsForTag("BLDS").stream().anyMatch(l -> l.msg.equals("sdk version[1.0.0]")));
        // init(…, true) set debug mode: the SDK's debug lines are logged, and only then
        assertFalse(ShadowLog.getLogsForTag("SDKStartGet").isEmpty());
        GameInfo.getInstance().setDebugMode(false);
        Logger.debug("InitTest", "hidden");
        assertTrue(ShadowLog.getLogsForTag("InitTest").isEmpty());
    }
}
