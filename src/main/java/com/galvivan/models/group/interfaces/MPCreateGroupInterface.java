/*
 * Reports group-creation loading, the created group, or a failure message.
 */
package com.galvivan.models.group.interfaces;

import com.galvivan.bean.Group;

/**
 * 创建圈子回调接口
 *
 */
public interface MPCreateGroupInterface {

    void loading();

    void success(Group group);

    void failed(String message);
}
