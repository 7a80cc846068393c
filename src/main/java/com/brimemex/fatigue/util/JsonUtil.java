/*
 * Thin Gson wrappers. Each call builds a new Gson, so calls share no state.
 */
package com.brimemex.fatigue.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static final String TAG = "FatiguePlatform JsonUtil";

    /**
     * 将对象转为JSON字符串，值为 null 的字段不写出
     */
    public static String getJsonString(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * 将JSON解析为指定类型的对象，空串或格式错误时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clz) {
        try {
            // Any exception, not only a syntax error, is logged and turned into null.
            return new Gson().fromJson(json, clz);
        } catch (Exception e) {
            LogUtil.d(TAG, "fromJson error: " + e.getMessage());
            return null;
        }
    }
}
