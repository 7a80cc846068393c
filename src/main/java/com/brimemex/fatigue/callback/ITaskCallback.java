package com.brimemex.fatigue.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * The check's outcome goes to exactly one of these per call. Both receive the same info and guest
 * flag.
 */
public interface ITaskCallback {
    /**
     * 继续游戏
     * @param baseInfo
     * @param isGuestPass
     */
    void continueGame(FatigueManageBaseInfo baseInfo, boolean isGuestPass);
    /**
     * 禁止游戏
     * @param baseInfo
     * @param isGuestPass
     */
    void fobidGame(FatigueManageBaseInfo baseInfo, boolean isGuestPass);
}
