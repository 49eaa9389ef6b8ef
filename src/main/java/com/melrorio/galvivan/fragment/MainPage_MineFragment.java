/*
 * Builds the personal-page tab from the shared login state in AppConfig.isLogin and
 * AppApplication.currentUser. onCreateView creates one ImageLoader and calls initView, which binds
 * the widgets, fills in name and signature, and shows either the visitor panel or the logged-in
 * panel. Every tappable row goes to the one onClick, where most entries first call
 * inToLoginActivity and open their own screen only when it returns false. onResume rereads the
 * AppConfig unread flags to show or hide the red dots, then refreshes head picture and counters
 * through initViewData, so changes made on other screens appear on return.
 */
package com.melrorio.galvivan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.DownLoadManageActivity;
import com.melrorio.galvivan.activities.FansUserListActivity;
import com.galvivan.activities.message.FindFriendActivity;
import com.melrorio.galvivan.activities.FollowUserListActivity;
import com.galvivan.activities.LoginActivity;
import com.melrorio.galvivan.activities.MineCollectManageActivity;
import com.melrorio.galvivan.activities.MineNewsActivity;
import com.galvivan.activities.MineNoticeManageActivity;
import com.melrorio.galvivan.activities.PrivateLetterListActivity;
import com.galvivan.activities.settings.SettingsMainActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.PlayerViewLinearLayout;

/**
 * Registered as the click listener for every tappable view in initView, so all navigation is
 * dispatched by view id in onClick.
 */
public class MainPage_MineFragment extends Fragment implements View.OnClickListener{
	
