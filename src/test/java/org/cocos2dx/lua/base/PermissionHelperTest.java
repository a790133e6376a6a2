/*
 * Walks the storage permission flow at the game's start in one test. The engine is paused and a
 * request dialog is shown. Refusal, cancel, quit, the settings detour and finally a grant are each
 * driven by clicking dialog buttons or by feeding permission results into the activity. The shadow
 * below replaces PermissionHelper.exitApplication so that quitting can be counted, and engine
 * calls are checked through EngineCalls. The helpers click and answer idle the main looper, and
 * shown inspects the latest dialog, so each step sees the dialog the previous one produced.
 */
package org.cocos2dx.lua.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.teco.kp.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.EngineCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The storage permission at the game's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PermissionHelperTest.ShadowExit.class)
public class PermissionHelperTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** System.exit would end the test JVM: the test follows "quit" up to exitApplication. */
    @Implements(PermissionHelper.class)
    public static class ShadowExit {
        /**
         * Static and never reset, so the count of 1 below holds only if no other test in the same
         * JVM quits first.
         */
        static int exits;

        @Implementation
        protected static void exitApplication() {
            exits++;
        }
    }

    private AppActivity game;

    @Test
    public void askRefuseSettingsThenGrantResumesTheEngine() throws Exception {
        // Setup runs the activity through resume; without the storage permission, the engine is
        // expected to be paused and the request dialog shown.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(game);
        assertEquals("nativePause[]", EngineCalls.await("nativePause"));
        AlertDialog request = shown(R.string.text_permissions_request_message);

        // "open" asks the system; refused (may ask again) -> asked again
        click(request, AlertDialog.BUTTON_POSITIVE);
        // The request made by the positive button; its code is reused for every later answer.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        // Rationale true stands for a refusal without "don't ask again", which should bring the
        // same request dialog back.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(asked.requestCode, PackageManager.PERMISSION_DENIED);
        // Comparing the dialog objects checks that the same instance is shown again, not a new
        // one.
        assertEquals(request, shown(R.string.text_permissions_request_message));
        // "cancel" -> go-back dialog: "back" -> the request again, "quit" -> exit
        click(request, AlertDialog.BUTTON_NEGATIVE);
        click(shown(R.string.text_permissions_request_message2), AlertDialog.BUTTON_POSITIVE);
        assertTrue(request.isShowing());
        click(request, AlertDialog.BUTTON_NEGATIVE);
        // Quitting from the go-back dialog reaches exitApplication, which the shadow counts
        // instead of ending the JVM.
        click(shown(R.string.text_permissions_request_message2), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, ShadowExit.exits);

        // "don't ask again" -> settings dialog -> the app's settings screen
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(asked.requestCode, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = shown(R.string.text_permissions_request_setting);
        click(settings, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult open = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.intent.getAction());
        // The settings screen is opened for this app's own package, given as a package: URI.
        assertEquals("package:com.teco.kp", open.intent.getDataString());
        // back from settings without it: asked to go there again; with it: done
        shadow.receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isShowing());
        shadowOf(game.getApplication()).grantPermissions(STORAGE);
        shadow.receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isShowing());
        assertEquals(game.getString(R.string.text_permissions_request_success), ShadowToast.getTextOfLatestToast());
        // After the grant the engine resumes, seen as one nativeStart call and one onWalkUp call.
        assertEquals(RESUMED, resumed());

        // granted in the system dialog: the engine goes on
        answer(asked.requestCode, PackageManager.PERMISSION_GRANTED);
        // Idling 200 ms lets delayed main-thread work run before the resume calls are collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(RESUMED, resumed());
    }

    private static final Set<String> RESUMED = new HashSet<>(Arrays.asList("nativeStart[]", "onWalkUp[]"));

    /** nativeStart comes from the GL thread, onWalkUp from the main thread: either may be first. */
    private static Set<String> resumed() throws InterruptedException {
        // Two awaits collect two calls, and putting them in a set makes the check independent of
        // their order.
        return new HashSet<>(Arrays.asList(EngineCalls.await(""), EngineCalls.await("")));
    }

    /**
     * Returns the newest alert dialog after checking that it is showing and carries the given
     * message resource.
     */
    private AlertDialog shown(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, such as showing the next dialog, before the test
        // looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(int requestCode, int result) {
        // Answers as the system would, for the storage permission alone, with the given grant
        // result.
        game.onRequestPermissionsResult(requestCode, new String[] {STORAGE}, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
    }
}
