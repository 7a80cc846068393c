package com.brimemex.fatigue.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * onFail also carries a subCode besides the code and message.
 */
public interface IResponceCallback {

    void onSuccess(FatigueManageBaseInfo baseInfo, int code);

    void onFail(int code, String msg, int subCode);

    void onError(int code, String msg);
}
