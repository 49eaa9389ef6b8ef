/*
 * Single method that reports an int state together with a boolean.
 */
package com.galvivan.presenters.activity;

public interface StateCallback {
    void onStateChanged(int state, boolean ok);
}
