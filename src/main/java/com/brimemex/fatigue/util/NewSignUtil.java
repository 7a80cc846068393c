/*
 * Signs a parameter map: it sorts the keys, joins them as key=value pairs with &, prefixes
 * fragments of the secret key, hashes the result with SHA-256 and Base64-encodes the digest
 * without line breaks. SignUtil follows the same steps with different key fragments, so the two
 * give different signatures for the same input.
 */
package com.brimemex.fatigue.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Description:新的签名算法
 **/

public class NewSignUtil {

    public static String getSign(String secretKey, Map<String, String> params) {

        String paramSign = null;
        // A null or empty map gives null, not the signature of an empty string.
        if (params != null && !params.isEmpty()) {

            List<String> keysList = new ArrayList<String>(params.keySet());
            // Keys sort in natural String order, so {b=2, a=1} always becomes a=1&b=2; a null
            // value is appended as the text null.
            Collections.sort(keysList);

            StringBuilder sign = new StringBuilder();
            for (String key : keysList) {
                if (sign.length() > 0) {
                    sign.append("&");
                }
                sign.append(key);
                sign.append("=");
                sign.append(params.get(key));
            }

            // 签名前缀取自密钥的若干片段
            String keyPart = secretKey.substring(1, 4)
                    + secretKey.substring(10, 16)
                    + secretKey.substring(18, 20)
                    + secretKey.substring(25, 30);

            // The fragments above need a secret key of at least 30 characters, otherwise substring
            // throws out of getSign; with these indices the prefix is 3 + 6 + 2 + 5 = 16
            // characters long.
            byte[] signDigest = new byte[0];
            try {
                signDigest = sha256(keyPart + sign.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            try {
                paramSign = new String(Base64.encode(signDigest, Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return paramSign;
    }

    private static byte[] sha256(String data) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset, so non-ASCII parameter text is hashed in
        // that charset's encoding.
        messageDigest.update(data.getBytes());
        return messageDigest.digest();
    }
}
