/*
 * Shows one square activity: a list header with its title, two tabs, a player and a placeholder
 * area, followed by a ranking list or a newest list of audio entries in the same RefreshListView.
 * onCreate reads the "square" extra for the activity id. initViews then builds the header and its
 * listeners, and initData queues a SquareNewestLoader and opens the ranking tab. Network work runs
 * on the AppManager thread pool. loadNewestRank, loadRank and loadActivityInfo parse JSON there
 * and post message codes 3, 2 and 1 to SquareHandler, with 400 for failures. Each tab keeps its
 * own list, adapter, page, page count and saved row, and contentLayout shows the loading, no-data
 * or network-error view.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.AudioListAdapter3;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.SquareActivityAudio;
import com.galvivan.bean.Square;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.AppManager;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.RecordAudioActivity;
import com.galvivan.customview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareYiSayActivity extends Activity implements View.OnClickListener {
	RefreshListView listView;
	RelativeLayout contentLayout; //headerView中的占位布局，用于显示加载、无网络或无数据视图
	private Button backButton, addAudioButton,
				   showAllButton,showHotButton;
	ImageView headerImage;//listview顶部视图headerView控件

	TextView titleText; //listview顶部视图headerView控件
	TextView detailText; //listview顶部视图headerView控件
	private ImageView avatarImage; //listview顶部视图headerView控件
	private View loadingFootView, networkErrorView, noDataView, headerView;

	private PlayerViewLinearLayout playerView;
	private Square intentActivityInfo; //上个页面传来的数据
	private long activityId;
	private AppApplication app;
	NetworkHelper httpClient;
	ImageLoader localCache;
	//活动的url
	private String activityUrl = "galvivan/api_web/api/square/activity";
	Square activityInfo;
	private TextView markView;
	/**
	 * switchTab treats any value other than TAB_RANK as the newest tab.
	 */
	final int TAB_RANK = 1;
	ArrayList rankList = new ArrayList();
	ArrayList newestList = new ArrayList();
	final int TAB_NEWEST = 2;
	AudioListAdapter3 rankAdapter;
	AudioListAdapter3 newestAdapter;
	/**
	 * -1 means no tab has been shown yet; switchTab uses it to build the first tab, and animateTab
	 * uses it to skip the first animation.
	 */
	int currentTab = -1;
	/**
	 * Page numbers start at 1 and page counts at 0 until a response sets them.
	 */
	int rankPage = 1;                //排行榜页数
	int newestPageCount = 0;         //最新页码总数
	int newestPage = 1;              //最新页数
	int rankPageCount = 0;           //排行榜页码总数
	/**
	 * First visible row saved per tab, plus a pixel offset shared by both tabs, passed to
	 * setSelectionFromTop when switchTab returns to a tab that already has rows.
	 */
	int savedRankOffset = 0;
	int savedNewestOffset = 0;
	int audioOffsetPosition;

	/**
	 * Receives the results posted by the worker-thread loaders; it is also handed to both
	 * adapters.
	 */
	Handler handler = new SquareHandler(this);
	/**
	 * Shared by both list loaders: each successful response overwrites it with the server's
	 * last_request_time, but only loadNewestRank sends it back (loadRank always sends 0).
	 */
	private int lastRequestTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_galvivan);
		// Inflated before initViews, which looks up every header control inside this view.
		headerView = View.inflate(SquareYiSayActivity.this,
				R.layout.squareyisay_headview, null);//headerView的头部需要填充数据
		intentActivityInfo = (Square) getIntent().getSerializableExtra("square");
		// The "square" extra is required: without it intentActivityInfo is null and this call
		// throws a NullPointerException.
		activityId = intentActivityInfo.getActivityId();
		app = (AppApplication) this.getApplication();

		initViews();//实例化UI元素
		initData();
	}

	private void initViews() {
		addAudioButton = findViewById(R.id.btn_addaudio);
		listView = findViewById(R.id.lv_circledetails);

		listView.setHeaderViewFlag(false);
		addAudioButton.setText("添加活动声音");
		addAudioButton.setOnClickListener(this);
		//显示刷新数据动态
		listView.setOnRefreshListener(new SquareRefreshListener(this));
		// Runs before initData, because switchTab and the placeholder methods use contentLayout,
		// which is looked up inside headerView here.
		initHeaderViews();
		listView.addHeaderView(headerView);


		//listview的滚动监听器
		listView.setOnScroll(new SquareScrollListener(this));
	}

	private void initHeaderViews() {

		headerImage = headerView.findViewById(R.id.iv_headview_top);

		backButton = headerView.findViewById(R.id.btn_circledetailsback);
		titleText = headerView.findViewById(R.id.tv_headview_activity);
		detailText = headerView.findViewById(R.id.tv_headview_detail);

		showAllButton = headerView.findViewById(R.id.btn_showallaudio);
		showHotButton = headerView.findViewById(R.id.btn_showhotaudio);
		avatarImage = (CircleImageView) headerView.findViewById(R.id.iv_circlehead);
		playerView = headerView.findViewById(R.id.pv_findfragment);
		markView = headerView.findViewById(R.id.tv_mark);
		//headerView的listview布局，没有网络时加载没有网络视图
		contentLayout = headerView.findViewById(R.id.sparelayout);
		//触屏标记宽度
		markView.setWidth(app.screenWidth / 2);

		//监听
		avatarImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		showAllButton.setOnClickListener(this);
		showHotButton.setOnClickListener(this);
	}

	/**
	 * Creates the network helper and image loader only if they are absent, then queues a
	 * SquareNewestLoader task and, through switchTab(TAB_RANK), the first ranking load. The item
	 * click listener is set after both are queued.
	 */
	private void initData() {
		//网络访问对象
		if (httpClient == null)
			httpClient = new NetworkHelper(this);
		if (localCache == null)
			localCache = new ImageLoader(this);

		AppManager.getInstance().getThreadPool().execute(new SquareNewestLoader(this));
		switchTab(TAB_RANK);//显示排行榜

		listView.setOnItemClickListener(new SquareItemClickListener(this));

	}

	/**
	 * Does nothing when the tab is already shown. The first visit to a tab creates its adapter,
	 * shows the loading placeholder and queues loadTab. Later visits reattach the existing
	 * adapter, then either show the no-data view for an empty list or restore the saved scroll
	 * position.
	 */
	private void switchTab(int tab) {
		if(tab != currentTab) {
			contentLayout.removeAllViews();
			if(tab == TAB_RANK) {
				// The selected tab's button turns green and the other grey.
				showAllButton.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				showHotButton.setTextColor(getResources().getColor(R.color.text_mblack_666666));
				if(rankAdapter == null) {
					rankAdapter = new AudioListAdapter3(rankList, this, localCache,
							app.playService, handler);
					listView.setAdapter(rankAdapter);
					showLoadingFoot();// 加载更多
					loadTab(TAB_RANK);
				}else {
					listView.setAdapter(rankAdapter);
					if(rankList.isEmpty()) {
						showNoData();
					}else {
						listView.setSelectionFromTop(savedRankOffset, audioOffsetPosition);
					}
				}
				// animateTab runs while currentTab still holds the previous tab; if currentTab
				// were set first, animateTab would return at once and the marker would not move.
				animateTab(TAB_RANK);
			}else {
				showAllButton.setTextColor(getResources().getColor(R.color.text_mblack_666666));
				showHotButton.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				if(newestAdapter == null) {
					newestAdapter = new AudioListAdapter3(newestList, this, localCache,
							app.playService, handler);
					listView.setAdapter(newestAdapter);
					showLoadingFoot();// 加载更多
					loadTab(TAB_NEWEST);
				}else {
					listView.setAdapter(newestAdapter);
					if(newestList.isEmpty()) {
						showNoData();
					}else {
						listView.setSelectionFromTop(savedNewestOffset, audioOffsetPosition);
					}
				}
				animateTab(TAB_NEWEST);
			}
			currentTab = tab;
		}
	}

	/**
	 * Swaps contentLayout to the loading view, which is inflated on the first call and reused
	 * after that.
	 */
	public void showLoadingFoot() {
		contentLayout.removeAllViews();
		if (loadingFootView == null) {
			loadingFootView = LayoutInflater.from(SquareYiSayActivity.this)
					.inflate(R.layout.listview_refreshmorefoot, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
			loadingFootView.setLayoutParams(params);
		}
		contentLayout.addView(loadingFootView);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.iv_circlehead:
				break;
			case R.id.btn_circledetailsback:
				finish();
				break;
			case R.id.btn_addaudio:
				// checkLogin returns true after it has already opened the login screen, so the
				// empty branch has nothing left to do. A logged-in user goes to recording with
				// activityInfo, which stays null until loadActivityInfo has succeeded.
				if (checkLogin() == true) {

				} else {
					intent = new Intent();
					intent.putExtra("square", activityInfo);
					intent.setClass(SquareYiSayActivity.this, RecordAudioActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_showallaudio:
				switchTab(TAB_RANK);
				break;
			case R.id.btn_showhotaudio:
				switchTab(TAB_NEWEST);
				break;
		}
	}

	/**
	 * Runs a SquareTabLoader for the given tab on the AppManager thread pool, off the UI thread.
	 */
	final void loadTab(int tab) {
		AppManager.getInstance().getThreadPool().execute(new SquareTabLoader(this, tab));
	}
	/**
	 * Fetches newestPage, 10 items per page, on a worker thread; the handler appends the page to
	 * newestList, so earlier pages stay in front. A code other than 200 or unparsable JSON posts
	 * 400; a null response posts nothing.
	 */
	protected void loadNewestRank() {
		// The request carries the user, the activity, newestPage with 10 rows per page, and the
		// last_request_time kept from the previous successful list response of either tab.
		Map paramsMap1 = new HashMap();
		paramsMap1.put("user_id", AppApplication.currentUser.getUserId());
		paramsMap1.put("last_request_time", lastRequestTime);
		paramsMap1.put("activity_id", activityId);
		paramsMap1.put("page", newestPage);
		paramsMap1.put("per_page", 10);
		String url = "galvivan/api_web/api/square/newest_rank";
		String strResult2 = httpClient.request(url, paramsMap1, false);
		if (strResult2 != null) {
			try {
				JSONObject jsonObject = new JSONObject(strResult2);
				int status = jsonObject.getInt("code");
				if (status == 200) {
					JSONObject data = jsonObject.getJSONObject("data");
					// page_count and last_request_time are stored before the rows are parsed, so
					// they stay updated even when a later row throws and the page is dropped.
					newestPageCount = data.getInt("page_count");
					lastRequestTime = data.getInt("last_request_time");
					JSONArray signinfo = data.getJSONArray("list");
					// The page is gathered here and added to the list on the handler's thread, where
					// the adapter is told. Any missing key throws JSONException and drops the page.
					ArrayList items = new ArrayList();
					for (int i = 0; i < signinfo.length(); i++) {
						JSONObject userinfomation = signinfo
								.getJSONObject(i);
						SquareActivityAudio audio = new SquareActivityAudio();

						audio.setRfId(userinfomation.getInt("rf_id"));
						audio.setUserId(userinfomation.getInt("user_id"));
						audio.setAprId(userinfomation.getInt("apr_id"));
						audio.setActivityId(userinfomation.getInt("activity_id"));
						audio.setVoiceId(userinfomation.getInt("voice_id"));
						audio.setVoteCount(userinfomation.getInt("vote_count"));
						audio.setVoiceName(userinfomation.getString("voice_name"));
						audio.setVoicePath(userinfomation.getString("voice_path"));
						audio.setVoiceLength(userinfomation.getInt("voice_length"));
						audio.setReleaseTime(userinfomation.getString("release_time"));
						audio.setPlayCount(userinfomation.getInt("play_count"));
						audio.setCommentCount(userinfomation.getInt("comment_count"));
						audio.setForwardCount(userinfomation.getInt("forward_count"));
						audio.setLikeCount(userinfomation.getInt("like_count"));
						audio.setAvatar(userinfomation.getString("avatar"));
						audio.setNickname(userinfomation.getString("nickname"));
						audio.setPicturePath(userinfomation.getString("picture_path"));
						audio.setUserLevel(userinfomation.getInt("user_level"));
						items.add(audio);
					}
					// Passes the current page and page count to the list, for example page 2 of 5;
					// newestPage itself is not advanced in this method.
					listView.setItemCounts(newestPage, newestPageCount);
					Message message = handler.obtainMessage();
					// Code 3 marks a newest page for the handler; message.obj carries the parsed
					// rows.
					message.what = 3;
					message.obj = items;
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage();
					message.what = 400;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = handler.obtainMessage();
				message.what = 400;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Same request shape as loadNewestRank, but always sends last_request_time 0 and fills
	 * rankList. A null response, a non-200 code or a JSONException posts 400.
	 * user_level is not read here.
	 */
	protected void loadRank() {
		// Same fields as the newest request, but the page comes from rankPage.
		Map paramsMap = new HashMap();
		paramsMap.put("user_id", AppApplication.currentUser.getUserId());
		paramsMap.put("last_request_time", 0);
		paramsMap.put("activity_id", activityId);
		paramsMap.put("page", rankPage);
		paramsMap.put("per_page", 10);
		String url = "galvivan/api_web/api/square/rank";
		String strResult = httpClient.request(url, paramsMap, false);
		if (strResult != null) {
			try {
				JSONObject jsonObject1 = new JSONObject(strResult);
				int status = jsonObject1.getInt("code");
				if (status == 200) {
					JSONObject data = jsonObject1.getJSONObject("data");
					// rankPageCount and the shared lastRequestTime are set before the rows are
					// parsed, so a failing row still leaves them updated.
					rankPageCount = data.getInt("page_count");

					lastRequestTime = data.getInt("last_request_time");
					JSONArray signinfo = data.getJSONArray("list");
					ArrayList items = new ArrayList();
					for (int i = 0; i < signinfo.length(); i++) {
						JSONObject userinfomation = signinfo
								.getJSONObject(i);

						SquareActivityAudio audio = new SquareActivityAudio();

						// getInt and getString throw on a missing key, and getInt also throws on a
						// value that is not a number, so one bad row sends 400 for the whole page.
						audio.setRfId(userinfomation.getInt("rf_id"));
						audio.setUserId(userinfomation.getInt("user_id"));
						audio.setAprId(userinfomation.getInt("apr_id"));
						audio.setActivityId(userinfomation.getInt("activity_id"));
						audio.setVoiceId(userinfomation.getInt("voice_id"));
						audio.setVoteCount(userinfomation.getInt("vote_count"));

						audio.setVoiceName(userinfomation.getString("voice_name"));
						audio.setVoicePath(userinfomation.getString("voice_path"));
						audio.setVoiceLength(userinfomation.getInt("voice_length"));
						audio.setReleaseTime(userinfomation.getString("release_time"));
						audio.setPlayCount(userinfomation.getInt("play_count"));
						audio.setCommentCount(userinfomation.getInt("comment_count"));
						audio.setForwardCount(userinfomation.getInt("forward_count"));
						audio.setLikeCount(userinfomation.getInt("like_count"));
						audio.setAvatar(userinfomation.getString("avatar"));
						audio.setNickname(userinfomation.getString("nickname"));
						audio.setPicturePath(userinfomation.getString("picture_path"));
						items.add(audio);

					}
					listView.setItemCounts(rankPage, rankPageCount);
					Message message = handler.obtainMessage();
					// Code 2 marks a ranking page for the handler; message.obj carries the parsed
					// rows.
					message.what = 2;
					message.obj = items;
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage();
					message.what = 400;
					handler.sendMessage(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Message message = handler.obtainMessage();
				message.what = 400;
				handler.sendMessage(message);
			}
		} else {
			Message message = handler.obtainMessage();
			message.what = 400;
			handler.sendMessage(message);
		}
	}

	/**
	 * Fetches the details for activityId; on code 200 it fills activityInfo and posts code 1. A
	 * null response, another code or a JSONException posts nothing.
	 */
	final void loadActivityInfo() {
		Map  paramsMap = new HashMap();
		paramsMap.put("user_id", AppApplication.currentUser.getUserId());
		paramsMap.put("activity_id", activityId);

		String strResult4 = httpClient.request(activityUrl, paramsMap, false);
		if (strResult4 != null) {
			try {
				JSONObject jsonObject3 = new JSONObject(strResult4);
				int status = jsonObject3.getInt("code");
				if (status == 200) {
					JSONObject activity = jsonObject3
							.getJSONObject("data");
					// activityInfo is replaced before any key is read, so a missing key leaves a
					// partly filled Square in the field and sends no message.
					activityInfo = new Square();
					activityInfo.setUserId(activity.getInt("user_id"));
					activityInfo.setActivityId(activity.getInt("activity_id"));
					activityInfo.setActivityName(activity.getString("name"));
					activityInfo.setActivityBrief(activity.getString("text_desc"));
					activityInfo.setVoicePic(activity.getString("ad_pic"));
					activityInfo.setDetailUrl(activity.getString("detail_url"));
					activityInfo.setRelTopic(activity.getString("rel_topic"));
					activityInfo.setRelGroupId(activity.getInt("rel_group_id"));
					activityInfo.setActivityType(activity.getInt("type"));
					Message message = handler.obtainMessage();
					// Sent only after every field is set, so the handler sees a complete
					// activityInfo with code 1.
					message.what = 1;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Replaces the placeholder with the network-error view; the view and its SquareRetryListener
	 * are created on the first call and reused after that.
	 */
	public void showNetworkError() {
		contentLayout.removeAllViews();
		if (networkErrorView == null) {
			networkErrorView = LayoutInflater.from(
					SquareYiSayActivity.this).inflate(R.layout.mr_networkerror,
					null);
			Button retrybutton = networkErrorView
					.findViewById(R.id.btn_network);
			retrybutton.setOnClickListener(new SquareRetryListener(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
			networkErrorView.setLayoutParams(params);
		}
		contentLayout.addView(networkErrorView);
	}

	/**
	 * Slides markView by half the screen width: right for the newest tab, back to 0 for the
	 * ranking tab. With a 1080-pixel screen, switching to newest moves it from 0 to 540. Nothing
	 * runs on the first call, when currentTab is -1.
	 */
	private void animateTab(int tab) {
		if (tab == currentTab)
			return;
		TranslateAnimation animation1 = null;
		if (currentTab != -1) {
			if (tab == TAB_RANK) {
				animation1 = new TranslateAnimation(app.screenWidth / 2, 0, 0, 0);
			}
			else {
				animation1 = new TranslateAnimation(0, app.screenWidth / 2, 0, 0);
			}
			animation1.setFillAfter(true);// True:图片停在动画结束位置
			animation1.setDuration(500);
			markView.startAnimation(animation1);
		}
	}

	/**
	 * Shows the no-data message in the header placeholder; the rows of the current adapter are not
	 * touched.
	 */
	public void showNoData() {
		contentLayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(SquareYiSayActivity.this).inflate(
					R.layout.mr_public_nodata, null);
			TextView textView = noDataView
					.findViewById(R.id.tv_msgtext);
			textView.setText("没有找到相关数据！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
			noDataView.setLayoutParams(params);
		}
		contentLayout.addView(noDataView);
	}

	//具有登录界面跳转
	private boolean checkLogin() {
		// Returns true after starting LoginActivity when the user is not logged in or has user id
		// 0; false means the caller may go on.
		if (!AppConfig.isLogin || AppApplication.currentUser.getUserId() == 0) {
			Intent intent = new Intent();
			intent.setClass(SquareYiSayActivity.this,
					LoginActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both tab adapters and drops the references, then releases the header player.
		if(rankAdapter != null) {
			rankAdapter.release();
			rankAdapter = null;
		}
		if(newestAdapter != null) {
			newestAdapter.release();
			newestAdapter = null;
		}
		playerView.release();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The header player is paused with the activity and resumed in onResume.
		playerView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playerView.resume();
	}
}
