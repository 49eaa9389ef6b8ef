/*
 * Callback contract that delivers a DissertationItem list on success, or an int code on error.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.DissertationItem;

import java.util.List;

public interface HttpListCallback {
    void onSuccess(List<DissertationItem> list);
    void onError(int code);
}
