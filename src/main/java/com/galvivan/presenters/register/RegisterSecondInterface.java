/*
 * Registration callback whose failure also carries a type code for the field.
 */
package com.galvivan.presenters.register;

public interface RegisterSecondInterface {
    void success();

    void failed(String result,int type);

    void loading();
}
