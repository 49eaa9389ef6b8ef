/*
 * Receives SystemNotice lists with a success flag, or a failure code plus extra text.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.SystemNotice;

import java.util.List;

public interface IMessageNotice {

    void successDataFromHttpSocket(List<SystemNotice> list, boolean isSuccess);

    void requestFailure(int code, final String extra);

}
