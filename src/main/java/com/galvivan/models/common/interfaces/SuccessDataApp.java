/*
 * Delivers a loaded list of AppRecommend items, or a failure with message type, failure code and
 * text.
 */
package com.galvivan.models.common.interfaces;

import com.galvivan.bean.AppRecommend;
import com.galvivan.util.RequestFailureCode;

import java.util.List;

public interface SuccessDataApp {

    void successDataFromHttp(List<AppRecommend> mapp);

    void requestFailure(int MessageTypeId, RequestFailureCode failureCode, String msg);
}
