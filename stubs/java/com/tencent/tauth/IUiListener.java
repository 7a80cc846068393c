/*
 * Stand-in for QQ Connect's answer listener (com.tencent.tauth.IUiListener, outside code).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
