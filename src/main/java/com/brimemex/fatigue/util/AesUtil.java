/*
 * Encrypts and decrypts strings with AES in CFB mode without padding, using the fixed IV held in
 * this class, with Base64 as the text form of the ciphertext. Both methods catch any exception and
 * return an empty string, so callers cannot tell a failure from an empty result. CacheUtil uses
 * the pair to store its cdkey record encrypted.
 */
package com.brimemex.fatigue.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final String CIPHER_MODE = "AES/CFB/NoPadding";
    private static final String IV_STRING = "LbQpaMl3ZWE88iSS";

    public static String encrypt(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            // The key bytes come from the platform default charset and must be 16, 24 or 32 bytes
            // for AES, otherwise init throws and the method returns an empty string.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV_STRING.getBytes()));
            // CFB with NoPadding makes the ciphertext exactly as long as the input, e.g. 10 bytes
            // in gives 10 bytes out before Base64.
            byte[] encrypted = cipher.doFinal(content.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decrypt(String key, String encryptStr) {
        try {
            // Decrypt reverses encrypt step by step: Base64-decode first, then run the cipher with
            // the same key and IV.
            byte[] encrypted = Base64.decode(encryptStr.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV_STRING.getBytes()));
            byte[] originalBytes = cipher.doFinal(encrypted);
            return new String(originalBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
