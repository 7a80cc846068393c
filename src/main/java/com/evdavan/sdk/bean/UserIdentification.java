package com.evdavan.sdk.bean;

/** The real-name record of an account; name and ID number come back masked. */
public class UserIdentification {
    private boolean identified;
    private boolean adult;
    private String realName;
    private String idNumber;
    private String countryId;

    public boolean isIdentified() {
        return identified;
    }

    public boolean isAdult() {
        return adult;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getCountryId() {
        return countryId;
    }
}
