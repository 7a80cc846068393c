package com.evdavan.sdk.bean;

/** The binding state of an account; with code 12004 a phone must be bound first. */
public class BindingInfo {
    private long userId;
    private short platform;
    private String phone;

    public long getUserId() {
        return userId;
    }

    public short getPlatform() {
        return platform;
    }

    public String getPhone() {
        return phone;
    }
}
