package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicList;

import java.util.List;

/**
 * Topic类接口
 */
public interface TopicInterface {
	//请求成功
	public void successDataFromHttpSocket(List<TopicList> topicList, int page, long previousPage);
	//请求失败
	public void requestFailure(int flag);
}
