/*
 * Login callbacks: success with no data, failure with an fid and error text.
 */
package com.galvivan.presenters.interfaces;

public interface LoginActivityInterface {

    void loginSucceed();

    void loginFail(int fid, String error);

}
