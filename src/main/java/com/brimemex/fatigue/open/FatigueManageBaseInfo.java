/*
 * A plain result holder, parsed from server JSON or built locally by FatigueManageBaseInfoApi and
 * channelFatigue. Gson maps JSON keys to these field names, so renaming a field changes what gets
 * parsed.
 */
package com.brimemex.fatigue.open;

/**
 * 防沉迷校验结果，服务器返回的 result 对象。
 * status 1 = 禁止游戏；其他值放行，大于 0 时 breakNotice 为提示。
 * The setM* setters write the same fields that the server's JSON fills.
 */
public class FatigueManageBaseInfo {
    private int status;
    private int bannedType;
    private String bannedReason;
    private String breakNotice;
    private int realUser;
    private int accountType;
    private String userId;
    private String appId;
    private String requestIp;

    /**
     * The public no-argument constructor is used by channelFatigue; every field starts at 0 or
     * null.
     */
    public FatigueManageBaseInfo() {
    }

    /**
     * Package-private, so only classes in this package, such as FatigueManageBaseInfoApi, can
     * pre-fill the user, app and IP.
     */
    FatigueManageBaseInfo(String userId, String appId, String requestIp) {
        this.userId = userId;
        this.appId = appId;
        this.requestIp = requestIp;
    }

    public int getStatus() {
        return status;
    }

    public int getBannedType() {
        return bannedType;
    }

    public String getBannedReason() {
        return bannedReason;
    }

    public String getBreakNotice() {
        return breakNotice;
    }

    /**
     * realUser and accountType have no setters, so locally built results always report 0 for them.
     */
    public int getRealUser() {
        return realUser;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public void setMStatus(int status) {
        this.status = status;
    }

    public void setMBannedType(int bannedType) {
        this.bannedType = bannedType;
    }

    public void setMBannedReason(String bannedReason) {
        this.bannedReason = bannedReason;
    }

    public void setMBreakNotice(String breakNotice) {
        this.breakNotice = breakNotice;
    }
}
