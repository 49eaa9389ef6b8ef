/*
 * Shows the hardcover discovery page: a banner carousel half as high as the screen is wide, with
 * indicator dots, three rows of paid albums, and buttons for bought albums, the wish list and each
 * section's full list. onCreateView inflates the layout, finds the views, attaches listeners, then
 * asks a BannerPresenter for banners. The presenter answers through showBanner, showSectionSummary
 * and showToast. showBanner stores the list that the adapter, the page listener and the handler
 * share, rebuilds the dots and sets a new adapter. A Handler message advances the carousel every
 * 8000 ms; onResume schedules it, onPause removes it, and pull-to-refresh restarts it before
 * requesting banners again.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.BannerItem;
import com.galvivan.bean.Feed;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.album.MoreBuyAlbumListActivity;
import com.galvivan.activities.album.MyBuyAlbumActivity;
import com.galvivan.activities.album.PayAlbumDetailActivity;
import com.galvivan.activities.album.WishListActivity;
import com.galvivan.adapter.AlbumGridAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.BannerContract;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.RoundImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.galvivan.presenters.home.BannerPresenter;
import com.galvivan.util.ModelFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一说主页——-发现精装页
 *
 */
public class MainPage_FindingFragment_Hardcover extends Fragment implements View.OnClickListener,
        BannerContract.View2 {
    /**
     * Root view inflated in onCreateView; initView looks up every child view in it and click
     * handlers use its context, so it must be set before initView runs.
     */
    private View contentView;
    private GridView gv_hardcover_newarrival;
    private ViewPager vp_hardcover_banner;
    private TextView tv_hardcover_buyalbum, tv_hardcover_wishlist, tv_hardcover_bannerlable;
    private ImageView iv_hardcover_heavyfinemore, iv_hardcover_newarrivalmore, iv_hardcover_todayRecommendmore;
    private LinearLayout ll_hardcover_heavyfine, ll_hardcover_todayRecommend;
    /**
     * Created once in onCreateView and reused by pull-to-refresh to request banners again with the
     * same arguments.
     */
    private BannerContract.Model presenter;
    /**
     * Last list passed to showBanner; the adapter, the page listener and the handler all read it,
     * and it stays null until the first response arrives.
     */
    private List<BannerItem> bannerList;
    private LinearLayout ly_vpdian;//ViewPage下方小点
    /**
     * One dot per banner, indexed like bannerList, and rebuilt by initViewPic whenever new banners
     * arrive.
     */
    private ImageView[] dotList;//ViewPage下方的小点集合
    private LinearLayout.LayoutParams lp;//小点布局参数
    /**
     * Pixel gap read from the hardcover_margin dimension; it goes left of each today-recommend
     * item and right of each heavy-fine item.
     */
    private int margin;//间距
    private PullToRefreshLayout refresh_view;

    //轮询消息标示
    private Handler handler = new Handler() {

        // Each auto-advance message moves the carousel one page forward and schedules the next
        // message 8000 ms later, so a single message keeps the loop running until it is removed.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 0x15b3:
                    // Before banners arrive this branch is skipped and no new message is sent, so
                    // the loop stops until onResume or a refresh sends another.
                    if (vp_hardcover_banner != null && bannerList != null && handler != null) {
                        int item = vp_hardcover_banner.getCurrentItem() + 1;
                        // Wraps to the first page after the last: with 3 banners, page 2 gives
                        // item 3, which is over 2, so item becomes 0.
                        if (item > bannerList.size() - 1) {
                            item = 0;
                        }
                        vp_hardcover_banner.setCurrentItem(item);
                        if (null != handler) {
                            handler.sendEmptyMessageDelayed(0x15b3, 8000);
                        }
                    }
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment framework.
        contentView = View.inflate(getActivity(), R.layout.mainpage_trendsfragment_hardcover, null);
        initView();
        initListener();
        presenter = new BannerPresenter(this, ModelFactory.createAudioModel(getContext()));
        // The user id comes from the application-wide user, and the second argument is passed
        // unchanged again on refresh.
        presenter.requestBanners(AppApplication.user.getUserId(), 2L);
        return contentView;
    }


    private void initView() {
        gv_hardcover_newarrival = contentView.findViewById(R.id.gv_hardcover_newarrival);
        vp_hardcover_banner = contentView.findViewById(R.id.vp_hardcover_banner);
        tv_hardcover_buyalbum = contentView.findViewById(R.id.tv_hardcover_buyalbum);
        tv_hardcover_wishlist = contentView.findViewById(R.id.tv_hardcover_wishlist);
        tv_hardcover_bannerlable = contentView.findViewById(R.id.tv_hardcover_bannerlable);
        //各地区的更多界面
        iv_hardcover_heavyfinemore = contentView.findViewById(R.id.iv_hardcover_heavyfinemore);
        iv_hardcover_newarrivalmore = contentView.findViewById(R.id.iv_hardcover_newarrivalmore);
        iv_hardcover_todayRecommendmore = contentView.findViewById(R.id.iv_hardcover_todayRecommendmore);
        //各地区的信息
        ll_hardcover_heavyfine = contentView.findViewById(R.id.ll_hardcover_heavyfine);
        ll_hardcover_todayRecommend = contentView.findViewById(R.id.ll_hardcover_todayRecommend);
        //viewpage下方的小点
        ly_vpdian = contentView.findViewById(R.id.ly_vpdian);
        refresh_view = contentView.findViewById(R.id.refresh_view);
        //推荐条目间距
        margin = (int) getResources().getDimension(
                R.dimen.hardcover_margin);
        //设默认ViewPager初始高
        if (getActivity() != null) {
            WindowManager wm = getActivity().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            // Banner height is half the screen width, e.g. 1080 px wide gives 1080 x 540, so the
            // pager has a 2:1 frame before any image loads.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width / 2);
            vp_hardcover_banner.setLayoutParams(layoutParams);
            // Layout params shared by every dot that initViewPic creates; they are built only when
            // an activity is attached, so the dots depend on this branch having run.
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(20, 0, 0, 0);//控件间隔
        }
    }

    /**
     * Needs initView to have found the views first; all buttons go to this fragment's onClick
     * switch.
     */
    private void initListener() {
        tv_hardcover_buyalbum.setOnClickListener(this);
        tv_hardcover_wishlist.setOnClickListener(this);
        //各地区的更多界面
        iv_hardcover_heavyfinemore.setOnClickListener(this);
        iv_hardcover_newarrivalmore.setOnClickListener(this);
        iv_hardcover_todayRecommendmore.setOnClickListener(this);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (null != handler) {
                    // Restarts the pending auto-advance before the banners are requested again.
                    handler.removeMessages(0x15b3);
                    handler.sendEmptyMessageDelayed(0x15b3, 8000);
                }
                // Same request as the first load; showToast or showSectionSummary stops the
                // refresh spinner afterwards.
                presenter.requestBanners(AppApplication.user.getUserId(), 2L);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

    }

    /**
     * ViewPager翻页监听
     */
    class LookPicturePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Enables only the dot at the selected index and sets the label from that banner's type: 9
         * shows the album label, 10 the music label, and any other type leaves the previous text.
         */
        @Override
        public void onPageSelected(int arg0) {
            // Any exception from the dot or banner lookups is printed and dropped, leaving the
            // dots and label as they were when it was thrown.
            try {
                for (int i = 0; i < bannerList.size(); i++) {
                    if (i == arg0) {
                        dotList[i].setEnabled(true);
                    } else {
                        dotList[i].setEnabled(false);
                    }
                }
                if (bannerList.get(arg0).getType() == 9) {
                    tv_hardcover_bannerlable.setText("专辑");
                } else if (bannerList.get(arg0).getType() == 10) {
                    tv_hardcover_bannerlable.setText("音乐");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }


    /**
     * viewpager适配器
     */
    class BannerAdapter extends PagerAdapter {

        public BannerAdapter() {
        }

        /**
         * One page per banner; showBanner stores the list before it creates this adapter.
         */
        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the ImageView itself, because instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds one stretched image page: the banner's uri is set first, and when an image
            // URL is present ImageLoader loads that image into the same view.
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageURI(Uri.parse(bannerList.get(position).getUri()));
            if (null != bannerList.get(position).getImageUrl() && bannerList.get(position).getImageUrl().length() > 0) {
                ImageLoader.getInstance().displayImage(bannerList.get(position).getImageUrl(), imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 9 opens the paid album detail with an Album that holds only the
                    // banner's title and id; type 10 opens the player with a one-item play list
                    // built from the banner; other types do nothing.
                    if (bannerList.get(position).getType() == 9) {
                        Intent intent = new Intent(contentView.getContext(), PayAlbumDetailActivity.class);
                        Album item = new Album();
                        item.setTitle(bannerList.get(position).getTitle());
                        item.setId(bannerList.get(position).getId());
                        intent.putExtra("album", item);
                        startActivity(intent);
                    } else if (bannerList.get(position).getType() == 10) {
                        Intent intent = new Intent(contentView.getContext(), AudioPlayActivity.class);
                        AudioItem item = new AudioItem();
                        item.setTitle(bannerList.get(position).getTitle());
                        item.setId(bannerList.get(position).getId());
                        intent.putExtra("audio", item);
                        List<AudioItem> list = new ArrayList<>();
                        list.add(item);
                        intent.putExtra("playList", (Serializable) list);
                        intent.putExtra("orderPlay", true);
                        startActivity(intent);


                    }

                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view so the ViewPager can drop pages that are no longer kept.
            container.removeView((View) object);
        }
    }

    /**
     * ViewPage导航小点
     */
    private void initViewPic() {
        // With a null or empty list nothing changes, so the dots from the earlier response stay.
        if (bannerList != null && bannerList.size() > 0) {
            ImageView dianview = null;
            // Clears the earlier dots so their count matches the new list.
            ly_vpdian.removeAllViews();
            dotList = new ImageView[bannerList.size()];
            for (int i = 0; i < bannerList.size(); i++) {
                // Every dot uses the application context and the shared lp, so each one gets the
                // 20 px left gap.
                dianview = new ImageView(AppApplication.appContext);
                dianview.setLayoutParams(lp);
                dianview.setPadding(0, 0, 0, 0);
                dotList[i] = dianview;
                dotList[i].setBackgroundResource(R.drawable.sel_findviewpage_dot);
                dotList[i].setEnabled(false);// false表示未选中
                ly_vpdian.addView(dotList[i]);
            }
            vp_hardcover_banner.setCurrentItem(0);
            // Page 0 starts selected, and the listener registered next keeps the dots in step as
            // pages change.
            dotList[0].setEnabled(true);
            vp_hardcover_banner.setOnPageChangeListener(new LookPicturePageChangeListener());// 注册监听事
        }
    }

    /**
     * Fills each section by feed type: 1 is today's recommendations, 2 the heavy-fine row and 3
     * the new-arrival grid; other types are skipped, and a section with no matching feed keeps its
     * old content.
     */
    private void initRecommend(List<Feed> feedList) {
        for (int i = 0; i < feedList.size(); i++) {
            if (feedList.get(i).getType() == 1) {
                // Clearing before adding makes a refresh replace the row rather than append to it;
                // if two type-1 feeds arrive, only the last one stays.
                ll_hardcover_todayRecommend.removeAllViews();
                final List<Album> albumList = feedList.get(i).getAlbums();
                for (int j = 0; j < albumList.size(); j++) {//填充今日推荐
                    View view = View.inflate(getActivity(), R.layout.itemview_hardcover_todayrecomend, null);
                    // The tag stores the item's index so the click handler can look the album up
                    // in albumList, which is final so that the listener can capture it.
                    view.setTag(j);
                    RoundImageView riv_todayrecomend_icon = view.findViewById(R.id.riv_todayrecomend_icon);
                    TextView tv_todayrecomend_oldprice = view.findViewById(R.id.tv_todayrecomend_oldprice);
                    TextView tv_todayrecomend_newprice = view.findViewById(R.id.tv_todayrecomend_newprice);
                    TextView tv_todayrecomend_desc = view.findViewById(R.id.tv_todayrecomend_desc);
                    if (null != albumList.get(j).getImageUrl() && albumList.get(j).getImageUrl().length() > 0) {//加载封面图片
                        // Covers in this row only are requested at 200 x 200.
                        ImageSize mImageSize = new ImageSize(200, 200);
                        ImageLoader.getInstance().displayImage(albumList.get(j).getImageUrl(), riv_todayrecomend_icon, mImageSize);
                    }
                    // The old price gets the currency suffix and is struck through, next to the
                    // discount price.
                    tv_todayrecomend_oldprice.setText(albumList.get(j).getOldPrice() + "说币");
                    tv_todayrecomend_newprice.setText(albumList.get(j).getDiscountPrice() + "");
                    tv_todayrecomend_desc.setText(albumList.get(j).getName());
                    tv_todayrecomend_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_todayrecomend_oldprice.getPaint().setAntiAlias(true);//抗锯齿
                    LinearLayout.LayoutParams lp_margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Today's items get the gap on their left, while heavy-fine items get it on
                    // their right.
                    lp_margin.setMargins(margin, 0, 0, 0);//控件间隔
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            Intent intent = new Intent(getActivity(), PayAlbumDetailActivity.class);
                            intent.putExtra("album", (Serializable) albumList.get(position));
                            startActivity(intent);
                        }
                    });
                    ll_hardcover_todayRecommend.addView(view, lp_margin);
                }
            } else if (feedList.get(i).getType() == 2) {
                // Cleared like the type-1 row, so refreshed data replaces the old views.
                ll_hardcover_heavyfine.removeAllViews();
                final List<Album> albumList = feedList.get(i).getAlbums();
                for (int k = 0; k < albumList.size(); k++) {//填充重磅精装
                    View view = View.inflate(getActivity(), R.layout.itemview_hardcover_heavyfine, null);
                    view.setTag(k);
                    RoundImageView riv_heavyfine_icon = view.findViewById(R.id.riv_heavyfine_icon);
                    TextView tv_heavyfine_desc = view.findViewById(R.id.tv_heavyfine_desc);
                    TextView tv_heavyfine_price = view.findViewById(R.id.tv_heavyfine_price);
                    if (null != albumList.get(k).getImageUrl() && albumList.get(k).getImageUrl().length() > 0) {//加载封面图片
                        ImageLoader.getInstance().displayImage(albumList.get(k).getImageUrl(), riv_heavyfine_icon);
                    }
                    tv_heavyfine_desc.setText(albumList.get(k).getName());
                    // This row shows only the old price and no discount price.
                    tv_heavyfine_price.setText(albumList.get(k).getOldPrice() + "");
                    LinearLayout.LayoutParams lp_margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp_margin.setMargins(0, 0, margin, 0);//控件间隔
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            Intent intent = new Intent(getActivity(), PayAlbumDetailActivity.class);
                            intent.putExtra("album", (Serializable) albumList.get(position));
                            startActivity(intent);
                        }
                    });
                    ll_hardcover_heavyfine.addView(view, lp_margin);
                }
            } else if (feedList.get(i).getType() == 3) {
                final List<Album> albumList = feedList.get(i).getAlbums();
                // The grid gets a new adapter on each call, and a tap passes the album at that
                // position to the detail page.
                AlbumGridAdapter adapter = new AlbumGridAdapter(getActivity(), albumList);
                gv_hardcover_newarrival.setAdapter(adapter);
                gv_hardcover_newarrival.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), PayAlbumDetailActivity.class);
                        intent.putExtra("album", (Serializable) albumList.get(position));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Bought albums and the wish list need a login; the three more buttons open the list page
        // with type 1, 2 or 3, the same numbers initRecommend uses for those sections.
        switch (view.getId()) {
            case R.id.tv_hardcover_buyalbum://购买专辑
                if (!isInToLoginActivity()) {
                    startActivity(new Intent(getActivity(), MyBuyAlbumActivity.class));
                }
                break;
            case R.id.tv_hardcover_wishlist://心愿单
                if (!isInToLoginActivity()) {
                    startActivity(new Intent(getActivity(), WishListActivity.class));
                }
                break;
            case R.id.iv_hardcover_todayRecommendmore:
                Intent intent_1 = new Intent(getActivity(), MoreBuyAlbumListActivity.class);
                intent_1.putExtra("type", 1);
                startActivity(intent_1);
                break;
            case R.id.iv_hardcover_heavyfinemore:
                Intent intent_2 = new Intent(getActivity(), MoreBuyAlbumListActivity.class);
                intent_2.putExtra("type", 2);
                startActivity(intent_2);
                break;
            case R.id.iv_hardcover_newarrivalmore:
                Intent intent_3 = new Intent(getActivity(), MoreBuyAlbumListActivity.class);
                intent_3.putExtra("type", 3);
                startActivity(intent_3);
                break;
        }
    }

    @Override
    public void showToast(String toastData) {
        // Stops the refresh spinner with a success state; the toast text is not shown on this
        // page.
        refresh_view.finishRefresh(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void showBanner(List<BannerItem> bannerList) {
        // Stored first, because initViewPic, the new adapter and the handler all read this field.
        this.bannerList = bannerList;
        initViewPic();
        BannerAdapter adapter = new BannerAdapter();
        vp_hardcover_banner.setAdapter(adapter);
        // Sets the label for the first page directly, with the same type rule as onPageSelected.
        if (null != bannerList && bannerList.size() > 0) {
            if (bannerList.get(0).getType() == 9) {
                tv_hardcover_bannerlable.setText("专辑");
            } else if (bannerList.get(0).getType() == 10) {
                tv_hardcover_bannerlable.setText("音乐");
            }
        }
    }

    @Override
    public void showSectionSummary(List<Feed> feedList) {
        // The spinner stops before the empty check, so a null or empty feed list still ends the
        // refresh but keeps the current sections.
        refresh_view.finishRefresh(PullToRefreshLayout.SUCCEED);
        if (null != feedList && feedList.size() > 0) {
            initRecommend(feedList);
        }
    }

    /**
     * 是否跳转到登录界面
     */
    private boolean isInToLoginActivity() {
        boolean isNoLogin = false;
        // A user id of 0 counts as not logged in: the login screen opens with into_type 1, and
        // true is returned so the caller skips opening its own screen.
        if (0L == AppApplication.user.getUserId()) {
            isNoLogin = true;
            Intent loginIntent = new Intent();
            loginIntent.putExtra("into_type", 1);
            loginIntent.setClass(contentView.getContext(), LoginActivity.class);
            startActivity(loginIntent);
        }
        return isNoLogin;
    }

    @Override
    public void onPause() {
        if (null != handler) {
            // Drops any pending advance so the carousel stops while the page is hidden.
            handler.removeMessages(0x15b3);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (null != handler) {
            // Sends one advance message, restarting the loop that onPause stopped.
            handler.sendEmptyMessageDelayed(0x15b3, 8000);
        }
        super.onResume();
    }

}
