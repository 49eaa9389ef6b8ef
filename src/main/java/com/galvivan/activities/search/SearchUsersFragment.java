/*
 * Shows paged user search results in a list. The fragment creates a SearchUsersPresenter, gives it
 * the adapter and requests the first page for the "keywords" argument. The presenter then calls
 * back through the SearchUsers.IView methods to switch the EasyLayerFrameLayout between loading,
 * error, no-data and content states. Each page is appended to mUserList, and a footer is offered
 * while mPage is below mPageCount, so tapping it or scrolling to the end requests the next page.
 * Tapping a row opens UserHomePageActivity, and the user it returns updates that row.
 */
package com.galvivan.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.UserListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.ListViewFoot;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.interfaces.SearchUsers;
import com.galvivan.presenters.search.SearchUsersPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvivan.util.Injection;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索用户Fragment
 */
public class SearchUsersFragment extends Fragment  implements SearchUsers.IView, SearchMainActivity.ChangeSearchKey , AdapterView.OnItemClickListener{

    //-----------View-------------
    private ArrayList<Users> mUserList = new ArrayList<Users>();   // 用户列表
    private UserListAdapter mUserAdapter;       // 适配器

    /**
     * Created lazily by getFootViewShowMoreLoading the first time a page reports more pages to
     * come, and reused for every later footer add.
     */
    private ListViewFoot footLoadingView;       // 加载更多View
    private EasyLayerFrameLayout mFlEasyLayout; // EasyLayout

    //-----------Data-------------
    private int mPage = 0;                      // 当前页
    /**
     * Parsed from the "page_count" result entry and compared with mPage to decide whether more
     * pages may be requested; reset to 0 when a new search starts.
     */
    private long mPageCount = 0;                // 总页数
    /**
     * Row last tapped, or -1 before any tap; onActivityResult uses it to find the entry to update.
     */
    private int mSelectedUserIndex = -1;

    //-----------参数-------------
    private String mUserKey;                    // 搜索关键字
    private ListView mLvSearchList;             // ListView控件  用于显示搜索到的用户列表
    /**
     * Request code that onActivityResult matches to recognise the return from the user page.
     */
    private static final int INTO_USERDETAILS_CODE = 207;

