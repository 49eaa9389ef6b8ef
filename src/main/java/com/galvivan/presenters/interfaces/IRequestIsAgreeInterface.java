/*
 * Two callbacks: success with an fid, failure with an fid and error text.
 */
package com.galvivan.presenters.interfaces;

public interface IRequestIsAgreeInterface {

    void successIsAgree(long fid);

    void failedIsAgree(int fid, String error);

}
