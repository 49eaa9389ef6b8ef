/*
 * Relays one list request from DissertationModel to the view. load starts the model, and the model
 * reports back through onSuccess or onError because the presenter passes itself to the model as
 * its callback.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.DissertationItem;
import com.galvivan.models.content.DissertationModel;
import com.galvivan.presenters.activity.HttpListCallback;
import com.galvivan.presenters.activity.HttpSocketCallback;

import java.util.List;

public class ListDataPresenter extends BasePresenter implements HttpListCallback {
    private HttpSocketCallback view;
    private final DissertationModel model;

    public ListDataPresenter(HttpSocketCallback view, Context context) {
        this.view = view;
        this.model = new DissertationModel(this, context);
    }

    /**
     * 请求数据
     */
    public void load() {
        model.start();
    }

    /**
     * Frees nothing; the view and the model stay referenced after this call.
     */
    public void release() {

    }

    @Override
    public void onSuccess(List<DissertationItem> data) {
        view.successDataFromHttpSocket(data);
    }

    @Override
    public void onError(int state) {
        view.requestFailure(state);
    }
}
