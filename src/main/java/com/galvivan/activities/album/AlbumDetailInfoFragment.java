/*
 * Shows an album's creation time, description and a row of member avatars inside
 * AlbumDetailActivity, and opens PlayAudio_LaudUserListActivity when that row is tapped.
 * setUseSocketAndInit reads the hosting activity from the load page's context and takes the album
 * from it. onCreateSuccessView inflates and binds the views, then calls initData, which runs
 * setUseSocketAndInit again before filling them. Views must therefore be bound before any data
 * appears. loadMainRun reports success at once, so this page has no loading step of its own, and
 * the title bar is left to the outer screen.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.PlayAudio_LaudUserListActivity;
import com.galvivan.bean.Album;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.HttpTextView;
import com.galvivan.fragment.BaseNewFragment;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;

public class AlbumDetailInfoFragment extends BaseNewFragment implements View.OnClickListener {
	
	private AlbumDetailActivity activity;
	private Album album;
	
	private View mContentView;//Fragment对应的布局
	private RelativeLayout rl_album_user;
	private TextView tv_album_create_time,tv_album_user;
	private HttpTextView tv_albun_desc;
	private LinearLayout ll_album_user;
	private CircleImageView iv_album_user;

	@Override
	protected void setUseSocketAndInit() {
		if(loadPage!=null){
			// The cast assumes the load page was built with an AlbumDetailActivity context; any
			// other context throws ClassCastException here.
			activity=(AlbumDetailActivity) loadPage.getContext();
		}
		
		if(activity!=null){
			// album is only ever assigned here, so whenever album is non-null, activity is
			// non-null too.
			album=activity.getAlbum();
		}
	}

	@Override
	protected void loadMainRun() {
		showPageState(FrameLoadLayout.LoadResult.success);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		//这里使用外层管理title
		return null;
	}

	@Override
	protected View onCreateSuccessView() {
		mContentView=LayoutInflater.from(loadPage.getContext()).inflate(R.layout.fragment_layout_inner_scrollview, null);
		
		rl_album_user = (RelativeLayout) mContentView.findViewById(R.id.rl_album_user);
		tv_album_create_time=(TextView) mContentView.findViewById(R.id.tv_album_create_time);
		tv_albun_desc=(HttpTextView) mContentView.findViewById(R.id.tv_albun_desc);
		ll_album_user=(LinearLayout) mContentView.findViewById(R.id.ll_album_user);
		tv_album_user=(TextView) mContentView.findViewById(R.id.tv_album_user);
		iv_album_user=(CircleImageView) mContentView.findViewById(R.id.iv_album_user);
		
		// Only the avatar row is clickable; onClick dispatches on its id.
		rl_album_user.setOnClickListener(this);
		
		initData();
		
		return mContentView;
	}
	

	@Override
	protected void refreshOrLoadView() {
		

	}
	
	
	public void initData(){
		
		setUseSocketAndInit();
		
		// initData is public and may run before onCreateSuccessView, when the views are still
		// null; the rl_album_user check makes that call do nothing.
		if (album!=null&&rl_album_user!=null){
			// The creation time is formatted against the current system time, so the displayed
			// text depends on when the page is filled.
			tv_album_create_time.setText(TimeUtils.dateFormat(album.getCreate_time(),TimeUtils.getSystemTime()));
			// A null description gets the fixed placeholder text, while an empty string still goes
			// through setUrlText.
			if(album.getAlbum_desc()!=null){
				 tv_albun_desc.setUrlText(album.getAlbum_desc());
			}else{
				 tv_albun_desc.setText("该专辑暂无描述");
			}
			ArrayList<Users> mUsers=album.getUsers();
			// A null or empty user list hides both the label and the row, leaving no empty strip
			// and no click target.
			if(mUsers==null||mUsers.size()==0){
				tv_album_user.setVisibility(View.GONE);
				rl_album_user.setVisibility(View.GONE);
			}else{
				tv_album_user.setVisibility(View.VISIBLE);
				rl_album_user.setVisibility(View.VISIBLE);
				// Old avatars are cleared first so that a repeated initData call does not append a
				// duplicate set.
				ll_album_user.removeAllViews();
				if ((album.getUsers()!=null&&!album.getUsers().isEmpty())) {
					for (int i = 0; i < mUsers.size(); i++) {
							// Each avatar copies the layout params of the template iv_album_user
							// from the layout, so every avatar gets the same size.
							CircleImageView iv = new CircleImageView(activity);
							iv.setLayoutParams(iv_album_user.getLayoutParams());	
							iv.setBorderColor(activity.getResources().getColor(R.color.white));
							// The default head picture resource is passed to the image loader
							// alongside each user's avatar URL.
							ImageLoader.getInstance().displayImage(mUsers.get(i).getAvatar(), iv, R.drawable.ic_public_mr_headpicture);
							// Users with level 1 or higher get an extra badge drawable at the
							// bottom-right corner.
							if (mUsers.get(i).getLevel()>=1) {
								iv.setDrawableBottom_right(R.drawable.ic_user_border_v);
							}
				             ll_album_user.addView(iv);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_album_user:
			intent=new Intent();
			// The whole album is passed under the key "album", so the user list screen works from
			// the same object.
			intent.putExtra("album", album);
			intent.setClass(activity, PlayAudio_LaudUserListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
		
	}
	

}
