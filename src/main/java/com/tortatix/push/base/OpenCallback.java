/*
 * Callback pair through which an open-push attempt reports either success or failure with an error
 * code.
 */
package com.tortatix.push.base;

/**
 * 打开推送的结果回调
 */
public interface OpenCallback {

    void openSuccess();

    void openFail(int errorCode);
}
