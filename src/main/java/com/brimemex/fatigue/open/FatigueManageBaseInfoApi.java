/*
 * A single enum instance that builds fallback results carrying the caller's user, app and IP.
 */
package com.brimemex.fatigue.open;

/**
 * 服务器无结果时使用的默认校验结果
 */
public enum FatigueManageBaseInfoApi {
    INSTANCE;

    /**
     * Status values follow FatigueManageBaseInfo. 0 lets play continue, with breakNotice left null
     * so no notice shows. 1 forbids play.
     */
    private static final int STATUS_PASS = 0;
    private static final int STATUS_NO_PLAY = 1;
    private static final String REJECT_REASON = "防沉迷校验未通过，暂时无法进入游戏";

    /**
     * 放行：网络错误或服务器系统错误时使用
     */
    public FatigueManageBaseInfo getPassDefaultFatigueManageBaseInfo(String userId, String appId, String requestIp) {
        FatigueManageBaseInfo info = new FatigueManageBaseInfo(userId, appId, requestIp);
        info.setMStatus(STATUS_PASS);
        return info;
    }

    /**
     * 禁止：服务器返回其他错误码时使用，bannedReason 会展示给玩家
     */
    public FatigueManageBaseInfo getRejectDefaultFatigueManageBaseInfo(String userId, String appId, String requestIp) {
        FatigueManageBaseInfo info = new FatigueManageBaseInfo(userId, appId, requestIp);
        info.setMStatus(STATUS_NO_PLAY);
        info.setMBannedReason(REJECT_REASON);
        return info;
    }
}
