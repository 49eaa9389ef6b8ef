/*
 * Connects a topic-discussion screen to TopicDiscussModel, which was built with this as its
 * ListLoadListener. Load, send, upload, like and delete requests go straight to the model. Results
 * come back through onLoaded, onError and onFinish and reach the view unchanged.
 */
package com.galvivan.presenters.topic;

import android.content.Context;

import com.galvivan.bean.TopicDiscuss;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.topic.TopicDiscussModel;

import java.util.List;

public class ListPresenter implements ListLoadListener {
    private ListLoadCallback view;
    private TopicDiscussModel model;

    public ListPresenter(ListLoadCallback view, Context context) {
        this.view = view;
        model = new TopicDiscussModel(this, context);
    }

    /**
     * 加载话题讨论列表
     */
    public void loadDiscussList(long topicId, int start, int size) {
        model.loadDiscussList(topicId, start, size);
    }

    /**
     * 发送讨论
     */
    public void sendDiscuss(long topicId, String localPath, long duration) {
        // The model's last argument is always 0L from this entry point.
        model.sendDiscuss(topicId, localPath, duration, 0L);
    }

    public void uploadFile(long discussId, String localPath, long duration) {
        model.uploadFile(discussId, localPath, duration);
    }

    /**
     * 用户点赞或取消点赞讨论
     */
    public void setLiked(long discussId, int likes) {

        // likes is read as the current state: 0 calls likeDiscuss and any other value calls
        // cancelLikeDiscuss. For example, likes 1 or 5 both cancel.
        if (likes == 0) {
            model.likeDiscuss(discussId);
        } else {
            model.cancelLikeDiscuss(discussId);
        }
    }

    /**
     * 删除讨论
     */
    public void deleteDiscuss(long discussId) {
        model.deleteDiscuss(discussId);
    }

    @Override
    public void onLoaded(List<TopicDiscuss> discussList, List<UserInfo> followItems, int page, int total) {
        view.onLoaded(discussList, followItems, page, total);
    }

    @Override
    public void onError(int type) {
        view.onError(type);
    }

    @Override
    public void onFinish(int flag) {
        view.onFinish(flag);
    }
}
