/*
 * Process-wide entry point for the plug library. init stores the application and runs setup on a
 * background thread. The two showKf overloads route either to the web customer-service activity or
 * to KefuManager, and hideKf goes to KefuManager. The singleton holds the application and a
 * handler built with this manager, both shared with whatever the init runnable does.
 */
package com.peldevik.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.peldevik.sdk.plug.kefu.KefuManager;
import com.peldevik.sdk.plug.util.ConfigUtil;

public class CmgePlugManager {
    Application application;
    Handler handler = new MainHandler(this);
    private static CmgePlugManager instance;

    private CmgePlugManager() {

    }

    /**
     * Synchronized so two threads calling this first at the same time still get one instance.
     */
    public static synchronized CmgePlugManager getInstance() {
        if (instance == null) {
            instance = new CmgePlugManager();
        }
        return instance;
    }

    /**
     * A null application is logged and ignored, so no thread starts and no result callback comes
     * from here.
     */
    public void init(Application application, String projectId, CmgeInitResultIml cmgeInitResultIml) {
        if(application == null){
            Log.e("plug_lib", "-->appliction arg is null");
            return;
        }
        this.application = application;
        // Setup runs off the calling thread, so callers must not assume it has finished when init
        // returns.
        new Thread(new InitRunnable(this, application, projectId, cmgeInitResultIml)).start();
    }

    public void showKf(Context context, String userId, String accountName, String roleName, String parentId, String gameName, String channelName) {
        SlyxServicerActivity.startServicer(context, userId, accountName, roleName, parentId, gameName, channelName);
    }

    public void showKf(Context context, int qqAppId, int wxAppId, String userId, String accountName, String roleName, String parentId, String gameName, String channelName) {
        // An Activity is unwrapped to its base context before reaching KefuManager, as in hideKf,
        // so show and hide get the same kind of context.
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();
        }
        KefuManager.getInstance(context).show(context, qqAppId, wxAppId, userId, accountName, roleName, parentId, gameName, channelName);
    }


    public void hideKf(Context context) {
        if (context instanceof Activity) {
            context = ((Activity) context).getBaseContext();
        }
        KefuManager.getInstance(context).hide(context);
    }

    public boolean getYYVoiceSwitch(Context context) {
        return ConfigUtil.isYYVoiceEnabled(context);
    }

    public void openServicer() {

    }

    public void closeService() {

    }


    private static void initDt(Context context) {
        long millis;
        PackageManager pm = context.getPackageManager();
        try {
            // If the package lookup fails, the install time falls back to 0.
            millis = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            millis = 0;
        }
        int sign = millis < 0 ? -1 : millis == 0 ? 0 : 1;
    }
}
