/*
 * A check's outcome arrives through one of two methods, each carrying a FatigueManageBaseInfo.
 */
package com.brimemex.fatigue.open;

/**
 * 心跳校验结果
 */
public interface IFatigueCheckCallback {

    void fobidGame(FatigueManageBaseInfo fatigueManageBaseInfo);

    void continueGame(FatigueManageBaseInfo fatigueManageBaseInfo);
}
