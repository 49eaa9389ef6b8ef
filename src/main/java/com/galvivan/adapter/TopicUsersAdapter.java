/*
 * Binds a list of Users to rows showing avatar, nickname, signature and one action control. What
 * that control shows depends on whether the row is the signed-in user, a level-0 user (friend
 * request states) or any other level (follow state). Taps go through TopicUsersPresenter. Success
 * callbacks change the Users object held in usersList and call notifyDataSetChanged, so getView
 * redraws from the new state. A failed friend request is passed to the optional Handler as a
 * message with what 400. A signed-out user who taps the control is sent to LoginActivity instead.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.NoTitleTwoButtonDialog;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.topic.TopicUsersPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicUsersAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list, so changes made by the
	 * caller or by the click callbacks appear on the next redraw.
	 */
	private List<Users> usersList=new ArrayList<Users>();
	private Context context;
	private Handler handler;
	private TopicUsersPresenter topicUsersPresenter;
	
	/**
	 * handler may be null; the friend-request failure path checks for null before sending.
	 */
	public TopicUsersAdapter(List<Users> usersList,Context context,TopicUsersPresenter topicUsersPresenter,Handler handler) {
		this.usersList = usersList;
		this.context = context;
		this.handler = handler;
		this.topicUsersPresenter = topicUsersPresenter;
	}
	
	@Override
	public int getCount() {
		return usersList.size();
	}

	@Override
	public Object getItem(int index) {
		return usersList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are list positions, not user ids, so they change if the list is reordered.
		return index;
	}
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Rows are recycled. A view is inflated and its children cached in a ViewHolder tag only
		// when convertView is null; otherwise the cached holder is reused. Each visibility or
		// image set below therefore replaces whatever a previous row left in the view.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_topicuser_list, null);
			viewHolder.iv_topicuser_head=convertView.findViewById(R.id.iv_topicuser_head);
			viewHolder.tv_username = convertView.findViewById(R.id.tv_username);
			viewHolder.tv_topicsign = convertView.findViewById(R.id.tv_topicsign);
			viewHolder.tv_topicaction = convertView.findViewById(R.id.tv_topicaction);
			viewHolder.iv_topicaction = convertView.findViewById(R.id.iv_topicaction);
			viewHolder.btn_toast = convertView.findViewById(R.id.btn_toast);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		Users users = usersList.get(index);
		
		// Only a non-empty avatar string is handed to the image loader.
		if (users.getAvatar()!=null && users.getAvatar().length()>0) {
			ImageLoader.getInstance().displayImage(users.getAvatar(), viewHolder.iv_topicuser_head);
		}
		viewHolder.tv_username.setText(users.getNickname());
		viewHolder.tv_topicsign.setText(users.getSignature());
		//设置界面
		if (users.getUserId()==AppApplication.consumer.getUserId()) {
			viewHolder.iv_topicaction.setVisibility(View.GONE);
			viewHolder.tv_topicaction.setVisibility(View.GONE);
			viewHolder.iv_topicuser_head.setDrawableBottom_right(0L);
		}else{
			// Level 0 means friend handling: state 0 shows the add-friend icon, state 1 hides the
			// icon and shows the pending text, and any other value shows the already-friend icon.
			// Any non-zero level hides the text, puts a badge on the avatar and shows a follow or
			// followed icon.
			if (users.getLevel()==0) {
				viewHolder.iv_topicaction.setVisibility(View.VISIBLE);
				viewHolder.iv_topicuser_head.setDrawableBottom_right(0L);
				if (users.getFriendState()==0) {
					viewHolder.tv_topicaction.setVisibility(View.GONE);
					viewHolder.iv_topicaction.setImageResource(R.drawable.icon_my_add_friend_btn);
				}else if (users.getFriendState()==1) {
					viewHolder.iv_topicaction.setVisibility(View.GONE);
					viewHolder.tv_topicaction.setVisibility(View.VISIBLE);
				}else {
					viewHolder.tv_topicaction.setVisibility(View.GONE);
					viewHolder.iv_topicaction.setImageResource(R.drawable.icon_my_already_friend_btn);
				}
			}else {
				viewHolder.tv_topicaction.setVisibility(View.GONE);
				viewHolder.iv_topicuser_head.setDrawableBottom_right(R.drawable.ic_global_v_big);
				viewHolder.iv_topicaction.setVisibility(View.VISIBLE);
				if (users.isFollow_state()) {
					viewHolder.iv_topicaction.setImageResource(R.drawable.btn_public_followed);
				}else {
					viewHolder.iv_topicaction.setImageResource(R.drawable.icon_my_add_follow_btn);
				}
			}
		}
		// The row position is kept on the icon so the listener reads the row from the view's tag
		// when it is clicked.
		viewHolder.iv_topicaction.setTag(index);
		// btn_toast's tag holds the position whose delete prompt was opened, and the prompt stays
		// visible only on that row. Example: open the prompt on row 2 (tag 2); if this view is
		// later reused for row 7, 2 != 7 and the prompt is hidden.
		if (viewHolder.btn_toast.getTag()==null || (Integer) viewHolder.btn_toast.getTag()!=index) {
			viewHolder.btn_toast.setVisibility(View.GONE);
		}
		viewHolder.iv_topicaction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An action needs both the login flag and a non-zero consumer user id.
				if (AppConfig.isLogin
						&& 0L != AppApplication.consumer.getUserId()) {
					final int position=(Integer) view.getTag();
					if (usersList.get(position).getLevel()==0) {
						// State 0 sends a friend request with operate code 0; on success the state
						// becomes 1, so the row switches to the pending text. State 2 toggles the
						// delete prompt. State 1 only triggers the redraw below.
						if (usersList.get(position).getFriendState() == 0) {
							//申请好友(发送好友请求)
							topicUsersPresenter.setFriendOperate(usersList.get(position), 0L, null, new FriendOperateModel.OperateCallback() {
								
								@Override
								public void onSuccess() {
									usersList.get(position).setFriendState(1L);
									updataView();
								}
								
								@Override
								public void onFailure(String msg) {
									if (handler!=null) {
										Message message=handler.obtainMessage();
										message.what=400;
										message.obj=msg;
										handler.sendMessage(message);
									}
								}
							});
						}else if (usersList.get(position).getFriendState() == 2) {
							//取消好友(提示)
							viewHolder.btn_toast.setTag(position);
							if (viewHolder.btn_toast.getVisibility()==View.GONE) {
								viewHolder.btn_toast.setVisibility(View.VISIBLE);
							}else {
								viewHolder.btn_toast.setVisibility(View.GONE);
							}
						}
						// Runs for every friend branch right away; a request's own redraw comes
						// later from its success callback.
						updataView();
					}else {
						// Follow toggling: a followed user is unfollowed and an unfollowed one
						// followed. Failures leave follow_state unchanged without any message.
						if (usersList.get(position).getFollow_state()) {
							topicUsersPresenter.unfollow(AppApplication.consumer.getUserId(),
									usersList.get(position), new UserFollowModel.FollowCallback() {
										
										@Override
										public void onSuccess() {
											usersList.get(position).setFollow_state(false);
											updataView();
										}
										
										@Override
										public void onFailure(String msg) {
										}
									});
						}else {
							topicUsersPresenter.follow(AppApplication.consumer.getUserId(),
									usersList.get(position), new UserFollowModel.FollowCallback() {
										
										@Override
										public void onSuccess() {
											usersList.get(position).setFollow_state(true);
											updataView();
										}
										
										@Override
										public void onFailure(String msg) {
										}
									});
						}
					}
				}else {
					// The into_type extra of 1 is passed to LoginActivity with the login screen
					// request.
					Intent intent = new Intent();
					intent.putExtra("into_type",1);
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.btn_toast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position stored when the prompt was opened, not this getView call's index.
				final int position=(Integer) v.getTag();
				viewHolder.btn_toast.setVisibility(View.GONE);
				// The confirmation dialog appears first. Operate code 3 is sent only when the
				// right button is pressed, and the state drops to 0 once that call succeeds.
				NoTitleTwoButtonDialog titleTwoButtonDialog=new NoTitleTwoButtonDialog(context);
				titleTwoButtonDialog.show("确定删除该好友吗？");
				titleTwoButtonDialog.setButtonColor(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
				titleTwoButtonDialog.setOnClikeRight(new NoTitleTwoButtonDialog.OnClickLeftListener() {
					@Override
					public void onClikeRight() {
						topicUsersPresenter.setFriendOperate(usersList.get(position), 3L, null, new FriendOperateModel.OperateCallback() {
							@Override
							public void onSuccess() {
								// Returning to state 0 makes the row show the add-friend icon
								// again.
								usersList.get(position).setFriendState(0L);
								updataView();
							}
							@Override
							public void onFailure(String msg) {
							}
						});
					}
				});
			}
		});
		return convertView;
	}
	
	/**
	 * The single point through which the click callbacks request a redraw.
	 */
	private void updataView(){
		notifyDataSetChanged();
	}
	
	/**
	 * Cached child views of one inflated row, stored as the row view's tag.
	 */
	class ViewHolder{
		private CircleImageView iv_topicuser_head;//头像
		private TextView tv_username;//名字
		private TextView tv_topicsign;//签名
		private TextView tv_topicaction;//待回复
		private ImageView iv_topicaction;//状态
		private ImageView btn_toast;//提示框
	}
}
