/*
 * Holds the same callback pair; TopicDetailsPresenter implements it and forwards each call.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDetails;

public interface TopicDetailsInterface {
	public void successDataFromHttpSocket(TopicDetails t, int page, long total);
	public void requestFailure(int flag);

}
