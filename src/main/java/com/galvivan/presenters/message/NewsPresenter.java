/*
 * Wraps an anonymous NewsModel whose callbacks forward list results and failures to the
 * BaseInterface given at construction, skipping the forward when that interface is null.
 * getDataFromHttp loads cached data for a page, and setLast_request_time writes straight into the
 * model's field.
 */
package com.galvivan.presenters.message;

import com.galvivan.models.Message.NewsModel;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.presenters.interfaces.BaseInterface;

import java.util.List;

public class NewsPresenter extends BasePresenter {

    private final NewsModel newsModel;

    public NewsPresenter(final BaseInterface impl) {
        newsModel = new NewsModel() {
            @Override
            protected void successDataFromHttp(Object o, boolean load) {
                if (impl != null) {
                    // The raw List cast passes results through unchecked, leaving the element type
                    // to the receiver.
                    impl.successDataFromHttpSocket(((List) o), load);
                }
            }

            @Override
            protected void requestFailure(int errorCode, String msgError) {
                if (impl != null) {
                    impl.requestFailure(errorCode, msgError);
                }
            }
        };
    }

    public void getDataFromHttp(int page) {
        newsModel.loadCache(page);
    }


    @Override
    public void destroy() {
        newsModel.release();
    }

    public void setLast_request_time(int last_request_time) {
        newsModel.last_request_time = last_request_time;
    }
}
