/*
 * Bean with one flag, false unless the server sets it.
 */
package com.evdavan.sdk.bean;

/** The real-name record of an account. */
public class UserIdentification {
    private boolean identified;

    public boolean isIdentified() {
        return identified;
    }
}
