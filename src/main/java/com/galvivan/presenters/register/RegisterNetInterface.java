/*
 * Callback contract for a network step: loading, then success or failure.
 */
package com.galvivan.presenters.register;

public interface RegisterNetInterface {
    void success();

    void failed(String result);

    void loading();
}
