/*
 * Delivers splash data (type, picture and jump URL), or a failure code.
 */
package com.galvivan.models.common.interfaces;

public interface LogoInterface {

    void getLogoData(long splashType, String show_pic, String jumpUrl);

    void requestFailure(int code);
}
