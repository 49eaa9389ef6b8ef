/*
 * Callback contract that delivers two Article lists together on success, or an int code on error.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.Article;

import java.util.List;

public interface DualListCallback {
    void onSuccess(List<Article> a, List<Article> b);
    void onError(int code);
}