    //----------Presenter---------
    private SearchUsers.IPresenter mPresenter;
    private View mRootView;                     // 根视图

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_search_list,null);
        mLvSearchList = mRootView.findViewById(R.id.lv_searchlist);
        mFlEasyLayout = mRootView.findViewById(R.id.easy_layout);
        // The retry action on the network error view reruns the load for the current key with the
        // same flags as the first load.
        mFlEasyLayout.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadSearchResult(mUserKey, false,true);
            }
        });
        // The presenter is built before the adapter because the adapter is constructed with it.
        mPresenter = new SearchUsersPresenter(this, Injection.injectSearchUsersModel(mRootView.getContext()),mRootView.getContext());
        mUserAdapter = new UserListAdapter(mUserList, mRootView.getContext(), AppApplication.consumer.getUserId(),mPresenter);
        // Adding a header before setAdapter makes the ListView wrap the adapter in a
        // header/footer-aware adapter, so footers can be added later even on platform versions
        // that refuse footer changes on an unwrapped adapter; the dummy header is removed right
        // after.
        View view = new View(mRootView.getContext());
        mLvSearchList.addHeaderView(view);
        mLvSearchList.setDividerHeight(0);
        mLvSearchList.setAdapter(mUserAdapter);
        mLvSearchList.removeHeaderView(view);
        mLvSearchList.setOnScrollListener(mScrollListener);
        mLvSearchList.setOnItemClickListener(this);
        // The arguments must carry "keywords"; the key is read before the first load uses it.
        mUserKey = getArguments().getString("keywords");
        mPresenter.setAdapter(mUserAdapter);
        mPresenter.loadSearchResult(mUserKey,false,true);
        return mRootView;
    }

    public void changeData() {

    }


    @Override
    public void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With the dummy header removed, the list position equals the index in mUserList.
        mSelectedUserIndex = position;
        Intent intent = new Intent();
        intent.putExtra("user", mUserList.get(mSelectedUserIndex));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mRootView.getContext(), UserHomePageActivity.class);
        startActivityForResult(intent,INTO_USERDETAILS_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry data are handled; resultCode is not checked.
        if(requestCode == INTO_USERDETAILS_CODE && data != null){
            if (mUserAdapter == null) {
                return;
            }
            // The update is applied only when the returned user has the same id as the entry at
            // the tapped index.
            Users user = (Users) data.getSerializableExtra("user");
            // 回传的数据需和原数组数据为同一用户
            if (mSelectedUserIndex == -1 || user == null || mUserList.isEmpty()
                    || user.getUserId() != mUserList.get(mSelectedUserIndex).getUserId()) {
                return;
            }
            // Five fields are copied onto the existing entry instead of replacing the object, and
            // the adapter is then told to redraw.
            mUserList.get(mSelectedUserIndex).setFollow_state(user.getFollow_state());
            mUserList.get(mSelectedUserIndex).setFollower_count(user.getFollower_count());
            mUserList.get(mSelectedUserIndex).setFriendCount(user.getFriendCount());
            mUserList.get(mSelectedUserIndex).setAvatar(user.getAvatar());
            mUserList.get(mSelectedUserIndex).setSignature(user.getSignature());
            mUserAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 每个Fragment在点击搜索按钮是都应该调用这个方法
     *
     * @param key 搜索关键字
     */
    @Override
    public void startSearch(String key) {
        // Reloads only when the key changes or nothing is shown. For example, searching "a" twice
        // with results keeps the list, while searching "b" drops the footer, clears the list and
        // page count, and loads afresh.
        if (key != null) {
            if (!key.equals(mUserKey) || mUserList.isEmpty()) {
                getFootViewShowMoreLoading(false, false);
                mUserList.clear();
                mPageCount = 0;
                mUserAdapter.notifyDataSetChanged();
                mUserKey = key;
                mPresenter.loadSearchResult(mUserKey, true, true);
            }
        }
    }

    @Override
    public void showLoadingView() {
        mFlEasyLayout.showLoadingView();
    }

    @Override
    public void showNoNetworkView() {
        // After a page has been loaded, a network failure turns the footer into a retry prompt;
        // before that it drops the footer and shows the full-screen error view.
        if(mPageCount > 0){
            footLoadingView.showTryAgain();
        }else {
            getFootViewShowMoreLoading(false, false);
            mFlEasyLayout.showNetworkErrorView();
        }
    }

    @Override
    public void showNoDataView() {
        mFlEasyLayout.configureNoDataView(R.drawable.icon_search_nodata,"啊勒，无搜索结果？换个关键字试试");
        mFlEasyLayout.showNoDataView();
    }

    @Override
    public void showGetDataErrorView() {
        mFlEasyLayout.showGetDataErrorView();
    }

    @Override
    public void showToast(String message) {
        // Null or empty messages are not shown.
        if(message != null && message.length() > 0) {
            ToastUtil.show(getActivity(), message);
        }
    }

    @Override
    public void showUserListView(Map<String, Object> resultMap) {
        // 显示
        mFlEasyLayout.showContent();
        // 设置当前页数
        mPage = (Integer) resultMap.get("page");
        // 设置总页数
        mPageCount = Long.parseLong(resultMap.get("page_count").toString());
        // 添加数据
        mUserList.addAll((ArrayList)resultMap.get("list"));
        // 如果没有数据，不刷新UI和show more
        if(mUserList.size() == 0){
            return;
        }
        mUserAdapter.notifyDataSetChanged();
        getFootViewShowMoreLoading(true, true);
    }

    // 设置底部加载更多
    public void getFootViewShowMoreLoading(boolean add, boolean netWork){
        // 先删除footView再添加
        if(footLoadingView != null){
            mLvSearchList.removeFooterView(footLoadingView.getView());
        }
        // 如果还有新的数据则显示“加载更多”
        if(add && mPage < mPageCount) {
            if(footLoadingView == null) {
                footLoadingView = new ListViewFoot(mRootView.getContext());
                footLoadingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A footer tap shows the spinner and requests the next page with both
                        // flags false.
                        footLoadingView.showLoading();
                        mPresenter.loadSearchResult(mUserKey, false,false);
                    }
                });
            }
            mLvSearchList.addFooterView(footLoadingView.getView());

            if(add && netWork) {
                if(mPage >= mPageCount) {
                    mLvSearchList.removeFooterView(footLoadingView.getView());
                }
                footLoadingView.showLoading();
            } else {
                footLoadingView.showTryAgain();
            }
        }
    }

    /**
     * Pauses image loading while the list scrolls and while it flings, and also drives paging when
     * scrolling stops.
     */
    PauseOnScrollListener mScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

        // Updated by onScroll and read when scrolling stops.
        private int lastItemIndex;// 当前ListView中最后一个Item的索引

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            switch (scrollState) {
                case SCROLL_STATE_IDLE:// 滚动停止时刷新列表并检查是否需要加载更多
                    mUserAdapter.notifyDataSetChanged();
                    // When scrolling stops on the last data row, it either reports that no pages
                    // remain and drops the footer, or requests the next page.
                    if (lastItemIndex == mUserAdapter.getCount() - 1) {
                        footLoadingView.showLoading();
                        if(mPage >= mPageCount){
                            showToast("没有更多数据了");
                            getFootViewShowMoreLoading(false, false);
                        }else{
                            mPresenter.loadSearchResult(mUserKey, false,false);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstItemIndex, int numVisibleItem, int totalItemCount) {
            // Subtracting 2 turns the visible count into a data-row index while the footer row is
            // on screen. For example, with 9 rows and the footer shown from row 0, 0 + 10 - 2 = 8,
            // which equals the adapter count 9 minus 1 and so triggers loading.
            this.lastItemIndex = firstItemIndex + numVisibleItem - 2;
        }
    };

}
