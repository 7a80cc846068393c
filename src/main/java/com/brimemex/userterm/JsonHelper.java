/*
 * Converts objects to and from JSON with Gson. toJson and fromJson handle only fields marked
 * @Expose, while getJsonString uses default Gson settings and writes every field.
 */
package com.brimemex.userterm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonHelper {
    /**
     * 将对象转为JSON字符串
     *
     * @return String
     */
    public static <T> String toJson(Object src, Class<T> clz) {
        String result = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(src, clz);
        // A null result is turned into an empty string, so callers never get null from this
        // method.
        return result == null ? "" : result;
    }

    /**
     * 将JSON解析为指定类型的对象
     *
     * @return T
     */
    public static <T> T fromJson(String src, Class<T> clz) {
        Object o = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(src, clz);
        // Gson returns null for null or empty input. In that case a new instance from the
        // no-argument constructor is returned, or null if construction throws.
        if (o == null) {
            try {
                o = clz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return (T) o;
    }

    public static String getJsonString(Object obj) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(obj);
    }
}
