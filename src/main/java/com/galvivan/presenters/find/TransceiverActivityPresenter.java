/*
 * Presenter for a user list screen that combines paged loading, recommended users, following and
 * friend operations. List data flows from TransceiverModel back through successDataFromHttpSocket
 * and requestFailure to the activity interface. Follow, unfollow and friend operations go to their
 * own models and report only to the callback the caller supplies. All three models are created in
 * the constructor and held for the presenter's life.
 */
package com.galvivan.presenters.find;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.TransceiverModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.interfaces.TransceiverActivityInterface;
import com.galvivan.presenters.interfaces.TransceiverInterface;

import java.util.List;

public class TransceiverActivityPresenter implements TransceiverInterface {

    private TransceiverModel transceiverModel;
    private TransceiverActivityInterface transceiverActivityInterface;

    private FriendOperateModel friendOperateModel;


    private UserFollowModel userFollowModel;//关注Model

    public TransceiverActivityPresenter(TransceiverActivityInterface transceiverActivityInterface,
                                        Context context) {
        this.transceiverActivityInterface = transceiverActivityInterface;
        transceiverModel = new TransceiverModel(this, context);
        friendOperateModel = new FriendOperateModel(context);
        userFollowModel=new UserFollowModel(context);
    }

    public void getDataFromSocket(int page) {
        transceiverModel.loadDataFromSocket(page);
    }

    /**
     * 获取推荐用户
     */
    public void getRecommendRadioData(int level) {
        // level is passed unchanged to the model.
        transceiverModel.getRecommendUsers(level);
    }

    @Override
    public void successDataFromHttpSocket(List<Users> mList, int page, int page_count) {
        transceiverActivityInterface.successDataFromHttpSocket(mList, page, page_count);
    }

    /**
     * follow and unFollow share one UserFollowModel; the outcome goes only to callback, not to the
     * activity interface.
     */
    public void follow(long userId, Users users, UserFollowModel.FollowCallback callback){
        userFollowModel.follow(userId,users,callback);
    }

    public void unFollow(long userId,Users users,UserFollowModel.FollowCallback callback){
        userFollowModel.unFollow(userId,users,callback);
    }

    @Override
    public void requestFailure(int code) {
        transceiverActivityInterface.requestFailure(code);
    }

    /**
     * The acting user is always the signed-in consumer from AppApplication, so this must only be
     * called once a consumer is set; users is the target.
     */
    public void setFriendOperate(Users users, long type, String msg, FriendOperateModel.OperateCallback callback) {
        friendOperateModel.friendOperate(AppApplication.consumer.getUserId(), users, type, msg,callback);
    }

}
