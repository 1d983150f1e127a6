/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text. Both methods build the same 16-byte key from the key string. Both return an empty
 * string for null or empty content and for any failure, so a caller cannot tell an error from
 * empty input.
 */
package com.welnelin.android.common.utils;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public static String decrypt(String content, String key) {
        try {
            if (null == content || "".equals(content)) return "";
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            // The key's UTF-8 bytes fill a 16-byte (AES-128) array. A 20-byte key keeps only its
            // first 16 bytes, and a 10-byte key leaves the last 6 bytes at zero.
            byte[] raw = new byte[16];
            byte[] keys = key.getBytes("utf-8");
            System.arraycopy(keys, 0, raw, 0, keys.length > raw.length?raw.length:keys.length);

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Content must be Base64 of data encrypted with the same key. A wrong key or bad
            // padding throws, which ends in the empty-string return.
            byte[] rawEncrypt = cipher.doFinal(Base64.decode(content.getBytes("UTF-8"), Base64.DEFAULT));
            return new String(rawEncrypt, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String encrypt(String content, String key) {
        String result = "";
        try {
            if (null == content || "".equals(content)) return result;
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            byte[] raw = new byte[16];
            byte[] keys = key.getBytes("utf-8");
            System.arraycopy(keys, 0, raw, 0, keys.length > raw.length?raw.length:keys.length);

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] rawEncrypt = cipher.doFinal(content.getBytes("UTF-8"));

            // Base64.DEFAULT inserts line breaks into long output, and decrypt reads that same
            // format back.
            return Base64.encodeToString(rawEncrypt, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
