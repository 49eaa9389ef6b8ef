/*
 * Lets a user look up or cancel a free-data subscription for a phone number, validating input
 * before calling FreeFlowCDMAModel. findOrderState checks the number's format, then its carrier,
 * then the network, and stops at the first failure, reporting it to the view. Only when all three
 * pass is the number stored and the state query sent. Of the model's callbacks, only phone type
 * errors and order-state results are forwarded; a successful lookup hands the stored phone to
 * FreeFlowCDMAUtil before telling the view. getHintCellPhone masks a number for display.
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

public class FreeFlowStateActivationPresenter extends BasePresenter implements FreeFlowCDMAInterface {

    private Context context;
    private FreeFlowStateActivationInterface impl;
    /**
     * Selects the model in init and gates every model call; only 1 does anything.
     */
    private int type;
    private FreeFlowCDMAModel cdmaModel;
    /**
     * Set only by findOrderState after validation and read by findOrderStateSuccess, so a success
     * reached through findSubscribeState uses the number from the last findOrderState call.
     */
    private String phone;

    public FreeFlowStateActivationPresenter(Context context, FreeFlowStateActivationInterface impl, int type) {
        this.context = context;
        this.impl = impl;
        this.type = type;
        init(type);
    }


    /**
     * 初始化免流量接口Model
     *
     * @param freeFlowType 免流量类型
     */
    private void init(int freeFlowType) {
        // Any other type leaves cdmaModel null.
        switch (freeFlowType) {
            case 1:
                cdmaModel = new FreeFlowCDMAModel(context, this);
                break;
        }
    }

    /**
     * 查询用户免流量订购状态
     */
    public void findOrderState(String phone) {
        // For example, a well-formed number that fails the telecom check gets the carrier message,
        // and the network is never checked.
        if (!PhoneNumUtil.isPhoneNum(phone)){
            impl.phoneVerifyError("请输入正确的手机号码!");

        } else if (!PhoneNumUtil.isChinaTelecomPhoneNum(phone)) {
            impl.phoneVerifyError("请输入电信手机号码!");
        } else if (!NetworkUtil.checkNetworkState(context)) {
            impl.requestFailure(0, RequestFailureCode.NETWORK_CONNECT_FAILURE, "网络连接失败!");

        } else {
            this.phone = phone;
            if (type == 1) {
                cdmaModel.findSubscribeState(phone);
            }
        }
    }


    /**
     *查询用户订购状态
     */

    public void findSubscribeState(String phone){

        // Unlike findOrderState, there is no format or carrier check here, and phone is not
        // stored.
        if (!NetworkUtil.checkNetworkState(context)) {
            impl.requestFailure(0, RequestFailureCode.NETWORK_CONNECT_FAILURE, "网络连接失败!");

        } else {
            switch (type) {
                case 1:

                    cdmaModel.findSubscribeState(phone);
                    break;
            }
        }
    }
    /**
     * 取消订单
     */
    public void cancelOrder(String phone) {
        // There is no number validation here, and the model's cancel result goes nowhere, since
        // cancelOrderSuccess and cancelOrderFailure are empty in this class.
        if (!NetworkUtil.checkNetworkState(context)) {
            impl.requestFailure(0, RequestFailureCode.NETWORK_CONNECT_FAILURE, "网络连接失败!");
        } else {
            switch (type) {
                case 1:
                    cdmaModel.cancelOrder(phone);
                    break;
            }
        }
    }

    /**
     * Keeps the first three characters and everything from index 7 on, with four asterisks in
     * between: 12345678901 becomes 123****8901. A null input returns an empty string; a non-null
     * input shorter than 7 characters throws from substring.
     */
    public String getHintCellPhone(String cellPhone) {
        String phone = "";
        if (cellPhone == null) {

        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(cellPhone.substring(0, 3));
            buffer.append("****");
            buffer.append(cellPhone.substring(7, cellPhone.length()));
            phone = buffer.toString();
        }

        return phone;
    }



    /**
     * Only phone type errors and order-state results reach the view; the other model callbacks are
     * ignored here.
     */
    @Override
    public void phoneTypeError(String msg) {
        impl.phoneTypeError(msg);
    }

    @Override
    public void actionFailure(String msg) {

    }

    @Override
    public void getVerifyCodeSuccess() {

    }

    @Override
    public void subscribeSuccess() {

    }

    @Override
    public void verifyDisabled() {

    }

    @Override
    public void verifyTimingShow(int second) {

    }

    @Override
    public void paymentFailure(int errType, String msg, FreeFlowMessage freeFlowMessage) {

    }

    @Override
    public void cancelOrderFailure(String msg) {

    }

    @Override
    public void cancelOrderSuccess() {

    }

    @Override
    public void findOrderStateFailure(String msg) {
        impl.findOrderStateFailure(msg);
    }

    /**
     * Uses the phone stored by findOrderState, and the returned state is not checked before the
     * view is told.
     */
    @Override
    public void findOrderStateSuccess(FreeFlowMessage freeFlowMessage) {
        new FreeFlowCDMAUtil(phone,false,context.getApplicationContext());
        impl.findOrderStateSuccess(freeFlowMessage);
    }


    /**
     * A second call does nothing, because cdmaModel is null after the first; context is cleared
     * only when a model existed.
     */
    @Override
    public void destroy() {
        if (cdmaModel != null) {
            cdmaModel.release();
            context = null;
            cdmaModel = null;
        }
    }
}
