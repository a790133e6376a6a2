/*
 * Posts a register request from a separate thread while the SDK screen is open and joins that
 * thread. It then destroys the screen before awaiting anything, and expects RequestLayerTest's
 * shared answer field to still receive a reply with a 32-character openid.
 */
package com.fenrevo.paysdk.net;

import static org.junit.Assert.assertEquals;

import com.fenrevo.open.Game;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.model.ApiUrls;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request posted from another thread as the SDK screen closes: its progress is skipped, its answer comes. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPostTest {

    @Test
    public void postFromAnotherThreadAsTheScreenCloses() throws Exception {
        Game.start();
        HcSdk.login();
        TransparencyActivity sdk = Game.openSdk();
        Thread poster = new Thread(() -> new RequestLayerTest.Probe(ApiUrls.getRegisterUrl(), "probe005").post(sdk));
        poster.start();
        poster.join();
        // The post was made while the activity was live, but its reply can only land after pause,
        // stop and destroy have run.
        Game.sdk.pause().stop().destroy();
        Game.until(() -> RequestLayerTest.answer != null);
        assertEquals(32, RequestLayerTest.answer.getString("openid").length());
    }
}
