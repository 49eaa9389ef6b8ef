/*
 * Backs a list of users, binding each Users entry into a recycled row that shows the head picture,
 * name, signature, counts and one action button. The row's icon, count and button depend on three
 * things: whether the row is the signed-in user (AppApplication.consumer), whether the row user's
 * level is 0, and that user's friend or follow state. Taps first check login, then go through the
 * SearchUsers presenter. Friend changes touch the list only in success callbacks, while follow
 * taps flip the state first and undo it through revertOnFailure. Each state change ends in
 * notifyDataSetChanged, so getView redraws the visible rows from the list.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.NoTitleTwoButtonDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.interfaces.SearchUsers;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;

import java.util.ArrayList;

/**
 * 用户列表适配器，支持加好友与关注操作
 */
public class UserListAdapter extends BaseAdapter implements UserFollowModel.FollowCallback{

	private Context context;
	/**
	 * Stored by reference; click callbacks change the Users entries in it and look them up by the
	 * position kept in view tags.
	 */
	private ArrayList<Users> list;
	private SearchUsers.IPresenter mPresenter;
	/**
	 * Sent as the id with every follow and unfollow request; it comes from the constructor, not
	 * from AppApplication.consumer.
	 */
	private long user_id;
	private boolean mBusy = false;

	public UserListAdapter(ArrayList<Users> list,Context context,long user_id, SearchUsers.IPresenter presenter){
		this.list = list;
		this.context = context;
		this.user_id = user_id;
		this.mPresenter = presenter;
	}
	
	/**
	 * The older screens' form. Follow and friend taps go through a search presenter of its own; the
	 * loader, the helper and the handler are not kept.
	 */
	public UserListAdapter(ArrayList<Users> list, Context context,
			com.melrorio.galvivan.data.ImageLoader imageLoader, long user_id,
			com.melrorio.galvivan.utils.NetworkHelper helper, android.os.Handler handler) {
		this(list, context, user_id, new com.galvivan.presenters.search.SearchUsersPresenter(null, null, context));
	}

