/*
 * Holds the same three callbacks as the screen interface, and TopicDiscussPresenter implements
 * them to forward each call there.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDiscuss;
import com.galvivan.bean.Users;

import java.util.List;

public interface TopicDiscussInterface {
	public void successDataFromHttpSocket(List<TopicDiscuss> t, List<Users> u, int page, int all);
	public void requestFailure(int flag);
	public void successDataFromSocket(int flag);
}
