package com.galvivan.presenters.topic;

import com.galvivan.bean.Users;

import java.util.List;

/**
 * Screen callbacks for a page of users with its page count, or a failure flag.
 */
public interface TopicUsersActivityInterface {
	public void successDataFromHttpSocket(List<Users> mList, int page, long pageCount);
	public void requestFailure(int flag);

}
