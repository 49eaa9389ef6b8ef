/*
 * Delivers a list of Square items on success, or an integer failure code.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Square;

import java.util.List;

/* 广场精彩页面的两个接口 */
public interface WonderfulActivityInterface {

    void successDataFromHttpSocket(List<Square> squares);

    void requestFailure(int code);

}
