/*
 * Starts the SDK server, builds the game activity, accepts the permission dialog, grants storage
 * and delivers the permission result. It then calls login and starts the TransparencyActivity the
 * game launched. The latest dialog's decor view is measured within the display size, centred on a
 * dark grey bitmap and written to target/screen.png.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.fenrevo.paysdk.activity.TransparencyActivity;

import org.cocos2dx.lua.hcsdk.HcSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import sdkserver.SdkServer;

/**
 * Starts the app on Robolectric the way a player does (README): the SDK server stand-in, the
 * launcher, the storage permission granted, then the game's login call; the screen is saved as a
 * PNG. Not a test: run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SdkServer.start();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        // the permission dialog: "open", then the user allows it
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Granting through the shadow does not notify the activity, so a granted answer for
        // request code 9527 is delivered by hand.
        game.onRequestPermissionsResult(9527, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Advancing the looper 300 ms lets delayed work posted after the grant run before login is
        // asked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        // the game's script asks for the login
        HcSdk.login();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent instead of launching it, so the SDK activity is
        // built here from that intent.
        Intent next = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(TransparencyActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        View screen = shown.getWindow().getDecorView();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        // AT_MOST lets the dialog take its wrapped size up to the display bounds; the translate
        // below centres it, so a 600-wide view on a 1000-wide bitmap starts at x = 200.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        canvas.translate((width - screen.getMeasuredWidth()) / 2f, (height - screen.getMeasuredHeight()) / 2f);
        screen.draw(canvas);

        // Resolved against the working directory; mkdirs creates target if it does not exist yet.
        File png = new File("target/screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }
}
