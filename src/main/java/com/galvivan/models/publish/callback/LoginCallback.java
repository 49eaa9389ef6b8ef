/*
 * Login outcome: success, or failure with an error code.
 */
package com.galvivan.models.publish.callback;

public interface LoginCallback {

    void onLoginSuccess();

    void onLoginFailed(int errCode);
}
