/*
 * Reports group-list loading, the loaded groups, or a failure message with a code.
 */
package com.galvivan.models.group.interfaces;

import com.galvivan.bean.Group;

import java.util.List;

/**
 * 圈子列表回调接口
 *
 */
public interface GroupListInterface {

    void loading();

    void success(List<Group> groups);

    void failed(String message, int code);
}
