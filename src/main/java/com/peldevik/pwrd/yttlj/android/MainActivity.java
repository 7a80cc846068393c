/*
 * Hosts the game's main screen and forwards its lifecycle to two places: the OneSdk instance and
 * GameManager. onCreate registers with GameManager, publishes the sdk as GameContext.SDK, starts
 * SDKBase and adjusts the window for display cutouts. It then requests permissions. Only after
 * they succeed does a task posted to GameContext.HANDLER initialise the SDK, set up push and
 * continue the loading view. Every later callback dereferences sdk, so it relies on onCreate
 * having assigned it first.
 */
package com.peldevik.pwrd.yttlj.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.tortatix.push.PushAgent;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.support.PermissionsManager;
import shell.thirdpart.LiveShow173;
import shell.thirdpart.ThirdPartSdk;

public class MainActivity extends Activity {

    /**
     * Reused as the app key passed to PushAgent during push setup.
     */
    private static final String ONESDK_APPKEY = OneSdk.ONESDK_APPKEY;

    /**
     * Assigned once in onCreate and read by every later lifecycle, key, result and intent
     * callback.
     */
    private ThirdPartSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameManager.getInstance().onCreate(this);

        sdk = new OneSdk();
        // Publishing the same instance lets the posted permission task call initSDK on the object
        // this activity forwards lifecycle events to.
        GameContext.SDK = sdk;

