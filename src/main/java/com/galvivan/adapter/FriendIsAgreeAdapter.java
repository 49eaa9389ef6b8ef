/*
 * Lists incoming friend requests. Each row shows the sender's avatar, nickname, optional message
 * and level badge, plus an agree/agreed button pair chosen by the request's status. Views are
 * recycled through a ViewHolder stored as the row's tag. Pressing agree swaps the buttons at once
 * and passes the row position to FriendIsAgreePresenter.requestType.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.FriendRequest;
import com.galvivan.customview.CircleImageView;
import com.galvivan.presenters.message.FriendIsAgreePresenter;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendIsAgreeAdapter extends BaseAdapter {

	private List<FriendRequest> mFriendRequestsList = null;
	private LayoutInflater inflater;
	private FriendIsAgreePresenter mPresenter;
	/**
	 * The list is held by reference, and getCount and getItem read it directly, so the caller's
	 * changes appear once the adapter is notified.
	 */
	public FriendIsAgreeAdapter(List<FriendRequest> friendRequests, Context con,FriendIsAgreePresenter presenter) {
		super();
		this.mFriendRequestsList = friendRequests;
		this.inflater = LayoutInflater.from(con);
		this.mPresenter = presenter;
	}

	@Override
	public int getCount() {
		return mFriendRequestsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendRequestsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a new view does the findViewById lookups; a recycled view reuses the holder stored
		// in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.itemview_find_friend, null);
			viewHolder.mIvAvator = convertView
					.findViewById(R.id.civ_avator);
			viewHolder.mTvFriendName = convertView
					.findViewById(R.id.tv_friend_name);
			viewHolder.mTvDesc = convertView
					.findViewById(R.id.tv_desc);
			viewHolder.mNormalButton = convertView
					.findViewById(R.id.btnCircleJoin);
			viewHolder.mPressButton = convertView
					.findViewById(R.id.btnCircleJoined);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(mFriendRequestsList.get(position).getFromAvatar(), viewHolder.mIvAvator,
				R.drawable.ic_public_mr_headpicture);
		viewHolder.mTvFriendName.setText(mFriendRequestsList.get(position).getFromNickname());
		// The message is shown when it is non-empty. Otherwise the text is cleared.
		if(mFriendRequestsList.get(position).getMessage()!=null&&mFriendRequestsList.get(position).getMessage().length()>0){
			viewHolder.mTvDesc.setText(mFriendRequestsList.get(position).getMessage());
		}else{
			// The text is cleared explicitly because a recycled view still holds the previous
			// row's message.
			viewHolder.mTvDesc.setText("");
		}
		if(mFriendRequestsList.get(position).getFromLevel()>0){
			viewHolder.mIvAvator.setDrawableBottom_right(R.drawable.ic_badge_user_v);
		}else{
			viewHolder.mIvAvator.setDrawableBottom_right(0l);
		}
		final FriendRequest friendRequest = mFriendRequestsList.get(position);
		// Status 0 shows only the agree button, and any other status shows only the agreed button.
		viewHolder.mNormalButton.setVisibility(mFriendRequestsList
				.get(position).getStatus() == 0 ? View.VISIBLE : View.GONE);
		viewHolder.mPressButton.setVisibility(mFriendRequestsList
				.get(position).getStatus() == 0 ? View.GONE : View.VISIBLE);
		viewHolder.mNormalButton.setText("同意");
		viewHolder.mPressButton.setText("已同意");
		// This final copy lets the click listener reach this row's buttons.
		final ViewHolder holder = viewHolder;
		viewHolder.mNormalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.mNormalButton.setVisibility(View.GONE);
				holder.mPressButton.setVisibility(View.VISIBLE);
				// Only the buttons change here and the request's status is left as it is, so a
				// later rebind shows the buttons that getStatus() selects.
				mPresenter.requestType(position,1);
			}
		});

		return convertView;
	}

	class ViewHolder {

		private CircleImageView mIvAvator;
		private TextView mTvFriendName;
		private Button mNormalButton;
		private Button mPressButton;
		private TextView mTvDesc;

	}

}
