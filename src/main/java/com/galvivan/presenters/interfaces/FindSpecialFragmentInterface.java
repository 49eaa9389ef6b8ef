/*
 * Receives a FindSpecial list from a request, or an integer failure code.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.FindSpecial;

import java.util.List;

public interface FindSpecialFragmentInterface {

    void successDataFromHttpSocket(List<FindSpecial> list);

    void requestFailure(int code);

}
