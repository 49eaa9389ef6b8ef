/*
 * Delivers loading, the fetched Group details, or a failure message.
 */
package com.galvivan.presenters.group.interfaces;

import com.galvivan.bean.Group;

public interface PVGroupIntroduceInterface {

    void loading();

    void success(Group group);

    void failed(String message);

}
