/*
 * Stand-in for the channel SDK's (OneSDK) role data (outside code): the values the game sets,
 * readable by name (get) so that a test can see what an analytics event carried.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneSDKUserInfo {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void setRoleId(String roleId) {
        mValues.put("roleId", roleId);
    }

    public void setRoleName(String roleName) {
        mValues.put("roleName", roleName);
    }

    public void setLv(String lv) {
        mValues.put("lv", lv);
    }

    public void setZoneId(int zoneId) {
        mValues.put("zoneId", zoneId);
    }

    public void setZoneName(String zoneName) {
        mValues.put("zoneName", zoneName);
    }

    public void setPartyName(String partyName) {
        mValues.put("partyName", partyName);
    }

    public void setBalance(String balance) {
        mValues.put("balance", balance);
    }

    public void setVip(String vip) {
        mValues.put("vip", vip);
    }

    public void setRoleCreateTime(String roleCreateTime) {
        mValues.put("roleCreateTime", roleCreateTime);
    }

    public Object get(String name) {
        return mValues.get(name);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
