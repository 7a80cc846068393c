/*
 * Reports consent-dialog analytics to DfgaPlatform under one task ID. init registers app info at
 * most once through this class, and skips it when FatigueDfgaApi reports it has already
 * initialized. Each upload method then sends one named event with a one-entry map.
 */
package com.brimemex.userterm;

import android.content.Context;

import com.brimemex.fatigue.core.FatigueDfgaApi;
import com.tortatix.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum UserTermDfgaApi {
    INSTANCE;

    /**
     * Passed with every event and with initAppInfo, so all these events are grouped under one
     * task.
     */
    private static final int TASK_ID = 12;

    /**
     * Set only after this class's own initAppInfo call. It stays false when FatigueDfgaApi had
     * already initialized.
     */
    private boolean mHasInit;

    public void init(Context context, int appId, int channelId) {
        if (FatigueDfgaApi.INSTANCE.isHasInit()) {
            return;
        }

        if (mHasInit) {
            return;
        }

        DfgaPlatform.getInstance().initAppInfo(context, TASK_ID, appId, channelId, "1.8.3");
        mHasInit = true;
    }

    /**
     * 合规弹窗打开
     */
    public void uploadOpenUAPPTipsViewEvent(Context context) {
        // Capacity 1, since each event map carries a single key.
        Map<String, String> data = new HashMap<>(1);
        data.put("result", "success");
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsView", data);
    }

    /**
     * 合规弹窗打开子页面
     */
    public void uploadOpenUAPPTipsSubpageViewEvent(Context context, String url) {
        Map<String, String> data = new HashMap<>(1);
        data.put("url", url);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsSubpageView", data);
    }

    /**
     * 合规弹窗打开子页面失败
     */
    public void uploadOpenUAPPTipsSubpageErrorEvent(Context context, String url) {
        Map<String, String> data = new HashMap<>(1);
        data.put("url", url);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsSubpageError", data);
    }

    /**
     * 点击合规弹窗的同意按钮
     */
    public void uploadClickUAPPTipsAgreeButtonEvent(Context context, int page) {
        Map<String, String> data = new HashMap<>(1);
        // page is 1 on the first text and 2 once the shortened second text is involved, as set by
        // UserTerm's click listeners.
        data.put("page", String.valueOf(page));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "clickUAPPTipsAgreeButton", data);
    }

    /**
     * 点击合规弹窗的拒绝按钮
     */
    public void uploadClickUAPPTipsDisagreeButtonEvent(Context context, int page) {
        Map<String, String> data = new HashMap<>(1);
        // For disagree, page 1 is the click that opens the second text and page 2 is the click
        // that closes the dialog.
        data.put("page", String.valueOf(page));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "clickUAPPTipsDisagreeButton", data);
    }

    /**
     * 打开合规弹窗二次弹窗
     */
    public void uploadOpenSecondUAPPTipsViewEvent(Context context) {
        Map<String, String> data = new HashMap<>(1);
        data.put("result", "success");
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openSecondUAPPTipsView", data);
    }
}
