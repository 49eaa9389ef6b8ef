/*
 * Pair of callbacks: socket and HTTP AlbumAdapterItem lists together on success, or one integer
 * failure code.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.AlbumAdapterItem;

import java.util.List;

/* 订阅动态的socket和http请求 */
public interface TrendsFragmentSubscribeInterface {

    void successDataFromSocketAndHttp(List<AlbumAdapterItem> socketList, List<AlbumAdapterItem> httpList);

    void failDataFromSocketAndHttp(int code);

}
