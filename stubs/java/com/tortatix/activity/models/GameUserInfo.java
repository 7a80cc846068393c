/*
 * Stand-in for the web-activity SDK's game user (outside code): the values the game sets.
 */
package com.tortatix.activity.models;

import java.util.HashMap;
import java.util.Map;

public class GameUserInfo {
    private final Map<String, Object> mValues;

    GameUserInfo(Map<String, Object> values) {
        mValues = values;
    }

    public static class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        public Builder setAppId(String appId) {
            mValues.put("appId", appId);
            return this;
        }

        public Builder setUid(String uid) {
            mValues.put("uid", uid);
            return this;
        }

        public Builder setToken(String token) {
            mValues.put("token", token);
            return this;
        }

        public Builder setServiceId(String serviceId) {
            mValues.put("serviceId", serviceId);
            return this;
        }

        public Builder setServiceName(String serviceName) {
            mValues.put("serviceName", serviceName);
            return this;
        }

        public Builder setRoleId(String roleId) {
            mValues.put("roleId", roleId);
            return this;
        }

        public Builder setRoleName(String roleName) {
            mValues.put("roleName", roleName);
            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            mValues.put("roleLevel", roleLevel);
            return this;
        }

        public Builder setRoleVip(String roleVip) {
            mValues.put("roleVip", roleVip);
            return this;
        }

        public Builder setExtendMap(Map<String, String> extendMap) {
            mValues.put("extendMap", extendMap);
            return this;
        }

        public GameUserInfo build() {
            return new GameUserInfo(new HashMap<>(mValues));
        }
    }
}
