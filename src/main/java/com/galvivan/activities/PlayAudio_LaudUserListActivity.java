/*
 * Shows users page by page in a ListView. Until data is shown, a container swaps between a loading
 * view, a network-error view and a no-data view. loadUsers blocks overlapping requests with the
 * loading flag, advances page and starts a LaudUserLoadThread. LaudUserListHandler,
 * LaudUserScrollListener and the footer's retry listener each hold this activity and drive later
 * loads and view changes. updateFooter uses page and total to decide whether a load-more footer is
 * shown. The account id captured in onCreate is rechecked in onResume, and a user edited on
 * another screen is merged back into its row in onActivityResult.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.UserPublicListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.audio.PlayAudioLaudUserPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paged list of the users who lauded the passed-in audio, or of the subscribers of the passed-in
 * album when no audio is given.
 */
public class PlayAudio_LaudUserListActivity extends Activity implements View.OnClickListener{
	ListView listView;
	RelativeLayout container;
	LoadMoreFooter footerLoader;
	private ImageLoader imageLoader;
	ArrayList users = new ArrayList();
	UserPublicListAdapter adapter;
	private Intent intent;
	private View loadingView, errorView, noDataView;
	AudioItem audio;
	Serializable album;
	TextView emptyView;
	ArrayList tempArray = new ArrayList();
	/**
	 * Row index checked in onActivityResult; -1 means no row, and results are ignored while it
	 * holds that value.
	 */
	int selectedIndex = -1;
	PlayAudioLaudUserPresenter presenter;
	private long cachedUserId;
	private final int MODE_FIRST = 1, REQUEST_USER_FIRST=200, REQUEST_USER_UPDATE=201, REQUEST_USER_LIST = 207;
	/**
	 * total is compared against page, e.g. page 2 with total 5 keeps a load-more footer. total 0
	 * makes notNetWorkView show the full error screen.
	 */
	int page = 0, pageSize = 40, offset = 0, total;
	/**
	 * Set in loadUsers to block overlapping loads; the offline path clears it after its delay.
	 */
	boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.playaudio_lauduserlist_main);
		intent = getIntent();
		audio = (AudioItem) intent.getSerializableExtra("audio");
		album = intent.getSerializableExtra("album");
		imageLoader = ImageLoader.getInstance();
		container = findViewById(R.id.laudlistsparelayout);
		listView = findViewById(R.id.lv_lauduserlist);
		listView.setOnScrollListener(scrollListener);
		((Button)findViewById(R.id.btn_lauduserback)).setOnClickListener(this);
		emptyView = findViewById(R.id.tv_nodatahintmsg);
		// The throwaway header is added before setAdapter and removed after it, so the list wraps
		// its adapter for header and footer views. This lets updateFooter add footers later, which
		// older platform versions otherwise refuse after setAdapter.
		TextView header = new TextView(this);
		listView.addHeaderView(header);
		// Account id at creation, compared again in onResume.
		cachedUserId = AppApplication.currentUser.getUserId();
		// Made here, not as a field: its stores need the activity's context, attached by now.
		presenter = new PlayAudioLaudUserPresenter(null, this);
		adapter = new UserPublicListAdapter(this, users, presenter, "PlayAudio_LaudUserListActivity");
		listView.setAdapter(adapter);
		listView.removeHeaderView(header);
		startLoadingView();
		loadUsers();
		super.onCreate(savedInstanceState);
	}
	Handler handler = new LaudUserListHandler(this);
	AbsListView.OnScrollListener scrollListener = new LaudUserScrollListener(this);
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_lauduserback:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == REQUEST_USER_LIST && data != null){
			Users userInfo = (Users)data.getSerializableExtra("user");
			// No selected row, no user, an empty list or a different user id leaves the list
			// untouched, and returning here also skips super.onActivityResult. Otherwise only
			// follow state, nickname, avatar and signature are copied into the row.
			if(selectedIndex == -1 || userInfo == null || users.isEmpty()
					|| userInfo.getUserId() != ((Users)users.get(selectedIndex)).getUserId()){
				return;
			}
			((Users)users.get(selectedIndex)).setFollow_state(userInfo.getFollow_state());
			((Users)users.get(selectedIndex)).setNickname(userInfo.getNickname());
			((Users)users.get(selectedIndex)).setAvatar(userInfo.getAvatar());
			((Users)users.get(selectedIndex)).setSignature(userInfo.getSignature());
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Hides the list, clears the container and adds one loading view, inflated on first use and
	 * reused afterwards.
	 */
	public void startLoadingView() {
		if(listView.getVisibility() == View.VISIBLE){
			listView.setVisibility(View.GONE);
		}
		if(container.getVisibility() == View.GONE){
			container.setVisibility(View.VISIBLE);
		}
		container.removeAllViews();
		if(loadingView == null){
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(params);
		}
		container.addView(loadingView);
	}
	public void notNetWorkView() {
		// Once total > 0, a failure is shown as a retry in the footer and the list stays.
		// Otherwise the footer is removed and the container shows the error screen, whose button
		// restarts loading.
		if(total>0){
			footerLoader.showRetry();
		}
		else{
			updateFooter(false, false);
			if(listView.getVisibility() == View.VISIBLE){
				listView.setVisibility(View.GONE);
			}
			if(container.getVisibility() == View.GONE){
				container.setVisibility(View.VISIBLE);
			}
			container.removeAllViews();
			if(errorView == null){
				errorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				Button btn = errorView.findViewById(R.id.btn_network);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startLoadingView();
						loadUsers();
					}
				});
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
				errorView.setLayoutParams(params);
			}
			container.addView(errorView);
		}
	}
	public void setNoDataView() {
		if(listView.getVisibility() == View.VISIBLE){
			listView.setVisibility(View.GONE);
		}
		if(container.getVisibility() == View.GONE){
			container.setVisibility(View.VISIBLE);
		}
		container.removeAllViews();
		if(noDataView == null){
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView txt = noDataView.findViewById(R.id.tv_msgtext);
			txt.setText("还没有人点赞呢！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		container.addView(noDataView);
	}
	/**
	 * Any existing footer is removed first so it is never attached twice. It is re-added only
	 * while haveData and page < total; e.g. page 5 with total 5 leaves no footer. needTransform
	 * then picks showLoading, otherwise showRetry.
	 */
	public void updateFooter(boolean haveData, boolean needTransform){
		if(footerLoader != null){
			listView.removeFooterView(footerLoader.getView());
		}
		if(haveData&&page<total){
			if(footerLoader == null){
				footerLoader = new LoadMoreFooter(this);
				footerLoader.setOnRetryListener(new LaudUserFooterClickListener(this));
			}
			//更新footer
			listView.addFooterView(footerLoader.getView());
			if(haveData&&needTransform){
				if(page>=total){
					listView.removeFooterView(footerLoader.getView());
				}
				footerLoader.showLoading();
			}
			else{
				footerLoader.showRetry();
			}
		}
	}
	/**请求更新*/
	final synchronized void loadUsers(){
		// One load at a time. page is incremented before the thread starts, so the first call
		// requests page 1.
		if(!loading){
			loading = true;
			if( presenter != null && NetworkUtil2.isNetworkAvailable(this)){
				page++;
				new LaudUserLoadThread(this).start();
			}
			else{
				// Offline or without a presenter, the flag is cleared and the error state shown
				// after 2000 ms, so calls during that wait are dropped.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loading = false;
						notNetWorkView();
					}
				}, 2000);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// A later loadUsers call sees null here and takes the delayed offline path instead of
		// starting a thread.
		presenter = null;
		if(imageLoader != null){
			// The loader comes from getInstance, so clearing its memory cache affects everything
			// sharing that instance.
			imageLoader.clearMemoryCache();
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {	
		// If the signed-in account changed while away, the screen relaunches itself with the same
		// audio and album extras and CLEAR_TOP, then finishes, so the list loads again for the new
		// account.
		if(cachedUserId != AppApplication.currentUser.getUserId()){
			Intent intent = new Intent();
			intent.setClass(PlayAudio_LaudUserListActivity.this, PlayAudio_LaudUserListActivity.class);
			intent.putExtra("audio", audio);
			intent.putExtra("album", album);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		super.onResume();
    }
	@Override
	public void onPause() {
		super.onPause();
	}
}
