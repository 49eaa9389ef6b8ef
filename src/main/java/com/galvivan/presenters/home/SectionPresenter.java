/*
 * Loads one page of popular topics from TopicPopularModel and passes the items, page number and
 * total count, or an error code, straight to the listener. The model is built with this presenter
 * as its callback, so each result of loadSection comes back through onLoaded or onError.
 */
package com.galvivan.presenters.home;

import android.content.Context;

import com.galvivan.entity.Notice;
import com.galvivan.models.topic.TopicPopularModel;
import com.galvivan.presenters.topic.ItemListCallback;
import com.galvivan.presenters.topic.ItemListListener;

import java.util.List;

public class SectionPresenter implements ItemListCallback {
    private ItemListListener view;
    private TopicPopularModel model;

    public SectionPresenter(ItemListListener view, Context context) {
        super();
        this.view = view;
        model = new TopicPopularModel(this, context);
    }

    public void loadSection(int p) {
        model.loadPopularTopics(p);
    }

    @Override
    public void onLoaded(List<Notice> items, int page, long counts) {
        view.onLoaded(items, page, counts);
    }

    @Override
    public void onError(int code) {
        view.onError(code);
    }
}
