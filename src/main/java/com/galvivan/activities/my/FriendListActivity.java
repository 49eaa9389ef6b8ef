package com.galvivan.activities.my;

import android.content.Intent;
import android.os.Bundle;

import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.bean.Audio;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.contract.LessonContract;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.privateletter.PrivateLetterSendCallback;
import com.galvivan.util.ModelFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The friends of the user in the "user" extra (a Users or a UserInfo), paged 20 at a time. A tap
 * opens the friend's home page; with "sendLetter" it opens a chat with the friend, and with an
 * "audio" (an AudioItem or an Audio) it sends that voice to the friend as a private letter.
 */
public class FriendListActivity extends FollowListActivity {

	private boolean sendLetter;
	private AudioItem audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sendLetter = getIntent().getBooleanExtra("sendLetter", false);
		Serializable audioExtra = getIntent().getSerializableExtra("audio");
		audio = audioExtra instanceof Audio ? AudioItem.from((Audio) audioExtra) : (AudioItem) audioExtra;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String title() {
		return "好友";
	}

	@Override
	protected LessonContract.Presenter createListModel() {
		return ModelFactory.createMyDraftModel(this);
	}

	@Override
	protected boolean onUserClicked(UserInfo user) {
		if (audio != null) {
			shareAudio(user);
			return true;
		}
		if (sendLetter) {
			Intent intent = new Intent(this, PrivateLetterDetailsActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Sends the voice to the friend as a voice letter (type 3) and closes the list once it is sent.
	 */
	private void shareAudio(UserInfo friend) {
		JSONObject json = new JSONObject();
		try {
			json.put("voice_id", audio.getVoiceId());
			json.put("voice_path", audio.getVoicePath());
			json.put("voice_name", audio.getVoiceName());
			json.put("voice_pic", audio.getVoicePic());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		presenter.requestLessonWithOwner(json.toString(), friend.getUserId(), 3, new PrivateLetterSendCallback() {
			@Override
			public void onReset() {
			}

			@Override
			public void onMessageAdded(PrivateMessage message) {
				showToast("分享成功");
				finish();
			}

			@Override
			public void onError(String errorInfo) {
				showToast(errorInfo);
			}
		});
	}

	@Override
	public void showLessonPage(int action, int position) {
		// 0: the friend request went out; 1: the friend was deleted and leaves the list.
		if (action == 0) {
			super.showLessonPage(action, position);
			return;
		}
		users.remove(position);
		adapter.notifyDataSetChanged();
		if (users.isEmpty()) {
			easyLayout.showNoDataView();
		}
	}
}
