/*
 * Read-only bean; hasPassword is false unless the server's JSON sets it.
 */
package com.evdavan.sdk.bean;

/** What the server knows of a phone number before login. */
public class AccountStatus {
    private boolean hasPassword;

    /** True: password login; false: login with an SMS code. */
    public boolean hasPassword() {
        return hasPassword;
    }
}
