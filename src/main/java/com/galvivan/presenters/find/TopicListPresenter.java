/*
 * Loads one page of popular topics through TopicListModel and relays the page result or the
 * failure code to the view. The model is built with this presenter as its listener, so its
 * callbacks come back here and pass on unchanged.
 */
package com.galvivan.presenters.find;

import android.content.Context;

import com.galvivan.bean.TopicList;
import com.galvivan.models.topic.TopicListModel;
import com.galvivan.presenters.topic.TopicInterface;
import com.galvivan.presenters.topic.TopicListInterface;

import java.util.List;

public class TopicListPresenter implements TopicInterface {

    private TopicListInterface topicListInterface;

    private TopicListModel topicListModel;

    public TopicListPresenter(TopicListInterface topicListInterface,Context context) {
        this.topicListInterface = topicListInterface;
        topicListModel=new TopicListModel(this,context);
    }

    /**
     * page is passed straight to the model; no paging state is kept here.
     */
    public void getDataFromSocket(int page) {
        topicListModel.getDiscoverPopulartopics(page);
    }

    /**
     * page_count is forwarded so the view can decide whether more pages remain.
     */
    @Override
    public void successDataFromHttpSocket(List<TopicList> mList, int page, long page_count) {
        topicListInterface.successDataFromHttpSocket(mList,page,page_count);
    }

    @Override
    public void requestFailure(int code) {
        topicListInterface.requestFailure(code);
    }
}