        SDKBase.getInstance(this).onCreate(new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                Log.e("tag", "onCreatComplete");
            }
        });
        // 适配刘海屏
        setWidthAndHeight();

        /* 动态权限申请 */
        PermissionsManager.initPermission(this, new PermissionsManager.PermissionCallBack() {
            @Override
            public void success() {
                // SDK init, push setup and the loading view run in this order, only after
                // permissions succeed, as one task on GameContext.HANDLER.
                GameContext.HANDLER.post(new Runnable() {
                    public void run() {
                        GameContext.SDK.initSDK(GameContext.CONTEXT);
                        //推送初始化
                        final String deviceId = PushAgent.getInstance(GameContext.CONTEXT).getDeviceId();
                        // The device id is read from PushAgent itself and handed back together
                        // with the app key.
                        PushAgent.getInstance(GameContext.CONTEXT).initAppInfo(deviceId,ONESDK_APPKEY);
                        PushAgent.getInstance(GameContext.CONTEXT).setShowLog(false);

                        // Both push callbacks are empty, so an open failure and its error code are
                        // ignored and loading continues anyway.
                        PushAgent.getInstance(GameContext.CONTEXT).openPush(GameContext.CONTEXT, new PushAgent.OnPushOpenCallBack() {
                            @Override
                            public void openSuccess() {

                            }

                            @Override
                            public void openFail(int errorCode) {

                            }
                        });

                        Log.e("test", "onCreate onCreate");
                        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
                    }
                });
            }
        });
        // Runs directly in onCreate without waiting for the permission callback.
        LiveShow173.setInfoListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle method calls super, then sdk with the activity, then GameManager with the
        // application context.
        sdk.onStart(this);
        GameManager.getInstance().onStart(this.getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
        GameManager.getInstance().onPause(this.getApplicationContext());
    }

    /**
     * Besides the usual forwarding, PermissionsManager is also notified on every resume, with
     * GameContext.CONTEXT rather than this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
        GameManager.getInstance().onResume(this.getApplicationContext());

        /* 动态权限申请相关处理 */
        PermissionsManager.onResume(GameContext.CONTEXT);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
        GameManager.getInstance().onRestart(this.getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
        GameManager.getInstance().onStop(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
        // Push is torn down here and not in onStop; unlike the other callbacks, GameManager
        // receives the activity itself.
        PushAgent.getInstance(this).destroy();
        GameManager.getInstance().onDestroy(this);
    }

    // 是否设置刘海屏幕 华为，小米

    private void setWidthAndHeight() {
        // Below KitKat the window is left untouched and none of the cutout handling below runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // The generic Android P setting comes first, then the Xiaomi flag, then the Huawei check.
        // Each step either returns early or catches its own errors, so one failing does not stop
        // the next.
        setDisplayInNotch();
        miSetDisplayInNotch();

        boolean isHuaWeiDeviceInNotch = false;
        try {
            ClassLoader classLoader = getClassLoader();
            // The Huawei helper is looked up by name. On other devices this throws
            // ClassNotFoundException, which is logged, and the flag stays false.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is called as a static method, so the receiver argument has no
            // effect.
            isHuaWeiDeviceInNotch = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");        }

        // The flag is added only when the Huawei helper reported a notch. Every reflection failure
        // is logged and otherwise ignored.
        if (isHuaWeiDeviceInNotch) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            try {
                //允许应用往挖孔设备凹形区域延申、填充
                //  WindowManager$LayoutParams.FLAG_NOTCH_SUPPORT=0x00010000
                Class layoutParamsExClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = layoutParamsExClass.getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsExObj = con.newInstance(attrs);
                Method method = layoutParamsExClass.getMethod("addHwFlags", int.class);
                method.invoke(layoutParamsExObj, 0x00010000);
            } catch (ClassNotFoundException e) {
                Log.e("test", "hw add notch screen flag api error");
            } catch (NoSuchMethodException e) {
                Log.e("test", "hw add notch screen flag api error");
            } catch (IllegalAccessException e) {
                Log.e("test", "hw add notch screen flag api error");
            } catch (InstantiationException e) {
                Log.e("test", "hw add notch screen flag api error");
            } catch (InvocationTargetException e) {
                Log.e("test", "hw add notch screen flag api error");
            } catch (Exception e) {
                Log.e("test", "other Exception");
            }
        }
    }

    /*
     *Android 9 及以上 设置刘海屏幕显示
     *
     * */
    private void setDisplayInNotch() {
        // layoutInDisplayCutoutMode exists only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final Window window = getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // SHORT_EDGES lets the window content extend into the cutout area along the short screen
        // edges.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The changed attributes take effect only once they are set back on the window.
        window.setAttributes(attributes);
        View decorView = window.getDecorView();
        // Makes content lay out as if the system bars were hidden, so it can reach the very top of
        // the screen.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /*
     *小米 是否设置刘海屏幕
     *
     *
     * */
    private void miSetDisplayInNotch() {
        int result = 0;
        boolean isNotch = false;
        try {
            @SuppressLint("PrivateApi")
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the system property with a default of 0. Only the value 1 counts as a notch,
            // and any reflection error is treated as no notch.
            result = (int) getInt.invoke(null, "ro.miui.notch", 0);
            if (result == 1) {
                isNotch = true;
            }
        } catch (Throwable t) {
            isNotch = false;
        }
        if (isNotch) {
            try {
                // FLAG_NOTCH_SUPPORT
                Method addExtraFlags = Window.class.getMethod("addExtraFlags", Integer.TYPE);
                // The three OR'd bits combine to 0x700, so one call to the hidden addExtraFlags
                // sets all of them.
                addExtraFlags.invoke(getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The sdk is told before GameManager, matching the order of the lifecycle methods.
        sdk.onAttachedToWindow(this);
        GameManager.getInstance().onAttachedToWindow(this.getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For Back, sdk's return value is returned directly and super is skipped, so the
            // activity's default Back handling does not run here.
            return sdk.onKeyDown(this, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameManager.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs only when sdk.handleActivityResult returns true, while
        // sdk.onActivityResult receives every result either way.
        if (sdk.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes go only to GameManager; sdk is not told.
        GameManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results go first to OneSDK, with an empty completion callback, and then to
        // PermissionsManager, whose callback was set in onCreate.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRequestPermissionsResult(requestCode, permissions, grantResults, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });

        /* 动态权限申请相关回调 */
        PermissionsManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
