/*
 * Fills rows of suggested users with an avatar and badge, a name, a live icon and a pair of follow
 * buttons, one visible at a time. Following is optimistic: a tap marks the UserInfo followed and
 * swaps the buttons before the presenter's request returns. Users who are not logged in go to the
 * login screen instead. Rows are inflated fresh on every call, so each row's listeners capture
 * that row's user and buttons.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.models.FollowModel;
import com.galvivan.presenters.home.HomePresenter;
import com.galvivan.util.AppConfig;

import java.util.List;

/**
 * A follow sent from a row reports to that row: a failed follow puts its follow button back. The
 * adapter's own follow callbacks leave the row as it is.
 */
public class HotUserAdapter extends BaseListAdapter<UserInfo> implements
FollowModel.FollowCallback{

	private Context context;
	private List<UserInfo> users;
	/**
	 * Sends the follow request; the adapter passes it the logged-in user's id, the user and a
	 * per-row callback.
	 */
	private HomePresenter presenter;

	public HotUserAdapter(Context context, List<UserInfo> users,HomePresenter presenter) {
		super(users);
		this.context = context;
		this.users = users;
		this.presenter = presenter;
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.itemview_findpagehotuser, null);
		CircleImageView headView = convertView
				.findViewById(R.id.ciriv_hotuserhead);
		TextView nameView = convertView
				.findViewById(R.id.tv_hotusername);
		final Button followButton = convertView
				.findViewById(R.id.bt_follow);
		final Button followSuccessButton = convertView
				.findViewById(R.id.bt_follow_success);
		ImageView liveStateView = convertView.findViewById(R.id.iv_live_state);
		final UserInfo user = users.get(position);
		// The default avatar is set first and replaced by the loaded image only when a head URL
		// exists.
		headView.setImageResource(R.drawable.ic_public_mr_headpicture);
		if (user.getHeadUrl() != null && user.getHeadUrl().length() > 0) {
			headView.setTag(user.getHeadUrl());
			ImageLoader.getInstance().displayImage(user.getHeadUrl(), headView,
					R.drawable.ic_public_mr_headpicture);
		}
		// A badge type of 1 or more shows the badge; anything lower clears it.
		if (user.getBadgeType() >= 1){
			headView.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
		}else{
			headView.setDrawableBottom_right(0);
		}
		nameView.setText(user.getNickName());
		// A live state of 0 shows the live icon. Tapping it opens the broadcast screen with a new
		// LiveInfo that carries only the anchor id. Other states hide the icon but keep its space.
		if (user.getLiveState() == 0) {
			liveStateView.setVisibility(View.VISIBLE);
			liveStateView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LiveInfo live = new LiveInfo();
					live.setAnchorId(user.getUserId());
					Intent intent = new Intent();
					intent.putExtra("live", live);
					intent.setClass(context, LiveBroadcastActivity.class);
					context.startActivity(intent);
					
				}
			});
		} else {
			liveStateView.setVisibility(View.INVISIBLE);
		}
		// The followed state is shown only for a logged-in user id other than 0, so with an id of
		// 0 the follow button always shows.
		if (user.isFollowed() && AppApplication.loginUser.getUserId() != 0) {
			followButton.setVisibility(View.GONE);
			followSuccessButton.setVisibility(View.VISIBLE);
		} else {
			followButton.setVisibility(View.VISIBLE);
			followSuccessButton.setVisibility(View.GONE);
		}
		followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Needs both the login flag and a nonzero user id. A tap on a user already marked
				// followed does nothing.
				if (AppConfig.isLogin && 0 != AppApplication.loginUser.getUserId()) {
					if (!user.isFollowed()){
						user.setFollowed(true);
						followButton.setVisibility(View.GONE);
						followSuccessButton.setVisibility(View.VISIBLE);
						presenter.followUser(
                                AppApplication.loginUser.getUserId(),
								users.get(position), new FollowModel.FollowCallback() {
									@Override
									public void onSuccess() {
									}

									@Override
									public void onError(String status) {
										user.setFollowed(false);
										followButton.setVisibility(View.VISIBLE);
										followSuccessButton.setVisibility(View.GONE);
									}
								});
					}
				} else {
					// not logged in: open the login screen
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("into_type", 1);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onError(String status) {
		
	}

}
