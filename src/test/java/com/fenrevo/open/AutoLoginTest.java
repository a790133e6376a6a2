/*
 * Checks that HcSdk.autoLogin opens the quick login screen only while a login is saved. Before any
 * account exists, and whenever it is called with false, it shows the full login choice. After a
 * registration it shows the quick screen, and after a logout it falls back to the choice.
 */
package com.fenrevo.open;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.cocos2dx.lua.EngineCalls;

/** HcSdk.autoLogin: quick login only with a saved login (the quick screen itself: QuickLoginTest). */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void quickLoginOnlyWithSavedLogin() throws Exception {
        Game.start();
        HcSdk.autoLogin(true);
        assertNotNull(Game.openSdk().loginAllDialog);
        Game.register("auto0001", "autoPw01");
        Game.closeSdk();

        // With false the saved login is passed over, and the full choice opens as before.
        HcSdk.autoLogin(false);
        assertNotNull(Game.openSdk().loginAllDialog);
        Game.sdk.get().finish();
        Game.closeSdk();
        HcSdk.autoLogin(true);
        assertNotNull(Game.openSdk().quickLoginDialog);
        Game.sdk.get().finish();
        Game.closeSdk();

        // logging out forgets the saved login
        HcSdk.logout();
        // Awaited so the logout has finished before autoLogin is asked again.
        EngineCalls.await("onLogoutResult");
        HcSdk.autoLogin(true);
        // The SDK screen still opens, but with the full choice instead of the quick screen.
        assertNull(Game.openSdk().quickLoginDialog);
        assertNotNull(Game.sdk.get().loginAllDialog);
    }
}
