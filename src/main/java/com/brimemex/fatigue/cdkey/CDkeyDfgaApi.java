/*
 * Reports CDKey dialog events to the DfgaPlatform uploader. Each method writes a debug log line,
 * builds a small parameter map and uploads one named event under task id 12, passing the
 * application context. The enum's single INSTANCE holds no state besides that constant, so the
 * methods can be called in any order.
 */
package com.brimemex.fatigue.cdkey;

import android.content.Context;

import com.brimemex.fatigue.util.LogUtil;
import com.tortatix.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报CDKey信息
 */
public enum CDkeyDfgaApi {

    /**
     * The only enum constant, so every caller shares one instance.
     */
    INSTANCE;

    /**
     * Every event from this class is uploaded under this task id, so changing it moves all CDKey
     * events to another task.
     */
    private static final int TASK_ID = 12;

    /**
     * 该方法将打开cdkey时 开始上报
     * @param context
     */
    public void uploadOpenCdKeyView(Context context) {
        LogUtil.d("FatiguePlatform", "uploadOpenCdKeyView ");
        // An empty map with capacity 1, so this event is sent with no extra parameters.
        Map<String, String> params = new HashMap<>(1);
        // The application context is taken from the caller's context, so a null context throws
        // NullPointerException here after the log line but before any upload.
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "openCDKeyView", params);
    }

    /**
     * 该方法将在点击cdkey 提交按钮时 上报
     * @param context
     */
    public void uploadClickCDKeySubmitButton(Context context) {
        LogUtil.d("FatiguePlatform", "uploadClickCDKeySubmitButton ");
        Map<String, String> params = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "clickCDKeySubmitButton", params);
    }


    /**
     *
     * 该方法将打开cdkey输入失败对话框时 上报
     * @param context
     * @param reason  失败原因
     */
    public void uploadOpenCDKeyRetryView(Context context, String reason) {
        LogUtil.d("FatiguePlatform", "uploadOpenCDKeyRetryView " + reason);
        Map<String, String> params = new HashMap<>(1);
        // The reason is stored as given. HashMap allows null values, so a null reason goes into
        // the map as null.
        params.put("reason", reason);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "openCDKeyRetryView", params);
    }

    /**
     * 该方法将点击cdkey 重试按钮时 上报
     * @param context
     */
    public void uploadClickCDKeyRetryButton(Context context) {
        LogUtil.d("FatiguePlatform", "uploadClickCDKeyRetryButton ");
        Map<String, String> params = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "clickCDKeyRetryButton", params);
    }

    /**
     *
     * @param context
     * 该方法将点击cdkey 关闭按钮时 上报
     */
    public void uploadClickCDKeyCloseButton(Context context) {
        LogUtil.d("FatiguePlatform", "uploadClickCDKeyCloseButton");
        Map<String, String> params = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "clickCDKeyCloseButton", params);
    }

    /**
     * 该方法在cdkey 验证成功时上报
     * @param context
     */
    public void uploadVerifyCDKeySuccess(Context context, String uid, String cdkey) {
        LogUtil.d("FatiguePlatform", "uploadVerifyCDKeySuccess uid="+uid +" CDKey="+cdkey);
        // Capacity 2 fits exactly the two entries, uid and cdkey.
        Map<String, String> params = new HashMap<>(2);
        params.put("uid", uid);
        params.put("cdkey", cdkey);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "verifyCDKeySuccess", params);
    }

    /**
     *  该方法在cdkey 验证失败时上报
     * @param context
     */
    public void uploadVerifyCDKeyFail(Context context, String uid, String cdkey) {
        // Same parameters as the success event. Only the event name "verifyCDKeyFail" differs.
        LogUtil.d("FatiguePlatform", "uploadVerifyCDKeyFail uid="+uid +" CDKey="+cdkey);
        Map<String, String> params = new HashMap<>(2);
        params.put("uid", uid);
        params.put("cdkey", cdkey);
        DfgaPlatform.getInstance().uploadEvent(context.getApplicationContext(), TASK_ID, "verifyCDKeyFail", params);
    }



}
