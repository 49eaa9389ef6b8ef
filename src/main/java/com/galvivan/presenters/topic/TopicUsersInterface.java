package com.galvivan.presenters.topic;

import com.galvivan.bean.Users;

import java.util.List;

/**
 * Holds the same callback pair; TopicUsersPresenter implements it and forwards each call to the
 * screen interface.
 */
public interface TopicUsersInterface {
	public void successDataFromHttpSocket(List<Users> mList, int page, long pageCount);
	public void requestFailure(int flag);

}
