/*
 * The answer to the anti-addiction requests: the shared code and msg, plus the caller IP, the
 * timer flag and the check result. All of these are read-only and filled by JSON parsing.
 */
package com.brimemex.fatigue.bean;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * 防沉迷接口的返回：timerClose 为 1 时服务器关闭计时
 */
public class ResponseCommon extends BaseResponseCommon {
    private String requestIp;
    private int timerClose;
    private FatigueManageBaseInfo result;

    public String getRequestIp() {
        return requestIp;
    }

    public int getTimerClose() {
        return timerClose;
    }

    public FatigueManageBaseInfo getResult() {
        return result;
    }
}
