/*
 * Both methods take no arguments, unlike the same-named pair in IFatigueCheckCallback, which
 * carries the info.
 */
package com.brimemex.fatigue.open;

/**
 * 角色登录校验结果，结果本身由 FatigueManagerApi.getFatigueManageBaseInfo() 读取
 */
public interface IRoleCheckCallback {

    void continueGame();

    void fobidGame();
}
