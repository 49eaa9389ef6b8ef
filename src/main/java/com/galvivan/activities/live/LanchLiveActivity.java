/*
 * Lists the current user's booked live streams in a pull-to-refresh, swipe-to-delete list, filling
 * the FrameBaseActivity hooks for init, title view, content view and first load.
 * setUseSocketAndInit must run before loadMainRun, because it creates the presenter that
 * loadMainRun, the pull callbacks and delete use. The presenter's results come back through the
 * GroupContract.Model callbacks: requestGroupMembers for data and requestGroup for errors. These
 * update liveList, which the adapter shares, and the page state. pageIndex and the refreshing and
 * loadingMore flags carry the paging state between each request and its callback.
 */
package com.galvivan.activities.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melrorio.galvivan.R;
import com.galvivan.entity.LiveInfo;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.adapter.LauncherLiveAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.GroupContract;
import com.galvivan.customview.DeleteListView;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.RoundImageView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.presenters.follow.SearchListPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发起的直播界面
 *
 */
public class LanchLiveActivity extends FrameBaseActivity implements View.OnClickListener, GroupContract.Model{
	private DeleteListView listView;
	private RelativeLayout  newLiveLayout;
	private TextView newLiveText;
	private ImageView backButton;
	private PullToRefreshLayout refreshLayout;
	private LauncherLiveAdapter adapter;
	private SwipeMenuCreator menuCreator;
	private LeftRightConfirmDialog deleteDialog;
	/**
	 * Row index chosen in the swipe menu; read later when the delete dialog's right button is
	 * pressed.
	 */
	private int selectedPosition;
	private SharedPreferences preferences;
	private SearchListPresenter presenter;
	private List<LiveInfo> liveList = new ArrayList<LiveInfo>();
	/**
	 * The refreshing and loadingMore flags mark an in-flight pull gesture, so the callbacks know
	 * to call refreshFinish and loadmoreFinish.
	 */
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * 1-based page number: reset to 1 on refresh and increased on load-more; page 1 replaces the
	 * list, higher pages append to it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	@Override
	public Activity setActivityName() {
		return this;
	}

