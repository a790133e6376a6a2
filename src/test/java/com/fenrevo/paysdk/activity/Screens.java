package com.fenrevo.paysdk.activity;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevo.open.Game;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the game against the SDK server stand-in, opens the SDK screens the game
 * asks for and drives their views as a user would.
 */
final class Screens {
    static AppActivity game;
    static TransparencyActivity sdk;

    private Screens() {
    }

    /** The game started with the storage permission granted, its start request answered. */
    static AppActivity startGame() throws Exception {
        return game = Game.start();
    }

    /** Opens the SDK screen the game has just started (as the system would). */
    static TransparencyActivity openSdk() {
        return sdk = Game.openSdk();
    }

    static void closeSdk() {
        Game.closeSdk();
    }

    static void idle() {
        Game.idle();
    }

    static void until(BooleanSupplier cond) throws InterruptedException {
        Game.until(cond);
    }

    /** A dialog the SDK screen shows, found by its fragment tag. */
    static DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) sdk.getFragmentManager().findFragmentByTag(tag);
    }

    static View view(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    static void click(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        idle();
    }

    static void type(DialogFragment dialog, int id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
