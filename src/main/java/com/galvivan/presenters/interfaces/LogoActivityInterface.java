/*
 * Delivers a uid, picture and name, or a bare failure signal.
 */
package com.galvivan.presenters.interfaces;

public interface LogoActivityInterface {

    void getLogoData(long uid, String userPic, String userName);

    void fail();

}
