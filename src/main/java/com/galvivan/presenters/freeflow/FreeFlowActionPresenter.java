/*
 * Drives the free-data subscription flow: check the phone number, query the subscription state,
 * request a verification code, then confirm payment with that code. Calls go to a
 * FreeFlowCDMAModel created only for type 1. The model answers through the FreeFlowCDMAInterface
 * methods here; most forward to the action view, while order-state results go to the activation
 * view. getVerifyCode(String) must come first, since it records phone and phoneCode, and
 * confirmPayment accepts only the number recorded there.
 */
package com.galvivan.presenters.freeflow;

import android.content.Context;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.library.utils.PhoneNumUtil;
import com.galvivan.models.freeflow.FreeFlowCDMAInterface;
import com.galvivan.models.freeflow.FreeFlowCDMAModel;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.FreeFlowCDMAUtil;
import com.galvivan.util.RequestFailureCode;

/**
 * 免流量操作界面presenter
 */

public class FreeFlowActionPresenter extends BasePresenter implements FreeFlowCDMAInterface {


    /**
     * Fixed at construction; it decides whether a model exists and which switch branches run.
     */
    private final int freeFlowType;
    private FreeFlowActionActivityInterface impl;
    private Context context;
    private FreeFlowCDMAModel cdmaMode;
    /**
     * phone is stored on every getVerifyCode(String) call, even for an invalid number, while
     * phoneCode is set only after the number passes validation; confirmPayment compares against
     * phoneCode.
     */
    private String phone;
    private String phoneCode;

    private FreeFlowStateActivationInterface ationimpl;

    public FreeFlowActionPresenter(int freeFlowType, Context context,
                                   FreeFlowActionActivityInterface impl, FreeFlowStateActivationInterface ationimpl) {
        this.freeFlowType = freeFlowType;
        this.context = context;
        this.impl = impl;
        this.ationimpl = ationimpl;
        init(freeFlowType);
    }

    /**
     * 初始化免流量接口Model
     *
     * @param freeFlowType 免流量类型
     */
    private void init(int freeFlowType) {
        // Any type other than 1 leaves cdmaMode null.
        switch (freeFlowType) {
            case 1:
                cdmaMode = new FreeFlowCDMAModel(context, this);
                break;
        }
    }

    /**
     * This starts with a subscription-state query, not a code request; the code is requested later
     * from findOrderStateSuccess when the returned state is not 1.
     */
    public void getVerifyCode(String phone) {
        this.phone = phone;
        if (PhoneNumUtil.isPhoneNum(phone)) {
            phoneCode = phone;
            boolean netWorkState = NetworkUtil.checkNetworkState(context);
            if (!netWorkState) {
                impl.requestFailure(0, RequestFailureCode.NETWORK_CONNECT_FAILURE, "网络连接异常!");
            } else {
                cdmaMode.findSubscribeState(phone);
            }
        } else {
            impl.phoneVerifyError("请输入正确的手机号码!");
        }
    }


    /**
     * 获取验证码
     */
    public void getVerifyCode() {
        // Uses the phone saved by the last getVerifyCode(String); with any type other than 1, or
        // no model, nothing is sent.
        switch (freeFlowType) {
            case 1:
                if (cdmaMode != null) {
                    cdmaMode.getVerifyCode(phone);
                }
                break;
        }
    }

    /**
     * 确认支付
     */
    public void confirmPayment(String phone, String verifyCode) {
        // When both arguments are null nothing happens and no callback fires. Otherwise phone must
        // equal phoneCode exactly, so a null phone or a different number fails before the network
        // check.
        if (phone == null && verifyCode == null) {

        } else {
            if (phone == null || !phone.equals(phoneCode)) {
                impl.actionFailure("两次使用的手机号码不一致");
                return;
            }

            boolean netWorkState = NetworkUtil.checkNetworkState(context);
            if (!netWorkState) {
                impl.requestFailure(0, RequestFailureCode.NETWORK_CONNECT_FAILURE, "网络连接异常!");
            } else {
                switch (freeFlowType) {
                    case 1:
                        if (cdmaMode != null) {
                            cdmaMode.confirmPayment(verifyCode);
                        }
                        break;
                }
            }
        }
    }

    /**
     * From here through paymentFailure, model callbacks pass unchanged to the action view.
     */
    @Override
    public void phoneTypeError(String msg) {
        impl.phoneTypeError(msg);
    }

    @Override
    public void actionFailure(String msg) {
        impl.actionFailure(msg);
    }

    @Override
    public void getVerifyCodeSuccess() {
        impl.getVerifyCodeSuccess();
    }

    @Override
    public void subscribeSuccess() {
        impl.subscribeSuccess();
    }

    @Override
    public void verifyDisabled() {
        impl.verifyDisabled();
    }

    @Override
    public void verifyTimingShow(int second) {
        impl.verifyTimingShow(second);
    }

    @Override
    public void paymentFailure(int errType, String msg, FreeFlowMessage freeFlowMessage) {
        impl.paymentFailure(errType, msg, freeFlowMessage);
    }

    /**
     * Cancel results are not used on this screen.
     */
    @Override
    public void cancelOrderFailure(String msg) {

    }

    @Override
    public void cancelOrderSuccess() {

    }

    /**
     * Order-state failures go to the activation view, not the action view.
     */
    @Override
    public void findOrderStateFailure(String msg) {
        ationimpl.findOrderStateFailure(msg);
    }

    @Override
    public void findOrderStateSuccess(FreeFlowMessage freeFlowMessage) {

        // For state 1 the stored phone is handed to a new FreeFlowCDMAUtil with the application
        // context and the activation view is told; any other state continues the flow by
        // requesting a verification code for that phone.
        if (freeFlowMessage.getState() == 1) {
            new FreeFlowCDMAUtil(phone,false,context.getApplicationContext());
            ationimpl.findOrderStateSuccess(freeFlowMessage);
        } else {
            getVerifyCode();
        }

    }

    @Override
    public void destroy() {
        cdmaMode.release();
    }
}
