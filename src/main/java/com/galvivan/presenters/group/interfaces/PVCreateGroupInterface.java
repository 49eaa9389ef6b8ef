/*
 * Reports group creation as loading, the created Group, or a failure message.
 */
package com.galvivan.presenters.group.interfaces;

import com.galvivan.bean.Group;

public interface PVCreateGroupInterface {

    void loading();

    void success(Group group);

    void failed(String message);

}
