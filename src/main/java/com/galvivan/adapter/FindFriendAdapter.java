/*
 * Shows circle members with avatar, nickname, signature, a badge for levelled users and a follow
 * button. Pressing the button sends a follow request through SocketManager. Each row is built from
 * a newly inflated view. The member's follow state is then flipped locally so the row redraws as
 * already followed.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.CircleMember;
import com.galvivan.customview.CircleImageView;
import com.galvivan.protocol.SocketManager;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;

public class FindFriendAdapter extends BaseAdapter{
	
	private Context mContext;
	private CircleImageView mIvAvator;
	private TextView mTvFriendName,mTvDesc;
	private ArrayList<CircleMember> mList;
	private Button mBtnCircleJoin, mBtnCircleJoined;
	
	public FindFriendAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Takes the given list only while no list, or an empty one, is held. A later non-empty list is
	 * ignored, and only a refresh is triggered.
	 */
	public void setList(ArrayList<CircleMember> list){
		if(mList == null || mList.size() <= 0){
			mList = list;
		}
		notifyDataSetChanged();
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
		// convertView is not reused, so every call inflates a new row. The widget fields always
		// refer to the most recently built row, and the click listener relies on the captured
		// position instead.
		View view = View.inflate(mContext, R.layout.itemview_find_friend, null);
		mIvAvator = view.findViewById(R.id.civ_avator);
		mTvFriendName = view.findViewById(R.id.tv_friend_name);
		mTvDesc = view.findViewById(R.id.tv_desc);
		mBtnCircleJoin = view.findViewById(R.id.btnCircleJoin);
		mBtnCircleJoined = view.findViewById(R.id.btnCircleJoined);
		ImageLoader.getInstance().displayImage(mList.get(position).getAvatar(),mIvAvator, R.drawable.ic_public_mr_headpicture);
		mTvFriendName.setText(mList.get(position).getNickname());
		// A null or empty signature leaves the layout's own text in place.
		if(mList.get(position).getSignature() != null && mList.get(position).getSignature().length() > 0){
			mTvDesc.setText(mList.get(position).getSignature());
		}
		// Level 1 or higher adds the corner badge; passing 0 removes it.
		if(mList.get(position).getLevel() >= 1){
			mIvAvator.setDrawableBottom_right(R.drawable.picture_v);
		}else{
			mIvAvator.setDrawableBottom_right(0);
		}
		if(!mList.get(position).getFollow_state()){
			mBtnCircleJoin.setVisibility(View.VISIBLE);
			mBtnCircleJoined.setVisibility(View.GONE);
		}else{
			mBtnCircleJoin.setVisibility(View.GONE);
			mBtnCircleJoined.setVisibility(View.VISIBLE);
			mBtnCircleJoined.setText("好友");
		}
		// A user id of 0 hides both buttons, so such entries can never be followed.
		if(0 == mList.get(position).getUserId()){
			mBtnCircleJoin.setVisibility(View.GONE);
			mBtnCircleJoined.setVisibility(View.GONE);
		}
		mBtnCircleJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set to true even when setFollow sends nothing, for example when the
				// user is not logged in.
				if(!mList.get(position).getFollow_state()){
					setFollow(position, 0);
					mList.get(position).setFollow_state(true);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}
	
	/**
	 * Sends a request only when the user is logged in with a non-zero own user id; tag is passed
	 * straight through to getUser_Follow.
	 */
	private void setFollow(int position, int tag) {
		if (AppConfig.isLogin && 0 != AppApplication.consumer.getUserId()) {
			SocketManager.getInstance(mContext).getUser_Follow(
					AppApplication.consumer.getUserId(),
					mList.get(position).getUserId(), tag);
		}
	}

}
