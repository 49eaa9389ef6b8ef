/*
 * Shows the user's radio notices as a swipe-to-delete list inside FrameBaseActivity's load-page
 * frame, with PrivateLetterListPresenter supplying and changing the items. setUseSocketAndInit
 * creates the presenter, passing this activity as its ListStateCallback, and sets notices from
 * presenter.getItems(). The adapter is built once over that list in setAdapter, and later loads
 * only notify it. A reload runs on each resume, on pull-to-refresh and on a FollowedUser EventBus
 * post, and onResult or onError then picks the page state. The EventBus registration made while
 * building the title view is undone in onDestroy, where the player view and presenter are also
 * released.
 */
package com.galvivan.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.FollowedUser;
import com.galvivan.entity.LiveInfo;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.activities.my.HotRadioListActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.DeleteListView;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.adapter.CommonAdapter;
import com.galvivan.adapter.ViewHolder;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.presenters.activity.ListStateCallback;
import com.galvivan.presenters.message.PrivateLetterListPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台消息 | 电台列表Activity
 */
public class RadioNoticeActivity extends FrameBaseActivity implements
        View.OnClickListener, ListStateCallback {

    /**
     * Takes a SwipeMenuListView.OnMenuItemClickListener and a SwipeMenuCreator for its swipe menu,
     * and is paged through setPageSize and setPage.
     */
    private DeleteListView listView; // 数据列表
    private PrivateLetterListPresenter presenter;
    private CommonAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private SwipeMenuCreator menuCreator;
    /**
     * Starts as an empty list but is replaced in setUseSocketAndInit by presenter.getItems(). The
     * adapter keeps whichever list this field holds when setAdapter first builds it.
     */
    private List<FollowedUser> notices = new ArrayList<FollowedUser>();
    /**
     * Bound from the title layout and released in onDestroy.
     */
    private PlayerViewLinearLayout playerView;

    @Override
    public Activity setActivityName() {
        return RadioNoticeActivity.this;
    }

    @Override
    protected void setUseSocketAndInit() {
        // Each row gets a single delete entry. The listener in setListeners ignores the menu
        // index, so any menu click on a row deletes it.
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.a(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.e(DensityUtil.dip2px(RadioNoticeActivity.this, 68));
                deleteItem.a("删除");
                deleteItem.a(16);
                deleteItem.b(Color.WHITE);
                menu.a(deleteItem);
            }

        };
        // This activity implements ListStateCallback, and that is the interface onResult and
        // onError come from.
        presenter = new PrivateLetterListPresenter(this);
        notices = presenter.getItems();
        // loadMainRun() 初始化数据
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.layout_goback_common, null);
        TextView tv = view.findViewById(R.id.textView1);
        Button mAlblistback = view.findViewById(R.id.btn_albumlistback);
        // The shared empty-state view gets a radio-specific icon and message. Its button stays
        // visible so an empty list still offers a way to the hot radio list.
        loadPage.iv_getDataError.setImageResource(R.drawable.icon_radio_nodata);
        loadPage.tv_getDataError.setText("还没有最新电台消息，关注更多电台吧");
        loadPage.rl_nodata.setVisibility(View.GONE);
        loadPage.btn_noData.setVisibility(View.VISIBLE);

        loadPage.btn_noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                UserInfo user = new UserInfo();
                // Opens the hot radio list for the logged-in user, so AppApplication.loginUser
                // must already be set when the button is tapped.
                user.setId(AppApplication.loginUser.getUserId());
                intent.putExtra("user", user);
                intent.setClass(RadioNoticeActivity.this, HotRadioListActivity.class);
                startActivity(intent);
            }
        });
        mAlblistback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playerView = view.findViewById(R.id.pv_albumlist);
        tv.setText("电台");
        return view;
    }

    @Override
    protected View onCreateSuccessView() {
       // Content for the success state: a pull-to-refresh container that wraps the swipe-delete
       // list.
       View view = View.inflate(this, R.layout.activity_common_delete_listview, null);
        refreshLayout = view.findViewById(R.id.refresh_view);
        listView = view.findViewById(R.id.delete_listview);
        // Ten items per page. setAdapter later passes the presenter's current page and unread
        // count to setPage.
        listView.setPageSize(10);
        // Listeners go on before setAdapter runs, and both calls need listView and refreshLayout
        // bound just above.
        setListeners();
        setAdapter();
        return view;
    }

    private void setListeners() {
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(
                    int position,
                    SwipeMenu menu,
                    int index) {
                // Deletes the row by its id and position. It then re-checks the remaining items,
                // so deleting the last notice switches the frame to its no-data state.
                presenter.deleteItem(presenter.getItems().get(position).getId(), position);
                showPageState(checkData(presenter.getItems()));
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header: the notice is at the click position.
                // Marks the notice read before leaving, so the list is current when onResume
                // reloads it.
                presenter.markItemRead(
                        presenter.getItems().get(position).getId(), 1, position);

                // The user home page gets the notice's id, name and avatar.
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                // UserHomePageActivity in the task instead of stacking a second one.
                Intent intent = new Intent();
                UserInfo user = new UserInfo();
                user.setId(presenter.getItems().get(position).getId());
                user.setName(presenter.getItems().get(position).getName());
                user.setAvatar(presenter.getItems().get(position).getAvatar());
                intent.putExtra("user", user);
                intent.setClass(RadioNoticeActivity.this, UserHomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // 刷新，加载监听器
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // onResume and onEventMainThread use the same reset-then-reload sequence.
                presenter.resetPage();
                presenter.reload();
                loadPage.showState();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    @Override
    protected void refreshOrLoadView() {
        // Rebinds the list after a load, then ends both the refresh and the load-more states with
        // result code 0.
        setAdapter();
        refreshLayout.refreshFinish(0);
        refreshLayout.loadMoreFinish(0);
    }

    @Override
    protected void loadMainRun() {
        presenter.reload();
    }

    private void setAdapter() {
        // Runs on every load, so the list's page position is updated each time, while the adapter
        // itself is created only on the first call.
        listView.setPage(presenter.getCurrentPage(), presenter.getUnreadCount());
        refreshLayout.refreshFinish(0);
        if (adapter == null) {
            // Later calls only notify this adapter, so new data must arrive in the same list
            // object that was passed in here.
            adapter = new CommonAdapter(this, notices, R.layout.itemview_message_radio) {
                @Override
                public void convert(ViewHolder helper, Object item, int position) {
                    bindItem(helper, (FollowedUser) item, position);
                }

                public void bindItem(final ViewHolder helper, final FollowedUser followedUser,
                                     int position) {
                    CircleImageView icon = (CircleImageView) helper.getView(R.id.civ_avator);
                    ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(followedUser.getAvatar()), icon, R.drawable.ic_public_mr_headpicture);
                    helper.setText(R.id.tv_title_name, followedUser.getName());
                    helper.setText(R.id.tv_desc, followedUser.getDesc());

                    // The time is formatted against the current time again each time a row is
                    // bound.
                    helper.setText(R.id.tv_time, TimeUtil.formatTime(followedUser.getTime(), TimeUtil.currentTime()));
                    TextView updateNum = (TextView) helper.getView(R.id.tv_updata_num);
                    // Rows are recycled, so the GONE branch is needed to clear a badge left by an
                    // earlier item whenever the count is zero or negative.
                    if (followedUser.getUpdateCount() > 0) {
                        updateNum.setVisibility(View.VISIBLE);
                        updateNum.setText(followedUser.getUpdateCount() + "");
                    } else {
                        updateNum.setVisibility(View.GONE);
                    }

                    ImageView liveState = (ImageView) helper.getView(R.id.iv_live_state);
                    // Only liveState 0 shows the live icon and its click-through. Any other value
                    // hides the icon, which also resets recycled rows.
                    if (followedUser.getLiveState() == 0) { // 直播中
                        liveState.setVisibility(View.VISIBLE);
                        liveState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LiveInfo liveInfo = new LiveInfo();
                                // The LiveInfo sent to LiveBroadcastActivity carries only this
                                // radio's id.
                                liveInfo.setRadioId(followedUser.getId()); // 赋值电台ID
                                Intent intent = new Intent();
                                intent.putExtra("live", liveInfo);
                                intent.setClass(RadioNoticeActivity.this, LiveBroadcastActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        liveState.setVisibility(View.GONE);
                    }

                    // This is the same view as icon above, and the bottom-right drawable is set on
                    // it for every row.
                    CircleImageView civ_avator = (CircleImageView) helper.getView(R.id.civ_avator);
                    civ_avator.setDrawableBottom_right(R.drawable.ic_add_listing);
                }
            };
            // menuCreator from setUseSocketAndInit is attached together with the adapter, and only
            // once.
            listView.setMenuCreator(menuCreator);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(List<FollowedUser> model, boolean firstPage) {
        // The page state is chosen from the returned list alone.
        showPageState(checkData(model));
    }

    @Override
    public void onError(int code, String msg) {
        // The error state replaces the page only when nothing is loaded yet. If items are already
        // showing, they stay on screen.
        if (presenter.getItems().size() < 1) {
            showPageState(FrameLoadLayout.PageState.error);
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread for posts of the
     * parameter type. A non-null FollowedUser reloads from the reset page, zeroes the static radio
     * notice count and posts a RefreshEvent so the news page refreshes.
     */
    public void onEventMainThread(FollowedUser followedUser) {
        if (followedUser != null) {
            presenter.resetPage();
            presenter.reload();
            loadPage.showState();
            AppConfig.radioNoticeCount = 0; // 清空电台消息数
            EventBus.getDefault().post(new RefreshEvent("MainPage_NewsFragment"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreateTitleView, so the bus keeps no reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
        playerView.release();
        presenter.destroy();
        presenter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one after creation, triggers a full reload from the
        // reset page.
        presenter.resetPage();
        presenter.reload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppConfig.radioNoticeCount is static state that other screens can read. It is zeroed on
        // every pause, as well as on a FollowedUser event.
        AppConfig.radioNoticeCount = 0; // 清空电台消息数
    }
}
