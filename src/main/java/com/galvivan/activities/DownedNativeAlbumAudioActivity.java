/*
 * Shows the downloaded audios of one album, which the caller passes as a DownloadTask. onCreate
 * fills the header from that task and attaches an adapter over audioList. It then hides the list
 * behind a loading placeholder and starts LoadAudiosThread. contentContainer shows either the
 * loading view or the empty view while the list is hidden, and both views are inflated once and
 * reused. The sort button flips sortOrder between 0 and 1, empties the list and repeats the same
 * loading sequence.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.DownAlbumAudioAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.db.DownLoadAudioDao;
import com.galvivan.entity.DownloadTask;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the downloaded audios of one album from DownLoadAudioDao. They load on a background thread, and
 * the order can be toggled.
 */
public class DownedNativeAlbumAudioActivity extends Activity implements View.OnClickListener{
		
		/**
		 * 下载数据库
		 */
		DownLoadAudioDao downloadDatabase;
		
		/**
		 * 视图
		 */
		ListView albumAudioList;
		private Button backButton,sortButton;
		private TextView albumNameView;
		TextView audioCountView;
		/**
		 * Placeholder area that takes the list's place: showLoading and showEmpty hide the list
		 * and put exactly one view in here.
		 */
		RelativeLayout contentContainer;
		private PlayerViewLinearLayout playerView;
		
		/**
		 * 传递过来的数据
		 */
		DownloadTask downAlbum;
		
		/**
		 * 声音列表
		 */
		ArrayList audioList = new ArrayList();
		
		/**
		 * 排序声音列表
		 */
		ArrayList sortedAudioList = new ArrayList();
		
		
		/**
		 * Intent
		 */
		private Intent intent;
		/**
		 * Wraps the same audioList instance, so clearing that list and notifying the adapter
		 * empties the visible rows.
		 */
		DownAlbumAudioAdapter audioAdapter;
		private ImageLoader imageLoader;
		private AppApplication application;
		
		/**
		 * 声音排序 0:顺序  1:逆序
		 */
		int sortOrder = 0;
		
		boolean hasLoaded = false;
		
		/**
		 * 等待页面
		 */
		private View loadingView,emptyView;
		
		private final int minAudioCount = 20;
		
		private final int pageSize = 200;
		private final int pageOffset = 211;
		
		private final int handlerCode222 = 222;
		
