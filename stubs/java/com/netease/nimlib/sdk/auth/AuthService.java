// Stand-in for NetEase NIM AuthService: see com.netease.nimlib.sdk.NIMClient.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {

    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
