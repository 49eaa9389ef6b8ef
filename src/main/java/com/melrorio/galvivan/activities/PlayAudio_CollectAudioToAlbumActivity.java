/*
 * Lists albums through CollectToAlbumListAdapter, which receives the current user id, presenter
 * and handler. addAudioToAlbum adds the passed-in audio to the album at a chosen position on an
 * AddToAlbumThread. Until data arrives, the container shows the loading, network-error or no-data
 * view that the three ListViewImpl callbacks build. AlbumLoadThread fetches the list and
 * CollectAlbumHandler, built on this activity, receives the results. Albums created in
 * AlbumAddAndEditActivity are appended from onActivityResult.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.CollectToAlbumListAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.dialog.LoadingDialog;

import java.util.ArrayList;

public class PlayAudio_CollectAudioToAlbumActivity extends Activity implements View.OnClickListener, ListViewImpl{
	ListView albumList;
	RelativeLayout container;
	CollectToAlbumListAdapter albumAdapter;
	private Intent intent;
	private ImageLoader imageLoader;
	LoadingDialog loadingDialog;
	AudioItem audio;
	private View loadingView, errorView, noDataView;
	/**
	 * Built with the activity when the instance is constructed. onDestroy sets it to null, which
	 * sends loadAlbums down the offline path.
	 */
	NetworkHelper presenter = new NetworkHelper(this);
	ArrayList albums = new ArrayList();
	private final int MODE_ONE = 1, REQUEST_ALBUM_ADD=200, REQUEST_ALBUM_EDIT=201, REQUEST_ALBUM_SELECT = 206, REQUEST_ALBUM_DELETE = 203, REQUEST_ALBUM_LIST = 220;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.playaudio_collectaudiotoalbum_main);
		intent = getIntent();
		audio = (AudioItem) intent.getSerializableExtra("audio");
		imageLoader = new ImageLoader(this);
		loadingDialog = new LoadingDialog(this);
		container = findViewById(R.id.collectalbumlistsparelayout);
		albumList = findViewById(R.id.lv_collectalbum);
		((Button)findViewById(R.id.btn_collectalbumback)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_addnewalbum)).setOnClickListener(this);
		TextView headerView = new TextView(this);
		albumList.addHeaderView(headerView);
		// handler is a field initializer, so it already exists here when it is passed to the
		// adapter.
		albumAdapter = new CollectToAlbumListAdapter(albums, this, imageLoader, AppApplication.currentUser.getUserId(), presenter, handler);
		albumList.setAdapter(albumAdapter);
		albumList.removeHeaderView(headerView);
		startLoadingView();
		loadAlbums();
		super.onCreate(savedInstanceState);
	}
	Handler handler = new CollectAlbumHandler(this);
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The editor is opened with actionType 0, and its result comes back under
		// REQUEST_ALBUM_LIST.
		case R.id.btn_addnewalbum:
			intent = new Intent();
			intent.setClass(this, AlbumAddAndEditActivity.class);
			intent.putExtra("actionType", 0);
			startActivityForResult(intent, REQUEST_ALBUM_LIST);
			break;
		case R.id.btn_collectalbumback:
			finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An album in the result is appended to the end of the list; a missing intent or album
		// leaves the list unchanged.
		if( requestCode == REQUEST_ALBUM_LIST && data != null){
			Album album = (Album)data.getSerializableExtra("album");
			if(album != null){
				albums.add(album);
				albumAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void startLoadingView() {
		if(albumList.getVisibility() == View.VISIBLE){
			albumList.setVisibility(View.GONE);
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
	@Override
	public void notNetWorkView() {
		// Always replaces the list with the error screen, whose button shows the spinner again and
		// reloads.
		if(albumList.getVisibility() == View.VISIBLE){
			albumList.setVisibility(View.GONE);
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
					loadAlbums();
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
			errorView.setLayoutParams(params);
		}
		container.addView(errorView);
	}
	@Override
	public void setNoDataView() {
		if(albumList.getVisibility() == View.VISIBLE){
			albumList.setVisibility(View.GONE);
		}
		if(container.getVisibility() == View.GONE){
			container.setVisibility(View.VISIBLE);
		}
		container.removeAllViews();
		if(noDataView == null){
			// Inflated once and reused, with its message set only on that first inflation.
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView txt = noDataView.findViewById(R.id.tv_msgtext);
			txt.setText(AppConfig.formatText("还没有专辑呢,先去创建一个吧！"));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		container.addView(noDataView);
	}
	/**
	 * No overlap guard here: each online call starts another AlbumLoadThread. Offline, the error
	 * view appears after 2000 ms.
	 */
	final synchronized void loadAlbums(){
		if( presenter != null && presenter.isNetworkAvailable()){
			new AlbumLoadThread(this).start();
		}
		else{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notNetWorkView();
				}
			}, 2000);
		}
	}
	/**
	 * position is the album index handed to AddToAlbumThread; the dialog is shown while the thread
	 * runs.
	 */
	final void addAudioToAlbum(int position){
		if(loadingDialog != null){
			loadingDialog.setLoadingText("请稍后");
			loadingDialog.show();
		}
		new AddToAlbumThread(this, position).start();
	}
	@Override
	protected void onDestroy() {
		presenter = null;		
		// Drops pending messages and the delayed offline runnable so none of them touches views
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		if( imageLoader != null){
			// This loader was created with new for this activity, so it is released here.
			imageLoader.release();
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
}