		/**
		 * Built with this activity and handed to the adapter in onCreate.
		 */
		Handler handler = new AudioHandler(this);
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.downednativealbum_main);
			downloadDatabase = new DownLoadAudioDao(this);
			intent = getIntent();
			application = (AppApplication)getApplication();
			
			// downAlbum is used on the next lines without a check, so the Intent has to carry a
			// DownloadTask under "downAlbum".
			downAlbum = ((DownloadTask)intent.getSerializableExtra("downAlbum"));
			albumAudioList = findViewById(R.id.downednativealbumlv);
			audioCountView = findViewById(R.id.tv_downalbumaudionum);
			playerView = findViewById(R.id.pv_downednativealbum);
			// The count comes from the passed task's downloaded count, not from the size of the
			// list that is loaded later, so the two can differ.
			audioCountView.setText("声音数(" + downAlbum.getDownloadedCount() + ")");
			albumNameView = findViewById(R.id.tv_downedalbumname);
			albumNameView.setText(downAlbum.getAlbumName());
			
			//排序按钮
			sortButton = findViewById(R.id.btn_sortbtn);
			//加排序监听
			sortButton.setOnClickListener(this);
			
			
			imageLoader = ImageLoader.getInstance();
			backButton = findViewById(R.id.btn_downednativealbumback);
			backButton.setOnClickListener(this);
			
			contentContainer = findViewById(R.id.downednativealbumlvsparelayout);
			// The adapter gets the handler as well as the list, so rows can post messages back to
			// this activity.
			audioAdapter = new DownAlbumAudioAdapter(audioList, this,handler); //初始化适配器
			albumAudioList.setAdapter(audioAdapter); //给列表添加适配器
			
			//加载数据
			showLoading();
			// The placeholder is shown before the thread starts, so the loading view is visible
			// for the whole load.
			loadAudios();
			super.onCreate(savedInstanceState);
		}
		
		
		/**
		 * 加载等待页面
		 */
		public void showLoading(){
			/*初始化内容*/
			if(albumAudioList.getVisibility() == View.VISIBLE){
				albumAudioList.setVisibility(View.GONE);
			}
			if(contentContainer.getVisibility() == View.GONE){
				contentContainer.setVisibility(View.VISIBLE);
			}
			// Clearing first keeps only one placeholder in the container. It also frees the cached
			// loadingView from its parent, so it can be added again on a later call.
			contentContainer.removeAllViews();
			
			// Inflated only on the first call and kept in the field for every later reload.
			if(loadingView == null){
				loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
				loadingView.setLayoutParams(params);
			}
			contentContainer.addView(loadingView);
		}
		
		
		/**
		 * 无内容页面
		 */
		public void showEmpty(){
			/*初始化内容*/
			if(albumAudioList.getVisibility() == View.VISIBLE){
				albumAudioList.setVisibility(View.GONE);
			}
			if(contentContainer.getVisibility() == View.GONE){
				contentContainer.setVisibility(View.VISIBLE);
			}
			// Same steps as showLoading: the list is hidden, any loading view is removed, and the
			// cached empty view is added.
			contentContainer.removeAllViews();
			
			if(emptyView == null){
				emptyView = LayoutInflater.from(this).inflate(R.layout.mr_noaudio_album, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
				emptyView.setLayoutParams(params);
			}
			contentContainer.addView(emptyView);
		}

		/**
		 * 读取声音列表
		 */
		private void loadAudios(){
			// Starts a new LoadAudiosThread, given this activity, on every call: once from
			// onCreate and again on each sort toggle.
			new LoadAudiosThread(this).start();
		}
		
		
		/**
		 * 点击事件
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_downednativealbumback:{
				finish();
				break;
			}
			case R.id.btn_sortbtn:{ // 播放顺序
				// Toggle trace: sortOrder 0 becomes 1 and the button shows the inverted-order
				// icon; pressing again gives 0 and the sequence icon.
				if(sortOrder == 1){ //逆序
					sortOrder = 0;
					Drawable bannerTitleImage = getResources().getDrawable(R.drawable.icon_downalbumaudio_sequence);  
					// setCompoundDrawables uses the drawable's own bounds, so without setBounds
					// the icon would have zero size and not appear.
					bannerTitleImage.setBounds(0, 0, bannerTitleImage.getMinimumWidth(), bannerTitleImage.getMinimumHeight());  
					sortButton.setCompoundDrawables(bannerTitleImage, null, null, null); 
				}else{ //顺序
					sortOrder = 1;
					Drawable bannerTitleImage = getResources().getDrawable(R.drawable.icon_downalbumaudio_invertedorder);  
					bannerTitleImage.setBounds(0, 0, bannerTitleImage.getMinimumWidth(), bannerTitleImage.getMinimumHeight());  
					sortButton.setCompoundDrawables(bannerTitleImage, null, null, null); 
				}
				//清除数据
				audioList.clear();
				// The old rows disappear at once, before the reload in the new order begins.
				audioAdapter.notifyDataSetChanged();
				//显示加载等待
				showLoading();
				
				loadAudios();
				break;
			}
		
			default:
				break;
			}
		}
		
		
		
		
		@Override
		protected void onResume() {
			//刷新声音播放信息
			if(audioAdapter != null){
				audioAdapter.notifyDataSetChanged();
			}
			super.onResume();
		}


		@Override
		protected void onPause() {
			super.onPause();
		}


		@Override
		protected void onDestroy() {
			// Any exception from releasing the player is swallowed, so super.onDestroy still runs.
			try {
				playerView.release();
			} catch (Exception e) {
				//错误不记录
			}
			super.onDestroy();
		}
		
		
		
}
