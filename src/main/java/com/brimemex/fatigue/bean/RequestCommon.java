/*
 * Collects request parameters as string key-value pairs in one map. Constructors seed it with the
 * app id, and optionally the channel id, and setters add more. Numeric values are stored in their
 * String.valueOf form. getMap returns the field itself, so later setter calls show through any
 * reference already handed out.
 */
package com.brimemex.fatigue.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestCommon {
    /**
     * Keys are fixed wire names. Setting the same key twice overwrites the earlier value, since a
     * HashMap keeps one value per key.
     */
    private Map<String, String> requestMap;

    public RequestCommon(long appId, int channelId) {
        // The capacity of 10 only sizes the initial table, and the map grows past it as more
        // setters run.
        requestMap = new HashMap<>(10);
        requestMap.put("appId", String.valueOf(appId));
        requestMap.put("channelId", String.valueOf(channelId));
    }

    /**
     * With this constructor the "channelId" key is never added, so looking it up in getMap returns
     * null.
     */
    public RequestCommon(long appId) {
        requestMap = new HashMap<>(10);
        requestMap.put("appId", String.valueOf(appId));
    }

    public void setPlatformId(int platformId) {
        requestMap.put("platformId", String.valueOf(platformId));
    }

    public void setAppVersion(String appVersion) {
        requestMap.put("appVersion", appVersion);
    }

    public void setSDKVersion(String sdkVersion) {
        requestMap.put("sdkVersion", sdkVersion);
    }

    public void setDeviceName(String deviceName) {
        requestMap.put("deviceName", deviceName);
    }

    public void setUdid(String udid) {
        requestMap.put("udid", udid);
    }

    public void setNdid(String ndid) {
        requestMap.put("ndid", ndid);
    }

    public void setServerId(int serverId) {
        requestMap.put("serverId", String.valueOf(serverId));
    }

    public void setUserId(String userId) {
        requestMap.put("userId", userId);
    }

    public void setRoleId(String roleId) {
        requestMap.put("roleId", roleId);
    }

    /**
     * Returns the string stored by setServerId, so setServerId(5) gives "5", or null if it was
     * never set.
     */
    public String getServerId() {
        return requestMap.get("serverId");
    }

    public String getUserId() {
        return requestMap.get("userId");
    }

    public String getRoleId() {
        return requestMap.get("roleId");
    }

    public void setTimestamp(String timestamp) {
        requestMap.put("timestamp", timestamp);
    }

    public void setVersion(int version) {
        requestMap.put("version", String.valueOf(version));
    }

    public Map<String, String> getMap() {
        return requestMap;
    }

    public String getAppId() {
        return requestMap.get("appId");
    }

    public void setToken(String token) {
        requestMap.put("token", token);
    }

    public void setRealName(String realName) {
        requestMap.put("realName", realName);
    }

    /**
     * Stored under "idNumber" even though the parameter is named idCard.
     */
    public void setIdNumber(String idCard) {
        requestMap.put("idNumber", idCard);
    }

    public void setDevice(String deviceId) {
        requestMap.put("device", deviceId);
    }

    /**
     * Stored under the key "t".
     */
    public void setT(String lastestLoginTime) {
        requestMap.put("t", lastestLoginTime);
    }

    /**
     * Stored under the key "code", not a name based on the method.
     */
    public void setExchangeCode(String exchangeCode) {
        requestMap.put("code", exchangeCode);
    }

}
