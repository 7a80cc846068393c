/*
 * Turns bytes into text in a named charset, with UTF-8 as the fallback.
 */
package com.evdavan.sdk.util;

import java.io.UnsupportedEncodingException;

public class CharsetUtil {

    /**
     * Decodes bytes in the named charset; an unknown charset falls back to UTF-8.
     */
    public static String decode(byte[] data, String charset) {
        // Null bytes give null rather than an empty string.
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
