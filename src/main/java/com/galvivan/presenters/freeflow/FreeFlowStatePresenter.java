/*
 * Serves the free-data status screen: it queries the subscription state for a phone and cancels
 * the subscription, forwarding the model's state and cancel results to the view. Both operations
 * first check the network and report through requestFailure when there is none. Cancelling also
 * requires the device's SIM subscriber ID to start with one of three listed prefixes. The
 * FreeFlowCDMAModel exists only for type 1, and destroy releases it and drops the context.
 */
package com.galvivan.presenters.freeflow;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.models.freeflow.FreeFlowCDMAInterface;
import com.galvivan.models.freeflow.FreeFlowCDMAModel;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.RequestFailureCode;

public class FreeFlowStatePresenter extends BasePresenter implements FreeFlowCDMAInterface {

    private Context context;
    private FreeFlowStateActiviytInterface impl;
    /**
     * Only type 1 creates a model and enables the switch branches; with other types both public
     * calls do nothing once the network check passes.
     */
    private int type;
    private FreeFlowCDMAModel cdmaModel;

    public FreeFlowStatePresenter(Context context, FreeFlowStateActiviytInterface impl, int type) {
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
        switch (freeFlowType) {
            case 1:
                cdmaModel = new FreeFlowCDMAModel(context, this);
                break;
        }
    }

    /**
     *查询用户订购状态
     */

    public void findSubscribeState(String phone){

        // The phone is passed through without any format check.
        if (!NetworkUtil.checkNetworkState(context)) {
            impl.requestFailure(0, RequestFailureCode.NETWORK_CONNECT_FAILURE, "网络连接失败！");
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
        if (!NetworkUtil.checkNetworkState(context)) {
            impl.requestFailure(0, RequestFailureCode.NETWORK_CONNECT_FAILURE, "网络连接失败！");
        } else {
            switch (type) {
                case 1:

                    //判断是否为电信卡
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // getSubscriberId reads this device's SIM, so the check concerns the device
                    // and not the phone argument; a null ID and a non-matching prefix give the
                    // same failure message.
                    String IMSI = manager.getSubscriberId();
                    if (IMSI != null) {
                        // Only an ID with one of these three prefixes lets the cancel request
                        // reach the model.
                        if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
                            cdmaModel.cancelOrder(phone);
                        } else {
                            impl.cancelOrderFailure("本机号码非电信手机号码!");
                        }
                    } else {
                        impl.cancelOrderFailure("本机号码非电信手机号码!");
                    }


                    break;
            }
        }
    }

    /**
     * Verification and payment callbacks are not used on this screen; only cancel and order-state
     * results are forwarded below.
     */
    @Override
    public void phoneTypeError(String msg) {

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
        impl.cancelOrderFailure(msg);
    }

    @Override
    public void cancelOrderSuccess() {
        impl.cancelOrderSuccess();
    }

    @Override
    public void findOrderStateFailure(String msg) {
        impl.findOrderStateFailure(msg);

    }

    @Override
    public void findOrderStateSuccess(FreeFlowMessage freeFlowMessage) {
        impl.findOrderStateSuccess(freeFlowMessage);
    }


    /**
     * A second call does nothing, because cdmaModel is null after the first.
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
