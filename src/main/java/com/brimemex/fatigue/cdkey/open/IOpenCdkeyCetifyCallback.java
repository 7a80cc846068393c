/*
 * FatiguePlatform caches the pass before forwarding this call to the game.
 */
package com.brimemex.fatigue.cdkey.open;

/**
 * 激活码校验通过；关闭或失败时不回调
 */
public interface IOpenCdkeyCetifyCallback {

    void cdkeyPass();
}
