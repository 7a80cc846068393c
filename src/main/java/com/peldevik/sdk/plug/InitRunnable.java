/*
 * Runs the plug-in initialisation as a Runnable; it does blocking network I/O, so it belongs off
 * the main thread. It checks connectivity, builds a request from SwitchConfig and POSTs it
 * form-encoded. It then parses the answer into the same config and keeps it only when the
 * signature checks out and a customer-service URL is present. Whatever happens, run ends by
 * sending exactly one message to the manager's MainHandler, so the callback hears once per run.
 */
package com.peldevik.sdk.plug;

import android.app.Application;
import android.util.Log;

import com.peldevik.sdk.plug.switchconfig.SwitchConfig;
import com.peldevik.sdk.plug.util.ConfigUtil;
import com.peldevik.sdk.plug.util.NetworkUtil2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the project's switch config, checks its md5str and keeps its customer-service URL where
 * ConfigUtil.getServiceUrl finds it. The result goes to the callback through the manager's handler.
 */
public class InitRunnable implements Runnable {
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 0;

    private static final String SWITCH_CONFIG_URL = "https://api.example/plugapi/switchConfig";
    /**
     * In milliseconds, and used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    private CmgePlugManager manager;
    private Application application;
    private String projectId;
    private CmgeInitResultIml cmgeInitResultIml;

    public InitRunnable(CmgePlugManager manager, Application application, String projectId, CmgeInitResultIml cmgeInitResultIml) {
        this.manager = manager;
        this.application = application;
        this.projectId = projectId;
        this.cmgeInitResultIml = cmgeInitResultIml;
    }

    @Override
    public void run() {
        // Starts as failure, so every path that does not reach saveConfig reports INIT_FAIL.
        int relateID = INIT_FAIL;
        if (!NetworkUtil2.isNetworkAvailable(application)) {
            Log.e("plug_lib", "-->no network, switch config not fetched");
        } else {
            try {
                SwitchConfig config = new SwitchConfig(application, projectId);
                // The same SwitchConfig object builds the request and takes in the answer.
                config.parseJson(post(SWITCH_CONFIG_URL, config.toJson()));
                // Both checks must pass: a verified config with an empty customer URL is not
                // saved.
                if (config.verifySignature() && config.getCustomerUrl().length() > 0) {
                    ConfigUtil.saveConfig(application, config);
                    relateID = INIT_SUCCESS;
                } else {
                    Log.e("plug_lib", "-->switch config md5str does not match");
                }
            } catch (Exception e) {
                // Any exception, whether from the network, JSON or SwitchConfig, ends here as a
                // failure instead of escaping the thread.
                Log.e("plug_lib", "-->switch config not fetched: " + e);
            }
        }
        // obtainMessage(what, arg1, arg2, obj): relateID travels in arg1, amount is 0 and the
        // callback rides in obj, so the handler needs no state of its own.
        manager.handler.obtainMessage(MainHandler.MSG_INIT_RESULT, relateID, 0, cmgeInitResultIml).sendToTarget();
    }

    /** POSTs the request's fields form-encoded and reads the JSON answer. */
    private static JSONObject post(String url, JSONObject request) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        // Each top-level key becomes one form field; getString turns numbers and booleans into
        // text, and the fields follow the JSON object's key order.
        Iterator<String> keys = request.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder encodes spaces as "+", so {"a":"1","b":"x y"} is sent as a=1&b=x+y.
            form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(request.getString(key), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an IOException, which run reports as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // disconnect runs even when writing, the status check or parsing throws.
            connection.disconnect();
        }
    }
}
