/*
 * Callback contract: a loading signal, then success, or failure with a message.
 */
package com.galvivan.presenters.callback;

public interface SimpleLoadCallback {
    public void loading();

    public void success();

    public void failed(String errMsg);
}
