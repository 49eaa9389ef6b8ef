/*
 * Shows users from a third-party platform in three row layouts, chosen by user id. Positive ids
 * are registered users with a follow or friend action button, -1 is a text-only row, and any other
 * id is a contact who gets an invite button. Follow and unfollow go through FollowModel. A friend
 * request opens an InputDialog, whose onConfirm calls requestFriend, which reads the row saved in
 * selectedPosition. An invite shares a message through ShareSDK's SinaWeibo platform on a
 * background thread. ShareListener reports the outcome as Messages to the supplied handler and
 * uses requestPosition to mark the invited row. Each of the two position fields holds a single
 * pending row, so a newer tap overwrites the older one.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class ThirdPlatformFriendsAdapter extends BaseAdapter implements
		InputDialog.FriendAddDialogListener {

	/**
	 * The initial empty list is replaced by the constructor argument, so the caller's list is the
	 * one that gets mutated.
	 */
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	private Context context;
	private LoadingDialog loadingDialog;
	private PositionClickListener clickListener;
	/**
	 * Stays -1 until a registered user's action button is tapped. requestFriend indexes users with
	 * it.
	 */
	private int selectedPosition = -1;
	private FollowModel followModel;
	private FriendManager friendModel;

	private Handler handler;
	/**
	 * Set by an invite tap and read later by ShareListener.onComplete to mark that row as invited.
	 */
	private int requestPosition;

	public ThirdPlatformFriendsAdapter(ArrayList<UserInfo> users,
			Context context, Handler handler, LoadingDialog loadingDialog,
			String fromType) {
		this.users = users;
		this.context = context;
		this.handler = handler;
		this.loadingDialog = loadingDialog;
		clickListener = new PositionClickListener();
		friendModel = new FriendManager(context);
		followModel = new FollowModel(context);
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
	public int getItemViewType(int position) {
		// For example, userId -1 gives type 1, 42 gives type 0, and 0 or -5 gives type 2.
		return users.get(position).getUserId() == -1 ? 1 : (users.get(position).getUserId() > 0 ? 0
				: 2);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct types, 0 to 2, so the ListView keeps a separate
		// recycle pool for each layout and never hands a row a convertView of the wrong kind.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final UserInfo user = users.get(position);

		switch (getItemViewType(position)) {
		case 0:
			final FriendViewHolder holder;
			if (convertView == null) {
				holder = new FriendViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.itemview_thirdplatformfriends, null);
				holder.layout = convertView
						.findViewById(R.id.layout_circlememberlayout);
				holder.avatar = convertView
						.findViewById(R.id.iv_circlemember);
				holder.nameView = convertView
						.findViewById(R.id.tv_circlemembername);
				holder.actionButton = convertView
						.findViewById(R.id.btn_user_action);
				holder.toastButton = convertView
						.findViewById(R.id.btn_toast);
				holder.signView = convertView
						.findViewById(R.id.tv_circlemembersign);
				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}

			// The avatar is reset to the placeholder first so a recycled row does not keep showing
			// the previous user's picture while the new one loads.
			holder.avatar.setImageResource(R.drawable.ic_public_mr_headpicture);
			if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 0) {
				holder.avatar.setTag(user.getAvatarUrl());
				ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatar,
						R.drawable.ic_public_mr_headpicture);
			}
			holder.nameView.setText(user.getName());
			holder.signView.setText("新浪微博昵称:" + user.getWeiboName());
			// The extra button is hidden on every bind. Tapping the action button on a row that is
			// already a friend toggles it.
			holder.toastButton.setVisibility(View.GONE);
			holder.toastButton.setTag(position);

			holder.toastButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the row from the tag and hides itself. It then calls addFriend with
					// mode 3 and an empty message, and on success sets friendStatus to 0 and
					// redraws.
					final int intValue = (Integer) v.getTag();
					holder.toastButton.setVisibility(View.GONE);
					friendModel.addFriend(
							AppApplication.currentUser.getUserId(),
							users.get(intValue),
							3,
							"",
							null,
							new FriendManager.FriendCallback() {

								@Override
								public void onSuccess() {
									users.get(intValue).setFriendStatus(0);
									notifyDataSetChanged();
								}

								@Override
								public void onFailed(String errorInfo) {
									ToastUtil.show(context, errorInfo);
								}
							});
				}
			});

			// The signed-in user's own row gets no action button.
			if (AppApplication.currentUser.getUserId() == user.getUserId()) {
				holder.actionButton.setVisibility(View.GONE);
			} else {
				holder.actionButton.setVisibility(View.VISIBLE);
				// Re-enabled because a recycled row may have been disabled by the pending-request
				// state.
				holder.actionButton.setEnabled(true);
				// With a relation, friendStatus 2 shows the friend icon, and otherwise the icon
				// reflects follow state. Without one, status 2 shows the friend icon, status 1
				// shows a disabled pending label, and anything else shows add-friend.
				if (user.getRelation() >= 1) { // 有关系
					if (user.getFriendStatus() == 2) {
						holder.actionButton.setText("");// 已经是好友
						holder.actionButton
								.setBackgroundResource(R.drawable.icon_my_already_friend_btn);
					} else if (user.isFollowed() == false) {// 没有关注
						holder.actionButton.setText("");
						holder.actionButton
								.setBackgroundResource(R.drawable.icon_my_add_follow_btn);
					} else { // 已关注
						holder.actionButton.setText("");
						holder.actionButton
								.setBackgroundResource(R.drawable.icon_my_already_follow_btn);
					}
				} else {// 无关系
					if (user.getFriendStatus() == 2) {
						holder.actionButton.setText("");// 已经是好友
						holder.actionButton
								.setBackgroundResource(R.drawable.icon_my_already_friend_btn);
					} else if (user.getFriendStatus() == 1) {
						holder.actionButton.setText("等待验证");// 请求已发送
						holder.actionButton.setBackgroundResource(0);
						holder.actionButton.setEnabled(false);
					} else {
						holder.actionButton.setText("");// 添加好友
						holder.actionButton
								.setBackgroundResource(R.drawable.icon_my_add_friend_btn);
					}
				}
			}
			holder.actionButton.setTag(position);
			holder.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Actions need both the login flag and a nonzero current user id. Otherwise
					// the tap opens LoginActivity instead.
					if (AppConfig.isLogin == true
							&& 0 != AppApplication.currentUser.getUserId()) {
						final int intValue = (Integer) v.getTag();
						// The row is remembered because the InputDialog callback carries only the
						// message, and requestFriend reads this field.
						selectedPosition = intValue;
						if (users.get(intValue).getRelation() >= 1) { // 有关系
							if (users.get(intValue).getFriendStatus() == 2) {
								holder.toastButton.setTag(intValue);
								if (holder.toastButton.getVisibility() == View.GONE)
									holder.toastButton
											.setVisibility(View.VISIBLE);
								else
									holder.toastButton
											.setVisibility(View.GONE);
							} else if (users.get(intValue).isFollowed() == false) {// 没关注
								followModel.follow(AppApplication.currentUser.getUserId(),
										users.get(intValue),
										new FollowModel.FollowCallback() {

											// The flag is flipped rather than set, so the
											// identical body serves both the follow and unfollow
											// callbacks.
											@Override
											public void onSuccess() {
												if (users.get(intValue).isFollowed() == false)
													users.get(intValue).setFollowed(true);
												else
													users.get(intValue)
															.setFollowed(false);
												notifyDataSetChanged();
											}

											@Override
											public void onError(String errorMsg) {
												ToastUtil.show(context,
														errorMsg);
											}
										});
							} else {// 已关注
								followModel.unfollow(AppApplication.currentUser.getUserId(),
										users.get(intValue),
										new FollowModel.FollowCallback() {

											@Override
											public void onSuccess() {
												if (users.get(intValue).isFollowed() == false)
													users.get(intValue).setFollowed(true);
												else
													users.get(intValue)
															.setFollowed(false);
												notifyDataSetChanged();
											}

											@Override
											public void onError(String errorMsg) {
												ToastUtil.show(context,
														errorMsg);
											}
										});
							}
						} else { // 没有关系
							// Only friendStatus 0 opens the message dialog. The adapter is its
							// listener, and onConfirm later uses selectedPosition, which was set
							// above.
							if (users.get(intValue).getFriendStatus() == 0) {
								// 发送好友请求
								new InputDialog(context,
										ThirdPlatformFriendsAdapter.this)
										.show();
							} else if (users.get(intValue).getFriendStatus() == 2) {
								holder.toastButton.setTag(intValue);
								if (holder.toastButton.getVisibility() == View.GONE)
									holder.toastButton
											.setVisibility(View.VISIBLE);
								else
									holder.toastButton
											.setVisibility(View.GONE);
							}
						}
					} else { // 没有登陆，进入登陆界面
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						intent.putExtra("into_type", 1);
						context.startActivity(intent);
					}
				}
			});

			// Tapping the row body sends message what 207, with the position as obj, to the
			// handler.
			holder.layout.setTag(position);
			holder.layout.setOnClickListener(clickListener);
			break;
		case 2:
			final RequestViewHolder requestHolder;
			if (null == convertView) {
				requestHolder = new RequestViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.itemview_requestthirdfriends, null);
				requestHolder.avatar = convertView
						.findViewById(R.id.iv_thirduserpdf);
				requestHolder.name = convertView
						.findViewById(R.id.tv_thirdusername);
				requestHolder.requestButton = convertView
						.findViewById(R.id.iv_sendoutrequest);
				convertView.setTag(requestHolder);
			} else {
				requestHolder = (RequestViewHolder) convertView.getTag();
			}
			requestHolder.avatar.setImageResource(R.drawable.ic_public_mr_headpicture);
			if (user.getAvatarUrl() != null && user.getAvatarUrl().length() > 0) {
				requestHolder.avatar.setTag(user.getAvatarUrl());
				ImageLoader.getInstance().displayImage(user.getAvatarUrl(), requestHolder.avatar,
						R.drawable.ic_public_mr_headpicture);
			}
			requestHolder.name.setText(user.getName());
			// inviteState 0 gets a clickable invite icon. Any other state shows the requested
			// icon.
			if (user.getInviteState() == 0) {
				requestHolder.requestButton
						.setImageResource(R.drawable.btn_thirduser_unrequest);
				requestHolder.requestButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 发送邀请并标记为已邀请
								requestPosition = position;
								shareInvite(user);
								user.setInviteState(1);
							}
						});
			} else {
				requestHolder.requestButton
						.setImageResource(R.drawable.btn_thirduser_requested);
			}

			break;
		case 1:
			EmptyViewHolder empHolder;
			if (null == convertView) {
				empHolder = new EmptyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_thirdplatfrom_request, null);
				empHolder.text = convertView
						.findViewById(R.id.tv_recommendusertext);
				convertView.setTag(empHolder);
			} else {
				empHolder = (EmptyViewHolder) convertView.getTag();
			}
			if (position < 5) {
				empHolder.text.setText("TA们还没有加入一说, 邀请TA们加入吧!");
			} else {
				empHolder.text.setText("TA们还没有加入一说, 邀请TA们加入吧!");
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	class FriendViewHolder {
		private RelativeLayout layout;
		private CircleImageView avatar;
		private TextView nameView;
		private TextView signView;
		private Button actionButton;
		private Button toastButton;
	}

	class RequestViewHolder {
		private CircleImageView avatar;
		private TextView name;
		private ImageView requestButton;
	}

	class EmptyViewHolder {
		private TextView text;
	}

	class PositionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The position comes from the tag that getView set on the row layout.
			int position = (Integer) v.getTag();
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 207;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onConfirm(String message) {
		requestFriend(message);
	}

	private void requestFriend(String message) {
		// Copies the field into a final local so the callbacks update the row that was chosen when
		// the request was sent, even if a later tap changes selectedPosition.
		final int requestPosition = selectedPosition;
		friendModel.addFriend(AppApplication.currentUser.getUserId(),
				users.get(selectedPosition),
				0, message, null,
				new FriendManager.FriendCallback() {

					@Override
					public void onSuccess() {
						// 改变请求状态成功
						users.get(requestPosition).setFriendStatus(1);
						notifyDataSetChanged();
					}

					@Override
					public void onFailed(String errorInfo) {
						// A failure saying the request was already sent is treated like success:
						// the row moves to status 1 instead of showing a toast.
						if (errorInfo.equals("您已经发送过此请求")) {
							users.get(requestPosition).setFriendStatus(1);
							notifyDataSetChanged();
						} else
							ToastUtil.show(context, errorInfo);
					}
				});
	}

	private void shareInvite(final UserInfo user) {
		// The loading dialog appears before the background share begins.
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在发送邀请");
			loadingDialog.show();
		}
		// The share runs off the calling thread. Results reach the UI only as Messages posted to
		// the handler by ShareListener.
		new Thread() {
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
				StringBuffer shareContent = new StringBuffer();
				// The text mentions the contact by @name so the post notifies them on the
				// platform.
				shareContent
						.append("@"
								+ user.getName()
								+ " 我正在使用一说APP收听各类有趣的声音，这里是声音的世界，分享声音之美，尽在一说，快来试试吧！>>http://www.app.example/ (分享自@示例账号)");
				sp.setText(shareContent.toString());
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(new ShareListener());
				weibo.share(sp);
				super.run();
			}
		}.start();
	}

	class ShareListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {
			// A cancel is reported with the same failure text, as what 1, that onError uses.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = "发送邀请失败";
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			// On success it posts the success text as what 1, marks the stored requestPosition row
			// as invited, then sends empty message 2000.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = "发送邀请成功";
				handler.sendMessage(msg);
				users.get(requestPosition).setInviteState(1);
				if (handler != null)
					handler.sendEmptyMessage(2000);
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			// An error dismisses the loading dialog and posts the failure text as what 1.
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = "发送邀请失败";
				handler.sendMessage(msg);
			}
		}
	}
}
