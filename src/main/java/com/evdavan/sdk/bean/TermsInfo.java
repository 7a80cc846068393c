/*
 * Read-only bean: needAgree is false and both URLs are null unless the JSON sets them.
 */
package com.evdavan.sdk.bean;

/** The service terms and whether this device still has to agree to them. */
public class TermsInfo {
    private boolean needAgree;
    private String termsUrl;
    private String privacyUrl;

    public boolean isNeedAgree() {
        return needAgree;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
