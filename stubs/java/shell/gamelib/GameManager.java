/*
 * Stand-in for the game engine's Java side (outside code: the engine is not here). onCreate fills
 * GameContext (the activity, a main-thread handler, the loading view showing layout shell_2d) and
 * starts one engine thread that runOnGLThread posts to; onDestroy ends it. The other lifecycle
 * calls are logged.
 */
package shell.gamelib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GameManager {
    private static final String TAG = "GameManager";
    private static final GameManager INSTANCE = new GameManager();

    private HandlerThread mGLThread;
    private Handler mGLHandler;

    /** The welcome and loading view: layout shell_2d in the activity. */
    public static class LoadingView {
        private final Activity mActivity;

        LoadingView(Activity activity) {
            mActivity = activity;
            activity.setContentView(id("shell_2d", "layout"));
        }

        /** The normal start: the engine loads and the bar fills. */
        public void normalprocess() {
            ProgressBar bar = mActivity.findViewById(id("progressBar", "id"));
            bar.setProgress(bar.getMax());
            ((TextView) mActivity.findViewById(id("progressText", "id"))).setText("100%");
            Log.d(TAG, "loading view: normal process");
        }

        private int id(String name, String type) {
            return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
        }
    }

    public static GameManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onCreate(Activity activity) {
        GameContext.CONTEXT = activity;
        GameContext.HANDLER = new Handler(Looper.getMainLooper());
        if (mGLThread == null) {
            mGLThread = new HandlerThread("GLThread");
            mGLThread.start();
            mGLHandler = new Handler(mGLThread.getLooper());
        }
        GameContext.WELCOM_AND_LOADING_VIEW = new LoadingView(activity);
        Log.d(TAG, "engine created for " + activity.getClass().getSimpleName());
    }

    public synchronized void runOnGLThread(Runnable runnable) {
        if (mGLHandler != null) {
            mGLHandler.post(runnable);
        }
    }

    public synchronized void onDestroy(Context context) {
        if (mGLThread != null) {
            mGLThread.quitSafely();
            mGLThread = null;
            mGLHandler = null;
            Log.d(TAG, "engine destroyed");
        }
    }

    public void onStart(Context context) {
        Log.d(TAG, "onStart");
    }

    public void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public void onRestart(Context context) {
        Log.d(TAG, "onRestart");
    }

    public void onStop(Context context) {
        Log.d(TAG, "onStop");
    }

    public void onAttachedToWindow(Context context) {
        Log.d(TAG, "onAttachedToWindow");
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged " + newConfig.orientation);
    }
}
