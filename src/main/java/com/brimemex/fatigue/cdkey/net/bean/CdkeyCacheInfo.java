/*
 * Records a user and server whose activation code passed, stamped with its creation time in
 * milliseconds. FatiguePlatform saves one after each pass, so later checks can skip the dialog.
 */
package com.brimemex.fatigue.cdkey.net.bean;

/**
 * 激活码校验通过的缓存：用户、区服和通过时间
 */
public class CdkeyCacheInfo {
    private String userId;
    private int serverId;
    private long timeStamp;

    public CdkeyCacheInfo(String userId, int serverId) {
        this.userId = userId;
        this.serverId = serverId;
        this.timeStamp = System.currentTimeMillis();
    }

    public String getUserId() {
        return userId;
    }

    public int getServerId() {
        return serverId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
