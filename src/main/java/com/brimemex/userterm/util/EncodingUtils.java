/*
 * Byte-to-text helper with a single static method; an unsupported charset name is caught, so
 * callers need not handle UnsupportedEncodingException.
 */
package com.brimemex.userterm.util;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {

    /**
     * Decodes the bytes in the given charset, or in the platform charset if that one is not
     * supported.
     */
    public static String getString(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
