package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Square;

import java.util.List;

/* 广场精彩页面的两个接口 */
public interface WonderfulInterface {

    /*请求成功*/
    void successDataFromHttpSocket(List<Square> list);

    /*请求失败*/
    void requestFailure(int code);

}
