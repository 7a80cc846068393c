/*
 * Stand-in for QQ Connect's error answer (com.tencent.tauth.UiError, outside code).
 */
package com.tencent.tauth;

public class UiError {
    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
