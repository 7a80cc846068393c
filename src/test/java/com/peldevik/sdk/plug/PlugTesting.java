/*
 * Helpers for the plug-in tests. init runs CmgePlugManager.init and blocks until its callback
 * reports. fetch reads a URL and returns the status code and body as one string.
 */
package com.peldevik.sdk.plug;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import testutil.Await;

/** Starts the plug-in as the game does and reads pages from the stand-in server. */
final class PlugTesting {
    private PlugTesting() {
    }

    /** CmgePlugManager.init as OneSdk.initSDK calls it; the relateID, checked to arrive on the main thread. */
    static int init(Application application) {
        // -1 means no answer yet, and any other relateID ends the wait; the callback's amount
        // argument is ignored.
        AtomicInteger result = new AtomicInteger(-1);
        CmgePlugManager.getInstance().init(application, "yttl001", (relateID, amount) -> {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new AssertionError("init result off the main thread");
            }
            result.set(relateID);
        });
        Await.until(() -> result.get() != -1);
        return result.get();
    }

    static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For codes of 400 and above the body is read from the error stream, so a failed page
        // still returns its text, as in 404 followed by the body.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return connection.getResponseCode() + " " + out.toString(StandardCharsets.UTF_8);
        }
    }
}
