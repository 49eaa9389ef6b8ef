/*
 * Shows hot groups in pages of 20, loaded by VoicePagePresenter, which answers through the
 * PlanContract.View2 callbacks. pageIndex is shared by every callback. Refresh and retry reset it
 * to 1, load-more advances it before the request, and the no-network, empty-page and detach
 * callbacks step it back, so the next load-more asks for the same page again. Page 1 replaces
 * groupList and later pages are appended to it; the adapter wraps that same list.
 */
package com.galvivan.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.adapter.HotGroupListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.PlanContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.voice.VoicePagePresenter;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

//热门群组页面
public class HotGroupActivity extends Activity implements View.OnClickListener, PlanContract.View2 {
    private Button backButton;
    private EasyLayerFrameLayout emptyLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
    private HotGroupListAdapter adapter;
    private PlanContract.Model presenter;
    /**
     * The page number of the last request; it starts at 1 and showLoading, hideLoading and detach
     * keep it from dropping below 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotgroup_main);

        initViews();
        initListeners();

        // 20 groups per page; refresh and load-more use the same page size.
        presenter = new VoicePagePresenter(this, ModelFactory.createEventModel(this));
        // attach shows the loading view before the first request is sent.
        attach();
        presenter.requestPlans(AppApplication.currentUser.getUserId(), pageIndex, 20);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        emptyLayout = findViewById(R.id.efl_agree_friend);
        refreshLayout = findViewById(R.id.refreshlayout);
        listView = findViewById(R.id.listView);
        TextView titleView = findViewById(R.id.tv_titlename);

        titleView.setText("热门群组");
        // The join entry of this layout belongs to the not-joined details page.
        findViewById(R.id.tv_add_group).setVisibility(View.GONE);
        findViewById(R.id.view_line).setVisibility(View.GONE);

        emptyLayout.configureNoDataView(R.drawable.icon_group_list_no_date, "暂时还没有热门群组哦");
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Going back to page 1 makes showPlanList clear the list before adding the
                // response.
                pageIndex = 1;
                presenter.requestPlans(AppApplication.currentUser.getUserId(), pageIndex, 20);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Advanced before the request, so showPlanList appends this page.
                pageIndex = pageIndex + 1;
                presenter.requestPlans(AppApplication.currentUser.getUserId(), pageIndex, 20);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInfo group = (GroupInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                // A joined group opens its details, any other the page for groups not joined.
                if (group.getJoinState() == 1) {
                    intent.setClass(HotGroupActivity.this, GroupDetailsActivity.class);
                } else {
                    intent.setClass(HotGroupActivity.this, GroupDetailsNotJoinedActivity.class);
                }
                intent.putExtra("group", group);
                startActivity(intent);
            }
        });
    }

    @Override
    public void attach() {
        emptyLayout.showLoadingView();
    }

    @Override
    public void showLoading() {
        // No network: the list stays if a page is shown, otherwise the network error view offers
        // a retry.
        finishLoad();
        // Example: a load-more raises the page from 1 to 2; without a network it drops back to 1,
        // so the next load-more asks for page 2 again.
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (groupList.size() < 1) {
            emptyLayout.showNetworkErrorView();
            // The retry button of the error view reports to onClick, whose else branch reloads
            // page 1.
            emptyLayout.setNetWorkErrorView(this);
        }
    }

    @Override
    public void hideLoading() {
        // An empty first page shows the no-data view; an empty later page ends loading more.
        finishLoad();
        if (pageIndex == 1) {
            // Example: an empty page 3 steps back to 2 and shows the toast, while the groups
            // already loaded stay on screen.
            groupList.clear();
            emptyLayout.showNoDataView();
        } else {
            pageIndex--;
            ToastUtil.show(this, "已全部加载完成");
        }
    }

    @Override
    public void detach() {
        finishLoad();
        if (pageIndex > 1) {
            pageIndex--;
        }
        if (groupList.size() < 1) {
            // Same step-back rule as showLoading, but with the data-error view and its retry
            // button.
            emptyLayout.showGetDataErrorView();
            emptyLayout.setGetDataErrorView(this);
        }
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages are ignored.
        if (msg != null && msg.length() > 0) {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void showPlanList(List<GroupInfo> groups) {
        // finishLoad stops both the refresh and the load-more spinner, whichever gesture started
        // the request.
        finishLoad();
        emptyLayout.showContent();
        // Page 1 replaces the list, later pages append.
        if (pageIndex == 1) {
            groupList.clear();
        }
        groupList.addAll(groups);
        if (adapter == null) {
            // The adapter is built on the first non-empty response and keeps groupList, so later
            // pages only need notifyDataSetChanged.
            adapter = new HotGroupListAdapter(groupList, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void finishLoad() {
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onClick(View v) {
        // Every other id belongs to a retry button of an error view.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // The retry buttons of the error views reload the first page.
            pageIndex = 1;
            attach();
            presenter.requestPlans(AppApplication.currentUser.getUserId(), pageIndex, 20);
        }
    }
}
