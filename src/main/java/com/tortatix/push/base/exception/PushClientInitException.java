/*
 * Carries a message and an integer code describing a push client start-up outcome. Codes in the
 * 20000 range cover vendor support, SDK presence and debug mode, and codes in the 10000 range
 * cover configuration, manifest and parameter problems.
 */
package com.tortatix.push.base.exception;

public class PushClientInitException  extends Exception{
    /**
     * 厂商不支持推送服务的错误
     */
    public static final int RESULT_NOT_SUPPORT = 20001;
    /**
     * 表示因为未集成厂商SDK所以导致的初始化错误
     */
    public static final int RESULT_SDK_NOT_INTEGRATE = 20002;
    /**
     * 表示是DEBUG模式的运行模式
     */
    public static final int RESULT_DEBUG_MODE_ON= 20003;

    /**
     * 表示因为配置错误而导致的初始化错误
     */
    public static final int RESULT_CONFIG_ERROR = 10003;
    /**
     * 表示是安卓平台的各厂商推送的Manifest中的配置校验不通过
     */
    public static final int RESULT_MANIFEST_CONFIG_ERROR = 10002;
    /**
     * 表示因为init的传入的参数校验不通过而导致的初始化错误
     */
    public static final int RESULT_INVALIDE_PARAMS_ERROR = 10004;

    public static final int RESULT_UNKOWN_ERROR = 10005;


    /**
     * Stays 10005, RESULT_UNKOWN_ERROR, unless the code-taking constructor or setErrorCode sets
     * another value.
     */
    private int errorCode = RESULT_UNKOWN_ERROR;

    public PushClientInitException(String detailMessage) {
        super(detailMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public PushClientInitException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public PushClientInitException(String detailMessage, Throwable throwable) {
        // The cause-taking constructor leaves the code at its default.
        super(detailMessage, throwable);
    }
}
