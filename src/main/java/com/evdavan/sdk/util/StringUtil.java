/*
 * Validates and masks account strings, phone numbers and email addresses with precompiled
 * patterns. Every input is trimmed before matching, so surrounding spaces never decide a result.
 * formatAccount picks a mask according to which check passes.
 */
package com.evdavan.sdk.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    /**
     * An optional leading plus and 5 to 15 digits, with nothing else: "+8613800001111" matches and
     * "138-0000" does not.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{5,15}$");
    // Country id "1" is the default area, code 86: eleven digits starting with 1.
    private static final Pattern MAINLAND_PHONE = Pattern.compile("^1\\d{10}$");
    public static final String MAINLAND_COUNTRY_ID = "1";

    /**
     * True for null, "" and whitespace only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str.trim()).matches();
    }

    /**
     * A phone number valid for the country picked in the area list.
     */
    public static boolean isValidPhone(String countryId, String phone) {
        if (phone == null) {
            return false;
        }
        // A null country id is treated as the default area, so only eleven-digit numbers starting
        // with 1 pass.
        if (countryId == null || MAINLAND_COUNTRY_ID.equals(countryId)) {
            return MAINLAND_PHONE.matcher(phone.trim()).matches();
        }
        return isPhoneNumber(phone);
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    public static boolean isValidEmail(String str) {
        return isEmail(str);
    }

    /**
     * Masks an account for display: a phone number or an email address as formatPhone and
     * formatEmail do; anything else is shown as it is ("" for null).
     */
    public static String formatAccount(String account) {
        // An email needs an @ and a phone number cannot have one, so the order of these two checks
        // changes no result.
        if (isEmail(account)) {
            return formatEmail(account);
        }
        if (isPhoneNumber(account)) {
            return formatPhone(account);
        }
        return account == null ? "" : account;
    }

    /**
     * Keeps the first 3 and last 4 digits: 138****5678. Shorter numbers keep their last 2.
     */
    public static String formatPhone(String phone) {
        if (isEmpty(phone)) {
            return "";
        }
        phone = phone.trim();
        int len = phone.length();
        // "13812345678" (11 digits) gives "138****5678"; an 8-digit number still shows 7 of its 8
        // digits.
        if (len >= 8) {
            return phone.substring(0, 3) + "****" + phone.substring(len - 4);
        }
        // "1234567" (7 digits) gives "****67"; text of one or two characters comes back unchanged.
        return len > 2 ? "****" + phone.substring(len - 2) : phone;
    }

    /**
     * Keeps the first 2 characters of a name longer than 2 (else the first 1) and the whole domain: ab***@example.com.
     */
    public static String formatEmail(String email) {
        if (isEmpty(email)) {
            return "";
        }
        email = email.trim();
        int at = email.indexOf('@');
        // No @ (index -1) or an @ in first place leaves the trimmed text unmasked.
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        return (name.length() > 2 ? name.substring(0, 2) : name.substring(0, 1)) + "***" + email.substring(at);
    }
}
