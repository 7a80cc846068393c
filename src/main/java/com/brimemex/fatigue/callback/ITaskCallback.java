package com.brimemex.fatigue.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * The check's outcome goes to exactly one of these per call. Both receive the same info and
 * timer-close flag.
 */
public interface ITaskCallback {
    /**
     * 继续游戏
     * @param baseInfo
     * @param timerClose
     */
    void continueGame(FatigueManageBaseInfo baseInfo, boolean timerClose);
    /**
     * 禁止游戏
     * @param baseInfo
     * @param timerClose
     */
    void fobidGame(FatigueManageBaseInfo baseInfo, boolean timerClose);
}