	public void setFlagBusy(boolean flag){
		this.mBusy = flag;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a user when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no recycled view is given; its child lookups are cached in a
		// ViewHolder stored as the row's tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_userslist, null);
			
			holder.tv_usersign = convertView.findViewById(R.id.tv_usersign);
			holder.tv_userfollownum = convertView.findViewById(R.id.tv_userfollownum);
			holder.tv_useraudionum = convertView.findViewById(R.id.tv_useraudionum);
			holder.iv_userhead = convertView.findViewById(R.id.iv_userhead);
			holder.layout_userlayout = convertView.findViewById(R.id.layout_userlayout);
			holder.iv_followaction = convertView.findViewById(R.id.iv_followaction);
			holder.btn_sreach_toast = convertView.findViewById(R.id.btn_sreach_toast);
			holder.tv_username = convertView.findViewById(R.id.tv_username);
			holder.tv_topicaction = convertView.findViewById(R.id.tv_topicaction);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row keeps whatever the previous user left visible, so the button, the text
		// action and the delete popup are reset before each bind.
		holder.iv_followaction.setVisibility(View.VISIBLE);
		holder.tv_topicaction.setVisibility(View.GONE);
		holder.btn_sreach_toast.setVisibility(View.GONE);
		
		final Users user = list.get(position);

		if (!user.getFollow_state()) {
			holder.iv_followaction.setImageResource(R.drawable.icon_user_join);
		} else {
			holder.iv_followaction.setImageResource(R.drawable.btn_public_followed);
		}
		
		// Reset to the placeholder first, so a recycled row never keeps the previous user's
		// picture when this user has no avatar.
		holder.iv_userhead.setImageResource(R.drawable.ic_public_mr_headpicture);
		
		if(user.getAvatar() != null && user.getAvatar().length() > 0 ){
			holder.iv_userhead.setTag(user.getAvatar());
			// 调用图片缓冲类的对象
			ImageLoader imageLoader = ImageLoader.getInstance();
			// 调用该对象的显示图片的相应方法
			imageLoader.displayImage(user.getAvatar(), holder.iv_userhead,R.drawable.ic_public_mr_headpicture);
		}
		
		// An empty or null signature is set to "", again so a recycled row shows no stale text.
		if(user.getSignature() != null && user.getSignature().length() > 0){
			holder.tv_usersign.setText(user.getSignature());
		}else{
			holder.tv_usersign.setText("");
		}
		
		// Own row: the action button is hidden. The V badge follows the row user's level, but the
		// count shown follows the consumer's level: level 0 shows the friend count with the friend
		// icon, any other level shows the follower count with the fans icon.
		if(user.getUserId() == AppApplication.consumer.getUserId()){
			holder.iv_followaction.setVisibility(View.GONE);
			
			if(user.getLevel() == 0){//普通用户
				holder.iv_userhead.setDrawableBottom_right(0);
			}else{
				holder.iv_userhead.setDrawableBottom_right(R.drawable.ic_badge_user_v);					
			}
			if(AppApplication.consumer.getLevel() == 0){//普通用户	
				Drawable drawable= context.getResources().getDrawable(R.drawable.icon_circle_friend);
				// setCompoundDrawables draws with the drawable's own bounds, so without this
				// setBounds call the icon would have no size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.tv_userfollownum.setCompoundDrawables(drawable,null, null, null);
				holder.tv_userfollownum.setText(StringTools.showThousandCount(user.getFriendCount()));
			}else{
				Drawable drawable= context.getResources().getDrawable(R.drawable.icon_circle_fans);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.tv_userfollownum.setCompoundDrawables(drawable,null, null, null);
				holder.tv_userfollownum.setText(StringTools.showThousandCount(user.getFollower_count()));				
			}
		}else{
			
			// Another level-0 user is handled through friendship: the friend icon and friend count
			// are shown, and the button depends on the friend state.
			if(user.getLevel() == 0){//普通用户	
				holder.iv_userhead.setDrawableBottom_right(0);
				holder.iv_followaction.setVisibility(View.VISIBLE);
				
				Drawable drawable= context.getResources().getDrawable(R.drawable.icon_circle_friend);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.tv_userfollownum.setCompoundDrawables(drawable,null, null, null);
				holder.tv_userfollownum.setText(StringTools.showThousandCount(user.getFriendCount()));
				
				// Friend state 0 shows the add-friend icon; 1 hides the button and shows the text
				// action; any other value, such as 2, shows the already-friend icon, whose tap
				// toggles the delete popup.
				if(user.getFriendState() == 0 ){
					holder.tv_topicaction.setVisibility(View.GONE);
					holder.iv_followaction.setImageResource(R.drawable.icon_my_add_friend_btn);
				}else if (user.getFriendState() == 1){
					holder.iv_followaction.setVisibility(View.GONE);
					holder.tv_topicaction.setVisibility(View.VISIBLE);
				}else{
					holder.iv_followaction.setImageResource(R.drawable.icon_my_already_friend_btn);
				}
			}else{
				// A user with a non-zero level is handled through following: the fans icon, the V
				// badge and the follower count are shown, and the button shows followed or
				// add-follow.
				Drawable drawable= context.getResources().getDrawable(R.drawable.icon_circle_fans);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.tv_userfollownum.setCompoundDrawables(drawable,null, null, null);

				holder.iv_userhead.setDrawableBottom_right(R.drawable.ic_badge_user_v);			
				holder.iv_followaction.setVisibility(View.VISIBLE);
				holder.tv_topicaction.setVisibility(View.GONE);
				holder.tv_userfollownum.setText(StringTools.showThousandCount(user.getFollower_count()));
				if(user.isFollow_state()){
					holder.iv_followaction.setImageResource(R.drawable.btn_public_followed);
				}else{
					holder.iv_followaction.setImageResource(R.drawable.icon_my_add_follow_btn);					
				}
				
			}
		}
		
		holder.tv_useraudionum.setText(StringTools.showThousandCount(user.getVoice_count()));
		holder.tv_username.setText(user.getNickname());
		// Positions are stored as tags so the listeners read the row's current position from the
		// tapped view.
		holder.layout_userlayout.setTag(position);
		holder.iv_followaction.setTag(position);
		
		// The listener is replaced on every bind, so it always captures this row's holder.
		holder.iv_followaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {				
				// Without a login or with consumer id 0, the tap opens LoginActivity with
				// into_type 1 instead of sending a request.
				if (AppConfig.isLogin && 0 != AppApplication.consumer.getUserId()) {
					final int position = (Integer) v.getTag();
					if (list.get(position).getLevel()== 0) {
						// Operation code 0 is sent; only success moves the state to 1 and redraws,
						// and failure shows the message while the state stays at 0.
						if(list.get(position).getFriendState()==0){
							mPresenter.setFriendOperate(list.get(position), 0, null, new FriendOperateModel.OperateCallback() {
								@Override
								public void onSuccess() {
									list.get(position).setFriendState(1);
									updataView();
								}
								
								@Override
								public void onFailure(String msg) {
									ToastUtil.show(context, msg);
								}
							});
						}
						else if(list.get(position).getFriendState()==2){
							// The popup's tag gets this position so its own click handler can find
							// the user; each tap on the already-friend button shows or hides it.
							holder.btn_sreach_toast.setTag(position);
							if(holder.btn_sreach_toast.getVisibility() == View.GONE){
								holder.btn_sreach_toast.setVisibility(View.VISIBLE);
							}else{
								holder.btn_sreach_toast.setVisibility(View.GONE);

							}
						}
					} else {
						// The follow state is flipped locally before the request is sent. A
						// failed request restores the previous state and shows the message.
						// The id passed is the constructor's user_id.
						if (list.get(position).getFollow_state()) {
							list.get(position).setFollow_state(false);
							// The second revertOnFailure argument is the value before the flip:
							// for an unfollow it is true, so a failed request shows the user as
							// followed again.
							mPresenter.unFollow(user_id, list.get(position), revertOnFailure(list.get(position), true));
							updataView();
						} else{
							list.get(position).setFollow_state(true);
							mPresenter.follow(user_id, list.get(position), revertOnFailure(list.get(position), false));
							updataView();
						}
					}
				}else{
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("into_type", 1);
					context.startActivity(intent);
				}
			}
		});
		
		holder.btn_sreach_toast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is hidden and the confirmation dialog appears. Its right button sends
				// operation code 3, and on success the local state is reset to 0.
				final int position = (Integer) v.getTag();
				holder.btn_sreach_toast.setVisibility(View.GONE);
				NoTitleTwoButtonDialog dialog =new  NoTitleTwoButtonDialog(context);
				dialog.show("确定删除该好友吗？");
				dialog.setButtonColor(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
				dialog.setOnClikeRight(new NoTitleTwoButtonDialog.OnClickLeftListener() {
					@Override
					public void onClikeRight() {
						// Failure has an empty handler, so the friend state stays at 2 and no
						// message is shown.
						mPresenter.setFriendOperate(list.get(position), 3, null, new FriendOperateModel.OperateCallback() {
							@Override
							public void onSuccess() {
								list.get(position).setFriendState(0);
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
	 * These callbacks are empty; follow taps use the callbacks from revertOnFailure.
	 */
	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(String msg) {

	}
	
	/**
	 * Builds a callback for a single tap that holds the Users object itself, not a position.
	 * Success does nothing because the state was already flipped before the request.
	 */
	private UserFollowModel.FollowCallback revertOnFailure(final Users target, final boolean previous){
		return new UserFollowModel.FollowCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String msg) {
				target.setFollow_state(previous);
				updataView();
				ToastUtil.show(context, msg);
			}
		};
	}
	
	/**
	 * 更新
	 */
	private void updataView(){

		// The list calls getView again for the visible rows, which reads the updated states from
		// the list.
		this.notifyDataSetChanged();
	}
	
	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder{
		private CircleImageView  iv_userhead;
		private TextView tv_usersign;
		private TextView tv_userfollownum;
		private TextView tv_topicaction;
		private TextView tv_useraudionum;
		private TextView tv_username;
		private ImageView iv_followaction;
		private RelativeLayout layout_userlayout;
		private ImageView btn_sreach_toast;
	}
	
}
