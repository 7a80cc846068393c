/*
 * Receives the final code, whether it comes from the channel or from the SDK dialog.
 */
package com.brimemex.fatigue.certify.open;

/**
 * 实名认证结果：0 成功，1 不支持或异常，其他为渠道返回码
 */
public interface ISetCertifyIntentCallback {

    void setCertifyIntent(int code);
}
