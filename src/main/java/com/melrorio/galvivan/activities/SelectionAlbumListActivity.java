/*
 * Shows a paged list of featured albums for the signed-in user, swapping the list with a spare
 * area that holds a loading, network-error or no-data view. onCreate wires the adapter and starts
 * the first load. loadAlbumList advances the page and starts a background load thread, or, without
 * network, posts a delayed runnable on the shared handler. The handler, scroll listener and footer
 * and reload listeners are separate classes given this activity, so they work through its
 * package-visible fields such as albums, currentPage, totalPages, loading and footerView. Results
 * from the album detail screen update or remove the tapped row, and a change of signed-in user
 * reopens the screen.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.AlbumListAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.galvivan.entity.Album;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class SelectionAlbumListActivity extends Activity implements OnClickListener,ListViewImpl {
    ListView albumListView;
    RelativeLayout spareLayout;
    AlbumListAdapter adapter;
    /**
     * Stays zero until a load stores a page count; notNetWorkView reads zero as "nothing shown
     * yet", and updateFooter compares it with currentPage.
     */
    int totalPages;
    private ImageLoader helper;
    private PlayerViewLinearLayout playerView;
    private View loadingView;
    private View networkErrorView;
    private View noDataView;
    LoadMoreFooter footerView;
    private TextView titleView;
    /**
     * 检查网络帮助类
     */
    NetworkHelper connectionChecker = new NetworkHelper(this);
    /**
     * 存放查询到的专辑数据
     */
    ArrayList albums = new ArrayList();
    /**
     * 存放缓存的数据
     */
    ArrayList cachedList = new ArrayList();
    /**
     * 被选择的专辑索引，简单来说就是点击了哪个专辑概要项
     */
    int selectedIndex = -1;
    /**
     * 消息常量：开始
     */
    private final int msgInit = 1;
    /**
     * 消息常量：加载数据成功
     */
    private final int msgLoadSuccess = 200;
    /**
     * 消息常量：服务器异常
     */
    private final int msgLoadError = 201;
    
    /**
     * Request code for the album detail screen; onActivityResult acts only on results that carry
     * this code and have data.
     */
    private final int requestAlbumDetail = 205;
    /**
     * 当前页
     */
    int currentPage = 0;
    /**
     * 每页记录数
     */
    int pageSize = 40;
    /**
     * 加载的数量
     */
    private int loadCount = 0;
    
    /**
     * User id captured in onCreate; onResume compares it with the current user's id to detect a
     * change of account.
     */
    private long userId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.albumlist_main);
        helper = new ImageLoader(this);
        titleView = findViewById(R.id.textView1);
        titleView.setText("精选专辑");
        spareLayout = findViewById(R.id.albumlistsparelayout);
        albumListView = findViewById(R.id.lv_albumlist);
        playerView = findViewById(R.id.pv_albumlist);
        albumListView.setOnScrollListener(scrollListener);
        Button back = findViewById(R.id.btn_albumlistback);
        back.setOnClickListener(this);
        // An empty header added before setAdapter makes the ListView wrap the adapter for headers
        // and footers, which lets updateFooter add a footer later on older platform versions; the
        // header itself is removed right after setAdapter.
        View headerView = new View(this);
        albumListView.addHeaderView(headerView);

        this.userId = AppApplication.currentUser.getUserId();
        // The adapter gets this activity's handler, so row actions post to the same handler the
        // activity uses.
        adapter = new AlbumListAdapter(albums, this,helper,AppApplication.currentUser.getUserId(),connectionChecker,handler);
        albumListView.setAdapter(adapter);
        albumListView.removeHeaderView(headerView);
        
    	// Hides the still-empty list behind the loading view before the first request starts.
    	startLoadingView();
        loadAlbumList();
        super.onCreate(savedInstanceState);
    }

    /**
     * onClick事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_albumlistback:
                finish();
                break;
            default:
                break;
        }
    }

	/**
	 * Hides the list and leaves only the loading view in the spare area. The view is inflated once
	 * and reused, and removeAllViews runs first so the reused view is never added while it still
	 * has a parent.
	 */
	@Override
	public void startLoadingView() {
		if(albumListView.getVisibility() == View.VISIBLE){
			albumListView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE){
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(
					R.layout.public_startloading, null);
			LayoutParams param = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(param);
		}
		spareLayout.addView(loadingView);
		
	}
	
	/**
	 * When at least one page is known, a failure keeps the list and turns the footer into a retry
	 * button. When totalPages is zero, it drops the footer and shows a full-screen error whose
	 * reload button gets its listener once, when the view is first inflated.
	 */
	@Override
	public void notNetWorkView() {
		if(totalPages > 0 ){
			footerView.showRetry();
		} else {
			updateFooter(false, false);
			if(albumListView.getVisibility() == View.VISIBLE){
				albumListView.setVisibility(View.GONE);
			}
			if(spareLayout.getVisibility() == View.GONE){
				spareLayout.setVisibility(View.VISIBLE);
			}
			spareLayout.removeAllViews();
			if (networkErrorView == null) {
				networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				Button reload = networkErrorView.findViewById(R.id.btn_network);
				reload.setOnClickListener(new SelectionAlbumListReloadClickListener(this));
				LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(param);
			}
			spareLayout.addView(networkErrorView);
		}
		
	}
	
	/**
	 * Replaces the list with a lazily inflated no-data message, using the same hide, clear and add
	 * steps as startLoadingView.
	 */
	@Override
	public void setNoDataView() {
		if(albumListView.getVisibility() == View.VISIBLE){
			albumListView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE){
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView message = noDataView.findViewById(R.id.tv_msgtext);
			message.setText("没有找到相关数据！");
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(param);
		}
		spareLayout.addView(noDataView);
	}
	
	/**
	 * Rebuilds the load-more footer. It is always removed first, so it is never attached twice,
	 * and it is put back only when status is true and pages remain. For example, with currentPage
	 * 2 of 3, status and complete true show the completed state and complete false shows retry;
	 * status false, or currentPage 3 of 3, leaves no footer.
	 */
	public void updateFooter(boolean status,boolean complete) {
        if (footerView != null) {
            albumListView.removeFooterView(footerView.getView());
        }
        if (status && currentPage < totalPages) {
            if (footerView == null) {
                // Created on first need and reused afterwards, so its click listener is attached
                // only once.
                footerView = new LoadMoreFooter(this);
                footerView.setOnFooterClickListener(new SelectionAlbumListFooterClickListener(this));
            }
            albumListView.addFooterView(footerView.getView());
            if (status && complete) {
            	if(currentPage >= totalPages){
            		albumListView.removeFooterView(footerView.getView());
            	}
                footerView.showComplete();
            } else {
                footerView.showRetry();
            }
        }
	}
	
    /**
     * 返回时执行
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each guard returns early if no row was tapped, no album came back, the list is empty, or
        // the returned album id no longer matches the row at selectedIndex.
        if (requestCode == requestAlbumDetail && data!=null) {
        	Album ra = (Album) data.getSerializableExtra("album");
        	if(selectedIndex==-1){
                return;
            }
            if(ra==null){
                return;
            }
            if(albums.isEmpty()){
                return;
            }
            if(ra.getAlbumId()!=((Album)albums.get(selectedIndex)).getAlbumId()){
                return;
            }
        	// A delete state of 1 removes the row. Any other value copies title, image, audio
        	// count and intro onto the existing row object instead of replacing it.
        	if(ra.getDeleteState()==1){
        		albums.remove(selectedIndex);
        		adapter.notifyDataSetChanged();
        	}else{
        		((Album)albums.get(selectedIndex)).setTitle(ra.getTitle());
                ((Album)albums.get(selectedIndex)).setImageUrl(ra.getImageUrl());
                ((Album)albums.get(selectedIndex)).setAudioCount(ra.getAudioCount());
                ((Album)albums.get(selectedIndex)).setIntro(ra.getIntro());
                adapter.notifyDataSetChanged();
        	}
        } 
        // Skipped when one of the guards above returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载专辑列表
     */
    final synchronized void loadAlbumList() {
        // The loading flag, checked and set under the activity's lock, turns away a second call
        // while a request is pending.
        if (loading) {
            return;
        }
        loading = true;
        if (connectionChecker != null && connectionChecker.isNetworkAvailable()) {
        	// currentPage is advanced before the thread starts, so it holds the page being
        	// requested: 1 on the first call, then 2, and so on.
        	this.currentPage++;
        	new SelectionAlbumListLoadThread(this).start();
        } else {
            // Without network, or after onDestroy has cleared connectionChecker, no request is
            // sent and a runnable is posted after 2000 ms instead.
            handler.postDelayed(new SelectionAlbumListNoNetworkRunnable(this), 2000L);
        }
    }

    /**
     * Built during instance construction, before onCreate runs, so onCreate can already hand it to
     * the adapter.
     */
    Handler handler = new SelectionAlbumListHandler(this);

    boolean loading = false;

    /**
     * 列表滑动状态监听
     */
    OnScrollListener scrollListener = new SelectionAlbumListScrollListener(this);
    
    @Override
	protected void onDestroy() {
		// Clearing the checker sends any later loadAlbumList call down the no-network branch.
		// Removing all callbacks and messages drops a pending delayed runnable so it never runs
		// after destruction.
		connectionChecker = null;
		handler.removeCallbacksAndMessages(null);
		if (helper != null) {
			helper.release();
		}
		playerView.release();
		super.onDestroy();
	}
    
    /**
     * 当前用户已变化时重新打开本页
     */
    @Override
	public void onResume() {
    	// If the signed-in user has changed since onCreate, the screen reopens itself with
    	// CLEAR_TOP and finishes, so albums load for the new user.
    	if(this.userId != AppApplication.currentUser.getUserId()){
        	Intent intent = new Intent();
            intent.setClass(this, SelectionAlbumListActivity.class);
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
