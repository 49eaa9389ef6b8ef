/*
 * Listener with start and stop hooks plus a hook that receives a text notice.
 */
package com.galvivan.models.callback;

public interface ControlCallback {
    void onStart();
    void onNotice(String notice);
    void onStop();
}
