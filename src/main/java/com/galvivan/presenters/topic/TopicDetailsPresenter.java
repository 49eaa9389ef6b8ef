/*
 * Relays topic details between TopicDetailsModel and the screen. getDataFromSocket asks the model
 * for one page of a topic. The model reports back through this presenter, which passes success and
 * failure to the screen interface unchanged.
 */
package com.galvivan.presenters.topic;

import android.content.Context;

import com.galvivan.bean.TopicDetails;
import com.galvivan.models.topic.TopicDetailsModel;

/**
 * TopicDetailsPresenter控制器
 */
public class TopicDetailsPresenter implements TopicDetailsInterface{
	 private TopicDetailsActivityInterface topicDetailsActivityInterface;
	 private TopicDetailsModel topicDetailsModel;
	 
	 
	 /**
	  * 构造方法
	  * @param topicDetailsActivityInterface 接口
	  */
	public TopicDetailsPresenter(TopicDetailsActivityInterface topicDetailsActivityInterface, Context context) {
		this.topicDetailsActivityInterface = topicDetailsActivityInterface;
		// The model receives this presenter, so its results arrive at successDataFromHttpSocket
		// and requestFailure below.
		this.topicDetailsModel = new TopicDetailsModel(this, context);
	}
	 
	/**
	 * 调用TopicDetailsModel获取话题详情表数据
	 * @param topic_id 话题表ID
	 * @param page 分页数当前请求第几页
	 */
	public void getDataFromSocket(long topic_id, int page) {
		this.topicDetailsModel.getToicVoice(topic_id, page);
	}

	/**
	 * 将请求成功的数据返回到TopicDetailsActivity中去
	 * @param t
	 * @param all
	 */
	public void successDataFromHttpSocket(TopicDetails t, int page, long all) {
		// The third argument, named all here, is the total and is passed on as is.
		this.topicDetailsActivityInterface.successDataFromHttpSocket(t, page, all);
	}

	/**
	 * 请求失败后到调用TopicDetailsActivity中去
	 * @param flag
	 */
	public void requestFailure(int flag) {
		this.topicDetailsActivityInterface.requestFailure(flag);
	}
}
