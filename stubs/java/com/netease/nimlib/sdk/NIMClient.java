// Stand-in for NetEase NIM NIMClient: no IM server; login succeeds through its callback, logout does nothing.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    private static final AuthService authService = new AuthService() {
        @Override
        public AbortableFuture<LoginInfo> login(final LoginInfo info) {
            return new AbortableFuture<LoginInfo>() {
                @Override
                public void setCallback(final RequestCallback<LoginInfo> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(info);
                        }
                    });
                }
            };
        }

        @Override
        public void logout() {
        }
    };

    private static final AuthServiceObserver authServiceObserver = new AuthServiceObserver() {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        }
    };

    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return clazz.cast(authService);
        } else if (clazz == AuthServiceObserver.class) {
            return clazz.cast(authServiceObserver);
        }
        // Any other service class gives null in this stub, unlike NIMClient, which hands out an
        // implementation for each of its service interfaces.
        return null;
    }
}
