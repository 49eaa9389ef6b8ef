package com.galvivan.presenters;

/**
 * Bind and unbind each come as a transport failure code and a server reply (message, state).
 */
public interface ActionCallback {
    public void onFailed(int errCode);

    public void onResult(String msg, Long state);

    public void onUnbindFailed(int errCode);

    public void onUnbindResult(String msg, Long state);

}
