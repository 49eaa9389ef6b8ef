package com.galvivan.presenters.register;

/**
 * Callback for the phone-existence check that gates sending an SMS code.
 */
public interface RegisterFirstInterface {
    /**
     * 显示检测用户是否存在
     * @param isExist
     */
    void getUserExist(boolean isExist);

    /**
     * 显示错误信息
     * @param result
     */
    void error(String result);
}
