/*
 * Shows a pull-to-refresh list of FindSpecial items inside a BaseNewFragment. The presenter loads
 * data in loadMainRun and reports back through successDataFromHttpSocket or requestFailure. The
 * single data list is handed to the adapter and then refilled in place, and refreshOrLoadView
 * redraws it and closes the pull-to-refresh gesture.
 */
package com.galvivan.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.FindingSpecialAdapter;
import com.galvivan.bean.FindSpecial;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.presenters.FindSpecialPresenter;
import com.galvivan.presenters.interfaces.FindSpecialFragmentInterface;

import java.util.ArrayList;
import java.util.List;

public class MainPage_FindFragment_special extends BaseNewFragment implements FindSpecialFragmentInterface {

    private FindingSpecialAdapter adapter;
    /**
     * The list is created once and afterwards only cleared and refilled, so the adapter built in
     * onCreateSuccessView always holds this same list object.
     */
    private List<FindSpecial> data = new ArrayList<FindSpecial>();

    private PullToRefreshLayout ptrl;

    private FindSpecialPresenter findSpecialPresenter;

    @Override
    protected void setUseSocketAndInit() {
        findSpecialPresenter = new FindSpecialPresenter(this, getActivity());
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        View inflate = null;
        // When there is no activity, nothing is inflated and null is returned, so ptrl and adapter
        // stay unset.
        if (getActivity() != null) {
            inflate = LayoutInflater.from(getActivity()).inflate(R.layout.mainpage_trendsfragment_subscribe, null);
            // 查找控件
            ptrl = inflate.findViewById(R.id.refresh_view);
            PullableListView lv_common = inflate.findViewById(R.id.trendsFollowList);

            ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // 下拉刷新操作
                    loadPage.showState();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // 未做处理
                }
            });

            adapter = new FindingSpecialAdapter(data, getActivity());
            lv_common.setAdapter(adapter);
        }

        return inflate;
    }

    @Override
    protected void refreshOrLoadView() {  // 页面刷新
        // The adapter is redrawn from data first, and then the pull-to-refresh gesture is ended
        // with SUCCEED.
        adapter.notifyDataSetChanged();
        ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    protected void loadMainRun() {  // 正常逻辑运行
        findSpecialPresenter.getDataFromSocket();
    }

    @Override
    public void onDestroy() {  // 释放资源
        super.onDestroy();
        // The null check covers the case where setUseSocketAndInit never ran.
        if (findSpecialPresenter != null) {
            findSpecialPresenter.destroy();
        }
    }

    // 接口
    @Override
    public void successDataFromHttpSocket(List<FindSpecial> list) {  // 成功返回
        // Old items are replaced in place, so a response with 3 items leaves data holding exactly
        // those 3.
        if (data != null && data.size() > 0) {
            data.clear();
        }
        data.addAll(list);
        // The page state is worked out from the new list by checkData.
        FrameLoadLayout.LoadResult loadResult = checkData(list);
        showPageState(loadResult);
    }

    @Override
    public void requestFailure(int errorNo) {
        // A failure changes the state to empty only when nothing has been loaded yet; otherwise
        // the items already shown stay visible.
        if (data == null || data.size() == 0) {
            showPageState(FrameLoadLayout.LoadResult.empty);
        }
    }
}
