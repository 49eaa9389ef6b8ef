/*
 * Backs a list of users who liked an audio track: it asks PlayAudioLaudUserModel for that list and
 * forwards the result or failure to the PlayAudioLaudUserInterface view. It also offers friend and
 * follow actions on listed users, delegating to FriendOperateModel and UserFollowModel. Those two
 * report through the callbacks the caller passes in, not through the view.
 */
package com.galvivan.presenters.audio;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Users;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.models.audios.PlayAudioLaudUserModel;

import java.util.List;

public class PlayAudioLaudUserPresenter implements PlayAudioLaudInterface {
	private PlayAudioLaudUserInterface playAudioLaudUserInterface;
	private PlayAudioLaudUserModel playAudioLaudUserModel;
	private FriendOperateModel friendOperateModel;
	private UserFollowModel userFollowModel;

	public PlayAudioLaudUserPresenter(PlayAudioLaudUserInterface playAudioLaudUserInterface, Context context) {
		this.playAudioLaudUserInterface = playAudioLaudUserInterface;
		playAudioLaudUserModel = new PlayAudioLaudUserModel(this, context);
		friendOperateModel = new FriendOperateModel(context);
		userFollowModel = new UserFollowModel(context);
	}

	/***
	 * 赞过的用户
	 */
	public void getPlayAudioLaud(Audio audio, Album album) {
		// The model gets both the audio and the album; the list comes back through
		// getPlayAudioLaudData.
		playAudioLaudUserModel.setPlayAudioLaud(audio, album);
	}

	public void setFriendOperate(Users user, long group_id, String from,
								 FriendOperateModel.OperateCallback friendCallback) {
		// The acting user is always the current consumer's id.
		friendOperateModel.friendOperate(AppApplication.consumer.getUserId(), user, group_id,
				from, friendCallback);
	}

	/** 订阅 */
	public void follow(long fromActivityId,
					   Users user, final UserFollowModel.FollowCallback followCallback) {
		userFollowModel.follow(fromActivityId, user, followCallback);
	}

	public void unfollow(long fromActivityId, Users user,
					     final UserFollowModel.FollowCallback followCallback) {
		// Mirror of follow, calling UserFollowModel.unFollow with the same arguments.
		userFollowModel.unFollow(fromActivityId, user, followCallback);
	}

	@Override
	public void getPlayAudioLaudData(List<Users> list, int maxSize, int base_url) {
		// Forwards the list, maxSize and base_url unchanged to the view.
		playAudioLaudUserInterface.getPlayAudioLaudData(list, maxSize, base_url);
	}

	@Override
	public void requestFail(int type) {
		playAudioLaudUserInterface.requestFail(type);
	}
}
