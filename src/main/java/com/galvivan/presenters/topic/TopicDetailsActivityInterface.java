/*
 * Receives a page of topic details and its total, or a failure flag.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDetails;

public interface TopicDetailsActivityInterface {
	public void successDataFromHttpSocket(TopicDetails t, int page, long total);
	public void requestFailure(int flag);

}
