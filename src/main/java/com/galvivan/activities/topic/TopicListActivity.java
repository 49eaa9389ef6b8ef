/*
 * Shows a paged list of topics and swaps a spare layout in for the list to show loading, no-data
 * or network-error states. onCreate builds the adapter over the shared topics list and calls
 * loadTopics. While the isLoading flag is set, further calls do nothing; otherwise, without a
 * network it posts a delayed retry, and with one it advances currentPage and starts a load thread.
 * updateFooter shows the load-more footer only while currentPage is below pageCount. onDestroy
 * drops the network helper, clears the image memory cache and releases the player view.
 */
package com.galvivan.activities.topic;

import android.app.Activity;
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
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.NetWorkManager;

import java.util.ArrayList;

public class TopicListActivity extends Activity implements View.OnClickListener{
	private PlayerViewLinearLayout playerView;
	/**
	 * Built in a field initializer with the activity as context, so it exists before onCreate
	 * runs; onDestroy sets it to null, which sends any later loadTopics call down the
	 * delayed-retry branch.
	 */
	NetWorkManager networkHelper= new NetWorkManager(this);
	ListView topicList;
	RelativeLayout spareLayout;
	com.galvivan.adapter.TopicListAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so it has to be changed in place rather
	 * than replaced.
	 */
	ArrayList topics =new ArrayList();
	ArrayList pendingItems =new ArrayList();
	
	int pageCount;
	private final int firstPage = 1;
	private final int requestTimeout = 200;
	/**
	 * Starts at 0 and loadTopics raises it just before each load thread starts, so the first
	 * request runs with page 1, matching firstPage.
	 */
	int currentPage=0;
	int pageSize=20;
	int offset=0;
	
	private View noDataView;
	private View loadingView;
	private View networkErrorView;
	private ImageLoader imageLoader;   
	boolean isLoading=false; 
	LoadMoreFooter loadMoreFooter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.topiclist_main);
		imageLoader =ImageLoader.getInstance();
		spareLayout =findViewById(R.id.topiclistsparelayout);
		topicList=findViewById(R.id.lv_topiclist);
		topicList.setOnScrollListener(scrollListener);
		findViewById(R.id.btn_topiclistback).setOnClickListener(this);
		playerView =findViewById(R.id.pv_topiclist);
		
		View headerView=new View(this);
		topicList.addHeaderView(headerView);
		adapter =new com.galvivan.adapter.TopicListAdapter(topics, this);
		topicList.setAdapter(adapter);

		startLoadingView();
		loadTopics();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_topiclistback://返回
			finish();
			break;
		}
	}
	/* 开始加载等待试图*/
	public void startLoadingView() {
        if (topicList.getVisibility() == View.VISIBLE)
        	topicList.setVisibility(View.GONE);
        if (spareLayout.getVisibility() == View.GONE)
        	spareLayout.setVisibility(View.VISIBLE);
        
        // Cleared first so the spare layout holds only one state view; the loading view is
        // inflated once and reused on later calls.
        spareLayout.removeAllViews();
        if (null==loadingView){
    		loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading,null);
    		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
    		rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
    		loadingView.setLayoutParams(rl);
        }
        spareLayout.addView(loadingView);
	}
	
	/* 网络错误视图  */
	public void notNetWorkView(){
		 // Once pageCount is above zero the list stays as it is and only the footer switches to
		 // click-to-load; the full-screen error view is used only before any page count is known.
		 if (pageCount>0){
			 loadMoreFooter.showClickToLoadState();
		 }else {
				updateFooter(false,false);
				if (topicList.getVisibility() == View.VISIBLE)
			       topicList.setVisibility(View.GONE);
			    if (spareLayout.getVisibility() == View.GONE)
			       spareLayout.setVisibility(View.VISIBLE);
			   
			    spareLayout.removeAllViews();
			     if (null == networkErrorView){
			    	  networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror,null);
			    	  Button networkBtn = networkErrorView.findViewById(R.id.btn_network);
			    	  networkBtn.setOnClickListener(new TopicListRetryClickListener(this));
			      
			       RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			       rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			       networkErrorView.setLayoutParams(rl);
			    }
			    spareLayout.addView(networkErrorView);
		 }
	
	}
	
	// 显示无数据   
	public void setNoDataView(){
		if (topicList.getVisibility() == View.VISIBLE)
        	topicList.setVisibility(View.GONE);
        if (spareLayout.getVisibility() == View.GONE)
        	spareLayout.setVisibility(View.VISIBLE);
        
        spareLayout.removeAllViews();
        if (null==noDataView){
    		noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata,null);
    		TextView tv=noDataView.findViewById(R.id.tv_msgtext);
    		tv.setText("没有找到相关数据！");
    		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
    		rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
    		noDataView.setLayoutParams(rl);
        }
        spareLayout.addView(noDataView);
	}
	
	 /* 更新列表底部的加载更多视图 */
	 public void updateFooter(boolean hasNextPage,boolean isLoading){
		 // The footer is removed first, so repeated calls never add it twice, and it is added back
		 // only while more pages remain. Example: pageCount 3, currentPage 1, hasNextPage true and
		 // isLoading true adds the footer in its loading state; with currentPage 3 it stays
		 // removed.
		 if (loadMoreFooter!=null)
		       topicList.removeFooterView(loadMoreFooter.getView());
		 if (hasNextPage && currentPage< pageCount ){
			 if (loadMoreFooter==null){
		          loadMoreFooter =new LoadMoreFooter(this);
		          loadMoreFooter.setOnRetryListener(new TopicListLoadMoreListener(this));
			 }
			 topicList.addFooterView(loadMoreFooter.getView());
			 // isLoading here is the parameter, which hides the field of the same name.
			 if (hasNextPage && isLoading){
				 if (currentPage>=pageCount)
				       topicList.removeFooterView(loadMoreFooter.getView());
				 
				  loadMoreFooter.showLoading();
			 }else {
				  loadMoreFooter.showClickToLoadState();
			 }
		 }
	 }
	 /**
	   *话题列表滚动监听
	   */
	  AbsListView.OnScrollListener scrollListener=new TopicListScrollListener(this);
	    /**
	     * 话题数据更新
	     */
	    final synchronized void loadTopics(){
	    	if (!isLoading){
	    		 isLoading=true;
		    	 if (networkHelper==null || !NetworkUtil2.isNetworkAvailable(this)){
			  	       // With no network, the retry runnable fires after requestTimeout*10, which
			  	       // is 2000 ms.
			  	       handler.postDelayed(new TopicListRetryRunnable(this), requestTimeout*10);
		    	 }else {
		    		 currentPage++;
			    	 new TopicListLoadThread(this).start();
		    	 }
	    	}
	    }
	    /**
	     * Created at construction, so it exists before onCreate calls loadTopics.
	     */
	    Handler handler=new TopicListHandler(this);
	
	@Override
	protected void onDestroy() {
		networkHelper=null;
		if (imageLoader!=null)
		   imageLoader.clearMemoryCache();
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
