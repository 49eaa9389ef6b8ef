/*
 * Receives a FindSpecial list on success, or an int code on failure.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.FindSpecial;

import java.util.List;

public interface FindSpecialInterface {

    void successDataFromHttpSocket(List<FindSpecial> list);

    void requestFailure(int code);

}
