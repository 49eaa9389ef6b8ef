package com.galvivan.presenters.freeflow;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.presenters.interfaces.BaseRequestActionInterface;

/**
 * Screen callbacks for the free-flow activation steps, fed by FreeFlowActionPresenter.
 */
public interface FreeFlowActionActivityInterface extends BaseRequestActionInterface {

    /**
     * Sent when the entered number fails the phone-number format check, before any network request
     * is made.
     */
    void phoneVerifyError(String message);
    /**
     *手机类型未知
     *@param message 信息
     */
    void phoneTypeError(String message);
    /**
     *启动开通过程失败
     *@param message 信息
     */
    void actionFailure(String message);
    /**
     *获取验证码成功
    */
    void getVerifyCodeSuccess();
    /**
     *免流量订购关系已存在(已开通成功)
     */
    void subscribeSuccess();
    /**
     *达到验证限制
     */
    void verifyDisabled();
    /**
     *验证信息计时显示
     *@param second 秒数
     */
    void verifyTimingShow(int second);
    /**
     *定购支付失败
     *@param errType error类型
     *@param msg 信息
     *@param freeFlowMessage
     */
    void paymentFailure(int errType,String msg,FreeFlowMessage freeFlowMessage);
}
