package com.galvivan.util;

/**
 * Password hashing and request signing, both by MD5.
 */
public class PasswordEncoder {

    /**
     * The password as sent to the server: the MD5 of its UTF-8 bytes.
     */
    public static String encode(String password) {
        return MD5.getMD5(password);
    }

    /**
     * The sign of "key=value" pieces, as MD5.getMD5Str makes it.
     */
    public static String encode(String[] params) {
        return MD5.getMD5Str(params);
    }

    public static String sign(String[] params) {
        return MD5.getMD5Str(params);
    }
}
