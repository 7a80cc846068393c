package com.brimemex.userterm.net;

/**
 * The common part of every tips answer: code 0 is success, any other code comes with the
 * server's message.
 */
public class TipResponseCommon {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
