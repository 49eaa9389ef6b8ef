/*
 * Shows the user's subscriptions and recommended albums in a pull-to-refresh list on top of
 * BaseNewFragment. loadMainRun waits one second and asks HttpAlbumPresenter for the feed; the
 * results arrive in successDataFromSocketAndHttp, which refills both lists and sets the page
 * state, while failDataFromSocketAndHttp may show the empty page. A pull, a subscribe success and
 * the global refresh flag call loadPage.showState(); an UpdateFlagEvent with code 22 and
 * needRefreshSubscribe in onStart call loadFeed directly. setUseSocketAndInit creates both
 * presenters and registers on EventBus, and onDestroy unregisters.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.activities.album.AlbumListActivity;
import com.galvivan.adapter.SubscribeAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.bean.Article;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.presenters.AlbumPresenter;
import com.galvivan.presenters.HttpAlbumPresenter;
import com.galvivan.presenters.activity.SocketAndHttpCallback;
import com.galvivan.presenters.activity.SubscribeCallback;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：动态订阅
 */
public class MainPage_TrendsFragment_Subscribe extends BaseNewFragment
        implements SocketAndHttpCallback, SubscribeCallback {
    private PullableListView listView;
    private PullToRefreshLayout ptrl;
    private HttpAlbumPresenter trendsFragmentSubscribePresenter;
    /**
     * Both lists are filled in place with clear and addAll instead of being replaced.
     */
    private List<Article> mySubscriptions = new ArrayList<Article>();// 订阅的内容
    private List<Article> recommendedAlbums = new ArrayList<Article>();// 推荐的专辑
    private SubscribeAdapter adapter;
    private View viewFragment;
    /**
     * Set by a pull; the next successful result zeroes the subscribe dot flag and clears it.
     */
    private boolean isRefresh;
    /**
     * Loading dialog taken from the adapter when a subscribe result arrives; it is dismissed once
     * the view is built or refreshed.
     */
    private LoadingDialog pro;
    private AlbumPresenter subscriAlbumPresenter;

    @Override
    protected void setUseSocketAndInit() {
        // Registers for UpdateFlagEvent, handled in onEventMainThread.
        EventBus.getDefault().register(this);
        trendsFragmentSubscribePresenter = new HttpAlbumPresenter(this,
                loadPage.getContext());
        subscriAlbumPresenter = new AlbumPresenter(this, loadPage.getContext());
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        viewFragment = LayoutInflater.from(loadPage.getContext()).inflate(
                R.layout.mainpage_trendsfragment_subscribe, null);
        ptrl = viewFragment.findViewById(R.id.refresh_view);
        listView = (PullableListView) viewFragment
                .findViewById(R.id.trendsFollowList);
        adapter = new SubscribeAdapter(getActivity(), mySubscriptions, recommendedAlbums, subscriAlbumPresenter);
        listView.setAdapter(adapter);
        setListener();
        // Closes a dialog left open by a subscribe that triggered this rebuild.
        if (pro != null) {
            pro.dismiss();
        }
        return viewFragment;
    }

    @Override
    protected void refreshOrLoadView() {
        if (adapter == null) {
            adapter = new SubscribeAdapter(getActivity(), mySubscriptions, recommendedAlbums, subscriAlbumPresenter);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (pro != null) {
            pro.dismiss();
        }
        // Ends the pull-to-refresh animation after the data is shown.
        ptrl.refreshFinish(0);
    }

    @Override
    protected void loadMainRun() {
        // Each load makes a new presenter, replacing the one from setUseSocketAndInit.
        trendsFragmentSubscribePresenter = new HttpAlbumPresenter(this,
                loadPage.getContext());
        try {
            // An interrupt during the one-second pause skips loadFeed.
            Thread.sleep(1000);
            trendsFragmentSubscribePresenter.loadFeed();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(UpdateFlagEvent eventb) {
        // Only event code 22 reloads the feed.
        if (eventb.getCode() == 22 || eventb.getCode() == 22) {
            trendsFragmentSubscribePresenter.loadFeed();
        }
    }

    private void setListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = true;
                loadPage.showState();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        // ListView点击事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                Article articleSubscribeContent = (Article) parent
                        .getItemAtPosition(position);
                // Type 0 opens the album list, 3 disables the row, 4 sends guests to login and
                // disables the row for signed-in users, and any other type opens the album detail.
                switch (articleSubscribeContent.type) {
                    case 0:
                        Intent intent0 = new Intent();
                        intent0.setClass(getActivity(), AlbumListActivity.class);
                        getActivity().startActivity(intent0);
                        break;
                    case 3: {
                        itemView.setEnabled(false);
                        break;
                    }
                    case 4: {
                        if (!initHeadByTourist()) {
                            itemView.setEnabled(false);
                        }
                        break;
                    }

                    default: {
                        // 点击专辑
                        Intent intent = new Intent();
                        // The album's update count is zeroed before it is passed on, and
                        // updateVoiceCount sends the album and user IDs as strings.
                        articleSubscribeContent.getAlbum().setUpdateCount(0L);
                        intent.putExtra("album", articleSubscribeContent.getAlbum());
                        trendsFragmentSubscribePresenter.updateVoiceCount(articleSubscribeContent.getAlbum().getAlbumId() + "", AppApplication.userInfo.getUserId() + "");
                        intent.setClass(itemView.getContext(), AlbumDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 退回到AC时，finish前面的ac
                        // Request code 205 marks the result of the detail screen.
                        startActivityForResult(intent, 205);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared flag is consumed here, so one reload happens per setting.
        if (MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE) {
            loadPage.showState();
            MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = false;
        }
        // The list is redrawn only when there is at least one subscription.
        if (adapter != null && mySubscriptions.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        trendsFragmentSubscribePresenter.destroy();
        subscriAlbumPresenter.start();
        super.onDestroy();
    }

    /**
     * 用户判断是否是游客身份
     */
    private boolean initHeadByTourist() {
        // A user ID of 0 or a false login flag counts as a guest; it opens LoginActivity and
        // returns true.
        if (AppApplication.userInfo.getUserId() == 0
                || AppConfig.isLogin == false) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void successDataFromSocketAndHttp(List<Article> result,
                                             List<Article> recommendedAlbums1) {
        // A null result shows the empty page; an empty list goes through checkData instead.
        if (result == null) {
            showPageState(FrameLoadLayout.PageState.empty);
            // 显示空界面
        } else {

            // The subscribe dot is cleared only after a pull-started load succeeds.
            if (isRefresh) {
                AppConfig.subscribeRedDot = 0;
                isRefresh = false;
            }
            mySubscriptions.clear();
            mySubscriptions.addAll(result);
            // A null recommendation list keeps the earlier recommendations.
            if (recommendedAlbums1 != null) {
                recommendedAlbums.clear();
                recommendedAlbums.addAll(recommendedAlbums1);
            }

            // The page state comes from checkData on the subscriptions alone.
            loadPage.setState(checkData(result).getValue());
            // 显示内容页面
            loadPage.showPage();
        }
    }

    @Override
    public void failDataFromSocketAndHttp(int ret) {
        // Code 504 with no subscriptions leaves the page as it is; otherwise the empty page
        // appears only when there are no recommendations. Example: code 500, three subscriptions,
        // no recommendations shows the empty page.
        if (ret == 504) {
            if (mySubscriptions != null
                    && mySubscriptions.size() == 0) {
                return;
            }
        }
        if (recommendedAlbums != null && recommendedAlbums.size() == 0) {
            showPageState(FrameLoadLayout.PageState.empty);
        }

    }

    /**
     * 订阅
     */
    @Override
    public void getSubscribeData(int isSuc, String strAlbumId) {
        // Success needs both isSuc 0 and the text "成功"; the reload happens only if the adapter
        // holds a loading dialog.
        pro = adapter.getLoadingDialog();
        if (strAlbumId.equals("成功") && isSuc == 0) {
            // 重新加载订阅专辑页面
            if (null != pro) {
                loadPage.showState();
            }
        } else {
            if (pro != null) {
                pro.dismiss();
            }
            ToastUtil.show(getActivity(), "订阅失败");
        }
    }

    @Override
    public void onStart() {
        // The flag is consumed only once the presenter exists, and the load starts before
        // super.onStart.
        if (AppConfig.needRefreshSubscribe
                && null != trendsFragmentSubscribePresenter) {
            AppConfig.needRefreshSubscribe = false;
            trendsFragmentSubscribePresenter.loadFeed();
        }
        super.onStart();
    }
}