	private Context context;
	private View viewFragment;
	/**
	 * Shared by all click branches; each branch assigns a fresh Intent before use, so it only ever
	 * holds the last one launched.
	 */
	private Intent intent;
	private ImageLoader imageLoader;
	private PlayerViewLinearLayout pv_minefragment;
	private ImageView iv_vipicon,iv_useraddv, iv_privateletterhotdot,iv_newshotdot,iv_noticehotdot;
	private CircleImageView iv_userhead;
	private RelativeLayout layout_visitordatum,layout_loginuserdatum;
	private TextView tv_username,tv_usersign,tv_audionum,tv_follownum,tv_followernum,tv_fantvhint;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The context comes from the inflated view; the ImageLoader has to exist before initView,
		// because initView uses it at once for the default head picture.
		viewFragment = inflater.inflate(R.layout.mainpage_minefragment, null);
		this.context = viewFragment.getContext();
		this.imageLoader = new ImageLoader(context);
		initView();
		return viewFragment;
	}
	

	
	/**
	 * 
	 * Description: 初始化控件
	 */
	private void initView() {
		iv_userhead = viewFragment.findViewById(R.id.iv_userhead);
		pv_minefragment = viewFragment.findViewById(R.id.pv_minefragment);
		iv_vipicon = viewFragment.findViewById(R.id.iv_vipicon);
		iv_useraddv = viewFragment.findViewById(R.id.iv_useraddv);
		// The placeholder head is shown first; initViewData replaces it with the remote picture
		// only when the user has a non-empty head URL.
		imageLoader.displayResource(R.drawable.ic_public_mr_headpicture, iv_userhead, false);
		tv_username = viewFragment.findViewById(R.id.tv_username);
		tv_usersign = viewFragment.findViewById(R.id.tv_usersign);
		tv_audionum = viewFragment.findViewById(R.id.tv_audionum);
		tv_follownum = viewFragment.findViewById(R.id.tv_follownum);
		tv_followernum = viewFragment.findViewById(R.id.tv_followernum);
		
		tv_username.setText(AppApplication.currentUser.getUserName());
		tv_usersign.setText(AppApplication.currentUser.getSignature());
		layout_visitordatum = viewFragment.findViewById(R.id.layout_visitordatum);
		layout_loginuserdatum = viewFragment.findViewById(R.id.layout_loginuserdatum);
		// Both the flag and a nonzero user id are required, the exact opposite of the test in
		// inToLoginActivity, so the panel shown matches whether clicks get redirected to login.
		if(AppConfig.isLogin&&AppApplication.currentUser.getUserId()!=0){
			layout_visitordatum.setVisibility(View.GONE);
			layout_loginuserdatum.setVisibility(View.VISIBLE);
			initViewData();
		}else{
			layout_visitordatum.setVisibility(View.VISIBLE);
			layout_loginuserdatum.setVisibility(View.GONE);
		}
		
		/************************************** 事件 *******************************************/
		((LinearLayout)viewFragment.findViewById(R.id.layout_audiolayout)).setOnClickListener(this);
		((LinearLayout)viewFragment.findViewById(R.id.layout_followerlayout)).setOnClickListener(this);
		((LinearLayout)viewFragment.findViewById(R.id.layout_followlayout)).setOnClickListener(this);
		((RelativeLayout)viewFragment.findViewById(R.id.layout_userdatum)).setOnClickListener(this);
		((ImageView)viewFragment.findViewById(R.id.btn_minesetaction)).setOnClickListener(this);
		
		((RelativeLayout)viewFragment.findViewById(R.id.layout_findfriend)).setOnClickListener(this);
		((RelativeLayout)viewFragment.findViewById(R.id.layout_news)).setOnClickListener(this);
		((RelativeLayout)viewFragment.findViewById(R.id.layout_privateletter)).setOnClickListener(this);
		((RelativeLayout)viewFragment.findViewById(R.id.layout_notice)).setOnClickListener(this);
		((RelativeLayout)viewFragment.findViewById(R.id.layout_collect)).setOnClickListener(this);
		((RelativeLayout)viewFragment.findViewById(R.id.layout_download)).setOnClickListener(this);
		
		((Button)viewFragment.findViewById(R.id.btn_visitorlogin)).setOnClickListener(this);
		
		// These views are only read in onResume, which runs after onCreateView, so they are bound
		// before first use.
		iv_privateletterhotdot = viewFragment.findViewById(R.id.iv_privateletterhotdot);
		iv_newshotdot = viewFragment.findViewById(R.id.iv_newshotdot);
		iv_noticehotdot = viewFragment.findViewById(R.id.iv_noticehotdot);
		tv_fantvhint = viewFragment.findViewById(R.id.tv_fantvhint);
		
	}
	
	/**
	 * 
	 * Description: 初始化数据
	 */
	private void initViewData() {
		// A null or empty URL skips loading, leaving the placeholder set in initView.
		if(AppApplication.currentUser.getHeadUrl()!=null&&AppApplication.currentUser.getHeadUrl().length()>0){
			iv_userhead.setTag(AppApplication.currentUser.getHeadUrl());
			imageLoader.display(AppApplication.currentUser.getHeadUrl(), iv_userhead, false, true, false);
		}
		// Only the value 1 shows the badge; any other value hides it.
		if(AppApplication.currentUser.getAddV()==1) iv_useraddv.setVisibility(View.VISIBLE);
		else  iv_useraddv.setVisibility(View.GONE);
		// StringBuilder turns each count into its decimal text, e.g. 12 becomes "12", so setText
		// gets a string rather than a number.
		tv_audionum.setText(new StringBuilder().append(AppApplication.currentUser.getAudioNum()).toString());
		tv_follownum.setText(new StringBuilder().append(AppApplication.currentUser.getFollowNum()).toString());
		tv_followernum.setText(new StringBuilder().append(AppApplication.currentUser.getFollowerNum()).toString());
	}
	
	/**
	 * 事件监听器
	 */	
	@Override
	public void onClick(View v) {
		// Ids without a case fall to default and do nothing.
		switch (v.getId()) {
		case R.id.btn_minesetaction: // 设置
			intent = new Intent();
			intent.setClass(context, SettingsMainActivity.class);
			context.startActivity(intent);
			break;
		// The result is ignored here: when the user is already logged in, the tap does nothing.
		case R.id.btn_visitorlogin: // 登录/注册
			inToLoginActivity();
			break;
		// Falls through, so tapping the profile area or the audio count opens the same home page.
		case R.id.layout_userdatum: // 个人资料
		case R.id.layout_audiolayout: // 音频
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.putExtra("user",AppApplication.currentUser.copyUser(AppApplication.currentUser));
				intent.setClass(context, UserHomePageActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_followerlayout://粉丝
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.putExtra("user",AppApplication.currentUser.copyUser(AppApplication.currentUser));
				intent.setClass(context, FansUserListActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_followlayout://关注
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.putExtra("user",AppApplication.currentUser.copyUser(AppApplication.currentUser));
				intent.setClass(context, FollowUserListActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_findfriend://找朋友
			if(!inToLoginActivity()){
				intent = new Intent();
				// Unlike the profile, fans and follow entries, this passes the result of
				// toUserData rather than copyUser under the same "user" key.
				intent.putExtra("user",AppApplication.currentUser.toUserData(AppApplication.currentUser));
				intent.setClass(context, FindFriendActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_news://新动态
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.setClass(context, MineNewsActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_privateletter://私信
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.setClass(context, PrivateLetterListActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_notice: //通知
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.setClass(context, MineNoticeManageActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_collect://收藏
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.setClass(context, MineCollectManageActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.layout_download://下载
			if(!inToLoginActivity()){
				intent = new Intent();
				intent.setClass(context, DownLoadManageActivity.class);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		
		// Only delegates; the player view is released in onDestroy, not here.
		super.onPause();
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		// Each flag shows its dot only when equal to 1. INVISIBLE rather than GONE keeps the dot's
		// space, so the row layout does not shift when it toggles.
		if(AppConfig.hasUnseenLetter==1){
			iv_privateletterhotdot.setVisibility(View.VISIBLE);
		}else{
			iv_privateletterhotdot.setVisibility(View.INVISIBLE);
		}
		if(AppConfig.newNewsFlag==1){
			iv_newshotdot.setVisibility(View.VISIBLE);
		}else{
			iv_newshotdot.setVisibility(View.INVISIBLE);
		}
		if(AppConfig.newSystemNoticeFlag==1){
			iv_noticehotdot.setVisibility(View.VISIBLE);
		}else{
			iv_noticehotdot.setVisibility(View.INVISIBLE);
		}
		
		if(AppConfig.newFansFlag==1){ 
			// setCompoundDrawables draws with the bounds already set on the drawable, so bounds
			// are set to its minimum size first; without them the dot would not appear.
			Drawable top = getResources().getDrawable(R.drawable.icon_mainpage_reddot);
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			tv_fantvhint.setCompoundDrawables(null, null, top, null); //设置右图标
		}else{
			tv_fantvhint.setCompoundDrawables(null, null, null, null); //清除图标
		}
		
		// Reruns on every resume, so the counters and head reflect whatever currentUser holds at
		// that moment.
		initViewData();
		super.onResume();
	}
	
	
	
	
	/**
	 * 
	 * Description: 登录页面跳转
	 */
	private boolean inToLoginActivity(){
		// Returns true when it opened the login screen, e.g. isLogin true but user id 0 still
		// opens login and returns true; callers go on only on false.
		boolean status = false;
		if(!AppConfig.isLogin||AppApplication.currentUser.getUserId()==0){
			intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
			status = true;
		}
		return status;
	}
	
	
	@Override
	public void onDestroy() {
		// The player view is released before the fragment's own teardown.
		pv_minefragment.release();
		super.onDestroy();
	}
	
}
