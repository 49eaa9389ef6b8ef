/*
 * Shows one circle: a header with the circle's name, founder, counts, sign and a join or members
 * button, followed by two switchable lists of the circle's audio ("all" and "hot"), each loaded
 * page by page. The header is inflated once by showCircleInfo and holds the tab buttons, the
 * sliding tab marker and contentLayout, where the loading, no-data or network-error view is
 * swapped in; so showCircleInfo must run before switchTab or any show* method. Loads run on
 * background threads and, when the network is down, are retried after 2 seconds through the shared
 * handler. Every way out of the screen returns result code 203 with the current circle, so the
 * caller gets any membership, name or status changes.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapter.CircleAudioAdapter;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.RecordAudioActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.GroupInfo;
import com.melrorio.galvivan.models.CircleInfo;
import com.galvivan.bean.PageInfo;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class CircleDetailsActivity extends Activity implements View.OnClickListener{
 
	private View headView;
	ListView listView;
	private TextView circleNameView;
	private TextView founderNameView;
	private TextView userNumView;
	private TextView audioNumView;
	private TextView signView;
	private CircleImageView circleHeadImage;
	private CircleImageView founderHeadImage;
	private ImageView actionImage;
	private PlayerViewLinearLayout playerView;
	private Button allAudioButton;
	private Button hotAudioButton;
	private TextView markView;
	RelativeLayout contentLayout;
	private View footView;
	private View networkErrorView;
	private View noDataView;
	
	NetworkHelper network = new NetworkHelper(this);
	LoadMoreFooter footerLoader;
	private ImageLoader imageLoader;
	LoadingDialog loadingDialog;
	
	/**
	 * Guard flags read and set under synchronized(this) in the load methods; while one is true,
	 * further load calls for that tab do nothing.
	 */
	boolean isLoadingAudio;
	boolean isLoadingHotAudio;
	
	/**
	 * Circle passed in by the caller under "circle"; it is updated in place from child screens and
	 * handed back on exit.
	 */
	CircleInfo circle;
	CircleAudioAdapter allAudioAdapter;
	PageInfo allAudioPage = new PageInfo(0, 20, 0, 0);
	ArrayList allAudioList = new ArrayList();
	ArrayList allAudioIds = new ArrayList();
	
	CircleAudioAdapter hotAudioAdapter;
	ArrayList hotAudioList;
	ArrayList hotAudioIds;
	PageInfo hotPage;
	
	//1 为 全部声说， 2 为精品声说
	private final int TYPE_ALL = 1;
	private final int TYPE_HOT = 2;
	
	private final int LOAD_LIMIT = 200;
	private final int REQUEST_MEMBER_SHOW_UNUSED = 201;
	private final int REQUEST_UNUSED_321 = 321;
	private final int REQUEST_REMOVE_AUDIO = 202;
	private final int REQUEST_ADD_AUDIO = 203;
	private final int REQUEST_FOUND_HEAD = 204;
	private final int REQUEST_CIRCLE_EDIT = 206;
	private final int REQUEST_CIRCLE_MEMBERS = 207;
	private final int REQUEST_LOGIN = 210;
	private final int REQUEST_RECORD = 121;
	 
	private final int PAGE_SIZE = 20;
	
	/**
	 * -1 until the first switchTab, which lets animateTab skip the slide on the first tab shown.
	 */
	int currentTab = -1;
	private int tabWidth = 0;
	private long userId;
	private AppApplication application;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header must exist before addHeaderView below and before switchTab, which use
		// headView, contentLayout and markView, so showCircleInfo is called ahead of both.
		setContentView(R.layout.circledetails_main);
		
		loadingDialog = new LoadingDialog(this);
		intent = getIntent();
		circle = (CircleInfo)intent.getSerializableExtra("circle");
		
		imageLoader = new ImageLoader(this);
		listView = this.findViewById(R.id.lv_circledetails);
		//设置滚动监听
		listView.setOnScrollListener(scrollListener);
		 
		((Button)this.findViewById(R.id.btn_addaudio)).setOnClickListener(this);
		
		application = (AppApplication)this.getApplication();
		// Captured once here; onResume compares it with the current session to spot a login or
		// logout made while this screen was in the background.
		userId = AppApplication.UserSession.getUserId();
		
		//提前展示圈子最基本信息
		showCircleInfo();
		
		listView.addHeaderView(headView);
		loadCircle();//获取最新圈子信息
		
		switchTab(TYPE_ALL);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示圈子信息
	 */
	final void showCircleInfo(){ 
		//圈子头部
		if(headView == null){
			// Built only on the first call; later calls skip to the refresh block below and just
			// rewrite the texts and images from circle.
			headView = LayoutInflater.from(this).inflate(R.layout.circledetails_headview, null);
			((Button)headView.findViewById(R.id.btn_circledetailsback)).setOnClickListener(this);
			circleNameView = headView.findViewById(R.id.tv_circlename);
			circleHeadImage = headView.findViewById(R.id.iv_circlehead);
			circleHeadImage.setOnClickListener(this);
			
			founderHeadImage = headView.findViewById(R.id.iv_circlefounduserhead);
			founderNameView = headView.findViewById(R.id.tv_circlefoundusername);
			
			userNumView = headView.findViewById(R.id.tv_circleusernum);
			audioNumView = headView.findViewById(R.id.tv_circleaudionum);
			signView = headView.findViewById(R.id.tv_circlesign);
			actionImage = headView.findViewById(R.id.iv_circleaction);
			
			allAudioButton = headView.findViewById(R.id.btn_showallaudio);
			
			playerView = headView.findViewById(R.id.pv_cirledetails);
			playerView.init();
			
			allAudioButton.setOnClickListener(this);
			
			hotAudioButton = headView.findViewById(R.id.btn_showhotaudio);
			hotAudioButton.setOnClickListener(this);
			
			contentLayout = headView.findViewById(R.id.sparelayout);
			
			markView = headView.findViewById(R.id.tv_mark);
			
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			// Each tab takes half the screen, so the marker under the tabs is that wide and slides
			// by that amount; on a 1080 px wide screen tabWidth is 540.
			tabWidth = widthPixels / 2;
			markView.setWidth(tabWidth);
			
			
		}
		
		// Image URLs are only loaded when non-empty, so an empty URL leaves whatever image the
		// view already shows.
		if(circle != null){
			circleNameView.setText(circle.getName());
			
			if(circle.getHeadUrl() != null && circle.getHeadUrl().length() > 0){
				circleHeadImage.setTag(circle.getHeadUrl());
				imageLoader.displayImage(circle.getHeadUrl(), circleHeadImage, false, true, false);
			}
			if(circle.getFounderHeadUrl() != null && circle.getFounderHeadUrl().length() > 0){
				founderHeadImage.setTag(circle.getFounderHeadUrl());
				imageLoader.displayImage(circle.getFounderHeadUrl(), founderHeadImage, false, true, false);
			}
			founderNameView.setText(circle.getFounderName());
			
			userNumView.setText(circle.getUserNum()+"");
			audioNumView.setText(circle.getAudioNum()+"");
			signView.setText(AppConfig.formatText(circle.getSign()));
			
			actionImage.setOnClickListener(this);
			
			if(allAudioAdapter != null){
				allAudioAdapter.setMemberType(circle.getMemberType());
			}
			if(hotAudioAdapter != null){
				hotAudioAdapter.setMemberType(circle.getMemberType());
			}
			
			// A member type of -1 means the user has not joined; any other value swaps the action
			// image to the view-members button.
			if(circle.getMemberType() != -1){
				//已是圈子成员，显示查看成员按钮
				actionImage.setImageResource(R.drawable.btn_circlelist_lookmember);
			}
		}
	}

	AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
	/**
	 * Moves the all-audio list to its next page: the page number is raised before the loader
	 * thread starts, so the first call asks for page 1 when the page starts at 0. With no network,
	 * the page number is left alone and the same call is posted again after 2 seconds.
	 */
	final void loadNewAudio(){
		synchronized (this) {
			if(!isLoadingAudio){
				isLoadingAudio = true;
				if(network != null && network.isAvailable()){
					allAudioPage.setPage(allAudioPage.getPage()+1);
					new NewAudioLoadThreadWithNetwork(this).start();
				}else {
					handler.postDelayed(new NewAudioRetryRunnable(this), 2000);
				}
			}
		}
	}
	/**
	 * Same as loadNewAudio for the hot tab; hotPage is only created in switchTab(TYPE_HOT), which
	 * runs before the first call here.
	 */
	final void loadHotAudio(){
		synchronized (this) {
			if(!isLoadingHotAudio){
				isLoadingHotAudio = true;
				if(network != null && network.isAvailable()){
					hotPage.setPage(hotPage.getPage()+1);
					new HotAudioLoadThread(this).start();
				}else {
					handler.postDelayed(new HotAudioRetryRunnable(this), 2000);
				}
			}
		}
	}
	
	/**
	 * Refreshes the circle from the server on a background thread, or posts a retry after 2
	 * seconds when the network is unavailable.
	 */
	final void loadCircle(){
		if(network != null && network.isAvailable()){
			new CircleInfoLoadThreadWithNetwork(this).start();
		}else {
			handler.postDelayed(new CircleInfoRetryRunnable(this), 2000);
		}
	}
	
	/**
	 * Clears contentLayout and puts the loading view there, inflating it only once and centring it
	 * in the layout.
	 */
	public void showLoadingFooter(){
		contentLayout.removeAllViews();
		if(footView == null){
			footView = LayoutInflater.from(this).inflate(R.layout.listview_refreshmorefoot, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			footView.setLayoutParams(layoutParams);
		}
		contentLayout.addView(footView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_circledetailsback:
				intent = new Intent();
				intent.putExtra("circle", circle);
				// 203 is the result code every exit path uses, so the caller can treat all of them
				// alike.
				setResult(203, intent);
				finish();
				break;
			case R.id.iv_circleaction://触发加入圈子的事件
				// Logged-out users are sent to login instead; this screen stays open and onResume
				// restarts it if the user id changed.
				if(!AppConfig.isLogin || AppApplication.UserSession.getUserId() == 0){//未登录先登录
					intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					intent.putExtra("into_type", 1);
					startActivity(intent);
					return;
				}
					
				// Member screen results come back under REQUEST_CIRCLE_EDIT, which
				// onActivityResult uses to sync member count and member type.
				if(circle.getMemberType() == -1){//现在是未加入，(点击加入时触发)
					joinCircle();
				}else{//现在是加入状态(点击打开成员管理界面)
					intent = new Intent();
					intent.putExtra("circle", circle);
					intent.setClass(this, CircleMemberShowActivity.class);
					startActivityForResult(intent, REQUEST_CIRCLE_EDIT);
				}
				break;
			case R.id.iv_circlehead:
				// Only member type 1 opens the edit screen; its results come back under
				// REQUEST_CIRCLE_MEMBERS.
				if(circle.getMemberType() == 1){//是圈主，才可以修改头像
					intent = new Intent();
					intent.putExtra("circle", circle);
					intent.setClass(this, CircleMessageEditActivity.class);
					startActivityForResult(intent, REQUEST_CIRCLE_MEMBERS);
				}
				break;
			case R.id.btn_showallaudio:
				switchTab(TYPE_ALL);
				break;
			case R.id.btn_showhotaudio:
				switchTab(TYPE_HOT);
				break;
			case R.id.btn_addaudio:
				if(!AppConfig.isLogin || AppApplication.UserSession.getUserId() == 0){//未登录先登录
					intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					intent.putExtra("into_type", 1);
					startActivity(intent);
					return;
				}
				
				if(circle.getMemberType() == -1){
					ToastUtil.show(this, "你还不是圈子成员,快快加入吧！");
					return;
				}
				
				intent = new Intent();
				// RecordAudioActivity receives a GroupInfo carrying only the circle id and name,
				// under the same "circle" key.
				GroupInfo group = new GroupInfo();
				group.setGroupId(circle.getId());
				group.setGroupName(circle.getName());
				intent.putExtra("circle", group);
				intent.setClass(this, RecordAudioActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * 精品声说和全部声说切换
	 * @param tab
	 */
	private void switchTab(int tab){
		// Clicking the tab that is already shown does nothing. The footer and adapter are taken
		// off first so the old tab's rows and footer don't stay visible while the new one fills.
		if(tab != currentTab){
			contentLayout.removeAllViews();
			
			updateFooter(false, false);
			listView.setAdapter(null);
			
			// Must come before currentTab is updated, since animateTab picks its direction by
			// comparing with the old tab.
			animateTab(tab);
			currentTab = tab;
			
			if(tab == TYPE_ALL){
				allAudioButton.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				hotAudioButton.setTextColor(getResources().getColor(R.color.text_mblack_666666));
		
				// The first visit to a tab builds its adapter and starts loading; later visits
				// reuse the loaded list and only choose between the no-data view and the list with
				// an enabled footer.
				if(allAudioAdapter == null){
					allAudioAdapter = new CircleAudioAdapter(allAudioList, this, imageLoader, application.playService, handler);
					
					listView.setAdapter(allAudioAdapter);
					
					showLoadingFooter();
					loadNewAudio();
					
				}else{
					listView.setAdapter(allAudioAdapter);
					if(allAudioList.isEmpty()){
						showNoData();
					}else{
						allAudioAdapter.notifyDataSetChanged();
						updateFooter(true, true);
					}
				}
				
			}else{
				allAudioButton.setTextColor(getResources().getColor(R.color.text_mblack_666666));
				hotAudioButton.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
		
				if(hotAudioAdapter == null){
					// The hot tab's paging state and lists are created lazily here, so they are
					// null until the user opens that tab.
					hotPage = new PageInfo(0, PAGE_SIZE, 0, 0);
					hotAudioList = new ArrayList();
					hotAudioIds = new ArrayList();
					
					hotAudioAdapter = new CircleAudioAdapter(hotAudioList, this, imageLoader, application.playService, handler);
					
					listView.setAdapter(hotAudioAdapter);
					
					showLoadingFooter();
					loadHotAudio();
					
				}else{
					listView.setAdapter(hotAudioAdapter);
					if(hotAudioList.isEmpty()){
						showNoData();
					}else{
						hotAudioAdapter.notifyDataSetChanged();
						updateFooter(true, true);
					}
				}
				
			}
		}
	}
	
	/**
	 * Asks for confirmation before removing the audio at position; the removal itself is left to
	 * RemoveAudioConfirmListener.
	 */
	final void showRemoveAudioDialog(final int position){
		final ConfirmDialog dialog = new ConfirmDialog(this);
		
		dialog.setTitleText("提示");
		dialog.setMessageText("确定将该声音移出圈子么？");
		dialog.setOnConfirmListener(new RemoveAudioConfirmListener(this, dialog, position));
		
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A member-type result of -1 means the user left the circle, so the screen closes and
		// returns the updated circle. A status of 0 from the edit screen means the circle was
		// dissolved and closes the screen the same way; otherwise the new sign, head URL and name
		// are copied and the header refreshed.
		switch (requestCode) {
			case REQUEST_CIRCLE_EDIT:
				if(data != null){
					CircleInfo mCircle = (CircleInfo)data.getSerializableExtra("circle");
					if(mCircle != null){
						//同步成员数和成员状态
						this.circle.setUserNum(mCircle.getUserNum());
						this.circle.setMemberType(mCircle.getMemberType());
						
						if(mCircle.getMemberType() == -1){
							intent = new Intent();
							intent.putExtra("circle", circle);
							setResult(203, intent);
							finish();
						}else{
							showCircleInfo();
						}
					}
				}
				break;
			case REQUEST_CIRCLE_MEMBERS:
				if(data != null){
					CircleInfo mCircle = (CircleInfo)data.getSerializableExtra("circle");
					if(mCircle != null){
						if(mCircle.getStatus() == 0){//被设置为解散
							circle.setStatus(0);
							
							intent = new Intent();
							intent.putExtra("circle", circle);
							setResult(203, intent);
							finish();
						}else{
							//更新签名、头像和名称
							circle.setSign(mCircle.getSign());
							circle.setHeadUrl(mCircle.getHeadUrl());
							circle.setName(mCircle.getName());
							
							showCircleInfo();
						}
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, so holding the back key doesn't finish the screen
		// repeatedly; the result matches the back button's.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			intent = new Intent();
			intent.putExtra("circle", circle);
			setResult(203, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void animateTab(int type) {
		// The marker slides from x=0 to tabWidth when going to the hot tab and back again for the
		// all tab. setFillAfter keeps it where the slide ends.
		if(type != currentTab && currentTab != -1){
			Animation animation = null;
			
			//1全部声说 2精品声说
			if(type == 1){
				animation = new TranslateAnimation(tabWidth, 0, 0, 0);//从精品到全部
			}else{
				animation =  new TranslateAnimation(0, tabWidth, 0, 0);//从全部到精品
			}
			animation.setFillAfter(true);
			animation.setDuration(500);
			markView.startAnimation(animation);
		}
	}
	
	/**
	 * When the current tab already has pages (page count above 0), only the footer switches to
	 * retry and the list stays. With nothing loaded yet, the footer is removed and the full-area
	 * error view replaces the content.
	 */
	public void showNetworkError(){
		contentLayout.removeAllViews();
		
		switch (currentTab) {
			case 1:
				if(allAudioPage.getPageCount() > 0)
				{
					footerLoader.showRetry();
					return;
				}
				break;
			case 2:
				if(hotPage.getPageCount() > 0){
					footerLoader.showRetry();
					return;
				}
				break;
			default:
				break;
		}
		// Reached only when no page of the current tab has loaded.
		updateFooter(false, false);
		
		if(networkErrorView == null){
			networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			
			((Button)networkErrorView.findViewById(R.id.btn_network)).setOnClickListener(new NetworkRetryListener(this));
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(layoutParams);
			
		}
		contentLayout.addView(networkErrorView);
	}
	
	
	/**
	 * Shown when a tab's list is empty; the view is inflated once and reused.
	 */
	public void showNoData(){
		contentLayout.removeAllViews();
		if(noDataView == null){
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView nodataTextView = noDataView.findViewById(R.id.tv_msgtext);
			nodataTextView.setText("没有找到相关数据！");
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(layoutParams);
		}
		
		contentLayout.addView(noDataView);
	}
	
	/**
	 * Shows a blocking dialog, then starts CircleInfoLoadThread for the join.
	 */
	private void joinCircle(){
			if(loadingDialog != null){
				loadingDialog.setLoadingText("请稍后");
				loadingDialog.show();
			}
			
			new CircleInfoLoadThread(this).start();
	}
	
	/**
	 * The old footer is always removed first so it is never added twice. With both flags true, the
	 * footer is dropped once the last page is reached: page 3 of pageCount 3 removes it, page 1 of
	 * 3 shows load-more. With showFooter true and isEnabled false, it shows retry; with showFooter
	 * false, no footer is left.
	 */
	public void updateFooter(boolean showFooter, boolean isEnabled){
		if(footerLoader != null){
			listView.removeFooterView(footerLoader.getView());
		}
		
		if(showFooter){
			
			if(footerLoader == null){
				footerLoader = new LoadMoreFooter(this);
				footerLoader.setOnLoadListener(new FooterLoadListener(this));
			}
			listView.addFooterView(footerLoader.getView());
			
			if(showFooter && isEnabled){
				
				switch (currentTab) {
					case 1:
						// The default branch covers the hot tab.
						if(allAudioPage.getPage() >= allAudioPage.getPageCount()){
							listView.removeFooterView(footerLoader.getView());
							return;
						}
						break;
					default:
						if(hotPage.getPage() >= hotPage.getPageCount()){
							listView.removeFooterView(footerLoader.getView());
							return;
						}
						break;
				}
				
				footerLoader.showLoadMore();
			}else {
				footerLoader.showRetry();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		network = null;
		// Drops pending posts, including the 2-second retries, so none of them run once the screen
		// is gone.
		handler.removeCallbacksAndMessages(null);
		
		if(imageLoader != null){
			imageLoader.clear();
		}
		if(allAudioAdapter != null){
			allAudioAdapter.recycle();
		}
		if(hotAudioAdapter != null){
			hotAudioAdapter.recycle();
		}
		
		if(playerView != null){
			playerView.release();
		}
		
		super.onDestroy();
	}
  
	@Override
	public void onResume() {
		//触发adapter更新状态
		if(allAudioAdapter != null){
		  allAudioAdapter.notifyDataSetChanged();
		}
		if(hotAudioAdapter != null){
			hotAudioAdapter.notifyDataSetChanged();
		}
		  
		// If the logged-in user changed since onCreate, the screen restarts itself with the same
		// circle. CLEAR_TOP and finish keep a single instance, and the restart rebuilds the
		// membership-dependent state.
		if(userId != AppApplication.UserSession.getUserId()){
			Intent intent = new Intent();
			intent.setClass(this, CircleDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("circle", circle);
			startActivity(intent);
			finish();
		}
		

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Initialised with the other fields before onCreate runs, so the adapters and retry posts get
	 * a non-null handler.
	 */
	Handler handler = new HandlerCallback(this);
}
