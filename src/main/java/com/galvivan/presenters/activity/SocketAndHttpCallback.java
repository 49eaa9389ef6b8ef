/*
 * Callback that delivers two Article lists on success, or a failure reported with an int position.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.Article;

import java.util.List;

public interface SocketAndHttpCallback {
    void failDataFromSocketAndHttp(int Position);
    void successDataFromSocketAndHttp(List<Article> datas, List<Article> userDatas);
}
