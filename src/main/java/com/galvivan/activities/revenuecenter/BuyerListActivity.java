/*
 * Lists the buyers of one sold item in pages of 20, with the time filter, item type, id and title
 * taken from intent extras. A presenter fetches each page and calls back into the view methods
 * here. users keeps the buyer objects for click-through, and userTexts holds the matching lines
 * the ArrayAdapter shows, so both lists must change together. The loading flag blocks a second
 * scroll request until a callback clears it. The error views replace the content only while
 * nothing is listed yet.
 */
package com.galvivan.activities.revenuecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.contracts.IBuyerList;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.revenue.BuyerListPresenter;
import com.galvivan.util.Injection;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 某张已卖专辑的买家列表
 */
public class BuyerListActivity extends Activity implements OnClickListener, IBuyerList.View {

    /**
     * Filters from the intent, sent unchanged with every page request; a missing extra becomes 0.
     */
    private long timeType;
    private long relType;
    private long relId;
    /**
     * 1-based number of the latest page requested; it is stepped back when a later page fails.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Page count from the last reply. It stays 0 until the first page arrives, so no scroll load
     * starts before then.
     */
    private long pageCount;
    /**
     * True from each request until a result callback runs; showLoadingView is the one callback
     * that leaves it set.
     */
    private boolean loading;
    private List<Users> users = new ArrayList<Users>();
    private List<String> userTexts = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private EasyLayerFrameLayout layerFrame;
    private IBuyerList.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyerlist_main);

        timeType = getIntent().getLongExtra("timeType", 0);
        relType = getIntent().getLongExtra("relType", 0);
        relId = getIntent().getLongExtra("relId", 0);
        Button backButton = findViewById(R.id.btn_back);
        TextView titleView = findViewById(R.id.tv_title);
        layerFrame = findViewById(R.id.easyLayerFrameLayout);
        ListView listView = findViewById(R.id.lv_buyer);

        backButton.setOnClickListener(this);
        titleView.setText(getIntent().getStringExtra("relName"));
        layerFrame.setNetWorkErrorView(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        layerFrame.setGetDataErrorView(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, userTexts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BuyerListActivity.this, UserHomePageActivity.class);
                // position indexes users directly, which holds because userTexts is filled in the
                // same order.
                intent.putExtra("user", users.get(position));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when the list is idle with the last row visible. For example, with 20
                // rows and page 1 of 3, position 19 equals size minus 1, so page becomes 2 and
                // that page loads without the full-screen loading view.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == users.size() - 1
                        && page < pageCount && !loading) {
                    page++;
                    loadBuyers(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        presenter = new BuyerListPresenter(this, Injection.injectBuyerListModel(this));
        loadBuyers(true);
    }

    private void reload() {
        // Back to the first page, with both lists emptied so the reply is not appended after stale
        // rows.
        page = 1;
        users.clear();
        userTexts.clear();
        adapter.notifyDataSetChanged();
        loadBuyers(true);
    }

    private void loadBuyers(boolean showLoading) {
        loading = true;
        // Requests with the signed-in consumer's id, the filters, and the current page and size.
        presenter.getBuyerList(AppApplication.consumer.getUserId(), timeType, relType, relId, page, pageSize, showLoading);
    }

    @Override
    public void showBuyerList(int page, long totalCount, long pageCount, List<Users> userList) {
        loading = false;
        this.pageCount = pageCount;
        layerFrame.showContent();
        for (Users user : userList) {
            users.add(user);
            userTexts.add(user.getNickname() + "  " + TimeUtil.formatDateTime(user.getPayTime()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String msg) {
        loading = false;
        if (msg != null && msg.length() > 0) {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void showLoadingView() {
        layerFrame.showLoadingView();
    }

    @Override
    public void showNoNetworkView() {
        loading = false;
        // When rows are already shown, the error view is not shown and the page is stepped back;
        // for example, a failed page 3 returns to 2, so the next scroll asks for 3 again.
        if (users.isEmpty()) {
            layerFrame.showNetworkErrorView();
        } else if (page > 1) {
            page--;
        }
    }

    @Override
    public void showGetDataErrorView() {
        loading = false;
        if (users.isEmpty()) {
            layerFrame.showGetDataErrorView();
        } else if (page > 1) {
            page--;
        }
    }

    @Override
    public void showNoDataView() {
        loading = false;
        layerFrame.configureNoDataView(R.drawable.icon_withdraw_empty, "还没有人购买");
        layerFrame.showNoDataView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
