package com.galvivan.presenters.freeflow;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.presenters.interfaces.BaseRequestActionInterface;

/**
 * 免流量首页面Activity接口
 */

public interface FreeFlowStateActiviytInterface extends BaseRequestActionInterface {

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

    /**
     * 取消免流量业务失败
     *
     * @param msg
     */
    void cancelOrderFailure(String msg);

    /**
     * 取消免流量业务成功
     *
     */
    void cancelOrderSuccess();

}
