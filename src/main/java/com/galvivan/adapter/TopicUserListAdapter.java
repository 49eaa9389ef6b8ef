/*
 * Binds UserInfo rows showing avatar, name and signature, plus a friend or follow action chosen by
 * the viewer and the user's type. A tap on the action icon stores the row in selectedPosition. For
 * a user with friend status 0 it opens an InputDialog, which calls back sendFriendRequest on this
 * adapter, so the click must come before the callback. Follow, unfollow, friend requests and the
 * remove-friend flow go through ItemsPresenter, and each success callback changes the list entry
 * and calls refresh. Friend request failures reach the host Handler as messages.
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
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.helper.image.AppImageLoader;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.presenters.topic.ItemsPresenter;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class TopicUserListAdapter extends BaseAdapter implements InputDialog.FriendAddDialogListener{
	/**
	 * The initial empty list is replaced by the constructor's argument, so the adapter reads and
	 * writes the caller's list.
	 */
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	private ItemsPresenter presenter;
	private Context context;
	private Handler handler;
	/**
	 * Stays -1 until an action icon is tapped. sendFriendRequest indexes the list with it, so a
	 * tap must have set it first.
	 */
	private int selectedPosition = -1;
	
	
	public TopicUserListAdapter(List<UserInfo> list,Context context,ItemsPresenter presenter,Handler handler){
		this.userList = list;
		this.context = context;
		this.handler = handler;
		this.presenter = presenter;
	}
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopicUserViewHolder holderView;
		if(convertView==null){
			holderView = new TopicUserViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_topicuser_list, null);
			holderView.avatarImage = convertView.findViewById(R.id.iv_topicuser_head);
			holderView.nameText = convertView.findViewById(R.id.tv_username);
			holderView.signText = convertView.findViewById(R.id.tv_topicsign);
			holderView.actionText = convertView.findViewById(R.id.tv_topicaction);
			holderView.actionIcon = convertView.findViewById(R.id.iv_topicaction);
			holderView.toastButton = convertView.findViewById(R.id.btn_toast);
			convertView.setTag(holderView);
		}else{
			holderView = (TopicUserViewHolder)convertView.getTag();	
		}
		
		final UserInfo user = userList.get(position);
		// Only a non-empty URL loads an image; otherwise the avatar keeps whatever the view showed
		// before.
		if(user.getAvatarUrl()!=null&&user.getAvatarUrl().length()>0){
			AppImageLoader.getInstance().display(user.getAvatarUrl(), holderView.avatarImage);
		}
		holderView.nameText.setText(user.getUserName());
		holderView.signText.setText(user.getSignature());
		
		// The logged-in user's own row shows no action, and its badge depends on whether userType
		// is above 0.
		if(user.getUserId()==AppApplication.loginUser.getId()){
			holderView.actionIcon.setVisibility(View.GONE);
			holderView.actionText.setVisibility(View.GONE);
			if(user.getUserType()>0){
				holderView.avatarImage.setDrawableBottom_right(R.drawable.icon_my_followy);
			}else{
				holderView.avatarImage.setDrawableBottom_right(0);
			}
		}else{
			// user type 0 gets friend actions, any other type follow actions
			if(user.getUserType()==0){
				holderView.actionIcon.setVisibility(View.VISIBLE);
				holderView.avatarImage.setDrawableBottom_right(0);
				// Friend status 0 shows the add icon. Status 1 hides the icon and shows the action
				// text. Any other value shows the already-friend icon. For example, after a
				// request succeeds the status becomes 1 and the row shows the text.
				if(user.getFriendStatus()==0){
					holderView.actionText.setVisibility(View.GONE);
					holderView.actionIcon.setImageResource(R.drawable.icon_my_add_friend_btn);
				}else if(user.getFriendStatus()==1){
					holderView.actionIcon.setVisibility(View.GONE);
					holderView.actionText.setVisibility(View.VISIBLE);
				}else{
					holderView.actionText.setVisibility(View.GONE);
					holderView.actionIcon.setImageResource(R.drawable.icon_my_already_friend_btn);
				}
			}else{
				// Any non-zero type always gets the badge and a follow icon chosen by isFollowed.
				holderView.actionText.setVisibility(View.GONE);
				holderView.avatarImage.setDrawableBottom_right(R.drawable.icon_my_followy);
				holderView.actionIcon.setVisibility(View.VISIBLE);
				if(user.isFollowed()){
					holderView.actionIcon.setImageResource(R.drawable.btn_public_followed);
				}else{
					holderView.actionIcon.setImageResource(R.drawable.icon_my_add_follow_btn);
				}
			}
		}
		
		// The final copy lets the listeners created for this bind reach this row's toast button.
		final TopicUserViewHolder holderRef =holderView;
		
		holderView.actionIcon.setTag(position);
		holderView.actionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without the login flag and a non-zero id, the tap opens LoginActivity with
				// into_type 1 instead.
				if(AppConfig.isLogin&&0!=AppApplication.loginUser.getId()){
				final int position = (Integer) view.getTag();
				TopicUserListAdapter.this.selectedPosition = position;
				if(userList.get(position).getUserType()==0){
					if(userList.get(position).getFriendStatus()==0){
						new InputDialog(context, TopicUserListAdapter.this).show();
					}else if(userList.get(position).getFriendStatus()==2){
						// Status 2 toggles the button and gives it the position as its tag.
						// getView never sets the button's visibility, so the toggle survives the
						// refresh below.
						holderRef.toastButton.setTag(position);
						if(holderRef.toastButton.getVisibility()==View.GONE){
							holderRef.toastButton.setVisibility(View.VISIBLE);
						}else{
							holderRef.toastButton.setVisibility(View.GONE);
						}
					}
					refresh();
				}else{
					if(userList.get(position).isFollowed()){
						// Follow state changes on the entry only after the presenter reports
						// success; on error the entry is left as it is.
						presenter.unlikeItem(AppApplication.loginUser.getId(), userList.get(position), new FollowModel.FollowCallback(){
							@Override
							public void onSuccess() {
								userList.get(position).setFollowed(false);
								refresh();
							}

							@Override
							public void onError(String message) {
								
							}
						});
					}else{
						presenter.likeItem(AppApplication.loginUser.getId(), userList.get(position), new FollowModel.FollowCallback(){
							@Override
							public void onSuccess() {
								userList.get(position).setFollowed(true);
								refresh();
							}

							@Override
							public void onError(String message) {
								
							}
						});
					}
				}
				}else{
					Intent intent = new Intent();
					intent.putExtra("into_type", 1);
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		holderView.toastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int position = (Integer) view.getTag();
				// The button hides at once. The presenter call with type 3 runs first, and the
				// confirmation dialog appears only after it succeeds.
				holderRef.toastButton.setVisibility(View.GONE);
				presenter.sendItem(userList.get(position),3,null, new FriendManager.FriendCallback() {
					@Override
					public void onSuccess() {
						LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(context);
						dialog.setMessage("确定删除该好友吗？");
						dialog.setButtonColors(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
						dialog.setOnConfirmListener(new LeftRightConfirmDialog.ConfirmDialogListener() {					
							@Override
							public void onClickRight() {
								// Only the right button resets the friend status to 0, which
								// brings back the add icon on the next bind.
								userList.get(position).setFriendStatus(0);
								refresh();
							}
						});
						dialog.show();
					}
					@Override
					public void onFailed(String errMessage) {
	
					}
				});
			}
		});
		
		return convertView;
	}
	

	class TopicUserViewHolder{
		 private CircleImageView avatarImage;
		 private TextView nameText;
		 private TextView signText;
		 private TextView actionText;
		 private ImageView actionIcon;
		 private ImageView toastButton;
	}
	
	
	private void refresh(){
		notifyDataSetChanged();
	}

	@Override
	public void sendFriendRequest(String postscript) {
		// The position is copied so the callback uses the row chosen when the dialog opened, even
		// if a later tap changes the field.
		final int requestPosition = this.selectedPosition;
		presenter.sendItem(userList.get(requestPosition), 0, postscript, new FriendManager.FriendCallback() {
			@Override
			public void onSuccess() {
				userList.get(requestPosition).setFriendStatus(1);
				refresh();
			}

			@Override
			public void onFailed(String errMessage) {
				if(handler!=null){
					// Errors reach the host as message code 400 with the text in obj; without a
					// handler they are dropped.
					Message handleMessage = handler.obtainMessage();
					handleMessage.what = 400;
					handleMessage.obj = errMessage;
					handler.sendMessage(handleMessage);
				}
			}
		});
	}
	
	
}
