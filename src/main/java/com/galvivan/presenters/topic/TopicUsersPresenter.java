/*
 * Connects the topic users screen to three models. setTopicCommentUser asks TopicUsersModel for
 * the users who commented on a topic. That model was given this presenter, so its page or failure
 * results pass straight to the screen interface. Friend, follow and unfollow requests go to their
 * own models and report through the callback the caller supplies, not through the screen
 * interface.
 */
package com.galvivan.presenters.topic;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.models.topic.TopicUsersModel;

import java.util.List;

/**
 * TopicUsersPresenter控制器
 */
public class TopicUsersPresenter implements TopicUsersInterface{

	private TopicUsersActivityInterface topicUsersActivityInterface;
	private TopicUsersModel topicUsersModel;
	private FriendOperateModel	 friendOperateModel;
	private UserFollowModel userFollowModel;

	public TopicUsersPresenter(TopicUsersActivityInterface topicUsersActivityInterface, Context context) {
		this.topicUsersActivityInterface = topicUsersActivityInterface;
		// Passing this makes the presenter the model's receiver for successDataFromHttpSocket and
		// requestFailure.
		this.topicUsersModel = new TopicUsersModel(this, context);
		this.friendOperateModel = new FriendOperateModel(context);
		this.userFollowModel = new UserFollowModel(context);
	}

	/**
	 * 获取所有评论的用户
	 * @param topicId
	 */
	public void setTopicCommentUser(long topicId){
		this.topicUsersModel.setTopicCommentUser(topicId);
	}
	
	/**
	 * 向后台发送好友操作
	 */
	public void setFriendOperate(Users users, long id, String tips, FriendOperateModel.OperateCallback operateCallback) {
		// The acting user's id comes from the application-wide consumer, so the caller supplies
		// only the target, an id and the tip text.
		friendOperateModel.friendOperate(AppApplication.consumer.getUserId(), users, id, tips, operateCallback);
	}

	/**
	 * 向后台发送关注操作
	 */
	public void follow(long userid,Users users,UserFollowModel.FollowCallback followCallback){
		userFollowModel.follow(userid, users, followCallback);
	}

	/**
	 * 向后台发送取消关注操作
	 */
	public void unfollow(long userid,Users users,UserFollowModel.FollowCallback followCallback){
		// The model method's capital F differs from this method's name; the arguments pass through
		// unchanged.
		userFollowModel.unFollow(userid, users, followCallback);	
	}

	/**
	 * 将请求成功的数据返回到TopicUsersActivity中去
	 * @param mList
	 * @param page
	 * @param pageCount
	 */
	public void successDataFromHttpSocket(List<Users> mList, int page, long pageCount) {
		// The page count is forwarded as given, with no check against page.
		this.topicUsersActivityInterface.successDataFromHttpSocket(mList, page, pageCount);
	}

	/**
	 * 请求失败后到调用TopicUsersActivity中去
	 * @param flag
	 */
	public void requestFailure(int flag) {
		this.topicUsersActivityInterface.requestFailure(flag);
	}
}
