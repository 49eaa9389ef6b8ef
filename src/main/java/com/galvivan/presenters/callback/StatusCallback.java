/*
 * Loading, success or failure-message callback; VoiceSharePresenter reports share outcomes through
 * it.
 */
package com.galvivan.presenters.callback;

public interface StatusCallback {
    public void loading();

    public void success();

    public void failed(String errMsg);
}
