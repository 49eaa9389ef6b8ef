/*
 * Callbacks through which FreeFlowCDMAModel reports code sending, the countdown, code checks,
 * cancelling and the stored subscription state; socket replies and countdown ticks stop reaching
 * it after release.
 */
package com.galvivan.models.freeflow;

import com.galvivan.db.FreeFlowMessage;

/**
 * Results of FreeFlowCDMAModel for the free-data screens.
 */
public interface FreeFlowCDMAInterface {

    void phoneTypeError(String msg);

    void actionFailure(String msg);

    void getVerifyCodeSuccess();

    void subscribeSuccess();

    void verifyDisabled();

    /**
     * Called with 60, then 59 and so on down to 1, once a second; 0 is never passed.
     */
    void verifyTimingShow(int second);

    void paymentFailure(int errType, String msg, FreeFlowMessage freeFlowMessage);

    void cancelOrderFailure(String msg);

    void cancelOrderSuccess();

    void findOrderStateFailure(String msg);

    void findOrderStateSuccess(FreeFlowMessage freeFlowMessage);
}
