/*
 * Hashes a string's bytes in the given charset with a named MessageDigest algorithm and returns
 * the result as lowercase hex, with md5 as the MD5 and UTF-8 case of digest.
 */
package com.welnelin.android.common.utils;

import java.security.MessageDigest;

/**
 * 散列工具类
 */

public class DigestUtil {

    public static String digest(String input, String algorithm, String charset) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.update(input.getBytes(charset));
            byte[] bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                int v = b;
                // Masking undoes sign extension, so byte -1 becomes 255 and prints "ff" instead of
                // "ffffffff".
                v &= 0xFF;
                // Values below 16 give one digit, e.g. 10 gives "a", so a leading zero keeps each
                // byte two characters wide.
                if (Integer.toHexString(v).length() == 1) {
                    sb.append("0");
                    sb.append(Integer.toHexString(v));
                } else {
                    sb.append(Integer.toHexString(v));
                }
            }

            return sb.toString();
        } catch (Throwable e) {

        }

        // Any failure, such as an unknown algorithm or charset or a null input, returns an empty
        // string instead of throwing.
        return "";
    }

    public static String md5(String input) {
        return digest(input, "MD5", "UTF-8");
    }
}
