/*
 * Callbacks for a page of topic list items with page number and total, or a failure flag.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicList;

import java.util.List;

public interface TopicListInterface {
	public void successDataFromHttpSocket(List<TopicList> t, int page, long total);
	public void requestFailure(int flag);
}
