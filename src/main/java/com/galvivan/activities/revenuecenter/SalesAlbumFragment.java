/*
 * Shows a paged list of the current user's sold albums for the time range given by setTimeType,
 * with a summary line of how many were sold. getData either restarts at page 1 or continues from
 * the current page and asks the presenter. The presenter answers through the ISalesAlbum.View
 * methods, which update the shared loading and success flags, the page counts, the album list and
 * the list footer. When an idle scroll reaches the last album, the next page is loaded, while
 * pull-to-refresh and taps on the error views restart from page 1. Each row's buyer link opens
 * BuyerListActivity for that album.
 */
package com.galvivan.activities.revenuecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.contracts.ISalesAlbum;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.ListViewFoot;
import com.galvivan.customview.pullrefreshdata.TapeRotateLayout;
import com.galvivan.library.utils.ScreenUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.revenue.SalesAlbumPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvivan.util.Injection;

import java.util.ArrayList;
import java.util.List;

/**
 * My ﹒ Sales ﹒ Album ﹒ Fragment
 */
public class SalesAlbumFragment extends Fragment implements AdapterView.OnItemClickListener, ISalesAlbum.View {

    private View rootView;
    private EasyLayerFrameLayout easyLayout;
    private TapeRotateLayout pullToRefreshLayout;
    private TextView tvStatistics;
    private ListView lvSalesAlbum;
    /**
     * The same list instance is handed to the adapter, so changing it and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private List<Album> albumList = new ArrayList<>();
    /**
     * 1-based page to request; only the scroll handler advances it.
     */
    private int page = 1;
    private int pageSize = 10;
    private long totalCount;
    /**
     * Zero until the first page arrives and again after a restart, so the error callbacks use it
     * or totalCount to choose between a full-page error and a retry footer.
     */
    private long pageCount;
    /**
     * Read by every request, including the first one made from onCreateView, so a value set later
     * only affects later loads.
     */
    private long timeType;

    private ISalesAlbum.Presenter presenter;

