/*
 * Binds a list of users into rows that show the head picture, name, signature and one friend or
 * follow action. Entries whose user id is -1 are drawn as an empty placeholder view of a separate
 * view type. Each tap is checked for login and then sent through PlayAudioLaudUserPresenter, with
 * the consumer's own id used for follow requests. Friend and follow states in the list change only
 * in success callbacks, followed by notifyDataSetChanged, so the rows redraw from the list.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.galvivan.presenters.audio.PlayAudioLaudUserPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.List;

public class UserPublicListAdapter extends BaseAdapter {

	/**
	 * Stored by reference; success callbacks change its Users entries in place.
	 */
	private List<Users> mList;
	
	private Context mContext;
	
	private PlayAudioLaudUserPresenter playAudioLaudUserPresenter;

	public UserPublicListAdapter(Context context, List<Users> list,
			PlayAudioLaudUserPresenter playAudioLaudUserPresenter,
			String fromPage) {
		
		mContext = context;
		mList = list;
		this.playAudioLaudUserPresenter = playAudioLaudUserPresenter;
	}
	
	/**
	 * User id -1 gives type 1, which is a blank view; any other id gives type 0, which is a full
	 * row.
	 */
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getUserId() == -1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		
		// Declaring two types makes the list recycle each type separately, so a blank View is
		// never passed to case 0, where getTag is cast to ViewHolder.
		return 2;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.itemview_userpublic, null);

				viewHolder.mRlFriend = convertView.findViewById(R.id.rl_friend);
				viewHolder.mTvUserName = convertView.findViewById(R.id.tv_user_name);
				viewHolder.mTvUserSign = convertView.findViewById(R.id.tv_user_sign);
				viewHolder.tv_user_action = convertView.findViewById(R.id.tv_user_action);
				viewHolder.mIvUserHead = convertView.findViewById(R.id.iv_user_head);
				viewHolder.mIvUserAction = convertView.findViewById(R.id.btn_user_action);
				viewHolder.btn_toast = convertView.findViewById(R.id.btn_toast);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Users user = mList.get(position);
			// The placeholder is set before any load, so a recycled row without an avatar never
			// shows the previous user's picture.
			viewHolder.mIvUserHead.setImageResource(R.drawable.ic_public_mr_headpicture);

			if (user.getAvatar() != null && user.getAvatar().length() > 0) {
				viewHolder.mIvUserHead.setTag(user.getAvatar());
				// 调用图片缓冲类的对象
				ImageLoader imageLoader = ImageLoader.getInstance();
				// 调用该对象的显示图片的相应方法
				imageLoader.displayImage(user.getAvatar(), viewHolder.mIvUserHead, R.drawable.ic_public_mr_headpicture);
			}
			viewHolder.mTvUserName.setText(user.getNickname());
			viewHolder.mTvUserSign.setText(user.getSignature());
			// Own row: the badge follows the consumer's level, and both the button and the text
			// action are hidden, so no tap is possible.
			if (user.getUserId() == AppApplication.consumer.getUserId()) {

				if (AppApplication.consumer.getLevel() == 0) {// 普通用户
					viewHolder.mIvUserHead.setDrawableBottom_right(0);
				} else {
					viewHolder.mIvUserHead.setDrawableBottom_right(R.drawable.ic_badge_user_v);
				}
				viewHolder.tv_user_action.setVisibility(View.GONE);
				viewHolder.mIvUserAction.setVisibility(View.GONE);
			} else {
				if(user.getLevel() == 0){//普通用户
					viewHolder.mIvUserAction.setVisibility(View.VISIBLE);
					viewHolder.mIvUserHead.setDrawableBottom_right(0);
					// Friend state 0 shows add-friend; 1 hides the button and shows the text
					// action; any other value shows already-friend, whose tap toggles the delete
					// popup.
					if(user.getFriendState() == 0 ){
						viewHolder.mIvUserAction.setVisibility(View.VISIBLE);
						viewHolder.tv_user_action.setVisibility(View.GONE);
						viewHolder.mIvUserAction.setImageResource(R.drawable.icon_my_add_friend_btn);
					}else if (user.getFriendState() == 1){
						viewHolder.mIvUserAction.setVisibility(View.GONE);
						viewHolder.tv_user_action.setVisibility(View.VISIBLE);
					}else{
						viewHolder.tv_user_action.setVisibility(View.GONE);
						viewHolder.mIvUserAction.setImageResource(R.drawable.icon_my_already_friend_btn);
					}
				}else{
					// A non-zero level means following: the V badge is shown and the button shows
					// already-followed or add-follow from the follow state.
					viewHolder.tv_user_action.setVisibility(View.GONE);
					viewHolder.mIvUserAction.setVisibility(View.VISIBLE);
					viewHolder.mIvUserHead.setDrawableBottom_right(R.drawable.ic_badge_user_v);
					
					if(user.isFollow_state()){
						viewHolder.mIvUserAction.setImageResource(R.drawable.icon_my_already_follow_btn);
					}else{
						viewHolder.mIvUserAction.setImageResource(R.drawable.icon_my_add_follow_btn);					
					}
				}
			}

			viewHolder.mIvUserAction.setTag(position);
			// The delete popup is hidden on each bind, so a recycled row never shows another
			// user's popup.
			viewHolder.btn_toast.setVisibility(View.GONE);
			viewHolder.btn_toast.setTag(position);
			viewHolder.mIvUserAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// A user who is not logged in, or a consumer id of 0, is sent to LoginActivity
					// with into_type 1.
					if (AppConfig.isLogin && 0 != AppApplication.consumer.getUserId()) {
						final int position = (Integer) v.getTag();
						if (mList.get(position).getLevel()== 0) {//普通用户
							if(mList.get(position).getFriendState()==0){
								// Operation code 0 is sent; on success the state becomes 1 and the
								// row redraws to show the text action, and on failure a toast
								// appears and the state stays at 0.
								playAudioLaudUserPresenter.setFriendOperate(mList.get(position), 0, null, new FriendOperateModel.OperateCallback() {
									@Override
									public void onSuccess() {
										mList.get(position).setFriendState(1);
										notifyDataSetChanged();
									}
									
									@Override
									public void onFailure(String msg) {
										ToastUtil.show(mContext, msg);
									}
								});
							}
							else if(mList.get(position).getFriendState()==2){
								// The popup is toggled for friend state 2. State 1 has no branch
								// here because its button is hidden.
								viewHolder.btn_toast.setTag(position);
								if(viewHolder.btn_toast.getVisibility() == View.GONE){
									viewHolder.btn_toast.setVisibility(View.VISIBLE);
								}else{
									viewHolder.btn_toast.setVisibility(View.GONE);

								}
							}
						} else {
							// The state is flipped only after the server succeeds, so during the
							// request the button still shows the old state, and a failure leaves
							// it unchanged apart from a toast.
							if (mList.get(position).getFollow_state()) {
								playAudioLaudUserPresenter.unfollow(AppApplication.consumer.getUserId(), mList.get(position),
										new UserFollowModel.FollowCallback() {
											@Override
											public void onSuccess() {
												mList.get(position).setFollow_state(false);
												notifyDataSetChanged();
											}

											@Override
											public void onFailure(String msg) {
												ToastUtil.show(mContext, msg);
											}
										});
							} else {
								playAudioLaudUserPresenter.follow(AppApplication.consumer.getUserId(), mList.get(position), new UserFollowModel.FollowCallback() {
									@Override
									public void onSuccess() {
										mList.get(position).setFollow_state(true);
										notifyDataSetChanged();
									}

									@Override
									public void onFailure(String msg) {
										ToastUtil.show(mContext, msg);
									}
								});
							}
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						intent.putExtra("into_type", 1);
						mContext.startActivity(intent);
					}

				}
			});
			
			viewHolder.btn_toast.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					// The popup closes first and the confirmation dialog opens. Its right button
					// runs operation code 3, and only its success resets the state to 0.
					viewHolder.btn_toast.setVisibility(View.GONE);
					NoTitleTwoButtonDialog dialog =new  NoTitleTwoButtonDialog(mContext);
					dialog.show("确定删除该好友吗？");
					dialog.setButtonColor(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
					dialog.setOnClikeRight(new NoTitleTwoButtonDialog.OnClickLeftListener() {
						@Override
						public void onClikeRight() {
							// The failure handler is empty, so the friend state stays at 2 and no
							// message is shown.
							playAudioLaudUserPresenter.setFriendOperate(mList.get(position), 3, null, new FriendOperateModel.OperateCallback() {
								@Override
								public void onSuccess() {
									mList.get(position).setFriendState(0);
									notifyDataSetChanged();
								}
								
								@Override
								public void onFailure(String msg) {
									
								}
							});
						}
					});
					
				}
			});


			break;
		default:
			// Type 1 rows get a plain blank View, created once and then reused without binding any
			// data.
			if (convertView == null) {
				convertView = new View(mContext);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so each one is looked up only when the row is first inflated.
	 */
	class ViewHolder {
		private TextView mTvUserName;
		private TextView mTvUserSign;
		private TextView tv_user_action;
		private CircleImageView mIvUserHead;
		private ImageView mIvUserAction;
		private RelativeLayout mRlFriend;
		private ImageView btn_toast;
	}
}
