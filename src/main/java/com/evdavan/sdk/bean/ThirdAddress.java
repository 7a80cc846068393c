/*
 * Read-only bean of four page URLs; any of them may be null when the cached or received JSON omits
 * it.
 */
package com.evdavan.sdk.bean;

/** The web pages the SDK opens; cached as JSON by CorePlatform. */
public class ThirdAddress {
    private String customerUrl;
    private String forumUrl;
    private String inviteUrl;
    private String privacyUrl;

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
