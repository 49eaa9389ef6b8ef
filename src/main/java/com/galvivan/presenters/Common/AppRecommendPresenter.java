/*
 * Loads pages of recommended apps through an AppRecommendModel and passes its results on to the
 * SuccessDataApp listener given at construction. The presenter registers itself, not that
 * listener, as the model's callback, so the model's success and failure calls come back here first
 * and are forwarded only while the listener is non-null. The page count and the last request time
 * live on the model and are read or written directly through this class.
 */
package com.galvivan.presenters.Common;

import android.content.Context;

import com.galvivan.bean.AppRecommend;
import com.galvivan.models.common.AppRecommendModel;
import com.galvivan.models.common.interfaces.SuccessDataApp;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.RequestFailureCode;

import java.util.List;

/**
 * app推荐页
 */
public class AppRecommendPresenter extends BasePresenter implements SuccessDataApp {

    private SuccessDataApp impl;
    private AppRecommendModel model;

    public AppRecommendPresenter(Context mContext, SuccessDataApp impl){
        this.impl = impl;
        // Passing this instead of impl routes every model callback through the null checks in the
        // two overrides below.
        model = new AppRecommendModel(mContext,this);
    }

    /**
     * 由页码加载数据
     * @param page
     */
    public void getAppData(int page){
        model.getAppData(page);
    }

    @Override
    public void destroy() {
        // The model is released only when a listener was supplied; with a null impl the model is
        // left untouched.
        if (impl!=null){
            model.relase();
        }
    }

    public void setLastRequestTime(int lastTime){
        model.last_request_time = lastTime;
    }

    public int getPageCount(){
        return model.page_count;
    }

    @Override
    public void successDataFromHttp(List<AppRecommend> mapp) {
        if (impl!=null){
            impl.successDataFromHttp(mapp);
        }
    }

    @Override
    public void requestFailure(int MessageTypeId, RequestFailureCode failureCode, String msg) {
        if (impl!=null){
            impl.requestFailure(MessageTypeId, failureCode, msg);
        }
    }
}
