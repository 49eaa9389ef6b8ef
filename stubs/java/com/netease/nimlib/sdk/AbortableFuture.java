// Stand-in for NetEase NIM AbortableFuture: the pending result of a request.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
