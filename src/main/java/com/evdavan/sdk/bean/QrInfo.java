/*
 * Read-only bean from a scan lookup; the fields default to false and null when absent.
 */
package com.evdavan.sdk.bean;

/** What a scanned QR code is: a login code (for a game) or another kind. */
public class QrInfo {
    private boolean loginType;
    private String gameName;

    public boolean isLoginType() {
        return loginType;
    }

    public String getGameName() {
        return gameName;
    }
}
