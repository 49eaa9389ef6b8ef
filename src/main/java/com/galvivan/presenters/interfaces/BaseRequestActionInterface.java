/*
 * Single failure callback carrying a raw int code, a RequestFailureCode value and extra text.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.util.RequestFailureCode;

public interface BaseRequestActionInterface {

    void requestFailure(int code, RequestFailureCode requestFailureCode, final String extra);
}
