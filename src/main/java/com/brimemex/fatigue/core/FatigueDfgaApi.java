/*
 * Reports fatigue-control events through the DfgaPlatform SDK from a single enum instance. init
 * registers app info under one task id and sets a flag that isHasInit exposes. Each upload method
 * packs its arguments into a string map and passes it to DfgaPlatform.getInstance() with that same
 * task id. The upload methods do not read the flag.
 */
package com.brimemex.fatigue.core;

import android.content.Context;

import com.brimemex.fatigue.util.LogUtil;
import com.tortatix.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * DFGA数据上报接口
 */
public enum FatigueDfgaApi {

    INSTANCE;

    /**
     * Passed as the task id to every DfgaPlatform call here, so all events from this class share
     * it.
     */
    private static final int TASK_ID = 12;

    /**
     * Set by init and never cleared; read only through isHasInit.
     */
    private boolean mHasInit;

    public void init(final Context context, final int gameId, final int channelId) {
        // The flag is set before initAppInfo runs, so it reads true even if that call throws.
        mHasInit = true;
        // The version string passed here matches the one logged on the next line; change both
        // together.
        DfgaPlatform.getInstance().initAppInfo(context, TASK_ID, gameId, channelId,
                "1.8.3");
        LogUtil.d("FatigueDfgaApi", "Fatigue SDK version: 1.8.3");
    }

    public void uploadInitEvent(final Context context) {
        // The init event carries an empty parameter map.
        HashMap<String, String> param = new HashMap<>(1);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueInitSDK", param);
    }

    /**
     * 角色登录事件
     */
    public void uploadRoleLoginEvent(final Context context, String uid, int serverId, String roleId) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uid", uid);
        // Integer ids are sent as decimal text, e.g. serverId 1001 becomes "1001".
        params.put("serverid", String.valueOf(serverId));
        params.put("roleid", roleId);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueRoleLogin", params);
    }

    /**
     * 角色登出事件
     */
    public void uploadRoleLogoutEvent(final Context context, String uid, int serverId, String roleId) {
        Map<String, String> params = new HashMap<>(3);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(serverId));
        params.put("roleid", roleId);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueRoleLogout", params);
    }

    /**
     * 防沉迷弹框提示
     */
    public void uploadNotifyEvent(final Context context, String uid, int serverId, String roleId,
                                  int bannedType, String bannedReason, int realUser, int accountType) {
        // All values are strings: bannedReason goes in as given, and the int fields are converted
        // with String.valueOf.
        Map<String, String> params = new HashMap<>(7);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(serverId));
        params.put("roleid", roleId);
        params.put("bannedType", String.valueOf(bannedType));
        params.put("bannedReason", bannedReason);
        params.put("realUser", String.valueOf(realUser));
        params.put("accountType", String.valueOf(accountType));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueNotify", params);
    }

    /**
     * 防沉迷时长开启
     */
    public void uploadTimerOpenEvent(final Context context, String uid, int serverId,
                                     String roleId, int interval) {
        Map<String, String> params = new HashMap<>(5);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(serverId));
        params.put("roleid", roleId);
        // Open and close share the event name FatigueTimer and differ only in status, "1" here and
        // "0" in the close event.
        params.put("status", "1");
        params.put("interval", String.valueOf(interval));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueTimer", params);
    }

    /**
     * 防沉迷时长关闭
     */
    public void uploadTimerCloseEvent(final Context context, String uid, int serverId,
                                      String roleId, int interval) {
        Map<String, String> params = new HashMap<>(5);
        params.put("uid", uid);
        params.put("serverid", String.valueOf(serverId));
        params.put("roleid", roleId);
        params.put("status", "0");
        params.put("interval", String.valueOf(interval));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueTimer", params);
    }

    /**
     * 请求错误信息上报
     */
    public void uploadNetErrorEvent(final Context context, String uid, String serverId,
                                    String roleId, int httpCode, int errorCode, String url,
                                    String errMsg) {
        // Unlike the other events, serverId arrives already as a string and is stored unchanged.
        Map<String, String> params = new HashMap<>(5);
        params.put("uid", uid);
        params.put("serverid", serverId);
        params.put("roleid", roleId);
        // The HTTP and error codes go to the SDK as text, alongside a map that so far holds only
        // uid, serverid and roleid.
        DfgaPlatform.getInstance().uploadNetError(context, TASK_ID, url, String.valueOf(httpCode),
                String.valueOf(errorCode), "volley", "", params);
        // url and error are put into the same map only after uploadNetError has been invoked,
        // ahead of the FatigueNetworkError event.
        params.put("url", url);
        params.put("error", errMsg);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueNetworkError", params);
    }

    /**
     * Reports whether init has been called at least once on this instance.
     */
    public boolean isHasInit() {
        return mHasInit;
    }
}
