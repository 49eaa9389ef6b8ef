/*
 * Lists the recommended lives in pages of 20 inside a layer layout that switches between loading,
 * content, no-data and network-error views. The rows are built by HotLiveAdapter, wrapped in a
 * plain BaseAdapter over the same lives list. An idle scroll to the last row requests the next
 * page while hasMore is set, and showTaskList merges the result and works out hasMore again.
 */
package com.galvivan.activities.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.HotLiveAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.TaskContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.entity.LiveInfo;
import com.galvivan.presenters.follow.ContactListPresenter;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * All recommended lives, page after page; a tap on a live's picture opens its room.
 */
public class LiveListActivity extends Activity implements View.OnClickListener, TaskContract.View2 {

    private ContactListPresenter presenter;
    private List<LiveInfo> lives = new ArrayList<LiveInfo>();
    private HotLiveAdapter liveAdapter;
    private BaseAdapter adapter;
    private EasyLayerFrameLayout easyLayout;
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Whether the last page came back full. It is cleared before each follow-up request so that
     * only one is asked for until a page comes back.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotradio_list);

        ((TextView) findViewById(R.id.tv_title)).setText("直播");
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
        easyLayout = findViewById(R.id.easy_layout);
        // The network-error view retries from page 1.
        easyLayout.setNetWorkErrorView(new View.OnClickListener() {
            public void onClick(View v) {
                loadPage(1);
            }
        });
        ListView listView = findViewById(R.id.lv_follow_list);
        liveAdapter = new HotLiveAdapter(this, lives);
        // The rows are the find page's hot-live cells.
        adapter = new BaseAdapter() {
            public int getCount() {
                return lives.size();
            }

            public Object getItem(int position) {
                return lives.get(position);
            }

            public long getItemId(int position) {
                // Row ids are positions, not live ids.
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return liveAdapter.getView(position, convertView, parent);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && hasMore
                        && view.getLastVisiblePosition() == lives.size() - 1) {
                    // Cleared first so that further idle scrolls do not send the same request
                    // again; showTaskList sets it anew.
                    hasMore = false;
                    loadPage(pageIndex + 1);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        presenter = new ContactListPresenter(this, ModelFactory.createFeedbackStatModel(this));
        easyLayout.showLoadingView();
        loadPage(1);
    }

    private void loadPage(int page) {
        // Stored before the request so that showTaskList knows whether to clear the list.
        pageIndex = page;
        presenter.requestTasks(AppApplication.currentUser.getUserId(), page, pageSize);
    }

    /**
     * A full page means there may be another one.
     */
    @Override
    public void showTaskList(List<LiveInfo> list) {
        if (pageIndex == 1) {
            lives.clear();
        }
        lives.addAll(list);
        // Example: with pageSize 20, a page of 20 items keeps paging going, while a page of 7
        // stops it.
        hasMore = list.size() >= pageSize;
        // The no-data view depends on the whole list, so an empty later page still shows the
        // content.
        if (lives.isEmpty()) {
            easyLayout.showNoDataView();
        } else {
            easyLayout.showContent();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
