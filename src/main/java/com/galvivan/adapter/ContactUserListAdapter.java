/*
 * Binds a list of users to two kinds of rows: ordinary user rows and a header row that reads
 * "大家也喜欢", used for any entry whose user id is -1. An ordinary row shows the avatar, level badge,
 * nickname, and either the signature or a matched phone-contact name, plus an action button whose
 * look and tap behaviour depend on the user's level, friend state and follow state. Follow and
 * friend requests go through the two model objects. Each success callback changes the Users object
 * in the shared list and calls notifyDataSetChanged, so the row is drawn again from the new state.
 * Tapping the row body sends its position to the activity's Handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.PhoneContacts;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;

import java.util.ArrayList;
import java.util.Map;

/** 
 * 功能: 第三方平台好友列表适配器
 */
public class ContactUserListAdapter extends BaseAdapter {

	/** 联系人list */
	private ArrayList<Users> list = new ArrayList<Users>();
	
	/** 当前上下文 */
	private Context context;
	
	/** 当前Activity的Handler */
	private Handler handler;
	
	/**
	 * Phone contacts keyed by mobile number; a user's bind_mobile is looked up here to show a
	 * contact name, and a null or empty map skips that lookup.
	 */
	private Map<String,PhoneContacts> map;
	
	private ActionWaitDialog dialog;
	
	/**
	 * One listener is shared by every row; it finds the clicked position from the layout's tag,
	 * not from a field.
	 */
	private UserLayoutOnClick userLayoutOnClick;
	
	private String fromPage;

    private UserFollowModel mFollowModel;

    private FriendOperateModel mFriendModel;
	
