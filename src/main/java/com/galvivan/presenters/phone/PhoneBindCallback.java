/*
 * Callback contract through which the phone bind and code presenters report flow results, errors
 * and phone notices to their owner.
 */
package com.galvivan.presenters.phone;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.presenters.activity.ReportCallback;

public interface PhoneBindCallback extends ReportCallback {
    void onFlowResult(FreeFlowMessage result);
    void onError(String error);
    void onNotice(String phone);
}
