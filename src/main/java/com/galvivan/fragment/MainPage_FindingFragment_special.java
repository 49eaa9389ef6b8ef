/*
 * Shows topic items in a pull-to-refresh list driven by the base fragment's load cycle.
 * setUseSocketAndInit creates the ListDataPresenter, onCreateSuccessView builds the list and binds
 * the adapter to the data list, and loadMainRun starts the presenter's load. Results come back
 * through successDataFromHttpSocket or requestFailure, which choose the page state;
 * refreshOrLoadView then updates the adapter and ends the pull spinner.
 */
package com.galvivan.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.melrorio.galvivan.R;
import com.galvivan.bean.DissertationItem;
import com.galvivan.adapter.FindSpecialAdapter;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.presenters.ListDataPresenter;
import com.galvivan.presenters.activity.HttpSocketCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 一说主页——-发现专题页
 *
 */

public class MainPage_FindingFragment_special extends BaseNewFragment implements HttpSocketCallback {
    private ListDataPresenter findSpecialPresenter;
    private FindSpecialAdapter adapter;
    /**
     * The same list instance is handed to the adapter and changed in place, so
     * notifyDataSetChanged shows the new content.
     */
    private List<DissertationItem> data = new ArrayList<>();
    private PullToRefreshLayout ptrl;

    @Override
    protected void setUseSocketAndInit() {
        findSpecialPresenter = new ListDataPresenter(this, getActivity());
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        // Stays null when no activity is attached.
        View view = null;
        if (getActivity() != null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.mainpage_trendsfragment_subscribe, null);
            ptrl = view.findViewById(R.id.refresh_view);
            PullableListView lv = view.findViewById(R.id.trendsFollowList);
            ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // A pull asks the base class's load page to show its state again, instead of
                    // calling the presenter here.
                    MainPage_FindingFragment_special.this.loadPage.showState();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                }
            });
            adapter = new FindSpecialAdapter(data, getActivity());
            lv.setAdapter(adapter);
        }
        return view;
    }

    @Override
    protected void refreshOrLoadView() {
        // adapter and ptrl are set only in onCreateSuccessView with an activity attached, so that
        // must have run first.
        adapter.notifyDataSetChanged();
        ptrl.finishRefresh(PullToRefreshLayout.SUCCEED);
    }

    @Override
    protected void loadMainRun() {
        findSpecialPresenter.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (findSpecialPresenter != null) {
            findSpecialPresenter.release();
        }
    }

    @Override
    public void successDataFromHttpSocket(List<DissertationItem> list) {
        // Old items are cleared first so each response replaces the list, and checkData on the new
        // list picks the page state.
        if (data != null && data.size() > 0) {
            data.clear();
        }
        data.addAll(list);
        showPageState(checkData(list));
    }

    @Override
    public void requestFailure(int errorCode) {
        // A failure shows the empty page only when nothing was loaded before; otherwise the last
        // data stays on screen.
        if (data == null || data.size() == 0) {
            showPageState(FrameLoadLayout.PageState.empty); //数据请求失败 显示空页面
        } else {
            showPageState(FrameLoadLayout.PageState.success);
        }
    }
}