	/**
	 * 初始化
	 * @param list 
	 * @param context 上下文
	 * @param handler 当前Activity的Handler
	 */
	public ContactUserListAdapter(ArrayList<Users> list,Context context,Map<String,PhoneContacts> map,ActionWaitDialog dialog,Handler handler,String fromPage){
		// The caller's list is kept by reference, so state changes made in the click callbacks
		// below change the caller's Users objects as well.
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.map = map;
		this.dialog = dialog;
		this.userLayoutOnClick = new UserLayoutOnClick();
		this.fromPage = fromPage;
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
	public int getItemViewType(int position){
		// A user id of -1 marks a header entry, not a real user; the two return values must stay
		// below getViewTypeCount so that convertView always matches the holder type cast in
		// getView.
		if(list.get(position).getUserId()==-1){
			return 1;
		}
		return 0;
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		RecommendViewHolder recommendHolder;
		int type = getItemViewType(position);
		switch(type) {
		case 0:
			// Views are recycled per view type, so a non-null convertView here always carries a
			// ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.itemview_thirdplatformfriends, null);
				holder.layout_circlememberlayout = convertView.findViewById(R.id.layout_circlememberlayout);
				holder.iv_circlemember = convertView.findViewById(R.id.iv_circlemember);
				holder.tv_circlemembername = convertView.findViewById(R.id.tv_circlemembername);
				holder.mIvUserAction = convertView.findViewById(R.id.btn_user_action);
				holder.mBtnToast = convertView.findViewById(R.id.btn_toast);
				holder.tv_circlemembersign = convertView.findViewById(R.id.tv_circlemembersign);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			Users tpfriend = list.get(position);
			
			holder.tv_circlemembersign.setText(""+tpfriend.getSignature());
			holder.tv_circlemembername.setText(StringTools.ToDBC(tpfriend.getNickname()));
			// Each bind hides the secondary button, because a recycled row may still show it from
			// an earlier position.
			holder.mBtnToast.setVisibility(View.GONE);
			//好友操作(类型3), 成功后好友状态重置为0
            holder.mBtnToast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set when the action button revealed this
                    // button, not from the position this row was bound with.
                    final int pos = (int) v.getTag();
                    holder.mBtnToast.setVisibility(View.GONE);
                    // Friend operation 3 with an empty message; on success the friend state is
                    // reset to 0, so the next bind shows the add-friend icon, or the follow icons
                    // for level 1 and above.
                    mFriendModel.friendOperate(AppApplication.consumer.getUserId(), list.get(pos), 3, "", new FriendOperateModel.OperateCallback() {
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

            // The signed-in user's own row gets no action button.
            if (AppApplication.consumer.getUserId() == tpfriend.getUserId()) {
                holder.mIvUserAction.setVisibility(View.GONE);
            } else {
                holder.mIvUserAction.setVisibility(View.VISIBLE);
                // Level 1 and above: friends (state 2) show the friend icon, and any other state
                // shows follow or already-followed. Below level 1: state 2 shows the friend icon,
                // state 1 shows the text "等待验证" with no background, and any other state shows
                // add-friend.
                if (tpfriend.getLevel()>=1){
                    if (tpfriend.getFriendState() == 2) {
                        // The text is cleared in every icon branch, because a recycled button may
                        // still hold "等待验证".
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_already_friend_btn);
                    } else {
                        if (!tpfriend.getFollow_state()) {
                            holder.mIvUserAction.setText("");
                            holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_add_follow_btn);
                        } else {
                            holder.mIvUserAction.setText("");
                            holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_already_follow_btn);
                        }
                    }
                }else{
                    if (tpfriend.getFriendState() == 2) {
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_already_friend_btn);
                    } else if (tpfriend.getFriendState() == 1) {
                        holder.mIvUserAction.setText("等待验证");
                        holder.mIvUserAction.setBackgroundResource(0);
                    } else {
                        holder.mIvUserAction.setText("");
                        holder.mIvUserAction.setBackgroundResource(R.drawable.icon_my_add_friend_btn);
                    }
                }
            }

            // The click listener reads this tag when tapped, so the tag must be refreshed on every
            // bind of a recycled view.
            holder.mIvUserAction.setTag(position);
            holder.mIvUserAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Actions need a login flag and a non-zero user id; otherwise LoginActivity
                    // opens with into_type 1.
                    if (AppConfig.isLogin && 0 != AppApplication.consumer.getUserId()) {
                        final int pos = (int) v.getTag();
                        // For level 1 and above, a friend row toggles the secondary button, and
                        // any other row toggles follow and unfollow.
                        if (list.get(pos).getLevel()>=1){
                            if (list.get(pos).getFriendState() == 2) {
                                // Stores the position on the secondary button so its own click
                                // handler knows which user to operate on.
                                holder.mBtnToast.setTag(pos);
                                if (holder.mBtnToast.getVisibility() == View.GONE) {
                                    holder.mBtnToast.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mBtnToast.setVisibility(View.GONE);
                                }
                            } else {
                                if (!list.get(pos).getFollow_state()) {
                                    mFollowModel.follow(AppApplication.consumer.getUserId(), list.get(pos), new UserFollowModel.FollowCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // On success the follow state is set to followed.
                                            list.get(pos).setFollow_state(true);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String errorMsg) {
                                            ToastUtil.show(context, errorMsg);
                                        }
                                    });
                                } else {
                                    mFollowModel.unFollow(AppApplication.consumer.getUserId(), list.get(pos), new UserFollowModel.FollowCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Clears the follow state after a successful unfollow;
                                            // the redraw then shows the add-follow icon again.
                                            list.get(pos).setFollow_state(false);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String errorMsg) {
                                            ToastUtil.show(context, errorMsg);
                                        }
                                    });
                                }
                            }
                        }else{
                            // For users below level 1, state 0 sends a friend request (operation
                            // 0). State 2 toggles the secondary button, and state 1 (pending) does
                            // nothing on tap.
                            if (list.get(pos).getFriendState() == 0) {
                                mFriendModel.friendOperate(AppApplication.consumer.getUserId(), list.get(pos), 0, "", new FriendOperateModel.OperateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        list.get(pos).setFriendState(1);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        // The server's "already sent" message is treated like
                                        // success: the row moves to pending state 1 and no toast
                                        // is shown.
                                        if (errorMsg.equals("您已经发送过此请求")) {
                                            list.get(pos).setFriendState(1);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastUtil.show(context, errorMsg);
                                        }
                                    }
                                });
                            } else if (list.get(pos).getFriendState() == 2) {
                                holder.mBtnToast.setTag(pos);
                                if (holder.mBtnToast.getVisibility() == View.GONE) {
                                    holder.mBtnToast.setVisibility(View.VISIBLE);
                                } else {
                                    holder.mBtnToast.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        Intent intent = new Intent();
						intent.setClass(context,LoginActivity.class);
						intent.putExtra("into_type",1);
                        context.startActivity(intent);
                    }
                }
            });

			//电话联系人处理
			String phoneNum = tpfriend.getBind_mobile();
			// Both a bound number and a non-empty map are needed. For example, when a number maps
			// to a contact named Ana, the sign line reads "手机联系人 :  Ana"; a missing entry or an
			// empty name leaves the signature text in place.
			if (phoneNum!=null&&(map!=null&&map.size()>0)) {
				String phoneName = "";
				if(map.get(phoneNum)!=null){
					phoneName = map.get(phoneNum).getPhoneName();
				}
				if(phoneName!=null&&phoneName.length()>0){
					holder.tv_circlemembersign.setVisibility(View.VISIBLE);
					holder.tv_circlemembersign.setText("手机联系人 :  "+phoneName);
				}
			}
			
			// The default head picture is set before any load, so a recycled row never shows the
			// last user's avatar while the new one loads or when there is no avatar.
			holder.iv_circlemember.setImageResource(R.drawable.ic_public_mr_headpicture);
			if(tpfriend.getAvatar()!=null&&tpfriend.getAvatar().length()>0){
				holder.iv_circlemember.setTag(tpfriend.getAvatar());
				ImageLoader.getInstance().displayImage(tpfriend.getAvatar(), holder.iv_circlemember, R.drawable.ic_public_mr_headpicture);
			}

			//等级标识角标
			if (tpfriend.getLevel()>=1){
                // The corner badge is set or cleared on every bind so that recycled rows don't
                // keep another user's badge.
                holder.iv_circlemember.setDrawableBottom_right(R.drawable.ic_badge_user_v);
            }else{
                holder.iv_circlemember.setDrawableBottom_right(0);
            }

			// The row layout carries its position for UserLayoutOnClick.
			holder.layout_circlememberlayout.setTag(position);
			holder.layout_circlememberlayout.setOnClickListener(userLayoutOnClick);
			break;
		case 1:
			if (convertView == null) {
				recommendHolder = new RecommendViewHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.layout_thirdplatfrom_request, null);
				recommendHolder.tv_recommendusertext = convertView.findViewById(R.id.tv_recommendusertext);
				convertView.setTag(recommendHolder);
			}else {
				recommendHolder = (RecommendViewHolder) convertView.getTag();
			}
			// Header rows hold no user data, so only this fixed text is bound.
			recommendHolder.tv_recommendusertext.setText("大家也喜欢");
			break;
		default:
			break;
		}
		return convertView;
	}
	
	/** 
	 * 功能: 条目点击, 通知Handler所点位置
	 */
	class UserLayoutOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is the Integer position stored in getView, so the cast relies on only that
			// listener path setting it.
			int id = (Integer)v.getTag();
			if(handler!=null){
				 Message msg = handler.obtainMessage();
				 // Message code 207 carries the clicked position in obj; with no Handler the click
				 // is ignored.
				 msg.what = 207;
			     msg.obj = id;
				 handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Caches the subviews of a user row so that a recycled view skips the findViewById calls.
	 */
	class ViewHolder {
		private RelativeLayout layout_circlememberlayout;
		private CircleImageView iv_circlemember;
		private TextView tv_circlemembername;
		private Button mIvUserAction;
		private Button mBtnToast;
		private TextView tv_circlemembersign;
	}

	/**
	 *	推荐提示
	 */
	class RecommendViewHolder {
		/**
		 * Only view of a header row; it gets the same fixed text on every bind.
		 */
		private TextView tv_recommendusertext;
	}
}
