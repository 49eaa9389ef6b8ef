/*
 * Reports loading, a loaded Group on success, or a failure response code.
 */
package com.galvivan.models.group.interfaces;

import com.galvivan.bean.Group;

/**
 * 群组介绍回调接口
 *
 */
public interface MPGroupIntroduceInterface {

    void loading();

    void success(Group group);

    void failed(int respCode);
}
