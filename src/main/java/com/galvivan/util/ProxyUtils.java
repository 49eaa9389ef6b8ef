package com.galvivan.util;

import com.galvivan.model.ProxyAuth;

/**
 * The operator's credentials for sending traffic through its free-data proxy.
 */
public class ProxyUtils {

    /**
     * The credentials of the given operator account, or null when none was issued; no operator
     * issues any to this build, so callers connect directly.
     */
    public static ProxyAuth getProxyAuth(int account) {
        return null;
    }
}
