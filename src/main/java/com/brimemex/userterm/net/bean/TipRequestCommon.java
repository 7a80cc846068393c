package com.brimemex.userterm.net.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the tips request parameters as string values in one map. Each setter writes a fixed
 * key, and calling it again replaces the earlier value.
 */
public class TipRequestCommon {
    private Map<String, String> requestMap;

    public TipRequestCommon(int appId, int channelId) {
        requestMap = new HashMap<>(4);
        requestMap.put("appId", String.valueOf(appId));
        requestMap.put("channelId", String.valueOf(channelId));
    }

    public void setTimestamp(String timestamp) {
        requestMap.put("timestamp", timestamp);
    }

    /**
     * The device as JSON, e.g. {"ndid":"..."}.
     */
    public void setDevice(String device) {
        requestMap.put("device", device);
    }

    /**
     * Returns the live map, not a copy: the sign is made over exactly what is sent.
     */
    public Map<String, String> getMap() {
        return requestMap;
    }
}
