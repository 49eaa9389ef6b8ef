package com.galvivan.presenters;

/**
 * Outcome of a pull, without data.
 */
public interface ResultCallback {

    void onSuccess();

    void onFailure();
}