	@Override
	protected void setUseSocketAndInit() {
		Log.d("LanchLiveActivity", "setUseSocketAndInit");
		preferences = this.getSharedPreferences("galvivan", MODE_APPEND);
		loadPage.btn_noData.setVisibility(View.GONE);
		loadPage.rl_nodata.setVisibility(View.GONE);
		// Reconfigures the base class's error/empty page to show a no-bookings icon and message,
		// with its retry button and no-data layout hidden.
		loadPage.iv_getDataError.setImageResource(R.drawable.icon_launchlive_nobespeak);
		loadPage.tv_getDataError.setText("你没有预约中的直播");
		
		// Created here, before the views, so every later handler can use it.
		presenter = new SearchListPresenter(this, ModelFactory.createFeedbackDetailModel(this));
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		View view= View.inflate(LanchLiveActivity.this, R.layout.activity_launchlive, null);
		newLiveLayout = view.findViewById(R.id.rl_laucherlive_newlive);
		backButton = view.findViewById(R.id.iv_lanchlive_back); 
		newLiveText = view.findViewById(R.id.tv_laucherlive_newlive);
		backButton.setOnClickListener(this);
		// Opens the new-live screen; this list is not finished.
		newLiveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//1、跳转到新建直播界面
				Intent intent=new Intent(LanchLiveActivity.this, LanchNewLiveAvtivity.class);
				startActivity(intent);
			}
		});		
		return view;
	}

	@Override
	protected View onCreateSuccessView() {
		View view= View.inflate(this, R.layout.activity_device_groupsharevoice, null);
		refreshLayout = view.findViewById(R.id.refresh_device_groupshare);
		listView = view.findViewById(R.id.dlv_device_groupshare);
		
		//1.首先创建一个menuCreator，在创建适配器之前
		menuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 创建一个删除的item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.d(R.color.color_ff3b2f);
				deleteItem.c(R.drawable.bg_wishlist_delect);
				deleteItem.a(16);
				deleteItem.e(DensityUtil.dp2px(LanchLiveActivity.this, 68));
				menu.a(deleteItem);
				
			}
		};
		listView.setMenuCreator(menuCreator);
		
		//2.添加适配器
		adapter = new LauncherLiveAdapter(this, liveList);
		listView.setAdapter(adapter);
		
		//3.初始化监听器
		initListeners();
		
		// Called after the menu creator, adapter and listeners are in place, and with pageIndex
		// still 1.
		listView.setup(pageIndex, 100);
		
		return view;
	}
	
	/**
	 * 显示直播提醒对话框
	 */
	private void showPromptDialog(int layoutId, boolean isShowPreview){
		View view = View.inflate(this, layoutId, null);
		
		RoundImageView headerIcon = view.findViewById(R.id.riv_laucherlive_icon);
		TextView liveTitle = view.findViewById(R.id.tv_laucherlive_title);
		TextView liveDate = view.findViewById(R.id.tv_laucherlive_data);
		TextView liveTime = view.findViewById(R.id.tv_laucherlive_time);
		
		// Requires liveList to be non-empty; the prompt always describes the first entry.
		ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(liveList.get(0).getIconPath()),headerIcon);
		liveTitle.setText(liveList.get(0).getTitle());
		// The formatted start time must contain "-": the part before it is the date and the part
		// after it is the time, so a string without "-" makes timeDesc[1] fail.
		String[] timeDesc = TimeUtil.formatDateTime(liveList.get(0).getStartTime()).split("-");
		liveDate.setText(timeDesc[0]);
		liveTime.setText(timeDesc[1] + "开播");
		
		final Dialog dialog = new Dialog(this, R.style.matte_guide_dialog);
		ImageView ivIknow = view.findViewById(R.id.iv_iknow); 
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);//设置居中显示
		dialog.setContentView(view, params);
		// Tapping outside closes the dialog without writing FirstLive, so the prompt comes back on
		// the next successful load.
		dialog.setCanceledOnTouchOutside(true);
		
		ivIknow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				// Only this button clears FirstLive, which stops requestGroupMembers from showing
				// the prompt again.
				preferences.edit().putBoolean("FirstLive", false).commit();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout refreshView) {
				// Refresh restarts at page 1, so requestGroupMembers clears and replaces the list.
				pageIndex=1;
				presenter.loadList(AppApplication.currentUser.getUserId(), pageIndex, pageSize);
				refreshing = true;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout refreshView) {
				pageIndex++;
				presenter.loadList(AppApplication.currentUser.getUserId(), pageIndex, pageSize);
				loadingMore = true;
			}
		});
		
		deleteDialog = new LeftRightConfirmDialog(this);
		deleteDialog.setButtonTexts("取消", "删除");
		deleteDialog.setConfirmListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onClickRight() {
				// Asks the presenter to unset the booking for this live id, then removes the row
				// locally right away, without waiting for a reply.
				presenter.setFollowed(AppApplication.currentUser.getUserId(), 
						liveList.get(selectedPosition).getId(), false);
				liveList.remove(selectedPosition);
				showPageState(checkData(liveList));
				adapter.notifyDataSetChanged();
				
			}			
		});
		
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only records the row; nothing is deleted until the dialog's right button is
				// pressed.
				selectedPosition = position;
				deleteDialog.showMessage("确定删除你的直播预约吗？");
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(LanchLiveActivity.this, LiveBroadcastActivity.class);
				// The cast requires the LiveInfo object to be Serializable at runtime, or putExtra
				// fails.
				intent.putExtra("live", (Serializable) liveList.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void loadMainRun() {
		Log.d("LanchLiveActivity", "loadMianrun");
		// Always loads page 1 with 10 items, matching the initial pageIndex and pageSize.
		presenter.loadList(AppApplication.currentUser.getUserId(), 1, 10);
	}

	@Override
	protected void refreshOrLoadView() {
		Log.d("LanchLiveActivity", "rfresh");
	}
	
	@Override
	protected void onDestroy() {
		Log.d("LanchLiveActivity", "destory");
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.iv_lanchlive_back:
			finish();
			break;
		}
	}

	@Override
	public void requestGroupMembers(long groupId, List<LiveInfo> memberList) {
		// For a null or empty result, any active pull is finished, and the empty page appears only
		// when page 1 was requested. An empty load-more keeps the rows already shown.
		if(memberList == null || memberList.isEmpty()){
			if(refreshLayout != null && (refreshing | loadingMore)){
				refreshing = false;
				loadingMore = false;
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				if (pageIndex == 1) {
					showPageState(FrameLoadLayout.PageState.empty);
				}
			}else {
				if (pageIndex == 1) {
					showPageState(FrameLoadLayout.PageState.empty);
				}
			}
			return;
		}
		
		// With 10 rows shown, a refresh returning 3 items leaves 3 rows; a following page 2
		// returning 4 makes 7.
		if (pageIndex == 1 && liveList.size() > 0) {
			liveList.clear();
		}
		liveList.addAll(memberList);
		showPageState(FrameLoadLayout.PageState.success);
		adapter.notifyDataSetChanged();
		// FirstLive defaults to true, so the prompt appears after every non-empty load until its
		// button is pressed.
		if (preferences.getBoolean("FirstLive", true)) {
			showPromptDialog(R.layout.layout_lanchlive_prompt, true);
		}
		
		// Both finish calls are made whichever gesture was active, and then both flags are
		// cleared.
		if(refreshLayout != null && (refreshing | loadingMore)){
			refreshing = false;
			loadingMore = false;
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	@Override
	public  void requestGroup(int status, String msg) {
		Log.d("LanchLiveActivity", "msg:" + msg);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// Any pending pull is stopped even on failure, so the list does not stay in its loading
		// state.
		if(refreshLayout != null && (refreshing | loadingMore)){
			refreshing = false;
			loadingMore = false;
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
		
		// Status 504 only shows the toast and keeps the current page; any other status switches to
		// the empty page.
		if (status != 504) {
			showPageState(FrameLoadLayout.PageState.empty);
		}
	}
}
