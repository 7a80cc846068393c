/*
 * CertifyImpl closes its dialog on code 0 and otherwise shows msg so the user can retry.
 */
package com.brimemex.fatigue.certify.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * 上报实名信息结果：成功 (0, null, info)，失败 (错误码, 信息, null)
 */
public interface ICertifyCallback {

    void certifyResult(int code, String msg, FatigueManageBaseInfo fatigueManageBaseInfo);
}
