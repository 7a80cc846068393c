package com.evdavan.sdk.bean;

/** The web pages the SDK opens; cached as JSON by CorePlatform. */
public class ThirdAddress {
    private String customerUrl;
    private String forumUrl;
    private String accountHomeUrl;
    private String inviteUrl;
    private String contractUrl;
    private String privacyUrl;

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public String getAccountHomeUrl() {
        return accountHomeUrl;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getContractUrl() {
        return contractUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
