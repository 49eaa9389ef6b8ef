// Stand-in for NetEase NIM StatusCode: the online states the code tests for.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    NET_BROKEN,
    CONNECTING,
    LOGINING;

    public boolean wontAutoLogin() {
        return false;
    }
}
