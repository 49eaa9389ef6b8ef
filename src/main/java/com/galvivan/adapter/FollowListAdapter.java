/*
 * Shows a list of UserInfo rows in the itemview_userslist layout and turns taps into follow,
 * friend and live-room actions. getView reuses inflated rows through FollowListViewHolder. For
 * each row it picks icons, counts and buttons from four things: whether the row is the logged-in
 * user, the row's user type, its friend state and its follow flag. A follow-button tap stores its
 * row in selectedPosition; for friend state 0 it opens an InputDialog, whose onVerifyMessage
 * callback later sends the request for that stored row through the ProfileUpdater. Follow and
 * unfollow write the row's flag first and redraw, and only then call the presenter. Each change to
 * row data is pushed to the list through refreshList.
 */
package com.galvivan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.presenters.activity.ProfileCallbacks.ProfileUpdater;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;

@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class FollowListAdapter extends BaseAdapter implements InputDialog.InputDialogListener, FollowModel.FollowCallback{

	private Context context;
	private ArrayList<UserInfo> users;
	// Passed unchanged to the presenter's remove and update calls. The self-row check in getView
	// compares against AppApplication.loginUser instead of this value.
	private long currentUserId;
	private ProfileUpdater presenter;
	// Row index of the last follow-button tap. onVerifyMessage reads it, so that callback must
	// come after such a tap; before any tap it is still -1.
	private int selectedPosition = -1;

	public FollowListAdapter(ArrayList<UserInfo> users, Context context, long currentUserId, ProfileUpdater presenter) {
		this.users = users;
		this.context = context;
		this.currentUserId = currentUserId;
		this.presenter = presenter;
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
		// The id is the position itself, so an id follows a slot in the list, not a particular
		// user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FollowListViewHolder finalHolder;
		// The layout is inflated without a parent, which the class-level lint suppression covers.
		// The child views are looked up once and cached in a holder stored as the view's tag.
		if (convertView == null) {
			finalHolder = new FollowListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_userslist, null);
			finalHolder.signView = convertView.findViewById(R.id.tv_usersign);
			finalHolder.followCountView = convertView.findViewById(R.id.tv_userfollownum);
			finalHolder.audioCountView = convertView.findViewById(R.id.tv_useraudionum);
			finalHolder.headView = convertView.findViewById(R.id.iv_userhead);
			finalHolder.userLayout = convertView.findViewById(R.id.layout_userlayout);
			finalHolder.followButton = convertView.findViewById(R.id.iv_followaction);
			finalHolder.toastButton = convertView.findViewById(R.id.btn_sreach_toast);
			finalHolder.nameView = convertView.findViewById(R.id.tv_username);
			finalHolder.topicActionView = convertView.findViewById(R.id.tv_topicaction);
			finalHolder.playStateView = convertView.findViewById(R.id.iv_playstate);
			convertView.setTag(finalHolder);
		} else {
			finalHolder = (FollowListViewHolder) convertView.getTag();
		}

		// These two are reset on every bind because a recycled row may still show a remove button
		// left open by another row's toggle, or a follow button hidden by a self or state-1 row.
		finalHolder.followButton.setVisibility(View.VISIBLE);
		finalHolder.toastButton.setVisibility(View.GONE);
		final UserInfo user = users.get(position);

		// 是否关注
		if (!user.isFollowed()) {
			finalHolder.followButton.setImageResource(R.drawable.icon_user_join);
		} else {
			finalHolder.followButton.setImageResource(R.drawable.btn_public_followed);
		}

		// 头像
		finalHolder.headView.setImageResource(R.drawable.ic_public_mr_headpicture); // 默认头像
		// Cancels any load still pending for this reused view, so an earlier row's avatar cannot
		// arrive after the default is set. Rows with no URL keep the default picture.
		ImageLoader.getInstance().cancelDisplayTask(finalHolder.headView);
		if (user.getHeadUrl() != null && user.getHeadUrl().length() > 0) {
			finalHolder.headView.setTag(user.getHeadUrl());
			ImageLoader.getInstance().displayImage(user.getHeadUrl(), finalHolder.headView, R.drawable.ic_public_mr_headpicture);
		}

		// 是否直播
		if (user.getLiveState() == 0L) {
			// The live icon shows only when the live state is 0. Its tap opens
			// LiveBroadcastActivity with a LiveInfo that carries only this user's id, under the
			// "live" extra.
			finalHolder.playStateView.setVisibility(View.VISIBLE);
			finalHolder.playStateView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					LiveInfo liveInfo = new LiveInfo();
					
					liveInfo.setUserId(user.getUserId());

					intent.putExtra("live", liveInfo);
					intent.setClass(context, LiveBroadcastActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			finalHolder.playStateView.setVisibility(View.GONE);
		}

		// 签名
		if (user.getSignature() != null && user.getSignature().length() > 0) {
			finalHolder.signView.setText(user.getSignature());
		} else {
			// Cleared explicitly so a recycled row does not keep another user's signature.
			finalHolder.signView.setText("");
		}
		// 区分自己和好友
		if (user.getUserId() == AppApplication.loginUser.getUid()) {
			// On the logged-in user's own row, follow and topic actions are hidden. The badge
			// depends on the row's user type. The count shows friends when the login account type
			// is 0 and fans otherwise.
			finalHolder.followButton.setVisibility(View.GONE);
			finalHolder.topicActionView.setVisibility(View.GONE);
			if (user.getUserType() == 0) {
				finalHolder.headView.setDrawableBottom_right(0);
			} else {
				finalHolder.headView.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
			}
			if (AppApplication.loginUser.getAccountType() == 0) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_friend);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				finalHolder.followCountView.setCompoundDrawables(drawable, null, null, null);
				finalHolder.followCountView.setText(StringUtils.formatCount(user.getFriendCount()));
			} else {
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_fans);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				finalHolder.followCountView.setCompoundDrawables(drawable, null, null, null);
				finalHolder.followCountView.setText(StringUtils.formatCount(user.getFansCount()));
			}
		} else if (user.getUserType() == 0) {
			// Rows with user type 0 show the friend count and no badge. Friend state 0 shows the
			// add-friend image, state 1 replaces the button with the topic action text, and any
			// other state shows the already-friend image.
			finalHolder.headView.setDrawableBottom_right(0);
			finalHolder.followButton.setVisibility(View.VISIBLE);
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_friend);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			finalHolder.followCountView.setCompoundDrawables(drawable, null, null, null);
			finalHolder.followCountView.setText(StringUtils.formatCount(user.getFriendCount()));
			if (user.getFriendState() == 0) {
				finalHolder.topicActionView.setVisibility(View.GONE);
				finalHolder.followButton.setImageResource(R.drawable.icon_my_add_friend_btn);
			} else if (user.getFriendState() == 1) {
				finalHolder.followButton.setVisibility(View.GONE);
				finalHolder.topicActionView.setVisibility(View.VISIBLE);
			} else {
				finalHolder.topicActionView.setVisibility(View.GONE);
				finalHolder.followButton.setImageResource(R.drawable.icon_my_already_friend_btn);
			}
		} else {
			// All other user types show the fans count and the badge. The button shows followed or
			// add-follow according to isFollowed.
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_fans);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			finalHolder.followCountView.setCompoundDrawables(drawable, null, null, null);
			finalHolder.headView.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
			finalHolder.followButton.setVisibility(View.VISIBLE);
			finalHolder.topicActionView.setVisibility(View.GONE);
			finalHolder.followCountView.setText(StringUtils.formatCount(user.getFansCount()));
			if (user.isFollowed()) {
				finalHolder.followButton.setImageResource(R.drawable.btn_public_followed);
			} else {
				finalHolder.followButton.setImageResource(R.drawable.icon_my_add_follow_btn);
			}
		}

		// 音频数
		finalHolder.audioCountView.setText(StringUtils.formatCount(user.getAudioCount()));
		// 用户名称
		finalHolder.nameView.setText(user.getUserName());

		// Positions are stored in the view tags because the views are reused. The click handlers
		// read the tag at click time to find their row.
		finalHolder.userLayout.setTag(position);
		finalHolder.followButton.setTag(position);
		finalHolder.followButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap counts only when both the login flag is set and the uid is nonzero.
				// Otherwise LoginActivity is opened with into_type 1.
				if (AppConfig.isLogin && 0 != AppApplication.loginUser.getUid()) {
					int position = (Integer) v.getTag();
					// Stored for onVerifyMessage, which runs later from the InputDialog rather
					// than from this click.
					selectedPosition = position;
					if (users.get(position).getUserType() == 0) {

						if (users.get(position).getFriendState() == 0) {
							InputDialog dialog = new InputDialog(context, FollowListAdapter.this);
							dialog.show();

						} else if (users.get(position).getFriendState() == 2) {
							// Friend state 2 only toggles the remove button and tags it with this
							// row. States other than 0 and 2 do nothing on a tap.
							finalHolder.toastButton.setTag(position);
							if (finalHolder.toastButton.getVisibility() == View.GONE) {
								finalHolder.toastButton.setVisibility(View.VISIBLE);
							} else {
								finalHolder.toastButton.setVisibility(View.GONE);
							}
						}
					} else if (users.get(position).isFollowed()) {
						// The flag is flipped and the list redrawn before the request is made. The
						// presenter reports back to this adapter's own FollowCallback methods,
						// which leave the row as already drawn.
						users.get(position).setFollowed(false);
						presenter.remove(currentUserId, users.get(position), FollowListAdapter.this);
						refreshList();
					} else {
						users.get(position).setFollowed(true);
						presenter.update(currentUserId, users.get(position), FollowListAdapter.this);
						refreshList();
					}
				} else { // 未登录提示登录
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("into_type", 1);
					context.startActivity(intent);
				}

			}
		});
		// Hides the button and shows the dialog. Its right button calls updateWithSource with source
		// 3. Failure is silent. On success the friend state is reset to 0.
		finalHolder.toastButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row comes from the tag set when state 2 revealed this button.
				final int position = (Integer) v.getTag();
				finalHolder.toastButton.setVisibility(View.GONE);
				LeftRightConfirmDialog deleteTopicDialog = new LeftRightConfirmDialog(context);
				deleteTopicDialog.setMessage("确定删除该好友吗？");
				deleteTopicDialog.setButtonTextColors(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
				deleteTopicDialog.setOnButtonClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onClickRight() {
						presenter.updateWithSource(users.get(position), 3L, null, new FriendManager.FriendCallback() {
							@Override
							public void onFailed(String msg) {

							}

							@Override
							public void onSuccess() {
								users.get(position).setFriendState(0L);
								refreshList();
							}
						});
					}
				});
			}
		});

		return convertView;
	}

	@Override
	public void onVerifyMessage(String message) {
		// Copied to a local so that the callback updates the row that opened the dialog, even if a
		// later tap changes selectedPosition first.
		final int requestPosition = selectedPosition;
		// Sent with source 0 and the typed message. On success the row's friend state becomes 1,
		// which getView draws as the topic action text. On failure the returned message is shown
		// as a toast.
		presenter.updateWithSource(users.get(requestPosition), 0L, message, new FriendManager.FriendCallback() {
			@Override
			public void onFailed(String msg) {
				ToastUtil.show(context, msg);
			}

			@Override
			public void onSuccess() {
				users.get(requestPosition).setFriendState(1L);
				refreshList();
			}
		});
	}

	// Follow and unfollow results arrive here and change nothing, since the flag was set before
	// the request.
	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(String msg) {
	}

	// All row-data changes in this adapter redraw the list through this method.
	private void refreshList() {
		notifyDataSetChanged();
	}

	// Child views of one inflated row, found once and then kept in that row's tag.
	class FollowListViewHolder {
		private TextView nameView;
		private TextView signView;
		private TextView followCountView;
		private TextView audioCountView;
		private RelativeLayout userLayout;
		private CircleImageView headView;
		private ImageView followButton;
		private ImageView toastButton;
		private ImageView playStateView;
		private TextView topicActionView;
	}

}
