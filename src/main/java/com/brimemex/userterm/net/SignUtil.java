/*
 * Computes a request signature from a secret key and a parameter map. The parameters are sorted by
 * name and joined as name=value pairs separated by "&". Fixed slices of the key are placed in
 * front, and the whole string is hashed with SHA-256. The digest is returned as Base64 on a single
 * line.
 */
package com.brimemex.userterm.net;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {

    public static String getSign(String key, Map<String,String> mapParam) {
        String sign = null;
        // A null or empty map produces a null signature, with no hashing.
        if (mapParam == null || mapParam.isEmpty()) {
            return null;
        }

        List<String> paramNames = new ArrayList<>(mapParam.keySet());
        // Sorting makes the signature independent of the map's iteration order. For example, {b=2,
        // a=1} always becomes "a=1&b=2". A null value is appended as the text "null".
        Collections.sort(paramNames);
        StringBuilder builder = new StringBuilder();
        for (String paramName: paramNames) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(paramName).append("=").append(mapParam.get(paramName));
        }
        // The key must be at least 30 characters long, or substring throws
        // StringIndexOutOfBoundsException. Only characters 1–3, 10–15, 18–19 and 25–29 are used,
        // which is 15 characters in that order.
        String key1 = key.substring(1, 4);
        String key2 = key.substring(10, 16);
        String key3 = key.substring(18, 20);
        String key4 = key.substring(25, 30);
        String hashSource = key1 + key2 + key3+ key4 + builder.toString();
        byte[] result = new byte[0];
        try {
            result = sha256(hashSource);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            sign = new String(Base64.encode(result, Base64.NO_WRAP),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sign;
    }

    private static byte[] sha256(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // getBytes() uses the platform default charset, so non-ASCII parameter values are hashed
        // in that encoding.
        messageDigest.update(text.getBytes());
        return messageDigest.digest();
    }
}
