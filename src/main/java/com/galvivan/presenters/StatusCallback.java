package com.galvivan.presenters;

/**
 * Phone binding: onBindResult carries the server state and message, onBindFailed a transport
 * error code.
 */
public interface StatusCallback {
    public void onBindFailed(int errorCode);

    public void onBindResult(long code, String msg);
}
