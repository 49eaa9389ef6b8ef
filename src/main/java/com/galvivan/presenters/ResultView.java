package com.galvivan.presenters;

import com.galvivan.entity.UserInfo;

/**
 * 视图接口
 */
public interface ResultView {
    /**
     * 显示结果
     *
     * @param result
     */
    void showUserInfo(UserInfo result);

    /**
     * 显示错误信息
     *
     * @param statusCode
     */
    void showError(int statusCode);
}
