/*
 * Holds the code and msg fields that every parsed server answer shares; subclasses add their
 * payload.
 */
package com.brimemex.fatigue.bean;

/**
 * 服务器返回的公共字段：code 0 为成功
 */
public class BaseResponseCommon {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
