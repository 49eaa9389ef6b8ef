/*
 * Shows a list of users in three row layouts, picked by userId: registered users with a follow or
 * friend action button, an invite header row, and unregistered platform contacts with an invite
 * button. getView asks getItemViewType for the layout and reuses each row's holder through the
 * view tag. It also stores the row position in view tags, so click listeners can find the list
 * entry later. Follow, unfollow and friend calls go through UserFollowModel and
 * FriendOperateModel, whose success callbacks update the shared list and call notifyDataSetChanged
 * to redraw. Invites are posted to Sina Weibo through ShareSDK on a worker thread, and the results
 * reach the caller's Handler as messages.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 第三方好友列表适配器,包含注册好友和未注册好友，用于第三方好友页面。
 */
public class ThirdUserListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Comes from the constructor by reference, so the caller and this adapter share one list.
	 * Callbacks change its entries in place by position, so positions must stay stable while
	 * requests are pending.
	 */
	private ArrayList<Users>list = new ArrayList<Users>();
	private UserLayoutOnClick userLayoutOnClick;
	/**
	 * Receives message 207 for avatar taps, result text under what 1, and an empty 2000 message
	 * after a completed share. When it is null, none of these are sent.
	 */
	private Handler handler;
	/**
	 * Optional progress dialog that thirdrequest shows before sharing. PlatformAction.onError
	 * dismisses it.
	 */
	private ActionWaitDialog dialog;
	// 请求对应position
	private int requestId;
    private FriendOperateModel mFriendModel;
    private UserFollowModel mFollowModel;

	/**
	 * Creates one click listener shared by every avatar layout and one model of each kind, which
	 * all row callbacks reuse.
	 */
	public ThirdUserListAdapter(ArrayList<Users>list,Context context,Handler handler,ActionWaitDialog dialog,String fromPage) {
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.dialog = dialog;

		userLayoutOnClick = new UserLayoutOnClick();
        mFriendModel = new FriendOperateModel(context);
        mFollowModel = new UserFollowModel(context);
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
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A userId of -1 maps to type 1 (invite header), a positive id to type 0 (registered
		// user), and anything else, such as 0 or -5, to type 2 (unregistered contact). Example:
		// ids -1, 42, 0 give types 1, 0, 2.
		return list.get(position).getUserId() == -1 ?1:(list.get(position).getUserId() > 0)?0:2;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0, 1 and 2), so the recycler hands each
		// case a convertView of its own layout and the tag casts below hold.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		RecommendViewHolder recommendHolder;
		final ThirdViewHolder thirdHolder;
		final Users userInfo = list.get(position);
		int itemType = getItemViewType(position);
		switch (itemType) {
		case 0:
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.itemview_thirdplatformfriends, null);
				holder.layout_circlememberlayout = convertView.findViewById(R.id.layout_circlememberlayout);
				holder.iv_circlemember = convertView.findViewById(R.id.iv_circlemember);
				holder.tv_circlemembername = convertView.findViewById(R.id.tv_circlemembername);
				holder.mIvUserAction = convertView.findViewById(R.id.btn_user_action);
				holder.mBtnToast = convertView.findViewById(R.id.btn_toast);
				holder.tv_circlemembersign = convertView.findViewById(R.id.tv_circlemembersign);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The default avatar is set first, so a recycled row never keeps the previous user's
			// picture when the new user has no avatar URL.
			holder.iv_circlemember.setImageResource(R.drawable.ic_public_mr_headpicture);
			if(userInfo.getAvatar() != null && userInfo.getAvatar().length() > 0){
				holder.iv_circlemember.setTag(userInfo.getAvatar());
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), holder.iv_circlemember, R.drawable.ic_public_mr_headpicture);
			}
			holder.tv_circlemembername.setText(userInfo.getNickname());
			//用户签名
			holder.tv_circlemembersign.setText("新浪微博昵称:"+userInfo.getSignature());
			final ViewHolder holder2 = holder;
			// The prompt button is hidden on every bind. Only a click on the action button of an
			// already-friend row toggles it.
			holder.mBtnToast.setVisibility(View.GONE);

			holder.mBtnToast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action button's handler wrote the row position to this tag, so the
					// prompt acts on the row that opened it.
					final int pos = (Integer) v.getTag();
					holder2.mBtnToast.setVisibility(View.GONE);

                    // Sends operation code 3 for this user. On success the friend state drops to
                    // 0, and the redraw shows the add-friend icon for level below 1 or the follow
                    // icons otherwise.
                    mFriendModel.friendOperate(AppApplication.consumer.getUserId(), list.get(pos),
                            3, "", new FriendOperateModel.OperateCallback() {
                        @Override
                        public void onSuccess() {
                            list.get(pos).setFriendState(0);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            ToastUtil.show(context, errorMsg);
                        }
                    });
				}
			});

            // 自己不显示操作按钮
            if (AppApplication.consumer.getUserId() != userInfo.getUserId()) {
                // Visibility, enabled state and text are reset on each bind, because a recycled
                // row may have been hidden or disabled for the previous user.
                holder.mIvUserAction.setVisibility(View.VISIBLE);
                holder.mIvUserAction.setEnabled(true);
                // Users at level 1 or above get follow or unfollow icons unless they are already
                // friends. Lower levels get the friend-request flow, where state 1 shows a
                // disabled waiting label.
                if (userInfo.getLevel() >= 1) {
                    if (userInfo.getFriendState() == 2) { // 已是熟友
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_already_friend_btn);
                    } else if (!userInfo.getFollow_state()) { // 未关注状态
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_add_follow_btn);
                    } else { // 已关注状态
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_already_follow_btn);
                    }
                } else {
                    if (userInfo.getFriendState() == 2) { // 已是熟友
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_already_friend_btn);
                    } else if (userInfo.getFriendState() == 1) { // 等待验证
                        holder.mIvUserAction.setText("等待验证");
                        holder.mIvUserAction.setBackgroundResource(0);
                        holder.mIvUserAction.setEnabled(false);
                    } else {
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_add_friend_btn);
                    }
                }
            } else {
                holder.mIvUserAction.setVisibility(View.GONE);
            }
			// The position goes into the tag so the listener reads the current entry from the list
			// at click time.
			holder.mIvUserAction.setTag(position);
            holder.mIvUserAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user is not logged in, or the consumer id is 0, the click opens
                    // LoginActivity instead of calling a model.
                    if (AppConfig.isLogin && 0 != AppApplication.consumer.getUserId()) {
                        final int pos = (Integer) v.getTag();
                        if (list.get(pos).getLevel() >= 1) {
                            // 已是好友
                            if (list.get(pos).getFriendState() == 2) {
                                // Hands the row position to the prompt button, which reads it back
                                // in its own click handler.
                                holder2.mBtnToast.setTag(pos);
                                if (holder2.mBtnToast.getVisibility() == View.GONE) {
                                    holder2.mBtnToast.setVisibility(View.VISIBLE);
                                } else {
                                    holder2.mBtnToast.setVisibility(View.GONE);
                                }
                            } else if (!list.get(pos).getFollow_state()) {
                                // On success the follow flag becomes true and the redraw shows the
                                // already-follow icon. A failure only shows a toast and leaves the
                                // state as it was.
                                mFollowModel.follow(AppApplication.consumer.getUserId(),
                                        list.get(pos), new UserFollowModel.FollowCallback() {
                                    @Override
                                    public void onSuccess() {
                                        list.get(pos).setFollow_state(true);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        ToastUtil.show(context, errorMsg);
                                    }
                                });
                            } else {
                                // Mirrors follow: on success the flag returns to false, so the row
                                // shows the add-follow icon again.
                                mFollowModel.unFollow(AppApplication.consumer.getUserId(),
                                        list.get(pos), new UserFollowModel.FollowCallback() {
                                    @Override
                                    public void onSuccess() {
                                        list.get(pos).setFollow_state(false);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        ToastUtil.show(context, errorMsg);
                                    }
                                });
                            }
                        } else {
                            // A friend request uses operation code 0. Success moves the state to
                            // 1, which shows the disabled waiting label.
                            if (list.get(pos).getFriendState() == 0) { // 添加好友
                                mFriendModel.friendOperate(AppApplication.consumer.getUserId(),
                                        list.get(pos), 0, "", new FriendOperateModel.OperateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        list.get(pos).setFriendState(1);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        // This exact error text is treated like success, so a user
                                        // whose request was already sent still ends up in the
                                        // waiting state instead of getting a toast.
                                        if (errorMsg.equals("您已经发送过此请求")) {
                                            list.get(pos).setFriendState(1);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastUtil.show(context, errorMsg);
                                        }
                                    }
                                });
                            } else if (list.get(pos).getFriendState() == 2) { // 已是熟友
                                holder2.mBtnToast.setTag(pos);
                                if (holder2.mBtnToast.getVisibility() == View.GONE) {
                                    holder2.mBtnToast.setVisibility(View.VISIBLE);
                                } else {
                                    holder2.mBtnToast.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        intent.putExtra("into_type", 1);
                        context.startActivity(intent);
                    }
                }
            });
			// Every avatar layout shares one UserLayoutOnClick, which reads this tagged position.
			holder.layout_circlememberlayout.setTag(position);
			holder.layout_circlememberlayout.setOnClickListener(userLayoutOnClick);
			break;
		case 1:
			if(convertView == null){
				recommendHolder = new RecommendViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_thirdplatfrom_request, null);
				recommendHolder.tv_recommendusertext = convertView.findViewById(R.id.tv_recommendusertext);
				convertView.setTag(recommendHolder);
			}else{
				recommendHolder = (RecommendViewHolder)convertView.getTag();
			}
			if (position < 5) {
				recommendHolder.tv_recommendusertext.setText("TA们还没有加入一说, 邀请TA们加入吧!");
			} else {
				recommendHolder.tv_recommendusertext.setText("TA们还没有加入一说, 邀请TA们加入吧!");
			}
			break;
		case 2:
			if(convertView == null){
				thirdHolder = new ThirdViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.itemview_requestthirdfriends, null);
				thirdHolder.iv_thirduserpdf = convertView.findViewById(R.id.iv_thirduserpdf);
				thirdHolder.tv_thirdusername = convertView.findViewById(R.id.tv_thirdusername);
				thirdHolder.iv_sendoutrequest = convertView.findViewById(R.id.iv_sendoutrequest);
				convertView.setTag(thirdHolder);
			}else{
				thirdHolder = (ThirdViewHolder)convertView.getTag();
			}
			// Resets the avatar to the default so recycled unregistered rows don't carry over an
			// old picture.
			thirdHolder.iv_thirduserpdf.setImageResource(R.drawable.ic_public_mr_headpicture);
			if(userInfo.getAvatar() != null && userInfo.getAvatar().length() > 0){
				thirdHolder.iv_thirduserpdf.setTag(userInfo.getAvatar());
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), thirdHolder.iv_thirduserpdf, R.drawable.ic_public_mr_headpicture);
			}
			thirdHolder.tv_thirdusername.setText(userInfo.getNickname());
			// Invited state 0 shows the send button with a live listener. Any other value shows
			// the sent icon and clears the listener, so a recycled view cannot send again.
			if(userInfo.getInvited_state() == 0){
				thirdHolder.iv_sendoutrequest.setImageResource(R.drawable.btn_thirduser_unrequest);
				thirdHolder.iv_sendoutrequest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records this row's position in the shared field that
						// PlatformAction.onComplete uses to mark the entry invited.
						requestId = position;
						thirdrequest(userInfo);
						// Marks the entry invited as soon as the share thread starts, so the next
						// redraw shows the sent icon whatever the share result is.
						userInfo.setInvited_state(1);
					}
				});  
			}else{
				thirdHolder.iv_sendoutrequest.setImageResource(R.drawable.btn_thirduser_requested);
				thirdHolder.iv_sendoutrequest.setOnClickListener(null);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Holds the registered-user row's views in the row tag, so findViewById runs only when the row
	 * is first inflated.
	 */
	class ViewHolder{
		// 用户头像布局
		private RelativeLayout layout_circlememberlayout;
		// 俱乐部成员头像
		private CircleImageView iv_circlemember;
		// 俱乐部成员名字
		private TextView tv_circlemembername;

		// 用户操作
		private Button mIvUserAction;

		///提示信息
		private Button mBtnToast;
		/**
		 * 用户签名
		 */
		private TextView tv_circlemembersign;
	}

	/**
	 * Holds the header row's invite text view for reuse through the row tag.
	 */
	class RecommendViewHolder{
		/**
		 * 邀请提示文字
		 */
		private TextView tv_recommendusertext;
	}

	/**
	 * Holds the unregistered-contact row's avatar, name and invite button for reuse through the
	 * row tag.
	 */
	class ThirdViewHolder{
		/**
		 * 第三方用户头像
		 */
		private CircleImageView iv_thirduserpdf;
		/**
		 * 用户名字
		 */
		private TextView tv_thirdusername;
		/**
		 * 是否已发出过吆喝
		 */
		private ImageView iv_sendoutrequest;
	}
	// 用户布局点击事件
	class UserLayoutOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is the adapter position from getView. It is forwarded as msg.obj with what
			// 207, so the handler's owner can find which user was tapped.
			int id = (Integer)v.getTag();
			if(handler != null){
				Message msg = handler.obtainMessage();
				msg.what = 207;
				msg.obj = id;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 第三方好友处理
	 * @param userInfo
	 */
	private void thirdrequest(final Users userInfo){
		// Shows the dialog on the calling thread before the worker thread starts.
		if(dialog != null){
			dialog.setDiaLogMessage("正在发送邀请");
			dialog.show();
		}
		// The share runs on a new thread, and ShareSDK reports the outcome through PlatformAction.
		new Thread(){
			@Override
			public void run() {
				Platform.ShareParams sp = new Platform.ShareParams();
				StringBuffer content = new StringBuffer();
				// The text begins with @nickname so the post mentions the invited Weibo user,
				// followed by the fixed invite message.
				content.append("@"+userInfo.getNickname());
				content.append(" "+"我正在使用一说APP收听各类有趣的声音，这里是声音的世界，分享声音之美，尽在一说，快来试试吧！>>http://www.share.example/ (分享自@示例官方账号)");
				sp.setText(content.toString());

				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);

				// The listener is set before share so that every outcome reaches PlatformAction.
				weibo.setPlatformActionListener(new PlatformAction());
				weibo.share(sp);
				super.run();
			}
		}.start();
	}

	/**
	 * Turns ShareSDK outcomes into handler messages with what 1 and a result text in obj.
	 */
	class PlatformAction implements PlatformActionListener{

		@Override
		public void onCancel(Platform platform, int action) {
			// Cancel sends the same failure text as an error.
			if(handler != null){
				Message tempMsg = handler.obtainMessage();
				tempMsg.what = 1;
				tempMsg.obj = "发送邀请失败";
				handler.sendMessage(tempMsg);
			}
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			if(handler != null){
				Message tempMsg = handler.obtainMessage();
				tempMsg.what = 1;
				tempMsg.obj = "发送邀请成功";
				handler.sendMessage(tempMsg);

				// Uses requestId, the position of the last tapped invite, to mark that entry
				// invited, then sends the empty 2000 message.
				list.get(requestId).setInvited_state(1);
				if(handler != null){
					handler.sendEmptyMessage(2000);
				}
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			if(dialog != null){
				// Dismisses the progress dialog before sending the failure text.
				dialog.dismiss();
			}
			if(handler != null){
				Message tempMsg = handler.obtainMessage();
				tempMsg.what = 1;
				tempMsg.obj = "发送邀请失败";
				handler.sendMessage(tempMsg);
			}
		}

	}
}
