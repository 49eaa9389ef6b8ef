/*
 * Callback contract with two outcomes: a failure reported by an int position, or a delivered
 * DissertationItem list.
 */
package com.galvivan.presenters.activity;

import com.galvivan.bean.DissertationItem;

import java.util.List;

public interface HttpSocketCallback {
    void requestFailure(int position);
    void successDataFromHttpSocket(List<DissertationItem> datas);
}
