/*
 * Shows a user list in which rows with user id -1 get a blank view of their own view type, and all
 * other rows use itemview_userpublic through FriendListViewHolder. A real row shows avatar, name
 * and signature, plus an action button chosen by self-versus-other, user type, friend state and
 * follow flag. A tap on that button does one of three things: it opens an InputDialog, whose
 * onVerifyMessage sends the request for the row stored in selectedPosition; it toggles a remove
 * button; or it follows or unfollows through UserTrackListPresenter. Follow flags and friend
 * states change only inside success callbacks, and each change is followed by
 * notifyDataSetChanged.
 */
package com.galvivan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.entity.UserInfo;
import com.galvivan.presenters.audio.UserTrackListPresenter;
import com.galvivan.util.AppConfig;

import java.util.List;

public class FriendListAdapter extends BaseAdapter implements InputDialog.InputDialogListener {

	/**
	 * The only named type. getItemViewType returns a literal 1 for rows with id -1.
	 */
	private static final int TYPE_PUBLIC = 0;// 用户条目类型
	/**
	 * Two covers types 0 and 1. ListView needs every returned type to be below this count, so that
	 * a recycled view is handed back only to rows of the same type.
	 */
	private static final int TYPE_COUNT = 2;// 类型数量

	private Context context;
	private List<UserInfo> users;
	private UserTrackListPresenter presenter;
	/**
	 * Row index of the last action-button tap, read by sendFriendRequest. It stays -1 until a tap,
	 * so the dialog callback must follow one.
	 */
	private int selectedPosition = -1;

	public FriendListAdapter(Context context, List<UserInfo> users, UserTrackListPresenter presenter, String audioPath) {
		this.context = context;
		// The list is kept by reference, and friend and follow changes are written into these same
		// UserInfo objects.
		this.users = users;
		this.presenter = presenter;
	}

