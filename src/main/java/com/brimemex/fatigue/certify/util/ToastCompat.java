/*
 * Wraps a Toast and, on API 25 only, uses reflection to replace the Handler inside the toast's TN
 * object with one that forwards every message. Reflection failures are printed and leave the toast
 * working without the hook.
 */
package com.brimemex.fatigue.certify.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Toast 包装：Android 7.1 上窗口令牌失效时 Toast 会抛 BadTokenException，这里替换 TN 的 Handler 吞掉它
 */
public class ToastCompat {
    private Toast mToast;

    private ToastCompat(Toast toast) {
        mToast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // N_MR1 is API 25; every other version gets the plain Toast.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            hookHandler(toast);
        }
        return new ToastCompat(toast);
    }

    public void show() {
        mToast.show();
    }

    private static void hookHandler(Toast toast) {
        try {
            // If either private field lookup yields null, the hook is skipped. Any exception here
            // is printed, and the toast stays as Toast.makeText built it.
            Field tnField = FieldUtils.getDeclaredField(Toast.class, "mTN");
            if (tnField == null) {
                return;
            }
            Object tn = tnField.get(toast);
            Field handlerField = FieldUtils.getDeclaredField(tn.getClass(), "mHandler");
            if (handlerField == null) {
                return;
            }
            Handler handler = (Handler) handlerField.get(tn);
            FieldUtils.setFieldValue(tn, handlerField, new SafeHandler(handler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler {
        private Handler mImpl;

        SafeHandler(Handler impl) {
            // Built on the original handler's looper, so messages still run on the thread that
            // would have handled them before.
            super(impl.getLooper());
            mImpl = impl;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Calls the original handler's logic directly, so show and hide behave as before.
                // Only BadTokenException is swallowed; other exceptions still propagate.
                mImpl.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }
}
