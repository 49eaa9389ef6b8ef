package com.galvivan.presenters.freeflow;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.presenters.interfaces.BaseRequestActionInterface;

public interface FreeFlowStateActivationInterface extends BaseRequestActionInterface {
    /**
     * 手机号格式错误
     * @param msg
     */
    void phoneVerifyError(String msg);
    /**
     *手机类型未知
     *@param msg 信息
     */
    void phoneTypeError(String msg);

    /**
     * 查询用户订购状态失败
     *
     * @param msg
     */
    void findOrderStateFailure(String msg);

    /**
     * 查询用户的订购状态成功
     *
     * @param freeFlowMessage
     */
    void findOrderStateSuccess(FreeFlowMessage freeFlowMessage);
}
