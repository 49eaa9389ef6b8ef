/*
 * Shows a paged album list whose title and section ids come from the launching intent. onCreate
 * binds a SpecialAlbumAdapter to albums, puts the loading screen up and calls loadAlbums, which
 * starts AlbumFirstLoadThread when the network is up or posts a retry two seconds later. The list
 * and spareLayout take turns on screen: the loading, network-error and no-data methods hide the
 * list and swap one screen into spareLayout, while updateFooter drives the load-more footer from
 * loadedCount and totalCount. Results from the album detail screen edit or remove the entry at
 * selectedIndex, and onResume restarts the screen when the signed-in user changes.
 */
package com.galvivan.activities.album;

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
import com.galvivan.adapter.SpecialAlbumAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.entity.Album;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.NetWorkManager;

import java.util.ArrayList;

/**
 * @category ablum list
 * The albums of the find-page section given by "section_type"/"section_p_type", or the recommended
 * albums when no section is given.
 */
public class AlbumListActivity extends Activity implements View.OnClickListener{
	
	ListView albumListView ;
	RelativeLayout spareLayout ;
	private ImageLoader helper;
	
	private View loadingView , networkErrorView , noDataView ;
	LoadMoreFooter footerView ;
	/**
	 * Created with the activity, before onCreate runs; onDestroy sets it to null, after which
	 * loadAlbums no longer starts a load thread and falls back to the delayed retry.
	 */
	NetWorkManager networkChecker = new NetWorkManager(this);
	
	SpecialAlbumAdapter adapter ;
	// 列表显示数据
	ArrayList<Album> albums = new ArrayList<Album>() ;
	
	ArrayList<Album> pendingAlbums = new ArrayList<Album>() ;
	
	/**
	 * Position in albums of the album opened for detail; -1 means none, and onActivityResult
	 * ignores every result while it is -1.
	 */
	int selectedIndex = -1 ;
	
	private PlayerViewLinearLayout playerView;
	private final int MSG_LOAD = 1 ;//handler更新ui
	private final int REQUEST_PAGE = 200 ;//分页查询
	private final int REQUEST_DETAIL = 201 ;//查看详情
	/**
	 * The only request code onActivityResult acts on; any other code goes straight to the
	 * superclass.
	 */
	private final int REQUEST_ALBUM = 205 ;//从专辑详情返回的更新标识
	
	
	/** 总共加载的数量 **/
	int loadedCount = 0 ;
	private int pageSize = 40 ;
	private int offset = 0 ;
	/**
	 * Zero until a load reports a total; notNetWorkView uses zero to choose the full-screen error
	 * over the footer retry, and updateFooter compares loadedCount against it.
	 */
	int totalCount;
	/**从头加载标识*/
	boolean loading = false ;
	private long accountId; 
	/**
	 * Both section ids stay -1 when the intent carries no such extra.
	 */
	long sectionType = -1 ;
	long sectionParentType = -1 ;
	String sectionName ;
	
	/**
	 * Built with the activity over this instance; loadAlbums posts its two-second retry on it.
	 */
	Handler handler = new AlbumMessageHandler(this) ;
	AbsListView.OnScrollListener scrollListener = new AlbumScrollListener(this);
	
