package com.galvivan.activities.device.avchat.util;

/**
 * The IM account the app is signed in to for video calls; cleared on log out.
 */
public class NimCache {

    private static String account;

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimCache.account = account;
    }

    public static void clear() {
        account = null;
    }
}
