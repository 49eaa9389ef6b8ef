/*
 * Shows an album's creation time, description and the avatars of its user list, taking the Album
 * from the hosting AlbumDetailActivity. setUseSocketAndInit finds that activity through loadPage's
 * context and reads its album, and refreshView calls it first, so every refresh uses the
 * activity's current album. loadMainRun only marks the page state as success. onCreateSuccessView
 * inflates the layout, binds the widgets and fills them once through refreshView. Tapping the
 * owner row opens PlayAudio_LaudUserListActivity with the album attached.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.PlayAudio_LaudUserListActivity;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.HttpTextView;
import com.galvivan.fragment.BaseNewFragment;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;

public class AlbumInfoFragment extends BaseNewFragment implements View.OnClickListener{
	//整布局
	private View contentView;
	private AlbumDetailActivity activity;
	private Album album;
	//创建者布局
	private RelativeLayout ownerLayout;
	//创建时间
	private TextView  createTimeView;
	private HttpTextView descView;
	private LinearLayout userListLayout;
	private TextView userLabelView;
	private CircleImageView ownerAvatar;

	@Override
	protected void setUseSocketAndInit() {
		
		if(loadPage!=null){
			// The cast requires loadPage's context to be an AlbumDetailActivity; while loadPage is
			// null, activity and album keep their earlier values, which are null at first.
			activity=(AlbumDetailActivity) loadPage.getContext();
		}
		if (activity != null){
			album=activity.getAlbum();
		}
	}

	@Override
	protected void loadMainRun() {
		showPageState(FrameLoadLayout.PageState.success);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected View onCreateSuccessView() {
		contentView = LayoutInflater.from(loadPage.getContext()).inflate(R.layout.fragment_layout_inner_scrollview, null);
		ownerLayout=contentView.findViewById(R.id.rl_album_user);
		createTimeView=contentView.findViewById(R.id.tv_album_create_time);
		descView=contentView.findViewById(R.id.tv_albun_desc);
		userListLayout=contentView.findViewById(R.id.ll_album_user);
		userLabelView=contentView.findViewById(R.id.tv_album_user);
		ownerAvatar=contentView.findViewById(R.id.iv_album_user);
		ownerLayout.setOnClickListener(this);
		refreshView();
		return contentView;
	}

	@Override
	protected void refreshOrLoadView() {

	}
	
	/**
	 * 刷新动态信息
	 */
	public void refreshView(){
		setUseSocketAndInit();
		// ownerLayout is set only in onCreateSuccessView, so a refreshView call made before the
		// view is built does nothing; a null album also leaves the widgets as they are.
		if (album==null||ownerLayout==null){
			return;
		}
		// The creation time is formatted by TimeUtil relative to the current time.
		createTimeView.setText(TimeUtil.formatTime(album.getCreateTime(), TimeUtil.getCurrentTime()));
		if(album.getDescription()!=null){
			descView.setUrlText(album.getDescription());
		}else{
			descView.setText("该专辑暂无描述");
		}
		ArrayList<UserInfo> infos=album.getUserList();
		// A non-empty user list shows the label and owner row and rebuilds the avatars; a null or
		// empty list hides both.
		if(infos!=null&&infos.size()!=0){
			userLabelView.setVisibility(View.VISIBLE);
			ownerLayout.setVisibility(View.VISIBLE);
			// Clearing first stops repeated refreshes from stacking duplicate avatars.
			userListLayout.removeAllViews();
			if (album.getUserList() == null||album.getUserList().isEmpty())
				return;
			
			for(int i=0;i<infos.size();i++){
				CircleImageView circleImageView=new CircleImageView(activity);
				// Each generated avatar copies the layout params of the ownerAvatar template, so
				// all avatars share its size.
				circleImageView.setLayoutParams(ownerAvatar.getLayoutParams());
				circleImageView.setBorderColor(activity.getResources().getColor(R.color.white));
				ImageLoader.getInstance().display(infos.get(i).getAvatar(),circleImageView, R.drawable.ic_public_mr_headpicture);
				// 会员角标
				if(infos.get(i).getVipLevel()>=1L)circleImageView.setDrawableBottom_right(R.drawable.ic_badge_comment_v);
				userListLayout.addView(circleImageView);
			}
		}else{
			userLabelView.setVisibility(View.GONE);
			ownerLayout.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Only the owner row is handled; the album goes to the next screen under the "album" key.
		switch (v.getId()) {
		case R.id.rl_album_user:
			Intent intent = new Intent();
			intent.putExtra("album",album);
			intent.setClass(activity, PlayAudio_LaudUserListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
}