	/**
	 * Type 1 rows show nothing: getView gives them the recycled view unchanged, or an empty view.
	 */
	@Override
	public int getItemViewType(int position) {
		return users.get(position).getUserId() == -1 ? 1 : TYPE_PUBLIC;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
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

	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("ResourceType")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The type decides both the layout and which recycled view ListView passes in, so a type 0
		// row never receives the blank view.
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_PUBLIC:
			FriendListViewHolder finalHolder;
			if (convertView == null) {
				finalHolder = new FriendListViewHolder();
				// The layout is inflated without a parent. The child views are cached in a holder
				// stored as the view's tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.itemview_userpublic, null);
				finalHolder.friendLayout = convertView.findViewById(R.id.rl_friend);
				finalHolder.nameView = convertView.findViewById(R.id.tv_user_name);
				finalHolder.signView = convertView.findViewById(R.id.tv_user_sign);
				finalHolder.actionTextView = convertView.findViewById(R.id.tv_user_action);
				finalHolder.headView = convertView.findViewById(R.id.iv_user_head);
				finalHolder.actionButton = convertView.findViewById(R.id.btn_user_action);
				finalHolder.toastButton = convertView.findViewById(R.id.btn_toast);
				convertView.setTag(finalHolder);
			} else {
				finalHolder = (FriendListViewHolder) convertView.getTag();
			}

			final UserInfo user_bean = users.get(position);
			// 头像
			finalHolder.headView.setImageResource(R.drawable.ic_public_mr_headpicture); // 默认头像
			if (user_bean.getHeadUrl() != null && user_bean.getHeadUrl().length() > 0) {
				finalHolder.headView.setTag(user_bean.getHeadUrl());
				ImageLoader.getInstance().displayImage(user_bean.getHeadUrl(), finalHolder.headView, R.drawable.ic_public_mr_headpicture);
			}
			// 用户名称
			finalHolder.nameView.setText(user_bean.getUserName());
			// 签名
			finalHolder.signView.setText(user_bean.getSignature());
			// 区分自己和好友
			if (user_bean.getUserId() == AppApplication.loginUser.getUid()) {
				// On the logged-in user's own row, the badge follows the login account type and
				// all three action controls are hidden.
				if (AppApplication.loginUser.getAccountType() == 0) {
					finalHolder.headView.setDrawableBottom_right(0);
				} else {
					finalHolder.headView.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
				}
				finalHolder.actionTextView.setVisibility(View.GONE);
				finalHolder.actionButton.setVisibility(View.GONE);
				finalHolder.toastButton.setVisibility(View.GONE);
			} else {
				if (user_bean.getUserType() == 0) {
					// Rows with user type 0 get no badge, and their controls are chosen by friend
					// state.
					finalHolder.actionButton.setVisibility(View.VISIBLE);
					finalHolder.headView.setDrawableBottom_right(0);
					// Friend state 0 shows add-friend and 1 shows the action text. Any other value
					// shows already-friend with the remove button hidden until its mark is tapped.
					if (user_bean.getFriendState() == 0) {
						finalHolder.actionButton.setVisibility(View.VISIBLE);
						finalHolder.actionTextView.setVisibility(View.GONE);
						finalHolder.toastButton.setVisibility(View.GONE);
						finalHolder.actionButton.setImageResource(R.drawable.icon_my_add_friend_btn);
					} else if (user_bean.getFriendState() == 1) {
						finalHolder.actionButton.setVisibility(View.GONE);
						finalHolder.actionTextView.setVisibility(View.VISIBLE);
						finalHolder.toastButton.setVisibility(View.GONE);
					} else {
						finalHolder.actionTextView.setVisibility(View.GONE);
						finalHolder.toastButton.setVisibility(View.GONE);
						finalHolder.actionButton.setImageResource(R.drawable.icon_my_already_friend_btn);
					}
				} else {
					// All other user types get the badge, no remove button and no action text. The
					// button shows already-follow or add-follow according to isFollowed.
					finalHolder.toastButton.setVisibility(View.GONE);
					finalHolder.actionTextView.setVisibility(View.GONE);
					finalHolder.actionButton.setVisibility(View.VISIBLE);
					finalHolder.headView.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
					if (user_bean.isFollowed()) {
						finalHolder.actionButton.setImageResource(R.drawable.icon_my_already_follow_btn);
					} else {
						finalHolder.actionButton.setImageResource(R.drawable.icon_my_add_follow_btn);
					}
				}
			}

			// The position is stored in the tag because this view is reused. The click handler
			// reads it back at click time.
			finalHolder.actionButton.setTag(position);
			finalHolder.actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap counts only when both the login flag is set and the uid is nonzero.
					// Otherwise LoginActivity is opened with into_type 1.
					if (AppConfig.isLogin && 0 != AppApplication.loginUser.getUid()) {
						// This local is read from the tag at click time and shadows the getView
						// parameter. The callbacks below use it to find their row.
						int position = (Integer) v.getTag();
						selectedPosition = position;
						if (users.get(position).getUserType() == 0) {
							if (users.get(position).getFriendState() == 0) {
								finalHolder.toastButton.setVisibility(View.GONE);
								InputDialog inputDialog = new InputDialog(context, FriendListAdapter.this);
								inputDialog.show();
							} else if (users.get(position).getFriendState() == 2) {
								// Friend state 2 only toggles the remove button and tags it with
								// this row. States other than 0 and 2 do nothing on a tap.
								finalHolder.toastButton.setTag(position);
								if (finalHolder.toastButton.getVisibility() == View.GONE) {
									finalHolder.toastButton.setVisibility(View.VISIBLE);
								} else {
									finalHolder.toastButton.setVisibility(View.GONE);
								}
							}
						} else if (users.get(position).isFollowed()) {
							// Both follow and unfollow pass the logged-in user's uid. The flag
							// changes only in onSuccess, so onError leaves the row as drawn.
							presenter.unfollowUser(AppApplication.loginUser.getUid(), users.get(position), new FollowModel.FollowCallback() {
								@Override
								public void onSuccess() {
									users.get(position).setFollowed(false);
									notifyDataSetChanged();
								}

								@Override
								public void onError(String msg) {
								}
							});
						} else {
							presenter.followUser(AppApplication.loginUser.getUid(), users.get(position), new FollowModel.FollowCallback() {
								@Override
								public void onSuccess() {
									users.get(position).setFollowed(true);
									notifyDataSetChanged();
								}

								@Override
								public void onError(String msg) {
								}
							});
						}
					} else { // 未登录提示登录
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						intent.putExtra("into_type", 1);
						context.startActivity(intent);
					}

				}
			});
			// Hides the button and shows the dialog. Its right button calls uploadTrack with source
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
							presenter.uploadTrack(users.get(position), 3L, null, new FriendManager.FriendCallback() {
								@Override
								public void onFailed(String msg) {
								}

								@Override
								public void onSuccess() {
									users.get(position).setFriendState(0L);
									notifyDataSetChanged();
								}
							});
						}
					});
				}
			});

			break;
		default:
			// Rows with id -1 keep whatever blank view ListView returns for their type, or get a
			// new empty View.
			if (convertView == null) {
				convertView = new View(context);
			}
			break;
		}
		return convertView;
	}

	@Override
	public void onVerifyMessage(String message) {
		// The typed message from the InputDialog goes straight into the request for the stored
		// row.
		sendFriendRequest(message);
	}

	private void sendFriendRequest(String message) {
		// Copied to a local so the callback updates the row that opened the dialog, even if
		// another tap changes selectedPosition first.
		final int requestPosition = selectedPosition;
		// Sent with source 0 and the message. On success the friend state becomes 1, so getView
		// shows the action text instead of the button. On failure the message is shown as a toast.
		presenter.uploadTrack(users.get(requestPosition), 0L, message, new FriendManager.FriendCallback() {
			@Override
			public void onFailed(String msg) {
				ToastUtil.show(context, msg);
			}

			@Override
			public void onSuccess() {
				users.get(requestPosition).setFriendState(1L);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Child views of one inflated row, found once and kept in that row's tag.
	 */
	class FriendListViewHolder {
		private RelativeLayout friendLayout;
		private TextView nameView;
		private TextView signView;
		private TextView actionTextView;
		private CircleImageView headView;
		private ImageView actionButton;
		private ImageView toastButton;
	}

	/**
	 * The older news screen's form: its rows are friends' news (users with what they did), shown
	 * as users; the kind (0 albums, 1 circles, 2 liked voices) does not change the row. The row
	 * actions go through a presenter of its own, which loads no list.
	 */
	public FriendListAdapter(List users, Context context, com.melrorio.galvivan.data.ImageLoader imageLoader,
			int type) {
		// Delegates to the main constructor with a new UserTrackListPresenter and a null audio
		// path. The raw list is taken as a list of UserInfo.
		this(context, users, new UserTrackListPresenter(null, context), null);
	}
}
