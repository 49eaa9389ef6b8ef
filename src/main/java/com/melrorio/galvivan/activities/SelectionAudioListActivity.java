/*
 * Shows the featured audio list, built like the album list: the list view is swapped with a spare
 * area holding a loading, network-error or no-data view, and a background thread does the loading.
 * onCreate wires an adapter that also receives the application's play service and this activity's
 * handler, then calls loadAudioList. Helper classes given this activity (handler, scroll listener,
 * footer and reload listeners) work through its package-visible fields such as audioList, loading,
 * totalPages and footerView. onDestroy clears the checker and pending messages and releases the
 * image loader, adapter and player view.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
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
import com.melrorio.galvivan.adapters.SelectionAudioListAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class SelectionAudioListActivity extends Activity implements OnClickListener,ListViewImpl {
    ListView audioListView;
    RelativeLayout spareLayout;
    SelectionAudioListAdapter audioAdapter;
    private PlayerViewLinearLayout playerView;
    /**
     * Zero until a load stores a page count; notNetWorkView uses zero to choose the full-screen
     * error over the footer retry.
     */
    int totalPages;
    private ImageLoader helper;
    private View loadingView;
    private View networkErrorView;
    private View noDataView;
    LoadMoreFooter footerView;
    /**
     * 检查网络帮助类
     */
    NetworkHelper connectionChecker = new NetworkHelper(this);
    /**
     * 存放查询到的音频数据
     */
    ArrayList audioList = new ArrayList();
    /**
     * 存放缓存的数据
     */
    ArrayList cachedList = new ArrayList();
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
     * 消息常量：没有数据
     */
    private final int msgNoData = 203;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.audiolist_main);
        TextView title = findViewById(R.id.textView1);
        title.setText("精选声音");
        helper = new ImageLoader(this);
        spareLayout = findViewById(R.id.audiolistsparelayout);
        audioListView = findViewById(R.id.lv_audiolist);
        audioListView.setOnScrollListener(scrollListener);
        Button back = findViewById(R.id.btn_audiolistback);
        back.setOnClickListener(this);
        // The application object supplies the play service that the adapter receives.
        AppApplication app = (AppApplication)getApplication();
        playerView = findViewById(R.id.pv_audiolist);
        // This empty header is added before setAdapter so footers can be added later, and unlike
        // on the album screen it stays in the list. ListView positions therefore count it as row 0
        // and run one ahead of audioList indexes.
        View headerView = new View(this);
        audioListView.addHeaderView(headerView);
        audioAdapter = new SelectionAudioListAdapter(audioList, this,helper,AppApplication.currentUser.getUserId(),app.playService,handler);
        audioListView.setAdapter(audioAdapter);
        
    	startLoadingView();
        loadAudioList();
        super.onCreate(savedInstanceState);
    }

    /**
     * onClick事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audiolistback:
                finish();
                break;
            default:
                break;
        }
    }

	/**
	 * Hides the list and adds the loading view, which is inflated once, to the spare area after
	 * clearing it. Clearing first keeps the reused view from being added while it still has a
	 * parent.
	 */
	@Override
	public void startLoadingView() {
		if(audioListView.getVisibility() == View.VISIBLE){
			audioListView.setVisibility(View.GONE);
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
	 * A failure after pages are known turns the footer into a retry button. Otherwise
	 * updateFooter(false, false) attaches the footer in its retry state, because updateFooter here
	 * always re-adds it, and a full-screen error is shown whose reload button is wired once, on
	 * first inflation.
	 */
	@Override
	public void notNetWorkView() {
		if(totalPages > 0 ){
			footerView.showRetry();
		} else {
			updateFooter(false, false);
			if(audioListView.getVisibility() == View.VISIBLE){
				audioListView.setVisibility(View.GONE);
			}
			if(spareLayout.getVisibility() == View.GONE){
				spareLayout.setVisibility(View.VISIBLE);
			}
			spareLayout.removeAllViews();
			if (networkErrorView == null) {
				networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				Button reload = networkErrorView.findViewById(R.id.btn_network);
				reload.setOnClickListener(new SelectionAudioListReloadClickListener(this));
				LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(param);
			}
			spareLayout.addView(networkErrorView);
		}
		
	}
	
	/**
	 * Replaces the list with a lazily inflated no-data message, following the same hide, clear and
	 * add steps as startLoadingView.
	 */
	@Override
	public void setNoDataView() {
		if(audioListView.getVisibility() == View.VISIBLE){
			audioListView.setVisibility(View.GONE);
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
	 * The footer is removed and then always put back, whatever the page count. Only status and
	 * complete together show the completed state; any other pair, such as (true, false) or (false,
	 * true), shows retry.
	 */
	public void updateFooter(boolean status,boolean complete) {
        if (footerView != null) {
            audioListView.removeFooterView(footerView.getView());
        }
        if (footerView == null) {
            footerView = new LoadMoreFooter(this);
            footerView.setOnFooterClickListener(new SelectionAudioListFooterClickListener(this));
        }
        audioListView.addFooterView(footerView.getView());
        if (status && complete) {
            footerView.showComplete();
        } else {
            footerView.showRetry();
        }
	}
    
    /**
     * 加载声音列表
     */
    final synchronized void loadAudioList() {
        // The loading flag, checked and set under the activity's lock, rejects a second call while
        // one request is pending.
        if (loading) {
            return;
        }
        loading = true;
        if (connectionChecker != null && connectionChecker.isNetworkAvailable()) {
        	new SelectionAudioListLoadThread(this).start();
        } else {
            // Without network, or once onDestroy has nulled connectionChecker, a runnable is
            // posted after 2000 ms instead of starting a request.
            handler.postDelayed(new SelectionAudioListNoNetworkRunnable(this), 2000L);
        }
    }

    /**
     * Created at instance construction, before onCreate, so onCreate can pass it to the adapter.
     */
    Handler handler = new SelectionAudioListHandler(this);
    
    boolean loading = false;
    
    /**
     * 列表滑动状态监听
     */
    OnScrollListener scrollListener = new SelectionAudioListScrollListener(this);
    
    @Override
	protected void onDestroy() {
		connectionChecker = null;
		// Drops a pending delayed no-network runnable and any queued messages so none run after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if (helper != null) {
			helper.release();
		}
		if(audioAdapter!=null){
			// The adapter holds the play service and handler, so it is released here as well.
			audioAdapter.release();
		}
		playerView.release();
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
