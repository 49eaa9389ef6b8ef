/*
 * Login result callbacks: success, or failure with an int code.
 */
package com.galvivan.models.common.interfaces;

public interface LoginInInterface {

    void loginSucceed();

    void loginFail(int code);
}
