/*
 * Delivers RadioNotice lists with a success flag, or a failure code with extra text.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.RadioNotice;

import java.util.List;

public interface RadioNoticeInterface {

    void successDataFromHttpSocket(List<RadioNotice> list, boolean isSuccess);

    void requestFailure(int code, final String extra);

}
