/*
 * Screen callbacks for topic discussion: a page of discussions with their users, page and total; a
 * failure flag; or a finish state flag.
 */
package com.galvivan.presenters.topic;

import com.galvivan.bean.TopicDiscuss;
import com.galvivan.bean.Users;

import java.util.List;

public interface TopicDiscussActivityInterface {
	public void successDataFromHttpSocket(List<TopicDiscuss> t, List<Users> u, int page, int all);
	public void requestFailure(int flag);
	public void successDataFromSocket(int flag);

}