	/**
	 * The adapter is bound to the albums list itself, so editing that list and calling
	 * notifyDataSetChanged is what refreshes the rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.albumlist_main) ;
		sectionType = getIntent().getLongExtra("section_type", -1) ;
		sectionParentType = getIntent().getLongExtra("section_p_type", -1) ;
		sectionName = getIntent().getStringExtra("section_name") ;
		if(sectionName != null){
			((TextView) findViewById(R.id.textView1)).setText(sectionName) ;
		}
		helper  = ImageLoader.getInstance();
		spareLayout = findViewById(R.id.albumlistsparelayout) ;
		albumListView = findViewById(R.id.lv_albumlist) ;
		playerView = findViewById(R.id.pv_albumlist) ;
		
		albumListView.setOnScrollListener(scrollListener);
		
		Button back = findViewById(R.id.btn_albumlistback) ;
		back.setOnClickListener(this);
		
		// A ListView wraps its adapter for headers and footers only if one exists at setAdapter
		// time; this empty header forces that wrapping, which stays after the header is removed
		// below.
		View header = new View(this);
		//temporary header before setAdapter so footers can be added later
		albumListView.addHeaderView(header);
		
		// Remembers the signed-in user so onResume can tell when the account has changed.
		accountId = AppApplication.currentUser.getUserId() ;
		adapter = new SpecialAlbumAdapter(this, albums);
		albumListView.setAdapter(adapter);
		//remove header
		albumListView.removeHeaderView(header);
		
		//start loading
		startLoadingView();
		loadAlbums();
		
		super.onCreate(savedInstanceState);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_albumlistback:
			finish();
			break;
		}
	}

	/**
	 * Swaps the list for the loading screen. The view is inflated once and reused; removeAllViews
	 * first detaches whatever screen spareLayout held, so the reused view never gets a second
	 * parent and screens never stack.
	 */
	public void startLoadingView() {
		if (albumListView.getVisibility() == View.VISIBLE) {
			albumListView.setVisibility(View.GONE);
		}

		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();

		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(layout);
		}
		// 添加loading 到 spareLayout
		spareLayout.addView(loadingView);
	}
	
	/**
	 * With a known total (totalCount > 0) the list stays and only the footer switches to retry;
	 * otherwise updateFooter(false, false) drops the footer and the network-error screen fills
	 * spareLayout, its button getting a NetworkRetryListener once, on first inflation.
	 */
	public void notNetWorkView() {
		if(totalCount > 0){
			footerView.showRetry() ;
		}else{
			this.updateFooter(false, false) ;
			if(albumListView.getVisibility() == View.VISIBLE){
				albumListView.setVisibility(View.GONE) ;
			}
			if(spareLayout.getVisibility() == View.GONE){
				spareLayout.setVisibility(View.VISIBLE) ;
			}
			
			spareLayout.removeAllViews();
			if(networkErrorView == null){
				networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				Button btn_network = networkErrorView.findViewById(R.id.btn_network);
				btn_network.setOnClickListener(new NetworkRetryListener(this));
				android.widget.RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(layout);
			}
			spareLayout.addView(networkErrorView);
		}
	}
	
	/**
	 * Same swap as startLoadingView with the no-data screen; its message is set only when it is
	 * first inflated.
	 */
	public void setNoDataView() {
		if(albumListView.getVisibility() == View.VISIBLE){
			albumListView.setVisibility(View.GONE) ;
		}
		if(spareLayout.getVisibility() == View.GONE){
			spareLayout.setVisibility(View.VISIBLE) ;
		}
		spareLayout.removeAllViews();
		
		if(noDataView == null){
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null) ;
			TextView msgText = noDataView.findViewById(R.id.tv_msgtext) ;
			msgText.setText("没有找到相关数据！") ;
			android.widget.RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) ;
			layout.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT) ;
			noDataView.setLayoutParams(layout) ;
		}
		spareLayout.addView(noDataView);
	}
	 
	
	/**
	 * The footer is taken off first and put back only while hasMore holds and loadedCount <
	 * totalCount, so a call with hasMore false just removes it. For example loadedCount 40 and
	 * totalCount 100 with hasMore and success true re-adds it in its loading state; with success
	 * false it shows retry. The footer and its FooterLoadListener are created on first need and
	 * reused.
	 */
	public void updateFooter(boolean hasMore , boolean success) {
		
		if(this.footerView != null){
			albumListView.removeFooterView(this.footerView.getView());
		}
		
		if(hasMore && loadedCount < totalCount){
			if(this.footerView == null){
				footerView = new LoadMoreFooter(this);
				footerView.setOnRetryListener(new FooterLoadListener(this));
			}
			albumListView.addFooterView(footerView.getView());
			if(hasMore && success){
				if(loadedCount >= totalCount){
					albumListView.removeFooterView(footerView.getView());
				}
				footerView.showLoading();
			}else{
				//加载错误，需要继续加载
				footerView.showRetry();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Applies the album returned from the detail screen only when its id matches the entry at
		// selectedIndex, so a stale index leaves albums untouched. A flag of 1 removes the entry;
		// any other flag copies cover, name, description and update time onto it. The early return
		// also skips the superclass call.
		if(requestCode == REQUEST_ALBUM && data != null){
			Album album = (Album) data.getSerializableExtra("album");
			if(this.selectedIndex == -1 || album == null || this.albums.isEmpty() || album.getId() != this.albums.get(this.selectedIndex).getId()){
				return ;
			}
			if(album.getFlag() == 1){
				//删除专辑
				this.albums.remove(this.selectedIndex) ;
				adapter.notifyDataSetChanged() ;
			}else{
				//更新专辑
				this.albums.get(this.selectedIndex).setCover(album.getCover());
				this.albums.get(this.selectedIndex).setName(album.getName());
				this.albums.get(this.selectedIndex).setDescription(album.getDescription());
				this.albums.get(this.selectedIndex).setUpdateTime(album.getUpdateTime());
				adapter.notifyDataSetChanged() ;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @category 首次加载专辑列表
	 */
	final synchronized void loadAlbums(){
		// synchronized and the loading flag let only one load start at a time; the flag is set but
		// not cleared here, so later calls do nothing until it is set back to false.
		if(!loading){
			loading = true ;
			if(networkChecker != null && NetworkUtil2.isNetworkAvailable(this)){
				loadedCount ++ ;
				AlbumFirstLoadThread albumLoadThread = new AlbumFirstLoadThread(this) ;
				albumLoadThread.start() ;
			}else{
				// Without a network, or after onDestroy has nulled networkChecker, nothing loads
				// now and DelayedLoadTask is posted on handler for two seconds later.
				handler.postDelayed(new DelayedLoadTask(this),2000) ;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Nulling networkChecker stops later loadAlbums calls from starting threads; the image
		// cache is emptied and the player released before the superclass teardown.
		networkChecker = null;
		if(helper != null){
			helper.clearMemoryCache() ;
		}
		playerView.release() ;
		super.onDestroy();
	}
	
	/**
	 * 针对于账号切换时 自动切换到当前用户数据
	 */
	@Override
	public void onResume() {
		// If the signed-in user differs from the one stored in onCreate, relaunches this screen
		// with the same extras and CLEAR_TOP, then finishes this instance, so the list loads again
		// for the new user.
		if(accountId != AppApplication.currentUser.getUserId()){
			Intent intent = new Intent() ;
			intent.setClass(this, AlbumListActivity.class) ;
			intent.putExtras(getIntent()) ;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
			startActivity(intent) ;
			finish() ;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
}
