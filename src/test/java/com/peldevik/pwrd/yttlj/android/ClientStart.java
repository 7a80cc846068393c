/*
 * Runs the client start once under Robolectric and prints what happens rather than asserting. It
 * sets the channel metadata from the channel system property and builds LaunchActivity from the
 * package's own launcher intent. settle then runs the main looper until an activity is started or
 * a dialog shows. A showing consent dialog has its page text and button labels printed. A started
 * activity is built as MainActivity, and its layout and permission request are printed. The run
 * ends after printing the engine calls, leaving any dialog or request unanswered.
 */
package com.peldevik.pwrd.yttlj.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import shell.jni.Java2C;
import standin.StandInServer;

/**
 * The client's start (not a test; README): the stand-in server up, the channel from -Dchannel
 * (default 90), the launcher intent on LaunchActivity, then whatever it starts; prints what shows
 * and happens and the log, and stops where the user would act.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientStart {
    Application app;

    @Test
    public void start() {
        // Robolectric's log goes to standard output so it interleaves with the say lines.
        ShadowLog.stream = System.out;
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Integer.getInteger gives 90 when the property is unset or not a number.
        int channel = Integer.getInteger("channel", 90);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("ONESDK_CHANNEL_ID", channel);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("channel " + channel + ", launcher intent " + launcher);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent next = settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            WebView page = dialog.findViewById(id("lib_tip_webview"));
            // The consent page's HTML is printed as text. (?s) lets the match cross lines; script
            // and style elements are dropped with their content through the backreference, other
            // tags become spaces, and whitespace collapses. For example <p>A</p><b>B</b> prints as
            // A B.
            say("shows the consent dialog: " + shadowOf(page).getLastLoadData().data
                    .replaceAll("(?s)<(script|style).*?</\\1>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            say("buttons: " + ((Button) dialog.findViewById(id("lib_tip_serveTerms_disagreeButton"))).getText()
                    + " / " + ((Button) dialog.findViewById(id("lib_tip_serveTerms_agreeButton"))).getText());
        }
        if (next != null) {
            say(launch.getLocalClassName() + " starts " + next.getComponent().getClassName());
            // Built from the intent LaunchActivity actually sent, so flags and extras match.
            Activity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle();
            // Null when MainActivity asked for no permission.
            ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
            say(game.getLocalClassName() + " shows layout shell_2d: " + (game.findViewById(id("progressBar")) != null));
            if (asked != null) {
                say("asks for permissions " + Arrays.toString(asked.requestedPermissions));
            }
        }
        say("the engine was told: " + Java2C.calls());
        say("waiting for the user");
    }

    /** Lets the main looper and the network work a while; returns the activity started, if any. */
    Intent settle() {
        // Up to 300 rounds of idle and a 10 ms sleep, about three seconds, so network threads can
        // post results back. It stops early on a started activity or any dialog. A dialog left
        // from an earlier call therefore ends a later call's loop at once. The final idle runs
        // what the last sleep let arrive.
        Intent next = null;
        for (int i = 0; i < 300 && next == null && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt, waiting stops but the final idle still runs.
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    static void say(String line) {
        System.out.println("[start] " + line);
    }
}
