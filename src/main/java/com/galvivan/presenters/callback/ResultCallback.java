/*
 * Two-outcome callback: plain success, or failure carrying a code string.
 */
package com.galvivan.presenters.callback;

public interface ResultCallback {
    public void success();

    public void failed(String code);
}
