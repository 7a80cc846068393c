/*
 * Read-only bean of one country entry; its three strings stay null when the JSON lacks them.
 */
package com.evdavan.sdk.bean;

/** One entry of the country list: id (sent to the server), dialling code and name. */
public class CountryCode {
    private String id;
    private String code;
    private String name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
