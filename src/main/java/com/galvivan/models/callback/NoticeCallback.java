/*
 * Listener with a begin hook and a hook that receives a text info string.
 */
package com.galvivan.models.callback;

public interface NoticeCallback {
    void onBegin();
    void onInfo(String info);
}
