/*
 * One method receives the whole result as a FatigueManageBaseInfo, with no separate success or
 * failure path.
 */
package com.brimemex.fatigue.open;

/**
 * 预登录校验结果
 */
public interface IPreLoginCallback {

    void getFatigueManageBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo);
}
