/*
 * Generic callback: typed response with a success flag, or a failure code with extra text.
 */
package com.galvivan.presenters.interfaces;

public interface BaseInterface<T> {

    void successDataFromHttpSocket(T responseData, boolean isSuccess);

    void requestFailure(int code, final String extra);

}
