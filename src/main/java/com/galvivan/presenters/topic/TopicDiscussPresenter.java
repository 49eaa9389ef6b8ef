package com.galvivan.presenters.topic;

import android.content.Context;

import com.galvivan.bean.TopicDiscuss;
import com.galvivan.bean.Users;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.topic.TopicDiscussModel;

import java.util.ArrayList;
import java.util.List;

/**
 * TopicDiscussPresenter控制器
 */
public class TopicDiscussPresenter implements TopicDiscussInterface, ListLoadListener{
	 private TopicDiscussActivityInterface topicDiscussActivityInterface;

	 private TopicDiscussModel topicDiscussModel;
	 
	 public TopicDiscussPresenter(TopicDiscussActivityInterface topicDiscussActivityInterface, Context context) {
		 this.topicDiscussActivityInterface = topicDiscussActivityInterface;
		 // The model reports back to this presenter, and each call is relayed to the screen.
		 this.topicDiscussModel = new TopicDiscussModel(this, context); 
	}
	
	 /**
	  * 调用TopicDiscussModel获取话题评论表的数据
	  * @param topic_id 话题表ID
	  * @param page 分页数当前请求第几页
	  */
	 public void getDataFromSocket(long topic_id, int page) {
		 // Nothing is returned. Results arrive through successDataFromHttpSocket or
		 // requestFailure.
		 this.topicDiscussModel.loadDiscussList(topic_id, page, 0);
	 }
	 
	 /**
	  * 发送话题评论
	  * @param topic_id 话题表ID
	  * @param discuss 话题评论内容
	  * @param discuss_type 话题评论类型
	  */
	 public void setTopicDiscussFromSocket(long topic_id, String discuss, long discuss_type) {
		 this.topicDiscussModel.sendDiscuss(topic_id, discuss, discuss_type, 0L);
	 }
	 
	 /**
	  * 上传话题评论的音频文件
	  * @param topic_id 话题表ID
	  * @param string 音频文件路径
	  * @param voice_time 音频文件的时长 
	  */
	 public void setTopicDiscussFromHttp(long topic_id, String string, long voice_time) {	
		 // Audio comments go through upLoadingBySay with the file path and duration, while text
		 // comments use setTopicDiscuss.
		 this.topicDiscussModel.uploadFile(topic_id, string, voice_time);
	 }
	 
	 /**
	  * 给指定话题表评论小项点赞和取消点赞
	  * @param topic_discuss_id 话题评论表ID
	  * @param code 0:点赞--->其他:取消点赞
	  */
	 public void setTopicCommentLike(long topic_discuss_id, int code) {
		 	// Only code 0 likes. Any other value, including negatives, cancels the like.
		 	if (code == 0) {
		 		this.topicDiscussModel.likeDiscuss(topic_discuss_id);
		 	} else {
		 		this.topicDiscussModel.cancelLikeDiscuss(topic_discuss_id);
		 	}
	 }
	 
	 /**
	  * 删除自己的评论
	  * @param topicDiscuss_id
	  */
	 public void setDeleteDiscuss(long topicDiscuss_id) {
		 this.topicDiscussModel.deleteDiscuss(topicDiscuss_id);
	 }
	/**
	 * 将请求成功的数据返回到TopicDiscussActivity中去
	 * @param t
	 * @param u
	 * @param page
	 * @param all
	 */
	public void successDataFromHttpSocket(List<TopicDiscuss> t, List<Users> u, int page, int all) {
		// The comment list, the user list, the page and all are forwarded unchanged.
		this.topicDiscussActivityInterface.successDataFromHttpSocket(t, u, page, all);
	}

	
	/**
	 * Socket请求完成后将成功、失败信息返回给调用接口
	 * @param flag
	 */
	public void successDataFromSocket(int flag) {
		// The flag is forwarded unchanged. Its meaning is defined by the model and the screen.
		this.topicDiscussActivityInterface.successDataFromSocket(flag);
	}

	/**
	 * 请求失败后到调用TopicDiscussActivity中去
	 * @param flag
	 */
	public void requestFailure(int flag) {
		// The failure flag is forwarded unchanged to the screen.
		this.topicDiscussActivityInterface.requestFailure(flag);
	}

	/**
	 * The model reports pages with the users it read (id, avatar, level); the screen takes them as Users.
	 */
	@Override
	public void onLoaded(List<TopicDiscuss> discussList, List<UserInfo> followItems, int page, int total) {
		List<Users> users = new ArrayList<Users>();
		for (UserInfo item : followItems) {
			Users user = new Users();
			user.setUserId(item.getUserId());
			user.setAvatar(item.getAvatar());
			user.setLevel(item.getLevel());
			users.add(user);
		}
		successDataFromHttpSocket(discussList, users, page, total);
	}

	@Override
	public void onError(int type) {
		requestFailure(type);
	}

	@Override
	public void onFinish(int state) {
		successDataFromSocket(state);
	}
}
