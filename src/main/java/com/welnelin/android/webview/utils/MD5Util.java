/*
 * Hashes a string's bytes in the given charset with MD5 and returns the digest as lowercase hex,
 * or an empty string on any failure.
 */
package com.welnelin.android.webview.utils;

import java.security.MessageDigest;

public class MD5Util {
    public static String md5(String str) {
        return md5Hex(str, "UTF-8");
    }

    public static String md5Hex(String str, String charsetName) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes(charsetName));
            byte[] digest = instance.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                // Masking turns a negative byte such as -1 into 255, so the hex is ff rather than
                // ffffffff.
                int i = b & 255;
                // A leading zero keeps each byte at two characters, giving 32 in all.
                if (Integer.toHexString(i).length() == 1) {
                    stringBuffer.append("0");
                    stringBuffer.append(Integer.toHexString(i));
                } else {
                    stringBuffer.append(Integer.toHexString(i));
                }
            }
            return stringBuffer.toString();
        } catch (Throwable unused) {
            // A null string or an unknown charset also ends here.
            return "";
        }
    }
}
