/*
 * Bean carrying the account's platform code, read-only after parsing.
 */
package com.evdavan.sdk.bean;

/** The binding state of an account; with code 12004 a phone must be bound first. */
public class BindingInfo {
    private short platform;

    public short getPlatform() {
        return platform;
    }
}
