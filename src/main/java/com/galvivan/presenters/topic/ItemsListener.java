/*
 * Model-side counterpart of ItemsCallback; ItemsPresenter implements it and relays both calls
 * unchanged.
 */
package com.galvivan.presenters.topic;

import com.galvivan.entity.UserInfo;

import java.util.List;

public interface ItemsListener {
    /**
     * 成功载入用户列表
     */
    void onLoaded(List<UserInfo> list, int page, long count);

    /**
     * 发生错误，显示提示消息
     */
    void onError(int message);
}
