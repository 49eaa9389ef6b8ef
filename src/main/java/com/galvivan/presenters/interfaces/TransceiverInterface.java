/*
 * Hands over Users with loadStatus and index on success, or an int failure code.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Users;

import java.util.List;

/* 收发机找人的两个请求 */
public interface TransceiverInterface {

    void successDataFromHttpSocket(List<Users> list, int loadStatus, int index);

    void requestFailure(int code);

}
