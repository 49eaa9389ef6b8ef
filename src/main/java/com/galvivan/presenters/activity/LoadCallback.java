/*
 * Generic callback: onResult carries a T plus a boolean, and there are two separate error methods.
 */
package com.galvivan.presenters.activity;

public interface LoadCallback<T> {
    void onResult(T result, boolean ok);
    void onError(int code);

    void onFailure(int errorCode, String msg);
}
