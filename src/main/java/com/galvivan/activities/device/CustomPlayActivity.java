/*
 * Shows a device's custom play list as a paged, pull-to-refresh list inside the FrameBaseActivity
 * frame, with header buttons to add audio or open bulk operations. loadMainRun requests the first
 * page and the refresh listener requests later ones; results come back through getCustomPlayList
 * or requestFail. First-page outcomes become EMPTY, ERROR or SUCCESS messages, which handleMessage
 * turns into page states and header visibility. The page counter is shared by these paths, and the
 * audios list is shared with the adapter and, when the current audio is in it, with the device
 * player view as its play list. HomePageActivity.playPermis gates the add and bulk actions, and
 * matching device events from the event bus reload page one.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.DeviceDownloadEvent;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.adapter.DeviceCustomPlayAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.PlayerCallback;
import com.galvivan.customview.dialog.NoTitleOneButtonDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.CustomPlayListInterface;
import com.galvivan.presenters.device.GetCustomPlayListPresenter;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义播放列表
 *
 */
public class CustomPlayActivity extends FrameBaseActivity implements
        PlayerCallback, CustomPlayListInterface {
    private GetCustomPlayListPresenter getCustomPlayListPresenter;
    private ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
    private PullableListView mListView;
    private DeviceCustomPlayAdapter deviceCustomPlayAdapter;
    private DevicePlayerViewLinearLayout pv_common_player;
    private PullToRefreshLayout ptrl;
    /**
     * Request code that onActivityResult compares against; it must differ from ADDAUDIOLIST.
     */
    private int CUSTOMBULKOPERATE = 100;//跳转到自定义批量删除界面
    private int ADDAUDIOLIST = 200;// 跳转到添加音乐到自定义列表
    private DevicePlayerViewLinearLayout mPlay;
    private ImageView iv_add_audio, iv_bulk_operate;
    private TextView tv_audio_count;

    private Runnable runnable;
    private NoTitleOneButtonDialog noTitleOneButtonDialog;
    private RelativeLayout rl_actionmenu;
    private Long allCount;
    /**
     * Holds the total number of pages, not items; it is computed from allCount on each first-page
     * response and passed to setPageInfo.
     */
    private int pageSize;
    /**
     * These are message what codes for handler, so they must stay distinct from any other messages
     * sent to it.
     */
    private final int EMPTY = 0;
    private final int ERROR = 1;
    private final int SUCCESS = 2;
    /**
     * One-based number of the last page requested: onRefresh resets it to 1, onLoadMore increments
     * it before the request, and requestFail steps it back.
     */
    private Long page = 1L;

    @Override
    public Activity setActivityName() {
        return this;
    }

    @Override
    protected void setUseSocketAndInit() {
        // Registers for DeviceDownloadEvent delivery; onDestroy unregisters, so the two calls must
        // stay paired.
        EventBus.getDefault().register(this);
        //跳转到自定义界面时，把音乐列表传入过来
        ArrayList<AudioItem> audioItemList = (ArrayList<AudioItem>) getIntent().getSerializableExtra("localAlbumList");

        // A passed-in list is shown at once through a SUCCESS message until a first-page response
        // clears and refills audios; tv_audio_count must already be bound by onCreateTitleView
        // here, or setText would throw.
        if (audioItemList != null && !audioItemList.isEmpty()) {
            audios.clear();
            audios.addAll(audioItemList);
            tv_audio_count.setText("" + audioItemList.size());
            handler.sendEmptyMessage(SUCCESS);

        }
        getCustomPlayListPresenter = new GetCustomPlayListPresenter(this, this);
    }

    @Override
    protected View onCreateTitleView(LayoutInflater mInflater) {
        View rootView = mInflater.inflate(
                R.layout.layout_device_custom_play_header, null);
        TextView tv_header_title = (TextView) rootView
                .findViewById(R.id.tv_header_title);
        Button btn_back = rootView.findViewById(R.id.btn_back);
        tv_audio_count = rootView.findViewById(R.id.tv_audio_count);
        pv_common_player = rootView.findViewById(R.id.pv_common_player);
        pv_common_player.setCallback(this);

        loadPage.iv_getDataError
                .setImageResource(R.drawable.icon_public_novoice);
        loadPage.tv_getDataError.setText("该列表还没有声音哦，赶快添加声音吧");
        loadPage.btn_noData.setText("点击添加");
        // 打开设备播放动画
        pv_common_player.refreshVrAnimation();
        rl_actionmenu = rootView.findViewById(R.id.rl_actionmenu);
        rl_actionmenu.setVisibility(View.GONE);
        // With playPermis 0 the empty-page add button is hidden, so the add screen cannot be
        // reached from the empty state.
        if (HomePageActivity.playPermis == 0) {
            loadPage.rl_nodata.setVisibility(View.GONE);
        } else {
            loadPage.rl_nodata.setVisibility(View.VISIBLE);
        }
        loadPage.rl_nodata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomPlayActivity.this, CustomPlayListAudioAddActivity.class);
                intent.putExtra("customAudioList", audios);
                startActivityForResult(intent, ADDAUDIOLIST);
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPlay = rootView.findViewById(R.id.pv_common_player);

        tv_header_title.setText("自定义播放");
        tv_header_title.setVisibility(View.VISIBLE);
        iv_add_audio = rootView.findViewById(R.id.iv_add_audio);
        iv_bulk_operate = (ImageView) rootView
                .findViewById(R.id.iv_bulk_operate);
        iv_add_audio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //没有播放权限时提示
                if (HomePageActivity.playPermis == 0) {
                    ToastUtil.show(CustomPlayActivity.this, "你还没有播放控制的权限哦");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CustomPlayActivity.this, CustomPlayListAudioAddActivity.class);
                    intent.putExtra("customAudioList", audios);
                    startActivityForResult(intent, ADDAUDIOLIST);
                }
            }
        });
        iv_bulk_operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Bulk operations open only for a non-empty list; they receive the shown audios,
                // the remaining addAll entries, the current audio, and dataFrom 0 to mark the
                // custom list as the source.
                if (HomePageActivity.playPermis == 0) {
                    ToastUtil.show(CustomPlayActivity.this, "你还没有播放控制的权限哦");
                } else {
                    if (audios.isEmpty()) {

                    } else {
                        addAll.removeAll(audios);
                        Intent intent = new Intent();
                        intent.setClass(CustomPlayActivity.this, CustomPlayListBulkOperateActivity.class);
                        intent.putExtra("audioList", audios);
                        intent.putExtra("addAll", addAll);
                        intent.putExtra("playAudio", AppConfig.currentAudio);
                        intent.putExtra("dataFrom", 0);//从自定义列表开始播放
                        startActivityForResult(intent, CUSTOMBULKOPERATE);
                    }
                }
            }
        });
        return rootView;
    }
    /**
     * This is refilled from allAudioList on each page-1 response. Between responses, only the
     * removeAll above shrinks it.
     */
    private ArrayList<AudioItem> addAll = new ArrayList<AudioItem>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CUSTOMBULKOPERATE) {
        } else if (requestCode == ADDAUDIOLIST) {
            if (resultCode == Activity.RESULT_OK) {
            }
        }
    }

    private void initListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts at page 1, which makes getCustomPlayList replace audios
                // instead of appending.
                page = 1L;
                getCustomPlayListPresenter.loadCustomPlayList(
                        AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, page, 20L);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page advances before the request and requestFail undoes it on failure; the
                // page size of 20 here must match the divisor used to compute pageSize.
                page++;
                getCustomPlayListPresenter.loadCustomPlayList(
                        AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, page, 20L);
            }
        });
    }

    @Override
    protected View onCreateSuccessView() {
        View rootView = View.inflate(this,
                R.layout.activity_device_custom_play_main, null);
        ptrl = rootView.findViewById(R.id.refresh_view);
        mListView = (PullableListView) rootView
                .findViewById(R.id.trendsFollowList);
        // The adapter is built on the same audios object, so clear and addAll elsewhere change
        // what it shows after notifyDataSetChanged.
        deviceCustomPlayAdapter = new DeviceCustomPlayAdapter(this, audios);
        mListView.setAdapter(deviceCustomPlayAdapter);
        initPlayer();
        bindData();
        initListener();
        // Without play permission a dialog is shown and a runnable posted to hide it after 3000
        // ms; onDestroy removes that runnable from the handler.
        if (HomePageActivity.playPermis == 0) {
            // 弹出提醒
            noTitleOneButtonDialog = new NoTitleOneButtonDialog(this);
            noTitleOneButtonDialog.show("你还没有播放音乐的权限哦");
            runnable = new Runnable() {

                @Override
                public void run() {
                    if (noTitleOneButtonDialog != null) {
                        noTitleOneButtonDialog.cancel();
                    }

                }
            };
            handler.postDelayed(runnable, 3000);
        }

        return rootView;
    }

    private void initPlayer() {
        // 同步音频列表，只在当前音频属于该列表且播放类型匹配时处理
        if (AppConfig.currentAudio != null && audios.contains(AppConfig.currentAudio) && AppConfig.currentAudio.getPlayType() == 1) {
            DevicePlayerViewLinearLayout.playList = audios;
            DevicePlayerViewLinearLayout.relId = "";
        }
    }

    @Override
    protected void refreshOrLoadView() {
        bindData();
    }

    /**
     * Refreshes the play state before redrawing; it runs when the success view is created and when
     * the frame asks for a refresh.
     */
    private void bindData() {
        initPlayer();
        deviceCustomPlayAdapter.refreshPlayState();
        deviceCustomPlayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void loadMainRun() {
        getCustomPlayListPresenter.loadCustomPlayList(AppApplication.userInfo.getUserId(),
                HomePageActivity.serialNum, 1L, 20L);
    }

    @Override
    protected void handleMessage(Message msg) {
        // EMPTY and SUCCESS show the add and bulk icons only with play permission; EMPTY also sets
        // the adapter's playing position to -1 so no row shows as playing.
        switch (msg.what) {
            case EMPTY:
                rl_actionmenu.setVisibility(View.GONE);
                if (HomePageActivity.playPermis == 0) {
                    iv_add_audio.setVisibility(View.GONE);
                    iv_bulk_operate.setVisibility(View.GONE);
                } else {
                    iv_add_audio.setVisibility(View.VISIBLE);
                    iv_bulk_operate.setVisibility(View.VISIBLE);
                }

                showPageState(FrameLoadLayout.PageState.empty);
                if (deviceCustomPlayAdapter != null)
                    deviceCustomPlayAdapter.playingPosition = -1;
                pv_common_player.refreshVrAnimation();
                break;
            case ERROR:
                rl_actionmenu.setVisibility(View.GONE);
                showPageState(FrameLoadLayout.PageState.error);
                break;
            case SUCCESS:
                rl_actionmenu.setVisibility(View.VISIBLE);
                if (HomePageActivity.playPermis == 0) {
                    iv_add_audio.setVisibility(View.GONE);
                    iv_bulk_operate.setVisibility(View.GONE);
                } else {
                    iv_add_audio.setVisibility(View.VISIBLE);
                    iv_bulk_operate.setVisibility(View.VISIBLE);
                }

                showPageState(FrameLoadLayout.PageState.success);
                ptrl.refreshFinish(0);
                // page is turned into an int through its string form, so a value beyond int range
                // would throw NumberFormatException.
                mListView.setPageInfo(Integer.parseInt(String.valueOf(page)), pageSize);
                break;
        }
    }

    @Override
    public void getCustomPlayList(List<AudioItem> audioList, List<AudioItem> allAudioList, Long allCount) {
        this.allCount = allCount;
        // A first-page response refills addAll, replaces the list and recomputes the page count;
        // later pages only append.
        if (page == 1) {
            this.addAll.clear();
            this.addAll.addAll(allAudioList);
            FrameLoadLayout.PageState pageState = checkData(audioList);
            // Ceiling division by the fixed page size of 20: 45 items give 45/20 = 2, plus 1, so 3
            // pages, while 40 give exactly 2; allCount must be non-null or unboxing throws.
            if (allCount % 20 == 0) {
                pageSize = (int) (allCount / 20);
            } else {
                pageSize = (int) (allCount / 20) + 1;
            }
            // Only the success state replaces audios and the count; empty and error leave the
            // previous list in place.
            if (pageState == FrameLoadLayout.PageState.empty) {
                if (handler != null) {
                    handler.sendEmptyMessage(EMPTY);
                }
            } else if (pageState == FrameLoadLayout.PageState.error) {
                if (handler != null) {
                    handler.sendEmptyMessage(ERROR);
                }
            } else if (pageState == FrameLoadLayout.PageState.success) {
                audios.clear();
                audios.addAll(audioList);
                tv_audio_count.setText("" + allCount);
                if (handler != null) {
                    handler.sendEmptyMessage(SUCCESS);
                }
            }
        } else {
            // A null later page ends loading with result 1, as requestFail does; a non-null page,
            // even an empty one, is appended, and refreshPlayState and initPlayer run so a playing
            // item from it can be matched.
            if (audioList != null) {
                audios.addAll(audioList);
                ptrl.loadMoreFinish(0);
                deviceCustomPlayAdapter.refreshPlayState();
                initPlayer();
                mListView.setPageInfo(Integer.parseInt(String.valueOf(page)), pageSize);

            } else {
                ptrl.loadMoreFinish(1);
            }
        }
    }

    @Override
    public void requestFail(int errorCode) {
        // A failed later page gives its page back, so the next pull asks for it again; a failed
        // first page shows the error page instead of loading on.
        if (page > 1) {
            page--;
            ptrl.loadMoreFinish(1);
        } else {
            showPageState(FrameLoadLayout.PageState.error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceCustomPlayAdapter != null) {

        }
        // The player view is released after super.onDestroy, and the pending dialog runnable is
        // removed before unregistering from the event bus.
        pv_common_player.release();// 释放播放器
        if (handler != null)
            handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 音频播放回调
     */
    @Override
    public void startPlayState() {
        // 刷新播放
        if (deviceCustomPlayAdapter != null)
            deviceCustomPlayAdapter.refreshPlayState();
    }

    @Override
    public void controlState(int type) {
        Log.d("CustomPlayActivity", "type:" + type);
        // Type 2 marks playback stopped and, when this list is empty, clears the current audio;
        // type 3 marks it playing; every type then refreshes the rows.
        if (type == 2) {// 播放中止的时候
            AppConfig.isPlaying = false;
            if (audios.isEmpty()) {
                AppConfig.currentAudio = null;
            }

        } else if (type == 3) {
            AppConfig.isPlaying = true;
        }
        // 刷新播放
        if (deviceCustomPlayAdapter != null)
            deviceCustomPlayAdapter.refreshPlayState();
    }

    @Override
    public void voiceListChange(List<AudioItem> info) {

    }

    /**
     * 接收到服务器消息
     *
     * @param event
     */
    public void onEventMainThread(DeviceDownloadEvent event) {
        Log.d("CustomPlayActivity", "列表切换");
        // Events for other serial numbers are ignored; only state 1 with status 1 for the current
        // device resets the page counter and reloads page 1.
        if (event.getSerialNum().equals(HomePageActivity.serialNum)) {
            if (event.getState() == 1) {
                // 当前列表切换
                if (event.getStatus() == 1) {
                    page = 1L;
                    getCustomPlayListPresenter.loadCustomPlayList(
                            AppApplication.userInfo.getUserId(), HomePageActivity.serialNum, page, 20L);
                }
            }
        }
    }

}
