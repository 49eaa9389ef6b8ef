/*
 * Shows users as cards with a badged avatar, nickname, signature or a placeholder, follower and
 * voice counts, and a follow toggle. A tap on the toggle first runs the login check in
 * isInToLoginActivity, then calls the presenter's follow or unFollow. On success the adapter flips
 * follow_state on the shared list entry, posts that Users object to the default EventBus so
 * subscribers see the change, and redraws. On failure it shows the message as a toast.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.find.TransceiverActivityPresenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class TransceiverAdapter extends BaseAdapter{
	private Context context;
	private List<Users> usersList;
	/**
	 * Built once in the constructor with the default head picture and reused for every avatar
	 * load.
	 */
	private DisplayImageOptions displayImageOptions;
	private TransceiverActivityPresenter transceiverActivityPresenter;
	
	public TransceiverAdapter(Context context,List<Users> usersList,TransceiverActivityPresenter transceiverActivityPresenter) {
		this.context = context;
		this.usersList = usersList;
		this.transceiverActivityPresenter=transceiverActivityPresenter;
		displayImageOptions=ImageLoader.getInstance().getPictrueOption(R.drawable.ic_public_mr_headpicture);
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
		return index;
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Same recycling scheme as other list adapters: inflate and cache children only when no
		// view is offered for reuse.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.itemview_transceiver_list, null);
			viewHolder.transceiverLogo=convertView.findViewById(R.id.transceiverLogo);
			viewHolder.transceiverName=convertView.findViewById(R.id.transceiverName);
			viewHolder.transceiverDescription=convertView.findViewById(R.id.transceiverDescription);
			viewHolder.txttransceiverMemberCount=convertView.findViewById(R.id.txttransceiverMemberCount);
			viewHolder.txttransceiverTrends=convertView.findViewById(R.id.txttransceiverTrends);
			viewHolder.transceiverIsPublic=convertView.findViewById(R.id.transceiverIsPublic);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		//适配
		if (usersList.get(index).getAvatar()!=null && !usersList.get(index).getAvatar().equals(viewHolder.transceiverLogo.getTag())) {
			viewHolder.transceiverLogo.setTag(usersList.get(index).getAvatar());
			ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(usersList.get(index).getAvatar()),viewHolder.transceiverLogo,displayImageOptions);
		}
		
		// Every row gets the same badge, whatever the user's level.
		viewHolder.transceiverLogo.setDrawableBottom_right(R.drawable.ic_global_v_big);
		viewHolder.transceiverName.setText(usersList.get(index).getNickname());
		// A missing or empty signature shows the "no description" text.
		if (usersList.get(index).getSignature() != null && usersList.get(index).getSignature().length()>0) {
			viewHolder.transceiverDescription.setText(usersList.get(index).getSignature());
		}else {
			viewHolder.transceiverDescription.setText("暂无描述");
		}
		// Each count is joined to an empty string to give setText a text value.
		viewHolder.txttransceiverMemberCount.setText(""+usersList.get(index).getFollower_count());
		viewHolder.txttransceiverTrends.setText(""+usersList.get(index).getVoice_count());
		// The icon reflects follow_state as it is now, which the click callbacks change before
		// they redraw.
		if (usersList.get(index).getFollow_state()) {
			viewHolder.transceiverIsPublic.setImageResource(R.drawable.btn_public_followed);
		}else {
			viewHolder.transceiverIsPublic.setImageResource(R.drawable.icon_my_add_follow_btn);
		}
		
		// The row position is stored on the toggle, and the listener reads it back when clicked.
		viewHolder.transceiverIsPublic.setTag(index);
		viewHolder.transceiverIsPublic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isInToLoginActivity()) {
					final int position=(Integer) v.getTag();
					if (usersList.get(position).getFollow_state()) {
						transceiverActivityPresenter.unFollow(AppApplication.consumer.getUserId(), usersList.get(position), new UserFollowModel.FollowCallback() {
							
							@Override
							public void onSuccess() {
								usersList.get(position).setFollow_state(false);
								// Posted after the state change, so subscribers receive the
								// updated follow_state.
								EventBus.getDefault().post(usersList.get(position));
								notifyDataSetChanged();
							}
							
							@Override
							public void onFailure(String msg) {
								// The failure message is shown as is, and the follow state is left
								// unchanged.
								ToastUtil.show(context, msg);
							}
						});
					}else {
						transceiverActivityPresenter.follow(AppApplication.consumer.getUserId(), usersList.get(position), new UserFollowModel.FollowCallback() {
							
							@Override
							public void onSuccess() {
								usersList.get(position).setFollow_state(true);
								EventBus.getDefault().post(usersList.get(position));
								notifyDataSetChanged();
							}
							
							@Override
							public void onFailure(String msg) {
								ToastUtil.show(context, msg);
							}
						});
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Returns true after starting LoginActivity with into_type 1 when the login flag is false or
	 * the consumer user id is 0. Otherwise it returns false and the caller goes on with the follow
	 * action.
	 */
	private boolean isInToLoginActivity(){
		boolean isjmp=false;
		if (AppConfig.isLogin && 0L!=AppApplication.consumer.getUserId()) {
			//已登录
		}else {
			isjmp=true;
			Intent intent=new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
		}
		return isjmp;
	}
	
	/**
	 * Cached child views of one card, kept as the card view's tag.
	 */
	class ViewHolder{
		private CircleImageView transceiverLogo;//头像
	    private TextView transceiverName;     //电台名称
	    private TextView transceiverDescription;//电台描述
	    private TextView txttransceiverMemberCount;//成员数量
	    private TextView txttransceiverTrends;//台动态
	    private ImageView transceiverIsPublic;//关注状态(显示图标)
	}
}
