/*
 * Reports a group edit as loading, success with no data, or a failure message.
 */
package com.galvivan.presenters.group.interfaces;

public interface PVEditGroupInfoInterface {

    void loading();

    void success();

    void failed(String message);

}
