package com.brimemex.fatigue.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * onFail also carries the timerClose value besides the code and message.
 */
public interface IResponceCallback {

    void onSuccess(FatigueManageBaseInfo baseInfo, int timerClose);

    void onFail(int code, String msg, int timerClose);

    void onError(int code, String msg);
}
