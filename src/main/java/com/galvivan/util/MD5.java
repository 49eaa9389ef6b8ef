package com.galvivan.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lowercase hex digits.
 */
public class MD5 {

    /**
     * The MD5 of the pieces joined with '&' in the given order, e.g. {"a=1", "b=2"} hashes
     * "a=1&b=2".
     */
    public static String getMD5Str(String[] strs) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            if (i > 0) {
                builder.append("&");
            }
            builder.append(strs[i]);
        }
        return getMD5(builder.toString());
    }

    /**
     * The MD5 of the UTF-8 bytes of str.
     */
    public static String getMD5(String str) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
