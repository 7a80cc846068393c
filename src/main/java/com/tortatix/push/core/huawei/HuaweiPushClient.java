/*
 * Provides the HMS push client. isSupported checks, in turn, that the HMS classes are present,
 * that the HwID package version reaches a minimum, and that the EMUI API level reaches a minimum.
 * init stores the context and appId, then fetches a token through ThreadUtils.execute and reports
 * it, or an error, with result code 2021 through the base class callbacks. openPush turns on HMS
 * push and reports the task outcome to an OpenCallback.
 */
package com.tortatix.push.core.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.tortatix.push.base.BasePushClient;
import com.tortatix.push.base.OpenCallback;
import com.tortatix.push.base.helper.PackageChecker;
import com.tortatix.push.util.Logger;
import com.tortatix.push.util.ThreadUtils;

import java.lang.reflect.Method;

/**
 * 华为推送实现类:
 *    客户端拿到token后，通过sender将token回传
 */
public class HuaweiPushClient extends BasePushClient {

    /**
     * Compared in isSupported against the versionCode of the installed com.huawei.hwid package.
     */
    private  static int minHmsVersion = 30000000;
    /**
     * Compared in isSupported against the EMUI API level read by getEmuiVersion.
     */
    private  static  int minEmuiVersion = 12;

    public HuaweiPushClient(Context context) {
        super(context);
    }

    @Override
    public void init(Context context, String appId, String appKey) {
        Logger.info("---HuaWeiSupportPushClient---init HuaweiClient");
        this.context = context;
        this.appId = appId;
        // appKey is not stored here; the token request uses only the appId.
        requestToken();
    }

    private  void requestToken() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from the token call, or from the callbacks after it, is reported as
                // a failure carrying the exception message.
                try {
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        Logger.info("---HuaWeiSupportPushClient---Hms Token from Client");
                        sendSuccess(2021,token);
                    }else {
                        // An empty token is reported as a failure only at EMUI API level 21 or
                        // above; at lower levels, including 0 when the level cannot be read,
                        // nothing is sent from here.
                        if(getEmuiVersion()>=21){
                            sendFailure(2021,"Emui Version = "+getEmuiVersion() + " token is null or empty !!!");
                        }
                    }
                } catch (Exception e) {
                    Logger.error("---HuaWeiSupportPushClient---init Error：" + e.getMessage());
                    sendFailure(2021,e.getMessage());
                }

            }
        });
    }

    @Override
    public void onToken(String token) {

    }

    private int getEmuiVersion() {
        int emuiVersion = 0;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getDeclaredMethod("get", new Class<?>[]{String.class});
            // SystemProperties.get is static, so the object passed as receiver is ignored; the
            // value comes back as a string.
            String emuiApiLevel = (String) method.invoke(systemPropertiesClass, new Object[]{"ro.build.hw_emui_api_level"});
            // A missing or non-numeric value makes parseInt throw, and the catch then leaves 0,
            // which is below the minimum and fails isSupported.
            emuiVersion = Integer.parseInt(emuiApiLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }


    /**
     * 获取当前HwID版本
     */
    private int getHwidVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;

        try {
            PackageInfo hwidInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
            if (hwidInfo != null) {
                // If the package is not installed, the NameNotFoundException path leaves 0, so
                // isSupported rejects the device.
                versionCode = hwidInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    @Override
    public boolean isSupported(Context context) {
        // The checks stop at the first failure; for example, a versionCode of 29000000 is below
        // 30000000, so the method returns false before the EMUI level is read.
        if(!PackageChecker.isInstalled(context,"com.huawei.hms.aaid.HmsInstanceId")){
            Logger.error("---HuaWeiSupportPushClient---HmsInstanceId Not found");
            return false;
        }
        int hms_verison = getHwidVersionCode(context);
        if(hms_verison<minHmsVersion){
            Logger.error("---HuaWeiSupportPushClient---Hms minHmsVersion is" + minHmsVersion +"， current is "+hms_verison);
            return false;
        }
        int emui_verison = getEmuiVersion();
        if(emui_verison<minEmuiVersion){
            Logger.error("---HuaWeiSupportPushClient---Hms minEmuiVersion is" + minEmuiVersion +"， current is "+emui_verison);
            return false;
        }
        return true;
    }

    private void turnOnPush(final OpenCallback callback) {
        // The result arrives later through the completion listener, not when this method returns.
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(task -> notifyOpenResult(callback,task));
    }

    @Override
    public void openPush(final OpenCallback callback) {
        Logger.info("---HuaWeiSupportPushClient---open HuaweiClient...");
        ThreadUtils.execute(() -> {
            turnOnPush(callback);
        });
    }
    private static void notifyOpenResult(final OpenCallback callback, Task task) {
        if (callback != null) {
            // A failed task is reported as openFail(400), and a null callback means the outcome is
            // discarded.
            if (task.isSuccessful()) {
                callback.openSuccess();
            } else {
                callback.openFail(400);
            }
        }
    }




}
