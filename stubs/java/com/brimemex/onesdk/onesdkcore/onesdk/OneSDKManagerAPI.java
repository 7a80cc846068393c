/*
 * Stand-in for the channel SDK's (OneSDK) entry point (outside code). Its advanced API supports only
 * the functions a run or test has given an answer (setFunction); a call answers that code and data
 * on the main looper, as a channel answers after its own screens. Each call's parameters are kept
 * (lastParam) so that a test can read what the code asked for. Its core API reads the channel id
 * from the application's meta-data ONESDK_CHANNEL_ID (the manifest's, which a run may change).
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum OneSDKManagerAPI {
    INSTANCE;

    private static final class Answer {
        final int code;
        final String data;

        Answer(int code, String data) {
            this.code = code;
            this.data = data;
        }
    }

    private final Map<String, Answer> mAnswers = new ConcurrentHashMap<>();
    private final Map<String, OneSDKParam> mLastParams = new ConcurrentHashMap<>();

    private final IOneSDKAPIAdvanced mAdvanced = new IOneSDKAPIAdvanced() {
        @Override
        public boolean onesdkCommonIsSupportFunction(String functionName) {
            return mAnswers.containsKey(functionName);
        }

        @Override
        public void onesdkCommonCallFunction(String functionName, OneSDKParam param, final IOneSDKListener listener) {
            final Answer answer = mAnswers.get(functionName);
            if (param != null) {
                mLastParams.put(functionName, param);
            } else {
                mLastParams.remove(functionName);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (answer == null) {
                        listener.onOneSDKListenerCallBack(-1, "function not supported");
                    } else {
                        listener.onOneSDKListenerCallBack(answer.code, answer.data);
                    }
                }
            });
        }
    };

    private final IOneSDKAPI mApi = new IOneSDKAPI() {
        @Override
        public int onesdkGetChannelId() {
            Bundle metaData = metaData(ActivityThread.currentApplication());
            return metaData == null ? 0 : metaData.getInt(CHANNEL_ID_KEY);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                               IOneSDKAPICallback.ICompleteCallback callback) {
            callback.onComplete();
        }
    };

    /** The application meta-data that holds the channel id. */
    public static final String CHANNEL_ID_KEY = "ONESDK_CHANNEL_ID";

    /** The application's meta-data (the channel's settings), or null. */
    public static Bundle metaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public IOneSDKAPI getOneSDKAPI() {
        return mApi;
    }

    public IOneSDKAPIAdvanced getOneSDKAPIAdvanced() {
        return mAdvanced;
    }

    /** The channel supports the function and answers it with this code and data. */
    public void setFunction(String functionName, int code, String data) {
        mAnswers.put(functionName, new Answer(code, data));
    }

    /** The channel lacks the function. */
    public void removeFunction(String functionName) {
        mAnswers.remove(functionName);
    }

    /** The parameters of the last call of the function, or null when it had none. */
    public OneSDKParam lastParam(String functionName) {
        return mLastParams.get(functionName);
    }
}
