/*
 * Logout callbacks: one for success, and one for failure with message type, failure code and text.
 */
package com.galvivan.models.common.interfaces;

import com.galvivan.util.RequestFailureCode;

public interface LogOutInterface {

    void loginOutSucceed();

    void requestFailure(int MessageTypeId, RequestFailureCode requestFailureCode, String message);
}
