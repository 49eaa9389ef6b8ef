package com.galvivan.presenters.topic;

import com.galvivan.entity.UserInfo;

import java.util.List;

/**
 * 讨论用户列表的接口
 */
public interface ItemsCallback {
    /**
     * 载入讨论用户列表
     */
    void onLoaded(List<UserInfo> list, int page, long count);

    /**
     * 显示错误
     */
    void onError(int message);
}
