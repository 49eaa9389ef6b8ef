/*
 * Fills recycled user rows with avatar, name, signature, audio count and a friend or fan count,
 * then sets one action control per row from the user's level and state. Each click reads the row
 * index from the button's tag and sends logged-out users to LoginActivity. Otherwise it opens an
 * InputDialog, toggles the row's delete button, or calls the presenter with the login user's id,
 * the clicked user and the index. The dialog answers through onVerifyMessage, which relies on
 * selectedPosition having been set by the click that opened it. Login state comes from
 * AppConfig.isLogin and AppApplication.loginUser.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.LessonContract;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.entity.UserInfo;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;

/**
 * Rows of users with a follow or friend button, driven by a LessonContract.Model: level 0 users
 * are handled as friends (request, delete), all others are followed and unfollowed. The results
 * come back to the screen through its LessonContract.View2.
 */
public class UserInfoListAdapter extends BaseAdapter implements InputDialog.InputDialogListener {

	private Context context;
	private LessonContract.Model presenter;
	private ArrayList<UserInfo> users;
	// Row of the last friend-request click; onVerifyMessage reads it when the dialog returns.
	private int selectedPosition = -1;

	public UserInfoListAdapter(Context context, LessonContract.Model presenter, ArrayList<UserInfo> users, String fromPage) {
		this.context = context;
		this.presenter = presenter;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that both click listeners reach the holder of this row; the delete button they
		// toggle is the one in the view returned below.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_userslist, null);
			holder.headView = convertView.findViewById(R.id.iv_userhead);
			holder.nameView = convertView.findViewById(R.id.tv_username);
			holder.signView = convertView.findViewById(R.id.tv_usersign);
			holder.countView = convertView.findViewById(R.id.tv_userfollownum);
			holder.audioCountView = convertView.findViewById(R.id.tv_useraudionum);
			holder.actionButton = convertView.findViewById(R.id.iv_followaction);
			holder.actionText = convertView.findViewById(R.id.tv_topicaction);
			holder.deleteButton = convertView.findViewById(R.id.btn_sreach_toast);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfo user = users.get(position);

		// A recycled row may carry the hidden states of another user.
		holder.actionButton.setVisibility(View.VISIBLE);
		holder.actionText.setVisibility(View.GONE);
		holder.deleteButton.setVisibility(View.GONE);

		// The default picture is set before loading, so a reused row never keeps the previous
		// user's avatar, and users without an avatar keep the default.
		holder.headView.setImageResource(R.drawable.ic_public_mr_headpicture);
		if (user.getAvatar() != null && user.getAvatar().length() > 0) {
			holder.headView.setTag(user.getAvatar());
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.headView, R.drawable.ic_public_mr_headpicture);
		}
		holder.nameView.setText(user.getNickname());
		holder.signView.setText(user.getSignature());
		holder.audioCountView.setText(StringUtils.formatCount(user.getAudioCount()));

		// Chosen in whichever branch applies, then sized and placed left of the count text below;
		// level 0 also clears the badge at the avatar's corner that other levels show.
		Drawable drawable;
		if (user.getLevel() == 0) {
			holder.headView.setDrawableBottom_right(0);
			drawable = context.getResources().getDrawable(R.drawable.icon_circle_friend);
			holder.countView.setText(StringUtils.formatCount(user.getFriendCount()));
			// Friend state 0: not friends; 1: request sent; 2: friends.
			if (user.getFriendState() == 0) {
				holder.actionButton.setImageResource(R.drawable.icon_my_add_friend_btn);
			} else if (user.getFriendState() == 1) {
				holder.actionButton.setVisibility(View.GONE);
				holder.actionText.setVisibility(View.VISIBLE);
			} else {
				holder.actionButton.setImageResource(R.drawable.icon_my_already_friend_btn);
			}
		} else {
			holder.headView.setDrawableBottom_right(R.drawable.icon_publicuseraddv_big);
			drawable = context.getResources().getDrawable(R.drawable.icon_circle_fans);
			holder.countView.setText(StringUtils.formatCount(user.getFansCount()));
			if (user.getFollowState()) {
				holder.actionButton.setImageResource(R.drawable.btn_public_followed);
			} else {
				holder.actionButton.setImageResource(R.drawable.icon_my_add_follow_btn);
			}
		}
		// setCompoundDrawables draws nothing without bounds, so the drawable gets its own minimum
		// size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.countView.setCompoundDrawables(drawable, null, null, null);

		// The own row has no action.
		if (user.getUserId() == AppApplication.loginUser.getUserId()) {
			holder.actionButton.setVisibility(View.GONE);
			holder.actionText.setVisibility(View.GONE);
		}

		// The index travels in the tag because the listener reads it at click time; a row moved
		// from position 3 to position 10 gets tag 10 here.
		holder.actionButton.setTag(position);
		holder.actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the login flag and a non-zero user id are needed, since the anonymous user
				// has id 0; the return keeps the presenter from being called.
				if (!AppConfig.isLogin || AppApplication.loginUser.getUserId() == 0) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("into_type", 1);
					context.startActivity(intent);
					return;
				}
				int position = (Integer) v.getTag();
				UserInfo clicked = users.get(position);
				long loginUserId = AppApplication.loginUser.getUserId();
				if (clicked.getLevel() == 0) {
					if (clicked.getFriendState() == 0) {
						// Kept for onVerifyMessage; if two requests are started before a dialog
						// returns, the later row receives the message.
						selectedPosition = position;
						InputDialog dialog = new InputDialog(context, UserInfoListAdapter.this);
						dialog.show();
					} else if (clicked.getFriendState() == 2) {
						// Friend state 2 shows or hides this row's delete button, and the tag
						// passes the index to its listener; a click in friend state 1 has no
						// effect.
						holder.deleteButton.setTag(position);
						holder.deleteButton.setVisibility(holder.deleteButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
					}
				} else if (clicked.getFollowState()) {
					// The screen flips the follow state when showLessonFlag reports success.
					presenter.saveLessonDetail(loginUserId, clicked, position);
				} else {
					// This presenter call is used when the user is not followed, and it also
					// carries the row index so the screen can update that row.
					presenter.requestLessonDetail(loginUserId, clicked, position);
				}
			}
		});
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden at once, and the index comes from the tag set by the friend
				// click, which names the row to remove.
				holder.deleteButton.setVisibility(View.GONE);
				// The screen asks for confirmation in showLessonCount.
				presenter.requestLesson((Integer) v.getTag());
			}
		});
		return convertView;
	}

	/**
	 * The message typed for a friend request of the row in selectedPosition.
	 */
	@Override
	public void onVerifyMessage(String message) {
		// Expects selectedPosition to hold a valid row, set by the click that opened the dialog;
		// the message goes with the login user's id, the user and that index.
		presenter.requestLessonByTitle(AppApplication.loginUser.getUserId(), users.get(selectedPosition), message, selectedPosition);
	}

	/**
	 * Holds each row's child views and lives in the row's tag, so a recycled row skips the id
	 * lookups.
	 */
	class ViewHolder {
		private CircleImageView headView;
		private TextView nameView;
		private TextView signView;
		private TextView countView;
		private TextView audioCountView;
		private ImageView actionButton;
		private TextView actionText;
		private ImageView deleteButton;
	}
}
