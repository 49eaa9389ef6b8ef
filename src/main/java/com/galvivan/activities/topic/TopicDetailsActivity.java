/*
 * Shows the audio posts of one topic in a paged ListView. A shared placeholder layout swaps
 * between the loading, network-error and no-data views. onCreate takes the topic id and name from
 * the intent extra, wires the list to an adapter over topicsList and calls requestTopicList. That
 * method either starts a TopicLoaderThread for the next page or, with no network, schedules a
 * retry through the handler. currentPage, totalPages and loading are the paging state shared by
 * requestTopicList, updateFooter and notNetWorkView. The handler, the scroll listener and the
 * retry listeners are all built with this activity.
 */
package com.galvivan.activities.topic;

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
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.RecordAudioActivity;
import com.galvivan.adapter.TopicDetailsAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.TopicList;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.entity.Notice;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.NetWorkManager;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicDetailsActivity extends Activity implements View.OnClickListener {
    RelativeLayout contentLayout;
    private View loadingView, errorView, noDataView;
    ListView listView;
    TopicDetailsAdapter adapter;
    private PlayerViewLinearLayout playerView;
    NetWorkManager httpClient = new NetWorkManager(TopicDetailsActivity.this);
    ArrayList topicsList = new ArrayList();
    ArrayList tempsList = new ArrayList();
    String topicName;
    long topicId;
    private Intent intent;
    private Serializable topic;
    private ImageLoader localCache;
    LoadMoreFooter footerView;
    private final int firstPage = 1; // 起始页
    /**
     * Base delay in milliseconds; requestTopicList waits ten times this, 2000 ms, before retrying
     * when no network is available.
     */
    private final int retryDelay = 200;
    /**
     * Starts at 0 and is incremented just before each load is started, so the first
     * TopicLoaderThread runs with currentPage 1; updateFooter compares it with totalPages.
     */
    int currentPage = 0; // 当前页
    int totalPages; // 总页數
    int pageSize = 40; // 默认每页条数
    int loadedCount = 0;
    /**
     * Guard for requestTopicList, which only ever sets it to true; until it is false again every
     * call returns without loading.
     */
    boolean loading = false;

    /**
     * Both are created at field initialisation, before onCreate runs, and are built with this
     * activity.
     */
    Handler handler = new TopicHandler(this);
    AbsListView.OnScrollListener scrollListener = new TopicScrollListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.topicdetails_main);
        AppApplication mapp = (AppApplication) this.getApplicationContext();
        intent = getIntent();
        // The "topicList" extra (a TopicList or a Notice) may be missing; topicName then stays null
        // until the first page names the topic.
        topic = intent.getSerializableExtra("topicList");
        // TopicList and the entity Notice supply both id and name; the bean Notice supplies only
        // an id, so its topicName also stays null; for any other type topicId stays 0.
        if (topic instanceof TopicList) {
            topicId = ((TopicList) topic).getTopic_id();
            topicName = ((TopicList) topic).getTopic_name();
        } else if (topic instanceof Notice) {
            topicId = ((Notice) topic).getTopicId();
            topicName = ((Notice) topic).getName();
        } else if (topic instanceof com.galvivan.bean.Notice) {
            topicId = ((com.galvivan.bean.Notice) topic).getId();
        }
        localCache = ImageLoader.getInstance();

        contentLayout = findViewById(R.id.topicdetailsparelayout);
        playerView = findViewById(R.id.pv_topicdetails);
        listView = findViewById(R.id.lv_topicdetails);
        listView.setOnScrollListener(scrollListener);
        ((Button) findViewById(R.id.btn_topicdetailback)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_addaudio)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topicname)).setText(topicName);

        // The empty header is added before setAdapter, since older ListView versions accept
        // headers only before an adapter is set; it shifts list positions by one.
        View view = new View(TopicDetailsActivity.this);
        listView.addHeaderView(view);

        adapter = new TopicDetailsAdapter(topicsList, this);
        listView.setAdapter(adapter);
        // 填充显示框
        startLoadingView();
        // Starts the first load while currentPage is still 0, so it becomes 1 here.
        requestTopicList();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topicdetailback:
                finish();
                break;
            case R.id.btn_addaudio:
                // Recording needs a logged-in user with a non-zero id; the topic is passed on
                // under the key "topic" only when one came in; anyone else is sent to the login
                // screen.
                if (AppConfig.isLogin == true && AppApplication.currentUser.getUserId() != 0) {
                    intent = new Intent();
                    if (topic != null) {
                        intent.putExtra("topic", topic);
                    }
                    intent.setClass(TopicDetailsActivity.this,
                            RecordAudioActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(TopicDetailsActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Hides the list and puts the loading view into contentLayout, clearing whatever placeholder
     * was there; the view is inflated on the first call and reused after that.
     */
    public void startLoadingView() {
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        }
        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        contentLayout.removeAllViews();
        if (loadingView == null) {
            loadingView = LayoutInflater.from(TopicDetailsActivity.this)
                    .inflate(R.layout.public_startloading, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
            loadingView.setLayoutParams(params);
        }
        contentLayout.addView(loadingView);
    }

    public void notNetWorkView() {
        // With totalPages above zero the error stays in the footer as a retry prompt and the list
        // stays as it is; otherwise the footer is removed and the list is replaced by the error
        // view.
        if (totalPages > 0) {
            footerView.showRetry();
        } else {
            updateFooter(false, false);
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }
            if (contentLayout.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            contentLayout.removeAllViews();
            if (errorView == null) {
                errorView = LayoutInflater.from(TopicDetailsActivity.this)
                        .inflate(R.layout.mr_networkerror, null);
                Button retrybutton = errorView
                        .findViewById(R.id.btn_network);
                // The retry button gets a TopicRetryListener built with this activity; the error
                // view and its listener are created only on the first error.
                retrybutton.setOnClickListener(new TopicRetryListener(this));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
                errorView.setLayoutParams(params);
            }
            contentLayout.addView(errorView);
        }
    }

    public void setNoDataView() {
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        }
        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        contentLayout.removeAllViews();
        if (noDataView == null) {
            noDataView = LayoutInflater.from(TopicDetailsActivity.this).inflate(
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

    /**
     * Removes the footer first so it is never added twice, then re-adds it only while loading is
     * enabled and currentPage is below totalPages. Example: with currentPage 1 and totalPages 3,
     * (true, true) shows the loading footer and (true, false) the retry footer. With currentPage 3
     * the footer stays removed, as it does for any call with isLoadingEnabled false.
     */
    public void updateFooter(boolean isLoadingEnabled, boolean canLoadMore) {
        if (footerView != null) {
            listView.removeFooterView(footerView.getView());
        }
        if (isLoadingEnabled && currentPage < totalPages) {
            if (footerView == null) {
                footerView = new LoadMoreFooter(this);
                footerView.setOnRetryListener(new TopicFooterListener(this));
            }
            listView.addFooterView(footerView.getView());
            if (isLoadingEnabled && canLoadMore) {
                if (currentPage >= totalPages) {
                    listView.removeFooterView(footerView.getView());
                }
                footerView.showLoading();
            } else {
                footerView.showRetry();
            }
        }
    }

    // 请求帖子数据列表
    final synchronized void requestTopicList() {
        // The method is synchronized on the activity, so two calls cannot both pass this check
        // before loading is set.
        if (loading == true) {
            return;
        }
        loading = true;
        // 发起请求
        if (httpClient != null && NetworkUtil2.isNetworkAvailable(this)) {
            // Advanced before the thread starts, so currentPage already holds the page being
            // fetched.
            currentPage++;
            new TopicLoaderThread(this).start();
        } else {
            // Without network, or once onDestroy has nulled httpClient, the page is not advanced
            // and TopicDelayedLoader runs after 200 * 10 = 2000 ms.
            handler.postDelayed(new TopicDelayedLoader(this), retryDelay * 10);
        }
    }

    @Override
    protected void onDestroy() {
        // With httpClient null, any later requestTopicList takes the delayed branch instead of
        // starting a loader thread.
        httpClient = null;
        if (localCache != null) {
            // Clears the in-memory cache of the ImageLoader singleton, which every user of
            // getInstance() shares.
            localCache.clearMemoryCache();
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
