/*
 * Turns a string into its MD5 digest written as 32 lower-case hex characters.
 */
package com.peldevik.sdk.plug.util;

import java.security.MessageDigest;

public class Md5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes of s; "" if MD5 is not at hand. */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking with 0xf drops the
                // sign bits, so the byte -1 becomes "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