    private SalesAlbumAdapter adapter;
    private ListViewFoot foot;
    /**
     * Cleared by the error and no-data callbacks, so the scroll handler requests the same page
     * again instead of moving past a failed one.
     */
    private boolean success = true;
    /**
     * Whether a request is still waiting for its response.
     */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sales_album, null);

        easyLayout = rootView.findViewById(R.id.easy_layout);
        easyLayout.setNetWorkErrorView(new View.OnClickListener() {
            //网络错误点击刷新
            @Override
            public void onClick(View v) {
                getData(true, true);
            }
        });
        easyLayout.setGetDataErrorView(new View.OnClickListener() {
            //获取数据错误点击刷新
            @Override
            public void onClick(View v) {
                getData(true, true);
            }
        });

        tvStatistics = rootView.findViewById(R.id.tv_statistics);
        lvSalesAlbum = rootView.findViewById(R.id.lv_sales_album);
        lvSalesAlbum.setDividerHeight(ScreenUtil.dpToPxInt(getContext(), 10));
        lvSalesAlbum.setOnItemClickListener(this);
        lvSalesAlbum.setOnScrollListener(scrollListener);

        pullToRefreshLayout = rootView.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setPullRefreshListenerAndView(new TapeRotateLayout.PullRefreshListener() {
            @Override
            public void onPullRefreshData() {
                getData(true, false);
            }
        }, lvSalesAlbum);

        // A footer is added before setAdapter and then removed, so the list wraps the adapter in a
        // way that lets showFootView add footers later on older Android versions.
        TextView tv = new TextView(getActivity());
        lvSalesAlbum.addFooterView(tv);
        adapter = new SalesAlbumAdapter(rootView.getContext(), albumList);
        lvSalesAlbum.setAdapter(adapter);
        lvSalesAlbum.removeFooterView(tv);

        presenter = new SalesAlbumPresenter(this,
                Injection.injectSalesAlbumModel(getContext()));
        this.getData(true, true);

        return rootView;
    }

    /**
     * The two true flags pause image loading while the list is being dragged or flung.
     */
    private PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
        private int lastItemIndex;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    adapter.notifyDataSetChanged();
                    // Because lastItemIndex subtracts 2, this matches when the footer is the last
                    // visible row, e.g. 10 albums with rows 3 to 10 visible gives 3 + 8 - 2 = 9 =
                    // getCount() - 1; the loading check keeps a request in flight from being sent
                    // again.
                    if (lastItemIndex == adapter.getCount() - 1 && !loading) {
                        foot.showLoading();
                        // If the last page has already loaded successfully, the user gets a toast
                        // and the footer is only removed.
                        if (page >= pageCount && success) {
                            showToast("没有更多数据了");
                            showFootView(false, false);
                        } else {
                            // If the previous request failed, page stays the same so that failed
                            // page is requested again.
                            if (success)
                                page++;
                            getData(false, false);
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastItemIndex = firstVisibleItem + visibleItemCount - 2;
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    /**
     * Binds each Album to a row and reuses row views through a ViewHolder stored in the view tag.
     */
    private class SalesAlbumAdapter extends BaseAdapter {
        private Context context;
        private List<Album> list;
        private ListView listView;

        private SalesAlbumAdapter(Context context, List<Album> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (listView == null || listView != parent) {
                listView = (ListView) parent;
            }
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_album, null);
                viewHolder.ivAlbumPicture = convertView.findViewById(R.id.iv_album_picture);
                viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
                viewHolder.tvDescription = convertView.findViewById(R.id.tv_description);
                viewHolder.tvBalance = convertView.findViewById(R.id.tv_balance);
                viewHolder.tvCount = convertView.findViewById(R.id.tv_count);
                viewHolder.tvViewBuyer = convertView.findViewById(R.id.tv_view_buyer);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Album album = list.get(position);

            /*
             * 专辑图片
             */
            ImageLoader.getInstance().displayImage(album.getAlbum_cover(), viewHolder.ivAlbumPicture
                    , R.drawable.bg_deviceplay_default);
            viewHolder.tvTitle.setText(album.getAlbum_name());
            viewHolder.tvDescription.setText(album.getAlbum_desc());
            viewHolder.tvBalance.setText(String.valueOf(album.getAlbumPrice()));
            viewHolder.tvCount.setText("已售出" + album.getPayCount() + "张");
            // The row position goes in the tag because one shared listener handles every row's
            // buyer link.
            viewHolder.tvViewBuyer.setTag(position);
            viewHolder.tvViewBuyer.setOnClickListener(clickListener);

            return convertView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag indexes albumList, which is the same list the adapter shows.
                int position = (int) v.getTag();
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.tv_view_buyer:
                        // Always 0 for requests made from this screen.
                        long relType = 0;
                        intent = new Intent(getActivity(), BuyerListActivity.class);
                        intent.putExtra("timeType", timeType);
                        intent.putExtra("relName", albumList.get(position).getAlbum_name());
                        intent.putExtra("relType", relType);
                        intent.putExtra("relId", albumList.get(position).getAlbum_id());
                        startActivity(intent);
                        break;
                }
            }
        };

        private class ViewHolder {
            private ImageView ivAlbumPicture;
            private TextView tvTitle;
            private TextView tvDescription;
            private TextView tvBalance;
            private TextView tvCount;
            private TextView tvViewBuyer;
        }
    }

    @Override
    public void showLoadingView() {
        easyLayout.showLoadingView();
    }

    @Override
    public void showNoNetworkView() {
        success = false;
        loading = false;
        // If a page has already loaded, the content stays and the footer offers a retry; otherwise
        // the full-page network error view replaces it.
        if (pageCount > 0) {
            foot.showTryAgain();
        } else {
            showFootView(false, false);
            easyLayout.showNetworkErrorView();
        }
    }

    @Override
    public void showNoDataView() {
        success = false;
        loading = false;
        tvStatistics.setVisibility(View.GONE);
        easyLayout.configureNoDataView(R.drawable.icon_withdraw_empty, "加油！卖出第一步");
        easyLayout.showNoDataView();
    }

    @Override
    public void showGetDataErrorView() {
        success = false;
        loading = false;
        // Same choice as showNoNetworkView, but decided by totalCount.
        if (totalCount <= 0) {
            easyLayout.showGetDataErrorView();
        } else {
            foot.showTryAgain();
        }
    }

    @Override
    public void showToast(String message) {
        // Also ends the pull refresh and clears loading, so a toast ends the request even when the
        // message is null or empty.
        pullToRefreshLayout.refreshComplete();
        loading = false;
        if (message == null || "".equals(message)) {
            return;
        }
        ToastUtil.show(getContext(), message);
    }


    @Override
    public void showAlbumList(int page, long totalCount, long pageCount, long totalPay, List<Album> albumList) {
        // Records a successful response; the counts replace the previous ones and the items are
        // appended, since a restart cleared the list before the request.
        success = true;
        loading = false;
        easyLayout.showContent();
        pullToRefreshLayout.refreshComplete();

        tvStatistics.setVisibility(View.VISIBLE);
        // For any timeType other than 0, 1 or 2, the previous statistics text is kept.
        if (timeType == 0) {
            tvStatistics.setText("已售" + totalPay + "张专辑");
        } else if (timeType == 1) {
            tvStatistics.setText("本月已售" + totalPay + "张专辑");
        } else if (timeType == 2) {
            tvStatistics.setText("今日已售" + totalPay + "张专辑");
        }

        this.totalCount = totalCount;
        this.pageCount = pageCount;

        this.albumList.addAll(albumList);
        // If nothing has been loaded at all, the method returns before refreshing the list and
        // adding the footer.
        if (this.albumList.size() == 0) return;

        adapter.notifyDataSetChanged();
        showFootView(true, true);
    }


    public void setTimeType(long timeType) {
        this.timeType = timeType;
    }

    private void showFootView(boolean add, boolean network) {
        // Removing first ensures the footer is never attached twice; it is attached again only
        // when add is true and more pages remain, e.g. page 2 of 3.
        if (foot != null)
            lvSalesAlbum.removeFooterView(foot.getView());
        if (add && page < pageCount) {
            if (foot == null) {
                foot = new ListViewFoot(getContext());
                foot.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Requests the current page again without advancing it.
                        foot.showLoading();
                        getData(false, false);
                    }
                });
            }
            lvSalesAlbum.addFooterView(foot.getView());
            if (network) {
                if (page >= pageCount) {
                    lvSalesAlbum.removeFooterView(foot.getView());
                }
                foot.showLoading();
            } else {
                foot.showTryAgain();
            }
        }
    }

    /**
     * 获取数据
     *
     * @param restart 是否重新开始
     */
    private void getData(boolean restart, boolean showLoading) {
        if (restart) {
            // Clearing and notifying before the request removes stale rows at once, and zeroed
            // counts send any errors to the full-page views.
            albumList.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            totalCount = 0;
            pageCount = 0;
        }
        // Stays true until a presenter callback clears it, which blocks the scroll handler from
        // starting another request.
        loading = true;
        presenter.getSalesAlbumList(AppApplication.consumer.getUserId(), timeType,
                page, pageSize, showLoading);
    }

}
