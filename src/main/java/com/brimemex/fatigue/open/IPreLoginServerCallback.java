/*
 * Shares its method name with IPreLoginCallback but adds a boolean, so one class can implement
 * both as overloads.
 */
package com.brimemex.fatigue.open;

/**
 * 预登录请求结果，timerClose 为服务器是否关闭计时
 */
public interface IPreLoginServerCallback {

    void getFatigueManageBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean timerClose);
}
